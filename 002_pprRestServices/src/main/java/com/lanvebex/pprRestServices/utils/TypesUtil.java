/*
 * Catalogs type names, tests whether a type or object belongs to a category, and validates
 * connection-creation requests. Static lists hold root type names per category, and methods add
 * the dictionary's non-abstract derived types at call time before answering as JSON. Most
 * predicates end in isGivenTypeBelongingToTargetType, which memoizes every answer in the custom
 * data of the WebServiceContext passed in. Connection requests go through
 * inputConnectionListToInternalList, which codes each end from 1 to 6 with getTypeFromLeaf and
 * files the item under the index of the first matching createConnectionsList entry. The static
 * tables are filled when the class loads and only read afterward.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.CacheControlManagement;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

/**
 * The class has no instance state: every member is static, and the only per-call memory, the type
 * memo, lives in the caller's WebServiceContext rather than in a static field, so requests share
 * only the static tables, which no method here changes.
 */
public class TypesUtil {

	/**
	 * The category keys double as the keys of OOTBTypesMapByModeler; PROCESS_TYPE_STRING is public
	 * so callers can pass it as a modeler name, and mapInternToPublicConnection compares its
	 * fromType and toType arguments with these strings to turn them into the codes 1 to 6.
	 */
	public final static String PROCESS_TYPE_STRING = "PROCESS";
	private final static String PRODUCTIONPLAN_TYPE_STRING = "PPLAN";
	private final static String WORKORDER_TYPE_STRING = "WORKORDER";
	private final static String EXECHEADEROPERATION_TYPE_STRING = "EXECHEADER";
	private final static String SYSTEM_TYPE_STRING = "SYSTEM";
	private final static String OPERATION_TYPE_STRING = "OPERATION";
	private final static String WORKINSTRUCTION_TYPE_STRING = "WORKINSTRUCTION";
	private final static String RESOURCE_TYPE_STRING = "RESOURCE";
	private final static String PRODUCT_TYPE_STRING = "PRODUCT";
	private final static String PART_TYPE_STRING = "PART";
	private final static String DOCUMENT_TYPE_STRING = "DOCUMENT";
	private final static String CHANGEACTION_TYPE_STRING = "CHANGEACTION";
	private final static String REQUIREMENT_TYPE_STRING = "REQUIREMENT";
	private final static String SERVICE_TYPE_STRING = "SERVICE";
	private final static String CONSTRUCTION_TYPE_STRING = "CONSTRUCTION";
	private final static String ORGANIZATION_TYPE_STRING = "ORGANIZATION";

	/**
	 * getPPRAggregationRules builds the rules file path from these pieces: under ODT_BASEPATH when
	 * that environment variable is set, e.g. /srv/app gives
	 * /srv/app/webroot/WEB-INF/classes/resources/AggregationRules.json, otherwise through the
	 * servlet context real path of RELATIVEPATH plus the file name.
	 */
	private final static String RELATIVEPATH = "/WEB-INF/classes/resources/";
	private final static String WEBROOTSLASH = "/webroot";
	private final static String aggregationRulesConfFileName = "AggregationRules.json";

	/****
	 * caching memo of if a given type is a subtype of a target type
	 ****/
	private final static String TYPE_TARGET_MEMO_name = "TypeTargetMemo";

	/**
	 * Each of these lists names only the root types of one category; getPPRTypesInternal and
	 * getAggregationRules ask the dictionary for non-abstract derived types at call time, so a
	 * custom subtype needs no entry here. The Arrays.asList lists are fixed-size, and nothing in
	 * this class changes them.
	 */
	private final static List<String> productionplanOOTBTypesList = Arrays
			.asList("DELLmiProductionPlanReference");

	private final static List<String> workorderOOTBTypesList = Arrays
			.asList("DELLmiWorkOrderReference");

	private final static List<String> execHeaderOOTBTypesList = Arrays
			.asList("DELLmiExecHeaderOperationReference");

	/**
	 * systemOOTBTypesList also feeds the aggregation rules, and its two header work plan names are
	 * the ones isHeaderWorkplanReferenceType checks, which isSystemReferenceType adds to its
	 * production system test.
	 */
	private final static List<String> systemOOTBTypesList = Arrays
			.asList("DELLmiServiceWorkPlanSystemReference", "DELLmiServiceHeaderWorkPlanReference",
					"DELLmiGeneralSystemReference", "DELLmiHeaderWorkPlanReference",
					"DELLmiWorkPlanSystemReference","DELLmiQtyControlProcessReference",
					"DELLmiTransformationSystemReference", "DELLmiTransferSystemReference", "SourceSystem",
					"SinkSystem", "BufferSystem");
	private final static List<String> operationOOTBTypesList = Arrays.asList("DELLmiGeneralOperationReference",
			"DELLmiPunctualOperationReference", "DELLmiCurveOperationReference", "DELLmiInterruptOperationReference",
			"DELLmiLoadingOperationReference", "DELLmiUnloadingOperationReference",
			"DELLmiRemoveMaterialOperationReference", "DELLmiTransferOperationReference", "DELLmiSourceOperationReference",
			"DELLmiSinkOperationReference", "DELLmiBufferOperationReference","DELLmiHeaderOperationReference");

	private final static List<String> workInstructionOOTBTypesList = Arrays.asList("DELWkiAlertReference",
			"DELWkiSignOffReference", "DELWkiInstructionReference", "DELWkiDataCollectPlanReference",
			"DELWkiDataCollectChecklistReference", "DELResourceParameterPlanReference");

	/**
	 * DELServiceAssemblyReference and DELServiceKitReference are also in serviceOOTBTypesList, so
	 * in a type-to-category map they end under whichever of PROCESS or SERVICE is processed last,
	 * and in the aggregation rules the service pass, run after the process pass, replaces their
	 * entries.
	 */
	private final static List<String> processOOTBTypesList = Arrays.asList("CreateAssembly", // ProcessAssembly
			"CreateMaterial", "Provide",
			"CreateKit", "Transform", "DELServiceKitReference", "DELServiceAssemblyReference", "Fasten",
			"SplitProcess", "Installation",
			"ElementaryEndItem", "ProcessContinuousProvide",
			"ProcessContinuousCreateMaterial", "DiscreteByProduct", "ContinuousByProduct",
			"MBOMContinuousPhaseReference", "MBOMContinuousInProcessItem");

	/**
	 * The aggregation rules cover only the process, system, operation, resource, service and
	 * construction lists; production plan, work order, exec header, work instruction, product and
	 * the single-entry lists below appear only in the type catalog.
	 */
	private final static List<String> resourceOOTBTypesList = Arrays.asList("ResourceArea", "Organizational", "Robot",
			"Worker", "Transport", "Conveyor", "NCMachine", "IndustrialMachine", "Inspect",
			"ControlDevice", "LogicController", "ToolDevice", "Storage", "Sensor", "UserDefined","ResourceManufacturingSetup");

	private final static List<String> productOOTBTypesList = Arrays.asList("VPMReference", "VPMRepReference");
	private final static List<String> partOOTBTypesList = Arrays.asList("Part");
	private final static List<String> documentOOTBTypesList = Arrays.asList("Document");
	private final static List<String> changeActionOOTBTypesList = Arrays.asList("PLMActionBase");
	private final static List<String> requirementOOTBTypesList = Arrays.asList("Requirement");

	private final static List<String> serviceOOTBTypesList = Arrays.asList("DELServiceAssemblyReference", "DELServiceKitReference",
			"DELServicePartReference", "DELServiceAttachingItemReference", "DELServiceSpareItemReference",
			"DELContinuousServicePartReference");

	private final static List<String> constructionOOTBTypesList = Arrays.asList("DELConstructionStructure",
			"DELConstructionWorkPackageEach", "DELConstructionWorkPackageLength", "DELConstructionWorkPackageGroup",
			"DELConstructionWorkPackageArea", "DELConstructionWorkElementEach", "DELConstructionWorkElementLength",
			"DELConstructionWorkElementArea");

	private final static List<String> organizationOOTBTypesList = Arrays.asList("Organization");


//****
// Connection analysis data structures, built when the class is loaded
//****
	//Lookup map
	private final static Map<String, List<String>> OOTBTypesMapByModeler = new HashMap<String, List<String>>(9);
	static {
		// Sixteen categories go into a map created with capacity 9; the HashMap grows as needed.
		// getPPRTypes passes this key set as the modeler list, so the iteration order of this
		// HashMap decides which category a type listed in two categories ends up under.
		OOTBTypesMapByModeler.put(PRODUCTIONPLAN_TYPE_STRING, productionplanOOTBTypesList);
		OOTBTypesMapByModeler.put(WORKORDER_TYPE_STRING, workorderOOTBTypesList);
		OOTBTypesMapByModeler.put(EXECHEADEROPERATION_TYPE_STRING, execHeaderOOTBTypesList);
		OOTBTypesMapByModeler.put(SYSTEM_TYPE_STRING, systemOOTBTypesList);
		OOTBTypesMapByModeler.put(OPERATION_TYPE_STRING, operationOOTBTypesList);
		OOTBTypesMapByModeler.put(WORKINSTRUCTION_TYPE_STRING, workInstructionOOTBTypesList);
		OOTBTypesMapByModeler.put(PROCESS_TYPE_STRING, processOOTBTypesList);
		OOTBTypesMapByModeler.put(RESOURCE_TYPE_STRING, resourceOOTBTypesList);
		OOTBTypesMapByModeler.put(PRODUCT_TYPE_STRING, productOOTBTypesList);
		OOTBTypesMapByModeler.put(PART_TYPE_STRING, partOOTBTypesList);
		OOTBTypesMapByModeler.put(DOCUMENT_TYPE_STRING, documentOOTBTypesList);
		OOTBTypesMapByModeler.put(CHANGEACTION_TYPE_STRING, changeActionOOTBTypesList);
		OOTBTypesMapByModeler.put(REQUIREMENT_TYPE_STRING, requirementOOTBTypesList);
		OOTBTypesMapByModeler.put(SERVICE_TYPE_STRING, serviceOOTBTypesList);
		OOTBTypesMapByModeler.put(CONSTRUCTION_TYPE_STRING, constructionOOTBTypesList);
		OOTBTypesMapByModeler.put(ORGANIZATION_TYPE_STRING, organizationOOTBTypesList);
	}

	//DERIVED LEAF TYPES
	// Process leaf types
	private static List<String> processLeafTypes = Arrays.asList("Provide", "Transform", "ProcessContinuousProvide");

	// Service leaf types
	private static List<String> serviceLeafTypes = Arrays.asList("DELServiceSpareItemReference", "DELContinuousServicePartReference");

	//ConstructionLeafTypes
	private static List<String> constructionLeafTypes = Arrays.asList("DELConstructionWorkElementEach", "DELConstructionWorkElementLength",
			"DELConstructionWorkElementArea", "DELConstructionWorkPackageGroup");

	// ConnectionAnalysis initialization
	private static List<String> connectionTypesInFakePhysicalid = Arrays.asList("ProcessImplementLinkOcc", "ProductImplementLinkOcc",
			"ProcessImplementLink", "HistorizationLinkRefRef", "ProductImplementLink", "DELLmiProductionSystemOutputCnxToMBOM");

	/**
	 * handleAsConnection and getENConnectionName match names here exactly and case-sensitively;
	 * getENConnectionName uses the same position in connectionTypesEN, so the two arrays must stay
	 * aligned. connectionTypesEN has ten entries, so the last three names here translate to an
	 * empty string.
	 */
	private static String[] connectionTypes = {"DELLmiProductionSystemOutputCnxToMBOM", "ProductImplementLink", "HistorizationLinkRefRef",
			"ProcessImplementLink", "DELAsmProcessCanUseCnx", "DELLmiTimeConstraintCnx", "DELLmiMaterialPathCnxCust", "ProcessImplementLinkOcc",
			"ProductImplementLinkOcc", "MfgProcessAlternate", "DELMfgResponsibilityCnx", "DELFmiMfgSubstituteCnx","MfgProductionPlanning"};

	/**
	 * getProcessReadOnlyTypes returns these four roots, each followed by its non-abstract derived
	 * types.
	 */
	private static String[] readOnlyTypes_Process = {"Transform", "Fasten", "SplitProcess", "ElementaryEndItem"}; // and derivation

