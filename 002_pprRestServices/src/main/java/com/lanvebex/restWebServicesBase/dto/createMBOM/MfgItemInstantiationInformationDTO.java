package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serializable form of what to do for one product occurrence during MBOM creation; the public
 * fields are bound by name to and from JSON. errorMessages carries the messages of the
 * occurrence's report.
 */
public class MfgItemInstantiationInformationDTO {
	/**
	 * Capitalised names are the JSON keys, so Action and Type must keep their case.
	 */
	public MfgItemInstantionAction Action;
	public String Type;
	public String reuseReferenceID;
	public String targetMfgItem;
	public boolean createScope;
	public boolean createImplement;
	public String virtualID;
	public String targetMfgVirtualID;
	public List<Map<String, String>> listEngMadeFrom;
	public Map<String, String> deformedPartMap;
	public boolean bProposedByOOTB;
	/**
	 * Starts empty rather than null, so messages can be added without a check.
	 */
	public List<String> errorMessages = new ArrayList<>();
}
