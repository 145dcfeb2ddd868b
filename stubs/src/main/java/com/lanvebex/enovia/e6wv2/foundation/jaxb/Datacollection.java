/* Stand-in for the PLM platform: a collection of objects returned by the foundation services. */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Datacollection {
	private final List<DataobjectBasics> dataobjects = new ArrayList<>();

	public List<DataobjectBasics> getDataobjects() {
		return dataobjects;
	}
}
