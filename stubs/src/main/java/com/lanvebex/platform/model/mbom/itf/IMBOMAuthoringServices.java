/* Stand-in for the PLM platform: the authoring services of manufacturing items (scope, implement and predecessor links). */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IMBOMAuthoringServices {
	ScopeLinkOutputInfo createScopeLink(Context context, INavBusObject mfgItem, INavBusObject product);

	ScopeLinkOutputInfo createPartialScopeLink(Context context, INavBusObject mfgItem, INavBusObject product);

	ScopeLinkOutputInfo deleteScopeLink(Context context, INavBusObject mfgItem);

	ScopeLinkOutputInfo deletePartialScopeLink(Context context, INavBusObject mfgItem);

	List<LinkOutputAndErrorInfo> createMBOMImplementLinks(Context context, List<List<INavBusConnection>> implementingPaths, List<List<INavBusConnection>> implementedPaths);

	List<LinkOutputAndErrorInfo> deleteImplementLinks(Context context, List<INavBusConnection> instances);

	List<LinkOutputAndErrorInfo> insertMBOMPredecessors(Context context, INavBus successor, List<? extends INavBus> predecessors, Object options);

	void DeleteExplicitDRBetweenSucessorAndPredecessor(Context context, INavBusConnection successor, INavBusConnection predecessor);

	List<ScopeLinkOutputInfo> rerouteScopeLinkOnManufacturedPart(Context context, List<INavBusObject> mfgItems, List products);
}
