/* Stand-in for the PLM platform: the exception thrown by the model services. */
package com.lanvebex.platform.model;

public class CommonWebException extends AbstractWebException {
	private static final long serialVersionUID = 1L;

	public CommonWebException(String message) {
		super(message);
	}

	/** The deepest cause, or this exception when it has none. */
	public Throwable getRootCause() {
		Throwable t = this;
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return t;
	}

	/** No platform error code in the stand-in. */
	public String getErrorCode() {
		return null;
	}
}
