/*
 * Node for a connection, labelled "relnode", with no icon or status and its type set to Relation
 * instead of Object.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.lifecycle.extensibility.ExpandNodeType;

public class ConnectionNode extends Node {
	public ConnectionNode(String pid, String type) {
		super(pid, "relnode", type);
		this.nodeType = ExpandNodeType.Relation;
	}
}
