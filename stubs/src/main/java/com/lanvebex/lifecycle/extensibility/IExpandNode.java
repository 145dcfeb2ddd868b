/* Stand-in for the PLM platform: one node (object or relation) of an expand result. */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;
import java.util.Optional;

public interface IExpandNode {
	String getPid();

	String getEnoviaType();

	List<Integer> getCapabilites();

	Optional<Integer> getDefaultAction();

	boolean isRoot();

	ExpandNodeType getType();

	List<IExpandNode> getChildren();

	List<IAttributeKV> getAttributes();
}
