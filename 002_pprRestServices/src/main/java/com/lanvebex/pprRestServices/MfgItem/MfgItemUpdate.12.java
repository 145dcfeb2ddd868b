package com.lanvebex.pprRestServices.MfgItem;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.FastenUpdateForNewFastener;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseAllowedStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ReviseBehaviorChecks;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAllowedStatus;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Revises, replaces and reroutes manufacturing parts affected by a fasten update. Every instance
 * and reference it creates is appended to the "instancesAndReferences" list held in
 * _fastenUpdateResult.
 */
public class MfgItemUpdate {
    private LogContext logContext = null;
    Map<String, Object> _fastenUpdateResult = null;
    private MfgItemUtil _mfgItemUtil;
    private MfgItemCAUtil _mfgItemCAUtil;
    private CustomCache _customCache;
    private boolean isUpdateWithEffectivity = false;
    private boolean _isCreationOnly = false;
    private boolean _bOneDelmiaAggregationMode = true;
    private FastenUpdateForNewFastener _fastenUpdateForNewFastener;
    private ReviseBehaviorChecks _reviseBehvrChecks;
    
    
    /**
     * Maps an original reference PID to the PID of its revision. Lookups here make later steps
     * attach to the revised parent instead of the old one.
     */
    Map<String, String>    _cacheOfRevisedMfgItems = null;
    private Map<String, String> _cacheOfDeletedMbomInstances = null;
    private Map<String, String> _cacheOfReplacedMbomInstances = null;
    private Map<String, String> _cacheOfEvolvedMbomInstances = null;
    /**
     * Maps an old MfgPart instance PID to the instance that replaced it through revision. This
     * stops the same instance from being revised twice within one update.
     */
    private Map<String, String> _cacheOfMfgPartInstsReplacedByRev;
    
    private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;

    
    /**
     * Builds a map from parent MfgPart instance PID to its implement-link info, covering only the
     * parents that may be revised. Fasten entries are skipped. The map is empty when no parent
     * qualifies.
     */
    private Map<String, LinkRelationInformation> getMfgPartILsInfo(WebServiceContext context, Map<String, Object> mfgPartInfos) throws Exception {
        logContext.printlnDebug("Start getMfgPartILsInfo()");
        
        //get all the needed MfgPart's ImplementLink Info
        Map<String, LinkRelationInformation> ILsInfoByPid = new HashMap<>();
        List<String> pidsToQuery = new ArrayList<>();
        
        for (String key : mfgPartInfos.keySet()) {
            List<Map<String, Object>> infoList = (List<Map<String, Object>>) mfgPartInfos.get(key);
            for (int i = 0; i < infoList.size(); i++) {
                Map<String, Object> info = infoList.get(i);
                // These casts unbox Boolean values, so each of the three flags must be present in
                // every info map or a NullPointerException follows.
                boolean isFasten = (boolean) info.get("isFasten");
                boolean isRemoveMaterial = (boolean) info.get("isRemoveMaterial");
                boolean isMfgPart = (boolean)info.get("isMfgPart");
                if (isFasten) {
                    continue;
                }
                
                String mbomUpdateAction = (String) info.get("MbomUpdateAction");
                String instancePID = (String) info.get("instancePID");
                String referencePID = (String) info.get("referecePID");
                String parentInstancePID = null;
                String parentReferencePID = null;
                if (UpdateAction.Create.toString().equals(mbomUpdateAction)) {
                    // A newly created item only queries its own links when new fasteners revise
                    // the impacted parts and the item is itself an MfgPart.
                    if(_fastenUpdateForNewFastener == FastenUpdateForNewFastener.ReviseImpactedMfgParts && isMfgPart) {
                        parentInstancePID = instancePID;
                        parentReferencePID = referencePID;
                    }
                } else if (!_isCreationOnly && isRemoveMaterial) {
                    //get the parent mfgpart of the removed material
                    String aggByPath = (String) info.get("aggregatedByPath");
                    // The depth argument 1 selects the direct parent in the aggregatedByPath.
                    Map<String, String> parentInfoFromAggByPath = CommonUtils.getParentInfoFromAggByPath(aggByPath, 1);
                    parentInstancePID = parentInfoFromAggByPath.get("instancePID");
                    parentReferencePID = parentInfoFromAggByPath.get("referecePID");
                    
                    //skip the parent instances that are deleted or replaced
                    if(_cacheOfDeletedMbomInstances.keySet().contains(parentInstancePID) || _cacheOfReplacedMbomInstances.keySet().contains(parentInstancePID)){
                        continue;
                    }
                }
                
                //accumulate the pids to query ILs
                if(UIUtil.isNotNullAndNotEmpty(parentInstancePID) && UIUtil.isNotNullAndNotEmpty(parentReferencePID)) {
                    // Only revisable parents are queried, because only those will later get their
                    // implement link rerouted.
                    if(_mfgItemCAUtil.isReviseAllowed(parentReferencePID, _reviseBehvrChecks, _mfgItemNCACntrlInfoMap) == ReviseAllowedStatus.OK_AllowedToRevise) {
                        pidsToQuery.add(parentInstancePID);
                    }
                }
            }
        }
        
        if (pidsToQuery.size() > 0) {
            // The results are matched to pidsToQuery by position, so the returned list must keep
            // the same order and size as the PIDs passed in.
            List<LinkRelationInformation> mfgItemImplementLinksRelInfo = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(context, pidsToQuery, new boolean[] { false, false, false, false });
            for (int i = 0; i < pidsToQuery.size(); i++) {
                ILsInfoByPid.put(pidsToQuery.get(i), mfgItemImplementLinksRelInfo.get(i));
            }
        }
        logContext.printlnDebug("End getMfgPartILsInfo()");
        return ILsInfoByPid;
    }

