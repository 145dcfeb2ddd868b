/*
 * Declares shared string keys and enums for manufacturing-item BOM update work, and holds no state
 * or logic of its own. The strings fall into groups: opening IDs, flag names, outcome names for
 * update and replace, input-map parameter names, cache names and scope names. The enums classify
 * item status, product assignment status, update actions, revise and update permission results,
 * PPR types and subtype kinds. Only MfgItemStatus and ProductStatus carry integer codes, read
 * through their getters; the other enums are identified only by their names and their order.
 */
package com.lanvebex.pprRestServices.MfgItem;

public class MfgItemConstants {

	public static final String DK_Number = "";

	public static final String MBOM_UPDATE_ACTION = "MbomUpdateAction";

	public static final String BLOpennessFailed = "BLOpennessFailed";

	/**
	 * Three identifiers with one per operation named in their values: rerouting implement links,
	 * deleting them, and instantiating a manufacturing item.
	 */
	public static final String OpeningIDForRerouteImplLinks = "BLWeb_MbomUpdateRerouteOptions";
	public static final String OpeningIDForDeleteImplLinks = "BLWeb_MbomUpdateDeleteOptions";
	public static final String OpeningIDForCreateMBOM = "MfgItemInstantiationActionBL";

	/**
	 * Flag keys whose values are the same text as the constant names.
	 */
	public static final String isAssembly    = "isAssembly";
	public static final String isUpdateWithEffectivity    = "isUpdateWithEffectivity";

	/**
	 * Outcome names for update and replace; the first two values share the MBOMUpdateFail_ prefix,
	 * ImplLinkUnderMultipleScopes has none, and the replace values all begin with Replace.
	 */
	public static final String MFGUPDATE_PARENT_MFG_READONLY   = "MBOMUpdateFail_ParentMfgIsReadOnly";
	public static final String MFGUPDATE_ROOT_MFG_READONLY     = "MBOMUpdateFail_RootMfgIsReadOnly";
	public static final String MFGUPDATE_ImplLinkUnderMultipleScopes	= "ImplLinkUnderMultipleScopes";
	public static final String REPLACE_MfgItemScopedWithDifferentProduct	= "ReplaceMfgItemScopedWithDifferentProduct";
	public static final String REPLACE_MfgItemParentIsReadOnly   = "ReplaceMfgItemParentIsReadOnly";
	public static final String REPLACE_SelectedItemIsNotMfgItem   = "ReplaceSelectedItemIsNotMfgItem";
	public static final String REPLACE_BY_LATEST_HasNoLatestRevision	= "ReplaceByLatestNoLatestRevision";
	public static final String REPLACE_Success   = "ReplaceOperationSuccess";
	public static final String REPLACE_Warning = "ReplaceOperationWarning";
	public static final String REPLACE_ReplaceAggregationNotAllowed   = "ReplaceAggregationNotAllowed";

	/**
	 * One flag key for each subtype kind also listed in PPRSubTypeKind below; IS_REMMATERIAL is
	 * abbreviated while its value spells out isRemoveMaterial.
	 */
	public static final String IS_PROVIDE = "isProvide";
	public static final String IS_TRANSFORM = "isTransform";
	public static final String IS_FASTEN = "isFasten";
	public static final String IS_MFGPART = "isMfgPart";
	public static final String IS_REMMATERIAL = "isRemoveMaterial";
	public static final String IS_FASTENER = "isFastener";

	// Resulting Product from Operation
	public static final String ResultingPrd = "ResultingProduct";

	// Parameter to identify the newRevision PID
	public static final String  NewRevisionPID = "newRevisionPID";

	// Parameter to identify the fastenInstancePID
	public static final String FastenInstPID = "fastenInstPID";

	public static final String IsAnyGrandChildConsumed = "isAnyGrandChildConsumed";

	// new Mfg Item type
	public static final String NewMfgItemType = "newMfgItemType";

