/*
 * Changes how a manufacturing process is scoped to a product, then brings the process's MBOM in
 * line with the change. managePartialScopeLink reads the request map and parses the action. For
 * CREATE_PARTIALSCOPE it creates a partial scope link, plus implement links when paths are given.
 * For every other action it first computes the impacted child items, deletes the existing partial
 * scope link, recreates a partial or full scope as the action asks, and runs an MfgItemUpdate over
 * the impacted items. All steps fill one shared result report map, and later steps read and edit
 * what earlier ones wrote, so the call order matters.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.BIComputationNew;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilBase;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartialScopeUtil {

	private WebServiceContext _webServiceContext = null;
	private LogContext _logContext = null;
	/**
	 * Helper that adds delete, modify and reroute entries to the impacted-items map built in
	 * computeImpactedChildILsByPartialScopeAction; it is built once per instance with the same
	 * context.
	 */
	private MfgItemUpdateCommonUtil _mfgItemUpdateCommonUtil;

	public PartialScopeUtil(WebServiceContext wsContext) {
		this._webServiceContext = wsContext;
		this._logContext = wsContext.getLogContext();
		this._mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil(this._webServiceContext);
	}

	/**
	 * Accepted values of the request's partialScopeAction string; only CREATE_PARTIALSCOPE,
	 * STRETCH_PARTIALSCOPE and SWITCH_TO_FULLSCOPE are tested by name, so DELETE_PARTIALSCOPE
	 * takes the shared delete-and-update branch with no recreate step.
	 */
	public static enum PartialScopeAction {
		CREATE_PARTIALSCOPE, STRETCH_PARTIALSCOPE, SWITCH_TO_FULLSCOPE, DELETE_PARTIALSCOPE
	}

	/**
	 * Reads productPID, processPID, processInstancePID, partialScopeAction, prdOccPath,
	 * targetProductPID and targetPrdOccPath from inMap and returns the report every step has
	 * filled; a missing or empty partialScopeAction leaves the action null, which is handled like
	 * DELETE_PARTIALSCOPE.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> managePartialScopeLink(Map<String, Object> inMap) throws Exception {
		_logContext.println("Entering PartialScopeUtil.managePartialScopeLink ..." + inMap);
		Map<String, Object> resultReport = RelationAuthUtilBase.createResultReport();

		String productPID = (String) inMap.get("productPID");
		String processPID = (String) inMap.get("processPID");
		String processInstancePID = (String) inMap.get("processInstancePID");
		// Starts empty so the length checks below skip implement-link creation when the request
		// has no prdOccPath list.
		String[] prdOccPaths = new String[0];
		PartialScopeAction partialScopeActionFromString = null;

		if (inMap.containsKey("partialScopeAction")) {
			String partialScopeAction = (String) inMap.get("partialScopeAction");
			if (UIUtil.isNotNullAndNotEmpty(partialScopeAction)) {
				// valueOf is case-sensitive, so any string that is not an exact constant name
				// throws; that is turned into a web application error listing every allowed
				// option.
				try {
					partialScopeActionFromString = PartialScopeAction.valueOf(partialScopeAction);
				} catch (Exception e) {
					String possibleOptions = StringUtils.join(", ", PartialScopeUtil.PartialScopeAction.values());
					ExceptionUtil.ThrowWebApplicationException(_webServiceContext,
							"managePartialScopeFail_InvalidOption", new String[] { possibleOptions });
				}

			}
		}

		if (inMap.containsKey("prdOccPath")) {
			// The prdOccPath value is cast to a List of strings and copied into the String[] form
			// that the implement-link calls take.
			List<String> prdOccPathList = (List<String>) inMap.get("prdOccPath");
			prdOccPaths = prdOccPathList.toArray(new String[0]);
		}

		if (PartialScopeAction.CREATE_PARTIALSCOPE == partialScopeActionFromString) {
			createPartialScopeAndImpLink(processPID, productPID, processInstancePID, prdOccPaths, resultReport);
		} else {
			String targetProductPID = inMap.containsKey("targetProductPID") ? (String) inMap.get("targetProductPID")
					: null;
			String targetPrdOccPath = inMap.containsKey("targetPrdOccPath") ? (String) inMap.get("targetPrdOccPath")
					: null;
			// Computed before the delete below, so the BI status is read while the current partial
			// scope link still exists; targetPrdOccPath, when given, is prefixed to each impacted
			// item's product path.
			Map<String, Object> impactedChildILsByPartialScopeAction = computeImpactedChildILsByPartialScopeAction(
					processPID, productPID, targetPrdOccPath);

			// Deletion happens for every action in this branch; STRETCH then recreates the partial
			// scope on targetProductPID, SWITCH_TO_FULLSCOPE replaces it with a full scope on the
			// same product, and any other action stops at the delete.
			deletePartialScopeLink(processPID, productPID, resultReport);
			if (PartialScopeAction.STRETCH_PARTIALSCOPE == partialScopeActionFromString) {
				createPartialScopeAndImpLink(processPID, targetProductPID, processInstancePID, prdOccPaths,
						resultReport);
			} else if (PartialScopeAction.SWITCH_TO_FULLSCOPE == partialScopeActionFromString) {

				// The full scope link joins the same process and product; implement links are
				// added only when occurrence paths were sent, as in createPartialScopeAndImpLink.
				RelationAuthUtilLWC.createProcessProductScopeInternal(_webServiceContext, processPID, productPID,
						resultReport);
				if (prdOccPaths.length > 0) {
					RelationAuthUtilLWC.createProcessProductImplementInternal(_webServiceContext, processInstancePID,
							prdOccPaths, resultReport);
				}
			}

			MfgItemUpdate mfgItemUpdate = new MfgItemUpdate(_webServiceContext);

			Map<String, Object> initInput = new HashMap<String, Object>();
			// The updater is told not to compute its own result report; its output is read from
			// mbomUpdateResult and merged into resultReport below.
			initInput.put("computeResultReport", false);
			mfgItemUpdate.init(_webServiceContext, initInput);

			// Updates the MBOM from the impacted items computed before the scope change, using
			// productPID rather than targetProductPID.
			mfgItemUpdate.doMBOMUpdate(_webServiceContext, productPID, processPID,
					impactedChildILsByPartialScopeAction);
			// Each of the four lists below is appended to resultReport's list when that key
			// already exists, otherwise resultReport takes the update's list itself; e.g.
			// connections [c1] from link creation and [c2] from the update end as [c1, c2].
			Map<String, Object> mbomUpdateResult = mfgItemUpdate.mbomUpdateResult;

			/**
			 * Adding the additional content of mbomUpdateResult to resultReport
			 */
			if (resultReport.containsKey("instancesAndReferences")) {
				((ArrayList<Map<String, Object>>) resultReport.get("instancesAndReferences"))
						.addAll((ArrayList<Map<String, Object>>) mbomUpdateResult.get("instancesAndReferences"));
			} else {
				resultReport.put("instancesAndReferences",
						(ArrayList<Map<String, Object>>) mbomUpdateResult.get("instancesAndReferences"));
			}

			if (resultReport.containsKey("connections")) {
				((ArrayList<Map<String, Object>>) resultReport.get("connections"))
						.addAll((ArrayList<Map<String, Object>>) mbomUpdateResult.get("connections"));
			} else {
				resultReport.put("connections", (ArrayList<Map<String, Object>>) mbomUpdateResult.get("connections"));
			}

			if (resultReport.containsKey("deletedObjects")) {
				((ArrayList<Map<String, Object>>) resultReport.get("deletedObjects"))
						.addAll((ArrayList<Map<String, Object>>) mbomUpdateResult.get("deletedObjects"));
			} else {
				resultReport.put("deletedObjects",
						(ArrayList<Map<String, Object>>) mbomUpdateResult.get("deletedObjects"));
			}

			if (resultReport.containsKey("revisedObjects")) {
				((ArrayList<Map<String, Object>>) resultReport.get("revisedObjects"))
						.addAll((ArrayList<Map<String, Object>>) mbomUpdateResult.get("revisedObjects"));
			} else {
				resultReport.put("revisedObjects",
						(ArrayList<Map<String, Object>>) mbomUpdateResult.get("revisedObjects"));
			}

			// Only after a switch to full scope are deleted-connection IDs that also appear in
			// connections dropped, so a link listed both as deleted and as created is reported
			// only as created.
			if (PartialScopeAction.SWITCH_TO_FULLSCOPE == partialScopeActionFromString) {
				removeDelConnectionIfExistsInConnections(resultReport);
			}
		}

		return resultReport;
	}

	/**
	 * This method is to create PartialProductImplementLink using internal
	 * API.(RelationAuthUtilLWC.createPartialProcessProductScopeInternal())
	 * 
	 * @param processPID         - PID of ManufacturingProcess Object
	 * @param productPID         - PID of SAFE Product Object
	 * @param prdOccPaths        - product Occurance Paths, an Array of String
	 * @param processInstancePID - PID of ProcessInstances of Manufacturing Process
	 */
	public void createPartialScopeAndImpLink(String processPID, String productPID, String processInstancePID,
			String[] prdOccPaths, Map<String, Object> resultMap) throws Exception {

		_logContext.println("Entering PartialScopeUtil.createPartialProcessProductScopeLink ...");

		// Validates the process and product PIDs before any link call; processInstancePID is used
		// only when there are occurrence paths.
		ExceptionUtil.checkInputPID(_webServiceContext, "processID", processPID);
		ExceptionUtil.checkInputPID(_webServiceContext, "productID", productPID);

		RelationAuthUtilLWC.createPartialProcessProductScopeInternal(_webServiceContext, processPID, productPID,
				resultMap);
		// Implement links are tied to the process instance, not the process, and are skipped when
		// no occurrence path was given.
		if (prdOccPaths.length > 0) {
			RelationAuthUtilLWC.createProcessProductImplementInternal(_webServiceContext, processInstancePID,
					prdOccPaths, resultMap);
		}

	}

	/**
	 * This method is to delete the partial scope link
	 * 
	 * @param processPID - PID of ManufacturingProcess Object
	 * @param productPID - PID of SAFE Product Object
	 * @param resultMap
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void deletePartialScopeLink(String processPID, String productPID, Map<String, Object> resultMap)
			throws Exception {
		// The deleted link is named by a composite key, e.g. process P1 and product Q1 give
		// "PartialProductImplementLink|P1|Q1"; it is recorded before the internal delete, which is
		// given only the process PID.
		String partialScopeLinkId = "PartialProductImplementLink" + "|" + processPID + "|" + productPID;
		List<String> partialScopeLinkIdList = new ArrayList<String>();
		partialScopeLinkIdList.add(partialScopeLinkId);
		// Appends to an existing deletedConnections list so IDs recorded by earlier steps on the
		// same map are kept.
		if (resultMap.containsKey("deletedConnections")) {
			((List<String>) resultMap.get("deletedConnections")).add(partialScopeLinkId);
		} else {
			resultMap.put("deletedConnections", partialScopeLinkIdList);
		}
		RelationAuthUtilLWC.deleteProcessProductPartialScopeInternal(_webServiceContext, processPID, resultMap);
	}

	/**
	 * This method is to remove PartialProductImplementLink which are exist in both
	 * "connections" and "deletedConnections" key of result map
	 * 
	 * @param result - Result Map
	 */
	@SuppressWarnings("unchecked")
	private void removeDelConnectionIfExistsInConnections(Map<String, Object> result) {

		// Nothing changes unless both lists exist and are non-empty.
		if (result.containsKey("connections") && result.containsKey("deletedConnections")) {
			ArrayList<Map<String, Object>> connections = (ArrayList<Map<String, Object>>) result.get("connections");
			ArrayList<String> deletedConnections = (ArrayList<String>) result.get("deletedConnections");
			if (!connections.isEmpty() && !deletedConnections.isEmpty()) {
				// Checks each new connection's PID against the deleted list; e.g.
				// deletedConnections ["L1"] with connections [{PID: "L1"}] leaves
				// deletedConnections empty, and remove(Object) drops only the first match.
				for (int i = 0; i < connections.size(); i++) {
					String connectionID = (String) connections.get(i).get("PID");
					if (deletedConnections.contains(connectionID)) {
						deletedConnections.remove(connectionID);
					}
				}
			}
		}

	}

	/**
	 * Asks the BI computation for the update status of the MBOM under processPID against
	 * productPID with empty configuration filters, and turns each non-reference item into a
	 * delete, modify or reroute entry of the returned map, which managePartialScopeLink passes to
	 * doMBOMUpdate.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> computeImpactedChildILsByPartialScopeAction(String processPID, String productPID,
			String targetPrdOccPath) throws Exception {

		_logContext.println("Entering PartialScopeUtil.computeImpactedChildILsByPartialScopeAction ..." + processPID);

		HashMap<String, Object> impactedChildILsByPartialScopeAction = new HashMap<String, Object>();

		List<String> mbomIds = new ArrayList<String>();
		mbomIds.add(processPID);

		Map<String, String> mfgConfigFilter = new HashMap<String, String>();
		mfgConfigFilter.put(processPID, "");

		List<String> ebomIds = new ArrayList<String>();
		ebomIds.add(productPID);

		Map<String, String> engConfigFilter = new HashMap<String, String>();
		engConfigFilter.put(productPID, "");

		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("ebomIds", ebomIds);
		inMap.put("mbomIds", mbomIds);
		inMap.put("engConfigFilter", engConfigFilter);
		inMap.put("mfgConfigFilter", mfgConfigFilter);
		inMap.put("includeScopedSubAssemblies", false);
		inMap.put("absPrdOccPathForScopedSubAssemblies", true);
		// areRootsBroken is false here, while PullModeMfgItemUpdate.getBIStatus passes true.
		inMap.put("areRootsBroken", false);

		Map<String, Object> biStatus = new BIComputationNew(_webServiceContext).GetAllBIStatus(inMap);
		Map<String, Object> mfgItemsUpdateStatus = (Map<String, Object>) biStatus.get("MfgItemsUpdateStatus");

		for (String itemKey : mfgItemsUpdateStatus.keySet()) {
			Map<String, Object> itemStatus = (Map<String, Object>) mfgItemsUpdateStatus.get(itemKey);

			// Reference entries are skipped; only instance entries become impacted items.
			if (itemStatus.containsKey("isRef")) {
				continue;
			}

			// This status is tested first, so such an item is deleted even when it also carries
			// candidate data.
			if (((String) itemStatus.get("status")).equalsIgnoreCase("ImplNoCandProdOccurence")) {
				_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithoutBL(impactedChildILsByPartialScopeAction,
						itemKey, itemStatus, null, null);

			} else if (itemStatus.containsKey("candidateProduct")) {
				List<String> candidatePaths = new ArrayList<String>();
				String occurencePath = null;
				List<String> occurencePaths = null;

				// Uses the single candidatePath when present, otherwise the first entry of
				// candidatePaths; the rest of that list is dropped.
				if (itemStatus.containsKey("candidatePath")) {
					occurencePath = (String) itemStatus.get("candidatePath");
				} else {
					occurencePaths = (List<String>) itemStatus.get("candidatePaths");
					occurencePath = occurencePaths.get(0);
				}

				// Prefixes the target path when one is given, e.g. target "A,B" and occurrence
				// "C,D" give "A,B,C,D"; the status map is edited in place so the helper reads the
				// new single-entry candidatePaths.
				candidatePaths
						.add((null == targetPrdOccPath) ? occurencePath : targetPrdOccPath + "," + occurencePath);
				itemStatus.put("candidatePaths", candidatePaths);

				_mfgItemUpdateCommonUtil.addModItemToMbomUpdateMapWithoutBL(impactedChildILsByPartialScopeAction,
						itemKey, itemStatus, null, null);

			} else if (itemStatus.containsKey("pointedPaths")) {
				// pointedPaths is read as one path string here and prefixed the same way as
				// candidate paths.
				String pointedPath = (String) itemStatus.get("pointedPaths");
				pointedPath = (null == targetPrdOccPath) ? pointedPath : targetPrdOccPath + "," + pointedPath;

				List<String> candidatePaths = new ArrayList<String>();
				candidatePaths.add(pointedPath);

				// The candidate product is the one the pointed instance leads to, found from the
				// instance PID that the path yields.
				String pid = CommonUtils.getInstPIDFromOccPath(pointedPath);
				String candidateProduct = NavBusUtil.getToPIDFromInstancePID(_webServiceContext, pid);

				itemStatus.put("candidatePaths", candidatePaths);
				itemStatus.put("candidateProduct", candidateProduct);

				// Reroute entries are keyed by the instance PID taken from the item's path, while
				// delete and modify entries use the full item key.
				String instPIDFromOccPath = CommonUtils.getInstPIDFromOccPath(itemKey);
				_mfgItemUpdateCommonUtil.addReroteILItemToMbomUpdateMapWithoutBL(
						impactedChildILsByPartialScopeAction, instPIDFromOccPath, itemStatus, null, null);

			}

		}
		return impactedChildILsByPartialScopeAction;
	}

}
