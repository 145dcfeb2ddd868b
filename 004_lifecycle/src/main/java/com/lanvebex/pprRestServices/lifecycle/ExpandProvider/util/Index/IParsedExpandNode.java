/*
 * Package-private expand node contract with the same single, bulk and replacing child methods as
 * IIndexNode.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.lifecycle.extensibility.IExpandNode;

import java.util.List;

interface IParsedExpandNode extends IExpandNode{
	public void addChild(IExpandNode node);
	void addChildren(List<IExpandNode> children);
	void setChildren(List<IExpandNode> children);

}
