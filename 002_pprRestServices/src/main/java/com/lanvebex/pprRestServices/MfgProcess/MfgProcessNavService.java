package com.lanvebex.pprRestServices.MfgProcess;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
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

public class MfgProcessNavService{

	private static final String _SEL_PATHS_PATH_ID = "paths.path.id";
	private static final String SEMANTIC_RELATION = "SemanticRelation";
	private static final String ID_KEY = "id";

	private static final String PID_KEY = "physicalid";
	private static final String LID_KEY = "logicalid";
	private static final String MID_KEY = "majorid";
	private static final String USTAMP_KEY = "proxystamp";
	private static final String TYPE_KEY = "type";
	private static final String VALUE_KEY = "value";
	private static final String _ATTRIBUTE_ROLE_SEMANTICS = "attribute[RoleSemantics]";
	private static final String ATTR_KIND = "kind";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_PHYSICALID = "physicalid";
	private static final String ATTR_LOGICALID = "logicalid";
	private static final String ATTR_PROXYSTAMP = "proxystamp";
	private static final String ATTR_TOPHYSICALID = "to.physicalid";
	private static final String ATTR_FROMPHYSICALID = "from.physicalid";
	private static final String SEMANTIC_TARGET_REFERENCE = SEMANTIC_RELATION + "|PLM_ImplementLink_TargetReference3";

