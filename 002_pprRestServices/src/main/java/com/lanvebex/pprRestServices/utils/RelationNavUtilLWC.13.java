package com.lanvebex.pprRestServices.utils;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;

import jakarta.ws.rs.WebApplicationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class RelationNavUtilLWC {

    public enum ScopedMfgItemTypeNeeded {
        onlyMbom, onlySbom, onlyCbom, bothMbomSbom 
     };
    
    /**
     * METHOD to return a List of List of INavBusObjects given 
     * a List of product nav bus objects.
     * This returned List will contain one entry per product, or null
     * where no scoping references were returned for it.
     * 
     * Each entry of the returned mfg item List will be the List of
     * manufacturing items scoped to the product, keeping only the
     * kind requested by "needed".
     * 
     * This list of Mfg Items for each entry may have 1 or more
     * objects or may have 0 objects.  
     * 
     */

    public static List<List<INavBusObject>>
        getNavBusObjsOfMfgItemsScopedToPrdNavBusList(WebServiceContext context,
                                                 List<INavBusObject> productNavBusObjList,
                                                 ScopedMfgItemTypeNeeded needed)
            throws Exception {
 
        List<List<INavBusObject>> scopedMfgItemNbList = new ArrayList<>();

        IMBOMNavigationServices mbomNavServices = MBOMServicesProvider.getNavigationServices();

        // The services return one entry per input product in input order, and that entry is null
        // when no scoping references came back for the product. The loop keeps this one-to-one
        // position mapping.
        List<List<INavBusObject>> scopedNbList =
                mbomNavServices.getScopingReferencesFromList(context.getContext(), productNavBusObjList);
 
        for(List<INavBusObject> eachProdScopedNbList: scopedNbList) {
            if(eachProdScopedNbList != null) {
                List<INavBusObject> mbomScopedMfgItemNbList = new ArrayList<>();
                List<INavBusObject> sbomScopedMfgItemNbList = new ArrayList<>();
                List<INavBusObject> mbomSbomAllScopedMfgItemNbList = new ArrayList<>();
                List<INavBusObject> cbomScopedMfgItemNbList = new ArrayList<>();
                for(INavBusObject eachProdScopedNb: eachProdScopedNbList) {
                    String type = NavBusUtil.getTypeFromNavBus(eachProdScopedNb);
                    boolean isServices = TypesUtil.isServicesReferenceType(context, type);
                    boolean isConstruction = TypesUtil.isConstructionReferenceType(context, type);
                    // Only the bucket matching "needed" is filled, and the switch below picks that
                    // same bucket. Services types go only to onlySbom (the default case),
                    // construction types only to onlyCbom, all others only to onlyMbom.
                    // bothMbomSbom keeps every object, including construction ones.
                    switch(needed) {
                    case bothMbomSbom:
                        mbomSbomAllScopedMfgItemNbList.add(eachProdScopedNb);
                        break;
                    case onlyMbom:
                        if(!isServices && !isConstruction) {
                            mbomScopedMfgItemNbList.add(eachProdScopedNb);
                        }
                        break;
                    case onlyCbom:
                        if(isConstruction) {
                            cbomScopedMfgItemNbList.add(eachProdScopedNb);
                        }
                        break;
                    default:
                        if(isServices) {
                            sbomScopedMfgItemNbList.add(eachProdScopedNb);
                        }                        
                        break;                        
                    }
                }

                List<INavBusObject> eachProdScopedMfgItemNbList = null;
                switch(needed) {
                case bothMbomSbom:
                    eachProdScopedMfgItemNbList = mbomSbomAllScopedMfgItemNbList;
                    break;
                case onlyMbom:
                    eachProdScopedMfgItemNbList = mbomScopedMfgItemNbList;
                    break;
                case onlyCbom:
                    eachProdScopedMfgItemNbList = cbomScopedMfgItemNbList;
                    break;
                default:
                    eachProdScopedMfgItemNbList = sbomScopedMfgItemNbList;
                    break;
                }
                scopedMfgItemNbList.add(eachProdScopedMfgItemNbList);
            }
            else {
                // A null placeholder keeps result positions aligned with the input products, so
                // callers must expect null entries as well as empty lists.
                scopedMfgItemNbList.add(null);
            }
        }

        return(scopedMfgItemNbList);
    }

    /**
     * METHOD to return a list of INavBusObjects given a list of INavBusObjects 
     * each corresponding to a manufacturing item.
     * 
     * This method returns a new list holding the manufacturing items of the
     * input list whose "current" state is not the given "obsolete" state
     * (compared ignoring case). The ordering of the output list is not
     * guaranteed to follow the input list.
     * 
     */
    private static List<INavBusObject>
    getMfgItemNavBusObjsNotHavingObsoleteState( WebServiceContext context,
                                                List<INavBusObject> mfgItemNavBusObjList,
                                                String obsoleteState) {

        // The comparison is done against the obsolete state, so a null state fails fast here,
        // before the attribute read.
        Objects.requireNonNull(obsoleteState);
                        
        // Collectors.toMap throws IllegalStateException if two input objects share a PID, so the
        // input must not hold duplicates. Going through this map is also why the output order is
        // not tied to the input order.
        Map<String, INavBusObject> mapPidNavBusObj = mfgItemNavBusObjList.stream()
                        .map(nbObj -> Map.entry(NavBusUtil.getPIDFromNavBus(nbObj), nbObj))
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
        // For each MfgItem object PID, read its "current" state
        Map<String, Map<ShortAttribute, Object>> mfgItemPidsToAttrMapMap = AttributesUtilLWC.getRefAttributeValues_ByADK_temp(context, new ArrayList<String>(mapPidNavBusObj.keySet()), List.of("current"));
        ShortAttribute currentStateAttr = ShortAttribute.ofName("current");
        // Determine the set of notObsolete MfgItemPids
        Set<String> notObsoleteMfgItemPids = mfgItemPidsToAttrMapMap.entrySet().stream()
                                                                      .map(pids_attrMap -> Map.entry(pids_attrMap.getKey(), pids_attrMap.getValue().get(currentStateAttr)))
                                                                      .filter(pids_currentStateVal -> !((String)pids_currentStateVal.getValue()).equalsIgnoreCase(obsoleteState))
                                                                      .map(Entry::getKey)
                                                                      .collect(Collectors.toUnmodifiableSet());
        if(notObsoleteMfgItemPids.isEmpty()) return Collections.emptyList();
        List<INavBusObject> retVal = mapPidNavBusObj.entrySet().stream()
                                                     .filter(entry -> notObsoleteMfgItemPids.contains(entry.getKey()))
                                                     .map(Entry::getValue)
                                                     .collect(Collectors.toCollection(ArrayList::new));
        
       return(retVal);
    }
    
    /**
     * METHOD to return a List of List of INavBusObjects given 
     * a List of product nav bus objects.
     * This returned list will contain one entry per product. 
     * 
     * Each entry of the returned mfg item List will correspond 
     * to a List of manufacturing items of the requested kind that are
     * scoped to the product, and NOT having the given "obsolete" state
     * value for their "current".
     * 
     * This combines the above item type filter and state filtering 
     */
    public static List<List<INavBusObject>> 
        getNonObsoleteMfgItemsFromScopedProducts( WebServiceContext context,
                                                  List<INavBusObject> productNavBusObjList,
                                                  ScopedMfgItemTypeNeeded needed,
                                                  String obsoleteState)
                 throws Exception {

        List<List<INavBusObject>> mbomNavObsoleteScopedMfgItems = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, productNavBusObjList, needed);
        
        List<List<INavBusObject>> nonObsoleteMfgItems = new ArrayList<List<INavBusObject>>(mbomNavObsoleteScopedMfgItems.size());
        
        for(List<INavBusObject> obsoleteMfgItems: mbomNavObsoleteScopedMfgItems) {
            // Null entries from the scoping step are passed through unchanged so positions stay
            // aligned with the products; an empty list still triggers the attribute read.
            if(obsoleteMfgItems == null) {
                nonObsoleteMfgItems.add(null);
                continue;
            }
            List<INavBusObject> notObsoletMfgItems = getMfgItemNavBusObjsNotHavingObsoleteState(context, obsoleteMfgItems, obsoleteState);
            nonObsoleteMfgItems.add(notObsoletMfgItems);
        }
        
        return(nonObsoleteMfgItems);
    }
   
    public static boolean
    getMaterialNeeded (WebServiceContext context, Map connectionMap) throws Exception{
        
        boolean needed = false;
        // Any non-null value of "publicRESTservice" selects the public attribute layout;
        // getConnectionsPublic sets it to "1" on the shared context, so later calls with the same
        // context take the public branch.
        String publicRest = (String)context.getCustomData("publicRESTservice");
        Map connectionAttributesMap = null;
		String connectionAttributeName = "V_MaterialNeed";
        
		if (publicRest == null) {
            //private REST
            if(connectionMap.containsKey("attributesValue")){
                connectionAttributesMap = (Map)connectionMap.get("attributesValue");
            } else {
                LogContext ctxt = context.getLogContext();
                ctxt.println ("missing key:" + "attributesValue");
            }
        } else {
            //public REST
            if(connectionMap.containsKey("attributes")){
            	// Public REST responses carry the attribute qualified by its owning type, so the
            	// lookup name becomes "DELLmiTimeConstraintCnx.V_MaterialNeed", while private
            	// responses use the bare name.
            	connectionAttributeName = "DELLmiTimeConstraintCnx." + connectionAttributeName;
                connectionAttributesMap = (Map)connectionMap.get("attributes");
            }else {
                LogContext ctxt = context.getLogContext();
                ctxt.println ("missing key:" + "attributes");
            }
        }
    		
		// connectionAttributesMap stays null when the expected key ("attributesValue" for private
		// calls, "attributes" for public calls) is missing; the miss is only logged, so this
		// dereference then throws NullPointerException. The same happens if the attribute itself
		// is absent from the map.
		if(connectionAttributesMap.get(connectionAttributeName).equals("TRUE")){
			needed = true;
		}
        
        return needed;
    }
    
    // get connections from list of parent objects
	public static List getConnectionsPublic(WebServiceContext context, LogContext ctxt, List<String> parentPids,
			List<String> parentTypes, List<List<String>> predPids, List<String> objectType) throws Exception {
		ctxt.println ("Entering RelationNavUtilLWC.getConnectionsPublic...");
		// An absent or empty type filter is replaced by this default set of connection types; the
		// parameter is reassigned, so the caller's list is left unchanged.
		if (objectType == null || objectType.isEmpty()) {
			objectType = new ArrayList<String>();
			objectType.add("HistorizationLinkRefRef");
			objectType.add("DELAsmProcessCanUseCnx");
			objectType.add("ProcessImplementLink");
			objectType.add("DELLmiProductionSystemOutputCnxToMBOM");
			objectType.add("DELLmiTimeConstraintCnx");
			objectType.add("DELLmiMaterialPathCnxCust");
			objectType.add("ProcessImplementLinkOcc");
			objectType.add("DELMfgResponsibilityCnx");
			objectType.add("ProductImplementLink");
			objectType.add("MfgProcessAlternate");
			objectType.add("ProductImplementLinkOcc");
			objectType.add("DELFmiMfgSubstituteCnx");
			objectType.add("SystemImplementLink");
			
			
		}
		// This flag stays set on the context after the method returns, and getMaterialNeeded reads
		// it to choose the public attribute names.
		context.setCustomData("publicRESTservice", "1");
		List parentsConx = new ArrayList();
        // The bulk lookup queries parent PIDs plus the "from" PIDs of every occurrence path's
        // first connection, and parent types plus each path's last element, both de-duplicated
        // below; the caller's lists are copied first so they are never modified.
        List listUniqueFromPids = new ArrayList(parentPids);
        List listUniqueToTypes = new ArrayList(parentTypes);
        
        for(List<String> pred:predPids) {
            var parentConnection  = NavBusUtil.getNavBusConnectionFromPID(context,pred.get(0));
            var parentFromNbs = parentConnection.getFrom(); 
            String parentFromPid        = NavBusUtil.getPIDFromNavBus(parentFromNbs);
            listUniqueFromPids.add(parentFromPid);
            // The last element of each predecessor path is taken as the "to" type of that path.
            String parentToType = pred.get(pred.size()-1);
            listUniqueToTypes.add(parentToType);
        }
        NavBusUtil.removeDuplicatesFromList(listUniqueToTypes);
        NavBusUtil.removeDuplicatesFromList(listUniqueFromPids);
		    
        // The returned list may mix Map entries (connections) with other objects; only Map entries
        // are matched to parents below, and indexes always refer to positions in mpList.
        List<Object> mpList = getLinksInternal_Bulk(context, listUniqueFromPids, listUniqueToTypes, predPids, objectType, false);
        
		List indexInRefListList      = new ArrayList();
		for (int i=0;i<parentPids.size();i++) indexInRefListList.add(new ArrayList ());
		List indexInInstListList     = new ArrayList();
		for (int i=0;i<parentTypes.size();i++) indexInInstListList.add(new ArrayList ());
		List indexInOccurenceListList= new ArrayList();
		for (int i=0;i<predPids.size();i++) indexInOccurenceListList.add(new ArrayList ());
		
		for (int i=0;i<mpList.size();i++) {
			if (mpList.get(i) instanceof Map) {
				Map mpConnection = (Map) mpList.get(i);
				ctxt.println ("  >>mpConnection raw=" + mpConnection);
				AttributesUtilLWC.prepareAttributesForPublicResponse(context, "from", mpConnection);
				AttributesUtilLWC.prepareAttributesForPublicResponse(context,"to", mpConnection);
				AttributesUtilLWC.prepareAttributesForPublicResponse(context,ctxt, mpConnection);
				ctxt.println ("  >>mpConnection public=" + mpConnection);
				
				// look at from
				if (mpConnection.containsKey("from")) {
					Map mpEnd = (Map) mpConnection.get("from");
					if (mpEnd.containsKey("physicalid")) {
						Object physicalidFrom = (Object) mpEnd.get("physicalid");
						if (physicalidFrom!=null && physicalidFrom instanceof String) {
							boolean found = false;
							for (int j=0;j<parentPids.size();j++) {
								// index =  j of parent , i of child
								if ( parentPids.get(j).equals(physicalidFrom)) {
									((List)indexInRefListList.get(j)).add(i);
									found = true; 
								}
							}
							if (!found) {
								// index =  j of parent , i of child
								for (int j=0;j<parentTypes.size();j++) {
									if ( parentTypes.get(j).equals(physicalidFrom)) ((List)indexInInstListList.get(j)).add(i);
									
								}
							} 
						} else if (physicalidFrom!=null && physicalidFrom instanceof List) {
							List listPhysicalidFrom = (List)physicalidFrom;
							for (int j=0;j<predPids.size();j++) {
								List predListPhysicalidFrom = (List)predPids.get(j);
								if (predListPhysicalidFrom.size()==listPhysicalidFrom.size()) { 
									boolean same = true;
									for (int k=0;k<predListPhysicalidFrom.size();k++) {
										if (!predListPhysicalidFrom.get(k).equals(listPhysicalidFrom.get(k))) {
											same = false;
											break;
										}
									}
									if (same) {
										// index =  j of parent , i of child
										((List)indexInOccurenceListList.get(j)).add(i);	
									}
								}
							}
						}
					}
				}
			}
		}
		ctxt.println ("indexInRefListList = " + indexInRefListList, XLogger.Level.DEBUG);
		// The result is flat and positional: first one list per parentPids entry, then one per
		// parentTypes entry, then one per predPids entry, so its size is the sum of the three
		// input sizes. Each inner list may be empty.
		for (int i=0;i<indexInRefListList.size();i++) {
			List connectionsList = new ArrayList ();
			List indexList = (List)indexInRefListList.get(i);
			for (int j=0;j<indexList.size();j++) {
				int index = (int)indexList.get(j);
				connectionsList.add(mpList.get(index));
			}
			parentsConx.add(connectionsList);
		}
		
		ctxt.println ("indexInInstListList = " + indexInInstListList, XLogger.Level.DEBUG);
		for (int i=0;i<indexInInstListList.size();i++) {
			List connectionsList = new ArrayList ();
			List indexList = (List)indexInInstListList.get(i);
			for (int j=0;j<indexList.size();j++) {
				int index = (int)indexList.get(j);
				connectionsList.add(mpList.get(index));
			}
			parentsConx.add(connectionsList);
		}
		
		ctxt.println ("indexInOccurenceListList = " + indexInOccurenceListList, XLogger.Level.DEBUG);
		for (int i=0;i<indexInOccurenceListList.size();i++) {
			List connectionsList = new ArrayList ();
			List indexList = (List)indexInOccurenceListList.get(i);
			for (int j=0;j<indexList.size();j++) {
				int index = (int)indexList.get(j);
				connectionsList.add(mpList.get(index));
			}
			parentsConx.add(connectionsList);
		}
   
		ctxt.println ("Leaving RelationNavUtil.getConnectionsPublic...");


		return parentsConx;
	}
    
    /**
     * Method to return a List of List<List<String> objects, where:
     * 1- The "outer" List will hold one entry per group of Assignment
     *    filters returned for the input List of PIDs  
     * 2- Each "inner" List will be of size "M" representing the Assignment 
     *    filters of the corresponding input object
     * 3- Each Group of Assignment Filters is now a List of List<String> objects
     *    containing the PIDs of each Assignment Filter Filtering Object 
     */
    public static List<List<List<String>>> 
    getAssignmentFiltersFromList(WebServiceContext context, List<String> inputPIDsList) 
    throws Exception {
    
        List<List<List<String>>> prdAsgFitersList = new ArrayList<List<List<String>>>();

        List<INavBusObject> inputNbList = new ArrayList<INavBusObject>(inputPIDsList.size());

        for(String pid: inputPIDsList) {
            INavBusObject manufProdNb = NavBusUtil.getNavBusObjectFromPID(context,  pid);
            inputNbList.add(manufProdNb);
        }
        
        IMBOMNavigationServices navSvc = MBOMServicesProvider.getNavigationServices();
        
        // All expansion flags are off, so only the pointed objects are returned and turned into
        // PIDs, not expanded data.
        boolean[] doExpand = { false, false, false, false, false };
     
        List<LinkRelationInformation> fltrsForInputNbList =
                navSvc.getAssignmentFiltersFromList(context.getContext(),  inputNbList, doExpand);

        // A null answer from the services gives an empty outer list, not one entry per input PID.
        if(fltrsForInputNbList != null) {
            for(LinkRelationInformation oneGrpOfPrdAfNb: fltrsForInputNbList) {
                List<List<INavBus>> fltrDataForOneproduct = oneGrpOfPrdAfNb.getPointedObjects();
                List<List<String>> oneGrpOfPrdAfPid = new ArrayList<List<String>>();
                
                for(List<INavBus> nbList: fltrDataForOneproduct) {
                    List<String> ptPids = new ArrayList<String>();
                    for(INavBus nbObj: nbList) {
                        ptPids.add(NavBusUtil.getPIDFromNavBus(nbObj));
                    }
                    oneGrpOfPrdAfPid.add(ptPids);
                }
                prdAsgFitersList.add(oneGrpOfPrdAfPid);
            }
        }        
        return(prdAsgFitersList);
    }
    

	public static void getPIDsOfSystemsScopedToMfgItems(WebServiceContext context, List<String> syncItemList, List<String> systemPIDList) {
		getPIDsOfScopedObjects(context, syncItemList, systemPIDList);
	}

	public static void getPIDsOfMfgItemsScopedToSystems(WebServiceContext context, List<String> syncItemList, List<String> mfgItemPIDList) {
		getPIDsOfScopedObjects(context, syncItemList, mfgItemPIDList);
	}

	private static void getPIDsOfScopedObjects(WebServiceContext context, List<String> syncItemList, List<String> scopeObjectPIDList) {
		LogContext ctxtl = context.getLogContext();
		ctxtl.println("Entering getPIDsOfScopedObjects...Start");
		// Results are only appended to the caller's list; every early return leaves it untouched,
		// and all failures are logged and swallowed, so callers cannot tell an error from an empty
		// result.
		if(syncItemList.isEmpty()) return;
		try {
			List<INavBusObject> syncItemNavBusObjectFromPIDList = null;
			syncItemNavBusObjectFromPIDList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, syncItemList);

			if(syncItemNavBusObjectFromPIDList.size() <= 0) return;
			
			boolean isSystem = false, isProcess = false;
			// The direction is decided by the first object whose type is process or system; a
			// mixed list is navigated as that one kind. If neither kind is found, both flags stay
			// false and the empty link group returns early.
			for(INavBusObject syncItem : syncItemNavBusObjectFromPIDList){
				String type = NavBusUtil.getTypeFromNavBus(syncItem);
				if(TypesUtil.isProcessReferenceType(context,type)){
					isProcess = true;
					break;
				}else if(TypesUtil.isSystemReferenceType(context,type)){
					isSystem = true;
					break;
				}
			}
			IPLMDictionaryPublicFactory publicFactory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicClassItf mfgProdPlanningClassItf =  publicFactory.getDictionary().getClass(context.getContext(),"MfgProductionPlanning");
			
			ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = 
					CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
			List<List<INavBusObject>> implLinkGroup = new ArrayList<>();
			// Systems are navigated as the implementing side and processes as the implemented
			// side; the expansion step below uses the opposite direction to reach the objects at
			// the other end of each link.
			if(isSystem){
				implLinkGroup=commonImplementLinkNavigationItf.getImplLinksFromImplementingReference(context.getContext(), mfgProdPlanningClassItf, syncItemNavBusObjectFromPIDList);
			} else if(isProcess) { 
				implLinkGroup=commonImplementLinkNavigationItf.getImplLinksFromImplementedReference(context.getContext(), mfgProdPlanningClassItf, syncItemNavBusObjectFromPIDList);
			}
			
			if(implLinkGroup.size() <= 0) return; 
			
			// Step 1
			// returns list of all the links 
			List<INavBusObject> linksList = NavBusUtil.getCancatNavBusObjectListFromListOfList(implLinkGroup);			
			if(linksList.size() <= 0) return;

			List<LinkRelationInformation> linkRelatonInfoList = new ArrayList();
			boolean[] doExpand = { true, false, false };
			if (isSystem) {
				linkRelatonInfoList = commonImplementLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(),
						linksList, doExpand);
			} else if (isProcess) {
				linkRelatonInfoList = commonImplementLinkNavigationItf.getImplementingFromListOfLinks(context.getContext(),
						linksList, doExpand);
			}

			if (linkRelatonInfoList.size() <= 0)
				return;

			List<INavBusObject> scopedObjectsList = new ArrayList();
			NavBusUtil.getLinksNLinkedObjects(linksList, linkRelatonInfoList, scopedObjectsList);

			if (scopedObjectsList.size() <= 0) {
				return;
			} else {
				scopeObjectPIDList.addAll(NavBusUtil.getPIDsFromListOfNavBus(scopedObjectsList));
			}
		}catch(WebApplicationException nfe){
			ctxtl.println("   >>> WebApplicationException <<<");
		} catch (Exception e) {
			ctxtl.println("   >>> Exception <<<" + e.getMessage());
		} finally{
			ctxtl.println("Entering getPIDsOfScopedObjects...End");
		}
	}

	public static List<INavBusObject> getCapableRscLinkNavBusObjectForSystemOrOperation(WebServiceContext context, INavBusObject nbSystemOrOperation) throws CommonWebException, Exception {
		
		List<INavBusObject> objectList = Arrays.asList(nbSystemOrOperation);
		ICapableAllocatedRscNavItf capableRscNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

		// The same filter array instance is shared by every object, so changing one entry affects
		// all of them.
		boolean[] filterList = {false,true,false,false};

		List<boolean[]>filterByObjects = new ArrayList<boolean[]>();
		for(int i=0; i< objectList.size(); i++) {
		  filterByObjects.add(filterList);
		}

		List<Map<String,List<INavBusObject>>> capableLinksObjectList =  capableRscNavItf.getAllocatedAndCapableResourceLinks(context.getContext(), objectList, filterByObjects);

		//Filter capable resources
		List<INavBusObject> filteredObjectList = new ArrayList();
		// Only the single input object's entry is read; the "PrimaryCapableResource" list may be
		// absent, which yields an empty result.
		List<INavBusObject> capableLinkObjects = capableLinksObjectList.get(0).get("PrimaryCapableResource");
		if(capableLinkObjects != null) {
			for(int i=0; i< capableLinkObjects.size(); i++) {
				INavBusObject eachCapableLinkObject = capableLinkObjects.get(i);
				String typeOfObj = NavBusUtil.getTypeFromNavBus(eachCapableLinkObject);
				// Only capable-resource links of type DELAsmProcessCanUseCnx are kept, compared
				// ignoring case.
				if(typeOfObj.equalsIgnoreCase("DELAsmProcessCanUseCnx")) {
					filteredObjectList.add(eachCapableLinkObject);
				}
			}
		}
		return filteredObjectList;
	}

	public static INavBusObject getScopeConnectionFromImplementingAndImplementedIDs(WebServiceContext context,
			String implementingMfgProcessPID, String implementedMfgManuItemPID) throws Exception {
		
		INavBusObject scopeConnection= null;
		List<INavBusObject> listOfMfgPrdPlanningObject= NavBusUtil.getListOfNavBusObjectsFromPIDs(context, Arrays.asList(implementingMfgProcessPID));
		IPLMDictionaryPublicFactory publicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf mfgProdPlanningClassItf =  publicFactory.getDictionary().getClass(context.getContext(),"MfgProductionPlanning");
		ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		List<List<INavBusObject>> implementingMfgProcessImplLinks=commonImplementLinkNavigationItf.getImplLinksFromImplementingReference(context.getContext(), mfgProdPlanningClassItf, listOfMfgPrdPlanningObject);
		if(implementingMfgProcessImplLinks.isEmpty() || implementingMfgProcessImplLinks.size()<=0) {
			return(scopeConnection);
		}
		// When the process has exactly one implement link, that link is returned without checking
		// that it points to the given implemented PID.
		if(implementingMfgProcessImplLinks.get(0).size()==1) {
			scopeConnection= implementingMfgProcessImplLinks.get(0).get(0);
			return(scopeConnection);
		}
		else {
			List<INavBusObject> implLinks =implementingMfgProcessImplLinks.get(0);
			boolean[] doExpand = { false, false, false };
			List<LinkRelationInformation> implLinkInfoList=  commonImplementLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(), implLinks, doExpand);
			for(int i=0;i<implLinkInfoList.size();i++) {
				// Each link's information is assumed to line up by index with implLinks and to
				// have at least one pointed object; its first pointed object is compared with the
				// requested PID, and the first match wins. No match leaves the result null.
				INavBus eachImplementedObject = implLinkInfoList.get(i).getPointedObjects().get(0).get(0); 
				if(NavBusUtil.getPIDFromNavBus(eachImplementedObject).equals(implementedMfgManuItemPID)) {
					scopeConnection= implLinks.get(i);
					break;
				}
			}
		}
		return(scopeConnection);

	}

}
