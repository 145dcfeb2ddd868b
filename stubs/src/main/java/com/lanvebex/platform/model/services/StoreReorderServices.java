/* Stand-in for the PLM platform: the order of the instances under a reference, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;
import stubs.Store;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreReorderServices implements IReorderServices {
	/**
	 * The instances in their new order: the places that the instances of order hold among instances are taken by
	 * them in order's sequence (order alone, e.g. a new instance listed last, keeps its place). The siblings under
	 * the parent are then numbered again (tree order V_TreeOrder from 1), the listed ones together where the first
	 * of them stood.
	 */
	@Override
	public List<INavBusConnection> persistentReorder(Context context, List instances, List<INavBusConnection> order, Object options) throws CommonWebException {
		List l = new ArrayList(instances);
		List<String> moved = new ArrayList<>();
		for (Object o : order == null ? List.of() : order)
			moved.add(Nav.pid(o));
		for (int i = 0, k = 0; i < l.size() && k < moved.size(); i++)
			if (moved.contains(Nav.pid(l.get(i))))
				l.set(i, order.get(k++));
		List<String> listed = new ArrayList<>();
		for (Object o : l)
			listed.add(Nav.pid(o));
		Store.Cnx first = listed.isEmpty() ? null : Store.get().connection(listed.get(0));
		if (first == null)
			return new ArrayList<>(l);
		List<Store.Cnx> siblings = Store.get().from(first.from, "PLMCoreInstance");
		siblings.sort(Comparator.comparingDouble(Nav::treeOrder));
		List<String> renumbered = new ArrayList<>();
		for (Store.Cnx c : siblings)
			if (!listed.contains(c.id))
				renumbered.add(c.id);
			else if (!renumbered.contains(first.id))
				renumbered.addAll(listed);
		for (int i = 0; i < renumbered.size(); i++) {
			Store.Cnx c = Store.get().connection(renumbered.get(i));
			if (c != null)
				c.attributes.put("V_TreeOrder", String.valueOf(i + 1));
		}
		return new ArrayList<>(l);
	}

	@Override
	public void sortChildren(Context context, ArrayList<INavBusObject> parents, Set<String> existing) {
		// the store lists a parent's instances in their tree order (Nav.instancesFrom): nothing more to sort
	}
}
