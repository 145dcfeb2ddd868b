/*
 * Lifts a consumption item that already has a product consumption into a further item of its own
 * class. It keeps the same event type, event and status, and holds a consumption rebuilt from the
 * source item's. The pointed product, candidate product, implementing mfg item and scoped parent
 * context are all read from that rebuilt consumption. Unlike the source class, no setCandidatePrd
 * override is declared here, so the candidate product is the one the source item's consumption
 * carried when this object was built.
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

class CAMbomConsumptionItemWithPCnAtts extends CAMbomConsumptionItemBase {

	private static final long serialVersionUID = -6168272331348023975L;

	private final CALogEvent caLogEvent;
	
	private final CAInfoExtractor.CALogEventType caLogEventType;
	
	/**
	 * prdConsumptionStatus: provides information about functionality contained in prdConsumption
	 */
	private final MfgItemConstants.ProductStatus prdConsumptionStatus;
	
	private final ProductConsumption prdConsumption;
	
	@Override
	public String toString() {
		StringJoiner sj = new StringJoiner(", ", "[", "]");
		sj.add("caLogEventType=" + this.caLogEventType);
		// The null guard keeps toString from failing when the rebuilt consumption is null; it then
		// prints only the event type.
		if (this.prdConsumption != null)  sj.add(this.prdConsumption.getString());
		return "CAMbomConsumptionItemWithPCnAtts " + sj.toString();
	}

	@Override public String getString() {
		return this.toString();
	}

	@Override public void printToLog(LogContext logContext) {
		logContext.printlnDebug(this.toString());
	}

	/**
	 * caMbomConsumptionWithPC must be non-null, because every field is read from it. No PID check
	 * is repeated here, since the source item ran that check when it was built.
	 */
	public CAMbomConsumptionItemWithPCnAtts(
			CAMbomConsumptionItemWithPC caMbomConsumptionWithPC 
			) 
	{
		super();
		this.caLogEventType = caMbomConsumptionWithPC.caLogEventType();
		this.caLogEvent = caMbomConsumptionWithPC.caLogEvent();
		// The builder is built without any changes, so the fields of the new consumption follow
		// the source consumption's. Setters called later on the source item's consumption go to
		// that object, not to this field.
		this.prdConsumption = ProductConsumption.copy(caMbomConsumptionWithPC.getPrdConsumption()).build();
		// The status is taken as is from the source item, so the two objects report the same
		// status.
		this.prdConsumptionStatus = caMbomConsumptionWithPC.getPrdConsumptionStatus();
	}

	@Override public CAInfoExtractor.CALogEventType caLogEventType() {
		return this.caLogEventType;
	}

	@Override public CALogEvent caLogEvent() {
		return caLogEvent;
	}
	
	/**
	 * The pointed product is the rebuilt consumption's implemented product, matching what the
	 * source item reported at construction time.
	 */
	@Override public PointedPrd getPointedPrd() {
		return this.prdConsumption.getImplementedPrd();
	}

	@Override public CandidatePrd getCandidatePrd() {
		return this.prdConsumption.getCandidatePrd();
	}

	public MfgItemConstants.ProductStatus getPrdConsumptionStatus() {
		return prdConsumptionStatus;
	}

	public ProductConsumption getPrdConsumption() {
		return this.prdConsumption;
	}

	@Override
	public MfgItem getImplementingMfgItem() {
		return this.prdConsumption.getImplementingMfgItem();
	}
	
	@Override
	public ScopedMbomCtx getScopedParentCtx() {
		return this.prdConsumption.getScopedParentCtx();
	}
	
	/**
	 * This forwards to the held consumption, so later getScopedParentCtx calls return the new
	 * context.
	 */
	public void setScopedParentCtx(ScopedMbomCtx scopedParentCtx) {
		this.prdConsumption.setScopedParentCtx(scopedParentCtx);
	}
	
}
