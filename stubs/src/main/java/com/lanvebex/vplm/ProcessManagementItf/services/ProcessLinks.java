/* Stand-in for the PLM platform: the store side shared by the process services: links of a
 * relationship between instances or references, and extensions (interfaces) with their attributes. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.NavBusConnection;
import com.lanvebex.platform.model.nav.NavBusObject;

import stubs.Store;

final class ProcessLinks {
	static final String TIME_CONSTRAINT = "DELLmiTimeConstraintCnx";
	static final String PRODUCT_FLOW = "DELLmiMaterialPathCnxCust";
	static final String RESPONSIBILITY = "DELMfgResponsibilityCnx";
	static final String EXEC_TIME_CONSTRAINT = "DELLmiExecTimeConstraintRelation";
	static final String BUILDS = "DELWorkOrderBuildsLink";
	static final String SERIALIZED = "DELSerializedPlanningLink";

	private ProcessLinks() {
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> cast(List<?> l) {
		return (List<T>) l;
	}

	/** The interfaces of a stored object or connection (empty when unknown). */
	static Set<String> interfaces(Object nav) {
		String pid = Nav.pid(nav);
		Store.Obj o = Store.get().object(pid);
		if (o != null)
			return o.interfaces;
		Store.Cnx c = Store.get().connection(pid);
		return c == null ? Collections.emptySet() : c.interfaces;
	}

	/** Adds an interface and the defaults of its attributes (kept when already set). */
	static void addInterface(Object nav, String itf) {
		interfaces(nav).add(itf);
		Map<String, String> a = Nav.attributes(nav);
		if (a != null)
			for (Map.Entry<String, String> e : Store.get().attributesOf(itf).entrySet())
				a.putIfAbsent(e.getKey(), e.getValue());
	}

	static void removeInterface(Object nav, String itf) {
		interfaces(nav).remove(itf);
		Map<String, String> a = Nav.attributes(nav);
		if (a != null)
			a.keySet().removeAll(Store.get().attributesOf(itf).keySet());
	}

	static void set(Object nav, String attribute, String value) {
		Map<String, String> a = Nav.attributes(nav);
		if (a != null)
			a.put(attribute, value);
	}

	/** For each reference, the links of the relationship between instances it aggregates. */
	static List<List<INavBusConnection>> aggregated(List<?> references, String rel) {
		List<List<INavBusConnection>> r = new ArrayList<>();
		for (Object ref : references) {
			List<INavBusConnection> l = new ArrayList<>();
			for (Store.Cnx i : Store.get().from(Nav.pid(ref), Nav.INSTANCE))
				for (Store.Cnx c : Store.get().from(i.id, rel))
					l.add(new NavBusConnection(c.id));
			r.add(l);
		}
		return r;
	}

	/** The row objects of a plan (linked from it by rel), by their order. */
	static List<INavBusObject> rows(Object plan, String rel) {
		List<Store.Cnx> l = new ArrayList<>(Store.get().from(Nav.pid(plan), rel));
		l.sort((a, b) -> Integer.compare(order(a), order(b)));
		List<INavBusObject> r = new ArrayList<>();
		for (Store.Cnx c : l)
			r.add(new NavBusObject(c.to));
		return r;
	}

	private static int order(Store.Cnx c) {
		try {
			return Integer.parseInt(c.attributes.getOrDefault("V_TreeOrder", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A new row object of the type, linked last under the plan. */
	static INavBusObject addRow(Object plan, String rel, String type) {
		Store.Obj o = Store.get().createObject(type, null, null, null);
		Store.Cnx c = Store.get().connect(rel, Nav.pid(plan), o.id);
		c.attributes.put("V_TreeOrder", String.valueOf(Store.get().from(Nav.pid(plan), rel).size()));
		return new NavBusObject(o.id);
	}

	/** Moves the row to the index (0 first) among the plan's rows. */
	static void moveRow(Object plan, String rel, Object row, int index) {
		List<INavBusObject> l = rows(plan, rel);
		INavBusObject moved = null;
		for (INavBusObject o : l)
			if (Nav.pid(o).equals(Nav.pid(row)))
				moved = o;
		if (moved == null)
			return;
		l.remove(moved);
		l.add(Math.max(0, Math.min(index, l.size())), moved);
		for (Store.Cnx c : Store.get().from(Nav.pid(plan), rel))
			for (int i = 0; i < l.size(); i++)
				if (Nav.pid(l.get(i)).equals(c.to))
					c.attributes.put("V_TreeOrder", String.valueOf(i + 1));
	}

	static List<String> values(List<?> rows, String attribute) {
		List<String> r = new ArrayList<>();
		for (Object row : rows) {
			Map<String, String> a = Nav.attributes(row);
			r.add(a == null ? null : a.get(attribute));
		}
		return r;
	}

	static void setValues(List<?> rows, String attribute, List<String> values) {
		for (int i = 0; i < rows.size() && i < values.size(); i++)
			set(rows.get(i), attribute, values.get(i));
	}
}
