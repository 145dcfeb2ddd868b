package com.lanvebex.pprRestServices.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.ee10.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.ee10.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the web application as the README's start does, and calls one route of each application root. */
class StartTest {

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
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
		if (user != null)
			rq.header("X-PLM-User", user);
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void everyRootAnswersTheLicenceRefusal() throws Exception {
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
}
