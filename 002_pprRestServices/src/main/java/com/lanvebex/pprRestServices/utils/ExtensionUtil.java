package com.lanvebex.pprRestServices.utils;

import com.lanvebex.DELJPPRExtensionsManagement.interfaces.DELJPPRExtensionMgtFactory;
import com.lanvebex.DELJPPRExtensionsManagement.interfaces.IDELJPPRExtensionFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.mbom.services.MBOMExtensionProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt.SendAheadQtyEnum;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessInterface;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.Vault;

import org.slf4j.ext.XLogger;

public class ExtensionUtil {

	private static IPLMDictionaryPublicFactory	publicFactory				= new IPLMDictionaryPublicFactory();
	private static IPLMDictionaryPublicItf		dico						= publicFactory.getDictionary();
	private static final List<String> TIMECONSTRAINT_CATEGORY_EXTENSIONS	= new ArrayList<>(Arrays.asList("DELLmiTimeConstraintQuantityDistribution",
																													"DELLmiTimeConstraintAlternative",
																													"DELLmiTimeConstraintFailed",
																													"DELLmiTimeConstraintScrapped"));

	/*
	 * Adds the extension to a business object or a relationship
	 * 
	 * @param WebServiceContext context
	 * 
	 * @param String pid : PID of the business object or the relationship
	 * 
	 * @param String interfaceName : internal name of the extension
	 */
	private static void addCustomExtension(WebServiceContext context, String pid, String interfaceName) {
		LogContext logContext = context.getLogContext();
		Context ctx = context.getContext();
		// The vault is built from an empty name and is only used to build the interface object.
		Vault vault = new Vault("");
		BusinessObject busObj = null;
		Relationship relationship = null;
		BusinessInterface expectedBusinessInterface = null;
		try {
			// The PID kind chooses between the business object and the relationship API; for any
			// other kind only the interface is opened and closed.
			BaseKind kind = NavBusUtil.getKindFromPID(context, pid);

			expectedBusinessInterface = new BusinessInterface(interfaceName, vault);
			expectedBusinessInterface.open(ctx);
			if (kind == BaseKind.businessobject) {
				busObj = new BusinessObject(pid);
				busObj.open(ctx);
				busObj.addBusinessInterface(ctx, expectedBusinessInterface);
				busObj.close(ctx);
				busObj = null;

			}
			else if (kind == BaseKind.connection) {
				relationship = new Relationship(pid);
				relationship.open(ctx);
				relationship.addBusinessInterface(ctx, expectedBusinessInterface);
				relationship.close(ctx);
				relationship = null;
			}
			expectedBusinessInterface.close(ctx);
			expectedBusinessInterface = null;

		} catch (Exception e) {
			logContext.println("Issue while attaching interface in addCustomExtensions with pid : " + pid.toString(), XLogger.Level.INFO);
			logContext.println("Exception: " + e, XLogger.Level.DEBUG);
			ExceptionUtil.ThrowWebApplicationException(context, "MFNMGA.addCustoInterface");

		}

	}

	/*
	 * Removes the extension of a business object or a relationship
	 * 
	 * @param WebServiceContext context
	 * 
	 * @param String pid : PID of the business object or the relationship
	 * 
	 * @param String interfaceName : internal name of the extension
	 */
	private static void removeCustomExtension(WebServiceContext context, String pid, String interfaceName) {
		LogContext logContext = context.getLogContext();
		Context ctx = context.getContext();
		Vault vault = new Vault("");
		BusinessObject busObj = null;
		Relationship relationship = null;
		BusinessInterface expectedBusinessInterface = null;
		try {
			BaseKind kind = NavBusUtil.getKindFromPID(context, pid);

			expectedBusinessInterface = new BusinessInterface(interfaceName, vault);
			expectedBusinessInterface.open(ctx);
			if (kind == BaseKind.businessobject) {
				busObj = new BusinessObject(pid);
				busObj.open(ctx);
				busObj.removeBusinessInterface(ctx, expectedBusinessInterface);
				busObj.close(ctx);
				busObj = null;

			}
			else if (kind == BaseKind.connection) {
				relationship = new Relationship(pid);
				relationship.open(ctx);
				relationship.removeBusinessInterface(ctx, expectedBusinessInterface);
				relationship.close(ctx);
				relationship = null;
			}
			expectedBusinessInterface.close(ctx);
			expectedBusinessInterface = null;

		} catch (Exception e) {
			logContext.println("Issue while removing interface in addCustomExtensions with pid : " + pid.toString(), XLogger.Level.INFO);
			logContext.println("Exception: " + e, XLogger.Level.DEBUG);
			ExceptionUtil.ThrowWebApplicationException(context, "MFNMGA.removeCustoInterface");

		}

	}

