package com.lanvebex.pprRestServices.utils;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

/**
 * Builds one map of pull-mode MBOM updates, keyed by product occurrence path, from the BI status
 * of a root product against a root manufacturing item. It holds state across calls, so use one
 * instance per fetch.
 */
public class PullModeMfgItemUpdate {
    private String _rootProductPID = "";
    private String _rootMfgItemPID = "";
    PLMxReferenceEntity _rootPrdEntity = null;
    PLMxReferenceEntity _rootMfgEntity = null;

    private MfgItemUtil _mfgItemUtil = null;
    /**
     * Paths rerouted onto a scope that points to an old revision. New-item detection skips their
     * descendants.
     */
    private List<String> _scopedPrdOccPaths = null;
    /**
     * Every candidate path handed to the reroute handling, whatever branch it then takes. New-item
     * detection reads this, so it has to be filled first.
     */
    private List<String> _reroutedPrdOccPaths = null;

    public PullModeMfgItemUpdate(WebServiceContext icontext, String irootProductPID, String irootMfgItemPID) {
        _rootProductPID = irootProductPID;
        _rootMfgItemPID = irootMfgItemPID;
        _mfgItemUtil = new MfgItemUtil();
        _scopedPrdOccPaths = new ArrayList<String>();
        _reroutedPrdOccPaths = new ArrayList<String>();

        // If opening either root fails, the exception is swallowed and the root entities stay
        // null. Later business-logic calls then get null roots.
        try {

            IVPLMProductionSystemNav syNavRules = ModelerUtil.getSystemNavModeler(icontext.getSession());
            String rootPrdPLMID = PLMIDUtil.getPLMID(syNavRules, irootProductPID);
            String rootMfgPLMID = PLMIDUtil.getPLMID(syNavRules, irootMfgItemPID);

            _rootPrdEntity = (PLMxReferenceEntity) syNavRules.openEntity(rootPrdPLMID);
            _rootMfgEntity = (PLMxReferenceEntity) syNavRules.openEntity(rootMfgPLMID);

        }
        catch (Exception exp) {

        }
    }

    /**
     * This method is used to fetch Pull Mode MBOM updates by comparing provided Production and Manufacturing Item
     * <ul>
     * <li>Get Business intelligence status to find whether product occurrence is broken or impacted</li>
     * </ul>
     * <ul>
     * <li>Update categorizedStatusMap</li>
     * </ul>
     * <ul>
     * <li>Scope is considerd for each instance</li>
     * </ul>
     * 
     * @param icontext
     *            WebServiceContext
     * @throws WebApplicationException
     */

    public Map<String, Object> fetchPullModeMBOMChanges(WebServiceContext icontext) throws WebApplicationException {

        Map<String, Object> itemPullModeGenUserChoice = new HashMap<String, Object>();
        Object required = null;

        try {

            Map<String, Object> allStatusMap = getBIStatus(icontext, _rootProductPID, _rootMfgItemPID);
            Map<String, Object> categorizedStatusMap1 = (Map<String, Object>) allStatusMap
                    .get("MfgItemsUpdateStatus");
            Map<String, Object> categorizedStatusMap2 = (Map<String, Object>) allStatusMap
                    .get("ProductsAssignmentStatus");

            // This has to run before the new-item pass, because that pass reads the reroute and
            // scoped path lists filled here.
            addModAndDelItemsToMbomUpdateMap(icontext, itemPullModeGenUserChoice, categorizedStatusMap1);

            addNewItemsToMbomUpdateMap(itemPullModeGenUserChoice, categorizedStatusMap2);

        }
        catch (WebApplicationException webExp) {
            // The error is logged and passed on to the caller, so no partial map is returned.
            ExceptionUtil.printException(webExp, icontext.getLogContext());
            throw webExp;
        }
        catch (Exception exp) {
            System.out.println("Exception details: ");
            exp.printStackTrace();
            ExceptionUtil.printException(exp, icontext.getLogContext());
        }

        return itemPullModeGenUserChoice;
    }

    /**
     * This method is used to fetch business intelligence status map for the input root PRD and MFG item
     * <ul>
     * <li>Call basic BI status method</li>
     * </ul>
     * 
     * 
     * @param icontext
     *            WebServiceContext
     * @throws Exception
     */

