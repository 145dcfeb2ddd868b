package com.lanvebex.pprRestServices.MfgProcess;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAncestor;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.pprRestServices.MfgProcess.MfgProcessBIConstants.SystemStatus;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util class to fill info in the BI.
 * 
 *
 */
class MfgProcessBIUtil {

	/**
	 * Context supplying the log, the session and the per-request custom data used as a version
	 * graph cache.
	 */
	private WebServiceContext	webServiceContext	= null;

	private LogContext			logContext			= null;



	// Map System scope to Item scope
	Map<String, List<String>>	_mapOfSystemToItemScope	= new HashMap();
	// Map Item scope to System scope
	Map<String, List<String>>	_mapOfItemToSystemScope	= new HashMap();


	public MfgProcessBIUtil(WebServiceContext context) {
		super();
		this.webServiceContext = context;

		// The context must not be null here, or construction fails at this call.
		logContext = this.webServiceContext.getLogContext();
		_mapOfSystemToItemScope = new HashMap<String, List<String>>();
		_mapOfItemToSystemScope = new HashMap<String, List<String>>();
	}

	/**
	 * Find reroute status of IL
	 * 
	 * @param candidateId
	 * @param pointedId
	 * @return Status the request is calculated for a IL occurrence + it's target (=> getRerouteStatusOfILwithSL)
	 */
	public SystemStatus getRerouteStatusOfIL(String candidateId, String pointedId) throws Exception {
		logContext.println("Start getRerouteStatusOfIL");
		SystemStatus status = SystemStatus.NotApplicable;

		SystemStatus sysRetStatus = SystemStatus.NotApplicable;
		// Revisions of the pointed item, used only to test whether the candidate is another
		// revision of it.
		List majorRevisionIDs = ReferenceNavUtil.getMajorRevisionIDs(webServiceContext, pointedId);

		// An empty candidate is treated as pointing to a different item rather than as not
		// applicable.
		if (UIUtil.isNullOrEmpty(candidateId)) {

			sysRetStatus = SystemStatus.ImplCandItemOccToDiffItem;

		} else if (candidateId.equals(pointedId)) { // same item
			sysRetStatus = SystemStatus.ImplCandItemOccToSameItem;

		} else if (majorRevisionIDs.remove(candidateId)) { // other revision same item

			sysRetStatus = SystemStatus.ImplCandItemOccToOtherRev;

		} else {

			sysRetStatus = SystemStatus.ImplCandItemOccToDiffItem;

		}

		logContext.println("End getRerouteStatusOfIL, with sysRetStatus " + sysRetStatus);

		return sysRetStatus;

	}

	/**
	 * Find status of SL item
	 * 
	 * @param scopeId
	 * @param pointedId
	 * @return SystemStatus
	 * @throws Exception
	 */
	public SystemStatus getRerouteStatusOfSL(String scopeId, String scopeMajorId, String pointedId, String pointedMajorId) throws Exception {

		logContext.println("getRerouteStatusOfSL");
		SystemStatus status = SystemStatus.NotApplicable;
		// With no scope id the result stays NotApplicable.
		if (UIUtil.isNotNullAndNotEmpty(scopeId)) {

			if (UIUtil.isNullOrEmpty(pointedId)) { // no corresponding item occurence
				status = SystemStatus.ScopeNoCorrespondingItemOccurence;
			} else if (0 == scopeId.compareTo(pointedId)) { // same item id => good scope

				status = SystemStatus.ScopeGood;

			} else if ((null != scopeMajorId) && (null != pointedMajorId) && (0 == scopeMajorId.compareTo(pointedMajorId))) { // revisions of the same item

				// check if the pointed item is a branch in the version graph of the scope item
				if (isCandABranchOfPointed(webServiceContext, scopeId, pointedId)) {
					// branch of the pointed scope item
					status = SystemStatus.ScopeToAncestorBranch;
				} else {
					// another revision of the pointed scope
					status = SystemStatus.ScopeToOldRev;
				}

			} else {
				// totally different item
				status = SystemStatus.ScopeToNew;
			}
		}

		logContext.println("End getRerouteStatusOfSL, with sysRetStatus " + status);

		return status;

	}

