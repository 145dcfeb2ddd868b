package com.lanvebex.pprRestServices.utils;

/**
 * Node with an ordinal such as "1.2.3".
 * 
 * @param node             the node in the tree
 * @param instanceTreeOrder the instance order in the tree of this node
 */
public record NodeWithTreeOrder(Node node, String instanceTreeOrder) {

	/**
	 * Convenience factory method to create a root node with null as instancePID and
	 * null as order.
	 * 
	 * @param referencePID the node reference's physical ID
	 * @return a new root node without instance and order
	 */
	public static NodeWithTreeOrder ofRootNode(String referencePID) {
		// Both the instance PID and the order are null, so isRoot returns true for this node.
		return new NodeWithTreeOrder(new Node(referencePID, null), null);
	}

	/**
	 * @return true if this is a root node (top node of a product structure)
	 */
	public boolean isRoot() {
		return node.isRoot();
	}

	/**
	 * @return the node's reference object physical ID
	 */
	public String referencePID() {
		return node.referencePID();
	}

	/**
	 * @return the node's instance connection physical ID
	 */
	public String instancePID() {
		return node.instancePID();
	}
}
