/*
 * Executes a JSON batch of suggested actions on manufacturing process implement links, scope
 * links, usage points and operation instances, and reports the outcome of each action.
 * ExecuteSuggestedActions parses each entry into a SuggestedAction and files it into one or two
 * per-kind lists. It then runs the passes in a fixed order: usage point reroute, usage point
 * delete, implement link delete, instance delete, implement link create, scope reroute, scope
 * delete. Every pass writes into one shared response map built by createResultReport and sets
 * actionStatus on its actions, and a final loop turns those flags into the succeeded and failed
 * lists. Connections removed by the usage point delete pass are kept in a field so the create pass
 * can skip them, and commitContext is called on every exit path.
 */
package com.lanvebex.pprRestServices.MfgProcess;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgProcess.BI.RefNInstInfos;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MfgProcessBIAuthoring {
	private WebServiceContext _webServiceContext = null;
	private LogContext _logContext = null;
	/**
	 * Replaced with a copy of deletedConnections only when the DeleteUP pass recorded something;
	 * otherwise it keeps its earlier value, so on a reused instance it may still hold a previous
	 * request's PIDs, which createImplementLinks reads only when its deletedUsagePoints argument
	 * is true.
	 */
	private List<String> _usagePointDeletedConnections = new ArrayList<>();

	/**
	 * One entry of the request payload. The passes read the string fields and write only
	 * actionStatus, which starts false, so an action that no pass marks is reported as failed.
	 */
	private static class SuggestedAction {
		public String action = null;
		public String mfgProcessOccPath = null;
		public String mfgItemPointedPaths = null;
		public String usagePointPointedPaths = null;
		public String mfgItemCandidatePaths = null;
		public String linkPID = null;
		public String role = null;
		public String custoRole = null;
		public String quantity = null;
		public String dimension = null;
		public boolean actionStatus = false;

		/**
		 * Each value is cast to String, so a key holding a JSON number or list throws
		 * ClassCastException, and a missing key leaves its field null. The keys pointedPaths and
		 * pointedOccPaths fill mfgItemPointedPaths and usagePointPointedPaths. Path fields hold
		 * comma-separated PIDs that the passes split.
		 */
		public SuggestedAction(Object oneJson) {
			@SuppressWarnings("unchecked")
			Map<String, Object> objStringMap = (Map<String, Object>) oneJson;
			action = (String) objStringMap.get("MfgProcessUpdateAction");
			mfgProcessOccPath = (String) objStringMap.get("mfgProcessOccPath");
			mfgItemPointedPaths = (String)objStringMap.get("pointedPaths");
			usagePointPointedPaths = (String)objStringMap.get("pointedOccPaths");
			mfgItemCandidatePaths = (String) objStringMap.get("candidatePaths");
			linkPID = (String) objStringMap.get("linkPID");
			role = (String)objStringMap.get("role");
			custoRole = (String)objStringMap.get("custoRole");
			quantity = (String)objStringMap.get("quantity");
			dimension = (String)objStringMap.get("dimension");
		}
	}

	/**
	 * @param webServiceContext
	 *            the web service context
	 */
	public MfgProcessBIAuthoring(WebServiceContext webServiceContext) {
		_webServiceContext = webServiceContext;
		// The log context is taken once here and used by every pass.
		_logContext = webServiceContext.getLogContext();
	}

	/**
	 * Builds six parallel lists, with one entry per accepted action at the same index in each, and
	 * sends them in one bulk call. An action that repeats an earlier process path and candidate
	 * path pair, or whose link PID the usage point delete pass already removed, adds no entry.
	 * Once the bulk call returns, every action in the list is marked true, including skipped ones.
	 * Any exception, such as one from a null path, lands in the catch and leaves all of them
	 * false.
	 */
	private void createImplementLinks(List<SuggestedAction> actionsToBePerformed, Boolean deletedUsagePoints, Map<String, Object> response)
			throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.createImplementLinks");
		try {
			List<List<String>> mfgProcessOccPathLists = new ArrayList<>();
			List<List<String>> mfgItemRefPathLists = new ArrayList<>();

			List<String> roles = new ArrayList<>();
			List<String> customRoles = new ArrayList<>();
			List<String> dimensions = new ArrayList<>();
			List<Double> quantities = new ArrayList<>();
			List<String> pathChecker = new ArrayList<>();
			List<String> deletedConnections = (List<String>) response.get("deletedConnections");
			for (SuggestedAction oneAction : actionsToBePerformed) {
				// The key is the two strings joined with no separator, e.g. "P1,O2" and "I7" give
				// "P1,O2I7".
				if (!pathChecker.contains(oneAction.mfgProcessOccPath + oneAction.mfgItemCandidatePaths)) {
					// _usagePointDeletedConnections holds the PIDs removed by deleteUsagePointLinks in
					// this same request. deletedUsagePoints is true only when deleteUsagePointLinks
					// recorded at least one connection.
					if (deletedUsagePoints && _usagePointDeletedConnections.contains(oneAction.linkPID)) {
						_logContext.println(
								"The Implement Link: " + oneAction.linkPID + " was deleted from deleteUsagePoint. No new Implement Link");
						continue;
					}
					// Each path becomes its list of PIDs, e.g. "P1,O2,O3" gives [P1, O2, O3]; a
					// null path throws here and ends the whole pass.
					mfgProcessOccPathLists.add(Arrays.asList(oneAction.mfgProcessOccPath.split(",")));
					mfgItemRefPathLists.add(Arrays.asList(oneAction.mfgItemCandidatePaths.split(",")));
					IDelImplementLinkAuthoringItf.ImplLinkUsageEnum enumRole = null;
					// A null or unknown role makes valueOf throw. The error is only logged, and
					// enumRole stays null, so both role entries below become null.
					try {
						enumRole = IDelImplementLinkAuthoringItf.ImplLinkUsageEnum.valueOf(oneAction.role);
					} catch (Exception e) {
						_logContext.println("Incorrect role :(" + oneAction.role
								+ ") was requested for implement link between mfgProcessOccPath : " + oneAction.mfgProcessOccPath
								+ " mfgItemCandidatePaths : " + oneAction.mfgItemCandidatePaths);
					}
					// The role is sent only when it names a value other than Undefined and a
					// custom role is present. Otherwise both lists get null, which keeps them
					// index-aligned with the path lists.
					if (enumRole != null && enumRole != IDelImplementLinkAuthoringItf.ImplLinkUsageEnum.Undefined && oneAction.custoRole != null) {
						roles.add(oneAction.role);
						customRoles.add(oneAction.custoRole);
					} else {
						roles.add(null);
						customRoles.add(null);
					}
					// A missing or empty dimension or quantity sends null for both.
					if(oneAction.dimension == null || oneAction.quantity == null || oneAction.dimension.equals("") || oneAction.quantity.equals("")) {
						dimensions.add(null);
						quantities.add(null);
					}else {
						// A non-numeric quantity is logged and sends null for both, as an incorrect
						// role does above, so the other actions of the group are still created.
						try {
							// Parsing runs before the dimension is added, so a parse failure
							// leaves neither list one entry longer than the other.
							quantities.add(Double.parseDouble(oneAction.quantity));
							dimensions.add(oneAction.dimension);
						} catch (NumberFormatException e) {
							_logContext.println("Incorrect quantity :(" + oneAction.quantity
									+ ") was requested for implement link between mfgProcessOccPath : " + oneAction.mfgProcessOccPath
									+ " mfgItemCandidatePaths : " + oneAction.mfgItemCandidatePaths);
							quantities.add(null);
							dimensions.add(null);
						}
					}
					// The key is recorded only after the skip check above, so an action skipped
					// for a deleted link does not block a later action with the same pair.
					pathChecker.add(oneAction.mfgProcessOccPath + oneAction.mfgItemCandidatePaths);
				} else {
					_logContext.println("createImplementLinks was requested twice for  mfgProcessOccPath : "
							+ oneAction.mfgProcessOccPath + " mfgItemCandidatePaths : " + oneAction.mfgItemCandidatePaths);
				}
			}
			// All lists reach this call even when they are empty, e.g. when every action was a
			// duplicate or was skipped.
			RelationAuthUtilLWC.createOperationProcessImplementLinksBulkInternal(_webServiceContext, mfgProcessOccPathLists,
					mfgItemRefPathLists, customRoles, roles, quantities, dimensions, response);
			actionsToBePerformed.forEach(x -> x.actionStatus = true);

		} catch (Exception e) {
			_logContext.println("MfgProcessBIAuthoring.createImplementLinks failed.");
		}
	}

	/**
	 * Deletes the operation instance named by the last PID of each action's process path, once per
	 * instance, in a single bulk call. The actions are marked true together, and only when the
	 * result has an "instances" entry; those entries are appended to deletedObjects. Failures are
	 * logged and leave the statuses false.
	 */
	private void deleteOperationInstances(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.deleteOperationInstances Action ...");

		try {
			Map<List<String>, List<String>> occInstancesName = new HashMap<>();
			// { {occInstances},{Candidatepaths,..} }

			if (actionsToBePerformed.isEmpty()) {
				return;
			}
			List<String> instancesToBeDeleted = new ArrayList<String>();
			for (SuggestedAction oneAction : actionsToBePerformed) {
				// For "R1,O4,O9" the instance deleted is O9; two actions whose paths end in the
				// same PID delete it only once.
				String[] refPathIds = oneAction.mfgProcessOccPath.split(",");

				if (!instancesToBeDeleted.contains(refPathIds[refPathIds.length - 1])) {
					instancesToBeDeleted.add(refPathIds[refPathIds.length - 1]);
				}
			}
			Map<String,Object> deletedInstances = EntityAuthUtilLWC.deleteBulkInternal(_webServiceContext,instancesToBeDeleted);
			if(deletedInstances.containsKey("instances")) {
				((List<Object>)response.get("deletedObjects")).addAll((List<Object>)deletedInstances.get("instances"));
				actionsToBePerformed.forEach(x -> x.actionStatus = true);	
			}
			
		} catch (Exception e) {
			_logContext.println("deleteOperationInstances failed.");
		}
	}

	/**
	 * Deletes by PID the implement links of RemoveLink, Delete and RerouteIL actions, skipping
	 * PIDs already in deletedConnections, such as those removed by the usage point delete pass.
	 * The response's own list is passed to the delete call. Only RemoveLink actions get their
	 * status here; Delete and RerouteIL actions take theirs from the instance delete pass or the
	 * link create pass.
	 */
	private void deleteImplementLinks(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.deleteImplementLinks Action ...");
		try {
			List<String> deletec = (List<String>) response.get("deletedConnections");
			List<String> refLinkPids = new ArrayList<>();
			actionsToBePerformed.forEach(x -> {
				if (!deletec.contains(x.linkPID))
				refLinkPids.add(x.linkPID);
			});

			RelationAuthUtilLWC.deleteImplementConnectionsByPID(_webServiceContext, refLinkPids, deletec);
			// This count check only logs; deletec also holds PIDs recorded by earlier passes.
			if (refLinkPids.size() != deletec.size()) {
				_logContext.println("All Requested links couldn't be deleted");
			}
			actionsToBePerformed.forEach(x -> {	
				if (x.action.equalsIgnoreCase("RemoveLink"))
				x.actionStatus  = true;
			});
		} catch (Exception e) {
			_logContext.println("Perform_Delete failed.");
			ExceptionUtil.printException(e, _logContext);
		}
	}

	/**
	 * Handles each action in turn. A link PID without '|' is a scope connection. Its usage point
	 * targets under the candidate are gathered first, because they are read from the old link;
	 * then the link is deleted, a new scope is created to the candidate, and the usage points are
	 * recreated in it. A PID with '|' is an aggregation, and its partial scope is reconnected to
	 * the candidate instead. An exception in the connection branch ends the loop and leaves later
	 * actions false, while the aggregation branch catches its own.
	 */
	private void rerouteScopeLinks(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.rerouteScopeLinks");

		try {
			if (actionsToBePerformed.isEmpty())
				return;
			for (SuggestedAction oneAction : actionsToBePerformed) {
				String linkPID = oneAction.linkPID;
				String procOccPath = oneAction.mfgProcessOccPath;
				String mfgItemCandidatePaths = oneAction.mfgItemCandidatePaths;
				String currentMfgItemPath = oneAction.mfgItemPointedPaths;
				Map<String, String> linkDetails = new HashMap<String, String>();
				linkDetails.put("linkPID", oneAction.linkPID);
				linkDetails.put("Implementing", oneAction.mfgProcessOccPath);
				linkDetails.put("Implemented", oneAction.mfgItemPointedPaths);
				// deleteScopeLinks passes TRUE for this flag; the reroute passes FALSE.
				linkDetails.put("isImpactedILsToBeDeleted", "FALSE");
				if (linkPID.indexOf('|') == -1) {
					// Connection
					linkDetails.put("ScopeLinkType", "ProcessImplementLink");

					// Gather the usage point targets to recreate in the new scope
					List<String> deleteUsagePointsPIDS  = fetchUsagePointTargetCandidates(mfgItemCandidatePaths, linkPID);
					// Delete Implement Link
					boolean isImplementLinkDeleted = RelationAuthUtilLWC.deleteScopeLink(_webServiceContext, linkDetails, response,null);
					// If the delete reports false, nothing is created and the action stays false.
					if (isImplementLinkDeleted) {
						// Create the new scope link, then recreate the usage points in it
						RelationAuthUtilLWC.createSystemProcessScopeInternal(_webServiceContext, procOccPath, mfgItemCandidatePaths, false, response);
						oneAction.actionStatus = true;

						// fetchUsagePointTargetCandidates never returns null, so this branch
						// always runs; an empty list is filtered out inside
						// createUsagePointLinksInReroutedScope.
						if(deleteUsagePointsPIDS != null) {
							// The new scope's PID is taken from the last entry of the connections
							// list. This relies on the create call above having appended the new
							// scope there, and the list must not be empty.
							ArrayList<Map<String,String>> connections = (ArrayList<Map<String, String>>) response.get("connections");
							createUsagePointLinksInReroutedScope(connections.get(connections.size()-1) .get("PID").toString(),deleteUsagePointsPIDS, response);
						}	
					}

				} else {
					// Aggregation
					try {
						RelationAuthUtilLWC.reconnectHOPMfgItemPartialScopeInternal(_webServiceContext, procOccPath, currentMfgItemPath,
								mfgItemCandidatePaths, response);
						oneAction.actionStatus = true;						
					} catch (Exception e) {
						ExceptionUtil.printException(e, _logContext,
								"Exception while reconnecting PartialScope for MfgProcessRefPID : " + procOccPath + " currentMfgItemRefPID : "
										+ currentMfgItemPath + " newMfgItemRefPID : " + mfgItemCandidatePaths);
						oneAction.actionStatus = false;
					}
				}
			}
		} catch (Exception e) {
			_logContext.println("MfgProcessBIAuthoring.rerouteScopeLinks failed.");
		}
	}

	/**
	 * Deletes each action's scope link, passing isImpactedILsToBeDeleted as TRUE, and types the
	 * link as a full or partial scope by whether its PID contains '|'. The result of each delete
	 * is not checked: if the loop completes, every DeleteSL action is marked true, and an
	 * exception stops the loop and leaves all of them false.
	 */
	private void deleteScopeLinks(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.deleteScopeLinks Action ...");
		try {

			List<String> deletc = (List<String>) response.get("deletedConnections");
			List<String> refLinkPids = new ArrayList<>();
			actionsToBePerformed.forEach(x -> refLinkPids.add(x.linkPID));
			for (SuggestedAction oneAction : actionsToBePerformed) {
				Map<String, String> linkDetails = new HashMap<>();
				linkDetails.put("linkPID", oneAction.linkPID);
				linkDetails.put("Implementing", oneAction.mfgProcessOccPath);
				linkDetails.put("Implemented", oneAction.mfgItemPointedPaths);
				linkDetails.put("isImpactedILsToBeDeleted", "TRUE");
				linkDetails.put("ScopeLinkType", oneAction.linkPID.indexOf('|') == -1 ? "ProcessImplementLink" : "PartialProcessImplementLink");
				RelationAuthUtilLWC.deleteScopeLink(_webServiceContext, linkDetails, response,null);	
			}
			if (refLinkPids.size() != deletc.size()) {
				_logContext.println("All Requested links couldn't be deleted");
			}
			actionsToBePerformed.forEach(x -> {
				if (x.action.equalsIgnoreCase("DeleteSL"))
				x.actionStatus  = true;
			});
		} catch (Exception e) {
			_logContext.println("Perform_Delete failed.");
			ExceptionUtil.printException(e, _logContext);
		}
	}

	
	/**
	 * Returns occurrences under the candidate path that match what the given link's usage points
	 * point to, as strings that createUsagePointLinksInReroutedScope splits on commas into paths.
	 * It queries the link's usage point targets and continues only when that result is non-empty.
	 * It then lists the candidate's child instance PIDs and reads the pointed paths of the link's
	 * usage point references. For each path, it queries matching occurrences among those children
	 * by the path's IDs and type. The result is a new list, empty when nothing matched.
	 */
	private List<String> fetchUsagePointTargetCandidates(String mfgItemCandidatePaths, String linkPID) throws Exception {
		List<String> deleteUsagePointPids = new ArrayList<String>();
		// Find, under the new candidate, the occurrences matching the usage points of the current link
		
		boolean[] includeScope = new boolean[] { true, true, false };
		INavBusObject navLinkBusObject1 = NavBusUtil.getNavBusObjectFromPID(_webServiceContext, linkPID);
		List<List<UsagePointLinkInfo>> usagePointLinkInfo = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf()
				.getUsagePointTargets(_webServiceContext.getContext(), Arrays.asList(navLinkBusObject1), includeScope);
		
		if(usagePointLinkInfo.size() > 0) {
			
			List listOfINavBusObject = InstanceNavUtilLWC.getChildInstNavBusList(_webServiceContext, mfgItemCandidatePaths,
					-1, null, false);
			List<String> PIDsListFromNavBusObject = NavBusUtil.getPIDsFromListOfNavBus(listOfINavBusObject);
			
			Map<String,List<List<Map<String,String>>>> mapUPListInfoOfRef = (Map) RefNInstInfos.getPointedThroughPath_fromBusinessObjectsMap(
					_webServiceContext.getContext() , Arrays.asList(linkPID),"SemanticRelation|PLM_UsagePointReference");
		
			// Each entry is one pointed path, given as a list of steps; the type of step 0 is the
			// type searched for. If the link is absent from the map, get returns null and this
			// line throws.
			for(List<Map<String, String>> onePathFromRef : mapUPListInfoOfRef.get(linkPID) ) {
				String rolePointedUP = onePathFromRef.get(0).get("type");
				int size = onePathFromRef.size() ;
				
				List<String> physicalMidIntiList = new ArrayList<>();
				List<String> logicalMidIntiList = new ArrayList<>();
				// The two ID lists stay index-aligned with the path's steps, e.g. a three-step
				// path gives three physical IDs and three logical IDs.
				for(int i=0 ; i<size;i++ ) {
					physicalMidIntiList.add(onePathFromRef.get(i).get("physicalid"));
					logicalMidIntiList.add(onePathFromRef.get(i).get("logicalid"));
				}
				//fetch all the Occ instances of the type
				deleteUsagePointPids.addAll(RefNInstInfos.fetchCandidateOccInstObjectsUsingQuery(_webServiceContext,
						physicalMidIntiList, logicalMidIntiList, rolePointedUP, PIDsListFromNavBusObject));
			}
		}
		
		return deleteUsagePointPids;
	}

	/**
	 * Creates usage points in the scope whose PID is linkPID, one per candidate path. The text
	 * between the first and second '|' becomes IDFrom and everything after the second '|' becomes
	 * IDTo, so "T|A|B" gives A and B. A PID with fewer than two '|' makes substring throw, and the
	 * outer catch logs it.
	 */
	private void createUsagePointLinksInReroutedScope(String linkPID, List<String> deleteUsagePointPids,
			Map<String, Object> response) {
		_logContext.println("Entering MfgProcessBIAuthoring.createUsagePointLinksInNewScope");
		// Create needed UPs for the new Scope
		try {

			// get the Implementing and implemented PIDs in a nicer form
			Map<String, String> userInput = new HashMap<>();
			String buildLinkPID = linkPID.substring(linkPID.indexOf('|') + 1);
			String creationIdfrom = buildLinkPID.substring(0, buildLinkPID.indexOf('|'));
			String creationIdTo = buildLinkPID.substring(buildLinkPID.indexOf('|') + 1);
			userInput.put("IDFrom", creationIdfrom);
			userInput.put("IDTo", creationIdTo);

			List<List<String>> formatedAbsPathRefCandidate = new ArrayList<List<String>>();
			deleteUsagePointPids.forEach(x -> formatedAbsPathRefCandidate.add(Arrays.asList(x.split(","))));
			try {
				// userInput always holds both keys here, so only an empty candidate list skips the
				// call.
				if (!userInput.isEmpty() && !formatedAbsPathRefCandidate.isEmpty()) {
					RelationAuthUtilLWC.createUsagePointsInternal(_webServiceContext, userInput, formatedAbsPathRefCandidate, response);
				}
			} catch (Exception e) {
				ExceptionUtil.printException(e, _logContext,
						"Exception while creating Usage Points with: " + linkPID + " as the scope");
			}
		} catch (Exception e) {
			_logContext.println("MfgProcessBIAuthoring.createUsagePointLinksInNewScope failed.");
		}
	}

	private void rerouteUsagePointLinksScope(String PIDfrom, String PIDto) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.rerouteUsagePointLinksScope");

		try {
			boolean[] includeScope = new boolean[] { false, false, false };
			INavBusObject navProcessBusObject = NavBusUtil.getNavBusObjectFromPID(_webServiceContext, PIDfrom);

			List<List<UsagePointLinkInfo>> listUsagePointsLinkPIDsFromNavBusObject = ScopeAtMultiUsagePointNavProvider
					.getScopeAtMultiUsagePointServiceNavItf().getUsagePointTargets(_webServiceContext.getContext(),
							Arrays.asList(navProcessBusObject), includeScope);
			if (listUsagePointsLinkPIDsFromNavBusObject.size() > 0) {
				List<List<String>> deletedAbsPathRefCandidate = new ArrayList<List<String>>();
				List<List<INavBusConnection>> deletedListOfUpConnections = new ArrayList<List<INavBusConnection>>();
				for (UsagePointLinkInfo usagePointLinkInfoElem : listUsagePointsLinkPIDsFromNavBusObject.get(0)) {

					List<String> deleteReferencePids = NavBusUtil
							.getPIDsFromListOfNavBus(usagePointLinkInfoElem.getPointedObjects());
					List<INavBusConnection> listOfINavBusObject = NavBusUtil
							.getListOfNavBusConnectionsFromPIDs(_webServiceContext, deleteReferencePids);

					deletedAbsPathRefCandidate.add(deleteReferencePids);
					deletedListOfUpConnections.add(listOfINavBusObject);
				}
				if (!deletedAbsPathRefCandidate.isEmpty() && deletedAbsPathRefCandidate != null
						&& !deletedListOfUpConnections.isEmpty() && deletedListOfUpConnections != null) {
					try {
						
						String buildLinkPID = PIDto.substring(PIDto.indexOf('|') + 1);
						String creationIdfrom = buildLinkPID.substring(0, buildLinkPID.indexOf('|'));
						String creationIdTo = buildLinkPID.substring(buildLinkPID.indexOf('|') + 1);
						
						INavBusObject newScopeConnection = RelationNavUtilLWC.getScopeConnectionFromImplementingAndImplementedIDs(_webServiceContext, creationIdfrom, creationIdTo);	
						if (newScopeConnection != null) {
							RelationAuthUtilLWC.rerouteUsagePointLink(_webServiceContext, newScopeConnection, navProcessBusObject,
									deletedListOfUpConnections, null, deletedAbsPathRefCandidate);
						}
					} catch (Exception e) {
						ExceptionUtil.printException(e, _logContext,
								"Exception while rerouting Usage Point with: " + PIDto + " as the new scope");
					}
				}
			}
		} catch (Exception e) {
			_logContext.println("MfgProcessBIAuthoring.rerouteUsagePointLinksScope failed.");
		}
	}

	/**
	 * For each action, moves the usage points of its link to the candidate path, then records the
	 * old and new paths in the response under a key built from the action's process path and
	 * pointed paths. When the link lookup gives null, the action is left false without a log. A
	 * failing reroute is logged, and only that action is marked false.
	 */
	private void rerouteUsagePointLinksTargets(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.rerouteUsagePointLinksTargets");
		try {
			if (actionsToBePerformed.isEmpty())
				return;
			Map<String, Object> usagePoints= (Map<String, Object>) response.get("usagePoints");
			Map<String, List<List<List<String>>>> deletedUsagePoints = (Map<String, List<List<List<String>>>>) response.get("deletedUsagePoints");

			for (SuggestedAction oneAction : actionsToBePerformed) {
				INavBusObject navLinkBusObject1 = NavBusUtil.getNavBusObjectFromPID(_webServiceContext, oneAction.linkPID);

				List<List<String>> absoluteNewMfgItemPaths = new ArrayList<>();
				List<List<String>> absoluteUsagePointPaths = new ArrayList<>();
				List<String> mfgItemCandidatePaths = Arrays.asList(oneAction.mfgItemCandidatePaths.split(","));
				// Arrays.asList of a single List yields a one-element list, so each of these outer
				// lists holds exactly one path: "I1,I2" becomes [[I1, I2]].
				absoluteNewMfgItemPaths.addAll(Arrays.asList(mfgItemCandidatePaths));
				List<String> usagePointPaths = Arrays.asList(oneAction.usagePointPointedPaths.split(","));
				absoluteUsagePointPaths.addAll(Arrays.asList(usagePointPaths));
				if (navLinkBusObject1 != null) {
					try {
						RelationAuthUtilLWC.rerouteUsagePointLink(_webServiceContext, navLinkBusObject1, navLinkBusObject1, null,
								absoluteUsagePointPaths, absoluteNewMfgItemPaths);
						// E.g. process path "P1,O2" and pointed paths "I3" give the key
						// "ProcessImplementLink|P1,O2|I3"; several actions on the same pair share
						// that key.
						String key = "ProcessImplementLink" + "|" + oneAction.mfgProcessOccPath + "|" + oneAction.mfgItemPointedPaths;
						oneAction.actionStatus =  true;
						// putIfAbsent keeps lists made by earlier actions with the same key, so
						// their paths accumulate.
						deletedUsagePoints.putIfAbsent(key, new ArrayList<List<List<String>>>());
						usagePoints.putIfAbsent(key, new ArrayList<List<List<String>>>());
						deletedUsagePoints.get(key).add(absoluteUsagePointPaths);
						((List<List<List<String>>>)usagePoints.get(key)).add(absoluteNewMfgItemPaths);
					} catch (Exception e) {
						ExceptionUtil.printException(e, _logContext, "Exception while rerouting Usage Point of: " + oneAction.linkPID + " connection");
						oneAction.actionStatus =  false;
					}
				}
			}
			if (usagePoints.size() != deletedUsagePoints.size()) {
				_logContext.println("All Requested usage points couldn't be rerouted");
			}
		} catch (Exception e) {
			_logContext.println("MfgProcessBIAuthoring.rerouteUsagePointLinksTargets failed.");
		}
	}

	/**
	 * Deletes, for each action, the usage point at its pointed occurrence path on its link,
	 * passing deletedConnections to the delete call. It records the path under the same
	 * "ProcessImplementLink|..." key the reroute pass uses. ExecuteSuggestedActions reads
	 * deletedConnections right after this pass to decide which implement links the create pass
	 * skips.
	 */
	private void deleteUsagePointLinks(List<SuggestedAction> actionsToBePerformed, Map<String, Object> response) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.deleteUsagePointLinks Action ...");
		try {
			List<String> deletc = (List<String>) response.get("deletedConnections");

			Map<String, List<List<List<String>>>> deletedUsagePoints = (Map<String, List<List<List<String>>>>) response.get("deletedUsagePoints");
			List<String> refLinkPids = new ArrayList<>();
			List<SuggestedAction> failedDeletions = new ArrayList<>();
			actionsToBePerformed.forEach(x -> refLinkPids.add(x.linkPID));
			for (SuggestedAction oneAction : actionsToBePerformed) {

				INavBusObject navLinkBusObject1 = NavBusUtil.getNavBusObjectFromPID(_webServiceContext, oneAction.linkPID);

				List<List<String>> absoluteNewMfgItemPaths = new ArrayList<>();
				List<String> usagePointPaths = Arrays.asList(oneAction.usagePointPointedPaths.split(","));
				absoluteNewMfgItemPaths.addAll(Arrays.asList(usagePointPaths));

				// When the lookup gives null, the action is neither attempted nor added to
				// failedDeletions, so the pass below marks it true.
				if (navLinkBusObject1 != null) {
					try {
						RelationAuthUtilLWC.deleteUsagePointLink(_webServiceContext, navLinkBusObject1, null, absoluteNewMfgItemPaths, deletc);
						String key = "ProcessImplementLink" + "|" + oneAction.mfgProcessOccPath + "|" + oneAction.mfgItemPointedPaths;
						deletedUsagePoints.putIfAbsent(key, new ArrayList<List<List<String>>>());
						deletedUsagePoints.get(key).add(absoluteNewMfgItemPaths);
					} catch (Exception e) {
						ExceptionUtil.printException(e, _logContext,
								"Exception while deleting the usage point of: " + oneAction.linkPID + " connection");
						// A failure here sets false and is recorded, so the DeleteUP pass below
						// leaves it false.
						oneAction.actionStatus =  false;
						failedDeletions.add(oneAction);
					}
				}
			}
			// Compares the number of links with the number of distinct keys, so actions that share
			// a key make the counts differ; it only logs.
			if (refLinkPids.size() != deletedUsagePoints.size()) {
				_logContext.println("All Requested usage points couldn't be deleted");
			}

			actionsToBePerformed.forEach(x -> {
				if (x.action.equalsIgnoreCase("DeleteUP") && !failedDeletions.contains(x))
					x.actionStatus =  true;
			});
		} catch (Exception e) {
			_logContext.println("Perform_Delete failed.");
			ExceptionUtil.printException(e, _logContext);
		}
	}

	/**
	 * Every pass casts these entries to a fixed type and adds to them, so all keys must exist
	 * before the first pass runs. The entries are lists for created and deleted objects and
	 * connections, maps from a link key to lists of paths for usage points, and the succeeded and
	 * failed PID lists.
	 */
	private Map<String, Object> createResultReport() {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("instancesAndReferences", new ArrayList<>());
		response.put("connections", new ArrayList<>());
		response.put("usagePoints", new HashMap<>());
		response.put("deletedObjects", new ArrayList<>());
		response.put("deletedConnections", new ArrayList<>());
		response.put("deletedUsagePoints", new HashMap<>());
		response.put("succeeded",new ArrayList<>());
		response.put("failed",new ArrayList<>());
		return response;
	}

	/**
	 * Parses the payload, dispatches the actions and returns the report map. An action whose name
	 * is null or unknown sets invalidSuggestedAction and goes to ThrowWebApplicationException; if
	 * that throws, the flag makes the catch rethrow. Any other failure is logged, and the report
	 * built so far is returned.
	 */
	public Map<String, Object> ExecuteSuggestedActions(String jsonPayload) throws Exception {
		_logContext.println("Entering MfgProcessBIAuthoring.ExecuteSuggestedActions ...");
		Map<String, Object> response = createResultReport();
		boolean invalidSuggestedAction = false;
		try {
			List<String> succeeded = (List) response.get("succeeded");
			List<String> failed = (List) response.get("failed");
			List<Object> jsonList = (List<Object>) JsonUtil.jsonToList(jsonPayload);
			List<SuggestedAction> actions = new ArrayList<>();
			jsonList.forEach(x -> actions.add(new SuggestedAction(x)));

			List<SuggestedAction> addImplementLinks = new ArrayList<SuggestedAction>();
			List<SuggestedAction> rerouteScopeLinks = new ArrayList<SuggestedAction>();
			List<SuggestedAction> deleteScopeLinks = new ArrayList<SuggestedAction>();
			List<SuggestedAction> deletIOperationInstances = new ArrayList<SuggestedAction>();
			List<SuggestedAction> deletImplementLinks = new ArrayList<SuggestedAction>();
			List<SuggestedAction> rerouteusagePointLinks = new ArrayList<SuggestedAction>();
			List<SuggestedAction> deleteusagePointLinks = new ArrayList<SuggestedAction>();

			Boolean deletedUsagePoints = false;
			
			for (SuggestedAction oneAction : actions) {

				MfgProcessBIConstants.SuggestedActions suggestedAction =  MfgProcessBIConstants.SuggestedActions.Ignore;
				try {
					// valueOf throws for a null or unlisted name; if the error call then returns,
					// suggestedAction is still Ignore and reaches the default case.
					suggestedAction = MfgProcessBIConstants.SuggestedActions.valueOf(oneAction.action);
				} catch (Exception e) {
					invalidSuggestedAction = true;
					ExceptionUtil.ThrowWebApplicationException(_webServiceContext, "InvalidSuggestedAction", null);
				}
				switch (suggestedAction) {
				case AddIL:
					addImplementLinks.add(oneAction);

					break;

				case RerouteSL:
					rerouteScopeLinks.add(oneAction);
					break;
					
				case DeleteSL:
					deleteScopeLinks.add(oneAction);
					break;
					
				case RerouteUP:
					rerouteusagePointLinks.add(oneAction);
					break;
					
				case DeleteUP:
					deleteusagePointLinks.add(oneAction);
					break;
					
				// Delete and RerouteIL actions go into two lists, and the implement link delete
				// pass runs before both the instance delete pass and the link create pass.
				case Delete:
					deletIOperationInstances.add(oneAction);
					deletImplementLinks.add(oneAction);
					break;
					
				case RerouteIL:
					addImplementLinks.add(oneAction);
					deletImplementLinks.add(oneAction);
					break;
					
				case RemoveLink:
					deletImplementLinks.add(oneAction);
					break;
					
				default:
					invalidSuggestedAction = true;
					ExceptionUtil.ThrowWebApplicationException(_webServiceContext, "InvalidSuggestedAction", null);
				}
			}

			// Usage point reroutes and deletes run before any implement link is removed or
			// created, so the create pass sees the deletedUsagePoints flag and the field set from
			// them.
			if (rerouteusagePointLinks.size() > 0) {
				rerouteUsagePointLinksTargets(rerouteusagePointLinks, response);
			}
			if (deleteusagePointLinks.size() > 0) {
				deleteUsagePointLinks(deleteusagePointLinks, response);
				// At this point deletedConnections holds only what deleteUsagePointLinks recorded,
				// since the reroute pass before it does not write to that list.
				if(((List<String>)response.get("deletedConnections")).size() > 0) {
					deletedUsagePoints=true;
					// A copy is taken because the implement link delete pass next adds to the same
					// response list.
					_usagePointDeletedConnections = new ArrayList<>((List<String>) response.get("deletedConnections"));
				}
			}

			if (deletImplementLinks.size() > 0) {
				// Delete implement link
				deleteImplementLinks(deletImplementLinks, response);
			}
			if (deletIOperationInstances.size() > 0) {
				deleteOperationInstances(deletIOperationInstances, response);
			}
			if (addImplementLinks.size() > 0) {
				createImplementLinks(addImplementLinks,deletedUsagePoints, response);
			}
			if (rerouteScopeLinks.size() > 0) {
				rerouteScopeLinks(rerouteScopeLinks, response);
			}
			if (deleteScopeLinks.size() > 0) {
				deleteScopeLinks(deleteScopeLinks, response);
			}
			
			
			
			// Results are reported by linkPID, so an action with no linkPID adds null, and two
			// actions on the same link both appear. An action sent to two passes shows the status
			// left by the last pass that set it.
			for (SuggestedAction oneAction : actions) {
				if (oneAction.actionStatus) {
					succeeded.add(oneAction.linkPID);
				}
				else {
					failed.add(oneAction.linkPID);
				}
			}
			return response;
		} catch (Exception e) {
			_logContext.println("ExecuteSuggestedActions failed.");
			if (invalidSuggestedAction) {
				throw e;
			}
			return response;
		} finally {
			// Called on success, on a returned partial report and on a rethrow alike, so it also
			// follows passes that completed before a later failure.
			AuthenticateUtilLWC.commitContext(_webServiceContext);
		}
	}

}