	/*
	 * Returns a map with the parts of the given extension Key
	 * 
	 * @param String key
	 * 
	 * @return Map<String, Object> with "package", "extension", "attribute" keys and their value, or null if the key is
	 * not an extension key
	 */
	private static Map<String, Object> getExtensionInfoByKey(String key) {
		Map<String, Object> extensionInfoMap = null;
		// key example: Ext(PLMDELMIASystemDisciplines/DELLmiSendAheadQty_Area).DELLmiSendAheadQty_Area.V_SendAheadQty
		int firstIndex = key.indexOf("(");
		int middleIndex = key.indexOf("/");
		int lastIndex = key.indexOf(").");
		if ((firstIndex > -1) && (middleIndex > -1) && (lastIndex > -1)) {
			extensionInfoMap = new HashMap<>();
			extensionInfoMap.put("package", key.substring(firstIndex + 1, middleIndex));
			extensionInfoMap.put("extension", key.substring(middleIndex + 1, lastIndex));
			// The attribute part starts two characters after ")." so the dot is skipped, e.g.
			// "DELLmiSendAheadQty_Area.V_SendAheadQty".
			extensionInfoMap.put("attribute", key.substring(lastIndex + 2, key.length()));
		}
		return extensionInfoMap;
	}

	/*
	 * Concerns the DELLmiTimeConstraintCnx type.
	 * Updates the category extension of the time constraint object according to the V_MaterialNeed,
	 * V_OptionalTimeConstraint and flowType attributes.
	 * Populate the removedKeyList with "DELLmiTimeConstraintCategoryAbstractCusto.flowType" in order to remove this
	 * attribute from the attributeMap.
	 *
	 */
	private static void manageFlowCategoryExtension(Context ctx, INavBusObject timeConstraintCnx, Map<String, Object> attributeMap, List<String> removedKeyList) throws Exception {
		IVPLMTimeConstraintLinkAuthoring timeConstraintAuthoring = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();
		IVPLMTimeConstraintLinkNav timeConstraintNav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();

		List<INavBusObject> ntoLinkList = Arrays.asList(timeConstraintCnx);
		String currentCategoryCondition = timeConstraintNav.retrieveCategoryConditionExtensionOnTimeConstraint(ctx, timeConstraintCnx);

		String materialNeed = (String) attributeMap.get("DELLmiTimeConstraintCnx.V_MaterialNeed");
		String optionalTimeConstraint = (String) attributeMap.get("DELLmiTimeConstraintCnx.V_OptionalTimeConstraint");
		String flowTypeAttribute = (String) attributeMap.get("DELLmiTimeConstraintCategoryAbstractCusto.flowType");

		boolean removeCategory = false;
		boolean addCategory = false;

		// The remove branch is checked first, so a non-empty flowType is ignored when
		// V_MaterialNeed is FALSE or V_OptionalTimeConstraint is TRUE.
		if (((materialNeed != null) && materialNeed.equals("FALSE")) || ((optionalTimeConstraint != null) && optionalTimeConstraint.equals("TRUE")) || ((flowTypeAttribute != null) && flowTypeAttribute.isEmpty())) {
			// Any of these values means no category is wanted; removal happens only when one is
			// currently set, since an empty current name has no interface to delete.
			removeCategory = currentCategoryCondition.isEmpty() ? false : true;
		}
		else if ((flowTypeAttribute != null) && !flowTypeAttribute.isEmpty() && !currentCategoryCondition.equals(flowTypeAttribute)) {
			removeCategory = currentCategoryCondition.isEmpty() ? false : true;
			addCategory = true;
		}

		// Delete runs before add so the interface being replaced is looked up by its old name
		// before the new one is attached.
		if (removeCategory) {
			timeConstraintAuthoring.deleteCategoryConditionExtensionOnTimeConstraints(ctx, ntoLinkList, dico.getInterface(ctx, currentCategoryCondition));
		}
		if (addCategory) {
			timeConstraintAuthoring.addCategoryConditionExtensionOnTimeConstraints(ctx, ntoLinkList, dico.getInterface(ctx, flowTypeAttribute), null);
		}
		// flowType names a category extension rather than an attribute, so it is taken out of the
		// map and never written as a plain attribute value.
		if (attributeMap.containsKey("DELLmiTimeConstraintCategoryAbstractCusto.flowType")) {
			removedKeyList.add("DELLmiTimeConstraintCategoryAbstractCusto.flowType");
		}
	}

