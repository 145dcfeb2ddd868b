/*
 * Holds the shared string keys, attribute selectors, HTTP status codes and type lookups used by
 * the REST services. Most members are constant expressions, which Java copies into each class that
 * reads them, so changing a value means recompiling those classes. Composite names such as
 * attribute[...] and property[...].value selectors are built by joining smaller constants, either
 * inline or through wrapAttNameInAttributeSyntax. The CA key fields are the only ones that change:
 * a static block gives them activity keys, and setConstantsForAlreadyProcessedCAEvents can switch
 * them to path keys. They are shared by every caller in the class loader, and the last call wins.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds its members to those of PPRRestServiceConstantsBase; it is final, and the members declared
 * here are all static, so callers use the class name rather than an instance.
 */
public final class PPRRestServiceConstants extends PPRRestServiceConstantsBase {

	//Query Params
	public static final String OneDelmiaAggregationMode = "oneDelmiaAggregationMode";
	/**
	 * Query parameter names are matched as exact strings, so keep their case as written; for
	 * example, OneDelmiaAggregationMode is camelCase while DisplayUnit starts with a capital.
	 */
	public static final String DisplayUnit = "DisplayUnit";
	
	//JSON Keys
	public static final String  INSTANCES = "instances";
	/**
	 * JSON keys for response bodies; a reader that looks up a key by a literal instead of by these
	 * constants must match each value character for character.
	 */
	public static final String  REFERENCES="references";
	public static final String  OCCURRENCES="occurrences";
	public static final String  FAILED="failed";
	public static final String  WARNING="warning";
	public static final String  MESSAGE="message";
	public static final String  SUCCEEDED="succeeded";
	public static final String  STATUS="status";
	public static final String  INSTANCESANDREFERENCES="instancesAndReferences";
	public static final String  REUSED_REFERENCES="reusedReferences";
	public static final String  CONNECTIONS="connections";
	public static final String  USAGEPOINTS="usagePoints";
	public static final String  DELETED_OBJECTS="deletedObjects";
	public static final String  REVISED_OBJECTS="revisedObjects";
	public static final String  DELETED_CONNECTIONS="deletedConnections";	
	public static final String  DELETED_USAGEPOINTS="deletedUsagePoints";
	public static final String	IMPACTED_CONNECTIONS="impactedConnections";
	public static final String  RESULT_REPORT="resultReport";
	public static final String  CHILDREN = "children";
	/**
	 * These keys carry child data split by kind, with separate entries for reference and instance
	 * identifiers, and separate PLMID, PID and LID forms.
	 */
	public static final String  EBOMtoMBOMRefMap = "EBOMtoMBOMRefMap";
	public static final String  ChildRefPLMIDs = "childRefPLMIDs";
	public static final String  ChildInstPLMIDs = "childInstPLMIDs";
	public static final String  ChildRefPIDs = "childRefPIDs";
	public static final String  ChildRefLIDs = "childRefLIDs";
	public static final String  ChildInstPIDs = "childInstPIDs";
	public static final String  ChildInstLIDs = "childInstLIDs";
	public static final String  ChildMbomSLRelInfo = "childMbomSLRelInfo";
	public static final String  ChildMbomILRelInfo = "childMbomILRelInfo";
	public static final String  INSTANCE_PID ="instancePID";
	public static final String  OLD_INSTANCE_PID ="oldInstancePID";
	public static final String  INSTANCE_LID ="instanceLID";
	public static final String  REFERENCE_PID ="referecePID";
	public static final String  REFERENCE_TITLE = "referenceTitle";
	public static final String  INSTANCE_TITLE = "instanceTitle";
	public static final String  CANDIDATE_PRODUCT="candidateProduct";
	public static final String  CANDIDATE_SCOPED_MFG_ITEM="candidateScopedMfgItem";
	public static final String  LINK_PID = "linkPID";
	public static final String  IS_LINKSOLVED = "isLinkSolved";
	public static final String  POINTED_PATH="pointedPath";
	public static final String  CANDIDATE_PATHS="candidatePaths";
	public static final String  POINTED_OCCREF_PATH="pointedOccRefPath";
	public static final String  CANDIDATE_OCCREF_PATHS="candidateOccRefPaths";
	public static final String  IS_INSTANCE_OF="isInstanceOf";
	public static final String  IS_AGGREGATEDBY="isAggregatedBy";
	public static final String  AGGREGATEDBY_PATH="aggregatedByPath";
	public static final String  IS_SCOPED="isScoped";
	public static final String  IS_SCOPE_BROKEN = "isScopeBroken";
	/**
	 * Unlike the camelCase keys around them, these two values start with a capital letter, so
	 * "implementing" in lower case would not match.
	 */
	public static final String  IMPLEMENTING_PID="Implementing";
	public static final String  IMPLEMENTED_PID="Implemented";
	public static final String  IS_IMPACTED_ILs_TOBEDELETED="isImpactedILsToBeDeleted";
	public static final String  DELETED_LINK_OUTPUT_INFO="DeletedLinkInfo";
	public static final String  SCOPE_LINK_TYPE="ScopeLinkType";
	public static final String  MFG_INSTANCE_PIDs="mfgInstancePIDs";
	public static final String  PROD_OCCURRENCE_PATH_PIDs="prdOccPathPIDs"; 
	public static final String  PROD_OCCURRENCE_PATH_LIDs="prdOccPathLIDs"; 
	public static final String  MFG_OCCURRENCE_PATH_PIDs="mfgOccPathPIDs";
	public static final String  REVISION_TYPE="revisionType";
	public static final String  REVISED_FROM="revisedFrom";
	public static final String  REVISED_TO="revisedTo";
	/**
	 * This value is attrValStr with "to." in front, so the two keys stay distinct within one JSON
	 * object.
	 */
	public static final String  toAttrValStr = "to.attributesValue";
	public static final String  attrValStr = "attributesValue";
	public static final String  attrNameMapStr = "attributeNamesMap";
	/**
	 * These select keys are lower case, while PID further down is upper case; the two are
	 * different strings.
	 */
	public static final String  PHYSICALID="physicalid";
	public static final String  LOGICAL_ID="logicalid";
	/**
	 * V_TreeOrder and TREE_ORDER_ATTRIBUTE name two different attributes, and their selector forms
	 * are spelled out at INST_ATT_V_TreeOrder and INST_ATT_TreeOrder.
	 */
	public static final String  V_TreeOrder="V_TreeOrder";
	public static final String  TREE_ORDER_ATTRIBUTE="TreeOrder";
	public static final String  FROM="from";
	public static final String  TO="to";
	public static final String  IS_CONFIGURED="isConfigured";
	public static final String  IS_CONFIGURED_WITHANY="isConfiguredWithAnyCriteria";
	public static final String  IS_CONFIGURED_WITHEVOL="isConfiguredWithEvolCriteria";
	public static final String  IS_CONFIGURED_WITHVARIANT="isConfiguredWithVarntCriteria";
	public static final String  V_Name="V_Name";
	public static final String  V_description="V_description";
	public static final String  V_Type="V_Type";
	public static final String  V_discipline="V_discipline";
	public static final String  V_Usage="V_usage";
	public static final String  V_FromExternalID="V_fromExternalID";
	/**
	 * PLMEXTERNALID further down holds the same string; both are independent literals, so editing
	 * one does not change the other.
	 */
	public static final String  PLM_ExternalID="PLM_ExternalID";
	public static final String  V_ImplLinkUsage="ImplementLinkUsageFamily.V_ImplLinkUsage";
	public static final String  PLMReferenceDot="PLMReference.";
	public static final String  PLMInstanceDot="PLMInstance.";
	public static final String  PLMEntityDot="PLMEntity.";
	/**
	 * These two pieces are joined by wrapAttNameInAttributeSyntax, so "V_Name" becomes
	 * "attribute[V_Name]".
	 */
	public static final String  ATTRIBUTE_LEFTBRACE="attribute[";
	public static final String  RIGHTBRACE="]";
	/**
	 * Written as literals rather than joined from PLMInstanceDot and V_TreeOrder, so renaming
	 * those pieces leaves these selectors unchanged.
	 */
	public static final String  INST_ATT_V_TreeOrder="attribute[PLMInstance.V_TreeOrder]";
	public static final String  INST_ATT_TreeOrder="attribute[TreeOrder]";
	/**
	 * Equals PLMEntityDot followed by V_Name, but as its own literal.
	 */
	public static final String  PLMEntityDotV_Name="PLMEntity.V_Name";

