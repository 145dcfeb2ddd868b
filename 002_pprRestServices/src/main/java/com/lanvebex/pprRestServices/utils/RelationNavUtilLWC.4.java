package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;

import jakarta.ws.rs.WebApplicationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationNavUtilLWC {

	/**
	 * Fills the two output collections and only adds to them, so anything the caller already put
	 * there is kept.
	 */
	public static void getConnectionsAndDocuments(WebServiceContext context
												, List<Object> descriptionArrayList
												, List<String> iGridIdsToInclude
												, boolean populateHierarchical
												, List<Object> out_linksInfos
												, Map<String, Object> out_documentsInfosMap) throws Exception
	{
		LogContext logContext = context.getLogContext();

		ArrayList<String> referencePIDList = new ArrayList<String>();
		ArrayList<String> instancePIDList = new ArrayList<String>();
		
		// Each description entry must hold an "attributesValue" map with a "PID". An entry with
		// "isInstanceOf" counts as an instance, and any other entry counts as a reference.
		getRefNInstPIDsFromDescArray(descriptionArrayList, referencePIDList, instancePIDList);
		
		//Links Infos
    	long now = System.nanoTime();
		// Occurrence paths are not taken from the description, so null is passed for them.
		List<Object> linksInfos = getLinksInternal_Bulk(context, referencePIDList, instancePIDList, null, iGridIdsToInclude, populateHierarchical);
		out_linksInfos.addAll(linksInfos);
		logContext.logTimeReqdForOperation("RelationNavUtilLWC.getLinksInternal_Bulk", now, System.nanoTime());
	     
    	//Documents Infos
		now = System.nanoTime();
	    // Documents are fetched for references only. A null result leaves out_documentsInfosMap
	    // unchanged.
	    Map<String, Object> documentsPerProduct = DocumentNavUtil.getDocuments_bulk(context, referencePIDList);
		if (null != documentsPerProduct)
	    	out_documentsInfosMap.putAll(documentsPerProduct);
	    
		logContext.logTimeReqdForOperation("RelationNavUtilLWC.getDocuments_bulk", now, System.nanoTime());
	}

	/**
	 * Splits the description data into reference PIDs and instance PIDs.
	 * An entry whose attributes contain "isInstanceOf" is an instance.
	 * @param descriptionArrayList the description data, each holding an "attributesValue" map
	 * @param referencePIDList filled with the reference PIDs
	 * @param instancePIDList filled with the instance PIDs
	 */
	private static void getRefNInstPIDsFromDescArray(
			List<Object> descriptionArrayList,
			List<String> referencePIDList, List<String> instancePIDList) {
		for (int iDescriptionData = 0 ; iDescriptionData < descriptionArrayList.size() ; iDescriptionData ++)
   	  {
   		 Map descriptionAsMap = (Map) descriptionArrayList.get(iDescriptionData);
   		 Map<String, Object> attributesOfInstanceMap = (Map<String, Object>) descriptionAsMap.get("attributesValue");
   		 
	   	 // The presence of the key decides the kind, whatever its value, including null.
	   	 if(attributesOfInstanceMap.containsKey("isInstanceOf"))
	   	 {
	   		instancePIDList.add((String)attributesOfInstanceMap.get("PID")); 
	   	 }
	   	 else
	   	 {
	   		referencePIDList.add((String)attributesOfInstanceMap.get("PID"));
	   	 }
	}
	}
   	  
   	  
   	  /** Take lists of reference, instance and occurrence path PIDs and retrieve the related
		 PPR Links.  Returns the "links info". 
		 @param referencePIDList A list  of Reference Product PIDs for which you want the related Links details.
		 @param instancePIDList A list of Instance Product PIDs for which you want the related Links details.
		 @param occurrencePathList  A list of PPR occurrence Paths for which you want the related Links details.
		 @param iGridIdsToInclude Only the links with these iGridIds should be included.  All the related links should be
		 included if this parameter is empty.
		 @return A list of maps describing the Links related to the provided PIDs.
   */
	public static List<Object> getLinksInternal_Bulk(WebServiceContext context, List<String> referencePIDList, List<String> instancePIDList,
													 List<List<String>> occurrencePathList, List<String> iGridIdsToInclude)
		throws Exception
	{
		// Same as the full variant, without hierarchical population
		return getLinksInternal_Bulk(context,  referencePIDList,  instancePIDList,
				 occurrencePathList,  iGridIdsToInclude, false);
	}
	
	/**
	 * Sorts the given references, instances and occurrence paths into one bucket per node type. It
	 * then asks the matching helper for each non-empty bucket and concatenates the results, always
	 * in this order: product, process, system, operation, resource, part, PPR context, work order.
	 * Null or empty inputs are accepted and give an empty list.
	 */
	public static List<Object> getLinksInternal_Bulk(WebServiceContext context, List<String> referencePIDList, List<String> instancePIDList,
		 List<List<String>> occurrencePathList, List<String> iGridIdsToInclude, boolean populateHierarchical)
	throws Exception
	{
		final LogContext logContext = context.getLogContext();
		
		logContext.println("  ");
		logContext.println("  ");
		logContext.println("##### Entering RelationNavUtilLWC.getLinksInternal_Bulk...");
		logContext.println("##### referencePIDList=" + referencePIDList);
		logContext.println("##### instancePIDList=" + instancePIDList);
		logContext.println("##### occurrencePathsList=" + occurrencePathList);
		logContext.println("##### iGridIdsToInclude=" + iGridIdsToInclude);
		/********************/
		/*Sort Nodes/Objects*/
		/********************/
		List<Object> linksInfos = new ArrayList<Object>();
		
		List<INavBusObject> prdNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> mfgNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> woNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> sysNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> opnNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> rscNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> partNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> pprContextNavBusList = new ArrayList<INavBusObject>();

	    logContext.printlnDebug("Debug : referencePIDList = " + referencePIDList);
		if (referencePIDList != null && referencePIDList.size() > 0)
		{
			List<INavBusObject> refNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, referencePIDList);
			
		     for (Iterator<INavBusObject> iterator = refNavBusList.iterator(); iterator.hasNext();)
		     {	 
		    	 INavBusObject refNavBus = (INavBusObject)iterator.next();
		    	 String strReferenceType = NavBusUtil.getTypeFromNavBus(refNavBus);
			     logContext.printlnDebug("Debug : referenceType = " + strReferenceType);
			     // The order of these tests matters because a type may satisfy more than one
			     // predicate. The first match wins, so PPR context is tested before process, and
			     // system before work order.
			     if (TypesUtil.isPPRContextReferenceType(context, strReferenceType))
		    	 {
		    		 pprContextNavBusList.add(refNavBus);
		    	 }
		    	 else if (TypesUtil.isProcessReferenceType(context, strReferenceType))
		    	 {
		    		 mfgNavBusList.add(refNavBus);  
		    	 }
		    	 else if (TypesUtil.isSystemReferenceType(context, strReferenceType))
		    	 {
					 // Work orders that are also system references go to the work order list, not
					 // the system list.
					 if (TypesUtil.isWorkOrderReferenceType(context, strReferenceType))
					 {
						woNavBusList.add(refNavBus);
					 }
					 else
					 {
		    		 	sysNavBusList.add(refNavBus);
					 }
		    	 }
		    	 else if (TypesUtil.isWorkOrderReferenceType(context, strReferenceType)
		    			 || TypesUtil.isExecHeaderOperationReferenceType(context, strReferenceType))
			     {
					 woNavBusList.add(refNavBus);
			     }
		    	 else if (TypesUtil.isOperationReferenceType(context, strReferenceType))
		    	 {
		    		 opnNavBusList.add(refNavBus);
		    	 }
		    	 else if (TypesUtil.isProductReferenceType(context, strReferenceType))
		    	 {
			    	 // Product references are split again by PID: resources and plain products are
			    	 // handled by different fillers.
			    	 boolean bResource = TypesUtil.isRefAResource(context, NavBusUtil.getPIDFromNavBus(refNavBus));	
			    	 if (bResource)
			    	 {
			    		 rscNavBusList.add(refNavBus);
			    	 }
			    	 else
			    	 {
			    		 prdNavBusList.add(refNavBus);
			    	 }
		    	 }
		    	 else if (TypesUtil.isPartReferenceType(context, strReferenceType))
		    	 {
			    	 partNavBusList.add(refNavBus);
		    	 }
		    	 
			     logContext.printlnDebug("Debug : pprContextNavBusList " + pprContextNavBusList);
			     logContext.printlnDebug("Debug : mfgNavBusList " + mfgNavBusList);
			     logContext.printlnDebug("Debug : sysNavBusList " + sysNavBusList);
			     logContext.printlnDebug("Debug : opnNavBusList " + opnNavBusList);
			     logContext.printlnDebug("Debug : rscNavBusList " + rscNavBusList);
			     logContext.printlnDebug("Debug : prdNavBusList " + prdNavBusList);
			     logContext.printlnDebug("Debug : partNavBusList " + partNavBusList);
			     logContext.printlnDebug("Debug : woNavBusList " + woNavBusList);
		     }
		}

		List<INavBusConnection> prdNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> mfgNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> woNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> sysNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> opnNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> rscNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> partNavConnsList = new ArrayList<INavBusConnection>();
		List<INavBusConnection> mfgNavConnPerRefList = new ArrayList<INavBusConnection>();

		Map<String, INavBusConnection> navBusConnPerPidMap = null;
		Set<String> instOrOccPidsSet = new HashSet<String>();
		if (instancePIDList != null)
		{
			instOrOccPidsSet.addAll(instancePIDList);
		}
		// Every PID of every path is looked up, not just the last one, because whole paths are
		// converted to connections further down.
		if (occurrencePathList != null)
		{
			for (List<String> occPaths : occurrencePathList)
			{
				instOrOccPidsSet.addAll(occPaths);
			}
		}
		if (!instOrOccPidsSet.isEmpty())
		{
			
			// The set is copied to a list to give a fixed order for the bulk lookup and the index
			// pairing below.
			List<String> instOrOccPidsList = new ArrayList<String>(instOrOccPidsSet);
			List<INavBusConnection> instOrOccNavBusConnsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, instOrOccPidsList);
			navBusConnPerPidMap = new HashMap<String, INavBusConnection>();
			for (int i = 0; i < instOrOccPidsList.size(); i++)
			{
				// Pairing by index requires the returned connections to follow the order of
				// instOrOccPidsList one for one. The set removes duplicate PIDs first, so a PID
				// shared by an instance and a path is looked up once.
				navBusConnPerPidMap.put(instOrOccPidsList.get(i), instOrOccNavBusConnsList.get(i));
			}
		}
		if (instancePIDList != null && instancePIDList.size() > 0)
		{
			for (String curPid : instancePIDList)
			{
				// The map is never null here: a non-empty instancePIDList has already filled
				// instOrOccPidsSet, so the map was built above.
				INavBusConnection curConn = navBusConnPerPidMap.get(curPid);
				
				String strConnectedNodeType = NavBusUtil.getTypeFromNavBus(curConn.getTo());
				if (TypesUtil.isProcessReferenceType(context, strConnectedNodeType))
		    	{
					mfgNavConnsList.add(curConn);
		    	}
				//Linkage between WorkOrder/Process
				else if (TypesUtil.isWorkOrderReferenceType(context, strConnectedNodeType)
					  || TypesUtil.isExecHeaderOperationReferenceType(context, strConnectedNodeType))
				{
					woNavConnsList.add(curConn);
				}
				else if (TypesUtil.isSystemReferenceType(context, strConnectedNodeType))
		    	{
		    		sysNavConnsList.add(curConn);
		    	}
				else if (TypesUtil.isOperationReferenceType(context, strConnectedNodeType))
		    	{
					opnNavConnsList.add(curConn);
		    	}
				else if(TypesUtil.isProductReferenceType(context, strConnectedNodeType))
				{
					// Same resource and product split as for references, applied to the object the
					// instance points to.
					boolean bResource = TypesUtil.isRefAResource(context, NavBusUtil.getPIDFromNavBus(curConn.getTo()));
					if (bResource)
				    {
					   rscNavConnsList.add(curConn);
				    }
					else 
					{
					   prdNavConnsList.add(curConn);
					}
				}
				else if(TypesUtil.isPartReferenceType(context, strConnectedNodeType))
				{
					partNavConnsList.add(curConn);
				}
			}
		}
		
		List<List<INavBusConnection>>  opnPathConnsList = null;
		if (null != occurrencePathList && occurrencePathList.size() > 0)
		{
			opnPathConnsList = new ArrayList<List<INavBusConnection>>();
			// Classify per type by looking at the type of the last connection.
			for (List<String> curPathLst : occurrencePathList)
			{
				// A path is classified by its last PID only. For a path [c1, c2, c3], the type of
				// the object c3 points to decides whether the whole path is kept.
				INavBusConnection tmpConn = navBusConnPerPidMap.get(curPathLst.get(curPathLst.size() -1));
				String strConnectedNodeType = NavBusUtil.getTypeFromNavBus(tmpConn.getTo()); 
				// Paths ending on anything other than an operation or a system reference are
				// dropped and take no part in the link lookup.
				if (TypesUtil.isOperationReferenceType(context, strConnectedNodeType) || TypesUtil.isSystemReferenceType(context, strConnectedNodeType))
				{
					// Convert the path to INavCon
					List<INavBusConnection> navConPath = new ArrayList<INavBusConnection>(curPathLst.size());
					for (String curPid : curPathLst)
					{
						INavBusConnection curConn = navBusConnPerPidMap.get(curPid);
						navConPath.add(curConn);
					}
					opnPathConnsList.add(navConPath);
				}
			}
		}
		
		if (prdNavBusList.size() > 0)
    	{
    	    List<Object> prdLinksList = getProductConnections(context, prdNavBusList, iGridIdsToInclude);
    	    linksInfos.addAll(prdLinksList);
    	}
		
		//Links mfg
		if (mfgNavBusList.size() > 0 || mfgNavConnsList.size() > 0)
    	{
			List<Object> mfgLinksList;
			
    		//Fill mfg ConnsList for specified iMfg
			for ( Iterator<INavBusObject> iterator = mfgNavBusList.iterator(); iterator.hasNext(); )
			{
				INavBusObject mfgNavBus = iterator.next();
				String mfgPID = NavBusUtil.getPIDFromNavBus(mfgNavBus);
				if (!mfgNavConnsList.isEmpty())
 				{
					
					for (int j = 0; j < mfgNavConnsList.size(); j++)
					{
						INavBusConnection mfgNavConn = mfgNavConnsList.get(j);
						String connMfgPID = NavBusUtil.getPIDFromNavBus(mfgNavConn.getTo());
						// On a match the loop breaks before reaching the last-element check, so a
						// reference never gets both a connection and a null.
						if (mfgPID.equals(connMfgPID))
						{
							mfgNavConnPerRefList.add(mfgNavConn);
							break;
						}
						else 
						{
							// A null is added only after the last connection has been compared
							// without a match. This check is by identity, so a connection
							// appearing twice in the list would be matched against its last
							// position.
							if (mfgNavConn == mfgNavConnsList.get(mfgNavConnsList.size() -1))
							{
								mfgNavConnPerRefList.add(null);
							}
						}
					}
				}
    			else
    			{
    				// With no instance connections at all, every reference still gets a null so
    				// the two lists keep the same length.
    				mfgNavConnPerRefList.add(null);
    			}
			}

			mfgLinksList = getProcessConnections(context, mfgNavBusList, mfgNavConnsList, mfgNavConnPerRefList, iGridIdsToInclude, populateHierarchical);
			linksInfos.addAll(mfgLinksList); 
    	}
		
		//Links sys
		logContext.printlnDebug("Debug : sysNavBusList = " + sysNavBusList);
		logContext.printlnDebug("Debug : sysNavConnList = " + sysNavConnsList);

		if (sysNavBusList.size() > 0 || sysNavConnsList.size() > 0)
		{
			List<Object> sysLinksList = getSystemConnections(context, sysNavBusList, sysNavConnsList, iGridIdsToInclude);
			linksInfos.addAll(sysLinksList);
    	}
		
		if (opnNavBusList.size() > 0 || opnNavConnsList.size() > 0)
		{
			List<Object> opnLinksList = getOperationConnections(context, opnNavBusList, opnNavConnsList, opnPathConnsList, iGridIdsToInclude);
			linksInfos.addAll(opnLinksList);
    	}
		
		if (rscNavBusList.size() > 0 || rscNavConnsList.size() > 0)
    	{
    	    List<Object> rscLinksList = getResourceConnections(context, rscNavBusList, rscNavConnsList, iGridIdsToInclude);
    	    linksInfos.addAll(rscLinksList);
    	}
		
		if (partNavBusList.size() > 0 || partNavConnsList.size() > 0)
    	{
    	    // Part instance connections only open this branch. Only the part references are passed
    	    // to getPartConnections.
    	    List<Object> partLinksInfos = getPartConnections(context, partNavBusList, iGridIdsToInclude);
    	    linksInfos.addAll(partLinksInfos);
    	}
		
		// PPR context links come only from references, and instances never fill this list.
		if (pprContextNavBusList.size() > 0) 
        {
    	    List<Object> pprContextLinksInfos = getPPRContextConnections(context, pprContextNavBusList, iGridIdsToInclude);
    	    linksInfos.addAll(pprContextLinksInfos);
        }

		//Links wo
		logContext.printlnDebug("Debug : woNavBusList = " + woNavBusList);
		logContext.printlnDebug("Debug : woNavConnList = " + woNavConnsList);
		
		if (woNavBusList.size() > 0 || woNavConnsList.size() > 0)
    	{
			List<Object> woLinksList = getWorkOrderConnections(context, woNavBusList,woNavConnsList, iGridIdsToInclude);
			linksInfos.addAll(woLinksList);
    	}
		
		// replace placeholders with actual attributes
        AttributesUtilLWC.replacePlaceholdersWithAttributes(context, linksInfos);
		
		logContext.println("##### linksInfos=" + linksInfos);
		
		return linksInfos;
	}

	/**
	 * processResourcePath is split on commas into a single path. Its even positions are objects
	 * and its odd positions are connections, so "o1,c1,o2" gives object, connection, object.
	 */
	public static Map<String, Object> getResourceUsageInternal(WebServiceContext context
			, String processResourcePath //comma separated PIDs, alternating objects and connections
			, String instanceId
			)	throws Exception
	  {
			StringBuilder methodName = new StringBuilder("Entering RelationNavUtilLWC.getResourceUsageInternal...");
			LogContext logContext = context.getLogContext();
			logContext.println(methodName.toString());

			//Sort Nodes/Objects
			String[] attributesName = processResourcePath.split(",");
			// Arrays.asList gives a fixed-size list, which is only read below.
			List<String> pathObj = Arrays.asList(attributesName);

			List<List<String>> pathTemp = new ArrayList<List<String>>(1);
			pathTemp.add(pathObj);
			List<String> instanceIds = new ArrayList<String>(1);
			instanceIds.add(instanceId);

			List<INavBusObject> instancesNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, instanceIds);
			List<List<INavBus>> processResourcePathNBNList = new ArrayList<List<INavBus>>();
			for (List<String> pp : pathTemp)
			{
				List<INavBus> PPNBNList = new ArrayList<INavBus>();
				// Even positions hold objects, odd positions hold connections
				for (int i=0; i < pp.size(); i++)
				{
					INavBus nbnObj = null;
					String piID = pp.get(i);
					// The parity of the index decides how a PID is resolved, so the path must
					// start with an object.
					if (i % 2 == 0)
					{
						nbnObj = NavBusUtil.getNavBusObjectFromPID(context, piID);
					}
					else 
					{
						nbnObj = NavBusUtil.getNavBusConnectionFromPID(context, piID);
					}
					PPNBNList.add(nbnObj);
				}
				processResourcePathNBNList.add(PPNBNList);
			}

      //GetRscPositioning Nav
      List<Object> objects = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf().GetRscUsageFromCapableRscLink(context.getContext(), instancesNavBusList, processResourcePathNBNList);

		Map<String, Object> resourceUsage = new HashMap<String, Object>();
		// The result is matched to instanceIds by index. A null usage is skipped, so the map holds
		// only instances with a usage.
		for (int i=0; i < objects.size(); i++)
       { 
    		INavBusConnection navBusObj = (INavBusConnection)objects.get(i);
    		if(navBusObj!=null)
    		{
		      String usagePID = NavBusUtil.getPIDFromNavBus(navBusObj);
		      String instanceId1 = instanceIds.get(i);
		      resourceUsage.put(instanceId1,usagePID);
    		}
       }
			logContext.println("Leaving RelationNavUtilLWC.getResourceUsageInternal...");

			return resourceUsage;
	  }//::getResourceUsage
	 
	/*
	 * Get Resource Details from reference ids
	 */
	public static List<Object> getResourceDeatilLinkBulkInternal(WebServiceContext context,
			List<List<String>> processResourcePath, List<String> instanceIds,
			Map<String, Object> infoMap) throws WebApplicationException, Exception 
	{
		final LogContext logContext = context.getLogContext();
		  String methodName = "Entering getResourceDetailsBulkInternal ...";
		  logContext.println( methodName);

		List<INavBusObject> instancesNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, instanceIds);
		List<List<INavBus>> processResourcePathNBNList = new ArrayList<List<INavBus>>();
		for (List<String> pp : processResourcePath)
		{
			List<INavBus> PPNBNList = new ArrayList<INavBus>();
			// Even positions hold objects, odd positions hold connections
			for (int i=0; i < pp.size(); i++)
			{
				INavBus nbnObj = null;
				String piID = pp.get(i);
				if (i % 2 == 0)
				{
					nbnObj = NavBusUtil.getNavBusObjectFromPID(context, piID);
				}
				else 
				{
					nbnObj = NavBusUtil.getNavBusConnectionFromPID(context, piID);
				}
				PPNBNList.add(nbnObj);
			}
			processResourcePathNBNList.add(PPNBNList);
		}

		//GetRscPositioning Nav
		List<List<INavBusObject>> objects = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf().GetRscLinkDetailsFromCapableRsc(context.getContext(), instancesNavBusList, processResourcePathNBNList);			

		List<Object> resList = new ArrayList<Object>();

		// Runs over the provider result, using index i into both input lists, so those lists must
		// be at least as long as the result.
		for (int i = 0; i < objects.size(); i++) 
	    {
			// Get the paths related to these objects in order to retrieved the required connections.
			List<INavBus> curObjPaths = processResourcePathNBNList.get(i);

			INavBusObject navBusObj = instancesNavBusList.get(i);
			fillArrayConnsForResourceDetail_WithLinkAtts(context, resList, curObjPaths, objects.get(i), navBusObj);
	   }

		return resList;
	}

	/**
	 * Fill array list of connection for Resource detail scenario
	 * @param resList 
	 * @param listOfOccurrencePathNavBus
	 * @param listOfObjects
	 * @param iNavBusLastUpObject
	 * @throws Exception
	 */
	private static void fillArrayConnsForResourceDetail_WithLinkAtts(WebServiceContext context
			, List<Object> resList
			, List<INavBus> listOfOccurrencePathNavBus
			, List<INavBusObject> listOfObjects
			, INavBus iNavBusLastUpObject
			) throws Exception 
	{
		// Adds nothing when the path, the object list or the upper object is missing, or when the
		// object list is empty.
		if(listOfOccurrencePathNavBus ==null || listOfObjects ==null || listOfObjects.size()<=0 ||iNavBusLastUpObject == null)
			return;

		String fromObj = "from";
		String toObj = "to";
		// Link attributes on the "from" side come from the last element of the occurrence path,
		// and the "to" side comes from the upper object.
		Map<String, Object> mapOfLinkAttributesForFrom = AttributesUtilLWC.getAttributesByINavBus(context, listOfOccurrencePathNavBus.get(listOfOccurrencePathNavBus.size()-1), fromObj);
		Map<String, Object> mapOfLinkAttributesForTO = AttributesUtilLWC.getAttributesByINavBus(context, iNavBusLastUpObject, toObj);
		for(int ipc = 0; ipc<listOfObjects.size();ipc++)
		{
			Map<String, Object> mapFrom = AttributesUtilLWC.getAttributesByINavBus(context, listOfObjects.get(ipc), null);
	        // The link attributes overwrite any equal keys from the object's own attributes, and
	        // the "to" attributes overwrite the "from" ones.
	        mapFrom.putAll(mapOfLinkAttributesForFrom);
	        mapFrom.putAll(mapOfLinkAttributesForTO);
	        // "from.PID" holds the PIDs of the whole path, while "to.PID" holds a single PID.
	        mapFrom.put("from.PID", NavBusUtil.getPIDsFromListOfNavBus(listOfOccurrencePathNavBus));
			mapFrom.put("to.PID", NavBusUtil.getPIDFromNavBus(iNavBusLastUpObject));
			resList.add(mapFrom);
			
		}
	}
	
	/**
	 * Retrieves the related PPR Links for a single reference, instance and/or connection path.
	 * @param fromPid A Reference PID for which you want the related Links details.
	 * @param toPid An Instance PID for which you want the related Links details.
	 * @param connectionPidPath A connection PID path for which you want the related Links details.
	 * @param iGridIdsToInclude Only the links with these iGridIds should be included.
	 * @return A list of maps describing the Links related to the provided PIDs.
	 */
	public static List<Object> getLinksInternal(WebServiceContext context
			, String fromPid, String toPid, List<String> connectionPidPath, List<String> iGridIdsToInclude) throws Exception {

		List<String> listOfFromPid = new ArrayList<String>();
		List<String> listOfToPid = new ArrayList<String>();
		List<List<String>> listOfPath = new ArrayList<List<String>>();
		if(fromPid != null) 
			listOfFromPid.add(fromPid);
		if(toPid !=null)
		{
			listOfToPid.add(toPid);
		}
		if(null!= connectionPidPath && connectionPidPath.size()>0)
			listOfPath.add(connectionPidPath);
		
		List<Object> pprLinkInternal = getLinksInternal_Bulk(context, listOfFromPid, listOfToPid , listOfPath, iGridIdsToInclude);
   		return pprLinkInternal;
    }
	

	
	/**
	 * This method fills the Array list having PPR node-to-resource links list.	 
	 * @param context
	 * @param resourceObjectList
	 * @param resourceRelationList
	 * @param linkTypesList link types to include, all known ones if empty
	 * @throws Exception
	 */
	private static List<Object> getResourceConnections(WebServiceContext context
					                                       ,List<INavBusObject> resourceObjectList
					                                       ,List<INavBusConnection> resourceRelationList
					                                       ,List<String>  linkTypesList
						                                   ) throws Exception {
		final LogContext logContext = context.getLogContext();
		String classname ="getResourceConnections";
	  logContext.println("Entering "+classname+" (LWC)...");

	  //link types to consider
	  List<String> linkTypesToConsider;
	  
	  // linkTypesList must not be null. An empty list enables all five known link types.
	  if(!linkTypesList.isEmpty()) 
		{
    	linkTypesToConsider = new ArrayList<String>(linkTypesList);
		}
	  else //consider ALL known linkTypes
		{
		  linkTypesToConsider = new ArrayList<String>();
		  linkTypesToConsider.add("SystemImplementLink");
		  linkTypesToConsider.add("HistorizationLinkRefRef");
		  linkTypesToConsider.add("HistorizationLinkRefRef_inverse");
		  linkTypesToConsider.add("DELAsmProcessCanUseCnx_inverse");
		  linkTypesToConsider.add("SecondaryCandidateResourceLink_inverse");
		}

	  ArrayList<Object> arrayList = new ArrayList<Object>();

	  //System Resource
    if (linkTypesToConsider.contains("SystemImplementLink") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	fillRealizedSystemConnsInfo(context, resourceObjectList, arrayList);
    }

    //Product Resource (Originate)
	  if (linkTypesToConsider.contains("HistorizationLinkRefRef") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	fillOriginateFromConnsInfo(context, resourceObjectList, arrayList);
    }

	  //Product Resource (Originate of)
	  if (linkTypesToConsider.contains("HistorizationLinkRefRef_inverse") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	fillOriginateOfConnsInfo(context, resourceObjectList, arrayList);
    }

	  //Process/Operation (Product)
	  if (linkTypesToConsider.contains("DELAsmProcessCanUseCnx_inverse") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	fillProcessCanUseOfConnsInfo(context, resourceObjectList, arrayList);
    }

	  //Candidate Resource
	  if (linkTypesToConsider.contains("SecondaryCandidateResourceLink_inverse") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	fillSecondaryCandidateResourceLinkInfo(context, resourceObjectList, arrayList);
    }
	  
    return arrayList;
	}


}
