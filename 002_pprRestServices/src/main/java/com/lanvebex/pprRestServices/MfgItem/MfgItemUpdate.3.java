package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateError;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CABasedUpdateBase;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.matrixone.apps.framework.ui.UIUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Drives one MBOM update from a root Mfg item and root product pair, and can be rerun for nested
 * pairs through the recursive overload of addInputDataInWSCntxtCache and runMBOMUpdate.
 */
public class MfgItemUpdate {
    private LogContext logContext = null;
    private MfgItemUtil _mfgItemUtil;
    private MfgItemCAUtil _mfgItemCAUtil;
    private CustomCache _customCache;
    private boolean isMILWorkFlow = false;
    private String _mbomUpdateMode = "";
    private String _rootMfgItemPID = "";       // This is the root Mfg item in the MBOM for MBOM update.
    private String _rootMfgItemNewRevPID = ""; // This is the writable revision of the root Mfg item
    private String _rootProductPID = "";
    private String _scopeCreation = "";
    private String _mfgItemPrefix = "";
    private String _expandMode = null;
    private boolean _doMBOMUpdate = true;
    private String _engCfgFilter = "";
    private String _mfgCfgFilter = "";
    private String _engCAPID = "";
    private String _mfgCAPID = "";
    private boolean _isCreationOnly = false;
    private boolean _bOneDelmiaAggregationMode = true;
    private boolean _doFastenUpdate = false;
    private MfgItemConstants.FastenUpdateForNewFastener _fastenUpdateForNewFastener;
    private boolean _doingFastenUpdate = false;

    private MfgItemConstants.ReviseBehaviorChecks _reviseBehvrChecks;
    private boolean _bUpdateIntermediateScopedAssemblies = false;
    private boolean _bExcludeWIPProducts = false;
    private CABasedUpdateBase.CABasedUpdateExpandMode _caBasedUpdtExpandMode;

    private Set<String> previousRun_caUserProcessedIDs = null;
    private Set<String> previousRun_caAllEventIDs = null;
    private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;

    private int recursionCounter = 0;

    private String _givenRootMfgPID;
    private String _givenRootPrdPID;
    private boolean _bIsUpdatingAScopeReroutedSA = false;
    private String _topRootMfgItemPID;

