package com.lanvebex.pprRestServices.utils;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This utility class is used to get details of various entities like PLMID
 * using IDs such as PID, or to open entities related to the incoming PIDs or
 * PLMIDs.
 */
public class EntityHandler {

	/* WebServiceContext object associated with the web service call */
	private final WebServiceContext webServiceContext;

	/* Map containing entitie's PLMID mapped to object of PLMxEntityDef */
	private Map<String, PLMxEntityDef> cachedMap_plmidNEntity = new HashMap<>();

	/* Map containing entitie's PID mapped to its PLMID */
	private Map<String, String> cachedMap_pidNplmID = new HashMap<>();

	/**
	 * Parameterised Constructor to set the class variable.
	 * 
	 * @param wsContextIn WebServiceContext object associated with the web service
	 *                    call.
	 */
	public EntityHandler(WebServiceContext wsContextIn) {
		this.webServiceContext = wsContextIn;
	}

	/**
	 * This method will convert a given PID to PLMID and stores it into a Map object
	 * <code>cachedMap_pidNplmID</code>. Static method PLMIDUtil.getPLMID is used to
	 * obtain the PLMID.
	 * 
	 * @param pidStrValue PID value
	 * @return PLMID of the expression, or null if it could not be obtained
	 */
	public String getPLMID(String pidStrValue) {
		String plmid = null;

		// A failed lookup is not cached, so the same PID is retried on every call while it keeps
		// failing.
		if (this.cachedMap_pidNplmID.containsKey(pidStrValue)) {
			plmid = this.cachedMap_pidNplmID.get(pidStrValue);
		} else {
			try {
				plmid = PLMIDUtil.getPLMID(this.webServiceContext.getSession(), pidStrValue);
				this.cachedMap_pidNplmID.put(pidStrValue, plmid);
			} catch (Exception e) {
				// PLMID stays null when the lookup fails
			}
		}

		return plmid;
	}

	/**
	 * This method will get a list of PLMIDs from the incoming list of PIDs using
	 * {@link #getPLMID(String)} for each PID.
	 * 
	 * @param pids List of PIDs.
	 * @return PLMIDOutputInfo object with list of failed PIDs and related PLMIDs.
	 */
	public PLMIDOutputInfo getPLMIDs(List<String> pids) {
		List<String> failedPIDs = new ArrayList<String>();
		List<String> plmidList = new ArrayList<String>();

		for (String pid : pids) {
			String plmid = getPLMID(pid);

			// Null or empty PLMIDs count as failures, and the returned PLMID list then no longer
			// lines up by index with the input PIDs.
			if (UIUtil.isNotNullAndNotEmpty(plmid)) {
				plmidList.add(plmid);
			} else {
				failedPIDs.add(pid);
			}
		}

		return new PLMIDOutputInfo(failedPIDs, plmidList);
	}

	/**
	 * This method will get PLMIDs of all the instances related to the entities in
	 * the incoming list of Occurrence Paths.
	 * 
	 * @param occPaths List of Occurrence Paths.
	 * @return PLMIDOutputInfo object with list of failed Occurrence Paths and
	 *         related PLMIDs of referenced instances.
	 */
	public PLMIDOutputInfo getPLMIDsOfInstsInGivenOccPaths(List<String> occPaths) {
		List<String> failedOccPaths = new ArrayList<String>();
		List<String> plmidList = new ArrayList<String>();

		for (String occPath : occPaths) {
			String[] pidList = occPath.split(",");
			List<String> failedPIDList = new ArrayList<String>(pidList.length);
			String[] fetchedPLMIDList = new String[pidList.length];

			try {
				for (String pid : pidList) {
					// Only PIDs not already cached are fetched, in one batch call per path; the
					// batch result must line up by index with failedPIDList.
					if (!this.cachedMap_pidNplmID.containsKey(pid)) {
						failedPIDList.add(pid);
					}
				}

				if (!failedPIDList.isEmpty()) {
					fetchedPLMIDList = PLMIDUtil.getPLMIDs(this.webServiceContext.getSession(),
							failedPIDList.toArray(new String[] {}));
				}

				for (String pid : pidList) {
					String plmid = null;

					if (this.cachedMap_pidNplmID.containsKey(pid)) {
						plmid = this.cachedMap_pidNplmID.get(pid);
					} else {
						// indexOf returns the first match, so a PID repeated in one path maps to
						// the same batch result.
						plmid = fetchedPLMIDList[failedPIDList.indexOf(pid)];
						this.cachedMap_pidNplmID.put(pid, plmid);
					}

					plmidList.add(plmid);
				}
			} catch (Exception e) {
				// Any failure drops the whole path, but PLMIDs already added for that path stay in
				// plmidList.
				failedOccPaths.add(occPath);
			}
		}

		return new PLMIDOutputInfo(failedOccPaths, plmidList);
	}

