package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import java.lang.invoke.MethodHandles;

/**
 * Holds the relation and type names used when navigating process, resource and product links, and
 * a record describing one resulting product.
 */
public class RelationNavUtilLWC {

	/**
	 * Resolved from the lookup class, so the value follows the class name if it is renamed or the
	 * line is copied elsewhere.
	 */
	private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();

	//tnr of type
	private static final String _typeCnxPrimaryCapableResource = "PrimaryCapableResource";
	private static final String _typeCnxSecondaryCapableResource = "SecondaryCandidateResourceLink";
	private static final String _typeCanidateResourceScopeLink = "CandidateResourceScopeLink";
	/**
	 * Same value as ImplementProcess, so the two names always match the same link type.
	 */
	private static final String _typeProcessImplementLink = "ProcessImplementLinkOcc";
	private static final String OriginateFrom = "HistorizationLinkRefRef";
	private static final String OriginOf = "HistorizationLinkRefRef_inverse";
	private static final String CapableResourceReference = "DELAsmProcessCanUseCnx";
	private static final String CapableResourceStructure = "CapableResourcesStructureLink";
	private static final String RealizedManufacturedItem = "ProcessImplementLink"; 
	private static final String RealizingResource = "SystemImplementLink_inverse";
	private static final String Output ="DELLmiProductionSystemOutputCnxToMBOM";
	private static final String TimeConstraint = "DELLmiTimeConstraintCnx";
	private static final String TimeConstraint_inverse = "DELLmiTimeConstraintCnx_inverse";
	private static final String ProductFlow ="DELLmiMaterialPathCnxCust";
	private static final String ProductFlow_inverse="DELLmiMaterialPathCnxCust_inverse";
	private static final String ImplementProcess = "ProcessImplementLinkOcc";
	private static final String CapableResourceInContext = "CandidateResourceLink";
	private static final String MfgResponsibility = "DELMfgResponsibilityCnx";
	private static final String RequirementHowToCnx = "PLMReqSpecifyHowToCnx";
	private static final String CapableResourceAssetsStructure = "DELAssetsStructureLink";

	/**
	 * Any of the three components may be null; only linkRelationInformation decides whether the
	 * result counts as having a value.
	 */
	private record ResultingProductInformation(INavBusObject dataMaterializationCnxs,LinkRelationInformation linkRelationInformation ,INavBusObject iNavBusObject){
		/**
		 * A result built from the object alone has no link relation information, so hasValue
		 * returns false for it.
		 */
		public ResultingProductInformation(INavBusObject object) {
			this(null, null, object);
		}
		// A result carries a value only when link relation information is present
		public boolean hasValue() {
			return linkRelationInformation != null;
		}
	};
}
