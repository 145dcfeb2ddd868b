package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.dto.ServerPreferencesDTO;

/**
 * The digital manufacturing preferences used when creating manufacturing items.
 *
 * @param newMfgItemType type of the intermediate item ("TypeOfIntermediateItemArg")
 * @param allowSingleItem "Enabled" or "Disabled" ("AllowSingleItemArg")
 * @param isTakeIntoAccountRow whether raw material is taken into account ("TakeIntoAccountRawArg")
 * @param isCopyEINFromProduct whether the EIN is copied from the product ("CopyEINFromProductArg")
 */
public record DgtMfgPreferences(String newMfgItemType, String allowSingleItem, boolean isTakeIntoAccountRow,
		boolean isCopyEINFromProduct) {

	/**
	 * @return the same values as a serializable DTO
	 */
	public ServerPreferencesDTO toDTO() {
		// A new DTO is made on each call, so changing it leaves this record as it is. Null strings
		// are passed on unchanged; nothing here turns them into "".
		ServerPreferencesDTO dto = new ServerPreferencesDTO();
		dto.newMfgItemType = newMfgItemType;
		dto.allowSingleItem = allowSingleItem;
		dto.isTakeIntoAccountRow = isTakeIntoAccountRow;
		dto.isCopyEINFromProduct = isCopyEINFromProduct;
		return dto;
	}
}
