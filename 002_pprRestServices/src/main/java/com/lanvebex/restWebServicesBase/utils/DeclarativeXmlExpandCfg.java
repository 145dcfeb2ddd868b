package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * The expand node configuration ("MfgItems/DELWebMfgAssetsExpandNodeConfig.xml"): which scoped
 * manufacturing sub-assemblies are expanded when the MBOM is updated.
 * <p>
 * The XML has the shape of the phantom node configuration (root ExpandNodeConfig, then Condition,
 * Validation and Attribute elements named "&lt;attribute&gt;.reference" with a regular expression as
 * value). A sub-assembly is expandable when one of its reference attribute values matches a pattern
 * configured for that attribute; with no condition configured, none is.
 */
public class DeclarativeXmlExpandCfg implements IDeclarativeXMLAttributes {

	private static final String FILE_NAME = "DELWebMfgAssetsExpandNodeConfig.xml";
	private static final String ROOT = "ExpandNodeConfig";

	private final NodeConfigXMLAttributeConditions conditions;

	private DeclarativeXmlExpandCfg(NodeConfigXMLAttributeConditions conditions) {
		this.conditions = conditions;
	}

	/**
	 * Reads the configuration the request sent, else the default one. A configuration that cannot
	 * be read configures no condition; this is logged.
	 */
	public static DeclarativeXmlExpandCfg getInstance(WebServiceContextBase context) {
		// This reads from the MfgItems folder like the phantom configuration, with its own file
		// and root. A file whose root element has another name configures nothing.
		return new DeclarativeXmlExpandCfg(DeclarativeXmlPhantomCfg.readConditions(context, FILE_NAME, ROOT));
	}

	@Override
	public CompletableFuture<Set<String>> getReferenceAttributeNamesAsync() {
		// The set is a copy, so callers may change it.
		return CompletableFuture.completedFuture(new HashSet<>(conditions.refAttributes.keySet()));
	}

	@Override
	public CompletableFuture<Set<String>> getInstanceAttributeNamesAsync() {
		return CompletableFuture.completedFuture(new HashSet<>(conditions.instAttributes.keySet()));
	}

	/**
	 * @param refAttributes attribute values of the manufacturing item reference, by attribute name
	 * @return true when the item is to be expanded
	 */
	public boolean isExpandable(Map<String, ?> refAttributes) {
		// Only reference conditions are tested. Instance conditions are read and their names are
		// reported, but they never decide expansion.
		return DeclarativeXmlPhantomCfg.anyMatch(conditions.refAttributes, refAttributes);
	}
}
