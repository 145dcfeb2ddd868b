package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.enovia.changeaction.interfaces.IChangeAction;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.enovia.changeaction.interfaces.IRealizedActivity;
import com.lanvebex.enovia.changeaction.interfaces.IRealizedChange;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * I/P: ChangeAction PID
 * O/P: List of Realized Objects with their events
 */
class CAInfoExtractor {
	LogContext logContext = null;
	
	private WebServiceContext _webServiceContext = null;
	private String _caPID = ""; // Change Action PID
	private IChangeAction myCA = null;
	private static List<String> supportedUserOperations = Arrays.asList("Add", "Cut", "Replace", "ConfiguredAdd",
			"ConfiguredDelete", "ConfiguredReplace");

	/**
	 * 
	 * @param wsContext
	 * @param CAPID
	 */
	CAInfoExtractor(WebServiceContext wsContext, String CAPID) {
		logContext = wsContext.getLogContext();
		_webServiceContext = wsContext;
		this._caPID = CAPID;
	}

	 // CA factory
     private static final String caFactoryClassName = "com.lanvebex.enovia.changeaction.servicesimpl.ChangeActionServices";
     private static IChangeActionServices chgActionFactory = null;

	/**
	 * Loads the change action from the database, if it isn't loaded yet.
	 * @throws Exception
	 */
	private void getCAFromDB() throws Exception {
		
		// The factory is static and created once by reflection, so all extractors share it; the CA
		// itself is cached per instance in myCA.
		if(chgActionFactory == null){
			 chgActionFactory = (IChangeActionServices) Class
							.forName(caFactoryClassName).newInstance();
		}
		
		if(myCA==null){
			myCA = chgActionFactory.retrieveChangeActionFromDatabase(_webServiceContext.getContext(), _caPID);
		}
	}
	
