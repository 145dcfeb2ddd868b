/*
 * Shared constants and enums for the status computation: the keys of the nested result map,
 * attribute names, the separator for PID paths, and the status and link-type values. The result
 * map is filled using these keys and the enums' names.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

public class BIConstants {

	//MISC Constants
	public static final String MFGITEM_ASSIGNMENT_STATUS = "ItemAssignmentStatus";
	/**
	 * Top-level result keys. The computation creates both as empty maps up front, so they are
	 * present even when no systems or items are given.
	 */
	public static final String MFGPROCESS_UPDATE_STATUS  = "SystemUpdateStatus";
	/**
	 * Splits a comma-joined PID path, and the last segment is read as the implemented reference
	 * PID: "A,B,C" gives "C".
	 */
	public static final String PATH_SEPERATOR = ",";
	public static final String SR_USAGEPOINT = "SemanticRelation|PLM_UsagePointReference";
	
	public static final String ATTR_PID = "PID";
	public static final String ATTR_KIND = "kind";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_PHYSICALID = "physicalid";
	public static final String ATTR_MAJORID = "majorid";
	public static final String ATTR_LOGICALID = "logicalid";
	public static final String ATTR_PROXYSTAMP = "proxystamp";
	
	//Result Map Keys
	public static final String RESULT_KEY_STATUS 				 = "status";
	public static final String RESULT_KEY_LINK_PID 				 = "linkPID";
	public static final String RESULT_KEY_USAGEPOINT_SID 		 = "usagePointSID";
	public static final String RESULT_KEY_LINK_IS_BROKEN  		 = "isLinkBroken";
	public static final String RESULT_KEY_PONITED_REF_PID 		 = "pointedRefPID";
	public static final String RESULT_KEY_IMPLEMENTED_REF_PID 	 = "implementedRefPID";
	public static final String RESULT_KEY_PONITED_OCC_PATH 		 = "pointedOccPath";
	public static final String RESULT_KEY_IMPLEMENTED_OCC_PATH	 = "implementedOccPath";
	public static final String RESULT_KEY_CANDIDATES 			 = "candidates";
	public static final String RESULT_KEY_CANDIDATE_REF_PID 	 = "candidateRefPID";
	public static final String RESULT_KEY_CANDIDATE_INST_PID 	 = "candidateInstPID";
	public static final String RESULT_KEY_CANDIDATE_OCC_PATH 	 = "candidateOccPath";
	public static final String RESULT_KEY_CANDIDATE_RELATION 	 = "candidateRelation";
	public static final String RESULT_KEY_IMPACTED_SCOPES  		 = "impactedScopes";
	public static final String RESULT_KEY_IMPACTED_CTXSCOPES 	 = "impactedContextualScopes";
	public static final String RESULT_KEY_IMPACTED_OCC_OCC_IMPLEMENT = "impactedOccOccImplementLinks";
	public static final String RESULT_KEY_IMPACTED_OCC_REF_IMPLEMENT = "impactedOccRefImplementLinks";
	public static final String RESULT_KEY_IMPACTED_REF_OCC_IMPLEMENT = "impactedRefOccImplementLinks";
	public static final String RESULT_KEY_IMPACTED_USAGEPOINTS    = "impactedUsagePoints";
	public static final String RESULT_KEY_ROLE = "role";
	public static final String RESULT_KEY_CUSTO_ROLE = "custorole";
	public static final String RESULT_KEY_DIMENSION = "dimension";
	public static final String RESULT_KEY_QUANTITY = "quantity";
	
	//Enums
	public enum SystemStatus {
		UpToDate,
		InDirectlyImpacting,
		DirectlyImpacting
	}
	
	public enum ItemStatus {
		Assignable,
		Assigned,
		Assigned_OneAdd,
		Assigned_AllAdd,
		Assigned_AllRemove,
		Assigned_AddNRemove,
		NonAssignable
	}

	public enum CandidateRelation {
		ReplacedByRevision,
		ReplacedByBranch,
		ReplacedByNewObject,
		None
	}

	public enum ScopeLinkType {
		Scope,
		PartialScope
	}
	
	/**
	 * Each constant sends an implement link's info to its own result list through a switch with no
	 * default, so a new constant would not appear in the output.
	 */
	public enum InstanceLinkType {
		ContextualScope,
		OccurrenceToOccurrence,
		OccurrenceToReference,
		ReferenceToOccurence
	}

}
