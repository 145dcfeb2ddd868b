/* Stand-in for the PLM platform: the relationship names under which the link services keep their links in the store. */
package com.lanvebex.platform.model.nav;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.resource.itf.IVPLMRscParameterListMngt.RscParameterRangeLimit;

import stubs.Store;

public final class StoreLinkTypes {
	public static final String SCOPE = "ProductScopeLink";
	public static final String PARTIAL_SCOPE = "PartialProductScopeLink";
	public static final String IMPLEMENT = "ProductImplementLink";
	public static final String ASSIGNMENT_FILTER = "DELAssignmentFilterCnx";
	public static final String PREDECESSOR = "DELFmiPredecessorCnx";
	public static final String ALTERNATE = "MfgProcessAlternate";
	public static final String CAPABLE_RESOURCE = "DELMfgPrimaryCapableResourceCnx";
	public static final String DATA_MATERIALIZATION = "DELMfgDataMaterializationCnx";
	public static final String HISTORIZATION = "HistorizationLinkRefRef";
	public static final String HOW_TO = "PLMReqSpecifyHowToCnx";
	public static final String RESPONSIBILITY = "DELMfgResponsibilityCnx";
	public static final String SUBSTITUTE = "DELFmiMfgSubstituteCnx";
	public static final String PPR_CONTEXT_MBOM = "DELPPRContextMBOMCnx";
	public static final String PPR_CONTEXT_PROCESS = "DELPPRContextProcessCnx";
	public static final String RESOURCE_SCOPE = "DELRscImplementLink";
	public static final String ASSET = "DELAssetsStructureLink";

	private StoreLinkTypes() {
	}

	/** An extension name: the prefix and the dimension as the dictionary writes it (e.g. DELFmiContQuantity_Area). */
	public static String extension(String prefix, Enum<?> dimension) {
		String n = dimension.name();
		return prefix + n.charAt(0) + n.substring(1).toLowerCase();
	}

	/** A comma separated stored attribute as a list (empty when unset). */
	public static List<String> values(Map<String, String> attributes, String name) {
		List<String> l = new ArrayList<>();
		String v = attributes == null ? null : attributes.get(name);
		if (v != null && !v.isEmpty())
			for (String s : v.split(","))
				l.add(s);
		return l;
	}

	/** The stored range limit of each parameter (Unset when none). */
	public static Map<INavBusObject, RscParameterRangeLimit> limits(List<INavBusObject> parameters, String name) {
		Map<INavBusObject, RscParameterRangeLimit> m = new LinkedHashMap<>();
		for (INavBusObject p : parameters) {
			Map<String, String> a = Nav.attributes(p);
			String v = a == null ? null : a.get(name);
			m.put(p, v == null || v.isEmpty() ? RscParameterRangeLimit.Unset : RscParameterRangeLimit.valueOf(v));
		}
		return m;
	}

	/** The basics and attributes of a stored entity; only the selected names when selects is given. */
	public static Map<String, Object> select(String pid, List<String> selects) {
		Map<String, Object> m = new LinkedHashMap<>();
		Store.Obj o = Store.get().object(pid);
		Store.Cnx c = o == null ? Store.get().connection(pid) : null;
		if (o == null && c == null)
			return m;
		m.put("physicalid", pid);
		m.put("type", o != null ? o.type : c.type);
		if (o != null) {
			m.put("name", o.name);
			m.put("revision", o.revision);
			m.put("policy", o.policy);
			m.put("current", o.current);
			m.put("owner", o.owner);
			m.put("organization", o.organization);
			m.put("project", o.project);
			m.put("description", o.description);
			m.put("originated", o.created);
			m.put("modified", o.modified);
		}
		m.putAll(o != null ? o.attributes : c.attributes);
		// an unset basic reads as an empty value, as the database gives it
		m.replaceAll((k, v) -> v == null ? "" : v);
		if (selects != null)
			m.keySet().retainAll(selects);
		return m;
	}
}
