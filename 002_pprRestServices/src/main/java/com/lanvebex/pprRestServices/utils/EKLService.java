package com.lanvebex.pprRestServices.utils;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.basicServicesClasses.GenericServiceImplementation;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.modeler.PLMxKEntityWrapper;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * This utility class is used to run EKL services required by the "CreateMBOM"
 * and "MbomUpdate" functionality.
 */
public class EKLService {

	/**
	 * WebServiceContext object associated with the web service call. We use this
	 * object to interact with the web service context.
	 */
	private WebServiceContext webServiceContext = null;

	/** Context to get BR services */
	private Context context = null;

	/** Role of user running the web services */
	private String userRole = null;

	/** Organization of user running the web services */
	private String userOrg = null;

	/** Project of user running the web services */
	private String userProj = null;

	/** Username of the user running the web services */
	private String currentOwner = null;

	/**
	 * Instance of EntityHandler class used to fetch required entities related to
	 * EKL.
	 */
	private EntityHandler entityHandler = null;

	/**
	 * Map that contains information whether a particular EKL Script or BL exists.
	 * If its status is false, then it was found not to exist.
	 */
	private Map<String, Boolean> map_BLExistenceInfo = null;

	/**
	 * Parameterised Constructor to set the class variables.
	 * 
	 * @param webServiceContextIn WebServiceContext object associated with the web
	 *                            service call.
	 */
	public EKLService(WebServiceContext webServiceContextIn) {
		// The constructor reads the context from this object, so a null webServiceContextIn throws
		// here before any field is set.
		this.webServiceContext = webServiceContextIn;
		this.context = webServiceContext.getContext();
		// The security context array is read at indexes 1 to 3 as role, organization and project,
		// so it must hold at least four entries.
		String[] userInfo = GenericServiceImplementation.getSecurityContext(context);
		this.userRole = userInfo[1];
		this.userOrg = userInfo[2];
		this.userProj = userInfo[3];
		this.currentOwner = context.getUser();
		this.entityHandler = new EntityHandler(webServiceContext);
		this.map_BLExistenceInfo = new HashMap<String, Boolean>();
		// Only these three BL names are seeded; passing any other name to doesGivenBLScriptExist
		// or getMbomUpdateUserChoiceFromEKL unboxes a null Boolean and throws
		// NullPointerException.
		this.map_BLExistenceInfo.put("MfgItemInstantiationActionBL", true);
		this.map_BLExistenceInfo.put("BLWeb_MbomUpdateRerouteOptions", true);
		this.map_BLExistenceInfo.put("BLWeb_MbomUpdateDeleteOptions", true);
	}

	/**
	 * This method checks if EKL script "MfgItemInstantiationActionBL" required by
	 * the "CreateMBOM" functionality is still considered available.
	 * 
	 * @return false, if the script was found not to exist.
	 */
	public boolean isCreateMBOM_EKLAvailable() {
		// Stays true until a run returns -2 for this script; the flag never turns back to true for
		// the life of this object.
		return this.map_BLExistenceInfo.get("MfgItemInstantiationActionBL");
	}

	/**
	 * This method runs the given EKL Script or Business Logic on the given entity
	 * to find out whether it exists.
	 * 
	 * @param blName   EKL Script or BL name.
	 * @param entityId ID of the entity the BL is run on.
	 * @return true, if the BL run returned -1.
	 */	
	public Boolean doesGivenBLScriptExist(String blName, String entityId) {

		System.out.println(String.format("Entering doesGivenBLScriptExist(%s)", blName));

		Boolean retVal = false;

		// A BL already marked missing is not run again, so the method returns false at once
		// without contacting the BR services.
		if (this.map_BLExistenceInfo.get(blName)) {
			IKweInstance wrappedSourceInstance = KweInterfacesServices.getBRServices().generateContext(this.context,
					entityId, blName, this.currentOwner, this.userRole, this.userProj, this.userOrg);

			PLMxKEntityWrapper rootProdWrapper = null;
			// -2 is the starting value, so if the wrapper cannot be built or execution throws, res
			// keeps -2 and the BL is marked missing.
			int res = -2;
			try {
				PLMxEntityDef rootProductEntityDef = this.entityHandler.openNGetEntity(entityId);
				rootProdWrapper = new PLMxKEntityWrapper(this.context, rootProductEntityDef);
			} catch (Exception e) {
				// A failure to open the entity is only reported as a warning; the method then
				// returns false without changing the cached existence flag.
				UpdateReportUtils.printExcepNAddToGlobalReportWarnList(this.webServiceContext,
						"UpdateWarning_BLEntityWrapperCreationFailed", new String[] { blName }, e);
			}

			if (rootProdWrapper != null) {
				try {
					res = KweInterfacesServices.getBRServices().executeComputationService(this.context, blName,
							rootProdWrapper, wrappedSourceInstance);
				} catch (Exception e) {
					UpdateReportUtils.printExcepNAddToGlobalReportWarnList(this.webServiceContext,
							"UpdateWarning_BLFindingFailed", new String[] { blName }, e);
				}
				// -3 and -2 both mark the BL missing for later calls on this object; any other
				// code except -1 returns false but leaves the flag unchanged.
				if (res == -3 || res == -2) {
					this.map_BLExistenceInfo.put(blName, false);
					retVal = false;
				} else if (res == -1) {
					retVal = true;
				}
			}
		}

		System.out.println(String.format("Leaving doesGivenBLScriptExist(%s) with value %B", blName, retVal));
		return retVal;
	}

