package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * Payload of the creation of the manufacturing item references, keyed by product occurrence path;
 * the public fields are bound by name from JSON.
 */
public class CreateReferencesFromActionsInput {
	/**
	 * Keys are product occurrence paths, instance PIDs joined by commas, e.g. "I1,I2".
	 */
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	public String mfgItemPrefix;
}
