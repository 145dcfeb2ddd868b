/*
 * Runs a caller-supplied JSON producer on a managed executor and posts its result to the URL in
 * the request's replyTo header, while the HTTP call itself returns at once. A caller builds the
 * processor with createProcessor, sets the producer with supplyDeferred, then calls
 * getAcceptedOrRejectedResponse. That method checks the replyTo origin against an allow list read
 * from a system property, then answers 403, or answers 202 and schedules the background task. The
 * task posts the result with the request's correlation id and request id as headers.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;

import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** Accepts a Supplier and runs it in background thread and posts the result back to the replyTo URL
 * A replyTo URL whose origin is not one of the setting {@value #ALLOWED_REPLY_ORIGINS_PROPERTY} is rejected (403)
 * The user of this helper class can only call {@link #getAcceptedOrRejectedResponse(HttpServletRequest)} method only once
 */
public final class BGThreadProcessor4WebHook {
	/** Origins (scheme://host[:port]) that results may be posted to, comma-separated; none when unset. */
	static final String ALLOWED_REPLY_ORIGINS_PROPERTY = "pprRestServices.replyTo.allowedOrigins";
	private final ManagedExecutorService mngExecutorService;
	private final Client client;
	/**
	 * Set by supplyDeferred, which must be called before getAcceptedOrRejectedResponse; it is read
	 * only inside the background task.
	 */
	private Supplier<String> responseJSONSupplier;
	
	private BGThreadProcessor4WebHook(ManagedExecutorService mngExecutorService, Client client) {
		super();
		this.mngExecutorService = mngExecutorService;
		this.client = client;
	}
	
	public static BGThreadProcessor4WebHook createProcessor(ManagedExecutorService mngExecutorService, Client client) {
		BGThreadProcessor4WebHook returnObj = new BGThreadProcessor4WebHook(mngExecutorService, client);	
		return returnObj;
	}

	public BGThreadProcessor4WebHook supplyDeferred(Supplier<String> responseJSONSupplier) {
		this.responseJSONSupplier = responseJSONSupplier;
		return this;
	}
	
	public Response getAcceptedOrRejectedResponse(HttpServletRequest currHTTPRequest) {
		// The origin is checked before any header is read or work is scheduled, so a rejected
		// request starts no background task.
		if (!isAllowedReplyTo(currHTTPRequest.getHeader("replyTo"))) {
			return Response.status(403).build();
		}
		ReplyMessageMeta<ReplyTo> meta = readHeaders(currHTTPRequest);
		
		Response returnObj = create202Response();
		// The returned future is not awaited, so the 202 goes back to the client while the
		// supplier may still be running.
		scheduleAction(currHTTPRequest, meta);
		return returnObj;
	}

	private CompletableFuture<Void> scheduleAction(HttpServletRequest currHTTPRequest,
			ReplyMessageMeta<ReplyTo> meta) {
		// Headers are read here, on the request-handling thread, before the task runs on an
		// executor thread.
		MultivaluedMap<String, Object> headers = RestClientHelper.getHeaders(currHTTPRequest);
		CompletableFuture<Void> returnValFuture = CompletableFuture.runAsync(()->{
			String responseJSON = null;
			try {
				responseJSON = responseJSONSupplier.get();
			} finally {
				// Posting in finally sends a reply even when the supplier throws; in that case the
				// body is built from a null result, and the exception still fails the future.
				sendResultBackToMFNViaRestCall(headers, meta, responseJSON);
			}
		}, this.mngExecutorService);
		returnValFuture.whenComplete((v, ex) -> {
			if (ex != null) {
				// Failures from the supplier or the POST only reach this log, because nothing else
				// observes the future.
				ex.printStackTrace();
			}
		});
		return returnValFuture;
	}

	private ReplyMessageMeta<ReplyTo> readHeaders(HttpServletRequest currHTTPRequest) {
		String replyToHeader = currHTTPRequest.getHeader("replyTo");
		String correlationId = currHTTPRequest.getHeader("X-Correlation-Id");
		String requestId = currHTTPRequest.getHeader("requestId");
		
		// append the proxy ticket to the reply URL, if present
		String replyToHeaderWithProxy = RestClientHelper
				.getProxyTicket(currHTTPRequest, replyToHeader)
				.map(proxyTicket -> RestClientHelper.appendProxyTicket(replyToHeader, proxyTicket))
				.orElse(replyToHeader);
		
		ReplyMessageMeta<ReplyTo> returnObj = new ReplyMessageMeta<>(correlationId, requestId, ReplyTo.url(replyToHeaderWithProxy));
		return returnObj;
	}
	
	private static boolean isAllowedReplyTo(String replyToHeader) {
		try {
			URI uri = new URI(replyToHeader);
			String origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
			// The property is split on commas with any surrounding whitespace. A null header makes
			// the URI constructor throw NullPointerException, which is caught below and rejects
			// the request.
			return Arrays.asList(System.getProperty(ALLOWED_REPLY_ORIGINS_PROPERTY, "").split("\\s*,\\s*")).contains(origin);
		} catch (URISyntaxException | NullPointerException e) {
			return false;
		}
	}
	
	private Response create202Response() {
		Response returnVal = Response.status(202).build();
		return returnVal;
	}
	
	private void sendResultBackToMFNViaRestCall(MultivaluedMap<String, Object> headers, ReplyMessageMeta<ReplyTo> meta,
			String responseJSON) {
		
		// These values come from the original request, so the receiver can match the reply to the
		// call that caused it.
		headers.add("X-Correlation-Id", meta.correlationId());
		headers.add("requestId", meta.requestId());
		
		String replyTo = meta.replyTo();
		Invocation.Builder builder = this.client.target(replyTo).request(MediaType.APPLICATION_JSON).headers(headers);
		builder.post(Entity.json(responseJSON));
	}
}
