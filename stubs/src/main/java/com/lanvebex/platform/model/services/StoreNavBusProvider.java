/* Stand-in for the PLM platform: builds navigation handles from identifiers, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.nav.NavBusConnection;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreNavBusProvider implements INavBusProvider {
	@Override
	public INavBusObject createNavBusObject(Context context, Oxid oxid) {
		return oxid == null ? null : Nav.object(oxid.getPhysicalid());
	}

	@Override
	public INavBusObject createNavBusObject(Context context, Oxid oxid, List<INavBusConnection> children) {
		// the children are the object own instance connections, read from the store when asked
		return createNavBusObject(context, oxid);
	}

	@Override
	public INavBusConnection createNavBusConnection(Context context, Oxid oxid) {
		return oxid == null ? null : new NavBusConnection(oxid.getPhysicalid());
	}

	@Override
	public Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) {
		Map<Oxid, INavBusConnection> m = new LinkedHashMap<>();
		for (Oxid o : oxids)
			m.put(o, createNavBusConnection(context, o));
		return m;
	}
}
