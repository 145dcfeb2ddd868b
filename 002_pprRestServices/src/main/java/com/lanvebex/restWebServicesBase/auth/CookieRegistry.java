package com.lanvebex.restWebServicesBase.auth;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Session cookies of other services, opened once per service with the user's credentials and then
 * reused for the later calls to that service.
 */
public class CookieRegistry {

	/** Name of the session cookie preferred when a service sets several cookies. */
	static final String SESSION_COOKIE_NAME = "JSESSIONID";

	/**
	 * Credentials to open a session on a service.
	 */
	public record Credentials(String user, String password) {
		@Override
		public String toString() {
			// Leaves the password out, so logging the record does not print it.
			return "Credentials[user=" + user + "]";
		}
	}

	private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

	/**
	 * The session cookie of the service, opened on first use: the service's base URI is called with
	 * the credentials (HTTP basic authentication) and the session cookie it sets is kept. The
	 * credentials are asked for only then.
	 *
	 * @param serviceName          key of the service, e.g. "space"
	 * @param serviceBaseURI       base URI of the service
	 * @param credentialsSupplier  gives the user's credentials
	 * @return the session cookie
	 * @throws IllegalStateException when the service rejects the credentials or sets no cookie
	 */
	public Cookie getCookie(String serviceName, URI serviceBaseURI, Supplier<Credentials> credentialsSupplier) {
		// Keyed by service name only: a later call with another URI or credentials gets the cached
		// cookie. The supplier runs only for a missing entry. A failed opening caches nothing, so
		// the next call retries. The HTTP call runs inside computeIfAbsent, so other callers for
		// that key wait on it.
		return cookies.computeIfAbsent(serviceName, name -> openSession(name, serviceBaseURI, credentialsSupplier.get()));
	}

	private static Cookie openSession(String serviceName, URI serviceBaseURI, Credentials credentials) {
		String basic = Base64.getEncoder().encodeToString(
				(credentials.user() + ":" + credentials.password()).getBytes(StandardCharsets.UTF_8));
		// A client for each opening, closed in finally even when the opening throws.
		Client client = ClientBuilder.newClient();
		try {
			Response response = client.target(serviceBaseURI).request()
					.header(HttpHeaders.AUTHORIZATION, "Basic " + basic)
					.get();
			// Cookies are read before close, which releases the response.
			Map<String, NewCookie> newCookies = response.getCookies();
			response.close();
			if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL)
				throw new IllegalStateException("No session opened on " + serviceName + " (status " + response.getStatus() + ")");
			NewCookie cookie = newCookies.containsKey(SESSION_COOKIE_NAME) ? newCookies.get(SESSION_COOKIE_NAME)
					: newCookies.values().stream().findFirst().orElse(null);
			if (cookie == null)
				throw new IllegalStateException("No session cookie from " + serviceName + " (status " + response.getStatus() + ")");
			// Copies only the name, value, path and domain, dropping the Set-Cookie attributes
			// such as expiry, which a request does not send back.
			return new Cookie.Builder(cookie.getName()).value(cookie.getValue()).path(cookie.getPath()).domain(cookie.getDomain()).build();
		} finally {
			client.close();
		}
	}
}
