/* Stand-in for the PLM platform: the store side of usage points. A usage point is a link from a scope
 * link to the last instance of the path it targets (attribute "path": the path's physical ids);
 * an implement link is assigned to it by a link from the usage point to the implement link. */
package com.lanvebex.vplm.ProcessImplLink.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;

import stubs.Store;

final class UsagePoints {
	static final String USAGE_POINT = "UsagePointLink";
	static final String ASSIGNED = "UsagePointImplementLink";
	static final String SCOPE = "ProcessImplementLink";

	private UsagePoints() {
	}

	static String pathKey(List<?> path) {
		StringBuilder b = new StringBuilder();
		for (Object o : path)
			b.append(b.length() == 0 ? "" : ",").append(o instanceof String ? (String) o : Nav.pid(o));
		return b.toString();
	}

	static List<Store.Cnx> of(Object scope) {
		return Store.get().from(Nav.pid(scope), USAGE_POINT);
	}

	static Store.Cnx find(Object scope, List<?> path) {
		String key = pathKey(path);
		for (Store.Cnx c : of(scope))
			if (key.equals(c.attributes.get("path")))
				return c;
		return null;
	}

	static Store.Cnx add(Object scope, List<?> path) {
		Store.Cnx c = Store.get().connect(USAGE_POINT, Nav.pid(scope), path.isEmpty() ? null : Nav.pid(path.get(path.size() - 1)));
		c.attributes.put("path", pathKey(path));
		StringBuilder types = new StringBuilder();
		for (Object o : path) {
			Oxid x = Nav.oxid(o instanceof String ? (String) o : Nav.pid(o));
			types.append(types.length() == 0 ? "" : ",").append(x == null ? "" : x.getType());
		}
		c.attributes.put("pathTypes", types.toString());
		return c;
	}

	static UsagePointLinkInfo info(Store.Cnx up) {
		List<INavBus> path = new ArrayList<>();
		List<Map<String, Object>> deleted = new ArrayList<>();
		String[] pids = up.attributes.getOrDefault("path", "").split(",");
		String[] types = up.attributes.getOrDefault("pathTypes", "").split(",");
		for (int i = 0; i < pids.length; i++)
			if (pids[i].isEmpty())
				continue;
			else if (Store.get().connection(pids[i]) == null && Store.get().object(pids[i]) == null) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("physicalid", pids[i]);
				m.put("logicalid", pids[i]);
				m.put("type", i < types.length ? types[i] : "");
				deleted.add(m);
			} else
				path.add(Nav.of(pids[i]));
		return new UsagePointLinkInfo((INavBusObject) Nav.of(up.from), up.id, path, deleted);
	}

	/** The scope links of a reference, or the scope link itself. */
	static List<Object> scopes(Object scopeOrReference) {
		List<Object> l = new ArrayList<>();
		if (Store.get().connection(Nav.pid(scopeOrReference)) != null)
			l.add(scopeOrReference);
		else
			l.addAll(Nav.links(scopeOrReference, SCOPE, false));
		return l;
	}
}
