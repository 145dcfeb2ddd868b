/*
 * Collects the implement links that reach a set of instances and header operation references, and
 * builds one cached record per link with its quantity, usage, system path, item path and link
 * type. fetchImplementLinks must run first. It fills _linkInfosMap, keyed by link PID, and
 * _instanceOrRefToImplLinkMap, which maps each terminal system or terminal item PID to its link
 * PIDs. computePointedAndCandidateObjectsInfo then reads those records. It replaces their item
 * path fields with the pointed path, reclassifies the link type and attaches candidate objects.
 * The getters only read the two maps, which are never cleared, so results build up across calls.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.MfgProcess.BI.BIConstants.InstanceLinkType;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/**
 * Each instance is bound to one WebServiceContext. It keeps its two maps for its whole life, so
 * repeated fetch calls add to earlier results rather than replacing them.
 */
public class ImplementLinkInfos {
    /**
     * Mutable per-link record with public fields, written first by fetchImplementLinks and then
     * partly overwritten by computePointedAndCandidateObjectsInfo. Because it is a non-static
     * inner class, it can only be created through an ImplementLinkInfos instance.
     */
    public class ImplementInfos {
        public String linkPID = null;
        public INavBusObject linkObject = null;
        public BIConstants.InstanceLinkType linkType = null;
        /**
         * Usage returned by getImplLinkUsage for the link object in fetchImplementLinks.
         */
        public IDelImplementLinkAuthoringItf.ImplLinkUsageEnum roleOnImplementLink = null;
        /**
         * Taken from the link's V_usage public attribute when present; otherwise it stays null.
         */
        public String custoRoleOnImplementLink = null;
        /**
         * Set to "" for every fetched link; replaced by the enum name from
         * retrieveDELFmiContQuantityExtn only when a quantity attribute is found.
         */
        public String dimension = null;
        /**
         * Set to "" for every fetched link; replaced by the string form of V_ContQuantity or
         * V_UsageQuantityRatio when either is present.
         */
        public String quantity = null;
        /**
         * True when the first status of the implemented relation is not solved. A broken link gets
         * no item path in fetchImplementLinks and is not registered under a terminal item.
         */
        public boolean isBroken = false;
        public LinkRelationInformation implementingRelationInfo = null;
        public List<String> sysOccPathList = null;
        /**
         * Comma-joined form of sysOccPathList; for example, ["A","B","C"] becomes "A,B,C".
         */
        public String sysOccPathPIDs = null;
        public String terminalSysPID = null;
        /**
         * Type of the terminal connection when the path ends in a connection, otherwise the type
         * of the terminal object.
         */
        public String terminalSysType = null;
        public LinkRelationInformation implementedRelationInfo = null;
        public List<String> itemOccPathList = null;
        public String itemOccPathPIDs = null;
        /**
         * Set only by computePointedAndCandidateObjectsInfo. It is matched as a substring against
         * candidate LID paths.
         */
        public String itemOccPathLIDs = null;
        public String terminalItemPID = null;
        public String terminalItemLID = null;
        public String terminalItemType = null;
        /**
         * Raw entries of the pointed path; the code reads their "physicalid", "logicalid" and
         * "type" keys.
         */
        public List<Map<String, Object>> pointedItemOccInfos = null;
        /**
         * Keys are comma-joined candidate occurrence paths or candidate reference PIDs, and values
         * are CandidateRelation names. The field stays null when no candidate passes the checks.
         */
        public Map<String, String> candidatesMap = null;
    }

    private LogContext _logContext = null;
    private WebServiceContext _webServiceContext = null;
    /**
     * Key is a terminal system PID or a terminal item PID, so a non-broken link is listed under
     * two keys. Lists are appended to, never replaced.
     */
    private Map<String, List<String>> _instanceOrRefToImplLinkMap = null;
    /**
     * One record per link PID; a later fetch of the same PID replaces the earlier record.
     */
    private Map<String, ImplementInfos> _linkInfosMap = null;

    public ImplementLinkInfos(WebServiceContext webServiceContext) {
        _webServiceContext = webServiceContext;
        _logContext = webServiceContext.getLogContext();
        _logContext.println("ImplementLinkInfos:: Initialization Started", XLogger.Level.DEBUG);
        _instanceOrRefToImplLinkMap = new HashMap<String, List<String>>();
        _linkInfosMap = new HashMap<String, ImplementInfos>();
        _logContext.println("ImplementLinkInfos:: Initialization Completed", XLogger.Level.DEBUG);
    }