	/**
	 * Basic select keys; NAME, REVISION, ORIGINATED_DATE and CURRENT_STATE are also members of
	 * EssentialRefAttNamesRequiredToFetchAttValues_byADK.
	 */
	public static final String  NAME="name";
	public static final String  REVISION="revision";
	public static final String  ORIGINATED_DATE="originated";
	public static final String  MODIFIED_DATE="modified";
	public static final String  CURRENT_STATE="current";
	public static final String  MULTIVALUATED="multiValuated";
	public static final String ATTRIBUTES="attributes";
	public static final String ATTRIBUTESITF="attributesItf";
	/**
	 * Type names start with a capital letter, such as "Double", and are separate from the
	 * lower-case JSON keys above.
	 */
	public static final String DOUBLE="Double";
	public static final String DATE = "Date";
	public static final String  INTEGER="Integer";
	public static final String CHOICES="choices";
	public static final String ITEMS="items";
	public static final String ITEM="item";
	public static final String TYPE="type";
	public static final String OCCURRENCE="occurrence";  
	public static final String EXTENSIONS="extensions";
	public static final String SUCCESS="success";
	public static final String VALUE="value";
	public static final String PACKAGE="package";
	public static final String PLMEXTERNALID="PLM_ExternalID";
	public static final String PARENT="parent";

