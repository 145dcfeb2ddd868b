/*
 * Turns the grouped consumption items of change-action log events into MBOM update maps.
 * getMbomUpdateMapforNewAdds handles only create-instance events. Fastener consumptions go through
 * processNewFastener into a nested "fastenUpdateMap", together with the items implementing each
 * joined part; all other items go into a flat map keyed by candidate path. getMbomUpdateMap stores
 * the root PIDs, then processCAMbomConsumptionItems handles the delete, config-delete, replace,
 * evolve, configured-move and reroute-IL groups in that fixed order. It returns the inherited
 * _mbomUpdateMap, with _fastenUpdateMap nested under "fastenUpdateMap" when that map is non-empty.
 * Report entries for changed items are collected in mfgItemsUpdateReportInfo when that map is
 * present.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions.ProductConsumption;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.AggByPath;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance keeps state across calls: the delete de-duplication list and the inherited update
 * maps. Use a fresh instance for each independent update.
 */
public class CABasedUpdt2_BuildUpdateMap extends CABasedUpdateBase {

	/**
	 * Holds keys built from a product instance LID and an implementing mfg item instance PID. It
	 * is only read and written by findDelItemNAddToMbomUpdateMap and is never cleared, so a pair
	 * handled once is skipped for the rest of this object's life.
	 */
	private List<String> _listOfProcessedPrdOccPathPIDNMfgInstPIDs = null;

	/**
	 * The de-duplication list starts empty here, so the delete handlers can add to it without a
	 * null check.
	 */
	public CABasedUpdt2_BuildUpdateMap(WebServiceContext context, MfgItemUtil mfgItemUtil, String mbomUpdateMode) {
		super(context,mfgItemUtil,mbomUpdateMode);
		_listOfProcessedPrdOccPathPIDNMfgInstPIDs = new ArrayList<>();
	}

	/**
	 * Builds the update map for the create-instance events: regular items are added by their candidate path,
	 * fastener items are collected under "fastenUpdateMap". The new items are also merged into the given map.
	 */
	public Map<String,Object> getMbomUpdateMapforNewAdds(ScopedMbomCtx scopedCtx,
			GroupedCAMbomConsumptionItems caMbomConsmptnItems, Map<String, Object> mbomUpdateMapContainingOnlyNewAdds) throws Exception {

		// Holds only the items found in this call and is what gets returned. The caller's map is a
		// separate accumulator that may already hold entries from earlier calls.
		final Map<String, Object> newItemToMbomUpdateMap = new HashMap<String, Object>();
		Map<String, Object> newItemMap = new HashMap<String, Object>();
		Map<String, Object> fastenItemMap = new HashMap<String, Object>();
		// Only create-instance events are read here. getMbomUpdateMap does not process this event
		// type, so new adds reach an update map only through this method.
		List<CAMbomConsumptionItem> list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.CreateInstance);

		for (int i=0; i < list.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = list.get(i);

			// Despite its name, this holds the candidate product's instance PID. It is used only
			// in the log line.
			String prdRefLID = current_CAMbomConsumptionItem.getCandidatePrd().instance().pid();
			logContext.println("Processing createEvent-" + (i+1) + " for: " + prdRefLID);

			ProductConsumption prdCnsmption = current_CAMbomConsumptionItem.getPrdConsumption();
			// Fastener consumptions carry the parts they join, so they need the nested fastener
			// map and cannot be keyed by a single candidate path.
			final boolean isFastenItem = prdCnsmption.isFastenConsumption();

			if (isFastenItem) {
				// The scoped mfg and product reference PIDs act as roots when processNewFastener
				// looks up the consumptions of each joining part.
				processNewFastener(fastenItemMap, scopedCtx.getScopedMfgRef().pid(), scopedCtx.getScopedPrdRef().pid(), current_CAMbomConsumptionItem);
			} else {
				String candComposedOccPidPath = current_CAMbomConsumptionItem.getCandidatePrd().getOccPIDPath().getPathAsString();
				String activityORPathID = current_CAMbomConsumptionItem.caLogEvent().getRealizedActivityORFlowdownPathPID();
				// A regular new item is keyed by its candidate occurrence PID path and tagged with
				// the realized activity or flowdown path PID. If two events share a candidate
				// path, the later event's entry can replace the earlier one.
				_mfgItemUpdateCommonUtil.addNewItemToMbomUpdateMapWithoutBL(newItemMap, candComposedOccPidPath, activityORPathID, null);
			}
		}

		// putAll is flat, so a key already present in the caller's accumulator is overwritten by
		// this call's entry.
		if (newItemMap.size() > 0) {
			newItemToMbomUpdateMap.putAll(newItemMap);
			mbomUpdateMapContainingOnlyNewAdds.putAll(newItemMap);
		}

