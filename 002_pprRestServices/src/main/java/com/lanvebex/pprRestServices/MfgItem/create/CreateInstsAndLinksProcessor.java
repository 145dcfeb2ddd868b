package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.pprRestServices.MfgItem.MessageUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.MfgCreationInfo;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ProtectedAttrAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.mbomHelpers.ReportInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.slf4j.ext.XLogger.Level;

public class CreateInstsAndLinksProcessor {

	// Record to hold all necessary data extracted during pre-requisite computation
	private record CreationPrereqsData(List<String> prdOccPath, String prdInstPID, String prdRefPID,
			String processRefPID, INavBusObject newMfgRef, String fatherRefPID, INavBusObject fatherEntity,
			List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap) {

		public static class Builder {
			private List<String> prdOccPath;
			private String prdInstPID;
			private String prdRefPID;
			private String processRefPID;
			private INavBusObject newMfgRef;
			private String fatherRefPID;
			private INavBusObject fatherEntity;
			private List<Map<String, String>> listEngMadeFrom;
			private Map<String, String> deformedPartMap;

			public Builder addProductData(List<String> occPath, String instPid, String refPid) {
				this.prdOccPath = occPath;
				this.prdInstPID = instPid;
				this.prdRefPID = refPid;
				return this;
			}

			public Builder addMfgData(String procRefPid, INavBusObject newRef, String fatherRefPID,
					INavBusObject fatherNav) {
				this.processRefPID = procRefPid;
				this.newMfgRef = newRef;
				this.fatherRefPID = fatherRefPID;
				this.fatherEntity = fatherNav;
				return this;
			}

			public Builder addEngMadeFromData(List<Map<String, String>> listEngMadeFrom) {
				this.listEngMadeFrom = listEngMadeFrom;
				return this;
			}

			public Builder addDeformedPartData(Map<String, String> map) {
				this.deformedPartMap = map;
				return this;
			}

			public CreationPrereqsData build() {
				return new CreationPrereqsData(this.prdOccPath, this.prdInstPID, this.prdRefPID, this.processRefPID,
						this.newMfgRef, this.fatherRefPID, this.fatherEntity, this.listEngMadeFrom,
						this.deformedPartMap);
			}
		}
	}

