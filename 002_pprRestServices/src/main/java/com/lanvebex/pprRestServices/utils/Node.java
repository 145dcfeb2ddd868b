package com.lanvebex.pprRestServices.utils;

/**
 * Node in a product tree. It can be either a reference node (root or non root,
 * aliases a product in a tree) or an instance node (aliases an item in a
 * product tree).
 * 
 * @param referencePID the object's physical ID of this node
 * @param instancePID  the connection's physical ID for this node
 */
public record Node(String referencePID, String instancePID) {

	/**
	 * @return true if this is a root node (top node of a product structure)
	 */
	public boolean isRoot() {
		// Root status depends only on a null instance PID; the reference PID plays no part.
		return this.instancePID == null;
	}
}
