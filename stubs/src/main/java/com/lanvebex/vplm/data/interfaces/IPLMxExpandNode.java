/* Stand-in for the PLM platform: a node of an expand result. */
package com.lanvebex.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode {
	Enumeration<IPLMxExpandNode> getChildren();

	/** The PLM identifier of the instance that leads to this node (null at the root). */
	String getInstPLMID();

	String getRefPLMID();
}
