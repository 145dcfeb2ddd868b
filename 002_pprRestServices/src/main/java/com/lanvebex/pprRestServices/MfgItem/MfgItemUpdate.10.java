package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRMessageUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Handles the replace command: validates replace requests, performs the
 * replacements of manufacturing item references and builds the MBOM update
 * entries.
 */
public class MfgItemUpdate {
	private LogContext logContext = null;
	private WebServiceContext webServiceContext;
	Map<String, Object> mbomUpdateResult = null;
	private MfgItemUtil _mfgItemUtil;
	private CustomCache _customCache;
	private boolean isUpdateWithEffectivity = false;
	private List<String> prodOccPathsForReplaceCmd = new ArrayList<>();

	public Response replaceCmdHelper(Map<String, Object> replaceInfo, PPRRestServiceConstants.ReplaceType replaceType, Map<String, Object> revisedObject) throws Exception {
		Map finalResultMap = new HashMap();
		Map finalSuccessMap = new HashMap();
		Map finalFailureMap = new HashMap();

		List<String> instancePIDsForReplaceCmd = (List) replaceInfo.get("instancePIDs");
		List<String> scopedParentPrdRefIDs = (List) replaceInfo.get("scopedParentPrdRefIDs");
		List<String> rootMfgPIDs = (List) replaceInfo.get("rootMfgPIDs");
		List<String> rirPaths = (List) replaceInfo.get("RIRPaths");
		boolean rerouteSLCheck = ((Boolean) replaceInfo.get("rerouteSLCheckForAssemblies")).booleanValue();
		StringJoiner assemblyToSetRerouteSourceList = new StringJoiner(",");

		List<String> rirPathsToRemove = new ArrayList();
		List<String> instancesToRemoveForReplaceCmd = new ArrayList();
		// The reroute pre-check runs only when the caller asks for it and the replace does not
		// target an existing reference; its failures drop the item from the later replace.
		if ((rerouteSLCheck) && (!replaceType.equals(PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING))) {
			// The request lists instancePIDs, rootMfgPIDs, scopedParentPrdRefIDs and RIRPaths are
			// read by the same index, so they must be the same length and aligned.
			for (int fam = 0; fam < instancePIDsForReplaceCmd.size(); fam++) {
				String replaceParentMfgRefPID = (String) rootMfgPIDs.get(fam);
				String instPID = (String) instancePIDsForReplaceCmd.get(fam);
				String rirPath = (String) rirPaths.get(fam);

				String refPID = this._customCache.getRefPID(instPID);
				String refType = this._customCache.getType(refPID);
				// refNameWithRevison is read before the try so the failure message can still name
				// the item if the checks below throw.
				String refNameWithRevison = this._customCache.getRefTitleWithRevision(refPID);
				try {
					if (TypesUtil.isProcessReferenceType(this.webServiceContext, refType)) {
						List childNavBusList = InstanceNavUtilLWC.getChildInstNavBusList(this.webServiceContext, refPID, 1, null, false);
						if ((childNavBusList != null) && (childNavBusList.size() > 0)) {
							// Flags are passed positionally to getImplementedPrdInfo; only the
							// fourth is set here, while isMfgReplaceAllowed also sets the first
							// two.
							boolean[] flags = new boolean[4];
							flags[0] = false;
							flags[1] = false;
							flags[2] = false;
							flags[3] = true;
							Map infoMap = (Map) this._mfgItemUtil.getImplementedPrdInfo(Arrays.asList(new String[] { instPID }), flags).get(0);

							List<String> aggregatedPathsList = (List) infoMap.get("candidatePaths");
							if ((aggregatedPathsList != null) && (aggregatedPathsList.size() > 0)) {
								String aggregatedPath = (String) aggregatedPathsList.get(0);
								String[] navBusPIDsList = aggregatedPath.split(",");
								if (navBusPIDsList.length > 0) {
									String topInstNavBusPID = navBusPIDsList[0];
									String parentPrdRefID = NavBusUtil.getParentRefIDFromInstPID(this.webServiceContext, topInstNavBusPID);

									// A warning is raised only when the first candidate path
									// starts under the same product reference that scopes this
									// replace; paths under other products do not block it.
									if (((String) scopedParentPrdRefIDs.get(fam)).equals(parentPrdRefID)) {
										assemblyToSetRerouteSourceList.add(this._customCache.getRefTitleWithRevision(refPID));
									}
								}
							}
						}
					}
				} catch (Exception e1) {
					HashMap failureMap = new HashMap();
					instancesToRemoveForReplaceCmd.add(instPID);
					rirPathsToRemove.add(rirPath);
					PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e1, failureMap, instPID, "ReplaceOperationFailedWithNoTarget", new String[] { refNameWithRevison });

					fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				}
			}
		}
		// Any assembly collected above turns the whole request into a warning: no replace runs and
		// "succeeded" is left out of the response, though pre-check failures are still returned.
		if (UIUtil.isNullOrEmpty(assemblyToSetRerouteSourceList.toString())) {
			String existingRefPID = (replaceInfo.containsKey("existingRefPID")) ? (String) replaceInfo.get("existingRefPID") : null;

			// Failed items are removed by value from the caller's lists, which must therefore be
			// mutable. rootMfgPIDs and scopedParentPrdRefIDs are not pruned, so after a removal
			// later indices in replaceInternal read entries of a different item.
			instancePIDsForReplaceCmd.removeAll(instancesToRemoveForReplaceCmd);
			rirPaths.removeAll(rirPathsToRemove);
			replaceInternal(instancePIDsForReplaceCmd, rootMfgPIDs, scopedParentPrdRefIDs, rirPaths, existingRefPID, replaceType, revisedObject, finalSuccessMap, finalFailureMap);

			// Commits whatever is still open after the per-item loop, which commits or aborts each
			// item itself.
			if (this.webServiceContext.getContext().isTransactionActive()) {
				this.logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(this.webServiceContext);
			}
			finalResultMap.put("succeeded", finalSuccessMap);
		} else {
			String message = PPRMessageUtil.getMessage(this.webServiceContext.getContext(), "ReplaceOperationWarning", new String[] { assemblyToSetRerouteSourceList.toString() });
			Map messageMap = new HashMap();
			messageMap.put("message", message);
			finalResultMap.put("warning", messageMap);
		}
		// "failed" is always present, possibly as an empty map, while "succeeded" and "warning"
		// are mutually exclusive.
		finalResultMap.put("failed", finalFailureMap);
		return Response.ok(JsonUtil.convertToJsonString(finalResultMap)).build();
	}

	/**
	 * Each item runs in its own transaction: it is started if none is active, committed when the
	 * item has no failure and aborted otherwise, so one failing item does not undo the others.
	 */
	private void replaceInternal(List<String> instancePIDsForReplaceCmd, List<String> rootMfgPIDs, List<String> scopedParentPrdRefIDs, List<String> rirPaths, String existingRefPID, PPRRestServiceConstants.ReplaceType replaceType,
			Map<String, Object> revisedObject, Map<String, Object> finalSuccessMap, Map<String, Object> finalFailureMap) throws Exception {
		this.logContext.println("Entering replaceInternal...");

		// Maps an old reference to the major revision created for it, so several instances of the
		// same reference in one request share a single new revision.
		Map<String, String> revisedRefsByRef = new HashMap();

		List<RIRPath> rirPathsList = new ArrayList();
		List<String> allInstances = new ArrayList();
		for (String rirPath : rirPaths) {
			RIRPath rir = new RIRPath(rirPath);
			allInstances.addAll(rir.getPathInstPIDs());
			rirPathsList.add(rir);
		}
		// All instance LIDs are fetched in one call before building paths, instead of one lookup
		// per instance.
		Map instanceLIDsMap = AttributesUtilLWC.getInstLIDsMap(this.webServiceContext, allInstances);

		// aggregatedPathsList is built in the order of rirPaths and read by the item index, so
		// rirPaths must stay aligned with instancePIDsForReplaceCmd.
		List<String> aggregatedPathsList = new ArrayList();
		for (RIRPath rp : rirPathsList) {
			List refLIDs = rp.getPathRefPIDs();
			List instPIDs = rp.getPathInstPIDs();
			List instPIDs_LIDs = new ArrayList();
			for (String instPID : (List<String>) instPIDs) {
				String instPIDs_LID = (String) instanceLIDsMap.get(instPID);
				instPIDs_LIDs.add(instPIDs_LID);
			}
			AggByPath aggByPath = new AggByPath(refLIDs, instPIDs, instPIDs_LIDs, true);
			String aggByPathAsString = aggByPath.getPathAsString();

			aggregatedPathsList.add(aggByPathAsString);
		}
		for (int fam = 0; fam < instancePIDsForReplaceCmd.size(); fam++) {
			String instPID = (String) instancePIDsForReplaceCmd.get(fam);
			String scopedParentPRID = (String) scopedParentPrdRefIDs.get(fam);
			String replaceParentMfgRefPID = (String) rootMfgPIDs.get(fam);
			String refPID = this._customCache.getRefPID(instPID);
			String refNameWithRevison = this._customCache.getRefTitleWithRevision(refPID);
			String refType = this._customCache.getType(refPID);
			String rirPath = (String) rirPaths.get(fam);

			// Example: the third item of a latest-revision replace is logged with the counter
			// "03", since fam is zero based and padded to two digits.
			String replaceMessage = String.format(" Replace operation '%s' for %02d: [Mfg]-%s ", new Object[] { replaceType, Integer.valueOf(fam + 1), refNameWithRevison });

			Map failureMap = new HashMap();
			HashMap successMap = new HashMap();
			try {
				if (!this.webServiceContext.getContext().isTransactionActive()) {
					this.logContext.println("Restarting transaction again!!");
					this.webServiceContext.getContext().start(true);
				}
				this.logContext.println("===> Starting " + replaceMessage);
				if (TypesUtil.isProcessReferenceType(this.webServiceContext, refType)) {
					boolean isParentRefWritable = isParentRefWritable(instPID);
					if (isParentRefWritable) {
						String aggregatedPathFromReferenceToRoot = (String) aggregatedPathsList.get(fam);

						// Without effectivity, a replace under a parent configured with evolution
						// criteria is refused and the loop moves to the next item before any
						// change is made.
						if (!this.isUpdateWithEffectivity) {
							String parentRefPID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedPathFromReferenceToRoot, 1);
							boolean isParentConfiguredWithEvolCriteria = this._customCache.isConfiguredWithEvolCriteria(parentRefPID);
							if (isParentConfiguredWithEvolCriteria) {
								String parentRefTitleWithRevision = this._customCache.getRefTitleWithRevision(parentRefPID);
								this.logContext.println(replaceMessage + "ignored due to parent Mfg " + parentRefTitleWithRevision + " has model attached");

								PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceParentCnfgdWithEvolAndWithoutEff", new String[] { refNameWithRevison, parentRefTitleWithRevision }, instPID,
										failureMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
								continue;
							}
						}
						revisedObject.put("aggregatedByPath", aggregatedPathFromReferenceToRoot);
						if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_lATEST_REV) {
							String latestMajorRevision = ReferenceNavUtil.getLatestMajorRevision(this.webServiceContext, refPID);
							// If the reference already is its latest major revision there is
							// nothing to replace, and the item is reported as a failure.
							if (!refPID.equals(latestMajorRevision)) {
								checkAndReplaceMfgRef(instPID, refPID, latestMajorRevision, scopedParentPRID, null, refNameWithRevison, revisedObject, successMap, failureMap);

								fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
							} else {
								PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceByLatestNoLatestRevision", new String[] { refNameWithRevison }, instPID, failureMap);
								fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
							}
						} else if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_NEW_REV) {
							ReferenceAuthUtilLWC refAuthUtil = new ReferenceAuthUtilLWC();
							String newReferencePID = null;
							Map revisionMap = null;
							revisionMap = new HashMap();
							// Reuse a revision already created for the same reference in this request
							if (revisedRefsByRef.containsKey(refPID)) {
								newReferencePID = (String) revisedRefsByRef.get(refPID);
								revisionMap.put("revisionType", "major");
								revisionMap.put("revisedFrom", refPID);
								revisionMap.put("revisedTo", newReferencePID);
							} else {
								revisionMap = refAuthUtil.createMajorRevision(this.webServiceContext, refPID);
								newReferencePID = (String) revisionMap.get("revisedTo");
								revisedRefsByRef.put(refPID, newReferencePID);
							}
							checkAndReplaceMfgRef(instPID, refPID, newReferencePID, scopedParentPRID, revisionMap, refNameWithRevison, revisedObject, successMap, failureMap);

							fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
							fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
						} else if (replaceType == PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING) {
							checkAndReplaceMfgRef(instPID, refPID, existingRefPID, scopedParentPRID, null, refNameWithRevison, revisedObject, successMap, failureMap);

							fillFinalSuccessMap(replaceParentMfgRefPID, successMap, finalSuccessMap);
							fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
						}
					} else {
						PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceMfgItemParentIsReadOnly", new String[] { refNameWithRevison }, instPID, failureMap);

						fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
					}
				} else {
					PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceSelectedItemIsNotMfgItem", new String[] { refNameWithRevison }, instPID, failureMap);

					fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				}
				// Success is judged only by the item's failure map; a non-empty failure map aborts
				// the transaction, which also undoes any revision created above.
				if (failureMap.isEmpty()) {
					this.logContext.println("===> " + replaceMessage + "  successed and committing the transaction! ");
					if (this.webServiceContext.getContext().isTransactionActive()) {
						this.logContext.println("Commit transaction if active!");
						AuthenticateUtilLWC.commitContext(this.webServiceContext);
					}
				} else {
					this.logContext.println(replaceMessage + " is failed and aborting the transaction! ");

					// Every failure path fills failureMap keyed by instPID with a "message" entry,
					// which this lookup relies on.
					Map innerMap = (Map) failureMap.get(instPID);
					String innerMessage = (String) innerMap.get("message");
					this.logContext.println("Failure message ==> " + innerMessage);

					AuthenticateUtilLWC.abortContext(this.webServiceContext);
				}
			} catch (Exception e) {
				this.logContext.println(replaceMessage + " is failed and aborting the transaction! ");

				PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e, failureMap, instPID, "ReplaceOperationFailedWithNoTarget", new String[] { refNameWithRevison });
				fillFinalFailureMap(replaceParentMfgRefPID, failureMap, finalFailureMap);
				AuthenticateUtilLWC.abortContext(this.webServiceContext);
			}
		}
	}

	/**
	 * Merges one item's result into the per root Mfg map, so results for several items under the
	 * same root end up in one inner map keyed by instance.
	 */
	private void fillFinalSuccessMap(String parentPRID, Map<String, Object> scopedSuccessMap, Map<String, Object> finalSuccessMap) {
		if (!scopedSuccessMap.isEmpty()) {
			Map finalInnerMap = null;
			if (finalSuccessMap.containsKey(parentPRID)) {
				finalInnerMap = (Map) finalSuccessMap.get(parentPRID);
			} else {
				finalInnerMap = new HashMap();
				finalSuccessMap.put(parentPRID, finalInnerMap);
			}
			finalInnerMap.putAll(scopedSuccessMap);
		}
	}

	/**
	 * Same merging rule as fillFinalSuccessMap; an empty scoped map adds no root entry.
	 */
	private void fillFinalFailureMap(String parentPRID, Map<String, Object> scopedFailureMap, Map<String, Object> finalFailureMap) {
		if (!scopedFailureMap.isEmpty()) {
			Map finalInnerMap = null;
			if (finalFailureMap.containsKey(parentPRID)) {
				finalInnerMap = (Map) finalFailureMap.get(parentPRID);
			} else {
				finalInnerMap = new HashMap();
				finalFailureMap.put(parentPRID, finalInnerMap);
			}
			finalInnerMap.putAll(scopedFailureMap);
		}
	}

	/**
	 * Writability is checked on the reference the instance hangs from, since replacing changes
	 * that parent's aggregation.
	 */
	private boolean isParentRefWritable(INavBusConnection instancePID) throws Exception {
		String parentRefPID = NavBusUtil.getPIDFromNavBus(instancePID.getFrom());
		return ReferenceAuthUtilLWC.checkIfWritable(this.webServiceContext, parentRefPID);
	}

	private boolean isParentRefWritable(String instPID) throws Exception {
		INavBusConnection navBusConnectionFromPID = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, instPID);
		return isParentRefWritable(navBusConnectionFromPID);
	}

	private void checkAndReplaceMfgRef(String instPID, String refPID, String newRefPID, String scopedParentPRID, Map<String, Object> revisionMap, String refNameWithRevison, Map<String, Object> revisedObject,
			Map<String, Object> successMap, Map<String, Object> failureMap) throws Exception {
		// Reset per item so paths from an earlier item never leak into this one;
		// isMfgReplaceAllowed sets the value used by buildMbomUpdateMapForReplace, so that call
		// must come first.
		this.prodOccPathsForReplaceCmd = new ArrayList();

		String prdRefPIDScopedByMfg = this._mfgItemUtil.getPIDOfProductScopedToMfgItem(refPID);
		String newPrdRefPIDScopedByMfg = this._mfgItemUtil.getPIDOfProductScopedToMfgItem(newRefPID);

		String newRefNameWithRevison = this._customCache.getRefTitleWithRevision(newRefPID);
		if (isMfgReplaceAllowed(instPID, prdRefPIDScopedByMfg, newPrdRefPIDScopedByMfg, scopedParentPRID)) {
			Map mbomUpdateMap = new HashMap();
			buildMbomUpdateMapForReplace(instPID, newRefPID, prdRefPIDScopedByMfg, newPrdRefPIDScopedByMfg, mbomUpdateMap, revisedObject);
			// The shared result lists are cleared before the update so the copies taken afterwards
			// hold only this item's changes.
			try {
				((List) this.mbomUpdateResult.get("instancesAndReferences")).clear();
				((List) this.mbomUpdateResult.get("reusedReferences")).clear();
				((List) this.mbomUpdateResult.get("revisedObjects")).clear();
				((List) this.mbomUpdateResult.get("deletedObjects")).clear();
				((List) this.mbomUpdateResult.get("connections")).clear();
				Map result = doMBOMUpdate(this.webServiceContext, newPrdRefPIDScopedByMfg, newRefPID, mbomUpdateMap);
				Set rerouteSourceList = (Set) result.get("ReroutedSAs");
				Map CreatedSAs = (Map) result.get("CreatedSAs");

				Map successDataMap = new HashMap();
				List resultListOfInstAndRef = new ArrayList();
				List resultListOfDeletedObj = new ArrayList();
				List resultantListOfRevisedObj = new ArrayList();
				List resultantListOfConnection = new ArrayList();
				List resultantListOfReusedRef = new ArrayList();
				resultListOfInstAndRef.addAll((List) this.mbomUpdateResult.get("instancesAndReferences"));
				resultListOfDeletedObj.addAll((List) this.mbomUpdateResult.get("deletedObjects"));
				resultantListOfConnection.addAll((List) this.mbomUpdateResult.get("connections"));

				resultantListOfReusedRef.addAll((List) this.mbomUpdateResult.get("reusedReferences"));
				// revisionMap is present only for a new revision replace, so "revisedObjects" is
				// empty for the other replace types.
				if (null != revisionMap) {
					resultantListOfRevisedObj.add(revisionMap);
				}
				successDataMap.put("instancesAndReferences", resultListOfInstAndRef);
				successDataMap.put("deletedObjects", resultListOfDeletedObj);
				successDataMap.put("revisedObjects", resultantListOfRevisedObj);
				successDataMap.put("connections", resultantListOfConnection);
				successDataMap.put("reusedReferences", resultantListOfReusedRef);
				PPRMessageUtil.fillSuccessMapWithMessage(this.webServiceContext, "ReplaceOperationSuccess", new String[] { refNameWithRevison, newRefNameWithRevison }, instPID, successDataMap, successMap);
			} catch (Exception e) {
				Throwable cause = e.getCause();
				String causeMessage = (cause != null) ? cause.getLocalizedMessage() : null;
				// This specific cause message is mapped to a dedicated error; any other exception
				// is reported generically with its details.
				if (causeMessage != null && causeMessage.contains("Aggregation/Replace is not authorized")) {
					PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceAggregationNotAllowed", new String[] { refNameWithRevison, newRefNameWithRevison }, instPID, failureMap);
				} else {
					PPRMessageUtil.fillFailureMapWithExceptionInfo(this.webServiceContext, e, failureMap, instPID, "ReplaceOperationFailed", new String[] { refNameWithRevison, newRefNameWithRevison });
				}
			}
		} else {
			PPRMessageUtil.fillFailureMapWithErrorMessage(this.webServiceContext, "ReplaceMfgItemScopedWithDifferentProduct", new String[] { refNameWithRevison }, instPID, failureMap);
		}
	}

	/**
	 * Allowed when the new reference has no scoped product, when old and new scoped products are
	 * equal, when no product path applies, or when the new scoped product is the lowest reference
	 * of the first path.
	 */
	private boolean isMfgReplaceAllowed(String instPID, String oldPrdRefPID, String newPrdRefPID, String parMfgRefPID) throws Exception {
		boolean allowReplace = false;
		boolean[] flags = new boolean[4];
		flags[0] = true;
		flags[1] = true;
		flags[2] = false;
		flags[3] = true;

		List plmObjList = new ArrayList();
		plmObjList.add(instPID);

		Map implementedPrdInfo = (Map) this._mfgItemUtil.getImplementedPrdInfo(plmObjList, flags).get(0);
		List pathToReturn = new ArrayList();
		List<String> candidateProdAggByPathList = new ArrayList();
		// The pointed path is only a fallback, used when no candidate path starts under the given
		// parent.
		String pointedProdReferenceAggregatedByPRID = (String) implementedPrdInfo.get("pointedPath");
		if (pointedProdReferenceAggregatedByPRID != null) {
			pathToReturn.add(pointedProdReferenceAggregatedByPRID);
		}
		candidateProdAggByPathList = (List) implementedPrdInfo.get("candidatePaths");
		List<String> pathsToBeOperatedOn = new ArrayList();
		if ((candidateProdAggByPathList != null) && (candidateProdAggByPathList.size() > 0)) {
			for (String aggregatedPath : candidateProdAggByPathList) {
				String[] routesInstances = aggregatedPath.split(",");
				if (routesInstances.length > 0) {
					INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[0]);
					String prdRefPID = NavBusUtil.getPIDFromNavBus(navBusConnection.getFrom());
					// Keeps only candidate paths whose top instance hangs from the scoping parent
					// reference.
					if (parMfgRefPID.equals(prdRefPID)) {
						pathsToBeOperatedOn.add(aggregatedPath);
					}
				}
			}
		}
		if (pathsToBeOperatedOn.isEmpty()) {
			pathsToBeOperatedOn = pathToReturn;
		}
		this.prodOccPathsForReplaceCmd = pathsToBeOperatedOn;
		if (UIUtil.isNullOrEmpty(newPrdRefPID)) {
			allowReplace = true;
		} else if ((UIUtil.isNotNullAndNotEmpty(oldPrdRefPID)) && (oldPrdRefPID.equals(newPrdRefPID))) {
			allowReplace = true;
		} else if (this.prodOccPathsForReplaceCmd.size() == 0) {
			allowReplace = true;
		} else {
			String[] routesInstances = new String[0];
			String aggregatedPath = (String) this.prodOccPathsForReplaceCmd.get(0);
			if (UIUtil.isNotNullAndNotEmpty(aggregatedPath)) {
				routesInstances = aggregatedPath.split(",");
			}
			if (routesInstances.length > 0) {
				// The last instance of a comma separated path is the lowest one; its target is the
				// product reference the path ends on.
				INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[(routesInstances.length - 1)]);
				String lowermostPrdRefPID = NavBusUtil.getPIDFromNavBus(navBusConnection.getTo());
				if (newPrdRefPID.equals(lowermostPrdRefPID)) {
					allowReplace = true;
				}
			}
		}
		return allowReplace;
	}

	private void buildMbomUpdateMapForReplace(String instPID, String replacingRefPID, String prdRefPIDScopedByMfg, String newPrdRefPIDScopedByMfg, Map<String, Object> mbomUpdateMap, Map<String, Object> revisedObject)
			throws Exception {
		Map entry = new HashMap();
		String prdRefPIDToBeRemovedFromPath = null;
		List prdRefPIDListScopedByMfg = null;
		String context = null;

		// The action is always ReplaceByExisting here, whatever the requested replace type,
		// because any new revision already exists by this point.
		entry.put("MbomUpdateAction", MfgItemConstants.UpdateAction.ReplaceByExisting.toString());

		String prodReferenceAggregatedByPRIDLatestInPath = null;
		entry.put("referecePID", replacingRefPID);
		entry.put("instancePID", instPID);
		prdRefPIDListScopedByMfg = new ArrayList();
		entry.put("candidateScopedMfgItem", prdRefPIDListScopedByMfg);
		if ((this.prodOccPathsForReplaceCmd != null) && (this.prodOccPathsForReplaceCmd.size() > 0)) {
			entry.put("candidatePaths", this.prodOccPathsForReplaceCmd);

			String[] routesInstances = ((String) this.prodOccPathsForReplaceCmd.get(0)).split(",");
			INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext, routesInstances[(routesInstances.length - 1)]);
			prodReferenceAggregatedByPRIDLatestInPath = NavBusUtil.getPIDFromNavBus(navBusConnection.getTo());
			context = (String) this.prodOccPathsForReplaceCmd.get(0);
		} else {
			// Without product paths the update entry is keyed by the instance PID plus a suffix
			// rather than by a path.
			context = instPID + "MfgInst";
		}
		// Chooses the product to detach: the path end when it differs from the new scoped product,
		// otherwise the old scoped product, in which case the replacing reference is also listed
		// as the candidate scoped item.
		if (UIUtil.isNotNullAndNotEmpty(prdRefPIDScopedByMfg)) {
			if (UIUtil.isNotNullAndNotEmpty(newPrdRefPIDScopedByMfg)) {
				if ((prodReferenceAggregatedByPRIDLatestInPath != null) && (!newPrdRefPIDScopedByMfg.equals(prodReferenceAggregatedByPRIDLatestInPath))) {
					prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
				} else {
					prdRefPIDListScopedByMfg.add(replacingRefPID);
					prdRefPIDToBeRemovedFromPath = prdRefPIDScopedByMfg;
				}
			} else if (prodReferenceAggregatedByPRIDLatestInPath != null) {
				prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
			} else {
				prdRefPIDToBeRemovedFromPath = prdRefPIDScopedByMfg;
			}
		} else if (prodReferenceAggregatedByPRIDLatestInPath != null) {
			prdRefPIDToBeRemovedFromPath = prodReferenceAggregatedByPRIDLatestInPath;
		}
		entry.put("candidateProduct", prdRefPIDToBeRemovedFromPath);

		MfgItemUpdateCommonUtil mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil(this.webServiceContext);
		mfgItemUpdateCommonUtil.addEntryToMbomUpdateMap(mbomUpdateMap, entry, context, revisedObject, null, null);
	}
}
