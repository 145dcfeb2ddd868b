package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.pprRestServices.Exceptions.FastenUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.FastenUpdateForNewFastener;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ReportStatus;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings ({ "unchecked" })
public class MfgItemUpdate {

    private LogContext logContext = null;

    Map<String, Object> _fastenUpdateResult = null;
    private MfgItemUtil _mfgItemUtil;

    private MfgItemCAUtil _mfgItemCAUtil;

    private CustomCache _customCache;

    private boolean isMILWorkFlow              = false;
    private boolean isUpdateWithEffectivity    = false;
    private boolean _isCreationOnly            = false;
    private MfgItemConstants.FastenUpdateForNewFastener _fastenUpdateForNewFastener;

    private boolean _doingFastenUpdate         = false;
    Map<String, String> _cacheOfRevisedMfgItems     = null;
    private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
    private UpdateReport mfgItemUpdateReportHelper = null;
    private Set<String> previousRun_caUserProcessedIDs = null;
    private Set<String> previousRun_caAllEventIDs = null;
    private Set<String> currentRun_caNewEventIDs = null;
    private Set<String> currentRun_caDeletedEventIDs = null;
    private Set<String> currentRun_caEvolvedEventIDs = null;
    private Set<String> currentRun_caReroutedEventIDs = null;

    private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;

