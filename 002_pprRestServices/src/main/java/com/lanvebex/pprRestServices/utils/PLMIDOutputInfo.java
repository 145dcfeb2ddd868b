/*
 * Pairs the broken PIDs or occurrence paths of a conversion with the PLMIDs it produced; both
 * lists are stored and returned as passed, not copied.
 */
package com.lanvebex.pprRestServices.utils;

import java.util.List;

public class PLMIDOutputInfo {

	private final List<String> brokenPIDsOrOccPaths;
	private final List<String> plmids;

	public PLMIDOutputInfo(List<String> brokenPIDsOrOccPaths, List<String> plmids) {
		this.brokenPIDsOrOccPaths = brokenPIDsOrOccPaths;
		this.plmids = plmids;
	}
	public List<String> getBrokenPIDsOrOccPaths() {
		return brokenPIDsOrOccPaths;
	}
	public List<String> getPlmids() {
		return plmids;
	}
	
}
