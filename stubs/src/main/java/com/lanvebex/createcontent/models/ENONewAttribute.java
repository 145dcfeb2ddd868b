/* Stand-in for the PLM platform: a (volatile) attribute shown by the create-content form. */
package com.lanvebex.createcontent.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one form attribute: the constructor wraps the value in a one-item mutable list, and only
 * toString reads back the type, labels, flags and authorized values.
 */
public class ENONewAttribute {
	private final String name;
	private List<String> value;
	private String type;
	private String nls;
	private boolean isEnum, modified, visible, mandatory, authorizedValuesRequired;
	private List<String> authorizedValues, authorizedValuesNls;

	public ENONewAttribute(String name, String value) {
		this.name = name;
		this.value = new ArrayList<>(Arrays.asList(value));
	}

	public String getName() {
		return name;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNls(String nls) {
		this.nls = nls;
	}

	public void setIsEnum(boolean isEnum) {
		this.isEnum = isEnum;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setAuthorizedValuesRequired(boolean authorizedValuesRequired) {
		this.authorizedValuesRequired = authorizedValuesRequired;
	}

	public void setAuthorizedValues(List<String> authorizedValues) {
		this.authorizedValues = authorizedValues;
	}

	public void setAuthorizedValuesNls(List<String> authorizedValuesNls) {
		this.authorizedValuesNls = authorizedValuesNls;
	}

	@Override
	public String toString() {
		return name + "=" + value + " (" + type + ", " + nls + ", enum " + isEnum + ", modified " + modified + ", visible "
				+ visible + ", mandatory " + mandatory + ", values " + authorizedValues + " " + authorizedValuesNls
				+ (authorizedValuesRequired ? " required" : "") + ")";
	}
}
