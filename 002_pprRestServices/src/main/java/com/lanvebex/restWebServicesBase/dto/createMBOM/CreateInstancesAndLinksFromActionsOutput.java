package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;
import java.util.Map;

/**
 * Result of the creation of the implementing instances and links: the response map and the product
 * occurrence paths that failed.
 */
public class CreateInstancesAndLinksFromActionsOutput {
	/**
	 * Values are of mixed types, hence Object; readers must cast what they take out.
	 */
	public Map<String, Object> createdInstances;
	public List<String> failedPrdOccPathStrs;

	public CreateInstancesAndLinksFromActionsOutput() {
	}

	/**
	 * Keeps the given map and list themselves, not copies, so later changes to them show here.
	 */
	public CreateInstancesAndLinksFromActionsOutput(Map<String, Object> createdInstances, List<String> failedPrdOccPathStrs) {
		this.createdInstances = createdInstances;
		this.failedPrdOccPathStrs = failedPrdOccPathStrs;
	}
}
