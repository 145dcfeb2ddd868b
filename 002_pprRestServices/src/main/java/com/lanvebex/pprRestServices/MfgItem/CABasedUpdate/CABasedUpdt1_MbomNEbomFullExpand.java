/*
 * Builds the manufacturing-BOM update set implied by change actions in push mode. It expands the
 * Mfg structure, gathers the change-log events of each engineering CA's realized objects, and
 * expands only the product occurrences those events point at or create. It then replays the events
 * one realized object at a time. Results go into inherited maps (_mbomUpdateMap, _fastenUpdateMap,
 * _scopedSubAssembliesMap, the report info) rather than into return values. A single
 * PushModeExpandHelper holds the expanded caches that the lookups here read, so the Mfg expand
 * must come before pointed-path collection and the Prd expand before event processing. Shared
 * processed-id lists keep the same instance or Mfg item from being handled twice across events and
 * CAs.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.FastenerNavUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/**
 * The logger, CA extractor, cache, update and report maps, and processed-id lists used below are
 * not declared here and so come from CABasedUpdateBase. This class adds the expansion helper and
 * the event-by-event flow that fills those inherited structures.
 */
public class CABasedUpdt1_MbomNEbomFullExpand extends CABasedUpdateBase {
    /**
     * Created once per instance by both constructors, so all expansion caches belong to this
     * object. Every structure lookup in this class goes through this one helper, which makes one
     * instance correspond to one expansion run.
     */
    protected PushModeExpandHelper pushModeExpandHelper;

    public CABasedUpdt1_MbomNEbomFullExpand(WebServiceContext wsContext, MfgItemUtil mfgItemUtil) {
        super(wsContext, mfgItemUtil);
        // The second argument is passed as false; its effect lives in PushModeExpandHelper.
        this.pushModeExpandHelper = new PushModeExpandHelper(wsContext, false);
    }

    public CABasedUpdt1_MbomNEbomFullExpand(WebServiceContext wsContext, MfgItemUtil mfgItemUtil, String mfgCAPID) {
        // Same as the other constructor except that the Mfg CA PID is also handed to the base
        // class.
        super(wsContext, mfgItemUtil, mfgCAPID);
        this.pushModeExpandHelper = new PushModeExpandHelper(wsContext, false);
    }

    /**
     * Runs in a fixed order: Mfg expand, pointed-path cache, engCA lookup, change-log collection,
     * Prd expand of only the affected paths, link fill, event replay, then scope-broken reroutes
     * when bIsUpdatingAScopeReroutedSA is set and the standalone new-fastener pass when
     * _newFastenerPID is non-empty. Each early return still hands back the same result map with
     * whatever was gathered so far.
     */
    public Map<String, Object> fetchPushModeChangesFromCA(WebServiceContext wsContext, String mfgCAPID) throws Exception {
        // Expands Mfg and Prd structures and collects the updates implied by the CA events
        logContext.println("Start of fetchPushModeChangesFromCA...");

        // The result holds the very map objects _mbomUpdateMap and _scopedSubAssembliesMap, not
        // copies. Entries added later, including the flowdown warning and fastenUpdateMap,
        // therefore show up in the returned map on every return path.
        Map<String, Object> result = new HashMap<>();
        result.put("mbomUpdateMap", _mbomUpdateMap);
        result.put("scopeGoodSubAssemblies", _scopedSubAssembliesMap);

        long dMfgStartTime = System.nanoTime();
        // Must run first: getScopedSAs_MfgNPrdMap, getAllPointedPrdOccPathIDs_PIDnLID and
        // getMfgInstanceInfo all read what this expand puts in the helper.
        pushModeExpandHelper.expandMfgNFillCache();
        long dMfgEndTime = System.nanoTime();
        logContext.logTimeReqdForOperation(": Expand Mfg & Fill Cache", dMfgStartTime, dMfgEndTime);

        // prepare the pointed paths cache and collect the scoped sub-assemblies found in Mfg
        pushModeExpandHelper.preparePointedPathsCache();
        // putAll merges into the inherited map, so an existing key is overwritten by the value
        // found in this Mfg expand.
        _scopedSubAssembliesMap.putAll(pushModeExpandHelper.getScopedSAs_MfgNPrdMap());

        //Single Call to Get EngCAs and realizedObjListMap for MfgCA
        _realizedObjPIDsMap = getEngCAsnRealizedObjectsFromCAs(wsContext, mfgCAPID);

        // Keys are engCA PIDs and values are realized-object PID lists. Both loops below iterate
        // this same key set, so they visit the CAs in the same order.
        Set<String> engCAPIDsList = _realizedObjPIDsMap.keySet();
        // Only flowdown mode stops early when no engCA is found; the MfgCA applicability
        // expression is only logged. In other modes an empty set just makes the loops do nothing,
        // and the empty-userfacts check further down returns instead.
        if (_mbomUpdateMode.equalsIgnoreCase("flowdown")) {
            // get the XMLApplicabilityExpression of MfgCA
            String xmlApplicabilityExpressionOfMfgCA = caInfoExtractor.getXMLApplicabilityExpressionOfMfgCA();
            logContext.println("MfgCA XMLApplicabilityExpression: " + xmlApplicabilityExpressionOfMfgCA);

            //If no engCAs found, warn that there are no proposed changes
            if (engCAPIDsList.size() == 0) {
                // The warning is signalled by the key alone, with an empty value, and the return
                // skips all expansion of the product side.
                _mbomUpdateMap.put("FlowdownMBOMUpdateWarn_NoProposedChanges", "");
                return result;
            }
        }

        // Now get all details of pointedPrdOccPathPIDs from the expanded Mfg structure
        Map<String, String> allPointedPrdOccPathIDs_PIDnLID = pushModeExpandHelper.getAllPointedPrdOccPathIDs_PIDnLID();
        // Each map entry is a comma-separated path, so these sets end up holding single path
        // elements rather than whole paths; only the LID set is passed on, as the filter for the
        // change-log query.
        Set<String> pointedPrdOccPathLIDsFromMfg = new HashSet<String>();
        Set<String> pointedPrdOccPathPIDsFromMfg = new HashSet<String>();

        for (Map.Entry<String, String> entry : allPointedPrdOccPathIDs_PIDnLID.entrySet()) {
            String pointedPrdOccPathPID = entry.getKey();
            String pointedPrdOccPathLID = entry.getValue();

            // Example: pointed paths "P1,P2" and "P1,P3" contribute the elements {P1,P2,P3}, with
            // the duplicate P1 stored once.
            Set<String> pathPIDsSet = Arrays.stream(pointedPrdOccPathPID.split(",")).collect(Collectors.toSet());
            pointedPrdOccPathPIDsFromMfg.addAll(new HashSet<>(pathPIDsSet));

            Set<String> pathLIDsSet = Arrays.stream(pointedPrdOccPathLID.split(",")).collect(Collectors.toSet());
            pointedPrdOccPathLIDsFromMfg.addAll(new HashSet<>(pathLIDsSet));
        }

        // ==== Loop through all the EngCAs to get the CA events of the realized objects,
        // to get the pointed and new Prd Occurrences ====
        Map<String, Map<String, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>>>> allChangeLogs = new HashMap<>();
        // prdOccPathLIDsMap maps a pointed Prd occurrence PID path to its LID path.
        // newPrdInstNRefPIDsMap maps a created instance PID to its reference PID. The last two
        // maps collect the userfacts that the Prd expand is limited to.
        Map<String, String> prdOccPathLIDsMapOfRealizedPrdsOfCA = new HashMap<>();
        Map<String, String> newPrdInstNRefPIDsMap = new HashMap<>();
        Map<String, String> newInstPathPIDs_NLIDsMap = new HashMap<>();
        Map<String, String> allSetUserFactsMap = new HashMap<>();

        // The counter only numbers the log lines.
        int i = 0;
        for (String engCAPID : _realizedObjPIDsMap.keySet()) {
            i++;
            // setEngCA makes this CA current in caInfoExtractor and returns its title. The
            // change-log query that follows takes no CA id, so it depends on this call.
            String engCATitle = caInfoExtractor.setEngCA(engCAPID);
            logContext.println(String.format("==> Getting CA LogEvents of engCA-%02d: %s: %s", i, engCAPID, engCATitle));
            List<String> realizedObjPIDsList = _realizedObjPIDsMap.get(engCAPID);
            logContext.println("RealizedObjPIDs obtained from CA: " + realizedObjPIDsList);

            // A null or empty realized list stores nothing in allChangeLogs. The replay loop
            // applies the same test, so it never asks for a CA entry that was not stored.
            if (realizedObjPIDsList != null && realizedObjPIDsList.size() > 0) {

                long dStartTime = System.nanoTime();
                //==== Get a map of <objectPID,<ChangeType, CALogEvents>> from the Change Logs ====
                allChangeLogs.put(engCAPID, caInfoExtractor.getCAEventsFromChangeLog(realizedObjPIDsList, pointedPrdOccPathLIDsFromMfg));
                long dEndTime = System.nanoTime();
                logContext.logTimeReqdForOperation(": GetCAEventsFromChangeLog for engCAPID " + engCAPID, dStartTime, dEndTime);

                for (String realizedObjPID : realizedObjPIDsList) {
                    String realizedObjTitle = _customCache.getRefTitleWithRevision(realizedObjPID);
                    // Null or empty here means the object produced no usable events. It then adds
                    // neither pointed paths nor new instances.
                    Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEvents = allChangeLogs.get(engCAPID).get(realizedObjPID);
                    // collect the pointed occ paths and the new Prd inst/ref pairs
                    if (null == caEvents || caEvents.size() <= 0) {
                        logContext.println(String.format("No valid ChangeLog Events found for realizedObj: %s: %s", realizedObjPID, realizedObjTitle));
                    }else {
                        logContext.println(String.format("Getting pointedPrdOccPathIDs from the CA LogEvents of the realizedObj: %s [%s]", realizedObjPID, realizedObjTitle));
                        // Pointed paths of delete, config-delete, replace, evolve and
                        // configured-move events are merged across all realized objects and CAs; a
                        // path seen twice keeps the last value.
                        Map<String, String> newPointedOccPathIDsMap = getPointedPrdOccPathIDsMapFromCAEvents(wsContext, caEvents);
                        prdOccPathLIDsMapOfRealizedPrdsOfCA.putAll(newPointedOccPathIDsMap);

                        // Only create events feed this map: created instance PID to reference PID,
                        // merged across objects and CAs.
                        Map<String, String> newPrdInstNRefPIDsMapTemp = getNewPrdInstNRefPIDsFromCAEvents(wsContext, caEvents);
                        newPrdInstNRefPIDsMap.putAll(newPrdInstNRefPIDsMapTemp);
                    }
                }
            } else {
                logContext.println("The engCA '" + engCATitle + "' has no Realized changes under it");
            }
        }

        // find concatenated inst + ref paths of the newPrdInsts under the given rootPrd
        // if no valid entries are present, then just return job with updateMap

        Set<String> validNPrd_PIDsSet = new HashSet<>();
        // Resolves every created inst/ref pair to its occurrences under _rootProductPID with
        // _engCfgFilter applied. The map keys become the set of new instances that
        // processNewInstances accepts; a created instance missing from the keys is logged and
        // ignored there.
        Map<String, List<List<String>>> newPrdInstNRefPIDsOccPathPIDsMap = CommonUtils.retrieveValidOccurrencesForGivenInstNRefPair(wsContext, DELPPRPrimitiveExpandServices.getProductPPRType(), _rootProductPID, _engCfgFilter, newPrdInstNRefPIDsMap, "newPrdInsts");
        // collect the ref and inst PIDs of the occurrences in the above newPrdInstNRefPIDsOccPathPIDsMap
        Set<String> newPrdOccNRefPIDs_IncludingScopedSASubTree = new HashSet<>();
        // Each occurrence arrives as one flat list that alternates reference and instance ids,
        // with references at even positions.
        Set<String> newPrdOccNInstPIDs_IncludingScopedSASubTree = new HashSet<>();
        Iterator<Map.Entry<String, List<List<String>>>> newPrdInstNRefPIDsOccPathPIDsIterator = newPrdInstNRefPIDsOccPathPIDsMap.entrySet().iterator();
        while (newPrdInstNRefPIDsOccPathPIDsIterator.hasNext()) {
            Map.Entry<String, List<List<String>>> entry = newPrdInstNRefPIDsOccPathPIDsIterator.next();
            List<List<String>> occurrenceDetailsOfAnNewPrdInst = entry.getValue();

            // looping through occurrences of a single newPrdInst
            for (List<String> occInfo : occurrenceDetailsOfAnNewPrdInst) {
                // looping through info of a single Occurrence
                for (int index=0; index<occInfo.size(); index++) {
                    // Example: [R0, I1, R1, I2, R2] sends R0, R1 and R2 to the reference set and
                    // I1 and I2 to the instance set.
                    if(index%2 == 0)
                        newPrdOccNRefPIDs_IncludingScopedSASubTree.add(occInfo.get(index));
                    else
                        newPrdOccNInstPIDs_IncludingScopedSASubTree.add(occInfo.get(index));
                }
            }
        }

        // One bulk call each for references and instances, made once for all occurrences so the
        // second walk below needs no further queries.
        Map<String, String> refLIDs_NPIDsMap = AttributesUtilLWC.getRefLIDsMap(wsContext, new ArrayList<>(newPrdOccNRefPIDs_IncludingScopedSASubTree));
        Map<String, String> instLIDs_NPIDsMap = AttributesUtilLWC.getInstLIDsMap(wsContext, new ArrayList<>(newPrdOccNInstPIDs_IncludingScopedSASubTree));
        // Logical ids of the scoped sub-assemblies, read from the cache attribute "logicalid" of
        // each value in _scopedSubAssembliesMap.
        Set<String> scopeBrokenSALIDsList = _scopedSubAssembliesMap.values().stream().map(s -> _customCache.getAttributeValue(s, "logicalid")).collect(Collectors.toCollection(HashSet::new));

        Set<String> newPrdInstPathLIDs_UnderScopedSA = new HashSet<>();
        Set<String> newPrdInstPIDs_PresentUnderScopedSA = new HashSet<>();
        Iterator<Map.Entry<String, List<List<String>>>> newPrdInstNRefPIDsOccPathPIDsIterator2 = newPrdInstNRefPIDsOccPathPIDsMap.entrySet().iterator();
        while (newPrdInstNRefPIDsOccPathPIDsIterator2.hasNext()) {
            Map.Entry<String, List<List<String>>> entry = newPrdInstNRefPIDsOccPathPIDsIterator2.next();
            String newPrdInstPID = entry.getKey();
            List<List<String>> occurrenceDetailsOfAnNewPrdInst = entry.getValue();
            // looping through occurrences of a single newPrdInst
            for (List<String> occInfo : occurrenceDetailsOfAnNewPrdInst) {
                // Rebuilt for each occurrence from its instance elements. It is set to null when
                // the occurrence runs through a scoped sub-assembly, which marks it to be skipped.
                String newInstPathsLIDs = "";
                // looping through info of a single Occurrence
                for (int index=0; index<occInfo.size(); index++) {
                    if(index%2 == 0) {
                        // A reference element is looked up by its raw value and compared with the
                        // scoped sub-assembly logical ids. One match marks the whole created
                        // instance as present under a scoped sub-assembly and abandons this
                        // occurrence.
                        if (scopeBrokenSALIDsList.contains(refLIDs_NPIDsMap.get(occInfo.get(index)))) {
                            newPrdInstPIDs_PresentUnderScopedSA.add(newPrdInstPID);
                            newInstPathsLIDs = null;
                            break;
                        }
                    }
                    else {
                        newInstPathsLIDs += occInfo.get(index);
                        // Stops after the last instance so no trailing comma is added. With [R0,
                        // I1, R1, I2, R2] (size 5), index 1 appends "I1," because 1+2 is not 5,
                        // and index 3 appends I2 and stops because 3+2=5, giving "I1,I2".
                        if(index+2 == occInfo.size())
                            break;
                        newInstPathsLIDs += ",";
                    }
                }
                // Skips occurrences marked null by a scoped sub-assembly, and also the empty
                // string left when an occurrence has no instance element.
                if(UIUtil.isNotNullAndNotEmpty(newInstPathsLIDs))
                    newPrdInstPathLIDs_UnderScopedSA.add(newInstPathsLIDs);
            }
        }

        // Each joined path is split again and every element is translated through
        // instLIDs_NPIDsMap. The original joined string is the key and the translated elements,
        // rejoined with commas, are the value.
        for (String newInstPathLIDs : newPrdInstPathLIDs_UnderScopedSA) {
            String[] instancesLIDs = newInstPathLIDs.split(",");
            String[] instancesPIDs = new String[instancesLIDs.length];
            for (int index=0; index<instancesLIDs.length; index++) {
                instancesPIDs[index] = instLIDs_NPIDsMap.get(instancesLIDs[index]);
            }
            newInstPathPIDs_NLIDsMap.put(newInstPathLIDs, StringUtils.joinWithComma(instancesPIDs));
        }
        logContext.println("newPrdInstPIDs_PresentUnderScopedSA: " + newPrdInstPIDs_PresentUnderScopedSA);
        // keySet() is a live view, so removeAll also removes those instances from
        // newPrdInstNRefPIDsOccPathPIDsMap itself. What is left is every resolved new instance
        // with no occurrence under a scoped sub-assembly.
        Set<String> newPrdInstPIDs_NotPresentUnderScopedSA = newPrdInstNRefPIDsOccPathPIDsMap.keySet();
        newPrdInstPIDs_NotPresentUnderScopedSA.removeAll(newPrdInstPIDs_PresentUnderScopedSA);
        //Add lists of pointedPrdOccPathPIDs and newPrdOccPathPIDs to singe list to be passed, For expand.
        allSetUserFactsMap.putAll(prdOccPathLIDsMapOfRealizedPrdsOfCA);
        // Pointed paths go in first and new-instance paths second, so a key present in both keeps
        // the new-instance value.
        allSetUserFactsMap.putAll(newInstPathPIDs_NLIDsMap);

        // With nothing to expand, the method returns before the Prd expand. No create, delete,
        // replace, evolve or move event is replayed, and the fastener pass does not run.
        if (allSetUserFactsMap.isEmpty()) {
            logContext.println("No valid userfacts found to process!");
            logContext.println("End of fetchPushModeChangesFromCA()");
            return result;
        }

        dMfgStartTime = System.nanoTime();
        // The Prd expand covers only these userfacts. Later getPrdInstanceInfo lookups for
        // anything outside them can come back null, which the fastener branch checks for.
        pushModeExpandHelper.expandPrdNFillCache(allSetUserFactsMap);
        dMfgEndTime = System.nanoTime();
        logContext.logTimeReqdForOperation(": Expand Prd & Fill Cache", dMfgStartTime, dMfgEndTime);

        dMfgStartTime = System.nanoTime();
        // Runs only after both sides are expanded, because it fills link information into the
        // combined Mfg and Prd cache.
        pushModeExpandHelper.fillMfgNPrdCacheWithLinksInfo();
        dMfgEndTime = System.nanoTime();
        logContext.logTimeReqdForOperation(": Fill MfgNPrdCache with LinksInfo", dMfgStartTime, dMfgEndTime);

        // ==== Start the Real MBOM update functionality, Change by Change ====
        int k = 0;
        // The replay pass walks the same CAs in the same order as the collection pass and reuses
        // the stored events.
        for (String engCAPID : _realizedObjPIDsMap.keySet()) {
            k++;
            // Called again so that getXMLApplicabilityExpressionOfEngCA, which takes no CA id,
            // reads the CA currently being replayed.
            String engCATitle = caInfoExtractor.setEngCA(engCAPID);
            logContext.println(String.format("==> Processing the engCA-%02d: %s: %s", k, engCAPID, engCATitle));
            List<String> realizedObjPIDsList = _realizedObjPIDsMap.get(engCAPID);
            logContext.println("RealizedObjPIDs obtained from CA: " + realizedObjPIDsList);

            if (realizedObjPIDsList != null && realizedObjPIDsList.size() > 0) {

                String xmlApplicabilityExpressionOfEngCA = caInfoExtractor.getXMLApplicabilityExpressionOfEngCA();
                logContext.println(String.format("EngCA-%02d XMLApplicabilityExpression: %s", k, xmlApplicabilityExpressionOfEngCA));

                int changeLogCount = 0;
                for (String realizedObjPID : realizedObjPIDsList) {
                    changeLogCount++;
                    logContext.println(String.format("\n\t\t================================= Processing RealizedObj-%02d of CA-%02d  ==================================", changeLogCount,k));
                    String realizedObjTitle = _customCache.getRefTitleWithRevision(realizedObjPID);
                    String logMsg = "ChangeLog Events of realizedObj: %s: %s";

                    // Present for every CA that reaches this point, because the collection loop
                    // stored an entry under the same non-empty condition.
                    Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEvents = allChangeLogs.get(engCAPID).get(realizedObjPID);
                    if (null != caEvents && caEvents.size() > 0) {
                        logContext.println("Processing " + String.format(logMsg, realizedObjPID, realizedObjTitle));
                        long dStartTime = System.nanoTime();
                        // Passes the created instances not under a scoped sub-assembly, so create
                        // events for anything outside that set are ignored.
                        processCAEvents(wsContext, realizedObjPID, caEvents, newPrdInstPIDs_NotPresentUnderScopedSA);
                        long dEndTime = System.nanoTime();
                        logContext.logTimeReqdForOperation(": ProcessCAEvents for realizedObj " + realizedObjTitle, dStartTime, dEndTime);
                    } else {
                        logContext.println("No " + String.format(logMsg, realizedObjPID, realizedObjTitle));
                    }
                }
                logContext.println(String.format("\n==============================  End of Processing engCA-%02d: %s ====================================================", k, engCATitle));
            } else {
                logContext.println("Not processing the engCA '" + engCATitle + "' as it has no Realized changes under it");
            }
        }

        //handling scope Broken SubAssemblies
        if (bIsUpdatingAScopeReroutedSA)
            getImpactedMbomInstPIDsRerouteMap(wsContext);

        //Fastener Instance Processing
        if (UIUtil.isNotNullAndNotEmpty(_newFastenerPID))
            processNewInstances(wsContext, new ArrayList<>(), new HashSet<>());

        // The fastener map is attached to the result only when at least one fastener entry was
        // produced.
        if (_fastenUpdateMap != null && _fastenUpdateMap.size() > 0) {
            _mbomUpdateMap.put("fastenUpdateMap", _fastenUpdateMap);
        }

        logContext.println("End of fetchPushModeChangesFromCA()");

        return result;
    }

