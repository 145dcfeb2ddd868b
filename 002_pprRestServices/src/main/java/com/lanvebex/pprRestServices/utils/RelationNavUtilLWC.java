package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import java.lang.invoke.MethodHandles;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMCapableResourceProvider;
import com.lanvebex.platform.model.mbom.services.MBOMHistorizationLinkProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxNavItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxNavItf;
import com.lanvebex.vplm.ProcessHowToCnx.services.ProcessHowToCnxProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProductFlowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProductFlowLinkMngtProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import jakarta.ws.rs.core.Response;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.BusinessInterface;
import matrix.db.Relationship;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.matrixone.apps.framework.ui.UIUtil;
import jakarta.ws.rs.WebApplicationException;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;
import java.util.HashSet;
import java.util.Set;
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
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.resource.services.IVPLMRscImplLinkProvider;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMAlternateRelProvider;
import com.matrixone.apps.domain.DomainObject;
import java.util.Collection;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;
import org.slf4j.ext.XLogger;
import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.PPRContext.services.IPPRContextManagementProvider;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessResponsibilityAuthAndNavItf;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;
import com.lanvebex.platform.model.services.links.LinkImpactDiagnosis;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import java.util.Map.Entry;

// Helpers that gather connection information for navigation objects from processes,
// historization links, capable resources, PPR context and requirements.
/**
 * Holds the relation and type names used when navigating process, resource and product links, and
 * a record describing one resulting product.
 *
 * Builds the connection list for a set of work order and execution objects by running several
 * navigations in turn (serialization, builds, plannings, time constraints, capable resources,
 * pre-assigned resources, asset context, scope). Each step appends to one shared result list, so
 * the order of the steps is the order of the output.
 *
 * Static helpers that turn navigation results (links, scopes, usage points) into maps appended to
 * a JSON response list; each map carries "from"/"to"-prefixed attribute blocks and either "PID" or
 * "physicalid".
 *
 * Utility to fill up information required for Navigation wrappers and query arrays
 *
 */
@SuppressWarnings("unchecked")
public class RelationNavUtilLWC {

	/**
	 * Simple name of the enclosing class, taken from the lookup class so it follows a rename; used
	 * only to build the entering and leaving log lines of getNonObsoleteMfgsFromScopeLink.
	 */
	private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();

	//tnr of type
	private static final String _typeCnxPrimaryCapableResource = "PrimaryCapableResource";
	private static final String _typeCnxSecondaryCapableResource = "SecondaryCandidateResourceLink";
	private static final String _typeCanidateResourceScopeLink = "CandidateResourceScopeLink";
	private static final String _typeProcessImplementLink = "ProcessImplementLinkOcc";
	private static final String OriginateFrom = "HistorizationLinkRefRef";
	private static final String OriginOf = "HistorizationLinkRefRef_inverse";
	private static final String CapableResourceReference = "DELAsmProcessCanUseCnx";
	private static final String CapableResourceStructure = "CapableResourcesStructureLink";
	private static final String RealizedManufacturedItem = "ProcessImplementLink"; 
	private static final String RealizingResource = "SystemImplementLink_inverse";
	private static final String Output ="DELLmiProductionSystemOutputCnxToMBOM";
	private static final String TimeConstraint = "DELLmiTimeConstraintCnx";
	private static final String TimeConstraint_inverse = "DELLmiTimeConstraintCnx_inverse";
	private static final String ProductFlow ="DELLmiMaterialPathCnxCust";
	private static final String ProductFlow_inverse="DELLmiMaterialPathCnxCust_inverse";
	private static final String ImplementProcess = "ProcessImplementLinkOcc";
	private static final String CapableResourceInContext = "CandidateResourceLink";
	private static final String MfgResponsibility = "DELMfgResponsibilityCnx";
	private static final String RequirementHowToCnx = "PLMReqSpecifyHowToCnx";
	private static final String CapableResourceAssetsStructure = "DELAssetsStructureLink";

	/**
	 * One resulting-product answer for a source Mfg reference: the first component is the key of
	 * the map returned by getTargetRefListFromDataMaterializationCnx, the second the link
	 * information leading to the product, and the third the source reference the navigation
	 * started from. getResultingProductLinkInfos feeds the first component to the fake-link helper
	 * as the object whose usage and PID are reported on ResultingProductLink rows.
	 */
	private record ResultingProductInformation(INavBusObject dataMaterializationCnxs,LinkRelationInformation linkRelationInformation ,INavBusObject iNavBusObject){
		/**
		 * Marks a source reference that has no matching resulting product link: both navigation
		 * components stay null, so hasValue returns false and getResultingProductLinkInfos filters
		 * the record out, while getAltSubContextProduct reads it as "no resulting product".
		 */
		public ResultingProductInformation(INavBusObject object) {
			this(null, null, object);
		}
		// A result carries a value only when link relation information is present
		public boolean hasValue() {
			return linkRelationInformation != null;
		}
	};

	/**
	 * Resolves one connection identifier into a single attribute map placed in the "connections"
	 * list of a result report, serialized to JSON with status 200. Two forms are accepted: a piped
	 * key "linkName|fromPID|toPID" as produced by the fake-link fill helpers, or the PID of a real
	 * link object whose Oxid type selects one of the switch cases below. Every case leaves at most
	 * a base object plus either two end objects or two PID paths, and the shared code after the
	 * switch turns those into prefixed attribute blocks.
	 */
	public static Response getConnection(WebServiceContext context, String pid) {
	    Response response = null;

	    try {
	        LogContext logContext = context.getLogContext();
	        logContext.println("Entering getConnection (LWC)...");

	        INavBus sourceObject = null;
	        INavBus targetObject = null;
	        List sourceOccPIDList = null;
	        List targetOccPIDList = null;

	        // The report map is created elsewhere; only its "connections" entry is used here, and
	        // the cast assumes it holds an ArrayList to which the one map built by this method is
	        // added.
	        Map result = RelationAuthUtilLWC.createResultReport();
	        ArrayList connectionList = (ArrayList) result.get("connections");
	        // Extra link entries merged over the base attribute map after the switch; only the
	        // DELLmiExecTimeConstraintRelation case fills it, with the "kind" value.
	        Map cnxAttributes = new HashMap();
	        Map attributesMap;
	        // 124 is '|': a piped PID carries the source and target PIDs directly
	        int idx = pid.indexOf(124);
	        // No pipe means the PID names a real link object, whose Oxid carries the type that
	        // drives the switch; a piped PID is handled in the else branch at the end.
	        if (idx < 0) {
	            Oxid oxid = NavBusUtil.getOxidFromPID(context, pid);
	            INavBusObject sourceNavObject = null;

	            INavBus navObject = null;

				String errorMessage = null;

				// Set only in the MfgProductionPlanning case when the implemented target is a
				// services reference; it later triggers fillUsagePointsForImplementLink for that
				// link.
				Boolean usedPointingApiOnInterface = false;

				// Direction flag arrays handed unchanged to the navigation services; the
				// two-element array serves most cases and the three-element one the implement and
				// capable resource services, and no case modifies them.
				boolean[] relDirection = {false, false};
				boolean[] relDirectionRes = {false, false, false};

	            // Each case must leave navObject set to the link whose own attributes form the
	            // base map, and either sourceObject/targetObject or
	            // sourceOccPIDList/targetOccPIDList for the two ends.
	            String linkType = oxid.getType();
	            switch (linkType) {

				// Implement link occurrence: the implementing and implemented sides are read as
				// instance paths, so this case records PID paths for both ends instead of end
				// objects, and reports the link type as ProcessImplementLinkOcc later on.
				case "MfgProductionPlanning": {

					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection ProcessImplementLinkOcc " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					// A one-element input list, so each navigation answer below carries exactly
					// one LinkRelationInformation, read at index zero.
					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);


					ICommonImplementLinkNavigationItf implementNavigationSrv = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
					List<LinkRelationInformation> implementLinkSRC = implementNavigationSrv.getImplementingFromListOfLinks(context.getContext(), navSourceObjectlist, relDirectionRes);
					List<LinkRelationInformation> implementdLinkTGT =  implementNavigationSrv.getImplementedFromListOfLinks(context.getContext(), navSourceObjectlist,relDirectionRes);

					LinkRelationInformation srcConn = implementLinkSRC.get(0);
					LinkRelationInformation tgtConn = implementdLinkTGT.get(0);

					// Each pointed object list is one instance path; the checks below require
					// exactly one path per side before any index is read.
					List<List<INavBus>> sourceObjects  = srcConn.getPointedObjects();
					List<List<INavBus>> targetObjects  = tgtConn.getPointedObjects();

	                // Checks run in a fixed order and only the first failure is reported: no
	                // source, several sources, no target, several targets. The message is logged
	                // before the 500 response is raised.
	                if ((sourceObjects == null) || (sourceObjects.isEmpty())) {
	                 	errorMessage = "Source object of ProcessImplementLinkOcc " + pid + " is not found in database";
	                } else {
	                    if (sourceObjects.size() > 1) {
	                        errorMessage = "Several source objects of ProcessImplementLinkOcc " + pid + " found in database";
	                    } else if ((targetObjects == null) || (targetObjects.isEmpty())) {
						errorMessage = "Target object of ProcessImplementLinkOcc " + pid
								+ " is not found in database";
	                    } else if (targetObjects.size() > 1){
	                    	errorMessage = "Several target objects of ProcessImplementLinkOcc " + pid + " found in database";
	                    }
	                }
	                if (errorMessage != null) {
	                  context.getLogContext().println(errorMessage);
	                  ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
	                }

					List<INavBus> navSourceObject = sourceObjects.get(0);
					List<INavBus> navTargetObject = targetObjects.get(0);

					// The first element of the implemented path is cast to a connection; its To
					// end is the referenced object whose type decides whether usage points are
					// added.
					INavBusConnection target = (INavBusConnection)navTargetObject.get(0);
					INavBus targetLink = target.getTo();

					String toType = NavBusUtil.getTypeFromNavBus(targetLink);
					if(toType != null && TypesUtil.isServicesReferenceType(context,toType)) {
						usedPointingApiOnInterface = true;
					}

					// Only PID paths are kept for this case, so sourceObject and targetObject stay
					// null and no "from"/"to" attribute blocks are added below; the ends appear
					// only as from.PID and to.PID lists.
					List<String> sourceOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(navSourceObject);
					sourceOccPIDList = sourceOccPIDs;
					List<String> targetOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(navTargetObject);
					targetOccPIDList = targetOccPIDs;

					break;
				}

				// An alternate relationship is resolved directly from the Oxid as a connection,
				// and its From and To ends become the two end objects.
				case "MfgProcessAlternate":
					INavBusConnection navConnection = null;

					try {
						navConnection = NavBusUtil.getNavBusConnectionFromOxid(context, oxid);
					} catch(Exception ex) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Relationship MfgProcessAlternate " + pid + " is not found in database");
					}
					navObject = navConnection;

					sourceObject = navConnection.getFrom();
					targetObject = navConnection.getTo();
					break;

				// Output connection to an MBOM: the source comes from a map keyed by the link PID,
				// and the target must resolve to exactly one linked object, otherwise a 500
				// response is raised.
				case "DELLmiProductionSystemOutputCnxToMBOM": {

					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELLmiProductionSystemOutputCnxToMBOM " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					IProcessMBOMOrProductOutputCnxNavItf prdSysOutputMBOMCnxNavitf = ProcessMBOMOrProductProvider
							.getProcessMBOMOrProductOutputCnxNavItf();

					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);
					 Map<String, INavBusObject> returnMap = prdSysOutputMBOMCnxNavitf.getSourceFromOutputCnxToMBOM(context.getContext(), navSourceObjectlist);

					INavBusObject srcObjectBus = returnMap.get(pid);
					if (srcObjectBus == null) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Source object of capable resource link is not found in database");
					} else {
						// When the output starts at a production system IO port, the port is
						// replaced by its owner through getOwnerFromPortList, so the reported
						// source is the owning system rather than the port.
						if (NavBusUtil.getTypeFromNavBus(srcObjectBus).equals("DELLmiProdSystemIOPort")) {
							sourceObject = (INavBus) MdExpandBaseServicesProvider.getMdExpandBaseServices().getOwnerFromPortList(context.getContext(), Arrays.asList(srcObjectBus)).get(0);
						} else {
							sourceObject = srcObjectBus;
						}


						List<LinkRelationInformation> targetRefList = prdSysOutputMBOMCnxNavitf.getTargetRefListFromOutputCnxToMBOM(context.getContext(),Arrays.asList(sourceNavObject), relDirection);
						List<INavBus> results  	= new ArrayList<>();
						// getLinksNLinkedObjects fills results with the objects reached from the
						// link; anything other than exactly one object is treated as a missing
						// target.
						NavBusUtil.getLinksNLinkedObjects(Arrays.asList(sourceNavObject), targetRefList, null, results);

						if (results.size() == 1) {
							targetObject = results.get(0);
						} else {
							ExceptionUtil.ThrowWebApplicationException(null, 500,
									"Target object of output link is not found in database");
						}
					}
					break;
				}

