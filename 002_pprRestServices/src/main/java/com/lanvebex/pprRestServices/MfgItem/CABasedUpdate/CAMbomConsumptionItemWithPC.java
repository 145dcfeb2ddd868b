/*
 * Pairs a starting consumption item with a product consumption and its status, and serves most of
 * the item's data from that consumption. The constructor takes the event type and event from the
 * initial item. When the initial item has a pointed product, it checks the consumption against it.
 * It then builds its own consumption from a builder seeded with the given one, letting a non-null
 * candidate product from the initial item override the consumption's own. The pointed product,
 * candidate product, implementing mfg item and scoped parent context are all read from that built
 * consumption, and the setters forward to it as well.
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

class CAMbomConsumptionItemWithPC extends CAMbomConsumptionItemBase {

	private static final long serialVersionUID = -5213893210426264062L;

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
		// The null guard keeps toString from failing when the built consumption is null; it then
		// prints only the event type.
		if (this.prdConsumption != null)  sj.add(this.prdConsumption.getString());
		return "CAMbomConsumptionItemWithPC " + sj.toString();
	}

	@Override public String getString() {
		return this.toString();
	}

	@Override public void printToLog(LogContext logContext) {
		logContext.printlnDebug(this.toString());
	}

	/**
	 * caMbomConsumptionItemBase must be non-null, since its event type, event and pointed product
	 * are read first. prdConsumption may be null only when that item has no pointed product.
	 */
	public CAMbomConsumptionItemWithPC(
			CAMbomConsumptionItemInitial caMbomConsumptionItemBase, 
			MfgItemConstants.ProductStatus prdConsumptionStatus,
			ProductConsumption prdConsumption) 
	{
		super();
		this.caLogEventType = caMbomConsumptionItemBase.caLogEventType();
		this.caLogEvent = caMbomConsumptionItemBase.caLogEvent();
		this.prdConsumptionStatus = prdConsumptionStatus;
		PointedPrd caMbomConsumptionInitialPtdPrd = caMbomConsumptionItemBase.getPointedPrd();
		
		if(caMbomConsumptionInitialPtdPrd != null) {
			// An initial item that already points at a product cannot be paired with an absent
			// consumption, so this fails with a RuntimeException before anything is built.
			if(prdConsumption ==null ) {
				throw new RuntimeException("ERROR: Setting of prdConsumption is not possible since this object doesn't have pointedPrd inside it!");
			} else {
				// defensive check: a leaf consumption must point to the same instance as the initial item
				boolean isLeafNode = prdConsumption.getImplementedPrd().isLeafNode();
				String prdConsumptionPointedInstancePID = prdConsumption.getImplementedPrd().instance().pid();
				String caMbomConsumptionInitialPtdPrdPID = caMbomConsumptionInitialPtdPrd.instance().pid();
				// Only leaf consumptions are held to the PID match. For example, an initial PID
				// "A" with a leaf consumption pointing at "B" throws, while a non-leaf consumption
				// pointing at "B" is accepted.
				if (isLeafNode && !prdConsumptionPointedInstancePID.equals(caMbomConsumptionInitialPtdPrdPID) ) {
					throw new RuntimeException(
							String.format(
									"ERROR: PointedPrdInstancePIDs doesn't match! caMbomConsumptionInitialPtdPrdPID: %s, " + "prdConsumption.PointedInstPID %s", 
									caMbomConsumptionInitialPtdPrdPID, 
									prdConsumptionPointedInstancePID
									)
							);
				}
			}
		}
		// The stored consumption is whatever this builder produces, so any override must be
		// applied to bldr before build() is called.
		final ProductConsumption.ProductConsumptionBuilder bldr = ProductConsumption.copy(prdConsumption);

		CandidatePrd caMbomConsumptionInitialCandPrd = caMbomConsumptionItemBase.getCandidatePrd();
		// The initial item's candidate product wins only when it is non-null; otherwise the
		// candidate product carried over from prdConsumption is kept.
		if(caMbomConsumptionInitialCandPrd!=null) {
			bldr.candidatePrd(caMbomConsumptionInitialCandPrd);
		}
		this.prdConsumption = bldr.build();
	}

	@Override public CAInfoExtractor.CALogEventType caLogEventType() {
		return this.caLogEventType;
	}

	@Override public CALogEvent caLogEvent() {
		return caLogEvent;
	}
	
	/**
	 * The pointed product now comes from the consumption's implemented product, not from the
	 * initial item passed to the constructor.
	 */
	@Override public PointedPrd getPointedPrd() {
		return this.prdConsumption.getImplementedPrd();
	}

	@Override public CandidatePrd getCandidatePrd() {
		return this.prdConsumption.getCandidatePrd();
	}

	/**
	 * The change goes to the held consumption, and getCandidatePrd reads it back from there.
	 */
	@Override public void setCandidatePrd(CandidatePrd candidatePrd) {
		this.prdConsumption.setCandidatePrd(candidatePrd);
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
