package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdateCommonUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;

/**
 * CABasedUpdateBase is the parent class for all CA based update implementer
 * classes.
 *
 */
public class CABasedUpdateBase {
	
	/**
	 * The Enum CABasedUpdateExpandMode.
	 */
	public enum CABasedUpdateExpandMode {
		FullExpand,
		WhereUsedExpand
	};
			
	/** The log context. */
	protected LogContext logContext = null;	
	
	/** The web service context. */
	protected WebServiceContext webServiceContext;
	
	/** The mbom update category map. */
	protected Map<String, Object> _mbomUpdateMap = null;
	
	/** The fasten update map. */
	protected Map<String, Object> _fastenUpdateMap = null;
		
	/** The scoped mfg item pids map. */
	protected Map<String,String> _scopedSubAssembliesMap = null;
			
	/** The Generic caInfoExtractor. */
	protected CAInfoExtractor caInfoExtractor = null;
	
	/** The realized obj pi ds map. */
	protected Map</*CA PID*/String, List</*RealizedObj PIDs*/String>> _realizedObjPIDsMap;
	
	/** The list of processed mfg inst IDs. */
	protected List<String> _listOfProcessedMfgInstIDs = null;
	
	/** The list of processed product occurrence path PIDs. */
	protected List<String> _listOfProcessedPrdOccPathPIDs = null;
	
	/** The input mfg item PID. */
	protected String _inputMfgItemPID = ""; 
	
	/** The input product PID. */
	protected String _inputProductPID = ""; 
	
	/** The root product PID. */
	protected String _rootProductPID = "";
	
	/** The root mfg item PID. */
	protected String _rootMfgItemPID = "";
	
	/** The mbom update mode. */
	protected String _mbomUpdateMode = "";
	
	/** The new fastener PID. */
	protected String _newFastenerPID = "";
	
	/** The mfg item util. */
	protected MfgItemUtil _mfgItemUtil = null;
	
	/** The custom cache. */
	protected CustomCache _customCache = null;
	
	/** The mfg item update common util. */
	protected MfgItemUpdateCommonUtil _mfgItemUpdateCommonUtil;
	
	/**
	 * This map is null unless the context carries mfgItemsUpdateReportInfo, and every report step
	 * checks for that.
	 */
	protected Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
	
	protected UpdateReport updateReportHelper = null;
	
	/** The is updating A scope rerouted SA. */
	protected boolean bIsUpdatingAScopeReroutedSA = false;
	
	/** The previous run ca all event i ds. */
	protected Set<String> previousRun_caAllEventIDs = null;
	
	/** The _eng cfg filter. */
	protected String _engCfgFilter;
	
	/** The _mfg cfg filter. */
	protected String _mfgCfgFilter;
	