    private Map<String, Object> getBIStatus(WebServiceContext icontext, String rootPrdPID, String rootMfgPID)
            throws Exception {
        Map<String, Object> allStatusMap = null;

        List<String> lstPrdPID = new ArrayList<String>();
        lstPrdPID.add(rootPrdPID);

        List<String> lstMfgPID = new ArrayList<String>();
        lstMfgPID.add(rootMfgPID);

        // Input lists always hold exactly one product PID and one manufacturing PID.
        BIComputation biObj = new BIComputation(icontext, true);
        allStatusMap = biObj.GetAllBIStatus(lstPrdPID, lstMfgPID, -1, false);

        return allStatusMap;
    }

    /**
     * This method is used to find modified and deleted items and add it to Mbom Update Map
     * <ul>
     * <li>Get status of each node in Manufacturing Item</li>
     * </ul>
     * <ul>
     * <li>For Reroute candidate: Check if Business logic is enabled</li>
     * </ul>
     * <ul>
     * <li>For Delete candidate: Check if Business logic is enabled</li>
     * </ul>
     * <ul>
     * <li>Update Mbom Update Map</li>
     * </ul>
     * 
     * 
     * @param icontext
     *            WebServiceContext
     * @throws Exception
     */

    private void addModAndDelItemsToMbomUpdateMap(WebServiceContext icontext,
            Map<String, Object> mbomUpdateMap, Map<String, Object> categorizedStatusMap) throws Exception {

        // Each instance is handled in its own try block. One failing instance is logged and
        // skipped, and the rest of the map is still built.
        for (String instancePID : categorizedStatusMap.keySet()) {

            String refeencePrdOcc = "";
            try {
                Map<String, Object> itemStatus = (Map<String, Object>) categorizedStatusMap.get(instancePID);
                // Reference entries are skipped. Only instances that are broken can produce Modify
                // or Delete entries.
                if (itemStatus.containsKey("isRef")) {
                    continue;
                }

                if (itemStatus.containsKey("isBroken")) {

                    if (itemStatus.containsKey("candidatePaths")) {
                        List<String> candidatePaths = (List<String>) itemStatus
                                .get("candidatePaths");

                        // Rerouting needs exactly one candidate. With two or more, this throws
                        // into the per-instance catch below, so the instance gets no entry.
                        if (candidatePaths.size() > 1) {
                            throw new Exception("Reroute failed for MfgInstance: " + instancePID + ", as it has multiple candidatePaths");
                        }

                        addModItemToMbomUpdateMapWithBL(icontext, mbomUpdateMap, instancePID, categorizedStatusMap);

                    } else if (itemStatus.containsKey("pointedPaths")) {
                        // This is set only so the catch message can name the occurrence; it is not
                        // used otherwise.
                        refeencePrdOcc = (String) itemStatus.get("pointedPaths");
                        addDelItemToMbomUpdateMapWithBL(icontext, mbomUpdateMap, instancePID, categorizedStatusMap);
                    }
                }

            }
            catch (Exception exp) {

                System.out.println("Getting MBOMUpdateMap failed for MfgInstance: " + instancePID + " of PrdOccurence: " + refeencePrdOcc);
                System.out.println("Exception details: ");
                exp.printStackTrace();
                ExceptionUtil.printException(exp, icontext.getLogContext());
            }

        }

    }

    /**
     * This method is used to add reroute items to Mbom Update Map with Business logic
     * <ul>
     * <li>Get MbomUpdateUserChoice</li>
     * </ul>
     * <ul>
     * <li>Add to Mbom Update Map as per Mbom Update User Choice
     * 
     * @param icontext
     *            WebServiceContext
     * @throws Exception
     */

