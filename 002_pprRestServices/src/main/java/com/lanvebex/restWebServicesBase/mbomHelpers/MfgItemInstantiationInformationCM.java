package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import java.util.List;
import java.util.Map;

/**
 * Immutable form of what to do for one product occurrence during MBOM creation. A changed copy is
 * made with {@code copy(cm).field(value).build()}.
 *
 * @param action what to do for the occurrence
 * @param type type of the manufacturing item to create
 * @param reuseReferenceID manufacturing item reference to reuse, or the one created for the occurrence
 * @param targetMfgItem manufacturing item reference under which the instance is created
 * @param createScope whether a scope link to the product is requested
 * @param createImplement whether an implement link to the product occurrence is requested
 * @param virtualID virtual ID of the item to create, shared by occurrences that create one item
 * @param targetMfgVirtualID virtual ID of the target manufacturing item
 * @param listEngMadeFrom engineering "made from" entries of the product, or null
 * @param deformedPartMap deformed part entry of the product, or null
 * @param bProposedByOOTB whether the action is the built-in proposal
 * @param reportInfo messages attached to the occurrence
 */
public record MfgItemInstantiationInformationCM(MfgItemInstantionAction action, String type, String reuseReferenceID,
		String targetMfgItem, boolean createScope, boolean createImplement, String virtualID, String targetMfgVirtualID,
		List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap, boolean bProposedByOOTB,
		ReportInfo reportInfo) {

	/**
	 * The String fields are never null: a null becomes "", so callers may test them with isEmpty().
	 * A null report becomes an empty one.
	 */
	public MfgItemInstantiationInformationCM {
		// listEngMadeFrom and deformedPartMap are kept as given, null included, and are shared
		// with the caller, not copied. The action is also kept as given, even when null.
		type = emptyIfNull(type);
		reuseReferenceID = emptyIfNull(reuseReferenceID);
		targetMfgItem = emptyIfNull(targetMfgItem);
		virtualID = emptyIfNull(virtualID);
		targetMfgVirtualID = emptyIfNull(targetMfgVirtualID);
		// The default report has nothing created, an empty instance ID and no error. Sharing a
		// report between copies cannot leak changes, because its error list is unmodifiable.
		if (reportInfo == null)
			reportInfo = new ReportInfo.Builder().build();
	}

	private static String emptyIfNull(String s) {
		return s != null ? s : "";
	}

	/**
	 * @return a builder holding every field of the given information
	 */
	public static Builder copy(MfgItemInstantiationInformationCM cm) {
		return new Builder(cm);
	}

	/**
	 * This builder can only be reached through copy(), so every field starts from an existing
	 * record. Fields that have no setter here keep the copied value.
	 */
	public static class Builder {
		private MfgItemInstantionAction action;
		private String type;
		private String reuseReferenceID;
		private String targetMfgItem;
		private boolean createScope;
		private boolean createImplement;
		private String virtualID;
		private String targetMfgVirtualID;
		private List<Map<String, String>> listEngMadeFrom;
		private Map<String, String> deformedPartMap;
		private boolean bProposedByOOTB;
		private ReportInfo reportInfo;

		private Builder(MfgItemInstantiationInformationCM cm) {
			this.action = cm.action;
			this.type = cm.type;
			this.reuseReferenceID = cm.reuseReferenceID;
			this.targetMfgItem = cm.targetMfgItem;
			this.createScope = cm.createScope;
			this.createImplement = cm.createImplement;
			this.virtualID = cm.virtualID;
			this.targetMfgVirtualID = cm.targetMfgVirtualID;
			this.listEngMadeFrom = cm.listEngMadeFrom;
			this.deformedPartMap = cm.deformedPartMap;
			this.bProposedByOOTB = cm.bProposedByOOTB;
			this.reportInfo = cm.reportInfo;
		}

		public Builder action(MfgItemInstantionAction value) { this.action = value; return this; }
		public Builder type(String value) { this.type = value; return this; }
		public Builder reuseReferenceID(String value) { this.reuseReferenceID = value; return this; }
		public Builder targetMfgItem(String value) { this.targetMfgItem = value; return this; }
		public Builder createScope(boolean value) { this.createScope = value; return this; }
		public Builder reportInfo(ReportInfo value) { this.reportInfo = value; return this; }

		/**
		 * This goes through the canonical constructor, so changed copies also get the null-to-""
		 * rule and the default report. Example: type(null) builds with type "".
		 */
		public MfgItemInstantiationInformationCM build() {
			return new MfgItemInstantiationInformationCM(action, type, reuseReferenceID, targetMfgItem, createScope,
					createImplement, virtualID, targetMfgVirtualID, listEngMadeFrom, deformedPartMap, bProposedByOOTB,
					reportInfo);
		}
	}
}
