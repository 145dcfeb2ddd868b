package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomNode;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CompletableFuture;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

//This class stores Expand results.
// These results contain the basic information needed for most of the MfgItem / product <-> relationship queries
public class MfgNPrdExpandCache {
	private CustomCache _customCache = null;
	private LogContext _logContext = null;
	private WebServiceContext webServiceContext = null;
	private boolean _bIncludeScopedSubAssemblies = true;
	private String _rootProductID = null;
	private String _rootMfgItemID = null;
	private RelationNavUtilLWC.ScopedMfgItemTypeNeeded _rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;
	private Map<String, Object> productAndItsChildrenMap;
	private Map<String, Map<String, Object>> productFlattenedNodeMapCache;
	private Map<String, Map<String, Object>> productDirectChildrenCache;

	private Map<String, Map<String, Object>> mfgFlattenedNodeMapCache;
	private Map<String, Map<String, Object>> mfgDirectChildrenCache;
	private Map<String, Map<String, Object>> mfgDirectChildrenCacheByRefId;

	private static final String LOGICAL_ID = "logicalid";
	private static final String REFERENCE_PID = "referecePID";
	private static final String IS_REF = "isRef";
	private static final String LINK_INFO = "linkInfo";
	private static final String NAV_BUS = "navBus";
	private static final String OCC_PATH = "OccPath";
	private static final String OCC_RIR_PATH = "OccRIRPath";
	private static final String SCOPEDITEM_PID = "scopedItemPID";
	private static final String TYPE = "type";
	private static final String CHILDREN = "children";
	private static final String POINTED_PATH = "pointedPath";
	private static final String IS_POINTED_PATH_LOADED = "isPointedPathLoaded";
	private static final String CANDIDATE_PATHS = "candidatePaths";
	private static final String ATTRIBUTES = "attributes";

	private Map<String, Object> mfgItemAndItsChildrenMap;
	private List<String> prdReferencePIDs = new ArrayList<String>();
	private List<INavBus> prdRefNavObjs = new ArrayList<INavBus>();
	private List<String> prdInstancePIDs = new ArrayList<String>();
	private List<INavBus> prdIstNavConns = new ArrayList<INavBus>();
	private List<String> prdOccurrencePaths = new ArrayList<String>();

	private List<INavBus> mfgRefNavObjs = new ArrayList<INavBus>();
	private List<INavBus> mfgIstNavConns = new ArrayList<INavBus>();
	private List<String> mfgReferencePIDs = new ArrayList<String>();
	private List<String> mfgInstancePIDs = new ArrayList<String>();
	private List<String> mfgOccurrencePaths = new ArrayList<String>();
	private boolean[] _computeStatusSLs = { true, true, true };
	private boolean[] _computeStatusILs = { true, true, false, true };

	private final DeclarativeXmlPhantomNode _phantomNodeUtil;

	public MfgNPrdExpandCache(final WebServiceContext context, final boolean bIncludeScopedSubAssemblies) {
		this(context, bIncludeScopedSubAssemblies, null);
	}

	// TODO : Clear all cache in one place, so that it gets updated properly
	public MfgNPrdExpandCache(final WebServiceContext context, final boolean bIncludeScopedSubAssemblies,
			final DeclarativeXmlPhantomNode phantomNodeUtil) {
		webServiceContext = context;
		_logContext = webServiceContext.getLogContext();
		_customCache = new CustomCache(context);
		productAndItsChildrenMap = new HashMap<>();
		mfgItemAndItsChildrenMap = new HashMap<>();
		productFlattenedNodeMapCache = new HashMap<>();
		mfgFlattenedNodeMapCache = new HashMap<>();

		productDirectChildrenCache = new HashMap<>();
		mfgDirectChildrenCache = new HashMap<>();
		mfgDirectChildrenCacheByRefId = new HashMap<>();
		this._bIncludeScopedSubAssemblies = bIncludeScopedSubAssemblies;
		this._phantomNodeUtil = phantomNodeUtil;
	}

	private String wrapInAttributeSyntax (final String attribute) {
		return "attribute[" + attribute + "]";
	}

	private List<String> wrapAttributeNamesInAttributeSyntax (final Collection<String> attributeNames) {
		return attributeNames.stream()
			.map(this::wrapInAttributeSyntax)
			.collect(Collectors.toList());
	}

	private Map<String, Object> wrapInAttributesMap (final Map<String, ? extends Object> attributeMap) {
		final Map<String, Object> attributesMap_ = new HashMap<>();
		attributesMap_.put(ATTRIBUTES, attributeMap);
		return attributesMap_;
	}

	private void clearMfgLocalCache() {
		mfgItemAndItsChildrenMap.clear();
		mfgRefNavObjs.clear();
		mfgIstNavConns.clear();
		mfgReferencePIDs.clear();
		mfgInstancePIDs.clear();
		mfgOccurrencePaths.clear();
		mfgFlattenedNodeMapCache.clear();
		mfgDirectChildrenCache.clear();
		mfgDirectChildrenCacheByRefId.clear();
	}

	private void clearProductLocalCache() {
		productAndItsChildrenMap.clear();
		prdReferencePIDs.clear();
		prdRefNavObjs.clear();
		prdInstancePIDs.clear();
		prdIstNavConns.clear();
		prdOccurrencePaths.clear();
		productFlattenedNodeMapCache.clear();
		productDirectChildrenCache.clear();

	}
	private boolean isCycleFound (final Map<String, Integer> occNodePathIndexByRefId, final String refPID)
	{
		return occNodePathIndexByRefId.containsKey(refPID);
	}

	private Map<String, Map<String, String>> getRefLIDsFromPIDs (final List<String> referencePIDs) {
			final List<String> attrNamesList = new ArrayList<String>();
			attrNamesList.add(LOGICAL_ID);
			final Map<String, Map<String, String>> mapResults = AttributesUtilLWC.getRefAttributeValues_ByADK(
				webServiceContext,
				referencePIDs,
				attrNamesList);
			return mapResults;
	}

	/**
	 * Returns false when either logical ID is missing. Two PIDs with no logical ID are therefore
	 * never counted as the same.
	 */
	private boolean areLIDsSameAfterFetch (final String startingRefPid, final String endingRefPid) {
			boolean areLogicalIDsEqual = false;
			final List<String> refPids = Arrays.asList(startingRefPid, endingRefPid);
			final Map<String, Map<String, String>> fetchedLogicalIDByRefPid = getRefLIDsFromPIDs(refPids);
			final String logicalIdOfStartingRefPid = CommonUtils.getFromMap(startingRefPid, fetchedLogicalIDByRefPid)
				.flatMap(fetchedLID -> CommonUtils.getFromMap(LOGICAL_ID, fetchedLID)).orElse(null);

			final String logicalIdOfEndingRefPid = CommonUtils.getFromMap(endingRefPid, fetchedLogicalIDByRefPid)
				.flatMap(fetchedLID -> CommonUtils.getFromMap(LOGICAL_ID, fetchedLID)).orElse(null);

			if (logicalIdOfStartingRefPid != null && logicalIdOfEndingRefPid != null) {
				areLogicalIDsEqual = logicalIdOfStartingRefPid.equals(logicalIdOfEndingRefPid);
			}

			return areLogicalIDsEqual;
	}

	private List<Node> getPathTillEndOfWindow (final int cycleWindowStopIndex, final List<Node> occNodePathList) {
			// subList is a view that includes the stop index, so the prefix holds
			// cycleWindowStopIndex + 1 nodes.
			return occNodePathList.subList(0, cycleWindowStopIndex + 1);
	}

	private boolean didWindowCrossedTheStartingBoundary (final int cycleWindowStartIndex)
	{
			return (cycleWindowStartIndex < 0);
	}

	private int dec (final int realNumber)
	{
			return realNumber - 1;
	}

	private Optional<List<Node>> moveCycleSuspicionWindowUpTillCycleIsFound (final int cycleWindowStartIndex, final int cycleWindowStopIndex, final List<Node> occNodePathList) {
			return Optional.ofNullable(moveCycleSuspicionWindowUpTillCycleIsFoundRec(cycleWindowStartIndex, cycleWindowStopIndex, occNodePathList));
	}

	/**
	 * Walks both window ends up by one while the nodes at the two ends share a reference PID or a
	 * logical ID. It returns the prefix up to the stop index once they differ or the start falls
	 * below zero. It returns null only if the stop index is not inside the list.
	 */
	private List<Node> moveCycleSuspicionWindowUpTillCycleIsFoundRec (final int cycleWindowStartIndex, final int cycleWindowStopIndex, final List<Node> occNodePathList) {
			List<Node> resultOfStepWindowUp = null;
			if ( cycleWindowStopIndex < occNodePathList.size() ) {
				if (didWindowCrossedTheStartingBoundary(cycleWindowStartIndex) )
				{
					resultOfStepWindowUp = getPathTillEndOfWindow(cycleWindowStopIndex, occNodePathList);
				}
				else
				{
					// These two lookups only run when the start index is zero or more; a negative
					// start is handled in the branch above.
					final String startIndexRefPid = occNodePathList.get(cycleWindowStartIndex).referencePID();
					final String stopIndexRefPid = occNodePathList.get(cycleWindowStopIndex).referencePID();
					if (startIndexRefPid.equals(stopIndexRefPid)) {
						resultOfStepWindowUp = moveCycleSuspicionWindowUpTillCycleIsFoundRec (dec(cycleWindowStartIndex), dec(cycleWindowStopIndex), occNodePathList);
					}
					// CheckFor LogicalID match
					else if (areLIDsSameAfterFetch(startIndexRefPid, stopIndexRefPid)) {
						resultOfStepWindowUp = moveCycleSuspicionWindowUpTillCycleIsFoundRec (dec(cycleWindowStartIndex), dec(cycleWindowStopIndex), occNodePathList);
					}
					else
					{
						resultOfStepWindowUp = getPathTillEndOfWindow(cycleWindowStopIndex, occNodePathList);
					}
				}
			}
			return resultOfStepWindowUp;
	}

	// Finding the start point of cycle from the occNodePathList.
	// The functionality is implemented by simple moving a suspicion window.
	// The actual instancePID reference that is suspected to match at starting point and at ending point is collected from occNodePathIndexByRefId map,
	// which contains the index in occNodePathList at which the reference occurred for the first time.
	// This might not be the same index as this occurrence might be part of a cycle.

	// The window is then expand over the search space one by one and checks for the reference id match to determine cycle presence.
	// This is done by accessing the occNodePathList, which contains all Nodes sequentially build from the expand and are known to be valid to that point.
	// Once a match is detected in between the window search boundary, which simply can expand only to negative indices, the cycle starting point has been determined.
	private List<Node> getCycleStartingNodePath (final List<Node> occNodePathList, final Map<String, Integer> occNodePathIndexByRefId, final String currentRefPid) {
			// Index in the path list where currentRefPid first appeared; the window starts one
			// step above it and stops at the last node of the path.
			final int currentReferenceNodeIndexInPathList = occNodePathIndexByRefId.get(currentRefPid);
			// Example: if the reference first sat at index 3 and the path holds 8 nodes, the
			// window starts at 2 and stops at 7.
			final int cycleWindowStartIndex = dec(currentReferenceNodeIndexInPathList);
			final int cycleWindowStopIndex = dec(occNodePathList.size());
			// An empty or null prefix throws here. That cannot happen for a stop index inside a
			// non-empty path, so the exception marks a broken path list.
			return moveCycleSuspicionWindowUpTillCycleIsFound(cycleWindowStartIndex, cycleWindowStopIndex, occNodePathList)
				.filter(cyclePath -> cyclePath.size() > 0)
				.orElseThrow(() -> new RuntimeException(
					"Cycle suspicion window is invalid, " +
						"cycleWindowStartIndex = " + cycleWindowStartIndex + ", " +
						"cycleWindowStopIndex = " + cycleWindowStopIndex + "; " +
						"occNodePathList.size() = " + occNodePathList.size()
				));
	}

	// Indicates that a recursive Expand has stopped at this occPath
	private Set<String> cycleStartingOccPathSet = new HashSet<>();

	private void addToCycleSet (final String occPath) {
			cycleStartingOccPathSet.add(occPath);
	}

	/**
	 * For example, A - B - C - D - B
	 * where
	 * 		A is Root
	 * 		B, C and D are any nodes
	 * and on expanding D, there is a child B
	 * The current node path part will be: A - B - C - D
	 * and the branch part will be the new child node: B
	 * @param occPath
	 * @return
	 */
	private boolean doesCurrentBranchStartACycle (final String occPath)
	{
			return cycleStartingOccPathSet.contains(occPath);
	}