	/**
	 * Helper method to run EKL script "MfgItemInstantiationActionBL" used by the
	 * "CreateMBOM" functionality.
	 * 
	 * @param contextId       ID of the entity the EKL context is generated for.
	 * @param defaultTargetId ID of the default target Manufacturing Item.
	 * @param occPaths        List of Occurrence Paths to be instantiated.
	 * @param topRootId       ID of the top root Manufacturing Item, may be null.
	 * @return Object of EKLOutputInfo class.
	 * @throws Exception If any error occurs during EKL script execution.
	 */
	public EKLOutputInfo runEKLScript_ForCreateMBOM(String contextId, String defaultTargetId, List<String> occPaths,
			String topRootId) throws Exception {
		// Returned as is when the script is already marked missing, together with a null instance,
		// so callers must check res before reading the output.
		int res = -2;
		IKweInstance wrappedSourceInstance = null;
		if (this.map_BLExistenceInfo.get("MfgItemInstantiationActionBL")) {

			wrappedSourceInstance = KweInterfacesServices.getBRServices().generateContext(this.context,
					contextId, "MfgItemInstantiationActionBL", this.currentOwner, this.userRole, this.userProj,
					this.userOrg);

			// Occurrence paths are resolved before the attributes are added; an unresolved path is
			// mapped to null rather than dropped.
			Map<String, IKweValue> occPath_EntityDefMap = getIKweOccPathEntityMap(occPaths);

			IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("OccurrencesMap",
					kweDico.findType(this.context, "VolatileInstance"));
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("defaultTargetMfgItem",
					kweDico.findType(this.context, "DatabaseObjectType"));
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("OccurrencesInstantiationInfo",
					kweDico.findType(this.context, "VolatileInstance"));
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("topRootMfgItem",
					kweDico.findType(this.context, "DatabaseObjectType"));

			// The occurrence map is wrapped in a VolatileInstance value because the OccurrencesMap
			// attribute was declared with that type.
			IKweInstance kweIstance = KweInterfacesServices.getKweValueFactory().createInstanceFromType(this.context,
					kweDico.findType(this.context, "VolatileInstance"), occPath_EntityDefMap);
			IKweValue kValue = KweInterfacesServices.getKweValueFactory().createValueFromInstance(this.context,
					kweIstance);
			wrappedSourceInstance.setValue(this.context, "OccurrencesMap", kValue);

			PLMxEntityDef wrappedEntity = this.entityHandler.openNGetEntity(defaultTargetId);
			IKweValue defaultTargetMfgItemValue = OpeningFunctionServices
					.convertPLMxEntityDefToIKweValue(this.context, KweInterfacesServices.getKweValueFactory(), wrappedEntity);
			wrappedSourceInstance.setValue(this.context, "defaultTargetMfgItem", defaultTargetMfgItemValue);

			// topRootMfgItem is declared in every case but only set when an ID is given, so the
			// script sees it unset when topRootId is null.
			if (null != topRootId) {
				PLMxEntityDef topRootEntity = this.entityHandler.openNGetEntity(topRootId);
				IKweValue topRootInstValue = OpeningFunctionServices
						.convertPLMxEntityDefToIKweValue(this.context, KweInterfacesServices.getKweValueFactory(), topRootEntity);
				wrappedSourceInstance.setValue(this.context, "topRootMfgItem", topRootInstValue);
			}

			// The script runs on the default target Mfg Item's instance value rather than on the
			// context entity given by contextId.
			res = KweInterfacesServices.getBRServices().executeComputationService(this.context,
					"MfgItemInstantiationActionBL", defaultTargetMfgItemValue.instanceValue(),
					wrappedSourceInstance);

			// Only -2 marks this script missing here; unlike doesGivenBLScriptExist, -3 does not.
			if (-2 == res) {
				this.map_BLExistenceInfo.put("MfgItemInstantiationActionBL", false);
			}

		}

		return new EKLOutputInfo(res, wrappedSourceInstance);
	}

