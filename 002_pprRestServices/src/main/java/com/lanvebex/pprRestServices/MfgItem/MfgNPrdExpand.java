/*
 * Expands a manufacturing item tree and a product tree by querying children one level at a time.
 * Each parent's one-level result is cached, so a reference reached by several paths is queried
 * only once. The manufacturing walk records each instance's reference, parent path and LID. When
 * skipping is enabled, it also stops below intermediate items that have children and a scope link
 * with a pointed path, and it stores those paths. Product expansion builds comma-joined occurrence
 * paths of PIDs and LIDs, and it leaves out the stored paths only if the manufacturing walk ran
 * first. preparePointedPathsCache needs the manufacturing walk done, and
 * getImplementingMfgInstInfo reads what it builds.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * this helper class is responsible to fetch the data from database
 */
class MfgNPrdExpand {
    private WebServiceContext _webServiceContext = null;
    private LogContext _logContext = null;

    /**
     * Configuration filter for product child queries. It stays empty until
     * expandRootProductUsigDBQuery sets it, and manufacturing queries pass null instead.
     */
    private String _engCfgFilter = "";

    /**
     * One-level product children keyed by parent PID, holding index-aligned lists under
     * "childRefPIDs", "childInstPIDs" and "childInstLIDs". Its keys are also what
     * getAllPrdsUnderMyRoot returns.
     */
    private Map<String, Map<String, Object>> _mapProductAndItsChildren = null;
    /**
     * Product instance PID mapped to its reference, its LID and every occurrence path under which
     * the instance was reached.
     */
    private Map<String, Map<String, Object>> _mapPrdInstanceAndItsInfo = null;
    /**
     * PID paths and the LID list below are appended together in the same order, so equal indexes
     * describe the same occurrence. getPrdOccPathLIDCacheIndex and getPrdOccPathPID depend on
     * this.
     */
    private List<String> _listOfEBOMOccPathPIDs = null;
    private List<String> _listOfEBOMOccPathLIDs = null;
    /**
     * Keyed by the "prdOccPathPIDs" string of a manufacturing instance's info, so a later instance
     * with the same path replaces the earlier entry.
     */
    private Map<String, Map<String, String>> _pntdOccPathAndItsImplemetingMfgItemInfo = null;
    private Map<String, Map<String, Object>> _mapMfgItemAndItsChildren = null;
    private Map<String, Map<String, Object>> _mapMfgInstanceAndItsInfo = null;
    private boolean _bSkipScopedIntmedAssemblies = false;
    /**
     * Filled by isIntmdAssemblyScoped; the products list holds pointed occurrence paths that
     * product expansion compares against.
     */
    private List<String> _listOfIntmedScopedMfgItems = null;
    private List<String> _listOfIntmedScopedProducts = null;
    private boolean[] _computeStatusSLs = new boolean[] { true, true, true };
    private boolean[] _computeStatusILs = new boolean[] { true, true, false, true };

    MfgNPrdExpand(WebServiceContext webServiceContext, boolean bSkipScopedIntmedAssemblies) {
        _webServiceContext = webServiceContext;
        _logContext = webServiceContext.getLogContext();
        _mapProductAndItsChildren = new HashMap<>();
        _mapPrdInstanceAndItsInfo = new HashMap<>();
        _listOfEBOMOccPathPIDs = new ArrayList<>();
        _listOfEBOMOccPathLIDs = new ArrayList<>();
        _pntdOccPathAndItsImplemetingMfgItemInfo = new HashMap<>();
        _mapMfgItemAndItsChildren = new HashMap<>();
        _mapMfgInstanceAndItsInfo = new HashMap<>();
        _bSkipScopedIntmedAssemblies = bSkipScopedIntmedAssemblies;
        _listOfIntmedScopedMfgItems = new ArrayList<>();
        _listOfIntmedScopedProducts = new ArrayList<>();
    }

    /**
     * The root path starts as the root PID alone, and each level appends
     * ",instPID/instLID,refPID". For example, root R with child instance I1 (LID L1) of reference
     * C1 gives the path "R,I1/L1,C1".
     */
    void expandRootMfgItemUsigDBQuery(String rootMfgItemPID) throws Exception {
        recursiveFetchChildrenOfMfgItem(rootMfgItemPID, rootMfgItemPID);
    }

