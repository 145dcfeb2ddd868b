/* Stand-in for the PLM platform: the type (with interfaces and attribute values) a create-content command creates. */
package com.lanvebex.createcontent.models;

import java.util.Map;

import matrix.db.BusinessInterfaceList;

public class ENONewType {
	private final String type;
	private final BusinessInterfaceList interfaceList;
	private final Map<String, String> attributes;

	public ENONewType(String type, BusinessInterfaceList interfaceList, Map<String, String> attributes) {
		this.type = type;
		this.interfaceList = interfaceList;
		this.attributes = attributes;
	}

	public String getType() {
		return type;
	}

	public BusinessInterfaceList getInterfaceList() {
		return interfaceList;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
