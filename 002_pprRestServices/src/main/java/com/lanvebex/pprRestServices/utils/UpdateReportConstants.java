/*
 * Holds the string keys used in the update report maps and in the context custom data. It also
 * defines enums for item status, for the kind of change made to an implemented item, and for
 * update outcomes. UpdateReport keeps enum values in entries while building them and swaps in
 * their names at the end.
 */
package com.lanvebex.pprRestServices.utils;

public class UpdateReportConstants 
{
	/**
	 * Custom data key of the shared per-item map. GlobalErrors and GlobalWarnings below serve both
	 * as custom data keys and as top-level report keys.
	 */
	public static final String MfgItemsUpdateReportInfo = "mfgItemsUpdateReportInfo";

	public static final String GlobalErrors = "GlobalErrors";
	public static final String GlobalWarnings = "GlobalWarnings";
	
	public static final String CreatedItems = "CreatedItems";
	
	public static final String GlobalInformation = "GlobalInformation";
	
	public static final String UpdateMbom_DKNumber = "DKNumber";
	public static final String UpdateMbom_TimingInfo = "TimingInfo";
	public static final String UpdateMbom_StartTime = "StartTime";
	public static final String UpdateMbom_EndTime = "EndTime";
	public static final String UpdateMbom_TimeTaken = "TimeTaken";
	public static final String UpdateMbom_InputData = "InputInfo";
	public static final String UpdateMbom_RestWSInputData = "RestWebServiceInputData";
	public static final String UpdateMbom_AdditionalInputData = "AdditionalInputData";

	
	public static final String STATUS = "Status";
	public static final String UPDATE_ACTION = "UpdateAction";
	public static final String IMPLEMENTED_CHG = "ImplementedChange";
	public static final String ERRORS = "Errors";
	public static final String WARNINGS = "Warnings";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String OLD_ITEM = "OldItem";
	public static final String NEW_ITEM = "NewItem";
	public static final String IsIMPLEMENTED_ITEM = "isImplementedItem";
	public static final String IsFasten_Item = "isFastenItem";
	public static final String IsFastener = "isFastener";
	
	/**
	 * Keys of the raw item entry that getReportInfo reads. The old implementing path is preferred
	 * over the old implementing instance PID, and either one takes the place of the old
	 * implemented path when choosing the entry to merge.
	 */
	public static String OldImplementedOccPath = "oldImpltedOccPath";
	public static String OldImplementedRefPID = "oldImpltedRefPID";
	
	public static String OldImplementingOccPath = "oldImpltingOccPath";
	public static String OldImplementingInstPID = "oldImpltingInstPID";
	
	public static String NewImplementedOccPath = "newImpltedOccPath";
	
	public static String NewImplementingOccPath = "newImpltingOccPath";
	public static String NewImplementingInstPID = "newImpltingInstPID";
	
	
	/**
	 * Keys inside OldItem and NewItem. The REF map is keyed by PID, type, name, revision and
	 * title, and the INST map by PID, type and title.
	 */
	public static final String IMPLEMENTED_REF = "implementedRef";
	public static final String IMPLEMENTED_INST = "implementedInst";
	public static final String IMPLEMENTED_TITLE = "implementedTitle";
	public static final String IMPLEMENTED_OCCPATH = "implementedOccPath";
	
	public static final String IMPLEMENTING_REF = "implementingRef";
	public static final String IMPLEMENTING_INST = "implementingInst";
	public static final String IMPLEMENTING_TITLE = "implementingTitle";
	public static final String IMPLEMENTING_OCCPATH = "implementingOccPath";
	
	public static final String SCOPE_LINK = "scopeLink";
	public static final String IMPL_LINK = "implLink";
	
	/**
	 * Key of the nested per-action lists for fasten items, which sit beside the top-level action
	 * lists.
	 */
	public static final String FASTEN_UPDATE_REP = "fastenUpdateReport";
	public static final String REVISED_MFGPARTS = "RevisedMfgParts";
	public static final String REVISED_PARENTS = "RevisedParents";

	public static final String REF = "ref";
	public static final String INST = "inst";
	public static final String PID = "PID";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String REVN = "revision";
	

	/**
	 * Undefined is the starting status, and the first item error lifts it to PartialSuccess. Only
	 * Success with no errors counts as a successful item in the final totals.
	 */
	public static enum ReportStatus
	{
		Undefined,
		Success,
		Failed,
		PartialSuccess
	}
	
	/**
	 * Kept as an enum value in each entry until getMfgItemsUpdateReport replaces it with its name.
	 */
	public static enum ImplementedChange
	{
		None, 
		Unknown,
		NotApplicable,
		Create,
		Delete,
		Evolve,
		ConfiguredMove,
		InstanceModified,
		
		//for non-scoped
		ReplaceByRev_NonScoped,
		ReplaceByNew_NonScoped,
		ReplaceByBranch_NonScoped,
		
		//for scoped instances
		ReplaceByRev_Scoped,
		ReplaceByNew_Scoped,
		ReplaceByBranch_Scoped
	}

	public static enum PossibleUpdateActions
	{
		Created,
		Revised,
		Branched,
		Reused,
		Replaced,
		Evovled,
		Deleted,
		Rerouted,
		NoAction,
		Failed
	}
	
	public static final String Messages = "Messages";
	public static final String UserMessage = "UserMessage";
	public static final String ExceptionMessage = "ExceptionMessage";
	public static final String RootCauseMessage = "RootExceptionMessage";
	public static final String ExceptionStackTrace = "ExceptionStackTrace";	

}
