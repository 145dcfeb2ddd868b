/*
 * Extends the base consumption with fastener data: a flag, the fastener's instance PID and the
 * part instance PIDs it joins. Objects are built directly or through copy(), whose builder starts
 * from new copies of the source's model objects and lets single fields be replaced before build().
 * Only setFastenConsumption raises the flag, and toString shows fastener data only after that
 * call.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions;

import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.List;
import java.util.StringJoiner;

public class ProductConsumption  extends Consumption {

	/**
	 * Starts false and is never set back to false; it gates the fastener section of toString.
	 */
	private boolean isFasten = false;

	/**
	 * Package-private; null until setFastenConsumption stores the caller's list as given, not
	 * copied.
	 */
	List<String> partsInstancePIDsJoiningByFastener;
	private String fastenInstPID = null;

	public ProductConsumption(PointedPrd implementedPrd, CandidatePrd candidatePrd, MfgItem implementingMfgItem, ScopedMbomCtx scopedParentCtx) {
		super(implementedPrd, candidatePrd, implementingMfgItem, scopedParentCtx);
	}

	public ProductConsumption(PointedPrd implementedPrd, CandidatePrd candidatePrd, MfgItem implementingMfgItem, ScopedMbomCtx scopedParentCtx, String fastenInstPID) {
		this(implementedPrd, candidatePrd, implementingMfgItem, scopedParentCtx);
		this.fastenInstPID = fastenInstPID;
	}

	/**
	 * copy(c).candidatePrd(other).build() keeps new copies of c's other model objects and swaps
	 * only the candidate.
	 */
	public static ProductConsumptionBuilder copy(ProductConsumption consumption) {
		return new ProductConsumptionBuilder(consumption);
	}

	public static class ProductConsumptionBuilder {
		private PointedPrd implementedPrd;
		private CandidatePrd candidatePrd;
		private MfgItem implementingMfgItem;
		private ScopedMbomCtx scopedParentCtx;
		private String fastenInstPID;

		/**
		 * Each non-null model object becomes a new instance built from the original, and a null
		 * stays null; the PID string is reused because strings are immutable.
		 */
		public ProductConsumptionBuilder(ProductConsumption consumption) {

			PointedPrd outerImplementedPrd = consumption.getImplementedPrd();
			this.implementedPrd = (outerImplementedPrd != null) ? new PointedPrd(outerImplementedPrd) : null;

			CandidatePrd outerCandidatePrd = consumption.getCandidatePrd();
			this.candidatePrd = (outerCandidatePrd != null) ? new CandidatePrd(outerCandidatePrd) : null;

			MfgItem outerImplementingMfgItem = consumption.getImplementingMfgItem();
			this.implementingMfgItem = (outerImplementingMfgItem != null) ? new MfgItem(outerImplementingMfgItem) : null;

			ScopedMbomCtx outerScopedParentCtx = consumption.getScopedParentCtx();
			this.scopedParentCtx = (outerScopedParentCtx != null) ? new ScopedMbomCtx(outerScopedParentCtx) : null;

			String outerFastenPID = consumption.getFastenInstPID();
			this.fastenInstPID = (outerFastenPID != null) ? outerFastenPID : null ;
		}

		public ProductConsumptionBuilder implementedPrd(PointedPrd implementedPrd) {
			this.implementedPrd = implementedPrd;
			return this;
		}

		public ProductConsumptionBuilder candidatePrd(CandidatePrd candidatePrd) {
			this.candidatePrd = candidatePrd;
			return this;
		}

		public ProductConsumptionBuilder implementingMfgItem(MfgItem implementingMfgItem) {
			this.implementingMfgItem = implementingMfgItem;
			return this;
		}

		public ProductConsumptionBuilder scopedParentCtx(ScopedMbomCtx scopedParentCtx) {
			this.scopedParentCtx = scopedParentCtx;
			return this;
		}

		public ProductConsumptionBuilder fastenInstPID(String fastenInstPID) {
			this.fastenInstPID = fastenInstPID;
			return this;
		}

		/**
		 * Only the five builder fields reach the result, so its fastener flag is false and its
		 * part list is null even when the source was a fastener consumption.
		 */
		public ProductConsumption build() {
			return new ProductConsumption(implementedPrd, candidatePrd, implementingMfgItem, scopedParentCtx, fastenInstPID);
		}
	}

	@Override
	public String toString() {
		// Null parts are skipped; with only a candidate set the text is "ProductConsumption
		// [CandPrd=...]", and with nothing set it is "ProductConsumption []".
		StringJoiner joiner = new StringJoiner(", ", "[", "]");

		CandidatePrd candidatePrd = this.getCandidatePrd();
		if(candidatePrd != null)
		joiner.add("CandPrd=" + candidatePrd);

		PointedPrd implementedPrd = this.getImplementedPrd();
		if(implementedPrd != null)
		joiner.add("PointedPrd=" + implementedPrd);

		MfgItem implementingMfgItem = this.getImplementingMfgItem();
		if(implementingMfgItem != null)
		joiner.add("MfgItem=" + implementingMfgItem);

		// A PID set without setFastenConsumption is not printed, and an empty PID is skipped.
		if(isFasten){
			if(UIUtil.isNotNullAndNotEmpty(fastenInstPID))
			joiner.add("FastenInstPID=" + fastenInstPID);
			if(partsInstancePIDsJoiningByFastener != null)
			joiner.add("PartInstPIDsJoinedByFastener=" + partsInstancePIDsJoiningByFastener);
		}

		return "ProductConsumption " + joiner.toString();
	}

	public String getString() {
		return toString();
	}
	public void printToLog(LogContext ctx) {
		ctx.printlnDebug(toString());
	}

	public boolean isFastenConsumption() {
		return isFasten;
	}

	public List<String> getPartsInstancePIDsJoiningByFastener() {
		return partsInstancePIDsJoiningByFastener;
	}

	/**
	 * Passing null still marks a fastener consumption; toString then leaves the list out.
	 */
	public void setFastenConsumption(List<String> partsInstancePIDsJoiningByFastener) {
		this.isFasten = true;
		this.partsInstancePIDsJoiningByFastener = partsInstancePIDsJoiningByFastener;
	}

	public String getFastenInstPID() {
		return fastenInstPID;
	}

	public void setFastenInstPID(String fastenInstPID) {
		this.fastenInstPID = fastenInstPID;
	}


}
