/* Stand-in for the PLM platform: the authoring of data materialization connections, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.Hashtable;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMDataMaterializationCnxAuth implements IMBOMDataMaterializationCnxAuthItf {
	@Override
	public LinkOutputAndErrorInfo createDataMaterializationLink(Context context, INavBusObject source, INavBusObject target, Hashtable<String, Object> attributes) {
		LinkOutputAndErrorInfo r = Nav.created(StoreLinkTypes.DATA_MATERIALIZATION, source, target);
		if (attributes != null)
			attributes.forEach((k, v) -> Nav.attributes(r.getConnection()).put(k, String.valueOf(v)));
		return r;
	}

	@Override
	public boolean setOverload(Context context, INavBusObject link, String usage) {
		Map<String, String> a = Nav.attributes(link);
		if (a == null)
			return false;
		a.put("PLMEntity.V_usage", usage);
		return true;
	}

	@Override
	public LinkOutputAndErrorInfo removeDataMaterializationCnx(Context context, INavBusObject link) {
		return Nav.removed(link);
	}
}
