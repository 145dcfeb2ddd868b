package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateError;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt1_MbomNEbomFullExpand;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdt2_BuildUpdateCtxs;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.GroupedCAMbomConsumptionItems;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MfgItemUpdate {
	private LogContext logContext = null;
	private Map<String,Object> _inputMapOfUpdateMBOMRestWS = new HashMap<String,Object>();
	Map<String,Object> mbomUpdateResult = null;

	private MfgItemUtil _mfgItemUtil;
	private MfgItemCAUtil _mfgItemCAUtil;
	private CustomCache _customCache;
	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID = "";
	private String _newFastenerPID = "";
	private Map<String,Map<String,Object>> _mfgItemNCACntrlInfoMap = null;

	private int getPullModeMapRecursionCounter = 0;
	private int getPullModeMapScopeBrokenSACounter = 0;
	private int recursionCounter = 0;
	private int scopeGoodSACounter = 0;
	private int scopeReroutedSACounter = 0;
	private int newlyCreatedSACounter = 0;
	
	private DeclarativeXmlExpandCfg mfgSubScopedNodeExpandCfg = null;
	private boolean _bIsUpdatingAScopeReroutedSA = false;

	/**
	 * Fetches the pull mode update map for the given Mfg/Product roots and recurses into
	 * the scope-broken sub-assemblies, collecting scope-good sub-assemblies on the way.
	 */
	private void getPullModeMBOMUpdateMapRecursive(WebServiceContext wsContext, String inputPrdItemPID,
			String inputMfgItemPID, Map<String, Object> updateMapForNode,
			Map<String, String> scopeGoodSubAssemblies) throws Exception {
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		getPullModeMapRecursionCounter++;
		logContext.println(String.format(" Start getPullModeMBOMUpdateMapRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]", 
				getPullModeMapRecursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));
		
		// The shared input map is overwritten with this node's roots before the fetch, because
		// getPullModeMBOMUpdateMap reads its roots from the web service context rather than from
		// parameters; callers must not rely on the earlier root values surviving this call.
		_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", inputMfgItemPID);
		_inputMapOfUpdateMBOMRestWS.put("rootProductID", inputPrdItemPID);
		
		// The result is expected to hold both "scopeGoodSubAssemblies" and "mbomUpdateMap"; a
		// missing key would fail with a NullPointerException on the isEmpty calls below.
		Map<String,Object> pullModeBasedUpdateMap = getPullModeMBOMUpdateMap(wsContext);
		Map<String,String> scopeGoodMap = (Map<String,String>)pullModeBasedUpdateMap.get("scopeGoodSubAssemblies");
		if (!scopeGoodMap.isEmpty()) {
			scopeGoodSubAssemblies.putAll(scopeGoodMap);	     
		}

		Map<String,Object> mbomUpdateMap = (Map<String,Object>)pullModeBasedUpdateMap.get("mbomUpdateMap");
		// The first call fills the caller's empty map directly, so the top node's map is the
		// update map itself. Deeper calls receive a child entry that already holds data, so their
		// expansion is nested under "children" instead of overwriting that entry's own fields.
		if (updateMapForNode.isEmpty()) {
			updateMapForNode.putAll(mbomUpdateMap);
		}else if (!mbomUpdateMap.isEmpty()) {
			updateMapForNode.put("children", mbomUpdateMap);   
		}

		// Only children marked ReplaceByNewRev or ReplaceByNewBranch are descended into; any other
		// action ends the walk at that child. Each descent passes the child entry itself, so its
		// expansion attaches in place to the tree being built.
		for (String expandedPID : mbomUpdateMap.keySet()) {
			List<Map<String, Object>> expandedChildrenArray = (List<Map<String, Object>>) mbomUpdateMap.get(expandedPID);
			for (int k = 0; k < expandedChildrenArray.size(); k++) { // Traversing children in recently expanded node.

				Map<String, Object> childUpdateMap = expandedChildrenArray.get(k); 		       
				String mbomUpdateAction = (String) childUpdateMap.get("MbomUpdateAction");
				// MbomUpdateAction must be present on every child entry, since a null value throws
				// here.
				if(mbomUpdateAction.equals(MfgItemConstants.UpdateAction.ReplaceByNewRev.toString()) ||
						mbomUpdateAction.equals(MfgItemConstants.UpdateAction.ReplaceByNewBranch.toString())) {
					// The key is spelled "referecePID" and must match the producer of the map
					// exactly.
					String refPID = (String) childUpdateMap.get("referecePID");
					String candidatePID = (String) childUpdateMap.get("candidateProduct");
					String _mfgScopeBrokenSARevnTitle = _customCache.getRefTitleWithRevision(refPID);
					logContext.printlnDebug(String.format("getPullModeMBOMUpdateMapRecursive for ScopeBrokenSubAssembly-%02d %s", 
							++getPullModeMapScopeBrokenSACounter, _mfgScopeBrokenSARevnTitle));
					getPullModeMBOMUpdateMapRecursive(wsContext, candidatePID, refPID, childUpdateMap, scopeGoodSubAssemblies);
				}
			}
		}
		logContext.println(String.format("End of getPullModeMBOMUpdateMapRecursive-%02d for [Mfg, Prd]: [%s, %s]", 
				getPullModeMapRecursionCounter, _mfgRefRevnTitle, _prdRefRevnTitle));
	}
	
	/**
	 * Takes its roots from data already cached in the context, so the caller must populate it
	 * first, as the overload below does.
	 */
	public Map<String,Object> getPullModeMBOMUpdateMap(WebServiceContext wsCntxt)
			throws Exception
	{
		PullModeMfgItemUpdate pullModeObj = new PullModeMfgItemUpdate(wsCntxt);
		return pullModeObj.fetchPullModeMBOMChanges(wsCntxt);
	}

	/**
	 * Caches the input in the context first, then returns only the "mbomUpdateMap" part;
	 * scope-good sub-assemblies are dropped from the result.
	 */
	public Map<String,Object> getPullModeMBOMUpdateMap(WebServiceContext wsCntxt, Map<String,Object> _inputMap)
			throws Exception {
		addInputDataInWSCntxtCache(wsCntxt, _inputMap);

		PullModeMfgItemUpdate pullModeObj = new PullModeMfgItemUpdate(wsCntxt);
		Map<String,Object> pullModeUpdateResultMap = pullModeObj.fetchPullModeMBOMChanges(wsCntxt);
		Map<String,Object> pullModeBasedUpdateMap = (Map<String,Object>)pullModeUpdateResultMap.get("mbomUpdateMap");

		return pullModeBasedUpdateMap;
	}
	
	private void doPullModeMBOMUpdateRecursive(WebServiceContext wsContext, String inputPrdItemPID,
			String inputMfgItemPID, boolean isScopeRerouted, Map<String, Object> updateMapForNode, Map<String, String> scopeGoodSubAssemblies)
					throws Exception {
		logContext.println("\n---------------------------------------------------------------------------------------------------------------------");
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		recursionCounter++;
		logContext.println(String.format(" Start doPullModeMBOMUpdateRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]", 
				recursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));

		Set<ReroutedSAInfo> reroutedSpecificSAs = new HashSet<ReroutedSAInfo>();
		Map <String, String> newlyCreatedChildSubWrapperAsslys = new HashMap <String, String> ();

		// An empty map means nothing changed at this node, so runMBOMUpdate is skipped and the
		// rerouted and created sets stay empty. Sub-assemblies still get walked from the given
		// scope-good map.
		if(!updateMapForNode.isEmpty()) {
			//Now , apply the updates
			Map<String,Object> mbomUpdResult = runMBOMUpdate(wsContext, (Map)updateMapForNode, _bIsUpdatingAScopeReroutedSA);

			//Now, go into the rerouted sub assemblies , if any
			reroutedSpecificSAs = (Set<ReroutedSAInfo>)mbomUpdResult.get("ReroutedSAs");
			newlyCreatedChildSubWrapperAsslys = (Map <String, String>) mbomUpdResult.get("CreatedSAs");
		}
		
		logContext.printlnDebug(String.format("scopeGoodSubAssemblies and scopeReroutedSubAsslys under '%s'...", _mfgRefRevnTitle));
		// Copies are logged so the logger never holds or changes the live maps.
		logContext.printMapOnDebugLevelWithValue("scopeGoodSubAssemblies", new HashMap<String, String>(scopeGoodSubAssemblies));
		logContext.printMapOnDebugLevelWithValue("newlyCreatedAssemblies", new HashMap<String, String>(newlyCreatedChildSubWrapperAsslys));
		
		// The root fields and the shared input map are reused as scratch state for each
		// sub-assembly. They are overwritten per iteration and not restored, so after recursion
		// they describe the last processed node, not this one.
		for (String assyPID : scopeGoodSubAssemblies.keySet()) {
			_rootMfgItemNewRevPID = assyPID;

			_rootMfgItemPID = _rootMfgItemNewRevPID;
			_rootProductPID = scopeGoodSubAssemblies.get(assyPID);
			String _mfgScopeGoodSARevnTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
			
			Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
			// Sub-assemblies that the expand configuration does not cover are skipped entirely,
			// with no update and no recursion.
			if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
				logContext.printlnDebug(String.format("Running update for ScopeGoodSubAssembly-%02d %s", 
						++scopeGoodSACounter, _mfgScopeGoodSARevnTitle));

				// Updates go to a writable revision of the sub-assembly root, which may be a
				// different PID from the one listed as scope good.
				_rootMfgItemNewRevPID = getWritableRevisionOfMbomRoot(wsContext, _rootMfgItemPID);
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				// Recursion happens only when there is an update map or further scope-good
				// children. This bounds the depth by actual changes rather than by tree size.
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, newUpdateMap, newScopeGoodSAs);
				}
			} else {
				logContext.printlnDebug(String.format("Ignoring ScopeGoodSubAssembly %s for update, since it is not expanded per XML configuration",
						_mfgScopeGoodSARevnTitle));
			}
		}

		// Get the AssemblyReroutes for the Mfg = inputMfgItemPID
		for (ReroutedSAInfo reroutedSpecificSA : reroutedSpecificSAs) {
			String newRootMfgItemPID = reroutedSpecificSA.after_MfgItemRefPID();
			String newRootProductPID = reroutedSpecificSA.after_PrdItemRefPID();

			_rootProductPID = newRootProductPID;
			_rootMfgItemPID = newRootMfgItemPID;
			_rootMfgItemNewRevPID = newRootMfgItemPID;
			_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", newRootMfgItemPID);
			_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
			_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", true);

				String _mfgScopeRerSARevnTitle = _customCache.getRefTitleWithRevision(newRootMfgItemPID);			
				logContext.printlnDebug(String.format("Running update for ScopeReroutedSubAssembly-%02d %s", 
						++scopeReroutedSACounter, _mfgScopeRerSARevnTitle));

				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, true, newUpdateMap, newScopeGoodSAs);
				}
		}
		
		// Sub-assemblies created during this node's update are walked last. A transaction is
		// opened first if none is active, since the preceding recursion may have ended one.
		for (String newAssyPID : newlyCreatedChildSubWrapperAsslys.keySet() ) {
			_rootMfgItemNewRevPID = newAssyPID;
			_rootMfgItemPID = _rootMfgItemNewRevPID;
			_rootProductPID = newlyCreatedChildSubWrapperAsslys.get(_rootMfgItemNewRevPID);

			_mfgItemCAUtil.startTransactionIfInActive();

			String _mfgNewlyCreatedSARevnTitle = _customCache.getRefTitleWithRevision(newAssyPID);
			
			Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemNewRevPID);
			if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
				logContext.printlnDebug(String.format("Running update for NewlyCreatedSubAssembly-%02d %s", 
						++newlyCreatedSACounter, _mfgNewlyCreatedSARevnTitle));

				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				Map<String, Object> newUpdateMap = new HashMap<String, Object>();
				Map<String, String> newScopeGoodSAs = new HashMap<String, String>();
				getPullModeMBOMUpdateMapRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, newUpdateMap, newScopeGoodSAs);
				if (newUpdateMap.isEmpty() && newScopeGoodSAs.isEmpty()) {
					// Nothing to update under this sub-assembly
				}else {
					doPullModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, false, newUpdateMap, newScopeGoodSAs);
				}
			} else {
				logContext.printlnDebug(String.format("Ignoring NewlyCreatedSubAssembly %s for update, since it is not expanded per XML configuration",
						_mfgNewlyCreatedSARevnTitle));
			}
		}

		logContext.println(String.format("End of doPullModeMBOMUpdateRecursive for [Mfg, Prd]: [%s, %s]", 
				_mfgRefRevnTitle, _prdRefRevnTitle));
	}
	
	private void doSLChecksOfRootNReroute_PullMode(WebServiceContext wsContext, String rootMfgItemPID, 
			String newGivenPrdRevnItemPID, Map<String, Object> updateMapForRoot) throws Exception  
	{
		// The root must be scoped to the given Product revision. If it is scoped only to an older
		// revision, phantom parents are revised and the root's scope link is rerouted. If it is
		// scoped to neither, the update fails.
		if (!_mfgItemUtil.checkIfScoped(rootMfgItemPID, newGivenPrdRevnItemPID, MfgItemConstants.CheckProductScopeFor.GivenProdRevn)) {
			if(_mfgItemUtil.checkIfScoped(rootMfgItemPID, newGivenPrdRevnItemPID, MfgItemConstants.CheckProductScopeFor.OlderProdRevn)) {
				// Phantom parents are revised before the reroute, while the update map still
				// refers to the pre-reroute structure.
				getUpdatedChildrenMapByRevisingPhantomParentsUnderRoot(wsContext, updateMapForRoot);

				// Root part is not scoped to the given Product revision but to an older one, so reroute it
				_mfgItemUtil.rerouteFullSLOfNonMfgPart_WithoutChecks(rootMfgItemPID, newGivenPrdRevnItemPID, mbomUpdateResult, _mfgItemNCACntrlInfoMap);
			} else {
				throw new MBOMUpdateError(CommonUtils.getNLSMessage(wsContext, "PullModeMBOMUpdateFail_RootsNotScoped"));	
			}
		}
	}
	
	/**
	 * Fetches the push mode changes for the given input from the CA.
	 */
	public Map<String,Object> getPushModeMBOMFastenUpdateMap(WebServiceContext wsCntxt, String inputFastener)
			throws Exception {
		CABasedUpdt1_MbomNEbomFullExpand caBasedUpdtObj_1 = new CABasedUpdt1_MbomNEbomFullExpand(wsCntxt, _mfgItemUtil, _newFastenerPID);
		return caBasedUpdtObj_1.fetchPushModeChangesFromCA(wsCntxt, inputFastener);
	}

	public Map<String,Object> getPushModeMBOMUpdateMap(WebServiceContext wsCntxt, String inputCABasedRouteStr, Map<String,Object> _inputMap)
			throws Exception
	{
		addInputDataInWSCntxtCache(wsCntxt, _inputMap);
		// Unlike the pull-mode overload, this also runs init, so the utility objects and fastener
		// PID used below are set from this input.
		init(wsCntxt, _inputMap);

		CABasedUpdt1_MbomNEbomFullExpand caBasedUpdtObj_1 = new CABasedUpdt1_MbomNEbomFullExpand(wsCntxt, _mfgItemUtil, _newFastenerPID);
		Map<String,Object> pushModeUpdateResultMap = caBasedUpdtObj_1.fetchPushModeChangesFromCA(wsCntxt, inputCABasedRouteStr);

		Map<String,Object> pullModeMbomUpdateMap = (Map<String,Object>)pushModeUpdateResultMap.get("mbomUpdateMap");
		return pullModeMbomUpdateMap;
	}

	private Map<String,Object> doPushModeMBOMUpdateRecursive(WebServiceContext wsContext, String inputPrdItemPID, String inputMfgItemPID
			,String inputCABasedRouteStr, boolean isScopeRerouted)
					throws Exception
	{
		logContext.println("\n---------------------------------------------------------------------------------------------------------------------");
		String _prdRefRevnTitle = _customCache.getRefTitleWithRevision(inputPrdItemPID);
		String _mfgRefRevnTitle = _customCache.getRefTitleWithRevision(inputMfgItemPID);

		recursionCounter++;
		logContext.println(String.format(" Start doPushModeMBOMUpdateRecursive-%02d for [Mfg, Prd]: [%s, %s] [%s, %s]",
				recursionCounter, inputMfgItemPID, inputPrdItemPID, _mfgRefRevnTitle, _prdRefRevnTitle));

		long beforeTime = System.nanoTime();
		Map<String,Object> pushModeBasedUpdateMap = getPushModeMBOMFastenUpdateMap(wsContext, inputCABasedRouteStr);
		long afterTime = System.nanoTime();
		logContext.logTimeReqdForOperation(": getPushModeMBOMFastenUpdateMap for recursionCounter "+recursionCounter, beforeTime, afterTime);
		Map<String,Object> mbomUpdateMap = (Map<String,Object>)pushModeBasedUpdateMap.get("mbomUpdateMap");
		Map<String,String> scopeGoodMap = (Map<String,String>)pushModeBasedUpdateMap.get("scopeGoodSubAssemblies");

		// In case no changes are needed, we don't even to MBOM API calls
		if (!mbomUpdateMap.containsKey("FlowdownMBOMUpdateWarn_NoProposedChanges")) {
			Map<String,Object> mbomUpdResult = runMBOMUpdate(wsContext, (Map)mbomUpdateMap, isScopeRerouted);

			//Now, go into the rerouted sub assemblies , if any
			Set<ReroutedSAInfo> reroutedSubAsslys = (Set<ReroutedSAInfo>)mbomUpdResult.get("ReroutedSAs");
			
			logContext.printlnDebug(String.format("scopeGoodSubAssemblies and scopeReroutedSubAsslys under '%s'...", _mfgRefRevnTitle));
			logContext.printMapOnDebugLevelWithValue("scopeGoodSubAssemblies", new HashMap<String, String>(scopeGoodMap));

			// Each scope-good sub-assembly is updated recursively against the same CA route
			// string. Only the Mfg and Product roots change, through the shared input map.
			for (String assyPID : scopeGoodMap.keySet()) {
				_rootMfgItemPID = assyPID;
				_rootProductPID = scopeGoodMap.get(_rootMfgItemPID);
				// A transaction is ensured before each sub-assembly, since the update or recursion
				// just before may have left none active.
				_mfgItemCAUtil.startTransactionIfInActive();

				String _mfgScopeGoodSARevnTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
				// This call only warms the cache; its result is unused.
				_customCache.getRefTitleWithRevision(_rootProductPID);
				
				Map<String,Object> resultCACfgAttrMap = _customCache.getEssentialNConfiguredAttributes(_rootMfgItemPID);
				if (mfgSubScopedNodeExpandCfg.isExpandable(resultCACfgAttrMap)) {
					logContext.printlnDebug(String.format("Running update for ScopeGoodSubAssembly-%02d %s", 
							++scopeGoodSACounter, _mfgScopeGoodSARevnTitle));

					_rootMfgItemNewRevPID = getWritableRevisionOfMbomRoot(wsContext, _rootMfgItemPID);

					_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID); _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);

					doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, inputCABasedRouteStr, false);    	    	    
				} else {
					logContext.printlnDebug(String.format("Ignoring ScopeGoodSubAssembly %s for update, since it is not expanded per XML configuration",
							_mfgScopeGoodSARevnTitle));
				}
			}

			// Get the AssemblyReroutes for the Mfg = inputMfgItemPID
			for (ReroutedSAInfo reroutedSpecificSA : reroutedSubAsslys) {
				String newRootMfgItemPID = reroutedSpecificSA.after_MfgItemRefPID();
				String newRootProductPID = reroutedSpecificSA.after_PrdItemRefPID();

				_rootProductPID = newRootProductPID;
				_rootMfgItemPID = newRootMfgItemPID;
				_rootMfgItemNewRevPID = newRootMfgItemPID;
				_inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", newRootMfgItemPID);
				_inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
				_inputMapOfUpdateMBOMRestWS.put("isUpdatingAScopeReroutedSA", true);
				_mfgItemCAUtil.startTransactionIfInActive();

				String _mfgScopeRerSARevnTitle = _customCache.getRefTitleWithRevision(newRootMfgItemPID);
				logContext.printlnDebug(String.format("Running update for ScopeReroutedSubAssembly-%02d %s", 
						++scopeReroutedSACounter, _mfgScopeRerSARevnTitle));


				doPushModeMBOMUpdateRecursive(wsContext, _rootProductPID, _rootMfgItemNewRevPID, inputCABasedRouteStr, true);
			}		
		}
		
		logContext.println(String.format("End of doPushModeMBOMUpdateRecursive for [Mfg, Prd]: [%s, %s]", 
				_mfgRefRevnTitle, _prdRefRevnTitle));
		
		return mbomUpdateMap;
	}
	
	/**
	 * Builds the update contexts from the CA route and logs each one with its grouped consumption
	 * items, numbered from 1. The map is returned unchanged.
	 */
	private Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> getMbomUpdateContexts(WebServiceContext wsContext, String inputCABasedRouteStr)
			throws Exception
	{
		logContext.println("Entering getMbomUpdateContexts()");

		CABasedUpdt2_BuildUpdateCtxs buildUpdateCtxObj = new CABasedUpdt2_BuildUpdateCtxs(wsContext, _mfgItemUtil, _newFastenerPID);
		Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> mbomUpdateContexts = buildUpdateCtxObj.getMbomUpdateContexts(inputCABasedRouteStr);

		int ctxCount = 0;

		Set<Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems>> entrySet = mbomUpdateContexts.entrySet();
		for (Map.Entry<ScopedMbomCtx, GroupedCAMbomConsumptionItems> entry : entrySet)
		{
			++ctxCount;
			ScopedMbomCtx scopedCtx = entry.getKey();
			GroupedCAMbomConsumptionItems groupedMbomConsumptionItems = entry.getValue();

			logContext.println(ctxCount + ". " + scopedCtx.getString());
			groupedMbomConsumptionItems.printToLog(logContext);
		}

		logContext.println("Leaving getMbomUpdateContexts()");
		return mbomUpdateContexts;
	}

}
