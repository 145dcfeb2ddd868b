/* Stand-in for the PLM platform: one version of a version family. */
package com.lanvebex.enovia.versioning.util;

import java.util.List;

public class ENOVersioningVersion {
	private final String physicalId;
	private final int majorOrder;
	private final List<ENOVersioningAncestor> primaryVersionGraph;

	public ENOVersioningVersion(String physicalId, int majorOrder, List<ENOVersioningAncestor> primaryVersionGraph) {
		this.physicalId = physicalId;
		this.majorOrder = majorOrder;
		this.primaryVersionGraph = primaryVersionGraph;
	}

	public String getPhysicalId() {
		return physicalId;
	}

	/** The number of revisions (evolution links) from the first version of the family. */
	public int getMajorOrder() {
		return majorOrder;
	}

	/** The direct predecessor; null for the first version of the family. */
	public List<ENOVersioningAncestor> getPrimaryVersionGraph() {
		return primaryVersionGraph;
	}
}