	// RestWS
	public static final String UpdateMBOMRestWSInputMap = "UpdateMBOMRestWSInputMap";
	/**
	 * Values do not share one case convention, and some differ from their constant names:
	 * RootMfgItemPID holds rootMfgItemID and EngCAPID holds engChangeActionID, so search for a key
	 * by its constant rather than its text.
	 */
	public static final String InputMfgItemPID = "InputMfgItemPID";
	public static final String RootMfgItemPID = "rootMfgItemID";
	public static final String InputProductPID = "InputProductPID";
	public static final String RootProductPID = "rootProductID";
	public static final String EngConfigFilter = "engConfigFilter";
	public static final String MfgConfigFilter = "mfgConfigFilter";
	public static final String EngCAPID = "engChangeActionID";
	public static final String MfgCAPID = "MfgCAPID";
	public static final String MbomUpdateMode = "mbomUpdateMode";

	/**
	 * ReviseBehaviorChecks and FastenUpdateForNewFastener use the same names as enums declared
	 * further down; the string constants are keys, the enums are separate types.
	 */
	public static final String IsCreationOnly = "creationOnly";
	public static final String AreRootsBroken = "areRootsBroken";
	public static final String ExcludeWIPProducts = "excludeWIPProducts";
	public static final String ReviseBehaviorChecks = "reviseBehaviorChecks";
	public static final String FastenUpdateForNewFastener = "fastenUpdateForNewFastener";
	public static final String UpdateIntermediateScopedAssemblies = "updateIntermediateScopedAssemblies";
	public static final String IsUpdatingAScopeReroutedSA = "isUpdatingAScopeReroutedSA";
	public static final String PreviousRun_CAAllEventIDs = "previousRun_CAAllEventIDs";
	public static final String RootMfgBOMType = "rootMfgBOMtype";
	public static final String FastenerInstPIDs = "fastenerInstPIDs";
	public static final String JoiningPartInstPIDs = "joiningPartInstPIDs";

	/**
	 * Cache names kept apart from the parameter keys above; PPR_SubTypeKind_Cache and
	 * PPR_SubTypeKind differ only by the Cache suffix in their values.
	 */
	public static final String PPR_Type_Cache = "PPRTypeCache";
	public static final String PPR_SubTypeKind_Cache = "PPRSubTypesKindCache";
	public static final String PPR_SubTypeKind = "PPRSubTypeKind";

	public static final String BrokenMfgItems = "brokenMfgItems";

	/**
	 * TypeOfScope is a key, while FullScope and PartialScope are declared next to it as plain
	 * strings.
	 */
	public static final String TypeOfScope = "typeOfScope";
	public static final String FullScope = "FullScope";
	public static final String PartialScope = "PartialScope";

	/**
	 * Codes run from 1 to 24 in declaration order, so each code equals ordinal() plus one; for
	 * example ScopeGood has ordinal 1 and code 2, and MadeFrom_UseCase_Att_Good has ordinal 23 and
	 * code 24. Inserting or reordering constants without renumbering breaks that match.
	 */
	public enum MfgItemStatus {
		NotApplicable(1),
		ScopeGood(2),
		ScopeToOldRev(3),
		ScopeToNew(4),
		ScopeNoCorrespondingProductOccurence(5),
		ImplGoodWithGoodScope(6),
		ImplCandidatePrdOccWithGoodScope(7),
		ImplCandidatePrdOccWithScopeToOldRev(8),
		ImplCandidatePrdOccButNotCorrespondingScope(9),
		ImplGood(10),
		ImplCandPrdOccToSamePrd(11),
		ImplCandPrdOccToOtherRev(12),
		ImplCandPrdOccToDiffPrd(13),
		ImplNoCandProdOccurence(14),
		IntermediateGood(15),
		IntermediateChildrenNotUptoDate(16),
		ScopeToAncestorBranch(17),
		ImplCandidatePrdOccWithScopeToAncestorBranch(18),
		ImplCandPrdOccToAncestorBranch(19),
		ImplCandidatePrdOccWithGoodScopeEvolveInstance(20),
		ImplCandPrdOccToSamePrdEvolveInstance(21),
		MadeFrom_UseCase_Att_Add(22),
		MadeFrom_UseCase_Att_Remove(23),
		MadeFrom_UseCase_Att_Good(24);

		/**
		 * Boxed Integer, so the getter hands back an object rather than a primitive; compare codes
		 * with equals.
		 */
		private Integer _status;

		MfgItemStatus(Integer status) {
			_status=status;
		}

		public Integer getMfgItemStatus() {
			return _status;
		}

	}

