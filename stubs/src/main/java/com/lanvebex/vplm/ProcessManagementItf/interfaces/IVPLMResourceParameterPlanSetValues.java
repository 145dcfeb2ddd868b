/* Stand-in for the PLM platform: values (value, bounds, control limits) of resource parameters. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues.BoundProperty;

import matrix.db.Context;

public interface IVPLMResourceParameterPlanSetValues {
	List<BoundProperty> getMaxBoundProperty(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<BoundProperty> getMinBoundProperty(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<BoundProperty> getMaxControlLimitStatus(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<BoundProperty> getMinControlLimitStatus(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getMaxControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getMinControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getMaxWithUnit(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getMinWithUnit(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getValueWithUnit(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<String> getValueFormula(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<Boolean> hasControlLimits(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<Boolean> hasTargetValues(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	List<Boolean> isValueSet(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	void setMaxAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) throws Exception;

	void setMaxAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) throws Exception;

	void setMinAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) throws Exception;

	void setMinAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) throws Exception;

	void setMaxControlLimitAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) throws Exception;

	void setMaxControlLimitAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) throws Exception;

	void setMinControlLimitAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) throws Exception;

	void setMinControlLimitAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) throws Exception;

	void setValueAsDouble(Context ctx, List<? extends INavBusObject> rows, List<Double> values) throws Exception;

	void setValueAsInteger(Context ctx, List<? extends INavBusObject> rows, List<Integer> values) throws Exception;

	void setMaxBoundProperty(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) throws Exception;

	void setMinBoundProperty(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) throws Exception;

	void setMaxControlLimitStatus(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) throws Exception;

	void setMinControlLimitStatus(Context ctx, List<? extends INavBusObject> rows, List<BoundProperty> values) throws Exception;

	void setMaxControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) throws Exception;

	void setMinControlLimitWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) throws Exception;

	void setMaxWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) throws Exception;

	void setMinWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) throws Exception;

	void setValueWithUnit(Context ctx, List<? extends INavBusObject> rows, List<String> values) throws Exception;

	void setValuesAsBoolean(Context ctx, List<? extends INavBusObject> rows, List<List<Boolean>> values) throws Exception;

	void setValuesAsInteger(Context ctx, List<? extends INavBusObject> rows, List<List<Integer>> values) throws Exception;

	void setValuesAsString(Context ctx, List<? extends INavBusObject> rows, List<List<String>> values) throws Exception;

	void unsetValue(Context ctx, List<? extends INavBusObject> rows) throws Exception;
}
