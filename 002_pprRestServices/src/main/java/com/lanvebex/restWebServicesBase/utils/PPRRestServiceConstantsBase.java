package com.lanvebex.restWebServicesBase.utils;

import java.util.EnumSet;
import java.util.Set;

/**
 * Constants shared by the PPR web services: the licences an endpoint requires and the names of the
 * server configuration XMLs.
 */
public class PPRRestServiceConstantsBase {

	/**
	 * Protected rather than private, so a service module can subclass this class to add its own
	 * constants.
	 */
	protected PPRRestServiceConstantsBase() {
	}

	/**
	 * Licensed products, named by their trigram. The name is what the licence check asks the
	 * platform for, and what clients send as "roleTrigram", so the constant names are data.
	 */
	public enum LicenseName {
		/**
		 * EnumSet iterates in declaration order, so this order fixes how licences are listed when
		 * a set is printed. A refusal for MGA and XEN reads "[MGA, XEN]".
		 */
		MFN,
		MGA,
		XEN,
		XSR,
		WKB,
		PPV,
		CSV,
		FLR
	}

	/*
	 * Sets of licences an endpoint accepts: the check passes when the user holds any one of them.
	 * An empty set means the endpoint checks no licence.
	 */
	public static final EnumSet<LicenseName> all_licensesSet = EnumSet.allOf(LicenseName.class);
	/**
	 * The empty set skips the check. The full set still refuses a user who holds none of the
	 * trigrams.
	 */
	public static final EnumSet<LicenseName> no_licenseSet = EnumSet.noneOf(LicenseName.class);
	public static final EnumSet<LicenseName> MFN_LicensesSet = EnumSet.of(LicenseName.MFN);
	public static final EnumSet<LicenseName> MGA_licensesSet = EnumSet.of(LicenseName.MGA);
	public static final EnumSet<LicenseName> CSV_licenseSet = EnumSet.of(LicenseName.CSV);
	public static final EnumSet<LicenseName> MFN_MGA_licensesSet = EnumSet.of(LicenseName.MFN, LicenseName.MGA);
	public static final EnumSet<LicenseName> MFN_MGA_PPV_licensesSet = EnumSet.of(LicenseName.MFN, LicenseName.MGA, LicenseName.PPV);
	/**
	 * FLRFacet in a set name means the FLR constant. The enum has no separate facet value.
	 */
	public static final EnumSet<LicenseName> MGA_FLRFacet_licensesSet = EnumSet.of(LicenseName.MGA, LicenseName.FLR);
	public static final EnumSet<LicenseName> MFN_MGA_FLRFacet_licensesSet = EnumSet.of(LicenseName.MFN, LicenseName.MGA, LicenseName.FLR);
	public static final EnumSet<LicenseName> MFN_MGA_XEN_XSR_licensesSet = EnumSet.of(LicenseName.MFN, LicenseName.MGA,
			LicenseName.XEN, LicenseName.XSR);
	public static final EnumSet<LicenseName> MFN_MGA_XEN_XSR_WKB_licensesSet = EnumSet.of(LicenseName.MFN, LicenseName.MGA,
			LicenseName.XEN, LicenseName.XSR, LicenseName.WKB);
	public static final EnumSet<LicenseName> MFN_MGA_XEN_XSR_WKB_FLRFacet_licensesSet = EnumSet.of(LicenseName.MFN,
			LicenseName.MGA, LicenseName.XEN, LicenseName.XSR, LicenseName.WKB, LicenseName.FLR);

	/** names of the server configuration XMLs that a configuration document may hold */
	public static final Set<String> serverXmlNameSet = Set.of("DELWebMfgAssetsLinkAuthoring.xml",
			"DELWebMfgAssetsPhantomNodeConfig.xml", "DELWebMfgAssetsExpandNodeConfig.xml",
			"DELWebMfgAssetsSignOffRoles.xml");
}