				// Capable resource link: the source must be a single object and the target must
				// resolve to exactly one resource, each checked separately with its own 500
				// message.
				case "DELAsmProcessCanUseCnx": {

					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELAsmProcessCanUseCnx " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					IMBOMCapableResourceNavItf capableResource = MBOMCapableResourceProvider
							.getMBOMCapableResourceNavItf();
					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);
					List<INavBus> srcObjectBus = capableResource.getSourceFromPrimaryResourceLink(context.getContext(), navSourceObjectlist);
					if ((srcObjectBus == null) || (srcObjectBus.size() != 1)) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Source object of capable resource link is not found in database");
					} else {
						sourceObject = srcObjectBus.get(0);
					}

					List<LinkRelationInformation> targetRefList = capableResource.getResourceRefList(context.getContext(),Arrays.asList(sourceNavObject), relDirectionRes);
					List<INavBus> results  	= new ArrayList<>();
					NavBusUtil.getLinksNLinkedObjects(Arrays.asList(sourceNavObject), targetRefList, null, results);

					if (results.size() == 1) {
						targetObject = results.get(0);
					} else {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Target object of capable resource link is not found in database");
	                  }
	                break;
	              }

				// Requirement how-to link: the MBOM how-to service is tried first; when its first
				// source is null the process how-to service is used instead. If that also yields
				// no links, navObject, sourceObject and targetObject all stay unset.
				case "PLMReqSpecifyHowToCnx":
					logContext.println("Fetching PLMReqSpecifyHowToCnx connection details..");
					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);


					} catch (Exception e) {
						// This failure uses the message-key form of ThrowWebApplicationException,
						// with the PID as the only argument, instead of a literal message.
						ExceptionUtil.ThrowWebApplicationException(context,"RequirementLinkNotFound", new String[] {pid});
					}
					List<INavBusObject> navListrModel = Arrays.asList(sourceNavObject);

					IMBOMHowToCnxNavItf mbomHowToCnxNavItf = MBOMServicesProvider.getMBOMHowToCnxNavItf();
					IProcessHowToCnxNavItf howToCnxNavItf = ProcessHowToCnxProvider.getProcessHowToCnxNavItf();

					List<INavBus> howFromLinkSources = mbomHowToCnxNavItf.getHowLinkSourcesFromListOfLinks(context.getContext(), navListrModel);
					// A non-null first source means the link belongs to the MBOM side, so both
					// ends and the base object are taken from the MBOM service answers.
					if(howFromLinkSources.get(0)!=null){
						List<LinkRelationInformation> howTolinks = mbomHowToCnxNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), navListrModel,relDirection);
						List<INavBus> howTotargetObjects  	= NavBusUtil.getLinkedObjects(howTolinks);

						targetObject = howTotargetObjects.get(0);
						sourceObject = howFromLinkSources.get(0);
						navObject = sourceNavObject;
					} else {
						List<INavBus> processlinksources = howToCnxNavItf.getHowLinkSourcesFromListOfLinks(context.getContext(), navListrModel);
						List<LinkRelationInformation> howToCnxlinks = howToCnxNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), navListrModel,relDirection);

						// The process branch sets the ends only when at least one how-to link
						// target came back; the first linked object becomes the target and the
						// first source the source.
						if(howToCnxlinks.size() != 0){
							List<INavBus> targetObjectsList  	= NavBusUtil.getLinkedObjects(howToCnxlinks);
							targetObject = targetObjectsList.get(0);
							sourceObject = processlinksources.get(0);
							navObject = sourceNavObject;
						}
					}
					logContext.println(String.format("Source and Target for the given connection are %s, %s",sourceObject, targetObject));
					break;


				// Historization link: the three-element flag array with the first entry true is
				// passed to both navigations, and the first linked object on each side becomes the
				// end object, without a count check.
				case "HistorizationLinkRefRef":
				{
					IMBOMHistorizationLinkNavItf mbomHistorizationLinknavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

					boolean[] relDirectionRef1 = {true, false, false};
					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Relationship HistorizationLinkRefRef " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);

					List<LinkRelationInformation> sourceReferences = mbomHistorizationLinknavItf.getSourceReferencesFromListOfHistorizationLinks(context.getContext(), list, relDirectionRef1);
					sourceObject = NavBusUtil.getLinkedObjects(sourceReferences).get(0);

					List<LinkRelationInformation> targetReferences = mbomHistorizationLinknavItf.getTargetReferencesFromListOfHistorizationLinks(context.getContext(), list, relDirectionRef1);
					targetObject = NavBusUtil.getLinkedObjects(targetReferences).get(0);

					break;
				}

				// Time constraint link: the same four ordered checks as the implement case guard
				// the constraining and constrained answers, after which the first pointed
				// occurrence path of each side is kept as PID lists.
				case "DELLmiTimeConstraintCnx": {

	                try {
	                  sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
	                } catch(Exception ex) {
	                  ExceptionUtil.ThrowWebApplicationException(null, 500,
	                      "IRPC connection DELAsmProcessCanUseCnx " + pid + " is not found in database");
	                }
	                navObject = sourceNavObject;

	                IVPLMTimeConstraintLinkNav timeConstraintLinkItf = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
	                List<INavBusObject> navSrcObjectlist = Arrays.asList(sourceNavObject);
	                List<LinkRelationInformation> sourceList = timeConstraintLinkItf.getConstrainingFromListOfConnection(context.getContext(), navSrcObjectlist, relDirection);
	                List<LinkRelationInformation> targetList = timeConstraintLinkItf.getConstrainedFromListOfConnection(context.getContext(), navSrcObjectlist, relDirection);

	                if ((sourceList == null) || (sourceList.isEmpty())) {
	                	errorMessage = "Source object of time constraint link " + pid + " is not found in database";
	                } else {
	                    if (sourceList.size() > 1) {
	                        errorMessage = "Several source objects of time constraint link " + pid + " found in database";
	                    } else if ((targetList == null) || (targetList.isEmpty())) {
	                      errorMessage = "Target object of time constraint link " + pid + " is not found in database";
	                    } else if (targetList.size() > 1){
	                    	errorMessage = "Several target objects of time constraint link " + pid + " found in database";
	                    }
	                }
	                if (errorMessage != null) {
	                  context.getLogContext().println(errorMessage);
	                  ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
	                }

	                // getPointedOccurrences returns paths of PIDs; the first path of each side
	                // becomes from.PID and to.PID, and the end objects remain null.
	                List srcPointedObj = NavBusUtil.getPointedOccurrences(sourceList.get(0));
	                List tgtPointedObj = NavBusUtil.getPointedOccurrences(targetList.get(0));

	                List sourceOccPIDs = (List) srcPointedObj.get(0);
	                sourceOccPIDList = sourceOccPIDs;
	                List targetOccPIDs = (List) tgtPointedObj.get(0);
	                targetOccPIDList = targetOccPIDs;
	                break;
	            	}

				// Product flow link, read through the product flow service with the same source
				// and target checks and PID paths as the time constraint case.
				case "DELLmiMaterialPathCnxCust": {

					try {
						sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELAsmProcessCanUseCnx " + pid + " is not found in database");
					}

					// The link object itself supplies the base attribute map.
					navObject = sourceNavObject;

					IVPLMProductFlowLinkMngt materialPathCustItf = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf();
					List<INavBusObject> materialNavSourceObjectlist = Arrays.asList(sourceNavObject);
					List<LinkRelationInformation> materialSrcList = materialPathCustItf.getConstrainingFromListOfConnection(context.getContext(), materialNavSourceObjectlist, relDirection);
					List<LinkRelationInformation> materialTgtList = materialPathCustItf.getConstrainedFromListOfConnection(context.getContext(), materialNavSourceObjectlist, relDirection);

					if ((materialSrcList == null) || (materialSrcList.isEmpty())) {
						errorMessage = "Source object of time constraint link " + pid + " is not found in database";
					} else {
						if (materialSrcList.size() > 1) {
							errorMessage = "Several source objects of time constraint link " + pid + " found in database";
						} else if ((materialTgtList == null) || (materialTgtList.isEmpty())) {
							errorMessage = "Target object of time constraint link " + pid + " is not found in database";
						} else if (materialTgtList.size() > 1){
							errorMessage = "Several target objects of time constraint link " + pid + " found in database";
						}
					}
					if (errorMessage != null) {
						context.getLogContext().println(errorMessage);
						ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
					}

					List materialSrcPointedObj = NavBusUtil.getPointedOccurrences(materialSrcList.get(0));
					List materialTgtPointedObj = NavBusUtil.getPointedOccurrences(materialTgtList.get(0));

					List materialSourceObject = (List) materialSrcPointedObj.get(0);
					sourceOccPIDList = materialSourceObject;
					List materialTargetObject = (List) materialTgtPointedObj.get(0);
					targetOccPIDList = materialTargetObject;
					break;
				}

				// Substitute link: the source and target navigations must each return exactly one
				// LinkRelationInformation, and the first object of its first pointed path is taken
				// as the end.
				case "DELFmiMfgSubstituteCnx":{

					try {
					  sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
					  ExceptionUtil.ThrowWebApplicationException(null, 500,
							"IRPC connection DELFmiMfgSubstituteCnx " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);
					IMBOMSubstitutesNavItf mbomSubstituteNavItf = MBOMServicesProvider.getSubstituteNavServices();
					List<LinkRelationInformation> sources = mbomSubstituteNavItf.getSubstituteSourceFromListOfLinks(context.getContext(), list,relDirection);
					if (sources.size() != 1) {
						errorMessage = "Source object of Manufacturing Substitute link " + pid +" is not found in database";
						context.getLogContext().println(errorMessage);
						ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
					}


					// First object of the first pointed path; the size check above guarantees one
					// link answer but not the path contents.
					List<INavBus> link = sources.get(0).getPointedObjects().get(0);
					sourceObject =  link.get(0);

					List<LinkRelationInformation> targets = mbomSubstituteNavItf.getSubstituteTargetFromListOfLinks(context.getContext(), list,relDirection);
					if (targets.size() != 1) {
						errorMessage = "Target object of Manufacturing Substitute link " + pid +" is not found in database";
						context.getLogContext().println(errorMessage);
						ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
					}

					link = targets.get(0).getPointedObjects().get(0);
					targetObject =  link.get(0);
					break;
				}

				// Responsibility link: the source is the first returned object without a count
				// check, while the target answer must contain exactly one LinkRelationInformation.
				case "DELMfgResponsibilityCnx":{

					try {
					  sourceNavObject = NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
					  ExceptionUtil.ThrowWebApplicationException(null, 500,
							"IRPC connection DELMfgResponsibilityCnx " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);
					IMBOMResponsibilityAuthAndNavItf mbomResponsibilityItf = MBOMServicesProvider.getMBOMResponsibilityServices();
					List<INavBus> srcObjectBus = mbomResponsibilityItf.getSourcesFromResponsibilityCnxs(context.getContext(), list);
					sourceObject = srcObjectBus.get(0);

					List<LinkRelationInformation> targets  =  mbomResponsibilityItf.getTargetsFromResponsibilityCnxs(context.getContext(), list,relDirection);
					if (targets.size() != 1) {
						errorMessage = "Target object of Manufacturing Responsibility link " + pid +" is not found in database";
						context.getLogContext().println(errorMessage);
						ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
					}

					List<INavBus> link = targets.get(0).getPointedObjects().get(0);
					targetObject = link.get(0);
					break;
				}

				// Execution time constraint relation: resolved as a connection whose From and To
				// ends give one-element PID lists, and whose business interfaces provide the
				// "kind" value merged into the map.
				case "DELLmiExecTimeConstraintRelation": {
					INavBusConnection execConnection = null;
					try {
		                  execConnection = NavBusUtil.getNavBusConnectionFromPID(context, pid);
		                } catch(Exception ex) {
		                  ExceptionUtil.ThrowWebApplicationException(null, 500,
		                      "IRPC connection DELLmiExecTimeConstraintRelation " + pid + " is not found in database");
		                }
		                navObject = execConnection;

		                List<INavBusObject> occSourceObject = Arrays.asList(execConnection.getFrom());
		                List<String> sourceOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(occSourceObject);
		                sourceOccPIDList = sourceOccPIDs;

		                logContext.printlnDebug("Debug : sourceOccPIDList = " + sourceOccPIDList);

		                List<INavBusObject> occTargetObject = Arrays.asList(execConnection.getTo());
		                List<String> targetOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(occTargetObject);
		                targetOccPIDList = targetOccPIDs;

		                logContext.printlnDebug("Debug : targetOccPIDList = " + targetOccPIDList);

		                logContext.printlnDebug("Debug : type = " + linkType);
		                IOxIdentifiable oxIdentifiable = ((IOxIdentifiable)execConnection);
		                String navId = oxIdentifiable.getOxid().getPhysicalid();
		                Relationship relationship = new Relationship(navId);
		                // Every non-empty business interface name is written to "kind", so with
		                // several interfaces the last one read is kept.
		                for (Iterator iterator = relationship.getBusinessInterfaces(context.getContext()).iterator(); iterator.hasNext();) {
		                	BusinessInterface bi = (BusinessInterface) iterator.next();
		                	String strItf = bi.getName();

		                	logContext.printlnDebug("Debug : strItf = " + strItf);

		                	if (strItf != null && !strItf.equals("")) {
		                		cnxAttributes.put("kind", strItf);
		                	}
		                }

		                logContext.printMapOnDebugLevelWithValue("Debug : cnxAttributes = {}", cnxAttributes);

		                break;
				}

				// Any other Oxid type is rejected with a 500 response naming the type.
				default:
	                context.getLogContext().println("Link type " + linkType
	                    + " is not supported");
	                ExceptionUtil.ThrowWebApplicationException(null, 500,
	                    "Link type " + linkType + " is not supported");
	                break;
	            }

				// The link's own attributes form the base map without a prefix, and cnxAttributes
				// then overrides entries with the same keys.
				attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, navObject, null);
				attributesMap.putAll(cnxAttributes);

				// For implement link occurrences the type is rewritten to ProcessImplementLinkOcc
				// inside the attribute sub-map, read from "attributesValue" when publicRESTservice
				// is unset and from "attributes" when it is set.
				if (linkType.equals("MfgProductionPlanning")) {
					Map<String, Object> serviceOfAttributesMap;
					if ((String) context.getCustomData("publicRESTservice") == null) {
						serviceOfAttributesMap = (Map<String, Object>) attributesMap.get("attributesValue");
					} else {
						serviceOfAttributesMap = (Map<String, Object>) attributesMap.get("attributes");
					}
					serviceOfAttributesMap.put("type","ProcessImplementLinkOcc");

					// Usage points are added to the same sub-map only when the implemented target
					// was a services reference.
					if (usedPointingApiOnInterface && navObject != null) {
						fillUsagePointsForImplementLink(context, (INavBusObject) navObject, serviceOfAttributesMap);
					}
				}
	        } else {
	          // Piped key, e.g. "ProcessImplementLink|A|B": the part after the first pipe is
	          // "A|B", split at its pipe into source "A" and target "B". A key with a single pipe
	          // makes indexOf return -1 and substring fail.
	          String srcPID = pid.substring(idx + 1);
	          idx = srcPID.indexOf(124);
	          String sourcePid = srcPID.substring(0, idx);
	          String targetPid = srcPID.substring(idx + 1);
	          // Lookup failures are swallowed on purpose, leaving the unresolved end null so the
	          // answer still carries the key with whatever end blocks were found.
	          try {
	            sourceObject = NavBusUtil.getNavBusFromPID(context, sourcePid);
	            targetObject = NavBusUtil.getNavBusFromPID(context, targetPid);
	          }
	          catch (Exception exception) {
	          }
	          // A synthetic key has no link object, so the map starts with the full key as its
	          // only entry.
	          attributesMap = new HashMap(1);
	          attributesMap.put("PID", pid);
	        }

	        // End blocks are added only for resolved end objects, each prefixed with "from" or
	        // "to".
	        if (sourceObject != null) {
	          attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, sourceObject, "from"));
	        }
	        if (targetObject != null) {
	          attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, targetObject, "to"));
	        }
	        // Written after the prefixed blocks, so these path lists replace any from.PID or
	        // to.PID entries the blocks may have brought.
	        if (sourceOccPIDList != null) {
	          attributesMap.put("from.PID", sourceOccPIDList);
	        }
	        if (targetOccPIDList != null) {
	          attributesMap.put("to.PID", targetOccPIDList);
	        }
	        connectionList.add(attributesMap);
	        String resultString = JsonUtil.convertToJsonString(result);
	        response = Response.ok(resultString).build();
	      } catch (Exception ex) {
	        // Any exception reaching this point, including 500 responses raised by the cases
	        // above, is logged with its stack trace and replaced by a 500 response carrying a
	        // generic message with the PID.
	        context.getLogContext().println("Exception while fetching connection: " + ExceptionUtil.getStackTrace(ex));

	        ExceptionUtil.ThrowWebApplicationException(null, 500,
	            "Couldn't retrieve connection with PID " + pid);
	      } finally {
			// Runs on every path, so the log context is stopped and the session closed even when
			// the method ends with an exception.
			context.getLogContext().stop();
			AuthenticateUtilLWC.closeSession(context);
	      }
	      return response;
	    }

	/**
	 * Selects which scoped Mfg items getNavBusObjsOfMfgItemsScopedToPrdNavBusList keeps:
	 * bothMbomSbom keeps all of them, onlyMbom those that are neither services nor construction
	 * references, onlyCbom the construction references, and onlySbom, reached through the default
	 * branch, the services references.
	 */
	public enum ScopedMfgItemTypeNeeded {
		onlyMbom, onlySbom, onlyCbom, bothMbomSbom;
	}

	/**
	 * @param searchReferenceId The RefId of Search Reference Item
	 * @param searchInstanceId  The InstId of Search Reference Item
	 */
	public static Response getLinks(WebServiceContext context, String searchReferenceId, String searchInstanceId,
			String[] linkTypesToInclude, List<String> objectTypesToInclude) {

		// Entry point for the links of one reference, instance pair; errors become responses from
		// ExceptionUtil.printException instead of propagating, and the session is closed in the
		// finally block.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getLinks (LWC)...");
		logContext.println("referencePID: " + searchReferenceId);
		logContext.println("instancePID: " + searchInstanceId);
		Response res = null;
		List<String> linkTypesToIncludeList = null;
		List<Object> resultList = null;

		try {
			// A null type array stays null; otherwise it is wrapped as a fixed-size list view of
			// the array.
			linkTypesToIncludeList = (null == linkTypesToInclude) ? null : Arrays.asList(linkTypesToInclude);
			resultList = getLinksInternal(context, searchReferenceId, searchInstanceId, linkTypesToIncludeList,
					objectTypesToInclude);
			// The list returned by getLinksInternal is serialized as a JSON array and returned
			// with status 200.
			res = Response.ok(JsonUtil.convertToJsonString(resultList)).build();
		} catch (Exception e) {
			res = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return res;
	}

	public static Response getResourceUsage(WebServiceContext context, String sourceResourcePID,
			String targetResourcePID) {
		Response res;
		// The first argument is a comma-separated path of alternating object and connection PIDs
		// and the second an instance PID, passed on unchanged to getResourceUsageInternal.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getResourceUsage (LWC)...");
		logContext.println("idFrom: " + sourceResourcePID);
		logContext.println("idTo: " + targetResourcePID);
		Map<String, Object> returnMap = null;
		Map<String, Object> returnVal = new HashMap<String, Object>();
		try {
			returnMap = getResourceUsageInternal(context, sourceResourcePID, targetResourcePID);
			// The instance-to-usage map is wrapped under "resourceUsage" so the JSON body is an
			// object rather than a bare map.
			returnVal.put("resourceUsage", returnMap);
			res = Response.ok(JsonUtil.convertToJsonString(returnVal)).build();

		} catch (Exception e) {
			res = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return res;
	}

	/**
	 * Bulk resource detail: every entry of idList is a map whose "idFrom" list holds an
	 * alternating object and connection path and whose "idTo" holds one instance id; paths and ids
	 * become two parallel lists, matched by position.
	 */
	public static Response getResourceDetail(WebServiceContext context, List<Object> idList) {
		Response response;
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getResourceDetailForStepOperations (LWC) ...");
		List<Object> connectionList = null;
		List<List<String>> sourceResourceIds = new ArrayList<List<String>>();
		List<String> targetResourceIds = new ArrayList<String>();
		Map<String, Object> result;

		// Convert JSON to POJO
		for (Object m : idList) {
			// The casts assume the JSON-decoded layout: "idFrom" as a list of strings and "idTo"
			// as any value whose toString gives the id.
			List<String> idFrom = (List) ((Map) m).get("idFrom");
			String idTo = ((Map) m).get("idTo").toString();

			sourceResourceIds.add(idFrom);
			targetResourceIds.add(idTo);
		}

		try {
			result = new HashMap<String, Object>();
			// The info map is passed along, and the connection rows come back as the return value
			// under "connections".
			connectionList = getResourceDeatilLinkBulkInternal(context, sourceResourceIds, targetResourceIds, result);
			result.put("connections", connectionList);
			response = Response.ok(JsonUtil.convertToJsonString(result)).build();
		} catch (WebApplicationException exception) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(exception));
			// A WebApplicationException already carries its response, which is returned as is
			// after logging; other exceptions go through printException.
			response = exception.getResponse();
		} catch (Exception exception) {
			response = ExceptionUtil.printException(exception, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		context.getLogContext().println("Leaving getResourceDetailForStepOperations (LWC) ...");

		return response;
	}

	public static Response getAltSubContextProduct(WebServiceContext webServiceContext, String mfgReferenceId,
			String mfgInstanceId) {
		// Finds the context product of an Mfg item by trying three navigations in turn:
		// ResultingProduct from the reference, Implement from the instance, then Scope from the
		// reference. The first one that finds something wins, and the answer holds its link type
		// and ids, or null when all three fail.
		Response res = null;
		LogContext logContext = webServiceContext.getLogContext();
		logContext.println("Entering RelationNavUtilLWC.getAltSubContextProduct...");
		logContext.println("mfgReferenceId: " + mfgReferenceId);
		logContext.println("mfgInstanceId: " + mfgInstanceId);

		Map<String, Object> jsonMap;

		// Checking input for mandatory arguments
		ExceptionUtil.checkInput(webServiceContext, "mfgReferenceId", mfgReferenceId);
		// The instance id is optional; it is validated only when present, while the reference id
		// is always validated.
		if (mfgInstanceId != null)
			ExceptionUtil.checkInput(webServiceContext, "mfgInstanceId", mfgInstanceId);

		try {
			jsonMap = new HashMap<String, Object>();

			// context product of the Mfg item and the link type leading to it
			class ContextProductInfo {
				private final String linkType;
				private final String referenceId;
				private final String instanceId;

				ContextProductInfo(String linkType, String referenceId, String instanceId) {
					this.linkType = linkType;
					this.referenceId = referenceId;
					this.instanceId = instanceId;
				}

				/**
				 * Builds the JSON shape with exactly three keys; instanceId is null for
				 * ResultingProduct and Scope answers.
				 */
				public Map<String, Object> getJSONCompatibleMap() {
					Map<String, Object> map = new HashMap<>();
					map.put("linkType", linkType);
					map.put("referenceId", referenceId);
					map.put("instanceId", instanceId);
					return map;
				}
			}

			class ContexProductNavigator {
				/**
				 * Resulting product lookup with the EIN check on: only links whose data
				 * materialization connection has an EIN count.
				 */
				public Optional<ContextProductInfo> getResultingProduct(String searchRefId) throws Exception {
					ContextProductInfo info = null;

					INavBusObject searchReference = NavBusUtil.getNavBusObjectFromPID(webServiceContext, searchRefId);

					List<ResultingProductInformation> resultList = RelationNavUtilLWC
							.getResultingProductLinkInfoListOfList(webServiceContext, Arrays.asList(searchReference),
									true);

					// For a single source the list holds either one empty record or only records
					// with link information, so looking at the first record is enough to tell
					// whether a resulting product exists; its first linked object gives the PID.
					String searchReferenceIdOfContextProduct = resultList.stream()
							.map(ResultingProductInformation::linkRelationInformation).collect(Collectors.toList())
							.stream().limit(1).filter(java.util.Objects::nonNull).findFirst()
							.flatMap(d -> NavBusUtil.getLinkedObjects(d).stream().findFirst())
							.map(NavBusUtil::getPIDFromNavBus).orElse(null);

					if (searchReferenceIdOfContextProduct != null) {
						logContext.println("ResultingProduct referenceId: " + searchReferenceIdOfContextProduct);
						info = new ContextProductInfo("ResultingProduct", searchReferenceIdOfContextProduct, null);
					}

					logContext.println("Mfg has " + (info != null ? "ResultingProduct" : "no ResultingProduct"));
					return Optional.ofNullable(info);
				}

				/**
				 * Implement lookup starting from the Mfg instance; a null instance id skips
				 * navigation and yields an empty answer.
				 */
				public Optional<ContextProductInfo> getImplementedProduct(String mfgInstanceId) throws Exception {
					ContextProductInfo info = null;
					if (mfgInstanceId != null) {
						List<LinkRelationInformation> scopeLinks = getMfgItemImplementLinksRelInfo(webServiceContext,
								Arrays.asList(mfgInstanceId));

						// get list of search ref item of the implementation link relation
						List<INavBus> searchRefItems = scopeLinks.stream().limit(1).filter(java.util.Objects::nonNull)
								.findFirst().map(NavBusUtil::getLinkedObjects).orElseGet(Collections::emptyList);

						// fetch attributes
						if (searchRefItems.size() > 0) {
							// only fetch from the end item (end item = implement link)
							INavBus implementedObject = searchRefItems.get(searchRefItems.size() - 1);

							// The implemented end is an instance; its reference id is read from
							// the "isInstanceOf" entry of its private "attributesValue" block.
							String implementedObjectInstanceID = NavBusUtil.getPIDFromNavBus(implementedObject);
							String implementedObjectReferenceID = (String) ((Map) AttributesUtilLWC
									.getAttributesByINavBus(webServiceContext, implementedObject, null)
									.get("attributesValue")).get("isInstanceOf");

							logContext.println("ImplementedProduct referenceId: " + implementedObjectReferenceID
									+ ", instanceId: " + implementedObjectInstanceID);

							info = new ContextProductInfo("Implement", implementedObjectReferenceID,
									implementedObjectInstanceID);
						}
					}
					logContext.println("Mfg has " + (info != null ? "ImplementedProduct" : "no ImplementedProduct"));
					return Optional.ofNullable(info);
				}

				/**
				 * Scope lookup: getMfgItemScopeLinksRelInfo falls back to the partial scope when
				 * no full scope exists, and the first linked object of the first answer gives the
				 * product PID.
				 */
				public Optional<ContextProductInfo> getScopedProduct(String searchRefId) throws Exception {
					ContextProductInfo info = null;

					List<LinkRelationInformation> scopeLinks = getMfgItemScopeLinksRelInfo(webServiceContext,
							Arrays.asList(searchRefId));

					String searchReferenceIdOfContextProduct = scopeLinks.stream().limit(1).filter(Objects::nonNull)
							.findFirst().flatMap(d -> NavBusUtil.getLinkedObjects(d).stream().findFirst())
							.map(NavBusUtil::getPIDFromNavBus).orElse(null);

					if (searchReferenceIdOfContextProduct != null) {
						logContext.println("ScopedProduct referenceId: " + searchReferenceIdOfContextProduct);
						info = new ContextProductInfo("Scope", searchReferenceIdOfContextProduct, null);
					}

					logContext.println("Mfg has " + (info != null ? "ScopedProduct" : "no ScopedProduct"));

					return Optional.ofNullable(info);
				}
			}

			ContexProductNavigator navService = new ContexProductNavigator();

			// The order below sets the priority: a resulting product beats an implemented product,
			// which beats a scoped product.
			Optional<ContextProductInfo> infoO = navService.getResultingProduct(mfgReferenceId);

			if (infoO.isEmpty()) {
				infoO = navService.getImplementedProduct(mfgInstanceId);
				if (infoO.isEmpty())
					infoO = navService.getScopedProduct(mfgReferenceId);
			}

			jsonMap.put("contextProductInfo", infoO.map(ContextProductInfo::getJSONCompatibleMap).orElse(null));

			res = Response.ok(JsonUtil.convertToJsonString(jsonMap)).build();
		} catch (WebApplicationException e) {
			logContext.println("   >>> WebApplicationException <<<");
			res = e.getResponse();
		} catch (Exception e) {
			logContext.println("   >>> Exception <<<" + e.getMessage());
			// Exceptions other than WebApplicationException produce status 401 with a small JSON
			// body built by string concatenation around the exception message.
			res = Response.status(401).entity("{\"failed\":\"" + e.getMessage() + "\"}").build();
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		logContext.println("Leaving RelationNavUtilLWC.getAltSubContextProduct");

		return res;
	}

	public static Response getMfgItemsFromDesignAlternates(WebServiceContext context, String contextProductRefId,
			String[] designAlternateIds, String contextProductLinkType) {
		// For each design alternate, and for the context product when one is given, reports the
		// Mfg items reached through ResultingProduct links carrying an EIN and through Scope
		// links, as one result entry per product id.
		Response res = null;
		LogContext logContext = context.getLogContext();
		logContext.println("Entering RelationNavUtilLWC.getMfgItemsFromDesignAlternates...");
		logContext.println("contextProductId: " + contextProductRefId);
		logContext.println("designAlternateIds: " + Arrays.toString(designAlternateIds));
		logContext.println("linkTypeNavigated: " + contextProductLinkType);

		// Checking input for mandatory arguments
		ExceptionUtil.checkInputPID(context, "designAlternateIds", designAlternateIds);
		ExceptionUtil.checkInput(context, "linkTypeNavigated", contextProductLinkType);

		try {
			// Mutable copy of the input array, later streamed to keep the output in input order.
			List<String> designAlternatesList = new ArrayList<String>(Arrays.asList(designAlternateIds));

			List<INavBusObject> designAltNavBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context,
					designAlternatesList);

			// Two separate source lists, so the context product can join only the navigation that
			// matches the link type it was reached by.
			List<INavBusObject> designAltsLinkForResulting = new ArrayList<INavBusObject>(designAltNavBusObjects);
			List<INavBusObject> designAltsLinkForScope = new ArrayList<INavBusObject>(designAltNavBusObjects);

			// resolve the context product when it is provided
			if (UIUtil.isNotNullAndNotEmpty(contextProductRefId)) {
				// The context product is resolved only when its id is non-empty; a link type other
				// than ResultingProduct or Scope then adds it to neither list.
				INavBusObject contextProductPrd = NavBusUtil.getNavBusObjectFromPID(context, contextProductRefId);

				// add contextProduct to the source list
				if ("ResultingProduct".equalsIgnoreCase(contextProductLinkType)) {
					designAltsLinkForResulting.add(contextProductPrd);
				} else if ("Scope".equalsIgnoreCase(contextProductLinkType)) {
					designAltsLinkForScope.add(contextProductPrd);
				}
			}

			// PrdReference PID to Mfg PIDs through ResultingProduct links with EIN, and through
			// Scope links for both MBOM and SBOM items.
			Map<String, List<String>> mfgScopedToDesignAlts = RelationNavUtilLWC
					.getMfgThroughReverseResultingProductLink_internal(context, designAltsLinkForResulting);
			Map<String, List<String>> designAltsTOmfgsScoped = RelationNavUtilLWC
					.getMfgsFromScopeLink_internal(context, designAltsLinkForScope);

			// create response tree :
			List<Map<String, Object>> resultJson = (UIUtil.isNotNullAndNotEmpty(contextProductRefId)
					? Stream.concat(Stream.of(contextProductRefId), designAlternatesList.stream())
					: designAlternatesList.stream()).map(refId -> {
						boolean fetchResultingProductLinks = true, fetchScopeLinks = true;

						// the context product only reports the link type that was navigated
						if (UIUtil.isNotNullAndNotEmpty(contextProductRefId) && refId.equalsIgnoreCase(contextProductRefId)) {
							if ("ResultingProduct".equalsIgnoreCase(contextProductLinkType))
								fetchScopeLinks = false;
							else if ("Scope".equalsIgnoreCase(contextProductLinkType))
								fetchResultingProductLinks = false;
						}

						Map<String, Object> sourceItem = new HashMap<>();

						sourceItem.put("PrdID", refId);

						List<Map<String, Object>> mfgItemsFromRelation = new ArrayList<>();

						if (fetchResultingProductLinks) {
							Map<String, Object> resultingProductLinks = new HashMap<>();
							resultingProductLinks.put("linkType", "ResultingProduct");
							// A product without navigation results still gets an empty mfgItemIds
							// list rather than a missing key.
							resultingProductLinks.put("mfgItemIds",
									mfgScopedToDesignAlts.containsKey(refId) ? mfgScopedToDesignAlts.get(refId)
											: new ArrayList<>());

							mfgItemsFromRelation.add(resultingProductLinks);
						}

						if (fetchScopeLinks) {
							Map<String, Object> scopeLinks = new HashMap<>();
							scopeLinks.put("linkType", "Scope");
							scopeLinks.put("mfgItemIds",
									designAltsTOmfgsScoped.containsKey(refId) ? designAltsTOmfgsScoped.get(refId)
											: new ArrayList<>());

							mfgItemsFromRelation.add(scopeLinks);
						}

						sourceItem.put("mfgItems", mfgItemsFromRelation);

						return sourceItem;
					}).collect(Collectors.toCollection(ArrayList::new));

			Map<String, Object> jsonMfgMap = new HashMap<>();
			jsonMfgMap.put("Results", resultJson);
			res = Response.ok(JsonUtil.convertToJsonString(jsonMfgMap)).build();
		} catch (WebApplicationException e) {
			logContext.println("   >>> WebApplicationException <<<");
			res = e.getResponse();
		} catch (Exception e) {
			logContext.println("   >>> Exception <<<" + e.getMessage());
			res = Response.status(401).entity("{\"failed\":\"" + e.getMessage() + "\"}").build();
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		logContext.println("Leaving RelationNavUtilLWC.getMfgItemsFromDesignAlternates");

		return res;
	}

	/*
	 * For a list of PrdReferences, this function returns a list having a list of
	 * ManufacturingItemReferences connected to it using Resulting Product
	 * connection. When checkEIN is true, only the links that carry an EIN are
	 * kept; otherwise all links are kept.
	 */
	private static List<List<INavBusObject>> getInvResultingProductLinkOwnersList(WebServiceContext context,
			List<INavBusObject> inputListOfNavBusObjReferences, boolean checkEIN) throws Exception {
		// Returns one list per input PrdReference: the Mfg items owning Resulting Product links
		// that target it, kept only when the link passes the predicate.
		LogContext logCtx = context.getLogContext();

		logCtx.println("START RelationNavUtilLWC.getInvResultingProductLinkOwners"
				+ " - Fetching Resulting Product Links for " + inputListOfNavBusObjReferences.size()
				+ " PrdReferences");

		logCtx.println("Check for EIN:" + checkEIN);

		// The helper is built per call around the web service context; its methods perform both
		// the navigation and the EIN test.
		DataMaterializationCnxsNavHelper dataMaterializationCnxsNavHelper = new DataMaterializationCnxsNavHelper(
				context);

		// default predicate - will return true always
		Predicate<Map<String, Object>> predicate = e -> {
			return true;
		};

		// EIN predicate if checkEIN is true, default predicate otherwise
		Predicate<Map<String, Object>> linkPredicate = checkEIN ? dataMaterializationCnxsNavHelper::doesLinkHaveEIN
				: predicate;

		// Callers index the result by input position, so this relies on the helper returning one
		// inner list per input reference in input order.
		List<List<INavBusObject>> linkMap = dataMaterializationCnxsNavHelper
				.getDataMaterializationCnxsfromTarget(inputListOfNavBusObjReferences);

		// return value
		List<List<INavBusObject>> resultListOfList = new ArrayList<>();

		// Links failing the predicate are dropped before their source MBOMs are read, so an inner
		// list can end up empty.
		for (List<INavBusObject> singleLinkMap : linkMap) {
			List<INavBusObject> filteredLinks = singleLinkMap.stream().filter(i -> {
				return dataMaterializationCnxsNavHelper.doesDataMaterializationCnxSatisfyPredicate(linkPredicate, i);
			}).collect(Collectors.toCollection(ArrayList::new));

			resultListOfList.add(dataMaterializationCnxsNavHelper.getSourceMBOMFromDataMaterializationCnx(filteredLinks));
		}

		logCtx.println("END RelationNavUtilLWC.getInvResultingProductLinkOwners");
		return resultListOfList;
	}

	/*
	 * Maps the PID of each given PrdReference to the PIDs of the Mfg items
	 * linked to it by a Resulting Product link carrying an EIN.
	 */
	private static Map<String, List<String>> getMfgThroughReverseResultingProductLink_internal(WebServiceContext context,
			List<INavBusObject> designAlternateNavBus) throws Exception, CommonWebException {
		// Builds PrdReference PID to Mfg PIDs through Resulting Product links, with the EIN check
		// on.
		LogContext logCtx = context.getLogContext();

		logCtx.println("START RelationNavUtilLWC.getMfgThroughReverseResultingProductLink_internal"
				+ " - Fetching Mfg Resulting Product Links for " + designAlternateNavBus.size() + " PrdReferences");

		// return value
		Map<String, List<String>> resultReferencePIDsToListOfMfgReferencePIDs = new HashMap<>();

		long startTime = System.nanoTime();

		// Empty input returns an empty map without calling any navigation service.
		if (!designAlternateNavBus.isEmpty()) {
			List<List<INavBusObject>> listOfListOfNavBus = getInvResultingProductLinkOwnersList(context,
					designAlternateNavBus, true);

			// Results are matched to inputs by position; if a PID appears twice in the input, the
			// later entry replaces the earlier one in the map.
			for (int i = 0; i < designAlternateNavBus.size(); i++) {
				resultReferencePIDsToListOfMfgReferencePIDs.put(NavBusUtil.getPIDFromNavBus(designAlternateNavBus.get(i)),
						NavBusUtil.getPIDsFromListOfNavBus(listOfListOfNavBus.get(i)));
			}
		}

		logCtx.logTimeReqdForOperation("END RelationNavUtilLWC.getMfgThroughReverseResultingProductLink_internal",
				startTime, System.nanoTime());

		return resultReferencePIDsToListOfMfgReferencePIDs;
	}

	/**
	 * Builds PrdReference PID to the PIDs of the MBOM and SBOM items scoped to it, matched by
	 * position as in the resulting product variant.
	 */
	private static Map<String, List<String>> getMfgsFromScopeLink_internal(WebServiceContext context,
			List<INavBusObject> designAltNavBusList) throws Exception {
		LogContext logCtx = context.getLogContext();
		Map<String, List<String>> resultMfgsScoped = new HashMap<>();

		logCtx.println("START RelationNavUtilLWC.getMfgsFromScopeLink_internal"
				+ " - Fetching MfgScopeLinks for " + designAltNavBusList.size() + " PrdReferences");

		long startTime = System.nanoTime();

		if (!designAltNavBusList.isEmpty()) {
			List<List<String>> listOfListOfPIDs = getPIDsOfMfgItemsScopedToPrdNavBusList(context, designAltNavBusList,
					ScopedMfgItemTypeNeeded.bothMbomSbom);

			for (int i = 0; i < designAltNavBusList.size(); i++) {
				resultMfgsScoped.put(NavBusUtil.getPIDFromNavBus(designAltNavBusList.get(i)), listOfListOfPIDs.get(i));
			}
		}

		logCtx.logTimeReqdForOperation("END RelationNavUtilLWC.getMfgsFromScopeLink_internal", startTime,
				System.nanoTime());

		return resultMfgsScoped;
	}

	/**
	 * Maps each product PID to the scoped Mfg items whose "current" state differs, ignoring case,
	 * from filterForObsolescence.
	 */
	public static Map<String, List<String>> getNonObsoleteMfgsFromScopeLink(WebServiceContext context,
			List<String> productPidsList, String filterForObsolescence) throws Exception {
		LogContext logContext = context.getLogContext();
		Map<String, List<String>> result = null;

		logContext.println(Utils.getEnteringLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));

		// Empty input returns an immutable empty map, while other input returns a mutable HashMap.
		if (productPidsList.isEmpty()) {
			logContext.println(Utils.getLeavingLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));
			return Collections.emptyMap();
		}

		// fetch all navBus
		List<INavBusObject> navBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, productPidsList);

		// One list per product, or null when the product has no scoping references; nulls are
		// turned into empty lists in the zip below.
		List<List<INavBusObject>> nonObsoleteMfgItemsFromScopedProducts = getNonObsoleteMfgItemsFromScopedProducts(
				context, navBusObjects, ScopedMfgItemTypeNeeded.bothMbomSbom, filterForObsolescence);

		List<List<String>> nonObsoleteMfgItemPids = NavBusUtil
				.getPIDsFromListOfListOfNavBusObjects(nonObsoleteMfgItemsFromScopedProducts);

		// iterate over all items and zip all structures to map product pids with
		// scoped, non obsolete mfgs
		result = JavaUtils
				.zip(navBusObjects.stream(), nonObsoleteMfgItemPids.stream(),
						(obj, list) -> Map.entry(NavBusUtil.getPIDFromNavBus(obj),
								(list == null) ? Collections.<String>emptyList() : list))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement,
						HashMap::new));

		logContext.println(Utils.getLeavingLog(CLASS_NAME, "getNonObsoleteMfgsFromScopeLink"));

		return result;
	}

	/**
	 * Returns the resources reached through primary capable resource links of one object; any
	 * exception is logged and whatever was collected so far is returned instead of being thrown.
	 */
	public static List<INavBusObject> getLinkedCapableResources(WebServiceContext context,
			INavBusObject navBusObjectRef) throws Exception {
		List<INavBusObject> capableResourceNavBusList = new ArrayList<>();
		try {
			ICapableAllocatedRscNavItf capableAllocatedRscNavItf = CapableAllocatedProvider
					.getCapableAndAllocatedResourceNavigationItf();
			List<INavBusObject> topBusObjrefs = new ArrayList<>();
			topBusObjrefs.add(navBusObjectRef);
			// One flag array per input object, as the service expects parallel lists; with a
			// single input there is exactly one.
			List<boolean[]> directionFlags = topBusObjrefs.stream()
					.map(topBusObjRef -> new boolean[] { false, true, false, false }).collect(Collectors.toList());
			// Get From Links between Product and capable resource End links
			Map<String, Object> linkOutputMap = capableAllocatedRscNavItf
					.getAllocatedAndCapableResourceLinks(context.getContext(), topBusObjrefs, directionFlags).get(0);

			// Only the first answer map is read, matching the single input object, and only its
			// "PrimaryCapableResource" entry.
			List<LinkRelationInformation> resourceCapableEndObjs = (List<LinkRelationInformation>) linkOutputMap
					.get("PrimaryCapableResource");

			boolean[] options = new boolean[] { true, true, true };
			// Get Objects from "To" side of links(i.e. Resource objects)
			// linksRelationinformation contains from and to objects
			List<LinkRelationInformation> capableResourceObjRes = capableAllocatedRscNavItf
					.getResourceRefORPathofInstList(context.getContext(), resourceCapableEndObjs, options);
			for (LinkRelationInformation capableResourceObj : capableResourceObjRes) {
				// The resource is the first object of the first pointed path of each resolved
				// link.
				INavBusObject capableResource = capableResourceObj.<INavBusObject>getPointedObjects().get(0).get(0);
				capableResourceNavBusList.add(capableResource);
			}
		} catch (Exception e) {
			String errorMessage = ExceptionUtil.getStackTrace(e);
			context.getLogContext().println("Exception while fetching capable resources : " + errorMessage);
		}
		return capableResourceNavBusList;
	}

	public static void getConnectionsAndDocuments(WebServiceContext context
												, List<Object> descriptionArrayList
												, List<String> iGridIdsToInclude
												, boolean populateHierarchical
												, List<Object> out_linksInfos
												, Map<String, Object> out_documentsInfosMap) throws Exception
	{
		// Fills both output parameters: link rows for every reference and instance in the
		// description data, and documents for references only.
		LogContext logContext = context.getLogContext();

		ArrayList<String> referencePIDList = new ArrayList<String>();
		ArrayList<String> instancePIDList = new ArrayList<String>();
		
		// Splits the descriptions by the presence of "isInstanceOf"; the two lists keep input
		// order.
		getRefNInstPIDsFromDescArray(descriptionArrayList, referencePIDList, instancePIDList);
		
		//Links Infos
    	long now = System.nanoTime();
		// No occurrence paths are passed, so only references and instances drive the link
		// collection.
		List<Object> linksInfos = getLinksInternal_Bulk(context, referencePIDList, instancePIDList, null, iGridIdsToInclude, populateHierarchical);
		out_linksInfos.addAll(linksInfos);
		logContext.logTimeReqdForOperation("RelationNavUtilLWC.getLinksInternal_Bulk", now, System.nanoTime());
	     
    	//Documents Infos
		now = System.nanoTime();
	    Map<String, Object> documentsPerProduct = DocumentNavUtil.getDocuments_bulk(context, referencePIDList);
		// A null document answer leaves the output map untouched.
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
   		 
	   	 // Every description must carry an "attributesValue" map with a "PID" entry; instances and
	   	 // references are told apart only by the "isInstanceOf" key.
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
	 * Main collector: sorts the inputs by category, runs the matching connection collector for
	 * each non-empty category, and concatenates their rows in a fixed order: products, Mfg items,
	 * systems, operations, resources, parts, PPR contexts, work orders. Placeholders written by
	 * the fill helpers are replaced by real attributes at the end.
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
		
		// One bucket per category of reference; each reference lands in at most one bucket, and a
		// reference matching no category is dropped without a row.
		List<INavBusObject> prdNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> mfgNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> woNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> sysNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> opnNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> rscNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> partNavBusList = new ArrayList<INavBusObject>();
		List<INavBusObject> pprContextNavBusList = new ArrayList<INavBusObject>();

	    logContext.printlnDebug("Debug : referencePIDList = " + referencePIDList);
		// References are resolved in one bulk call, then classified one by one from their type.
		if (referencePIDList != null && referencePIDList.size() > 0)
		{
			List<INavBusObject> refNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, referencePIDList);
			
		     for (Iterator<INavBusObject> iterator = refNavBusList.iterator(); iterator.hasNext();)
		     {	 
		    	 INavBusObject refNavBus = iterator.next();
		    	 String strReferenceType = NavBusUtil.getTypeFromNavBus(refNavBus);
			     logContext.printlnDebug("Debug : referenceType = " + strReferenceType);
			     // The first matching test decides the bucket: a PPR context type wins over the
			     // others, and a system type that is also a work order type goes to the work order
			     // bucket, as do work order and execution header operation types.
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
			    	 // Product references are split by isRefAResource, read from the PID, into
			    	 // resources and plain products.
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
		// Union of the instance PIDs and every PID of every occurrence path; the set removes
		// duplicates so each connection is fetched only once in the bulk call below.
		Set<String> instOrOccPidsSet = new HashSet<String>();
		if (instancePIDList != null)
		{
			instOrOccPidsSet.addAll(instancePIDList);
		}
		if (occurrencePathList != null)
		{
			for (List<String> occPaths : occurrencePathList)
			{
				instOrOccPidsSet.addAll(occPaths);
			}
		}
		if (!instOrOccPidsSet.isEmpty())
		{
			
			// The list fixes an order for the set so the bulk answer can be matched back by
			// position; this relies on the bulk call returning one connection per PID in the same
			// order.
			List<String> instOrOccPidsList = new ArrayList<String>(instOrOccPidsSet);
			List<INavBusConnection> instOrOccNavBusConnsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, instOrOccPidsList);
			navBusConnPerPidMap = new HashMap<String, INavBusConnection>();
			for (int i = 0; i < instOrOccPidsList.size(); i++)
			{
				navBusConnPerPidMap.put(instOrOccPidsList.get(i), instOrOccNavBusConnsList.get(i));
			}
		}
		// A non-empty instance list implies the set above was non-empty, so navBusConnPerPidMap
		// exists here.
		if (instancePIDList != null && instancePIDList.size() > 0)
		{
			for (String curPid : instancePIDList)
			{
				INavBusConnection curConn = navBusConnPerPidMap.get(curPid);
				
				// Instances are classified by the type of their To end; unlike references, the
				// work order test comes before the system test, and no PPR context category exists
				// for instances.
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
		// Occurrence paths are kept only when the To end of their last connection is an operation
		// or a system; each kept path is turned into a list of connections through the shared map.
		if (null != occurrencePathList && occurrencePathList.size() > 0)
		{
			opnPathConnsList = new ArrayList<List<INavBusConnection>>();
			// Classify per type by looking at the type of the last connection.
			for (List<String> curPathLst : occurrencePathList)
			{
				INavBusConnection tmpConn = navBusConnPerPidMap.get(curPathLst.get(curPathLst.size() -1));
				String strConnectedNodeType = NavBusUtil.getTypeFromNavBus(tmpConn.getTo()); 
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
		
		// Products have no instance category, so their rows come only from references.
		if (prdNavBusList.size() > 0)
    	{
    	    List<Object> prdLinksList = getProductConnections(context, prdNavBusList, iGridIdsToInclude);
    	    linksInfos.addAll(prdLinksList);
    	}
		
		//Links mfg
		if (mfgNavBusList.size() > 0 || mfgNavConnsList.size() > 0)
    	{
			// Matched pairs for the Mfg collector are built below: mfgNavConnPerRefList gets one
			// entry per Mfg reference, the first instance pointing to it or null.
			List<Object> mfgLinksList;
			
    		//Fill mfg ConnsList for specified iMfg
			for ( Iterator<INavBusObject> iterator = mfgNavBusList.iterator(); iterator.hasNext(); )
			{
				INavBusObject mfgNavBus = iterator.next();
				String mfgPID = NavBusUtil.getPIDFromNavBus(mfgNavBus);
				// E.g. references [A, B] with instances [i1 pointing to B]: for A the loop reaches
				// the last instance without a match and adds null, for B it adds i1, giving [null,
				// i1].
				if (!mfgNavConnsList.isEmpty())
 				{
					
					for (int j = 0; j < mfgNavConnsList.size(); j++)
					{
						INavBusConnection mfgNavConn = mfgNavConnsList.get(j);
						String connMfgPID = NavBusUtil.getPIDFromNavBus(mfgNavConn.getTo());
						if (mfgPID.equals(connMfgPID))
						{
							mfgNavConnPerRefList.add(mfgNavConn);
							break;
						}
						else 
						{
							if (mfgNavConn == mfgNavConnsList.get(mfgNavConnsList.size() -1))
							{
								mfgNavConnPerRefList.add(null);
							}
						}
					}
				}
    			else
    			{
    				mfgNavConnPerRefList.add(null);
    			}
			}

			// The instance list and the per-reference matches are passed separately;
			// populateHierarchical decides whether the inverse implement occurrence links are
			// added to the defaults.
			mfgLinksList = getProcessConnections(context, mfgNavBusList, mfgNavConnsList, mfgNavConnPerRefList, iGridIdsToInclude, populateHierarchical);
			linksInfos.addAll(mfgLinksList); 
    	}
		
		//Links sys
		logContext.printlnDebug("Debug : sysNavBusList = " + sysNavBusList);
		logContext.printlnDebug("Debug : sysNavConnList = " + sysNavConnsList);

		// Systems and operations run when either references or instances exist in their category;
		// operations also receive the filtered occurrence paths.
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
    	    // Only part references are passed; part instances only allow the call, which then
    	    // returns no rows for an empty reference list.
    	    List<Object> partLinksInfos = getPartConnections(context, partNavBusList, iGridIdsToInclude);
    	    linksInfos.addAll(partLinksInfos);
    	}
		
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
		
		// The list mixes rows from every collector; their order follows the category order above.
		return linksInfos;
	}

	/**
	 * Reads the resource usage for one process-to-resource path and one instance. The path string
	 * alternates object and connection PIDs, e.g. "P1,C1,R1" becomes object P1, connection C1,
	 * object R1. The answer maps the instance PID to the PID of the usage connection found for it.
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
			// Fixed-size list view over the split array, wrapped as the only path of a one-element
			// path list.
			List<String> pathObj = Arrays.asList(attributesName);

			List<List<String>> pathTemp = new ArrayList<List<String>>(1);
			pathTemp.add(pathObj);
			List<String> instanceIds = new ArrayList<String>(1);
			instanceIds.add(instanceId);

			// The instance list has one element, so the usage answer is expected to have at most
			// one element too.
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
					// Even positions are resolved as objects and odd positions as connections.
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

		// Entries the service returns as null give no map entry, so the map is empty when no usage
		// exists.
		Map<String, Object> resourceUsage = new HashMap<String, Object>();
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
		// Bulk variant of the resource detail: paths and instance ids are parallel lists, each
		// path resolved with the same even/odd rule as getResourceUsageInternal.
		final LogContext logContext = context.getLogContext();
		  String methodName = "Entering getResourceDetailsBulkInternal ...";
		  logContext.println( methodName);

		// Instance ids are resolved as objects in one bulk call; the order must match the path
		// list.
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

		// The service answer is matched by position to the paths and instances; each position
		// contributes one row per returned object.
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
		// Returns quietly, adding nothing, for a missing path, an empty object list or a missing
		// instance.
		if(listOfOccurrencePathNavBus ==null || listOfObjects ==null || listOfObjects.size()<=0 ||iNavBusLastUpObject == null)
			return;

		String fromObj = "from";
		String toObj = "to";
		// The from block comes from the last element of the path and the to block from the
		// instance; both are computed once and merged into every row.
		Map<String, Object> mapOfLinkAttributesForFrom = AttributesUtilLWC.getAttributesByINavBus(context, listOfOccurrencePathNavBus.get(listOfOccurrencePathNavBus.size()-1), fromObj);
		Map<String, Object> mapOfLinkAttributesForTO = AttributesUtilLWC.getAttributesByINavBus(context, iNavBusLastUpObject, toObj);
		for(int ipc = 0; ipc<listOfObjects.size();ipc++)
		{
			// Each row starts from the unprefixed attributes of one returned object, so the object
			// acts as the link of the row.
			Map<String, Object> mapFrom = AttributesUtilLWC.getAttributesByINavBus(context, listOfObjects.get(ipc), null);
	        mapFrom.putAll(mapOfLinkAttributesForFrom);
	        mapFrom.putAll(mapOfLinkAttributesForTO);
	        // from.PID holds the whole path as a PID list, while to.PID is the single instance
	        // PID.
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
	public static <T> List<T> getLinksInternal(WebServiceContext context
			, String fromPid, String toPid, List<String> connectionPidPath, List<String> iGridIdsToInclude) throws Exception {

		// Wraps the single values into lists for the bulk collector: null values give empty lists,
		// and an empty or null path is not added.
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
		
		// The five-argument overload runs without hierarchical population.
		List<Object> pprLinkInternal = getLinksInternal_Bulk(context, listOfFromPid, listOfToPid , listOfPath, iGridIdsToInclude);
   		return (List<T>) pprLinkInternal;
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
		// Collects resource rows for the requested link types; the list must be non-null, and an
		// empty list selects the five known types.
		final LogContext logContext = context.getLogContext();
		String classname ="getResourceConnections";
	  logContext.println("Entering "+classname+" (LWC)...");

	  //link types to consider
	  List<String> linkTypesToConsider;
	  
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

	  // Each known type appends its rows in the order below, and every step needs a non-empty
	  // resource list.
	  ArrayList<Object> arrayList = new ArrayList<Object>();

	  //System Resource
    if (linkTypesToConsider.contains("SystemImplementLink") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	// Realized systems: one fake-link row per process a resource is organized for.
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
    	// Capable resource links seen from the resource side, followed by their secondary capable
    	// resources.
    	fillProcessCanUseOfConnsInfo(context, resourceObjectList, arrayList);
    }

	  //Candidate Resource
	  if (linkTypesToConsider.contains("SecondaryCandidateResourceLink_inverse") && null != resourceObjectList && resourceObjectList.size()>0)
    {
    	// Secondary candidate links run last because the helper skips links already present in the
    	// rows collected above.
    	fillSecondaryCandidateResourceLinkInfo(context, resourceObjectList, arrayList);
    }
	  
    return arrayList;
	}

	/**
	 * Collects the connections of work order and execution header operation references through a
	 * fixed sequence of navigations, each appending to the same list. Every step after the grid id
	 * setup lies inside the DELIsSerializedFrom check, so requesting other grid ids alone produces
	 * no rows.
	 */
	public static List<Object> getWorkOrderConnections(WebServiceContext context, List<INavBusObject> workOrderObjects, List<INavBusConnection> workOrderConnections, List<String> gridIDs) throws Exception {
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getSystemConnections (LWC)...");
		logContext.println("RelationNavUtilLWC::getWorkOrderConnections");

		
		List<String> iGridIDs = gridIDs;
		
		// The grid id list must be non-null; an empty list selects DELIsSerializedFrom when
		// objects are given and nothing otherwise.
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

		if ( (iGridIDs.contains("DELIsSerializedFrom")) && (null != workOrderObjects) && ( workOrderObjects.size() > 0)) {
	      IVPLMProcessAndWorkOrderNav processAndWorkOrderNavItf = IVPLMProcessAndWorkOrderNavProvider.getProcessAndWorkOrderNavItf();
	      // Holds work order references as well as the connections where the other objects are used
	      List<INavBus> iSerializedObjects = new ArrayList();
	      logContext.printlnDebug("Debug : iSerializedObjects = " + iSerializedObjects);
	      // Each work order reference contributes one ProductionPlanLink row per where-used
	      // instance, from the instance's parent to the work order, and is added to
	      // iSerializedObjects once per instance; other objects contribute their instance
	      // connections instead.
	      for (INavBusObject iNavBusObj : workOrderObjects) {
	        if (iNavBusObj == null) continue;
	        logContext.printlnDebug("Debug : iNavBusObj = " + iNavBusObj);
	        logContext.printlnDebug("Debug : getPhysicalid = " + ((IOxIdentifiable)iNavBusObj).getOxid().getPhysicalid());
	        logContext.printlnDebug("Debug : getTypeFromPhysicalid = " + TypesUtil.getTypeFromPhysicalid(((IOxIdentifiable)iNavBusObj).getOxid().getPhysicalid()));
	        List<INavBusConnection> iNavInsts = InstanceNavUtilLWC.whereUsedInternal(context, 
	        		iNavBusObj);
	        if (iNavInsts.size() > 0) {
	          for (INavBusConnection navInst : iNavInsts) {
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
	        // Only objects, not connections, are asked for their builds.
	        List<INavBusObject> iSerializedRefs = new ArrayList<INavBusObject>();
	        int j = 0;
	        for (int k = iSerializedObjects.size(); j < k; j++)
	        {
	          INavBus instance = iSerializedObjects.get(j);
	          if (!(instance instanceof INavBusObject))
	            continue;
	          iSerializedRefs.add((INavBusObject)instance);
	        }

	        if (iSerializedRefs.size() > 0) {
	          IVPLMWorkOrderBuildsLinkMngt workOrderBuildsLinkMngtItf = IVPLMWorkOrderBuildsLinkMngtProvider.getWorkOrderBuildsLinkMngtItf();

	          if (workOrderBuildsLinkMngtItf != null) {
	        	  logContext.printlnDebug("Debug : workOrderBuildsLinkMngt = " + workOrderBuildsLinkMngtItf);
	        	  List<LinkRelationInformation> rlinkRelatioInfo = new ArrayList();
	            // Builds are requested for all serialized references together; the answer is
	            // matched to iSerializedRefs by position through the counter i.
	            List<LinkRelationInformation> rLinkRelatioInfo = workOrderBuildsLinkMngtItf.retrieveListOfBuildsFromListOfWorkOrder(context.getContext(), iSerializedRefs, true, true);

	            logContext.printlnDebug("Debug : linkRelList = " + rLinkRelatioInfo);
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
	        				for (List<INavBus> lstLinkedObjs : lstOflstOfpointedObjects) {
	        		          logContext.printlnDebug("Debug : srcObj = " + (INavBus)iSerializedRefs.get(i));
	        		          logContext.printlnDebug("Debug : lstLinkedObjs = " + NavBusUtil.getLinkedObjects(rlinkRelInfo));
	        		          // One build row per pointed path, with the build attributes laid out
	        		          // by the build-specific helper under
	        		          // DELIsGeneratedFromProcessFilteredBy.
	        		          fillArrayConnsForRefLinks_WithLinkAtts_V2_BuildLink(context, 
	        		            connections, true, (INavBus)iSerializedRefs.get(i), "DELIsGeneratedFromProcessFilteredBy", lstLinkedObjs);
	        		        }
	        	      }
	        	    }
	        	    // The counter advances for every answer entry, including null ones, so
	        	    // positions stay aligned with iSerializedRefs.
	        	    i++;
	        	  }
	          	}
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	        // Plannings are read for all serialized objects, references and connections alike.
	        List<LinkRelationInformation> linkRelList = processAndWorkOrderNavItf.getPlanningsFromSerializeds(context.getContext(), iSerializedObjects);
	        logContext.printlnDebug("Debug : plannings = " + linkRelList);
	        if ((linkRelList != null) && (!linkRelList.isEmpty()))
	        {
	          // This counter advances only for answers that have a non-empty pointed list, and it
	          // indexes both workOrderObjects and iSerializedObjects.
	          int i = 0;
	          for (Iterator linkRelIter = linkRelList.iterator(); linkRelIter.hasNext(); ) { LinkRelationInformation linkRelInfo = (LinkRelationInformation)linkRelIter.next();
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
	                  // A pointed connection, or an object that is not a system or operation
	                  // reference, contributes its To end as the system and its own PID as the
	                  // instance; a system or operation reference contributes itself as the
	                  // system.
	                  if (((lstOfPointedObj.get(0) instanceof INavBusConnection)) || (!TypesUtil.isSystemOrOpeReferenceType(context, (INavBusObject)lstOfPointedObj.get(0))))
	                  {
	                    iSystems.add(((IOxIdentifiable)((INavBusConnection)lstOfPointedObj.get(0)).getTo()).getOxid().getPhysicalid());
	                    iIds.add(((IOxIdentifiable)lstOfPointedObj.get(0)).getOxid().getPhysicalid());
	                  } else {
	                    iSystems.add(((IOxIdentifiable)lstOfPointedObj.get(0)).getOxid().getPhysicalid());
	                  }

	                  logContext.printlnDebug("Debug : referencePIDList = " + iSystems);
	                  logContext.printlnDebug("Debug : instancePIDList = " + iIds);

	                  // Nested call of the bulk collector restricted to ProcessImplementLinkOcc
	                  // and SystemImplementLink, so the planned system's implement rows are
	                  // included in this answer.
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

	                  // A work order gets a DELIsSerializedFrom row towards the first pointed
	                  // object; otherwise a DELIsSerializedFromOp row whose target is the whole
	                  // pointed list.
	                  if (TypesUtil.isWorkOrderReferenceType(context, workOrderObjects.get(i))) {
	                    fillArrayConnsForInstLink_WithFakeLinkID_V2(context, connections, 
	                      true, iSerializedObjects.get(i), "DELIsSerializedFrom", lstOfPointedObj.get(0));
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
	      // Time constraints are read only for work order and execution header operation
	      // references.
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
	        // The answer maps each constrained reference to its time constraint connections; each
	        // connection's From end is the constraining operation.
	        Map<INavBusObject, List<INavBus>> lstOfLinksFromConstrained = execTimeConstraintNavItf.getTimeConstraintRelationsFromConstrainedOpe(context.getContext(), lstExecHeaderOpRef);
	        logContext.printlnDebug("Debug : lstOfTCLinksFromConstrained = " + lstOfLinksFromConstrained);
	        if (lstOfLinksFromConstrained.size() > 0) {
	          for (Map.Entry TCLinks : lstOfLinksFromConstrained.entrySet()) {
		            List<INavBus> lstConstrainedOp = new ArrayList();
		            List<INavBus> lstOfInstanceTCLinks = new ArrayList();
		            List<INavBus> lstConstrainedInstOpTMP = (List)TCLinks.getValue();
		            logContext.printlnDebug("Debug : lstConstrainedInstOpTMP = " + lstConstrainedInstOpTMP);
		            int m = 0;
		            for (int n = lstConstrainedInstOpTMP.size(); m < n; m++) {
		              lstOfInstanceTCLinks.add(lstConstrainedInstOpTMP.get(m));
		              lstConstrainedOp.add(((INavBusConnection)lstConstrainedInstOpTMP.get(m)).getFrom());
		            }

		            logContext.printlnDebug("Debug : lstConstrainedInstOp = " + lstConstrainedOp);

		            // Rows are built with the reference on the "to" side, one per connection
		            // paired by position with its constraining operation.
		            fillArrayConnsForRefLinks_WithLinkAtts_V2(context, 
		              connections, false, (INavBus)TCLinks.getKey(), 
		              lstOfInstanceTCLinks, lstConstrainedOp); 
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	        ICapableAllocatedRscNavItf capableAndAllocatedResourceNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

	        List<boolean[]> validationFlagList = new ArrayList();

	        // One flag array per reference, as the service expects parallel lists.
	        for (int ii = 0; ii < lstExecHeaderOpRef.size(); ii++) {
	          validationFlagList.add(new boolean[] { false, true, true, false });
	        }

	        List<Map<String, List>> capRscLinkList = capableAndAllocatedResourceNavItf.getAllocatedAndCapableResourceLinks(context.getContext(), lstExecHeaderOpRef, validationFlagList);

	        logContext.printlnDebug("Debug : capRscLinkList = " + capRscLinkList);
	        if ((capRscLinkList != null) && (!capRscLinkList.isEmpty())) {
	          // Answers are matched to lstExecHeaderOpRef by position ii.
	          for (int ii = 0; ii < capRscLinkList.size(); ii++) {
	            Map<String, List> iCapRscLinkList = (Map)capRscLinkList.get(ii);
	            List<INavBusObject> iPriCapRscList = iCapRscLinkList.get("PrimaryCapableResource");
	            logContext.printlnDebug("Debug : priCapRscList = " + iPriCapRscList);
	            if ((iPriCapRscList != null) && (!iPriCapRscList.isEmpty())) {
	              boolean[] validationFlag = new boolean[2];
	              validationFlag[0] = true;
	              validationFlag[1] = true;

	              for (INavBusObject linkObj : iPriCapRscList) {
	                logContext.printlnDebug("Debug : linkObj = " + linkObj);
	                // Each primary capable link is resolved on its own, and every pointed path
	                // becomes one row from the reference through that link.
	                List<LinkRelationInformation> linkRelList = (List<LinkRelationInformation>) (List) capableAndAllocatedResourceNavItf.getResourceRefORPathofInstList(context.getContext(), Arrays.asList(new INavBusObject[] { linkObj }), validationFlag);

	                for (Iterator linkRelIter = linkRelList.iterator(); linkRelIter.hasNext(); ) { LinkRelationInformation linkRel = (LinkRelationInformation)linkRelIter.next();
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

	            // Secondary candidate links are handled exactly like the primary ones, with the
	            // same flags and row layout.
	            List<INavBusObject> iSecCapRscList = iCapRscLinkList.get("SecondaryCandidateResourceLink");
	            logContext.printlnDebug("Debug : secCapRscList = " + iSecCapRscList);
	            if ((iSecCapRscList != null) && (!iSecCapRscList.isEmpty())) {
	              boolean[] validationFlag = new boolean[2];
	              validationFlag[0] = true;
	              validationFlag[1] = true;

	              for (INavBusObject linkObj : iSecCapRscList) {
	                logContext.printlnDebug("Debug : linkObj = " + linkObj);
	                List<LinkRelationInformation> linkRelList = (List<LinkRelationInformation>) (List) capableAndAllocatedResourceNavItf.getResourceRefORPathofInstList(context.getContext(), Arrays.asList(new INavBusObject[] { linkObj }), validationFlag);

	                for (Iterator linkRelIter = linkRelList.iterator(); linkRelIter.hasNext(); ) { LinkRelationInformation linkRel = (LinkRelationInformation)linkRelIter.next();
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

	      // Pre-assigned work centers are read for every non-null object that is not a work order
	      // reference.
	      IPreAssignedRscNavItf preAssignedRscNavItf = PreAssignedRscProvider.getPreAssignedRscNavItf();
	      List<INavBusObject> lstWorkCenterOrAsset = null;

	      List<INavBusObject> lstExecHeaderOperationReference = new ArrayList();
	      boolean[] validationFlag = new boolean[2];
	      validationFlag[0] = false;
	      validationFlag[1] = false;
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
	          // This counter advances only for answers with a non-empty pointed array, pairing
	          // those answers with lstExecHeaderOperationReference by position.
	          int iExecHeaderOperationReferenceLen = 0;
	          for (Iterator assignedWCIter = assignedWCList.iterator(); assignedWCIter.hasNext(); ) { LinkRelationInformation assignedWC = (LinkRelationInformation)assignedWCIter.next();
	            if (assignedWC == null) continue;
	            List<List<INavBus>> tPointedObjArray = assignedWC.getPointedObjects();
	            if ((tPointedObjArray != null) && (!tPointedObjArray.isEmpty())) { 
	              List<INavBus> assignWCObj = (List)tPointedObjArray.get(0);
	              if ((assignWCObj != null) && (!assignWCObj.isEmpty())) {
	                // One AssignedWorkCenterLink row towards the first object of the first pointed
	                // path.
	                fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                  connections, true, (INavBus)lstExecHeaderOperationReference.get(iExecHeaderOperationReferenceLen), "AssignedWorkCenterLink", 
	                  assignWCObj.get(0));
	                logContext.printlnDebug("Debug : arrayConnections = " + connections);
	              }
	              iExecHeaderOperationReferenceLen++;
	            }
	          }
	        }
	      }
	      // Work order references get asset context rows and scoped MBOM rows below.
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
	          int iWorkOrderRefLen = 0;
	          for (Iterator assetContextIter = assetContextList.iterator(); assetContextIter.hasNext(); ) { LinkRelationInformation assetContext = (LinkRelationInformation)assetContextIter.next();
	            if (assetContext == null) continue;
	            List<List<INavBus>> tPointedObjArray = assetContext.getPointedObjects();
	            if ((tPointedObjArray != null) && (!tPointedObjArray.isEmpty())) { 
	              List<INavBus> assetContextObjs = (List)tPointedObjArray.get(0);
	              if ((assetContextObjs != null) && (!assetContextObjs.isEmpty())) {
	                // One AssetContextLink row towards the first object of the first pointed path;
	                // the counter pairs answers and references as above.
	                fillArrayConnsForInstLink_WithFakeLinkID_V2(context, 
	                  connections, true, (INavBus)lstWorkOrderRef.get(iWorkOrderRefLen), "AssetContextLink", 
	                  assetContextObjs.get(0));
	                logContext.printlnDebug("Debug : arrayConnections = " + connections);
	              }
	              iWorkOrderRefLen++;
	            }
	          }

	        }

	        IVPLMWorkOrderImplLinkAndScopeMngt vplmWorkOrderImplLinkAndScopeMngtItf = IVPLMWorkOrderImplLinkAndScopeMngtProvider.getVPLMWorkOrderImplLinkAndScopeMngtItf();
	        // Scoped MBOMs of the work orders are reported as PartialProductImplementLink rows
	        // from each work order.
	        List<LinkRelationInformation> scopeLinkList = vplmWorkOrderImplLinkAndScopeMngtItf.getScopedMBOMFromWorkOrders(context.getContext(), lstWorkOrderRef, validationFlag);

	        logContext.printlnDebug("Debug : scopeLinkList = " + scopeLinkList);
	        if ((scopeLinkList != null) && (!scopeLinkList.isEmpty())) {
	          int iLstWorkRefLen = 0;

	          for (Iterator scopeLinkIter = scopeLinkList.iterator(); scopeLinkIter.hasNext(); ) { LinkRelationInformation scopeLink = (LinkRelationInformation)scopeLinkIter.next();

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
	                    lstOfPointedObj.get(0));
	                }
	                iLstWorkRefLen++;
	              }
	            }
	          }
	        }
	        logContext.printlnDebug("Debug : arrayConnections = " + connections);
	      }
	    }

	  return connections;
	}

	/**
	 * Collects system connections: an empty link type list selects fifteen known types when
	 * objects are given, and each type runs its own step, all appending to one list in step order.
	 * Occurrence connections are used only by the ProcessImplementLinkOcc step.
	 */
	public static <T> List<T> getSystemConnections(WebServiceContext context,
			List<INavBusObject> iNavBusObjList,
			List<INavBusConnection> occurenceNavBusCnxList,
			List<String> iLinkTypeNameList) throws Exception {

		LogContext logContext = context.getLogContext();
		logContext.println("Entering getSystemConnections (LWC)...");

		// Fill the array containing the list of links to analyze
		List<String> iLinkTypeNames = new ArrayList<String>();
		// The link type list must be non-null; an explicit list replaces the defaults entirely.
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
			// Primary capable links, keeping only links whose type equals DELAsmProcessCanUseCnx,
			// ignoring case.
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

			// The organizing resource is asked only for work plan systems and quantity control
			// processes.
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

				// The answer is matched to processOrQCList by position; null positions mean no
				// resource and are skipped.
				List<INavBusObject> resourceObjList = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf()
						.GetOrgResourceFromProcess(context.getContext(), processOrQCList);

				for (int i = 0; i < resourceObjList.size(); i++) {
					INavBusObject resourceBus = resourceObjList.get(i);
					if (resourceBus != null) {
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

			List<INavBusObject> iOperationTraversedList = new ArrayList<INavBusObject>();
			List<INavBusObject> iOutputPortTraversedList = new ArrayList<INavBusObject>();
			// Every output port is paired with its owning object, so both lists grow together and
			// later answers can be traced back by position.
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

				// One list of output connections per port, in port order, so
				// iOperationTraversedList.get(i) gives the owner.
				List<List<INavBusConnection>> iOutputCnxFromOutputPortTraversedList = iProcessMBOMOrProductOutputCnxNavItf
						.getOutputCnxToMBOMFromSourcePort(context.getContext(), iOutputPortTraversedList);

				for (int i = 0; i < iOutputCnxFromOutputPortTraversedList.size(); i++) {

					INavBusObject iProd = iOperationTraversedList.get(i);
					List<INavBusConnection> iOutputCnxList = iOutputCnxFromOutputPortTraversedList.get(i);

					// Get source and target port of Output connections
					if (iOutputCnxList != null && iOutputCnxList.size() > 0) {
						boolean[] fetchSourcePort = { true, false };
						List<INavBusObject> targetMBOMElements = iProcessMBOMOrProductOutputCnxNavItf
								.getTargetRefListFromOutputCnxToMBOM(context.getContext(), iOutputCnxList, fetchSourcePort);
						List<INavBus> targetList = new ArrayList<INavBus>();
						// Pairs each output connection with the MBOM element it reaches, giving
						// the parallel link and target lists the row helper needs.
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

			// The implement links of each system, as one list per input in input order.
			ICommonImplementLinkNavigationItf iImplLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
			List<List<INavBusObject>> implementLinkRefListList = iImplLinkNavigationItf.getImplLinksFromImplementingReference(
					context.getContext(), implementLinkPublicClassItf, iNavBusObjList);

			List<INavBusObject> sourceProcessList = new ArrayList<INavBusObject>();
			List<INavBusObject> implLinkRefList = new ArrayList<INavBusObject>();
			Boolean isServiceWorkPlanOfSystem = false;

			// Flattens the per-system link lists into two parallel lists, one system per link; the
			// usage point flag is set as soon as any linked system is a services work plan system.
			for (int i = 0; i < implementLinkRefListList.size(); i++) {

				INavBusObject iNavBusObjectSystem = iNavBusObjList.get(i);
				List<INavBusObject> implLinksObjectsList = implementLinkRefListList.get(i);

				if (implLinksObjectsList != null && implLinksObjectsList.size() > 0) {
					for (INavBusObject implLinkObject : implLinksObjectsList) {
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
				// The implemented process of each link, matched to implLinkRefList by position.
				List<INavBusObject> implementedProcesses = iImplLinkNavigationItf.getImplementedFromListOfLinks(
						context.getContext(), implLinkRefList, toFetch);

				List<INavBus> iComputedList = new ArrayList<INavBus>();
				NavBusUtil.getLinksNLinkedObjects(implLinkRefList, implementedProcesses, iComputedList);

				// Remembers where the new rows start, so usage points are written only onto the
				// rows added by this step.
				int implRowStart = iNavCnxPairList.size();
				fillArrayConnsForRefLinks_WithFakeLinkID(context, iNavCnxPairList, true,
						sourceProcessList, "ProcessImplementLink", iComputedList, null);

				if (isServiceWorkPlanOfSystem) {
					// Pairs the new rows by position with implLinkRefList and adds their usage
					// point PIDs.
					fillUsagePointsForScope(context, iNavCnxPairList.subList(implRowStart, iNavCnxPairList.size()), implLinkRefList);
				}
			}
		}

		// 1.8 By using SystemImplementLink_inverse
		if (iLinkTypeNames.contains("SystemImplementLink_inverse") &&
				null != iNavBusObjList && iNavBusObjList.size() > 0) {

			List<INavBusObject> iSourceBusList = new ArrayList<INavBusObject>();

			for (INavBusObject iNavBusObject : iNavBusObjList) {
				// Header work plans are excluded from this navigation.
				if (!TypesUtil.isHeaderWorkplanReferenceType(context, NavBusUtil.getTypeFromNavBus(iNavBusObject))) {
					iSourceBusList.add(iNavBusObject);
				}
			}

			if (iSourceBusList.size() > 0) {
				List<List<INavBusObject>> scopeResult = IVPLMRscImplLinkProvider.getRscImplLinkNavItf()
						.getScopeFromImplementedProcessReference(context.getContext(), iSourceBusList);

				INavBusObject tempImplBus = null;
				for (int i = 0; i < iSourceBusList.size(); i++) {
					INavBusObject iNavBusObject = iSourceBusList.get(i);
					// The bounds check keeps a short answer from failing; missing positions simply
					// give no rows.
					if (scopeResult != null && scopeResult.size() > i) {

						List<INavBusObject> tempResultList = scopeResult.get(i);
						List<INavBus> iLinkedBusList = new ArrayList<INavBus>();
						for (INavBusObject iNavBusObject2 : tempResultList) {
							iLinkedBusList.add(iNavBusObject2);
						}
						// Built with the system on the "to" side, so "_inverse" is dropped from
						// the name, e.g. "SystemImplementLink|<scoped PID>|<system PID>".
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

			// One pass serves both directions, so requesting either name, or both, produces the
			// same rows once.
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

			// ProcessImplementLinkOcc is not among the defaults, so this step runs only when the
			// caller requests it and occurrence connections are given.
			fillMGAImplementLinkForLastInstanceFromConnsInfo(context, occurenceNavBusCnxList, iNavCnxPairList);
		}

		// 1.12 By using DELMfgResponsibilityCnx
		if (iLinkTypeNames.contains("DELMfgResponsibilityCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillMfgResponsibilityConnsInfoForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.13 By using PLMReqSpecifyHowToCnx
		if (iLinkTypeNames.contains("PLMReqSpecifyHowToCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			// PLMReqSpecifyHowToCnx is among the defaults, so requirement rows are collected for
			// systems unless an explicit list leaves it out.
			fillRequirementConnsInfoForSource(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.14 By using DELAssetsStructureLink
		if (iLinkTypeNames.contains("DELAssetsStructureLink") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillCapableResAssetsStructureConnsForSystem(context, iNavBusObjList, iNavCnxPairList, "DELAssetsStructureLink");
		}

		// Unchecked cast of the row list to the caller's element type.
		return (List<T>) iNavCnxPairList;
	}

	/**
	 * Collects the connections of the given operations for each requested link type.
	 */
	private static List<Object> getOperationConnections(WebServiceContext context,
			List<INavBusObject> iNavBusObjList,
			List<INavBusConnection> occurenceNavBusCnxList,
			List<List<INavBusConnection>> occurenceNavBusCnxListList,
			List<String> iLinkTypeNameList) throws Exception {

		// Collects operation connections in the same step-per-type way as getSystemConnections,
		// with its own default list and two extra inputs: single occurrence connections and full
		// occurrence paths.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getOperationConnections (LWC)...");

		if (iNavBusObjList != null)
			logContext.println("iNavBusObjList size=" + iNavBusObjList.size());
		if (occurenceNavBusCnxList != null)
			logContext.println("iNavBusObjList size=" + occurenceNavBusCnxList.size());

		// Fill the array containing the list of links to analyze
		List<String> iLinkTypeNames = new ArrayList<String>();
		// The link type list must be non-null; ProcessImplementLinkOcc is added to the defaults
		// when occurrence connections exist, even without operation references.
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
			// Secondary capable resource links hung under each primary link, built by their own
			// helper.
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
			// One list of output connections per operation, matched to iNavBusObjList by position.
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
		// Header operations are collected only here, so the header implement step further down
		// also needs PartialProcessImplementLink among the requested types.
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

			// Full occurrence paths take priority; single occurrence connections are used only
			// when no paths were given.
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
			// PLMReqSpecifyHowToCnx is not among the operation defaults, so requirement rows
			// appear only when it is requested explicitly.
			fillMfgResponsibilityConnsInfoForSystemOrOperation(context, iNavBusObjList, iNavCnxPairList);
		}

		// 1.11 By using PLMReqSpecifyHowToCnx
		if (iLinkTypeNames.contains("PLMReqSpecifyHowToCnx") && null != iNavBusObjList && iNavBusObjList.size() > 0) {
			fillRequirementConnsInfoForSource(context, iNavBusObjList, iNavCnxPairList);
		}

		return iNavCnxPairList;
	}

  /**
   * Collects Mfg item connections. inProcessActivities are references, inProcessActivityInstances
   * their instances, and inProcessLinks one entry per reference holding its matching instance or
   * null. isEnhanced adds ProcessImplementLinkOcc_inverse to the defaults when instances exist.
   */
  private static List<Object> getProcessConnections(WebServiceContext context, List<INavBusObject> inProcessActivities, List<INavBusConnection> inProcessActivityInstances, List<INavBusConnection> inProcessLinks, List<String> linkToProviders, boolean isEnhanced) throws Exception {
    context.getLogContext().println("Entering getProcessConnections (LWC)...");

    List linkNames;
    // The link type list must be non-null; an explicit list replaces every default.
    if (!linkToProviders.isEmpty()) {
      linkNames = new ArrayList(linkToProviders);
    } else {
      linkNames = new ArrayList();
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
        if (isEnhanced) {
          linkNames.add("ProcessImplementLinkOcc_inverse");
        }
      }
    }

    // Reference steps run first, then instance steps, all appending to one list in the order
    // written.
    ArrayList result = new ArrayList();
    IMBOMNavigationServices linksNavServices = MBOMServicesProvider.getNavigationServices();
    if (null != inProcessActivities && inProcessActivities.size() > 0) {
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
      // For each activity, the output connections reaching it are traced back to their sources,
      // and sources that are production system IO ports are replaced by their owners before the
      // rows are built.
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
              // Port and non-port pairs are separated, then joined with the port pairs last, so
              // links and objects stay aligned; e.g. links [l1, l2] to [port P, item X] become
              // [l2, l1] to [X, owner of P].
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
              targets = MdExpandBaseServicesProvider.getMdExpandBaseServices().getOwnerFromPortList(context.getContext(), prodSystemdNavBusObjects);
            }

            nonSystemLiink.addAll(prodSystemLinks);
            nonSystemObj.addAll(targets);
            linkednavBusObjects = nonSystemObj;
            links = nonSystemLiink;

            fillArrayConnsForRefLinks_WithLinkAtts(context, result, false, inProcessActivity, links, new ArrayList(linkednavBusObjects));
          }
        }
      }

      // Implement links ending on the activities are flattened into one list of links, then both
      // ends of every link are read through the implement navigation.
      if (linkNames.contains("ProcessImplementLink_inverse")) {
        IPLMDictionaryPublicClassItf dictionaryClass = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
        ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
        links = commonLinksNavItf.getImplLinksFromImplementedReferenceAndInstance(context.getContext(), dictionaryClass, inProcessActivities, inProcessLinks);
        linkednavBusObjects = new ArrayList();
        nonSystemObj = new ArrayList();
        Boolean implementedInSRefBol = false;

        int k;
        INavBusObject linkedNavBusObj;
        for(k = 0; k < links.size(); ++k) {
          // The answer holds one list per activity, matched by position k.
          INavBusObject sourceNavBusObj = inProcessActivities.get(k);
          List implementedInLinkList = (List)links.get(k);
          if (implementedInLinkList != null && implementedInLinkList.size() > 0) {
            Iterator implLinkIterator = implementedInLinkList.iterator();

            while(implLinkIterator.hasNext()) {
              linkedNavBusObj = (INavBusObject)implLinkIterator.next();
              linkednavBusObjects.add(sourceNavBusObj);
              nonSystemObj.add(linkedNavBusObj);
              if (TypesUtil.isServicesReferenceType(context, NavBusUtil.getTypeFromNavBus(sourceNavBusObj))) {
                implementedInSRefBol = true;
              }
            }
          }
        }

        if (nonSystemObj.size() > 0) {
          boolean[] adjacentsToSearch = new boolean[]{true, false, false};
          // Implementing and implemented ends are read with the same flags, and each is expanded
          // into one object per link.
          prodSystemLinks = commonLinksNavItf.getImplementingFromListOfLinks(context.getContext(), nonSystemObj, adjacentsToSearch);
          prodSystemdNavBusObjects = new ArrayList();
          NavBusUtil.getLinksNLinkedObjects(nonSystemObj, prodSystemLinks, prodSystemdNavBusObjects);
          List implementedLinks = commonLinksNavItf.getImplementedFromListOfLinks(context.getContext(), nonSystemObj, adjacentsToSearch);
          nonSystemLiink = new ArrayList();
          NavBusUtil.getLinksNLinkedObjects(nonSystemObj, implementedLinks, nonSystemLiink);
          int implRowStart = result.size();
          // Built with the implemented object on the "to" side, so each key is
          // "ProcessImplementLink|<implementing PID>|<implemented PID>".
          fillArrayConnsForRefLinks_WithFakeLinkID(context, result, false, nonSystemLiink, "ProcessImplementLink_inverse", prodSystemdNavBusObjects, null);
          // Usage points are added to the new rows when any activity with implement links is a
          // services reference.
          if (implementedInSRefBol) {
            fillUsagePointsForScope(context, result.subList(implRowStart, result.size()), nonSystemObj);
          }
        }
      }

      if (linkNames.contains("ResultingProductLink")) {
        // Resulting product rows from the Mfg side, without the EIN check.
        getResultingProductLinkInfos(context, inProcessActivities, "ResultingProductLink", result, false);
      }

      if (linkNames.contains("PartialProcessImplementLink_inverse")) {
        getPartialScopeLinkInfosMfgItemToHeaderOperation(context, inProcessActivities, result);
      }

      if (linkNames.contains("ProductImplementLink")) {
        boolean[] adjacentsToSearch = new boolean[]{true, false, false};
        // One answer per activity, matched by position; only answers whose first status is solved
        // give rows.
        List listOfScopedReferences = linksNavServices.getScopedReferencesFromList(context.getContext(), inProcessActivities, adjacentsToSearch);

        for(int k = 0; k < inProcessActivities.size(); ++k) {
          INavBus originObj = inProcessActivities.get(k);
          LinkRelationInformation linkRelatiInfo = (LinkRelationInformation)listOfScopedReferences.get(k);
          if (linkRelatiInfo != null && true == (Boolean)((List)linkRelatiInfo.getStatusIsSolved()).get(0)) {
            // One row per object of the first pointed list, with the activity on the "from" side.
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
        boolean[] adjacentsToSearch = new boolean[]{true, false, false, false};
        // Implemented instance paths of each instance, matched by position; only a solved answer
        // with exactly one path gives a row.
        List linkRelationInfozSource = linksNavServices.getImplementedInstancesPathsFromList(context.getContext(), inProcessActivityInstances, adjacentsToSearch);

        for(int k = 0; k < inProcessActivityInstances.size(); ++k) {
          INavBusConnection originObj = inProcessActivityInstances.get(k);
          LinkRelationInformation linkRelatiInfo = (LinkRelationInformation)linkRelationInfozSource.get(k);
          List linkedNavBusObjs;
          if (linkRelatiInfo != null && true == (Boolean)((List)linkRelatiInfo.getStatusIsSolved()).get(0)) {
            linkedNavBusObjs = linkRelatiInfo.getPointedObjects();
            if (linkedNavBusObjs != null && linkedNavBusObjs.size() == 1) {
              // The whole path is the target; its last element gives the "to" attributes and all
              // its PIDs form to.PID.
              fillArrayConnsForInstLink_WithFakeLinkID(context, result, true, originObj, "ProductImplementLinkOcc", (List)linkedNavBusObjs.get(0));
            }
          }
        }
      }

      // Implement links pointing at each occurrence are read one occurrence at a time, then both
      // ends are read for all of them at once.
      if (linkNames.contains("ProcessImplementLinkOcc_inverse")) {
        IPLMDictionaryPublicClassItf dictionaryClass = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
        ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
        ArrayList implementedInLinkList = new ArrayList();
        Iterator occIterator = inProcessActivityInstances.iterator();

        List occImplLinks;
        while(occIterator.hasNext()) {
          INavBusConnection inProcessOcc = (INavBusConnection)occIterator.next();
          occImplLinks = commonLinksNavItf.getImplLinksFromPathOfInstancesImplemented(context.getContext(), dictionaryClass, Arrays.asList(inProcessOcc));
          if (occImplLinks != null && occImplLinks.size() > 0) {
            implementedInLinkList.addAll(occImplLinks);
          }
        }

        boolean[] adjacentsToSearch = new boolean[]{true, false, false};
        if (implementedInLinkList.size() > 0) {
          List implementingInstances = commonLinksNavItf.getImplementingFromListOfLinks(context.getContext(), implementedInLinkList, adjacentsToSearch);
          List implementedRefs = commonLinksNavItf.getImplementedFromListOfLinks(context.getContext(), implementedInLinkList, adjacentsToSearch);

          for(int i = 0; i < implementedRefs.size(); ++i) {
            LinkRelationInformation implementingInstancesInfo = (LinkRelationInformation)implementingInstances.get(i);
            LinkRelationInformation implementedRefsInfo = (LinkRelationInformation)implementedRefs.get(i);
            // Both answers must be solved and carry exactly one path each before a row is built.
            if (implementedRefsInfo != null && true == (Boolean)implementedRefsInfo.getStatusIsSolved().get(0) && implementingInstancesInfo != null && true == (Boolean)implementingInstancesInfo.getStatusIsSolved().get(0)) {
              List implementingInstancesObj = implementingInstancesInfo.getPointedObjects();
              List implementedRefsObj = implementedRefsInfo.getPointedObjects();
              if (implementingInstancesObj != null && implementedRefsObj != null && implementingInstancesObj.size() == 1 && implementedRefsObj.size() == 1) {
                INavBus implLink = (INavBus)implementedInLinkList.get(i);
                // The implemented path is the source on the "to" side and the implementing path
                // the target on the "from" side, with the link's own attributes and PID.
                fillArrayConnsForInstLink_WithLinkAtts(context, result, false, implementedRefsObj.get(0), implLink, (List)implementingInstancesObj.get(0));
              }
            }
          }
        }
      }

      if (linkNames.contains("DELFmiMfgSubstituteCnx")) {
        IMBOMSubstitutesNavItf substitueNavService = MBOMServicesProvider.getSubstituteNavServices();
        // Substitute links of each instance, keyed by the instance connection object.
        Map substituteLinksToSubstituteList = substitueNavService.getSubstituteLinkConnectionsFromMBOMInstances(context.getContext(), inProcessActivityInstances);
        List orignOccurrences = new ArrayList();
        List linkedNavBusForAdjacents = new ArrayList();
        Iterator occIterator = inProcessActivityInstances.iterator();

        // Flattens the map into two parallel lists, one origin occurrence per substitute link.
        while(occIterator.hasNext()) {
          INavBusConnection orignOcc = (INavBusConnection)occIterator.next();
          List substituteLinks = (List)substituteLinksToSubstituteList.get(orignOcc);
          if (substituteLinks != null) {
            Iterator substituteLinkIterator = substituteLinks.iterator();

            while(substituteLinkIterator.hasNext()) {
              INavBusObject substituteLink = (INavBusObject)substituteLinkIterator.next();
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
              // A row is built only for a solved answer with a single path made of a single
              // object, using the real substitute link PID.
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
   * Adds ResultingProductLink rows for the given Mfg references; with isEin true only links whose
   * data materialization connection has an EIN count.
   */
  private static void getResultingProductLinkInfos(
          WebServiceContext context,
          List<INavBusObject> objects,
          String linkName,
          List<Object> resultList,
          boolean isEin) throws Exception
  {

    // Records without link information are dropped, so every remaining record yields one origin,
    // one link info and one data materialization object at the same position.
    List<ResultingProductInformation> rpLinkInfoList = getResultingProductLinkInfoListOfList(
            context, objects, isEin).stream().filter(ResultingProductInformation::hasValue).collect(Collectors.toCollection(ArrayList::new));

    List<INavBusObject> originObj = rpLinkInfoList.stream().map(ResultingProductInformation::iNavBusObject).collect(Collectors.toCollection(ArrayList::new));

    List<LinkRelationInformation> linkInfo = new ArrayList<>();
    List<INavBusObject> dataMaterializationCnxs = new ArrayList<>();

    for (ResultingProductInformation information : rpLinkInfoList) {
      linkInfo.add(information.linkRelationInformation());
      dataMaterializationCnxs.add(information.dataMaterializationCnxs());
    }

    // The linked object of each link information; the list helper below adds nothing when this
    // list and the origin list differ in size.
    List linkedObj = NavBusUtil.getLinkedObjects(linkInfo);

    // Passes the data materialization objects too, so each row also gets V_usage and
    // PLM_ExternalID from them.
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
   * Adds PartialProcessImplementLink rows from each Mfg item to the header operations that scope
   * it partially.
   */
  private static void getPartialScopeLinkInfosMfgItemToHeaderOperation(
          WebServiceContext context,
          List<INavBusObject> objects,
          List<Object> result) throws Exception
  {
    ICommonImplementLinkNavigationItf commonLinksNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
    List scopesList = new ArrayList();

    // One null scope per object, as the service expects a list parallel to the input.
    for (int i = 0; i < objects.size(); ++i) {
      scopesList.add(null);
    }

    List listOfImplLinks = commonLinksNavItf.getImplLinksOrPartialScopesFromImplemented(context.getContext(), objects, scopesList);

    for (int i = 0; i < objects.size(); ++i) {
      INavBusObject originObj = objects.get(i);
      List linkedObj = new ArrayList();
      // Each answer maps a linked object to its scope kind; only objects with PartialScope are
      // kept.
      Map implementingInfoMap = (Map)listOfImplLinks.get(i);
      if (!implementingInfoMap.isEmpty()) {
        Iterator keyIterator = implementingInfoMap.keySet().iterator();

        while (keyIterator.hasNext()) {
          INavBusObject objectType = (INavBusObject)keyIterator.next();
          LinkRelationInformation.TypeOfScope obj = (LinkRelationInformation.TypeOfScope)implementingInfoMap.get(objectType);
          if (obj.equals(LinkRelationInformation.TypeOfScope.PartialScope)) {
            linkedObj.add(objectType);
          }
        }

        if (linkedObj.size() > 0) {
          // Built with the Mfg item on the "to" side, e.g. "PartialProcessImplementLink|<header
          // operation PID>|<Mfg PID>".
          fillArrayConnsForRefLinks_WithFakeLinkID(context, result, false, originObj, "PartialProcessImplementLink", linkedObj);
        }
      }
    }

  }

  /**
   * Reads the resulting products of each source Mfg reference through its data materialization
   * connections, optionally keeping only those with an EIN.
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

    Predicate<Map<String, Object>> acceptAllPredicate = inputMap -> true;

    Predicate<Map<String, Object>> dmcPredicate = isEin ? dmCnxsNavUtil::doesLinkHaveEIN : acceptAllPredicate;

    List<ResultingProductInformation> resultingProductObjects = new ArrayList<>();

    for (INavBusObject sourceMfgRef : navObjectList) {
      List<List<INavBusObject>> dmcList = dmCnxsNavUtil.getDataMaterializationCnxfromSourceRef(sourceMfgRef);

      // All connection lists of the source are flattened before filtering, so grouping by source
      // is lost only within one source.
      List<INavBusObject> dmcListFiltered = dmcList.stream()
              .flatMap(List::stream)
              .filter(dmc -> dmCnxsNavUtil.doesDataMaterializationCnxSatisfyPredicate(dmcPredicate, dmc))
              .collect(Collectors.toCollection(ArrayList::new));

      // A source with no accepted connection still gets one empty record, so every source appears
      // in the result at least once.
      if (dmcListFiltered.isEmpty()) {
        resultingProductObjects.add(new ResultingProductInformation(sourceMfgRef));
      } else {
        Map<INavBusObject, LinkRelationInformation> resultingProductInfoMap = dmCnxsNavUtil.getTargetRefListFromDataMaterializationCnx(dmcListFiltered);

        // One record per map entry, in the map's iteration order, each holding the entry key, its
        // link information and the source.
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
	/**
	 * Describes the given part references rather than links: one map per selected business object
	 * with type, name, revision and PID, read in one bulk select.
	 */
	private static List<Object> getPartConnections(WebServiceContext context,
			List<INavBusObject> objects, List<String> relTypes) throws Exception
	{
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
			// Collects the physical ids in input order for the bulk select.
			pids[i] = ((IOxIdentifiable) (INavBusObject) objItr.next()).getOxid().getPhysicalid();
			i++;
		}
		BusinessObjectWithSelectList busSelectList = DomainObject.getSelectBusinessObjectData(context.getContext(), pids, selects);
		for (Iterator selItr = busSelectList.iterator(); selItr.hasNext();)
		{
			BusinessObjectWithSelect busSelect = (BusinessObjectWithSelect) selItr.next();
			Map<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("type", busSelect.getSelectData("type"));
			tmpMap.put("name", busSelect.getSelectData("name"));
			tmpMap.put("revision", busSelect.getSelectData("revision"));
			// The PID entry comes from the "id" select value.
			tmpMap.put("PID", busSelect.getSelectData("id"));
			array2Fill.add(tmpMap);
		}
		return array2Fill;
	}

	/**
	 * Collects PPR context rows; an empty type list selects both the process and the system
	 * context link types.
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
		// connType is assigned inside the condition, so each helper receives the name it is being
		// called for.
		if(selectedRelTypes.contains(connType = "PPRContextProcessCnxDisc")){
			if(null != objects && objects.size()>0)
				fillMBOMConnsInfoFromPPRContext(context, objects,array2Fill,connType);			
		}
		if(selectedRelTypes.contains(connType = "PPRContextSystemCnxDisc")){
			if(null != objects && objects.size()>0)
				fillSystemConnsInfoFromPPRContext(context, objects,array2Fill,connType);			
		}
		return array2Fill;
	}
	
	/**
	 * Collects product rows seen from the product side, for implement, resulting product and
	 * partial implement links. Requesting any one of the three names enables all three groups, and
	 * each group is built with the product on the "to" side.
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
                // Three bulk navigations, each returning one list per product, matched by position
                // in the loop below.
                List listOfListOfProdLinks = mbomNavitf.getScopingReferencesFromList(context.getContext(), objects);
                // The resulting product owners are read without the EIN check.
                List<List<INavBusObject>> lstLists = getInvResultingProductLinkOwnersList(context, objects,false);
                List partialProductImplementLinkList = mbomNavitf.getPartialScopingReferencesFromList(context.getContext(), objects);
                lc.logTimeReqdForOperation("RelationNavUtilLWC.getScopingReferencesFromList",startTime,System.nanoTime());
                long startTime1 = System.nanoTime();
                INavBusObject obj;
                for(int i=0;i<objects.size();i++){
                    obj = objects.get(i);
                    // Each answer list is copied before use; the inverse name loses "_inverse",
                    // e.g. "ProductImplementLink|<Mfg PID>|<product PID>".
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
	 * Default flag array for the scope navigation; the three-argument overload does the work.
	 */
	public static List<LinkRelationInformation> getMfgItemScopeLinksRelInfo(WebServiceContext context, List<String> aPIDs) throws Exception
	{
		return getMfgItemScopeLinksRelInfo(context, aPIDs,new boolean[]{true,false,false});		
	}	
	/**
	 * Returns one link information per Mfg PID, in input order: the full scope when one exists,
	 * otherwise the partial scope, otherwise null. Null or empty input gives an empty list.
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
	            lLnkInfo = (LinkRelationInformation)lRelList.get(i);
	            // The partial scope is requested one item at a time, only for items without a full
	            // scope.
	            if(lLnkInfo==null){
	            	// no full scope: fall back to the partial scope of this item
	            	List lLstProdLinksFromPartialScopeData = mbomNavitf.getPartialScopedReferencesFromList(context.getContext(), Arrays.asList((INavBusObject) lMfgItemList.get(i)), aLnkSelectsFlags);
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
	 * Default flag array for the implemented instance navigation.
	 */
	public static List<LinkRelationInformation> getMfgItemImplementLinksRelInfo(WebServiceContext context, List<String> aPIDs) throws Exception
	{
		return getMfgItemImplementLinksRelInfo(context, aPIDs, new boolean[]{true,false,false,false});
		
	}
	/**
	 * The PIDs name instances, so they are resolved as connections; the service answer is returned
	 * as is, or an empty list for null or empty input.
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
	 * Alternate relations starting from each Mfg reference, one row per linked object with the
	 * reference on the "from" side.
	 */
	private static void fillAlternateOfConnsInfo(WebServiceContext context,
			List<INavBusObject> objListWS,
			List<Object> array2Fill) throws CommonWebException, Exception
	{
		List mfgPrcsAltRelListList = null;
		ArrayList links;
		ArrayList linkedObjs;
		INavBusObject aFirstInstance;
		
		// The answer holds one list per input, matched by position i.
		mfgPrcsAltRelListList = MBOMAlternateRelProvider.getAllocatedResourceAuthNavItf().getMfgProcessAlternateRelFromSource(context.getContext(), objListWS);
		
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			
			links = new ArrayList<Object>();
			linkedObjs = new ArrayList<Object>();
			
			NavBusUtil.getLinksNLinkedObjects((List)mfgPrcsAltRelListList.get(i), true, links, linkedObjs);

			fillArrayConnsForRefLinks_WithLinkAtts(context,array2Fill, true, aFirstInstance, links, linkedObjs);
		}
	}
	/**
	 * Alternate relations ending on each Mfg reference, with the reference on the "to" side.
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
	 * Primary capable resource links of each process, with the process on the "from" side and the
	 * resource on the "to" side.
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
		boolean[]sel = {bSwap,false,false}; 
	
		for(int i = 0; i< objListWS.size(); i++)
		{
			aFirstInstance = objListWS.get(i);
			
			List refResInPrmryResLnk = (List)refResInPrmryResLnkList.get(i);
			// Processes without primary links are skipped; the others have their links resolved to
			// resources in one call each.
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
	 * Primary capable resource rows for systems or operations, keeping only links of type aType
	 * and adding the resource usage to each new row.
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
		// On a size mismatch the method logs and returns without any row, since answers could not
		// be matched to inputs.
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
					// Only link objects whose type equals aType, ignoring case, are kept.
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
					// Rows go to a temporary list first so the resource usage pass touches only
					// these rows before they are appended.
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
	 * For each operation with secondary candidate links, reads the secondary links hung under each
	 * of its primary links and adds rows from the primary link to the resources reached.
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
		
		
		// As in the primary variant, a size mismatch stops the method without any row.
		if(objListWS.size() != linksCndList.size())
		{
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
				// One list of secondary links per primary link, matched by position j.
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
						INavBus aSecondInstance = (INavBus) collPrmaryCapRes.get(j);
						ArrayList<Object> array2Fill_temp = new ArrayList<Object>();
				
						NavBusUtil.getLinksNLinkedObjects(links, list2, links1, linkedObjs1);
						// The primary link is the reference of these rows, on the "from" side, and
						// the usage pass runs only on them.
						fillArrayConnsForRefLinks_WithLinkAtts(context, array2Fill_temp, true, aSecondInstance, links1, linkedObjs1);
						fillResourceUsageForPrimaryNSecondaryCapableRscConns(context, array2Fill_temp);
						array2Fill.addAll(array2Fill_temp);
					}
				}
			}
		}
	}
	
	
	/**
	 * Pre-assigned context targets of each system, reported as fake-link rows under the given
	 * name.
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
				// Only the first pointed path is used; each of its objects becomes one row.
				links = (List) lri.getPointedObjects().get(0);//first link
				fillArrayConnsForRefLinks_WithFakeLinkID(context, array2Fill, true, aFirstInstance, strType, links);
			}			
		}
		// The mismatch is only logged here, after the loop has already read the answers by
		// position.
		if(objListWS.size() != linkCtxTgtList.size())
		{
			context.getLogContext().println("Inconsistent array size found in fillCapableResAssetsStructureConnsForSystemOrOperation", XLogger.Level.DEBUG);
		}
	}
	
	
	/**
	 * Candidate resources in context: CandidateResourceScopeLink links and primary links of type
	 * aType are resolved together, and every resolved pair becomes a row from the object.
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
			// Both answer entries must be present; an object lacking either is skipped.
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
				// Scope links come first and primary links after them, in one list resolved by a
				// single call.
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

  ////////////////////////////////////////////////////////////////////////////////////////////
  // Fill connections from each resource to the processes it is capable for
  ////////////////////////////////////////////////////////////////////////////////////////////
  private static void fillRealizedSystemConnsInfo(WebServiceContext context, List<INavBusObject> inSourceObjects, List<Object> outConnsInfo)
      throws Exception {

    // get the processes of each source resource
    List<List<INavBusObject>> realizedProcesses = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningNavItf().GetProcessFromOrgResource(context.getContext(),
        inSourceObjects);

    // The realized processes answer holds one list per resource, matched by position srcIdx; rows
    // are built with the resource on the "to" side, e.g. "CapableResourcesStructureLink|<process
    // PID>|<resource PID>".
    int srcIdx = 0;
    for (INavBus oSrcBusObject : inSourceObjects) {
      // for each source bus object, get realized list
      List<INavBusObject> orgRealizedProcesses = realizedProcesses.get(srcIdx);
      if ((orgRealizedProcesses != null) && (orgRealizedProcesses.size() > 0)) {
        List<INavBus> sourceLinksObjectList = new ArrayList<INavBus>();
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

    // Historization links leaving each source reference, one row per target with the real link
    // attributes and the source on the "from" side.
    IMBOMHistorizationLinkNavItf oMBOMLinkNavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

    // get the ref object from target BO
    boolean[] optionsAttributes = { true, false, false };

    // One list of links per source, matched by position srcIdx.
    List<List<INavBus>> outTargetLinksObjectList = oMBOMLinkNavItf.getHistorizationLinksFromSourceReference(context.getContext(), inSourceObjects);
    int srcIdx = 0;
    for (INavBusObject oSrcBusObject : inSourceObjects) {

      List<INavBus> links = new ArrayList<INavBus>();
      links.addAll(outTargetLinksObjectList.get(srcIdx));
      // link list can be empty
      if (!links.isEmpty()) {
        List<INavBus> linkedObjList = oMBOMLinkNavItf.getTargetReferencesFromListOfHistorizationLinks(context.getContext(), outTargetLinksObjectList.get(srcIdx),
            optionsAttributes);
        List<INavBus> linkedObjects = NavBusUtil.getLinkedObjects(linkedObjList);
        // Links and targets are paired by position in the row helper.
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

    // Historization links arriving at each reference, with the reference on the "to" side and the
    // source references on the "from" side.
    IMBOMHistorizationLinkNavItf oMBOMLinkNavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

    // get the ref object from source BO
    boolean[] optionsAttributes = { true, false, false };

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

    // For each resource, rows from the processes that can use it through primary links; then, for
    // all those primary links together, rows from each primary link to its secondary capable
    // resources. Resource usage is added to every row.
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
      inSourceObjectList.add(Arrays.asList((INavBus) oSrcBusObject));
      // The primary links are read one resource at a time, each wrapped as a one-element list of
      // one-element lists.
      List<List<INavBus>> outTargetLinksObjectList = oResourceNavItf.getPrimaryLinkFromTargetResources(context.getContext(), inSourceObjectList);
      if ((outTargetLinksObjectList != null) && outTargetLinksObjectList.size() > 0) {
        primaryLinks = new ArrayList<INavBus>();
        primaryLinks.addAll(outTargetLinksObjectList.get(0));
        allPrimaryLinks.addAll(outTargetLinksObjectList.get(0));
        if ((primaryLinks != null) && primaryLinks.size() > 0) {
          List<INavBus[]> outSourceObjectList = oResourceNavItf.getSourceFromLink(context.getContext(), primaryLinks);

          links = new ArrayList<INavBus>();
          linkedObjects = new ArrayList<INavBus>();
          // Each answer pair holds the link at index 0 and the source object at index 1.
          for (INavBus[] outSourceObject : outSourceObjectList) {
            links.add(outSourceObject[0]);
            linkedObjects.add(outSourceObject[1]);
          }
          List<Object> lsourceDirectConns = new ArrayList<>();
          // Built with the resource on the "to" side.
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
      // Secondary link lists are matched to allPrimaryLinks by position i.
      for (int i = 0; i < allPrimaryLinks.size(); i++) {
        tempLinks = results.get(i);
        if ((tempLinks != null) && tempLinks.size() > 0) {
          boolean[] optionsAttributes = { true, false, false };
          List<INavBus> linkedObjList = oResourceNavItf.getResourceRefORPathofInstList(context.getContext(), tempLinks, optionsAttributes);

          links = new ArrayList<INavBus>();
          linkedObjects = new ArrayList<INavBus>();
          NavBusUtil.getLinksNLinkedObjects(tempLinks, linkedObjList, links, linkedObjects);

          INavBus outtoObjNavBus = allPrimaryLinks.get(i);

          ArrayList<Object> lsourceConnResource = new ArrayList<Object>();
          // out connection has to be connected to primary assignment
          fillArrayConnsForRefLinks_WithLinkAtts(context, lsourceConnResource, true, outtoObjNavBus, links, linkedObjects);

          // Each secondary row starts from a primary link, and its usage is read before the rows
          // are appended.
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

    // Adds secondary candidate resource rows for each resource, skipping links whose rows are
    // already in the output, then adds rows for their primary links that are not yet there.
    ICapableAllocatedRscNavItf oResourceNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

    List<INavBus> allsecondaryLinks = new ArrayList<INavBus>();

    List<List<INavBus>> be_inSourceObjectList = new ArrayList<List<INavBus>>();
    for (INavBusObject busObj : inSourceObjects) {
      be_inSourceObjectList.add(Arrays.asList((INavBus) busObj));
    }
    // first get the PIDs of the secondary candidate resource links already in the output
    List<String> otherRessourcesPIDS = new ArrayList<String>();
    // Scans existing rows through their private "attributesValue" block; rows without it are
    // ignored.
    for (int objIterator = 0; objIterator < outConnsInfo.size(); objIterator++) {
      @SuppressWarnings("unchecked")
      Map<String, Object> connObj = (Map<String, Object>) outConnsInfo.get(objIterator);
      if (connObj.containsKey("attributesValue")) {
        @SuppressWarnings("unchecked")
        Map<String, String> connAttributes = (Map<String, String>) connObj.get("attributesValue");
        String ressourcePID = connAttributes.get("PID");
        String ressourceType = connAttributes.get("type");

        if (ressourceType.equals("SecondaryCandidateResourceLink")) {
          otherRessourcesPIDS.add(ressourcePID);
        }
      }
    }

    // One list of secondary links per resource, in input order.
    List<List<INavBus>> allsecondaryTargetLinksObjectList = oResourceNavItf.getSecondaryLinkFromTargetResources(context.getContext(), be_inSourceObjectList);
    for (int objIterator = 0; objIterator < inSourceObjects.size(); objIterator++) {

      INavBusObject oSrcBusObject = inSourceObjects.get(objIterator);
      List<INavBus> secondaryLinks = allsecondaryTargetLinksObjectList.get(objIterator);
      // Every secondary link is collected here before the removal below, so the primary link pass
      // sees all of them.
      allsecondaryLinks.addAll(secondaryLinks);

      // drop the links that are already in the output
      for (String pid : otherRessourcesPIDS) {
        // The PID list is recomputed after each removal because removing an element shifts the
        // later positions; the removal changes the list returned by the service.
        List<String> getTemp = NavBusUtil.getPIDsFromListOfNavBus(secondaryLinks);
        int iter = getTemp.indexOf(pid);
        if (iter >= 0) {
          secondaryLinks.remove(iter);
        }
      }
      if ((secondaryLinks != null) && secondaryLinks.size() > 0) {
        // Each remaining secondary link is paired by position with its primary link, which becomes
        // the row's other end on the "from" side.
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
      // Primary links of every secondary link found, including those whose own rows were already
      // present.
      List<INavBusObject> primaryLinks = oResourceNavItf.getPrimaryCapableResLinkList(context.getContext(), allsecondaryLinks);
      // drop the primary links that are already in the output
      for (int objIterator = 0; objIterator < outConnsInfo.size(); objIterator++) {
        @SuppressWarnings("unchecked")
        Map<String, Object> connObj = (Map<String, Object>) outConnsInfo.get(objIterator);
        if (connObj.containsKey("attributesValue")) {
          @SuppressWarnings("unchecked")
          Map<String, String> connAttributes = (Map<String, String>) connObj.get("attributesValue");
          String ressourcePID = connAttributes.get("PID");
          // Primary links already output as DELAsmProcessCanUseCnx rows are removed so they are
          // not added twice.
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

    // MBOMs attached to each PPR context, reported as fake-link rows named after strRelation, e.g.
    // "PPRContextProcessCnxDisc|<context PID>|<MBOM PID>".
    context.getLogContext().println("Entering fillMBOMConnsInfoFromPPRContext (LWC)...");

    IPPRContextManagementItf oPPRContextNavItf = IPPRContextManagementProvider.getIPPRContextManagementItf();
    boolean attrValues[] = { true, false, false };
    for (int sourceIdx = 0; sourceIdx < inSourceObjects.size(); sourceIdx++) {
      INavBusObject singleSourceObject = inSourceObjects.get(sourceIdx);

      List<INavBusObject> oLinkedObjectsList = oPPRContextNavItf.getAttachedMBOMs(context.getContext(), singleSourceObject, attrValues);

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

    // Same as the MBOM variant, with the processes attached to each PPR context.
    context.getLogContext().println("Entering fillSystemsConnsInfoFromPPRContext (LWC)...");

    IPPRContextManagementItf oPPRContextNavItf = IPPRContextManagementProvider.getIPPRContextManagementItf();
    boolean attrValues[] = { true, false, false };
    for (int sourceIdx = 0; sourceIdx < inSourceObjects.size(); sourceIdx++) {
      INavBusObject singleSourceObject = inSourceObjects.get(sourceIdx);

      List<INavBusObject> oLinkedObjectsList = oPPRContextNavItf.getAttachedProcesses(context.getContext(), singleSourceObject, attrValues);

      if ((oLinkedObjectsList != null) && (oLinkedObjectsList.size() >= 0)) {
        List<INavBus> inTargetLinkedObjects;

        inTargetLinkedObjects = NavBusUtil.getLinkedObjects(oLinkedObjectsList);

        fillArrayConnsForRefLinks_WithFakeLinkID(context, outConnsInfo, true, singleSourceObject, strRelation, inTargetLinkedObjects);
      }
    } // Source Objects loop
  }

  /**
   * Requirement how-to rows for Mfg items, services, operations or systems; the navigation service
   * is chosen from the type of the first input only, so the list is expected to hold one category.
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

    // Process and services references use the MBOM service, operations and systems the process
    // service; other types leave oLinks null.
    if (TypesUtil.isProcessReferenceType(context, strType) || TypesUtil.isServicesReferenceType(context, strType)) {
      oLinks = oMBOMNavItf.getLinksToRequirementFromMBOMReferences(context.getContext(), inList);
    } else if (TypesUtil.isOperationReferenceType(context, strType) || TypesUtil.isSystemReferenceType(context, strType)) {
      oLinks = oProcessNavItf.getLinksToRequirementFromProcessReferences(context.getContext(), inList);
    }

    boolean[] attrValues = { false, false };
    List<List<INavBusObject>> oLinkedObjectsList = null;
    List<INavBus> inLinks;
    List<INavBus> inTargetLinkedObjects;
    // Marks the first row added for the current source, so the override loop touches only that
    // source's rows.
    int size = outConnsInfo.size();

    for (int j = 0; j < inList.size(); j++) {
      INavBusObject oSingleSourceBusObject = inList.get(j);

      inLinks = new ArrayList<INavBus>();
      // The answer holds one list of links per input, matched by position j.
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
        // The target of each how-to link, paired by position with the links in the row helper.
        inTargetLinkedObjects = NavBusUtil.getLinkedObjects(oLinkedObjectsList);
        fillArrayConnsForRefLinks_WithLinkAtts(context, outConnsInfo, true, oSingleSourceBusObject, inLinks, inTargetLinkedObjects);
      }

      // description and title should be taken directly from requirement
      for (int k = size; k < outConnsInfo.size(); k++) {
        // get the attributes section from each element
        Map<String, Object> objectMap = (Map<String, Object>) outConnsInfo.get(k);
        Map<String,Object> targetInformation = (Map<String, Object>) objectMap.get("to.attributesValue");
        // Requirement targets get their name and description from the type-qualified entries, e.g.
        // "<type>.Title" and "<type>.description", inside the private "to.attributesValue" block.
        if (targetInformation.containsKey("PPRTYPE") && targetInformation.get("PPRTYPE").equals("REQUIREMENT")) {
          String strTypeFromTarget = (String) targetInformation.get("type");
          //Override description and title here
          targetInformation.put("PLMEntity.V_Name", targetInformation.get(strTypeFromTarget + ".Title"));
          targetInformation.put("PLMEntity.V_description", targetInformation.get(strTypeFromTarget + ".description"));
        }
      }
      // Moves the marker past this source's rows before the next source is processed.
      size = outConnsInfo.size();
    }
  }

  /**
   * Fill connection info for the manufacturing responsibility links of the given
   * processes.
   */
  private static void fillMfgResponsibilityConnsInfoForProcess(WebServiceContext context, List<INavBusObject> inList,
      List<Object> outConnsInfo) throws Exception, CommonWebException {
    // Flattens the responsibility links of each process into one list with a parallel list of
    // their processes, so attributes and targets can be read in bulk and matched by position.
    IMBOMResponsibilityAuthAndNavItf oMBOMResponsibilityAuthNavItf = MBOMServicesProvider.getMBOMResponsibilityServices();

    List<List<INavBusObject>> oLinks = null;

    // get the list of responsibility links from Operation..
    oLinks = oMBOMResponsibilityAuthNavItf.getResponsibilityCnxsFromSources(context.getContext(), inList);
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
      // Bulk link attributes without prefix, one map per link, which becomes the row itself.
      List<Map<String, Object>> linkedObjectValues = AttributesUtilLWC.getAttributesByINavBus_bulk(context, flatInList, null);

      List<LinkRelationInformation> linkRelMappedList = null;
      // get the attributes for the links
      boolean[] attrValues = { true, false };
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
          // Placeholders are written for both ends and resolved later by getLinksInternal_Bulk.
          finalOutput.putAll(tempValues);

          // create map for TO from linked object
          Map<String, Object> envTargetObj = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(context,
              linkRelMappedList.get(linkIndex).getPointedObjects().get(0).get(0), "to");
          // The target is the first object of the first pointed path of the link's answer.
          finalOutput.putAll(envTargetObj);
          // Write the information about the RELATION FROM ---TO side of the link
          String strPIDRel = NavBusUtil.getPIDFromNavBus(singleLinkObject);

          // The real link PID is stored under "PID" or, for public responses, under "physicalid".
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
	
	/**
	 * Same as the process variant but through the process responsibility service, for systems and
	 * operations.
	 */
	private static void fillMfgResponsibilityConnsInfoForSystemOrOperation(WebServiceContext ctx, List<INavBusObject> listPPIDs, List<Object> fillArray) throws Exception, CommonWebException {
		IProcessResponsibilityAuthAndNavItf responsibilityAuthAndNavService = ProcessServicesProvider.getProcessResponsibilityInterface();
		
		List<List<INavBusObject>> vplmResponsibilityCnx = responsibilityAuthAndNavService.getResponsibilityCnxsFromSources(ctx.getContext(), listPPIDs);
		
		// For each responsibility connection, keep the connection and the source it was retrieved from (=ref input to this method)

		List<INavBusObject> listResponsibilityCnxs = new ArrayList<INavBusObject>();
		List<INavBusObject> listResources = new ArrayList<INavBusObject>();

		// One list of responsibility connections per input, matched by position i and flattened
		// with their sources.
		for (int i =0 ; i < listPPIDs.size() ; i++)
		{
			List<INavBusObject>responsibilitieCnx = vplmResponsibilityCnx.get(i);   // Take responsibility cnxs for the current system/operation
			if (responsibilitieCnx != null)
			{
				for (INavBusObject singleResponsibilityCnx : responsibilitieCnx)
				{
					listResponsibilityCnxs.add(singleResponsibilityCnx);
					listResources.add(listPPIDs.get(i));
				}
			}
		}

		if (listResponsibilityCnxs.size() > 0)
		{
			List<Map<String, Object>> listAllRespCnxInfo = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx, listResponsibilityCnxs, null);

			boolean[] mofBooleans = new boolean[2];
			mofBooleans[0] = true;  // needToFilterOutAuthorizationViolation;
			mofBooleans[1] = false; // needToFilterOnlyReservedObjects
			
			List<LinkRelationInformation> listResponsibilityCnxsTargets = responsibilityAuthAndNavService.getTargetsFromResponsibilityCnxs(ctx.getContext(), listResponsibilityCnxs, mofBooleans);
			
			for (int i = 0 ; i < listResponsibilityCnxs.size() ; i++)
			{
				INavBusObject vplmResponsibilityCnxi = listResponsibilityCnxs.get(i);
				if (vplmResponsibilityCnxi != null)
				{
					// The bulk attribute map of each connection becomes the row, completed with
					// placeholder blocks for both ends.
					Map<String, Object> mapOfRespCnxAttr = listAllRespCnxInfo.get(i);
					mapOfRespCnxAttr.putAll(AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, listResources.get(i), "from"));
					//Target
					mapOfRespCnxAttr.putAll(AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, listResponsibilityCnxsTargets.get(i).getPointedObjects().get(0).get(0), "to"));
					// PID of the responsibility connection
					String strPID = NavBusUtil.getPIDFromNavBus(vplmResponsibilityCnxi);
					if(((String)ctx.getCustomData("publicRESTservice"))==null) {
						mapOfRespCnxAttr.put("PID",  strPID);
					}else {
						mapOfRespCnxAttr.put("physicalid",  strPID);
					}
					fillArray.add(mapOfRespCnxAttr);

				}
			}
		}
	
	}

	/**
	 * PartialProcessImplementLink rows from each header operation to its partially scoped
	 * references.
	 */
	private static void fillPartialScopeLinkForHeaderOperation(WebServiceContext ctx, List<INavBusObject> headerOperationsNCCCSet, List<Object> finalJsonResponse) throws CommonWebException, Exception {
		// 1) Check if this operation has partial scope reference set or not.
		boolean[] needsScopeLinkBooleans = new boolean[4];
		needsScopeLinkBooleans[0] = false;
		needsScopeLinkBooleans[1] = true;
		needsScopeLinkBooleans[2] = false;
		needsScopeLinkBooleans[3] = false;
		// One answer per header operation, matched by position i; null answers give no rows.
		List<LinkRelationInformation> subInformation = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf().getPartialScopedFromListOfReferences(ctx.getContext(), headerOperationsNCCCSet, needsScopeLinkBooleans);

		// 2 ) Now, we know if this operation has partial ref set or not. 
		for (int i = 0; i < headerOperationsNCCCSet.size(); i++)
		{
			INavBus headerOperationsNCCC = headerOperationsNCCCSet.get(i);
			LinkRelationInformation subScopeLinkInfo = subInformation.get(i);

			// If the operation has sub scope link(s), expose them as a partial scope reference set
			List listOfPartialRefConfigured = new ArrayList<INavBus>();
			if(subScopeLinkInfo!=null) {
				listOfPartialRefConfigured = NavBusUtil.getLinkedObjects(subScopeLinkInfo);
			}
			if(!listOfPartialRefConfigured.isEmpty()) {
				String strNameLinkToRetrieve = "PartialProcessImplementLink";
				boolean bFromSide = true;

				// Built with the operation on the "from" side, e.g.
				// "PartialProcessImplementLink|<operation PID>|<scoped PID>".
				RelationNavUtilLWC.fillArrayConnsForRefLinks_WithFakeLinkID(ctx, finalJsonResponse, bFromSide, headerOperationsNCCC, strNameLinkToRetrieve,listOfPartialRefConfigured);
			}
		}
	}
	
	/**
	 * Adds "usagePoint" to rows matched by position with the scope links given: the pointed
	 * objects of each usage point become one PID list. Rows without usage points are left as they
	 * are.
	 */
	private static void fillUsagePointsForScope(WebServiceContext ctx, List<Object> output, List<INavBusObject> listScope) throws CommonWebException, Exception
	{
		// Without scope links there is nothing to pair with, so the rows stay untouched.
		if(listScope == null || listScope.isEmpty()) return;
		boolean[] mofBooleans = new boolean[2];
		mofBooleans [0] = false; //needToFilterOutAuthorizationViolation;
		mofBooleans [1] = false; //needToFilterOnlyReservedObjects
		List<List<UsagePointLinkInfo>> result = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().getUsagePointTargets(ctx.getContext(), listScope, mofBooleans);
		if( (result != null) && (!result.isEmpty()) ) 
		{
			for(int i=0; i<result.size();i++)
			{
				List listOfUsagePoints = new ArrayList<>();
				// Row i is assumed to belong to scope link i; the caller passes only the rows
				// created for these links.
				Map<String, Object> mapOfScopes = (Map<String, Object>) output.get(i);
				
				List<UsagePointLinkInfo> listForOneScope = result.get(i);
				for (Iterator iterator = listForOneScope.iterator(); iterator.hasNext();)
				{
					UsagePointLinkInfo itfs = (UsagePointLinkInfo) iterator.next();
					if( itfs.getPointedObjects()!=null) {
						listOfUsagePoints.add(itfs.getPointedObjects());
					}
				}
				if(!listOfUsagePoints.isEmpty()) {
					List<List<String>> listOfUsagePointPID = NavBusUtil.getPIDsFromListOfListOfNavBus(listOfUsagePoints); 
					if(listOfUsagePointPID!=null && !listOfUsagePointPID.isEmpty()) {
						mapOfScopes.put("usagePoint", listOfUsagePointPID);
						output.set(i, mapOfScopes);
					}
				}
			}
		}
	}
	
	/**
	 * Writes the usage points of a single implement link into the given map as "usagePoint", a
	 * list of PID lists.
	 */
	private static void fillUsagePointsForImplementLink(WebServiceContext ctx, INavBusObject implLinkNav, Map<String, Object> mapLinkAttr) throws CommonWebException, Exception
	{
		List<INavBusObject> listOfImplLinkAdapter = Arrays.asList(implLinkNav);
		 
		List<List<UsagePointLinkInfo>> result = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().getUsagePointsFromImplementLinks(ctx.getContext(), listOfImplLinkAdapter);
		if( (result != null) && (!result.isEmpty()) ) 
		{
			// Only the first answer is read, as a single link was sent.
			List<UsagePointLinkInfo> listOfUsagePointsForLink = result.get(0) ;
			List listOfUsagePoints = new ArrayList<>();

			for (Iterator iterator = listOfUsagePointsForLink.iterator(); iterator.hasNext();)
			{
				UsagePointLinkInfo itfs = (UsagePointLinkInfo) iterator.next();
				if( itfs.getPointedObjects()!=null) {
					listOfUsagePoints.add(itfs.getPointedObjects());
				}
			}
			if(!listOfUsagePoints.isEmpty()) {
				List<List<String>> listOfUsagePointPID = NavBusUtil.getPIDsFromListOfListOfNavBus(listOfUsagePoints); 
				if(listOfUsagePointPID!=null && !listOfUsagePointPID.isEmpty()) {
					mapLinkAttr.put("usagePoint", listOfUsagePointPID);
				}
			}
		}
	}
    
	/**
	 * Rows for work order builds: the build's public attributes, keyed by full name, form a custom
	 * "to.attributesValue" block with type "Hardware Build", its PID, and its "name" value as
	 * PLM_ExternalID. Returns silently when the attribute access service is unavailable.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts_V2_BuildLink(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide, INavBus refNavBus, 
			String strNameLinkToRetrieve, List<INavBus> otherNavBusSet) throws Exception {

		if ((refNavBus != null && otherNavBusSet != null && otherNavBusSet.size() > 0)) {
			IAttributesAccess attrAccessService = BrowseServicesProvider.getAttributesAccessServices();
			if(attrAccessService == null){
				return;
			}
			String strSide = "";
			String strOtherSide = "";
			String strFromPID = "";
			String strToPID = "";
			String strPIDtmp = "";

			// The reference end is fixed for the whole call; only the other end's PID changes per
			// row.
			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
				strFromPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			} else {
				strSide = "to";
				strOtherSide = "from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}
			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			for (INavBus currentRecordINavBus : otherNavBusSet) {
				Map<String,Object> res= new HashMap<>();
				Map<IPLMDictionaryPublicAttributeItf, Object> mapOfBuildAttributes = attrAccessService.getAllNavBusPublicAttributes(ctx.getContext(),
						currentRecordINavBus);
				res.put("from" + ".PID", NavBusUtil.getPIDFromNavBus(refNavBus));
				res.put("to" + ".PID", NavBusUtil.getPIDFromNavBus(currentRecordINavBus));
				String B_recordTitle = "";
				// now build the target part
				Map<String, Object> mapOfBuildFormatedAttributes = new HashMap<String, Object>();
				for (Map.Entry<IPLMDictionaryPublicAttributeItf, Object> entry : mapOfBuildAttributes.entrySet() )
				{
					IPLMDictionaryPublicAttributeItf iattr = entry.getKey();
					String fullName = iattr.getFullName(ctx.getContext());
					Object value = entry.getValue();
					mapOfBuildFormatedAttributes.put(fullName, value);
					// The build's "name" attribute becomes PLM_ExternalID; a build without it gets
					// an empty string.
					if (fullName.equals("name")) B_recordTitle = value.toString();
				}
				mapOfBuildFormatedAttributes.put("type", "Hardware Build");
				mapOfBuildFormatedAttributes.put("PID", NavBusUtil.getPIDFromNavBus(currentRecordINavBus));
				mapOfBuildFormatedAttributes.put("PLM_ExternalID", B_recordTitle);
				
				// The reference block is merged after this entry, so a reference block holding
				// "to.attributesValue" would replace the build block.
				res.put("to.attributesValue", mapOfBuildFormatedAttributes);
				// attributes of the reference side
				res.putAll(retrieveNodeInformation);
				if (bFromSide) {
					strToPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				} else {
					strFromPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}
				// Key of the form "link|fromPID|toPID"; for a "from" reference, e.g.
				// "DELIsGeneratedFromProcessFilteredBy|<work order PID>|<build PID>".
				strPIDtmp = strNameLinkToRetrieve + "|" + strFromPID + "|" + strToPID;
				if(((String)ctx.getCustomData("publicRESTservice")) == null)
					res.put("PID", strPIDtmp);
				else{
					res.put("physicalid", strPIDtmp);
					// Public responses also rename the type of ProcessImplementLink rows after the
					// reference side.
					if(strNameLinkToRetrieve.equals("ProcessImplementLink")) {
						if(bFromSide)
							res.put("type", "Realized Manufactured Item");
						else
							res.put("type", "Realizing System");
					}
				}
				finalJsonResponse.add(res);
			}
		}
	}

	/**
	 * Same as fillArrayConnsForRefLinks_WithLinkAtts, plus a "kind" entry for
	 * DELLmiExecTimeConstraintRelation links read from the relationship's business interfaces.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts_V2(WebServiceContext ctx, List<Object> finalJsonResponse,
			boolean bFromSide, INavBus refNavBus, List<INavBus> linkBusSet, List<INavBus> otherNavBusSet) throws Exception {
		LogContext logger = ctx.getLogContext();
		if ((refNavBus != null && linkBusSet != null && linkBusSet.size() > 0) && otherNavBusSet != null && otherNavBusSet.size() > 0) {
			String strSide = "";
			String strOtherSide = "";

			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
			} else {
				strSide = "to";
				strOtherSide = "from";
			}
			Boolean isPublicRESTserv = false;
			if(((String)ctx.getCustomData("publicRESTservice"))!=null)
				isPublicRESTserv = true;

			// The reference block is computed once and reused for every row.
			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			
			for (int i = 0; i < linkBusSet.size(); i++) {
				INavBus currentRecordINavBus = otherNavBusSet.get(i);
				// Links and other ends are paired by position; a null other end skips that pair.
				if(currentRecordINavBus!=null) {
					INavBus currentLinkINavBus = linkBusSet.get(i);
					Map<String, Object> res = AttributesUtilLWC.getAttributesByINavBus(ctx, currentLinkINavBus, null);
					logger.printMapOnDebugLevelWithValue("Debug : connectionAttributes = {}", res);
					// specific case for LBD : map the kind information to the type attribute
					HashMap mapOfAttr = (HashMap) res.get("attributesValue");
					if(mapOfAttr!=null) {
						logger.printMapOnDebugLevelWithValue("Debug : mapOfAttr = {}", mapOfAttr);
						// The last non-empty business interface name read is kept as "kind".
						if(mapOfAttr.get("type").equals("DELLmiExecTimeConstraintRelation")) {
							Relationship rel = new Relationship(((IOxIdentifiable) currentLinkINavBus).getOxid().getPhysicalid());
							for(Iterator it = rel.getBusinessInterfaces(ctx.getContext()).iterator();it.hasNext();) {
								BusinessInterface busItf = (BusinessInterface) it.next();
								String strItf = busItf.getName();
								logger.printlnDebug("Debug : strItf = " + strItf);
								if(strItf!=null && !strItf.equals(""))
									mapOfAttr.put("kind", strItf);
							}
						}
					}
					Map<String, Object> retrieveMasterInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);

					// Public responses copy only the reference's attribute sub-map, cloned per
					// row, instead of every entry of its block.
					if(isPublicRESTserv) {
						Map<String, Object> origAttVal = (Map<String, Object>) retrieveNodeInformation.get(strSide + ".attributesValue");
						HashMap<String,Object> cloneAttVal = new HashMap<String,Object>(origAttVal);
						res.put(strSide + ".attributesValue", cloneAttVal);
					} else res.putAll(retrieveNodeInformation);
					res.putAll(retrieveMasterInformation);
					finalJsonResponse.add(res);
				}	
			}
		}
	}
	
	/**
	 * Builds one row per link and other end paired by position: the link's unprefixed attributes,
	 * the reference block on the side given by bFromSide and the other end's block on the opposite
	 * side, with the real link identity from its own attributes.
	 */
	private static void fillArrayConnsForRefLinks_WithLinkAtts(WebServiceContext ctx, List<Object> finalJsonResponse,
			boolean bFromSide, INavBus refNavBus, List<INavBus> linkBusSet, List<INavBus> otherNavBusSet) throws Exception {
		LogContext logger = ctx.getLogContext();
		// Nothing is added unless the reference, a non-empty link list and a non-empty other-end
		// list are all present.
		if ((refNavBus != null && linkBusSet != null && linkBusSet.size() > 0) && otherNavBusSet != null && otherNavBusSet.size() > 0) {
			String strSide = "";
			String strOtherSide = "";

			if (bFromSide) {
				strSide = "from";
				strOtherSide = "to";
			} else {
				strSide = "to";
				strOtherSide = "from";
			}
			Boolean isPublicRESTserv = false;
			if(((String)ctx.getCustomData("publicRESTservice"))!=null)
				isPublicRESTserv = true;

			// Computed once; e.g. with bFromSide true the reference gives "from.*" entries and
			// each other end gives "to.*" entries.
			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide);
			
			for (int i = 0; i < linkBusSet.size(); i++) {
				INavBus currentRecordINavBus = otherNavBusSet.get(i);
				if(currentRecordINavBus!=null) {
					INavBus currentLinkINavBus = linkBusSet.get(i);
					Map<String, Object> res = AttributesUtilLWC.getAttributesByINavBus(ctx, currentLinkINavBus, null);
					logger.printMapOnDebugLevelWithValue("Debug : connectionAttributes = {}", res);
					Map<String, Object> retrieveMasterInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);

					// Public responses take only "<side>.attributesValue" from the reference block
					// and clone it, so each row holds its own copy.
					if(isPublicRESTserv) {
						Map<String, Object> origAttVal = (Map<String, Object>) retrieveNodeInformation.get(strSide + ".attributesValue");
						HashMap<String,Object> cloneAttVal = new HashMap<String,Object>(origAttVal);
						res.put(strSide + ".attributesValue", cloneAttVal);
					} else res.putAll(retrieveNodeInformation);
					// The other end's block is merged last and wins on any shared key.
					res.putAll(retrieveMasterInformation);
					finalJsonResponse.add(res);
				}	
			}
		}
	}
	
	/**
	 * Builds one fake-link row per other end, keyed "linkName|fromPID|toPID". With bFromSide false
	 * "_inverse" is dropped and the ends swap, e.g. "ProductImplementLink_inverse" with reference
	 * M and other end P gives "ProductImplementLink|P|M".
	 */
	private static void fillArrayConnsForRefLinks_WithFakeLinkID(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide, INavBus refNavBus, 
			String strNameLinkToRetrieve, List<INavBus> otherNavBusSet) throws Exception {
		if(refNavBus!=null && otherNavBusSet!=null && otherNavBusSet.size()>0) {
			String strSide="";
			String strOtherSide="";
			String strFromPID="";
			String strToPID="";
			String strPIDtmp = "";

			if(bFromSide) {
				strSide="from";
				strOtherSide="to";
				strFromPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}else {
				strSide="to";
				strOtherSide="from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(refNavBus);
			}

			Map<String, Object> retrieveNodeInformation = AttributesUtilLWC.getAttributesByINavBus(ctx, refNavBus, strSide); 
			
			for (INavBus currentRecordINavBus : otherNavBusSet) {

				// now build the target part
				Map<String, Object> mapRecordAttrFormated = AttributesUtilLWC.getAttributesByINavBus(ctx, currentRecordINavBus, strOtherSide);
				// The reference block is merged after the other end's block and wins on shared
				// keys.
				mapRecordAttrFormated.putAll(retrieveNodeInformation);

				// The reference PID was set once before the loop; only the other end's PID is
				// refreshed per row.
				if(bFromSide) {
					strToPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}else {
					strFromPID = NavBusUtil.getPIDFromNavBus(currentRecordINavBus);
				}
				strPIDtmp = strNameLinkToRetrieve+"|"+strFromPID+"|"+strToPID;
				// Private responses keep the key under "PID", public ones under "physicalid", with
				// ProcessImplementLink rows also getting a side-specific type.
				if(((String)ctx.getCustomData("publicRESTservice"))==null) {
					mapRecordAttrFormated.put("PID", strPIDtmp);					
				}
				else{
					mapRecordAttrFormated.put("physicalid", strPIDtmp);
					if(strNameLinkToRetrieve.equals("ProcessImplementLink")) {
						if(bFromSide)
							mapRecordAttrFormated.put("type", "Realized Manufactured Item");
						else
							mapRecordAttrFormated.put("type", "Realizing System");			
					}
				}
					
				finalJsonResponse.add(mapRecordAttrFormated);
			}
		}
	}
	
	/**
	 * List variant pairing two parallel lists: each exposed object with the connected object at
	 * the same position. It writes placeholder blocks, resolved later by getLinksInternal_Bulk,
	 * and for ResultingProductLink rows reads V_usage and PLM_ExternalID from the parallel link
	 * list.
	 */
	private static void fillArrayConnsForRefLinks_WithFakeLinkID(WebServiceContext ctx, List<Object> finalJsonResponse, boolean bFromSide,
			List<? extends INavBus> allOfBusToBeExposed, String strNameLinkToRetrieve, List<INavBus> allOfAssociatedConnectedRealities, List<INavBusObject> allOfAssociatedConnectedLinks) throws Exception {
		
		// Nothing is added when the lists are missing, empty or of different sizes.
		if(allOfBusToBeExposed==null || allOfBusToBeExposed.size()==0 || allOfAssociatedConnectedRealities==null || allOfAssociatedConnectedRealities.size()!=allOfBusToBeExposed.size()) return;
		
		for (int i = 0 ; i < allOfBusToBeExposed.size() ; i++)
		{
			// Current system/operation <=> allOfBusToBeExposed.get(i)
			// Associated object        <=> allOfAssociatedConnectedRealities.get(i)
			
			INavBus currentResource = allOfAssociatedConnectedRealities.get(i);
			// A null connected object skips its position without breaking the pairing of later
			// positions.
			if (currentResource == null)	continue;

			INavBus currentSystemOrOperation = allOfBusToBeExposed.get(i);

			String strSide = "";
			String strOtherSide = "";
			String strFromPID="";
			String strToPID="";
			String strPIDtmp = "";


			// Both PIDs are taken per position here, unlike the single-reference variant.
			if (bFromSide) {
				strSide="from";
				strOtherSide="to";
				
				strFromPID = NavBusUtil.getPIDFromNavBus(currentSystemOrOperation); 
				strToPID = NavBusUtil.getPIDFromNavBus(currentResource); 
			} else {
				strSide="to";
				strOtherSide="from";
				//remove _inverse
				strNameLinkToRetrieve = strNameLinkToRetrieve.replace("_inverse", "");
				strToPID = NavBusUtil.getPIDFromNavBus(currentSystemOrOperation);
				strFromPID = NavBusUtil.getPIDFromNavBus(currentResource);
			}

			Map<String, Object> mapOfAttributesOfCurrentConnectedObject = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, currentSystemOrOperation, strSide);
			
			// now build the target part
			Map<String, Object> mapOfAttributesOfConnectedObject = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(ctx, currentResource, strOtherSide);
			mapOfAttributesOfConnectedObject .putAll(mapOfAttributesOfCurrentConnectedObject);
			
			// e.g. "ResultingProductLink|<Mfg PID>|<product PID>" when the exposed object is on
			// the "from" side.
			strPIDtmp = strNameLinkToRetrieve+"|"+strFromPID+"|"+strToPID;
			if(((String)ctx.getCustomData("publicRESTservice"))==null) {
				mapOfAttributesOfConnectedObject.put("PID", strPIDtmp);					
			}
			else{
				mapOfAttributesOfConnectedObject.put("physicalid", strPIDtmp);
				if(strNameLinkToRetrieve.equals("ProcessImplementLink") ) {
					if(bFromSide)
						mapOfAttributesOfConnectedObject.put("type", "Realized Manufactured Item");
					else
						mapOfAttributesOfConnectedObject.put("type", "Realizing System");					
				}
			}
			
			// Resulting product rows need the parallel link list; without it these two entries are
			// left out.
			if(strNameLinkToRetrieve.equals("ResultingProductLink") && allOfAssociatedConnectedLinks!=null){
				INavBus correspondingPP = allOfAssociatedConnectedLinks.get(i);
				
				String strValue = AttributesUtilLWC.getSingleAttributeByINavBusAsStr(ctx, correspondingPP, "PLMEntity.V_usage");
				if(strValue!=null)
				{
					// An empty usage value is reported as "3D", while a null value leaves V_usage
					// unset.
					if( strValue.equals(""))
						strValue = "3D";
					mapOfAttributesOfConnectedObject.put("V_usage", strValue);
				}
				
				mapOfAttributesOfConnectedObject.put("PLM_ExternalID", NavBusUtil.getPIDFromNavBus(correspondingPP));
			}

			finalJsonResponse.add(mapOfAttributesOfConnectedObject );
		}
	}
	
	/**
	 * Adds "ResourceUsage" to each capable resource row by asking getResourceUsageInternal with
	 * the "from" end PID as a one-element path and the link PID as the instance; rows without a
	 * usage answer are left unchanged.
	 */
	private static void fillResourceUsageForPrimaryNSecondaryCapableRscConns(WebServiceContext ctx, List<Object> listFinalJsonResponse) throws Exception {
		String flavor =  (String)ctx.getCustomData("publicRESTservice");
		for(Object obj : listFinalJsonResponse) {
			Map<String, Object> fullResource = null;
			Map<String, Object> cnx  = null;
			// The link's attribute sub-map key follows the response flavor, while the "from" block
			// is always read under "from.attributesValue".
			if(flavor==null)
				cnx = (Map<String, Object>) ((Map<String, Object>) obj).get("attributesValue");
			else cnx = (Map<String, Object>) ((Map<String, Object>) obj).get("attributes");
			Map<String, Object> fromResource = (Map<String, Object>) ((Map<String, Object>) obj).get("from.attributesValue");

			String capableRscPID = (String) cnx.get("PID");
			String propoRscPID = (String) fromResource.get("PID");
			
			// E.g. from PID "R1" and link PID "L1" give path "R1" and instance "L1", and the
			// answer maps "L1" to the usage PID.
			Map<String, Object> usageResourceArray = getResourceUsageInternal(ctx,propoRscPID, capableRscPID);
			if(!usageResourceArray.isEmpty()) {
				String usage = (String)usageResourceArray.get(capableRscPID);
				cnx.put("ResourceUsage", usage);
			}
		}
	}

	
	/**
	 * Builds one fake-link row between two single ends with their attribute blocks, used for work
	 * order links such as ProductionPlanLink and AssetContextLink.
	 */
	static private void fillArrayConnsForInstLink_WithFakeLinkID_V2(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			INavBus source_INavBI, 	// the EXisting source accordingly to direction
			String linkName,
			INavBus target_INavBI) 	// the EXisting target accordingly to direction
		throws Exception {
		LogContext logContext = wsc.getLogContext();
		logContext.println("RelationNavUtilLWC::fillArrayConnsForInstLink_WithFakeLinkID_V2");

		// Rows need both ends; a missing one adds nothing.
		if (source_INavBI == null || target_INavBI == null)
			return;
		
		// The source may be a list of PIDs' objects, in which case its PIDs are written as a list
		// and joined into the key as JSON text.
		boolean bIsSrcList = source_INavBI instanceof List;
		
		String source_bi_type= "";
		String source_bi_full_type= "";
		String target_bi_type= "";
		String target_bi_full_type= "";
		String type_key = "", target_type_key = "";
		Map<String, Object> fromSideConnAtts, toSideConnAtts;
		String source_bi_pid = "", target_bi_pid = "";
		String key = "";
		Object pids;
		String ids = null;
		
		// With bForward false the link name loses "_inverse" and the blocks swap sides.
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
			linkName = linkName.replace("_inverse", "");
		}
		
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, source_INavBI, type_key);
		INavBus tb = target_INavBI;
		logContext.printlnDebug("Debug : lastTargetInstance = " + tb);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, tb, target_type_key);
		if (bForward) {
			if (bIsSrcList) {
				pids = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				ids = JsonUtil.convertToJsonString((List) pids);
			} else {
				source_bi_pid = NavBusUtil.getPIDFromNavBus(source_INavBI);	// REMPOINTED FROM
				pids = source_bi_pid;
				ids = source_bi_pid;
			}
			target_bi_pid = NavBusUtil.getPIDFromNavBus(target_INavBI);		// REMPOINTED TO
			logContext.printlnDebug("Debug : toSide_PID = " + target_bi_pid);
			
			fromSideConnAtts.put(type_key + ".PID", pids);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			// e.g. "AssetContextLink|<work order PID>|<target PID>" for a single source.
			key = linkName + "|" + ids + "|" + target_bi_pid.toString();
		} else {
			if (bIsSrcList) {
				pids = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				ids = JsonUtil.convertToJsonString((List) pids);
			} else {
				source_bi_pid = NavBusUtil.getPIDFromNavBus(source_INavBI);			// REMPOINTED FROM
				pids = source_bi_pid;
				ids = source_bi_pid;
			}
			target_bi_pid = NavBusUtil.getPIDFromNavBus(target_INavBI);			// POINT TO
			logContext.printlnDebug("Debug : fromSide_PID = " + target_bi_pid);
			
			fromSideConnAtts.put(type_key + ".PID", pids);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			key = linkName + "|" + pids.toString() + "|" + ids;
		}
		
		// The source block is merged last and wins on shared keys.
		toSideConnAtts.putAll(fromSideConnAtts);
		// Public responses store the key under "physicalid" and rename ProcessImplementLinkOcc
		// rows to "Implement".
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", key);
		} else {
			toSideConnAtts.put("physicalid", key);
			// Implement links are reported under their public type name
			if (linkName.equals("ProcessImplementLinkOcc")) {
				toSideConnAtts.put("type", "Implement");
			}
		}
		
		arr.add(toSideConnAtts);
		
		return;
	}

	/**
	 * Fake-link row between a source connection or path and a target path: attributes come from
	 * the last connection of the source and the last element of the target, and the key holds the
	 * PIDs, with lists as JSON text.
	 */
	static private void fillArrayConnsForInstLink_WithFakeLinkID(WebServiceContext wsc, List<Object> arr,
		boolean bForward,
		Object source_INavBI, 	// the EXisting source accordingly to direction
		String linkName,
		List<INavBus> list_target) // start point where to look for the EXisting target accordingly to direction
	throws Exception {
		
	// A missing source or an empty target path adds nothing.
	if (source_INavBI == null || list_target == null || list_target.size() <= 0)
		return;
	
	boolean bIsSrcList = source_INavBI instanceof List;
		
		String type_key="", target_type_key ="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts;
		String key = "";
		Object source_biList_pid = null;
		List<String> target_bi_pid = null;
		String source_biList_pids = null, target_bi_pids = null;
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
			linkName = linkName.replace("_inverse", "");
		}
		
		INavBusConnection connectionToUse = null;
		// For a path source, the last connection supplies the attributes, while all its PIDs go
		// into the key and the PID entry.
		if (bIsSrcList) {
			List srcList = (List) source_INavBI;
			connectionToUse = (INavBusConnection) srcList.get(srcList.size()-1);
		} else {
			connectionToUse = (INavBusConnection) source_INavBI;
		}
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, connectionToUse, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, list_target.get(list_target.size() - 1), target_type_key);
		
		// to.PID always holds the whole target path as a PID list.
		target_bi_pid = NavBusUtil.getPIDsFromListOfNavBus((List)list_target);
		target_bi_pids = JsonUtil.convertToJsonString(target_bi_pid);
		
		if (bForward) {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				source_biList_pids = JsonUtil.convertToJsonString((List) source_biList_pid);
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI);			// REMPOINTED FROM
				source_biList_pids = (String) source_biList_pid;
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			// Forward key, e.g. "<link>|<source PID>|<JSON of target PIDs>".
			key = linkName + "|" + source_biList_pids + "|" + target_bi_pids;
		} else {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				source_biList_pids = JsonUtil.convertToJsonString((List) source_biList_pid);
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI);		// REMPOINTED FROM
				source_biList_pids = (String) source_biList_pid;
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			// Backward key places the target path first and the source second.
			key = linkName + "|" + target_bi_pids  + "|" + source_biList_pids;
		}
		
		// Public responses store the key under "physicalid" and rename ProcessImplementLinkOcc
		// rows to "Implement".
		toSideConnAtts.putAll(fromSideConnAtts);
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", key);
		} else {
			toSideConnAtts.put("physicalid", key);
			// Implement links are reported under their public type name
			if (linkName.equals("ProcessImplementLinkOcc")) {
				toSideConnAtts.put("type", "Implement");
			}
		}
		
		arr.add(toSideConnAtts);
		
		return;
	}
	
	// Traduction of e.g. Allocation link into json
	// linkRep: the relation representant
	// source_bi and targetInstance: the 2 ends of it
	static private void fillArrayConnsForLink_WithLinkAtts(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			INavBus source_bi,
			INavBus linkRep,
			INavBus targetInstance)
		throws Exception {

		// Row for a real link between two single ends: both end blocks, then the link's own
		// attributes, which win on shared keys, and the real link PID.
		if (source_bi == null || targetInstance == null)
			return;
		
		String key="", key2="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts, linkRepAtts;
		String fromTo = "", type_key = "", target_type_key = "";
		String toSide_PID = "", fromSide_PID = "", linkPid = "";
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
		}
		
		// The side names swap with bForward, while from.PID and to.PID are written from the same
		// ends in both directions.
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, source_bi, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, targetInstance, target_type_key);
		if (bForward) {
			fromSide_PID = NavBusUtil.getPIDFromNavBus(source_bi);			// POINT FROM
			toSide_PID = NavBusUtil.getPIDFromNavBus(targetInstance);		// POINT TO			
			
			fromSideConnAtts.put(type_key + ".PID", fromSide_PID);
			toSideConnAtts.put(target_type_key + ".PID", toSide_PID);
		} else {
			toSide_PID = NavBusUtil.getPIDFromNavBus(targetInstance);		// POINT TO
			fromSide_PID = NavBusUtil.getPIDFromNavBus(source_bi);			// POINT FROM
			
			fromSideConnAtts.put(type_key + ".PID", fromSide_PID);
			toSideConnAtts.put(target_type_key + ".PID", toSide_PID);
		}
		
		// Attributes of the relation
		linkRepAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, linkRep, null); // the relation
		linkPid = NavBusUtil.getPIDFromNavBus(linkRep);
		
		toSideConnAtts.putAll(fromSideConnAtts); // from side
		toSideConnAtts.putAll(linkRepAtts);
		
		key = null;
		key2 = null;
		// The link PID goes under "PID" for private responses and "physicalid" for public ones.
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", linkPid);
		} else {
			toSideConnAtts.put("physicalid", linkPid);
		}
		
		arr.add(toSideConnAtts);
		
	}
	
	/**
	 * Row for a real implement link between a source connection or path and a target path, with
	 * the link's attributes, the MfgProductionPlanning type renamed, and usage points added when
	 * the implemented reference is a services reference.
	 */
	static private void fillArrayConnsForInstLink_WithLinkAtts(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			Object source_INavBI_Isolated, // can be single or list (cumulated)
			INavBus linkRep,
			List<INavBus> list_target			// cumulated
			) throws Exception {

		// A missing source or an empty target path adds nothing.
		if (source_INavBI_Isolated == null || list_target == null || list_target.size() <= 0)
			return;

		boolean bIsSrcList = source_INavBI_Isolated instanceof List;
		String key="", key2="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts, linkRepAtts;
		Object source_biList_pid = null;
		List<String> target_bi_pid = null;
		String target_bi_pids = null;
		String fromTo = "", type_key = "", target_type_key = "";
		String toSide_PID = "", fromSide_PID = "", linkPid = "", type = "";
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
		}
		
		// For a path source the last connection supplies the "to"/"from" attributes; all of its
		// PIDs are written as the PID entry.
		INavBusConnection connectionToUse = null;
		if (bIsSrcList) {
			List srcList = (List) source_INavBI_Isolated;
			connectionToUse = (INavBusConnection) srcList.get(srcList.size()-1);
		} else {
			connectionToUse = (INavBusConnection) source_INavBI_Isolated;
		}
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, connectionToUse, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, list_target.get(list_target.size() - 1), target_type_key);
		
		target_bi_pid = NavBusUtil.getPIDsFromListOfNavBus((List)list_target);
		target_bi_pids = JsonUtil.convertToJsonString(target_bi_pid);
		
		if (bForward) {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI_Isolated);	// POINT FROM
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI_Isolated);		// POINT FROM
			}
			// The services check uses the To end of the first target connection when going
			// forward; going backward it is read only for a path source.
			type = NavBusUtil.getTypeFromNavBus(((INavBusConnection)list_target.get(0)).getTo());
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
		} else {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI_Isolated);	// POINT FROM
				type = NavBusUtil.getTypeFromNavBus(((INavBusConnection)((List)source_INavBI_Isolated).get(0)).getTo());
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI_Isolated);		// POINT FROM
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
		}
		
		// Attributes of the relation
		linkRepAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, linkRep, null); // the relation
		linkPid = NavBusUtil.getPIDFromNavBus(linkRep);
		
		toSideConnAtts.putAll(fromSideConnAtts); // from side
		toSideConnAtts.putAll(linkRepAtts);
		
		key = null;
		key2 = null;
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", linkPid);
			
			// Production planning links are reported as implement links
			Map<String, Object> linkAttsAB = (Map<String, Object>) linkRepAtts.get("attributesValue");
			// Private responses rename MfgProductionPlanning to ProcessImplementLinkOcc in
			// "attributesValue".
			if (((String)linkAttsAB.get("type")).equals("MfgProductionPlanning")) {
				linkAttsAB.put("type", "ProcessImplementLinkOcc");
			}
		} else {
			toSideConnAtts.put("physicalid", linkPid);
			
			// Production planning links are reported as implement links
			Map<String, Object> linkAtts = (Map<String, Object>) linkRepAtts.get("attributes");
			// Public responses rename it to "Implement" in "attributes".
			if (((String)linkAtts.get("type")).equals("MfgProductionPlanning"))
				linkAtts.put("type", "Implement");
		}
		
		// An empty type skips the services check, so no usage points are added.
		if (!type.isEmpty() && TypesUtil.isServicesReferenceType(wsc, type)) {
			// find its UsagePoint and its UPattributes -> to notify latter with UsgPointID
			fillUsagePointsForImplementLink(wsc, (INavBusObject)linkRep, toSideConnAtts);
		}
		
		arr.add(toSideConnAtts);
		
	}
	
	/**
	 * Time constraint rows for a list of operations: each aggregated connection gets its bulk
	 * attributes plus constraining and constrained path blocks, and public responses keep only
	 * connections whose material need is "TRUE".
	 */
	static private void fillOpOpTimeConstraintFromConnsInfo(WebServiceContext wsc, List<INavBusObject> anOpList, List<Object> array) throws Exception {
	
		IVPLMTimeConstraintLinkNav nav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
		List<List<INavBusConnection>> allAggrConnsForAllOps = nav.getAllAggregatedTimeConstraintConnections(wsc.getContext(), anOpList);
		List<INavBusConnection> conns = new ArrayList<INavBusConnection>();
		// Answers are flattened in operation order; a connection returned for two operations
		// appears twice.
		for (List<INavBusConnection> oneOpConns : allAggrConnsForAllOps) {
			if (oneOpConns != null)
				conns.addAll(oneOpConns);
		}
		if (conns.size() > 0) {
			List connsAtts = AttributesUtilLWC.getAttributesByINavBus_bulk(wsc, conns, null);
			boolean []onlyConstraints = new boolean[] {true, false};
			// Constraining and constrained answers are matched to the flattened connections by
			// position.
			List constrainingFromOfAllConns = nav.getConstrainingFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			List constraineFromOfAllConns = nav.getConstrainedFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			// Dispatch information to all connections
			for (int i=0 ; i < conns.size(); i++) {
				INavBusObject conn = (INavBusObject) conns.get(i);
				if (conn != null) {
					// Retrieve conn properties
					Map connAtts = (Map) connsAtts.get(i);
					// Retrieve complete info
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constrainingFromOfAllConns.get(i),
							"from", true));
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constraineFromOfAllConns.get(i),
							"to", true));
					String connPIDforConnsAtts = NavBusUtil.getPIDFromNavBus(conn);
					// Private responses keep every connection under "PID".
					if ((String) wsc.getCustomData("publicRESTservice") == null) {
						connAtts.put("PID", connPIDforConnsAtts);
						array.add(connAtts);
					} else if (getMaterialNeeded(wsc, connAtts)) {
						connAtts.put("physicalid", connPIDforConnsAtts);
						array.add(connAtts);
					}
				}
			}
		}
	}
	
	/**
	 * Product flow rows for systems, built like the time constraint rows but with placeholder
	 * attributes and without the material need check.
	 */
	static private void fillSysSysProductFlowFromConnsInfo(WebServiceContext wsc, List<INavBusObject> anOpList, List<Object> array) throws Exception {
		IVPLMProductFlowLinkMngt nav = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf();
	
		List allAggrConnsForAllOps = nav.getAllAggregatedProductFlowConnections(wsc.getContext(), anOpList);
		List<INavBusConnection> conns = new ArrayList<INavBusConnection>();
		Iterator iter = allAggrConnsForAllOps.iterator();
		while (iter.hasNext()) {
			List<INavBusConnection> oneOpConns = (List<INavBusConnection>) iter.next();
			if (oneOpConns != null)
				conns.addAll(oneOpConns);
		}
		if (conns.size() > 0) {
			boolean []onlyConstraints = new boolean[] {true, false};
			List constrainingFromOfAllConns = nav.getConstrainingFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			List constraineFromOfAllConns = nav.getConstrainedFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			// Dispatch information to all connections
			for (int i=0 ; i < conns.size(); i++) {
				INavBusObject conn = (INavBusObject) conns.get(i);
				if (conn != null) {
					// Retrieve conn properties
					Map connAtts = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(wsc, conn, null);
					// Retrieve complete info
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constrainingFromOfAllConns.get(i), "from", false));
					// isTimeConstraint false drops the first element of each end path.
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constraineFromOfAllConns.get(i), "to", false));
					String connPIDforConnsAtts = NavBusUtil.getPIDFromNavBus(conn);
					if ((String) wsc.getCustomData("publicRESTservice") == null) {
						connAtts.put("PID", connPIDforConnsAtts);
					} else {
						connAtts.put("physicalid", connPIDforConnsAtts);
					}
					array.add(connAtts);
				}
			}
		}
	}

	/**
	 * Turns the first pointed occurrence path of a link answer into a prefixed placeholder block
	 * from its last connection plus a "<prefix>.PID" path list. E.g. path [p0, c1, c2] gives
	 * attributes from c2 and, unless isTimeConstraint, the PID list [c1, c2].
	 */
	static Map<String, Object> getConnectionAttributesFromLinkRelINfo(WebServiceContext wsc, LinkRelationInformation rel, String fromOrTo, boolean isTimeConstraint) throws Exception {
		Map<String, Object> connInfo;
		
		List<List<String>> possibleBusWay = NavBusUtil.getPointedOccurrences(rel);
		if (possibleBusWay != null && possibleBusWay.size() > 0) {
			List<String> busWay = possibleBusWay.get(0);
			
			// The last PID of the path is resolved as a connection.
			INavBusConnection conn = NavBusUtil.getNavBusConnectionFromPID(wsc, busWay.get(busWay.size() - 1));
			connInfo = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(wsc, conn, fromOrTo);
			// Time constraints keep the whole path; other links drop its first item
			if (!isTimeConstraint) {
				busWay.remove(0);
			}
			// The path list is changed in place by the removal above.
			connInfo.put(fromOrTo + ".PID", busWay);
		} else {
			// A missing path gives an empty map, so the caller's putAll adds nothing.
			connInfo = new HashMap<String, Object>();
		}
		
		return connInfo;
	}
    
    /**
     * Adds one row per trimmed impact diagnosis of a scope link output: the impacted link's
     * attributes with type set to ProcessImplementLinkOcc, the last implementing instance as
     * "from", the last implemented instance as "to", and both full paths as PID lists.
     */
    public static void getImpactedImplementedLinkOcc(WebServiceContext context, ScopeLinkOutputInfo scopeRelInfo, List<? super Map<String, Object>> array)throws Exception {
		List<LinkImpactDiagnosis> lstImpactDiagnosis = scopeRelInfo.getImpactDiagnosisList();
		if(lstImpactDiagnosis.size()>0) {
			for (LinkImpactDiagnosis impactDia:lstImpactDiagnosis) {
				// Only diagnoses with the trimmed status produce rows.
				if(impactDia.getImpactStatusValue().equals(LinkImpactDiagnosis.impactStatus.trimmed)) {
					Map<String, Object> map = new HashMap<String, Object>();
					INavBusObject busObj = impactDia.getImpactedILInfo().getConnection();
					Map<String, Object> realAttributes = AttributesUtilLWC.getAttributesByINavBus(context,busObj,null);
					Map<String, String> realObjectAttributes;
					// The attribute sub-map key depends on the response flavor.
					if(((String) context.getCustomData("publicRESTservice")) == null){ realObjectAttributes = (Map<String, String>) realAttributes.get("attributesValue");}
					else { realObjectAttributes = (Map<String, String>) realAttributes.get("attributes");}
					realObjectAttributes.put("type","ProcessImplementLinkOcc");

					List<INavBus> instancePaths = impactDia.getImplementingInstancePath();
					INavBus ol = instancePaths.get(instancePaths.size()-1);
					Map<String, Object> attributesNavigated = AttributesUtilLWC.getAttributesByINavBus(context,ol,"from");
					
					List<INavBus> instPathTargetImplemented = impactDia.getImplementedInstancePath();
					INavBus targetObj = instPathTargetImplemented.get(instPathTargetImplemented.size()-1);
					Map<String, Object> attributesNavigatedTarget = AttributesUtilLWC.getAttributesByINavBus(context,targetObj,"to");
					
                    map.putAll(realAttributes);
                    map.putAll(attributesNavigated);
                    map.putAll(attributesNavigatedTarget);
                    
                    // The PID and path lists are written last, after all blocks, so they win on
                    // shared keys.
                    map.put("PID",NavBusUtil.getPIDFromNavBus(busObj));
                    map.put("from.PID",NavBusUtil.getPIDsFromListOfNavBus(instancePaths));
                    map.put("to.PID",NavBusUtil.getPIDsFromListOfNavBus(instPathTargetImplemented));
					
	            array.add(map);
				}
			}		
		}	
	}

    /**
     * Implement link rows for single occurrence connections: links are read one occurrence at a
     * time, both ends are read together, and only solved answers with a single path on each side
     * are kept.
     */
    private static void fillMGAImplementLinkForLastInstanceFromConnsInfo(WebServiceContext context,List<INavBusConnection> instancePaths, List<Object> array)throws Exception {
		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = factory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implNavItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		
		List<INavBus> allImpLinks = new ArrayList<INavBus>();
		boolean[] scopes = {true, false, false};
		for(INavBusConnection instancePath : instancePaths) {
			List<INavBus> implLinks =  implNavItf.getImplLinksFromPathOfInstancesImplementing(context.getContext(), linkClass, Arrays.asList(instancePath));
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
	        	// Both answers must be non-null and solved; the three kept lists stay parallel.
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
     * Builds implement link rows from parallel lists of links and implementing and implemented
     * paths, reading attributes in three bulk calls: the links, the last element of each
     * implementing path as "from", and the last element of each implemented path as "to".
     */
    private static void fillArrayConnsForOpImplementLink(WebServiceContext context, List<Object> array,
			List<INavBus> linkOcc, List<List<INavBus> > implementingPaths, List<List<INavBus> > implementedPaths)throws Exception {
		// Returns without rows when the link list or implementing paths are missing or the
		// implemented path list is empty.
		if ((linkOcc == null) || (implementingPaths== null) || (implementedPaths.size()<=0)) return;

		int pageSize = linkOcc.size();
		List<INavBus> linkOccTmp = new ArrayList<INavBus>();
		List<INavBus> implPathTmp = new ArrayList<INavBus>();
		List<INavBus> implendPathTmp = new ArrayList<INavBus>();
		for(int ii = 0;ii<pageSize;ii++) {
			linkOccTmp.add(linkOcc.get(ii));
			List<INavBus> instPathImplementing = implementingPaths.get(ii);
			implPathTmp.add(instPathImplementing.get(instPathImplementing.size()-1));
			
			List<INavBus> instPathImplemented = implementedPaths.get(ii);
			implendPathTmp.add(instPathImplemented.get(instPathImplemented.size()-1));
		}
        
        List<Map<String, Object> > lstAttributes = AttributesUtilLWC.getAttributesByINavBus_bulk(context, linkOccTmp,null);
        List<Map<String, Object> > lstAttributesImp = AttributesUtilLWC.getAttributesByINavBus_bulk(context, implPathTmp,"from");
        List<Map<String, Object> > lstAttributesImpend = AttributesUtilLWC.getAttributesByINavBus_bulk(context, implendPathTmp,"to");
        
        for(int ii = 0; ii<pageSize; ii++) {
        	INavBus busObj = linkOcc.get(ii);
        	List<INavBus> instancePaths = implementingPaths.get(ii);
        	List<INavBus> instPathTargetImplemented = implementedPaths.get(ii);

			// The To end of the first implemented connection decides whether usage points are
			// added.
			String typeImplementedMapOfConnection =  NavBusUtil.getTypeFromNavBus(((INavBusConnection) instPathTargetImplemented.get(0)).getTo());
			String PID = NavBusUtil.getPIDFromNavBus(busObj);
            List<String> PIDsImplementing = NavBusUtil.getPIDsFromListOfNavBus(instancePaths);
            List<String> PIDsImplemented = NavBusUtil.getPIDsFromListOfNavBus(instPathTargetImplemented);
 
           Map<String, Object> map = new HashMap<String, Object>();        	
 		   Map<String, Object> realAttributes = lstAttributes.get(ii);
		   Map<String, String> realObjectAttributes = null;
		   
 		   // The MfgProductionPlanning type is renamed in the sub-map of the response flavor:
 		   // ProcessImplementLinkOcc for private responses, "Implement" for public ones.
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
 		   
 		   // Blocks are merged after the PID and usage points, and the path lists are written
 		   // after their blocks.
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
     * Implement link rows for full occurrence paths, read in one call for all paths and built
     * through the instance-link helper with the implementing path as source.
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

	        // Only solved answers with a single path on each side give rows.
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
     * Implement link rows for header operations, built like the single-occurrence variant.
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
     * Tells whether the system is the implementing end of any implement link whose implemented end
     * is the operation; null ids return false.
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
	        		// The first object of the first implementing path is compared with the system
	        		// PID, ignoring case.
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
     * Returns the implemented path of every implement link found for the instance paths, in one
     * call.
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
		        		// A missing or empty status list is accepted, as is a first status of
		        		// true.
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
     * Variant that keeps only solved scope links.
     */
    public static List<String> getPIDsOfProductsScopedToMfgItems(WebServiceContext context, List<String> intToNavigateAsNeeded) throws Exception{
    	return getPIDsOfProductsScopedToMfgItems(context, intToNavigateAsNeeded, true);
    }

    /**
     * Returns one entry per Mfg PID: the PID of the last object of the first scoped path, or null
     * when no scope link is found, when solved is required and the link is unsolved, or when that
     * PID does not resolve to an object.
     */
    public static List<String> getPIDsOfProductsScopedToMfgItems(WebServiceContext context, List<String> intToNavigateAsNeeded, boolean solved) throws Exception{
    	List<String> resArray = new ArrayList<String>();
    	List<INavBusObject> lstNB = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, intToNavigateAsNeeded);
    	
    	boolean[] scopes = {true, false, false};
		List<LinkRelationInformation> linkRelationInformationList = MBOMServicesProvider.getNavigationServices().getScopedReferencesFromList(context.getContext(), lstNB, scopes);

    	for (int i = 0; i < lstNB.size(); i++) {
            LinkRelationInformation lri = linkRelationInformationList.get(i);
           if ((lri != null) && (!solved || ((Boolean)lri.getStatusIsSolved().get(0)).booleanValue())) {
              List<INavBus> navBuss = (List<INavBus>) lri.getPointedObjects().get(0);
              INavBus navBus = navBuss.get(navBuss.size()-1);
              String pid = NavBusUtil.getPIDFromNavBus(navBus);
              // Resolving the PID checks that it names an object; failure records a report warning
              // with the Mfg title and revision.
              try {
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

    public static List<List<String>> getPIDsOfMfgItemsScopedToProducts(
			WebServiceContext context, List<String> intToNavigateAsNeeded, ScopedMfgItemTypeNeeded scopedMfgItemTypeNeeded) throws Exception {
    	List<INavBusObject> lstNB = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, intToNavigateAsNeeded);
       	
    	// Input PIDs are resolved in bulk, and results come back as one PID list per product, null
    	// lists where the product has no scoping references.
    	List<List<INavBusObject>> res_lstNB = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, lstNB, scopedMfgItemTypeNeeded);
    	
    	return NavBusUtil.getPIDsFromListOfListOfNavBusObjects(res_lstNB);
	}
    
    public static List<List<String>> getPIDsOfMfgItemsScopedToPrdNavBusList(
			WebServiceContext context, List<INavBusObject> lstNB, ScopedMfgItemTypeNeeded scopedMfgItemTypeNeeded) throws Exception {   	
       	List<List<INavBusObject>> res_lstNB = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, lstNB, scopedMfgItemTypeNeeded);
    	return NavBusUtil.getPIDsFromListOfListOfNavBusObjects(res_lstNB);
	}
    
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

        // One answer per product, matched by position; a null answer gives a null entry.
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
                    // Both type tests run for every scoped item even when the chosen filter uses
                    // neither.
                    boolean isServices = TypesUtil.isServicesReferenceType(context, type);
                    boolean isConstruction = TypesUtil.isConstructionReferenceType(context, type);
                    // e.g. onlyMbom keeps an item only when it is neither a services nor a
                    // construction reference, while onlySbom falls to the default branch and keeps
                    // services references.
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
                // Only the list matching the filter is returned; the other three stay empty.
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

        Objects.requireNonNull(obsoleteState);
                        
        // Collectors.toMap with no merge function throws IllegalStateException on a repeated PID,
        // so the input must not contain one object twice.
        Map<String, INavBusObject> mapPidNavBusObj = mfgItemNavBusObjList.stream()
                        .map(nbObj -> Map.entry(NavBusUtil.getPIDFromNavBus(nbObj), nbObj))
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
        // For each MfgItem object PID, read its "current" state
        Map<String, Map<ShortAttribute, String>> mfgItemPidsToAttrMapMap = AttributesUtilLWC.getRefAttributeValues_ByADK_temp(context, new ArrayList<String>(mapPidNavBusObj.keySet()), List.of("current"));
        // Attribute key used to look up "current" in each per-PID map.
        ShortAttribute currentStateAttr = ShortAttribute.ofName("current");
        // Determine the set of notObsolete MfgItemPids
        Set<String> notObsoleteMfgItemPids = mfgItemPidsToAttrMapMap.entrySet().stream()
                                                                      .map(pids_attrMap -> Map.entry(pids_attrMap.getKey(), pids_attrMap.getValue().get(currentStateAttr)))
                                                                      .filter(pids_currentStateVal -> !pids_currentStateVal.getValue().equalsIgnoreCase(obsoleteState))
                                                                      .map(Entry::getKey)
                                                                      .collect(Collectors.toUnmodifiableSet());
        // When every item is obsolete the result is an immutable empty list.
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

        // Null entries of the scoped list, products without scoping references, stay null in the
        // result.
        List<List<INavBusObject>> mbomNavObsoleteScopedMfgItems = getNavBusObjsOfMfgItemsScopedToPrdNavBusList(context, productNavBusObjList, needed);
        
        List<List<INavBusObject>> nonObsoleteMfgItems = new ArrayList<List<INavBusObject>>(mbomNavObsoleteScopedMfgItems.size());
        
        for(List<INavBusObject> obsoleteMfgItems: mbomNavObsoleteScopedMfgItems) {
            if(obsoleteMfgItems == null) {
                nonObsoleteMfgItems.add(null);
                continue;
            }
            List<INavBusObject> notObsoletMfgItems = getMfgItemNavBusObjsNotHavingObsoleteState(context, obsoleteMfgItems, obsoleteState);
            nonObsoleteMfgItems.add(notObsoletMfgItems);
        }
        
        return(nonObsoleteMfgItems);
    }
   
    /**
     * Reads the material need flag of a time constraint row: "V_MaterialNeed" in "attributesValue"
     * for private responses, "DELLmiTimeConstraintCnx.V_MaterialNeed" in "attributes" for public
     * ones. Only the exact value "TRUE" counts.
     */
    public static boolean
    getMaterialNeeded (WebServiceContext context, Map connectionMap) throws Exception{
        
        boolean needed = false;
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
            	connectionAttributeName = "DELLmiTimeConstraintCnx." + connectionAttributeName;
                connectionAttributesMap = (Map)connectionMap.get("attributes");
            }else {
                LogContext ctxt = context.getLogContext();
                ctxt.println ("missing key:" + "attributes");
            }
        }
    		
		if(connectionAttributesMap.get(connectionAttributeName).equals("TRUE")){
			needed = true;
		}
        
        return needed;
    }
    
    // get connections from list of parent objects
	public static List getConnectionsPublic(WebServiceContext context, LogContext ctxt, List<String> parentPids,
			List<String> parentTypes, List<List<String>> predPids, List<String> objectType) throws Exception {
		// Public entry for grouped connections: parentPids are references, parentTypes entries are
		// used as instance PIDs and predPids are occurrence paths. Rows are collected through the
		// bulk collector and grouped by their "from" physicalid into one list per parent PID, then
		// one per parentTypes entry, then one per path, concatenated in that order.
		ctxt.println ("Entering RelationNavUtilLWC.getConnectionsPublic...");
		// A missing or empty type list selects thirteen default link types.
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
		// Switches the context to public responses for every helper reached from here; the value
		// stays set on the context afterwards.
		context.setCustomData("publicRESTservice", "1");
		List parentsConx = new ArrayList();
        List listUniqueFromPids = new ArrayList(parentPids);
        List listUniqueToTypes = new ArrayList(parentTypes);
        
        // Each path also contributes the From end of its first connection as a reference and its
        // last PID as an instance.
        for(List<String> pred:predPids) {
            var parentConnection  = NavBusUtil.getNavBusConnectionFromPID(context,pred.get(0));
            var parentFromNbs = parentConnection.getFrom(); 
            String parentFromPid        = NavBusUtil.getPIDFromNavBus(parentFromNbs);
            listUniqueFromPids.add(parentFromPid);
            String parentToType = pred.get(pred.size()-1);
            listUniqueToTypes.add(parentToType);
        }
        // Duplicates are removed from both lists before the bulk call.
        NavBusUtil.removeDuplicatesFromList(listUniqueToTypes);
        NavBusUtil.removeDuplicatesFromList(listUniqueFromPids);
		    
        // Runs without hierarchical population.
        List<Object> mpList = getLinksInternal_Bulk(context, listUniqueFromPids, listUniqueToTypes, predPids, objectType, false);
        
		// One index list per parent PID, per parentTypes entry and per path, filled with row
		// positions.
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
				// After this preparation, the "from" entry of a row is a map carrying
				// "physicalid".
				AttributesUtilLWC.prepareAttributesForPublicResponse(context, "from", mpConnection);
				AttributesUtilLWC.prepareAttributesForPublicResponse(context,"to", mpConnection);
				AttributesUtilLWC.prepareAttributesForPublicResponse(context,ctxt, mpConnection);
				ctxt.println ("  >>mpConnection public=" + mpConnection);
				
				// look at from
				if (mpConnection.containsKey("from")) {
					Map mpEnd = (Map) mpConnection.get("from");
					if (mpEnd.containsKey("physicalid")) {
						Object physicalidFrom = mpEnd.get("physicalid");
						if (physicalidFrom!=null && physicalidFrom instanceof String) {
							// A single PID is matched against parentPids first; only when none
							// matches is it compared with parentTypes. Every matching position
							// receives the row.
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
							// A list PID matches a path only when both have the same length and
							// equal elements at each position.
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
		// E.g. parentPids [A], parentTypes [i1] and predPids [[c1, c2]] give three lists, in that
		// order, holding the rows found for each.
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
    
        // One group of assignment filters per input, each group a list of PID lists built from the
        // pointed paths of the answer; a null answer gives an empty outer list.
        List<List<List<String>>> prdAsgFitersList = new ArrayList<List<List<String>>>();

        // Each PID is resolved on its own, in input order.
        List<INavBusObject> inputNbList = new ArrayList<INavBusObject>(inputPIDsList.size());

        for(String pid: inputPIDsList) {
            INavBusObject manufProdNb = NavBusUtil.getNavBusObjectFromPID(context,  pid);
            inputNbList.add(manufProdNb);
        }
        
        IMBOMNavigationServices navSvc = MBOMServicesProvider.getNavigationServices();
        
        // All expansion flags are off.
        boolean[] doExpand = { false, false, false, false, false };
     
        List<LinkRelationInformation> fltrsForInputNbList =
                navSvc.getAssignmentFiltersFromList(context.getContext(),  inputNbList, doExpand);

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
    

	/**
	 * Same navigation as getPIDsOfMfgItemsScopedToSystems; the direction comes from the type of
	 * the input items.
	 */
	public static void getPIDsOfSystemsScopedToMfgItems(WebServiceContext context, List<String> syncItemList, List<String> systemPIDList) {
		getPIDsOfScopedObjects(context, syncItemList, systemPIDList);
	}

	public static void getPIDsOfMfgItemsScopedToSystems(WebServiceContext context, List<String> syncItemList, List<String> mfgItemPIDList) {
		getPIDsOfScopedObjects(context, syncItemList, mfgItemPIDList);
	}

	/**
	 * Appends the PIDs of the objects at the other end of the implement links of the input items.
	 * System items navigate from the implementing side to the implemented one, process items the
	 * other way round; other types add nothing. Errors are logged, not thrown.
	 */
	private static void getPIDsOfScopedObjects(WebServiceContext context, List<String> syncItemList, List<String> scopeObjectPIDList) {
		LogContext ctxtl = context.getLogContext();
		ctxtl.println("Entering getPIDsOfScopedObjects...Start");
		// Empty input returns before any navigation.
		if(syncItemList.isEmpty()) return;
		try {
			List<INavBusObject> syncItemNavBusObjectFromPIDList = null;
			syncItemNavBusObjectFromPIDList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, syncItemList);

			if(syncItemNavBusObjectFromPIDList.size() <= 0) return;
			
			// The first item that is a process or a system decides the direction for the whole
			// list.
			boolean isSystem = false, isProcess = false;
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
			if(isSystem){
				implLinkGroup=commonImplementLinkNavigationItf.getImplLinksFromImplementingReference(context.getContext(), mfgProdPlanningClassItf, syncItemNavBusObjectFromPIDList);
			} else if(isProcess) { 
				implLinkGroup=commonImplementLinkNavigationItf.getImplLinksFromImplementedReference(context.getContext(), mfgProdPlanningClassItf, syncItemNavBusObjectFromPIDList);
			}
			
			// Neither type found leaves the group empty and the method returns.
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
			// Pairs each link with the object at its other end.
			NavBusUtil.getLinksNLinkedObjects(linksList, linkRelatonInfoList, scopedObjectsList);

			if (scopedObjectsList.size() <= 0) {
				return;
			} else {
				// PIDs are appended only at the end, so a failure earlier leaves the caller's list
				// untouched.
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

	/**
	 * Returns the primary capable resource links of one system or operation, keeping only links of
	 * type DELAsmProcessCanUseCnx, ignoring case.
	 */
	public static List<INavBusObject> getCapableRscLinkNavBusObjectForSystemOrOperation(WebServiceContext context, INavBusObject nbSystemOrOperation) throws CommonWebException, Exception {
		
		List<INavBusObject> objectList = Arrays.asList(nbSystemOrOperation);
		ICapableAllocatedRscNavItf capableRscNavItf = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf();

		// Same flag array for the one input object.
		boolean[] filterList = {false,true,false,false};

		List<boolean[]>filterByObjects = new ArrayList<boolean[]>();
		for(int i=0; i< objectList.size(); i++) {
		  filterByObjects.add(filterList);
		}

		List<Map<String,List<INavBusObject>>> capableLinksObjectList =  capableRscNavItf.getAllocatedAndCapableResourceLinks(context.getContext(), objectList, filterByObjects);

		//Filter capable resources
		List<INavBusObject> filteredObjectList = new ArrayList();
		// Only the first answer is read, matching the single input.
		List<INavBusObject> capableLinkObjects = capableLinksObjectList.get(0).get("PrimaryCapableResource");
		if(capableLinkObjects != null) {
			for(int i=0; i< capableLinkObjects.size(); i++) {
				INavBusObject eachCapableLinkObject = capableLinkObjects.get(i);
				String typeOfObj = NavBusUtil.getTypeFromNavBus(eachCapableLinkObject);
				if(typeOfObj.equalsIgnoreCase("DELAsmProcessCanUseCnx")) {
					filteredObjectList.add(eachCapableLinkObject);
				}
			}
		}
		return filteredObjectList;
	}

	/**
	 * Finds the implement link between an implementing process and an implemented item: null when
	 * the process has none, its only link when it has exactly one, otherwise the first link whose
	 * implemented object's PID equals the given one.
	 */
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
		// A single link is returned without comparing its implemented end with the given PID.
		if(implementingMfgProcessImplLinks.get(0).size()==1) {
			scopeConnection= implementingMfgProcessImplLinks.get(0).get(0);
			return(scopeConnection);
		}
		else {
			List<INavBusObject> implLinks =implementingMfgProcessImplLinks.get(0);
			boolean[] doExpand = { false, false, false };
			List<LinkRelationInformation> implLinkInfoList=  commonImplementLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(), implLinks, doExpand);
			for(int i=0;i<implLinkInfoList.size();i++) {
				// The implemented object is the first object of the first pointed path of each
				// answer, matched to implLinks by position.
				INavBus eachImplementedObject = implLinkInfoList.get(i).getPointedObjects().get(0).get(0); 
				if(NavBusUtil.getPIDFromNavBus(eachImplementedObject).equals(implementedMfgManuItemPID)) {
					scopeConnection= implLinks.get(i);
					break;
				}
			}
		}
		return(scopeConnection);

	}

	/*
	 * Maps the PID of each given PrdReference to the PIDs of the Mfg items that realize it,
	 * i.e. that are linked to it by a scope link.
	 */
	public static Map<String, List<String>> getMfgThroughRealizedProductLink(WebServiceContext context,
			List<String> prdRefPIDs) throws Exception {
		// Resolves the product PIDs and reuses the scope link mapping for both MBOM and SBOM
		// items.
		return getMfgsFromScopeLink_internal(context, NavBusUtil.getListOfNavBusObjectsFromPIDs(context, prdRefPIDs));
	}
}
