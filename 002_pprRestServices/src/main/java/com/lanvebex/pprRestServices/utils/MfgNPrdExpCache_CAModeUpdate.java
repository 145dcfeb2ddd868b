/*
 * Builds the product expansion cache in a mode where only pointed occurrence paths are followed.
 * The caller passes each path as comma-separated instance PIDs keyed to comma-separated LIDs, and
 * the instances and references along those paths are loaded into the custom cache. A map keyed by
 * LID then records, for each instance on a path, which child LIDs must be expanded next. The
 * product expansion walks one level at a time, building each level's relationship filter from that
 * map, and records instances that share a pointed LID but carry a different PID as candidates. A
 * separate manufacturing item expansion fills the manufacturing tree unless scoped subassemblies
 * are included.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;

public class MfgNPrdExpCache_CAModeUpdate extends MfgNPrdExpandCacheBase {
	/**
	 * Keyed by instance LID; each value holds the pointed instance PID and LID plus the set of
	 * child LIDs that lie on some pointed path below it. It is filled by
	 * prepareWhereClauseLIDsForPrdExpand and read by the where-clause, child-count and candidate
	 * callbacks. Nothing in this class removes entries, so they build up across calls on the same
	 * instance.
	 */
	Map<String, PointedNCandPrdInfo> _ptdNCandPrdInfoMapForExpand = new HashMap<String, PointedNCandPrdInfo>();

	public MfgNPrdExpCache_CAModeUpdate(WebServiceContext wsContext, boolean includeScopedSAsOfMfgItem,
			boolean bShowLogsOnConsole) {
		super(wsContext, includeScopedSAsOfMfgItem, bShowLogsOnConsole);
	}

	/**
	 * Order matters here: the pointed paths must be loaded and the LID map prepared before the
	 * first expand, because the root's relationship filter is read from that map. Each key of
	 * pntdPrdOccPathIDsMap_PIDnLID is a comma-separated list of instance PIDs from the top down,
	 * and its value holds the matching LIDs in the same positions.
	 */
	public void expandProductAsNeededNFillPrdExpandCache(String productReferenceID, String instanceSelectables,
			boolean cacheInfoOfScopedSAsNUnderneathProds, boolean includeSTInfoInCache, boolean bLoadAttrInCache,
			Map<String, String> pntdPrdOccPathIDsMap_PIDnLID) throws Exception {
		_logContext.println("Entering expandProductDBMode()...", XLogger.Level.DEBUG);
		_logContext.println("pntdPrdOccPathIDsMap_PIDnLID Map: " + pntdPrdOccPathIDsMap_PIDnLID, XLogger.Level.DEBUG);
		INavBusObject refNavObj = expandPrd_initMethod(productReferenceID, cacheInfoOfScopedSAsNUnderneathProds,
				includeSTInfoInCache, bLoadAttrInCache, true);
		long startTime = System.nanoTime();

		// Registering the root reference first makes fillPrdCacheWithPntdPrdInfo skip it when it
		// appears as the from side of a first-level instance.
		prdReferencePIDs.add(productReferenceID);
		prdRefNavObjs.add(refNavObj);
		productAndItsChildrenMap.put("referecePID", productReferenceID);
		productAndItsChildrenMap.put("OccPath", "");
		String productLID = _customCache.getLID(productReferenceID);
		// OccRIRPath starts as "<refPID>/<refLID>" for the root, while OccPath stays empty because
		// the root has no instance.
		productAndItsChildrenMap.put("OccRIRPath", productReferenceID + "/" + productLID);
		findLIDsOfAllScopedPrds();
		fillPrdCacheWithPntdPrdInfo(pntdPrdOccPathIDsMap_PIDnLID);
		prepareWhereClauseLIDsForPrdExpand(pntdPrdOccPathIDsMap_PIDnLID);
		// This is the first-level filter: _prdRelWhereClause followed by the OR of the root's
		// pointed child LIDs. If the map has no entry keyed by this LID, only _prdRelWhereClause
		// is used.
		String prepareWhereLIDClause = getPrdExpRelWhereClause(productLID);
		// Expands one level only; deeper levels are fetched by the recursive call below, each
		// again limited to pointed children.
		INavBusTree expandResults = InstanceNavUtilLWC.getExpandResults(this.webServiceContext, productReferenceID, 1,
				instanceSelectables, _prdBusWhereClause, prepareWhereLIDClause);
		Set<INavBusConnection> navConnections = expandResults.outgoingEdgesOf(expandResults.getTreeRoot());
		String navObjTitle = _customCache.getRefTitleWithRevision(productReferenceID);
		_logContext.println(
				String.format("RootPrd '%s' is expanded, it has %02d children", navObjTitle, navConnections.size()));
		if (navConnections.size() > 0) {
			// All three callbacks read _ptdNCandPrdInfoMapForExpand: child count and where clause
			// look up the parent LID, and candidate recording looks up the LID of the instance
			// just reached.
			recursiveExpandPrdBySkippingScopedSubAssemblies(expandResults, productAndItsChildrenMap,
					instanceSelectables,
					this::getNoOfChildren, // number of child LIDs to expand
					this::getPrdExpRelWhereClause, // where clause to filter the relationships
					(pointedPrdInstPID, pointedPrdInstLID, candPrdRefPID) -> updateCandPrdInfo(pointedPrdInstPID,
							pointedPrdInstLID, candPrdRefPID));
		} else {
			// Nothing to expand: root has no children
			Map<Object, Object> noChildren = new HashMap<Object, Object>();
			// With no children, the tree map still gets a "children" key holding an empty map.
			productAndItsChildrenMap.put("children", noChildren);
		}
		printPtdNCandInfoMap(
				"_ptdNCandPrdInfoMapForExpand after prdExpand with candidatePrdInfo added is as listed below:");

		long endTime = System.nanoTime();
		_logContext.logTimeReqdForOperation("MfgNPrdExpandCache.expandProductDBMode for refPID: " + productReferenceID,
				startTime, endTime);
		_logContext.println("Leaving  expandProductDBMode()...", XLogger.Level.DEBUG);
	}

	/**
	 * Resolves every instance PID on every pointed path to its connection. It gathers the
	 * connection's from and to references, and the instance itself, when they are not yet in the
	 * base-class sets, then adds them to those sets and loads their info and attributes into the
	 * custom cache in one batch each. A PID that fails to resolve goes into invalidPIDs and is
	 * skipped for the rest of the call, so one bad entry does not stop the other paths. Returns
	 * the newly found reference PIDs in the order first seen.
	 */
	private List<String> fillPrdCacheWithPntdPrdInfo(Map<String, String> pntdPrdOccPathIDsMap_PIDnLID)
			throws Exception {
		_logContext.println("Entering fillPrdCacheWithPntdPrdInfo()...", XLogger.Level.DEBUG);
		Set<String> invalidPIDs = new LinkedHashSet<String>();
		Set<String> currPrdInstPIDs = new LinkedHashSet<String>();
		Set<INavBusConnection> currPrdInstConns = new LinkedHashSet<INavBusConnection>();
		Set<String> currPrdRefPIDs = new LinkedHashSet<String>();
		Set<INavBusObject> currPrdRefNavObjs = new LinkedHashSet<INavBusObject>();

		for (Map.Entry<String, String> entry : pntdPrdOccPathIDsMap_PIDnLID.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			String[] occPathPIDs = key.split(",");
			String[] occPathLIDs = value.split(",");

			for (int i = 0; i < occPathPIDs.length; i++) {
				String currPrdInstPID = occPathPIDs[i];
				String currPrdInstLID = occPathLIDs[i];
				// Paths often share leading instances; for example, "p1,p2" and "p1,p3" resolve p1
				// only once. Only PIDs already queued in this call or already failed are skipped
				// here.
				if (currPrdInstPIDs.contains(currPrdInstPID) || invalidPIDs.contains(currPrdInstPID)) {
					continue;
				}
				try {
					INavBusConnection instNavConn = NavBusUtil.getNavBusConnectionFromPID(this.webServiceContext,
							currPrdInstPID);
					INavBusObject fromNavObj = instNavConn.getFrom();
					INavBusObject toNavObj = instNavConn.getTo();
					String fromRefPID = NavBusUtil.getPIDFromNavBus(fromNavObj);
					String toRefPID = NavBusUtil.getPIDFromNavBus(toNavObj);
					if (!prdReferencePIDs.contains(fromRefPID)) {
						currPrdRefPIDs.add(fromRefPID);
						currPrdRefNavObjs.add(fromNavObj);
					}
					if (!prdReferencePIDs.contains(toRefPID)) {
						currPrdRefPIDs.add(toRefPID);
						currPrdRefNavObjs.add(toNavObj);
					}
					if (!prdInstancePIDs.contains(currPrdInstPID)) {
						currPrdInstPIDs.add(currPrdInstPID);
						currPrdInstConns.add(instNavConn);
					}
				} catch (Exception e) {
					invalidPIDs.add(currPrdInstPID);
					continue;
				}
			} // for (int i = 0; i < occPathPIDs.length; i++)
		} // for (Map.Entry<String, String> entry : pntdPrdOccPathIDsMap_PIDnLID.entrySet())
		// The shared sets are merged only after the loop, so the contains checks above compare
		// against what was known before this call.
		prdReferencePIDs.addAll(currPrdRefPIDs);
		prdRefNavObjs.addAll(currPrdRefNavObjs);
		prdInstancePIDs.addAll(currPrdInstPIDs);
		prdIstNavConns.addAll(currPrdInstConns);
		List<String> currPrdRefPIDList = new ArrayList<String>(currPrdRefPIDs);
		List<String> currPrdInstPIDList = new ArrayList<String>(currPrdInstPIDs);
		List<INavBus> currPrdRefNavObjs_List = new ArrayList<INavBus>(currPrdRefNavObjs);
		List<INavBus> currPrdInstConns_List = new ArrayList<INavBus>(currPrdInstConns);
		_customCache.fillCacheWithRefInfoNAtts(currPrdRefPIDList, currPrdRefNavObjs_List);
		_customCache.fillCacheWithInstInfoNAtts(currPrdInstPIDList, currPrdInstConns_List);
		_logContext.println("Leaving fillPrdCacheWithPntdPrdInfo()...", XLogger.Level.DEBUG);
		return currPrdRefPIDList;
	}

	/**
	 * Walks each pointed path from the root down, adding each LID as a pointed child of the LID
	 * above it; the root entry is keyed by the LID of _rootProductID. For example, PIDs "p1,p2"
	 * with LIDs "l1,l2" give root LID → {l1}, l1 → {l2}, and an entry for l2 with no children. A
	 * LID shared by several paths gets one entry whose child set collects the next LIDs of all of
	 * them.
	 */
	private void prepareWhereClauseLIDsForPrdExpand(Map<String, String> pntdPrdOccPathIDsMap_PIDnLID) {
		_logContext.println("Entering prepareWhereClauseLIDsForPrdExpand()...", XLogger.Level.DEBUG);

		for (Map.Entry<String, String> entry : pntdPrdOccPathIDsMap_PIDnLID.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			String[] occPathPIDs = key.split(",");
			String[] occPathLIDs = value.split(",");
			String parentInstPID = _rootProductID;
			String parentInstLID = _customCache.getLID(_rootProductID);
			String prevPndPrdInstPID = "";
			String prevPndPrdInstLID = "";

			// The loop runs over the LID count, so the PID list must have at least as many
			// entries.
			for (int i = 0; i < occPathLIDs.length; i++) {
				String currPrdInstPID = occPathPIDs[i];
				String currPrdInstLID = occPathLIDs[i];
				prevPndPrdInstPID = currPrdInstPID;
				prevPndPrdInstLID = currPrdInstLID;
				PointedNCandPrdInfo ptdNCandInfo = null;
				if (_ptdNCandPrdInfoMapForExpand.containsKey(parentInstLID)) {
					ptdNCandInfo = _ptdNCandPrdInfoMapForExpand.get(parentInstLID);
				} else {
					ptdNCandInfo = new PointedNCandPrdInfo(webServiceContext);
					ptdNCandInfo.setPointedInstPID(parentInstPID);
					ptdNCandInfo.setPointedInstLID(parentInstLID);
					_ptdNCandPrdInfoMapForExpand.put(parentInstLID, ptdNCandInfo);
				}
				ptdNCandInfo.addPointedInstChildLID(currPrdInstLID);
				parentInstPID = currPrdInstPID;
				parentInstLID = currPrdInstLID;
			}
			// Creation of PointedNCandiPrdInfo object for the last prd instance traversed
			PointedNCandPrdInfo ptdNCandInfo = new PointedNCandPrdInfo(webServiceContext);
			// The leaf gets an entry so that the candidate callback and the child count can find
			// it. putIfAbsent keeps an existing entry, and its child LIDs, when the leaf LID
			// already sits higher up on another path.
			ptdNCandInfo.setPointedInstPID(prevPndPrdInstPID);
			ptdNCandInfo.setPointedInstLID(prevPndPrdInstLID); // storing the LID for usage in
																// updateCandPrdInfo(String
																// candPrdInstPID, String currPrdInstLID,
																// String candPrdPID)
			_ptdNCandPrdInfoMapForExpand.putIfAbsent(prevPndPrdInstLID, ptdNCandInfo);
		} // for (Map.Entry<String, String> entry : pntdPrdOccPathIDsMap_PIDnLID.entrySet())
		printPtdNCandInfoMap("_ptdNCandPrdInfoMapForExpand is prepared with %d entries, as listed below:");
		_logContext.println("Leaving prepareWhereClauseLIDsForPrdExpand()...", XLogger.Level.DEBUG);
	}

	/**
	 * msgHdr2Log is used as a format string with the map size as its argument; a header without %d
	 * simply drops the size. Entries are numbered from 01.
	 */
	private void printPtdNCandInfoMap(String msgHdr2Log) {
		_logContext.println(String.format(msgHdr2Log, _ptdNCandPrdInfoMapForExpand.size()));
		int i = 1;
		for (Map.Entry<String, PointedNCandPrdInfo> pointedNCandInfo : _ptdNCandPrdInfoMapForExpand.entrySet()) {
			_logContext.println(String.format("%02d. Key: %s, Value: %s", i++, pointedNCandInfo.getKey(),
					pointedNCandInfo.getValue().toString()));
		}
	}

	/**
	 * Called from the recursive expansion with the PID and LID of an instance found there, plus
	 * its reference PID. If that PID differs from the pointed PID stored under the same LID, the
	 * entry is marked as not the same and the found instance and reference are stored as the
	 * candidate; a matching PID leaves the entry unchanged. An entry for the LID must already
	 * exist.
	 */
	private void updateCandPrdInfo(String candPrdInstPID, String currPrdInstLID, String candPrdPID) {
		PointedNCandPrdInfo ptdNCandInfo = _ptdNCandPrdInfoMapForExpand.get(currPrdInstLID);
		if (!ptdNCandInfo.getPointedInstPID().equals(candPrdInstPID)) {
			ptdNCandInfo.isPtdNCandPrdInstPIDSame = false;
			ptdNCandInfo.setCandInstPID(candPrdInstPID);
			ptdNCandInfo.setCandRefPID(candPrdPID);
		}
	}

	/**
	 * Returns the number of pointed child LIDs recorded under childLID, so l1 → {l2} gives 1; an
	 * entry for that LID must exist.
	 */
	private Integer getNoOfChildren(String childLID) {
		PointedNCandPrdInfo ptdNCandInfo = _ptdNCandPrdInfoMapForExpand.get(childLID);
		return ptdNCandInfo.getPointedInstChildLIDs().size();
	}

	/**
	 * The LID clause is appended directly to _prdRelWhereClause, with no operator or parentheses
	 * added here.
	 */
	private String getPrdExpRelWhereClause(String parentInstLID) {
		String prepareWhereLIDClause = getLIDsWhereClause(parentInstLID);
		return _prdRelWhereClause + prepareWhereLIDClause;
	}

	// Builds "logicalid==<LID> || logicalid==<LID> ..." for the pointed child LIDs
	private String getLIDsWhereClause(String pntdInstLID)
	{
		String prepareWhereLIDClause = "";
		PointedNCandPrdInfo pntdInstInfo = null;
		pntdInstInfo = _ptdNCandPrdInfoMapForExpand.get(pntdInstLID);
		// An unknown LID yields an empty clause, so the caller's filter is just
		// _prdRelWhereClause; an entry with no children gives the same result.
		if (pntdInstInfo == null) {
			_logContext.printlnDebug(String.format("Entering getLIDsWhereClause(%s) => PointedNCandPrdInfo [null] ",
					pntdInstLID));
		} else {
			_logContext.printlnDebug(String.format(
					"Entering getLIDsWhereClause(%s) => " + pntdInstInfo.toString(),
					pntdInstLID));
			Set<String> ptdInstChildLIDs = pntdInstInfo.getPointedInstChildLIDs();
			if (ptdInstChildLIDs.size() > 0) {
				Iterator<String> iterator = ptdInstChildLIDs.iterator();
				// The first child starts the clause with no leading "||", so {l1, l2} gives
				// "logicalid==l1 || logicalid==l2", in the set's iteration order.
				String prdChildLID = iterator.next();
				prepareWhereLIDClause = "logicalid==" + prdChildLID;
				while (iterator.hasNext()) {
					prdChildLID = iterator.next();
					prepareWhereLIDClause = prepareWhereLIDClause + " || logicalid==" + prdChildLID;
				}
			}
		}
		_logContext.printlnDebug(
				String.format("Leaving getLIDsWhereClause(%s) with result => " + prepareWhereLIDClause, pntdInstLID));
		return prepareWhereLIDClause;
	}

	/**
	 * Expands the manufacturing item only when scoped subassemblies are not included. Otherwise
	 * only referecePID and an empty OccPath are set, and the timing is still logged.
	 */
	public void expandMfgItemNFillMfgExpandCache(String parentReferenceID, int iRequestedLevel,
			String instanceSelectables, boolean cacheInfoOfScopedSAsNUnderneathMfgItem, boolean includeMBOMInfoInCache,
			boolean bLoadAttrInCache) throws Exception {
		_logContext.println("Entering expandMfgItemDBMode()...", XLogger.Level.DEBUG);

		expandMfg_initMethod(parentReferenceID, cacheInfoOfScopedSAsNUnderneathMfgItem, includeMBOMInfoInCache,
				bLoadAttrInCache);
		long startTime = System.nanoTime();
		mfgItemAndItsChildrenMap.put("referecePID", parentReferenceID);
		mfgItemAndItsChildrenMap.put("OccPath", "");
		if (!_bIncludeScopedSubAssemblies) {
			String parentLID = _customCache.getLID(parentReferenceID);
			mfgItemAndItsChildrenMap.put("OccRIRPath", parentReferenceID + "/" + parentLID);
			// Only one level is expanded here, and recursiveExpandMfgBySkippingScopedSubAssemblies
			// continues below; unlike the product side, no LID filter is added.
			INavBusTree expandResults = InstanceNavUtilLWC.getExpandResults(this.webServiceContext, parentReferenceID,
					1, instanceSelectables, _mfgBusWhereClause, _mfgRelWhereClause);
			Set<INavBusConnection> navConnections = expandResults.outgoingEdgesOf(expandResults.getTreeRoot());
			String navObjTitle = _customCache.getRefTitleWithRevision(parentReferenceID);
			_logContext.println(String.format("RootMfg '%s' is expanded; it has %02d children", navObjTitle,
					navConnections.size()));
			if (navConnections.size() > 0) {
				recursiveExpandMfgBySkippingScopedSubAssemblies(expandResults, mfgItemAndItsChildrenMap,
						instanceSelectables);
			} else {
				Map<Object, Object> noChildren = new HashMap<>();
				mfgItemAndItsChildrenMap.put("children", noChildren);
			}
		}
		long endTime = System.nanoTime();
		_logContext.logTimeReqdForOperation("MfgNPrdExpandCache.expandMfgItemDBMode for refPID: " + parentReferenceID,
				startTime, endTime);
		_logContext.println("Leaving  expandMfgItemDBMode()...", XLogger.Level.DEBUG);
	}

	/**
	 * Checks the candidate paths against the occurrence paths gathered in prdOccurrencePaths
	 * during the product expansion.
	 */
	public List<String> getCandPathsPresentWithinLoadedEBOM(List<String> candPathIDs) throws Exception {
		return getCandPathsPresentWithinLoadedEBOM(candPathIDs, prdOccurrencePaths);
	}

	/**
	 * Returns the cache's own map rather than a copy, so changes a caller makes show up in the
	 * cache.
	 */
	public Map<String, String> getScopedSAs_MfgNPrdMap() {
		return _cacheOfScopedSAsMfgNPrd_Map;
	}
}