	public static final String REFERENCE="reference";
	public static final String INSTANCE="instance";
	public static final String UNIQUEKEY="uniquekey";
	public static final String ARGID="argid";
	public static final String PARAMS="params";
	/**
	 * Category names in upper case; their numeric codes are the *_INDEX constants further down.
	 */
	public static final String PRODUCT="PRODUCT";
	public static final String PROCESS="PROCESS";
	public static final String OPERATION="OPERATION";
	public static final String SYSTEM="SYSTEM";
	public static final String RESOURCE="RESOURCE";
	public static final String ORGANIZATION="ORGANIZATION";
	public static final String PROTECTED="protected";
	public static final String DOESNOTEXIST="doesnotexist";
	public static final String MISSINGKEY="missingkey";
	public static final String CONNECTION="connection";
	/**
	 * These labels contain spaces and mixed case, for example "Is Output of", and match only when
	 * spelled exactly this way.
	 */
	public static final String RESOURCEUSAGE="ResourceUsage";
	public static final String REALIZEDMANUFACTUREDITEM = "Realized Manufactured Item";
	public static final String REALIZINGSYSTEM = "Realizing System";
	public static final String OUTPUT = "Output";
	public static final String ISOUTPUTOF = "Is Output of";
	public static final String ALTERNATEOF = "Alternate of";
	public static final String SCOPE = "Scope";
	public static final String REALIZEDPRODUCT = "Realized Product";
	public static final String ORIGINATEFROM = "Originate from";
	public static final String PRODUCTFLOW = "Product Flow";
	public static final String CAPABLERESOURCEREFERENCE = "Capable Resource Reference";
	public static final String IMPLEMENT = "Implement";
	public static final String MFGPRODUCTIONPLANNINGDOT = "MfgProductionPlanning.";
	public static final String MFGRESPONSIBILITY = "Manufacturing responsibility";
	public static final String MBOMSUBSTITUTE = "MBOM substitute";
	

	//Matrix parameters
	public static final String DSLOGINTICKET			="x-3dslogin-ticket";
	/**
	 * Names of matrix parameters; the login ticket header name above is lower case with hyphens.
	 */
	public static final String HOSTNAME					="hostname";
	public static final String ROOTURI				    ="rootURI";
	public static final String TICKET					="ticket";
	public static final String COOKIE					="cookie";



