/* Stand-in for the PLM platform: the navigation services of manufacturing items (scope, implement, assignment links), answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMNavigationServices implements IMBOMNavigationServices {
	@Override
	public List<LinkRelationInformation> getScopedReferencesFromList(Context context, List inputs, boolean[] selects) {
		return Nav.pointedFrom(inputs, StoreLinkTypes.SCOPE, false);
	}

	@Override
	public List<LinkRelationInformation> getPartialScopedReferencesFromList(Context context, List inputs, boolean[] selects) {
		List<LinkRelationInformation> l = Nav.pointedFrom(inputs, StoreLinkTypes.PARTIAL_SCOPE, false);
		l.forEach(i -> { if (i != null) i.typeOfScope(LinkRelationInformation.TypeOfScope.PartialScope); });
		return l;
	}

	@Override
	public List<LinkRelationInformation> getImplementedInstancesPathsFromList(Context context, List inputs, boolean[] selects) {
		return Nav.pointedFrom(inputs, StoreLinkTypes.IMPLEMENT, false);
	}

	@Override
	public List<List<INavBusObject>> getScopingReferencesFromList(Context context, List<INavBusObject> inputs) {
		List<List<INavBusObject>> l = new ArrayList<>();
		for (INavBusObject i : inputs)
			l.add((List) Nav.ends(Nav.links(i, StoreLinkTypes.SCOPE, true), true));
		return l;
	}

	@Override
	public List<List<INavBusObject>> getPartialScopingReferencesFromList(Context context, List<INavBusObject> inputs) {
		List<List<INavBusObject>> l = new ArrayList<>();
		for (INavBusObject i : inputs)
			l.add((List) Nav.ends(Nav.links(i, StoreLinkTypes.PARTIAL_SCOPE, true), true));
		return l;
	}

	@Override
	public List<LinkRelationInformation> getAssignmentFiltersFromList(Context context, List inputs, boolean[] selects) {
		// One entry per input, as callers read it: an input without filters gets no pointed paths.
		List<LinkRelationInformation> l = Nav.pointedFrom(inputs, StoreLinkTypes.ASSIGNMENT_FILTER, false);
		l.replaceAll(i -> i != null ? i : new LinkRelationInformation(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "to"));
		return l;
	}

	@Override
	public List<Oxid> getPredecessors(Context context, Oxid oxid) {
		List<Oxid> l = new ArrayList<>();
		for (INavBus b : Nav.ends(Nav.links(oxid.getPhysicalid(), StoreLinkTypes.PREDECESSOR, false), false))
			l.add(Nav.oxid(Nav.pid(b)));
		return l;
	}

	@Override
	public List<List<INavBusConnection>> getImplementingInstancesFromList(Context context, List<List<INavBusConnection>> implementedPaths) {
		List<List<INavBusConnection>> l = new ArrayList<>();
		for (List<INavBusConnection> path : implementedPaths) {
			List<INavBusConnection> found = new ArrayList<>();
			if (path != null && !path.isEmpty())
				for (INavBus b : Nav.ends(Nav.links(path.get(path.size() - 1), StoreLinkTypes.IMPLEMENT, true), true))
					if (b instanceof INavBusConnection)
						found.add((INavBusConnection) b);
			l.add(found);
		}
		return l;
	}
}
