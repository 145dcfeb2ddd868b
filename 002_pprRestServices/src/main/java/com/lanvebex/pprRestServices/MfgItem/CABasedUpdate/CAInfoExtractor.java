package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.enovia.changeaction.factory.XChangeActionFactory;
import com.lanvebex.enovia.changeaction.flowdown.IXFlowDownActivity;
import com.lanvebex.enovia.changeaction.flowdown.IXFlowDownElement;
import com.lanvebex.enovia.changeaction.modeler.IXChgAction;
import com.lanvebex.enovia.changeaction.realized.IXRlzdActivity;
import com.lanvebex.enovia.changeaction.realized.IXRlzdChange;
import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;
import com.lanvebex.enovia.changecommon.interfaces.IResourceHandler;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.Context;

import org.slf4j.ext.XLogger;

/**
 * This class finds all information required to apply CA Event to MBOM.
 *
 */
public class CAInfoExtractor {
	private LogContext logContext = null;
	private WebServiceContext _webServiceContext;
	private CustomCache _customCache = null;

	// EBOM CA PID
	private String _engCAPID = "";
	private IXChgAction engCA = null;
	private String _mbomUpdateMode;
	private String _engCATitle = null;

	// Mechanical CA PID
	private String _mfgCAPID = "";
	private IXChgAction mfgCA = null;

	// Flowdown related map
	private List<String> _flowDownedEngCAPIDs;
	private Map<String, Map<CALogEventType, List<Map<String, String>>>> _mfgCARealizedObjInfo;
	private final String ImpactedObjPID = "impactedObjPID";
	private static List<String> supportedUserOperations = Arrays.asList("Add", "Cut", "Replace", "ConfiguredAdd",
			"ConfiguredDelete", "ConfiguredReplace", "ConfiguredMove","EvolveInstance");
	private static IXChangeActionServices chgActionFactory = null;

	/**
	 * Types of the CA events obtained from the realized activities and the CA log.
	 */
	public enum CALogEventType {
		None,
		CreateInstance,
		ModifyInstance,
		DeleteInstance,
		ReplaceInstance,
		ConfigDelete,
		EvolveInstance,
		ConfiguredMove,
		Revise,
		ConfiguredReplace,
		RerouteIL
	}
	
	/**
	 * Ignore the events with these target types
	 */					
	private static Set<String> ignoredTargetTypes = new HashSet<String>(
	    		     Arrays.asList("VPMCfgEffectivity","PLMDocConnection", "PLMFst_MCX", "PLMFst_MCX_X", "PLMFsx_CNX",
	    		    		 		"Requirement Specification", "Requirement", "VPMPort", "3DShape", "Specification Structure"));