	/**
	 * Standard HTTP status codes: 401 means the request is unauthorized, and 400 means it is
	 * malformed.
	 */
	public static final int UNAUTHORIZEDREQUEST=401;
	public static final int BADREQUEST=400;
	public static final String INTERFACE="interface";
	public static final String AUTOMATIC="Automatic";
	public static final String YES="Yes";
	public static final String SEQUENCE="sequence";
	public static final String PID="PID";
	public static final String USAGEPOINT = "usagePoint";
	public static final String  BUSINESSTYPE = "BusinessType";
	/**
	 * Category codes run from 1 to 6 in a different order from the string declarations, for
	 * example PROCESS is 1 and PRODUCT is 5, so convert by name and never by position.
	 */
	public static final int PROCESS_INDEX=1;
	public static final int SYSTEM_INDEX=2;
	public static final int OPERATION_INDEX=3;
	public static final int RESOURCE_INDEX=4;
	public static final int PRODUCT_INDEX=5;
	public static final int ORGANIZATION_INDEX=6;
	/**
	 * These two reuse the values 1 and 2 from the category codes, so an int alone does not tell
	 * which group it comes from.
	 */
	public static final int REFERENCE_INDEX=1;
	public static final int OCCURRENCE_INDEX=2;
	public static final String 	PUBLICRESTSERVICE    = "publicRESTservice";
	public static final String  PPRTYPE = "PPRTYPE";
	public static final String  DELETED = "deleted";
	public static final String  UNIT = "unit";
	public static final String  PATH = "path";
	public static final String  IMPLEMENTED_FROMLINKS = "ImplementedFromLinks";
	public static final String  WHERERSC_FROMLINKS = "WhereRscFromLinks";
	public static final String  WHORSC_FROMLINKS = "WhoRscFromLinks";
	public static final String  WITHRSC_FROMLINKS = "WithRscFromLinks";
	public static final String  CAPABLE_RESOURCE_INCONTEXT = "CapableResourceInContext";
	public static final String  CAPABLE_RESOURCE_CONNECTIONS = "CapableResourceConnections";

	/**
	 * HTTP header name; header names are case-insensitive under HTTP, unlike the JSON keys above.
	 */
	public static final String  HEADERREST_CONFIGURATION = "DS-Configuration-Authoring-Context";
	public static final String  SKIPCHECKRULES = "skipCheckRules";
	public static final String  SKIPPROPAGATECONFIGCONTEXT = "skipPropagateConfigContext";
	public static final String  FORMAT = "format";
	public static final String  FROMTYPE = "fromtype";
	public static final String  TOTYPE = "totype";
	public static final String  MATRIX = "matrix";
	public static final String  VPMINSTANCE = "VPMInstance";
	public static final String  VPMREFERENCE = "VPMReference";
	/**
	 * The request parameter and the environment variable for this setting have different names,
	 * and the variable name ends in _EXPERIMENTAL.
	 */
	public static final String  PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE = "PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE";
	public static final String  PARAM_EXECUTION_MODE = "ExecutionMode";

	public static final String  ENVVAR_AUTHORIZE_ALL_MBOM_WITH_SCOPE = "AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL";
	/**
	 * The environment variable name is the same as the constant's own name.
	 */
	public static final String  ENVVAR_DONOT_COMPUTE_PLM_EXTERNALID = "ENVVAR_DONOT_COMPUTE_PLM_EXTERNALID";
	public static final String  PARAM_NO_CHECK_INSERT_RULES = "PARAM_NO_CHECK_INSERT_RULES";
	public static final String  INTERNAL = "internal";
	public static final String  SKIP_SCOPE_CHECK = "SkipScopeCheck";
	public static final String  CREATE_ASSEMBLY = "CreateAssembly";
	public static final String  PROVIDE = "provide";
	public static final String  DATA = "data";
	public static final String  RESULTS = "results";
	public static final String  SOURCE_OCC_PATH = "srcOccPath";
	public static final String  INSTANCE_OCC_PATH = "instanceOccPath";
	public static final String  CANDIDATE_ITEM = "candidateItem";
	public static final String  LINK_TYPES = "linkTypes";
	

	public static final String  EIN = "EIN";
	public static final String  EIN_3D = "3D-EIN";
	public static final String  MAGNITUDE_EXT="DELFmiMagnitudeExt";
	public static final String  V_DimensionType="V_DimensionType";
	/**
	 * Qualified attribute name built as extension + "." + attribute, giving
	 * "DELFmiMagnitudeExt.V_DimensionType".
	 */
	public static final String  MagnitudeType=MAGNITUDE_EXT+"."+V_DimensionType;