	/**
	 * This method is used to get the PID of a PLMxEntityDef object held by an
	 * attribute of the IKweInstance.
	 * 
	 * @param outputInst          IKweInstance of BL output.
	 * @param attributeInBLScript Name of the attribute holding the entity.
	 * @return String object containing the PID.
	 * @throws Exception If the attribute value can't be read or converted.
	 */
	public String fetchEntityID(IKweInstance outputInst, String attributeInBLScript) throws Exception {
		// The attribute must hold an entity instance; the PLMID of that entity is converted to a
		// PID before being returned.
		return AdvancedNavUtil.getPIDfromPLMID(OpeningFunctionServices
				.convertIKweInstanceToPLMxEntityDef(outputInst.getValue(context, attributeInBLScript).instanceValue())
				.getPLMIdentifier());
	}

	/**
	 * This method runs the corresponding EKL Script based on the parameter blName
	 * to get user choice in MbomUpdate command.
	 * 
	 * @param blName
	 *            Name of the EKL Script/BL to be executed.
	 * @param rootProductId
	 *            Root Product Reference ID for the corresponding MBOM
	 *            structure/Operation.
	 * @param rootMfgItemId
	 *            Root Mfg Item ID.
	 * @param mfgInstPids
	 *            List of Manufacturing Instances going to be updated.
	 * @param ptdOccPaths
	 *            List of Manufacturing Instances Occurrence Paths w.r.t to root
	 *            Product.
	 * @param candOccPaths
	 *            List of candidate Occurrence Paths w.r.t to root Product.
	 * @throws Exception Exception in BL execution.
	 * @return EKLOutputInfo object.
	 */
	public EKLOutputInfo getMbomUpdateUserChoiceFromEKL(String blName, String rootProductId, String rootMfgItemId,
			List<String> mfgInstPids, List<String> ptdOccPaths, List<String> candOccPaths) throws Exception {

		final String MEMBER_FUNC_NAME = "getMbomUpdateUserChoiceFromEKL";
		LogContext logContext = this.webServiceContext.getLogContext();
		logContext.println(String.format("Entering getMbomUpdateUserChoiceFromBL(%s)", blName));
		System.out.println(String.format("Entering %s(%s)", MEMBER_FUNC_NAME, blName));
		String logPrefix = String.format("%s:: ", MEMBER_FUNC_NAME);

		int res = -2;
		IKweInstance ekFuncOutput = null;
		// A BL already marked missing returns -2 with a null instance, before any entity is
		// opened.
		if (!this.map_BLExistenceInfo.get(blName)) {
			return new EKLOutputInfo(res, ekFuncOutput);
		}

		// Get root Product and root Mfg Item details.
		PLMxEntityDef rootProdEntity = this.entityHandler.openNGetEntity(rootProductId);
		// Both roots are opened before anything else, so an invalid ID throws here before the BR
		// context is generated.
		PLMxEntityDef rootMfgItemEntity = this.entityHandler.openNGetEntity(rootMfgItemId);

		Map<String, IKweValue> mfgInstPID_IKweEntityMap = getIKweInstancesEntityMap(mfgInstPids);
		Map<String, IKweValue> ptdOccPath_IKweEntityMap = getIKweOccPathEntityMap(ptdOccPaths);
		Map<String, IKweValue> candOccPath_IKweEntityMap = null;

		// Candidate paths are resolved only for the reroute BL; for any other BL, candOccPaths is
		// never read and may be null.
		if (blName.equalsIgnoreCase("BLWeb_MbomUpdateRerouteOptions")) {
			candOccPath_IKweEntityMap = getIKweOccPathEntityMap(candOccPaths);
		}

		logContext.println(logPrefix + "mfgInstPID_IKweEntityMap: " + mfgInstPID_IKweEntityMap);
		logContext.println(logPrefix + "ptdOccPath_IKweEntityMap: " + ptdOccPath_IKweEntityMap);
		logContext.println(logPrefix + "candOccPath_IKweEntityMap: " + candOccPath_IKweEntityMap);

		System.out.println(logPrefix + "mfgInstPID_IKweEntityMap: " + mfgInstPID_IKweEntityMap);
		System.out.println(logPrefix + "ptdOccPath_IKweEntityMap: " + ptdOccPath_IKweEntityMap);
		System.out.println(logPrefix + "candOccPath_IKweEntityMap: " + candOccPath_IKweEntityMap);

		PLMxKEntityWrapper rootMfgItemWrapper = new PLMxKEntityWrapper(this.context, rootMfgItemEntity);

		// Create wrapped instance for EKL script
		IKweInstance wrappedSourceInstance = KweInterfacesServices.getBRServices().generateContext(this.context,
				mfgInstPids.get(0), blName, this.currentOwner, this.userRole, this.userProj, this.userOrg);

		// Adding all required attributes for EKL script
		IKweDictionary kweDico = KweInterfacesServices.getKweDictionary();
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("RootProduct",
				kweDico.findType(this.context, "DatabaseObjectType"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("RootMfgItem",
				kweDico.findType(this.context, "DatabaseObjectType"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("PointedOccPathList",
				kweDico.findType(this.context, "List"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("MfgInstPIDList",
				kweDico.findType(this.context, "List"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("MfgInstanceEntityMap",
				kweDico.findType(this.context, "VolatileInstance"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("PointedOccEntityMap",
				kweDico.findType(this.context, "VolatileInstance"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("RerouteChoice",
				kweDico.findType(this.context, "List"));
		((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("DeleteChoice",
				kweDico.findType(this.context, "List"));

		// Populating EKL attributes
		IKweValue rootProdValue = OpeningFunctionServices.convertObjectToIKweValue(this.context,
				KweInterfacesServices.getKweValueFactory(), rootProdEntity);
		wrappedSourceInstance.setValue(this.context, "RootProduct", rootProdValue);

		IKweValue rootMfgItemValue = OpeningFunctionServices.convertObjectToIKweValue(this.context,
				KweInterfacesServices.getKweValueFactory(), rootMfgItemEntity);
		wrappedSourceInstance.setValue(this.context, "RootMfgItem", rootMfgItemValue);

		IKweValue mfgInstPids_IKweValue = OpeningFunctionServices.convertObjectToIKweValue(this.context,
				KweInterfacesServices.getKweValueFactory(), mfgInstPids);
		wrappedSourceInstance.setValue(this.context, "MfgInstPIDList", mfgInstPids_IKweValue);

		IKweValue ptdOccPath_IKweValue = OpeningFunctionServices.convertObjectToIKweValue(this.context,
				KweInterfacesServices.getKweValueFactory(), ptdOccPaths);
		wrappedSourceInstance.setValue(this.context, "PointedOccPathList", ptdOccPath_IKweValue);

		IKweInstance kweIstance = KweInterfacesServices.getKweValueFactory().createInstanceFromType(this.context,
				kweDico.findType(this.context, "VolatileInstance"), mfgInstPID_IKweEntityMap);
		IKweValue kValue = KweInterfacesServices.getKweValueFactory().createValueFromInstance(this.context, kweIstance);
		wrappedSourceInstance.setValue(this.context, "MfgInstanceEntityMap", kValue);

		kweIstance = KweInterfacesServices.getKweValueFactory().createInstanceFromType(this.context,
				kweDico.findType(this.context, "VolatileInstance"), ptdOccPath_IKweEntityMap);
		kValue = KweInterfacesServices.getKweValueFactory().createValueFromInstance(this.context, kweIstance);
		wrappedSourceInstance.setValue(this.context, "PointedOccEntityMap", kValue);

		// The candidate attributes are declared only for the reroute BL, so scripts run with other
		// names never see them.
		if (blName.equalsIgnoreCase("BLWeb_MbomUpdateRerouteOptions")) {
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("CandidateOccPathList",
					kweDico.findType(this.context, "List"));
			((IKweDynamicAttributes) wrappedSourceInstance).addAttribute("CandidateOccEntityMap",
					kweDico.findType(this.context, "VolatileInstance"));

			IKweValue candOccPath_IKweValue = OpeningFunctionServices.convertObjectToIKweValue(this.context,
					KweInterfacesServices.getKweValueFactory(), candOccPaths);
			wrappedSourceInstance.setValue(this.context, "CandidateOccPathList", candOccPath_IKweValue);

			kweIstance = KweInterfacesServices.getKweValueFactory().createInstanceFromType(this.context,
					kweDico.findType(this.context, "VolatileInstance"), candOccPath_IKweEntityMap);
			kValue = KweInterfacesServices.getKweValueFactory().createValueFromInstance(this.context, kweIstance);
			wrappedSourceInstance.setValue(this.context, "CandidateOccEntityMap", kValue);
		}

		logContext.println(logPrefix + "BL execution started...");

		System.out.println(logPrefix + "BL execution started...");

		res = KweInterfacesServices.getBRServices().executeComputationService(this.context, blName, rootMfgItemWrapper,
				wrappedSourceInstance);

		logContext.println(logPrefix + "BL execution ended...");

		System.out.println(logPrefix + "BL execution ended...");

		// Only -2 marks the BL missing; the output instance is returned whatever the result code,
		// so callers decide from res.
		if (-2 == res) {
			this.map_BLExistenceInfo.put(blName, false);
		}

		logContext.println(String.format("Leaving %s(%s) with res %d", MEMBER_FUNC_NAME, blName, res));

		System.out.println(String.format("Leaving %s(%s) with res %d", MEMBER_FUNC_NAME, blName, res));

		return new EKLOutputInfo(res, wrappedSourceInstance);
	}

	/**
	 * Helper method to get a Map of Manufacturing Instance PID and the corresponding
	 * entity as IKweValue.
	 * 
	 * @param mfgInstanceIDs List of Manufacturing Instance PIDs.
	 * @return Map containing Manufacturing Instance PID mapped to the IKweValue of
	 *         its PLMxEntityDef object.
	 * @throws Exception Error opening entities during execution.
	 */
	private Map<String, IKweValue> getIKweInstancesEntityMap(List<String> mfgInstanceIDs) throws Exception {
		// PIDs whose PLMID lookup fails are left out of the returned map rather than mapped to
		// null.
		List<String> mfgInstancePLMIDs = this.entityHandler.getPLMIDs(mfgInstanceIDs).getPlmids();

		Map<String, PLMxEntityDef> plExtractedEntitiesDef = this.entityHandler.openNGetEntities(mfgInstancePLMIDs);
		Map<String, IKweValue> IKweInstancesMap = new HashMap<String, IKweValue>();

		for (String mfgInstPLMID : mfgInstancePLMIDs) {
			// Map keys are PIDs taken back from the PLMIDs, so duplicate PIDs in the input
			// collapse into one entry.
			IKweInstancesMap.put(PLMIDUtil.getPID(mfgInstPLMID), OpeningFunctionServices.convertObjectToIKweValue(
					this.context, KweInterfacesServices.getKweValueFactory(), plExtractedEntitiesDef.get(mfgInstPLMID)));
		}

		return IKweInstancesMap;
	}

	/**
	 * Helper method to get a Map of Occurrence Path and the corresponding
	 * PLMxEntityDef list as IKweValue.
	 * 
	 * @param occPaths List of Occurrence Paths.
	 * @return Map containing Occurrence Path mapped to the IKweValue of its
	 *         PLMxEntityDef list, or to null if the path could not be resolved.
	 * @throws Exception Error opening entities during execution.
	 */
	private Map<String, IKweValue> getIKweOccPathEntityMap(List<String> occPaths) throws Exception {
		Map<String, IKweValue> occPathEntityDefMap = new HashMap<String, IKweValue>();

		// PLMIDs are looked up once for all paths and the entities opened in a single batch, then
		// each path is rebuilt from that batch.
		PLMIDOutputInfo plmidOutputInfo = this.entityHandler.getPLMIDsOfInstsInGivenOccPaths(occPaths);
		List<String> plmIDList = plmidOutputInfo.getPlmids();
		List<String> failedOccPaths = plmidOutputInfo.getBrokenPIDsOrOccPaths();
		Map<String, PLMxEntityDef> plExtractedEntitiesDef = this.entityHandler.openNGetEntities(plmIDList);

		for (String occPath : occPaths) {
			if (failedOccPaths.contains(occPath)) {
				occPathEntityDefMap.put(occPath, null);
			} else {
				// An occurrence path is a comma-separated list of instance PIDs; the entity list
				// keeps that order, e.g. "a,b" gives [entity(a), entity(b)].
				String[] instPIDsInOccPath = occPath.split(",");

				List<PLMxEntityDef> plmxEntityDefList = new ArrayList<PLMxEntityDef>();
				for (String instPID : instPIDsInOccPath) {
					// getPLMID returns cached values filled by the lookup above, so this does not
					// query the session again for resolved paths.
					plmxEntityDefList.add(plExtractedEntitiesDef.get(this.entityHandler.getPLMID(instPID)));
				}

				occPathEntityDefMap.put(occPath, OpeningFunctionServices.convertObjectToIKweValue(this.context,
						KweInterfacesServices.getKweValueFactory(), plmxEntityDefList));
			}
		}

		return occPathEntityDefMap;
	}
}
