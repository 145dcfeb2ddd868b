package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ScopeCreation;

/**
 * Payload of the openness computation of MBOM creation proposals; the public fields are bound by
 * name from JSON.
 */
public class ActionsOpennessComputeInput {
	/**
	 * Field names are the JSON keys, so renaming one changes the payload format.
	 */
	public String prdRefPID;
	public String mfgRefPID;
	public ActionProposalsDTO defaultProposals;
	public ChildrenOccurencesDetails childrenOccurencesDetails;
	public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
	/**
	 * createMode and scopeCreation take the constants of CreateMBOMEnums.
	 */
	public CreateMode createMode;
	public ScopeCreation scopeCreation;
	public String topRootMfgItemPID;
	public String engConfigFilter;
}
