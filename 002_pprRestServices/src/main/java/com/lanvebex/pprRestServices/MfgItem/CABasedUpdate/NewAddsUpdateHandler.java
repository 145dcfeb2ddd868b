/*
 * Turns create-instance change-log events into manufacturing BOM consumptions, grouped by their
 * scoped manufacturing context. getNewAddsUpdateContexts sorts the new instances into fastener and
 * product lists. It keeps only those that occur under the root product with the engineering filter
 * and passes their occurrence paths to getScopedContexts. That method copies the matching
 * consumption item once per occurrence. Fasteners go to processNewFastenerInstance and products to
 * processNewPrdInstance, and each attaches a ProductConsumption carrying a ScopedMbomCtx to the
 * copy before the copies are grouped by that context. The private methods read the instance lists
 * and item list that getNewAddsUpdateContexts fills, so it must run first.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.Consumption;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.FastenerNavUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

/**
 * A handler is bound to one root product, one root Mfg item and their two configuration filters.
 * newProductInstPIDsToCreate is only ever appended to, so reusing a handler keeps product instance
 * PIDs from earlier calls.
 */
public class NewAddsUpdateHandler {

    private String rootProductPID; // initial Product PID
    private String rootMfgItemPID; // initial Mfg Item PID
    private String engCfgFilter; // eng config filter
    private String mfgCfgFilter; // mfg config filter

    /**
     * Item list from the latest getNewAddsUpdateContexts call. getScopedContexts searches it by
     * candidate instance PID to find the item to copy for each occurrence.
     */
    private List<CAMbomConsumptionItem> CAMbomConsumptionItem_newItems;

    /**
     * The start time is set in getNewAddsUpdateContexts and the end time in getScopedContexts, so
     * the final logged duration covers both the engineering query and all scoping work.
     */
    private long _opnStartTime = 0;
    private long _opnEndTime = 0;

    /**
     * Membership here sends an occurrence to processNewPrdInstance. Unlike the fastener list, it
     * is not narrowed by the engineering occurrence query.
     */
    private List<String> newProductInstPIDsToCreate = new ArrayList<>(); // List of new product instances
    /**
     * Replaced on every call by the new fastener instances that have at least one engineering
     * occurrence. It also drives the joining-part lookup and the fastener branch in
     * getScopedContexts.
     */
    private List<String> newFastenerInstPIDsToCreate = new ArrayList<>(); // List of new fastener instances
    
    private LogContext logContext = null;
    private WebServiceContext webServiceContext = null;
    /**
     * Supplies instance titles and reference attributes to both processing methods, so repeated
     * PIDs do not trigger repeated lookups.
     */
    private CustomCache _customCache = null;
    private MfgItemUtil _mfgItemUtil = null;
    Map _fastenUpdateMap = new HashMap<>();

    /** List of processed Mfg Instance IDs */
    protected List<String> _listOfProcessedMfgInstIDs = null;

    /** List of processed Product Instance OccPIDPaths */
    protected List<String> _listOfProcessedPrdOccPathPIDs = null;

