/* Stand-in for the PLM platform: navigation of time constraints (store links from the constraining
 * operation instance to the constrained one). */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMTimeConstraintLinkNav {
	<T extends INavBus> List<List<T>> getAllAggregatedTimeConstraintConnections(Context ctx, List<?> references) throws Exception;

	<T> List<T> getConstrainedFromListOfConnection(Context ctx, List<?> links, boolean[] options) throws Exception;

	<T> List<T> getConstrainingFromListOfConnection(Context ctx, List<?> links, boolean[] options) throws Exception;

	String retrieveCategoryConditionExtensionOnTimeConstraint(Context ctx, INavBusObject link) throws Exception;

	String retrieveOverLapQuantityExtensionOnTimeConstraint(Context ctx, INavBusObject link) throws Exception;

	/** For each instance to reparent, its product flows (to report them afterwards). */
	List<Object> getProductFlowInfosForReparent(Context ctx, List<?> instances) throws Exception;
}