		if (fastenItemMap.size() > 0) {
			// Each map gets its own copy of the fastener entries. Because of this, a later call
			// that merges more entries into the accumulator's "fastenUpdateMap" does not change a
			// map already returned to a caller.
			newItemToMbomUpdateMap.put("fastenUpdateMap", new HashMap<>(fastenItemMap));
			// also collect them in mbomUpdateMapContainingOnlyNewAdds
			if (mbomUpdateMapContainingOnlyNewAdds.containsKey("fastenUpdateMap"))
				((Map<String, Object>)mbomUpdateMapContainingOnlyNewAdds.get("fastenUpdateMap")).putAll(fastenItemMap);
			else
				mbomUpdateMapContainingOnlyNewAdds.put("fastenUpdateMap", new HashMap<>(fastenItemMap));
		}

		// This map is empty when the event list is empty.
		return newItemToMbomUpdateMap;
	}
	/**
	 * Adds a newly created fastener item to the fasten item map, together with the items implementing
	 * each of the parts joined by the fastener.
	 * @param fastenItemMap
	 * @param rootMfgItemPID
	 * @param rootProductPID
	 * @param current_CAMbomConsumptionItem
	 * @throws Exception
	 */
	private void processNewFastener(Map<String, Object> fastenItemMap, final String rootMfgItemPID, final String rootProductPID,
			CAMbomConsumptionItem current_CAMbomConsumptionItem) throws Exception {

		// One ProductConsumption supplies the implemented path, the candidate path, the
		// implementing fastener item and the list of joined parts.
		ProductConsumption implementedProdCnsmpt = current_CAMbomConsumptionItem.getPrdConsumption(); //config of implemented prd

		String realizedActivityORPathPID = current_CAMbomConsumptionItem.caLogEvent().getRealizedActivityORFlowdownPathPID();

		// The implemented path is the product the fastener pointed at. The value named
		// originalImplementedPrdRef is actually the candidate occurrence path. It is used both as
		// the "candidatePath" of every entry built below and as the report's new implemented path.
		String originalImplementedOccPidPath = implementedProdCnsmpt.getImplementedPrd().getOccPIDPath().getPathAsString();
		String originalImplementedPrdRef = implementedProdCnsmpt.getCandidatePrd().getOccPIDPath().getPathAsString();

		// The fastener's own mfg item instance PID is the key of its map entry. It is also passed
		// as the owning fastener for every joining-part entry.
		String actualImplementingFastenerItem = implementedProdCnsmpt.getImplementingMfgItem().instance().pid();

		// The aggregated-by path is assembled from the implementing item's RIR path. Its reference
		// PIDs and instance PIDs come from that path, and the instance LIDs are resolved from the
		// instance PIDs.
		List<String> implementingAggByRefPIDs = implementedProdCnsmpt.getImplementingMfgItem().getRirPath().getPathRefPIDs();
		List<String> implementingAggByPIDs = implementedProdCnsmpt.getImplementingMfgItem().getRirPath().getPathInstPIDs();
		List<String> implementingAggByLIDs = AttributesUtilLWC.getInstLIDs(webServiceContext, implementingAggByPIDs);

		final AggByPath fastener_implemented_aggByPath = new AggByPath(implementingAggByRefPIDs, implementingAggByPIDs, implementingAggByLIDs, true);

		Map<String, Object> newItem_fastenerORMfgPartItemInfoMap_prd = getFastenORMfgPartInfoMap(originalImplementedPrdRef,
				implementedProdCnsmpt, fastener_implemented_aggByPath, realizedActivityORPathPID);
		// The fastener PID is passed both as the item and as the owning fastener, because this
		// entry is the fastener itself.
		_mfgItemUpdateCommonUtil.addNewFastenerItemToMbomUpdateMapWithoutBL(fastenItemMap, actualImplementingFastenerItem, newItem_fastenerORMfgPartItemInfoMap_prd, realizedActivityORPathPID, actualImplementingFastenerItem);

		// Also put in mfgItemsUpdateReportInfo
		if(mfgItemsUpdateReportInfo != null) {
			Map<String, Object> mfgItemInfoMap = new HashMap<String, Object>();
			mfgItemInfoMap.put(UpdateReportConstants.OldImplementingInstPID, actualImplementingFastenerItem);
			mfgItemInfoMap.put(UpdateReportConstants.OldImplementedOccPath, originalImplementedOccPidPath);
			mfgItemInfoMap.put(UpdateReportConstants.NewImplementedOccPath, originalImplementedPrdRef);
			mfgItemInfoMap.put("ImplementedChange", UpdateReportConstants.ImplementedChange.Create);
			mfgItemInfoMap.put("isFastenItem", true);
			mfgItemInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, realizedActivityORPathPID);
			mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(actualImplementingFastenerItem, realizedActivityORPathPID),
					updateReportHelper.getReportInfo(mfgItemInfoMap));
		}

		List<String> joiningParts = implementedProdCnsmpt.getPartsInstancePIDsJoiningByFastener();
		// Parts are numbered from 1, so for three joining parts prdCounter becomes "1", "2" and
		// "3" in list order.
		for(int i = 0; i < joiningParts.size(); i++) {
			Integer counter = i + 1;

			String joiningPartInstPID = joiningParts.get(i);

			// A failure for one joining part is only printed. The loop then moves on, so the other
			// parts and the fastener entry already added are kept.
			try {
				Map<String, String> joiningPrdNavInfo = new HashMap<>();
				Map<String, String> joiningPartInstLIDMap = AttributesUtilLWC.getInstLIDsMap(webServiceContext, Arrays.asList(joiningPartInstPID));

				// A single navigation lookup gives the instance's type, and getTo gives its
				// reference. That reference PID is then resolved to its LID.
				INavBusConnection joiningPrdInfoNavObj = NavBusUtil.getNavBusConnectionFromPID(webServiceContext, joiningPartInstPID);
				String joiningPrdInstType = NavBusUtil.getTypeFromNavBus(joiningPrdInfoNavObj);
				String joiningPrdRefPID = NavBusUtil.getPIDFromNavBus(joiningPrdInfoNavObj.getTo());
				Map<String, String> joiningPrdRefLIDMap = AttributesUtilLWC.getRefLIDsMap(webServiceContext,Arrays.asList(joiningPrdRefPID));
				joiningPrdNavInfo.put("prdInstPID", joiningPartInstPID);
				joiningPrdNavInfo.put("prdInstType", joiningPrdInstType);
				joiningPrdNavInfo.put("prdInstLID", joiningPartInstLIDMap.get(joiningPartInstPID));
				joiningPrdNavInfo.put("prdRefPID", joiningPrdRefPID);
				joiningPrdNavInfo.put("prdRefLID", joiningPrdRefLIDMap.get(joiningPrdRefPID));
				joiningPrdNavInfo.put("prdTitle", _customCache.getInstTitleWithRefTitleNRev(joiningPartInstPID));
				joiningPrdNavInfo.put("prdCounter", counter.toString());

				// Finds where this joining part is consumed under the root product and root mfg
				// item, using the configuration filter and the "joiningPartInst" mode with the
				// navigation info built above.
				List<ProductConsumption> prdCnsmptions_joiningPart = MfgItemPathUtil.getProductConsumption(webServiceContext, rootProductPID, rootMfgItemPID, _mfgCfgFilter ,
						 joiningPrdNavInfo, "joiningPartInst");
				// A null result adds nothing for this part. Each consumption that is returned adds
				// one entry keyed by its implementing mfg item PID.
				if(prdCnsmptions_joiningPart != null) {
					for(ProductConsumption temp_prdCnsmptions_joiningPart : prdCnsmptions_joiningPart) {

						final String dummyJoiningPartMfgItemPID1 = temp_prdCnsmptions_joiningPart.getImplementingMfgItem().instance().pid();

						List<String> dummyJoiningPartAggByRefPIDs1 = temp_prdCnsmptions_joiningPart.getImplementingMfgItem().getRirPath().getPathRefPIDs();
						List<String> dummyJoiningPartAggByPIDs1 = temp_prdCnsmptions_joiningPart.getImplementingMfgItem().getRirPath().getPathInstPIDs();
						List<String> dummyJoiningPartAggByLIDs1 = AttributesUtilLWC.getInstLIDs(webServiceContext, dummyJoiningPartAggByPIDs1);
						final AggByPath dummyJoiningPart_implemented_aggByPath1 = new AggByPath(dummyJoiningPartAggByRefPIDs1, dummyJoiningPartAggByPIDs1, dummyJoiningPartAggByLIDs1, true);

						// The fastener's candidate path is passed, not the joining part's. This is
						// how each part entry is tied to the fastener that joins it.
						Map<String, Object> newItem_fastenerORMfgPartItemInfoMap_prd1  = getFastenORMfgPartInfoMap(originalImplementedPrdRef,
								temp_prdCnsmptions_joiningPart, dummyJoiningPart_implemented_aggByPath1, realizedActivityORPathPID);

						_mfgItemUpdateCommonUtil.addNewFastenerItemToMbomUpdateMapWithoutBL(fastenItemMap, dummyJoiningPartMfgItemPID1, newItem_fastenerORMfgPartItemInfoMap_prd1,
								realizedActivityORPathPID, actualImplementingFastenerItem);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Builds the entry description for a fastener or a joined part. pointedPaths is the
	 * implemented product's occurrence PID path, and candidatePath is whatever path the caller
	 * gives. The isProvide, isFasten, isMfgPart and isRemoveMaterial flags are all read from the
	 * cache using the implementing mfg item's reference PID.
	 */
	private Map<String,Object>  getFastenORMfgPartInfoMap(String candComposedOccPathPIDs,
			ProductConsumption current_CAMbomConsumptionItem, AggByPath fastener_implemented_aggByPath, final String activityORPathPID) throws Exception{
		boolean isFasten;
		boolean isRemoveMaterial;
		boolean isMfgPart;
		Map<String,Object> newItem_fastenerORMfgPartItemInfoMap_prd = new HashMap<String, Object> ();
		String prduct_pointedPrdRef = current_CAMbomConsumptionItem.getImplementingMfgItem().reference().pid();
		String candComposedOccPIDPath = current_CAMbomConsumptionItem.getImplementedPrd().getOccPIDPath().getPathAsString();
		newItem_fastenerORMfgPartItemInfoMap_prd.put("pointedPaths", candComposedOccPIDPath);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("candidatePath", candComposedOccPathPIDs);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("isInstanceOf", current_CAMbomConsumptionItem.getImplementingMfgItem().reference().pid());
		newItem_fastenerORMfgPartItemInfoMap_prd.put("instanceLID", current_CAMbomConsumptionItem.getImplementingMfgItem().instance().lid());
		newItem_fastenerORMfgPartItemInfoMap_prd.put("aggregatedByPath", fastener_implemented_aggByPath.getPathAsString());
		newItem_fastenerORMfgPartItemInfoMap_prd.put("isProvide", _customCache.isProvide(prduct_pointedPrdRef));
		isFasten =  _customCache.isFasten(prduct_pointedPrdRef);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("isFasten",  isFasten);
		isMfgPart = _customCache.isMfgPart(prduct_pointedPrdRef);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("isMfgPart", isMfgPart);
		isRemoveMaterial = _customCache.isRemoveMaterial(prduct_pointedPrdRef);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("isRemoveMaterial", isRemoveMaterial);
		newItem_fastenerORMfgPartItemInfoMap_prd.put("caFlowdownPathPID", activityORPathPID);

		return newItem_fastenerORMfgPartItemInfoMap_prd;
	}

	/**
	 * Create-instance events are not handled here. Callers get new adds from
	 * getMbomUpdateMapforNewAdds.
	 */
	public Map<String,Object> getMbomUpdateMap(ScopedMbomCtx scopedCtx,
			GroupedCAMbomConsumptionItems caMbomConsmptnItems) throws Exception {

		// The root PIDs are stored in inherited fields before any event is processed, so the
		// handlers called below can read them.
		_rootMfgItemPID = scopedCtx.getScopedMfgRef().pid();
		_rootProductPID = scopedCtx.getScopedPrdRef().pid();

		// When there are no consumption items at all, the other branch returns a new map. That map
		// is empty except for the flowdown warning.
		if(caMbomConsmptnItems.size() > 0) {
			processCAMbomConsumptionItems(scopedCtx, caMbomConsmptnItems);

			// The fastener map is attached by reference, so anything added to _fastenUpdateMap
			// later also shows up inside the returned map.
			if ( _fastenUpdateMap != null && _fastenUpdateMap.size() > 0 ) {
				// roll the fastenUpdateMap into _mbomUpdateMap
				_mbomUpdateMap.put("fastenUpdateMap", _fastenUpdateMap);
			}
		} else {
			_mbomUpdateMap = new HashMap<String,Object>();
			// The mode is compared without regard to case, so "Flowdown" and "FLOWDOWN" also add
			// the no-proposed-changes warning key, whose value is empty.
			if ( _mbomUpdateMode.equalsIgnoreCase("flowdown") ) {
				_mbomUpdateMap.put("FlowdownMBOMUpdateWarn_NoProposedChanges","");
			}
		}

		return _mbomUpdateMap;
	}

	

	/**
	 * Groups are handled in a fixed order: delete, config delete, replace, evolve, configured
	 * move, reroute IL. A null list means there are no events of that type and only produces a log
	 * line. An empty non-null list logs a count of 0.
	 */
	private void processCAMbomConsumptionItems(ScopedMbomCtx scopedCtx, GroupedCAMbomConsumptionItems caMbomConsmptnItems) throws Exception {

		String mfgRefTitleRev = scopedCtx.getScopedMfgRef().title();
		String prdRefTitleRev = scopedCtx.getScopedPrdRef().title();
		String scopedParentStr = String.format(" under scopedParent.......: [%s, %s]", mfgRefTitleRev, prdRefTitleRev);

		List<CAMbomConsumptionItem> list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.DeleteInstance);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " delete events " + scopedParentStr);
			// Delete and config-delete events share the de-duplication list. A product and mfg
			// item pair handled as a delete is therefore skipped if it also shows up as a config
			// delete.
			processDeletedInstances(webServiceContext, list);
		} else {
			logContext.println("There are no delete events " + scopedParentStr);
		}

		list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.ConfigDelete);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " configDelete events " + scopedParentStr);
			processConfigDeletedInstances(webServiceContext, list);
		} else {
			logContext.println("There are no configDelete events " + scopedParentStr);
		}

		list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.ReplaceInstance);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " replace events " + scopedParentStr);
			// Replace, evolve and configured-move events all go through
			// findRerouteItemAndAddToUpdateMap. Reroute-IL events go through their own handler.
			processReplacedInstances(webServiceContext, list);
		} else {
			logContext.println("There are no replace events " + scopedParentStr);
		}

		list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.EvolveInstance);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " evolveInstance events " + scopedParentStr);
			processEvolvedInstances(webServiceContext, list);
		} else {
			logContext.println("There are no evolveInstance events " + scopedParentStr);
		}

		list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.ConfiguredMove);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " configuredMove events " + scopedParentStr);
			processConfiguredMoveInstances(webServiceContext, list);
		} else {
			logContext.println("There are no configuredMove events " + scopedParentStr);
		}

		list = caMbomConsmptnItems.getCAMbomConsumptionItems(CAInfoExtractor.CALogEventType.RerouteIL);
		if ( null != list) {
			logContext.println("Processing " + list.size() + " rerouteIL events " + scopedParentStr);
			processRerouteILInstances(webServiceContext, list);
		} else {
			logContext.println("There are no rerouteIL events " + scopedParentStr);
		}
	}

	/**
	 * Marks each item as a plain delete by passing false for the config-delete flag.
	 */
	private void processDeletedInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processDeletedInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			String prodInstLID = current_CAMbomConsumptionItem.getPointedPrd().instance().lid();
			logContext.println("Processing deleteEvent-" + (i+1) + " for: " + prodInstLID);
			findDelItemNAddToMbomUpdateMap(wkspcContext, current_CAMbomConsumptionItem, false);
		}
		logContext.println("End of " + "processDeletedInstances");
	}

	/**
	 * Same as processDeletedInstances, except that it passes true so the items are recorded as
	 * config deletes.
	 */
	private void processConfigDeletedInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processConfigDeletedInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			String prodInstLID = current_CAMbomConsumptionItem.getPointedPrd().instance().lid();
			logContext.println("Processing cfgDeleteEvent-" + (i+1) + " for: " + prodInstLID);
			findDelItemNAddToMbomUpdateMap(wkspcContext, current_CAMbomConsumptionItem, true);
		}
		logContext.println("End of " + "processConfigDeletedInstances");
	}
 
	/**
	 * Uses the Reroute action with an Unknown cause. findRerouteItemAndAddToUpdateMap then works
	 * out the real cause from the reroute status.
	 */
	private void processReplacedInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processReplacedInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			String prdRefPID = current_CAMbomConsumptionItem.getPointedPrd().instance().pid();
			logContext.println("Processing replaceEvent-" + (i+1) + " for: " + prdRefPID);
			findRerouteItemAndAddToUpdateMap(wkspcContext, MfgItemConstants.UpdateAction.Reroute, current_CAMbomConsumptionItem, UpdateReportConstants.ImplementedChange.Unknown);
		}
		logContext.println("End of " + "processReplacedInstances");
	}

	/**
	 * Uses the EvolveInstance action and reports the change as Evolve.
	 */
	private void processEvolvedInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processEvolvedInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			String prdRefPID = current_CAMbomConsumptionItem.getPointedPrd().instance().pid();
			logContext.println("Processing evolvedInstance-" + (i+1) + " for: " + prdRefPID);
			findRerouteItemAndAddToUpdateMap(wkspcContext, MfgItemConstants.UpdateAction.EvolveInstance, current_CAMbomConsumptionItem, UpdateReportConstants.ImplementedChange.Evolve);
		}
		logContext.println("End of " + "processEvolvedInstances");
	}

	/**
	 * Uses the same EvolveInstance action as evolve events. The only difference is the reported
	 * cause, ConfiguredMove.
	 */
	private void processConfiguredMoveInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processConfiguredMoveInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {
			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			String prodPID = current_CAMbomConsumptionItem.getPointedPrd().instance().pid();
			logContext.println("Processing cfgMoveEvent-" + (i+1) + " for: " + prodPID);
			findRerouteItemAndAddToUpdateMap(wkspcContext, MfgItemConstants.UpdateAction.EvolveInstance, current_CAMbomConsumptionItem, UpdateReportConstants.ImplementedChange.ConfiguredMove);
		}
		logContext.println("End of " + "processConfiguredMoveInstances");

	}

	/**
	 * Unlike the other reroute paths, this one passes a null activity or path PID. It adds no
	 * report entry and does not check the de-duplication list.
	 */
	private void processRerouteILInstances(WebServiceContext wkspcContext, List<CAMbomConsumptionItem> caMbomConsumptionItems)
			throws Exception {

		logContext.println("Start of " + "processRerouteILInstances...");
		for ( int i = 0; i < caMbomConsumptionItems.size(); i++) {

			CAMbomConsumptionItem current_CAMbomConsumptionItem = caMbomConsumptionItems.get(i);
			// MBOM item to be rerouted-- pointedMfgItemInstPID
			String pointedMfgItemInstPID = current_CAMbomConsumptionItem.getImplementingMfgItem().instance().pid();
			// Product to be rerouted-- pointedProdInstPID
			String prodPointedInstPID = current_CAMbomConsumptionItem.getPointedPrd().instance().pid();
			// Old path is the pointed product's occurrence path and new path is the candidate's.
			// For example, a pointed path "A/B" with a candidate path "A/C" reroutes the item from
			// B to C.
			String oldImplementedOccPidPath = current_CAMbomConsumptionItem.getPointedPrd().getOccPIDPath().getPathAsString();
			String newImplementedOccPidPath = current_CAMbomConsumptionItem.getCandidatePrd().getOccPIDPath().getPathAsString();

			String activityORPathPID = null;

			logContext.println("Processing rerouteILEvent-" + (i+1) + " for: " + prodPointedInstPID);

			// The item description carries the same flags as the delete and reroute entries:
			// isFasten, isMfgPart, isRemoveMaterial and, when it applies, isAssembly.
			Map<String, Object> mfgItemMap  = getMfgItemMap(current_CAMbomConsumptionItem);
			addRerouteILItemToMbomUpdateMap(wkspcContext, pointedMfgItemInstPID, mfgItemMap, newImplementedOccPidPath,
					oldImplementedOccPidPath, activityORPathPID);
		}
		logContext.println("End of " + "processConfiguredMoveInstances");
	}

	private void findDelItemNAddToMbomUpdateMap(WebServiceContext wkspcContext, CAMbomConsumptionItem current_CAMbomConsumptionItem,
			boolean isConfigDeleteLogEvent) throws Exception {

		String prodInstLID = current_CAMbomConsumptionItem.getPointedPrd().instance().lid();
		String mfgItemInstPID = current_CAMbomConsumptionItem.getImplementingMfgItem().instance().pid();
		// For example, product instance LID "L1" implemented by mfg item "M1" gives one key. The
		// same L1 implemented by "M2" gives a different key and is still processed.
		String uniqueKey = CommonUtils.generateKeyFromStringArgs( prodInstLID, mfgItemInstPID);
		// A pair already handled, whether as a delete or as a config delete, returns early and
		// adds nothing a second time.
		if ( _listOfProcessedPrdOccPathPIDNMfgInstPIDs.contains(uniqueKey) ) {	//already processed
			return;
		}

		String oldImplementedOccPidPath = current_CAMbomConsumptionItem.getPointedPrd().getOccPIDPath().getPathAsString();
		String activityORPathPID = current_CAMbomConsumptionItem.caLogEvent().getRealizedActivityORFlowdownPathPID();
		// The fastener instance PID comes from the product consumption, so the delete entry can be
		// linked to the fastener that implements the product.
		String fastenMfgItemInstPID = current_CAMbomConsumptionItem.getPrdConsumption().getFastenInstPID();
		Map<String,Object> deleteMfgItemInfoMap = getMfgItemMap(current_CAMbomConsumptionItem);
		addDelItemToMbomUpdateMap(wkspcContext, mfgItemInstPID, deleteMfgItemInfoMap, oldImplementedOccPidPath, prodInstLID,
																		fastenMfgItemInstPID, isConfigDeleteLogEvent, activityORPathPID);
		// Both lists are updated only after the add succeeds. If addDelItemToMbomUpdateMap throws,
		// the pair is not recorded and the exception ends the whole run.
		_listOfProcessedPrdOccPathPIDs.add(prodInstLID);
		_listOfProcessedPrdOccPathPIDNMfgInstPIDs.add(uniqueKey);
	}

	private void findRerouteItemAndAddToUpdateMap(WebServiceContext wkspcContext, MfgItemConstants.UpdateAction rerouteOrEvolve,
			CAMbomConsumptionItem current_CAMbomConsumptionItem, UpdateReportConstants.ImplementedChange rerouteCause) throws Exception {

		String prodPointedInstPID = current_CAMbomConsumptionItem.getPointedPrd().instance().pid();
		String prodPointedInstLID = current_CAMbomConsumptionItem.getPointedPrd().instance().lid();
		String prodPointedRefPID = current_CAMbomConsumptionItem.getPointedPrd().reference().pid();
		String prodPointedRefLID = current_CAMbomConsumptionItem.getPointedPrd().reference().lid();

		String prodCandInstPID = current_CAMbomConsumptionItem.getCandidatePrd().instance().pid();
		String prodCandInstLID = current_CAMbomConsumptionItem.getCandidatePrd().instance().lid();
		String prodCandRefPID = current_CAMbomConsumptionItem.getCandidatePrd().reference().pid();
		String prodCandRefLID = current_CAMbomConsumptionItem.getCandidatePrd().reference().lid();
		String prodInstType = current_CAMbomConsumptionItem.getCandidatePrd().instance().type();
		String mfgItemInstPID = current_CAMbomConsumptionItem.getImplementingMfgItem().instance().pid();
		String activityORPathPID = current_CAMbomConsumptionItem.caLogEvent().getRealizedActivityORFlowdownPathPID();

		String fastenMfgItemInstPID = current_CAMbomConsumptionItem.getPrdConsumption().getFastenInstPID();

		// Built from the implementing mfg item. The finally block below relies on its isFasten,
		// isRemoveMaterial and isMfgPart entries.
		Map<String,Object> mfgItemMap = getMfgItemMap(current_CAMbomConsumptionItem);

		// Only manufactured parts get candidateOccRefPaths. Other item types leave the map
		// unchanged.
		addOccRefPathInfo(current_CAMbomConsumptionItem, mfgItemMap);

		String prodPointedRefAndInstTitle = _customCache.getRefTitleWithRevNInstTitle(prodPointedRefPID, prodPointedInstPID);
		String prodCandRefTitleRev = _customCache.getRefTitleWithRevision(prodCandRefPID);
		String mfgItemTitleRev = _customCache.getInstTitleWithRefTitleNRev(mfgItemInstPID);

		logContext.println("Start findRerouteItemAndAddToUpdateMap()...");
		logContext.println("pointedPrdRefPID: " + prodPointedRefPID + ", pointedPrdInstPID: " + prodPointedInstPID + ", pointedPrdInstLID: " +  prodPointedInstLID);
		logContext.println("candPrdRefPID   : " + prodCandRefPID + ", cfgCandPrdInstPID: " + prodCandInstPID + ", prdInstType: " + prodInstType );
		logContext.println("mbomInstPID     : " + mfgItemInstPID + ", fastenInstPID    : " + fastenMfgItemInstPID);
		logContext.println("caActivityORPathID: " + activityORPathPID);
		logContext.println("PointedPrd  : " + prodPointedRefAndInstTitle);
		logContext.println("CandidatePrd: " + prodCandRefTitleRev);
		logContext.println("Mfg. Item   : " + mfgItemTitleRev);

		boolean isFastenUpdateOperation = TypesUtil.isGivenTypeBelongingToTargetType(wkspcContext, prodInstType,
												"FastenerInstance" );

		logContext.printlnDebug("Getting Mfg scoped to Pointed & CandPrds to obtain the MfgItemStatus");
		String mfgItemRefScopedToPointedPrd = "";
		String mfgItemRefScopedToCandPrd = "";
		List<String> listOfMfgItems_Cand = null;
		// Only the first mfg item scoped to each product reference is used to pick the status. If
		// a list is empty, that value stays "".
		List<String> listOfMfgItems_Pointed = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(prodPointedRefPID);
		listOfMfgItems_Cand = _mfgItemUtil.getPIDOfMfgItemsScopedToProduct(prodCandRefPID);
		if(listOfMfgItems_Pointed.size() > 0) {
			mfgItemRefScopedToPointedPrd = listOfMfgItems_Pointed.get(0);
		}
		if(listOfMfgItems_Cand.size() > 0) {
			mfgItemRefScopedToCandPrd = listOfMfgItems_Cand.get(0);
		}

		MfgItemConstants.MfgItemStatus rerouteOrEvolveStatus = null;
		// If the pointed product already has a scoped mfg item, the status lookup is the one that
		// takes the scoped item into account. Otherwise the plain reroute status lookup is used.
		if ( UIUtil.isNotNullAndNotEmpty(mfgItemRefScopedToPointedPrd) ) {
			// get the status of the IL for Instance REROUTE(requires SL)
			rerouteOrEvolveStatus = _mfgItemUtil.getRerouteStatusOfILwithSL(prodPointedRefPID, prodPointedRefLID, "",
																		   prodCandRefPID, prodCandRefLID, "");
		} else {
			rerouteOrEvolveStatus = _mfgItemUtil.getRerouteStatusOfIL(prodPointedRefPID, prodPointedRefLID, "",
																		prodCandRefPID, prodCandRefLID, "");
		}
		// Only replace events pass Unknown. Evolve and configured-move events keep the cause they
		// were given.
		if ( rerouteCause == UpdateReportConstants.ImplementedChange.Unknown) {
			rerouteCause = _mfgItemUtil.getPrdChangeFromMfgItemStatus(rerouteOrEvolveStatus, listOfMfgItems_Cand);
		}

		Map<String, Object> mfgItemReportInfoMap = new HashMap<String, Object>();
		String nlsErrorKey = "";
		Exception ex = null;
		// A failure while adding the reroute entry is caught rather than rethrown. Its message key
		// is built with the mfg item title, and the next event is still processed.
		try {
			String oldImplementedOccLidPath = current_CAMbomConsumptionItem.getPointedPrd().getOccLIDPath().getPathAsString();
			String oldImplementedOccPidPath = current_CAMbomConsumptionItem.getPointedPrd().getOccPIDPath().getPathAsString();

			mfgItemReportInfoMap.put(UpdateReportConstants.OldImplementingInstPID, mfgItemInstPID);
			mfgItemReportInfoMap.put(UpdateReportConstants.OldImplementedOccPath, oldImplementedOccPidPath);
			mfgItemReportInfoMap.put("ImplementedChange", rerouteCause);
			mfgItemReportInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, activityORPathPID);

			String newImplementedOccPidPath = current_CAMbomConsumptionItem.getCandidatePrd().getOccPIDPath().getPathAsString();

			mfgItemReportInfoMap.put(UpdateReportConstants.NewImplementedOccPath, newImplementedOccPidPath);

			addRerouteItemToMbomUpdateMap(wkspcContext, rerouteOrEvolve, mfgItemMap, mfgItemInstPID,
										rerouteOrEvolveStatus.name(), prodCandRefPID, listOfMfgItems_Cand, newImplementedOccPidPath, oldImplementedOccPidPath,
										activityORPathPID, fastenMfgItemInstPID );
		} catch ( Exception e ) {
			ex = e;
			nlsErrorKey = CommonUtils.getNLSMessage(wkspcContext, "PushModeMBOMUpdate_FindingRerouteCandFail", new String[] {mfgItemTitleRev});
		} finally {

			final boolean isFastenItem = (boolean) mfgItemMap.get("isFasten");
			final boolean isRemoveMaterial = (boolean) mfgItemMap.get("isRemoveMaterial");
			final boolean isMfgPart = (boolean) mfgItemMap.get("isMfgPart");

			// Remove-material items never get a report entry, even when the update succeeds.
			if ( mfgItemsUpdateReportInfo != null && !isRemoveMaterial ) {
				// The report map is filled starting with the old implementing PID. If an exception
				// is thrown before that first put, the map stays empty and no entry or error is
				// reported.
				if ( mfgItemReportInfoMap.size() > 0 ) {
					mfgItemReportInfoMap.put("isFastenItem", isFastenItem);
					Map<String, Object> nlsMessageObjectMap = updateReportHelper.getReportInfo(mfgItemReportInfoMap);
					mfgItemsUpdateReportInfo.put(CommonUtils.generateKeyFromStringArgs(mfgItemInstPID, activityORPathPID), nlsMessageObjectMap);
					if ( UIUtil.isNotNullAndNotEmpty(nlsErrorKey) ) {
						// The error is attached to the entry that was just stored, so the report
						// shows the item together with the failure.
						updateReportHelper.addErrorMapEntryToItemReportInfo(nlsMessageObjectMap, ex, nlsErrorKey);
					}
					// remove the pointed product instance from the report info
					mfgItemsUpdateReportInfo.remove(prodPointedInstPID);
					// record the pointed product instance in the dummy cache
					@SuppressWarnings("unchecked")
					Set<String> listOfPointedPaths = (Set<String>) wkspcContext.getCustomData("DummyCacheOfPointedInstPIDs");
					listOfPointedPaths.add(prodPointedInstPID);
				}
			}
		}
		logContext.println("End findRerouteItemAndAddToUpdateMap()");
	}

	/**
	 * Despite their names, the two "PIDPath" locals hold single reference and instance PIDs, not
	 * paths.
	 */
	private Map<String, Object> getMfgItemMap(CAMbomConsumptionItem current_CAMbomConsumptionItem) throws Exception {
		MfgItem mfgItem = current_CAMbomConsumptionItem.getImplementingMfgItem();
		String mfgItemRefPIDPath = mfgItem.reference().pid();
		String mfgItemInstPIDPath = mfgItem.instance().pid();

		// Unlike the fastener entries, the aggregated-by path here is taken directly from the mfg
		// item rather than rebuilt from its RIR path.
		String aggPath = mfgItem.getAggByPath().getPathAsString();
		Map<String, Object> mfgItemMap = new HashMap<>();
		mfgItemMap.put("isInstanceOf", mfgItemRefPIDPath);
		mfgItemMap.put("aggregatedByPath", aggPath);
		// The instance LID is resolved through the cache rather than read from the mfg item.
		mfgItemMap.put("instanceLID", _customCache.getLID(mfgItemInstPIDPath));
		mfgItemMap.put("isFasten", _customCache.isFasten(mfgItemRefPIDPath));
		mfgItemMap.put("isMfgPart", _customCache.isMfgPart(mfgItemRefPIDPath));
		mfgItemMap.put("isRemoveMaterial", _customCache.isRemoveMaterial(mfgItemRefPIDPath));


		String mfgItemType = _customCache.getType(mfgItemRefPIDPath);
		// isAssembly is put only as true. For example, a process-leaf type or a manufactured part
		// leaves the key absent rather than false.
		if ( !TypesUtil.isGivenTypeBelongingToProcessLeafTypes(webServiceContext, mfgItemType) &&
			  !_customCache.isMfgPart(mfgItemRefPIDPath) ) {
			// items that are neither process leaves nor manufactured parts are flagged as assemblies
			mfgItemMap.put("isAssembly", true);
		}

		return mfgItemMap;
	}
	/**
	 * For a manufactured part, adds the candidate product's occurrence reference paths
	 * (an empty list when there is no candidate product).
	 * @param current_CAMbomConsumptionItem
	 * @param mfgItemMap
	 * @throws Exception
	 */
	private void addOccRefPathInfo(CAMbomConsumptionItem current_CAMbomConsumptionItem, Map<String, Object> mfgItemMap) throws Exception {

		// The mfg-part test uses the implementing item's reference PID, which is the same key
		// getMfgItemMap uses for its isMfgPart flag.
		String mfgItemRefPID = current_CAMbomConsumptionItem.getImplementingMfgItem().reference().pid();

		if( _customCache.isMfgPart(mfgItemRefPID) ) {
			if( null != current_CAMbomConsumptionItem.getCandidatePrd() ) {
				List<String> occRefPaths = current_CAMbomConsumptionItem.getCandidatePrd().getOccRefPathsAsStrings();
				mfgItemMap.put("candidateOccRefPaths", occRefPaths);
			} else {
				// An empty list is stored so a manufactured part always has a candidateOccRefPaths
				// entry, even when there is no candidate product.
				mfgItemMap.put("candidateOccRefPaths", new ArrayList<>());	//send empty list
			}
		}
	}
}
