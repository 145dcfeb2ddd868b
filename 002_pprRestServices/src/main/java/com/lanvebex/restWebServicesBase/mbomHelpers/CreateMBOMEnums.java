package com.lanvebex.restWebServicesBase.mbomHelpers;

/**
 * Enumerations shared by the MBOM creation services.
 */
public final class CreateMBOMEnums {

	/**
	 * Holds only nested enums; never instantiated.
	 */
	private CreateMBOMEnums() {
	}

	/**
	 * What to do for one product occurrence. The constant names are read from and written to
	 * payloads, so "Phanthom" keeps its spelling. The value is the integer by which the business
	 * rule's reply names the action; 0, the value of an unset integer, names none.
	 */
	public enum MfgItemInstantionAction {
		/**
		 * Values start at 1 so that 0, an unset integer, names no action.
		 */
		Create(1),
		Reuse(2),
		Ignore(3),
		Phanthom(4);

		private final int value;

		MfgItemInstantionAction(int value) {
			this.value = value;
		}

		/**
		 * Not ordinal(), which starts at 0 and would shift if the constants were reordered.
		 */
		public int getValue() {
			return value;
		}
	}

	/**
	 * Make creates assemblies for the intermediate products; Buy creates every occurrence as a
	 * leaf.
	 */
	public enum CreateMode {
		Make,
		Buy
	}

	/**
	 * Which created items get a scope link to their product.
	 */
	public enum ScopeCreation {
		ForAllChildren,
		ForLeafChildren,
		None
	}

	/**
	 * Whether the aggregating manufacturing item may be modified under the current work-under
	 * change action, and why not.
	 */
	public enum ParentWorkUnderStatus {
		/**
		 * The constant names are the values written out, so they keep their spelling as declared.
		 */
		isValid,
		isNotValid_As_InputCA_AggMfgCA_AreDifferernt,
		isNotValid_As_NoInputCA_ButAggMfgIsControlledByCA
	}
}
