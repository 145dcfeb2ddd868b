package com.lanvebex.pprRestServices.utils;

/**
 * Helpers to extract IDs from PLMID strings
 *
 */
public class AdvancedNavUtil {
	/**
	 * The PID is the first field, e.g. "PLMIDv2(X,Y)" gives "X"; any other input gives null.
	 */
	public static String getPIDfromPLMID (String plmid){
		return getIDfromPLMID(0, plmid);
		
	}
	// returns the comma-separated field at indexOfID after the "PLMIDv2(" prefix, or null
	private static String getIDfromPLMID (int indexOfID, String plmid){
		String result = null;

		if (plmid != null && plmid.startsWith("PLMIDv2(")) {
			// Skips the 8-character prefix "PLMIDv2(" and splits on commas; an index past the last
			// field throws ArrayIndexOutOfBoundsException.
			result = plmid.substring(8).split(",")[indexOfID];
		}
		return result;

	}
	
	/**
	 * The LID is the second field, e.g. "PLMIDv2(X,Y,T)" gives "Y"; any other input gives null.
	 */
	public static String getLIDfromPLMID (String plmid){
		return getIDfromPLMID(1, plmid);
	}

	// the PIDs of the given PLMIDs, in the same order
	public static java.util.List<String> getPidsFromPLMIDs (java.util.List<String> plmids){
		java.util.List<String> result = new java.util.ArrayList<String>();
		for (String plmid : plmids)
			result.add(getPIDfromPLMID(plmid));
		return result;
	}

	// the LIDs of the given PLMIDs, in the same order
	public static java.util.List<String> getLidsFromPLMIDs (java.util.List<String> plmids){
		java.util.List<String> result = new java.util.ArrayList<String>();
		for (String plmid : plmids)
			result.add(getLIDfromPLMID(plmid));
		return result;
	}
}
