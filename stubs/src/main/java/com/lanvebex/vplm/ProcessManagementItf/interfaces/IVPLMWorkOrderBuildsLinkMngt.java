/* Stand-in for the PLM platform: the builds of work orders. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IVPLMWorkOrderBuildsLinkMngt {
	List<LinkRelationInformation> retrieveListOfBuildsFromListOfWorkOrder(Context ctx, List<?> workOrders, boolean solved, boolean synchronize) throws Exception;
}
