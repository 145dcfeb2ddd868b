/* Stand-in for the PLM platform: the navigation of how-to links to requirements, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMHowToCnxNav implements IMBOMHowToCnxNavItf {
	@Override
	public List<INavBus> getHowLinkSourcesFromListOfLinks(Context context, List<INavBusObject> links) {
		return Nav.ends(links, true);
	}

	@Override
	public List getHowToLinkTargetsFromListOfLinks(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public List<List<INavBus>> getLinksToRequirementFromMBOMReferences(Context context, List<INavBusObject> references) {
		return (List) Nav.linksOf(references, StoreLinkTypes.HOW_TO, false);
	}
}
