/*
 * Walks a product structure and a manufacturing structure one level at a time from the database,
 * builds a nested node map for each tree, and keeps shared per-object info in the web service
 * context's custom data through CustomCache. Each node map holds REFERENCE_PID, OCC_PATH,
 * OCC_RIR_PATH and a CHILDREN map keyed by instance PID, and the same maps are also reachable
 * through the direct-children and flattened-node caches. The mfg walk fills the scoped product/mfg
 * maps, and preparePointedPathsCache builds the pointed-path index; the product walk reads both to
 * decide which branches to expand, so when they have not run first it sees empty maps.
 * fillMfgNPrdCacheWithLinksInfo then reads the flat PID and path lists from both walks to store
 * scope-link and implement-link results, pointed paths and candidate paths against each mfg
 * object. The public getters answer child, path and scoping queries from these trees and caches.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemPathUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.TriConsumer;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/**
 * Holds all walk state in instance fields, so one instance serves one root product and one root
 * mfg item; the lists and caches only grow and are not cleared by any method here.
 */
public class MfgNPrdExpandCacheBase {
	/**
	 * Keys shared by the node maps built by the two walks and by the per-object custom-data maps;
	 * readers look up these exact literals, so renaming a value breaks every reader of stored
	 * data.
	 */
	protected static final String PHYSICALID = "physicalid";
	protected static final String LOGICAL_ID = "logicalid";
	protected static final String REFERENCE_PID = "referecePID";
	protected static final String IS_REF = "isRef";
	protected static final String LINK_INFO = "linkInfo";
	protected static final String NAV_BUS = "navBus";
	/**
	 * Value is the comma-joined chain of instance PIDs from the root's first child down, e.g.
	 * "I1,I2"; the root's own value comes from the caller's map.
	 */
	protected static final String OCC_PATH = "OccPath";
	/**
	 * Value grows by ",instPID,refPID/refLID" per level, e.g. parent "R" plus child I1 of ref P1
	 * with LID L1 gives "R,I1,P1/L1"; the cycle check searches this string for LIDs.
	 */
	protected static final String OCC_RIR_PATH = "OccRIRPath";
	/**
	 * Stored as a single String on mfg refs (fillMfgItemScopeInfo) but as a List of mfg PIDs on
	 * product refs, which is why getScopedProductPID and getScopedMfgItemPIDs read the same key
	 * with different casts.
	 */
	protected static final String SCOPEDITEM_PID = "scopedItemPID";
	protected static final String TYPE = "type";
	protected static final String CHILDREN = "children";
	/**
	 * For an MfgPart ref this key holds a product ref PID; for other mfg refs and for mfg
	 * instances it holds a pointed occurrence path (see setPointedPathOfMfgPart and
	 * setPointedPath).
	 */
	protected static final String POINTED_PATH = "pointedPath";
	protected static final String IS_POINTED_PATH_LOADED = "isPointedPathLoaded";
	protected static final String CANDIDATE_PATHS = "candidatePaths";
	protected static final String POINTED_OCCREF_PATH = "pointedOccRefPath";
	protected static final String CANDIDATE_OCCREF_PATHS = "candidateOccRefPaths";
	protected static final String ATTRIBUTES = "attributes";

	/**
	 * Fills and reads the per-object maps kept in webServiceContext custom data; the walks depend
	 * on its bulk fills having run for a level before they read titles, LIDs or kinds for that
	 * level.
	 */
	protected CustomCache _customCache = null;
	protected LogContext _logContext = null;
	protected WebServiceContext webServiceContext = null;
	protected boolean _bIncludeScopedSubAssemblies = true;

	/**
	 * Set only by the two init methods; getMfgRirPaths looks up the mfg root by this PID.
	 */
	protected String _rootProductID = null;
	protected String _rootMfgItemID = null;

	/**
	 * Root node maps of the two trees, created empty in the constructor; getNodeMap reads
	 * REFERENCE_PID from the root, so the caller must put the root's keys in before any tree
	 * query.
	 */
	protected Map<String, Object> productAndItsChildrenMap = null;
	protected Map<String, Object> mfgItemAndItsChildrenMap = null;

	// Cache to hold prdOccPathAndFlattenedNodeMap
	protected Map<String, Map<String, Object>> prdFlattenedNodeMapCache = new HashMap<>();

	// Cache to hold mfgOccPathAndFlattenedNodeMap
	protected Map<String, Map<String, Object>> mfgFlattenedNodeMapCache = new HashMap<>();

	// Cache to hold prdDirectChildrenMap; the key here is
	// generateKeyFromStringArgs(refPID, occPath)
	protected Map<String, Map<String, Object>> prdDirectChildrenCache = new HashMap<>();

	// Cache to hold mfgDirectChildrenMap
	protected Map<String, Map<String, Object>> mfgDirectChildrenCache = new HashMap<>();

	// Cache to hold prdDirectChildrenMap; the key here is refPID
	protected Map<String, Map<String, Object>> prdDirectChildrenCacheByRefId = new HashMap<>();

	// Cache to hold mfgDirectChildrenMap
	protected Map<String, Map<String, Object>> mfgDirectChildrenCacheByRefId = new HashMap<>();

	/**
	 * Distinct product ref PIDs in discovery order; the walk deduplicates with List.contains, and
	 * later steps use it as the set of loaded product refs.
	 */
	protected List<String> prdReferencePIDs = new ArrayList<>();
	protected List<INavBus> prdRefNavObjs = new ArrayList<>();
	protected List<String> prdInstancePIDs = new ArrayList<>();
	protected List<INavBus> prdIstNavConns = new ArrayList<>();
	/**
	 * One entry per product occurrence, so a reused sub-assembly adds a path for each place it
	 * occurs; path checks against the loaded EBOM search this list.
	 */
	protected List<String> prdOccurrencePaths = new ArrayList<>();

	/**
	 * The ref and instance PID lists are passed, in this order, to the link fetchers, and the
	 * returned link lists are read back by the same index, so entries must not be reordered
	 * between fetch and use.
	 */
	protected List<INavBus> mfgRefNavObjs = new ArrayList<>();
	protected List<INavBus> mfgIstNavConns = new ArrayList<>();
	protected List<String> mfgReferencePIDs = new ArrayList<>();
	protected List<String> mfgInstancePIDs = new ArrayList<>();
	protected List<String> mfgOccurrencePaths = new ArrayList<>();

	/**
	 * Passed unchanged to the scope-link and implement-link fetchers in RelationNavUtilLWC; each
	 * element's meaning is defined by those fetchers.
	 */
	protected boolean[] _computeStatusSLs = { true, true, true };
	protected boolean[] _computeStatusILs = { true, true, false, true };

	/**
	 * CompletableFuture for reference attribute names, started in the constructor
	 */
	private final CompletableFuture<Set<String>> _refAttributeNamesFuture;

	/**
	 * CompletableFuture for instance attribute names, started in the constructor
	 */
	private final CompletableFuture<Set<String>> _instAttributeNamesFuture;

	// Cache
	// Key : ScopedPrdPID
	protected Map<String, List<String>> _cacheOfScopedPrdNMfgs_Map = new HashMap<>();
	/**
	 * Mfg ref PID to scoped product PID, filled during the mfg walk; a ref already present here is
	 * not sent to the bulk scoped-product query again.
	 */
	protected Map<String, String> _cacheOfScopedMfgNPrd_Map = new HashMap<>();
	/**
	 * Same pairs as the previous map minus Provide, Transform and MfgPart refs, i.e. only the
	 * scoped mfg refs that count as sub-assemblies.
	 */
	protected Map<String, String> _cacheOfScopedSAsMfgNPrd_Map = new HashMap<>();

	/**
	 * Product-side filter flags copied in by expandPrd_initMethod; _bExpandFasteners is read by
	 * the product walk for each child occurrence.
	 */
	private boolean _bExcludeFasteners = true;
	private boolean _bExpandFasteners = false;
	private boolean _bExcludeWIPPrds = false;

	/**
	 * Mfg-side filter flags copied in by expandMfg_initMethod and read by the mfg walk when
	 * choosing which children to expand.
	 */
	protected boolean _bExcludeFastens = true;
	protected boolean _bExpandFastens = false;

	protected boolean _bExpandMfgPart = false;

	/**
	 * Filters passed to each one-level expand; an empty string adds no condition, and the init
	 * methods build the bus clauses as conjunctions such as "type != X && type != Y".
	 */
	protected String _prdBusWhereClause = "";
	protected String _prdRelWhereClause = "";
	protected String _mfgBusWhereClause = "";
	protected String _mfgRelWhereClause = "";

	/**
	 * Product LID to the PIDs of scoped products sharing that LID, built by
	 * findLIDsOfAllScopedPrds; lets the product walk treat another revision of a scoped product as
	 * scoped.
	 */
	private Map<String, List<String>> _scopedPrdRefLIDnPIDsMap = new HashMap<>();

	/**
	 * When set, the product walk queries the database for mfg items scoped to each child ref and
	 * skips expanding children that have any.
	 */
	private boolean _bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM = false;

	// Track reused structures
	protected Set<String> expandedMfgRefPIDs = new HashSet<>();
	/**
	 * Only used to log that an assembly was already expanded; a reused ref is still expanded again
	 * at each occurrence.
	 */
	private Set<String> expandedPrdRefPIDs = new HashSet<>();

	/**
	 * Starts as onlyMbom and is switched to onlySbom by expandMfg_initMethod when the root is a
	 * services reference type; both scoped-mfg queries pass it on.
	 */
	private RelationNavUtilLWC.ScopedMfgItemTypeNeeded _rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;

	/**
	 * Constructor - Starts fetching the reference and instance attribute names
	 * asynchronously before doing the other initialisation.
	 */
	public MfgNPrdExpandCacheBase(WebServiceContext webServiceContext, boolean includeScopedSubAssemblies,
			boolean useDeclarativeCfg) {
		// Reads the log context from the given web service context, so that context must be
		// non-null and ready before construction.
		this.webServiceContext = webServiceContext;
		_logContext = this.webServiceContext.getLogContext();
		_customCache = new CustomCache(webServiceContext);
		_bIncludeScopedSubAssemblies = includeScopedSubAssemblies;

		// Empty maps here; the caller fills the root entries before starting a walk.
		productAndItsChildrenMap = new HashMap<>();
		mfgItemAndItsChildrenMap = new HashMap<>();

		// Start fetching the attribute names in the background
		if (useDeclarativeCfg) {
			// With the declarative option, the attribute-name futures come from the phantom and
			// expand configurations; otherwise the shared essential-name futures are used.
			DeclarativeXmlPhantomCfg phantomCfg = webServiceContext.getDeclarativeXmlPhantomCfg();
			DeclarativeXmlExpandCfg expandCfg = webServiceContext.getDeclarativeXmlExpandCfg();
			_refAttributeNamesFuture = CommonUtils.getEssentialNConfiguredRefAttNamesFuture(phantomCfg, expandCfg);
			_instAttributeNamesFuture = CommonUtils.getEssentialNConfiguredInstAttNamesFuture(phantomCfg, expandCfg);
		} else {
			// Use shared CommonUtils futures
			_refAttributeNamesFuture = CommonUtils.getEssentialRefAttNamesFuture();
			_instAttributeNamesFuture = CommonUtils.getEssentialInstAttNamesFuture();
		}

		// These two maps are declared near preparePointedPathsCache but must exist before it or
		// getImplementingMfgInstInfo runs, so they are created here.
		_pntdOccPathAndItsImplemetingMfgItemInfo = new HashMap<>();
		_mfgInstNItsILPathInfo = new HashMap<>();
	}

	/**
	 * Inverts the returned map by grouping entries on their value and collecting their keys, e.g.
	 * {P1:L1, P2:L1, P3:L2} becomes {L1:[P1,P2], L2:[P3]}; with no scoped products cached the
	 * field keeps its earlier value, so the mfg walk must run first for this to find anything.
	 */
	protected void findLIDsOfAllScopedPrds() throws Exception {
		if (_cacheOfScopedPrdNMfgs_Map.size() > 0) {
			List<String> scopedPrdsPIDsList = new ArrayList<>(_cacheOfScopedPrdNMfgs_Map.keySet());
			_scopedPrdRefLIDnPIDsMap = AttributesUtilLWC.getRefLIDsMap(webServiceContext, scopedPrdsPIDsList)
					.entrySet().stream().collect(
							Collectors.groupingBy(Entry::getValue, Collectors.mapping(Entry::getKey, Collectors.toList())));
		}
	}

	/**
	 * Stores the root and flags, builds _prdBusWhereClause and returns the root's nav object for
	 * the first expand.
	 */
	protected INavBusObject expandPrd_initMethod(final String _productID, boolean bExcludeFasteners,
			final boolean bExpandFasteners, boolean bExcludeWIPPrds, boolean excludeScopedPrdSAsHavingNoRespMfgSAsInMBOM) throws Exception {
		_rootProductID = _productID;
		_bExcludeFasteners = bExcludeFasteners;
		_bExpandFasteners = bExpandFasteners;
		_bExcludeWIPPrds = bExcludeWIPPrds;
		_bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM = excludeScopedPrdSAsHavingNoRespMfgSAsInMBOM;

		if (_bExcludeFasteners) {
			// With derived types [A, B] the clause becomes "type != Fastener && type != A && type
			// != B"; this branch reassigns the field, so it also drops any earlier value.
			List<String> myFastenerTypes = TypesUtil.getDerivedTypesInternal(webServiceContext, "Fastener");

			_prdBusWhereClause = "type != Fastener";
			for (String fastenerType : myFastenerTypes) {
				_prdBusWhereClause += " && type != " + fastenerType;
			}
		}
		// Appends the state filter with " && " only when a clause already exists; when fasteners
		// are not excluded, this appends to the value the field already holds, which is empty on a
		// new instance.
		if (_bExcludeWIPPrds) {
			if (!_prdBusWhereClause.isEmpty()) {
				_prdBusWhereClause += " && ";
			}
			_prdBusWhereClause += "current != 'IN_WORK' && current != 'PRIVATE'";
		}

		// Custom data present for the root PID means it was loaded before, so CustomCache is told
		// to set its extra ref info.
		Map<String, Object> exitingNavBusMap = (Map<String, Object>) webServiceContext.getCustomData(_productID);

		if (exitingNavBusMap != null) {
			_customCache.setRefExtraInfo(_rootProductID);
		}

		return NavBusUtil.getNavBusObjectFromPID(webServiceContext, _productID);
	}

	/**
	 * Stores the same children map under (refPID, occPath) and under refPID alone; the by-ref
	 * entry is overwritten by each later occurrence of a reused ref, so it reflects only the last
	 * occurrence.
	 */
	protected void updateProductDirectChildrenCache(final Map<String, Object> parentProductChildrenMap,
			final Map<String, Object> directChildrenMap) {

		final String parentProductReferencePID = (String) parentProductChildrenMap.get(REFERENCE_PID);
		final String parentProductOccPath = (String) parentProductChildrenMap.get(OCC_PATH);

		final String parentKey = CommonUtils.generateKeyFromStringArgs(parentProductReferencePID, parentProductOccPath);

		prdDirectChildrenCache.put(parentKey, directChildrenMap);

		prdDirectChildrenCacheByRefId.put(parentProductReferencePID, directChildrenMap);
	}