	/**
	 * Position i translates connectionTypes[i]: for example index 2 turns HistorizationLinkRefRef
	 * into "Originate from", and index 7 turns ProcessImplementLinkOcc into "Implement".
	 */
	private static String[] connectionTypesEN = {"Output", "Scope", "Originate from", "ProcessImplementLink", "DELAsmProcessCanUseCnx",
			"DELLmiTimeConstraintCnx", "DELLmiMaterialPathCnxCust", "Implement", "Implement", "Alternate of"};

	/**
	 * Turns the category codes of getTypeFromLeaf back into names for the error messages built
	 * from getSupportedFromTypesForConnection and getSupportedToTypesForConnection; a code missing
	 * from this map is left out of those messages.
	 */
	private static Map<Integer, String> indexToString = new HashMap<>();
	static {
		indexToString.put(1, "PROCESS");
		indexToString.put(2, "SYSTEM");
		indexToString.put(3, "OPERATION");
		indexToString.put(3, "OPERATION");
		indexToString.put(4, "RESOURCE");
		indexToString.put(5, "PRODUCT");
		indexToString.put(6, "ORGANIZATION");
	}

	//connection => isBulkConnection
	private static Map<String, Object> bulkImplementation = new HashMap<String, Object>();
	static {
		// hasBulkConnectionMethod reads this map by public connection name, the "type" values of
		// createConnectionsList; a name that is absent, such as "Output" or "Originate from",
		// counts as false just like "Scope". Values are stored as Object and cast back to boolean,
		// so only Boolean values may go in.
		bulkImplementation.put("Capable Resource Reference", true);
		bulkImplementation.put("Alternate of", true);
		bulkImplementation.put("Product Flow", true);
		bulkImplementation.put("Implement", true);
		bulkImplementation.put("Product Flow", true);
		bulkImplementation.put("Scope", false);
		bulkImplementation.put("Manufacturing responsibility", true);
		bulkImplementation.put("MBOM substitute", true);
	}

	/**
	 * Each entry describes one allowed connection: "type" is the public name, "type.from" and
	 * "type.to" are getTypeFromLeaf codes (1 process, 2 system, 3 operation, 4 resource, 5
	 * product, 6 organization), "format.from" and "format.to" say whether that end is stored as
	 * one id (1) or as a list (2), and the optional "internal" is the name
	 * mapInternToPublicConnection translates. The list position is the bucket index of
	 * createConnectionPlaceholderList and getIndexToConnectionList, so inserting or reordering
	 * entries renumbers buckets.
	 */
	private static List<Map<String, Object>> createConnectionsList = new ArrayList<Map<String, Object>>();
	static {
		// Entry 0 has no "internal" key, so mapInternToPublicConnection never reaches it; a Scope
		// request from a process to a product lands in its bucket.
		Map<String, Object> connection = new HashMap<>();

		connection.put("type", "Scope"); //PROCESS to PRODUCT
		connection.put("type.from", 1);
		connection.put("type.to", 5);
		connection.put("format.from", 1); // 1 = single id, 2 = list of ids
		connection.put("format.to", 1);

		createConnectionsList.add(connection);

		// Entry 1, the reverse Scope: mapInternToPublicConnection turns ProductImplementLink into
		// "Scope" here, the only entry carrying that internal name.
		connection = new HashMap<>(); //PRODUCT to PROCESS
		connection.put("type", "Scope");
		connection.put("type.from", 5);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "ProductImplementLink");
		createConnectionsList.add(connection);

		// Entry 2 keeps the "to" side as the raw list value: a to list of three product ids stays
		// one list in the bucket, while the single from id is stored as its string.
		connection = new HashMap<>(); //PROCESS to PRODUCT
		connection.put("type", "Implement");
		connection.put("type.from", 1);
		connection.put("type.to", 5);
		connection.put("format.from", 1);
		connection.put("format.to", 2);

		createConnectionsList.add(connection);

		connection = new HashMap<>(); //PROCESS to PROCESS
		connection.put("type", "Alternate of");
		connection.put("type.from", 1);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "MfgProcessAlternate");

		createConnectionsList.add(connection);

		// Entry 4 is how mapInternToPublicConnection turns DELLmiProductionSystemOutputCnxToMBOM
		// into "Output"; it has no bulkImplementation entry, so it is not a bulk connection.
		connection = new HashMap<>(); //SYSTEM to PROCESS
		connection.put("type", "Output");
		connection.put("type.from", 2);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELLmiProductionSystemOutputCnxToMBOM");

		createConnectionsList.add(connection);

		// Entry 5 has no internal key and no bulkImplementation entry, so only requests reach it
		// and hasBulkConnectionMethod answers false for it.
		connection = new HashMap<>(); //SYSTEM to PROCESS
		connection.put("type", "Realized Manufactured Item");
		connection.put("type.from", 2);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);

		createConnectionsList.add(connection);

		// Entries 6 and 7 share the name "Originate from"; only entry 6, system to system, carries
		// the internal name HistorizationLinkRefRef.
		connection = new HashMap<>(); //SYSTEM to SYSTEM
		connection.put("type", "Originate from");
		connection.put("type.from", 2);
		connection.put("type.to", 2);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "HistorizationLinkRefRef");

		createConnectionsList.add(connection);

		connection = new HashMap<>(); //PROCESS to PROCESS
		connection.put("type", "Originate from");
		connection.put("type.from", 1);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);

		createConnectionsList.add(connection);

		// Entries 8 and 9 share the internal name ProcessImplementLink in both directions; with no
		// from or to hint mapInternToPublicConnection stops at entry 8, and both give "Realizing
		// System".
		connection = new HashMap<>(); //PROCESS to SYSTEM
		connection.put("type", "Realizing System");
		connection.put("type.from", 1);
		connection.put("type.to", 2);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "ProcessImplementLink");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); //SYSTEM to PROCESS
		connection.put("type", "Realizing System");
		connection.put("type.from", 2);
		connection.put("type.to", 1);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "ProcessImplementLink");
		createConnectionsList.add(connection);

		// Entry 10 has the same name and codes as entry 2, so request matching and
		// getIndexToConnectionList always stop at entry 2 first; this entry is reached only
		// through its internal name ProductImplementLinkOcc.
		connection = new HashMap<>(); //PROCESS to PRODUCT
		connection.put("type", "Implement");
		connection.put("type.from", 1);
		connection.put("type.to", 5);
		connection.put("format.from", 1);
		connection.put("format.to", 2);
		connection.put("internal", "ProductImplementLinkOcc");
		createConnectionsList.add(connection);

		// Entries 11 and 12 take lists on both ends. Example: an Implement request with an
		// operation id list as from and a process id list as to classifies each list by its last
		// element, gets codes 3 and 1, and lands in bucket 11.
		connection = new HashMap<>(); //OPERATION to PROCESS
		connection.put("type", "Implement");
		connection.put("type.from", 3);
		connection.put("type.to", 1);
		connection.put("format.from", 2);
		connection.put("format.to", 2);
		createConnectionsList.add(connection);

		connection = new HashMap<>(); //SYSTEM to PROCESS
		connection.put("type", "Implement");
		connection.put("type.from", 2);
		connection.put("type.to", 1);
		connection.put("format.from", 2);
		connection.put("format.to", 2);
		createConnectionsList.add(connection);

		// Product Flow has three entries; DELLmiTimeConstraintCnx is in entries 13 and 15, so
		// mapInternToPublicConnection with SYSTEM and SYSTEM hints picks entry 15, while a system
		// to system request matches entry 14 first.
		connection = new HashMap<>(); // OPERATION to OPERATION
		connection.put("type", "Product Flow");
		connection.put("type.from", 3);
		connection.put("type.to", 3);
		connection.put("format.from", 2);
		connection.put("format.to", 2);
		connection.put("internal", "DELLmiTimeConstraintCnx");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // SYSTEM to SYSTEM
		connection.put("type", "Product Flow");
		connection.put("type.from", 2);
		connection.put("type.to", 2);
		connection.put("format.from", 2);
		connection.put("format.to", 2);
		connection.put("internal", "DELLmiMaterialPathCnxCust");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // SYSTEM to SYSTEM
		connection.put("type", "Product Flow");
		connection.put("type.from", 2);
		connection.put("type.to", 2);
		connection.put("format.from", 2);
		connection.put("format.to", 2);
		connection.put("internal", "DELLmiTimeConstraintCnx");
		createConnectionsList.add(connection);

		// Entries 16 to 18 share the internal name DELAsmProcessCanUseCnx and differ only in the
		// from code, so an end of category 1, 2 or 3 can be linked to a resource (code 4).
		connection = new HashMap<>(); // PROCESS to RESOURCE
		connection.put("type", "Capable Resource Reference");
		connection.put("type.from", 1);
		connection.put("type.to", 4);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELAsmProcessCanUseCnx");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // SYSTEM to RESOURCE
		connection.put("type", "Capable Resource Reference");
		connection.put("type.from", 2);
		connection.put("type.to", 4);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELAsmProcessCanUseCnx");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // OPERATION to RESOURCE
		connection.put("type", "Capable Resource Reference");
		connection.put("type.from", 3);
		connection.put("type.to", 4);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELAsmProcessCanUseCnx");
		createConnectionsList.add(connection);

		// Entries 19 to 21 repeat that pattern toward an organization end (code 6).
		connection = new HashMap<>(); // PROCESS to ORGANIZATION
		connection.put("type", "Manufacturing responsibility");
		connection.put("type.from", 1);
		connection.put("type.to", 6);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELMfgResponsibilityCnx");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // SYSTEM to ORGANIZATION
		connection.put("type", "Manufacturing responsibility");
		connection.put("type.from", 2);
		connection.put("type.to", 6);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELMfgResponsibilityCnx");
		createConnectionsList.add(connection);

		connection = new HashMap<>(); // OPERATION to ORGANIZATION
		connection.put("type", "Manufacturing responsibility");
		connection.put("type.from", 3);
		connection.put("type.to", 6);
		connection.put("format.from", 1);
		connection.put("format.to", 1);
		connection.put("internal", "DELMfgResponsibilityCnx");
		createConnectionsList.add(connection);

		// Entry 22, the last, is the only one whose from side is a list while its to side is a
		// single id.
		connection = new HashMap<>(); //PROCESS to PROCESS
		connection.put("type", "MBOM substitute");
		connection.put("type.from", 1);
		connection.put("type.to", 1);
		connection.put("format.from", 2);
		connection.put("format.to", 1);
		connection.put("internal", "DELFmiMfgSubstituteCnx");

		createConnectionsList.add(connection);
	}

