/* Stand-in for the PLM platform: the navigation of data materialization connections, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMDataMaterializationCnxNav implements IMBOMDataMaterializationCnxNavItf {
	@Override
	public List<List<INavBusObject>> getDataMaterializationCnxfromSourceRef(Context context, List<INavBusObject> sources) {
		return Nav.linksOf(sources, StoreLinkTypes.DATA_MATERIALIZATION, false);
	}

	@Override
	public List<List<INavBusObject>> getDataMaterializationCnxfromTarget(Context context, List<INavBusObject> targets) {
		return Nav.linksOf(targets, StoreLinkTypes.DATA_MATERIALIZATION, true);
	}

	@Override
	public List<LinkRelationInformation> getTargetRefListFromDataMaterializationCnx(Context context, List<INavBusObject> links, boolean[] directions) {
		return Nav.pointed(links, false);
	}

	@Override
	public List<INavBusObject> getSourceMBOMFromDataMaterializationCnx(Context context, List<INavBusObject> links) {
		return (List) Nav.ends(links, true);
	}
}
