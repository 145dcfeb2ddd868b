/*
 * Computes manufacturing-item update statuses and product assignment statuses. It walks
 * manufacturing trees from their root process PIDs and checks each scope link and implement link
 * against the product tree that the root's scope points to. ComputeBIStatus first resolves each
 * root's scope and loads that product tree's reference PIDs and comma-joined occurrence paths. It
 * then expands processes level by level, running the scope pass before the implement pass so that
 * implement results can read their reference's scope status. Results build up in two maps,
 * manufacturing entries keyed by PID and product entries mostly keyed by occurrence path, which
 * later passes refine, prune and complete in the order each public entry point fixes. Expansion
 * caches and work lists are shared by all these steps and are emptied by clearAllContainers at the
 * end of each entry point, but the two result maps are not.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.MfgItemStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.ProductStatus;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

/**
 * Unchecked casts run through the class because every result and cache value is a Map<String,
 * Object> whose entries are read back as lists, maps or strings.
 */
@SuppressWarnings("unchecked")
public class BIComputationOld {

	private WebServiceContext _webServiceContext = null;
	/**
	 * Manufacturing results keyed by reference or instance PID; each value is a map holding a
	 * "status" enum name plus optional keys such as "pointedPaths", "candidatePaths", "isRef",
	 * "isBroken" and "isAssembly".
	 */
	private Map<String, Object> _computationReslutForMfg = null;
	/**
	 * Product results keyed by comma-joined occurrence path, or by a reference PID for roots
	 * filled in as not consumed; each value holds "status" and optionally "implementingPIDs",
	 * "isRef" or "isBroken".
	 */
	private Map<String, Object> _computationReslutForProduct = null;
	/**
	 * Every product reference PID reached while loading the product tree, roots included; it
	 * serves as the search context for scope links and as the guard against loading the same root
	 * twice.
	 */
	private List<String> _listOfAllEBOMChildRefPIDs = null;
	/**
	 * Every product occurrence path loaded, built from the root down as instance PIDs joined by
	 * commas; implement links are matched against it, and child lookups scan it by substring.
	 */
	private List<String> _listOfAllEBOMChildOccPaths = null;

	/**
	 * Cache of one-level process expansions keyed by parent process reference PID; a later lookup
	 * returns the first expansion even when a different config filter is passed.
	 */
	private Map<String, Map<String, Object>> _mapMfgItemAndItsChildren = null;
	/**
	 * Cache of one-level product expansions keyed by parent product reference PID, with the same
	 * first-filter-wins behaviour as the process cache.
	 */
	private Map<String, Map<String, Object>> _mapProductAndItsChildren = null;
	private ReferenceNavUtil _refNavUtil = null;
	private MfgItemUtil _mfgItemUtil = null;
	private boolean _bIndexMode = false;
	private boolean _bSkipScopedIntmedAssemblies = false;
	/**
	 * Process references found to have children and a pointed scope, filled only when intermediate
	 * scoped assemblies are skipped; their descendants' results are removed at the end.
	 */
	private List<String> _listOfIntmedScopedMfgItems = null;
	/**
	 * Pointed scope occurrence paths of those intermediate scoped processes, matched both as a
	 * whole path and as a prefix.
	 */
	private List<String> _listOfIntmedScopedProducts = null;
	/**
	 * Complete product occurrence paths reached through an implement link under an intermediate
	 * scoped product; product results starting with their first element are pruned.
	 */
	private List<String> _listOfIntmedScopedPrdOccPaths = null;
	private PhantomNodeUtil _phanthomUtil = null;
	/**
	 * Process references whose scope link was not good, so they were not descended; they and their
	 * whole subtree are later given NotApplicable when no result exists for them.
	 */
	private List<String> _listOfAllMBOMReferencesWithNAStatus = null;
	/**
	 * Flag arrays passed unchanged to the scope-link and implement-link relation queries.
	 */
	private boolean _computeStatusSLs[] = { true, true, true };
	private boolean _computeStatusILs[] = { true, true, false, true };
	private LogContext _logContext = null;

	/**
	 * Integer codes for the two link kinds; GetMfgItemAndProductStatus receives the code as an int
	 * and compares it with ImplementLink's code to choose its branch.
	 */
	public enum LinkType {
		ScopeLink(0), ImplementLink(1);

		private Integer _link = null;

		LinkType(Integer value) {
			_link = value;
		}

		public Integer getLinkType() {
			return _link;
		}
	}

	/**
	 * Negative codes summarising the assignment state of a product's descendants;
	 * GetParentProductStatus maps each code back to a ProductStatus.
	 */
	public enum AllChildsProductStatus {
		AllAssigned(-1), PartiallyAssigned(-2), NoneAssigned(-3);

		private Integer _allChildStatus = null;

		AllChildsProductStatus(Integer value) {
			_allChildStatus = value;
		}

		public Integer getAllChildsProductStatus() {
			return _allChildStatus;
		}
	}

	/**
	 * The context must be non-null because the log context and request are read from it at once;
	 * every container starts empty so a fresh instance can run any entry point.
	 */
	public BIComputationOld(WebServiceContext webServiceContext, boolean skipScopedIntmedAssemblies) {
		_webServiceContext = webServiceContext;
		_refNavUtil = new ReferenceNavUtil();
		_mfgItemUtil = new MfgItemUtil(webServiceContext);
		_computationReslutForMfg = new HashMap<String, Object>();
		_computationReslutForProduct = new HashMap<String, Object>();
		_listOfAllEBOMChildRefPIDs = new ArrayList<String>();
		_listOfAllEBOMChildOccPaths = new ArrayList<String>();
		_mapMfgItemAndItsChildren = new HashMap<String, Map<String, Object>>();
		_mapProductAndItsChildren = new HashMap<String, Map<String, Object>>();
		_phanthomUtil = new PhantomNodeUtil(webServiceContext);
		this._logContext = _webServiceContext.getLogContext();
		if (null == _webServiceContext.getHttpRequest())
			_bIndexMode = false;

		_bSkipScopedIntmedAssemblies = skipScopedIntmedAssemblies;
		_listOfIntmedScopedMfgItems = new ArrayList<String>();
		_listOfIntmedScopedProducts = new ArrayList<String>();
		_listOfIntmedScopedPrdOccPaths = new ArrayList<String>();
		_listOfAllMBOMReferencesWithNAStatus = new ArrayList<String>();
	}

	/**
	 * Empties caches and work lists between runs; the two result maps, the input PID lists and the
	 * filters keep their values.
	 */
	private void clearAllContainers() {
		_mapProductAndItsChildren.clear();
		_mapMfgItemAndItsChildren.clear();
		_listOfAllEBOMChildRefPIDs.clear();
		_listOfAllEBOMChildOccPaths.clear();
		_listOfIntmedScopedMfgItems.clear();
		_listOfIntmedScopedProducts.clear();
		_listOfIntmedScopedPrdOccPaths.clear();
		_listOfAllMBOMReferencesWithNAStatus.clear();
	}

	/**
	 * Fields set by readInputData and read by later passes; _iExpandLevel and _iOrdered are not
	 * assigned anywhere in this class, so each run passes -1 and false.
	 */
	private List<String> _listEBOMPids = null;
	private List<String> _listMBOMPids = null;
	private String _engCfgFilter = null;
	private String _mfgCfgFilter = null;
	private int _iExpandLevel = -1;
	private boolean _iOrdered = false;

	/**
	 * "ebomIds" and "mbomIds" must both be present as lists, since a missing key makes the loop
	 * fail on null; each element is kept through its toString value.
	 */
	private void readInputData(Map<String, Object> input)
	{
		_listEBOMPids = new ArrayList<String>();
		List<Object> listEbomIDs = (List<Object>) input.get("ebomIds");
		for (Object id : listEbomIDs)
		{
			_listEBOMPids.add(id.toString());
		}

		_listMBOMPids = new ArrayList<String>();
		List<Object> listMbomIDs = (List<Object>) input.get("mbomIds");
		for (Object id : listMbomIDs)
		{
			_listMBOMPids.add(id.toString());
		}

		// The filters are replaced only when their key is present, so an instance reused without
		// the key keeps the previous run's filter.
		if (input.containsKey("engConfigFilter"))
			_engCfgFilter = (String) input.get("engConfigFilter");

		if (input.containsKey("mfgConfigFilter"))
			_mfgCfgFilter = (String) input.get("mfgConfigFilter");

		if (input.containsKey("expandMode") && ((String) input.get("expandMode")).equalsIgnoreCase("DB")) {
			_bIndexMode = false;
		}
	}

