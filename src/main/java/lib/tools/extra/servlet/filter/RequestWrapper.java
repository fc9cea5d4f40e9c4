/*
 * Wraps a request so values read through getParameter or getParameterValues come back HTML-escaped
 * by clean.
 */
package lib.tools.extra.servlet.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * xss請求包裝：參數值中的 < > " ' & 轉為 HTML 實體，其餘字元不變
 *
 */
public class RequestWrapper extends HttpServletRequestWrapper {

	public RequestWrapper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public String getParameter(String name) {
		return clean(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		final String[] values = super.getParameterValues(name);
		if (values == null) {
			return null;
		}
		// A new array is filled, so the array the wrapped request returned is left unchanged.
		final String[] cleaned = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			cleaned[i] = clean(values[i]);
		}
		return cleaned;
	}

	private static String clean(String value) {
		if (value == null) {
			return null;
		}
		// '&' must be replaced first; otherwise the '&' in the "&lt;" made from '<' would turn it
		// into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
