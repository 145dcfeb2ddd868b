package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointAuthProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointOutputInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointSymbolicLinkImpactDiagnosis;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IScopeAtMultiUsagePointAuthItf;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {
	/**
	 * Removes usage points from the implement link identified by implLinkId and returns a report
	 * listing the implement links deleted as a side effect.
	 */
	public static Response deleteUsagePoint(WebServiceContext webServiceContext,
			String implLinkId, List<List<String>> usagePointsPids) {
		webServiceContext.getLogContext().println("Entering deleteUsagePoint (LWC) ..."); 
		
		// Validation runs before the try block, so a WebApplicationException thrown here is not
		// turned into a response and closeSession in the finally block is not reached.
		if (implLinkId == null 
				|| implLinkId.isEmpty()
				|| usagePointsPids == null 
				|| usagePointsPids.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for deleteUsagePoint API is invalid");
		Response returnedResponse = null;
		
		try {
			Map<String, Object> resultReport = createResultReport();
			List<String> deleteImpactedILsPIDs = new ArrayList<String>();
			// The same list instance is filled by deleteUsagePointInternalBulk, so it must be put
			// in the report before that call.
			resultReport.put("deletedConnections", deleteImpactedILsPIDs);
			
			deleteUsagePointInternalBulk(webServiceContext, implLinkId, usagePointsPids, resultReport);
			// Commit only after all unsets succeed; any exception skips it and the session is
			// still closed in finally.
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			returnedResponse = Response.ok(JsonUtil.convertToJsonString(resultReport)).build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		return returnedResponse;
	}
	
	public static void deleteUsagePointInternalBulk(WebServiceContext webServiceContext,
			String implLinkId, List<List<String>> usagePointsPids,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering deleteUsagePointInternalBulk ..."); 
		// Reuses the caller's "deletedConnections" list when present so impacted link PIDs land in
		// the report that is serialized; otherwise a new list is registered in the report.
		List<String> deleteImpactedILsPIDs = new ArrayList<String>();
		
		// adds impacted IL PIDs to the IL list
		if (resultReport.containsKey("deletedConnections"))
			deleteImpactedILsPIDs = (List<String>)resultReport.get("deletedConnections");
		else
			resultReport.put("deletedConnections", deleteImpactedILsPIDs);
		
		// implLinkId is read as "<prefix>|<implementingPID>|<implementedPID>": the part before the
		// first '|' is dropped, the next segment is the implementing PID and the rest is the
		// implemented PID. Example: "x|A|B" gives "A" and "B". An id with only one '|' makes
		// indexOf return -1 below and substring throws StringIndexOutOfBoundsException.
		String implLinkPIDs = implLinkId.substring(implLinkId.indexOf('|') + 1);
		String implementingPID = implLinkPIDs.substring(0, implLinkPIDs.indexOf('|'));
		String implementedPID = implLinkPIDs.substring(implLinkPIDs.indexOf('|') + 1);
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingPID, implementedPID);
		List<List<INavBusConnection>> usagePointsConnections = NavBusUtil.
				getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, usagePointsPids);
		
		if (scopeConnection == null
				|| usagePointsConnections == null
				|| usagePointsConnections.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus value for deleteUsagePointInternalBulk API is invalid");
		
		// usagePointsPids is passed as null so deleteUsagePointLink always takes the
		// connection-based unset path.
		deleteUsagePointLink(webServiceContext, scopeConnection, usagePointsConnections, null, deleteImpactedILsPIDs);
	}
	
	public static void deleteUsagePointLink(WebServiceContext webServiceContext,
			INavBusObject scopeConnection,
			List<List<INavBusConnection>> usagePointsConnections,
			List<List<String>> usagePointsPids,
			List<String> deleteImpactedILsPIDs) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering deleteUsagePointLink (LWC) ...");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		List<UsagePointOutputInfo> unsetUsagePointTargetListOK = new ArrayList<UsagePointOutputInfo>();
		
		// The physical-ID variant is used only when PIDs are given and connections are not; in
		// every other case the connection list is passed, even if it is null.
		if (usagePointsPids != null
				&& usagePointsConnections == null) {
			unsetUsagePointTargetListOK = scopeAtMultiUsagePointServiceAuthItf.unsetUsagePointTargetsWithPhysicalIDs(
					webServiceContext.getContext(), scopeConnection, usagePointsPids);
			
		} else {
			unsetUsagePointTargetListOK = scopeAtMultiUsagePointServiceAuthItf.unsetUsagePointTargets(
					webServiceContext.getContext(), scopeConnection, usagePointsConnections);
		}
		
		if (unsetUsagePointTargetListOK != null 
				&& !unsetUsagePointTargetListOK.isEmpty()) {
			// Only the first output entry decides success for the whole bulk call; statuses of
			// further entries are not read.
			UsagePointOutputInfo removeUsagePoint = unsetUsagePointTargetListOK.get(0);
			
			if (removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKNoILImpacts
					|| removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKWithILImpacts) {
				
				if (removeUsagePoint.getErrorStatus() == UsagePointOutputInfo.errorStatus.deleteOKWithILImpacts) {
					List<UsagePointSymbolicLinkImpactDiagnosis> listOfILImpacts = removeUsagePoint.getImpactDiagnosisList();
					
					// deleted impacted ILs
					if (listOfILImpacts != null
							&& !listOfILImpacts.isEmpty()) {
						for (int cptIdxIL = 0; cptIdxIL < listOfILImpacts.size(); cptIdxIL++) {
							
							UsagePointSymbolicLinkImpactDiagnosis iLImpact = listOfILImpacts.get(cptIdxIL);
							// Only impacts with status deleted are reported in deletedConnections;
							// other impact statuses are ignored.
							if (iLImpact.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.deleted)) {
								deleteImpactedILsPIDs.add(NavBusUtil.getPIDFromNavBus(
										iLImpact.getImpactedILInfo().getConnection()));
							}
						}
					}
				}
				
			} else {
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The usage point link cannot be deleted");
			}
		} else {
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "Removing usage point failed");
		}
		
	}

	/**
	 * Reroutes usage points to new targets. A non-OK status of a returned entry is only logged;
	 * only a null entry raises an error.
	 */
	public static void rerouteUsagePointLink(WebServiceContext webServiceContext,
			INavBusObject newScopeConnection,
			INavBusObject scopeConnection,
			List<List<INavBusConnection>> usagePointsConnections,
			List<List<String>> usagePointsPids,
			List<List<String>> newTargetPids) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering rerouteUsagePointLink (LWC) ...");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		List<UsagePointOutputInfo> rerouteUsagePointList = new ArrayList<UsagePointOutputInfo>();
		List<List<INavBusConnection>> newTargetConnections = NavBusUtil.
				getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, newTargetPids);
		
		// Without resolved new targets no reroute is attempted and a 500 error is raised.
		if (newTargetConnections != null
				&& !newTargetConnections.isEmpty()) {
			if (usagePointsPids != null
					&& usagePointsConnections == null) {
				rerouteUsagePointList = scopeAtMultiUsagePointServiceAuthItf.rerouteUsagePointsWithPhysicalIDs(
						webServiceContext.getContext(), scopeConnection, usagePointsPids, newScopeConnection, newTargetConnections);
			} else {
				rerouteUsagePointList = scopeAtMultiUsagePointServiceAuthItf.rerouteUsagePoints(
						webServiceContext.getContext(), scopeConnection, usagePointsConnections, newScopeConnection, newTargetConnections);
			}
		} else {
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The new target path instance cannot be found");
		}
		
		if (rerouteUsagePointList != null
				&& !rerouteUsagePointList.isEmpty()) {
			for (int cptIdxUP = 0; cptIdxUP < rerouteUsagePointList.size(); cptIdxUP++) {
				UsagePointOutputInfo rerouteInfo = rerouteUsagePointList.get(cptIdxUP);
				
				if (rerouteInfo != null) {
					if (rerouteInfo.getErrorStatus() == UsagePointOutputInfo.errorStatus.rerouteOK) {
						webServiceContext.getLogContext().println("reroute of usage points from "
								+ NavBusUtil.getPIDFromNavBus(rerouteInfo.getScopeConnection()) + " scope succeded");
					} else {
						webServiceContext.getLogContext().println("reroute of usage points from "
								+ NavBusUtil.getPIDFromNavBus(rerouteInfo.getScopeConnection()) + " scope failed");
					}
				} else {
					ExceptionUtil.ThrowWebApplicationException(webServiceContext, 500, "The usage point link cannot be rerouted");
				}
			}
		}
	}

	/**
	 * Assigns the implement link to the given usage points and answers 201 Created with the URI of
	 * the last connection added to the report.
	 */
	public static Response assignImplementLinkToUsagePoints(WebServiceContext webServiceContext,
				String implLinkId, Map<String, String> implLinkInput, List<List<String>> usagePointsPids) {
		webServiceContext.getLogContext().println("Entering assignImplementLinkToUsagePoints (LWC) ..."); 
		
		if (implLinkId == null
				|| implLinkId.isEmpty()
				|| implLinkInput == null
				|| usagePointsPids == null
				|| usagePointsPids.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for assignImplementLinkToUsagePoints API is invalid");
		Response returnedResponse = null;
		
		try {
			// Assign IL to UP
			Map<String, Object> resultReport = createResultReport();
			assignImplementLinkToUsagePointsInternal(webServiceContext, implLinkId, implLinkInput, usagePointsPids, resultReport);
			
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			// Assumes the internal call appended at least one entry to "connections"; if the
			// report lacks that key or it stays empty, the cast or get fails and printException
			// builds the response.
			ArrayList<Map<String, Object>> connectionsArray = 
				(ArrayList<Map<String, Object>>) resultReport.get("connections");
			
			// Prepare new URI
			URI connection = webServiceContext.getURI((String)((Map<String, Object>)
					connectionsArray.get(connectionsArray.size() - 1).get("attributesValue")).get("PID"));
			
			returnedResponse = Response.created(connection).
				entity(JsonUtil.convertToJsonString(resultReport)).
				build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		return returnedResponse;
	}
	
	/**
	 * Assigns the link, unassigns usage points that differ from the first requested path, then
	 * appends the link with its from/to data to resultReport's "connections" list if that list
	 * exists.
	 */
	public static void assignImplementLinkToUsagePointsInternal(WebServiceContext webServiceContext,
			String implLinkId, Map<String, String> implLinkInput, List<List<String>> usagePointsPids,
			Map<String, Object> resultReport) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering assignImplementLinkToUsagePointsInternal ..."); 
		
		// Get implementing and implemented object from input IDs
		String implementingInput = implLinkInput.get("IDFrom");
		String implementedInput = implLinkInput.get("IDTo");
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingInput, implementedInput);
		INavBusObject connection = NavBusUtil.getNavBusObjectFromPID(webServiceContext, implLinkId);
		List<List<INavBusConnection>> usagePointsConnections = NavBusUtil.
			getListOfListOfNavBusConnectionsFromPIDs(webServiceContext, usagePointsPids);
		
		if (connection == null
				|| scopeConnection == null
				|| usagePointsConnections == null
				|| usagePointsConnections.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus value for assignImplementLinkToUsagePointsInternal API is invalid");
		
		IScopeAtMultiUsagePointAuthItf scopeAtMultiUsagePointServiceAuthItf = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf();
		
		// Assignment happens before the existing usage points are read, so the list below already
		// contains the new assignment; the equality check in the loop keeps it from being
		// unassigned.
		scopeAtMultiUsagePointServiceAuthItf.assignImplementLinkToManyUsagePoints(
				webServiceContext.getContext(), connection, scopeConnection, usagePointsConnections);
		
		// Get UP links
		List<List<UsagePointLinkInfo>> listOfIORs = 
			ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().
			getUsagePointsFromImplementLinks(webServiceContext.getContext(), Arrays.asList(connection));
		
		if (listOfIORs == null
				|| listOfIORs.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Getting Usage Points from Implement Link getUsagePointsFromImplementLinks API is invalid");
		
		List<UsagePointLinkInfo> pointedObjects = listOfIORs.get(0);
				
		for (UsagePointLinkInfo pointedObject : pointedObjects) {
			List<INavBusObject> navBusObjectList = pointedObject.getPointedObjects();

			List<String> usagePointPids = NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList);

			// Compares the PID path of each existing usage point with only the first requested
			// path; any other assigned usage point, including later entries of usagePointsPids, is
			// unassigned from this link.
			if (!usagePointPids.equals(usagePointsPids.get(0))) {
				// Unassign the older UP
				List<INavBusConnection> listOfUsagePointToUnassign = 
					NavBusUtil.getListOfNavBusConnectionsFromPIDs(
						webServiceContext, usagePointPids);

				// Passed as true here, unlike unassignImplementLinkFromUsagePointsInternal which
				// passes false and relies on the caller's commitContext.
				boolean isCommitForUnassignAPIs = true;

				List<UsagePointSymbolicLinkImpactDiagnosis> listOfUnassignUP = scopeAtMultiUsagePointServiceAuthItf.
					unassignManyImplementLinksFromUsagePoint(webServiceContext.getContext(), scopeConnection,
							listOfUsagePointToUnassign, Arrays.asList(connection), isCommitForUnassignAPIs);

				// Only the first diagnosis is checked; listOfUnassignUP must be non-empty or
				// get(0) throws.
				UsagePointSymbolicLinkImpactDiagnosis unassignUP = listOfUnassignUP.get(0);

				if (!unassignUP.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned))
					ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Cannot unassigne the previous usage point");
			}
		}
		
		// Prepare for IORS for new usage point
		boolean isWithOr = false;
		boolean isWithAnd = false;
		boolean isFilterAttachedOnFeat = false;
		// Order matters: the navigation API reads the flags positionally as {or, and,
		// filterAttachedOnFeat}.
		boolean[] navigationOptions = new boolean[] {isWithOr, isWithAnd, isFilterAttachedOnFeat};
		
		// Navigate for IORs
		ICommonImplementLinkNavigationItf commonImplementLinkServiceNavItf = 
				CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		List<LinkRelationInformation> implementingList = 
				commonImplementLinkServiceNavItf.getImplementingFromListOfLinks(webServiceContext.getContext(), Arrays.asList(connection), 
						navigationOptions);
		List<LinkRelationInformation> implementedList =
				commonImplementLinkServiceNavItf.getImplementedFromListOfLinks(webServiceContext.getContext(), Arrays.asList(connection), 
						navigationOptions);
		
		// Prepare return objects
		LinkRelationInformation implementingLinkRelationList = implementingList.get(0);
		LinkRelationInformation implementedLinkRelationList = implementedList.get(0);
		List<List<INavBusObject>> implementingObjectsList = implementingLinkRelationList.getPointedObjects();
		List<List<INavBusObject>> implementedObjectsList = implementedLinkRelationList.getPointedObjects();
		List<INavBusObject> implementingObjectList = implementingObjectsList.get(0);
		List<INavBusObject> implementedObjectList = implementedObjectsList.get(0);

		if (resultReport != null && resultReport.containsKey("connections")) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> connectionsArray = (ArrayList<Map<String, Object>>) resultReport.get("connections");

			Map<String, Object> newImplementLink = new HashMap<String, Object>();
			newImplementLink.put("PID", NavBusUtil.getPIDFromNavBus(connection));
			newImplementLink.put("from.PID", NavBusUtil.getPIDsFromListOfNavBus(implementingObjectList));
			newImplementLink.put("to.PID", NavBusUtil.getPIDsFromListOfNavBus(implementedObjectList));
			
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, connection, null));

			// The last object of the path is the leaf whose attributes are reported with the
			// "from" prefix; the same applies to "to" below.
			INavBus from = implementingObjectList.get(implementingObjectList.size() - 1);
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, from, "from"));

			INavBus to = implementedObjectList.get(implementedObjectList.size() - 1);
			newImplementLink.putAll(AttributesUtilLWC.
					getAttributesByINavBus(webServiceContext, to, "to"));
			
			newImplementLink.put("usagePoint", usagePointsPids);

			connectionsArray.add(newImplementLink);
		} else {
			logDebug(webServiceContext.getLogContext(), "Result report provided to assignImplementLinkToUsagePointsInternal doesn't contain connections list");
		}
	}

	/**
	 * Removes the assignment of an implement link from a usage point and reports
	 * isAssignmentRemoved.
	 */
	public static Response unassignImplementLinkFromUsagePoints(WebServiceContext webServiceContext,
			String implLinkId, String usagePointPid) {
		webServiceContext.getLogContext().println("Entering unassignImplementLinkFromUsagePoints (LWC) ..."); 
		
		if (implLinkId == null 
				|| implLinkId.isEmpty()
				|| usagePointPid == null
				|| usagePointPid.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Input for unassignImplementLinkFromUsagePoints API is invalid");
		Response returnedResponse = null;
		
		try {
			// Unassign IL from UP
			Map<String, Object> resultReport = createResultReport();
			boolean isAssignmentRemoved = unassignImplementLinkFromUsagePointsInternal(webServiceContext, 
					implLinkId, usagePointPid);
			
			resultReport.put("isAssignmentRemoved", isAssignmentRemoved);
			AuthenticateUtilLWC.commitContext(webServiceContext);
			
			returnedResponse = Response.ok().
				entity(JsonUtil.convertToJsonString(resultReport)).
				build();
		} catch (WebApplicationException wax) {
			webServiceContext.getLogContext().println(ExceptionUtil.getStackTrace(wax));
			returnedResponse = wax.getResponse();
		} catch (Exception e) {
			returnedResponse = ExceptionUtil.printException(e, webServiceContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(webServiceContext);
		}
		
		return returnedResponse;
	}
	
	/**
	 * Unassigns every usage point found for the object resolved from usagePointPid; returns true
	 * only when no exception was raised, so false is never returned.
	 */
	public static boolean unassignImplementLinkFromUsagePointsInternal(WebServiceContext webServiceContext,
			String implLinkId, String usagePointPid) throws WebApplicationException, Exception {
		webServiceContext.getLogContext().println("Entering unassignImplementLinkFromUsagePointsInternal ..."); 
		
		// Same "<prefix>|<implementingPID>|<implementedPID>" split as in
		// deleteUsagePointInternalBulk; both places must change together if the id format changes.
		String implLinkPIDs = implLinkId.substring(implLinkId.indexOf('|') + 1);
		String implementingPID = implLinkPIDs.substring(0, implLinkPIDs.indexOf('|'));
		String implementedPID = implLinkPIDs.substring(implLinkPIDs.indexOf('|') + 1);
		
		INavBusObject scopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(
				webServiceContext, implementingPID, implementedPID);
		// The object navigated for usage points is resolved from usagePointPid, not from
		// implLinkId; implLinkId only supplies the scope.
		INavBusObject connection = NavBusUtil.getNavBusObjectFromPID(webServiceContext, usagePointPid);
		
		if (connection == null
				|| scopeConnection == null)
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "NavBus link value for unassignImplementLinkFromUsagePointsInternal API is invalid");
		
		// Get UP links
		List<List<UsagePointLinkInfo>> listOfIORs = 
			ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf().
			getUsagePointsFromImplementLinks(webServiceContext.getContext(), Arrays.asList(connection));
		
		if (listOfIORs == null
				|| listOfIORs.isEmpty())
			ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Getting Usage Points from Implement Link getUsagePointsFromImplementLinks API is invalid");
		
		List<UsagePointLinkInfo> pointedObjects = listOfIORs.get(0);
		
		for (UsagePointLinkInfo pointedObject : pointedObjects) {
			List<INavBusObject> navBusObjectList = pointedObject.getPointedObjects();
			List<INavBusConnection> listOfUsagePointToUnassign = 
					NavBusUtil.getListOfNavBusConnectionsFromPIDs(
							webServiceContext, NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList));

			// No commit inside the API; the wrapping unassignImplementLinkFromUsagePoints commits
			// once after all unassignments.
			boolean isCommitForUnassignAPIs = false;
			
			List<UsagePointSymbolicLinkImpactDiagnosis> listOfUnassignUP = 
				ScopeAtMultiUsagePointAuthProvider.getScopeAtMultiUsagePointServiceAuthItf().
				unassignManyImplementLinksFromUsagePoint(webServiceContext.getContext(), scopeConnection,
						listOfUsagePointToUnassign, Arrays.asList(connection), isCommitForUnassignAPIs);
			
			UsagePointSymbolicLinkImpactDiagnosis unassignUP = listOfUnassignUP.get(0);
			
			if (!unassignUP.getImpactStatusValue().equals(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned)) 
				ExceptionUtil.ThrowWebApplicationException(webServiceContext, "Cannot unassigne usage point to implement link");
		}
		return true;
	}

}
