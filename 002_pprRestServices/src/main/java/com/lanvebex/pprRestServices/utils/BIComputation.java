/*
 * Computes update statuses for manufacturing items and assignment statuses for product occurrences
 * by following scope links (process reference to product) and implement links (process instance to
 * product occurrence) over a loaded engineering structure. Each public entry point first runs
 * ComputeBIStatus: for each root product it finds the scoping manufacturing item, caches every
 * product child reference PID and occurrence path, then walks the process tree level by level,
 * classifying each link into two result maps, one keyed by manufacturing item PID and one by
 * product occurrence path. Post passes then derive intermediate-assembly and indirect or partial
 * consumption statuses, optionally drop results under intermediate scoped assemblies, and finally
 * empty the caches.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.vplm.fctProcessNav.utility.MBOMILRelationInformation;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * All caches are instance fields that are filled during a call and emptied at its end, so calls on
 * one instance must not overlap; the two result maps are not emptied and are returned by
 * reference.
 */
public class BIComputation  {
	
	/**
	 * Results hold the constant's name() string and it is read back with valueOf, so renaming a
	 * constant changes both the output and the lookups.
	 */
	public enum MfgItemStatus {
		//-- Scope only		
		// For leaves
		NotApplicable(1),
		/**
		 * Scope link solved and its pointed product path lies inside the loaded structure; only
		 * this status lets a reference feed its pointed path into GetAssociatedScopedProduct.
		 */
		ScopeGood(2),	
		/**
		 * Scope link broken, and the first candidate reference has the same logical ID as the
		 * pointed reference.
		 */
		ScopeToOldRev(3),
		/**
		 * Scope link broken, and the logical IDs of the pointed and first candidate references
		 * differ, or either one is null.
		 */
		ScopeToNew(4),
		/**
		 * Scope link broken and no candidate inside the loaded structure remains.
		 */
		ScopeNoCorrespondingProductOccurence(5),

		//-- Implement only
		ImplGoodWithGoodScope(6),
		/**
		 * Implement link broken with a candidate, while the instance's reference carries
		 * ScopeGood.
		 */
		ImplCandidatePrdOccWithGoodScope(7),
		/**
		 * Implement link broken with a candidate, while the instance's reference carries
		 * ScopeToOldRev.
		 */
		ImplCandidatePrdOccWithScopeToOldRev(8),
		/**
		 * Implement link broken with a candidate, while the instance's reference carries
		 * ScopeNoCorrespondingProductOccurence.
		 */
		ImplCandidatePrdOccButNotCorrespondingScope(9),
		/**
		 * Implement link solved with a pointed path, and the reference has no ScopeGood result.
		 */
		ImplGood(10), 
		/**
		 * These three are chosen by getImplItemRerouteStatus, only when the reference's scope
		 * status matches none of the three cases above.
		 */
		ImplCandPrdOccToSamePrd(11),//Candidate points to the same product as the pointed occurrence
		ImplCandPrdOccToOtherRev(12),//Candidate points to another revision of the pointed product
		ImplCandPrdOccToDiffPrd(13),//Candidate points to a different product
		/**
		 * Implement link broken and no candidate inside the loaded structure remains.
		 */
		ImplNoCandProdOccurence(14),

		//-- Intermediate 	
		IntermediateGood(15), 
		/**
		 * Set only by the intermediate post pass, when an IntermediateGood item has at least one
		 * child instance result marked isBroken.
		 */
		IntermediateChildrenNotUptoDate(16);
		
		private Integer _status;
		
		private MfgItemStatus(Integer status)
		{
			_status = status;
		}
		
		public Integer getMfgItemStatus()
		{
			return _status;
		}
    }
	
	/**
	 * Stored in the product results by name(); AssignedDirectly and AssignedMoreThanOnce both
	 * count as "assigned" in IsProductAssignedDirectly.
	 */
	public enum ProductStatus {
		AssociatedWithScope(1),// Pointed by a scoped Mfg Item (scopeGood).
		/**
		 * Given for broken links, for solved implement links with no pointed path, by the
		 * consumption pass when no child is assigned, and to any loaded occurrence path the
		 * consumption pass never reached.
		 */
		NotAssigned(2),
		AssignedIndirectly(3),//Consumption is derived from its children's product status
		AssignedDirectly(4),
		AssignedMoreThanOnce(5),// More than one Mfg item is pointing to the same occurrence.
		NotAssignable(6),
		/**
		 * Produced by GetParentProductStatus when some, but not all, descendant occurrences are
		 * assigned.
		 */
		PartiallyAssigned(7);
		
		private Integer _status;
		
		private ProductStatus(Integer status)
		{
			_status = status;
		}
		
		public Integer getProductStatus()
		{
			return _status;
		}
    }
	
	/**
	 * The integer code, not the constant, is passed to GetMfgItemAndProductStatus and compared
	 * there with getLinkType().
	 */
	public enum LinkType {
		ScopeLink(0),
		ImplementLink(1);
		
		private Integer _link;
		
		private LinkType(Integer _status)
		{
			_link = _status;
		}
		public Integer getLinkType()
		{
			return _link;
		}
		
    }
	
	/**
	 * Negative codes keep these apart from the positive ProductStatus codes;
	 * GetParentProductStatus maps them back to a ProductStatus.
	 */
	public enum AllChildsProductStatus {
		AllAssigned(-1),
		PartiallyAssigned(-2),
		NoneAssigned(-3);
		
		private Integer _allChildStatus;
		
		private AllChildsProductStatus(Integer allChildStatus)
		{
			_allChildStatus = allChildStatus;
		}
		public Integer getAllChildsProductStatus()
		{
			return _allChildStatus;
		}
		
	}

	/**
	 * Provides the session, the log output and the HTTP request that selects the fetch mode.
	 */
	private WebServiceContext _webServiceContext = null;
	/**
	 * Keyed by manufacturing instance or reference PID; each value is a map with at least
	 * "status", plus keys such as pointedPaths, candidatePaths, isBroken and isRef.
	 */
	private Map<String, Object> _computationReslutForMfg = null;
	/**
	 * Keyed by a product occurrence path, meaning instance PIDs joined by commas, for example
	 * "I1,I2"; each value holds status and possibly implementingPIDs, isBroken or isRef.
	 */
	private Map<String, Object> _computationReslutForProduct = null;		
	/**
	 * Used as the loaded structure for scope links, which are matched by substring, and to skip
	 * fetching a root product twice.
	 */
	private List<String> _listOfAllEBOMChildRefPIDs = null;						// list to store the whoe expanded EBOM
	/**
	 * Comma-joined instance PID paths from the root product; used as the loaded structure for
	 * implement links and scanned by substring to find descendants.
	 */
	private List<String> _listOfAllEBOMChildOccPaths = null;						// list to store the whoe expanded EBOM
	private Map<String, Map<String, Object>> _mapMfgItemAndItsChildren = null;		// To stop re-expansion of the process
	private Map<String, Map<String, Object>> _mapProductAndItsChildren = null;		// To stop re-expansion of the products 
	private ReferenceNavUtil _refNavUtil = null;
	private MfgItemUtil _mfgItemUtil = null;
	/**
	 * True selects the index-service fetch, false selects level-by-level database expansion.
	 */
	private boolean _bIndexMode = true;
	/**
	 * When true, results under manufacturing items that scope an intermediate product assembly are
	 * gathered and removed after computation.
	 */
	private boolean _bSkipScopedIntmedAssemblies = false;
	/**
	 * Reference PIDs of process children that have their own children and a non-empty scope
	 * pointed path.
	 */
	private List<String> _listOfIntmedScopedMfgItems = null;
	/**
	 * Pointed scope paths of those intermediate items; matched against reference PIDs and
	 * occurrence path prefixes.
	 */
	private List<String> _listOfIntmedScopedProducts = null;
	/**
	 * Full product occurrence paths of solved implement links that lie under an intermediate
	 * scoped product.
	 */
	private List<String> _listOfIntmedScopedPrdOccPaths = null;
	
	public BIComputation(WebServiceContext webServiceContext,boolean skipScopedIntmedAssemblies)
	{
		_webServiceContext = webServiceContext;
		_refNavUtil = new ReferenceNavUtil();
		_mfgItemUtil = new MfgItemUtil();
		
		_computationReslutForMfg = new HashMap<String, Object>();
		_computationReslutForProduct = new HashMap<String, Object>();
		
		_listOfAllEBOMChildRefPIDs = new ArrayList<String>();
		_listOfAllEBOMChildOccPaths = new ArrayList<String>();
		
		_mapMfgItemAndItsChildren = new HashMap<String, Map<String, Object>>();		// To stop re-expansion of the process
		_mapProductAndItsChildren = new HashMap<String, Map<String, Object>>();		// To stop re-expansion of the products 
		
		// Without an HTTP request the index service is not used, and children are fetched by
		// database expansion instead.
		if (null == _webServiceContext.getHttpRequest())
		{
			_bIndexMode = false;
		}
		
		_bSkipScopedIntmedAssemblies = skipScopedIntmedAssemblies;
		_listOfIntmedScopedMfgItems = new ArrayList<String>();
		_listOfIntmedScopedProducts = new ArrayList<String>();
		_listOfIntmedScopedPrdOccPaths = new ArrayList<String>();
	}
	
