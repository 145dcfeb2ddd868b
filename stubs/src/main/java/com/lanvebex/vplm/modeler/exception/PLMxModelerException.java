/* Stand-in for the PLM platform: the error a modeler raises. */
package com.lanvebex.vplm.modeler.exception;

public class PLMxModelerException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String component;
	private final String msgId;
	private final Throwable fatherError;

	public PLMxModelerException(String component, String msgId, Throwable fatherError) {
		super(msgId, fatherError);
		this.component = component;
		this.msgId = msgId;
		this.fatherError = fatherError;
	}

	public PLMxModelerException(String msgId) {
		this(null, msgId, null);
	}

	public String getMsgId() {
		return msgId;
	}

	public Throwable getFatherError() {
		return fatherError;
	}

	public String getComponent() {
		return component;
	}
}
