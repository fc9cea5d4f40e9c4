package lib.tools.extra.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lib.tools.extra.servlet.filter.CSPPoliciesApplier;
import lib.tools.extra.servlet.filter.RequestFilter;
import lib.tools.extra.servlet.filter.ResponseWrapper;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.owasp.csrfguard.CsrfGuard;
import org.owasp.csrfguard.CsrfGuardHttpSessionListener;
import org.owasp.csrfguard.CsrfGuardServletContextListener;

class ServletContainerTest {
	/**
	 * Report content in UTF-8; both download routes must return exactly these bytes.
	 */
	private static final byte[] REPORT = "報表,1\n".getBytes(StandardCharsets.UTF_8);
	/**
	 * Expected Content-disposition filename for the download name used below: UTF-8
	 * percent-encoding, with the space as '+'.
	 */
	private static final String ENCODED_NAME = "%E5%A0%B1%E8%A1%A8+1.csv";
	@TempDir
	static Path dir;
	private static Server server;
	private static String base;
	/**
	 * Instance field, so cookies, and with them sessions, never pass between tests.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Lets a lambda stand for a servlet's service method, checked exceptions included.
	 */
	interface Page {
		void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException;
	}

	private static void page(ServletContextHandler context, String path, Page page) {
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp)
					throws IOException, ServletException {
				page.serve(req, resp);
			}
		}), path);
	}

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		HttpConfiguration http = new HttpConfiguration();
		// Applies X-Forwarded-Proto, so a plain HTTP test request can appear as HTTPS.
		http.addCustomizer(new ForwardedRequestCustomizer());
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(http));
		// No port is set, so Jetty picks a free one; getLocalPort reads it after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);

		// SESSIONS enables HttpSession support, which CSRFGuard and the echo page rely on.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setInitParameter("Owasp.CsrfGuard.Config", "csrfguard.properties");
		context.addEventListener(new CsrfGuardServletContextListener());
		context.addEventListener(new CsrfGuardHttpSessionListener());
		// REQUEST dispatch only, so forwards and includes bypass the filter; the encoding
		// parameter governs how form bodies are decoded.
		context.addFilter(RequestFilter.class, "/app/*", EnumSet.of(DispatcherType.REQUEST))
				.setInitParameter("encoding", "UTF-8");
		context.addFilter(CSPPoliciesApplier.class, "/csp/*", EnumSet.of(DispatcherType.REQUEST));

		page(context, "/index.htm", (req, resp) -> resp.getWriter().print("index"));
		// Echo format: the getParameter value, all values joined by commas, then the session id
		// and CSRF token, or null when there is no session. Tests split the result on '|'.
		page(context, "/app/echo", (req, resp) -> {
			HttpSession session = req.getSession(false);
			resp.setContentType("text/plain; charset=UTF-8");
			resp.getWriter().print(req.getParameter("p") + "|" + String.join(",", req.getParameterValues("p")) + "|"
					+ (session == null ? null : session.getId() + "|" + session.getAttribute(CsrfGuard.getInstance()
							.getTokenName())));
		});
		// Removes CSRFGuard's session data, creating a session if none exists.
		page(context, "/forget", (req, resp) -> req.getSession().removeAttribute(CsrfGuard.getInstance()
				.getSessionKey()));
		// Prints the nonce that the CSP filter stored as a request attribute.
		page(context, "/csp/nonce", (req, resp) -> resp.getWriter().print(req.getAttribute("CSP_SCRIPT_NONCE")));
		page(context, "/redirect", (req, resp) -> new ResponseWrapper(resp).sendRedirect(req.getParameter("to")));
		page(context, "/wrapped", (req, resp) -> {
			// The stream parameter, even without a value, selects the byte-stream path.
			if (req.getParameter("stream") != null) {
				new ResponseWrapper(resp).getOutputStream().write("streamed".getBytes());
			} else {
				new ResponseWrapper(resp).getWriter().print("written");
			}
		});
		page(context, "/file", (req, resp) -> JspUtil.download(req, resp, req.getParameter("src"), "報表 1.csv"));
		page(context, "/bytes", (req, resp) -> JspUtil.download(resp, REPORT, "報表 1.csv"));

		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		// headers() rejects an empty array, hence the guard.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void cspFilterSetsHeadersAndAFreshNonce() throws Exception {
		HttpResponse<String> first = get("/csp/nonce");
		String policies = first.headers().firstValue("Content-Security-Policy").orElseThrow();
		// Only the start and end of the policy are fixed here.
		assertTrue(policies.startsWith("default-src 'self' ; script-src 'self'  'unsafe-inline' 'unsafe-eval';"),
				policies);
		assertTrue(policies.endsWith("; plugin-types application/pdf application/x-shockwave-flash"), policies);
		// The same policy must also go out under both legacy header names.
		assertEquals(List.of(policies), first.headers().allValues("X-Content-Security-Policy"));
		assertEquals(List.of(policies), first.headers().allValues("X-WebKit-CSP"));
		assertEquals("SAMEORIGIN", first.headers().firstValue("X-Frame-Options").orElseThrow());
		assertEquals("*", first.headers().firstValue("Access-Control-Allow-Origin").orElseThrow());
		// The nonce must be 64 lowercase hex characters and change on every request.
		assertTrue(first.body().matches("[0-9a-f]{64}"), first.body());
		assertNotEquals(first.body(), get("/csp/nonce").body());
	}

	@Test
	void requestFilterEscapesParametersAndReadsTheEncoding() throws Exception {
		// Two p values: the first decodes to markup characters, and the second is UTF-8 text that
		// decodes correctly only with the filter's encoding.
		HttpRequest post = HttpRequest.newBuilder(URI.create(base + "/app/echo"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("p=%3Cscript%3E%27%26%22&p=%E4%B8%AD%E6%96%87")).build();
		String body = client.send(post, HttpResponse.BodyHandlers.ofString()).body();
		// getParameter and getParameterValues must both return escaped text, with '&' escaped only
		// once.
		assertTrue(body.startsWith("&lt;script&gt;&#39;&amp;&quot;|&lt;script&gt;&#39;&amp;&quot;,中文|"), body);
	}

	@Test
	void foreignRefererOverHttpsInvalidatesTheSession() throws Exception {
		// Element 2 of the echo is the session id.
		String session = get("/app/echo?p=1").body().split("\\|")[2];
		// The forwarded proto makes the request appear as HTTPS, while the Referer names another
		// host.
		HttpResponse<String> foreign = get("/app/echo?p=1", "X-Forwarded-Proto", "https", "Referer",
				"https://elsewhere.example/form");
		// The index page body comes back instead of the echo.
		assertEquals("index", foreign.body());
		// A new session id shows that the old session was invalidated.
		assertNotEquals(session, get("/app/echo?p=1").body().split("\\|")[2]);
	}

	@Test
	void csrfTokenMustMatchTheSessions() throws Exception {
		String[] first = get("/app/echo?p=1").body().split("\\|");
		String tokenName = CsrfGuard.getInstance().getTokenName();
		assertTrue(CsrfGuard.getInstance().isEnabled());
		// With a matching token, the same session and token come back; substring(4) strips the
		// "1|1|" prefix.
		assertEquals(first[2] + "|" + first[3], get("/app/echo?p=1&" + tokenName + "=" + first[3]).body()
				.substring(4));
		// With a wrong token, the echo page sees no session.
		assertEquals("1|1|null", get("/app/echo?p=1&" + tokenName + "=wrong").body());
		get("/forget");
		// After /forget, the echo must end in null.
		assertTrue(get("/app/echo?p=1").body().endsWith("|null"));
	}

	@Test
	void responseWrapperRedirectsWithAFreshRandomAndWritesThrough() throws Exception {
		String location = get("/redirect?to=/index.htm").headers().firstValue("Location").orElseThrow();
		// sr follows '?' when the target has no query. Its 27 URL-safe characters are the length
		// encodeUrlSafe gives for 20 bytes: 160 bits at 6 bits per character, rounded up.
		assertTrue(location.matches(".*/index\\.htm\\?sr=[A-Za-z0-9_-]{27}"), location);
		// %3F and %3D decode to '?' and '=', so the target already has a=1 and sr follows '&'.
		String again = get("/redirect?to=/index.htm%3Fa%3D1").headers().firstValue("Location").orElseThrow();
		assertTrue(again.matches(".*/index\\.htm\\?a=1&sr=[A-Za-z0-9_-]{27}"), again);
		// The random part must differ between redirects.
		assertNotEquals(location.substring(location.length() - 27), again.substring(again.length() - 27));

		// Both the writer and the stream obtained through ResponseWrapper must reach the client.
		assertEquals("written", get("/wrapped").body());
		assertEquals("streamed", get("/wrapped?stream").body());
	}

	@Test
	void jspUtilDownloadsFilesAndBytes() throws Exception {
		Path report = Files.write(dir.resolve("report.csv"), REPORT);
		// File and byte-array downloads must give the same header and body.
		for (String path : List.of("/file?src=" + report, "/bytes")) {
			HttpResponse<byte[]> download = client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
					HttpResponse.BodyHandlers.ofByteArray());
			assertEquals("attachment; filename=\"" + ENCODED_NAME + "\"",
					download.headers().firstValue("Content-disposition").orElseThrow());
			assertArrayEquals(REPORT, download.body());
		}
		// A nonexistent source file must yield an HTML page that starts with the exception.
		HttpResponse<String> missing = get("/file?src=" + dir.resolve("missing.csv"));
		assertTrue(missing.headers().firstValue("Content-Type").orElseThrow().startsWith("text/html"));
		assertTrue(missing.body().startsWith("<HTML><BODY><P>java.io.FileNotFoundException"), missing.body());
	}
}