	/**
	 * Collects the unique PIDs of the product realized objects of the CA
	 * that have at least one activity with a supported operation.
	 *  
	 * @return
	 * @throws Exception
	 */
	List<String> getRealizedObjPIDsFromCASchema() throws Exception{
		logContext.println("Start getRealizedObjPIDsFromCASchema()");
		
		Context context = _webServiceContext.getContext();
		getCAFromDB();
		
		List<String> realizedObjPIDs = new ArrayList<String>();
		if(myCA==null){
			return realizedObjPIDs;
		}

		List<IRealizedChange> realizedObjects = myCA.getRealizedChanges(context);
		logContext.println("No of realizedObjects under CA-" + _caPID + ": " + realizedObjects.size());
		
		for (int rIndex =0; rIndex < realizedObjects.size(); rIndex++) {
			IRealizedChange rchng = realizedObjects.get(rIndex);
			
			String realizedPID = rchng.getWhere().getObjectId();
			List<IRealizedActivity> activities = rchng.getActivites();
			logContext.println("   RealizedObj-" + (rIndex+1) + " " + realizedPID + ": No of activities are " + activities.size());
			
			for (int aIndex = 0; aIndex < activities.size(); aIndex++) {
				IRealizedActivity activity = activities.get(aIndex);

				BusinessObject activityBO = activity.getWhere();
				String operationName = activity.getOperation().trim();
				
				// Activities without a business object are skipped entirely, including for the
				// supported-operation test.
				if (activityBO != null) {
					logContext.println("\t  Activity-" + (aIndex + 1) + " operation: " + operationName);
					
					// A realized object is added at most once, on its first activity with a
					// supported operation that is also a product; later activities are not checked
					// again.
					if( !realizedObjPIDs.contains(realizedPID)
							&& supportedUserOperations.contains(operationName) ){
						if(TypesUtil.isPRODUCT(_webServiceContext, realizedPID)){
							realizedObjPIDs.add(realizedPID);
						}
					}
				}
			}
		}
		
		logContext.println("End getRealizedObjPIDsFromCASchema()");
		return realizedObjPIDs;
	}
	
	
	/**
	 * Returns the XML applicability expression of the CA, or null if the CA isn't found.
	 * 
	 * @return
	 * @throws Exception
	 */
	String getXMLApplicabilityExpressionOfCA() throws Exception{
		Context context = _webServiceContext.getContext();

		getCAFromDB();
		String expression = "";
		
		if(myCA==null){
			return null;
		}
		expression = myCA.getXMLApplicabilityExpression(context);
		
		return expression;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    // Realized Object PID, Events under CA
    private Map<String,Map<CALogEventType,List<CALogEvent>>> _realizedObjCAEvents = new HashMap<String,Map<CALogEventType,List<CALogEvent>>>();
    
    // Parent PIDs of Realized Objects, for which the CA events are kept
    private List<String> _realizedObjPIDs = new ArrayList<String>();

    // to check whether the operation is supported
    private static List<String> supportedEventOperations = Arrays.asList("Create", "Delete", "Update");
    
    private List<String> eventProcessed = new ArrayList<String>();
    private LinkedList<CALogEvent> cloneOfEventsStack = null;
    
    /**
     * Enumeration which consists of event Types
     *
     */
    public enum CALogEventType{
    	CreateInstance,
    	ModifyInstance,
    	DeleteInstance,
    	ReplaceInstance,
    	ConfigDelete,
    	EvolveInstance
    }
    
    // Used to convert the PID to Oxid
    private static IOxidService oxidService = null;
    
    private boolean _isKindOfPart = false;
    private boolean _isKindOfReference = false;
    private boolean _isKindOfEBOM = false;
    private boolean _isKindOfInstance = false;
    private boolean _isdeleteOperation = false;

    /**
     * 
     * @param realizedObjPIDs
     * @return
     * @throws Exception 
     */
    Map<String,Map<CALogEventType,List<CALogEvent>>> getCAEventsFromChangeLog(List<String> realizedObjPIDs) throws Exception{
    	// Only events whose owner PID is in this list are kept by addEventToProcess; repeated
    	// calls accumulate PIDs and results in the same instance fields.
    	_realizedObjPIDs.addAll(realizedObjPIDs);
    	// Get change action events
    	LinkedList<CALogEvent> events = CALogEventGetter.getCALogEvents(_webServiceContext, _caPID);
    	// The for loop below iterates over events, while handlers remove matched partners from
    	// this separate copy; removing from events itself during the loop would throw
    	// ConcurrentModificationException.
    	cloneOfEventsStack = new LinkedList<CALogEvent>();
    	cloneOfEventsStack.addAll(events);
    	if(!events.isEmpty()){
    		logContext.println("CAInfoExtractor.getCAEvents: number of eventsToProcess :  " + events.size());
    		
    		if(oxidService==null) oxidService = IdentificationServicesProvider.getOxidService();
    		
			int eventIndex = 0;
    		// CA Events
    		for (CALogEvent eventToProcess : events) {
    			// The kind flags are instance fields written by determineEventTargetNOpnType, so
    			// they must be cleared for every event or the previous event's kind would leak
    			// into this one.
    			eventIndex++;
				_isKindOfPart = false;
				_isKindOfReference = false;
				_isKindOfEBOM = false;
				_isKindOfInstance = false;
				_isdeleteOperation = false;

				String rowId = eventToProcess.getRowId();
    			String operation = eventToProcess.getOperation();
	    		String userFactName = eventToProcess.getUserFactName();
	    		String targetType = eventToProcess.getTargetType();
	    		logContext.println("\t\t Event-" + eventIndex + ": operation: " + operation + ", userFact: " + userFactName + ", targetType: " + targetType);
	    		
	    		String targetPID = eventToProcess.getTargetPhysicalId();
	    		String derivedFromPID = eventToProcess.getDerivedFromPhysicalId();
	    		logContext.println("\t\t targetPID: " + targetPID + ", derivedFromPID: " + derivedFromPID);

	    		// Events on effectivities and document connections are ignored
	    		if (targetType.equalsIgnoreCase("VPMCfgEffectivity") || targetType.equalsIgnoreCase("PLMDocConnection")) {
					eventProcessed.add(rowId);
					cloneOfEventsStack.remove(eventToProcess);
					logContext.println("\t\t Ignoring the event: Target type of the event is " + targetType);
					continue;
				} else if (eventProcessed.contains(rowId) || !cloneOfEventsStack.contains(eventToProcess)) {
    				logContext.println("\t\t CAInfoExtractor.getCAEvents: Event is already processed, probably as part of a SPLIT event");
    				continue;
				} else if (!supportedEventOperations.contains(operation) || userFactName.equalsIgnoreCase("SPLITER")) {
					eventProcessed.add(rowId);
					cloneOfEventsStack.remove(eventToProcess);
    				logContext.println("\t\t CAInfoExtractor.getCAEvents: Operation not supported : " + operation);
    				continue;
				}
				
				// Determine the operation and objectType of the target
				Oxid targetOXID = determineEventTargetNOpnType(_webServiceContext, eventToProcess);

				if (!_isKindOfEBOM && !_isKindOfInstance && !_isKindOfPart && !_isKindOfReference && !_isdeleteOperation) {
					eventProcessed.add(rowId);
					cloneOfEventsStack.remove(eventToProcess);
					logContext.println("\t\t Ignoring the event: Target type of the event is neither a relation nor an entity:  " + (targetOXID != null ? targetOXID.getType() : targetType));
					continue;
				}

				switch (userFactName) {
					case "MODIFY":
						if (operation.equals("Create") && _isKindOfInstance)
							handleNewInstance(eventToProcess);
						else if (operation.equals("Delete") && _isKindOfInstance)
							handleDeletedInstance(eventToProcess);
						else if (operation.equals("Update") && _isKindOfInstance)
							handleModifiedInstance(eventToProcess);
						else {
								eventProcessed.add(rowId);
								cloneOfEventsStack.remove(eventToProcess);
								logContext.println("\t\t Ignoring the event: userFact-MODIFY is not on Instance, with operation " + operation);
						}
						break;
					case "REPLACE":
						handleReplacedInstance(eventToProcess);
						break;
					case "SPLIT":
						handleSplitInstance(eventToProcess);
						break;
					// An empty user fact and LogUnderAction are consumed without producing an
					// event.
					case "":
					case "LogUnderAction":
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(eventToProcess);
						if (_isKindOfEBOM || _isKindOfInstance)
								logContext.println("\t\t Ignoring the event on Instance: userFact is '" + userFactName + "'");
						else if (_isKindOfPart || _isKindOfReference)
								logContext.println("\t\t Ignoring the event on Reference: userFact is '" + userFactName + "'");
						else
								logContext.println("\t\t CAInfoExtractor.getCAEvents: type not supported : " + operation);
						break;
					// Falls through to default on purpose, so REPLACEER is consumed like an
					// unsupported user fact.
					case "REPLACEER":
						// REPLACE ER events are ignored
					default:
						eventProcessed.add(rowId);
						cloneOfEventsStack.remove(eventToProcess);
						logContext.println("\t\t CAInfoExtractor.getCAEvents: userFact not supported : " + userFactName);
						break;
				}
    		}
    	}
    	
    	return _realizedObjCAEvents;
    }
    
    /**
     * Sets the kind flags of the event target and returns its Oxid,
     * or null if the operation is a delete or the Oxid couldn't be retrieved.
     * 
     * @param wsCon
     * @param eventToProcess
     * @return
     * @throws Exception
     */
    private Oxid determineEventTargetNOpnType(WebServiceContext wsCon, CALogEvent eventToProcess) throws Exception {
		Context context = wsCon.getContext();

		String targetType = eventToProcess.getTargetType();
		String targetPID = eventToProcess.getTargetPhysicalId();
		String targetPLMID = "";
		String operation = eventToProcess.getOperation();
	
		Oxid targetOXID = null;
		boolean isBO = false;
		boolean isConnection = false;
	
		if (!operation.equalsIgnoreCase("Delete")) {
	    	try {
				// Object id
				targetOXID = oxidService.getOxidFromPid(context, targetPID);
		    	targetType = targetOXID.getType();
	
		    	isBO = targetOXID.getKind().equals(BaseKind.businessobject);
		    	isConnection = targetOXID.getKind().equals(BaseKind.connection);
	    	} catch(Exception ex) {
				// Fall back to the type and kind stored in the event
				targetType = targetType;
				
				// Fallback when the PID cannot be resolved: getTargetKindOf is parsed as 1 for a
				// business object and 2 for a connection; any other value leaves both flags false,
				// and a non-numeric value throws NumberFormatException out of this method.
				int targetKindOf = Integer.parseInt(eventToProcess.getTargetKindOf());
				if (targetKindOf == 1) {
					isBO = true;
				} else if (targetKindOf == 2) {
					isConnection = true;
				}
	    	}
	    	
	    	if (isBO) {
	    		_isKindOfPart = TypesUtil.isPartReferenceType(wsCon, targetType);	
		    	_isKindOfReference = TypesUtil.isProductReferenceType(wsCon, targetType);
	    	}
	    	
	    	// Connection kinds are only tested when the target is not already a part or product
	    	// reference.
	    	if (!_isKindOfPart && !_isKindOfReference && isConnection) {
		    	_isKindOfEBOM = TypesUtil.isEBOMType(wsCon, targetType);
		    	_isKindOfInstance = TypesUtil.isProductInstanceType(wsCon, targetType);	
	    	} 
		} else {
			// A deleted target cannot be resolved by PID, so every Delete is treated as an
			// instance event without checking its type.
			_isdeleteOperation = true;
	    	_isKindOfInstance = true;
		}
	    	

	return targetOXID;
    }
    
    private void handleNewInstance(CALogEvent eventToProcess) {
    	String instPID = eventToProcess.getTargetPhysicalId();
    	String actId = eventToProcess.getActionId();
    	boolean addInstance = true;
    	// Check if the same instance was deleted within the same action
    	for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
    		String actId2 = eventToProcess2.getActionId();
			if(eventToProcess2.getOperation().equals("Delete") && actId2.equals(actId) && eventToProcess2.getTargetPhysicalId().equals(instPID)) {
				cloneOfEventsStack.remove(eventToProcess);
				addInstance = false;
				break;
			}
    	}

    	if(addInstance) {
    		addEventToProcess(CALogEventType.CreateInstance, eventToProcess);
    	}
    }