	/**
	 * Passes a null engineering filter, so the product tree is loaded unfiltered; the
	 * intermediate-assembly update must run before pruning so that it can still see the results of
	 * child instances.
	 */
	public Map<String, Object> GetMfgItemUpdateStatus(Map<String, Object> input) throws Exception {
		readInputData(input);
		ComputeBIStatus(_listEBOMPids, _listMBOMPids, _iExpandLevel, _iOrdered,null, _mfgCfgFilter);
		UpdateMfgItemUpdateStatusForIntermediateAssemblies();
		removeIntmedScopedAssemblyFromMfgComputationResult();
		clearAllContainers();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("MfgItemsUpdateStatus", _computationReslutForMfg);
		return returnMap;
	}

	/**
	 * Only the manufacturing filter is dropped here; the consumption pass fills product statuses
	 * before intermediate scoped product paths are pruned.
	 */
	public Map<String, Object> GetProductAssignmentStatus(Map<String, Object> input) throws Exception {
		readInputData(input);
		ComputeBIStatus(_listEBOMPids, _listMBOMPids, _iExpandLevel, _iOrdered,_engCfgFilter, null);
		UpdateConsumptionStatusForNotAssignedProducts();
		removeIntmedScopedPrdOccFromPrdComputationResult();
		clearAllContainers();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("ProductsAssignmentStatus", _computationReslutForProduct);
		return returnMap;
	}

	/**
	 * The not-consumed fills run after both removal passes, so the NotApplicable entries they add
	 * are never pruned.
	 */
	public Map<String, Object> GetAllBIStatus(Map<String, Object> input) throws Exception {
		readInputData(input);
		ComputeBIStatus(_listEBOMPids, _listMBOMPids, _iExpandLevel, _iOrdered, _engCfgFilter, _mfgCfgFilter);
		UpdateMfgItemUpdateStatusForIntermediateAssemblies();
		UpdateConsumptionStatusForNotAssignedProducts();
		removeIntmedScopedAssemblyFromMfgComputationResult();
		removeIntmedScopedPrdOccFromPrdComputationResult();
		UpdateMfgItemUpdateStatusForNonConsumedOrBrokenAssenblies();
		UpdateConsumptionStatusForNotConsumedProducts();
		clearAllContainers();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("MfgItemsUpdateStatus", _computationReslutForMfg);
		returnMap.put("ProductsAssignmentStatus", _computationReslutForProduct);
		return returnMap;
	}

	/**
	 * Roots are handled one at a time; an exception on a root is logged at debug level and the
	 * loop moves on, so one bad root leaves the others' results intact.
	 */
	public void ComputeBIStatus(List<String> ebomCollectorPIDs, List<String> mbomRootReferencePIDs, int expandLevel, boolean ordered, String engConfigFilter, String mfgConfigFilter) throws Exception {
		_logContext.println("Start ComputeBIStatus");
		for (String rootProcessPID : mbomRootReferencePIDs) {
			try
			{
				List<String> listrootProcessPID = new ArrayList<String>();
				listrootProcessPID.add(rootProcessPID);
				List<String> listLIDs = new ArrayList<String>();
				String logicalId = AttributesUtilLWC.getRefAttributeValue_ByADK(_webServiceContext, rootProcessPID, "logicalid");
				listLIDs.add(logicalId);
				List<LinkRelationInformation> rootProcessScopeLinkRelinfo = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(_webServiceContext, listrootProcessPID, _computeStatusSLs);
				// With removeUnConnected true, a root with no pointed scope path gets no result
				// and is not returned, which sends it to the NotApplicable list below.
				List<String> correctScopedProcess = ProcessLinks(listrootProcessPID, listLIDs, rootProcessScopeLinkRelinfo, LinkType.ScopeLink, ebomCollectorPIDs, true, "", rootProcessPID);
				if (null != correctScopedProcess && correctScopedProcess.size() > 0) {
					String mbomRootProcessPID = correctScopedProcess.get(0);
					// Reads the root's own scope result, just stored by ProcessLinks, whose
					// "pointedPaths" value is then used as the product tree root.
					String rootProductPID = GetAssociatedScopedProduct(mbomRootProcessPID);
					// Several roots scoped to the same product share one loaded product tree.
					if (!_listOfAllEBOMChildRefPIDs.contains(rootProductPID)) {
						_logContext.println("Start FetchChildrenOfRootEBOMUsigDBQuery");
						FetchChildrenOfRootEBOMUsigDBQuery(rootProductPID, engConfigFilter);
						_logContext.println("End FetchChildrenOfRootEBOMUsigDBQuery");
					}
					_logContext.println("Start RecuriveProcessNextLevel");
					// Level 1 and an empty product path start the descent; the root PID doubles as
					// the starting manufacturing path.
					RecuriveProcessNextLevel(mbomRootProcessPID, 1, ordered, "", mbomRootProcessPID, mfgConfigFilter);
					_logContext.println("End RecuriveProcessNextLevel");
				} else {
					_listOfAllMBOMReferencesWithNAStatus.add(rootProcessPID);
				}
			}
			catch(Exception e)
			{
				_logContext.println("Exception in ComputeBIStatus while processing rootProcessPID : " + rootProcessPID, Level.DEBUG);
				_logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
			}
		}
		_logContext.println("End ComputeBIStatus");
	}

	private void FetchChildrenOfRootEBOMUsigDBQuery(String rootReferenceId, String engConfigFilter) throws Exception {
		// Adding the root before recursion makes later roots with the same scoped product skip the
		// reload.
		_listOfAllEBOMChildRefPIDs.add(rootReferenceId);
		RecursiveFetchChildrenOfAProduct(rootReferenceId, "", engConfigFilter);
	}

	/**
	 * Relies on the expansion returning reference and instance PIDs aligned index by index, since
	 * child i recurses with occurrence path i. Example: parent path "I1" with child instance "I2"
	 * gives "I1,I2".
	 */
	private void RecursiveFetchChildrenOfAProduct(String parentProduct, String parentOccPath, String engConfigFilter) throws Exception {
		Map<String, Object> allChildRefNInstInfo = expandProductNGetChildrenInfo(parentProduct, 1, engConfigFilter);
		List<String> childRefPIDs = (List<String>) allChildRefNInstInfo.get("childRefPIDs");
		List<String> childInstPIDs = (List<String>) allChildRefNInstInfo.get("childInstPIDs");
		List<String> elist = new ArrayList<String>();
		for (int i = 0; i < childInstPIDs.size(); i++) {
			String srcOccPath = childInstPIDs.get(i);
			String tgtOccPath = !parentOccPath.isEmpty() ? (parentOccPath + "," + srcOccPath) : srcOccPath;
			elist.add(tgtOccPath);
		}
		// Paths are added even for references already in the cache, because the same reference
		// under another parent has different occurrence paths.
		_listOfAllEBOMChildOccPaths.addAll(elist);
		for (int i = 0; i < childRefPIDs.size(); i++) {
			RecursiveFetchChildrenOfAProduct(childRefPIDs.get(i), elist.get(i), engConfigFilter);
		}
	}

