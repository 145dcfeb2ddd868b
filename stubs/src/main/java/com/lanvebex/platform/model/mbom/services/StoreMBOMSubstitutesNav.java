/* Stand-in for the PLM platform: the navigation of substitute links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMSubstitutesNav implements IMBOMSubstitutesNavItf {
	@Override
	public List getSubstituteSourceFromListOfLinks(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, true);
	}

	@Override
	public List getSubstituteTargetFromListOfLinks(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public Map<INavBusConnection, List<INavBusObject>> getSubstituteLinkConnectionsFromMBOMInstances(Context context, List<INavBusConnection> instances) {
		Map<INavBusConnection, List<INavBusObject>> m = new LinkedHashMap<>();
		for (INavBusConnection i : instances)
			m.put(i, Nav.links(i, StoreLinkTypes.SUBSTITUTE, false));
		return m;
	}
}
