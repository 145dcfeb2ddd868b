package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_BuildUpdateMap;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_ExpandHelper;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAInfoExtractor.CALogEventType;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAMbomConsumptionItem;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.GroupedCAMbomConsumptionItems;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.NewAddsUpdateHandler;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx.ScopeBrokenSAStatus;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx.ScopeCtxStatus;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class MfgItemUpdate {

	private LogContext logContext = null;
	private WebServiceContext webServiceContext = null;
	private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<String, Object>();
	private MfgItemUtil _mfgItemUtil;
	private CustomCache _customCache;

	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID = "";
	private String _engCfgFilter = "";
	private String _mfgCfgFilter = "";
	private String _newFastenerPID = "";
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg = null;

	/**
	 * The given root mfg item PID and root product PID.
	 */
	private String _givenRootMfgPID, _givenRootPrdPID;

	/**
	 * For each scope-rerouted sub-assembly, finds its scoped ctx under the parent
	 * product among the given update contexts and updates its consumption items to
	 * the new revision of the SA, together with the reroute-IL candidates. A
	 * rerouted SA without such a ctx gets a new scope-broken ctx, which is added to
	 * rerouteMbom2Add when reroute-IL candidates are found for it.
	 * 
	 * @param rootScopedMbomCtxPreUpdt
	 * @param scpRerouteMbomSAs2Update
	 * @param scpdMbomCntxtNCsMconSis
	 * @param rerouteMbom2Add
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA(ScopedMbomCtx rootScopedMbomCtxPreUpdt,
			Set<ReroutedSAInfo> scpRerouteMbomSAs2Update,
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scpdMbomCntxtNCsMconSis,
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> rerouteMbom2Add) throws Exception {
		// The rerouted SAs are numbered from 1 in iteration order; the number appears only in log
		// messages.
		logContext.println("Entering changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA()...");
		if (scpRerouteMbomSAs2Update != null && scpRerouteMbomSAs2Update.size() != 0) {
			int reroutedMfg = 0;
			for (Iterator iterator = scpRerouteMbomSAs2Update.iterator(); iterator.hasNext();) {
				ReroutedSAInfo reroutedSAInfo = (ReroutedSAInfo) iterator.next();
				reroutedMfg++;
				String pid_scpRerouteMfgInRerouteSa = reroutedSAInfo.after_MfgItemRefPID();
				String pid_scpRerouteMfgInOriginatedSA = reroutedSAInfo.after_PrdItemRefPID();
				// the befor_PID of the rerouted SA is matched against the already collected
				// scoped ctxs
				String scprdMfgRef = reroutedSAInfo.befor_MfgItemRefPID();

				boolean matchingIsDoneForReroutedSAInSessionAlready = false;
				boolean print_aNoMatchingMsg = false;
				String refTitleWithRevi = _customCache.getRefTitleWithRevision(pid_scpRerouteMfgInRerouteSa),
						scoprdPrdRef = rootScopedMbomCtxPreUpdt.getScopedPrdRef().pid(),
						scopadMfgRef = rootScopedMbomCtxPreUpdt.getScopedMfgRef().pid();
				String originatedSaRef = _customCache.getRefTitleWithRevision(scopadMfgRef);
				String scoperRoot_PrdRef = _customCache.getRefTitleWithRevision(scoprdPrdRef);

				// Look for the scoped ctx of the rerouted SA under the parent product
				for (Iterator<ScopedMbomCtx> iter = scpdMbomCntxtNCsMconSis.keySet().iterator(); iter.hasNext()
						&& !matchingIsDoneForReroutedSAInSessionAlready;) {
					ScopedMbomCtx scpedMbomCtx = iter.next();
					if (scprdMfgRef.equals(scpedMbomCtx.getScopedMfgRef().pid())
							&& scoprdPrdRef.equals(scpedMbomCtx.getScopedParentPrdRefPID())) {
						logContext.println(String.format(
								"The scopeReroutedMfgSA-%02d '%s' has some UF changes for it & found with its scpCtx under the parentCtx [Mfg: '%s', Prd: '%s']",
								reroutedMfg, refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef));
						// its broken mfg ref is changed to the new revision of the SA in any case
						ScopedMbomCtx scpedMbomCtxNew = scpedMbomCtx;
						GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems = scpdMbomCntxtNCsMconSis
								.get(scpedMbomCtx);

						// The status records how far the update got. The finally block stores it
						// even when a step throws, so a failure leaves the last stage reached (for
						// example ChildConsumptionItemsFound) on the context.
						ScopeBrokenSAStatus depthOfUpdtAchievd = ScopeBrokenSAStatus.ScopeBrokenSAReroutedUnderItsParent;
						try {
							if (groupedCAMbomConsumptionItems == null) {
								print_aNoMatchingMsg = true;
								// The continue still runs the finally block, so the context's
								// broken mfg ref and status are updated even when it has no
								// consumption items. The matched flag stays false, so the no-ctx
								// branch below also runs for this SA.
								continue;
							}
							depthOfUpdtAchievd = ScopeBrokenSAStatus.ChildConsumptionItemsFound;

							// expand with the rerouted SA as root; the root ids are restored afterwards
							String rootMfgRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS
									.get("rootMfgItemID");
							String rootPrdRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS
									.get("rootProductID");
							// The expand helper reads the root ids from the shared input map, so
							// they are switched to the rerouted SA for the expansion. They are
							// restored only on the success path below; if an exception is thrown
							// before that, the map keeps the SA's ids for the later iterations.
							_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", pid_scpRerouteMfgInRerouteSa);
							_inputMapOfUpdateMBOMRestWS.put("rootProductID", pid_scpRerouteMfgInOriginatedSA);
							CABasedUpdt2_ExpandHelper expandHelper = new CABasedUpdt2_ExpandHelper(
									webServiceContext);
							logContext.printlnDebug(String.format(
									"Updating mfgInsts of CAMbomConsumptions under scopeReroutedSubAssembly %s",
									scpedMbomCtxNew.getString()));
							List<CAMbomConsumptionItem> mcis_updtdWith_NewMfgInst = expandHelper
									.getCAMbomConsumptionItemsUpdtdWith_NewMfgInfoOfScopeReroutedA(scpedMbomCtxNew,
											groupedCAMbomConsumptionItems);

							// An empty result keeps the original grouping instead of replacing it
							// with an empty one.
							if (mcis_updtdWith_NewMfgInst.size() > 0)
								groupedCAMbomConsumptionItems = new GroupedCAMbomConsumptionItems(
										mcis_updtdWith_NewMfgInst);
							depthOfUpdtAchievd = ScopeBrokenSAStatus.MfgInstsUpdatedWithNewSARev;

							logContext.printlnDebug(String.format(
									"Getting CAMbomConsumptionItems for impactedMfgs to RerouteIL under scopeReroutedSA %s",
									scpedMbomCtxNew.getString()));
							List<CAMbomConsumptionItem> mcis_RerouteIL = expandHelper
									.getImpactedMbomInstsRerouteILCAMbomConsumptionItems(scpedMbomCtxNew,
											groupedCAMbomConsumptionItems);
							if (mcis_RerouteIL.size() > 0)
								groupedCAMbomConsumptionItems = groupedCAMbomConsumptionItems
										.combine(new GroupedCAMbomConsumptionItems(mcis_RerouteIL));
							depthOfUpdtAchievd = ScopeBrokenSAStatus.RerouteILCandsFound;

							// The map entry is put again under the same key object, so only its
							// value changes and the key set seen by the outer iteration is
							// unchanged.
							scpdMbomCntxtNCsMconSis.put(scpedMbomCtxNew, groupedCAMbomConsumptionItems);
							_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", rootMfgRefPID_In_CABasedUpdate);
							_inputMapOfUpdateMBOMRestWS.put("rootProductID", rootPrdRefPID_In_CABasedUpdate);
							matchingIsDoneForReroutedSAInSessionAlready = true;
						} catch (Exception ex) {
							UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext,
									"PushModeUpdateErr_ExcpInScpMbomCtxUpdateOfScpBrokenMfgSA", new String[] {
											refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef },
									ex);
						} finally {
							// Runs for every matched ctx, including on failure, so the ctx always
							// points at the new revision of the SA afterwards.
							scpedMbomCtxNew.updateBrokenMfgRef(new Reference(pid_scpRerouteMfgInRerouteSa,
									_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInRerouteSa)));
							scpedMbomCtxNew.setScopeBrokenSAStatus(depthOfUpdtAchievd);
						}
					}
				}

				// Reached when no ctx matched, or the matching ctx had no items or failed. A fresh
				// ScopeBroken ctx is built from the new mfg and product PIDs and expanded with no
				// consumption items.
				if (!matchingIsDoneForReroutedSAInSessionAlready) {
					logContext.println(String.format(
							"The scopeReroutedSA-%02d '%s' has no UF changes for it & thus not found with its scpCtx under the parentCtx [Mfg: '%s', Prd: '%s']",
							reroutedMfg, refTitleWithRevi, originatedSaRef, scoperRoot_PrdRef));
					Reference breknCtxMfgRef = new Reference(pid_scpRerouteMfgInRerouteSa,
							_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInRerouteSa));
					Reference breknCtxPrdRef = new Reference(pid_scpRerouteMfgInOriginatedSA,
							_customCache.getEssentialNConfiguredAttributes(pid_scpRerouteMfgInOriginatedSA));
					ScopedMbomCtx scpedMbomCtxNew = new ScopedMbomCtx(breknCtxMfgRef, breknCtxPrdRef,
							ScopeCtxStatus.ScopeBroken);
					GroupedCAMbomConsumptionItems noConsmItems = GroupedCAMbomConsumptionItems.empty();
					String rootMfgRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS.get("rootMfgItemID");
					String rootPrdRefPID_In_CABasedUpdate = (String) _inputMapOfUpdateMBOMRestWS.get("rootProductID");
					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", pid_scpRerouteMfgInRerouteSa);
					_inputMapOfUpdateMBOMRestWS.put("rootProductID", pid_scpRerouteMfgInOriginatedSA);
					CABasedUpdt2_ExpandHelper expandHelper = new CABasedUpdt2_ExpandHelper(webServiceContext);

					logContext.printlnDebug(String.format(
							"Getting CAMbomConsumptionItems for impactedMfgs to RerouteIL under scopeReroutedSA %s",
							scpedMbomCtxNew.getString()));
					List<CAMbomConsumptionItem> mcis_RerouteIL = expandHelper
							.getImpactedMbomInstsRerouteILCAMbomConsumptionItems(scpedMbomCtxNew, noConsmItems);
					// The new ctx is added to rerouteMbom2Add only when reroute-IL candidates
					// exist; otherwise it is discarded, though its status is still set.
					if (mcis_RerouteIL.size() > 0)
						rerouteMbom2Add.put(scpedMbomCtxNew,
								noConsmItems.combine(new GroupedCAMbomConsumptionItems(mcis_RerouteIL)));

					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", rootMfgRefPID_In_CABasedUpdate);
					_inputMapOfUpdateMBOMRestWS.put("rootProductID", rootPrdRefPID_In_CABasedUpdate);

					// The flag is always true after this block, so the warning below can never
					// print.
					matchingIsDoneForReroutedSAInSessionAlready = true;
					scpedMbomCtxNew.setScopeBrokenSAStatus(ScopeBrokenSAStatus.RerouteILCandsFound);
				}

				if (!matchingIsDoneForReroutedSAInSessionAlready && print_aNoMatchingMsg)
					logContext.println(String.format(
							"No consumptionItems found for the scopeReroutedMfgSA-%02d '%s'; may be due to wrong match of it with already seen scopedCtx of it!",
							reroutedMfg, refTitleWithRevi), XLogger.Level.WARN);
			}
			logContext.println("Leaving changeAndAddReroutedScpdSAInfo_AsPerNewRevOfSA()");
		} else
			logContext.println(String.format(
					"There are no scope-rerouted sub-assemblies under the parent scopeCtx [%s, %s]",
					rootScopedMbomCtxPreUpdt.getScopedMfgRef().titleWithRev(),
					rootScopedMbomCtxPreUpdt.getScopedPrdRef().titleWithRev()));
	}

	@SuppressWarnings("unchecked")
	private void handleNewPrdsUpdate_InCABasedUpdateMode2(Map<String, Object> inputMapOfUpdateMBOMRestWS,
			ScopedMbomCtx rootScopedMbomCtxPostUpdt,
			List<CAMbomConsumptionItem> sortedCAaddedCamcis_underRoot, Set<String> scopeGoodMfgsBOM) throws Exception {
		logContext.println("Entering handleNewPrdsUpdate_InCABasedUpdateMode2()...");

		GroupedCAMbomConsumptionItems groupedCAMbomCM2AddCIs = null;
		String rootPrdRef = rootScopedMbomCtxPostUpdt.getScopedPrdRef().pid();
		String rootMfgRef = rootScopedMbomCtxPostUpdt.getScopedMfgRef().pid();
		NewAddsUpdateHandler newAddsUpdateHandler = new NewAddsUpdateHandler(webServiceContext, rootPrdRef, rootMfgRef,
				_engCfgFilter, _mfgCfgFilter);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = newAddsUpdateHandler
				.getNewAddsUpdateContexts(webServiceContext, scopeGoodMfgsBOM, sortedCAaddedCamcis_underRoot);
		logContext.println(
				"The mbomUpdateContexts are formed for newPrdInstances from all those caMbomConsumptionItem_newItems that were added under rootScopedMbomCtx. And their update is done as below!");
		Iterator<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> iterator;

		int scpGoodSAs = 0, scpdRrtdSAs = 0, counter = 0;
		boolean updatingARerouteSA = false, treatAsARerouteSA = false, isGoodSA_toBeExpanded = true;
		String updatingRootScopdCtxMsg = "";
		String wsContext_rootMfgRef = "", wsContext_rootPrdRef = "";

		if (mbomUpdateContexts.size() > 0) {
			iterator = mbomUpdateContexts.entrySet().iterator();
			while (iterator.hasNext()) {
				counter++;
				Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> entry = iterator.next();
				ScopedMbomCtx mbomCtx_underRoot = entry.getKey();

				groupedCAMbomCM2AddCIs = entry.getValue();
				logContext.println(String.format("%02d. Doing newPrdsUpdate in CABasedUpdateMode2 for %s", counter,
						mbomCtx_underRoot.getString()));
				logContext.println(
						String.format("It has %02d caMbomConsumptionItems as below:", groupedCAMbomCM2AddCIs.size()));
				groupedCAMbomCM2AddCIs.printToLog(logContext, CALogEventType.CreateInstance);

				// The current context becomes the root for the update map. Its ids are written
				// into the shared input map and left there after the loop.
				_rootMfgItemNewRevPID = _rootMfgItemPID = mbomCtx_underRoot.getScopedMfgRef().pid();
				_rootProductPID = mbomCtx_underRoot.getScopedPrdRef().pid();
				// Only ScopeBroken contexts are treated as rerouted SAs; every other status goes
				// through the scope-good checks.
				treatAsARerouteSA = mbomCtx_underRoot.getScopeStatus() == ScopeCtxStatus.ScopeBroken;
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
				_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				// updatingARerouteSA is never set to true here, so false is always passed, even
				// for rerouted contexts.
				_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", updatingARerouteSA);

				isGoodSA_toBeExpanded = false;
				wsContext_rootMfgRef = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				// Both the mfg and product labels used in error reports are taken from the mfg
				// item PID.
				wsContext_rootPrdRef = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				Map<String, Object> ess_cfg_attrsMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
				if (!treatAsARerouteSA) {
					// The given root mfg item is always expanded. Other scope-good SAs are
					// expanded only when the declarative expand config accepts their attributes.
					if (_givenRootMfgPID.equals(_rootMfgItemPID)) {
						updatingRootScopdCtxMsg = String.format("Getting newPrds updateMap for ScopeGoodRootMfg-%02d %s",
								++scpGoodSAs, wsContext_rootMfgRef);
						isGoodSA_toBeExpanded = true;
					} else {
						// checking if the subScopedSA is expandable is based on the current given
						// declarativeCfg
						if (mfgSubScopedNodeExpandCfg.isExpandable(ess_cfg_attrsMap)) {
							updatingRootScopdCtxMsg = String.format(
									"Getting newPrds updateMap for ScopeGoodSubAssembly-%02d %s", ++scpGoodSAs,
									wsContext_rootMfgRef);
							isGoodSA_toBeExpanded = true;
						} else {
							logContext.println(String.format(
									"Ignoring newProducts update for ScopeGoodSubAssembly-%02d %s, since it is not expanded per XML configuration",
									++scpGoodSAs, wsContext_rootMfgRef));

						}
					}
				} else {
					updatingRootScopdCtxMsg = String.format(
							"Getting newPrds updateMap for ScopeReroutedSubAssembly-%02d %s", ++scpdRrtdSAs,
							wsContext_rootMfgRef);
					isGoodSA_toBeExpanded = true;
				}

				if (isGoodSA_toBeExpanded) {
					logContext.println(updatingRootScopdCtxMsg);
					try {
						CABasedUpdt2_BuildUpdateMap buildUpdateMapClss2 = new CABasedUpdt2_BuildUpdateMap(
								webServiceContext, _mfgItemUtil, _newFastenerPID);
						Map<String, Object> mbomUpdateMapforNewAdds = buildUpdateMapClss2.getMbomUpdateMapforNewAdds(
								mbomCtx_underRoot, groupedCAMbomCM2AddCIs, inputMapOfUpdateMBOMRestWS);

						Map<String, Object> updateRsltMap = runMBOMUpdate(webServiceContext, mbomUpdateMapforNewAdds,
								updatingARerouteSA);
						// The reroute and creation results are read but not used further in this
						// method.
						Set<ReroutedSAInfo> rerouteInfos = (Set<ReroutedSAInfo>) updateRsltMap.get("ReroutedSAs");
						Map<String, String> createdMasterID2ParentPIDMap = (Map<String, String>) updateRsltMap
								.get("CreatedSAs");
					} catch (Exception excp) {
						UpdateReportUtils.printExcepNAddToGlobalReportErrList(webServiceContext,
								"PushModeUpdateErr_ExcpnInMbomUpdateForNew",
								new String[] { wsContext_rootMfgRef, wsContext_rootPrdRef }, excp);
					}

				}
			}
		}

		logContext.println("Leaving handleNewPrdsUpdate_InCABasedUpdateMode2()");
	}

	/**
	 * Orders the mbomUpdateContexts so that each context follows the context of its
	 * parent product, with the context of the given root product first.
	 * 
	 * @param mbomUpdateContextsIn scopedMbomCtx,ConsumptionItems
	 * @return List<Entry<scpCtx, consumptionItems>>
	 */
	private List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> sortMbomUpdtCntxsWithScopeBrokenSAsAtEnd(
			Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContextsIn) {

		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> mbomUpdateContextsOut = new ArrayList<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>>(
				mbomUpdateContextsIn.entrySet()), finalUpdtCntxs2Process = new ArrayList<>();

		Map<Boolean, List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>>> partitionByStatus = mbomUpdateContextsOut
				.stream()
				.collect(Collectors.partitioningBy(e -> e.getKey().getScopeStatus() == ScopeCtxStatus.ScopeGood));

		/*
		 * For each scope-broken ctx, find the parent product among the replace items of
		 * the other contexts
		 */
		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> scopeBrokenUpdtNoItems = partitionByStatus.get(true);
		Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scopeGoodUpdtNttsContextsRoot = null;
		List<Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> scopeGoodUpdtNoItems = partitionByStatus.get(false);
		// Despite the names, this loop walks the non-ScopeGood contexts (partition false) and sets
		// each one's parent product PID from the context whose replace or configured-replace items
		// point at its broken product.
		for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> scopeGoodUpdate : scopeGoodUpdtNoItems) {
			ScopedMbomCtx scopedCtx_scopeBroken = scopeGoodUpdate.getKey();
			String scprdPrdRef = scopedCtx_scopeBroken.brokenPrdRef().pid();
			for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext : mbomUpdateContextsOut) {
				ScopedMbomCtx scpdCtx_AsPerColnSP_InScpGoodUpdt = mbomUpdateContext.getKey();
				// A context is never matched as its own parent.
				if (scpdCtx_AsPerColnSP_InScpGoodUpdt.equals(scopedCtx_scopeBroken))
					continue;
				GroupedCAMbomConsumptionItems _consmItems_AsPerColnSP_InScpGoodUpdt = mbomUpdateContext.getValue();
				List<CAMbomConsumptionItem> mcoList = new ArrayList<CAMbomConsumptionItem>(
						_consmItems_AsPerColnSP_InScpGoodUpdt.getCAMbomConsumptionItems(CALogEventType.ReplaceInstance)),
						srItems = _consmItems_AsPerColnSP_InScpGoodUpdt
								.getCAMbomConsumptionItems(CALogEventType.ConfiguredReplace);
				// Configured-replace items may be absent, so they are added only when the lookup
				// returns a list.
				if (srItems != null)
					mcoList.addAll(srItems);
				if (mcoList.stream().filter(item -> item.getPointedPrd().reference().pid().equals(scprdPrdRef))
						.findFirst().isPresent()) {
					scopedCtx_scopeBroken.setScopedParentPrdRefPID(scpdCtx_AsPerColnSP_InScpGoodUpdt.getScopedPrdRef().pid());
					// Only the first context whose items point at the broken product is taken as
					// the parent; later matches are ignored.
					break;
				}
			}
		}

		// Builds the order in one pass over the unsorted entries. Contexts with an empty parent
		// PID go to the front, and each other context is placed right after the context whose
		// scoped product is its parent. A context whose parent product matches no other context is
		// never added, so it is dropped from the result.
		for (int i = 0; i < mbomUpdateContextsOut.size(); i++) {

			Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext = mbomUpdateContextsOut.get(i);
			ScopedMbomCtx mbomUpdtCtx_underRoot = mbomUpdateContext.getKey();
			String para_prdPID = mbomUpdtCtx_underRoot.getScopedParentPrdRefPID(),
					pre_PrdPid = mbomUpdtCtx_underRoot.getScopedPrdRef().pid();

			// The context whose scoped product is the given root product is remembered here and
			// moved to index 0 at the end, whatever its parent PID.
			if (_givenRootPrdPID.equals(pre_PrdPid))
				scopeGoodUpdtNttsContextsRoot = mbomUpdateContext;

			// The parent PID is compared with equals, so it must be non-null; an unset parent is
			// expected to be the empty string.
			if (para_prdPID.equals("")) {
				// no parent product: placed at the front
				if (!finalUpdtCntxs2Process.contains(mbomUpdateContext)) {
					finalUpdtCntxs2Process.add(0, mbomUpdateContext);
				}
				continue;
			}
			/*
			 * Place the ctx after the ctx of its parent product
			 */
			else {
				for (Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContext_chi : mbomUpdateContextsOut) {
					ScopedMbomCtx mbomUpdtCtx_underRoot_chi = mbomUpdateContext_chi.getKey();
					String pre_PrdPid_chi = mbomUpdtCtx_underRoot_chi.getScopedPrdRef().pid();

					if (mbomUpdtCtx_underRoot_chi.equals(mbomUpdtCtx_underRoot))
						continue;
					// When both parent and child are already placed but the parent sits later, the
					// child is inserted before the parent and then moved again, so it ends just
					// ahead of the parent's new position. Example: [C, P] becomes [C, C, P], then
					// [C, P], then [C, C, P]. The add, remove and add steps are order-sensitive;
					// reorder them with care.
					if (para_prdPID.equals(pre_PrdPid_chi)) {
						if (!finalUpdtCntxs2Process.contains(mbomUpdateContext_chi)
								&& !finalUpdtCntxs2Process.contains(mbomUpdateContext)) {
							finalUpdtCntxs2Process.add(mbomUpdateContext_chi);
							finalUpdtCntxs2Process.add(mbomUpdateContext);
						} else if ((!finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (finalUpdtCntxs2Process.contains(mbomUpdateContext)))
							finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext),
									mbomUpdateContext_chi);
						else if ((finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (!finalUpdtCntxs2Process.contains(mbomUpdateContext)))
							finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi) + 1,
									mbomUpdateContext);
						else if ((finalUpdtCntxs2Process.contains(mbomUpdateContext_chi))
								&& (finalUpdtCntxs2Process.contains(mbomUpdateContext))) // Remove & re-insert for
																							// bringing the latter update
																							// at former one!
								if (finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi) > finalUpdtCntxs2Process
										.indexOf(mbomUpdateContext)) {
									finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi),
											mbomUpdateContext);
									finalUpdtCntxs2Process.remove(mbomUpdateContext);
									finalUpdtCntxs2Process.add(finalUpdtCntxs2Process.indexOf(mbomUpdateContext_chi),
											mbomUpdateContext);
								}
						// Only the first context with the parent product is used as the anchor.
						break;
					}
				}

			}
		}

		// Runs last so the root context stays first even if parent placement moved it.
		if (scopeGoodUpdtNttsContextsRoot != null) {
			finalUpdtCntxs2Process.remove(scopeGoodUpdtNttsContextsRoot);
			finalUpdtCntxs2Process.add(0, scopeGoodUpdtNttsContextsRoot);
		}
		return finalUpdtCntxs2Process;
	}

	/**
	 * Update under the given rootManufacturingItem in push mode
	 * 
	 * @param webServiceContext
	 * @param rootMfgItemPID
	 * @param reRootMfgParam
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getPushModeMBOMUpdateMap2(WebServiceContext webServiceContext, String rootMfgItemPID,
			Map<String, Object> reRootMfgParam) throws Exception {

		// The input data must be cached on the web service context before init reads the
		// parameters. Contexts are then collected under the given root and passed to the combined
		// push-mode and fasten update.
		addInputDataInWSCntxtCache(webServiceContext, reRootMfgParam);
		init(webServiceContext, reRootMfgParam);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = getMbomUpdateContexts(
				webServiceContext, rootMfgItemPID);
		return doPushModeMBOMnFastenUpdate2(mbomUpdateContexts);
	}
}