	/**
	 * Result list index 0 holds child reference PIDs and index 1 child instance PIDs; reference
	 * PIDs are recorded only on the first expansion of each parent.
	 */
	private Map<String, Object> expandProductNGetChildrenInfo(String parentProduct, int iExpandLevel, String configFilter) throws Exception {
		if (_mapProductAndItsChildren.containsKey(parentProduct)) {
			return _mapProductAndItsChildren.get(parentProduct);
		} else {
			Map<String, Object> allChildRefNInstInfo = new HashMap<String, Object>();
			List<String> childRefPIDs = new ArrayList<String>();
			List<String> childInstPIDs = new ArrayList<String>();

			List<List<String>> listChildResult = (List) InstanceNavUtilLWC.getDescendantsRefNInstIDsInternal(_webServiceContext, parentProduct, iExpandLevel, configFilter, false, true);
			childRefPIDs = listChildResult.get(0);
			childInstPIDs = listChildResult.get(1);
			if (childRefPIDs != null && childRefPIDs.size() > 0)
				_listOfAllEBOMChildRefPIDs.addAll(childRefPIDs);
			allChildRefNInstInfo.put("childRefPIDs", childRefPIDs);
			allChildRefNInstInfo.put("childInstPIDs", childInstPIDs);
			_mapProductAndItsChildren.put(parentProduct, allChildRefNInstInfo);
			return allChildRefNInstInfo;
		}
	}

	/**
	 * The PID, logical ID and link-info lists must be aligned by index. Returns the items whose
	 * link is solved and whose pointed path lies in the search context; each item's statuses are
	 * recorded through AppendComputationResult.
	 */
	private List<String> ProcessLinks(List<String> parentMRefPIDs_, List<String> parentMRefLIDs_, List<LinkRelationInformation> linkInfos_, LinkType type_,
			List<String> searchContextEBOM_, Boolean removeUnConnected_, String parentOccPath_, String rootProcessPid_) {
		List<String> mbomProcessExistsInLoadedEBOM = new ArrayList<String>();

		if (null == linkInfos_ || linkInfos_.size() <= 0)
			return mbomProcessExistsInLoadedEBOM;

		String linkType = "SL";
		if (type_ == LinkType.ImplementLink)
			linkType = "IL";

		LinkRelationInformation linkInfo;
		String ManufacturingItemPID = "";
		String productInstancePID = "";
		String mfgInstancePID = "";
		String mfgInstanceLID = "";
		Boolean isInFullyLoadedContext = true;
		Boolean isConnected = true;
		Boolean isUpToDate = true;

		List<String> candindateOccPathListWithInContext = null;
		List<String> candindateOccPathList = null;

		String msg = "";

		for (int iSLIndex = 0; iSLIndex < parentMRefPIDs_.size(); iSLIndex++) {
			try {
				ManufacturingItemPID = parentMRefPIDs_.get(iSLIndex);
				mfgInstancePID = parentMRefPIDs_.get(iSLIndex);
				mfgInstanceLID = parentMRefLIDs_.get(iSLIndex);
				linkInfo = linkInfos_.get(iSLIndex);
				// Flags are reset for every item so that one item's state cannot leak into the
				// next.
				isInFullyLoadedContext = true;
				isConnected = true;
				isUpToDate = true;
				productInstancePID = NavBusUtil.getPointedOccPath(linkInfo);
				if (UIUtil.isNotNullAndNotEmpty(productInstancePID)) {
					// Context membership is a substring test, so a pointed path found inside any
					// loaded entry counts.
					isInFullyLoadedContext = IsWitinLoadedEBOM(productInstancePID, searchContextEBOM_);
				} else if (removeUnConnected_)
					continue;
				candindateOccPathList = NavBusUtil.getCandidateOccPaths(linkInfo);
				candindateOccPathListWithInContext = GetCandidatesOnlyWithinLoadedEBOM(candindateOccPathList, searchContextEBOM_);

				// When no link info exists, the connected and up-to-date flags keep their default
				// true.
				if (null != linkInfo) {
					List<Boolean> isSolvedResult = linkInfo.getStatusIsSolved();
					if (isSolvedResult.size() > 0) {
						isConnected = isSolvedResult.get(0);
					}
					List<Boolean> isSynchronizedResult = linkInfo.getStatusIsSynchronized();
					if (isSynchronizedResult.size() > 0) {
						isUpToDate = isSynchronizedResult.get(0);
					}
				}
				// A solved link that points outside the loaded tree is treated from here on as
				// broken.
				if (isConnected && isInFullyLoadedContext) {
					mbomProcessExistsInLoadedEBOM.add(ManufacturingItemPID);
				} else {
					isConnected = false;
				}
				if (isConnected)
					msg = String.format("Processing  good  " + linkType + "-%d: for (MfgInstance, PointedOccPath): %s; %s", iSLIndex + 1, mfgInstancePID, productInstancePID);
				else
					msg = String.format("Processing broken " + linkType + "-%d: for (MfgInstance, CandidatePaths): %s; %s", iSLIndex + 1, mfgInstancePID, candindateOccPathListWithInContext);

				System.out.println(msg);
				// The link code selects scope or implement handling; a null result, which a
				// connected scope without a pointed path yields, records nothing.
				Map<String, Object> processComputationResult = GetMfgItemAndProductStatus(ManufacturingItemPID, mfgInstanceLID, productInstancePID, candindateOccPathListWithInContext, isConnected, isUpToDate, type_.getLinkType(), parentOccPath_, rootProcessPid_);
				if (null != processComputationResult)
					AppendComputationResult(processComputationResult, ManufacturingItemPID);
			} catch (Exception e) {
				System.out.println("Failed " + msg);
				System.out.println("Exception details: ");
				e.printStackTrace();
			}
		}
		return mbomProcessExistsInLoadedEBOM;
	}

