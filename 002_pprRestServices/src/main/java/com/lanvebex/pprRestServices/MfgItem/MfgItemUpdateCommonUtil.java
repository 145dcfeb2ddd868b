/*
 * Builds an MBOM update map that links a path or PID key to a list of per-item action maps. Each
 * WithBL method collects the candidate paths and pointed paths for a batch of instance paths. It
 * asks getMbomUpdateUserChoiceFromBL for one action per item and hands each answer to a matching
 * WithoutBL method. Each WithoutBL method fills an action map and passes it to
 * addEntryToMbomUpdateMap, which keeps fasten entries at the end of each key's list. The add
 * methods also fill two lists of rerouted and scoped occurrence paths, and the two is... query
 * methods read those lists, so their answers depend on which items were already added to this
 * object.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.MfgItemStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.EKLOutputInfo;
import com.lanvebex.pprRestServices.utils.EKLService;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the rerouted-path state for one update run, so one instance must be shared by every add
 * call whose results the is... queries later need to see.
 */
public class MfgItemUpdateCommonUtil {
	/**
	 * Candidate product occurrence paths recorded by the reroute, evolve and fastener methods.
	 * WithBL methods append without a duplicate check, while the WithoutBL methods first check
	 * contains, so this list may hold repeats.
	 */
	private List<String>		_reroutedPrdOccPaths			= null;
	/**
	 * Occurrence paths whose entry got a scoped action. They are queried as parents (path plus a
	 * comma), so a recorded path matches only paths below it.
	 */
	private List<String>		_reroutedScopedPrdOccPaths		= null;
	/**
	 * Both script flags are set only by the two-argument constructor. While they stay false,
	 * getMbomUpdateUserChoiceFromBL returns its default choices without calling EKL.
	 */
	private boolean				isReRouteBLScriptExists			= false;
	private boolean				isDeleteBLScriptExists			= false;
	/**
	 * Stays null with the one-argument constructor. It is only dereferenced after a script flag is
	 * true, and only the two-argument constructor can set that flag.
	 */
	private EKLService			eklService						= null;

	/**
	 * The context is not used here. This constructor only creates the two empty path lists.
	 */
	public MfgItemUpdateCommonUtil(WebServiceContext context) {
		_reroutedPrdOccPaths = new ArrayList<>();
		_reroutedScopedPrdOccPaths = new ArrayList<>();
	}

	/**
	 * Checks once, for the given context object type, whether each BL script exists, so later
	 * calls read a flag instead of asking EKL again.
	 */
	public MfgItemUpdateCommonUtil(WebServiceContext context, String contextObjectType) {
		this(context);
		eklService = new EKLService(context);
		isReRouteBLScriptExists = eklService.doesGivenBLScriptExist("BLWeb_MbomUpdateRerouteOptions", contextObjectType);
		isDeleteBLScriptExists = eklService.doesGivenBLScriptExist("BLWeb_MbomUpdateDeleteOptions", contextObjectType);
	}

	/**
	 * Replaces any earlier "mfgItemsUpdateReportInfo" custom data on the context with a new empty
	 * map before the lookup, so report entries start fresh for this run. It passes no activity
	 * list, so report entries made during the lookup carry "" as their pointed path.
	 */
	public Map<String, String> getMbomUpdateUserChoiceFromBL(WebServiceContext context, UpdateAction action, String parentPID, String parentType,
			List<String> validationPaths, List<String> pointedPaths, List<String> candidatePrdOccPaths) throws Exception {
		// Add the custom data Map to save the update report for MFG
		context.setCustomData("mfgItemsUpdateReportInfo", new HashMap<String, Object>());
		return getMbomUpdateUserChoiceFromBL(context, action, parentPID, parentType, validationPaths, pointedPaths, candidatePrdOccPaths, null);
	}

