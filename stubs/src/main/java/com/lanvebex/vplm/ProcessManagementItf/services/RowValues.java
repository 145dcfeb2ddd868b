/* Stand-in for the PLM platform: the values of data collect plan rows and resource parameters, kept as
 * attributes of the stored row (a list of values is kept comma separated). */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlanSetValues;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues;

import matrix.db.Context;

class RowValues implements IVPLMResourceParameterPlanSetValues {
	static String value(Object row, String attribute) {
		Map<String, String> a = Nav.attributes(row);
		return a == null ? null : a.get(attribute);
	}

	static List<String> get(List<? extends INavBusObject> rows, String attribute) {
		List<String> r = new ArrayList<>();
		for (INavBusObject row : rows)
			r.add(value(row, attribute));
		return r;
	}

	static List<BoundProperty> bounds(List<? extends INavBusObject> rows, String attribute) {
		List<BoundProperty> r = new ArrayList<>();
		for (String v : get(rows, attribute))
			r.add(v == null || v.isEmpty() ? BoundProperty.NotSet : BoundProperty.valueOf(v));
		return r;
	}

	static List<Boolean> has(List<? extends INavBusObject> rows, String... attributes) {
		List<Boolean> r = new ArrayList<>();
		for (INavBusObject row : rows) {
			boolean b = false;
			for (String a : attributes) {
				String v = value(row, a);
				b |= v != null && !v.isEmpty();
			}
			r.add(b);
		}
		return r;
	}

	static void set(List<? extends INavBusObject> rows, String attribute, List<?> values) {
		for (int i = 0; i < rows.size() && i < values.size(); i++) {
			Object v = values.get(i);
			String s = v == null ? "" : v instanceof List ? String.join(",", ((List<?>) v).stream().map(String::valueOf).toArray(String[]::new))
					: v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v);
			ProcessLinks.set(rows.get(i), attribute, s);
		}
	}

	@Override
	public List<BoundProperty> getMaxBoundProperty(Context ctx, List<? extends INavBusObject> rows) {
		return bounds(rows, "V_MaxBound");
	}

	@Override
	public List<BoundProperty> getMinBoundProperty(Context ctx, List<? extends INavBusObject> rows) {
		return bounds(rows, "V_MinBound");
	}

	@Override
	public List<BoundProperty> getMaxControlLimitStatus(Context ctx, List<? extends INavBusObject> rows) {
		return bounds(rows, "V_MaxControlLimitStatus");
	}

	@Override
	public List<BoundProperty> getMinControlLimitStatus(Context ctx, List<? extends INavBusObject> rows) {
		return bounds(rows, "V_MinControlLimitStatus");
	}

	@Override
	public List<String> getMaxControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_MaxControlLimit");
	}

	@Override
	public List<String> getMinControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_MinControlLimit");
	}

	@Override
	public List<String> getMaxWithUnit(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_Max");
	}

	@Override
	public List<String> getMinWithUnit(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_Min");
	}

	@Override
	public List<String> getValueWithUnit(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_Value");
	}

	@Override
	public List<String> getValueFormula(Context ctx, List<? extends INavBusObject> rows) {
		return get(rows, "V_ValueFormula");
	}

	@Override
	public List<Boolean> hasControlLimits(Context ctx, List<? extends INavBusObject> rows) {
		return has(rows, "V_MinControlLimit", "V_MaxControlLimit");
	}

	@Override
	public List<Boolean> hasTargetValues(Context ctx, List<? extends INavBusObject> rows) {
		return has(rows, "V_Value", "V_Values", "V_Min", "V_Max");
	}

	@Override
	public List<Boolean> isValueSet(Context ctx, List<? extends INavBusObject> rows) {
		return has(rows, "V_Value", "V_Values");
	}

	@Override
	public void setMaxAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) {
		set(rows, "V_Max", values);
	}

	@Override
	public void setMaxAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) {
		set(rows, "V_Max", values);
	}

	@Override
	public void setMinAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) {
		set(rows, "V_Min", values);
	}

	@Override
	public void setMinAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) {
		set(rows, "V_Min", values);
	}

	@Override
	public void setMaxControlLimitAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) {
		set(rows, "V_MaxControlLimit", values);
	}

	@Override
	public void setMaxControlLimitAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) {
		set(rows, "V_MaxControlLimit", values);
	}

	@Override
	public void setMinControlLimitAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) {
		set(rows, "V_MinControlLimit", values);
	}

	@Override
	public void setMinControlLimitAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) {
		set(rows, "V_MinControlLimit", values);
	}

	@Override
	public void setValueAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) {
		set(rows, "V_Value", values);
	}

	@Override
	public void setValueAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) {
		set(rows, "V_Value", values);
	}

	@Override
	public void setMaxBoundProperty(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) {
		set(rows, "V_MaxBound", values);
	}

	@Override
	public void setMinBoundProperty(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) {
		set(rows, "V_MinBound", values);
	}

	@Override
	public void setMaxControlLimitStatus(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) {
		set(rows, "V_MaxControlLimitStatus", values);
	}

	@Override
	public void setMinControlLimitStatus(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) {
		set(rows, "V_MinControlLimitStatus", values);
	}

	@Override
	public void setMaxControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) {
		set(rows, "V_MaxControlLimit", values);
	}

	@Override
	public void setMinControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) {
		set(rows, "V_MinControlLimit", values);
	}

	@Override
	public void setMaxWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) {
		set(rows, "V_Max", values);
	}

	@Override
	public void setMinWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) {
		set(rows, "V_Min", values);
	}

	@Override
	public void setValueWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) {
		set(rows, "V_Value", values);
	}

	@Override
	public void setValuesAsBoolean(Context ctx, List<? extends INavBusObject> rows, List<List<Boolean>> values) {
		set(rows, "V_Values", values);
	}

	@Override
	public void setValuesAsInteger(Context ctx, List<? extends INavBusObject> rows, List<List<Integer>> values) {
		set(rows, "V_Values", values);
	}

	@Override
	public void setValuesAsString(Context ctx, List<? extends INavBusObject> rows, List<List<String>> values) {
		set(rows, "V_Values", values);
	}

	@Override
	public void unsetValue(Context ctx, List<? extends INavBusObject> rows) {
		for (INavBusObject r : rows) {
			ProcessLinks.set(r, "V_Value", "");
			ProcessLinks.set(r, "V_Values", "");
		}
	}
}