	/**
	 * Only caches are emptied; the two result maps keep their entries across calls on the same
	 * instance.
	 */
	private void clearAllContainers()
	{
		_mapProductAndItsChildren.clear();
		_mapMfgItemAndItsChildren.clear();
		_listOfAllEBOMChildRefPIDs.clear();
		_listOfAllEBOMChildOccPaths.clear();
		_listOfIntmedScopedMfgItems.clear();
		_listOfIntmedScopedProducts.clear();
		_listOfIntmedScopedPrdOccPaths.clear();
	}
	
	/**
	 * Order matters: the intermediate pass and the removal both read the process-children cache,
	 * so clearAllContainers must run after them.
	 */
	public Map<String, Object> GetMfgItemUpdateStatus(List<String> loadedEBOMPaths,List<String> rootProductPIDs,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		ComputeBIStatus(loadedEBOMPaths,rootProductPIDs,depth,bSkipIfRefHasParent);
		UpdateMfgItemUpdateStatusForIntermediateAssemblies();
		removeIntmedScopedAssemblyFromMfgComputationResult();
		clearAllContainers();
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("MfgItemsUpdateStatus", _computationReslutForMfg);
		return result;
	}
	
	/**
	 * The consumption pass reads the loaded occurrence paths and product results, so it must run
	 * before the caches are cleared.
	 */
	public Map<String, Object> GetProductAssignmentStatus(List<String> loadedEBOMPaths,List<String> rootProductPIDs,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		ComputeBIStatus(loadedEBOMPaths,rootProductPIDs,depth,bSkipIfRefHasParent);
		UpdateConsumptionStatusForNotAssignedProducts();
		removeIntmedScopedPrdOccFromPrdComputationResult();
		clearAllContainers();
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ProductsAssignmentStatus", _computationReslutForProduct);
		return result;
	}
	
	/**
	 * Manufacturing and product post passes read separate results, so their relative order only
	 * has to precede the removals and the clearing.
	 */
	public Map<String, Object> GetAllBIStatus(List<String> loadedEBOMPaths,List<String> rootProductPIDs,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		ComputeBIStatus(loadedEBOMPaths,rootProductPIDs,depth,bSkipIfRefHasParent);
		UpdateMfgItemUpdateStatusForIntermediateAssemblies();
		UpdateConsumptionStatusForNotAssignedProducts();
		removeIntmedScopedAssemblyFromMfgComputationResult(); 
		removeIntmedScopedPrdOccFromPrdComputationResult();
		clearAllContainers();
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("MfgItemsUpdateStatus", _computationReslutForMfg);
		result.put("ProductsAssignmentStatus", _computationReslutForProduct);
		return result;
	}
	 
	/**
	 * For each root product, the first scope link entry that is solved and inside loadedEBOMPaths
	 * becomes the process root; its pointed product is fetched once, then the process tree is
	 * walked from depth 1 with an empty product path.
	 */
	public void ComputeBIStatus(List<String> loadedEBOMPaths,List<String> rootProductPIDs,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		_webServiceContext.println("Start ComputeBIStatus");
		for(String rootPID : rootProductPIDs)
		{
			List<String> list = new ArrayList<String>();
			// Scope links are queried with the root product's PLMID, converted from the PID given.
			list.add(PLMIDUtil.getPLMID(_webServiceContext.getSession(), rootPID));
			Map<String, MBOMILRelationInformation> scopeLinks = GetScopeLinksRelInfo(list);
			// bSkipNotPointed is true here, so scope links without any pointed object are dropped,
			// and rootPID becomes the aggregating parent.
			List<String> prcPIDs = ProcessLinks(scopeLinks,LinkType.ScopeLink,loadedEBOMPaths,true,"",rootPID);
			if (null != prcPIDs &&
					prcPIDs.size() > 0)
			{
				// Only the first returned PID is used; its order follows the map returned by the
				// scope-link query.
				String prcPID = prcPIDs.get(0);
				// Yields the ScopeGood pointed path of that item, which may hold several
				// comma-joined PIDs, or "" when no ScopeGood result exists.
				String productPID = GetAssociatedScopedProduct(prcPID);
				// Another root scoping the same product has already filled the caches, so the
				// fetch is skipped.
				if (!_listOfAllEBOMChildRefPIDs.contains(productPID))
				{
					if (_bIndexMode)
					{
						_webServiceContext.println("Start FetchChildrenOfRootEBOMUsingIndexService");
						FetchChildrenOfRootEBOMUsingIndexService(productPID,depth,bSkipIfRefHasParent);
						_webServiceContext.println("End FetchChildrenOfRootEBOMUsingIndexService");
					}else
					{
						_webServiceContext.println("Start FetchChildrenOfRootEBOMUsigDBQuery");
						FetchChildrenOfRootEBOMUsigDBQuery(productPID,depth,bSkipIfRefHasParent);
						_webServiceContext.println("End FetchChildrenOfRootEBOMUsigDBQuery");
					}
				}
				_webServiceContext.println("Start RecuriveProcessNextLevel");
				// The manufacturing occurrence path starts as the root PID; deeper levels append
				// "instPID/instLID,refPID".
				RecuriveProcessNextLevel(prcPID,1,bSkipIfRefHasParent,"",prcPID);				
				_webServiceContext.println("End RecuriveProcessNextLevel");
				
			}
		}
		_webServiceContext.println("End ComputeBIStatus");
	}
	
	private void FetchChildrenOfRootEBOMUsingIndexService(String productPID,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		// Only physical ID and type are selected and displayed for each expanded object.
		String[] arrSelects = new String[2];
		arrSelects[0] = "physicalid";
		arrSelects[1] = "type";
		String[] arrExpands = new String[0];
		String[] arrDisplays = new String[2];
		arrDisplays[0] = "physicalid";
		arrDisplays[1] = "type";
		
		// A pointed path can hold several PIDs, and each becomes a separate root of the expansion.
		String[] arrProductPIDs = productPID.split(",");
		String payLoadData = IndexPayloadUtil.buildPayloadDataForIndexExpandService(arrProductPIDs, arrSelects, arrExpands, arrDisplays, -1, _webServiceContext.getContext(), null);
		
		// Index service call
		String response = IndexServiceUtil.expandUsingIndexService(_webServiceContext,payLoadData,"");
				
		HashMap mapExpandedObjectsDetails = new HashMap();
		
		ArrayList arrlstListOfVpmRefRelativeOccurrencePath = new ArrayList();
		ArrayList arrlstListOfVpmRefPIDs = new ArrayList();
		
		List<String> lstVPMRefDerivedTypes = TypesUtil.getDerivedTypesInternal(_webServiceContext, "VPMReference");
		List<String> lstVPMInstDerivedTypes = TypesUtil.getDerivedTypesInternal(_webServiceContext, "VPMInstance");
		// The base types are appended so their own objects are matched along with the derived
		// types.
		lstVPMRefDerivedTypes.add("VPMReference");
		lstVPMInstDerivedTypes.add("VPMInstance");
		
		  // Start parsing the response of index service and store all the details
		IndexParserUtil.getAllExpandedObjectsInfo(response, lstVPMRefDerivedTypes, lstVPMInstDerivedTypes, mapExpandedObjectsDetails, arrlstListOfVpmRefRelativeOccurrencePath, arrlstListOfVpmRefPIDs );
		
		// Appended without deduplication, so a product fetched for several roots adds its entries
		// more than once.
		_listOfAllEBOMChildRefPIDs.addAll(arrlstListOfVpmRefPIDs);
		_listOfAllEBOMChildOccPaths.addAll(arrlstListOfVpmRefRelativeOccurrencePath);		
	}

	/**
	 * The root PID is added first because expandProductNGetChildrenInfo only records children; the
	 * empty parent path makes top-level occurrence paths a single instance PID.
	 */
	private void FetchChildrenOfRootEBOMUsigDBQuery(String productPID,int depth,boolean bSkipIfRefHasParent) throws Exception
	{
		_listOfAllEBOMChildRefPIDs.add(productPID);
		RecursiveFetchChildrenOfAProduct(productPID,"");
	}
	
