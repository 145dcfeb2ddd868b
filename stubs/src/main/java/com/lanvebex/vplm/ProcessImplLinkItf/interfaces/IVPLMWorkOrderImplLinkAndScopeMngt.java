/* Stand-in for the PLM platform: the scopes of work orders. */
package com.lanvebex.vplm.ProcessImplLinkItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IVPLMWorkOrderImplLinkAndScopeMngt {
	List<LinkRelationInformation> getScopedMBOMFromWorkOrders(Context ctx, List<?> workOrders, boolean[] options) throws Exception;
}
