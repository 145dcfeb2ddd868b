/*
 * Constants for manufacturing BOM updates: action and product-revision scope enums plus string
 * keys naming the update-action value and the reroute and delete option sets.
 */
package com.lanvebex.pprRestServices.utils;

public class MfgItemConstants {

	public static enum MBOMUpdateAction {
		Ignore, Create, Delete, Reroute
	}

	public static enum CheckProductScopeFor {
		GivenProdRevn, OlderProdRevn, NewerProdRevn
	}

	public final static String MBOM_UPDATE_ACTION = "MbomUpdateAction";
	public final static String OpeningIDForRerouteImplLinks = "BLWebMbomUpdateRerouteOptions";
	public final static String OpeningIDForDeleteImplLinks = "BLWebMbomUpdateDeleteOptions";
}