	/**
	 * Checks the update mode first, so later steps can rely on _mbomUpdateMode being one of
	 * mbomPull, ebomPush or flowdown. Defaults are filled in here for the expand mode, the revise
	 * checks, the scope and the aggregation flag.
	 */
	private void validateUpdateMBOMInputs(WebServiceContext context, Map<String, Object> inputMap) throws Exception {
		if (UIUtil.isNullOrEmpty(_mbomUpdateMode)) {
			throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoUpdateMode"));
        }
        if (!"mbomPull".equalsIgnoreCase(_mbomUpdateMode) && !"ebomPush".equalsIgnoreCase(_mbomUpdateMode)
				&& !"flowdown".equalsIgnoreCase(_mbomUpdateMode))
           throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidUpdateMode"));

        // The CA based expand mode is only read for ebomPush and flowdown. For mbomPull,
        // _caBasedUpdtExpandMode keeps whatever value it already had.
        if ("ebomPush".equalsIgnoreCase(_mbomUpdateMode) || "flowdown".equalsIgnoreCase(_mbomUpdateMode)) {
            String expandMode = (String) inputMap.get("CABasedMbomUpdateExpandMode");
            if (UIUtil.isNotNullAndNotEmpty(expandMode))
                try {
                    // valueOf is case sensitive and must match the constant name exactly. Any
                    // mismatch is reported with the full list of allowed values.
                    _caBasedUpdtExpandMode = CABasedUpdateBase.CABasedUpdateExpandMode.valueOf(expandMode);
                } catch (Exception e) {
                    String errorMessage = CommonUtils.getNLSMessage(context,
                            "MBOMUpdateFail_CABasedUpdtExpModeInvalidOption",
                            new String[] { StringUtils.join(",", CABasedUpdateBase.CABasedUpdateExpandMode.values()) });
                    throw new MBOMUpdateError(errorMessage);
                }
            else
				_caBasedUpdtExpandMode = CABasedUpdateBase.CABasedUpdateExpandMode.WhereUsedExpand;
        }
        // init runs after the mode and expand mode are checked and before the revise checks, so an
        // invalid mode fails before any init work is done.
        init(context, inputMap);

        String reviseBehaviorChecks = (String) inputMap.get("reviseBehaviorChecks");
        if (UIUtil.isNotNullAndNotEmpty(reviseBehaviorChecks))
            try {
                _reviseBehvrChecks = MfgItemConstants.ReviseBehaviorChecks.valueOf(reviseBehaviorChecks);
            } catch (Exception e) {
                String errorMessage = CommonUtils.getNLSMessage(context,
                        "MBOMUpdateFail_ReviseBehvrChkInvalidOption",
                        new String[] { StringUtils.join(",", MfgItemConstants.ReviseBehaviorChecks.values()) });
                throw new MBOMUpdateError(errorMessage);
            }
        else
            _reviseBehvrChecks = MfgItemConstants.ReviseBehaviorChecks.ConfigNChangeControlNMaturityChecks;

        if (UIUtil.isNullOrEmpty(_scopeCreation))
            _scopeCreation = "allLevel"; //For all level scope

        if (inputMap.containsKey("oneDelmiaAggregationMode"))
            _bOneDelmiaAggregationMode = (Boolean) inputMap.get("oneDelmiaAggregationMode");
        // The flag is stored as a string in the context custom data, so readers get "true" or
        // "false" rather than a Boolean.
        context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(_bOneDelmiaAggregationMode));
    }

	/**
	 * This method does the basic validations of the InputRoot Mfg Item.
	 * 
	 * @param context ServiceContext
	 * @throws Exception
	 */
	private void validateRootMfg(WebServiceContext context) throws Exception {
        if (UIUtil.isNullOrEmpty(_rootMfgItemPID))
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoRootMfgItem"));

        try {
            // Used only to prove the PID resolves. The result is dropped, and any failure is
            // reported as an invalid root Mfg item.
            NavBusUtil.getNavBusFromPID(context, _rootMfgItemPID);
        } catch (Exception e) {
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidRootMfgItem"));
        }

        String rootMBOMType = _customCache.getAttributeValue(_rootMfgItemPID, "PPRTYPE");
        if (!"PROCESS".equalsIgnoreCase(rootMBOMType)) {
            // A missing PPRTYPE is shown as "Unknown" in the message instead of an empty value.
            rootMBOMType = UIUtil.isNullOrEmpty(rootMBOMType) ? "Unknown" : rootMBOMType;
			throw new MBOMUpdateError(
					CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_RootMfgItemIsNotMFG", new String[] { rootMBOMType }));
        }

        // rootMap is filled here but not used again in this method.
        Map rootMap = new HashMap();
        rootMap.put("MbomUpdateAction", MfgItemConstants.UpdateAction.Reroute.name());
        rootMap.put("aggregatedByPath", _rootMfgItemPID);
        rootMap.put("referecePID", _rootMfgItemPID);

        Map<String, Object> ccInfoMapFromCacheOrDB = _mfgItemCAUtil.getChangeControlInfo(_rootMfgItemPID);
        _mfgItemNCACntrlInfoMap.put(_rootMfgItemPID, ccInfoMapFromCacheOrDB);
        // The cast unboxes directly, so the change control info must always contain
        // isControlledByCA, isCAComplete and controllingCAPID where they are read.
        boolean isRootMfgItemControlledByCA = (boolean) ccInfoMapFromCacheOrDB.get("isControlledByCA");
        if (isRootMfgItemControlledByCA) {
            String rootMfgChangeAction = (String) ccInfoMapFromCacheOrDB.get("controllingCATitle");
            // A root under change control cannot be updated without a Mfg change action.
            if (UIUtil.isNullOrEmpty(_mfgCAPID))
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFail_RootChgCntrldNUpdateWithoutMCA",
						new String[] { rootMfgChangeAction }));

            else {
                boolean isCAComplete = (boolean) ccInfoMapFromCacheOrDB.get("isCAComplete");
                // A completed controlling CA skips the match check, so any input Mfg CA is
                // accepted in that case.
                if (!isCAComplete) {
                    String caPIDFromDB = (String) ccInfoMapFromCacheOrDB.get("controllingCAPID");
                    //If the input CA is not yet complete, but is different from the actual controlling CA. Throw exception
                    if (isRootMfgItemControlledByCA && !_mfgCAPID.equalsIgnoreCase(caPIDFromDB)) {
						throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFail_RootCntrldByCA_ButDiffInputCA",
								new String[] { rootMfgChangeAction }));
                    }
                }
            }
        }
        // In the MIL workflow the given root is used as is. Otherwise a writable revision is
        // looked up, and later steps work on that revision.
        _rootMfgItemNewRevPID = isMILWorkFlow ? _rootMfgItemPID : getWritableRevisionOfMbomRoot(context, _rootMfgItemPID);
	}

	/**
	 * This method does the basic validations of the InputRoot Product.
	 * 
	 * @param context ServiceContext
	 * @throws Exception
	 */
	private void validateRootPrd(WebServiceContext context) throws Exception {
        if (UIUtil.isNotNullAndNotEmpty(_rootProductPID) && _mbomUpdateMode.equalsIgnoreCase("mbomPull")) {
            try {
                NavBusUtil.getNavBusFromPID(context, _rootProductPID);
            } catch (Exception e) {
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_InvalidRootProduct"));
            }
            String rootProductType = _customCache.getAttributeValue(_rootProductPID, "PPRTYPE");
            if (!"PRODUCT".equalsIgnoreCase(rootProductType)) {
                rootProductType = UIUtil.isNullOrEmpty(rootProductType) ? "Unknown" : rootProductType;
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_RootProductIsNotPRD",
                        new String[] { rootProductType }));
            }
        }

        if (UIUtil.isNullOrEmpty(_rootProductPID) || _mbomUpdateMode.equalsIgnoreCase("ebomPush")
                || _mbomUpdateMode.equalsIgnoreCase("flowdown")) {

            if (_mbomUpdateMode.equalsIgnoreCase("mbomPull"))
                logContext.println(
                        "RootPrd is not specified, considering the scopedPrd of the rootMfgItem as rootPrd");

            // Sets _rootProductPID as a side effect, so the check below tests the value it just
            // assigned.
            getScopedRootProduct(context, _rootMfgItemPID);
            if (UIUtil.isNullOrEmpty(_rootProductPID))
                throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "MBOMUpdateFailure_NoRootProduct"));

            // Resets the per run cache of pointed instance PIDs, so each scoped root run starts
            // empty.
            Set<String> dummyCacheOfPointedInstPIDs = new HashSet<String>();
            context.setCustomData("DummyCacheOfPointedInstPIDs", dummyCacheOfPointedInstPIDs);
        }
	}

    /**
     * The root Mfg item must scope exactly one product. Zero products and many products are both
     * errors, so get(0) is never ambiguous.
     */
    private void getScopedRootProduct(WebServiceContext context, String rootMfg) throws Exception {
        List rootProductList = _mfgItemUtil.getPIDsOfProductsScopedToMfgItem(rootMfg);
        if (rootProductList.size() == 0)
            throw new MBOMUpdateError(CommonUtils.getNLSMessage(context, "PushModeMBOMUpdateFail_RootMfgNotScoped"));
        else if (rootProductList.size() > 1)
            throw new MBOMUpdateError(
                    CommonUtils.getNLSMessage(context, "PushModeMBOMUpdateFail_RootMfgManyScope"));

        _rootProductPID = (String) (rootProductList.get(0));
    }

    private Map<String, Object> _inputMapOfUpdateMBOMRestWS = new HashMap<String, Object>();

    /**
     * Publishes the run inputs to the context under UpdateMBOMRestWSInputMap. The same map
     * instance is reused across calls, so keys from an earlier run stay unless they are
     * overwritten.
     */
    private void addInputDataInWSCntxtCache(WebServiceContext context)
    {
        _inputMapOfUpdateMBOMRestWS.put("InputMfgItemPID", _givenRootMfgPID);
        _inputMapOfUpdateMBOMRestWS.put("InputProductPID", _givenRootPrdPID);

		RelationNavUtilLWC.ScopedMfgItemTypeNeeded rootMfgBOMtype = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;
		try {
			// A services reference root switches the BOM type from onlyMbom to onlySbom. Lookup
			// failures become an unchecked exception, so no MBOMUpdateError is raised here.
			if (TypesUtil.isServicesReferenceType(context, _customCache.getAttributeValue(_givenRootMfgPID, "type")))
				rootMfgBOMtype = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlySbom;
		} catch (Exception e) {
			throw new RuntimeException("MfgItemUpdate.addInputDataInWSCntxtCache(): Failed to retrieve the rootMfgType!");
		}
		_inputMapOfUpdateMBOMRestWS.put("rootMfgBOMtype", rootMfgBOMtype);

        // The writable revision is published as the root, while the given PIDs are kept separately
        // above.
        _inputMapOfUpdateMBOMRestWS.put("rootMfgItemID", _rootMfgItemNewRevPID);
        _inputMapOfUpdateMBOMRestWS.put("rootProductID", _rootProductPID);
        _inputMapOfUpdateMBOMRestWS.put("engConfigFilter", _engCfgFilter);
        _inputMapOfUpdateMBOMRestWS.put("mfgConfigFilter", _mfgCfgFilter);
        _inputMapOfUpdateMBOMRestWS.put("engChangeActionID", _engCAPID);
        _inputMapOfUpdateMBOMRestWS.put("MfgCAPID", _mfgCAPID);
        _inputMapOfUpdateMBOMRestWS.put("mbomUpdateMode", _mbomUpdateMode);
        _inputMapOfUpdateMBOMRestWS.put("reviseBehaviorChecks", _reviseBehvrChecks);
        _inputMapOfUpdateMBOMRestWS.put("fastenUpdateForNewFastener", _fastenUpdateForNewFastener);
        _inputMapOfUpdateMBOMRestWS.put("creationOnly", _isCreationOnly);
        _inputMapOfUpdateMBOMRestWS.put("excludeWIPProducts", _bExcludeWIPProducts);
        _inputMapOfUpdateMBOMRestWS.put("updateIntermediateScopedAssemblies", _bUpdateIntermediateScopedAssemblies);

        // The two previous run CA ID sets are merged into one set, so duplicates collapse. Both
        // sets must be non null here.
        Set<String> previousRunCAIDs = Stream.concat(previousRun_caAllEventIDs.stream(), previousRun_caUserProcessedIDs.stream()).collect(Collectors.toSet());
		_inputMapOfUpdateMBOMRestWS.put("previousRun_CAAllEventIDs", previousRunCAIDs);

        context.setCustomData("UpdateMBOMRestWSInputMap", _inputMapOfUpdateMBOMRestWS);
    }

    /**
     * Recursive entry: takes the mode and the root pair from a nested update info map and treats
     * them as the given inputs. The root is assumed to be writable already.
     */
    private void addInputDataInWSCntxtCache(WebServiceContext context, Map<String, Object> mbomUpdRecurInfoMap)
    {
        _mbomUpdateMode = (String) mbomUpdRecurInfoMap.get("mbomUpdateMode");
        _rootProductPID = (String) mbomUpdRecurInfoMap.get("rootProductID");
        _rootMfgItemPID = (String) mbomUpdRecurInfoMap.get("rootMfgItemID");
        _givenRootMfgPID = _rootMfgItemPID;
        _givenRootPrdPID = _rootProductPID;
        // Now update some data required for further execution
        _rootMfgItemNewRevPID = _rootMfgItemPID;
        // Now update the cache to be used by REST OP
        addInputDataInWSCntxtCache(context);
        // Entries from the recursion map override the values just built, because putAll runs after
        // the base fill.
        _inputMapOfUpdateMBOMRestWS.putAll(mbomUpdRecurInfoMap);
        context.setCustomData("UpdateMBOMRestWSInputMap", _inputMapOfUpdateMBOMRestWS);

        Set<String> pointedInstancePIDs = new HashSet<String>();
        context.setCustomData("DummyCacheOfPointedInstPIDs", pointedInstancePIDs);
    }

    Map<String, Object> mbomUpdateResult = null;

    // Runs the MBOM update and then the fasten update for the current root pair
    private Map<String, Object> runMBOMUpdate(WebServiceContext context,
			Map<String, Object> mbomUpdRecurInfoMap, boolean bIsUpdatingAScopeReroutedSA) throws Exception {
        Map<String, Object> updateResult = new HashMap<String, Object>();
		_bIsUpdatingAScopeReroutedSA = bIsUpdatingAScopeReroutedSA;

        String rootProductRevTitleForPrint = _customCache.getRefTitleWithRevision(_rootProductPID);
        String rootMfgItemRevTitleForPrint = _customCache.getRefTitleWithRevision(_rootMfgItemNewRevPID);

        logContext.printlnDebug(String.format("Running MBOM update for [Mfg, Prd]: [%s, %s] [%s, %s]", _rootMfgItemNewRevPID, _rootProductPID, rootMfgItemRevTitleForPrint, rootProductRevTitleForPrint));
        Map<String, Object> fastenUpdtMap = null;

        // The fasten map is taken out before the MBOM update, so doMBOMUpdate and the openness
        // step never see it.
        if (mbomUpdRecurInfoMap.containsKey("fastenUpdateMap")) {
            fastenUpdtMap = (Map<String, Object>) mbomUpdRecurInfoMap.get("fastenUpdateMap");
            mbomUpdRecurInfoMap.remove("fastenUpdateMap");
        }

        long startTimeinNS;
        long endTimeinNS;

        if (_doMBOMUpdate) {
            startTimeinNS = System.nanoTime();

			// An empty update map skips the openness result merge but still goes to doMBOMUpdate.
			if (!mbomUpdRecurInfoMap.isEmpty())
            {
                Map<String, Object> input4MfgItemCreateUtil = new HashMap<String, Object>();

				input4MfgItemCreateUtil.put("MfgItemPID", _rootMfgItemNewRevPID);
				input4MfgItemCreateUtil.put("ProductPID", _rootProductPID);

				// No Mfg item instance is needed here, so it is passed as empty
				input4MfgItemCreateUtil.put("MfgItemInstancePID", "");

                input4MfgItemCreateUtil.put("ProductOccPath", "");
				input4MfgItemCreateUtil.put("ScopeCreation", _scopeCreation);

				input4MfgItemCreateUtil.put("MfgItemPrefix", _mfgItemPrefix);
				input4MfgItemCreateUtil.put("ExpandMode", _expandMode);
				input4MfgItemCreateUtil.put("EngCfgFilter", _engCfgFilter);
				input4MfgItemCreateUtil.put("ComputeResultReport", true);
				input4MfgItemCreateUtil.put("TopRootMfgItemPID", _topRootMfgItemPID);

				MfgItemCreateUtil mfgItemCreateUtil = new MfgItemCreateUtil(context, input4MfgItemCreateUtil);
                mfgItemCreateUtil.updateMBOMMapWithOpennessResult(mbomUpdRecurInfoMap);
            }
            updateResult = doMBOMUpdate(context, _rootProductPID, _rootMfgItemNewRevPID, mbomUpdRecurInfoMap);

            endTimeinNS = System.nanoTime();
            logContext.logTimeReqdForOperation(": doMBOMUpdate for recursionCounter " + recursionCounter, startTimeinNS, endTimeinNS);
        }

        if (_doFastenUpdate && fastenUpdtMap != null) {
            startTimeinNS = System.nanoTime();
			// _doingFastenUpdate is true only while doFastenUpdate runs. An exception leaves it
			// true, because there is no finally block.
			_doingFastenUpdate = true;
			doFastenUpdate(context, fastenUpdtMap);
            _doingFastenUpdate = false;

            endTimeinNS = System.nanoTime();
            logContext.logTimeReqdForOperation(": doFastenUpdate for recursionCounter " + recursionCounter, startTimeinNS, endTimeinNS);
        }

		logContext.println(String.format("Results of MBOM update for [Mfg, Prd]: [%s, %s]", rootMfgItemRevTitleForPrint, rootProductRevTitleForPrint));

		logContext.println("\n========= MBOM Update map ============");
		logContext.println(JsonUtil.convertToJsonString(mbomUpdRecurInfoMap));
		logContext.println("\n========= Fasten Update map ============");
        if (fastenUpdtMap != null)
            logContext.println(JsonUtil.convertToJsonString(fastenUpdtMap));
        else
			logContext.println("Fasten update map is NULL");

		logContext.println("\n========= MBOM Update Result ============");
		// Logs the field mbomUpdateResult, not the returned updateResult. The two can differ.
		logContext.println(JsonUtil.convertToJsonString(mbomUpdateResult));
		logContext.println("");

        return updateResult;
    }
}
