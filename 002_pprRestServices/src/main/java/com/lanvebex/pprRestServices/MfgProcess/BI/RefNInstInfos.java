package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.util.ENOVersioningAncestor;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.PathWithSelect;
import matrix.db.PathWithSelectList;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class RefNInstInfos {

	public static final String _SEL_PATHS_PATH_ID = "paths.path.id";
	public static final String _SR = "SemanticRelation";
	public static final String _SRTarget = _SR + "|PLM_ImplementLink_TargetReference3";
	public static final String _ID = "id";
	public static final String _VAL = "value";
	public static final String _ATTRIBUTE_ROLE_SEMANTICS = "attribute[RoleSemantics]";

	/**
	 * Gets the pointed through paths of the given business objects for the given
	 * relationship type by EMX API.
	 * 
	 * @param context        the service context
	 * @param ids            the business object physical IDs
	 * @param sRelationships the relationship type, or "SemanticRelation|" followed by a role
	 * @return for each given id, the list of pointedThrough paths matching the relationship type
	 * @throws MatrixException the matrix exception
	 */
	public static Map<String, List<List<Map<String, Object>>>> getPointedThroughPath_fromBusinessObjectsMap(
			Context context, List<String> ids, String sRelationships) throws MatrixException {

		// Select
		StringList sListSelBusiness = new StringList();
		sListSelBusiness.add(_SEL_PATHS_PATH_ID);
		sListSelBusiness.add("physicalid");

		// Fetch
		BusinessObjectWithSelectList oBOSL = BusinessObject.getSelectBusinessObjectData(context,
				ids.toArray(new String[0]), sListSelBusiness, false);
		List<String> pathIdsList = new ArrayList<String>();
		Map<String, String> mapPathId_PID = new HashMap<String, String>();
		BusinessObjectWithSelect oBaseObject;
		StringList physicalIds;
		StringList pathIds;
		for (Iterator<BusinessObjectWithSelect> iterator = oBOSL.iterator(); iterator.hasNext();) {
			oBaseObject = iterator.next();
			pathIds = oBaseObject.getSelectDataList(_SEL_PATHS_PATH_ID);
			physicalIds = oBaseObject.getSelectDataList("physicalid");
			if (pathIds != null) {
				for (int i = 0; i < pathIds.size(); i++) {
					String pathId = pathIds.get(i);
					pathIdsList.add(pathId);
					// Each path ID is mapped to the physical ID of the object that owns it; the
					// result map is keyed by these physical IDs, so callers must pass physical IDs
					// in ids for the lookup further down to match. If the same path ID shows up
					// under two objects, the later one wins.
					mapPathId_PID.put(pathId, physicalIds.get(0));
				}
			}
		}

		// rel types
		boolean isSemanticRelationship = false;
		String semanticRelationshipName = null;
		if (sRelationships.contains(_SR)) {
			// Skips the separator character after "SemanticRelation", so
			// "SemanticRelation|PLM_ImplementLink_TargetReference3" yields the role
			// "PLM_ImplementLink_TargetReference3". The test is contains, not startsWith, so any
			// string holding "SemanticRelation" is cut at that fixed length.
			semanticRelationshipName = sRelationships.substring(_SR.length() + 1);
			isSemanticRelationship = true;
		}

		// Select
		StringList sListSelPath = new StringList();
		sListSelPath.add("type");
		sListSelPath.add(_VAL);
		sListSelPath.add(_ID);
		if (isSemanticRelationship) {
			// The role attribute is only selected for semantic relations, so sListRoleSemantics
			// stays null in the other branch and must not be read there.
			sListSelPath.add(_ATTRIBUTE_ROLE_SEMANTICS);
		}

		// Fetch
		Map<String, List<List<Map<String, Object>>>> instances = new HashMap<String, List<List<Map<String, Object>>>>();
		// With no paths at all, the method returns an empty map, not a map holding empty lists for
		// each id. Callers must cope with missing keys.
		if (pathIdsList.size() > 0) {
			PathWithSelectList oPSL = Path.getSelectPathData(context, pathIdsList.toArray(new String[0]), sListSelPath,
					false);

			// Every requested id is given an empty list up front, so ids with no matching path
			// still appear in the result when at least one path exists.
			for (int i = 0; i < ids.size(); i++) {
				List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();
				instances.put(ids.get(i), list);
			}

			PathWithSelect oPS;
			StringList pathIdsAssociatedToInstance;
			StringList types;
			StringList values;
			StringList sListRoleSemantics = null;
			for (Iterator<PathWithSelect> iterator = oPSL.iterator(); iterator.hasNext();) {
				oPS = iterator.next();
				pathIdsAssociatedToInstance = oPS.getSelectDataList(_ID);
				types = oPS.getSelectDataList("type");
				values = oPS.getSelectDataList(_VAL);
				if (isSemanticRelationship) {
					sListRoleSemantics = oPS.getSelectDataList(_ATTRIBUTE_ROLE_SEMANTICS);
				}
				for (int i = 0; null != types && i < types.size(); i++) {
					String pathIdAssociatedToInstance = pathIdsAssociatedToInstance.get(i);
					List<Map<String, Object>> path = new ArrayList<Map<String, Object>>();
					String type = null;
					if (isSemanticRelationship) {
						// For semantic relations, matching uses the RoleSemantics value of each
						// path, not its type. The lists are read by the same index i, so they are
						// taken to be aligned.
						type = sListRoleSemantics.get(i);
					} else {
						type = types.get(i);
					}
					// A type equal to the full argument also matches, so a caller may pass either
					// a plain relationship type or a role-qualified string.
					if (type.equalsIgnoreCase(sRelationships)
							|| (isSemanticRelationship && type.equalsIgnoreCase(semanticRelationshipName))) {
						String value = values.get(i);
						// Path values are split on '^'. Segment 0 is skipped, and each later
						// segment becomes one path element. For example, "x^a,b,c,d,e,f" gives one
						// element with kind a, type b and physicalid c.
						String[] values_for_path = value.split("\\^");

						// Path elements after the first segment:
						// "[kind],[type],[physicalid],[logicalid],[majorid],[proxystamp]"
						String[] param;
						for (int j = 1; j < values_for_path.length; j++) {
							param = values_for_path[j].split(",");
							Map<String, Object> map = new HashMap<String, Object>(2);
							map.put("physicalid", param[2]);
							map.put("logicalid", param[3]);
							map.put("majorid", param[4]);
							map.put("type", param[1]);
							map.put("proxystamp", param[5]);
							// The kind token must be one BaseKind.fromString accepts. Each segment
							// needs at least six comma separated fields, or the index access
							// throws.
							map.put("kind", BaseKind.fromString(param[0]).toString());
							path.add(map);
						}
						// The result list is found through the owning object's physical ID. If
						// that ID was not among the given ids, get returns null and the add
						// throws.
						List<List<Map<String, Object>>> get = instances.get(mapPathId_PID.get(pathIdAssociatedToInstance));
						get.add(path);
					}
				}
			}
		}
		return instances;
	}

	/**
	 * This getRevisionAndBranchePIDs method takes physical id as input and fetches
	 * the revision and branches using Versioning API
	 *
	 * @param context    the ENOVIA Context
	 * @param objectPid  physical id for which we need to fetch
	 * @param branchPids collection of branch PIDs
	 * @param revPids    collection of revision PIDs
	 */
	public static void getRevisionAndBranchePIDs(WebServiceContext context, String objectPid, List<String> branchPids,
			List<String> revPids) {
		try {
			context.getLogContext().println(
					"RefNInstInfos::getRevisionAndBranchePIDs for " + objectPid + " Started", XLogger.Level.DEBUG);

			List<ENOVersioningVersion> versionGraph = VersioningFactory.getVersioningServices()
					.getGraph(context.getContext(), objectPid);

			List<ENOVersioningVersion> revisions = new ArrayList<ENOVersioningVersion>();
			// Nodes are sorted by their first primary ancestor link. EVOLUTION marks a revision
			// and STUDY marks a branch. Any other type is dropped.
			if (!versionGraph.isEmpty()) {
				for (ENOVersioningVersion nodeInfo : versionGraph) {

					List<ENOVersioningAncestor> primaryVersionGraph = nodeInfo.getPrimaryVersionGraph();
					if (primaryVersionGraph == null) {
						// A node with no primary version graph has no ancestor, so it counts as a
						// revision. This keeps the root of the lineage in revPids.
						revisions.add(nodeInfo); // This is a source revision
						continue;
					}
					// Only the first ancestor is checked. An empty, non-null list would throw
					// here.
					ENOVersioningSemanticRelationType semanticTypeForSelectedLineageNodeID = primaryVersionGraph.get(0)
							.getType();

					if (semanticTypeForSelectedLineageNodeID == ENOVersioningSemanticRelationType.EVOLUTION) {
						revisions.add(nodeInfo);
					} else if (semanticTypeForSelectedLineageNodeID == ENOVersioningSemanticRelationType.STUDY) {
						branchPids.add(nodeInfo.getPhysicalId());
					}
				}
			}

			if (!revisions.isEmpty()) {
				// Revisions are output in major order. Branches keep the order the graph returned
				// them in.
				Collections.sort(revisions, Comparator.comparing(ENOVersioningVersion::getMajorOrder));
				for (ENOVersioningVersion revision : revisions) {
					revPids.add(revision.getPhysicalId());
				}
			}

			context.getLogContext().println(
					"RefNInstInfos::getRevisionAndBranchePIDs revisions for " + objectPid + " are "
							+ JsonUtil.prettyString(new ArrayList<String>(revPids)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::getRevisionAndBranchePIDs branches for " + objectPid + " are "
							+ JsonUtil.prettyString(new ArrayList<String>(branchPids)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::getRevisionAndBranchePIDs for " + objectPid + " Completed", XLogger.Level.DEBUG);

		} catch (ENOVersioningException e) {
			context.getLogContext().println(
					"RefNInstInfos::getRevisionAndBranchePIDs error while fetching", XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
	}

	/**
	 * This fetchCandidateObjectsUsingVersioningAPI method takes pointedobject
	 * physical and other info as input and fetches
	 * the revision and branches using Versioning API and return them
	 *
	 * @param context          the ENOVIA context
	 * @param iPointedObjPID   pointed object physical ID
	 * @param iPointedObjLID   pointed object logical ID
	 * @param iPointedObjType  pointed object type name
	 * @param candidatePIDList Candidate list means only fetch revision or branches
	 *                         which is present here
	 * @param options          optional settings; "isInstanceNull" also keeps the pointed object itself
	 * @return candidates list with nature of candidate
	 */
	public static Map<String, String> fetchCandidateObjectsUsingVersioningAPI(WebServiceContext context,
			String iPointedObjPID, String iPointedObjLID, String iPointedObjType, List<String> candidatePIDList,
			Map<String, Object> options) {
		Map<String, String> candidates = new HashMap<String, String>();
		// The option must hold a Boolean when present. If its value is null, the comparison with
		// true unboxes it and throws, which the catch below turns into an empty or partial result.
		Boolean isInstanceNull = options != null && options.containsKey("isInstanceNull")
				? (Boolean) options.get("isInstanceNull")
				: false;
		try {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateObjectsUsingVersioningAPI  Started",
					XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjPID :" + iPointedObjPID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjLID :" + iPointedObjLID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjType :" + iPointedObjType, XLogger.Level.DEBUG);

			List<String> branchPids = new ArrayList<String>();
			List<String> revPids = new ArrayList<String>();

			getRevisionAndBranchePIDs(context, iPointedObjPID, branchPids, revPids);

			for (String bpid : branchPids) {
				if (candidatePIDList.contains(bpid)) {
					// Branches are written first, so a PID that is both a branch and a revision
					// ends up labelled as a revision.
					candidates.put(bpid, BIConstants.CandidateRelation.ReplacedByBranch.toString());
				}
			}
			for (String rpid : revPids) {
				// The pointed object is normally left out of the candidates, because it is listed
				// among its own revisions. It is only kept when the caller sets isInstanceNull.
				if (!iPointedObjPID.equalsIgnoreCase(rpid) && candidatePIDList.contains(rpid)) { // Candidate can be due to Revision
					candidates.put(rpid, BIConstants.CandidateRelation.ReplacedByRevision.toString());
				} else if (iPointedObjPID.equalsIgnoreCase(rpid) && candidatePIDList.contains(rpid)
						&& isInstanceNull == true) { // Candidate is same pointed object if instance is null
					candidates.put(rpid, BIConstants.CandidateRelation.ReplacedByRevision.toString());
				}
			}
			context.getLogContext().println(
					"Candidates are : " + JsonUtil.prettyString(new HashMap<String, String>(candidates)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateObjectsUsingVersioningAPI  Completed",
					XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateObjectsUsingVersioningAPI error while fetching",
					XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return candidates;
	}
	
	/**
	 * This fetchCandidateRefObjectsUsingQuery method takes pointedobject
	 * physical and other info as input and fetches
	 * the all possible objects using a Query and return CANDIDATES
	 *
	 * @param context          the ENOVIA context
	 * @param iPointedObjPID   pointed object physical ID
	 * @param iPointedObjLID   pointed object logical ID
	 * @param iPointedObjType  pointed object type name
	 * @param candidatePIDList Candidate list means only return object which is present here
	 * @return candidates other than the pointed object, each with relation None
	 */
	public static Map<String, String> fetchCandidateRefObjectsUsingQuery(WebServiceContext context,
			String iPointedObjPID, String iPointedObjLID, String iPointedObjType, List<String> candidatePIDList) {
		
		Map<String, String> candidates = new HashMap<String, String>();
		QueryIterator queryIterator = null;
		try {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateRefObjectsUsingQuery  Started",
					XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjPID :" + iPointedObjPID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjLID :" + iPointedObjLID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjType :" + iPointedObjType, XLogger.Level.DEBUG);
			// The LID goes straight into a single-quoted where literal, so a quote in it would end
			// the literal early. The check throws, and the catch below then returns an empty map.
			checkQuotedValue(iPointedObjLID);
			
			Query query = new Query();
			
			query.setBusinessObjectType(iPointedObjType);
			query.setVaultPattern("*");
			query.setWhereExpression(
					"logicalid matchlist '" + iPointedObjLID + "' ','");
		
			StringList selectables = new StringList();
			selectables.add("physicalid");
			selectables.add("logicalid");
			selectables.add("type");
			queryIterator = query.getIterator(context.getContext(), selectables, (short) 0);
			BusinessObjectWithSelect bows = null;
			while (queryIterator.hasNext()) {
				bows = (BusinessObjectWithSelect) queryIterator.next();
				String bowsPID = bows.getSelectData("physicalid");
				if (!iPointedObjPID.equalsIgnoreCase(bowsPID) && candidatePIDList.contains(bowsPID)) {
					candidates.put(bowsPID, BIConstants.CandidateRelation.None.toString());
				}
			}
			// The iterator is only closed on the normal path. If an exception is thrown mid-loop,
			// it stays open.
			queryIterator.close();
			context.getLogContext().println(
					"Candidates are : " + JsonUtil.prettyString(new HashMap<String, String>(candidates)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateRefObjectsUsingQuery  Completed",
					XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateRefObjectsUsingQuery error while fetching",
					XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return candidates;
	}
	
	/**
	 * This fetchCandidateInstObjectsForUsagePointUsingQuery method takes pointedobject
	 * physical and other info as input and fetches
	 * the all possible instance objects using a Query and return CANDIDATES (possible point to )
	 *
	 * @param context          the ENOVIA context
	 * @param iPointedObjPID   pointed object physical ID
	 * @param iPointedObjLID   pointed object logical ID
	 * @param candidateLength  number of leading path entries dropped from a candidate path
	 * @param relationshipType pointed relationship type name
	 * @param candidatePIDList Candidate list means only return object which is present here
	 * @param pathPIDMap       candidate physical ID to its comma separated paths
	 * @return candidate paths, each with relation None
	 */
	public static Map<String, String> fetchCandidateInstObjectsForUsagePointUsingQuery(WebServiceContext context,
			String iPointedObjPID, String iPointedObjLID, int candidateLength,String relationshipType ,
			List<String> candidatePIDList, Map<String, List<String>> pathPIDMap) {
		
		Map<String, String> candidates = new HashMap<String, String>();
		RelationshipQueryIterator queryIterator = null;
		try {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateInstObjectsForUsagePointUsingQuery  Started",
					XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjPID :" + iPointedObjPID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjLID :" + iPointedObjLID, XLogger.Level.DEBUG);
			checkQuotedValue(iPointedObjLID);
			
			RelationshipQuery query = new RelationshipQuery();
			
			query.setRelationshipType(relationshipType);
			query.setVaultPattern("*");
			query.setWhereExpression(
					"logicalid matchlist '" + iPointedObjLID + "' ','");
		
			StringList selectables = new StringList();
			selectables.add("physicalid");
			selectables.add("logicalid");
			selectables.add("type");
			// Here the iterator is fetched in pages of 20, while the reference query above passes
			// 0.
			queryIterator = query.getIterator(context.getContext(), selectables, (short) 20);
			RelationshipWithSelect rowsObj = null;
			while (queryIterator.hasNext()) {
				rowsObj = (RelationshipWithSelect) queryIterator.next();
				String rowsPID = rowsObj.getSelectData("physicalid");
				if (candidatePIDList.contains(rowsPID)) {
					
					// Each matching PID must be a key in pathPIDMap with at least one path, or
					// this throws. Only the first path is used.
					List<String> pathList = pathPIDMap.get(rowsPID);
					List<String> arr = Arrays.asList(pathList.get(0).split(","));
					// When the path has exactly candidateLength entries, it is kept whole.
					// Otherwise the first candidateLength entries are dropped, so "a,b,c,d" with
					// length 2 gives "c,d". If the path is shorter than candidateLength, subList
					// throws.
					if( arr.size() == candidateLength) {
						candidates.put(pathList.get(0), BIConstants.CandidateRelation.None.toString());
					} else {
						candidates.put(String.join( ",",arr.subList(candidateLength, arr.size())), BIConstants.CandidateRelation.None.toString());
					}
				
				}
			}
			queryIterator.close();
			context.getLogContext().println(
					"Candidates are : " + JsonUtil.prettyString(new HashMap<String, String>(candidates)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateInstObjectsForUsagePointUsingQuery  Completed",
					XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateInstObjectsForUsagePointUsingQuery error while fetching",
					XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return candidates;
	}
	
	/**
	 * This fetchCandidateInstObjectsUsingQuery method takes pointedobject
	 * physical and other info as input and fetches
	 * the all possible instances using a Query and return CANDIDATES
	 *
	 * @param context          the ENOVIA context
	 * @param iPointedObjPID   pointed object physical ID
	 * @param iPointedObjLID   pointed object logical ID
	 * @param relationshipType pointed relationship type name
	 * @param candidatePIDList Candidate list means only return object which is present here
	 * @return physical IDs of the matching candidate instances
	 */
	public static Set<String> fetchCandidateInstObjectsUsingQuery(WebServiceContext context,
			String iPointedObjPID, String iPointedObjLID, String relationshipType, List<String> candidatePIDList) {
		
		Set<String> candidates = new LinkedHashSet<String>();
		RelationshipQueryIterator queryIterator = null;
		try {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateInstObjectsUsingQuery  Started",
					XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjPID :" + iPointedObjPID, XLogger.Level.DEBUG);
			context.getLogContext().println("iPointedObjLID :" + iPointedObjLID, XLogger.Level.DEBUG);
			checkQuotedValue(iPointedObjLID);
		
			
			RelationshipQuery query = new RelationshipQuery();
			
			query.setRelationshipType(relationshipType);
			query.setVaultPattern("*");
			query.setWhereExpression(
					"logicalid matchlist '" + iPointedObjLID + "' ','");
		
			StringList selectables = new StringList();
			selectables.add("physicalid");
			selectables.add("logicalid");
			selectables.add("type");
			queryIterator = query.getIterator(context.getContext(), selectables, (short) 20);
			RelationshipWithSelect rowsObj = null;
			while (queryIterator.hasNext()) {
				rowsObj = (RelationshipWithSelect) queryIterator.next();
				String rowsPID = rowsObj.getSelectData("physicalid");
				
				if (candidatePIDList.contains(rowsPID)) {
					// A PID the query returns repeatedly is kept once, in the order first returned.
					candidates.add(rowsPID);
				}	
			}
			
			queryIterator.close();
			context.getLogContext().println(
					"Candidates are : " + JsonUtil.prettyString(new ArrayList<String>(candidates)),
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateInstObjectsUsingQuery  Completed",
					XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateRefObjectsUsingQuery error while fetching",
					XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return candidates;
	}
	
	/**
	 * This fetchCandidateOccInstObjectsUsingQuery method takes pointedobject
	 * physical and other info as input and fetches
	 * the all possible Occurrences using a Query
	 *
	 * @param context            the ENOVIA context
	 * @param iPointedObjPIDList pointed object physical IDs
	 * @param iPointedObjLIDList pointed object logical IDs
	 * @param relationshipType   pointed relationship type name
	 * @param candidatePIDList   Candidate list means only return object which is present here
	 * @return candidates occurrences chain
	 */
	public static List<String> fetchCandidateOccInstObjectsUsingQuery(WebServiceContext context,
			List<String> iPointedObjPIDList, List<String> iPointedObjLIDList, String relationshipType, List<String> candidatePIDList) {
		
		String candidateChain = null;
		List<String> candidates = new ArrayList<String>();
		List<String> tempCandidates = new ArrayList<String>();
		boolean everyPointedFound = true;
		RelationshipQueryIterator queryIterator = null;
		try {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateOccInstObjectsUsingQuery  Started",
					XLogger.Level.DEBUG);
			// An empty list makes this size() - 1 index throw before any query runs, so the result
			// is an empty list.
			context.getLogContext().println("last iPointedObjPIDs :" + iPointedObjPIDList.get(iPointedObjPIDList.size() - 1), XLogger.Level.DEBUG);
			context.getLogContext().println("last iPointedObjLIDs :" + iPointedObjLIDList.get(iPointedObjLIDList.size() - 1), XLogger.Level.DEBUG);
		
			for (String iPointedObjLID : iPointedObjLIDList) {
				// A quote in any LID stops the whole chain, not just that one entry.
				int hits = 0;
				checkQuotedValue(iPointedObjLID);
				
				RelationshipQuery query = new RelationshipQuery();
				
				query.setRelationshipType(relationshipType);
				query.setVaultPattern("*");
				query.setWhereExpression(
						"logicalid matchlist '" + iPointedObjLID + "' ','");
			
				StringList selectables = new StringList();
				selectables.add("physicalid");
				selectables.add("logicalid");
				selectables.add("type");
				
				queryIterator = query.getIterator(context.getContext(), selectables, (short) 20);
				RelationshipWithSelect rowsObj = null;
				while (queryIterator.hasNext()) {
					rowsObj = (RelationshipWithSelect) queryIterator.next();
					String rowsPID = rowsObj.getSelectData("physicalid");
					
					if (candidatePIDList.contains(rowsPID)) {
						// All hits from all LIDs go into one flat list, in LID order.
						tempCandidates.add(rowsPID);
						hits++;
						
					}	
				}
				queryIterator.close();
				if (hits != 1) {
					everyPointedFound = false;
				}
			}
			// A chain is only returned when every pointed object found a candidate
			if(everyPointedFound && iPointedObjLIDList.size() == tempCandidates.size()){
				candidateChain = String.join(",", tempCandidates);
				candidates.add(candidateChain);
			}
			
			
			context.getLogContext().println(
					"Candidates are : " + candidateChain,
					XLogger.Level.DEBUG);
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateOccInstObjectsUsingQuery  Completed",
					XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::fetchCandidateOccInstObjectsUsingQuery error while fetching",
					XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return candidates;
	}

	/**
	 * This getRefPIDFromInstPID method takes instance physical ID fetch it's
	 * reference objects PID and return that value
	 *
	 * @param context          the ENOVIA context
	 * @param instPID          instance physical ID
	 * @param instLID          instance logical ID, only logged
	 * @return referencePID returns the Connections Reference Physical ID
	 */
	public static String getRefPIDFromInstPID(WebServiceContext context, String instPID, String instLID) {
		String referencePID = null;
		try {
			context.getLogContext().println("RefNInstInfos::getRefPIDFromInstPID  Started", XLogger.Level.DEBUG);
			context.getLogContext().println("instancePID :" + instPID, XLogger.Level.DEBUG);
			context.getLogContext().println("instanceLID :" + instLID, XLogger.Level.DEBUG);

			// Only IDs that resolve to a connection are looked up. For anything else, the method
			// returns null, just as it does on error.
			if (NavBusUtil.isValidPID(context, instPID, BaseKind.connection)) {
				referencePID = NavBusUtil.getRefIDFromPID(context, instPID);
			} else {
				context.getLogContext().println("Provided instance doen't exists", XLogger.Level.DEBUG);
			}
			context.getLogContext().println("ReferencePID is  :" + referencePID, XLogger.Level.DEBUG);
			context.getLogContext().println("RefNInstInfos::getRefPIDFromInstPID  Completed", XLogger.Level.DEBUG);

		} catch (Exception e) {
			context.getLogContext().println(
					"RefNInstInfos::getRefPIDFromInstPID error while fetching", XLogger.Level.DEBUG);
			context.getLogContext().println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
		return referencePID;
	}

	/**
	 * Ensures a value can be placed inside a single-quoted where-expression literal.
	 *
	 * @param value the value to check
	 */
	private static void checkQuotedValue(String value) {
		// A null value passes this check and is concatenated into the expression as the text
		// "null".
		if (value != null && value.indexOf('\'') >= 0) {
			throw new IllegalArgumentException("Invalid logical ID: " + value);
		}
	}
}