    // Runs the fasten update for every fastener occurrence key in fastenUpdateMap. Each key maps
    // to a list of item maps, and each item is a fasten, a RemMat, a MfgPart or another type.
    // Items already handled in a previous CA run, or by the user, are reported as ignored and
    // skipped. A failure on one item is logged and reported, and the loop goes on, except in the
    // MIL workflow, where the exception is rethrown and stops the whole update.
    private void doFastenUpdate(WebServiceContext context, Map<String, Object> fastenUpdateMap ) throws Exception {

        logContext.println("\n============= Fasten Update to be done for " + fastenUpdateMap.keySet().size()
                + " objects =============");
        logContext.printMapOnDebugLevelWithValue("fastenUpdateMap", fastenUpdateMap);

        // Change-control info must be built before the loop, because isUpdateAllowed() reads
        // _mfgItemNCACntrlInfoMap for every fasten item.
        _mfgItemNCACntrlInfoMap = _mfgItemCAUtil.populateChangeControlInfo(fastenUpdateMap, _doingFastenUpdate);

        Map<String, Map<String, Object>> mfgPartILsInfo = new HashMap<>();
        // The environment variable is checked again inside the loop. The MfgPart implement-link
        // info is only gathered when it is "1", and otherwise an empty map is passed on.
        if ("1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")))
            mfgPartILsInfo = getMfgPartILsInfo(context, fastenUpdateMap);

        // The deleted instance PIDs are added to this list in place, so the caller sees them
        // through _fastenUpdateResult.
        List<String> deletedObjects = (List<String>)_fastenUpdateResult.get("deletedObjects");

        Iterator<String> itr = fastenUpdateMap.keySet().iterator();
        int fastenOccratenceCntr = 0;
        List<String> createdInstances = new ArrayList<>();
        List<String> reroutedInstances = new ArrayList<>();
        List<String> deletedInstances = new ArrayList<>();

        while (itr.hasNext()) {
            // This counter is 1-based and is used only to number the occurrences in log and error
            // messages.
            fastenOccratenceCntr++;

            Exception updateException = null;

            String fastenInfo = "";
            String fastenOccurrenceKey  = itr.next();

            String partsLinked          = _customCache.getInstTitleWithRefTitleNRev(fastenOccurrenceKey);
            List<Map<String, Object>> fastenOccList = (List<Map<String, Object>> )fastenUpdateMap.get(fastenOccurrenceKey);

            // This map is shared by all items of one occurrence. It maps an old MfgPart PID to the
            // PID of the part replacing it, or to "|" followed by an error message when the
            // revision failed. It is written to the report only when the last item is handled.
            Map<String, String> mfgPartInfoForFastenUpdate = new HashMap<>();
            ReportStatus statusToBeKeptForFastenUpdate = ReportStatus.Undefined;

            // The report entry for an occurrence is completed only in the finally block of its
            // last item. Items earlier in the list therefore only feed shared state, such as the
            // MfgPart map and the failed status.
            for (int fastenOccCntr = 0; fastenOccCntr < fastenOccList.size(); fastenOccCntr++) {
                Map<String, Object> fastenOccItem = fastenOccList.get(fastenOccCntr);

                // A transaction is opened per item if none is active, so each item runs with a
                // transaction open.
                _mfgItemCAUtil.startTransactionIfInActive();
                Map<String, Object> fastenItemReportInfo = null;
                String fastenInstPIDToReport = null;
                UpdateAction updateAction = UpdateAction.Unknown;
                ReportStatus status = ReportStatus.Undefined;
                String errorMsg = "";
                String warningMsg = "";
                Exception e = null;
                String mfgPartPID = "";

                boolean isMfgPart = false;
                boolean isRemoveMaterial = false;
                boolean isFasten = false;
                String objType = "";
                String fastenInfoMsg = "";
                String fastenedPartsInfoMsg = "";
                String MBOMUpdateAction = "";

                try {
                    // These unboxing casts throw a NullPointerException if a flag is missing. That
                    // lands in the catch block and fails the item.
                    isFasten = (boolean)fastenOccItem.get("isFasten");
                    isRemoveMaterial = (boolean)fastenOccItem.get("isRemoveMaterial");
                    isMfgPart = (boolean)fastenOccItem.get("isMfgPart");

                    // Fasten takes precedence over RemMat, and RemMat over MfgPart. Only an item
                    // with none of these flags has its type read from the cache.
                    objType = "";
                    if (isFasten)
                        objType = "Fasten";
                    else if (isRemoveMaterial)
                        objType = "RemMat";
                    else if (isMfgPart)
                        objType = "MfgPart";
                    else
                        objType = _customCache.getAttributeValue((String)fastenOccItem.get("referecePID"), "type");

                    MBOMUpdateAction = (String) fastenOccItem.get("MbomUpdateAction");
                    String caProcessingPath_PID = (String) fastenOccItem.get(PPRRestServiceConstants.CA_ActivityORPath_PID);

                    String fastenInstance_PID = (String) fastenOccItem.get("instancePID");
                    String fastenReference_PID = (String) fastenOccItem.get("referecePID");
                    fastenInfo = _customCache.getRefTitleWithRevNInstTitle(fastenReference_PID, fastenInstance_PID);
                    fastenInfoMsg = String.format("===> Doing Fasten Update for [Mfg, Prd]-%03d,  item-%02d,  (Action-'%-7s', Type-%-7s): [%s; %s]",
                            fastenOccratenceCntr, fastenOccCntr + 1, MBOMUpdateAction, objType, fastenInstance_PID, fastenOccurrenceKey);
                    fastenedPartsInfoMsg = String.format("===> Processing FastenUpdate Action-'%-7s' for [Mfg, Prd]-%03d, item-%02d, Type-%-7s : [%s, %s]",
                            MBOMUpdateAction, fastenOccratenceCntr, fastenOccCntr + 1, objType, fastenInfo, partsLinked);

                    logContext.println("\n " + fastenInfoMsg);
                    logContext.println(fastenInfoMsg);
                    logContext.println(fastenedPartsInfoMsg);

                    logContext.printMapOnDebugLevelWithValue("fastenItemMap-" + fastenOccratenceCntr, fastenOccItem);
                    String ignoreReason = null;
                    int usedForObjectIndex4Log = 0;
                    int usedForFastenOccurrenceIndex4Log = 0;

                    // An event seen in any previous run takes precedence over one processed by the
                    // user, so only one ignore reason is reported.
                    if (previousRun_caAllEventIDs.contains(caProcessingPath_PID)) {
                        ignoreReason = "ObjectProcessedInPreviousRunMsg";
                    } else if (previousRun_caUserProcessedIDs.contains(caProcessingPath_PID)) {
                        ignoreReason = "ObjectProcessedByUserMsg";
                    }

                    if (UIUtil.isNotNullAndNotEmpty(ignoreReason)) {
                        fastenItemReportInfo = mfgItemsUpdateReportInfo
                                .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                        if (fastenItemReportInfo != null) {
                            updateAction = UpdateAction.Ignore;
                            status = ReportStatus.Success;
                            mfgItemUpdateReportHelper.reportWarning(fastenItemReportInfo, ignoreReason, null);
                        }
                        // This continue still runs the finally block. The Ignore/Success values
                        // set above are written to the report there if this is the last item of
                        // the occurrence.
                        continue;
                    }

                    // valueOf throws for an unknown or null action string, and the catch block
                    // then reports the item as failed.
                    UpdateAction updateActionEnum = UpdateAction.valueOf(MBOMUpdateAction);

                    switch (updateActionEnum) {
                    case Create:
                    case Delete:
                    case RerouteIL:
                    case EvolveInstance:
                        fastenItemReportInfo = mfgItemsUpdateReportInfo
                                .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                        updateAction = updateActionEnum;
                        break;
                    default:
                        // Every action whose name starts with "Replace" is grouped here, so new
                        // Replace* constants get their report info without changes to this switch.
                        if (updateActionEnum.name().startsWith("Replace")) {
                            fastenItemReportInfo = mfgItemsUpdateReportInfo
                                    .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                            updateAction = updateActionEnum;
                            break;
                        }
                        updateAction = UpdateAction.Unknown;
                    }

                    String fastenInstanceLID        = (String) fastenOccItem.get("instanceLID");
                    String aggregatedByPath        = (String) fastenOccItem.get("aggregatedByPath");

                    String parentReferencePID = "";

                    // A fasten or MfgPart sits one level below its parent reference in the
                    // aggregation path, and a RemMat sits two levels below.
                    if (isFasten || isMfgPart) {
                        parentReferencePID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedByPath, 1);
                    } else if (isRemoveMaterial) {
                        parentReferencePID = CommonUtils.getParentRefPIDFromAggByPath(aggregatedByPath, 2);
                    }

                    if (UpdateAction.Create.toString().equals(MBOMUpdateAction)) {
                        if ( _fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReuseFastenJoiningSameParts && isFasten ) {
                            logContext.println("    Reusing Fasten '" + _customCache.getRefTitleWithRevision(fastenReference_PID)
                            + "' to create new fastenInstance");

                            String fastenToBeReused_PID = fastenReference_PID;
                            String fastenInstance_PID_reused = fastenInstance_PID;

                            // If the occurrence list holds only the fasten itself, there is no
                            // impacted MfgPart to attach the reused fasten to, so the creation
                            // fails.
                            if (fastenOccList.size() == 1) {
                                String fastenRefTitle = _customCache.getRefTitleWithRevNInstTitle(fastenToBeReused_PID, fastenInstance_PID_reused);
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context, "FastenCreateFail_NoImpactedMfgPartFound",
                                        new String[]{partsLinked, fastenRefTitle}));
                            }

                            fastenInstPIDToReport = newFastenCreation_Option1_ReuseExistingFasten(context, fastenOccList, fastenToBeReused_PID,
                                    fastenOccurrenceKey, fastenItemReportInfo);

                            String[] fastenedPartsPIDList = fastenOccurrenceKey.split(",");

                            // This status is set before the link creation so that, if it throws,
                            // the report still shows PartialSuccess rather than Failed.
                            status = ReportStatus.PartialSuccess; // updated later...

                            List<String> newILList = new ArrayList<>();
                            List<List<String>> reltListsForILCreation = new ArrayList<>();

                            newILList.add(fastenInstPIDToReport);
                            // Both lists hold a single entry: the new fasten instance is linked to
                            // all parts in the comma-separated occurrence key. For example, the
                            // key "P1,P2" gives [[newInst]] -> [[P1,P2]].
                            reltListsForILCreation.add(Arrays.asList(fastenedPartsPIDList));

                            List<List<String>> mfgItemLIDs = new ArrayList<> (newILList.size());
                            for (String IL : newILList) {
                                mfgItemLIDs.add(Arrays.asList(IL));
                            }

                            logContext.println(String.format("\n =====> Fasten IL creation to be done for %d objects", newILList.size()));

                            RelationAuthUtilLWC.createProcessProductImplementLinksBulkInternal(
                                    context, mfgItemLIDs, reltListsForILCreation, _fastenUpdateResult);

                            // save created relationship info against  each <Parts_PID:Relation_PID> pair.
                            mfgItemUpdateReportHelper.addILInfo( fastenItemReportInfo, fastenInstPIDToReport, Arrays.asList(fastenOccurrenceKey));
                            createdInstances.add(fastenInstPIDToReport);

                            status = ReportStatus.Success;
                        }
                        else if ("1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts"))
                                && _fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReviseImpactedMfgParts ) {

                            if (isMfgPart) {
                                mfgPartPID = fastenInstance_PID;

                                // For a MfgPart item, the report entry is keyed by the fasten
                                // instance that holds it, not by the MfgPart's own PID.
                                String fastenOccurrenceKey_ForMfgPart = (String) fastenOccItem.get("fastenInstPID");
                                fastenItemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils
                                        .generateKeyFromStringArgs(fastenOccurrenceKey_ForMfgPart, caProcessingPath_PID));

                                String newMfgPart = newFastenCreation_Option2_ReivseImpactedMfgPart(
                                        context, fastenOccItem, fastenItemReportInfo, mfgPartILsInfo);

                                // keep the replacing MfgPart for the report when it differs
                                if (UIUtil.isNotNullAndNotEmpty(newMfgPart) && !newMfgPart.equals(mfgPartPID)) {
                                    mfgPartInfoForFastenUpdate.put(mfgPartPID, newMfgPart);
                                }
                            }
                            else if (isFasten) {
                                fastenItemReportInfo = mfgItemsUpdateReportInfo
                                        .get(CommonUtils.generateKeyFromStringArgs(fastenInstance_PID, caProcessingPath_PID));
                                status  = ReportStatus.Success;
                            }
                        }

                        // The CA event is recorded as new even when no creation branch above ran,
                        // for example when the fasten-update option matched neither choice.
                        if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                            currentRun_caNewEventIDs.add(caProcessingPath_PID);
                    } else if (!_isCreationOnly) {

                        if ( "1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")) ) {

                            // A RemMat's holding MfgPart is revised, unless it was already revised
                            // in the MBOM update, before any fasten item is processed, so that the
                            // fasten reroute can target the new part.
                            if (isRemoveMaterial) {
                                // Revise holding MfgPart
                                Map<String, Object> mfgPart_InstanceInfo = CommonUtils.getParentInfoFromAggByPath(aggregatedByPath, 1);

                                String mfgPartReferecePID = (String) mfgPart_InstanceInfo.get("referecePID");
                                mfgPartPID = (String) mfgPart_InstanceInfo.get("instancePID");

                                String mfgPart_InstanceTitleWithRev = _customCache.getRefTitleWithRevNInstTitle(mfgPartReferecePID, mfgPartPID);

                                logContext.println("==> Processing RemMat of parent MfgPart: " + mfgPart_InstanceTitleWithRev);
                                String newMfgPart = reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(
                                        context, mfgPart_InstanceInfo, fastenItemReportInfo, mfgPartILsInfo);

                                // keep the replacing MfgPart for the report when it differs
                                if (UIUtil.isNotNullAndNotEmpty(newMfgPart) && !newMfgPart.equals(mfgPartPID)) {
                                    mfgPartInfoForFastenUpdate.put(mfgPartPID, newMfgPart);

                                    // report info of the fasten holding this MfgPart
                                    String fastenOccurrenceKey_ForMfgPart = (String) fastenOccItem.get("fastenInstPID");
                                    fastenItemReportInfo = mfgItemsUpdateReportInfo.get(CommonUtils
                                            .generateKeyFromStringArgs(fastenOccurrenceKey_ForMfgPart, caProcessingPath_PID));
                                }
                            }
                        }

                        if (isFasten) {
                            logContext.println("==> Processing Fasten: " + fastenInfo);
                            boolean isEvolutionConfigured = _customCache.isConfiguredWithEvolCriteria(parentReferencePID);

                            // A parent configured with evolution criteria cannot be changed
                            // without effectivity, so the fasten item fails here.
                            if (isEvolutionConfigured && !isUpdateWithEffectivity) {
                                String parentReference_TitleWithRev = _customCache.getRefTitleWithRevision(parentReferencePID);
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context,
                                        "MBOMUpdateFail_ParentCnfgdWithEvolNUpdateWithoutEff",
                                        new String[]{partsLinked, fastenInfo, parentReference_TitleWithRev}));
                            }

                            MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(parentReferencePID, true, _mfgItemNCACntrlInfoMap);
                            // isUpdateAllowed is expected to throw itself when the update is not
                            // allowed. This throw is only a guard for any other status it returns.
                            if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
                                throw new FastenUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
                            }

                            // Parents along the aggregation path may be revised here, so the
                            // fasten instance PID can change. From here on, all work uses the
                            // returned PID.
                            String fastenInstPIDNewEvol = getInstPIDByRevisingParents(context, fastenInstance_PID, fastenInstanceLID, aggregatedByPath,
                                    fastenItemReportInfo);

                            if (_cacheOfRevisedMfgItems.containsKey(parentReferencePID)) {
                                String revisedParentPID = _cacheOfRevisedMfgItems.get(parentReferencePID);
                            }

                            if ( UpdateAction.Delete.toString().equals(MBOMUpdateAction) ) {
                                deletedInstances.add(fastenInstPIDNewEvol);
                                CommonUtils.deleteInstance(context, fastenInstPIDNewEvol);
                                // With effectivity, the deleted instance is not added to the
                                // caller's list of deleted objects.
                                if (!isUpdateWithEffectivity)
                                    deletedObjects.add(fastenInstPIDNewEvol);
                                status = ReportStatus.Success;
                                if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                    currentRun_caDeletedEventIDs.add(caProcessingPath_PID);
                            } else {



                                if ( isEvolutionConfigured ) {

                                    // If evolution is configured, an instance is evolved only
                                    // under effectivity. Without effectivity the item was already
                                    // rejected above.
                                    if (isUpdateWithEffectivity) {
                                        fastenInstPIDNewEvol = CommonUtils.evolveInstance(context, fastenInstPIDNewEvol, _fastenUpdateResult);
                                        fastenInstPIDToReport = fastenInstPIDNewEvol;
                                        updateAction = UpdateAction.EvolveInstance;
                                        status = ReportStatus.PartialSuccess;
                                        if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                            currentRun_caEvolvedEventIDs.add(caProcessingPath_PID);
                                    }

                                } else {
                                    fastenInstPIDToReport = fastenInstPIDNewEvol;
                                    updateAction = UpdateAction.RerouteIL;
                                    status = ReportStatus.PartialSuccess;
                                    if (UIUtil.isNotNullAndNotEmpty(caProcessingPath_PID))
                                        currentRun_caReroutedEventIDs.add(caProcessingPath_PID);
                                }
                                fastenInstPIDToReport = fastenInstPIDNewEvol;

                                // The implement link is rerouted from the fasten instance to the
                                // parts in the occurrence key in both the evolve and the reroute
                                // cases.
                                _mfgItemUtil.rerouteImplementLink(fastenInstPIDNewEvol, fastenOccurrenceKey, _fastenUpdateResult);
                                // save created relationship info against Parts_PID(IL to be created) and relation_PID.
                                mfgItemUpdateReportHelper.addILInfo(fastenItemReportInfo, fastenInstPIDNewEvol, Arrays.asList(fastenOccurrenceKey));

                                reroutedInstances.add(fastenInstPIDNewEvol);
                                status = ReportStatus.Success;
                            }
                        }
                    }
                } catch (Exception ex) {

                    // A MfgPart revision failure does not fail the item by itself. It is stored in
                    // the shared map with a "|" prefix, and the whole occurrence is marked Failed
                    // when the report is written.
                    if (UIUtil.isNotNullAndNotEmpty(mfgPartPID)) {
                        mfgPartInfoForFastenUpdate.put(mfgPartPID, "|" + CommonUtils.getExceptionMsg(context, ex));
                        statusToBeKeptForFastenUpdate = ReportStatus.Failed;
                    } else {
                        // A status set before the failure, such as PartialSuccess, is kept. Only
                        // items with no status yet become Failed.
                        if (status.equals(ReportStatus.Undefined))
                            status  = ReportStatus.Failed;

                        // A failed instance is taken out of the success lists so that the totals
                        // logged at the end count only completed items.
                        if (UIUtil.isNotNullAndNotEmpty(fastenInstPIDToReport)) {
                            reroutedInstances.remove(fastenInstPIDToReport);
                            createdInstances.remove(fastenInstPIDToReport);
                        }

                        errorMsg = CommonUtils.getNLSMessage(context, "UpdateMfgItemErr_UpdateFailed");
                        e = ex;
                    }
                    String errorMsgWithPrefix = "Fasten Update failed for FastenerOcc-" + fastenOccratenceCntr + ": "
                            + partsLinked + " | FastenInstance: " + fastenInfo + ". Action: " + MBOMUpdateAction;
                    ExceptionUtil.printExceptionToLogsNConsole(ex, context.getLogContext(), errorMsgWithPrefix);

                    if (isMILWorkFlow) {
                        updateException = ex;
                        throw updateException;
                    }
                } finally {
                    // Only the last item of an occurrence writes to the shared report entry, and
                    // only when that entry was found for this item.
                    if (fastenItemReportInfo != null && fastenOccCntr + 1 == fastenOccList.size()) {
                        switch (updateAction) {
                        case Create:
                        case Reroute:
                        case RerouteIL:
                        case EvolveInstance:
                        case ReplaceByNewRev:
                            // There is no break here, so creation, reroute and evolve actions fall
                            // through to the status and message handling used by Delete and
                            // Ignore.
                            if (UIUtil.isNotNullAndNotEmpty(fastenInstPIDToReport))
                                mfgItemUpdateReportHelper.addNewImplementingItemInfo(fastenItemReportInfo, fastenInstPIDToReport);
                        case Delete:
                        case Ignore:

                            // Status, action and messages are written only for fasten items. For
                            // MfgPart and RemMat items only the MfgPart map below goes into the
                            // report.
                            if (isFasten) {
                                fastenItemReportInfo.put("Status",status);
                                fastenItemReportInfo.put("UpdateAction",updateAction);

                                if (UIUtil.isNotNullAndNotEmpty(errorMsg)) {
                                    mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(fastenItemReportInfo, e, errorMsg);
                                }
                                if (UIUtil.isNotNullAndNotEmpty(warningMsg)) {
                                    mfgItemUpdateReportHelper.addWarningMapEntryToItemReportInfo(fastenItemReportInfo, null, warningMsg);
                                }
                            }

                            if (mfgPartInfoForFastenUpdate.size() > 0) {
                                mfgItemUpdateReportHelper.addMfgPartInfoForFastenItem(fastenItemReportInfo, mfgPartInfoForFastenUpdate);

                                // A failure while revising any MfgPart of the occurrence overrides
                                // the status written above with Failed.
                                if ( statusToBeKeptForFastenUpdate == ReportStatus.Failed ) {
                                    fastenItemReportInfo.put("Status", statusToBeKeptForFastenUpdate);
                                    String msgKey = "FastenUpdateErr_ReviseMfgPartsFailed";
                                    String msg = CommonUtils.getNLSMessage(context, msgKey);
                                    mfgItemUpdateReportHelper.addErrorMapEntryToItemReportInfo(fastenItemReportInfo, null, msg);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }

        logContext.println(String.format("\n =====> Fasten Creation done for %d objects",  createdInstances.size()));
        logContext.println(String.format("\n =====> Fasten Delete done for %d objects",  deletedInstances.size()));
        logContext.println(String.format("\n =====> Fasten ReRoute done for %d objects",  reroutedInstances.size()));

    }

}
