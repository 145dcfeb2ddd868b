/* Stand-in for the PLM platform: a message with its severity, as business rules report it. */
package com.lanvebex.collaborative;

public class CollabNotification {
	private final Severity severity;
	private final String message;

	public CollabNotification(Severity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