	CAInfoExtractor(WebServiceContext webServiceContext, String input, String operationMode) {
		logContext = webServiceContext.getLogContext();
		_customCache = new CustomCache(webServiceContext);
		_webServiceContext = webServiceContext;
		_mfgCARealizedObjInfo = new HashMap<String, Map<CALogEventType, List<Map<String, String>>>>();
		_mbomUpdateMode = operationMode;
		// The mode is compared ignoring case. Only "ebomPush" sets the engineering CA id, and only
		// "flowdown" sets the manufacturing CA id and creates the flowed-down engineering CA list.
		// Any other mode leaves both ids empty.
		if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode)) {
			_engCAPID = input;
		} else if ("flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
			_mfgCAPID = input;
			_flowDownedEngCAPIDs = new ArrayList<String>();
		}
	}

	/**
	 * Retrieve the EngCA object from DB.
	 * 
	 * @throws Exception
	 */
	private void getEngCAFromDB() throws Exception {
		// The factory is cached in a static field shared by all instances and created lazily on
		// first use. The second check reports a factory that could not be created.
		if (chgActionFactory == null) {
			chgActionFactory = XChangeActionFactory.CreateChangeActionFactory();
		}
		if (chgActionFactory == null) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "PushModeMBOMUpdateFail_CAFactoryNull"));
		}
		try {
			// An already loaded CA is reused. setEngCA clears engCA first, so that switching to
			// another PID forces a reload.
			if (engCA == null) {
				engCA = chgActionFactory.retrieveChangeActionFromDb(_webServiceContext.getContext(),
						_engCAPID);
			}
			// The title comes from the "Synopsis" attribute. A missing attribute makes this throw,
			// and the throw is reported as an invalid engineering CA.
			_engCATitle = ((Attribute) engCA.getAttributes(_webServiceContext.getContext()).get("Synopsis"))
					.getValue();
		} catch (Exception ex) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "PushModeMBOMUpdateFail_InvalidEngCA", new String[] { _engCAPID }), ex);
		}
	}

	/**
	 * Retrieve the MfgCA object from DB.
	 * 
	 * @throws Exception
	 */
	private void getMfgCAFromDB() throws Exception {
		if (chgActionFactory == null) {
			chgActionFactory = XChangeActionFactory.CreateChangeActionFactory();
		}
		if (chgActionFactory == null) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "PushModeMBOMUpdateFail_CAFactoryNull"));
		}
		try {
			if (mfgCA == null) {
				mfgCA = chgActionFactory.retrieveChangeActionFromDb(_webServiceContext.getContext(), _mfgCAPID);
			}
		} catch (Exception ex) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "FlowdownMBOMUpdateFail_InvalidMfgCA", new String[] { _mfgCAPID }), ex);
		}
	}
	

	/**
	 * Retrieve all the proposed changes and their realizedObjects from the MfgCA
	 * 
	 * 1) getFlowDown under a MfgCA. 2) Get the flow down elements pointing to the
	 * EngCA Activities (i.e.., "Synchronized" alone ones) and find the EngCAObjects
	 * from the EngCAActivities.
	 * 
	 * @return
	 * @throws Exception
	 */

	Map<String, List<String>> getEngCAsNRealizedObjPIDsFromMfgCAProposedChanges() throws Exception {
		logContext.println("Start getRealizedObjPIDsFromMfgCAProposedChanges()");
		getMfgCAFromDB();
		Map<String, List<String>> engCAnRealizedObjPIDs = new HashMap<String, List<String>>();
		if (mfgCA == null) {
			return engCAnRealizedObjPIDs;
		}
		try {
			List<IXFlowDownActivity> flowDownActivities = mfgCA.getFlowDownActivities(_webServiceContext.getContext(), true);
			logContext.println("  No of flowdowns (RealizedObjs flowed-down) under mfgCA-" + _mfgCAPID + ": " + flowDownActivities.size());
			for (int iter = 0; iter < flowDownActivities.size(); iter++) {
				IXFlowDownActivity fda = flowDownActivities.get(iter);
				List<IXFlowDownElement> allFlowDownElements = fda.getFlowDownElementList();
				String realizedObjPID = fda.getWhere().getObjectId();
				String realizedObjName = _customCache.getRefTitleWithRevision(realizedObjPID);
				logContext.printlnDebug(String.format("  Processing flowdown-%02d: No of flowDownElements under the RealizedObj '%s': %02d", 
						(iter + 1), realizedObjName, allFlowDownElements.size()));
				
				// filtering only the "synchronized" pointed activities
				List<String> caActivityORPath_PIDs = new ArrayList<String>();
				List<IXRlzdActivity> interestedPointedActivities = new ArrayList<IXRlzdActivity>();
				for (int iter1 = 0; iter1 < allFlowDownElements.size(); iter1++) {
					IXFlowDownElement engFlowDownElement = allFlowDownElements.get(iter1);
					String flowedDownElementStatus = engFlowDownElement.getSynchronizationStatus();
					String id = engFlowDownElement.getIdentifier();
					IXRlzdActivity pointedActivity = engFlowDownElement.getPointedElement();
					String mayBeAddedMessage = String.format("    flowDownElement-%02d with [ID, status]: [%s, %s] ", (iter1 + 1), id, flowedDownElementStatus);
					// Only flowdown elements whose status is "Synchronized", in any case,
					// contribute. The id list and the activity list are filled together so that
					// their positions stay aligned.
					if ("Synchronized".equalsIgnoreCase(flowedDownElementStatus)) {
						caActivityORPath_PIDs.add(id);
						interestedPointedActivities.add(pointedActivity);
						mayBeAddedMessage += "is considered";
					} else {
						mayBeAddedMessage += "is ignored!";
					}
					logContext.printlnDebug(mayBeAddedMessage);
				}
						
				logContext.printlnDebug(String.format("  Total number of engRealizedActivities flowed-down from RealizedObj '%s': %02d", realizedObjName, interestedPointedActivities.size()));
				// Realized objs could be flowed down -> engCAs as 1..n mapping
				getRealizedObjPIDs(caActivityORPath_PIDs, interestedPointedActivities, engCAnRealizedObjPIDs);
			}
		} catch (Exception ex) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "PushModeMBOMUpdate_GetRealizedObjsFailed"), ex);
		}

		logContext.println("End getRealizedObjPIDsFromMfgCAProposedChanges()..");
		return engCAnRealizedObjPIDs;
	}

	/**
	 * Returns null unless the mode is "flowdown".
	 */
	List<String> getEngCAList() {
		return _flowDownedEngCAPIDs;
	}

	/**
	 * Update the eng ca title if they are same, flowed down by mfg.ca
	 * 
	 * @param engCAPID
	 * @return
	 * @throws Exception
	 */
	String setEngCA(String engCAPID) throws Exception {
		if ("flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
			_engCAPID = engCAPID;
			engCA = null;
			getEngCAFromDB();
		}
		// In ebomPush mode this returns the title from the last getEngCAFromDB call. It throws
		// NullPointerException if that method has not run yet.
		return new String(_engCATitle);
	}

	String getEngCATitle() {
		return new String(_engCATitle);
	}

	/**
	 * Retrieve all the realized objects linked to the given EngCA It reads only
	 * direct realized elements. i.e., realized PartOfProduct or Part are impacted
	 * objects. No realized elements from product tree.
	 * 
	 * @return
	 * @throws Exception
	 */
	Map<String, List<String>> getEngCAnRealizedObjPIDsFromEngCARealizedChanges() throws Exception {
		logContext.println("Start getRealizedObjPIDsFromEngCARealizedChanges()");
		getEngCAFromDB();
		// Collect the realized objects.
		Map<String, List<String>> engCAnRealizedObjPIDs = new HashMap<String, List<String>>();
		if (engCA == null) {
			return engCAnRealizedObjPIDs;
		}
		try {
			List<IXRlzdChange> rlzdObjList = engCA.getRlzdList(_webServiceContext.getContext());
			logContext.println("No of realizedObjects under engCA-" + _engCAPID + ": " + rlzdObjList.size());
			for (int iter = 0; iter < rlzdObjList.size(); iter++) {
				IXRlzdChange rlzdObject = rlzdObjList.get(iter);
				String realizedObjPID = rlzdObject.getWhereHandler().getURI();
				String realizedObjName = _customCache.getRefTitleWithRevision(realizedObjPID);
				String message = String.format("  RealizedObj-%02d: %s [%s]", (iter + 1), realizedObjPID, realizedObjName);
				logContext.printlnDebug(message);
				List<IXRlzdActivity> rlzdActivityList = rlzdObject.getRlzdActivities();
				logContext.printlnDebug("  No of activities: " + rlzdActivityList.size());
				getRealizedObjPIDs(null, rlzdActivityList, engCAnRealizedObjPIDs);
			}
		} catch (Exception ex) {
			throw new MBOMUpdateException(
					CommonUtils.getNLSMessage(_webServiceContext, "PushModeMBOMUpdate_GetRealizedObjsFailed"), ex);
		}
		logContext.println("End getRealizedObjPIDsFromEngCARealizedChanges()..");
		return engCAnRealizedObjPIDs;
	}
	
	/**
	 * caActivityORPath_PIDs are given while processing flow down elements; they are
	 * null while getting from engCA realized changes.
	 * 
	 * @param caActivityORPath_PIDs
	 * @param rlzdActivityList
	 * @param engCAnRealizedObjPIDs
	 * @throws Exception
	 */
	private void getRealizedObjPIDs(List<String> caActivityORPath_PIDs, List<IXRlzdActivity> rlzdActivityList, Map<String, List<String>> engCAnRealizedObjPIDs) throws Exception {
		if (rlzdActivityList == null) {
			return;
		}
		IResourceHandler beforeAfterHandler = null;
		for (int iter1 = 0; iter1 < rlzdActivityList.size(); iter1++) {
			IXRlzdActivity rlzdActivity = rlzdActivityList.get(iter1);
			String engCAPID = rlzdActivity.getOwnerChangeAction().getChangeActionPhysicalId();
			List<String> realizedObjPIDs = null;
			if (engCAnRealizedObjPIDs.containsKey(engCAPID)) {
				realizedObjPIDs = engCAnRealizedObjPIDs.get(engCAPID);
			} else {
				realizedObjPIDs = new ArrayList<String>();
				engCAnRealizedObjPIDs.put(engCAPID, realizedObjPIDs);
			}
			beforeAfterHandler = rlzdActivity.getWhereHandler();// to know the realized object physical id.

			String realizedActivityOpnNameWithType = rlzdActivity.getOperation().trim();

			if (beforeAfterHandler != null) {
				String realizedObjPID = beforeAfterHandler.getURI();
				String realizedObjType = beforeAfterHandler.getType();
				String caActivityORPath_PID = rlzdActivity.getRealizedPhysicalId();
				if (caActivityORPath_PIDs != null) {
					// In flowdown mode the identifier list was built in step with the activity
					// list, one entry per synchronized element, so index iter1 selects the
					// flowdown element of this activity. Without the list, the activity's own
					// realized physical id is used instead.
					caActivityORPath_PID = caActivityORPath_PIDs.get(iter1);
				}
				logContext.printlnDebug(String.format("	  Activity-%02d under realizedObjPID: %s, with caActivityORPath_PID: %s, Opn: %s", 
						(iter1 + 1), realizedObjPID, caActivityORPath_PID, realizedActivityOpnNameWithType));
				boolean isOperationSupported = false;
				for (String supportedRealizedActivityOpnName : supportedUserOperations) {
					// This is a prefix match, so an operation such as "EvolveInstance Modify" is
					// accepted through "EvolveInstance". An operation that starts with more than
					// one listed name, such as "ConfiguredAdd", is found once per prefix. Each
					// match can append another entry to the flowdown map.
					if (realizedActivityOpnNameWithType.startsWith(supportedRealizedActivityOpnName)) {
						
						isOperationSupported = true;
						if (!realizedObjPIDs.contains(realizedObjPID)
								&& TypesUtil.isProductReferenceType(_webServiceContext, realizedObjType)) {
														
							logContext.printlnDebug("		 Considering this realizedObejct...");
							// to avoid multiple activity realized element already added to the list.
							realizedObjPIDs.add(realizedObjPID);
						}
						if ("flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
							if (!_flowDownedEngCAPIDs.contains(engCAPID)) {
								_flowDownedEngCAPIDs.add(engCAPID);
							}
						}
						
						// Fill the flowdown-map with the corresponding realized impactedObjPIDs
						CALogEventType caLogEventType = getCALogEventTypeFromRealzedActivityOpnName(realizedActivityOpnNameWithType);
						if (caLogEventType != CALogEventType.None) {
							Map<CALogEventType, List<Map<String, String>>> realizedObjDetails = null;
							if (_mfgCARealizedObjInfo.containsKey(realizedObjPID)) {
								realizedObjDetails = _mfgCARealizedObjInfo.get(realizedObjPID);
							} else {
								realizedObjDetails = new HashMap<CALogEventType, List<Map<String, String>>>();
								_mfgCARealizedObjInfo.put(realizedObjPID, realizedObjDetails);
							}

							List<Map<String, String>> impectedObj_n_caActivityPIDs = null;
							if (realizedObjDetails.containsKey(caLogEventType)) {
								impectedObj_n_caActivityPIDs = realizedObjDetails.get(caLogEventType);
							} else {
								impectedObj_n_caActivityPIDs = new ArrayList<Map<String, String>>();
								realizedObjDetails.put(caLogEventType, impectedObj_n_caActivityPIDs);
							}

							String impactedObjPID = getImpactedObjPIDFromRealzedActivity(rlzdActivity,
									caLogEventType);
							Map<String, String> impectedObj_n_caActivityPID = new HashMap<String, String>();
							impectedObj_n_caActivityPID.put(ImpactedObjPID, impactedObjPID);
							impectedObj_n_caActivityPID.put(PPRRestServiceConstants.CA_ActivityORPath_PID,
									caActivityORPath_PID);
							impectedObj_n_caActivityPIDs.add(impectedObj_n_caActivityPID);
						}
					}
				}
				if (!isOperationSupported) {
					logContext.printlnDebug("		 Activity ignored since the operation is not supported!");
				}
			}
		}
	}

	public CALogEventType getCALogEventTypeFromRealzedActivityOpnName(String activityOpnName) {

		CALogEventType caEventType = CALogEventType.None;

		// The order of these checks matters. Any name containing "Add" (Add, ConfiguredAdd)
		// becomes CreateInstance before the other tests run. "EvolveInstance Modify" must be
		// tested before plain "EvolveInstance". "Replace" and "ConfiguredReplace" both become
		// ReplaceInstance. Anything unmatched, including "ConfiguredDelete" written in another
		// case form of the words, stays None.
		if (activityOpnName.contains("Add")) {
			caEventType = CALogEventType.CreateInstance;
		} else if (activityOpnName.equalsIgnoreCase("Cut")) {
			caEventType = CALogEventType.DeleteInstance;
		} else if (activityOpnName
				.equalsIgnoreCase("ConfiguredDelete")) {
			caEventType = CALogEventType.ConfigDelete;
		} else if (activityOpnName.equalsIgnoreCase("EvolveInstance Modify")) {
			caEventType = CALogEventType.ConfiguredMove;
		} else if (activityOpnName.equalsIgnoreCase("EvolveInstance")) {
			caEventType = CALogEventType.EvolveInstance;
		} else if (activityOpnName.contains("Replace")) {
			caEventType = CALogEventType.ReplaceInstance;
		} else if (activityOpnName.contains("ConfiguredMove")) {
			caEventType = CALogEventType.ConfiguredMove;
		}

		return caEventType;
	}

	private String getImpactedObjPIDFromRealzedActivity(IXRlzdActivity rlcActivity, CALogEventType caEventType) throws Exception {
		String impactedObjPID = "";
		// Create, replace and evolve events take their impacted object from the after side;
		// deletes and moves take it from the before side. For None the result stays an empty
		// string.
		switch (caEventType) {
		case CreateInstance:
		case ReplaceInstance:
		case EvolveInstance: {
			impactedObjPID = rlcActivity.getAfterHandler().getURI();
			String msg = "";
			String impactedObjName = _customCache.getInstTitleWithRefTitleNRev(impactedObjPID);
			msg = String.format("		 Obtained impactedObj (after) for this opn of realizedObejct: %s [%s]", impactedObjPID, impactedObjName);
			logContext.println(msg, XLogger.Level.DEBUG);
			break;
		}
		case DeleteInstance:
		case ConfigDelete:
		case ConfiguredMove: {
			impactedObjPID = rlcActivity.getBeforeHandler().getURI();
			String msg = "";
			String impactedObjName = _customCache.getInstTitleWithRefTitleNRev(impactedObjPID);
			msg = String.format("		 Obtained impactedObj (before) for this opn of realizedObejct: %s [%s]", impactedObjPID, impactedObjName);
			logContext.println(msg, XLogger.Level.DEBUG);
			break;
		}
		}

		return impactedObjPID;
	}
	/**
	 * Get the xmlApplicabilityExpression
	 * 
	 * @return
	 * @throws Exception
	 */
	String getXMLApplicabilityExpressionOfEngCA() throws Exception {
		Context context = _webServiceContext.getContext();
		String xmlExpression = "";
		if (engCA == null) {
			return null;
		}
		xmlExpression = engCA.getXMLApplicabilityExpression(context);
		return xmlExpression;
	}

	String getXMLApplicabilityExpressionOfMfgCA() throws Exception {
		Context context = _webServiceContext.getContext();
		String xmlExpression = "";
		if (mfgCA == null) {
			return null;
		}
		xmlExpression = mfgCA.getXMLApplicabilityExpression(context);
		return xmlExpression;
	}

	// Data holders
	private Map<String, Map<CALogEventType, List<CALogEvent>>> _realizedObjCAEvents = null;
	private List<String> _realizedObjPIDs = null;
	private Set<String> _pointedPrdInstLIDsSet = null;

	/*
	 * Supported event operations
	 */
	private static List<String> supportedEventOperations = Arrays.asList("Create", "Delete", "Update");
	private List<String> eventProcessed = new ArrayList<String>();
	private LinkedList<CALogEvent> cloneOfEventsStack=null;
	private static IOxidService oxidService = null;
	private boolean _isKindOfPart = false;
	private boolean _isKindOfReference = false;
	private boolean _isKindOfEBOM = false;
	private boolean _isKindOfInstance = false;
	private boolean _isdeleteOperation = false;

	/*
	 * Identify ECR events and check if there are any Mechanical event associated to this 
	 *
	 * @return
	 * @throws Exception
	 */
	Map<String, Map<CALogEventType, List<CALogEvent>>> getCAEventsFromChangeLog(List<String> realizedObjPIDs, Set<String> pointedPrdInstLIDs) throws Exception{
		// Cache the realized objects
		_realizedObjPIDs = new ArrayList<String>(realizedObjPIDs);
		// With null input the product-instance filter stays null, and the filter is skipped. The
		// unbraced if covers only the assignment that follows it.
		if(pointedPrdInstLIDs!=null)
		// Cache the pointed product instances
		_pointedPrdInstLIDsSet = new HashSet<String>(pointedPrdInstLIDs);

		// Initialize the data holder for CA events
		_realizedObjCAEvents = new HashMap<String, Map<CALogEventType, List<CALogEvent>>>();
					
		// Identify ECR events and check if there are any Mechanical event associated to this 
		LinkedList<CALogEvent> eventsToProcess = CALogEventGetter.getCALogEvents(_webServiceContext, _engCAPID);						
		cloneOfEventsStack = new LinkedList<CALogEvent>();
		cloneOfEventsStack.addAll(eventsToProcess);

		if (!eventsToProcess.isEmpty()){
			int nb = 0;
			logContext.println("CAInfoExtractor.getCAEvents: number of eventsToProcess :  "+eventsToProcess.size()) ;
			
			if (oxidService == null) {
				oxidService = IdentificationServicesProvider.getOxidService();
			}
			
			// The loop runs over eventsToProcess while every removal goes to the separate copy
			// cloneOfEventsStack. Removing from the copy cannot disturb this iteration.
			for (  CALogEvent caCurEvent : eventsToProcess ){
				nb++;
				// These flags are instance fields set by determineEventTargetNOpnType. They must
				// be reset for each event so that the classification of one event does not carry
				// over to the next.
				_isKindOfPart = false;
				_isKindOfReference = false;
				_isKindOfEBOM = false;
				_isKindOfInstance = false;
				_isdeleteOperation = false;
				String rowId = caCurEvent.getRowId();
				String eventOperation = caCurEvent.getOperation();
				String eventUF = caCurEvent.getUserFactName() ;
				String targetType = caCurEvent.getTargetType();
				String msg = String.format("	 Event-%02d: operation: %s, userFact: %s, targetType: %s", nb, eventOperation, eventUF, targetType);
				logContext.println(msg);
				String targetPID = caCurEvent.getTargetPhysicalId();
				String derivedFromPID = caCurEvent.getDerivedFromPhysicalId();
				msg = String.format("	 targetPID: %s, derivedFromPID: %s", targetPID, derivedFromPID);
				logContext.println(msg);
				
				// Check if the target type can be ignored, if yes no further processing is required
				if (ignoredTargetTypes.contains(targetType)){
					// Remove from the event to process
					eventProcessed.add(rowId);
					cloneOfEventsStack.remove(caCurEvent);
					logContext.println("		 Ignoring the event: Target type of the event is "+ targetType );
					continue;
				}
				
				String ownerPID = caCurEvent.getOwnerPhysicalId();
                if(UIUtil.isNotNullAndNotEmpty(ownerPID)){
					// Events owned by a realized object outside the given list are dropped. Events
					// with no owner pass this check.
					if (!_realizedObjPIDs.contains(ownerPID)) {
						String ownerName = _customCache.getRefTitleWithRevision(ownerPID);
						// Remove from the event to process
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(caCurEvent);
						msg = String.format("		 Ignoring the event: RealizedObj %s [%s] is not in list of our interested objects", ownerPID, ownerName);
						logContext.println(msg);
						continue;
					}
				}
				// Handlers for earlier events remove their partner events from cloneOfEventsStack
				// and record their row ids. When the outer loop later reaches such a partner, it
				// is skipped here instead of being handled a second time.
				if ( !eventProcessed.contains(rowId) && cloneOfEventsStack.contains(caCurEvent) ) {
					// Only Create, Delete and Update pass. A "SPLITER" user fact is always
					// dropped.
					if (!supportedEventOperations.contains(eventOperation) || eventUF.equalsIgnoreCase("SPLITER")) {
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(caCurEvent);
						logContext.println("		 CAInfoExtractor.getCAEvents: Operation not supported : " + eventOperation);
						continue;
					}
					Oxid oxid = determineEventTargetNOpnType(_webServiceContext, caCurEvent);
					
					if (_isKindOfPart || _isKindOfReference) {
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(caCurEvent);
						logContext.println("		 Ignoring the event: We donot handle reference changes, but only instance modifications");
						continue;
					}else if (!(_isKindOfEBOM || _isKindOfInstance || _isdeleteOperation)) {
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(caCurEvent);
						String type = targetType;
						if (oxid != null) {
							type = oxid.getType();
						}
						logContext.println("		 Ignoring the event: Target type of the event is neither a relation nor an entity:  " + type);
						continue;
					}

					String targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID);
					String derivedFromName = _customCache.getInstTitleWithRefTitleNRev(derivedFromPID);
					msg = String.format("	 targetObj: %s, derivedFromObj: %s", targetName, derivedFromName);
					logContext.println(msg);
					switch (eventUF) {
					// An empty user fact or "LogUnderAction" marks a logged change with no
					// modeling intent. It is consumed without being recorded.
					case "":
					case "LogUnderAction":
						// Remove from the event to process
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(caCurEvent);
						if (_isKindOfEBOM || _isKindOfInstance) {
							msg = "		 Ignoring the event on Instance: userFact is '" + eventUF + "'";
							logContext.println(msg);
						} else if (_isKindOfPart || _isKindOfReference) {
							msg = "		 Ignoring the event on Reference: userFact is '" + eventUF + "'";
							logContext.println(msg);
						} else {
							logContext.println("		 CAInfoExtractor.getCAEvents: type not supported : " + eventOperation);
						}
						break;
					case "MODIFY":
						if (eventOperation.equals("Create") && _isKindOfInstance) {
							handleNewInstance(caCurEvent);
						} else if (eventOperation.equals("Delete") && _isKindOfInstance) {
							handleDeletedInstance(caCurEvent);
						} else if (eventOperation.equals("Update") && _isKindOfInstance) {
							handleModifiedInstance(caCurEvent);
						} else {
							eventProcessed.add(rowId);
							cloneOfEventsStack.remove(caCurEvent);
							logContext.println("		 Ignoring the event: userFact-MODIFY is not on Instance, with operation " + eventOperation);
						}
						break;
						case "REPLACE":
							handleReplacedInstance(caCurEvent);
							break;
						case "SPLIT":
							handleSplitInstance(caCurEvent);
							break;
						default:
							// Remove from the event to process
							eventProcessed.add(rowId);
							cloneOfEventsStack.remove(caCurEvent);
							logContext.println("		 CAInfoExtractor.getCAEvents: userFact not supported : " + eventUF);
							break;
					}

				}else {
					logContext.println("		 CAInfoExtractor.getCAEvents: Event is already processed, probably as part of a SPLIT event");
				}
			}
		}
		return _realizedObjCAEvents;
	}
	
	// Helper method to determine event target type (Relation or Entity)
	// Helper method to determine event Operation
	// Helper method to determine event target Type
	
	private Oxid determineEventTargetNOpnType(WebServiceContext context, CALogEvent caCurEvent) throws Exception {
		
		Context contextObj = context.getContext();

		String targetPID = caCurEvent.getTargetPhysicalId();
		String opn = caCurEvent.getOperation();
		String type = "";				
		Oxid objOrConn = null;
		
		// Delete events skip the lookup and are always classed as instance deletes, because the
		// loop in getCAEventsFromChangeLog only lets an event through when it has a kind flag set.
		if(!opn.equalsIgnoreCase("Delete")) {
			boolean isKindOfBusinessObject = false;
			boolean isKindOfConnectionNRelationShip = false;
			
			try {
				// Check if the type of the event is an entity or a relation
				objOrConn = oxidService.getOxidFromPid(contextObj, targetPID);
				type = objOrConn.getType();
				isKindOfBusinessObject = objOrConn.getKind().equals(BaseKind.businessobject);
				isKindOfConnectionNRelationShip = (objOrConn.getKind().equals(BaseKind.connection));
			} catch (Exception e) {
				
				// If the oxid lookup throws, the type and kind come from the log record instead.
				// Kind 1 means business object and kind 2 means connection; any other value leaves
				// both false. If the kind text is not numeric, parseInt throws
				// NumberFormatException.
				type = caCurEvent.getTargetType();
				int targetKind =  Integer.parseInt(caCurEvent.getTargetKindOf());
				if (targetKind == 1) {
					isKindOfBusinessObject = true;
				}else if (targetKind == 2) {
					isKindOfConnectionNRelationShip = true;
				}
			}
			
			if (isKindOfBusinessObject) {
				_isKindOfPart = TypesUtil.isGivenTypeBelongingToTargetType(context, type, "Part");
				_isKindOfReference = TypesUtil.isGivenTypeBelongingToTargetType(context, type, "VPMReference");
			}
			// Only connections that are not Part or VPMReference are tested for EBOM or instance
			// kinds. A VPMInstance check that fails falls back to FastenerInstance.
			if (!_isKindOfPart && !_isKindOfReference && isKindOfConnectionNRelationShip) {
				_isKindOfEBOM = TypesUtil.isGivenTypeBelongingToTargetType(context, type, "EBOM");
				_isKindOfInstance = TypesUtil.isGivenTypeBelongingToTargetType(context, type, "VPMInstance");
				if (!_isKindOfInstance) {
					_isKindOfInstance = TypesUtil.isGivenTypeBelongingToTargetType(context, type, "FastenerInstance");
				}
			}
		}else {
			_isdeleteOperation = true;
			_isKindOfInstance = true;
		}
		
		return objOrConn;
	}
	
	
	/*
	 * Handling a new instance:
	 * 
	 * If we already have a UF "Delete" for the same target product pid, it means that
	 * the new instance is a replacer for the deleted instance
	 * => then we expect that we have two UFs: 
	 * 		- "Delete" for instance-A
	 * 		- "Add" for instance-B
	 */
	private void handleNewInstance(CALogEvent currCAEvent) throws Exception {
		String targetPID = currCAEvent.getTargetPhysicalId();
		String actionId = currCAEvent.getActionId();
		
		// Last step to check if delete event exists
		boolean deleteEventNotFound = true;
		for (Iterator it=cloneOfEventsStack.iterator(); it.hasNext();) {
			CALogEvent potentialDeleteEvent = (CALogEvent) it.next();
			String potentialDeleteEventActionId = potentialDeleteEvent.getActionId();
			// Both the action id and the target physical id must match; a delete from another
			// action on the same target does not pair with this create.
			if(potentialDeleteEvent.getOperation().equals("Delete") && potentialDeleteEventActionId.equals(actionId)){
				if(potentialDeleteEvent.getTargetPhysicalId().equals(targetPID)) {
					it.remove();
					deleteEventNotFound = false;
					break;
				}
			}
		}
		
		if(deleteEventNotFound) {
			// Reached only when no "Delete" event with the same action id and target was found in
			// the pending list. A matching delete is consumed by the loop above, so the pair is
			// treated as one change and no CreateInstance is recorded.
			addEventToProcess(CALogEventType.CreateInstance, currCAEvent);
		}
		
	}
	

	/*
	 * Handling a deleted instance:
	 * First step is to check if this is an unConfig_Delete scenario
	 * => Check if a created path exists
	 * If yes, get the associated split update and handle it as a "ConfigDelete"
	 */
	private void handleDeletedInstance(CALogEvent currCAEvent) throws Exception {
		String targetPID = currCAEvent.getTargetPhysicalId();
		
		// First step is to check if this is an unConfig_Delete scenario and get the created split pathelement if any
		CALogEvent associatedSplitCreate = getSplitCreateEvent(targetPID,null);
		
		// Check if a corresponding split event has been found
		if(null != associatedSplitCreate) {
			// Get the split update event of the corresponding linkid keeping attention that the link id of splitUpdate is the target physicalid of the splitCreate
			CALogEvent associatedSplitUpdate = getSplitUpdateEvent(associatedSplitCreate.getDerivedFromPhysicalId(), associatedSplitCreate.getTargetType());
			
			// It is expected to find the associatedSplitUpdate event
			if (null == associatedSplitUpdate) {
				String msg = String.format("		 CAInfoExtractor.handleDeletedInstance: Cannot process the ConfigDelete UF of %s as we couldn't find"
						+ " splitUpdate event corresponding to the splitCreate event of this ConfigDelete UF", targetPID);
				logContext.println(msg,XLogger.Level.WARN);
				cloneOfEventsStack.remove(currCAEvent);
				// Remove from the event to process
				eventProcessed.add(currCAEvent.getRowId());
			}else {				
				// populating the realized objects available list with splitupdate
				setRelatedSplitEventsForModifyUF(currCAEvent,"modifyDelete",associatedSplitCreate, associatedSplitUpdate);
				// Add the modified impacted objects to our list of impactedobjs 
				addEventToProcess(CALogEventType.ConfigDelete, associatedSplitUpdate);
			}
		} else {
			addEventToProcess(CALogEventType.DeleteInstance, currCAEvent);
		}
	}
	
	/*
	 * Handling a modified instance:
	 * First step is to check if this is an unConfig_Move scenario
	 * => Check if a created path exists
	 * If yes, get the associated split update and handle it as a "ConfigMove"
	 */
	private void handleModifiedInstance(CALogEvent currCAEvent) throws Exception {
		if (_isKindOfEBOM) {
		}
		String targetPID = currCAEvent.getTargetPhysicalId();			
		
		// First step is to check if this is an unConfig_Move scenario and get the created split pathelement if any
		CALogEvent associatedSplitCreate = getSplitCreateEvent(targetPID, null);
		
		// Check if a corresponding split event has been found
		if(null != associatedSplitCreate) {
			// Get the split update event of the corresponding linkid keeping attention that the link id of splitUpdate is the target physicalid of the splitCreate
			CALogEvent associatedSplitUpdate = getSplitUpdateEvent(associatedSplitCreate.getDerivedFromPhysicalId(), associatedSplitCreate.getTargetType());
			// It is expected to find the associatedSplitUpdate event
			if (null == associatedSplitUpdate) {
				String msg = String.format("		 CAInfoExtractor.handleModifiedInstance: Cannot process the ConfigMove UF of %s as we couldn't find"
						+ " splitUpdate event corresponding to the splitCreate event of this ConfigMove UF", targetPID);
				logContext.println(msg,XLogger.Level.WARN);
				cloneOfEventsStack.remove(currCAEvent);
				
				// Remove from the event to process
				eventProcessed.add(currCAEvent.getRowId());
			}else {				
				// populating the realized objects available list with splitupdate
				setRelatedSplitEventsForModifyUF(currCAEvent,"modifyUpdate",associatedSplitCreate, associatedSplitUpdate);
				// Add the modified impacted objects to our list of impactedobjs 
				addEventToProcess(CALogEventType.ConfiguredMove, associatedSplitUpdate);
			}
		}else {
			// unConfig Modify is not yet handled we simply remove it from the list of processed UFs
			logContext.println("We are not handling unConfig Modify events yet!",XLogger.Level.WARN);
			cloneOfEventsStack.remove(currCAEvent);
			// Remove from the event to process
			eventProcessed.add(currCAEvent.getRowId());
		}
	}
	
	/*
	 * 1. Handling a Replace instance:
	 * 
	 * If we still have an event with UF "Replace" and targetPID equals derivedfromPID or the opposite
	 * => then we expect that we have two UFs:
	 * 		- "Delete" for instance-A with UF = "REPLACE"
	 * 		- "Add" for instance-B with UF = "REPLACE"
	 * 
	 * 2. Handling a unConfig Replace Instance
	 * 
	 * Check if we have SPLIT create and SPLIT Update for the same target PID (if any)
	 * --- Get SPLIT createEvent if any
	 * --- If exists; check if we have a SPLIT Update for the same targetPID+typeForUpdate
	 * ----- If exists => we have a splitCreate+splitUpdate+Delete+Create => then this is a Category C+ UF
	 * ----- If not => we have a splitCreate only => then this is the initial split+path element creates UFs for a category D
	 * 
	 */
	private void handleReplacedInstance (CALogEvent currCAEvent) throws Exception {
		String operation = currCAEvent.getOperation();
		CALogEvent define_Replace_Delete=null;
		CALogEvent define_Replace_Create=null;
		String msg="";
		String targetName="";
		
		// --------------2 steps to process: --------------
		// ---- 1. We memorize the replaceCreate LinkID and the targetpid of REPLACE delete (to be removed from the events list later on)		
		if (operation.equals("Create")) {
			define_Replace_Create=currCAEvent;
			String derivedFromPID = currCAEvent.getDerivedFromPhysicalId();
			// get the delete event of the replace
			for (Iterator it = cloneOfEventsStack.iterator(); it.hasNext();) {
				CALogEvent oCAEvent1 = (CALogEvent) it.next();
				if( oCAEvent1.getUserFactName().equals("REPLACE") && oCAEvent1.getTargetPhysicalId().equals(derivedFromPID)) {
					define_Replace_Delete=oCAEvent1;
					it.remove();
					break;
				}
			}
			if(define_Replace_Delete==null) {
				targetName = _customCache.getInstTitleWithRefTitleNRev(derivedFromPID);
				msg = String.format("Cannot process the Replace UF of %s as we couldn't find the Delete event corresponding to this Create event", derivedFromPID);
				logContext.println(msg,XLogger.Level.WARN);
				if(UIUtil.isNotNullAndNotEmpty(targetName)) {
					msg = String.format("Cannot process the Replace UF of %s as we couldn't find the Delete event corresponding to this Create event", targetName);
					logContext.println(msg,XLogger.Level.WARN);
				}
			}
		} else if(operation.equals("Delete")) {
			define_Replace_Delete=currCAEvent;
			String targetPID = define_Replace_Delete.getTargetPhysicalId();
			// get the Create event of the replace
			for (Iterator it = cloneOfEventsStack.iterator(); it.hasNext();) {
				CALogEvent oCAEvent1 = (CALogEvent) it.next();
				if( oCAEvent1.getUserFactName().equals("REPLACE") && targetPID.equals(oCAEvent1.getDerivedFromPhysicalId())) {
					define_Replace_Create=oCAEvent1;
					it.remove();
					break;
				}
			}
			// With no partner create, the split lookup here only chooses the name to log. The
			// split create and update it finds are still removed from the pending list.
			if(define_Replace_Create==null) {
				CALogEvent associatedSplitCreate = getSplitCreateEvent(targetPID,null);
				// Check if a corresponding split event has been found
				CALogEvent associatedSplitUpdate =null;
				if(null != associatedSplitCreate) {
					associatedSplitUpdate = getSplitUpdateEvent(associatedSplitCreate.getDerivedFromPhysicalId(), associatedSplitCreate.getTargetType());
				}
				if( associatedSplitUpdate != null){
					String targetPID1 = define_Replace_Delete.getTargetPhysicalId();
					targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID1);
				}
				else{
					targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID);
				}
				msg = String.format("Cannot process the Replace UF of %s as we couldn't find the Create event corresponding to this Delete event", targetPID);
				logContext.println(msg,XLogger.Level.WARN);
				if(UIUtil.isNotNullAndNotEmpty(targetName)) {
					msg = String.format("Cannot process the Replace UF of %s as we couldn't find the Create event corresponding to this Delete event", targetName);
					logContext.println(msg,XLogger.Level.WARN);
				}	
			}
		} else {
			msg = "		 CAInfoExtractor.handleReplaceInstance: Unknown operation '" + operation + "' encountered for Replace UF!";
			logContext.println(msg,XLogger.Level.WARN);
		}
			
		// ---- 2. We check if an spliCre+splitUpdate
				
		if(null != define_Replace_Delete && null != define_Replace_Create){ // Check null tests if we have a replace event
			CALogEvent splitCreateEventObtained = getSplitCreateEvent(define_Replace_Delete.getTargetPhysicalId(),null);
			
			CALogEvent splitUpdateEventObtained=null;
			// if we have obtained the corresponding splitCreate we get its SplitUpdate if also obtained
   			if(null!=splitCreateEventObtained) {
   				splitUpdateEventObtained = getSplitUpdateEvent(splitCreateEventObtained.getDerivedFromPhysicalId(), splitCreateEventObtained.getTargetType());
   			}	
			
   			// Set the list of related split events and the replace events
			setRelatedEventsForReplaceUF(define_Replace_Create,define_Replace_Delete,splitCreateEventObtained,splitUpdateEventObtained);
			// Add the event to the list of impacted objects for the current realized object 
	        addEventToProcess(CALogEventType.ReplaceInstance, define_Replace_Create);
		}else {
			cloneOfEventsStack.remove(currCAEvent);
			// Remove from the event to process
			eventProcessed.add(currCAEvent.getRowId());
		}		
	}
	

	/*
	 * Set related events for REPLACE UF, together with the related SPLIT create and
	 * SPLIT update events when both of them are given.
	 */	
	private void setRelatedEventsForReplaceUF(CALogEvent replaceCreate, CALogEvent replaceDelete, CALogEvent splitCreate, CALogEvent splitUpdate) {
		List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
		replaceCreate.setRelatedEventName("replaceCreate");
		replaceDelete.setRelatedEventName("replaceDelete");
		relatedEvents.add(replaceCreate);
		relatedEvents.add(replaceDelete);
		
		// setting the related split change events received for Replace events
		if(null != splitCreate && null != splitUpdate) {
			// The split events are attached only when both the create and the update are
			// given.
			splitCreate.setRelatedEventName("splitCreate");
			splitUpdate.setRelatedEventName("splitUpdate");
			relatedEvents.add(splitCreate);
			relatedEvents.add(splitUpdate);
		}
		replaceCreate.setRelatedEvents(relatedEvents);
	}
	
	
	/*
	 * Set related events for unConfig modify for a splitCreate for example: when we have a configModify with a linked cut-paste
	 * we will get to process a modifyDelete event if we have a corresponding cut-paste event if no path element in the target
	 */
	private void setRelatedSplitEventsForModifyUF(CALogEvent modifyDelete, String eventName, CALogEvent splitCreate, CALogEvent splitUpdate) {
		List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
		splitCreate.setRelatedEventName("splitCreate");
		splitUpdate.setRelatedEventName("splitUpdate");
		modifyDelete.setRelatedEventName(eventName);
		relatedEvents.add(splitCreate);
		relatedEvents.add(modifyDelete);
		// The modify event is consumed here, not by addEventToProcess, because the split update is
		// the event that gets recorded.
		cloneOfEventsStack.remove(modifyDelete);
		
		/**
		 * Apply the filters on splitcreate or splitupdate event whose ID is not in the list of interested objects!
		 * Since other object events will get filtered in addEventToProcess() stage, while processing the splitupdate event
		 * that is in context here!
		 */
		splitUpdate.setRelatedEvents(relatedEvents);
	}
	
	
	/*
	 * Set related CA events for a SPLIT: the splitUpdate event is set as related event of the splitCreate event
	 */	
	private void setRelatedSplitEvents(CALogEvent splitUpdate, CALogEvent splitCreate) {
		List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
		splitUpdate.setRelatedEventName("splitUpdate");
		splitCreate.setRelatedEventName("splitCreate");
		relatedEvents.add(splitUpdate);
		splitCreate.setRelatedEvents(relatedEvents);
	}
	
	
	/**
	 * Searches pending SPLIT "Create" events on VPMInstance or FastenerInstance types. With
	 * targetPID given it matches on the target; otherwise it matches on derivedFromPID. The match
	 * is removed from cloneOfEventsStack, so each split create can be claimed only once.
	 */
	private CALogEvent getSplitCreateEvent(String targetPID, String derivedFromPID) throws Exception {
		
		CALogEvent associatedSplitCreate = null;
		
		for (Iterator it = cloneOfEventsStack.iterator(); it.hasNext();) {
			CALogEvent oCAEvent1 = (CALogEvent) it.next();
						
			String userFactName = oCAEvent1.getUserFactName();
			String targetType = oCAEvent1.getTargetType();
			String eventOperation = oCAEvent1.getOperation();
			
			if (userFactName.equals("SPLIT") && !ignoredTargetTypes.contains(targetType)) {
				if (eventOperation.equals("Create")) {
					
					//checking type of split Instance
					boolean isKindOfStandardSplitInstance = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext,targetType, "VPMInstance");
					boolean isKindOfFastenerSplitInstance = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext,targetType, "FastenerInstance");
					
					if(isKindOfStandardSplitInstance||isKindOfFastenerSplitInstance) {
						if (targetPID != null) {
							String targetOfSplitCreate = oCAEvent1.getTargetPhysicalId();
							if (targetPID.equals(targetOfSplitCreate)) {
								associatedSplitCreate = oCAEvent1;
								it.remove();
								break;
							}
						} else {
							// targetPID is null so the split create is searched by its derivedFromPID
							String derivedFromOfSplitCreate = oCAEvent1.getDerivedFromPhysicalId();
							if (derivedFromPID != null && derivedFromPID.equals(derivedFromOfSplitCreate)) {
								associatedSplitCreate = oCAEvent1;
								it.remove();
								break;
							}							
						}
					}
				}
			}
		}
		return associatedSplitCreate;
	}
	
	
	/**
	 * Finds a pending SPLIT "Update" whose target id equals targetPID and whose type equals
	 * targetType, ignoring case, and removes it from the pending list. Callers pass the split
	 * create's derived-from id, which links the two events.
	 */
	private CALogEvent getSplitUpdateEvent(String targetPID, String targetType) {
		CALogEvent associatedSplitUpdate = null;
		for (Iterator it = cloneOfEventsStack.iterator(); it.hasNext();) {
			CALogEvent oCAEvent1 = (CALogEvent) it.next();
			
			String userFactName = oCAEvent1.getUserFactName();
			String TargetType = oCAEvent1.getTargetType();
			String eventOperation = oCAEvent1.getOperation();
			
			if (userFactName.equals("SPLIT") && !ignoredTargetTypes.contains(TargetType)) {
				if (eventOperation.equals("Update") && TargetType.equalsIgnoreCase(targetType)) {
					if(oCAEvent1.getTargetPhysicalId().equals(targetPID)) {
						associatedSplitUpdate = oCAEvent1;
						it.remove();
						break;
					}
				} 
			}
		}
		
		return associatedSplitUpdate;
	}
	
	
	/*
	 *  Handling SPLIT Instances
	 * this method handles the case of splitting a path to which a path element is added
	 * Used to handle for a REPLACE (Category C) and category D			
	 */
	private void handleSplitInstance(CALogEvent currCAEvent) throws Exception {
		String operation = currCAEvent.getOperation();
		CALogEvent splitUpdateEvent = null;
		CALogEvent splitCreateEvent = null;
		String msg = "";
		
		/*
		 * Initial checks and store for later treatment
		 */
		if (operation.equals("Create")) {
			splitCreateEvent = currCAEvent;
			// A split create is linked to its update through the update's target, which equals the
			// create's derived-from id. The update branch searches the reverse way.
			splitUpdateEvent = getSplitUpdateEvent(currCAEvent.getDerivedFromPhysicalId(), currCAEvent.getTargetType());			
		} else if (operation.equals("Update")) {
			splitUpdateEvent = currCAEvent;
			splitCreateEvent = getSplitCreateEvent(null, currCAEvent.getTargetPhysicalId());				
		} else{
			msg = "		 CAInfoExtractor.handleSplitInstance: Unknown operation '" + operation + "' encountered for SPLIT UF!";
			logContext.println(msg,XLogger.Level.WARN);								
		}	
		
		// Both halves of a split are needed. When either is missing, the current event is consumed
		// without being recorded.
		if (null == splitCreateEvent || null == splitUpdateEvent){
			String missingEvents = "";
			if (null == splitCreateEvent){
				missingEvents = "Create";
				// both splitevents are missing
				if (null == splitUpdateEvent){
					missingEvents += " and Update events";
				}else {
					missingEvents += " event";
				}
			}else if (null == splitUpdateEvent){
				missingEvents = "Update event";
			}
			msg = "		 CAInfoExtractor.handleSplitInstance: Not able to process this Split event as we couldn't find"
					+ " the split events '" + missingEvents + "'";
			logContext.println(msg,XLogger.Level.WARN);
			cloneOfEventsStack.remove(currCAEvent);
			
			// Remove from the event to process
			eventProcessed.add(currCAEvent.getRowId());
		}else {
			
					
			// checking if this SPLIT is related to a replace, we do this by checking if there is a Replace with the same targetpid and derivedfrompid as our target
			// Once a REPLACE is processed, the REPLACE is removed from the list of events
			CALogEvent replaceCreate = null; 
			CALogEvent replaceDelete = null;
			
			// A REPLACE whose target equals the split target is the delete side; one derived from
			// it is the create side. The scan stops once both are found, but a later match may
			// overwrite an earlier one of the same side.
			for(CALogEvent oCAEvent1 : cloneOfEventsStack) {
				if( oCAEvent1.getUserFactName().equals("REPLACE")) {					
					String id1 = splitCreateEvent.getTargetPhysicalId();
					String id2 = oCAEvent1.getTargetPhysicalId();
					String id3 = oCAEvent1.getDerivedFromPhysicalId();
					if(id1.equals(id2)) {
						replaceDelete=oCAEvent1;
					} else if (id1.equals(id3)){
						replaceCreate=oCAEvent1;
					}			
				}
				if(null != replaceCreate && null != replaceDelete) {
					break;
				}
			}
			// The paired replace events are taken out of the pending list so that the outer loop
			// does not handle them again as a separate REPLACE.
			if(null != replaceCreate && null != replaceDelete) {
				// Remove from the events list
				cloneOfEventsStack.remove(replaceCreate);
				cloneOfEventsStack.remove(replaceDelete);
			}
			
			//for category D -----check for SPLIT + MODIFY,we will have DELETE and CREATE
			//for unconfigMOVE
			CALogEvent splitModifyDelete = null; 
			CALogEvent splitModifyUpdate = null;
			
			// Only the first MODIFY event on the split target is taken, whether it is a Delete or
			// an Update. The first one decides between ConfigDelete and ConfiguredMove.
			for (Iterator itd = cloneOfEventsStack.iterator(); itd.hasNext();) {
				CALogEvent oCALogEvent1 = (CALogEvent) itd.next();
				String userFactName = oCALogEvent1.getUserFactName();
				String operation1 = oCALogEvent1.getOperation();
				if (userFactName.equals("MODIFY")) {
					String targetId = splitCreateEvent.getTargetPhysicalId();
					if(targetId.equals(oCALogEvent1.getTargetPhysicalId())) {
						if("Delete".equalsIgnoreCase(operation1)) {
							splitModifyDelete = oCALogEvent1;
							itd.remove();
							break;
						} else if("Update".equalsIgnoreCase(operation1)) {
							splitModifyUpdate=oCALogEvent1;
							itd.remove();
							break;
						}
					}
				}
			}
			
			
			if(null != replaceCreate && null != replaceDelete){
				// Set the list of related split events and the replace events
				setRelatedEventsForReplaceUF(replaceCreate,replaceDelete,splitCreateEvent,splitUpdateEvent);
				addEventToProcess(CALogEventType.ReplaceInstance, replaceCreate);
			}else if (null!= splitModifyDelete) {
				setRelatedSplitEventsForModifyUF(splitModifyDelete, "modifyDelete", splitCreateEvent, splitUpdateEvent);
				addEventToProcess(CALogEventType.ConfigDelete, splitUpdateEvent);
			}
			else if(null!=splitModifyUpdate) {		
				setRelatedSplitEventsForModifyUF(splitModifyUpdate, "modifyUpdate", splitCreateEvent, splitUpdateEvent);
				addEventToProcess(CALogEventType.ConfiguredMove, splitUpdateEvent);
				String id = splitModifyUpdate.getTargetPhysicalId();
				// Other MODIFY updates on the same target are dropped as part of this move. The
				// row id recorded is the split event's, not the row id of the dropped event.
				for (Iterator itu = cloneOfEventsStack.iterator(); itu.hasNext();) {
					CALogEvent oModifyUpdate = (CALogEvent) itu.next();
					String userFactName2 = oModifyUpdate.getUserFactName();
					String operation2 = oModifyUpdate.getOperation();
					String id2=oModifyUpdate.getTargetPhysicalId();
					if (userFactName2.equals("MODIFY") && "Update".equalsIgnoreCase(operation2)) {
						if(id.equals(id2)) {
							itu.remove();
							eventProcessed.add(currCAEvent.getRowId());
						}
					}
				}

			}
			else {
				String targetType = splitCreateEvent.getTargetType();
				
				// We handle category C split on only VPM and Fastener instances
				//checking type of split Instance
				boolean isKindOfStandardSplitInstance = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext,targetType, "VPMInstance");
				boolean isKindOfFastenerSplitInstance = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext,targetType, "FastenerInstance");
				
				// With no replace or modify partner, a split of a standard or fastener instance
				// counts as an evolve; the split update is attached as its related event. Other
				// types are left unrecorded.
				if(isKindOfStandardSplitInstance || isKindOfFastenerSplitInstance) {
					setRelatedSplitEvents(splitUpdateEvent, splitCreateEvent);
					addEventToProcess(CALogEventType.EvolveInstance, splitCreateEvent);				
				} 	
			}			
		}		
	}
	/*
	 * Verify that the event is a part of interested ProductReference pointed by the updated Reference specification.
	 * the updated Reference specification will be only if Products are given as input for EBOM generate.
	 *  */
	private boolean isEventPartOfInterestedUF(CALogEventType eventType, CALogEvent caCurEvent) {
		boolean  isEventPartOfInterestedUF= true;
		String targetLID = caCurEvent.getTargetLogicalId();
		// A null set means no product filter was given, and every event passes.
		if(_pointedPrdInstLIDsSet!=null) {
			if(!_pointedPrdInstLIDsSet.contains(targetLID)) {
				String ownerPID = caCurEvent.getOwnerPhysicalId();
				String targetPID = caCurEvent.getTargetPhysicalId();
				String ownerName = _customCache.getRefTitleWithRevision(ownerPID);
				String targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID);
				String msg = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\", as it is not a part of interested UF!", eventType, targetPID, ownerPID);
				String msgDetail = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\", as it is not a part of interested UF!", eventType, targetName, ownerName);
				logContext.println(msg);
				logContext.println(msgDetail);
				// Remove from the event to process
				eventProcessed.add(caCurEvent.getRowId());
				cloneOfEventsStack.remove(caCurEvent);
				isEventPartOfInterestedUF =  false;
			}
		}
		return isEventPartOfInterestedUF;
	}
	
	/*
	 * Add the event to the list of impacted objectes for the current realized object 
	 */
	private void addEventToProcess(CALogEventType eventType, CALogEvent currCAEvent) throws Exception{
		// CreateInstance events bypass the pointed-product filter. Every other type is dropped
		// when _pointedPrdInstLIDsSet is set and does not contain the target logical id.
		if (eventType != CALogEventType.CreateInstance && !isEventPartOfInterestedUF(eventType, currCAEvent)) {
			return;
		}
		String ownerPID = currCAEvent.getOwnerPhysicalId();
		
		List<String> impactedObjectPIDs = new ArrayList<String>();
		List<String> caActivityPIDs = new ArrayList<String>();
		
		// With no owner on the event, the impacted objects of every realized object in the
		// flowdown map are gathered. The positions of the two lists stay aligned, so index i of
		// one matches index i of the other.
		if (UIUtil.isNullOrEmpty(ownerPID)) {
			for (String ownerPIDInMap : _mfgCARealizedObjInfo.keySet()) {
				helperToGetImpactedObjNActvtyORPathPIDs(ownerPIDInMap, eventType, impactedObjectPIDs, caActivityPIDs);
			}	
		} else {
			helperToGetImpactedObjNActvtyORPathPIDs(ownerPID, eventType, impactedObjectPIDs, caActivityPIDs);
		}		
		
		String targetPID = currCAEvent.getTargetPhysicalId();
		// For a plain delete, the impacted object recorded from the realized activity is the
		// before instance. The log's instance-of id is compared with it instead of the target id.
		if(eventType==CALogEventType.DeleteInstance) {
			targetPID = currCAEvent.getInstanceOfPhysicalId(); 
		}
		String msgDetail = "";
		if ("flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
			// impactedObjectPIDs is never null here; the check that matters is whether the target
			// was realized or flowed down for this owner and event type.
			if (impactedObjectPIDs == null || !impactedObjectPIDs.contains(targetPID)) {
				String ownerName = _customCache.getRefTitleWithRevision(ownerPID);
				String targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID);
				String msg = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\", as it is not flowdowned as ProposedChange under given mfgCA!", eventType, targetPID, ownerPID);
				msgDetail = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\", as it is not flowdowned as ProposedChange under given mfgCA!", eventType, targetName, ownerName);
				logContext.println(msg);
				logContext.println(msgDetail);
				cloneOfEventsStack.remove(currCAEvent);
				// Remove from the event to process
				eventProcessed.add(currCAEvent.getRowId());
				return;
			}else {
				// indexOf returns the first match. If the same impacted object appears more than
				// once, the activity or path id of its first entry is used.
				int indexOfProposedChangePID = impactedObjectPIDs.indexOf(targetPID);
				
				String messageGivingEngCAPID = caActivityPIDs.get(indexOfProposedChangePID);
				
				// Update the current CAEvent activityORPathPID
				currCAEvent.setRealizedActivityORFlowdownPathPID(messageGivingEngCAPID);
			}
		} else {
			if (impactedObjectPIDs == null || !impactedObjectPIDs.contains(targetPID)) {
				String ownerName = _customCache.getRefTitleWithRevision(ownerPID);
				String targetName = _customCache.getInstTitleWithRefTitleNRev(targetPID);
				String msg = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\"; it may be a part of already processed event!", eventType, targetPID, ownerPID);
				msgDetail = String.format("		 Ignoring the event '%s' of '%s' under RealizedObj \"%s\"; it may be a part of already processed event!", eventType, targetName, ownerName);
				logContext.println(msg);
				logContext.println(msgDetail);
				cloneOfEventsStack.remove(currCAEvent);
				// Remove from the event to process
				eventProcessed.add(currCAEvent.getRowId());
				return;
			} else {
				int indexOfProposedChangePID = impactedObjectPIDs.indexOf(targetPID);
				
				String messageGivingEngCAPID = caActivityPIDs.get(indexOfProposedChangePID);
				
				// Update the current CAEvent activityORPathPID
				currCAEvent.setRealizedActivityORFlowdownPathPID(messageGivingEngCAPID);
			}
		}
				
		Map<CALogEventType, List<CALogEvent>> realizedObjEventsMap = null;
		// The event is grouped under owner and type. When ownerPID was empty, it is stored under
		// that empty or null key.
		if (_realizedObjCAEvents.keySet().contains(ownerPID)) {
			realizedObjEventsMap = _realizedObjCAEvents.get(ownerPID);
		} else {
			// create the inner map of event type vs list of events
			realizedObjEventsMap = new HashMap<CALogEventType, List<CALogEvent>>();
			_realizedObjCAEvents.put(ownerPID, realizedObjEventsMap);
		}

		List<CALogEvent> caEventList = null;
		if (realizedObjEventsMap.keySet().contains(eventType)) {
			caEventList = realizedObjEventsMap.get(eventType);
		} else {
			caEventList = new ArrayList<CALogEvent>();
			realizedObjEventsMap.put(eventType, caEventList);
		}
		
		// add the event to the list
		caEventList.add(currCAEvent);
		cloneOfEventsStack.remove(currCAEvent);
		// Remove from the event to process
		eventProcessed.add(currCAEvent.getRowId());
	}
	
	/**
	 * Helper method to reduce the code duplication!
	 * 
	 * @param ownerPID			ownerPID of the event to process.
	 * @param eventType			Type of the event
	 * @param impactedObjects	Impacted Objs under the ownerPID
	 * @param caActivityPIDs 	flow down/ proposed activityORPath PIDs!
	 * @throws Exception
	 */
	private void helperToGetImpactedObjNActvtyORPathPIDs(String ownerPID, CALogEventType eventType, List<String> impactedObjectPIDs, List<String> caActivityPIDs) throws Exception {
		
		// If the owner has no entry in the flowdown map, a warning is logged and the lists stay
		// empty. The caller then ignores the event because its target cannot be found.
		Map<CALogEventType, List<Map<String,String>>> ownerRealizedCaEvents =_mfgCARealizedObjInfo.get(ownerPID);
		if(ownerRealizedCaEvents==null){
			String ownerName = _customCache.getRefTitleWithRevision(ownerPID);
			String msg = String.format("		 ERROR: Ignoring the event '%s' under RealizedObj-%s \"%s\", since it is not found in the cache _mfgCARealizedObjInfo!", eventType, ownerPID, ownerName);
			logContext.println(msg,org.slf4j.ext.XLogger.Level.WARN);
		}else if (ownerRealizedCaEvents.containsKey(eventType)) {
			List<Map<String, String>> listoRealizedCAImpactPIDActivityPID = ownerRealizedCaEvents.get(eventType);
			for (int i=0;i<listoRealizedCAImpactPIDActivityPID.size();i++) {
				Map<String, String> mapOfRealizedCAImpactPIDActivityPID = listoRealizedCAImpactPIDActivityPID.get(i);
				String impactedObjPID = mapOfRealizedCAImpactPIDActivityPID.get(ImpactedObjPID);
				String activityORPathPID = mapOfRealizedCAImpactPIDActivityPID
						.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
				impactedObjectPIDs.add(impactedObjPID);
				caActivityPIDs.add(activityORPathPID);
			}
		}
	}
}
