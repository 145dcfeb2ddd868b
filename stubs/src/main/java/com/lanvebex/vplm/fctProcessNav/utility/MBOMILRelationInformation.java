/* Stand-in for the PLM platform: what an implement link of a manufacturing item points at, with its status. */
package com.lanvebex.vplm.fctProcessNav.utility;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;

public class MBOMILRelationInformation {
	private final List<PLMxEntityPath> pointedObjectIDs;
	private final List<Boolean> statusIsSolved;
	private final List<Boolean> statusIsSynchronized;
	private final List<List<PLMxEntityPath>> candidateReroutePaths;

	public MBOMILRelationInformation(List<PLMxEntityPath> pointedObjectIDs, List<Boolean> statusIsSolved,
			List<Boolean> statusIsSynchronized, List<List<PLMxEntityPath>> candidateReroutePaths) {
		this.pointedObjectIDs = pointedObjectIDs;
		this.statusIsSolved = statusIsSolved;
		this.statusIsSynchronized = statusIsSynchronized;
		this.candidateReroutePaths = candidateReroutePaths == null ? new ArrayList<>() : candidateReroutePaths;
	}

	public List<PLMxEntityPath> getPointedObjectIDs() {
		return pointedObjectIDs;
	}

	public List<Boolean> getStatusIsSolved() {
		return statusIsSolved;
	}

	public List<Boolean> getStatusIsSynchronized() {
		return statusIsSynchronized;
	}

	public List<List<PLMxEntityPath>> getCandidateReroutePaths() {
		return candidateReroutePaths;
	}
}
