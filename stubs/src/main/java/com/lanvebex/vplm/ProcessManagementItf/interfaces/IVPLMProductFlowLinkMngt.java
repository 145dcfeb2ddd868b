/* Stand-in for the PLM platform: product flows (store links from the operation instance that
 * provides to the one that uses). */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IVPLMProductFlowLinkMngt {
	<T extends INavBus> List<List<T>> getAllAggregatedProductFlowConnections(Context ctx, List<?> references) throws Exception;

	<T> List<T> getConstrainedFromListOfConnection(Context ctx, List<?> links, boolean[] options) throws Exception;

	<T> List<T> getConstrainingFromListOfConnection(Context ctx, List<?> links, boolean[] options) throws Exception;

	/** For each instance to reparent, its product flows (to report them afterwards). */
	List<Object> getProductFlowInfosForReparent(Context ctx, List<?> instances) throws Exception;

	List<LinkOutputAndErrorInfo> createProductFlow(Context ctx, List<?> fromPaths, List<?> toPaths) throws Exception;
}