//End of Connection analysis data structures

	/**
	 * Returns the list of aggregation rules.
	 *
	 * @return the list of aggregation rules
	 */
	public static Response getPPRAggregationRules(WebServiceContext context, boolean oneDelmiaMode) {

		// Reads the rules file, picks one section by the mode flag, expands it through the private
		// overload and answers 200 with the JSON and cache-control headers. A
		// WebApplicationException thrown inside returns its own response; any other exception
		// becomes the response of ExceptionUtil.printException. The finally block closes the
		// session through AuthenticateUtilLWC on success and failure alike.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering TypesUtil.getPPRAggregationRules ...");
		logContext.println("TypesUtil.getPPRAggregationRules, one Delmia mode: " + (oneDelmiaMode ? "ON" : "OFF"));

		String json = null;
		Response response = null;
		try {
			String filePathforAggregation = null;

			// The environment variable wins when set; otherwise the path is resolved by the
			// servlet context reached through the request's HTTP session.
			if (null == System.getenv("ODT_BASEPATH")) {
				filePathforAggregation = context.getHttpRequest().getSession().getServletContext()
						.getRealPath(RELATIVEPATH + aggregationRulesConfFileName);
			} else {

				filePathforAggregation = System.getenv("ODT_BASEPATH") + WEBROOTSLASH + RELATIVEPATH + aggregationRulesConfFileName;
			}

			logContext.println("TypesUtil.getPPRAggregationRules, absolute AggregationRules file path: " + filePathforAggregation, XLogger.Level.DEBUG);

			Map<String, List<String>> resutls = null;

			// The whole file is parsed on every call; a missing file or invalid JSON ends in the
			// generic exception branch below.
			Map<String, Object> mapFromFile = JsonUtil.jsonToMap(new File(filePathforAggregation));
			Map<String, Set<String>> results = null;

			//One Delmia => collection of constituent Modelers
			if (oneDelmiaMode == true) {
				// The section cast is unchecked: each key must be a type name and each value a
				// list of type names. If the chosen section is absent the map is null, and the
				// first lookup in getAggregationRulesFromType then throws a NullPointerException
				// that reaches the generic exception branch.
				resutls = (Map<String, List<String>>) mapFromFile.get("OneDelmiaAggregationMode");
			} else {
				resutls = (Map<String, List<String>>) mapFromFile.get("DefaultAggregationMode");
			}

			// The result maps every covered root and derived type to its expanded rule set, and
			// mapSettoJsonString serializes those sets.
			results = getPPRAggregationRules(context, resutls);

			json = JsonUtil.mapSettoJsonString(results);
			logContext.println("Json: " + json, XLogger.Level.DEBUG);
			response = CacheControlManagement.addCacheCtrl(Response.ok(json)).build();
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	private static Map<String, Set<String>> getPPRAggregationRules(WebServiceContext context,
			Map<String, List<String>> ruleSourceMap) throws Exception {

		// Merges six category passes; putAll lets a later pass replace an earlier key, so for the
		// two service types also listed as processes the service pass wins. Product, part,
		// document and the other catalog-only categories get no rules.
		Map<String, Set<String>> aggregationRules = new HashMap<String, Set<String>>();

		aggregationRules.putAll(getAggregationRules(context, processOOTBTypesList, ruleSourceMap));
		aggregationRules.putAll(getAggregationRules(context, systemOOTBTypesList, ruleSourceMap));
		aggregationRules.putAll(getAggregationRules(context, operationOOTBTypesList, ruleSourceMap));
		aggregationRules.putAll(getAggregationRules(context, resourceOOTBTypesList, ruleSourceMap));
		aggregationRules.putAll(getAggregationRules(context, serviceOOTBTypesList, ruleSourceMap));
		aggregationRules.putAll(getAggregationRules(context, constructionOOTBTypesList, ruleSourceMap));

		return aggregationRules;
	}

	/*****
	 * Fetches Aggregation Rules from the type : support for derived types
	 ***********/
	private static Set<String> getAggregationRulesFromType(WebServiceContext context, String ootbType,
			Map<String, List<String>> ruleSourceMap, boolean isParentType) throws MatrixException {	
		// Returns null, not an empty set, when the type has no entry in the rules map;
		// getAggregationRules relies on that null to skip a root and to let a derived type fall
		// back to its root. Each configured value is expanded with its non-abstract derived types,
		// e.g. ["Provide"] with a derived MyProvide gives {Provide, MyProvide}. A missing root
		// rule is logged at INFO, a missing derived rule only at DEBUG.
		Set<String> valueSet = null;
		List<String> derivedTypesInternal = null;
		List<String> val = ruleSourceMap.get(ootbType);
		if (val != null) {
			valueSet = new HashSet<String>();
			// Every listed value costs one dictionary query; the HashSet drops a name reached
			// through two values.
			for (String oneValue : val) {
				derivedTypesInternal = TypesUtil.getDerivedTypesInternal(context, oneValue);
				valueSet.add(oneValue);
				valueSet.addAll(derivedTypesInternal);
			}
		} else {
			if (isParentType) {
				context.getLogContext().println(
						"TypesUtil.getAggregationRulesFromType, OOTB aggregation rule is not configured for OOTB type: " + ootbType, XLogger.Level.INFO);
			} else {
				context.getLogContext().println(
						"TypesUtil.getAggregationRulesFromType, OOTB aggregation rule is not configured for DERIVED type: " + ootbType,
						XLogger.Level.DEBUG);
			}
		}
		return valueSet;
	}

	private static Map<String, Set<String>> getAggregationRules(WebServiceContext context, List<String> ootbTypesList,
			Map<String, List<String>> ruleSourceMap) throws Exception {

		// For each root with a rule, its derived types are added as well: one with its own rule
		// gets that set, one without shares the root's Set object, so both keys point at the same
		// instance. A root without a rule is skipped together with all its derived types, even
		// those that have their own entry in the rules map.
		List<String> derivedTypes = null;
		Map<String, Set<String>> aggregationRules = new HashMap<String, Set<String>>();
		Set<String> rule = null;

		for (String ootbType : ootbTypesList) {
			rule = getAggregationRulesFromType(context, ootbType, ruleSourceMap, true);
			if (rule != null) {
				aggregationRules.put(ootbType, rule);

				// fetch all the derived types
				derivedTypes = TypesUtil.getDerivedTypesInternal(context, ootbType);
				for (String derivedType : derivedTypes) {
					rule = getAggregationRulesFromType(context, derivedType, ruleSourceMap, false);
					if (rule != null) {
						aggregationRules.put(derivedType, rule);
					} else {
						// Falls back to the root's set; with a rule for Provide and none for a
						// derived MyProvide, both keys map to the one Set built for Provide.
						aggregationRules.put(derivedType, aggregationRules.get(ootbType));
					}

				}
			}
		}

		return aggregationRules;
	}

	/**
	 * Returns the read-only process types together with their non-abstract
	 * derived types.
	 *
	 * @param context the WS context
	 * @return the read-only process types and their derived types
	 * @throws WebApplicationException Fails to get the list of read only types
	 *
	 */
	public static Set<String> getProcessReadOnlyTypes(WebServiceContext context)
			throws WebApplicationException, Exception {
		// The LinkedHashSet keeps each root before its derived types, in the order of
		// readOnlyTypes_Process, and drops any name reached twice.
		Set<String> aggregationType = new LinkedHashSet<String>();

		List<String> derivedTypes = null;
		for (String type : readOnlyTypes_Process) {
			// fetch all the derived types
			derivedTypes = TypesUtil.getDerivedTypesInternal(context, type);

			aggregationType.add(type);
			aggregationType.addAll(derivedTypes);
		}

		return aggregationType;
	}

	/**
	 * Returns the list PPR type connected to the live app's modelers exposed by the
	 * WEB service. The inventoried from Dictionary also include the derived ones.
	 *
	 * @param context the WS context
	 * @return the list of PPR types
	 * @throws WebApplicationException Fails to get the list of PPR types or fails to convert results to JSON.
	 */
	public static Map<String, String> getPPRTypesInternal (WebServiceContext context,
			List<String> targetModelers) throws WebApplicationException, Exception {

		//ootbType, modeler
		Map<String, String> OOTBtypes = new HashMap<String, String>();

		// The result maps each type name to its category. A modeler name missing from
		// OOTBTypesMapByModeler is skipped without error, and a type reached from two categories
		// keeps the one met last in targetModelers, since put overwrites. Example: with
		// ["PROCESS", "SERVICE"], DELServiceKitReference maps to SERVICE.
		List<String> derivedTypesInternal = null;
		for (String modeler : targetModelers) {

			if (OOTBTypesMapByModeler.containsKey(modeler)) {
				List<String> ootbTypesWithSameValue = OOTBTypesMapByModeler.get(modeler);

				for (String ootbType : ootbTypesWithSameValue) {
					OOTBtypes.put(ootbType, modeler);

					derivedTypesInternal = TypesUtil.getDerivedTypesInternal(context, ootbType);

					for (String derivedType : derivedTypesInternal) {
						OOTBtypes.put(derivedType, modeler);
					}
				}
			}
		}

		return OOTBtypes;
	}

	/**
	 * Returns the list PPR type connected to the live app's modelers exposed by the
	 * WEB service. The inventoried from Dictionary also include the derived ones.
	 *
	 * @param context the WS context
	 * @return the list of PPR types
	 * @throws WebApplicationException Fails to get the list of PPR types or fails to convert results to JSON.
	 */
	public static Response getPPRTypes(WebServiceContext context) throws WebApplicationException {

		// Catalog of every category: all keys of OOTBTypesMapByModeler go to getPPRTypesInternal,
		// and the map is answered as JSON with cache-control headers. Error handling and the
		// session close in finally follow the pattern of getPPRAggregationRules.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering TypesUtil.getPPRTypes ...");

		String json = null;
		Response response = null;
		Map<String, String> types = null;
		try {

			types = TypesUtil.getPPRTypesInternal(context, new ArrayList<>(OOTBTypesMapByModeler.keySet()));

			json = JsonUtil.convertToJsonString(types);
			logContext.println("JSON: " + json, XLogger.Level.DEBUG);
			response = CacheControlManagement.addCacheCtrl(Response.ok(json)).build();
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	/**
	 * Returns the list of types derived from a given type connected to the live
	 * app's modelers exposed by the WEB service. The inventoried from Dictionary
	 * also include the derived ones.
	 *
	 * @param context the WS context
	 * @return the list of PPR types
	 */
	public static Response getDerivedTypes(WebServiceContext context, String ootbType) throws WebApplicationException {

		// A null or empty ootbType gives the JSON of an empty map with status 200 rather than an
		// error; otherwise the map has one key, the given type, whose value is its list of
		// non-abstract derived type names, empty when the dictionary knows no such name.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering getDerivedTypes ...");

		String json = "";
		Response response = null;

		try {

			HashMap<String, List<String>> derivedTypes = new HashMap<>();

			if (ootbType != null && !ootbType.isEmpty()) {
				derivedTypes.put(ootbType, getDerivedTypesInternal(context, ootbType));
			}

			json = JsonUtil.convertToJsonString(derivedTypes);
			logContext.println("Json: " + json, XLogger.Level.DEBUG);
			response = Response.ok(json).build();
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		}
		return response;
	}

	public static List<String> getDerivedTypesInternal(WebServiceContext context, String rootTypeName) throws MatrixException {

		// The name is tried as a class first and as an interface only when no class has it; a name
		// that is neither is logged and gives an empty list. The result is never null, keeps the
		// dictionary's child order and leaves out abstract children.
		LogContext logContext = context.getLogContext();
		List<String> derivedTypesList = new ArrayList<>();
		List<IPLMDictionaryPublicEntityItf> childrenList = null;

		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dictionary = factory.getDictionary();

		IPLMDictionaryPublicClassItf kweType = dictionary.getClass(context.getContext(), rootTypeName);

		if (kweType != null) {
			childrenList = kweType.getChildren(context.getContext());
		} else {
			IPLMDictionaryPublicInterfaceItf kweInterface = dictionary.getInterface(context.getContext(), rootTypeName);
			if (kweInterface != null) {
				childrenList = kweInterface.getChildren(context.getContext());
			} else {
				logContext.println("TypesUtil.getDerivedTypesInternal, unknown class or interface: " + rootTypeName);
			}
		}

		if (childrenList != null) {
			for (IPLMDictionaryPublicEntityItf iplmDictionaryPublicEntityItf : childrenList) {
				String clsName = iplmDictionaryPublicEntityItf.getName();
				boolean isAbstract = iplmDictionaryPublicEntityItf.isAbstract(context.getContext());
				if (!isAbstract) {
					derivedTypesList.add(clsName);
				}
			}
		}

		return derivedTypesList;
	}

	/*****
	 * Returns the non-null dictionary attributes of the given type
	 ****/
	public static List<IPLMDictionaryPublicAttributeItf> getTypeAttributes(WebServiceContext context, String type, boolean recursive)
			throws MatrixException {

		// Attributes come from the class of that name or, when no class exists, from the
		// interface; the recursive flag goes straight to the dictionary. Null entries are dropped
		// and a null attribute list gives an empty result, so a returned list is never null.
		LogContext logContext = context.getLogContext();
		List<IPLMDictionaryPublicAttributeItf> dynamicAttributes = new ArrayList<IPLMDictionaryPublicAttributeItf>();

		IPLMDictionaryPublicClassItf kweType = null;

		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dictionary = factory.getDictionary();
		// The current object class
		kweType = dictionary.getClass(context.getContext(), type);

		List<IPLMDictionaryPublicAttributeItf> kweAttributes = kweType != null ? kweType.getAttributes(context.getContext(), recursive)
				: dictionary.getInterface(context.getContext(), type).getAttributes(context.getContext(), recursive);

		if (kweAttributes != null) {
			for (int i = 0, nbAttr = kweAttributes.size(); i < nbAttr; i++) {
				IPLMDictionaryPublicAttributeItf kweAttribute = kweAttributes.get(i);
				if (kweAttribute != null) {
					dynamicAttributes.add(kweAttribute);
				}
			}
		}

		return dynamicAttributes;
	}

	/***
	 * Returns the type name of the object identified by the given PLMID.
	 *
	 * @param sPLMID PLMID of the object
	 * @return the type name
	 * @throws Exception Fails to get the PLMID.
	 ****/

	public static String getTypeName(PLMCoreModelerSession plmCoreModelerSession, String sPLMID) throws Exception {

		// The id is first normalized to a PLMID through PLMIDUtil, then PLMIDAnalyser reads the
		// type name from it; where that name carries a prefix ending in a slash,
		// getTypeNameWithoutCusto removes it.
		return PLMIDAnalyser.getTypeName(PLMIDUtil.getPLMID(plmCoreModelerSession, sPLMID));

	}

	public static String getTypeNameWithoutCusto(PLMCoreModelerSession plmCoreModelerSession, String sPLMID) throws Exception {

		// Only the text after the first slash is kept: "Pkg/MyType" gives "MyType", "a/b/c" gives
		// "b/c", and a name with no slash is returned unchanged.
		String typeName = getTypeName(plmCoreModelerSession, sPLMID);

		int slashIndex = typeName.indexOf('/');
		if (slashIndex >= 0) {
			typeName = typeName.substring(slashIndex + 1);
		}
		return typeName;
	}

	/***Helper method ***/

	public static boolean isProcessOrServiceOrConstructionRefType(WebServiceContext context, String type)
			throws Exception {
		// Short-circuit order: the process test runs first and the later ones only when it is
		// false; each test is memoized in the context.
		if (isProcessReferenceType(context, type) || isServicesReferenceType(context, type)
				|| isConstructionReferenceType(context, type)) {
			return true;
		}
		return false;
	}

	public static boolean isProcessReferenceType(WebServiceContext context, String type) throws Exception {
		// The process category is decided by the dictionary, not by processOOTBTypesList: any
		// class that is a kind of this root counts, custom ones included.
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "DELFmiFunctionReference");
	}

	public static boolean isServicesReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELFmiFunctionPPRServiceCreateReference");
	}

	public static boolean isConstructionReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELFmiFunctionPPRConstructionCreateReference");
	}

	public static boolean isContinuousReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELFmiFunctionPPRContinuousReference");
	}

	//DELFmiContinuousFunctionReference
	public static boolean isContinuousAllReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELFmiContinuousFunctionReference");
	}

	//DELLmiWorkOrderReference
	public static boolean isWorkOrderReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiWorkOrderReference");
	}

	//DELLmiExecHeaderOperationReference
	public static boolean isExecHeaderOperationReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiExecHeaderOperationReference");
	}

	//Builds
	public static boolean isBuildReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Builds");
	}

	/**
	 * The overloads taking an INavBusObject or INavBusConnection read the type name with
	 * NavBusUtil.getTypeFromNavBus and then apply the same memoized test as their String versions.
	 */
	public static boolean isWorkOrderReferenceType(WebServiceContext context, INavBusObject navBusObject) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, NavBusUtil.getTypeFromNavBus(navBusObject),
				"DELLmiWorkOrderReference");
	}

	public static boolean isExecHeaderOperationReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, NavBusUtil.getTypeFromNavBus(navBusObject),
				"DELLmiExecHeaderOperationReference");
	}

	public static boolean isSystemReferenceType(WebServiceContext context, String type) throws Exception {
		// A header work plan of either kind also counts as a system here, so getTypeFromLeaf codes
		// it 2.
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiProductionSystemReference") || isHeaderWorkplanReferenceType(context, type);
	}

	public static boolean isSystemReferenceType(WebServiceContext context, INavBusObject navBusObject) throws Exception {
		return isSystemReferenceType(context, NavBusUtil.getTypeFromNavBus(navBusObject));
	}

	public static boolean isSystemOrOpeReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		String type = NavBusUtil.getTypeFromNavBus(navBusObject);
		return isSystemOrOpeReferenceType(context, type);
	}

	public static boolean isSystemOrOpeReferenceType(WebServiceContext context, String type) throws Exception {
		// All three tests run without short-circuit so the debug log shows both the system and the
		// operation answers; the header work plan answer is used but not logged.
		boolean isSystem = TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiProductionSystemReference");
		boolean isOperation = TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiOperationReference");
		boolean isHeaderWorkplan = isHeaderWorkplanReferenceType(context, type);
		context.getLogContext().println("type:        " + type, XLogger.Level.DEBUG);
		context.getLogContext().println("isSystem:    " + isSystem, XLogger.Level.DEBUG);
		context.getLogContext().println("isOperation: " + isOperation, XLogger.Level.DEBUG);

		return isSystem || isOperation ||isHeaderWorkplan;
	}

	public static boolean isSystemOrOpeInstanceType(WebServiceContext context, INavBusConnection navBusConnection)
			throws Exception {
		String type = NavBusUtil.getTypeFromNavBus(navBusConnection);
		return isSystemOrOpeInstanceType(context, type);
	}

	public static boolean isSystemOrOpeInstanceType(WebServiceContext context, String type) throws Exception {
		// Instance counterpart of isSystemOrOpeReferenceType; it has no header work plan case.
		boolean isSystem = TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiProductionSystemInstance");
		boolean isOperation = TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiOperationInstance");
		context.getLogContext().println("type:        " + type, XLogger.Level.DEBUG);
		context.getLogContext().println("isSystem:    " + isSystem, XLogger.Level.DEBUG);
		context.getLogContext().println("isOperation: " + isOperation, XLogger.Level.DEBUG);

		return isSystem || isOperation;
	}

	//DELLmiHeaderWorkPlanReference
	public static boolean isHeaderWorkplanReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiHeaderWorkPlanReference")
				|| TypesUtil.isGivenTypeBelongingToTargetType(context, type,
						"DELLmiServiceHeaderWorkPlanReference");
	}

	public static boolean isWorkPlanSystemReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		String type = NavBusUtil.getTypeFromNavBus(navBusObject);
		return isWorkPlanSystemReferenceType(context, type);
	}

	//DELLmiWorkPlanSystemReference
	public static boolean isWorkPlanSystemReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiWorkPlanSystemReference")
				|| TypesUtil.isGivenTypeBelongingToTargetType(context, type,
						"DELLmiServiceWorkPlanSystemReference");
	}

	public static boolean isServiceWorkPlanSystemReferenceType(WebServiceContext context, String type)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "DELLmiServiceWorkPlanSystemReference");
	}

	//DELLmiQtyControlProcessReference
	public static boolean isQtyControlProcessReferenceType(WebServiceContext context, String type)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "DELLmiQtyControlProcessReference");
	}

	//DELLmiOperationReference
	public static boolean isOperationReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiOperationReference");
	}

	//DELLmiOperationReference
	public static boolean isOperationReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		return isOperationReferenceType(context, NavBusUtil.getTypeFromNavBus(navBusObject));
	}

	//DELLmiOperationInstance
	public static boolean isOperationInstanceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiOperationInstance");
	}

	//DELLmiHeaderOperationInstance
	public static boolean isHeaderOperationInstance(WebServiceContext context, INavBusConnection busConnection)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, NavBusUtil.getTypeFromNavBus(busConnection),
				"DELLmiHeaderOperationInstance");
	}

	//DELLmiGeneralOperationReference
	public static boolean isGeneralOperationReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiGeneralOperationReference");
	}

	//DELLmiGeneralOperationReference
	public static boolean isGeneralOperationReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, NavBusUtil.getTypeFromNavBus(navBusObject),
				"DELLmiGeneralOperationReference");
	}

	//DELLmiHeaderOperationReference
	public static boolean isHeaderOperationReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiHeaderOperationReference");
	}

	//DELLmiHeaderOperationReference
	public static boolean isHeaderOperationReferenceType(WebServiceContext context, INavBusObject navBusObject)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, NavBusUtil.getTypeFromNavBus(navBusObject),
				"DELLmiHeaderOperationReference");
	}

	//DELWkiPPRReference
	public static boolean isWorkInstructionReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELWkiPPRReference");
	}

	//DELResourceParameterPlanAbstract
	public static boolean isResourceParameterPlanReferenceType(WebServiceContext context, String type)
			throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELResourceParameterPlanAbstract");
	}

	//Part
	public static boolean isPartReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Part");
	}

	//PPRContext
	public static boolean isPPRContextReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"PPRContext");
	}
	
	//Requirement
	public static boolean isRequirementReferenceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "Requirement");
	}

	//MfgProductionPlanning
	public static boolean isMfgProductionPlanningType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "MfgProductionPlanning");
	}

	//VPMReference or Resource
	public static boolean isProductReferenceType(WebServiceContext context, String type) throws Exception {

		// Unlike the memoized predicates, this asks the dictionary on every call. A class name
		// counts when it is a kind of VPMReference; an interface name counts when it is a kind of
		// Resource. getTypeFromLeaf therefore follows a true answer with isRefAResource to tell a
		// resource from a product.
		boolean bisProductReferenceType = false;
		Context matrixContext = context.getContext();
		IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dic = dicFactory.getDictionary();
		IPLMDictionaryPublicClassItf kweType = dic.getClass(matrixContext, type);

		if (null == kweType) {
			IPLMDictionaryPublicInterfaceItf kweInterface = dic.getInterface(matrixContext, type);
			if (kweInterface != null) {
				bisProductReferenceType = kweInterface.isKindOf(matrixContext, "Resource");
			}
		} else {
			bisProductReferenceType = kweType.isKindOf(matrixContext, "VPMReference");
		}

		return bisProductReferenceType;
	}

	//DELLmiProdSystemIOPort
	public static boolean isProdSystemIOPortType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELLmiProdSystemIOPort");
	}

	//VPMInstance
	public static boolean isProductInstanceType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"VPMInstance");
	}

	//EBOM
	public static boolean isEBOMType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"EBOM");
	}

	//Resource
	public static boolean isResourceReferenceType(WebServiceContext context, String type) throws Exception {

		// Only an interface name can pass: when a class exists under the name the method returns
		// false without testing it, so only secondary types are checked.
		boolean bisResourceReferenceType = false;
		Context matrixContext = context.getContext();
		IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dic = dicFactory.getDictionary();
		IPLMDictionaryPublicClassItf kweType = dic.getClass(matrixContext, type);

		if (null == kweType) {
			IPLMDictionaryPublicInterfaceItf kweInterface = dic.getInterface(matrixContext, type);
			if (kweInterface != null) {
				bisResourceReferenceType = kweInterface.isKindOf(matrixContext, "Resource");
			}
		}

		return bisResourceReferenceType;
	}

	//Organization
	public static boolean isOrganizationType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Organization");
	}

	//Provide
	public static boolean isProvideType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Provide");
	}

	//Transform
	public static boolean isTransformType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Transform");
	}

	//Installation
	public static boolean isInstallationType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"Installation");
	}

	//ContinuousByProduct
	public static boolean isContinuousByProductType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"ContinuousByProduct");
	}

	//ProcessContinuousProvide
	public static boolean isContinuousProvide(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"ProcessContinuousProvide");
	}

	//ProcessContinuousCreateMaterial
	public static boolean isContinuousCreateMaterial(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"ProcessContinuousCreateMaterial");
	}

	//MBOMContinuousPhaseReference
	public static boolean isPhaseType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"MBOMContinuousPhaseReference");
	}

	//MBOMContinuousInProcessItem
	public static boolean isContinuousInProcessType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"MBOMContinuousInProcessItem");
	}

	//Part
	public static boolean isPART(WebServiceContext context, String type) throws Exception {

		// The argument is resolved as an object id through getTypeNameWithoutCusto, so callers
		// pass a PLMID or PID, as isPARTInstance does with the reference's PLMID, not a bare type
		// name.
		if (type == null) {
			return false;
		}

		String condition = TypesUtil.getTypeNameWithoutCusto(context.getSession(), type);
		return TypesUtil.isGivenTypeBelongingToTargetType(context, condition, "Part");
	}

	/***
	 * Type of the reference an id (PID or PLMID) stands for: the reference itself, or the
	 * reference an instance instantiates. Null for a null id.
	 **/
	private static String getReferenceTypeName(WebServiceContext context, String id) throws Exception {
		// The entity is opened because an id may name an instance; its reference PLMID is used
		// then, so an instance is classified by what it instantiates.
		if (id == null) {
			return null;
		}
		PLMxEntityDef entity = EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(context.getSession(), id));
		String refPLMID = (entity instanceof PLMxRefInstanceEntity) ? ((PLMxRefInstanceEntity) entity).getRefPLMIdentifier() : entity.getPLMIdentifier();
		return TypesUtil.getTypeNameWithoutCusto(context.getSession(), refPLMID);
	}

	// The PPR categories of an id (PID or PLMID of a reference or an instance), as the LWC
	// attributes tell them from the reference type.
	public static boolean isPROCESS(WebServiceContext context, String id) throws Exception {
		// Each id predicate opens the entity once and returns false for a null id, since
		// getReferenceTypeName then returns null.
		String type = getReferenceTypeName(context, id);
		return type != null && TypesUtil.isProcessReferenceType(context, type);
	}

	public static boolean isPROCESS(WebServiceContext context, String[] ids) throws Exception {
		// True at the first process id; a null or empty array gives false, and ids after a match
		// are not opened.
		if (ids != null) {
			for (String id : ids) {
				if (isPROCESS(context, id)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSYSTEM(WebServiceContext context, String id) throws Exception {
		String type = getReferenceTypeName(context, id);
		return type != null && TypesUtil.isSystemReferenceType(context, type);
	}

	public static boolean isOPERATION(WebServiceContext context, String id) throws Exception {
		String type = getReferenceTypeName(context, id);
		return type != null && TypesUtil.isOperationReferenceType(context, type);
	}

	public static boolean isPRODUCT(WebServiceContext context, String id) throws Exception {
		String type = getReferenceTypeName(context, id);
		return type != null && TypesUtil.isProductReferenceType(context, type);
	}

	// An instance (PID or PLMID) of a Part reference; false for a null id or a reference.
	public static boolean isPARTInstance(WebServiceContext context, String id) throws Exception {
		// A reference id opens as a non-instance entity and gives false without a type test; only
		// an instance is checked, through the PLMID of its reference.
		if (id == null) {
			return false;
		}
		PLMxEntityDef entity = EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(context.getSession(), id));
		return (entity instanceof PLMxRefInstanceEntity) && TypesUtil.isPART(context, ((PLMxRefInstanceEntity) entity).getRefPLMIdentifier());
	}

	/***
	 * The customization type of an object (its type name without package prefix), used with a
	 * package name as expand root filter.
	 **/
	public static String getCusto(PLMCoreModelerSession plmCoreModelerSession, String id) throws Exception {
		// Same result as getTypeNameWithoutCusto for the id.
		return TypesUtil.getTypeNameWithoutCusto(plmCoreModelerSession, id);
	}

	/***
	 * Dictionary information of a type: its attributes under "attributesItf", or the error under
	 * "failed".
	 **/
	public static Map<String, Object> getPackageInfoForType(WebServiceContext context, LogContext logContext, String type) {
		// Never throws: any failure is logged and stored under "failed", and a null exception
		// message is stored as the text "null".
		Map<String, Object> info = new HashMap<String, Object>();
		try {
			info.put("attributesItf", TypesUtil.getTypeAttributes(context, type, true));
		} catch (Exception e) {
			logContext.println("getPackageInfoForType failed for " + type + ": " + e.getMessage());
			info.put("failed", "" + e.getMessage());
		}
		return info;
	}

	//DELServiceAssemblyReference
	public static boolean isServiceAssemblyByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELServiceAssemblyReference");
	}

	//DELServiceKitReference
	public static boolean isServiceKitByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELServiceKitReference");
	}

	//DELServicePartReference
	public static boolean isServicePartByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELServicePartReference");
	}

	//DELServiceAttachingItemReference
	public static boolean isServiceAttachingItemByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type, "DELServiceAttachingItemReference");
	}

	//DELServiceSpareItemReference
	public static boolean isServiceSpareItemByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELServiceSpareItemReference");
	}

	//DELContinuousServicePartReference
	public static boolean isContinuousServicePartByType(WebServiceContext context, String type) throws Exception {
		return TypesUtil.isGivenTypeBelongingToTargetType(context, type,
				"DELContinuousServicePartReference");
	}

	/*****
	 * attempt to find in context object a memo of the boolean test result
	 *
	 * @param cacheKey the key built from the queried type and the target type
	 * @return an empty Optional if the pair has never been queried in the
	 *         context, otherwise the cached result
	 ****/
	private static Optional<Boolean> getCachedValueFromTypeTargetTypeMemo(WebServiceContext context, String cacheKey) {

		/***
		 * get cache:
		 *
		 * <p>
		 * 1. Get the object Map
		 *
		 * <p>
		 * 2. Get the relevant key + value
		 *
		 * optValue contains nothing if either the getOptionalMap is not achieved or the
		 * map exists but contains no value for the specified key
		 ***/
		Optional<?> optvalue = context.getCustomDataOptional(TypesUtil.TYPE_TARGET_MEMO_name)
				.flatMap((o) -> Optional.of((Map<String, Boolean>) o))
				.flatMap((m) -> Optional.ofNullable(m.getOrDefault(cacheKey, null)));

		// The chain yields an empty Optional when the context has no memo yet or the memo lacks
		// the key; a stored false comes back as Optional.of(false), so negative answers are cached
		// too. The memo object is cast without a check, so nothing else may store a different type
		// under TYPE_TARGET_MEMO_name.
		return (Optional<Boolean>) optvalue;

	}

	/*****
	 * add a result to the memo
	 *
	 * @param cacheKey the key built from the queried type and the target type
	 * @param belongs  true if the queried type equals or is a subtype of the
	 *                 target type
	 ****/
	private static void updateTypeTargetTypeMemo(WebServiceContext context, String cacheKey, boolean belongs) {

		/***
		 * get cache:
		 *
		 * <p>
		 * 1. Get the object Map or create it
		 *
		 * <p>
		 * 2. add/update the target value
		 *
		 * 3. update the context object with the new Map in any case
		 ***/

		Map<String, Boolean> memo = context.getCustomDataOptional(TypesUtil.TYPE_TARGET_MEMO_name)
				.map((o) -> (Map<String, Boolean>) o).orElseGet(() -> new HashMap<>());

		// On the first call the map is new and exists only locally; setCustomData is what makes it
		// visible to later lookups. When the map already existed, the same object is stored again.
		memo.put(cacheKey, belongs);

		context.setCustomData(TypesUtil.TYPE_TARGET_MEMO_name, memo);
	}

	/****
	 *
	 * Examines the type of an object and if it the same or one of its derived type
	 * corresponds to a KWE type name given as an argument. Look first for a memo
	 * result in the context then if forced to, use the dictionary
	 *
	 * @param context     the WS context
	 * @param queriedType Name of the type to be tested
	 * @param targetType  Name of the type it should belong to
	 * @return true if the type of the object is the same or is a subprop of the
	 *         KWE type given as an argument
	 * @throws Exception
	 ***/

	public static boolean isGivenTypeBelongingToTargetType(WebServiceContext context, String queriedType, String targetType) throws Exception {

		// Only a class name can answer true: for an interface name getClass gives null, and that
		// false is cached too. Example: the first call with Provide and DELFmiFunctionReference
		// queries the dictionary and stores the answer; a later call with the same pair on the
		// same context returns it without a query. Nothing removes memo entries, so answers stay
		// fixed for the life of the context.
		boolean bcontainsTargetType = false;

		// optional is a memory cache. Attempting here to re-use the value

		String queryCacheKey = CommonUtils.generateKeyFromStringArgs(queriedType, targetType);

		Optional<Boolean> optCachedValue = getCachedValueFromTypeTargetTypeMemo(context, queryCacheKey);

		if (optCachedValue.isPresent()) {
			bcontainsTargetType = optCachedValue.get();
		} else {
			IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dic = dicFactory.getDictionary();

			// The current object class
			IPLMDictionaryPublicClassItf defaultType = dic.getClass(context.getContext(), queriedType);

			if (defaultType != null && defaultType.isKindOf(context.getContext(), targetType)) {
				bcontainsTargetType = true;
			}

			// context needs to receive an update in any case
			updateTypeTargetTypeMemo(context, queryCacheKey, bcontainsTargetType);
		}

		return bcontainsTargetType;
	}

	//Process leaf types
	public static boolean isGivenTypeBelongingToProcessLeafTypes(WebServiceContext context, String type) throws Exception {

		// True as soon as the type belongs to one leaf root; the service and construction leaf
		// predicates below run the same loop over their own lists.
		for (int i = 0; i < processLeafTypes.size(); ++i) {
			if (TypesUtil.isGivenTypeBelongingToTargetType(context, type, processLeafTypes.get(i)) == true)
				return true;
		}

		return false;

	}

	//Service Type: Spare Item or Continuous Service Part
	public static boolean isGivenTypeBelongingToServiceLeafTypes(WebServiceContext context, String type)
			throws Exception {

		for (int i = 0; i < serviceLeafTypes.size(); ++i) {
			if (TypesUtil.isGivenTypeBelongingToTargetType(context, type, serviceLeafTypes.get(i)) == true)
				return true;
		}

		return false;

	}

	//Construction leafTypes
	public static boolean isGivenTypeBelongingToConstructionLeafTypes(WebServiceContext context, String type)
			throws Exception {

		for (int i = 0; i < constructionLeafTypes.size(); ++i) {
			if (TypesUtil.isGivenTypeBelongingToTargetType(context, type, constructionLeafTypes.get(i)) == true)
				return true;
		}

		return false;

	}

	/***
	 * determine if an object is of Resource type or not by checking whether
	 * one of the interfaces it holds is a kind of 'Resource'
	 *
	 * @param context the WS context
	 * @param currentObjectPlmid the PLMID or pid of the object
	 * @return true if one of the interfaces is kindOf Resource
	 * @throws Exception
	 **/

	public static boolean isRefAResource(WebServiceContext context, String currentObjectPlmid) throws Exception {

		// currentObjectPlmid must not be null, since startsWith is called on it directly. A string
		// starting with "PLMID" is turned into a PID; anything else is used as a PID as it is. The
		// object's interfaces are then looked up one by one in the KWE dictionary, and the first
		// that is a kind of Resource ends the loop with true; no interface, or none of that kind,
		// gives false.
		boolean isRefAResource = false;
		String objectPid;

		// fetch the pid of the object
		// 1. pids can be in old version or PLM format
		if (currentObjectPlmid.startsWith("PLMID")) {
			objectPid = AdvancedNavUtil.getPIDfromPLMID(currentObjectPlmid);
		} else {
			objectPid = currentObjectPlmid;
		}

		// 2. get the interfaces of the object
		BusinessObject connRefBus = new BusinessObject(objectPid);
		BusinessInterfaceList businessInterfaceList = connRefBus.getBusinessInterfaces(context.getContext());

		IKweDictionary kweDictionary = KweInterfacesServices.getKweDictionary();

		// 3. test if it is a kindOf The object is isKindOf a resource
		for (int i = 0; i < businessInterfaceList.size(); ++i) {
			BusinessInterface businessInterface = (BusinessInterface) businessInterfaceList.get(i);
			String refBussInterface = businessInterface.getName();

			// An interface name unknown to the KWE dictionary gives null and is skipped.
			IKweType businessInterfaceKwe = kweDictionary.findType(context.getContext(), refBussInterface);

			if (businessInterfaceKwe != null && businessInterfaceKwe.isaKindOf("Resource")) {
				isRefAResource = true;
				break;
			}
		}

		return isRefAResource;
	}

	/***
	 * returns the first interface name of the business object or connection
	 *
	 * @param context the WS context
	 * @param plmidorpid the string PLMID of the object or pid
	 * @return the first interface name, or null if there is none
	 * @throws Exception
	 **/
	public static String getBusinessInterfaceName(WebServiceContext context, String plmidorpid) throws Exception {
		// Keeps the text before the first comma, e.g. "A,B" gives "A"; null stays null.
		String name = getBusinessInterfaceNames(context, plmidorpid);
		if (null != name) {
			name = name.split(",")[0];
		}
		return name;
	}

	/***
	 * determine all interfaces corresponding to the business object, or to the
	 * connection if no such business object exists
	 *
	 * @param context the WS context
	 * @param plmidorpid the string PLMID of the object or pid
	 * @return the comma separated interface names, or null if there are none
	 * @throws Exception
	 **/
	public static String getBusinessInterfaceNames(WebServiceContext context, String plmidorpid) throws Exception {

		// A null id gives null. An existing business object is answered from its interface list
		// joined with commas, and an empty list gives null. When no business object has that id it
		// is read as a connection; a failed MQL command throws MatrixException with the MQL error
		// text, and an empty trimmed result gives null.
		String names = null;
		String componentPid;

		if (plmidorpid == null) {
			return names;
		}

		// fetch the pid of the object
		// 1. pids can be in old version or PLM format
		if (plmidorpid.startsWith("PLMID")) {
			componentPid = AdvancedNavUtil.getPIDfromPLMID(plmidorpid);
		} else {
			componentPid = plmidorpid;
		}

		BusinessObject componentRefBus = new BusinessObject(componentPid);
		Context matrixContext = context.getContext();

		if (componentRefBus.exists(matrixContext)) {
			BusinessInterfaceList interfaceList = componentRefBus.getBusinessInterfaces(matrixContext);
			if (interfaceList != null && !interfaceList.isEmpty()) {
				names = interfaceList.join(",");
			}
		} else {
			//try connection
			MQLCommand mql = new MQLCommand();
			// The id is passed in the argument array and filled in for $1, rather than
			// concatenated into the command text.
			if (mql.executeCommand(matrixContext, "print connection $1 select interface dump", new String[] { componentPid }) == false) {
				throw new MatrixException("Getting connection interfaces for " + plmidorpid + " failed: " + mql.getError());
			}
			if (!mql.getResult().trim().isEmpty()) {
				names = mql.getResult().trim();
			}
		}

		return names;
	}