    /**
     * @throws Exception 
     * 
     */
    private void handleDeletedInstance(CALogEvent eventToProcess) throws Exception {
    	String inPID = eventToProcess.getTargetPhysicalId();

		// Check whether the same instance PID is the result of a SPLIT operation
    	CALogEvent event = null;
		for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
			String userFact2 = eventToProcess2.getUserFactName();
			String targetType2 = eventToProcess2.getTargetType();
			String operation2 = eventToProcess2.getOperation();
			// Only a SPLIT Create on VPMInstance whose target is this deleted PID turns a plain
			// delete into a configured delete.
			if (userFact2.equals("SPLIT") && targetType2.equalsIgnoreCase("VPMInstance") && operation2.equals("Create")
					&& inPID.equals(eventToProcess2.getTargetPhysicalId())
					) {
				event = eventToProcess2;
				cloneOfEventsStack.remove(eventToProcess2);
				break;
			}
		}

		// Handle Deleting for a configured instance
		if (null != event) {
			String derivedFromPID = event.getDerivedFromPhysicalId();
			CALogEvent configEvent = null;
			for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
				String userFact2 = eventToProcess2.getUserFactName();
				String targetType2 = eventToProcess2.getTargetType();
				String operation2 = eventToProcess2.getOperation();
				if (userFact2.equals("SPLIT") && targetType2.equalsIgnoreCase("VPMInstance") && operation2.equals("Update")
						&& eventToProcess2.getTargetPhysicalId().equals(derivedFromPID)
				) {
					configEvent = eventToProcess2;
					cloneOfEventsStack.remove(eventToProcess2);
					break;
				}
			}
			if (null == configEvent) {
				addEventToProcess(CALogEventType.DeleteInstance, eventToProcess);
				return;
			}
			// Split create and delete events are related to the split update event under ConfigDelete
			List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
			event.setRelatedEventName("splitCreate");
			// configEvent is non-null here; without a SPLIT Update the event is recorded as a
			// plain delete above.
			configEvent.setRelatedEventName("splitUpdate");

