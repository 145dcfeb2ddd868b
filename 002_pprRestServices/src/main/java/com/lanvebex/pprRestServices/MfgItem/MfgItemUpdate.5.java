package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_BuildUpdateMap;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAInfoExtractor;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAMbomConsumptionItem;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.GroupedCAMbomConsumptionItems;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;

public class MfgItemUpdate {
	private LogContext logContext = null;
	private WebServiceContext webServiceContext;
	private MfgItemUtil _mfgItemUtil;
	private CustomCache _customCache;
	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID = "";
	private String _mbomUpdateMode = "";
	private String _newFastenerPID = "";
	private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<String, Object>();
	private boolean _bUpdateIntermediateScopedAssemblies = false;
	private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
	private UpdateReport mfgItemUpdateReportHelper = null;
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg = null;
	private String _givenRootMfgPID;

	private boolean computeResultReport = true;
	
	/**
	 * Runs one MBOM update per scoped context, then any contexts queued while handling rerouted
	 * sub-assemblies, then the new-product pass; returns the merged result maps of every update
	 * that ran.
	 */
	public Map<String, Object> doPushModeMBOMnFastenUpdate2(Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> caScopedMbomContexts) throws Exception {
		logContext.println("Entering doPushModeMBOMnFastenUpdate2" + "()...");	//NO-NLS-1$
	    

		Map<String, Object> updateResults = new HashMap<String, Object>();
		// An empty input returns at once; in flowdown mode the result still carries the
		// no-proposed-changes warning so the caller can tell the empty case apart.
		if (caScopedMbomContexts.size() <= 0) {
			if (_mbomUpdateMode.equalsIgnoreCase("flowdown")) {	//NO-NLS-1$
				updateResults.put("FlowdownMBOMUpdateWarn_NoProposedChanges", "");	//NO-NLS-1$	//NO-NLS-2$
			}
			return updateResults;
		}
		// Scope-broken sub-assemblies are sorted to the end so their parents are updated first; a
		// broken context is only updated when its status is RerouteILCandsFound, which depends on
		// the earlier parent pass.
		List<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> sortedMbomContext = sortMbomUpdtCntxsWithScopeBrokenSAsAtEnd(caScopedMbomContexts);
		List<CAMbomConsumptionItem> subScopedSAsThatNeedsUpdate = new ArrayList<CAMbomConsumptionItem>();
		Set<String> subScopedSAsThatAreReroutedAndNeedsUpdate = new HashSet<String>();

		// Only the first sorted context is used for the later new-product pass; its CreateInstance
		// items are copied so later changes to the grouped items do not alter this list.
		Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpEntry = sortedMbomContext.get(0);
		ScopedMbomCtx tmpMbomCtx = tmpEntry.getKey();
		List<CAMbomConsumptionItem> tmpCAMbomItemList = ((GroupedCAMbomConsumptionItems)tmpEntry.getValue()).getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.CreateInstance);
		if ((tmpCAMbomItemList != null) && (tmpCAMbomItemList.size() > 0))
			subScopedSAsThatNeedsUpdate = new ArrayList<CAMbomConsumptionItem>(tmpCAMbomItemList);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> pendingCtxs = new HashMap<ScopedMbomCtx, GroupedCAMbomConsumptionItems>();
		int mbomCnxtIndx = 0;
		int goodMfgContxIndx = 0;
		int brokenSAMfgContxIndx = 0;
		int brokenSAMfgEmptyContxIndx = 0;
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpMbomCtx_CAConstIts : sortedMbomContext)
		{
			mbomCnxtIndx++;
			ScopedMbomCtx mbomCtx = tmpMbomCtx_CAConstIts.getKey();
			GroupedCAMbomConsumptionItems caMbomConsumptionItms = tmpMbomCtx_CAConstIts.getValue();
			String debugMsg = String.format("%02d. Doing mbomUpdate in CABasedUpdateMode2 for %s", new Object[] { Integer.valueOf(mbomCnxtIndx), mbomCtx.getString() });
			logContext.println(debugMsg);
			debugMsg = String.format("It has %02d caMbomConsumptionItems as below:", new Object[] { Integer.valueOf(caMbomConsumptionItms.size()) });
			logContext.println(debugMsg);
			caMbomConsumptionItms.printToLog(logContext);
			// These fields are overwritten for every context, so the input map must be refreshed
			// before each update map is built.
			_rootMfgItemPID = _rootMfgItemNewRevPID = mbomCtx.getScopedMfgRef().pid();
			_rootProductPID = mbomCtx.getScopedPrdRef().pid();
			boolean isScopeBrkReroutedMbomCntxt = mbomCtx.getScopeStatus() == ScopedMbomCtx.ScopeCtxStatus.ScopeBroken ? true : false;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", Boolean.valueOf(isScopeBrkReroutedMbomCntxt));
			
			boolean bContinueUpdate = false;
			String eventMsg = "";
			String currentMfgRefName = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			String currentProductRefName = _customCache.getRefTitleWithRevision(_rootProductPID);
			Map<String, Object> tmpMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
			Map<String, Object> mbomUpdateMap = new HashMap<String, Object>();
			try {
				// A scope-good context is updated when it is the given root, or when intermediate
				// sub-assemblies are enabled and the XML expand configuration accepts its
				// attributes.
				if (!isScopeBrkReroutedMbomCntxt)
				{
					if (_givenRootMfgPID.equals(_rootMfgItemPID)) 
					{
						bContinueUpdate = true;
						goodMfgContxIndx++;
						eventMsg = String.format("Getting updateMap for ScopeGoodRootMfg-%02d %s", new Object[] { Integer.valueOf(goodMfgContxIndx), currentMfgRefName });
					}
					else if (_bUpdateIntermediateScopedAssemblies)
					{
						if (mfgSubScopedNodeExpandCfg.isExpandable(tmpMap)) 
						{
							bContinueUpdate = true;
							goodMfgContxIndx++;
							eventMsg = String.format("Getting updateMap for ScopeGoodSubAssembly-%02d %s", new Object[] { Integer.valueOf(goodMfgContxIndx), currentMfgRefName });
						}
						else
						{
							// The counter is still incremented for skipped sub-assemblies, so log
							// numbers stay in step with every scope-good context seen.
							logContext.println(String.format("Ignoring update for ScopeGoodSubAssembly-%02d %s, since it is not expanded per XML configuration", new Object[] { Integer.valueOf(++goodMfgContxIndx), currentMfgRefName }));
						}
					}
					else
					{
						logContext.println(String.format("Ignoring update for ScopeGoodSubAssembly-%02d %s, since it is not asked to update the scoped sub-assemblies!", new Object[] { Integer.valueOf(++goodMfgContxIndx), currentMfgRefName }));
					}
				}
				else {
					if (mbomCtx.getScopeBrokenSAStatus() == ScopedMbomCtx.ScopeBrokenSAStatus.RerouteILCandsFound) 
					{
						bContinueUpdate = true;
						// Records the product PID of each rerouted sub-assembly so the new-product
						// pass can tell rerouted ones apart.
						subScopedSAsThatAreReroutedAndNeedsUpdate.add(mbomCtx.getScopedPrdRef().pid());
						eventMsg = String.format("Getting updateMap for ScopeReroutedSubAssembly-%02d %s", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName });
					} else {
						bContinueUpdate = false;
						logContext.println(String.format("Ignoring update for ScopeBrokenSubAssembly-%02d %s, since its update has been failed in its parent context!", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName }), XLogger.Level.WARN);
					}
				}
				// The update map is built even when the update is skipped; the report branch below
				// reads its entries to mark their instances.
				CABasedUpdt2_BuildUpdateMap Obj_CABasedUpdt2_BuildUpdateMap = new CABasedUpdt2_BuildUpdateMap(webServiceContext, _mfgItemUtil, _newFastenerPID);
				mbomUpdateMap = Obj_CABasedUpdt2_BuildUpdateMap.getMbomUpdateMap(mbomCtx, caMbomConsumptionItms);
			} catch (Exception error) {
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_UpdateMapPrepFail", new String[] { currentMfgRefName, currentProductRefName }, error);
			}
			try {
				if (bContinueUpdate) 
				{
					logContext.println(eventMsg);
					// Results are merged even when no changes are proposed, so the warning key
					// reaches the caller.
					updateResults.putAll(mbomUpdateMap);
					if (mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) 
					{
						// no proposed changes, nothing to run
					} 
					else
					{
						Map<String, Object> resultData = runMBOMUpdate(webServiceContext, mbomUpdateMap, isScopeBrkReroutedMbomCntxt);
						Set<String> pids = (Set<String>)resultData.get("ReroutedSAs");	//NO-NLS-1$
						Map<?, ?> scopedSAsCreatedNeedsUpdate = (Map<?, ?>)resultData.get("CreatedSAs");	//NO-NLS-1$
						// May add the new revision of rerouted sub-assemblies to pendingCtxs; they
						// are handled in the second loop because this map must not change while
						// the sorted list is being walked.
						changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA(mbomCtx, pids, caScopedMbomContexts, pendingCtxs);
					}
				}
				else if (computeResultReport)
				{						
					String reportStr = null;
					String[] arrsubStr = { currentMfgRefName };
					if (isScopeBrkReroutedMbomCntxt)
					{
						switch (mbomCtx.getScopeBrokenSAStatus())
						{
						case ScopeBrokenSAStatusToBeSet:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_RerouteHadFailedInItsParentCtx";
							// The parent's manufacturing PID is looked up among the sorted
							// contexts; if it is not there, the lookup returns an empty string.
							String sParentPrdPID = mbomCtx.getScopedParentPrdRefPID();
							String sMfgPID = getScopedMfgFromScopedMbomCtxs(sParentPrdPID, sortedMbomContext);
							String parentMfgName = _customCache.getRefTitleWithRevision(sMfgPID);
							arrsubStr = new String[] { currentMfgRefName, parentMfgName };
							break;
						case ScopeBrokenSAReroutedUnderItsParent:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailToFindChildrenForUpdate";
							break;
						case ChildConsumptionItemsFound:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailedToUpdatMfgInstsWithNewRevInfo";
							break;
						case MfgInstsUpdatedWithNewSARev:
							reportStr = "UpdateMfgItemWarn_ScpBrknSA_FailedToFindRerouteILForImpactedChildren";
							break;
						default:
							break;
						}
					} else {
						reportStr = "UpdateMfgItemWarn_ScpdParentNotMarkedToExpand";
					}
					for (String tmpStr : mbomUpdateMap.keySet()) {
						// Each value of the update map is taken to be a list of maps with a PID
						// and an instance PID; any other value shape throws and is reported by the
						// catch below.
						List<?> mbomUpdateCAItms = (List<?>)mbomUpdateMap.get(tmpStr);
						for (int num = 0; num < mbomUpdateCAItms.size(); num++) {
							Map<?, ?> caItm = (Map<?, ?>)mbomUpdateCAItms.get(num);
							String partMfgPID = (String)caItm.get(PPRRestServiceConstants.CA_ActivityORPath_PID);
							String partMfgTitle = (String)caItm.get("instancePID");	//NO-NLS-1$
							// The report key combines instance PID and activity-or-path PID and
							// must match the key used when mfgItemsUpdateReportInfo was filled.
							tmpStr = CommonUtils.generateKeyFromStringArgs(partMfgTitle, partMfgPID);
							Map<String, Object> instReportInfo = (Map<String, Object>)mfgItemsUpdateReportInfo.get(tmpStr);
							if (instReportInfo != null) 
							{
								UpdateReportConstants.ReportStatus rStatus = (UpdateReportConstants.ReportStatus)instReportInfo.get("Status");	//NO-NLS-1$
								if (rStatus == UpdateReportConstants.ReportStatus.Undefined) 
								{
									// Scope-good instances are closed as successful and ignored;
									// scope-broken ones keep Undefined and only get the warning.
									if (!isScopeBrkReroutedMbomCntxt) 
									{
										instReportInfo.put("Status", UpdateReportConstants.ReportStatus.Success);	//NO-NLS-1$
										instReportInfo.put("UpdateAction", MfgItemConstants.UpdateAction.Ignore);	//NO-NLS-1$
									}
									mfgItemUpdateReportHelper.reportWarning(instReportInfo, reportStr, arrsubStr);
								}
							}
						}
					}
				}
			} catch (Exception error) {
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_ExcpnInMbomUpdate", new String[] { currentMfgRefName, currentProductRefName }, error);	//$NON-NLS-1$
			}
		}
		// Queued contexts are always updated without the scope checks above; index counters go on
		// from the first loop so log numbering stays unique.
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>dummyCtx_caItms:pendingCtxs.entrySet())
		{
			mbomCnxtIndx++;
			ScopedMbomCtx mbomCtx = dummyCtx_caItms.getKey();
			GroupedCAMbomConsumptionItems caMbomConsumptionItms = dummyCtx_caItms.getValue();
			String debugMsg = String.format("%02d. Doing mbomUpdate in CABasedUpdateMode2 for %s", new Object[] { Integer.valueOf(mbomCnxtIndx), mbomCtx.getString() });
			logContext.println(debugMsg);
			debugMsg = String.format("It has %02d caMbomConsumptionItems as below:", new Object[] { Integer.valueOf(caMbomConsumptionItms.size()) });
			logContext.println(debugMsg);
			caMbomConsumptionItms.printToLog(logContext);
			_rootMfgItemPID = _rootMfgItemNewRevPID = mbomCtx.getScopedMfgRef().pid();
			_rootProductPID = mbomCtx.getScopedPrdRef().pid();
			boolean isScopeBrkReroutedMbomCntxt = mbomCtx.getScopeStatus() == ScopedMbomCtx.ScopeCtxStatus.ScopeBroken ? true : false;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", Boolean.valueOf(isScopeBrkReroutedMbomCntxt));
			String currentMfgRefName = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			String currentProductRefName = _customCache.getRefTitleWithRevision(_rootProductPID);
			String eventMsg = String.format("Getting updateMap for ScopeReroutedSubAssemblyWithNoUFs-%02d %s", new Object[] { Integer.valueOf(++brokenSAMfgContxIndx), currentMfgRefName });
			logContext.println(eventMsg);
			try 
			{
				CABasedUpdt2_BuildUpdateMap Obj_CABasedUpdt2_BuildUpdateMap = new CABasedUpdt2_BuildUpdateMap(webServiceContext, _mfgItemUtil, _newFastenerPID);
				Map<String, Object> mbomUpdateMap = Obj_CABasedUpdt2_BuildUpdateMap.getMbomUpdateMap(mbomCtx, caMbomConsumptionItms);
				updateResults.putAll(mbomUpdateMap);
				if (mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) 
				{
					// no proposed changes, nothing to run
				} 
				else
				{
					Map<String, Object> resultData = runMBOMUpdate(webServiceContext, mbomUpdateMap, isScopeBrkReroutedMbomCntxt);
					Set<String> pids = (Set<String>)resultData.get("ReroutedSAs");	//NO-NLS-1$
					Map<?, ?> scopedSAsCreatedNeedsUpdate = (Map<?, ?>)resultData.get("CreatedSAs");	//NO-NLS-1$
				}
			} catch (Exception error) {
				UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext, "PushModeUpdateErr_ExcpnInMbomUpdate", new String[] { currentMfgRefName, currentProductRefName }, error);	//$NON-NLS-1$
			}
		}
		// Runs only when the first context had CreateInstance items; it uses the first context and
		// the rerouted set collected above.
		if (subScopedSAsThatNeedsUpdate.size() > 0) {
			logContext.println("");	//NO-NLS-1$
			handleNewPrdsUpdate_InCABasedUpdateMode2(updateResults, tmpMbomCtx, subScopedSAsThatNeedsUpdate, subScopedSAsThatAreReroutedAndNeedsUpdate);
		}

		logContext.println("Leaving doPushModeMBOMnFastenUpdate2()");	//NO-NLS-1$
		return updateResults;
	}

	/**
	 * Returns the manufacturing PID of the first context whose scoped product PID equals prdPid,
	 * or an empty string when there is no match.
	 */
	private String getScopedMfgFromScopedMbomCtxs(String prdPid, List<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> mbomCtxCAConstItms) {
		String sMfgPID = "";	//NO-NLS-1$
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> tmpMbomCtxCps : mbomCtxCAConstItms) {
			ScopedMbomCtx tmpCtx = tmpMbomCtxCps.getKey();
			if (tmpCtx.getScopedPrdRef().pid().equals(prdPid)) 
			{
				sMfgPID = tmpCtx.getScopedMfgRef().pid();
				break;
			}
		}
		return sMfgPID;
	}
}
