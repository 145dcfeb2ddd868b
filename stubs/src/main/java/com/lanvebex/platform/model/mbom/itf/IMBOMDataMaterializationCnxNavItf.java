/* Stand-in for the PLM platform: the navigation of data materialization connections. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IMBOMDataMaterializationCnxNavItf {
	List<List<INavBusObject>> getDataMaterializationCnxfromSourceRef(Context context, List<INavBusObject> sources);

	List<List<INavBusObject>> getDataMaterializationCnxfromTarget(Context context, List<INavBusObject> targets);

	List<LinkRelationInformation> getTargetRefListFromDataMaterializationCnx(Context context, List<INavBusObject> links, boolean[] directions);

	List<INavBusObject> getSourceMBOMFromDataMaterializationCnx(Context context, List<INavBusObject> links);
}
