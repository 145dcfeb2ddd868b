/* Stand-in for the PLM platform: resource parameter plans and their parameters. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IVPLMResourceParameterPlan {
	enum ParameterKind { GET, SET }

	Map<INavBusObject, List<INavBusObject>> getParameters(Context ctx, List<? extends INavBusObject> plans) throws Exception;

	/** For each plan, new parameters of the kinds and magnitudes given. */
	Map<INavBusObject, List<INavBusObject>> createResourceParameters(Context ctx, List<? extends INavBusObject> plans, List<? extends List<ParameterKind>> kinds, List<? extends List<String>> magnitudes, Object names, Object options) throws Exception;

	void deleteResourceParameter(Context ctx, List<? extends INavBusObject> parameters) throws Exception;

	void moveResourceParameterAt(Context ctx, INavBusObject plan, INavBusObject parameter, int index) throws Exception;

	List<ParameterKind> getParameterKind(Context ctx, List<? extends INavBusObject> parameters) throws Exception;

	List<String> getParameterTypeOrMagnitude(Context ctx, List<? extends INavBusObject> parameters) throws Exception;

	List<String> getResourceParameterUnit(Context ctx, List<? extends INavBusObject> parameters) throws Exception;

	void setResourceParameterUnit(Context ctx, List<? extends INavBusObject> parameters, List<String> units) throws Exception;

	List<String> getResourceParameterText(Context ctx, List<? extends INavBusObject> parameters) throws Exception;

	void setResourceParameterText(Context ctx, List<? extends INavBusObject> parameters, List<String> texts) throws Exception;

	/** Links each parameter of a resource's list to the plan parameter of the same index. */
	List<LinkOutputAndErrorInfo> LinkParameterFromListToParameterFromPlan(Context ctx, List<?> pathsToListParameters, List<? extends INavBusObject> listParameters, List<?> pathsToPlanParameters, List<? extends INavBusObject> planParameters) throws Exception;

	/** For each plan parameter, the list parameters linked to it. */
	Map<INavBusObject, List<INavBusObject>> getLinkedParameterUnderListFromParameterUnderPlan(Context ctx, List<?> paths, List<?> parentPaths, List<? extends INavBusObject> planParameters) throws Exception;
}