    /**
     * Inserts the fastener reference under a common parent taken from the aggregatedByPaths of the
     * non-fasten, non-remove-material entries, revising parents first when needed. Returns the PID
     * of the new instance.
     */
    private String newFastenCreation_Option1_ReuseExistingFasten(WebServiceContext context, List<Map<String, Object>> list, String referencePID, String instancePID, Map<String, Object> updateInfo) throws Exception{
        //revise parent if needed & get the parent of this new mbom updated content
        String aggByPath;
        String parentInstancePID;
        String parentInstanceLID;
        
        // A TreeSet removes duplicate paths and sorts them.
        Set<String> aggByPaths = list.stream().filter(info -> {
            boolean isFasten = (boolean) info.get("isFasten");
            boolean isRemoveMaterial = (boolean) info.get("isRemoveMaterial");
            if(isFasten || isRemoveMaterial) {
                return false;
            }
            return true;
        }).map(info -> {
            return (String)info.get("aggregatedByPath");
        }).collect(Collectors.toCollection(TreeSet::new));
        
        // When all entries share one path, the first list entry supplies the parent instance. That
        // entry comes from the unfiltered list, so it may not be one of the entries that produced
        // the path.
        if(aggByPaths.size() == 1) {
            aggByPath = aggByPaths.iterator().next();
            Map<String, Object> firstInfo = list.get(0);
            parentInstancePID = (String)firstInfo.get("instancePID");
            parentInstanceLID = (String)firstInfo.get("instanceLID");
        }else {
            // If the filter removed every entry, the set is empty and this throws.
            String shotrestAggByPath = aggByPaths.stream().reduce(CommonUtils::getShortestAggByPath).orElseThrow(() -> new MBOMUpdateException("AggByPathsSet can never be empty"));
            try {
                // Each path element has the form "PID/LID" and is comma-separated. For the
                // shortest path itself, the element taken is the one between its last two commas.
                // For a longer path, it is the element just past the shared prefix.
                String instanceInfo = aggByPaths.stream().filter(candidate -> candidate.startsWith(shotrestAggByPath)).map(candidate -> {
                    int substringStart = -1;
                    int substringEnd = -1;
                    if(candidate.equals(shotrestAggByPath)) {
                        substringEnd = candidate.lastIndexOf(",");
                        substringStart = candidate.lastIndexOf(",",  substringEnd - 1) + 1;                        
                    }else {
                        substringStart = shotrestAggByPath.length() + 1;
                        substringEnd = candidate.indexOf(",", substringStart);
                    }
                    return candidate.substring(substringStart, substringEnd);
                }).findFirst().orElse("");
                // An element without "/" cannot be split into PID and LID, so it is rejected.
                if(!instanceInfo.contains("/")) throw new MBOMUpdateException("Failed to find instanceInfo from shotrestAggByPath");
                String[] pidParts = instanceInfo.split("/");
                parentInstancePID = pidParts[0]; // = PID
                parentInstanceLID = pidParts[1];
            }finally {
                // The shortest path is recorded even when extraction throws. The exception still
                // propagates.
                aggByPath = shotrestAggByPath;
            }
        }
        String lastPIDFromPath = CommonUtils.getLastPIDFromPath(aggByPath);
        
        // A parent configured with evolution criteria can only be changed by an update that
        // carries effectivity.
        if(_customCache.isConfiguredWithEvolCriteria(lastPIDFromPath) && !isUpdateWithEffectivity) {
            String instTitleWithRefTitleNRev = _customCache.getInstTitleWithRefTitleNRev(instancePID);
            String refTitleWithRevision = _customCache.getRefTitleWithRevision(referencePID);
            String refTitleWithRevision1 = _customCache.getRefTitleWithRevision(lastPIDFromPath);
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "FastenNewOptn1Fail_ParentCnfgdWithEvolNUpdateWithoutEff", 
                    new String[] { refTitleWithRevision, instTitleWithRefTitleNRev, refTitleWithRevision1}));
        }
        // Passing true lets isUpdateAllowed throw by itself when the update is refused. Any other
        // non-OK result is treated as an error here.
        UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(lastPIDFromPath, true, _mfgItemNCACntrlInfoMap);
        if(UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
            throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
        }
        
        // Revising parents can change which instance is current, so the returned PID replaces the
        // one found above.
        parentInstancePID = getInstPIDByRevisingParents(context, parentInstancePID, parentInstanceLID, aggByPath, updateInfo);
        
        //use the revised parent if it was already revised
        if(_cacheOfRevisedMfgItems.containsKey(lastPIDFromPath)) {
            lastPIDFromPath = _cacheOfRevisedMfgItems.get(lastPIDFromPath);
        }
        
        // The insertion goes under the revised parent reference when one exists.
        String resultingInstancePID = InstanceAuthUtilLWC.insertExistingRefInternal(context, lastPIDFromPath, referencePID, null, _bOneDelmiaAggregationMode);
        Map newInstNavBus = AttributesUtilLWC.getAttributesByINavBus(context, resultingInstancePID, null);
        Map attributesValue = (Map) newInstNavBus.get("attributesValue");
        
        ((List)_fastenUpdateResult.get("instancesAndReferences")).add(newInstNavBus);
        return (String)attributesValue.get("PID");
    }

    /**
     * Option 2 handles a new fastener by revising the impacted MfgPart and rerouting its implement
     * link.
     */
    private String newFastenCreation_Option2_ReivseImpactedMfgPart(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo, 
            Map<String, LinkRelationInformation> ilInfoByInstancePID) throws Exception{
        return reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(context, mfgPartInfo, updateInfo, ilInfoByInstancePID);
    }
    
    /**
     * Decides how to treat one MfgPart using the caches of deleted, replaced and evolved
     * instances, then reroutes its implement link to the revised instance. Deleted and replaced
     * parts return an empty string and are not rerouted.
     */
    private String reviseReplaceNRerouteMfgPart_IfNotRevisedInMbomUpdate(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo, 
            Map<String, LinkRelationInformation> ilInfoByInstancePID)
            throws Exception
    {
        String referencePID = (String)mfgPartInfo.get("referecePID");
        String instancePID = (String)mfgPartInfo.get("instancePID");
        String aggByPath = (String)mfgPartInfo.get("aggregatedByPath");
        String refNInstTitles = _customCache.getRefTitleWithRevNInstTitle(referencePID, instancePID);
        
        String revisedInstancePID = "";
        if(_cacheOfDeletedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is already deleted as part of mbomUpdate, so skipping it!");
        } else if(_cacheOfReplacedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is already revised as part of mbomUpdate, so skipping it!");
            String mfgPartInstPID = _cacheOfReplacedMbomInstances.get(instancePID);
        }
        else if(_cacheOfEvolvedMbomInstances.keySet().contains(instancePID)) {
            logContext.println("    MfgPart is evolved as part of mbomUpdate, now revising it for new evolvedInstance!");
            // The revision works on the evolved instance, while oldInstancePID keeps the original
            // PID as the cache key.
            mfgPartInfo.put("instancePID", _cacheOfEvolvedMbomInstances.get(instancePID));
            mfgPartInfo.put("oldInstancePID", instancePID);
            revisedInstancePID = reviseMfgPartRecursivelyNAssociatedResPrd(context, mfgPartInfo, updateInfo);
        }
        else {
            logContext.println("    MfgPart is not revised as part of mbomUpdate, revising it now..");
            mfgPartInfo.put("oldInstancePID", instancePID);
            revisedInstancePID = reviseMfgPartRecursivelyNAssociatedResPrd(context, mfgPartInfo, updateInfo);
        }
            
        logContext.println("\n =====> ReRouting IL of RevisedMfgPart...");
        // Rerouting happens only when a different instance resulted. The link info is looked up by
        // the original instance PID, so it must be present in ilInfoByInstancePID.
        if (UIUtil.isNotNullAndNotEmpty(revisedInstancePID) && !revisedInstancePID.equals(instancePID)) {
            LinkRelationInformation linkRelationInformation = ilInfoByInstancePID.get(instancePID);
            String pointedOccPath = NavBusUtil.getPointedOccPath(linkRelationInformation);
            _mfgItemUtil.rerouteImplementLink(revisedInstancePID, pointedOccPath, _fastenUpdateResult);
        }
        return revisedInstancePID;
    }

    
    /**
     * Revises the MfgPart reference, revising its parents first when needed, and replaces the
     * instance's reference with the new revision. It returns the instance PID to use afterwards.
     * Read-write items return their own PID unchanged. Other refusal statuses, and null input,
     * return an empty string.
     */
    private String reviseMfgPartRecursivelyNAssociatedResPrd(WebServiceContext context, Map<String, Object> mfgPartInfo, Map<String, Object> updateInfo) throws Exception {
        String revisedInstancePID = "";
        if(mfgPartInfo == null) {
            return revisedInstancePID;
        }
        String aggByPath = (String)mfgPartInfo.get("aggregatedByPath");
        String instancePID = (String)mfgPartInfo.get("instancePID");
        String instanceLID = (String)mfgPartInfo.get("instanceLID");  
        String referencePID = (String)mfgPartInfo.get("referecePID");
        String refTitleWithRevision = _customCache.getRefTitleWithRevision(referencePID);
        String parentRefPIDFromAggByPath = CommonUtils.getParentRefPIDFromAggByPath(aggByPath, 1);
        ReviseAllowedStatus status = _mfgItemCAUtil.isReviseAllowed(referencePID, _reviseBehvrChecks, _mfgItemNCACntrlInfoMap);
        if(status == ReviseAllowedStatus.OK_AllowedToRevise) {
            // This cache is keyed by the old instance PID, so a part that was already revised
            // through another path reuses that result.
            if(_cacheOfMfgPartInstsReplacedByRev.keySet().contains(instancePID)) {
                logContext.println("    MfgPart '"+refTitleWithRevision+"' is already revised & replaced!" );
                revisedInstancePID = _cacheOfMfgPartInstsReplacedByRev.get(instancePID);            
            }
            else {
                logContext.println("    MfgPart '"+refTitleWithRevision+"' is in read-only state, revising it.." );
                
                // The same evolution-criteria rule as for new fasteners applies to the direct
                // parent.
                if(_customCache.isConfiguredWithEvolCriteria(parentRefPIDFromAggByPath) && !isUpdateWithEffectivity) {
                    String refTitleWithRevision1 = _customCache.getRefTitleWithRevision(parentRefPIDFromAggByPath);
                    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "ReviseErr_ParentCnfgdWithEvolNUpdateWithoutEff", 
                            new String[] { refTitleWithRevision, refTitleWithRevision1}));
                }
                
                //revise parent if needed & get the revised parent MbomInstance
                UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(parentRefPIDFromAggByPath, true, _mfgItemNCACntrlInfoMap);
                if(UpdateAllowedStatus.OK_Allowed != isUpdateAllowed) {
                    throw new MBOMUpdateException(CommonUtils.getNLSMessage(context, "Exception should have been thrown from isUpdateAllowed()"));
                }
                
                // The returned value is used as the target of the reference replacement below.
                String pidNlidOfRevisedParent = getInstPIDByRevisingParents(context, instancePID, instanceLID, aggByPath, updateInfo);
                if(_cacheOfRevisedMfgItems.containsKey(parentRefPIDFromAggByPath)) {
                    String revisedParentReferencePID = _cacheOfRevisedMfgItems.get(parentRefPIDFromAggByPath);
                }
                String resultingRevItemPID = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, referencePID, _fastenUpdateResult, _mfgItemNCACntrlInfoMap);
                revisedInstancePID = CommonUtils.replaceReferenceForInstance(context, pidNlidOfRevisedParent, resultingRevItemPID, isUpdateWithEffectivity, _fastenUpdateResult);
                
                String oldInstancePID = (String) mfgPartInfo.get("oldInstancePID");
                // The key is oldInstancePID, which callers must set before calling. A missing
                // value would store a null key.
                _cacheOfMfgPartInstsReplacedByRev.put(oldInstancePID, revisedInstancePID);
            }
        } else if (status == ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState
                || status == ReviseAllowedStatus.KO_ItemCntrldByInputCA_AndInReadWriteState
                || status == ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState) {
            // An item already open for edit needs no revision, so it is used as it stands.
            logContext.println("    MfgPart '"+refTitleWithRevision+"' is in read-write state, ignoring it.." );
            revisedInstancePID = instancePID;
        }
        return revisedInstancePID;
    }
}