	/**
	 * Stores the parent node itself, not its children, keyed by (refPID, occPath); getNodeMap uses
	 * this as a shortcut before a tree search, and only nodes that received a child are recorded.
	 */
	protected void updateProductFlattenedNodeMapCache(Map<String, Object> parentProductChildrenMap) {

		final String parentProductReferencePID = (String) parentProductChildrenMap.get(REFERENCE_PID);
		final String parentProductOccPath = (String) parentProductChildrenMap.get(OCC_PATH);

		final String parentKey = CommonUtils.generateKeyFromStringArgs(parentProductReferencePID, parentProductOccPath);

		prdFlattenedNodeMapCache.put(parentKey, parentProductChildrenMap);
	}

	/**
	 * Expands one level: builds node maps for every child occurrence, bulk-loads their info, then
	 * recurses only into children that are not fasteners, not scoped, have children and contain a
	 * pointed path. The three functions let the caller supply the child count and relation filter
	 * per LID and the per-occurrence cache fill.
	 */
	protected void recursiveExpandPrdBySkippingScopedSubAssemblies(INavBusTree prdAssyTreeStruct,
			Map<String, Object> parentProductChildrenMap, String attributesToFetch,
			Function<String, Integer> getProductChildRefPIDsCountByLIDFunc,
			Function<String, String> getProductChildRefPIDsWhereClauseByLIDFunc,
			TriConsumer<String, String, String> fillProductExpandCustomCacheFunc) throws Exception {

		// The tree comes from a depth-one expand, so the root's outgoing edges are exactly the
		// instance connections of this level.
		INavBusObject rootProductRefObj = prdAssyTreeStruct.getTreeRoot();

		Set<INavBusConnection> immediateIstConns = prdAssyTreeStruct.outgoingEdgesOf(rootProductRefObj);

		// Both paths come from the parent's node map, so the caller must put OCC_PATH and
		// OCC_RIR_PATH into the root map before the first call.
		String parentOccPath = (String) parentProductChildrenMap.get(OCC_PATH);
		String parentOccRIRPath = (String) parentProductChildrenMap.get(OCC_RIR_PATH);

		String parentProductRefPID = NavBusUtil.getPIDFromNavBus(rootProductRefObj);

		// Check if the parentProductRefPID is a Fastener; if so, return immediately
		if (_customCache.isFastener(parentProductRefPID)) {
			// Returns before CHILDREN is replaced, so a fastener keeps the empty CHILDREN map its
			// parent gave it.
			return;
		}

		Map<String, Object> commonImmediateCustomDsRefMap;

		// CHILDREN is replaced even when there are no children, so every expanded node carries a
		// map for the tree readers.
		commonImmediateCustomDsRefMap = new HashMap<>();
		// Map : [InstPID, childCustomDsMaps]
		parentProductChildrenMap.put(CHILDREN, commonImmediateCustomDsRefMap);

		// A leaf keeps the empty CHILDREN map put just above and triggers no bulk fetch.
		if (immediateIstConns.size() == 0) {
			return;
		}

		// Immediate child refs
		Set<INavBusObject> immediateChildRefNavObjs = new LinkedHashSet<>();
		// Linked sets keep child order while dropping duplicates, so each bulk fill sees each new
		// PID once.
		Set<String> immediateChildRefPIDs = new LinkedHashSet<>();

		// Immediate child instances
		Set<INavBusConnection> immediateChldIstNavConns = new LinkedHashSet<>();
		Set<String> immediateChildInstPIDs = new LinkedHashSet<>();

		// Collects every child ref, fasteners included, as input to the database query for scoped
		// mfg items.
		Set<String> uniqueProdRefPIDs = new HashSet<>();

		// One attribute query fetches the logical ID of all child refs of this level, read below
		// by ref PID.
		Map<String, Map<String, String>> childIDsMap = getChildRefLIDs(immediateIstConns);

		// Connections found cyclic are removed before the recursion loop, so they get no node map
		// and are never expanded.
		Set<INavBusConnection> cyclicUnsupportedIstConns = new HashSet<>();

		// First loop: builds node maps and paths and gathers PIDs for the bulk pulls; nothing is
		// expanded here.
		for (INavBusConnection eachCtnOrRefDocIstBus : immediateIstConns) {
			// Child Containers or Reference Documents
			INavBusObject eachChildRefNavObj = eachCtnOrRefDocIstBus.getTo();
			String eachRefPID = NavBusUtil.getPIDFromNavBus(eachChildRefNavObj);
			String eachIstPID = NavBusUtil.getPIDFromNavBus(eachCtnOrRefDocIstBus);

			// Check for cyclic structure
			String currentRefLID = childIDsMap.get(eachRefPID).get(LOGICAL_ID);
			// Treats the child as a cycle when its LID appears as a substring anywhere in the
			// parent's RIR path, e.g. parent "R,I1,P1/L1" and child LID L1; a warning goes to the
			// global report and the log.
			if (parentOccRIRPath.indexOf(currentRefLID) != -1) {
				String reference = _customCache.getRefTitleWithRevNInstTitle(eachRefPID, eachIstPID);
				final String prdNonSupportedLogStr = CommonUtils.getNLSMessage(webServiceContext,
						"ExpandFail_CycliStructureDetected_PRD", reference, parentOccPath);

				// publish information level message
				UpdateReportUtils.addToGlobalReportWarnList(webServiceContext, prdNonSupportedLogStr, null);

				// also publish to logfile
				_logContext.println(prdNonSupportedLogStr, XLogger.Level.WARN);

				// Add the current instance to the cyclicConns list
				cyclicUnsupportedIstConns.add(eachCtnOrRefDocIstBus);
				continue;
			}

			// Parent "I1" with child I2 gives "I1,I2"; an empty parent path gives just "I2".
			String currentOccPath = "";

			if (UIUtil.isNotNullAndNotEmpty(parentOccPath)) {
				currentOccPath = parentOccPath + "," + eachIstPID;
			} else {
				currentOccPath = eachIstPID;
			}
			// Current Occ Rir Path
			String currentOccRirPath = parentOccRIRPath + "," + eachIstPID + "," + eachRefPID + "/" + currentRefLID;

			// Added for every occurrence, before deduplication, so reused refs contribute one path
			// per place used.
			prdOccurrencePaths.add(currentOccPath);

			// ---- Make a Distinct list of Instance PIDs
			if (!prdInstancePIDs.contains(eachIstPID)) {
				// Only instances and refs not seen at any earlier level are bulk-loaded; already
				// loaded ones keep their cached info.
				immediateChldIstNavConns.add(eachCtnOrRefDocIstBus);
				immediateChildInstPIDs.add(eachIstPID);
			}

			// ---- Make a Distinct list of Ref PIDs
			if (!prdReferencePIDs.contains(eachRefPID)) {
				immediateChildRefNavObjs.add(eachChildRefNavObj);
				immediateChildRefPIDs.add(eachRefPID);
			}

			// New node for this occurrence; its CHILDREN map is filled in only if the recursion
			// reaches it.
			Map<String, Object> eachChildRefCustomMap = new HashMap<>();
			eachChildRefCustomMap.put(REFERENCE_PID, eachRefPID);
			eachChildRefCustomMap.put(OCC_PATH, currentOccPath);
			eachChildRefCustomMap.put(CHILDREN, new HashMap<>());
			eachChildRefCustomMap.put(OCC_RIR_PATH, currentOccRirPath);

			// Keyed by instance PID, so two connections with the same instance PID would share one
			// entry.
			commonImmediateCustomDsRefMap.put(eachIstPID, eachChildRefCustomMap);

			// Update the children caches of the parent
			updateProductDirectChildrenCache(parentProductChildrenMap, commonImmediateCustomDsRefMap);
			// Called once per child with the same parent objects, so repeated calls just store the
			// same references again.
			updateProductFlattenedNodeMapCache(parentProductChildrenMap);

			// Add all the refs without any FastenersFilter for hands-free exclusion of
			// fastener sub-hierarchy expansion
			uniqueProdRefPIDs.add(eachRefPID);
		}

		// +++++++++ START Bulk Pulls (that need caching) at each level ++++++++++
		// ---- Bulk pull ref custom info at for each level of Traversal ----
		prdReferencePIDs.addAll(immediateChildRefPIDs);
		// Bulk pulls run once per level and must precede the second loop, which reads ref PIDs,
		// titles, LIDs and fastener flags from the cache.
		prdRefNavObjs.addAll(immediateChildRefNavObjs);
		// Copies to lists because the cache fill takes lists of PIDs and matching nav objects.
		_customCache.fillCacheWithRefInfoNAtts(new ArrayList<>(immediateChildRefPIDs),
				new ArrayList<>(immediateChildRefNavObjs));

		// ---- Bulk pull inst custom info at for each level of Traversal ----
		prdInstancePIDs.addAll(immediateChildInstPIDs);
		// Same ordering rule for instance info: the second loop maps each instance PID to its ref
		// through this fill.
		prdIstNavConns.addAll(immediateChldIstNavConns);
		_customCache.fillCacheWithInstInfoNAtts(new ArrayList<>(immediateChildInstPIDs),
				new ArrayList<>(immediateChldIstNavConns));

		// Identify untraversed children and check for scoped Products that are provided
		// as input to MBOM expand method
		for (String refPID : immediateChildRefPIDs) {
			// Don't check the scoped sub-assemblies provided as inputs to MBOM expansion
			String refLID = _customCache.getLID(refPID);
			// Children whose LID matches a scoped product are dropped from the database query,
			// since they are already known to be scoped.
			if (_scopedPrdRefLIDnPIDsMap.keySet().contains(refLID)) {
				uniqueProdRefPIDs.remove(refPID);
			}
		}
		// Stays empty unless the exclusion flag is set and some refs remain to check.
		Map<String, List<String>> refPIDVsMfgsPIDsMap = new HashMap<>();
		// getMfgsScopedToPrdsFromDB puts an entry, possibly an empty list, for every ref sent.
		if (_bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM && uniqueProdRefPIDs.size() > 0) {
			getMfgsScopedToPrdsFromDB(uniqueProdRefPIDs, refPIDVsMfgsPIDsMap);
		}
		// +++++++++ END Bulk pulls ++++++++++

		// Recursively call the traversal method for its children
		immediateIstConns.removeAll(cyclicUnsupportedIstConns);

		// Second loop: decides per occurrence whether to expand one more level and recurse.
		for (INavBusConnection ctnOrRefDocIstConn : immediateIstConns) {

			String currentOccIstPID = NavBusUtil.getPIDFromNavBus(ctnOrRefDocIstConn);
			// Looks the ref up from the instance PID via the cache filled by the bulk pull above.
			String currentOccRefPID = _customCache.getRefPID(currentOccIstPID);

			String referenceWithNInstTitle = _customCache.getRefTitleWithRevNInstTitle(currentOccRefPID,
					currentOccIstPID);
			// Expand further only if it is a non-fasterner or needs to be expand
			// Additional condition to check whether fastener expansion is specified
			if (_customCache.isFastener(currentOccRefPID) && !_bExpandFasteners) {
				// Fasteners still got a node map and cached info above; only their sub-hierarchy
				// is not loaded.
				String logStatement = "Prd '%s' is not expanded, since it is fastener";
				logStatement = String.format(logStatement, referenceWithNInstTitle);
				_logContext.printlnDebug(logStatement);
				continue;
			}

			// The LID looked up here is the instance PID's LID; it feeds the pointed-path check
			// and the caller's count and filter functions.
			String currentOccRefLID = _customCache.getLID(currentOccIstPID);

			// Load only the children for possible candidate/pointed paths
			boolean isAnyGrandChildConsumed = isInstPIDPartOfAnyPointedOccPaths(currentOccIstPID, currentOccRefLID);
			// Records in the ref's cache entry whether any mfg instance implements a pointed path
			// through this instance, for later readers of the cache.
			_customCache.setInfo(currentOccRefPID, "isAnyGrandChildConsumed", isAnyGrandChildConsumed);

			// Scoping is tried in order: direct PID in the scoped map, then matching LID for
			// another revision, then the database result when the exclusion flag is set.
			List<String> scopedPrdPIDs = new ArrayList<>();

			// Starts as a format string; the branches below append to it and fill its
			// placeholders.
			String logPrefixStatement = "Prd '%s' is not expanded, since it is";
			// Is Pointed by any Implemented MfgParts or is a scoped Sub Assembly
			if (_cacheOfScopedPrdNMfgs_Map.containsKey(currentOccRefPID)) {
				// Filled by the mfg walk with the mfg refs scoped to this product ref.
				scopedPrdPIDs = _cacheOfScopedPrdNMfgs_Map.get(currentOccRefPID);
			}

			boolean isScopedSubAssembly = scopedPrdPIDs.size() != 0;
			if (isScopedSubAssembly) {
				logPrefixStatement += " scoped to MfgItem '%s' existing in MBOM structure";
				// The scoped mfg list is written to the ref's cache only in this direct-PID
				// branch.
				_customCache.setInfo(currentOccRefPID, SCOPEDITEM_PID, scopedPrdPIDs);
			} else {
				// Possibility: If input product is a sub-assembly and
				// there already exist its higher revision(being used as a scoped-product under
				// MBOM);
				// in such case, rule would have put the higher revision in cache rather than
				// the requested one
				String currentOccRefLid = _customCache.getLID(currentOccRefPID);
				// Finds a scoped product with the same LID but a different PID and borrows the mfg
				// list of the first PID in that LID group.
				isScopedSubAssembly = _scopedPrdRefLIDnPIDsMap.keySet().contains(currentOccRefLid);
				if (isScopedSubAssembly) {
					scopedPrdPIDs = _cacheOfScopedPrdNMfgs_Map.get(_scopedPrdRefLIDnPIDsMap.get(currentOccRefLid).get(0));
					logPrefixStatement += " scoped to MfgItem '%s' existing in MBOM structure; whose scopedPrd is replaced by higher revision";
				}
			}

			// Every ref sent to the database query has an entry, though one dropped at the LID
			// check above is not in the map.
			if (!isScopedSubAssembly && _bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM) {
				scopedPrdPIDs = refPIDVsMfgsPIDsMap.get(currentOccRefPID);
				isScopedSubAssembly = scopedPrdPIDs.size() != 0;
				if (isScopedSubAssembly) {
					logPrefixStatement += " scoped to MfgItem '%s' existing in the database";
				}
			}
			// Scoped case fills both placeholders; the not-consumed case fills the title; if
			// neither applies one "%s" remains and the no-children log below fills it with the
			// title.
			if (isScopedSubAssembly) {
				String scopedStr = scopedPrdPIDs.stream().map(scopedMfgPID -> _customCache.getRefTitleWithRevision(scopedMfgPID))
						.collect(Collectors.joining(", "));
				logPrefixStatement = String.format(logPrefixStatement, referenceWithNInstTitle, scopedStr);
			} else if (!isAnyGrandChildConsumed) {
				logPrefixStatement = String.format(logPrefixStatement + " not having any child consumed; so considered for MBOM-creation!",
						referenceWithNInstTitle);
			}

			// Fill the custom cache for the current occurrence
			fillProductExpandCustomCacheFunc.accept(currentOccIstPID, currentOccRefLID, currentOccRefPID);

			// Reuse is only logged; the recursion below still expands this ref again under the new
			// path.
			if (expandedPrdRefPIDs.contains(currentOccRefPID)) {
				String referenceWithRev = _customCache.getRefTitleWithRevision(currentOccRefPID);
				_logContext.println(String.format("Prd '%s' is already expanded; this is a reused assembly!", referenceWithRev));
			}

			// Zero children for this LID ends here whatever the scoping, so no expand query is
			// sent.
			if (getProductChildRefPIDsCountByLIDFunc.apply(currentOccRefLID) == 0) {
				_logContext.println(String.format(logPrefixStatement + " having no children!", referenceWithNInstTitle));
				continue;
			}
			// Only unscoped children that contain a pointed path are expanded further, so the
			// product tree is loaded just along branches the mfg side points into.
			if (isScopedSubAssembly || !isAnyGrandChildConsumed) {
				_logContext.println(logPrefixStatement);
				continue;
			}

			// Get the where clause on LID
			String relWhereClause = getProductChildRefPIDsWhereClauseByLIDFunc.apply(currentOccRefLID);

			// Expands exactly one level, filtered by the product bus clause and the caller's
			// relation clause for this LID.
			INavBusTree childLvlTreeStruct = InstanceNavUtilLWC.getExpandResults(webServiceContext, currentOccRefPID, 1,
					attributesToFetch, _prdBusWhereClause, relWhereClause);

			Set<INavBusConnection> childLvlRefOrCtnIstConns = childLvlTreeStruct
					.outgoingEdgesOf(childLvlTreeStruct.getTreeRoot());
			// %02d pads the count, e.g. 7 children logs as "07".
			if (childLvlRefOrCtnIstConns.size() > 0) {
				String logStatement = "Prd '%s' is expanded, it has %02d children";
				logStatement = String.format(logStatement, referenceWithNInstTitle, childLvlRefOrCtnIstConns.size());
				_logContext.println(logStatement);
			} else {
				String logStatement = "Prd '%s' is expanded but, it has no children";
				logStatement = String.format(logStatement, referenceWithNInstTitle);
				_logContext.println(logStatement);
			}

			// Add currentOccRefPID to expandedPrdRefPIDs set
			expandedPrdRefPIDs.add(currentOccRefPID);

			// Recurses with this child's node map as the parent, so its CHILDREN map is the one
			// created in the first loop; depth is bounded only by the structure and the cycle
			// check.
			recursiveExpandPrdBySkippingScopedSubAssemblies(childLvlTreeStruct,
					(Map<String, Object>) commonImmediateCustomDsRefMap.get(currentOccIstPID), attributesToFetch,
					getProductChildRefPIDsCountByLIDFunc, getProductChildRefPIDsWhereClauseByLIDFunc,
					fillProductExpandCustomCacheFunc);
		}
	}

