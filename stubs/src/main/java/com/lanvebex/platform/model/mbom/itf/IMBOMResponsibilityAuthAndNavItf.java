/* Stand-in for the PLM platform: the responsibility connections of manufacturing items. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IMBOMResponsibilityAuthAndNavItf {
	List<INavBus> getSourcesFromResponsibilityCnxs(Context context, List<INavBusObject> links);

	List<LinkRelationInformation> getTargetsFromResponsibilityCnxs(Context context, List<INavBusObject> links, boolean[] directions);

	List<List<INavBusObject>> getResponsibilityCnxsFromSources(Context context, List<INavBusObject> sources);

	LinkOutputAndErrorInfo createMfgResponsibilityCnx(Context context, INavBusObject source, INavBusObject target, Hashtable<Object, Object> attributes);

	LinkOutputAndErrorInfo removeMfgResponsibilityCnx(Context context, INavBusObject link);
}