	/**
	 * Returns validation path to action name. Every validation path is first given the requested
	 * action as a default, so a path the BL does not answer for keeps Reroute or Delete. Create has
	 * no script name, so every path keeps Create; any other action sets no default and the result
	 * is an empty map.
	 */
	public Map<String, String> getMbomUpdateUserChoiceFromBL(WebServiceContext context, UpdateAction action, String parentPID, String parentType,
			List<String> validationPaths, List<String> pointedPaths, List<String> candidatePrdOccPaths, List<String> activityPidsOrPaths) {
		// Entry and exit are written both to the request log and to standard output.
		LogContext logContext = context.getLogContext();
		logContext.println(String.format("Entering getMbomUpdateUserChoiceFromBL(%s)", action));
		System.out.println(String.format("Entering getMbomUpdateUserChoiceFromBL(%s)", action));
		Map<String, String> userChoiceMap = new HashMap<>();
		String stRRUpdateAction = UpdateAction.Reroute.toString(), stDelUpdateAction = UpdateAction.Delete.toString();

		// For Create, and for any action without a script flag, doesScriptExist stays false and
		// the defaults set below are returned unchanged.
		String scriptName = "";
		boolean doesScriptExist = false;
		// Every validation path is given the requested action first, so a path the BL reply does
		// not reach keeps it. Example: three paths with a two-item reply leave the third path at
		// Reroute.
		if (action == UpdateAction.Reroute) {
			doesScriptExist = isReRouteBLScriptExists;
			scriptName = "BLWeb_MbomUpdateRerouteOptions";
			for (String validationPath : validationPaths)
				userChoiceMap.put(validationPath, stRRUpdateAction);
		} else if (action == UpdateAction.Delete) {
			doesScriptExist = isDeleteBLScriptExists;
			scriptName = "BLWeb_MbomUpdateDeleteOptions";
			for (String validationPath : validationPaths)
				userChoiceMap.put(validationPath, stDelUpdateAction);
		} else if (action == UpdateAction.Create) {
			for (String validationPath : validationPaths)
				userChoiceMap.put(validationPath, UpdateAction.Create.toString());
		}
		// Without a script the defaults stand. Example: Delete with no delete script maps every
		// validation path to "Delete".
		if (doesScriptExist == false)
			return userChoiceMap;

		try {
			int iPointedPathsSize = pointedPaths.size();
			// EKL is called only when there is one pointed path for each validation path.
			// Otherwise every path keeps its default. WithBL callers skip empty pointed paths, so
			// one empty pointed path is enough to skip the BL.
			if (validationPaths.size() == iPointedPathsSize) {
				EKLOutputInfo eklOutputInfo = null;
				eklOutputInfo = eklService.getMbomUpdateUserChoiceFromEKL(scriptName, parentPID, parentType, validationPaths, pointedPaths,
						candidatePrdOccPaths);
				// An opening status of 0 means the rule ran and its result instance can be read.
				// Any other value sends every path to the failure handler.
				int validationStatus = eklOutputInfo.getOpeningStatus();
				IKweInstance knRuleResultInstance = (IKweInstance) eklOutputInfo.getRuleContextInstance();
				if (validationStatus == 0) {
					if (action == UpdateAction.Reroute) {
						// The "RerouteChoice" list is 1-based, so item i answers
						// validationPaths.get(i - 1). A reply longer than the validation list
						// fails at that get, outside the inner try. The outer catch then marks
						// every path Ignore.
						IKweList krlResults = (IKweList) knRuleResultInstance.getValue(context.getContext(), "RerouteChoice")
								.instanceValue();
						for (int i = 1; i <= krlResults.GetSize(); i++) {
							String validationPath = validationPaths.get(i - 1);
							String pointedPath = "";
							// Activity PIDs or paths are used for report entries only when their
							// list is the same size as the validation list. Otherwise the report
							// carries "".
							if (activityPidsOrPaths != null && activityPidsOrPaths.size() == validationPaths.size())
								pointedPath = activityPidsOrPaths.get(i - 1);
							String updateAction = "";
							try {
								// Choice 1 gives Reroute and 2 gives Delete. Any other integer
								// gives Ignore plus a warning. Example: a reply of 0 maps the path
								// to Ignore and adds "MBOMUpdateMsg_BLReplyIsIgnore".
								int rrChoice = krlResults.GetItem(i).intValue();
								if (rrChoice == 1)
									updateAction = UpdateAction.Reroute.toString();
								else if (rrChoice == 2)
									updateAction = UpdateAction.Delete.toString();
								else {
									updateAction = UpdateAction.Ignore.toString();
									UpdateReportUtils.addWarnToReportInfo_Mfg(context, validationPath, pointedPath,
											"MBOMUpdateMsg_BLReplyIsIgnore", null);
								}
							} catch (Exception e) {
								// A reply that intValue cannot read gives BLError. The raw reply
								// text is passed as the argument of the error message.
								updateAction = UpdateAction.BLError.toString();
								// Catch Int64 etc type exception
								String blReply = krlResults.GetItem(i).asString();
								UpdateReportUtils.addErrToReportInfo_Mfg(context, validationPath, pointedPath,
										"MBOMUpdateErr_BLReplyInvalidChoice", new String[] { blReply });
							}
							userChoiceMap.put(validationPath, updateAction);
						}
					} else {
						// The delete script answers through "DeleteChoice". Only 1 means Delete,
						// and any other integer means Ignore with a warning.
						IKweList krlResults = (IKweList) knRuleResultInstance.getValue(context.getContext(), "DeleteChoice")
								.instanceValue();
						for (int i = 1; i <= krlResults.GetSize(); i++) {
							String validationPath = validationPaths.get(i - 1);
							String pointedPath = "";
							if (activityPidsOrPaths != null && activityPidsOrPaths.size() == validationPaths.size())
								pointedPath = activityPidsOrPaths.get(validationPaths.indexOf(validationPath));
							String updateAction = "";
							try {
								int delChoice = krlResults.GetItem(i).intValue();
								if (delChoice == 1)
									updateAction = UpdateAction.Delete.toString();
								else {
									updateAction = UpdateAction.Ignore.toString();
									UpdateReportUtils.addWarnToReportInfo_Mfg(context, validationPath, pointedPath,
											"MBOMUpdateMsg_BLReplyIsIgnore", null);
								}
							} catch (Exception e) {
								updateAction = UpdateAction.BLError.toString();
								// Catch Int64 etc type exception
								String blReply = krlResults.GetItem(i).asString();
								UpdateReportUtils.addErrToReportInfo_Mfg(context, validationPath, pointedPath,
										"MBOMUpdateErr_BLReplyInvalidChoice", new String[] { blReply });
							}
							userChoiceMap.put(validationPath, updateAction);
						}
					}
				} else {
					// A non-zero opening status is passed on as the message argument, and every
					// path becomes Ignore.
					logContext.println("getMbomUpdateUserChoiceFromBL return 'validation' != 0 for 'MfgInstances' :: " + validationPaths.toString());
					getMbomUpdateUserChoiceFromBL_FailureHandler(context, userChoiceMap, validationPaths, activityPidsOrPaths,
							"MBOMUpdateErr_BLExecutionReturnNonZero", new String[] { String.valueOf(validationStatus) });
				}
			}
		} catch (Exception e) {
			// Any failure while calling EKL or reading its result marks every path Ignore. This
			// overwrites choices already read. One error is recorded per item and one global error
			// carries the exception.
			getMbomUpdateUserChoiceFromBL_FailureHandler(context, userChoiceMap, validationPaths, activityPidsOrPaths,
					"MBOMUpdateErr_BLExecutionFailed_Item", null);
			UpdateReportUtils.printExcepNAddToGlobalReportErrList(context, "MBOMUpdateErr_BLExecutionFailed_Global", null, e);
		}
		System.out.println(String.format("Leaving getMbomUpdateUserChoiceFromBL(%s)", action));
		logContext.println(String.format("Leaving getMbomUpdateUserChoiceFromBL(%s)", action));
		return userChoiceMap;
	}

