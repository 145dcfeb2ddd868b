/*
 * Package-private value holder for the parts shared by Product and MfgItem: an Instance, a
 * Reference, an optional RIRPath and two optional OccPath values, one for PIDs and one for LIDs.
 * Each constructor sets a chosen subset of these and leaves the rest null. copy returns a
 * PLMEntityBuilder preloaded with fresh copies of another entity's parts; its setters replace
 * single parts before build creates a new entity. toString shows only the PID path, printing
 * NotSet when it is absent.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.Objects;

class PLMEntity implements Serializable {

	private static final long serialVersionUID = -6433755989490542617L;
	private final Instance instance;
	private final Reference reference;
	private final RIRPath rirPath;
	private final OccPath occPIDPath;
	private final OccPath occLIDPath;

	@Override
	public String toString() {
		String occPathToBePrinted = "NotSet";
		if (occPIDPath != null) {
			occPathToBePrinted = occPIDPath.getPathAsString();
		}
		return "[" + this.instance.toString() + "; " + this.reference.toString() + "; occPathPID=" + occPathToBePrinted + "]";
	}

	public String getString() {
		return toString();
	}

	public void printToLog(LogContext logContext) {
		logContext.printlnDebug(toString());
	}

	PLMEntity(Instance instance, Reference reference) {
		this.instance = instance;
		this.reference = reference;
		this.rirPath = null;
		this.occPIDPath = null;
		this.occLIDPath = null;
	}

	PLMEntity(Instance instance, Reference reference, RIRPath rirPath) {
		this.instance = instance;
		this.reference = reference;
		this.rirPath = rirPath;
		this.occPIDPath = null;
		this.occLIDPath = null;
	}

	/**
	 * Used by Product for occurrence-path products; rirPath stays null in this form.
	 */
	PLMEntity(Instance instance, Reference reference, OccPath occPIDPath, OccPath occLIDPath) {
		this.instance = instance;
		this.reference = reference;
		this.rirPath = null;
		this.occPIDPath = occPIDPath;
		this.occLIDPath = occLIDPath;
	}

	PLMEntity(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath, OccPath occLIDPath) {
		this.instance = instance;
		this.reference = reference;
		this.rirPath = rirPath;
		this.occPIDPath = occPIDPath;
		this.occLIDPath = occLIDPath;
	}

	PLMEntity(Instance instance, Reference reference, RIRPath rirPath, OccPath occPIDPath) {
		this(instance, reference, rirPath, occPIDPath, null);
	}

	/**
	 * Mutable staging area whose fields start as copies taken from the source entity. Each setter
	 * returns the builder for chaining, and build can be called repeatedly, each call producing a
	 * separate entity from the current values.
	 */
	public static class PLMEntityBuilder {
		private Instance instance;
		private Reference reference;
		private RIRPath rirPath;
		private OccPath occPIDPath;
		private OccPath occLIDPath;

		/**
		 * Each non-null part is rebuilt through its copy constructor and null parts stay null, so
		 * the builder holds its own objects rather than the source's.
		 */
		public PLMEntityBuilder(PLMEntity other) {
			this.instance = other.getInstance() != null ? new Instance(other.getInstance()) : null;
			this.reference = other.getReference() != null ? new Reference(other.getReference()) : null;
			this.rirPath = other.getRirPath() != null ? new RIRPath(other.getRirPath()) : null;
			this.occPIDPath = other.getOccPIDPath() != null ? new OccPath(other.getOccPIDPath()) : null;
			this.occLIDPath = other.getOccLIDPath() != null ? new OccPath(other.getOccLIDPath()) : null;
		}

		public PLMEntityBuilder instance(Instance value) {
			this.instance = value;
			return this;
		}

		public PLMEntityBuilder reference(Reference value) {
			this.reference = value;
			return this;
		}

		public PLMEntityBuilder rirPath(RIRPath value) {
			this.rirPath = value;
			return this;
		}

		public PLMEntityBuilder occPIDPath(OccPath value) {
			this.occPIDPath = value;
			return this;
		}

		public PLMEntityBuilder occLIDPath(OccPath value) {
			this.occLIDPath = value;
			return this;
		}

		public PLMEntity build() {
			return new PLMEntity(instance, reference, rirPath, occPIDPath, occLIDPath);
		}
	}

	public static PLMEntityBuilder copy(PLMEntity other) {
		return new PLMEntityBuilder(other);
	}

	Instance getInstance() {
		return instance;
	}

	Reference getReference() {
		return reference;
	}

	RIRPath getRirPath() {
		return rirPath;
	}

	OccPath getOccPIDPath() {
		return occPIDPath;
	}

	OccPath getOccLIDPath() {
		return occLIDPath;
	}

	/**
	 * Hashes only instance, reference and rirPath. Because equals compares those three plus both
	 * OccPath values, equal entities still get equal hashes, while entities that differ only in
	 * their OccPaths share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(instance, reference, rirPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass is used rather than instanceof, so only objects of exactly the same class
		// compare equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		PLMEntity other = (PLMEntity) obj;
		return Objects.equals(instance, other.instance) && Objects.equals(reference, other.reference)
				&& Objects.equals(rirPath, other.rirPath) && Objects.equals(occPIDPath, other.occPIDPath)
				&& Objects.equals(occLIDPath, other.occLIDPath);
	}
}
