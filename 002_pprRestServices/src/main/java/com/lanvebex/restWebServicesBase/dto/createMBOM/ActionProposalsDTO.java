package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable form of the create, reuse and ignore proposals of an MBOM creation, each map keyed by
 * the aggregating product PID. The public fields are bound by name to and from JSON.
 */
public class ActionProposalsDTO {
	public Map<String, Create> createProposals = new HashMap<>();
	public Map<String, ReUse> reUseProposals = new HashMap<>();
	public Map<String, Ignore> ignoreProposals = new HashMap<>();

	/**
	 * The no-argument constructors let JSON binding create the DTOs, so keep them.
	 */
	public ActionProposalsDTO() {
	}

	public ActionProposalsDTO(Map<String, Create> createProposals, Map<String, ReUse> reUseProposals,
			Map<String, Ignore> ignoreProposals) {
		// The maps are kept, not copied: later changes by the caller show here, and a null
		// argument leaves a null map.
		this.createProposals = createProposals;
		this.reUseProposals = reUseProposals;
		this.ignoreProposals = ignoreProposals;
	}

	/**
	 * Fields common to the three proposals. The terminal product lists start empty and are never
	 * null unless a payload sets them so; the reference attributes stay null until added.
	 */
	public static abstract class Proposal {
		public List<String> productOccurrencesList;
		public String targetMfgItemPID;
		public String targetMfgItemVirtualID;
		public List<String> terminalPrdChildProductPIDs = new ArrayList<>();
		public List<String> terminalPrdScopedMfgItemPIDs = new ArrayList<>();
		public Map<String, Object> terminalPrdRefAttributes;

		protected Proposal() {
		}

		protected Proposal(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID) {
			// Stored as given; the occurrence list is not copied.
			this.productOccurrencesList = productOccurrencesList;
			this.targetMfgItemPID = targetMfgItemPID;
			this.targetMfgItemVirtualID = targetMfgItemVirtualID;
		}

		/**
		 * Appends to the list. A null argument throws NullPointerException.
		 */
		public void addTerminalProductChildrenInfo(List<String> childProductPIDs) {
			this.terminalPrdChildProductPIDs.addAll(childProductPIDs);
		}

		public void addTerminalPrdScopedMfgItemPIDsInfo(List<String> scopedMfgItemPIDs) {
			this.terminalPrdScopedMfgItemPIDs.addAll(scopedMfgItemPIDs);
		}

		public void addTerminalProductRefAttrsInfo(Map<String, Object> refAttributes) {
			// Replaces rather than merges, keeping the caller's map itself.
			this.terminalPrdRefAttributes = refAttributes;
		}
	}

	/**
	 * Proposal to create a manufacturing item of the given type.
	 */
	public static class Create extends Proposal {
		public String createMfgItemType;
		public String createMfgItemVirtualID;
		public List<Map<String, String>> listEngMadeFrom;
		public Map<String, String> deformedPartMap;
		public boolean proposedByOOTB;

		public Create() {
		}

		/**
		 * Unlike ReUse and Ignore, this takes no scoped manufacturing item PIDs. Add them with
		 * addTerminalPrdScopedMfgItemPIDsInfo.
		 */
		public Create(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID,
				String createMfgItemType, String createMfgItemVirtualID, List<Map<String, String>> listEngMadeFrom,
				Map<String, String> deformedPartMap, boolean proposedByOOTB) {
			super(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			this.createMfgItemType = createMfgItemType;
			this.createMfgItemVirtualID = createMfgItemVirtualID;
			this.listEngMadeFrom = listEngMadeFrom;
			this.deformedPartMap = deformedPartMap;
			this.proposedByOOTB = proposedByOOTB;
		}
	}

	/**
	 * Proposal to reuse an existing manufacturing item.
	 */
	public static class ReUse extends Proposal {
		public String reUseMfgItemPID;
		public boolean proposedByOOTB;

		public ReUse() {
		}

		public ReUse(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID,
				String reUseMfgItemPID, boolean proposedByOOTB, List<String> terminalPrdScopedMfgItemPIDs) {
			super(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			this.reUseMfgItemPID = reUseMfgItemPID;
			this.proposedByOOTB = proposedByOOTB;
			// Copies the PIDs into the list that starts empty. Null throws NullPointerException.
			addTerminalPrdScopedMfgItemPIDsInfo(terminalPrdScopedMfgItemPIDs);
		}
	}

	/**
	 * Proposal to create nothing for the occurrence, with the reasons.
	 */
	public static class Ignore extends Proposal {
		public List<String> ignoreMessages = new ArrayList<>();

		public Ignore() {
		}

		public Ignore(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID,
				List<String> ignoreMessages, List<String> terminalPrdScopedMfgItemPIDs) {
			super(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			// The messages are copied into this proposal's own list, so the argument can be
			// reused. Null throws NullPointerException.
			this.ignoreMessages.addAll(ignoreMessages);
			addTerminalPrdScopedMfgItemPIDsInfo(terminalPrdScopedMfgItemPIDs);
		}
	}
}
