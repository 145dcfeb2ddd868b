/* Stand-in for the PLM platform: the alternate relationships between manufacturing processes, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAlternateRelAuthNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMAlternateRelAuthNav implements IMBOMAlternateRelAuthNavItf {
	@Override
	public List<LinkOutputAndErrorInfo> createMfgProcessAlternateRelationship(Context context, List<INavBusObject> sources, List<INavBusObject> targets, List<Map<String, List>> options, List<Map<String, Object>> attributes) {
		List<LinkOutputAndErrorInfo> l = new ArrayList<>();
		for (int i = 0; i < sources.size(); i++) {
			LinkOutputAndErrorInfo r = Nav.created(StoreLinkTypes.ALTERNATE, sources.get(i), targets.get(i));
			if (attributes != null && i < attributes.size() && attributes.get(i) != null)
				attributes.get(i).forEach((k, v) -> Nav.attributes(r.getConnection()).put(k, String.valueOf(v)));
			l.add(r);
		}
		return l;
	}

	@Override
	public LinkOutputAndErrorInfo deleteMfgProcessAlternateRelationship(Context context, INavBusConnection relationship) {
		return Nav.removed(relationship);
	}
}
