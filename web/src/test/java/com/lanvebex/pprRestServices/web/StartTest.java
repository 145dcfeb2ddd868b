package com.lanvebex.pprRestServices.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.ee10.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;

/** Starts the web application as the README's start does, calls one route of each application root, and reads what the web application ships. */
class StartTest {

	private static Server server;
	private static WebAppContext webapp;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the OS pick a free port, so runs never clash over a fixed one; the real port
		// is read only after start.
		server = new Server(0);
		webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web application use the test classpath's classes,
		// so the test and the served routes share the same stubs and static state.
		webapp.setParentLoaderPriority(true);
		// These add Jetty's JNDI env and resource handling to the default configurations.
		webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration());
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> call(String method, String path, String user) throws Exception {
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(base + path))
				.method(method, "POST".equals(method) ? HttpRequest.BodyPublishers.ofString("{}") : HttpRequest.BodyPublishers.noBody())
				.header("Content-Type", "application/json");
		// A null user sends no X-PLM-User header, which the 401 test relies on.
		if (user != null)
			rq.header("X-PLM-User", user);
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void everyRootAnswersTheLicenceRefusal() throws Exception {
		// Each root is expected to refuse with 500 and "No license assigned", because the stub
		// LicenseUtil answers "false" for every product.
		String[][] routes = {
				{ "POST", "/resources/dsmfg/V0/invoke/getAssignmentFiltersFromList" },
				{ "GET", "/resources/dsmfg/private/V0/MfgElement/reference/0123456789ABCDEF0123456789ABCDEF" },
				{ "GET", "/resources/dsmfg/private/V0/invoke/validateLicense?roleTrigram=MFN" } };
		for (String[] route : routes) {
			HttpResponse<String> r = call(route[0], route[1], "planner");
			assertEquals(500, r.statusCode(), route[1] + ": " + r.body());
			assertTrue(r.body().contains("No license assigned"), route[1] + ": " + r.body());
		}
	}

	@Test
	void aRequestWithoutUserAnswersTheAuthenticationError() throws Exception {
		HttpResponse<String> r = call("GET", "/resources/dsmfg/private/V0/MfgElement/reference/0123456789ABCDEF0123456789ABCDEF", null);
		assertEquals(401, r.statusCode(), r.body());
	}

	// getChildTypes: the aggregation rules the web application ships, read where its servlet context puts them
	@Test
	void getChildTypesReadsTheShippedAggregationRules() {
		WebServiceContext signedIn = SignedIn.user("planner");
		// Each proxy answers one method and returns null for all others; a caller of a method with
		// a primitive return type would get a NullPointerException.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> "getServletContext".equals(m.getName()) ? webapp.getServletContext() : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getSession".equals(m.getName()) ? session : null);
		// Both variants are read from the same shipped rules. Only the true one lists
		// DELServicePartReference under CreateAssembly; the false one lists Provide instead and
		// has no Provide key.
		Map<String, Object> oneDelmia = rules(request, signedIn, true), classic = rules(request, signedIn, false);
		assertTrue(((List<?>) oneDelmia.get("CreateAssembly")).contains("DELServicePartReference"), oneDelmia.toString());
		assertTrue(((List<?>) classic.get("CreateAssembly")).contains("Provide"), classic.toString());
		assertFalse(((List<?>) classic.get("CreateAssembly")).contains("DELServicePartReference"));
		assertFalse(classic.containsKey("Provide"));
	}

	private static Map<String, Object> rules(HttpServletRequest request, WebServiceContext signedIn, boolean oneDelmia) {
		// The request proxy is what leads to the servlet context of the running web application.
		Response r = TypesUtil.getPPRAggregationRules(
				new WebServiceContext(null, request, signedIn.getContext(), null, signedIn.getLogContext()), oneDelmia);
		assertEquals(200, r.getStatus(), String.valueOf(r.getEntity()));
		return JsonUtil.jsonToMap((String) r.getEntity());
	}
}
