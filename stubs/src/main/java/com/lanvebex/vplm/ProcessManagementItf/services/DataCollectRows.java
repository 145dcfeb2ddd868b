/* Stand-in for the PLM platform: data collect plans and checklists and their rows, answered from the
 * store: a row is an object linked from its plan, its text, mode, type, unit and format are attributes,
 * its requirements are links from the row. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.DataCollectMode;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectChecklist;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlan;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlanRowLinkMngt;

import matrix.db.Context;

class DataCollectRows implements IVPLMDataCollectPlan, IVPLMDataCollectChecklist, IVPLMDataCollectPlanRowLinkMngt {
	static final String ROW_LINK = "DELDataCollectPlanRowLink";
	static final String ROW_TYPE = "PLMSpecifyHowToCollectDataCnx";
	static final String REQUIREMENT = "PLMSpecifyHowToCollectDataCnx";

	@Override
	public List<INavBusObject> getDataCollectPlanRows(Context ctx, INavBusObject plan) {
		return ProcessLinks.rows(plan, ROW_LINK);
	}

	@Override
	public List<INavBusObject> createDataCollectPlanRows(Context ctx, INavBusObject plan, List<? extends List<String>> extensions, List<? extends Map<IPLMDictionaryPublicAttributeItf, Object>> attributes) {
		return createDataCollectPlanRows(ctx, plan, extensions, attributes, null);
	}

	/** One row per list of extensions, with its attributes (and type or magnitude). */
	@Override
	public List<INavBusObject> createDataCollectPlanRows(Context ctx, INavBusObject plan, List<? extends List<String>> extensions, List<? extends Map<IPLMDictionaryPublicAttributeItf, Object>> attributes, List<String> magnitudes) {
		List<INavBusObject> r = new ArrayList<>();
		for (int i = 0; i < extensions.size(); i++) {
			INavBusObject row = ProcessLinks.addRow(plan, ROW_LINK, ROW_TYPE);
			for (String e : extensions.get(i))
				ProcessLinks.addInterface(row, e);
			if (attributes != null && i < attributes.size() && attributes.get(i) != null)
				for (Map.Entry<IPLMDictionaryPublicAttributeItf, Object> a : attributes.get(i).entrySet())
					ProcessLinks.set(row, a.getKey().getName(), String.valueOf(a.getValue()));
			if (magnitudes != null && i < magnitudes.size())
				ProcessLinks.set(row, "V_Magnitude", magnitudes.get(i));
			r.add(row);
		}
		return r;
	}

	@Override
	public void deleteDataCollectPlanRow(Context ctx, INavBusObject row) {
		Nav.delete(row);
	}

	@Override
	public void moveDataCollectPlanRowAt(Context ctx, INavBusObject plan, INavBusObject row, int index) {
		ProcessLinks.moveRow(plan, ROW_LINK, row, index);
	}

	@Override
	public List<String> getDCPlanRowText(Context ctx, List<? extends INavBusObject> rows) {
		return ProcessLinks.values(rows, "V_Text");
	}

	@Override
	public void setDCPlanRowText(Context ctx, List<? extends INavBusObject> rows, List<String> texts) {
		ProcessLinks.setValues(rows, "V_Text", texts);
	}

	/** The first requirement of each row (null when none). */
	@Override
	public List<INavBusObject> getLinkedRequirements(Context ctx, List<? extends INavBusObject> rows) {
		List<INavBusObject> r = new ArrayList<>();
		for (INavBusObject row : rows) {
			List<INavBusObject> l = Nav.links(row, REQUIREMENT, false);
			r.add(l.isEmpty() ? null : (INavBusObject) Nav.end(l.get(0), false));
		}
		return r;
	}

	@Override
	public List<DataCollectMode> getDCPlanRowMode(Context ctx, List<? extends INavBusObject> rows) {
		List<DataCollectMode> r = new ArrayList<>();
		for (String v : ProcessLinks.values(rows, "V_Mode")) {
			DataCollectMode m = null;
			for (DataCollectMode d : DataCollectMode.values())
				if (d.name().equals(v))
					m = d;
			r.add(m);
		}
		return r;
	}

	@Override
	public List<String> getDCPlanRowTypeOrMagnitude(Context ctx, List<? extends INavBusObject> rows) {
		return ProcessLinks.values(rows, "V_Magnitude");
	}

	@Override
	public List<String> getDCPlanRowUnit(Context ctx, List<? extends INavBusObject> rows) {
		return ProcessLinks.values(rows, "V_Unit");
	}

	@Override
	public void setDCPlanRowUnit(Context ctx, List<? extends INavBusObject> rows, List<String> units) {
		ProcessLinks.setValues(rows, "V_Unit", units);
	}

	@Override
	public List<String> getDCPlanRowTSFormat(Context ctx, List<? extends INavBusObject> rows) {
		return ProcessLinks.values(rows, "V_TSFormat");
	}

	@Override
	public void setDCPlanRowTSFormat(Context ctx, List<? extends INavBusObject> rows, List<String> formats) {
		ProcessLinks.setValues(rows, "V_TSFormat", formats);
	}

	@Override
	public List<LinkOutputAndErrorInfo> AssignRequirement(Context ctx, List<?> contextPaths, List<? extends INavBusObject> rows, List<?> requirementPaths) {
		List<LinkOutputAndErrorInfo> r = new ArrayList<>();
		for (int i = 0; i < rows.size() && i < requirementPaths.size(); i++) {
			Object p = requirementPaths.get(i);
			List<?> path = p instanceof List ? (List<?>) p : List.of(p);
			r.add(Nav.created(REQUIREMENT, rows.get(i), path.get(path.size() - 1)));
		}
		return r;
	}
}
