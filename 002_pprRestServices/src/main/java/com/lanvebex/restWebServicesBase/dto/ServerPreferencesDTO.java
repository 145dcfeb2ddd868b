package com.lanvebex.restWebServicesBase.dto;

/**
 * Serializable form of the digital manufacturing preferences; the public fields are bound by name.
 */
public class ServerPreferencesDTO {
	/**
	 * Field names are the JSON keys, so renaming one changes the wire format.
	 */
	public String newMfgItemType;
	public String allowSingleItem;
	public boolean isTakeIntoAccountRow;
	public boolean isCopyEINFromProduct;
}
