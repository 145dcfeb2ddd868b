/* Stand-in for the PLM platform: the error of the change action services. */
package com.lanvebex.enovia.changeaction.exceptions;

public class ChangeActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChangeActionException(String message) {
		super(message);
	}
}