	/**
	 * Stores the mfg root and flags, builds _mfgBusWhereClause from all types derived from Fasten,
	 * and picks MBOM or SBOM as the kind of scoped mfg items to look for later.
	 */
	@SuppressWarnings({ "unchecked", "preview" })
	protected void expandMfg_initMethod(final String _mfgItemID, boolean bExcludeFastens, final boolean bExpandFastens,
			boolean bExpandMfgPart) throws Exception {
		_rootMfgItemID = _mfgItemID;
		_bExcludeFastens = bExcludeFastens;
		_bExpandFastens = bExpandFastens;
		// Whether to expand a Mfg Part or not
		_bExpandMfgPart = bExpandMfgPart;

		// To exclude Fastens sub-hierarchy
		if (_bExcludeFastens) {
			// Get all types derived from Fasten
			List<String> myFastenerTypes = TypesUtil.getDerivedTypesInternal(webServiceContext, "Fasten");

			// With derived types [A] the clause becomes "type != Fasten && type != A"; when
			// fastens are not excluded the field is left as it was.
			_mfgBusWhereClause = "type != Fasten";
			for (String fastenerType : myFastenerTypes) {
				_mfgBusWhereClause += " && type != " + fastenerType;
			}
		}

		INavBusObject rootMfgItem = NavBusUtil.getNavBusObjectFromPID(webServiceContext, _mfgItemID);
		String rootMfgItemType = NavBusUtil.getTypeFromNavBus(rootMfgItem);
		// A services reference root switches later scoped-mfg queries to SBOM; any other root
		// keeps MBOM.
		boolean isServicesProduct = TypesUtil.isServicesReferenceType(webServiceContext, rootMfgItemType);
		
		// Check whether rootMfgItem is a MfgItem or a Service Reference; in case of the latter; we need to find only SBOM; otherwise MBOM
		_rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom;
		if (isServicesProduct)
			_rootMfgBOMType = RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlySbom;
	}

	/**
	 * Expands one mfg level: builds node maps, bulk-loads info, resolves each child's scoped
	 * product and recurses into children that are not skipped by kind and are not scoped
	 * non-MfgPart items.
	 */
	@SuppressWarnings("unchecked")
	protected void recursiveExpandMfgBySkippingScopedSubAssemblies(INavBusTree treeStruct,
			Map<String, Object> parentMfgItemChildrenMap, String attributesToFetch) throws Exception {

		// Unlike the product walk, there is no fastener check on the parent here; children are
		// filtered by kind in the second loop instead.
		Set<INavBusConnection> immediateIstConns = treeStruct.outgoingEdgesOf(treeStruct.getTreeRoot());

		String parentOccPath = (String) parentMfgItemChildrenMap.get(OCC_PATH);
		String parentOccRIRPath = (String) parentMfgItemChildrenMap.get(OCC_RIR_PATH);

		Map<String, Object> commonImmediateMfgItemCustomDsRefMap;
		commonImmediateMfgItemCustomDsRefMap = new HashMap<>();
		// Set before the empty check so every visited node, including a leaf, has a CHILDREN map.
		parentMfgItemChildrenMap.put(CHILDREN, commonImmediateMfgItemCustomDsRefMap);

		if (immediateIstConns.size() == 0) {
			return;
		}

		// Immediate child refs
		Set<INavBusObject> immediateMfgItemChildRefNavObjs = new LinkedHashSet<>();
		Set<String> immediateMfgItemChildRefPIDs = new LinkedHashSet<>();

		// Immediate child instances
		Set<INavBusConnection> immediateMfgItemChldIstNavConns = new LinkedHashSet<>();
		Set<String> immediateMfgItemChildInstPIDs = new LinkedHashSet<>();

		// Collects refs with no entry in the scoped map yet, for one bulk scoped-product query per
		// level.
		Set<String> uniqueMfgItemRefPIDs = new HashSet<>();

		Map<String, Map<String, String>> childIDsMap = getChildRefLIDs(immediateIstConns);

		Set<INavBusConnection> cyclicUnsupportedIstConns = new HashSet<>();

		for (INavBusConnection eachIstConn : immediateIstConns) {

			// Child Containers or Reference Documents
			INavBusObject eachChildRefNavObj = eachIstConn.getTo();
			String eachRefPID = NavBusUtil.getPIDFromNavBus(eachChildRefNavObj);
			String eachIstPID = NavBusUtil.getPIDFromNavBus(eachIstConn);

			// Check for cyclic structure
			String currentRefLID = childIDsMap.get(eachRefPID).get(LOGICAL_ID);
			// Same cycle rule as the product walk: the child's LID found as a substring of the
			// parent's RIR path, with the mfg warning message.
			if (parentOccRIRPath.indexOf(currentRefLID) != -1) {
				String reference = _customCache.getRefTitleWithRevNInstTitle(eachRefPID, eachIstPID);
				final String mfgNonSupportedLogStr = CommonUtils.getNLSMessage(webServiceContext,
						"ExpandFail_CycliStructureDetected_MFG", reference, parentOccPath);

				// publish information level message
				UpdateReportUtils.addToGlobalReportWarnList(webServiceContext, mfgNonSupportedLogStr, null);

				// also publish to logfile
				_logContext.println(mfgNonSupportedLogStr, XLogger.Level.WARN);

				// Add the current instance to the cyclicConns list
				cyclicUnsupportedIstConns.add(eachIstConn);
				continue;
			}
			// Same path rules as the product walk, e.g. parent "M1" and instance M2 give "M1,M2".
			String currentOccPath = "";
			if (UIUtil.isNotNullAndNotEmpty(parentOccPath)) {
				currentOccPath = parentOccPath + "," + eachIstPID;
			} else {
				currentOccPath = eachIstPID;
			}
			// Current Occ Rir Path
			String currentOccRirPath = parentOccRIRPath + "," + eachIstPID + "," + eachRefPID + "/" + currentRefLID;
			// Every occurrence is recorded; the implement-link step later builds a complete
			// pointed path for each of these.
			mfgOccurrencePaths.add(currentOccPath);

			// ---- Make a Distinct list of Instance PIDs
			if (!mfgInstancePIDs.contains(eachIstPID)) {
				// Dedup against all earlier levels keeps each instance and ref in the link lists
				// once, which keeps their indexes aligned with the link results.
				immediateMfgItemChldIstNavConns.add(eachIstConn);
				immediateMfgItemChildInstPIDs.add(eachIstPID);
			}

			// ---- Make a Distinct list of Ref PIDs
			if (!mfgReferencePIDs.contains(eachRefPID)) {
				immediateMfgItemChildRefNavObjs.add(eachChildRefNavObj);
				immediateMfgItemChildRefPIDs.add(eachRefPID);
			}

			// Node for this occurrence; the recursion fills its CHILDREN only if it is expanded.
			Map<String, Object> eachMfgItemChildRefCustomMap = new HashMap<>();
			eachMfgItemChildRefCustomMap.put(REFERENCE_PID, eachRefPID);
			eachMfgItemChildRefCustomMap.put(OCC_PATH, currentOccPath);
			eachMfgItemChildRefCustomMap.put(OCC_RIR_PATH, currentOccRirPath);
			eachMfgItemChildRefCustomMap.put(CHILDREN, new HashMap<>());

			commonImmediateMfgItemCustomDsRefMap.put(eachIstPID, eachMfgItemChildRefCustomMap);

			// Update the children caches of the parent
			updateMfgDirectChildrenCache(parentMfgItemChildrenMap, commonImmediateMfgItemCustomDsRefMap);
			// Repeated per child with the same parent objects, so only the last identical put
			// matters.
			updateMfgFlattenedNodeMapCache(parentMfgItemChildrenMap);

			// Refs already resolved, at this or an earlier level, are not queried again.
			if (!_cacheOfScopedMfgNPrd_Map.containsKey(eachRefPID)) {
				// Collect the refs whose scoped Product is still to be fetched
				uniqueMfgItemRefPIDs.add(eachRefPID);
			}
		}

		// +++++++++ START Bulk Pulls (that need caching) at each level ++++++++++
		// ---- Bulk pull ref custom info at for each level of Traversal ----
		mfgReferencePIDs.addAll(immediateMfgItemChildRefPIDs);
		// Bulk pulls must precede the second loop, which reads ref PIDs, titles, kinds and PPR
		// subtype kinds from the cache.
		mfgRefNavObjs.addAll(immediateMfgItemChildRefNavObjs);
		_customCache.fillCacheWithRefInfoNAtts(new ArrayList<>(immediateMfgItemChildRefPIDs),
				new ArrayList<>(immediateMfgItemChildRefNavObjs));

		// ---- Bulk pull inst custom info at for each level of Traversal ----
		mfgInstancePIDs.addAll(immediateMfgItemChildInstPIDs);
		mfgIstNavConns.addAll(immediateMfgItemChldIstNavConns);
		_customCache.fillCacheWithInstInfoNAtts(new ArrayList<>(immediateMfgItemChildInstPIDs),
				new ArrayList<>(immediateMfgItemChldIstNavConns));

		List<String> refPIDListNotPresentInScopedMap = null;
		List<String> scopedPrdRefPIDs = null;

		// Both lists stay null when every child ref was already in the scoped map; the second loop
		// then resolves all of them from that map.
		if (uniqueMfgItemRefPIDs.size() > 0) {
			refPIDListNotPresentInScopedMap = new ArrayList<>(uniqueMfgItemRefPIDs);
			// Results are read back by index: for [M1, M2] a result [P1, ""] scopes M1 to P1 and
			// leaves M2 unscoped.
			scopedPrdRefPIDs = RelationNavUtilLWC.getPIDsOfProductsScopedToMfgItems(webServiceContext,
					refPIDListNotPresentInScopedMap);
		}

		// Recursively call the traversal method for its children
		immediateIstConns.removeAll(cyclicUnsupportedIstConns);

		// Second loop: records scoping in both directions, then decides whether to expand.
		for (INavBusConnection eachIstConn : immediateIstConns) {

			String currentOccIstPID = NavBusUtil.getPIDFromNavBus(eachIstConn);

			String currentOccRefPID = _customCache.getRefPID(currentOccIstPID);
			String referenceWithNInstTitle = _customCache.getRefTitleWithRevNInstTitle(currentOccRefPID,
					currentOccIstPID);

			// Both kind checks read the ref info filled by the bulk pull above.
			boolean isMfgPart = _customCache.isMfgPart(currentOccRefPID);

			boolean bIsFastenMfgPart = _customCache.isFasten(currentOccRefPID);

			String scopedPrdPID = null;

			String logMsg = "Mfg '%s' is not expanded; since it is";
			// Check whether the MfgItem is scoped to a Product
			boolean isScoped = false;
			int index = 0;
			// A ref seen before uses its cached product; others use the bulk result at the ref's
			// position in the query list.
			if (_cacheOfScopedMfgNPrd_Map.containsKey(currentOccRefPID)) {
				scopedPrdPID = _cacheOfScopedMfgNPrd_Map.get(currentOccRefPID);
				isScoped = true;
			} else {
				scopedPrdPID = scopedPrdRefPIDs.get(refPIDListNotPresentInScopedMap.indexOf(currentOccRefPID));
				isScoped = UIUtil.isNotNullAndNotEmpty(scopedPrdPID);
			}

			// Null when the cache has no PPR subtype kind for this ref; the skip check and log
			// below allow for that.
			MfgItemConstants.PPRSubTypeKind extension = (MfgItemConstants.PPRSubTypeKind) _customCache
					.getInfo(currentOccRefPID, "PPRSubTypeKind");
			// Records product-to-mfg and mfg-to-product; since the product-to-mfg list is appended
			// on each occurrence, a reused mfg ref can appear in it more than once.
			if (isScoped) {
				String referenceWithRev = _customCache.getRefTitleWithRevision(scopedPrdPID);
				logMsg = String.format(logMsg + " scoped to Product '%s'", referenceWithNInstTitle, referenceWithRev);

				// The list stored in the map is the one appended to, so an existing list grows in
				// place.
				List<String> scopedMfgRefPIDs = new ArrayList<>();
				if (_cacheOfScopedPrdNMfgs_Map.containsKey(scopedPrdPID)) {
					scopedMfgRefPIDs = _cacheOfScopedPrdNMfgs_Map.get(scopedPrdPID);
				} else {
					// Please note we always use refID in cache
					_cacheOfScopedPrdNMfgs_Map.put(scopedPrdPID, scopedMfgRefPIDs);
				}
				scopedMfgRefPIDs.add(currentOccRefPID);
				_cacheOfScopedMfgNPrd_Map.put(currentOccRefPID, scopedPrdPID);
				// Provide, Transform and MfgParts should never be treated as SAs
				if (!(extension == MfgItemConstants.PPRSubTypeKind.Provide
						|| extension == MfgItemConstants.PPRSubTypeKind.Transform || isMfgPart)) {
					// Only refs of other kinds go into the sub-assembly map.
					_cacheOfScopedSAsMfgNPrd_Map.put(currentOccRefPID, scopedPrdPID);
				}
			}

			// Provide and Transform are never expanded, whatever the flags. The log line prints
			// null as the kind when no PPRSubTypeKind is in the cache.
			if ((bIsFastenMfgPart && !_bExpandFastens)
					|| (isMfgPart && !_bExpandMfgPart)
					|| (extension == MfgItemConstants.PPRSubTypeKind.Provide
							|| extension == MfgItemConstants.PPRSubTypeKind.Transform)) {
				String logStatement = String.format("Mfg '%s' is not expanded; since it is of kind %s",
						referenceWithNInstTitle, extension == null ? null : extension.name());
				_logContext.printlnDebug(logStatement);
				continue;
			}

			// Log if this assembly is reused
			if (expandedMfgRefPIDs.contains(currentOccRefPID)) {
				// Reuse is only logged; the ref is expanded again under this occurrence if it
				// passes the check below.
				String referenceWithRev = _customCache.getRefTitleWithRevision(currentOccRefPID);
				_logContext.println(String.format("Mfg '%s' is already expanded; this is a reused assembly", referenceWithRev));
			}

			// A scoped MfgPart is still expanded when MfgPart expansion is on; any other scoped
			// item stops here.
			if (!isMfgPart && isScoped) {
				_logContext.println(logMsg);
				continue;
			}

			// One level with the mfg bus and relation clauses; fastens are filtered here only when
			// _mfgBusWhereClause was built.
			INavBusTree childLvlStructure = InstanceNavUtilLWC.getExpandResults(webServiceContext, currentOccRefPID,
					1, attributesToFetch, _mfgBusWhereClause, _mfgRelWhereClause);

			Set<INavBusConnection> childLvlIstConns = childLvlStructure
					.outgoingEdgesOf(childLvlStructure.getTreeRoot());
			if (childLvlIstConns.size() > 0) {
				String logStatement = "Mfg '%s' is expanded; it has %02d children";
				logStatement = String.format(logStatement, referenceWithNInstTitle, childLvlIstConns.size());
				_logContext.println(logStatement);
			} else {
				String logStatement = "Mfg '%s' is expanded but; it has no children";
				logStatement = String.format(logStatement, referenceWithNInstTitle);
				_logContext.println(logStatement);
			}

			// Add currentOccRefPID to expandedMfgRefPIDs set
			expandedMfgRefPIDs.add(currentOccRefPID);

			// Recurses with this child's node map, whose CHILDREN map was created in the first
			// loop.
			recursiveExpandMfgBySkippingScopedSubAssemblies(childLvlStructure,
					(Map<String, Object>) commonImmediateMfgItemCustomDsRefMap.get(currentOccIstPID),
					attributesToFetch);
		}
	}