    /**
     * Depth-first walk that relies on the four child lists being index-aligned. A reference
     * reached through several parents is walked again under each one, but its query comes from the
     * cache.
     */
    private void recursiveFetchChildrenOfMfgItem(String mfgItemPID, String aggregatedByPath) throws Exception {
        Map<String, Object> children = expandMfgItemNGetChildrenInfo(
                mfgItemPID, 1);
        List<String> childRefPIDs = (List<String>) children.get("childRefPIDs");
        List<String> childInstPIDs = (List<String>) children.get("childInstPIDs");
        List<String> childInstLIDs = (List<String>) children.get("childInstLIDs");
        List<LinkRelationInformation> childMbomSLRelInfo = (List<LinkRelationInformation>) children.get("childMbomSLRelInfo");
        for (int i = 0; i < childRefPIDs.size(); i++) {
            String childRefPID = childRefPIDs.get(i);

            String childInstPID = childInstPIDs.get(i);
            String childInstLID = childInstLIDs.get(i);

            Map<String, Object> childInfo = new HashMap<>();
            childInfo.put("isInstanceOf", childRefPID);
            childInfo.put("aggregatedByPath", aggregatedByPath);
            childInfo.put("instanceLID", childInstLID);

            // The child's full path is only handed down to its own children. The map entry stores
            // the parent path under "aggregatedByPath".
            String childPath = aggregatedByPath + "," + childInstPID + "/" + childInstLID + "," + childRefPID;

            _mapMfgInstanceAndItsInfo.put(childInstPID, childInfo);

            boolean bIgnoreChildren = false;
            // The scope check records scoped items as a side effect, and it runs only when
            // skipping is enabled.
            if (_bSkipScopedIntmedAssemblies) {
                bIgnoreChildren = isIntmdAssemblyScoped(childRefPID, childMbomSLRelInfo.get(i));
            }
            if (!bIgnoreChildren) {
                recursiveFetchChildrenOfMfgItem(childRefPID, childPath);
            }
        }
    }

    /**
     * An item counts as scoped only when it has at least one child and its scope link yields a
     * non-empty pointed path. A leaf item never counts. Its children are cached here even when the
     * walk then does not descend.
     */
    private boolean isIntmdAssemblyScoped(String mfgItemPID, LinkRelationInformation mfgItemScopeLinkRelInfo)
            throws Exception {
        boolean bScoped = false;
        Map<String, Object> children = expandMfgItemNGetChildrenInfo(
                mfgItemPID, 1);
        List<String> childRefPIDs = (List<String>) children.get("childRefPIDs");
        if (childRefPIDs.size() > 0) {
            String pointedPrdOccPath = NavBusUtil.getPointedOccPath(mfgItemScopeLinkRelInfo);
            if (UIUtil.isNotNullAndNotEmpty(pointedPrdOccPath)) {
                bScoped = true;
                _listOfIntmedScopedMfgItems.add(mfgItemPID);
                _listOfIntmedScopedProducts.add(pointedPrdOccPath);
            }
        }

        return bScoped;
    }

    /**
     * The cache is checked before recurseByLevel is used, so a cached entry is returned whatever
     * level is asked for. Both callers pass 1.
     */
    private Map<String, Object> expandMfgItemNGetChildrenInfo(String mfgItemPID, int recurseByLevel)
            throws Exception {
        if (_mapMfgItemAndItsChildren.containsKey(mfgItemPID)) {
            return _mapMfgItemAndItsChildren.get(mfgItemPID);
        }
        Map<String, Object> children = new HashMap<>();

        List lConnections = InstanceNavUtilLWC.getChildInstNavBusList(
                _webServiceContext, mfgItemPID, recurseByLevel,
                null, false);
        List<String> childInstPIDs = NavBusUtil.getPIDsFromListOfNavBus(lConnections);
        List<String> childRefPIDs = NavBusUtil.getToPIDsFromListOfNavBusConnections(lConnections, false);

        // LIDs are fetched in one batch for all child instances, in the same order as
        // childInstPIDs.
        List<String> childInstLIDs = AttributesUtilLWC.getInstLIDs(_webServiceContext, childInstPIDs);

        // The scope link info is looked up per child reference, index-aligned with childRefPIDs.
        List<LinkRelationInformation> childMbomSLRelInfo = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(_webServiceContext,
                childRefPIDs, _computeStatusSLs);

        children.put("childRefPIDs", childRefPIDs);
        children.put("childInstPIDs", childInstPIDs);
        children.put("childInstLIDs", childInstLIDs);
        children.put("childMbomSLRelInfo", childMbomSLRelInfo);

        // The entry is cached only after every query succeeds, so an exception leaves no partial
        // entry.
        _mapMfgItemAndItsChildren.put(mfgItemPID, children);

        return children;
    }

