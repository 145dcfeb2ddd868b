/* Stand-in for the PLM platform: the base of the platform's web exceptions (a message and an HTTP code). */
package com.lanvebex.platform.model;

import java.util.Locale;

public class AbstractWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public AbstractWebException(String message) {
		super(message);
	}

	/** The message; the stand-in has one language, so the locale is not used. */
	public String getMessage(Locale locale) {
		return getMessage();
	}

	/** Internal server error, as the platform answers for a failed model service. */
	public int getHttpCode() {
		return 500;
	}
}
