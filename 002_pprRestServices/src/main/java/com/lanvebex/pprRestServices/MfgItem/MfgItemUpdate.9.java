package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.MfgNPrdExpCache_BIModeUpdate;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.matrixone.apps.framework.ui.UIUtil;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class MfgItemUpdate {

    private LogContext logContext = null;
    private WebServiceContext webServiceContext;
    private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<>();
    Map<String, Object> mbomUpdateResult = null;
    Map<String, Object> _fastenUpdateResult = null;
    private MfgItemUtil _mfgItemUtil;
    private MfgItemCAUtil _mfgItemCAUtil;
    private CustomCache _customCache;
    private boolean isReplaceWorkFlow = false;
    private boolean isUpdateWithEffectivity = false;
    private String  _mbomUpdateMode = "";
    private String _rootMfgItemPID = "";
    private String _rootMfgItemNewRevPID = "";
    private String _rootProductPID = "";
    private String _mfgCfgFilter = "";
    private boolean _doingFastenUpdate = false;
    Map<String, String> _cacheOfRevisedMfgItems = null;
    Map<String, String> _cacheOfNewMfgItemsWithType = null;
    Map<String, String> _cacheOfNewBranchMfgItems = null;
    private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
    private UpdateReport mfgItemUpdateReportHelper = null;
    private Map<String, String> _cacheOfReplacedMbomInstances = null;
    private Set<String> currentRun_caReplacedEventIDs = null;
    // cache change action related info of all mfgItems, containing all key
    // computed change control related info.
    private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;
    private List<String> baseLineMappedStateValues;

    /**
     * Returns the root's "children" map after each child instance has been re-pointed to the
     * revised parents on its path, or null when there is no input or no "children" key. The
     * returned map is the same object as the input, changed in place.
     */
    private Map<String, Object> getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(WebServiceContext context, Map<String, Object> inputRootContentsMap)
	    throws Exception {
	Map<String, Object> updatedChildrenMap = null;

	// inputRootContentsMap may be null
	if (null != inputRootContentsMap && inputRootContentsMap.containsKey("children")) {
	    // fill cacheOfRevisedMfgItems, the root itself counts as already revised
	    if (!_cacheOfRevisedMfgItems.containsKey(_rootMfgItemPID)) {
		_cacheOfRevisedMfgItems.put(_rootMfgItemPID, _rootMfgItemPID);
	    }

	    updatedChildrenMap = (Map<String, Object>) inputRootContentsMap.get("children");
	    Set<String> keysOfChildrenMap = updatedChildrenMap.keySet();

	    // A child key may hold a list of instance maps or a single instance map. Values of any
	    // other type are skipped.
	    for (String iKey : keysOfChildrenMap) {
		Object iVal = updatedChildrenMap.get(iKey);

		if (iVal instanceof List<?>) {
		    List<Map<String, Object>> ListOfINSTs = (List<Map<String, Object>>) iVal;
		    for (Map<String, Object> iInst : ListOfINSTs) {
			helper1(context, iInst);
		    }
		} else if (iVal instanceof Map<?, ?>) {
		    Map<String, Object> iInst = (Map<String, Object>) iVal;
		    helper1(context, iInst);
		}
	    }
	}

	return updatedChildrenMap;
    }

    /**
     * Swaps the instance PID for the one obtained after revising the non-scoped parents along its
     * aggregatedByPath. The report info is looked up by the (instancePID, scope PID) key; if that
     * key is absent, null is passed on.
     */
    private void helper1(WebServiceContext context, Map<String, Object> iInst) throws Exception {

	String instancePID = (String) iInst.get("instancePID");
	String instanceLID = (String) iInst.get("instanceLID");
	String aggregatedByPath = (String) iInst.get("aggregatedByPath");

	String scopePID = (String) iInst.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	String key = CommonUtils.generateKeyFromStringArgs(instancePID, scopePID);

	Map<String, Object> scopeMap = mfgItemsUpdateReportInfo.get(key);

	String newChildRefID = getInstPIDByRevisingNonScopedParents(context, instancePID, instanceLID, aggregatedByPath, scopeMap);
	// Clearing the path marks this instance as already rerouted, so it will not be walked again.
	iInst.put("aggregatedByPath", null);
	iInst.put("instancePID", newChildRefID);
    }


    /**
     * Reroutes the scope link and implement link of a scoped assembly that was replaced by a new
     * revision or branch. It then runs the MBOM update again with that revision and its candidate
     * product as the root.
     */
    private void processScopeBrokenSA_ReplacedByRevOrBranch(WebServiceContext context, Map<String, Object> saInstMap, String saInstPID,
	    String saInstLID, String saMfgItemNewRevPID) throws Exception {

	logContext.println("Entering processScopeBrokenSA_ReplacedByRevOrBranch()...");

	// During a fasten update, results go to the fasten result map instead of the main one. Every
	// method below makes the same choice.
	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	// Children must be re-pointed to the new revision's instances before the links are rerouted
	// and the nested update runs.
	Map<String, Object> subsetOfContentsOfAlreadySelectedScpdParentMap = expandNGetUpdatedChildrenMbomMapByRevisingPhantomParentsUnderSA(context,
		saInstMap, saMfgItemNewRevPID);

	String scopedProductPID = (String) saInstMap.get("candidateProduct");
	// When no scope type is given, the default is "FullScope".
	String scopeTypeStr = (String) JavaUtils.getFromMap("typeOfScope", saInstMap).map(val -> (String) val).orElse("FullScope");

	// reroute Scope link
	_mfgItemUtil.reroutePartialOrFullSLOfNonMfgPartWithChecks(scopedProductPID, saMfgItemNewRevPID,
		scopeTypeStr, mbomUpdateResultLocal, _mfgItemNCACntrlInfoMap);

	// reroute Structure link
	_mfgItemUtil.rerouteImplementLink(saInstLID, saInstPID, mbomUpdateResultLocal);

	// Run doMBOMUpdate again with the SA's new revision and its candidate product as root
	// Get backup of rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	String bkRootMfgItemID = (String) _inputMapOfUpdateMBOMRestWS.get("rootMfgItemID");
	String bkRootProductID = (String) _inputMapOfUpdateMBOMRestWS.get("rootProductID");
	// Use the SA's new revision and its candidate product as root
	_rootMfgItemNewRevPID = saMfgItemNewRevPID;
	_rootMfgItemPID = saMfgItemNewRevPID;
	_rootProductPID = scopedProductPID;
	// Set new rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
	_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);

	// Internal mbom update call
	doMBOMUpdate(context, scopedProductPID, saMfgItemNewRevPID, subsetOfContentsOfAlreadySelectedScpdParentMap);

	// reset rootMfgItemID and rootProductID in inputMapOfUpdateMBOMRestWS
	_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", bkRootMfgItemID);
	_inputMapOfUpdateMBOMRestWS.put("rootProductID", bkRootProductID);

	logContext.println("Leaving processScopeBrokenSA_ReplacedByRevOrBranch()...");
    }

    /**
     * Expands the new revision one level and maps each requested child, by LID, onto the matching
     * instance PID under that revision.
     */
    private Map<String, Object> expandNGetUpdatedChildrenMbomMapByRevisingPhantomParentsUnderSA(WebServiceContext context, Map<String, Object> saInstMap,
	    String saMfgItemNewRevPID) throws Exception {
	logContext.println("Entering expandAndUpdateChildrenMbomMapByRevisingPhantomParents");

	MfgNPrdExpCache_BIModeUpdate cacheOfFlatMBOM = new MfgNPrdExpCache_BIModeUpdate(context, false, false);
	cacheOfFlatMBOM.expandMfgItemDBModeNFillCache(saMfgItemNewRevPID, 1, _mfgCfgFilter, false, false, false, false, false, false);

	// The PID list and the LID list are index-aligned. Element i of each describes the same child
	// instance, and helper2 relies on this.
	List<String> flatListOfChildrenPIDs = cacheOfFlatMBOM.getMfgItemChildInstPIDs(saMfgItemNewRevPID, -1);
	List<String> flatListOfChildrenLIDs = _customCache.getLIDs(flatListOfChildrenPIDs);

	Map<String, Object> contentsMap = (Map<String, Object>) saInstMap.get("children");
	Set<String> keysOfChildrenMap = contentsMap.keySet();

	String saInstPID = (String) saInstMap.get("instancePID");
	String scopePID = (String) saInstMap.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	Map<String, Object> mfgItemUpdateReportLocal = mfgItemsUpdateReportInfo
		.get(CommonUtils.generateKeyFromStringArgs(saInstPID, scopePID));

	for (String iKey : keysOfChildrenMap) {
	    Object iVal = contentsMap.get(iKey);

	    if (iVal instanceof List<?>) {
		List<Map<String, Object>> ListOfINSTs = (List<Map<String, Object>>) iVal;
		for (Map<String, Object> iInst : ListOfINSTs) {
		    helper2(context, iKey, iInst, flatListOfChildrenPIDs, flatListOfChildrenLIDs, saMfgItemNewRevPID, mfgItemUpdateReportLocal);
		}
	    } else if (iVal instanceof Map<?, ?>) {
		Map<String, Object> iInst = (Map<String, Object>) iVal;
		helper2(context, iKey, iInst, flatListOfChildrenPIDs, flatListOfChildrenLIDs, saMfgItemNewRevPID, mfgItemUpdateReportLocal);
	    }
	}

	return contentsMap;
    }

    /**
     * Children whose LID is not found under the new revision are left untouched, including their
     * report key and path.
     */
    private void helper2(WebServiceContext context, String objKey, Map<String, Object> iInst, List<String> flatListOfChildrenPIDs,
	    List<String> flatListOfChildrenLIDs, String saMfgItemNewRevPID, Map<String, Object> mfgItemUpdateReportLocal) throws Exception {
	String iInstPID = null;
	String iInsrLID = (String) iInst.get("instanceLID");
	int indexOfInstLIDInFlatList = flatListOfChildrenLIDs.indexOf(iInsrLID);
	if (indexOfInstLIDInFlatList < 0) {
	    return;
	}

	iInstPID = flatListOfChildrenPIDs.get(indexOfInstLIDInFlatList);

	String saPath = (String) iInst.get("aggregatedByPath");

	String oldParentPID = saMfgItemNewRevPID;

	// The path is a comma-separated route whose second element is "parentPID/LID". For example,
	// "oldSA,oldP/L7,x" becomes "newSA,newP/L7,x" when L7 is found under the new revision. If L7
	// is not found, only the first element changes.
	String[] entireRefIDs = saPath.split(",");

	// A single-element path needs no parent revision. The instance PID found above is used as it
	// is.
	if (entireRefIDs.length > 1) {
	    entireRefIDs[0] = saMfgItemNewRevPID;
	    String oldGluedPath = entireRefIDs[1];
	    String oldGluedPID = oldGluedPath.split("/")[1];

	    int indexOfInstLIDInFlatListOfGluedPath = flatListOfChildrenLIDs.indexOf(oldGluedPID);
	    if (indexOfInstLIDInFlatListOfGluedPath != -1) {
		String newGluedPathPID = flatListOfChildrenPIDs.get(flatListOfChildrenLIDs.indexOf(oldGluedPID));
		String newGluedPath = newGluedPathPID + "/" + oldGluedPID;
		entireRefIDs[1] = newGluedPath;
	    }

	    StringJoiner joiner = new StringJoiner(",");
	    for (String iPathElem : entireRefIDs) {
		joiner.add(iPathElem);
	    }
	    String pathRouteToUpdateInstance = joiner.toString();
	    iInstPID = getInstPIDByRevisingNonScopedParents(context, iInstPID, iInsrLID, pathRouteToUpdateInstance, mfgItemUpdateReportLocal);
	}

	String objPID_origin = (String) iInst.get("instancePID");
	String scopePID_origin = (String) iInst.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
	String key_origin = CommonUtils.generateKeyFromStringArgs(objPID_origin, scopePID_origin);

	String objPID_latest = iInstPID;
	String scopePID_latest = scopePID_origin;
	String key_latest = CommonUtils.generateKeyFromStringArgs(objPID_latest, scopePID_latest);
	// The report entry moves from the original PID to the latest PID within the same scope, so
	// later lookups find it. If there was no entry, null is stored under the new key.
	Map<String, Object> mapFromOld = mfgItemsUpdateReportInfo.get(key_origin);

	// re-assign latest key
	mfgItemsUpdateReportInfo.remove(key_origin);
	mfgItemsUpdateReportInfo.put(key_latest, mapFromOld);

	iInst.put("aggregatedByPath", null);
	iInst.put("instancePID", objPID_latest);
    }

    /**
     * Picks one scoped manufacturing item when a candidate product has several. The selection
     * index points into both candidateScpdMfgs and choices, so the two lists must be parallel.
     */
    private String handleAmbiguityOfMultiScpdMfgs(WebServiceContext context, List<String> candidateScpdMfgs, String candPrdPID, String higherMfgPID,
	    Map<String, Object> mfgItemUpdateReportLocal) throws Exception {

	String bestScpdMfgItemPID = "";

	String candPrdRefTitleRev = _customCache.getRefTitleWithRevision(candPrdPID);

	logContext.println(String.format("This is ambiguity case, since candPrd-%s has many scopedMfgs as listed below:", candPrdRefTitleRev));
	List<String> choices = new ArrayList<String>();
	int selIndex = CommonUtils.getAmbiguousItemDetails(context, candidateScpdMfgs, baseLineMappedStateValues, choices);

	// A value of -1 means no candidate could be selected, so the update stops with an error.
	if (-1 == selIndex) {
	    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "createMfgItemErrorMsgProductNoHighestState"));
	}

	String allParentChoices = String.join(", ", choices);
	String level1PathRouteStr = choices.get(selIndex);

	// The warning lists every choice along with the one chosen, so the user can check the
	// automatic pick.
	mfgItemUpdateReportHelper.reportWarning(mfgItemUpdateReportLocal, "MBOMUpdateWarn_CandPrdMultiScopesButOneSel",
		new String[] { higherMfgPID, candPrdRefTitleRev, allParentChoices, level1PathRouteStr });

	bestScpdMfgItemPID = candidateScpdMfgs.get(selIndex);

	return bestScpdMfgItemPID;
    }

    private void addAttsToInstNRefMap(WebServiceContext context, String instancePID) throws Exception {
	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	CommonUtils.addOrUpdateInstOrRefAttValues_FromPID(context, instancePID, mbomUpdateResultLocal);
    }

    /**
     * Records an old-to-new instance mapping for every replacement. A change-action event ID is
     * recorded only when it is non-empty.
     */
    private String replaceRefForInst(WebServiceContext context, String oldInstancePID, String newReferencePID, String us, String oldRefPID, String caEventID)
	    throws Exception {
	Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;
	if (_doingFastenUpdate) {
	    mbomUpdateResultLocal = _fastenUpdateResult;
	}

	String newOwnerInstPID = CommonUtils.replaceReferenceForInstance(context, newReferencePID, us, isUpdateWithEffectivity, mbomUpdateResultLocal);

	_cacheOfReplacedMbomInstances.put(oldInstancePID, newOwnerInstPID);
	if (UIUtil.isNotNullAndNotEmpty(caEventID)) {
	    currentRun_caReplacedEventIDs.add(caEventID);
	}
	return newOwnerInstPID;
    }

    /**
     * Returns null when this is not the replace workflow, or when an entry with the same "before"
     * reference already exists. The caller must add the returned entry to the set itself.
     */
    private ReroutedSAInfo getReroutedSAInfo_IfNotAlreadyPresent(boolean isReplaceWorkFlow, Set<ReroutedSAInfo> setOfReroutedSAInfo, String mfgItemRefPID, String saInstPID,
	    String saInstLID) {
	ReroutedSAInfo newSAInfoToBeAdded = null;
	if (isReplaceWorkFlow) {
	    boolean bSAInfoAlreadyInTheList = false;

	    for (ReroutedSAInfo iSAInfo : setOfReroutedSAInfo) {
		if (iSAInfo.befor_MfgItemRefPID().equals(mfgItemRefPID)) {
		    bSAInfoAlreadyInTheList = true;
		    break;
		}
	    }

	    if (!bSAInfoAlreadyInTheList) {
		newSAInfoToBeAdded = new ReroutedSAInfo(mfgItemRefPID, saInstPID, saInstLID);
	    }
	}
	return newSAInfoToBeAdded;
    }

    /**
     * Memoized per run, so each item is revised at most once. Later calls get the same new
     * revision.
     */
    private String reviseToLatest(WebServiceContext context, String mfgItemRefPID) throws Exception {
	String revMfgItemRefPID = "";

	if (_cacheOfRevisedMfgItems.containsKey(mfgItemRefPID)) {
	    revMfgItemRefPID = _cacheOfRevisedMfgItems.get(mfgItemRefPID);
	} else {
	    Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;

	    if (_doingFastenUpdate) {
		mbomUpdateResultLocal = _fastenUpdateResult;
	    }

	    revMfgItemRefPID = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, mfgItemRefPID, mbomUpdateResultLocal, _mfgItemNCACntrlInfoMap);
	    _cacheOfRevisedMfgItems.put(mfgItemRefPID, revMfgItemRefPID);
	}

	return revMfgItemRefPID;
    }

    private String createNewMfgItem(WebServiceContext context, String higherMfgPID, String mfgRefType, String prodPID) throws Exception {
	String createdMfgItemRefPID = "";

	// The cache key is the type joined directly to the higher item's PID with no separator. The
	// product PID is not part of the key.
	String key = mfgRefType + higherMfgPID;

	if (_cacheOfNewMfgItemsWithType.containsKey(key)) {
	    createdMfgItemRefPID = _cacheOfNewMfgItemsWithType.get(key);
	} else {

	    Map<String, Object> mbomUpdateResultLocal = _doingFastenUpdate ? _fastenUpdateResult : mbomUpdateResult;
	    String pdtName = _customCache.getAttributeValue(prodPID, "V_Name");
	    Map<String, String> attrMap = new HashMap<>();
	    attrMap.put("PLMEntity.V_Name", pdtName);

	    createdMfgItemRefPID = CommonUtils.createNewReference(context, higherMfgPID, attrMap, mbomUpdateResultLocal);

	    _cacheOfNewMfgItemsWithType.put(key, createdMfgItemRefPID);
	    // Change-control info is cached for each newly created item, so later reroute checks can
	    // find it in _mfgItemNCACntrlInfoMap.
	    _mfgItemNCACntrlInfoMap.put(createdMfgItemRefPID, _mfgItemCAUtil.getChangeControlInfo(createdMfgItemRefPID));
	}

	return createdMfgItemRefPID;
    }

    private String createNewBranch(WebServiceContext context, String mfgItemRefPID) throws Exception {

	String createdBranchMfgItemRefPID = "";

	// Memoized per source item, so repeated requests reuse the same branch.
	if (_cacheOfNewBranchMfgItems.containsKey(mfgItemRefPID)) {
	    createdBranchMfgItemRefPID = _cacheOfNewBranchMfgItems.get(mfgItemRefPID);
	} else {
	    Map<String, Object> mbomUpdateResultLocal = mbomUpdateResult;

	    if (_doingFastenUpdate) {
		mbomUpdateResultLocal = _fastenUpdateResult;
	    }

	    createdBranchMfgItemRefPID = CommonUtils.createNewBranch(context, mfgItemRefPID, mbomUpdateResultLocal);

	    _cacheOfNewBranchMfgItems.put(mfgItemRefPID, createdBranchMfgItemRefPID);
	    _mfgItemNCACntrlInfoMap.put(createdBranchMfgItemRefPID, _mfgItemCAUtil.getChangeControlInfo(createdBranchMfgItemRefPID));
	}

	return createdBranchMfgItemRefPID;
    }

    private void rerouteScopeLinkHelper(Map<String, String> mapContainingSLsToReroute, String typeOfScope, boolean isMfgPart, String higherMfgItem, List<String> higherPrdchildLIDs,
	    Map<String, Object> mfgItemUpdateReportLocal) throws Exception {

	for (String iScpdPrdPID : mapContainingSLsToReroute.keySet()) {
	    String newScopingMfgItemPID = mapContainingSLsToReroute.get(iScpdPrdPID);

	    // Only the manufactured-part path sets an action status. Non-part reroutes keep NoAction,
	    // so they are never added to the report.
	    UpdateReportConstants.PossibleUpdateActions actionStatusForSL = UpdateReportConstants.PossibleUpdateActions.NoAction;
	    if (isMfgPart) {
		actionStatusForSL = _mfgItemUtil.rerouteSLOfMfgPartWithChecks(higherMfgItem, higherPrdchildLIDs, iScpdPrdPID, newScopingMfgItemPID, mbomUpdateResult,
			_mfgItemNCACntrlInfoMap);
	    } else {
		_mfgItemUtil.reroutePartialOrFullSLOfNonMfgPartWithChecks(newScopingMfgItemPID, iScpdPrdPID, typeOfScope, mbomUpdateResult, _mfgItemNCACntrlInfoMap);
	    }

	    if (UpdateReportConstants.PossibleUpdateActions.NoAction != actionStatusForSL) {
		mfgItemUpdateReportHelper.addSLInfo(mfgItemUpdateReportLocal, iScpdPrdPID, newScopingMfgItemPID);
	    }
	}
    }

    private boolean isMfgLeafType(WebServiceContext context, String mfgItemPID) throws Exception {
	String mfgItemType = _customCache.getAttributeValue(mfgItemPID, "type");
	boolean isMfgLeafType = TypesUtil.isGivenTypeBelongingToProcessLeafTypes(context, mfgItemType);

	return isMfgLeafType;
    }

    public Map<String, Object> reconnectScopeLink(WebServiceContext context, Map<String, Object> resultMap) throws Exception {
	String prodPID = (String) resultMap.get("selectedHigherProductID");
	String mfgPID = (String) resultMap.get("selectedMfgItemID");

	// The mode must be set before init, which runs with this value in effect.
	_mbomUpdateMode = "mbomPull";
	init(context, resultMap);
	_mfgItemUtil.rerouteScopeLink_ByComputingCCInfo(mfgPID, prodPID, mbomUpdateResult);
	addAttsToInstNRefMap(context, prodPID);

	return mbomUpdateResult;
    }


    /**
     * Marks the run as a replace workflow in pull mode. The fasten, remove-material and
     * manufactured-part flags are all passed as false.
     */
    public Response replaceCmdEntryPoint(Map<String, Object> resultMap, PPRRestServiceConstants.ReplaceType replaceType) throws Exception {
	isReplaceWorkFlow = true;
	_mbomUpdateMode = "mbomPull";
        validateUpdateMBOMInputs(webServiceContext, resultMap);
        List<String> rootMfgPIDs = (List<String>)resultMap.get("rootMfgPIDs");
	List<String>  instancePIDs = (List<String>)resultMap.get("instancePIDs");
	List<String> oldScopeLinkPIDs = (List<String>) resultMap.get("scopedParentPrdRefIDs");
	Response res = null;

        if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING) {
            String existingMfgPID = (String) resultMap.get("existingRefPID");
        }
        Map<String, Object> miscParams = new HashMap<>();
        miscParams.put("isFasten", false);
        miscParams.put("isRemoveMaterial", false);
        miscParams.put("isMfgPart", false);
        res = replaceCmdHelper(resultMap, replaceType, miscParams);
        return res;
    }
}