	public static final String  V_ContQuantity="V_ContQuantity";
	public static final String  V_RefQuantity="V_RefQuantity";

	public static final String  RATIO_DISCRETE_EXTENSION="DELFmiRatioOfDiscreteQuantity";
	/**
	 * Evaluates to "DELFmiRatioOfDiscreteQuantity.V_ContQuantity"; the default beside it is the
	 * string "1", not a number.
	 */
	public static final String  RATIO_DISCRETE_V_CONTQUANTITY=RATIO_DISCRETE_EXTENSION+"."+V_ContQuantity;
	public static final String  RatioDiscreteQtyDefaultValue="1";

	public static final String  V_UseCase="V_UseCase";

	//Time constraint and overlap attributes
	public static final String  V_MaterialNeed="DELLmiTimeConstraintCnx.V_MaterialNeed"; 
	/**
	 * Time-constraint attributes are already qualified with their extension, so they are used as
	 * they stand and never prefixed again.
	 */
	public static final String  V_OptionalTimeConstraint="DELLmiTimeConstraintCnx.V_OptionalTimeConstraint";
	public static final String  FlowType="DELLmiTimeConstraintCategoryAbstractCusto.flowType";
	public static final String  V_ExecutionReturnCode="V_ExecutionReturnCode";
	public static final String  IsOverlapExist="DELLmiTCOverlapQtyCusto.isOverlapExist";
	public static final String  OverlapMagnitude="DELLmiTCOverlapQtyCusto.overlapMagnitude";
	public static final String  V_OverlapQty="V_OverlapQty";
	public static final String  IsCompensation="IsCompensation";
	public static final String  V_Overlap="MfgProductionPlanning.V_Overlap";

	//To query special quantity flags and overlap qty values 
	public static final String DELFmiContQuantity="DELFmiContQuantity";

	public static final String DELLmiUsageQuantity_Ratio="DELLmiUsageQuantity_Ratio";

	/**
	 * Policy name read through the property[...].value selectors built below.
	 */
	public static final String VPLM_SMB_DEFINITION_MAJORREV="VPLM_SMB_Definition_MajorRev";
	public static final String PROPERTY_LEFTBRACE="property[";
	public static final String RIGHTBRACE_DOTVALUE="].value";

	public static final String BASELINEMAPPEDINWORKSTATE="BaselineMappedInWorkState";
	public static final String BASELINEMAPPEDFROZENSTATE="BaselineMappedFrozenState";
	public static final String BASELINEMAPPEDRELEASEDSTATE="BaselineMappedReleasedState";
	public static final String BASELINEMAPPEDOBSOLETESTATE="BaselineMappedObsoleteState";
	/**
	 * Joins three constants, so the in-work entry reads
	 * "property[BaselineMappedInWorkState].value"; the other three follow the same pattern.
	 */
	public static final String PROPERTY_BASELINEMAPPEDINWORKSTATE_VALUE=PROPERTY_LEFTBRACE+BASELINEMAPPEDINWORKSTATE+RIGHTBRACE_DOTVALUE;
	public static final String PROPERTY_BASELINEMAPPEDFROZENSTATE_VALUE=PROPERTY_LEFTBRACE+BASELINEMAPPEDFROZENSTATE+RIGHTBRACE_DOTVALUE;
	public static final String PROPERTY_BASELINEMAPPEDRELEASEDSTATE_VALUE=PROPERTY_LEFTBRACE+BASELINEMAPPEDRELEASEDSTATE+RIGHTBRACE_DOTVALUE;
	public static final String PROPERTY_BASELINEMAPPEDOBSOLETESTATE_VALUE=PROPERTY_LEFTBRACE+BASELINEMAPPEDOBSOLETESTATE+RIGHTBRACE_DOTVALUE;

	public static final String ENTERPRISEEXTENSION_DOTVALUE="EnterpriseExtension.";
	public static final String V_PARTNUMBER="V_PartNumber";
	/**
	 * Evaluates to "EnterpriseExtension.V_PartNumber".
	 */
	public static final String ENTERPRISEEXTENSION_V_PARTNUMBER=ENTERPRISEEXTENSION_DOTVALUE+V_PARTNUMBER;

