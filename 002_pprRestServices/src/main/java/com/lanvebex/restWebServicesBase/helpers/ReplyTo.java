package com.lanvebex.restWebServicesBase.helpers;

/**
 * Where the answer of an asynchronous request goes: a JMS queue (named by the replyTo header,
 * optionally with the vmId header of the caller's instance) or a URL that the answer is posted to.
 *
 * @param kind    QUEUE or URL
 * @param address the queue name or the URL
 * @param vmId    for a queue, the caller instance's id (null when absent); null for a URL
 */
public record ReplyTo(Kind kind, String address, String vmId) {

	/**
	 * JMSReplyPublisher sends only QUEUE replies; one with a URL is logged and dropped there.
	 */
	public enum Kind {
		QUEUE, URL
	}

	public static ReplyTo queue(String queueName) {
		return new ReplyTo(Kind.QUEUE, queueName, null);
	}

	/**
	 * A null vmId behaves as the one-argument form: no vmId property is set.
	 */
	public static ReplyTo queue(String queueName, String vmId) {
		return new ReplyTo(Kind.QUEUE, queueName, vmId);
	}

	public static ReplyTo url(String url) {
		return new ReplyTo(Kind.URL, url, null);
	}
}
