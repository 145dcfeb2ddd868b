/* Stand-in for the PLM platform: the values and limits of resource parameters, answered from the in-memory store. */
package com.lanvebex.platform.model.resource.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.resource.itf.IVPLMRscParameterListMngt;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreRscParameterListMngt implements IVPLMRscParameterListMngt {
	@Override
	public Map<INavBusObject, List<String>> GetAllStringValues(Context context, List<INavBusObject> parameters) {
		Map<INavBusObject, List<String>> m = new LinkedHashMap<>();
		for (INavBusObject p : parameters)
			m.put(p, StoreLinkTypes.values(Nav.attributes(p), "V_Values"));
		return m;
	}

	@Override
	public Map<INavBusObject, List<Integer>> GetAllIntegerValues(Context context, List<INavBusObject> parameters) {
		Map<INavBusObject, List<Integer>> m = new LinkedHashMap<>();
		for (INavBusObject p : parameters) {
			List<Integer> l = new ArrayList<>();
			for (String v : StoreLinkTypes.values(Nav.attributes(p), "V_Values"))
				l.add(Integer.valueOf(v.trim()));
			m.put(p, l);
		}
		return m;
	}

	@Override
	public Map<INavBusObject, Object> GetMinWithUnit(Context context, List<INavBusObject> parameters) {
		Map<INavBusObject, Object> m = new LinkedHashMap<>();
		for (INavBusObject p : parameters)
			m.put(p, Nav.attributes(p) == null ? null : Nav.attributes(p).get("V_MinValue"));
		return m;
	}

	@Override
	public Map<INavBusObject, Object> GetMaxWithUnit(Context context, List<INavBusObject> parameters) {
		Map<INavBusObject, Object> m = new LinkedHashMap<>();
		for (INavBusObject p : parameters)
			m.put(p, Nav.attributes(p) == null ? null : Nav.attributes(p).get("V_MaxValue"));
		return m;
	}

	@Override
	public Map<INavBusObject, IVPLMRscParameterListMngt.RscParameterRangeLimit> GetRangeMinLimit(Context context, List<INavBusObject> parameters) {
		return StoreLinkTypes.limits(parameters, "V_MinLimit");
	}

	@Override
	public Map<INavBusObject, IVPLMRscParameterListMngt.RscParameterRangeLimit> GetRangeMaxLimit(Context context, List<INavBusObject> parameters) {
		return StoreLinkTypes.limits(parameters, "V_MaxLimit");
	}
}