	//Rich Description
	public static final String   V_RichText ="DELLmiRichText.V_RichText";

	/**
	 * Argument names, each passed as an exact key.
	 */
	public static final String ALLOW_SINGLE_ITEM_ARG="AllowSingleItemArg";
	public static final String TYPEOF_INTERMEDIATE_ITEM_ARG="TypeOfIntermediateItemArg";
	public static final String TAKEINTO_ACCOUNT_RAW_ARG="TakeIntoAccountRawArg";
	public static final String MFG_RAW_TYPE="MfgRawType";
	public static final String COPY_EIN_FROM_PRODUCT_ARG="CopyEINFromProductArg";
	public static final String MFGITEM_TYPE_PREFERENCE="MfgItemTypePreference";
	public static final String MFG_DEFORMED_TYPE="MfgDeformedType";

	//Change Action control info
	public static final String IsControlledByCA             = "isControlledByCA"; 
	/**
	 * Keys for CA control details on a response object; they are final, unlike the switchable CA
	 * keys further down.
	 */
	public static final String ControllingCAPID             = "controllingCAPID"; 
	public static final String ControllingCATitle           = "controllingCATitle"; 
	public static final String IsCAComplete   		        = "isCAComplete";
	public static final String ControllingCAInfo           = "controllingCAInfo";

	/**
	 * Three ways of replacing an item; code that depends on ordinal() relies on this declaration
	 * order.
	 */
	public enum ReplaceType{
		REPLACE_BY_lATEST_REV,
		REPLACE_BY_EXISTING,
		REPLACE_BY_NEW_REV
	}

	//Change Action PIDs
	public static String CA_ActivityORPath_PID; 


	//Change Action Callback Event Info 
	public static String PROCESSED_CA_ActivityORPath_PIDs; 
	/**
	 * Not final: the static block below and setConstantsForAlreadyProcessedCAEvents assign them,
	 * and one copy is shared by every thread and request.
	 */
	public static String CA_NEW_ActivityORPath_PIDs;
	public static String CA_DELETED_ActivityORPath_PIDs; 
	public static String CA_EVOLVED_ActivityORPath_PIDs; 
	public static String CA_REPLACED_ActivityORPath_PIDs; 
	public static String CA_REROUTED_ActivityORPath_PIDs; 
	public static String CA_USER_PROCESSED_PIDs; 

	static {
		// These startup values must stay identical to the else branch of
		// setConstantsForAlreadyProcessedCAEvents, or a reset would produce keys that differ from
		// the initial ones.
		CA_ActivityORPath_PID = "caRealizedActivityPID"; 

		//Change Action Callback Event Info 
		PROCESSED_CA_ActivityORPath_PIDs = "processedRealizedActivityPIDs"; 
		CA_NEW_ActivityORPath_PIDs = "newActivityPIDs"; 
		CA_DELETED_ActivityORPath_PIDs = "deletedActivityPIDs"; 
		CA_EVOLVED_ActivityORPath_PIDs = "evolvedActivityPIDs"; 
		CA_REPLACED_ActivityORPath_PIDs = "replacedActivityPIDs"; 
		CA_REROUTED_ActivityORPath_PIDs = "reroutedActivityPIDs"; 
		CA_USER_PROCESSED_PIDs = "userProcessedActivityPIDs"; 

	}

