/*
 * Lists the relationship types that a compose operation on this object excludes by default,
 * grouped into five named options that can bring them back. getAllExcludeComposeeTypes
 * concatenates all five group lists. getIncludeOptions walks SUPPORTED_TYPES and, for each group
 * name, builds an option that is on by default, has a label looked up by that name, and holds a
 * copy of the group's types. Each group list is used by both methods, so the option types together
 * match the exclude list exactly.
 */
package com.lanvebex.pprRestServices.lifecycle.ComposeOptions.Impl;

import com.lanvebex.lifecycle.extensibility.ComposeeIncludeOption;
import com.lanvebex.lifecycle.extensibility.IComposeeConfiguration;
import com.lanvebex.pprRestServices.utils.NLSMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import matrix.db.Context;

public class PPRProductionEntityComposeOptions implements IComposeeConfiguration  {
	public static final UUID id = UUID.fromString("e8d6b54f-ad04-4ab8-8e1b-bea7af1a800b");
	/**
	 * Despite its name, this holds option group names, not relationship types. Its order is the
	 * order of the options returned. Each name must have a case in the switch below, since the
	 * selected list is copied.
	 */
	public static final List<String> SUPPORTED_TYPES = Arrays.asList("PrimaryCapableResourceLink", "HowToLink", "ImplementLinkFromRoutings",
																	"OutputLinkFromRoutingsToEBOM", "OutputLinkFromRoutingsToMBOM");
	public static final List<String> IMPLEMENTE_LINK_FROM_ROUTINGS = Arrays.asList("MfgProductionPlanning");
	public static final List<String> PRIMARY_CAPABLE_RESOURCE_LINK = Arrays.asList("DELAsmProcessCanUseCnx","SecondaryCandidateResourceLink","PrimaryResourceLinkDetail","SecondaryResourceLinkDetail");
	public static final List<String> HOW_TO_LINK = Arrays.asList("PLMReqSpecifyHowToCnx","PLMReqGlobalSpecifyHowToCnx");
	public static final List<String> OUTPUT_LINK_FROM_ROUTINGS_TO_EBOM = Arrays.asList("DELLmiProductionSystemOutputCnxToProduct");
	public static final List<String> OUTPUT_LINK_FROM_ROUTINGS_TO_MBOM = Arrays.asList("DELLmiProductionSystemOutputCnxToMBOM");

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public List<String> getAllExcludeComposeeTypes() {
		// Joins the groups into 1 + 4 + 2 + 1 + 1 = 9 types. The join order differs from
		// SUPPORTED_TYPES, but only membership matters for exclusion.
		List<String> relTypeList = new ArrayList<>();
		relTypeList.addAll(IMPLEMENTE_LINK_FROM_ROUTINGS);
		relTypeList.addAll(PRIMARY_CAPABLE_RESOURCE_LINK);
		relTypeList.addAll(HOW_TO_LINK);
		relTypeList.addAll(OUTPUT_LINK_FROM_ROUTINGS_TO_EBOM);
		relTypeList.addAll(OUTPUT_LINK_FROM_ROUTINGS_TO_MBOM);
		return relTypeList;
	}

	@Override
	public List<ComposeeIncludeOption> getIncludeOptions(Context context) {

		// Without a context the locale stays null and the lookup receives null.
		Locale locale = null != context ? context.getLocale() : null;
		List<ComposeeIncludeOption> optionList = new ArrayList<>();

		for (int i = 0 ; i < SUPPORTED_TYPES.size() ; i++) {
			String internalName = SUPPORTED_TYPES.get(i);
			ComposeeIncludeOption option = new ComposeeIncludeOption();
			option.defaultState = true;
			// The label key is the group name itself, looked up in the AdvDuplicate message
			// catalog.
			option.label = NLSMessageUtil.getProperty(context, "DELWebMfgAssets_Lifecycle_AdvDuplicate", locale, internalName);
			List<String> optionTypeList = null;
			// Maps the group name to its relationship types. For example,
			// "OutputLinkFromRoutingsToMBOM" selects the single type
			// DELLmiProductionSystemOutputCnxToMBOM.
			switch (internalName) {
			case "ImplementLinkFromRoutings" : optionTypeList = IMPLEMENTE_LINK_FROM_ROUTINGS; break;
			case "PrimaryCapableResourceLink" : optionTypeList = PRIMARY_CAPABLE_RESOURCE_LINK; break;
			case "HowToLink" : optionTypeList = HOW_TO_LINK; break;
			case "OutputLinkFromRoutingsToEBOM" : optionTypeList = OUTPUT_LINK_FROM_ROUTINGS_TO_EBOM; break;
			case "OutputLinkFromRoutingsToMBOM": optionTypeList = OUTPUT_LINK_FROM_ROUTINGS_TO_MBOM; break;
			}
			// Copying gives the option a resizable list of its own and leaves the shared constants
			// intact.
			option.types = new ArrayList<String>(optionTypeList);
			optionList.add(option);
		}
		return optionList;
	}
}
