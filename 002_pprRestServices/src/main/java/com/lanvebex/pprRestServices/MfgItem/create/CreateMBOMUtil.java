/*
 * Static helpers that build a manufacturing BOM from a product structure. They create scope and
 * implement links, navigate and expand product children past phantom nodes, bulk-fetch attributes,
 * reference IDs and titles, and convert action proposals between DTOs and domain objects.
 * Link-creation results travel as report maps with the two list keys "instancesAndReferences" and
 * "connections": createEmptyResultReport makes them, the create calls receive them, and
 * combineResults merges them. The class keeps no state; the WebServiceContext passed in carries
 * the session, the transaction and the log context. The non-"_noTxn" link methods commit and then
 * reopen a transaction, so anything written earlier in the same context is committed with them.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.DeformableProduct;
import com.lanvebex.pprRestServices.MfgItem.MessageUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgMakeFromItem;
import com.lanvebex.pprRestServices.MfgItem.ServerResponseMapContainer;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.MQLUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.CreateActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.IgnoreActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.ReUseActionProposal;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.Node;
import com.lanvebex.pprRestServices.utils.NodeWithTreeOrder;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.BeanRetriever;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionProposalsDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionProposalsDTO.Create;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionProposalsDTO.Ignore;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionProposalsDTO.ReUse;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ProcessTypeBelonging;
import com.lanvebex.restWebServicesBase.dto.createMBOM.SLILCreationDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ScopedMfgPIDsWithoutObsoleteStateInputDTO;
import com.lanvebex.restWebServicesBase.helpers.ImmutableUtils;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.tuples.Tuple2;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.utils.CreateMBOMBaseUtils;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;
import com.lanvebex.restWebServicesBase.utils.OccPathComparatorByTreeOrder;
import com.lanvebex.restWebServicesBase.utils.OccPathHolder;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Stateless holder. Methods differ in error policy: some log and return empty or default values,
 * and others wrap failures in RuntimeException, so check each method before relying on an
 * exception.
 */
public class CreateMBOMUtil {

    /**
     * Builds the report shape that the link-creation methods share. Both lists are fresh and
     * mutable, and the map is a HashMap, so the receiving create call or later code can add to it.
     */
    public static Map<String, Object> createEmptyResultReport() {
        Map<String, Object> map = new HashMap<>();
        map.put("instancesAndReferences", new ArrayList<Map<String, String>>());
        map.put("connections", new ArrayList<Map<String, String>>());
        return map;
    }

    /**
     * Each of the two lists is concatenated in order with JavaUtils.concatList (map1 first) into a
     * new map. Both inputs must have the createEmptyResultReport shape, because the casts are
     * unchecked. Any other key in either input is dropped from the result.
     */
    public static Map<String, Object> combineResults(Map<String, Object> map1, Map<String, Object> map2) {
        List<Map<String, String>> instsAndRefs1 = (List<Map<String, String>>) map1.get("instancesAndReferences");
        List<Map<String, String>> instsAndRefs2 = (List<Map<String, String>>) map2.get("instancesAndReferences");
        List<Map<String, String>> connections1 = (List<Map<String, String>>) map1.get("connections");
        List<Map<String, String>> connections2 = (List<Map<String, String>>) map2.get("connections");

        List<Map<String, String>> combinedInstsAndRefs = JavaUtils.concatList(instsAndRefs1, instsAndRefs2);
        List<Map<String, String>> combinedConnections = JavaUtils.concatList(connections1, connections2);

        Map<String, Object> combinedMap = new HashMap<>();
        combinedMap.put("instancesAndReferences", combinedInstsAndRefs);
        combinedMap.put("connections", combinedConnections);
        return combinedMap;
    }