	/**
	 * Call once per request, before any of the CA key fields are read; it only switches them from
	 * the activity keys set in the static block to the path keys when the evolve model is
	 * "flowdown". Any other value, or null, sets them back to the activity keys of the static
	 * block.
	 */
	public static void setConstantsForAlreadyProcessedCAEvents(String sEvolveModel)
	{
		// The literal is the receiver, so a null argument returns false and reaches the else
		// branch; "FlowDown" or "FLOWDOWN" also match.
		if("flowdown".equalsIgnoreCase(sEvolveModel))
		{
			//Change Action PIDs
			CA_ActivityORPath_PID = "caFlowdownPathPID";  
			PROCESSED_CA_ActivityORPath_PIDs = "processedFlowdownPathPIDs"; 
			CA_NEW_ActivityORPath_PIDs = "newPathPIDs";
			CA_DELETED_ActivityORPath_PIDs = "deletedPathPIDs"; 
			CA_EVOLVED_ActivityORPath_PIDs = "evolvedPathPIDs"; 
			CA_REPLACED_ActivityORPath_PIDs = "replacedPathPIDs"; 
			CA_REROUTED_ActivityORPath_PIDs = "reroutedPathPIDs"; 
			CA_USER_PROCESSED_PIDs = "userProcessedPathPIDs"; 
		}
		else
		{
			// Restores the exact values of the static block, so a later non-flowdown call undoes
			// an earlier flowdown call.
			CA_ActivityORPath_PID = "caRealizedActivityPID"; 
			PROCESSED_CA_ActivityORPath_PIDs = "processedRealizedActivityPIDs"; 
			CA_NEW_ActivityORPath_PIDs = "newActivityPIDs"; 
			CA_DELETED_ActivityORPath_PIDs = "deletedActivityPIDs"; 
			CA_EVOLVED_ActivityORPath_PIDs = "evolvedActivityPIDs"; 
			CA_REPLACED_ActivityORPath_PIDs = "replacedActivityPIDs"; 
			CA_REROUTED_ActivityORPath_PIDs = "reroutedActivityPIDs"; 
			CA_USER_PROCESSED_PIDs = "userProcessedActivityPIDs"; 
		}
	}
	


	/**
	 * Set.of makes an immutable set and throws on duplicate or null elements, so a duplicate added
	 * here would fail class initialization; it holds nine names, for example
	 * "attribute[V_IsManufacturable]".
	 */
	public static final Set<String> EssentialRefAttNamesRequiredToFetchAttValues_byADK = Set.of(TYPE, NAME, REVISION,LOGICAL_ID,
			wrapAttNameInAttributeSyntax(PPRRestServiceConstants.V_Name), wrapAttNameInAttributeSyntax("V_IsManufacturable"),
			ORIGINATED_DATE, CURRENT_STATE, wrapAttNameInAttributeSyntax(PPRRestServiceConstants.V_description)) ;

	/**
	 * Five instance selectors, with PLM_ExternalID, V_TreeOrder and V_description wrapped, for
	 * example "attribute[V_TreeOrder]"; the same Set.of rules apply.
	 */
	public static final Set<String> EssentialInstAttNamesRequiredToFetchAttValues_byADK = Set.of(TYPE, LOGICAL_ID,
			wrapAttNameInAttributeSyntax(PPRRestServiceConstants.PLM_ExternalID), wrapAttNameInAttributeSyntax(PPRRestServiceConstants.V_TreeOrder),
			wrapAttNameInAttributeSyntax(PPRRestServiceConstants.V_description)) ;

	/**
	 * Runs while the sets above are initialized; this is safe only because ATTRIBUTE_LEFTBRACE and
	 * RIGHTBRACE are constant expressions already set. A null name gives "attribute[null]" through
	 * string concatenation.
	 */
	public static String wrapAttNameInAttributeSyntax(String  sAttName)
	{
		String sInput = ATTRIBUTE_LEFTBRACE+sAttName+RIGHTBRACE;
		return sInput;
	}

	/**
	 * Public and non-final: both the array reference and its two policy names can be reassigned at
	 * run time, and every reader sees the change.
	 */
	public static String[] listOfPolicies = {
			"VPLM_SMB_Definition", "VPLM_SMB_Operation_Execution"
	};

	//Map for EnumMap for MagnitudeDimension Type and their Corresponding Cont Quantity extensions

	private static final EnumMap<IMBOMExtensionMngt.DELDimensionType, String> myPrivDimEnumMap =  new EnumMap<>(  Map.of( //
			IMBOMExtensionMngt.DELDimensionType.AREA, "DELFmiContQuantity_Area", //
			IMBOMExtensionMngt.DELDimensionType.VOLUME, "DELFmiContQuantity_Volume" ,//
			IMBOMExtensionMngt.DELDimensionType.MASS, "DELFmiContQuantity_Mass" ,//
			IMBOMExtensionMngt.DELDimensionType.LENGTH, "DELFmiContQuantity_Length"));

