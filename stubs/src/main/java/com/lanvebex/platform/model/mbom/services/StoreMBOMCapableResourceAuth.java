/* Stand-in for the PLM platform: the authoring of primary capable resource links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceAuthItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMCapableResourceAuth implements IMBOMCapableResourceAuthItf {
	@Override
	public List<LinkOutputAndErrorInfo> createMBOMPrimaryCapableResourceLink(Context context, List<INavBusObject> sources, List<INavBusObject> targets, List<INavBusObject> links, List<Hashtable<String, Object>> attributes, Object options) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (int i = 0; i < sources.size(); i++)
			l.add(Nav.created(StoreLinkTypes.CAPABLE_RESOURCE, sources.get(i), targets.get(i)));
		return l;
	}

	@Override
	public LinkOutputAndErrorInfo deleteCapableResourceLink(Context context, INavBusObject link) {
		return Nav.removed(link);
	}
}
