package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.mbomHelpers.ReportInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Helpers of MBOM creation that need no database: type of the item to create and conversions of
 * the instantiation actions to and from their serializable form.
 */
public final class CreateMBOMBaseUtils {

	private static final String PROVIDE_TYPE = "DELAsmAssemblyModelDisciplines/Provide";
	private static final String CREATE_ASSEMBLY_TYPE = "DELAsmAssemblyModelDisciplines/CreateAssembly";
	private static final String CREATE_MATERIAL_TYPE = "DELAsmAssemblyModelDisciplines/CreateMaterial";
	private static final String ELEMENTARY_END_ITEM_TYPE = "DELAsmAssemblyModelDisciplines/ElementaryEndItem";

	private CreateMBOMBaseUtils() {
	}

	/**
	 * @return true when the product is made from an engineering item or has a deformed part
	 */
	public static boolean isMakeFromOrDeformedPart(List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap) {
		// Either one is enough. A null or empty list or map counts as absent.
		return (listEngMadeFrom != null && !listEngMadeFrom.isEmpty()) || (deformedPartMap != null && !deformedPartMap.isEmpty());
	}

	/**
	 * @return the type to create for a deformed part, empty without one
	 */
	public static Optional<String> getCreationTypeBasedOnDeformedItem(Map<String, String> deformedPartMap) {
		if (deformedPartMap == null || deformedPartMap.isEmpty())
			return Optional.empty();
		return Optional.of(getCreationType(deformedPartMap));
	}

	/**
	 * @return the type to create from the first "made from" entry, empty without one
	 */
	public static Optional<String> getCreationTypeBasedOnMadeFrom(List<Map<String, String>> listEngMadeFrom) {
		if (listEngMadeFrom == null || listEngMadeFrom.isEmpty())
			return Optional.empty();
		// Only the first entry decides the type; later entries are not looked at.
		return Optional.of(getCreationType(listEngMadeFrom.get(0)));
	}

	/**
	 * In Make mode an aggregating product gives an assembly; any other product, and every product in
	 * Buy mode, gives a provided part.
	 */
	public static String getCreationTypeBasedOnCreateMode(CreateMode createMode, boolean isAggProd) {
		// Example: Make with an aggregating product gives CreateAssembly. Buy with one, or Make
		// without one, gives Provide.
		return createMode == CreateMode.Make && isAggProd ? CREATE_ASSEMBLY_TYPE : PROVIDE_TYPE;
	}

	/**
	 * The entry's raw or deformed type, else a provided part. When single items are disabled
	 * ("AllowSingleItemArg"), the type follows the preferred manufacturing item type instead: a
	 * material for "ManufacturedMaterial", an elementary end item otherwise.
	 */
	private static String getCreationType(Map<String, String> entry) {
		String creationType;
		// A raw type wins over a deformed type when the entry holds both.
		if (entry.containsKey("MfgRawType"))
			creationType = entry.get("MfgRawType");
		else if (entry.containsKey("MfgDeformedType"))
			creationType = entry.get("MfgDeformedType");
		else
			creationType = PROVIDE_TYPE;

		// This replaces any raw or deformed type. "Disabled" counts in any case, but
		// "ManufacturedMaterial" must match exactly.
		if ("Disabled".equalsIgnoreCase(entry.get("AllowSingleItemArg"))) {
			if ("ManufacturedMaterial".equals(entry.get("MfgItemTypePreference")))
				creationType = CREATE_MATERIAL_TYPE;
			else
				creationType = ELEMENTARY_END_ITEM_TYPE;
		}
		return creationType;
	}

	/**
	 * Keeps the order of the given map. The report's error messages go into errorMessages.
	 */
	public static Map<String, MfgItemInstantiationInformationDTO> instantiationActionsToDTO(
			Map<String, MfgItemInstantiationInformationCM> actions) {
		Map<String, MfgItemInstantiationInformationDTO> result = new LinkedHashMap<>();
		for (Map.Entry<String, MfgItemInstantiationInformationCM> entry : actions.entrySet()) {
			MfgItemInstantiationInformationCM cm = entry.getValue();
			MfgItemInstantiationInformationDTO dto = new MfgItemInstantiationInformationDTO();
			dto.Action = cm.action();
			dto.Type = cm.type();
			dto.reuseReferenceID = cm.reuseReferenceID();
			dto.targetMfgItem = cm.targetMfgItem();
			dto.createScope = cm.createScope();
			dto.createImplement = cm.createImplement();
			dto.virtualID = cm.virtualID();
			dto.targetMfgVirtualID = cm.targetMfgVirtualID();
			dto.listEngMadeFrom = cm.listEngMadeFrom();
			dto.deformedPartMap = cm.deformedPartMap();
			dto.bProposedByOOTB = cm.bProposedByOOTB();
			// A new modifiable list is made, since the report's list is unmodifiable. The
			// made-from list and deformed map above are shared, not copied.
			dto.errorMessages = new ArrayList<>(cm.reportInfo().errorMessages());
			result.put(entry.getKey(), dto);
		}
		return result;
	}

	/**
	 * Keeps the order of the given map. Missing strings become "", and the error messages go into
	 * the report.
	 */
	public static Map<String, MfgItemInstantiationInformationCM> dtoToMfgInstantiationActions(
			Map<String, MfgItemInstantiationInformationDTO> dtos) {
		Map<String, MfgItemInstantiationInformationCM> result = new LinkedHashMap<>();
		for (Map.Entry<String, MfgItemInstantiationInformationDTO> entry : dtos.entrySet()) {
			MfgItemInstantiationInformationDTO dto = entry.getValue();
			ReportInfo.Builder report = new ReportInfo.Builder();
			if (dto.errorMessages != null)
				dto.errorMessages.forEach(report::addErrorMessage);
			result.put(entry.getKey(), new MfgItemInstantiationInformationCM(dto.Action, dto.Type, dto.reuseReferenceID,
					dto.targetMfgItem, dto.createScope, dto.createImplement, dto.virtualID, dto.targetMfgVirtualID,
					dto.listEngMadeFrom, dto.deformedPartMap, dto.bProposedByOOTB, report.build()));
		}
		return result;
	}
}
