package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/*
 *  Expands manufacturing items and products into the local caches.
 *  Cycles are detected in two passes: first by comparing reference PIDs,
 *  then by comparing the logical ids fetched from the database.
 */
@SuppressWarnings(
{ "rawtypes", "unchecked" })
public class MfgNPrdExpCache_BIModeUpdate extends MfgNPrdExpandCacheBase
{
	private Set<String> cycleStartingOccPathSet = new HashSet<>();

	public MfgNPrdExpCache_BIModeUpdate(WebServiceContext wsContext, boolean bInclScopedSBAssy, boolean bGetMfgItemsOnly)
	{
		super(wsContext, bInclScopedSBAssy, bGetMfgItemsOnly);
	}

	
	private void clearMfgLocalCache(){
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
	
	private void clearProductLocalCache(){
		productAndItsChildrenMap.clear();
		prdReferencePIDs.clear();
		prdRefNavObjs.clear();
		prdInstancePIDs.clear();
		prdIstNavConns.clear();
		prdOccurrencePaths.clear();
		
		prdFlattenedNodeMapCache.clear();
		prdDirectChildrenCache.clear();
		prdDirectChildrenCacheByRefId.clear();
	}
	
	private boolean isCycleFound(Map<String, Integer> occNodePathIndexByRefId, String refId){
		return occNodePathIndexByRefId.containsKey(refId);
	}
	
	private Map<String, Map<String, String>> getRefLIDsFromPIDs(List<String> refPids){
		List<String> aAttributes = new ArrayList<>();
		aAttributes.add("logicalid");
		Map<String, Map<String, String>> refLIDs = AttributesUtilLWC.getRefAttributeValues_ByADK(
				webServiceContext, refPids, aAttributes); 
		
		return refLIDs;
	}
		
	private boolean areLIDsSameAfterFetch(String leftRefPid, String rightRefPid){
		// ARRANGE BEGIN
		boolean areSame = false;
		// Both PIDs are fetched in one call. If either logical id is missing the result is false,
		// so a cycle is never inferred without both values.
		Map<String, Map<String, String>> refLIDsFromDB = getRefLIDsFromPIDs(Arrays.asList(leftRefPid, rightRefPid));
		// ARRANGE END
		
		// ACT BEGIN
		String leftRefLID = JavaUtils.getFromMap(leftRefPid, refLIDsFromDB)
			.flatMap(attributes -> JavaUtils.getFromMap("logicalid", attributes))
			.orElse(null);
		
		String rightRefLID = JavaUtils.getFromMap(rightRefPid, refLIDsFromDB)
			.flatMap(attributes -> JavaUtils.getFromMap("logicalid", attributes))
			.orElse(null);
		
		// ARRANGE BEGIN
		if(leftRefLID != null && rightRefLID != null)
			areSame = leftRefLID.equals(rightRefLID);
		
		return areSame;
	}
	
	private List<Node> getPathTillEndOfWindow(int cycleWindowStopIndex, List<Node> occNodePathList){
		return occNodePathList.subList(0, cycleWindowStopIndex + 1);
	}
	
	private boolean didWindowCrossedTheStartingBoundary(int cycleWindowStartIndex){
		return cycleWindowStartIndex < 0;
	}
	
	private int dec(int index){
		return index - 1;
	}
	
	private Optional<List<Node>> moveCycleSuspicionWindowUpTillCycleIsFound(
			int cycleWindowStartIndex, int cycleWindowStopIndex, List<Node> occNodePathList){
		return Optional.ofNullable(
			moveCycleSuspicionWindowUpTillCycleIsFoundRec(
				cycleWindowStartIndex, cycleWindowStopIndex, occNodePathList));
	}
	
	private List<Node> moveCycleSuspicionWindowUpTillCycleIsFoundRec
		(int cycleWindowStartIndex, int cycleWindowStopIndex, List<Node> occNodePathList){
			
		// ARRANGE BEGIN
		List<Node> cycleStartingPath = null;
				
		// GUARDS BEGIN
		boolean isCycleSuspicionWindowValid = cycleWindowStopIndex < occNodePathList.size();
		// A stop index past the end of the path gives null, which the caller turns into an
		// exception.
		if(!isCycleSuspicionWindowValid) {
			return cycleStartingPath;
		}
		
		//Guard : Has cycle suspicion window crossed first element boundary ?
		if(didWindowCrossedTheStartingBoundary(cycleWindowStartIndex)) {
			// When the window has walked past index 0 every compared pair matched, so the whole
			// path up to the stop index is the repeated segment and is returned as the cycle
			// start.
			return getPathTillEndOfWindow(cycleWindowStopIndex, occNodePathList);
		}
		// GUARDS END
			
		// ACT BEGIN
		String prevVisitedNodeRefPid = occNodePathList.get(cycleWindowStartIndex).referencePID();
		String recentVisitedNodeRefPid = occNodePathList.get(cycleWindowStopIndex).referencePID();
		
		// Equal reference PIDs mean this pair repeats; both window ends move up one step to
		// compare the previous pair. The database lookup below runs only when the PIDs differ.
		if(prevVisitedNodeRefPid.equals(recentVisitedNodeRefPid)) {
			cycleStartingPath = moveCycleSuspicionWindowUpTillCycleIsFoundRec(
					dec(cycleWindowStartIndex), dec(cycleWindowStopIndex), occNodePathList);
		}
		else if(areLIDsSameAfterFetch(prevVisitedNodeRefPid, recentVisitedNodeRefPid)){
			cycleStartingPath = moveCycleSuspicionWindowUpTillCycleIsFoundRec(
					dec(cycleWindowStartIndex), dec(cycleWindowStopIndex), occNodePathList);
		}
		else {
			// The first pair that differs ends the repeat. The path through the stop index is the
			// branch where the cycle begins.
			cycleStartingPath = getPathTillEndOfWindow(cycleWindowStopIndex, occNodePathList);
		}
		
		return cycleStartingPath;
	}
	
	private List<Node> getCycleStartingNodePath(List<Node> occNodePathList, Map<String, Integer> occNodePathIndexByRefId,
		String currRefId){
		// The window starts one node above the earlier occurrence of the repeated reference and
		// stops at the current last node. For example, with path [R,A,B,C,A] and current ref B,
		// the stored index of B is 2, so the start is 1 and the stop is 4.
		int cycleWindowStartIndex = dec(occNodePathIndexByRefId.get(currRefId));
		int cycleWindowStopIndex = dec(occNodePathList.size());
		
		// An empty or missing path means no cycle start could be found. That is treated as an
		// error and is never skipped quietly.
		return moveCycleSuspicionWindowUpTillCycleIsFound(
			cycleWindowStartIndex, cycleWindowStopIndex, occNodePathList)
			.filter(nodePath -> nodePath.size() > 0)
			.orElseThrow(() -> new RuntimeException(
				"Cycle suspicion window is invalid, " +
				"cycleWindowStartIndex = " + cycleWindowStartIndex + ", " +
				"cycleWindowStopIndex = " + cycleWindowStopIndex + "; " +
				"occNodePathList.size() = " + occNodePathList.size()));
	}
	
	private void addToCycleSet(String cyclicOccPath){
		cycleStartingOccPathSet.add(cyclicOccPath);
	}
	
	private boolean doesCurrentBranchStartACycle(String cyclicOccPath){
		return cycleStartingOccPathSet.contains(cyclicOccPath);
	}
	
	private boolean isAnyCycleAlreadyDetected(){
		return !cycleStartingOccPathSet.isEmpty();
	}
	
	private String getCycleWarningMessage(String itemKind, List<Node> cycleStartingNodePath){
		// ARRANGE BEGIN
		String cycleWarningMessage = null;
		
		// ACT BEGIN
		if(cycleStartingNodePath.size() > 0){
			Node cycleStartingNode = JavaUtils.getLastElement(cycleStartingNodePath);
			
			// ARRANGE BEGIN 
			String warningMessagePrefix =
				"Unable to process further: Detected Cyclic " + itemKind + " " +  "Structure with ref: "
						+ cycleStartingNode.referencePID() + " " + "inst: " + cycleStartingNode.instancePID()
					+ " while expandingNLevel ";
			
			// ACT BEGIN
			cycleWarningMessage = warningMessagePrefix + getOccPathFromNodePath(cycleStartingNodePath);
		}
		
		// An empty node path gives an empty message, not null, so the logger never receives null.
		return cycleWarningMessage != null ? cycleWarningMessage : "";
	}
	
	private CycleStatus analyseCyclePresence(List<Node> occNodePathList, Map<String, Integer> occNodePathIndexByRefId,
		String recentVisitedNodeOccPath, String currRefId, String currInstId, Consumer<List<Node>> onCycleFound) {

		// ARRANGE BEGIN
		CycleStatus cycleStatus = CycleStatus.NO_CYCLE;

		// ACT BEGIN
		if(isAnyCycleAlreadyDetected()
				&& doesCurrentBranchStartACycle(StringUtils.joinWithComma(recentVisitedNodeOccPath, currInstId))){
			cycleStatus = CycleStatus.REVISITED_CYCLE;
		}
		else if (isCycleFound(occNodePathIndexByRefId, currRefId)) {
			
			// ACT BEGIN
			List<Node> cycleStartingNodePath = getCycleStartingNodePath(
					occNodePathList, occNodePathIndexByRefId, currRefId);
			String occPathFromcycleStartingNodePath = getOccPathFromNodePath(cycleStartingNodePath);
			// A root holding itself has an empty path; its own occurrence is recorded instead.
			if (occPathFromcycleStartingNodePath.isEmpty())
				occPathFromcycleStartingNodePath = currInstId;
			// The joined instance path is recorded so the next pass matches it through the parent
			// occurrence path plus the child instance.
			addToCycleSet(occPathFromcycleStartingNodePath);
			onCycleFound.accept(cycleStartingNodePath);
			
			// ASSERTIONS BEGIN
			cycleStatus = CycleStatus.NEW_CYCLE;
		}
		
		// Invariant: CycleStatus should not be null at this point of execution
		return cycleStatus;
	}
	
	private String getOccPathFromNodePath(List<Node> nodePath){
		return nodePath.stream()
			.filter(node -> !node.isRoot())
			.map(Node::instancePID)
			.collect(Collectors.joining(","));
	}

	/**
	 * expandProductDBModeNFillCache - public api, expands the product and fills the cache
	 */
	public void expandProductDBModeNFillCache(String rootLogcl_PID, int nNoOfLvlsToExpand, String strPrdRelWhereClause,
			boolean fillCache, boolean expandPrd, boolean fillLinks, boolean fillPointed,
			boolean fillInfoNAtts) throws Exception
	{
		_logContext.println("Entering expandProductNFillCache()...", XLogger.Level.DEBUG);
		expandProductDBMode(rootLogcl_PID, nNoOfLvlsToExpand, strPrdRelWhereClause, expandPrd, fillLinks, fillPointed,
				fillInfoNAtts);
		fillProductsCache(fillCache);
		_logContext.println("Leaving  expandProductNFillCache()", XLogger.Level.DEBUG);
	}

	public void expandProductDBMode(String rootLogcl_PID, int nNoOfLvlsToExpand, String strPrdRelWhereClause,
			boolean expandPrd, boolean fillLinks, boolean fillPointed, boolean fillInfoNAtts) throws Exception
	{
		_logContext.println("Entering expandProductDBMode()...", XLogger.Level.DEBUG);
		// Invoke init method
		INavBusObject rootNavObj = expandPrd_initMethod(rootLogcl_PID, expandPrd, fillLinks, fillPointed, fillInfoNAtts);

		long tStart = System.nanoTime();
		prdReferencePIDs.add(rootLogcl_PID);
		prdRefNavObjs.add(rootNavObj);
		// For Production BOM the the root element's occurence path is empty
		productAndItsChildrenMap.put("referecePID", rootLogcl_PID);
		productAndItsChildrenMap.put("OccPath", "");

		if (!_bIncludeScopedSubAssemblies)
		{
			// Get RIR of Root Product
			String rootPrdLID = _customCache.getLID(rootLogcl_PID);
			productAndItsChildrenMap.put("OccRIRPath", rootLogcl_PID + "/" + rootPrdLID);
			// The scoped-product lookup and the pointed-path cache are prepared before the
			// recursive expand that depends on them.
			findLIDsOfAllScopedPrds();
			// Populate Pointed RIRs
			preparePointedPathsCache();

			INavBusTree expandPrdResult = InstanceNavUtilLWC.getExpandResults(webServiceContext, rootLogcl_PID, 1,
					strPrdRelWhereClause, _prdBusWhereClause, _prdRelWhereClause);
			// Check if the root product has any expand
			Set firstLevelOutEdges = expandPrdResult.outgoingEdgesOf(expandPrdResult.getTreeRoot());

			String rootPrdRevId = _customCache.getRefTitleWithRevision(rootLogcl_PID);

			_logContext.println(String.format("RootPrd '%s' is expanded, it has %02d children", rootPrdRevId,
					firstLevelOutEdges.size()));
			if (firstLevelOutEdges.size() > 0)
			{
				// custom recursion
				recursiveExpandPrdBySkippingScopedSubAssemblies(expandPrdResult, productAndItsChildrenMap,
						strPrdRelWhereClause, //
						this::getNoOfChildren, this::getPrdExpRelWhereClause, (navBusO, rir, occPath) -> {
						});
			}
			else
			{
				// A root with no first-level children still gets an empty children map, so readers
				// can rely on the key being present.
				Map<String, Object> attrValuesMap = new HashMap<>();
				productAndItsChildrenMap.put("children", attrValuesMap);
			}
		}
		else
		{
			// Call InstanceNavUtilLWC expand api
			expandProductTillNthLevel(rootLogcl_PID, nNoOfLvlsToExpand, strPrdRelWhereClause);
		}
		long tEnd = System.nanoTime();
		_logContext.logTimeReqdForOperation("MfgNPrdExpandCache.expandProductDBMode for refPID: " + rootLogcl_PID, tStart,
				tEnd);
		_logContext.println("Leaving  expandProductDBMode()...", XLogger.Level.DEBUG);
	}

	private Integer getNoOfChildren(String prdRefId)
	{
		// Every product reference reports one child to the recursive expand.
		return 1;
	}

	private String getPrdExpRelWhereClause(String prdRefId)
	{
		return _prdRelWhereClause;
	}

	private void iterateOverExpandProductResult(String rootLogcl_PID, INavBusTree expandPrdResult) {
		
		Stack<INavBusConnection> occConns = new Stack<>();
		Stack<Map<String, Object>> parentEntries = new Stack<>();
		
		// iterate over first level nodes
		INavBusObject rootNavObj = expandPrdResult.getTreeRoot();
		boolean isNewCycleFound = false;

		// Add to the top level HashMap
		prdReferencePIDs.add(rootLogcl_PID);
		prdRefNavObjs.add(rootNavObj);
		productAndItsChildrenMap.put("referecePID", rootLogcl_PID);
		productAndItsChildrenMap.put("OccPath", "");
		
		// Each entry carries its own ancestor path and a reference-to-index map. Children get
		// extended copies, so sibling branches never see each other's ancestors.
		List<Node> occNodePathList = Collections.singletonList(new Node(rootLogcl_PID, null));
		productAndItsChildrenMap.put("occNodePathList", occNodePathList);
		
		Map<String, Integer> occNodePathIndexByRefId = Collections.singletonMap(
				rootLogcl_PID, occNodePathList.size() - 1);
		productAndItsChildrenMap.put("occNodePathIndexByRefId", occNodePathIndexByRefId);
				
		isNewCycleFound = processCurrPrdNode(
				expandPrdResult, rootNavObj, productAndItsChildrenMap, occConns, parentEntries);
		while (!isNewCycleFound && !occConns.isEmpty()) {
			INavBusConnection next = occConns.pop();
			INavBusObject currBusObj = next.getTo();
			Map<String, Object> parentEntry = parentEntries.pop();
			// The traversal is depth-first and uses a stack, not recursion. A new cycle stops it
			// at once, because the caches have been only partly filled.
			isNewCycleFound = processCurrPrdNode(
					expandPrdResult, currBusObj, parentEntry, occConns, parentEntries);
			if(isNewCycleFound)
				break;
		}
		
		if(isNewCycleFound) {
			occConns.clear();
			parentEntries.clear();
			
			// The caches are cleared before the re-run, so entries from the pass that was stopped
			// are not duplicated. Each re-run adds one more cycle start to the skip set, which
			// persists across runs.
			clearProductLocalCache();
			
			// Re-run on the same tree; the detected cycle is now skipped as revisited
			iterateOverExpandProductResult(rootLogcl_PID, expandPrdResult);
		}
	}
	
	/*
	 * expandProductTillNthLevel
	 */
	private void expandProductTillNthLevel(String rootLogcl_PID, int nNoOfLvlsToExpand, String strPrdRelWhereClause)
			throws Exception {
		INavBusTree expandPrdResult = InstanceNavUtilLWC.getExpandResults(webServiceContext, rootLogcl_PID,
				nNoOfLvlsToExpand, strPrdRelWhereClause, _prdBusWhereClause, _prdRelWhereClause);
		iterateOverExpandProductResult(rootLogcl_PID, expandPrdResult);
	}

	private boolean processCurrPrdNode(INavBusTree expandPrdResult, INavBusObject parentNavObj, Map<String, Object> parentEntry,
			Stack<INavBusConnection> occConns, Stack<Map<String, Object>> parentEntries){
		// ARRANGE BEGIN
		Consumer<List<Node>> printCycleWarning = cycleStartingNodePath -> {
			String cycleMessage = getCycleWarningMessage("product", cycleStartingNodePath);
			_logContext.println(cycleMessage, XLogger.Level.WARN);
		};
		boolean cycleFoundOrSet = false;
		Set<INavBusConnection> outEdges = expandPrdResult.outgoingEdgesOf(parentNavObj);
		String parentNodeOccPath = (String) parentEntry.get("OccPath");
		List<Node> occNodePathList = (List<Node>) parentEntry.get("occNodePathList");
		Map<String, Integer> occNodePathIndexByRefId = 
			(Map<String, Integer>) parentEntry.get("occNodePathIndexByRefId");
		
		// ACT BEGIN
		Map<String, Object> childrenMap = new HashMap<>();
		
		// Guard : Part must not be Fastener
		String parentItemPid = NavBusUtil.getPIDFromNavBus(parentNavObj);
		// Children of a fastener are never expanded or cached, and its entry gets no children map.
		boolean isParentFastener = _customCache.isFastener(parentItemPid);
		if(isParentFastener)
			return cycleFoundOrSet;
		
		// Recursion iteration begins
		for (INavBusConnection nextConn : outEdges)
		{
			INavBusObject currNavObj = nextConn.getTo();
			String currRefPid = NavBusUtil.getPIDFromNavBus(currNavObj);
			String currInstPid = NavBusUtil.getPIDFromNavBus(nextConn);
			
			// ARRANGE BEGIN
			// Guard : Cycle is detected ?
			CycleStatus cycleStatus = analyseCyclePresence(occNodePathList, occNodePathIndexByRefId, 
					parentNodeOccPath, currRefPid, currInstPid, printCycleWarning);
			if(cycleStatus == CycleStatus.REVISITED_CYCLE){
				cycleFoundOrSet = false;
				// A revisited cycle leaves out only this child. The parent's remaining children
				// are still processed.
				continue;
			}
			if(cycleStatus == CycleStatus.NEW_CYCLE){
				cycleFoundOrSet = true;
				// The loop stops on a new cycle and the parent's children are not stored, because
				// the caller discards this pass and starts again.
				break;
			}
			if(cycleStatus == CycleStatus.NO_CYCLE)
				cycleFoundOrSet = false;
			
			List<Node> occNodePathListOfNewOcc
				= JavaUtils.appendToList(occNodePathList, new Node(currRefPid, currInstPid));
			
			// ARRANGE BEGIN
			int indexOfNewOccInOccNodePathList = occNodePathListOfNewOcc.size() - 1;
			Map<String, Integer> occNodePathIndexByRefIdOfNewOcc
				= JavaUtils.addToMap(occNodePathIndexByRefId,
					Map.entry(currRefPid, indexOfNewOccInOccNodePathList));
			
			// ARRANGE BEGIN
			String currNodeOccurrencePath = !parentNodeOccPath.isEmpty()
					? parentNodeOccPath + "," + currInstPid : currInstPid;
			prdOccurrencePaths.add(currNodeOccurrencePath);
	
			// ARRANGE BEGIN
			if (!prdInstancePIDs.contains(currInstPid))
			{
				prdReferencePIDs.add(currRefPid);
				prdInstancePIDs.add(currInstPid);
				prdRefNavObjs.add(currNavObj);
				prdIstNavConns.add(nextConn);
			}
	
			// update map with attribute information of current node
			Map<String, Object> currEntry = new HashMap<>();
			currEntry.put("referecePID", currRefPid);
			currEntry.put("OccPath", currNodeOccurrencePath);
			currEntry.put("occNodePathList", occNodePathListOfNewOcc);
			currEntry.put("occNodePathIndexByRefId", occNodePathIndexByRefIdOfNewOcc);
			currEntry.put("children", new HashMap<String, Object>());
	
			childrenMap.put(currInstPid, currEntry);
			occConns.push(nextConn);
			parentEntries.push(currEntry);
		}
		// Recursion iteration ends
		if(!cycleFoundOrSet)
		{
			parentEntry.put("children", childrenMap);
			updateProductDirectChildrenCache(parentEntry, childrenMap);
			updateProductFlattenedNodeMapCache(parentEntry);
		}
		return cycleFoundOrSet;
	}

	/**
	 * fillProductsCache - public api
	 * @param fillInfoNAtts
	 * @throws Exception
	 */
	public void fillProductsCache(boolean fillInfoNAtts) throws Exception
	{
		// Fill the product cache only when _bIncludeScopedSubAssemblies
		// is true
		if (_bIncludeScopedSubAssemblies)
		{
			List<INavBus> references = new ArrayList<>(prdRefNavObjs);
			List<INavBus> instances = new ArrayList<>(prdIstNavConns);
			List<String> refRevisionIds = new ArrayList<>(prdReferencePIDs);
			List<String> instRevisionIds = new ArrayList<>(prdInstancePIDs);
			String strFuncName = String.format("Entering fillProductsCache(%3d Refs, %3d Insts)...", prdReferencePIDs.size(),
					prdInstancePIDs.size());

			_logContext.printlnDebug(strFuncName);

			// This api will iterate over references and connections and fetches the
			// required attributes stored in local maps
			long tStart = System.nanoTime();
			_customCache.fillCacheWithRefInfoNAtts(refRevisionIds, references);
			_customCache.fillCacheWithInstInfoNAtts(instRevisionIds, instances);
			long tEnd = System.nanoTime();
			_logContext.logTimeReqdForOperation("fillProductsCache.fillRefNInstAtts", tStart, tEnd);

			_logContext.printlnDebug("Leaving fillProductsCache()...");
		}
	}

	public List<String> fillCacheWithRootMfgItemInfo(String rootLogcl_PID) throws Exception
	{
		return fillCacheWithMfgItemInfo(rootLogcl_PID, null);
	}

	public List<String> fillCacheWithSubAssyMfgItemInfo(String subAssyLogcl_PID, MfgNPrdExpCache_BIModeUpdate parentMfgCache)
			throws Exception
	{
		return fillCacheWithMfgItemInfo(subAssyLogcl_PID, parentMfgCache);
	}

	private List<String> fillCacheWithMfgItemInfo(String rootLogcl_PID, MfgNPrdExpCache_BIModeUpdate parentMfgCache)
			throws Exception
	{
		List<INavBus> aRootMfgRefObject = new ArrayList<>();
		INavBusObject rootMfgRefObject = NavBusUtil.getNavBusObjectFromPID(webServiceContext, rootLogcl_PID);
		aRootMfgRefObject.add(rootMfgRefObject);

		List<String> aMfgLogical_PIDs = new ArrayList<String>();
		aMfgLogical_PIDs.add(rootLogcl_PID);

		// Invoke getMfgItemScopeLinksRelInfo()
		List<LinkRelationInformation> aConsScopeLinks = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(webServiceContext,
				aMfgLogical_PIDs, _computeStatusSLs);

		// Take over the product references of the parent cache
		if (parentMfgCache != null)
			prdReferencePIDs.addAll(parentMfgCache.prdReferencePIDs);

		// Fill Mfg Ref atts
		_customCache.fillCacheWithRefInfoNAtts(aMfgLogical_PIDs, aRootMfgRefObject);
		fillMfgRefCacheWithRelInfo(aMfgLogical_PIDs, aConsScopeLinks);
		// Fill Pointed Paths Information
		updateMfgItemCacheWithPntedAndCandPaths(aMfgLogical_PIDs, aConsScopeLinks, null, null);
		// Fill bus info of pointed product refs
		if (aConsScopeLinks != null && aConsScopeLinks.size() > 0)
			fillPrdCacheWithPointedPrdRefsInfo(aConsScopeLinks);
		// Fill Candidate Products refs information
		if (aConsScopeLinks != null && aConsScopeLinks.size() > 0)
			fillPrdCacheWithCandPrdRefsInfo(aConsScopeLinks);

		return aMfgLogical_PIDs;
	}

	/**
	 * expandMfgItemDBModeNFillCache - public api, expands the mfg item and fills the cache
	 * 
	 * @param rootLogcl_PID
	 * @param nNoOfLvlsToExpand
	 * @param mfgRelWhereClause
	 * @param fillLinks
	 * @param fillPointed
	 * @param fillInfoNAtts
	 * @param expandMfgItem
	 * @param initFillLinks
	 * @param initFillPointed
	 * @throws Exception
	 */
	public void expandMfgItemDBModeNFillCache(String rootLogcl_PID, int nNoOfLvlsToExpand, String mfgRelWhereClause,
			boolean fillLinks, boolean fillPointed, boolean fillInfoNAtts, boolean expandMfgItem,
			boolean initFillLinks, boolean initFillPointed) throws Exception
	{
		_logContext.println("Entering expandMfgItemNFillCache()...", XLogger.Level.DEBUG);
		expandMfgItemDBMode(rootLogcl_PID, nNoOfLvlsToExpand, mfgRelWhereClause, expandMfgItem, initFillLinks,
				initFillPointed);
		fillMfgItemsCache(fillLinks, fillPointed, fillInfoNAtts);
		_logContext.println("Leaving  expandMfgItemNFillCache()...", XLogger.Level.DEBUG);
	}

	public void expandMfgItemDBMode(String rootLogcl_PID, int nNoOfLvlsToExpand, String mfgRelWhereClause,
			boolean expandMfgItem, boolean fillLinks, boolean fillPointed) throws Exception
	{
		_logContext.println("Entering expandMfgItemDBMode()...", XLogger.Level.DEBUG);
		// Invoke init method
		expandMfg_initMethod(rootLogcl_PID, expandMfgItem, fillLinks, fillPointed);
		long tStart = System.nanoTime();
		// Add to the top level HashMap
		mfgItemAndItsChildrenMap.put("referecePID", rootLogcl_PID);
		mfgItemAndItsChildrenMap.put("OccPath", "");

		if (!_bIncludeScopedSubAssemblies)
		{
			// Get RIR of Root MBOM Item
			String rootMfgItemLID = _customCache.getLID(rootLogcl_PID);
			mfgItemAndItsChildrenMap.put("OccRIRPath", rootLogcl_PID + "/" + rootMfgItemLID);
			// Call expandMfgItem api
			INavBusTree expandMfgItemResult = InstanceNavUtilLWC.getExpandResults(webServiceContext, rootLogcl_PID, 1,
					mfgRelWhereClause, _mfgBusWhereClause, _mfgRelWhereClause);
			// Check if the root Mfg Item has any expand
			Set firstLevelOutEdges = expandMfgItemResult.outgoingEdgesOf(expandMfgItemResult.getTreeRoot());

			String rootMfgRevId = _customCache.getRefTitleWithRevision(rootLogcl_PID);

			_logContext.println(
					String.format("RootMfg '%s' is expanded; it has %02d children", rootMfgRevId, firstLevelOutEdges.size()));

			if (firstLevelOutEdges.size() > 0)
			{
				// recursively expand the mfg item by skipping scoped sub assembly
				recursiveExpandMfgBySkippingScopedSubAssemblies(expandMfgItemResult, mfgItemAndItsChildrenMap,
						mfgRelWhereClause);
			}
			else
			{
				Map<String, Object> attrValuesMap = new HashMap<>();
				mfgItemAndItsChildrenMap.put("children", attrValuesMap);
			}
		}
		else
		{
			// Call InstanceNavUtilLWC expand api
			expandMfgItemTillNthLevel(rootLogcl_PID, nNoOfLvlsToExpand, mfgRelWhereClause);
		}

		long tEnd = System.nanoTime();
		_logContext.logTimeReqdForOperation("MfgNPrdExpandCache.expandMfgItemDBMode for refPID: " + rootLogcl_PID, tStart,
				tEnd);
		_logContext.println("Leaving  expandMfgItemDBMode()...", XLogger.Level.DEBUG);
	}

	private void iterateOverExpandMfgResult(String rootLogcl_PID, INavBusTree expandMfgItemResult){
		
		Stack<INavBusConnection> occConns = new Stack<>();
		Stack<Map<String, Object>> parentEntries = new Stack<>();
		
		INavBusObject rootNavObj = expandMfgItemResult.getTreeRoot();
		boolean isNewCycleFound = false;

		mfgItemAndItsChildrenMap.put("referecePID", rootLogcl_PID);
		mfgItemAndItsChildrenMap.put("OccPath", "");
		
		List<Node> occNodePathList = Collections.singletonList(new Node(rootLogcl_PID, null));
		mfgItemAndItsChildrenMap.put("occNodePathList", occNodePathList);
		
		Map<String, Integer> occNodePathIndexByRefId = Collections.singletonMap(
				rootLogcl_PID, occNodePathList.size() - 1);
		mfgItemAndItsChildrenMap.put("occNodePathIndexByRefId", occNodePathIndexByRefId);
				
		isNewCycleFound = processCurrMfgNode(
				expandMfgItemResult, rootNavObj, mfgItemAndItsChildrenMap, occConns, parentEntries);
		while (!isNewCycleFound && !occConns.isEmpty()) {
			INavBusConnection next = occConns.pop();
			INavBusObject currBusObj = next.getTo();
			Map<String, Object> parentEntry = parentEntries.pop();
			isNewCycleFound = processCurrMfgNode(
					expandMfgItemResult, currBusObj, parentEntry, occConns, parentEntries);
			if(isNewCycleFound)
				break;
		}
		
		if(isNewCycleFound) {
			occConns.clear();
			parentEntries.clear();
			
			clearMfgLocalCache();
			
			// Re-run on the same tree; the detected cycle is now skipped as revisited
			iterateOverExpandMfgResult(rootLogcl_PID, expandMfgItemResult);
		}
	}
	
	/**
	 * expandMfgItemTillNthLevel
	 * 
	 * @param rootLogcl_PID
	 * @param nNoOfLvlsToExpand
	 * @param mfgRelWhereClause
	 * @throws Exception
	 */
	private void expandMfgItemTillNthLevel(String rootLogcl_PID, int nNoOfLvlsToExpand, String mfgRelWhereClause)
			throws Exception {
		INavBusTree expandMfgItemResult = InstanceNavUtilLWC.getExpandResults(webServiceContext, rootLogcl_PID,
				nNoOfLvlsToExpand, mfgRelWhereClause, _mfgBusWhereClause, _mfgRelWhereClause);
		iterateOverExpandMfgResult(rootLogcl_PID, expandMfgItemResult);
	}

	private boolean processCurrMfgNode(INavBusTree expandMfgItemResult, INavBusObject parentNavObj,
			Map<String, Object> parentEntry, Stack<INavBusConnection> occConns,
			Stack<Map<String, Object>> parentEntries){
		
		// ARRANGE BEGIN
		Consumer<List<Node>> printCycleWarning = cycleStartingNodePath -> {
			String cycleMessage = getCycleWarningMessage("mfg", cycleStartingNodePath);
			_logContext.println(cycleMessage, XLogger.Level.WARN);
		};
		boolean cycleFoundOrSet = false;
		
		Set<INavBusConnection> outEdges = expandMfgItemResult.outgoingEdgesOf(parentNavObj);
		INavBusObject currNavObj;
		Map<String, Object> currEntry;
				
		// ARRANGE BEGIN
		String parentNodeOccPath = (String) parentEntry.get("OccPath");
		List<Node> occNodePathList = (List<Node>) parentEntry.get("occNodePathList");
		Map<String, Integer> occNodePathIndexByRefId = 
			(Map<String, Integer>) parentEntry.get("occNodePathIndexByRefId");
		
		// ACT BEGIN
		Map<String, Object> childrenMap = new HashMap<>();
		
		// ARRANGE BEGIN
		// Recursion iteration begins
		for (INavBusConnection nextConn : outEdges)
		{
			currNavObj = nextConn.getTo();
			
			String currRefPid = NavBusUtil.getPIDFromNavBus(currNavObj);
			String currInstPid = NavBusUtil.getPIDFromNavBus(nextConn);

			// ARRANGE BEGIN
			// Guard : Cycle is detected ?
			CycleStatus cycleStatus = analyseCyclePresence(occNodePathList, occNodePathIndexByRefId, 
					parentNodeOccPath, currRefPid, currInstPid, printCycleWarning);
			if(cycleStatus == CycleStatus.REVISITED_CYCLE){
				cycleFoundOrSet = false;
				continue;
			}
			if(cycleStatus == CycleStatus.NEW_CYCLE){
				cycleFoundOrSet = true;
				break;
			}
			if(cycleStatus == CycleStatus.NO_CYCLE)
				cycleFoundOrSet = false;

			List<Node> occNodePathListOfNewOcc
				= JavaUtils.appendToList(occNodePathList, new Node(currRefPid, currInstPid));
			
			// ARRANGE BEGIN
			int indexOfNewOccInOccNodePathList = occNodePathListOfNewOcc.size() - 1;
			Map<String, Integer> occNodePathIndexByRefIdOfNewOcc
				= JavaUtils.addToMap(occNodePathIndexByRefId,
					Map.entry(currRefPid, indexOfNewOccInOccNodePathList));
			
			// ARRANGE BEGIN
			String currNodeOccurrencePath = UIUtil.isNotNullAndNotEmpty(parentNodeOccPath)
					? parentNodeOccPath + "," + currInstPid : currInstPid;
			mfgOccurrencePaths.add(currNodeOccurrencePath);
	
			// Unlike the product walk, manufacturing PIDs are added on every occurrence, so an
			// instance reached through several paths appears more than once.
			mfgReferencePIDs.add(currRefPid);
			mfgInstancePIDs.add(currInstPid);
			mfgRefNavObjs.add(currNavObj);
			mfgIstNavConns.add(nextConn);
	
			// update map with attribute information of current node
			currEntry = new HashMap<>();
			currEntry.put("referecePID", currRefPid);
			currEntry.put("OccPath", currNodeOccurrencePath);
			currEntry.put("occNodePathList", occNodePathListOfNewOcc);
			currEntry.put("occNodePathIndexByRefId", occNodePathIndexByRefIdOfNewOcc);
			currEntry.put("children", new HashMap<String, Object>());
			
			childrenMap.put(currInstPid, currEntry);
			occConns.push(nextConn);
			parentEntries.push(currEntry);
		}
		// Recursion iteration ends
		if(!cycleFoundOrSet)
		{
			parentEntry.put("children", childrenMap);
			updateMfgDirectChildrenCache(parentEntry, childrenMap);
			updateMfgFlattenedNodeMapCache(parentEntry);
		}
		return cycleFoundOrSet;
	}

	/**
	 * fillMfgItemsCache - public api
	 * 
	 * @param fillLinks
	 * @param fillPointed
	 * @param fillInfoNAtts
	 * @throws Exception
	 */
	public void fillMfgItemsCache(boolean fillLinks, boolean fillPointed, boolean fillInfoNAtts) throws Exception
	{
		// This api will iterate over Mfg references and connections and fetches the
		// required attributes stored in local maps
		List<INavBus> references = new ArrayList<>(mfgRefNavObjs);
		List<INavBus> instances = new ArrayList<>(mfgIstNavConns);
		List<String> refRevisionIds = new ArrayList<>(mfgReferencePIDs);
		List<String> instRevisionIds = new ArrayList<>(mfgInstancePIDs);
		int nNoOfRefs = mfgReferencePIDs.size();
		int nNoOfInsts = mfgInstancePIDs.size();
		String strFuncName = String.format("Entering fillMfgItemsCache(%3d Refs, %3d Insts)...", nNoOfRefs, nNoOfInsts);

		_logContext.printlnDebug(strFuncName);

		// Manufacturing attributes are filled only in scoped mode and only when asked for. The
		// link information is filled in every case.
		if (_bIncludeScopedSubAssemblies)
		{
			if (fillInfoNAtts)
			{
				// This api will iterate over references and connections and fetches the
				// required attributes stored in local maps
				_customCache.fillCacheWithRefInfoNAtts(refRevisionIds, references);
				_customCache.fillCacheWithInstInfoNAtts(instRevisionIds, instances);
			}
		}

		// Fill information related to Links : SLs (& Principal Paths)
		fillMfgNPrdCacheWithLinksInfo(fillLinks, fillPointed);

		_logContext.printlnDebug("Leaving fillMfgItemsCache()...");
	}

	private void fillPrdCacheWithCandPrdRefsInfo(List<LinkRelationInformation> aConsScopeLinks) throws Exception
	{
		_logContext.println("Entering fillCacheWithCandPrdRefsInfo()...", XLogger.Level.DEBUG);

		// Collect the candidate references of the SL relations
		List<String> aCandPrdRefLogical_PIDs = new ArrayList<String>();
		List<INavBus> aCandPrdRefNavObjects = new ArrayList<INavBus>();
		int pointedLinksSize = aConsScopeLinks.size();

		for (int linkCounter = 0; linkCounter < pointedLinksSize; linkCounter++)
		{
			LinkRelationInformation consumedScopeLink = aConsScopeLinks.get(linkCounter);
			List<String> aCPRefsPaths = NavBusUtil.getCandidateOccPaths(consumedScopeLink);
			if (aCPRefsPaths.size() > 0)
			{
				// If No of candidate paths is not "0", means keep & candidate instance(s) exists
				List aRPRanges = consumedScopeLink.getCandidateReroutePaths();
				// Invariant: _Only one reference exist_
				aCandPrdRefLogical_PIDs.addAll(aCPRefsPaths);

				List<List> rPObjs_R = (List<List>) aRPRanges.get(0);
				for (List rPObjs_Path : rPObjs_R)
					aCandPrdRefNavObjects.addAll(rPObjs_Path);

			}
		}

		_customCache.fillCacheWithRefInfoNAtts(aCandPrdRefLogical_PIDs, aCandPrdRefNavObjects);

		// Fill information of Scoped Mfg Refs with candidate Prd Refs
		if (aCandPrdRefLogical_PIDs.size() > 0)
		{
			HashSet<String> candPrdRefPIDsSet = new HashSet<String>(aCandPrdRefLogical_PIDs);
			updatePrdsCacheWithCandScopedMfgItemInfo(candPrdRefPIDsSet);
		}
		_logContext.println("Leaving  fillCacheWithCandPrdRefsInfo()", XLogger.Level.DEBUG);
	}
	
	// NO_CYCLE means the child is expanded. NEW_CYCLE stops the pass and forces a re-run.
	// REVISITED_CYCLE skips a branch that is already known.
	private static enum CycleStatus{
		NO_CYCLE, NEW_CYCLE, REVISITED_CYCLE
	}
}
