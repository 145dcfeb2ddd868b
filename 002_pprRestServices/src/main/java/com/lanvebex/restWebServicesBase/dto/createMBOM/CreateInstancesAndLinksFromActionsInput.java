package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * Payload of the creation of the implementing instances and links, keyed by product occurrence
 * path; the public fields are bound by name from JSON.
 */
public class CreateInstancesAndLinksFromActionsInput {
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	/**
	 * Stays false when the payload omits the key, as for any unset boolean field.
	 */
	public boolean oneDelmiaAggregationMode;
	public String mfgItemPrefix;
	/** link authoring XML configuration sent with the request */
	public String xmlLinkAuthoringConfig;
}
