/*
 * Manufacturing item that wraps an instance, a reference and an optional RIRPath in a PLMEntity,
 * plus a settable AggByPath. toString, getString and printToLog all produce "MfgItem " followed by
 * the entity text, and equality compares both the entity and the AggByPath.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.Objects;

public class MfgItem implements Serializable {
	private static final long serialVersionUID = 3466190977473569393L;
	private final PLMEntity mfg;
	AggByPath aggByPath;

	@Override
	public String toString() {
		return "MfgItem " + mfg.toString();
	}

	public String getString() {
		return toString();
	}

	public void printToLog(LogContext logContext) {
		logContext.printlnDebug(toString());
	}

	public MfgItem(Instance inst, Reference ref, RIRPath rirPath) {
		this.mfg = new PLMEntity(inst, ref, rirPath);
	}

	public MfgItem(Instance inst, Reference ref) {
		this.mfg = new PLMEntity(inst, ref);
	}

	/**
	 * Rebuilds the entity through PLMEntity.copy, which recreates each non-null part, and copies a
	 * non-null AggByPath with its copy constructor, so the new item holds its own objects rather
	 * than the source's.
	 */
	private MfgItem(PLMEntity mfg, AggByPath aggByPath) {
		this.mfg = PLMEntity.copy(mfg).build();
		this.aggByPath = aggByPath!=null?new AggByPath(aggByPath):null;
	}

	public MfgItem(MfgItem other) {
		this(other.mfg, other.aggByPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(aggByPath, mfg);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MfgItem other = (MfgItem) obj;
		return Objects.equals(aggByPath, other.aggByPath) && Objects.equals(mfg, other.mfg);
	}

	public Instance instance() {
		return mfg.getInstance();
	}

	public Reference reference() {
		return mfg.getReference();
	}

	public RIRPath getRirPath() {
		return mfg.getRirPath();
	}

	public AggByPath getAggByPath() {
		return aggByPath;
	}

	/**
	 * hashCode and equals both read aggByPath, so setting it changes the item's hash and its
	 * equality with other items.
	 */
	public void setAggByPath(AggByPath aggByPath) {
		this.aggByPath = aggByPath;
	}

}
