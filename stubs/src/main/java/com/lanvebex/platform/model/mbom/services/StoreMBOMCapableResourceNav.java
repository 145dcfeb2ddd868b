/* Stand-in for the PLM platform: the navigation of primary capable resource links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMCapableResourceNav implements IMBOMCapableResourceNavItf {
	@Override
	public List<INavBus> getSourceFromPrimaryResourceLink(Context context, List<INavBusObject> links) {
		return Nav.ends(links, true);
	}

	@Override
	public List<LinkRelationInformation> getResourceRefList(Context context, List links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public List<List<INavBusObject>> getPrimaryCapableResourceLinks(Context context, List<INavBusObject> sources) {
		return Nav.linksOf(sources, StoreLinkTypes.CAPABLE_RESOURCE, false);
	}
}
