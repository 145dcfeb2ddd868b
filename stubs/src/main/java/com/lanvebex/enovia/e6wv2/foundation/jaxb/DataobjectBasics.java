/* Stand-in for the PLM platform: the basics (id, type) of one object in a data collection. */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public class DataobjectBasics {
	private final String id;
	private final String type;

	public DataobjectBasics(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
