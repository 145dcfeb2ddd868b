/* Stand-in for the PLM platform: an expand of the store's instance connections from a root. */
package com.lanvebex.platform.model.nav;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;

import stubs.Store;

public class NavBusTree implements INavBusTree {
	private final INavBusObject root;
	private final Map<INavBusObject, Set<INavBusConnection>> edges = new LinkedHashMap<>();

	public NavBusTree(INavBusObject root, ExpandProfile profile) {
		this.root = root;
		expand(root, 1, profile);
	}

	private void expand(INavBusObject node, int level, ExpandProfile p) {
		Set<INavBusConnection> out = new LinkedHashSet<>();
		edges.put(node, out);
		if (p != null && p.levels > 0 && level > p.levels)
			return;
		for (INavBusConnection c : node.listChildren()) {
			Store.Cnx cnx = Store.get().connection(Nav.pid(c));
			Store.Obj child = Store.get().object(cnx.to);
			if (child == null || !kindOf(cnx.type, p == null ? null : p.instanceTypes)
					|| !kindOf(child.type, p == null ? null : p.referenceTypes)
					|| p != null && !p.excludedTypes.isEmpty() && (kindOf(cnx.type, p.excludedTypes) || kindOf(child.type, p.excludedTypes))
					// no versions in the store: an instance's logical id is its id
					|| p != null && !p.logicalIds.isEmpty() && !p.logicalIds.contains(cnx.id))
				continue;
			out.add(c);
			if (!edges.containsKey(c.getTo()))
				expand(c.getTo(), level + 1, p);
		}
	}

	private static boolean kindOf(String type, java.util.List<String> types) {
		if (types == null || types.isEmpty())
			return true;
		for (String t : types)
			if (Store.get().isKindOf(type, t))
				return true;
		return false;
	}

	@Override
	public INavBusObject getTreeRoot() {
		return root;
	}

	@Override
	public Set<INavBusConnection> outgoingEdgesOf(INavBusObject node) {
		Set<INavBusConnection> s = edges.get(node);
		return s == null ? new LinkedHashSet<>() : s;
	}

	@Override
	public Set<INavBusConnection> getEdgeSet() {
		Set<INavBusConnection> all = new LinkedHashSet<>();
		edges.values().forEach(all::addAll);
		return all;
	}
}