    /**
     * Only stores the roots and filters and builds the helpers from the given context. No database
     * work happens until getNewAddsUpdateContexts is called.
     */
    public NewAddsUpdateHandler(WebServiceContext webServiceContext, String prdID, String mfgItemPID,
                                String prdCfgFilter, String mfgItemCfgFilter) {

        this.rootProductPID = prdID;
        this.engCfgFilter = prdCfgFilter;
        this.rootMfgItemPID = mfgItemPID;
        this.mfgCfgFilter = mfgItemCfgFilter;

        this.webServiceContext = webServiceContext;
        logContext = webServiceContext.getLogContext();
        _customCache = new CustomCache(webServiceContext);
        _mfgItemUtil = new MfgItemUtil(webServiceContext);
    }

    
    /**
     * Entry point. It collects the PIDs of newly created instances from the items, validates them
     * against the engineering BOM of the root product, and returns the consumptions those
     * occurrences produce, grouped by scoped context. Items with other event types are read but
     * contribute nothing.
     */
    public Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> getNewAddsUpdateContexts(WebServiceContext wsContext, Set<String> brokenContextIDs,
                                                                                              List<CAMbomConsumptionItem> caCMbomConsumptionItemsList) throws Exception {

        this.CAMbomConsumptionItem_newItems = caCMbomConsumptionItemsList;

        _opnStartTime = System.nanoTime();

        // contains map of new prdInstances and their RefPIDs {'prdInstPIDs',
        // 'RefPIDs'}
        Map<String, String> newProductInstances = new HashMap<>();

        // Numbers only the debug lines of create events that have a PID, so skipped events leave
        // no gap.
        int caLogEventIndex = 1;
        List<String> newFastenerInstPIDs = new ArrayList<>();

        for (CAMbomConsumptionItem CAMbomConsumptionItem : caCMbomConsumptionItemsList) {
            if (CAMbomConsumptionItem.caLogEventType() == CAInfoExtractor.CALogEventType.CreateInstance) {
                String newInstPID = CAMbomConsumptionItem.getCandidatePrd().instance().pid();
                // An event without an instance PID cannot be matched to occurrences, so it is
                // reported as a global warning and left out of every later step.
                if (UIUtil.isNullOrEmpty(newInstPID)) {
                    UpdateReportUtils.addToGlobalReportWarnList(wsContext, "Failed to fetch newInstPID for the newInstanceEvent <>", null);
                    continue;
                }
                String newInstType = CAMbomConsumptionItem.caLogEvent().getTargetType();
                // Both type checks run on every event, but the fastener test is applied first. A
                // type that belongs to both families is therefore handled as a fastener.
                boolean isTargetObjectIsPrdInstance = TypesUtil.isGivenTypeBelongingToTargetType(wsContext, newInstType, "VPMInstance");
                boolean isTargetObjectIsFastenerInstance = TypesUtil.isGivenTypeBelongingToTargetType(wsContext, newInstType, "FastenerInstance");
                logContext.printlnDebug(String.format("   %02d. InstPID: %s, Type: %s, isProduct: %s, isFastener: %s", caLogEventIndex++, newInstPID, newInstType, isTargetObjectIsPrdInstance, isTargetObjectIsFastenerInstance));
                if (isTargetObjectIsFastenerInstance) {
                    newFastenerInstPIDs.add(newInstPID); 
                } else if (isTargetObjectIsPrdInstance) {
                    newProductInstPIDsToCreate.add(newInstPID); // Add the product instance to the new instances list
                }
                // Every create event with a PID is added here, even when its type is neither
                // product nor fastener. Such instances are still validated and copied later, but
                // no consumption branch processes them.
                newProductInstances.put(newInstPID, CAMbomConsumptionItem.getCandidatePrd().reference().pid());
            }
        }

        // query the engineering BOM for each of the newly added products
        long engUDOCallTimeStart = System.nanoTime();

        //check if the newProd Insts are part of BOM, currently this is done with the UDO call passing engCfgFilter as well
        Map<String, List<List<String>>> OccurrsOfNewPrds = CommonUtils.retrieveValidOccurrencesForGivenInstNRefPair(wsContext, DELPPRPrimitiveExpandServices.getProductPPRType(), rootProductPID,
                engCfgFilter, newProductInstances, "newPrdInsts");
        // Keeps only fasteners that occur under the root product. For example, new fasteners F1
        // and F2 where only F1 has an engineering path leave [F1].
        newFastenerInstPIDsToCreate = newFastenerInstPIDs.stream().filter(newFastenInstID -> OccurrsOfNewPrds.containsKey(newFastenInstID)).collect(Collectors.toList());
        long engUDOCallTimeEnd = System.nanoTime();
        logContext.logTimeReqdForOperation(": NewProductsUpdateHandler.getUpdateMapforNewProducts Eng UDO-1 call time taken ",
                engUDOCallTimeStart, engUDOCallTimeEnd);

        // Form contexts using Occurrences of the new products under root product
        // by querying the manufacturing BOM for each of the occurrences of the newly
        // added products under the root product.

        Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> groupedCaMCIbyScopedContexts = getScopedContexts(OccurrsOfNewPrds, brokenContextIDs);
        return groupedCaMCIbyScopedContexts;
    }

