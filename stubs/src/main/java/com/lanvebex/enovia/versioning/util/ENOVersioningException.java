/* Stand-in for the PLM platform: the error of the versioning services. */
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningException extends Exception {
	private static final long serialVersionUID = 1L;

	public ENOVersioningException(String message) {
		super(message);
	}
}
