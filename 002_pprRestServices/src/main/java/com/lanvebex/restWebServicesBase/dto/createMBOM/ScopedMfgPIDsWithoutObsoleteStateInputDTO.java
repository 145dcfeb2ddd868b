package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;

/**
 * Products whose scoping manufacturing items are looked up, leaving out those in the obsolete
 * state. A null state means the one mapped by the baseline policy.
 */
public class ScopedMfgPIDsWithoutObsoleteStateInputDTO {
	public List<String> prdPIDs;
	/**
	 * Leave null to use the obsolete state mapped by the baseline policy.
	 */
	public String baselineMappedObsoleteState;

	public ScopedMfgPIDsWithoutObsoleteStateInputDTO() {
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public ScopedMfgPIDsWithoutObsoleteStateInputDTO(List<String> prdPIDs, String baselineMappedObsoleteState) {
		this.prdPIDs = prdPIDs;
		this.baselineMappedObsoleteState = baselineMappedObsoleteState;
	}
}
