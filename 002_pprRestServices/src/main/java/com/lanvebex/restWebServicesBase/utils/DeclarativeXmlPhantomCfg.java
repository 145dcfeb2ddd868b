package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * The phantom node configuration ("MfgItems/DELWebMfgAssetsPhantomNodeConfig.xml"): which product
 * nodes are not manufactured themselves, their children being manufactured in their place.
 * <p>
 * The XML lists Condition elements holding Validation elements holding Attribute elements, each
 * with a name "&lt;attribute&gt;.reference" or "&lt;attribute&gt;.instance" and a value, a regular
 * expression that must match the whole attribute value. A node is a phantom when its reference is
 * not manufacturable (V_IsManufacturable is FALSE) or when one of its attribute values matches a
 * pattern configured for that attribute.
 */
public class DeclarativeXmlPhantomCfg implements DeclarativeXmlPhantomNode {

	static final String FOLDER = "MfgItems";
	private static final String FILE_NAME = "DELWebMfgAssetsPhantomNodeConfig.xml";
	private static final String ROOT = "PhantomNodeConfig";
	private static final String MANUFACTURABLE_ATT = "V_IsManufacturable";

	private final NodeConfigXMLAttributeConditions conditions;

	private DeclarativeXmlPhantomCfg(NodeConfigXMLAttributeConditions conditions) {
		this.conditions = conditions;
	}

	/**
	 * Reads the configuration the request sent, else the default one. A configuration that cannot
	 * be read configures no attribute condition; this is logged.
	 */
	public static DeclarativeXmlPhantomCfg getInstance(WebServiceContextBase context) {
		return new DeclarativeXmlPhantomCfg(readConditions(context, FILE_NAME, ROOT));
	}

	/**
	 * Uses the given conditions, as read by another service; without them, same as
	 * {@link #getInstance(WebServiceContextBase)}.
	 */
	public static DeclarativeXmlPhantomCfg getInstance(WebServiceContextBase context,
			NodeConfigXMLAttributeConditions conditions) {
		// The given conditions are used as they are, not copied.
		return conditions != null ? new DeclarativeXmlPhantomCfg(conditions) : getInstance(context);
	}

	public CompletableFuture<NodeConfigXMLAttributeConditions> getNodeAttributeConditionsAsync() {
		return CompletableFuture.completedFuture(conditions);
	}

	@Override
	public CompletableFuture<Set<String>> getReferenceAttributeNamesAsync() {
		return CompletableFuture.completedFuture(new HashSet<>(conditions.refAttributes.keySet()));
	}

	@Override
	public CompletableFuture<Set<String>> getInstanceAttributeNamesAsync() {
		return CompletableFuture.completedFuture(new HashSet<>(conditions.instAttributes.keySet()));
	}

	/**
	 * @param refAttributes attribute values of the node's reference, by attribute name
	 * @param instAttributes attribute values of the node's instance, by attribute name
	 * @return true when the node is a phantom
	 */
	public boolean isPhantomNode(Map<String, ?> refAttributes, Map<String, ?> instAttributes) {
		Object manufacturable = attributeValue(refAttributes, MANUFACTURABLE_ATT);
		// This is tested first and wins over every pattern: "false" in any case makes a phantom. A
		// missing value goes on to the patterns.
		if (manufacturable != null && "FALSE".equalsIgnoreCase(manufacturable.toString()))
			return true;
		// A null map of either kind matches nothing.
		return anyMatch(conditions.refAttributes, refAttributes) || anyMatch(conditions.instAttributes, instAttributes);
	}

	/**
	 * @return true when one of the values matches a pattern configured for its attribute
	 */
	static boolean anyMatch(Map<String, List<String>> patternsByAttName, Map<String, ?> values) {
		if (values == null)
			return false;
		for (Map.Entry<String, List<String>> entry : patternsByAttName.entrySet()) {
			Object value = attributeValue(values, entry.getKey());
			if (value == null)
				continue;
			for (String pattern : entry.getValue()) {
				// String.matches needs the whole value to match: "AB" does not match pattern "A".
				// The pattern is compiled on each test, so an invalid one throws
				// PatternSyntaxException here, not when the file is read.
				if (value.toString().matches(pattern))
					return true;
			}
		}
		return false;
	}

	/**
	 * The values are keyed by the attribute name as configured, or by its short name (the part after
	 * the last dot), the form in which the attribute queries return them.
	 */
	private static Object attributeValue(Map<String, ?> values, String attName) {
		if (values == null)
			return null;
		Object value = values.get(attName);
		if (value == null)
			value = values.get(attName.substring(attName.lastIndexOf('.') + 1));
		return value;
	}

	/**
	 * Reads the attribute conditions of the configuration file of the MfgItems folder.
	 */
	@SuppressWarnings("unchecked")
	static NodeConfigXMLAttributeConditions readConditions(WebServiceContextBase context, String fileName, String rootName) {
		NodeConfigXMLAttributeConditions result = new NodeConfigXMLAttributeConditions();
		Map<String, Object> xml = null;
		try {
			xml = ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(context, FOLDER, fileName);
		} catch (Exception e) {
			context.getLogContext().println("Cannot read " + FOLDER + "/" + fileName + ": " + e);
		}
		// A read failure is logged and gives empty conditions, so no pattern matches. For
		// phantoms, only V_IsManufacturable then decides.
		if (xml == null || !(xml.get(rootName) instanceof Map))
			return result;
		Map<String, Object> root = (Map<String, Object>) xml.get(rootName);
		// asList accepts one element or several. Entries that are not maps, meaning elements
		// without attributes or children, are skipped.
		for (Object condition : ConfigurationXMLUtilBase.asList(root.get("Condition"))) {
			if (!(condition instanceof Map))
				continue;
			for (Object validation : ConfigurationXMLUtilBase.asList(((Map<String, Object>) condition).get("Validation"))) {
				if (!(validation instanceof Map))
					continue;
				for (Object attribute : ConfigurationXMLUtilBase.asList(((Map<String, Object>) validation).get("Attribute"))) {
					if (attribute instanceof Map)
						addCondition(result, (Map<String, Object>) attribute);
				}
			}
		}
		return result;
	}

	/**
	 * Attribute names that do not end with ".reference" or ".instance" are left out.
	 */
	private static void addCondition(NodeConfigXMLAttributeConditions result, Map<String, Object> attribute) {
		Object name = attribute.get("name");
		Object value = attribute.get("value");
		if (!(name instanceof String) || !(value instanceof String))
			return;
		String fullName = (String) name;
		int dot = fullName.lastIndexOf('.');
		// This skips names without a dot and names that start with one, such as ".reference".
		if (dot <= 0)
			return;
		// Example: "V_Name.reference" gives "V_Name" on the reference, and "a.b.instance" gives
		// "a.b" on the instance. The suffix is case-insensitive.
		String attName = fullName.substring(0, dot);
		String on = fullName.substring(dot + 1);
		Map<String, List<String>> target;
		if (on.equalsIgnoreCase("reference"))
			target = result.refAttributes;
		else if (on.equalsIgnoreCase("instance"))
			target = result.instAttributes;
		else
			return;
		// Patterns of one attribute accumulate in document order, and duplicates are kept.
		target.computeIfAbsent(attName, k -> new ArrayList<>()).add((String) value);
	}
}
