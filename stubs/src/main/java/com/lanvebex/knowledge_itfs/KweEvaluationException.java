/* Stand-in for the PLM platform: an error of a knowledge evaluation or conversion. */
package com.lanvebex.knowledge_itfs;

public class KweEvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public KweEvaluationException(String message) {
		super(message);
	}
}
