/* Stand-in for the PLM platform: the navigation services of manufacturing items (scope, implement, assignment links). */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IMBOMNavigationServices {
	List<LinkRelationInformation> getScopedReferencesFromList(Context context, List inputs, boolean[] selects);

	List<LinkRelationInformation> getPartialScopedReferencesFromList(Context context, List inputs, boolean[] selects);

	List<LinkRelationInformation> getImplementedInstancesPathsFromList(Context context, List inputs, boolean[] selects);

	List<List<INavBusObject>> getScopingReferencesFromList(Context context, List<INavBusObject> inputs);

	List<List<INavBusObject>> getPartialScopingReferencesFromList(Context context, List<INavBusObject> inputs);

	List<LinkRelationInformation> getAssignmentFiltersFromList(Context context, List inputs, boolean[] selects);

	List<Oxid> getPredecessors(Context context, Oxid oxid);

	List<List<INavBusConnection>> getImplementingInstancesFromList(Context context, List<List<INavBusConnection>> implementedPaths);
}