/***
 *
 * return the code of the type of the last leaf
 *1=process
 2=system
 3=operation
 4=resource
 5=product
 6=organization
 0 in no type matched
 * @param context the WS context
 * @param connectionLeaves the leaves, the last one is analysed
 * @return the type code
 * @throws Exception
 **/
	public static int getTypeFromLeaf(WebServiceContext context, List connectionLeaves) throws Exception {
		// Only the last element is classified, so a list end is typed by its last id; an empty
		// list throws IndexOutOfBoundsException. Elements are cast to String.
		String connectionLeaf = (String) connectionLeaves.get(connectionLeaves.size() - 1);

		return getTypeFromLeaf(context, connectionLeaf);

	}

	public static int getTypeFromLeaf(WebServiceContext context, String connectionLeaf) throws Exception {
		LogContext logContext = context.getLogContext();
		logContext.println("entering TypesUtil.getTypeFromLeaf...");
		logContext.println("connectionLeaf = " + connectionLeaf);
		// Code 0 stays when no category matches; the other codes follow the method comment above.
		String type = "";

		int typetoadd = 0;

		Oxid connectionOxId = NavBusUtil.getOxidFromPID(context, connectionLeaf);
		type = connectionOxId.getType();
		BaseKind kind = connectionOxId.getKind();

		logContext.println("Object kind: " + kind, XLogger.Level.DEBUG);
		logContext.println("Object type: " + type, XLogger.Level.DEBUG);

		// for a connection, analyse the object it points to
		if (kind == BaseKind.connection) {
			// A connection leaf is classified by its "to" end: both the type and the id later
			// given to isRefAResource are replaced with that business object's.
			INavBusConnection connection = NavBusUtil.getNavBusConnectionFromOxid(context, connectionOxId);
			INavBusObject businessObject = connection.getTo();

			type = NavBusUtil.getTypeFromNavBus(businessObject);
			connectionLeaf = NavBusUtil.getPIDFromNavBus(businessObject);
			logContext.println("Object type of business object: " + type, XLogger.Level.DEBUG);
		}

		// The checks run in this order and the first match wins, so a type passing both the
		// process and the system test gets 1. The product test comes before any resource test
		// because isProductReferenceType also accepts Resource-kind interfaces; its true answer is
		// then split by the object's interfaces, 4 for a resource and 5 for a product.
		if (TypesUtil.isProcessReferenceType(context, type) == true) {
			typetoadd = 1;
		} else if (TypesUtil.isSystemReferenceType(context, type) == true) {
			typetoadd = 2;
		} else if (TypesUtil.isOperationReferenceType(context, type) == true) {
			typetoadd = 3;
		} else if (TypesUtil.isProductReferenceType(context, type) == true) {
			if (TypesUtil.isRefAResource(context, connectionLeaf) == true) {
				// RESOURCE
				typetoadd = 4;
			} else {
				// PRODUCT
				typetoadd = 5;
			}
		} else if (TypesUtil.isOrganizationType(context, type) == true) {
			typetoadd = 6;
		}
		return typetoadd;
	}

	// For each list of input types, splits them into primary types (liTypeReal)
	// and secondary types (liKindReal). For a secondary type, the first primary
	// type linked to it in the dictionary is also added to the primary types.
	// Returns [liTypeReal, liKindReal]
	public static List<List<List<String>>> getTypeForSearchBulk(WebServiceContext context, List<List<String>> typeListlist) throws Exception {
		// The result has two elements, the primary-type lists and the secondary-type lists, each
		// with one inner list per input list in the same order. A class name goes to primaries; an
		// interface name goes to secondaries and adds the first class from its getTypes to
		// primaries; other names are logged and dropped. Example: [[VPMReference, Itf]] with Itf
		// linked to classes X and Y gives [[[VPMReference, X]], [[Itf]]].
		LogContext logContext = context.getLogContext();
		String methodName = "getTypeForSearchBulk";
		logContext.println("Entering " + methodName + "....");
		logContext.println("typeListList size=" + typeListlist.size());
		logContext.println("typeListList =" + typeListlist);

		List<List<List<String>>> result = new ArrayList<List<List<String>>>();
		List<List<String>> liTypeReal = new ArrayList<List<String>>();
		List<List<String>> liKindReal = new ArrayList<List<String>>();
		Context matrixContext = context.getContext();
		IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dic = dicFactory.getDictionary();

		for (int iCountForLoadInserted = 0; iCountForLoadInserted < typeListlist.size(); iCountForLoadInserted++) {

			List<String> liLocalKindReal = new ArrayList<String>();
			List<String> liLocalTypeReal = new ArrayList<String>();
			List<String> type = typeListlist.get(iCountForLoadInserted);
			logContext.println("typeList =" + type + "typeList size =" + type.size());
			for (int i = 0; i < type.size(); i++) {
				String strType = type.get(i);
				logContext.println("type=" + strType);
				IPLMDictionaryPublicClassItf kweType = dic.getClass(matrixContext, strType);
				if (kweType == null) {
					IPLMDictionaryPublicInterfaceItf kweInterface = dic.getInterface(matrixContext, strType);
					if (kweInterface != null) {
						logContext.println("Input is a secondary type");
						String strSecondaryType = kweInterface.getName();
						logContext.println("strSecondaryType=" + strSecondaryType);
						// Input is a secondary type
						if (liLocalKindReal == null) {
							liLocalKindReal = new ArrayList<String>();
						}
						logContext.println("====== Add secondary type=[" + strType + "] to liKindReal");
						liLocalKindReal.add(strType);

						logContext.println("Now check for primary types linked to secondary type");
						// Only the first linked class is taken, in the order the dictionary
						// returns them; an interface with no linked class adds nothing to
						// primaries.
						List<IPLMDictionaryPublicClassItf> listPrimaryTypes = kweInterface.getTypes(matrixContext);
						if (listPrimaryTypes != null) {
							logContext.println("listPrimaryTypes size=" + listPrimaryTypes.size());
							if (listPrimaryTypes.size() > 0) {
								String strPrimaryType = listPrimaryTypes.get(0).getName();
								logContext.println("strPrimaryType=" + strPrimaryType);
								// Fill the primary type list
								if (liLocalTypeReal == null) {
									liLocalTypeReal = new ArrayList<String>();
								}
								logContext.println("====== Add primary type=[" + strPrimaryType + "] to liTypeReal");
								liLocalTypeReal.add(strPrimaryType);
							}
						}
					} else {
						logContext.println("unknown type");
					}
				} else {
					logContext.println("primary type is input");
					if (liLocalTypeReal == null) {
						// Should never happen we should always have a liCurrentTypeReal
						logContext.println("create new array list for primary type");
						liLocalTypeReal = new ArrayList<String>();
					}
					logContext.println("add type=" + strType + " to liTypeReal");
					liLocalTypeReal.add(strType);
				}
			}
			// Both inner lists are added even when empty, so positions stay aligned with
			// typeListlist.
			liKindReal.add(liLocalKindReal);
			liTypeReal.add(liLocalTypeReal);
		}
		result.add(liTypeReal);
		result.add(liKindReal);

		logContext.println("Leaving " + methodName + "...");
		return result;
	}

	/*****
	 * Extracts the object type from the non standard PLMID aka physicalid where it
	 * is encoded in plain text as first data of the fake physicalid
	 *
	 * @param pPhysicalid a plmid/physicald/id
	 *
	 * @return the "type". Returns empty in case the physicalid cannot be
	 *         analysed/the field is not found or the content is not recognisable
	 ****/
	public static String getTypeFromPhysicalid(String pPhysicalid) {

		// The pipe is escaped because split takes a regular expression. Example:
		// "ProcessImplementLink|x|y" gives "ProcessImplementLink", while "Foo|x" gives "" since
		// the first field must be in connectionTypesInFakePhysicalid; a string with no pipe is
		// tested whole. A null argument throws NullPointerException.
		String type = "";
		// split
		// a fake physicalid looks like "<connection type>|...|..."
		String[] pidSplit = pPhysicalid.split("\\|");

		// String.split drops trailing empty strings, so an input such as "|" gives an empty array;
		// this check makes it return "".
		if (pidSplit.length > 0) {
			String firstStringInPid = pidSplit[0];
			if (TypesUtil.connectionTypesInFakePhysicalid.contains(firstStringInPid)) {
				type = firstStringInPid;
			}
		}
		return type;
	}

	//***
	// ConnectionAnalysis

	public static boolean handleAsConnection(String connectionname) throws Exception {

		// Exact, case-sensitive match against connectionTypes; a null name throws
		// NullPointerException.
		boolean bIsOK = false;
		for (int i = 0; i < connectionTypes.length; i++) {
			if (connectionname.contentEquals(connectionTypes[i])) {
				bIsOK = true;
				break;
			}
		}
		return bIsOK;
	}

	public static String getENConnectionName(String connectionname) throws Exception {

		// Empty string when the name is not in connectionTypes or its index has no counterpart in
		// connectionTypesEN.
		String ENconnectionname = "";
		for (int i = 0; i < connectionTypes.length; i++) {
			if (connectionname.contentEquals(connectionTypes[i])) {
				if (i < connectionTypesEN.length) {
					ENconnectionname = connectionTypesEN[i];
				}
				break;
			}
		}
		return ENconnectionname;
	}

	// **Connection creations

	// one entry per element of createConnectionsList, each holding four lists:
	// [from values], [to values], [input index], [unused]

	public static List createConnectionPlaceholderList() throws WebApplicationException {

		// Fresh lists on every call, one group of four per createConnectionsList entry at the same
		// index, so the 23 entries give 23 groups. Example: group 0 collects Scope requests from a
		// process to a product.
		List internCreateCnxList = new ArrayList();

		for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {

			List ljsonAllOneTypeList = new ArrayList();

			List lFromToAdd = new ArrayList();
			List lToToAdd = new ArrayList();
			List lIndexToAdd = new ArrayList();
			List lExtraToAdd = new ArrayList();

			ljsonAllOneTypeList.add(lFromToAdd);
			ljsonAllOneTypeList.add(lToToAdd);
			ljsonAllOneTypeList.add(lIndexToAdd);
			ljsonAllOneTypeList.add(lExtraToAdd);

			internCreateCnxList.add(ljsonAllOneTypeList);
		}

		return internCreateCnxList;
	}

	//Build the structure required to process creations
	public static List inputConnectionListToInternalList(WebServiceContext context, List<Object> storeAllCreateCnx) throws WebApplicationException, Exception {

		// Turns the request array into the bucket structure of createConnectionPlaceholderList:
		// each item is classified, matched against createConnectionsList and appended to the
		// bucket of the first matching entry with its position in the request. The first item
		// failing a type check ends the call with a WebApplicationException, so no partial result
		// is returned.
		LogContext logContext = context.getLogContext();

		String methodName = "inputConnectionListToInternalList";
		logContext.println("Entering " + TypesUtil.class.getSimpleName() + "." + methodName);

		List jsonConnectionOneFixedTypeList = createConnectionPlaceholderList();

		//Fill the jsonConnectionOneFixedTypeList with the json entries
		for (int jsonIndex = 0; jsonIndex < storeAllCreateCnx.size(); ++jsonIndex) {

			//each entry is a map with the keys "type", "from" and "to"
			Map<String, Object> jsononeConnectionMap = (Map<String, Object>) storeAllCreateCnx.get(jsonIndex);

			logContext.println("oneConnection=" + jsononeConnectionMap);

			// Each item must be a Map; a missing key is reported as a bad request through
			// ExceptionUtil with the item's position in the message.
			if (jsononeConnectionMap.containsKey("type") == false) {
				ExceptionUtil.ThrowWebApplicationException(context, PPRRestServiceConstants.BADREQUEST, "connection type missing in item :" + jsonIndex);
			}
			if (jsononeConnectionMap.containsKey("to") == false) {
				ExceptionUtil.ThrowWebApplicationException(context, PPRRestServiceConstants.BADREQUEST, "connection to missing in item :" + jsonIndex);
			}
			if (jsononeConnectionMap.containsKey("from") == false) {
				ExceptionUtil.ThrowWebApplicationException(context, PPRRestServiceConstants.BADREQUEST, "connection from missing in item :" + jsonIndex);
			}

			//Fill the returned map for the rest of the program
			String type = (String) jsononeConnectionMap.get("type");
			Object from1 = jsononeConnectionMap.get("from");
			Object to1 = jsononeConnectionMap.get("to");

			// An end that is neither a String nor an ArrayList leaves the analysis map without
			// type keys, so typeFrom and typeTo stay -1 below and no entry can match.
			Map<String, Object> oneConnectionAnalyse = TypesUtil.infoFromConnection(context, from1, to1);
			logContext.println("oneConnectionAnalyse=" + oneConnectionAnalyse);

			int typeFrom = -1;
			if (oneConnectionAnalyse.containsKey("type.from")) {
				typeFrom = (int) oneConnectionAnalyse.get("type.from");
			}
			int typeTo = -1;
			if (oneConnectionAnalyse.containsKey("type.to")) {
				typeTo = (int) oneConnectionAnalyse.get("type.to");
			}

			logContext.println("Loop over matching type");
			logContext.println("typeFrom =" + typeFrom);
			logContext.println("typeTo   =" + typeTo);
			// Flags for choosing the error: isConnectionTypeFound when any entry has the name,
			// isFromOK when some entry of that name has the from code, isToOK when some entry of
			// that name has the to code, and isloopEnded only when one entry matched both codes
			// and the item was stored.
			boolean isloopEnded = false;

			boolean isFromOK = false;
			boolean isToOK = false;
			boolean isConnectionTypeFound = false;

			for (int j = 0; j < TypesUtil.createConnectionsList.size() && isloopEnded == false; ++j) {

				Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);
				logContext.println("tmpMap=" + tmpMap);

				// The entry's format keys are not compared with the request's shape; they only
				// decide below whether each end is stored as is or as a string.
				if (tmpMap.containsKey("type") == true && tmpMap.get("type").equals(type) == true) {
					logContext.println("connection type found=" + type);
					isConnectionTypeFound = true;
					//now check the attributes format
					if (tmpMap.containsKey("type.from") == true) {
						if (((int) tmpMap.get("type.from")) == typeFrom) {
							logContext.println("from type found=" + typeFrom);
							isFromOK = true;

							if (tmpMap.containsKey("type.to") == true) {
								if (((int) tmpMap.get("type.to")) == typeTo) {
									logContext.println("to type found=" + typeTo);
									isToOK = true;

									if (tmpMap.containsKey("format.from") == true && tmpMap.containsKey("format.to") == true) {
										List allOneTypeList = (List) jsonConnectionOneFixedTypeList.get(j);
										//Now fill the internal list with json information
										List lFromToAdd = (List) allOneTypeList.get(0);
										List lToToAdd = (List) allOneTypeList.get(1);
										List lIndexToAdd = (List) allOneTypeList.get(2);

										// Format 2 keeps the raw value, normally the id list;
										// format 1 stores toString(), so a list sent where the
										// entry expects one id is stored as text such as "[a, b]".
										if (((int) tmpMap.get("format.from")) == 2) {
											logContext.println("format.from occurrence found=2");
											lFromToAdd.add(from1);
										} else {
											lFromToAdd.add(from1.toString());
										}
										if (((int) tmpMap.get("format.to")) == 2) {
											logContext.println("format.to occurrence found=2");
											lToToAdd.add(to1);
										} else {
											lToToAdd.add(to1.toString());
										}

										//****
										// keep the index of the json entry so that an error message can be
										// generated easily when necessary
										//****
										lIndexToAdd.add(jsonIndex);

										isloopEnded = true;
									}
								}
							}
						} else {
							if (tmpMap.containsKey("type.to") == true) {
								if (((int) tmpMap.get("type.to")) == typeTo) {
									logContext.println("to type found=" + typeTo);
									isToOK = true;
								}
							}
						}
					}
				}
			}
			// Error order: unknown name first, then neither end valid, then only one end valid
			// with the other end's allowed categories listed, then both ends valid but in
			// different entries. Example: Implement from an operation (3) to a product (5) sets
			// isFromOK through entry 11 and isToOK through entry 2, stores nothing and ends in the
			// last branch. All these answers use status 401.
			if (isConnectionTypeFound == false) {
				String listvalid = String.join(",", getSupportedConnections(context));

				Response r = Response.status(401).entity("{\"type\": \"Generic Error\"," + "\"message\":" + "\"invalid connection type=" + type
						+ ". Valid connection types are:" + listvalid + "\" } ").build();
				throw new WebApplicationException(r);

			} else if (isFromOK == false && isToOK == false) {

				Response r = Response.status(401).entity(
						"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid from/to type in connection:" + jsononeConnectionMap + "\" } ")
						.build();
				throw new WebApplicationException(r);

			} else if (isFromOK == false && isToOK == true) {
				//Find list to valid from connection for this type of connection where typeTo as in erroneous
				logContext.println("TO type found in dico but not the FROM type");
				// The allowed from categories for this name and to code are listed by name, e.g.
				// PROCESS, SYSTEM and OPERATION for a Capable Resource Reference to a resource; an
				// empty list drops the "Valid types are" part.
				List listvalid = TypesUtil.getSupportedFromTypesForConnection(context, type, typeTo);
				String strinvalid = "";
				if (listvalid != null && listvalid.size() > 0) {
					strinvalid = listvalid.toString();
				}

				if (strinvalid.contentEquals("") == false) {
					Response r = Response.status(401).entity(
							"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid from type in connection:" + jsononeConnectionMap + ". Valid types are:"
									+ strinvalid + "\" } ")
							.build();
					throw new WebApplicationException(r);
				} else {
					Response r = Response.status(401).entity(
							"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid from type in connection:" + jsononeConnectionMap + "\" } ")
							.build();
					throw new WebApplicationException(r);
				}
			} else if (isFromOK == true && isToOK == false) {
				//Find list to valid to connection for this type of connection where typeFrom as in erroneous
				logContext.println("FROM type found in dico but not the TO type");
				// Symmetric case: the allowed to categories for this name and from code, e.g.
				// PRODUCT for an Implement from a process.
				List listvalid = TypesUtil.getSupportedToTypesForConnection(context, type, typeFrom);
				String strinvalid = "";
				if (listvalid != null && listvalid.size() > 0) {
					strinvalid = listvalid.toString();
				}

				if (strinvalid.contentEquals("") == false) {
					Response r = Response.status(401).entity(
							"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid to type in connection:" + jsononeConnectionMap + ". Valid types are:"
									+ strinvalid + "\" } ")
							.build();
					throw new WebApplicationException(r);
				} else {
					Response r = Response.status(401).entity(
							"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid to type in connection:" + jsononeConnectionMap + "\" } ")
							.build();
					throw new WebApplicationException(r);
				}
			} else if (isloopEnded == false) {

				Response r = Response.status(401).entity(
						"{\"type\": \"Generic Error\"," + "\"message\":" + "\"no valid from/to type in connection:" + jsononeConnectionMap + "\" } ")
						.build();
				throw new WebApplicationException(r);
			}
		}

		logContext.println("Leaving " + TypesUtil.class.getSimpleName() + "." + methodName);

		return jsonConnectionOneFixedTypeList;
	}

	/****
	 This function builds connection information from simple string Plmid or ArrayList of string plmids.

	 @return a Map <String,Object> describing the given connection
	 <li>	the keys of this map are: "type.from" & "type.to" with int values
	 <li>	the keys "format.from" & "format.to" describing  the format of the entry data
	 <li>	the values are the directly extracted entries for "to" & "from" accessible with keys "from & "to"
	 <li>    the map stays empty if the entries are neither strings nor lists
	 ****/
	private static Map<String, Object> infoFromConnection(WebServiceContext context, Object from1, Object to1) throws Exception {

		// Only four shapes are accepted: a String or an ArrayList on each end, checked with
		// instanceof ArrayList, so another List implementation or a null end leaves the map empty.
		// The result carries the format codes, the raw ends and the category codes, and a list end
		// is classified by its last element only.
		LogContext logContext = context.getLogContext();
		logContext.println("Entering TypesUtil.infoFromConnection...");

		String FORMATPREFIX = "format";
		Map<String, Object> oneConnectionAnalyse = new HashMap<String, Object>();
		//****
		// Observe that functions TypesUtil.getTypeFromLeaf(); can throw exceptions that will be managed at the higher level
		// in particular NavBusUtil.getOxidFromPID(context, connectionLeaf);
		//
		//****
		// Single leaf to single leaf
		if (from1 instanceof String && to1 instanceof String) {
			oneConnectionAnalyse.put(FORMATPREFIX + ".from", 1);
			oneConnectionAnalyse.put(FORMATPREFIX + ".to", 1);
			oneConnectionAnalyse.put("from", from1);
			oneConnectionAnalyse.put("to", to1);
			oneConnectionAnalyse.put("type.from", TypesUtil.getTypeFromLeaf(context, (String) from1));
			oneConnectionAnalyse.put("type.to", TypesUtil.getTypeFromLeaf(context, (String) to1));

		}
		// multiple leaf to multiple leaf
		else if (from1 instanceof ArrayList && to1 instanceof ArrayList) {
			logContext.println("from ARRAY to ARRAY");
			oneConnectionAnalyse.put(FORMATPREFIX + ".from", 2);
			oneConnectionAnalyse.put(FORMATPREFIX + ".to", 2);
			oneConnectionAnalyse.put("from", from1);
			oneConnectionAnalyse.put("to", to1);

			oneConnectionAnalyse.put("type.from", TypesUtil.getTypeFromLeaf(context, (List<String>) from1));
			oneConnectionAnalyse.put("type.to", TypesUtil.getTypeFromLeaf(context, (List<String>) to1));
		}
		// from single leaf to multiple leaf
		else if (from1 instanceof String && to1 instanceof ArrayList) {
			logContext.println("from STRING to ARRAY");
			oneConnectionAnalyse.put(FORMATPREFIX + ".from", 1);
			oneConnectionAnalyse.put(FORMATPREFIX + ".to", 2);
			oneConnectionAnalyse.put("from", from1);
			oneConnectionAnalyse.put("to", to1);

			oneConnectionAnalyse.put("type.from", TypesUtil.getTypeFromLeaf(context, (String) from1));
			oneConnectionAnalyse.put("type.to", TypesUtil.getTypeFromLeaf(context, (List<String>) to1));

		}
		// from multiple leaf to single leaf
		else if (from1 instanceof ArrayList && to1 instanceof String) {
			logContext.println("from ARRAY to STRING");
			oneConnectionAnalyse.put(FORMATPREFIX + ".from", 2);
			oneConnectionAnalyse.put(FORMATPREFIX + ".to", 1);
			oneConnectionAnalyse.put("from", from1);
			oneConnectionAnalyse.put("to", to1);

			oneConnectionAnalyse.put("type.from", TypesUtil.getTypeFromLeaf(context, (List<String>) from1));
			oneConnectionAnalyse.put("type.to", TypesUtil.getTypeFromLeaf(context, (String) to1));
		}
		logContext.println(" connection=" + oneConnectionAnalyse);

		logContext.println("Leaving TypesUtil.infoFromConnection...");
		return oneConnectionAnalyse;
	}


	public static int getIndexToConnectionList(WebServiceContext context, String type, int typeFrom, int typeTo) throws WebApplicationException {

		// Returns the position of the first entry with the same name, from code and to code, or
		// -1; formats are not compared. Example: ("Implement", 1, 5) gives 2, never 10, and
		// ("Product Flow", 2, 2) gives 14.
		int returnedIndex = -1;
		for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {

			Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);

			if (tmpMap.containsKey("type") == true && tmpMap.get("type").equals(type) == true) {
				//now check the attributes format
				if (tmpMap.containsKey("type.from") == true) {
					if (((int) tmpMap.get("type.from")) == typeFrom) {

						if (tmpMap.containsKey("type.to") == true) {
							if (((int) tmpMap.get("type.to")) == typeTo) {

								returnedIndex = j;
								break;
							}
						}
					}
				}
			}
		}

		return returnedIndex;

	}

	// function to extract a "type" list from createConnectionsList
	//
	public static List getSupportedConnections(WebServiceContext context) throws WebApplicationException {

		LogContext logContext = context.getLogContext();
		String methodName = "getSupportedConnections";
		logContext.println("Entering " + TypesUtil.class.getSimpleName() + "." + methodName + "...");

		// Distinct public names in natural String order; the invalid-type error of
		// inputConnectionListToInternalList lists them joined with commas.
		HashSet typeList = new HashSet();
		for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {
			Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);
			if (tmpMap.containsKey("type") == true) {
				String valueOfType = (String) tmpMap.get("type");
				typeList.add(valueOfType);
			}
		}

		logContext.println("Leaving " + TypesUtil.class.getSimpleName() + "." + methodName + "...");

		// alphabetical order
		List ll = new ArrayList(typeList);
		Collections.sort(ll);
		return ll;
	}

	/***
	 * return the valid from connections for this type of connection where typeTo a
	 * erroneous
	 *
	 * @param context
	 * @param type
	 * @param typeTo
	 *            //Process[1] System[2] Operation[3] Resource[4] Product[5] Organization[6]
	 * @return
	 * @throws WebApplicationException
	 */

	public static List getSupportedFromTypesForConnection(WebServiceContext context, String type, int typeTo) throws WebApplicationException {

		// Collects the from codes of entries with this name and to code, then turns them into
		// category names through indexToString in HashSet order. Any Exception is logged and
		// swallowed, and the names collected so far are returned.
		List retConnectionName = new ArrayList();
		LogContext logContext = context.getLogContext();
		String methodName = "getSupportedFromTypesForConnection";
		logContext.println("Entering " + TypesUtil.class.getSimpleName() + "." + methodName + "...");
		logContext.println("ConnectionType=" + type);
		logContext.println("ConnectionToType=" + typeTo);
		try {
			// get list of object where type.to=as input
			HashSet connectionFromSet = new HashSet();
			for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {
				Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);
				//all type as input
				if (tmpMap.containsKey("type") == true && tmpMap.get("type").equals(type) == true) {

					if (tmpMap.containsKey("type.to") == true) {
						if (((int) tmpMap.get("type.to")) == typeTo) {
							logContext.println("toType found");

							if (tmpMap.containsKey("type.from") == true) {
								int valueOfFrom = (int) tmpMap.get("type.from");
								logContext.println("fromType found = " + valueOfFrom);
								connectionFromSet.add(valueOfFrom);
							}
						}
					}
				}
			}

			logContext.println("connectionFromSet=" + connectionFromSet);
			//converting int type into their enum string.
			Iterator iter = connectionFromSet.iterator();
			while (iter.hasNext()) {
				Integer index = (Integer) iter.next();
				logContext.println("connectionFrom=" + index);
				if (TypesUtil.indexToString.containsKey(index) == true) {
					retConnectionName.add(TypesUtil.indexToString.get(index));
				}
			}

			logContext.println("connectionFromNameList=" + retConnectionName);
			logContext.println("Leaving " + TypesUtil.class.getSimpleName() + "." + methodName + "...");
		}

		catch (Exception e) {
			logContext.println("Exception in " + TypesUtil.class.getSimpleName() + "." + methodName + " :" + e);
			e.printStackTrace();
		}

		return retConnectionName;
	}

	/***
	 * return the valid to connections for this type of connection where typeFrom
	 * a erroneous
	 *
	 * @param context
	 * @param type
	 * @param typeFrom
	 *            //Process[1] System[2] Operation[3] Resource[4] Product[5] Organization[6]
	 * @return
	 * @throws WebApplicationException
	 */

	public static List getSupportedToTypesForConnection(WebServiceContext context, String type, int typeFrom) throws WebApplicationException {

		// Mirror of getSupportedFromTypesForConnection: entries with this name and from code give
		// their to codes, and exceptions are likewise logged and swallowed.
		List retConnectionName = new ArrayList();
		LogContext logContext = context.getLogContext();

		String methodName = "getSupportedToTypesForConnection";
		logContext.println("Entering " + TypesUtil.class.getSimpleName() + "." + methodName + "...");
		logContext.println("ConnectionType=" + type);
		logContext.println("ConnectionFromType=" + typeFrom);
		try {
			// get list of object where type.from=as input
			HashSet connectionToSet = new HashSet();
			for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {
				Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);

				if (tmpMap.containsKey("type") == true && tmpMap.get("type").equals(type) == true) {

					if (tmpMap.containsKey("type.to") == true) {
						if (((int) tmpMap.get("type.from")) == typeFrom) {
							logContext.println("fromType found");

							if (tmpMap.containsKey("type.to") == true) {
								int valueOfToTmp = (int) tmpMap.get("type.to");
								logContext.println("toType found = " + valueOfToTmp);
								connectionToSet.add(valueOfToTmp);
							}
						}
					}
				}
			}

			logContext.println("connectionToSet=" + connectionToSet);
			//converting int type into their enum string.
			Iterator iter = connectionToSet.iterator();
			while (iter.hasNext()) {
				Integer index = (Integer) iter.next();
				logContext.println("connectionTo=" + index);
				if (TypesUtil.indexToString.containsKey(index) == true) {
					retConnectionName.add(TypesUtil.indexToString.get(index));
				}
			}

			logContext.println("connectionToNameList=" + retConnectionName);
			logContext.println("Leaving " + TypesUtil.class.getSimpleName() + "." + methodName + "...");
		}

		catch (Exception e) {
			logContext.println("Exception in " + TypesUtil.class.getSimpleName() + "." + methodName + " :" + e);
			e.printStackTrace();
		}
		return retConnectionName;
	}

	/*
	 * return true is the connection can be created with a single
	 * Pid or use the bulk creation
	 */
	public static boolean hasBulkConnectionMethod(WebServiceContext context, String connectionTypename) throws WebApplicationException {

		// Names missing from bulkImplementation answer false. Example: "Implement" gives true,
		// "Scope" gives false, and "Output" gives false because it has no entry.
		boolean retUseMassiveCall = false;

		if (TypesUtil.bulkImplementation.containsKey(connectionTypename) == true) {
			retUseMassiveCall = (boolean) TypesUtil.bulkImplementation.get(connectionTypename);
		}

		return retUseMassiveCall;
	}

	/* Mapping function
	 * convert an internal type of connection name to the real name visible by customer
	 * if no match, the connectionName is intact
	 */
	public static String mapInternToPublicConnection(WebServiceContext context, String internalConnectionName) throws WebApplicationException {

		// With no from or to hint the first entry carrying the internal name decides, e.g.
		// DELAsmProcessCanUseCnx gives "Capable Resource Reference" from entry 16, and
		// ProcessImplementLink gives "Realizing System" from entry 8.
		String fromType, toType;
		fromType = toType = "";

		return mapInternToPublicConnection(context, internalConnectionName, fromType, toType);
	}

	/*
	 * convert an internal type of connection name to the real name visible by customer
	 * if no match, the connectionName is intact
	 */
	public static String mapInternToPublicConnection(WebServiceContext context, String internalConnectionName, String fromType, String toType)
			throws WebApplicationException {

		// A name found in no entry's "internal" value, such as a public name, comes back
		// unchanged.
		String publicConnectionName = internalConnectionName;

		LogContext logContext = context.getLogContext();
		String methodName = "mapInternToPublicConnection";
		logContext.println("Entering " + TypesUtil.class.getSimpleName() + "." + methodName + "...");
		logContext.println(" internalConnection=" + internalConnectionName + " fromType=" + fromType + " toType=" + toType);

		HashSet connectionToSet = new HashSet();
		int fromInt, toInt;
		// Category strings become codes 1 to 6; an unknown string keeps code 0 like the empty
		// string, and a null string throws NullPointerException.
		fromInt = toInt = 0;
		if (fromType.equals(TypesUtil.PROCESS_TYPE_STRING)) {
			fromInt = 1;
		} else if (fromType.equals(TypesUtil.SYSTEM_TYPE_STRING)) {
			fromInt = 2;
		} else if (fromType.equals(TypesUtil.OPERATION_TYPE_STRING)) {
			fromInt = 3;
		} else if (fromType.equals(TypesUtil.RESOURCE_TYPE_STRING)) {
			fromInt = 4;
		} else if (fromType.equals(TypesUtil.PRODUCT_TYPE_STRING)) {
			fromInt = 5;
		} else if (fromType.equals(TypesUtil.ORGANIZATION_TYPE_STRING)) {
			fromInt = 6;
		} else if (fromType.equals("")) {
			fromInt = 0;
		}

		if (toType.equals(TypesUtil.PROCESS_TYPE_STRING)) {
			toInt = 1;
		} else if (toType.equals(TypesUtil.SYSTEM_TYPE_STRING)) {
			toInt = 2;
		} else if (toType.equals(TypesUtil.OPERATION_TYPE_STRING)) {
			toInt = 3;
		} else if (toType.equals(TypesUtil.RESOURCE_TYPE_STRING)) {
			toInt = 4;
		} else if (toType.equals(TypesUtil.PRODUCT_TYPE_STRING)) {
			toInt = 5;
		} else if (toType.equals(TypesUtil.ORGANIZATION_TYPE_STRING)) {
			toInt = 6;
		} else if (toType.equals("")) {
			toInt = 0;
		}

		logContext.println(" fromIndex=" + fromInt + " toIndex=" + toInt);

		// Both codes 0 take the first entry with the internal name; otherwise both codes must
		// match exactly, so a single hint such as fromType SYSTEM with an empty toType matches no
		// entry and leaves the name unchanged. Example: ProcessImplementLink with SYSTEM and
		// PROCESS reaches entry 9, "Realizing System".
		for (int j = 0; j < TypesUtil.createConnectionsList.size(); ++j) {
			Map<String, Object> tmpMap = TypesUtil.createConnectionsList.get(j);

			if (tmpMap.containsKey("internal") == true && internalConnectionName.equals(tmpMap.get("internal")) == true) {
				logContext.println(" connection found by name");
				if (fromInt == 0 && toInt == 0) {
					publicConnectionName = (String) tmpMap.get("type");
					logContext.println(" publicConnection=" + publicConnectionName);
					break;
				} else {
					if (tmpMap.containsKey("type.from") == true && tmpMap.containsKey("type.to") == true) {
						if (((int) tmpMap.get("type.from")) == fromInt && ((int) tmpMap.get("type.to")) == toInt) {
							publicConnectionName = (String) tmpMap.get("type");
							break;
						}
					}
				}
			}
		}

		logContext.println("Leaving " + TypesUtil.class.getSimpleName() + "." + methodName + "...");

		return publicConnectionName;
	}

	/**
	 * Plain string equality, not a dictionary test: a type derived from the data collect plan
	 * reference answers false, and a null type throws NullPointerException;
	 * isDataCollectPlanCheckList below works the same way.
	 */
	public static boolean isDataCollectPlan(String type) {
		return type.equals("DELWkiDataCollectPlanReference");
	}

	public static boolean isDataCollectPlanCheckList(String type) {
		return type.equals("DELWkiDataCollectChecklistReference");
	}

}
