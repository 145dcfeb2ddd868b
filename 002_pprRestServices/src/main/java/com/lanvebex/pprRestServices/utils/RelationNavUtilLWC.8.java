package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMAlternateRelProvider;
import com.lanvebex.platform.model.mbom.services.MBOMCapableResourceProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscNavItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.services.PreAssignedRscProvider;
import com.matrixone.apps.domain.DomainObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class RelationNavUtilLWC
{
	/**
	 * Returns one map per business object with keys type, name, revision and PID; relTypes is
	 * never read, and owner is selected but not copied into the map.
	 */
	private static List<Object> getPartConnections(WebServiceContext context,
			List<INavBusObject> objects, List<String> relTypes) throws Exception
	{
		// Filled by position, so the iterator order of objects decides the order of the ids passed
		// to the bulk select.
		String[] pids = new String[objects.size()];
		List<Object> array2Fill = new ArrayList<Object>();
		int i = 0;
		StringList selects = new StringList("name");
		selects.add("type");
		selects.add("revision");
		selects.add("owner");
		selects.add("id");
		Iterator objItr = objects.iterator();
		while (objItr.hasNext())
		{
			// Only the physical id is sent; the bulk select then returns type, name, revision and
			// id for all objects in one database call.
			pids[i] = ((IOxIdentifiable) (INavBusObject) objItr.next()).getOxid().getPhysicalid();
			i++;
		}
		// One call for the whole id array instead of one per object, so an empty objects list
		// yields an empty result.
		BusinessObjectWithSelectList busSelectList = DomainObject.getSelectBusinessObjectData(context.getContext(), pids, selects);
		for (Iterator selItr = busSelectList.iterator(); selItr.hasNext();)
		{
			BusinessObjectWithSelect busSelect = (BusinessObjectWithSelect) selItr.next();
			Map<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("type", busSelect.getSelectData("type"));
			tmpMap.put("name", busSelect.getSelectData("name"));
			tmpMap.put("revision", busSelect.getSelectData("revision"));
			// The selected "id" value is stored under the key PID, so callers read the identifier
			// from PID rather than id.
			tmpMap.put("PID", busSelect.getSelectData("id"));
			array2Fill.add(tmpMap);
		}
		return array2Fill;
	}

	/**
	 * An empty relTypes means both PPR context link kinds are returned; a non-empty list restricts
	 * output to the named kinds and ignores unknown names.
	 */
	private static List<Object> getPPRContextConnections(WebServiceContext context,
			List<INavBusObject> objects, List<String> relTypes) throws Exception 
	{

		context.getLogContext().println("Entering getPPRContextConnections (LWC)...");
		List selectedRelTypes;
		if(!relTypes.isEmpty()) 
		{
			selectedRelTypes = new ArrayList(relTypes);
		} 
		else 
		{
			selectedRelTypes = new ArrayList();
			selectedRelTypes.add("PPRContextProcessCnxDisc");
			selectedRelTypes.add("PPRContextSystemCnxDisc");
		}
		ArrayList<Object> array2Fill = new ArrayList<Object>();	
		String connType = null;
		// connType is assigned inside the condition, so the fill call receives the same name that
		// was tested.
		if(selectedRelTypes.contains(connType = "PPRContextProcessCnxDisc")){
			// A null or empty objects list skips the fill and the result stays empty.
			if(null != objects && objects.size()>0)
				fillMBOMConnsInfoFromPPRContext(context, objects,array2Fill,connType);			
		}
		// Runs after the process links, so process connections always precede system connections
		// in array2Fill.
		if(selectedRelTypes.contains(connType = "PPRContextSystemCnxDisc")){
			if(null != objects && objects.size()>0)
				fillSystemConnsInfoFromPPRContext(context, objects,array2Fill,connType);			
		}
		return array2Fill;
	}
	
	/**
	 * An empty relTypes selects all three inverse product links; if any one of them is requested,
	 * all three kinds are still fetched and emitted.
	 */
	private static List<Object> getProductConnections(WebServiceContext context,List<INavBusObject> objects, List<String> relTypes)throws Exception {

        LogContext lc = context.getLogContext();
        lc.println("Entering getProductConnections (LWC)...");
        final String implLnk = "ProductImplementLink_inverse";
        final String resProdLnk = "ResultingProductLink_inverse";
        final String partialImplLnk = "PartialProductImplementLink_inverse";
        List selectedRelTypes;
        
        if (!relTypes.isEmpty()){
            selectedRelTypes = new ArrayList(relTypes);
        }else{
            selectedRelTypes = new ArrayList();
            selectedRelTypes.add(implLnk);
            selectedRelTypes.add(resProdLnk);
            selectedRelTypes.add(partialImplLnk);          
        }
        ArrayList<Object> array2Fill = new ArrayList<Object>();

        if ((selectedRelTypes.contains(implLnk)) || (selectedRelTypes.contains(resProdLnk)) || (selectedRelTypes.contains(partialImplLnk))) {
            if(objects!= null && objects.size() > 0){
                lc.println("Fetching PrdScopeLinks for "+objects.size()+" MfgReferences");
                long startTime = System.nanoTime();
                IMBOMNavigationServices mbomNavitf = MBOMServicesProvider.getNavigationServices();
                // Each of the three bulk navigation calls must return one entry per input object
                // in the same order, because the loop below reads them by index i.
                List listOfListOfProdLinks = mbomNavitf.getScopingReferencesFromList(context.getContext(), objects);
                List<List<INavBusObject>> lstLists = getInvResultingProductLinkOwnersList(context, objects,false);
                List partialProductImplementLinkList = mbomNavitf.getPartialScopingReferencesFromList(context.getContext(), objects);
                lc.logTimeReqdForOperation("RelationNavUtilLWC.getScopingReferencesFromList",startTime,System.nanoTime());
                long startTime1 = System.nanoTime();
                INavBusObject obj;
                // For each object the implement links come first, then resulting product links,
                // then partial implement links, so the output is grouped per object.
                for(int i=0;i<objects.size();i++){
                    obj = objects.get(i);
                    // The returned collection is copied into a new list before being passed on, so
                    // the fill call never works on the navigation result itself.
                    ArrayList listofprodLinks = new ArrayList((Collection) listOfListOfProdLinks.get(i));
                    fillArrayConnsForRefLinks_WithFakeLinkID(context, array2Fill, false, obj, implLnk, listofprodLinks); 
                    listofprodLinks = new ArrayList(lstLists.get(i));
                    fillArrayConnsForRefLinks_WithFakeLinkID(context, array2Fill, false, obj, resProdLnk, listofprodLinks);
                    listofprodLinks = new ArrayList((Collection) partialProductImplementLinkList.get(i));
                    fillArrayConnsForRefLinks_WithFakeLinkID(context, array2Fill, false, obj, partialImplLnk, listofprodLinks);
                }
                lc.logTimeReqdForOperation("RelationNavUtilLWC.fillArrayConnsForPrdScopeLinks",startTime1,System.nanoTime());
                
            }

        }
        return array2Fill;
    }
	
	/**
	 * Default select flags: only the first of the three flags is set.
	 */
	public static List<LinkRelationInformation> getMfgItemScopeLinksRelInfo(WebServiceContext context, List<String> aPIDs) throws Exception
	{
		return getMfgItemScopeLinksRelInfo(context, aPIDs,new boolean[]{true,false,false});		
	}	
	/**
	 * Returns one entry per PID in input order; an entry stays null when the item has neither a
	 * full nor a partial scope. A null or empty PID list returns an empty list.
	 */
	public static List<LinkRelationInformation> getMfgItemScopeLinksRelInfo(WebServiceContext context, List<String> aPIDs, boolean [] aLnkSelectsFlags) throws Exception {

        context.getLogContext().println("Start getMfgItemScopeLinksRelInfo",XLogger.Level.DEBUG);
        List lMfgItemList = new ArrayList<INavBusObject>();
        List<LinkRelationInformation> lLnkList = new ArrayList<LinkRelationInformation>();
        
        LinkRelationInformation lLnkInfo = null;
        if(aPIDs != null && !aPIDs.isEmpty())
        {
        	lMfgItemList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, aPIDs);
        	IMBOMNavigationServices mbomNavitf = MBOMServicesProvider.getNavigationServices();
        	List lRelList = mbomNavitf.getScopedReferencesFromList(context.getContext(), lMfgItemList, aLnkSelectsFlags);        
	        for(int i=0;i<lMfgItemList.size();i++)
	        {
	            // The scoped-reference result is read by index, so it must hold one element per
	            // manufacturing item.
	            lLnkInfo = (LinkRelationInformation)lRelList.get(i);
	            if(lLnkInfo==null){
	            	// no full scope: fall back to the partial scope of this item
	            	List lLstProdLinksFromPartialScopeData = mbomNavitf.getPartialScopedReferencesFromList(context.getContext(), Arrays.asList((INavBusObject) lMfgItemList.get(i)), aLnkSelectsFlags);
	            	// An empty or null partial result leaves lLnkInfo null, and the null is still
	            	// added to keep positions aligned with aPIDs.
	            	if(lLstProdLinksFromPartialScopeData.size()>0 && lLstProdLinksFromPartialScopeData.get(0)!=null){
	            		lLnkInfo = (LinkRelationInformation) lLstProdLinksFromPartialScopeData.get(0);
	                }
	            }
	        	lLnkList.add(lLnkInfo);
	        }
        }
        context.getLogContext().println("End getMfgItemScopeLinksRelInfo",XLogger.Level.DEBUG);
        return lLnkList;
    }
	
	/**
	 * Default select flags: only the first of the four flags is set.
	 */
	public static List<LinkRelationInformation> getMfgItemImplementLinksRelInfo(WebServiceContext context, List<String> aPIDs) throws Exception
	{
		return getMfgItemImplementLinksRelInfo(context, aPIDs, new boolean[]{true,false,false,false});
		
	}
	/**
	 * PIDs are resolved as connections, not as bus objects, before asking for implemented instance
	 * paths. A null or empty list returns an empty list.
	 */
	public static List<LinkRelationInformation> getMfgItemImplementLinksRelInfo(WebServiceContext context, List<String> aPIDs, boolean[] aLinkSelectFlags) throws Exception {

        context.getLogContext().println("Start getMfgItemImplementLinksRelInfo", XLogger.Level.DEBUG);
        List<LinkRelationInformation> lOutputList = new ArrayList<LinkRelationInformation>();
        List lItemList = null;
        if(aPIDs != null && !aPIDs.isEmpty())
        {
        	lItemList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, aPIDs);
        	IMBOMNavigationServices mbomNavitf = MBOMServicesProvider.getNavigationServices();
        	lOutputList = mbomNavitf.getImplementedInstancesPathsFromList(context.getContext(), lItemList,aLinkSelectFlags);
        	
        }
        context.getLogContext().println("End getMfgItemImplementLinksRelInfo", XLogger.Level.DEBUG);
        return lOutputList;
    }
	
	/**
	 * Source side of the alternate relation: each input object is the first end of its links,
	 * hence the true direction flag.
	 */
	private static void fillAlternateOfConnsInfo(WebServiceContext context,
			List<INavBusObject> objListWS,
			List<Object> array2Fill) throws CommonWebException, Exception
	{
		List mfgPrcsAltRelListList = null;
		ArrayList links;
		ArrayList linkedObjs;
		INavBusObject aFirstInstance;
		
		mfgPrcsAltRelListList = MBOMAlternateRelProvider.getAllocatedResourceAuthNavItf().getMfgProcessAlternateRelFromSource(context.getContext(), objListWS);
		
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			
			links = new ArrayList<Object>();
			linkedObjs = new ArrayList<Object>();
			
			// The alternate result is indexed by i, so it must contain one list per input object.
			NavBusUtil.getLinksNLinkedObjects((List)mfgPrcsAltRelListList.get(i), true, links, linkedObjs);

			fillArrayConnsForRefLinks_WithLinkAtts(context,array2Fill, true, aFirstInstance, links, linkedObjs);
		}
	}
	/**
	 * Target side of the alternate relation: each input object is the second end, so links are
	 * resolved with the direction flag false.
	 */
	private static void fillHasAlternateConnsInfo(WebServiceContext context, List<INavBusObject> objListWS_input,
			List<Object> array2Fill) throws CommonWebException, Exception
	{
		List mfgPrcsAltRelListList = null;
		ArrayList links;
		ArrayList linkedObjs;
		INavBusObject aSecondInstance;
		
		mfgPrcsAltRelListList = MBOMAlternateRelProvider.getAllocatedResourceAuthNavItf().getMfgProcessAlternateRelFromTarget(context.getContext(), objListWS_input);
		
		
		for(int i = 0; i< objListWS_input.size(); i++)
		{
			aSecondInstance = objListWS_input.get(i);
			
			links = new ArrayList<Object>();
			linkedObjs = new ArrayList<Object>();
			
			NavBusUtil.getLinksNLinkedObjects((List)mfgPrcsAltRelListList.get(i), false, links, linkedObjs);

			fillArrayConnsForRefLinks_WithLinkAtts(context,array2Fill, false, aSecondInstance, links, linkedObjs);
		}
	}
	/**
	 * Objects without primary capable resource links add nothing; the per-object link list is
	 * resolved to resource references before filling.
	 */
	private static void fillPrimayCapableResConnsForProcess(WebServiceContext context,
			List<INavBusObject> objListWS, List<Object> array2Fill) throws CommonWebException, Exception
	{
		IMBOMCapableResourceNavItf mbomCapturedItf = MBOMCapableResourceProvider.getMBOMCapableResourceNavItf();
		List refResInPrmryResLnkList = mbomCapturedItf.getPrimaryCapableResourceLinks(context.getContext(),objListWS);		
		ArrayList links;
		ArrayList linkedObjs;
		INavBusObject aFirstInstance;
		List resourceRefOfPrmryResLnkList;
		boolean bSwap = true;
		// bSwap is the first select flag passed to getResourceRefList.
		boolean[]sel = {bSwap,false,false}; 
	
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			
			List refResInPrmryResLnk = (List)refResInPrmryResLnkList.get(i);
			if(refResInPrmryResLnk != null && refResInPrmryResLnk.size() > 0 )
			{
				resourceRefOfPrmryResLnkList = mbomCapturedItf.getResourceRefList(context.getContext(), refResInPrmryResLnk, sel);
				links = new ArrayList<Object>();
				linkedObjs = new ArrayList<Object>();				
				

				NavBusUtil.getLinksNLinkedObjects(refResInPrmryResLnk, resourceRefOfPrmryResLnkList, links, linkedObjs);

				fillArrayConnsForRefLinks_WithLinkAtts(context,array2Fill, true, aFirstInstance, links, linkedObjs);
			}
			
		}
	}
	/**
	 * Only primary capable resources whose type equals aType, ignoring case, are kept; their
	 * connections get resource usage added before being appended.
	 */
	private static void fillPrimayCapableResConnsForSystemOrOperation(WebServiceContext context,
			List<INavBusObject> objListWS, List<Object> array2Fill, String aType) throws CommonWebException, Exception
	{
		ICapableAllocatedRscNavItf itf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();
		
		// same select flags for every input object
		boolean[] bArray = {false,true,false,false}; 
		List bAL = new ArrayList();
		for(int k = 0; k < objListWS.size(); k++)
		{
			bAL.add(bArray);
		}
		List linksCndList = itf.getAllocatedAndCapableResourceLinks(context.getContext(), objListWS, bAL);
		
		INavBusObject aFirstInstance;
		// A size mismatch between input and result would misalign the index-based pairing, so the
		// method returns without adding anything.
		if(objListWS.size() != linksCndList.size())
		{
			context.getLogContext().println("Inconsistent array size found in fillPrimayCapableResConnsForSystemOrOperation", XLogger.Level.DEBUG);
			return;
		}
		
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			Map mp = (Map) linksCndList.get(i);
			List collPrmaryCapRes = (List) mp.get("PrimaryCapableResource");
			if(collPrmaryCapRes != null)
			{
				List<INavBusObject> vPCResList = new ArrayList<INavBusObject>();
				for(int j=0;j<collPrmaryCapRes.size();j++){
					INavBusObject tempObj = (INavBusObject) collPrmaryCapRes.get(j);
					String tnr_temp = NavBusUtil.getTypeFromNavBus(tempObj);
					if(tnr_temp.equalsIgnoreCase(aType)){
						vPCResList.add(tempObj);
					}
				}
				if(vPCResList.size()>0){
					boolean[] sel = {true,false,false};
					List referencedLinksInPrmyCapRes = itf.getResourceRefORPathofInstList(context.getContext(),vPCResList, sel);
					ArrayList links;
					ArrayList linkedObjs;
			
					links = new ArrayList<Object>();
					linkedObjs = new ArrayList<Object>();
					// Filled in a separate list so resource usage is only applied to this object's
					// new connections and not to entries already in array2Fill.
					ArrayList<Object> array2Fill_temp = new ArrayList<Object>();
			
					NavBusUtil.getLinksNLinkedObjects(vPCResList, referencedLinksInPrmyCapRes, links, linkedObjs);
					fillArrayConnsForRefLinks_WithLinkAtts(context, array2Fill_temp, true, aFirstInstance, links, linkedObjs);
					fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, array2Fill_temp);
					array2Fill.addAll(array2Fill_temp);
				}
			}			
		}
	}
	
	
	/**
	 * The secondary link list is indexed by j over the primary capable resources, so both must
	 * have the same length; a primary resource with no secondary links is skipped.
	 */
	private static void fillSecondaryCapableResConnsForOperation(WebServiceContext context,
			List<INavBusObject> objListWS, List<Object> array2Fill, String aType) throws CommonWebException, Exception
	{
		ICapableAllocatedRscNavItf itf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();
		// same select flags for every input object
		boolean[] bArray = {false,true,true,false}; 
		List bAL = new ArrayList();
		for(int k = 0; k < objListWS.size(); k++)
		{
			bAL.add(bArray);
		}
		List linksCndList = itf.getAllocatedAndCapableResourceLinks(context.getContext(), objListWS, bAL);
		
		
		if(objListWS.size() != linksCndList.size())
		{
			// The message names the primary-resource method although it is logged from the
			// secondary one.
			context.getLogContext().println("Inconsistent array size found in fillPrimayCapableResConnsForSystemOrOperation", XLogger.Level.DEBUG);
			return;
		}
		for(int i = 0; i< objListWS.size(); i++)
		{
			Map mp = (Map) linksCndList.get(i);
			List collPrmaryCapRes = (List) mp.get("PrimaryCapableResource");
			List collSeconaryResLink = (List) mp.get("SecondaryCandidateResourceLink");
			
			List referencedLinksInSecResList;
			List links;
			List list2;

			if(collSeconaryResLink !=null && collSeconaryResLink.size()>0){				
				// Called with the primary resource list of the object, and only when the object
				// has at least one secondary candidate link.
				referencedLinksInSecResList = itf.getSecondaryCapableResLinkList(context.getContext(),collPrmaryCapRes);
				for(int j=0;j<collPrmaryCapRes.size();j++){
					links = (List) referencedLinksInSecResList.get(j);
					if(links !=null && links.size()>0){
						boolean[] sel = {true,false,false};
						list2 = itf.getResourceRefORPathofInstList(context.getContext(),links, sel);
						ArrayList links1;
						ArrayList linkedObjs1;
			
						links1 = new ArrayList<Object>();
						linkedObjs1 = new ArrayList<Object>();
						// The primary capable resource, not the input object, is the first end of
						// these connections.
						INavBus aSecondInstance = (INavBus) collPrmaryCapRes.get(j);
						ArrayList<Object> array2Fill_temp = new ArrayList<Object>();
				
						NavBusUtil.getLinksNLinkedObjects(links, list2, links1, linkedObjs1);
						fillArrayConnsForRefLinks_WithLinkAtts(context, array2Fill_temp, true, aSecondInstance, links1, linkedObjs1);
						fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, array2Fill_temp);
						array2Fill.addAll(array2Fill_temp);
					}
				}
			}
		}
	}
	
	
	/**
	 * Unlike the other fill methods, the size check runs after the loop and only logs, so a
	 * shorter result list throws IndexOutOfBoundsException first.
	 */
	private static void fillCapableResAssetsStructureConnsForSystem(WebServiceContext context,
			List<INavBusObject> objListWS, List<Object> array2Fill, String strType) throws CommonWebException, Exception
	{
		IPreAssignedRscNavItf itf = PreAssignedRscProvider.getPreAssignedRscNavItf();
		boolean isContext = true;
		boolean[] select = {isContext,false};
		List linkCtxTgtList = itf.getPreAssignedContextTargetList(context.getContext(), objListWS, select);
		INavBusObject aFirstInstance;
		LinkRelationInformation lri;
		List links;		
		
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			lri = (LinkRelationInformation) linkCtxTgtList.get(i);
			if(lri!=null){
				// Only the first pointed entry of each link information is used.
				links = (List) lri.getPointedObjects().get(0);//first link
				fillArrayConnsForRefLinks_WithFakeLinkID(context, array2Fill, true, aFirstInstance, strType, links);
			}			
		}
		if(objListWS.size() != linkCtxTgtList.size())
		{
			context.getLogContext().println("Inconsistent array size found in fillCapableResAssetsStructureConnsForSystemOrOperation", XLogger.Level.DEBUG);
		}
	}
	
	
	/**
	 * Candidate scope links and the type-filtered primary capable resources are merged into one
	 * list, so both kinds are resolved by a single reference call per object.
	 */
	private static void fillCapableResInContextForSystemOrOperation(WebServiceContext context,
			List<INavBusObject> objListWS, List<Object> array2Fill, String aType)  throws CommonWebException, Exception
	{
		ICapableAllocatedRscNavItf itf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();
		
		// same select flags for every input object
		boolean[] bArray = {true,true,false,false}; 
		List bAL = new ArrayList();
		for(int k = 0; k < objListWS.size(); k++)
		{
			bAL.add(bArray);
		}
		List linksCndList = itf.getAllocatedAndCapableResourceLinks(context.getContext(), objListWS, bAL);
		
		
		INavBusObject aFirstInstance;
		if(objListWS.size() != linksCndList.size())
		{
			context.getLogContext().println("Inconsistent array size found in fillCapableResInContextForSystemOrOperation", XLogger.Level.DEBUG);
			return;
		}
		
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			Map mp = (Map) linksCndList.get(i);
			List collCanResScpLink = (List) mp.get("CandidateResourceScopeLink");
			List collPrmaryCapRes = (List) mp.get("PrimaryCapableResource");
			// Both map entries must be present; if either is null the object adds no connections,
			// even if the other has entries.
			if(collCanResScpLink != null && collPrmaryCapRes != null)
			{
				List<INavBusObject> vPCResList = new ArrayList<INavBusObject>();
				for(int j=0;j<collPrmaryCapRes.size();j++){
					INavBusObject tempObj = (INavBusObject) collPrmaryCapRes.get(j);
					String tnr_temp = NavBusUtil.getTypeFromNavBus(tempObj);
					if(tnr_temp.equalsIgnoreCase(aType)){
						vPCResList.add(tempObj);
					}
				}
				List referencedLinksInResList = new ArrayList();
				referencedLinksInResList.addAll(collCanResScpLink);
				referencedLinksInResList.addAll(vPCResList);				
		
				if(referencedLinksInResList.size()>0)
				{
					boolean[] sel = {true,false,false};
					List list = itf.getResourceRefORPathofInstList(context.getContext(),referencedLinksInResList, sel);
					ArrayList links;
					ArrayList linkedObjs;
			
					links = new ArrayList<Object>();
					linkedObjs = new ArrayList<Object>();
			
					NavBusUtil.getLinksNLinkedObjects(referencedLinksInResList, list, links, linkedObjs);
					fillArrayConnsForRefLinks_WithLinkAtts(context, array2Fill, true, aFirstInstance, links, linkedObjs);
				}
			}
			
		}
	}	
}
