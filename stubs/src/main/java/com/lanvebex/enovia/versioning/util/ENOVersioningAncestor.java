/* Stand-in for the PLM platform: the predecessor of a version and the meaning of the link to it. */
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningAncestor {
	private final String physicalId;
	private final ENOVersioningSemanticRelationType type;

	public ENOVersioningAncestor(String physicalId, ENOVersioningSemanticRelationType type) {
		this.physicalId = physicalId;
		this.type = type;
	}

	public String getPhysicalId() {
		return physicalId;
	}

	public ENOVersioningSemanticRelationType getType() {
		return type;
	}
}
