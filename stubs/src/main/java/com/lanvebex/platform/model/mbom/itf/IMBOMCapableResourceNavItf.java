/* Stand-in for the PLM platform: the navigation of primary capable resource links. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IMBOMCapableResourceNavItf {
	List<INavBus> getSourceFromPrimaryResourceLink(Context context, List<INavBusObject> links);

	List<LinkRelationInformation> getResourceRefList(Context context, List links, boolean[] directions);

	List<List<INavBusObject>> getPrimaryCapableResourceLinks(Context context, List<INavBusObject> sources);
}