	/**
	 * Returns a map with "mfgOutput" and "prdOutput", or null for a connected scope link without a
	 * pointed path. Implement-link branches read the scope status already stored for the
	 * instance's reference, so the scope pass must run first.
	 */
	private Map<String, Object> GetMfgItemAndProductStatus(String mbomProcessPID, String mbomProcessInstanceLID, String eBOMProductInstanceOccPath, List<String> eBOMProductCandidatesOccPath, Boolean isConnected, Boolean isUptoDate, int linkType,
			String parentOccPath, String rootProcessPid) throws Exception
	{
		Map<String, Object> mfgItemStatusResult = new HashMap<String, Object>();
		Map<String, Object> productItemStatusResult = new HashMap<String, Object>();
		MfgItemStatus mfgItemStatus = MfgItemStatus.NotApplicable;
		ProductStatus productItemStatus = ProductStatus.NotAssignable;

		if (UIUtil.isNotNullAndNotEmpty(eBOMProductInstanceOccPath)) {
			mfgItemStatusResult.put("pointedPaths", eBOMProductInstanceOccPath);
			if (isConnected) {
				String completeOccPath = eBOMProductInstanceOccPath;
				// Implement paths are relative to the product path accumulated from intermediate
				// scopes. Example: parent "I1,I4" with pointed "I7" gives "I1,I4,I7".
				if (LinkType.ImplementLink.getLinkType() == linkType && !parentOccPath.isEmpty()) {
					completeOccPath = parentOccPath + "," + eBOMProductInstanceOccPath;

					// Records paths under an intermediate scoped product so that
					// removeIntmedScopedPrdOccFromPrdComputationResult can prune them later.
					if (_bSkipScopedIntmedAssemblies && isPointedOccChildOfIntmedScopedProduct(completeOccPath))
						_listOfIntmedScopedPrdOccPaths.add(completeOccPath);
				}
				productItemStatusResult.put("prdOccPath", completeOccPath);
			}
		}
		// Candidates are stored only when present, which lets readers of "candidatePaths" take
		// element 0 without checking for an empty list.
		if (0 < eBOMProductCandidatesOccPath.size())
			mfgItemStatusResult.put("candidatePaths", eBOMProductCandidatesOccPath);

		if (LinkType.ImplementLink.getLinkType() == linkType) {
			String mbomRefPid = RefInstInfo.getRefPID(_webServiceContext, mbomProcessPID);
			MfgItemStatus existingMbomStatus = MfgItemStatus.NotApplicable;
			boolean bIsAssembly = false;
			// Looks up the reference's result by reference PID, so its scope status and assembly
			// flag carry over to the instance.
			Map<String, Object> t = (Map<String, Object>) _computationReslutForMfg.get(mbomRefPid);
			if (null != t) {
				existingMbomStatus = MfgItemStatus.valueOf((String) t.get("status"));
				if (t.containsKey("isAssembly")) {
					bIsAssembly = (Boolean) t.get("isAssembly");
				}
			}

			// Example: the reference is ScopeGood and this link is connected with a pointed path,
			// giving ImplGoodWithGoodScope and AssignedDirectly.
			if (isConnected && UIUtil.isNotNullAndNotEmpty(eBOMProductInstanceOccPath)) {
				if (MfgItemStatus.ScopeGood == existingMbomStatus) {
					mfgItemStatus = MfgItemStatus.ImplGoodWithGoodScope;
				} else {
					mfgItemStatus = MfgItemStatus.ImplGood;
				}
				productItemStatus = ProductStatus.AssignedDirectly;
			} else if (!isConnected) {
				productItemStatus = ProductStatus.NotAssigned;
				// Broken implement results carry the instance's reference, manufacturing path and
				// logical ID alongside the status.
				mfgItemStatusResult.put("isInstanceOf", mbomRefPid);
				mfgItemStatusResult.put("aggregatedByPath", rootProcessPid);
				mfgItemStatusResult.put("instanceLID", mbomProcessInstanceLID);
				if (bIsAssembly) {
					mfgItemStatusResult.put("isAssembly", true);
				}

				if (0 < eBOMProductCandidatesOccPath.size()) {
					String candidateOccPath = eBOMProductCandidatesOccPath.get(0);
					// The last element of a candidate path is the product instance. Example:
					// "I1,I2" takes the reference of I2 as the candidate product.
					String parts[] = candidateOccPath.split(",");
					String candidateProduct = RefInstInfo.getRefPID(_webServiceContext, parts[parts.length - 1]);
					mfgItemStatusResult.put("candidateProduct", candidateProduct);

					List<String> pids = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(candidateProduct);
					if (pids.size() > 0) {
						mfgItemStatusResult.put("candidateScopedMfgItem", pids);
					}

					if (MfgItemStatus.ScopeToOldRev == existingMbomStatus) {
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev;
					} else if (MfgItemStatus.ScopeGood == existingMbomStatus) {
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccWithGoodScope;
					} else if (MfgItemStatus.ScopeNoCorrespondingProductOccurence == existingMbomStatus) {
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope;
					} else {
						// For any other scope state the reroute status comes from comparing the
						// current pointed product, if there is one, with the candidate product.
						String currentProductRefPid = null;
						String currentParts[] = null;
						if (UIUtil.isNotNullAndNotEmpty(eBOMProductInstanceOccPath)) {
							currentParts = eBOMProductInstanceOccPath.split(",");
							currentProductRefPid = RefInstInfo.getRefPID(_webServiceContext, currentParts[currentParts.length - 1]);
						}
						mfgItemStatus = _mfgItemUtil.getRerouteStatusOfIL(currentProductRefPid, null, null, candidateProduct, null, null);
					}
				} else {
					mfgItemStatus = MfgItemStatus.ImplNoCandProdOccurence;
				}
				mfgItemStatusResult.put("isBroken", true);
				productItemStatusResult.put("isBroken", true);
			} else {
				// Connected with no pointed path;
				// UpdateMfgItemUpdateStatusForIntermediateAssemblies later refines this status
				// from the state of the children.
				mfgItemStatus = MfgItemStatus.IntermediateGood;
				productItemStatus = ProductStatus.NotAssigned;
			}
		} else {
			// A reference counts as an assembly only if its expansion is already cached and has
			// children, which holds when it was expanded for intermediate scoping.
			if (_mapMfgItemAndItsChildren.containsKey(mbomProcessPID)) {
				Map<String, Object> m = _mapMfgItemAndItsChildren.get(mbomProcessPID);
				List<String> children = (List<String>) m.get("childRefPIDs");
				if (children.size() > 0) {
					mfgItemStatusResult.put("isAssembly", true);
				}
			}

			if (isConnected && UIUtil.isNotNullAndNotEmpty(eBOMProductInstanceOccPath)) {
				mfgItemStatus = MfgItemStatus.ScopeGood;
				productItemStatus = ProductStatus.AssociatedWithScope;
			} else if (isConnected && !UIUtil.isNotNullAndNotEmpty(eBOMProductInstanceOccPath)) {
				return null;
			} else if (!isConnected) {
				productItemStatus = ProductStatus.NotAssigned;
				if (0 < eBOMProductCandidatesOccPath.size()) {
					String currentProductLID = RefInstInfo.getLID(_webServiceContext, eBOMProductInstanceOccPath);
					String candidateProductLID = RefInstInfo.getLID(_webServiceContext, eBOMProductCandidatesOccPath.get(0));
					mfgItemStatus = _mfgItemUtil.getRerouteStatusOfSL(eBOMProductInstanceOccPath, currentProductLID, eBOMProductCandidatesOccPath.get(0), candidateProductLID);
				} else {
					mfgItemStatus = MfgItemStatus.ScopeNoCorrespondingProductOccurence;
				}
				mfgItemStatusResult.put("isBroken", true);
				productItemStatusResult.put("isBroken", true);
			}
			// "isRef" marks scope results so that the consumption and intermediate passes skip
			// them.
			mfgItemStatusResult.put("isRef", true);
			productItemStatusResult.put("isRef", true);
		}
		// Statuses are stored as enum names, which is the form every later pass reads back.
		mfgItemStatusResult.put("status", mfgItemStatus.name());
		productItemStatusResult.put("status", productItemStatus.name());
		Map<String, Object> allResult = new HashMap<String, Object>();
		allResult.put("mfgOutput", mfgItemStatusResult);
		allResult.put("prdOutput", productItemStatusResult);
		return allResult;
	}

	/**
	 * Walks every prefix of the path and checks both the prefix and the reference of its last
	 * element. Example: "I1,I2,I3" tests "I1", "I1,I2" and "I1,I2,I3"; the first match returns
	 * true.
	 */
	private boolean isPointedOccChildOfIntmedScopedProduct(String completeOccPath) throws Exception {
		String[] parts = completeOccPath.split(",");
		String occPathPrefix = "";
		for (int i = 0; i < parts.length; i++) {
			// A scoped product is stored as its pointed occurrence path, which may hold several elements.
			occPathPrefix = occPathPrefix.isEmpty() ? parts[i] : occPathPrefix + "," + parts[i];
			String refPID = _refNavUtil.getRefrencePID(_webServiceContext, parts[i]);
			if (_listOfIntmedScopedProducts.contains(refPID) || _listOfIntmedScopedProducts.contains(occPathPrefix))
				return true;
		}
		return false;
	}