	/**
	 * Instantiates a new CA based update base.
	 *
	 * @param webServiceContext the web service context
	 * @param mfgItemUtil the mfg item util
	 */
	public CABasedUpdateBase(WebServiceContext webServiceContext, MfgItemUtil mfgItemUtil) {
		this.webServiceContext = webServiceContext;
		this.logContext = webServiceContext.getLogContext();
		this._mbomUpdateMap = new HashMap<String, Object>();
		this._scopedSubAssembliesMap = new HashMap<String, String>();
		this._listOfProcessedMfgInstIDs = new ArrayList<String>();
		this._listOfProcessedPrdOccPathPIDs = new ArrayList<String>();

		// The input map must be present in the custom data under this name, or the calls on it
		// below throw NullPointerException. The keys read from it may be missing and then leave
		// null fields.
		Map<String, Object> inputInfo = (Map<String, Object>) webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
		
		this._inputMfgItemPID = (String) inputInfo.get("InputMfgItemPID");
		this._rootProductPID = (String) inputInfo.get("rootProductID");
		this._rootMfgItemPID = (String) inputInfo.get("rootMfgItemID");
		this._mbomUpdateMode = (String) inputInfo.get("mbomUpdateMode");
		this._engCfgFilter = (String) inputInfo.get("engConfigFilter");
		this._mfgCfgFilter = (String) inputInfo.get("mfgConfigFilter");
		
		// The flag is read only when the key exists. A present key with a null value throws
		// NullPointerException when unboxed.
		if(inputInfo.containsKey("isUpdatingAScopeReroutedSA"))
			this.bIsUpdatingAScopeReroutedSA = (Boolean) inputInfo.get("isUpdatingAScopeReroutedSA");
		
		this.previousRun_caAllEventIDs = (Set<String>) inputInfo.get("previousRun_CAAllEventIDs");

		this._mfgItemUtil = mfgItemUtil;
		this._customCache = new CustomCache(webServiceContext);
		// The common util is built after _rootMfgItemPID is read, so this order must stay.
		_mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil(webServiceContext,_rootMfgItemPID);

		// The report map is shared through the custom data, so entries added here are visible to
		// other users of the context. When it is absent the report steps in the add methods are
		// skipped.
		if(webServiceContext.customDataContainsKey("mfgItemsUpdateReportInfo"))
			mfgItemsUpdateReportInfo = (Map<String, Map<String, Object>>)webServiceContext.getCustomData("mfgItemsUpdateReportInfo");
		updateReportHelper = new UpdateReport(webServiceContext);
	}
	

