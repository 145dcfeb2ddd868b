package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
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
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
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

@SuppressWarnings("unchecked")
public class RelationNavUtilLWC {

	/**
	 * Builds a one-entry "connections" report for a connection PID and returns it as JSON. Any
	 * exception, including ones thrown deliberately by a case below, is caught and rethrown as a
	 * generic 500 naming the PID. The log context is always stopped and the session always closed
	 * in finally, so this call owns the end of the session.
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

	        Map result = RelationAuthUtilLWC.createResultReport();
	        ArrayList connectionList = (ArrayList) result.get("connections");
	        Map cnxAttributes = new HashMap();
	        Map attributesMap;
	        // 124 is '|': a piped PID carries the source and target PIDs directly
	        int idx = pid.indexOf(124);
	        if (idx < 0) {
	            Oxid oxid = NavBusUtil.getOxidFromPID(context, pid);
	            INavBusObject sourceNavObject = null;

	            INavBus navObject = null;

				String errorMessage = null;

				Boolean usedPointingApiOnInterface = false;

				// The direction flag arrays are passed to the navigation services as given. The
				// two- and three-element forms match the signatures each service expects.
				boolean[] relDirection = {false, false};
				boolean[] relDirectionRes = {false, false, false};

	            String linkType = oxid.getType();
	            switch (linkType) {

				case "MfgProductionPlanning": {

					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection ProcessImplementLinkOcc " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);


					ICommonImplementLinkNavigationItf implementNavigationSrv = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
					List<LinkRelationInformation> implementLinkSRC = implementNavigationSrv.getImplementingFromListOfLinks(context.getContext(), navSourceObjectlist, relDirectionRes);
					List<LinkRelationInformation> implementdLinkTGT =  implementNavigationSrv.getImplementedFromListOfLinks(context.getContext(), navSourceObjectlist,relDirectionRes);

					// Each list is read at index 0 before the emptiness checks below. A null or
					// empty result from the service therefore fails here, not with the targeted
					// message.
					LinkRelationInformation srcConn = implementLinkSRC.get(0);
					LinkRelationInformation tgtConn = implementdLinkTGT.get(0);

					List<List<INavBus>> sourceObjects  = srcConn.getPointedObjects();
					List<List<INavBus>> targetObjects  = tgtConn.getPointedObjects();

	                // Exactly one source and one target path are required. The first rule broken
	                // decides the message, and the checks run in the order source-empty,
	                // source-multiple, target-empty, target-multiple.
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

					// The first element of the target path is treated as a connection. Its "to"
					// end decides whether the implemented object is a services reference type.
					INavBusConnection target = (INavBusConnection)navTargetObject.get(0);
					INavBus targetLink = target.getTo();

					String toType = NavBusUtil.getTypeFromNavBus(targetLink);
					if(toType != null && TypesUtil.isServicesReferenceType(context,toType)) {
						usedPointingApiOnInterface = true;
					}

					// This case reports occurrence PID paths rather than resolved end objects, so
					// sourceObject and targetObject stay null.
					List<String> sourceOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(navSourceObject);
					sourceOccPIDList = sourceOccPIDs;
					List<String> targetOccPIDs = NavBusUtil.getPIDsFromListOfNavBus(navTargetObject);
					targetOccPIDList = targetOccPIDs;

					break;
				}

				case "MfgProcessAlternate":
					INavBusConnection navConnection = null;

					try {
						navConnection = (INavBusConnection)NavBusUtil.getNavBusConnectionFromOxid(context, oxid);
					} catch(Exception ex) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Relationship MfgProcessAlternate " + pid + " is not found in database");
					}
					navObject = navConnection;

					sourceObject = navConnection.getFrom();
					targetObject = navConnection.getTo();
					break;

				case "DELLmiProductionSystemOutputCnxToMBOM": {

					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELLmiProductionSystemOutputCnxToMBOM " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					IProcessMBOMOrProductOutputCnxNavItf prdSysOutputMBOMCnxNavitf = ProcessMBOMOrProductProvider
							.getProcessMBOMOrProductOutputCnxNavItf();

					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);
					 Map<String, INavBusObject> returnMap = prdSysOutputMBOMCnxNavitf.getSourceFromOutputCnxToMBOM(context.getContext(), navSourceObjectlist);

					// The service result is keyed by the link PID, so a lookup under any other key
					// yields no source.
					INavBusObject srcObjectBus = returnMap.get(pid);
					if (srcObjectBus == null) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Source object of capable resource link is not found in database");
					} else {
						// An I/O port is not reported as the source itself. Its owning system is
						// used instead.
						if (NavBusUtil.getTypeFromNavBus(srcObjectBus).equals("DELLmiProdSystemIOPort")) {
							sourceObject = (INavBus) MdExpandBaseServicesProvider.getMdExpandBaseServices().getOwnerFromPortList(context.getContext(), Arrays.asList(srcObjectBus)).get(0);
						} else {
							sourceObject = srcObjectBus;
						}


						List<LinkRelationInformation> targetRefList = prdSysOutputMBOMCnxNavitf.getTargetRefListFromOutputCnxToMBOM(context.getContext(),Arrays.asList(sourceNavObject), relDirection);
						List<INavBus> results  	= new ArrayList<>();
						NavBusUtil.getLinksNLinkedObjects(Arrays.asList(sourceNavObject), targetRefList, null, results);

						// Exactly one linked target is accepted. Zero or several targets both give
						// the same not-found error.
						if (results.size() == 1) {
							targetObject = results.get(0);
						} else {
							ExceptionUtil.ThrowWebApplicationException(null, 500,
									"Target object of output link is not found in database");
						}
					}
					break;
				}

				case "DELAsmProcessCanUseCnx": {

					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELAsmProcessCanUseCnx " + pid + " is not found in database");
					}

					navObject = sourceNavObject;

					IMBOMCapableResourceNavItf capableResource = MBOMCapableResourceProvider
							.getMBOMCapableResourceNavItf();
					List<INavBusObject> navSourceObjectlist = Arrays.asList(sourceNavObject);
					List<INavBus> srcObjectBus = capableResource.getSourceFromPrimaryResourceLink(context.getContext(), navSourceObjectlist);
					// A missing source, or more than one source, is treated as not found.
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

				case "PLMReqSpecifyHowToCnx":
					logContext.println("Fetching PLMReqSpecifyHowToCnx connection details..");
					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);


					} catch (Exception e) {
						// This is the only case that raises a message-keyed error with the PID as
						// argument instead of a literal 500 text.
						ExceptionUtil.ThrowWebApplicationException(context,"RequirementLinkNotFound", new String[] {pid});
					}
					List<INavBusObject> navListrModel = Arrays.asList(sourceNavObject);

					IMBOMHowToCnxNavItf mbomHowToCnxNavItf = MBOMServicesProvider.getMBOMHowToCnxNavItf();
					IProcessHowToCnxNavItf howToCnxNavItf = ProcessHowToCnxProvider.getProcessHowToCnxNavItf();

					List<INavBus> howFromLinkSources = mbomHowToCnxNavItf.getHowLinkSourcesFromListOfLinks(context.getContext(), navListrModel);
					// A non-null first MBOM how-to source selects the MBOM service. Otherwise the
					// process how-to service is tried.
					if(howFromLinkSources.get(0)!=null){
						List<LinkRelationInformation> howTolinks = mbomHowToCnxNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), navListrModel,relDirection);
						List<INavBus> howTotargetObjects  	= NavBusUtil.getLinkedObjects(howTolinks);

						targetObject = howTotargetObjects.get(0);
						sourceObject = howFromLinkSources.get(0);
						navObject = sourceNavObject;
					} else {
						List<INavBus> processlinksources = howToCnxNavItf.getHowLinkSourcesFromListOfLinks(context.getContext(), navListrModel);
						List<LinkRelationInformation> howToCnxlinks = howToCnxNavItf.getHowToLinkTargetsFromListOfLinks(context.getContext(), navListrModel,relDirection);

						// When the process service finds no links, both ends stay null and the
						// connection is returned with only its own attributes.
						if(howToCnxlinks.size() != 0){
							List<INavBus> targetObjectsList  	= NavBusUtil.getLinkedObjects(howToCnxlinks);
							targetObject = targetObjectsList.get(0);
							sourceObject = processlinksources.get(0);
							navObject = sourceNavObject;
						}
					}
					logContext.println(String.format("Source and Target for the given connection are %s, %s",sourceObject, targetObject));
					break;


				case "HistorizationLinkRefRef":
				{
					IMBOMHistorizationLinkNavItf mbomHistorizationLinknavItf = MBOMHistorizationLinkProvider.getMBOMHistorizationLinknavItf();

					// Unlike the other cases, historization navigation passes its own direction
					// flags with the first flag set.
					boolean[] relDirectionRef1 = {true, false, false};
					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"Relationship HistorizationLinkRefRef " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);

					List<LinkRelationInformation> sourceReferences = mbomHistorizationLinknavItf.getSourceReferencesFromListOfHistorizationLinks(context.getContext(), list, relDirectionRef1);
					// Only the first linked reference is kept. An empty result throws here and
					// surfaces as the generic 500.
					sourceObject = NavBusUtil.getLinkedObjects(sourceReferences).get(0);

					List<LinkRelationInformation> targetReferences = mbomHistorizationLinknavItf.getTargetReferencesFromListOfHistorizationLinks(context.getContext(), list, relDirectionRef1);
					targetObject = NavBusUtil.getLinkedObjects(targetReferences).get(0);

					break;
				}

				case "DELLmiTimeConstraintCnx": {

	                try {
	                  sourceNavObject = (INavBusObject)NavBusUtil.getNavBusObjectFromPID(context, pid);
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

	                // Each pointed-occurrence result is a list whose first entry is itself the
	                // list of occurrence PIDs along the path. It is used as-is for "from.PID" and
	                // "to.PID".
	                List srcPointedObj = NavBusUtil.getPointedOccurrences(sourceList.get(0));
	                List tgtPointedObj = NavBusUtil.getPointedOccurrences(targetList.get(0));

	                List sourceOccPIDs = (List) srcPointedObj.get(0);
	                sourceOccPIDList = sourceOccPIDs;
	                List targetOccPIDs = (List) tgtPointedObj.get(0);
	                targetOccPIDList = targetOccPIDs;
	                break;
	            	}

				case "DELLmiMaterialPathCnxCust": {

					try {
						sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch (Exception e) {
						ExceptionUtil.ThrowWebApplicationException(null, 500,
								"IRPC connection DELAsmProcessCanUseCnx " + pid + " is not found in database");
					}

					// This case never sets navObject, so the base attribute map is built from a
					// null navObject.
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

				case "DELFmiMfgSubstituteCnx":{

					try {
					  sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
					  ExceptionUtil.ThrowWebApplicationException(null, 500,
							"IRPC connection DELFmiMfgSubstituteCnx " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);
					IMBOMSubstitutesNavItf mbomSubstituteNavItf = MBOMServicesProvider.getSubstituteNavServices();
					List<LinkRelationInformation> sources = mbomSubstituteNavItf.getSubstituteSourceFromListOfLinks(context.getContext(), list,relDirection);
					// The error check requires exactly one source before index 0 is read. The same
					// rule applies to the targets below.
					if (sources.size() != 1) {
						errorMessage = "Source object of Manufacturing Substitute link " + pid +" is not found in database";
						context.getLogContext().println(errorMessage);
						ExceptionUtil.ThrowWebApplicationException(null, 500, errorMessage);
					}


					// The first object of the first pointed path is taken as the end.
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

				case "DELMfgResponsibilityCnx":{

					try {
					  sourceNavObject = (INavBusObject) NavBusUtil.getNavBusObjectFromPID(context, pid);
					} catch(Exception ex) {
					  ExceptionUtil.ThrowWebApplicationException(null, 500,
							"IRPC connection DELMfgResponsibilityCnx " + pid + " is not found in database");
					}
					navObject = sourceNavObject;

					List<INavBusObject> list = Arrays.asList(sourceNavObject);
					IMBOMResponsibilityAuthAndNavItf mbomResponsibilityItf = MBOMServicesProvider.getMBOMResponsibilityServices();
					// The source list is not size-checked, so an empty result throws here and
					// becomes the generic 500.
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

				case "DELLmiExecTimeConstraintRelation": {
					INavBusConnection execConnection = null;
					try {
		                  execConnection = (INavBusConnection) NavBusUtil.getNavBusConnectionFromPID(context, pid);
		                } catch(Exception ex) {
		                  ExceptionUtil.ThrowWebApplicationException(null, 500,
		                      "IRPC connection DELLmiExecTimeConstraintRelation " + pid + " is not found in database");
		                }
		                navObject = execConnection;

		                // This relation is a real connection, so its ends are read directly from
		                // from/to rather than through a navigation service.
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
		                // Business interfaces are read from the relationship by physical id. Each
		                // non-empty interface name overwrites "kind", so when there are several,
		                // the last one iterated wins.
		                Relationship relationship = new Relationship(navId);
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

				// Types not listed are rejected. The break is reached only if the call above
				// returns normally.
				default:
	                context.getLogContext().println("Link type " + linkType
	                    + " is not supported");
	                ExceptionUtil.ThrowWebApplicationException(null, 500,
	                    "Link type " + linkType + " is not supported");
	                break;
	            }

				// navObject is the connection or link object itself; its attributes form the base
				// map. Attributes of the source and target ends are merged in afterwards with
				// "from"/"to" prefixes.
				attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, navObject, null);
				// Interface names collected for DELLmiExecTimeConstraintRelation go in last, so
				// "kind" overrides any same-named attribute.
				attributesMap.putAll(cnxAttributes);

				// The implement link is reported under the type name ProcessImplementLinkOcc, not
				// its storage type. The attribute sub-map holding it is keyed differently when the
				// publicRESTservice custom data is set, so both keys must stay in step with
				// AttributesUtilLWC.
				if (linkType.equals("MfgProductionPlanning")) {
					Map<String, Object> serviceOfAttributesMap;
					if ((String) context.getCustomData("publicRESTservice") == null) {
						serviceOfAttributesMap = (Map<String, Object>) attributesMap.get("attributesValue");
					} else {
						serviceOfAttributesMap = (Map<String, Object>) attributesMap.get("attributes");
					}
					serviceOfAttributesMap.put("type","ProcessImplementLinkOcc");

					// Usage points are added only when the implemented target is a services
					// reference type, as found in the MfgProductionPlanning case.
					if (usedPointingApiOnInterface && navObject != null) {
						fillUsagePointsForImplementLink(context, (INavBusObject) navObject, serviceOfAttributesMap);
					}
				}
	        } else {
	          // Piped form is prefix|source|target. Everything before the first '|' is dropped and
	          // the rest is split at the next '|'. Example: "x|A|B" gives source "A" and target
	          // "B". With only one '|', the second indexOf returns -1 and substring throws, so the
	          // caller gets the generic 500.
	          String srcPID = pid.substring(idx + 1);
	          idx = srcPID.indexOf(124);
	          String sourcePid = srcPID.substring(0, idx);
	          String targetPid = srcPID.substring(idx + 1);
	          // Lookup failures are swallowed here. An unresolved end stays null and is then left
	          // out of the report instead of failing the request.
	          try {
	            sourceObject = NavBusUtil.getNavBusFromPID(context, sourcePid);
	            targetObject = NavBusUtil.getNavBusFromPID(context, targetPid);
	          }
	          catch (Exception exception) {
	          }
	          // The piped form returns no attributes of its own, only the PID as given plus
	          // whatever "from"/"to" attributes the two ends supply.
	          attributesMap = new HashMap(1);
	          attributesMap.put("PID", pid);
	        }

	        // Cases fill either the ends as objects (sourceObject/targetObject) or occurrence PID
	        // lists (sourceOccPIDList/targetOccPIDList). Either pair, both, or neither may be
	        // null, so each is added only when present.
	        if (sourceObject != null) {
	          attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, sourceObject, "from"));
	        }
	        if (targetObject != null) {
	          attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, targetObject, "to"));
	        }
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
	        context.getLogContext().println("Exception while fetching connection: " + ExceptionUtil.getStackTrace(ex));

	        ExceptionUtil.ThrowWebApplicationException(null, 500,
	            "Couldn't retrieve connection with PID " + pid);
	      } finally {
			context.getLogContext().stop();
			AuthenticateUtilLWC.closeSession(context);
	      }
	      return response;
	    }

}
