package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.OccPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Reference;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MfgItemPathUtil {
	static final String Path_Owner_PID	  = "owner.physicalid";
	static final String Path_Element_PID	  = "element.physicalid";
	static final String Path_Element_LID	  = "element.logicalid";
	private final static String SR_PLM_ImplementLink_Target = "PLM_ImplementLink_TargetReference3";
	private static final String SR_PATH_TYPE = "SemanticRelation";
	private static final String SR_ROLE_SEMANTICS_ATTR = "RoleSemantics";
	private static final String SEL_PATHS = "paths["+SR_PATH_TYPE+"]";
    private static final String SEL_PATHS_PATH_VALUE = SEL_PATHS + ".path.value";
    private static final String SEL_PATHS_PATH_TYPE = SEL_PATHS + ".path.type";
    private static final String SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS = SEL_PATHS+".path.attribute["+SR_ROLE_SEMANTICS_ATTR+"]";
	
    public static Map<String, Map<String, String>> getMfgInstsPathInfo(WebServiceContext context, List<String> pPLMConnectionsToMfgInstance) throws Exception {
    	// Map<MfgInstPID, Map<PathInfoKey, PathInfoValue>>
    	Map<String, Map<String, String>> resMap = new HashMap<>();
 	   	StringList pathBusSelectList = new StringList();
 	   	pathBusSelectList.add("physicalid");
	   	pathBusSelectList.add(SEL_PATHS_PATH_TYPE);
	   	pathBusSelectList.add(SEL_PATHS_PATH_VALUE);
	   	pathBusSelectList.add(MfgItemPathUtil.SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS);
 	   	
 	   	for (Iterator itr = Relationship.getSelectRelationshipData(context.getContext(), pPLMConnectionsToMfgInstance.toArray(new String[0]), pathBusSelectList, false).iterator(); itr.hasNext(); ) {
 		    RelationshipWithSelect busWithSelect = (RelationshipWithSelect)itr.next();
	    	String mfgInstanceId = busWithSelect.getSelectData("physicalid");
 		    StringList pathValList = busWithSelect.getSelectDataList(SEL_PATHS_PATH_VALUE);
 		    StringList pathSemList = busWithSelect.getSelectDataList(SEL_PATHS_PATH_ATTRIBUTE_ROLE_SEMANTICS);
	    	if ((null != pathSemList) && (null != pathValList)) {
	    		String siPrdOccPathPIDs="", siPrdOccPathLIDs="";
	 	  		//!! There can be multiple paths, find the one designating association link
		        for (int i = 0; i < pathSemList.size(); i++) {
		        	if ( ((String)pathSemList.get(i)).equalsIgnoreCase(SR_PLM_ImplementLink_Target) ) {
           	 			String [] bothPaths = ((String)pathValList.get(i)).split("\\^");
		        		if(bothPaths.length > 1) {
		        			String [] siPrdOccPrdDetails = bothPaths[1].split(",");
		        			siPrdOccPathPIDs = siPrdOccPrdDetails[2];
		        			siPrdOccPathLIDs = siPrdOccPrdDetails[3];
		        			for(int j=2; j < bothPaths.length; j++) {    // append PID and LID of each further path element
		        				String [] instanceDetailsInPath = bothPaths[j].split(",");
		        				String prdOccPathPID = instanceDetailsInPath[2]; 
		        				String prdOccPathLID = instanceDetailsInPath[3]; 
		        				siPrdOccPathPIDs += ("," + prdOccPathPID);
		        				siPrdOccPathLIDs += ("," + prdOccPathLID);
		        			}
		 	  			}
		        	}
		        }
		        Map<String, String> mfgAttrsMap = new HashMap<String, String>();
            	mfgAttrsMap.put("mfgInstancePIDs", mfgInstanceId);
            	mfgAttrsMap.put("prdOccPathPIDs", siPrdOccPathPIDs);
            	mfgAttrsMap.put("prdOccPathLIDs", siPrdOccPathLIDs);
            	resMap.put(mfgInstanceId, mfgAttrsMap);
	    	}
 	    }
 	   	
 	   	return resMap;
    }
    
	public static Map<String, List<ProductConsumption>> getProductConsumptions(WebServiceContext context, String scopePID, Set<CAMbomConsumptionItemInitial> prdConsItems, String rootRefPID, String pprType) throws Exception {
		LogContext logContext = context.getLogContext();
		logContext.printlnDebug("Start of getProductConsumptions() for "+prdConsItems.size()+" prdInstPIDOrOccPaths");
		Map<String, List<ProductConsumption>> prdConsMap = new HashMap<>(); 
        int counter=0;
        CustomCache customCache = new CustomCache(context, true);
        
        for (Iterator<CAMbomConsumptionItemInitial> itView = prdConsItems.iterator(); itView.hasNext();) {
        	counter++;
        	Map<String, String> prdDet = new HashMap<>();
        	CAMbomConsumptionItemInitial prdMbomConsIni = itView.next();
        	String prdInstPID = prdMbomConsIni.getPointedPrd().instance().pid();
        	
        	prdDet.put("prdInstPID", prdMbomConsIni.getPointedPrd().instance().pid());
        	prdDet.put("prdInstLID", prdMbomConsIni.getPointedPrd().instance().lid());
        	prdDet.put("prdInstType", prdMbomConsIni.getPointedPrd().instance().type());
        	prdDet.put("prdRefPID", prdMbomConsIni.getPointedPrd().reference().pid());
        	prdDet.put("prdRefLID", prdMbomConsIni.getPointedPrd().reference().lid());
        	prdDet.put("prdTitle", customCache.getInstTitleWithRefTitleNRev(prdInstPID));	
        	prdDet.put("prdCounter", Integer.toString(counter));	

    		prdConsMap.put(prdInstPID, getProductConsumption(context, scopePID, rootRefPID, pprType, prdDet, "prdInstance")); 
        }
		logContext.printlnDebug("End of getProductConsumptions()");
		return prdConsMap;
	}
	
	
	public static List<ProductConsumption> getProductConsumption(WebServiceContext context, String scopedPID, String rootRefPID, String pprType, 
			                           Map<String, String> prdInstData, String prdLabel) throws MatrixException, Exception {
		List<ProductConsumption> prdConsumpList = null;
		String prdInstPID = prdInstData.get("prdInstPID");
		String prdInstLID = prdInstData.get("prdInstLID");
		String prdTitle = prdInstData.get("prdTitle");
		String prdInstType = prdInstData.get("prdInstType");
		Integer counter = Integer.parseInt(prdInstData.get("prdCounter"));
		
		StringList selectionForQueryInterator = new StringList(1);
		selectionForQueryInterator.add(Path_Owner_PID);
		selectionForQueryInterator.add(Path_Element_PID);
		selectionForQueryInterator.add(Path_Element_LID);
		
		LogContext logContext = context.getLogContext();
		logContext.println(String.format("Start of getProductConsumption() for %s-%02d: %s [%s]", prdLabel, counter, prdInstPID, prdTitle));
		long startTime = System.nanoTime();

		PathQueryIterator itPathQuery = null;
		long startTimePathQuery = System.nanoTime();
		logContext.println(String.format("[getProductConsumption]:First trying pathQuery with prdInstPID to find implementingMfgs"));
		itPathQuery = getPathQueryItrToFindImplMfg_ContainsWithSequence(context.getContext(), selectionForQueryInterator, prdInstPID);
		logContext.logTimeReqdForOperation("[getProductConsumption]:pathQuery to find implementingMfgs (using PID)", startTimePathQuery, System.nanoTime());
		
		if (itPathQuery.hasNext() == false) { //Fallback: nothing found with the PID, query with all instances sharing the LID
			long startTimePathQueryLIDBased = System.nanoTime();
			logContext.println("\t -----> [getProductConsumption]:Implementing item not found with PID, trying with LID pattern!"); 

			//START LID based pathQuery
			List<String> instPIDs = queryInstPIDs(context, prdInstLID, prdInstType);
			itPathQuery = getPathQueryItrToFindImplMfg_ContainsAny(context.getContext(), selectionForQueryInterator, instPIDs);
			//END LID based pathQuery
			logContext.logTimeReqdForOperation("[getProductConsumption]:pathQuery to find implementingMfgs (using LID)", startTimePathQueryLIDBased, System.nanoTime());
		}
		List<String> listImplMfgHolderInstPIDs = new ArrayList<String>();
		List<List<String>> listImplMfgPrdOccurencePIDs = new ArrayList<List<String>>();
		List<List<String>> listImplMfgPrdOccurenceLIDs = new ArrayList<List<String>>();
		while (itPathQuery.hasNext()) {
	        PathWithSelect pathSelect = (PathWithSelect) itPathQuery.next();
			listImplMfgHolderInstPIDs.add(pathSelect.getSelectData(Path_Owner_PID));   // implementing Mfg occs Pids
			listImplMfgPrdOccurencePIDs.add(Arrays.asList( pathSelect.getSelectData(Path_Element_PID).split("\u0007") ));  //elements are separated by BEL (U+0007)
			listImplMfgPrdOccurenceLIDs.add(Arrays.asList( pathSelect.getSelectData(Path_Element_LID).split("\u0007") ));  //elements are separated by BEL (U+0007)
		}
        itPathQuery.close();
		long endTimeOfPathQuery = System.nanoTime();
		logContext.logTimeReqdForOperation("[getProductConsumption]:pathQuery to find implementingMfgs (total)", startTime, endTimeOfPathQuery);

		
		logContext.println(String.format("\t [getProductConsumption]:Using pathQuery found %02d Mfgs implementing the %s-%02d: %s [%s]", listImplMfgHolderInstPIDs.size(), prdLabel, counter, prdInstPID, prdTitle));
		logContext.println("\t pathQuery -> ImplementingMfgInsts: "+listImplMfgHolderInstPIDs);
		logContext.println("\t pathQuery -> ImplementedPath PIDs: "+listImplMfgPrdOccurencePIDs);
		logContext.println("\t pathQuery -> ImplementedPath LIDs: "+listImplMfgPrdOccurenceLIDs);
		
		if(listImplMfgHolderInstPIDs.size() == 0)
			logContext.println(String.format("[getProductConsumption]:The prd %s is not implemented by any Mfg, maybe a Phantom/nonScopedSA!", prdTitle));
		else if(listImplMfgHolderInstPIDs.size() > 0) 
			prdConsumpList = filterMfgInstsNBuildPrdConsumptions(context, scopedPID, prdInstData, rootRefPID, pprType, listImplMfgHolderInstPIDs, listImplMfgPrdOccurencePIDs, listImplMfgPrdOccurenceLIDs);
		
		logContext.println(String.format("End of getProductConsumption() for %s-%02d: %s [%s]", prdLabel, counter, prdInstPID, prdTitle));
		return prdConsumpList;
	}
	
	
	static PathQueryIterator getPathQueryItrToFindImplMfg_EndsWithSequence(Context context, StringList selectList, String prdInstPID) throws MatrixException {
		PathQuery pathQuery = new PathQuery();
		pathQuery.setPathType(SR_PATH_TYPE);
		pathQuery.setWhereExpression("attribute[" + SR_ROLE_SEMANTICS_ATTR + "] == "+SR_PLM_ImplementLink_Target); 
		String[] prdInstPIDs = prdInstPID.split(",");
		pathQuery.setCriterion(PathQuery.ENDS_WITH_SEQUENCE, Arrays.asList(prdInstPIDs));   
		return pathQuery.getIterator(context, selectList, (short)0, selectList);
	}
	
	private static PathQueryIterator getPathQueryItrToFindImplMfg_EndsWithAny(Context context, StringList selectList, List<String> prdInstPIDs) throws MatrixException {
		PathQuery pathQuery = new PathQuery();
		pathQuery.setPathType(SR_PATH_TYPE);
		pathQuery.setWhereExpression("attribute[" + SR_ROLE_SEMANTICS_ATTR + "] == "+SR_PLM_ImplementLink_Target); 
		pathQuery.setCriterion(PathQuery.ENDS_WITH_ANY, prdInstPIDs);   
		return pathQuery.getIterator(context, selectList, (short)0, selectList);
	}

	private static PathQueryIterator getPathQueryItrToFindImplMfg_ContainsWithSequence(Context context, StringList selectList, String prdInstPID) throws MatrixException {
		PathQuery pathQuery = new PathQuery();
		pathQuery.setPathType(SR_PATH_TYPE);
		pathQuery.setWhereExpression("attribute[" + SR_ROLE_SEMANTICS_ATTR + "] == "+SR_PLM_ImplementLink_Target); 
		String[] prdInstPIDs = prdInstPID.split(",");
		pathQuery.setCriterion(PathQuery.CONTAINS_SEQUENCE, Arrays.asList(prdInstPIDs)); 
		return pathQuery.getIterator(context, selectList, (short)0, selectList);
	}
	
	private static PathQueryIterator getPathQueryItrToFindImplMfg_ContainsAny(Context context, StringList selectList, List<String> prdInstPIDs) throws MatrixException {
		PathQuery pathQuery = new PathQuery();
		pathQuery.setPathType(SR_PATH_TYPE);
		pathQuery.setWhereExpression("attribute[" + SR_ROLE_SEMANTICS_ATTR + "] == "+SR_PLM_ImplementLink_Target); 
		pathQuery.setCriterion(PathQuery.CONTAINS_ANY, prdInstPIDs); 
		return pathQuery.getIterator(context, selectList, (short)0, selectList);
	}
	


	//As only for fallback to find implementedMfgs using LID pattern, special usecase so done in non-OO way
	private static List<String> queryInstPIDs(WebServiceContext webServiceContext,
			String logicalId, String type) throws Exception {
		List<String> instPIDs = new ArrayList<String>();
		try {
		    String command = "query connection type $1 vault $2 where $3 select physicalid dump |";
		    MQLCommand mqlCommand = new MQLCommand();
		    boolean executed = mqlCommand.executeCommand(webServiceContext.getContext(), command,
		            type,
		            CommonUtils.getVaultPatternForSearch(webServiceContext, Arrays.asList("VPMReference")),
		            "logicalid == " + logicalId);
		    if (!executed) {
		        throw new MatrixException(mqlCommand.getError());
		    }
		    BufferedReader in = new BufferedReader(new StringReader(mqlCommand.getResult()));
		    String line = null;
		    while ((line = in.readLine()) != null) {
		        StringTokenizer str = new StringTokenizer(line, "|");
		        String id = str.nextToken();  //first token is skipped
		        id = str.nextToken(); // this should be PID.
		        instPIDs.add(id);
		    }
		    in.close(); 
		}	    
		catch (Exception e) {
			throw e;
		}
	    finally {
	    	webServiceContext.getLogContext().printlnDebug("InstPIDs matching LID "+logicalId+" & Type '"+type+"' : "+instPIDs);
	    }
	    return instPIDs;
	}
	
	

	private static List<Oxid> removeRefsAndNonExistingMfgInstsAndRespPrdPathsFromLists(WebServiceContext context, 
			List<String> listImplMfgHolderInstPIDs, List<List<String>> listImplMfgPrdOccurencePIDs, List<List<String>> listImplMfgPrdOccurenceLIDs) throws Exception {
		    List<Oxid> oxids = new ArrayList<>();		
			List<Oxid> listImplMfgInstOxids = NavBusUtil.getOxidList_ForInstPIDs(context, listImplMfgHolderInstPIDs);
			int initialSize = listImplMfgHolderInstPIDs.size();
			int pos = 0;    // current position in the (shrinking) parallel lists
			for(int i=0; i < initialSize; i++) {
				Oxid mfgInstOxid = listImplMfgInstOxids.get(i);
				if(null != mfgInstOxid) {    //below are lists in parallel
					oxids.add(mfgInstOxid);
					pos++;
				} else {
					listImplMfgHolderInstPIDs.remove(pos);
					listImplMfgPrdOccurencePIDs.remove(pos);
					listImplMfgPrdOccurenceLIDs.remove(pos);
				}
			}
		return oxids;
	}
	
	// The three input lists are parallel: index i of each refers to the same implementing Mfg instance.
	static List<ProductConsumption> filterMfgInstsNBuildPrdConsumptions(WebServiceContext context, String scopedPID, Map<String, String> prdInstData, String rootRefPID, 
		      String pprType, List<String> listImplMfgHolderInstPIDs, List<List<String>> listImplMfgPrdOccurencePIDs, List<List<String>> listImplMfgPrdOccurenceLIDs) throws Exception {
		
		List<ProductConsumption> finalProdConsumpList = new ArrayList<ProductConsumption>();
		LogContext logContext = context.getLogContext();
		String prdInstPID = prdInstData.get("prdInstPID"); 
		String prdInstLID = prdInstData.get("prdInstLID");
		String prdRefPID = prdInstData.get("prdRefPID"); 
		String prdRefLID = prdInstData.get("prdRefLID"); 
		CustomCache customCache = new CustomCache(context, true);
		logContext.printlnDebug("Start of filterMfgInstsNBuildPrdConsumptions() for prdInstID: "+prdInstPID);

		List<Oxid> listImplMfgOxids = removeRefsAndNonExistingMfgInstsAndRespPrdPathsFromLists(context, listImplMfgHolderInstPIDs, listImplMfgPrdOccurencePIDs, listImplMfgPrdOccurenceLIDs);
		Map<String, List<ProductConsumption>> orphanProdConsumpMap = new HashMap<>();
		Set<String> eligibleConsumptionsIDs = new HashSet<String>();
		ScopedMbomCtx prdScopedSAs = getScopedMbomCtx(context, rootRefPID, scopedPID);
		List<INavBusConnection> navBusConnBasedOnlistImplMfgOxids = NavBusUtil.getListOfNavBusConnectionsFromOxids(context, listImplMfgOxids);
		
		List<INavBusObject> mfgRefNavBusObjs = new ArrayList<>();
		Map<String, String> instMfgMap = new HashMap<String, String>();
		
		for(int i=0; i < navBusConnBasedOnlistImplMfgOxids.size(); i++) {
			INavBusObject mfgRefNavBusObj = navBusConnBasedOnlistImplMfgOxids.get(i).getTo();
			mfgRefNavBusObjs.add(mfgRefNavBusObj);
			String instPID = listImplMfgHolderInstPIDs.get(i);
			String mfgRefPID = NavBusUtil.getPIDFromNavBus(mfgRefNavBusObj);
			instMfgMap.put(instPID, mfgRefPID);
		}
		
		Map<String, List<List<String>>> mfgInstanceAllHierarchyIDs =  CommonUtils.retrieveValidOccurrencesForGivenInstNRefPair(context, DELPPRPrimitiveExpandServices.getMfgItemPPRType(), rootRefPID, pprType, instMfgMap, "implementingMfgInsts");
		Set<String> mfgInstPIDKeys = mfgInstanceAllHierarchyIDs.keySet();
		Map<String, String> scopeRefAndParentCtxsInOccs = getScopedMfgNPrdOfSAsInMfgOccs(context, mfgInstanceAllHierarchyIDs);

		for(int i=0; i < listImplMfgHolderInstPIDs.size(); i++) {
			String mfgInstPID = listImplMfgHolderInstPIDs.get(i);
			
			if(!mfgInstPIDKeys.contains(mfgInstPID)) {
				continue; // this implementing Mfg is no more valid	
			}
			
			List<String> mfgInstPathPIDs = listImplMfgPrdOccurencePIDs.get(i);
			List<String> mfgInstPathLIDs = listImplMfgPrdOccurenceLIDs.get(i);
			String mfgInstType = NavBusUtil.getTypeFromNavBus(navBusConnBasedOnlistImplMfgOxids.get(i));
			String mfgRefPID = instMfgMap.get(mfgInstPID);
			String mfgRefType = NavBusUtil.getTypeFromNavBus(mfgRefNavBusObjs.get(i));
			List<ScopedMbomCtx> seenScopedCtxs = new ArrayList<ScopedMbomCtx>();

			for (List<String> mfgOccPathPIDs : mfgInstanceAllHierarchyIDs.get(mfgInstPID)) {
				RIRPath mfgOccPath = new RIRPath(mfgOccPathPIDs);
				ScopedMbomCtx scopedCtx = prdScopedSAs;
				List<String> mfgOccRefPIDs = mfgOccPath.getPathRefPIDs();
				// nearest scoped context, walking up from the parent of the last reference
				for (int j = mfgOccRefPIDs.size() - 2; j >= 0; j--) {
					String ctxRefPID = mfgOccRefPIDs.get(j);
					String scopedPrdPID = scopeRefAndParentCtxsInOccs.get(ctxRefPID);
					if (UIUtil.isNotNullAndNotEmpty(scopedPrdPID)) {
						scopedCtx = getScopedMbomCtx(context, ctxRefPID, scopedPrdPID);
						break;
					}
				}
				if (isScpdParentCtxAlreadySeen(scopedCtx, seenScopedCtxs)) {
					continue;
				}
				seenScopedCtxs.add(scopedCtx);
				// outside the root scope, the Mfg path starts at the scoped Mfg reference
				List<String> mfgPathInCtx = mfgOccPathPIDs;
				if (!scopedCtx.equals(prdScopedSAs)) {
					mfgPathInCtx = mfgOccPathPIDs.subList(mfgOccPathPIDs.indexOf(scopedCtx.getScopedMfgRef().pid()), mfgOccPathPIDs.size());
				}

				String owningPrdInstPID = mfgInstPathPIDs.get(mfgInstPathPIDs.size()-1);
				Instance pointedPrdInst;
				boolean isMfgConsLastElem = false;
				String pointedPrdInstPID = prdInstPID, pointedPrdInstLID=prdInstLID;
				
	            if (owningPrdInstPID.equals(prdInstPID)) {
	            	isMfgConsLastElem = true;
				} else {
					pointedPrdInstPID = owningPrdInstPID;
					pointedPrdInstLID = mfgInstPathLIDs.get(mfgInstPathLIDs.size()-1);
				}
	            
	            try {
	            	String owningPrdInstType = customCache.getType(pointedPrdInstPID);
	            	if(UIUtil.isNullOrEmpty(owningPrdInstType)) {   //fall back to the consumed product instance
	            		pointedPrdInstPID = prdInstPID; pointedPrdInstLID = prdInstLID;
	            		owningPrdInstType = customCache.getType(pointedPrdInstPID);
	            	}
	            	pointedPrdInst = new Instance(pointedPrdInstPID, pointedPrdInstLID, owningPrdInstType);
	            } catch (Exception e) {	
	            	pointedPrdInst = new Instance(pointedPrdInstPID, pointedPrdInstLID, null);
	            }

				Reference pointedPrdRef;
	            String owningPrdRefPID=prdRefPID, owningPrdRefLID=prdRefLID;
				if(isMfgConsLastElem == false) {
					owningPrdRefPID = customCache.getRefPID(pointedPrdInstPID);
					owningPrdRefLID = customCache.getLID(owningPrdRefPID);
					String owningPrdRefType = customCache.getType(owningPrdRefPID);
				}
				
				try {
	            	String owningPrdRefType = customCache.getType(owningPrdRefPID);
					pointedPrdRef = new Reference(owningPrdRefPID, owningPrdRefLID, owningPrdRefType);
				} catch (Exception e) {	
					pointedPrdRef = new Reference(owningPrdRefPID, owningPrdRefLID, null);
				}
	            
	            OccPath pointedPrdOccPathPID = new OccPath(mfgInstPathPIDs);
	            OccPath pointedPrdOccPathLID = new OccPath(mfgInstPathLIDs);
			    
			    PointedPrd pointedPrd = new PointedPrd(pointedPrdInst, pointedPrdRef, pointedPrdOccPathPID, pointedPrdOccPathLID, isMfgConsLastElem);

//AFTER THIS point MfgItem is to be created = = = = = = = = = = = = = = = = = = = = = = = = = = =
				String mfgInstRefLID = AttributesUtilLWC.getInstLIDs(context, Arrays.asList(mfgInstPID)).get(0);
				Instance mfgConsLastElemInst = new Instance(mfgInstPID, mfgInstRefLID, mfgInstType);
				Reference mfgConsLastElemRef = new Reference(mfgRefPID, mfgRefType);
				RIRPath mfgInstAndRefPIDs = new RIRPath(mfgPathInCtx);

				MfgItem mfgItem = new MfgItem(mfgConsLastElemInst, mfgConsLastElemRef, mfgInstAndRefPIDs);
	            
				ProductConsumption prodConsumption = new ProductConsumption(pointedPrd, null, mfgItem, scopedCtx);
//END build MfgItem = = = = = = = = = = = = = = = = = = = = = = = = = = =				

				String scopedPrdRefPID = mfgOccRefPIDs.get(mfgOccRefPIDs.size() - 2);  //parent of the last reference in the Mfg path
				String scopedPrdRefLID = customCache.getLID(scopedPrdRefPID);
				boolean isWriteAccessAvailableToRefDocOnPrdInst = ReferenceAuthUtilLWC.checkIfWritable(context, scopedPrdRefPID);
				if (isWriteAccessAvailableToRefDocOnPrdInst) {
					eligibleConsumptionsIDs.add(scopedPrdRefLID);
					finalProdConsumpList.add(prodConsumption);
				} else {
					if (!orphanProdConsumpMap.containsKey(scopedPrdRefLID)) {
						List<ProductConsumption> prodConsumpList = new ArrayList<ProductConsumption>();
						prodConsumpList.add(prodConsumption);
			            orphanProdConsumpMap.put(scopedPrdRefLID, prodConsumpList);
					} else {
						orphanProdConsumpMap.get(scopedPrdRefLID).add(prodConsumption);
					}
				}
			}
		}
		
		logContext.printlnDebug("End of filterMfgInstsNBuildPrdConsumptions() for prdInstID: "+prdInstPID);
		for(Map.Entry<String, List<ProductConsumption>> entry: orphanProdConsumpMap.entrySet()) {
			if(!eligibleConsumptionsIDs.contains(entry.getKey())) {
				finalProdConsumpList.addAll(entry.getValue()); 
			}
		}
		return finalProdConsumpList;
	}

	private static ScopedMbomCtx getScopedMbomCtx(WebServiceContext context, String scpdPrdOrOccPID, String scopePID) throws Exception {
		Reference elemInScopedMbomCtx = new Reference(scpdPrdOrOccPID);
		Reference scopePrdRef = new Reference(scopePID);
		return new ScopedMbomCtx(elemInScopedMbomCtx, scopePrdRef, ScopedMbomCtx.ScopeCtxStatus.ScopeGood);
	}

	private static boolean isScpdParentCtxAlreadySeen(ScopedMbomCtx scpdCtxItr, List<ScopedMbomCtx> prdScopedSAs) {
		boolean isCtxAlreadySeen = false;
		for (ScopedMbomCtx scpdCtx : prdScopedSAs) {
			if (scpdCtx.equals(scpdCtxItr)) {
				isCtxAlreadySeen = true;
				break;
			}
		}
		return isCtxAlreadySeen;
	}

	private static Map<String, String> getScopedMfgNPrdOfSAsInMfgOccs(WebServiceContext context, Map<String, List<List<String>>> listImplMfgPathListMap) throws Exception {
		LogContext logContext = context.getLogContext();
		logContext.printlnDebug("Entering getScopedMfgNPrdOfSAsInMfgOccs()...");

		Map<String, String> uniqueMap = new HashMap<String, String>();
		Set<String> allMfgScopeCtxPIDs = new HashSet<>();
		int counter=0;
		for (Map.Entry<String, List<List<String>>> mfgInstPathMap : listImplMfgPathListMap.entrySet()) {
			counter++;
			String implMfgInstPID = mfgInstPathMap.getKey();
			List<List<String>> mfgInstOccurencePathLists = mfgInstPathMap.getValue();
			logContext.printlnDebug(String.format("\t MfgInst-%02d '%s' has %02d occurrence(s)", counter, implMfgInstPID, mfgInstOccurencePathLists.size()));
			for (int i=0; i < mfgInstOccurencePathLists.size(); i++) {
				List<String> mfgRIRPathPIDs = mfgInstOccurencePathLists.get(i);
				RIRPath mfgRIRPath = new RIRPath(mfgRIRPathPIDs);
				logContext.printlnDebug(String.format("\t\t MfgRIRPath-%02d: %s", i+1, mfgRIRPath.getPathAsString()));
				
				List<String> scpdMfgOrPrdInOccPathPIDs = mfgRIRPath.getPathRefPIDs();
				scpdMfgOrPrdInOccPathPIDs.remove(scpdMfgOrPrdInOccPathPIDs.size()-1);  //except the last reference
				logContext.printlnDebug(String.format("\t\t And its RefPIDs: "+scpdMfgOrPrdInOccPathPIDs));
				allMfgScopeCtxPIDs.addAll(scpdMfgOrPrdInOccPathPIDs);
			}
		}
		if(allMfgScopeCtxPIDs.size() > 0) {
			List<String> allMfgScopeCtxPIDslist = new ArrayList<>(allMfgScopeCtxPIDs); 
			List<String> resList = RelationNavUtilLWC.getPIDsOfProductsScopedToMfgItems(context, allMfgScopeCtxPIDslist);
			for(int i=0; i < allMfgScopeCtxPIDslist.size() ; i++) {
				String actualCtxPID = allMfgScopeCtxPIDslist.get(i);
				INavBusObject navBusObjFromPID = NavBusUtil.getNavBusObjectFromPID(context, actualCtxPID);
				String scopePrdRefType = NavBusUtil.getTypeFromNavBus(navBusObjFromPID);
				boolean isNotElementaryEndItem = !TypesUtil.isGivenTypeBelongingToTargetType(context, scopePrdRefType, "ElementaryEndItem"); 
				if(isNotElementaryEndItem) {   //elementary end items are skipped
					String scopedPrdInst = resList.get(i);
					uniqueMap.put(actualCtxPID, scopedPrdInst);
				}
			}
		}
		logContext.printlnDebug("Leaving getScopedMfgNPrdOfSAsInMfgOccs()...");
		return uniqueMap;
	}

}
