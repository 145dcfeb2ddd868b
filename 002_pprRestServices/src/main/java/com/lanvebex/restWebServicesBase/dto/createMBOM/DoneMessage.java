package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * Message published when a background job is done: the ID of its stored response and its status.
 */
public class DoneMessage {
	public long responseId;
	public String status;

	/**
	 * For JSON binding; responseId stays 0 and status null until set.
	 */
	public DoneMessage() {
	}

	public DoneMessage(long responseId, String status) {
		this.responseId = responseId;
		this.status = status;
	}
}
