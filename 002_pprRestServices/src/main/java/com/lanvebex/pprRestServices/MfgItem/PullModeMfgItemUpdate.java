/*
 * Builds the MBOM update map for a pull-mode update of a manufacturing item root against its
 * product root. The constructor reads the roots and configuration filters from the
 * UpdateMBOMRestWSInputMap custom data of the web service context, which must be set before
 * construction. fetchPullModeMBOMChanges then runs one BI status computation, turns broken
 * manufacturing items into modify and delete entries and unassigned product instances into new
 * entries, and returns that map with the scoped sub-assemblies found not broken. Both passes write
 * into one shared map through the same MfgItemUpdateCommonUtil.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.BIComputationNew;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportUtils;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PullModeMfgItemUpdate {

	/**
	 * Root PIDs and configuration filters, overwritten by the constructor from the input map; they
	 * keep the BI query and the batched modify and delete calls on the same roots.
	 */
	private String _rootProductPID="";
	private String _rootMfgItemPID="";
	private String _engCfgFilter="";
	private String _mfgCfgFilter="";
	private WebServiceContext webServiceContext ;
	/**
	 * Resolves an instance's reference PID and reads that reference's type and
	 * isAnyGrandChildConsumed flag.
	 */
	private CustomCache _customCache;
	private MfgItemUpdateCommonUtil _mfgItemUpdateCommonUtil;
	
	@SuppressWarnings("unchecked")
	PullModeMfgItemUpdate( WebServiceContext wsContext ) {
		Map<String,Object> updateMBOMRestWSInputMap = (Map<String, Object>)wsContext.getCustomData("UpdateMBOMRestWSInputMap");

		this._rootProductPID      = (String)updateMBOMRestWSInputMap.get("rootProductID");
		this._rootMfgItemPID      = (String)updateMBOMRestWSInputMap.get("rootMfgItemID");
		this._engCfgFilter        = (String)updateMBOMRestWSInputMap.get("engConfigFilter");
		this._mfgCfgFilter        = (String)updateMBOMRestWSInputMap.get("mfgConfigFilter");
		this.webServiceContext = wsContext;
		this._customCache = new CustomCache( webServiceContext );
		// The helper is given the root manufacturing item PID, unlike the one PartialScopeUtil
		// builds.
		this._mfgItemUpdateCommonUtil = new MfgItemUpdateCommonUtil( this.webServiceContext , this._rootMfgItemPID);
	}



	/**
	 * Returns a map with "mbomUpdateMap" and "scopeGoodSubAssemblies" (sub-assembly key to its
	 * pointed path); modify and delete entries are added before new ones.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> fetchPullModeMBOMChanges(WebServiceContext webServiceContext) throws Exception {

		Map<String, Object> result = new HashMap<String, Object>();
		// Get BI status
		Map<String, Object> status = getBIStatus();

		HashMap<String , Object> mbomUpdateMap = new HashMap<String , Object> ();
		Map<String , Object> mfgItemsUpdateStatus = (Map<String , Object>)status.get("MfgItemsUpdateStatus");
		Map<String , Object> productsAssignmentStatus = (Map<String , Object>)status.get("ProductsAssignmentStatus");
		HashMap<String,String> scopeGoodSubAssemblies = new HashMap<String,String>();
		
		addModAndDelItemsToMbomUpdateMap(mbomUpdateMap,mfgItemsUpdateStatus ,scopeGoodSubAssemblies);
		addNewItemsToMbomUpdateMap(mbomUpdateMap,productsAssignmentStatus);
		result.put("mbomUpdateMap", mbomUpdateMap);
		result.put("scopeGoodSubAssemblies", scopeGoodSubAssemblies);
		return result;
	}


	/**
	 * Queries BI status for the single product root and manufacturing root with their
	 * configuration filters; roots are treated as broken, and scoped product sub-assemblies with
	 * no matching manufacturing sub-assembly in the MBOM are excluded.
	 */
	@SuppressWarnings({ "unchecked"})
	private Map<String, Object> getBIStatus() throws Exception {

		Map<String, Object> inMap = new HashMap<String, Object>();
		List<String> ebomIds =  new ArrayList<String>();
		ebomIds.add(_rootProductPID);
		
		List<String> mbomIds =  new ArrayList<String>();
		mbomIds.add(_rootMfgItemPID);
		
		Map<String, String> engConfigFilter = new HashMap<String, String>();
		engConfigFilter.put(_rootProductPID, _engCfgFilter);
		Map<String, String> mfgConfigFilter = new HashMap<String, String>();
		mfgConfigFilter.put(_rootMfgItemPID, _mfgCfgFilter);

		inMap.put("ebomIds", ebomIds);
		inMap.put("mbomIds", mbomIds);
		inMap.put("engConfigFilter", engConfigFilter);
		inMap.put("mfgConfigFilter", mfgConfigFilter);

		inMap.put("includeScopedSubAssemblies", false);
		inMap.put("absPrdOccPathForScopedSubAssemblies", true);
		inMap.put("areRootsBroken", true);
		
		Map<String,Object> updateMBOMRestWSInputMap = (Map<String, Object>)webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
		// creationOnly and excludeWIPProducts are unboxed straight from the input map, so both
		// must be present as booleans; with creationOnly set, fasteners and fastens are excluded
		// and not expanded.
		boolean creationOnly = (boolean)updateMBOMRestWSInputMap.get("creationOnly");
		
		if(creationOnly) {
			inMap.put("excludeFasteners", true);
			inMap.put("expandFasteners", false);
			inMap.put("excludeFastens", true);
			inMap.put("expandFastens", false);
		}
		
		// Manufacturing parts are expanded only when the environment variable
		// MFN_FastenUpdate_Revise_ImpactedMfgParts is exactly "1"; unset or any other value gives
		// false.
		inMap.put("expandMfgParts","1".equals(System.getenv("MFN_FastenUpdate_Revise_ImpactedMfgParts")));
		inMap.put("excludeScopedPrdSAsHavingNoRespMfgSAsInMBOM", true);
		inMap.put("excludeWIPProducts", (boolean)updateMBOMRestWSInputMap.get("excludeWIPProducts"));
		return new BIComputationNew( webServiceContext ).GetAllBIStatus(inMap);
	}

	// Extracts only the broken MfgItems from mfgItemsUpdateStatus (Mod when candidate
	// paths exist, Del otherwise) for building the mbom update map, and collects the
	// scoped sub-assemblies that are not broken
	@SuppressWarnings("unchecked")
	private void addModAndDelItemsToMbomUpdateMap( Map<String,Object> mbomUpdateMap , Map<String, Object> mfgItemsUpdateStatus, Map<String, String> scopeGoodSubAssemblies ) {

		// Broken items are collected here and sent in one batched call per kind after the loop.
		List<String> modifiedItems = new ArrayList<String>();
		List<String> deletedItems = new ArrayList<String>();

		for (String strKey : mfgItemsUpdateStatus.keySet()) {

			String instanceOrRefPOD = "";
			try {
			    
				instanceOrRefPOD = strKey;
				Map<String, Object> statusMap = (Map<String, Object>) mfgItemsUpdateStatus.get(strKey);

				
				// A non-broken assembly reference other than the root is recorded with its pointed
				// path as a scoped sub-assembly needing no update.
				if( statusMap.containsKey("isRef")  &&  !statusMap.containsKey("isBroken") && statusMap.containsKey("isAssembly") && !_rootMfgItemPID.equals(strKey) )
				{
					scopeGoodSubAssemblies.put(strKey, (String)statusMap.get("pointedPaths"));
					continue;
				}
				
				// All other references and every non-broken instance are skipped, so only broken
				// instances reach the modify-or-delete choice.
				if(statusMap.containsKey("isRef") || !statusMap.containsKey("isBroken")) {
					continue;
				}
				
				if (statusMap.containsKey("candidatePaths")) {
					/**
					 * This means ref updation is required
					 */
					modifiedItems.add(strKey);
				} else {

					String instPIDFromPath =(String )statusMap.get("pointedPaths");
					deletedItems.add(strKey);
				}
			} catch (Exception ex) {
				// On failure the error is reported under the last PID of the key's path, and that
				// PID gets an Ignore entry while the loop goes on.
				String shortId = CommonUtils.getLastPIDFromPath(instanceOrRefPOD);
				UpdateReportUtils.printExcepNAddErrToReportInfo_Mfg(webServiceContext, shortId, "", "MBOMMUpdateFail_GettingUpdateMap4ModDel",
						new String[] { instanceOrRefPOD }, ex);
				_mfgItemUpdateCommonUtil.addIgnoreOrErrorItemToMBOMUpdateMap(mbomUpdateMap, shortId, MfgItemConstants.UpdateAction.Ignore.name(), "", "");
			}

		}
		// The helper receives the whole status map plus the list of keys to act on.
		if (modifiedItems.size() > 0 && modifiedItems != null) {
			_mfgItemUpdateCommonUtil.addModItemToMbomUpdateMapWithBL(webServiceContext, _rootProductPID, _rootMfgItemPID,
					mbomUpdateMap, modifiedItems, mfgItemsUpdateStatus, null, null);
		}

		if (deletedItems.size() > 0 && deletedItems != null) {
			_mfgItemUpdateCommonUtil.addDelItemToMbomUpdateMapWithBL(webServiceContext, _rootProductPID, _rootMfgItemPID,
					mbomUpdateMap, deletedItems, mfgItemsUpdateStatus, null, null);
		}
	}

	/**
	 * Adds a new-item entry per product instance: references, reroute candidates, children of an
	 * intermediate scoped product and fastener instances are skipped; NotAssigned instances are
	 * added, NotAssignable ones only when no grandchild is consumed, and other statuses add
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	private void addNewItemsToMbomUpdateMap(Map<String,Object> mbomUpdateMap, Map<String, Object> productsAssignmentStatus) {
		for (String strKey : productsAssignmentStatus.keySet()) {
			try {
				Map<String, Object> statusMap = (Map<String, Object>) productsAssignmentStatus.get(strKey);
				if (statusMap.containsKey("isRef")) {
					continue;
				}
				if(_mfgItemUpdateCommonUtil.isInstancePartOfRerouteCandidates(strKey)) {					
					continue;
				}
				
				//skip if the instance is child of a intermediate scoped product
				if(_mfgItemUpdateCommonUtil.isInstanceChildOfAIntermediateScopedProduct(strKey)) {					
					continue;
				}
				
				// Keys are comma-separated occurrence paths whose last element is the instance
				// PID, e.g. "I1,I2,I3" gives "I3".
				String[] pathElements = strKey.split(",");
				String pidFromPath;
				pidFromPath = pathElements[pathElements.length-1];
				String refPID=_customCache.getRefPID(pidFromPath);
				String refType = _customCache.getAttributeValue(refPID, "type");
				// The type is read from the instance's reference, and instances whose reference
				// type belongs to FastenerInstance are skipped.
				if(TypesUtil.isGivenTypeBelongingToTargetType(webServiceContext , refType, "FastenerInstance") ) {
					continue;
				}

				String statusAttGrabbedFromBIHelper = (String)statusMap.get("status");
				if (MfgItemConstants.ProductStatus.NotAssignable.toString().equalsIgnoreCase(statusAttGrabbedFromBIHelper)) {
					boolean isAnyGrandChildConsumed = _customCache.getBooleanValue(refPID, "isAnyGrandChildConsumed");
					if (!isAnyGrandChildConsumed) {
						_mfgItemUpdateCommonUtil.addNewItemToMbomUpdateMapWithoutBL(mbomUpdateMap, strKey, null, null);
					}
				} else if (MfgItemConstants.ProductStatus.NotAssigned.toString().equalsIgnoreCase(statusAttGrabbedFromBIHelper)) {

					_mfgItemUpdateCommonUtil.addNewItemToMbomUpdateMapWithoutBL(mbomUpdateMap, strKey, null, null);
				}

			} catch (Exception e) {
				// A failure is reported against the full key and the loop moves on with nothing
				// added for that key.
				UpdateReportUtils.printExcepNAddErrToReportInfo_Prd(webServiceContext,
						strKey, "", "MBOMMUpdateFail_GettingUpdateMapForNew", new String[] { strKey },
						e);
			}
		}

	}
}