	/**
	 * Builds a children map for a reused assembly placed under a new parent path by cloning cached
	 * nodes and rewriting their paths. The cache is looked up by ref PID and its value is read as
	 * instance PID to node map.
	 */
	private Map<String, Object> computeNGetChildrenMapOfAReusedAssembly(
			Map<String, Map<String, Object>> cacheFlattenedNodeMap, String refPIDToSearch, String newPrtOccPath,
			String newPrtOccRIRPath) {
		Map<String, Object> newlyComputedChildrenMap = new HashMap<>();
		// Throws a NullPointerException in the loop below when no entry exists for the given PID.
		Map<String, Object> existingChildrenMap = cacheFlattenedNodeMap.get(refPIDToSearch);
		Set<String> reusedCmptRefPIDs = new HashSet<>();
		// 1st get all non-reused Cmpt
		for (Entry<String, Object> entry : existingChildrenMap.entrySet()) {
			// First pass clones leaves (empty CHILDREN) with rewritten paths and only notes the
			// refs of nodes that have children.
			String instPID = entry.getKey();
			Map<String, Object> eachCmptRefInfoMap = (Map<String, Object>) entry.getValue();
			String cmptRefPID = (String) eachCmptRefInfoMap.get(REFERENCE_PID);
			Map<String, Object> childrenMap = (Map<String, Object>) eachCmptRefInfoMap.get(CHILDREN);
			if (childrenMap.isEmpty()) {
				Map<String, Object> cloneWithAdjustedAttr = getTargetChildNodeMap(eachCmptRefInfoMap, newPrtOccPath,
						newPrtOccRIRPath);
				newlyComputedChildrenMap.put(instPID, cloneWithAdjustedAttr);
			} else {
				// Recorded by ref PID, so every instance of that ref is handled in the second
				// pass.
				reusedCmptRefPIDs.add(cmptRefPID);
			}
		}
		// return early, if no reused Cmpts found
		if (reusedCmptRefPIDs.isEmpty())
			return newlyComputedChildrenMap;

		// now get reused Cmpt
		for (Entry<String, Object> entry : existingChildrenMap.entrySet()) {
			// Second pass clones each non-leaf and rebuilds its children under the new path by
			// recursion.
			String instPID = entry.getKey();
			Map<String, Object> eachCmptRefInfoMap = (Map<String, Object>) entry.getValue();
			String cmptRefPID = (String) eachCmptRefInfoMap.get(REFERENCE_PID);
			if (!reusedCmptRefPIDs.contains(cmptRefPID)) {
				continue;
			}
			Map<String, Object> cloneWithAdjustedAttr = getTargetChildNodeMap(eachCmptRefInfoMap, newPrtOccPath,
					newPrtOccRIRPath);

			String nParentOccPath = newPrtOccPath + "," + instPID;
			String nParentOccRIRPath = newPrtOccRIRPath + "," + instPID + "," + cmptRefPID + "/"
					+ _customCache.getLID(cmptRefPID);

			// Recursion goes one level down per call and ends at nodes whose children are all
			// leaves.
			Map<String, Object> newlyComputedChildrenOfEachReusedAssy = computeNGetChildrenMapOfAReusedAssembly(
					cacheFlattenedNodeMap, cmptRefPID, nParentOccPath, nParentOccRIRPath);

			cloneWithAdjustedAttr.put(CHILDREN, newlyComputedChildrenOfEachReusedAssy);
			newlyComputedChildrenMap.put(instPID, cloneWithAdjustedAttr);
		}
		return newlyComputedChildrenMap;
	}

	/**
	 * Clones a node and swaps its parent prefix for a new one. For OCC_PATH "X,Y,I" the prefix is
	 * "X,Y"; for OCC_RIR_PATH "R,I1,P1/L1,I2,P2/L2" it is everything before the second-to-last
	 * comma, "R,I1,P1/L1". OCC_PATH needs at least one comma and the RIR path at least two, or
	 * substring gets a negative end and throws.
	 */
	private Map<String, Object> getTargetChildNodeMap(Map<String, Object> eachCmptRefInfoMap, String newPrtOccPath,
			String newPrtOccRIRPath) {
		Map<String, Object> cloneWithAdjustedAttr = JavaUtils.cloneMap(_logContext, eachCmptRefInfoMap);

		// Compute and set the correct occPath
		String instOccPath = (String) eachCmptRefInfoMap.get(OCC_PATH);
		// Cut at the last comma drops the node's own instance PID.
		String prtOccPathRoot = instOccPath.substring(0, instOccPath.lastIndexOf(","));
		cloneWithAdjustedAttr.put(OCC_PATH,
				((String) cloneWithAdjustedAttr.get(OCC_PATH)).replace(prtOccPathRoot, newPrtOccPath));

		// Compute and set the correct occRirPath
		String instOccRIRPath = (String) eachCmptRefInfoMap.get(OCC_RIR_PATH);
		// Searching from one before the last comma finds the comma before this node's instance
		// PID, cutting off the ",inst,ref/LID" tail.
		String prtOccRIRPathRoot = instOccRIRPath.substring(0, instOccRIRPath.lastIndexOf(",",
				instOccRIRPath.lastIndexOf(",") - 1));
		cloneWithAdjustedAttr.put(OCC_RIR_PATH, ((String) cloneWithAdjustedAttr.get(OCC_RIR_PATH))
				.replace(prtOccRIRPathRoot, newPrtOccRIRPath));
		return cloneWithAdjustedAttr;
	}

	/**
	 * Mirrors updateProductDirectChildrenCache for the mfg tree: one children map stored under
	 * (refPID, occPath) and under refPID, where the last occurrence wins.
	 */
	protected void updateMfgDirectChildrenCache(final Map<String, Object> parentContainerChildrenMap,
			final Map<String, Object> directChildrenMap) {
		final String parentContainerReferencePID = (String) parentContainerChildrenMap.get(REFERENCE_PID);

		final String parentContainerOccPath = (String) parentContainerChildrenMap.get(OCC_PATH);
		final String parentKey = CommonUtils.generateKeyFromStringArgs(parentContainerReferencePID,
				parentContainerOccPath);

		mfgDirectChildrenCache.put(parentKey, directChildrenMap);

		// getMfgItemChildInstPIDs reads this entry for one-level queries.
		mfgDirectChildrenCacheByRefId.put(parentContainerReferencePID, directChildrenMap);
	}

	/**
	 * Mirrors the product version: the parent node is stored under (refPID, occPath) for
	 * getNodeMap lookups and for getMfgRirPaths.
	 */
	protected void updateMfgFlattenedNodeMapCache(Map<String, Object> parentMfgItemChildrenMap) {

		final String parentProductReferencePID = (String) parentMfgItemChildrenMap.get(REFERENCE_PID);
		final String parentProductOccPath = (String) parentMfgItemChildrenMap.get(OCC_PATH);

		final String parentKey = CommonUtils.generateKeyFromStringArgs(parentProductReferencePID, parentProductOccPath);

		mfgFlattenedNodeMapCache.put(parentKey, parentMfgItemChildrenMap);
	}

	/**
	 * Needs both walks done: links are fetched for the collected mfg refs and instances, and
	 * results are checked against the loaded product lists. Each flag can skip its fetch, which
	 * leaves an empty list so later steps do nothing for that link kind.
	 */
	public void fillMfgNPrdCacheWithLinksInfo(boolean bFetchSLs, boolean bFetchILs) throws Exception {
		// Local copies keep the PID order fixed for the index-aligned reads of the link results
		// that follow.
		ArrayList<String> localMfgRefPIDsList = new ArrayList<>(mfgReferencePIDs);
		ArrayList<String> localMfgInstPIDsList = new ArrayList<>(mfgInstancePIDs);

		// Sizes are taken from the field lists for the log and timing labels.
		int mfgRfSize = mfgReferencePIDs.size();
		int mfgInstSize = mfgInstancePIDs.size();

		_logContext.printlnDebug(String.format("Entering fillMfgNPrdCacheWithLinksInfo(%3d Refs, %3d Insts)...", mfgRfSize, mfgInstSize));

		/**
		 * 1.1. Fetch the Scope relation between mfgRefNavObjs and prdRefNavObjs
		 */
		long sTime_getMfgScopeLinksRelInfo = System.nanoTime();
		// Assumed to hold one entry per mfg ref in the same order, with null where a ref has no
		// scope link.
		List<LinkRelationInformation> slRelInfo = new ArrayList<>();
		if (bFetchSLs)
			slRelInfo = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(webServiceContext, localMfgRefPIDsList,
					_computeStatusSLs);
		long eTime_getMfgScopeLinksRelInfo = System.nanoTime();
		_logContext.logTimeReqdForOperation("getMfgItemScopeLinksRelInfo for " + mfgRfSize + " Refs",
				sTime_getMfgScopeLinksRelInfo, eTime_getMfgScopeLinksRelInfo);

		/**
		 * 1.2. Fetch the Implementation relation between mfgIstNavConns and
		 * prdRefNavObjs
		 */
		// Compute Implementation status for all(RFs & ITs)
		boolean[] bComputeForAllILs = _computeStatusILs;
		long sTime_getMfgItemImplementLinksRelInfo = System.nanoTime();
		// Assumed to hold one entry per mfg instance in the same order, with null where an
		// instance has no implement link.
		List<LinkRelationInformation> ilRelInfo = new ArrayList<>();
		if (bFetchILs)
			ilRelInfo = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(webServiceContext, localMfgInstPIDsList,
					bComputeForAllILs);

		long eTime_getMfgItemImplementLinksRelInfo = System.nanoTime();
		_logContext.logTimeReqdForOperation("getMfgItemImplementLinksRelInfo for " + mfgInstSize + " Insts",
				sTime_getMfgItemImplementLinksRelInfo, eTime_getMfgItemImplementLinksRelInfo);

		//// 2.0. Store the fetched Implementation and Mapping links with
		//// NavLinkRelationInformation per implementing MfgItem

		fillMfgRefCacheWithRelInfo(localMfgRefPIDsList, slRelInfo);
		// Link info must be stored first: the implement-link step below reads each instance's link
		// info back from custom data through getLinkInfo.
		fillMfgInstCacheWithRelInfo(localMfgInstPIDsList, ilRelInfo);

		/**
		 * 3. Evaluate _pntdOccPaths & _candPaths and fill in custom cache against
		 * corresponding elements of the MfgItem refs & instances.
		 */

		long sTime_updateMfgItemCache = System.nanoTime();
		// Runs after the link info is stored and before the pointed product objects are loaded
		// into the cache.
		updateMfgItemCacheWithPntedAndCandPaths(localMfgRefPIDsList, slRelInfo, localMfgInstPIDsList, ilRelInfo);
		long eTime_updateMfgItemCache = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.updateMfgItemCacheWithPntedAndCandPaths",
				sTime_updateMfgItemCache, eTime_updateMfgItemCache);

		// prdReferencePIDs(SLs) & prdInstancePIDs(ILs) should be iterated mutually
		// exclusively to pull all scoped pointedPrd objects
		long sTime_fillPointedNCandPrdInfo = System.nanoTime();

