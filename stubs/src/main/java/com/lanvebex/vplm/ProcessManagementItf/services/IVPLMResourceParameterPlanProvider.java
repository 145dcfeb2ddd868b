/* Stand-in for the PLM platform: gives the resource parameter plan services, answered from the store:
 * a parameter is an object linked from its plan; kind, magnitude, unit and text are its attributes. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlan;

import matrix.db.Context;

public class IVPLMResourceParameterPlanProvider {
	static final String PARAMETER_LINK = "DELResourceParameterLink";
	static final String PARAMETER_TYPE = "PLMSpecifyHowToResourcePlanCnx";
	static final String PLAN_PARAMETER_LINK = "DELResourceParameterPlanLink";

	public static IVPLMResourceParameterPlan getResourceParameterPlanItf() {
		return new Plans();
	}

	static final class Plans implements IVPLMResourceParameterPlan {
		@Override
		public Map<INavBusObject, List<INavBusObject>> getParameters(Context ctx, List<? extends INavBusObject> plans) {
			Map<INavBusObject, List<INavBusObject>> r = new LinkedHashMap<>();
			for (INavBusObject p : plans)
				r.put(p, ProcessLinks.rows(p, PARAMETER_LINK));
			return r;
		}

		@Override
		public Map<INavBusObject, List<INavBusObject>> createResourceParameters(Context ctx, List<? extends INavBusObject> plans, List<? extends List<ParameterKind>> kinds, List<? extends List<String>> magnitudes, Object names, Object options) {
			Map<INavBusObject, List<INavBusObject>> r = new LinkedHashMap<>();
			for (int i = 0; i < plans.size(); i++) {
				List<INavBusObject> created = new ArrayList<>();
				List<ParameterKind> k = i < kinds.size() ? kinds.get(i) : new ArrayList<>();
				for (int j = 0; j < k.size(); j++) {
					INavBusObject prm = ProcessLinks.addRow(plans.get(i), PARAMETER_LINK, PARAMETER_TYPE);
					ProcessLinks.set(prm, "V_Kind", k.get(j).name());
					if (magnitudes != null && i < magnitudes.size() && j < magnitudes.get(i).size())
						ProcessLinks.set(prm, "V_Magnitude", magnitudes.get(i).get(j));
					created.add(prm);
				}
				r.put(plans.get(i), created);
			}
			return r;
		}

		@Override
		public void deleteResourceParameter(Context ctx, List<? extends INavBusObject> parameters) {
			parameters.forEach(Nav::delete);
		}

		@Override
		public void moveResourceParameterAt(Context ctx, INavBusObject plan, INavBusObject parameter, int index) {
			ProcessLinks.moveRow(plan, PARAMETER_LINK, parameter, index);
		}

		@Override
		public List<ParameterKind> getParameterKind(Context ctx, List<? extends INavBusObject> parameters) {
			List<ParameterKind> r = new ArrayList<>();
			for (String v : ProcessLinks.values(parameters, "V_Kind"))
				r.add(v == null || v.isEmpty() ? null : ParameterKind.valueOf(v));
			return r;
		}

		@Override
		public List<String> getParameterTypeOrMagnitude(Context ctx, List<? extends INavBusObject> parameters) {
			return ProcessLinks.values(parameters, "V_Magnitude");
		}

		@Override
		public List<String> getResourceParameterUnit(Context ctx, List<? extends INavBusObject> parameters) {
			return ProcessLinks.values(parameters, "V_Unit");
		}

		@Override
		public void setResourceParameterUnit(Context ctx, List<? extends INavBusObject> parameters, List<String> units) {
			ProcessLinks.setValues(parameters, "V_Unit", units);
		}

		@Override
		public List<String> getResourceParameterText(Context ctx, List<? extends INavBusObject> parameters) {
			return ProcessLinks.values(parameters, "V_Text");
		}

		@Override
		public void setResourceParameterText(Context ctx, List<? extends INavBusObject> parameters, List<String> texts) {
			ProcessLinks.setValues(parameters, "V_Text", texts);
		}

		@Override
		public List<LinkOutputAndErrorInfo> LinkParameterFromListToParameterFromPlan(Context ctx, List<?> pathsToListParameters, List<? extends INavBusObject> listParameters, List<?> pathsToPlanParameters, List<? extends INavBusObject> planParameters) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < listParameters.size() && i < planParameters.size(); i++)
				r.add(Nav.created(PLAN_PARAMETER_LINK, planParameters.get(i), listParameters.get(i)));
			return r;
		}

		@Override
		public Map<INavBusObject, List<INavBusObject>> getLinkedParameterUnderListFromParameterUnderPlan(Context ctx, List<?> paths, List<?> parentPaths, List<? extends INavBusObject> planParameters) {
			Map<INavBusObject, List<INavBusObject>> r = new LinkedHashMap<>();
			for (INavBusObject p : planParameters) {
				List<INavBusObject> l = new ArrayList<>();
				for (INavBusObject k : Nav.links(p, PLAN_PARAMETER_LINK, false))
					l.add((INavBusObject) Nav.end(k, false));
				r.put(p, l);
			}
			return r;
		}
	}
}
