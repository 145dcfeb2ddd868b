/* Stand-in for the PLM platform: reads a PLM identifier. In this stand-in a PLM identifier is
 * "PLMIDv2(<physical id>,<logical id>,<type>)" for an object or a connection of the store. */
package com.lanvebex.vplm.data.service;

import stubs.Store;

public class PLMIDAnalyser {
	private static final String PREFIX = "PLMIDv2(";

	/** The PLM identifier of a stored object or connection (null when the store has none). */
	public static String getPLMID(String physicalId) {
		Store.Obj o = Store.get().object(physicalId);
		Store.Cnx c = o == null ? Store.get().connection(physicalId) : null;
		if (o == null && c == null)
			return null;
		String lid = o != null ? o.attributes.getOrDefault("logicalid", o.id) : c.id;
		return PREFIX + physicalId + "," + lid + "," + (o != null ? o.type : c.type) + ")";
	}

	private static String field(String plmid, int i) {
		if (plmid == null || !plmid.startsWith(PREFIX))
			return null;
		String[] f = plmid.substring(PREFIX.length(), plmid.endsWith(")") ? plmid.length() - 1 : plmid.length()).split(",", 3);
		return i < f.length ? f[i] : null;
	}

	/** The physical id of a PLM identifier; any other string comes back as it is. */
	public static String getPhysicalID(String plmid) {
		String pid = field(plmid, 0);
		return pid == null ? plmid : pid;
	}

	/** The type of a PLM identifier (read from the store when the identifier is a physical id). */
	public static String getTypeName(String plmid) {
		String t = field(plmid, 2);
		if (t != null)
			return t;
		Store.Obj o = Store.get().object(plmid);
		Store.Cnx c = o == null ? Store.get().connection(plmid) : null;
		return o != null ? o.type : c != null ? c.type : null;
	}
}
