/*
 * Holds the outcome of one alternate-replacement attempt for a single instance: the old instance
 * id given at creation, and once filled in, the new instance id and connection, the deleted id and
 * a success or error message. A status starts as failed. Each fluent setter returns the same
 * object, so the caller can chain them after replaceSucceeded or replaceFailed.
 */
package com.lanvebex.pprRestServices.MfgItem.AltSub;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;

final class AltSubReplaceStatus {
	private String newInstanceId;
	private INavBusConnection newInstNavBus;
	private String oldInstanceId;
	private String deletedInstanceId;
	private String errorMsg;
	private String successMsg;
	private boolean isSuccess;

	/**
	 * The new connection and the deleted id are not set here and start as null, so a failed
	 * attempt reports null for every replacement field.
	 */
	private AltSubReplaceStatus(String oldInstanceId) {
		this.newInstanceId = null;
		this.oldInstanceId = oldInstanceId;
		this.errorMsg = null;
		this.successMsg = null;
		this.isSuccess = false;
	}
	
	public static AltSubReplaceStatus of(String oldInstanceId) {
		return new AltSubReplaceStatus(oldInstanceId);
	}

	public AltSubReplaceStatus replaceSucceeded() {
		this.isSuccess = true;
		return this;
	}

	public AltSubReplaceStatus replaceFailed() {
		this.isSuccess = false;
		return this;
	}

	public AltSubReplaceStatus addNewInstanceId(String instanceId) {
		this.newInstanceId = instanceId;
		return this;
	}

	public AltSubReplaceStatus addNewInstanceNavBus(INavBusConnection instanceNavBus) {
		this.newInstNavBus = instanceNavBus;
		return this;
	}

	public AltSubReplaceStatus addDeletedInstanceId(String instanceId) {
		this.deletedInstanceId = instanceId;
		return this;
	}

	public AltSubReplaceStatus addErrorMessage(String message) {
		this.errorMsg = message;
		return this;
	}

	public AltSubReplaceStatus addSuccessMessage(String message) {
		this.successMsg = message;
		return this;
	}

	public String getErrorMessage() {
		return this.errorMsg;
	}

	public String getSuccessMessage() {
		return this.successMsg;
	}

	public String getOldInstanceId() {
		return this.oldInstanceId;
	}

	/**
	 * Returns the id set by addNewInstanceId; it stays null unless a replacement produced a new
	 * instance.
	 */
	public String getDuplicatedInstanceId() {
		return this.newInstanceId;
	}

	public INavBusConnection getDuplicatedInstanceNavBus() {
		return this.newInstNavBus;
	}

	public String getDeletedInstanceId() {
		return this.deletedInstanceId;
	}

	public boolean isSuccessful() {
		return this.isSuccess;
	}
}
