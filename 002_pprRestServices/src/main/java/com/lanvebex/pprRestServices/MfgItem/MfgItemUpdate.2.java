package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateError;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdateBase;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.matrixone.apps.framework.ui.UIUtil;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MfgItemUpdate 
{
	private LogContext logContext=null;
	Map<String, Object> mbomUpdateResult = null;
	private MfgItemCAUtil _mfgItemCAUtil;
	private CustomCache _customCache;
	private boolean isUpdateWithEffectivity = false;
	private boolean computeResultReport = true;
	
	private String _mbomUpdateMode = "";
	private String _rootMfgItemPID  = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID  = "";
	private String _scopeCreation   = "";
	private String _mfgItemPrefix   = "";
	private String _expandMode      = null;
	private boolean _doMBOMUpdate   = true;
	private String _engCfgFilter    = "";
	private String _mfgCfgFilter    = "";
	private String _engCAPID        = "";
	private String _mfgCAPID        = "";

	private boolean _isCreationOnly = false;
	private boolean _doFastenUpdate = false;
	private MfgItemConstants.FastenUpdateForNewFastener _fastenUpdateForNewFastener;
	private String _newFastenerPID = "";
	private MfgItemConstants.ReviseBehaviorChecks _reviseBehvrChecks;
	private boolean _bUpdateIntermediateScopedAssemblies = false;
	private boolean _bExcludeWIPProducts = false;
	private CABasedUpdateBase.CABasedUpdateExpandMode _caBasedUpdtExpandMode;
	
	/*
	 * additional input data kept for later reference
	 */
	private Map<String,Object> additionalInputData_Map;
	// CA event IDs processed by previous runs and recognized by the current run
	private Set<String> previousRun_caNewEventIDs = null;
	private Set<String> previousRun_caDeletedEventIDs = null;
	private Set<String> previousRun_caEvolvedEventIDs = null;
	private Set<String> previousRun_caReplacedEventIDs = null;
	private Set<String> previousRun_caReroutedEventIDs = null;
	private Set<String> previousRun_caUserProcessedIDs = null;
	private Set<String> previousRun_caAllEventIDs = null;

	private Set<String> currentRun_caNewEventIDs = null;
	private Set<String> currentRun_caDeletedEventIDs = null;
	private Set<String> currentRun_caEvolvedEventIDs = null;
	private Set<String> currentRun_caReplacedEventIDs = null;
	private Set<String> currentRun_caReroutedEventIDs = null;
	
	private Map<String,Map<String,Object>> _mfgItemNCACntrlInfoMap = null;
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg=null;
	private String _givenRootMfgPID;
	private String _givenRootPrdPID;
	private String _topRootMfgItemPID;

	/**
	 * Reads the request arguments into fields, validates them, and runs the update for the
	 * requested mode: mbomPull, ebomPush or flowdown. Returns mbomUpdateResult, which in push and
	 * flowdown modes includes the processed CA events for the next call.
	 */
	private Map<String, Object> updateMBOMInternal(WebServiceContext wsContext, Map<String, Object> inputArgsMap) throws Exception 
	{
		_mbomUpdateMode = (String)inputArgsMap.get("mbomUpdateMode");
		_rootMfgItemPID = (String)inputArgsMap.get("rootMfgItemID");
		_rootProductPID = (String)inputArgsMap.get("rootProductID");
		_engCfgFilter = (String)inputArgsMap.get("engConfigFilter");
		_mfgCfgFilter = (String)inputArgsMap.get("mfgConfigFilter");
		_engCAPID = (String)inputArgsMap.get("engChangeActionID");
		_scopeCreation = (String)inputArgsMap.get("scopeCreation");
		_mfgItemPrefix = (String)inputArgsMap.get("prefix");
		_expandMode    = (String)inputArgsMap.get("navigateOn");
		_topRootMfgItemPID = null;
		
		if( inputArgsMap.containsKey("topRootMfgItemPID") ) {
			_topRootMfgItemPID = (String)inputArgsMap.get("topRootMfgItemPID");
		}
		
		if( inputArgsMap.containsKey("updateIntermediateScopedAssemblies") ) {
			// Present flags are unboxed from Boolean. A present key whose value is null or not a
			// Boolean throws here. An absent key keeps the field's current value.
			_bUpdateIntermediateScopedAssemblies = (Boolean) inputArgsMap.get("updateIntermediateScopedAssemblies");
		}

		// The change authoring context comes from an optional HTTP header. It stays null when
		// there is no HTTP request.
		String _mfgCAContext = null;
		if (wsContext.getHttpRequest() != null) {
			_mfgCAContext = wsContext.getHttpRequest().getHeader("DS-Change-Authoring-Context");
		}

		if( inputArgsMap.containsKey("doMBOMUpdate") ) {
			_doMBOMUpdate = (Boolean) inputArgsMap.get("doMBOMUpdate");
		}
		
		if( inputArgsMap.containsKey("creationOnly") ) {
			_isCreationOnly = (Boolean) inputArgsMap.get("creationOnly");
		}
		
		/**
		 * Fasten update params for new Fasten use-case - START
		 */
		if( inputArgsMap.containsKey("fastenUpdate") ) {
			_doFastenUpdate = (Boolean) inputArgsMap.get("fastenUpdate");
		}
		
		_newFastenerPID = (String) inputArgsMap.get("newFastenerPID");
		
		String reviseBehvrChkAsStr = (String) inputArgsMap.get("reviseBehaviorChecks");
		
		if( inputArgsMap.containsKey("excludeWIPProducts") ) {
			_bExcludeWIPProducts = (Boolean) inputArgsMap.get("excludeWIPProducts");
		}

		/*
		 * read Mode-Expansion Mode of CA-Based Mbom Update
		 */
		String _modeExpansionMode = (String)inputArgsMap.get("CABasedMbomUpdateExpandMode");
		
		logContext.println("Input parameters for updateMBOM()...");
		logContext.println("_mbomUpdateMode   : " + _mbomUpdateMode);
		logContext.println("_rootMfgItemPID   : " + _rootMfgItemPID);
		logContext.println("_rootProductPID   : " + _rootProductPID);
		logContext.println("_engCfgFilter     : " + _engCfgFilter);
		logContext.println("_mfgCfgFilter     : " + _mfgCfgFilter);
		logContext.println("_engCAPID.....    : " + _engCAPID);
		logContext.println("_mfgCAPID.....    : " + _mfgCAContext);
		logContext.println("_scopeCreation    : " + _scopeCreation);
		logContext.println("_mfgItemPrefix    : " + _mfgItemPrefix);
		logContext.println("_doMBOMUpdate.    : " + _doMBOMUpdate);
		logContext.println("_creationOnly     : " + _isCreationOnly);
		logContext.println("_fastenUpdate     : " + _doFastenUpdate);
		logContext.println("newFastenerPID    : " + _newFastenerPID);
		logContext.println("MBW_PPRWebCore    : '" + System.getenv("MBW_PPRWebCore") + "'");
		logContext.println("MFN_Always_Revise_Uncontrolled_Item: '" +
				System.getenv("MFN_Always_Revise_Uncontrolled_Item") + "'");
		logContext.println("MFN_FastenUpdate_Revise_ImpactedMfgParts: '" +
				System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts") + "'");
		logContext.println("updateIntermediateScopedAssemblies : " + _bUpdateIntermediateScopedAssemblies);
		logContext.println("computeResultReport : " + computeResultReport);
		logContext.println("reviseBehaviorChecks: " + reviseBehvrChkAsStr);
		logContext.println("CABasedMbomUpdateExpandMode: " + _modeExpansionMode);
		
		/*
		 * Check for all mandatory parameters are supplied. 
		 */
		validateUpdateMBOMInputs(wsContext, inputArgsMap);
		validateRootMfg(wsContext);
		validateRootPrd(wsContext);

		// Push mode needs an engineering change action, and flowdown needs a manufacturing one.
		// Both are checked before any update work starts.
		if( "ebomPush".equalsIgnoreCase(_mbomUpdateMode) && UIUtil.isNullOrEmpty(_engCAPID) ) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "MBOMUpdateFailure_PushModeNoEngCA"));
		}

		if( "flowdown".equalsIgnoreCase(_mbomUpdateMode) && UIUtil.isNullOrEmpty(_mfgCAPID) ) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FlowdownMBOMUpdateFail_NoMfgCA"));
		}

		if( _doFastenUpdate )
		{
			// Fasten update is accepted only together with ebomPush or flowdown.
			if( false == _mbomUpdateMode.equalsIgnoreCase("ebomPush") &&
					false == _mbomUpdateMode.equalsIgnoreCase("flowdown")) {
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FastenUpdateFail_NotPushModeUpdate"));
			}
			
			String newFastenerUpdateData = (String)inputArgsMap.get("fastenUpdateForNewFastener");
			// Any failure here is reported as one error that lists every allowed
			// FastenUpdateForNewFastener value, so the caller sees the valid choices.
			try {
				//'FastenUpdateForNewFastener.valueOf' call will throw exception if input string
				//doesn't contains matching enum options.
				if(
					"1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")) == false &&
					UIUtil.isNullOrEmpty(newFastenerUpdateData)) {
					  //New update use-case. Use default value as "ReuseFastenJoiningSameParts"
					newFastenerUpdateData = MfgItemConstants.FastenUpdateForNewFastener.ReuseFastenJoiningSameParts.name();
				}
				// valueOf throws for any name that isn't an enum constant, and also for null. Null
				// happens when MFN_FastenUpdate_Revise_ImpactedMfgParts is "1" and no option was
				// given, because the default is then not applied. Both cases land in the catch
				// below.
				_fastenUpdateForNewFastener = MfgItemConstants.FastenUpdateForNewFastener.valueOf(newFastenerUpdateData);
			}
			catch (Exception e) {
				// Builds the comma-separated list of allowed options for the error message, e.g.
				// "A, B, C" for three constants.
				String possibleRangeAsString = StringUtils.join(", ", MfgItemConstants.FastenUpdateForNewFastener.values());
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "FastenUpdateFail_NewCaseInvalidOption", 
						new String[] { 
							possibleRangeAsString
						}));
			}
		}
		
		/*
		 * Fasten update params for new Fasten use-case - END
		 */
		
		_givenRootMfgPID = _rootMfgItemPID;
		// Keeps the PIDs as the caller supplied them. The processed-event lookups use these
		// values, not the revision that is updated.
		_givenRootPrdPID = _rootProductPID;

		/*
		 * read processedCaEvents and rootMfg for which they are processed
		 */
		Map<String,Object> caEvntIDEntry = new HashMap<>();
		// Processed CA events are keyed by the logical id of the given root Mfg item, not by its
		// physical id. The entry read here is the one written back under the same key before
		// returning.
		if( inputArgsMap.containsKey(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs)) {
			Map<String,Object> processedCAEventsMap = (Map<String,Object>) inputArgsMap.get(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs);
			String rootMfgLid = _customCache.getAttributeValue(_givenRootMfgPID, "logicalid");
			// When the caller's map has no entry for this root, the previous-run sets are left as
			// they were and nothing from earlier runs is taken into account.
			if( processedCAEventsMap.containsKey(rootMfgLid)) {
				caEvntIDEntry = (Map<String,Object>)processedCAEventsMap.get(rootMfgLid);
				previousRun_caNewEventIDs = new HashSet<String>( (Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_NEW_ActivityORPath_PIDs));
				previousRun_caDeletedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_DELETED_ActivityORPath_PIDs));
				previousRun_caEvolvedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_EVOLVED_ActivityORPath_PIDs));
				previousRun_caReplacedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_REPLACED_ActivityORPath_PIDs));
				previousRun_caReroutedEventIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_REROUTED_ActivityORPath_PIDs));
				previousRun_caUserProcessedIDs = new HashSet<String>((Collection)caEvntIDEntry.get( PPRRestServiceConstants.CA_USER_PROCESSED_PIDs));
			}
			previousRun_caAllEventIDs.addAll(previousRun_caNewEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caDeletedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caEvolvedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caReplacedEventIDs);
			previousRun_caAllEventIDs.addAll(previousRun_caReroutedEventIDs);
		}

		logContext.println("Calculated Input parameters for updateMBOM()...");
		logContext.println("_rootMfgItemPID   : " + _rootMfgItemPID);
		logContext.println("_rootMfgItemNewRev: " + _rootMfgItemNewRevPID);
		logContext.println("_rootProductPID   : " + _rootProductPID);
		logContext.println("_engCAPID.....    : " + _engCAPID);
		logContext.println("_mfgCAPID.....    : " + _mfgCAPID);
		logContext.println("_scopeCreation    : " + _scopeCreation);
		logContext.println("isUpdateWithEffectivity   : " + isUpdateWithEffectivity);
		logContext.println("reviseBehaviorChecks      : " + _reviseBehvrChecks);
		logContext.println("fastenUpdateForNewFastener: " + _fastenUpdateForNewFastener);
		logContext.println("previousRun_caAllEventIDs : " + caEvntIDEntry);
		

		/*
		 * Add additional inputs in the additionalInputData_Map for future references
		 */

		additionalInputData_Map.put("mfgCAPID", _mfgCAPID);
		additionalInputData_Map.put("isUpdateDoneWithEffectivity", isUpdateWithEffectivity);
		additionalInputData_Map.put("Env.MFN_Always_Revise_Uncontrolled_Item", 
									(System.getenv("MFN_Always_Revise_Uncontrolled_Item")));
		additionalInputData_Map.put("Env.MFN_FastenUpdate_Revise_ImpactedMfgParts", 
				(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")));
		// Runs after all additional inputs are added, so the cached copy holds the complete set.
		addInputDataInWSCntxtCache(wsContext);
		
		/*
		 * Build the MBOM update data for the requested mode and run the update
		 */
		Map<String,Object> mbomUpdateMap = new HashMap<String,Object>();
		// Fetched before the mode branch because the recursive updates may use it.
		mfgSubScopedNodeExpandCfg = wsContext.getDeclarativeXmlExpandCfg();
		
		if ("mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
			Map<String,String> pullModeMBOMUpdateMap = new HashMap<String,String>();
			
			// Fills mbomUpdateMap keyed by product PID. The root product's entry is read right
			// after.
			getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, mbomUpdateMap, 
											  pullModeMBOMUpdateMap);
			
			Map<String,Object> caData = (Map<String,Object>) mbomUpdateMap.get(_rootProductPID);

			// The root and reroute checks run on the CA data built for the root product, after the
			// whole pull map is built.
			doSLChecksOfRootNReroute_PullMode(wsContext, _rootProductPID, _rootMfgItemNewRevPID, caData);

			if( _bUpdateIntermediateScopedAssemblies ) {
				doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, 
											  mbomUpdateMap, pullModeMBOMUpdateMap);
			} else {
				runMBOMUpdate(wsContext, mbomUpdateMap, false);
			}
		} 
		else if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode) ) {
			caBasedUpdateHelperMethod(wsContext, _engCAPID);
		} 
		else if ("flowdown".equalsIgnoreCase(_mbomUpdateMode) ) {
			Map<String, Object> processedItemsMap_withIsPushModeUpdate = caBasedUpdateHelperMethod(wsContext, _mfgCAPID);
			
			boolean FlowdownUpdateSkipped = processedItemsMap_withIsPushModeUpdate.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges");

			// Flowdown with no proposed changes clears the result and only adds a global warning.
			// It returns before processed CA events are recorded.
			if( true == FlowdownUpdateSkipped ) {
				mbomUpdateResult.clear();
				UpdateReportUtils.addToGlobalReportWarnList(wsContext, "FlowdownMBOMUpdateWarn_NoProposedChanges", null);
				return mbomUpdateResult;
			}
		}
		if( _mbomUpdateMode.equalsIgnoreCase("ebomPush") ||
			_mbomUpdateMode.equalsIgnoreCase("flowdown")) {
			// The current run's event IDs are merged into the previous-run sets. The returned map
			// is therefore cumulative and can be passed back as input on the next call.
			previousRun_caNewEventIDs.addAll(currentRun_caNewEventIDs);
			previousRun_caDeletedEventIDs.addAll(currentRun_caDeletedEventIDs);
			previousRun_caEvolvedEventIDs.addAll(currentRun_caEvolvedEventIDs);
			previousRun_caReplacedEventIDs.addAll(currentRun_caReplacedEventIDs);
			previousRun_caReroutedEventIDs.addAll(currentRun_caReroutedEventIDs);
			
			Map<String,Object> processedCACoveredForMBOMUpdate = new LinkedHashMap<>();
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_NEW_ActivityORPath_PIDs, previousRun_caNewEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_DELETED_ActivityORPath_PIDs, previousRun_caDeletedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_EVOLVED_ActivityORPath_PIDs, previousRun_caEvolvedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_REPLACED_ActivityORPath_PIDs, previousRun_caReplacedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_REROUTED_ActivityORPath_PIDs, previousRun_caReroutedEventIDs);
			processedCACoveredForMBOMUpdate.put(PPRRestServiceConstants.CA_USER_PROCESSED_PIDs, previousRun_caUserProcessedIDs);
			/*
			 * processedCAEventsMap => <RootMfgLid, <processed CA event IDs>>
			 */
			String rootMfgLid = _customCache.getAttributeValue(_givenRootMfgPID, "logicalid");
			Map<String,Object> processedCAEventsMap = new HashMap<>();
			processedCAEventsMap.put(rootMfgLid, processedCACoveredForMBOMUpdate);
			
			mbomUpdateResult.put(PPRRestServiceConstants.PROCESSED_CA_ActivityORPath_PIDs, processedCAEventsMap);
			
			logContext.println("\n============= MBOM Update processedCAEventsMap =============");
			logContext.printMapOnDebugLevelWithValue("processedCAEventsMap", processedCAEventsMap);
			logContext.println(JsonUtil.convertToJsonString(processedCAEventsMap));
		}
		return mbomUpdateResult;
	}
 
	private Map<String, Object> caBasedUpdateHelperMethod(WebServiceContext wsContext, String mgfCAPID) throws Exception {
		Map<String, Object> processedItemsMap_withIsPushModeUpdate = new HashMap<>();

		// FullExpand builds update maps from the change action directly. Every other expand mode
		// goes through the consumption contexts returned by getMbomUpdateContexts.
		if( _caBasedUpdtExpandMode == CABasedUpdateBase.CABasedUpdateExpandMode.FullExpand ) {
			// With intermediate scoped assemblies, each scope level is updated recursively.
			// Otherwise one update runs on the root map.
			if( _bUpdateIntermediateScopedAssemblies ) {
				processedItemsMap_withIsPushModeUpdate = doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, 
							_rootMfgItemNewRevPID, mgfCAPID, false);
			} else {
				long processingStartTime = System.nanoTime();
				// Only the "mbomUpdateMap" entry of the returned map is kept as this method's
				// result.
				processedItemsMap_withIsPushModeUpdate = (Map) getPushModeMBOMFastenUpdateMap(wsContext, mgfCAPID).get("mbomUpdateMap");
				long processingFinishTime = System.nanoTime();
				logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap", processingStartTime, processingFinishTime);

				boolean FlowdownUpdateSkipped = processedItemsMap_withIsPushModeUpdate.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges");

				Map<String,Object> runMBOMUpateResults = null;
				/*
				 * If Flowdown update was not skipped, and we didn't ask to only do mapping evaluation!!!
				 */
				if(FlowdownUpdateSkipped == false && 
				   (false == "onlyCompareUpdateMaps".equalsIgnoreCase(System.getenv("ODT_MBOMUpdate_CompareCAModes")))) {
					runMBOMUpateResults = runMBOMUpdate(wsContext, processedItemsMap_withIsPushModeUpdate, false);
					Set<String> reroutedSAIds = (Set)runMBOMUpateResults.get("ReroutedSAs");
					Map<String, Object> createdSAMap = (Map)runMBOMUpateResults.get("CreatedSAs");
				}
			}
				
		} else {
			Map scopedMbomConsumptionItems = getMbomUpdateContexts(wsContext, mgfCAPID);
						
			long processingStartTime = System.nanoTime();
			doPushModeMBOMnFastenUpdate2(scopedMbomConsumptionItems);
			long processingFinishTime = System.nanoTime();
			
			logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap", processingStartTime, processingFinishTime);
		}
		return processedItemsMap_withIsPushModeUpdate;
	}

	private String getWritableRevisionOfMbomRoot(WebServiceContext wsContext, String rootMfgValue) throws Exception {
		String forMbomRootValue = rootMfgValue;
		/*
		 * No need for a cloned Mfg if configured with evoCriteria
		 */
		if( _customCache.isConfiguredWithEvolCriteria(_rootMfgItemPID) ) {
			return rootMfgValue;
		}

		try{
			// Change-control info is fetched once per item and cached, so repeated calls for the
			// same root skip the lookup.
			if( false == _mfgItemNCACntrlInfoMap.containsKey(rootMfgValue)) {
				_mfgItemNCACntrlInfoMap.put(rootMfgValue, _mfgItemCAUtil.getChangeControlInfo(rootMfgValue));
			}
			forMbomRootValue = getWritableRevision(wsContext, rootMfgValue, true);
		}
		catch (Exception objCloneCreateEx) {
			String refTitle = _customCache.getRefTitleWithRevision(rootMfgValue);
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(wsContext, 
					"MBOMUpdateFailure_NewRevCreationFailed", new String[]{refTitle}), 
					objCloneCreateEx);
		}
		return forMbomRootValue;
	}

}
