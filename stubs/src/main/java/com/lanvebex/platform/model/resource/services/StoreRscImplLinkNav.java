/* Stand-in for the PLM platform: the navigation of resource implement links, answered from the in-memory store. */
package com.lanvebex.platform.model.resource.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.resource.itf.IVPLMRscImplLinkNavItf;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreRscImplLinkNav implements IVPLMRscImplLinkNavItf {
	@Override
	public List<List<INavBusObject>> getScopeFromImplementedProcessReference(Context context, List<INavBusObject> processes) {
		List<List<INavBusObject>> l = new ArrayList<>();
		for (INavBusObject p : processes)
			l.add((List) Nav.ends(Nav.links(p, StoreLinkTypes.RESOURCE_SCOPE, false), false));
		return l;
	}
}
