/*
 * Consumption item built from one CALogEvent. It holds the event, the event's type, a product
 * status and a ProductConsumption that most accessors read from or write into. The two copy
 * constructors share the event and status with their source but rebuild the consumption through
 * ProductConsumption.copy(...).build(). The third constructor stores every part as given. After
 * construction, only the consumption reference can be replaced, through setProductConsumption.
 * setCandidatePrd and setImplementingMfgItem write into whichever consumption object is current.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.StringJoiner;

//-----------------------------------------------------------------------------------------------
//  This is modeling class for Mfg Item Consumption derived from
//	CAlog interpretation.
//-----------------------------------------------------------------------------------------------

public class CAMbomConsumptionItem extends CAMbomConsumptionItemBase {
	private static final long serialVersionUID = -6725849247872670575L;

	// Information derived from CALogEvent
	private final CALogEvent caLogEvent;

	private final CAInfoExtractor.CALogEventType caLogEventType;

	// Product consumption status
	private final MfgItemConstants.ProductStatus prdConsumptionStatus;

	// Product consumption object
	private ProductConsumption prdConsumption;

	/**
	 * Prints only the event type and, when present, the consumption's own text. The CALogEvent and
	 * the status are not included.
	 */
	@Override
	public String toString() {
		StringJoiner caLogEventFmt = new StringJoiner(", ", "[", "]");

		caLogEventFmt.add("caLogEventType=" + caLogEventType);

		if (prdConsumption != null) {
			caLogEventFmt.add(prdConsumption.getString());
		}

		return "CAMbomConsumptionItem " + caLogEventFmt.toString();
	}

	public String getString() {
		return this.toString();
	}

	public void printToLog(LogContext logContext) {
		logContext.printlnDebug(this.toString());
	}

	/**
	 * The event is shared by reference, while the consumption is rebuilt through a builder instead
	 * of being aliased. Later setter calls on this item therefore go to the rebuilt consumption
	 * object.
	 */
	public CAMbomConsumptionItem(CAMbomConsumptionItemWithPCnAtts compConsumptionItemWithPCnAtts) {
		this.caLogEventType = compConsumptionItemWithPCnAtts.caLogEventType();
		this.caLogEvent = compConsumptionItemWithPCnAtts.caLogEvent();

		this.prdConsumption = ProductConsumption.copy(compConsumptionItemWithPCnAtts.getPrdConsumption()).build();

		this.prdConsumptionStatus = compConsumptionItemWithPCnAtts.getPrdConsumptionStatus();
	}

	public CAMbomConsumptionItem(CAMbomConsumptionItem compConsumptionItem) {
		this.caLogEventType = compConsumptionItem.caLogEventType();
		this.caLogEvent = compConsumptionItem.caLogEvent();

		this.prdConsumption = ProductConsumption.copy(compConsumptionItem.getPrdConsumption()).build();

		this.prdConsumptionStatus = compConsumptionItem.getPrdConsumptionStatus();
	}

	// Initial construction
	public CAMbomConsumptionItem(CALogEvent caLogEvent, CAInfoExtractor.CALogEventType caLogEventType,
			MfgItemConstants.ProductStatus prdConsStatus, ProductConsumption prdConsumption) {
		// prdConsumption is stored as given and may be null. toString checks for null, but
		// getPointedPrd, getCandidatePrd, getImplementingMfgItem, getScopedParentCtx and the two
		// delegating setters throw NullPointerException until setProductConsumption supplies a
		// consumption.
		this.caLogEvent = caLogEvent;
		this.caLogEventType = caLogEventType;

		this.prdConsumptionStatus = prdConsStatus;
		this.prdConsumption = prdConsumption;
	}

	public CAInfoExtractor.CALogEventType caLogEventType() {
		return this.caLogEventType;
	}

	public CALogEvent caLogEvent() {
		return this.caLogEvent;
	}

	public PointedPrd getPointedPrd() {
		return this.prdConsumption.getImplementedPrd();
	}

	public CandidatePrd getCandidatePrd() {
		return this.prdConsumption.getCandidatePrd();
	}

	/**
	 * Overrides the base version, which throws UnsupportedOperationException. This version writes
	 * into the current consumption object, so anything else holding that same object sees the
	 * change.
	 */
	public void setCandidatePrd(CandidatePrd candidatePrd) {
		this.prdConsumption.setCandidatePrd(candidatePrd);

		return;
	}

	/**
	 * Replaces the consumption reference as is, without copying. Every later delegated getter and
	 * setter uses the new object.
	 */
	public void setProductConsumption(ProductConsumption productConsumption) {
		this.prdConsumption = productConsumption;
		return;
	}

	public MfgItemConstants.ProductStatus getPrdConsumptionStatus() {
		return this.prdConsumptionStatus;
	}

	public ProductConsumption getPrdConsumption() {
		return this.prdConsumption;
	}

	/**
	 * Overrides the base default of null by reading from the consumption. getScopedParentCtx does
	 * the same.
	 */
	public MfgItem getImplementingMfgItem() {
		return this.prdConsumption.getImplementingMfgItem();
	}

	public ScopedMbomCtx getScopedParentCtx() {
		return this.prdConsumption.getScopedParentCtx();
	}

	public void setImplementingMfgItem(MfgItem mfgItem) {
		this.prdConsumption.setImplementingMfgItem(mfgItem);
	}
}
