/* Stand-in for the PLM platform: the authoring services of manufacturing items (scope, implement and predecessor links), answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMAuthoringServices implements IMBOMAuthoringServices {
	@Override
	public ScopeLinkOutputInfo createScopeLink(Context context, INavBusObject mfgItem, INavBusObject product) {
		return Nav.scoped(StoreLinkTypes.SCOPE, mfgItem, product);
	}

	@Override
	public ScopeLinkOutputInfo createPartialScopeLink(Context context, INavBusObject mfgItem, INavBusObject product) {
		return Nav.scoped(StoreLinkTypes.PARTIAL_SCOPE, mfgItem, product);
	}

	@Override
	public ScopeLinkOutputInfo deleteScopeLink(Context context, INavBusObject mfgItem) {
		return Nav.unscoped(StoreLinkTypes.SCOPE, mfgItem, null);
	}

	@Override
	public ScopeLinkOutputInfo deletePartialScopeLink(Context context, INavBusObject mfgItem) {
		return Nav.unscoped(StoreLinkTypes.PARTIAL_SCOPE, mfgItem, null);
	}

	@Override
	public List<LinkOutputAndErrorInfo> createMBOMImplementLinks(Context context, List<List<INavBusConnection>> implementingPaths, List<List<INavBusConnection>> implementedPaths) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (int i = 0; i < implementingPaths.size(); i++) {
			List<INavBusConnection> from = implementingPaths.get(i), to = implementedPaths.get(i);
			LinkOutputAndErrorInfo r = Nav.created(StoreLinkTypes.IMPLEMENT, from.get(from.size() - 1), to.get(to.size() - 1));
			r.getImplementingInstance().addAll(from);
			r.getImplementedInstancePath().addAll(to);
			l.add(r);
		}
		return l;
	}

	@Override
	public List<LinkOutputAndErrorInfo> deleteImplementLinks(Context context, List<INavBusConnection> instances) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (INavBusConnection i : instances)
			for (INavBusObject k : Nav.links(i, StoreLinkTypes.IMPLEMENT, false)) {
				LinkOutputAndErrorInfo r = Nav.removed(k);
				r.getImplementingInstance().add(i);
				l.add(r);
			}
		return l;
	}

	@Override
	public List<LinkOutputAndErrorInfo> insertMBOMPredecessors(Context context, INavBus successor, List<? extends INavBus> predecessors, Object options) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (INavBus p : predecessors) {
			LinkOutputAndErrorInfo r = Nav.created(StoreLinkTypes.PREDECESSOR, successor, p);
			r.getPredecessor().add(Nav.of(Nav.pid(r.getConnection())));
			l.add(r);
		}
		return l;
	}

	@Override
	public void DeleteExplicitDRBetweenSucessorAndPredecessor(Context context, INavBusConnection successor, INavBusConnection predecessor) {
		for (INavBusObject k : Nav.links(successor, StoreLinkTypes.PREDECESSOR, false))
			if (Nav.pid(predecessor).equals(Nav.pid(Nav.end(k, false))))
				Nav.delete(k);
	}

	@Override
	public List<ScopeLinkOutputInfo> rerouteScopeLinkOnManufacturedPart(Context context, List<INavBusObject> mfgItems, List products) {
		List<ScopeLinkOutputInfo> l = new ArrayList<>();
		for (int i = 0; i < mfgItems.size(); i++) {
			Nav.unscoped(StoreLinkTypes.SCOPE, mfgItems.get(i), null);
			l.add(Nav.scoped(StoreLinkTypes.SCOPE, mfgItems.get(i), products.get(i)));
		}
		return l;
	}
}