			eventToProcess.setRelatedEventName("modifyDelete");
			relatedEvents.add(event);				// as Create event
			relatedEvents.add(eventToProcess);		// the operation being processed
			cloneOfEventsStack.remove(eventToProcess);
			configEvent.setRelatedEvents(relatedEvents);
			// The split Update event becomes the recorded ConfigDelete entry, carrying the split
			// Create and this delete as related events.
			eventToProcess = configEvent;

			addEventToProcess(CALogEventType.ConfigDelete, eventToProcess);
		} else {
			addEventToProcess(CALogEventType.DeleteInstance, eventToProcess);
		}
    }

    private void handleModifiedInstance(CALogEvent eventToProcess) {

    	if (_isKindOfEBOM) {
    	}
    	addEventToProcess(CALogEventType.ModifyInstance, eventToProcess);
    }

    /**
     * 
     * @throws Exception 
     * 
     */
    private void handleReplacedInstance(CALogEvent eventToProcess) throws Exception {
    	String operation = eventToProcess.getOperation();

    	// A REPLACE consists of a Create and a Delete event; find the counterpart of the current one
		CALogEvent removeEvent = null;
		CALogEvent addEvent = null;
		if (operation.equals("Create")) {
			addEvent = eventToProcess;
			String derivedFromPID = eventToProcess.getDerivedFromPhysicalId();
			for (CALogEvent event : cloneOfEventsStack) {
				if (event.getUserFactName().equals("REPLACE") && event.getTargetPhysicalId().equals(derivedFromPID)) {
					removeEvent = event;
					cloneOfEventsStack.remove(event);
					break;
				}
			}
		} else if (operation.equals("Delete")) {
			removeEvent = eventToProcess;
			String inPID = eventToProcess.getTargetPhysicalId();
			for (CALogEvent event : cloneOfEventsStack) {
				if (event.getUserFactName().equals("REPLACE") && inPID.equals(event.getDerivedFromPhysicalId())) {
					addEvent = event;
					cloneOfEventsStack.remove(event);
					break;
				}
			}
		}
		
		// A REPLACE event whose counterpart is missing, or whose operation is neither Create nor
		// Delete, aborts the whole extraction with an exception.
		if (null == removeEvent || null == addEvent) {
			throw new Exception("ERROR: At least, one of the Create or Delete event is null");
		} else {
			CALogEvent splitUpdateEvent = null;
			CALogEvent splitCreateEvent = null;
			String splitDerivedFromPID = null;

			// Check whether the same instance PID is the result of a SPLIT operation
			for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
				String userFact2 = eventToProcess2.getUserFactName();
				String targetType2 = eventToProcess2.getTargetType();
				if (userFact2.equals("SPLIT") && !targetType2.equalsIgnoreCase("VPMCfgEffectivity")
						&& eventToProcess2.getTargetPhysicalId().equals(removeEvent.getTargetPhysicalId())
				) {
					splitCreateEvent = eventToProcess2;
					splitDerivedFromPID = eventToProcess2.getDerivedFromPhysicalId();
					cloneOfEventsStack.remove(eventToProcess2);
					break;
				}
			}

			if(null != splitDerivedFromPID) {
				// Get the configured UPDATE event
				for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
					String userFact2 = eventToProcess2.getUserFactName();
					String targetType2 = eventToProcess2.getTargetType();

					if (userFact2.equals("SPLIT") && !targetType2.equalsIgnoreCase("VPMCfgEffectivity")
							&& eventToProcess2.getTargetPhysicalId().equals(splitDerivedFromPID)
					) {
						splitUpdateEvent = eventToProcess2;
						cloneOfEventsStack.remove(eventToProcess2);
						break;
					}
				}
			}
			// A split Create found without its Update passes this check; the split events are then
			// left out and the event is handled as a plain replace.
			if (null != splitUpdateEvent && null == splitCreateEvent) {
				throw new Exception("ERROR: At least, one of the Update or Create event is null");
			} else {
			// Add both events under ReplaceInstance
				List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
				addEvent.setRelatedEventName("replaceCreate");
				removeEvent.setRelatedEventName("replaceDelete");
				relatedEvents.add(addEvent);		// as Create event
				relatedEvents.add(removeEvent);		// as Delete event

				if(null != splitCreateEvent && null != splitUpdateEvent) {
					splitCreateEvent.setRelatedEventName("splitCreate");
					splitUpdateEvent.setRelatedEventName("splitUpdate");

					relatedEvents.add(splitCreateEvent);
					relatedEvents.add(splitUpdateEvent);
				}
				addEvent.setRelatedEvents(relatedEvents);
				// The Create event is the one stored under ReplaceInstance, with Create, Delete
				// and, if present, split Create and Update as related events.
				addEventToProcess(CALogEventType.ReplaceInstance, addEvent);
			}
		}
    }

    /**
     * 
     * @throws Exception 
     * 
     */
    private void handleSplitInstance(CALogEvent eventToProcess) throws Exception {
    	String operation = eventToProcess.getOperation();

		// Split events on effectivities are ignored
		if (eventToProcess.getTargetType().equalsIgnoreCase("VPMCfgEffectivity")) {
    		cloneOfEventsStack.remove(eventToProcess);
			eventProcessed.add(eventToProcess.getRowId());
    		return;
		}
    	
		CALogEvent splitUpdateEvent = null;
		CALogEvent splitCreateEvent = null;
		// A split Create is paired with the SPLIT event whose target is its derived-from PID; an
		// Update is paired with the VPMInstance Create derived from it. An Update without its
		// Create is ignored; a Create without its partner leaves a null split event that fails in
		// the code below.
		if (operation.equals("Create")) {
			splitCreateEvent = eventToProcess;
			String derivedFromPID = eventToProcess.getDerivedFromPhysicalId();
			for (CALogEvent event : cloneOfEventsStack) {
				String userFact = event.getUserFactName();
				String targetType = event.getTargetType();
				if (userFact.equals("SPLIT") && !targetType.equalsIgnoreCase("VPMCfgEffectivity")
						&& derivedFromPID.equals(event.getTargetPhysicalId())
				) {
					splitUpdateEvent = event;
					cloneOfEventsStack.remove(event);
					break;
				}
			}
		} else if (operation.equals("Update")) { // then find the corresponding create event
			splitUpdateEvent = eventToProcess;
			String targetPID = eventToProcess.getTargetPhysicalId();
			for (CALogEvent event : cloneOfEventsStack) {
				String userFact = event.getUserFactName();
				String targetType = event.getTargetType();
				String operation2 = event.getOperation();
				if (userFact.equals("SPLIT") && targetType.equalsIgnoreCase("VPMInstance") && operation2.equals("Create")
						&& event.getDerivedFromPhysicalId().equals(targetPID)) {
					splitCreateEvent = event;
					cloneOfEventsStack.remove(event);
					break;
				}
			}
			if (null == splitCreateEvent) {
				cloneOfEventsStack.remove(eventToProcess);
				eventProcessed.add(eventToProcess.getRowId());
				logContext.println("\t\t CAInfoExtractor.getCAEvents: No split Create event found for the split Update event");
				return;
			}
		} else {
			cloneOfEventsStack.remove(eventToProcess);
			eventProcessed.add(eventToProcess.getRowId());
			logContext.println("\t\t CAInfoExtractor.getCAEvents: Not able to determine the operation: " + operation);
			return;
		}

		// Determine what type of operation is it, 1) Replace ? 2) Config Replace, 3) Config Delete
		CALogEvent replaceCreateEvent = null;
		CALogEvent replaceDeleteEvent = null;

		// A REPLACE whose target is the split-created instance is the replace delete, and one
		// derived from it is the replace create; both must be found for a configured replace.
		for (CALogEvent event : cloneOfEventsStack) {
			String userFact = event.getUserFactName();

			if (userFact.equals("REPLACE")) {
				String instancePID = splitCreateEvent.getTargetPhysicalId();
				String targetPID2 = event.getTargetPhysicalId();
				String derivedFromPID = event.getDerivedFromPhysicalId();

				if (instancePID.equals(targetPID2)) {
					replaceDeleteEvent = event;
				} else if (instancePID.equals(derivedFromPID)) {
					replaceCreateEvent = event;
				}
			}

			if (replaceCreateEvent != null && replaceDeleteEvent != null) {
				cloneOfEventsStack.remove(replaceCreateEvent);
				cloneOfEventsStack.remove(replaceDeleteEvent);
				break;
			}
		}

		// Configured Delete, find the MODIFY event on the split created instance
		CALogEvent addRelatedEvent = null;
		// A MODIFY event on the split-created instance marks a configured delete; it is only used
		// if no configured replace was found.
		for (CALogEvent eventToProcess2 : cloneOfEventsStack) {
			String userFact = eventToProcess2.getUserFactName();
			if (userFact.equals("MODIFY") && splitCreateEvent.getTargetPhysicalId().equals(eventToProcess2.getTargetPhysicalId())) {
				addRelatedEvent = eventToProcess2;
				cloneOfEventsStack.remove(eventToProcess2);
				break;
			}
		}

    	List<CALogEvent> relatedEvents = new ArrayList<CALogEvent>();
		splitUpdateEvent.setRelatedEventName("splitUpdate");
		splitCreateEvent.setRelatedEventName("splitCreate");

		if(null != replaceCreateEvent && null != replaceDeleteEvent) {
		// Configured Replace
			replaceCreateEvent.setRelatedEventName("replaceCreate");
			replaceDeleteEvent.setRelatedEventName("replaceDelete");

			relatedEvents.add(splitCreateEvent);
			relatedEvents.add(splitUpdateEvent);
			relatedEvents.add(replaceDeleteEvent);
			cloneOfEventsStack.remove(splitCreateEvent);
			cloneOfEventsStack.remove(splitUpdateEvent);

			// Configured Replace is processed as a ReplaceInstance event
			replaceCreateEvent.setRelatedEvents(relatedEvents);
			addEventToProcess(CALogEventType.ReplaceInstance, replaceCreateEvent);
		} else {
			if (null != addRelatedEvent) {
		// Configured Delete
				addRelatedEvent.setRelatedEventName("modifyDelete");

				relatedEvents.add(addRelatedEvent);
				relatedEvents.add(splitCreateEvent);
				cloneOfEventsStack.remove(splitCreateEvent);

				splitUpdateEvent.setRelatedEvents(relatedEvents);
				addEventToProcess(CALogEventType.ConfigDelete, splitUpdateEvent);
			} else {
		// Configured Instance Evolve
				if (splitCreateEvent.getTargetType().equals("VPMInstance")) {
					relatedEvents.add(splitUpdateEvent);
					splitCreateEvent.setRelatedEvents(relatedEvents);
					cloneOfEventsStack.remove(splitUpdateEvent);

					addEventToProcess(CALogEventType.EvolveInstance, splitCreateEvent);
				}
			}
		}
    }
   
    /**
     * - Get the owner of the event's object
     * - Map the event  to a map
     * - Add to the list
     * 
     * @param eType
     * @param eventToProcess
     */
    private void addEventToProcess(CALogEventType eType, CALogEvent eventToProcess){
    	String derivedFromPID = eventToProcess.getOwnerPhysicalId();
    		
    	// Event for an object, which is not under the CV scope
    	if (! _realizedObjPIDs.contains(derivedFromPID)) {
			return;
    	}

    	Map<CALogEventType,List<CALogEvent>> parentEvents = null;
    	List<CALogEvent> events = null;
    	
    	if(_realizedObjCAEvents.keySet().contains(derivedFromPID)){
    		parentEvents = _realizedObjCAEvents.get(derivedFromPID);
    	}else{
    		parentEvents = new HashMap<CALogEventType,List<CALogEvent>>();
    		_realizedObjCAEvents.put(derivedFromPID, parentEvents);
    	}
    	if(parentEvents.keySet().contains(eType)){
    		events = parentEvents.get(eType);
    	}else{
    		events = new ArrayList<CALogEvent>();
    		parentEvents.put(eType, events);
    	}
    	
		events.add(eventToProcess);
		// Recording an event removes it from the pending copy and marks its row id, so the main
		// loop skips it if it comes up later.
		cloneOfEventsStack.remove(eventToProcess);
		eventProcessed.add(eventToProcess.getRowId());
    }
    
}
