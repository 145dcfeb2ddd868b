package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;
import java.util.Map;

/**
 * Non-phantom children of a product: their occurrence paths (instance PIDs joined by commas), the
 * reference PID of each child instance, and the tree order of each child instance. The public
 * fields are bound by name to and from JSON.
 */
public class ChildrenOccurencesDetails {
	public List<String> childrenOccurences;
	public Map<String, String> instRefIdMap;
	public Map<String, String> instTreeOrderMap;

	/**
	 * No-argument constructor for JSON binding; the fields stay null until set.
	 */
	public ChildrenOccurencesDetails() {
	}

	/**
	 * Keeps the given list and maps themselves, not copies, so later changes to them show here.
	 */
	public ChildrenOccurencesDetails(List<String> childrenOccurences, Map<String, String> instRefIdMap,
			Map<String, String> instTreeOrderMap) {
		this.childrenOccurences = childrenOccurences;
		this.instRefIdMap = instRefIdMap;
		this.instTreeOrderMap = instTreeOrderMap;
	}
}
