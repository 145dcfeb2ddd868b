/*
 * Builds change-action consumption items for a manufacturing bill of materials (MBOM) by matching
 * item data against one full expansion of the root manufacturing item. The constructor reads the
 * request input map, sets the fasten and manufacturing-part flags, and fills _mfgNPrdExpandCache,
 * so both public methods always read an expansion that already exists. The first public method
 * copies the non-creation items and points each implementing manufacturing item at the cached path
 * that has the same LID path. The second public method takes cached manufacturing instances that
 * none of those items implement, queries their implement links, and builds one RerouteIL item for
 * each valid candidate occurrence and each cached path. _customCache serves PID-to-LID lookups,
 * reference lookups and attributes throughout.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.CAInfoExtractor.CALogEventType;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.MfgNPrdExpCache_CAModeUpdate;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class CABasedUpdt2_ExpandHelper {
	private WebServiceContext webServiceContext=null;
	private LogContext logContext=null;
	private CustomCache _customCache = null;
	/**
	 * Root PIDs and the two configuration filters come from the request input map; they feed the
	 * expansion and the candidate occurrence validation.
	 */
	private String _rootProductPID="";
	private String _rootMfgItemPID="";
	private String _engCfgFilter=null;
	private String _mfgCfgFilter=null;
	/**
	 * These three flags are passed unchanged to the single expansion call in expandMfgNFillCache.
	 */
	private boolean _bExcludeFastens=true;
	private boolean _bExpandFastens=false;
	private boolean _bExpandMfgPart=false;
	private MfgNPrdExpCache_CAModeUpdate _mfgNPrdExpandCache=null;

    /**
     * The context must hold custom data "UpdateMBOMRestWSInputMap" with a Boolean "creationOnly";
     * if that value is null, unboxing it at the creationOnly read throws a NullPointerException.
     */
    public CABasedUpdt2_ExpandHelper(WebServiceContext ctx){
		webServiceContext = ctx;
		logContext=webServiceContext.getLogContext();
    	_customCache = new CustomCache(webServiceContext);

		@SuppressWarnings("unchecked")
		Map<String, Object> inputMap=(Map<String, Object>)webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
		_rootProductPID=(String)inputMap.get("rootProductID");
		_rootMfgItemPID=(String)inputMap.get("rootMfgItemID");
		_engCfgFilter = (String)inputMap.get("engConfigFilter");
		_mfgCfgFilter = (String)inputMap.get("mfgConfigFilter");
		
		_mfgNPrdExpandCache = new MfgNPrdExpCache_CAModeUpdate(ctx, false, true);
		
		boolean bCreationOnly=(Boolean)inputMap.get("creationOnly");
		// In creation-only mode fastens are left out of the expansion; otherwise they are
		// included.
		if (bCreationOnly) {
			_bExcludeFastens=true;
			_bExpandFastens=false;
		} else {
			_bExcludeFastens=false;
		}

		// Only the exact value "1" in this environment variable turns on manufacturing-part
		// expansion; if the variable is unset or holds any other value, it stays off.
		_bExpandMfgPart = ("1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")) ? true:false);

		//Expand once the root MfgItem to fill the cache
    	expandMfgNFillCache();
    }
    
   
    /**
     * Returns new items only; the CreateInstance items are appended at the end as copies whose
     * manufacturing item is left as it was.
     */
    public List<CAMbomConsumptionItem> getCAMbomConsumptionItemsUpdtdWith_NewMfgInfoOfScopeReroutedA(ScopedMbomCtx scopeCtx, 
    		GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems) {
    	logContext.println("Entering getCAMbomConsumptionItemsUpdtdWith_NewMfgInfoOfScopeReroutedA()...");
    	
		List<CAMbomConsumptionItem> allCAMbomConsumptionItemsMinusNewIns = getAllCAMbomConsumptionItemsExceptNew(groupedCAMbomConsumptionItems);
		
		List<CAMbomConsumptionItem> newCAMbomConsumptionItems = new ArrayList<CAMbomConsumptionItem>();
		// Each copy is a new object, so the setImplementingMfgItem call below changes the returned
		// items and leaves the ones held in the group as they were.
		for (CAMbomConsumptionItem caConsItem : allCAMbomConsumptionItemsMinusNewIns) { //Get the duplicates!
			newCAMbomConsumptionItems.add(new CAMbomConsumptionItem(caConsItem));
		}

		// The two lists are index-aligned: position k of the LID list is the LID form of position
		// k of the distinct PID path list.
		List<String> rirPathPIDsOfMfgsInNewCAMbomConsumptionItems = getRIRPathPIDsOfMfgsPresentInGivenConsmpItems(newCAMbomConsumptionItems);
		List<String> rirPathLIDsOfMfgsInCAMbomConsumptionItems = getRIRPathLIDsOfMfgsInGivenRirPathPIDs_FromCustomCache(rirPathPIDsOfMfgsInNewCAMbomConsumptionItems);

		// The same alignment holds between the cached PID paths and their LID forms.
		List<String> mfgsRirPathsInExpCache = _mfgNPrdExpandCache.getMfgRirPaths();
		List<String> rirPathLIDsOfMfgsInExpCache = getRIRPathLIDsOfMfgsInGivenRirPathPIDs_FromCustomCache(mfgsRirPathsInExpCache);
		
		Set<String> reroutedMfgInstPIDs = new HashSet<>();
		for (CAMbomConsumptionItem newCAMbomConsumptionItem : newCAMbomConsumptionItems) {
			MfgItem mfgItem = newCAMbomConsumptionItem.getImplementingMfgItem();
			if (mfgItem == null) {
				continue;
			}
			
    		// The PID path is mapped to its LID path, and that LID path to the cached PID path at
    		// the matching index. For example, an item path "p1,p2" at index 0 maps to LID
    		// "l1,l2"; if the cached LIDs are ["l7","l1,l2"], index 1 gives cached path cache[1].
    		// If the LID path is missing from the cache, indexOf returns -1 and get throws
    		// IndexOutOfBoundsException.
    		String oldRirPathPIDOfImplMfg = mfgItem.getRirPath().getPathAsString();
    		String oldRirPathLIDOfImplMfg = rirPathLIDsOfMfgsInCAMbomConsumptionItems.get(rirPathPIDsOfMfgsInNewCAMbomConsumptionItems.indexOf(oldRirPathPIDOfImplMfg));
    		String newRirPathLIDOfImplMfg = mfgsRirPathsInExpCache.get(rirPathLIDsOfMfgsInExpCache.indexOf(oldRirPathLIDOfImplMfg));
    		
			RIRPath rirPath = new RIRPath(newRirPathLIDOfImplMfg);
			// The last instance PID and the last reference PID of the matched path become the
			// manufacturing item's instance and reference.
			String invertedMfgInstPID = rirPath.getPathInstPIDs().get(rirPath.getPathInstPIDs().size()-1);
			String invertedMfgRefPID = rirPath.getPathRefPIDs().get(rirPath.getPathRefPIDs().size()-1);
			Instance invertedMfgInstance = new Instance(invertedMfgInstPID);
			Reference invertedMfgReference = new Reference(invertedMfgRefPID);
			mfgItem = new MfgItem(invertedMfgInstance, invertedMfgReference, rirPath);
			newCAMbomConsumptionItem.setImplementingMfgItem(mfgItem);
			// The new item's aggregation path is rebuilt, because the old one described the old
			// path.
			computeNSetAggByPath(mfgItem);
			
			reroutedMfgInstPIDs.add(invertedMfgInstPID);
		}
		
		// Creation items are appended without path matching, after all the other copies.
		if (groupedCAMbomConsumptionItems.size(CALogEventType.CreateInstance)>0) {
			List<CAMbomConsumptionItem> insertCAMbomConsumptionItems = groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.CreateInstance);
			for (CAMbomConsumptionItem caConsItem : insertCAMbomConsumptionItems) { //Get the duplicates!
				newCAMbomConsumptionItems.add(new CAMbomConsumptionItem(caConsItem));
			}
		}

		logContext.println("Leaving getCAMbomConsumptionItemsUpdtdWith_NewMfgInfoOfScopeReroutedA()");
		return newCAMbomConsumptionItems;
    }
    
	public List<CAMbomConsumptionItem> getImpactedMbomInstsRerouteILCAMbomConsumptionItems(ScopedMbomCtx scopeCtx, 
    		GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems) throws Exception {
    	logContext.println("Entering getImpactedMbomInstsRerouteILConsumptionItems()...");
    	
		List<CAMbomConsumptionItem> imapactedMbomInstRerouteILCAMbomConsumptionItems = new ArrayList<CAMbomConsumptionItem>();

		List<String> implMfgInstPIDs_InExpCache = _mfgNPrdExpandCache.getMfgInstPIDs();
		// The starting list is every cached manufacturing instance; instances that already
		// implement one of the non-creation items are then removed. removeAll drops every
		// occurrence of each such PID.
		List<String> unrerouteImplMfgInstPIDs = new ArrayList<String>(implMfgInstPIDs_InExpCache);
		List<CAMbomConsumptionItem> newCAMbomConsumptionItems = getAllCAMbomConsumptionItemsExceptNew(groupedCAMbomConsumptionItems);
		Set<String> implMfgInstPIDs_InNewCAMbomConsumptionItems = getInstPIDsOfMfgsPresentInGivenConsmpItems(newCAMbomConsumptionItems);
		unrerouteImplMfgInstPIDs.removeAll(implMfgInstPIDs_InNewCAMbomConsumptionItems);
		
		List<String> mfgsRirPathsInExpCache = _mfgNPrdExpandCache.getMfgRirPaths();
		// Each path string is split on commas and filed under its second-to-last element. For
		// example, "a,b,c" is filed under "b". The helper later looks up these lists by
		// manufacturing instance PID.
		Map<String, List<List<String>>> implMfgInstPIDwithTheirRirPathsInExpCache = 
				mfgsRirPathsInExpCache.stream().map(rirPath-> Arrays.asList(rirPath.split(","))).collect(Collectors.groupingBy(s->s.get(s.size()-2))); //Group by instances
		
		imapactedMbomInstRerouteILCAMbomConsumptionItems = getImpactedMbomInstsRerouteILConsumptionItems_Helper(scopeCtx, unrerouteImplMfgInstPIDs, implMfgInstPIDwithTheirRirPathsInExpCache);
		
		logContext.println("Leaving getImpactedMbomInstsRerouteILConsumptionItems()...");
		return imapactedMbomInstRerouteILCAMbomConsumptionItems;
    }

	//Note: navigates the real instance map (not the LID)
	private Set<String> getInstPIDsOfMfgsPresentInGivenConsmpItems(List<CAMbomConsumptionItem> newCAMbomConsumptionItems) {
		// Items without an implementing manufacturing item are skipped, and the set keeps each
		// instance PID once.
		return newCAMbomConsumptionItems.stream().filter(newCAMbomConsumptionItem -> newCAMbomConsumptionItem.getImplementingMfgItem()!=null).
				map(newCAMbomConsumptionItem -> newCAMbomConsumptionItem.getImplementingMfgItem().instance().pid()).
				distinct().collect(Collectors.toCollection(HashSet::new));
	}
	
	//Note: navigates the real instance map (not the LID)
    private List<String> getRIRPathPIDsOfMfgsPresentInGivenConsmpItems(List<CAMbomConsumptionItem> newCAMbomConsumptionItems) {
    	// distinct keeps the first-seen order, which the index lookups in the first public method
    	// depend on.
    	return newCAMbomConsumptionItems.stream().filter(newCAMbomConsumptionItem -> newCAMbomConsumptionItem.getImplementingMfgItem()!=null).
    			map(newCAMbomConsumptionItem -> newCAMbomConsumptionItem.getImplementingMfgItem().getRirPath().getPathAsString()).
    			distinct().collect(Collectors.toCollection(ArrayList::new));
    }
    
	/**
	 * Converts each comma-separated PID path into a comma-separated LID path, one PID at a time.
	 * It keeps input order and count, without deduplication, so the output index matches the input
	 * index.
	 */
	private List<String> getRIRPathLIDsOfMfgsInGivenRirPathPIDs_FromCustomCache(List<String> mfgsRirPathsInExpCache) {
		return mfgsRirPathsInExpCache.stream().map(rirPathPID -> {
			String rirPathPIDs[] = rirPathPID.split(",");
			String rirPathLIDString = _customCache.getLID(rirPathPIDs[0]);
			for (int i=1; i<rirPathPIDs.length; i++) {
				String instPID = rirPathPIDs[i];
				rirPathLIDString=rirPathLIDString+","+_customCache.getLID(instPID);
			}
			return rirPathLIDString;
		}).collect(Collectors.toCollection(ArrayList::new));
	}
	
    /**
     * Does nothing when the item has no RIR path; otherwise the reference PIDs, instance PIDs and
     * their LIDs go into a new AggByPath.
     */
    private void computeNSetAggByPath(MfgItem mfgItem) {
		if (mfgItem.getRirPath() != null) {
			List<String> refPaths = mfgItem.getRirPath().getPathRefPIDs();
			List<String> instPathPIDs = mfgItem.getRirPath().getPathInstPIDs();
	    	List<String> instPathLIDs = instPathPIDs.stream().
					map(instPathPID -> _customCache.getLID(instPathPID)).collect(Collectors.toCollection(ArrayList::new));
			mfgItem.setAggByPath(new AggByPath(refPaths, instPathPIDs, instPathLIDs, true));
		}
    }

	/**
	 * Gathers the Delete, Replace, Evolve, ConfiguredMove and ConfigDelete groups, in that order,
	 * and leaves out CreateInstance. Each group is read only when its size is positive.
	 */
	private List<CAMbomConsumptionItem> getAllCAMbomConsumptionItemsExceptNew(
			GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItems) {
		
		List<CAMbomConsumptionItem> allCAMbomConsumptionItemsMinusNew = new ArrayList<CAMbomConsumptionItem>();
		
		if (groupedCAMbomConsumptionItems.size(CALogEventType.DeleteInstance)>0) {
			allCAMbomConsumptionItemsMinusNew.addAll(groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.DeleteInstance));
		}
		if (groupedCAMbomConsumptionItems.size(CALogEventType.ReplaceInstance)>0) {
			allCAMbomConsumptionItemsMinusNew.addAll(groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.ReplaceInstance));
		}
		if (groupedCAMbomConsumptionItems.size(CALogEventType.EvolveInstance)>0) {
			allCAMbomConsumptionItemsMinusNew.addAll(groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.EvolveInstance));
		}
		if (groupedCAMbomConsumptionItems.size(CALogEventType.ConfiguredMove)>0) {
			allCAMbomConsumptionItemsMinusNew.addAll(groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.ConfiguredMove));
		}
		if (groupedCAMbomConsumptionItems.size(CALogEventType.ConfigDelete)>0) {
			allCAMbomConsumptionItemsMinusNew.addAll(groupedCAMbomConsumptionItems.getCAMbomConsumptionItems(CALogEventType.ConfigDelete));
		}
		
		return allCAMbomConsumptionItemsMinusNew;
		
	}

    //Expands RootMfgItem completely
    private void expandMfgNFillCache() {
		// The title is fetched before the try block so the error message can name the root item.
		String mfgTitleWithRev = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
		try {
			//Expand RootMfgItem and fill the cache
			_mfgNPrdExpandCache.expandMfgItemNFillMfgExpandCache(_rootMfgItemPID, 0, _mfgCfgFilter, _bExcludeFastens, _bExpandFastens, _bExpandMfgPart);
			
		} catch(Exception ex) {
			String sErrorMessageKey = "MBOMUpdateFail_DuringExpand";
			// The NLS message gets the label "RootMfgItem" and the title with revision as its
			// arguments; the original exception is kept as the cause.
			String sErrorMessage = CommonUtils.getNLSMessage(webServiceContext, sErrorMessageKey, 
					new String[] { "RootMfgItem", mfgTitleWithRev});
			throw new MBOMUpdateException(sErrorMessage, ex);
		}
    }

    /**
     * Result entry i of the link query is paired with implMfgInstPIDs_InExpCache.get(i), so the
     * query's result list must follow the order of the PIDs passed to it.
     */
    private List<CAMbomConsumptionItem> getImpactedMbomInstsRerouteILConsumptionItems_Helper(ScopedMbomCtx scopeCtx,
    		List<String> implMfgInstPIDs_InExpCache, Map<String, List<List<String>>> implMfgInstPIDwithTheirRirPathsInExpCache) throws Exception {
    	
    	logContext.println("Entering getImpactedMbomInstPIDsRerouteInfo()...");

    	List<CAMbomConsumptionItem> imapactedMbomInstRerouteILCAMbomConsumptionItems = new ArrayList<CAMbomConsumptionItem>();

    	int totalCount=implMfgInstPIDs_InExpCache.size();
    	
		// An empty PID list returns an empty result without calling the relation query.
		if (totalCount <= 0) {
			logContext.println("There are no impacted mfgInstPIDs to reroute IL!");
			
			return imapactedMbomInstRerouteILCAMbomConsumptionItems;
		}
    	
		logContext.println(String.format("Making modeler API call to find candidate ILs for %02d impacted mfgInstPIDs to reroute IL", totalCount));

		//Selection flags for the implement link relation info query
		boolean[] relInfoFlags = new boolean[] {true, true, false, true};
		List<LinkRelationInformation> mfgItemImplementLinkRelInfoList = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(webServiceContext, implMfgInstPIDs_InExpCache, relInfoFlags);
		logContext.println(String.format("Forming RerouteIL-CAMbomConsumptionItems for %02d mfgInstPIDs with the help of modeler API output...", totalCount));
		for (int i=0; i < mfgItemImplementLinkRelInfoList.size(); i++) {
			LinkRelationInformation mfgRelInfo = mfgItemImplementLinkRelInfoList.get(i);

			String implMfgInstPID = implMfgInstPIDs_InExpCache.get(i);
			String implMfgTitileWithRev = _customCache.getInstTitleWithRefTitleNRev(implMfgInstPID);
			String logMessage = String.format("Forming RerouteIL-CAMbomConsumptionItem for mfgInst-%02d: %s", i+1, implMfgTitileWithRev);
			logContext.println(logMessage);

			// A null result entry means this manufacturing instance has no implement link, so no
			// items are built for it.
			if (mfgRelInfo == null) {
				logContext.println(String.format("The mfg '%s' has no IL, ignoring it", implMfgTitileWithRev));
				continue;
			}
			
			//Get the pointed Obj details
			logContext.println(String.format("Getting the pointedPrd details for mfgInst-%02d...", i+1));
			// pointedPrd stays null when the link has no pointed occurrence path, and every
			// ProductConsumption built for this instance then receives null.
			PointedPrd pointedPrd = null;
			String instPathWithRef = NavBusUtil.getPointedOccPath(mfgRelInfo);
			if (UIUtil.isNotNullAndNotEmpty(instPathWithRef)) {
				String pointedOccInstPID = CommonUtils.getLastPIDFromPath(instPathWithRef);
				String pointedOccRefPID = _customCache.getRefPID(pointedOccInstPID);

				// Instance and reference are built with the essential and configured attributes
				// from the custom cache, and the occurrence path is also kept in LID form.
				Instance pointedOccInstance = new Instance(pointedOccInstPID, _customCache.getEssentialNConfiguredAttributes(pointedOccInstPID));
				Reference pointedOccReference = new Reference(pointedOccRefPID, _customCache.getEssentialNConfiguredAttributes(pointedOccRefPID));
				OccPath pointedOccOccPath = new OccPath(instPathWithRef);
				pointedPrd = new PointedPrd(pointedOccInstance, pointedOccReference, pointedOccOccPath, getLIDOccPath(pointedOccOccPath));
			}
			
			//Get the candidate Prd Details
			logContext.println(String.format("Getting the candPrd details for mfgInst-%02d...", i+1));
			// Candidate reroute paths are nested two levels deep. Each innermost list is turned
			// into instance PIDs, its last instance's reference PID is appended, and the result is
			// joined with commas.
			List<?> rirPaths = mfgRelInfo.getCandidateReroutePaths();
			Set<String> candOccPathsSet = new HashSet<String>();
	     	// Both sets drop duplicate candidates, so the same path or instance is validated and
	     	// cached only once.
	     	Set<String> candPrdInstPIDsSet = new HashSet<String>();// avoid doing extra work
    		for (int rpI=0; rpI<rirPaths.size(); rpI++) {
    			List<?> outerRirPath = (List<?>) rirPaths.get(rpI);
    			for (int orpI=0; orpI<outerRirPath.size(); orpI++) {
    				List innerRirPath = (List) outerRirPath.get(orpI);
    				try {
		    			List<String> candInstPathWithRef = NavBusUtil.getPIDsFromListOfNavBus(innerRirPath);
		     			String candPrdInstInPathPID = CommonUtils.getLastPIDFromPath(candInstPathWithRef);
		     			candPrdInstPIDsSet.add(candPrdInstInPathPID);
		     			String candPrdRefInPathPID = _customCache.getRefPID(candPrdInstInPathPID);
		     			candInstPathWithRef.add(candPrdRefInPathPID);
		     			String candOccInLIDPath = String.join(",", candInstPathWithRef); 
		     			
		     			candOccPathsSet.add(candOccInLIDPath);
					} catch(Exception ex) {
						//Paths that cannot be resolved are skipped
					}
    			}
    		}
    		 
			//Fill the candPrd details
			_customCache.fillCustomCacheWithInstNRefInfo(candPrdInstPIDsSet);
    		 
			int logCandNo = 0, totalCandNo = candPrdInstPIDsSet.size();
			logContext.println(String.format("Modeler API returned %02d candPrds as below:", totalCandNo));
			for (String candInstPID: candPrdInstPIDsSet) {
				logCandNo++;
	    		logContext.println(String.format("\t CandPrd-%02d from modeler API: %s [%s]", 
	    				logCandNo, candInstPID, _customCache.getInstTitleWithRefTitleNRev(candInstPID)));
			}

			String productType = DELPPRPrimitiveExpandServices.getProductPPRType();
	    	// Candidate paths are checked against the root product under the engineering
	    	// configuration filter; only valid occurrences come back, as lists of PID lists.
	    	Map<String, List<List<String>>> validOccsMap = CommonUtils.retrieveValidOccurrencesForGivenOccs(webServiceContext, productType,  
	    			_rootProductPID, _engCfgFilter, candOccPathsSet, "candOccPaths");

	    	// More than one entry is logged as a warning, but every entry is still processed.
	    	if (validOccsMap.size() > 1) {
	    		logContext.println(String.format("Found more than one candPrdOccPaths for the mfg '%s'!", implMfgTitileWithRev), XLogger.Level.WARN);
	    	}

	    	for (Map.Entry<String, List<List<String>>> entry : validOccsMap.entrySet()) {
	    		List<List<String>> instPIDsList = entry.getValue();
	    		for (List<String> instAggPathPIDs: instPIDsList) {
	    			RIRPath rirPath = new RIRPath(instAggPathPIDs);

					OccPath occPath = new OccPath(rirPath.getPathInstPIDs());
					List<String> occPathInListOfPIDs = occPath.getPathAsList();
					
					logContext.println(String.format("Adding the candPrd with '%s' for mfgInst-%02d...", occPath, i+1));

					Instance invertedRootPrdInstance = null;
					Reference invertedRootPrdReference = null;
					String invertedRootPrdInstPID = "";
					String invertedRootPrdRefPID = "";

					// The last element of the occurrence path is reduced to its last PID and then
					// treated as the candidate instance.
					invertedRootPrdInstPID = occPathInListOfPIDs.get(occPathInListOfPIDs.size()-1);
					invertedRootPrdInstPID = CommonUtils.getLastPIDFromPath(invertedRootPrdInstPID);
					invertedRootPrdRefPID = _customCache.getRefPID(invertedRootPrdInstPID);

					invertedRootPrdInstance = new Instance(invertedRootPrdInstPID, _customCache.getEssentialNConfiguredAttributes(invertedRootPrdInstPID));
					invertedRootPrdReference = new Reference(invertedRootPrdRefPID, _customCache.getEssentialNConfiguredAttributes(invertedRootPrdRefPID));

					CandidatePrd  candidatePrd = new CandidatePrd(invertedRootPrdInstance, invertedRootPrdReference, rirPath, occPath, getLIDOccPath(occPath));

					//Get the mfgItem details
					logContext.println(String.format("Getting the mfgItem details for mfgInst-%02d...", i+1));
					String mfgInstPID = implMfgInstPID;
					String mfgRefPID = _customCache.getRefPID(mfgInstPID);

					Instance mfgInstance = new Instance(mfgInstPID, _customCache.getEssentialNConfiguredAttributes(mfgInstPID));
					Reference mfgReference = new Reference(mfgRefPID, _customCache.getEssentialNConfiguredAttributes(mfgRefPID));

					// The loop expects the grouping map to have an entry for every manufacturing
					// instance PID that reaches this point.
					List<List<String>> implMfgInstRirPaths = implMfgInstPIDwithTheirRirPathsInExpCache.get(mfgInstPID);
					
					// One RerouteIL item is produced for each cached path of this instance and
					// each valid candidate occurrence. For example, 2 cached paths and 3
					// occurrences give 6 items.
					for (List<String> mfgRirPath : implMfgInstRirPaths) {		
						RIRPath invertedMfgRirPath = new RIRPath(mfgRirPath);

						MfgItem mfgItem = new MfgItem(mfgInstance, mfgReference, invertedMfgRirPath);
						computeNSetAggByPath(mfgItem);

						ProductConsumption product = new ProductConsumption(pointedPrd, candidatePrd, mfgItem, scopeCtx);
						// RerouteIL items are created with a null first argument and status
						// AssignedDirectly, and they wrap the pointed, candidate and manufacturing
						// data.
						CAMbomConsumptionItem caMbomConsumptionItem = new CAMbomConsumptionItem(null, CALogEventType.RerouteIL, 
								MfgItemConstants.ProductStatus.AssignedDirectly, product);
						imapactedMbomInstRerouteILCAMbomConsumptionItems.add(caMbomConsumptionItem);
					}
				}
	    	}
		}
    	logContext.println("Leaving getImpactedMbomInstPIDsRerouteInfo()");
    	return imapactedMbomInstRerouteILCAMbomConsumptionItems;
    }

	/**
	 * Returns null for a null path; otherwise each instance PID is replaced by its LID from the
	 * custom cache, in path order.
	 */
	private OccPath getLIDOccPath(final OccPath occPath) {
		OccPath lidOccPath = null;
		if (occPath != null) {
	    	List<String> instPathLIDs = occPath.getPathInstPIDs().stream().
					map(instPathPID -> _customCache.getLID(instPathPID)).collect(Collectors.toCollection(ArrayList::new));
	    	lidOccPath = new OccPath(instPathLIDs);
		}
		return lidOccPath;
	}


}