    /**
     * Returns null for an instance PID the manufacturing walk never reached.
     */
    Map<String, Object> getMfgInstanceInfo(String mfgInstancePID) throws Exception {
        return _mapMfgInstanceAndItsInfo.get(mfgInstancePID);
    }

    /**
     * Must run after expandRootMfgItemUsigDBQuery, because it takes its instance PIDs from that
     * walk. With no instances it passes an empty list.
     */
    void preparePointedPathsCache() throws Exception {
        List<String> mfgInstancePIDs = new ArrayList<>(_mapMfgInstanceAndItsInfo.keySet());
        Map<String, Map<String, String>> mfgInstsImplemtInfo = MfgItemPathUtil.getMfgInstsPathInfo(_webServiceContext,
                mfgInstancePIDs);
        for (String mfgInstancePID : mfgInstsImplemtInfo.keySet()) {
            Map<String, String> mfgInstImplemtInfo = mfgInstsImplemtInfo.get(mfgInstancePID);
            String prdOccPathPIDs = mfgInstImplemtInfo.get("prdOccPathPIDs");
            _pntdOccPathAndItsImplemetingMfgItemInfo.put(prdOccPathPIDs, mfgInstImplemtInfo);
        }
        _logContext.println("_pntdOccPathAndItsImplemetingMfgItemInfo: " + _pntdOccPathAndItsImplemetingMfgItemInfo);
    }

    /**
     * Scans every cached entry and matches it when its PID path, or else its LID path, ends with
     * prdOccPath as a string. For example, "B,C" matches a stored "A,B,C". Each matching entry is
     * added once, and k and nMfgInfoMatched only number the log lines.
     */
    Map<String, Object> getImplementingMfgInstInfo(String prdOccPath) {
        _logContext.println("getImplementingMfgInstInfo(" + prdOccPath + ")");
        Map<String, Object> implemtingMfgInstInfo = new HashMap<>();

        List<String> implemtingMfgInstancePIDs = new ArrayList<>();
        List<String> implemtingMfgInstPrdOccPathPIDs = new ArrayList<>();
        List<String> implemtingMfgInstPrdOccPathLIDs = new ArrayList<>();
        implemtingMfgInstInfo.put("mfgInstancePIDs", implemtingMfgInstancePIDs);
        implemtingMfgInstInfo.put("prdOccPathPIDs", implemtingMfgInstPrdOccPathPIDs);
        implemtingMfgInstInfo.put("prdOccPathLIDs", implemtingMfgInstPrdOccPathLIDs);
        int k = 1;
        int nMfgInfoMatched = 1;
        for (String pathPID : _pntdOccPathAndItsImplemetingMfgItemInfo.keySet()) {
            Map<String, String> mfgInfo = _pntdOccPathAndItsImplemetingMfgItemInfo.get(pathPID);
            String implemtingMfgInstPathLID = mfgInfo.get("prdOccPathLIDs");
            String sMfgInfoMatchLog = "";
            if (pathPID.endsWith(prdOccPath)) {
                sMfgInfoMatchLog = pathPID;
            } else if (implemtingMfgInstPathLID.endsWith(prdOccPath)) {
                sMfgInfoMatchLog = implemtingMfgInstPathLID;
            }
            if (sMfgInfoMatchLog != "") {
                String sLogInfo = String.format("mfgInstInfoMap-%d found for prdOccPath-%d (%s): ", nMfgInfoMatched++, k,
                        sMfgInfoMatchLog);
                _logContext.println(sLogInfo + mfgInfo);
                // Each match adds one element to each of the three lists, which keeps them
                // index-aligned.
                implemtingMfgInstancePIDs.add(mfgInfo.get("mfgInstancePIDs"));
                implemtingMfgInstPrdOccPathPIDs.add(mfgInfo.get("prdOccPathPIDs"));
                implemtingMfgInstPrdOccPathLIDs.add(mfgInfo.get("prdOccPathLIDs"));
            }
            k++;
        }

        _logContext.println("getImplementingMfgInstInfo(" + prdOccPath + ") returns: " + implemtingMfgInstInfo);

        return implemtingMfgInstInfo;
    }