	/*
	 * Concerns the DELLmiTimeConstraintCnx type.
	 * Updates the overlap quantity extension of the time constraint object according to the isOverlapExist and
	 * overlapMagnitude attributes.
	 * Populate the removedKeyList with the "DELLmiTCOverlapQtyCusto.isOverlapExist" and
	 * "DELLmiTCOverlapQtyCusto.overlapMagnitude" keys in order to remove these attributes from the attributeMap.
	 *
	 */
	private static void manageOverLapQuantityExtension(Context ctx, INavBusObject timeConstraintCnx, Map<String, Object> attributeMap, List<String> removedKeyList) throws Exception {
		IVPLMTimeConstraintLinkAuthoring timeConstraintAuthoring = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();
		IVPLMTimeConstraintLinkNav timeConstraintNav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();

		List<INavBusObject> ntoLinkList = Arrays.asList(timeConstraintCnx);
		String currentOverLapExtensionValue = timeConstraintNav.retrieveOverLapQuantityExtensionOnTimeConstraint(ctx, timeConstraintCnx);
		String overlapMagnitude = null;

		boolean removeOverLapQuantity = false;
		boolean addOverLapQuantity = false;

		if (attributeMap.containsKey("DELLmiTCOverlapQtyCusto.isOverlapExist")) {
			// Only the value "FALSE" triggers removal; any other value just drops the key from the
			// map.
			if (((String) attributeMap.get("DELLmiTCOverlapQtyCusto.isOverlapExist")).equals("FALSE")) {
				removeOverLapQuantity = currentOverLapExtensionValue.isEmpty() ? false : true;
			}
			removedKeyList.add("DELLmiTCOverlapQtyCusto.isOverlapExist");
		}
		// When both keys are given, a changed magnitude sets removal again, so removal follows the
		// current extension whatever isOverlapExist says.
		if (attributeMap.containsKey("DELLmiTCOverlapQtyCusto.overlapMagnitude")) {
			overlapMagnitude = (String) attributeMap.get("DELLmiTCOverlapQtyCusto.overlapMagnitude");
			// The current value and overlapMagnitude are both interface names; a differing name
			// means delete the old one, when present, and add the new one.
			if (!currentOverLapExtensionValue.equals(overlapMagnitude)) {
				removeOverLapQuantity = currentOverLapExtensionValue.isEmpty() ? false : true;
				addOverLapQuantity = true;
			}
			removedKeyList.add("DELLmiTCOverlapQtyCusto.overlapMagnitude");
		}

		if (removeOverLapQuantity) {
			timeConstraintAuthoring.deleteOverLapQuantityExtensionOnTimeConstraints(ctx, ntoLinkList, dico.getInterface(ctx, currentOverLapExtensionValue));
		}
		if (addOverLapQuantity) {
			timeConstraintAuthoring.addOverLapQuantityExtensionOnTimeConstraints(ctx, ntoLinkList, dico.getInterface(ctx, overlapMagnitude), null);
		}

	}

