/*
 * Stand-in for the PLM platform: an attribute of the public dictionary.
 * Its full name and default come from its type's line of dictionary.txt; an optional line
 * "attribute|Owner.Name||primitive=..,dimension=..,unit=..,multivalued=TRUE,maxlength=..,protection=..,range=a;b"
 * describes it further. Without one, the primitive follows the default value.
 */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

public final class DicoAttribute implements IPLMDictionaryPublicAttributeItf {

	private final String fullName, defaultValue;
	private final Map<String, String> properties;

	public DicoAttribute(String fullName, String defaultValue) {
		this.fullName = fullName;
		this.defaultValue = defaultValue == null ? "" : defaultValue;
		Store.TypeDef t = Store.get().typeDef(fullName);
		this.properties = t != null && "attribute".equals(t.kind) ? t.attributes : Map.of();
	}

	@Override
	public String getName() {
		return fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	@Override
	public String getFullName(Context context) {
		return fullName;
	}

	@Override
	public String getPrimitive(Context context) {
		String p = properties.get("primitive");
		if (p != null)
			return p;
		if ("TRUE".equalsIgnoreCase(defaultValue) || "FALSE".equalsIgnoreCase(defaultValue))
			return "Boolean";
		if (defaultValue.matches("[-+]?\\d+"))
			return "Integer";
		if (defaultValue.matches("[-+]?\\d*\\.\\d+([eE][-+]?\\d+)?"))
			return "Double";
		return "String";
	}

	@Override
	public String getDefaultValue(Context context) {
		return defaultValue;
	}

	@Override
	public boolean isMultiValuated(Context context) {
		return "TRUE".equalsIgnoreCase(properties.get("multivalued"));
	}

	/** 0 when the dictionary sets no limit. */
	@Override
	public int getMaxLength(Context context) {
		return Integer.parseInt(properties.getOrDefault("maxlength", "0"));
	}

	/** 1 (free to read and write) unless the dictionary says otherwise. */
	@Override
	public int getProtection(Context context) {
		return Integer.parseInt(properties.getOrDefault("protection", "1"));
	}

	@Override
	public String getDimension(Context context) {
		return properties.getOrDefault("dimension", "");
	}

	@Override
	public String getPreferredUnit(Context context) {
		return properties.getOrDefault("unit", "");
	}

	@Override
	public boolean hasRangeDefined(Context context) {
		return !getRange(context).isEmpty();
	}

	@Override
	public List<String> getRange(Context context) {
		String r = properties.getOrDefault("range", "");
		return r.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(r.split(";")));
	}

	@Override
	public List<String> getAuthorizedValues(Context context) {
		return getRange(context);
	}

	/** RangeAsEnumName and other properties, when the dictionary line names them; null otherwise. */
	@Override
	public String getPropertyValue(Context context, String property) {
		return properties.get(property);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DicoAttribute && ((DicoAttribute) o).fullName.equals(fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
