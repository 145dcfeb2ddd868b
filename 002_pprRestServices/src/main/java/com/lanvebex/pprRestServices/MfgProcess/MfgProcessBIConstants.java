package com.lanvebex.pprRestServices.MfgProcess;

/**
 * Shared string keys and status enums used when filling the BI for manufacturing process updates;
 * the numeric codes in the enums are what consumers read, so changing a code changes the meaning
 * of stored or returned values.
 */
public class MfgProcessBIConstants {

	// Flags required for BI
	static public final String			MFGPROCESS_UPDATE_ACTION	= "MfgProcessUpdateAction";
	/**
	 * Key name is written in lower camel case unlike the other keys; any reader matching on it
	 * must use exactly "isAssembly".
	 */
	public static final String			isAssembly					= "isAssembly";
	public static final String			MFGITEM_ASSIGNMENT_STATUS	= "ItemAssignmentStatus";
	public static final String			MFGPROCESS_UPDATE_STATUS	= "SystemUpdateStatus";

	/**
	 * 
	 * enum to define "actions" requested on a BOMLine
	 *
	 */
	public static enum SuggestedActions {

		/**
		*  The "IGNORE" action is used when unecessary to run the processing on the BomLine for various reasons such as its parent order
		*  type model status (except shared objects).
		*
		*/
		Ignore,

		/**
		 * The "CREATE" action is requested when a scope item needs to be added to the implementation.
		 */
		Create,
		/**
		 * The "DELETE" action is request when a scope item is needed not to be pointed by implementation items.
		 */
		Delete,
		/**
		 * The "REROUTE" action us used when a scope item needs to be reassigned to a new implementation item.
		 */
		Reroute,
		/**
		 * The "REPLACEBUNEWREV" action is requested when a scope item needs to be added to the implementation but is replacing an existing item in the model.
		 */
		ReplaceByNewRev,
		/**
		 * The "REPLACEBYNEW" action is requested when a scope item needs to be added to the implementation but is replacing an existing item in the model.Under another model item (branch)
		 * The item to be replaced and the new branch already exist but are not within the same context.
		 */
		ReplaceByNew,
		/**
		 * The "REPLACEBYEXISTING" code is requested when a scope item needs to be added to the implementation but is replacing an existing item in the model. Within the same context (MfgEBOM)
		 */
		ReplaceByExisting,
		/**
		 * The "REPLACEBG" code is requested when a scope item is already exists in the implementation but has beeen replaced by a new branch
		 */
		ReplaceByNewBranch,
		/**
		 * The "REROUTE SL" code is requested when a scope item needs to change its parent instance in the model representation instead of the mfg model one.  Within the same context (ModelRep)
		 * It means that the current mapped item has been replaced by a new branch.
		 */
		RerouteSL,
		/**
		 * The "DELETE SL action is requested when a scope item is needed not to be pointed by implementation items. Within the same context (Model Rep)
		 */
		DeleteSL,
		/**
		 * The "REROUTE" action us used when a scope item needs to be reassigned to a new implementation item but in a different context Manuf to Model and vice versa.
		 */
		RerouteUP,
		/**
		 * The "DELETE UP action is request when a scope item is needed not to be pointed by implementation items. in a different context Manuf to Model and vice version.
		 */
		DeleteUP,
		/**
		 * The "RerouteSLnIL action is request when a structure scope item needs to be rerouted to  get a good reference for itself in a different context Manuf to Model and vice versa.
		 */
		RerouteSLnIL,
		/**
		 * The "RerouteIL" action is request when a candidate IL item needs to be rerouted to  get a good reference for the scope item.
		 */
		RerouteIL,
		/**
		 * The "AddIL" action is request when a scope item needs to be rerouted to  get a good reference for itself and the candidate does not have an occurrence representing the scope item.
		 */
		AddIL,

		/**
		 * The "EvolveInstance" action is requested when a scope item needs to be evolved from an old physical instance within the implementation.
		 */
		EvolveInstance,

		/**
		 * The "BLError" action is when comind from the UI we cannot find the bomLine in the pathIds.
		 */
		BLError,
		/**
		 * The "RemoveLink" action is requested when a scope item needs to be delinked  because
		 *  not Manufacturable or not supplier.
		 */
		RemoveLink;
	}

	/**
	 * Each constant carries a fixed integer code; codes run 1 to 21 without gaps, so a new status
	 * should take the next free number rather than reuse one.
	 */
	public enum SystemStatus {

