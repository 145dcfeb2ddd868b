/* Stand-in for the PLM platform: the authoring of substitute links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesAuthItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMSubstitutesAuth implements IMBOMSubstitutesAuthItf {
	@Override
	public List<LinkOutputAndErrorInfo> createSubstitueLinks(Context context, List sources, List targets, List options, List attributes) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (int i = 0; i < sources.size(); i++)
			l.add(Nav.created(StoreLinkTypes.SUBSTITUTE, sources.get(i), targets.get(i)));
		return l;
	}

	@Override
	public List<LinkOutputAndErrorInfo> deleteSubstitueLinks(Context context, List<INavBusObject> links) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (INavBusObject k : links)
			l.add(Nav.removed(k));
		return l;
	}
}
