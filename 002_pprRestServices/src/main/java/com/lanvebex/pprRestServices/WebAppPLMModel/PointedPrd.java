/*
 * Product that also records whether it is a leaf node, which is true unless set otherwise. None of
 * its constructors supplies an RIRPath, so the inherited one is always null. Equality adds the
 * leaf flag to the Product comparison, while hashing uses the Product hash alone; this stays
 * consistent because equal objects share that hash.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;

import java.io.Serializable;

public class PointedPrd extends Product implements Serializable {
	private static final long serialVersionUID = 611007360746844383L;
	private boolean isLeafNode = true;

	public PointedPrd(Instance instance, Reference reference, OccPath occPIDPath, OccPath occLIDPath) {
		super(instance, reference, occPIDPath, occLIDPath);
	}

	public PointedPrd(Instance instance, Reference reference) {
		super(instance, reference);
	}

	public PointedPrd(Instance instance, Reference reference, OccPath occPIDPath, OccPath occLIDPath, boolean isLeafNode) {
		this(instance, reference, occPIDPath, occLIDPath);
		setLeafNode(isLeafNode);
	}

	/**
	 * Copies each non-null part through its copy constructor, then carries over the leaf flag,
	 * which the delegated constructor would otherwise leave at true.
	 */
	public PointedPrd(PointedPrd other) {
		this(other.instance() != null ? new Instance(other.instance()) : null,
				other.reference() != null ? new Reference(other.reference()) : null,
				other.getOccPIDPath() != null ? new OccPath(other.getOccPIDPath()) : null,
				other.getOccLIDPath() != null ? new OccPath(other.getOccLIDPath()) : null);
		setLeafNode(other.isLeafNode);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		PointedPrd other = (PointedPrd) obj;
		return super.equals(obj) && isLeafNode == other.isLeafNode;
	}

	public boolean isLeafNode() {
		return isLeafNode;
	}

	public void setLeafNode(boolean isLeafNode) {
		this.isLeafNode = isLeafNode;
	}
}
