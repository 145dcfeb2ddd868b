package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * Which process families a manufacturing item type belongs to: process transform, process provide,
 * and whether it is a process leaf.
 */
public class ProcessTypeBelonging {
	/**
	 * Nothing here makes the three flags exclusive; a type may set several or none.
	 */
	public boolean isProcessTransform;
	public boolean isProcessProvide;
	public boolean isProcessLeaf;

	/**
	 * For JSON binding; all three flags start false.
	 */
	public ProcessTypeBelonging() {
	}

	public ProcessTypeBelonging(boolean isProcessTransform, boolean isProcessProvide, boolean isProcessLeaf) {
		this.isProcessTransform = isProcessTransform;
		this.isProcessProvide = isProcessProvide;
		this.isProcessLeaf = isProcessLeaf;
	}
}