	/*
	 * Concerns the DELLmiHeaderOperationInstance type. Adds the DELLmiScrapQuantity_Ratio and DELLmiWIPQuantity_Ratio
	 * extensions to the DELLmiHeaderOperationInstance if their attributes are given and the extensions are not yet
	 * added.
	 *
	 */
	private static void manageExtensionOnHOPInst(Context ctx, INavBusConnection operationInstCnx, Map<String, Object> attributeMap) throws Exception {
		IVPLMProcessExtensionMngt processExtensionMgt = IVPLMProcessExtensionProvider.getProcessExtensionItf();

		String scrapQuantityRatioKey = "Ext(DELLmiProductionHeaderOperation/DELLmiScrapQuantity_Ratio).DELLmiScrapQuantity_Ratio.V_ScrapQuantityRatio";
		String wipQuantityRatioKey = "Ext(DELLmiProductionHeaderOperation/DELLmiWIPQuantity_Ratio).DELLmiWIPQuantity_Ratio.V_WIPQuantityRatio";

		// Each ratio extension is set only when its key is given and it is not there yet; the key
		// values themselves are left in the map.
		if (attributeMap.containsKey(scrapQuantityRatioKey)) {
			if (!processExtensionMgt.isDELLmiScrapQuantityRatioExtnAdded(ctx, operationInstCnx)) {
				processExtensionMgt.setScrapQuantityRatioExtn(ctx, operationInstCnx);
			}
		}
		if (attributeMap.containsKey(wipQuantityRatioKey)) {
			if (!processExtensionMgt.isDELLmiWIPQuantityRatioExtnAdded(ctx, operationInstCnx)) {
				processExtensionMgt.setWIPQuantityRatioExtn(ctx, operationInstCnx);
			}
		}
	}

	/*
	 * Concerns the OperationReference type.
	 * Updates the extension of the PLMDELMIAWorkOrder object if at least one of the V_TimeOutMachineAfter,V_PreparationTime, or V_TimeOutMachineBefore attributes are given in the
	 * attributeMap.
	 */
	private static void manageExtensionOnOperationRef(Context ctx, INavBusObject workOrder, Map<String, Object> attributeMap) throws Exception {
		IVPLMProcessExtensionMngt processExtensionMgt = IVPLMProcessExtensionProvider.getProcessExtensionItf();

		Pattern pattern = Pattern.compile("Ext\\(PLMDELMIAWorkOrder/DELLmiAdditionalTime\\)\\.DELLmiAdditionalTime\\.(V_PreparationTime|V_TimeOutMachineAfter|V_TimeOutMachineBefore)");
		Matcher matcher = null;

		// Any one of the three additional time keys is enough; the extension is set once and the
		// loop stops.
		for (String key : attributeMap.keySet()) {
			matcher = pattern.matcher(key);
			if (matcher.find()) {
				processExtensionMgt.setAdditionalTimeExtension(ctx, workOrder);
				break;
			}
		}
	}

	/*
	 * Add PPR Anchor Position Extension to the Time Constraint
	 */
	public static void manageAnchorPositionsExtension(Context ctx, INavBusObject timeConstraintCnx) throws CommonWebException {

		IDELJPPRExtensionFactory extensionFactory = DELJPPRExtensionMgtFactory.getExtensionFactoryItf();
		// A null connection is skipped silently rather than passed to the factory.
		if (timeConstraintCnx != null)
			extensionFactory.addDELArrowDisplayExtn(ctx, timeConstraintCnx);
	}

