package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * Payload of the creation of the manufacturing item references, keyed by product occurrence path,
 * with the virtual IDs already resolved by earlier calls; the public fields are bound by name from
 * JSON.
 */
public class CreateRefsInputDTO {
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	/**
	 * Carries the virtual IDs resolved by earlier calls, so this call can refer to items created
	 * before.
	 */
	public Map<String, String> virtualIDToMBOMRefMap;
	public String mfgItemPrefix;
}
