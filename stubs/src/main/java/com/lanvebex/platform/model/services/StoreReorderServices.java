/* Stand-in for the PLM platform: the order of the instances under a reference, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreReorderServices implements IReorderServices {
	@Override
	public List<INavBusConnection> persistentReorder(Context context, List instances, List<INavBusConnection> order, Object options) throws CommonWebException {
		// the order (the second list when given, else the first) is kept as the instances tree order attribute
		List l = order != null && !order.isEmpty() ? order : instances;
		for (int i = 0; i < l.size(); i++) {
			Map<String, String> a = Nav.attributes(l.get(i));
			if (a != null)
				a.put("PLMInstance.V_TreeOrder", String.valueOf(i + 1));
		}
		return new ArrayList<>(l);
	}

	@Override
	public void sortChildren(Context context, ArrayList<INavBusObject> parents, Set<String> existing) {
		// the store keeps no order of its own beyond the tree order attribute: nothing to sort
	}
}
