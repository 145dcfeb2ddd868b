package com.lanvebex.pprRestServices.utils;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.resource.services.IVPLMRscImplLinkProvider;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxNavItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelationNavUtilLWC {

	/**
	 * Collects, for the given system objects, the connections of each requested link type into one
	 * flat result list. iLinkTypeNameList must not be null, because isEmpty is called on it. An
	 * empty list selects the default link set below. Results are appended in section order, 1.1
	 * first and 1.14 last.
	 */
	public static List<Object> getSystemConnections(WebServiceContext context,
			List<INavBusObject> iNavBusObjList,
			List<INavBusConnection> occurenceNavBusCnxList,
			List<String> iLinkTypeNameList) throws Exception {

		LogContext logContext = context.getLogContext();
		logContext.println("Entering getSystemConnections (LWC)...");

		// Fill the array containing the list of links to analyze
		List<String> iLinkTypeNames = new ArrayList<String>();
		// The default set is used only when objects are given. With an empty type list and no
		// objects, nothing is collected and an empty list is returned.
		if (!iLinkTypeNameList.isEmpty()) {
			iLinkTypeNames.addAll(iLinkTypeNameList);
		} else {
			if (null != iNavBusObjList && iNavBusObjList.size() > 0) {
				iLinkTypeNames.add("HistorizationLinkRefRef");
				iLinkTypeNames.add("HistorizationLinkRefRef_inverse");
				iLinkTypeNames.add("DELAsmProcessCanUseCnx");
				iLinkTypeNames.add("CapableResourcesStructureLink");
				iLinkTypeNames.add("ProcessImplementLink");
				iLinkTypeNames.add("SystemImplementLink_inverse");
				iLinkTypeNames.add("DELLmiProductionSystemOutputCnxToMBOM");
				iLinkTypeNames.add("DELLmiTimeConstraintCnx");
				iLinkTypeNames.add("DELLmiTimeConstraintCnx_inverse");
				iLinkTypeNames.add("CandidateResourceLink");
				iLinkTypeNames.add("DELLmiMaterialPathCnxCust");
				iLinkTypeNames.add("DELLmiMaterialPathCnxCust_inverse");
				iLinkTypeNames.add("DELMfgResponsibilityCnx");
				iLinkTypeNames.add("PLMReqSpecifyHowToCnx");
				iLinkTypeNames.add("DELAssetsStructureLink");
			}
		}

		// 1) Fill iNavCnxPairList for each type of link expected
		List<Object> iNavCnxPairList = new ArrayList<Object>();

		// 1.1 By using DELAsmProcessCanUseCnx
		if (iLinkTypeNames.contains("DELAsmProcessCanUseCnx") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillPrimayCapableResConnsForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList, "DELAsmProcessCanUseCnx");
		}

		// 1.2 By using CandidateResourceLink
		if (iLinkTypeNames.contains("CandidateResourceLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillCapableResInContextForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList, "CandidateResourceLink");
		}

		// 1.3 By using HistorizationLinkRefRef
		if (iLinkTypeNames.contains("HistorizationLinkRefRef") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillOriginateFromConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.4 By using HistorizationLinkRefRef_inverse
		if (iLinkTypeNames.contains("HistorizationLinkRefRef_inverse") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillOriginateOfConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.5 By using CapableResourcesStructureLink
		if (iLinkTypeNames.contains("CapableResourcesStructureLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			// Only work plan systems and quantity control processes can have organisational
			// resources, so only those are sent to the API.
			List<INavBusObject> processOrQCList = new ArrayList<INavBusObject>();

			// Filter following object type
			for (INavBusObject iNavBusObject : iNavBusObjList) {
				if (TypesUtil.isWorkPlanSystemReferenceType(context, NavBusUtil.getTypeFromNavBus(iNavBusObject))
						|| TypesUtil.isQtyControlProcessReferenceType(context, NavBusUtil.getTypeFromNavBus(iNavBusObject))) {
					processOrQCList.add(iNavBusObject);
				}
			}

			// Call API only if necessary
			if (processOrQCList.size() > 0) {

				// The result is read by index against processOrQCList. Entry i must belong to
				// processOrQCList.get(i), so both lists are expected to have the same order and
				// length.
				List<INavBusObject> resourceObjList = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf()
						.GetOrgResourceFromProcess(context.getContext(), processOrQCList);

				for (int i = 0; i < resourceObjList.size(); i++) {
					INavBusObject resourceBus = resourceObjList.get(i);
					// A null entry means no resource for that process. It is skipped, and the
					// indices of the other entries stay aligned.
					if (resourceBus != null) {
						// The fill helper expects a list of linked objects, so the single resource
						// is wrapped in a one-element list.
						List<INavBus> candidateResourceList = Arrays.asList(new INavBus[] { resourceBus });

						fillArrayConnsForRefLinks_WithFakeLinkID(context, iNavCnxPairList,
								true, processOrQCList.get(i), "CapableResourcesStructureLink", candidateResourceList);
					}
				}
			}
		}

		// 1.6 By using DELLmiProductionSystemOutputCnxToMBOM
		if (iLinkTypeNames.contains("DELLmiProductionSystemOutputCnxToMBOM") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			IProcessMBOMOrProductOutputCnxNavItf iProcessMBOMOrProductOutputCnxNavItf = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxNavItf();

			// These two lists are kept parallel. The source object is added once per output port,
			// so index i of any port also finds its owner. For example, an operation with 2 ports
			// contributes itself twice.
			List<INavBusObject> iOperationTraversedList = new ArrayList<INavBusObject>();
			List<INavBusObject> iOutputPortTraversedList = new ArrayList<INavBusObject>();
			for (INavBusObject iNavBusObject : iNavBusObjList) {

				List<INavBusObject> outputRefList = iProcessMBOMOrProductOutputCnxNavItf.getOutputPortList(
						context.getContext(), iNavBusObject);
				if (outputRefList != null && outputRefList.size() > 0) {
					for (INavBusObject outputObjectBus : outputRefList) {
						iOperationTraversedList.add(iNavBusObject);
						iOutputPortTraversedList.add(outputObjectBus);
					}
				}
			}

			if (iOutputPortTraversedList.size() > 0) {

				// One connection list comes back per traversed port. Index i therefore maps to
				// iOperationTraversedList.get(i), not to iNavBusObjList.
				List<List<INavBusConnection>> iOutputCnxFromOutputPortTraversedList = iProcessMBOMOrProductOutputCnxNavItf
						.getOutputCnxToMBOMFromSourcePort(context.getContext(), iOutputPortTraversedList);

				for (int i = 0; i < iOutputCnxFromOutputPortTraversedList.size(); i++) {

					INavBusObject iProd = iOperationTraversedList.get(i);
					List<INavBusConnection> iOutputCnxList = iOutputCnxFromOutputPortTraversedList.get(i);

					// Get source and target port of Output connections
					if (iOutputCnxList != null && iOutputCnxList.size() > 0) {
						// These flags select which end of each output connection is fetched for
						// the target lookup.
						boolean[] fetchSourcePort = { true, false };
						List<INavBusObject> targetMBOMElements = iProcessMBOMOrProductOutputCnxNavItf
								.getTargetRefListFromOutputCnxToMBOM(context.getContext(), iOutputCnxList, fetchSourcePort);
						List<INavBus> targetList = new ArrayList<INavBus>();
						// Pairs each output connection with its fetched MBOM target in targetList,
						// which is then passed as the linked objects.
						NavBusUtil.getLinksNLinkedObjects(iOutputCnxList, targetMBOMElements, targetList);

						fillArrayConnsForRefLinks_WithLinkAtts(context, iNavCnxPairList, true, iProd,
								new ArrayList<INavBus>(iOutputCnxList), targetList);
					}
				}
			}
		}

		// 1.7 By using ProcessImplementLink
		if (iLinkTypeNames.contains("ProcessImplementLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			// Get the 'MfgProductionPlanning' dictionary class
			IPLMDictionaryPublicClassItf implementLinkPublicClassItf = new IPLMDictionaryPublicFactory().getDictionary()
					.getClass(context.getContext(), "MfgProductionPlanning");

			ICommonImplementLinkNavigationItf iImplLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
			List<List<INavBusObject>> implementLinkRefListList = iImplLinkNavigationItf.getImplLinksFromImplementingReference(
					context.getContext(), implementLinkPublicClassItf, iNavBusObjList);

			List<INavBusObject> sourceProcessList = new ArrayList<INavBusObject>();
			List<INavBusObject> implLinkRefList = new ArrayList<INavBusObject>();
			// Set to true if any system with at least one implement link is a service work plan.
			// Usage points are then filled for all collected implement links, not only for that
			// system's links.
			Boolean isServiceWorkPlanOfSystem = false;

			for (int i = 0; i < implementLinkRefListList.size(); i++) {

				// The outer result list is indexed like iNavBusObjList: entry i holds the
				// implement links of object i.
				INavBusObject iNavBusObjectSystem = iNavBusObjList.get(i);
				List<INavBusObject> implLinksObjectsList = implementLinkRefListList.get(i);

				if (implLinksObjectsList != null && implLinksObjectsList.size() > 0) {
					for (INavBusObject implLinkObject : implLinksObjectsList) {
						// sourceProcessList and implLinkRefList stay parallel. The system is
						// repeated once for each of its implement links.
						sourceProcessList.add(iNavBusObjectSystem);
						implLinkRefList.add(implLinkObject);

						if (TypesUtil.isServiceWorkPlanSystemReferenceType(context, NavBusUtil.getTypeFromNavBus(iNavBusObjectSystem))) {
							isServiceWorkPlanOfSystem = true;
						}
					}
				}
			}

			if (implLinkRefList.size() > 0) {

				// Navigate from Implement Link
				boolean[] toFetch = { true, false, false };
				List<INavBusObject> implementedProcesses = iImplLinkNavigationItf.getImplementedFromListOfLinks(
						context.getContext(), implLinkRefList, toFetch);

				List<INavBus> iComputedList = new ArrayList<INavBus>();
				// Merges each implement link with its implemented process, so that iComputedList
				// lines up with sourceProcessList.
				NavBusUtil.getLinksNLinkedObjects(implLinkRefList, implementedProcesses, iComputedList);

				fillArrayConnsForRefLinks_WithFakeLinkID(context, iNavCnxPairList, true,
						sourceProcessList, "ProcessImplementLink", iComputedList, null);

				if (isServiceWorkPlanOfSystem) {
					fillUsagePointsForScope(context, iNavCnxPairList, implLinkRefList);
				}
			}
		}

		// 1.8 By using SystemImplementLink_inverse
		if (iLinkTypeNames.contains("SystemImplementLink_inverse") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			List<INavBusObject> iSourceBusList = new ArrayList<INavBusObject>();

			for (INavBusObject iNavBusObject : iNavBusObjList) {
				// Header work plans are left out of the scope navigation.
				if (!TypesUtil.isHeaderWorkplanReferenceType(context, NavBusUtil.getTypeFromNavBus(iNavBusObject))) {
					iSourceBusList.add(iNavBusObject);
				}
			}

			if (iSourceBusList.size() > 0) {
				List<List<INavBusObject>> scopeResult = IVPLMRscImplLinkProvider.getRscImplLinkNavItf()
						.getScopeFromImplementedProcessReference(context.getContext(), iSourceBusList);

				INavBusObject tempImplBus = null;
				for (INavBusObject iNavBusObject : iNavBusObjList) {
					if (scopeResult != null && scopeResult.size() > 0) {

						List<INavBusObject> tempResultList = scopeResult.get(0);
						List<INavBus> iLinkedBusList = new ArrayList<INavBus>();
						for (INavBusObject iNavBusObject2 : tempResultList) {
							iLinkedBusList.add(iNavBusObject2);
						}
						fillArrayConnsForRefLinks_WithFakeLinkID(context, iNavCnxPairList, false, iNavBusObject,
								"SystemImplementLink_inverse", iLinkedBusList);
					}
				}
			}
		}

		// 1.9 By using DELLmiTimeConstraintCnx
		if ((iLinkTypeNames.contains("DELLmiTimeConstraintCnx")
				|| iLinkTypeNames.contains("DELLmiTimeConstraintCnx_inverse"))
				&& null != iNavBusObjList && iNavBusObjList.size() > 0) {

			fillOpOpTimeConstraintFromConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.10 By using DELLmiMaterialPathCnxCust
		if ((iLinkTypeNames.contains("DELLmiMaterialPathCnxCust")
				|| iLinkTypeNames.contains("DELLmiMaterialPathCnxCust_inverse"))
				&& null != iNavBusObjList && iNavBusObjList.size() > 0) {

			fillSysSysProductFlowFromConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.11 Link between Manuf. Global Activity on a Product & System occurrence
		if (iLinkTypeNames.contains("ProcessImplementLinkOcc") &&
				null != occurenceNavBusCnxList && occurenceNavBusCnxList.size() > 0) {

			fillMGAImplementLinkForLastInstanceFromConnsInfo(context, occurenceNavBusCnxList, iNavCnxPairList);
		}

		// 1.12 By using DELMfgResponsibilityCnx
		if (iLinkTypeNames.contains("DELMfgResponsibilityCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillMfgResponsibilityConnsInfoForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.13 By using PLMReqSpecifyHowToCnx
		if (iLinkTypeNames.contains("PLMReqSpecifyHowToCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillRequirementConnsInfoForSource(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.14 By using DELAssetsStructureLink
		if (iLinkTypeNames.contains("DELAssetsStructureLink") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillCapableResAssetsStructureConnsForSystem(context, iNavBusObjList, iNavCnxPairList, "DELAssetsStructureLink");
		}

		// Holds entries from every section that ran. No de-duplication is done across sections.
		return iNavCnxPairList;
	}

	/**
	 * Collects the connections of the given operations for each requested link type.
	 */
	private static List<Object> getOperationConnections(WebServiceContext context,
			List<INavBusObject> iNavBusObjList,
			List<INavBusConnection> occurenceNavBusCnxList,
			List<List<INavBusConnection>> occurenceNavBusCnxListList,
			List<String> iLinkTypeNameList) throws Exception {

		LogContext logContext = context.getLogContext();
		logContext.println("Entering getOperationConnections (LWC)...");

		if (iNavBusObjList != null)
			logContext.println("iNavBusObjList size=" + iNavBusObjList.size());
		if (occurenceNavBusCnxList != null)
			logContext.println("iNavBusObjList size=" + occurenceNavBusCnxList.size());

		// Fill the array containing the list of links to analyze
		List<String> iLinkTypeNames = new ArrayList<String>();
		// iLinkTypeNameList must not be null. If it is empty, the defaults below are used.
		if (!iLinkTypeNameList.isEmpty()) {
			iLinkTypeNames.addAll(iLinkTypeNameList);
		} else {
			if (null != iNavBusObjList && iNavBusObjList.size() > 0) {
				iLinkTypeNames.add("HistorizationLinkRefRef");
				iLinkTypeNames.add("HistorizationLinkRefRef_inverse");
				iLinkTypeNames.add("DELAsmProcessCanUseCnx");
				iLinkTypeNames.add("SecondaryCandidateResourceLink");
				iLinkTypeNames.add("DELLmiProductionSystemOutputCnxToMBOM");
				iLinkTypeNames.add("DELLmiTimeConstraintCnx");
				iLinkTypeNames.add("DELLmiTimeConstraintCnx_inverse");
				iLinkTypeNames.add("CandidateResourceLink");
				iLinkTypeNames.add("PartialProcessImplementLink");
				iLinkTypeNames.add("ProcessImplementLinkOcc");
				iLinkTypeNames.add("DELMfgResponsibilityCnx");
			}

			// An occurrence list alone turns on ProcessImplementLinkOcc, even when no objects are
			// given. The contains check keeps the entry from being added twice.
			if (null != occurenceNavBusCnxList && occurenceNavBusCnxList.size() > 0) {
				if (!iLinkTypeNames.contains("ProcessImplementLinkOcc"))
					iLinkTypeNames.add("ProcessImplementLinkOcc");
			}
		}

		// 1) Fill iNavCnxPairList for each type of link expected
		List<Object> iNavCnxPairList = new ArrayList<Object>();

		// 1.1 By using DELAsmProcessCanUseCnx
		if (iLinkTypeNames.contains("DELAsmProcessCanUseCnx") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillPrimayCapableResConnsForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList, "DELAsmProcessCanUseCnx");
		}

		// 1.2 By using SecondaryCandidateResourceLink
		if (iLinkTypeNames.contains("SecondaryCandidateResourceLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillSecondaryCapableResConnsForOperation(context, iNavBusObjList, iNavCnxPairList, "DELAsmProcessCanUseCnx");
		}

		// 1.3 By using CandidateResourceLink
		if (iLinkTypeNames.contains("CandidateResourceLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillCapableResInContextForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList, "CandidateResourceLink");
		}

		// 1.4 By using HistorizationLinkRefRef
		if (iLinkTypeNames.contains("HistorizationLinkRefRef") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillOriginateFromConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.5 By using HistorizationLinkRefRef_inverse
		if (iLinkTypeNames.contains("HistorizationLinkRefRef_inverse") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillOriginateOfConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.6 By using DELLmiProductionSystemOutputCnxToMBOM
		if (iLinkTypeNames.contains("DELLmiProductionSystemOutputCnxToMBOM") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			// 1.6.1) From source OperationReference perform navigate MBOM From defined Operation
			IProcessMBOMOrProductOutputCnxNavItf iProcessMBOMOrProductOutputCnxNavItf = ProcessMBOMOrProductProvider.getProcessMBOMOrProductOutputCnxNavItf();
			// One connection list is returned per source operation, so index i maps to
			// iNavBusObjList.get(i).
			List<List<INavBusConnection>> iOutputCnxFromOperationTraversedList = iProcessMBOMOrProductOutputCnxNavItf
					.getOutputCnxToMBOMFromSourceOperation(context.getContext(), iNavBusObjList);

			for (int i = 0; i < iOutputCnxFromOperationTraversedList.size(); i++) {

				INavBusObject iProd = iNavBusObjList.get(i);
				List<INavBusConnection> iOutputCnxList = iOutputCnxFromOperationTraversedList.get(i);

				// Get source and target port of Output connections
				if (iOutputCnxList != null && iOutputCnxList.size() > 0) {

					boolean[] fetchSourcePort = { true, false };
					List<INavBusObject> targetMBOMElements = iProcessMBOMOrProductOutputCnxNavItf
							.getTargetRefListFromOutputCnxToMBOM(context.getContext(), iOutputCnxList, fetchSourcePort);

					List<INavBus> targetList = new ArrayList<INavBus>();
					NavBusUtil.getLinksNLinkedObjects(iOutputCnxList, targetMBOMElements, targetList);

					fillArrayConnsForRefLinks_WithLinkAtts(context, iNavCnxPairList, true,
							iProd, new ArrayList<INavBus>(iOutputCnxList), targetList);
				}
			}
		}

		// 1.7 By using DELLmiTimeConstraintCnx
		if ((iLinkTypeNames.contains("DELLmiTimeConstraintCnx")
				|| iLinkTypeNames.contains("DELLmiTimeConstraintCnx_inverse"))
				&& null != iNavBusObjList && iNavBusObjList.size() > 0) {

			fillOpOpTimeConstraintFromConnsInfo(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.8 Link between Operation & Global activity
		List<INavBusObject> iHeaderOperationBusObjList = new ArrayList<INavBusObject>();
		if (iLinkTypeNames.contains("PartialProcessImplementLink") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			// First filter existing object
			if (iLinkTypeNames.contains("PartialProcessImplementLink") &&
					null != iNavBusObjList && iNavBusObjList.size() > 0) {
				for (INavBusObject iNavBusObject : iNavBusObjList) {
					if (TypesUtil.isHeaderOperationReferenceType(context, iNavBusObject)) {
						iHeaderOperationBusObjList.add(iNavBusObject);
					}
				}
			}

			if (iHeaderOperationBusObjList.size() > 0) {
				fillPartialScopeLinkForHeaderOperation(context, iHeaderOperationBusObjList, iNavCnxPairList);
			}
		}

		// 1.9 Link between Manuf. Global Activity on a Product & System occurrence
		if (iLinkTypeNames.contains("ProcessImplementLinkOcc")) {

			// The per-occurrence list of lists takes priority. The flat last-instance list is used
			// only when the list of lists is null or empty, so the two never both run.
			if (null != occurenceNavBusCnxListList && occurenceNavBusCnxListList.size() > 0) {
				fillMGAImplementLinkForOccurrenceFromConnsInfo(context, occurenceNavBusCnxListList, iNavCnxPairList);
			} else if (null != occurenceNavBusCnxList && occurenceNavBusCnxList.size() > 0) {
				fillMGAImplementLinkForLastInstanceFromConnsInfo(context, occurenceNavBusCnxList, iNavCnxPairList);
			}

			// On header operation
			if (iHeaderOperationBusObjList.size() > 0) {
				fillMGAImplementLinkOnHeaderOperation(context, iHeaderOperationBusObjList, iNavCnxPairList);
			}
		}

		// 1.10 By using DELMfgResponsibilityCnx
		if (iLinkTypeNames.contains("DELMfgResponsibilityCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillMfgResponsibilityConnsInfoForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.11 By using PLMReqSpecifyHowToCnx
		if (iLinkTypeNames.contains("PLMReqSpecifyHowToCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillRequirementConnsInfoForSource(context, iNavBusObjList, iNavCnxPairList);
		}

		// Entries appear in section order, from 1.1 to 1.11.
		return iNavCnxPairList;
	}
}