	/**
	 * Scope links of child references go before implement links of child instances, because
	 * implement statuses and the recursion both read the scope results. processPath is the
	 * accumulated product path; parentOccPath is the manufacturing path string.
	 */
	private void RecuriveProcessNextLevel(String parentProcess, int iExpandLevel, boolean ordered, String processPath, String parentOccPath, String mfgConfigFilter) throws Exception
	{
		Map<String, Object> allChildRefNInstInfo = new HashMap<String, Object>();
		allChildRefNInstInfo = expandProcessNGetChildrenInfo(parentProcess, iExpandLevel, mfgConfigFilter);

		List<String> childRefPids = (List<String>) allChildRefNInstInfo.get("childRefPIDs");
		List<String> childRefLIDs = (List<String>) allChildRefNInstInfo.get("childRefLIDs");
		List<String> childInstPids = (List<String>) allChildRefNInstInfo.get("childInstPIDs");
		List<String> childInstLIDs = (List<String>) allChildRefNInstInfo.get("childInstLIDs");
		List<LinkRelationInformation> childMbomSLRelInfo = (List<LinkRelationInformation>) allChildRefNInstInfo.get("childMbomSLRelInfo");
		List<LinkRelationInformation> childMbomILRelInfo = (List<LinkRelationInformation>) allChildRefNInstInfo.get("childMbomILRelInfo");
		// A process without children ends this branch.
		if (childRefPids.size() <= 0)
			return;

		if(_bSkipScopedIntmedAssemblies)
			addIntmedScopedAssemblyToCache(iExpandLevel, childRefPids, childMbomSLRelInfo, mfgConfigFilter);

		// Scope links are matched against product reference PIDs and implement links against
		// occurrence paths, with processPath as the prefix.
		List<String> processesToProcess = ProcessLinks(childRefPids, childRefLIDs, childMbomSLRelInfo, LinkType.ScopeLink, _listOfAllEBOMChildRefPIDs, false, "", parentOccPath);
		ProcessLinks(childInstPids, childInstLIDs, childMbomILRelInfo, LinkType.ImplementLink, _listOfAllEBOMChildOccPaths, false, processPath, parentOccPath);

		for (int i = 0; i < childRefPids.size(); i++) {
			String childRefPid = childRefPids.get(i);
			// Children whose scope link was not good are not descended; they are listed for later
			// NotApplicable filling.
			if (!processesToProcess.contains(childRefPid)) {
				_listOfAllMBOMReferencesWithNAStatus.add(childRefPid);
				continue;
			}

			String childInstPid = childInstPids.get(i);
			String childInstLid = childInstLIDs.get(i);
			// Example: path "R" with instance "N1", logical ID "L1" and reference "C1" gives
			// "R,N1/L1,C1".
			String path = parentOccPath + "," + childInstPid + "/" + childInstLid + "," + childRefPid;

			// get cumulative pointed instance occurrence path of all the scope product, if current process is a intermediate assembly
			String prdOccPath = GetProductOccPathIfIntermediateScopeExists(childRefPid, childInstPid, processPath);
			// The expand level passed is always the level received from ComputeBIStatus, so each
			// call expands exactly one level.
			RecuriveProcessNextLevel(childRefPid, iExpandLevel, ordered, prdOccPath, path, mfgConfigFilter);
		}
	}

	/**
	 * childLinks must be aligned with childRefPids. Each child is expanded here, which also fills
	 * the cache reused by the later recursion.
	 */
	private void addIntmedScopedAssemblyToCache(int iExpandLevel, List<String> childRefPids, List<LinkRelationInformation> childLinks, String mfgConfigFilter) throws Exception
	{
		for (int i = 0; i < childRefPids.size(); i++)
		{
			String childRefPid = childRefPids.get(i);
			Map<String, Object> allChildRefNInstInfo = new HashMap<String, Object>();
			allChildRefNInstInfo = expandProcessNGetChildrenInfo(childRefPid, iExpandLevel, mfgConfigFilter);

			List<String> childRefPIDs = (List<String>) allChildRefNInstInfo.get("childRefPIDs");
			// Only children that have their own children and a pointed scope count as intermediate
			// scoped assemblies.
			if (childRefPIDs.size() > 0)
			{
				String prdOccPath = NavBusUtil.getPointedOccPath(childLinks.get(i));
				if (UIUtil.isNotNullAndNotEmpty(prdOccPath))
				{
					_listOfIntmedScopedMfgItems.add(childRefPid);
					_listOfIntmedScopedProducts.add(prdOccPath);
				}
			}
		}
	}

	/**
	 * Result lists 0 to 3 hold child reference PIDs, instance PIDs, reference logical IDs and
	 * instance logical IDs. Scope links are fetched for the references and implement links for the
	 * instances in one batch each, aligned with those lists.
	 */
	private Map<String, Object> expandProcessNGetChildrenInfo(String parentProcess, int iExpandLevel, String configFilter) throws Exception
	{
		if (_mapMfgItemAndItsChildren.containsKey(parentProcess))
		{
			return _mapMfgItemAndItsChildren.get(parentProcess);
		} else {
			Map<String, Object> allChildRefNInstInfo = new HashMap<String, Object>();
			List<String> childRefPIDs = new ArrayList<String>();
			List<String> childRefLIDs = new ArrayList<String>();
			List<String> childInstPIDs = new ArrayList<String>();
			List<String> childInstLIDs = new ArrayList<String>();
			List<LinkRelationInformation> childMbomSLRelInfo = new ArrayList<LinkRelationInformation>();
			List<LinkRelationInformation> childMbomILRelInfo = new ArrayList<LinkRelationInformation>();
			List<List<String>> listChildResult = (List) InstanceNavUtilLWC.getDescendantsRefNInstIDsInternal(_webServiceContext, parentProcess, iExpandLevel, configFilter, false, true);
			childRefPIDs = listChildResult.get(0);
			childInstPIDs = listChildResult.get(1);
			childRefLIDs = listChildResult.get(2);
			childInstLIDs = listChildResult.get(3);
			childMbomSLRelInfo = RelationNavUtilLWC.getMfgItemScopeLinksRelInfo(_webServiceContext, childRefPIDs, _computeStatusSLs);
			childMbomILRelInfo = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(_webServiceContext,childInstPIDs, _computeStatusILs);
			allChildRefNInstInfo.put("childRefPIDs", childRefPIDs);
			allChildRefNInstInfo.put("childRefLIDs", childRefLIDs);
			allChildRefNInstInfo.put("childInstPIDs", childInstPIDs);
			allChildRefNInstInfo.put("childInstLIDs", childInstLIDs);
			allChildRefNInstInfo.put("childMbomSLRelInfo", childMbomSLRelInfo);
			allChildRefNInstInfo.put("childMbomILRelInfo", childMbomILRelInfo);
			_mapMfgItemAndItsChildren.put(parentProcess, allChildRefNInstInfo);
			return allChildRefNInstInfo;
		}
	}

	/**
	 * Extends the product path only when the child reference is ScopeGood and its instance's
	 * implement result yields a path. Example: "" plus "I1,I2" gives "I1,I2"; then "I1,I2" plus
	 * "I7" gives "I1,I2,I7".
	 */
	private String GetProductOccPathIfIntermediateScopeExists(String childRefPid, String childInstPid, String parentOccPath) throws MatrixException {
		String parentPrdOccPathOnCurrentPrdInstanceAggregatePath = "";
		String intmidateScopedPrdRefPid = GetAssociatedScopedProduct(childRefPid);
		if (!intmidateScopedPrdRefPid.isEmpty())
			parentPrdOccPathOnCurrentPrdInstanceAggregatePath = GetAssociatedScopedProductInstanceOccPath(childInstPid);

		if (!parentPrdOccPathOnCurrentPrdInstanceAggregatePath.isEmpty())
			parentOccPath = parentOccPath.isEmpty() ? parentPrdOccPathOnCurrentPrdInstanceAggregatePath : (parentOccPath + "," + parentPrdOccPathOnCurrentPrdInstanceAggregatePath);
		return parentOccPath;
	}

	/**
	 * Returns "pointedPaths" only when the stored status is ScopeGood, otherwise the empty string,
	 * which callers test with isEmpty.
	 */
	private String GetAssociatedScopedProduct(String mbomRefPid) {
		String prdRefPid = "";
		Map<String, Object> prd = getSpecificJSONObjectFromMfgComputationResult(mbomRefPid);
		if (null != prd) {
			String state = prd.get("status").toString();
			if (MfgItemStatus.ScopeGood.name() == state)
				prdRefPid = prd.get("pointedPaths").toString();
		}
		return prdRefPid;
	}

	@SuppressWarnings("unchecked")
	private String GetAssociatedScopedProductInstanceOccPath(String mbomInstPid) throws MatrixException {
		String prdInstOccPath = "";
		Map<String, Object> prd = getSpecificJSONObjectFromMfgComputationResult(mbomInstPid);
		if (null != prd) {
			String state = prd.get("status").toString();
			if (MfgItemStatus.ImplGoodWithGoodScope.name() == state) {
				prdInstOccPath = prd.get("pointedPaths").toString();
			} else if (MfgItemStatus.ImplCandidatePrdOccWithGoodScope.name() == state) {
				prdInstOccPath = ((List<String>) prd.get("candidatePaths")).get(0).toString();
			}
		}
		return prdInstOccPath;
	}

