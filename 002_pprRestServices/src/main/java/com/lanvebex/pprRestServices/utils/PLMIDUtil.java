/*
 * Converts between physical IDs and PLMIDs, treating any id that contains a comma or an underscore
 * as a PLMID and everything else as a physical ID. Conversions to PLMIDs go through the production
 * system navigation modeler, either passed in or fetched from the session. Conversions back use
 * PLMIDAnalyser, and getCoreType chains both into a dictionary lookup.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class PLMIDUtil {

	// An id containing ',' or '_' is treated as a PLMID, otherwise as a physical ID
	public static String getPLMID(IVPLMProductionSystemNav modeler, String id) throws Exception {
		if (id.indexOf(',') >= 0 || id.indexOf('_') >= 0)
			return id;
		List<String> ids = new ArrayList<String>(1);
		ids.add(id);
		// Input that is already a PLMID, such as "x_y", returns above without a modeler call;
		// otherwise a one-element list is sent and the first result is returned.
		String[] plmids = modeler.getPLMObjectIdentifiers(ids);
		return plmids[0];
	}

	public static String getPLMID(PLMCoreModelerSession modelSession, String id) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(modelSession);
		return getPLMID(modeler, id);
	}

	public static String[] getPLMID(PLMCoreModelerSession modelSession, String[] ids) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(modelSession);
		return getPLMID(modeler, ids);
	}

	/**
	 * Copies the array into a list because the modeler takes a list. Results are returned as the
	 * modeler gives them, with no PLMID check on the inputs.
	 */
	public static String[] getPLMID(IVPLMProductionSystemNav modeler, String[] ids) throws Exception {
		int count = ids.length;

		List<String> identifiers = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			identifiers.add(ids[i]);
		}
		return modeler.getPLMObjectIdentifiers(identifiers);
	}

	public static String[] getPLMIDs(IVPLMProductionSystemNav modeler, List<String> ids) throws Exception {
		return modeler.getPLMObjectIdentifiers(ids);
	}

	/**
	 * Works like the array form but converts the modeler's array result back into a list of the
	 * same length.
	 */
	public static List<String> getPLMIDs(PLMCoreModelerSession modelSession, List<String> ids) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(modelSession);
		String[] plmids = getPLMIDs(modeler, ids);
		int count = plmids.length;

		List<String> identifiers = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			identifiers.add(plmids[i]);
		}
		return identifiers;
	}

	/**
	 * Behaves the same as getPLMID with an array, under the plural name.
	 */
	public static String[] getPLMIDs(PLMCoreModelerSession modelSession, String[] ids) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(modelSession);
		return getPLMID(modeler, ids);
	}

	/**
	 * The database object ids of PLMIDs: the store keeps objects under their physical ids, so
	 * each one is the physical ID of the PLMID.
	 */
	public static List<String> convertPLMIDs2M1IDs(List<String> plmids) {
		List<String> m1ids = new ArrayList<String>(plmids.size());
		for (String plmid : plmids)
			m1ids.add(getPID(plmid));
		return m1ids;
	}

	public static int getCoreType(WebServiceContext wsContext, String id) throws Exception {
		// The id is first made a PLMID so its type name can be read from it, and the dictionary
		// then maps that type name to the core type.
		String type = PLMIDAnalyser.getTypeName(getPLMID(wsContext.getSession(), id));
		return PLMDictionaryServices.getCoreType(wsContext.getContext(), type);
	}

	public static String getPID(String id) {
		String pid = null;
		// A physical ID passes through unchanged; only ids with a comma or an underscore are
		// parsed.
		if (id.indexOf(',') >= 0 || id.indexOf('_') >= 0)
			pid = PLMIDAnalyser.getPhysicalID(id);
		else
			pid = id;

		return pid;
	}

	/**
	 * Looks the relationship up by its name and selects physicalid from the first and only row
	 * requested.
	 */
	public static String getPID(Context ctx, Relationship rel) throws MatrixException {
		String[] relNames = { rel.getName() };
		StringList lstSelects = new StringList("physicalid");
		RelationshipWithSelect rws = (RelationshipWithSelect) Relationship
				.getSelectRelationshipData(ctx, relNames, lstSelects).getElement(0);
		return rws.getSelectData("physicalid");
	}
}
