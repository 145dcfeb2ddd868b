/* Stand-in for the PLM platform: authoring of implement and scope links of manufacturing items. */
package com.lanvebex.vplm.ProcessImplLinkItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IDelImplementLinkAuthoringItf {
	enum ImplLinkMagnitudeEnum { AREA, LENGTH, MASS, VOLUME, RATIO }

	enum ImplLinkUsageEnum { Undefined, Add, Remove }

	ImplLinkUsageEnum getImplLinkUsage(Context ctx, INavBusObject link) throws Exception;

	void setImplLinkUsage(Context ctx, INavBusObject link, ImplLinkUsageEnum usage) throws Exception;

	void setImplLinkCustoUsage(Context ctx, INavBusObject link, String usage) throws Exception;

	boolean isImplementLinkUsageExtExist(Context ctx, INavBusObject link) throws Exception;

	void addImplementLinkUsageExt(Context ctx, INavBusObject link) throws Exception;

	ImplLinkMagnitudeEnum retrieveDELFmiContQuantityExtn(Context ctx, INavBusObject link) throws Exception;

	void addDELFmiContQuantityExtn(Context ctx, INavBusObject link, ImplLinkMagnitudeEnum magnitude) throws Exception;

	void removeDELFmiContQuantityExtn(Context ctx, INavBusObject link, ImplLinkMagnitudeEnum magnitude) throws Exception;

	void setContQuantityExtnAttribute(Context ctx, INavBusObject link, Double quantity) throws Exception;

	List<LinkOutputAndErrorInfo> createImplementLinks(Context ctx, List<? extends List<? extends INavBusConnection>> implementingPaths, List<? extends List<? extends INavBusConnection>> implementedPaths) throws Exception;

	List<LinkOutputAndErrorInfo> createImplementLinksOnHeaderOperations(Context ctx, List<? extends INavBusObject> headerOperations, List<? extends List<? extends INavBusConnection>> implementedPaths) throws Exception;

	List<LinkOutputAndErrorInfo> createImplementLinksOnHeaderOperationsWithClone(Context ctx, List<? extends INavBusObject> headerOperations, List<?> implementedPaths, List<?> clonedFrom) throws Exception;

	List<LinkOutputAndErrorInfo> deleteImplementLinks(Context ctx, List<?> implementingPaths, List<?> implementedPaths) throws Exception;

	List<LinkOutputAndErrorInfo> deleteImplementLinksOnHeaderOperations(Context ctx, List<? extends INavBusObject> headerOperations, List<?> implementedPaths) throws Exception;

	ScopeLinkOutputInfo createScopeLink(Context ctx, INavBusObject implementing, INavBusObject implemented, boolean reconnect) throws Exception;

	List<ScopeLinkOutputInfo> reconnectScopeLinks(Context ctx, List<?> implementing, List<?> oldPointed, List<?> newImplemented, List<?> implementingInstances) throws Exception;

	List<ScopeLinkOutputInfo> createPartialScopeLinks(Context ctx, List<?> implementing, List<?> implemented, List<?> representations, boolean check) throws Exception;

	List<ScopeLinkOutputInfo> reconnectPartialScopeTargets(Context ctx, List<?> implementing, List<?> oldImplementedPIDs, List<?> newImplemented) throws Exception;

	ScopeLinkOutputInfo deleteScopeLink(Context ctx, INavBusObject implementing, INavBusObject implemented, INavBusConnection instance) throws Exception;

	ScopeLinkOutputInfo deleteBrokenScopeLink(Context ctx, INavBusObject implementing, String implementedPID, String instancePID) throws Exception;
}
