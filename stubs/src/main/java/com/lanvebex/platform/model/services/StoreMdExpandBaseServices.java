/* Stand-in for the PLM platform: the base expand services, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.IMdExpandBaseServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.nav.ExpandProfile;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.NavBusConnection;
import com.lanvebex.platform.model.nav.NavBusTree;

import matrix.db.Context;
import stubs.Store;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMdExpandBaseServices implements IMdExpandBaseServices {
	@Override
	public INavBusTree expand(Context context, INavBusObject root, IExpandProfile profile) {
		return new NavBusTree(root, (ExpandProfile) profile);
	}

	@Override
	public List<INavBus> getOwnerFromPortList(Context context, List ports) {
		// a port is aggregated by its owner: the source of the connection that reaches it
		List<INavBus> l = new ArrayList<>();
		for (Object p : ports) {
			List<Store.Cnx> in = Store.get().to(Nav.pid(p), null);
			l.add(in.isEmpty() ? null : Nav.of(in.get(0).from));
		}
		return l;
	}

	@Override
	public Map<INavBusObject, List<INavBusConnection>> getConnectionsTo(Context context, List<INavBusObject> objects, IPLMDictionaryPublicRelationClassItf relation) {
		Map<INavBusObject, List<INavBusConnection>> m = new LinkedHashMap<>();
		for (INavBusObject o : objects)
			m.put(o, whereUsed(context, o, relation));
		return m;
	}

	@Override
	public List<INavBusConnection> whereUsed(Context context, INavBusObject object, IPLMDictionaryPublicRelationClassItf relation) {
		List<INavBusConnection> l = new ArrayList<>();
		for (Store.Cnx c : Store.get().to(Nav.pid(object), relation == null ? Nav.INSTANCE : relation.getName()))
			l.add(new NavBusConnection(c.id));
		return l;
	}
}
