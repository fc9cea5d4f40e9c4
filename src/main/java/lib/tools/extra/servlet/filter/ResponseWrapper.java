/*
 * Response wrapper that wraps the writer and the output stream in WrapperWriter and
 * WrapperOutputStream and keeps the latest of each, so callers can fetch them after the chain. It
 * also tags every redirect URL with a random sr parameter.
 */
package lib.tools.extra.servlet.filter;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import lib.tools.codec.Base64;
import lib.tools.log.Log;
import lib.tools.log.StaticLog;

/**
 * 回應包裝
 *
 *
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

	private static final Log logger = StaticLog.get();
	private  WrapperWriter newWriter;
	private  WrapperOutputStream newOutputStream;
	
	public ResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// A new wrapper is made on every call and replaces the stored one, so getNewWriter returns
		// the last one handed out, or null if getWriter was never called.
		newWriter = new WrapperWriter(super.getWriter());
		return newWriter;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		newOutputStream = new WrapperOutputStream(super.getOutputStream());
		return newOutputStream;
	}
	@Override
	public void sendRedirect(String url) throws IOException {
		String secureRandom=null;
		try {
			secureRandom =generateSecureRandom(20);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}     
		
		// The parameter is joined with '&' when the URL already has a query and with '?'
		// otherwise; if random generation failed, the text "null" is appended as its value.
		if (url.indexOf("?")>-1){
			url+="&sr="+secureRandom;
		}else{
			url+="?sr="+secureRandom;
		}
		logger.debug("sendRedirectURL:"+url);
		super.sendRedirect(url);
	}
	public WrapperWriter getNewWriter() {
		return newWriter;
	}

	public WrapperOutputStream getNewOutputStream() {
		return newOutputStream;
	}
	
	private String generateSecureRandom(int size) throws NoSuchAlgorithmException {
		byte[] random = new byte[size];
		SecureRandom sr = SecureRandom.getInstanceStrong();
		sr.nextBytes(random);
		return Base64.encodeUrlSafe(random);
	}

}
