package com.lanvebex.restWebServicesBase.jmsHelper;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Publishes the answers of asynchronous requests as JMS text messages on the caller's reply queue.
 * The body is the JSON text; the message's JMSCorrelationID is the caller's correlation id, and
 * the string properties "requestId", "messageType" (response, exception or notification), "vmId"
 * (when the caller gave one) and "operation" (when given) let the caller route it.
 * <p>
 * The connection comes either from a shared {@link ISMSConnectionPool} or, one per message, from a
 * {@link ConnectionFactory}; both are provided by the server, so no broker address is known here.
 * A failure to publish is printed and never thrown to the caller.
 */
public class JMSReplyPublisher {

	/**
	 * These strings are what receivers read in the messageType property, so changing one changes
	 * the reply format.
	 */
	static final String MESSAGE_TYPE_RESPONSE = "response";
	static final String MESSAGE_TYPE_EXCEPTION = "exception";
	static final String MESSAGE_TYPE_NOTIFICATION = "notification";

	/**
	 * Exactly one of the two is non-null, set by the constructor used; send picks the path by
	 * which.
	 */
	private final ISMSConnectionPool connectionPool;
	private final ConnectionFactory connectionFactory;

	public JMSReplyPublisher(ISMSConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
		this.connectionFactory = null;
	}

	public JMSReplyPublisher(ConnectionFactory connectionFactory) {
		this.connectionPool = null;
		this.connectionFactory = connectionFactory;
	}

	/** Sends the response JSON of the request. */
	public void sendResponseViaJMS(ReplyMessageMeta<ReplyTo> meta, String responseJSON) {
		// These replies carry no operation property; only the queue-name overload sets it.
		send(meta, null, MESSAGE_TYPE_RESPONSE, responseJSON);
	}

	/**
	 * Sends the failure of the request as {"errorMessage": ..., "stackTrace": ...}.
	 */
	public void sendExceptionMessageViaJMS(ReplyMessageMeta<ReplyTo> meta, Throwable throwable) {
		// E.g. {"errorMessage":"Timeout","stackTrace":"java.lang.RuntimeException: Timeout ..."}.
		send(meta, null, MESSAGE_TYPE_EXCEPTION, toExceptionJSON(throwable));
	}

	/** Sends a notification, e.g. that a job is done and its result can be fetched. */
	public void notifyViaJMS(ReplyMessageMeta<ReplyTo> meta, String messageJSON) {
		send(meta, null, MESSAGE_TYPE_NOTIFICATION, messageJSON);
	}

	/**
	 * Sends the response JSON of the named operation to the queue.
	 */
	public void sendResponseViaJMS(String queueName, String correlationId, String requestId, String operation, String responseJSON) {
		// Builds a queue destination without vmId, so no vmId property is set.
		send(new ReplyMessageMeta<>(correlationId, requestId, ReplyTo.queue(queueName)), operation, MESSAGE_TYPE_RESPONSE, responseJSON);
	}

	private void send(ReplyMessageMeta<ReplyTo> meta, String operation, String messageType, String body) {
		ReplyTo destination = meta.destination();
		// Only a named queue can be published to; a URL or missing destination is logged and the
		// reply dropped, not thrown.
		if (destination == null || destination.kind() != ReplyTo.Kind.QUEUE || destination.address() == null) {
			System.out.println("JMSReplyPublisher: no reply queue for correlationId " + meta.correlationId() + ", " + messageType + " not sent");
			return;
		}
		// A pool, when given, is used; otherwise a new connection is opened for this message.
		if (connectionPool != null)
			sendOnPooledConnection(meta, operation, messageType, body);
		else
			sendOnNewConnection(meta, operation, messageType, body);
	}

	private void sendOnPooledConnection(ReplyMessageMeta<ReplyTo> meta, String operation, String messageType, String body) {
		Connection connection = connectionPool.getConnection().orElse(null);
		// Without a connection the reply is logged and lost, like one without a destination.
		if (connection == null) {
			System.out.println("JMSReplyPublisher: no JMS connection, " + messageType + " not sent for correlationId " + meta.correlationId());
			return;
		}
		try {
			publish(connection, meta, operation, messageType, body);
		} catch (JMSException e) {
			e.printStackTrace();
			// A broken shared connection is dropped so that the next reply opens a new one.
			connectionPool.resetConnection(connection);
		}
	}

	private void sendOnNewConnection(ReplyMessageMeta<ReplyTo> meta, String operation, String messageType, String body) {
		// Opened and closed for each message; closing the connection also closes its sessions and
		// producers.
		try (Connection connection = connectionFactory.createConnection()) {
			publish(connection, meta, operation, messageType, body);
		} catch (JMSException e) {
			// The failure is only printed; the reply is lost and the caller is not told.
			e.printStackTrace();
		}
	}

	private static void publish(Connection connection, ReplyMessageMeta<ReplyTo> meta, String operation, String messageType, String body) throws JMSException {
		ReplyTo destination = meta.destination();
		// Non-transacted with auto-acknowledge, so the send takes effect without a commit.
		try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				MessageProducer producer = session.createProducer(session.createQueue(destination.address()))) {
			TextMessage message = session.createTextMessage(body);
			// Each header is set only when present, so an absent one stays unset rather than set
			// to null.
			if (meta.correlationId() != null)
				message.setJMSCorrelationID(meta.correlationId());
			if (meta.requestId() != null)
				message.setStringProperty("requestId", meta.requestId());
			if (destination.vmId() != null)
				message.setStringProperty("vmId", destination.vmId());
			if (operation != null)
				message.setStringProperty("operation", operation);
			// Always set, so receivers can tell a response from an exception or a notification.
			message.setStringProperty("messageType", messageType);
			producer.send(message);
		}
	}

	private static String toExceptionJSON(Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		// Closing the PrintWriter flushes the trace into the StringWriter before it is read.
		try (PrintWriter pw = new PrintWriter(stackTrace)) {
			throwable.printStackTrace(pw);
		}
		// The JSON builder refuses a null string, so a throwable without a message falls back to
		// its class name.
		String message = throwable.getLocalizedMessage();
		return Json.createObjectBuilder()
				.add("errorMessage", message == null ? throwable.getClass().getName() : message)
				.add("stackTrace", stackTrace.toString())
				.build()
				.toString();
	}
}
