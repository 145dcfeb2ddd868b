/* Stand-in for the PLM platform: one attribute of an object as the attribute management shows it. */
package com.lanvebex.attributesmngt.models;

import java.util.List;

/**
 * A bean of attribute fields, all null until set; the getters hand back the stored lists
 * themselves, so changing one changes this element.
 */
public class AttributeElement {
	private String name;
	private String leafName;
	private List<String> value;
	private List<String> valueDB;
	private Boolean visible;
	private Boolean readOnly;
	private List<String> authorizedValues;
	private List<String> authorizedValuesNls;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeafName() {
		return leafName;
	}

	public void setLeafName(String leafName) {
		this.leafName = leafName;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	public List<String> getValueDB() {
		return valueDB;
	}

	public void setValueDB(List<String> valueDB) {
		this.valueDB = valueDB;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<String> getAuthorizedValues() {
		return authorizedValues;
	}

	public void setAuthorizedValues(List<String> authorizedValues) {
		this.authorizedValues = authorizedValues;
	}

	public List<String> getAuthorizedValuesNls() {
		return authorizedValuesNls;
	}

	public void setAuthorizedValuesNls(List<String> authorizedValuesNls) {
		this.authorizedValuesNls = authorizedValuesNls;
	}
}
