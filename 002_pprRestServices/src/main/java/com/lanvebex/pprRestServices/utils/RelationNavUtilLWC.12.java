package com.lanvebex.pprRestServices.utils;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkImpactDiagnosis;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationNavUtilLWC {
    
	/**
	 * Selects which kinds of manufacturing items are returned by the scoped-items lookups.
	 */
	public enum ScopedMfgItemTypeNeeded {
		onlyMbom,
		onlySbom,
		onlyCbom,
		bothMbomSbom;
	}
    
    /**
     * Adds one map to array for each impact diagnosis whose status is "trimmed"; other statuses
     * are skipped. An empty diagnosis list adds nothing.
     */
    public static void getImpactedImplementedLinkOcc(WebServiceContext context, ScopeLinkOutputInfo scopeRelInfo, List<Object> array)throws Exception {
		List<LinkImpactDiagnosis> lstImpactDiagnosis = scopeRelInfo.getImpactDiagnosisList();
		if(lstImpactDiagnosis.size()>0) {
			for (LinkImpactDiagnosis impactDia:lstImpactDiagnosis) {
				if(impactDia.getImpactStatusValue().equals(LinkImpactDiagnosis.impactStatus.trimmed)) {
					Map<String, Object> map = new HashMap<String, Object>();
					INavBusObject busObj = impactDia.getImpactedILInfo().getConnection();
					Map<String, Object> realAttributes = AttributesUtilLWC.getAttributesByINavBus(context,busObj,null);
					Map<String, String> realObjectAttributes;
					// The attribute sub-map key depends on whether the request is the public REST
					// service. The type in it is always overwritten with "ProcessImplementLinkOcc"
					// here, unlike the conditional rename in fillArrayConnsForOpImplementLink.
					if(((String) context.getCustomData("publicRESTservice")) == null){ realObjectAttributes = (Map<String, String>) realAttributes.get("attributesValue");}
					else { realObjectAttributes = (Map<String, String>) realAttributes.get("attributes");}
					realObjectAttributes.put("type","ProcessImplementLinkOcc");

					List<INavBus> instancePaths = impactDia.getImplementingInstancePath();
					// The last element of each instance path is the object whose attributes are
					// read. An empty path would throw here.
					INavBus ol = instancePaths.get(instancePaths.size()-1);
					Map<String, Object> attributesNavigated = AttributesUtilLWC.getAttributesByINavBus(context,ol,"from");
					
					List<INavBus> instPathTargetImplemented = impactDia.getImplementedInstancePath();
					INavBus targetObj = instPathTargetImplemented.get(instPathTargetImplemented.size()-1);
					Map<String, Object> attributesNavigatedTarget = AttributesUtilLWC.getAttributesByINavBus(context,targetObj,"to");
					
                    // Merge order matters: "to" attributes override "from", which override the
                    // link's own attributes on duplicate keys.
                    map.putAll(realAttributes);
                    map.putAll(attributesNavigated);
                    map.putAll(attributesNavigatedTarget);
                    
                    map.put("PID",NavBusUtil.getPIDFromNavBus(busObj));
                    map.put("from.PID",NavBusUtil.getPIDsFromListOfNavBus(instancePaths));
                    map.put("to.PID",NavBusUtil.getPIDsFromListOfNavBus(instPathTargetImplemented));
					
	            array.add(map);
				}
			}		
		}	
	}

    /**
     * Collects the MfgProductionPlanning implement links of each given instance. For those that
     * resolve unambiguously on both sides, one attribute map per link is appended to array.
     */
    private static void fillMGAImplementLinkForLastInstanceFromConnsInfo(WebServiceContext context,List<INavBusConnection> instancePaths, List<Object> array)throws Exception {
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		List<INavBus> allImpLinks = new ArrayList<INavBus>();
		// Scope flags passed to the link services; only the first flag is set.
		boolean[] scopes = {true, false, false};
		for(INavBusConnection instancePath : instancePaths) {
			// Links are queried one instance at a time (a single-element path), and the results
			// are concatenated into one flat list in input order.
			List<INavBus> implLinks =  implNavItf.getImplLinksFromPathOfInstancesImplementing(context.getContext(), linkClass, Arrays.asList(instancePath));
			if(implLinks!=null && implLinks.size()>0) allImpLinks.addAll(implLinks);
		}
		if(allImpLinks.size()>0) {
			
			List<LinkRelationInformation> implementingListfromListofLinks = implNavItf.getImplementingFromListOfLinks(context.getContext(), allImpLinks, scopes);
			List<LinkRelationInformation> implementedListfromListofLinks = implNavItf.getImplementedFromListOfLinks(context.getContext(), allImpLinks, scopes);
			
			List<INavBus> lstLinks = new ArrayList<INavBus>();
			List<List<INavBus> > implementingPaths = new ArrayList<List<INavBus>>();
			List<List<INavBus> > implementedPaths = new ArrayList<List<INavBus>>();
			
	        // The implementing and implemented results are matched to allImpLinks by index i, so
	        // both service calls must return one entry per link in the same order. A link is kept
	        // only when both sides are solved and each resolves to exactly one path. Links with no
	        // path or several candidate paths are dropped.
	        for (int i = 0; i<implementedListfromListofLinks.size(); i++) {
	        	LinkRelationInformation implementingLnkRelationInfo = implementingListfromListofLinks.get(i);
	        	LinkRelationInformation implementedLnkRelationInfo = implementedListfromListofLinks.get(i);
	        	// Only the first element of getStatusIsSolved is consulted; an empty list there
	        	// would throw.
	        	if( (implementedLnkRelationInfo!=null) && ((Boolean)implementedLnkRelationInfo.getStatusIsSolved().get(0) == true)
	        		&& (implementingLnkRelationInfo!=null) && ((Boolean)implementingLnkRelationInfo.getStatusIsSolved().get(0) == true)) {
	        		
	        		List<List<INavBus> > implementingPathsTemp = implementingLnkRelationInfo.getPointedObjects();
	        		List<List<INavBus> > implementedPathsTemp = implementedLnkRelationInfo.getPointedObjects();
	        		if(implementingPathsTemp!=null && implementedPathsTemp!=null
	        			&& implementingPathsTemp.size()==1 && implementedPathsTemp.size()==1) {
	        			
	        			lstLinks.add(allImpLinks.get(i));
	        			implementingPaths.add(implementingPathsTemp.get(0));
	        			implementedPaths.add(implementedPathsTemp.get(0));
	        		}
	        	}
	        }
	        fillArrayConnsForOpImplementLink(context, array, lstLinks, implementingPaths, implementedPaths);
		}
	}
    
    
   
    private static void fillArrayConnsForOpImplementLink(WebServiceContext context, List<Object> array,
			List<INavBus> linkOcc, List<List<INavBus> > implementingPaths, List<List<INavBus> > implementedPaths)throws Exception {
		// Only implementedPaths is size-checked, so an empty or null implementedPaths list returns
		// with nothing added even when linkOcc has entries. The three lists must be parallel:
		// entry ii of each describes the same link.
		if ((linkOcc == null) || (implementingPaths== null) || (implementedPaths.size()<=0)) return;

		// The row count comes from linkOcc, so implementingPaths and implementedPaths need at
		// least as many entries, or get(ii) throws.
		int pageSize = linkOcc.size();
		List<INavBus> linkOccTmp = new ArrayList<INavBus>();
		List<INavBus> implPathTmp = new ArrayList<INavBus>();
		List<INavBus> implendPathTmp = new ArrayList<INavBus>();
		// Only the last element of each path is kept for the bulk attribute reads, e.g. path [A,
		// B, C] contributes C. The full paths are still used later for from.PID and to.PID.
		for(int ii = 0;ii<pageSize;ii++) {
			linkOccTmp.add(linkOcc.get(ii));
			List<INavBus> instPathImplementing = implementingPaths.get(ii);
			implPathTmp.add(instPathImplementing.get(instPathImplementing.size()-1));
			
			List<INavBus> instPathImplemented = implementedPaths.get(ii);
			implendPathTmp.add(instPathImplemented.get(instPathImplemented.size()-1));
		}
        
        // The three attributes are read in bulk, once per list instead of once per link. The
        // second loop relies on each result list coming back in the same order as its input list.
        List<Map<String, Object> > lstAttributes = AttributesUtilLWC.getAttributesByINavBus_bulk(context, linkOccTmp,null);
        List<Map<String, Object> > lstAttributesImp = AttributesUtilLWC.getAttributesByINavBus_bulk(context, implPathTmp,"from");
        List<Map<String, Object> > lstAttributesImpend = AttributesUtilLWC.getAttributesByINavBus_bulk(context, implendPathTmp,"to");
        
        for(int ii = 0; ii<pageSize; ii++) {
        	INavBus busObj = linkOcc.get(ii);
        	List<INavBus> instancePaths = implementingPaths.get(ii);
        	List<INavBus> instPathTargetImplemented = implementedPaths.get(ii);

			// The first element of the implemented path is cast to INavBusConnection, so a path
			// that starts with a plain object would throw ClassCastException. Its "to" end gives
			// the type used for the services-reference check below.
			String typeImplementedMapOfConnection =  NavBusUtil.getTypeFromNavBus(((INavBusConnection) instPathTargetImplemented.get(0)).getTo());
			String PID = NavBusUtil.getPIDFromNavBus(busObj);
            List<String> PIDsImplementing = NavBusUtil.getPIDsFromListOfNavBus(instancePaths);
            List<String> PIDsImplemented = NavBusUtil.getPIDsFromListOfNavBus(instPathTargetImplemented);
 
           Map<String, Object> map = new HashMap<String, Object>();        	
 		   Map<String, Object> realAttributes = (Map<String, Object>) lstAttributes.get(ii);
		   Map<String, String> realObjectAttributes = null;
		   
 		   // Without the "publicRESTservice" custom data, the internal key names apply: "PID",
 		   // "attributesValue", and the type "ProcessImplementLinkOcc". With it, the public names
 		   // apply: "physicalid", "attributes", and the type "Implement". The type is only renamed
 		   // when it is exactly "MfgProductionPlanning".
 		   if(((String) context.getCustomData("publicRESTservice")) == null){
 			  map.put("PID",PID); 
 			  realObjectAttributes = (Map<String, String>) realAttributes.get("attributesValue");
 			  if (realObjectAttributes.get("type").equals("MfgProductionPlanning")) realObjectAttributes.put("type","ProcessImplementLinkOcc");
 			}
 		   else { 
 			  map.put("physicalid",PID); 
 			  realObjectAttributes = (Map<String, String>) realAttributes.get("attributes");
 			  if (realObjectAttributes.get("type").equals("MfgProductionPlanning")) realObjectAttributes.put("type","Implement");
 			   
 		   }
 		    
   		   
 		   // links to services references also get their usage points
 		   if(typeImplementedMapOfConnection != null
			&&TypesUtil.isServicesReferenceType(context, typeImplementedMapOfConnection))
 			{
			RelationNavUtilLWC.fillUsagePointsForImplementLink(context, (INavBusObject) busObj, map);
 			}
 			
 		   //from
 		   Map<String, Object> attributesNavigated = lstAttributesImp.get(ii);
 		   
 		   //to
 		   Map<String, Object> attributesNavigatedTarget = lstAttributesImpend.get(ii);
 		   
 		   // Later putAll calls overwrite earlier keys, so navigated "from" and "to" attributes
 		   // win over link attributes that share a key. from.PID and to.PID are put last so they
 		   // cannot be overwritten.
 		   map.putAll(realAttributes);
 		   //from
 		   map.putAll(attributesNavigated);
 		   map.put("from.PID",PIDsImplementing);
 		   //to
 		   map.putAll(attributesNavigatedTarget);
 		   map.put("to.PID",PIDsImplemented);
 		   array.add(map); 
		}
	}
    
    
    /**
     * Same filtering as the per-instance variant, but links for all paths come from one bulk call.
     * Each kept link is written immediately rather than through the bulk attribute path.
     */
    private static void fillMGAImplementLinkForOccurrenceFromConnsInfo(WebServiceContext context,List<List<INavBusConnection> > allInstancePaths, List<Object> array)throws Exception {
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		List<INavBus> allImpLinks = new ArrayList<INavBus>();
		boolean[] scopes = {true, false, false};
		List<List<INavBus> > allImpLinksArray = implNavItf.getImplLinksFromPathsOfInstancesImplementing(context.getContext(), linkClass, allInstancePaths);
		for(List<INavBus> implLinks : allImpLinksArray) {
			if(implLinks!=null && implLinks.size()>0) allImpLinks.addAll(implLinks);
		}
		if(allImpLinks.size()>0) {
			List<LinkRelationInformation> implementingListfromListofLinks = implNavItf.getImplementingFromListOfLinks(context.getContext(), allImpLinks, scopes);
			List<LinkRelationInformation> implementedListfromListofLinks = implNavItf.getImplementedFromListOfLinks(context.getContext(), allImpLinks, scopes);

	        for (int i = 0; i<implementedListfromListofLinks.size(); i++) {
	        	LinkRelationInformation implementingLnkRelationInfo = implementingListfromListofLinks.get(i);
	        	LinkRelationInformation implementedLnkRelationInfo = implementedListfromListofLinks.get(i);
	        	if( (implementedLnkRelationInfo!=null) && ((Boolean)implementedLnkRelationInfo.getStatusIsSolved().get(0) == true)
	        		&& (implementingLnkRelationInfo!=null) && ((Boolean)implementingLnkRelationInfo.getStatusIsSolved().get(0) == true)) {
	        		
	        		List<List<INavBus> > implementingPathsTemp = implementingLnkRelationInfo.getPointedObjects();
	        		List<List<INavBus> > implementedPathsTemp = implementedLnkRelationInfo.getPointedObjects();
	        		if(implementingPathsTemp!=null && implementedPathsTemp!=null
	        			&& implementingPathsTemp.size()==1 && implementedPathsTemp.size()==1) {
	        			INavBus busObj  = allImpLinks.get(i);
	        			List<INavBus> instancePaths = implementingPathsTemp.get(0);
	    				List<INavBus> instPathTargetImplemented = implementedPathsTemp.get(0);
	    				fillArrayConnsForInstLink_WithLinkAtts(context, array, true, instancePaths, busObj, instPathTargetImplemented);
	        		}
	        	}
	        }
		}	
	}
    
    /**
     * Like the other fill methods, but the implement links are found from header operations. Kept
     * links are batched into fillArrayConnsForOpImplementLink.
     */
    private static void fillMGAImplementLinkOnHeaderOperation(WebServiceContext context, List<INavBusObject> opLinksOfLastOperation, List<Object> array)throws CommonWebException, Exception {
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		List<INavBus> allImpLinks = new ArrayList<INavBus>();
		boolean[] scopes = {true, false, false};
		List<List<INavBus> > allImpLinksArray = implNavItf.getImplLinksFromHeaderOperationsImplementing(context.getContext(), linkClass, opLinksOfLastOperation);
        for(int i=0; i<allImpLinksArray.size(); i++) {
        	List<INavBus> implLinks = allImpLinksArray.get(i);
        	if(implLinks!=null && implLinks.size()>0) allImpLinks.addAll(implLinks);
        }
		if(allImpLinks.size()>0) {
			List<LinkRelationInformation> implementingListfromListofLinks = implNavItf.getImplementingFromListOfLinks(context.getContext(), allImpLinks, scopes);
			List<LinkRelationInformation> implementedListfromListofLinks = implNavItf.getImplementedFromListOfLinks(context.getContext(), allImpLinks, scopes);
			

			List<INavBus> lstLinks = new ArrayList<INavBus>();
			List<List<INavBus> > implementingPaths = new ArrayList<List<INavBus>>();
			List<List<INavBus> > implementedPaths = new ArrayList<List<INavBus>>();
			
	        for (int i = 0; i<implementedListfromListofLinks.size(); i++) {
	        	LinkRelationInformation implementingLnkRelationInfo = implementingListfromListofLinks.get(i);
	        	LinkRelationInformation implementedLnkRelationInfo = implementedListfromListofLinks.get(i);
	        	if( (implementedLnkRelationInfo!=null) && ((Boolean)implementedLnkRelationInfo.getStatusIsSolved().get(0) == true)
	        		&& (implementingLnkRelationInfo!=null) && ((Boolean)implementingLnkRelationInfo.getStatusIsSolved().get(0) == true)) {
	        		
	        		List<List<INavBus> > implementingPathsTemp = implementingLnkRelationInfo.getPointedObjects();
	        		List<List<INavBus> > implementedPathsTemp = implementedLnkRelationInfo.getPointedObjects();
	        		if(implementingPathsTemp!=null && implementedPathsTemp!=null
	        			&& implementingPathsTemp.size()==1 && implementedPathsTemp.size()==1) {
	        			lstLinks.add(allImpLinks.get(i));   			
	        			implementingPaths.add(implementingPathsTemp.get(0));
	        			implementedPaths.add(implementedPathsTemp.get(0));
	        		}
	        	}
	        }
	        fillArrayConnsForOpImplementLink(context, array, lstLinks, implementingPaths, implementedPaths);
		}
	}
    
    
    /**
     * Returns true when any implement link on the operation's reference is implemented by an
     * object whose PID equals physicalIDsystem, ignoring case. Null arguments return false without
     * querying.
     */
    public static boolean isSystemScopedWithProcess(WebServiceContext context,
			  	String physicalIDoperation, String physicalIDsystem) throws Exception {
		if(physicalIDoperation==null || physicalIDsystem==null) return false;

		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		boolean[] scopes = {true, false, false};
		INavBusObject opToSearchImplementedLinks = NavBusUtil.getNavBusObjectFromPID(context, physicalIDoperation);
		List<INavBus> allImpLinks = new ArrayList<INavBus>();
		List<INavBus> allImpLinksArray = implNavItf.getImplLinksFromImplementedReference(context.getContext(), linkClass, opToSearchImplementedLinks);
		if(allImpLinksArray!=null && allImpLinksArray.size()>0) allImpLinks.addAll(allImpLinksArray);
		
		if(allImpLinks.size()>0) {

			List<LinkRelationInformation> implementingListfromListofLinks = implNavItf.getImplementingFromListOfLinks(context.getContext(), allImpLinks, scopes);
	        for (LinkRelationInformation implementingLnkRelationInfo : implementingListfromListofLinks) {
	        	
	        	if( (implementingLnkRelationInfo!=null)){
	        		List<List<INavBus> > implementingPathsTemp = implementingLnkRelationInfo.getPointedObjects();
	        		// Uses the first element of the first implementing path, unlike the other
	        		// methods, which take the last element. The solved status is not checked here.
	        		List<INavBus> instPathTargetImplementing = implementingPathsTemp.get(0);
	        		INavBus targetObjImplementing = instPathTargetImplementing.get(0);
	        		String physicalIDImplementing = NavBusUtil.getPIDFromNavBus(targetObjImplementing);
	        		if(physicalIDImplementing.equalsIgnoreCase(physicalIDsystem)) return true;
	        	}
	        }
		}	
		return false;
	}
    
    
    /**
     * Returns one implemented path per link whose status is solved or absent; a null or empty
     * status list counts as solved. Unresolved links are left out, so the output is not
     * index-aligned with the input links.
     */
    public static List<List<INavBus> > getImplementedMfgItemsForOperations(WebServiceContext context,
			List<INavBusConnection> instancePaths)  throws Exception {     
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		List<INavBus> allImpLinksResult = implNavItf.getImplLinksFromPathOfInstancesImplementing(context.getContext(), linkClass, instancePaths);
		List<List<INavBus> > implementedPaths = new ArrayList<List<INavBus>>();
		
		if(allImpLinksResult!=null && allImpLinksResult.size()>0) {
			boolean[] scopes = {true, false, false};
			List<LinkRelationInformation> implementedListfromListofLinkss = implNavItf.getImplementedFromListOfLinks(context.getContext(), allImpLinksResult, scopes);
			if(implementedListfromListofLinkss != null) {
				for (LinkRelationInformation implementedLnkRelationInfo : implementedListfromListofLinkss) {
		        	if( (implementedLnkRelationInfo!=null))
		        	{
		        		if((implementedLnkRelationInfo.getStatusIsSolved() == null) || (implementedLnkRelationInfo.getStatusIsSolved().size() <= 0) || ((Boolean)implementedLnkRelationInfo.getStatusIsSolved().get(0)==true)) {
		        			List<INavBus> instPathTargetImplemented = (List<INavBus>) implementedLnkRelationInfo.getPointedObjects().get(0);
		        			implementedPaths.add(instPathTargetImplemented);
		        		}    	
		        	}
				}		
			}
		}
	
		return implementedPaths;
	}  

    /**
     * Defaults to keeping only solved scopes.
     */
    public static List<String> getPIDsOfProductsScopedToMfgItems(WebServiceContext context, List<String> intToNavigateAsNeeded) throws Exception{
    	return getPIDsOfProductsScopedToMfgItems(context, intToNavigateAsNeeded, true);
    }

    /**
     * The result is index-aligned with intToNavigateAsNeeded: entry i holds the scoped product PID
     * or null. Null means no scope, an unsolved scope when solved is true, or a PID that cannot be
     * opened as an object.
     */
    public static List<String> getPIDsOfProductsScopedToMfgItems(WebServiceContext context, List<String> intToNavigateAsNeeded, boolean solved) throws Exception{
    	List<String> resArray = new ArrayList<String>();
    	List<INavBusObject> lstNB = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, intToNavigateAsNeeded);
    	
    	boolean[] scopes = {true, false, false};
		List<LinkRelationInformation> linkRelationInformationList = MBOMServicesProvider.getNavigationServices().getScopedReferencesFromList(context.getContext(), lstNB, scopes);

    	for (int i = 0; i < lstNB.size(); i++) {
            LinkRelationInformation lri = (LinkRelationInformation) linkRelationInformationList.get(i);
           if ((lri != null) && (!solved || ((Boolean)lri.getStatusIsSolved().get(0)).booleanValue())) {
              List<INavBus> navBuss = (List<INavBus>) lri.getPointedObjects().get(0);
              // The scoped product is the last element of the first pointed path.
              INavBus navBus = ((INavBus)navBuss.get(navBuss.size()-1));
              String pid = NavBusUtil.getPIDFromNavBus(navBus);
              try {
                  // Called only to check that the PID opens as an object. On failure, a warning
                  // naming the manufacturing item and the PID is added to the global report, and
                  // null is stored to keep the alignment.
                  NavBusUtil.getNavBusObjectFromPID(context, pid);
                  resArray.add(pid);
    		} catch (Exception exx) {
    			String objName = new CustomCache(context).getRefTitleWithRevision(intToNavigateAsNeeded.get(i));
    			UpdateReportUtils.addToGlobalReportWarnList(context, "UpdateWarning_FetchedScpdPrdIDIsNotRef", new String[] {objName, pid});
    			resArray.add(null);
    		}
           }
           else {
               resArray.add(null);
           }
       }
    	
    	return resArray;
	}

    /**
     * Returns one list of PIDs per input PID, filtered by scopedMfgItemTypeNeeded.
     */
    public static List<List<String>> getPIDsOfMfgItemsScopedToProducts(
			WebServiceContext context, List<String> intToNavigateAsNeeded, ScopedMfgItemTypeNeeded scopedMfgItemTypeNeeded) throws Exception {
    	List<INavBusObject> lstNB = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, intToNavigateAsNeeded);
       	
    	List<List<INavBusObject>> res_lstNB = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, lstNB, scopedMfgItemTypeNeeded);
    	
    	return NavBusUtil.getPIDsFromListOfListOfNavBusObjects(res_lstNB);
	}
    
    public static List<List<String>> getPIDsOfMfgItemsScopedToPrdNavBusList(
			WebServiceContext context, List<INavBusObject> lstNB, ScopedMfgItemTypeNeeded scopedMfgItemTypeNeeded) throws Exception {   	
       	List<List<INavBusObject>> res_lstNB = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, lstNB, scopedMfgItemTypeNeeded);
    	return NavBusUtil.getPIDsFromListOfListOfNavBusObjects(res_lstNB);
	}
    
}