		/**
		 * When BomLIst is Empty or BOMLine
		 * has invalid entries
		 */
		NotApplicable(1),
		/**
		 * When scope is pointing to a valid
		 * implementation item
		 */
		ScopeGood(2),
		/**
		 * When scope is pointing to an old
		 * revision of mimplementation item
		 */
		ScopeToOldRev(3),
		/**
		 * When scope is not pointing to any
		 * implementation item
		 */
		ScopeToNew(4),
		/**
		 * When scope is not having any
		 * occurence in implementation
		 */
		ScopeNoCorrespondingItemOccurence(5),
		/***
		 * When implementation is pointing to
		 * a valid scope item.
		 */
		ImplGoodWithGoodScope(6),
		/**
		 * When implementation is pointing to
		 * a valid scope item revision. But
		 * scope item has no occurence in the implementation
		 */
		ImplCandidateItemOccWithGoodScope(7),
		/**
		 * When implementation is pointing to
		 * an old revision of scope and scope
		 * has no occurence in the implementation
		 */
		ImplCandidateItemOccWithScopeToOldRev(8),
		/**
		 * When implementation is pointing to
		 * a valid scope item revision,
		 * but scope has no corresponding occurence in the implementation
		 */
		ImplCandidateItemOccButNotCorrespondingScope(9),
		/**
		 * When implementation is pointing
		 * to invalid scope
		 */
		ImplGood(10),
		/**
		 * When implementation is pointing to another
		 * instance of same item.
		 */
		ImplCandItemOccToSameItem(11),
		/**
		 * When implementation is pointing to
		 * old revision of scope item.
		 */
		ImplCandItemOccToOtherRev(12),
		/**
		 * When implementation is pointing to
		 * a whole new item.
		 */
		ImplCandItemOccToDiffItem(13),
		/**
		 * When implementation is not having
		 * any occurence of scope item.
		 */
		ImplNoCandItemOccurence(14),
		/**
		 * When intermediate of implementation is
		 * valid.
		 */
		IntermediateGood(15),
		/**
		 * When intermediate of implementation has
		 * children items which are not in sync with manf BOM.
		 */
		IntermediateChildrenNotUptoDate(16),

		/**
		 * When scope is pointing to a branch
		 * of the implementation item.
		 */
		ScopeToAncestorBranch(17),
		/**
		 * When the candidate occurrence has a scope
		 * pointing to an ancestor branch.
		 */
		ImplCandidateItemOccWithScopeToAncestorBranch(18),
		/**
		 * When implementation is pointing to
		 * an ancestor branch of scope item.
		 */
		ImplCandItemOccToAncestorBranch(19),

		/**
		 * when the implementation item referenced by the scope is part of a branch and outdated
		 */
		ImplCandidateItemOccWithGoodScopeEvolveInstance(20),

		/**
		 * when the implementation item referenced by the scope is on the same branch but oudated version
		 */
		ImplCandItemOccToSameItemEvolveInstance(21);

		/**
		 * Set once in the constructor and never changed, so each constant always reports the same
		 * code.
		 */
		private Integer	_status;

		private SystemStatus(Integer i) {
			this._status = i;
		}

		/**
		 * Returns the boxed code; compare results with equals, not ==, when the caller holds
		 * another Integer.
		 */
		public Integer getSystemStatus() {
			return this._status;
		}
	}

	/**
	 * Codes here start at 0 and skip 4, so callers cannot treat the code as an ordinal or a dense
	 * index.
	 */
	public enum ItemStatus {

		/**
		 * Zero is the default for items where no assignment status applies.
		 */
		NotApplicable(0),
		/**
		 * Item is present in scope but it is not
		 * associated with any occurence in the implementation
		 */
		NotAssigned(1),
		/**
		 * Item is present in scope but any occurence of
		 * item is associated with any occurence in the implementation
		 */
		AssociatedWithScope(2),
		/**
		 * when Item is assigned directly on the PF
		 */
		AssignedDirectly(3),
		/**
		 * When item has more than one occurence and some of it's occurence
		 * appearing in implementation and some are only in structure
		 */
		PartiallyAssigned(5),

		/**
		 * when ITEM is pointed on the PF via a "IntermediateLine"
		 */
		AssignedIndirectly(6),

		/**
		 * when ITEM is pointed more than once.
		 */
		AssignedMoreThanOnce(7),
		/**
		 * Item is not assignable as it's policy is not created.
		 */
		NotAssignable(8);

		/**
		 * Fixed per constant, like the code in SystemStatus.
		 */
		private Integer	_status;

		private ItemStatus(Integer i) {
			this._status = i;
		}

		/**
		 * Returns the boxed code; same equality caution as getSystemStatus.
		 */
		public Integer getItemStatus() {
			return this._status;
		}
	}
}
