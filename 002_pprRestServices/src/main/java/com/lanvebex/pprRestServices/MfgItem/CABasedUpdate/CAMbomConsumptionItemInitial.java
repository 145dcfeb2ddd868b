/*
 * Earliest form of a consumption item read from one CALogEvent: the event, its type and optional
 * pointed and candidate products. Each product is built at construction from an instance/reference
 * pair, and all fields are final. The class does not override setCandidatePrd,
 * getImplementingMfgItem or getScopedParentCtx. setCandidatePrd therefore throws
 * UnsupportedOperationException, and the other two return null.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.StringJoiner;

class CAMbomConsumptionItemInitial extends CAMbomConsumptionItemBase {
	private static final long serialVersionUID = -6366743613856838120L;

	// Information derived from CALogEvent
	private final CALogEvent caLogEvent;

	private final CAInfoExtractor.CALogEventType caLogEventType;

	// Attributes associated with pointed prd (if currently pointed)
	private final PointedPrd pointedPrd;

	// Set the candidate product when it's available in the log
	private final CandidatePrd candPrd;

	/**
	 * Adds the candidate and pointed products only when they exist. For example, an item with no
	 * products prints just "[caLogEventType=...]".
	 */
	@Override
	public String toString() {
		StringJoiner caLogEventFmt = new StringJoiner(", ", "[", "]");

		caLogEventFmt.add("caLogEventType=" + caLogEventType);

		if (candPrd != null) {
			caLogEventFmt.add("CandPrd=" + candPrd);
		}

		if (pointedPrd != null) {
			caLogEventFmt.add("PointedPrd=" + pointedPrd);
		}

		return "CAMbomConsumptionItemInitial " + caLogEventFmt.toString();
	}

	public String getString() {
		return this.toString();
	}

	public void printToLog(LogContext logContext) {
		logContext.printlnDebug(this.toString());
	}

	public CAMbomConsumptionItemInitial(CAInfoExtractor.CALogEventType caLogEventType, CALogEvent caLogEvent,
			Instance pointedPrdInst, Reference pointedPrdRef, Instance candPrdInst, Reference candPrdRef) {
		this.caLogEvent = caLogEvent;
		this.caLogEventType = caLogEventType;

		// Only the instance decides whether a product exists. A non-null instance paired with a
		// null reference still builds a PointedPrd that holds the null reference.
		if (pointedPrdInst != null) {
			this.pointedPrd = new PointedPrd(pointedPrdInst, pointedPrdRef);
		} else {
			this.pointedPrd = null;
		}

		// The same rule applies to the candidate product: a null candPrdInst leaves candPrd null,
		// and getCandidatePrd then returns null.
		if (candPrdInst != null) {
			this.candPrd = new CandidatePrd(candPrdInst, candPrdRef);
		} else {
			this.candPrd = null;
		}
	}

	public CAInfoExtractor.CALogEventType caLogEventType() {
		return this.caLogEventType;
	}

	public CALogEvent caLogEvent() {
		return this.caLogEvent;
	}

	public PointedPrd getPointedPrd() {
		return this.pointedPrd;
	}

	public CandidatePrd getCandidatePrd() {
		return this.candPrd;
	}
}