	/**
	 * Instantiates a new CA based update base.
	 *
	 * @param webServiceContext the web service context
	 * @param mfgItemUtil the mfg item util
	 * @param newFastenerPID the new fastener PID
	 */
	public CABasedUpdateBase(WebServiceContext webServiceContext, MfgItemUtil mfgItemUtil, String newFastenerPID) {
		// This chains to the base constructor first, so every shared field is set before the
		// fasten map and fastener PID are assigned.
		this(webServiceContext, mfgItemUtil);
		this._fastenUpdateMap = new HashMap<String, Object>();
		this._newFastenerPID = newFastenerPID;
	}
	
	
	/**
	 * Gets the engineering CAs and their realized objects from the CA, depending on the mbom update mode.
	 *
	 * @param webServiceContext the web service context
	 * @param caID the ca id
	 * @return the engCAs realized objects from CA
	 * @throws Exception 
	 */
	protected Map</*CA PID*/String, List</*RealizedObj PIDs*/String>> getEngCAsnRealizedObjectsFromCAs(WebServiceContext webServiceContext, String caID) throws Exception {
		logContext.println("Start of getRealizedObjectsFromCA()...");


		Map</*CA PID*/String, List</*RealizedObj PIDs*/String>> realizedObjPIDsMap = new HashMap<String, List<String>>();


		// A new extractor is created on each call and replaces the field. For a mode other than
		// ebomPush or flowdown the result is an empty map, with the comparison ignoring case.
		caInfoExtractor = new CAInfoExtractor(webServiceContext, caID, _mbomUpdateMode);

		if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode)) {	// EBOM Push mode			
			realizedObjPIDsMap = caInfoExtractor.getEngCAnRealizedObjPIDsFromEngCARealizedChanges();  
		}
		else if ("flowdown".equalsIgnoreCase(_mbomUpdateMode)) { // FlowDown mode
			realizedObjPIDsMap = caInfoExtractor.getEngCAsNRealizedObjPIDsFromMfgCAProposedChanges();

			Set<String> engCaPIDs = realizedObjPIDsMap.keySet();
			logContext.println("==> No of engCAs from which flowdown happened in given mfgCA: "+engCaPIDs.size());
			logContext.println("==> EngCAList: "+engCaPIDs);
		}

		logContext.println("End of getRealizedObjectsFromCA()");
		return realizedObjPIDsMap;
	}


	/**
	 * Prints the CA related events.
	 *
	 * @param caEventsList the ca events list
	 */
	private void printCARelatedEvents(List<CALogEvent> caEventsList) {
		logContext.printlnDebug("No. of relatedEvents: " + caEventsList.size());
		// Events are numbered from 1 with two digits. For example, the third event is logged as
		// Event-03.
		for (int i=0; i<caEventsList.size(); ++i) {
			CALogEvent event = caEventsList.get(i);
			logContext.printlnDebug(String.format("\t Event-%02d: %s", i+1, event.getString()));
		}
	}

	/**
	 * Gets the related event.
	 *
	 * @param caEventsList the ca events list
	 * @param relatedEventName the related event name
	 * @return the related event
	 */
	protected CALogEvent getRelatedEvent(List<CALogEvent> caEventsList, String relatedEventName) {
		CALogEvent relatedEvent = null;
		try {
			// The first event whose name matches, ignoring case, is returned, and null when none
			// matches. An event with a null related name throws here, so the events are logged and
			// the exception rethrown.
			for (CALogEvent curEvent : caEventsList) {
				if (curEvent.getRelatedEventName().equalsIgnoreCase(relatedEventName)) {
					relatedEvent = curEvent;
					break;
				}
			}

		} catch (Exception e) {

			logContext.println("Failed to find relatedEventName " + relatedEventName, XLogger.Level.ERROR);

			printCARelatedEvents(caEventsList);

			throw e; //rethrow the exception
		}
		return relatedEvent;
	}
	
	/**
	 * Adds the del item to mbom update map.
	 *
	 * @param webServiceContext the web service context
	 * @param existingImplementingInstPID the existing implementing inst PID
	 * @param mfgItemActionInfo the mfg item action info
	 * @param existingImplementedOccPathPID the existing implemented occ path PID
	 * @param candidatePathPID the candidate path PID
	 * @param candidateRequirementProductPID the candidate requirement product PID
	 * @param isReroutedPoses whether fasten or remove material items are added to the fasten update map
	 * @param caActivityOrPathPID the ca activity or path PID
	 * @throws Exception
	 */
	protected void addDelItemToMbomUpdateMap(WebServiceContext webServiceContext,
			String existingImplementingInstPID, Map<String, Object> mfgItemActionInfo,
			String existingImplementedOccPathPID, String candidatePathPID, String candidateRequirementProductPID, boolean isReroutedPoses, String caActivityOrPathPID) throws Exception {

		mfgItemActionInfo.put("pointedPaths", existingImplementedOccPathPID);


		// These three flags are unboxed from the action info. A missing key or a null value throws
		// NullPointerException, so callers must always set isFasten, isRemoveMaterial and
		// isMfgPart.
		boolean isFasten = (Boolean) mfgItemActionInfo.get("isFasten");
		boolean isRemoveMaterial = (Boolean) mfgItemActionInfo.get("isRemoveMaterial");
		boolean isMfgPart = (Boolean) mfgItemActionInfo.get("isMfgPart");
		// candidateOccRefPaths is removed before the info is queued, so that key is not carried
		// into the update map for a deletion.
		mfgItemActionInfo.remove("candidateOccRefPaths");

		if(mfgItemsUpdateReportInfo != null && !isRemoveMaterial) {
			Map<String, Object> updateReportInfo = new HashMap<String, Object>();

			updateReportInfo.put(UpdateReportConstants.OldImplementingInstPID, existingImplementingInstPID);
			updateReportInfo.put(UpdateReportConstants.OldImplementedOccPath, existingImplementedOccPathPID);
			updateReportInfo.put("ImplementedChange", UpdateReportConstants.ImplementedChange.Delete);
			updateReportInfo.put("isFastenItem", isFasten);
			updateReportInfo.put(PPRRestServiceConstants.CA_ActivityORPath_PID, caActivityOrPathPID);
			// The report key joins the implementing instance PID with the CA activity or path PID,
			// so one instance touched under two CA paths yields two report entries, and a repeat
			// under the same path overwrites the first.
			mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(existingImplementingInstPID, caActivityOrPathPID), updateReportHelper.getReportInfo(updateReportInfo));

			String pointedInstPIDToRemove = CommonUtils.getInstPIDFromOccPath(existingImplementedOccPathPID);
			// The pointed product instance is dropped as a report key and remembered in
			// DummyCacheOfPointedInstPIDs. This needs mfgItemsUpdateReportInfo to be present and
			// that custom data set to hold a Set, or the cast or add fails.
			mfgItemsUpdateReportInfo.remove(pointedInstPIDToRemove);
			
			Set<String> dummyCacheOfPointedInstPIDs = (Set<String>) webServiceContext.getCustomData("DummyCacheOfPointedInstPIDs");
			dummyCacheOfPointedInstPIDs.add(pointedInstPIDToRemove);
		}

		// Parts go into the mbom update map with balloon handling. Fasten or remove-material items
		// go into the fasten update map only when isReroutedPoses is true, and are otherwise not
		// queued, though they are still marked as processed below.
		if(!isFasten && !isRemoveMaterial) {
			List<String> mfgItemInstIDs = new ArrayList<String>();
			mfgItemInstIDs.add(existingImplementingInstPID);
			Map<String,Map> mfgItemInstsInfoMap = new HashMap<String,Map>();
			mfgItemInstsInfoMap.put(existingImplementingInstPID, mfgItemActionInfo);

			_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithBL(webServiceContext, _rootProductPID, _rootMfgItemPID,
					_mbomUpdateMap,
					mfgItemInstIDs, mfgItemInstsInfoMap, Arrays.asList(caActivityOrPathPID),Arrays.asList(candidateRequirementProductPID));
		} else if(isReroutedPoses){
			// _fastenUpdateMap is created only by the constructor that takes a fastener PID. With
			// the two-argument constructor it is null here.
			_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithoutBL(_fastenUpdateMap, existingImplementingInstPID, mfgItemActionInfo,
					candidatePathPID, caActivityOrPathPID,candidateRequirementProductPID);
		}

		//Update listOfProcessedMfgInstIDs
		_listOfProcessedMfgInstIDs.add(existingImplementingInstPID);
	}


	
	/**
	 * Adds the reroute item to mbom update map.
	 *
	 * @param webServiceContext the web service context
	 * @param updateAction the update action
	 * @param mfgItemActionInfo the mfg item action info
	 * @param implMfgItemInstPID the impl mfg item inst PID
	 * @param statusEnum the status enum
	 * @param candidateRequirementProductPID the candidate requirement product PID
	 * @param candidateScopedMfgItemPIDs the candidate scoped mfg item PIDs
	 * @param candidatePrdOccRefPathPID the candidate product occ ref path PID
	 * @param pointedPrdOccPathPID the pointed prd occ path PID
	 * @param caActivityPathPID the ca activity path PID
	 * @param caActivityOrPathPID the ca activity or path PID
	 * @throws Exception 
	 */
	protected void addRerouteItemToMbomUpdateMap(WebServiceContext webServiceContext, 
			MfgItemConstants.UpdateAction updateAction,
			Map<String, Object> mfgItemActionInfo, 
			String implMfgItemInstPID, 
			String statusEnum, 
			String candidateRequirementProductPID, 
			List<String> candidateScopedMfgItemPIDs, 
			String candidatePrdOccRefPathPID, 
			String pointedPrdOccPathPID, 
			String caActivityPathPID,
			String caActivityOrPathPID) throws Exception {

		logContext.println("Start addRerouteItemToMbomUpdateMap(updateAction: "+updateAction+")");

		// Set keys for _mbomUpdateMap
		mfgItemActionInfo.put("status", statusEnum);
		// These keys are written into the caller's map itself, so they stay in it after this
		// method returns.
		mfgItemActionInfo.put("pointedPaths", pointedPrdOccPathPID);
		mfgItemActionInfo.put("candidatePath", candidatePrdOccRefPathPID);			
		mfgItemActionInfo.put("candidateProduct", candidateRequirementProductPID);
		mfgItemActionInfo.put("candidateScopedMfgItem",candidateScopedMfgItemPIDs);

		// Keep only the implementing reference when it is among the scoped candidates
		String implMfgItemBOPID = (String) mfgItemActionInfo.get("isInstanceOf");	
		// When the implementing reference is among the scoped candidates, the shared list is
		// narrowed to that reference alone, so the caller's list is changed and the map entry
		// stored under candidateScopedMfgItem above sees the same narrowed list.
		if(candidateScopedMfgItemPIDs.contains(implMfgItemBOPID)) { 
			candidateScopedMfgItemPIDs.clear();
			candidateScopedMfgItemPIDs.add(implMfgItemBOPID);
		}
		boolean isFasten = (Boolean) mfgItemActionInfo.get("isFasten");
		boolean isRemoveMaterial = (Boolean) mfgItemActionInfo.get("isRemoveMaterial");
		
		List<String> implMfgItemInstPIDList = new ArrayList<String>();
		implMfgItemInstPIDList.add(implMfgItemInstPID);

		Map<String,Map> mfgItemsInfoMap = new HashMap<String,Map>();
		mfgItemsInfoMap.put(implMfgItemInstPID, mfgItemActionInfo);

		// Only Reroute and EvolveInstance queue anything. Any other action adds no map entry but
		// still marks the instance and path as processed.
		switch(updateAction) {
		case Reroute:
			if (isFasten || isRemoveMaterial) { //Reroute Fasteners 
				_mfgItemUpdateCommonUtil.addModItemToMbomUpdateMapWithoutBL(_fastenUpdateMap, implMfgItemInstPID, mfgItemActionInfo,
						caActivityPathPID, caActivityOrPathPID);
			}
			else { //Reroute Parts										
				_mfgItemUpdateCommonUtil.addModItemToMbomUpdateMapWithBL(webServiceContext, 
						_rootProductPID, _rootMfgItemPID, 
						_mbomUpdateMap, 
						implMfgItemInstPIDList, mfgItemsInfoMap, 
						Arrays.asList(caActivityPathPID), Arrays.asList(caActivityOrPathPID));
			}
			break;

		case EvolveInstance:   		
    		if (isFasten || isRemoveMaterial) { //Reroute Fasteners 
    			_mfgItemUpdateCommonUtil.addEvolveItemToMbomUpdateMapWithoutBL(_fastenUpdateMap, implMfgItemInstPID, mfgItemActionInfo,
						caActivityPathPID, caActivityOrPathPID);
    		}
    		else { //Reroute Parts										
    			_mfgItemUpdateCommonUtil.addEvolveItemToMbomUpdateMapWithBL(webServiceContext, 
						_rootProductPID, _rootMfgItemPID, 
						_mbomUpdateMap, 
						implMfgItemInstPIDList, mfgItemsInfoMap, 
						Arrays.asList(caActivityPathPID), Arrays.asList(caActivityOrPathPID));	
    		}
    		break; 
		}

		//Update listOfProcessedMfgInstIDs & listOfProcessedPrdOccPathPIDs
		_listOfProcessedMfgInstIDs.add(implMfgItemInstPID);
		// The candidate path is recorded even when the switch queued nothing.
		_listOfProcessedPrdOccPathPIDs.add(candidatePrdOccRefPathPID);

		logContext.println("End addRerouteItemToMbomUpdateMap");
	}
	