    /**
     * Wraps createScopeLink_noTxn with a commit followed by a fresh transaction. Any exception is
     * logged and becomes Optional.empty, so callers learn only that the link failed, not why. On
     * failure nothing is committed here and no new transaction is started.
     */
    public static Optional<Map<String, Object>> createScopeLink(WebServiceContext webServiceContext
        , String mfgRefPID, String prdRefPID) {
        try {
            var mfgItemCMInfo = createScopeLink_noTxn(webServiceContext, mfgRefPID, prdRefPID);
            // The commit must come first so the new link is persisted. Reopening the transaction
            // right after lets later operations on the same context still run inside a
            // transaction.
            AuthenticateUtilLWC.commitContext(webServiceContext);
            AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);
            return Optional.of(mfgItemCMInfo);
        } catch (Exception ex) {
            ExceptionUtilBase.printException(ex, webServiceContext.getLogContext(), null);
            return Optional.empty();
        }
    }

    /**
     * Leaves transaction handling to the caller and lets exceptions propagate. The fresh report is
     * passed to RelationAuthUtilLWC as its output map and returned as is.
     */
    public static Map<String, Object> createScopeLink_noTxn(WebServiceContext webServiceContext, String mfgRefPID,
        String prdRefPID) throws Exception {
        Map<String, Object> mfgItemReportMap = CreateMBOMUtil.createEmptyResultReport();

        RelationAuthUtilLWC.createProcessProductScopeInternal(webServiceContext
            , mfgRefPID, prdRefPID, mfgItemReportMap);

        return mfgItemReportMap;
    }

    /**
     * itemOccPath is a comma-separated instance path; for example "i1,i2,i3" becomes the array
     * [i1, i2, i3]. The split runs outside the try, so a null path throws instead of yielding
     * Optional.empty.
     */
    public static Optional<Map<String, Object>> createImplementLink(WebServiceContext webServiceContext
        , String mfgInstPID, String itemOccPath) {
        String[] occPaths = itemOccPath.split(",");
        try {
            var mfgItemCMInfo = createImplementLink_noTxn(webServiceContext, mfgInstPID, occPaths);
            // Same commit-then-reopen order as createScopeLink, so every successful implement link
            // is committed on its own.
            AuthenticateUtilLWC.commitContext(webServiceContext);
            AuthenticateUtilLWC.startTransactionIfInactive(webServiceContext, true);
            return Optional.of(mfgItemCMInfo);
        } catch (Exception ex) {
            ExceptionUtilBase.printException(ex, webServiceContext.getLogContext(), null);
            return Optional.empty();
        }
    }

    /**
     * Transaction-free variant: the caller owns commit and rollback, and any failure from the
     * RelationAuthUtilLWC call reaches the caller unchanged.
     */
    public static Map<String, Object> createImplementLink_noTxn(WebServiceContext webServiceContext
        , String mfgInstPID, String[] occPaths) throws Exception {
        Map<String, Object> mfgItemReportMap = CreateMBOMUtil.createEmptyResultReport();
        RelationAuthUtilLWC.createProcessProductImplementInternal(webServiceContext, mfgInstPID, occPaths, mfgItemReportMap);
        return mfgItemReportMap;
    }

    /**
     * If both are present, combines and returns. Otherwise, returns the present one, or empty if both are absent.
     */
    public static <T> Optional<T> combineOptionals(Optional<T> optional1, Optional<T> optional2, BinaryOperator<T> combiner) {
        // Null Optionals are rejected at once; an absent value must be passed as Optional.empty.
        // The orElseThrow calls below cannot throw, because each follows an isPresent check.
        Objects.requireNonNull(optional1);
        Objects.requireNonNull(optional2);
        Objects.requireNonNull(combiner);

        if (optional1.isPresent() && optional2.isPresent()) {
            T combined = combiner.apply(optional1.orElseThrow(), optional2.orElseThrow());
            return Optional.of(combined);
        } else if (optional1.isPresent()) {
            return Optional.of(optional1.orElseThrow());
        } else if (optional2.isPresent()) {
            return Optional.of(optional2.orElseThrow());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Checks first, then creates only what is missing. Each creation goes through createScopeLink
     * or createImplementLink, which commit individually, so a scope link can stay committed even
     * when the implement link then fails. The result is the merged report of whatever was created,
     * or an empty report.
     */
    public static Map<String, Object> checkAndCreateScopeILLinks_noTxn(
        WebServiceContext webServiceContext, SLILCreationDetails slILCreationDetails) {

        LogContext logContext = webServiceContext.getLogContext();
        MfgItemUtil mfgItemUtil = new MfgItemUtil(webServiceContext);

        // a link is only created when the check succeeded and found none
        boolean hasScopeLink = true;
        // If the check throws, the error is only logged and the flag keeps true, so a failed check
        // suppresses creation rather than risking a duplicate link.
        try {
            hasScopeLink = mfgItemUtil.checkIfScoped(slILCreationDetails.mfgRefPID, slILCreationDetails.prdRefPID,
                MfgItemConstants.CheckProductScopeFor.GivenProdRevn);
        } catch (Exception ex) {
            ExceptionUtil.printException(ex, logContext);
        }

        boolean hasImplementLink = true;
        // The implement check runs only when both the instance PID and the occurrence path are
        // non-empty. Otherwise hasImplementLink stays true and no implement link is attempted.
        if (slILCreationDetails.mfgInstPID != null && !slILCreationDetails.mfgInstPID.isEmpty()
            && slILCreationDetails.productOccPath != null && !slILCreationDetails.productOccPath.isEmpty()) {
            try {
                hasImplementLink = mfgItemUtil.checkIfImplemented(slILCreationDetails.mfgInstPID, slILCreationDetails.productOccPath);
            } catch (Exception ex) {
                ExceptionUtil.printException(ex, logContext);
            }
        }

        Optional<Map<String, Object>> scopeLinkResult = Optional.empty();
        if (!hasScopeLink) {
            // createScopeLink returns empty on failure, and combineOptionals below treats that the
            // same as "not created".
            scopeLinkResult = createScopeLink(webServiceContext, slILCreationDetails.mfgRefPID, slILCreationDetails.prdRefPID);
        }

        Optional<Map<String, Object>> implementLinkResult = Optional.empty();
        if (!hasImplementLink) {
            implementLinkResult = createImplementLink(webServiceContext, slILCreationDetails.mfgInstPID, slILCreationDetails.productOccPath);
        }

        // Example: scope link created but implement link skipped gives the scope report alone;
        // both created gives their concatenated lists.
        Optional<Map<String, Object>> result = combineOptionals(scopeLinkResult, implementLinkResult, CreateMBOMUtil::combineResults);

        // orElseGet guarantees the caller always receives the two-key report shape, even when
        // nothing was created or both creations failed.
        return result.orElseGet(CreateMBOMUtil::createEmptyResultReport);
    }

    /**
     * Depth-1 child fetch. An exception is printed to stderr, and it or a null result gives
     * Optional.empty, while any returned list, even an empty one, gives a present Optional.
     * Elements are cast to INavBusConnection outside the try, so a different element type would
     * throw ClassCastException to the caller.
     */
    private static Optional<List<INavBusConnection>> getChildrenNavBusConnections(WebServiceContext webServiceContext,
        String parentInstPID, String relName, boolean hierCheck) {
        List<?> childrenNavBusConnections = null;
        try {
            childrenNavBusConnections = InstanceNavUtilLWC.
                getChildInstNavBusList(webServiceContext, parentInstPID, 1, relName, hierCheck);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (childrenNavBusConnections != null) {
            var result = childrenNavBusConnections.stream()
                .map(connection -> (INavBusConnection) connection)
                .collect(Collectors.toCollection(ArrayList<INavBusConnection>::new));
            return Optional.of(result);
        }
        return Optional.empty();
    }

    /**
     * Maps each child connection to its instance PID. A failed fetch collapses to an empty list,
     * so callers cannot tell "no children" from "lookup failed".
     */
    public static List<String> getChildInstPIDs(WebServiceContext webServiceContext, String parentInstPID, String relName) {
        return getChildrenNavBusConnections(webServiceContext, parentInstPID, relName, false)
            .map(navBusConnections -> navBusConnections.stream()
                .map(NavBusUtil::getPIDFromNavBus)
                .collect(Collectors.toCollection(ArrayList<String>::new)))
            .orElseGet(ArrayList<String>::new);
    }

    /**
     * One child query per input PID, with an empty relationship name. Collectors.toMap throws
     * IllegalStateException if instPIDs contains the same PID twice, so callers must pass distinct
     * PIDs.
     */
    public static Map<String, List<String>> getChildInstPIDs_bulk(WebServiceContext webServiceContext, List<String> instPIDs) {
        return instPIDs.stream().map(instPID -> {
            String relName = "";
            List<String> childInstPIDs = getChildInstPIDs(webServiceContext, instPID, relName);
            return new AbstractMap.SimpleImmutableEntry<>(instPID, childInstPIDs);
        }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Two stages: PIDs to nav-bus objects, then a bulk attribute read. A failure in either stage
     * is logged or printed and gives Optional.empty. The final map is keyed by the original
     * referencePIDs through JavaUtils.zipToMap, so it relies on the attribute list coming back
     * aligned with that input list.
     */
    public static Optional<Map<String, Map<String, Object>>> getRefAttributes_bulk(WebServiceContext webServiceContext, List<String> referencePIDs) {
        Map<String, Map<String, Object>> refAttributesMap = null;
        List<INavBusObject> navBusObjects = null;
        try {
            navBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(webServiceContext, referencePIDs);
        } catch (Exception ex) {
            ExceptionUtilBase.printException(ex, webServiceContext.getLogContext(), null);
        }
        if (navBusObjects != null) {
            // get attributes
            List<INavBus> referenceNavBuses =
                navBusObjects.stream()
                    .map(navBusObject -> (INavBus) navBusObject)
                    .collect(Collectors.toCollection(ArrayList::new));
            List<Map<String, Object>> refAttributesList = null;
            try {
                refAttributesList = AttributesUtilLWC.getAttributesByINavBus_bulk(webServiceContext, referenceNavBuses, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (refAttributesList != null) {
                // turn to a map
                refAttributesMap = JavaUtils.zipToMap(referencePIDs, refAttributesList);
            }
        }
        return Optional.ofNullable(refAttributesMap);
    }

    /**
     * Fetches the essential reference attributes of the given reference IDs, keyed by ShortAttribute.
     */
    public static Map<String, Map<ShortAttribute, String>>
    getEssentialRefAttributesByADK(WebServiceContext webServiceContext, List<String> refIDs) {

        // Set.copyOf removes duplicate names and rejects null elements with NullPointerException.
        // The list built from it therefore has no defined order.
        Set<String> nameSet = Set.copyOf(PPRRestServiceConstants.EssentialRefAttNamesRequiredToFetchAttValues_byADK);
        List<String> namesList = new ArrayList<>(nameSet);
        return AttributesUtilLWC.getRefAttributeValues_ByADK_temp(webServiceContext, refIDs, namesList);
    }

    /* ------------------------ expandTillNonPhantom ------------------------ */
    private record AttributesNode(Map<String, Object> refAttributes, Map<String, Object> instAttributes) {
    }

    /**
     * Two bulk reads joined per child. Instance attributes are read for every connection's own
     * PID. Reference attributes are read once for each distinct target PID. Each child instance
     * then gets an AttributesNode pairing both maps, keyed by attribute name. Example: instances
     * i1 and i2 both pointing to reference r trigger one read for r, and both nodes share r's
     * values. Only children returned by the instance read appear in the result.
     */
    private static Map<String, AttributesNode>
    getChildrenAttributes(WebServiceContext webServiceContext, List<INavBusConnection> navBusRecords,
        Set<ShortAttribute> attsToFetchForRef, Set<ShortAttribute> attsToFetchForInst) {

        Map<String, Map<ShortAttribute, String>> instAttsNodeRec =
            AttributesUtilLWC.getInstAttributeValues_ByADK_temp(webServiceContext,
                navBusRecords.stream().map(NavBusUtil::getPIDFromNavBus).collect(Collectors.toCollection(ArrayList::new)),
                attsToFetchForInst.stream().map(ShortAttribute::name).collect(Collectors.toCollection(ArrayList::new)));

        List<String> attNamesToFetchForRef = attsToFetchForRef.stream().map(ShortAttribute::name).collect(Collectors.toCollection(ArrayList::new));
        // Instance PID to referenced PID, in connection order. If the same instance PID appears
        // twice, JavaUtils.mergeTakeReplacement decides which target is kept.
        Map<String, String> refIdByPropertyKey = navBusRecords.stream()
            .map(navBusConnection ->
                Map.entry(NavBusUtil.getPIDFromNavBus(navBusConnection), NavBusUtil.getPIDFromNavBus(navBusConnection.getTo())))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement, LinkedHashMap::new));
        // distinct keeps a reference shared by several instances from being requested more than
        // once.
        List<String> refIdsToFetch = refIdByPropertyKey.values().stream().distinct().collect(Collectors.toCollection(ArrayList::new));
        Map<String, Map<ShortAttribute, String>> refAttsByRefID =
            AttributesUtilLWC.getRefAttributeValues_ByADK_temp(webServiceContext, refIdsToFetch, attNamesToFetchForRef);

        Map<String, AttributesNode> result = new HashMap<>();
        for (var childPID : instAttsNodeRec.keySet()) {
            var instAttributes = instAttsNodeRec.get(childPID);
            var instAttributesMap = convertAttributeMap(instAttributes);
            var correspondingParentRefID = refIdByPropertyKey.get(childPID);
            // Every referenced PID must appear in refAttsByRefID; a missing one yields null, which
            // convertAttributeMap cannot iterate.
            var refAttributes = refAttsByRefID.get(correspondingParentRefID);
            var refAttributesMap = convertAttributeMap(refAttributes);
            result.put(childPID, new AttributesNode(refAttributesMap, instAttributesMap));
        }
        return result;
    }

    /**
     * Re-keys an attribute map from ShortAttribute to its name() string so that
     * DeclarativeXmlPhantomCfg and getTreeOrder can look attributes up by plain name. Two
     * ShortAttributes with the same name collapse into one entry through mergeTakeReplacement.
     */
    private static Map<String, Object> convertAttributeMap(Map<ShortAttribute, String> map) {
        return map.entrySet().stream()
            .map(recInstEntry -> {
                ShortAttribute key = recInstEntry.getKey();
                String rhsValue = recInstEntry.getValue();
                return Map.entry(key.name(), rhsValue);
            })
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement, HashMap::new));
    }

    /**
     * The connection's own PID is the instance, and its target (getTo) is the reference. Note that
     * Node takes the reference PID first.
     */
    private static Node getNodeFromNavBus(INavBusConnection navBusConnection) {
        String instancePID = NavBusUtil.getPIDFromNavBus(navBusConnection);
        String referencePID = NavBusUtil.getPIDFromNavBus(navBusConnection.getTo());
        return new Node(referencePID, instancePID);
    }

    /**
     * Reads "V_TreeOrder" from the instance attributes only. A missing or non-String value gives
     * null, so a NodeWithTreeOrder may carry a null tree order.
     */
    private static String getTreeOrder(AttributesNode attributesNode) {
        return JavaUtils.getFromMap("V_TreeOrder", attributesNode.instAttributes)
            .filter(it -> it instanceof String)
            .map(String.class::cast)
            .orElse(null);
    }

    /**
     * In addition to the occurrence path, also gives the referenced PID where the input prdPID instantiates.
     */
    private static List<List<NodeWithTreeOrder>>
    expandTillNonPhantomRec(WebServiceContext webServiceContext, String productPID, String relName,
        NodeConfigXMLAttributeConditions xmlCfg, List<NodeWithTreeOrder> occPaths) {

        // The phantom configuration is resolved from xmlCfg at every recursion level, including
        // each phantom descent.
        DeclarativeXmlPhantomCfg phantomCfg = DeclarativeXmlPhantomCfg.getInstance(webServiceContext, xmlCfg);

        // fetch direct children and recurse into the phantom ones
        Optional<List<INavBusConnection>> mayBeChildrenConnections = getChildrenNavBusConnections(webServiceContext, productPID, relName, false);
        // Stays empty when the child fetch fails or returns nothing, so such a node contributes no
        // path at all.
        List<List<NodeWithTreeOrder>> childResult = List.of();
        if (mayBeChildrenConnections.isPresent()) {
            List<INavBusConnection> connections = mayBeChildrenConnections.orElseThrow();
            // 1. Split children
            Map<String, INavBusConnection> connectionByChildPIDs =
                connections.stream().collect(Collectors.toMap(NavBusUtil::getPIDFromNavBus, it -> it));
            var childrenAttributes = getChildrenAttributes(
                webServiceContext, connections,
                CommonUtils.getEssentialNConfiguredRefAttNames(xmlCfg),
                CommonUtils.getEssentialNConfiguredInstAttNames(xmlCfg));

            // partitioningBy always creates both the true and the false key, so the two get calls
            // below never return null, only possibly empty lists.
            Map<Boolean, List<String>> splitPIDGroup = childrenAttributes.entrySet().stream()
                .collect(Collectors.partitioningBy(entry -> {
                    // Partition into two groups as phantom and non-phantom
                    AttributesNode attributesNode = entry.getValue();
                    return phantomCfg.isPhantomNode(attributesNode.refAttributes, attributesNode.instAttributes);
                }, Collectors.mapping(entry -> entry.getKey(), Collectors.toCollection(ArrayList::new))));  // extract list of PIDs

            List<String> phantomPIDs = splitPIDGroup.get(true);
            List<String> nonPhantomPIDs = splitPIDGroup.get(false);

            // 2. Perform rec calls on phantom children, sequentially
            if (!phantomPIDs.isEmpty()) {
                // Each phantom child is appended to the path and the recursion continues from its
                // reference PID, so phantom nodes stay inside the returned paths. Example: root R,
                // phantom instance p1 of reference r1, and non-phantom instance c1 under r1 give
                // the path [R, p1, c1].
                for (String phantomPID : phantomPIDs) {
                    Node node = getNodeFromNavBus(connectionByChildPIDs.get(phantomPID));
                    String treeOrder = getTreeOrder(childrenAttributes.get(phantomPID));
                    NodeWithTreeOrder node2 = new NodeWithTreeOrder(node, treeOrder);
                    List<NodeWithTreeOrder> occPaths2 = ImmutableUtils.appendToList(occPaths, node2);
                    // ImmutableUtils.concatList returns a new list each time. Phantom descendants
                    // therefore end up ahead of this level's non-phantom children in the result.
                    childResult = ImmutableUtils.concatList(childResult, expandTillNonPhantomRec(webServiceContext,
                        node.referencePID(), relName, xmlCfg, occPaths2));
                }
            }

            // 3. Collect current+child result
            childResult = ImmutableUtils.concatList(childResult, nonPhantomPIDs.stream()
                .map(instPID -> {
                    Node node = getNodeFromNavBus(connectionByChildPIDs.get(instPID));
                    String treeOrder = getTreeOrder(childrenAttributes.get(instPID));
                    return new NodeWithTreeOrder(node, treeOrder);
                })
                .map(node -> ImmutableUtils.appendToList(occPaths, node))
                .toList());
        }
        return childResult;
    }

    /**
     * Returns non-phantom children occ paths as CSV, referenced product PIDs of these children instances, and tree order
     * attr of these instances.
     */
    public static ChildrenOccurencesDetails expandTillNonPhantom(WebServiceContext webServiceContext, String productPID, String relName,
        NodeConfigXMLAttributeConditions xmlCfg) {

        // The recursion is seeded with a root-only path. Every returned path therefore starts with
        // the root marker, which is filtered out below.
        List<List<NodeWithTreeOrder>> nonPhantomPaths =
            expandTillNonPhantomRec(webServiceContext, productPID, relName, xmlCfg, List.of(NodeWithTreeOrder.ofRootNode(productPID)));

        // Joins the instance PIDs of each path without the root. Example: [R, p1, c1] becomes
        // "p1,c1". Paths keep the order in which the recursion produced them.
        List<String> occPaths = nonPhantomPaths.stream()
            .map(nodeList -> nodeList.stream()
                .filter(Predicate.not(NodeWithTreeOrder::isRoot))
                .map(NodeWithTreeOrder::instancePID)
                .collect(Collectors.joining(",")))
            .collect(Collectors.toCollection(ArrayList::new));

        // Every non-root node on every path is gathered, phantom intermediates included, and
        // grouped by instance PID. The first node of each group supplies the referenced PID and
        // the tree order. groupingBy returns a HashMap, so the entry order of the resulting maps
        // does not follow the path order.
        Tuple2<Map<String, String>, Map<String, String>> nodeDetails =
            unzipToMap(
                nonPhantomPaths.stream()
                    .flatMap(nodes -> nodes.stream()
                        .filter(Predicate.not(NodeWithTreeOrder::isRoot)))
                    .collect(Collectors.groupingBy(NodeWithTreeOrder::instancePID))
                    .entrySet().stream()
                    .map(mapEntry -> {
                        String prdInstPID = mapEntry.getKey();
                        NodeWithTreeOrder nodeWithOrder = mapEntry.getValue().get(0);
                        return Tuple2.of(
                            Map.entry(prdInstPID, nodeWithOrder.referencePID()),
                            Map.entry(prdInstPID, nodeWithOrder.instanceTreeOrder()));
                    })
                    .toList());

        var refIDByInstPID = nodeDetails.v1();
        var treeOrderByInstPID = nodeDetails.v2();
        return new ChildrenOccurencesDetails(occPaths, refIDByInstPID, treeOrderByInstPID);
    }

    /**
     * Splits pairs of entries into two LinkedHashMaps in input order. A key repeated later
     * overwrites the earlier value in that map. Null values are kept, so a null tree order
     * survives.
     */
    private static <K1, V1, K2, V2> Tuple2<Map<K1, V1>, Map<K2, V2>> unzipToMap(List<Tuple2<Map.Entry<K1, V1>, Map.Entry<K2, V2>>> tupleOfEntries) {
        Map<K1, V1> mapOfEntry1 = new LinkedHashMap<>();
        Map<K2, V2> mapOfEntry2 = new LinkedHashMap<>();

        for (var tuple : tupleOfEntries) {
            Map.Entry<K1, V1> e1 = tuple.v1();
            Map.Entry<K2, V2> e2 = tuple.v2();
            mapOfEntry1.put(e1.getKey(), e1.getValue());
            mapOfEntry2.put(e2.getKey(), e2.getValue());
        }
        return Tuple2.of(mapOfEntry1, mapOfEntry2);
    }

    /**
     * A null baselineMappedObsoleteState in the input falls back to the value held by the context.
     * Any failure is rethrown wrapped in RuntimeException. The result is keyed as
     * RelationNavUtilLWC.getNonObsoleteMfgsFromScopeLink returns it.
     */
    public static Map<String, List<String>>
    getScopedMfgPIDsWithoutObsoleteState(WebServiceContext webServiceContext, ScopedMfgPIDsWithoutObsoleteStateInputDTO input) {
        List<String> prdPIDs = input.prdPIDs;
        String baseLineMappedObsoleteState = input.baselineMappedObsoleteState;

        Map<String, List<String>> prdPIDToObsoleteMfgPIDMap = Collections.emptyMap();
        try {
            if (baseLineMappedObsoleteState == null) {
                baseLineMappedObsoleteState = webServiceContext.getBaseLineMappedObsoleteStateValue();
            }
            prdPIDToObsoleteMfgPIDMap = RelationNavUtilLWC.getNonObsoleteMfgsFromScopeLink(webServiceContext, prdPIDs, baseLineMappedObsoleteState);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return prdPIDToObsoleteMfgPIDMap;
    }

    /**
     * Thin pass-through that turns checked exceptions into RuntimeException, so callers need no
     * throws clause.
     */
    public static Map<String, List<String>> getMfgThroughRealizedProductLink(WebServiceContext webServiceContext, List<String> prdRefPIDs) {
        try {
            return RelationNavUtilLWC.getMfgThroughRealizedProductLink(webServiceContext, prdRefPIDs);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * distinct keeps Collectors.toMap from meeting duplicate keys. Each PID costs two type
     * queries, and the leaf flag is derived from those two booleans without a further query.
     */
    public static Map<String, ProcessTypeBelonging> analyzeMfgTypes(WebServiceContext ctx, List<String> pids) {
        return pids.stream()
            .distinct()
            .map(pid -> {
                boolean isPT = CommonUtils.isProcessTransformType(ctx, pid);
                boolean isPP = CommonUtils.isProcessProvideType(ctx, pid);
                boolean isPL = CommonUtils.isProcessLeaf(isPP, isPT);
                return new AbstractMap.SimpleImmutableEntry<>(pid, new ProcessTypeBelonging(isPT, isPP, isPL));
            })
            .collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));
    }

    /**
     * A lookup failure is logged with a message and yields Optional.empty; a null ID from
     * NavBusUtil does the same.
     */
    public static Optional<String> getRefIDFromPID(WebServiceContext webServiceContext, String pid) {
        String refId = null;
        try {
            refId = NavBusUtil.getRefIDFromPID(webServiceContext, pid);
        } catch (Exception ex) {
            ExceptionUtil.printException(ex, webServiceContext.getLogContext(), "Error while getting RefPIDFromPID");
        }
        return Optional.ofNullable(refId);
    }

    /**
     * Gets the reference ID for each of the given PIDs.
     */
    public static Map<String, String> getRefIDFromPIDs(WebServiceContext ctx, List<String> pids) {
        Map<String, String> map = Collections.emptyMap();
        try {
            map = NavBusUtil.getRefIDFromPIDs(ctx, pids);
        } catch (CommonWebException | MatrixException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    public static Map<String, List<Map<String, String>>> getEngMadeFrom(WebServiceContext webServiceContext,
        DgtMfgPreferences dgtMfgPreferences, List<String> dgtProductPIDs) {

        // A LinkedHashSet removes duplicates while keeping first-seen order. Example: [a, b, a]
        // becomes [a, b], so each product is queried once.
        dgtProductPIDs = new LinkedHashSet<>(dgtProductPIDs).stream().toList(); // make distinct
        Map<String, List<Map<String, String>>> ret = new HashMap<>(dgtProductPIDs.size());
        for (String prdPID : dgtProductPIDs) {
            // A new MfgMakeFromItem is created for every product, with the same context and
            // preferences each time.
            List<Map<String, String>> madeFrom = new MfgMakeFromItem(webServiceContext, dgtMfgPreferences)
                .getEngineeringMadeFrom(prdPID);
            ret.put(prdPID, madeFrom);
        }
        return ret;
    }

    public static Map<String, Map<String, String>> getDeformedPartMap(WebServiceContext webServiceContext,
        DgtMfgPreferences dgtMfgPreferences, List<String> dgtProductPIDs) {

        // Both beans are looked up on every call, and a missing bean fails fast with
        // RuntimeException before any product is processed.
        var restfulClientService = BeanRetriever.getBean(IRestfulClientService.class)
            .orElseThrow(() -> new RuntimeException("Bean RestfulClientService not found"));

        var jsonbService = BeanRetriever.getBean(IJsonbService.class)
            .orElseThrow(() -> new RuntimeException("Bean JsonbService not found"));

        // Deduplicated with insertion order kept before the DeformableProduct lookup, as in
        // getEngMadeFrom.
        Set<String> productPIDs = new LinkedHashSet<>(dgtProductPIDs);

        return new DeformableProduct(webServiceContext, webServiceContext.getServiceURLRegistry()
            , dgtMfgPreferences, restfulClientService, jsonbService)
            .getDeformableProductForGivenProduct(productPIDs);
    }

    /**
     * A failure while resolving the nav bus or reading its attributes is printed and yields
     * Optional.empty.
     */
    public static Optional<Map<String, Object>> getRefAttributes(WebServiceContext ctx, String refPID) {
        Map<String, Object> atts = null;
        try {
            atts = AttributesUtilLWC.getAttributesByINavBus(
                ctx, NavBusUtil.getNavBusFromPID(ctx, refPID), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Optional.ofNullable(atts);
    }

    /**
     * Gets true, if input instance PID doesn't have children.
     */
    public static boolean isLeaf(WebServiceContext webServiceContext, String instPID, String relName) {
        // A failed or null child fetch also counts as a leaf because of orElse(true), so lookup
        // errors make nodes look childless.
        return getChildrenNavBusConnections(webServiceContext, instPID, relName, false)
            .map(List::isEmpty)
            .orElse(true);
    }

    /**
     * Gets true, if input instance PID doesn't have children.
     */
    public static boolean isLeaf_MQL(WebServiceContext webServiceContext, String instPID, String relName) {
        // $1, $2 and $3 are bound in order to the instance PID and two relationship-existence
        // selects. With dump, each select prints its value without labels, as TRUE or FALSE.
        String cmd = "print bus $1 select $2 $3 dump";
        String result = "";
        try {
            // The two selects cover children through VPMInstance and through
            // DELFmiFunctionIdentifiedInstance. An MQL failure is rethrown unchecked.
            result = MqlUtil.mqlCommand(webServiceContext.getContext(), cmd, instPID, "from[VPMInstance]", "from[DELFmiFunctionIdentifiedInstance]");
        } catch (FrameworkException ex) {
            throw new RuntimeException(ex);
        }
        // leaf only if neither relationship exists
        return !result.toUpperCase().contains("TRUE");
    }

    /**
     * One MQL query per reference, using isLeaf_MQL rather than nav-bus navigation. Duplicate
     * references in the input are merged instead of throwing.
     */
    public static Map<String, Boolean> isLeaf_bulk(WebServiceContext webServiceContext, List<String> refs) {
        return refs.stream()
            .map(ref -> {
                boolean b = isLeaf_MQL(webServiceContext, ref, "");
                return Map.entry(ref, b);
            })
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement));
    }

    /**
     * Priority order: deformed-part data first, then engineering made-from data, then the create
     * mode. or and orElseGet are lazy, so a later rule is evaluated only when every earlier one
     * came back empty.
     */
    public static String getCreationType(CreateMBOMEnums.CreateMode createMode, boolean isAggProd, String aggProdPID,
        List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap) {

        Optional<String> mayBeType = CreateMBOMBaseUtils.getCreationTypeBasedOnDeformedItem(deformedPartMap)
            .or(() -> CreateMBOMBaseUtils.getCreationTypeBasedOnMadeFrom(listEngMadeFrom));
        return mayBeType.orElseGet(() -> CreateMBOMBaseUtils.getCreationTypeBasedOnCreateMode(createMode, isAggProd));
    }

    /**
     * Returns null unless the item is make-from or deformed, or the product is aggregated. In
     * those cases the suffix is appended to the fixed prefix; for example, suffix "7" gives
     * "VirtualIDPrefix7".
     */
    public static String getCreationMfgVirtualID(boolean isMakeFromOrDeformed, boolean isAggPrd, String virtualIDSuffix) {
        String creationVirtualId = null;
        if (isMakeFromOrDeformed || isAggPrd) {
            creationVirtualId = "VirtualIDPrefix" + virtualIDSuffix;
        }
        return creationVirtualId;
    }

    /**
     * Three loops fill one map keyed by aggregated product PID, in the order create, reuse,
     * ignore. A PID present in more than one DTO map keeps the kind written last, so ignore
     * overrides reuse and reuse overrides create. The create, reuse and ignore maps must all be
     * non-null.
     */
    public static Map<String, IMfgItemCreateOpenness.IActionProposal> dtoToActionProposals(ActionProposalsDTO dto) {
        Map<String, Create> createActionProposalsDTO = dto.createProposals;
        Map<String, ReUse> reUseActionProposalsDTO = dto.reUseProposals;
        Map<String, Ignore> ignoreActionProposalsDTO = dto.ignoreProposals;

        Map<String, IMfgItemCreateOpenness.IActionProposal> actionProposals = new HashMap<>();
        for (var entry : createActionProposalsDTO.entrySet()) {

            String aggProdPID = entry.getKey();
            Create createActionDTO = entry.getValue();

            CreateActionProposal actionProposal = new CreateActionProposal(
                createActionDTO.productOccurrencesList, createActionDTO.targetMfgItemPID,
                createActionDTO.targetMfgItemVirtualID, createActionDTO.createMfgItemType,
                createActionDTO.createMfgItemVirtualID, createActionDTO.listEngMadeFrom,
                createActionDTO.deformedPartMap, createActionDTO.proposedByOOTB);

            // Create DTOs need non-null terminalPrdChildProductPIDs and
            // terminalPrdScopedMfgItemPIDs, because isEmpty is called on both without a null
            // check. Empty lists are simply not attached.
            if (!createActionDTO.terminalPrdChildProductPIDs.isEmpty()) {
                actionProposal.addTerminalProductChildrenInfo(createActionDTO.terminalPrdChildProductPIDs);
            }

            if (!createActionDTO.terminalPrdScopedMfgItemPIDs.isEmpty()) {
                actionProposal.addTerminalPrdScopedMfgItemPIDsInfo(createActionDTO.terminalPrdScopedMfgItemPIDs);
            }

            // Reference attributes are optional; null means none were captured for the terminal
            // product.
            if (createActionDTO.terminalPrdRefAttributes != null) {
                actionProposal.addTerminalProductRefAttrsInfo(createActionDTO.terminalPrdRefAttributes);
            }
            actionProposals.put(aggProdPID, actionProposal);
        }
        for (var entry : reUseActionProposalsDTO.entrySet()) {

            String aggProdPID = entry.getKey();
            ReUse reUseActionDTO = entry.getValue();

            ReUseActionProposal actionProposal = new ReUseActionProposal(
                reUseActionDTO.productOccurrencesList,
                reUseActionDTO.targetMfgItemPID,
                reUseActionDTO.targetMfgItemVirtualID,
                reUseActionDTO.reUseMfgItemPID,
                reUseActionDTO.proposedByOOTB);

            // Reuse proposals always receive the scoped-item list, even when it is empty, unlike
            // the create branch above.
            actionProposal.addTerminalPrdScopedMfgItemPIDsInfo(reUseActionDTO.terminalPrdScopedMfgItemPIDs);

            // The reuse child list must be non-null, since size is read without a null check.
            if (reUseActionDTO.terminalPrdChildProductPIDs.size() > 0) {
                actionProposal.addTerminalProductChildrenInfo(reUseActionDTO.terminalPrdChildProductPIDs);
            }

            if (reUseActionDTO.terminalPrdRefAttributes != null) {
                actionProposal.addTerminalProductRefAttrsInfo(reUseActionDTO.terminalPrdRefAttributes);
            }
            actionProposals.put(aggProdPID, actionProposal);
        }

        for (var entry : ignoreActionProposalsDTO.entrySet()) {
            String aggProdPID = entry.getKey();
            Ignore ignoreActionDTO = entry.getValue();

            IgnoreActionProposal actionProposal = new IgnoreActionProposal(
                ignoreActionDTO.productOccurrencesList,
                ignoreActionDTO.targetMfgItemPID,
                ignoreActionDTO.targetMfgItemVirtualID);

            // ignoreMessages must be non-null. The messages are added one by one in DTO order.
            ignoreActionDTO.ignoreMessages.forEach(actionProposal::addIgnoreMessage);

            actionProposal.addTerminalPrdScopedMfgItemPIDsInfo(ignoreActionDTO.terminalPrdScopedMfgItemPIDs);

            // Only the ignore branch tolerates a null child list; it is then treated like an empty
            // one.
            if (ignoreActionDTO.terminalPrdChildProductPIDs != null &&
                ignoreActionDTO.terminalPrdChildProductPIDs.size() > 0) {
                actionProposal.addTerminalProductChildrenInfo(ignoreActionDTO.terminalPrdChildProductPIDs);
            }

            if (ignoreActionDTO.terminalPrdRefAttributes != null) {
                actionProposal.addTerminalProductRefAttrsInfo(ignoreActionDTO.terminalPrdRefAttributes);
            }

            actionProposals.put(aggProdPID, actionProposal);
        }
        return actionProposals;
    }

    /**
     * Reverses dtoToActionProposals by dispatching on the runtime class. A proposal that is none
     * of the three known classes is skipped without error. Keys are copied unchanged into the DTO
     * map that matches each proposal.
     */
    public static ActionProposalsDTO actionProposalsToDTO(Map<String, IMfgItemCreateOpenness.IActionProposal> actionProposals) {
        Map<String, Create> createActionProposalsDTO = new HashMap<>();
        Map<String, ReUse> reUseActionProposalsDTO = new HashMap<>();
        Map<String, Ignore> ignoreActionProposalsDTO = new HashMap<>();

        for (var entry : actionProposals.entrySet()) {
            String aggProdPID = entry.getKey();
            IMfgItemCreateOpenness.IActionProposal actionProposal = entry.getValue();
            if (actionProposal instanceof CreateActionProposal) {
                CreateActionProposal createActionProposal = (CreateActionProposal) actionProposal;
                List<String> productOccurrencesList = createActionProposal.getProductOccurrencesPIDList();
                String targetMfgItemPID = createActionProposal.getTargetMfgItemPID();
                String targetMfgItemVirtualID = createActionProposal.getTargetMfgItemVirtualID();
                String createMfgItemType = createActionProposal.getTypeToBeCreated();
                String createMfgItemVirtualID = createActionProposal.getVirtualIDOfTypeToBeCreated();
                List<Map<String, String>> listEngMadeFrom = createActionProposal.getEngMadeFromProposal();
                Map<String, String> dgtMap = createActionProposal.getDeformedPartMap();
                boolean proposedByOOTB = createActionProposal.getProposedByOOTB();

                Create createActionDTO = new Create(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID, createMfgItemType, createMfgItemVirtualID,
                    listEngMadeFrom, dgtMap, proposedByOOTB);

                // Child info is copied only when the proposal reports that its terminal product
                // has children, so the DTO list stays at its default otherwise.
                if (createActionProposal.doesTerminalProductHasChildren()) {
                    createActionDTO.addTerminalProductChildrenInfo(createActionProposal.getTerminalPrdChildrenPIDs());
                }

                List<String> terminalPrdScopedMfgItemPIDs = createActionProposal.getTerminalPrdScopedMfgItemPIDs();
                // Create DTOs get scoped items only when the list is non-empty, while the ReUse
                // and Ignore DTOs take the list in their constructors.
                if (terminalPrdScopedMfgItemPIDs.size() > 0) {
                    createActionDTO.addTerminalPrdScopedMfgItemPIDsInfo(terminalPrdScopedMfgItemPIDs);
                }

                Map<String, Object> terminalPrdRefAttributes = createActionProposal.getTerminalPrdRefAttrs();

                if (terminalPrdRefAttributes != null) {
                    createActionDTO.addTerminalProductRefAttrsInfo(terminalPrdRefAttributes);
                }
                createActionProposalsDTO.put(aggProdPID, createActionDTO);
            } else if (actionProposal instanceof ReUseActionProposal) {
                ReUseActionProposal reUseActionProposal = (ReUseActionProposal) actionProposal;
                List<String> productOccurrencesList = reUseActionProposal.getProductOccurrencesPIDList();
                String targetMfgItemPID = reUseActionProposal.getTargetMfgItemPID();
                String targetMfgItemVirtualID = reUseActionProposal.getTargetMfgItemVirtualID();
                String reUseMfgItemPID = reUseActionProposal.getPIDOfItemToBeReUsed();
                boolean proposedByOOTB = reUseActionProposal.getProposedByOOTB();
                List<String> terminalPrdScopedMfgItemPIDs = reUseActionProposal.getTerminalPrdScopedMfgItemPIDs();
                ReUse reUseActionDTO = new ReUse(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID
                    , reUseMfgItemPID, proposedByOOTB, terminalPrdScopedMfgItemPIDs);
                if (reUseActionProposal.doesTerminalProductHasChildren()) {
                    reUseActionDTO.addTerminalProductChildrenInfo(reUseActionProposal.getTerminalPrdChildrenPIDs());
                }

                Map<String, Object> terminalPrdRefAttributes = reUseActionProposal.getTerminalPrdRefAttrs();
                if (terminalPrdRefAttributes != null) {
                    reUseActionDTO.addTerminalProductRefAttrsInfo(terminalPrdRefAttributes);
                }
                reUseActionProposalsDTO.put(aggProdPID, reUseActionDTO);
            } else if (actionProposal instanceof IgnoreActionProposal) {
                IgnoreActionProposal ignoreActionProposal = (IgnoreActionProposal) actionProposal;
                List<String> productOccurrencesList = ignoreActionProposal.getProductOccurrencesPIDList();
                String targetMfgItemPID = ignoreActionProposal.getTargetMfgItemPID();
                String targetMfgItemVirtualID = ignoreActionProposal.getTargetMfgItemVirtualID();
                // ignoreMessages is read as a field directly rather than through a getter.
                List<String> ignoreMessages = ignoreActionProposal.ignoreMessages;

                List<String> terminalPrdScopedMfgItemPIDs = ignoreActionProposal.getTerminalPrdScopedMfgItemPIDs();

                Ignore ignoreActionDTO = new Ignore(productOccurrencesList, targetMfgItemPID, targetMfgItemVirtualID, ignoreMessages, terminalPrdScopedMfgItemPIDs);

                if (ignoreActionProposal.doesTerminalProductHasChildren()) {
                    ignoreActionDTO.addTerminalProductChildrenInfo(ignoreActionProposal.getTerminalPrdChildrenPIDs());
                }

                Map<String, Object> terminalPrdRefAttributes = ignoreActionProposal.getTerminalPrdRefAttrs();
                if (terminalPrdRefAttributes != null) {
                    ignoreActionDTO.addTerminalProductRefAttrsInfo(terminalPrdRefAttributes);
                }
                ignoreActionProposalsDTO.put(aggProdPID, ignoreActionDTO);
            }
        }
        return new ActionProposalsDTO(
            createActionProposalsDTO,
            reUseActionProposalsDTO,
            ignoreActionProposalsDTO);
    }

    /**
     * Values are compared case-insensitively. "ANY", "NA" and "NONE" on the item mean no specific
     * change action is required, so the status is valid. Any other value must equal the work-under
     * CA. Example: an item controlled by "CA1" with work-under "CA2" is not valid. caFromVPMRef
     * must be non-null.
     */
    private static CreateMBOMEnums.ParentWorkUnderStatus computeParentStatusWithWorkUnderCA(String caFromVPMRef, String caID) {
        var isParentWorkUnderValid = CreateMBOMEnums.ParentWorkUnderStatus.isValid;
        if (!caFromVPMRef.equalsIgnoreCase("ANY") && !caFromVPMRef.equalsIgnoreCase("NA") && !caFromVPMRef.equalsIgnoreCase("NONE")) {
            if (!caID.equalsIgnoreCase(caFromVPMRef)) {
                isParentWorkUnderValid = CreateMBOMEnums.ParentWorkUnderStatus.isNotValid_As_InputCA_AggMfgCA_AreDifferernt;
            }
        }
        return isParentWorkUnderValid;
    }

    /**
     * Without a work-under CA, only an uncontrolled item ("NA" or "NONE") is valid. "ANY" is not
     * treated as uncontrolled here, so it gives the controlled-by-CA status.
     */
    private static CreateMBOMEnums.ParentWorkUnderStatus computeParentStatusWithoutWorkUnderCA(String caFromVPMRef) {
        var isParentWorkUnderValid = CreateMBOMEnums.ParentWorkUnderStatus.isValid;
        if (!caFromVPMRef.equalsIgnoreCase("NA") && !caFromVPMRef.equalsIgnoreCase("NONE")) {
            isParentWorkUnderValid = CreateMBOMEnums.ParentWorkUnderStatus.isNotValid_As_NoInputCA_ButAggMfgIsControlledByCA;
        }
        return isParentWorkUnderValid;
    }

    /**
     * Checks if parent is work under a valid CA.
     */
    public static Map<String, CreateMBOMEnums.ParentWorkUnderStatus>
    getAggMfgItemWorkUnderStatuses(WebServiceContext webServiceContext, List<String> aggMfgPIDs) {
        // One bulk change-control lookup serves all PIDs, followed by a per-PID comparison. Any
        // failure, including a PID missing from the lookup map (which leaves a null CA value), is
        // logged and rethrown as RuntimeException.
        Map<String, CreateMBOMEnums.ParentWorkUnderStatus> result = new HashMap<>();
        try {
            // fetch WorkUnderCA
            Optional<String> mayBeWorkUnderCA = CommonUtils.getWorkUnderCAPID(webServiceContext);
            // fetch CA from Mfg itemPIDs
            Map<String, String> workUnderCANamesAggMfgPIDpairs =
                webServiceContext.getCAServices().getChangeControlFromPidList(webServiceContext.getContext(), aggMfgPIDs);
            for (var aggMfgItemPID : aggMfgPIDs) {
                String mfgItemCAPID = workUnderCANamesAggMfgPIDpairs.get(aggMfgItemPID);
                // The presence of a work-under CA selects which comparison applies; the same CA
                // PID is used for every item.
                CreateMBOMEnums.ParentWorkUnderStatus isParentWorkUnderValid =
                    mayBeWorkUnderCA.map(it -> computeParentStatusWithWorkUnderCA(mfgItemCAPID, it))
                        .orElseGet(() -> computeParentStatusWithoutWorkUnderCA(mfgItemCAPID));
                result.put(aggMfgItemPID, isParentWorkUnderValid);
            }
        } catch (Exception e) {
            ExceptionUtilBase.printException(e, webServiceContext.getLogContext(), "Error while trying to fetch work under status");
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Keeps only Create actions whose type is not a process leaf and that are neither make-from
     * nor deformed. Their occurrence paths map to the reuseReferenceID of the instantiation info.
     * Reuse and ignore entries never appear.
     */
    public static Map<String, String> getChildrenMap(WebServiceContext webServiceContext, Map<String, MfgItemInstantiationInformationCM> mfgItemInstantiationInformationCM) {
        Map<String, String> childrenMap = new HashMap<>();
        for (var entry : mfgItemInstantiationInformationCM.entrySet()) {
            String occPath = entry.getKey();
            MfgItemInstantiationInformationCM mfgItemInstantiationInformationCMEntry = entry.getValue();
            if (mfgItemInstantiationInformationCMEntry.action() == CreateMBOMEnums.MfgItemInstantionAction.Create) {
                if (!CommonUtils.isProcessLeaf(webServiceContext, mfgItemInstantiationInformationCMEntry.type())) {
                    if (!CreateMBOMBaseUtils.isMakeFromOrDeformedPart(mfgItemInstantiationInformationCMEntry.listEngMadeFrom(), mfgItemInstantiationInformationCMEntry.deformedPartMap())) {
                        childrenMap.put(occPath, mfgItemInstantiationInformationCMEntry.reuseReferenceID());
                    }
                }
            }
        }
        return childrenMap;
    }

    /**
     * Constructs the response map for the given input webServiceContext and mfgItemsCreationInfoCM
     */
    public static Map<String, Object> getResponseFromResultContainer(WebServiceContext webServiceContext, CreateMBOMResultContainer mfgItemsCreationInfoCM) {
        // The container is filled in a fixed order: instance nav buses, reference nav buses,
        // prebuilt instance/reference maps, connections, then reused reference PIDs. The resulting
        // response map is returned as is.
        var instAndRefs = ServerResponseMapContainer.empty()
            .addInstsAndRefs(mfgItemsCreationInfoCM.getInstNavBuses(), webServiceContext)
            .addInstsAndRefs(mfgItemsCreationInfoCM.getRefNavBuses(), webServiceContext)
            .addInstsAndRefs(mfgItemsCreationInfoCM.getInstAndRefsListOfMap())
            .addConnectionsList(mfgItemsCreationInfoCM.getConnectionsListOfMap())
            .addReusedRefsList(mfgItemsCreationInfoCM.getReusedRefPIDs())
            .getResponseMap();
        return instAndRefs;
    }

    /**
     * Gets "title revision" of a refPID.
     */
    public static Map<String, String> getRefTitles(WebServiceContext webServiceContext, List<String> prdPIDs) {
        // The name is wrapped in attribute syntax for the query, while revision is a basic
        // property and is passed bare. Both are read back through ShortAttribute.ofName.
        List<String> attsToFetch = List.of(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("V_Name"), "revision");
        Map<String, String> titleMap =
            AttributesUtilLWC.getRefAttributeValues_ByADK_temp(webServiceContext, prdPIDs, attsToFetch)
                .entrySet().stream()
                .map(prdAttMap -> {
                    String prdPID = prdAttMap.getKey();
                    var attValuesMap = prdAttMap.getValue();
                    String title = attValuesMap.get(ShortAttribute.ofName("V_Name"));
                    String revision = attValuesMap.get(ShortAttribute.ofName("revision"));
                    // Example: title "Bracket" and revision "A" give "Bracket A". A value missing
                    // from the fetch is formatted as the text "null".
                    String connectionTitleRev = "%s %s".formatted(title, revision);
                    return Map.entry(prdPID, connectionTitleRev);
                })
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement));
        return titleMap;
    }

    /**
     * Loads messages of given message keys in given locales.
     * languageTags: e.g. "en-US"
     * Returns the messages keyed by language.
     */
    public static Map<String, Map<String, String>> getNotifMessages(WebServiceContext webServiceContext, List<String> messageKeys, List<String> languageTags) {
        // Exact duplicate tags are removed before parsing. A LinkedHashSet keeps the first-seen
        // order of the locales.
        Set<Locale> locales = languageTags.stream()
            .distinct()
            .map(Locale::forLanguageTag)
            .collect(Collectors.toCollection(LinkedHashSet::new));
        Context context = webServiceContext.getContext();
        return locales.stream()
            .map(locale -> {
                // Repeated keys are removed with distinct so toMap cannot collide; each key costs
                // one MessageUtil.getNLSMessage call.
                Map<String, String> messagesMap = messageKeys.stream()
                    .distinct()
                    .map(key -> Map.entry(key, MessageUtil.getNLSMessage(context, locale, key)))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                // The outer key is the language code only. For example, "en-US" and "en-GB" both
                // yield "en", and the outer toMap then throws IllegalStateException. Callers
                // should pass one tag per language.
                String language = locale.getLanguage();
                return Map.entry(language, messagesMap);
            })
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Gets tree order for given instance PIDs.
     */
    private static Map<String, String> getTreeOrder4Instances(WebServiceContext webServiceContext, List<String> instPIDs) {

        // Single bulk read of "V_TreeOrder". Every instance must have a value, because
        // Collectors.toMap rejects null values with NullPointerException.
        List<String> attributeNames = List.of(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("V_TreeOrder"));
        return AttributesUtilLWC.getInstAttributeValues_ByADK_temp(webServiceContext, instPIDs, attributeNames)
            .entrySet().stream()
            .map(entry -> {
                String prdInstPID = entry.getKey();
                Map<ShortAttribute, String> shortAttributeStringMap = entry.getValue();
                String treeOrder = shortAttributeStringMap.get(ShortAttribute.ofName("V_TreeOrder"));
                return new AbstractMap.SimpleImmutableEntry<>(prdInstPID, treeOrder);
            })
            .collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));
    }

    /**
     * Sorts given product instance PIDs with their instantiation info by their tree order using a comparator.
     */
    public static Map<String, MfgItemInstantiationInformationCM> sortMapByTreeOrderOfPrd(
        WebServiceContext webServiceContext, Map<String, MfgItemInstantiationInformationCM> mfgItemInstantiationInformationCM) {
        Map<String, MfgItemInstantiationInformationCM> sortedMfgItemInstantiationInformationCM;
        // Zero or one entry needs no ordering, so the map is copied without fetching tree orders.
        if (mfgItemInstantiationInformationCM.size() > 1) {
            // Each comma-separated path is split into its instance PIDs, and all of them are
            // collected once, so the comparator can rank every level of every path.
            List<String> instancePIDsInOccPath =
                mfgItemInstantiationInformationCM.keySet().stream()
                    .flatMap(occPath -> Arrays.stream(occPath.split(",")))
                    .distinct()
                    .toList();
            // Tree orders must parse as numbers; for example "12.5" becomes 12.5, and a
            // non-numeric value throws NumberFormatException.
            Map<String, Double> prdTreeOrderMap = getTreeOrder4Instances(webServiceContext, instancePIDsInOccPath).entrySet().stream()
                .map(entry -> Map.entry(entry.getKey(), Double.valueOf(entry.getValue())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            OccPathHolder[] occPathsToSorted = mfgItemInstantiationInformationCM.keySet().stream()
                .map(occPathStr -> OccPathHolder.fromString(occPathStr))
                .toArray(OccPathHolder[]::new);
            OccPathComparatorByTreeOrder comparatorByTreeOrder = new OccPathComparatorByTreeOrder(prdTreeOrderMap);
            // Paths are compared by their split PID arrays using the tree-order comparator.
            // Arrays.parallelSort is stable for objects, so equal paths keep the keySet order.
            Arrays.parallelSort(occPathsToSorted, Comparator.comparing(OccPathHolder::occPathArr, comparatorByTreeOrder));
            // A LinkedHashMap preserves the sorted order for callers that iterate the result.
            sortedMfgItemInstantiationInformationCM = new LinkedHashMap<>();
            for (var occPathHolder : occPathsToSorted) {
                String occPathStr = occPathHolder.occPathStr();
                sortedMfgItemInstantiationInformationCM.put(occPathStr, mfgItemInstantiationInformationCM.get(occPathStr));
            }
        } else {
            sortedMfgItemInstantiationInformationCM = new LinkedHashMap<>(mfgItemInstantiationInformationCM);
        }
        return sortedMfgItemInstantiationInformationCM;
    }

    /**
     * Transforms input occPaths to occPathToRefIDMap.
     */
    public static Map<String, String> getPrdOccPathToRefPIDMapFromChildrenMap(WebServiceContext webServiceContext, Map<String, String> occPathToRefIDMap) {
        // The shortcut avoids a bulk lookup with an empty PID list.
        if (occPathToRefIDMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only the keys of the input are used; its values are ignored. The last PID of each path
        // is its instance; for example "p1,c1" gives c1.
        Map<String, String> prdInstPIDOccPathToInstPIDCSVMap = occPathToRefIDMap.keySet().stream()
            .map(occPathStr -> {
                String[] split = occPathStr.split(",");
                String instancePID = JavaUtils.getLastElement(split);
                return new AbstractMap.SimpleImmutableEntry<>(occPathStr, instancePID);
            })
            .collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));
        Map<String, String> instToRefPIDs = getRefIDFromPIDs(webServiceContext, new ArrayList<>(prdInstPIDOccPathToInstPIDCSVMap.values()));
        return prdInstPIDOccPathToInstPIDCSVMap.entrySet().stream()
            .map(entry -> {
                var instPID = entry.getValue();
                // Every instance must resolve to a reference ID, or the whole call fails with
                // RuntimeException. Example: "p1,c1" maps to the reference of c1.
                var childProductRefID = JavaUtils.getFromMap(instPID, instToRefPIDs)
                    .orElseThrow(() -> new RuntimeException("prdRefId not found"));
                return new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), childProductRefID);
            })
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Gets true, if input MBOM PID has children.
     */
    public static boolean doesMBOMHaveChildren(WebServiceContext webServiceContext, String mbomInstPID) {
        // Children are checked only through the DELFmiFunctionIdentifiedInstance relationship. A
        // FrameworkException is logged and then rethrown unchecked.
        MQLUtil mqlUtil = new MQLUtil();
        String id = "";
        try {
            return mqlUtil.hasChildren4Type(webServiceContext, mbomInstPID, "DELFmiFunctionIdentifiedInstance");
        } catch (FrameworkException e) {
            ExceptionUtilBase.printException(e, webServiceContext.getLogContext(), null);
            throw new RuntimeException(e);
        }
    }
}
