package com.lanvebex.restWebServicesBase;

/**
 * Short (unwrapped) name of an attribute, e.g. "V_Name" for "attribute[PLMEntity.V_Name]", used as
 * a map key for attribute values read by ADK selects. Two instances with the same name are equal.
 *
 * @param name the short attribute name
 */
public record ShortAttribute(String name) {

	/**
	 * Takes the short name as given; it unwraps nothing.
	 */
	public static ShortAttribute ofName(String name) {
		return new ShortAttribute(name);
	}
}
