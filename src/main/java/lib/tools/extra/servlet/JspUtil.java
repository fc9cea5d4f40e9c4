/*
 * Sends a download to the servlet client, either from a file on the server or from a byte array,
 * with headers that mark the body as an attachment under a URL-encoded file name. Both methods set
 * the headers before opening the output stream. On any exception they switch the content type to
 * HTML and write the exception text as a small page into the same stream, then close it.
 */
package lib.tools.extra.servlet;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class JspUtil {
	public static void download(HttpServletRequest request,
			HttpServletResponse response, String src_fname, String dst_fname)
			throws ServletException, IOException {
		// URL-encoding turns spaces into '+' and non-ASCII characters into %XX UTF-8 escapes, so
		// "a b.txt" goes out as "a+b.txt".
		dst_fname = URLEncoder.encode(dst_fname, "utf-8");
		ServletOutputStream ouputStream = null;
		response.setContentType("application/octet-stream; charset=utf-8");
		response.setHeader("Content-disposition", "attachment; filename=\""
				+ dst_fname + "\"");
		FileInputStream fis = null;
		try {
			ouputStream = response.getOutputStream();

			fis = new FileInputStream(src_fname);
			int byteRead;
			// Copies one byte per read and write call until read returns -1 at end of file.
			while ((byteRead = fis.read()) != -1) {
				ouputStream.write(byteRead);
			}
			ouputStream.flush();
		} catch (Exception e) {
			// write the error as an HTML page instead of rethrowing
			response.setContentType("text/html; charset=utf-8");
			response.setHeader("Content-disposition", "inline");
			ouputStream.write("<HTML><BODY><P>".getBytes());
			ouputStream.write(e.toString().getBytes());
			ouputStream.write("</P></BODY></HTML>".getBytes());
		} finally {
			if (ouputStream != null) {
				try {
					ouputStream.close();
				} catch (Exception e2) {
				}

			}
			// The file stream is closed last, and unlike the output stream, an exception from this
			// close is not caught and leaves the method.
			if (fis != null) {
				fis.close();
			}
		}
	}

	// output bytes as a binary file download
	public static void download(HttpServletResponse response, byte[] bytes,
			String dst_fname) throws ServletException, IOException {

		dst_fname = URLEncoder.encode(dst_fname, "utf-8");
		response.setContentType("application/octet-stream; charset=utf-8");
		response.setHeader("Content-disposition", "attachment; filename=\""
				+ dst_fname + "\"");

		ServletOutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			ouputStream.write(bytes);
			ouputStream.flush();
		} catch (Exception e) {
			// write the error as an HTML page instead of rethrowing
			response.setContentType("text/html; charset=utf-8");
			response.setHeader("Content-disposition", "inline");
			ouputStream.write("<HTML><BODY><P>".getBytes());
			ouputStream.write(e.toString().getBytes());
			ouputStream.write("</P></BODY></HTML>".getBytes());
		}
		if (ouputStream != null) {
			try {
				ouputStream.close();
			} catch (Exception e2) {
			}
		}
	}
}
