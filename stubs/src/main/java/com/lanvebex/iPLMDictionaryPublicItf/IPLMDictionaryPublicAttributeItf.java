/* Stand-in for the PLM platform: an attribute of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicAttributeItf {

	/** The short name, e.g. V_Name. */
	String getName();

	/** The name with its owner, e.g. PLMEntity.V_Name. */
	String getFullName(Context context) throws MatrixException;

	/** String, Integer, Double, Boolean or Date. */
	String getPrimitive(Context context) throws MatrixException;

	String getDefaultValue(Context context) throws MatrixException;

	boolean isMultiValuated(Context context) throws MatrixException;

	int getMaxLength(Context context) throws MatrixException;

	int getProtection(Context context) throws MatrixException;

	/** The magnitude of the value (LENGTH, TIME...), "" when it has none. */
	String getDimension(Context context) throws MatrixException;

	/** The unit the value is shown in, "" when none is set. */
	String getPreferredUnit(Context context) throws MatrixException;

	boolean hasRangeDefined(Context context) throws MatrixException;

	List<String> getRange(Context context) throws MatrixException;

	List<String> getAuthorizedValues(Context context) throws MatrixException;

	String getPropertyValue(Context context, String property) throws MatrixException;
}
