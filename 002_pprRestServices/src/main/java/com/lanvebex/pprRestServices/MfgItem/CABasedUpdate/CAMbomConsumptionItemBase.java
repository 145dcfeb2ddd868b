package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;

//-----------------------------------------------------------------------------------------------
// This is a base class to store component consumptions of MBOM that are
// deduced by interpreting CALog data
//-----------------------------------------------------------------------------------------------

abstract class CAMbomConsumptionItemBase implements Serializable {
	/**
	 * Base shared by the initial and interpreted consumption item classes: makes subclasses
	 * Serializable and declares what every item answers.
	 */
	private static final long serialVersionUID = -3044983778830691131L;

	public abstract String getString();

	public abstract void printToLog(LogContext logContext);

	public abstract CAInfoExtractor.CALogEventType caLogEventType();

	public abstract CALogEvent caLogEvent();

	public abstract PointedPrd getPointedPrd();

	public abstract CandidatePrd getCandidatePrd();

	/**
	 * Items whose candidate product is fixed at construction don't support this.
	 */
	public void setCandidatePrd(CandidatePrd candidatePrd) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't allow setting the candidate product");
	}

	/**
	 * No implementing MfgItem until consumption data is attached.
	 */
	public MfgItem getImplementingMfgItem() {
		return null;
	}

	/**
	 * No scoped parent context until consumption data is attached.
	 */
	public ScopedMbomCtx getScopedParentCtx() {
		return null;
	}
}