	/**
	 * Computes and packages all pre-requisite data required for instance creation.
	 */
	private Optional<CreationPrereqsData> computePreReqsData(WebServiceContext wsContext, String productOccurrencePath,
			MfgItemInstantiationInformationCM cm) {

		CreationPrereqsData prereqsData = null;

		// Split the occurrence path; its last element is the product instance.
		List<String> prdOccPathList = List.of(productOccurrencePath.split(","));
		String prodInstPID = JavaUtils.getLastElement(prdOccPathList);

		// This throws when the instance has no reference. The exception is caught by the caller
		// and the occurrence is recorded as failed.
		String productRefPID = CreateMBOMUtil.getRefIDFromPID(wsContext, prodInstPID).orElseThrow();
		String processRefPID = cm.reuseReferenceID();
		INavBusObject newMfgRef = null;
		try {
			newMfgRef = NavBusUtil.getNavBusObjectFromPID(wsContext, processRefPID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the reused reference or the target father cannot be resolved, an empty result is
		// returned and the caller records the occurrence as failed instead of throwing.
		if (null == newMfgRef)
			return Optional.ofNullable(prereqsData);

		String fatherPID = cm.targetMfgItem();
		INavBusObject fatherEntity = null;
		try {
			fatherEntity = NavBusUtil.getNavBusObjectFromPID(wsContext, fatherPID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null == fatherEntity)
			return Optional.ofNullable(prereqsData);

		prereqsData = new CreationPrereqsData.Builder()
				.addProductData(prdOccPathList, prodInstPID, productRefPID)
				.addMfgData(processRefPID, newMfgRef, fatherPID, fatherEntity)
				.addEngMadeFromData(cm.listEngMadeFrom())
				.addDeformedPartData(cm.deformedPartMap())
				.build();

		return Optional.ofNullable(prereqsData);
	}

	/**
	 * Attempts to retrieve the product reference ID based on deformed part data.
	 */
	private Optional<String> getPrdRefPIDBasedOnDeformedPart(Map<String, String> deformedPartMap) {
		String prdRefPID = null;

		if (deformedPartMap != null) {
			String deformableProductPID = null;
			String deformedProductPID = null;
			boolean isAllowSingleItem = JavaUtils.getFromMap("AllowSingleItemArg", deformedPartMap).map(
					value -> value.equalsIgnoreCase("Enabled")
			).orElse(false);

			if (isAllowSingleItem) {
				deformableProductPID = deformedPartMap.getOrDefault("DeformableProductPID", null);
			} else {
				deformedProductPID = deformedPartMap.getOrDefault("DeformedProductPID", null);
			}

			// In single-item mode only the deformable PID is read, otherwise only the deformed
			// PID. The result is empty when the chosen key is absent, which lets the caller fall
			// back to Made From data.
			prdRefPID = deformableProductPID != null
					? deformableProductPID
					: deformedProductPID != null ? deformedProductPID : null;
		}

		return Optional.ofNullable(prdRefPID);
	}

	/**
	 * Attempts to retrieve the product reference ID based on MadeFrom data.
	 */
	private Optional<String> getPrdRefPIDBasedOnMadeFrom(List<Map<String, String>> listEngMadeFrom) {
		// Only the first Made From entry is considered. Its "physicalid" becomes the scope target
		// only when that entry has single-item mode enabled. A missing "AllowSingleItemArg" key in
		// that first entry throws.
		return JavaUtils.getFirstElementSafe(listEngMadeFrom)
					   .filter(map -> map.get("AllowSingleItemArg").equalsIgnoreCase("Enabled"))
					   .map(map -> map.get("physicalid"));
	}

	/**
	 * Creates or reuses the Manufacturing Item Instance connection.
	 */
	private INavBusConnection createInstance(WebServiceContext wsContext, MfgItemInstantiationInformationCM cm,
			INavBusObject fatherNav, INavBusObject mfgRefNav, boolean oneDelmaAggregationMode, boolean createConnection)
			throws Exception {

		boolean isMfgItemCreatedAction = false;
		boolean createConnectionInDatabase = createConnection;

		// A Create action, or a Reuse proposed by OOTB, always forces the connection to be written
		// to the database, whatever the caller passed in createConnection.
		if (cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Create
				|| (cm.bProposedByOOTB() && cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Reuse)) {
			isMfgItemCreatedAction = true;
			createConnectionInDatabase = true;
		}

		// The flag array is passed positionally: aggregation mode, created-action,
		// write-to-database. Reordering these entries changes their meaning.
		return InstanceAuthUtilLWC.createInstInternal(wsContext, fatherNav, mfgRefNav, null,
				new boolean[] { oneDelmaAggregationMode, isMfgItemCreatedAction, createConnectionInDatabase });
	}

	/**
	 * Generates the base JSON data map for instantiating Made From links.
	 *
	 * @param wsContext
	 *            The web service context.
	 * @param mbmfRawType
	 *            The type of the link (e.g., ProcessContinuousProvide).
	 * @param rawMaterialMap
	 *            Map containing raw material details.
	 * @return A map of JSON data for creating the link.
	 */
	private static Map<String, Object> getBaseJsonData4MBMF(WebServiceContext wsContext, String mbmfRawType,
			Map<String, String> rawMaterialMap) {
		Map<String, Object> jsonData = new HashMap<>();

		jsonData.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);

		// Only continuous-provide links carry a quantity. The attribute key is built from the raw
		// material's dimension type. A null or non-numeric quantity is skipped, and a non-numeric
		// one is logged at debug level.
		if (mbmfRawType.equals("ProcessContinuousProvide") ) {
			// Continuous quantity of the raw material, set only when it is a non-zero number
			String rawMatDimensionType = rawMaterialMap.get("attribute[Raw_Material.V_DimensionType]");
			String contQuantity = rawMaterialMap.get("attribute[MadeFromQuantity_" + rawMatDimensionType + ".V_ContQuantity]");
			try {
				double dQ = contQuantity == null ? 0 : Double.parseDouble(contQuantity);
				// A zero quantity is left out of the data, so the attribute is not set.
				if (dQ != 0) {
					jsonData.put("DELFmiContQuantity_" + rawMatDimensionType + ".V_ContQuantity", contQuantity);
				}
			} catch (NumberFormatException nfe) {
				LogContext logContext = wsContext.getLogContext();
				if (logContext.isDebug()) {
					logContext.println("createImplementingMfgItems sRawContQuantity: " + contQuantity
							+ " is not a valid quantity for " + rawMaterialMap, Level.DEBUG);
				}
			}
		}
		return jsonData;
	}

	/**
	 * Generates the additional dynamic JSON data map for instantiating Made From
	 * links.
	 *
	 * @param rawMaterialMap
	 *            Map containing raw material details.
	 * @param mbmfRawType
	 *            The type of the link.
	 * @param oneDelmaAggregationMode
	 *            The aggregation mode flag.
	 * @return A map of JSON data to be merged with the base map.
	 */
	private static Map<String, Object> getAdditionalJsonData4MBMF(Map<String, String> rawMaterialMap,
			String mbmfRawType, boolean oneDelmaAggregationMode) {
		Map<String, Object> jsonData = new HashMap<>();

		if (mbmfRawType.equals("ProcessContinuousProvide")) {
			String rawMatDimensionType = rawMaterialMap.get("attribute[Raw_Material.V_DimensionType]");
			// The dimension type is read again here and upper-cased. A missing dimension type
			// throws a NullPointerException for continuous-provide links.
			jsonData.put("DELFmiMagnitudeExt.V_DimensionType", rawMatDimensionType.toUpperCase());
		}
		jsonData.put("PLMEntity.V_Name", rawMaterialMap.get("name"));
		jsonData.put("oneDelmiaAggregationMode", oneDelmaAggregationMode);
		jsonData.put("type", mbmfRawType);

		return jsonData;
	}

	/**
	 * Holds the PID of the new child instance together with the report from creating its scope
	 * link.
	 */
	private record ChildAndScopeInfo(String childInstPID, Map<String, Object> scopeCreationReport) {
	}

	/**
	 * Adds new child and scope links based on provided parameters.
	 */
	private ChildAndScopeInfo addNewChildAndScopeOnlyLink(WebServiceContext wsContext, String relationName,
			String parentInstPID, String childRefPID, Map<String, Object> jsonData, boolean oneDelmiaAggregationMode)
			throws Exception {

		// The instance is inserted under the given parent reference. Its target is then scoped to
		// the child reference, so a scope link always accompanies the new child link.
		INavBusConnection instConn = InstanceAuthUtilLWC.insertRefInternal(wsContext, relationName, jsonData, parentInstPID, 1,
				oneDelmiaAggregationMode, true);

		// return the instance PID and the link scope creation report
		String childInstPID = NavBusUtil.getPIDFromNavBus(instConn);
		Map<String, Object> scopeCreationReport = CreateMBOMUtil.createScopeLink_noTxn(wsContext,
				NavBusUtil.getPIDFromNavBus(instConn.getTo()), childRefPID);

		return new ChildAndScopeInfo(childInstPID, scopeCreationReport);
	}

	/**
	 * Generates the JSON data for a Provide link from a process to a deformable
	 * product.
	 */
	private Map<String, Object> getJsonData4DeformedItem(String deformableProductTitle, String connectionName,
			boolean oneDelmiaAggregationMode, String fmiNamePrefix) {

		Map<String, Object> jsonData = new HashMap<>();

		jsonData.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
		jsonData.put("PLMEntity.V_Name", fmiNamePrefix + deformableProductTitle);
		jsonData.put("oneDelmiaAggregationMode", oneDelmiaAggregationMode);
		jsonData.put("type", "DELAsmAssemblyModelDisciplines/" + connectionName);
		return jsonData;
	}

	/**
	 * Updates the DELFmiFunctionInstance to mark it as a flexible part.
	 */
	private void updateIsFlexiblePartAttribute(WebServiceContext wsContext, String madeFromInstPID) throws Exception {
		Map<String, Object> isFlexibleMap = new HashMap<>();
		isFlexibleMap.put("DELFmiFunctionInstance.V_IsFlexiblePart", "TRUE");
		EntityAuthUtilLWC.updateEntity(wsContext, madeFromInstPID, isFlexibleMap);
	}

	/**
	 * Handles the process of creating and linking instances for a deformed item.
	 */
	private Map<String, Object> handleDeformedItem(WebServiceContext wsContext, Map<String, String> deformedPartMap,
			String processRefPID, String processInstPID, boolean oneDelmiaAggregationMode, String fmiNamePrefix)
			throws Exception {

		Map<String, Object> creationReport = new HashMap<>();
		// This defaults to the process instance so the single-item path flags it directly.
		String madeFromInstPID = processInstPID;

		// When single-item mode is not enabled, a separate Provide instance is inserted under the
		// process reference, and that instance is flagged as flexible. Otherwise the flag goes on
		// the process instance itself and the returned report stays empty.
		if (!deformedPartMap.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {

			ChildAndScopeInfo childScopeInfo = addNewChildAndScopeOnlyLink(
					wsContext, "Provide", processRefPID, deformedPartMap.get("DeformableProductPID"),
					getJsonData4DeformedItem(deformedPartMap.get("DeformableProductTitle"), "Provide",
							oneDelmiaAggregationMode, fmiNamePrefix),
					oneDelmiaAggregationMode);
			madeFromInstPID = childScopeInfo.childInstPID();
			creationReport = childScopeInfo.scopeCreationReport();
		}
		updateIsFlexiblePartAttribute(wsContext, madeFromInstPID);

		return creationReport;
	}

	/**
	 * Handles the creation of Made From links.
	 */
	private Map<String, Object> handleMadeFrom(WebServiceContext wsContext, List<Map<String, String>> listEngMadeFrom,
			String processRefPID, String processInstPID, boolean oneDelmiaAggregationMode) throws Exception {

		Map<String, Object> madeFromCreationReport = new HashMap<>();

		if (listEngMadeFrom.isEmpty()) {
			return madeFromCreationReport;
		}

		for (Map<String, String> rawMaterialMap : listEngMadeFrom) {

			String mbmfRawType = rawMaterialMap.get("MfgRawType");
			// Every raw material map must carry "AllowSingleItemArg"; a missing key throws a
			// NullPointerException here. That exception is caught by the per-occurrence handler
			// and marks the occurrence as failed.
			String allowSingleItemArg = rawMaterialMap.get("AllowSingleItemArg");

			Map<String, Object> baseJsonData = getBaseJsonData4MBMF(wsContext, mbmfRawType, rawMaterialMap);

			// With single-item mode enabled, no separate Made From instance is created. The
			// quantity data is written as protected attributes on the process instance itself, and
			// the loop moves to the next raw material.
			if (allowSingleItemArg.equalsIgnoreCase("Enabled")) {
				ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(
						wsContext, processInstPID, baseJsonData
				);
				continue;
			}

			String madePartRefPID = processRefPID;
			String madeFromRefPID = rawMaterialMap.get("physicalid");

			Map<String, Object> additionalJsonData = getAdditionalJsonData4MBMF(
					rawMaterialMap, mbmfRawType, oneDelmiaAggregationMode
			);

			ChildAndScopeInfo childAndScopeInfo = addNewChildAndScopeOnlyLink(wsContext, mbmfRawType,
					madePartRefPID, madeFromRefPID,
					JavaUtils.mergeMaps(baseJsonData, additionalJsonData), oneDelmiaAggregationMode);

			// Each Made From link's scope report is merged into the running report. The first
			// non-empty one is taken as is, so an empty accumulator is never merged.
			madeFromCreationReport = madeFromCreationReport.isEmpty()
					? childAndScopeInfo.scopeCreationReport()
					: JavaUtils.mergeMaps(madeFromCreationReport, childAndScopeInfo.scopeCreationReport());
		}

		return madeFromCreationReport;
	}

	/**
	 * Main helper method to orchestrate the creation of a single instance, scope,
	 * and links.
	 */
	private CreateMBOMResultContainer createImplementingMfgItemAndLinks4EachAction(WebServiceContext wsContext,
			String productOccurrencePath, MfgItemInstantiationInformationCM cm, boolean oneDelmiaAggregationMode,
			boolean createConnection, String fmiNamePrefix) {

		LogContext logContext = wsContext.getLogContext();
		CreateMBOMResultContainer.Builder containerBuilder = new CreateMBOMResultContainer.Builder();

		// Ignore action
		if (cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Ignore) {
			return containerBuilder.build();
		}
		try {
			// Compute pre-requisite data
			Optional<CreationPrereqsData> prereqsOptional = computePreReqsData(wsContext, productOccurrencePath, cm);

			if (prereqsOptional.isEmpty()) {
				containerBuilder.addFailedPrdOcc(productOccurrencePath);
				return containerBuilder.build();
			}

			CreationPrereqsData prereqsData = prereqsOptional.orElseThrow();

			logContext.println("creating inst & links for Occ : " + productOccurrencePath + " Inst "
					+ prereqsData.prdInstPID() + " ref " + prereqsData.prdRefPID(), Level.DEBUG);

			containerBuilder.addPrdOccPathAndRefPID(productOccurrencePath, prereqsData.prdRefPID()); // Keep track of
																										// original
																										// reference

			ReportInfo.Builder reportInfoBuilder = new ReportInfo.Builder();

			// --- Scope Link Creation ---
			if (cm.createScope()) {
				Map<String, Object> scopeCreationReport;

				// Determine the appropriate reference based on deformation/make-from data
				Optional<String> prdRefPIDOnDeformedPart = getPrdRefPIDBasedOnDeformedPart(prereqsData.deformedPartMap())
						.or(
								() -> getPrdRefPIDBasedOnMadeFrom(prereqsData.listEngMadeFrom())
						);

				if (prdRefPIDOnDeformedPart.isPresent()) {
					String providePartRefPID = prdRefPIDOnDeformedPart.orElseThrow();
					scopeCreationReport = CreateMBOMUtil.createScopeLink_noTxn(wsContext, prereqsData.processRefPID(),
							providePartRefPID);
				} else {
					scopeCreationReport = CreateMBOMUtil.createScopeLink_noTxn(wsContext, prereqsData.processRefPID(),
							prereqsData.prdRefPID());
				}
				containerBuilder.addResultReport(scopeCreationReport);
				reportInfoBuilder.isScopeCreated(true);
			}

			// --- Instance Creation/Reuse ---
			INavBusConnection instanceConn = createInstance(wsContext, cm, prereqsData.fatherEntity(),
					prereqsData.newMfgRef(), oneDelmiaAggregationMode, createConnection);

			// A null connection is treated as failure, and the method returns before any implement
			// or Made From links are made. A scope link created above stays within the uncommitted
			// transaction, which the caller aborts for a failed occurrence.
			if (instanceConn == null) {
				reportInfoBuilder.addErrorMessage(MessageUtil.getNLSMessage(wsContext.getContext(),
						"createMfgItemErrorMsgExceptionWhileCreatingInst"));
				logContext.println("creating inst occ" + productOccurrencePath + " failed", Level.DEBUG);
				containerBuilder.addFailedPrdOcc(productOccurrencePath);
				return containerBuilder.build();
			}

			String mfgInstPID = NavBusUtil.getPIDFromNavBus(instanceConn);
			// The value returned by this build is discarded. The same builder is built again for
			// the final report, so the flags set on it are what end up recorded.
			reportInfoBuilder.isInstanceCreated(true)
								.instanceID(mfgInstPID)
								.build();

			// Update container result based on action type
			if (cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Create) {
				containerBuilder.addReference(prereqsData.newMfgRef());
			} else if (cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Reuse) {
				containerBuilder.addReusedRefPID(prereqsData.processRefPID());
			}
			containerBuilder.addInstance(instanceConn);

			// --- Implement Link Creation ---
			if (cm.createImplement()) {
				Map<String, Object> implementCreationReport = CreateMBOMUtil.createImplementLink_noTxn(wsContext,
						mfgInstPID, prereqsData.prdOccPath().toArray(new String[0]));
				reportInfoBuilder.isImplementCreated(true);
				containerBuilder.addResultReport(implementCreationReport);
			}

			// --- Special Link Creation (Only for New Creation) ---
			if (cm.createImplement() && cm.action() == CreateMBOMEnums.MfgItemInstantionAction.Create) {

				// Made From links
				if (prereqsData.listEngMadeFrom() != null) {
					Map<String, Object> madeFromCreationReport = handleMadeFrom(wsContext,
							prereqsData.listEngMadeFrom(), prereqsData.processRefPID(), mfgInstPID,
							oneDelmiaAggregationMode);
					containerBuilder.addResultReport(madeFromCreationReport);
				}
				// Deformed Part / Provide links
				if (prereqsData.deformedPartMap() != null) {
					Map<String, Object> deformedItemCreationReport = handleDeformedItem(wsContext,
							prereqsData.deformedPartMap(), prereqsData.processRefPID(), mfgInstPID,
							oneDelmiaAggregationMode, fmiNamePrefix);
					containerBuilder.addResultReport(deformedItemCreationReport);
				}
			}

			// Final report info
			MfgCreationInfo mfgCreationInfo = new MfgCreationInfo(cm, reportInfoBuilder.build());
			containerBuilder.addMfgCreationInfo(productOccurrencePath, mfgCreationInfo);

		} catch (Exception ex) {
			ex.printStackTrace();
			ReportInfo reportInfo = new ReportInfo.Builder().addErrorMessage(MessageUtil.getNLSMessage(
					wsContext.getContext(), "createMfgItemErrorMsgExceptionWhileCreatingInstAndLink") + " : "
					+ ex.getMessage()).build();

			// This report info is built but never added to the container.
			MfgCreationInfo mfgCreationInfo = new MfgCreationInfo(cm, reportInfo);

			logContext.println("creating inst & links for occ" + productOccurrencePath + " link creation failed",
					Level.DEBUG);
			logContext.println("Action : " + cm.action().toString(), Level.DEBUG);
			logContext.println("reuseReferenceID : " + cm.reuseReferenceID(), Level.DEBUG);
			logContext.println("targetMfgItem : " + cm.targetMfgItem(), Level.DEBUG);
			logContext.println("createScope : " + cm.createScope(), Level.DEBUG);

			ExceptionUtil.printException(ex, wsContext.getLogContext(),
					"Exception in createImplementingMfgItems");

			// add info of the current product instances that failed
			containerBuilder.addFailedPrdOcc(productOccurrencePath);
		}

		return containerBuilder.build();
	}


	/**
	 *
	 * Create required implementing MfgItems, scope links, implement links, made
	 * from links.
	 *
	 * @param wsContext
	 *            web service context
	 * @param createMBOMCreationInfo
	 *            key - Occurrence path of the product instance which has to be
	 *            implemented.
	 * 
	 * @param oneDelmaAggregationMode
	 *            Boolean parameter
	 * 
	 * @param createConnection
	 *            Boolean parameter
	 * 
	 * @return A result container, including the occurrences for which some thing
	 *         went wrong during creation.
	 *
	 */

	public CreateMBOMResultContainer createImplementingMfgItemsAndLinks(WebServiceContext wsContext,
			Map<String, MfgItemInstantiationInformationCM> createMBOMCreationInfo, boolean oneDelmaAggregationMode,
			boolean createConnection, String fmiNamePrefix) {

		CreateMBOMResultContainer containerResult = CreateMBOMResultContainer.empty();

		for (Entry<String, MfgItemInstantiationInformationCM> aCreateMBOMCreationInfoEntry : createMBOMCreationInfo
				.entrySet()) {

			String productOccPath = aCreateMBOMCreationInfoEntry.getKey();
			MfgItemInstantiationInformationCM cm = aCreateMBOMCreationInfoEntry.getValue();

			CreateMBOMResultContainer aResultContainer = createImplementingMfgItemAndLinks4EachAction(wsContext,
					productOccPath, cm, oneDelmaAggregationMode, createConnection, fmiNamePrefix);

			// Each occurrence is its own transaction: it is committed once it succeeded, and
			// aborted when it failed, so that no link or instance it made before failing is kept.
			// If the commit throws, the occurrence is added as failed, because its changes cannot
			// be assumed persisted.
			try {
				if (aResultContainer.getFailedPrdOccPathStrs().isEmpty())
					AuthenticateUtilLWC.commitContext(wsContext);
				else {
					AuthenticateUtilLWC.abortContext(wsContext);
					// A failed occurrence is reported only as failed: what it made was aborted.
					aResultContainer = new CreateMBOMResultContainer.Builder().addFailedPrdOcc(productOccPath).build();
				}
				// A new transaction is opened right after the commit so that the next occurrence
				// and later work on the same context still have an active transaction.
				AuthenticateUtilLWC.startTransactionIfInactive(wsContext, true);
			}
			catch (Exception e) {
				e.printStackTrace();
				ExceptionUtil.printException(e, wsContext.getLogContext(),
						"Exception in createImplementingMfgItemsAndLinks while commiting context");
				aResultContainer = new CreateMBOMResultContainer.Builder().addFailedPrdOcc(productOccPath).build();
			}
			containerResult = containerResult.combine(aResultContainer);
		}

		return containerResult;
	}
}