	/*
	 * Concerns the ProcessInstanceContinuous type. This function handles the following scenarios:
	 * 1. Refers to IsCompensation in attributeMap --> If the "IsCompensation" key is present and its value is "TRUE", the
	 * continuous quantity extension is removed from the continuous process instance link.
	 * 2. Refers to "Ext(DELFmiFunctionalModelQuantity/DELFmiLossQuantity_Ratio).DELFmiLossQuantity_Ratio.V_LossQuantity"
	 * key --> If present, adds the loss ratio extension to the continuous process instance link if it does not exist.
	 * Also if "Ext(DELFmiFunctionalModelQuantity/DELFmiLimitQuantity_(Area|Length|Volume|Mass)).DELFmiLimitQuantity_(Area|
	 * Length|Volume|Mass).(V_UpperTolerance|V_LowerTolerance)" key is present, adds the limit quantity extension of the
	 * matching dimension to the continuous process instance link.
	 */
	private static void manageExtensionOnProcessInstContinuous(Context ctx, INavBus navBus, Map<String, Object> attributeMap, List<String> removedKeyList) throws Exception {
		IMBOMExtensionMngt mbomExtensionMngt = MBOMExtensionProvider.getMBOMExtensionItf();

		// Only the exact value "TRUE" removes the continuous quantity extension; the key is
		// dropped from the map only in that case.
		if (attributeMap.containsKey("IsCompensation") && ((String) attributeMap.get("IsCompensation")).equals("TRUE")) {
			mbomExtensionMngt.removeDELFmiContQuantityExtn(ctx, navBus, mbomExtensionMngt.retrieveDELFmiContQuantityExtn(ctx, navBus));
			removedKeyList.add("IsCompensation");
		}

		String lossQuantityRatioKey = "Ext(DELFmiFunctionalModelQuantity/DELFmiLossQuantity_Ratio).DELFmiLossQuantity_Ratio.V_LossQuantity";

		// The loss ratio extension is added only when it is not present yet, so repeated calls do
		// not add it twice.
		if (attributeMap.containsKey(lossQuantityRatioKey) && !mbomExtensionMngt.isDELFmiLossQuantity_RatioExist(ctx, navBus)) {
			mbomExtensionMngt.addDELFmiLossQuantity_Ratio(ctx, navBus);

		}

		Pattern pattern = Pattern.compile("Ext\\(DELFmiFunctionalModelQuantity/DELFmiLimitQuantity_(Area|Length|Volume|Mass)\\)\\.DELFmiLimitQuantity_(Area|Length|Volume|Mass)\\.(V_UpperTolerance|V_LowerTolerance)");

		for (String key : attributeMap.keySet()) {
			Matcher matcher = pattern.matcher(key);
			if (matcher.find()) {
				// The dimension is cut between the first '_' and the first ')' of the key, e.g.
				// "...LimitQuantity_Area).DELFmiLimitQuantity_Area.V_UpperTolerance" gives "Area",
				// upper-cased to AREA for the enum; only the first matching key is used, so one
				// dimension is added per call.
				IMBOMExtensionMngt.DELDimensionType dimType = IMBOMExtensionMngt.DELDimensionType.valueOf(key.substring(key.indexOf('_') + 1, key.indexOf(')')).toUpperCase());
				mbomExtensionMngt.addDELFmiLimitQuantityExtn(ctx, (INavBusConnection) navBus, dimType);
				break;
			}

		}
	}

	/*
	 * Concerns the ContinuousItemReference type.
	 * Adds the DELMBOMLotQuantityMgt extension of the matching dimension to the reference if one of the
	 * V_IncrementQuantity, V_MaxLotQuantity, V_MinLotQuantity attributes is given in the attributeMap.
	 */
	private static void manageExtensionOnContinuousItemReference(Context ctx, INavBusObject refPart, Map<String, Object> attributeMap) throws Exception {
		IMBOMExtensionMngt mbomExtensionMngt = MBOMExtensionProvider.getMBOMExtensionItf();

		Pattern pattern = Pattern.compile("Ext\\(DELAsmAssemblyModelExtensionsForLot/DELMBOMLotQuantityMgt(Area|Length|Volume|Mass)\\)\\.DELMBOMLotQuantityMgt(Area|Length|Volume|Mass)\\.(V_IncrementQuantity|V_MaxLotQuantity|V_MinLotQuantity)");

		Matcher matcher = null;

		for (String key : attributeMap.keySet()) {
			matcher = pattern.matcher(key);
			if (matcher.find()) {

				// The dimension is cut between "Mgt" and the first ')', e.g.
				// "DELMBOMLotQuantityMgtVolume)" gives "Volume", then VOLUME; the package name
				// contains no "Mgt", so the first "Mgt" found is the one in the extension name.
				mbomExtensionMngt.addDELMBOMLotQuantityMgtContinuousExtn(ctx, refPart,
						IMBOMExtensionMngt.DELDimensionType.valueOf(key.substring(key.indexOf("Mgt") + 3, key.indexOf(')')).toUpperCase()));

				break;
			}
		}
	}

	/*
	 * Concerns the continuous Create Material references.
	 * Adds the yield quantity extension to the reference if the V_YieldQuantity attribute is given in the attributeMap.
	 */
	private static void manageExtensionOnContinuousCreateMaterial(Context ctx, INavBusObject refPart, Map<String, Object> attributeMap) throws Exception {
		IMBOMExtensionMngt mbomExtensionMngt = MBOMExtensionProvider.getMBOMExtensionItf();

		String yieldQuantityRatioKey = "Ext(DELAsmAssemblyModelDisciplines/DELFmiYieldQuantity_Ratio).DELFmiYieldQuantity_Ratio.V_YieldQuantity";

		for (String key : attributeMap.keySet()) {
			// A single exact key match is enough to add the yield quantity extension once.
			if (key.equals(yieldQuantityRatioKey)) {
				mbomExtensionMngt.addDELFmiYieldQuantityExtn(ctx, refPart);

				break;
			}
		}
	}