		// 3.3. Fetch refs - Bulk pull
		long sTime_updateMfgItemCache_fillPntedOccPathInfo = System.nanoTime();
		// Loads ref info for scoped products the SLs point to that are not yet in custom data.
		fillPrdCacheWithPointedPrdRefsInfo(slRelInfo);
		long eTime_updateMfgItemCache_fillPntedOccPathInfo = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.fillPointedPrdRefInfo",
				sTime_updateMfgItemCache_fillPntedOccPathInfo, eTime_updateMfgItemCache_fillPntedOccPathInfo);

		// 3.4. Fetch insts - Bulk pull
		long sTime_updateMfgItemCache_fillPntedOccPathInstsInfo = System.nanoTime();
		// Loads the pointed product instances and their refs that are not yet in custom data.
		fillPrdCacheWithPointedPrdInstsInfo(ilRelInfo);
		long eTime_updateMfgItemCache_fillPntedOccPathInstsInfo = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.fillPointedPrdInstInfo",
				sTime_updateMfgItemCache_fillPntedOccPathInstsInfo, eTime_updateMfgItemCache_fillPntedOccPathInstsInfo);

		// 3.5. Bulk update candOccPath in InstNav with CandidateMfgItems
		long sTime_updateMfgSLnILCache = System.nanoTime();
		// Writes the mfg items scoped to candidate products into those products' custom data,
		// first for scope links and then for implement links.
		updatePrdsCacheWithCandScopedMfgItemInfoForSLs(localMfgRefPIDsList, slRelInfo);
		long eTime_updateMfgSLCache = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.updatePrdCacheWithCandScpdMfgSLInfo",
				sTime_updateMfgSLnILCache, eTime_updateMfgSLCache);

		long sTime_updateMfgILCache = System.nanoTime();
		updatePrdsCacheWithCandScopedMfgItemInfoForILs(ilRelInfo);
		long eTime_updateMfgILCache = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.updatePrdCacheWithCandScpdMfgILInfo",
				sTime_updateMfgILCache, eTime_updateMfgILCache);

		long eTime_updateMfgNILCache = System.nanoTime();
		_logContext.logTimeReqdForOperation("fillMfgItemsCache.fillPointedNCandPrdInfo", sTime_fillPointedNCandPrdInfo,
				eTime_updateMfgNILCache);

		_logContext.printlnDebug("Leaving fillMfgNPrdCacheWithLinksInfo()...");
	}

	/**
	 * Stores each scope link on its mfg ref by index, then the pointed product PID when the link
	 * is solved; an empty or null link list returns at once. The parameter hides the field of the
	 * same name.
	 */
	protected void fillMfgRefCacheWithRelInfo(List<String> mfgReferencePIDs,
			List<LinkRelationInformation> mfgSLRelInfo) throws Exception {

		if (mfgSLRelInfo == null || mfgSLRelInfo.size() <= 0) {
			return;
		}

		// Expects a custom-data map for every PID; a missing one throws a NullPointerException on
		// put.
		for (int ii = 0; ii < mfgReferencePIDs.size(); ii++) {
			String eachMfgRefPID = mfgReferencePIDs.get(ii);
			Map<String, Object> eachMfgRefCustomMap = (Map<String, Object>) webServiceContext
					.getCustomData(eachMfgRefPID);

			// Index ii pairs the link with the PID, so the link list must follow the PID order.
			LinkRelationInformation linkRelnInfo = mfgSLRelInfo.get(ii);
			eachMfgRefCustomMap.put(LINK_INFO, linkRelnInfo);

			// Also fill the scoped item PID in cache if there is a valid pointed object
			fillMfgItemScopeInfo(eachMfgRefCustomMap, linkRelnInfo);
		}
	}

	/**
	 * Sets SCOPEDITEM_PID to the first pointed object of the first structure, only when that
	 * structure's solved status is true; otherwise the key is left as it was.
	 */
	@SuppressWarnings("unchecked")
	private void fillMfgItemScopeInfo(Map<String, Object> eachMfgRfCustomMap, LinkRelationInformation scopeLinkRelnInfo)
			throws Exception {
		// NavObjWithLinkReln_Info contains BusObj that is the object pointed
		// by the link
		String implementingPrdPID = null;
		// Written as an explicit comparison with true, so a null status throws when unboxed.
		if (scopeLinkRelnInfo != null
				&& true == (scopeLinkRelnInfo.getStatusIsSolved()).get(0)/* 0th Structure */) {
			List<List<INavBus>> pntedObjs = scopeLinkRelnInfo.getPointedObjects();
			// Takes the first pointed object, whereas the path-update and pointed-ref fill steps
			// take the last one.
			INavBus navBusObj = (pntedObjs.get(0 /* 0th Structure */)).get(0 /* 0th PointedObject */);
			implementingPrdPID = NavBusUtil.getPIDFromNavBus(navBusObj);
		}

		if (UIUtil.isNotNullAndNotEmpty(implementingPrdPID)) {
			eachMfgRfCustomMap.put(SCOPEDITEM_PID, implementingPrdPID);
		}
	}

	/**
	 * Stores each implement link on its mfg instance by index; a null or empty link list stores
	 * nothing, and each PID needs a custom-data map.
	 */
	private void fillMfgInstCacheWithRelInfo(List<String> mfgInstancePIDs,
			List<LinkRelationInformation> mfgILRelInfo) throws Exception {
		if (mfgILRelInfo != null && mfgILRelInfo.size() > 0) {
			for (int ii = 0; ii < mfgInstancePIDs.size(); ii++) {
				String eachMfgInstPID = mfgInstancePIDs.get(ii);
				Map<String, Object> eachMfgInstCustomMap = (Map<String, Object>) webServiceContext
						.getCustomData(eachMfgInstPID);

				LinkRelationInformation linkRelnInfo = mfgILRelInfo.get(ii);
				eachMfgInstCustomMap.put(LINK_INFO, linkRelnInfo);
			}
		}
	}

	/**
	 * Computes pointed and candidate paths for mfg refs from scope links and for mfg instances
	 * from implement links, stores them in custom data and flags whether each pointed target lies
	 * in the loaded product structure.
	 */
	protected void updateMfgItemCacheWithPntedAndCandPaths(List<String> mfgReferencePIDs,
			List<LinkRelationInformation> mfgSLRelInfo, List<String> mfgInstancePIDs,
			List<LinkRelationInformation> mfgILRelInfo) throws Exception {
		XLogger.Level level = XLogger.Level.DEBUG;
		_logContext.println("Entering updateMfgItemCacheWithPntedAndCandPaths()...", level);
		// Process all Refs - Bust off SLs
		if (mfgSLRelInfo != null) {
			// prdReferencePIDs to get correct pointedPart
			HashSet<String> distinctPrdRefPIDs = new HashSet<>(prdReferencePIDs);

			// Scope-link pass; null links are only logged, and MfgParts store a product PID where
			// other refs store a path.
			String logDetail = "";
			long sTime_updateSLs = System.nanoTime();
			// Index jj pairs each link with the mfg ref at the same position.
			for (int jj = 0; jj < mfgSLRelInfo.size(); jj++) {

				String jjStr = String.format("%03d", jj + 1);

				LinkRelationInformation eachlinkRelnInfo = mfgSLRelInfo.get(jj);
				String eachMfgRefPID = mfgReferencePIDs.get(jj);

				long sTime_eachMfgRef = System.nanoTime();
				String reference = _customCache.getRefTitleWithRevision(eachMfgRefPID);
				boolean isMfgPart = _customCache.isMfgPart(eachMfgRefPID);
				// No scope link means no pointed or candidate data is stored for this ref.
				if (eachlinkRelnInfo == null) {
					_logContext.printlnDebug(
							String.format("The item-%s '%s' doesn't have a scope link", eachMfgRefPID, reference));
				} else {
					long eTime_eachMfgRef_isKindMfgPart = System.nanoTime();
					_logContext.logTimeReqdForOperation("updateMfgCachePntdNCandInfo.isMfgPart-" + jjStr, sTime_eachMfgRef,
							eTime_eachMfgRef_isKindMfgPart);

					// If pointed occ path found, consider it as goodType; irrespective of the
					// linkStatus; otherwise it is brokenType
					long sTime_updateSLCache = System.nanoTime();
					// For an MfgPart the stored target is the scoped product ref PID, not the
					// path.
					if (isMfgPart) {
						String currentPointedOccPath = NavBusUtil.getPointedOccPath(eachlinkRelnInfo);
						String scopedPrdPID = "";
						// An empty pointed path is the broken case: the PID comes from the last
						// object of the first structure, if any.
						if (UIUtil.isNullOrEmpty(currentPointedOccPath)) {
							List<List<INavBus>> listOfPointedObjs = eachlinkRelnInfo.getPointedObjects();
							List<INavBus> eachPointedObjs = listOfPointedObjs.get(0 /* 0th Structure */);
							if (eachPointedObjs != null && 0 < eachPointedObjs.size()) {
								INavBus pointedObj = eachPointedObjs.get(eachPointedObjs.size() - 1);
								if (null != pointedObj) {
									_logContext.printlnDebug(
											String.format("The item-%s '%s' has a broken scope link", eachMfgRefPID, reference));
									scopedPrdPID = NavBusUtil.getPIDFromNavBus(pointedObj);
								} else {
									_logContext.println(
											String.format(
													"The item-%s '%s' has a broken scope link & its pointedScopedPrd is missing!",
													eachMfgRefPID, reference),
											XLogger.Level.WARN);
								}
							}
						} else {
							_logContext.printlnDebug(
									String.format("The item-%s '%s' has a good scope link", eachMfgRefPID, reference));
							// Good case: "I1,I2,P7" yields P7 as the scoped product.
							scopedPrdPID = getLastPIDFromOccPath(currentPointedOccPath);
						}

						// Checked by exact membership in the set of loaded product ref PIDs.
						if (UIUtil.isNotNullAndNotEmpty(scopedPrdPID)) {
							boolean isPrtAvailableInLoadedEBOM = isPointedRefWithinLoadedEBOM(scopedPrdPID,
									distinctPrdRefPIDs);
							setPointedPathOfMfgPart(eachMfgRefPID, scopedPrdPID, isPrtAvailableInLoadedEBOM,
									currentPointedOccPath);
						}
					} else {
						// Non-MfgPart refs store the whole pointed path.
						String currentPointedOccPath = NavBusUtil.getPointedOccPath(eachlinkRelnInfo);
						if (UIUtil.isNotNullAndNotEmpty(currentPointedOccPath)) {
							_logContext.printlnDebug(
									String.format("The item-%s '%s' has a scope link", eachMfgRefPID, reference));
							// The whole path string is looked up in the set of loaded ref PIDs, so
							// this is true only when the path equals one loaded ref PID.
							boolean isPrtAvailableInLoadedEBOM = isPointedRefWithinLoadedEBOM(currentPointedOccPath,
									distinctPrdRefPIDs);
							setPointedPath(eachMfgRefPID, currentPointedOccPath, isPrtAvailableInLoadedEBOM);
						}
					}
					long eTime_updateSLCache = System.nanoTime();
					_logContext.logTimeReqdForOperation("updateMfgCachePntdNCandInfo.setPointedPath-" + jjStr + logDetail,
							sTime_updateSLCache, eTime_updateSLCache);

					// Update the MfgItem ref with the candidate paths found within the loaded EBOM
					long sTime_updateCacheForCandPaths = System.nanoTime();
					// Candidate paths come from the link and are filtered to those the loaded
					// product structure can show.
					List<String> candidateOccPaths = NavBusUtil.getCandidateOccPaths(eachlinkRelnInfo);
					if (isMfgPart) {
						// For an MfgPart the stored candidate is the last PID of the first kept
						// path; the kept list comes from a HashSet, so which path is first is not
						// fixed.
						List<String> candPathsPresentWithinTheLoadedEBOM = getCandOccRefPathsWithinLoadedEBOM_OfMfgPart(
								candidateOccPaths, prdOccurrencePaths, distinctPrdRefPIDs);
						if (candPathsPresentWithinTheLoadedEBOM.size() > 0) {
							String scopedPrdPID = getLastPIDFromOccPath(candPathsPresentWithinTheLoadedEBOM.get(0));
							setCandidatePathsOfMfgPart(eachMfgRefPID, Arrays.asList(scopedPrdPID),
									candPathsPresentWithinTheLoadedEBOM);
						}
					} else {
						// Non-MfgPart candidates are kept when some loaded ref PID contains the
						// candidate path as a substring.
						List<String> candPathsPresentWithinTheLoadedEBOM = getCandPathsPresentWithinLoadedEBOM(
								candidateOccPaths, prdReferencePIDs);
						if (candPathsPresentWithinTheLoadedEBOM.size() > 0) {
							setCandidatePaths(eachMfgRefPID, candPathsPresentWithinTheLoadedEBOM);
						}
					}
					long eTime_updateCacheForCandPaths = System.nanoTime();
					_logContext.logTimeReqdForOperation("updateMfgCachePntdNCandInfo.setCanddPath-" + jjStr + logDetail,
							sTime_updateCacheForCandPaths, eTime_updateCacheForCandPaths);
				}
			}
			long eTime_updateSLs = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.fillSLInfo", sTime_updateSLs,
					eTime_updateSLs);
		}

		// Process all Insts - Bust off ILs
		if (mfgILRelInfo != null) {

			// Implement-link pass: first builds, for each mfg occurrence, the concatenation of the
			// pointed paths of all instances along it.
			Map<String, String> completePointedOccPathMap = new HashMap<>();

			// Build the complete pointed path of each Mfg occurrence path
			long sTime_getCompletePointedPath = System.nanoTime();
			// For "M1,M2,M3" the key is M3; if M1 points to "A" and M3 to "A,B" with no link on
			// M2, the value is "A,A,B".
			for (int ii = 0; ii < mfgOccurrencePaths.size(); ii++) {
				String[] eachPrdInstOccPaths = mfgOccurrencePaths.get(ii).split(",");
				String prdInstPID = eachPrdInstOccPaths[eachPrdInstOccPaths.length - 1];

				String completePointedOccPath = null;
				String currentPointedOccPath;
				// Reads each instance's link info back from custom data, so
				// fillMfgInstCacheWithRelInfo must have run.
				for (int jj = 0; jj < eachPrdInstOccPaths.length; jj++) {
					String currentPrdInstPID = eachPrdInstOccPaths[jj];
					LinkRelationInformation ilRelnInfo = getLinkInfo(currentPrdInstPID);
					currentPointedOccPath = null;
					if (null != ilRelnInfo) {
						currentPointedOccPath = NavBusUtil.getPointedOccPath(ilRelnInfo);
						if (UIUtil.isNotNullAndNotEmpty(currentPointedOccPath)) {
							if (completePointedOccPath != null)
								completePointedOccPath += "," + currentPointedOccPath;
							else
								completePointedOccPath = currentPointedOccPath;
						}
					}
					// If the last instance has no link info, or its pointed path comes back null,
					// the whole value becomes null, so only occurrences whose own instance points
					// somewhere keep a path.
					if (currentPrdInstPID.equals(prdInstPID)) {
						if (currentPointedOccPath == null)
							completePointedOccPath = null;
					}
				}
				// Keyed by the last instance PID, so a later occurrence of a reused instance
				// overwrites an earlier one.
				completePointedOccPathMap.put(prdInstPID, completePointedOccPath);
			}
			long eTime_getCompletePointedPath = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.getCompletePointedPath",
					sTime_getCompletePointedPath, eTime_getCompletePointedPath);

			long sTime_updateILs = System.nanoTime();
			// Index jj pairs each implement link with the mfg instance at the same position.
			for (int jj = 0; jj < mfgILRelInfo.size(); jj++) {
				LinkRelationInformation eachlinkRelnInfo = mfgILRelInfo.get(jj);
				if (eachlinkRelnInfo != null) {
					String eachMfgInstPID = mfgInstancePIDs.get(jj);

					String eachCompletePointedOccPath = completePointedOccPathMap.get(eachMfgInstPID);
					if (UIUtil.isNotNullAndNotEmpty(eachCompletePointedOccPath)) {
						// The complete path is searched as a substring of the loaded product
						// occurrence paths.
						boolean isPrtAvailableInLoadedEBOM = isPointedPathWitinLoadedEBOM(eachCompletePointedOccPath,
								prdOccurrencePaths);
						// Stores the instance's own pointed path; the complete path is used only
						// for the loaded check.
						setPointedPath(eachMfgInstPID, NavBusUtil.getPointedOccPath(eachlinkRelnInfo),
								isPrtAvailableInLoadedEBOM);
					}
					// Verify candidatePaths
					List<String> candidateOccPaths = NavBusUtil.getCandidateOccPaths(eachlinkRelnInfo);
					// Verify if any of the candPath is available within loaded prd structure
					List<String> candPathsPresentWithinTheLoadedEBOM = getCandPathsPresentWithinLoadedEBOM(
							candidateOccPaths, prdOccurrencePaths);
					// Candidates are kept when they appear as substrings of loaded product
					// occurrence paths.
					if (candPathsPresentWithinTheLoadedEBOM.size() > 0) {
						setCandidatePaths(eachMfgInstPID, candPathsPresentWithinTheLoadedEBOM);
					}
				}
			}
			long eTime_updateILs = System.nanoTime();
			_logContext.logTimeReqdForOperation("updateMfgItemCacheWithPntedAndCandPaths.fillILInfo", sTime_updateILs,
					eTime_updateILs);
		}
		_logContext.println("Leaving  updateMfgItemCacheWithPntedAndCandPaths()", level);
	}

	/**
	 * "A,B,C" gives "C"; null or empty input gives "".
	 */
	private String getLastPIDFromOccPath(String occPath) {
		String lastPID = "";
		if (UIUtil.isNotNullAndNotEmpty(occPath)) {
			String[] splt = occPath.split(",");
			lastPID = splt[splt.length - 1];
		}
		return lastPID;
	}

	/**
	 * Collects, for each non-null scope link, the last pointed object of the first structure and
	 * bulk-loads those without custom data.
	 */
	@SuppressWarnings("unchecked")
	protected void fillPrdCacheWithPointedPrdRefsInfo(List<LinkRelationInformation> mfgSLRelInfo) throws Exception {
		XLogger.Level level = XLogger.Level.DEBUG;
		_logContext.println("Entering fillCacheWithPointedPrdRefsInfo()...", level);

		List<String> listOfNecessaryPntdPrdRefPIDs = new ArrayList<>();
		List<INavBus> listOfNecessaryPntdPrdRefNavObjs = new ArrayList<>();
		for (int jj = 0; jj < mfgSLRelInfo.size(); jj++) {
			LinkRelationInformation eachlinkRelnInfo = mfgSLRelInfo.get(jj);

			if (eachlinkRelnInfo != null) {
				List<List<INavBus>> listOfPointedObjs = eachlinkRelnInfo.getPointedObjects();
				List<INavBus> eachPointedObjs = listOfPointedObjs.get(0 /* 0th Structure */);
				if (eachPointedObjs != null && 0 < eachPointedObjs.size()) {
					INavBus pointedObj = eachPointedObjs.get(eachPointedObjs.size() - 1);
					String eachPntdScopedItemPID = null;
					if (pointedObj != null) {
						eachPntdScopedItemPID = NavBusUtil.getPIDFromNavBus(pointedObj);
						// Checked before any fill, so two links pointing to the same uncached
						// product add it twice.
						if (!webServiceContext.customDataContainsKey(eachPntdScopedItemPID)) {
							listOfNecessaryPntdPrdRefNavObjs.add(pointedObj);
							listOfNecessaryPntdPrdRefPIDs.add(eachPntdScopedItemPID);
						}
					}
				}
			}
		}

		// Called even when both lists are empty.
		_customCache.fillCacheWithRefInfoNAtts(listOfNecessaryPntdPrdRefPIDs, listOfNecessaryPntdPrdRefNavObjs);
		_logContext.println("Leaving  fillCacheWithPointedPrdRefsInfo()", level);
	}

	/**
	 * Takes the instance PID of each non-empty pointed path, fetches connections for those not in
	 * custom data, and loads both the instances and their refs.
	 */
	private void fillPrdCacheWithPointedPrdInstsInfo(List<LinkRelationInformation> mfgILRelInfo) throws Exception {
		XLogger.Level level = XLogger.Level.DEBUG;
		_logContext.println("Entering fillCacheWithPointedPrdInstsInfo()...", level);

		List<INavBus> listOfNecessaryPntdPrdInstNavConns = new ArrayList<>();
		List<String> listOfNecessaryPntdPrdRefPIDs = new ArrayList<>();
		List<INavBus> listOfNecessaryPntdPrdRefNavObjs = new ArrayList<>();

		// 1a. Fill the cache on demand with their DS ref info
		List<String> listOfUnavailablePointedInstPID = mfgILRelInfo.stream()
												.map(linkInfo -> NavBusUtil.getPointedOccPath(linkInfo))
												.filter(UIUtil::isNotNullAndNotEmpty)
												.map(eachPointedOccPath -> CommonUtils.getInstPIDFromOccPath(eachPointedOccPath))
												.filter(instPID -> !webServiceContext.customDataContainsKey(instPID))
												.collect(Collectors.toCollection(ArrayList::new));

		// The instance PIDs and the fetched connections are passed together, so the fetch must
		// return connections in input order.
		if (!listOfUnavailablePointedInstPID.isEmpty()) {
			List<INavBusConnection> listOfPntdPrdInstNavConns = NavBusUtil.getListOfNavBusConnectionsFromPIDs(webServiceContext,
					listOfUnavailablePointedInstPID);
			for (INavBusConnection navConn : listOfPntdPrdInstNavConns) {
				listOfNecessaryPntdPrdInstNavConns.add(navConn);
				// Get references of instances to map
				INavBusObject refNavObj = navConn.getTo();

				String eachPntdInstRefPID = NavBusUtil.getPIDFromNavBus(refNavObj);
				listOfNecessaryPntdPrdRefPIDs.add(eachPntdInstRefPID);
				listOfNecessaryPntdPrdRefNavObjs.add(refNavObj);
			}
			// Refs are filled before instances, in the same order as the instance fill.
			_customCache.fillCacheWithRefInfoNAtts(listOfNecessaryPntdPrdRefPIDs, listOfNecessaryPntdPrdRefNavObjs);
			_customCache.fillCacheWithInstInfoNAtts(listOfUnavailablePointedInstPID, listOfNecessaryPntdPrdInstNavConns);
		}
		_logContext.println("Leaving  fillCacheWithPointedPrdInstsInfo()", level);
	}

	/**
	 * Substring match against every loaded path; lists over 2500 entries are searched with a
	 * parallel stream.
	 */
	private Boolean isPointedPathWitinLoadedEBOM(String objPathsToCheck, List<String> loadedPaths) {
		return (loadedPaths.size() > 2500 ? loadedPaths.parallelStream() : loadedPaths.stream())
				.anyMatch(loadedPath -> loadedPath.contains(objPathsToCheck));
	}

	/**
	 * Exact set membership, unlike the substring check above.
	 */
	private boolean isPointedRefWithinLoadedEBOM(String objPathsToCheck, Set<String> loadedPaths) {
		return loadedPaths.contains(objPathsToCheck);
	}
	
	/**
	 * For each scope link finds one candidate scoped product in the loaded product structure, then
	 * looks up the mfg items scoped to all of them in one query.
	 */
	private void updatePrdsCacheWithCandScopedMfgItemInfoForSLs(List<String> mfgReferencePIDs,
			List<LinkRelationInformation> mfgSLRelInfo) throws Exception {
		XLogger.Level level = XLogger.Level.DEBUG;
		_logContext.println("Entering updatePrdsCacheWithCandScopedMfgItemInfoForSLs()...", level);
		Set<String> prdInstIDs = new HashSet<>();
		// Index jj pairs each link with the mfg ref at the same position.
		for (int jj = 0; jj < mfgSLRelInfo.size(); jj++) {
			String logDetail = "";
			String jjStr = String.format("%03d", jj + 1);

			LinkRelationInformation eachlinkRelnInfo = mfgSLRelInfo.get(jj);
			List<String> candidateOccPaths = NavBusUtil.getCandidateOccPaths(eachlinkRelnInfo);

			String scopedPrdPID = null;
			String eachMfgRefPID = mfgReferencePIDs.get(jj);

			long sTime_eachMfgRef = System.nanoTime();
			boolean isMfgPart = _customCache.isMfgPart(eachMfgRefPID);
			long eTime_eachMfgRef_isKindMfgPart = System.nanoTime();
			_logContext.logTimeReqdForOperation("updatePrdCacheMfgSLInfo.isMfgPart-" + jjStr, sTime_eachMfgRef,
					eTime_eachMfgRef_isKindMfgPart);

			// Collect the scoped Product found within the loaded EBOM
			long sTime_getCandPathsWithinLoadedEBOM = System.nanoTime();
			// MfgPart: the last PID of the first candidate path kept.
			if (isMfgPart) {
				logDetail += "-MfgPart";
				List<String> candidateOccPathsWthnLoadedEBOM = getCandOccRefPathsWithinLoadedEBOM_OfMfgPart(
						candidateOccPaths, prdOccurrencePaths, new HashSet<String>(prdReferencePIDs));
				if (candidateOccPathsWthnLoadedEBOM.size() > 0) {
					scopedPrdPID = getLastPIDFromOccPath(candidateOccPathsWthnLoadedEBOM.get(0));
				}
			} else {
				logDetail += "-NonMfgPart";
				List<String> candidateOccPathsWthnLoadedEBOM = getCandPathsPresentWithinLoadedEBOM(candidateOccPaths,
						prdReferencePIDs);
				if (candidateOccPathsWthnLoadedEBOM.size() > 0) {
					// Non-MfgPart: the first kept candidate path string itself is passed as the
					// product ID.
					scopedPrdPID = candidateOccPathsWthnLoadedEBOM.get(0);
				}
			}
			long eTime_getCandPathsWithinLoadedEBOM = System.nanoTime();
			_logContext.logTimeReqdForOperation("updatePrdCacheMfgSLInfo.getCandPathsWithinLoadedEBOM-" + jjStr + logDetail,
					sTime_getCandPathsWithinLoadedEBOM, eTime_getCandPathsWithinLoadedEBOM);

			// Collected in a set, so a product found for several links is queried once.
			if (scopedPrdPID != null) {
				prdInstIDs.add(scopedPrdPID);
			}
		}

		// 1. Get Scoped object
		if (prdInstIDs.size() > 0) {
			// The query is skipped when no candidate was found.
			long sTime_DBCallToFetchSLs = System.nanoTime();
			updatePrdsCacheWithCandScopedMfgItemInfo(prdInstIDs);
			long eTime_DBCallToFetchSLs = System.nanoTime();
			_logContext.logTimeReqdForOperation("updatePrdCacheMfgSLInfo.DBCallToFetchSLs(" + prdInstIDs.size() + ")",
					sTime_DBCallToFetchSLs, eTime_DBCallToFetchSLs);
		}

		_logContext.println("Leaving  updatePrdsCacheWithCandScopedMfgItemInfoForSLs()", level);
	}

	/**
	 * For each implement link takes the first candidate path found in the loaded occurrence paths,
	 * turns its last instance PID into a ref ID and looks up scoped mfg items for all of them at
	 * once.
	 */
	private void updatePrdsCacheWithCandScopedMfgItemInfoForILs(List<LinkRelationInformation> mfgILRelInfo)
			throws Exception {
		XLogger.Level level = XLogger.Level.DEBUG;
		_logContext.println("Entering updatePrdsCacheWithCandScopedMfgItemInfoForILs()...", level);
		Set<String> prdInstIDs = new HashSet<>();
		for (int jj = 0; jj < mfgILRelInfo.size(); jj++) {
			LinkRelationInformation eachlinkRelnInfo = mfgILRelInfo.get(jj);

			List<String> candidateOccPaths = NavBusUtil.getCandidateOccPaths(eachlinkRelnInfo);
			// Verify if any of the candPath is available within loaded prd structure
			List<String> candPathsPresentWithinTheLoadedEBOM = getCandPathsPresentWithinLoadedEBOM(candidateOccPaths,
					prdOccurrencePaths);
			if (candPathsPresentWithinTheLoadedEBOM.size() > 0) {
				// Bulk call to get Scoped object
				String candPath = candPathsPresentWithinTheLoadedEBOM.get(0);
				// "I1,I2" gives I2, an instance PID, which is then resolved to its reference ID.
				String[] eachPrdInstOccPaths = candPath.split(",");
				String scopedMfgordingPID = eachPrdInstOccPaths[eachPrdInstOccPaths.length - 1];
				String scopedPrdRefID = NavBusUtil.getRefIDFromPID(webServiceContext, scopedMfgordingPID);
				prdInstIDs.add(scopedPrdRefID);
			}
		}

		// 1. Get Scoped object
		if (prdInstIDs.size() > 0) {
			// Skipped when no candidate lies in the loaded structure.
			updatePrdsCacheWithCandScopedMfgItemInfo(prdInstIDs);
		}

		_logContext.println("Leaving  updatePrdsCacheWithCandScopedMfgItemInfoForILs()", level);
	}

	/**
	 * Queries mfg items scoped to the given product PIDs and stores each non-empty result list as
	 * SCOPEDITEM_PID on that product's custom data.
	 */
	protected void updatePrdsCacheWithCandScopedMfgItemInfo(Set<String> prdInstIDs) throws Exception {
		if (prdInstIDs.size() == 0)
			return;
		List<String> lisOfNecessaryPrdInstPIDs = new ArrayList<>(prdInstIDs);

		// Results align with the input order: for [P1, P2] a result [[M1, M2], []] stores [M1, M2]
		// on P1 and leaves P2 unchanged.
		List<List<String>> scopedPrdPIDsList = RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext,
				lisOfNecessaryPrdInstPIDs, _rootMfgBOMType);

		// Products without custom data are skipped.
		for (int jj = 0; jj < lisOfNecessaryPrdInstPIDs.size(); jj++) {
			String eachPrdInstPID = lisOfNecessaryPrdInstPIDs.get(jj);
			List<String> scoptedItemPIDList = scopedPrdPIDsList.get(jj);
			if (scoptedItemPIDList != null && scoptedItemPIDList.size() > 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> eachPrdRefCustomMap = (Map<String, Object>) webServiceContext
						.getCustomData(eachPrdInstPID);
				if (eachPrdRefCustomMap != null) {
					eachPrdRefCustomMap.put(SCOPEDITEM_PID, scoptedItemPIDList);
				}
			}
		}
	}

	/**
	 * Keeps each candidate that appears as a substring of any loaded entry; a HashSet removes
	 * duplicates, so the returned order is not fixed.
	 */
	protected List<String> getCandPathsPresentWithinLoadedEBOM(List<String> objPathsToCheck, List<String> loadedPaths)
			throws Exception {
		Set<String> candPathsPresentWithinTheLoadedEBOM = new HashSet<>();
		for (int jj = 0; jj < objPathsToCheck.size(); jj++) {
			String eachVisiblePath = objPathsToCheck.get(jj);
			for (int kk = 0; kk < loadedPaths.size(); kk++) {
				// E.g. candidate "I1,I2" is kept when "I1,I2,I3" is loaded.
				if (loadedPaths.get(kk).contains(eachVisiblePath))
					candPathsPresentWithinTheLoadedEBOM.add(eachVisiblePath);
			}
		}
		// Empty input on either side returns an empty list.
		List<String> listOfCandPathsNotScoped = new ArrayList<>(candPathsPresentWithinTheLoadedEBOM);
		return listOfCandPathsNotScoped;
	}
	
	/**
	 * Keeps only the CandPaths of a MfgPart that are part of the loaded EBOM; since the EBOM is lazily loaded,
	 * some of the CandPaths may not be valid within it.
	 * @param objPathsToCheck
	 * @param loadedPaths
	 * @param loadedRefPathsSet
	 * @throws Exception
	 */
	private List<String> getCandOccRefPathsWithinLoadedEBOM_OfMfgPart(List<String> objPathsToCheck,
			List<String> loadedPaths, Set<String> loadedRefPathsSet) throws Exception {
		// A HashSet collects the matches, so each candidate appears once whatever the number of
		// loaded paths it matches.
		Set<String> candOccRefPathsWithinLoadedEBOM = new HashSet<>();
		for (int i = 0; i < objPathsToCheck.size(); i++)
		{
			String eachCandOccPath = objPathsToCheck.get(i);
			// The last PID is the part's product ref; the rest is its parent path.
			String pID_Of_Part = getLastPIDFromOccPath(eachCandOccPath);
			
			String eachCandOccRefPath_EventuallyWillFormedUsing_AssignedPIDs = "";
			// String.replace removes every ",P" occurrence, so "I1,I2,P" becomes "I1,I2"; a
			// single-element path keeps "" as its parent.
			if (eachCandOccPath.contains(",")) {
				// Remove last PID to get the path till parent PID
				eachCandOccRefPath_EventuallyWillFormedUsing_AssignedPIDs = eachCandOccPath
						.replace("," + pID_Of_Part, "");
			}
			
			// No parent path: kept when the part ref itself is loaded.
			if (UIUtil.isNullOrEmpty(eachCandOccRefPath_EventuallyWillFormedUsing_AssignedPIDs)) {
				if(loadedRefPathsSet.contains(pID_Of_Part))
					candOccRefPathsWithinLoadedEBOM.add(eachCandOccPath);
			} else {
				// Kept when the parent path and a loaded path contain one another and the part ref
				// is loaded, e.g. parent "I1,I2" with loaded "I1,I2,I3".
				for (int kk = 0; kk < loadedPaths.size(); kk++) {
					String eachLoadedRefPath = loadedPaths.get(kk);
					// If there is an intersecting Occurence Ref Path and the last PID is loaded; then consider it as valid candPath
					if ((eachLoadedRefPath.contains(eachCandOccRefPath_EventuallyWillFormedUsing_AssignedPIDs)
							|| eachCandOccRefPath_EventuallyWillFormedUsing_AssignedPIDs.contains(eachLoadedRefPath))
							&& loadedRefPathsSet.contains(pID_Of_Part)) {
						candOccRefPathsWithinLoadedEBOM.add(eachCandOccPath);
					}
				}
			}
		}
		List<String> listOfCandOccRefPathsWithinLoadedEBOM = new ArrayList<>(candOccRefPathsWithinLoadedEBOM);
		return listOfCandOccRefPathsWithinLoadedEBOM;
	}

	/**
	 * Stores the pointed path and its loaded flag; does nothing when the object has no custom
	 * data.
	 */
	private void setPointedPath(String eachMfgRefPID, String completePointedOccPath, boolean isSet) {
		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRfCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgRefPID);
		if (eachMfgRfCustomMap != null) {
			eachMfgRfCustomMap.put(POINTED_PATH, completePointedOccPath);
			eachMfgRfCustomMap.put(IS_POINTED_PATH_LOADED, isSet);
		}
	}

	/**
	 * Stores the pointed product PID, its loaded flag and the pointed path it came from, which is
	 * empty in the broken case.
	 */
	private void setPointedPathOfMfgPart(String eachMfgRefPID, String pointedPrdRefPID, boolean isPrtAvailableInLoadedEBOM,
			String pointedOccRefPath) {
		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRfCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgRefPID);
		if (eachMfgRfCustomMap != null) {
			eachMfgRfCustomMap.put(POINTED_PATH, pointedPrdRefPID);
			eachMfgRfCustomMap.put(IS_POINTED_PATH_LOADED, isPrtAvailableInLoadedEBOM);
			eachMfgRfCustomMap.put(POINTED_OCCREF_PATH, pointedOccRefPath);
		}
	}

	/**
	 * Replaces any earlier candidate list; no-op without custom data.
	 */
	private void setCandidatePaths(String eachMfgRefPID, List<String> completeCandidateOccPath) {
		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRfCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgRefPID);
		if (eachMfgRfCustomMap != null) {
			eachMfgRfCustomMap.put(CANDIDATE_PATHS, completeCandidateOccPath);
		}
	}

	/**
	 * Stores the scoped product PID list and the kept candidate paths side by side.
	 */
	private void setCandidatePathsOfMfgPart(String eachMfgRefPID, List<String> completeCandidateOccPath,
			List<String> candidateOccRefPaths) {
		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRfCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgRefPID);
		if (eachMfgRfCustomMap != null) {
			eachMfgRfCustomMap.put(CANDIDATE_PATHS, completeCandidateOccPath);
			eachMfgRfCustomMap.put(CANDIDATE_OCCREF_PATHS, candidateOccRefPaths);
		}
	}

	/**
	 * Null when the object has no custom data or no value; the stored value must be a String or
	 * the cast throws.
	 */
	private String getStringValue(String eachMfgObjPID, String key) {
		String result = null;

		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRefCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgObjPID);
		if (eachMfgRefCustomMap != null) {
			result = (String) eachMfgRefCustomMap.get(key);
		}
		return result;
	}

	/**
	 * Boolean.TRUE.equals yields false for a missing map, a missing key or a non-Boolean value.
	 */
	private boolean getBooleanValue(String eachMfgObjPID, String key) throws Exception {
		boolean result = false;

		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRefCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgObjPID);
		if (eachMfgRefCustomMap != null) {
			result = Boolean.TRUE.equals(eachMfgRefCustomMap.get(key));
		}
		return result;
	}

	/**
	 * The stored value must be a List, or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getStringListValue(String eachMfgObjPID, String key) {
		List<String> result = null;
		Map<String, Object> eachMfgRefCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgObjPID);
		if (eachMfgRefCustomMap != null) {
			result = (List<String>) eachMfgRefCustomMap.get(key);
		}
		// A new empty list is returned but not stored, so adding to it changes nothing in the
		// cache; a stored list is returned as is.
		if (result == null) {
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * For an MfgPart ref this is a product PID; for other refs and for instances it is an
	 * occurrence path.
	 */
	public String getPointedPath(String eachMfgObjPID) throws Exception {
		return getStringValue(eachMfgObjPID, POINTED_PATH);
	}

	/**
	 * False when no scope or implement link set the flag.
	 */
	public boolean isPointedPathLoaded(String eachMfgObjPID) throws Exception {
		return getBooleanValue(eachMfgObjPID, IS_POINTED_PATH_LOADED);
	}

	/**
	 * For an MfgPart ref this list holds one scoped product PID; for other objects it holds
	 * occurrence paths.
	 */
	public List<String> getCandidatePaths(String eachMfgObjPID) throws Exception {
		return getStringListValue(eachMfgObjPID, CANDIDATE_PATHS);
	}

	public List<String> getCandidateOccRefPaths(String eachMfgObjPID) throws Exception {
		return getStringListValue(eachMfgObjPID, CANDIDATE_OCCREF_PATHS);
	}

	/**
	 * Reads the String form written for mfg refs; calling it for a product whose value is a List
	 * throws on the cast.
	 */
	public String getScopedProductPID(String eachMfgObjPID) {
		return getStringValue(eachMfgObjPID, SCOPEDITEM_PID);
	}

	/**
	 * Reads the List form written for product refs; empty list when none.
	 */
	public List<String> getScopedMfgItemPIDs(String eachMfgObjPID) {
		return getStringListValue(eachMfgObjPID, SCOPEDITEM_PID);
	}

	/**
	 * True whenever a non-empty scoped product PID was stored, which fillMfgItemScopeInfo does
	 * only for a solved first structure.
	 */
	public boolean isMfgScopedGoodOrBroken(String eachMfgObjPID) {
		return UIUtil.isNotNullAndNotEmpty(getScopedProductPID(eachMfgObjPID));
	}

	/**
	 * Returns the link stored by the fill methods, or null when there is none.
	 */
	public LinkRelationInformation getLinkInfo(String eachMfgObjPID) {
		LinkRelationInformation result = null;

		@SuppressWarnings("unchecked")
		Map<String, Object> eachMfgRefCustomMap = (Map<String, Object>) webServiceContext.getCustomData(eachMfgObjPID);
		if (eachMfgRefCustomMap != null) {
			result = (LinkRelationInformation) eachMfgRefCustomMap.get(LINK_INFO);
		}
		return result;
	}

	/**
	 * Returns the live list, so changes by the caller affect the checks that use it.
	 */
	public List<String> getLoadedPrdRefPIDs() {
		return prdReferencePIDs;
	}

	public List<String> getLoadedPrdOccPaths() {
		return prdOccurrencePaths;
	}

	/**
	 * Live list, in the order the mfg walk found the instances.
	 */
	public List<String> getMfgInstPIDs() {
		return mfgInstancePIDs;
	}

	/**
	 * Returns the RIR path of every node below the mfg root at any depth with each "/LID" suffix
	 * removed, e.g. "R,I1,P1/L1" becomes "R,I1,P1".
	 */
	public List<String> getMfgRirPaths() {
		List<String> retOccRirPaths = new ArrayList<>();

		List<String> occRirPaths = new ArrayList<>();
		Set<Entry<String, Map<String, Object>>> flattenedChildrenEntries = mfgFlattenedNodeMapCache.entrySet();
		for (Entry<String, Map<String, Object>> eachEntry : flattenedChildrenEntries) {
			Map<String, Object> eachOccRefCustomMap = eachEntry.getValue();
			String occRirPath = (String) eachOccRefCustomMap.get(OCC_RIR_PATH);
			occRirPaths.add(occRirPath);
		}
		List<String> replacedRirPaths = new ArrayList<>();
		Map<String, Object> wholeTree = mfgItemAndItsChildrenMap;
		// An empty occurrence path matches the root by PID alone.
		Map<String, Object> mfgItemChildren = getChildrenMap(_rootMfgItemID, "", wholeTree);

		// -1 as expected depth means no depth limit.
		List<String> rirPaths = getChildRIRPaths(mfgItemChildren, 0, -1);
		for (int index = 0; index < rirPaths.size(); index++) {
			String eachRIRPath = rirPaths.get(index);
			// Elements without "/" are kept unchanged; others keep only the part before "/".
			String[] splits = eachRIRPath.split(",");
			StringJoiner sj = new StringJoiner(",");
			for (String eachPath : splits) {
				if (!eachPath.contains("/")) {
					sj.add(eachPath);
				} else {
					String[] temps = eachPath.split("/");
					String replacedPath = temps[0];
					sj.add(replacedPath);
				}
			}
			replacedRirPaths.add(sj.toString());
		}
		retOccRirPaths.addAll(replacedRirPaths);
		return retOccRirPaths;
	}

	/**
	 * Returns instance PIDs below a mfg ref: levels 1 reads the by-ref cache (last occurrence of
	 * that ref), others search the tree by PID (first node found). levels 2 gives children and
	 * grandchildren, -1 gives all.
	 */
	public List<String> getMfgItemChildInstPIDs(String parentMfgItemRefPID, int levels) throws Exception {
		Map<String, Object> children = new HashMap<>();
		// Falls back to the tree when the ref has no by-ref entry, e.g. a leaf that was never a
		// parent.
		if (levels == 1 && mfgDirectChildrenCacheByRefId.containsKey(parentMfgItemRefPID)) {
			children = mfgDirectChildrenCacheByRefId.get(parentMfgItemRefPID);
		} else {
			// Null occurrence path means the first node with this PID wins.
			Map<String, Object> wholeTree = mfgItemAndItsChildrenMap;
			children = getChildrenMap(parentMfgItemRefPID, null, wholeTree);
		}
		int childDepth = 0;
		List<String> childInsts = getChildInstPIDs(children, childDepth, levels);
		return childInsts;
	}

	/**
	 * Collects OCC_PATH of each child node; a null map gives an empty list and non-map values are
	 * skipped.
	 */
	private List<String> extractOccPathsFromChildrenMap(Map<String, Object> childrenMap) {
		List<String> childPaths;
		if (childrenMap != null) {
			childPaths = childrenMap.values().stream()
						.filter(childObject -> (childObject instanceof Map)).map(childObject -> (Map<String, Object>) childObject)
						.map(childCustomDsMap -> (String) childCustomDsMap.get(OCC_PATH))
						.collect(Collectors.toCollection(ArrayList::new));
		} else {
			childPaths = new ArrayList<>();
		}
		return childPaths;
	}

	/**
	 * levels 1 needs the exact (ref, occPath) key and returns an empty list when it is missing;
	 * other values walk the tree to that depth.
	 */
	public List<String> getMfgItemChildOccPaths(String parentMfgItemRefPID, String parentOccPath, int levels) {
		if (levels == 1) {
			Map<String, Object> childrenMap = mfgDirectChildrenCache.get(CommonUtils.generateKeyFromStringArgs(parentMfgItemRefPID, parentOccPath));
			return extractOccPathsFromChildrenMap(childrenMap);
		} else {
			Map<String, Object> wholeTree = mfgItemAndItsChildrenMap;
			Map<String, Object> children = getChildrenMap(parentMfgItemRefPID, parentOccPath, wholeTree);
			int childDepth = 0;
			List<String> childOccPaths = getChildOccPaths(children, childDepth, levels);
			return childOccPaths;
		}
	}

	/**
	 * Same as the mfg version but on the product caches and tree.
	 */
	public List<String> getProductChildOccPaths(String parentPrdPID, String parentOccPath, int levels) {
		if (levels == 1) {
			Map<String, Object> childrenMap = prdDirectChildrenCache.get(CommonUtils.generateKeyFromStringArgs(parentPrdPID, parentOccPath));
			return extractOccPathsFromChildrenMap(childrenMap);
		} else {
			Map<String, Object> wholeTree = productAndItsChildrenMap;
			Map<String, Object> children = getChildrenMap(parentPrdPID, parentOccPath, wholeTree);
			int childDepth = 0;
			List<String> childOccPaths = getChildOccPaths(children, childDepth, levels);
			return childOccPaths;
		}
	}

	/**
	 * Returns the found node's CHILDREN map, or a new empty map when no node matches.
	 */
	private Map<String, Object> getChildrenMap(String parentRefPID, String parentOccPath, Map<String, Object> wholeTree) {
		Map<String, Object> childMap = new HashMap<>();
		Map<String, Object> reqdMap = getNodeMap(parentRefPID, parentOccPath, wholeTree);
		if (reqdMap != null) {
			childMap = (Map<String, Object>) reqdMap.get(CHILDREN);
		}
		return childMap;
	}

	/**
	 * Depth-first search for a node by ref PID and, if given, exact occurrence path; it tries the
	 * flattened caches before descending into children.
	 */
	private Map<String, Object> getNodeMap(String refPIDToSearch, String occPathToSearch,
			Map<String, Object> wholeTree) {
		Map<String, Object> reqdMap = null;

		String nodeRefPID = (String) wholeTree.get(REFERENCE_PID);
		String nodeOccPath = (String) wholeTree.get(OCC_PATH);

		// PIDs compare case-insensitively; occurrence paths compare exactly.
		if (nodeRefPID.equalsIgnoreCase(refPIDToSearch)) {
			// PID matched
			if (UIUtil.isNotNullAndNotEmpty(occPathToSearch)) {
				// A PID match with a different occurrence path returns null without searching this
				// node's children.
				if (occPathToSearch.equals(nodeOccPath)) {
					// Node matched
					reqdMap = wholeTree;
				}
			} else {
				reqdMap = wholeTree;
			}
		} else {
			// Looks in both flattened caches, which hold only nodes that have children, so leaves
			// are found by the tree search.
			Object tempMap = (Map<String, Object>) JavaUtils
					.getFromAnyMap(CommonUtils.generateKeyFromStringArgs(refPIDToSearch, occPathToSearch), prdFlattenedNodeMapCache,
							mfgFlattenedNodeMapCache);
			// First child subtree that finds a match wins.
			if (tempMap == null) {
				Map<String, Object> children = (Map<String, Object>) wholeTree.get(CHILDREN);
				Iterator<String> itr = children.keySet().iterator();
				while (itr.hasNext()) {
					String instPID = itr.next();
					Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
					reqdMap = getNodeMap(refPIDToSearch, occPathToSearch, childNodeMap);
					if (reqdMap != null) {
						break;
					}
				}
			} else {
				reqdMap = (Map<String, Object>) tempMap;
			}
		}
		return reqdMap;
	}
	
	/**
	 * Adds all child keys, then recurses while the next depth is below expectedDepth: with 2 it
	 * returns children and grandchildren, with -1 every level, with 0 or 1 only children. Direct
	 * children come first, then each subtree in turn.
	 */
	private List<String> getChildInstPIDs(Map<String, Object> children, int currentDepth, int expectedDepth) {
		List<String> instPIDs = new ArrayList<>();
		instPIDs.addAll(children.keySet());
		currentDepth++;
		// Each child map needs a CHILDREN entry, which every node built by the walks has.
		if (expectedDepth == -1 || currentDepth < expectedDepth) {
			Iterator<String> iterator = children.keySet().iterator();
			while (iterator.hasNext()) {
				String instPID = iterator.next();
				Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
				Map<String, Object> grandChildren = (Map<String, Object>) childNodeMap.get(CHILDREN);
				List<String> subInstPIDs = getChildInstPIDs(grandChildren, currentDepth, expectedDepth);
				instPIDs.addAll(subInstPIDs);
			}
		}
		return instPIDs;
	}
	
	/**
	 * Same depth rule as getChildInstPIDs but collects OCC_PATH values.
	 */
	private List<String> getChildOccPaths(Map<String, Object> children, int currentDepth, int expectedDepth) {
		List<String> instPIDs = new ArrayList<>();
		Iterator<String> iterator = children.keySet().iterator();
		while (iterator.hasNext()) {
			String instPID = iterator.next();
			Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
			String occPath = (String) childNodeMap.get(OCC_PATH);
			instPIDs.add(occPath);
		}
		currentDepth++;
		if (expectedDepth == -1 || currentDepth < expectedDepth) {
			iterator = children.keySet().iterator();
			while (iterator.hasNext()) {
				String instPID = iterator.next();
				Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
				Map<String, Object> grandChildren = (Map<String, Object>) childNodeMap.get(CHILDREN);
				List<String> occPaths = getChildOccPaths(grandChildren, currentDepth, expectedDepth);
				instPIDs.addAll(occPaths);
			}
		}
		return instPIDs;
	}
	
	/**
	 * Same depth rule as getChildInstPIDs but collects OCC_RIR_PATH values.
	 */
	private List<String> getChildRIRPaths(Map<String, Object> children, int currentDepth, int expectedDepth) {
		List<String> occRIRPaths = new ArrayList<>();
		Iterator<String> iterator = children.keySet().iterator();
		while (iterator.hasNext()) {
			String instPID = iterator.next();
			Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
			String occRIRPath = (String) childNodeMap.get(OCC_RIR_PATH);
			occRIRPaths.add(occRIRPath);
		}
		currentDepth++;
		if (expectedDepth == -1 || currentDepth < expectedDepth) {
			iterator = children.keySet().iterator();
			while (iterator.hasNext()) {
				String instPID = iterator.next();
				Map<String, Object> childNodeMap = (Map<String, Object>) children.get(instPID);
				Map<String, Object> grandChildren = (Map<String, Object>) childNodeMap.get(CHILDREN);
				List<String> occRIRPaths2 = getChildRIRPaths(grandChildren, currentDepth, expectedDepth);
				occRIRPaths.addAll(occRIRPaths2);
			}
		}
		return occRIRPaths;
	}

	/**
	 * Finds the first product node whose REFERENCE_PID matches the given ID and returns its
	 * occurrence path; returns "" for null or empty input.
	 */
	public String getPrdOccPath(String pntdProductInstPID) throws Exception {

		String prdOccPath = "";
		if (UIUtil.isNotNullAndNotEmpty(pntdProductInstPID)) {
			Map<String, Object> wholeTree = productAndItsChildrenMap;
			// No occurrence path is given, so only the PID decides the match.
			Map<String, Object> reqdPrdNodeMap = getNodeMap(pntdProductInstPID, null, wholeTree);
			if (pntdProductInstPID.equalsIgnoreCase((String) reqdPrdNodeMap.get(REFERENCE_PID)))
				prdOccPath = (String) reqdPrdNodeMap.get(OCC_PATH);
		}
		return prdOccPath;
	}
	
	/**
	 * Pointed product path of PIDs to the info maps of the mfg instances implementing it; each
	 * info map holds "prdOccPathPIDs", "prdOccPathLIDs" and "mfgInstancePIDs".
	 */
	private Map<String, List<Map<String, String>>> _pntdOccPathAndItsImplemetingMfgItemInfo;
	/**
	 * Per-instance path info from MfgItemPathUtil, grouped into the map above by
	 * preparePointedPathsCache.
	 */
	private Map<String, Map<String, String>> _mfgInstNItsILPathInfo = null;
	
	/**
	 * Needs the mfg walk done and should run before the product walk, whose pointed-path check
	 * reads this index; entries are only appended, so a second call adds duplicates.
	 */
	public void preparePointedPathsCache() throws Exception {
		ArrayList<String> refInstPIDsArrayList = new ArrayList<>(mfgInstancePIDs);
		_mfgInstNItsILPathInfo = MfgItemPathUtil.getMfgInstsPathInfo(webServiceContext, refInstPIDsArrayList);
		for (String key : _mfgInstNItsILPathInfo.keySet()) {
			Map<String, String> pntdOccPathInstInfo = _mfgInstNItsILPathInfo.get(key);
			String pntdPrdPaths = pntdOccPathInstInfo.get("prdOccPathPIDs");

			List<Map<String, String>> mfgInfoList = null;
			// Instances pointing to the same product path share one list.
			if (_pntdOccPathAndItsImplemetingMfgItemInfo.containsKey(pntdPrdPaths)) {
				mfgInfoList = _pntdOccPathAndItsImplemetingMfgItemInfo.get(pntdPrdPaths);
			} else {
				mfgInfoList = new ArrayList<>();
				_pntdOccPathAndItsImplemetingMfgItemInfo.put(pntdPrdPaths, mfgInfoList);
			}
			mfgInfoList.add(pntdOccPathInstInfo);
		}
		_logContext.println("_pntdOccPathAndItsImplemetingMfgItemInfo: " + _pntdOccPathAndItsImplemetingMfgItemInfo);
	}
	
	/**
	 * Matches pointed paths that end with the given ID.
	 */
	public Map<String, List<String>> getImplementingMfgInstInfo(String prdPid) {
		return getImplementingMfgInstInfo(prdPid, true);
	}

	/**
	 * Collects the mfg instances whose pointed product path matches the ID, into three parallel
	 * lists. With true, the group's PID path or the map's LID path must end with the ID; with
	 * false, containing it is enough.
	 */
	protected Map<String, List<String>> getImplementingMfgInstInfo(String prdPidOrLidOfPntdPrdOcc, boolean isMatchableWithPIDAttempt) {
		_logContext.println("Entering getImplementingMfgInstInfo(" + prdPidOrLidOfPntdPrdOcc + ")...");
		Map<String, List<String>> retMfgInfoMap = new HashMap<>();
		List<String> reqdMfgIdsList = new ArrayList<String>();
		List<String> prdPntdOccPaths = new ArrayList<String>();
		List<String> prdPntdOccPathsLIDs = new ArrayList<String>();

		retMfgInfoMap.put("mfgInstancePIDs", reqdMfgIdsList);
		retMfgInfoMap.put("prdOccPathPIDs", prdPntdOccPaths);
		retMfgInfoMap.put("prdOccPathLIDs", prdPntdOccPathsLIDs);

		int count = 1;
		int count1 = 1;
		// count numbers the groups and count1 the matches, only for the log.
		for (String eachPntdPrdOccPath : _pntdOccPathAndItsImplemetingMfgItemInfo.keySet()) {
			List<Map<String, String>> mfgInfoMapsList = _pntdOccPathAndItsImplemetingMfgItemInfo.get(eachPntdPrdOccPath);

			// Get the requested mfgInfoMap
			for (int i = 0; i < mfgInfoMapsList.size(); i++) {
				Map<String, String> mfgInfoMap = mfgInfoMapsList.get(i);
				String prdOccPathLIDs = mfgInfoMap.get("prdOccPathLIDs");
				String prdOccPathPID = "";
				// Key "P1,P2" matches "P2" here but not "P1"; the contains mode below matches
				// both.
				if (isMatchableWithPIDAttempt) {
					if (eachPntdPrdOccPath.endsWith(prdPidOrLidOfPntdPrdOcc)) {
						_logContext.println("  ===> prdOccPath matched with PID: " + eachPntdPrdOccPath);
						prdOccPathPID = eachPntdPrdOccPath;
					} else if (prdOccPathLIDs.endsWith(prdPidOrLidOfPntdPrdOcc)) {
						_logContext.println("  ===> prdOccPath didn't matched any PID, but with LID..." + prdOccPathLIDs);
						prdOccPathPID = prdOccPathLIDs;
					}
				} else {
					// A PID match is on the group key, so every map in that group matches; the LID
					// match is per map.
					if (eachPntdPrdOccPath.contains(prdPidOrLidOfPntdPrdOcc)) {
						_logContext.println("  ===> prdOccPath matched with PID: " + eachPntdPrdOccPath);
						prdOccPathPID = eachPntdPrdOccPath;
					} else if (prdOccPathLIDs.contains(prdPidOrLidOfPntdPrdOcc)) {
						_logContext.println("  ===> prdOccPath didn't matched any PID, but with LID..." + prdOccPathLIDs);
						prdOccPathPID = prdOccPathLIDs;
					}
				}

				// An empty result means neither path matched for this map.
				if (!prdOccPathPID.isEmpty()) {
					_logContext.println(String.format("  ===> mfgInstInfoMap-%d found for prdOccPath-%d (%s): ", count1++, count, prdOccPathPID) + mfgInfoMap);

					String mfgOccPathPIDs = mfgInfoMap.get("mfgInstancePIDs");
					reqdMfgIdsList.add(mfgOccPathPIDs);

					String prdOccPathPIDs = mfgInfoMap.get("prdOccPathPIDs");
					prdPntdOccPaths.add(prdOccPathPIDs);

					String prdOccPathLIDs1 = mfgInfoMap.get("prdOccPathLIDs");
					prdPntdOccPathsLIDs.add(prdOccPathLIDs1);
				}
			}
			count++;
		}
		if (reqdMfgIdsList.isEmpty()) {
			_logContext.println("  ===> No matching prdOccPath found & thus no implementingItem too!");
		}
		_logContext.println("Leaving getImplementingMfgInstInfo(" + prdPidOrLidOfPntdPrdOcc + ") with result: " + retMfgInfoMap);
		return retMfgInfoMap;
	}

	@SuppressWarnings("unlikely-arg-type")
	protected boolean isInstPIDPartOfAnyPointedOccPaths(String refInstPID, String refInstLID) {
		// Uses contains matching, so an instance anywhere along a pointed path counts, not only at
		// its end.
		boolean result = false;
		_logContext.printlnDebug(String.format("Start isInstPIDPartOfAnyPointedOccPaths(%s, %s)", refInstPID, refInstLID));
		_logContext.printlnDebug("Getting Mfgs implementing the pointedPrdInstance...");
		Map<String, List<String>> implementingMfgInstInfoWithResultSet = getImplementingMfgInstInfo(refInstPID, false);
		// Retries with the LID when no path contains the PID.
		if (implementingMfgInstInfoWithResultSet.get("mfgInstancePIDs").size() <= 0) {
			_logContext.println(String.format("-----> Implementing item not found with PID, trying with LID !"));
			implementingMfgInstInfoWithResultSet = getImplementingMfgInstInfo(refInstLID, false);
		}
		List<String> implementingMfgInstances = implementingMfgInstInfoWithResultSet.get("mfgInstancePIDs");
		_logContext.printlnDebug("No of Mfgs obtained implemeting the pointedPrdInst: " + implementingMfgInstances.size());
		if (!implementingMfgInstances.isEmpty()) {
			result = true;
		}
		_logContext.printlnDebug("End isInstPIDPartOfAnyPointedOccPaths() with result: " + result);
		return result;
	}
	
	/**
	 * Queries mfg items scoped to each ref and puts an entry for every ref, an empty list when
	 * none, so callers can read size() for any queried ref.
	 */
	protected void getMfgsScopedToPrdsFromDB(Set<String> nonScopedPrdRefPIDsToCheck, Map<String, List<String>> refPIDVsMfgsPIDsMap) throws Exception {
		List<String> prdRefPIDs = new ArrayList<String>(nonScopedPrdRefPIDsToCheck);
		List<List<String>> mfgs = RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext, prdRefPIDs, _rootMfgBOMType);
		for (int i = 0; i < prdRefPIDs.size(); i++) {
			String prdPID = prdRefPIDs.get(i);
			List<String> mfgPIDs = mfgs.get(i);
			List<String> list = new ArrayList<>();
			// For [P1, P2] with results [[M1], null], P1 maps to [M1] and P2 to an empty list.
			if (mfgPIDs != null && !mfgPIDs.isEmpty()) {
				refPIDVsMfgsPIDsMap.put(prdPID, mfgPIDs);
			} else {
				refPIDVsMfgsPIDsMap.put(prdPID, list);
			}
		}
	}
	
	/**
	 * Returns the live key set of the index built by preparePointedPathsCache.
	 */
	public Set<String> getAllPointedPrdOccPath_PIDs() {
		return _pntdOccPathAndItsImplemetingMfgItemInfo.keySet();
	}
	
	/**
	 * When two instances point to the same PID path, the LID path of the later one is kept.
	 */
	public Map<String, String> getAllPointedPrdOccPathIDs_PIDnLID() {
		Map<String, String> pntOccPathIDs_PIDnLID = new HashMap<>();
		for (String pntdPrdInstID : _mfgInstNItsILPathInfo.keySet()) {
			Map<String, String> pntdOccPathInstInfo = _mfgInstNItsILPathInfo.get(pntdPrdInstID);
			pntOccPathIDs_PIDnLID.put(pntdOccPathInstInfo.get("prdOccPathPIDs"), pntdOccPathInstInfo.get("prdOccPathLIDs"));

		}
		return pntOccPathIDs_PIDnLID;
	}

	/**
	 * Ref PID at the target end of an instance connection.
	 */
	protected String getChildRefPID(INavBusConnection navBusCon) {
		return NavBusUtil.getPIDFromNavBus(navBusCon.getTo());
	}
	
	/**
	 * One query for the logical ID of all child refs; callers read the result as ref PID to
	 * attribute name to value. A ref used by several instances appears in the query once per
	 * instance.
	 */
	protected Map<String, Map<String, String>> getChildRefLIDs(Set<INavBusConnection> existingIstConns) throws Exception {
		List<String> childRefPIDs = new ArrayList<>();
		existingIstConns.forEach(eachQryConn -> {
			childRefPIDs.add(getChildRefPID(eachQryConn));
		});
		List<String> attList = new ArrayList<String>();
		attList.add("logicalid");
		// The literal matches LOGICAL_ID, the key the walks use to read the value.
		return AttributesUtilLWC.getRefAttributeValues_ByADK(webServiceContext, childRefPIDs, attList);
	}
}