	private boolean isAnyCycleAlreadyDetected () {
			return !cycleStartingOccPathSet.isEmpty();
	}

	private String getCycleWarningMessage (final String bomType, final List<Node> occNodePathList) {
			String message = null;
			if (occNodePathList.size() > 0) {
				// Currently expanded Node whose outgoing connections are getting walked over
				final Node currentEndNode = CommonUtils.getLastElement(occNodePathList);
				final String currentReferencePid = currentEndNode.referencePID();
				final String currentsInstancePid = currentEndNode.instancePID();

				// This represents the actual instance occurrence path of the current expaned Node
				final String occPathTillNow = getOccPathFromNodePath(occNodePathList);

				message = "Unable to process further: Detected Cyclic " + bomType
								+ " Structure with ref: " + currentReferencePid
								+ " inst: " + currentsInstancePid
								+ " while expandingNLevel " + occPathTillNow;
			}
			return message != null ? message : "";
	}

	private enum CycleStatus {
			NO_CYCLE, NEW_CYCLE, REVISITED_CYCLE
	}

	/**
	 * Analyses cycle warnings over the provided arguments, whether if it is part of some previously detected cycle or a completely new cycle.
	 *
	 * @param occNodePathList, This list contains all Nodes sequentially build from the expand and are known to be valid to that point.
	 * 												Valid means that these are not part of any known cycles.
	 * @param occNodePathIndexByRefId, This map contains the index in occNodePathList at which the reference occurred for the first time.
	 * 																This might not be the same index as this occurrence might be part of a cycle.
	 * @param occPathTillThisPoint, Occurrence path of the current Node that is getting its connections walked over.
	 * @param currentRefPid, Reference id of this current Node.
	 * @param instanceOfCurrentRef, This denotes the relationship instance of current Node taken from its parent Node.
	 * @param onNewCycleDetected, This is a call back that might be triggered on new cycle detection.
	 * @return <CycleStatus>, REVISITED_CYCLE if this branch starts an already detected cycle, NEW_CYCLE if a new cycle is found, otherwise NO_CYCLE.
	 */
	private CycleStatus analyseCyclePresence (final List<Node> occNodePathList,
			final Map<String, Integer> occNodePathIndexByRefId,
			final String occPathTillThisPoint,
			final String currentRefPid,
			final String instanceOfCurrentRef,
			final Consumer<List<Node>> onNewCycleDetected)
	{
			CycleStatus cycleStatus = CycleStatus.NO_CYCLE;

			// To explain the multiple cases that make up the following if else condition, use this TEST_CASE:
			/*
			 * 					ROOT
			 * 					  *
			 * 					  |
			 * 					/   \
			 *            <2>A     <1>B
			 *             |       /  \
			 *             |      C   D
			 *              \     |  /
			 *                \   |/
			 *                 <3>E
			 *                  *
			 *                  |
			 *                  |
			 *                 <4>F
			 *                  *
			 *                  |
			 *                  |      * -> NODE
			 *                 <5>A    . -> TREE STRUCTURE
			 *                  *      <> -> STEP NO
			 *                  |
			 *                 <>G
			 *                  *
			 *                  |
			 *                 <>A
			 *
			 * Now, consider the above structure manifested in detail as follows:
			 * Path 1:     ROOT   A
			 * Path 2:     ROOT   B C E F A G A
			 * Path 3:     ROOT   B D E F A G A
			 * Path 4:     ROOT   B C E F A G A G A A
			 * Path 5:     ROOT   B D E F A G A G A A
			 *
			 * These are multiple paths (gathered when multiple instances of a same node are there upwards in the expand tree)
			 * that are still represented by a single node containing a different instancePid reference.
			 * Note here that one might think that the node path list can still have multiple different solutions available, but
			 * this is not the case, since, for example, from the above Expand tree structure, they can only appear in one of
			 * the 3 different different constructions, based on the occNodePathList:
			 * occNodePathList 1:   RTN - N1 - N2 - N3 - N4 - N5 - G - A
			 * occNodePathList 2:   RTN - N6 - N2 - N3 - N4 - N5 - G - A
			 * occNodePathList 3:   RTN - N6 - N7 - N3 - N4 - N5 - G - A
			 * Where,
			 * 		RTN - ROOT node
			 * 		N1 - B
			 * 		N2 - C
			 * 		N3 - E
			 * 		N4 - F
			 * 		N5 - A
			 * 		N6 - B
			 * 		N7 - D
			 *
			 * When the first child of the current Node, A is processed at step <1>, since it has already appeared for the first time at Step <>1,
			 * a cycle with Node A everything above will be detected, meaning all the paths of form - ROOT A, ROOT B C E F A G A, ROOT B D E F A G A
			 * and all branches upwards (which is only 1 node, B) will be marked as a single anticycle that should not proceed.
			 * Otherwise, without avoiding all the different instances of the cycle, they will be expanded and then anticycle checks will be applied,
			 * which will requires carrying out of one full set of caches up to this relevant point.
			 * For processing completely at this instance, it requires some time to identify that it is actually marked as cycle
			 * and should not be expanded.
			 * The big chunk of checking time can be skipped if we ultimately mark this path when the first occurrence is detected and all next occurrences are verified quickly.
			 *
			 */
			if (isAnyCycleAlreadyDetected() && doesCurrentBranchStartACycle(CommonUtils.joinWithComma(occPathTillThisPoint, instanceOfCurrentRef))) {
				cycleStatus = CycleStatus.REVISITED_CYCLE;
			}
			else if (isCycleFound(occNodePathIndexByRefId, currentRefPid))
			{
				final List<Node> occNodePathToCycleRoot = getCycleStartingNodePath(occNodePathList, occNodePathIndexByRefId, currentRefPid);
				// Note that here it is based on initial expanding occurrence path that the cycle is seen
				// This can be something like ROOT B C E F A, which should be marked as cycle only if said occurrence is starting from something like ROOT G,
				// and should not be marked the cycle if the expand occurrence is like ROOT A, in which case the currently expanded cache will be same for ROOT A.
				// In situations like this, this will cause unnecessary multiple computes and highly wasted expand cache for same tree
				final String cycledOccPath = getOccPathFromNodePath(occNodePathToCycleRoot);
				// Recording must come before the walk restarts: the restart clears the caches but
				// not this set, so the next pass can recognise the branch.
				addToCycleSet(cycledOccPath);
				onNewCycleDetected.accept(occNodePathToCycleRoot);
				cycleStatus = CycleStatus.NEW_CYCLE;
			}

			return cycleStatus;
	}

	/**
	 * The root node carries a null instance PID, so it is left out. A path of only the root gives
	 * "".
	 */
	private String getOccPathFromNodePath (final List<Node> nodePath) {
			return
					nodePath.stream()
					// Exclude the Root Node
					.filter(node -> !node.isRoot())
					.map(Node::instancePID).collect(Collectors.joining(","));
	}

	/**
	 * This is a generic method that can form part of execution of different kinds
	 * of DB restPoint requests.
	 *
	 * @param productPID
	 * @param maxNumOfLevels
	 * @param whereClause
	 * @param bAttrs
	 * @throws Exception
	 */
	public void expandProductDBModeNFillCache(
		final String productPID,
		final int maxNumOfLevels,
		final String whereClause,
		final boolean bAttrs
	) throws Exception {
		_logContext.println("Entering expandProductNFillCache()...", XLogger.Level.DEBUG);

		// Expand product
		_rootProductID = productPID;
		// Fill all sets of Prd Refs and its Instances for non-cached pids
		expandProductTillNthLevel(productPID, maxNumOfLevels, whereClause);

		// Fill Prd Refs and Instances PIDs in ResponseData Cache...
		fillProductsCache(bAttrs);

		_logContext.println("Leaving  expandProductNFillCache()", XLogger.Level.DEBUG);
	}

	/**
	 * Walks the expand tree depth-first with two parallel stacks; a pushed connection and its node
	 * map are always popped together.
	 */
	private void iterateOverExpandProductResult (final String productPid, final INavBusTree productExpandResults) {
			final Stack<INavBusConnection> pendingConnectionsGroups = new Stack<>();
			final Stack<Map<String, Object>> parentNodes = new Stack<>();
			final INavBusObject rootNode = productExpandResults.getTreeRoot();
			// Gather the root product info first and use common code to start processing of these root's outgoing connections
			prdReferencePIDs.add(productPid);
			prdRefNavObjs.add(rootNode);

			productAndItsChildrenMap.put(REFERENCE_PID, productPid);
			productAndItsChildrenMap.put(OCC_PATH, "");
			// The root node has no instance PID, and it seeds the cycle index map at position 0.
			final List<Node> initialNodePath = Collections.singletonList(new Node(productPid, null));
			productAndItsChildrenMap.put("occNodePathList", initialNodePath);
			// Singleton collections cannot be changed. Child paths and maps are built through
			// CommonUtils.appendToList and addToMap rather than changed in place.
			final Map<String, Integer> initialOccNodePathIndexByRefId = Collections.singletonMap(productPid, initialNodePath.size() - 1);
			productAndItsChildrenMap.put("occNodePathIndexByRefId", initialOccNodePathIndexByRefId);

			boolean isCycleDetected = false;
			processCurrPrdNode(productExpandResults, rootNode, productAndItsChildrenMap, pendingConnectionsGroups, parentNodes);
			while (!pendingConnectionsGroups.isEmpty()) {
				final INavBusObject nextNodeToExpand = pendingConnectionsGroups.pop().getTo();
				final Map<String, Object> occNodePathAndChildrenMapLocal = parentNodes.pop();
				isCycleDetected = processCurrPrdNode(productExpandResults, nextNodeToExpand, occNodePathAndChildrenMapLocal, pendingConnectionsGroups, parentNodes);
				// A new cycle stops the walk at once, because nodes already queued may belong to
				// the cyclic branch.
				if (isCycleDetected)
				{
					break;
				}
			}

			// Recovery is to discard every product result and walk the whole tree again. The cycle
			// set now skips the cyclic branch, so each distinct cycle costs one more full pass.
			if (isCycleDetected)
			{
				pendingConnectionsGroups.clear();
				parentNodes.clear();
				clearProductLocalCache();
				iterateOverExpandProductResult (productPid, productExpandResults);
			}
	}

	private void expandProductTillNthLevel (final String productPid, final int maxNumOfLevels, final String whereClause) throws Exception {
			final INavBusTree productExpandResults = InstanceNavUtilLWC.getExpandResults(
				webServiceContext, productPid, maxNumOfLevels, whereClause);

			iterateOverExpandProductResult(productPid, productExpandResults);
	}

		private void updateProductDirectChildrenCache (final Map<String, Object> occPathAndChildrenMapLocal, final Map<String, Object> children) {
			final String referecePid = (String) occPathAndChildrenMapLocal.get(REFERENCE_PID);
			final String currentOccPath = (String) occPathAndChildrenMapLocal.get(OCC_PATH);
			productDirectChildrenCache.put(CommonUtils.generateKeyFromStringArgs(referecePid, currentOccPath), children);
	}

	private void updateProductFlattenedNodeMapCache (final Map<String, Object> node) {
			final String referencePid = (String) node.get(REFERENCE_PID);
			final String occPath = (String) node.get(OCC_PATH);
			productFlattenedNodeMapCache.put(CommonUtils.generateKeyFromStringArgs(referencePid, occPath), node);
	}

