package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseAllowedStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseBehaviorChecks;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAllowedStatus;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateResultReport;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ReportStatus;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class MfgItemUpdate {

    private LogContext logContext = null;

    Map<String, Object> mbomUpdateResult = null; // Collected update delta

    //Utill classes
    private MfgItemUtil _mfgItemUtil;
    private MfgItemCAUtil _mfgItemCAUtil;
    private CustomCache _customCache;

    // Control flags
    private boolean isMILWorkFlow = false;
    private boolean isReplaceWorkFlow = false;
    private boolean isUpdateWithEffectivity = false;

    //Parameters
    private String _mbomUpdateMode = "";
    private String _scopeCreation = "";
    private String _mfgItemPrefix = "";
    private String _expandMode = null;
    private String _engCfgFilter = "";
    private boolean _isCreationOnly = false;
    private boolean _doingFastenUpdate = false;
    private ReviseBehaviorChecks _reviseBehvrChecks;

    //Caches
    Map<String, String> _cacheOfRevisedMfgItems = null;
    Map<String, String> _cacheOfNewMfgItemsWithType = null;
    Map<String, String> _cacheOfNewBranchMfgItems = null;
    private Map<String, Object> _revisedObjsListOfMapCache = null; // <RevisedRefPID, List_Of_RevisedObjects>

    // Report objects
    private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
    private UpdateReport mfgItemUpdateReportHelper = null;
    private List<Object> _createMBOMResultReport = null;

    private Map<String, String> _cacheOfDeletedMbomInstances = null;
    private Map<String, String> _cacheOfEvolvedMbomInstances = null;

    //user pre-process data
    private Set<String> previousRun_caUserProcessedIDs = null;
    private Set<String> previousRun_caAllEventIDs = null;

    private Set<String> currentRun_caNewEventIDs = null;
    private Set<String> currentRun_caDeletedEventIDs = null;
    private Set<String> currentRun_caEvolvedEventIDs = null;
    private Set<String> currentRun_caReroutedEventIDs = null;

    // <Prod/MfgInst, UpdateCtrl>
    private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;

    private int recursionCounter =0;
    private String _topRootMfgItemPID;
    /**
     * Do update of the mbom structure.
     * Deleted objects, connections and revised objects are collected in mbomUpdateResult;
     * new product occurrences are created in bulk at the end.
     * @param context
     * @param productPID
     * @param mfgItemPID
     * @param mbomUpdateMap
     * @return String_Obj_Map containing the rerouted ("ReroutedSAs") and created ("CreatedSAs") SA infos
     * @throws Exception
     */
    Map<String, Object> doMBOMUpdate(WebServiceContext context, String productPID, String mfgItemPID, Map<String, Object> mbomUpdateMap) throws Exception {

    	Map<String, Object> result = new HashMap<String, Object>();
    	Set<ReroutedSAInfo> reroutedSAInfos = new HashSet<ReroutedSAInfo>();
    	Map<String, String> createdSAInfos = new HashMap<String, String>();

    	result.put("ReroutedSAs", reroutedSAInfos);
    	result.put("CreatedSAs", createdSAInfos);

    	logContext.println("\n============= MBOM Update to be done for " + mbomUpdateMap.keySet().size() + " objects =============");

    	logContext.printMapOnDebugLevelWithValue("mbomUpdateMap", mbomUpdateMap);

    	_mfgItemNCACntrlInfoMap = _mfgItemCAUtil.populateChangeControlInfo(mbomUpdateMap, _doingFastenUpdate);

    	List<String> instancesAndReferences = (List<String>) mbomUpdateResult.get("instancesAndReferences");
    	List<String> reusedReferences = (List<String>) mbomUpdateResult.get("reusedReferences");
    	List<Object> connections = (List<Object>) mbomUpdateResult.get("connections");
    	List<String> deletedObjects = (List<String>) mbomUpdateResult.get("deletedObjects");

    	List<String> revisedObjects = (List<String>) mbomUpdateResult.get("revisedObjects");

    	Iterator<String> iter = mbomUpdateMap.keySet().iterator();

    	int count = 0;

    	List<String> newProductOccs = new ArrayList<String>();
    	List<String> reroutedImplemetLinks = new ArrayList<String>();
    	long time_start = 0;
    	long time_end = 0;

    	List<String> unconnectedInstances = new ArrayList<String>();

    	time_start = System.nanoTime();
    	while (iter.hasNext()) {
    		count++;
    		ReviseAllowedStatus reviseCheckStatus = null;
    		String caActivityOrPathPID = "";
    		Object mbomItemMapGeneric = null;
    		String action = "";
    		String dbgPrefix = "";
    		String dbgSuffix = "";
    		String mbomInstPID = "";
    		String mbomInstTitle = "";

    		String key = (String) iter.next();
    		String keyAsBOTitle = "";

    		// Synch instance and prod occ; OR
    		// Prod Occ
    		if (key.contains("MfgInst")) {
    			String keyAsObjPID = key.replace("MfgInst", "");
    			keyAsBOTitle = _customCache.getInstTitleWithRefTitleNRev(keyAsObjPID);
    		} else {
    			keyAsBOTitle = _customCache.getInstTitleWithRefTitleNRev(key);
    		}

    		List<Map<String, Object>> mbomItemMapList = null;

    		mbomItemMapGeneric = mbomUpdateMap.get(key);

    		// A key can map either to one action map or to a list of them; both are handled as a
    		// list. Any other value type leaves the list null and fails with a
    		// NullPointerException.
    		if (mbomItemMapGeneric instanceof List) {
    			mbomItemMapList = (List<Map<String, Object>>) mbomItemMapGeneric;
    		} else if (mbomItemMapGeneric instanceof Map) {
    			Map<String, Object> mapItem = (Map<String, Object>) mbomItemMapGeneric;
    			mbomItemMapList = new ArrayList<Map<String, Object>>();
    			mbomItemMapList.add(mapItem);

    		}

    		for (int i = 0; i < mbomItemMapList.size(); i++) {
    			boolean performRerouteWithPrerequisites = true;
    			ReportStatus updateReport_Status = ReportStatus.Undefined;
    			String updateReport_ErrorMsg = null;
    			String updateReport_WarningMsg = null;
    			Exception updateException = null;

    			Map<String, Object> itemReportInfo = null;
    			String updatedInstancePID = null;

    			UpdateAction updateAction = UpdateAction.Unknown;
    			try {
    				boolean isFastenOfImplementLink = false;
    				boolean isRemovePartOrMatOfImplementLnkDuringMfgCreation = false;
    				boolean isReferenceTypeOfMfgPartInstance = false;

    				Map<String, Object> mbomItemMap = mbomItemMapList.get(i);

    				dbgPrefix = "";
    				dbgSuffix = "";
    				isFastenOfImplementLink = false;
    				isRemovePartOrMatOfImplementLnkDuringMfgCreation = false;
    				isReferenceTypeOfMfgPartInstance = false;

    				caActivityOrPathPID = (String) mbomItemMap.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
    				action = (String) mbomItemMap.get("MbomUpdateAction");

    				// An action string that does not match an UpdateAction is changed into an
    				// MBOMUpdateException for this item; a null action also ends up there.
    				UpdateAction actionType = null;
    				try {
    					actionType = UpdateAction.valueOf(action);
    				} catch (Exception ex) {
    					throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_InvalidMbomUpdateAction1", new String[] { action }));
    				}

    				switch (actionType) {

//                  Synchro action
    				case Create:
    				case ReconnectSL:

    					dbgPrefix = "===> Doing MBOM Update for [Prd]-" + String.format("%1$03d", count) + " (Action-" + String.format("%1$-7s", action) + "): [" + key + "]";
    					dbgSuffix = String.format("===> Processing MBOM Action '%1$-7s' for [Prd]-%2$03d  : [%3$s]", action, count, keyAsBOTitle);

    					updateAction = actionType;

    					// processing of Creation is happening in bulk at last
    					break;

//                  Update Action: Instance PID, product occurence path
    				case Delete:
    				case Reroute:
    				case RerouteIL:
    				case EvolveInstance:
    				case ReconnectSLnIL:
    				case ReplaceByNewBranch:
    				case ReplaceByExisting:
    				case ReplaceByNewRev:
    				case ReplaceByNew:
    				case BLIgnore:
//                    instances
    					mbomInstPID = (String) mbomItemMap.get("instancePID");
    					mbomInstTitle = _customCache.getInstTitleWithRefTitleNRev(mbomInstPID);

    					dbgPrefix = "===> Doing MBOM Update for [Mfg, Prd]-" + String.format("%1$03d", count) + " (Action-" + String.format("%1$-7s", action) + "): [" + mbomInstPID + "; " + key + "]";
    					dbgSuffix = String.format("===> Processing MBOM Action '%1$-16s' for [Mfg, Prd]-%2$03d: [%3$s, %4$s]", action, count, mbomInstTitle, keyAsBOTitle);

    					if (mbomItemMap.containsKey("isFasten")) {
    						isFastenOfImplementLink = (Boolean) mbomItemMap.get("isFasten");
    					}
    					if (mbomItemMap.containsKey("isRemoveMaterial")) {
    						isRemovePartOrMatOfImplementLnkDuringMfgCreation = (Boolean) mbomItemMap.get("isRemoveMaterial");
    					}
    					if (mbomItemMap.containsKey("isMfgPart")) {
    						isReferenceTypeOfMfgPartInstance = (Boolean) mbomItemMap.get("isMfgPart");
    					}

    					updateAction = actionType;
    					break;

    				default:

    					updateAction = UpdateAction.Unknown;
    					break;
    				}

    				logContext.println("\n " + dbgPrefix);
    				logContext.println(dbgPrefix);
    				logContext.println(dbgSuffix);
    				logContext.printMapOnDebugLevelWithValue("mbomItemMap-" + String.format("%1$02d", count) + " (" + key + ")", mbomItemMap);

    				// Fasten and remove-material items are skipped before any reporting, so they
    				// never get a status.
    				if (isFastenOfImplementLink) {
    					logContext.println("     Ignoring since this is a Fasten!");
    					continue;
    				} else if (isRemovePartOrMatOfImplementLnkDuringMfgCreation) {
    					logContext.println("     Ignoring since this is a RemMat!");
    					continue;
    				}

    				// The report entry is looked up first by instance and change activity or path,
    				// then by instance alone.
    				itemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils.generateKeyFromStringArgs(mbomInstPID, caActivityOrPathPID));
    				if (itemReportInfo == null) {
    					itemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils.generateKeyFromStringArgs(mbomInstPID, ""));

    				}

    				String updateReportInfoMsgKey = null;

    				// Events already handled in an earlier run, or by the user, are skipped. They
    				// are reported as an ignored success only when a report entry exists.
    				if (previousRun_caAllEventIDs.contains(caActivityOrPathPID)) {
    					updateReportInfoMsgKey = "ObjectProcessedInPreviousRunMsg";
    				} else if (previousRun_caUserProcessedIDs.contains(caActivityOrPathPID)) {
    					updateReportInfoMsgKey = "ObjectProcessedByUserMsg";
    				}

    				if (UIUtil.isNotNullAndNotEmpty(updateReportInfoMsgKey)) {
    					if (itemReportInfo != null) {
    						updateAction = UpdateAction.Ignore;
    						updateReport_Status = ReportStatus.Success;
    						mfgItemUpdateReportHelper.reportWarning(itemReportInfo, updateReportInfoMsgKey, null);
    					}
    					continue;
    				}

    				// Nothing is reported for these items: the finally block reports only certain
    				// actions, and the action is still the original one or Unknown.
    				if (mbomItemMap.containsKey("BLOpennessFailed")) {
    					updateReport_Status = ReportStatus.Failed;
    					continue;
    				}

    				if (UpdateAction.BLIgnore.toString().equals(action)) {
    					updateAction = UpdateAction.Ignore;
    					updateReport_Status = ReportStatus.Success;
    					mfgItemUpdateReportHelper.reportWarning(itemReportInfo, "ObjectIgnoredAsAskedByBL", null);
    					continue;
    				}

    				// creation is done in bulk at the end
    				if (UpdateAction.Create.toString().equals(action)) {
    					newProductOccs.add(key);
    					mfgItemsUpdateReportInfo.remove(key);

    					if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    						currentRun_caNewEventIDs.add(caActivityOrPathPID);
    					}
    				} else {


    					if (!_isCreationOnly) {
    						String aggByPathObj = (String) mbomItemMap.get("aggregatedByPath");
    						String mbomInstLID = (String) mbomItemMap.get("instanceLID");
    						String mfgRefPID = (String) mbomItemMap.get("referecePID");
    						String mfgItemType = UIUtil.isNotNullAndNotEmpty(mfgRefPID) ? _customCache.getAttributeValue(mfgRefPID, "type"): "";
    						String prodPID = (String) mbomItemMap.get("candidateProduct");

    						boolean isParentMfgAssembly = false;

    						if (mbomItemMap.containsKey("isAssembly")) {
    							isParentMfgAssembly = (Boolean) mbomItemMap.get("isAssembly");
    						}

    						List<String> scopesMfgItemList = (List<String>) mbomItemMap.get("candidateScopedMfgItem");
    						List<String> pathsList = (List<String>) mbomItemMap.get("candidatePaths");
    						List<String> occRefPathsList = (List<String>) mbomItemMap.get("candidateOccRefPaths");


    						String typeofScope = (String)JavaUtils.getFromMap("typeOfScope", mbomItemMap).map(s->(String)s).orElse("FullScope");

    						boolean createSLforSA = mbomItemMap.containsKey("fromRWU") ? (boolean) mbomItemMap.get("fromRWU") : false;

    						// Several scoped candidate items must be reduced to a single one.
    						// Outside the MIL workflow this always applies; in MIL it applies only
    						// to ReplaceByExisting.
    						if (scopesMfgItemList != null && scopesMfgItemList.size() > 1 && (!isMILWorkFlow || actionType == UpdateAction.ReplaceByExisting)) {
    							mfgRefPID = handleAmbiguityOfMultiScpdMfgs(context,scopesMfgItemList, prodPID, mbomInstTitle, itemReportInfo);
    							mbomItemMap.put("referecePID", mfgRefPID);
    						}

    						// More than one candidate parent path is ambiguous and fails this
    						// item; the exception carries the titles of all the parents.
    						if (pathsList != null && pathsList.size() > 1) {

    							StringJoiner sj = new StringJoiner(",");
    							for (String pathToParent : pathsList) {
    								String parentMfgItemInstTitle = _customCache.getInstTitleWithRefTitleNRev(pathToParent);
    								sj.add(parentMfgItemInstTitle);
    							}

    							throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_MultipleCandProducts",new String[] { sj.toString(), mbomInstTitle }));
    						}

    						updatedInstancePID = mbomInstPID;

    						boolean isParentRefConfiguredWithEvolCriteria = false;

    						// Parent revision is skipped for ReconnectSL and for the replace
    						// workflow. In every other case a parent configured with evolution
    						// criteria requires an update with effectivity.
    						if (actionType != UpdateAction.ReconnectSL && !isReplaceWorkFlow) {

    							if (aggByPathObj != null) {

    								String parentRefPID = CommonUtils.getParentRefPIDFromAggByPath(aggByPathObj, 1);
    								isParentRefConfiguredWithEvolCriteria = _customCache.isConfiguredWithEvolCriteria(parentRefPID);

    								if (isParentRefConfiguredWithEvolCriteria && !this.isUpdateWithEffectivity) {
    									String parentRefPIDWithRev = _customCache.getRefTitleWithRevision(parentRefPID);
    									throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_ParentCnfgdWithEvolNUpdateWithoutEff", new String[] { keyAsBOTitle, mbomInstTitle,
    											parentRefPIDWithRev }));
    								}

    								UpdateAllowedStatus parentUpdateAllowedStatus = _mfgItemCAUtil.isUpdateAllowed(parentRefPID, true, _mfgItemNCACntrlInfoMap);

    								if (UpdateAllowedStatus.OK_Allowed == parentUpdateAllowedStatus) {
    									// The parent chain is revised first, so the instance to be
    									// updated may get a new PID inside the revised parent. All
    									// later steps use updatedInstancePID, not mbomInstPID.
    									updatedInstancePID = getInstPIDByRevisingParents(context, mbomInstPID, mbomInstLID, aggByPathObj, itemReportInfo);

    									if(_cacheOfRevisedMfgItems.containsKey(parentRefPID)) {
    										parentRefPID = _cacheOfRevisedMfgItems.get(parentRefPID);
    									}
    								} else {

    									// isUpdateAllowed is expected to throw itself when an
    									// update is refused; reaching this line means it returned
    									// without throwing.
    									throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"Exception should have been thrown from isUpdateAllowed()"));
    								}
    							}
    						}

    						boolean isParentMfgProductInstance = ((isParentMfgAssembly) && !isReferenceTypeOfMfgPartInstance) ? true : false;

    						// A reference already revised, created or branched earlier in this run
    						// is reused. The action turns into ReplaceByExisting so the same item
    						// is never revised or created twice when several instances share it.
    						if (_cacheOfRevisedMfgItems.containsKey(mfgRefPID) && actionType.equals(UpdateAction.ReplaceByNewRev)) {
    							String newMfgPIDFromRWU = _cacheOfRevisedMfgItems.get(mfgRefPID);

    							if (UIUtil.isNotNullAndNotEmpty(newMfgPIDFromRWU)) {
    								if (isMILWorkFlow) {
    									List<String> tempRevisedObjList = (List<String>) _revisedObjsListOfMapCache.get(mfgRefPID);
    									revisedObjects.addAll(tempRevisedObjList);
    								}

    								mfgRefPID = newMfgPIDFromRWU;
    								actionType = UpdateAction.ReplaceByExisting;

    							}

    						} else if (_cacheOfNewMfgItemsWithType.containsKey(mfgRefPID+mfgItemType) && actionType.equals(UpdateAction.ReplaceByNew)) {

    							String newMfgItemCreated = _cacheOfNewMfgItemsWithType.get(mfgRefPID+mfgItemType);
    							if (UIUtil.isNotNullAndNotEmpty(newMfgItemCreated)) {
    								mfgRefPID = newMfgItemCreated;
    								actionType = UpdateAction.ReplaceByExisting;
    							}

    						} else if (_cacheOfNewBranchMfgItems.containsKey(mfgRefPID) && actionType.equals(UpdateAction.ReplaceByNewBranch)) {

    							String newMfgItemCreated = _cacheOfNewBranchMfgItems.get(mfgRefPID);
    							if (UIUtil.isNotNullAndNotEmpty(newMfgItemCreated)) {
    								mfgRefPID = newMfgItemCreated;
    								actionType = UpdateAction.ReplaceByExisting;
    							}

    						}

    						Map<String, String> mfgLeafRefForRerootSL = new HashMap<String, String>();
    						Map<String, String> mfgNonLeafRefForRerootSL = new HashMap<String, String>();

    						switch (actionType) {
    						case ReplaceByExisting:

    							String candMfgRefPID = mfgRefPID;

    							if (isMILWorkFlow && scopesMfgItemList != null && scopesMfgItemList.size() == 1) {
    								candMfgRefPID = scopesMfgItemList.get(0);
    							}

    							if (UIUtil.isNotNullAndNotEmpty(candMfgRefPID)) {

    								addAttsToInstNRefMap(context, candMfgRefPID);

    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, candMfgRefPID, prodPID, caActivityOrPathPID);

    								ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, candMfgRefPID, candMfgRefPID, prodPID);
    								if (null != reroutedSAInfo) {
    									reroutedSAInfos.add(reroutedSAInfo);
    								}
    								if (scopesMfgItemList != null && scopesMfgItemList.size() == 0 && UIUtil.isNotNullAndNotEmpty(prodPID)) {

    									if (isMfgLeafType(context, candMfgRefPID)) {
    										mfgLeafRefForRerootSL.put(candMfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(candMfgRefPID, prodPID);
    									}

    								} else if (UIUtil.isNotNullAndNotEmpty(prodPID)) {

    									HashMap<String, String> slMap = new HashMap<String, String>();
    									RelationAuthUtilLWC.getConnectionAttributesForScopeLink(context,candMfgRefPID, prodPID, slMap);

    									connections.add(slMap);

    									mfgItemUpdateReportHelper.addSLInfo(itemReportInfo, candMfgRefPID, prodPID);

    								} else {
    									unconnectedInstances.add(updatedInstancePID);
    								}
    							}
    							break;

    						case Delete:

    							CommonUtils.deleteInstance(context,updatedInstancePID);

    							// With effectivity, the deleted instance is not added to
    							// deletedObjects, though it is still tracked in the
    							// deleted-instance cache and events.
    							if (!this.isUpdateWithEffectivity) {
    								deletedObjects.add(updatedInstancePID);
    							}

    							_cacheOfDeletedMbomInstances.put(mbomInstPID, updatedInstancePID);
    							if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    								currentRun_caDeletedEventIDs.add(caActivityOrPathPID);
    							}
    							break;

    						case ReplaceByNew:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								if (mbomItemMap.containsKey("newMfgItemType")) {
    									String newMfgCust = (String) mbomItemMap.get("newMfgItemType");
    									mfgItemType = UIUtil.isNotNullAndNotEmpty(newMfgCust) ? newMfgCust : mfgItemType;
    								}

    								String childRefPID = createNewMfgItem(context,mfgItemType, mfgRefPID, prodPID);
    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, childRefPID, prodPID, caActivityOrPathPID);

    								ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, childRefPID, prodPID);
    								if (null != reroutedSAInfo) {
    									reroutedSAInfos.add(reroutedSAInfo);
    								}
    								if (isMfgLeafType(context, childRefPID)) {
    									mfgLeafRefForRerootSL.put(childRefPID, prodPID);
    								} else {
    									_mfgItemUtil.deleteImplementLink(updatedInstancePID, key, mbomUpdateResult);
    									mfgNonLeafRefForRerootSL.put(childRefPID, prodPID);
    								}

    							}

    							break;

    						case ReplaceByNewBranch:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								String newBranchMfgItem = createNewBranch(context,mfgRefPID);

    								updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, newBranchMfgItem, prodPID, caActivityOrPathPID);

    								if (mbomItemMap.containsKey("children")) {

    									_cacheOfNewBranchMfgItems.put(newBranchMfgItem, newBranchMfgItem);
    									processScopeBrokenSA_ReplacedByRevOrBranch(context,mbomItemMap, key, updatedInstancePID, newBranchMfgItem);

    									performRerouteWithPrerequisites = false;

    								} else {

    									if (isMfgLeafType(context, newBranchMfgItem)) {
    										mfgLeafRefForRerootSL.put(newBranchMfgItem, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(newBranchMfgItem, prodPID);
    									}

    									// skipped in pull mode
    									if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
    										ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, newBranchMfgItem, prodPID);
    										if (null != reroutedSAInfo) {
    											reroutedSAInfos.add(reroutedSAInfo);
    										}
    									}
    								}
    							}
    							break;

    						case ReplaceByNewRev:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								String revisedMfgItem = mfgRefPID;

    								ReviseBehaviorChecks reviseBehaviorChecks = this._reviseBehvrChecks;

    								reviseCheckStatus = _mfgItemCAUtil.isReviseAllowed(mfgRefPID, reviseBehaviorChecks, _mfgItemNCACntrlInfoMap);

    								// Revision also goes ahead when the item is already in a
    								// read-write state; in that case reviseToLatest is expected to
    								// return an item to reroute to.
    								if (reviseCheckStatus == ReviseAllowedStatus.OK_AllowedToRevise || reviseCheckStatus == ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState || reviseCheckStatus == ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState) {

    									String newRevMfgItem = reviseToLatest(context,revisedMfgItem);

    									updatedInstancePID = replaceRefForInst(context, mbomInstPID, updatedInstancePID, newRevMfgItem, prodPID, caActivityOrPathPID);

    									if (mbomItemMap.containsKey("children")) {

    										_cacheOfRevisedMfgItems.put(newRevMfgItem, newRevMfgItem);
    										processScopeBrokenSA_ReplacedByRevOrBranch(context,mbomItemMap, key, updatedInstancePID, newRevMfgItem);

    										performRerouteWithPrerequisites = false;

    									} else {

    										if (isMfgLeafType(context, newRevMfgItem)) {
    											mfgLeafRefForRerootSL.put(newRevMfgItem, prodPID);
    										} else {
    											mfgNonLeafRefForRerootSL.put(newRevMfgItem, prodPID);
    										}

    										// skipped in pull mode
    										if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode)) {
    											ReroutedSAInfo reroutedSAInfo = getReroutedSAInfo_IfNotAlreadyPresent(isParentMfgProductInstance, reroutedSAInfos, mfgRefPID, newRevMfgItem, prodPID);
    											if (null != reroutedSAInfo) {
    												reroutedSAInfos.add(reroutedSAInfo);
    											}
    										}
    									}

    									if (isMILWorkFlow) {
    										// In the MIL workflow a copy of the revised objects
    										// list is stored under the original reference. A later
    										// ReplaceByNewRev of the same reference then adds
    										// these again to revisedObjects after being turned
    										// into ReplaceByExisting.
    										List<String> revisedObjsSnapshot = new ArrayList<String>((List<String>) mbomUpdateResult.get("revisedObjects"));
    										_revisedObjsListOfMapCache.put(mfgRefPID, revisedObjsSnapshot);
    									}

    								} else if (reviseCheckStatus == ReviseAllowedStatus.KO_ItemCntrldByInputCA_AndInReadWriteState) {

    									updateAction = UpdateAction.ReconnectSLnIL;

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    									}

    								} else if (reviseCheckStatus == ReviseAllowedStatus.KO_ItemIsConfiguredWithEvolCriteria) {

    									updateAction = UpdateAction.RerouteIL;
    									updateReport_WarningMsg = CommonUtils.getNLSMessage(context,"MBOMUpdtWarn_ItemCfgdWithEvolReviseIgnored", new String[] { mbomInstTitle });

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    									}
    								}

    							}

    							break;

    						case ReconnectSL:

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								Map<String, Object> updatedMbomItemMap_WithCreatedMfgEndItem = getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(context,mbomItemMap);

    								String topProdPID = pathsList.get(0);
    								_mfgItemUtil.rerouteFullSLOfNonMfgPart_WithoutChecks(mfgRefPID, topProdPID, mbomUpdateResult, _mfgItemNCACntrlInfoMap);

    								// recursion should happen only when all the checks are done, at the end
    								if (mbomItemMap.containsKey("children")) {
    									doMBOMUpdate(context, topProdPID, mfgRefPID, updatedMbomItemMap_WithCreatedMfgEndItem);
    								}
    							}

    							break;

    						case ReconnectSLnIL:

    							addAttsToInstNRefMap(context, updatedInstancePID);

    							if (UIUtil.isNotNullAndNotEmpty(mfgRefPID)) {

    								if (ReferenceAuthUtilLWC.checkIfWritable(context,mfgRefPID)) {

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}
    								} else {
    									String mfgItemWithRev = _customCache.getRefTitleWithRevision(mfgRefPID);
    									ExceptionUtil.ThrowWebApplicationException(context,"MfgIsReadOnly", new String[] { mfgItemWithRev });
    								}
    							}

    							if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    								currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    							}

    							break;

    						case RerouteIL:

    							addAttsToInstNRefMap(context, updatedInstancePID);

    							if (!this.isUpdateWithEffectivity) {

    								if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    									currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    								}

    								// Without effectivity, RerouteIL only records the event here;
    								// the implement link itself is rerouted after the switch.
    								break;

    							} else if (this.isMILWorkFlow) {
    								ExceptionUtil.ThrowWebApplicationException(context,CommonUtils.getNLSMessage(context,"MBOMUpdateFail_RerouteILWithEff"));
    							}

    							// with effectivity the instance is handled as an evolution
    						case EvolveInstance:

    							if (isParentRefConfiguredWithEvolCriteria) {
    								if (this.isUpdateWithEffectivity) {

    									updatedInstancePID = CommonUtils.evolveInstance(context,updatedInstancePID, mbomUpdateResult);

    									if (isMfgLeafType(context, mfgRefPID)) {
    										mfgLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									} else {
    										mfgNonLeafRefForRerootSL.put(mfgRefPID, prodPID);
    									}

    									if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    										currentRun_caEvolvedEventIDs.add(caActivityOrPathPID);
    									}
    								}

    							} else {
    								if (isMILWorkFlow) {
    									ExceptionUtil.ThrowWebApplicationException(context,CommonUtils.getNLSMessage(context,"MBOMUpdateFail_EvolveInstWithoutEff"));
    								}

    								if (UIUtil.isNotNullAndNotEmpty(caActivityOrPathPID)) {
    									currentRun_caReroutedEventIDs.add(caActivityOrPathPID);
    								}
    							}

    							_cacheOfEvolvedMbomInstances.put(mbomInstPID, updatedInstancePID);

    							break;

    						default:
    							throw new MBOMUpdateException(CommonUtils.getNLSMessage(context,"MBOMUpdateFail_InvalidMbomUpdateAction2", new String[] { action, mbomInstTitle }));
    						}

    						// PartialSuccess marks that the switch finished. If a scope or
    						// implement link reroute below then throws, the catch keeps
    						// PartialSuccess instead of Failed, because it only overrides
    						// Undefined.
    						updateReport_Status = ReportStatus.PartialSuccess;

    						// Non-leaf scope links are rerouted before the implement link, and
    						// leaf scope links after it. Keep this order when adding cases.
    						rerouteScopeLinkHelper(mfgNonLeafRefForRerootSL, typeofScope, isReferenceTypeOfMfgPartInstance,key, occRefPathsList, itemReportInfo);

    						// The implement link is not rerouted for Delete, for ReconnectSL
    						// (whose children are handled by recursion), for items with fromRWU
    						// set, for items with no candidate path, or when a new revision or
    						// branch had children processed by
    						// processScopeBrokenSA_ReplacedByRevOrBranch.
    						if (actionType != UpdateAction.Delete && actionType != UpdateAction.ReconnectSL && !createSLforSA && pathsList != null && pathsList.size() > 0 && performRerouteWithPrerequisites) {
    							_mfgItemUtil.rerouteImplementLink(updatedInstancePID, key, mbomUpdateResult);
    							reroutedImplemetLinks.add(updatedInstancePID);
    						}

    						rerouteScopeLinkHelper(mfgLeafRefForRerootSL, typeofScope, isReferenceTypeOfMfgPartInstance,key, occRefPathsList, itemReportInfo);
    						updateReport_Status = ReportStatus.Success;
    					}

    				}
    			} catch (Exception e) {

    				if (updateReport_Status.equals(ReportStatus.Undefined)) {
    					updateReport_Status = ReportStatus.Failed;
    				}

    				// An instance that failed is removed from the reroute count, so the logged
    				// totals cover only the items that succeeded.
    				reroutedImplemetLinks.remove(mbomInstPID);

    				updateReport_ErrorMsg = CommonUtils.getNLSMessage(context,"UpdateMfgItemErr_UpdateFailed");
    				updateException = e;

    				String dbgMessage = "MBOM Update failed for PrdOccurence-" + count + ": " + keyAsBOTitle + " | MfgInstance: " + mbomInstTitle + ". Action: " + action;
    				ExceptionUtil.printExceptionToLogsNConsole(e, context.getLogContext(), dbgMessage);

    				if (this.isMILWorkFlow || this.isReplaceWorkFlow) {
    					throw e;
    				}

    			} finally {

    				// Unlisted actions such as Create or Unknown leave the report entry untouched;
    				// the labeled break jumps past the status update.
    				reportUpdate:
    				if (itemReportInfo != null) {
    					switch (updateAction) {

    					case Reroute:
    					case RerouteIL:
    					case EvolveInstance:
    					case ReconnectSLnIL:

    					case ReplaceByNewBranch:
    					case ReplaceByExisting:
    					case ReplaceByNewRev:
    					case ReplaceByNew:

    						if (UIUtil.isNotNullAndNotEmpty(updatedInstancePID)) {
    							mfgItemUpdateReportHelper.addNewImplementingItemInfo(itemReportInfo, updatedInstancePID);
    						}

    						break;

    					case ReconnectSL:
    					case Delete:
    					case Ignore:
    						break;

    					// other actions are not reported
    					default:
    						break reportUpdate;
    					}

    					itemReportInfo.put("Status", updateReport_Status);
    					itemReportInfo.put("UpdateAction", updateAction);

    					if (UIUtil.isNotNullAndNotEmpty(updateReport_ErrorMsg)) {
    						mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(itemReportInfo,updateException, updateReport_ErrorMsg);
    					}

    					if (UIUtil.isNotNullAndNotEmpty(updateReport_WarningMsg)) {
    						mfgItemUpdateReportHelper.addWarningMapEntryToItemReportInfo(itemReportInfo,null, updateReport_WarningMsg);
    					}

    				}
    			}
    		}
    	}

    	if (!_isCreationOnly) {
    		logContext.println(String.format("\n =====> MBOM Delete done for %d objects",_cacheOfDeletedMbomInstances.size()));
    		logContext.println(String.format("\n =====> MBOM Reroute done for %d objects",reroutedImplemetLinks.size()));

    		time_end = System.nanoTime();
    		logContext.logTimeReqdForOperation(": updateMBOM for recursionCounter " + recursionCounter, time_start,time_end);
    	}

    	// create the new mfg items
    	try {
    		logContext.println(String.format("\n =====> MBOM Create to be done for %d NewProducts",newProductOccs.size()));

    		// ignore occurrence, which are children of occurrence in the list
    		if (!newProductOccs.isEmpty()) {
    			newProductOccs = _mfgItemUtil.getProductOccByFilteringOutChildOcc(newProductOccs);

    			logContext.println(String.format(" =====> After finding common parents, MBOM create to be done for %d NewProducts ", newProductOccs.size()));

    			time_start = System.nanoTime();
    			Map<String, Object> parameters = new HashMap<String, Object>();
    			parameters.put("MfgItemPID", mfgItemPID);
    			parameters.put("ProductPID", productPID);
    			parameters.put("MfgItemInstancePID", "");
    			parameters.put("ProductOccPath", "");
    			parameters.put("ScopeCreation", this._scopeCreation);
    			parameters.put("MfgItemPrefix", this._mfgItemPrefix);
    			parameters.put("ExpandMode", this._expandMode);
    			parameters.put("EngCfgFilter", this._engCfgFilter);
    			parameters.put("ComputeResultReport", true);
    			parameters.put("TopRootMfgItemPID", this._topRootMfgItemPID);

    			MfgItemCreateUtil mfgItemCreateUtil = new MfgItemCreateUtil(context, parameters);
    			Map<String, Object> createResult = mfgItemCreateUtil.createMfgItemFromProductOcc((List<String>) newProductOccs);
    			time_end = System.nanoTime();
    			logContext.logTimeReqdForOperation(": createMBOM for recursionCounter " + recursionCounter, time_start, time_end);

    			Map<String, Object> createMBOMResultMap = (Map<String, Object>) createResult.get("resultReport");
    			List<Object> createdItemsMap = (List<Object>) createMBOMResultMap.get("CreatedItems");

    			// Matching relies on the creation result listing "CreatedItems" in the same order
    			// as newProductOccs; an entry is used only when its "ProductOcc" equals the
    			// requested occurrence at the same index. A shorter "CreatedItems" list makes
    			// get(index) throw, and the outer catch then reports it as a creation failure.
    			for(int index=0; index<newProductOccs.size();index++) {
    				String prodctOccStatus = newProductOccs.get(index);
    				Map<String, Object> createItemsMap = (Map<String, Object>) createdItemsMap.get(index);
    				String productOcc = (String) createItemsMap.get("ProductOcc");
    				String productStatus = (String) createItemsMap.get("Status");

    				if (prodctOccStatus.equals(productOcc) && (MfgItemCreateResultReport.ProductStatus.Success.name().equals(productStatus) || MfgItemCreateResultReport.ProductStatus.PartiallySuccess.name().equals(productStatus))) {
    					boolean isNewRefTypeExistingMfgPart = (Boolean) createItemsMap.get("isRefernceCreated");
    					String newlyCreatedSAPartPID = (String) createItemsMap.get("MfgItemReferenceID");

    					// Only the first entry whose creation result marks a newly created
    					// reference is recorded, because the break ends the loop after it; any
    					// later new references from the same bulk creation are not added to
    					// "CreatedSAs".
    					if (!isNewRefTypeExistingMfgPart) {
    						// The occurrence string is a comma-separated path whose last element
    						// is the product instance, so the created item is paired with that
    						// instance's reference. For example "A,B,C" yields "C".
    						String[] split = prodctOccStatus.split(",");
    						String prodID =  split[split.length -1];
    						createdSAInfos.put(newlyCreatedSAPartPID, _customCache.getRefPID(prodID));
    						break;
    					}
    				}
    			}

    			instancesAndReferences.addAll((List<String>) createResult.get("instancesAndReferences"));
    			reusedReferences.addAll((List<String>) createResult.get("reusedReferences"));
    			connections.addAll((List<Map<String, Object>>) createResult.get("connections"));

    			if (((List<Object>) createMBOMResultMap.get("CreatedItems")).size() > 0) {
    				_createMBOMResultReport.addAll((Collection<? extends Object>) createMBOMResultMap.get("CreatedItems"));
    			}

    			if (createMBOMResultMap.containsKey("GlobalErrors")) {
    				mfgItemUpdateReportHelper.addToGlobalErrors((List<Map<String, Object>>) createMBOMResultMap.get("GlobalErrors"));
    			}

    			if (createMBOMResultMap.containsKey("GlobalWarnings")) {
    				mfgItemUpdateReportHelper.addToGlobalWarnings((List<Map<String, Object>>) createMBOMResultMap.get("GlobalWarnings"));
    			}

    			logContext.printlnDebug("CreateMBOMResultReport: " + createMBOMResultMap);
    		}

    	} catch (Exception e) {
    		UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "UpdateFailure_CreateNewMfgItems", null, e);

    		if (this.isMILWorkFlow) {
    			ExceptionUtil.ThrowWebApplicationException(context,"UpdateFailure_CreateNewMfgItems", new String[] { "MBOM" });
    		}
    	}
    	return result;
    }


}