    /**
     * Flattens the validated occurrences into parallel lists, looks up which Mfg items are scoped
     * to each product reference on those paths, and builds one consumption copy per occurrence. It
     * then groups the copies by their ScopedMbomCtx and merges each group into a
     * GroupedCAMbomConsumptionItems.
     */
    private Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> getScopedContexts(Map<String, List<List<String>>> occurrencesofNewProducts,
                                                                                        Set<String> brokenContextIDs) throws Exception {

        long pathLookupTimeStart = 0;
        long pathLookupTimeEnd = 0;
        LogContext m_logContext = webServiceContext.getLogContext();

        Set<String> rootProductRefPIDs = new HashSet<>();
        List<String> listOfProcessedProdInstPIDS = new ArrayList<>();
        List<RIRPath> listOfProcessedProdRIRPaths = new ArrayList<>();

        int prdIndex = 0;

        // An instance with two occurrence paths yields two entries in each list below. The index i
        // used later ties an instance PID to its own path.
        for (Map.Entry<String, List<List<String>>> occurencesEntry : occurrencesofNewProducts.entrySet()) {
            prdIndex++;
            String prdInstPID = occurencesEntry.getKey();
            List<List<String>> engOccurrences = occurencesEntry.getValue();

            m_logContext.printlnDebug(String.format("\t\t PrdInst-%02d '%s' has %02d occurrence(s)", prdIndex, prdInstPID, engOccurrences.size()));

            // Loop through each of the occurrence to decipher the the information about the path (Inst, Ref, PID, LID)
            for (int index = 0; index < engOccurrences.size(); index++) {
                List<String> prdRIRPathForPrdInst = engOccurrences.get(index);
                RIRPath rirPath = new RIRPath(prdRIRPathForPrdInst);
                m_logContext.printlnDebug(String.format("\t\t\t PrdRIRPath-%02d: %s", index + 1, rirPath.getPathAsString()));
                // The set removes references shared by several paths, such as the root product, so
                // each scoped-Mfg lookup is asked once per reference.
                rootProductRefPIDs.addAll(rirPath.getPathRefPIDs());
                listOfProcessedProdInstPIDS.add(prdInstPID);
                listOfProcessedProdRIRPaths.add(rirPath);
            }
        }// end of outer loop for each 

        // ###################--------------#############################
        // Find the MfgItem(s) scoped to the products on the occurrence paths.

        Map<String, List<String>> manufacturingMfgItems_Occurrences = null;

        // STEP-2: Having validated the occurrences under the engBOM
        manufacturingMfgItems_Occurrences = new HashMap<>(); // Final result of manufacturingMfgItems_Occurrences is HashMap
        // With no validated occurrences the scoped-Mfg query is skipped and the map stays empty.
        // In that case every product falls back to the root contexts.
        if (rootProductRefPIDs.size() > 0) {
            List<String> rootProductRefPIDs_List = new ArrayList<>(rootProductRefPIDs); 

            // Build scopes for all the Prd
            pathLookupTimeStart = System.nanoTime();
            List<List<String>> rootPrdScopedMfgs = _mfgItemUtil.getPIDsOfMfgItemsScopedToProducts(rootProductRefPIDs_List); 
            pathLookupTimeEnd = System.nanoTime();
            logContext.logTimeReqdForOperation(": NewProductsUpdateHandler.getScopedContexts get mfg scopes for all prds ",
                    pathLookupTimeStart, pathLookupTimeEnd);
            // Relies on getPIDsOfMfgItemsScopedToProducts returning one entry per input reference,
            // in input order. Entry k is stored under the k-th reference PID.
            for (int prdIdx = 0; prdIdx < rootProductRefPIDs_List.size(); prdIdx++) {
                manufacturingMfgItems_Occurrences.put(rootProductRefPIDs_List.get(prdIdx), rootPrdScopedMfgs.get(prdIdx));
            }
        }
        
      //Get joining parts and fasteners joining the same parts for the new Fasteners
        Map<String,Map<String,List<String>>> Fast_List_joinPart_n_NewFastn_sets = new HashMap<>(); 
        // The joining-part lookup runs only when validated new fasteners exist. An empty or null
        // result is only logged; each fastener then reaches the no-fasteners warning in
        // processNewFastenerInstance.
        if (newFastenerInstPIDsToCreate.size() > 0) {
        	Fast_List_joinPart_n_NewFastn_sets = new FastenerNavUtil(webServiceContext).findJoiningPartsNFastenersJoiningSameParts(newFastenerInstPIDsToCreate);
        	if(Fast_List_joinPart_n_NewFastn_sets == null || Fast_List_joinPart_n_NewFastn_sets.size() == 0) {
        		m_logContext.println(">>> Empty results obtained from FasnterNavUtil.findJoiningPartsNFastenersJoiningSameParts()", XLogger.Level.WARN);
        	}
        }

        //For each new added Inst (PRD/Fast) under root Prd, build the consumption of a fastener or of a product
        List<CAMbomConsumptionItem> updatedConsumptions = new ArrayList<>();
        // Cache of implementing mfgs per upstream product instance PID
        Map<String, Map<String, List<List<String>>>> fastnerInsts_ConsumedRefPIDsNocc = new HashMap<>();
        for (int i = 0; i < listOfProcessedProdInstPIDS.size(); i++) {
            String prdInstPID = listOfProcessedProdInstPIDS.get(i);
            // The first item with this instance PID is copied, so each occurrence gets its own
            // item. Occurrence-specific candidate paths and consumptions do not overwrite each
            // other.
            List<CAMbomConsumptionItem> matchedCAMbomConsumptionItem = this.CAMbomConsumptionItem_newItems.stream().filter(item -> item.getCandidatePrd().instance().pid().equals(prdInstPID)).collect(Collectors.toList());
            CAMbomConsumptionItem newCAMbomConsumptionItem = new CAMbomConsumptionItem(matchedCAMbomConsumptionItem.get(0)); // Duplicating the matched item
            updatedConsumptions.add(newCAMbomConsumptionItem);

            //If the new Inst is a Fastener, find the implementing fasten through the fasteners joining the same parts
            if (newFastenerInstPIDsToCreate.contains(prdInstPID)) {
            	RIRPath rirpathfastner = listOfProcessedProdRIRPaths.get(i);
            	String fastenerInstPID = prdInstPID;
                m_logContext.println(">>> Processing newEvent-" + (i+1) + " of fastenerInstance: " + fastenerInstPID);
                processNewFastenerInstance(rirpathfastner,fastenerInstPID,Fast_List_joinPart_n_NewFastn_sets,newCAMbomConsumptionItem);
            	
            }
            //Otherwise, if the new Inst under root Prd is a prd, then we need to check for mfg Item to update, such mfg Item is generally a sub BOM of the prd,
            // so again check all mfg Insts implementing the Prd under the root Prd/Mfg
            else if (newProductInstPIDsToCreate.contains(prdInstPID)) {
                processNewPrdInstance(listOfProcessedProdRIRPaths.get(i),brokenContextIDs,manufacturingMfgItems_Occurrences,fastnerInsts_ConsumedRefPIDsNocc,newCAMbomConsumptionItem);
            }
           
        }

        //Update consumptions as per the logEvent updated into the respective consumption
        Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> groupedUpdatedConsumption = getMbomConsumptionItemsGroupedByScopedCtx(updatedConsumptions);
        // Each scoped context's items are wrapped one by one and folded with combine, starting
        // from GroupedCAMbomConsumptionItems.empty(). The toMap merge function never fires because
        // the keys come from a grouping map.
        Map<ScopedMbomCtx, GroupedCAMbomConsumptionItems> groupedCAMbomConsumptions = groupedUpdatedConsumption.entrySet().stream()
                .map(entry -> {
                    ScopedMbomCtx entry_scopedMbomCtx = entry.getKey();
                    List<CAMbomConsumptionItem> cAMbomConsumptionItems = entry.getValue();
                    GroupedCAMbomConsumptionItems groupedCAMbomConsumptionItem = cAMbomConsumptionItems.stream()
                            .map(CAMbomConsumptionItems -> {
                                GroupedCAMbomConsumptionItems grpCAMbomConsItem = new GroupedCAMbomConsumptionItems(CAMbomConsumptionItems);
                                return grpCAMbomConsItem;
                            })
                            .reduce(GroupedCAMbomConsumptionItems.empty(), (grp1, grp2) -> grp1.combine(grp2));
                    return new AbstractMap.SimpleImmutableEntry<>(entry_scopedMbomCtx, groupedCAMbomConsumptionItem);
                })
                .collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue,
                        (a, b) -> a, HashMap::new));

        _opnEndTime = System.nanoTime();
        logContext.logTimeReqdForOperation(": NewProductsUpdateHandler.getUpdateMapforNewProducts + getScopedContexts Time Taken ",
                _opnStartTime, _opnEndTime);

        return groupedCAMbomConsumptions;
    }
    
  //This is used to find the fasteners joining the same parts joined by the new added fastener
  	private void processNewFastenerInstance(RIRPath rirpathfastner,String fastenerInstPID, Map<String,Map<String,List<String>>> Fast_List_joinPart_n_NewFastn_sets,
  										  CAMbomConsumptionItem newCAMbomConsumptionItem) throws Exception 
  	{
	  	// Tries the fasteners that join the same parts, in order, and stops at the first one whose
	  	// consumption yields a Fasten-typed implementing Mfg item. The new fastener's candidate
	  	// paths are then rebased onto that consumption's scoped product. When no joining fastener
	  	// is found, a fastener warning is reported.
	  	List<String> downStreamOccPathPIDs = rirpathfastner.getPathInstPIDs(); 
	  	// The realized activity or flow-down path PID only identifies the event in the warning
	  	// report.
	  	String newFastCtxActivity = newCAMbomConsumptionItem.caLogEvent().getRealizedActivityORFlowdownPathPID();
	  	CandidatePrd newFastPrdInfo = newCAMbomConsumptionItem.getCandidatePrd();
	  	List<String> frontFastInstPIDs = new ArrayList<>();
	  	List<String> frontJoinPartInstPIDs = new ArrayList<>();
	  	// With no entry for this fastener both lists stay empty, which leads straight to the
	  	// warning below.
	  	if(Fast_List_joinPart_n_NewFastn_sets.containsKey(fastenerInstPID)) {
	  		Map<String,List<String>> fastnJoinPart_list_Sets = Fast_List_joinPart_n_NewFastn_sets.get(fastenerInstPID);
	  		frontFastInstPIDs = fastnJoinPart_list_Sets.get("fastenerInstPIDs");
	  		frontJoinPartInstPIDs = fastnJoinPart_list_Sets.get("joiningPartInstPIDs");
	  	}
	    logContext.println(String.format(" >>> Found %02d joining parts and %02d fasteners joining same parts as this fastenerInstance", frontJoinPartInstPIDs.size(), frontFastInstPIDs.size() ));
	    // Without another fastener on the same parts there is no consumption to attach to, so the
	    // new fastener is reported as ignored.
	    if (frontFastInstPIDs.size() == 0) {
	        UpdateReportUtils.addWarnToReportInfo_Fastener(webServiceContext, fastenerInstPID, newFastCtxActivity, "NewFastenerWarn_Ignored_NoFastenersFound", null);
	        return;
	    }
	    
	  	int fastnCount = downStreamOccPathPIDs.size();
	    logContext.println(String.format(" >>> Found %02d fastenerOccPathPIDs for the newFastenerInst %s", fastnCount, fastenerInstPID));
	    String fastnerParentsTitle = String.join(",", downStreamOccPathPIDs);
	    
	    Set<CandidatePrd> newFastenerOrig = new HashSet<>();      
        Set<CandidatePrd> candiatePrds = new HashSet<>();   
        
	    for(int i = 0 ; i< frontFastInstPIDs.size();i++)
	    { 
	    	// A 1-based counter passed as prdCounter, so the first joining fastener is sent as
	    	// "1".
	    	Integer occurrenceCount = 1 + i;
            String TargetProdInstObjPID = frontFastInstPIDs.get(i);
            String TargetProdInstObjTitle = _customCache.getInstTitleWithRefTitleNRev(TargetProdInstObjPID);
            logContext.println(String.format("   >>>>> Processing the impactedFastenerInstPID-%02d: %s [%s], to find a implementing fasten",i+1, TargetProdInstObjPID, TargetProdInstObjTitle)); 
            // Collects the instance and reference PIDs, logical IDs, type and title that
            // getProductConsumption expects as its input map. The reference is the target of the
            // instance's connection.
            Map<String, String> prdInst_InstID_dict = AttributesUtilLWC.getInstLIDsMap(webServiceContext, Arrays.asList(TargetProdInstObjPID));
            INavBusConnection prdInstBusConn = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, TargetProdInstObjPID);
            String TargetProdInstObjType = NavBusUtil.getTypeFromNavBus(prdInstBusConn);
            String TargetProdRefObjPID = NavBusUtil.getPIDFromNavBus(prdInstBusConn.getTo());
            Map<String, String> prdRef_InstID_dict = AttributesUtilLWC.getRefLIDsMap(webServiceContext, Arrays.asList(TargetProdRefObjPID));
            Map<String, String> inputPrdInstInfo = new HashMap<>();
            inputPrdInstInfo.put("prdInstPID", TargetProdInstObjPID);
            inputPrdInstInfo.put("prdInstLID", prdInst_InstID_dict.get(TargetProdInstObjPID));
            inputPrdInstInfo.put("prdInstType", TargetProdInstObjType);
            inputPrdInstInfo.put("prdRefPID", TargetProdRefObjPID);
            inputPrdInstInfo.put("prdRefLID", prdRef_InstID_dict.get(TargetProdRefObjPID));
            inputPrdInstInfo.put("prdTitle", _customCache.getInstTitleWithRefTitleNRev(TargetProdInstObjPID));
            inputPrdInstInfo.put("prdCounter", occurrenceCount.toString());
	    	// The "fastenerInst" mode asks for consumptions of this existing fastener under the
	    	// root product, root Mfg item and Mfg filter. A null result moves on to the next
	    	// joining fastener.
	    	List<ProductConsumption> confconsumptions = MfgItemPathUtil.getProductConsumption(this.webServiceContext, this.rootProductPID, this.rootMfgItemPID, this.mfgCfgFilter, inputPrdInstInfo, "fastenerInst");
	    	if (confconsumptions != null ) {
	    		// Groups by scoped parent context so that at most one consumption per context is
	    		// picked below.
	    		Map<ScopedMbomCtx, List<Consumption>> groupedConsumption = confconsumptions.stream().collect(Collectors.groupingBy(Consumption::getScopedParentCtx));
	            List<ProductConsumption> prdConsumptions = new ArrayList<>();
	            List<String> finalFrontJoinPartInstPIDs = frontJoinPartInstPIDs;
	    		groupedConsumption.values().forEach(groupedConsVal ->{
		    		// Within a group, the first consumption whose implementing Mfg reference type
		    		// belongs to "Fasten" is chosen. A type lookup that throws is printed and
		    		// counted as not a fastener.
		    		ProductConsumption uniqueProductConsumption = (ProductConsumption) groupedConsVal.stream()
		                    .filter(consumption -> {
		                        boolean isFastenerConsumption = false;
		                        String newFastnPID = consumption.getImplementingMfgItem().reference().pid();
		                        try{
		                        	String npType = NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusFromPID(this.webServiceContext, newFastnPID));
		                        	isFastenerConsumption = TypesUtil.isGivenTypeBelongingToTargetType(this.webServiceContext,npType,"Fasten");
		                        } catch(Exception ex){
		                        	ex.printStackTrace();
		                        }		                         
		                        return isFastenerConsumption;
		                    })
		                    .findFirst()
		                    .orElse(null);
		    		// The chosen consumption receives the joining-part PIDs and is set on the
		    		// item. When several contexts qualify, the last group visited overwrites the
		    		// earlier ones.
		    		if (uniqueProductConsumption != null) {                                                                    
                        //Add the fastening linkages to the ProdConsumption
		    			uniqueProductConsumption.setFastenConsumption(finalFrontJoinPartInstPIDs);
		    			// Adding product consumption to the list of product consumptions
		    			prdConsumptions.add(uniqueProductConsumption);                         
		    			newCAMbomConsumptionItem.setProductConsumption(uniqueProductConsumption);
		    		}
		    			
	    		});
	    		// This may also be a consumption set by an earlier loop pass that did not qualify.
	    		// Only a fasten consumption ends the search.
	    		ProductConsumption newProdConsumptionISeciton = newCAMbomConsumptionItem.getPrdConsumption();
	
	            if(newProdConsumptionISeciton != null && newProdConsumptionISeciton.isFastenConsumption())
	            {
	                // Cuts the fastener's instance path so it starts at the first instance of the
	                // implemented product's occurrence path. For example, [I1, I2, I3] with the
	                // implemented path starting at I2 becomes [I2, I3]; that instance must lie on
	                // the fastener's path.
	                List<String> updatedPrdOccPathInstPIDs = downStreamOccPathPIDs.subList(
	                    downStreamOccPathPIDs.indexOf(newProdConsumptionISeciton.getImplementedPrd().getOccPIDPath().getPathInstPIDs().get(0)),
	                    downStreamOccPathPIDs.size());
	                String updatedPrdOccPathRefStartPoint = newProdConsumptionISeciton.getScopedParentCtx().getScopedPrdRef().pid();
	                List<String> RIROrigParent = rirpathfastner.getPathAsList();
	                // The RIR path is cut so it starts at the scoped product reference. This keeps
	                // the new fastener's reference path relative to the same context as its
	                // instance path.
	                List<String> updatedPrdOccPathRefPIDs = RIROrigParent.subList(RIROrigParent.indexOf(updatedPrdOccPathRefStartPoint), RIROrigParent.size());
	                CandidatePrd  newCandPrd =  new CandidatePrd(newFastPrdInfo.instance(), newFastPrdInfo.reference(), new RIRPath(updatedPrdOccPathRefPIDs), new OccPath(updatedPrdOccPathInstPIDs), null);
	                newProdConsumptionISeciton.setCandidatePrd(newCandPrd);
	                // Returns after the first rebased consumption, so later joining fasteners are
	                // not queried.
	                return;
	            }
	    	}
	    } 	
  	}

    /**
     * Chooses the scoped context for a new product occurrence. Walking up the path, the deepest
     * intermediate reference with scoped Mfg items and an implementing Mfg instance becomes the
     * context. The item's candidate paths are cut to start there, and a ProductConsumption
     * carrying that context is attached. When no level qualifies, the root product and root Mfg
     * item are used with the full paths.
     */
    private void processNewPrdInstance(RIRPath occurrencePath, Set<String> brokenContextIDs,
                                               Map<String, List<String>> manufacturingMfgItems_Occurrences,
                                               Map<String, Map<String, List<List<String>>>> fastnerInsts_ConsumedRefPIDsNocc,
                                               CAMbomConsumptionItem newCAMbomConsumptionItem) throws Exception
    {
    	List<String> downStreamProdDownStreamRefPIDs = occurrencePath.getPathRefPIDs();
        List<String> downStreamProdDownStreamRefPIDsList = occurrencePath.getPathAsList();
        List<String> downStreamProdOccPathInstPIDs = occurrencePath.getPathInstPIDs();
        

        List<String> updatedPrdOccPathInstPIDs = null;
        List<String> updatedPrdOccPathRefPIDs = null;

        // Default context used when no intermediate reference qualifies in the loop below.
        String upstreamMfgItemPID = this.rootMfgItemPID;
        String upstreamPrdPID = this.rootProductPID;
        
        updatedPrdOccPathInstPIDs = downStreamProdOccPathInstPIDs;
        updatedPrdOccPathRefPIDs =  downStreamProdDownStreamRefPIDsList;
        //STEP-ONE: Form candidate traversal History
        //Iterate in traversal History from the end, except the first member which would be a product
        for (int i = downStreamProdDownStreamRefPIDs.size() -2; i > 0; i--) {
            String refPID = downStreamProdDownStreamRefPIDs.get(i);
            if (manufacturingMfgItems_Occurrences.containsKey(refPID) && !manufacturingMfgItems_Occurrences.get(refPID).isEmpty()) {
                // The last of the first i instance PIDs is the instance at position i-1. That
                // instance PID is both the path-query input and the cache key.
                List<String> curTraversalNodeInstPIDs = downStreamProdOccPathInstPIDs.subList(0, i );
                String upstreamInstPID = curTraversalNodeInstPIDs.get(curTraversalNodeInstPIDs.size() -1);
                Map<String,List<List<String>>> implementingMfgs = new HashMap<String,List<List<String>>>();
                //reuse the implementing mfgs already computed for this instance
                if (fastnerInsts_ConsumedRefPIDsNocc.containsKey(upstreamInstPID)) {
                	implementingMfgs = fastnerInsts_ConsumedRefPIDsNocc.get(upstreamInstPID);
                } else {
                	//call pathquery with UDO to get all the implementing MfgInsts for the prd
                	implementingMfgs = this.getImplementingMfgs_PathQuery_UDO(webServiceContext, upstreamInstPID);
                	fastnerInsts_ConsumedRefPIDsNocc.put(upstreamInstPID, implementingMfgs);
                }
                // The map is a HashMap, so when several implementing instances are valid the one
                // used is whichever key iteration yields first. Its first path's last element
                // becomes the scoped Mfg item.
                if (implementingMfgs.keySet().size() > 0) {
                    List<String> downStreamRefPIDs = implementingMfgs.get(implementingMfgs.keySet().iterator().next()).get(0);
                    upstreamMfgItemPID = downStreamRefPIDs.get(downStreamRefPIDs.size() - 1);
                    upstreamPrdPID = refPID;
                    // With i=2 in the [Root, A, B, New] example, the instance path keeps its
                    // entries from index 2 onward. The combined path list is cut from B.
                    updatedPrdOccPathInstPIDs = downStreamProdOccPathInstPIDs.subList(i, downStreamProdOccPathInstPIDs.size());
                    updatedPrdOccPathRefPIDs = downStreamProdDownStreamRefPIDsList.subList(downStreamProdDownStreamRefPIDsList.indexOf(refPID), downStreamProdDownStreamRefPIDsList.size());
                    break;
                }
            }
        }
        // Mask the product with the candidate traversal History
        CandidatePrd newPrdCandInfo =  newCAMbomConsumptionItem.getCandidatePrd();
        // The candidate product keeps its own instance and reference but takes the cut paths. Both
        // the item and the consumption therefore see the same relative occurrence.
        CandidatePrd candidatePrd = new CandidatePrd(newPrdCandInfo.instance(), newPrdCandInfo.reference(), new RIRPath(updatedPrdOccPathRefPIDs), new OccPath(updatedPrdOccPathInstPIDs), null);
        newCAMbomConsumptionItem.setCandidatePrd(candidatePrd);   
        //STEP-TWO: Fill Scoped Contexts
        Reference scopedMfgReference = new Reference(upstreamMfgItemPID,
                _customCache.getEssentialNConfiguredAttributes(upstreamMfgItemPID));
        Reference scopedPrdReference = new Reference(upstreamPrdPID,
                _customCache.getEssentialNConfiguredAttributes(upstreamPrdPID));
        // Context is broken if the scoped product is in the list of broken contexts
        ScopedMbomCtx.ScopeCtxStatus scopeCtxStatus = ScopedMbomCtx.ScopeCtxStatus.ScopeGood;
        
        // The context is marked broken only when the chosen upstream product PID is in
        // brokenContextIDs. A root-level fallback is marked broken only if the root product PID is
        // listed.
        if (brokenContextIDs.contains(upstreamPrdPID)) {
            scopeCtxStatus = ScopedMbomCtx.ScopeCtxStatus.ScopeBroken;
        }

        ScopedMbomCtx scopedMbomCtx = new ScopedMbomCtx(scopedMfgReference, scopedPrdReference, scopeCtxStatus);
        // The consumption carries only the candidate product and the scoped context; its other two
        // arguments are null.
        ProductConsumption product = new ProductConsumption(null, candidatePrd, null, scopedMbomCtx);
        newCAMbomConsumptionItem.setProductConsumption(product);
    }
 
    
    
    /**
     * Finds the Mfg instances that implement the given product instance and keeps those that are
     * not process leaf types. It then validates them as occurrences under the root Mfg item with
     * the Mfg filter. The result maps each surviving Mfg instance PID to its occurrence paths.
     */
    protected Map<String, List<List<String>>> getImplementingMfgs_PathQuery_UDO(WebServiceContext wsContext, String fastnerInstPID) throws Exception {
        // For the full-occurrence path of each of the product instances, ending in
        // consumed the MfgItem instances
        StringList pathSelectParams = new StringList(1);
        // Three selects are requested, but only owner.physicalid is read from each path.
        pathSelectParams.add("owner.physicalid");
        pathSelectParams.add("element.physicalid");
        pathSelectParams.add("element.logicalid");
        long pathLookupTimeStart = System.nanoTime();
        PathQueryIterator pathQueryItrForMfgItems = MfgItemPathUtil.getPathQueryItrToFindImplMfg_EndsWithSequence(wsContext.getContext(), pathSelectParams, fastnerInstPID);
        List<String> ImplMfgPIDs = new ArrayList<>();
        
        // Each returned path contributes the physical ID of its owner, which is the candidate
        // implementing Mfg instance.
        while (pathQueryItrForMfgItems.hasNext()) {
            PathWithSelect pathWithSelectData = (PathWithSelect) pathQueryItrForMfgItems.next();
            ImplMfgPIDs.add(pathWithSelectData.getSelectData("owner.physicalid"));
        }
        // The iterator is closed before the navigation calls below, ending the query before more
        // database work starts.
        pathQueryItrForMfgItems.close();
        long pathLookupTimeEnd = System.nanoTime();
        logContext.logTimeReqdForOperation(": NewProductsUpdateHandler.getScopedContexts > pathlookup for mfg instances: " + fastnerInstPID,
                pathLookupTimeStart, pathLookupTimeEnd);

        long udoStart = System.nanoTime();
        List<INavBusConnection> ImplMfgBusObjs = NavBusUtil.getListOfNavBusConnectionsFromPIDs(wsContext, ImplMfgPIDs);
        List<INavBusObject> ImplMfgNavBusObjs = new ArrayList<INavBusObject>();
        Map<String, String> ImplMfgNavBusObjs_InstPIDsRefPIDsDict = new HashMap<String, String>();

        // Assumes the connection list is in the same order as ImplMfgPIDs, since index i links a
        // connection back to its instance PID.
        for (int i = 0; i < ImplMfgBusObjs.size(); i++) {
            INavBusConnection instBusconn = ImplMfgBusObjs.get(i);
            INavBusObject refBusObj = instBusconn.getTo();
            ImplMfgNavBusObjs.add(refBusObj);
            String refPID = NavBusUtil.getPIDFromNavBus(refBusObj);
            String refType = NavBusUtil.getTypeFromNavBus(refBusObj);
            // Instances whose reference is a process leaf type are dropped. Only the remaining
            // instance-to-reference pairs are validated.
            boolean isProcessFound = TypesUtil.isGivenTypeBelongingToProcessLeafTypes(wsContext, refType);
            if (!isProcessFound) {
                ImplMfgNavBusObjs_InstPIDsRefPIDsDict.put(ImplMfgPIDs.get(i), refPID);
            }
        }
        // Validation runs against the root Mfg item rather than any intermediate one. Callers
        // therefore get paths that start at the root, and processNewPrdInstance reads their last
        // element.
        Map<String, List<List<String>>> mapOfImplementingMfgRefs_VS_InstMfgs = CommonUtils.retrieveValidOccurrencesForGivenInstNRefPair(wsContext, DELPPRPrimitiveExpandServices.getMfgItemPPRType(), this.rootMfgItemPID, this.mfgCfgFilter,
                ImplMfgNavBusObjs_InstPIDsRefPIDsDict, "implementingMfgInsts");
        long udoEnd = System.nanoTime();

        logContext.logTimeReqdForOperation(": NewProductsUpdateHandler.getScopedContexts UDO to filter mfg instances: " + ImplMfgNavBusObjs_InstPIDsRefPIDsDict, udoStart,
                udoEnd);
        return mapOfImplementingMfgRefs_VS_InstMfgs;
    }
    
   
    /**
     * Copies whose scoped parent context is null are dropped. The remaining copies are grouped by
     * ScopedMbomCtx through its equals and hashCode, so equal contexts built for different
     * occurrences share one group.
     */
    private Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> getMbomConsumptionItemsGroupedByScopedCtx(List<CAMbomConsumptionItem> caCMbomConsumptionItemsList) {

        Map<ScopedMbomCtx, List<CAMbomConsumptionItem>> mbomConsumptionItems_GroupedBy_ScopedCtx = caCMbomConsumptionItemsList.stream()
                .filter(CAMbomConsumptionItem -> CAMbomConsumptionItem.getScopedParentCtx() != null)
                .collect(Collectors.groupingBy(element -> element.getScopedParentCtx()));

        return mbomConsumptionItems_GroupedBy_ScopedCtx;
    }

}