	/*
	 * Concerns the MfgProductionPlanning type.
	 * Removes the registered send ahead quantity extension if V_Overlap is set to FALSE.
	 * Otherwise adds the send ahead quantity extension with the unit of the given send ahead quantity key, if no such
	 * extension is registered yet.
	 */
	private static void manageSendAheadQtyExtension(Context ctx, INavBusObject timeConstraintCnx, Map<String, Object> attributeMap) throws Exception {

		IVPLMProcessExtensionMngt processExtensionMgt = IVPLMProcessExtensionProvider.getProcessExtensionItf();

		Pattern pattern = Pattern.compile("Ext\\(PLMDELMIASystemDisciplines/DELLmiSendAheadQty_(Area|Each|Length|Volume|Weight)\\)\\.DELLmiSendAheadQty_(Area|Each|Length|Volume|Weight)\\.V_SendAheadQty");
		Matcher matcher = null;

		SendAheadQtyEnum registeredSendAheadQtyEnum = null;
		boolean doesOverlapExist = false;
		boolean doesSendAheadExtnExist = false;

		String sendAheadQtyExtnKey = null;

		// V_Overlap set to FALSE with a registered send ahead quantity extension: the extension is to be removed
		if (attributeMap.containsKey("MfgProductionPlanning.V_Overlap") && ((String) attributeMap.get("MfgProductionPlanning.V_Overlap")).equals("FALSE")) {
			registeredSendAheadQtyEnum = processExtensionMgt.retrieveDELLmiSendAheadQuantityExtn(ctx, timeConstraintCnx);
			if (registeredSendAheadQtyEnum != null) {
				doesOverlapExist = true;
			}
		}

		// otherwise look for the first send ahead quantity key to add its extension
		if (!doesOverlapExist) {
			for (String key : attributeMap.keySet()) {
				matcher = pattern.matcher(key);
				if (matcher.find()) {
					// The registered extension is checked only once a key matches; if one is
					// already registered, nothing is added, even when its unit differs from the
					// key's unit.
					registeredSendAheadQtyEnum = processExtensionMgt.retrieveDELLmiSendAheadQuantityExtn(ctx, timeConstraintCnx);
					if (registeredSendAheadQtyEnum == null) {
						sendAheadQtyExtnKey = key;
						doesSendAheadExtnExist = true;
					}
					break;
				}
			}
		}

		// handle case according to the unit of the send ahead quantity key
		if (doesSendAheadExtnExist) {
			// The unit is cut between the first '_' and the first ')', e.g.
			// "DELLmiSendAheadQty_Weight)" gives "WEIGHT"; the enum has MASS instead of WEIGHT, so
			// that one unit is renamed before valueOf, which would throw otherwise.
			String enumValue = sendAheadQtyExtnKey.substring(sendAheadQtyExtnKey.indexOf('_') + 1, sendAheadQtyExtnKey.indexOf(')')).toUpperCase();
			processExtensionMgt.addDELLmiSendAheadQuantityExtn(ctx, timeConstraintCnx, SendAheadQtyEnum.valueOf(enumValue.equals("WEIGHT") ? "MASS" : enumValue));
		}
		else if (doesOverlapExist) {
			processExtensionMgt.removeDELLmiSendAheadQuantityExtn(ctx, timeConstraintCnx, registeredSendAheadQtyEnum);
		}
	}

