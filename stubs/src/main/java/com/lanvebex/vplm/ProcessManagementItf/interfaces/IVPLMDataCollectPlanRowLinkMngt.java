/* Stand-in for the PLM platform: links from data collect plan rows to requirements. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IVPLMDataCollectPlanRowLinkMngt {
	/** For each row, a link to the last element of the matching requirement path. */
	List<LinkOutputAndErrorInfo> AssignRequirement(Context ctx, List<?> contextPaths, List<? extends INavBusObject> rows, List<?> requirementPaths) throws Exception;
}
