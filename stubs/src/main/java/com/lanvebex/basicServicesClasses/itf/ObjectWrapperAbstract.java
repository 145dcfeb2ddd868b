/* Stand-in for the PLM platform: the wrapper of one object (its type) handed to the resource services. */
package com.lanvebex.basicServicesClasses.itf;

import java.util.List;

public abstract class ObjectWrapperAbstract {
	private final String type;

	public ObjectWrapperAbstract(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public abstract List<String> getAttribute(String attributeName);
}
