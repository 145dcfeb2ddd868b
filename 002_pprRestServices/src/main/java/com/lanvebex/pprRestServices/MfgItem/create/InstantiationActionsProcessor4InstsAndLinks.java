/*
 * Creates manufacturing item instances and their links for each product occurrence in a map, one
 * occurrence at a time. For each entry, the public method calls the per-occurrence worker. The
 * worker gathers the needed objects into a CreationPrereqsData record, optionally creates a scope
 * link, and creates the instance under the father item. It then optionally adds an implement link
 * and made-from or deformed-part children. Each worker returns a CreateMBOMResultContainer whose
 * failed-path set decides whether the loop commits or aborts the context before starting a new
 * transaction. The per-occurrence containers are combined into one report.
 */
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
import java.util.Optional;

import org.slf4j.ext.XLogger;

public class InstantiationActionsProcessor4InstsAndLinks {
	/**
	 * Holds what one occurrence needs, resolved once by computePreReqsData so later steps reuse
	 * the loaded father and process objects instead of querying them again.
	 */
	private static record CreationPrereqsData(List<String> prdOccPath, String prdInstPID, String prdRefPID,
			String processRefPID, INavBusObject newMfgRef, String fatherRefPID, INavBusObject fatherEntity,
			List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap) {
		/**
		 * Each add method fills one group of fields and returns this for chaining; build does no
		 * checks, so any group never added stays null in the record.
		 */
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

			public Builder addProductData(List<String> prdOccPath, String prdInstPID, String prdRefPID) {
				this.prdOccPath = prdOccPath;
				this.prdInstPID = prdInstPID;
				this.prdRefPID = prdRefPID;
				return this;
			}

			public Builder addMfgData(String processRefPID, INavBusObject newMfgRef, String fatherRefPID,
					INavBusObject fatherEntity) {
				this.processRefPID = processRefPID;
				this.newMfgRef = newMfgRef;
				this.fatherRefPID = fatherRefPID;
				this.fatherEntity = fatherEntity;
				return this;
			}

			public Builder addEngMadeFromData(List<Map<String, String>> listEngMadeFrom) {
				this.listEngMadeFrom = listEngMadeFrom;
				return this;
			}

			public Builder addDeformedPartData(Map<String, String> deformedPartMap) {
				this.deformedPartMap = deformedPartMap;
				return this;
			}

			public CreationPrereqsData build() {
				return new CreationPrereqsData(prdOccPath, prdInstPID, prdRefPID, processRefPID, newMfgRef,
						fatherRefPID, fatherEntity, listEngMadeFrom, deformedPartMap);
			}

		}

	}

	/**
	 * Returns empty when either the process reference or the father item cannot be loaded, whether
	 * the lookup threw or returned null; the caller treats empty as a failed occurrence.
	 */
	private Optional<CreationPrereqsData> computePreReqsData(WebServiceContext ctx, String prdOccPathString,
			MfgItemInstantiationInformationCM mfgItemInstCnt) {
		CreationPrereqsData res = null;
		// The occurrence key is a comma-separated path whose last element is the product instance,
		// e.g. "A,B,C" gives prdInstPID "C".
		List<String> prdOccPath = List.of(prdOccPathString.split(","));
		String prdInstPID = JavaUtils.getLastElement(prdOccPath);
		// orElseThrow raises NoSuchElementException when no reference is found; it is not caught
		// here but by the worker's catch, which marks the occurrence failed.
		String prdRefPID = CreateMBOMUtil.getRefIDFromPID(ctx, prdInstPID).orElseThrow();
		String processRefPID = mfgItemInstCnt.reuseReferenceID();
		INavBusObject newMfgRef = null;
		try {
			// A lookup exception is only printed; newMfgRef stays null, so the result ends up
			// empty.
			newMfgRef = NavBusUtil.getNavBusObjectFromPID(ctx, processRefPID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newMfgRef != null) {
			String fatherRefPID = mfgItemInstCnt.targetMfgItem();
			INavBusObject fatherEntity = null;
			try {
				fatherEntity = NavBusUtil.getNavBusObjectFromPID(ctx, fatherRefPID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The made-from list and deformed-part map are passed through as given and may be
			// null; the worker checks them before use.
			if (fatherEntity != null) {
				List<Map<String, String>> listEngMadeFrom = mfgItemInstCnt.listEngMadeFrom();
				Map<String, String> deformedPartMap = mfgItemInstCnt.deformedPartMap();
				res = new CreationPrereqsData.Builder().addProductData(prdOccPath, prdInstPID, prdRefPID)
						.addMfgData(processRefPID, newMfgRef, fatherRefPID, fatherEntity)
						.addEngMadeFromData(listEngMadeFrom).addDeformedPartData(deformedPartMap).build();
			}
		}
		return Optional.ofNullable(res);
	}

	/**
	 * Picks the scope target from the deformed-part map: DeformableProductPID when
	 * AllowSingleItemArg equals "Enabled" in any case, otherwise DeformedProductPID. A missing
	 * flag counts as not enabled, e.g.
	 * {"AllowSingleItemArg":"enabled","DeformableProductPID":"P1"} gives "P1". The result is empty
	 * for a null map or an absent chosen key.
	 */
	private Optional<String> getPrdRefPIDBasedOnDeformedPart(Map<String, String> deformedPartMap) {
		String res = null;
		if (deformedPartMap != null) {
			String deformableRefPID = null, deformedRefPID = null;
			Boolean isFlexible = JavaUtils.getFromMap("AllowSingleItemArg", deformedPartMap).map(allowValue -> {
				return allowValue.equalsIgnoreCase("Enabled");
			}).orElse(false);
			if (isFlexible) {
				deformableRefPID = deformedPartMap.getOrDefault("DeformableProductPID", null);
			} else {
				deformedRefPID = deformedPartMap.getOrDefault("DeformedProductPID", null);
			}
			// Only one of the two variables can be set, so this takes whichever branch above
			// filled it.
			res = deformableRefPID != null ? deformableRefPID : deformedRefPID != null ? deformedRefPID : null;
		}
		return Optional.ofNullable(res);

	}

	/**
	 * Looks only at the first made-from entry and returns its physicalid just when its
	 * AllowSingleItemArg equals "Enabled". That entry must carry the flag, since it is read
	 * without a null check. Empty for a null or empty list or a flag with another value.
	 */
	private Optional<String> getPrdRefPIDBasedOnMadeFrom(List<Map<String, String>> listEngMadeFrom) {
		Optional<String> res = Optional.empty();
		Optional<Map<String, String>> firstMfFrom = JavaUtils.getFirstElementSafe(listEngMadeFrom);
		if (firstMfFrom.isPresent()) {
			Map<String, String> theFirstMF = firstMfFrom.orElseThrow();
			String allowValue = theFirstMF.get("AllowSingleItemArg");
			if (allowValue.equalsIgnoreCase("Enabled")) {
				res = Optional.of(theFirstMF.get("physicalid"));
			}
		}
		return res;
	}

	/**
	 * Builds the flag array in the order aggregation, doPromo, isBasedIntent. A Create action, or
	 * a Reuse proposed by OOTB, forces both doPromo and isBasedIntent to true. Otherwise doPromo
	 * is false and isBasedIntent follows isReference. For example, a plain Reuse with isReference
	 * false passes {aggregation, false, false}.
	 */
	private INavBusConnection createInstance(WebServiceContext ctx,
			MfgItemInstantiationInformationCM mfgItemInstCnt, INavBusObject fatherEntity, INavBusObject newMFgRef,
			boolean aggregation, boolean isReference) throws Exception {
		boolean doPromo = false;
		boolean isBasedIntent = isReference;
		if (mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Create
				|| (mfgItemInstCnt.bProposedByOOTB()
						&& mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Reuse)) {
			doPromo = true;
			isBasedIntent = true;
		}

		return InstanceAuthUtilLWC.createInstInternal(ctx, fatherEntity, newMFgRef, null,
				new boolean[] { aggregation, doPromo, isBasedIntent });
	}

	/**
	 * Starts the made-from payload with the use case; only the ProcessContinuousProvide type adds
	 * a quantity. For dimension type "Length" it reads
	 * "attribute[MadeFromQuantity_Length.V_ContQuantity]" and writes
	 * "DELFmiContQuantity_Length.V_ContQuantity".
	 */
	private static Map<String, Object> getBaseJsonData4MBMF(WebServiceContext ctx, String mfgRawType,
			Map<String, String> m) {
		Map<String, Object> jsonPayload = new HashMap<>();
		jsonPayload.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
		if (mfgRawType.equals("ProcessContinuousProvide")) {
			String dimType = m.get("attribute[Raw_Material.V_DimensionType]");

			String sRawContQuantity = m.get("attribute[MadeFromQuantity_" + dimType + ".V_ContQuantity]");
			try {
				// A missing quantity counts as 0 and is left out; an unparsable one is logged at
				// debug level and also left out.
				Double quantity = sRawContQuantity == null ? 0d : Double.parseDouble(sRawContQuantity);
				// The original string, not the parsed double, goes into the payload.
				if (quantity != 0d)
					jsonPayload.put("DELFmiContQuantity_" + dimType + ".V_ContQuantity", sRawContQuantity);
			} catch (NumberFormatException ne) {
				LogContext ctxLog = ctx.getLogContext();
				if (ctxLog.isDebug())
					ctxLog.println("createImplementingMfgItems sRawContQuantity: " + sRawContQuantity
							+ " is not a valid quantity for " + m, XLogger.Level.DEBUG);
			}
		}
		return jsonPayload;
	}

	/**
	 * Adds name, type and aggregation mode for a new made-from child. For ProcessContinuousProvide
	 * the dimension type attribute must be present, as it is upper-cased without a null check. Its
	 * keys do not overlap those of getBaseJsonData4MBMF, so merge order has no effect.
	 */
	private static Map<String, Object> getAdditionalJsonData4MBMF(Map<String, String> m2, String mfgRawType,
			boolean oneDelmiaAggregationMode) {
		Map<String, Object> jsonPayload = new HashMap<>();
		if (mfgRawType.equals("ProcessContinuousProvide"))
			jsonPayload.put("DELFmiMagnitudeExt.V_DimensionType",
					m2.get("attribute[Raw_Material.V_DimensionType]").toUpperCase());
		jsonPayload.put("PLMEntity.V_Name", m2.get("name"));
		jsonPayload.put("oneDelmiaAggregationMode", oneDelmiaAggregationMode);
		jsonPayload.put("type", mfgRawType);
		return jsonPayload;
	}
	/**
	 * Pairs the new child instance PID with the report from scoping its reference.
	 */
	private static record ChildAndScopeInfo(String childInstPID,Map<String, Object> scopeCreationReport) {
	}
	
	/**
	 * Inserts a new typeRef reference under fatherRefPID and returns the new instance PID. It also
	 * scopes the new child reference, the connection's target, to instanceRefPID. Any failure
	 * propagates so the caller can mark the occurrence failed.
	 */
	private ChildAndScopeInfo addNewChildAndScopeOnlyLink(WebServiceContext ctx,String typeRef, String fatherRefPID,
			String instanceRefPID, Map<String, Object> inputLinkAsJson, boolean oneDelmiaAggregationMode)
			throws Exception {
		String childInstPID = null;
		Map<String, Object> scopeCreationReport = null;

		INavBusConnection instanceConnection = InstanceAuthUtilLWC.insertRefInternal(ctx, typeRef, inputLinkAsJson,
				fatherRefPID, 1, oneDelmiaAggregationMode, true);
		childInstPID = NavBusUtil.getPIDFromNavBus(instanceConnection);
		scopeCreationReport = CreateMBOMUtil.createScopeLink_noTxn(ctx,
				NavBusUtil.getPIDFromNavBus(instanceConnection.getTo()), instanceRefPID);
		return new ChildAndScopeInfo(childInstPID, scopeCreationReport);
	}

	/**
	 * Builds the payload for a new deformed-part child, e.g. prefix "X_", name "Bar" and end
	 * "Provide" give name "X_Bar" and type "DELAsmAssemblyModelDisciplines/Provide".
	 */
	private Map<String, Object> getJsonData4DeformedItem(String deformedOrDeformableName, String nameEbomChildEnd,
			boolean oneDelmiaAggregationMode, String lastReportPrefix) {
		Map<String, Object> jsonPayload = new HashMap<>();
		jsonPayload.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
		jsonPayload.put("PLMEntity.V_Name", lastReportPrefix + deformedOrDeformableName);
		jsonPayload.put("oneDelmiaAggregationMode", oneDelmiaAggregationMode);
		jsonPayload.put("type", "DELAsmAssemblyModelDisciplines/" + nameEbomChildEnd);
		return jsonPayload;
	}

	/**
	 * Writes the flexible-part flag as the string "TRUE" onto the given instance.
	 */
	private void updateIsFlexiblePartAttribute(WebServiceContext ctx, String deformedItemInstPID) throws Exception {
		Map<String, Object> jsonPayload = new HashMap<>();
		jsonPayload.put("DELFmiFunctionInstance.V_IsFlexiblePart", "TRUE");
		EntityAuthUtilLWC.updateEntity(ctx, deformedItemInstPID, jsonPayload);
	}

	/**
	 * When AllowSingleItemArg is "Enabled", the instance just created is marked flexible and an
	 * empty report is returned. Otherwise a new Provide child is added under the process reference
	 * and scoped to the deformable product, and that child is the one marked. The map must contain
	 * AllowSingleItemArg.
	 */
	private Map<String, Object> handleDeformedItem(WebServiceContext ctx, Map<String, String> deformedPartMap,
			String processRefPID, String instancePID, boolean oneDelmiaAggregationMode, String lastReportPrefix)
			throws Exception {
		Map<String, Object> scopeCreationReport = new HashMap<>();
		String deformedItemInstPID = instancePID;
		String allowSingleProduct = deformedPartMap.get("AllowSingleItemArg");
		boolean isFlexible = allowSingleProduct.equalsIgnoreCase("Enabled") ? true : false;

		if (!isFlexible) {
			String defomableItemRefPID = deformedPartMap.get("DeformableProductPID");
			String deformableItemName = deformedPartMap.get("DeformableProductTitle");
			Map<String, Object> inputLinkAsJson = getJsonData4DeformedItem(deformableItemName, "Provide",
					oneDelmiaAggregationMode, lastReportPrefix);
			ChildAndScopeInfo childAndScopeInfo = addNewChildAndScopeOnlyLink(ctx,
					"Provide", processRefPID, defomableItemRefPID, inputLinkAsJson, oneDelmiaAggregationMode);
			deformedItemInstPID = childAndScopeInfo.childInstPID;
			scopeCreationReport = childAndScopeInfo.scopeCreationReport;

		}
		// mark the deformed item instance as a flexible part
		updateIsFlexiblePartAttribute(ctx, deformedItemInstPID);
		return scopeCreationReport;

	}

	/**
	 * Uses only the first made-from entry; an empty list gives an empty report. When its flag is
	 * "Enabled", the base payload is written onto the new instance's protected attributes and no
	 * child is made. Otherwise a child of type MfgRawType is added under the process reference,
	 * scoped to the entry's physicalid, and its scope report is returned.
	 */
	private Map<String, Object> handleMadeFrom(WebServiceContext ctx, List<Map<String, String>> listEngMade,
			String processRefPID, String instancePID, boolean oneDelmiaAggregationMode) throws Exception {
		Map<String, Object> res = new HashMap<>();
		if (listEngMade.size() > 0) {
			Map<String, String> made = listEngMade.get(0);
			String mfgRawType = made.get("MfgRawType");
			String allowSingleProduct = made.get("AllowSingleItemArg");

			Map<String, Object> inputLinkAsJson = getBaseJsonData4MBMF(ctx, mfgRawType, made);

			if (allowSingleProduct.equalsIgnoreCase("Enabled")) {
				// there is one made from, and its allowSingleProduct is enabled.
				String firstMadeFromInstancePID = instancePID;
				ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(ctx, firstMadeFromInstancePID, inputLinkAsJson);
			} else {
				String defomableItemRefPID = made.get("physicalid");
				Map<String, Object> inputLinkAsJson2 = getAdditionalJsonData4MBMF(made, mfgRawType,
						oneDelmiaAggregationMode);
				inputLinkAsJson = JavaUtils.mergeMaps(inputLinkAsJson, inputLinkAsJson2);
				ChildAndScopeInfo childAndScopeInfo = addNewChildAndScopeOnlyLink(ctx, mfgRawType,
						processRefPID, defomableItemRefPID, inputLinkAsJson, oneDelmiaAggregationMode);
				res = childAndScopeInfo.scopeCreationReport;
			}
		}
		return res;

	}

	/**
	 * Handles one occurrence in order: prerequisites, scope, instance, implement, then made-from
	 * and deformed parts. Ignore returns an empty container, which the caller commits as a
	 * success. Every other failure, thrown or returned, ends with the occurrence path in the
	 * failed set, and the method never throws.
	 */
	private CreateMBOMResultContainer createImplementingMfgItemAndLinks4EachAction(WebServiceContext ctx,
			String prdOccPathString, MfgItemInstantiationInformationCM mfgItemInstCnt,
			boolean oneDelmiaAggregationMode, boolean isReference, String lastReportPrefix) {
		LogContext ctxLog = ctx.getLogContext();
		CreateMBOMResultContainer.Builder builder = new CreateMBOMResultContainer.Builder();
		if (mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Ignore)
			return builder.build();
		try {
			Optional<CreationPrereqsData> preReqsData = computePreReqsData(ctx, prdOccPathString, mfgItemInstCnt);
			// Missing prerequisites fail the occurrence before anything is created.
			if (!preReqsData.isPresent()) {
				builder.addFailedPrdOcc(prdOccPathString);
				return builder.build();
			}
			CreationPrereqsData prereqsData = preReqsData.orElseThrow();
			String prdInstPID = prereqsData.prdInstPID();
			String prdRefPID = prereqsData.prdRefPID();
			ctxLog.println("creating inst & links for Occ : " + prdOccPathString + " Inst " + prdInstPID + " ref "
					+ prdRefPID, XLogger.Level.DEBUG);
			// Records the path-to-reference mapping before any creation step runs.
			builder.addPrdOccPathAndRefPID(prdOccPathString, prdRefPID);
			ReportInfo.Builder reportBuilder = new ReportInfo.Builder();
			// 3.1 - scope:
			if (mfgItemInstCnt.createScope()) {
				// scope target: deformed part first, then the first made from, else the product reference
				Optional<String> scopeRefPID = getPrdRefPIDBasedOnDeformedPart(prereqsData.deformedPartMap()).
						or(() -> {
							return getPrdRefPIDBasedOnMadeFrom(prereqsData.listEngMadeFrom());
						});
				Map<String, Object> scopeReport = null;
				if(scopeRefPID.isPresent()) {
					String scopeRefPIDStr = scopeRefPID.orElseThrow();
					scopeReport = CreateMBOMUtil.createScopeLink_noTxn(ctx, prereqsData.processRefPID(),
							scopeRefPIDStr);
				} else
					scopeReport =CreateMBOMUtil.createScopeLink_noTxn(ctx, prereqsData.processRefPID(), prereqsData.prdRefPID());
					
				builder.addResultReport(scopeReport);
				
				// The scope flag is set only after the scope link call returned without throwing.
				reportBuilder.isScopeCreated(true);
			}

			// 3.2 - Create instances
			INavBusConnection instanceConnection = createInstance(ctx,
					mfgItemInstCnt, prereqsData.fatherEntity(), prereqsData.newMfgRef(), oneDelmiaAggregationMode,
					isReference);

			// A null connection is treated as a failure even without an exception; scope links
			// created above are undone when the caller aborts the failed occurrence.
			if (instanceConnection == null) {
				reportBuilder.addErrorMessage(MessageUtil.getNLSMessage(ctx.getContext(),
						"createMfgItemErrorMsgExceptionWhileCreatingInst"));
				ctxLog.println("creating inst occ" + prdOccPathString + " failed", XLogger.Level.DEBUG);
				builder.addFailedPrdOcc(prdOccPathString);
				return builder.build();
			}
			String instancePID = NavBusUtil.getPIDFromNavBus(instanceConnection);
			reportBuilder.isInstanceCreated(true).instanceID(instancePID).build();

			// Create records the new reference object and Reuse records the reused reference PID;
			// other actions record neither.
			if (mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Create)
				builder.addReference(prereqsData.newMfgRef());
			else if (mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Reuse) {
				builder.addReusedRefPID(prereqsData.processRefPID());
			}
			builder.addInstance(instanceConnection);
			// 3.4 - create implement if necessary
			if(mfgItemInstCnt.createImplement()) {
				Map<String, Object> implementReport = CreateMBOMUtil.createImplementLink_noTxn(ctx, instancePID,
						prereqsData.prdOccPath().toArray(new String[0]));
				reportBuilder.isImplementCreated(true);
				builder.addResultReport(implementReport);
			}
			
			// Made-from and deformed-part children are made only for a Create action with an
			// implement requested. Both can run for one occurrence, made-from first, and each adds
			// its own report.
			if(mfgItemInstCnt.createImplement()) {
				if (mfgItemInstCnt.action() == CreateMBOMEnums.MfgItemInstantionAction.Create) {
					if(prereqsData.listEngMadeFrom() != null){
						Map<String, Object> made4MFromReport = handleMadeFrom(ctx, prereqsData.listEngMadeFrom(),
								prereqsData.processRefPID(), instancePID, oneDelmiaAggregationMode);
						builder.addResultReport(made4MFromReport);
					}
					if(prereqsData.deformedPartMap()!=null) {
						Map<String, Object> deformedPartReport = handleDeformedItem(ctx, prereqsData.deformedPartMap(),
								prereqsData.processRefPID(), instancePID, oneDelmiaAggregationMode, lastReportPrefix);
						builder.addResultReport(deformedPartReport);
					}
				}
			}
			
			// On success, the creation report is stored under the occurrence path.
			MfgCreationInfo mfgCreationInfo = new MfgCreationInfo(mfgItemInstCnt,reportBuilder.build());
			builder.addMfgCreationInfo(prdOccPathString, mfgCreationInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
			String strEx = MessageUtil.getNLSMessage(ctx.getContext(),
					"createMfgItemErrorMsgExceptionWhileCreatingInstAndLink")
					+ " : " + ex.getMessage();
			ReportInfo reportInfo = new ReportInfo.Builder().addErrorMessage(strEx).build();
			new MfgCreationInfo(mfgItemInstCnt, reportInfo);
			ctxLog.println("creating inst & links for occ" + prdOccPathString + " link creation failed", XLogger.Level.DEBUG);
			ctxLog.println("Action : "+mfgItemInstCnt.action().toString(), XLogger.Level.DEBUG);
			ctxLog.println("reuseReferenceID : "+mfgItemInstCnt.reuseReferenceID(), XLogger.Level.DEBUG);
			ctxLog.println("targetMfgItem : "+mfgItemInstCnt.targetMfgItem(), XLogger.Level.DEBUG);
			ctxLog.println("createScope : "+mfgItemInstCnt.createScope(), XLogger.Level.DEBUG);
			ExceptionUtil.printException(ex,ctx.getLogContext(), "Exception in createImplementingMfgItems");
			// Putting the path in the failed set is what makes the caller abort this occurrence.
			builder.addFailedPrdOcc(prdOccPathString);
		}
		return builder.build();
	}

	/**
	 * This method creates mfg items under the input target List Once the creation is done it also creates the
	 * implements link
	 * @param ctx
	 * @param instantiationActionPerOccurrence
	 * @param oneDelmiaAggregationMode
	 * @param isReference
	 * @param lastReportPrefix
	 * @return the combined {@link CreateMBOMResultContainer} of all occurrences
	 */
	public CreateMBOMResultContainer createImplementingMfgItemsAndLinks(WebServiceContext ctx,
			Map<String, MfgItemInstantiationInformationCM> instantiationActionPerOccurrence,
			boolean oneDelmiaAggregationMode, boolean isReference, String lastReportPrefix) {
		// Combining starts from an empty container, so an empty input map yields an empty report.
		CreateMBOMResultContainer globalReport = CreateMBOMResultContainer.empty();

		// Occurrences run in the map's iteration order, each with its own commit. Earlier
		// successes stay committed when a later occurrence fails.
		for (Map.Entry<String, MfgItemInstantiationInformationCM> entry : instantiationActionPerOccurrence
				.entrySet()) {
			CreateMBOMResultContainer localReport = createImplementingMfgItemAndLinks4EachAction(ctx, entry.getKey(),
					entry.getValue(), oneDelmiaAggregationMode, isReference, lastReportPrefix);

			try {
				// Each occurrence runs in its own transaction; the per-occurrence helpers use the
				// _noTxn variants, so nothing of it is persisted before this point. It is committed
				// here when it succeeded, and aborted when it failed, so that no link or instance it
				// made before failing is kept. A new transaction is started afterwards so the
				// context stays usable for the next occurrence and later work.
				if (localReport.getFailedPrdOccPathStrs().isEmpty())
					AuthenticateUtilLWC.commitContext(ctx);
				else {
					AuthenticateUtilLWC.abortContext(ctx);
					// A failed occurrence is reported only as failed: what it made was aborted.
					localReport = new CreateMBOMResultContainer.Builder().addFailedPrdOcc(entry.getKey()).build();
				}
				AuthenticateUtilLWC.startTransactionIfInactive(ctx, true);
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionUtil.printException(e,ctx.getLogContext(), "Exception in createImplementingMfgItemsAndLinks while commiting context");
				// A commit failure marks the occurrence as failed, since its changes were not
				// committed.
				localReport = new CreateMBOMResultContainer.Builder().addFailedPrdOcc(entry.getKey()).build();
			}
			// Each occurrence's report, successful or reduced to its failed path, is merged into
			// the running global report.
			globalReport = globalReport.combine(localReport);
		}

		return globalReport;
	}

}
