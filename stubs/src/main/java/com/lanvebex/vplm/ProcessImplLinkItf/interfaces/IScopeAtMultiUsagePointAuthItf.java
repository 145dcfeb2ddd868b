/* Stand-in for the PLM platform: authoring of the usage points of scope links. */
package com.lanvebex.vplm.ProcessImplLinkItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointOutputInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointSymbolicLinkImpactDiagnosis;

import matrix.db.Context;

public interface IScopeAtMultiUsagePointAuthItf {
	List<UsagePointOutputInfo> setUsagePointTargets(Context ctx, INavBusObject scope, List<?> usagePointPaths) throws Exception;

	List<UsagePointOutputInfo> unsetUsagePointTargets(Context ctx, INavBusObject scope, List<?> usagePointPaths) throws Exception;

	List<UsagePointOutputInfo> unsetUsagePointTargetsWithPhysicalIDs(Context ctx, INavBusObject scope, List<? extends List<String>> usagePointPids) throws Exception;

	List<UsagePointOutputInfo> rerouteUsagePoints(Context ctx, INavBusObject scope, List<?> usagePointPaths, INavBusObject newScope, List<?> newPaths) throws Exception;

	List<UsagePointOutputInfo> rerouteUsagePointsWithPhysicalIDs(Context ctx, INavBusObject scope, List<? extends List<String>> usagePointPids, INavBusObject newScope, List<?> newPaths) throws Exception;

	void assignImplementLinkToManyUsagePoints(Context ctx, INavBusObject implementLink, INavBusObject scope, List<?> usagePointPaths) throws Exception;

	List<UsagePointSymbolicLinkImpactDiagnosis> unassignManyImplementLinksFromUsagePoint(Context ctx, INavBusObject scope, List<?> usagePointPath, List<?> implementLinks, boolean commit) throws Exception;
}
