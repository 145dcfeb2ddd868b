/*
 * Base product type that stores its instance, reference and optional paths in a single
 * package-private PLMEntity and exposes them through read-only accessors. Each constructor picks
 * the matching PLMEntity constructor and leaves unset parts null. Equality and hashing are
 * delegated to that entity.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.Objects;

public class Product implements Serializable {

	private static final long serialVersionUID = 7216931715844316956L;
	private final PLMEntity prd;

	@Override
	public String toString() {
		return "Product " + this.prd.toString();
	}

	public String getString() {
		return toString();
	}

	public void printToLog(LogContext logContext) {
		logContext.printlnDebug(toString());
	}

	/**
	 * This form sets both occurrence paths but leaves rirPath null.
	 */
	public Product(Instance instance, Reference reference, OccPath occPIDPath, OccPath occLIDPath) {
		this.prd = new PLMEntity(instance, reference, occPIDPath, occLIDPath);
	}

	public Product(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath, OccPath occLIDPath) {
		this.prd = new PLMEntity(instance, reference, rirPath, occPIDPath, occLIDPath);
	}

	/**
	 * Same as the five-argument form with a null LID path.
	 */
	public Product(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath) {
		this.prd = new PLMEntity(instance, reference, rirPath, occPIDPath, null);
	}

	public Product(Instance instance, Reference reference) {
		this.prd = new PLMEntity(instance, reference);
	}

	@Override
	public int hashCode() {
		return Objects.hash(prd);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Because of the getClass check, a plain Product never equals a CandidatePrd, PointedPrd
		// or other subclass object with the same entity.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		return Objects.equals(prd, other.prd);
	}

	public Instance instance() {
		return prd.getInstance();
	}

	public Reference reference() {
		return prd.getReference();
	}

	public RIRPath getRirPath() { return prd.getRirPath(); }

	public OccPath getOccPIDPath() {
		return prd.getOccPIDPath();
	}

	public OccPath getOccLIDPath() {
		return prd.getOccLIDPath();
	}
}