    /**
     * The filter is stored before the walk because expandProductNGetChildrenInfo reads the field.
     * The empty parent paths make each root child's path just its own PID or LID.
     */
    void expandRootProductUsigDBQuery(String rootPrdPID, String engCfgFilter) throws Exception {
        _engCfgFilter = engCfgFilter;
        recursiveFetchChildrenOfAProduct(rootPrdPID, "", "");
    }

    /**
     * Two passes per parent. The first builds and records the paths of all siblings, and only the
     * second recurses, so a whole sibling level enters the path lists before any grandchild.
     */
    private void recursiveFetchChildrenOfAProduct(String prdPID, String parentPrdOccPathPIDs,
            String parentPrdOccPathLIDs) throws Exception {
        Map<String, Object> children = expandProductNGetChildrenInfo(
                prdPID, 1);
        List<String> childRefPIDs = (List<String>) children.get("childRefPIDs");
        List<String> childInstPIDs = (List<String>) children.get("childInstPIDs");
        List<String> childInstLIDs = (List<String>) children.get("childInstLIDs");
        List<String> childPrdOccPathPIDs = new ArrayList<>();
        List<String> childPrdOccPathLIDs = new ArrayList<>();
        for (int i = 0; i < childInstPIDs.size(); i++) {
            String childRefPID = childRefPIDs.get(i);

            String childInstPID = childInstPIDs.get(i);
            // For example, parent path "P1,P2" and child instance "P3" give "P1,P2,P3".
            String childPrdOccPathPID = (!parentPrdOccPathPIDs.isEmpty()) ? parentPrdOccPathPIDs + "," + childInstPID
                    : childInstPID;
            childPrdOccPathPIDs.add(childPrdOccPathPID);

            String childInstPathLID = childInstLIDs.get(i);
            String childPrdOccPathLID = (!parentPrdOccPathLIDs.isEmpty()) ? parentPrdOccPathLIDs + "," + childInstPathLID
                    : childInstPathLID;
            childPrdOccPathLIDs.add(childPrdOccPathLID);

            updatePrdInstInfoMap(childInstPID, childRefPID, childInstPathLID, childPrdOccPathPID, childPrdOccPathLID);
        }
        // Both lists are appended in one step after the sibling loop, so they keep equal lengths
        // and matching indexes.
        _listOfEBOMOccPathPIDs.addAll(childPrdOccPathPIDs);
        _listOfEBOMOccPathLIDs.addAll(childPrdOccPathLIDs);
        for (int i = 0; i < childRefPIDs.size(); i++) {
            String childRefPID = childRefPIDs.get(i);
            String childPrdOccPathPID = childPrdOccPathPIDs.get(i);
            String childPrdOccPathLID = childPrdOccPathLIDs.get(i);
            boolean bIgnoreChildren = false;
            if (_bSkipScopedIntmedAssemblies) {
                // Both the reference PID and the occurrence PID path are compared against pointed
                // occurrence paths.
                if (_listOfIntmedScopedProducts.contains(childRefPID)
                        || _listOfIntmedScopedProducts.contains(childPrdOccPathPID)) {
                    // Skipping descent means no descendant of this child gets occurrence paths,
                    // instance info or a cache entry.
                    bIgnoreChildren = true;
                }
            }
            if (!bIgnoreChildren) {
                recursiveFetchChildrenOfAProduct(childRefPID, childPrdOccPathPID, childPrdOccPathLID);
            }
        }
    }