    /**
     * Deduplicates the inputs and resolves them to navigation objects. It then gathers links from
     * each instance one at a time and from all header operations in one bulk call. Relation info
     * and attributes for all links are read in bulk, and a record is built per link, index-paired
     * with the relation lists. Any exception is logged at ERROR and rethrown as
     * IllegalStateException, and records already stored stay in the maps.
     */
    public void fetchImplementLinks(final List<String> instArgList, final Map<String, Object> params) {
        try {
            _logContext.println("ImplementLinkInfos::fetchImplementLinks for  : " + JsonUtil.prettyString(new ArrayList<String>(instArgList))
                    + " Started", XLogger.Level.DEBUG);

            // CommmonImplementLinkNavigationService
            IPLMDictionaryPublicClassItf mfgClass = (new IPLMDictionaryPublicFactory()).getDictionary()
                    .getClass(_webServiceContext.getContext(), "MfgProductionPlanning");
            ICommonImplementLinkNavigationItf itfCIL = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
            // distinct keeps the first occurrence of each PID, so input order is preserved for the
            // per-instance loop below.
            List<String> instPIDs = instArgList.stream().distinct().collect(Collectors.toList());
            List<INavBusConnection> instArg = NavBusUtil.getListOfNavBusConnectionsFromPIDs(_webServiceContext, instPIDs);

            // Assumes params holds a List of String under "hopReferencesPID"; a missing key throws
            // here, and the catch below passes the failure on to the caller.
            List<String> hopRefPIDs = ((List<String>) params.get("hopReferencesPID")).stream().distinct().collect(Collectors.toList());
            List<INavBusObject> hopArg = NavBusUtil.getListOfNavBusObjectsFromPIDs(_webServiceContext, hopRefPIDs);

            // get the implement links passing by those instances
            List<INavBus> ppols = new ArrayList<INavBus>();

            // Each instance is queried on its own, with a one-element list, and the results are
            // concatenated in input order. A link reached from two inputs therefore appears twice
            // in ppols.
            for (INavBusConnection instRef : instArg) {
                List<? extends INavBus> lst = itfCIL.getImplLinksFromPathOfInstancesImplementing(_webServiceContext.getContext(),
                        mfgClass, Arrays.asList(new INavBusConnection[] { instRef }));
                // Null or empty results add nothing.
                if (lst != null && lst.size() > 0) {
                    ppols.addAll(lst);
                }
            }

            // get the implement links passing by those header operations
            if (!hopArg.isEmpty()) {
                // Returns one list per header operation; null or empty inner lists are skipped.
                List<? extends List<? extends INavBus>> lst = itfCIL.getImplLinksFromHeaderOperationsImplementing(_webServiceContext.getContext(),
                        mfgClass, hopArg);
                for (List<? extends INavBus> lst2 : lst) {
                    if (lst2 != null && lst2.size() > 0) {
                        ppols.addAll(lst2);
                    }
                }
            }

            boolean[] fromLinks = { true, true, false };
            // Both relation lists are read below by the same index i as ppols, so each is taken to
            // hold one entry per link in ppols order.
            List<LinkRelationInformation> linksImplementingRelationInfo = itfCIL.getImplementingFromListOfLinks(_webServiceContext.getContext(),
                    ppols, fromLinks);
            List<LinkRelationInformation> linksImplementedRelationInfo = itfCIL.getImplementedFromListOfLinks(_webServiceContext.getContext(),
                    ppols, fromLinks);

            IAttributesAccess itfAttributesAccess = BrowseServicesProvider.getAttributesAccessServices();
            List<String> linkPIDs = NavBusUtil.getPIDsFromListOfNavBus(ppols);
            // The links are re-resolved from PIDs through oxids to navigation objects for the bulk
            // attribute read. Those objects are matched back to ppols entries with equals further
            // down.
            List linkOxids = NavBusUtil.getListOfOxidsFromPIDs(_webServiceContext, linkPIDs);
            List<INavBus> linkObjects = NavBusUtil.getListOfNavBusFromOxids(_webServiceContext, linkOxids);
            Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> linkAttributes = itfAttributesAccess.getAllPublicAttributes_bulk(_webServiceContext.getContext(),
                    linkObjects);
            // The index i pairs each link with its entries in linksImplementingRelationInfo and
            // linksImplementedRelationInfo.
            for (int i = 0; i < ppols.size(); i++) {
                // Prepare implement link information
                ImplementInfos ppolInfos = new ImplementInfos();
                ppolInfos.linkObject = (INavBusObject) ppols.get(i);
                String ppolPID = NavBusUtil.getPIDFromNavBus(ppolInfos.linkObject);
                ppolInfos.linkPID = ppolPID;
                ppolInfos.quantity = "";
                ppolInfos.dimension = "";
                IDelImplementLinkAuthoringItf idelIpl = DelImplLinkProvider.getDelImplLinkAuthItf();
                ppolInfos.roleOnImplementLink = idelIpl.getImplLinkUsage(_webServiceContext.getContext(), ppolInfos.linkObject);
                // Scans every attribute entry for the one whose key equals this link, which costs
                // one pass per link. With no match, quantity and dimension stay "".
                for (Map.Entry<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> entry : linkAttributes.entrySet()) {
                    if (entry.getKey().equals(ppolInfos.linkObject)) {
                        for (Map.Entry<IPLMDictionaryPublicAttributeItf, IKweValue> kweAttribute : entry.getValue()
                                .entrySet()) {
                            String name = kweAttribute.getKey().getName();
                            String value = kweAttribute.getValue().toString();
                            if (name.equals("V_usage")) {
                                ppolInfos.custoRoleOnImplementLink = value;
                            } else if (name.equals("V_ContQuantity") || name.equals("V_UsageQuantityRatio")) {
                                ppolInfos.quantity = value;
                                ppolInfos.dimension = idelIpl.retrieveDELFmiContQuantityExtn(_webServiceContext.getContext(),
                                        ppolInfos.linkObject).name();
                            }
                        }
                    }
                }

                // Prepare path from linked system occurence to terminal system
                // object
                ppolInfos.implementingRelationInfo = linksImplementingRelationInfo.get(i);
                // Only the first pointed-object list is used as the implementing path, ordered
                // from the linked system occurrence to the terminal system.
                List<INavBus> ppolImplementingPath = (List<INavBus>) ppolInfos.implementingRelationInfo.getPointedObjects()
                        .get(0);
                ppolInfos.sysOccPathList = NavBusUtil.getPIDsFromListOfNavBus(ppolImplementingPath);
                ppolInfos.sysOccPathPIDs = String.join(",", ppolInfos.sysOccPathList);
                // The terminal system is the last element of the implementing path; an empty path
                // throws here and aborts every remaining link, because the catch surrounds the
                // whole loop and passes the failure on to the caller.
                ppolInfos.terminalSysPID = ppolInfos.sysOccPathList.get(ppolInfos.sysOccPathList.size() - 1);

                // Registers the link under its terminal system before the record is stored. A
                // failure later in this iteration leaves a PID registered with no record in
                // _linkInfosMap.
                addLinkInfos(ppolInfos.terminalSysPID, Arrays.asList(ppolPID));

                INavBusConnection terminalSysConnection = null;
                INavBus terminalSysBus = ppolImplementingPath.get(ppolImplementingPath.size() - 1);
                INavBusObject terminalSysObject;
                // When the terminal PID is a connection, its getTo target is the object whose type
                // decides the contextual scope below. Otherwise the path element itself is that
                // object.
                if (NavBusUtil.getKindFromPID(_webServiceContext, ppolInfos.terminalSysPID) == BaseKind.connection) {
                    terminalSysConnection = (INavBusConnection) terminalSysBus;
                    terminalSysObject = terminalSysConnection.getTo();
                } else {
                    terminalSysObject = (INavBusObject) terminalSysBus;
                }
                String terminalSysObjectType = NavBusUtil.getTypeFromNavBus(terminalSysObject);
                // A system reference at the end of the implementing path marks a contextual scope link
                if (TypesUtil.isSystemReferenceType(_webServiceContext, terminalSysObjectType))
                    ppolInfos.linkType = InstanceLinkType.ContextualScope;
                // Prefers the connection's own type over its target's type.
                ppolInfos.terminalSysType = null != terminalSysConnection
                        ? NavBusUtil.getTypeFromNavBus(terminalSysConnection)
                        : terminalSysObjectType;

                // Prepare path from linked item occurence to terminal item
                // object
                ppolInfos.implementedRelationInfo = linksImplementedRelationInfo.get(i);
                // The first solved status is unboxed, so a null entry would throw and abort the
                // loop.
                ppolInfos.isBroken = !((boolean) ppolInfos.implementedRelationInfo.getStatusIsSolved().get(0));
                if (ppolInfos.isBroken == false) {
                    List<INavBus> ppolImplementedPath = (List<INavBus>) ppolInfos.implementedRelationInfo
                            .getPointedObjects().get(0);
                    ppolInfos.itemOccPathList = NavBusUtil.getPIDsFromListOfNavBus(ppolImplementedPath);
                    ppolInfos.itemOccPathPIDs = String.join(",", ppolInfos.itemOccPathList);
                    ppolInfos.terminalItemPID = ppolInfos.itemOccPathList
                            .get(ppolInfos.itemOccPathList.size() - 1);

                    // The item-side classification is skipped once the link is already a
                    // contextual scope.
                    if (InstanceLinkType.ContextualScope != ppolInfos.linkType) {
                        BaseKind terminalItemKind = NavBusUtil.getKindFromPID(_webServiceContext,
                                ppolInfos.terminalItemPID);
                        BaseKind terminalSysKind = NavBusUtil.getKindFromPID(_webServiceContext,
                                ppolInfos.terminalSysPID);

                        // Classification by kind: a connection system with a business-object item
                        // gives OccurrenceToReference, and a business-object system with a
                        // connection item gives ReferenceToOccurence. Every other pair, such as
                        // both connections, gives OccurrenceToOccurrence.
                        if (terminalSysKind == BaseKind.connection && terminalItemKind == BaseKind.businessobject) {
                            ppolInfos.linkType = InstanceLinkType.OccurrenceToReference;
                        } else if (terminalSysKind == BaseKind.businessobject
                                && terminalItemKind == BaseKind.connection) {
                            ppolInfos.linkType = InstanceLinkType.ReferenceToOccurence;
                        } else {
                            ppolInfos.linkType = InstanceLinkType.OccurrenceToOccurrence;
                        }
                    }

                    // Only non-broken links are registered under their terminal item.
                    addLinkInfos(ppolInfos.terminalItemPID, Arrays.asList(ppolPID));
                }

                // Broken links are stored too, with null item path fields and a linkType that is
                // null unless it was set to ContextualScope.
                _linkInfosMap.put(ppolPID, ppolInfos);
            }
            _logContext.println("ImplementLinkInfos::fetchImplementLinks for  : "
                    + JsonUtil.prettyString(new ArrayList<String>(instArgList)) + " Completed", XLogger.Level.DEBUG);
        } catch (Exception e) {
            _logContext.println("ImplementLinkInfos::fetchImplementLinks error while fetching", XLogger.Level.ERROR);
            _logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.ERROR);
            throw new IllegalStateException("ImplementLinkInfos::fetchImplementLinks error while fetching", e);
        }
    }

    /**
     * Gets or creates the list for the key, then appends. An empty argument still creates an empty
     * entry, and repeated PIDs are appended again without a duplicate check.
     */
    private void addLinkInfos(final String instanceOrRefPID, final List<String> linkInfosList) {
        List<String> list = null;
        if (_instanceOrRefToImplLinkMap.containsKey(instanceOrRefPID))
            list = _instanceOrRefToImplLinkMap.get(instanceOrRefPID);
        else {
            list = new ArrayList<String>();
            _instanceOrRefToImplLinkMap.put(instanceOrRefPID, list);
        }

        if (!linkInfosList.isEmpty())
            list.addAll(linkInfosList);
    }

    /**
     * Expects fetchImplementLinks to have stored a record for each input link; inputs with no
     * record are skipped with a DEBUG log. Any exception is logged at DEBUG and swallowed. Links
     * handled before the failure keep their new values, and the rest keep what fetch set.
     */
    public void computePointedAndCandidateObjectsInfo(final ScopeLinkInfos scopeInfos, final List<String> inputPIDs,
            final List<String> defaultScopes,
            final List<String> instanceScopes,
            final Map<String, List<String>> pathsSelectionMap) {
        if (null == inputPIDs || inputPIDs.isEmpty())
            return;

        try {
            _logContext.println("ImplementLinkInfos::computePointedAndCandidateObjectsInfo for  : "
                    + JsonUtil.prettyString(new ArrayList<String>(inputPIDs)) + " Started", XLogger.Level.DEBUG);

            final String targetPath = "SemanticRelation|PLM_ImplementLink_TargetReference3";
            // Navigate from implement link to pointed Instances
            final Map<String, List<List<Map<String, Object>>>> ppolPathsMap = RefNInstInfos
                    .getPointedThroughPath_fromBusinessObjectsMap(_webServiceContext.getContext(), inputPIDs,
                            targetPath);
            for (final String ppolPID : inputPIDs) {
                final ImplementInfos ppolInfos = _linkInfosMap.get(ppolPID);
                if (null == ppolInfos) {
                    _logContext.println(
                            "ImplementLinkInfos::computePointedAndCandidateObjectsInfo for  couldn't find ImplementInfos for "
                                    + ppolPID,
                            XLogger.Level.DEBUG);
                    continue;
                }

                // A link missing from ppolPathsMap, or one with no path, throws here and ends
                // processing of all remaining inputs through the outer catch.
                final List<Map<String, Object>> pointedItemsPath = ppolPathsMap.get(ppolPID)
                        .get(0);
                ppolInfos.pointedItemOccInfos = pointedItemsPath;
                List<String> pointedItemOccPIDs = new ArrayList<String>();
                List<String> pointedItemOccLIDs = new ArrayList<String>();
                // Collects physical and logical IDs in path order; the type of the last entry
                // becomes terminalItemType.
                for (int i = 0; i < pointedItemsPath.size(); i++) {
                    Map<String, Object> pointedItemInfo = pointedItemsPath.get(i);
                    pointedItemOccPIDs.add((String) pointedItemInfo.get("physicalid"));
                    pointedItemOccLIDs.add((String) pointedItemInfo.get("logicalid"));
                    if (i == pointedItemsPath.size() - 1)
                        ppolInfos.terminalItemType = (String) pointedItemInfo.get("type");
                }

                // Overwrites the item path values set in fetchImplementLinks, including for broken
                // links, which had none before.
                ppolInfos.itemOccPathList = pointedItemOccPIDs;
                ppolInfos.itemOccPathPIDs = String.join(",", pointedItemOccPIDs);
                ppolInfos.itemOccPathLIDs = String.join(",", pointedItemOccLIDs);
                // The terminal item is the last path entry; for example, PIDs [P1,P2] give
                // terminalItemPID P2.
                ppolInfos.terminalItemPID = pointedItemOccPIDs.get(pointedItemOccPIDs.size() - 1);
                ppolInfos.terminalItemLID = pointedItemOccLIDs.get(pointedItemOccLIDs.size() - 1);

                // Replaces the kind-based type from fetch with a type-based one. A header
                // operation reference system with a non-process item gives ReferenceToOccurence.
                // Otherwise a process reference item gives OccurrenceToReference, and anything
                // else gives OccurrenceToOccurrence. ContextualScope links are left unchanged.
                if (ppolInfos.linkType != InstanceLinkType.ContextualScope) {
                    if (TypesUtil.isHeaderOperationReferenceType(_webServiceContext, ppolInfos.terminalSysType)
                            && !TypesUtil.isProcessReferenceType(_webServiceContext, ppolInfos.terminalItemType))
                        ppolInfos.linkType = InstanceLinkType.ReferenceToOccurence;
                    else
                        ppolInfos.linkType = TypesUtil.isProcessReferenceType(_webServiceContext,
                                ppolInfos.terminalItemType) ? InstanceLinkType.OccurrenceToReference
                                        : InstanceLinkType.OccurrenceToOccurrence;
                }

                // May be null when no candidate is found or candidate computation fails.
                final Map<String, String> candidatesMap = computeCandidateObjectsInfo(scopeInfos, ppolInfos,
                        defaultScopes,
                        instanceScopes, pathsSelectionMap);
                ppolInfos.candidatesMap = candidatesMap;
            }
            _logContext.println(
                    "ImplementLinkInfos::computePointedAndCandidateObjectsInfo for  : "
                            + JsonUtil.prettyString(new ArrayList<String>(inputPIDs)) + " Completed",
                    XLogger.Level.DEBUG);
        } catch (Exception e) {
            _logContext.println("ImplementLinkInfos::computePointedAndCandidateObjectsInfo error while computing",
                    XLogger.Level.DEBUG);
            _logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
        }

    }

    /**
     * Chooses candidate objects for one link according to its linkType. It returns null when no
     * candidate passes the checks. On an exception it logs at DEBUG and returns whatever was
     * gathered before the failure.
     */
    private Map<String, String> computeCandidateObjectsInfo(ScopeLinkInfos scopeInfos, ImplementInfos ppolInfos,
            List<String> defaultScopes,
            List<String> instanceScopes, Map<String, List<String>> pathsSelectionMap) {
        Map<String, String> candidateInfos = null;
        try {
            _logContext.println("ImplementLinkInfos::computeCandidateObjectsInfo for  : "
                    + ppolInfos.linkPID + " Started", XLogger.Level.DEBUG);

            switch (ppolInfos.linkType) {
                case ContextualScope:
                case OccurrenceToOccurrence: {
                    // Every candidate returned here must have an entry in pathsSelectionMap. A
                    // missing one throws on pathsSelection.size() and ends this link's computation
                    // through the catch.
                    final Set<String> candidates = RefNInstInfos.fetchCandidateInstObjectsUsingQuery(_webServiceContext,
                            ppolInfos.terminalItemPID, ppolInfos.terminalItemLID, ppolInfos.terminalItemType,
                            instanceScopes);
                    for (final String candidate : candidates) {
                        final List<String> pathsSelection = pathsSelectionMap.get(candidate);
                        List<String> candidatePathPIDs = null;
                        for (int i = 0; i < pathsSelection.size(); i++) {
                            // Each selection is a comma-joined occurrence path of PIDs, converted
                            // to LIDs for the containment test.
                            candidatePathPIDs = Arrays.asList(pathsSelection.get(i).split(","));
                            String candidatePathLIDs = String
                                    .join(",", AttributesUtilLWC.getInstLIDs(_webServiceContext, candidatePathPIDs));
                            // The link's pointed LID path must occur as a substring of the
                            // candidate's LID path. The candidate's tail of the same length is
                            // then kept: for example, [Q1,Q2,Q3] with a two-element item path
                            // keeps [Q2,Q3].
                            if (candidatePathLIDs.indexOf(ppolInfos.itemOccPathLIDs) > -1) {
                                candidatePathPIDs = candidatePathPIDs.subList(
                                        candidatePathPIDs.size() - ppolInfos.itemOccPathList.size(),
                                        candidatePathPIDs.size());
                                String candidatePathOccPID = String.join(",", candidatePathPIDs);
                                boolean isValidCandidate = false;
                                // A tail equal to the link's own item path, compared
                                // case-insensitively, is the current occurrence itself and is
                                // never a candidate.
                                if (!ppolInfos.itemOccPathPIDs.equalsIgnoreCase(candidatePathOccPID)) {
                                    String sysOccPathFirstId = ppolInfos.sysOccPathList.get(0);
                                    // Scope is checked between the parent references of the first
                                    // system path element and of the first candidate path element.
                                    String sysOccPathFirstParentId = NavBusUtil.getParentRefIDFromInstPID(_webServiceContext,
                                            sysOccPathFirstId);
                                    String candidateOccPath_firstId = candidatePathPIDs.get(0);
                                    String candidateOccPath_firstParentId = NavBusUtil
                                            .getParentRefIDFromInstPID(_webServiceContext,
                                                    candidateOccPath_firstId);

                                    if (scopeInfos.hasValidScope(sysOccPathFirstParentId, candidateOccPath_firstParentId))
                                        isValidCandidate = true;
                                }

                                if (isValidCandidate) {
                                    String candidateType = null;
                                    // The candidate's reference ID is looked up among the terminal
                                    // reference's revisions and branches. Found in revs gives
                                    // ReplacedByBranch, found in branches gives
                                    // ReplacedByRevision, and neither gives ReplacedByNewObject.
                                    // When no terminal reference PID is found, the type is None.
                                    String terminalObjectPID = RefNInstInfos.getRefPIDFromInstPID(_webServiceContext,
                                            ppolInfos.terminalItemPID, ppolInfos.terminalItemLID);
                                    List<String> revs = null;
                                    List<String> branches = null;
                                    if (null != terminalObjectPID) {
                                        revs = new ArrayList<String>();
                                        branches = new ArrayList<String>();
                                        RefNInstInfos.getRevisionAndBranchePIDs(_webServiceContext, terminalObjectPID,
                                                revs,
                                                branches);
                                        String refID = NavBusUtil.getRefIDFromPID(_webServiceContext, candidate);
                                        if (revs.contains(refID))
                                            candidateType = BIConstants.CandidateRelation.ReplacedByBranch.toString();
                                        else if (branches.contains(refID))
                                            candidateType = BIConstants.CandidateRelation.ReplacedByRevision.toString();
                                        else
                                            candidateType = BIConstants.CandidateRelation.ReplacedByNewObject.toString();
                                    } else {
                                        candidateType = BIConstants.CandidateRelation.None.toString();
                                    }

                                    if (null == candidateInfos)
                                        candidateInfos = new HashMap<String, String>();
                                    // Keyed by the candidate tail path, so a later selection
                                    // yielding the same tail overwrites the earlier type.
                                    candidateInfos.put(candidatePathOccPID, candidateType);
                                }
                            }
                        }
                    }
                }
                    break;
                // Reference candidates come from the versioning API when the terminal item PID is
                // a valid business object, and from a query otherwise. Their relation values are
                // kept as returned.
                case OccurrenceToReference: {
                    Map<String, String> candidateRefs = null;
                    boolean curCtxSupp = NavBusUtil.isValidPID(_webServiceContext, ppolInfos.terminalItemPID,
                            BaseKind.businessobject);
                    if (curCtxSupp) {
                        candidateRefs = RefNInstInfos.fetchCandidateObjectsUsingVersioningAPI(_webServiceContext,
                                ppolInfos.terminalItemPID, ppolInfos.terminalItemLID, ppolInfos.terminalItemType,
                                defaultScopes, null);
                    } else {
                        candidateRefs = RefNInstInfos.fetchCandidateRefObjectsUsingQuery(_webServiceContext,
                                ppolInfos.terminalItemPID, ppolInfos.terminalItemLID, ppolInfos.terminalItemType,
                                defaultScopes);
                    }

                    if (null != candidateRefs) {
                        for (String candidatePID : candidateRefs.keySet()) {
                            boolean isValidCandidate = false;
                            // Here the candidate PID itself, not a parent reference, is passed to
                            // the scope check against the first system element's parent reference.
                            String sysOccPathFirst = ppolInfos.sysOccPathList.get(0);
                            String sysOccPathFirstRefId = NavBusUtil.getParentRefIDFromInstPID(_webServiceContext,
                                    sysOccPathFirst);
                            if (scopeInfos.hasValidScope(sysOccPathFirstRefId, candidatePID))
                                isValidCandidate = true;

                            if (isValidCandidate) {
                                if (null == candidateInfos)
                                    candidateInfos = new HashMap<String, String>();
                                candidateInfos.put(candidatePID, candidateRefs.get(candidatePID));
                            }
                        }
                    }
                }
                    break;
                // Follows the same steps as the occurrence case. The difference is the scope
                // check, which uses the first system path element directly instead of its parent
                // reference.
                case ReferenceToOccurence: {
                    final Set<String> candidates = RefNInstInfos.fetchCandidateInstObjectsUsingQuery(_webServiceContext,
                            ppolInfos.terminalItemPID, ppolInfos.terminalItemLID, ppolInfos.terminalItemType,
                            instanceScopes);
                    for (final String candidate : candidates) {
                        final List<String> pathsSelection = pathsSelectionMap.get(candidate);
                        List<String> candidatePathPIDs = null;
                        for (int i = 0; i < pathsSelection.size(); i++) {
                            candidatePathPIDs = Arrays.asList(pathsSelection.get(i).split(","));
                            String candidatePathLIDs = String
                                    .join(",", AttributesUtilLWC.getInstLIDs(_webServiceContext, candidatePathPIDs));
                            if (candidatePathLIDs.indexOf(ppolInfos.itemOccPathLIDs) > -1) {
                                candidatePathPIDs = candidatePathPIDs.subList(
                                        candidatePathPIDs.size() - ppolInfos.itemOccPathList.size(),
                                        candidatePathPIDs.size());
                                String candidatePathOccPID = String.join(",", candidatePathPIDs);
                                boolean isValidCandidate = false;
                                if (!ppolInfos.itemOccPathPIDs.equalsIgnoreCase(candidatePathOccPID)) {
                                    String sysOccPathFirstId = ppolInfos.sysOccPathList.get(0);
                                    String candidateOccPath_firstId = candidatePathPIDs.get(0);
                                    String candidateOccPath_firstParentId = NavBusUtil
                                            .getParentRefIDFromInstPID(_webServiceContext,
                                                    candidateOccPath_firstId);

                                    if (scopeInfos.hasValidScope(sysOccPathFirstId, candidateOccPath_firstParentId))
                                        isValidCandidate = true;
                                }

                                if (isValidCandidate) {
                                    String candidateType = null;
                                    String terminalObjectPID = RefNInstInfos.getRefPIDFromInstPID(_webServiceContext,
                                            ppolInfos.terminalItemPID, ppolInfos.terminalItemLID);
                                    List<String> revs = null;
                                    List<String> branches = null;
                                    if (null != terminalObjectPID) {
                                        revs = new ArrayList<String>();
                                        branches = new ArrayList<String>();
                                        RefNInstInfos.getRevisionAndBranchePIDs(_webServiceContext, terminalObjectPID,
                                                revs,
                                                branches);
                                        String refID = NavBusUtil.getRefIDFromPID(_webServiceContext, candidate);
                                        if (revs.contains(refID))
                                            candidateType = BIConstants.CandidateRelation.ReplacedByBranch.toString();
                                        else if (branches.contains(refID))
                                            candidateType = BIConstants.CandidateRelation.ReplacedByRevision.toString();
                                        else
                                            candidateType = BIConstants.CandidateRelation.ReplacedByNewObject.toString();
                                    } else {
                                        candidateType = BIConstants.CandidateRelation.None.toString();
                                    }

                                    if (null == candidateInfos)
                                        candidateInfos = new HashMap<String, String>();
                                    candidateInfos.put(candidatePathOccPID, candidateType);
                                }
                            }
                        }

                    }
                }
                    break;
                // Any other link type produces no candidates, so the method returns null.
                default:
                    break;
            }

            _logContext.println(
                    "ImplementLinkInfos::computeCandidateObjectsInfo for  : " + ppolInfos.linkPID + " Completed",
                    XLogger.Level.DEBUG);
        } catch (Exception e) {
            _logContext.println("ImplementLinkInfos::computeCandidateObjectsInfo error while computing",
                    XLogger.Level.DEBUG);
            _logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
        }
        return candidateInfos;
    }

    /**
     * Returns null for a link PID that no fetch stored.
     */
    public ImplementInfos getLinkInfos(String implementLinkPID) {
        return _linkInfosMap.get(implementLinkPID);
    }

    /**
     * Returns the stored list itself, so changes made by callers alter the map. An unknown PID
     * gets a new empty list that is not stored.
     */
    public List<String> getImplementLinkPIDs(final String instanceOrRefPID) {
        List<String> ppolPIDs = null;
        if (_instanceOrRefToImplLinkMap.containsKey(instanceOrRefPID))
            ppolPIDs = _instanceOrRefToImplLinkMap.get(instanceOrRefPID);
        else
            ppolPIDs = new ArrayList<String>();

        return ppolPIDs;
    }

    /**
     * False both for unknown PIDs and for keys registered with an empty list.
     */
    public boolean hasImplementLinks(String instanceOrRefPID) {
        List<String> implLinks = getImplementLinkPIDs(instanceOrRefPID);
        return !implLinks.isEmpty();
    }

    /**
     * Returns one element per registered PID, in registration order. A PID registered twice
     * appears twice, and one registered without a stored record yields null.
     */
    public List<ImplementInfos> getImplementInfos(final String instanceOrRefPID) {
        List<String> ppolPIDs = getImplementLinkPIDs(instanceOrRefPID);
        List<ImplementInfos> ppolInfosList = new ArrayList<ImplementInfos>();
        for (String ppolPID : ppolPIDs) {
            ppolInfosList.add(_linkInfosMap.get(ppolPID));
        }
        return ppolInfosList;
    }
}