    /**
     * Builds the scoped sub-assembly logical ids the same way as the main flow and lets
     * CommonUtils.removePIDsMatchingGivenLIDs filter the given list against them.
     */
    private List<String> removeScopeBrokenSAsFrmRealizedObjsList(WebServiceContext wsContext, List<String> realizedObjPIDsList) {
        Set<String> scopeBrokenSALIDsList = _scopedSubAssembliesMap.values().stream().map(s -> _customCache.getAttributeValue(s, "logicalid")).collect(Collectors.toCollection(HashSet::new));
        return CommonUtils.removePIDsMatchingGivenLIDs(wsContext, realizedObjPIDsList, scopeBrokenSALIDsList);
    }

    /**
     * Turns the Mfg instances that no event touched into reroute entries. It takes every expanded
     * Mfg instance, drops those already processed and those that are fasten or remove-material
     * items, asks the helper for reroute info, and adds an entry wherever candidate paths exist.
     * It runs after the replay so the processed list is complete.
     */
    private void getImpactedMbomInstPIDsRerouteMap(WebServiceContext wsContext) throws Exception {
        logContext.printlnDebug("Entering getImpactedMbomInstPIDsRerouteMap()");

        // Copied into a new list so the removals below do not touch the collection held by the
        // helper.
        List<String> mbomInstPIDsFrmExpand = new ArrayList<>(pushModeExpandHelper.getMbomInstancePIDs());
        // Instances already handled by an event replay are excluded, so they never get a second
        // update entry.
        if (mbomInstPIDsFrmExpand.size() > 0)
            mbomInstPIDsFrmExpand.removeAll(_listOfProcessedMfgInstIDs);
        Iterator<String> mbomInstPIDsFrmExpandItr = mbomInstPIDsFrmExpand.iterator();
        // Iterator.remove is used because the list is being traversed; removing through the list
        // itself during a for-each would throw ConcurrentModificationException.
        while (mbomInstPIDsFrmExpandItr.hasNext()) {
            String mbomInstPIDFrmExpand = mbomInstPIDsFrmExpandItr.next();
            Map<String, Object> mfgInstInfoFrmExpand = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mbomInstPIDFrmExpand));
            // Both flags must be present in the instance info, since a missing value fails on
            // unboxing to boolean.
            boolean isFasten = (Boolean) mfgInstInfoFrmExpand.get("isFasten");
            boolean isRemoveMaterial = (Boolean) mfgInstInfoFrmExpand.get("isRemoveMaterial");
            if(isFasten || isRemoveMaterial)
                mbomInstPIDsFrmExpandItr.remove();
        }

        // Reroute info is keyed by Mfg instance PID, and each value carries the pointed path,
        // candidate paths and occurrence LIDs as strings.
        Map<String, Map<String, Object>> impactedMbomInstPIDsRerouteInfo = pushModeExpandHelper.getImpactedMbomInstPIDsRerouteInfo(mbomInstPIDsFrmExpand);
        for (String impactedMfgInstPID : impactedMbomInstPIDsRerouteInfo.keySet()) {
            // Stays null, so these reroute entries carry no activity or flowdown PID.
            String activityOrFlowdownPID = null;
            Map<String, Object> rerouteInfoMap = impactedMbomInstPIDsRerouteInfo.get(impactedMfgInstPID);
            String pointedPrdPaths = (String) rerouteInfoMap.get("pointedPath");
            String candPrdPaths = (String) rerouteInfoMap.get("candidatePaths");
            String prdInstPaths = (String) rerouteInfoMap.get("prdOccPathLIDs");
            String cfgCandPrdInstPIDs = "";
            // Only instances with at least one candidate path produce an update; entries with null
            // or empty candidate paths are skipped.
            if (UIUtil.isNotNullAndNotEmpty(candPrdPaths)) {
                // A fresh copy of the instance info is passed so the update code does not share
                // the map held by the helper.
                Map<String, Object> mfgInstInfo = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(impactedMfgInstPID));
                addRerouteILItemToMbomUpdateMap(wsContext, impactedMfgInstPID, mfgInstInfo, candPrdPaths, pointedPrdPaths, activityOrFlowdownPID);
            }
        }

        logContext.printlnDebug("Leaving getImpactedMbomInstPIDsRerouteMap()");
    }

    /**
     * Merges the pointed occurrence paths from five event kinds, in the order delete, config
     * delete, replace, evolve and configured move. When two kinds yield the same PID path, the
     * later one's LID path wins. Create events are handled separately by
     * getNewPrdInstNRefPIDsFromCAEvents.
     */
    private Map<String, String> getPointedPrdOccPathIDsMapFromCAEvents(WebServiceContext wsContext, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        logContext.println("Start of getPointedPrdIDsMapFromCAEvents()");

        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        // get the Prd pointed by deleted Instances
        Map<String, String> pointedPrdOccPathPIDs_Temp = getPointedInstOccpathIDs_OfDeleteInstEvents(caEventsMapOfARealizedObj);
        // Each helper returns its own fresh map, so the putAll calls are the only way results are
        // combined.
        prdOccPathIDsMap.putAll(pointedPrdOccPathPIDs_Temp);

        // get the Prd pointed by deleted config bundle Instances
        pointedPrdOccPathPIDs_Temp = getPointedInstOccpathIDs_OfCfgDeleteInstEvents(caEventsMapOfARealizedObj);
        prdOccPathIDsMap.putAll(pointedPrdOccPathPIDs_Temp);

        // get the Prd pointed by replace Instances
        pointedPrdOccPathPIDs_Temp = getPointedInstOccpathIDs_OfReplaceInstEvents(caEventsMapOfARealizedObj);
        prdOccPathIDsMap.putAll(pointedPrdOccPathPIDs_Temp);

        // get the Prd pointed by evolved Instances
        pointedPrdOccPathPIDs_Temp = getPointedInstOccpathIDs_OfEvolveInstEvents(caEventsMapOfARealizedObj);
        prdOccPathIDsMap.putAll(pointedPrdOccPathPIDs_Temp);

        // get the Prd pointed by moved config Instances
        pointedPrdOccPathPIDs_Temp = getPointedInstOccpathIDs_OfCfgMoveInstEvents(caEventsMapOfARealizedObj);
        prdOccPathIDsMap.putAll(pointedPrdOccPathPIDs_Temp);

        logContext.println("End of getPointedPrdIDsMapFromCAEvents()");
        return prdOccPathIDsMap;
    }

    // the pointed PrdOcc Paths are obtained from the Mfg items implementing the
    // pointed Prd instances
    private Map<String, String> getPointedInstOccpathIDs_OfDeleteInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        // Collects the deleted instances as (PID, LID, type) triples from all DeleteInstance
        // events of the object.
        CALogEventPointedInstances pointedInstPIDnLIDs_OfDeleteInstEvents = getPointedInstPIDnLIDs_OfDeleteInstEvents(caEventsMapOfARealizedObj);

        // look up the occ paths using the pointed instance LIDs
        List<String> pointedPrdInstPIDs = pointedInstPIDnLIDs_OfDeleteInstEvents.getPointedInstPIDsList();
        List<String> pointedPrdInstLIDs = pointedInstPIDnLIDs_OfDeleteInstEvents.getPointedInstLIDsList();
        // Delete events are resolved with the single-list overload, called with the LIDs only and
        // with no PID attempt and no fallback.
        prdOccPathIDsMap.putAll(getPointedOccPathIDsFromInstIDs(pointedPrdInstLIDs));

        return prdOccPathIDsMap;
    }

    private Map<String, String> getPointedInstOccpathIDs_OfCfgDeleteInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        CALogEventPointedInstances pointedInstPIDnLIDs_OfCfgDeleteInstEvents = getPointedInstPIDnLIDs_OfCfgDeleteInstEvents(caEventsMapOfARealizedObj);

        // look up the occ paths using the pointed instance LIDs
        List<String> pointedPrdInstPIDs = pointedInstPIDnLIDs_OfCfgDeleteInstEvents.getPointedInstPIDsList();
        List<String> pointedPrdInstLIDs = pointedInstPIDnLIDs_OfCfgDeleteInstEvents.getPointedInstLIDsList();
        // Config deletes are resolved the same way as plain deletes: by LID only, through the
        // single-list overload.
        prdOccPathIDsMap.putAll(getPointedOccPathIDsFromInstIDs(pointedPrdInstLIDs));

        return prdOccPathIDsMap;
    }

    private Map<String, String> getPointedInstOccpathIDs_OfReplaceInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        CALogEventPointedInstances pointedInstPIDnLIDs_OfReplaceInstEvents = getPointedInstPIDnLIDs_OfReplaceInstEvents(caEventsMapOfARealizedObj);

        List<String> pointedPrdInstPIDs = pointedInstPIDnLIDs_OfReplaceInstEvents.getPointedInstPIDsList();
        List<String> pointedPrdInstLIDs = pointedInstPIDnLIDs_OfReplaceInstEvents.getPointedInstLIDsList();
        // Replace events use the two-list overload, which tries each PID first and falls back to
        // the matching LID.
        prdOccPathIDsMap.putAll(getPointedOccPathIDsFromInstIDs(pointedPrdInstPIDs, pointedPrdInstLIDs));

        return prdOccPathIDsMap;
    }

    private Map<String, String> getPointedInstOccpathIDs_OfEvolveInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        CALogEventPointedInstances pointedInstPIDnLIDs_OfEvolveInstEvents = getPointedInstPIDnLIDs_OfEvolveInstEvents(caEventsMapOfARealizedObj);

        List<String> pointedPrdInstPIDs = pointedInstPIDnLIDs_OfEvolveInstEvents.getPointedInstPIDsList();
        List<String> pointedPrdInstLIDs = pointedInstPIDnLIDs_OfEvolveInstEvents.getPointedInstLIDsList();
        // Evolve events resolve the instance from the splitUpdate related event with the same
        // PID-then-LID lookup.
        prdOccPathIDsMap.putAll(getPointedOccPathIDsFromInstIDs(pointedPrdInstPIDs, pointedPrdInstLIDs));

        return prdOccPathIDsMap;
    }

    private Map<String, String> getPointedInstOccpathIDs_OfCfgMoveInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        Map<String, String> prdOccPathIDsMap = new HashMap<>();

        CALogEventPointedInstances pointedInstPIDnLIDs_OfCfgMoveInstEvents = getPointedInstPIDnLIDs_OfCfgMoveInstEvents(caEventsMapOfARealizedObj);

        List<String> pointedPrdInstPIDs = pointedInstPIDnLIDs_OfCfgMoveInstEvents.getPointedInstPIDsList();
        List<String> pointedPrdInstLIDs = pointedInstPIDnLIDs_OfCfgMoveInstEvents.getPointedInstLIDsList();
        // Configured moves resolve the moved instance, meaning the event's own target, with the
        // PID-then-LID lookup.
        prdOccPathIDsMap.putAll(getPointedOccPathIDsFromInstIDs(pointedPrdInstPIDs, pointedPrdInstLIDs));

        return prdOccPathIDsMap;
    }

    /**
     * For each given id, reads the implementing Mfg info and pairs its prdOccPathPIDs and
     * prdOccPathLIDs lists by index into PID path → LID path entries. An id with no implementer
     * adds nothing. Example: PID paths [A,B] with LID paths [a,b] give A→a and B→b.
     */
    private Map<String, String> getPointedOccPathIDsFromInstIDs(List<String> pointedPrdInstPIDs) {
        Map<String, String> pointedPrdOccPathIDs = new HashMap<>();

        for (String pointedPrdInstPID : pointedPrdInstPIDs) {
            Map<String, Object> mfgInstanceInfo = pushModeExpandHelper.getImplementingMfgInstInfo(pointedPrdInstPID);
            // The Mfg instance list is read but only the two path lists feed the result.
            List<String> mfgInstancePIDs = (List<String>) mfgInstanceInfo.get("mfgInstancePIDs");
            List<String> mfgPointedPrdOccLIDs = (List<String>) mfgInstanceInfo.get("prdOccPathLIDs");
            List<String> mfgPointedPrdOccPIDs = (List<String>) mfgInstanceInfo.get("prdOccPathPIDs");

            // The loop runs over the PID list and indexes the LID list with the same position, so
            // the two lists must have equal length.
            for (int i = 0; i < mfgPointedPrdOccPIDs.size(); i++) {
                String prdOccPathPID = mfgPointedPrdOccPIDs.get(i);
                String prdOccPathLID = mfgPointedPrdOccLIDs.get(i);
                pointedPrdOccPathIDs.put(prdOccPathPID, prdOccPathLID);
            }
        }
        return pointedPrdOccPathIDs;
    }

    /**
     * Same pairing as the single-list overload, but each instance is first looked up by PID and,
     * when no implementer is found, by its LID.
     */
    private Map<String, String> getPointedOccPathIDsFromInstIDs(List<String> pointedPrdInstPIDs, List<String> pointedPrdInstLIDs) {
        Map<String, String> pointedPrdOccPathIDs = new HashMap<>();

        // Both iterators advance once per pass, so the PID and LID lists must be the same length
        // and in the same order.
        Iterator<String> pointedPrdInstPIDsItr = pointedPrdInstPIDs.iterator();
        Iterator<String> pointedPrdInstLIDsItr = pointedPrdInstLIDs.iterator();

        while (pointedPrdInstPIDsItr.hasNext()) {
            String pointedPrdInstPID = pointedPrdInstPIDsItr.next();
            String pointedPrdInstLID = pointedPrdInstLIDsItr.next();
            Map<String, Object> mfgInstanceInfo = pushModeExpandHelper.getImplementingMfgInstInfo(pointedPrdInstPID);

            // fall back to the LID when no implementing item is found with the PID
            if (((List<String>) mfgInstanceInfo.get("mfgInstancePIDs")).size() <= 0) {
                logContext.println("-----> Implementing item not found with PID, trying with LID !");
                mfgInstanceInfo = pushModeExpandHelper.getImplementingMfgInstInfo(pointedPrdInstLID);
            }

            // This list decides only the fallback and the log count; the result comes from the two
            // path lists below.
            List<String> mfgInstancePIDs = (List<String>) mfgInstanceInfo.get("mfgInstancePIDs");
            logContext.printlnDebug("No of Mfgs obtained implemeting the pointedPrdInst: " + mfgInstancePIDs.size());
            List<String> mfgPointedPrdOccPLIDs = (List<String>) mfgInstanceInfo.get("prdOccPathLIDs");
            List<String> mfgPointedPrdOccPIDs = (List<String>) mfgInstanceInfo.get("prdOccPathPIDs");

            for (int i = 0; i < mfgPointedPrdOccPIDs.size(); i++) {
                String prdOccPathPID = mfgPointedPrdOccPIDs.get(i);
                String prdOccPathLID = mfgPointedPrdOccPLIDs.get(i);
                pointedPrdOccPathIDs.put(prdOccPathPID, prdOccPathLID);
            }
        }

        return pointedPrdOccPathIDs;
    }


    /**
     * Folds every DeleteInstance event into one CALogEventPointedInstances. The combined value is
     * reassigned on each pass, so the result depends on that assignment. A missing or empty event
     * list returns the empty value.
     */
    protected CALogEventPointedInstances getPointedInstPIDnLIDs_OfDeleteInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        CALogEventPointedInstances pointedInstanceInfo = CALogEventPointedInstances.empty();

        List<CALogEvent> deleteInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.DeleteInstance);

        if (null != deleteInstanceEvents && deleteInstanceEvents.size() > 0) {

            for (int i = 0; i < deleteInstanceEvents.size(); i++) {

                CALogEvent deleteEvent = deleteInstanceEvents.get(i);

                // The pointed instance is the event's own target, taken by PID, LID and type.
                Instance deletedInstance = new Instance(deleteEvent.getTargetPhysicalId(), deleteEvent.getTargetLogicalId(), deleteEvent.getTargetType());
                CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
            }
        }

        return pointedInstanceInfo;
    }

    protected CALogEventPointedInstances getPointedInstPIDnLIDs_OfCfgDeleteInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        CALogEventPointedInstances pointedInstanceInfo = CALogEventPointedInstances.empty();

        // Same folding as for plain deletes, but over the ConfigDelete event list.
        List<CALogEvent> deleteInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ConfigDelete);

        if (null != deleteInstanceEvents && deleteInstanceEvents.size() > 0) {

            for (int i = 0; i < deleteInstanceEvents.size(); i++) {

                CALogEvent deleteEvent = deleteInstanceEvents.get(i);

                Instance deletedInstance = new Instance(deleteEvent.getTargetPhysicalId(), deleteEvent.getTargetLogicalId(), deleteEvent.getTargetType());
                CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
            }
        }

        return pointedInstanceInfo;
    }

    protected CALogEventPointedInstances getPointedInstPIDnLIDs_OfReplaceInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        CALogEventPointedInstances pointedInstanceInfo = CALogEventPointedInstances.empty();

        // For replace events the pointed instance comes from the related events rather than from
        // the replace event itself.
        List<CALogEvent> replaceInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ReplaceInstance);

        if (null != replaceInstanceEvents && replaceInstanceEvents.size() > 0) {

            for (int i = 0; i < replaceInstanceEvents.size(); i++) {

                CALogEvent replaceEvent = replaceInstanceEvents.get(i);
                // getRelatedEvent (inherited) picks a related event by name from this list.
                List<CALogEvent> relatedEvents = replaceEvent.getRelatedEvents();

                CALogEvent replaceDeleteEvent = getRelatedEvent(relatedEvents, "replaceDelete");
                CALogEvent splitUpdateEvent = getRelatedEvent(relatedEvents, "splitUpdate");

                Instance deletedInstance;
                // When a splitUpdate related event exists its target is taken as the pointed
                // instance; otherwise the replaceDelete target is used.
                if (null != splitUpdateEvent) {
                    deletedInstance = new Instance(splitUpdateEvent.getTargetPhysicalId(), splitUpdateEvent.getTargetLogicalId(), splitUpdateEvent.getTargetType());
                    CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                    pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
                } else {
                    deletedInstance = new Instance(replaceDeleteEvent.getTargetPhysicalId(), replaceDeleteEvent.getTargetLogicalId(), replaceDeleteEvent.getTargetType());
                    CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                    pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
                }
            }
        }

        return pointedInstanceInfo;
    }

    protected CALogEventPointedInstances getPointedInstPIDnLIDs_OfEvolveInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        CALogEventPointedInstances pointedInstanceInfo = CALogEventPointedInstances.empty();

        // Each evolve event contributes the target of its splitUpdate related event.
        List<CALogEvent> evolveInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.EvolveInstance);

        if (null != evolveInstanceEvents && evolveInstanceEvents.size() > 0) {

            for (int i = 0; i < evolveInstanceEvents.size(); i++) {

                CALogEvent evolveEvent = evolveInstanceEvents.get(i);
                List<CALogEvent> relatedEvents = evolveEvent.getRelatedEvents();

                CALogEvent splitUpdateEvent = getRelatedEvent(relatedEvents, "splitUpdate");

                // The pointed instance is the splitUpdate target, not the evolve event's own
                // target.
                Instance deletedInstance = new Instance(splitUpdateEvent.getTargetPhysicalId(), splitUpdateEvent.getTargetLogicalId(), splitUpdateEvent.getTargetType());
                CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
            }
        }

        return pointedInstanceInfo;
    }

    protected CALogEventPointedInstances getPointedInstPIDnLIDs_OfCfgMoveInstEvents(Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {
        CALogEventPointedInstances pointedInstanceInfo = CALogEventPointedInstances.empty();

        // Configured moves contribute the event's own target, which processConfiguredMoveInstances
        // treats as the "from" side.
        List<CALogEvent> cfgMoveInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ConfiguredMove);

        if (null != cfgMoveInstanceEvents && cfgMoveInstanceEvents.size() > 0) {

            for (int i = 0; i < cfgMoveInstanceEvents.size(); i++) {

                CALogEvent cfgMoveEvent = cfgMoveInstanceEvents.get(i);

                Instance deletedInstance = new Instance(cfgMoveEvent.getTargetPhysicalId(), cfgMoveEvent.getTargetLogicalId(), cfgMoveEvent.getTargetType());
                CALogEventPointedInstances singleDelete = new CALogEventPointedInstances(deletedInstance);

                pointedInstanceInfo = pointedInstanceInfo.combine(singleDelete);
            }
        }

        return pointedInstanceInfo;
    }

    /**
     * Reads only CreateInstance events and returns created instance PID → reference PID (the
     * event's instanceOf PID). It returns an empty map when the object has no create events.
     */
    private Map<String, String> getNewPrdInstNRefPIDsFromCAEvents(WebServiceContext wsContext, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj) {

        Map<String, String> newPrdInstNRefPIDs = new HashMap<>();

        List<CALogEvent> newCreateInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.CreateInstance);

        if (null != newCreateInstanceEvents) {
            for (int i = 0; i < newCreateInstanceEvents.size(); i++) {

                CALogEvent createEvent = newCreateInstanceEvents.get(i);
                // A target PID that appears in two create events keeps the reference from the
                // later one.
                newPrdInstNRefPIDs.put(createEvent.getTargetPhysicalId(), createEvent.getInstanceOfPhysicalId());
            }
        }
        return newPrdInstNRefPIDs;
    }


    private List<String> isNewPrdPresentUnderScopedSA(WebServiceContext wsContext, List<String> newPrdInstPIDs) {
        Set<String> scopeBrokenSALIDsList = _scopedSubAssembliesMap.values().stream().map(s -> _customCache.getAttributeValue(s, "logicalid")).collect(Collectors.toCollection(HashSet::new));
        // Filters the given instance PIDs against the logical ids of the scoped sub-assemblies
        // through CommonUtils.removePIDsMatchingGivenLIDs and returns that filtered list.
        List<String> newPrdInstPIDs_PresentUnderScopedSA = CommonUtils.removePIDsMatchingGivenLIDs(wsContext, newPrdInstPIDs, scopeBrokenSALIDsList);
        return newPrdInstPIDs_PresentUnderScopedSA;
    }

    /**
     * Processing functions for all CA events
     **/
    private void processCAEvents(WebServiceContext wsContext, String realizedObjPID, Map<CAInfoExtractor.CALogEventType, List<CALogEvent>> caEventsMapOfARealizedObj, Set<String> validNewPrdInsts) throws Exception {
        // Event kinds run in a fixed order: create, delete, config delete, replace, evolve,
        // configured move. Each step adds to the shared lists _listOfProcessedPrdOccPathPIDs and
        // _listOfProcessedMfgInstIDs, which later steps check before acting. A kind with no events
        // only logs a zero count.
        List<CALogEvent> newCreateInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.CreateInstance);
        if (null != newCreateInstanceEvents) {
            logContext.println("Processing " + newCreateInstanceEvents.size() + " new events of realizedObj..........: " + realizedObjPID);
            processNewInstances(wsContext, newCreateInstanceEvents, validNewPrdInsts);
        } else logContext.println("Processing 0 new events of realizedObj..........: " + realizedObjPID);

        List<CALogEvent> deleteInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.DeleteInstance);
        if (null != deleteInstanceEvents) {
            logContext.println("Processing " + deleteInstanceEvents.size() + " delete events of realizedObj.......: " + realizedObjPID);
            processDeletedInstances(wsContext, deleteInstanceEvents);
        } else logContext.println("Processing 0 delete events of realizedObj........: " + realizedObjPID);

        List<CALogEvent> deleteCfgInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ConfigDelete);
        if (null != deleteCfgInstanceEvents) {
            logContext.println("Processing " + deleteCfgInstanceEvents.size() + " configDelete events of realizedObj..: " + realizedObjPID);
            processConfigDeletedInstances(wsContext, deleteCfgInstanceEvents);
        } else logContext.println("Processing 0 configDelete events of realizedObj..: " + realizedObjPID);

        List<CALogEvent> replaceInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ReplaceInstance);
        if (null != replaceInstanceEvents) {
            logContext.println("Processing " + replaceInstanceEvents.size() + " replace events of realizedObj.......: " + realizedObjPID);
            processReplacedInstances(wsContext, replaceInstanceEvents);
        } else logContext.println("Processing 0 replace events of realizedObj.......: " + realizedObjPID);

        List<CALogEvent> evolvedInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.EvolveInstance);
        if (null != evolvedInstanceEvents) {
            logContext.println("Processing " + evolvedInstanceEvents.size() + " evolveInstance events of realizedObj: " + realizedObjPID);
            processEvolvedInstances(wsContext, evolvedInstanceEvents);
        } else logContext.println("Processing 0 evolveInstance events of realizedObj: " + realizedObjPID);

        List<CALogEvent> cfgMovedInstanceEvents = caEventsMapOfARealizedObj.get(CAInfoExtractor.CALogEventType.ConfiguredMove);
        if (null != cfgMovedInstanceEvents) {
            logContext.println("Processing " + cfgMovedInstanceEvents.size() + " configuredMove events of realizedObj: " + realizedObjPID);
            processConfiguredMoveInstances(wsContext, cfgMovedInstanceEvents);
        } else logContext.println("Processing 0 configuredMove events of realizedObj: " + realizedObjPID);
    }

    /**
     * Sorts the create events into product and fastener instances, keeping only those in
     * validNewPrdInsts. Product instances become new-item entries. Each fastener is matched to an
     * implementing fasten through the fasteners that join the same parts. Callers passing empty
     * arguments reach only the fastener branch, driven by _newFastenerPID.
     */
    private void processNewInstances(WebServiceContext wsContext, List<CALogEvent> newCreateInstanceEvents, Set<String> validNewPrdInsts) throws Exception {
        logContext.println("Start of processNewInstances...");
        List<String> newPrdInstPIDs = new ArrayList<>();
        List<String> newPrdRealizedPIDs = new ArrayList<>();
        List<String> newFastenInstPIDs = new ArrayList<>();
        List<String> newFastenRealizedPIDs = new ArrayList<>();

        // Two parallel lists per kind keep each instance together with the realized activity or
        // flowdown path of its event.
        for (int i = 0; i < newCreateInstanceEvents.size(); i++) {
            CALogEvent createEvent = newCreateInstanceEvents.get(i);
            String realizedObjPID = createEvent.getRealizedActivityORFlowdownPathPID();
            String createdPrdInstPID = createEvent.getTargetPhysicalId();
            String createdPrdInstType = createEvent.getTargetType();
            // Fastener is tested first below, so an instance whose type belongs to both targets is
            // treated as a fastener.
            boolean isPrdInstance = TypesUtil.isGivenTypeBelongingToTargetType(wsContext, createdPrdInstType, "VPMInstance");
            boolean isFastenInstance = TypesUtil.isGivenTypeBelongingToTargetType(wsContext, createdPrdInstType, "FastenerInstance");
            String logMsg = "";
            // The += result is used only for this debug line; logMsg is reassigned before its next
            // use.
            logContext.printlnDebug(logMsg += String.format("   %02d. InstPID: %s, Type: %s, isProduct: %s, isFastener: %s", i+1, createdPrdInstPID, createdPrdInstType, isPrdInstance, isFastenInstance));

            // Membership in validNewPrdInsts is what admits a created instance, since that set
            // holds only instances resolved under the root product and outside scoped
            // sub-assemblies.
            if (validNewPrdInsts.contains(createdPrdInstPID)) {
                if (isFastenInstance) {
                    newFastenInstPIDs.add(createdPrdInstPID);
                    newFastenRealizedPIDs.add(realizedObjPID);
                } else if (isPrdInstance) {
                    newPrdInstPIDs.add(createdPrdInstPID);
                    newPrdRealizedPIDs.add(realizedObjPID);
                }
            } else {
                // Ignore new instances whose occurrence is not found under the given root product
                String instTitleWithRefNRev = _customCache.getInstTitleWithRefTitleNRev(createdPrdInstPID);
                logMsg = String.format("Ignoring the newInstance [%s] since its occurrence is not found under given RootPrd (maybe its under diff rootPrd or under a scoped sub-assembly)!", instTitleWithRefNRev);
                logContext.printlnDebug(logMsg);
            }
        }

        // Product instances are handled before fasteners. Their processed paths are added to
        // _listOfProcessedPrdOccPathPIDs before any fastener work.
        if (newPrdInstPIDs.size() > 0) {

            for (int i = 0; i < newPrdInstPIDs.size(); i++) {
                String newPrdInstPID = newPrdInstPIDs.get(i);
                String realizedObjPID = newPrdRealizedPIDs.get(i);
                logContext.println("Processing newEvent-" + (i + 1) + " for prdInstance: " + newPrdInstPID);
                processNewProductInstance(newPrdInstPID, realizedObjPID);
            }
        }

        //New FastenerProcessing
        if (UIUtil.isNotNullAndNotEmpty(_newFastenerPID)) {
            // The standalone new fastener gets a placeholder realized id so both fastener lists
            // stay the same length and index i still pairs them.
            newFastenInstPIDs.add(_newFastenerPID);
            newFastenRealizedPIDs.add("dummyEventID"); //Adding dummyID to make sure both lists are equal size.
        }
        if (newFastenInstPIDs.size() > 0) {
            // Find the joining part instances and the fasteners joining the same parts
            FastenerNavUtil fastenerNavUtil = new FastenerNavUtil(wsContext);
            // A single navigation call covers all new fasteners, returning per fastener the
            // fasteners joining the same parts and the joining part instances.
            Map<String, Map<String, List<String>>> joiningPartsNfasteners = fastenerNavUtil.findJoiningPartsNFastenersJoiningSameParts(newFastenInstPIDs);
            // A null or empty navigation result returns from the whole method, so no fastener is
            // processed and the closing log line is not written.
            if (joiningPartsNfasteners == null || joiningPartsNfasteners.size() == 0) {
                logContext.println(">>> Empty results obtained from FasnterNavUtil.findJoiningPartsNFastenersJoiningSameParts()", XLogger.Level.WARN);
                return;
            }

            for (int i = 0; i < newFastenInstPIDs.size(); i++) {
                String newFastenPID = newFastenInstPIDs.get(i);
                String realizedObjPID = newFastenRealizedPIDs.get(i);
                logContext.println(">>> Processing newEvent-" + (i + 1) + " of fastenerInstance: " + newFastenPID);

                //If Fastener Instance's prdOccPaths are not Obtained in PrdExpand, ignore it
                Map<String, Object> fastenInstInfoMap = pushModeExpandHelper.getPrdInstanceInfo(newFastenPID);
                // Null means the Prd expand fetched nothing for this fastener. It is reported as
                // ignored and the next fastener is tried.
                if (fastenInstInfoMap == null) {
                    logContext.println(" >>> Ignoring this newFastenerInstance, as we've not fetched any details of it during the PRD expand. If in Bundle-fastener schema, it may be due to the reason that no fastener is implemented by a Fasten!", XLogger.Level.WARN);
                    UpdateReportUtils.addWarnToReportInfo_Fastener(wsContext, newFastenPID, realizedObjPID, "NewFastenerWarn_Ignored_NoDetailsFetched", null);
                    continue;
                }
                // Default to empty lists, so a fastener missing from the navigation result falls
                // into the "no fasteners found" warning below.
                List<String> fastenInstsFrmEachJoiningPart = new ArrayList<>(), joiningPartInstsFrmAssemblys = new ArrayList<>();
                if (joiningPartsNfasteners.containsKey(newFastenPID)) {
                    Map<String, List<String>> joiningPartsNfastenersEntry = joiningPartsNfasteners.get(newFastenPID);
                    fastenInstsFrmEachJoiningPart = joiningPartsNfastenersEntry.get("fastenerInstPIDs");
                    joiningPartInstsFrmAssemblys = joiningPartsNfastenersEntry.get("joiningPartInstPIDs");
                }
                logContext.println(String.format(" >>> Found %02d joining parts and %02d fasteners joining same parts as this fastenerInstance", joiningPartInstsFrmAssemblys.size(), fastenInstsFrmEachJoiningPart.size()));
                // Without fasteners joining the same parts there is no candidate to find an
                // implementing fasten from, so the fastener is reported and skipped.
                if (fastenInstsFrmEachJoiningPart.size() == 0) {
                    UpdateReportUtils.addWarnToReportInfo_Fastener(wsContext, newFastenPID, realizedObjPID, "NewFastenerWarn_Ignored_NoFastenersFound", null);
                    continue;
                }

                // Each occurrence path of the new fastener is processed separately and can settle
                // on a different implementing fasten.
                List<String> fastenInstPathPIDs = (List<String>) fastenInstInfoMap.get("prdOccPathPIDs");
                logContext.println(String.format(" >>> Found %02d fastenerOccPathPIDs for the newFastenerInst %s", fastenInstPathPIDs.size(), newFastenPID));
                for (int k = 0; k < fastenInstPathPIDs.size(); k++) {
                    String fastenInstPath = fastenInstPathPIDs.get(k);
                    logContext.println(String.format("  >>>> Processing newFastenerOccPath-%02d '%s' for newFastenerInst %s", k+1, fastenInstPath, newFastenPID));

                    // Fresh sets per occurrence path; they gather unimplemented occurrences across
                    // every candidate tried for that path.
                    Set<String> fastenperUnimplemented = new HashSet<>();
                    Set<String> partsUnimplemented = new HashSet<>();

                    // Candidates are tried in list order. The first one that yields an
                    // implementing fasten is used, and the break at the end of the body stops the
                    // loop.
                    for (int fastenIdx = 0; fastenIdx < fastenInstsFrmEachJoiningPart.size(); fastenIdx++) {
                        String fastenInstPID = fastenInstsFrmEachJoiningPart.get(fastenIdx);
                        String fastenInstTitleNRev = _customCache.getInstTitleWithRefTitleNRev(fastenInstPID);

                        logContext.println(String.format("   >>>>> Processing the impactedFastenerInstPID-%02d: %s [%s], to find a implementing fasten", fastenIdx+1, fastenInstPID, fastenInstTitleNRev));
                        String implementingFastenPID = processNewFastenerInstance(wsContext, fastenInstPath, fastenInstPID, realizedObjPID, fastenIdx+1, "Fastener", fastenperUnimplemented);
                        // An empty return means no fasten came out of this candidate, so the next
                        // candidate fastener is tried.
                        if (!UIUtil.isNotNullAndNotEmpty(implementingFastenPID)) continue;

                        //Add Warning Report Entry for Skipped Fasteners
                        for (String unimplFasteners : fastenperUnimplemented) {
                            // Warnings go to every unimplemented occurrence gathered so far,
                            // including those from earlier failed candidates, and are attached to
                            // the chosen fasten.
                            String unImpFastenInstTitle = _customCache.getInstTitleWithRefTitleNRev(unimplFasteners);
                            UpdateReportUtils.addWarnToReportInfo_Fastener(wsContext, implementingFastenPID, realizedObjPID, "NewFastenerWarn_Ignored_NoImpMfgItemFound", new String[]{"Fastener", unImpFastenInstTitle, unimplFasteners});
                        }
                        String implementingFasteTitle = _customCache.getInstTitleWithRefTitleNRev(implementingFastenPID);
                        logContext.println(String.format("  >>>>>>> Found an implementing fasten '[%s]' for the impactedFastener-%02d: %s '[%s]'", implementingFasteTitle, fastenIdx+1, fastenInstPID, fastenInstTitleNRev));

                        //Warn that one fastener was chosen among many and the remaining ones are ignored
                        List<String> fasInstNotChosen = fastenInstsFrmEachJoiningPart.subList(fastenIdx+1, fastenInstsFrmEachJoiningPart.size());
                        // The candidates after the chosen one are the ignored ones. Example: with
                        // four candidates and the second chosen, positions 3 and 4 are listed.
                        String fasInstNotChosenTitle = _customCache.getRefNInstTitlesAsAString(fasInstNotChosen, ", ");
                        if (UIUtil.isNotNullAndNotEmpty(fasInstNotChosenTitle)) {
                            logContext.println(String.format("  >>>>>>> Ignoring remaining fasteners '[%s]'", fasInstNotChosenTitle), XLogger.Level.WARN);
                            String joiningPartsTitle = _customCache.getRefNInstTitlesAsAString(joiningPartInstsFrmAssemblys, ", ");
                            String generatFastenLabelRev = _customCache.getInstTitleWithRefTitleNRev(newFastenPID);
                            // The count is candidates minus unimplemented occurrences. Example: 4
                            // candidates with 1 unimplemented occurrence reports 3.
                            String warnMsg = CommonUtils.getNLSMessage(wsContext, "NewFastenerWarnMsg_ChoosenOneAmongMany", new String[]{String.valueOf(fastenInstsFrmEachJoiningPart.size() - fastenperUnimplemented.size()), joiningPartsTitle, generatFastenLabelRev, fastenInstTitleNRev, implementingFasteTitle, fasInstNotChosenTitle});
                            // Reads the report entry that addNewFastenerItemToMbomUpdateMap stored
                            // under the same fasten/realized-object key.
                            Map<String, Object> resultMap = mfgItemsUpdateReportInfo.get(CommonUtils.generateKeyFromStringArgs(implementingFastenPID, realizedObjPID));
                            updateReportHelper.addWarningMapEntryToItemReportInfo(resultMap, null, warnMsg);
                        }

                        logContext.println("  >>>>>>> Having found an implementingFasten, now Processing to find the details of joiningPartInstances...");
                        int j = 0;
                        // Every joining part of the assembly is processed, not only the parts at
                        // this fastener position, and their unimplemented occurrences are gathered
                        // separately.
                        for (String joiningPartInstPID : joiningPartInstsFrmAssemblys) { //Should process for all Joining Parts(not only occurrence related to that fastenInstace position) in that assembly
                            logContext.println(String.format("   >>>>> Processing the impactedPartInstPID-%02d: %s, for adding into the impactedFastener partsList", ++j, fastenInstPath, newFastenPID));
                            processNewFastenerInstance(wsContext, fastenInstPath, joiningPartInstPID, realizedObjPID, j, "Part", partsUnimplemented);
                        }
                        // Part warnings, like fastener warnings, are attached to the chosen
                        // implementing fasten.
                        if (partsUnimplemented.size() > 0) {
                            for (String unimplParts : partsUnimplemented) {
                                String unImpPartInstTitle = _customCache.getInstTitleWithRefTitleNRev(unimplParts);
                                UpdateReportUtils.addWarnToReportInfo_Fastener(wsContext, implementingFastenPID, realizedObjPID, "NewFastenerWarn_Ignored_NoImpMfgItemFound", new String[]{"Part", unImpPartInstTitle, unimplParts});
                            }
                        }
                        // Only one implementing fasten is accepted per new-fastener occurrence
                        // path.
                        break;
                    }
                }
            }
        }

        logContext.println("End of processNewInstances");
    }

    /**
     * For each occurrence path of a new product instance, looks for an implementing Mfg instance.
     * If none exists, adds a new item with no Mfg link and records a Create report entry keyed by
     * the occurrence path; otherwise it only logs.
     */
    private void processNewProductInstance(String newPrdInstPID, String realizedPathPID) throws Exception {
        //get occPath's of this newPrdInstance
        Map<String, Object> prdInstInfoMap = pushModeExpandHelper.getPrdInstanceInfo(newPrdInstPID);
        // Reads the Prd cache filled by expandPrdNFillCache, so the instance must have been part
        // of the expanded userfacts.
        List<String> newPrdOccPathPIDs = (List<String>) prdInstInfoMap.get("prdOccPathPIDs");

        for (int i = 0; i < newPrdOccPathPIDs.size(); i++) {
            String prdOccPathPID = newPrdOccPathPIDs.get(i);
            logContext.println(">>> Processing newEvent-" + (i + 1) + " for prdOccPath: '" + prdOccPathPID + "', of prdInst: " + newPrdInstPID);
            //getMfgInstancesPID that implements this item
            Map<String, Object> mfgInstanceInfo = pushModeExpandHelper.getImplementingMfgInstInfo(prdOccPathPID);
            // Used only in the log line; the decision depends on the path list alone.
            List<String> mfgPIDs = (List<String>) mfgInstanceInfo.get("mfgInstancePIDs");
            List<String> mfgPrdOccPathPIDs = (List<String>) mfgInstanceInfo.get("prdOccPathPIDs");

            //EBOM itemAdd
            if (mfgPrdOccPathPIDs.size() == 0) {
                // An empty implementing list means the occurrence is not yet in the MBOM, so a new
                // item is added.
                _mfgItemUpdateCommonUtil.addNewItemToMbomUpdateMapWithoutBL(_mbomUpdateMap, prdOccPathPID, realizedPathPID, null);

                // The report entry is added only when report info is being collected, and it is
                // keyed by the occurrence path because no Mfg instance exists yet.
                if (null != mfgItemsUpdateReportInfo) {
                    Map<String, Object> freshUpdateInfoMap = new HashMap<>();
                    freshUpdateInfoMap.put(UpdateReportConstants.NewImplementedOccPath, prdOccPathPID);
                    freshUpdateInfoMap.put("ImplementedChange", UpdateReportConstants.ImplementedChange.Create);
                    freshUpdateInfoMap.put("isImplementedItem", true);
                    freshUpdateInfoMap.put("isFastenItem", false);
                    freshUpdateInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, realizedPathPID);
                    mfgItemsUpdateReportInfo.put(prdOccPathPID, updateReportHelper.getReportInfo(freshUpdateInfoMap));
                }
            }else logContext.println("prdOcc "+prdOccPathPID+" is already implemented by "+mfgPIDs.get(0));

            // Marked as processed whether or not a new item was added.
            _listOfProcessedPrdOccPathPIDs.add(prdOccPathPID);
        }
    }

    /**
     * Looks up the Mfg instances implementing each occurrence path of the given fastener or part
     * instance. It adds a fastener entry for every implementer not yet processed and returns the
     * last non-empty fasten PID those additions yield, or "" if none. Occurrences with no
     * implementer go into allUnimplInstPID.
     */
    private String processNewFastenerInstance(WebServiceContext wsContext, String pPathPID, String fastenInstOrJoiningPartInstPID, String realizedPathPID, int idx, String notation, Set<String> allUnimplInstPID) throws Exception {
        logContext.printlnDebug(String.format("Entering processNewFastenerInstance(%s)-%s", notation, fastenInstOrJoiningPartInstPID));
        String implementingFasteninstPID = "";
        // Reads the Prd cache; the instance must have been expanded for this lookup to return
        // info.
        Map<String, Object> prdInstInfoMap = pushModeExpandHelper.getPrdInstanceInfo(fastenInstOrJoiningPartInstPID);
        List<String> prdInstOccPathPIDs = (List<String>) prdInstInfoMap.get("prdOccPathPIDs");
        logContext.println(String.format("    >>>> Found %02d impacted%sOccPathPIDs for the impacted%sInstPID-%02d", prdInstOccPathPIDs.size(), notation, notation, idx));

        for (int i = 0; i < prdInstOccPathPIDs.size(); i++) {
            String prdInstOccPathPID = prdInstOccPathPIDs.get(i);
            logContext.println(String.format("     >>>> Processing impacted%sOccPath-%02d '%s' of impacted%sInstPID-%02d: %s", notation, i+1, prdInstOccPathPID, notation, idx, fastenInstOrJoiningPartInstPID));

            //getMfgInstancesPID that implements this item
            Map<String, Object> mfgInstanceInfo = pushModeExpandHelper.getImplementingMfgInstInfo(prdInstOccPathPID);
            List<String> mfgPIDs = (List<String>) mfgInstanceInfo.get("mfgInstancePIDs");
            List<String> mfgPrdOccPathPIDs = (List<String>) mfgInstanceInfo.get("prdOccPathPIDs");
            // The first fasten among this occurrence's implementers is passed with every entry
            // added for it.
            String implementingFastenInstPID = getFastenInstPIDIfExists(mfgPIDs);

            //EBOM itemAdd
            if (mfgPrdOccPathPIDs.size() == 0) {
                // The occurrence path PID, not the instance PID, is what is recorded as
                // unimplemented.
                allUnimplInstPID.add(prdInstOccPathPID);
                continue;
            } else {
                // The Mfg instance and occurrence lists are paired by index and must be the same
                // length.
                for (int k = 0; k < mfgPrdOccPathPIDs.size(); k++) {
                    String mfgPID = mfgPIDs.get(k);
                    String mfgPrdOccPathPID = mfgPrdOccPathPIDs.get(k);
                    // An Mfg instance already processed, by an earlier fastener or part or by
                    // another event, is not added again.
                    if (!_listOfProcessedMfgInstIDs.contains(mfgPID)) {
                        String addedFastenPID = addNewFastenerItemToMbomUpdateMap(wsContext, mfgPID, mfgPrdOccPathPID, pPathPID, realizedPathPID, implementingFastenInstPID);
                        // A later addition that yields a fasten replaces an earlier one, so the
                        // last one found is returned.
                        if (UIUtil.isNotNullAndNotEmpty(addedFastenPID)) implementingFasteninstPID = addedFastenPID;
                    }
                }
            }
        }
        logContext.printlnDebug(String.format("Leaving processNewFastenerInstance(%s)-%s", notation, fastenInstOrJoiningPartInstPID));

        return implementingFasteninstPID;
    }

    /**
     * Adds one fastener update entry for an Mfg instance and returns its PID when it is a fasten,
     * or "" otherwise. Remove-material items get no entry. In every case the Mfg instance and the
     * Prd path are marked processed.
     */
    private String addNewFastenerItemToMbomUpdateMap(WebServiceContext wsContext, String mfgPID, String mfgInstPathPID, String prdInstPathPID, String realizedObjPID, String implementingFastenInstPID) throws Exception {
        logContext.printlnDebug("Entering addNewFastenerItemToMbomUpdateMap()");

        String implementingFastenPID = "";
        // Copied so the two keys added below do not land in the map held by the helper.
        Map<String, Object> mfgInfo = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mfgPID));

        // pointedPaths carries the Prd occurrence the Mfg instance already implements, and
        // candidatePath carries the new fastener path.
        mfgInfo.put("pointedPaths", mfgInstPathPID);
        mfgInfo.put("candidatePath", prdInstPathPID);

        boolean isRemoveMaterial = (Boolean) mfgInfo.get("isRemoveMaterial");
        boolean isFasten = (Boolean) mfgInfo.get("isFasten");

        // Remove-material instances are skipped for update and reporting but still fall through to
        // the processed marks below.
        if(!isRemoveMaterial) {
            _mfgItemUpdateCommonUtil.addNewFastenerItemToMbomUpdateMapWithoutBL(_fastenUpdateMap, mfgPID, mfgInfo, realizedObjPID, implementingFastenInstPID);

            // Only fasten instances count as the implementing fasten returned to the caller.
            if (isFasten) implementingFastenPID = mfgPID;

            // Report entries exist only for fasten items. processNewInstances later adds its
            // "chosen one among many" warning to this entry.
            if (null != mfgItemsUpdateReportInfo && isFasten) {
                Map<String, Object> updateInfoMap = new HashMap<>();
                updateInfoMap.put(UpdateReportConstants.OldImplementingInstPID, mfgPID);
                updateInfoMap.put(UpdateReportConstants.OldImplementedOccPath, mfgInstPathPID);
                updateInfoMap.put(UpdateReportConstants.NewImplementedOccPath, prdInstPathPID);
                updateInfoMap.put("ImplementedChange", UpdateReportConstants.ImplementedChange.Create);
                updateInfoMap.put("isFastenItem", isFasten);
                updateInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, realizedObjPID);
                mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(mfgPID, realizedObjPID), updateReportHelper.getReportInfo(updateInfoMap));
            }
        }
        // Marked even when skipped, so the same Mfg instance is not considered again by later
        // fasteners or parts.
        _listOfProcessedMfgInstIDs.add(mfgPID);
        _listOfProcessedPrdOccPathPIDs.add(prdInstPathPID);

        logContext.printlnDebug("Leaving addNewFastenerItemToMbomUpdateMap()");

        return implementingFastenPID;
    }

    /**
     * Each delete event is passed to findDelItemNAddToMbomUpdateMap with the config-delete flag
     * off and event type DeleteInstance.
     */
    private void processDeletedInstances(WebServiceContext wsContext, List<CALogEvent> deleteInstanceEvents) throws Exception {
        logContext.println("Start of processDeletedInstances...");
        for (int i = 0; i < deleteInstanceEvents.size(); i++) {
            CALogEvent deleteEvent = deleteInstanceEvents.get(i);
            String realizedObjPID = deleteEvent.getRealizedActivityORFlowdownPathPID();
            String deletedPrdInstPID = deleteEvent.getTargetPhysicalId();
            String deletedPrdInstLID = deleteEvent.getTargetLogicalId();
            // The event's instanceOf PID is passed through under this name unchanged.
            String deletedFrmProdLID = deleteEvent.getInstanceOfPhysicalId();
            boolean isConfigDelete = false;

            logContext.println("Processing deleteEvent-" + (i + 1) + " for: " + deletedPrdInstLID);

            findDelItemNAddToMbomUpdateMap(wsContext, deletedPrdInstPID, deletedPrdInstLID, deletedFrmProdLID, isConfigDelete, realizedObjPID, CAInfoExtractor.CALogEventType.DeleteInstance);
        }
        logContext.println("End of processDeletedInstances");
    }

    /**
     * Identical to processDeletedInstances except that the config-delete flag is on and the
     * reported event type is ConfigDelete.
     */
    private void processConfigDeletedInstances(WebServiceContext wsContext, List<CALogEvent> deleteCfgInstanceEvents) throws Exception {
        logContext.println("Start of processConfigDeletedInstances...");
        for (int i = 0; i < deleteCfgInstanceEvents.size(); i++) {
            CALogEvent deleteEvent = deleteCfgInstanceEvents.get(i);
            String realizedObjPID = deleteEvent.getRealizedActivityORFlowdownPathPID();
            String deletedPrdInstPID = deleteEvent.getTargetPhysicalId();
            String deletedPrdInstLID = deleteEvent.getTargetLogicalId();
            String deletedFrmProdLID = deleteEvent.getInstanceOfPhysicalId();
            boolean isConfigDelete = true;

            logContext.println("Processing cfgDeleteEvent-" + (i + 1) + " for: " + deletedPrdInstLID);

            findDelItemNAddToMbomUpdateMap(wsContext, deletedPrdInstPID, deletedPrdInstLID, deletedFrmProdLID, isConfigDelete, realizedObjPID, CAInfoExtractor.CALogEventType.ConfigDelete);
        }
        logContext.println("End of processConfigDeletedInstances");
    }

    /**
     * Finds the Mfg instances implementing the deleted instance by its LID and adds a delete entry
     * for each. When none exists it raises a global warning. The LID is then marked processed so a
     * later event on the same instance, from any realized object or CA, is ignored.
     */
    private void findDelItemNAddToMbomUpdateMap(WebServiceContext wsContext, String deletedPrdInstPID, String deletedPrdInstLID, String deletedFrmProdLID, boolean isConfigDelete, String realizedObjPID, CAInfoExtractor.CALogEventType eventType) throws Exception {

        // The processed list is checked with the LID, which is also what is stored at the end of
        // this method.
        if (_listOfProcessedPrdOccPathPIDs.contains(deletedPrdInstLID)) return;

        // Looked up by LID only; delete handling has no PID fallback.
        Map<String, Object> implementingMfgInstInfo = pushModeExpandHelper.getImplementingMfgInstInfo(deletedPrdInstLID);
        List<String> mfgInstDelPIDs = (List<String>) implementingMfgInstInfo.get("mfgInstancePIDs");
        List<String> mfgPrdOccPathPIDs = (List<String>) implementingMfgInstInfo.get("prdOccPathPIDs");
        // One fasten PID, the first among the implementers, is shared by all delete entries added
        // for this instance.
        String implementingFastenInstPID = getFastenInstPIDIfExists(mfgInstDelPIDs);

        if (mfgPrdOccPathPIDs.size() == 0) {
            //Add deleted item to the Report Content
            if (null != mfgItemsUpdateReportInfo) {
                // The pointed-instance cache must already be present in the context's custom data.
                // Instances it holds were handled by a reroute in
                // findRerouteItemAndAddToUpdateMap, so no "implementing Mfg not found" warning is
                // raised for them.
                Set<String> dummyCacheOfPointedInstPIDs = (Set<String>) wsContext.getCustomData("DummyCacheOfPointedInstPIDs");
                if(!dummyCacheOfPointedInstPIDs.contains(deletedPrdInstPID)) {
                    UpdateReportUtils.addToGlobalReportWarnList(wsContext, "PushModeUpdateWarn_ImplementingMfgNotFound", new String[]{deletedPrdInstPID, eventType.name()});
                }
            }
        } else {

            // One delete entry is made per implementing Mfg instance, pairing its PID and
            // occurrence path by index.
            for (int i = 0; i < mfgPrdOccPathPIDs.size(); i++) {
                String mfgInstPathPID = mfgPrdOccPathPIDs.get(i);
                String mfgInstDelPID = mfgInstDelPIDs.get(i);
                Map<String, Object> mfgInfo = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mfgInstDelPID));
                addDelItemToMbomUpdateMap(wsContext, mfgInstDelPID, mfgInfo, mfgInstPathPID, deletedPrdInstLID, implementingFastenInstPID, isConfigDelete, realizedObjPID);
            }
        }
        // Marked processed whether or not any implementer was found.
        _listOfProcessedPrdOccPathPIDs.add(deletedPrdInstLID);
    }

    /**
     * Returns the PID of the first listed Mfg instance whose info is flagged as a fasten, or ""
     * when the list is empty or holds none.
     */
    private String getFastenInstPIDIfExists(List<String> mfgInstDelPIDs) throws Exception {
        String implementingFastenInstPID = "";
        boolean isFastenInst;
        for (int i = 0; i < mfgInstDelPIDs.size(); i++) {
            String mfgInstDelPID = mfgInstDelPIDs.get(i);
            Map<String, Object> mfgInfoMap = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mfgInstDelPID));
            isFastenInst = (Boolean) mfgInfoMap.get("isFasten");
            // The break keeps the earliest fasten in list order.
            if (isFastenInst) {
                implementingFastenInstPID = mfgInstDelPID;
                break;
            }
        }
        return implementingFastenInstPID;
    }

    /**
     * Each replace event becomes a reroute from the replaced instance to the replacing one. The
     * change kind is passed as Unknown so findRerouteItemAndAddToUpdateMap derives it from the Mfg
     * item status.
     */
    private void processReplacedInstances(WebServiceContext wsContext, List<CALogEvent> replaceInstanceEvents) throws Exception {
        logContext.println("Start of processReplacedInstances...");
        // A null or empty list does nothing beyond the two log lines.
        if (null != replaceInstanceEvents && !replaceInstanceEvents.isEmpty()) {
            MfgItemConstants.UpdateAction updateAction = MfgItemConstants.UpdateAction.Reroute;
            String pointedPrdRefPID;
            String pointedPrdRefLID;
            String pointedPrdInstPID;
            String pointedPrdInstLID;
            String candPrdRefPID;
            String candPrdRefLID;
            String candPrdInstPID;
            String candPrdInstType;
            // These are declared outside the loop and reset at the start of each event, so an
            // event never reuses related events from the previous one.
            CALogEvent replaceDeleteEvent = null, splitCreateEvent = null, splitUpdateEvent = null;

            // Related events are named replaceDelete, splitCreate and splitUpdate. When a name
            // repeats, the last related event with that name is kept.
            for (int i = 0; i < replaceInstanceEvents.size(); i++) {
                CALogEvent replaceEvent = replaceInstanceEvents.get(i);
                String realizedObjPID = replaceEvent.getRealizedActivityORFlowdownPathPID();

                replaceDeleteEvent = null;
                splitCreateEvent = null;
                splitUpdateEvent = null;
                List<CALogEvent> relatedEvents = replaceEvent.getRelatedEvents();
                for (CALogEvent relatedEvent : relatedEvents) {
                    String relatedEventName = relatedEvent.getRelatedEventName();
                    if (relatedEventName.equalsIgnoreCase("replaceDelete")) {
                        replaceDeleteEvent = relatedEvent;
                    }
                    if (relatedEventName.equalsIgnoreCase("splitCreate")) {
                        splitCreateEvent = relatedEvent;
                    }
                    if (relatedEventName.equalsIgnoreCase("splitUpdate")) {
                        splitUpdateEvent = relatedEvent;
                    }
                }

                // The candidate reference always comes from the replace event itself. Only the
                // pointed side depends on which related events exist.
                candPrdRefPID = replaceEvent.getInstanceOfPhysicalId();
                candPrdRefLID = replaceEvent.getInstanceOfLogicalId();
                // With a splitCreate related event, the pointed reference and instance are read
                // from the splitUpdate related event and the instance type from splitCreate.
                if (null != splitCreateEvent) {
                    pointedPrdRefPID = splitUpdateEvent.getInstanceOfPhysicalId();
                    pointedPrdRefLID = splitUpdateEvent.getInstanceOfLogicalId();
                    pointedPrdInstPID = splitUpdateEvent.getTargetPhysicalId();
                    pointedPrdInstLID = splitUpdateEvent.getTargetLogicalId();
                    candPrdInstPID = replaceEvent.getTargetPhysicalId();
                    candPrdInstType = splitCreateEvent.getTargetType();
                } else {
                    // Without a split, the pointed side and the instance type come from the
                    // replaceDelete related event.
                    pointedPrdRefPID = replaceDeleteEvent.getInstanceOfPhysicalId();
                    pointedPrdRefLID = replaceDeleteEvent.getInstanceOfLogicalId();
                    pointedPrdInstPID = replaceDeleteEvent.getTargetPhysicalId();
                    pointedPrdInstLID = replaceDeleteEvent.getTargetLogicalId();
                    candPrdInstPID = replaceEvent.getTargetPhysicalId();
                    candPrdInstType = replaceDeleteEvent.getTargetType();
                }

                logContext.println("Processing replaceEvent-" + (i + 1) + " for: " + pointedPrdInstPID);
                // The instance type passed decides the fastener handling inside the reroute
                // lookup.
                findRerouteItemAndAddToUpdateMap(wsContext, updateAction, pointedPrdRefPID, pointedPrdRefLID, candPrdRefPID, candPrdRefLID, pointedPrdInstPID, pointedPrdInstLID, candPrdInstPID, candPrdInstType, UpdateReportConstants.ImplementedChange.Unknown, realizedObjPID, CAInfoExtractor.CALogEventType.ReplaceInstance);
            }
        }
        logContext.println("End of processReplacedInstances");
    }

    /**
     * Each evolve event becomes an EvolveInstance reroute. The splitUpdate related event supplies
     * the pointed side and the evolve event's own target is the candidate. The change kind is
     * fixed as Evolve.
     */
    private void processEvolvedInstances(WebServiceContext wsContext, List<CALogEvent> evolveInstanceEvents) throws Exception {
        logContext.println("Start of processEvolvedInstances...");

        MfgItemConstants.UpdateAction updateAction = MfgItemConstants.UpdateAction.EvolveInstance;
        String evolvedFrmPrdInstPID;
        String evolvedTgtPrdInstPID;
        String evolvedTgtPrdInstLID;
        String evolvedFrmPrdRefPID, evolvedTgtPrdRefPID, evolvedFrmPrdRefLID, evolvedTgtPrdRefLID;
        String evolvedFrmPrdInstType;
        CALogEvent splitUpdateEvent;

        for (int i = 0; i < evolveInstanceEvents.size(); i++) {
            CALogEvent evolveInstanceEvent = evolveInstanceEvents.get(i);
            String realizedObjPID = evolveInstanceEvent.getRealizedActivityORFlowdownPathPID();

            List<CALogEvent> relatedEvents = evolveInstanceEvent.getRelatedEvents();

            // Reset per event so one event never reuses the related event of another.
            splitUpdateEvent = null;

            for (CALogEvent relatedEvent : relatedEvents) {
                if (relatedEvent.getRelatedEventName().equalsIgnoreCase("splitUpdate")) {
                    splitUpdateEvent = relatedEvent;
                }
            }

            // The evolve event's own target and reference form the candidate side passed below.
            evolvedFrmPrdInstPID = evolveInstanceEvent.getTargetPhysicalId();
            evolvedFrmPrdRefPID = evolveInstanceEvent.getInstanceOfPhysicalId();
            evolvedFrmPrdRefLID = evolveInstanceEvent.getInstanceOfLogicalId();

            // The splitUpdate target is passed as the pointed side, whose implementing Mfg
            // instances get rerouted.
            evolvedTgtPrdInstPID = splitUpdateEvent.getTargetPhysicalId();
            evolvedTgtPrdInstLID = splitUpdateEvent.getTargetLogicalId();
            evolvedTgtPrdRefPID = splitUpdateEvent.getInstanceOfPhysicalId();
            evolvedTgtPrdRefLID = splitUpdateEvent.getInstanceOfLogicalId();

            evolvedFrmPrdInstType = evolveInstanceEvent.getTargetType();
            logContext.println("Processing evolvedInstance-" + (i + 1) + " for: " + evolvedTgtPrdInstPID);
            // Argument order is target first and from second, which makes the splitUpdate side the
            // pointed one.
            findRerouteItemAndAddToUpdateMap(wsContext, updateAction, evolvedTgtPrdRefPID, evolvedTgtPrdRefLID, evolvedFrmPrdRefPID, evolvedFrmPrdRefLID, evolvedTgtPrdInstPID, evolvedTgtPrdInstLID, evolvedFrmPrdInstPID, evolvedFrmPrdInstType, UpdateReportConstants.ImplementedChange.Evolve, realizedObjPID, CAInfoExtractor.CALogEventType.EvolveInstance);
        }
        logContext.println("End of processEvolvedInstances");
    }

    /**
     * Each configured move becomes an EvolveInstance reroute. Unlike evolve, the event's own
     * target is the pointed side and the splitCreate related event's target is the candidate. The
     * change kind is fixed as ConfiguredMove.
     */
    private void processConfiguredMoveInstances(WebServiceContext wsContext, List<CALogEvent> configMoveInstanceEvents) throws Exception {
        logContext.println("Start of processConfiguredMoveInstances...");

        // Configured moves share the EvolveInstance update action with evolve events.
        MfgItemConstants.UpdateAction updateAction = MfgItemConstants.UpdateAction.EvolveInstance;
        String cfgMoveFrmPrdInstPID;
        String cfgMoveFrmPrdInstLID;
        String cfgMoveTgtPrdInstPID;
        String cfgMoveFrmPrdRefPID, cfgMoveTgtPrdRefPID, cfgMoveFrmPrdRefLID, cfgMoveTgtPrdRefLID;
        String cfgMoveTgtPrdInstType;

        CALogEvent modifyUpdateEvent = null;
        CALogEvent splitCreateEvent;
        for (int i = 0; i < configMoveInstanceEvents.size(); i++) {
            CALogEvent cfgMoveInstEvent = configMoveInstanceEvents.get(i);
            String realizedObjPID = cfgMoveInstEvent.getRealizedActivityORFlowdownPathPID();

            List<CALogEvent> relatedEvents = cfgMoveInstEvent.getRelatedEvents();

            // Only splitCreateEvent is reset per event; modifyUpdateEvent keeps its value from
            // earlier events.
            splitCreateEvent = null;

            for (CALogEvent relatedEvent : relatedEvents) {
                String relatedEventName = relatedEvent.getRelatedEventName();
                if (relatedEventName.equalsIgnoreCase("modifyUpdate")) {
                    modifyUpdateEvent = relatedEvent;
                }
                if (relatedEventName.equalsIgnoreCase("splitCreate")) {
                    splitCreateEvent = relatedEvent;
                }
            }

            // The candidate instance, reference and instance type all come from the splitCreate
            // related event.
            cfgMoveTgtPrdInstPID = splitCreateEvent.getTargetPhysicalId();
            cfgMoveTgtPrdRefPID = splitCreateEvent.getInstanceOfPhysicalId();
            cfgMoveTgtPrdRefLID = splitCreateEvent.getInstanceOfLogicalId();

            // The moved instance, which is the event's own target, is the pointed side.
            cfgMoveFrmPrdInstPID = cfgMoveInstEvent.getTargetPhysicalId();
            cfgMoveFrmPrdInstLID = cfgMoveInstEvent.getTargetLogicalId();
            cfgMoveFrmPrdRefPID = cfgMoveInstEvent.getInstanceOfPhysicalId();
            cfgMoveFrmPrdRefLID = cfgMoveInstEvent.getInstanceOfLogicalId();

            cfgMoveTgtPrdInstType = splitCreateEvent.getTargetType();
            logContext.println("Processing cfgMoveEvent-" + (i + 1) + " for: " + cfgMoveFrmPrdInstPID);

            // Argument order makes the moved instance the pointed side and the split-created
            // instance the candidate.
            findRerouteItemAndAddToUpdateMap(wsContext, updateAction, cfgMoveFrmPrdRefPID, cfgMoveFrmPrdRefLID, cfgMoveTgtPrdRefPID, cfgMoveTgtPrdRefLID, cfgMoveFrmPrdInstPID, cfgMoveFrmPrdInstLID, cfgMoveTgtPrdInstPID, cfgMoveTgtPrdInstType, UpdateReportConstants.ImplementedChange.ConfiguredMove, realizedObjPID, CAInfoExtractor.CALogEventType.ConfiguredMove);
        }
        logContext.println("End of processConfiguredMoveInstances");
    }

    /**
     * Removes every scoped sub-assembly entry whose value equals the given id.
     */
    public void removePointedEntriesFromScopedSAs(String pointedMfgInst) throws Exception {
        // Matching keys are collected first and removed afterwards, because removing from the map
        // while streaming over its entries would throw ConcurrentModificationException.
        Set<String> scopedSAsToBeRemoved = _scopedSubAssembliesMap.entrySet().stream().filter(scopedSAMapEntry -> pointedMfgInst.equals(scopedSAMapEntry.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());

        for (String pAlternateScopedSAs : scopedSAsToBeRemoved) {
            _scopedSubAssembliesMap.remove(pAlternateScopedSAs);
        }
    }

    /**
     * Reroutes every Mfg instance that implements the pointed Prd instance to the matching
     * candidate occurrence. It derives the Mfg item status from the scoped Mfg items of both
     * references, finds the implementers by PID then by LID, and resolves a candidate path per
     * implementer. Each implementer gets its own report entry, including any error.
     */
    private void findRerouteItemAndAddToUpdateMap(WebServiceContext wsContext, MfgItemConstants.UpdateAction updateAction, String pointedPrdRefPID, String pointedPrdRefLID, String candPrdRefPID, String candPrdRefLID, String pointedPrdInstPID, String pointedPrdInstLID, String candPrdInstPID, String candPrdInstPType, UpdateReportConstants.ImplementedChange prdChange, String realizedObjPID, CAInfoExtractor.CALogEventType eventType) throws Exception {
        logContext.println("Start findRerouteItemAndAddToUpdateMap");
        logContext.println("pointedPrdRefPID: " + pointedPrdRefPID + ", pointedPrdInstPID: " + pointedPrdInstPID + ", pointedPrdInstLID: " + pointedPrdInstLID);
        logContext.println("candPrdRefPID   : " + candPrdRefPID + ", cfgCandPrdInstPID: " + candPrdInstPID);
        logContext.println("PointedPrd  : " + _customCache.getRefTitleWithRevNInstTitle(pointedPrdRefPID, pointedPrdInstPID));
        logContext.println("CandidatePrd: " + _customCache.getRefTitleWithRevision(candPrdRefPID));
        // The fastener test uses the candidate instance type and only changes how an unmatched
        // pointed path is treated.
        boolean isFastener = TypesUtil.isGivenTypeBelongingToTargetType(wsContext, candPrdInstPType, "FastenerInstance");
        String pointedMfgRefPID = "";
        String pointedMfgPUPID = "";

        //==== Get the pointedMfgItem & candMfgItem to get the Mfg ItemStatus ====//
        String candMfgRefPID = "";
        MfgItemConstants.MfgItemStatus mfgItemStatus;

        logContext.printlnDebug("1. Getting Mfg scoped to Pointed & CandPrds to obtain the MfgItemStatus");

        // Only the first Mfg item scoped to each reference is used; an empty list leaves the PID
        // as "".
        List<String> pointedMfgRefPIDsList = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(pointedPrdRefPID);
        List<String> candMfgRefPIDsList = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(candPrdRefPID);

        if (pointedMfgRefPIDsList.size() > 0)
            pointedMfgRefPID = pointedMfgRefPIDsList.get(0);
        if (candMfgRefPIDsList.size() > 0)
            candMfgRefPID = candMfgRefPIDsList.get(0);

        // The status call depends on whether the pointed reference has a scoped Mfg item: the
        // "withSL" variant when it does, the plain variant when it does not.
        if (UIUtil.isNotNullAndNotEmpty(pointedMfgRefPID)) {
            mfgItemStatus = _mfgItemUtil.getRerouteStatusOfILwithSL(pointedPrdRefPID, pointedPrdRefLID, "", candPrdRefPID, candPrdRefLID, "");
        } else
            mfgItemStatus = _mfgItemUtil.getRerouteStatusOfIL(pointedPrdRefPID, pointedPrdRefLID, "", candPrdRefPID, candPrdRefLID, "");

        // Only replace events pass Unknown. For them the change kind is derived from the status
        // and the candidate's scoped Mfg items.
        if (prdChange == UpdateReportConstants.ImplementedChange.Unknown) {
            prdChange = _mfgItemUtil.getPrdChangeFromMfgItemStatus(mfgItemStatus, candMfgRefPIDsList);
            // For replace events, scoped sub-assembly entries whose value equals the pointed
            // reference PID are removed.
            removePointedEntriesFromScopedSAs(pointedPrdRefPID);
        }

        logContext.printlnDebug("2. Getting Mfgs implementing the pointedPrdInstance...");

        // Looked up by PID first; the LID fallback below runs only when no Mfg instance is found.
        Map<String, Object> implementedMfgInstInfo = pushModeExpandHelper.getImplementingMfgInstInfo(pointedPrdInstPID);
        // fall back to the LID when no implementing item is found with the PID
        if (((List<String>) implementedMfgInstInfo.get("mfgInstancePIDs")).size() <= 0) {
            logContext.println("-----> Implementing item not found with PID, trying with LID !");
            implementedMfgInstInfo = pushModeExpandHelper.getImplementingMfgInstInfo(pointedPrdInstLID);
        }

        // The instance and both path lists are paired by index in the loop below.
        List<String> mfgInstancePIDs = (List<String>) implementedMfgInstInfo.get("mfgInstancePIDs");
        logContext.printlnDebug("No of Mfgs obtained implemeting the pointedPrdInst: " + mfgInstancePIDs.size());

        List<String> mfgPrdOccPathLIDs = (List<String>) implementedMfgInstInfo.get("prdOccPathLIDs");
        List<String> mfgPrdOccPathPIDs = (List<String>) implementedMfgInstInfo.get("prdOccPathPIDs");

        //Get FastenInstance PID of given Mfg Occurrence(only peek, it should be amongst the Mfg instances)
        String fastenInstMfgPID = getFastenInstPIDIfExists(mfgInstancePIDs);

        // The fasten PID is taken once here and passed with every reroute entry for this pointed
        // instance.
        String mfgPntdPathLID;
        String mfgPrdOccPathPID;
        // No implementer gives a global warning, unless the pointed instance already sits in the
        // pointed-instance cache filled by an earlier reroute.
        if (mfgPrdOccPathLIDs.size() == 0) {
            if (null != mfgItemsUpdateReportInfo) {
                Set<String> dummyCacheOfPointedInstPIDs = (Set<String>) wsContext.getCustomData("DummyCacheOfPointedInstPIDs");
                if(!dummyCacheOfPointedInstPIDs.contains(pointedPrdInstPID)) {
                    UpdateReportUtils.addToGlobalReportWarnList(wsContext, "PushModeUpdateWarn_ImplementingMfgNotFound", new String[]{pointedPrdInstPID, eventType.name()});
                }
            }
        } else {

            // Each implementer is handled inside its own try, so one failure is reported against
            // that Mfg item and the loop moves on to the next.
            for (int i = 0; i < mfgPrdOccPathLIDs.size(); i++) {
                String mfgPID = "";
                String mfgPUID = "";
                String mfgTitle = "";
                // Stays empty only if an exception is thrown before the first put; the finally
                // block uses that to skip the report.
                Map<String, Object> freshUpdateInfoMap = new HashMap<>();

                String candPrdOccPathPID = "";
                Exception eReport = null;
                String errorMsg = "";
                // Any exception here, including the MBOMUpdateException thrown on a path count
                // mismatch, is caught below and turned into an error report entry.
                try {
                    mfgPID = mfgInstancePIDs.get(i);
                    mfgPntdPathLID = mfgPrdOccPathLIDs.get(i);
                    mfgPrdOccPathPID = mfgPrdOccPathPIDs.get(i);

                    mfgTitle = _customCache.getInstTitleWithRefTitleNRev(mfgPID);
                    logContext.printlnDebug(String.format("3.%02d.  Processing Mfg-%s: %s", i + 1, mfgPID, mfgTitle));
                    freshUpdateInfoMap.put(UpdateReportConstants.OldImplementingInstPID, mfgPID);
                    freshUpdateInfoMap.put(UpdateReportConstants.OldImplementedOccPath, mfgPrdOccPathPID);
                    freshUpdateInfoMap.put("ImplementedChange", prdChange);
                    freshUpdateInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, realizedObjPID);

                    logContext.printlnDebug("  3." + String.format("%02d", i + 1) + ".a. Finding candPrdOccPathPID of Mfg through pointedPrdLID-" + mfgPntdPathLID + ", prdPID-" + mfgPrdOccPathPID);
                    String pUnsetCandPrdOccPathPIDwithSL = "";
                    // Returns -1 when no path element matches. Otherwise the count must equal the
                    // number of elements in the pointed LID path for the candidate lookup to run;
                    // any other count throws. Example: pointed path "a,b,c" with a count of 3
                    // looks up the candidate, while a count of 2 throws.
                    int noOfPathElementsMatchingWithGivenPathLID = pushModeExpandHelper.getNoOfPathElementsMatchingWithGivenPathLID(mfgPntdPathLID);
                    if(noOfPathElementsMatchingWithGivenPathLID == -1) {
                        if (!isFastener) {
                            logContext.println("  WARNING! No LIDs found matching the given LID, Ignoring this MfgItem for update.", XLogger.Level.WARN);
                            // This continue still runs the finally block, so a report entry
                            // without a new occurrence path is recorded for the skipped Mfg item.
                            continue;
                        }
                        logContext.println("  WARNING! No LIDs found matching the given LID, treating pointedPath itself as candidatePath.", XLogger.Level.WARN);
                        // For fasteners an unmatched pointed path is kept as the candidate, so the
                        // reroute targets the same occurrence.
                        candPrdOccPathPID = mfgPrdOccPathPID;
                    }
                    else if(mfgPntdPathLID.split(",").length == noOfPathElementsMatchingWithGivenPathLID)
                        candPrdOccPathPID = pushModeExpandHelper.getCandPrdOccPathPIDUsingPntdPathLID(candPrdInstPID, mfgPntdPathLID);
                    else
                        throw new MBOMUpdateException("  ERROR! More than one matching candPrdOccPathPIDs found: "+noOfPathElementsMatchingWithGivenPathLID);

                    // The report records the candidate path even when it equals the old one, as in
                    // the fastener case.
                    freshUpdateInfoMap.put(UpdateReportConstants.NewImplementedOccPath, candPrdOccPathPID);

                    logContext.println("      candPrdOccPathPID   obtained: " + candPrdOccPathPID);
                    logContext.println("      candPrdOccPathTitle obtained: " + _customCache.getInstTitleWithRefTitleNRev(candPrdOccPathPID));

                    // add the reroute entry for this Mfg item
                    logContext.printlnDebug("  3." + String.format("%02d", i + 1) + ".b. Adding reroute mapEntry to updateMap for Mfg");
                    Map<String, Object> mfgInfo = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mfgPID));
                    // The status name, candidate reference, its scoped Mfg items and the shared
                    // fasten PID all go with this entry.
                    addRerouteItemToMbomUpdateMap(wsContext, updateAction, mfgInfo, mfgPID, mfgItemStatus.name(), candPrdRefPID, candMfgRefPIDsList, candPrdOccPathPID, mfgPrdOccPathPID, realizedObjPID, fastenInstMfgPID);
                } catch (Exception e) {
                    eReport = e;
                    // The localized message names the failing Mfg item; the exception itself is
                    // kept for the error entry.
                    errorMsg = CommonUtils.getNLSMessage(wsContext,"PushModeMBOMUpdate_FindingRerouteCandFail",new String[]{mfgTitle});
                } finally {
                    // Runs for every implementer, including failures and skips. If mfgPID was
                    // never set, the lookup uses "".
                    Map<String, Object> mfgInfo = new HashMap<>(pushModeExpandHelper.getMfgInstanceInfo(mfgPID));
                    boolean isFasten = (Boolean) mfgInfo.get("isFasten");
                    boolean isRemoveMaterial = (Boolean) mfgInfo.get("isRemoveMaterial");
                    boolean isMfgPart = (Boolean) mfgInfo.get("isMfgPart");

                    // No report for remove-material items, when report info is not being
                    // collected, or when the map is empty because an exception came before the
                    // first put.
                    if (null != mfgItemsUpdateReportInfo && !isRemoveMaterial && freshUpdateInfoMap.size() > 0){
                        freshUpdateInfoMap.put("isFastenItem", isFasten);
                        Map<String, Object> reportInfo = updateReportHelper.getReportInfo(freshUpdateInfoMap);
                        mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(mfgPID, realizedObjPID), reportInfo);

                        // The error is attached only when the catch block set a message.
                        if(UIUtil.isNotNullAndNotEmpty(errorMsg))
                            updateReportHelper.addErrorMapEntryToItemReportInfo(reportInfo, eReport, errorMsg);

                        // Any report entry keyed by the pointed instance is dropped, and the
                        // instance is added to the pointed-instance cache. Later "implementing Mfg
                        // not found" warnings are then suppressed for it in both delete and
                        // reroute handling.
                        mfgItemsUpdateReportInfo.remove(pointedPrdInstPID);
                        Set<String> dummyCacheOfPointedInstPIDs = (Set<String>) wsContext.getCustomData("DummyCacheOfPointedInstPIDs");
                        dummyCacheOfPointedInstPIDs.add(pointedPrdInstPID);
                    }
                }
            }
        }

        logContext.println("End findRerouteItemAndAddToUpdateMap");
    }
}
