/* Stand-in for the PLM platform: the result of an expand, a tree of objects joined by connections. */
package com.lanvebex.platform.model.itf.nav;

import java.util.Set;

public interface INavBusTree {
	INavBusObject getTreeRoot();

	Set<INavBusConnection> outgoingEdgesOf(INavBusObject node);

	Set<INavBusConnection> getEdgeSet();
}
