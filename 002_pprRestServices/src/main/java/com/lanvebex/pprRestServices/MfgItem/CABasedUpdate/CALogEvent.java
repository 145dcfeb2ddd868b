/*
 * Holds the column values of one CALog row together with links to related rows. CALogEventGetter
 * fills every column through the constructor, in a fixed positional order. The getters expose only
 * some of those columns. Three values are attached later through setters: the related-event list,
 * the related-event name and the realized-activity/flowdown-path PID. Until those setters run, the
 * list is null and the two strings are empty. The class is Serializable, so any object reached
 * through relatedEvents is serialized along with it.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.List;

// It is High Granularity Data Structure for CALogEvent
//-------------------------------------------------------------------------

class CALogEvent implements Serializable {
	/**
	 * Fixed version id, so that instances serialized earlier still deserialize after the class is
	 * recompiled. Changing it makes those old forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -9134658664717538787L;

	// ------------- CALog Attributes

	private String realizedActivityORFlowdownPathPID = "";

	/**
	 * The "" initializers on this field and on every later column field up to operationData are
	 * always overwritten, because the constructor assigns each of them. Only
	 * realizedActivityORFlowdownPathPID and relatedEventName keep "" until their setters run. A
	 * null argument is stored as null.
	 */
	private String rowId = "";

	@SuppressWarnings("unused")
	private String masterRowId = "";

	private String actionId = "";

	private String userFactName = "";

	private String targetPhysicalId = "";

	private String targetLogicalId = "";

	@SuppressWarnings("unused")
	private String targetMajorId = "";

	private String targetType = "";

	private String ownerPhysicalId = "";

	private String ownerLogicalId = "";

	@SuppressWarnings("unused")
	private String ownerMajorId = "";

	private String ownerType = "";

	private String instanceOfPhysicalId = "";

	private String instanceOfLogicalId = "";

	@SuppressWarnings("unused")
	private String instanceOfMajorId = "";

	private String instanceOfType = "";

	private String derivedFromPhysicalId = "";

	private String derivedFromLogicalId = "";

	@SuppressWarnings("unused")
	private String derivedFromMajorId = "";

	private String derivedFromType = "";

	private String targetKindOf = "";

	@SuppressWarnings("unused")
	private String ownerKindOf = "";

	@SuppressWarnings("unused")
	private String instanceOfKindOf = "";

	@SuppressWarnings("unused")
	private String derivedFromKindOf = "";

	@SuppressWarnings("unused")
	private String userFactOrder = "";

	// OSC transaction CEStamp, it can be used to identify CALog elements that originate from the same OSC Transaction
	private String transactionCEStamp = "";

	@SuppressWarnings("unused")
	private String modifiedDate = "";

	private String modified = "";

	private String originated = "";

	private String operation = "";

	@SuppressWarnings("unused")
	private String operationData = "";

	// It is to store the CAlog elements related to current one, for the same OSC Transaction
	private List<CALogEvent> relatedEvents = null;

	// Name tagging the impacted CAlog elements created by same OSC Transaction
	private String relatedEventName = "";

	/**
	 * All 31 parameters are Strings, so a swapped argument still compiles. The order differs from
	 * the field order: operation and operationData come before the four KindOf columns, and
	 * userFactOrder through originated come last. Callers must follow this exact order.
	 */
	CALogEvent(String rowId, String masterRowId, String actionId,

			String userFactName, String targetPhysicalId, String targetLogicalId, String targetMajorId, String targetType,

			String ownerPhysicalId, String ownerLogicalId, String ownerMajorId, String ownerType,
			String instanceOfPhysicalId, String instanceOfLogicalId, String instanceOfMajorId, String instanceOfType,
			String derivedFromPhysicalId, String derivedFromLogicalId, String derivedFromMajorId,
			String derivedFromType,

			String operation, String operationData,

			String targetKindOf, String ownerKindOf, String instanceOfKindOf, String derivedFromKindOf,

			String userFactOrder, String transactionCEStamp, String modifiedDate, String modified, String originated) {
		this.rowId = rowId;
		this.masterRowId = masterRowId;
		this.actionId = actionId;
		this.userFactName = userFactName;
		this.targetPhysicalId = targetPhysicalId;
		this.targetLogicalId = targetLogicalId;
		this.targetMajorId = targetMajorId;
		this.targetType = targetType;

		this.ownerPhysicalId = ownerPhysicalId;
		this.ownerLogicalId = ownerLogicalId;
		this.ownerMajorId = ownerMajorId;
		this.ownerType = ownerType;

		this.instanceOfPhysicalId = instanceOfPhysicalId;
		this.instanceOfLogicalId = instanceOfLogicalId;
		this.instanceOfMajorId = instanceOfMajorId;
		this.instanceOfType = instanceOfType;

		this.derivedFromPhysicalId = derivedFromPhysicalId;
		this.derivedFromLogicalId = derivedFromLogicalId;
		this.derivedFromMajorId = derivedFromMajorId;
		this.derivedFromType = derivedFromType;

		this.operation = operation;
		this.operationData = operationData;

		this.targetKindOf = targetKindOf;

		this.ownerKindOf = ownerKindOf;
		this.instanceOfKindOf = instanceOfKindOf;
		this.derivedFromKindOf = derivedFromKindOf;

		this.userFactOrder = userFactOrder;

		this.transactionCEStamp = transactionCEStamp;

		this.modifiedDate = modifiedDate;
		this.modified = modified;
		this.originated = originated;
	}

	@Override
	public String toString() {
		// Prints only part of the row: realizedActivityORFlowdownPathPID, rowId, actionId,
		// userFactName, ownerPhysicalId, the target id, type and kind values, two instanceOf ids,
		// derivedFromPhysicalId and relatedEventName. relatedEvents is not printed, so the text
		// stays one row long even when events list each other.
		return "CALogEvent [realizedActivityORFlowdownPathPID=" + realizedActivityORFlowdownPathPID + ", rowId=" + rowId
				+ ", actionId=" + actionId + ", userFactName=" + userFactName + ", ownerPhysicalId=" + ownerPhysicalId
				+ ", targetPhysicalId=" + targetPhysicalId + ", targetLogicalId=" + targetLogicalId
				+ ", targetMajorId=" + targetMajorId + ", targetType=" + targetType + ", targetKindOf=" + targetKindOf
				+ ", instanceOfPhysicalId=" + instanceOfPhysicalId + ", instanceOfLogicalId=" + instanceOfLogicalId
				+ ", derivedFromPhysicalId=" + derivedFromPhysicalId + ", relatedEventName=" + relatedEventName + "]";
	}

	/**
	 * Returns the same text as toString, matching the getString/printToLog pair used by the
	 * consumption item classes.
	 */
	public String getString() {
		return this.toString();
	}

	public void printToLog(LogContext logContext) {
		// Logged at debug level only, so the row text appears only when the LogContext emits debug
		// output.
		logContext.printlnDebug(this.toString());
	}

	String getRowId() {
		return rowId;
	}

	String getActionId() {
		return actionId;
	}

	String getUserFactName() {
		return userFactName;
	}

	String getTargetPhysicalId() {
		return targetPhysicalId;
	}

	String getTargetLogicalId() {
		return targetLogicalId;
	}

	String getTargetType() {
		return targetType;
	}

	String getOwnerPhysicalId() {
		return ownerPhysicalId;
	}

	String getInstanceOfPhysicalId() {
		return instanceOfPhysicalId;
	}

	String getInstanceOfLogicalId() {
		return instanceOfLogicalId;
	}

	String getInstanceOfType() {
		return instanceOfType;
	}

	String getDerivedFromPhysicalId() {
		return derivedFromPhysicalId;
	}

	String getOperation() {
		return operation;
	}

	String getTargetKindOf() {
		return targetKindOf;
	}

	/**
	 * Returns null until setRelatedEvents has run. Otherwise it returns the very list reference
	 * that was stored.
	 */
	List<CALogEvent> getRelatedEvents() {
		return relatedEvents;
	}

	String getRelatedEventName() {
		return relatedEventName;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show through getRelatedEvents.
	 */
	void setRelatedEvents(List<CALogEvent> relatedEvents) {
		this.relatedEvents = relatedEvents;
	}

	void setRelatedEventName(String relatedEventName) {
		this.relatedEventName = relatedEventName;
	}

	/**
	 * The only way this value gets set. Before this call, toString prints it as empty.
	 */
	void setRealizedActivityORFlowdownPathPID(String realizedActivityORFlowdownPathPID) {
		this.realizedActivityORFlowdownPathPID = realizedActivityORFlowdownPathPID;
	}

	String getRealizedActivityORFlowdownPathPID() {
		return this.realizedActivityORFlowdownPathPID;
	}
}
