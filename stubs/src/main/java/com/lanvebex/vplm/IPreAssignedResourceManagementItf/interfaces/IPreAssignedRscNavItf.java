/* Stand-in for the PLM platform: navigation of pre-assigned resources. */
package com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IPreAssignedRscNavItf {
	List<LinkRelationInformation> getExecPreAssignedResourceLinkTargetListFromSource(Context ctx, List<?> sources, boolean[] options) throws Exception;

	List<LinkRelationInformation> getPreAssignedContextTargetList(Context ctx, List<?> sources, boolean[] options) throws Exception;
}