//IL Reroute
	
	/**
	 * Adds the reroute IL item to mbom update map.
	 *
	 * @param webServiceContext the web service context
	 * @param implMfgItemInstID the impl mfg item inst ID
	 * @param mfgItemActionInfo the mfg item action info
	 * @param candPrdOccRefPathID the cand prd occ ref path ID
	 * @param existingImplementedOccPathID the existing implemented occ path ID
	 * @param candidateRequirementProductID the candidate requirement product ID
	 * @throws Exception the exception
	 */
	protected void addRerouteILItemToMbomUpdateMap(WebServiceContext webServiceContext, String implMfgItemInstID, Map<String, Object> mfgItemActionInfo,
			String candPrdOccRefPathID, String existingImplementedOccPathID, String candidateRequirementProductID) throws Exception {
		
		String existingImplementedProductInstID = CommonUtils.getInstPIDFromOccPath(existingImplementedOccPathID);
		String candPrdInstPID = CommonUtils.getInstPIDFromOccPath(candPrdOccRefPathID);
		logContext.println(String.format("Start addRerouteILItemToMbomUpdateMap(pointedPrdInstPID: %s, candPrdInstPID: %s, caActivityORPathID: %s)",
				existingImplementedProductInstID, candPrdInstPID, "")); 
		
		// IL & Shared Product use cases map to the candidate product as same product instance
		MfgItemConstants.UpdateAction updateAction = MfgItemConstants.UpdateAction.RerouteIL; 

		// Set keys for _mbomUpdateMap
		MfgItemConstants.MfgItemStatus status = MfgItemConstants.MfgItemStatus.ImplCandPrdOccToSamePrd; 
		List<String>candidateScopedMfgItemPIDs = new ArrayList<String>();
		// The IL case has no CA activity or path, so an empty string is used both in the report
		// key and in the map entry.
		String caActivityOrPathPID ="";
		// The candidate product reference is resolved from the candidate instance in the cache and
		// stored in the action info. The PID passed in as a parameter is the one given to the
		// common util instead.
		String candRequirementPrdRefPID = _customCache.getRefPID(candPrdInstPID);
								
		mfgItemActionInfo.put("status", status.name());
		mfgItemActionInfo.put("pointedPaths", existingImplementedOccPathID);
		mfgItemActionInfo.put("candidatePath", candPrdOccRefPathID);			
		mfgItemActionInfo.put("candidateProduct", candRequirementPrdRefPID);
		mfgItemActionInfo.remove("candidateOccRefPaths");
									
		// The flag is unboxed from the action info, so a missing isFasten or isRemoveMaterial
		// value throws NullPointerException.
		boolean bIsFasten = (Boolean) mfgItemActionInfo.get("isFasten");
		boolean isRemoveMaterial = (Boolean) mfgItemActionInfo.get("isRemoveMaterial");

		//generating report for IL/shared usecase
		if (mfgItemsUpdateReportInfo != null && !isRemoveMaterial) {
			Map<String, Object> updateReportValuesMap = new HashMap<String, Object>();

			updateReportValuesMap.put(UpdateReportConstants.OldImplementingInstPID, implMfgItemInstID);
			updateReportValuesMap.put(UpdateReportConstants.OldImplementedOccPath, existingImplementedOccPathID);
			updateReportValuesMap.put("ImplementedChange", UpdateReportConstants.ImplementedChange.None);
			updateReportValuesMap.put(UpdateReportConstants.NewImplementedOccPath, candPrdOccRefPathID);

			updateReportValuesMap.put("isFastenItem", bIsFasten);
			updateReportValuesMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, caActivityOrPathPID);
			
			mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(implMfgItemInstID, caActivityOrPathPID),
					updateReportHelper.getReportInfo(updateReportValuesMap));
			
			mfgItemsUpdateReportInfo.remove(existingImplementedProductInstID);
			
			Set<String> dummyCacheOfPointedInstPIDs = (Set<String>) webServiceContext.getCustomData("DummyCacheOfPointedInstPIDs");
			dummyCacheOfPointedInstPIDs.add(existingImplementedProductInstID);
		}

		// IL items always go into _mbomUpdateMap through the call without balloon handling,
		// whether or not they are fasteners.
		_mfgItemUpdateCommonUtil.addReroteILItemToMbomUpdateMapWithoutBL(_mbomUpdateMap, implMfgItemInstID, mfgItemActionInfo, caActivityOrPathPID, candidateRequirementProductID);			

		//Update listOfProcessedMfgInstIDs & listOfProcessedPrdOccPathPIDs
		_listOfProcessedMfgInstIDs.add(implMfgItemInstID);
		_listOfProcessedPrdOccPathPIDs.add(candPrdOccRefPathID);

		logContext.println("End addRerouteILItemToMbomUpdateMap()");
	}

}
