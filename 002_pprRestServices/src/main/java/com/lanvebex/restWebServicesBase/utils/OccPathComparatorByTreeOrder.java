package com.lanvebex.restWebServicesBase.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders occurrence paths as a tree is displayed: level by level, by the tree order of the instance
 * at that level; a path comes before the longer paths it starts. Two different instances with the
 * same tree order are ordered by PID, so the order is total.
 */
public class OccPathComparatorByTreeOrder implements Comparator<String[]> {

	private final Map<String, Double> treeOrderByInstPID;

	/**
	 * @param treeOrderByInstPID tree order of every instance PID of the paths to compare
	 */
	public OccPathComparatorByTreeOrder(Map<String, Double> treeOrderByInstPID) {
		this.treeOrderByInstPID = treeOrderByInstPID;
	}

	@Override
	public int compare(String[] path1, String[] path2) {
		// Only the shared prefix is compared level by level. If it is equal, the shorter path is
		// an ancestor of the longer one and sorts first.
		int common = Math.min(path1.length, path2.length);
		for (int i = 0; i < common; i++) {
			if (path1[i].equals(path2[i]))
				continue;
			// A PID without tree order throws here, as the caller expects every PID to be known.
			int byOrder = Double.compare(treeOrderByInstPID.get(path1[i]), treeOrderByInstPID.get(path2[i]));
			// Equal tree orders fall back to the PID string order, so 0 is returned only for two
			// equal paths.
			return byOrder != 0 ? byOrder : path1[i].compareTo(path2[i]);
		}
		return Integer.compare(path1.length, path2.length);
	}
}
