package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * Result of the creation of the manufacturing item references: the updated actions, the created
 * items whose children are still to build, the product reference PID of each of these occurrence
 * paths, and the virtual IDs resolved so far.
 */
public class CreateRefsOutputDTO {
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	public Map<String, String> childrenMap;
	public Map<String, String> prdOccPathToRefPIDMap;
	/**
	 * Same role as the field of the same name in CreateRefsInputDTO, now holding the IDs resolved
	 * by this call too.
	 */
	public Map<String, String> virtualIDToMBOMRefMap;

	public CreateRefsOutputDTO() {
	}

	/**
	 * Keeps the given maps themselves, not copies, so later changes to them show here.
	 */
	public CreateRefsOutputDTO(Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap,
			Map<String, String> childrenMap, Map<String, String> prdOccPathToRefPIDMap,
			Map<String, String> virtualIDToMBOMRefMap) {
		this.instantiationActionsMap = instantiationActionsMap;
		this.childrenMap = childrenMap;
		this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
		this.virtualIDToMBOMRefMap = virtualIDToMBOMRefMap;
	}
}