	/**
	 * A substring test, not equality. Example: "I2" is found in "I1,I2,I3".
	 */
	private Boolean IsWitinLoadedEBOM(String pointedOccPath, List<String> loadedEbom) {
		for (String path : loadedEbom) {
			if (path.contains(pointedOccPath))
				return true;
		}
		return false;
	}

	/**
	 * Keeps candidates, in their original order and without duplicates, that appear as a substring
	 * of some loaded entry; with an empty context the result is empty.
	 */
	private List<String> GetCandidatesOnlyWithinLoadedEBOM(List<String> candidateOccPath, List<String> loadedEbom) throws Exception {
		List<String> candidatesWithinLoadedEBOM = new ArrayList<String>();
		for (int iCan = 0; iCan < candidateOccPath.size(); iCan++) {
			String cPathMain = candidateOccPath.get(iCan);
			for (int iEBOM = 0; iEBOM < loadedEbom.size(); iEBOM++) {
				String cPathEbom = loadedEbom.get(iEBOM);
				if (cPathEbom.contains(cPathMain) && !candidatesWithinLoadedEBOM.contains(cPathMain))
					candidatesWithinLoadedEBOM.add(candidateOccPath.get(iCan));
			}
		}
		return candidatesWithinLoadedEBOM;
	}

	/**
	 * A manufacturing result replaces any earlier one under the same PID. A product result is
	 * filed only when it has a path; the path becomes its key and is removed from the value.
	 */
	private void AppendComputationResult(Map<String, Object> processComputationResult, String processInstance) throws Exception {
		Map<String, Object> mfgItemStatus = getJsonObjectToMap(processComputationResult.get("mfgOutput"));
		if (null != mfgItemStatus) {
			_computationReslutForMfg.put(processInstance, mfgItemStatus);
		}

		Map<String, Object> productItemStatus = getJsonObjectToMap(processComputationResult.get("prdOutput"));
		if (null == productItemStatus)
			return;
		if (productItemStatus.containsKey("prdOccPath")) {
			String prdInstOPath = productItemStatus.get("prdOccPath").toString();
			productItemStatus.remove("prdOccPath");
			List<String> listMbomProcess = new ArrayList<String>();
			listMbomProcess.add(processInstance);
			productItemStatus.put("implementingPIDs", listMbomProcess);
			if (!_computationReslutForProduct.containsKey(prdInstOPath)) {
				_computationReslutForProduct.put(prdInstOPath, productItemStatus);
			} else {
				Map<String, Object> pritem = getJsonObjectToMap(_computationReslutForProduct.get(prdInstOPath));
				if (null != pritem && pritem.containsKey("implementingPIDs")) {
					List<Object> obj = getJsonObjectToList(pritem.get("implementingPIDs"));
					if (null != obj) {
						obj.add(processInstance);
						productItemStatus.put("implementingPIDs", obj);
						productItemStatus.put("status", ProductStatus.AssignedMoreThanOnce.name());
						_computationReslutForProduct.put(prdInstOPath, productItemStatus);
					}
				}
			}
		}
	}

	/**
	 * Only implement results with status IntermediateGood are examined. Calling put on a key that
	 * already exists replaces its value without a structural change, so the iteration over the key
	 * set is not disturbed.
	 */
	private void UpdateMfgItemUpdateStatusForIntermediateAssemblies() throws Exception {
		_logContext.println("Start UpdateMfgItemUpdateStatusForIntermediateAssemblies");
		for (String mbomInstancePid : _computationReslutForMfg.keySet()) {
			Map<String, Object> mbomInstanceDetails = getJsonObjectToMap(_computationReslutForMfg.get(mbomInstancePid));
			if (null == mbomInstanceDetails)
				continue;
			String status = mbomInstanceDetails.get("status").toString();
			if (mbomInstanceDetails.containsKey("isRef") || MfgItemStatus.IntermediateGood.name() != status)
				continue;
			String mbomProcessInstanceRefPID = _refNavUtil.getRefrencePID(_webServiceContext, mbomInstancePid);
			List<String> childRoles = GetChildInstPIDsOfProcess(mbomProcessInstanceRefPID);
			// An instance whose reference was never expanded, or has no children, becomes
			// NotApplicable.
			if (0 == childRoles.size()) {
				mbomInstanceDetails.put("status", MfgItemStatus.NotApplicable.name());
				_computationReslutForMfg.put(mbomInstancePid, mbomInstanceDetails);
				continue;
			}
			Boolean isChildrenBroken = IsChildrenBroken(childRoles);
			if (isChildrenBroken) {
				mbomInstanceDetails.put("status", MfgItemStatus.IntermediateChildrenNotUptoDate.name());
				_computationReslutForMfg.put(mbomInstancePid, mbomInstanceDetails);
			}
		}
		_logContext.println("End UpdateMfgItemUpdateStatusForIntermediateAssemblies");

	}