	/**
	 * Forces every validation path to Ignore and records the given error for each. The
	 * pointedPaths argument is the activity list from the caller, used only when it matches the
	 * validation list in size.
	 */
	private void getMbomUpdateUserChoiceFromBL_FailureHandler(WebServiceContext ctxt, Map<String, String> userChoiceMap, List<String> validationPaths,
			List<String> pointedPaths, String errMsgKey, String[] errArgs) {
		for (int i = 0; i < validationPaths.size(); i++) {
			String validationPath = validationPaths.get(i);
			userChoiceMap.put(validationPath, UpdateAction.Ignore.toString());
			String pointedPath = "";
			if (pointedPaths != null && pointedPaths.size() == validationPaths.size())
				pointedPath = pointedPaths.get(i);
			UpdateReportUtils.addErrToReportInfo_Mfg(ctxt, validationPath, pointedPath, errMsgKey, errArgs);
		}
	}

	/**
	 * A single "candidatePath" entry wins over the "candidatePaths" list. If neither key is
	 * present, addAll receives null and throws NullPointerException. A new list is always
	 * returned, so callers may change it.
	 */
	private List<String> getCandPrdOccPathList(Map<String, Object> occurrenceMap) {
		List<String> candPrdOccPathList = new ArrayList<>();
		if (occurrenceMap.containsKey("candidatePath"))
			candPrdOccPathList.add((String) occurrenceMap.get("candidatePath"));
		else
			candPrdOccPathList.addAll((List<String>) occurrenceMap.get("candidatePaths"));

		return candPrdOccPathList;
	}