    /**
     * The first sighting creates the record with the reference and LID. Later sightings only
     * append paths, so the first reference and LID are kept.
     */
    private void updatePrdInstInfoMap(String instancePID, String isInstanceOf, String instancePathLID,
            String prdOccPathPID, String prdOccPathLID) {
        Map<String, Object> instanceInfo = null;
        List<String> prdOccPathPIDs = null;
        List<String> prdOccPathLIDs = null;

        if (_mapPrdInstanceAndItsInfo.containsKey(instancePID)) {
            instanceInfo = _mapPrdInstanceAndItsInfo.get(instancePID);
            prdOccPathPIDs = (List<String>) instanceInfo.get("prdOccPathPIDs");
            prdOccPathLIDs = (List<String>) instanceInfo.get("prdOccPathLIDs");
            prdOccPathPIDs.add(prdOccPathPID);
            prdOccPathLIDs.add(prdOccPathLID);
        } else {
            prdOccPathPIDs = new ArrayList<>();
            prdOccPathLIDs = new ArrayList<>();
            prdOccPathPIDs.add(prdOccPathPID);
            prdOccPathLIDs.add(prdOccPathLID);
            instanceInfo = new HashMap<>();
            instanceInfo.put("isInstanceOf", isInstanceOf);
            instanceInfo.put("instanceLID", instancePathLID);
            instanceInfo.put("prdOccPathPIDs", prdOccPathPIDs);
            instanceInfo.put("prdOccPathLIDs", prdOccPathLIDs);
            _mapPrdInstanceAndItsInfo.put(instancePID, instanceInfo);
        }
    }

    /**
     * The cache is keyed by product PID alone, so a filter set by a later
     * expandRootProductUsigDBQuery call on the same object does not refresh entries already
     * cached.
     */
    private Map<String, Object> expandProductNGetChildrenInfo(String prdPID, int recurseByLevel)
            throws Exception {
        if (_mapProductAndItsChildren.containsKey(prdPID)) {
            return _mapProductAndItsChildren.get(prdPID);
        }
        Map<String, Object> children = new HashMap<>();

        List lConnections = InstanceNavUtilLWC.getChildInstNavBusList(_webServiceContext,
                prdPID, recurseByLevel, _engCfgFilter, false);
        List<String> childInstPIDs = NavBusUtil.getPIDsFromListOfNavBus(lConnections);
        List<String> childRefPIDs = NavBusUtil.getToPIDsFromListOfNavBusConnections(lConnections, false);

        List<String> childInstLIDs = AttributesUtilLWC.getInstLIDs(_webServiceContext, childInstPIDs);

        children.put("childRefPIDs", childRefPIDs);
        children.put("childInstPIDs", childInstPIDs);
        children.put("childInstLIDs", childInstLIDs);

        _mapProductAndItsChildren.put(prdPID, children);

        return children;
    }

    // *****
    // Common
    // *****

    /**
     * return no of elements in the path which is matching with given path
     *
     * @param occPathLID
     *            given occurrence path
     * @return number of matching elements
     * @throws Exception
     *             if the operation fails
     */
    int getNoOfPathElementsMatchingWithGivenPathLID(String occPathLID) throws Exception {
        // Trims trailing elements until a prefix is found in the LID path list and returns that
        // prefix's element count, or -1 if none is found. For example, "a,b,c" missing with "a,b"
        // present returns 2. A single element that is not in the list has no comma, so the result
        // stays -1.
        int noOfMatchingElements = -1;
        if (_listOfEBOMOccPathLIDs.contains(occPathLID)) {
            noOfMatchingElements = occPathLID.split(",").length;
        } else {
            int index = occPathLID.lastIndexOf(",");
            if (index > 0) {
                noOfMatchingElements = getNoOfPathElementsMatchingWithGivenPathLID(occPathLID.substring(0, index));
            }
        }
        return noOfMatchingElements;
    }

    /**
     * Returns -1 when the path was not recorded. Passing that to getPrdOccPathPID throws
     * IndexOutOfBoundsException.
     */
    int getPrdOccPathLIDCacheIndex(String occPathLID) {
        return _listOfEBOMOccPathLIDs.indexOf(occPathLID);
    }

    String getPrdOccPathPID(int index) {
        return _listOfEBOMOccPathPIDs.get(index);
    }

    /**
     * Returns null for an instance PID the product walk never reached.
     */
    Map<String, Object> getPrdInstanceInfo(String instancePID) throws Exception {
        return _mapPrdInstanceAndItsInfo.get(instancePID);
    }

    /**
     * Returns a new set, so callers can change it without touching the cache. It holds the root
     * and every product whose children were queried, leaves included, but not references below a
     * skipped product.
     */
    Set<String> getAllPrdsUnderMyRoot() throws Exception {
        Set<String> allExpandedProducts = new HashSet<>();
        allExpandedProducts.addAll(_mapProductAndItsChildren.keySet());

        return allExpandedProducts;
    }

}
