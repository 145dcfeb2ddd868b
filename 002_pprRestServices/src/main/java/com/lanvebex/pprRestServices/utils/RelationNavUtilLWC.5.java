package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscNavItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.services.PreAssignedRscProvider;
import com.lanvebex.vplm.ProcessImplLink.services.IVPLMWorkOrderImplLinkAndScopeMngtProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IVPLMWorkOrderImplLinkAndScopeMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMExecTimeConstraintNav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessAndWorkOrderNav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMWorkOrderBuildsLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMExecTimeConstraintProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessAndWorkOrderNavProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMWorkOrderBuildsLinkMngtProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the connection list for a set of work order and execution objects by running several
 * navigations in turn (serialization, builds, plannings, time constraints, capable resources,
 * pre-assigned resources, asset context, scope). Each step appends to one shared result list, so
 * the order of the steps is the order of the output.
 */
public class RelationNavUtilLWC 
{

	/**
	 * gridIDs must not be null, because isEmpty is called on it before any null check. An empty
	 * gridIDs with a non-empty workOrderObjects is treated as a request for "DELIsSerializedFrom".
	 * If workOrderObjects is null or empty, the method returns an empty list.
	 */
	public static List<Object> getWorkOrderConnections(WebServiceContext context, List<INavBusObject> workOrderObjects, List<INavBusConnection> workOrderConnections, List<String> gridIDs) throws Exception {
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getSystemConnections (LWC)...");
		logContext.println("RelationNavUtilLWC::getWorkOrderConnections");

		
		List<String> iGridIDs = gridIDs;
		
		// A non-empty gridIDs is copied, so adding to or changing iGridIDs never touches the
		// caller's list.
		if (!iGridIDs.isEmpty()) {
			  iGridIDs = new ArrayList(gridIDs);
			}
			else
			{
			  iGridIDs = new ArrayList<String>();
			if((null != workOrderObjects) && (workOrderObjects.size() > 0))  
				{
		    		iGridIDs.add("DELIsSerializedFrom");
				}
			}

		logContext.printlnDebug("Debug : gridIDs = " + iGridIDs);

	    List<Object> connections = new ArrayList<Object>();

		// Every step below sits inside this guard, so a gridIDs list without "DELIsSerializedFrom"
		// yields an empty result even when work orders are given.
		if ( (iGridIDs.contains("DELIsSerializedFrom")) && (null != workOrderObjects) && ( workOrderObjects.size() > 0)) {
	      IVPLMProcessAndWorkOrderNav processAndWorkOrderNavItf = IVPLMProcessAndWorkOrderNavProvider.getProcessAndWorkOrderNavItf();
	      // Holds work order references as well as the connections where the other objects are used
	      List<INavBus> iSerializedObjects = new ArrayList();
	      logContext.printlnDebug("Debug : iSerializedObjects = " + iSerializedObjects);
	      for (INavBusObject iNavBusObj : workOrderObjects) {
	        if (iNavBusObj == null) continue;
	        logContext.printlnDebug("Debug : iNavBusObj = " + iNavBusObj);
	        logContext.printlnDebug("Debug : getPhysicalid = " + ((IOxIdentifiable)iNavBusObj).getOxid().getPhysicalid());
	        logContext.printlnDebug("Debug : getTypeFromPhysicalid = " + TypesUtil.getTypeFromPhysicalid(((IOxIdentifiable)iNavBusObj).getOxid().getPhysicalid()));
	        List<INavBusConnection> iNavInsts = InstanceNavUtilLWC.whereUsedInternal(context, 
	        		iNavBusObj);
	        // A work order reference is added to iSerializedObjects once for every where-used
	        // instance it has. A reference used in three places appears three times, and later
	        // code indexes this list by position.
	        if (iNavInsts.size() > 0) {
	          for (INavBusConnection navInst : iNavInsts) {
	            // For a work order reference, the instance is not added itself; only a production
	            // plan link from its parent is recorded. For any other type, the instance
	            // connection is kept for the planning lookup.
	            if (TypesUtil.isWorkOrderReferenceType(context, iNavBusObj)) {
	              iSerializedObjects.add(iNavBusObj);

	              logContext.printlnDebug("Debug : navInst.getFrom() = " + navInst.getFrom());
	              fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                connections, true, navInst.getFrom(), "ProductionPlanLink", iNavBusObj); continue;
	            }
	            iSerializedObjects.add(navInst);
	          }
	        }
	      }
	      
	      logContext.printlnDebug("Debug : iSerializedObjects = " + iSerializedObjects);
	      if (iSerializedObjects.size() > 0)
	      {
	        List<INavBusObject> iSerializedRefs = new ArrayList<INavBusObject>();
	        // This keeps only the objects (references) out of iSerializedObjects, dropping the
	        // instance connections. The positions in iSerializedRefs therefore differ from those
	        // in iSerializedObjects.
	        int j = 0;
	        for (int k = iSerializedObjects.size(); j < k; j++)
	        {
	          INavBus instance = (INavBus)iSerializedObjects.get(j);
	          if (!(instance instanceof INavBusObject))
	            continue;
	          iSerializedRefs.add((INavBusObject)instance);
	        }

	        if (iSerializedRefs.size() > 0) {
	          IVPLMWorkOrderBuildsLinkMngt workOrderBuildsLinkMngtItf = IVPLMWorkOrderBuildsLinkMngtProvider.getWorkOrderBuildsLinkMngtItf();

	          if (workOrderBuildsLinkMngtItf != null) {
	        	  logContext.printlnDebug("Debug : workOrderBuildsLinkMngt = " + workOrderBuildsLinkMngtItf);
	        	  List<LinkRelationInformation> rlinkRelatioInfo = new ArrayList();
	            List<LinkRelationInformation> rLinkRelatioInfo = workOrderBuildsLinkMngtItf.retrieveListOfBuildsFromListOfWorkOrder(context.getContext(), iSerializedRefs, true, true);

	            logContext.printlnDebug("Debug : linkRelList = " + rLinkRelatioInfo);
	            // i pairs each returned LinkRelationInformation with iSerializedRefs by position.
	            // This relies on the service answering in input order with one entry per
	            // reference, and i still advances for null entries to keep that pairing.
	            int i = 0;
	        	  if (!rLinkRelatioInfo.isEmpty()) {
	        	      for (Iterator rlinkRelitr = rLinkRelatioInfo.iterator(); rlinkRelitr.hasNext(); ) {
	        	    	  LinkRelationInformation rlinkRelInfo = (LinkRelationInformation)rlinkRelitr.next();
	        	    if (rlinkRelInfo != null) {
	        	      logContext.printlnDebug("Debug : linkRel = " + 
	        	    		  rlinkRelInfo);
	        	      List<List<INavBus>> lstOflstOfpointedObjects = rlinkRelInfo.getPointedObjects();
	        	      logContext.printlnDebug("Debug : lstOflstOfpointedObjects = " + lstOflstOfpointedObjects);
	        	      if ((lstOflstOfpointedObjects != null) && (!lstOflstOfpointedObjects.isEmpty())) {
	        				// One build link is recorded per pointed-object list, all from the
	        				// same source reference at position i.
	        				for (List<INavBus> lstLinkedObjs : lstOflstOfpointedObjects) {
	        		          logContext.printlnDebug("Debug : srcObj = " + (INavBus)iSerializedRefs.get(i));
	        		          logContext.printlnDebug("Debug : lstLinkedObjs = " + NavBusUtil.getLinkedObjects(rlinkRelInfo));
	        		          fillArrayConnsForRefLinks_WithLinkAtts_V2_BuildLink(context, 
	        		            connections, true, (INavBus)iSerializedRefs.get(i), "DELIsGeneratedFromProcessFilteredBy", lstLinkedObjs);
	        		        }
	        	      }
	        	    }
	        	    i++;
	        	  }
	          	}
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	        // Plannings are asked for the full mixed list of references and instance connections,
	        // not only the references.
	        List<LinkRelationInformation> linkRelList = processAndWorkOrderNavItf.getPlanningsFromSerializeds(context.getContext(), iSerializedObjects);
	        logContext.printlnDebug("Debug : plannings = " + linkRelList);
	        if ((linkRelList != null) && (!linkRelList.isEmpty()))
	        {
	          // Here i advances only when a planning entry has a non-empty pointed-object list. A
	          // null or empty entry therefore shifts the pairing with iSerializedObjects and
	          // workOrderObjects for every later entry.
	          int i = 0;
	          for (Iterator localIterator4 = linkRelList.iterator(); localIterator4.hasNext(); ) { LinkRelationInformation linkRelInfo = (LinkRelationInformation)localIterator4.next();
	            logContext.printlnDebug("Debug : linkRelInfo = " + linkRelInfo);

	            if (linkRelInfo != null) {
	              List<List<INavBus>> pointedObjLists = linkRelInfo.getPointedObjects();
	              logContext.printlnDebug("Debug : pointedObjLists = " + pointedObjLists);
	              if ((pointedObjLists != null) && (!pointedObjLists.isEmpty())) {
	                List<INavBus> lstOfPointedObj = (List)pointedObjLists.get(0);
	                if ((lstOfPointedObj != null) && (!lstOfPointedObj.isEmpty())) {
	                  logContext.printlnDebug("Debug : pointedObjList = " + lstOfPointedObj);

	                  boolean isSEO = false;
	                  List<String> reqPredicates = new ArrayList();
	                  reqPredicates.add("ProcessImplementLinkOcc");
	                  reqPredicates.add("SystemImplementLink");
	                  List<List<String>> reqPath = new ArrayList();
	                  List<String> iIds = new ArrayList();
	                  List<String> iSystems = new ArrayList();
	                  // If the first pointed object is a connection, or is not a system or
	                  // operation reference, it is cast to a connection and its target gives the
	                  // system id. The connection id itself is also kept as the instance path.
	                  // Only a system or operation reference goes in directly, with no instance
	                  // id.
	                  if (((lstOfPointedObj.get(0) instanceof INavBusConnection)) || (!TypesUtil.isSystemOrOpeReferenceType(context, (INavBusObject)lstOfPointedObj.get(0))))
	                  {
	                    iSystems.add(((IOxIdentifiable)((INavBusConnection)lstOfPointedObj.get(0)).getTo()).getOxid().getPhysicalid());
	                    iIds.add(((IOxIdentifiable)lstOfPointedObj.get(0)).getOxid().getPhysicalid());
	                  } else {
	                    iSystems.add(((IOxIdentifiable)lstOfPointedObj.get(0)).getOxid().getPhysicalid());
	                  }

	                  logContext.printlnDebug("Debug : referencePIDList = " + iSystems);
	                  logContext.printlnDebug("Debug : instancePIDList = " + iIds);

	                  // This collects the process and system implement links of the planning
	                  // target. reqPath is passed empty and isSEO is always false here.
	                  List<Object> lstOpConnection = 
	                    getLinksInternal_Bulk(
	                    context, 
	                    iSystems, 
	                    iIds, 
	                    reqPath, 
	                    reqPredicates, 
	                    isSEO);

	                  logContext.printlnDebug("Debug : lstOpConnection = " + lstOpConnection);
	                  connections.addAll(lstOpConnection);

	                  // The type test uses workOrderObjects at index i while the source comes from
	                  // iSerializedObjects at index i. These two lists are aligned by position
	                  // only when every work order yields exactly one serialized entry.
	                  if (TypesUtil.isWorkOrderReferenceType(context, (INavBusObject)workOrderObjects.get(i))) {
	                    fillArrayConnsForInstLink_WithFakeLinkID_V2(context, connections, 
	                      true, (INavBus)iSerializedObjects.get(i), "DELIsSerializedFrom", (INavBus)lstOfPointedObj.get(0));
	                  }
	                  else {
	                    fillArrayConnsForInstLink_WithFakeLinkID(context, connections, 
	                      true, iSerializedObjects.get(i), "DELIsSerializedFromOp", lstOfPointedObj);
	                  }
	                  logContext.printlnDebug("Debug : arrayConnections = " + connections);
	                }

	                i++;
	              }
	            }
	          }
	        }

	      }
	      // The time constraint and capable resource steps run for both work order references and
	      // exec header operation references. Null entries are skipped.
	      IVPLMExecTimeConstraintNav execTimeConstraintNavItf = IVPLMExecTimeConstraintProvider.getExecTimeConstraintNavItf();
	      List<INavBusObject> lstExecHeaderOpRef = new ArrayList();
	      for (INavBusObject navBusInst : workOrderObjects) {
	        if ((navBusInst == null) || ((!TypesUtil.isWorkOrderReferenceType(context, navBusInst)) &&
	          (!TypesUtil.isExecHeaderOperationReferenceType(context, navBusInst))))
	          continue;
	        lstExecHeaderOpRef.add(navBusInst);
	      }

	      logContext.printlnDebug("Debug : lstExecHeaderOpRef = " + lstExecHeaderOpRef);

	      if (lstExecHeaderOpRef.size() > 0) {
	        List<INavBus> lstConstrainedInstOp = new ArrayList();
	        Map<INavBusObject, List<INavBus>> lstOfLinksFromConstrained = execTimeConstraintNavItf.getTimeConstraintRelationsFromConstrainedOpe(context.getContext(), lstExecHeaderOpRef);
	        logContext.printlnDebug("Debug : lstOfTCLinksFromConstrained = " + lstOfLinksFromConstrained);
	        if (lstOfLinksFromConstrained.size() > 0) {
	          // Each map key is the constrained operation. Each value holds time constraint
	          // instance links, every one cast to a connection, and their From ends become the
	          // linked operations. The connection list and the operation list stay aligned index
	          // by index.
	          for (Map.Entry TCLinks : lstOfLinksFromConstrained.entrySet()) {
		            List<INavBus> lstConstrainedOp = new ArrayList();
		            List<INavBus> lstOfInstanceTCLinks = new ArrayList();
		            List<INavBus> lstConstrainedInstOpTMP = (List)TCLinks.getValue();
		            logContext.printlnDebug("Debug : lstConstrainedInstOpTMP = " + lstConstrainedInstOpTMP);
		            int m = 0;
		            for (int n = lstConstrainedInstOpTMP.size(); m < n; m++) {
		              lstOfInstanceTCLinks.add((INavBus)lstConstrainedInstOpTMP.get(m));
		              lstConstrainedOp.add(((INavBusConnection)lstConstrainedInstOpTMP.get(m)).getFrom());
		            }

		            logContext.printlnDebug("Debug : lstConstrainedInstOp = " + lstConstrainedOp);

		            fillArrayConnsForRefLinks_WithLinkAtts_V2(context, 
		              connections, false, (INavBus)TCLinks.getKey(), 
		              lstOfInstanceTCLinks, lstConstrainedOp); 
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	        ICapableAllocatedRscNavItf capableAndAllocatedResourceNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

	        // One flag array of four booleans is passed per input operation, so the list length
	        // must match lstExecHeaderOpRef.
	        List<boolean[]> validationFlagList = new ArrayList();

	        for (int ii = 0; ii < lstExecHeaderOpRef.size(); ii++) {
	          validationFlagList.add(new boolean[] { false, true, true, false });
	        }

	        List<Map<String, List>> capRscLinkList = capableAndAllocatedResourceNavItf.getAllocatedAndCapableResourceLinks(context.getContext(), lstExecHeaderOpRef, validationFlagList);

	        logContext.printlnDebug("Debug : capRscLinkList = " + capRscLinkList);
	        if ((capRscLinkList != null) && (!capRscLinkList.isEmpty())) {
	          // ii pairs each result map with lstExecHeaderOpRef by position. This assumes the
	          // service returns one map per input in the same order.
	          for (int ii = 0; ii < capRscLinkList.size(); ii++) {
	            Map<String, List> iCapRscLinkList = (Map)capRscLinkList.get(ii);
	            List<INavBusObject> iPriCapRscList = (List)iCapRscLinkList.get("PrimaryCapableResource");
	            logContext.printlnDebug("Debug : priCapRscList = " + iPriCapRscList);
	            if ((iPriCapRscList != null) && (!iPriCapRscList.isEmpty())) {
	              boolean[] validationFlag = new boolean[2];
	              validationFlag[0] = true;
	              validationFlag[1] = true;

	              for (INavBusObject linkObj : iPriCapRscList) {
	                logContext.printlnDebug("Debug : linkObj = " + linkObj);
	                // Resources are resolved one link at a time, so every resulting path can be
	                // tied back to the single linkObj that produced it.
	                List<LinkRelationInformation> linkRelList = (List<LinkRelationInformation>) (List) capableAndAllocatedResourceNavItf.getResourceRefORPathofInstList(context.getContext(), Arrays.asList(new INavBusObject[] { linkObj }), validationFlag);

	                for (Iterator localIterator7 = linkRelList.iterator(); localIterator7.hasNext(); ) { LinkRelationInformation linkRel = (LinkRelationInformation)localIterator7.next();
	                  logContext.printlnDebug("Debug : linkRel = " + linkRel);
	                  List<List<INavBus>> lstOflstOfpointedObjects = linkRel.getPointedObjects();
	                  logContext.printlnDebug("Debug : lstOflstOfpointedObjects = " + lstOflstOfpointedObjects);

	                  if ((lstOflstOfpointedObjects == null) || (lstOflstOfpointedObjects.size() <= 0))
	                    continue;
	                  for (List<INavBus> refOrInsts : lstOflstOfpointedObjects) {
	                    fillArrayConnsForRefLinks_WithLinkAtts(context, 
	                      connections, true, (INavBus)lstExecHeaderOpRef.get(ii), 
	                      Arrays.asList(new INavBus[] { linkObj }), refOrInsts);
	                  }
	                }
	              }
	            }
	            logContext.printlnDebug("Debug : arrayConnections = " + connections);

	            // Secondary candidate links are handled exactly like primary capable links and add
	            // to the same result list.
	            List<INavBusObject> iSecCapRscList = (List)iCapRscLinkList.get("SecondaryCandidateResourceLink");
	            logContext.printlnDebug("Debug : secCapRscList = " + iSecCapRscList);
	            if ((iSecCapRscList != null) && (!iSecCapRscList.isEmpty())) {
	              boolean[] validationFlag = new boolean[2];
	              validationFlag[0] = true;
	              validationFlag[1] = true;

	              for (INavBusObject linkObj : iSecCapRscList) {
	                logContext.printlnDebug("Debug : linkObj = " + linkObj);
	                List<LinkRelationInformation> linkRelList = (List<LinkRelationInformation>) (List) capableAndAllocatedResourceNavItf.getResourceRefORPathofInstList(context.getContext(), Arrays.asList(new INavBusObject[] { linkObj }), validationFlag);

	                for (Iterator localIterator8 = linkRelList.iterator(); localIterator8.hasNext(); ) { LinkRelationInformation linkRel = (LinkRelationInformation)localIterator8.next();
	                  logContext.printlnDebug("Debug : linkRel = " + linkRel);
	                  List<List<INavBus>> lstOflstOfpointedObjects = linkRel.getPointedObjects();
	                  logContext.printlnDebug("Debug : lstOflstOfpointedObjects = " + lstOflstOfpointedObjects);

	                  if ((lstOflstOfpointedObjects == null) || (lstOflstOfpointedObjects.size() <= 0))
	                    continue;
	                  for (List<INavBus> refOrInsts : lstOflstOfpointedObjects) {
	                    fillArrayConnsForRefLinks_WithLinkAtts(context, 
	                      connections, true, (INavBus)lstExecHeaderOpRef.get(ii), 
	                      Arrays.asList(new INavBus[] { linkObj }), refOrInsts);
	                  }
	                }
	              }
	            }
	          }
	        }

	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	      }

	      IPreAssignedRscNavItf preAssignedRscNavItf = PreAssignedRscProvider.getPreAssignedRscNavItf();
	      // lstWorkCenterOrAsset is only ever assigned and is never read.
	      List<INavBusObject> lstWorkCenterOrAsset = null;

	      List<INavBusObject> lstExecHeaderOperationReference = new ArrayList();
	      // The same all-false flags are shared by the pre-assigned, asset context and scope
	      // lookups below.
	      boolean[] validationFlag = new boolean[2];
	      validationFlag[0] = false;
	      validationFlag[1] = false;
	      // Unlike the earlier filter, this one takes every non-null object that is not a work
	      // order reference, not only exec header operations.
	      for (INavBusObject navBusInst : workOrderObjects) {
	        if ((navBusInst == null) || (TypesUtil.isWorkOrderReferenceType(context, navBusInst)))
	          continue;
	        lstExecHeaderOperationReference.add(navBusInst);
	      }

	      logContext.printlnDebug("Debug : lstExecHeaderOperationReference = " + lstExecHeaderOperationReference);

	      if (lstExecHeaderOperationReference.size() > 0) {
	        lstWorkCenterOrAsset = new ArrayList<INavBusObject>();

	        List<LinkRelationInformation> assignedWCList = preAssignedRscNavItf.getExecPreAssignedResourceLinkTargetListFromSource(context.getContext(), lstExecHeaderOperationReference, validationFlag);

	        logContext.printlnDebug("Debug : assignedWCList = " + assignedWCList);
	        if ((assignedWCList != null) && (!assignedWCList.isEmpty())) {
	          // This counter pairs results with lstExecHeaderOperationReference by position. It
	          // advances only when pointedObjects is non-empty, even if the first list inside is
	          // empty, so a null entry or an entry with no pointed objects shifts the pairing.
	          int iExecHeaderOperationReferenceLen = 0;
	          for (Iterator localIterator1 = assignedWCList.iterator(); localIterator1.hasNext(); ) { LinkRelationInformation assignedWC = (LinkRelationInformation)localIterator1.next();
	            if (assignedWC == null) continue;
	            List<List<INavBus>> tPointedObjArray = assignedWC.getPointedObjects();
	            if ((tPointedObjArray != null) && (!tPointedObjArray.isEmpty())) { 
	              // Only the first target of the first pointed-object list is recorded, as an
	              // AssignedWorkCenterLink.
	              List<INavBus> assignWCObj = (List)tPointedObjArray.get(0);
	              if ((assignWCObj != null) && (!assignWCObj.isEmpty())) {
	                fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                  connections, true, (INavBus)lstExecHeaderOperationReference.get(iExecHeaderOperationReferenceLen), "AssignedWorkCenterLink", 
	                  (INavBus)assignWCObj.get(0));
	                logContext.printlnDebug("Debug : arrayConnections = " + connections);
	              }
	              iExecHeaderOperationReferenceLen++;
	            }
	          }
	        }
	      }
	      List<INavBusObject> lstWorkOrderRef = new ArrayList();
	      for (INavBusObject navBusInst : workOrderObjects) {
	        if ((navBusInst == null) || (!TypesUtil.isWorkOrderReferenceType(context, navBusInst)))
	          continue;
	        lstWorkOrderRef.add(navBusInst);
	      }

	      logContext.printlnDebug("Debug : lstWorkOrderRef = " + lstWorkOrderRef);
	      if (lstWorkOrderRef.size() > 0) {
	        lstWorkCenterOrAsset = new ArrayList<INavBusObject>();

	        List<LinkRelationInformation> assetContextList = preAssignedRscNavItf.getPreAssignedContextTargetList(context.getContext(), lstWorkOrderRef, validationFlag);

	        logContext.printlnDebug("Debug : assetContextList = " + assetContextList);
	        if ((assetContextList != null) && (!assetContextList.isEmpty())) {
	          // This uses the same positional pairing as the work center step, here against
	          // lstWorkOrderRef. A skipped entry shifts every later match.
	          int iWorkOrderRefLen = 0;
	          for (Iterator localIterator2 = assetContextList.iterator(); localIterator2.hasNext(); ) { LinkRelationInformation assetContext = (LinkRelationInformation)localIterator2.next();
	            if (assetContext == null) continue;
	            List<List<INavBus>> tPointedObjArray = assetContext.getPointedObjects();
	            if ((tPointedObjArray != null) && (!tPointedObjArray.isEmpty())) { 
	              List<INavBus> assetContextObjs = (List)tPointedObjArray.get(0);
	              if ((assetContextObjs != null) && (!assetContextObjs.isEmpty())) {
	                fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                  connections, true, (INavBus)lstWorkOrderRef.get(iWorkOrderRefLen), "AssetContextLink", 
	                  (INavBus)assetContextObjs.get(0));
	                logContext.printlnDebug("Debug : arrayConnections = " + connections);
	              }
	              iWorkOrderRefLen++;
	            }
	          }

	        }

	        IVPLMWorkOrderImplLinkAndScopeMngt vplmWorkOrderImplLinkAndScopeMngtItf = IVPLMWorkOrderImplLinkAndScopeMngtProvider.getVPLMWorkOrderImplLinkAndScopeMngtItf();
	        // The scope lookup runs whenever there are work order references, whether or not any
	        // asset context was found.
	        List<LinkRelationInformation> scopeLinkList = vplmWorkOrderImplLinkAndScopeMngtItf.getScopedMBOMFromWorkOrders(context.getContext(), lstWorkOrderRef, validationFlag);

	        logContext.printlnDebug("Debug : scopeLinkList = " + scopeLinkList);
	        if ((scopeLinkList != null) && (!scopeLinkList.isEmpty())) {
	          int iLstWorkRefLen = 0;

	          for (Iterator localIterator3 = scopeLinkList.iterator(); localIterator3.hasNext(); ) { LinkRelationInformation scopeLink = (LinkRelationInformation)localIterator3.next();

	            if (scopeLink != null) {
	              logContext.printlnDebug("Debug : scopeLink = " + scopeLink);
	              List<List<INavBus>> pointedObjLists = scopeLink.getPointedObjects();

	              logContext.printlnDebug("Debug : pointedObjLists = " + pointedObjLists);
	              if ((pointedObjLists != null) && (!pointedObjLists.isEmpty())) {
	                List<INavBus> lstOfPointedObj = (List)pointedObjLists.get(0);
	                logContext.printlnDebug("Debug : pointedObjList = " + lstOfPointedObj);
	                if ((lstOfPointedObj != null) && (!lstOfPointedObj.isEmpty())) {
	                  fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                    connections, true, (INavBus)lstWorkOrderRef.get(iLstWorkRefLen), "PartialProductImplementLink", 
	                    (INavBus)lstOfPointedObj.get(0));
	                }
	                // This advances for every entry with pointed objects, including those with an
	                // empty first list, so those entries still use up a work order position.
	                iLstWorkRefLen++;
	              }
	            }
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	      }
	    }

	  // Returns an empty list when the guard was not met. Otherwise the list holds, in order:
	  // production plan and build links, then planning and serialization links, then time
	  // constraint links, then resource links, then work center, asset context and scope links.
	  return connections;
	}
}
