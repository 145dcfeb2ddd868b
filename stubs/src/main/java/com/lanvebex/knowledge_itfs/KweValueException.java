/* Stand-in for the PLM platform: an error on reading a knowledge value as another kind of value. */
package com.lanvebex.knowledge_itfs;

public class KweValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public KweValueException(String message) {
		super(message);
	}
}
