package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

/**
 * Payload of the expansion of a product down to its non-phantom children.
 */
public class PrdExpandInput {
	public String prdRefPID;
	public String cfgFilter;
	/**
	 * Attribute conditions read from the XML configuration that decide which children count as
	 * phantom.
	 */
	public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
}
