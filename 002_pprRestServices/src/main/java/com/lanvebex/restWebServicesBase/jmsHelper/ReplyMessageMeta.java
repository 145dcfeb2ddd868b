package com.lanvebex.restWebServicesBase.jmsHelper;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;

/**
 * What a reply to an asynchronous request carries besides its body: the caller's correlation and
 * request ids, echoed unchanged (either may be null when its header was absent), and where the
 * reply goes.
 *
 * @param correlationId the X-Correlation-Id of the request
 * @param requestId     the requestId of the request
 * @param destination   where the reply goes
 */
public record ReplyMessageMeta<T extends ReplyTo>(String correlationId, String requestId, T destination) {

	/**
	 * @return the queue name or URL the reply goes to, null when no destination was given
	 */
	public String replyTo() {
		// The queue name for a queue, the URL for a URL; vmId is not part of it.
		return destination == null ? null : destination.address();
	}
}
