/*
 * Immutable record of one rerouted sub-assembly: the manufacturing item reference before the
 * reroute, and the manufacturing item and product references after it. equals and hashCode use all
 * three PIDs, so two instances with equal values count as one key in a hash set or map.
 */
package com.lanvebex.pprRestServices.MfgItem;

import java.util.Objects;

class ReroutedSAInfo
{
	private final String befor_MfgItemRefPID;
	private final String after_MfgItemRefPID;
	private final String after_ProductRefPID;

	@Override
	public String toString() {
		return "ReroutedSAInfo [befor_MfgItemRefPID=" + befor_MfgItemRefPID + ", after_MfgItemRefPID="
				+ after_MfgItemRefPID + ", after_ProductRefPID=" + after_ProductRefPID + "]";
	}
	
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, as hash-based collections require.
		return Objects.hash(after_MfgItemRefPID, after_ProductRefPID, befor_MfgItemRefPID);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReroutedSAInfo other = (ReroutedSAInfo) obj;
		return Objects.equals(after_MfgItemRefPID, other.after_MfgItemRefPID)
				&& Objects.equals(after_ProductRefPID, other.after_ProductRefPID)
				&& Objects.equals(befor_MfgItemRefPID, other.befor_MfgItemRefPID);
	}
	
	public ReroutedSAInfo( String befor_MfgItemRefPID, String after_MfgItemRefPID, String after_ProductRefPID ) {
		this.befor_MfgItemRefPID = befor_MfgItemRefPID;
		this.after_MfgItemRefPID = after_MfgItemRefPID;
		this.after_ProductRefPID = after_ProductRefPID;
	}
	public String befor_MfgItemRefPID() { return befor_MfgItemRefPID; }
	public String after_MfgItemRefPID() { return after_MfgItemRefPID; }
	/**
	 * Returns the after-reroute product reference PID.
	 */
	public String after_PrdItemRefPID() { return after_ProductRefPID; }
}
