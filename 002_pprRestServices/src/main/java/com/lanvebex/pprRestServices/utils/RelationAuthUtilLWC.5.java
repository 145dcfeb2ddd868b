package com.lanvebex.pprRestServices.utils;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessResponsibilityAuthAndNavItf;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {

	public static void createMfgResponsibilityForSystemBulkInternal(WebServiceContext context, List<String> fromPids, List<String> toPids,
			Map<String, Object> jsonConnectionsList) throws WebApplicationException, Exception {
		List fromNavBusIds = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, fromPids);
		List toNavBusIds = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, toPids);
		ArrayList connections = (ArrayList) jsonConnectionsList.get("connections");

		Hashtable linkCreationProperties = new Hashtable(0);

		IProcessResponsibilityAuthAndNavItf delipmProcessPlanResInt = ProcessServicesProvider.getProcessResponsibilityInterface();

		// fromPids and toPids are paired by index, so toPids must be at least as long as fromPids.
		// Each link is checked right after it is created, so a failure stops the loop, and links
		// already created in earlier iterations remain.
		for (int i = 0; i < fromNavBusIds.size(); i++) {

			INavBusObject from = (INavBusObject) fromNavBusIds.get(i);
			INavBusObject to = (INavBusObject) toNavBusIds.get(i);

			LinkOutputAndErrorInfo linkInfo = delipmProcessPlanResInt.createMfgResponsibilityCnx(context.getContext(), from, to, linkCreationProperties);

			checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);

			INavBusObject connection = linkInfo.getConnection();
			Map attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);
			String fromPID = (String) fromPids.get(i);
			String toPID = (String) toPids.get(i);

			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, from, "from"));
			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, to, "to"));

			attributesMap.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attributesMap.put("from.PID", fromPID);
			attributesMap.put("to.PID", toPID);

			connections.add(attributesMap);

			// Update actions are computed per created link and are merged into the same
			// jsonConnectionsList.
			boolean isUpdateActionNeeded = RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx,
					RelationAuthBLUtil.LinkEvent.Create);
			if (isUpdateActionNeeded) {
				RelationAuthBLUtil updateActionsUtilLWC = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx,
						RelationAuthBLUtil.LinkEvent.Create, toPID, null, fromPID, null);
				Map<String, Object> updateActionsResults = updateActionsUtilLWC.computeUpdateActions();
				executeUpdateActions(context, updateActionsResults, jsonConnectionsList);
			}
		}
	}

	public static void createMBOMSubstituteForProcessBulkInternal(WebServiceContext context, List<String> fromPids, List<String> toPids,
			Map<String, Object> jsonMapListAdded) throws WebApplicationException, Exception {
		// From params
		List fromNavBusConnections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, fromPids);
		// To params
		List toNavBusObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, toPids);

		Hashtable creationParameters = new Hashtable();

		List currentProperties = new ArrayList();

		// Every link receives the same shared, empty Hashtable as its creation parameters.
		for (int i = 0; i < fromPids.size(); i++) {
			currentProperties.add(creationParameters);
		}
		// Link OutputInfo
		List outputInfo = new ArrayList();

		List errorAndLinkInfoList = MBOMServicesProvider.getMBOMSubstitutesAuthItf().createSubstitueLinks(context.getContext(),
				fromNavBusConnections, toNavBusObjects, currentProperties, outputInfo);

		// All results are checked before any are reported, so a single failure aborts the method
		// before any entry is added to the JSON.
		Iterator errorAndLinksInfoIter = errorAndLinkInfoList.iterator();
		while (errorAndLinksInfoIter.hasNext()) {
			LinkOutputAndErrorInfo linkAndErrorInfo = (LinkOutputAndErrorInfo) errorAndLinksInfoIter.next();
			checkLinkOutputAndErrorInfoForLinkCreation(context, linkAndErrorInfo, true);
		}

		ArrayList connections = (ArrayList) jsonMapListAdded.get("connections");

		// Retrieve output link and populate jsonMapListAdded
		for (int i = 0; i < errorAndLinkInfoList.size(); i++) {

			LinkOutputAndErrorInfo linkOutputInfo = (LinkOutputAndErrorInfo) errorAndLinkInfoList.get(i);

			INavBusObject connection = linkOutputInfo.getConnection();

			Map attributesMap = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);

			// The result at index i is assumed to correspond to the input pair at index i.
			INavBusConnection from = (INavBusConnection) fromNavBusConnections.get(i);
			String fromPID = NavBusUtil.getPIDFromNavBus(from);

			INavBusObject to = (INavBusObject) toNavBusObjects.get(i);
			String toPID = NavBusUtil.getPIDFromNavBus(to);

			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, from, "from"));
			attributesMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, to, "to"));

			attributesMap.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attributesMap.put("from.PID", fromPID);
			attributesMap.put("to.PID", toPID);

			connections.add(attributesMap);

			boolean isUpdateActionNeeded = RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx,
					RelationAuthBLUtil.LinkEvent.Create);
			if (isUpdateActionNeeded) {
				RelationAuthBLUtil updateActionsUtilLWC = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx,
						RelationAuthBLUtil.LinkEvent.Create, null, fromPID, toPID, null);
				Map<String, Object> updateActionsResults = updateActionsUtilLWC.computeUpdateActions();
				executeUpdateActions(context, updateActionsResults, jsonMapListAdded);
			}

		}
	}

	public static Response switchScope(WebServiceContext context, List<String> systemInstanceIds, List<String> systemFunctionIds,
			List<String> implementLinkIds, String linkType, boolean isSwitchRefToInst) {
		context.getLogContext().println("Entering switchScope (LWC) ...");

		// linkType is dereferenced here, so a null linkType raises a NullPointerException. That
		// exception is reported through the generic exception handler path.
		if (systemInstanceIds == null || systemInstanceIds.isEmpty() || systemFunctionIds == null || systemFunctionIds.isEmpty()
				|| implementLinkIds == null || implementLinkIds.isEmpty() || linkType.equals(""))
			ExceptionUtil.ThrowWebApplicationException(context, "Input for switchScope API is invalid");

		Response rp = null;
		try {
			List fromNavBusObjectsList = new ArrayList();
			List toNavBusObjectsList = new ArrayList();
			List linksToRemove = new ArrayList();
			List fromNavBusConnectionsList = new ArrayList();
			List toNavBusConnectionsList = new ArrayList();
			String systemFctIdToKeep = "";

			List scopeObjToSwitch = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, systemInstanceIds);
			List pointedObjectsList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, systemFunctionIds);

			// Exactly one side of the reconnection gets the implement-link connections, and the
			// other side gets a single null entry. Which side is which depends on the switch
			// direction.
			if (isSwitchRefToInst) {
				toNavBusConnectionsList.add(null);
				fromNavBusConnectionsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, implementLinkIds);
				// The third segment of the returned PID is the first system function id in one
				// direction and the first implement link id in the other.
				systemFctIdToKeep = (String) systemFunctionIds.get(0);
			} else {
				toNavBusConnectionsList = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, implementLinkIds);
				fromNavBusConnectionsList.add(null);
				systemFctIdToKeep = (String) implementLinkIds.get(0);
			}

			if (linkType.equals("ProcessImplementLink")) {
				IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
				IPLMDictionaryPublicClassItf linkClass = dictionaryFactory.getDictionary().getClass(context.getContext(), "MfgProductionPlanning");

				ICommonImplementLinkNavigationItf implLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
				List implementlinkList = implLinkNavigationItf.getImplLinksFromImplementingReference(context.getContext(), linkClass,
						scopeObjToSwitch);

				if (!implementlinkList.isEmpty()) {
					// Only the first inner list is examined. A single link is taken as-is, without
					// any type check. An empty inner list leaves fromNavBusObjectsList empty.
					if (((List) implementlinkList.get(0)).size() == 1) {
						fromNavBusObjectsList = (List) implementlinkList.get(0);
					} else if (((List) implementlinkList.get(0)).size() > 1) {
						boolean[] linkProperties = { false, false, false };

						List useCaseImplementedList = implLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(),
								(List) implementlinkList.get(0), linkProperties);

						for (int i = 0; i < useCaseImplementedList.size(); i++) {
							INavBusObject refImplClickedObject = null;
							// When the first pointed path has more than one element, the last
							// element is used as the clicked object. Otherwise the only element is
							// used.
							if (((List) ((LinkRelationInformation) useCaseImplementedList.get(i)).getPointedObjects().get(0)).size() > 1) {
								int lastIndex = ((List) ((LinkRelationInformation) useCaseImplementedList.get(i)).getPointedObjects().get(0))
										.size() - 1;
								refImplClickedObject = (INavBusObject) ((List) ((LinkRelationInformation) useCaseImplementedList.get(i))
										.getPointedObjects().get(0)).get(lastIndex);
							} else
								refImplClickedObject = (INavBusObject) ((List) ((LinkRelationInformation) useCaseImplementedList.get(i))
										.getPointedObjects().get(0)).get(0);
							if (TypesUtil.isInstallationType(context,
									NavBusUtil.getTypeFromNavBus((INavBusObject) refImplClickedObject))
									|| TypesUtil.isTransformType(context,
											NavBusUtil.getTypeFromNavBus((INavBusObject) refImplClickedObject))) {
								// Only links whose last pointed object is an installation or
								// transform type, and equals the first system function, are
								// reconnected. If none match, fromNavBusObjectsList stays empty.
								if (refImplClickedObject.equals((INavBus) pointedObjectsList.get(0))) {
									// Index i of useCaseImplementedList is assumed to line up with
									// index i of the first inner list of implementlinkList.
									fromNavBusObjectsList.add((INavBusObject) ((List) implementlinkList.get(0)).get(i));
								}
							}
						}
					}
				}
			} else
				fromNavBusObjectsList = scopeObjToSwitch;

			List outputInfo = DelImplLinkProvider.getDelImplLinkAuthItf().reconnectScopeLinks(context.getContext(), fromNavBusObjectsList,
					pointedObjectsList, toNavBusConnectionsList, fromNavBusConnectionsList);

			// The response is only built when exactly one output is returned. Any other count
			// returns null without committing.
			if (outputInfo.size() == 1) {

				ScopeLinkOutputInfo linkOutputInfo = (ScopeLinkOutputInfo) outputInfo.get(0);

				if (linkOutputInfo == null || linkOutputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
					ExceptionUtil.ThrowWebApplicationException(context, 500,
							"reconnecting the scope from ref-ref to ref-inst and inversely failed.");
				} else {

					AuthenticateUtilLWC.commitContext(context);

					Map report = createResultReport();

					if (report != null) {
						Map attList = new HashMap();
						// The composite PID has the form linkType|firstSystemInstanceId|idToKeep,
						// for example "ProcessImplementLink|S1|F1".
						String urlID = linkType + "|" + ((String) systemInstanceIds.get(0));
						urlID = urlID + "|" + systemFctIdToKeep;
						attList.put("PID", urlID);

						attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, (INavBus) scopeObjToSwitch.get(0), "from"));
						attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, (INavBus) pointedObjectsList.get(0), "to"));

						if (report.containsKey("connections")) {
							ArrayList connections = (ArrayList) report.get("connections");
							connections.add(attList);
							// The Location URI and the added entry both use the composite PID, not
							// a real connection PID.
							rp = Response.created(context.getURI(attList.get("PID").toString())).entity(JsonUtil.convertToJsonString(report))
									.build();
						} else {
							logDebug(context.getLogContext(),
									"Result report provided to switchScope doesn't contain connections list");
						}
					}
				}
			}
		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			// The session is closed on every exit path, including error paths, after the commit on
			// success.
			AuthenticateUtilLWC.closeSession(context);
		}
		return rp;
	}

	public static Response createSystemProcessScope(WebServiceContext context, String systemPid, String processPid, boolean commitReconnect) {
		context.getLogContext().println("Entering createSystemProcessScope (LWC) ...");
		Response response = null;
		ExceptionUtil.checkInputPID(context, "systemID", systemPid);
		ExceptionUtil.checkInputPID(context, "processID", processPid);

		try {
			Map result = createResultReport();
			// commitReconnect is passed through to createScopeLink, and it also controls whether
			// this method commits and whether it closes the session.
			createSystemProcessScopeInternal(context, systemPid, processPid, true, result);

			if (commitReconnect)
				AuthenticateUtilLWC.commitContext(context);

			ArrayList connectionsList = (ArrayList) result.get("connections");
			// The Location header uses the PID of the last connection added. The internal call
			// always appends its scope entry, plus any impacted occurrences, when "connections"
			// exists in the report.
			String implKey = ((Map) connectionsList.get(connectionsList.size() - 1)).get("PID").toString();
			URI newLocation = context.getURI(implKey);
			response = Response.created(newLocation).entity(JsonUtil.convertToJsonString(result)).build();

		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			if (commitReconnect)
				AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	public static void createSystemProcessScopeInternal(WebServiceContext context, String systemPid, String processPid, boolean commitReconnect,
			Map<String, Object> jsonMapListAdded) throws Exception {
		INavBusObject systemNav = NavBusUtil.getNavBusObjectFromPID(context, systemPid);
		INavBusObject processNav = NavBusUtil.getNavBusObjectFromPID(context, processPid);

		ScopeLinkOutputInfo outputInfo = DelImplLinkProvider.getDelImplLinkAuthItf().createScopeLink(context.getContext(), systemNav, processNav,
				commitReconnect);

		// A null output is treated the same as a failed status, and both throw an HTTP 500 error.
		if (outputInfo == null || outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
			ExceptionUtil.ThrowWebApplicationException(context, 500, "The new link cannot be created");

		} else {
			if (jsonMapListAdded != null) {
				Map attList = new HashMap();
				// The PID has the composite form ProcessImplementLink|systemPid|processPid rather
				// than being a stored connection id.
				String urlID = "ProcessImplementLink|" + systemPid;
				urlID = urlID + "|" + processPid;
				attList.put("PID", urlID);

				attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, systemNav, "from"));
				attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, processNav, "to"));

				if (jsonMapListAdded.containsKey("connections")) {
					ArrayList connections = (ArrayList) jsonMapListAdded.get("connections");
					connections.add(attList);
					// Impacted implemented-link occurrences are appended after the scope entry in
					// the same list.
					RelationNavUtilLWC.getImpactedImplementedLinkOcc(context, outputInfo, connections);
				} else {
					logDebug(context.getLogContext(),
							"Result report provided to createSystemProcessScopeInternal doesn't contain connections list");
				}

			}
		}
	}

	public static Response createHOPMfgItemPartialScope(WebServiceContext context, List<Map<String, String>> listOfPIDsMapsToLink,
			List<List<String>> pidOfConnectionsToMove) {
		context.getLogContext().println("Entering createHOPMfgItemPartialScope (LWC) ...");
		Response outputResp = null;
		List fromIds = new ArrayList();
		List toIds = new ArrayList();
		try {

			// A null list is rejected. An empty list gets past this check and fails later when the
			// last connection is read.
			if (listOfPIDsMapsToLink == null) {
				ExceptionUtil.ThrowWebApplicationException(context, 500, "connection data is empty");
			}
			for (Map mapData : listOfPIDsMapsToLink) {
				// A missing "IDFrom" or "IDTo" key yields a null PID at the same index in the
				// list.
				fromIds.add((String) mapData.get("IDFrom"));
				toIds.add((String) mapData.get("IDTo"));
			}

			Map result = createResultReport();
			createHOPMfgItemPartialScopeInternal(context, fromIds, toIds, result);

			// Links are moved only after the partial-scope links exist, because the move takes its
			// source process from the first created connection.
			if (pidOfConnectionsToMove != null && pidOfConnectionsToMove.size() > 0) {
				moveImplementLinkToHOPMfgItemPartialScoped(context, pidOfConnectionsToMove, (ArrayList) result.get("connections"), result);
			}

			// Both the creation and the move are committed together, only after both have
			// succeeded.
			AuthenticateUtilLWC.commitContext(context);

			ArrayList connectionsList = (ArrayList) result.get("connections");
			String implKey = ((Map) connectionsList.get(connectionsList.size() - 1)).get("PID").toString();
			URI newLocation = context.getURI(implKey);
			outputResp = Response.created(newLocation).entity(JsonUtil.convertToJsonString(result)).build();
		} catch (WebApplicationException wae) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(wae));
			return wae.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return outputResp;
	}

	private static void moveImplementLinkToHOPMfgItemPartialScoped(WebServiceContext context, List<List<String>> refPIDsInstancePIDs,
			ArrayList<Map<String, Object>> connectionsList, Map<String, Object> resultReport) throws Exception {

		List<List<INavBusConnection>> refInstPairs = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, refPIDsInstancePIDs);
		IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf linkClass = dictionaryFactory.getDictionary().getClass(context.getContext(),
				"MfgProductionPlanning");
		ICommonImplementLinkNavigationItf implLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		List<List<INavBusObject>> implemetsImpactedByClone = implLinkNavigationItf
				.getImplLinksFromPathsOfInstancesImplementing(context.getContext(), linkClass, refInstPairs);

		List<INavBusObject> impactedImplLinks = new ArrayList<>();
		for (List<INavBusObject> l : implemetsImpactedByClone) {
			if (l != null && !l.isEmpty()) {
				impactedImplLinks.addAll(l);
			}

		}
		// When no implement links are impacted, nothing is cloned or deleted, and the report is
		// left unchanged.
		if (impactedImplLinks.isEmpty())
			return;

		boolean[] linkProperties = { true, false, false };
		List<LinkRelationInformation> linkRelationInfoList = implLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(),
				impactedImplLinks, linkProperties);

		// Prepare data for ProcessImplementLink clone
		Set<List<String>> implementingItemsIds = new HashSet<>();
		List<INavBusObject> implementingInstances = new ArrayList<>(); // Implementing
		List<List<INavBusConnection>> implementedFunctions = new ArrayList<>(); // Implemented
		for (int i = 0; i < linkRelationInfoList.size(); i++) {
			LinkRelationInformation linkRelationInfo = linkRelationInfoList.get(i);
			if (linkRelationInfo == null)
				continue;
			if ((boolean) linkRelationInfo.getStatusIsSolved().get(0)) {
				List<List<INavBusObject>> pointedObject = linkRelationInfo.getPointedObjects();
				if (pointedObject != null && pointedObject.size() == 1) {
					List<String> pids = NavBusUtil.getPIDsFromListOfNavBus(pointedObject.get(0));
					// The key is the whole list of pointed PIDs, so two impacted links that point
					// along the same path are cloned only once. Links whose info is null,
					// unsolved, or has more than one pointed path are dropped without any error.
					if (!implementingItemsIds.contains(pids)) { // Avoid duplicate clone
						implementingItemsIds.add(pids);
						// Index i runs over linkRelationInfoList but picks from impactedImplLinks.
						// This assumes both lists are in the same order and the same length.
						implementingInstances.add(impactedImplLinks.get(i));
						implementedFunctions.add(NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, pids));
					}
				}
			}
		}
		// The source of every cloned link is the "from" object of the first entry in
		// connectionsList, so the caller must have added at least one connection before this runs.
		// Every clone then shares that single process as its source.
		Map fromKey = (Map) connectionsList.get(0).get("from.attributesValue");
		List<INavBusObject> implFrom = new ArrayList<>(Collections.nCopies(implementedFunctions.size(),
				NavBusUtil.getNavBusObjectFromPID(context, (String) fromKey.get("PID"))));
		// Clone implement links
		List<LinkOutputAndErrorInfo> cloneImplLinks = DelImplLinkProvider.getDelImplLinkAuthItf()
				.createImplementLinksOnHeaderOperationsWithClone(context.getContext(), implFrom, implementedFunctions, implementingInstances);

		// Check error
		for (LinkOutputAndErrorInfo createOutputAndErrorInfo : cloneImplLinks) {
			checkLinkOutputAndErrorInfoForLinkCreation(context, createOutputAndErrorInfo, true);
		}

		ArrayList connections = (ArrayList) resultReport.get("connections");
		// implFrom, implementedFunctions and cloneImplLinks are read by the same index. This
		// assumes the clone service returns one result per input, in input order.
		for (int i = 0; i < implementingInstances.size(); i++) {
			INavBusObject fromProcess = implFrom.get(i);
			List<INavBusConnection> toOperation = implementedFunctions.get(i);
			LinkOutputAndErrorInfo cloneImpl = cloneImplLinks.get(i);

			INavBusObject connection = cloneImpl.getConnection();
			List<String> linkdeProcessPIDs = NavBusUtil.getPIDsFromListOfNavBus(Arrays.asList(fromProcess));
			List<String> linkedFunctionsPIDs = NavBusUtil.getPIDsFromListOfNavBus(toOperation);

			Map attList = AttributesUtilLWC.getAttributesByINavBus(context, connection, null);
			Map attributesValueObj;
			// The map is chosen by the "publicRESTservice" custom data. The public service exposes
			// "attributes", the other path exposes "attributesValue". The returned type is then
			// forced to "ProcessImplementLinkOcc" in whichever map is used.
			if (((String) context.getCustomData("publicRESTservice")) == null)
				attributesValueObj = (Map) attList.get("attributesValue");
			else
				attributesValueObj = (Map) attList.get("attributes");

			attributesValueObj.put("type", "ProcessImplementLinkOcc");

			attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, fromProcess, "from"));
			// The "to" side is described by the last connection in the path, so for a path such as
			// [A, B, C] the attributes come from C.
			attList.putAll(AttributesUtilLWC.getAttributesByINavBus(context, toOperation.get(toOperation.size()-1), "to"));

			attList.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			attList.put("from.PID", linkdeProcessPIDs);
			attList.put("to.PID", linkedFunctionsPIDs);

			connections.add(attList);
		}

		// delete implement from ref-ref to ref-inst

		List<String> pids = NavBusUtil.getPIDsFromListOfNavBus(impactedImplLinks);

		// The original links are deleted only after every clone has passed its error check. A
		// clone failure throws first, so nothing is deleted in that case.
		ArrayList deletedConnectionsList = new ArrayList();
		deleteImplementConnectionsByPID(context, pids, deletedConnectionsList);
		// New deletions are appended to an existing "deletedConnections" list rather than
		// replacing it.
		if (resultReport.containsKey("deletedConnections")) {
			((List) resultReport.get("deletedConnections")).addAll(deletedConnectionsList);
		} else {
			resultReport.put("deletedConnections", deletedConnectionsList);
		}

	}
}