	/*
	 * Manages the type specific extensions of the given object, then attaches with no values every non abstract
	 * extension of its type that is referenced by a key of the attributes map and not attached yet.
	 *
	 */
	public static void manageExtensions(WebServiceContext wsContext, INavBus navBus, Map<String, Object> attributesMap) throws Exception {
		Context ctx = wsContext.getContext();
		String type = NavBusUtil.getTypeFromNavBus(navBus);
		List<String> removedKeyList = new ArrayList<>();
		// Subtypes of operation and continuous references are folded to one name so the switch
		// below handles them all.
		if (TypesUtil.isOperationReferenceType(wsContext, type)) {
			type = "OperationReference";
		} else if (TypesUtil.isContinuousReferenceType(wsContext, type)) {
			type = "ContinuousItemReference";
		}

		// manage type specific extensions and collect the keys to remove from attributesMap
		switch (type) {
		case "MfgProductionPlanning":
			manageSendAheadQtyExtension(ctx, (INavBusObject) navBus, attributesMap);
			break;
		case "DELLmiTimeConstraintCnx":
			manageFlowCategoryExtension(ctx, (INavBusObject) navBus, attributesMap, removedKeyList);
			manageOverLapQuantityExtension(ctx, (INavBusObject) navBus, attributesMap, removedKeyList);
			manageAnchorPositionsExtension(ctx, (INavBusObject) navBus);
			break;
		case "ProcessInstanceContinuous":
			manageExtensionOnProcessInstContinuous(ctx, navBus, attributesMap, removedKeyList);
			break;
		case "DELLmiHeaderOperationInstance":
			manageExtensionOnHOPInst(ctx, (INavBusConnection) navBus, attributesMap);
			break;
		case "OperationReference":
			manageExtensionOnOperationRef(ctx, (INavBusObject) navBus, attributesMap);
			break;
		case "ContinuousItemReference":
			manageExtensionOnContinuousItemReference(ctx, (INavBusObject) navBus, attributesMap);
			// The real type is read again here because the switch value has already been replaced
			// by the folded name.
			if (TypesUtil.isContinuousCreateMaterial(wsContext, NavBusUtil.getTypeFromNavBus(navBus))) {
				manageExtensionOnContinuousCreateMaterial(ctx, (INavBusObject) navBus, attributesMap);
			}
			break;
		case "DELResourcePrmPlanSET":
		case "DELResourcePrmPlanGET":
			if (attributesMap.containsKey("PLMSpecifyHowToResourcePlanCnx_Custo.RemoveCustoExtn")) {
				String nbobjPID = NavBusUtil.getPIDFromNavBus(navBus);
				// The value under this key must be a String array of interface names; any other
				// type fails the cast.
				String[] customExtensionToRemove = (String[]) attributesMap.get("PLMSpecifyHowToResourcePlanCnx_Custo.RemoveCustoExtn");
				for (String interfaceName : customExtensionToRemove) {
					removeCustomExtension(wsContext, nbobjPID, interfaceName);
				}
				removedKeyList.add("PLMSpecifyHowToResourcePlanCnx_Custo.RemoveCustoExtn");
			}
			break;
		case "PLMSpecifyHowToCollectDataCnx":
			if (attributesMap.containsKey("PLMSpecifyHowToCollectDataCnx_Custo.RemoveCustoExtn")) {
				String nbobjPID = NavBusUtil.getPIDFromNavBus(navBus);
				String[] customExtensionToRemove = (String[]) attributesMap.get("PLMSpecifyHowToCollectDataCnx_Custo.RemoveCustoExtn");
				for (String interfaceName : customExtensionToRemove) {
					removeCustomExtension(wsContext, nbobjPID, interfaceName);
				}
				removedKeyList.add("PLMSpecifyHowToCollectDataCnx_Custo.RemoveCustoExtn");

			}
			break;
		}

		// Keys are removed after the switch so the map is not changed while type specific handlers
		// still read it.
		for (String removedKey : removedKeyList) {
			attributesMap.remove(removedKey);
		}

		// Add the extensions referenced in attributesMap that are not attached yet
		String nbObjectPID = NavBusUtil.getPIDFromNavBus(navBus);

		List<IPLMDictionaryPublicInterfaceItf> attachedInterfaceList = BrowseServicesProvider.getAttributesAccessServices().getAssociatedInterfaces(ctx, navBus);
		List<String> attachedInterfaceNameList = new ArrayList<>();
		for (IPLMDictionaryPublicInterfaceItf interfaze : attachedInterfaceList) {
			attachedInterfaceNameList.add(interfaze.getName());
		}
		List<String> extensionNameList = new ArrayList<>();

		IPLMDictionaryPublicEntityItf publicType = DicoUtil.getClass(wsContext, NavBusUtil.getOxidFromPID(wsContext, nbObjectPID));

		// A missing dictionary class ends the request with a 500 error, since the extending
		// interfaces cannot be listed without it.
		if (publicType == null) {
			ExceptionUtil.ThrowWebApplicationException(wsContext, 500, "MFNMGA.ExtensionUtil");
		}

		/*
		 * Collect the non abstract extending interfaces of the type; the already attached ones are skipped below
		 */
		List<IPLMDictionaryPublicInterfaceItf> extensionList = publicType.getExtendingInterfaces(ctx, true, true, true);
		for (IPLMDictionaryPublicInterfaceItf publicInterface : extensionList) {
			if (!publicInterface.isAbstract(ctx)) {
				extensionNameList.add(publicInterface.getName());
			}
		}

		for (String attributeKey : attributesMap.keySet()) {
			Map<String, Object> extensionInfoMap = getExtensionInfoByKey(attributeKey);

			if (extensionInfoMap != null) {
				String extensionName = (String) extensionInfoMap.get("extension");

				// The extension is attached only when the type allows it and it is not attached
				// yet; several keys for one extension still give one attach.
				if (extensionNameList.contains(extensionName) && !attachedInterfaceNameList.contains(extensionName)) {
					// add extension with no values
					addCustomExtension(wsContext, nbObjectPID, extensionName);
					// The name is recorded so later keys of the same extension do not attach it a
					// second time.
					attachedInterfaceNameList.add(extensionName);
				}

			}

		}
	}