    private void addModItemToMbomUpdateMapWithBL(WebServiceContext icontext,
            Map<String, Object> mbomUpdateMap, String instancePID, Map<String, Object> categorizedStatusMap)
            throws Exception {
        String mbomUpdateUserChoice;
        Map<String, Object> mfgInstanceStatusMap = (Map<String, Object>) categorizedStatusMap.get(instancePID);
        List<String> candidatePaths = (List<String>) mfgInstanceStatusMap.get("candidatePaths");
        String candidatePathsPID = candidatePaths.get(0);
        String refeencePrdOcc = (String) mfgInstanceStatusMap.get("pointedPaths");

        mbomUpdateUserChoice = MfgItemUpdateUtil.getMbomUpdateUserChoiceFromBL(icontext,
                MfgItemConstants.MBOMUpdateAction.Reroute.toString(), _rootPrdEntity, _rootMfgEntity, instancePID,
                refeencePrdOcc, candidatePathsPID);

        // Any choice other than Ignore, Delete or Reroute adds nothing for this instance.
        if (MfgItemConstants.MBOMUpdateAction.Ignore.toString().equals(mbomUpdateUserChoice)) {
            // The Ignore entry is keyed by the candidate path, not by the old pointed path.
            addIgnoreItemToMBOMUpdateMap(mbomUpdateMap, candidatePathsPID);

        } else if (MfgItemConstants.MBOMUpdateAction.Delete.toString().equals(mbomUpdateUserChoice)) {
            addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instancePID, categorizedStatusMap);

        } else if (MfgItemConstants.MBOMUpdateAction.Reroute.toString().equals(mbomUpdateUserChoice)) {
            addModItemToMbomUpdateMapWithoutBL(icontext, mbomUpdateMap, instancePID, categorizedStatusMap);
        }
    }

    /**
     * This method is used to add reroute items to Mbom Update Map without Business logic
     * <ul>
     * <li>Handling for ImplCandidatePrdOccWithGoodScope (Reroute if single scope is available)</li>
     * </ul>
     * <ul>
     * <li>Handling for ImplCandidatePrdOccWithScopeToOldRev</li>
     * </ul>
     * <ul>
     * <li>Handling for ImplCandidatePrdOccButNotCorrespondingScope and ImplCandPrdOccToDiffPrd (Delete and
     * Create)</li>
     * </ul>
     * <ul>
     * <li>Add to Mbom Update Map as per Mbom Update User Choice
     * 
     * @param icontext
     *            WebServiceContext
     * @throws Exception
     */

    void addModItemToMbomUpdateMapWithoutBL(WebServiceContext icontext, Map<String, Object> mbomUpdateMap,
            String instancePID, Map<String, Object> categorizedStatusMap) throws Exception {

        Map<String, Object> mfgInstanceStatusMap = null;
        mfgInstanceStatusMap = (Map<String, Object>) categorizedStatusMap.get(instancePID);
        List<String> candidatePaths = (List<String>) mfgInstanceStatusMap.get("candidatePaths");
        String candidatePathsPID = candidatePaths.get(0);
        String instanceStatus = (String) mfgInstanceStatusMap.get("status");

        Map<String, Object> itemAttr = new HashMap<String, Object>();
        itemAttr.put("MbomUpdateAction", MfgItemConstants.MBOMUpdateAction.Reroute.toString());
        itemAttr.put("instancePID", instancePID);
        itemAttr.put("instanceLID", (String) mfgInstanceStatusMap.get("instanceLID"));
        itemAttr.put("aggregatedByPath", (String) mfgInstanceStatusMap.get("aggregatedByPath"));
        itemAttr.put("status", instanceStatus);

        // This is recorded before the scope checks. A candidate in the multiple-scope branch is
        // still treated as rerouted and is kept out of Create detection.
        _reroutedPrdOccPaths.add(candidatePathsPID);

        String candidateProductPID = (String) mfgInstanceStatusMap.get("candidateProduct");
        List<String> candidateProductScopes = (List<String>) mfgInstanceStatusMap
                .get("candidateScopedMfgItem");

        // A missing scope list is treated as empty, so the path goes to the unscoped branch.
        if (candidateProductScopes == null) {
            candidateProductScopes = new ArrayList<String>();
        }

        if (candidateProductScopes.size() > 1) {

            // Multiple scopes: the item is not added to the update map
        } else if (candidateProductScopes.size() == 1) {

            // With one scope and GoodScope status, no referecePID is set. Any other status uses
            // the scoped item as the reference.
            if (!(BIComputation.MfgItemStatus.ImplCandidatePrdOccWithGoodScope.toString().equals(instanceStatus))) {

                //Adding Scoped Manufacturing Item PID as Reference PID
                itemAttr.put("referecePID", candidateProductScopes.get(0));
            }

            itemAttr.put("isScopeBroken", "false");

            itemAttr.put("isScoped", "true");

            itemAttr.put("candidateProduct", candidateProductPID);
            mbomUpdateMap.put(candidatePathsPID, itemAttr);

        } else {

            String refeencePrdOcc = (String) mfgInstanceStatusMap.get("isInstanceOf");

            if (BIComputation.MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev.toString().equals(instanceStatus)) {

                // Reroute the MfgI candidate which is scoped to an old revision
                itemAttr.put("isScoped", "true");
                itemAttr.put("isScopeBroken", "true");
                itemAttr.put("referecePID", refeencePrdOcc);
                itemAttr.put("candidateProduct", candidateProductPID);

                _scopedPrdOccPaths.add(candidatePathsPID);
                mbomUpdateMap.put(candidatePathsPID, itemAttr);

            } else if (BIComputation.MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope
                    .toString().equals(instanceStatus)
                    || BIComputation.MfgItemStatus.ImplCandPrdOccToDiffPrd.toString().equals(instanceStatus)) {

                // Delete the existing MfgI and create a new one on the candidate path
                addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instancePID, categorizedStatusMap);
                // The Delete entry is keyed by the old pointed path and the Create entry by the
                // candidate path, so both stay in the map.
                addNewItemToMBOMUpdateMap(mbomUpdateMap, candidatePathsPID);
            }
            else {

                // The map holds a reference to itemAttr, so putting it before the attributes are
                // filled still yields the completed entry.
                mbomUpdateMap.put(candidatePathsPID, itemAttr);
                itemAttr.put("isScoped", "false");
                itemAttr.put("referecePID", refeencePrdOcc);
                itemAttr.put("candidateProduct", candidateProductPID);
            }

        }
    }

    /**
     * This method is used to add delete items to Mbom Update Map with Business logic
     * <ul>
     * <li>Get MbomUpdateUserChoice</li>
     * </ul>
     * <ul>
     * <li>Add to Mbom Update Map as per Mbom Update User Choice
     * 
     * @param icontext
     *            WebServiceContext
     * @throws Exception
     */

    private void addDelItemToMbomUpdateMapWithBL(WebServiceContext icontext, Map<String, Object> mbomUpdateMap,
            String instancePID, Map<String, Object> categorizedStatusMap) throws Exception {

        // The Delete decision is passed an empty candidate path, since a deletion has no target.
        String deleteUserChoice = "";
        String mbomUpdateUserChoice = "";
        Map<String, Object> itemStatus = (Map<String, Object>) categorizedStatusMap.get(instancePID);
        String refeencePrdOcc = (String) itemStatus.get("pointedPaths");
        mbomUpdateUserChoice = MfgItemUpdateUtil.getMbomUpdateUserChoiceFromBL(icontext,
                MfgItemConstants.MBOMUpdateAction.Delete.toString(), _rootPrdEntity, _rootMfgEntity, instancePID, refeencePrdOcc,
                deleteUserChoice);
        if (MfgItemConstants.MBOMUpdateAction.Ignore.toString().equals(mbomUpdateUserChoice)) {
            // The Ignore entry is keyed by the pointed path. A later entry for the same path
            // overwrites it.
            addIgnoreItemToMBOMUpdateMap(mbomUpdateMap, refeencePrdOcc);
        } else {
            addDelItemToMbomUpdateMapWithoutBL(mbomUpdateMap, instancePID, categorizedStatusMap);
        }
    }

    /**
     * This method is used to add delete items to Mbom Update Map without Business logic
     * <ul>
     * <li>Add a Delete entry keyed by the pointed product occurrence path</li>
     * </ul>
     * 
     * @param mbomUpdateMap
     *            Map<String, Object>
     * @throws Exception
     */

    private void addDelItemToMbomUpdateMapWithoutBL(Map<String, Object> mbomUpdateMap, String instancePID,
            Map<String, Object> categorizedStatusMap1) throws Exception {

        Map<String, Object> itemAttr = new HashMap<String, Object>();
        String refeencePrdOcc = "";
        itemAttr.put("MbomUpdateAction", MfgItemConstants.MBOMUpdateAction.Delete.toString());
        itemAttr.put("instancePID", instancePID);
        Map<String, Object> mfgInstanceStatusMap = (Map<String, Object>) categorizedStatusMap1.get(instancePID);
        itemAttr.put("instanceLID",
                (String) mfgInstanceStatusMap.get("instanceLID"));
        itemAttr.put("aggregatedByPath",
                (String) mfgInstanceStatusMap.get("aggregatedByPath"));

        refeencePrdOcc = (String) mfgInstanceStatusMap.get("pointedPaths");
        // This is keyed by pointedPaths. If two instances point to the same occurrence, the last
        // one written wins.
        mbomUpdateMap.put(refeencePrdOcc, itemAttr);
    }

    /**
     * This method is used to add new items to Mbom Update Map
     * <ul>
     * <li>Get status of each node in Product</li>
     * </ul>
     * <ul>
     * <li>Update Mbom Update Map</li>
     * </ul>
     * 
     * 
     * @param mbomUpdateMap
     *            Map<String, Object>
     */

    private void addNewItemsToMbomUpdateMap(Map<String, Object> mbomUpdateMap,
            Map<String, Object> categorizedStatusMap) {

        // Keys here are product occurrence paths, which are also used directly as map keys for
        // Create entries.
        for (String instancePID : categorizedStatusMap.keySet()) {
            try {
                Map<String, Object> itemStatus = (Map<String, Object>) categorizedStatusMap.get(instancePID);
                if (itemStatus.containsKey("isRef")) {
                    continue;
                }
                //check for rerouted items
                if (isInstancePartOfRerouteCandidates(instancePID)) {
                    continue;
                }

                // skip children of intermediate scoped products
                if (isInstanceChildOfAIntermediateScopedProduct(instancePID)) {
                    continue;
                }

                String status = (String) itemStatus.get("status");
                // The status comparison ignores case.
                if (BIComputation.ProductStatus.NotAssigned.toString().equalsIgnoreCase(status)) {
                    addNewItemToMBOMUpdateMap(mbomUpdateMap, instancePID);
                }
            }
            catch (Exception exp) {
                System.out.println("Getting MBOMUpdateMap failed for PrdOccurence: " + instancePID);
                System.out.println("Exception details: ");
                exp.printStackTrace();
            }
        }

    }

    /**
     * A Create entry replaces any entry already stored under the same path.
     */
    private void addNewItemToMBOMUpdateMap(Map<String, Object> mbomUpdateMap, String instancePID) {
        Map<String, Object> objAttr = new HashMap<String, Object>();
        objAttr.put("MbomUpdateAction", MfgItemConstants.MBOMUpdateAction.Create.toString());
        mbomUpdateMap.put(instancePID, objAttr);
    }

    /**
     * This method is used to check whether instance is part of reroute candidate paths
     * <ul>
     * <li>Check if any rerouted path starts with the input path</li>
     * </ul>
     * 
     * @param instancePath
     *            String
     * @return boolean
     */

    private boolean isInstancePartOfRerouteCandidates(String instancePath) {

        boolean isInstanceScoped = false;
        for (String scopedPath : _reroutedPrdOccPaths) {
            // This reads scopedPath.startsWith(instancePath), the opposite direction to the child
            // check below. For example, instance "a" matches rerouted path "a,b".
            if (scopedPath.startsWith(instancePath)) {
                isInstanceScoped = true;
                break;
            }
        }
        return isInstanceScoped;
    }

    /**
     * This method is used to check whether instance is child of a intermediateScopedProduct
     * <ul>
     * <li>Check if input path is child of list of paths</li>
     * </ul>
     * 
     * @param instancePath
     *            String
     * @return boolean
     */

    private boolean isInstanceChildOfAIntermediateScopedProduct(String instancePath) {

        boolean isInstanceScoped = false;
        for (String scopedPath : _scopedPrdOccPaths) {
            if (instancePath.startsWith(scopedPath + ",")) {
                isInstanceScoped = true;
                break;
            }
        }
        return isInstanceScoped;
    }

    private void addIgnoreItemToMBOMUpdateMap(Map<String, Object> mbomUpdateMap, String path) {
        Map<String, Object> objAttr = new HashMap<String, Object>();
        objAttr.put("MbomUpdateAction", MfgItemConstants.MBOMUpdateAction.Ignore.toString());
        mbomUpdateMap.put(path, objAttr);
    }

}