	/**
	 * Returns true when a new cycle is detected below the current node, otherwise false.
	 *
	 * @param productExpandResults
	 * @param currentNode
	 * @param occPathAndChildrenMapLocal
	 * @param pendingConnectionsGroups
	 * @param parentNodes
	 * @return
	 */
	private boolean processCurrPrdNode (
		final INavBusTree productExpandResults,
		final INavBusObject currentNode,
		final Map<String, Object> occPathAndChildrenMapLocal,
		final Stack<INavBusConnection> pendingConnectionsGroups,
		final Stack<Map<String, Object>> parentNodes
	) {
		boolean isCycleDetected = false;
		final Set<INavBusConnection> childConnections = productExpandResults.outgoingEdgesOf(currentNode);
		final String parentOccPath = (String) occPathAndChildrenMapLocal.get(OCC_PATH);

		@SuppressWarnings("unchecked")
		final List<Node> occNodePathList = (List<Node>) occPathAndChildrenMapLocal.get("occNodePathList");
		@SuppressWarnings("unchecked")
		final Map<String, Integer> occNodePathIndexByRefId = (Map<String, Integer>) occPathAndChildrenMapLocal.get("occNodePathIndexByRefId");
		final Map<String, Object> childrenMapLocal = new HashMap<>();

		for (final INavBusConnection connectionInstance : childConnections)
		{
			final INavBusObject connectedEnd = connectionInstance.getTo();
			final String currentRefPid = NavBusUtil.getPIDFromNavBus(connectedEnd);
			final String instanceOfCurrentRef = NavBusUtil.getPIDFromNavBus(connectionInstance);

			final Consumer<List<Node>> onNewCycleDetected = (cycleNodePath) -> {
				final String cyclicWarningMessage = getCycleWarningMessage("product", cycleNodePath);

				_logContext.println(cyclicWarningMessage, XLogger.Level.WARN);
			};
			final CycleStatus currentNodeCycleStatus = analyseCyclePresence(occNodePathList,
					occNodePathIndexByRefId,
					parentOccPath,
					currentRefPid,
					instanceOfCurrentRef,
					onNewCycleDetected);

			// The child is dropped and the loop goes on; a REVISITED child never sets the cycle
			// flag.
			if (currentNodeCycleStatus == CycleStatus.REVISITED_CYCLE) {
				isCycleDetected = false;
				continue;
			}

			// The loop breaks here, so children seen so far stay out of this node's CHILDREN and
			// caches. The caller then restarts the walk.
			if (currentNodeCycleStatus == CycleStatus.NEW_CYCLE)
			{
				isCycleDetected = true;
				break;
			}
			else if (currentNodeCycleStatus == CycleStatus.NO_CYCLE) {
				isCycleDetected = false;
			}

			// Transcends to next level...
			final Node childNode = new Node(currentRefPid, instanceOfCurrentRef);
			// Each child gets its own path list and index map so that sibling branches do not see
			// each other's nodes.
			final List<Node> occNodePathListLocal = CommonUtils.appendToList(occNodePathList, childNode);
			final int currentNodePathEndIndex = occNodePathListLocal.size() - 1;
			// Maps this reference to its index in the child path; isCycleFound uses this for every
			// descendant.
			final Map<String, Integer> occNodePathIndexByRefIdLocal =
				CommonUtils.addToMap(occNodePathIndexByRefId, new AbstractMap.SimpleImmutableEntry<>(currentRefPid, currentNodePathEndIndex));

			// Append Occ Path
			final String currentOccPath = !parentOccPath.isEmpty()
							? parentOccPath + "," + instanceOfCurrentRef
							: instanceOfCurrentRef;

			// Added for every occurrence, even repeated instances. Implement-link checks match
			// pointed paths against this list by substring.
			prdOccurrencePaths.add(currentOccPath);

			// Reference and instance lists are filled only for new instances, so they stay aligned
			// one to one for the logical ID fill. The same reference can appear more than once.
			if (!prdInstancePIDs.contains(instanceOfCurrentRef))
			{
				// Fill connection specific objects...
				prdReferencePIDs.add(currentRefPid);
				prdInstancePIDs.add(instanceOfCurrentRef);
				prdRefNavObjs.add(connectedEnd);
				prdIstNavConns.add(connectionInstance);
			}
			final Map<String, Object> occPathAndChildrenMapLocalNew = new HashMap<>();
			occPathAndChildrenMapLocalNew.put(REFERENCE_PID, currentRefPid);
			occPathAndChildrenMapLocalNew.put(OCC_PATH, currentOccPath);

			occPathAndChildrenMapLocalNew.put("occNodePathList", occNodePathListLocal);
			occPathAndChildrenMapLocalNew.put("occNodePathIndexByRefId", occNodePathIndexByRefIdLocal);
			occPathAndChildrenMapLocalNew.put(CHILDREN, new HashMap<>());

			// Children are keyed by instance PID, and getNodeMap and getChildInstPIDs rely on
			// this.
			childrenMapLocal.put(instanceOfCurrentRef, occPathAndChildrenMapLocalNew);

			pendingConnectionsGroups.push(connectionInstance);
			parentNodes.push(occPathAndChildrenMapLocalNew);
		}

		// Only a node whose children were all handled is published into the caches.
		if (!isCycleDetected)
		{
			occPathAndChildrenMapLocal.put(CHILDREN, childrenMapLocal);
			updateProductDirectChildrenCache(occPathAndChildrenMapLocal, childrenMapLocal);
			updateProductFlattenedNodeMapCache(occPathAndChildrenMapLocal);
		}
		return isCycleDetected;
	}

	/**
	 * Method to fill various SetS of Products Refs and Instances in responseData
	 * cache for futher uses.
	 * <P>
	 * Logical IDs for Refs and Instances are also filled in responseData cache
	 *
	 * @param bAttrs
	 *
	 * @throws Exception
	 */
	private void fillProductsCache(final boolean bAttrs) throws Exception {
		// Works on copies because the root entry is removed from the reference list below. The
		// stored lists must keep it.
		final List<INavBus> navObjs = new ArrayList<INavBus>(prdRefNavObjs);
		final List<INavBus> navConns = new ArrayList<INavBus>(prdIstNavConns);
		final List<String> referencePIDs = new ArrayList<String>(prdReferencePIDs);
		final List<String> instancePIDs = new ArrayList<String>(prdInstancePIDs);

		_logContext.printlnDebug(String.format(
			"Entering fillProductsCache(%3d Refs, %3d Insts)...",
			prdReferencePIDs.size(), prdInstancePIDs.size()));

		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);

