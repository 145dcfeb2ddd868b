/*
 * Wraps an optional plug-in, found through Java's ServiceLoader, that decides how each product
 * occurrence's manufacturing item should be handled, and defines the proposal objects that plug-in
 * returns. The constructor keeps the last IMfgItemCreateOpenness implementation found, and only in
 * that case builds a child WebServiceContext and a ProposalFactory. Callers check isAvailable,
 * then call invoke with a map keyed by occurrence, which the plug-in fills using the factory, and
 * then call close to end the child session. Each proposal carries an Action tag (CREATE, REUSE,
 * IGNORE or BLINVOCATION), the target IDs, and lists of terminal-product details, warnings and
 * error entries that can be added after creation.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IActionProposal;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IActionProposal.Action;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.ICreateActionProposal;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IIgnoreActionProposal;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IProposalFactory;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IReUseActionProposal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class MfgItemCreateOpenness {
	
	/**
	 * Stays null unless an implementation was found; close relies on this null check to decide
	 * whether there is a session to end.
	 */
	WebServiceContext webServiceContext = null;
	/**
	 * When null, isAvailable returns false and invoke does nothing.
	 */
	IMfgItemCreateOpenness externalJavaImplmentation = null;
	/**
	 * Handed to the plug-in so it builds proposals of the concrete types below; it is set only
	 * when a plug-in is found.
	 */
	IProposalFactory proposalFactory = null;

	/**
	 * Each method builds the matching proposal through the shorter constructors. Proposals made
	 * here therefore have proposedByOOTB false, and create proposals have a null made-from list
	 * and a null deformed part map. createInvokeEKLProposal yields a BLInvocationActionProposal.
	 */
	public static class ProposalFactory implements IProposalFactory {

		public IActionProposal createNewMfgItemProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID, String createMfgItemType, String createMfgItemVirtualID) {
			return new CreateActionProposal(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID,
					createMfgItemType, createMfgItemVirtualID);
		}
		public IActionProposal createReUseProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID, String reUseMfgItemPID) {
			return new ReUseActionProposal(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID,
					reUseMfgItemPID);
		}
		public IActionProposal createIgnoreProposal(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID) {
			return new IgnoreActionProposal(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
		}
		public IActionProposal createInvokeEKLProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID) {
			return new BLInvocationActionProposal(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
		}
	}
	/**
	 * Shared state for every proposal kind: the fixed action and occurrence list, the target item
	 * IDs, and terminal-product details and messages that can be added after construction.
	 */
	public static abstract class ActionProposal implements IActionProposal {

		private final Action	   					action;
		private final List<String> 					productOccurrencesList;
		private String 								targetMfgItemPID					= null;
		private String 								targetMfgItemVirtualID				= null;
	
		private List<String>     					terminalPrdChildProductPIDs			= null;
		private List<String>     					terminalPrdScopedMfgItemPIDs		= null;
		private Map<String, Object> 				terminalPrdRefAttributes			= null;
		private List<String> 						warningMessages						= null;
		private List<Map<String, Object>> 			errors								= null;
		
		/**
		 * Private, so only the nested subclasses here can extend it. The occurrence list is kept
		 * as the reference passed in.
		 */
		private ActionProposal(Action action, List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID) {
			
			this.action = action;
			this.productOccurrencesList = productOccurrencesList;
			this.targetMfgItemPID = targetMfgItemPID;
			this.targetMfgItemVirtualID = targetMfgItemVirtualID;
						
			// The four lists start empty so the add methods and doesTerminalProductHasChildren
			// work at once. The reference attribute map stays null until
			// addTerminalProductRefAttrsInfo is called.
			terminalPrdChildProductPIDs = new ArrayList<>();
			terminalPrdScopedMfgItemPIDs = new ArrayList<>();
			warningMessages = new ArrayList<>();
			errors = new ArrayList<>();
		}
		
		public Action getAction() {
			return action;
		}

		public List<String> getProductOccurrencesPIDList() {
			return productOccurrencesList;
		}

		public String getTargetMfgItemPID() {
			return targetMfgItemPID;
		}
		
		public String getTargetMfgItemVirtualID() {
			return targetMfgItemVirtualID;
		}
		
		/**
		 * Appends after any IDs added before; duplicates are kept, and a null argument throws
		 * NullPointerException from addAll.
		 */
		public void addTerminalProductChildrenInfo(List<String> childProductPIDs) {
			this.terminalPrdChildProductPIDs.addAll(childProductPIDs);
		};
		public void addTerminalPrdScopedMfgItemPIDsInfo(List<String> scopedMfgItemPIDs) {
			this.terminalPrdScopedMfgItemPIDs.addAll(scopedMfgItemPIDs);
		}
		
		
		/**
		 * Replaces any map stored before rather than merging into it, and keeps the given map by
		 * reference.
		 */
		public void addTerminalProductRefAttrsInfo(Map<String, Object> terminalPrdRefAttributes) {
			this.terminalPrdRefAttributes = terminalPrdRefAttributes;
		}
		/**
		 * Each string given is appended in order; called with no arguments it adds nothing.
		 */
		public void addWarningMsgs(String... messages ) {
			this.warningMessages.addAll(Arrays.asList(messages));
		}
		public void addWarningMsgs(List<String> messages ) {
			this.warningMessages.addAll(messages);
		}
		/**
		 * Returns the internal list itself, so a caller's changes show up in this proposal; the
		 * terminal-product getters below behave the same way.
		 */
		public List<String> getWarningMsgs() {
			return this.warningMessages;
		}
		
		public boolean doesTerminalProductHasChildren() {
			return !this.terminalPrdChildProductPIDs.isEmpty();
		}
		
		public List<String> getTerminalPrdChildrenPIDs() {
			return this.terminalPrdChildProductPIDs;
		}
		
		public List<String> getTerminalPrdScopedMfgItemPIDs() {
			return this.terminalPrdScopedMfgItemPIDs;
		}
		
		public Map<String, Object> getTerminalPrdRefAttrs() {
			return this.terminalPrdRefAttributes;
		}
		/**
		 * Gives an empty string when no attribute map was set or the map has no "type" key.
		 * Otherwise the value is cast, so a non-String value throws ClassCastException. For
		 * example, attributes {type=Part} yield "Part".
		 */
		public String getTerminalPrdRefType() {
			String refType = "";
			if ( this.terminalPrdRefAttributes != null && this.terminalPrdRefAttributes.containsKey("type")) {
				refType = (String) this.terminalPrdRefAttributes.get("type");
			}
			return refType;
		}
		
		/**
		 * Resolves the message text from the key and arguments, logs the exception with it, then
		 * stores the built error entry in this proposal's errors list. The context must not be
		 * null, because its log context is read.
		 */
		public void printExcepToLogsNAddErrItemToReportInfo(WebServiceContext context, Exception e, String messageKey, String [] messageArgs) {
			String nlsMessage = CommonUtils.getNLSMessage(context, messageKey, messageArgs);
			ExceptionUtil.printExceptionToLogsNConsole(e, context.getLogContext(), nlsMessage);
			Map errorOrWarningMapEntry = UpdateReportUtils.getErrorOrWarningMapEntry(context, e, nlsMessage);
			errors.add(errorOrWarningMapEntry);
		}
	 	

	}
	public static class CreateActionProposal extends ActionProposal implements ICreateActionProposal {

		private final String							createMfgItemType;
		private final String							createMfgItemVirtualID;
		private final boolean							proposedByOOTB;			
		private final List<Map<String,String>>			listEngMadeFrom;	
		private final Map<String, String>				deformedPartMap;

		/**
		 * Used by ProposalFactory. It leaves the made-from list and the deformed part map null and
		 * sets proposedByOOTB to false.
		 */
		public CreateActionProposal(List<String> productOccurrencesList, String targetMfgItemPID,
		String targetMfgItemVirtualID, String createMfgItemType, String createMfgItemVirtualID) {
			
			super(Action.CREATE, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			
			this.createMfgItemType = createMfgItemType;
			this.createMfgItemVirtualID = createMfgItemVirtualID;
			this.listEngMadeFrom = null;
			this.deformedPartMap = null;
			this.proposedByOOTB = false;
		}

		/**
		 * Full form that also carries the made-from links, the deformed part map and the
		 * proposedByOOTB flag, all stored as given.
		 */
		public CreateActionProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID, String createMfgItemType, String createMfgItemVirtualID, List<Map<String,String>> listEngMadeFrom, 
				Map<String, String> deformedPartMap,
				boolean proposedByOOTB) {
			
				super(Action.CREATE, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
				this.createMfgItemType = createMfgItemType;
				this.createMfgItemVirtualID = createMfgItemVirtualID;
				this.listEngMadeFrom = listEngMadeFrom;
				this.deformedPartMap = deformedPartMap;
				this.proposedByOOTB = proposedByOOTB;
		}

		public String getTypeToBeCreated() {
			return createMfgItemType;
		}
		public List<Map<String,String>> getEngMadeFromProposal() {
			return listEngMadeFrom;
		}
		public String getVirtualIDOfTypeToBeCreated() {
			return createMfgItemVirtualID;
		}
		public Map<String, String> getDeformedPartMap() {
			return deformedPartMap;
		}
		public boolean getProposedByOOTB() {
			return proposedByOOTB;
		}


	}
	
	public static class ReUseActionProposal extends ActionProposal implements IReUseActionProposal {

		private final String							reUseMfgItemPID;	
		private final boolean							proposedByOOTB;			

		/**
		 * Shorter form, used by ProposalFactory, which sets proposedByOOTB to false.
		 */
		public ReUseActionProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID, String reUseMfgItemPID) {
			
			super(Action.REUSE, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			this.reUseMfgItemPID = reUseMfgItemPID;
			this.proposedByOOTB = false;
		}
		
		public ReUseActionProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID, String reUseMfgItemPID, boolean proposedByOOTB) {
			
			super(Action.REUSE, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			this.reUseMfgItemPID = reUseMfgItemPID;
			this.proposedByOOTB = proposedByOOTB;
		}

		public String getPIDOfItemToBeReUsed() {
			return reUseMfgItemPID;
		}
		public boolean getProposedByOOTB() {
			return proposedByOOTB;
		}
	}
	
	public static class IgnoreActionProposal extends ActionProposal implements IIgnoreActionProposal {
		
		/**
		 * Public and final, so callers can read it or add to it directly; each instance starts
		 * with its own empty list.
		 */
		public final List<String>   				 		ignoreMessages 						= new ArrayList<>();

		public IgnoreActionProposal(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID) {
			
			super(Action.IGNORE, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
		}

		public void addIgnoreMessage(String message) {
			this.ignoreMessages.add(message);
		}
	
	}
	
	/**
	 * Adds no state of its own and implements no extra proposal interface; only the BLINVOCATION
	 * tag sets it apart.
	 */
	public static class BLInvocationActionProposal extends ActionProposal {
		
		public BLInvocationActionProposal(List<String> productOccurrencesList, String targetMfgItemPID,
				String targetMfgItemVirtualID) {
			
			super(Action.BLINVOCATION, productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID);
			
		}

	}
	
	public MfgItemCreateOpenness(WebServiceContext context) {
		// The last implementation found by the service loader is the one used
		Iterator iterator = ServiceLoader.load(IMfgItemCreateOpenness.class).iterator();
		while (iterator.hasNext()) {
			this.externalJavaImplmentation = (IMfgItemCreateOpenness) iterator.next();
			// A new child context and a new factory are built on each pass. After the loop they
			// belong with the last implementation; if none was found, both stay null.
			this.webServiceContext = new WebServiceContext(context, "MfgItemCreateOpenness", 0L, false);
			this.proposalFactory = new ProposalFactory();
		}
		
		// Without a plug-in the message goes to the caller's log, because the child context was
		// never created.
		if (this.externalJavaImplmentation == null) {
			context.getLogContext().println("MfgItemCreateOpenness :: No Class has been implemented IMfgItemCreateOpenness");
		}
		else {
			this.webServiceContext.getLogContext()
					.println("MfgItemCreateOpenness :: IMfgItemCreateOpenness has been impolemented by this class " + externalJavaImplmentation.getClass().getName());
		}
	}
	/**
	 * Ends the child session only when one was created, so calling it without a plug-in does
	 * nothing.
	 */
	public void close() {
		if (this.webServiceContext != null)
			AuthenticateUtil.closeSession(this.webServiceContext);
	}
	
	public boolean isAvailable() {
		boolean available = false;
		if (this.externalJavaImplmentation != null)
			available = true;
		return available;
	}
	
	/**
	 * The caller's map is passed by reference together with the child context and the factory, so
	 * the plug-in can add proposals to it. Nothing happens without a plug-in.
	 */
	public void invoke(Map<String, IActionProposal> proposalsByOccurrence) {
		if (externalJavaImplmentation != null) {
			this.externalJavaImplmentation.getMfgItemPreferenceForEngItemOccurrence(this.webServiceContext.getContext(), this.proposalFactory, proposalsByOccurrence);
		}
	}
}