	/*
	 * Returns the overlap quantity extension attached to the Time Constraint Connection object of the given PID.
	 *
	 * @param WebServiceContext wsContext
	 *
	 * @param String PID
	 *
	 */
	public static String getAttachedOverlapExtension(WebServiceContext wsContext, String PID) throws Exception {
		INavBusObject tc = NavBusUtil.getNavBusObjectFromPID(wsContext, PID);

		IVPLMTimeConstraintLinkNav timeConstraintNav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();

		return timeConstraintNav.retrieveOverLapQuantityExtensionOnTimeConstraint(wsContext.getContext(), tc);
	}

	/**
	 * @return the TIMECONSTRAINT_CATEGORY_EXTENSIONS
	 */
	public static List<String> getTimeconstraintCategoryExtensions() throws Exception {
		// The shared mutable list itself is returned, so changes made by a caller are seen by
		// every other caller.
		return TIMECONSTRAINT_CATEGORY_EXTENSIONS;
	}

	/**
	 * If the given ratio of products Connection is not already modified with Extension - then this will Modify
	 * the given Connection with the Extension.
	 *
	 * @param WebServiceContext wsContext
	 * @param INavBusConnection Ratio of products connection
	 * @return boolean that States if the Ext has been added or not
	 *         true - Added Ext
	 *         false - Ext already there
	 * @throws Exception
	 */
	public static boolean checkAndAddRatioOfDiscreteQtyExtn(WebServiceContext wsContext, INavBusConnection connection) throws Exception {
		boolean check = false;
		// When the extension is already present it is only logged, and false is returned.
		boolean isExtnAdded = isRatioOfDiscreteQuantityExtnAdded(wsContext, connection);
		if (isExtnAdded) {
			wsContext.getLogContext().println("Discrete Ratio Quantity Extenstion already added on the instance: " + NavBusUtil.getPIDFromNavBus(connection), XLogger.Level.ERROR);
		} else {
			addRatioOfDiscreteQuantityExtn(wsContext, connection);
			check = true;
		}
		return check;
	}

	/**
	 * To Check if the Ratio of Discrete Quantity Extension exists on the given connection
	 *
	 * @param WebServiceContext wsContext
	 * @param INavBusConnection connection
	 * @return boolean value => true -> if extension added on the connection
	 *         => false -> if extension not added on the connection
	 * @throws Exception
	 */

	public static boolean isRatioOfDiscreteQuantityExtnAdded(WebServiceContext wsContext, INavBusConnection connection) throws Exception {

		boolean isExtnAdded;
		int valueToCheck = 1;

		isExtnAdded = MBOMExtensionProvider.getMBOMExtensionItf().isRatioOfDiscreteQuantityExtnAdded(wsContext.getContext(), connection);
		return isExtnAdded;
	}

	/**
	 * To Add Ratio of Discrete Quantity Extension on the instance of the given connection
	 *
	 * @param WebServiceContext wsContext
	 * @param INavBusConnection connection
	 * @return void
	 * @throws Exception
	 */

	public static void addRatioOfDiscreteQuantityExtn(WebServiceContext wsContext, INavBusConnection connection) throws Exception {
		IMBOMExtensionMngt extensionProvider = MBOMExtensionProvider.getMBOMExtensionItf();
		extensionProvider.addRatioOfDiscreteQuantityExtn(wsContext.getContext(), connection);
	}
}