	public static List<LinkRelationInformation> getMfgProcessesScopeLinksRelInfo(WebServiceContext context, List<String> pids,
			boolean[] namepaths) throws Exception {
		context.getLogContext().println("Start getSystemScopeLinksRelInfo", XLogger.Level.DEBUG);
		List<LinkRelationInformation> rels = new ArrayList<>();

		try {
			IPLMDictionaryPublicClassItf iClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
			ICommonImplementLinkNavigationItf iFunc = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
			INavBusObject objNav;

			List<List<INavBus>> iList2;
			List<LinkRelationInformation> iList3;

			if (pids.size() > 0) {
				// get MfgItem and test pids
				List<? extends INavBus> iListMfgProcess = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, pids);
				if (iListMfgProcess.size() > 0) {

					// get same MfgItem scope
					// Map key is pid of mfgitem
					Map<String, INavBus> iMapMfgItemScopes = new LinkedHashMap<>();
					String strPID;

					// List of MfgItem on which the implement link is starting to add to the list
					List<INavBus> iListMfgItemFrom = new ArrayList<INavBus>();
					// get the implement link from the mfgprocess
					for (int i = 0, iCount = iListMfgProcess.size(); i < iCount; ++i) {
						objNav = (INavBusObject) iListMfgProcess.get(i);

						if (objNav != null) {
							strPID = NavBusUtil.getPIDFromNavBus(objNav);

							if (strPID != null && !strPID.isEmpty()) {
								iList2 = iFunc.getImplLinksFromImplementingReference(context.getContext(), iClassItf, Arrays.asList(objNav));

								// Only the first list and its first link are used for each
								// process; a process without a link is stored as null so that
								// every input pid keeps its place in the map.
								if ((iList2 != null) && (iList2.get(0).size() > 0)) {
									// save existing links with the pid
									iMapMfgItemScopes.put(strPID, iList2.get(0).get(0));

									iListMfgItemFrom.add(iList2.get(0).get(0));
								} else {
									// store null link here anyway to not break array size data
									iMapMfgItemScopes.put(strPID, null);
								}
							} else {
								throw new CommonWebException(
										"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
							}
						} else {
							throw new CommonWebException("[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
						}

					} // end for i

					if (iListMfgItemFrom.size() > 0) {

						// list of pid of mfgItem from - used to get the path
						List<String> iListMfgItemFromPID = NavBusUtil.getPIDsFromListOfNavBus(iListMfgItemFrom);

						if (iListMfgItemFromPID.size() > 0) {

							// get the options for the IScL service
							boolean[] options = { true, true, false };

							iList3 = iFunc.getImplementedFromListOfLinks(context.getContext(), iListMfgItemFrom, options);

							if (iList3.size() > 0) {

								// get mfgItem People scope
								Map<String, List<List<List<INavBus>>>> iMapMfgItemScopeCandidates = new LinkedHashMap<>();
								Map<String, List<List<Map<String, Object>>>> listMfgItemPeopleScopePaths = getPointedThroughPath_fromBusinessObjectsMap(
										context.getContext(), iListMfgItemFromPID, SEMANTIC_TARGET_REFERENCE);

								if (listMfgItemPeopleScopePaths.size() > 0) {

									// loop on paths get for mfgItem
									for (int i = 0, ps = iListMfgItemFromPID.size(); i < ps; ++i) {
										String strKey = iListMfgItemFromPID.get(i);

										// Get data for this mfgItem
										if (listMfgItemPeopleScopePaths.containsKey(strKey)) {
											List<List<Map<String, Object>>> listActualPaths = listMfgItemPeopleScopePaths.get(strKey);
											int size = listActualPaths.size();

											// Only an item with exactly one scope path is used;
											// zero or several paths give no candidates for it.
											if (size == 1) {
												// Loop for all scope paths
												for (int j = 0; j < size; j++) {
													// List on path
													List<Map<String, Object>> listActualPath = listActualPaths.get(j);
													int lg = listActualPath.size();

													// path verification
													for (int lp = 0; lp < lg; lp++) {
														Map<String, Object> objPathElem = listActualPath.get(lp);
														// element of path
														if (objPathElem.containsKey(PID_KEY) && objPathElem.containsKey(TYPE_KEY)
																&& objPathElem.containsKey(ATTR_KIND)) {
															// pass any potential candidate bus item into the map
															iMapMfgItemScopeCandidates.put(strKey,
																	getSLCandidateReroutePaths(context, objPathElem));
														} // end if path id is pathelem
													} // end for lp path verification
												} // end loop on scope paths
											} // end if size == 1
										} // end if paths contain the mfgItem
									} // end for keys

									if (iMapMfgItemScopeCandidates.size() > 0) {

										int inc = 0;

										// now for each link on pid, we return the list on the scope on received pids
										for (int i = 0, ax = pids.size(); i < ax; i++) {

											// Lookup by the input pid; pids with no link give null
											// and add a null result entry.
											objNav = (INavBusObject) iMapMfgItemScopes.get(pids.get(i));

											if (objNav == null) {
												rels.add(null);
											} else {
												strPID = NavBusUtil.getPIDFromNavBus(objNav);

												// iList3 is consumed in order with a separate
												// counter that advances for every linked process,
												// so it lists link information in the same order
												// as the links.
												LinkRelationInformation iDataFromLink = iList3.get(inc);
												++inc;

												// verify there is a path for bus item
												if (iMapMfgItemScopeCandidates.containsKey(strPID) && iDataFromLink != null) {
														// the from/to link information for the pointed reference got from pids
														// value of path for actual mfgItem
														// the object of our objType we check with scope selectors
														rels.add(new LinkRelationInformation(iDataFromLink.getPointedObjects(), // NOSONAR
																iDataFromLink.getStatusIsSolved(), iDataFromLink.getStatusIsSynchronized(),
																iMapMfgItemScopeCandidates.get(strPID), iDataFromLink.getRole()));
												} else {
													rels.add(null);
												} // end if candidates contains key starting mfgitem
											} // end else obj navbus is not null
										} // end for i path of first objects
									} else {
										throw new CommonWebException(
												"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
									} // end if size of map iMapMfgItemScopeCandidates > 0

								} // end if listMfgItemPeopleScopePaths.size() > 0
								else {
									throw new CommonWebException(
											"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
								}
							} else {
								throw new CommonWebException(
										"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
							}

						} else {
							throw new CommonWebException(
									"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
						}
					} // end if iListMfgItemFrom size > 0
					else {
						throw new CommonWebException(
								"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
					}

				} else {
					throw new CommonWebException(
							"[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
				}
			} else {
				throw new CommonWebException("[getMfgProcessesScopeLinksRelInfo] - One of the input arguements is null or of unexpected size");
			} // end if pids size > 0

		} // end try
		catch (Exception e) {
			// Any failure, including the input checks above, ends in a null result instead of an
			// exception.
			return null;
		}

		context.getLogContext().println("End getMfgItemScopeLinksRelInfo", XLogger.Level.DEBUG);
		return rels;
	}

	public static List<LinkRelationInformation> getMfgProcessesImplementLinksRelInfo(WebServiceContext context, List<String> pids, boolean[] namepaths)
			throws Exception {

		context.getLogContext().println("Start getMfgProcessesImplementLinksRelInfo", XLogger.Level.DEBUG);

		//
		// POSSIBLE RESULT
		//
		List<LinkRelationInformation> returnList = new ArrayList<>();
		try {

			//
			// DICTIONARY
			//
			IPLMDictionaryPublicItf navDicoObj = new IPLMDictionaryPublicFactory().getDictionary();
			//
			// Implement link service
			//
			ICommonImplementLinkNavigationItf navImpl = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();

			//
			// Check input
			//
			if (pids.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}

			//
			// Get navibus from pids
			//
			List<? extends INavBus> navBuses = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, pids);
			if (navBuses.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}
			// Map according pid to associate the correct bus item to the
			// right element
			Map<String, INavBus> mapPIDBusItem = new LinkedHashMap<>();
			// List of instance implementing mfd processes
			List<INavBus> listInstances = new ArrayList<INavBus>();

			//
			// get all instance linked to the process
			//
			IPLMDictionaryPublicClassItf aClass = navDicoObj.getClass(context.getContext(), "MfgProductionPlanning");
			for (int i = 0; i < navBuses.size(); i++) {
				INavBusConnection objNavBus = (INavBusConnection) navBuses.get(i);

				if (objNavBus != null) {
					String pid = NavBusUtil.getPIDFromNavBus(objNavBus);

					if (pid != null && !pid.isEmpty()) {
						//
						// get the implementation link between instance and process
						//
						List<INavBus> linksImpl = navImpl.getImplLinksFromPathOfInstancesImplementing(context.getContext(), aClass, Arrays.asList(objNavBus));

						// A process with no implementing instance is stored as null so its place
						// among the input pids is kept.
						if (linksImpl.size() <= 0) {
							// store null value
							mapPIDBusItem.put(pid, null);
						} else {
							// the instance originating the link
							INavBusObject obj = (INavBusObject) linksImpl.get(0);

							listInstances.add(obj);

							// store bus objet to get pid
							mapPIDBusItem.put(pid, obj);

						}
					} else {
						throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
					}

				} else {
					throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
				}
			}

			// When no process has an implementing instance the method returns null instead of a
			// list of nulls.
			if (listInstances.size() == 0) {
				return null;
			}

			//
			// Use of the implement service to get link relation information
			//
			boolean[] options = { true, true, false };

			List<LinkRelationInformation> iListLink = navImpl.getImplementedFromListOfLinks(context.getContext(), listInstances, options);
			if (iListLink.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}
			// get list of pid of MfgItem which we search instances
			List<String> listPIDInstances = NavBusUtil.getPIDsFromListOfNavBus(listInstances);

			if (listPIDInstances.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}

			// get instance plan scope
			Map<String, List<List<List<INavBus>>>> iMapPlanningPathsInstance = new LinkedHashMap<>();
			Map<String, List<List<Map<String, Object>>>> listInstancePaths = getPointedThroughPath_fromBusinessObjectsMap(context.getContext(),
					listPIDInstances, SEMANTIC_TARGET_REFERENCE);

			if (listInstancePaths.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}

			// loop on paths get for Instance
			for (int i = 0, i2 = listPIDInstances.size(); i < i2; ++i) {
				String strKey = listPIDInstances.get(i);

				// Get data for this Instance
				if (listInstancePaths.containsKey(strKey)) {
					List<List<Map<String, Object>>> listActualPaths = listInstancePaths.get(strKey);
					int size = listActualPaths.size();

					// Only an instance with exactly one planning path is used.
					if (size == 1) {
						// Loop for all scope paths
						for (int j = 0; j < size; j++) {
							// List on path
							List<Map<String, Object>> listActualPath = listActualPaths.get(j);
							// path verification
							List<String> listPathPids = new ArrayList<String>();
							int lg = listActualPath.size();

							for (int lp = 0; lp < lg; lp++) {
								Map<String, Object> objPathElem = listActualPath.get(lp);
								if ((objPathElem.containsKey(PID_KEY)) && (objPathElem.containsKey(TYPE_KEY))) {
									// mandatory to get kind even if we do not use it
									if (objPathElem.containsKey(ATTR_KIND)) {
										String strPathPid = (String) objPathElem.get(PID_KEY);
										// Pids are gathered once each, in path order, for the
										// successor matching in getILCandidateReroutePaths.
										if (!listPathPids.contains(strPathPid)) {
											listPathPids.add(strPathPid);
										}
									} // end if ATTR_KIND
								} // end if path id is pathelem
							} // end for lp path verification

							// call checker in order to get possible paths for Instance
							List<List<List<INavBus>>> primaryIO = getILCandidateReroutePaths(context, listActualPath, listPathPids);

							iMapPlanningPathsInstance.put(strKey, primaryIO);

						} // end loop on scope paths
					} // end if size == 1
				} // end if paths contain the Instance

			} // end for keys

			if (iMapPlanningPathsInstance.size() <= 0) {
				throw new CommonWebException("[getMfgProcessesImplementLinksRelInfo] - One of the input arguements is null or of unexpected size");
			}

			int inc = 0;

			//
			// now for each link on pid, we return the list on the scope on received pids
			//
			for (int i = 0, ax = pids.size(); i < ax; ++i) {

				INavBusObject objItem = (INavBusObject) mapPIDBusItem.get(pids.get(i));

				if (objItem == null) {
					returnList.add(null);
				} else {
					String strID = NavBusUtil.getPIDFromNavBus(objItem);

					// search associated implement link
					LinkRelationInformation link = iListLink.get(inc);
					++inc;

					// verify there is a path for bus item
					if (iMapPlanningPathsInstance.containsKey(strID) && link != null) {

							LinkRelationInformation linkReturn = new LinkRelationInformation(link.getPointedObjects(), link.getStatusIsSolved(),
									link.getStatusIsSynchronized(), iMapPlanningPathsInstance.get(strID), link.getRole()); // NOSONAR

							returnList.add(linkReturn);
					} else {
						returnList.add(null);
					} // end if paths map contains object navibus id
				} // end else keyStrID is null
			} // end for pids

		} // end try
		catch (Exception e) {
			// Every exception, including the size checks, leads to null for the caller.
			return null;
		}
		//
		// RETURN
		//
		context.getLogContext().println("End getMfgProcessesImplementLinksRelInfo", XLogger.Level.DEBUG);
		return returnList;
	}

	/**
	 * Function that creates list of paths for implement link candidate
	 * Input:
	 * WebServiceContext
	 * List of path element infos
	 * List of pids of the path elements in path order
	 * Output:
	 * List of List of List of INavBus for potential paths
	 */
	private static List<List<List<INavBus>>> getILCandidateReroutePaths(WebServiceContext context, List<Map<String, Object>> pathInfo, List<String> pids)
			throws Exception {

		//
		// log
		//
		LogContext log = context.getLogContext();
		List<List<List<INavBus>>> listReroutePaths = new ArrayList<>();
		try {
			//
			// CONTEXT
			//

			Context ctx = context.getContext();

			// Missing inputs give an empty result instead of an exception.
			if (ctx == null || pathInfo == null || pids == null) {
				return listReroutePaths;
			}

			//
			// PARAMETERS
			//

			// List of lid of elements for the path (to be able to do the query and find all the pid of
			// elements with same lid
			List<String> listLID = new ArrayList<String>();
			// Structure to associate pid of elements of pathinfos to their lid
			Map<String, String> mapPIDAssociatedLID = new HashMap<String, String>();

			// structure to associate pid of elements from the relations got from the query to additional
			// selected info
			Map<String, Map<String, String>> mapPIDmapAssociatedInfos = new HashMap<String, Map<String, String>>();
			// Structure to associate lid of elements of pathinfos to their associated pids got from the
			// query
			Map<String, List<String>> mapLIDAssociatedPIDs = new HashMap<String, List<String>>();

			//
			// MODULE
			//

			//
			// Get the list of lid of elements
			//
			int nbElements = pathInfo.size();
			for (int i = 0; i < nbElements; i++) {

				// Map for each path element
				Map<String, Object> objPathElem = pathInfo.get(i);

				// pid of the element - logical id of the element
				String strPID = (String) objPathElem.get(PID_KEY);
				String strLID = (String) objPathElem.get(LID_KEY);

				// store lid in the list if no element is already on it
				if (!listLID.contains(strLID)) {
					listLID.add(strLID);
				}

				// store in map if no element is already on it
				if (!mapPIDAssociatedLID.containsKey(strPID)) {
					// The first lid seen for a pid is kept; later duplicates of the same pid are
					// ignored.
					mapPIDAssociatedLID.put(strPID, strLID);
				}

			}

			// get number of elements of listLID
			int lg = listLID.size();

			// if there is at least one lid
			if (lg > 0) {

				log.println("[getILCandidateReroutePaths]:  we ask for candidate for reroute: fill infos for identify candidates to reroute");

				log.println("[getILCandidateReroutePaths]:  get for potential candidates to reroute");
				// relationship query to get all the relations associates with the lids of listLID
				RelationshipQuery aRelationshipQuery = new RelationshipQuery();
				aRelationshipQuery.setRelationshipType("DELFmiFunctionIdentifiedInstance");
				aRelationshipQuery.setVaultPattern("*");

				String WhereClause = "";

				for (int i = 0; i < lg; i++) {
					String tmp = null;
					String strLID = listLID.get(i);

					if (i == 0) {
						// The lids are joined by commas inside one quoted matchlist; the first one
						// opens the quote.
						tmp = "logicalid matchlist \'" + strLID;
					} else {
						tmp = "," + strLID;
					}

					WhereClause = WhereClause + tmp;
				} // end for i
				// Closes the matchlist literal and adds the separator argument, so with lids A and
				// B the clause reads: logicalid matchlist 'A,B' ','.
				WhereClause = WhereClause + "\' \',\'";
				aRelationshipQuery.setWhereExpression(WhereClause);

				log.println("[getILCandidateReroutePaths]: WhereClause : " + WhereClause);

				StringList strReturnSelect = new StringList();
				strReturnSelect.add(ATTR_PHYSICALID);
				strReturnSelect.add(ATTR_LOGICALID);
				strReturnSelect.add(ATTR_TYPE);
				strReturnSelect.add(ATTR_TOPHYSICALID);
				strReturnSelect.add(ATTR_FROMPHYSICALID);

				// Query to use with select
				RelationshipQueryIterator aRelationshipQueryIterator = aRelationshipQuery.getIterator(ctx, strReturnSelect, (short) 20);
				// RelationshipWithSelect object containing data from the iterator
				RelationshipWithSelect aRelationshipWithSelect = null;

				log.println("[getILCandidateReroutePaths]: After query");

				// iterator on the list of relationship with select
				while (aRelationshipQueryIterator.hasNext()) {
					log.println("[getILCandidateReroutePaths]: Get Data");

					aRelationshipWithSelect = (RelationshipWithSelect) aRelationshipQueryIterator.next();

					if (aRelationshipWithSelect != null) {
						log.println("[getILCandidateReroutePaths]: we get the relation ship with select");
					} else {
						log.println("[getILCandidateReroutePaths]: PROBLEM with the relation ship with select");
					}

					String pidCandidate = (String) aRelationshipWithSelect.getSelectData(ATTR_PHYSICALID);
					log.println("[getILCandidateReroutePaths]: get pidCandidate : " + pidCandidate);

					String lidCandidate = (String) aRelationshipWithSelect.getSelectData(ATTR_LOGICALID);
					log.println("[getILCandidateReroutePaths]: get lidCandidate : " + lidCandidate);

					String typeCandidate = (String) aRelationshipWithSelect.getSelectData(ATTR_TYPE);
					log.println("[getILCandidateReroutePaths]: get typeCandidate : " + typeCandidate);

					String toCandidate = (String) aRelationshipWithSelect.getSelectData(ATTR_TOPHYSICALID);
					log.println("[getILCandidateReroutePaths]: get toCandidate : " + toCandidate);

					String fromCandidate = (String) aRelationshipWithSelect.getSelectData(ATTR_FROMPHYSICALID);
					log.println("[getILCandidateReroutePaths]: get fromCandidate : " + fromCandidate);

					// we first store the info in map associated with pid key in mapPIDmapAssociatedInfos
					if (!mapPIDmapAssociatedInfos.containsKey(pidCandidate)) {
						log.println("[getILCandidateReroutePaths]: store these infos in mapPIDmapAssociatedInfos");

						Map<String, String> tmpMapInfo = new HashMap<String, String>();
						tmpMapInfo.put(LID_KEY, lidCandidate);
						tmpMapInfo.put(TYPE_KEY, typeCandidate);
						tmpMapInfo.put(ATTR_TOPHYSICALID, toCandidate);
						tmpMapInfo.put(ATTR_FROMPHYSICALID, fromCandidate);

						mapPIDmapAssociatedInfos.put(pidCandidate, tmpMapInfo);
					}

					// we then store the info in map associated with lid key in mapLIDAssociatedPIDs
					if (!mapLIDAssociatedPIDs.containsKey(lidCandidate)) {
						List<String> listPID = new ArrayList<String>();
						listPID.add(pidCandidate);
						mapLIDAssociatedPIDs.put(lidCandidate, listPID);
					} else {
						List<String> listPID = mapLIDAssociatedPIDs.get(lidCandidate);
						listPID.add(pidCandidate);
					} // end if lid already a key
					log.println("[getILCandidateReroutePaths]: All data get");
				} // end while

				log.println("[getILCandidateReroutePaths]: End of iterator on query");

				if (aRelationshipQueryIterator != null) {
					aRelationshipQueryIterator.close();
					log.println("[getILCandidateReroutePaths]: Close query");
				}

				log.println("[getILCandidateReroutePaths]: manage canadidates to reroute");

				// final step is to get all the correct reroute candidate path to be able to check statuses
				Map<String, List<String>> mapPreviousElementSuccessorElements = new HashMap<String, List<String>>();

				Map<String, List<String>> mapElementAssociatedLIDPreviousElements = new HashMap<String, List<String>>();

				// number of pids of the path
				int nbPathElements = pids.size();

				// loop on elements of path and store the candidates sharing the lid of each element
				for (int i = 0; i < nbPathElements; i++) {
					String strPathElemPID = pids.get(i);
					// Path pids with no lid in the path info, or whose lid had no query hit, are
					// skipped and get no candidates.
					String strPathElemLID = mapPIDAssociatedLID.get(strPathElemPID);
					List<String> strListPIDElemsWithSameLID = mapLIDAssociatedPIDs.get(strPathElemLID);
					if (strListPIDElemsWithSameLID != null && strPathElemPID != null) {
						mapElementAssociatedLIDPreviousElements.put(strPathElemPID, strListPIDElemsWithSameLID);

						log.println("[getILCandidateReroutePaths]: list of pid of elements with same pid as element  are " + strPathElemPID + " "
								+ strListPIDElemsWithSameLID);
					}
				} // end for i

				// fill map with potential successors
				for (int i = 0; i < nbPathElements - 1; i++) {
					List<String> listPredecessorCandidate = mapElementAssociatedLIDPreviousElements.get(pids.get(i));
					log.println("[getILCandidateReroutePaths]: list of potential predecessors " + listPredecessorCandidate);

					List<String> listSuccessorCandidate = mapElementAssociatedLIDPreviousElements.get(pids.get(i + 1));
					log.println("[getILCandidateReroutePaths]: list of potential successors " + listSuccessorCandidate);

					int sizePredecessorCandidate = 0;
					if (listPredecessorCandidate != null) {
						sizePredecessorCandidate = listPredecessorCandidate.size();
					}
					int sizeSuccessorCandidate = 0;
					if (listSuccessorCandidate != null) {
						sizeSuccessorCandidate = listSuccessorCandidate.size();
					}

					// loop on predecessor candidate
					for (int jj = 0; jj < sizePredecessorCandidate; jj++) {
						String predecessorCandidate = listPredecessorCandidate.get(jj);

						log.println("[getILCandidateReroutePaths]: potential candidate " + predecessorCandidate);

						// Every candidate pid came from the relationship query, so its info map is
						// always present here.
						String toPredecessorCandidate = mapPIDmapAssociatedInfos.get(predecessorCandidate).get(ATTR_TOPHYSICALID);
						log.println("[getILCandidateReroutePaths]: pid of successor of potential candidate " + toPredecessorCandidate);

						// loop on successor candidate
						for (int kk = 0; kk < sizeSuccessorCandidate; kk++) {
							String successorCandidate = listSuccessorCandidate.get(kk);

							log.println("[getILCandidateReroutePaths]: potential successor candidate " + successorCandidate);

							String fromSuccessorCandidate = mapPIDmapAssociatedInfos.get(successorCandidate).get(ATTR_FROMPHYSICALID);
							log.println("[getILCandidateReroutePaths]: pid of predecessor of potential successor candidate " + fromSuccessorCandidate);

							// A predecessor connects to a successor when the successor relation
							// starts at the object the predecessor relation points to; for example
							// predecessor to = X and successor from = X.
							if (fromSuccessorCandidate.equals(toPredecessorCandidate)) {
								log.println(
										"[getILCandidateReroutePaths]: candidate  and successor candidate  are compatible" + predecessorCandidate + " "
												+ successorCandidate);

								List<String> strListSuccessorCandidates = null;

								if (!mapPreviousElementSuccessorElements.containsKey(predecessorCandidate)) {
									strListSuccessorCandidates = new ArrayList<String>();
									strListSuccessorCandidates.add(successorCandidate);
									mapPreviousElementSuccessorElements.put(predecessorCandidate, strListSuccessorCandidates);
								} else {
									strListSuccessorCandidates = mapPreviousElementSuccessorElements.get(predecessorCandidate);

									if (!strListSuccessorCandidates.contains(successorCandidate)) {
										strListSuccessorCandidates.add(successorCandidate);
									}
								}
							} // end ifpredecessorCandidate and successor candidate are compatible
						} // end for kk loop on successor candidate
					} // end for jj loop on predecessor candidate
				} // end for i loop on elements

				// now build potential candidate reroute path from
				// mapPreviousElementSuccessorElements starting from first element of strPathElems
				if (nbPathElements > 0) {
					log.println(
							"[getILCandidateReroutePaths]: Build potential candidate reroute path from mapPreviousElementSuccessorElements starting from first element of strPathElems");

					String firstElemPID = pids.get(0);
					log.println("[getILCandidateReroutePaths]: first element of path PID: " + firstElemPID);

					List<String> strListElemsOfCurrentPath = new ArrayList<String>();
					for (int i = 0; i < nbPathElements; i++) {
						strListElemsOfCurrentPath.add(pids.get(i));
					}

					// Every relation sharing the lid of the first path element starts one partial
					// path, including the current first element itself.
					List<String> listStart = mapElementAssociatedLIDPreviousElements.get(firstElemPID);
					log.println("[getILCandidateReroutePaths]: list of candidates for first element: " + listStart);
					int sizeListStart = 0;
					if (listStart != null) {
						sizeListStart = listStart.size();
					}

					List<List<String>> listIntermPath = new ArrayList<List<String>>();
					for (int i = 0; i < sizeListStart; i++) {
						List<String> tmpPath = new ArrayList<String>();
						tmpPath.add(listStart.get(i));
						listIntermPath.add(tmpPath);
					}

					log.println("[getILCandidateReroutePaths]: number of elements in the currnt path " + nbPathElements);

					log.println("[getILCandidateReroutePaths]: complete path");
					List<List<String>> listCompletePaths = completePath(mapPreviousElementSuccessorElements, listIntermPath, nbPathElements);

					// once paths built, drop those of another length and the one which is exactly the current path
					log.println(
							"[getILCandidateReroutePaths]: Clean list listCompletePaths from the path which is exactely the same as the current one");
					Boolean blIsCurrentPath = false;
					int sizeListPathCandidate = 0;
					if (listCompletePaths != null) {
						sizeListPathCandidate = listCompletePaths.size();
					}

					// Walks from the end so remove(n) does not shift elements still to be visited;
					// the loop stops after the first path equal to the current one has been
					// removed.
					for (int n = sizeListPathCandidate - 1; n >= 0 && !blIsCurrentPath; n--) {
						List<String> pathCandidate = listCompletePaths.get(n);

						int sizePathCandidate = 0;
						if (pathCandidate != null) {
							sizePathCandidate = pathCandidate.size();
						}
						// if path are not of the same length, remove them direclty
						if (sizePathCandidate != nbPathElements) {
							listCompletePaths.remove(n);
						} else {
							// verify for each element
							Boolean sameElements = true;
							for (int n1 = 0; n1 < sizePathCandidate && !blIsCurrentPath && sameElements; n1++) {
								if (!pathCandidate.get(n1).equals(strListElemsOfCurrentPath.get(n1))) {
									sameElements = false;
								}
							} // end for n1

							// if the path is the current one, remove it
							if (sameElements == true) {
								blIsCurrentPath = true;
								listCompletePaths.remove(n);
							}
						} // end if sizePathCandidate is same length
					} // end for n

					// now we build List<INavBus>s from listPaths and store them in CandidateReroutePaths
					log.println("[getILCandidateReroutePaths]: Build List<INavBus>s from listPaths and store them in CandidateReroutePaths");
					INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
					if (listCompletePaths != null && !listCompletePaths.isEmpty()) {

						IOxidService oxidService = IdentificationServicesProvider.getOxidService();
						List<List<INavBus>> listCandidateReroutePaths = new ArrayList<List<INavBus>>();

						for (List<String> path : listCompletePaths) {
							if (path != null && !path.isEmpty()) {

								List<INavBus> listCandidateReroutePath = new ArrayList<INavBus>();
								for (String strPathCandidate : path) {

									// Create the instance from pid using Oxid
									listCandidateReroutePath.add(
											navBusProvider.createNavBusConnection(ctx, oxidService.getOxidFromPidAndKind(ctx, strPathCandidate,
													com.lanvebex.platform.model.BaseKind.connection)));
								}

								if (null != listCandidateReroutePath && !listCandidateReroutePath.isEmpty()) {

									listCandidateReroutePaths.add(listCandidateReroutePath);

								}
							}

						}
						if (null != listCandidateReroutePaths && listCandidateReroutePaths.size() > 0) {
							// All candidate paths are wrapped into one entry, so the result holds
							// either zero or one element.
							listReroutePaths.add(listCandidateReroutePaths);

						}
					}
				} // end if strPathElems > 0
			} // end if listLID is > 0
		} // end try
		catch (Exception e) {
			e.printStackTrace();

			throw e;
		}

		return listReroutePaths;
	}

	private static List<List<String>> completePath(Map<String, List<String>> mapPreviousElementSuccessorElements, List<List<String>> listIntermPath, int nbElems)
			throws Exception {
		List<List<String>> listNewPath = new ArrayList<List<String>>();
		try {
			// Paths are handled from last to first; each path whose last element has successors is
			// extended once per successor and the whole new list is completed again recursively.
			for (int m = listIntermPath.size() - 1; m >= 0; m--) {
				List<String> path = listIntermPath.get(m);
				int currentPathLength = path.size();
				String pidLastElem = path.get(path.size() - 1);
				if (mapPreviousElementSuccessorElements.containsKey(pidLastElem)) {
					List<String> successorElems = mapPreviousElementSuccessorElements.get(pidLastElem);
					int sizeSuccessorElems = successorElems.size();
					for (String successorElem : successorElems) {
						List<String> tmpList = new ArrayList<String>();
						tmpList.addAll(path);
						tmpList.add(successorElem);
						listNewPath.add(tmpList);
					} // end for on possible successor of last element of path

					if (sizeSuccessorElems > 0) {
						// Recursion ends when no last element has a recorded successor; each round
						// adds one element, so depth is bounded by the number of path elements
						// when the successor graph has no cycle.
						listNewPath = completePath(mapPreviousElementSuccessorElements, listNewPath, nbElems);
					}
				} else // end if last element of path is a key of map
				{
					// A path whose last element has no successor is kept only if it has exactly
					// nbElems elements; shorter dead ends are dropped.
					if (currentPathLength == nbElems) {
						listNewPath.add(path);
					}

				}
			} // end for m on paths
		} // end try
		catch (Exception e) {
			e.printStackTrace();

			throw e;
		}

		return listNewPath;
	}

	private static List<List<List<INavBus>>> getSLCandidateReroutePaths(WebServiceContext context, Map<String, Object> pathInfo) throws Exception {
		//
		// Log
		//
		LogContext log = context.getLogContext();
		log.println("[getSLCandidateReroutePaths]: we ask for candidates for reroute");

		//
		// RESULT
		//
		List<List<List<INavBus>>> listReroutePaths = new ArrayList<List<List<INavBus>>>();
		try {
			//
			// CONTEXT
			//
			Context ctx = context.getContext();

			//
			// DATAS
			//
			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

			//
			// PARAMETERS
			//

			// List of lid of elements for the path (to be able to do the query and find all the pid of
			// elements with same lid
			List<String> listLID = new ArrayList<String>();
			// Structure to associate pid of elements of pathinfos to their lid
			Map<String, String> mapPIDAssociatedLID = new HashMap<String, String>();

			//
			// MODULE
			//

			//
			// Get the list of lid of elements
			//

			// Map for each path element
			Map<String, Object> objPathElem = pathInfo;

			// pid of the element - logical id of the element
			String strPID = (String) objPathElem.get(PID_KEY);
			String strLID = (String) objPathElem.get(LID_KEY);
			String strType = (String) objPathElem.get(TYPE_KEY);
			String strUStamp = (String) objPathElem.get(USTAMP_KEY);

			log.println("[getSLCandidateReroutePaths]: infos on current MfgItem scope");
			log.println("[getSLCandidateReroutePaths]: pid: " + strPID);
			log.println("[getSLCandidateReroutePaths]: lid: " + strLID);
			log.println("[getSLCandidateReroutePaths]: type: " + strType);
			log.println("[getSLCandidateReroutePaths]: proxystamp: " + strUStamp);

			// store lid in the list if no element is already on it
			if (!listLID.contains(strLID)) {
				listLID.add(strLID);
			}

			// store in map if no element is already on it
			if (!mapPIDAssociatedLID.containsKey(strPID)) {
				mapPIDAssociatedLID.put(strPID, strLID);
			}

			// structure to associate pid of objects got from the query to additional selected info
			Map<String, Map<String, String>> mapPIDmapAssociatedInfos = new HashMap<String, Map<String, String>>();

			// Structure to associate lid of elements of pathinfos to their associated pids got from the
			// query
			Map<String, List<String>> mapLIDAssociatedPIDs = new HashMap<String, List<String>>();

			log.println("[getSLCandidateReroutePaths]: query for MfgItems with same logical ID");

			// query to get all the objects with the lids of listLID
			Query aQuery = new Query();
			// we add the type of objects we want to search: MfgItem
			aQuery.setBusinessObjectType(strType);
			aQuery.setVaultPattern("*");

			String WhereClause = "";
			// get number of elements of listLID
			int lg = listLID.size();
			for (int i = 0; i < lg; i++) {
				String tmp = null;
				String strLIDToSearch = listLID.get(i);

				if (i == 0) {
					tmp = "logicalid matchlist \'" + strLIDToSearch;
				} else {
					tmp = "," + strLIDToSearch;
				}
				WhereClause = WhereClause + tmp;
			} // end for i

			// Same closing as the relationship query: one
			// lid A gives logicalid matchlist 'A' ','.
			WhereClause = WhereClause + "\' \',\'";
			log.println("[getSLCandidateReroutePaths]: whercaluse: " + WhereClause);

			aQuery.setWhereExpression(WhereClause);

			StringList strReturnSelect = new StringList();
			strReturnSelect.add(ATTR_PHYSICALID);
			strReturnSelect.add(ATTR_LOGICALID);
			strReturnSelect.add(ATTR_TYPE);

			// The object query reads only physicalid, logicalid and type, restricted to the type
			// of the current scope element.
			QueryIterator theIterator = aQuery.getIterator(ctx, strReturnSelect, (short) 0);
			// BusinessObjectWithSelect object containing data from the iterator
			BusinessObjectWithSelect aBusinessObjectWithSelect = null;

			// iterator on the list of businessobject with select
			while (theIterator.hasNext()) {
				aBusinessObjectWithSelect = (BusinessObjectWithSelect) theIterator.next();

				String pidCandidate = (String) aBusinessObjectWithSelect.getSelectData(ATTR_PHYSICALID);
				String lidCandidate = (String) aBusinessObjectWithSelect.getSelectData(ATTR_LOGICALID);
				String typeCandidate = (String) aBusinessObjectWithSelect.getSelectData(ATTR_TYPE);

				log.println("[getSLCandidateReroutePaths]: pid candidate: " + pidCandidate);
				log.println("[getSLCandidateReroutePaths]: lid candidate: " + lidCandidate);
				log.println("[getSLCandidateReroutePaths]: type candidate: " + typeCandidate);

				// we first store the info in map associated with pid key in mapPIDmapAssociatedInfos
				if (!mapPIDmapAssociatedInfos.containsKey(pidCandidate)) {
					Map<String, String> tmpMapInfo = new HashMap<String, String>();
					tmpMapInfo.put(LID_KEY, lidCandidate);
					tmpMapInfo.put(TYPE_KEY, typeCandidate);

					mapPIDmapAssociatedInfos.put(pidCandidate, tmpMapInfo);

					log.println("[getSLCandidateReroutePaths]: store mapPIDmapAssociatedInfos");
					log.println("[getSLCandidateReroutePaths]: store pidCandidate: " + pidCandidate);
					log.println("[getSLCandidateReroutePaths]: store lidCandidate: " + lidCandidate);
					log.println("[getSLCandidateReroutePaths]: store typeCandidate: " + typeCandidate);
				}

				// we then store the info in map associated with lid key in mapLIDAssociatedPIDs
				if (!mapLIDAssociatedPIDs.containsKey(lidCandidate)) {
					List<String> listPID = new ArrayList<String>();
					listPID.add(pidCandidate);

					mapLIDAssociatedPIDs.put(lidCandidate, listPID);

					log.println("[getSLCandidateReroutePaths]: store mapLIDAssociatedPIDs");
					log.println("[getSLCandidateReroutePaths]: store lidCandidate: " + lidCandidate);
					log.println("[getSLCandidateReroutePaths]: store typeCandidate: " + pidCandidate);

				} else {
					List<String> listPID = mapLIDAssociatedPIDs.get(lidCandidate);
					listPID.add(pidCandidate);

					log.println("[getSLCandidateReroutePaths]: store mapLIDAssociatedPIDs");
					log.println("[getSLCandidateReroutePaths]: store lidCandidate: " + lidCandidate);
					log.println("[getSLCandidateReroutePaths]: store typeCandidate: " + pidCandidate);
				} // end if lid already a key
			} // end while

			if (theIterator != null) {
				theIterator.close();
			}

			//
			// get candidate to reroute
			//
			log.println("[getSLCandidateReroutePaths]: get candidate to reroute");
			// List of pid for the MfgItem candidate reroute path
			List<List<INavBus>> listCandidateReroutePaths = new ArrayList<List<INavBus>>();

			// PID of mfgitem scope
			String strPIDMfgItemScope = (String) pathInfo.get(PID_KEY);
			String strLIDMfgItemScope = mapPIDAssociatedLID.get(strPIDMfgItemScope);

			log.println("[getSLCandidateReroutePaths]: PID of current MfgItem scope: " + strPIDMfgItemScope);
			log.println("[getSLCandidateReroutePaths]: LID of current MfgItem scope: " + strLIDMfgItemScope);

			List<String> strListPIDOfCandidateMfgItemWithSameLID = mapLIDAssociatedPIDs.get(strLIDMfgItemScope);
			// if exist
			if (strListPIDOfCandidateMfgItemWithSameLID != null) {

				// The current scope object is removed so only other objects sharing its lid stay
				// as reroute candidates.
				strListPIDOfCandidateMfgItemWithSameLID.remove(strPIDMfgItemScope);
				log.println("[getSLCandidateReroutePaths]: List of PID of MfgItem with same LID: " + strListPIDOfCandidateMfgItemWithSameLID);

				// Each remaining object forms a single-element candidate path built as a business
				// object nav bus.
				for (int n = 0; n <= strListPIDOfCandidateMfgItemWithSameLID.size() - 1; n++) {
					Map<String, String> mapCandidateInfos = mapPIDmapAssociatedInfos.get(strListPIDOfCandidateMfgItemWithSameLID.get(n));
					String strMfgItemCandidateScopeType = mapCandidateInfos.get(TYPE_KEY);
					String strMfgItemCandidateScopeLID = mapCandidateInfos.get(LID_KEY);

					log.println("[getSLCandidateReroutePaths]: Type of candidate MfgItem scope: " + strMfgItemCandidateScopeType);
					log.println("[getSLCandidateReroutePaths]: LID of candidate MfgItem scope: " + strMfgItemCandidateScopeLID);

					INavBusObject busItem = navBusProvider.createNavBusObject(ctx,
							IdentificationServicesProvider.getOxidService().getOxidFromPidAndKind(ctx,
									strListPIDOfCandidateMfgItemWithSameLID.get(n), BaseKind.businessobject));

					List<INavBus> candidate = new ArrayList<INavBus>();
					candidate.add(busItem);
					listCandidateReroutePaths.add(candidate);
				}

				// once done add it to the path
				listReroutePaths.add(listCandidateReroutePaths);

			} // end if exists strListPIDOfCandiddateMfgItemWithSameLID != null

		} // end try
		catch (Exception e) {
			e.printStackTrace();

			throw e;
		}

		return listReroutePaths;
	}

	/**
	 * Function wraps up the path query returning a map keyed by pointed business object pids
	 * Input:
	 *           List of pids
	 *           Target selector to use (a type, or SemanticRelation|role)
	 * Output:
	 * Map of List of paths, each path being the list of its element infos
	 */
	private static Map<String, List<List<Map<String, Object>>>> getPointedThroughPath_fromBusinessObjectsMap(Context context, List<String> pointedPIDs,
			String tgtSelector) throws MatrixException {

		//
		// PARAMETERS
		//

		// select to get all the paths and the attributes
		StringList strSelect = new StringList();
		strSelect.add(_SEL_PATHS_PATH_ID);
		strSelect.add(PID_KEY);

		//
		// GET PATH
		//

		// use select with physical id for the bus item on which we want to get the path
		Iterator<BusinessObjectWithSelect> boPathItr = BusinessObject
				.getSelectBusinessObjectData(context, pointedPIDs.toArray(new String[0]), strSelect, false).iterator();

		// list of the path ids of the pointed objects
		List<String> pathIdList = new ArrayList<>();

		// map to keep each path with its physical id
		Map<String, String> mapPIDAssociatedPath = new HashMap<String, String>();

		// loop on the iterator to keep all path ids
		while (boPathItr.hasNext()) {
			BusinessObjectWithSelect boWs = (BusinessObjectWithSelect) boPathItr.next();
			// path ids
			StringList listOfPathIds = boWs.getSelectDataList(_SEL_PATHS_PATH_ID);
			// physical id of the business object
			StringList listOfPIDSLinkedToPath = boWs.getSelectDataList(PID_KEY);

			if (listOfPathIds != null) {
				// store each path id with the physical id of its business object
				for (int lstPathID = 0; lstPathID < listOfPathIds.size(); lstPathID++) {
					// add each path id to the list of path id
					String pathId = (String) listOfPathIds.get(lstPathID);
					pathIdList.add(pathId);
					// Every path id of one business object is tied to the first physicalid of that
					// object, since the pid select returns a single value per object.
					mapPIDAssociatedPath.put(pathId, (String) listOfPIDSLinkedToPath.get(0));
				} // end for listOfPathIds
			} // end if listOfPathIds != null
		} // end while

		// true when the target selector is a semantic relation, matched by role
		boolean bIsOnMultiSel = false;
		// init
		String strTgtSelector = null;
		// keep the role part of the selector
		if (tgtSelector.contains(SEMANTIC_RELATION)) {
			// Keeps only the text after "SemanticRelation|"; with SEMANTIC_TARGET_REFERENCE this
			// leaves the role name that is compared against the RoleSemantics value of each path.
			strTgtSelector = tgtSelector.substring(SEMANTIC_RELATION.length() + 1);
			bIsOnMultiSel = true;
		} // end if ssContains("SemanticRelation")

		//
		// PATH
		//
		StringList strRequestedJsonFields = new StringList();
		strRequestedJsonFields.add(TYPE_KEY);
		strRequestedJsonFields.add(VALUE_KEY);
		strRequestedJsonFields.add(ID_KEY);
		if (bIsOnMultiSel) {
			strRequestedJsonFields.add(_ATTRIBUTE_ROLE_SEMANTICS);
		}

		//
		// manage the result path structure
		//
		Map<String, List<List<Map<String, Object>>>> iMapBusItemFromBusItemPaths = new HashMap<>();

		//
		// get paths only if bo find a path
		//

		if (pathIdList.size() > 0) {
			// Path data is fetched only when at least one path id exists; otherwise the returned
			// map is empty, which callers treat as an error.
			PathWithSelectList tablePaths = Path.getSelectPathData(context, pathIdList.toArray(new String[0]), strRequestedJsonFields, false);

			// for each pid structure to store associated path
			for (int i = 0; i < pointedPIDs.size(); i++) {
				// structure to store for each pid the associated path with multi subpaths
				List<List<Map<String, Object>>> listPathOfExpectedIOPerPID = new ArrayList<List<Map<String, Object>>>();
				// Every requested pid gets an empty list up front, so a pid without a matching
				// path still appears as a key, with zero paths.
				iMapBusItemFromBusItemPaths.put(pointedPIDs.get(i), listPathOfExpectedIOPerPID);
			} // end for each pid of pointedpids

			// we browse each path in order to get path infos, match path id with stored pid.
			for (Iterator<PathWithSelect> pathIterator = tablePaths.iterator(); pathIterator.hasNext();) {

				PathWithSelect curPath = (PathWithSelect) pathIterator.next();
				// path id
				StringList strIDs = curPath.getSelectDataList(ID_KEY);
				// type info
				StringList strTypes = curPath.getSelectDataList(TYPE_KEY);
				// value info
				StringList strValues = curPath.getSelectDataList(VALUE_KEY);
				// role
				StringList strRole = null;
				if (bIsOnMultiSel) {
					strRole = curPath.getSelectDataList(_ATTRIBUTE_ROLE_SEMANTICS);
				}

				// in path, same structure that our strRequestedJsonFields filled
				for (int i2 = 0; strTypes != null && i2 < strTypes.size(); i2++) {
					// path id
					String strIDperType = (String) strIDs.get(i2);
					// create list to have all nodes on the path
					List<Map<String, Object>> listPathNode = new ArrayList<Map<String, Object>>();
					// INfo for actual type
					String strTypePerType;
					// we take the role info if set
					if (bIsOnMultiSel) {
						// In role mode the role list is indexed in step with the type list, so the
						// two select lists must have the same length for each path.
						strTypePerType = (String) strRole.get(i2);
					} else {
						strTypePerType = (String) strTypes.get(i2);
					}

					// for us our path is only the one expected
					if ((strTypePerType.equalsIgnoreCase(tgtSelector))
							|| ((bIsOnMultiSel == true) && (strTypePerType.equalsIgnoreCase(strTgtSelector)))) {
						// node of path
						String strValues2 = (String) strValues.get(i2);
						// nodes
						String arrayIO[] = strValues2.split("\\^");

						// retrieve interesting parts
						for (int i4 = 1; i4 < arrayIO.length; ++i4) {
							String arrayFields[] = arrayIO[i4].split(",");
							// for each path element, we store the info in a new map
							Map<String, Object> PathElem = new HashMap<>(2);
							PathElem.put(PID_KEY, arrayFields[2]);
							PathElem.put(LID_KEY, arrayFields[3]);
							PathElem.put(MID_KEY, arrayFields[4]);
							PathElem.put(TYPE_KEY, arrayFields[1]);
							PathElem.put(USTAMP_KEY, arrayFields[5]);

							// store kind, given by the first field
							PathElem.put(ATTR_KIND, BaseKind.fromString(arrayFields[0]).toString());
							// add the node to the path
							listPathNode.add(PathElem);
						} // end for i4

						// now add this array to set map with this pid as key
						iMapBusItemFromBusItemPaths.get(mapPIDAssociatedPath.get(strIDperType)).add(listPathNode);
					} // end if our status node element is the one expected
				} // end for type
			} // end for paths
		} // end if pathIdList.size() > 0

		//
		// return
		//

		return iMapBusItemFromBusItemPaths;
	}
}
