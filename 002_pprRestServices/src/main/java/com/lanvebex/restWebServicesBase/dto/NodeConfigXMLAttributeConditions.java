package com.lanvebex.restWebServicesBase.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attribute conditions of a declarative node configuration (for example the phantom node
 * configuration), split by the object they apply to. Each key is an attribute name, each value the
 * list of regular expressions that the attribute value may match. The public fields are bound by
 * name to and from JSON.
 */
public class NodeConfigXMLAttributeConditions {
	/** conditions on the reference attributes */
	public Map<String, List<String>> refAttributes = new HashMap<>();
	/** conditions on the instance attributes */
	public Map<String, List<String>> instAttributes = new HashMap<>();

}
