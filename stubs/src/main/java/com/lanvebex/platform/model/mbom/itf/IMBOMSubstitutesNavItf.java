/* Stand-in for the PLM platform: the navigation of substitute links. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMSubstitutesNavItf {
	List getSubstituteSourceFromListOfLinks(Context context, List links, boolean[] directions);

	List getSubstituteTargetFromListOfLinks(Context context, List links, boolean[] directions);

	Map<INavBusConnection, List<INavBusObject>> getSubstituteLinkConnectionsFromMBOMInstances(Context context, List<INavBusConnection> instances);
}
