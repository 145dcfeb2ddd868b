/* Stand-in for the PLM platform: navigation of the usage points of scope links. */
package com.lanvebex.vplm.ProcessImplLinkItf.interfaces;

import java.util.List;

import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;

import matrix.db.Context;

public interface IScopeAtMultiUsagePointNavItf {
	/** For each scope link (or implementing reference: its scope links), its usage points. */
	List<List<UsagePointLinkInfo>> getUsagePointTargets(Context ctx, List<?> scopes, boolean[] options) throws Exception;

	/** For each implement link, the usage points it is assigned to. */
	List<List<UsagePointLinkInfo>> getUsagePointsFromImplementLinks(Context ctx, List<?> implementLinks) throws Exception;
}
