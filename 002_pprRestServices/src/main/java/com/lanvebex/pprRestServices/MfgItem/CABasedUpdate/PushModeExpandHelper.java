/*
 * Expands a manufacturing item tree and its product tree into a shared expansion cache, then
 * builds lookup maps over both trees for an MBOM update. The constructor reads root IDs,
 * configuration filters and fastener and WIP flags from the service's input map.
 * expandMfgNFillCache, expandPrdNFillCache and fillMfgNPrdCacheWithLinksInfo fill the cache. The
 * last two also walk the trees to build the product instance map, its parallel occurrence path
 * lists and the mfg instance map. The query methods read those maps and the cache, so they return
 * nothing useful until the matching fill step has run. Failures during expansion or link loading
 * are rethrown as MBOMUpdateException with a localized message.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.MfgNPrdExpCache_CAModeUpdate;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

public class PushModeExpandHelper {
	
    private WebServiceContext webServiceContext = null;
    private LogContext logContext = null;
    private CustomCache _customCache = null;
    
    private String _rootProductPID = "";
    private String _rootMfgItemPID = "";
    
    private String _engCfgFilter = null;
    private String _mfgCfgFilter = null;
    private boolean _bIncludeScopedSubAssemblies = false;
    
    // to be used during EBOM expansion
    private boolean _bExcludeFasteners = true; //Default Value
    private boolean _bExpandFasteners = false; //Default Value
    
    private boolean _bExcludeWIPPrds = false; //Default Value
    
    private boolean _bExcludeFastens = true; //Default Value
    private boolean _bExpandFastens = false; //Default Value
    private boolean _bExpandMfgPart = false;
    /**
     * Expansion cache owned by this helper. The fill steps and several getters delegate to it, so
     * they all see the same loaded trees.
     */
    private MfgNPrdExpCache_CAModeUpdate _mfgNPrdExpandCache = null;
    
    //Following Map(_mapPrdInstanceAndItsInfo) will have information about instances under EBOM tree:  
    // Key : instance PID; Value : Map with following keys: isInstanceOf, instanceLID, prdOccPathPIDs(List), prdOccPathLIDs(List)  
    private Map<String,Map<String,Object>> _mapPrdInstanceAndItsInfo = null;
    /**
     * Filled together with _listOfEBOMOccPathLIDs, one parent's children at a time, so the same
     * index in both lists names the same occurrence. getCandPrdOccPathPIDUsingPntdPathLID depends
     * on this alignment.
     */
    private List<String> _listOfEBOMOccPathPIDs = null; //instance PIDs are separated by "/"
    private List<String> _listOfEBOMOccPathLIDs = null; //instance LIDs are separated by ","
    
    //Following Map(_mapMfgInstanceAndItsInfo) will have information about instances under MfgItem tree:   
    // Key : instance PID; Value : Map with following keys: isInstanceOf, aggregatedByPath, instanceLID, isFasten, isMfgPart, isRemoveMaterial, candidateOccRefPaths, isAssembly   
    private Map<String,Map<String,Object>> _mapMfgInstanceAndItsInfo = null;
    
    //Following Map(_mapScopedSubAssemblies) will have information about scoped sub-assemblies:   
    // Key : SA RefPID; Value : ScopedPrd RefPID   
    private Map<String,String> _mapScopedSubAssemblies = null;
    
    public PushModeExpandHelper(WebServiceContext wsContext,  boolean bIncludeScopedSubAssemblies) {
    	webServiceContext = wsContext;
    	logContext = webServiceContext.getLogContext();
    	
    	// The input map must hold creationOnly and excludeWIPProducts as Booleans, because
    	// unboxing a missing value throws NullPointerException.
    	Map inputDataMap = (Map)webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
    	_rootProductPID = (String)inputDataMap.get("rootProductID");
    	_rootMfgItemPID = (String)inputDataMap.get("rootMfgItemID");
    	
    	_engCfgFilter = (String)inputDataMap.get("engConfigFilter");
    	_mfgCfgFilter = (String)inputDataMap.get("mfgConfigFilter");
    	_bIncludeScopedSubAssemblies = bIncludeScopedSubAssemblies;
    	
    	boolean bCreationOnly = (Boolean)inputDataMap.get("creationOnly");
    	// For creation-only runs, fasteners and fastens are excluded from both expansions.
    	// Otherwise they are included, and the expand flags keep their false defaults.
    	if(bCreationOnly) {
    		_bExcludeFasteners = true;
    		_bExpandFasteners = false;
    		
    		_bExcludeFastens = true;
    		_bExpandFastens = false;
    	}
    	else {
    		_bExcludeFasteners = false;
    		_bExcludeFastens = false;
    	}
    	// The environment variable read next enables mfg-part expansion only when its value is
    	// exactly "1". When it is unset or holds any other value, the flag stays false.
    	_bExcludeWIPPrds = (Boolean)inputDataMap.get("excludeWIPProducts");
    	
        // Revise_Impacted_MfgParts
    	_bExpandMfgPart = "1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts"));
    	_customCache = new CustomCache(webServiceContext);
    	// The expansion cache takes the scoped-sub-assembly flag at construction, so it must be
    	// created after that flag is assigned.
    	_mfgNPrdExpandCache = new MfgNPrdExpCache_CAModeUpdate(webServiceContext, _bIncludeScopedSubAssemblies, true);
    	_mapPrdInstanceAndItsInfo = new HashMap<String,Map<String,Object>>();
    	_listOfEBOMOccPathPIDs = new ArrayList<String>();
    	_listOfEBOMOccPathLIDs = new ArrayList<String>();
    	_mapMfgInstanceAndItsInfo = new HashMap<String,Map<String,Object>>();
    	_mapScopedSubAssemblies = new HashMap<String,String>();
    }
	
	/**
	 * Expands the MfgItem tree from the root into the cache, using the mfg filter and the fasten
	 * flags. The root title is read before the try so the localized failure message can name it.
	 * Any exception is wrapped with the original as its cause.
	 */
	void expandMfgNFillCache() {
		String rootTitleNRev = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
		try {
			_mfgNPrdExpandCache.expandMfgItemNFillMfgExpandCache(_rootMfgItemPID,
					0, _mfgCfgFilter, _bExcludeFastens,
					_bExpandFastens, _bExpandMfgPart);
			
		} catch (Exception ex) {
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext, "MBOMUpdateFail_DuringExpand", new String[] { "RootMfgItem", rootTitleNRev}), ex);
    	}
		
	}

	/**
	 * Expands the product tree under the engineering filter, passing wrapperInstLIDsMap through
	 * unchanged. It then walks the result to fill _mapPrdInstanceAndItsInfo and both path lists.
	 * The empty parent paths mark the root level.
	 */
	void expandPrdNFillCache(Map<String,String> wrapperInstLIDsMap) throws Exception {
		String rootTitleNRev = _customCache.getRefTitleWithRevision(_rootProductPID);
		try {
			_mfgNPrdExpandCache.expandProductAsNeededNFillPrdExpandCache(_rootProductPID, _engCfgFilter, _bExcludeFasteners, _bExpandFasteners, _bExcludeWIPPrds, wrapperInstLIDsMap);
		} catch (Exception ex) {
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext, "MBOMUpdateFail_DuringExpand", new String[] { "RootProduct", rootTitleNRev}), ex);
    	}
		// fill product instance info starting from the root product
		fillPrdInstanceAndItsInfoMap(_rootProductPID, "", "");
	}
	
	/**
	 * Loads links and their relation attributes into the cache, then walks the MfgItem tree. The
	 * root PID is passed as its own aggregatedByPath, so every stored path begins with the root.
	 */
	void fillMfgNPrdCacheWithLinksInfo() throws Exception {
		try {
			//get all links and their rel attributes 
			_mfgNPrdExpandCache.fillMfgNPrdCacheWithLinksInfo(true, false);
		} catch (Exception ex) {
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext, "MBOMUpdateFail_FillingCacheWithLinkInfo"), ex);
    	}
		fillMfgInstanceAndItsInfoMap(_rootMfgItemPID, _rootMfgItemPID);
	}
	
    /**
     * Prepare mfg instance PID Vs its info map, recursively for the whole MfgItem tree
     * 
     * @param mfgItemPID
     * @param aggregatedByPath
     * @throws Exception 
     */
	private void fillMfgInstanceAndItsInfoMap(String mfgItemPID, String aggregatedByPath) throws Exception {
		// Navigate only 1st level children
		List mfgChildInstPIDs = _mfgNPrdExpandCache.getMfgItemChildInstPIDs(mfgItemPID,1);
		// A null or empty child list ends the recursion for this branch.
		if(mfgChildInstPIDs == null || mfgChildInstPIDs.size() <= 0) { //leaf reached
			return;
		}
		//prepare All PIDs together so that I can get RefPIDs and all LIDs together
		List occRefPIDsEachOfWhichPointsToChild = new ArrayList();
		List occPathLIDs = new ArrayList();
		for (Object eachchildID : mfgChildInstPIDs) {
			occPathLIDs.add(_customCache.getLID((String)eachchildID));
			occRefPIDsEachOfWhichPointsToChild.add(_customCache.getRefPID((String)eachchildID));
		}
		
		for (int numUnits = 0; numUnits < occRefPIDsEachOfWhichPointsToChild.size(); numUnits++)
		{
			String refPID = (String)occRefPIDsEachOfWhichPointsToChild.get(numUnits);
			String childInstPID = (String)mfgChildInstPIDs.get(numUnits);
			String childInstLID = (String)occPathLIDs.get(numUnits);
			// isFasten, isMfgPart and isRemoveMaterial hold whatever the cache returns for the
			// reference. isAssembly is added only when true, so callers get null rather than false
			// for other children.
			Map unitInfo = new HashMap<String,Object>();
			unitInfo.put("isInstanceOf", refPID);
			unitInfo.put("aggregatedByPath", aggregatedByPath);
			unitInfo.put("instanceLID", childInstLID);
			unitInfo.put("isFasten", _customCache.isFasten(refPID));
			unitInfo.put("isMfgPart", _customCache.isMfgPart(refPID));
			unitInfo.put("isRemoveMaterial", _customCache.isRemoveMaterial(refPID));
			
			// Only mfg parts get candidateOccRefPaths. For other entries the key is absent.
			if(_customCache.isMfgPart(refPID)) {
				//prepare a component inst wise list of pointed paths to be checked during single level attachments
				List prdInstPIDs = _mfgNPrdExpandCache.getCandidateOccRefPaths(refPID);
				unitInfo.put("candidateOccRefPaths", prdInstPIDs);
			}
			String klassName = _customCache.getType(refPID);
			if(!TypesUtil.isGivenTypeBelongingToProcessLeafTypes(webServiceContext, klassName) && !_customCache.isMfgPart(refPID)) {
				// neither a process leaf type nor a MfgPart: treated as assembly
				unitInfo.put("isAssembly", true);
			}
			// If an instance PID is reached again under a reused reference, its earlier entry is
			// overwritten and the last aggregatedByPath is kept.
			_mapMfgInstanceAndItsInfo.put(childInstPID, unitInfo);
			trackScopedSubAssemblies(refPID);
			// Each level adds the child's instance PID/LID and its reference PID. For example,
			// root R with child instance I1 (LID L1) of reference A gives "R,I1/L1,A" for A's
			// children. A's child I2 (LID L2) of B then gives "R,I1/L1,A,I2/L2,B".
			fillMfgInstanceAndItsInfoMap(refPID, aggregatedByPath + "," + childInstPID +"/"+childInstLID+"," +refPID);
		}
	}
	
	 /**
	  * Records mfgItemPID against its scoped product only when it passes the assembly test used
	  * for isAssembly and the cache returns a non-empty scoped product PID.
	  */
	 private void trackScopedSubAssemblies(String mfgItemPID) throws Exception {
    	 String klassName = _customCache.getType(mfgItemPID);
	     if (  !TypesUtil.isGivenTypeBelongingToProcessLeafTypes(webServiceContext, klassName) && !_customCache.isMfgPart(mfgItemPID))  //include subassemblies
	     {
	    	 String scopedProductPID = _mfgNPrdExpandCache.getScopedProductPID(mfgItemPID);
	    	 if(UIUtil.isNotNullAndNotEmpty(scopedProductPID))
	    	 {	 
	    	     _mapScopedSubAssemblies.put(mfgItemPID, scopedProductPID);
	    	 }  
	    	 
	     }	    	
    }
	 
	/**
     * Fill Product Instance And Its Info Map
     * 
     * @param productPID
     * @param prentOccPath_PID
     * @param parentOccPath_LID
     * @throws Exception 
     */
	private void fillPrdInstanceAndItsInfoMap(String productPID, String prentOccPath_PID, String parentOccPath_LID) throws Exception 
	{
		// Child occurrence paths are looked up in the cache for this reference within the parent's
		// path. The root call passes empty strings.
		List childOccPaths = _mfgNPrdExpandCache.getProductChildOccPaths(productPID,prentOccPath_PID,1);
		if(childOccPaths == null || childOccPaths.size()<=0) {
			return;
		}
		
		List childRefPIDs = new ArrayList();
		List childOccLIDs = new ArrayList();
		for(int index = 0; index < childOccPaths.size(); index++) {
			String childOccPath = (String)childOccPaths.get(index);
			String childInstPID = CommonUtils.getInstPIDFromOccPath(childOccPath);
			String childRefPID = _customCache.getRefPID(childInstPID);
			String childInstLID = _customCache.getLID(childInstPID);
			childRefPIDs.add(childRefPID);
			// LID paths are joined with commas from the root. With parent "L1" and child LID L2
			// the result is "L1,L2". At the root level the parent is empty, so the path is just
			// the child LID.
			String childOccPathLID = "";
			if(!parentOccPath_LID.isEmpty()) {
				//append parent instLID's if there is anything in it
				childOccPathLID = parentOccPath_LID + "," + childInstLID;
			} else {
				childOccPathLID = childInstLID;
			}
			childOccLIDs.add(childOccPathLID); 
			
			updatePrdInstInfoMap(childInstPID,childRefPID, childInstLID,childOccPath,childOccPathLID);
		}
		
		// Each parent's children are appended as a block before any of them is expanded. This
		// keeps the PID and LID lists index-aligned.
		_listOfEBOMOccPathPIDs.addAll(childOccPaths);
		_listOfEBOMOccPathLIDs.addAll(childOccLIDs);
  	   
    	for (int index = 0; index < childRefPIDs.size(); index++) {
    		String childRefPID = (String)childRefPIDs.get(index);
    		String childOccPath = (String)childOccPaths.get(index);
    		String childOccPathLID = (String)childOccLIDs.get(index);
    		fillPrdInstanceAndItsInfoMap(childRefPID,childOccPath,childOccPathLID); //Recursive call
		}
	}
	
	/**
	 * An instance reached through several occurrence paths, as under a reused reference, keeps one
	 * entry. Its prdOccPathPIDs and prdOccPathLIDs lists grow in parallel, while isInstanceOf and
	 * instanceLID come from the first visit.
	 */
	private void updatePrdInstInfoMap(String childInstPID, String childRefPID, String childInstLID, String childOccPathPID, String childOccPathLID) {
		List menuitemMap = null;
		Map prdInstanceInfoMap = null;
		
		if(_mapPrdInstanceAndItsInfo.containsKey(childInstPID)) {
			prdInstanceInfoMap = _mapPrdInstanceAndItsInfo.get(childInstPID);
			menuitemMap = (List)prdInstanceInfoMap.get("prdOccPathPIDs");
			menuitemMap.add(childOccPathPID);
			menuitemMap = (List)prdInstanceInfoMap.get("prdOccPathLIDs");
			menuitemMap.add(childOccPathLID);
		}
		else {
			menuitemMap = new ArrayList();
			menuitemMap.add(childOccPathPID);
			List menuitemMapforLID = new ArrayList();
			menuitemMapforLID.add(childOccPathLID);
			// add instID and inst info map into map
			prdInstanceInfoMap = new HashMap<String,Object>();
			prdInstanceInfoMap.put("isInstanceOf", childRefPID);
			prdInstanceInfoMap.put("instanceLID", childInstLID);
			prdInstanceInfoMap.put("prdOccPathPIDs", menuitemMap);
			prdInstanceInfoMap.put("prdOccPathLIDs", menuitemMapforLID);
			
			_mapPrdInstanceAndItsInfo.put(childInstPID, prdInstanceInfoMap);
		}
	}
	
	void preparePointedPathsCache() throws Exception {
		_mfgNPrdExpandCache.preparePointedPathsCache();
	}
	
	Map<String,Object> getImplementingMfgInstInfo(String prdInstPID) {
		// Returns a new HashMap copied from the cache's result, so changes to the top-level map do
		// not reach the cache. Nested values are still shared.
		return new HashMap<String, Object>(_mfgNPrdExpandCache.getImplementingMfgInstInfo(prdInstPID));
	}

	/**
	 * Builds reroute info keyed by product instance PID. The link info list is read by the same
	 * index as prdInstPIDs, so the call must return one entry per input, in input order.
	 */
	Map<String, Map<String, Object>> getImpactedMbomInstPIDsRerouteInfo(List<String> prdInstPIDs) throws Exception {
		Map prdRerouteCandidatePathsMap = new HashMap<String, Object>();
		boolean[] abooleanarray = { true, true, false, true };
		List mfgImplRelInfoObjs = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(webServiceContext, prdInstPIDs, abooleanarray);
		for (int numUnits=0;numUnits < mfgImplRelInfoObjs.size();numUnits++)
		{
            Map rerouteMap = null;
            LinkRelationInformation linkrelinformationobj = (LinkRelationInformation)mfgImplRelInfoObjs.get(numUnits);
			String prdInstPID = prdInstPIDs.get(numUnits);
			List candPaths = NavBusUtil.getCandidateOccPaths(linkrelinformationobj);
			List candOccPathFoundInEBOM = _mfgNPrdExpandCache.getCandPathsPresentWithinLoadedEBOM(candPaths);
			// When any candidate path of the link lies in the loaded EBOM, only the first such
			// path is kept. It is stored under candidatePaths as a single String.
			if(candOccPathFoundInEBOM.size()>0) {
				String oldPath_PID = NavBusUtil.getPointedOccPath(linkrelinformationobj);
				//Even if there is more than one value existing in list, I am just taking first one
				String candidateOccPath_PID = (String)candOccPathFoundInEBOM.get(0);
				rerouteMap = new HashMap<String, Object>();
				rerouteMap.put("pointedPath", oldPath_PID);
				rerouteMap.put("candidatePaths", candidateOccPath_PID);
				prdRerouteCandidatePathsMap.put(prdInstPID, rerouteMap);
			}else if(linkrelinformationobj != null)
			{
				String oldPath_PID = NavBusUtil.getPointedOccPath(linkrelinformationobj);
				if(UIUtil.isNullOrEmpty(oldPath_PID))
					oldPath_PID =_mfgNPrdExpandCache.getPointedPath(prdInstPID);
				
				rerouteMap = new HashMap<String, Object>();
				rerouteMap.put("pointedPath", oldPath_PID);
				
				prdRerouteCandidatePathsMap.put(prdInstPID, rerouteMap);
			}
		}
		return prdRerouteCandidatePathsMap;
	}
	
	Map<String,Object> getMfgInstanceInfo(String mfgInstancePID) throws Exception 
	{
		// Returns null for unknown PIDs. The root MfgItem is never a key, since only child
		// instances are stored.
		return _mapMfgInstanceAndItsInfo.get(mfgInstancePID);
	}
	
	Map<String, String> getScopedSAs_MfgNPrdMap() {
		// This map comes from the cache, not from _mapScopedSubAssemblies.
		return _mfgNPrdExpandCache.getScopedSAs_MfgNPrdMap();
	}
	
	List<String> getMbomInstancePIDs() {
		// A snapshot of the keys in HashMap order, which is unspecified.
		return new ArrayList<String>(_mapMfgInstanceAndItsInfo.keySet());
	}
	
	/**
	 * Returns how many leading LIDs of the comma-separated path form a path listed in the EBOM,
	 * dropping the last element on each recursion. For "L1,L2,L3" with only "L1,L2" listed, the
	 * result is 2. The result is -1 when no prefix, down to the first element alone, is listed.
	 */
	int getNoOfPathElementsMatchingWithGivenPathLID(String mfgOccurancePath) throws Exception {
		int noOfMatchingElements = -1;
		if(_listOfEBOMOccPathLIDs.contains(mfgOccurancePath)) {
			//Path LID exists in the list directly. No. of elements in the path LID is the no. of matching elements. 
			String[] elementOccLabels = mfgOccurancePath.split(","); //instance LIDs are separated by ","
			noOfMatchingElements = elementOccLabels.length;
		}
		else {
			//Path LID doesn't exist in the list directly. We need to recursively check for path availability based on last portion of the path to get no. of matching elements.
			int lastIndexOfComma = mfgOccurancePath.lastIndexOf(",");
			if(lastIndexOfComma >0) {
				mfgOccurancePath = mfgOccurancePath.substring(0,lastIndexOfComma);
				noOfMatchingElements = getNoOfPathElementsMatchingWithGivenPathLID(mfgOccurancePath);
			}
		}
		return noOfMatchingElements;
	}
	
	String getCandPrdOccPathPIDUsingPntdPathLID(String prd_pntdPathPID,String prd_pntdPathLID) throws Exception {
		String candPrdInstPath = "";
		// Collects the indexes whose LID path equals prd_pntdPathLID, then keeps the PID paths at
		// those indexes that end with prd_pntdPathPID. Exactly one match is returned and no match
		// gives an empty string. Two or more matches raise MBOMUpdateException naming the pointed
		// instance.
		int[] candidateIndexes = IntStream.range(0, _listOfEBOMOccPathLIDs.size()).filter(i->prd_pntdPathLID.equals(_listOfEBOMOccPathLIDs.get(i))).toArray();
		List candidatePrdInstPaths = new ArrayList();
		for(Integer eachIndex : candidateIndexes) {
			String occPathPID = _listOfEBOMOccPathPIDs.get(eachIndex);
			if(occPathPID.endsWith(prd_pntdPathPID)) {
				candidatePrdInstPaths.add(occPathPID);
			}
		}
		if (candidatePrdInstPaths.size() == 1) {
			candPrdInstPath = (String)candidatePrdInstPaths.get(0);
		} else if(candidatePrdInstPaths.size() > 1){
			String prdInstTitleWithRefNameNRev = _customCache.getInstTitleWithRefTitleNRev(prd_pntdPathPID);
			throw new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext, "PushModeMBOMUpdate_MultipleCandPathsFound", new String[] {prdInstTitleWithRefNameNRev}));
		}
		return candPrdInstPath;
	}
	
	Map<String, Object> getPrdInstanceInfo(String prdInstancePID) throws Exception {
		return _mapPrdInstanceAndItsInfo.get(prdInstancePID);
	}

	Set<String> getAllPrdsUnderMyRoot() throws Exception {
		// Copies the cache's loaded product reference PIDs into a new set, so callers can change
		// it without affecting the cache.
		Set allPrds = new HashSet();
		allPrds.addAll((_mfgNPrdExpandCache.getLoadedPrdRefPIDs()));
		return allPrds;
	}

	Set<String> getAllPointedOccPathsThroughMbom() {
		return _mfgNPrdExpandCache.getAllPointedPrdOccPath_PIDs();
	}
	
	Map<String,String> getAllPointedPrdOccPathIDs_PIDnLID() {
		return _mfgNPrdExpandCache.getAllPointedPrdOccPathIDs_PIDnLID();
	}
}
