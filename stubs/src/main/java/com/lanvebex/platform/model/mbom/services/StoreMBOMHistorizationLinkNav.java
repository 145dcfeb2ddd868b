/* Stand-in for the PLM platform: the navigation of historization links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMHistorizationLinkNav implements IMBOMHistorizationLinkNavItf {
	@Override
	public List getSourceReferencesFromListOfHistorizationLinks(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, true);
	}

	@Override
	public List getTargetReferencesFromListOfHistorizationLinks(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public List<List<INavBus>> getHistorizationLinksFromSourceReference(Context context, List<INavBusObject> sources) {
		return (List) Nav.linksOf(sources, StoreLinkTypes.HISTORIZATION, false);
	}

	@Override
	public List<List<INavBus>> getHistorizationLinksFromTargetReference(Context context, List<INavBusObject> targets) {
		return (List) Nav.linksOf(targets, StoreLinkTypes.HISTORIZATION, true);
	}
}