	/**
	 * Read-only view of a private EnumMap built from four Map.of entries; it iterates in enum
	 * order, and get returns null for any dimension type other than area, volume, mass and length.
	 */
	public static final Map<IMBOMExtensionMngt.DELDimensionType, String> CONTQTY_EXTENSION_MAP = Collections.unmodifiableMap(myPrivDimEnumMap);

	private static final EnumMap<IMBOMExtensionMngt.DELDimensionType, String> myPrivRefQtyEnumMap =  new EnumMap<>(  Map.of( //
			IMBOMExtensionMngt.DELDimensionType.AREA, "DELFmiRefQuantity_Area", //
			IMBOMExtensionMngt.DELDimensionType.VOLUME, "DELFmiRefQuantity_Volume" ,//
			IMBOMExtensionMngt.DELDimensionType.MASS, "DELFmiRefQuantity_Mass" ,//
			IMBOMExtensionMngt.DELDimensionType.LENGTH, "DELFmiRefQuantity_Length"));

	/**
	 * Same four dimension keys as CONTQTY_EXTENSION_MAP but maps them to RefQuantity extensions;
	 * the continuous and ratio type lists below both contain ProcessContinuousCreateMaterial.
	 */
	public static final Map<IMBOMExtensionMngt.DELDimensionType, String> REFQTY_EXTENSION_MAP = Collections.unmodifiableMap(myPrivRefQtyEnumMap);

	// Continuous Quantity types list
	private static final List<String> myPrivateContQtyTypesList = new ArrayList<String>(Arrays
			.asList("ProcessContinuousProvide", "ProcessContinuousCreateMaterial", "ContinuousByProduct","MBOMContinuousInProcessItem","DELContinuousServicePartReference"));

	// This list contains : ProcessContinuousProvide, ProcessContinuousCreateMaterial, ContinuousByProduct, MBOMContinuousInProcessItem , DELContinuousServicePartReference
	public static final List<String> CONTINUOUSQTY_TYPES_LIST = Collections.unmodifiableList(myPrivateContQtyTypesList);

	// Discrete Quantity types list
	private static final List<String> myPrivateDiscreteQtyTypesList = new ArrayList<String>(Arrays.asList("CreateAssembly",
			"Provide","CreateMaterial","CreateKit","Installation", "DELServiceAssemblyReference",
			"DELServiceKitReference","DELServicePartReference","DELServiceAttachingItemReference",
			"DELServiceSpareItemReference", "DELConstructionStructure",
			"DELConstructionWorkPackageEach", "DELConstructionWorkPackageLength",
			"DELConstructionWorkPackageGroup", "DELConstructionWorkPackageArea",
			"DELConstructionWorkElementEach"));
	// This list contains : CreateAssembly, Provide, CreateMaterial, CreateKit, Installation, DELServiceAssemblyReference,
	// DELServiceKitReference, DELServicePartReference, DELServiceAttachingItemReference,
	// DELServiceSpareItemReference, DELConstructionStructure,
	// DELConstructionWorkPackageEach ,DELConstructionWorkPackageLength
	// DELConstructionWorkPackageGroup , DELConstructionWorkPackageArea ,
	// DELConstructionWorkElementEach
	public static final List<String> DISCRETEQTY_TYPES_LIST = Collections.unmodifiableList(myPrivateDiscreteQtyTypesList);

	// Ratio Quantity types list
	private static final List<String> myPrivateRefQtyTypesList = new ArrayList<String>(
			Arrays.asList("MBOMContinuousPhaseReference", "ProcessContinuousCreateMaterial"));

	// This list contains : MBOMContinuousPhaseReference,
	// ProcessContinuousCreateMaterial,
	public static final List<String> REFQTY_TYPES_LIST = Collections.unmodifiableList(myPrivateRefQtyTypesList);

	/**
	 * The selector below is written out in full; it equals wrapping "MadeFromQuantity_AsRequired."
	 * plus AsRequired.
	 */
	public static final String AsRequired="AsRequired";
	public static final String AttributeMadeFromQtyAsRequired="attribute[MadeFromQuantity_AsRequired.AsRequired]";
}
