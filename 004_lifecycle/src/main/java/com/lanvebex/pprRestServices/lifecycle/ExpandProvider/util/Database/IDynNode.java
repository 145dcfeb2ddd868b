/*
 * Lets the database nodes take a child appended to their children.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.lifecycle.extensibility.IExpandNode;

public interface IDynNode {
	public void addChild(IExpandNode node);
}
