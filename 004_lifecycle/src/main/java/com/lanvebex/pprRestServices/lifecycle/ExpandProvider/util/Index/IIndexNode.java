/*
 * Expand node contract for index results whose children can be added singly, in bulk, or replaced.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.lifecycle.extensibility.IExpandNode;

import java.util.List;

public interface IIndexNode extends IExpandNode {
	public void addChild(IExpandNode node);
	void addChildren(List<IExpandNode> children);
	public void setChildren(List<IExpandNode> children);
}
