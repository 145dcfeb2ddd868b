package com.lanvebex.pprRestServices.utils;

import java.net.URI;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;

import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.Assertion;

public class RESTClientUtil {

	private Client _client = null;
	private Jsonb _jsonb = null;

	public Client getClient() {
		// The client is created on first use and reused by later calls.
		if (_client == null) {
			_client = ClientBuilder.newClient();
		}
		return _client;
	}

	public Jsonb getDefaultJsonb() {
		if (_jsonb == null) {
			_jsonb = JsonbBuilder.create();
		}
		return _jsonb;
	}
	
	public Optional<String> getProxyTicket(HttpServletRequest request, String service) {
        String proxyTicket = null;

        // getSession() creates a session when none exists. The result is empty when there is no
        // assertion, no principal or no ticket.
        Assertion assertion =
            (Assertion) request.getSession().getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION);

        if (null != assertion) {
            AttributePrincipal principal = assertion.getPrincipal();
            if (null != principal) {
                proxyTicket = principal.getProxyTicketFor(service);
            }
        }
        return Optional.ofNullable(proxyTicket);
    }
	
	/**
	 * Append a ticket to URL.
	 * ticket=PT-123...
	 * @param url
	 * @param proxyTicket
	 * @return URL with appended ticket
	 */
	private String appendProxyTicket(String url, String proxyTicket) {
		
		String properUrl = appendProxyTicket(URI.create(url), proxyTicket).toString();
		return properUrl;
	}

	/**
	 * Append a ticket to URL.
	 * ticket=PT-123...
	 * @param proxyTicket
	 * @param uri 
	 * @return URL with appended ticket
	 */
	private URI appendProxyTicket(URI uri, String proxyTicket) {
		
		// UriBuilder adds the ticket as a query parameter and keeps any query the URI already has.
		URI safeUri = UriBuilder.fromUri(uri)
				.queryParam("ticket", proxyTicket).build();
		return safeUri;
	}

	/**
	 * Get the base URL of the REST web services where this API is registered (serviceMap)<br/>
	 * @param request 
	 * @return the base URL of the REST web services where this API is registered 
	 */
	private String getURLPrefix(HttpServletRequest request) {

		final String ENDPOINT = "/resources";
		String url = request.getRequestURL().toString();
		String apiId = url.substring(0, url.indexOf(ENDPOINT));
		return apiId;
	}
	
	/**
	 * Create the complete URL of this API (spaceMap)<br/>
	 * @param request 
	 * @param apiPath relative URL from apiId
	 * @return the complete URL of this API 
	 */
	public String createURL(HttpServletRequest request, String apiPath) {
		
		String urlPrefix = getURLPrefix(request);
		apiPath = urlPrefix + apiPath;
		return apiPath;
	}
	
	/**
	 * Generate HTTP headers<br/>
	 * 
	 * @return HTTP headers (spaceMap)<br/>
	 */
	private MultivaluedMap<String, Object> createHeaders() {
		
		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		headers.add("accept", MediaType.APPLICATION_JSON);
		headers.add("content-type", MediaType.APPLICATION_JSON);
		return headers;
	}

	private Optional<Map.Entry<String, Object>> getHeaderEntry(HttpServletRequest request, String key) {
		
	    String headerValue = request.getHeader(key);
	    if (headerValue != null) {
	    	return Optional.of(new AbstractMap.SimpleImmutableEntry<String, Object>(key, headerValue));
	    } else {
	    	return Optional.empty();
	    }
	}
	
	private MultivaluedMap<String, Object> copyEssentialHeaders(HttpServletRequest request) {
		
		final String[] essentialHeaderNames = new String[] {
			"securitycontext",
			"DS-Change-Authoring-Context"
		};
	
		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		
		for (String headerName : essentialHeaderNames) {
			getHeaderEntry(request, headerName)
				.ifPresent(entry -> headers.add(entry.getKey(), entry.getValue()));
		}
		return headers;
	}
	
	/**
	 * Generate HTTP headers<br/>
	 * 
	 * @param request 
	 * @return HTTP headers (spaceMap)<br/>
	 */
	public MultivaluedMap<String, Object> getHeaders(HttpServletRequest request) {
		
		MultivaluedMap<String, Object> headers = createHeaders();
		MultivaluedMap<String, Object> essentialHeaders = copyEssentialHeaders(request);
		MultivaluedMap<String, Object> newHeaders = new MultivaluedHashMap<>();
		
		newHeaders.putAll(headers);
		// putAll replaces the whole value list of a key that is already present, so forwarded
		// headers win over the defaults.
		newHeaders.putAll(essentialHeaders);
		return newHeaders;
	}

	/**
	 * Get CAS URL + ticket, or the plain URL when no proxy ticket is available
	 * @param request 
	 * @return CAS URL + ticket
	 */
	public String getURLTicket(HttpServletRequest request, String apiPath) {
		
		String url = createURL(request, apiPath);
		// The ticket is requested for the exact URL being called, without the ticket parameter. If
		// no ticket is available, the plain URL is returned.
		String urlTicket = getProxyTicket(request, url)
				.map(proxyTicket -> appendProxyTicket(url, proxyTicket))
				.orElse(url);
		return urlTicket;
	}
}
