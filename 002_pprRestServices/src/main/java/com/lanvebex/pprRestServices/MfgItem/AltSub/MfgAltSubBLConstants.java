package com.lanvebex.pprRestServices.MfgItem.AltSub;

public class MfgAltSubBLConstants {

	/**
	 * The opening ID selects which BL script is run; codes -2 and -3 are mapped to BLUndefined
	 * when it is absent.
	 */
	public static final String OpeningIDForAltSubBL = "DELWeb_MFN_RetrieveAdditionalAlternateSubstitutes";


	// Inputs of openingID (needs to match the provided EKL code)
	public static final String Input1_MfgInstPIDList = "MfgInstPIDList";
	public static final String Input2_MfgInstanceEntityMap = "MfgInstanceEntityMap";
	public static final String Input3_MfgRefPIDList = "MfgRefPIDList";
	public static final String Input4_MfgReferenceEntityMap = "MfgReferenceEntityMap";

	// Outputs of openingID (needs to match the provided EKL code)
	public static final String Output1_ListOfEngItemReference = "OutputListOfEngItemReference";
	public static final String Output2_ListOfContextsInstance = "OutputListOfContextsInstance";
	public static final String Output3_ListOfContextsReference = "OutputListOfContextsReference";
	public static final String Output4_ListOfStatus = "OutputListOfStatus";
	public static final String Output5_ListOfRelationType = "OutputListOfRelationType";

	// Keys of the response map
	public static final String STATUS = "Status";  
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String ParsedBLOutput = "ParsedBLOutput";
	public static final String UnParsedBLOutput = "UnParsedBLOutput";

	// Keys of a parsed BL output row

	public static final String AlternateItemPhysicalId = "AlternateItemPhysicalId";
	public static final String AlternateQualificationStatus = "AlternateQualificationStatus";
	public static final String InstanceContextPhysicalid = "InstanceContextPhysicalid";
	public static final String ParentContextPhysicalid = "ParentContextPhysicalid";
	public static final String Operation = "Operation";

	// Status of the BL execution
	public enum AltSubBLExecStatus {
		BLUndefined, Success, Failed, SuccessPartially
	}

	// Qualification status of an individual alternate/substitute returned by BL
	public enum AltSubStatus {
		Undefined, Proposed, Qualified, Obsolete
	}

	// Relation type of an individual alternate/substitute object that is returned by BL
	public enum AltSubRelType {
		Undefined, Alternate, InstanceSubstitute, ReferenceSubstitute
	}

}
