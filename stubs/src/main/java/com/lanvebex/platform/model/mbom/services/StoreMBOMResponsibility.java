/* Stand-in for the PLM platform: the responsibility connections of manufacturing items, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMResponsibility implements IMBOMResponsibilityAuthAndNavItf {
	@Override
	public List<INavBus> getSourcesFromResponsibilityCnxs(Context context, List<INavBusObject> links) {
		return Nav.ends(links, true);
	}

	@Override
	public List<LinkRelationInformation> getTargetsFromResponsibilityCnxs(Context context, List<INavBusObject> links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public List<List<INavBusObject>> getResponsibilityCnxsFromSources(Context context, List<INavBusObject> sources) {
		return Nav.linksOf(sources, StoreLinkTypes.RESPONSIBILITY, false);
	}

	@Override
	public LinkOutputAndErrorInfo createMfgResponsibilityCnx(Context context, INavBusObject source, INavBusObject target, Hashtable<Object, Object> attributes) {
		LinkOutputAndErrorInfo r = Nav.created(StoreLinkTypes.RESPONSIBILITY, source, target);
		if (attributes != null)
			attributes.forEach((k, v) -> Nav.attributes(r.getConnection()).put(String.valueOf(k), String.valueOf(v)));
		return r;
	}

	@Override
	public LinkOutputAndErrorInfo removeMfgResponsibilityCnx(Context context, INavBusObject link) {
		return Nav.removed(link);
	}
}
