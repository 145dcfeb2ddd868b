package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PPRContext.services.IPPRContextManagementProvider;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMHistorizationLinkProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxNavItf;
import com.lanvebex.vplm.ProcessHowToCnx.services.ProcessHowToCnxProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Helpers that gather connection information for navigation objects from processes,
// historization links, capable resources, PPR context and requirements.
public class RelationNavUtilLWC
{

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Fill connections from each resource to the processes it is capable for
  ////////////////////////////////////////////////////////////////////////////////////////////
  private static void fillRealizedSystemConnsInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception {

    // get the processes of each source resource
    List<List<INavBusObject>> realizedProcesses = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf().GetProcessFromOrgResource(context.getContext(),
        inSourceObjects);

    // realizedProcesses is parallel to inSourceObjects, so srcIdx must advance on every pass,
    // including sources with no processes, or later sources would read another source's list.
    int srcIdx = 0;
    for (INavBus oSrcBusObject : inSourceObjects) {
      // for each source bus object, get realized list
      List<INavBusObject> orgRealizedProcesses = realizedProcesses.get(srcIdx);
      if ((orgRealizedProcesses != null) && (orgRealizedProcesses.size() > 0)) {
        List<INavBus> sourceLinksObjectList = new ArrayList<INavBus>();
        // The processes are copied into an INavBus list because the fill helper takes that type.
        sourceLinksObjectList.addAll(orgRealizedProcesses);
        fillArrayConnsForRefLinks_WithFakeLinkID(context, outConnsInfo, false, oSrcBusObject, "CapableResourcesStructureLink",
            sourceLinksObjectList);
      }
      srcIdx++;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Fill connections from each source reference to the targets of its historization links
  ////////////////////////////////////////////////////////////////////////////////////////////
  private static void fillOriginateFromConnsInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception, CommonWebException {

    IMBOMHistorizationLinkNavItf oMBOMLinkNavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

    // get the ref object from target BO
    boolean[] optionsAttributes = { true, false, false };

    // The returned outer list is parallel to inSourceObjects. srcIdx below must stay in step with
    // the loop.
    List<List<INavBus>> outTargetLinksObjectList = oMBOMLinkNavItf.getHistorizationLinksFromSourceReference(context.getContext(), inSourceObjects);
    int srcIdx = 0;
    for (INavBusObject oSrcBusObject : inSourceObjects) {

      List<INavBus> links = new ArrayList<INavBus>();
      // The links are copied so that the list passed on to the fill call is separate from the
      // navigation result.
      links.addAll(outTargetLinksObjectList.get(srcIdx));
      // link list can be empty
      if (!links.isEmpty()) {
        List<INavBus> linkedObjList = oMBOMLinkNavItf.getTargetReferencesFromListOfHistorizationLinks(context.getContext(), outTargetLinksObjectList.get(srcIdx),
            optionsAttributes);
        List<INavBus> linkedObjects = NavBusUtil.getLinkedObjects(linkedObjList);
        // The direction flag is true because these links are followed from their source side
        // toward their targets.
        fillArrayConnsForRefLinks_WithLinkAtts(context, outConnsInfo, true, oSrcBusObject, links, linkedObjects);
      }
      srcIdx++;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Fill connections from each target reference to the sources of its historization links
  ////////////////////////////////////////////////////////////////////////////////////////////
  private static void fillOriginateOfConnsInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception, CommonWebException {

    IMBOMHistorizationLinkNavItf oMBOMLinkNavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

    // get the ref object from source BO
    boolean[] optionsAttributes = { true, false, false };

    // The result has one link list per source, in source order, read through srcIdx.
    List<List<INavBus>> outSourceLinksObjectList = oMBOMLinkNavItf.getHistorizationLinksFromTargetReference(context.getContext(), inSourceObjects);
    int srcIdx = 0;
    for (INavBusObject oSrcBusObject : inSourceObjects) {

      List<INavBus> links = new ArrayList<INavBus>();
      links.addAll(outSourceLinksObjectList.get(srcIdx));
      // link list can be empty
      if (!links.isEmpty()) {
        List<INavBus> linkedObjList = oMBOMLinkNavItf.getSourceReferencesFromListOfHistorizationLinks(context.getContext(), outSourceLinksObjectList.get(srcIdx),
            optionsAttributes);
        List<INavBus> linkedObjects = NavBusUtil.getLinkedObjects(linkedObjList);
        // The direction flag is false here, the opposite of the originate-from case, because these
        // links are followed from their target side.
        fillArrayConnsForRefLinks_WithLinkAtts(context, outConnsInfo, false, oSrcBusObject, links, linkedObjects);
      }
      srcIdx++;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Fill the connections from each source to the sources of its primary
  // capable resource links, then the connections from each primary link to
  // its secondary capable resources.
  ///////////////////////////////////////////////////////////////////////////////
  private static void fillProcessCanUseOfConnsInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception, CommonWebException {

    ICapableAllocatedRscNavItf oResourceNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

    List<INavBus> links = null;
    List<INavBus> linkedObjects = null;
    List<INavBus> tempLinks = null;
    List<INavBus> primaryLinks = null;
    List<INavBus> allPrimaryLinks = new ArrayList<INavBus>();

    // Prepare the linkedObjects
    for (INavBusObject oSrcBusObject : inSourceObjects) {
      links = null;
      linkedObjects = null;

      List<List<INavBus>> inSourceObjectList = new ArrayList<List<INavBus>>();
      // The navigation call takes one list per source. Each source is wrapped alone, so the result
      // is read at index 0.
      inSourceObjectList.add(Arrays.asList((INavBus) oSrcBusObject));
      List<List<INavBus>> outTargetLinksObjectList = oResourceNavItf.getPrimaryLinkFromTargetResources(context.getContext(), inSourceObjectList);
      if ((outTargetLinksObjectList != null) && outTargetLinksObjectList.size() > 0) {
        primaryLinks = new ArrayList<INavBus>();
        primaryLinks.addAll(outTargetLinksObjectList.get(0));
        // Primary links from every source are gathered so that the secondary lookup below runs
        // once for all of them. results.get(i) then matches allPrimaryLinks.get(i).
        allPrimaryLinks.addAll(outTargetLinksObjectList.get(0));
        if ((primaryLinks != null) && primaryLinks.size() > 0) {
          List<INavBus[]> outSourceObjectList = oResourceNavItf.getSourceFromLink(context.getContext(), primaryLinks);

          links = new ArrayList<INavBus>();
          linkedObjects = new ArrayList<INavBus>();
          // Each pair holds the link at [0] and the object it points from at [1]. Both lists
          // therefore stay index-aligned for the fill call.
          for (INavBus[] outSourceObject : outSourceObjectList) {
            links.add(outSourceObject[0]);
            linkedObjects.add(outSourceObject[1]);
          }
          // This source's rows are built in a local list, so the resource usage step sees only the
          // new rows before they are appended.
          List<Object> lsourceDirectConns = new ArrayList<>();
          fillArrayConnsForRefLinks_WithLinkAtts(context, lsourceDirectConns, false, oSrcBusObject, links, linkedObjects);
          fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, lsourceDirectConns);
          outConnsInfo.addAll(lsourceDirectConns);
        }
      }
    }
    // we have now a list of primary links..
    if (allPrimaryLinks.size() > 0) {
      // Prepare the non-prime direct references
      List<List<INavBus>> results = oResourceNavItf.getSecondaryCapableResLinkList(context.getContext(), allPrimaryLinks);
      for (int i = 0; i < allPrimaryLinks.size(); i++) {
        tempLinks = results.get(i);
        if ((tempLinks != null) && tempLinks.size() > 0) {
          boolean[] optionsAttributes = { true, false, false };
          List<INavBus> linkedObjList = oResourceNavItf.getResourceRefORPathofInstList(context.getContext(), tempLinks, optionsAttributes);

          links = new ArrayList<INavBus>();
          linkedObjects = new ArrayList<INavBus>();
          NavBusUtil.getLinksNLinkedObjects(tempLinks, linkedObjList, links, linkedObjects);

          // Secondary resources are linked from the primary link itself, not from the source
          // object.
          INavBus outtoObjNavBus = allPrimaryLinks.get(i);

          ArrayList<Object> lsourceConnResource = new ArrayList<Object>();
          // out connection has to be connected to primary assignment
          fillArrayConnsForRefLinks_WithLinkAtts(context, lsourceConnResource, true, outtoObjNavBus, links, linkedObjects);

          fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, lsourceConnResource);
          outConnsInfo.addAll(lsourceConnResource);
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Fill the connections of the secondary candidate resource links that
  // are not already in the output, then those of their primary links
  ////////////////////////////////////////////////////////////////////////
  private static void fillSecondaryCandidateResourceLinkInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception, CommonWebException {

    ICapableAllocatedRscNavItf oResourceNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

    List<INavBus> allsecondaryLinks = new ArrayList<INavBus>();

    List<List<INavBus>> be_inSourceObjectList = new ArrayList<List<INavBus>>();
    for (INavBusObject busObj : inSourceObjects) {
      be_inSourceObjectList.add(Arrays.asList((INavBus) busObj));
    }
    // first get the PIDs of the secondary candidate resource links already in the output
    List<String> otherRessourcesPIDS = new ArrayList<String>();
    // This scan runs before anything is added, so it sees only rows produced by earlier fill calls
    // on the same output. Every row is cast to a map, so the output must hold only maps.
    for (int objIterator = 0; objIterator < outConnsInfo.size(); objIterator++) {
      @SuppressWarnings("unchecked")
      Map<String, Object> connObj = (Map<String, Object>) outConnsInfo.get(objIterator);
      if (connObj.containsKey("attributesValue")) {
        @SuppressWarnings("unchecked")
        Map<String, String> connAttributes = (Map<String, String>) connObj.get("attributesValue");
        String ressourcePID = connAttributes.get("PID");
        String ressourceType = connAttributes.get("type");

        // Only rows of type SecondaryCandidateResourceLink count here. Their PIDs are the links
        // that are not reported again.
        if (ressourceType.equals("SecondaryCandidateResourceLink")) {
          otherRessourcesPIDS.add(ressourcePID);
        }
      }
    }

    List<List<INavBus>> allsecondaryTargetLinksObjectList = oResourceNavItf.getSecondaryLinkFromTargetResources(context.getContext(), be_inSourceObjectList);
    for (int objIterator = 0; objIterator < inSourceObjects.size(); objIterator++) {

      INavBusObject oSrcBusObject = inSourceObjects.get(objIterator);
      List<INavBus> secondaryLinks = allsecondaryTargetLinksObjectList.get(objIterator);
      // The links are copied here before the filtering below, so allsecondaryLinks also keeps
      // links whose rows are already in the output. Their primary links are still filtered by PID
      // later on.
      allsecondaryLinks.addAll(secondaryLinks);

      // drop the links that are already in the output
      for (String pid : otherRessourcesPIDS) {
        // PIDs are recomputed on every pass because each removal shifts the positions in
        // secondaryLinks. Only the first link with a given PID is dropped per pass.
        List<String> getTemp = NavBusUtil.getPIDsFromListOfNavBus(secondaryLinks);
        int iter = getTemp.indexOf(pid);
        if (iter >= 0) {
          secondaryLinks.remove(iter);
        }
      }
      if ((secondaryLinks != null) && secondaryLinks.size() > 0) {
        List<INavBusObject> primaryLinks = oResourceNavItf.getPrimaryCapableResLinkList(context.getContext(), secondaryLinks);
        List<INavBus> links = new ArrayList<INavBus>();
        for (INavBus link : secondaryLinks) {
          links.add(link);
        }
        List<INavBus> linkedObjects = new ArrayList<INavBus>();
        for (INavBus primaryLink : primaryLinks) {
          linkedObjects.add(primaryLink);
        }
        ArrayList<Object> lsourceConnResource = new ArrayList<Object>();
        fillArrayConnsForRefLinks_WithLinkAtts(context, lsourceConnResource, false, oSrcBusObject, links, linkedObjects);
        fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, lsourceConnResource);
        outConnsInfo.addAll(lsourceConnResource);
      }
    }

    if (allsecondaryLinks.size() > 0) {
      List<INavBusObject> primaryLinks = oResourceNavItf.getPrimaryCapableResLinkList(context.getContext(), allsecondaryLinks);
      // drop the primary links that are already in the output
      for (int objIterator = 0; objIterator < outConnsInfo.size(); objIterator++) {
        @SuppressWarnings("unchecked")
        Map<String, Object> connObj = (Map<String, Object>) outConnsInfo.get(objIterator);
        if (connObj.containsKey("attributesValue")) {
          @SuppressWarnings("unchecked")
          Map<String, String> connAttributes = (Map<String, String>) connObj.get("attributesValue");
          String ressourcePID = connAttributes.get("PID");
          if (connAttributes.get("type").equals("DELAsmProcessCanUseCnx")) {
            int iter = NavBusUtil.getPIDsFromListOfNavBus(primaryLinks).indexOf(ressourcePID);
            if (iter >= 0) {
              primaryLinks.remove(iter);
            }
          }
        }
      }
      for (INavBusObject primaryLink : primaryLinks) {
        List<INavBus> singleLink = Arrays.asList((INavBus) primaryLink);
        // the second element is the object the primary link starts from
        INavBus oSourceObjectNavBus = oResourceNavItf.getSourceFromLink(context.getContext(), singleLink).get(0)[1];
        boolean[] optionsAttributes = { true, false, false };
        List<INavBus> linkedObjList = oResourceNavItf.getResourceRefORPathofInstList(context.getContext(), singleLink, optionsAttributes);

        List<INavBus> links = new ArrayList<INavBus>();
        List<INavBus> linkedObjects = new ArrayList<INavBus>();
        NavBusUtil.getLinksNLinkedObjects(singleLink, linkedObjList, links, linkedObjects);

        ArrayList<Object> lsourceConnResource = new ArrayList<Object>();
        fillArrayConnsForRefLinks_WithLinkAtts(context, lsourceConnResource, true, oSourceObjectNavBus, links, linkedObjects);
        fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, lsourceConnResource);
        outConnsInfo.addAll(lsourceConnResource);
      }
    }
  }

  // Fill connections from each source object to the MBOMs attached to it in the
  // PPR context, with a fake link ID.
  private static void fillMBOMConnsInfoFromPPRContext(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo,
      String strRelation) throws Exception, CommonWebException {

    context.getLogContext().println("Entering fillMBOMConnsInfoFromPPRContext (LWC)...");

    IPPRContextManagementItf oPPRContextNavItf = IPPRContextManagementProvider.getIPPRContextManagementItf();
    boolean attrValues[] = { true, false, false };
    for (int sourceIdx = 0; sourceIdx < inSourceObjects.size(); sourceIdx++) {
      INavBusObject singleSourceObject = inSourceObjects.get(sourceIdx);

      List<INavBusObject> oLinkedObjectsList = oPPRContextNavItf.getAttachedMBOMs(context.getContext(), singleSourceObject, attrValues);

      // getLinkedObjects turns the attached MBOMs into the target list. Each one is given a fake
      // link ID under strRelation.
      if ((oLinkedObjectsList != null) && (oLinkedObjectsList.size() >= 0)) {
        List<INavBus> inTargetLinkedObjects;

        inTargetLinkedObjects = NavBusUtil.getLinkedObjects(oLinkedObjectsList);

        fillArrayConnsForRefLinks_WithFakeLinkID(context, outConnsInfo, true, singleSourceObject, strRelation, inTargetLinkedObjects);
      }
    } // Source Objects loop
  }

  // Fill connections from each source object to the processes attached to it in the
  // PPR context, with a fake link ID.
  private static void fillSystemConnsInfoFromPPRContext(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo, String strRelation)
      throws Exception, CommonWebException {

    context.getLogContext().println("Entering fillSystemsConnsInfoFromPPRContext (LWC)...");

    IPPRContextManagementItf oPPRContextNavItf = IPPRContextManagementProvider.getIPPRContextManagementItf();
    boolean attrValues[] = { true, false, false };
    for (int sourceIdx = 0; sourceIdx < inSourceObjects.size(); sourceIdx++) {
      INavBusObject singleSourceObject = inSourceObjects.get(sourceIdx);

      List<INavBusObject> oLinkedObjectsList = oPPRContextNavItf.getAttachedProcesses(context.getContext(), singleSourceObject, attrValues);

      // The attached processes become targets connected from the source under strRelation with a
      // fake link ID.
      if ((oLinkedObjectsList != null) && (oLinkedObjectsList.size() >= 0)) {
        List<INavBus> inTargetLinkedObjects;

        inTargetLinkedObjects = NavBusUtil.getLinkedObjects(oLinkedObjectsList);

        fillArrayConnsForRefLinks_WithFakeLinkID(context, outConnsInfo, true, singleSourceObject, strRelation, inTargetLinkedObjects);
      }
    } // Source Objects loop
  }

  /**
   * Fills connections from each source to the requirements reached through its how-to links. Rows
   * for requirement targets then take their name and description from the requirement's own
   * attributes. The first element decides which navigation interface is used for the whole list,
   * so inList must be non-empty and hold one family of types.
   */
  private static void fillRequirementConnsInfoForSource(WebServiceContext context, List<INavBusObject> inList,
      List<Object> outConnsInfo) throws Exception, CommonWebException {
    LogContext logContext = context.getLogContext();
    logContext.println("Entering fillRequirementConnsInfoForSource..");
    IMBOMHowToCnxNavItf oMBOMNavItf = MBOMServicesProvider.getMBOMHowToCnxNavItf();
    IProcessHowToCnxNavItf oProcessNavItf = ProcessHowToCnxProvider.getProcessHowToCnxNavItf();

    List<List<INavBus>> oLinks = null;

    // get navItf based on the object type
    String strType = NavBusUtil.getTypeFromNavBus(inList.get(0));

    if (TypesUtil.isProcessReferenceType(context, strType) || TypesUtil.isServicesReferenceType(context, strType)) {
      oLinks = oMBOMNavItf.getLinksToRequirementFromMBOMReferences(context.getContext(), inList);
    } else if (TypesUtil.isOperationReferenceType(context, strType) || TypesUtil.isSystemReferenceType(context, strType)) {
      oLinks = oProcessNavItf.getLinksToRequirementFromProcessReferences(context.getContext(), inList);
    }

    boolean[] attrValues = { false, false };
    List<List<INavBusObject>> oLinkedObjectsList = null;
    List<INavBus> inLinks;
    List<INavBus> inTargetLinkedObjects;
    // size marks where this source's rows begin in outConnsInfo, so the override loop below
    // touches only rows added for the current source and never rows that were already there.
    int size = outConnsInfo.size();

    for (int j = 0; j < inList.size(); j++) {
      INavBusObject oSingleSourceBusObject = inList.get(j);

      inLinks = new ArrayList<INavBus>();
      // oLinks holds one list per entry of inList, in the same order, so index j selects this
      // source's links. The copy keeps oLinks.get(j) as it was for the target lookup below.
      inLinks.addAll(oLinks.get(j));
      logContext.println(
          String.format("Number of links for source %s are %d", oSingleSourceBusObject.toString(), inLinks.size()));
      // link list can be empty
      if (!inLinks.isEmpty()) {
        if (TypesUtil.isProcessReferenceType(context, strType)) {
          oLinkedObjectsList = oMBOMNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), oLinks.get(j), attrValues);
        } else if (TypesUtil.isOperationReferenceType(context, strType) || TypesUtil.isSystemReferenceType(context, strType)) {
          oLinkedObjectsList = oProcessNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), oLinks.get(j), attrValues);
        }
        inTargetLinkedObjects = NavBusUtil.getLinkedObjects(oLinkedObjectsList);
        fillArrayConnsForRefLinks_WithLinkAtts(context, outConnsInfo, true, oSingleSourceBusObject, inLinks, inTargetLinkedObjects);
      }

      // description and title should be taken directly from requirement
      for (int k = size; k < outConnsInfo.size(); k++) {
        // get the attributes section from each element
        Map<String, Object> objectMap = (Map<String, Object>) outConnsInfo.get(k);
        // Rows are assumed to carry a "to.attributesValue" map. A row without it fails here on the
        // containsKey call.
        Map<String,Object> targetInformation = (Map<String, Object>) objectMap.get("to.attributesValue");
        if (targetInformation.containsKey("PPRTYPE") && targetInformation.get("PPRTYPE").equals("REQUIREMENT")) {
          String strTypeFromTarget = (String) targetInformation.get("type");
          //Override description and title here
          targetInformation.put("PLMEntity.V_Name", targetInformation.get(strTypeFromTarget + ".Title"));
          targetInformation.put("PLMEntity.V_description", targetInformation.get(strTypeFromTarget + ".description"));
        }
      }
      // Moves the start mark past this source's rows, so the next source rewrites only its own
      // additions.
      size = outConnsInfo.size();
    }
  }

  /**
   * Fill connection info for the manufacturing responsibility links of the given
   * processes.
   */
  private static void fillMfgResponsibilityConnsInfoForProcess(WebServiceContext context, List<INavBusObject> inList,
      List<Object> outConnsInfo) throws Exception, CommonWebException {
    IMBOMResponsibilityAuthAndNavItf oMBOMResponsibilityAuthNavItf = MBOMServicesProvider.getMBOMResponsibilityServices();

    List<List<INavBusObject>> oLinks = null;

    // get the list of responsibility links from Operation..
    oLinks = oMBOMResponsibilityAuthNavItf.getResponsibilityCnxsFromSources(context.getContext(), inList);
    // The links are flattened into one list, while inSource repeats the owning source once per
    // link. Entries with the same index in both lists belong together, and a null entry for a
    // source is skipped.
    List<INavBusObject> flatInList = new ArrayList<INavBusObject>();
    List<INavBusObject> inSource = new ArrayList<INavBusObject>();
    for (int index = 0; index < inList.size(); index++) {
      List<INavBusObject> links = oLinks.get(index);
      if (links != null) {
        for (INavBusObject link : links) {
          flatInList.add(link);
          inSource.add(inList.get(index));
        }
      }
    }

    if (flatInList.size() > 0) {
      // The bulk attribute maps come back in flatInList order. Each one becomes the base map of
      // the row for its link.
      List<Map<String, Object>> linkedObjectValues = AttributesUtilLWC.getAttributesByINavBus_bulk(context, flatInList, null);

      List<LinkRelationInformation> linkRelMappedList = null;
      // get the attributes for the links
      boolean[] attrValues = { true, false };
      // The targets are fetched in bulk for the same flat list, so
      // linkRelMappedList.get(linkIndex) matches the link at that index. Only the first pointed
      // object of its first group is used as the TO side.
      linkRelMappedList = oMBOMResponsibilityAuthNavItf.getTargetsFromResponsibilityCnxs(context.getContext(), flatInList, attrValues);
      // Now start building the connections
      for (int linkIndex = 0; linkIndex < flatInList.size(); linkIndex++) {
        INavBusObject singleLinkObject = flatInList.get(linkIndex);

        Map<String, Object> finalOutput = null;
        if (singleLinkObject != null) {
          finalOutput = linkedObjectValues.get(linkIndex);
          // Write the information about the FROM side of the link
          Map<String, Object> tempValues = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(context,
              inSource.get(linkIndex), "from");
          // The from-prefixed placeholders are merged into the link's own attribute map, so that
          // one map describes the link, its source and its target.
          finalOutput.putAll(tempValues);

          // create map for TO from linked object
          Map<String, Object> envTargetObj = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(context,
              linkRelMappedList.get(linkIndex).getPointedObjects().get(0).get(0), "to");
          finalOutput.putAll(envTargetObj);
          // Write the information about the RELATION FROM ---TO side of the link
          String strPIDRel = NavBusUtil.getPIDFromNavBus(singleLinkObject);

          // The link id key depends on the caller: "PID" is used unless the context carries
          // publicRESTservice custom data, in which case "physicalid" is used.
          if (((String) context.getCustomData("publicRESTservice")) == null) {
            finalOutput.put("PID", strPIDRel);
          } else {
            finalOutput.put("physicalid", strPIDRel);
          }
          outConnsInfo.add(finalOutput);
        }
      } // End looping in FlatList (of SourceElt)..
    } // flatInList>0
  }
}
