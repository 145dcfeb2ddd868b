package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxNavItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RelationNavUtilLWC {

  /**
   * Pairs one source reference with at most one resolved resulting-product link;
   * dataMaterializationCnxs holds the key of the data-materialization result map and iNavBusObject
   * the source reference.
   */
  private record ResultingProductInformation(
          INavBusObject dataMaterializationCnxs,
          LinkRelationInformation linkRelationInformation,
          INavBusObject iNavBusObject
  ) {

    /**
     * Placeholder for a source reference that has no matching connection; both link fields stay
     * null, so hasValue() reports false and the entry is dropped later.
     */
    public ResultingProductInformation(INavBusObject iNavBusObject1) {
      this(null, null, iNavBusObject1);
    }

    /**
     * Only linkRelationInformation is tested, so an entry counts as usable even if
     * dataMaterializationCnxs is null.
     */
    public boolean hasValue() {
      return linkRelationInformation != null;
    }

  }

  /**
   * Collects connection descriptions for process references and process instances into one list. A
   * non-empty linkToProviders replaces the default link names outright. An empty linkToProviders
   * picks defaults from which inputs are non-empty.
   */
  private static List<Object> getProcessConnections(WebServiceContext context, List<INavBusObject> inProcessActivities, List<INavBusConnection> inProcessActivityInstances, List<INavBusConnection> inProcessLinks, List<String> linkToProviders, boolean isEnhanced) throws Exception {
    context.getLogContext().println("Entering getProcessConnections (LWC)...");

    List linkNames;
    if (!linkToProviders.isEmpty()) {
      linkNames = new ArrayList(linkToProviders);
    } else {
      linkNames = new ArrayList();
      // Reference-level link names are added only when there are process references.
      // Instance-level names are added only when there are instances, so either input may be null
      // or empty.
      if (null != inProcessActivities && inProcessActivities.size() > 0) {
        linkNames.add("ProductImplementLink");
        linkNames.add("ProcessImplementLink_inverse");
        linkNames.add("DELLmiProductionSystemOutputCnxToMBOM_inverse");
        linkNames.add("DELAsmProcessCanUseCnx");
        linkNames.add("HistorizationLinkRefRef");
        linkNames.add("MfgProcessAlternate");
        linkNames.add("MfgProcessAlternate_inverse");
        linkNames.add("HistorizationLinkRefRef_inverse");
        linkNames.add("ResultingProductLink");
        linkNames.add("PartialProductImplementLink");
        linkNames.add("PartialProcessImplementLink_inverse");
        linkNames.add("DELMfgResponsibilityCnx");
        linkNames.add("PLMReqSpecifyHowToCnx");
        linkNames.add("DELFmiMfgSubstituteCnx");
      }

      if (null != inProcessActivityInstances && inProcessActivityInstances.size() > 0) {
        linkNames.add("ProductImplementLinkOcc");
        // The inverse occurrence link is looked up only in enhanced mode, and only when no
        // explicit link list was given.
        if (isEnhanced) {
          linkNames.add("ProcessImplementLinkOcc_inverse");
        }
      }
    }

    ArrayList result = new ArrayList();
    IMBOMNavigationServices linksNavServices = MBOMServicesProvider.getNavigationServices();
    if (null != inProcessActivities && inProcessActivities.size() > 0) {
      // Each block below runs only if its link name is in the list. The order of blocks sets the
      // order of entries in result, not which ones are found.
      if (linkNames.contains("MfgProcessAlternate")) {
        fillAlternateOfConnsInfo(context, inProcessActivities, result);
      }

      if (linkNames.contains("MfgProcessAlternate_inverse")) {
        fillHasAlternateConnsInfo(context, inProcessActivities, result);
      }

      if (linkNames.contains("DELAsmProcessCanUseCnx")) {
        fillPrimayCapableResConnsForProcess(context, inProcessActivities, result);
      }

      if (linkNames.contains("HistorizationLinkRefRef_inverse")) {
        fillOriginateOfConnsInfo(context, inProcessActivities, result);
      }

      if (linkNames.contains("HistorizationLinkRefRef")) {
        fillOriginateFromConnsInfo(context, inProcessActivities, result);
      }

      Map sourceListCnx;
      List links;
      List linkednavBusObjects;
      List prodSystemLinks;
      List prodSystemdNavBusObjects;
      List nonSystemLiink;
      List nonSystemObj;
      if (linkNames.contains("DELLmiProductionSystemOutputCnxToMBOM_inverse")) {
        IProcessMBOMOrProductOutputCnxNavItf processMBOMOrProductOutputCnxNavItf = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxNavItf();
        Iterator cnx = inProcessActivities.iterator();

        while(cnx.hasNext()) {
          INavBusObject inProcessActivity = (INavBusObject)cnx.next();
          List outputCnx = processMBOMOrProductOutputCnxNavItf.getOutputCnxToMBOMFromTarget(context.getContext(), inProcessActivity);
          if (outputCnx != null && outputCnx.size() > 0) {
            sourceListCnx = processMBOMOrProductOutputCnxNavItf.getSourceFromOutputCnxToMBOM(context.getContext(), outputCnx);
            links = new ArrayList();
            linkednavBusObjects = new ArrayList();
            NavBusUtil.getLinksNLinkedINavBusObjects(context, sourceListCnx, links, linkednavBusObjects);
            prodSystemLinks = new ArrayList();
            prodSystemdNavBusObjects = new ArrayList();
            nonSystemLiink = new ArrayList();
            nonSystemObj = new ArrayList();

            // Production system ports are replaced by their owners
            for(int i = 0; i < linkednavBusObjects.size(); ++i) {
              if (TypesUtil.isProdSystemIOPortType(context, NavBusUtil.getTypeFromNavBus((INavBusObject)linkednavBusObjects.get(i)))) {
                prodSystemLinks.add(links.get(i));
                prodSystemdNavBusObjects.add(linkednavBusObjects.get(i));
              } else {
                nonSystemLiink.add(links.get(i));
                nonSystemObj.add(linkednavBusObjects.get(i));
              }
            }

            List targets = new ArrayList();
            if (prodSystemdNavBusObjects != null && prodSystemdNavBusObjects.size() > 0) {
              // Port objects are swapped for their owners. targets is assumed to keep the order of
              // prodSystemdNavBusObjects, so the appended links still line up with the appended
              // owners.
              targets = MdExpandBaseServicesProvider.getMdExpandBaseServices().getOwnerFromPortList(context.getContext(), prodSystemdNavBusObjects);
            }

            // Non-port pairs come first, then port pairs, with both lists appended in the same
            // order so indices stay aligned.
            nonSystemLiink.addAll(prodSystemLinks);
            nonSystemObj.addAll(targets);
            linkednavBusObjects = nonSystemObj;
            links = nonSystemLiink;

            fillArrayConnsForRefLinks_WithLinkAtts(context, result, false, inProcessActivity, links, new ArrayList(linkednavBusObjects));
          }
        }
      }

      if (linkNames.contains("ProcessImplementLink_inverse")) {
        IPLMDictionaryPublicClassItf dictionaryClass = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
        ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
        links = commonLinksNavItf.getImplLinksFromImplementedReferenceAndInstance(context.getContext(), dictionaryClass, inProcessActivities, inProcessLinks);
        linkednavBusObjects = new ArrayList();
        nonSystemObj = new ArrayList();
        Boolean implementedInSRefBol = false;

        int k;
        INavBusObject linkedNavBusObj;
        // Result k of getImplLinksFromImplementedReferenceAndInstance belongs to
        // inProcessActivities k, which is why the source is read by the same index.
        for(k = 0; k < links.size(); ++k) {
          INavBusObject sourceNavBusObj = (INavBusObject)inProcessActivities.get(k);
          List implementedInLinkList = (List)links.get(k);
          if (implementedInLinkList != null && implementedInLinkList.size() > 0) {
            Iterator implLinkIterator = implementedInLinkList.iterator();

            while(implLinkIterator.hasNext()) {
              linkedNavBusObj = (INavBusObject)implLinkIterator.next();
              // linkednavBusObjects repeats the source once per implement link, so the source and
              // link lists stay the same length.
              linkednavBusObjects.add(sourceNavBusObj);
              nonSystemObj.add(linkedNavBusObj);
              // Once any source is a services reference, usage points are added for every
              // collected link, not only that source's links.
              if (TypesUtil.isServicesReferenceType(context, NavBusUtil.getTypeFromNavBus(sourceNavBusObj))) {
                implementedInSRefBol = true;
              }
            }
          }
        }

        if (nonSystemObj.size() > 0) {
          // Only the first adjacent is searched. The same flag array is reused for the
          // implementing and implemented sides.
          boolean[] adjacentsToSearch = new boolean[]{true, false, false};
          prodSystemLinks = commonLinksNavItf.getImplementingFromListOfLinks(context.getContext(), nonSystemObj, adjacentsToSearch);
          prodSystemdNavBusObjects = new ArrayList();
          // prodSystemdNavBusObjects and nonSystemLiink are filled from nonSystemObj in link
          // order, so entry i of each refers to the same link.
          NavBusUtil.getLinksNLinkedObjects(nonSystemObj, prodSystemLinks, prodSystemdNavBusObjects);
          List implementedLinks = commonLinksNavItf.getImplementedFromListOfLinks(context.getContext(), nonSystemObj, adjacentsToSearch);
          nonSystemLiink = new ArrayList();
          NavBusUtil.getLinksNLinkedObjects(nonSystemObj, implementedLinks, nonSystemLiink);
          fillArrayConnsForRefLinks_WithFakeLinkID(context, result, false, nonSystemLiink, "ProcessImplementLink_inverse", prodSystemdNavBusObjects, null);
          if (implementedInSRefBol) {
            fillUsagePointsForScope(context, result, nonSystemObj);
          }
        }
      }

      if (linkNames.contains("ResultingProductLink")) {
        getResultingProductLinkInfos(context, inProcessActivities, "ResultingProductLink", result, false);
      }

      if (linkNames.contains("PartialProcessImplementLink_inverse")) {
        getPartialScopeLinkInfosMfgItemToHeaderOperation(context, inProcessActivities, result);
      }

      if (linkNames.contains("ProductImplementLink")) {
        boolean[] adjacentsToSearch = new boolean[]{true, false, false};
        List listOfScopedReferences = linksNavServices.getScopedReferencesFromList(context.getContext(), inProcessActivities, adjacentsToSearch);

        // listOfScopedReferences is indexed like inProcessActivities and must be at least as long.
        for(int k = 0; k < inProcessActivities.size(); ++k) {
          INavBus originObj = inProcessActivities.get(k);
          LinkRelationInformation linkRelatiInfo = (LinkRelationInformation)listOfScopedReferences.get(k);
          // getStatusIsSolved is read at index 0 only, so just the first status decides. Unboxing
          // fails if that status is null.
          if (linkRelatiInfo != null && true == (Boolean)((List)linkRelatiInfo.getStatusIsSolved()).get(0)) {
            // Only the first pointed list is passed on as the targets for this origin.
            fillArrayConnsForRefLinks_WithFakeLinkID(context, result, true, originObj, "ProductImplementLink", (List)linkRelatiInfo.getPointedObjects().get(0));
          }
        }
      }

      if (linkNames.contains("PartialProductImplementLink")) {
        boolean[] adjacentsToSearch = new boolean[]{true, false, false};
        List listOfPartScopedReferences = linksNavServices.getPartialScopedReferencesFromList(context.getContext(), inProcessActivities, adjacentsToSearch);

        for(int k = 0; k < inProcessActivities.size(); ++k) {
          INavBus originObj = inProcessActivities.get(k);
          LinkRelationInformation linkRelatiInfo = (LinkRelationInformation)listOfPartScopedReferences.get(k);
          if (linkRelatiInfo != null && true == (Boolean)((List)linkRelatiInfo.getStatusIsSolved()).get(0)) {
            fillArrayConnsForRefLinks_WithFakeLinkID(context, result, true, originObj, "PartialProductImplementLink", (List)linkRelatiInfo.getPointedObjects().get(0));
          }
        }
      }

      if (linkNames.contains("DELMfgResponsibilityCnx")) {
        fillMfgResponsibilityConnsInfoForProcess(context, inProcessActivities, result);
      }

      if (linkNames.contains("PLMReqSpecifyHowToCnx")) {
        fillRequirementConnsInfoForSource(context, inProcessActivities, result);
      }

    }
    if (null != inProcessActivityInstances && inProcessActivityInstances.size() > 0) {
      if (linkNames.contains("ProductImplementLinkOcc")) {
        // This lookup takes a four-element adjacent flag array with only the first adjacent
        // enabled, unlike the three-element arrays used for references.
        boolean[] adjacentsToSearch = new boolean[]{true, false, false, false};
        List linkRelationInfozSource = linksNavServices.getImplementedInstancesPathsFromList(context.getContext(), inProcessActivityInstances, adjacentsToSearch);

        for(int k = 0; k < inProcessActivityInstances.size(); ++k) {
          INavBusConnection originObj = (INavBusConnection)inProcessActivityInstances.get(k);
          LinkRelationInformation linkRelatiInfo = (LinkRelationInformation)linkRelationInfozSource.get(k);
          List linkedNavBusObjs;
          if (linkRelatiInfo != null && true == (Boolean)((List)linkRelatiInfo.getStatusIsSolved()).get(0)) {
            linkedNavBusObjs = linkRelatiInfo.getPointedObjects();
            // Instances whose solved status points to anything other than exactly one path are
            // skipped.
            if (linkedNavBusObjs != null && linkedNavBusObjs.size() == 1) {
              fillArrayConnsForInstLink_WithFakeLinkID(context, result, true, originObj, "ProductImplementLinkOcc", (List)linkedNavBusObjs.get(0));
            }
          }
        }
      }

      if (linkNames.contains("ProcessImplementLinkOcc_inverse")) {
        IPLMDictionaryPublicClassItf dictionaryClass = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
        ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
        ArrayList implementedInLinkList = new ArrayList();
        Iterator occIterator = inProcessActivityInstances.iterator();

        List occImplLinks;
        while(occIterator.hasNext()) {
          INavBusConnection inProcessOcc = (INavBusConnection)occIterator.next();
          // Each instance is queried on its own, so the combined list loses which instance each
          // link came from. Later pairing is done per link, not per instance.
          occImplLinks = commonLinksNavItf.getImplLinksFromPathOfInstancesImplemented(context.getContext(), dictionaryClass, Arrays.asList(inProcessOcc));
          if (occImplLinks != null && occImplLinks.size() > 0) {
            implementedInLinkList.addAll(occImplLinks);
          }
        }

        boolean[] adjacentsToSearch = new boolean[]{true, false, false};
        if (implementedInLinkList.size() > 0) {
          List implementingInstances = commonLinksNavItf.getImplementingFromListOfLinks(context.getContext(), implementedInLinkList, adjacentsToSearch);
          List implementedRefs = commonLinksNavItf.getImplementedFromListOfLinks(context.getContext(), implementedInLinkList, adjacentsToSearch);

          // implementingInstances and implementedRefs are indexed like implementedInLinkList. Link
          // i is used only when both sides are solved and each points to exactly one entry.
          for(int i = 0; i < implementedRefs.size(); ++i) {
            LinkRelationInformation implementingInstancesInfo = (LinkRelationInformation)implementingInstances.get(i);
            LinkRelationInformation implementedRefsInfo = (LinkRelationInformation)implementedRefs.get(i);
            if (implementedRefsInfo != null && true == (Boolean)implementedRefsInfo.getStatusIsSolved().get(0) && implementingInstancesInfo != null && true == (Boolean)implementingInstancesInfo.getStatusIsSolved().get(0)) {
              List implementingInstancesObj = implementingInstancesInfo.getPointedObjects();
              List implementedRefsObj = implementedRefsInfo.getPointedObjects();
              if (implementingInstancesObj != null && implementedRefsObj != null && implementingInstancesObj.size() == 1 && implementedRefsObj.size() == 1) {
                INavBus implLink = (INavBus)implementedInLinkList.get(i);
                fillArrayConnsForInstLink_WithLinkAtts(context, result, false, implementedRefsObj.get(0), implLink, (List)implementingInstancesObj.get(0));
              }
            }
          }
        }
      }

      if (linkNames.contains("DELFmiMfgSubstituteCnx")) {
        IMBOMSubstitutesNavItf substitueNavService = MBOMServicesProvider.getSubstituteNavServices();
        Map substituteLinksToSubstituteList = substitueNavService.getSubstituteLinkConnectionsFromMBOMInstances(context.getContext(), inProcessActivityInstances);
        List orignOccurrences = new ArrayList();
        List linkedNavBusForAdjacents = new ArrayList();
        Iterator occIterator = inProcessActivityInstances.iterator();

        while(occIterator.hasNext()) {
          INavBusConnection orignOcc = (INavBusConnection)occIterator.next();
          // The map is keyed by instance. An instance with no entry yields null and is skipped.
          List substituteLinks = (List)substituteLinksToSubstituteList.get(orignOcc);
          if (substituteLinks != null) {
            Iterator substituteLinkIterator = substituteLinks.iterator();

            while(substituteLinkIterator.hasNext()) {
              INavBusObject substituteLink = (INavBusObject)substituteLinkIterator.next();
              // The origin instance is repeated once per substitute link, so orignOccurrences and
              // linkedNavBusForAdjacents stay the same length for the indexed loop.
              orignOccurrences.add(orignOcc);
              linkedNavBusForAdjacents.add(substituteLink);
            }
          }
        }

        boolean[] adjacentsToSearch = new boolean[]{true, false};
        if (orignOccurrences.size() > 0) {
          List oTopOccurrences = substitueNavService.getSubstituteTargetFromListOfLinks(context.getContext(), linkedNavBusForAdjacents, adjacentsToSearch);

          for(int i = 0; i < oTopOccurrences.size(); ++i) {
            INavBusConnection orignOcc = (INavBusConnection)orignOccurrences.get(i);
            LinkRelationInformation oTopOccInfo = (LinkRelationInformation)oTopOccurrences.get(i);
            List oTopOcc;
            if (oTopOccInfo != null && true == (Boolean)oTopOccInfo.getStatusIsSolved().get(0)) {
              oTopOcc = oTopOccInfo.getPointedObjects();
              // A target is used only when there is exactly one pointed list holding exactly one
              // object.
              if (oTopOcc != null && oTopOcc.size() == 1 && ((List)oTopOcc.get(0)).size() == 1) {
                fillArrayConnsForLink_WithLinkAtts(context, result, true, orignOcc, (INavBus)linkedNavBusForAdjacents.get(i), (INavBus)((List)oTopOcc.get(0)).get(0));
              }
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Sends only the resolved resulting-product links to the fill call. Entries without a link
   * (hasValue false) are dropped first, so sources with no connection add nothing.
   */
  private static void getResultingProductLinkInfos(
          WebServiceContext context,
          List<INavBusObject> objects,
          String linkName,
          List<Object> resultList,
          boolean isEin) throws Exception
  {

    List<ResultingProductInformation> rpLinkInfoList = getResultingProductLinkInfoListOfList(
            context, objects, isEin).stream().filter(ResultingProductInformation::hasValue).collect(Collectors.toCollection(ArrayList::new));

    // originObj, linkInfo and dataMaterializationCnxs are built from the same filtered list, so
    // index i of each refers to the same entry.
    List<INavBusObject> originObj = rpLinkInfoList.stream().map(ResultingProductInformation::iNavBusObject).collect(Collectors.toCollection(ArrayList::new));

    List<LinkRelationInformation> linkInfo = new ArrayList<>();
    List<INavBusObject> dataMaterializationCnxs = new ArrayList<>();

    for (ResultingProductInformation information : rpLinkInfoList) {
      linkInfo.add(information.linkRelationInformation());
      dataMaterializationCnxs.add(information.dataMaterializationCnxs());
    }

    // linkedObj is assumed to keep the order of linkInfo.
    List linkedObj = NavBusUtil.getLinkedObjects(linkInfo);

    fillArrayConnsForRefLinks_WithFakeLinkID(
            context,
            resultList,
            true,
            originObj,
            linkName,
            linkedObj,
            dataMaterializationCnxs);
  }

  /**
   * Keeps only implementing objects marked PartialScope and reports them under the forward partial
   * process link name.
   */
  private static void getPartialScopeLinkInfosMfgItemToHeaderOperation(
          WebServiceContext context,
          List<INavBusObject> objects,
          List<Object> result) throws Exception
  {
    ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
    List scopesList = new ArrayList();

    // One null scope per object fills every scope slot with null, so the scopes list is as long as
    // the objects list.
    for (int i = 0; i < objects.size(); ++i) {
      scopesList.add(null);
    }

    List listOfImplLinks = commonLinksNavItf.getImplLinksOrPartialScopesFromImplemented(context.getContext(), objects, scopesList);

    for (int i = 0; i < objects.size(); ++i) {
      INavBusObject originObj = (INavBusObject)objects.get(i);
      List linkedObj = new ArrayList();
      Map implementingInfoMap = (Map)listOfImplLinks.get(i);
      // Result i is assumed to be a non-null map for object i; an empty map gives no entry.
      if (!implementingInfoMap.isEmpty()) {
        Iterator keyIterator = implementingInfoMap.keySet().iterator();

        while (keyIterator.hasNext()) {
          INavBusObject objectType = (INavBusObject)keyIterator.next();
          LinkRelationInformation.TypeOfScope obj = (LinkRelationInformation.TypeOfScope)implementingInfoMap.get(objectType);
          // equals is called on the map value, so a null scope value throws here.
          if (obj.equals(LinkRelationInformation.TypeOfScope.PartialScope)) {
            linkedObj.add(objectType);
          }
        }

        if (linkedObj.size() > 0) {
          // Nothing is emitted for an origin with no partial-scope links.
          fillArrayConnsForRefLinks_WithFakeLinkID(context, result, false, originObj, "PartialProcessImplementLink", linkedObj);
        }
      }
    }

  }

  /**
   * Returns one entry per resolved target, or one placeholder per source that has no passing
   * connection. A source with several targets appears several times.
   */
  private static List<ResultingProductInformation> getResultingProductLinkInfoListOfList(
          WebServiceContext context,
          List<INavBusObject> navObjectList,
          boolean isEin) throws Exception
  {
    LogContext logCtx = context.getLogContext();
    logCtx.println(
            "START RelationNavUtilLWC.getResultingProductLinksInfoList - Fetching Mfg Resulting Product Links for " + navObjectList.size() + " MfgReferences");
    logCtx.println("Check for EIN: " + isEin);

    DataMaterializationCnxsNavHelper dmCnxsNavUtil = new DataMaterializationCnxsNavHelper(context);

    Predicate<Map> acceptAllPredicate = inputMap -> true;

    // When isEin is set, a connection passes only if doesLinkHaveEIN accepts it; otherwise every
    // connection passes.
    Predicate<Map> dmcPredicate = isEin ? dmCnxsNavUtil::doesLinkHaveEIN : acceptAllPredicate;

    List<ResultingProductInformation> resultingProductObjects = new ArrayList<>();

    for (INavBusObject sourceMfgRef : navObjectList) {
      List<List<INavBusObject>> dmcList = dmCnxsNavUtil.getDataMaterializationCnxfromSourceRef(sourceMfgRef);

      // Nested connection lists are flattened before filtering, so grouping from the helper is
      // discarded.
      List<INavBusObject> dmcListFiltered = dmcList.stream()
              .flatMap(List::stream)
              .filter(dmc -> dmCnxsNavUtil.doesDataMaterializationCnxSatisfyPredicate(dmcPredicate, dmc))
              .collect(Collectors.toCollection(ArrayList::new));

      // The placeholder keeps the source visible here but is removed by the hasValue filter in the
      // caller.
      if (dmcListFiltered.isEmpty()) {
        resultingProductObjects.add(new ResultingProductInformation(sourceMfgRef));
      } else {
        Map<INavBusObject, LinkRelationInformation> resultingProductInfoMap = dmCnxsNavUtil.getTargetRefListFromDataMaterializationCnx(dmcListFiltered);

        for (var entry : resultingProductInfoMap.entrySet()) {
          var resultingProductObject = entry.getKey();
          var linkRelationInfo = entry.getValue();

          resultingProductObjects.add(
                  new ResultingProductInformation(
                          resultingProductObject,
                          linkRelationInfo,
                          sourceMfgRef));
        }
      }
    }

    logCtx.println("END RelationNavUtilLWC.getResultingProductLinksInfoList");
    return resultingProductObjects;
  }

}
