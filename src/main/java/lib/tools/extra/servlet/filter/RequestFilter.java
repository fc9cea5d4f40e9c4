/*
 * Servlet filter that sets the request encoding from the "encoding" init parameter and checks the
 * Referer of HTTPS requests and the CSRFGuard token against the session. It then passes a
 * RequestWrapper, in place of the original request, down the chain. A failed check invalidates the
 * session, and the chain call at the end runs on every path, including after the forward.
 */
package lib.tools.extra.servlet.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lib.tools.log.Log;
import lib.tools.log.StaticLog;

import org.apache.commons.lang.StringUtils;
import org.owasp.csrfguard.CsrfGuard;

/**
 * 請求監聽
 *
 */
public class RequestFilter implements Filter {
	private String encoding;
	private static final Log logger = StaticLog.get();
	FilterConfig filterConfig = null;

	/**
	 * 設置編碼
	 * 
	 * @throws ServletException
	 */
	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		this.encoding = config.getInitParameter("encoding");
	}

	/**
	 * xss請求包裝
	 */
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {

		request.setCharacterEncoding(this.encoding);
		final HttpServletRequest httpRequest = (HttpServletRequest) request;
		RequestWrapper xssRequest = new RequestWrapper(httpRequest);
		CsrfGuard csrfGuard = CsrfGuard.getInstance();

		HttpSession session = httpRequest.getSession();
		String contextPath = httpRequest.getContextPath();
		int Port = request.getServerPort();
		String basePath = "";

		if (Port != 80 && Port != 443) {
			basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
					+ contextPath + "/";
		} else {
			basePath = request.getScheme() + "://" + request.getServerName() + contextPath + "/";
		}
		String referer = httpRequest.getHeader("Referer");

		// Only HTTPS requests with a non-empty Referer are checked, and the Referer must contain
		// the base path as a substring. Otherwise the session is dropped and the request is
		// forwarded to ../index.htm.
		if ("HTTPS".equalsIgnoreCase(request.getScheme()) && StringUtils.isNotEmpty(referer)
				&& referer.indexOf(basePath) < 0) {
			session.invalidate();
			httpRequest.getRequestDispatcher("../index.htm").forward(httpRequest, response);
			logger.debug("referer不為空, referer >>>>> " + referer + " , basePath >>>>> " + basePath);
		} else if (csrfGuard.isEnabled()) {
			String tokenName = csrfGuard.getTokenName();
			String tokenValue = csrfGuard.getTokenValue(httpRequest);
			String sToken = (String) session.getAttribute(tokenName);
			String pToken = httpRequest.getParameter(tokenName);

			// The first request in a session whose guard token is non-empty stores that token.
			// Later requests pass only if the stored token still equals the guard's token and any
			// token parameter sent matches it.
			if (StringUtils.isEmpty(sToken) && !StringUtils.isEmpty(tokenValue)) {
				session.setAttribute(tokenName, tokenValue);
			} else if (StringUtils.equals(sToken, tokenValue)
					&& (StringUtils.isEmpty(pToken) || pToken.equals(tokenValue))) {
				// 有效請求
			} else {
				// token 不符，使 session 失效
				logger.debug("URI: " + httpRequest.getRequestURI());
				session.invalidate();
			}
		}

		chain.doFilter(xssRequest, response);

	}

	public void destroy() {
		this.filterConfig = null;
	}
}
