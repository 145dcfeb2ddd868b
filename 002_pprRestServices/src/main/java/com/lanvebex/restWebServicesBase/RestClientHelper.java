package com.lanvebex.restWebServicesBase;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.security.Principal;
import java.util.List;
import java.util.Optional;

import org.jasig.cas.client.authentication.AttributePrincipal;

/**
 * Helpers to read the incoming request and to prepare calls to other services on behalf of its
 * user.
 */
public final class RestClientHelper {

	/** Query parameter carrying a CAS proxy ticket. */
	static final String TICKET_PARAM = "ticket";
	/** Query parameter carrying the tenant on cloud. */
	static final String TENANT_PARAM = "tenant";
	/**
	 * Headers of the incoming request passed on to the called service: the user's language and
	 * security context.
	 */
	static final List<String> FORWARDED_HEADERS = List.of("Accept-Language", "SecurityContext");

	private RestClientHelper() {
	}

	/**
	 * @return the header's value, empty when there is no request or no such header
	 */
	public static Optional<String> getHeaderFromRequest(String headerName, HttpServletRequest request) {
		if (request == null)
			return Optional.empty();
		return Optional.ofNullable(request.getHeader(headerName));
	}

	/**
	 * Reads a request parameter, but only while the request's HTTP session (if it has one) is still
	 * valid: a request read after its session was invalidated, e.g. from a background task, gives
	 * empty instead of failing.
	 *
	 * @return the parameter's value, empty when there is no request, no such parameter or an
	 *         invalid session
	 */
	public static Optional<String> getParameterFromRequestWithSessionValidityCheck(String parameterName, HttpServletRequest request) {
		if (request == null)
			return Optional.empty();
		try {
			// false: never creates a session just to check it.
			HttpSession session = request.getSession(false);
			if (session != null)
				session.getLastAccessedTime(); // throws IllegalStateException on an invalidated session
			return Optional.ofNullable(request.getParameter(parameterName));
		} catch (IllegalStateException e) {
			return Optional.empty();
		}
	}

	/**
	 * Asks CAS for a proxy ticket that lets the called service authenticate the request's user.
	 *
	 * @param serviceURL the URL of the service to call
	 * @return the ticket, empty when the request is not CAS-authenticated or CAS gives none
	 */
	public static Optional<String> getProxyTicket(HttpServletRequest request, String serviceURL) {
		if (request == null || serviceURL == null)
			return Optional.empty();
		Principal principal = request.getUserPrincipal();
		// Only CAS principals can issue proxy tickets. Any other principal, or none, gives empty.
		if (principal instanceof AttributePrincipal casPrincipal)
			return Optional.ofNullable(casPrincipal.getProxyTicketFor(serviceURL));
		return Optional.empty();
	}

	public static URI appendProxyTicket(URI url, String proxyTicket) {
		// queryParam appends, so a URI that already has a ticket ends up with two ticket
		// parameters. UriBuilder encodes the value.
		return UriBuilder.fromUri(url).queryParam(TICKET_PARAM, proxyTicket).build();
	}

	/**
	 * URI.create throws IllegalArgumentException on a string that is not a valid URI.
	 */
	public static String appendProxyTicket(String url, String proxyTicket) {
		return appendProxyTicket(URI.create(url), proxyTicket).toString();
	}

	public static URI appendTenant(URI url, String tenant) {
		return UriBuilder.fromUri(url).queryParam(TENANT_PARAM, tenant).build();
	}

	public static URI appendProxyTicketAndTenant(URI url, String proxyTicket, String tenant) {
		// Ticket first, then tenant: "/svc" gives "/svc?ticket=T&tenant=N".
		return appendTenant(appendProxyTicket(url, proxyTicket), tenant);
	}

	/**
	 * The values are strings; the value type is the one the caller needs (String to add more
	 * headers, Object for {@code Invocation.Builder.headers}).
	 *
	 * @return a new modifiable map of the headers passed on to a called service
	 *         ({@link #FORWARDED_HEADERS} present in the request); empty without a request
	 */
	@SuppressWarnings("unchecked")
	public static <V> MultivaluedMap<String, V> getHeaders(HttpServletRequest request) {
		// V must be String or a supertype of it. Any other type fails with ClassCastException only
		// when the values are read.
		MultivaluedMap<String, V> headers = new MultivaluedHashMap<>();
		if (request != null) {
			for (String name : FORWARDED_HEADERS) {
				// getHeader gives only the first value, so only that one is passed on.
				String value = request.getHeader(name);
				if (value != null)
					headers.add(name, (V) value);
			}
		}
		return headers;
	}
}
