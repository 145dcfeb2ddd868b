/*
 * Product variant that can also carry a list of OccRefPath objects, fixed at construction. The
 * first three constructors pass their arguments to the matching Product constructor and leave that
 * list null. The two copy constructors rebuild each non-null Instance, Reference, RIRPath and
 * OccPath of the source through their copy constructors. Equality and hashing add the list to the
 * Product comparison.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccRefPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CandidatePrd extends Product implements Serializable {
	private static final long serialVersionUID = -7063309172688193895L;
	private final List<OccRefPath> candOccRefPaths;

	public CandidatePrd(Instance instance, Reference reference) {
		super(instance, reference);
		// Candidate paths stay null, so getOccRefPathsAsStrings returns an empty list for objects built this way.
		this.candOccRefPaths = null;
	}

	public CandidatePrd(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath, OccPath occLIDPath) {
		super(instance, reference, rirPath, occPIDPath, occLIDPath);
		this.candOccRefPaths = null;
	}

	public CandidatePrd(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath) {
		super(instance, reference, rirPath, occPIDPath);
		this.candOccRefPaths = null;
	}

	/**
	 * The given list is stored as is, not copied, so later changes to it show through
	 * getOccRefPaths and getOccRefPathsAsStrings.
	 */
	public CandidatePrd(CandidatePrd other, List<OccRefPath> candOccRefPaths) {
		super( other.instance() != null ? new Instance(other.instance()) : null, 
				other.reference() != null ? new Reference(other.reference()) : null,
				other.getRirPath() != null ? new RIRPath(other.getRirPath()) : null,
				other.getOccPIDPath() != null ? new OccPath(other.getOccPIDPath()) : null,
				other.getOccLIDPath() != null ? new OccPath(other.getOccLIDPath()) : null);
		this.candOccRefPaths = candOccRefPaths;
	}
	
	public CandidatePrd(CandidatePrd other) {
		super( other.instance() != null ? new Instance(other.instance()) : null, 
				other.reference() != null ? new Reference(other.reference()) : null,
				other.getRirPath() != null ? new RIRPath(other.getRirPath()) : null,
				other.getOccPIDPath() != null ? new OccPath(other.getOccPIDPath()) : null,
				other.getOccLIDPath() != null ? new OccPath(other.getOccLIDPath()) : null);
		// The path list object is shared with the source, not duplicated, while the entity parts
		// above are rebuilt.
		this.candOccRefPaths = other.candOccRefPaths;
	}

	@Override
	public int hashCode() {
		// With a null list, Objects.hash(null) yields 31, so the result is 31 * super.hashCode() +
		// 31.
		return 31 * super.hashCode() + Objects.hash(candOccRefPaths);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CandidatePrd other = (CandidatePrd) obj;
		return super.equals(obj) && Objects.equals(candOccRefPaths, other.candOccRefPaths);
	}

	public List<OccRefPath> getOccRefPaths() {
		return candOccRefPaths;
	}

	/**
	 * Returns a new list on each call, with one getPathAsString entry per path in list order; a
	 * null path list gives an empty result rather than null.
	 */
	public List<String> getOccRefPathsAsStrings() {
		List<String> candPaths = new ArrayList<>();
		if (candOccRefPaths == null)
			return candPaths;
		for (OccRefPath oPath : candOccRefPaths) {
			candPaths.add(oPath.getPathAsString());
		}
		return candPaths;
	}

}