	/**
	 * Find the reroute status of IL
	 * 
	 * @param candidateId
	 * @param scopeMajorId
	 * @param pointedId
	 * @param pointedMajorId
	 * @return SystemStatus
	 */
	public SystemStatus getRerouteStatusOfILwithSL(String candidateId, String scopeMajorId, String pointedId, String pointedMajorId) throws Exception {


		logContext.println("Start getRerouteStatusOfILwithSL");
		SystemStatus status = SystemStatus.NotApplicable;

		// With no candidate id the result stays NotApplicable.
		if (UIUtil.isNotNullAndNotEmpty(candidateId)) {
			if (UIUtil.isNullOrEmpty(pointedId)) { // no corresponding item occurence
				status = SystemStatus.ImplCandidateItemOccButNotCorrespondingScope;
			} else if (0 == candidateId.compareTo(pointedId)) { // same item id => good scope

				status = SystemStatus.ImplCandidateItemOccWithGoodScope;

			} else if ((null != scopeMajorId) && (null != pointedMajorId) && (0 == scopeMajorId.compareTo(pointedMajorId))) { // revisions of the same item

				status = SystemStatus.ImplCandidateItemOccWithScopeToOldRev;
			} else {
				// totally different item
				status = SystemStatus.ImplCandidateItemOccButNotCorrespondingScope;
			}
		}
		logContext.println("End getRerouteStatusOfILwithSL, with sysRetStatus " + status);

		return status;
	}

	/**
	 * Check if the pointed item is a study branch in the version graph of the candidate
	 * 
	 * @param webServiceContext
	 * @param candidateId
	 * @param pointedId
	 * @return true if the pointed item is a branch version of the candidate item
	 * @throws Exception
	 */
	private boolean isCandABranchOfPointed(WebServiceContext webServiceContext, String candidateId, String pointedId) throws Exception {

		// Stays false when the pointed id is absent from the candidate's version graph.
		boolean isItemBranchOfPointedScope = false;

		IVersioningServices iVersionService = VersioningFactory.getVersioningServices();
		List<ENOVersioningVersion> listversion = null;
		// The cache holds the graph for only one candidate: when a new candidate misses, a fresh
		// map with just that entry replaces the stored one, so switching between candidates
		// refetches each time.
		Map mapVersionsOfSameFamily = (Map) webServiceContext.getCustomData("versionsOfSameFamily");
		if (mapVersionsOfSameFamily != null) {
			listversion = (List<ENOVersioningVersion>) mapVersionsOfSameFamily.get(candidateId);
		}
		if (listversion == null) {
			listversion = iVersionService.getGraph(webServiceContext.getContext(), candidateId);
			mapVersionsOfSameFamily = new HashMap();
			mapVersionsOfSameFamily.put(candidateId, listversion);
			webServiceContext.setCustomData("versionsOfSameFamily", mapVersionsOfSameFamily);
		}

		// The candidate's own version is skipped, so an item is never reported as a branch of
		// itself.
		for (ENOVersioningVersion version : listversion) {
			if (!candidateId.equals(version.getPhysicalId())) {

				if (pointedId.equals(version.getPhysicalId())) {

					List predVersionGraph = version.getPrimaryVersionGraph();
					// Only the first entry of the primary predecessor graph is checked; a version
					// with no predecessor (the first of the graph) is not a branch.
					ENOVersioningAncestor predVersion = null == predVersionGraph || predVersionGraph.isEmpty() ? null : (ENOVersioningAncestor) predVersionGraph.get(0);
					// Only a STUDY relation to the predecessor marks a branch; any other relation
					// leaves the result false.
					if (null != predVersion && ENOVersioningSemanticRelationType.STUDY == predVersion.getType()) {
						isItemBranchOfPointedScope = true;
						break;
					}


				}
			}
		}

		return isItemBranchOfPointedScope;

	}

}
