/*
 * Builds an MBOM update map in push mode from the change log of the CA given by engCAPID, for one
 * root product and one root manufacturing item read from the web-service input map.
 * fetchPushModeChangesFromCA expands both trees, keeps only the CA's realized objects that lie
 * under the root product, and passes each object's change-log events to one handler per event
 * type. Each handler finds the implementing manufacturing instances in the MfgNPrdExpand caches
 * and adds new, delete or modify entries to _mbomUpdateMap through MfgItemUpdateCommonUtil. The
 * expansions must run before any handler, because every lookup the handlers make reads the caches
 * that the expansions fill.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.MfgItem.CAInfoExtractor.CALogEventType;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ModelerUtil;
import com.lanvebex.pprRestServices.utils.PLMIDUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

class CABasedPushModeMfgItemUpdate {
	
	LogContext logContext = null;
	/**
	 * The result that fetchPushModeChangesFromCA returns; the handlers keep adding to it across
	 * all realized objects, so a single call gathers every change.
	 */
	Map<String, Object> _mbomUpdateMap = null;
	/**
	 * Appended by the delete, config-delete and replace handlers; because it is a list, the same
	 * instance ID can appear more than once.
	 */
	private List<String> _listOfProcessedMfgInstIDs = null;
	/**
	 * Appended by the create and replace handlers, once for each product occurrence path they
	 * handle.
	 */
	private List<String> _listOfProcessedPrdOccPathPIDs = null;
	/**
	 * These five values start as empty strings, and the constructor and the caller overwrite them;
	 * a key missing from the input map leaves the field null.
	 */
	private String _rootProductPID = "";
	private String _rootMfgItemPID = "";
	private String _engCAPID = "";
	private String _engCfgFilter = "";
	private String _mfgCfgFilter = "";
	private PLMxReferenceEntity _rootPrdEntity = null; //Used only for BL (one BL for update)
	private PLMxReferenceEntity _rootMfgEntity = null; //Used only for BL (one BL for update)
	
	private MfgNPrdExpand _mfgNPrdExpand = null;
	private MfgItemUtil _mfgItemUtil = null;
	private CustomCache _customCache = null;
	private MfgItemUpdateCommonUtil _mfgItemUpdateCommonUtil;
	/**
	 * Stays onlyMbom unless the root manufacturing item's type is a services reference type, in
	 * which case it becomes onlySbom; it is passed to every scoped-item lookup in the reroute
	 * step.
	 */
	private RelationNavUtilLWC.ScopedMfgItemTypeNeeded _rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;
	
	/**
	 * The context must already hold the input map under UpdateMBOMRestWSInputMap; the four values
	 * are cast to String, so values of any other type fail with a cast error.
	 */
	CABasedPushModeMfgItemUpdate(WebServiceContext iWSContext, String engCAPID) {
		logContext = iWSContext.getLogContext();
		_mbomUpdateMap = new HashMap<String, Object>();
		_listOfProcessedMfgInstIDs = new ArrayList<String>();
		_listOfProcessedPrdOccPathPIDs = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		Map<String, Object> inputParams = (Map<String, Object>) iWSContext.getCustomData("UpdateMBOMRestWSInputMap");
		
		_rootProductPID = (String)inputParams.get("rootProductID");
		_rootMfgItemPID = (String)inputParams.get("rootMfgItemID");
		_engCfgFilter = (String)inputParams.get("engConfigFilter");
		_mfgCfgFilter = (String)inputParams.get("mfgConfigFilter");
		_engCAPID = engCAPID;
		_mfgItemUtil = new MfgItemUtil(iWSContext);
		_customCache = new CustomCache(iWSContext);
		_mfgNPrdExpand = new MfgNPrdExpand(iWSContext, true);
		_mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil(iWSContext);
	}

	/**
	 * Returns the shared _mbomUpdateMap, which stays empty when none of the CA's realized objects
	 * lie under the root product or none of them has events.
	 */
	Map<String, Object> fetchPushModeChangesFromCA(WebServiceContext iwsContext) throws Exception {
		Context context = iwsContext.getContext();		
		_mfgItemUtil.initialize();
		if (null == context) throw new Exception("Context is not valid");
		// Turns the root PIDs into PLMIDs through the production-system modeler and opens both
		// root entities, so _rootPrdEntity and _rootMfgEntity are set before any event is handled.
		IVPLMProductionSystemNav renderModeler = ModelerUtil.getSystemNavModeler(iwsContext.getSession());
		String rootPrdPLMID = PLMIDUtil.getPLMID(renderModeler, _rootProductPID);
		String rootMfgPLMID = PLMIDUtil.getPLMID(renderModeler, _rootMfgItemPID);
		_rootPrdEntity = (PLMxReferenceEntity) renderModeler.openEntity(rootPrdPLMID);
		_rootMfgEntity = (PLMxReferenceEntity) renderModeler.openEntity(rootMfgPLMID);
		
		// The root item's type, read through the cache, decides which scoped manufacturing item
		// type the reroute lookups ask for.
		String rootMfgPType = _customCache.getAttributeValue(_rootMfgItemPID, "type");
		if(TypesUtil.isServicesReferenceType(iwsContext, rootMfgPType)) {
			_rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlySbom;
		}
		
		// Expands the manufacturing tree, then the product tree under the engineering filter, then
		// builds the pointed-paths cache; getAllPrdsUnderMyRoot and every later
		// getImplementingMfgInstInfo call read from these.
		_mfgNPrdExpand.expandRootMfgItemUsigDBQuery(_rootMfgItemPID);
		_mfgNPrdExpand.expandRootProductUsigDBQuery(_rootProductPID, _engCfgFilter);
		_mfgNPrdExpand.preparePointedPathsCache();
		
		CAInfoExtractor objCAInfoExtractor = new CAInfoExtractor(iwsContext, _engCAPID);
		List<String> desiredOrderObjectPIDs = objCAInfoExtractor.getRealizedObjPIDsFromCASchema();
		logContext.println("All realizedObjPIDs: "+desiredOrderObjectPIDs);
		// retainAll keeps the CA's order and drops objects outside the root product; for example,
		// realized [A, B, C] with only A and C under the root becomes [A, C].
		desiredOrderObjectPIDs.retainAll(_mfgNPrdExpand.getAllPrdsUnderMyRoot());
		logContext.println("Interested realizedObjPIDs: "+desiredOrderObjectPIDs);
		
		String caApplicabilityExpr = objCAInfoExtractor.getXMLApplicabilityExpressionOfCA();
		logContext.println("EngCA XMLApplicabilityExpression: "+caApplicabilityExpr);
		
		if(desiredOrderObjectPIDs.size()>0) {
			List<String> allRealObjPIDsOfInterestWithWorkingCfg = new ArrayList<String>();
			allRealObjPIDsOfInterestWithWorkingCfg.add(_engCAPID);
			// Events for all kept objects are fetched in one call, keyed first by object PID and
			// then by event type.
			Map<String, Map<CALogEventType, List<CALogEvent>>> eventsMapofAllObjects = objCAInfoExtractor.getCAEventsFromChangeLog(desiredOrderObjectPIDs);
			for(String realizedObjPID : desiredOrderObjectPIDs) {
				Map<CALogEventType, List<CALogEvent>> realizedObjCALogEvents = eventsMapofAllObjects.get(realizedObjPID);
				// An object with no entry or an empty event map is skipped without any log lines.
				if(null!=realizedObjCALogEvents && realizedObjCALogEvents.size()>0) {
					logContext.println("\n=============================================================================================================");
					logContext.println("Processing ChangeLog Events of realizedObj: "+realizedObjPID+"...");
					
					processCAEvents(iwsContext, realizedObjPID, realizedObjCALogEvents);
				}
			}
			logContext.println("\n=============================================================================================================");
		}
		
		return _mbomUpdateMap;
	}
	
	
	/**
	 * Handles the event types in a fixed order: create, delete, config delete, then replace; a
	 * type with no list only logs a zero count.
	 */
	private void processCAEvents(WebServiceContext iwsContext, String realizedObjectPID, 
			Map<CALogEventType, List<CALogEvent>> realizedObjCALogEvents) throws Exception {
		List<CALogEvent> listOfNewInstances = realizedObjCALogEvents.get(CALogEventType.CreateInstance);
		if(null !=listOfNewInstances) {
			logContext.println("Processing "+listOfNewInstances.size()+" new events of realizedObj....: "+realizedObjectPID);
			processNewInstances(iwsContext, listOfNewInstances);
		} else
			logContext.println("Processing 0 new events of realizedObj....: "+realizedObjectPID);
		List<CALogEvent> listOfDeletedInstances = realizedObjCALogEvents.get(CALogEventType.DeleteInstance);
		if(null !=listOfDeletedInstances) {
			logContext.println("Processing "+listOfDeletedInstances.size()+" delete events of realizedObj.: "+realizedObjectPID);
			processDeletedInstances(iwsContext, listOfDeletedInstances);
		} else
			logContext.println("Processing 0 delete events of realizedObj....: "+realizedObjectPID);
		List<CALogEvent> listOfConfigDeletedInstances = realizedObjCALogEvents.get(CALogEventType.ConfigDelete);
		if(null !=listOfConfigDeletedInstances) {
			logContext.println("Processing "+listOfConfigDeletedInstances.size()+" configDelete events of realizedObj.: "+realizedObjectPID);
			processConfigDeletedInstances(iwsContext, listOfConfigDeletedInstances);
		} else
			logContext.println("Processing 0 configDelete events of realizedObj....: "+realizedObjectPID);
		List<CALogEvent> listOfReplacedInstances = realizedObjCALogEvents.get(CALogEventType.ReplaceInstance);
		if(null !=listOfReplacedInstances) {
			logContext.println("Processing "+listOfReplacedInstances.size()+" replace events of realizedObj: "+realizedObjectPID);
			processReplacedInstances(iwsContext, listOfReplacedInstances);
		} else
			logContext.println("Processing 0 replace events of realizedObj....: "+realizedObjectPID);
	}
	
	
	/**
	 * One create event can add several entries, because the product instance may occur on several
	 * occurrence paths and each path is checked on its own.
	 */
	private void processNewInstances(WebServiceContext iwsContext, List<CALogEvent> listOfNewInstances) throws Exception {
		logContext.println("Start of processNewInstances...");
		for(int i=0; i< listOfNewInstances.size(); i++) {
			CALogEvent newCALogEvent = listOfNewInstances.get(i);
			String prdInstPID = newCALogEvent.getTargetPhysicalId();
			Map<String, Object> instanceInfo = _mfgNPrdExpand.getPrdInstanceInfo(prdInstPID);
			List<String> listOfPrdOccPathPIDs = (List<String>) instanceInfo.get("prdOccPathPIDs");
			for (String prdOccPathPID : listOfPrdOccPathPIDs) {
				logContext.println("Processing newEvent-"+(i+1)+" for: "+prdOccPathPID);
				Map<String, Object> imptMfgInstInfo = _mfgNPrdExpand.getImplementingMfgInstInfo(prdOccPathPID);
				List<String> mfgInstancePIDs = (List<String>) imptMfgInstInfo.get("mfgInstancePIDs");		
				List<String> prdOccPathPIDs = (List<String>) imptMfgInstInfo.get("prdOccPathPIDs");
		
				// An empty list of implementing paths means no manufacturing instance covers this
				// occurrence yet, so a new item is queued without BL; an occurrence that is
				// already covered is only logged.
				if (prdOccPathPIDs.size() == 0) {
			    	_mfgItemUpdateCommonUtil.addNewItemToMbomUpdateMapWithoutBL(_mbomUpdateMap, prdOccPathPID, null, null);
			    }
				else {
			    	logContext.println("prdOcc "+prdOccPathPID+" is already implemented by "+mfgInstancePIDs.get(0));
			    }
				// The path is recorded whether or not it was already implemented.
				_listOfProcessedPrdOccPathPIDs.add(prdOccPathPID);
			}
		}
		logContext.println("End of processNewInstances");
	}
	
	/**
	 * Looks up the implementing instances by the target's logical ID rather than its physical ID.
	 */
	private void processDeletedInstances(WebServiceContext iwsContext, List<CALogEvent> listOfDelInstances) throws Exception {
	    logContext.println("Start of processDeletedInstances...");
	    for(int i=0; i< listOfDelInstances.size(); i++) {
	    	CALogEvent delCALogEvent = listOfDelInstances.get(i);
	    	String prdInstLID = delCALogEvent.getTargetLogicalId();
	    	logContext.println("Processing deleteEvent-"+(i+1)+" for: "+prdInstLID);
	    	
	    	Map<String, Object> delItemInfo = _mfgNPrdExpand.getImplementingMfgInstInfo(prdInstLID);
	    	List<String> mfgInstancePIDs = (List<String>) delItemInfo.get("mfgInstancePIDs");
	    	List<String> pointedPathPIDs = (List<String>) delItemInfo.get("prdOccPathPIDs");
	    	
	    	// mfgInstancePIDs and prdOccPathPIDs are read as parallel lists, so index j pairs an
	    	// instance with the path it points to.
	    	for(int j=0; j<pointedPathPIDs.size(); j++) {
	    		String mfgInstancePID = mfgInstancePIDs.get(j);
	    		String pointedPath = pointedPathPIDs.get(j);
	    		// The cached instance info is copied into a new HashMap, so the pointedPaths entry
	    		// changes only the copy and not the map held by the expander.
	    		Map<String, Object> delMfgInstInfo = new HashMap<String, Object>(_mfgNPrdExpand.getMfgInstanceInfo(mfgInstancePID));
	    		delMfgInstInfo.put("pointedPaths", pointedPath);
	    		
	    		_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithoutBL(_mbomUpdateMap, mfgInstancePID, delMfgInstInfo, null, null);
	    		_listOfProcessedMfgInstIDs.add(mfgInstancePID);
	    	}
	    }
	    
	    logContext.println("End of processDeletedInstances");
	}
	
	/**
	 * Config-delete events are treated the same way as delete events: each implementing instance
	 * is queued as a deleted item with its pointed path.
	 */
	private void processConfigDeletedInstances(WebServiceContext iwsContext, List<CALogEvent> listOfCfgDelInstances) throws Exception {
	    logContext.println("Start of processConfigDeletedInstances...");
	    for(int i=0; i< listOfCfgDelInstances.size(); i++) {
	    	CALogEvent delCALogEvent = listOfCfgDelInstances.get(i);
	    	String prdInstLID = delCALogEvent.getTargetLogicalId();
	    	logContext.println("Processing cfgDeleteEvent-"+(i+1)+" for: "+prdInstLID);
	    	
	    	Map<String, Object> delItemInfo = _mfgNPrdExpand.getImplementingMfgInstInfo(prdInstLID);
	    	List<String> mfgInstancePIDs = (List<String>) delItemInfo.get("mfgInstancePIDs");
	    	List<String> pointedPathPIDs = (List<String>) delItemInfo.get("prdOccPathPIDs");
	    	
	    	for(int j=0; j<pointedPathPIDs.size(); j++) {
	    		String mfgInstancePID = mfgInstancePIDs.get(j);
	    		String pointedPath = pointedPathPIDs.get(j);
	    		
	    		Map<String, Object> delMfgInstInfo = new HashMap<String, Object>(_mfgNPrdExpand.getMfgInstanceInfo(mfgInstancePID));
	    		delMfgInstInfo.put("pointedPaths", pointedPath);
	    		
	    		_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithoutBL(_mbomUpdateMap, mfgInstancePID, delMfgInstInfo, null, null);
	    		_listOfProcessedMfgInstIDs.add(mfgInstancePID);
	    	}
	    }
	    
	    logContext.println("End of processConfigDeletedInstances");
	}
	
	/**
	 * Each replace event is either a split, marked by a splitCreate related event, or a plain
	 * replace, and the two kinds take the candidate reference and the pointed instance from
	 * different related events.
	 */
	private void processReplacedInstances(WebServiceContext iwsContext, List<CALogEvent> listOfRplInstances) throws Exception {
	    logContext.println("Start of processReplacedInstances...");
	    if(null!= listOfRplInstances && !listOfRplInstances.isEmpty()) {
	    	
	    	// Always true here, so every reroute gets a status and a modify entry.
	    	boolean needFullInfo = true;
	    	CALogEvent replaceEvent;
	    	String pointedPrdRefPID, pointedPrdRefLID, candPrdRefPID, candPrdRefLID, pointedPrdInstPID, pointedPrdInstLID;
	    	String cfgCandPrdInstPID = null;
	    	
	    	CALogEvent relEvent;
			// These are reset for each event, and an event without the related event it needs
			// is skipped.
			CALogEvent replaceDeleteEvent = null;
			CALogEvent splitCreateEvent = null;
			CALogEvent splitUpdateEvent = null;
	    	
	    	for(int i=0; i< listOfRplInstances.size(); i++) {
	    		replaceEvent = listOfRplInstances.get(i);
	    		replaceDeleteEvent = null;
	    		splitCreateEvent = null;
	    		splitUpdateEvent = null;
	    		String relEventName = "";
	    		// If two related events share a name, the later one overwrites the earlier.
	    		for(CALogEvent relatedEvent: replaceEvent.getRelatedEvents()) {
	    			relEvent = relatedEvent;
	    			relEventName = relEvent.getRelatedEventName();
	    			if (relEventName.equalsIgnoreCase("replaceDelete")) {
	    				replaceDeleteEvent = relEvent;
	    	    	}
	    			if (relEventName.equalsIgnoreCase("splitCreate")) {
	    				splitCreateEvent = relEvent;
	    			}
	    			if (relEventName.equalsIgnoreCase("splitUpdate")) {
	    				splitUpdateEvent = relEvent;
	    			}
	    		}
	    		// A split needs splitUpdate, and a plain replace needs replaceDelete; for example,
	    		// related events {splitCreate, replaceDelete} without splitUpdate are skipped.
	    		if (null == (null != splitCreateEvent ? splitUpdateEvent : replaceDeleteEvent)) {
	    			logContext.println("Skipping replaceEvent-"+(i+1)+": required related event not found");
	    			continue;
	    		}
	    		// In both cases the pointed reference comes from the replace event itself.
	    		pointedPrdRefPID = replaceEvent.getInstanceOfPhysicalId();
	    		pointedPrdRefLID = replaceEvent.getInstanceOfLogicalId();
	    		if (null != splitCreateEvent) {
	    			// In a split, the candidate reference and the pointed instance come from
	    			// splitUpdate, and the replace event's target becomes the configured candidate
	    			// instance.
	    			candPrdRefPID = splitUpdateEvent.getInstanceOfPhysicalId();
	    			candPrdRefLID = splitUpdateEvent.getInstanceOfLogicalId();
	    			pointedPrdInstPID = splitUpdateEvent.getTargetPhysicalId();
	    			pointedPrdInstLID = splitUpdateEvent.getTargetLogicalId();
	    			cfgCandPrdInstPID  = replaceEvent.getTargetPhysicalId();
	    		}
	    		else {
	    			candPrdRefPID = replaceDeleteEvent.getInstanceOfPhysicalId();
	    			candPrdRefLID = replaceDeleteEvent.getInstanceOfLogicalId();
	    			pointedPrdInstPID = replaceDeleteEvent.getTargetPhysicalId();
	    			pointedPrdInstLID = replaceDeleteEvent.getTargetLogicalId();
	    			// Null so that the reroute step does not rewrite the candidate path.
	    			cfgCandPrdInstPID = null;
	    		}
	    		logContext.println("Processing replaceEvent-"+(i+1)+" for: "+pointedPrdInstPID);
	    		findRerouteItemAndAddToUpdateMap(iwsContext, needFullInfo, pointedPrdRefPID, pointedPrdRefLID, candPrdRefPID,
						candPrdRefLID, pointedPrdInstPID, pointedPrdInstLID, cfgCandPrdInstPID);
	    	}
	    }
	    
	    logContext.println("End of processReplacedInstances");
	}

	/**
	 * Tries the pointed instance's physical ID first and falls back to its logical ID when that
	 * finds no implementing instance.
	 */
	private void findRerouteItemAndAddToUpdateMap(WebServiceContext iwsContext, boolean needFullInfo, String pointedPrdRefPID,
			String pointedPrdRefLID, String candPrdRefPID, String candPrdRefLID, String pointedPrdInstPID,
			String pointedPrdInstLID, String cfgCandPrdInstPID) throws Exception {
		logContext.println("Start findRerouteItemAndAddToUpdateMap");
		logContext.println("pointedPrdRefPID: " + pointedPrdRefPID + ", candPrdRefPID: " + candPrdRefPID
				+ ", cfgCandPrdInstPID: " + cfgCandPrdInstPID);
		logContext.println("pointedPrdInstPID: " + pointedPrdInstPID + ", pointedPrdInstLID: " + pointedPrdInstLID);
		
		Map<String, Object> multiVolItemInfo = _mfgNPrdExpand.getImplementingMfgInstInfo(pointedPrdInstPID);
		
		if(((List<String>)multiVolItemInfo.get("mfgInstancePIDs")).size()<=0) 
			multiVolItemInfo = _mfgNPrdExpand.getImplementingMfgInstInfo(pointedPrdInstLID);
		
		List<String> mfgInstancePIDs = (List<String>) multiVolItemInfo.get("mfgInstancePIDs");
    	List<String> candPrdOccLIDPaths = (List<String>) multiVolItemInfo.get("prdOccPathLIDs");
    	List<String> pointedPathPIDs = (List<String>) multiVolItemInfo.get("prdOccPathPIDs");
    	
		// The three lists are read as parallel, so index i ties an instance, its candidate LID
		// path and its pointed PID path together.
		for(int i=0; i< candPrdOccLIDPaths.size(); i++) {
			String mfgInstancePID = mfgInstancePIDs.get(i);
			String candLIDPath = candPrdOccLIDPaths.get(i);
			String pointedPath = pointedPathPIDs.get(i);
			
			String candPrdOccPathPID = "";
			String[] splitPath = candLIDPath.split(",");
			int splitPathlen = splitPath.length;
			int prdOccUniquePathLIDCacheIndex;
			
			// The number of matching path elements must equal the number of comma-separated LIDs;
			// for "L1,L2,L3" a count of 2 throws and stops all further processing.
			int count = _mfgNPrdExpand.getNoOfPathElementsMatchingWithGivenPathLID(candLIDPath);
			if (splitPathlen != count) {
				throw new Exception("Error: more than one matching candPrdOccPathPIDs found");
			}
			
			// The LID path is turned into a cache index, and that index gives the PID path of the
			// candidate occurrence.
			prdOccUniquePathLIDCacheIndex = _mfgNPrdExpand.getPrdOccPathLIDCacheIndex(candLIDPath);
			candPrdOccPathPID = _mfgNPrdExpand.getPrdOccPathPID(prdOccUniquePathLIDCacheIndex);
			logContext.println("candPrdOccPathPID obtained: " + candPrdOccPathPID);
			
			if(UIUtil.isNotNullAndNotEmpty(cfgCandPrdInstPID)) {
				// String.replace swaps every occurrence of the pointed instance PID; a path that
				// contains X becomes the same path with each X replaced by the configured
				// candidate PID Y.
				candPrdOccPathPID = candPrdOccPathPID.replace(pointedPrdInstPID, cfgCandPrdInstPID);
			}
			String pointedMfgItemPID = "";
			// Only the first item scoped to the pointed reference is used, and only to pick the
			// status method; the candidate's whole list is passed on.
			List<String> tempMfgReferencePID = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(pointedPrdRefPID,_rootMfgBOMType);
			List<String> tempMfgCandItemPID = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(candPrdRefPID,_rootMfgBOMType);
			
			if(tempMfgReferencePID.size() > 0) {
				pointedMfgItemPID = tempMfgReferencePID.get(0);
			}
			
			if(needFullInfo) {
				String status = "";
				
				// The reroute status is computed with the SL-aware check when the pointed
				// reference has a scoped manufacturing item and with the plain check otherwise;
				// the enum name is stored as a string.
				if(UIUtil.isNotNullAndNotEmpty(pointedMfgItemPID)) {
					status = _mfgItemUtil.getRerouteStatusOfILwithSL(pointedPrdRefPID, pointedPrdRefLID,null, candPrdRefPID, candPrdRefLID,null).name();
				}
				else {
					status = _mfgItemUtil.getRerouteStatusOfIL(pointedPrdRefPID, pointedPrdRefLID,null, candPrdRefPID, candPrdRefLID,null).name();
				}
				addModItemToMbomUpdateMap(iwsContext, mfgInstancePID, tempMfgCandItemPID, status, candPrdRefPID, candPrdOccPathPID, pointedPath);
			}
			// Both IDs are recorded even when needFullInfo is false and no map entry is made.
			_listOfProcessedMfgInstIDs.add(mfgInstancePID);
			_listOfProcessedPrdOccPathPIDs.add(candPrdOccPathPID);
		}
		
	    logContext.println("End findRerouteItemAndAddToUpdateMap");
	}
	
	/**
	 * Adds the reroute details to a copy of the cached instance info and queues it through the
	 * WithBL variant, which, unlike the create and delete paths, also gets the root product and
	 * root manufacturing item PIDs.
	 */
	@SuppressWarnings("unchecked")
	private void addModItemToMbomUpdateMap(WebServiceContext iwsContext, String mfgInstancePID, List<String> candidateMfgItemPIDs,
			String status, String candPrdRefPID, String candidatePath, String pointedPath) throws Exception {
	    logContext.println("Start addModItemToMbomUpdateMap");
	    
	    Map<String, Object> modMfgInstInfo = new HashMap<String, Object>(_mfgNPrdExpand.getMfgInstanceInfo(mfgInstancePID));
	    modMfgInstInfo.put("status", status);
	    modMfgInstInfo.put("pointedPaths", pointedPath);
	    modMfgInstInfo.put("candidatePath", candidatePath);
	    modMfgInstInfo.put("candidateProduct", candPrdRefPID);
	    modMfgInstInfo.put("candidateScopedMfgItem", candidateMfgItemPIDs);
	    
	    // The common utility takes a list of instances and a map of their infos, so the single
	    // instance is wrapped in a one-element list and a one-entry map keyed by its PID.
	    List<String> instancePIDs = new ArrayList<String>();
	    instancePIDs.add(mfgInstancePID);

	    Map<String, Object> modMFgInstPIDAndInfo = new HashMap<String, Object>();
	    modMFgInstPIDAndInfo.put(mfgInstancePID, modMfgInstInfo);
	    
	    _mfgItemUpdateCommonUtil.addModItemToMbomUpdateMapWithBL(iwsContext, _rootProductPID, _rootMfgItemPID, _mbomUpdateMap, instancePIDs, modMFgInstPIDAndInfo, null, null);
	    logContext.println("End addModItemToMbomUpdateMap");
	}

}
