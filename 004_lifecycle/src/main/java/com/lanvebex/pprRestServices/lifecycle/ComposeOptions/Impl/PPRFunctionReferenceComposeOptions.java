/*
 * Declares which relationship types a compose operation on this object leaves out by default, then
 * offers them back as include options the user can switch on. getAllExcludeComposeeTypes flattens
 * the three group lists into one list of relationship types. getIncludeOptions turns each group
 * name in SUPPORTED_INTERNAL_NAMES into one option with a localized label and that group's types.
 * Both methods read the same three lists, so each excluded type appears in exactly one option.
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

public class PPRFunctionReferenceComposeOptions implements IComposeeConfiguration  {
	public static final UUID id = UUID.fromString("a0f0eba7-275b-4e79-8fd2-5df9ce51aed7");

	/**
	 * The order here sets the order of the returned options. Every entry needs a matching case in
	 * the switch of getIncludeOptions, because the list that case picks is copied into the option.
	 */
	public static final List<String> SUPPORTED_INTERNAL_NAMES = Arrays.asList("OutputLinkFromMBOMToEBOM", "PrimaryCapableResourceLink", "HowToLink");
	public static final List<String> OUTPUTLINK_FROM_MBOM_TO_EBOM = Arrays.asList("DELFmiProcessPrereqMaterializationCnx","DELFmiProcessOutputPrereqMaterializationCnx");
	public static final List<String> PRIMARY_CAPABLE_RESOURCE_LINK = Arrays.asList("DELAsmProcessCanUseCnx","SecondaryCandidateResourceLink","PrimaryResourceLinkDetail","SecondaryResourceLinkDetail");
	public static final List<String> HOW_TO_LINK = Arrays.asList("PLMReqSpecifyHowToCnx","PLMReqGlobalSpecifyHowToCnx");
	
	@Override
	public UUID getId() {
		return id;
	}
	
	@Override
	public List<String> getAllExcludeComposeeTypes() {
		// A new list is built on each call by joining the groups in declaration order, 2 + 4 + 2 =
		// 8 entries. Callers may change the result without touching the constant lists.
		List<String> relTypeList = new ArrayList<>();
		relTypeList.addAll(OUTPUTLINK_FROM_MBOM_TO_EBOM);
		relTypeList.addAll(PRIMARY_CAPABLE_RESOURCE_LINK);
		relTypeList.addAll(HOW_TO_LINK);
		return relTypeList;
	}

	@Override
	public List<ComposeeIncludeOption> getIncludeOptions(Context context) {

		// A null context yields a null locale, which is passed to the message lookup unchanged.
		Locale locale = null != context ? context.getLocale() : null;
		List<ComposeeIncludeOption> optionList = new ArrayList<>();

		for (int i = 0 ; i < SUPPORTED_INTERNAL_NAMES.size() ; i++) {
			String internalName = SUPPORTED_INTERNAL_NAMES.get(i);
			ComposeeIncludeOption option = new ComposeeIncludeOption();
			option.defaultState = true;
			// The internal name is the message key, so "HowToLink" gets the translated text stored
			// under that key in the AdvDuplicate catalog.
			option.label = NLSMessageUtil.getProperty(context, "DELWebMfgAssets_Lifecycle_AdvDuplicate", locale, internalName);
			List<String> optionTypeList = null;
			switch (internalName) {
			case "OutputLinkFromMBOMToEBOM" : optionTypeList = OUTPUTLINK_FROM_MBOM_TO_EBOM; break;
			case "PrimaryCapableResourceLink" : optionTypeList = PRIMARY_CAPABLE_RESOURCE_LINK; break;
			case "HowToLink" : optionTypeList = HOW_TO_LINK; break;
			}
			// The types are copied so each option owns a resizable list and the fixed-size
			// constant lists stay unchanged.
			option.types = new ArrayList<String>(optionTypeList);
			optionList.add(option);
		}
		return optionList;
	}
}