	/**
	 * Codes start at 0 and skip 4, so they are not ordinal(); PartiallyAssigned is ordinal 4 but
	 * code 5, and AssignmentNotFound is ordinal 8 but code 9. Find a status from its code by
	 * scanning values() rather than indexing.
	 */
	public enum ProductStatus {
		NotApplicable(0),          // Parent is Remove Material ==> Child status is NotApplicable
		NotAssigned(1),            // Scope Not Evolved OR Impl Branches Not selected (Perhaps Make) OR NO Branches are Assigned OR Lost the assignment
		AssociatedWithScope(2),    // Impl Branches are Made-From(Scope) but NOT Assigned
		AssignedDirectly(3),       // Scope Not Evolved BUT has ONLY One Assignment
		PartiallyAssigned(5),      // Scope Evolved and Assigned to SAME product occurences for ALL branches.
		AssignedIndirectly(6),     // Scope Evolved but at deeper branch alone (PI-->PA is missing(deleted))
		AssignedMoreThanOnce(7),   // Scope Evolved and Assigned to DIFFERENT product occurences for ALL branches.
		NotAssignable(8),          // Parent Product Is Not assigned
		AssignmentNotFound(9);     // Assignments ARE MISSING for PartialImpl Branch

		private Integer _status;

		ProductStatus(Integer status) {
			_status=status;
		}

		public Integer getProductStatus() {
			return _status;
		}
	}

	/**
	 * No codes are attached, so only the constant names and their order identify an action; the
	 * trailing comments mark three revise entries and one branch entry.
	 */
	public enum UpdateAction {
		None,
		Unknown,
		Ignore,
		Create,
		Delete,
		Reroute,
		EvolveInstance,
		ReplaceByNew,        // revise operation
		ReplaceByNewRev,     // revise operation
		ReplaceByNewBranch,  // branch operation
		ReplaceByExisting,   // revise operation
		ReconnectSL,
		ReconnectSLnIL,
		RerouteIL,
		BLError,
		BLIgnore
	}

	/**
	 * Picks which revision of a product a scope check looks at: the given one, an older one or a
	 * newer one.
	 */
	public enum CheckProductScopeFor {
		GivenProdRevn,
		OlderProdRevn,
		NewerProdRevn
	}

	public enum FastenUpdateForNewFastener {
		ReuseFastenJoiningSameParts,
		ReviseImpactedMfgParts
	}

	/**
	 * Four levels whose names always include the maturity check, adding config checks,
	 * change-control checks or both.
	 */
	public enum ReviseBehaviorChecks {
		OnlyMaturityCheck,
		ConfigAndMaturityChecks,
		ChangeControlAndMaturityChecks,
		ConfigNChangeControlNMaturityChecks
	}

	/**
	 * Values split by prefix into OK_, ReviseErr_ and KO_ groups, plus Unknown.
	 */
	public enum ReviseAllowedStatus {
		Unknown,
		OK_AllowedToRevise,
		ReviseErr_ItemCntrldByCA_ButNoInputCA,
		ReviseErr_ItemCntrldByCA_ButDiffInputCA,
		ReviseErr_ItemCntrldByInputCA_ButIsInROState,
		KO_ItemCntrldByInputCA_AndInReadWriteState,
		KO_ItemNotCntrolledByCA_AndInReadWriteState,
		KO_ItemAlreadyInReadWriteState,
		KO_ItemIsConfiguredWithEvolCriteria
	}

	/**
	 * Same shape as ReviseAllowedStatus but with OK_ and UpdateErr_ prefixes and no KO_ group.
	 */
	public enum UpdateAllowedStatus {
		Unknown,
		OK_Allowed,
		UpdateErr_ItemCntrldByCA_ButNoInputCA,
		UpdateErr_ItemCntrldByCA_ButDiffInputCA,
		UpdateErr_ItemCntrldByInputCA_ButIsInROState,
		UpdateErr_ItemNotCntrldByCA_AndIsInROState
	}

	public enum PPRTypes {
		Unknown,
		Product,
		Process,
		System,
		Resource
	}

	/**
	 * Same six kinds as the IS_ flag keys, plus Unknown first.
	 */
	public enum PPRSubTypeKind {
		Unknown,
		Provide,
		Transform,
		Fasten,
		MfgPart,
		RemMaterial,
		Fastener
	}


}
