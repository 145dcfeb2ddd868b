package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * Result of the creation of the manufacturing item references: the updated actions, the created
 * items whose children are still to build (occurrence path to reference PID), and the product
 * reference PID of each of these occurrence paths.
 */
public class CreateReferencesFromActionsOutput {
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	/**
	 * Keyed by occurrence path like instantiationActionsMap; the value is the created reference
	 * PID.
	 */
	public Map<String, String> childrenMap;
	/**
	 * Same keys as childrenMap, but the value is the product reference PID.
	 */
	public Map<String, String> prdOccPathToRefPIDMap;

	public CreateReferencesFromActionsOutput() {
	}

	/**
	 * Keeps the given maps themselves, not copies, so later changes to them show here.
	 */
	public CreateReferencesFromActionsOutput(Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap,
			Map<String, String> childrenMap, Map<String, String> prdOccPathToRefPIDMap) {
		this.instantiationActionsMap = instantiationActionsMap;
		this.childrenMap = childrenMap;
		this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
	}
}