	/**
	 * This method will get PLMxEntityDef object related to the given PID. This
	 * method calls the EntityNavUtil.openEntity() method if not already found.
	 * 
	 * @param pid PID of the entity.
	 * @return PLMxEntityDef object related to the corresponding entity.
	 * @throws Exception Exception is thrown if the EntityNavUtil.openEntity() is
	 *                   unable to open the PLMxEntity associated with the given
	 *                   PID.
	 */
	public PLMxEntityDef openNGetEntity(String pid) throws Exception {
		PLMxEntityDef plmEntityDef = null;
		String plmid = getPLMID(pid);

		// A null PLMID from a failed lookup is still used as a cache key, so it reaches openEntity
		// unchanged.
		if (this.cachedMap_plmidNEntity.containsKey(plmid)) {
			plmEntityDef = this.cachedMap_plmidNEntity.get(plmid);
		} else {
			plmEntityDef = EntityNavUtil.openEntity(this.webServiceContext, plmid);
			this.cachedMap_plmidNEntity.put(plmid, plmEntityDef);
		}

		return plmEntityDef;
	}

	/**
	 * This method will get the PLMxEntityDef objects of entities related to
	 * the corresponding PLMIDs. EntityNavUtil.openEntities() method is
	 * called for the PLMIDs not found in Map variable
	 * <code>cachedMap_plmidNEntity</code>.
	 * 
	 * @param mfgInstancePLMIDs List of PLMIDs related to the entities.
	 * @return Map containing PLMID of entities mapped to its PLMxEntityDef
	 *         object.
	 * @throws Exception Exception is thrown if the
	 *                   <code>EntityNavUtil.openEntities()</code> is unable to fetch
	 *                   the PLMxEntity objects related to the PLMIDs.
	 */
	public Map<String, PLMxEntityDef> openNGetEntities(List<String> mfgInstancePLMIDs) throws Exception {
		Map<String, PLMxEntityDef> mapPLMIDandEntity = new HashMap<String, PLMxEntityDef>();
		List<String> plmidsToBeFetchedFromDB = new ArrayList<>();

		for (String plmidStr : mfgInstancePLMIDs) {
			if (this.cachedMap_plmidNEntity.containsKey(plmidStr)) {
				mapPLMIDandEntity.put(plmidStr, this.cachedMap_plmidNEntity.get(plmidStr));
			} else {
				plmidsToBeFetchedFromDB.add(plmidStr);
			}
		}

		if (!plmidsToBeFetchedFromDB.isEmpty()) {
			HashMap<String, PLMxEntityDef> tempMap = EntityNavUtil.openEntities(this.webServiceContext,
					plmidsToBeFetchedFromDB);
			// Fetched entities are cached, so later calls on this handler return the same objects
			// without reopening them.
			this.cachedMap_plmidNEntity.putAll(tempMap);
			mapPLMIDandEntity.putAll(tempMap);
		}

		return mapPLMIDandEntity;
	}
}
