package com.lanvebex.pprRestServices.itf.spi;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Extension point that lets a provider propose, per engineering item occurrence, whether to
 * create, reuse, ignore or run a business-logic action.
 */
public interface IMfgItemCreateOpenness {

	/**
	 * 
	 * @param context
	 * @param proposalFactory factory used to build the proposals
	 * @param exisitingProposalList A Map of PID as Key and proposal as Value.
	 * 		  PID here refers to Engineering Item occurrence PID
	 */

	public void getMfgItemPreferenceForEngItemOccurrence(Context context, 
															IProposalFactory proposalFactory, 
															Map<String, IActionProposal> exisitingProposalList);

	/**
	 * Builds the proposal variants; each takes the occurrence PIDs it covers together with the
	 * terminal product reference type and PID.
	 */
	public static interface IProposalFactory {
		IActionProposal createNewMfgItemProposal(List<String> engItemOccurrencePIDs,
				String mfgItemTypeToBeCreated, String mfgItemVirtualIDToBeCreated, String terminalPrdRefType, String terminalPrdRefPID);

		IActionProposal createReUseProposal(List<String> engItemOccurrencePIDs,
				String mfgItemPIDToBeReUsed,  String terminalPrdRefType, String terminalPrdRefPID);
		
		IActionProposal createIgnoreProposal(List<String> engItemOccurrencePIDs,
				String terminalPrdRefType, String terminalPrdRefPID);
	
		IActionProposal createInvokeEKLProposal(
                List<String> engItemOccurrencePIDs,
                String terminalPrdRefType, String terminalPrdRefPID);

	}

	public static interface IActionProposal {
		/**
		 * BLINVOCATION pairs with createInvokeEKLProposal; the other values pair with the create,
		 * reuse and ignore factory methods.
		 */
		public enum Action {
			CREATE, REUSE, IGNORE, BLINVOCATION
		}

		Action getAction();

		List<String> getProductOccurrencesPIDList();

		/**
		 * Returns an empty string if no Existing Instance is found and "createInstance" Action is proposed.
		 */
		String getTargetMfgItemPID();

		/**
		 * Returns an empty string if Existing Instance is found and "createInstance" Action is NOT proposed.
		 * Format MfgItem/<int>
		 */
		String getTargetMfgItemVirtualID();

		boolean doesTerminalProductHasChildren();

		List<String> getTerminalPrdChildrenPIDs();

		/**
		 * Scoped Mfg items under the Terminal Product obtained though EngItem occurrences
		 *
		 *
		 * @return Scoped Mfg item PID List
		 */
		List<String> getTerminalPrdScopedMfgItemPIDs();

		/**
		 * Returns All Mutable and Configured Attributes of Instance (Product Reference)
		 *
		 * When scoping a simple product, the product itself is reported as terminal product
		 *
		 * @return Key Value pair of Attributes and Attribute Values
		 */
		Map<String, Object> getTerminalPrdRefAttrs();

		/**
		 * "Ptm_AlternateRep" Indicates Alternate Representation
		 * "Ptm_BOMVPLMItemInstance" Indicates Product Node
		 */
		String getTerminalPrdRefType();

		void addWarningMsgs(String... messages);

		void addWarningMsgs(List<String> messages);

		List<String> getWarningMsgs();

	}

	/**
	 * Proposal carrying the type and virtual ID of the MfgItem to create.
	 */
	public static interface ICreateActionProposal extends IActionProposal {
		
		String getTypeToBeCreated();
		String getVirtualIDOfTypeToBeCreated();
		
	}

	/**
	 * Proposal carrying the PID of an existing MfgItem to reuse.
	 */
	public static interface IReUseActionProposal extends IActionProposal {
		
		String getPIDOfItemToBeReUsed();
	}
	
	public static interface IIgnoreActionProposal extends IActionProposal {
		void addIgnoreMessage(String message);
	}

}