	/**
	 * Reroute batch: each item is checked by its last PID, answered by the reroute script, and
	 * then turned into an Ignore, BLError, delete or modify entry.
	 */
	public void addModItemToMbomUpdateMapWithBL(WebServiceContext context, String parentPid, String parentType, Map<String, Object> mbomUpdateMap,
			List<String> instancePathList, Map<String, ?> candidatePRPMap, List<String> activityorPathPidList, List<String> fastenInstList) {
		List<String> occurrencePathValueList = new ArrayList<>();
		List<String> oldOccurrencePathList = new ArrayList<>();
		List<String> childInstancePathList = new ArrayList<>();

		// Get the instance value from the candidate to validate the instance by using BL
		for (String instancePath : instancePathList) {
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(instancePath);
			// The BL key is the last PID of each instance path. Answers map back through indexOf,
			// so when two instance paths share a last PID both resolve to the first one.
			childInstancePathList.add(CommonUtils.getLastPIDFromPath(instancePath));
			List<String> candPrdOccPaths = getCandPrdOccPathList(occurrenceMap);
			// Candidate paths from all items are flattened into one list, so it can be longer than
			// the number of instances.
			occurrencePathValueList.addAll(candPrdOccPaths);
			// Only non-empty pointed paths are added. One missing pointed path makes the lists
			// differ in size, and the BL is then skipped with every item defaulting to Reroute.
			String oldOccurrencePath = (String) occurrenceMap.get("pointedPaths");
			if (UIUtil.isNotNullAndNotEmpty(oldOccurrencePath)) {
				oldOccurrencePathList.add(oldOccurrencePath);
			}
			// add the revised instance path the rerouted path
			_reroutedPrdOccPaths.addAll(candPrdOccPaths);
		}
		Map<String, String> updateAction = getMbomUpdateUserChoiceFromBL(context, UpdateAction.Reroute, parentPid, parentType, childInstancePathList,
				oldOccurrencePathList, occurrencePathValueList, activityorPathPidList);

		// Keys come back in HashMap order, not input order. The fasten ordering in
		// addEntryToListWithFastenItemAtEnd does not depend on input order.
		for (String child : updateAction.keySet()) {
			String instacnePath = instancePathList.get(childInstancePathList.indexOf(child));
			String activityPathPid = "";
			if (activityorPathPidList != null && activityorPathPidList.size() == instancePathList.size())
				activityPathPid = activityorPathPidList.get(instancePathList.indexOf(instacnePath));
			String fastenInstPid = "";
			if (fastenInstList != null && fastenInstList.size() == instancePathList.size())
				fastenInstPid = fastenInstList.get(instancePathList.indexOf(instacnePath));
			try {
				// The answer is an enum name. Ignore and BLError are keyed by the full instance
				// path, Delete by its last PID, and Reroute by the first candidate path. Any other
				// action adds nothing.
				UpdateAction childAction = UpdateAction.valueOf(updateAction.get(child));
				Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(instacnePath);
				if (UpdateAction.Ignore == childAction || UpdateAction.BLError == childAction)
					addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, instacnePath, childAction.name(), activityPathPid, fastenInstPid);
				else {
					if (UpdateAction.Delete == childAction)
						addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instacnePath, occurrenceMap, activityPathPid, fastenInstPid);
					else if (UpdateAction.Reroute == childAction)
						addModItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instacnePath, occurrenceMap, activityPathPid, fastenInstPid);
				}
			} catch (Exception e) {
				// A failure here, such as an unknown status name inside the modify path, is
				// reported and replaced by an Ignore entry. That entry is keyed by the last PID,
				// not the instance path.
				UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(context, child, activityPathPid, "MBOMMUpdateFail_GettingUpdateMapForMod",
						new String[] { instacnePath }, e);
				addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, child, UpdateAction.Ignore.name(), activityPathPid, fastenInstPid);
			}
		}

	}

	/**
	 * Chooses the replace, reroute or evolve action from the number of scoped items and the item's
	 * "status". The entry is keyed by the first candidate path.
	 */
	public void addModItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) throws Exception {
		List<String> occurrencePathValueList = getCandPrdOccPathList(occurrenceMap);
		// An empty candidate list throws here, before any state changes.
		String occurrencePathValue = occurrencePathValueList.get(0);
		// "status" must hold an MfgItemStatus name. valueOf below throws on an unknown or null
		// value before any entry is added, although the candidate path is already recorded by
		// then.
		String companyMfgObjId = (String) occurrenceMap.get("status");
		String candidateProduct = (String) occurrenceMap.get("candidateProduct");
		String[] instanceNodeIDList = null;

		if (!_reroutedPrdOccPaths.contains(occurrencePathValue))
			_reroutedPrdOccPaths.add(occurrencePathValue);

		Map<String, Object> updateItemMap = new HashMap<>();
		// instancePID is the last comma-separated segment. Example: "A,B,C" gives "C".
		instanceNodeIDList = instancePath.split(",");
		updateItemMap.put("instancePID", instanceNodeIDList[instanceNodeIDList.length - 1]);

		updateItemMap.put("candidateProduct", candidateProduct);
		updateItemMap.put("candidatePaths", occurrencePathValueList);

		// Carry over the scope type when the candidate has one
		if (occurrenceMap.containsKey("typeOfScope"))
			updateItemMap.put("typeOfScope", occurrenceMap.get("typeOfScope"));

		List<String> scopedItemsList = (List<String>) occurrenceMap.get("candidateScopedMfgItem");
		if (scopedItemsList == null)
			scopedItemsList = new ArrayList<>();

		MfgItemStatus status = MfgItemStatus.valueOf(companyMfgObjId);

		// With more than one scoped item the entry carries the whole list and ReplaceByExisting,
		// with no referecePID. It is not recorded as a scoped path.
		if (scopedItemsList.size() > 1) {
			// candidate is scoped to more than one object - Mark the update action as pending replace
			updateItemMap.put("MbomUpdateAction", UpdateAction.ReplaceByExisting.toString());
			updateItemMap.put("candidateScopedMfgItem", scopedItemsList);
			addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);

		} else if (scopedItemsList.size() == 1) {
			UpdateAction mappedAction = UpdateAction.None;
			String referenceItem = (String) occurrenceMap.get("isInstanceOf");
			switch (status) {
			case ImplCandidatePrdOccWithGoodScope:
				mappedAction = UpdateAction.RerouteIL;
				break;
			case ImplCandidatePrdOccWithGoodScopeEvolveInstance:
				mappedAction = UpdateAction.EvolveInstance;
				break;
			default:
				// candidate is scoped to different object - Mark the update action as replace
				mappedAction = UpdateAction.ReplaceByExisting;
				referenceItem = scopedItemsList.get(0);
			}
			if (mappedAction != UpdateAction.None) {
				updateItemMap.put("referecePID", referenceItem);
				updateItemMap.put("MbomUpdateAction", mappedAction.toString());
				addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
				// add the scoped child instance path
				_reroutedScopedPrdOccPaths.add(occurrencePathValue);
			}
		} else {
			// With no scoped items, statuses not listed leave None, so no entry is added and
			// nothing is recorded as scoped. Example: ImplCandPrdOccToSamePrd gives ReconnectSLnIL
			// with referecePID set to "isInstanceOf".
			UpdateAction mappedAction = UpdateAction.None;
			String referencMfgItem = (String) occurrenceMap.get("isInstanceOf");
			switch (status) {
			case ImplCandidatePrdOccWithScopeToOldRev:
			case ImplCandPrdOccToOtherRev:
				mappedAction = UpdateAction.ReplaceByNewRev;
				break;
			case ImplCandidatePrdOccButNotCorrespondingScope:
			case ImplCandPrdOccToDiffPrd:
				mappedAction = UpdateAction.ReplaceByNew;
				break;
			case ImplCandidatePrdOccWithScopeToAncestorBranch:
			case ImplCandPrdOccToAncestorBranch:
				mappedAction = UpdateAction.ReplaceByNewBranch;
				break;
			case ImplCandPrdOccToSamePrd:
				mappedAction = UpdateAction.ReconnectSLnIL;
				break;
			case ImplCandPrdOccToSamePrdEvolveInstance:
				mappedAction = UpdateAction.EvolveInstance;
				break;
			default:
				break;
			}
			if (mappedAction != UpdateAction.None) {
				updateItemMap.put("referecePID", referencMfgItem);
				updateItemMap.put("MbomUpdateAction", mappedAction.toString());
				addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
				// add the scoped child instance path
				_reroutedScopedPrdOccPaths.add(occurrencePathValue);
			}
		}
	}

	/**
	 * Adds a RerouteIL entry without checking status or scope. Unlike the modify path, instancePID
	 * here is the whole instance path, not its last segment.
	 */
	public void addReroteILItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) throws Exception {
		List<String> occurrencePathValueList = getCandPrdOccPathList(occurrenceMap);
		String occurrencePathValue = occurrencePathValueList.get(0);
		String candidateProduct = (String) occurrenceMap.get("candidateProduct");
		if (!_reroutedPrdOccPaths.contains(occurrencePathValue))
			_reroutedPrdOccPaths.add(occurrencePathValue);

		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.RerouteIL.toString());
		updateItemMap.put("instancePID", instancePath);
		updateItemMap.put("candidateProduct", candidateProduct);
		updateItemMap.put("candidatePaths", occurrencePathValueList);
		updateItemMap.put("referecePID", (String) occurrenceMap.get("isInstanceOf"));
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
	}

	/**
	 * Delete batch: each item is checked by its last PID against the delete script. No candidate
	 * paths are sent.
	 */
	public void addDelItemToMbomUpdateMapWithBL(WebServiceContext context, String parentPid, String parentType, Map<String, Object> mbomUpdateMap,
			List<String> instancePathList, Map<String, ?> candidatePRPMap, List<String> activityorPathPidList, List<String> fastenInstList) {
		List<String> oldOccurrenceNodePath = new ArrayList<>();
		List<String> parentPIDList = new ArrayList<>();

		// Get the instance value from the candidate to validate the instance by using BL
		for (String instacnePath : instancePathList) {
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(instacnePath);
			parentPIDList.add(CommonUtils.getLastPIDFromPath(instacnePath));
			String oldOccurrencePath = (String) occurrenceMap.get("pointedPaths");
			if (UIUtil.isNotNullAndNotEmpty(oldOccurrencePath)) {
				oldOccurrenceNodePath.add(oldOccurrencePath);
			}
		}
		// With matching sizes and a delete script, the answers can only be Delete, Ignore or
		// BLError. Otherwise every item defaults to Delete.
		Map<String, String> updateAction = getMbomUpdateUserChoiceFromBL(context, UpdateAction.Delete, parentPid, parentType, parentPIDList, oldOccurrenceNodePath,
				null, activityorPathPidList);

		for (String parentPID : updateAction.keySet()) {
			String instacnePath = instancePathList.get(parentPIDList.indexOf(parentPID));
			String activityPathPid = "";
			if (activityorPathPidList != null && activityorPathPidList.size() == instancePathList.size())
				activityPathPid = activityorPathPidList.get(instancePathList.indexOf(instacnePath));
			String fastenInstPid = "";
			if (fastenInstList != null && fastenInstList.size() == instancePathList.size())
				fastenInstPid = fastenInstList.get(instancePathList.indexOf(instacnePath));

			try {
				UpdateAction parentAction = UpdateAction.valueOf(updateAction.get(parentPID));
				Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(instacnePath);
				// Ignore and BLError entries are keyed by the full instance path. Every other
				// answer becomes a delete entry keyed by the last PID.
				if (UpdateAction.Ignore == parentAction || UpdateAction.BLError == parentAction) {
					addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, instacnePath, parentAction.name(), activityPathPid, fastenInstPid);
				}

				else
					addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instacnePath, occurrenceMap, activityPathPid, fastenInstPid);
			} catch (Exception e) {
				UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(context, parentPID, activityPathPid, "MBOMMUpdateFail_GettingUpdateMapForDel",
						new String[] { instacnePath }, e);
				// The fallback entry is keyed by the last PID, not the instance path.
				addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, parentPID, UpdateAction.Ignore.toString(), activityPathPid, fastenInstPid);
			}

		}
	}

	/**
	 * The key and instancePID are both the last segment. Example: "P1,P2" files a Delete entry
	 * under "P2".
	 */
	public void addDelItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) {
		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.Delete.toString());
		String[] instanceNodeIDList = instancePath.split(",");
		String instacnePID = instanceNodeIDList[instanceNodeIDList.length - 1];
		updateItemMap.put("instancePID", instacnePID);
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, instacnePID, occurrenceMap, activityorPathPid, fastenInstPid);
	}

	/**
	 * Same as the overload above, but the entry is filed under the given pid while instancePID
	 * stays the last path segment.
	 */
	public void addDelItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap, String pid,
			String activityorPathPid, String fastenInstPid) throws Exception {
		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.Delete.toString());
		String[] instanceNodeIDList = instancePath.split(",");
		updateItemMap.put("instancePID", instanceNodeIDList[instanceNodeIDList.length - 1]);
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, pid, occurrenceMap, activityorPathPid, fastenInstPid);
	}

	/**
	 * A Create entry built without an occurrence map carries no instanceLID and no fasten flags.
	 */
	public void addNewItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instacnePID, String activityorPathPid, String fastenInstPid) {
		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.Create.toString());
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, instacnePID, null, activityorPathPid, fastenInstPid);
	}

	/**
	 * The reason string becomes the MbomUpdateAction value. No occurrence data or fasten flags are
	 * attached.
	 */
	public void addIgnoreOrErrorItemToMBOMUpdateMap(Map<String, Object> mbomUpdateMap, String pathORPid, String reason, String activityorPathPid,
			String fastenInstPid) {
		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", reason);
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, pathORPid, null, activityorPathPid, fastenInstPid);
	}

	/**
	 * This is a plain string prefix test, so a recorded path matches when it equals pathValue or
	 * starts with it, even without a comma boundary. Example: "A,B" matches "A,B,C" and also
	 * "A,BC".
	 */
	public boolean isInstancePartOfRerouteCandidates(String pathValue) {
		for (String rerouteCandidatePath : _reroutedPrdOccPaths) {
			if (rerouteCandidatePath.startsWith(pathValue))
				return true;
		}
		return false;
	}

	/**
	 * Adding the comma makes only strictly deeper paths match. Example: scoped "A,B" matches
	 * "A,B,C" but not "A,B" or "A,BC". Reassigning the loop variable does not change the list.
	 */
	public boolean isInstanceChildOfAIntermediateScopedProduct(String pathValue) {
		for (String scopedInstaceNodeID : _reroutedScopedPrdOccPaths) {
			scopedInstaceNodeID += ",";
			if (pathValue.startsWith(scopedInstaceNodeID))
				return true;
		}
		return false;
	}

	/**
	 * Every entry goes through this method. Several actions may build up under one key, and the
	 * list for a key is created on first use.
	 */
	void addEntryToMbomUpdateMap(Map<String, Object> mbomUpdateMap, Map<String, Object> updateActionMap, String pathORPid, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) {
		if (occurrenceMap != null) {
			// Both fields are put even when the occurrence map lacks them, leaving null values.
			updateActionMap.put("instanceLID", (String) occurrenceMap.get("instanceLID"));
			updateActionMap.put("aggregatedByPath", (String) occurrenceMap.get("aggregatedByPath"));
			// Entries built from an occurrence map always carry all three fasten flags, with false
			// where the map has none.
			addFastenEntries(updateActionMap, occurrenceMap);
			if (occurrenceMap.containsKey("candidateOccRefPaths"))
				updateActionMap.put("candidateOccRefPaths", occurrenceMap.get("candidateOccRefPaths"));
			if (occurrenceMap.containsKey("isAssembly"))
				updateActionMap.put("isAssembly", occurrenceMap.get("isAssembly"));
		}

		// The activity and fasten PIDs are attached only when non-empty, so callers may pass "".
		if (UIUtil.isNotNullAndNotEmpty(activityorPathPid))
			updateActionMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, activityorPathPid);

		if (UIUtil.isNotNullAndNotEmpty(fastenInstPid))
			updateActionMap.put("fastenInstPID", fastenInstPid);

		List<Map<String, Object>> updateActionList = null;
		if (mbomUpdateMap.containsKey(pathORPid))
			updateActionList = (List<Map<String, Object>>) mbomUpdateMap.get(pathORPid);
		else {
			updateActionList = new ArrayList<>();
			mbomUpdateMap.put(pathORPid, updateActionList);
		}

		addEntryToListWithFastenItemAtEnd(updateActionList, updateActionMap);
	}

	/**
	 * Each flag present in the occurrence map must be a Boolean. Any other type throws
	 * ClassCastException.
	 */
	private void addFastenEntries(Map<String, Object> entry, Map<String, Object> occurrenceMap) {
		if (occurrenceMap.containsKey("isFasten"))
			entry.put("isFasten", ((Boolean) occurrenceMap.get("isFasten")).booleanValue());
		else
			entry.put("isFasten", false);
		if (occurrenceMap.containsKey("isRemoveMaterial"))
			entry.put("isRemoveMaterial", ((Boolean) occurrenceMap.get("isRemoveMaterial")).booleanValue());
		else
			entry.put("isRemoveMaterial", false);
		if (occurrenceMap.containsKey("isMfgPart"))
			entry.put("isMfgPart", ((Boolean) occurrenceMap.get("isMfgPart")).booleanValue());
		else
			entry.put("isMfgPart", false);

	}

	/**
	 * A non-fasten entry goes in ahead of the first fasten entry found, and that fasten entry
	 * moves to the end. Example: [F, X] plus Y gives [X, Y, F]. Fasten entries are simply
	 * appended.
	 */
	private void addEntryToListWithFastenItemAtEnd(List<Map<String, Object>> updateActionList, Map<String, Object> updateActionMap) {
		boolean isFasten = false;
		// An entry without the key is treated as non-fasten.
		if (updateActionMap.containsKey("isFasten"))
			isFasten = (Boolean) updateActionMap.get("isFasten");
		if (!isFasten) {
			// Not expecting more than one fasten item, so just picking the first one found in
			// the list and placing it at the bottom of the update process
			Map candidateFastenItemEntry = null;
			for (int i = 0; i < updateActionList.size(); i++) {
				candidateFastenItemEntry = updateActionList.get(i);
				// Every entry already in the list must carry a Boolean "isFasten". An entry built
				// without an occurrence map lacks it, and unboxing its null value here throws
				// NullPointerException.
				if ((Boolean) candidateFastenItemEntry.get("isFasten"))
					break;
				else
					candidateFastenItemEntry = null;
			}

			if (candidateFastenItemEntry != null) {
				updateActionList.remove(candidateFastenItemEntry);
				updateActionList.add(updateActionMap);
				updateActionList.add(candidateFastenItemEntry);
			} else
				updateActionList.add(updateActionMap);
		} else
			updateActionList.add(updateActionMap);
	}

	/**
	 * Evolve batch: unlike the reroute batch, the full instance paths are the BL keys. A pointed
	 * path is added for every item even when empty, so the two lists always match in size.
	 */
	public void addEvolveItemToMbomUpdateMapWithBL(WebServiceContext context, String parentPid, String parentType, Map<String, Object> mbomUpdateMap,
			List<String> instancePathList, Map<String, ?> candidatePRPMap, List<String> activityorPathPidList, List<String> fastenInstList) {
		List<String> occurrencePathValueList = new ArrayList<>();
		List<String> oldInstNodeIDList = new ArrayList<>();

		// Get the instance value from the candidate to validate the instance by using BL
		for (String instacnePath : instancePathList) {
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(instacnePath);
			List<String> occurrence = getCandPrdOccPathList(occurrenceMap);
			// Only the first candidate path of each item is sent to the BL and recorded.
			String occurrencePathValue = occurrence.get(0);
			occurrencePathValueList.add(occurrencePathValue);
			String instanceNodeID = (String) occurrenceMap.get("pointedPaths");
			oldInstNodeIDList.add(instanceNodeID);
			// add the revised instance path the rerouted path
			_reroutedPrdOccPaths.add(occurrencePathValue);
		}

		// The reroute script is used, so an answer of Reroute leads to an EvolveInstance entry and
		// an answer of Delete leads to a delete entry.
		Map<String, String> updateAction = getMbomUpdateUserChoiceFromBL(context, UpdateAction.Reroute, parentPid, parentType, instancePathList,
				oldInstNodeIDList, occurrencePathValueList, activityorPathPidList);

		for (String child : updateAction.keySet()) {
			String activityOrPathPid = "";
			if (activityorPathPidList != null && activityorPathPidList.size() == instancePathList.size())
				activityOrPathPid = activityorPathPidList.get(instancePathList.indexOf(child));
			String fastenInstPid = "";
			if (fastenInstList != null && fastenInstList.size() == instancePathList.size())
				fastenInstPid = fastenInstList.get(instancePathList.indexOf(child));
			// The conversion and the map lookup sit before the try, so a failure here leaves this
			// method instead of becoming an Ignore entry.
			UpdateAction childAction = UpdateAction.valueOf(updateAction.get(child));
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(child);
			try {
				if (UpdateAction.Ignore == childAction || UpdateAction.BLError == childAction)
					addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, child, childAction.name(), activityOrPathPid, fastenInstPid);
				else {
					if (UpdateAction.Delete == childAction)
						addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, child, occurrenceMap, activityOrPathPid, fastenInstPid);
					else if (UpdateAction.Reroute == childAction)
						addEvolveItemToMbomUpdateMapWithoutBL(mbomUpdateMap, child, occurrenceMap, activityOrPathPid, fastenInstPid);
				}
			} catch (Exception e) {
				UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(context, child, activityOrPathPid, "MBOMMUpdateFail_GettingUpdateMapForEvl",
						new String[] { child }, e);
				addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, child, UpdateAction.Ignore.name(), activityOrPathPid, fastenInstPid);
			}
		}
	}

	/**
	 * Always uses EvolveInstance. The "isScoped" and "isScopeBroken" flags (strings) tell whether
	 * the candidate keeps its scope. The raw status is copied into the entry.
	 */
	public void addEvolveItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) throws Exception {
		List<String> occurrencePathValueList = getCandPrdOccPathList(occurrenceMap);
		String occurrencePathValue = occurrencePathValueList.get(0);
		String companyMfgObjId = (String) occurrenceMap.get("status");
		String candidateProduct = (String) occurrenceMap.get("candidateProduct");
		if (!_reroutedPrdOccPaths.contains(occurrencePathValue))
			_reroutedPrdOccPaths.add(occurrencePathValue);

		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.EvolveInstance.toString());
		updateItemMap.put("instancePID", instancePath);
		updateItemMap.put("candidateProduct", candidateProduct);
		updateItemMap.put("candidatePaths", occurrencePathValueList);
		updateItemMap.put("status", companyMfgObjId);
		List<String> scopedItemsList = (List<String>) occurrenceMap.get("candidateScopedMfgItem");
		if (scopedItemsList == null)
			scopedItemsList = new ArrayList<>();

		// With more than one scoped item the scope is marked kept, and the whole list travels with
		// the entry.
		if (scopedItemsList.size() > 1) {
			// candidate is scoped to more than one object - Mark the update action as pending
			// replace
			updateItemMap.put("isScoped", "true");
			updateItemMap.put("isScopeBroken", "false");
			updateItemMap.put("candidateScopedMfgItem", scopedItemsList);
			addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);

		} else if (scopedItemsList.size() == 1) {
			String referencOID = (String) occurrenceMap.get("isInstanceOf");
			// With one scoped item the scope counts as broken when "isInstanceOf" differs from it,
			// ignoring case. A null "isInstanceOf" throws NullPointerException.
			if (referencOID.equalsIgnoreCase(scopedItemsList.get(0)))
				updateItemMap.put("isScopeBroken", "false");
			else
				updateItemMap.put("isScopeBroken", "true");
			updateItemMap.put("isScoped", "true");
			updateItemMap.put("referecePID", referencOID);
			updateItemMap.put("candidateScopedMfgItem", scopedItemsList);
			addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
		} else {
			String referencOID = (String) occurrenceMap.get("isInstanceOf");
			// With no scoped items, only these two statuses mark a broken scope and record the
			// path as scoped. Every other status gives isScoped "false" and sets no isScopeBroken
			// key.
			if (MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev.toString().equals(companyMfgObjId)
					|| MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope.toString().equals(companyMfgObjId)) {
				updateItemMap.put("isScoped", "true");
				updateItemMap.put("isScopeBroken", "true");
				updateItemMap.put("referecePID", referencOID);
				_reroutedScopedPrdOccPaths.add(occurrencePathValue);
				addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
			}

			else {
				updateItemMap.put("isScoped", "false");
				updateItemMap.put("referecePID", referencOID);
				addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
			}
		}
	}

	/**
	 * New fastener batch: Create has no BL script, so the lookup always returns Create for every
	 * instance path and EKL is never called. The empty candidate paths are only placeholders
	 * passed along.
	 */
	public void addNewFastenerItemToMbomUpdateMapWithBL(WebServiceContext context, String parentPid, String parentType, Map<String, Object> mbomUpdateMap,
			List<String> instancePathList, Map<String, Object> candidatePRPMap, List<String> activityorPathPids, List<String> fastenInstList) {
		List<String> candidatePathList = new ArrayList<>();
		List<String> pointedOccPathList = new ArrayList<>();
		for (String oldInstacnePath : instancePathList) {
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(oldInstacnePath);
			String pointedPath = (String) occurrenceMap.get("pointedPaths");
			candidatePathList.add("");
			pointedOccPathList.add(pointedPath);
			// The pointed path is recorded even when it is null or empty.
			_reroutedPrdOccPaths.add(pointedPath);
		}

		Map<String, String> updateAction = getMbomUpdateUserChoiceFromBL(context, UpdateAction.Create, parentPid, parentType, instancePathList, pointedOccPathList,
				candidatePathList, activityorPathPids);

		for (String child : updateAction.keySet()) {
			String activityOrPathPid = "";
			if (activityorPathPids != null && activityorPathPids.size() == instancePathList.size())
				activityOrPathPid = activityorPathPids.get(instancePathList.indexOf(child));
			String fastenInstPid = "";
			if (fastenInstList != null && fastenInstList.size() == instancePathList.size())
				fastenInstPid = fastenInstList.get(instancePathList.indexOf(child));

			// Because every answer is Create, each item reaches the fastener WithoutBL method.
			UpdateAction childAction = UpdateAction.valueOf(updateAction.get(child));
			Map<String, Object> occurrenceMap = (Map<String, Object>) candidatePRPMap.get(child);
			try {
				if (UpdateAction.Ignore == childAction || UpdateAction.BLError == childAction)
					addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, child, childAction.name(), activityOrPathPid, fastenInstPid);
				else {
					if (UpdateAction.Delete == childAction)
						addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, child, occurrenceMap, activityOrPathPid, fastenInstPid);
					else if (UpdateAction.Create == childAction)
						addNewFastenerItemToMbomUpdateMapWithoutBL(mbomUpdateMap, child, occurrenceMap, activityOrPathPid, fastenInstPid);
				}
			} catch (Exception e) {
				UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(context, child, activityOrPathPid, "MBOMMUpdateFail_GettingUpdateMapForNewFasten",
						new String[] { child }, e);
				addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, child, UpdateAction.Ignore.name(), activityOrPathPid, fastenInstPid);
			}
		}
	}

	/**
	 * Adds a Create entry keyed by the first candidate path, referencing "isInstanceOf".
	 */
	public void addNewFastenerItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePath, Map<String, Object> occurrenceMap,
			String activityorPathPid, String fastenInstPid) {

		List<String> occurrencePathValueList = getCandPrdOccPathList(occurrenceMap);
		String occurrencePathValue = occurrencePathValueList.get(0);
		String oldInstacneNodeId = (String) occurrenceMap.get("pointedPaths");
		// Nothing is added, and no error is reported, when either the candidate path or the
		// pointed path is missing.
		if (UIUtil.isNullOrEmpty(occurrencePathValue) || UIUtil.isNullOrEmpty(oldInstacneNodeId))
			return;

		if (!_reroutedPrdOccPaths.contains(occurrencePathValue))
			_reroutedPrdOccPaths.add(occurrencePathValue);

		Map<String, Object> updateItemMap = new HashMap<>();
		updateItemMap.put("MbomUpdateAction", UpdateAction.Create.toString());
		updateItemMap.put("instancePID", instancePath);
		updateItemMap.put("referecePID", (String) occurrenceMap.get("isInstanceOf"));
		updateItemMap.put("candidatePaths", occurrencePathValueList);
		addEntryToMbomUpdateMap(mbomUpdateMap, updateItemMap, occurrencePathValue, occurrenceMap, activityorPathPid, fastenInstPid);
	}

}