	/**
	 * Uncached references yield an empty list, which the caller treats as having no children.
	 */
	private List<String> GetChildInstPIDsOfProcess(String mbomProcessInstanceRefPID) {
		if (_mapMfgItemAndItsChildren.containsKey(mbomProcessInstanceRefPID)) {
			Map<String, Object> m = _mapMfgItemAndItsChildren.get(mbomProcessInstanceRefPID);
			List<String> children = (List<String>) m.get("childInstPIDs");
			return children;
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * Returns true at the first child instance whose result carries "isBroken"; children without a
	 * result are skipped.
	 */
	private boolean IsChildrenBroken(List<String> childRoles) throws Exception {
		for (int i = 0; i < childRoles.size(); i++) {
			String mbomInstancePid = childRoles.get(i);
			Map<String, Object> mbomInstanceDetails = null;
			if (_computationReslutForMfg.containsKey(mbomInstancePid)) {
				mbomInstanceDetails = getJsonObjectToMap(_computationReslutForMfg.get(mbomInstancePid));
			} else {
				continue;
			}
			if (null == mbomInstanceDetails)
				continue;

			if (mbomInstanceDetails.containsKey("isBroken")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each directly assigned path, every prefix from longest to shortest is rated once. New
	 * statuses collect in a side map so that the result map is not changed structurally while its
	 * keys are being iterated.
	 */
	private void UpdateConsumptionStatusForNotAssignedProducts() throws Exception {
		_logContext.println("Start UpdateConsumptionStatusForNotAssignedProducts");
		List<String> visitedProductOccPathList = new ArrayList<String>();
		HashMap<String, Object> listProductItemsUnderComputation = new HashMap<String, Object>();
		for (String ebomProductOccPath : _computationReslutForProduct.keySet()) {
			Map<String, Object> consumptionResult = getJsonObjectToMap(_computationReslutForProduct.get(ebomProductOccPath));
			// Scope results and broken results do not drive this pass.
			if (consumptionResult.containsKey("isRef") || consumptionResult.containsKey("isBroken"))
				continue;
			String[] parts = ebomProductOccPath.split(",");
			if (null != parts) {
				// Example: "I1,I2,I3" yields "I1,I2,I3", then "I1,I2", then "I1".
				int iIndex = parts.length;
				while (iIndex > 0) {
					String newOccPath = "";
					for (int i = 0; i < iIndex; i++) {
						newOccPath = newOccPath.isEmpty() ? parts[i] : (newOccPath + "," + parts[i]);
					}
					// The last element of the prefix is what the phantom check looks up.
					String productRefPID_ = parts[iIndex - 1].toString();
					if (IsOccPathAlreadyVisited(newOccPath, visitedProductOccPathList)) {
						iIndex--;
						continue;
					}
					visitedProductOccPathList.add(newOccPath);

					ProductStatus ParentProductStatus = ProductStatus.NotAssigned;
					if (IsProductAssignedDirectly(newOccPath)) {
						HashMap<String, Object> listOfUnAssignedProducts = new HashMap<String, Object>();
						// Unassigned descendants are gathered so that they can inherit the
						// parent's status when none of them is assigned.
						AllChildsProductStatus allChildrenStatus = GetAllChildrensProdStatus(newOccPath, productRefPID_, listOfUnAssignedProducts);
						// here all the unassigned child should be added with the parent status
						if (AllChildsProductStatus.NoneAssigned == allChildrenStatus) {
							UpdateNotAssignedChildProductConsumption(ProductStatus.AssignedIndirectly, listOfUnAssignedProducts, listProductItemsUnderComputation, visitedProductOccPathList);
						}
					} else if (IsProductNotAssignable(productRefPID_)) {
						ParentProductStatus = ProductStatus.NotAssignable;
						AddNewProductItemStatus(ParentProductStatus, newOccPath, listProductItemsUnderComputation);
					} else {
						AllChildsProductStatus childStatus = GetAllChildrensProdStatus(newOccPath, productRefPID_, new HashMap<String, Object>());
						ParentProductStatus = GetParentProductStatus((int) childStatus.getAllChildsProductStatus());
						AddNewProductItemStatus(ParentProductStatus, newOccPath, listProductItemsUnderComputation);
					}
					iIndex--;
				}
			}
		}
		MergeProductConsumptionResultofProducts(visitedProductOccPathList, listProductItemsUnderComputation);
		_logContext.println("End UpdateConsumptionStatusForNotAssignedProducts");
	}

	/**
	 * Reads attributes of the connection and of its target object, then asks the phantom helper;
	 * any failure is printed and the product counts as assignable.
	 */
	private boolean IsProductNotAssignable(String prdRefPid_) {
		Boolean bNotAssignable = false;
		try {
			INavBusConnection obj = NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, prdRefPid_);
			Map<String, Object> connAttrValue = AttributesUtilLWC.getAttributesByINavBus(_webServiceContext, obj, null);
			Map<String, Object> connAttrValueValue = (Map<String, Object>) connAttrValue.get("attributesValue");
			INavBusObject toObj = obj.getTo();
			Map<String, Object> toAttrValue = AttributesUtilLWC.getAttributesByINavBus(_webServiceContext, toObj, null);
			Map<String, Object> toAttrValueValue = (Map<String, Object>) toAttrValue.get("attributesValue");
			bNotAssignable = _phanthomUtil.isPhantomNode(toAttrValueValue, connAttrValueValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bNotAssignable;
	}

	/**
	 * Each path is marked visited as it is added, so the final merge will not restamp it as
	 * NotAssigned.
	 */
	private void UpdateNotAssignedChildProductConsumption(ProductStatus prodStatus_, Map<String, Object> adduUnAssignedAtChild, Map<String, Object> targetMapToAppend, List<String> visitedPaths) throws MatrixException {
		for (Object key : adduUnAssignedAtChild.keySet()) {
			if (visitedPaths.contains(key.toString())) {
				continue;
			}
			visitedPaths.add(key.toString());
			AddNewProductItemStatus(prodStatus_, key.toString(), targetMapToAppend);
		}
	}

	/**
	 * Side-map entries never overwrite existing results. Every loaded path not visited then gets
	 * NotAssignable if it is a phantom, or NotAssigned otherwise, again without overwriting.
	 */
	private void MergeProductConsumptionResultofProducts(List<String> visitedProductOccPathList, Map<String, Object> listProductItemsUnderComputation) throws MatrixException {
		for (String childInsPath : listProductItemsUnderComputation.keySet()) {
			Map<String, Object> childCons = getJsonObjectToMap(listProductItemsUnderComputation.get(childInsPath));
			if (_computationReslutForProduct.containsKey(childInsPath))
				continue;
			_computationReslutForProduct.put(childInsPath, childCons);
		}

		for (String pathOnEBOM : _listOfAllEBOMChildOccPaths) {
			if (visitedProductOccPathList.contains(pathOnEBOM))
				continue;
			String[] parts = pathOnEBOM.split(",");
			if (IsProductNotAssignable(parts[parts.length - 1].toString())) {
				AddNewProductItemStatus(ProductStatus.NotAssignable, pathOnEBOM, _computationReslutForProduct);
			} else {
				AddNewProductItemStatus(ProductStatus.NotAssigned, pathOnEBOM, _computationReslutForProduct);
			}

		}
	}

	private boolean IsOccPathAlreadyVisited(String productOccPath, List<String> visitedProductOccPathList) {
		if (visitedProductOccPathList.contains(productOccPath))
			return true;
		else
			return false;
	}

	/**
	 * Example: code -2 maps to PartiallyAssigned; a code that matches none of the three stays
	 * NotAssigned.
	 */
	private ProductStatus GetParentProductStatus(int allChildsStatus) {
		ProductStatus parentProductState = ProductStatus.NotAssigned;
		if (AllChildsProductStatus.AllAssigned.getAllChildsProductStatus() == allChildsStatus) {
			parentProductState = ProductStatus.AssignedIndirectly;
		} else if (AllChildsProductStatus.PartiallyAssigned.getAllChildsProductStatus() == allChildsStatus) {
			parentProductState = ProductStatus.PartiallyAssigned;
		} else if (AllChildsProductStatus.NoneAssigned.getAllChildsProductStatus() == allChildsStatus) {
			parentProductState = ProductStatus.NotAssigned;
		}
		return parentProductState;
	}

	/**
	 * A path counts as directly assigned when its result is AssignedDirectly or
	 * AssignedMoreThanOnce.
	 */
	private Boolean IsProductAssignedDirectly(String eBOMProductInstanceOccPath) throws MatrixException {
		Map<String, Object> prdConsStatus = getSpecificJSONObjectFromProductComputationResult(eBOMProductInstanceOccPath);
		if (null != prdConsStatus) {
			String state = prdConsStatus.get("status").toString();
			if (ProductStatus.AssignedDirectly.name() == state || ProductStatus.AssignedMoreThanOnce.name() == state)
				return true;
		}
		return false;
	}

	/**
	 * Example: descendants "P,C1" (assigned) and "P,C2" (not assigned) give PartiallyAssigned,
	 * with "P,C2" added to the map. With no descendants the loop never runs and the result is
	 * AllAssigned.
	 */
	private AllChildsProductStatus GetAllChildrensProdStatus(String parentProductOccPath, String productRefPID_, Map<String, Object> adduUnAssignedAtChild) throws Exception {
		AllChildsProductStatus instStatus = AllChildsProductStatus.NoneAssigned;
		List<String> listOfChildrenOccPaths = new ArrayList<String>();

		GetAllChildrenOfProductByOccPath(listOfChildrenOccPaths, parentProductOccPath);

		Boolean bAllAssigned = true;
		Boolean bAnySignedFound = false;
		for (String childPath : listOfChildrenOccPaths) {
			if (!IsProductAssignedDirectly(childPath)) {
				bAllAssigned = false;

				AppedValueToMap(adduUnAssignedAtChild, childPath, "");
			} else {
				bAnySignedFound = true;
			}
		}

		if (bAllAssigned) {
			instStatus = AllChildsProductStatus.AllAssigned;
		} else if (bAnySignedFound) {
			instStatus = AllChildsProductStatus.PartiallyAssigned;
		}
		return instStatus;
	}

	/**
	 * Matches by substring, excluding the path itself, so descendants at every depth are returned.
	 * Example: "I1" matches both "I1,I2" and "I1,I2,I3".
	 */
	private void GetAllChildrenOfProductByOccPath(List<String> listOfChildrenOccPaths, String searchingPath) throws Exception {
		for (String path : _listOfAllEBOMChildOccPaths) {
			if (-1 != path.indexOf(searchingPath) && !path.equals(searchingPath)) {
				listOfChildrenOccPaths.add(path);
			}
		}
	}

	/**
	 * Adds a status only when the path has no entry yet.
	 */
	private void AddNewProductItemStatus(ProductStatus prodStatus_, String childPath, Map<String, Object> cons_) throws MatrixException {
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("status", prodStatus_.name());
		Map<String, Object> m = cons_;
		AppedValueToMap(m, childPath, t);
	}

	/**
	 * The first value stored under a key is kept.
	 */
	private void AppedValueToMap(Map<String, Object> m, String key, Object value) {
		if (!m.containsKey(key)) {
			m.put(key, value);
		}
	}

	/**
	 * Returns null for anything that is not a map, so callers can skip malformed entries.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getJsonObjectToMap(Object objj_) {
		if (objj_ instanceof Map<?, ?>) {
			return (Map<String, Object>) objj_;
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	private List<Object> getJsonObjectToList(Object objj_) {
		if (objj_ instanceof List<?>) {
			return (List<Object>) objj_;
		} else
			return null;
	}

	private Map<String, Object> getSpecificJSONObjectFromProductComputationResult(String eBOMProductInstanceOccPath) throws MatrixException {
		Map<String, Object> m = null;
		if (_computationReslutForProduct.containsKey(eBOMProductInstanceOccPath)) {
			m = getJsonObjectToMap(_computationReslutForProduct.get(eBOMProductInstanceOccPath));
		}
		return m;
	}

	private Map<String, Object> getSpecificJSONObjectFromMfgComputationResult(String mbomRefPID) {
		Map<String, Object> m = null;
		if (_computationReslutForMfg.containsKey(mbomRefPID)) {
			m = getJsonObjectToMap(_computationReslutForMfg.get(mbomRefPID));
		}
		return m;
	}

	/**
	 * Removes the results of all cached descendant references and instances of intermediate scoped
	 * processes; the results of the intermediate processes themselves are kept.
	 */
	private void removeIntmedScopedAssemblyFromMfgComputationResult() throws Exception {
		ArrayList<String> childRefPids = new ArrayList<String>();
		ArrayList<String> childInstPids = new ArrayList<String>();

		for (String mbomProcessPid : _listOfIntmedScopedMfgItems)
			getProcessChildrenPIDs(mbomProcessPid, childRefPids, childInstPids);

		removeEntriesFromMfgComputationResult(childRefPids);
		removeEntriesFromMfgComputationResult(childInstPids);
	}

	/**
	 * Recursion follows cached expansions only and stops at references that were never expanded.
	 */
	private void getProcessChildrenPIDs(String mbomProcessPid, List<String> childRefPids, List<String> childInstPids) {
		Map<String, Object> m = _mapMfgItemAndItsChildren.get(mbomProcessPid);
		if (m == null)
			return;
		List<String> children = (List<String>) m.get("childRefPIDs");
		List<String> instances = (List<String>) m.get("childInstPIDs");
		childRefPids.addAll(children);
		childInstPids.addAll(instances);
		for (String ch : children)
			getProcessChildrenPIDs(ch, childRefPids, childInstPids);
	}

	private void removeEntriesFromMfgComputationResult(List<String> childInstPids) {
		for (String pid : childInstPids)
			_computationReslutForMfg.remove(pid);
	}

	/**
	 * A product result is pruned when its key starts with the first element of any recorded path.
	 * Example: recorded "I1,I4,I9" prunes every key starting with "I1". Keys are collected first
	 * and removed afterwards to avoid changing the map during iteration.
	 */
	private void removeIntmedScopedPrdOccFromPrdComputationResult() {
		List<String> prunedPrdOcc = new ArrayList<String>();
		Pattern p = Pattern.compile(",");
		for (String ebomPrdOcc : _computationReslutForProduct.keySet()) {
			for (String intmedPrdOcc : _listOfIntmedScopedPrdOccPaths) {
				String[] parts = p.split(intmedPrdOcc);
				if (ebomPrdOcc.startsWith(parts[0])) {
					prunedPrdOcc.add(ebomPrdOcc);
					break;
				}
			}
		}
		removeEntriesFromPrdComputationResult(prunedPrdOcc);
	}

	private void removeEntriesFromPrdComputationResult(List<String> prunedPrdOcc) {
		for (String pid : prunedPrdOcc)
			_computationReslutForProduct.remove(pid);
	}

	/**
	 * For each listed reference, the reference and every descendant reference and instance found
	 * by a full-depth expansion get NotApplicable if they have no result yet. A failure is logged
	 * and the next reference is processed.
	 */
	private void UpdateMfgItemUpdateStatusForNonConsumedOrBrokenAssenblies() {
		for(String mbomRefPid : _listOfAllMBOMReferencesWithNAStatus)
		{
			try
			{
				if(!_computationReslutForMfg.containsKey(mbomRefPid))
				{
					Map<String, Object> t = new HashMap<String, Object>();
					t.put("status",  MfgItemStatus.NotApplicable.name());
					_computationReslutForMfg.put(mbomRefPid, t);
				}

				List<String> listChildPIDs = new ArrayList<String>();
				List<List<String>> listChildResult = (List) InstanceNavUtilLWC.getDescendantsRefNInstIDsInternal(_webServiceContext, mbomRefPid, -1, _mfgCfgFilter, false, true);
				listChildPIDs.addAll(listChildResult.get(0));
				listChildPIDs.addAll(listChildResult.get(1));
				for (int i = 0; i < listChildPIDs.size(); i++)
				{
					String childPid = listChildPIDs.get(i);

					if(!_computationReslutForMfg.containsKey(childPid))
					{
						Map<String, Object> t = new HashMap<String, Object>();
						t.put("status", MfgItemStatus.NotApplicable.name());
						_computationReslutForMfg.put(childPid, t);
					}
				}
			}
			catch(Exception e)
			{
				_logContext.println("Exception in UpdateMfgItemUpdateStatusForNonConsumedOrBrokenAssenblies while processing processRefPID : " + mbomRefPid, Level.DEBUG);
				_logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
			}
		}
	}

	/**
	 * Only input product roots with no entry under their own PID are walked; a failure on one root
	 * is logged and the loop continues.
	 */
	private void UpdateConsumptionStatusForNotConsumedProducts() {
		for (String refPid : _listEBOMPids)
		{
			try
			{
				if (!_computationReslutForProduct.containsKey(refPid))
					RecursiveUpdateConsumptionStatusForNotConsumedProducts(refPid, "");
			}
			catch (Exception e)
			{
				_logContext.println("Exception in UpdateConsumptionStatusForNotConsumedProducts while processing productRefPID : " + refPid, Level.DEBUG);
				_logContext.println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
			}
		}
	}

	/**
	 * Only the top call stores an entry under the reference PID itself; children are keyed by
	 * occurrence path, and existing entries are kept. Each level catches its own exception, so a
	 * failing subtree does not stop its siblings.
	 */
	private void RecursiveUpdateConsumptionStatusForNotConsumedProducts(String parentProduct, String parentOccPath)
	{
		try
		{
			List<String> childRefPids = new ArrayList<String>();
			List<String> childInstPids = new ArrayList<String>();
			List<List<String>> listChildResult = (List) InstanceNavUtilLWC.getDescendantsRefNInstIDsInternal(_webServiceContext, parentProduct, 1, _engCfgFilter, false, true);
			childRefPids = listChildResult.get(0);
			childInstPids = listChildResult.get(1);

			if (parentOccPath.isEmpty())
				AddNewProductItemStatus(ProductStatus.NotApplicable, parentProduct, _computationReslutForProduct);

			List<String> occPaths = new ArrayList<String>();
			for (int i = 0; i < childInstPids.size(); i++)
			{
				String srcOccPath = childInstPids.get(i);
				String tgtOccPath = !parentOccPath.isEmpty() ? (parentOccPath + "," + srcOccPath) : srcOccPath;
				occPaths.add(tgtOccPath);
				if (!_computationReslutForProduct.containsKey(tgtOccPath)) {
					AddNewProductItemStatus(ProductStatus.NotApplicable, tgtOccPath, _computationReslutForProduct);
				}
			}

			for (int i = 0; i < childRefPids.size(); i++)
			{
				RecursiveUpdateConsumptionStatusForNotConsumedProducts(childRefPids.get(i), occPaths.get(i));
			}

		}
		catch (Exception e)
		{
			_webServiceContext.getLogContext().println("Exception in RecursiveUpdateConsumptionStatusForNotConsumedProducts while processing productRefPID : " + parentProduct, Level.DEBUG);
			_webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(e), Level.DEBUG);
		}
	}
}