	/**
	 * Builds each child's occurrence path by appending its instance PID to the parent path, e.g.
	 * "" then "A" then "A,B", and recurses into each child reference. It relies on childRefPIDs
	 * and childInstPIDs being parallel lists, with the i-th reference belonging to the i-th
	 * instance.
	 */
	private void RecursiveFetchChildrenOfAProduct(String productPID,String parentOccPath) throws Exception
	{
		Map<String, Object> childrenInfo =  expandProductNGetChildrenInfo(productPID,1);
		List<String> childRefPIDs = (List<String>)childrenInfo.get("childRefPIDs");
		List<String> childInstPIDs = (List<String>)childrenInfo.get("childInstPIDs");
		
		List<String> childOccPaths = new ArrayList<String>();
		for (int i = 0; i < childInstPIDs.size(); i++)
		{
			String childInstPID = childInstPIDs.get(i);
			String childOccPath = parentOccPath;
			if (!childOccPath.isEmpty())
			{
				childOccPath += "," + childInstPID; 
			}else
			{
				childOccPath = childInstPID;
			}
			childOccPaths.add(childOccPath);
		}
		
		_listOfAllEBOMChildOccPaths.addAll(childOccPaths);
		for (int i = 0; i < childRefPIDs.size(); i++)
		{
			// A reference used under two instances is visited twice, with different paths; the
			// second expansion comes from the cache.
			RecursiveFetchChildrenOfAProduct(childRefPIDs.get(i),childOccPaths.get(i));			
		}
	}
	
	/**
	 * Memoized per product PID: a cache hit returns the stored map and adds nothing more to the
	 * reference list. Leaves are cached with empty lists, so they are not queried again.
	 */
	private Map<String, Object> expandProductNGetChildrenInfo(String productPID,int depth) throws Exception
	{
		if (_mapProductAndItsChildren.containsKey(productPID))
		{
			return _mapProductAndItsChildren.get(productPID);
		}
		
		Map<String, Object> childrenInfo = new HashMap<String, Object>();
		
		List<String> childRefPLMIDs = new ArrayList<String>();
		List<String> childInstPLMIDs = new ArrayList<String>();
		List<String> childRefPIDs = new ArrayList<String>();
		List<String> childInstPIDs = new ArrayList<String>();
		
		// Element 0 of the descendants holds reference PLMIDs and element 1 holds instance PLMIDs;
		// callers pass depth 1, so one level is expanded.
		List<List<String>> descendants = (List) InstanceNavUtil.getDescendantsInternal(_webServiceContext, productPID, depth,false,false,false);
		if (null != descendants)
		{
			if (descendants.size() > 0)
			{
				// Get ref and inst PLMIDs
				childRefPLMIDs = descendants.get(0);
				childInstPLMIDs = descendants.get(1);
				
				// Get ref and inst PIDs
				childRefPIDs = AdvancedNavUtil.getPidsFromPLMIDs(childRefPLMIDs);
				childInstPIDs = AdvancedNavUtil.getPidsFromPLMIDs(childInstPLMIDs);
				
				// cache the children ref PIDs
				_listOfAllEBOMChildRefPIDs.addAll(childRefPIDs);
			}
		}
		
		childrenInfo.put("childRefPLMIDs", childRefPLMIDs);
		childrenInfo.put("childInstPLMIDs", childInstPLMIDs);
		childrenInfo.put("childRefPIDs", childRefPIDs);
		childrenInfo.put("childInstPIDs", childInstPIDs);
		
		_mapProductAndItsChildren.put(productPID, childrenInfo);
		return childrenInfo;
		
	}
	
	/**
	 * Computes the status of each link and returns the PIDs of the Mfg items whose link is solved
	 * and points within the loaded EBOM
	 * @param relInfos
	 * @param linkType
	 * @param loadedEBOMOccPaths
	 * @param bSkipNotPointed
	 * @param parentOccPath
	 * @param aggregatingParentID
	 * @return
	 */
	private List<String> ProcessLinks(Map<String, MBOMILRelationInformation> relInfos,LinkType linkType,List<String> loadedEBOMOccPaths,Boolean bSkipNotPointed,String parentOccPath,String aggregatingParentID)
	{
		List<String> result = new ArrayList<String>();
		if (null != relInfos &&
				relInfos.size() > 0)
		{
			// count only numbers the log lines, e.g. "SL-1", "SL-2".
			int count = 1;
			String path = "SL";
			if (linkType == LinkType.ImplementLink)
			{
				path = "IL";
			}
			
			String sMessageInsideTry = "";
			// Keys are the PLMIDs of the linking process object: child references for scope links,
			// child instances for implement links.
			for (String instancePLMID : relInfos.keySet())
			{
			try
			{
				MBOMILRelationInformation mbomilRelationInformation = relInfos.get(instancePLMID);
				List<PLMxEntityPath> pointedObjectIDs = mbomilRelationInformation.getPointedObjectIDs();
				String strPointedPath = "";
				
				Boolean isPointedObjectWithinLoadedEBOMOccPaths = true;
				// Only the first pointed path is used; a link without a pointed object keeps the
				// within-loaded flag true and an empty path unless it is skipped.
				if (0 < pointedObjectIDs.size())
				{
					strPointedPath = GetOccPathFromatFromPointedPath(pointedObjectIDs.get(0));
					isPointedObjectWithinLoadedEBOMOccPaths = IsWitinLoadedEBOM(strPointedPath, loadedEBOMOccPaths); 
				}else if (bSkipNotPointed)
				{
					continue;
				}
				
				// Take only those which are in virtuallyLoadedPath
				List<PLMxEntityPath> candidates = getCandidatePaths(mbomilRelationInformation);
				List<String> strCandidatesPath = new ArrayList<String>();
				if (0 < candidates.size())
				{
					strCandidatesPath = GetCandidatesOnlyWithinLoadedEBOM(GetOccPathFromatFromCandidatePaths(candidates), loadedEBOMOccPaths);
				}
				
				List<Boolean> implStatus = mbomilRelationInformation.getStatusIsSolved();
				Boolean bStatus = true; // Default status when no status is given
				if (implStatus.size() > 0)
				{
					bStatus = implStatus.get(0);
				}
				
				
				// PID and logical ID are both taken from the one PLMID; the PID keys the
				// manufacturing result map.
				String instPID = AdvancedNavUtil.getPIDfromPLMID(instancePLMID);
				String instLID = AdvancedNavUtil.getLIDfromPLMID(instancePLMID);				
				
				// Only links that are solved and point inside the loaded structure are returned;
				// callers use this list as the set of children worth descending into.
				if (bStatus && isPointedObjectWithinLoadedEBOMOccPaths)
				{
					result.add(instPID);
				}else
				{
					bStatus = false; // A pointed object outside the loaded EBOM is treated as broken
				}

				// The synchronized flag defaults to true when absent and is passed through, but
				// the status logic does not read it.
				List<Boolean> isSynchronized = mbomilRelationInformation.getStatusIsSynchronized();
				Boolean bStatusForIsSyncronized = true;
				if (isSynchronized.size() > 0)
				{
					bStatusForIsSyncronized = isSynchronized.get(0);
				}
				
				sMessageInsideTry = "Processing " + path + "-%d: for (MfgInstance, PointedOccPath): " + instPID + ", " + strPointedPath;
				sMessageInsideTry = String.format(sMessageInsideTry, count);
				count++;
				System.out.println(sMessageInsideTry);
				
												
				// A solved scope link with no pointed path yields null and stores nothing, yet its
				// PID is already in result, so its children are still walked.
				Map<String, Object> computationResult = GetMfgItemAndProductStatus(instPID,instLID,strPointedPath,strCandidatesPath,bStatus,bStatusForIsSyncronized,linkType.getLinkType(),parentOccPath,aggregatingParentID);
				if (null != computationResult)
				{
					AppendComputationResult(computationResult,instPID);									
				}
			}
			
			catch(Exception e)
			{
				// A failing link is logged and the loop moves to the next; a PID added to result
				// before the failure stays there.
				System.out.println("Failed " + sMessageInsideTry);
				System.out.println("Exception details: ");
				e.printStackTrace();
				e.printStackTrace();
			}
			}
		}
		return result;
	}
	
