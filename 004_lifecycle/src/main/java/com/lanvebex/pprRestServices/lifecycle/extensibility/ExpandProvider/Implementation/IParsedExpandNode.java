/*
 * Extends the expand node contract with methods that change a node's child list, so the parser can
 * link nodes into a tree after it has created them.
 */
package com.lanvebex.pprRestServices.lifecycle.extensibility.ExpandProvider.Implementation;

import com.lanvebex.lifecycle.extensibility.IExpandNode;

import java.util.List;

interface IParsedExpandNode extends IExpandNode {
    public void addChild(IExpandNode node);

    public void addChildren(List<IExpandNode> children);

    public void setChildren(List<IExpandNode> children);
}