		final long tBefore = System.nanoTime();
		final Map<String, Map<String, String>> mapRefResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, referencePIDs, attrNamesList);
		Map<String, Map<String, String>> mapInstResults = AttributesUtilLWC
				.getInstAttributeValues_ByADK(webServiceContext, instancePIDs,
						attrNamesList);
		final long tAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillProductsCache.getRefnInstLIDValue",
				tBefore, tAfter);

		fillCacheWithRefsInfo(navObjs, referencePIDs, mapRefResults);

		// indexOf returns -1 if the root PID is missing, and the remove would then throw. The root
		// is always added first in iterateOverExpandProductResult.
		final int irootposition = referencePIDs.indexOf(_rootProductID);
		// Remove the data, whose value is already set earlier
		referencePIDs.remove(irootposition);
		navObjs.remove(irootposition);

		fillCacheWithInstsInfo(navConns, instancePIDs, referencePIDs, mapInstResults);

		// If attributes to be also returned, fill that too...
		if (bAttrs) {
			final long tBefore4AttrFill = System.nanoTime();
			fetchNSetAttributes(referencePIDs, navObjs, instancePIDs, navConns);
			final long tAfter4AttrFill = System.nanoTime();
			_logContext.logTimeReqdForOperation("fillProductsCache.fillRefNInstAtts",
					tBefore4AttrFill, tAfter4AttrFill);
		}

		_logContext.printlnDebug("Leaving fillProductsCache()...");
	}

	// Fills the cache with the info of the given mfg item only, without expanding it
	public List<String> fillCacheWithRootMfgItemInfo(final String mfgItemID) throws Exception {
		return fillCacheWithMfgItemInfo(mfgItemID, null);
	}

	public List<String> fillCacheWithSubAssyMfgItemInfo(final String mfgItemID, final MfgNPrdExpandCache mfgCache)
			throws Exception {
		return fillCacheWithMfgItemInfo(mfgItemID, mfgCache);
	}

	/**
	 * Caches one mfg item without expanding it. Given another cache, it first borrows that cache's
	 * product reference PIDs so that scope link pointed paths can be tested against a loaded
	 * product.
	 */
	private List<String> fillCacheWithMfgItemInfo(final String mfgItemID, final MfgNPrdExpandCache mfgCache) throws Exception {
		final List<INavBus> navObjs = new ArrayList<INavBus>();
		navObjs.add(NavBusUtil.getNavBusObjectFromPID(webServiceContext, mfgItemID));
		final List<String> PIDs = new ArrayList<String>();
		PIDs.add(mfgItemID);
		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);
		final Map<String, Map<String, String>> mapResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, PIDs, attrNamesList);
		final List<LinkRelationInformation> linkInfos =
			RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(webServiceContext, PIDs, _computeStatusSLs);
		// Must run before updateMfgItemCacheWithPntedAndCandPaths, which takes its product
		// reference set from prdReferencePIDs.
		if (null != mfgCache) {
			prdReferencePIDs.addAll(mfgCache.prdReferencePIDs);
		}
		fillCacheWithRefsInfo(navObjs, PIDs, mapResults, linkInfos);
		// Instance arguments are null, so only the scope link part runs.
		updateMfgItemCacheWithPntedAndCandPaths(PIDs, linkInfos, null, null);
		if (null != linkInfos && linkInfos.size() > 0) {
			fillPrdCacheWithPointedPrdRefsInfo(linkInfos);
			fillPrdCacheWithCandPrdRefsInfo(linkInfos);
		}
		return PIDs;
	}

	/**
	 * This is a generic method that can form part of execution of different kinds
	 * of DB restPoint requests.
	 *
	 * @param mfgItemID
	 * @param nNoOfLevel
	 * @param Wclause
	 * @param bScopeLink
	 * @param bImplLink
	 * @param bAttrs
	 * @throws Exception
	 */
	public void expandMfgItemDBModeNFillCache(
		final String mfgItemID,
		final int nNoOfLevel,
		final String Wclause,
		final boolean bScopeLink,
		final boolean bImplLink,
		final boolean bAttrs
	) throws Exception {
		_logContext.println("Entering expandMfgItemNFillCache()...", XLogger.Level.DEBUG);

		// Expand mfgItem
		_rootMfgItemID = mfgItemID;
		final String filterExpression = _customCache.getAttributeValue(_rootMfgItemID, TYPE);
		// If SBOM Mfg is there, then set ScopeType to onlySbom
		if (TypesUtil.isServicesReferenceType(webServiceContext, filterExpression))
			_rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlySbom;

		final long tBefore4Expand = System.nanoTime();

		mfgItemAndItsChildrenMap.put(REFERENCE_PID, mfgItemID);

		// With scoped subassemblies the whole structure comes from one N-level expand. Without
		// them the code expands one level at a time and stops below children that have a product
		// scoped.
		if (_bIncludeScopedSubAssemblies) {
			expandMfgItemTillNthLevel(mfgItemID, nNoOfLevel, Wclause);
		} else {
			final String rootLID = getRefLIDFromPID(mfgItemID);
			// The RIR path starts with the root logical ID. Each level appends ",inst/ref/LID",
			// and the cycle check looks for a child's LID in this string.
			mfgItemAndItsChildrenMap.put(OCC_RIR_PATH, rootLID);
			final INavBusTree Tree =
					InstanceNavUtilLWC.getExpandResults(webServiceContext, mfgItemID, 1,
							Wclause);
			recursiveExpandMfgBySkippingScopedSubAssemblies(
				Tree, mfgItemAndItsChildrenMap, Wclause);
		}

		final long tAfter4Expand = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"MfgNPrdExpandCache.expandMfgItemDBMode for refPID: " + mfgItemID,
				tBefore4Expand, tAfter4Expand);

		// Fill all sets of Mfg Refs and its Instances for non-cached pids
		fillMfgItemsCache(bScopeLink, bImplLink, bAttrs);

		_logContext.println("Leaving  expandMfgItemNFillCache()...", XLogger.Level.DEBUG);
	}

	/**
	 * This expand leaves out the occNodePathList and index map keys that the N-level walk sets,
	 * and it does not use the cycle set.
	 */
	private void recursiveExpandMfgBySkippingScopedSubAssemblies (
		final INavBusTree startExpand,
		final Map<String, Object> parentNode,
		final String Wclause) throws Exception {

		final INavBusObject expandRoot = startExpand.getTreeRoot();
		final Set<INavBusConnection> childConnections = startExpand.outgoingEdgesOf(expandRoot);

		// Utilize parentOccPath to generate next level OccPath from here
		final String parentOccPath = (String) parentNode.get(OCC_PATH);
		final String parentRIRPath = (String) parentNode.get(OCC_RIR_PATH);
		final Map<String, Object> childrenMapLocalNew = new HashMap<>();
		parentNode.put(CHILDREN, childrenMapLocalNew);
		// An empty CHILDREN map has already been set, so leaf nodes still answer child queries
		// with an empty result.
		if (childConnections.size() == 0) {
			return;
		}
		final Set<INavBusConnection> cycledConnections = new HashSet<>();
		final Map<String, Map<String, String>> childRefAttrs = getChildRefLIDs(childConnections);
		// connections which will be expanded, so do not contain cycled connections
		final Set<String> pidsOfCurrentChildrenMfg = new HashSet<>();
		for (final INavBusConnection connectionInstance : childConnections) {
			final INavBusObject childMfg = connectionInstance.getTo();
			// To detect cycle structure in MfgItemBOM
			final String childMfgPid = NavBusUtil.getPIDFromNavBus(childMfg);
			final String currentInstPID = NavBusUtil.getPIDFromNavBus(connectionInstance);
			final Map<String, String> childRefAttr = childRefAttrs.get(childMfgPid);
			// The child's logical ID must be in the bulk query result; a missing entry throws a
			// NullPointerException here.
			final String currentRefLID = childRefAttr.get(LOGICAL_ID);

			// This is a plain substring match on the RIR path string. It counts as a cycle when
			// this LID occurs anywhere in the ancestor chain, including inside a longer token.
			if (parentRIRPath.indexOf(currentRefLID) != -1) {
				// Structure is cyclic; Do not proceed further
				final String cyclicWarningMessage = "Unable to process further: Detected " +
					"Cyclic mfg Structure with ref: " + childMfgPid + " inst: " + currentInstPID +
					" while recursiveExpand " + parentOccPath;
				_logContext.println(cyclicWarningMessage, XLogger.Level.WARN);
				cycledConnections.add(connectionInstance);
				continue;
			}

			// Append Occ Path
			final String currentOccPath = UIUtil.isNotNullAndNotEmpty(parentOccPath)
										? parentOccPath + "," + currentInstPID
										: currentInstPID;
			final String currentRIROccPath = parentRIRPath + "," + currentInstPID + "/" + childMfgPid
												+ "/" + currentRefLID;
			// Transcends to next level...
			final Map<String, Object> childNode = new HashMap<>();
			childNode.put(REFERENCE_PID, childMfgPid);
			childNode.put(OCC_PATH, currentOccPath);
			childNode.put(OCC_RIR_PATH, currentRIROccPath);
			childNode.put(CHILDREN, new HashMap<String, Object>());
			childrenMapLocalNew.put(currentInstPID, childNode);

			// Fill connection specific objects...
			updateMfgDirectChildrenCache(parentNode, childrenMapLocalNew);
			updateMfgFlattenedNodeMapCache(parentNode);

			// As of now appending occ path blindly...
			mfgOccurrencePaths.add(currentOccPath);
			mfgReferencePIDs.add(childMfgPid);
			mfgInstancePIDs.add(currentInstPID);
			mfgRefNavObjs.add(childMfg);
			mfgIstNavConns.add(connectionInstance);
			pidsOfCurrentChildrenMfg.add(childMfgPid);
		}
		final List<String> pidsList = new ArrayList<String>(pidsOfCurrentChildrenMfg);
		// Returns one entry per PID in pidsList order; that order is what the index lookup below
		// relies on.
		final List<String> mapPidsOfScpdPrds = RelationNavUtilLWC
				.getPIDsOfProductsScopedToMfgItems(webServiceContext, pidsList);
		// Removing the cycled connections changes the expand result's own edge set, unless
		// outgoingEdgesOf returns a copy.
		childConnections.removeAll(cycledConnections);
		for (final INavBusConnection connectionInstance : childConnections) {
			final INavBusObject childMfg = connectionInstance.getTo();
			final String childMfgPid = NavBusUtil.getPIDFromNavBus(childMfg);
			// Each child is expanded one more level, only to find out whether it has children of
			// its own.
			final INavBusTree childTree = InstanceNavUtilLWC.getExpandResults(
				webServiceContext, childMfgPid, 1, Wclause);
			final Set<INavBusConnection> grandChildConnections =
				childTree.outgoingEdgesOf(childTree.getTreeRoot());
			if (grandChildConnections.size() > 0) {
				// Proceed recursively only if no product is scoped to the child mfg
				final int iIndex = pidsList.indexOf(childMfgPid);
				// pidsList comes from a HashSet, and its order is matched to the query result only
				// through indexOf.
				final String scopedPid = mapPidsOfScpdPrds.get(iIndex);
				final boolean isSubAssyMfg = UIUtil.isNullOrEmpty(scopedPid);
				// A child with a scoped product is a scoped subassembly. It stays listed as a
				// child but is not expanded further.
				if (!isSubAssyMfg)
					continue;
				recursiveExpandMfgBySkippingScopedSubAssemblies(childTree,
						(Map<String, Object>) childrenMapLocalNew
								.get(NavBusUtil.getPIDFromNavBus(connectionInstance)),
						Wclause);
			}
		}
	}

	/**
	 * Same restart scheme as the product walk: a new cycle clears all mfg caches and walks again,
	 * skipping the cyclic branches now recorded.
	 */
	private void iterateOverExpandMfgResult (final String mfgItemId, final INavBusTree mfgExpandResults) {
			final Stack<INavBusConnection> pendingConnectionsGroups = new Stack<>();
			final Stack<Map<String, Object>> parentNodes = new Stack<>();

			final INavBusObject rootNode = mfgExpandResults.getTreeRoot();
			// Initialize mfgItemAndItsChildrenMap for the currently expanding mfgItem
			// Initialize actual pid with refPid value for depth = 0 nodes
			mfgItemAndItsChildrenMap.put(REFERENCE_PID, mfgItemId);
			mfgItemAndItsChildrenMap.put(OCC_PATH, "");
			final List<Node> initialNodePath = Collections.singletonList(new Node(mfgItemId, null));
			mfgItemAndItsChildrenMap.put("occNodePathList", initialNodePath);
			final Map<String, Integer> initialOccNodePathIndexByRefId = Collections.singletonMap(mfgItemId, initialNodePath.size() - 1);
			mfgItemAndItsChildrenMap.put("occNodePathIndexByRefId", initialOccNodePathIndexByRefId);

			boolean isCycleDetected = false;
			processCurrMfgNode(mfgExpandResults, rootNode, mfgItemAndItsChildrenMap, pendingConnectionsGroups, parentNodes);
			while (!pendingConnectionsGroups.isEmpty()) {
				final INavBusObject nextNodeToExpand = pendingConnectionsGroups.pop().getTo();
				final Map<String, Object> occNodePathAndChildrenMapLocal = parentNodes.pop();
				isCycleDetected = processCurrMfgNode(mfgExpandResults, nextNodeToExpand, occNodePathAndChildrenMapLocal, pendingConnectionsGroups, parentNodes);
				if (isCycleDetected)
				{
					break;
				}
			}

			if (isCycleDetected)
			{
				pendingConnectionsGroups.clear();
				parentNodes.clear();
				clearMfgLocalCache();
				iterateOverExpandMfgResult (mfgItemId, mfgExpandResults);
			}
	}

	private void expandMfgItemTillNthLevel (final String mfgItemPID, final int nNoOfLevel, final String Wclause) throws Exception {
			final INavBusTree mfgExpandResults =
					InstanceNavUtilLWC.getExpandResults(webServiceContext, mfgItemPID,
							nNoOfLevel, Wclause);

			iterateOverExpandMfgResult(mfgItemPID, mfgExpandResults);
	}

	private void updateMfgDirectChildrenCache (final Map<String, Object> occPathAndChildrenMapLocal, final Map<String, Object> children) {
			final String referencePID = (String) occPathAndChildrenMapLocal.get(REFERENCE_PID);
			final String currentOccPath = (String) occPathAndChildrenMapLocal.get(OCC_PATH);
			mfgDirectChildrenCache.put(CommonUtils.generateKeyFromStringArgs(referencePID, currentOccPath), children);

			// Keyed by reference only, so a reference used in several places keeps the children of
			// whichever occurrence was processed last.
			mfgDirectChildrenCacheByRefId.put(referencePID, children);
	}

	private void updateMfgFlattenedNodeMapCache (final Map<String, Object> node) {
			final String referencePid = (String) node.get(REFERENCE_PID);
			final String occPath = (String) node.get(OCC_PATH);
			mfgFlattenedNodeMapCache.put(CommonUtils.generateKeyFromStringArgs(referencePid, occPath), node);
	}

	/**
	 * Returns true when a new cycle is detected below the current node, otherwise false.
	 *
	 * @param mfgExpandResults
	 * @param currentNode
	 * @param occPathAndChildrenMapLocal
	 * @param pendingConnectionsGroups
	 * @param parentNodes
	 * @return
	 */
	private boolean processCurrMfgNode (
		final INavBusTree mfgExpandResults,
		final INavBusObject currentNode,
		final Map<String, Object> occPathAndChildrenMapLocal,
		final Stack<INavBusConnection> pendingConnectionsGroups,
		final Stack<Map<String, Object>> parentNodes
	) {
		boolean isCycleDetected = false;

		final Set<INavBusConnection> childConnections = mfgExpandResults.outgoingEdgesOf(currentNode);
		final String parentOccPath = (String) occPathAndChildrenMapLocal.get(OCC_PATH);

		@SuppressWarnings("unchecked")
		final List<Node> occNodePathList = (List<Node>) occPathAndChildrenMapLocal.get("occNodePathList");
		@SuppressWarnings("unchecked")
		final Map<String, Integer> occNodePathIndexByRefId = (Map<String, Integer>) occPathAndChildrenMapLocal.get("occNodePathIndexByRefId");
		final Map<String, Object> childrenMapLocal = new HashMap<>();

		for (final INavBusConnection connectionInstance : childConnections) {
			final INavBusObject connectedEnd = connectionInstance.getTo();
			final String currentRefPid = NavBusUtil.getPIDFromNavBus(connectedEnd);
			final String instanceOfCurrentRef = NavBusUtil.getPIDFromNavBus(connectionInstance);

			final Consumer<List<Node>> onNewCycleDetected = (cycleNodePath) -> {
				final String cyclicWarningMessage = getCycleWarningMessage("mfg", cycleNodePath);
				_logContext.println(cyclicWarningMessage, XLogger.Level.WARN);
			};
			final CycleStatus currentNodeCycleStatus = analyseCyclePresence(occNodePathList,
					occNodePathIndexByRefId,
					parentOccPath,
					currentRefPid,
					instanceOfCurrentRef,
					onNewCycleDetected);

			if (currentNodeCycleStatus == CycleStatus.REVISITED_CYCLE) {
				isCycleDetected = false;
				continue;
			}

			if (currentNodeCycleStatus == CycleStatus.NEW_CYCLE)
			{
				isCycleDetected = true;
				break;
			}
			else if (currentNodeCycleStatus == CycleStatus.NO_CYCLE) {
				isCycleDetected = false;
			}

			// Transcends to next level...
			final Node childNode = new Node(currentRefPid, instanceOfCurrentRef);
			final List<Node> occNodePathListLocal = CommonUtils.appendToList(occNodePathList, childNode);
			final int currentNodePathEndIndex = occNodePathListLocal.size() - 1;
			final Map<String, Integer> occNodePathIndexByRefIdLocal =
				CommonUtils.addToMap(occNodePathIndexByRefId, new AbstractMap.SimpleImmutableEntry<>(currentRefPid, currentNodePathEndIndex));

			// Append Occ Path
			final String currentOccPath = UIUtil.isNotNullAndNotEmpty(parentOccPath)
												? parentOccPath + "," + instanceOfCurrentRef
														: instanceOfCurrentRef;
			// The mfg lists take every occurrence, repeats included, so reference, instance, nav
			// object and path index i all describe the same occurrence.
			mfgOccurrencePaths.add(currentOccPath);
			mfgReferencePIDs.add(currentRefPid);
			mfgInstancePIDs.add(instanceOfCurrentRef);
			mfgRefNavObjs.add(connectedEnd);
			mfgIstNavConns.add(connectionInstance);

			final Map<String, Object> occPathAndChildrenMapLocalNew = new HashMap<>();
			occPathAndChildrenMapLocalNew.put(REFERENCE_PID, currentRefPid);
			occPathAndChildrenMapLocalNew.put(OCC_PATH, currentOccPath);

			occPathAndChildrenMapLocalNew.put("occNodePathList", occNodePathListLocal);
			occPathAndChildrenMapLocalNew.put("occNodePathIndexByRefId", occNodePathIndexByRefIdLocal);
			occPathAndChildrenMapLocalNew.put(CHILDREN, new HashMap<>());

			childrenMapLocal.put(instanceOfCurrentRef, occPathAndChildrenMapLocalNew);

			pendingConnectionsGroups.push(connectionInstance);
			parentNodes.push(occPathAndChildrenMapLocalNew);
		}

		if (!isCycleDetected)
		{
			occPathAndChildrenMapLocal.put(CHILDREN, childrenMapLocal);
			updateMfgDirectChildrenCache(occPathAndChildrenMapLocal, childrenMapLocal);
			updateMfgFlattenedNodeMapCache(occPathAndChildrenMapLocal);
		}
		return isCycleDetected;
	}

	/**
	 * Method to fill various SetS of Mfg Refs and Instances in responseData cache
	 * for futher uses.
	 * <P>
	 * Logical IDs for Refs and Instances are also filled in responseData cache
	 *
	 * @param bScopeLink
	 * @param bInstLink
	 * @param bAttrs
	 * @throws Exception
	 */
	private void fillMfgItemsCache(final boolean bScopeLink, final boolean bInstLink, final boolean bAttrs)
			throws Exception {
		// The root mfg item is not in these lists; only the children that were walked are filled
		// here.
		final List<INavBus> refNavObjs = new ArrayList<INavBus>(mfgRefNavObjs);
		final List<INavBus> instNavConns = new ArrayList<INavBus>(mfgIstNavConns);
		final List<String> referencePIDs = new ArrayList<String>(mfgReferencePIDs);
		final List<String> instancePIDs = new ArrayList<String>(mfgInstancePIDs);

		final int iRefPIDsCount = mfgReferencePIDs.size();
		final int iInstPIDsCount = mfgInstancePIDs.size();

		_logContext.printlnDebug(String.format(
			"Entering fillMfgItemsCache(%3d Refs, %3d Insts)...",
			iRefPIDsCount, iInstPIDsCount));

		// TODO: Either attribute to expand while calling get....LinkInfo or call both
		// API to fetch both
		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);

		final long tBefore = System.nanoTime();
		final Map<String, Map<String, String>> mapRefResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, referencePIDs, attrNamesList);
		Map<String, Map<String, String>> mapInstResults = AttributesUtilLWC
				.getInstAttributeValues_ByADK(webServiceContext, instancePIDs,
						attrNamesList);

		final long tAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.getRefnInstLIDValue",
				tBefore, tAfter);

		final long tSLBefore = System.nanoTime();
		// When the flag is off the list stays empty, and each downstream step sees no links.
		List<LinkRelationInformation> scopeLinkInfos = new ArrayList<LinkRelationInformation>();
		if (bScopeLink)
			scopeLinkInfos = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(
				webServiceContext, referencePIDs, _computeStatusSLs);
		final long tSLAfter = System.nanoTime();

		_logContext.logTimeReqdForOperation(
				"getMfgItemScopeLinksRelInfo for " + iRefPIDsCount + " Refs", tSLBefore,
				tSLAfter);

		final long tILBefore = System.nanoTime();
		List<LinkRelationInformation> implementLinkInfos = new ArrayList<LinkRelationInformation>();
		if (bInstLink)
			implementLinkInfos = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(
				webServiceContext, instancePIDs, _computeStatusILs);
		final long tILAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"getMfgItemImplementLinksRelInfo for " + iInstPIDsCount + " Insts",
				tILBefore, tILAfter);

		// The attribute fill runs before the logical ID fill. Both merge through setValues, so the
		// attribute maps are kept.
		if (bAttrs) {
			final long tBefore4AttrFill = System.nanoTime();
			fetchNSetAttributes(referencePIDs, refNavObjs, instancePIDs, instNavConns);
			final long tAfter4AttrFill = System.nanoTime();
			_logContext.logTimeReqdForOperation("fillMfgItemsCache.fillRefNInstAtts",
					tBefore4AttrFill, tAfter4AttrFill);
		}

		// Fill in RefLogicalIDs and InstLogicalIDs -- Begin
		fillCacheWithRefsInfo(refNavObjs, referencePIDs, mapRefResults,
				scopeLinkInfos);
		fillCacheWithInstsInfo(instNavConns, instancePIDs, referencePIDs,
				mapInstResults, implementLinkInfos);

		// Fill related child/pointed PIDs -- Begin
		final long tPCBefore = System.nanoTime();
		updateMfgItemCacheWithPntedAndCandPaths(referencePIDs, scopeLinkInfos,
			instancePIDs, implementLinkInfos);
		final long tPCAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.updateMfgItemCacheWithPntedAndCandPaths", tPCBefore,
				tPCAfter);

		// The product info filled next comes from link targets and is stored in the same per-PID
		// custom data.
		final long tPCBeforeAll = System.nanoTime();
		final long tPCPCBefore = System.nanoTime();
		fillPrdCacheWithPointedPrdRefsInfo(scopeLinkInfos);
		final long tPCPCAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.fillPointedPrdRefInfo", tPCPCBefore, tPCPCAfter);

		final long tPCPIBefore = System.nanoTime();
		fillPrdCacheWithPointedPrdInstsInfo(implementLinkInfos);
		final long tPCPIAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.fillPointedPrdInstInfo", tPCPIBefore,
				tPCPIAfter);

		final long tPCCBefore = System.nanoTime();
		updatePrdsCacheWithCandScopedMfgItemInfoForSLs(scopeLinkInfos);
		final long tPCCAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.updatePrdCacheWithCandScpdMfgSLInfo", tPCCBefore,
				tPCCAfter);

		final long tPCCIBefore = System.nanoTime();
		updatePrdsCacheWithCandScopedMfgItemInfoForILs(implementLinkInfos);
		final long tPCCIAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.updatePrdCacheWithCandScpdMfgILInfo", tPCCIBefore,
				tPCCIAfter);

		final long tPCAfterAll = System.nanoTime();
		_logContext.logTimeReqdForOperation(
				"fillMfgItemsCache.fillPointedNCandPrdInfo", tPCBeforeAll, tPCAfterAll);

		_logContext.printlnDebug("Leaving fillMfgItemsCache()...");
	}

	/**
	 * Fills the basic information of Reference Items (like Logical IDs)
	 *
	 * @param navObjs
	 * @param referencePIDs
	 * @param mapRefResults
	 * @throws Exception
	 */
	private void fillCacheWithRefsInfo(
		final List<INavBus> navObjs,
		final List<String> referencePIDs,
		final Map<String, Map<String, String>> mapRefResults) throws Exception {

		// Fill cache with properties of Ref Navbusobjects...
		for (int iCount = 0; iCount < referencePIDs.size(); iCount++) {
			final String currElePID = referencePIDs.get(iCount);
			final String refLID = mapRefResults.get(currElePID).get(LOGICAL_ID);

			final Map<String, Object> attrMap = new HashMap<String, Object>();

			attrMap.put(IS_REF, true);
			attrMap.put(REFERENCE_PID, currElePID);
			attrMap.put(LOGICAL_ID, refLID);
			attrMap.put(NAV_BUS, navObjs.get(iCount));
			attrMap.put(TYPE, NavBusUtil.getTypeFromNavBus(navObjs.get(iCount)));

			// Merges into any map already stored for this PID, so earlier keys such as link info
			// or attributes are kept.
			setValues(currElePID, attrMap);
		}
	}

	/**
	 * Fills the basic information of Instance Items (like Logical IDs)
	 *
	 * @param navConns
	 * @param instancePIDs
	 * @param referencePIDs
	 * @param mapInstResults
	 * @throws Exception
	 */
	private void fillCacheWithInstsInfo(
		final List<INavBus> navConns,
		final List<String> instancePIDs,
		final List<String> referencePIDs,
		final Map<String, Map<String, String>> mapInstResults) throws Exception {

		// Fill cache with properties of Instance Navbusconnections...
		for (int iCount = 0; iCount < instancePIDs.size(); iCount++) {
			final String currElePID = instancePIDs.get(iCount);
			// Needs instance and reference lists of equal order and length; the callers remove the
			// root reference first to keep this true.
			final String refPID = referencePIDs.get(iCount);
			final String LID = mapInstResults.get(currElePID).get(LOGICAL_ID);

			final Map<String, Object> attrMap = new HashMap<String, Object>();

			attrMap.put(IS_REF, false);
			attrMap.put(REFERENCE_PID, refPID);
			attrMap.put(LOGICAL_ID, LID);
			attrMap.put(NAV_BUS, navConns.get(iCount));

			setValues(currElePID, attrMap);
		}
	}

	/**
	 * Fills the basic information of Reference Items (like Logical IDs)
	 * alongwith the Link Info exists.
	 *
	 * TODO: Single API to do the below three functionalities...
	 *
	 * @param navObjs
	 * @param referencePIDs
	 * @param mapRefResults
	 * @param linkInfos
	 * @throws Exception
	 */
	private void fillCacheWithRefsInfo(
		final List<INavBus> navObjs,
		final List<String> referencePIDs,
		final Map<String, Map<String, String>> mapRefResults,
		final List<LinkRelationInformation> linkInfos
	) throws Exception {

		fillCacheWithRefsInfo(navObjs, referencePIDs, mapRefResults);

		// Link infos, when present, are taken to be in the same order as referencePIDs.
		if (null == linkInfos || linkInfos.size() == 0)
			return;

		// Fill cache with link informations of Ref Navbusobjects...
		for (int iCount = 0; iCount < referencePIDs.size(); iCount++) {
			final String currElePID = referencePIDs.get(iCount);

			// The map was just created by the call above, so it cannot be null here.
			final Map<String, Object> attrMap = (Map<String, Object>) webServiceContext.getCustomData(currElePID);
			attrMap.put(LINK_INFO, linkInfos.get(iCount));
			fillMfgItemScopeInfo(attrMap, linkInfos.get(iCount));
		}
	}

	/**
	 * This API sets the scoped Item details.
	 *
	 * @param attrMap
	 * @param linkInformation
	 * @throws Exception
	 */
	private void fillMfgItemScopeInfo(
		final Map<String, Object> attrMap,
		final LinkRelationInformation linkInformation) throws Exception {

		String scopedobjectPid = null;
		if (linkInformation != null) {
			// Only the first status and first pointed object count. An unsolved link leaves
			// SCOPEDITEM_PID unset.
			final boolean scopedStatus = (Boolean) linkInformation.getStatusIsSolved().get(0);
			if (true == scopedStatus) {
				final List<INavBus> pointedObjs = linkInformation.getPointedObjects()
						.get(0);
				final String scpdObjPid = NavBusUtil.getPIDFromNavBus(pointedObjs.get(0));
				scopedobjectPid = scpdObjPid;
			}
		}

		if (UIUtil.isNotNullAndNotEmpty(scopedobjectPid)) {
			attrMap.put(SCOPEDITEM_PID, scopedobjectPid);
		}
	}

	/**
	 * Fills the basic information of Instance Items (like Logical IDs) alongwith
	 * the Link Info exists.
	 *
	 * @param navConns
	 * @param instancePIDs
	 * @param referencePIDs
	 * @param mapInstResults
	 * @param linkInfos
	 * @throws Exception
	 */
	private void fillCacheWithInstsInfo(
		final List<INavBus> navConns,
		final List<String> instancePIDs,
		final List<String> referencePIDs,
		final Map<String, Map<String, String>> mapInstResults,
		final List<LinkRelationInformation> linkInfos) throws Exception {

		fillCacheWithInstsInfo(navConns, instancePIDs, referencePIDs,
				mapInstResults);

		if (null == linkInfos || linkInfos.size() == 0)
			return;

		// Fill cache with link informations of Instance Navbusconnections...
		for (int iCount = 0; iCount < instancePIDs.size(); iCount++) {
			final String currElePID = instancePIDs.get(iCount);
			final Map<String, Object> attrMap = (Map<String, Object>) webServiceContext.getCustomData(currElePID);
			attrMap.put(LINK_INFO, linkInfos.get(iCount));
		}
	}

	/**
	 * This method fill the complete parsed pointer paths
	 * <p>
	 * Using this for pointed and candidate paths
	 *
	 * @param referencePIDs
	 * @param linkInfos
	 * @param instancePIDs
	 * @param linkInfos2
	 * @throws Exception
	 */
	private void updateMfgItemCacheWithPntedAndCandPaths(
		final List<String> referencePIDs,
		final List<LinkRelationInformation> linkInfos,
		final List<String> instancePIDs,
		final List<LinkRelationInformation> linkInfos2) throws Exception {

		_logContext.println("Entering updateMfgItemCacheWithPntedAndCandPaths()...", XLogger.Level.DEBUG);

		if (null != linkInfos) {
			// Pointed paths of scope links are compared whole against the loaded product reference
			// PIDs.
			final Set<String> prdRefPIDsSet = new HashSet<String>(prdReferencePIDs);

			final long tBefore4SLInfo = System.nanoTime();
			for (int iCount = 0; iCount < linkInfos.size(); iCount++) {
				final LinkRelationInformation linkInfo = linkInfos.get(iCount);
				if (linkInfo != null) {
					final String currRefPID = referencePIDs.get(iCount);
					final String pointedPath = NavBusUtil.getPointedOccPath(linkInfo);
					if (UIUtil.isNotNullAndNotEmpty(pointedPath)) {
						final boolean isPointedPathLoaded = isPointedRefWithinLoadedEBOM(pointedPath, prdRefPIDsSet);
						setPointedPath(currRefPID, pointedPath, isPointedPathLoaded);
					}

					final List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfo);
					// The list form is searched by substring rather than the exact set, so a
					// candidate counts as loaded if it occurs inside any product reference PID.
					final List<String> candPaths_loaded = getCandPathsPresentWithinLoadedEBOM(candidatePaths,
							prdReferencePIDs);
					if (candPaths_loaded.size() > 0) {
						setCandidatePaths(currRefPID, candPaths_loaded);
					}
				}
			}
			final long tAfter4SLInfo = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.fillSLInfo", tBefore4SLInfo, tAfter4SLInfo);
		}

		if (null != linkInfos2) {
			final List<String> occurencePaths = new ArrayList<>();

			final long tBefore4PointedPath = System.nanoTime();
			// For each mfg occurrence this joins, top down, the pointed paths of every instance on
			// its path. If the last instance has none, the result is null.
			for (int i = 0; i < mfgOccurrencePaths.size(); i++) {
				String pointedOccPathCumulative = null;
				final String currOccPath = mfgOccurrencePaths.get(i);
				final String[] split = currOccPath.split(",");
				final String leafNode = split[split.length - 1];

				String pointedOccPath = null;
				for (int j = 0; j < split.length; j++) {
					final String occ = split[j];
					final LinkRelationInformation linkInfo = getLinkInfo(occ);

					pointedOccPath = null;
					if (null != linkInfo) {
						pointedOccPath = NavBusUtil.getPointedOccPath(linkInfo);
						if (UIUtil.isNotNullAndNotEmpty(pointedOccPath)) {
							if (pointedOccPathCumulative != null) {
								pointedOccPathCumulative = pointedOccPathCumulative
																			   + "," + pointedOccPath;
							} else {
								pointedOccPathCumulative = pointedOccPath;
							}
						}
					}
					// Matched by value, so a repeated leaf PID earlier in the path also resets the
					// cumulative path.
					if (occ.equals(leafNode) && pointedOccPath == null) {
						// Some leaf node might not have this info.
						pointedOccPathCumulative = null;
					}
				}
				// This list follows mfgOccurrencePaths, yet it is read by the implement-link index
				// below. The two only line up because each occurrence added one instance in the
				// same order.
				occurencePaths.add(pointedOccPathCumulative);
			}

			final long tAfter4PointedPath = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.getCompletePointedPath", tBefore4PointedPath, tAfter4PointedPath);

			final long tBefore4ILInfo = System.nanoTime();
			for (int iCount = 0; iCount < linkInfos2.size(); iCount++) {
				final LinkRelationInformation linkInfo2 = linkInfos2.get(iCount);
				if (linkInfo2 != null) {
					final String currInstPID = instancePIDs.get(iCount);
					final String complPntedOccPath = occurencePaths.get(iCount);
					if (UIUtil.isNotNullAndNotEmpty(complPntedOccPath)) {
						// Loaded means the joined path occurs as a substring of some product
						// occurrence path.
						final boolean isPointedPathLoaded = isPointedPathWitinLoadedEBOM(complPntedOccPath, prdOccurrencePaths);
						// Stores the instance's own pointed path, not the joined one used for the
						// loaded check.
						setPointedPath(currInstPID, NavBusUtil.getPointedOccPath(linkInfo2), isPointedPathLoaded);
					}

					final List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfo2);

					final List<String> candPaths_loaded = getCandPathsPresentWithinLoadedEBOM(candidatePaths,
							prdOccurrencePaths);
					if (candPaths_loaded.size() > 0) {
						setCandidatePaths(currInstPID, candPaths_loaded);
					}
				}
			}
			final long tAfter4ILInfo = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.fillILInfo", tBefore4ILInfo, tAfter4ILInfo);
		}
		_logContext.println("Leaving  updateMfgItemCacheWithPntedAndCandPaths()", XLogger.Level.DEBUG);
	}

	/**
	 * Will get the Products linked to MBOM (scoped pointed products) and fill their
	 * informations in cache
	 *
	 * @param linkInfos
	 * @throws Exception
	 */
	private void fillPrdCacheWithPointedPrdRefsInfo(
		final List<LinkRelationInformation> linkInfos) throws Exception {

		_logContext.println("Entering fillCacheWithPointedPrdRefsInfo()...", XLogger.Level.DEBUG);

		final List<String> pointedPrdRefPIDs = new ArrayList<String>();
		final List<INavBus> pointedPrdRefObjs = new ArrayList<INavBus>();
		for (int iCount = 0; iCount < linkInfos.size(); iCount++) {
			final LinkRelationInformation currLinkInfo = linkInfos.get(iCount);
			// The last element of a pointed path is taken as the product reference PID.
			final String pointedPath = NavBusUtil.getPointedOccPath(currLinkInfo);
			if (UIUtil.isNotNullAndNotEmpty(pointedPath)) {
				final String[] split = pointedPath.split(",");
				final List<INavBus> pointedObjs = currLinkInfo.getPointedObjects()
						.get(0);
				// Assume pointed part name might not exists in cache
				// This is leaf of path
				String refPID = split[split.length - 1];

				// Only uncached PIDs are filled, so entries filled earlier are not overwritten.
				if (!webServiceContext.customDataContainsKey(refPID)) {
					// Only refs not cached yet
					pointedPrdRefObjs.add(pointedObjs.get(0));
					pointedPrdRefPIDs.add(refPID);
				}
			}
		}

		// Logical ID is needed only further
		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);

		final Map<String, Map<String, String>> mapRefResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, pointedPrdRefPIDs, attrNamesList);

		fillCacheWithRefsInfo(pointedPrdRefObjs, pointedPrdRefPIDs, mapRefResults);

		// If attributes to be also returned, fill that too...
		fetchNSetAttributes(pointedPrdRefPIDs, pointedPrdRefObjs, null, null);

		_logContext.println("Leaving  fillCacheWithPointedPrdRefsInfo()", XLogger.Level.DEBUG);
	}

	/**
	 * Will get the Products Instances linked to MBOM (scoped pointed products) and
	 * fill their informations in cache
	 *
	 * @param linkInfos
	 * @throws Exception
	 */
	private void fillPrdCacheWithPointedPrdInstsInfo(
		final List<LinkRelationInformation> linkInfos) throws Exception {

		_logContext.println("Entering fillCacheWithPointedPrdInstsInfo()...", XLogger.Level.DEBUG);

		final List<INavBus> navConns = new ArrayList<INavBus>();
		final List<INavBus> navObjs = new ArrayList<INavBus>();
		final List<String> referencePIDs = new ArrayList<String>();

		final List<String> pointedInstPIDs = linkInfos.stream()
				.map(NavBusUtil::getPointedOccPath)
				.filter(UIUtil::isNotNullAndNotEmpty)
				.map(CommonUtils::getInstPIDFromOccPath)
				.filter(pntdInstPID -> !webServiceContext.customDataContainsKey(pntdInstPID))
				.collect(Collectors.toCollection(ArrayList::new));

		if (!pointedInstPIDs.isEmpty())
		{
			final List<INavBusConnection> usedToBeConnections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(webServiceContext, pointedInstPIDs);
			for (final INavBusConnection prdConn: usedToBeConnections) {
					navConns.add(prdConn);

					final INavBusObject prdObj = prdConn.getTo();
					final String prdRefPID = NavBusUtil.getPIDFromNavBus(prdObj);
					referencePIDs.add(prdRefPID);
					navObjs.add(prdObj);
			}

			final List<String> attrNamesList = Collections.singletonList(LOGICAL_ID);
			final Map<String, Map<String, String>> mapRefResults =
				AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, referencePIDs, attrNamesList);

			final Map<String, Map<String, String>> mapInstResults =
			AttributesUtilLWC.getInstAttributeValues_ByADK(webServiceContext, pointedInstPIDs, attrNamesList);

			fillCacheWithRefsInfo(navObjs, referencePIDs, mapRefResults);

			fillCacheWithInstsInfo(navConns, pointedInstPIDs, referencePIDs, mapInstResults);

			fetchNSetAttributes(referencePIDs, navObjs, pointedInstPIDs, navConns);
		}

		_logContext.println("Leaving  fillCacheWithPointedPrdInstsInfo()", XLogger.Level.DEBUG);
	}

	/**
	 * Will check whether the complete pointed occPath is part of any of the loaded occPaths
	 *
	 * @param prentialPointedPath
	 * @param occPaths
	 * @return
	 */
	private boolean isPointedPathWitinLoadedEBOM (final String prentialPointedPath, final List<String> occPaths) {
			// Parallel streaming is used only beyond 2500 paths. The match is by substring.
			final boolean inPath = (occPaths.size() > 2500 ? occPaths.parallelStream() : occPaths.stream()).anyMatch(path -> path.contains(prentialPointedPath));
			return inPath;
	}

	private boolean isPointedRefWithinLoadedEBOM (final String pointedPath, final Set<String> refPids) {
			return refPids.contains(pointedPath);
	}

	private void fillPrdCacheWithCandPrdRefsInfo(
		final List<LinkRelationInformation> linkInfos
	) throws Exception, CommonWebException, MatrixException {

		_logContext.println("Entering fillCacheWithCandPrdRefsInfo()...", XLogger.Level.DEBUG);

		final List<String> candPrdRefPIDs = new ArrayList<String>();
		final List<INavBus> candPrdRefObjs = new ArrayList<INavBus>();

		for (int iCount = 0; iCount < linkInfos.size(); iCount++) {
			final LinkRelationInformation linkInfo = linkInfos.get(iCount);
			final List<String> candPaths = NavBusUtil.getCandidateOccPaths(linkInfo);
			if (candPaths.size() > 0) {
				final List<List<List<INavBusObject>>> allCandPathObjs =
					linkInfo.getCandidateReroutePaths();

				// The candidate paths are used whole as reference PIDs, and the objects from the
				// first reroute set are added in flat order. Both must have the same length for
				// the index-based fill.
				candPrdRefPIDs.addAll(candPaths);

				for (final List<INavBusObject> currCandPathObjs: allCandPathObjs.get(0)) {
					candPrdRefObjs.addAll(currCandPathObjs);
				}
			}
		}

		// Logical ID is needed only further
		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);

		final Map<String, Map<String, String>> mapRefResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, candPrdRefPIDs, attrNamesList);

		fillCacheWithRefsInfo(candPrdRefObjs, candPrdRefPIDs, mapRefResults);

		if (candPrdRefPIDs.size() > 0) {
			updatePrdsCacheWithCandScopedMfgItemInfo(candPrdRefPIDs);
		}

		_logContext.println("Leaving  fillCacheWithCandPrdRefsInfo()", XLogger.Level.DEBUG);
	}

	private void updatePrdsCacheWithCandScopedMfgItemInfoForSLs(
		final List<LinkRelationInformation> linkInfos) throws Exception {

		_logContext.println("Entering updatePrdsCacheWithCandScopedMfgItemInfoForSLs()...", XLogger.Level.DEBUG);

		final List<String> prdRefPIDs2Process = new ArrayList<String>();

		for (int iCount = 0; iCount < linkInfos.size(); iCount++) {
			final LinkRelationInformation linkInfo = linkInfos.get(iCount);
			final List<String> candPaths = NavBusUtil.getCandidateOccPaths(linkInfo);
			final List<String> loadedCandPaths = getCandPathsPresentWithinLoadedEBOM(candPaths, prdReferencePIDs);
			if (loadedCandPaths.size() > 0) {
				String lastRefPID = null;
				// Only the first loaded candidate path is used for each link; duplicates are
				// removed before the query.
				lastRefPID = loadedCandPaths.get(0);

				if ((null != lastRefPID) && !prdRefPIDs2Process.contains(lastRefPID)) {
					prdRefPIDs2Process.add(lastRefPID);
				}
			}
		}

		if (prdRefPIDs2Process.size() > 0) {
			updatePrdsCacheWithCandScopedMfgItemInfo(prdRefPIDs2Process);
		}

		_logContext.println("Leaving  updatePrdsCacheWithCandScopedMfgItemInfoForSLs()", XLogger.Level.DEBUG);
	}

	private void updatePrdsCacheWithCandScopedMfgItemInfoForILs(
		final List<LinkRelationInformation> linkInfos) throws Exception {

		_logContext.println("Entering updatePrdsCacheWithCandScopedMfgItemInfoForILs()...", XLogger.Level.DEBUG);

		final List<String> prdRefPIDs2Process = new ArrayList<String>();

		for (int iCount = 0; iCount < linkInfos.size(); iCount++) {
			final LinkRelationInformation linkInfo = linkInfos.get(iCount);
			final List<String> candPaths = NavBusUtil.getCandidateOccPaths(linkInfo);
			final List<String> loadedCandPaths = getCandPathsPresentWithinLoadedEBOM(candPaths, prdOccurrencePaths);
			if (loadedCandPaths.size() > 0) {
				String lastRefPID = null;
				lastRefPID = loadedCandPaths.get(0);

				// Candidates of implement links are occurrence paths, so the last instance is
				// turned into its reference before the scope query.
				final String[] split = lastRefPID.split(",");
				final String lastInstPID = split[split.length - 1];

				lastRefPID = NavBusUtil.getRefIDFromPID(webServiceContext, lastInstPID);

				if (!prdRefPIDs2Process.contains(lastRefPID)) {
					prdRefPIDs2Process.add(lastRefPID);
				}
			}
		}

		if (prdRefPIDs2Process.size() > 0) {
			updatePrdsCacheWithCandScopedMfgItemInfo(prdRefPIDs2Process);
		}

		_logContext.println("Leaving  updatePrdsCacheWithCandScopedMfgItemInfoForILs()", XLogger.Level.DEBUG);
	}

	/**
	 * Will get the Scoped Mfg item information for these refPIDs and
	 * fill their informations in cache
	 *
	 * @param refPids
	 * @throws Exception
	 */
	private void updatePrdsCacheWithCandScopedMfgItemInfo (final List<String> refPids) throws Exception {
			if (refPids.size() == 0)
			{
				return;
			}

			final List<List<String>> scopedMfgItemPIDsList =
				RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext, refPids, _rootMfgBOMType);

			for (int iCount = 0; iCount < refPids.size(); iCount++) {
				final String currElePID = refPids.get(iCount);
				// The result is one list per input PID, in the same order.
				final List<String> scopedMfgItemList = scopedMfgItemPIDsList.get(iCount);
				if(scopedMfgItemList != null && scopedMfgItemList.size() > 0) {
					final Map<String, Object> attrMap = (Map<String, Object>) webServiceContext.getCustomData(currElePID);
					if (null != attrMap) {
						// Stores a list under the same key as a single scoped product PID.
						// getScopedMfgItemPIDs casts it to a list, while getScopedProductPID casts
						// it to a string.
						attrMap.put(SCOPEDITEM_PID, scopedMfgItemList);
					}
				}
			}
	}

	/**
	 * @param candidatePaths
	 * @param mfgPrdsList
	 * @return
	 * @throws Exception
	 */
	private List<String> getCandPathsPresentWithinLoadedEBOM (final List<String> candidatePaths, final List<String> mfgPrdsList) throws Exception {
			final List<String> candPathsLoaded =  new ArrayList<String>();

			for (int iCount = 0; iCount < candidatePaths.size(); iCount++) {
				final String currCandPath = candidatePaths.get(iCount);
				for (int jCount = 0; jCount < mfgPrdsList.size(); jCount++) {
					final String currEBOMPrdOccPath = mfgPrdsList.get(jCount);
					// A substring match, so a path counts as loaded when it sits anywhere inside a
					// loaded entry. Each candidate is added at most once.
					if (currEBOMPrdOccPath.contains(currCandPath)) {
						if (!candPathsLoaded.contains(currCandPath)) {
							candPathsLoaded.add(currCandPath);
						}
					}
				}
			}
			return candPathsLoaded;
	}

	private void setValues (final String elePID, final Map<String, Object> attrs) {
			Map<String, Object> map = (Map<String, Object>) webServiceContext.getCustomData(elePID);
			if (null == map) {
				map = new HashMap<>();
				webServiceContext.setCustomData(elePID, map);
			}
			map.putAll(attrs);
	}

	private void setPointedPath (final String elePID, final String pointedPath, final boolean isPointedPathLoaded) {
		final Map<String, Object> map = (Map<String, Object>) webServiceContext.getCustomData(elePID);
		if (null != map) {
			map.put(POINTED_PATH, pointedPath);
			map.put(IS_POINTED_PATH_LOADED, isPointedPathLoaded);
		}
	}

	private void setCandidatePaths (final String elePID, final List<String> candidatePaths) {
			final Map<String, Object> map = (Map<String, Object>) webServiceContext.getCustomData(elePID);
			if (null != map) {
				map.put(CANDIDATE_PATHS, candidatePaths);
			}
	}

	private void fetchNSetAttributes_old(
		final List<String> refPIDs,
		final List<INavBus> navObjs,
		final List<String> instPIDs,
		final List<INavBus> navConns
	) throws Exception {

		if (refPIDs != null && navObjs != null) {
			if (navObjs.size() > 0) {
				final String mapAttrsToBeRetnd = null;
				final List<Map<String, Object>> attrsList =
					AttributesUtilLWC.getAttributesByINavBus_bulk(webServiceContext, navObjs, mapAttrsToBeRetnd);

				for (int iCount = 0; iCount < refPIDs.size(); iCount++) {
					final Map<String, Object> attrMap = attrsList.get(iCount);
					final Map<String, ? extends Object> attrTypeMap = (Map<String, ? extends Object>) attrMap.get("attributesValue");
					// Add to cache
					setValues(refPIDs.get(iCount), wrapInAttributesMap(attrTypeMap));
				}
			}
		}

		if (instPIDs != null && navConns != null) {
			if (navConns.size() > 0) {
				final String mapAttrsToBeRetnd = null;
				final List<Map<String, Object>> instAttrsList =
					AttributesUtilLWC.getAttributesByINavBus_bulk(webServiceContext,
							navConns, mapAttrsToBeRetnd);
				for (int iCount = 0; iCount < instPIDs.size(); iCount++) {
					final Map<String, Object> instAttrMap = instAttrsList.get(iCount);
					final Map<String, ? extends Object> instAttrTypeMap =
						(Map<String, ? extends Object>) instAttrMap.get("attributesValue");
					// Add to cache
					setValues(instPIDs.get(iCount), wrapInAttributesMap(instAttrTypeMap));
				}
			}
		}
	}

	private Map<String, Map<String, String>> augmentInstanceAttributeMapWithReferenceInfo (
			final Map<String, Map<String, String>> instAttrsMap,
			final Map<String, INavBusConnection> connectionByPidArray)
	{
		// For each instance, adds the PID of the connection's from end as isAggregatedBy and the
		// PID of its to end as isInstanceOf.
		final Function<INavBusConnection, Map<String, String>> orderedReferencePIDs = (connection) -> {
			final String rootInstancePid = NavBusUtil.getPIDFromNavBus(connection.getFrom());
			final String terminalReferencePid = NavBusUtil.getPIDFromNavBus(connection.getTo());
			final Map<String, String> newRefAttributes = new HashMap<>();
			newRefAttributes.put("isAggregatedBy", rootInstancePid);
			newRefAttributes.put("isInstanceOf", terminalReferencePid);
			return newRefAttributes;
		};

		final BinaryOperator<Map<String, String>> combiningFunc = CommonUtils::mergeMaps;

		final Map<String, Map<String, String>> mappedAttribMap =
				instAttrsMap.entrySet().stream()
														.collect(Collectors.toMap(
																											 Map.Entry::getKey,
																											 e -> {
																												 final String instPID = e.getKey();
																												 final Map<String, String> existingInstAttributeMap = e.getValue();
																												 final Map<String, String> refAttribMap = !connectionByPidArray.containsKey(instPID)
																														 ? existingInstAttributeMap
																														 : combiningFunc.apply(
																																							 existingInstAttributeMap,
																																							 orderedReferencePIDs.apply(connectionByPidArray.get(instPID))
																																								);
																												 return refAttribMap;
																											 }
																											));
		return mappedAttribMap;
	}

	private void fetchNSetAttributes (
			final List<String> refPIDs,
			final List<INavBus> navObjs,
			final List<String> instPIDs,
			final List<INavBus> navConns
	) throws Exception {

		// Suppliers give a fresh, ordered set for each call, so the union below cannot change a
		// shared default.
		final Supplier<Set<String>> defaultRootMfgIBOMRefFields = () -> new LinkedHashSet<>(Arrays.asList("type", "name", "revision", wrapInAttributeSyntax("V_Name"), wrapInAttributeSyntax("V_description"), "modified"));

		final Supplier<Set<String>> defaultRootMfgImplOcrFields = () -> new LinkedHashSet<>(Arrays.asList(wrapInAttributeSyntax("PLM_ExternalID"), wrapInAttributeSyntax("V_Name"), wrapInAttributeSyntax("V_TreeOrder"), wrapInAttributeSyntax("V_description")));

		if (null != _phantomNodeUtil) {
			// The join below blocks the current thread until both tasks complete
			final CompletableFuture<Void> rootRefCompletionStage = _phantomNodeUtil.getReferenceAttributeNamesAsync()
				.thenApply(this::wrapAttributeNamesInAttributeSyntax)
				.thenAccept(referenceAttributeNames -> {
					if (null != refPIDs && refPIDs.size() > 0) {
						final Set<String> defaultRootMfgIBOMNRefFields = CommonUtils.union(defaultRootMfgIBOMRefFields.get(), referenceAttributeNames);
						final List<String> defaultRootMfgIBOMNRefFieldsList = new ArrayList<>(defaultRootMfgIBOMNRefFields);

						AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, refPIDs, defaultRootMfgIBOMNRefFieldsList)
							.forEach((refPid, attrsMap) -> setValues(refPid, wrapInAttributesMap(attrsMap)));
					}
				});

			final CompletableFuture<Void> rootInstCompletionStage = _phantomNodeUtil.getInstanceAttributeNamesAsync()
				.thenApply(this::wrapAttributeNamesInAttributeSyntax)
				.thenAccept(instanceAttributeNames -> {
					if (null != instPIDs
						&& instPIDs.size() > 0
						&& null != navConns
						&& navConns.size() > 0) {

						final Set<String> rootMfgPIDsNInstPIDs = CommonUtils.union(defaultRootMfgImplOcrFields.get(), instanceAttributeNames);
						final List<String> rootMfgPIDsNInstPIDsList = new ArrayList<>(rootMfgPIDsNInstPIDs);
						final Map<String, Map<String, String>> instAttrsMap =
							AttributesUtilLWC.getInstAttributeValues_ByADK(webServiceContext, instPIDs, rootMfgPIDsNInstPIDsList);

						final Map<String, Map<String, String>> mappedAttribMap =
							augmentInstanceAttributeMapWithReferenceInfo(instAttrsMap,
																							 CommonUtils.zipToMap(instPIDs, navConns, navConn -> (INavBusConnection) navConn));

						mappedAttribMap.forEach((instPid, attrsMap) -> setValues(instPid, wrapInAttributesMap(attrsMap)));
					}
				});

			// Blocks until both finish. An exception in either task is rethrown here, wrapped as a
			// CompletionException.
			CompletableFuture.allOf(rootRefCompletionStage, rootInstCompletionStage).join();
		} else {
			fetchNSetAttributes_old(refPIDs, navObjs, instPIDs, navConns);
		}
	}

	// Public APIs for consuming elements present in these MfgNPrdExpandCache objects
	public String getRefPID(final String childID) {
		final String refPID = childID;
		final Map<String, Object> fetchCache = (Map<String, Object>) webServiceContext.getCustomData(childID);

		String result = null;
		if (fetchCache == null)
			result = null;
		else if ((Boolean) fetchCache.get(IS_REF)) // childID is the refID itself
			result = refPID;
		else
			result = (String) fetchCache.get(REFERENCE_PID);

		return result;
	}

	private String getStringValue (final String elePID, final String attrName) {
			String attrValue = null;
			final Map<String, Object> attrsMap = (Map<String, Object>) webServiceContext.getCustomData(elePID);
			if (null != attrsMap) {
				attrValue = (String) attrsMap.get(attrName);
			}
			return attrValue;
	}

	private boolean getBooleanValue (final String elePID, final String attrName) throws Exception {
			boolean attrValue = false;
			final Map<String, Object> attrsMap = (Map<String, Object>) webServiceContext.getCustomData(elePID);
			if (null != attrsMap) {
				// A map with no such key gives false, as does a missing PID map.
				attrValue = Boolean.TRUE.equals(attrsMap.get(attrName));
			}
			return attrValue;
	}

	@SuppressWarnings("unchecked")
	private List<String> getStringListValue(final String elePID, final String attrName) {
		List<String> retnValue = null;
		final Map<String, Object> attrsMap = (Map<String, Object>) webServiceContext.getCustomData(elePID);
		if (null != attrsMap) {
			retnValue = (List<String>) attrsMap.get(attrName);
		}
		if (null == retnValue) {
			retnValue = new ArrayList<>();
		}
		return retnValue;
	}

	private Map<String, Object> getMapValue(final String elePID, final String attrName) {
			Map<String, Object> attrValue = null;
			final Map<String, Object> attrsMap = (Map<String, Object>) webServiceContext.getCustomData(elePID);
			if (null != attrsMap) {
				attrValue = (Map<String, Object>) attrsMap.get(attrName);
			}
			return attrValue;
	}

	public String getLID(final String elePID) throws Exception {
		return getStringValue(elePID, LOGICAL_ID);
	}

	public List<String> getLIDs (final List<String> elePIDs) throws Exception {
			final List<String> retLids = new ArrayList<>();
			for (final String elePID : elePIDs) {
				retLids.add(getLID(elePID));
			}
			return retLids;
	}

	public String getType(final String elePID) throws Exception {
		return getStringValue(elePID, TYPE);
	}

	public String getPointedPath(final String elePID) throws Exception {
		return getStringValue(elePID, POINTED_PATH);
	}

	public boolean isPointedPathLoaded(final String elePID) throws Exception {
		return getBooleanValue(elePID, IS_POINTED_PATH_LOADED);
	}

	public List<String> getCandidatePaths(final String elePID) throws Exception {
		return getStringListValue(elePID, CANDIDATE_PATHS);
	}

	public String getScopedProductPID(final String elePID) {
		return getStringValue(elePID, SCOPEDITEM_PID);
	}

	public List<String> getScopedMfgItemPIDs(final String elePID) {
		return getStringListValue(elePID, SCOPEDITEM_PID);
	}

	public boolean isMfgScopedGoodOrBroken(final String elePartID) {
		return UIUtil.isNotNullAndNotEmpty(getScopedProductPID(elePartID));
	}
	/**
	 * This API returns the link info cached for the given PID.
	 *
	 * @param elePID
	 * @return
	 */
	public LinkRelationInformation getLinkInfo(final String elePID) {
		LinkRelationInformation linkInfo = null;
		final Map<String, Object> attrsMap = (Map<String, Object>) webServiceContext.getCustomData(elePID);
		if (null != attrsMap) {
			linkInfo = (LinkRelationInformation) attrsMap.get(LINK_INFO);
		}
		return linkInfo;
	}

	/**
	 * Method to get Child Instance PIDs of the Mfg item
	 * <P>
	 * Child is relative term. It can be immediate child of or child of child or
	 * child to the level expanded.
	 *
	 * @param refPID
	 * @param nLevel
	 * @return
	 */
	public List<String> getMfgItemChildInstPIDs(final String refPID, final int nLevel) throws Exception {
		final Map<String, Object> childInst;
		// Level 1 uses the by-reference cache; other levels search the tree from the root mfg
		// item.
		if(nLevel==1 && mfgDirectChildrenCacheByRefId.containsKey(refPID)){
			childInst = mfgDirectChildrenCacheByRefId.get(refPID);
		} else {
			childInst = getChildrenMap(refPID, null, mfgItemAndItsChildrenMap);
		}
		return getChildInstPIDs(childInst, 0, nLevel);
	}

	private List<String> extractOccPathsFromChildrenMap (final Map<String, Object> map)
	{
			return map != null
								? map.values()
											.stream() // Stream through the map values
											.filter(val -> val instanceof Map) // Filter only Maps
											.map(val -> (Map<String, ?>)val) // Cast to Map<String, ?>
											.map(map2 -> (String) map2.get(OCC_PATH)) // Fetch the OCC_PATH value from child map
											.collect(Collectors.toCollection(ArrayList::new)) // Stream to List
								: new ArrayList<>();
	}

	/**
	 * Level 1 reads the direct children cache; a key that is not there gives an empty list.
	 */
	public List<String> getMfgItemChildOccPaths (final String refPid, final String occPath, final int nNoOfLevel)
	{
			return nNoOfLevel == 1
						? extractOccPathsFromChildrenMap(mfgDirectChildrenCache.get(CommonUtils.generateKeyFromStringArgs(refPid, occPath)))
						: getChildOccPaths(getChildrenMap(refPid, occPath, mfgItemAndItsChildrenMap), 0, nNoOfLevel);
	}

	public List<String> getProductChildOccPaths (final String refPid, final String occPath, final int nNoOfLevel)
	{
			return nNoOfLevel == 1
						? extractOccPathsFromChildrenMap(productDirectChildrenCache.get(CommonUtils.generateKeyFromStringArgs(refPid, occPath)))
						: getChildOccPaths(getChildrenMap(refPid, occPath, productAndItsChildrenMap), 0, nNoOfLevel);
	}

	private Map<String, Object> getChildrenMap(final String refPID, final String occPath, final Map<String, Object> occNodePathAndChildrenMapLocal) {
		Map<String, Object> childrenMap = new HashMap<String, Object>();

		final Map<String, Object> nodeMap = getNodeMap(refPID, occPath, occNodePathAndChildrenMapLocal);
		if (null != nodeMap) {
			childrenMap = (Map<String, Object>) nodeMap.get(CHILDREN);
		}

		return childrenMap;
	}

	//TODO: To be optimized...
	@SuppressWarnings("unchecked")
	private Map<String, Object> getNodeMap (final String refPID, final String occPath, final Map<String, Object> occNodePathAndChildrenMapLocal)
	{
			Map<String, Object> resultNodeMap = null;

			final String nodeRefPID = (String) occNodePathAndChildrenMapLocal.get(REFERENCE_PID);
			final String nodeOccPath = (String) occNodePathAndChildrenMapLocal.get(OCC_PATH);

			// RefPID found
			if (nodeRefPID.equalsIgnoreCase(refPID)) {
				if (UIUtil.isNotNullAndNotEmpty(occPath)) {
					if (occPath.equals(nodeOccPath)) {
						resultNodeMap = occNodePathAndChildrenMapLocal;
					}
				} else {
					resultNodeMap = occNodePathAndChildrenMapLocal;
				}
			}
			else {
				// Looks up product and mfg flattened caches by key before a full recursive search.
				final Map<String, Object> optimizedNodeInfoFromLook = CommonUtils.getFromAnyMap(CommonUtils.generateKeyFromStringArgs(refPID, occPath), productFlattenedNodeMapCache, mfgFlattenedNodeMapCache);
				if (null != optimizedNodeInfoFromLook) {
					resultNodeMap = optimizedNodeInfoFromLook;
				}

				else {
					final Map<String, Object> childrenMap = (Map<String, Object>) occNodePathAndChildrenMapLocal.get(CHILDREN);
					final Iterator<String> iterator = childrenMap.keySet().iterator();
					while (iterator.hasNext()) {
						resultNodeMap = getNodeMap(refPID, occPath, (Map<String, Object>) childrenMap.get(iterator.next()));
						if (null != resultNodeMap) {
							break;
						}
					}
				}
			}
			return resultNodeMap;
	}

	private List<String> getChildInstPIDs(final Map<String, Object> childrenMap, final int nLevelVal, final int nLevel) {
		final List<String> childInstPIDs = new ArrayList<String>();
		// Add Next Level - 1 Information
		childInstPIDs.addAll(childrenMap.keySet());

		int currLevel = nLevelVal;
		currLevel++;
		boolean bExpandNext = false;
		// Expand upto current levels else, to all if level value is -1.
		if (nLevel == -1 || currLevel < nLevel)
			bExpandNext = true;

		if (!bExpandNext)
			return childInstPIDs;

		final Iterator<String> iterator = childrenMap.keySet().iterator();
		while (iterator.hasNext()) {
			final String currInstPID = iterator.next();
			final Map<String, Object> childrenMap2 = (Map<String, Object>) childrenMap
					.get(currInstPID);
			final List<String> childInstPIDs2 =
				getChildInstPIDs(
					(Map<String, Object>) childrenMap2.get(CHILDREN),
					currLevel, nLevel);
			childInstPIDs.addAll(childInstPIDs2);
		}
		return childInstPIDs;
	}

	private List<String> getChildOccPaths (final Map<String, Object> childrenMap, final int nStartingNLevel, final int nNoOfLevel)
	{
			final List<String> childOccPaths = new ArrayList<String>();
			// Add Next Level - 1 Information
			final Iterator<String> iterator1 = childrenMap.keySet().iterator();
			while (iterator1.hasNext()) {
				final String currInstPID = iterator1.next();
				final Map<String, Object> childrenMap3 = (Map<String, Object>) childrenMap
						.get(currInstPID);
				final String currOccPath = (String) childrenMap3.get(OCC_PATH);
				childOccPaths.add(currOccPath);
			}

			int currLevel = nStartingNLevel;
			currLevel++;
			boolean bExpandNext = false;
			// Expand upto current levels else, to all if level value is -1.
			if (currLevel < nNoOfLevel || nNoOfLevel == -1)
				bExpandNext = true;

			if (!bExpandNext)
				return childOccPaths;

			final Iterator<String> iterator = childrenMap.keySet().iterator();
			while (iterator.hasNext()) {
				final String currInstPID = iterator.next();
				final Map<String, Object> childrenMap2 = (Map<String, Object>) childrenMap.get(currInstPID);
				final List<String> childOccPaths2 =
					getChildOccPaths((Map<String, Object>) childrenMap2.get(CHILDREN), currLevel, nNoOfLevel);
				childOccPaths.addAll(childOccPaths2);
			}
			return childOccPaths;
	}

	public String getPrdOccPath(final String pid) throws Exception {
		String occPath = "";

		if (UIUtil.isNotNullAndNotEmpty(pid)) {
			final Map<String, Object> nodeMap = getNodeMap(pid, null, productAndItsChildrenMap);
			// getNodeMap returns null for an unknown PID, and this line then throws.
			final String nodeRefPID = (String) nodeMap.get(REFERENCE_PID);

			if (pid.equalsIgnoreCase(nodeRefPID)) {
				occPath = (String) nodeMap.get(OCC_PATH);
			}
		}
		return occPath;
	}

	public Map<String, Object> getAttributes(final String pid) {
		final Map<String, Object> attributes = getMapValue(pid, ATTRIBUTES);
		return attributes;
	}

	// internal utility APIs
	// Method to get logicalID for given PID -- ADK API used...
	private String getRefLIDFromPID(final String refPID) {
		final List<String> attrNamesList = new ArrayList<String>();
		attrNamesList.add(LOGICAL_ID);

		final Map<String, Map<String, String>> mapResults =
			AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext,
					new ArrayList<String>(Arrays.asList(refPID)), attrNamesList);

		// TODO: NULL scenario...
		return mapResults.get(refPID).get(LOGICAL_ID);
	}

	private String getChildRefPID(final INavBusConnection connectionObj) {
		return NavBusUtil.getPIDFromNavBus(connectionObj.getTo());
	}

	private Map<String, Map<String, String>> getChildRefLIDs (final Set<INavBusConnection> childConnections)
			throws Exception
	{
			final List<String> childRefPIDs =
					childConnections.stream()
							.map(connectionObj -> getChildRefPID(connectionObj))
							.collect(Collectors.toCollection(ArrayList::new));

			final List<String> attrNamesList = new ArrayList<String>();
			attrNamesList.add(LOGICAL_ID);

			final Map<String, Map<String, String>> childRefAttrs =
				AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, childRefPIDs, attrNamesList);
			return childRefAttrs;
	}
}