	/**
	 * Converts each candidate path in order, so the first candidate string matches the first
	 * flattened candidate.
	 */
	private List<String> GetOccPathFromatFromCandidatePaths(List<PLMxEntityPath> paths) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (PLMxEntityPath entityPath: paths)
		{
			String strPointedPath = getOccPathFormatFromEntityPath(entityPath);
			result.add(strPointedPath);
		}
		return result;
	}
	
	private String GetOccPathFromatFromPointedPath(PLMxEntityPath entityPath) throws Exception
	{
		return getOccPathFormatFromEntityPath(entityPath);
	}
	
	/**
	 * Joins the PID of every element of the full path with commas, e.g. elements for I1 and I2
	 * give "I1,I2"; an empty path gives "".
	 */
	private String getOccPathFormatFromEntityPath(PLMxEntityPath entityPath) throws Exception
	{
		String result = "";
		String[] pointedFullPathIDs = entityPath.getFullPathIDs();
		for (int i = 0; i < pointedFullPathIDs.length; i++)
		{
			String instancePID = AdvancedNavUtil.getPIDfromPLMID(pointedFullPathIDs[i]);
			if (result.isEmpty())
			{
				result = instancePID;
			}else
			{
				result += "," + instancePID;
			}
		}
		return result;
	}
	
	/**
	 * Returns a map with "mfgOutput" and "prdOutput", or null for a solved scope link without a
	 * pointed path. The implement branch reads the reference's scope result, so scope links at a
	 * level must be stored before implement links are processed.
	 */
	private Map<String, Object> GetMfgItemAndProductStatus(String prcPID,String prcLID,String pointedOccPath,List<String> candidatePaths,Boolean status,Boolean bIsSynchronized,int linkType,String parentOccPath,String aggregatingParentID) throws Exception
	{
		Map<String, Object> mfgResult = new HashMap<String, Object>();
		Map<String, Object> productResult = new HashMap<String, Object>();
		MfgItemStatus mfgItemStatus = MfgItemStatus.NotApplicable;
		ProductStatus productStatus = ProductStatus.NotAssignable;
		
		if (!pointedOccPath.isEmpty())
		{
			// pointedPaths is recorded even for broken links, but prdOccPath only when the link is
			// solved.
			mfgResult.put("pointedPaths", pointedOccPath);
			if (status)
			{
				// For implement link the pointed object is child of the instance its pointing to
				String fullPath = pointedOccPath;
				
				if (LinkType.ImplementLink.getLinkType() == linkType &&
						!parentOccPath.isEmpty())
				{
					// Implement pointed paths are relative to the parent product occurrence, e.g.
					// parent "A,B" and pointed "C" give "A,B,C".
					fullPath = parentOccPath + "," + pointedOccPath;
					
					// Recorded so that removeIntmedScopedPrdOccFromPrdComputationResult can drop
					// it later.
					if (_bSkipScopedIntmedAssemblies &&
								isPointedOccChildOfIntmedScopedProduct(fullPath))
					{
						_listOfIntmedScopedPrdOccPaths.add(fullPath);
					}
				}
				
				productResult.put("prdOccPath", fullPath);				
			}
		}
		
		if (0 < candidatePaths.size())
		{
			mfgResult.put("candidatePaths", candidatePaths);
		}
		
		if (LinkType.ImplementLink.getLinkType() == linkType)
		{
			// The manufacturing results are keyed by PID, so the instance is mapped to its
			// reference to read the scope status stored at this level.
			String refPID = _refNavUtil.getRefrencePID(_webServiceContext, prcPID);
			MfgItemStatus currentRefMfgItemStatus = MfgItemStatus.NotApplicable;
			Map<String, Object> refresulData = (Map<String, Object>)_computationReslutForMfg.get(refPID);
			if (refresulData != null)
			{
				currentRefMfgItemStatus = MfgItemStatus.valueOf((String)refresulData.get("status"));				
			}
			
			if (!status)
			{
				// Broken implement links also carry the reference, the aggregating manufacturing
				// path and the instance logical ID in their output.
				productStatus = ProductStatus.NotAssigned;
				//Implicit link is broken
				mfgResult.put("isInstanceOf",refPID); 
				mfgResult.put("aggregatedByPath",aggregatingParentID);
				mfgResult.put("instanceLID", prcLID);
				if (0 < candidatePaths.size())
				{
					// Only the first candidate is used; the last element of its occurrence path is
					// the leaf instance, e.g. "I1,I2" gives the reference of I2.
					String[] candidateOccPath = candidatePaths.get(0).split(",");
					String candidatePrdPID = _refNavUtil.getRefrencePID(_webServiceContext, candidateOccPath[candidateOccPath.length - 1]);
					mfgResult.put("candidateProduct", candidatePrdPID);
					
					// Manufacturing items scoped to the candidate product are reported only when
					// at least one is found.
					List<String> scopeMfgItemsPID = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(_webServiceContext, candidatePrdPID);
					// Find the candidate scoped mfgItems for the candidate product
					if (scopeMfgItemsPID.size() > 0)
					{
						mfgResult.put("candidateScopedMfgItem", scopeMfgItemsPID);
					}
					
					// The scope status of the instance's own reference decides the candidate
					// status first; only other scope states fall through to the
					// pointed-versus-candidate comparison.
					if (MfgItemStatus.ScopeToOldRev == currentRefMfgItemStatus)
					{
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev;
					}else if (MfgItemStatus.ScopeGood == currentRefMfgItemStatus)
					{   
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccWithGoodScope;
					}else if (MfgItemStatus.ScopeNoCorrespondingProductOccurence == currentRefMfgItemStatus)
					{
						mfgItemStatus = MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope;
					}else
					{
						// Implement only case: compare candidate against pointed product
						String[] pointedOccPathIDs = pointedOccPath.split(",");
						String pointedRefPID = _refNavUtil.getRefrencePID(_webServiceContext, pointedOccPathIDs[pointedOccPathIDs.length - 1]);
						mfgItemStatus = getImplItemRerouteStatus(pointedRefPID, candidatePrdPID);
					}
					
				}else
				{
					mfgItemStatus = MfgItemStatus.ImplNoCandProdOccurence;
				}
				
				// isBroken marks both outputs; the intermediate pass looks for it in child
				// instance results.
				mfgResult.put("isBroken", true);
				productResult.put("isBroken", true);
				
			}else if (!pointedOccPath.isEmpty())
			{
				// Implicit link is fine meaning that, Prc is associated with pointed occurrence
				
				if (MfgItemStatus.ScopeGood == currentRefMfgItemStatus)
				{
					// ImplGoodWithGoodScope lets GetAssociatedScopedProductInstanceOccPath pass on
					// this pointed path for intermediate scopes.
					mfgItemStatus = MfgItemStatus.ImplGoodWithGoodScope;
				}else
				{
					mfgItemStatus = MfgItemStatus.ImplGood;
				}
				productStatus = ProductStatus.AssignedDirectly;
			}else
			{
				// A solved implement link with no pointed path is an intermediate node; the post
				// pass later turns it into NotApplicable or IntermediateChildrenNotUptoDate.
				mfgItemStatus = MfgItemStatus.IntermediateGood;
				productStatus = ProductStatus.NotAssigned;
			}
			
			mfgResult.put("status", mfgItemStatus.name());
			productResult.put("status", productStatus.name());
		}else
		{
			if (!status)
			{
				productStatus = ProductStatus.NotAssigned;
				
				// Compare the LIDs of the pointed and candidate references
				if (0 < candidatePaths.size())
				{
					// The pointed and first candidate strings are used as PIDs to look up
					// reference entities, whose logical IDs are then compared.
					PLMxReferenceEntity pointedRefEntity = _refNavUtil.getRefrenceEntityFromPID(_webServiceContext, pointedOccPath);
					PLMxReferenceEntity candidateRefEntity = _refNavUtil.getRefrenceEntityFromPID(_webServiceContext, candidatePaths.get(0));
					
					String pointedLID = AdvancedNavUtil.getLIDfromPLMID(pointedRefEntity.getPLMIdentifier());
					String candidateLID = AdvancedNavUtil.getLIDfromPLMID(candidateRefEntity.getPLMIdentifier());
					
					// Same logical ID means the candidate is another revision of the pointed
					// reference, giving ScopeToOldRev; otherwise ScopeToNew.
					if (null == pointedLID ||
							null == candidateLID ||
							0 != pointedLID.compareTo(candidateLID))
					{
						mfgItemStatus = MfgItemStatus.ScopeToNew;
					}else
					{
						mfgItemStatus = MfgItemStatus.ScopeToOldRev;
					}
				}else
				{
					mfgItemStatus = MfgItemStatus.ScopeNoCorrespondingProductOccurence;
				}
				
				mfgResult.put("isBroken", true);
				productResult.put("isBroken", true);
				
			}else
			{
				// A solved scope link with no pointed path produces no entry at all.
				if (pointedOccPath.isEmpty())
				{
					return null;
				}
				
				mfgItemStatus = MfgItemStatus.ScopeGood;		
				productStatus = ProductStatus.AssociatedWithScope;
			}		
			
			// isRef marks scope results so that the intermediate and consumption passes skip them.
			mfgResult.put("isRef", true);
			mfgResult.put("status", mfgItemStatus.name());
			productResult.put("status", productStatus.name());
			productResult.put("isRef", true);
		}
		
		
		Map<String, Object> finalResult = new HashMap<String, Object>();
		finalResult.put("mfgOutput", mfgResult);
		finalResult.put("prdOutput", productResult);

		return finalResult;
	}
	// Reroute status(ImplCandPrdOccToSamePrd, ImplCandPrdOccToOtherRev, ImplCandPrdOccToDiffPrd) needs to be found out.
	private MfgItemStatus getImplItemRerouteStatus(String pointedProductRefPID,String candPrdPID) throws Exception
	{
		MfgItemStatus rerouteStatus = MfgItemStatus.NotApplicable;
		
		// The revision list is local, so remove() serves only as a membership test here.
		List<String> majRevisionPIDs = ReferenceNavUtil.getMajorRevisionIDs(_webServiceContext, candPrdPID);
		
		if (UIUtil.isNullOrEmpty(pointedProductRefPID))
		{
			// No pointed product: all candidates are a different product
			rerouteStatus = MfgItemStatus.ImplCandPrdOccToDiffPrd;
		}else if (pointedProductRefPID.equals(candPrdPID)) 
		{
			// Link to same product occurrence
			rerouteStatus = MfgItemStatus.ImplCandPrdOccToSamePrd;
			
		}else if (majRevisionPIDs.remove(pointedProductRefPID))
		{
			// Different rev of a Prd pointed by pointedOccPath
			rerouteStatus = MfgItemStatus.ImplCandPrdOccToOtherRev;
			
		}else
		{
			// Different Prd pointed by pointedOccPath
			rerouteStatus = MfgItemStatus.ImplCandPrdOccToDiffPrd;
		}
		return rerouteStatus;
	}
	
	/**
	 *  Find whether the occurrence is part of an intermediate scoped product
	 * @param occPath
	 * @return
	 */
	private boolean isPointedOccChildOfIntmedScopedProduct(String occPath) throws Exception
	{
		String[] occPathPIDs = occPath.split(",");
		String occPathPrefix = "";
		for (int i = 0; i < occPathPIDs.length; i++)
		{
			// A scoped product is stored as its pointed occurrence path, which may hold several elements.
			occPathPrefix = occPathPrefix.isEmpty() ? occPathPIDs[i] : occPathPrefix + "," + occPathPIDs[i];
			String refPID = _refNavUtil.getRefrencePID(_webServiceContext,occPathPIDs[i]);
			if (_listOfIntmedScopedProducts.contains(refPID) || _listOfIntmedScopedProducts.contains(occPathPrefix))
				return true;
		}
		return false;
	}
	
	/**
	 * Expands one process level, classifies scope links of child references and implement links of
	 * child instances, then recurses only into children whose scope link is solved and inside the
	 * loaded structure. depth is passed through unchanged, so every expansion covers a single
	 * level.
	 */
	private void RecuriveProcessNextLevel(String parentMfgItemPID,int depth,boolean bSkipIfRefHasParent,String parentProductOccPath,String parentMfgOccPath) throws Exception
	{
		Map<String, Object> childrenInfo = expandProcessNGetChildrenInfo(parentMfgItemPID,depth);
		List<String> childRefPLMIDs = (List<String>)childrenInfo.get("childRefPLMIDs");
		List<String> childRefPIDs = (List<String>)childrenInfo.get("childRefPIDs");
		List<String> childInstPIDs = (List<String>)childrenInfo.get("childInstPIDs");
		List<String> childInstLIDs = (List<String>)childrenInfo.get("childInstLIDs");
		
		// A process with no children ends the recursion here.
		if (childRefPLMIDs.size() > 0)
		{
			// Start Scope links processing
			Map<String, MBOMILRelationInformation> childMbomSLRelInfo = (Map<String, MBOMILRelationInformation>)childrenInfo.get("childMbomSLRelInfo");
			// Scope links are checked against reference PIDs and implement links against
			// occurrence paths; bSkipNotPointed is false at this level.
			List<String> childRefPIDswithScopeLinks = ProcessLinks(childMbomSLRelInfo,LinkType.ScopeLink,_listOfAllEBOMChildRefPIDs,false,"",parentMfgOccPath);
			
			// Start Implicit link processing
			Map<String, MBOMILRelationInformation> childMbomILRelInfo = (Map<String, MBOMILRelationInformation>)childrenInfo.get("childMbomILRelInfo");
			ProcessLinks(childMbomILRelInfo,LinkType.ImplementLink,_listOfAllEBOMChildOccPaths,false,parentProductOccPath,parentMfgOccPath);
			
			// Get all the Intermediate Scoped Assembly (scope links must be processed first)
			if (_bSkipScopedIntmedAssemblies )
			{
				addIntmedScopedAssemblyToCache(depth,childRefPLMIDs,childRefPIDs,childMbomSLRelInfo);
			}
			
			// Index i addresses the parallel reference, instance and logical ID lists from the
			// same expansion.
			for (int i = 0; i < childRefPIDs.size(); i++)
			{
				String childRefPID = childRefPIDs.get(i);
				
				// only those processes which have a solved scope link
				if (childRefPIDswithScopeLinks.contains(childRefPID))
				{
					String childInstPID = childInstPIDs.get(i);					
					String childInstLID = childInstLIDs.get(i);					
					// The child's product occurrence path grows only when both its reference and
					// its instance carry a good scope; otherwise the parent path is kept.
					String prdOccName = GetProductOccPathIfIntermediateScopeExists(childRefPID,childInstPID,parentProductOccPath);
					
				    // prc root is required for MfgAggregator id (aggregated by)
					String childMfgItemOcurrence = parentMfgOccPath + "," + childInstPID + "/" + childInstLID + "," + childRefPID;
					RecuriveProcessNextLevel(childRefPID,depth,bSkipIfRefHasParent,prdOccName,childMfgItemOcurrence);
				}
			}	
			
		}
	}
	
	/**
	 * Stores all the intermediate scoped assembly to the cache
	 * @param depth
	 * @param childRefPLMIDs
	 * @param childRefPIDs
	 * @param childMbomSLRelInfo
	 * @throws Exception
	 */
	private void addIntmedScopedAssemblyToCache(int depth,List<String> childRefPLMIDs,List<String> childRefPIDs,Map<String, MBOMILRelationInformation> childMbomSLRelInfo )throws Exception
	{
		for (int i = 0; i < childRefPIDs.size(); i++)
		{
			String  childRefPID = childRefPIDs.get(i);
			
			Map<String, Object> childInfo = expandProcessNGetChildrenInfo(childRefPID, depth);
			List<String> refPIDs = (List<String>)childInfo.get("childRefPIDs");
		    if (refPIDs.size() > 0)
		    {
		    	String  childRefPLMID = childRefPLMIDs.get(i);
		    	// A child reference PLMID with no entry in the scope link map is skipped.
		    	MBOMILRelationInformation mbomilRelationInformation = childMbomSLRelInfo.get(childRefPLMID);
		    	if (null == mbomilRelationInformation)
		    		continue;
				List<PLMxEntityPath> pointedPath = mbomilRelationInformation.getPointedObjectIDs();
				String strPointedPath = "";
				if (0 < pointedPath.size())
				{
					strPointedPath = GetOccPathFromatFromPointedPath(pointedPath.get(0));
				}
				
		        if (UIUtil.isNotNullAndNotEmpty(strPointedPath))
		        {
		        		_listOfIntmedScopedMfgItems.add(childRefPID);
		        		_listOfIntmedScopedProducts.add(strPointedPath);		        	
		        }
		    }
		}
	}
	
	/**
	 * Memoized per process PID; besides the ID lists it stores scope link info keyed by child
	 * reference PLMIDs and implement link info keyed by child instance PLMIDs. The post passes
	 * reread this cache, so it must stay intact until clearAllContainers.
	 */
	private Map<String, Object> expandProcessNGetChildrenInfo(String parentPID,int depth) throws Exception
	{
		if (_mapMfgItemAndItsChildren.containsKey(parentPID))
		{
			return _mapMfgItemAndItsChildren.get(parentPID);
		}
		
		Map<String, Object> childrenInfo = new HashMap<String, Object>();
		
		List<String> childRefPLMIDs = new ArrayList<String>();
		List<String> childInstPLMIDs = new ArrayList<String>();
		List<String> childRefPIDs = new ArrayList<String>();
		List<String> childInstPIDs = new ArrayList<String>();
		List<String> childInstLIDs = new ArrayList<String>();
		Map<String, MBOMILRelationInformation> childMbomSLRelInfo = new HashMap<String, MBOMILRelationInformation>();
		Map<String, MBOMILRelationInformation> childMbomILRelInfo = new HashMap<String, MBOMILRelationInformation>();
		List<List<String>> descendants = (List) InstanceNavUtil.getDescendantsInternal(_webServiceContext, parentPID, depth,false,false,false);
		if (null != descendants)
		{
			if (descendants.size() > 0)
			{
				// Get ref and inst PLMIDs
				childRefPLMIDs = descendants.get(0);
				childInstPLMIDs = descendants.get(1);
				
				// Get ref and inst PIDs
				childRefPIDs = AdvancedNavUtil.getPidsFromPLMIDs(childRefPLMIDs);
				childInstPIDs = AdvancedNavUtil.getPidsFromPLMIDs(childInstPLMIDs);
				// Logical IDs stay parallel to the instance PIDs and are used to build the
				// manufacturing occurrence path.
				childInstLIDs = AdvancedNavUtil.getLidsFromPLMIDs(childInstPLMIDs);
				
				// Get scope links info details
				childMbomSLRelInfo = GetScopeLinksRelInfo(childRefPLMIDs);
				
				// Get implicit links info details
				childMbomILRelInfo = GetImplementLinksRelInfo(childInstPLMIDs);
			}
		}
		
		childrenInfo.put("childRefPLMIDs", childRefPLMIDs);
		childrenInfo.put("childInstPLMIDs", childInstPLMIDs);
		childrenInfo.put("childRefPIDs", childRefPIDs);
		childrenInfo.put("childInstPIDs", childInstPIDs);
		childrenInfo.put("childInstLIDs", childInstLIDs);
		childrenInfo.put("childMbomSLRelInfo", childMbomSLRelInfo);
		childrenInfo.put("childMbomILRelInfo", childMbomILRelInfo);
		
		_mapMfgItemAndItsChildren.put(parentPID, childrenInfo);
		return childrenInfo;		
	}
	
	/**
	 * Example: prdOccPath "A" with an instance scope path "B,C" gives "A,B,C"; with no reference
	 * scope, or no instance scope path, prdOccPath is returned unchanged.
	 */
	private String GetProductOccPathIfIntermediateScopeExists(String childRefPID,String childInstPID,String prdOccPath) throws MatrixException
	{
		String result = "";
		String refProduct = GetAssociatedScopedProduct(childRefPID);
		if (!refProduct.isEmpty())
		{
			String instanceProduct = GetAssociatedScopedProductInstanceOccPath(childInstPID);
			if (!instanceProduct.isEmpty())
			{
				if (prdOccPath.isEmpty())
				{
					result = instanceProduct;
				}else
				{
					result = prdOccPath + "," + instanceProduct;
				}
			}else
			{
				result = prdOccPath;
			}
		}else
		{
			result = prdOccPath; // If scope not found(refLink) use same 
		}
		return result;		
	}
	
	/**
	 * Returns the pointed path stored for a ScopeGood result, or "" when the PID has no result or
	 * another status.
	 */
	private String GetAssociatedScopedProduct(String mfgItemPID)
	{
		String result = "";
		Map<String, Object> refResult = getSpecificJSONObjectFromMfgComputationResult(mfgItemPID);
		if (null != refResult)
		{
			String status = refResult.get("status").toString();
			if (MfgItemStatus.ScopeGood.name() == status)
			{
				result = refResult.get("pointedPaths").toString();
			}
		}
		
		return result;
	}
	
	/**
	 * ImplGoodWithGoodScope returns the pointed path, and ImplCandidatePrdOccWithGoodScope returns
	 * the first candidate path, which is always present for that status; any other case returns
	 * "".
	 */
	private String GetAssociatedScopedProductInstanceOccPath(String instanceMfgItemPID) throws MatrixException
	{
		String result = "";
		Map<String, Object> instResult = getSpecificJSONObjectFromMfgComputationResult(instanceMfgItemPID);
		if (null != instResult)
		{
			String status = instResult.get("status").toString();
			if (MfgItemStatus.ImplGoodWithGoodScope.name() == status)
			{
				result = instResult.get("pointedPaths").toString();
				
			}else if (MfgItemStatus.ImplCandidatePrdOccWithGoodScope.name() == status)
			{
				Object objPath = instResult.get("candidatePaths");
				List<String> paths = (List<String>)objPath;
				result = paths.get(0).toString();
			}		
		}
		
		return result;
	}
	
	/**
	 * A pointed path matches when it appears as a substring of any loaded path; an empty loaded
	 * list therefore matches nothing.
	 */
	private Boolean IsWitinLoadedEBOM(String pointedOccPath,List<String> loadedEBOMOccPaths)
	{
		for (String loadedEBOMOccPath : loadedEBOMOccPaths)
		{
			if (loadedEBOMOccPath.contains(pointedOccPath))
			{
				// It may not be the complete path would still return true (say Frm/fff is loaded)
				// will be treated as same as ccm/Frm/fff
				return true;
			}
		}
		return false; // it will mark all link as broken
	}
	
	// Take only those which are in virtuallyLoadedPath
	private List<String> GetCandidatesOnlyWithinLoadedEBOM(List<String> candidateOccPath,List<String> loadedEBOMOccPath) throws Exception
	{
		// for each candidate should find at least one instance	
		List <String> result = new ArrayList<String>();
		// Keeps each candidate once, in candidate order, when at least one loaded path contains it
		// as a substring.
		for (int i = 0; i < candidateOccPath.size(); i++)
		{
			String candidate = candidateOccPath.get(i);
			for (int j = 0; j < loadedEBOMOccPath.size(); j++)
			{
				if (loadedEBOMOccPath.get(j).contains(candidate) && !result.contains(candidate))
				{
					result.add(candidateOccPath.get(i));
				}
			}
		}
		return result;
	}
	
	/**
	 * The manufacturing output replaces any earlier entry for the same PID. The product output is
	 * stored only when it carries prdOccPath, so products of broken links are dropped; prdOccPath
	 * becomes the key and is replaced by an implementingPIDs list.
	 */
	private void AppendComputationResult(Map<String, Object> computationResult,String mfgItemPID) throws Exception
	{
		Map<String, Object> mfgResult = getJsonObjectToMap(computationResult.get("mfgOutput"));
		if (null != mfgResult)
		{
			_computationReslutForMfg.put(mfgItemPID, mfgResult);							
		}
		
		Map<String, Object> prdResult = getJsonObjectToMap(computationResult.get("prdOutput"));
		if (null == prdResult)
		{
			return;
		}
			
		if (prdResult.containsKey("prdOccPath"))
		{
			String prdOccPath = prdResult.get("prdOccPath").toString();
			
			// Remove the occurence path from prd info
			prdResult.remove("prdOccPath");
			
			//Append implementingPIDs parameter
			List<String> implementingPIDs = new ArrayList<String>();
			implementingPIDs.add(mfgItemPID);
			prdResult.put("implementingPIDs", implementingPIDs);
			
			// Check whether another mfgItem is already having link with same product occurrence
			if (!_computationReslutForProduct.containsKey(prdOccPath))
			{
				_computationReslutForProduct.put(prdOccPath, prdResult);
			}else
			{
				Map<String, Object> refData = getJsonObjectToMap(_computationReslutForProduct.get(prdOccPath));
				if (null == refData)
				{
					return;
				}				
				if (refData.containsKey("implementingPIDs"))
				{
					List<Object> implementingListData = getJsonObjectToList(refData.get("implementingPIDs"));
					if (null == implementingListData)
					{
						return;
					}
					// Example: I1 stored first and then I2 on the same path gives ["I1","I2"] with
					// AssignedMoreThanOnce.
					implementingListData.add(mfgItemPID);
					prdResult.put("implementingPIDs", implementingListData);
					prdResult.put("status", ProductStatus.AssignedMoreThanOnce.name());
					
					// The new output replaces the stored one entirely, keeping only the extended
					// implementing list from the old entry.
					_computationReslutForProduct.put(prdOccPath, prdResult); // This overrides the stored data (containing product status) with a changed status
				}
			}
		}
	}
	
	/**
	 * Refines IntermediateGood implement results: with no cached process children the status
	 * becomes NotApplicable, and with any child instance result marked isBroken it becomes
	 * IntermediateChildrenNotUptoDate. Only values for existing keys are replaced, so iterating
	 * the key set stays valid.
	 */
	private void UpdateMfgItemUpdateStatusForIntermediateAssemblies() throws Exception
	{
		_webServiceContext.println("Start UpdateMfgItemUpdateStatusForIntermediateAssemblies");
		for (Iterator<String> iterator = _computationReslutForMfg.keySet().iterator(); iterator.hasNext();) {
			String mfgItemPID = iterator.next();
			Map<String, Object> mfgResult = getJsonObjectToMap(_computationReslutForMfg.get(mfgItemPID));
			if (null == mfgResult)
			{
				continue;
			}
			
			String mfgItemStatus = mfgResult.get("status").toString();
			if (mfgResult.containsKey("isRef"))
			{
				continue; // Scope results are not intermediate.
			}
			
			if (MfgItemStatus.IntermediateGood.name() != mfgItemStatus)
			{
				continue;
			}
			
			// The children cache is keyed by reference PID, so a reference that was never expanded
			// returns an empty list and its instance is treated as a leaf.
			String mfgItemRefPID = _refNavUtil.getRefrencePID(_webServiceContext, mfgItemPID);
			List<String> childInstancePIDs = GetChildInstPIDsOfProcess(mfgItemRefPID);
			if (0 == childInstancePIDs.size())
			{
				// Intermediate with no children (leaf)
				mfgResult.put("status", MfgItemStatus.NotApplicable.name());
				_computationReslutForMfg.put(mfgItemPID, mfgResult);
				continue;
			}
			
			// Only child instance results, meaning implement links, are checked; scope results of
			// child references are keyed by reference PIDs and are not in this list.
			Boolean bChildrenStatus = IsChildrenBroken(childInstancePIDs);
			if (bChildrenStatus)
			{
				// At least one child link is broken
				mfgResult.put("status", MfgItemStatus.IntermediateChildrenNotUptoDate.name());
				_computationReslutForMfg.put(mfgItemPID, mfgResult);
			}
		}
		_webServiceContext.println("End UpdateMfgItemUpdateStatusForIntermediateAssemblies");
	}
	
	/**
	 * Reads only the cache and never expands, returning an empty list for a process that was not
	 * expanded.
	 */
	private List<String> GetChildInstPIDsOfProcess(String parentPID)
	{
		if (_mapMfgItemAndItsChildren.containsKey(parentPID))
		{
			return (List<String>)_mapMfgItemAndItsChildren.get(parentPID).get("childInstPIDs");
		}
		return new ArrayList<String>();
	}
	
	/**
	 * Returns true at the first child instance result carrying isBroken; children without a result
	 * are ignored.
	 */
	private boolean IsChildrenBroken(List<String> childrenInstPID) throws Exception
	{	
		for (int i = 0; i < childrenInstPID.size(); i++)
		{
			String instancePID = childrenInstPID.get(i);
			if (_computationReslutForMfg.containsKey(instancePID))
			{
				Map<String, Object> childRefStatus = getJsonObjectToMap(_computationReslutForMfg.get(instancePID));
				
				if (null == childRefStatus)
				{
					continue;
				}
				if (childRefStatus.containsKey("isBroken"))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Starting from each solved, non-scope product path, every prefix from longest to shortest is
	 * handled once, e.g. "A,B,C", "A,B", "A". New statuses are gathered in a separate map and
	 * merged after the loop so the product map is not modified while it is being iterated.
	 */
	private void UpdateConsumptionStatusForNotAssignedProducts() throws Exception
	{
		_webServiceContext.println("Start UpdateConsumptionStatusForNotAssignedProducts");
		List<String> processedPathsForUpdation = new ArrayList<String>();
		Map<String, Object> newResultForNotAssignedProducts = new HashMap<String, Object>();
		for (String prdPath : _computationReslutForProduct.keySet())
		{
			Map<String, Object> mapObj = getJsonObjectToMap(_computationReslutForProduct.get(prdPath));
			
			if (mapObj.containsKey("isRef"))
				continue;
			
			if (mapObj.containsKey("isBroken"))
				continue;
			
			String[] strPathIDs = prdPath.split(",");
			if (null == strPathIDs)
			{
				continue;
			}
			
			// parentName ends up as the last element of the current prefix.
			String parentName = null;
			for (int i = strPathIDs.length; i > 0; i--)
			{
				String parentOccPath = "";
				for (int j = 0; j < i; j++)
				{
					if (parentOccPath.isEmpty())
					{
						parentOccPath = strPathIDs[j];
						parentName = strPathIDs[j]; 
					}else
					{
						parentOccPath += "," + strPathIDs[j];
						parentName = strPathIDs[j];
					}
				}
				
				if (IsOccPathAlreadyVisited(parentOccPath,processedPathsForUpdation))
				{
					continue;
				}
				
				// The prefix is marked before evaluation, so it is never evaluated again from
				// another path.
				processedPathsForUpdation.add(parentOccPath);
				
				if (IsProductAssignedDirectly(parentOccPath))
				{	
					Map<String, Object> childrenInfo = new HashMap<String, Object>();
					AllChildsProductStatus allChildProductsStatus = GetAllChildrensProdStatus(parentOccPath,parentName,childrenInfo);
					
					// A directly assigned prefix whose loaded descendants are all unassigned
					// passes AssignedIndirectly down to them; with partial or full assignment its
					// children are left for their own evaluation.
					if (AllChildsProductStatus.NoneAssigned == allChildProductsStatus)
					{
						UpdateNotAssignedChildProductConsumption(ProductStatus.AssignedIndirectly,childrenInfo,newResultForNotAssignedProducts,processedPathsForUpdation); // IndirectUsage
					}
				}else
				{
					// A prefix that is not assigned takes its status from its descendants; with no
					// loaded descendants the all-assigned flag stays true, so it becomes
					// AssignedIndirectly.
					int allChildProductStatus = GetAllChildrensProdStatus(parentOccPath,parentName,new HashMap<String, Object>()).getAllChildsProductStatus();
					ProductStatus productParentStatus = GetParentProductStatus(allChildProductStatus);
					AddNewProductItemStatus(productParentStatus,parentOccPath,newResultForNotAssignedProducts);
				}
			}
		}
		
		MergeProductConsumptionResultofProducts(processedPathsForUpdation,newResultForNotAssignedProducts);
		_webServiceContext.println("End UpdateConsumptionStatusForNotAssignedProducts");
	}
	
	/**
	 * Each child gets the status only once, and is marked processed so that later prefixes and the
	 * final NotAssigned sweep skip it.
	 */
	private void UpdateNotAssignedChildProductConsumption(ProductStatus status, Map<String, Object> childrenWithExpandedInfo,Map<String, Object> containerForNewData,List<String> processedPathsForUpdation) throws MatrixException
	{
		for(Object key: childrenWithExpandedInfo.keySet())
		{
			if (processedPathsForUpdation.contains(key.toString()))
			{
				continue;
			}
			
			processedPathsForUpdation.add(key.toString());
			AddNewProductItemStatus(status, key.toString(), containerForNewData);
		}
	}
	
	/**
	 * New statuses fill only paths that have no result yet, and every loaded occurrence path never
	 * processed then gets NotAssigned, again without overwriting existing entries.
	 */
	private void MergeProductConsumptionResultofProducts(List<String> processedPathsForUpdation,Map<String, Object> containerForNewData) throws MatrixException
	{
		for (String key : containerForNewData.keySet())
		{
			Map<String, Object> newData = getJsonObjectToMap(containerForNewData.get(key));
			if (!_computationReslutForProduct.containsKey(key))
			{
				_computationReslutForProduct.put(key, newData);
			}
		}
		
		for (String path : _listOfAllEBOMChildOccPaths)
		{
			if (!processedPathsForUpdation.contains(path))
			{
				AddNewProductItemStatus(ProductStatus.NotAssigned, path, _computationReslutForProduct);
			}
		}
	
	}
	
	private boolean IsOccPathAlreadyVisited(String path, List<String> processedPathsForUpdation)
	{
		if (processedPathsForUpdation.contains(path))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the children code to a product status; an unknown code keeps NotAssigned.
	 */
	private ProductStatus GetParentProductStatus(int productStatus)
	{
		ProductStatus productParentStatus = ProductStatus.NotAssigned;
		if (AllChildsProductStatus.AllAssigned.getAllChildsProductStatus() == productStatus)
		{
			productParentStatus = ProductStatus.AssignedIndirectly;
		}else if (AllChildsProductStatus.PartiallyAssigned.getAllChildsProductStatus() == productStatus)
		{
			productParentStatus = ProductStatus.PartiallyAssigned;
		} else if (AllChildsProductStatus.NoneAssigned.getAllChildsProductStatus() == productStatus)
		{
			productParentStatus =  ProductStatus.NotAssigned;
		}
		return productParentStatus;
	}
	
	/**
	 * Both AssignedDirectly and AssignedMoreThanOnce count as assigned; a path with no result
	 * counts as not assigned.
	 */
	private Boolean IsProductAssignedDirectly(String parentOccPath) throws MatrixException
	{
		Map<String, Object> parentStatusinfo = getSpecificJSONObjectFromProductComputationResult(parentOccPath);
		if (null != parentStatusinfo)
		{
			String parentStatus = parentStatusinfo.get("status").toString();
			if (ProductStatus.AssignedDirectly.name() == parentStatus ||
					ProductStatus.AssignedMoreThanOnce.name() == parentStatus) // both the status are possible here
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the keys of childrenWithExpandedInfo matter, so unassigned descendants are stored with
	 * "" values. An empty descendant list yields AllAssigned, because the all-assigned flag starts
	 * true.
	 */
	private AllChildsProductStatus GetAllChildrensProdStatus(String parentOccPath,String parentName,Map<String, Object> childrenWithExpandedInfo) throws Exception
	{
		AllChildsProductStatus result = AllChildsProductStatus.NoneAssigned;
		List<String> childList = new ArrayList<String>();
		GetAllChildrenOfProductByOccPath(childList,parentOccPath);
		
		Boolean bIsAllChildrenOfNodeAssigned = true;
		Boolean bIsAtleastOneAssigned = false;
		for (String childPath : childList)
		{
			if (!IsProductAssignedDirectly(childPath))
			{
				bIsAllChildrenOfNodeAssigned = false;
				AppedValueToMap(childrenWithExpandedInfo,childPath,"");
			}else
			{
				bIsAtleastOneAssigned = true;
			}
		}
		
		if (bIsAllChildrenOfNodeAssigned)
		{
			result = AllChildsProductStatus.AllAssigned;
		}else if (bIsAtleastOneAssigned)
		{			
			result = AllChildsProductStatus.PartiallyAssigned;
		}
		return result;
	}
	
	/**
	 * Collects every loaded path containing parentPath as a substring, other than parentPath
	 * itself, so descendants at all depths are included.
	 */
	private void GetAllChildrenOfProductByOccPath(List<String> list, String parentPath) throws Exception
	{
		for (String pathToBeChkeked : _listOfAllEBOMChildOccPaths)
		{
			if (-1 != pathToBeChkeked.indexOf(parentPath) &&
					!pathToBeChkeked.equals(parentPath))
			{				
				list.add(pathToBeChkeked);				
			}
		}
	}
	
	/**
	 * Because AppedValueToMap keeps the first value, an existing entry for the path is never
	 * replaced.
	 */
	private void AddNewProductItemStatus(ProductStatus status, String occPathToBeAdded, Map<String, Object> containerForNewData) throws MatrixException
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status.name()); 
		AppedValueToMap(containerForNewData,occPathToBeAdded,map);
	}
	
	/**
	 * First write wins: an existing key keeps its value.
	 */
	private void AppedValueToMap(Map<String, Object> containerForNewData, String key, Object value)
	{
		if (!containerForNewData.containsKey(key))
		{
			containerForNewData.put(key, value);
		}
	}
	
	/**
	 * Casts without copying, so changes to the returned map change the stored result.
	 */
	private Map<String, Object> getJsonObjectToMap(Object data)
	{
		if (data instanceof Map)
		{
			return (Map<String, Object>)data;
		}
		return null;
	}
	
	/**
	 * Casts without copying, so appending to the list changes the stored entry.
	 */
	private List<Object> getJsonObjectToList(Object data)
	{
		if (data instanceof List)
		{
			return (List<Object>)data;
		}
		return null;
	}
	
	private Map<String, Object> getSpecificJSONObjectFromProductComputationResult(String occPath) throws MatrixException 
	{
		Map<String, Object> result=  null;
		if (_computationReslutForProduct.containsKey(occPath))
		{
			result = getJsonObjectToMap(_computationReslutForProduct.get(occPath));
		}
		return result;
	}
	
	private Map<String, Object> getSpecificJSONObjectFromMfgComputationResult(String mfgPID) 
	{
		Map<String, Object> result=  null;
		if (_computationReslutForMfg.containsKey(mfgPID))
		{
			result = getJsonObjectToMap(_computationReslutForMfg.get(mfgPID));
		}
		return result;
	}
	
	/**
	 * Flattens the nested candidate reroute paths in order, so the first element is the first
	 * candidate of the first group.
	 */
	private List<PLMxEntityPath> getCandidatePaths(MBOMILRelationInformation information)
	{
		List<PLMxEntityPath> list = new ArrayList<PLMxEntityPath>();
		List<List<PLMxEntityPath>> lst = information.getCandidateReroutePaths();
		
		for (Integer i = 0; i < lst.size(); i++)
		{
			List<PLMxEntityPath> temp = lst.get(i);
			for (Integer j = 0; j < temp.size(); j++)
			{
				list.add(temp.get(j));
			}
		}
		return list;
	}
	
	/**
	 * Returns map of reference PLM ID and its scope link information.
	 *
	 */
	private Map<String, MBOMILRelationInformation> GetScopeLinksRelInfo(List<String> lstFrom)
	{
		// Any failure is printed and an empty map returned, so a failing query looks the same as
		// having no scope links.
		Map<String, MBOMILRelationInformation> relInfo = new HashMap<String, MBOMILRelationInformation>();
		try
		{
			boolean[] iRequiredInfo = {true,true,true}; 
			relInfo = ModelerUtil.getProcessImplementLinkNav(_webServiceContext.getSession())
				.getScopedReferencesFromList(lstFrom, iRequiredInfo);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return relInfo;
	}
	
	/**
	 * Returns map of instance PLM ID and its implement link information.
	 *
	 */
	private Map<String, MBOMILRelationInformation> GetImplementLinksRelInfo(List<String> lstFrom)
	{
		// Any failure is printed and an empty map returned, so a failing query looks the same as
		// having no implement links.
		Map<String, MBOMILRelationInformation> relInfo = new HashMap<String, MBOMILRelationInformation>();
		try
		{
			boolean[] iRequiredInfo = {true,true,false,true}; 
			relInfo = ModelerUtil.getProcessImplementLinkNav(_webServiceContext.getSession())
				.getImplementedInstancesPathsFromList(lstFrom,iRequiredInfo);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return relInfo;
	}

	/**
	 * Removes the results of all cached descendants, both references and instances, of each
	 * intermediate scoped item, while the item's own result stays. It reads the process cache, so
	 * it must run before clearAllContainers.
	 */
	private void removeIntmedScopedAssemblyFromMfgComputationResult() throws Exception
	{	
		List<String> refPIDs = new ArrayList<String>();
		List<String> instPIDs = new ArrayList<String>();
		for (String mfgItemPID : _listOfIntmedScopedMfgItems )
		{
			getProcessChildrenPIDs(mfgItemPID,refPIDs,instPIDs);
		}
		
		removeEntriesFromMfgComputationResult(refPIDs);
		removeEntriesFromMfgComputationResult(instPIDs);
	}
	
	/**
	 * Recursion follows only references present in the process cache, so it stops at any process
	 * that was not expanded.
	 */
	private void getProcessChildrenPIDs(String mfgItemPID,List<String> rootRefChild,List<String> rootInstChild)
	{
		Map<String, Object> childrenInfo = _mapMfgItemAndItsChildren.get(mfgItemPID);
		if (null == childrenInfo)
			return;
		
		List<String> childRefPIDs = (List<String>)childrenInfo.get("childRefPIDs");
		List<String> childInstPIDs = (List<String>)childrenInfo.get("childInstPIDs");
		
		rootRefChild.addAll(childRefPIDs);
		rootInstChild.addAll(childInstPIDs);
		
		for (String  childRefPID : childRefPIDs)
		{			
			getProcessChildrenPIDs(childRefPID,rootRefChild,rootInstChild);
		}
	}
	
	private void removeEntriesFromMfgComputationResult(List<String> pids)
	{
		for (String pid : pids)
		{
			_computationReslutForMfg.remove(pid);
		}
	}
	
	/**
	 * A product result is dropped when its path starts with the first element of any recorded
	 * intermediate occurrence path, e.g. "A,B,C" removes every path starting with "A". Keys are
	 * gathered first and removed afterward, so the key set is not changed while it is being
	 * iterated.
	 */
	private void removeIntmedScopedPrdOccFromPrdComputationResult()
	{
		List<String> occPaths = new ArrayList<String>();
		Pattern p = Pattern.compile(",");
		for (String occPath : _computationReslutForProduct.keySet())
		{
			for (String intmedScopedOccPath : _listOfIntmedScopedPrdOccPaths)
			{
	            // Only the first element of the recorded path takes part in the comparison, as a
	            // plain string prefix.
	            if (occPath.startsWith(p.split(intmedScopedOccPath)[0]))
	            {
	            	occPaths.add(occPath);	            	
	            	break; 
	            }
			}
		}
		
		removeEntriesFromPrdComputationResult(occPaths);
		
	}
	
	private void removeEntriesFromPrdComputationResult(List<String> occPaths)
	{
		for (String occPath : occPaths)
		{
			_computationReslutForProduct.remove(occPath);
		}
	}
}
