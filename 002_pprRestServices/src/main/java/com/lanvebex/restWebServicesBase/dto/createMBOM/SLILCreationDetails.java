package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * Payload of the check and creation of the scope link (manufacturing reference to product
 * reference) and implement link (manufacturing instance to product occurrence path, instance PIDs
 * joined by commas).
 */
public class SLILCreationDetails {
	public String mfgRefPID;
	public String prdRefPID;
	public String mfgInstPID;
	/**
	 * Instance PIDs joined by commas with no space, e.g. "I1,I2,I3"; the last element is the
	 * instance PID.
	 */
	public String productOccPath;
	/** link authoring XML configuration sent with the request */
	public String xmlLinkAuthoringConfig;
}
