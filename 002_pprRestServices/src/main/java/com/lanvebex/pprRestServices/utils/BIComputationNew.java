/*
 * Computes a status for each manufacturing item or occurrence of given manufacturing roots, and an
 * assignment status for each product occurrence of given product roots. computeBIStatus reads the
 * input, pairs each manufacturing root with a product root through its scope link, and fills one
 * expand cache per paired root. It then walks each manufacturing tree level by level: scope links
 * of child references are processed before implement links of child instances, and scope-good
 * sub-assemblies get their own later pass. Each pass writes into per-pass containers that
 * initializeContainers resets, and populateGlobalReturnResult merges them into global maps that
 * are only ever added to. Roots left unpaired are handled last and get NotApplicable statuses for
 * their whole trees.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.Exceptions.BIException;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.MfgItemStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ProductStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ImplementedChange;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

public class BIComputationNew {

	/**
	 * Tells the two link kinds apart; getLinkType yields 0 or 1, and that integer is what
	 * getMfgItemAndProductStatus compares against to pick its branch.
	 */
	private enum LinkType {
		ScopeLink(0), ImplementLink(1);

		private Integer _link;

		private LinkType(Integer link) {
			_link = link;
		}

		public Integer getLinkType() {
			return _link;
		}

	}

	// WebServiceContext
	private LogContext _logContext = null;
	/**
	 * The context supplies logging, the phantom configuration and optional custom data; the
	 * constructor reads it once.
	 */
	private WebServiceContext _webServiceContext;
	private UpdateReport updateReportHelper = null;

	/* Input Data */
	private List<String> _givenPrdRootPidsList;
	/**
	 * Both given-root lists are mutable copies of the input: validateGivenRoots removes the paired
	 * roots from them and then clears them.
	 */
	private List<String> _givenMfgRootPidsList;
	/**
	 * Maps a root PID to its configuration filter; readInputData adds an empty string for every
	 * given root without one, so a lookup by a given root PID is not null.
	 */
	private Map<String, String> _engCfgFilterMap = new HashMap<>();
	private Map<String, String> _mfgCfgFilterMap = new HashMap<>();

	/* Switches */
	private int _iExpandLevel = -1;
	/**
	 * Besides enabling sub-assembly passes, this switch decides error handling: when false,
	 * biComputation_ErrHandler throws and the whole computation stops at the first failure.
	 */
	private boolean _bIncludeScopedSubAssemblies = true; // when true=> consider ScopedSubAssemblies during the MBOM
															// Update
	private boolean _bAbsPrdOccPathForScopedSubAssemblies = true;
	private boolean _bExcludeFasteners = true;
	private boolean _bExpandFasteners = false;
	private boolean _bExcludeWIPPrds = false;
	private boolean _bExcludeFastens = true;
	private boolean _bExpandFastens = false;
	private boolean _bExpandMfgPart = false;
	private boolean _bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM = false;

	/**
	 * The scoped mfg and prd lists are parallel: index i of one pairs with index i of the other,
	 * so both loops over them and fillExpandCache_ErrorHandler must keep their sizes and order in
	 * step.
	 */
	private List<String> _scopedMfgRootPidsList = new ArrayList<String>();
	private List<String> _scopedPrdRootPidsList = new ArrayList<String>();
	private List<String> _unScopedMfgRootPidsList = new ArrayList<String>();
	private List<String> _unScopedPrdRootPidsList = new ArrayList<String>();
	/**
	 * When set, root pairing compares logical ids (LIDs) instead of exact PIDs and substitutes the
	 * matching given root PID.
	 */
	private boolean _areRootsBroken;

	private DeclarativeXmlPhantomCfg _phantomConfig = null;
	private MfgItemUtil _mfgItemUtil = null;

	private CustomCache _customCache = null;

	/**
	 * Holds one expand cache per manufacturing root or scope-good sub-assembly PID;
	 * _mfgNPrdExpandCache points at the cache in current use, and most lookups in this class go
	 * through that field, so it must be set before each pass.
	 */
	private Map<String, MfgNPrdExpCache_BIModeUpdate> _mapRootMfgNItsExpandCache;
	private MfgNPrdExpCache_BIModeUpdate _mfgNPrdExpandCache = null; // Update when switching to a new RootMfg

	/**
	 * Global maps collect results of all passes and roots; the computation maps hold only the
	 * current pass and are replaced by initializeContainers.
	 */
	private Map<String, Object> _globalReturnReslutForMfg = null;
	private Map<String, Object> _globalReturnReslutForPrd = null;

	private Map<String, Object> _computationReslutForMfg = null; // Containers for the current computation
	private Map<String, Object> _computationReslutForPrd = null;

	/**
	 * The _listScopeGood lists are parallel: index i across the mfg PIDs, prd PIDs, prd occurrence
	 * paths, aggregated-by paths and mfg occurrence paths describes one scope-good sub-assembly.
	 * The two sets mirror the prd entries for lookups, and the two scope-broken lists are parallel
	 * as well.
	 */
	private List<String> _listScopeBrokenMfgRefPids = null;
	private List<String> _listScopeGoodMfgSubAsslyPids = null;
	private List<String> _listScopeGoodPrdSubAsslyPids = null;
	private List<String> _listScopeGoodPrdSubAsslyOccPaths = null;
	private List<String> _listScopeGoodMfgSubAsslyAggByPaths = null;
	private List<String> _listScopeGoodMfgSubAsslyOccPaths = null;
	private List<String> _listNonScopedMfgSubAsslyPids = null;
	private List<String> _globalListNonScpdMfgSubAsslyPids = null;
	private Set<String> _setScopeGoodPrdSubAsslyPids;
	private Set<String> _setScopeGoodPrdSubAsslyOccPaths;
	private List<String> _listScopeBrokenMfgOccPaths = null;
	/**
	 * Process occurrence paths of implement links found rerouted; it is never reset, so implement
	 * links below such a path in any later pass are short-circuited to NotApplicable and
	 * NotAssigned.
	 */
	private List<String> _globalListImplBrokenMfgOccPaths = null;
	/**
	 * The top-level root of the pass in progress; caches for scope-good sub-assemblies are built
	 * from this root's cache.
	 */
	private String _scopedMfgRootPid = new String();
	/**
	 * Memo of computed intermediate product statuses, keyed by reference PID and occurrence path;
	 * it is not reset between passes, so an entry computed once is reused for the rest of the
	 * instance's life.
	 */
	private Map<String, ProductStatus> intmdProductStatusCache = new HashMap<>();

	/**
	 * Comes from the context's custom data under "mfgItemsUpdateReportInfo"; when absent it stays
	 * null and every report write is skipped.
	 */
	private Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
	private List<String> newPrdOccPathsInReport = null;

	/**
	 * Types whose computed manufacturing status is forced to NotApplicable at the end of
	 * getMfgItemAndProductStatus.
	 */
	private Set<String> readOnlyTypes_Process = new LinkedHashSet<>();

	/* Constructor */
	public BIComputationNew(WebServiceContext wsContext) {
		// The report map is taken by cast from the context's custom data, so entries put into it
		// later land in that same map object.
		this._webServiceContext = wsContext;
		this._logContext = wsContext.getLogContext();
		this._mfgItemUtil = new MfgItemUtil(wsContext);
		this._customCache = new CustomCache(wsContext);
		this._phantomConfig = wsContext.getDeclarativeXmlPhantomCfg();

		// Global containers are created only here, so repeated calls on one instance add to
		// earlier results rather than start empty.
		this._mapRootMfgNItsExpandCache = new HashMap<>();
		_globalReturnReslutForMfg = new HashMap<>();
		_globalReturnReslutForPrd = new HashMap<>();
		_globalListNonScpdMfgSubAsslyPids = new ArrayList<>();
		_globalListImplBrokenMfgOccPaths = new ArrayList<>();

		if (wsContext.customDataContainsKey("mfgItemsUpdateReportInfo")) {
			this.mfgItemsUpdateReportInfo = (Map<String, Map<String, Object>>) wsContext
					.getCustomData("mfgItemsUpdateReportInfo");
		}
		this.updateReportHelper = new UpdateReport(_webServiceContext);
	}

	/* Input Data */
	private void readInputData(Map<String, Object> input) {
		// "ebomIds" and "mbomIds" must be present as lists; a missing key ends in a
		// NullPointerException, and each element is turned into a String with toString.
		this._givenPrdRootPidsList = ((List<?>) input.get("ebomIds")).stream().map(Object::toString)
				.collect(Collectors.toCollection(ArrayList::new));
		this._givenMfgRootPidsList = ((List<?>) input.get("mbomIds")).stream().map(Object::toString)
				.collect(Collectors.toCollection(ArrayList::new));

		/* Engineering Config Filter */
		if (input.containsKey("engConfigFilter")) {
			Map<String, String> engCfgFilterMap = (Map<String, String>) input.get("engConfigFilter");
			// A supplied filter map is used as the same object, so the putIfAbsent loop below adds
			// entries to the caller's map.
			if (engCfgFilterMap != null) // we need to do this check for scenario providing rootIds but not
											// engConfigFilter
				_engCfgFilterMap = engCfgFilterMap;
		}
		// To add empty key for root Ids not providing engConfigFilter
		for (String rootPrdPid : _givenPrdRootPidsList) {
			// Example: ebomIds [P1, P2] with engConfigFilter {P1: "c1"} leaves {P1: "c1", P2: ""},
			// so later get calls for either root return a value.
			_engCfgFilterMap.putIfAbsent(rootPrdPid, "");
		}

		/* Manufacturing Config Filter */
		if (input.containsKey("mfgConfigFilter")) {
			Map<String, String> mfgCfgFilterMap = (Map<String, String>) input.get("mfgConfigFilter");
			if (mfgCfgFilterMap != null) // we need to do this check for scenario providing rootIds but not
											// mfgConfigFilter
				_mfgCfgFilterMap = mfgCfgFilterMap;
		}
		for (String rootMfgPid : _givenMfgRootPidsList) {
			_mfgCfgFilterMap.putIfAbsent(rootMfgPid, "");
		}

		/* Computation Performance Switches */
		if (input.containsKey("includeScopedSubAssemblies"))
			_bIncludeScopedSubAssemblies = (Boolean) input.get("includeScopedSubAssemblies");
		// Switch values are cast to Boolean and unboxed, so a non-Boolean value throws
		// ClassCastException and a null value throws NullPointerException; absent keys keep the
		// field defaults.
		if (input.containsKey("absPrdOccPathForScopedSubAssemblies"))
			_bAbsPrdOccPathForScopedSubAssemblies = (Boolean) input.get("absPrdOccPathForScopedSubAssemblies");
		if (input.containsKey("areRootsBroken"))
			_areRootsBroken = (Boolean) input.get("areRootsBroken");

		/* Switch to enable or disable Fasteners Expansion */
		if (input.containsKey("excludeFasteners"))
			this._bExcludeFasteners = (Boolean) input.get("excludeFasteners");
		if (input.containsKey("expandFasteners"))
			this._bExpandFasteners = (Boolean) input.get("expandFasteners");

		/* Switch to enable or disable Fastening Relationship Expansion */
		if (input.containsKey("excludeFastens"))
			this._bExcludeFastens = (Boolean) input.get("excludeFastens");
		if (input.containsKey("expandFastens"))
			this._bExpandFastens = (Boolean) input.get("expandFastens");
		/* Switch to enable or disable Mfg. Part Expansion */
		if (input.containsKey("expandMfgParts"))
			this._bExpandMfgPart = (Boolean) input.get("expandMfgParts");

		if (input.containsKey("excludeScopedPrdSAsHavingNoRespMfgSAsInMBOM"))
			this._bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM = (Boolean) input
					.get("excludeScopedPrdSAsHavingNoRespMfgSAsInMBOM");

		if (input.containsKey("excludeWIPProducts"))
			this._bExcludeWIPPrds = (Boolean) input.get("excludeWIPProducts");
	}

	/**
	 * Starts a fresh pass: every per-pass result map and list is replaced, so the previous pass
	 * must already have been merged by populateGlobalReturnResult. The global lists and the
	 * intermediate status memo are not touched.
	 */
	private void initializeContainers() {
		_computationReslutForMfg = new HashMap<>();
		_computationReslutForPrd = new HashMap<>();
		_listScopeBrokenMfgRefPids = new ArrayList<>();
		_listScopeBrokenMfgOccPaths = new ArrayList<>();
		_listScopeGoodMfgSubAsslyPids = new ArrayList<>();
		_listScopeGoodPrdSubAsslyPids = new ArrayList<>();
		_setScopeGoodPrdSubAsslyPids = new HashSet<>();
		_listScopeGoodPrdSubAsslyOccPaths = new ArrayList<>();
		_setScopeGoodPrdSubAsslyOccPaths = new HashSet<>();

		_listScopeGoodMfgSubAsslyAggByPaths = new ArrayList<>();
		_listScopeGoodMfgSubAsslyOccPaths = new ArrayList<>();
		_listNonScopedMfgSubAsslyPids = new ArrayList<>();
		newPrdOccPathsInReport = new ArrayList<>();
	}

	/**
	 * Manufacturing results are merged with putAll, so a key from a later pass overwrites an
	 * earlier one; product results go through the JavaUtils merge helper, whose handling of keys
	 * present in both maps decides which status survives. Intermediate assemblies found in this
	 * pass are recorded so the unscoped step skips them.
	 */
	private void populateGlobalReturnResult() {
		_globalReturnReslutForMfg.putAll(_computationReslutForMfg);
		_globalReturnReslutForPrd = JavaUtils
				.mergeMapsByIgnoringDupKeysPresentInSecondMap(_globalReturnReslutForPrd, _computationReslutForPrd);
		_globalListNonScpdMfgSubAsslyPids.addAll(_listNonScopedMfgSubAsslyPids);
	}

	/**
	 * This function takes input parameters and computes Mfg. and Prd. Items [Split
	 * to SL,IL] Update Status
	 * 
	 * @param input which contains the following parameters : { "ebomIds" : <list of
	 *              product root id's> "mbomIds" : <list of mfg item root id's>
	 *              "engConfigFilter" : <optional JSON object with product and
	 *              context Id> "mfgConfigFilter" : <optional JSON object with mfg
	 *              item and context Id> }
	 * @return {
	 *         <MfgItemsUpdateStatus>: {<Lowest level 'IL-Instance Occurrence'
	 *         path>:{"status":'status'}}
	 *         }
	 * @throws Exception
	 */

	public Map<String, Object> GetMfgItemUpdateStatus(Map<String, Object> input) throws Exception {

		// All three public entry points run the same full computation and differ only in which
		// global maps they wrap in the returned result.
		computeBIStatus(input);
		Map<String, Object> resultMfg = new HashMap<String, Object>();
		resultMfg.put("MfgItemsUpdateStatus", _globalReturnReslutForMfg);

		return resultMfg;
	}

	/**
	 * Returns product assignment statuses keyed by product occurrence path or reference PID, under
	 * "ProductsAssignmentStatus".
	 */
	public Map<String, Object> GetProductAssignmentStatus(Map<String, Object> input) throws Exception {
		computeBIStatus(input);
		Map<String, Object> resultPrd = new HashMap<String, Object>();
		resultPrd.put("ProductsAssignmentStatus", _globalReturnReslutForPrd);

		return resultPrd;
	}

	/**
	 * Returns both global maps, under the same keys the two single-status entry points use.
	 */
	public Map<String, Object> GetAllBIStatus(Map<String, Object> input) throws Exception {
		computeBIStatus(input);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("MfgItemsUpdateStatus", _globalReturnReslutForMfg);
		result.put("ProductsAssignmentStatus", _globalReturnReslutForPrd);
		return result;
	}

	private void computeBIStatus(Map<String, Object> input) throws Exception {

		_logContext.println("Start ComputeBIStatus...");
		// The read-only process types are reloaded on each call, before any status is computed.
		this.readOnlyTypes_Process = TypesUtil.getProcessReadOnlyTypes(_webServiceContext);

		// Read Input Data
		readInputData(input);

		// Validate & Fill Expand Cache for Given Roots
		validateGivenRoots();

		/** EXPAND & CACHE FILLING STARTS **/
		long timeBefore = System.nanoTime();

		// Only pairs whose four expand and cache steps all succeed stay in the scoped lists, so
		// the loop below sees only fully cached roots.
		fillExpandCacheForScopeGoodRoots();

		long timeAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(": Expand & Fill Cache", timeBefore, timeAfter);

		/** EXPAND & CACHE FILLING ENDS **/

		/** COMPUTATION STARTS **/
		timeBefore = System.nanoTime();

		// Each paired root starts a recursive pass with the root PID as the aggregated-by path, an
		// empty product prefix and a null manufacturing prefix; the null prefix marks a root call
		// for error labelling.
		for (int i = 0; i < _scopedMfgRootPidsList.size(); i++) {

			String mfgItemPid = _scopedMfgRootPidsList.get(i);
			String prdItemPid = _scopedPrdRootPidsList.get(i);
			MfgNPrdExpCache_BIModeUpdate expandCache = _mapRootMfgNItsExpandCache.get(mfgItemPid);
			_scopedMfgRootPid = mfgItemPid;
			computeStatusForScopedParentsRecursive(mfgItemPid, prdItemPid, expandCache, _scopedPrdRootPidsList,
					mfgItemPid, "", null);
		}

		timeAfter = System.nanoTime();
		_logContext.logTimeReqdForOperation(": BI Computation", timeBefore, timeAfter);
		/** COMPUTATION ENDS **/

		// compute mfg item status for unscoped given roots
		computeStatusForUnScopedParents();

		_logContext.printMapOnDebugLevelWithValue("MfgItem BIStatus Map", _globalReturnReslutForMfg);
		_logContext.printMapOnDebugLevelWithValue("Product BIStatus Map", _globalReturnReslutForPrd);
		_logContext.println("End ComputeBIStatus");
	}

	/**
	 * This function validates given roots, whether they have scopes or not
	 * 
	 * @param no inputs
	 * @return void
	 */

	private void validateGivenRoots() throws Exception {

		// Every given manufacturing root gets an expand cache here, whether or not it pairs;
		// unscoped roots reuse that cache later. A failing root is only logged unless the switch
		// makes biComputation_ErrHandler throw.
		for (String mfgItemPid : _givenMfgRootPidsList) {
			try {

				_mfgNPrdExpandCache = addNewExpandCacheToGlobalMapWithRootMfgInfo(mfgItemPid);
				// getRootScopedPrdPID reads link information from _mfgNPrdExpandCache, which is
				// why the field is set to the new cache on the line before.
				String mapsToPrdItemPid = getRootScopedPrdPID(mfgItemPid, _givenPrdRootPidsList);
				if (UIUtil.isNotNullAndNotEmpty(mapsToPrdItemPid)) {
					_scopedMfgRootPidsList.add(mfgItemPid);
					_scopedPrdRootPidsList.add(mapsToPrdItemPid);
				}
			} catch (Exception exception) {
				String mfgLogFriendlyTitle = _customCache.getRefTitleWithRevision(mfgItemPid);
				biComputation_ErrHandler("BICompErr_RootMfgValidation", new String[] { mfgLogFriendlyTitle }, exception);
			}
		}

		// unscoped mfg and prd given roots
		_givenMfgRootPidsList.removeAll(_scopedMfgRootPidsList);
		// Example: mbomIds [M1, M2] and ebomIds [P1, P2] with M1 scoped to P1 leave scoped lists
		// [M1]/[P1] and unscoped lists [M2]/[P2]; the given lists end up empty.
		_givenPrdRootPidsList.removeAll(_scopedPrdRootPidsList);
		_unScopedMfgRootPidsList.addAll(_givenMfgRootPidsList);
		_unScopedPrdRootPidsList.addAll(_givenPrdRootPidsList);
		_givenMfgRootPidsList.clear();
		_givenPrdRootPidsList.clear();

	}

	private MfgNPrdExpCache_BIModeUpdate addNewExpandCacheToGlobalMapWithRootMfgInfo(String rootMfgItemPID)
			throws Exception {
		// The cache is keyed by root PID, so a root PID given twice replaces its earlier cache.
		MfgNPrdExpCache_BIModeUpdate lExpandCache = new MfgNPrdExpCache_BIModeUpdate(_webServiceContext,
				_bIncludeScopedSubAssemblies, true);
		lExpandCache.fillCacheWithRootMfgItemInfo(rootMfgItemPID);
		_mapRootMfgNItsExpandCache.put(rootMfgItemPID, lExpandCache);
		return lExpandCache;
	}

	/**
	 * A sub-assembly cache is derived from the cache of its top-level root, which must already be
	 * in the map; callers add it only when the sub-assembly PID has no cache yet.
	 */
	private MfgNPrdExpCache_BIModeUpdate addNewExpandCacheToGlobalMapWithSubAsslyInfo(String rootMfgItemPID,
			String subAsslyPID) throws Exception {

		MfgNPrdExpCache_BIModeUpdate lRootExpandCache = _mapRootMfgNItsExpandCache.get(rootMfgItemPID);
		MfgNPrdExpCache_BIModeUpdate lNewExpandCache = new MfgNPrdExpCache_BIModeUpdate(_webServiceContext,
				_bIncludeScopedSubAssemblies, true);
		lNewExpandCache.fillCacheWithSubAssyMfgItemInfo(subAsslyPID, lRootExpandCache);
		_mapRootMfgNItsExpandCache.put(subAsslyPID, lNewExpandCache);

		return lNewExpandCache;
	}

	/**
	 * This function calls MfgExpand & ProductExpand functions and fills the
	 * MfgProductExpandCache for the corresponding Roots
	 * 
	 * @param no inputs
	 * @return void
	 */

	private void fillExpandCacheForScopeGoodRoots() throws Exception {

		_logContext.println("Start fillExpandCacheForScopeGoodRoots");

		// Each pair runs four steps in order: expand the mfg tree, expand the product tree, fill
		// the product cache, fill the mfg cache. Any failure drops the pair from both lists.
		for (int i = 0; i < _scopedMfgRootPidsList.size(); i++) {

			String mfgItemPid = _scopedMfgRootPidsList.get(i);
			String prdItemPid = _scopedPrdRootPidsList.get(i);
			_mfgNPrdExpandCache = _mapRootMfgNItsExpandCache.get(mfgItemPid);

			// Titles are read before the try blocks so the error handlers can name the failing
			// root.
			String prdItemRootTitle = _customCache.getRefTitleWithRevision(prdItemPid);
			String mfgItemRootTitle = _customCache.getRefTitleWithRevision(mfgItemPid);

			try {
				_mfgNPrdExpandCache.expandMfgItemDBMode(mfgItemPid, 0, _mfgCfgFilterMap.get(mfgItemPid),
						_bExcludeFastens, _bExpandFastens, _bExpandMfgPart);
			} catch (Exception e) {
				fillExpandCache_ErrorHandler("MBOMUpdateFail_DuringExpand", "RootMfgItem", mfgItemRootTitle, e,
						mfgItemPid, prdItemPid);
				// Removal shifts later pairs down one place, so stepping i back keeps the next
				// pair from being skipped. Example: [M1, M2, M3] with M2 failing at i = 1 leaves
				// [M1, M3], i becomes 0 and the loop increment moves it to 1, which is M3.
				i--; // the current root was removed from the lists
				continue;
			}

			// Expand Product
			try {
				_mfgNPrdExpandCache.expandProductDBMode(prdItemPid, 0, _engCfgFilterMap.get(prdItemPid),
						_bExcludeFasteners, _bExpandFasteners, _bExcludeWIPPrds,
						_bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM);
			} catch (Exception e) {
				fillExpandCache_ErrorHandler("MBOMUpdateFail_DuringExpand", "RootProduct", prdItemRootTitle, e, mfgItemPid,
						prdItemPid);
				i--;
				continue;
			}

			// Create product expand cache
			try {
				_mfgNPrdExpandCache.fillProductsCache(true);
			} catch (Exception e) {
				fillExpandCache_ErrorHandler("MBOMUpdateFail_ExpandCacheCreation", "RootProduct", prdItemRootTitle, e, mfgItemPid,
						prdItemPid);
				i--;
				continue;
			}

			try {
				_mfgNPrdExpandCache.fillMfgItemsCache(true, true, true);
			} catch (Exception e) {
				fillExpandCache_ErrorHandler("MBOMUpdateFail_ExpandCacheCreation", "RootMfgItem", mfgItemRootTitle, e,
						mfgItemPid, prdItemPid);
				i--;
				continue;
			}
		}

		_logContext.println("End fillExpandCacheForScopeGoodRoots");
	}

	/**
	 * Both lists are trimmed by value so their index pairing stays aligned; if the message handler
	 * throws, the removal never runs and the exception ends the computation.
	 */
	private void fillExpandCache_ErrorHandler(String errorMessageKey, String mfgItemType, String mfgItemTitle,
			Exception exception, String mfgItemPid, String prdItemPid) {
		biComputation_ErrHandler(errorMessageKey, new String[] { mfgItemType, mfgItemTitle }, exception);
		_scopedMfgRootPidsList.remove(mfgItemPid);
		_scopedPrdRootPidsList.remove(prdItemPid); // to make sure future operations are not executed on this id
	}

	/**
	 * The message is built from a localized key and arguments; with scoped sub-assemblies excluded
	 * it is rethrown as BIException wrapping the cause, otherwise it is only logged and processing
	 * goes on with the next item.
	 */
	private void biComputation_ErrHandler(String errorMessageKey, String[] msgFormatArgs, Exception exception) {
		String errorMsg = CommonUtils.getNLSMessage(_webServiceContext, errorMessageKey, msgFormatArgs);
		if (!_bIncludeScopedSubAssemblies) {
			throw new BIException(errorMsg, exception);
		}
		ExceptionUtil.printExceptionToLogsNConsole(exception, _logContext, errorMsg);
	}

	/**
	 * This function performs Scoped position matching by identifying
	 * SL/IL/candidates. and finds the corresponding StatusInfo ['Mfg,Prd'] for
	 * Scoped Good Roots
	 * 
	 * @return void
	 */

	private void computeStatusForScopedParentsRecursive(String ltMfgItemPid, String peMfgItemPid,
			MfgNPrdExpCache_BIModeUpdate expandCache, List<String> givenPrdRootsList, String refCurrentPrdPath,
			String prdPathPrefix, String mfgPathPrefix) throws Exception {

		// One pass for a paired item: reset containers, process its own scope link against the
		// candidate product PIDs, walk its children, settle intermediate assemblies and broken
		// assemblies, compute product consumption statuses, merge into globals, then start a
		// nested pass for each scope-good sub-assembly found.
		_logContext.println("Start computeStatusForScopedParents");

		try {
			// Containers for current computation
			initializeContainers();

			// Nested passes receive the same expand cache as their root, so the whole
			// manufacturing tree stays reachable through this field.
			_mfgNPrdExpandCache = expandCache; // Intermediate Assemblies, Update expand cache to entire Mfg BOM

			/* ScopeLink Processing */

			ProcessLinks(new ArrayList<>(Arrays.asList(ltMfgItemPid)), LinkType.ScopeLink, givenPrdRootsList, true, "",
					ltMfgItemPid, mfgPathPrefix);

			_logContext.println("Start RecuriveProcessNextLevel");
			// With absolute paths off, the product prefix becomes empty so product occurrence
			// paths stay relative; the emptied prefix is also what the consumption step below
			// receives.
			if (!_bAbsPrdOccPathForScopedSubAssemblies) {
				// we should use relative product occurrence paths
				prdPathPrefix = "";
			}
			computeStatusForChildrenRecursive(ltMfgItemPid, refCurrentPrdPath, prdPathPrefix, mfgPathPrefix);
			_logContext.println("End RecuriveProcessNextLevel");

			updateMfgItemStatusForIntermediateAssemblies();

			setNAStatusForBrokenMfgAssemblies(_listScopeBrokenMfgRefPids);
			// The second parameter carries the paired product PID, which the consumption step uses
			// as the product reference whose children it walks.
			updateConsumptionStatusForNotAssignedProducts(peMfgItemPid, prdPathPrefix);
			populateGlobalReturnResult();

			// The sub-assembly lists are copied first because each nested pass calls
			// initializeContainers, which replaces the fields the loop would otherwise read.
			if (_bIncludeScopedSubAssemblies == true && _listScopeGoodMfgSubAsslyPids.size() > 0) {

				// Saving mapping Container data to variables, the recursion re-initializes the Containers
				List<String> scopeGoodMfgSubAsslyPids = new ArrayList<>(_listScopeGoodMfgSubAsslyPids);
				List<String> scopeGoodPrdSubAsslyPids = new ArrayList<>(_listScopeGoodPrdSubAsslyPids);
				List<String> scopeGoodPrdSubAsslyOccPaths = new ArrayList<>(_listScopeGoodPrdSubAsslyOccPaths);
				List<String> scopeGoodMfgSubAsslyAggByPaths = new ArrayList<>(_listScopeGoodMfgSubAsslyAggByPaths);
				List<String> scopeGoodMfgSubAsslyOccPaths = new ArrayList<>(_listScopeGoodMfgSubAsslyOccPaths);

				// Each nested pass gets the full list of scope-good product PIDs as its
				// candidates; with absolute paths off, all three paths stay empty strings.
				for (int i = 0; i < scopeGoodMfgSubAsslyPids.size(); i++) {

					String mfgItemPid = scopeGoodMfgSubAsslyPids.get(i);
					String prdItemPid = scopeGoodPrdSubAsslyPids.get(i);
					String prdSubAsslyOccPath = "", curPrdPath = "", curMfgPath = "";
					if (_bAbsPrdOccPathForScopedSubAssemblies == true) {
						// Compute Absolute Product Occurrence Paths for Scoped-Sub Assemblies
						prdSubAsslyOccPath = scopeGoodPrdSubAsslyOccPaths.get(i);
						curPrdPath = scopeGoodMfgSubAsslyAggByPaths.get(i);
						curMfgPath = scopeGoodMfgSubAsslyOccPaths.get(i);
					}

					computeStatusForScopedParentsRecursive(mfgItemPid, prdItemPid, expandCache, scopeGoodPrdSubAsslyPids,
							curPrdPath, prdSubAsslyOccPath, curMfgPath);
				}
			}

		} catch (Exception exception) {
			// Unable to perform Mfg Item computation for mfgItemPid
			String mfgItemTyp = UIUtil.isNullOrEmpty(mfgPathPrefix) ? "RootMfgItem" : "SubAssembly";
			// A failed pass is reported under "RootMfgItem" when the mfg prefix is null or empty,
			// else "SubAssembly"; if the failure comes before populateGlobalReturnResult, this
			// pass adds nothing to the globals and its nested passes are skipped.
			String mfgItemFriendlyTitle = _customCache.getRefTitleWithRevision(ltMfgItemPid);
			biComputation_ErrHandler("BICompErr_ScopeGoodStatusComputeFail", new String[] { mfgItemTyp, mfgItemFriendlyTitle }, exception);
		}
		_logContext.println("End computeStatusForScopedParents");
	}

	private void computeStatusForUnScopedParents() throws Exception {

		// NonScopeRoot for BIModeMfgItemUpdate
		_unScopedMfgRootPidsList.removeAll(_globalListNonScpdMfgSubAsslyPids);

		// Unscoped mfg roots are dropped if they were found as intermediate sub-assemblies or
		// already have a key in the global mfg results, so items inside a scoped tree are not
		// computed again as roots.
		_unScopedMfgRootPidsList.removeAll(_globalReturnReslutForMfg.keySet());
		for (String mfgItemPid : _unScopedMfgRootPidsList) {

			try {
				initializeContainers();

				// Reuses the cache made in validateGivenRoots and expands the whole tree (level
				// -1) and fills the cache in one call.
				_mfgNPrdExpandCache = _mapRootMfgNItsExpandCache.get(mfgItemPid);

				_mfgNPrdExpandCache.expandMfgItemDBModeNFillCache(mfgItemPid, _iExpandLevel,
						_mfgCfgFilterMap.get(mfgItemPid), false, false, true, _bExcludeFastens, _bExpandFastens,
						_bExpandMfgPart);
				// The root's own scope link is checked against the unscoped product roots, then
				// every descendant gets NotApplicable unless a global result already exists for
				// its key.
				ProcessLinks(new ArrayList<>(Arrays.asList(mfgItemPid)), LinkType.ScopeLink, _unScopedPrdRootPidsList,
						true, "", mfgItemPid, null);
				setNAStatusForBrokenMfgAssemblies(new ArrayList<>(Arrays.asList(mfgItemPid)));
				_globalReturnReslutForMfg.putAll(_computationReslutForMfg);
			} catch (Exception e) {
				String mfgItemFriendlyTitle = _customCache.getRefTitleWithRevision(mfgItemPid);
				biComputation_ErrHandler("BICompErr_UnScopedMfgStatusComputeFail", new String[] { mfgItemFriendlyTitle }, e);
			}
		}

		// Each unscoped product root gets a new cache of its own, since no manufacturing root was
		// paired with it.
		for (String prdItemPid : _unScopedPrdRootPidsList) {
			try {
				// Containers for current computation
				initializeContainers();

				// need to update expand cache to entire Prd. BOM
				_mfgNPrdExpandCache = new MfgNPrdExpCache_BIModeUpdate(_webServiceContext,
						_bIncludeScopedSubAssemblies, true);
				// Expand Product
				_mfgNPrdExpandCache.expandProductDBModeNFillCache(prdItemPid, _iExpandLevel,
						_engCfgFilterMap.get(prdItemPid), false, _bExcludeFasteners, _bExpandFasteners,
						_bExcludeWIPPrds, _bExcludeScopedPrdSAsHavingNoRespMfgSAsInMBOM);
				setNAStatusForBrokenRootPrd(prdItemPid);
				// Direct putAll means these NotApplicable entries overwrite global product entries
				// with the same key.
				_globalReturnReslutForPrd.putAll(_computationReslutForPrd);
			} catch (Exception e) {
				String prdItemFriendlyTitle = _customCache.getRefTitleWithRevision(prdItemPid);
				biComputation_ErrHandler("BICompErr_UnScopedPrdStatusComputeFail", new String[] { prdItemFriendlyTitle }, e);
			}
		}

	}

	/**
	 * This function checks for Scope Links for the MfgItem and the scope links
	 * should be "linked to a Prd through Solved link and are not BROKEN.
	 * 
	 * @param mfgItemPID [static Mfg from the given list]
	 * @return the pointed Prd root PID when the scope is valid, otherwise null
	 */

	private String getRootScopedPrdPID(String mfgItemPID, List<String> givenRootPrdPids) throws Exception {
		// Returns the paired product root PID, or null when the item has no link information, no
		// pointed path, a pointed path not among the given roots, or a link not marked solved.
		String validPrdRootPid = null;

		LinkRelationInformation scopeLinkInfo = _mfgNPrdExpandCache.getLinkInfo(mfgItemPID);
		if (null == scopeLinkInfo) {
			return validPrdRootPid;
		}
		Boolean isValidRoot = true;


		String pointedPath = NavBusUtil.getPointedOccPath(scopeLinkInfo);
		if(UIUtil.isNotNullAndNotEmpty(pointedPath)){
			// Example with _areRootsBroken: the pointed path has LID L and the given roots [P1,
			// P2] have LIDs [L0, L], so the returned root becomes P2 at the matching index even
			// though the pointed path differs from it.
			if (_areRootsBroken) {
				String pointedLid = _customCache.getLID(pointedPath);
				List<String> rootLids = _customCache.getLIDs(givenRootPrdPids);
				if (rootLids.contains(pointedLid)) {
					pointedPath = givenRootPrdPids.get(rootLids.indexOf(pointedLid));
				} else {
					isValidRoot = false;
				}
			} else if (!givenRootPrdPids.contains(pointedPath)) {
				isValidRoot = false;
			}
		} else {
			isValidRoot = false;
		}

		Boolean statusIsSolved = true;
		// Only the first solved flag counts; an empty flag list leaves the link treated as solved.
		List<Boolean> linkRrelationInfostatusIsSolved = (List<Boolean>) scopeLinkInfo.getStatusIsSolved();


		if (linkRrelationInfostatusIsSolved.size() > 0) {
			statusIsSolved = linkRrelationInfostatusIsSolved.get(0);
		}

		if (statusIsSolved && isValidRoot) {
			validPrdRootPid = pointedPath;
		} else {
			isValidRoot = false;
		}

		return validPrdRootPid;
	}

	/**
	 * Processes one link per PID: reference PIDs for scope links, instance PIDs for implement
	 * links. For each it finds the pointed path, whether that path is loaded, the candidate paths
	 * and the solved and synchronized flags, computes statuses and appends them to the current
	 * results. Returns the PIDs whose link is solved and whose pointed product is loaded.
	 */
	private List<String> ProcessLinks(List<String> linkPids, LinkType linkType, List<String> candRefPids,
			Boolean isOccPath, String prefixMfgPath, String refPeMfgItemParent, String peMfgItemPrepend) {

		List<String> isScopeStatusInfoPids = new ArrayList<>();
		String lLinkPid;
		String lMapsToPrdOccPath;
		String logLinkTyp = "SL";
		String exceptionLabel = "";

		if (linkType == LinkType.ImplementLink) {
			logLinkTyp = "IL";
		}
		String startBIComputeLog = String.format("Start ProcessLinks(%s) for %02d links...", logLinkTyp,
				linkPids.size());
		_logContext.println(startBIComputeLog);

		for (int iLinkIndex = 0; iLinkIndex < linkPids.size(); iLinkIndex++) {
			lLinkPid = "";
			Map<String, Object> updateReportMap = new HashMap<>();
			String errorMessage = "";
			Exception exception = null;

			try {
				lLinkPid = linkPids.get(iLinkIndex);
				String lid = _customCache.getLID(lLinkPid);
				LinkRelationInformation lLinkInfo = _mfgNPrdExpandCache.getLinkInfo(lLinkPid);
				Boolean mapsToPrdLoadedInfo = null;
				// Occurrence-path mode is used for root pairing: the pointed path must itself be
				// one of candRefPids, and a link without a pointed path is skipped with no status
				// recorded.
				if (isOccPath) {
					lMapsToPrdOccPath = NavBusUtil.getPointedOccPath(lLinkInfo);
					if (UIUtil.isNullOrEmpty(lMapsToPrdOccPath)) {
						continue;
					}
					if (candRefPids.contains(lMapsToPrdOccPath)) {
						mapsToPrdLoadedInfo = true;
					} else {
						mapsToPrdLoadedInfo = false;
					}
				} else {
					// In cache mode an item with no pointed path and no link information counts as
					// loaded, while one with link information but no pointed path does not.
					lMapsToPrdOccPath = _mfgNPrdExpandCache.getPointedPath(lLinkPid);
					if (UIUtil.isNotNullAndNotEmpty(lMapsToPrdOccPath)) {
						mapsToPrdLoadedInfo = _mfgNPrdExpandCache.isPointedPathLoaded(lLinkPid);
					} else {
						if (null == lLinkInfo) {
							mapsToPrdLoadedInfo = true;
						} else {
							mapsToPrdLoadedInfo = false;
						}
					}
				}

				// In occurrence-path mode candidates are kept only when they are in candRefPids,
				// in their original order and without duplicates; in cache mode a null list
				// becomes empty.
				List<String> cndMappedPrdOccPaths = new ArrayList<>(); // We are processing for every link, so clear this
				// containter

				if (isOccPath) {
					List<String> allCandidatePaths = NavBusUtil.getCandidateOccPaths(lLinkInfo);
					// in "modeler bulk" we consider only given prds for mapping
					for (int i = 0; i < allCandidatePaths.size(); i++) {
						String candidatePath = allCandidatePaths.get(i);
						if (candRefPids.contains(candidatePath) && !cndMappedPrdOccPaths.contains(candidatePath)) {
							cndMappedPrdOccPaths.add(allCandidatePaths.get(i));
						}
					}
				} else {

					cndMappedPrdOccPaths = _mfgNPrdExpandCache.getCandidatePaths(lLinkPid);
					if (cndMappedPrdOccPaths == null) {
						cndMappedPrdOccPaths = new ArrayList<>();
					}
				}

				// DB-Mode's linkStatus should be true, when mapsToPrd is loaded. However
				// modeler's one isn't
				Boolean linkStatus = true, isSynch = true;
				Boolean isSolvedInMD = false;

				// Solved and synchronized default to true and take the first flag of each list
				// when present; isSolvedInMD is used only in the log line.
				if (null != lLinkInfo) {

					List<Boolean> linkRrelationInfostatusIsSolved = (List<Boolean>) lLinkInfo.getStatusIsSolved();

					if (linkRrelationInfostatusIsSolved.size() > 0) {
						linkStatus = linkRrelationInfostatusIsSolved.get(0);
						isSolvedInMD = linkStatus;
					}
					List<Boolean> linkRrelationInfostatusIsSynchronized = (List<Boolean>) lLinkInfo
							.getStatusIsSynchronized();
					if (linkRrelationInfostatusIsSynchronized.size() > 0) {
						isSynch = linkRrelationInfostatusIsSynchronized.get(0);
					}
				}

				// A link is good only when solved and loaded. Example: a child with no link
				// information in cache mode stays good and is returned, so the caller walks into
				// it even though no scope status is recorded for it.
				if (linkStatus && mapsToPrdLoadedInfo) {
					isScopeStatusInfoPids.add(lLinkPid);
				} else {
					linkStatus = false;
				}

				String lFriendlyLinkTitle, lFriendlyMapsToPrdTitle, lFriendlyCandidateTitle = "";
				String lProcessLink;// logging information
				if (linkType == LinkType.ScopeLink) {
					lFriendlyLinkTitle = _customCache.getRefTitleWithRevision(lLinkPid);
					lFriendlyMapsToPrdTitle = _customCache.getRefTitleWithRevision(lMapsToPrdOccPath);
					lProcessLink = "MfgReference";
				} else {
					lFriendlyLinkTitle = _customCache.getInstTitleWithRefTitleNRev(lLinkPid);
					lFriendlyMapsToPrdTitle = _customCache.getInstTitleWithRefTitleNRev(lMapsToPrdOccPath);
					lProcessLink = "MfgInstance ";
				}

				String logCurrentLinkStatus;
				if (linkStatus) {
					if (UIUtil.isNotNullAndNotEmpty(lMapsToPrdOccPath)) {
						logCurrentLinkStatus = String.format("Processing good %s-%d: for [%s, PointedPath]: [%s; %s]",
								logLinkTyp, iLinkIndex + 1, lProcessLink, lLinkPid, lMapsToPrdOccPath);
						_logContext.println(logCurrentLinkStatus);

						logCurrentLinkStatus = String.format("Processing the good %s-%d: for [%s, PointedPrd]: [%s, %s]",
								logLinkTyp, iLinkIndex + 1, lProcessLink, lFriendlyLinkTitle, lFriendlyMapsToPrdTitle);
					} else {
						logCurrentLinkStatus = String.format("Processing no %s-%d: for [%s, PointedPath]: [%s; %s]",
								logLinkTyp, iLinkIndex + 1, lProcessLink, lLinkPid, lMapsToPrdOccPath);
						_logContext.println(logCurrentLinkStatus);

						logCurrentLinkStatus = String.format("Processing the no %s-%d: for [%s, PointedPrd]: [%s, %s]",
								logLinkTyp, iLinkIndex + 1, lProcessLink, lFriendlyLinkTitle, lFriendlyMapsToPrdTitle);
					}					
				} else {
					logCurrentLinkStatus = String.format("Processing broken %s-%d: for [%s, PointedPath]: [%s; %s]",
							logLinkTyp, iLinkIndex + 1, lProcessLink, lLinkPid, lMapsToPrdOccPath);
					_logContext.println(logCurrentLinkStatus);

					logCurrentLinkStatus = String.format("Processing the broken  %s-%d: for [%s, PointedPrd]: [%s, %s]",
							logLinkTyp, iLinkIndex + 1, lProcessLink, lFriendlyLinkTitle, lFriendlyMapsToPrdTitle);
				}
				_logContext.println(logCurrentLinkStatus);
				logCurrentLinkStatus = String.format("  linkStatusModeler: %s, linkStatus: %s, isWithinLodedEBOM: %s",
						isSolvedInMD, linkStatus, mapsToPrdLoadedInfo);
				_logContext.println(logCurrentLinkStatus);

				logCurrentLinkStatus = String.format("  CandPaths that we consider for this %s: %02d [%s]", logLinkTyp,
						cndMappedPrdOccPaths.size(), cndMappedPrdOccPaths);
				_logContext.println(logCurrentLinkStatus);

				// Only the first candidate path is used; more than one is logged as a warning.
				if (cndMappedPrdOccPaths.size() > 0) {

					if (cndMappedPrdOccPaths.size() > 1) {
						logCurrentLinkStatus = String
								.format("  WARNING! %02d candPaths are found, but we consider the first one!",
										cndMappedPrdOccPaths.size());
						_logContext.println(logCurrentLinkStatus);
					}

					if (linkType == LinkType.ScopeLink) {
						lFriendlyCandidateTitle = _customCache.getRefTitleWithRevision(cndMappedPrdOccPaths.get(0));
					} else {
						lFriendlyCandidateTitle = _customCache.getInstTitleWithRefTitleNRev(cndMappedPrdOccPaths.get(0));

						// For implement links the new implemented path is the product prefix plus
						// the first candidate, e.g. prefix "A,B" and candidate "C" give "A,B,C";
						// it is recorded so addUnAssignedPrdToReport does not report that path
						// again.
						String curInstPath = cndMappedPrdOccPaths.get(0);
						if (!prefixMfgPath.isEmpty()) {
							curInstPath = prefixMfgPath + "," + curInstPath;
						}
						updateReportMap.put(UpdateReportConstants.NewImplementedOccPath, curInstPath);
						newPrdOccPathsInReport.add(curInstPath);
					}

					logCurrentLinkStatus = "  Candidate Product: " + lFriendlyCandidateTitle;
					_logContext.println(logCurrentLinkStatus);
				}

				// prefixMfgPath is passed as currentMfgPath and peMfgItemPrepend as
				// currentPrdPath; a null result, which a scope link with nothing pointed gives,
				// adds no entry.
				Map<String, Object> isPrdStatusInfoMap = getMfgItemAndProductStatus(lLinkPid, lid, lMapsToPrdOccPath,
						cndMappedPrdOccPaths, linkStatus, isSynch, linkType.getLinkType(), prefixMfgPath,
						refPeMfgItemParent, peMfgItemPrepend, updateReportMap);
				if (null != isPrdStatusInfoMap) {
					appendComputationResult(isPrdStatusInfoMap, lLinkPid);
				}

			} catch (Exception e) {
				// A failure on one link is caught so the remaining links are still processed; it
				// only marks the report entry with an Unknown action and an error message.
				updateReportMap.put("UpdateAction", UpdateAction.Unknown);
				exception = e;
				errorMessage = CommonUtils.getNLSMessage(_webServiceContext, "UpdateMfgItemErr_BIStatusFail");
			}

			finally {
				// Update Report handling only for ILs
				if (LinkType.ImplementLink == linkType && UIUtil.isNotNullAndNotEmpty(lLinkPid)) {
					// Report entries are written only for implement links with a known PID and
					// only when the context supplied a report map, keyed by the implementing
					// instance PID.
					if (mfgItemsUpdateReportInfo != null) {
						updateReportMap.put(UpdateReportConstants.OldImplementingInstPID, lLinkPid);
						mfgItemsUpdateReportInfo.put(lLinkPid, updateReportHelper.getReportInfo(updateReportMap));

						if(UIUtil.isNotNullAndNotEmpty(errorMessage)) {
							updateReportHelper.addErrorMapEntryToItemReportInfo(updateReportMap, exception, errorMessage);
						}
					}
				}
			}
		}

		_logContext.println("End ProcessLinks()...");
		return isScopeStatusInfoPids;
	}

	/**
	 * Builds an "mfgOutput" map and a "prdOutput" map for one link; the defaults NotApplicable and
	 * NotAssignable stand unless a branch below replaces them.
	 */
	private Map<String, Object> getMfgItemAndProductStatus(String linkRefPid, String lid, String mapsToPrdOccPath,
			List<String> candidatePrdOccPaths, Boolean isMapsToPrdPointingGood, Boolean isSynch, int linkType,
			String currentMfgPath, String refPeMfgItemParent, String currentPrdPath,
			Map<String, Object> updateReportMap) throws Exception {
		Map<String, Object> resultMap = new HashMap<>();
		Map<String, Object> isMfgItemStatusInfoMap = new HashMap<>();
		Map<String, Object> isPrdStatusInfoMap = new HashMap<>();
		resultMap.put("mfgOutput", isMfgItemStatusInfoMap);
		resultMap.put("prdOutput", isPrdStatusInfoMap);

		MfgItemStatus curMfgItemStatus = MfgItemStatus.NotApplicable;
		ProductStatus prdItemStatus = ProductStatus.NotAssignable;

		// For an implement link, typeOfScope comes from the link information of the instance's
		// reference, not of the instance.
		if (LinkType.ImplementLink.getLinkType() == linkType) {
			String erpPidFrmLnkPid = _customCache.getRefPID(linkRefPid);
			LinkRelationInformation lLinkInfo = _mfgNPrdExpandCache.getLinkInfo(erpPidFrmLnkPid);

			if (lLinkInfo != null) {
				isMfgItemStatusInfoMap.put("typeOfScope", lLinkInfo.getTypeOfScope().toString());
			}
		}
		if (UIUtil.isNotNullAndNotEmpty(mapsToPrdOccPath)) {

			String lProductOccPath = mapsToPrdOccPath;
			isMfgItemStatusInfoMap.put("pointedPaths", mapsToPrdOccPath);
			// For an implement link with a product prefix, the old implemented path is prefix plus
			// pointed path; prdOccPath is set only when the link is good, and
			// appendComputationResult keys the product result by it.
			if (LinkType.ImplementLink.getLinkType() == linkType && !currentMfgPath.isEmpty()) {
				lProductOccPath = currentMfgPath + "," + mapsToPrdOccPath;
			}
			updateReportMap.put(UpdateReportConstants.OldImplementedOccPath, lProductOccPath);
			if (isMapsToPrdPointingGood) {
				isPrdStatusInfoMap.put("prdOccPath", lProductOccPath);
			}

		}
		if (0 < candidatePrdOccPaths.size()) {
			isMfgItemStatusInfoMap.put("candidatePaths", candidatePrdOccPaths);
			if (LinkType.ScopeLink.getLinkType() == linkType) {
				if(_customCache.isMfgPart(linkRefPid))
					isMfgItemStatusInfoMap.put("candidateOccRefPaths", _mfgNPrdExpandCache.getCandidateOccRefPaths(linkRefPid));
			}
		}

		// isLeaf is based on the level-one child instances of the link's reference; the count is
		// reused for the intermediate status below.
		int iChildrenCount = _mfgNPrdExpandCache.getMfgItemChildInstPIDs(_customCache.getRefPID(linkRefPid), 1).size();

		isMfgItemStatusInfoMap.put("isLeaf", (iChildrenCount == 0));
		ImplementedChange prdChange = ImplementedChange.Unknown;

		if (LinkType.ImplementLink.getLinkType() == linkType) {

			// "linkRefPid" represents InstImplementLink
			String instPathPidofIL = linkRefPid;
			// The process path is the mfg prefix plus the instance PID, e.g. "I1,I2" and "I3" give
			// "I1,I2,I3", or just the instance PID when the prefix is null;
			// appendComputationResult keys the mfg result by it.
			if (null != currentPrdPath) {
				instPathPidofIL = currentPrdPath + "," + linkRefPid;
			}

			isMfgItemStatusInfoMap.put("processOccPath", instPathPidofIL);			
			updateReportMap.put(UpdateReportConstants.OldImplementingOccPath, instPathPidofIL);

			String erpPidFrmLnkPid = _customCache.getRefPID(linkRefPid);
			// Get SL 's status, which will be needed in defining the status of IL's
			Map<String, Object> isScopeGoodInfoMap = (Map<String, Object>) _computationReslutForMfg
					.get(erpPidFrmLnkPid);

			if (isScopeGoodInfoMap != null) {
				MfgItemStatus slStatus = MfgItemStatus
						.valueOf((String) isScopeGoodInfoMap.get("status"));
				_logContext.println("  Obtained SL-Status for this IL: " + slStatus);
				// getting leaf instance info
				if (isScopeGoodInfoMap.containsKey("isAssembly")) {
					isMfgItemStatusInfoMap.put("isAssembly", isScopeGoodInfoMap.get("isAssembly"));
				}
			}

			// Check for parent state
			if (null != currentPrdPath) {
				for (int iIdx = 0; iIdx < _globalListImplBrokenMfgOccPaths.size(); iIdx++) {
					if (currentPrdPath.startsWith(_globalListImplBrokenMfgOccPaths.get(iIdx))) {
						curMfgItemStatus = MfgItemStatus.NotApplicable;
						prdItemStatus = ProductStatus.NotAssigned;
						// this status comes for the InstImplementLinks
						isMfgItemStatusInfoMap.put("status", curMfgItemStatus.name());
						isPrdStatusInfoMap.put("status", prdItemStatus.name());
						return resultMap;
					}
				}
			}

			// Broken implement link: the extra fields identify the instance, its aggregating path
			// and its item kind so a broken link can be categorized.
			if (!isMapsToPrdPointingGood) {

				prdItemStatus = ProductStatus.NotAssigned;
				isMfgItemStatusInfoMap.put("isInstanceOf", erpPidFrmLnkPid);
				isMfgItemStatusInfoMap.put("aggregatedByPath", refPeMfgItemParent); 
				isMfgItemStatusInfoMap.put("instanceLID", lid);
				
				// Needed to categorize IL as BROKEN
				isMfgItemStatusInfoMap.put("isFasten", _customCache.isFasten(erpPidFrmLnkPid));
				isMfgItemStatusInfoMap.put("isMfgPart", _customCache.isMfgPart(erpPidFrmLnkPid));
				isMfgItemStatusInfoMap.put("isRemoveMaterial", _customCache.isRemoveMaterial(erpPidFrmLnkPid));
				
				if(_customCache.isMfgPart(erpPidFrmLnkPid))
					isMfgItemStatusInfoMap.put("candidateOccRefPaths", _mfgNPrdExpandCache.getCandidateOccRefPaths(erpPidFrmLnkPid));
				

				if (0 < candidatePrdOccPaths.size()) {

					_logContext.println("  CandPrd exists, finding the broken MfgItemStatus for this IL...");

					// The candidate's instance PID is the last token of the first candidate path,
					// and its reference is what scoped mfg items are looked up for.
					String candPrdOccPath = candidatePrdOccPaths.get(0);
					String refCandPrdPid = getInstPIDFromOccPath(candPrdOccPath);
					String erpCandPrdPid = _customCache.getRefPID(refCandPrdPid);

					isMfgItemStatusInfoMap.put("candidateProduct", erpCandPrdPid);

					List<String> candidateScopedMfgItemList = _mfgNPrdExpandCache
							.getScopedMfgItemPIDs(erpCandPrdPid);
					// When the instance's own reference is among the candidate's scoped items, the
					// list is narrowed to just that reference.
					if (candidateScopedMfgItemList.size() > 0) {
						if (candidateScopedMfgItemList.contains(erpPidFrmLnkPid)) {

							candidateScopedMfgItemList.clear();
							candidateScopedMfgItemList.add(erpPidFrmLnkPid);
						}
						isMfgItemStatusInfoMap.put("candidateScopedMfgItem", candidateScopedMfgItemList);
					}

					String lastScopePrdOccPath;
					String lastScopePrdPid = null;
					String lastScopePrdIsAggregatedBy = "";
					if (UIUtil.isNotNullAndNotEmpty(mapsToPrdOccPath)) {
						lastScopePrdOccPath = mapsToPrdOccPath;
						String lastScopePrdInstPid = getInstPIDFromOccPath(lastScopePrdOccPath);
						lastScopePrdPid = _customCache.getRefPID(lastScopePrdInstPid);
						lastScopePrdIsAggregatedBy = _customCache.getAttributeValue(lastScopePrdInstPid,
								"isAggregatedBy");
					}

					String candidatePrdIsAggregatedBy = _customCache.getAttributeValue(refCandPrdPid,
							"isAggregatedBy");
					String lastScopePrdItemLid;
					String candidatePrdLid;

					// With a scope entry and no pointed path, the last scoped product falls back
					// to the scope entry's pointedPaths. Four of the resulting reroute statuses
					// add this process path to the global rerouted list so deeper implement links
					// are short-circuited.
					if (null != isScopeGoodInfoMap) {
						// Compare with the last matched Prd Assembly
						if (UIUtil.isNullOrEmpty(lastScopePrdPid)) {

							lastScopePrdPid = (String) isScopeGoodInfoMap.get("pointedPaths");
						}

						lastScopePrdItemLid = _customCache.getLID(lastScopePrdPid);
						candidatePrdLid = _customCache.getLID(erpCandPrdPid);
						curMfgItemStatus = _mfgItemUtil.getRerouteStatusOfILwithSL(lastScopePrdPid, lastScopePrdItemLid,
								lastScopePrdIsAggregatedBy, erpCandPrdPid, candidatePrdLid,
								candidatePrdIsAggregatedBy);

						if (curMfgItemStatus == MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope
								|| curMfgItemStatus == MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev
								|| curMfgItemStatus == MfgItemStatus.ImplCandidatePrdOccWithGoodScope
								|| curMfgItemStatus == MfgItemStatus.ImplCandidatePrdOccWithScopeToAncestorBranch) {
							_globalListImplBrokenMfgOccPaths.add(instPathPidofIL);
						}
					} else {

						// Without a scope entry the reroute status is computed from the implement
						// link alone; with no pointed path the last scoped product PID stays null.
						lastScopePrdItemLid = _customCache.getLID(lastScopePrdPid);
						candidatePrdLid = _customCache.getLID(erpCandPrdPid);

						curMfgItemStatus = _mfgItemUtil.getRerouteStatusOfIL(lastScopePrdPid, lastScopePrdItemLid,
								lastScopePrdIsAggregatedBy, erpCandPrdPid, candidatePrdLid, candidatePrdIsAggregatedBy);
					}

					prdChange = _mfgItemUtil.getPrdChangeFromMfgItemStatus(curMfgItemStatus,
							candidateScopedMfgItemList);

				} else {

					_logContext.println("  CandPrd doesn't exists for this IL...");

					// No candidate means the implemented occurrence is gone, which maps to a
					// Delete change.
					curMfgItemStatus = MfgItemStatus.ImplNoCandProdOccurence;

					// This InstImplementLink doesn't have a candidate Product Occurrence
					prdChange = ImplementedChange.Delete;
				}

				isMfgItemStatusInfoMap.put("isBroken", true);
				isPrdStatusInfoMap.put("isBroken", true);

			} else {
				// Good implement link with a pointed path: ImplGoodWithGoodScope when the
				// reference has a scope entry, else ImplGood; the product is AssignedDirectly.
				if (UIUtil.isNotNullAndNotEmpty(mapsToPrdOccPath)) {

					_logContext
							.println("  PointedPrd exists, assigning the good MfgItemStatus for this IL...");
					if (null != isScopeGoodInfoMap) { // If Parent SL status is ScopeGood, then "assign" ImplGoodScope
						// Good
						curMfgItemStatus = MfgItemStatus.ImplGoodWithGoodScope;
					} else {
						curMfgItemStatus = MfgItemStatus.ImplGood;
					}

					// Implement link, pointing to a Assembly or part
					prdItemStatus = ProductStatus.AssignedDirectly;
					prdChange = ImplementedChange.None;

					isMfgItemStatusInfoMap.put("isInstanceOf", erpPidFrmLnkPid);
				} else {

					_logContext.println("  PointedPrd doesn't exists for this IL...");
					
					// With no link information at all, the instance's V_UseCase attribute decides.
					// A scope entry with a value gives Good, a scope entry without one gives Add
					// (broken), a value without a scope entry gives Remove (broken), and neither
					// leaves the status unchanged. valueOf either returns a constant or throws, so
					// with a known scope status the attribute value chooses the branch.
					if(_mfgNPrdExpandCache.getLinkInfo(linkRefPid) == null) {
						//implementing with implicit link, could use instance V_UseCase attribute value
						String useCaseAttValue = AttributesUtilLWC.getInstAttributeValue_ByADK(_webServiceContext, linkRefPid, "attribute[DELFmiUseCaseExt.V_UseCase]");
						if(null != isScopeGoodInfoMap) {
							
							String slStatus = (String) isScopeGoodInfoMap.get("status");
							if(null != MfgItemStatus.valueOf(slStatus) && UIUtil.isNotNullAndNotEmpty(useCaseAttValue)) {
								
								isMfgItemStatusInfoMap.put("MadeFrom_UseCase_AttValue", useCaseAttValue);
								curMfgItemStatus = MfgItemStatus.MadeFrom_UseCase_Att_Good;
							} else {
								//no useCase value present in MBOM
								isMfgItemStatusInfoMap.put("isBroken", true);
								curMfgItemStatus = MfgItemStatus.MadeFrom_UseCase_Att_Add;
								isMfgItemStatusInfoMap.put("aggregatedByPath", refPeMfgItemParent);
							}
						} else if (UIUtil.isNotNullAndNotEmpty(useCaseAttValue)) {
							//V_UseCase present in MBOM, but no SL status is computed for its reference
							isMfgItemStatusInfoMap.put("isBroken", true);
							isMfgItemStatusInfoMap.put("MadeFrom_UseCase_AttValue", useCaseAttValue);
							curMfgItemStatus = MfgItemStatus.MadeFrom_UseCase_Att_Remove;
							isMfgItemStatusInfoMap.put("aggregatedByPath", refPeMfgItemParent);
						}
					}	
					
					// Any other good link without a pointed path gets NotApplicable as a leaf, or
					// IntermediateGood when it has children;
					// updateMfgItemStatusForIntermediateAssemblies may later change
					// IntermediateGood.
					if(!curMfgItemStatus.name().contains("MadeFrom_UseCase_Att")){
						if(0==iChildrenCount) {
							//BI Mode status for leaf Mfg. Item
							curMfgItemStatus = MfgItemStatus.NotApplicable;
						} else {
							//BI Mode status for Intermediate Leaf Mfg. Item
							curMfgItemStatus = MfgItemStatus.IntermediateGood;
						}
						
						prdItemStatus = ProductStatus.NotAssigned;
						prdChange = ImplementedChange.NotApplicable;
					}
				}

				// log for UI Help
				updateReportMap.put("Status", UpdateReportConstants.ReportStatus.Success);
				updateReportMap.put("UpdateAction", UpdateAction.None);
				// Needed to categorize IL as GOOD
				updateReportMap.put("isFastenItem", _customCache.isFasten(erpPidFrmLnkPid));
			}
			// The implemented change is recorded for every implement link that reaches this point;
			// it stays Unknown when no branch set it.
			updateReportMap.put("ImplementedChange", prdChange);

			_logContext.println(String.format("  [Mfg, Prd] Status for this IL: [%s, %s]", curMfgItemStatus, prdItemStatus));

			isMfgItemStatusInfoMap.put("status", curMfgItemStatus.name()); // this status comes for the InstImplementLinks
			isPrdStatusInfoMap.put("status", prdItemStatus.name());

		} else { // Scope Link Status Info

			// to populate the root's status
			String mfgItemType = _customCache.getType(linkRefPid);
			// A scope entry is marked as an assembly unless its type is a process leaf type, it is
			// a paired root, or it is a manufacturing part.
			if (!TypesUtil.isGivenTypeBelongingToProcessLeafTypes(_webServiceContext, mfgItemType)
					&& !_scopedMfgRootPidsList.contains(linkRefPid) && !_customCache.isMfgPart(linkRefPid)) {
				isMfgItemStatusInfoMap.put("isAssembly", true);
			}

			// Broken scope link: the reroute status compares the pointed path and the first
			// candidate by their LIDs; with no candidate the status is
			// ScopeNoCorrespondingProductOccurence.
			if (!isMapsToPrdPointingGood) {

				prdItemStatus = ProductStatus.NotAssigned;
				if (0 < candidatePrdOccPaths.size()) {

					_logContext.println("  CandPrd exists, finding the broken MfgItemStatus for this SL...");

					String candPrdOccPath = candidatePrdOccPaths.get(0);

					String lastScopePrdOccPath = mapsToPrdOccPath;
					String lastScopePrdItemLid = _customCache.getLID(lastScopePrdOccPath);
					String candidatePrdItemLid = _customCache.getLID(candPrdOccPath);

					curMfgItemStatus = _mfgItemUtil.getRerouteStatusOfSL(lastScopePrdOccPath, lastScopePrdItemLid,
							candPrdOccPath, candidatePrdItemLid);

				} else {

					_logContext.println("  CandPrd doesn't exists for this SL...");

					curMfgItemStatus = MfgItemStatus.ScopeNoCorrespondingProductOccurence;
				}

				isMfgItemStatusInfoMap.put("isBroken", true);
				isPrdStatusInfoMap.put("isBroken", true);

			} else {
				// Good scope link without a pointed path returns null, so the caller records
				// nothing for it.
				if (UIUtil.isNotNullAndNotEmpty(mapsToPrdOccPath)) {

					_logContext.println("  PointedPrd exists, assigning the good MfgItemStatus for this SL...");

					curMfgItemStatus = MfgItemStatus.ScopeGood;
					prdItemStatus = ProductStatus.AssociatedWithScope;

				} else {

					_logContext.println("  PointedPrd doesn't exists for this SL...");
					return null;
				}
			}

			_logContext.println(String.format("  [Mfg, Prd] Status for this SL: [%s, %s]", curMfgItemStatus, prdItemStatus));

			// isRef marks reference-level entries; intermediate and unbroken checks use it to tell
			// them apart from occurrence entries.
			isMfgItemStatusInfoMap.put("isRef", true);
			isMfgItemStatusInfoMap.put("status", curMfgItemStatus.name()); // this status comes for the Scope-Links
			isPrdStatusInfoMap.put("status", prdItemStatus.name());
			isPrdStatusInfoMap.put("isRef", true);
		}
		
		String erpPidFrmLnkPid = _customCache.getRefPID(linkRefPid);
		if (erpPidFrmLnkPid != null) {
			String type = _customCache.getType(erpPidFrmLnkPid);
			// Read-only process types override only the mfg status, not the product status, and
			// never a use-case status.
			if (type != null && readOnlyTypes_Process.contains(type) && !curMfgItemStatus.name().contains("MadeFrom_UseCase_Att")) {
				isMfgItemStatusInfoMap.put("status", MfgItemStatus.NotApplicable.name());
			}
		}

		return resultMap;
	}

	/**
	 * Stores one link's results into the current pass. Mfg details are keyed by processOccPath,
	 * which is removed from the stored map, or by the link PID; product details are stored only
	 * when they carry prdOccPath.
	 */
	private void appendComputationResult(Map<String, Object> isPrdStatusInfoMap, String instImplPid)
			throws Exception {

		Map<String, Object> mfgDetailsMap = getJsonObjectToMap(isPrdStatusInfoMap.get("mfgOutput"));
		if (null != mfgDetailsMap) {

			if (mfgDetailsMap.containsKey("processOccPath")) {
				// Attach prepend path from IL of "Previous Next Product"

				String processOcc = mfgDetailsMap.get("processOccPath").toString();
				mfgDetailsMap.remove("processOccPath");
				
				_computationReslutForMfg.put(processOcc, mfgDetailsMap);
			} else {
				
				_computationReslutForMfg.put(instImplPid, mfgDetailsMap);
			}
		}

		Map<String, Object> prdDetailsMap = getJsonObjectToMap(isPrdStatusInfoMap.get("prdOutput"));
		if (null == prdDetailsMap) {
			return;
		}

		if (prdDetailsMap.containsKey("prdOccPath")) {

			String prdOccPath = prdDetailsMap.get("prdOccPath").toString();
			prdDetailsMap.remove("prdOccPath");
			List<String> implPids = new ArrayList<String>();
			implPids.add(instImplPid);
			prdDetailsMap.put("implementingPIDs", implPids);
			// A second link to the same product path adds to implementingPIDs and sets
			// AssignedMoreThanOnce. Example: I1 then I2 on path P gives [I1, I2]; if the existing
			// entry has no implementingPIDs list, the new one is not stored.
			if (!_computationReslutForPrd.containsKey(prdOccPath)) {
				_computationReslutForPrd.put(prdOccPath, prdDetailsMap);
			} else {
				// if product status has implementingPids, then update the status with
				// multiple assignation
				Map<String, Object> pdi = getJsonObjectToMap(_computationReslutForPrd.get(prdOccPath));
				if (null != pdi && pdi.containsKey("implementingPIDs")) {
					List<Object> implementings = getJsonObjectToList(pdi.get("implementingPIDs"));

					if (null != implementings) {
						implementings.add(instImplPid);
						prdDetailsMap.put("implementingPIDs", implementings);
						prdDetailsMap.put("status", ProductStatus.AssignedMoreThanOnce.name());
						_computationReslutForPrd.put(prdOccPath, prdDetailsMap);
					}

				}
			}

		}
	}

	/**
	 * Walks one level below a manufacturing reference: processes scope links of child references,
	 * then implement links of child instances, then sorts each child into scope-broken, scope-good
	 * sub-assembly for a later pass, or an item walked into right away.
	 */
	private void computeStatusForChildrenRecursive(String ltMfgItemPid, String refCurrentPrdPath, String prdPathPrefix,
			String mfgPathPrefix) throws Exception {

		List<String> childMfgItemPids = _mfgNPrdExpandCache.getMfgItemChildInstPIDs(ltMfgItemPid, 1);

		String ltMfgFriendlyTitle = _customCache.getRefTitleWithRevision(ltMfgItemPid);

		_logContext.println(String.format("Start computeStatusForChildren for %s [%s], having %02d children", ltMfgItemPid,
				ltMfgFriendlyTitle, childMfgItemPids.size()));

		if (null != childMfgItemPids && childMfgItemPids.size() > 0) {

			List<String> lChildMfgItemRefPids = new ArrayList<>();

			// Get ERPRef-Pids
			for (String refMfgItemInstPid : childMfgItemPids) {

				lChildMfgItemRefPids.add(_customCache.getRefPID(refMfgItemInstPid));
			}

			// The returned good PIDs also include children with no link information, so those are
			// walked into as well.
			List<String> scopeGoodChildPids = ProcessLinks(lChildMfgItemRefPids, LinkType.ScopeLink, null, false, "",
					refCurrentPrdPath, null);

			ProcessLinks(childMfgItemPids, LinkType.ImplementLink, null, false,
					prdPathPrefix/* Last Scope Good Prd Occ */,
					refCurrentPrdPath/* Aggregated By Path */, mfgPathPrefix);

			for (int iChildIndex = 0; iChildIndex < lChildMfgItemRefPids.size(); iChildIndex++) {

				String ibstrErpChildMfgItemPid = lChildMfgItemRefPids.get(iChildIndex);
				String refChildMfgItemPid = childMfgItemPids.get(iChildIndex);
				String curMfgPath = refChildMfgItemPid;
				if (null != mfgPathPrefix)
					curMfgPath = mfgPathPrefix + "," + refChildMfgItemPid; // Relative path from Root
				// The product prefix for a child changes only if the child itself is ScopeGood;
				// otherwise the current prefix carries down.
				String lastScopedPrdPath = getPrdOccPathIfIntmdScopeExists(ibstrErpChildMfgItemPid, curMfgPath,
						prdPathPrefix);

				// Example: aggregated-by path "M0", child instance I1 with LID L1 and reference R1
				// give "M0,I1/L1,R1".
				String curPrdPath = refCurrentPrdPath + "," + refChildMfgItemPid + "/"
						+ _customCache.getLID(refChildMfgItemPid) + "," + ibstrErpChildMfgItemPid;

				if (!scopeGoodChildPids.contains(ibstrErpChildMfgItemPid)) {

					_listScopeBrokenMfgRefPids.add(ibstrErpChildMfgItemPid);
					_listScopeBrokenMfgOccPaths.add(curMfgPath);

				} else {

					List<String> instImplementGrandChildMfgItemPids = _mfgNPrdExpandCache
							.getMfgItemChildInstPIDs(ibstrErpChildMfgItemPid, 1);

					String scopedPrdPid = getAssociatedScopedProduct(ibstrErpChildMfgItemPid);
					// A scope-good child becomes a separate sub-assembly pass only if it has
					// children and a ScopeGood product; otherwise its children are walked within
					// this pass.
					if (instImplementGrandChildMfgItemPids.size() > 0 && UIUtil.isNotNullAndNotEmpty(scopedPrdPid)) {

						_listScopeGoodMfgSubAsslyPids.add(ibstrErpChildMfgItemPid);
						_listScopeGoodPrdSubAsslyPids.add(scopedPrdPid);
						_setScopeGoodPrdSubAsslyPids.add(scopedPrdPid);
						_listScopeGoodPrdSubAsslyOccPaths.add(lastScopedPrdPath);
						_setScopeGoodPrdSubAsslyOccPaths.add(lastScopedPrdPath);
						_listScopeGoodMfgSubAsslyAggByPaths.add(curPrdPath);

						_listScopeGoodMfgSubAsslyOccPaths.add(curMfgPath);

						// Caches are built only once per sub-assembly PID, even if the
						// sub-assembly occurs in several places.
						if (!_mapRootMfgNItsExpandCache.containsKey(ibstrErpChildMfgItemPid))
							addNewExpandCacheToGlobalMapWithSubAsslyInfo(_scopedMfgRootPid, ibstrErpChildMfgItemPid);

					} else {

						computeStatusForChildrenRecursive(ibstrErpChildMfgItemPid, curPrdPath, lastScopedPrdPath,
								curMfgPath);
					}
				}
			}

			_logContext.println(String.format("End computeStatusForChildren for %s", ltMfgItemPid));
		}
	}

	/**
	 * Example: prefix "A" and a ScopeGood child whose implement-link entry is
	 * ImplGoodWithGoodScope with pointedPaths "B,C" give "A,B,C"; an empty prefix gives "B,C";
	 * with no such entry the cache's path for the scoped product is used.
	 */
	private String getPrdOccPathIfIntmdScopeExists(String refChMfgItemPid, String chMfgPath,
			String refPMfgItemPrepend) throws Exception {

		String curPrdPath = refPMfgItemPrepend;
		String chScopePrdPid = getAssociatedScopedProduct(refChMfgItemPid);
		if (UIUtil.isNullOrEmpty(chScopePrdPid)) {
			return (curPrdPath);
		}

		String chScopePrdOccPath = getAssociatedScopedProductInstanceOccPath(chMfgPath);
		if (!chScopePrdOccPath.isEmpty()) {
			if (refPMfgItemPrepend.isEmpty()) {
				curPrdPath = chScopePrdOccPath;
			} else {
				curPrdPath = refPMfgItemPrepend + "," + chScopePrdOccPath;
			}
		} else {
			curPrdPath = _mfgNPrdExpandCache.getPrdOccPath(chScopePrdPid);
		}

		return curPrdPath;
	}

	/**
	 * Looks up the child's reference entry in the current pass and returns its pointed path only
	 * when the status is ScopeGood, else an empty string; the entry is expected to carry a status.
	 */
	private String getAssociatedScopedProduct(String mfgItemPid) {

		String prdItemPid = "";
		Map<String, Object> isChMfgItemStatusInfoMap = getMapFromMfgItemComputationResult(mfgItemPid);

		if (null == isChMfgItemStatusInfoMap) {
			return prdItemPid;
		}

		String mfgStatusString = isChMfgItemStatusInfoMap.get("status").toString();
		if (MfgItemStatus.ScopeGood.name().equals(mfgStatusString)) {
			prdItemPid = isChMfgItemStatusInfoMap.get("pointedPaths").toString();
		}

		return prdItemPid;
	}

	/**
	 * Keyed by the mfg occurrence path, which matches the key appendComputationResult used because
	 * both are the mfg prefix plus the instance PID. ImplGoodWithGoodScope gives the pointed path,
	 * three candidate statuses give the first candidate, and any other status gives an empty
	 * string.
	 */
	private String getAssociatedScopedProductInstanceOccPath(String mfgItemPid) throws MatrixException {

		String prdItemOccPath = "";
		Map<String, Object> isChMfgItemStatusInfoMap = getMapFromMfgItemComputationResult(mfgItemPid);

		if (null == isChMfgItemStatusInfoMap) {
			return prdItemOccPath;
		}

		MfgItemStatus status = MfgItemStatus
				.valueOf(isChMfgItemStatusInfoMap.get("status").toString());
		switch (status) {
		case ImplGoodWithGoodScope:
			prdItemOccPath = isChMfgItemStatusInfoMap.get("pointedPaths").toString();
			break;

		case ImplCandidatePrdOccWithGoodScope:
		case ImplCandidatePrdOccWithScopeToOldRev:
		case ImplCandidatePrdOccWithScopeToAncestorBranch:
			prdItemOccPath = ((List<String>) isChMfgItemStatusInfoMap.get("candidatePaths")).get(0).toString();
			break;

		}
		return prdItemOccPath;
	}

	
	private void updateMfgItemStatusForIntermediateAssemblies() {
		// Selects occurrence entries (no isRef) whose status is IntermediateGood.
		Predicate<String> f = new Predicate<String>() {
			@Override
			public boolean test(String occPath) {
				boolean result = false;
				Map<String, Object> mfgItemStatusInfoMap = getJsonObjectToMap(_computationReslutForMfg.get(occPath));				
				if(mfgItemStatusInfoMap != null && !mfgItemStatusInfoMap.containsKey("isRef"))
				{
					result = mfgItemStatusInfoMap.get("status").toString().equals(MfgItemStatus.IntermediateGood.name());	
				}
				
				return result;
			}			
		};
		
		_logContext.println("Start updateMfgItemStatusForIntermediateAssemblies");

		List<String> mfgInstOccPaths = _computationReslutForMfg.keySet().stream().filter(f).collect(Collectors.toList());		
		Map<String, Object> mfgItemStatusInfoMap; 
		// All NotApplicable descendants make the assembly NotApplicable; otherwise any broken or
		// NotApplicable descendant gives IntermediateChildrenNotUptoDate, and if neither holds it
		// stays IntermediateGood. The entry is copied before changing it, and each reference is
		// recorded so the unscoped step skips it.
		for(String occPath: mfgInstOccPaths) {
			
			mfgItemStatusInfoMap = new HashMap<>(getJsonObjectToMap(_computationReslutForMfg.get(occPath)));
			
			String refPid = getLastRefPIDFromOccPath(occPath);
			List<String> mfgDescOccPaths= getMfgItemDescendantsOccPathRecursive(refPid, occPath);
			if(this.isAllChildrenStatusNA(mfgDescOccPaths)) {
				
				mfgItemStatusInfoMap.put("status", MfgItemStatus.NotApplicable.name());
				_computationReslutForMfg.put(occPath, mfgItemStatusInfoMap);
			} else 	if(this.isAnyChildBrokenOrNA(mfgDescOccPaths)) {

				mfgItemStatusInfoMap.put("status", MfgItemStatus.IntermediateChildrenNotUptoDate.name());
				_computationReslutForMfg.put(occPath, mfgItemStatusInfoMap);
			}			
			_listNonScopedMfgSubAsslyPids.add(refPid);
		}
		
		_logContext.println("End updateMfgItemStatusForIntermediateAssemblies");
	}

	/**
	 * Collects descendant occurrence paths, descending only through children whose reference the
	 * cache does not mark as scoped good or broken; those children are included, their subtrees
	 * are not, and deeper paths come first.
	 */
	private List<String> getMfgItemDescendantsOccPathRecursive(String refPid, String occPath){
		
		List<String> mfgDescOccPaths = new ArrayList<>();
		List<String> mfgChildOccPaths = _mfgNPrdExpandCache.getMfgItemChildOccPaths(refPid, occPath, 1);
		
		if(mfgChildOccPaths != null && mfgChildOccPaths.size() > 0) {
	
			List<String> mfgIntermediateChildOccPaths = mfgChildOccPaths.stream()
					.filter(c -> !_mfgNPrdExpandCache.isMfgScopedGoodOrBroken(getLastRefPIDFromOccPath(c)))
					.collect(Collectors.toCollection(ArrayList::new));
			
			for(String intermChildOccPath: mfgIntermediateChildOccPaths) {
				
				mfgDescOccPaths.addAll(getMfgItemDescendantsOccPathRecursive(getLastRefPIDFromOccPath(intermChildOccPath), intermChildOccPath));
			}
			
			mfgDescOccPaths.addAll(mfgChildOccPaths);
		}
		
		return mfgDescOccPaths;
	}
	/**
	 * Compares without regard to case; an entry without a status counts as not NotApplicable.
	 */
	private boolean isMfgStatusNA(Map<String, Object> mfgStatusInfo) {
		boolean isNA = false;
		if(mfgStatusInfo.containsKey("status")) 
		{
			isNA = ((String)mfgStatusInfo.get("status")).equalsIgnoreCase(MfgItemStatus.NotApplicable.name());
		}
		return isNA;
	}
	
	/**
	 * An empty list gives false, but allMatch on an empty stream is true, so a non-empty list
	 * where no path has a result also gives true.
	 */
	private boolean isAllChildrenStatusNA(List<String> childOccPaths) {
		boolean isStatusNA = false;
		
		if(childOccPaths.size() > 0)
		{
			isStatusNA = childOccPaths.stream()
					.filter(c -> _computationReslutForMfg.containsKey(c))
					.map(c -> _computationReslutForMfg.get(c))
					.map(this::getJsonObjectToMap)
					.filter(c -> c != null)
					.allMatch(this::isMfgStatusNA);
		}
		
		return isStatusNA;
	}
	
	private boolean isAnyChildBrokenOrNA(List<String> childOccPaths) {
		boolean isBrokenOrNA = false;
		
		// Any entry with an isBroken key counts, whatever its value, as does a NotApplicable
		// status.
		Predicate<Map<String, Object>>  brokenOrNAStatusPredicte = new Predicate<Map<String,Object>>() {
			@Override
			public boolean test(Map<String, Object> childStatusInfo) {
				boolean isBroken = childStatusInfo.containsKey("isBroken");
				return isBroken;

			}
		}.or(this::isMfgStatusNA);
		
		isBrokenOrNA = childOccPaths.stream()
		.filter(c -> _computationReslutForMfg.containsKey(c))
		.map(c -> _computationReslutForMfg.get(c))
		.map(this::getJsonObjectToMap)
		.filter(c -> c != null)
		.anyMatch(brokenOrNAStatusPredicte);
		
		return isBrokenOrNA;
	}
	
	/**
	 * For the paired product, gathers descendant occurrence paths outside scope-good or broken
	 * subtrees that have no status in the current or global results, computes each bottom-up,
	 * stores them, then upgrades descendants of directly assigned products.
	 */
	private void updateConsumptionStatusForNotAssignedProducts(String prdRefPid, String prdOccPath)
	{
		LogContext logContext = _webServiceContext.getLogContext();
		logContext.println("Entering BIComputationNew.updateConsumptionStatusForNotAssignedProducts...");
		logContext.println("prdRefPID = " + prdRefPid, XLogger.Level.DEBUG);
		logContext.println("prdOccPath = " + prdOccPath, XLogger.Level.DEBUG);
		
		List<String> childOccPathsToBeComputed = getAllChildrenExcludingChildrenOfScopedAssembliesRec(prdRefPid, prdOccPath).stream() //all children paths are only part of non-scoped products as "getAllChildrenExcludingChildrenOfScopedAssembliesRec" method excludes for any children of scoped item
				.filter(c -> !isProductStatusComputed(c))
				.collect(Collectors.toCollection(ArrayList::new));
		
		Map<String, ProductStatus> computedProductStatuses = new LinkedHashMap<>();
		ProductStatus computedStatus;
		// All statuses are computed before any is stored, so the recursion sees only earlier
		// results and the memo, and the LinkedHashMap keeps the traversal order for storing and
		// reporting.
		for(String childOccPath : childOccPathsToBeComputed) {
			computedStatus = computePrdStatusForNotComputedRec(getLastRefPIDFromOccPath(childOccPath), childOccPath);
			computedProductStatuses.put(childOccPath, computedStatus);
		}
		
		computedProductStatuses.forEach((occPath,prdStatus) -> {
			addNewProductItemStatus(_computationReslutForPrd, occPath, prdStatus);			
			logContext.println("Added computed product status = "+prdStatus.name()+" for productOccPath: "+occPath, XLogger.Level.DEBUG);} );
		updatePrdStatusOfAllDescOfAssignedParentsWhichAreNA(prdRefPid, prdOccPath);
		logContext.println("Leaving BIComputationNew.updateConsumptionStatusForNotAssignedProducts");
	}

	private boolean isProductStatusComputed(String occPath)
	{
		// A status counts as computed if the path is a key in either the current pass or the
		// global product results.
		return JavaUtils.containsKeyInAnyMap(occPath, _computationReslutForPrd, _globalReturnReslutForPrd);
	}
	
	/**
	 * Traverses down from occPath and groups 1st level children and their immediate phantom children. It should be known occurrence path is rooted from NotApplicable or NotAssignable status parent.
	 * For phantom children of phantom parent traversal is done recursively.
	 * @param occPath
	 * @return Grand children occurrence paths and their pseudo computed status. 
	 */
	private Map<String, ProductStatus> getPhantomDescandantsRec(String occPath)
	{	
		Map<String, ProductStatus> phantomChildDescandantsStatus = new LinkedHashMap<>();
		String refPid = getLastRefPIDFromOccPath(occPath);
		List<String> childOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(refPid, occPath, 1);
		if(childOccPaths != null && childOccPaths.size() > 0)
		{
			Map<String, ProductStatus> childOccPathStatusMap = new LinkedHashMap<>();
			ProductStatus childStatus;
			
			for(String childOccPath: childOccPaths) {
				childStatus = getProductStatus(childOccPath).orElseGet(()-> computePrdStatusForNotComputedRec(getLastRefPIDFromOccPath(childOccPath), childOccPath));
				childOccPathStatusMap.put(childOccPath, childStatus);
			}
			
			Map<Boolean, List<String>> childOccPathsByPhantomNode = childOccPathStatusMap.entrySet().stream().collect(
																					Collectors.partitioningBy(
																						(Map.Entry<String, ProductStatus> entry) -> entry.getValue() == ProductStatus.NotAssignable,
																						Collectors.mapping(
																							Map.Entry::getKey, 
																							Collectors.toList()
																							)
																						)
																					);
			List<String> phantomNodeChildren = childOccPathsByPhantomNode.get(true);
			List<String> nonPhantomChildren = childOccPathsByPhantomNode.get(false);
			for(String phantomChild: phantomNodeChildren) {
				phantomChildDescandantsStatus.putAll(getPhantomDescandantsRec(phantomChild));
			}
			
			for(String nonPhantomChild: nonPhantomChildren) {
				phantomChildDescandantsStatus.put(nonPhantomChild, childOccPathStatusMap.get(nonPhantomChild));
			}
		}
				
		return phantomChildDescandantsStatus;
	}
	
	private ProductStatus computePhantomPseudoStatus(Map<String, ProductStatus> propogatedChildrenStatusMap) {
		ProductStatus phantomPrdStatus = computeParentPrdStatusFromChildren(propogatedChildrenStatusMap);
		return phantomPrdStatus;
	}
	
	/**
	 * A phantom's pseudo status applies the same parent rule to the statuses gathered through its
	 * phantom descendants.
	 */
	private ProductStatus getPhantomPseudoStatus(String occPath) {

		Map<String, ProductStatus> propogatedChildrenStatusMap = getPhantomDescandantsRec(occPath);
		ProductStatus phantomPrdStatus = computePhantomPseudoStatus(propogatedChildrenStatusMap);
		
		return phantomPrdStatus;
	}
	
	/**
	 * Group product statuses to their respective product status categories.
	 * @param propogatedChildrenStatusMap
	 * @return
	 */
	private Map<ProductStatus, List<String>> getProductStatusesInGroups(Map<String, ProductStatus> propogatedChildrenStatusMap) {
		// Groups occurrence paths by status so counts per status can be read off.
		Map<ProductStatus, List<String>> prdStatusGroupsMap = propogatedChildrenStatusMap
				.entrySet()
				.stream()
				.collect(
						Collectors.groupingBy((Map.Entry<String, ProductStatus> entry) -> entry.getValue(), 
								Collectors.mapping(Map.Entry::getKey, Collectors.toList())
								 )
						);
		
		return prdStatusGroupsMap;
	}
	
	/**
	 * Calculates the number of assigned status sub groups from provided prd status sub groups
	 * @param prdStatusGroups
	 * @return
	 */
	private int getNumberOfAssignedFromProductStatusGroup(Map<ProductStatus, List<String>> prdStatusGroups) {
		// Sums the group sizes whose status counts as assigned: AssignedDirectly,
		// AssignedMoreThanOnce or AssignedIndirectly.
		int assignedCount =  prdStatusGroups.entrySet().stream()
		.filter((Map.Entry<ProductStatus, List<String>> entry) -> isProductAssigned(entry.getKey()))
		.map(Map.Entry::getValue)
		.map(List::size)
		.reduce(0, Integer::sum);

		return assignedCount;
	}
	
	private int getNumberOfPartiallyAssignedFromProductStatusGroup(Map<ProductStatus, List<String>> prdStatusGroups) {
		List<String> partAssigned = prdStatusGroups.getOrDefault(ProductStatus.PartiallyAssigned, Collections.emptyList());
		return partAssigned.size();
	}
	
	/**
	 * No children gives NotAssigned. Any partial child gives PartiallyAssigned; assigned count
	 * equal to the child count gives AssignedIndirectly; some assigned gives PartiallyAssigned;
	 * none gives NotAssigned. Example: A AssignedDirectly and B NotAssigned give 1 of 2, so
	 * PartiallyAssigned.
	 */
	private ProductStatus computeParentPrdStatusFromChildren(Map<String, ProductStatus> propogatedChildrenStatusMap) {
		
		ProductStatus parentPrdStatus;
		if(propogatedChildrenStatusMap.isEmpty()) {
			parentPrdStatus = ProductStatus.NotAssigned;
		} else {
			//group status based on assignation for -> assigned, partial, not assigned
			Map<ProductStatus, List<String>> prdStatusGroups = getProductStatusesInGroups(propogatedChildrenStatusMap);
			
			int assignedCount = getNumberOfAssignedFromProductStatusGroup(prdStatusGroups);
			int partiallyAssignedCount = getNumberOfPartiallyAssignedFromProductStatusGroup(prdStatusGroups);
			
			List<String> phantomNodes = prdStatusGroups.getOrDefault(ProductStatus.NotAssignable, Collections.emptyList());
			// Phantom children get pseudo statuses from their descendants, which add to the counts
			// while the total stays the child count. Example: A AssignedDirectly and phantom B
			// whose descendants are all assigned give 2 of 2, so AssignedIndirectly.
			if(phantomNodes.size() > 0) {
				
				Map<String, ProductStatus> phantomPseudoStatus = phantomNodes.stream().collect(Collectors.toMap(Function.identity(), this::getPhantomPseudoStatus));
				Map<ProductStatus, List<String>> prdPhantomRealStatusGroups = getProductStatusesInGroups(phantomPseudoStatus);
				assignedCount += getNumberOfAssignedFromProductStatusGroup(prdPhantomRealStatusGroups);
				partiallyAssignedCount += getNumberOfPartiallyAssignedFromProductStatusGroup(prdPhantomRealStatusGroups);
			}
			
			//compute final parent status based on 1st level children status
			if(partiallyAssignedCount > 0) {
				parentPrdStatus = ProductStatus.PartiallyAssigned;
			} else if (assignedCount == propogatedChildrenStatusMap.size()) {
				parentPrdStatus = ProductStatus.AssignedIndirectly;
			} else if (assignedCount > 0) {
				parentPrdStatus = ProductStatus.PartiallyAssigned;
			} else {
				parentPrdStatus = ProductStatus.NotAssigned;
			}
		}
			
		return parentPrdStatus;
	}
	
	/**
	 * Traverses till last level of not yet computed children of given occurrence path and corresponding reference. Then sequentially occurrence paths are colored with respective status.
	 * @param prdRefPid
	 * @param prdOccPath
	 * @return
	 */
	private ProductStatus computePrdStatusForNotComputedRec(String prdRefPid, String prdOccPath) {
		String cacheKey = CommonUtils.generateKeyFromStringArgs(prdRefPid, prdOccPath);
		if(intmdProductStatusCache.containsKey(cacheKey)) {
			return intmdProductStatusCache.get(cacheKey);
		}
		
		ProductStatus parentPrdStatus = ProductStatus.NotApplicable;		
		ProductStatus childStatus;
		Map<String, ProductStatus> propogatedChildrenStatusMap = new LinkedHashMap<>();
		
		boolean isPhantomParent = isProductPhantomNode(getInstPIDFromOccPath(prdOccPath));
		if(isPhantomParent) {
			parentPrdStatus = ProductStatus.NotAssignable;
		} else {
			List<String> childOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(prdRefPid, prdOccPath, 1);
			if(childOccPaths != null && childOccPaths.size() > 0)
			{
				Map<Boolean, List<String>> childOccPathsByComputed = childOccPaths.stream().collect(Collectors.partitioningBy(this::isProductStatusComputed));
				List<String> notComputedChildren = childOccPathsByComputed.get(false);
				List<String> computedChildren = childOccPathsByComputed.get(true);
				
				for(String ntCmptChild: notComputedChildren) {
					childStatus = computePrdStatusForNotComputedRec(getLastRefPIDFromOccPath(ntCmptChild), ntCmptChild);
					propogatedChildrenStatusMap.put(ntCmptChild, childStatus);
				}
				
				for(String cmptChild: computedChildren) {
					childStatus = getProductStatus(cmptChild).orElseGet(() -> ProductStatus.valueOf(
							(String) getJsonObjectToMap(_globalReturnReslutForPrd.get(cmptChild)).get("status")));//status exists in the current or the global result
					propogatedChildrenStatusMap.put(cmptChild, childStatus);
				}
			}
			
			parentPrdStatus = computeParentPrdStatusFromChildren(propogatedChildrenStatusMap);
		}
		
		intmdProductStatusCache.put(cacheKey, parentPrdStatus);
		return parentPrdStatus;
	}
	
	/**
	 * Helper function to update descandants of directly assigned parents to AssignedIndirectly when all of them are not assigned
	 * @param prdRefPid
	 * @param prdOccPath
	 */
	private void updatePrdStatusOfAllDescOfAssignedParentsWhichAreNA(String prdRefPid, String prdOccPath)
	{
		List<String> unbrokenPrdOccPaths = getUnBrokenPrdOccPathsRecursive(prdRefPid, prdOccPath);
		List<String> prdOccPathsHavingDirectImplemetation = unbrokenPrdOccPaths.stream()
				.filter(occ -> isProductAssignedDirectly(occ))
				.collect(Collectors.toCollection(ArrayList::new));
		
		Set<String> prdOccPathsToComputeIndirect = new HashSet<>();
		// The descendant cache is shared across parents so a subtree reached from several assigned
		// parents is walked once.
		Map<String, Map<String, ProductStatus>> descStatusCache = new HashMap<>();//cache to use descendants status of parent to be used by later computation for other parents having same paths starting to root.
		for(String prdOccPathToIntermedCompute: prdOccPathsHavingDirectImplemetation)
		{
			Map<String, ProductStatus> propagatedDescStatus = getDescStatusesOfConsumedPrdRec(prdOccPathToIntermedCompute, descStatusCache);
			if(propagatedDescStatus.size() > 0 && propagatedDescStatus.values().stream().allMatch(s -> isProductNA(s)))
			{
				prdOccPathsToComputeIndirect.addAll(propagatedDescStatus.keySet());
			}
		}
		
		if(prdOccPathsToComputeIndirect.size() > 0) {
			for(String occPathToColor: prdOccPathsToComputeIndirect) {
				// Every path here came from getProductStatus, which reads the current results, so
				// each has a current entry and its map is changed in place.
				Map<String, Object> prdStatusInfoMap = getJsonObjectToMap(_computationReslutForPrd.get(occPathToColor));
				prdStatusInfoMap.put("status", ProductStatus.AssignedIndirectly.name());
				_computationReslutForPrd.put(occPathToColor, prdStatusInfoMap);
			}
		}
	}
	
	/**
	 * Reads the current pass only and yields an empty Optional when no entry exists.
	 */
	private Optional<ProductStatus> getProductStatus(String prdOccPath)
	{
		ProductStatus status = null;
		Map<String, Object> statusInfo = getMapFromProductComputationResult(prdOccPath);
		if(statusInfo != null)
		{
			status = ProductStatus.valueOf((String)statusInfo.get("status"));
		}
		return Optional.ofNullable(status);
	}
	
	/**
	 * Computes status for trasitive descandants which is already computed for the given occPath. Also caching is used to make sure calculation is done only once from root to last level of already computed products.
	 * @param occPath
	 * @param descStatusCache
	 * @return
	 */
	private Map<String, ProductStatus> getDescStatusesOfConsumedPrdRec(String occPath, Map<String, Map<String, ProductStatus>> descStatusCache)
	{
		String cacheKey = CommonUtils.generateKeyFromStringArgs(occPath);
		if(descStatusCache.containsKey(cacheKey))
		{
			return descStatusCache.get(cacheKey);
		}
		
		Function<String, ProductStatus> getComputedProductStatus = path -> getProductStatus(path)
																		   .orElseThrow(() -> new RuntimeException("Expected Product status to be computed for : "+path));
																						   
		Map<String, ProductStatus> propagatedDescStatus = new HashMap<>(); 
		String refPid = getLastRefPIDFromOccPath(occPath);
		List<String> childPrdOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(refPid, occPath, 1);
		if(childPrdOccPaths != null && childPrdOccPaths.size() > 0) 
		{
			List<String> unBrokenChildren = childPrdOccPaths.stream()
														   .filter(p -> !isProductScopeGoodOrBroken(p))
														   .collect(Collectors.toCollection(ArrayList::new));
			for(String unBrokenChild: unBrokenChildren) {
				propagatedDescStatus.putAll(getDescStatusesOfConsumedPrdRec(unBrokenChild, descStatusCache));
			}
			
			Map<String, ProductStatus> currentDescendantStatus = childPrdOccPaths.stream().collect(
								Collectors.toMap(Function.identity(), getComputedProductStatus)
							);
			propagatedDescStatus.putAll(currentDescendantStatus);
		}
		
		descStatusCache.put(cacheKey, propagatedDescStatus);
		return propagatedDescStatus;
	}
	
	
	/**
	 * Gets occurrence path and recursively does the traversal for all level children are part of computed products. For each children valid status exists, occurrence paths are added to list.
	 * @param prdRefPid
	 * @param prdOccPath
	 * @return
	 */
	private List<String> getUnBrokenPrdOccPathsRecursive(String prdRefPid, String prdOccPath){
		
		List<String> unbrokenPrdOccPaths = new ArrayList<>();
		List<String> childPrdOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(prdRefPid, prdOccPath, 1);
		
		if(childPrdOccPaths != null && childPrdOccPaths.size() > 0) {
	
			// scope-good sub-assembly occurrences are not traversed
			List<String> unBrokenChildren = childPrdOccPaths.stream()
														   .filter(p -> !_setScopeGoodPrdSubAsslyPids.contains(getLastRefPIDFromOccPath(p)))
														   .collect(Collectors.toCollection(ArrayList::new));
			
			for(String unBrokenChild: unBrokenChildren) {
				
				unbrokenPrdOccPaths.addAll(getUnBrokenPrdOccPathsRecursive(getLastRefPIDFromOccPath(unBrokenChild), unBrokenChild));
			}
			List<String> unBrokenPrdOccPaths = unBrokenChildren.stream()
														  .filter(p -> isPrdUnbroken(p))
														  .collect(Collectors.toCollection(ArrayList::new));
			unbrokenPrdOccPaths.addAll(unBrokenPrdOccPaths);
		}
		
		return unbrokenPrdOccPaths;
	}

	private boolean isPrdUnbroken(String prdOccPath) {
		boolean isUnBroken = false;
		Map<String, Object> prdStatusInfo = getMapFromProductComputationResult(prdOccPath);
		if(prdStatusInfo != null && !prdStatusInfo.containsKey("isRef") && !prdStatusInfo.containsKey("isBroken"))
		{
			isUnBroken = true;
		}
		return isUnBroken;
	}
	
	/**
	 * Maps the last token of a comma-separated path to its reference PID through the cache.
	 */
	private String getLastRefPIDFromOccPath(String prdOccPath) {
		return _customCache.getRefPID(getInstPIDFromOccPath(prdOccPath));
	}
	
	private void getChildOccPathsExcludeScopeChildrenExcludeScopeAssemblies(String implRefPid, String implOccPath, List<String> finalOccPaths) throws Exception {
		List<String> chldrnOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(implRefPid, implOccPath, 1);

		if (null != chldrnOccPaths && chldrnOccPaths.size() > 0) {
			List<String> implTuplePaths = new ArrayList<>();
			List<String> implTupleRefPids = new ArrayList<>();

			for (int iIdx = 0; iIdx < chldrnOccPaths.size(); iIdx++) {

				String candPrdOccPath = chldrnOccPaths.get(iIdx);
				String refCandPrdPid = this.getInstPIDFromOccPath(candPrdOccPath);
				String erpCandPrdPid = _customCache.getRefPID(refCandPrdPid);

				// If the candPrd is Scope-Good then exclude this candPrd along with entire
				// sub-tree
				if (!_setScopeGoodPrdSubAsslyPids.contains(erpCandPrdPid)) {
					implTuplePaths.add(candPrdOccPath);
					implTupleRefPids.add(erpCandPrdPid);
					finalOccPaths.add(candPrdOccPath);
				}
			}

			for (int iIdx = 0; iIdx < implTupleRefPids.size(); iIdx++) {
				getChildOccPathsExcludeScopeChildrenExcludeScopeAssemblies(implTupleRefPids.get(iIdx), implTuplePaths.get(iIdx), finalOccPaths);
			}
		}
	}
	
	/**
	 * Scope-good requires both the reference PID and the exact path to be recorded; otherwise the
	 * path's current entry decides, falling back to the reference PID's entry, by the presence of
	 * an isBroken key.
	 */
	private boolean isProductScopeGoodOrBroken(String prdOccPath) {
		
		String refPid = getLastRefPIDFromOccPath(prdOccPath);
		boolean isScopeGood = _setScopeGoodPrdSubAsslyPids.contains(refPid) && _setScopeGoodPrdSubAsslyOccPaths.contains(prdOccPath);
		boolean isBroken = false;		
		if(!isScopeGood) {
			Map<String, Object> prdInfoMap = getMapFromProductComputationResult(prdOccPath);
			
			if(prdInfoMap != null) {
				isBroken = prdInfoMap.containsKey("isBroken");
			} else {				
				prdInfoMap = getMapFromProductComputationResult(refPid);
				if(prdInfoMap != null) {
					isBroken = prdInfoMap.containsKey("isBroken");
				}
			}
		}
		
		return isScopeGood || isBroken;
	}
	
	/**
	 * Returns all descendant paths, deeper first, including scope-good or broken children
	 * themselves but not their subtrees.
	 */
	private List<String> getAllChildrenExcludingChildrenOfScopedAssembliesRec(String prdRefPid, String prdOccPath){
		
		List<String> allChildrenExceptScpdGoodAssemblies = new ArrayList<>();
		List<String> childPrdOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(prdRefPid, prdOccPath, 1);
		
		if(childPrdOccPaths != null && childPrdOccPaths.size() > 0) {
	
			List<String> nonScopedGoodChildren = childPrdOccPaths.stream()
														   .filter(p -> !isProductScopeGoodOrBroken(p))
														   .collect(Collectors.toCollection(ArrayList::new));
			
			for(String nonScopedGoodChild: nonScopedGoodChildren) {
				
				allChildrenExceptScpdGoodAssemblies.addAll(getAllChildrenExcludingChildrenOfScopedAssembliesRec(getLastRefPIDFromOccPath(nonScopedGoodChild), nonScopedGoodChild));
			}
			allChildrenExceptScpdGoodAssemblies.addAll(childPrdOccPaths);
		}
		
		return allChildrenExceptScpdGoodAssemblies;
	}
	/**
	 * Example: "I1,I2,I3" gives "I3"; a null or empty path gives an empty string.
	 */
	private String getInstPIDFromOccPath(String occPath) {

		String instPID = "";
		if (UIUtil.isNotNullAndNotEmpty(occPath)) {
			String[] tokens = occPath.split(",");
			instPID = tokens[tokens.length - 1];// last tokenized instPID
		}
		return instPID;
	}

	/**
	 * Direct assignment covers AssignedDirectly and AssignedMoreThanOnce, compared without regard
	 * to case against the current entry only.
	 */
	private Boolean isProductAssignedDirectly(String prdOccPath) {
		Map<String, Object> prdStatusInfoMap = getMapFromProductComputationResult(prdOccPath);
		if(null != prdStatusInfoMap) {
			
			String prdStatus = (String) prdStatusInfoMap.get("status");
			
			if (ProductStatus.AssignedDirectly.name().equalsIgnoreCase(prdStatus)
					|| ProductStatus.AssignedMoreThanOnce.name().equalsIgnoreCase(prdStatus)) {				
				return true;
			}
		}
		return false;
	}

	
	private boolean isProductAssigned(String prdOccPath) {
		Map<String, Object> prdStatusInfoMap = getMapFromProductComputationResult(prdOccPath);
		if(null != prdStatusInfoMap) {
			
			String prdStatus = (String) prdStatusInfoMap.get("status");
			
			if (ProductStatus.AssignedDirectly.name().equalsIgnoreCase(prdStatus)
					|| ProductStatus.AssignedMoreThanOnce.name().equalsIgnoreCase(prdStatus)
					|| ProductStatus.AssignedIndirectly.name().equalsIgnoreCase(prdStatus)) {				
				return true;
			}
		}
		return false;
	}
	
	private boolean isProductAssigned(ProductStatus status) {
		
		boolean isAssigned = false;
		
		// The three assigned cases fall through to the shared assignment, and every other status
		// leaves false.
		switch(status) {
			case AssignedDirectly:
			case AssignedMoreThanOnce:
			case AssignedIndirectly:
				isAssigned = true;
			default:
		}			
		
		return isAssigned; 
	}
	private boolean isProductNA(ProductStatus status) {
		
		boolean isNA = false;
		
		// Only NotAssignable, NotAssigned and NotApplicable count, by the same fall-through.
		switch(status) {
			case NotAssignable:
			case NotAssigned:
			case NotApplicable:
				isNA = true;
			default:
		}			
		
		return isNA; 
	}
	/**
	 * Phantom status is decided by the phantom configuration from the attributes of both the
	 * reference and the instance.
	 */
	private boolean isProductPhantomNode(String prdInstPid) {
		String prdRefPid = _customCache.getRefPID(prdInstPid);
		Map<String, Object> prdRefAttrMap = _customCache.getEssentialNConfiguredAttributes(prdRefPid);
		Map<String, Object> prdInstAttrMap = _customCache.getEssentialNConfiguredAttributes(prdInstPid);
		boolean isPhantomNode = _phantomConfig.isPhantomNode(prdRefAttrMap, prdInstAttrMap);

		return isPhantomNode;
	}
	/**
	 * Adds only when no entry exists for the path, and then also reports it as an unassigned
	 * implemented item.
	 */
	private void addNewProductItemStatus(Map<String, Object> productItemsStatus, String peOccPath, ProductStatus prdStatus)
	{
		if(!productItemsStatus.containsKey(peOccPath))
		{
			Map<String, Object> isNotAssigned = new HashMap<>();
			isNotAssigned.put("status", prdStatus.name());
			productItemsStatus.put(peOccPath, isNotAssigned);
			
			addUnAssignedPrdToReport(peOccPath);
		}
	}

	/**
	 * Returns the value cast unchecked when it is a Map; null or any other type gives null.
	 */
	private Map<String, Object> getJsonObjectToMap(Object json) {
		if (json instanceof Map) {
			return (Map<String, Object>) json;
		}

		return null;

	}

	private List<Object> getJsonObjectToList(Object json) {
		if (json instanceof List) {
			return (List<Object>) json;
		}

		return null;

	}

	/**
	 * Current pass only; global results are not consulted.
	 */
	private Map<String, Object> getMapFromProductComputationResult(String refPrdPid) {

		Map<String, Object> productStatusInfo = null;
		if (_computationReslutForPrd.containsKey(refPrdPid)) {
			productStatusInfo = getJsonObjectToMap(_computationReslutForPrd.get(refPrdPid));
		}
		return productStatusInfo;
	}

	private Map<String, Object> getMapFromMfgItemComputationResult(String refMfgItemPid) {

		Map<String, Object> mfgItemStatusInfo = null;
		if (_computationReslutForMfg.containsKey(refMfgItemPid)) {
			mfgItemStatusInfo = getJsonObjectToMap(_computationReslutForMfg.get(refMfgItemPid));
		}
		return mfgItemStatusInfo;
	}

	/**
	 * Each broken reference takes its occurrence path from the parallel list at the same index;
	 * the list is empty for unscoped roots, so their child paths start at the instance PID. The
	 * reference itself is marked only if it has no current entry.
	 */
	private void setNAStatusForBrokenMfgAssemblies(List<String> mfgItemRefPids) throws Exception {

		for (int iIndex = 0; iIndex < mfgItemRefPids.size(); iIndex++) {

			String brokenMfgItemRefPid = mfgItemRefPids.get(iIndex);
			String subAsslyOccurencePath = null;// sub assembly occPath
			if (!_listScopeBrokenMfgOccPaths.isEmpty()) { // sub assembly occPath is not available while processing root
															// mfg items
				subAsslyOccurencePath = _listScopeBrokenMfgOccPaths.get(iIndex);
			}
			if (!_computationReslutForMfg.containsKey(brokenMfgItemRefPid)) {// add the Item when it has no status yet
						setNAStatusForGivenItem(brokenMfgItemRefPid, _computationReslutForMfg, null);
			}

			recursiveSetNAStatusForBrokenMfgAssyChildren(brokenMfgItemRefPid, subAsslyOccurencePath);
		}
	}

	/**
	 * Each child instance path and child reference PID is marked NotApplicable in the current
	 * results unless a global entry exists, overwriting any current entry; example: prefix "I1"
	 * and child I4 give "I1,I4".
	 */
	private void recursiveSetNAStatusForBrokenMfgAssyChildren(String brokenAsslyRefPid, String subAsslyOccPathPrepend)
			throws Exception {

		List<String> instChildPids = _mfgNPrdExpandCache.getMfgItemChildInstPIDs(brokenAsslyRefPid, 1);

		for (int iChild = 0; iChild < instChildPids.size(); iChild++) {

			String instChildPid = instChildPids.get(iChild);
			String erpChildPid = _customCache.getRefPID(instChildPid);

			String curMfgPath = subAsslyOccPathPrepend;
			if (UIUtil.isNullOrEmpty(subAsslyOccPathPrepend)) {
				curMfgPath = instChildPid;
			} else {
				curMfgPath = subAsslyOccPathPrepend + "," + instChildPid;
			}

			setNAStatusForGivenItem(curMfgPath, _computationReslutForMfg, _globalReturnReslutForMfg);
			setNAStatusForGivenItem(erpChildPid, _computationReslutForMfg, _globalReturnReslutForMfg);
			recursiveSetNAStatusForBrokenMfgAssyChildren(erpChildPid, curMfgPath);
		}
	}

	/**
	 * With no exclusion map the NotApplicable entry is always written, replacing any existing
	 * value.
	 */
	private void setNAStatusForGivenItem(String childPath, Map<String, Object> valuesMap,
			Map<String, Object> excludeExistingKeysMap) {

		boolean canAdd = true;
		if (null != excludeExistingKeysMap) {
			if (excludeExistingKeysMap.containsKey(childPath)) {
				canAdd = false;
			}
		}

		if (canAdd) {
			Map<String, Object> isNotApplicable = new HashMap<>();
			isNotApplicable.put("status", MfgItemStatus.NotApplicable.name());
			valuesMap.put(childPath, isNotApplicable);
		}

	}

	/**
	 * The root reference is marked unconditionally; every descendant, fetched with level -1 and no
	 * starting path, has its reference and occurrence path marked unless a global entry exists.
	 */
	private void setNAStatusForBrokenRootPrd(String rootPrdRefPid) throws Exception {

		String childPrdOccPath;
		String childPrdRefPid;

		setNAStatusForGivenItem(rootPrdRefPid, _computationReslutForPrd, null);
		List<String> childPrdOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(rootPrdRefPid, null, -1);
		for (int iChild = 0; iChild < childPrdOccPaths.size(); iChild++) {

			childPrdOccPath = childPrdOccPaths.get(iChild);
			String childPrdInstPid = getInstPIDFromOccPath(childPrdOccPath);
			childPrdRefPid = _customCache.getRefPID(childPrdInstPid);

			setNAStatusForGivenItem(childPrdRefPid, _computationReslutForPrd, _globalReturnReslutForPrd);
			setNAStatusForGivenItem(childPrdOccPath, _computationReslutForPrd, _globalReturnReslutForPrd);
		}
	}

	
	// Adding NotAssigned products to ImplementedItems Report list 
	private void addUnAssignedPrdToReport(String occPath) {
		// Skipped without a report map or when the path was already reported as a new implemented
		// path; entries are keyed by the occurrence path.
		if(mfgItemsUpdateReportInfo != null && !newPrdOccPathsInReport.contains(occPath))
		{
			Map<String, Object> implReportMap = new HashMap<>();
			implReportMap.put(UpdateReportConstants.OldImplementedOccPath, occPath);
			implReportMap.put("isImplementedItem", true);
			implReportMap.put("ImplementedChange", ImplementedChange.NotApplicable);

			mfgItemsUpdateReportInfo.put(occPath, updateReportHelper.getReportInfo(implReportMap));
		}		
	}
}
