/*
 * Servlet filter that adds Content-Security-Policy headers, a same-origin frame rule and a CORS
 * header to every response. init must run first: it creates the random generator and builds the
 * header-name list and the policy string once, and doFilter only reads them on each request. Each
 * request also gets a fresh hex nonce, placed on the request as CSP_SCRIPT_NONCE for pages to
 * read.
 */
package lib.tools.extra.servlet.filter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Hex;

/**
 * CSP Filter
 * 
 */
public class CSPPoliciesApplier implements Filter {
	public static final boolean APP_USE_WEBFONTS = false;
	public static final boolean APP_USE_AUDIOS_OR_VIDEOS = false;
	public static final boolean INCLUDE_MOZILLA_CSP_DIRECTIVES = true;
	/**
	 * The filter configuration object we are associated with. If this value is
	 * null, this filter instance is not currently configured.
	 */
	private FilterConfig filterConfig = null;

	private List<String> cspHeaders = new ArrayList<String>();
	private String policies = null;

	private SecureRandom prng = null;

	/**
	 * Take this filter out of service.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * 建構配置 CSP.
	 * 
	 * @throws ServletException
	 */
	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		// preliminary setup

		this.filterConfig = filterConfig;

		try {
			// A missing algorithm becomes a ServletException, so the container fails to start the
			// filter instead of leaving prng null.
			prng = SecureRandom.getInstance("SHA1PRNG");

		} catch (final NoSuchAlgorithmException e) {
			throw new ServletException(e);
		}

		// The same policy value is sent under the standard header name and two older
		// browser-prefixed names.
		cspHeaders.add("Content-Security-Policy");
		cspHeaders.add("X-Content-Security-Policy");
		cspHeaders.add("X-WebKit-CSP");

		/*
		 * define the CSP policies for the base listings...and add to list
		 */
		final List<String> cspPolicies = new ArrayList<String>();

		// The trailing space here and the leading space in the added text give double spaces, as
		// in "script-src 'self'  'unsafe-inline'". Once all entries are added, the list's toString
		// form "[a, b]" has its brackets stripped and its commas turned into semicolons, giving
		// "a; b", the CSP directive separator.
		final String originLocationRef = "'self' ";

		cspPolicies.add("default-src " + originLocationRef);
		cspPolicies.add("script-src " + originLocationRef + " 'unsafe-inline' 'unsafe-eval'");
		cspPolicies.add("object-src " + originLocationRef);
		cspPolicies.add("style-src " + originLocationRef + " 'unsafe-inline' 'unsafe-eval'");
		cspPolicies.add("img-src " + originLocationRef);
		cspPolicies.add("connect-src " + originLocationRef);

		/*
		 * add policy for plugins
		 */
		cspPolicies.add("plugin-types application/pdf application/x-shockwave-flash");
		/*
		 * join it all together in the right format
		 */
		policies = (cspPolicies.toString().replaceAll("(\\[|\\])", "").replaceAll(",", ";")).trim();

	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain fchain)
			throws IOException, ServletException {

		final HttpServletRequest httpRequest = (HttpServletRequest) request;
		final HttpServletResponse httpResponse = (HttpServletResponse) response;

		boolean isFrame = true;

		final StringBuilder policiesBuffer = new StringBuilder(policies);

		// A random int becomes its decimal string and is hashed with SHA-256 after a fresh 16-byte
		// salt, so the 32-byte digest hex-encodes to a 64-character nonce that differs per
		// request.
		final String randomNum = new Integer(prng.nextInt()).toString();
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
			sha.update(getSalt());
		} catch (final NoSuchAlgorithmException e) {
			throw new ServletException(e);
		}

		final byte[] digest = sha.digest(randomNum.getBytes());
		final String scriptNonce = Hex.encodeHexString(digest);

		/*
		 * expose this for JSP to display the values
		 */
		httpRequest.setAttribute("CSP_SCRIPT_NONCE", scriptNonce);

		/**
		 * X-FRAME-OPTIONS for IE 8+, Chrome, Firefox
		 */
		httpResponse.setHeader("X-Frame-Options", "SAMEORIGIN");

		// Uses addHeader, not setHeader, so a same-named header set earlier in the response stays
		// alongside this one.
		for (final String header : cspHeaders) {
			httpResponse.addHeader(header, policiesBuffer.toString());
		}

		/*
		 * CORS support
		 */
		httpResponse.addHeader("Access-Control-Allow-Origin", "*");

		fchain.doFilter(request, response);

	}

	/**
	 * Creates a new SHA1PRNG on every call and returns 16 random bytes; a missing algorithm
	 * reaches doFilter, which wraps it in a ServletException.
	 */
	private static byte[] getSalt() throws NoSuchAlgorithmException {
		/*
		 * mixing the pot with this salt
		 */
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		final byte[] salt = new byte[16];
		sr.nextBytes(salt);
		return salt;
	}

}
