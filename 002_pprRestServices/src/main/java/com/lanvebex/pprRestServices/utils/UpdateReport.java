/*
 * Collects the outcome of an update run into a report made of nested maps and lists. Per-item
 * entries, global errors and global warnings all live in the WebServiceContext custom data, so
 * every UpdateReport built on the same context reads and appends to the same map and lists.
 * Callers build each item entry with getReportInfo, which also merges in status and messages
 * already recorded under the old manufacturing instance. They then attach links, revised parts,
 * errors and warnings to it. getMfgItemsUpdateReport is the last step: it drains the shared item
 * map, groups entries by update action and derives the overall status from per-item counts.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.UpdateAction;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ImplementedChange;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants.ReportStatus;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class UpdateReport {
	
	/**
	 * Source of the shared custom data, the NLS messages and the log context used by every method
	 * here.
	 */
	private WebServiceContext webServiceContext = null;
	private LogContext logContext;
	
	/**
	 * Source of every reference PID, title and attribute value this class reads.
	 */
	private CustomCache _customCache;
	
	/**
	 * These hold the lists stored in the context custom data, not copies, so appending here
	 * changes what any other UpdateReport on the same context sees.
	 */
	private List<Map<String, Object>> _globalErrors = null;
	private List<Map<String, Object>> _globalWarnings = null;
	

	public UpdateReport(WebServiceContext webServiceContext)
	{
		this.webServiceContext = webServiceContext;
		logContext = webServiceContext.getLogContext();
		_customCache = new CustomCache(webServiceContext);
		// Both lists must be resolved here because the add methods and getMfgItemsUpdateReport use
		// the fields without null checks.
		_globalErrors = getGlobalErrorsList();
		_globalWarnings = getGlobalWarningsList();
	}
	

	/**
	 * Returns the shared item map, creating and registering an empty HashMap on first use;
	 * getReportInfo looks entries up in it by key and getMfgItemsUpdateReport empties it.
	 */
	public Map<String, Map<String, Object>> getMfgItemsUpdateReportInfo()
	{
		Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = null;
		 if (webServiceContext.customDataContainsKey(UpdateReportConstants.MfgItemsUpdateReportInfo))
			 mfgItemsUpdateReportInfo = (Map)webServiceContext.getCustomData(UpdateReportConstants.MfgItemsUpdateReportInfo);
		 else
		 {
			mfgItemsUpdateReportInfo = new HashMap<String, Map<String, Object>>();
			webServiceContext.setCustomData(UpdateReportConstants.MfgItemsUpdateReportInfo, mfgItemsUpdateReportInfo);
		 }
		return mfgItemsUpdateReportInfo;
	}
	

	
	/**
	 * Assigns the field as a side effect as well as returning it; a new list is stored in the
	 * context first, so later instances on the same context find this same list.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getGlobalErrorsList()
	{
		 if (webServiceContext.customDataContainsKey(UpdateReportConstants.GlobalErrors))
			 _globalErrors = (List<Map<String, Object>>)webServiceContext.getCustomData(UpdateReportConstants.GlobalErrors);
		 else
		 {
			 _globalErrors = new ArrayList<Map<String, Object>>();
			 webServiceContext.setCustomData(UpdateReportConstants.GlobalErrors, _globalErrors);
		 }
		 
		return _globalErrors;
	}
	
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getGlobalWarningsList()
	{
		 if (webServiceContext.customDataContainsKey(UpdateReportConstants.GlobalWarnings))
			 _globalWarnings = (List<Map<String, Object>>)webServiceContext.getCustomData(UpdateReportConstants.GlobalWarnings);
		 else
		 {
			 _globalWarnings = new ArrayList<Map<String, Object>>();
			 webServiceContext.setCustomData(UpdateReportConstants.GlobalWarnings, _globalWarnings);
		 }
		 
		 return _globalWarnings;
	}
	
	/**
	 * The entry is built by UpdateReportUtils and appended to the shared list; no item status
	 * changes.
	 */
	public void addToGloablErrors(Exception exception, String userMessageKey)
	{
		Map<String, Object> error = UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, exception, userMessageKey);
		_globalErrors.add(error);
	}
	

	public void addToGloablWarnings(Exception exception, String userMessageKey)
	{
		Map<String, Object> warning = UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, exception, userMessageKey);
		_globalWarnings.add(warning);
	}


	/**
	 * itemReportInfo must already hold a STATUS entry, because status is read and compared without
	 * a null check. The first error turns Undefined into PartialSuccess, and a status already set,
	 * such as Success, is left as it is. getMfgItemsUpdateReport still counts such an item as an
	 * error because its errors list is non-empty.
	 */
	public void addErrorMapEntryToItemReportInfo(Map<String, Object> itemReportInfo, Exception exception, String userMessageKey)
	{
		Map<String, Object> error = UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, exception, userMessageKey);
		List<Map<String, Object>> errors = (List<Map<String, Object>>)itemReportInfo.get(UpdateReportConstants.ERRORS);
		if (errors == null)
		{
			errors = new ArrayList<Map<String, Object>>();
			itemReportInfo.put(UpdateReportConstants.ERRORS, errors);
		}
		
		ReportStatus status = (ReportStatus)itemReportInfo.get(UpdateReportConstants.STATUS);
		if (status.equals(ReportStatus.Undefined))
			itemReportInfo.put(UpdateReportConstants.STATUS, ReportStatus.PartialSuccess);
		
		errors.add(error);
	}
	
	
	/**
	 * Unlike the error variant, a warning never changes the item status.
	 */
	public void addWarningMapEntryToItemReportInfo(Map<String, Object> itemReportInfo, Exception exception, String userMessageKey)
	{
		Map<String, Object> warning = UpdateReportUtils.getErrorOrWarningMapEntry(webServiceContext, exception, userMessageKey);
		List<Map<String, Object>> warnings = (List<Map<String, Object>>)itemReportInfo.get(UpdateReportConstants.WARNINGS);
		if (warnings == null)
		{
			warnings = new ArrayList<Map<String, Object>>();
			itemReportInfo.put(UpdateReportConstants.WARNINGS, warnings);
		}
		warnings.add(warning);
	}
	
	/**
	 * Appends the given entries as they are; a null list makes addAll throw.
	 */
	public void addToGlobalErrors(List<Map<String, Object>> errors)
	{
		_globalErrors.addAll(errors);
	}
	
	public void addToGlobalWarnings(List<Map<String, Object>> warnings)
	{
		_globalWarnings.addAll(warnings);
	}


	/**
	 * Builds a normalized item entry from a raw one, filling defaults for missing keys: Undefined
	 * status, empty error and warning lists, and Unknown action and change. The boolean flags and
	 * the activity PID are copied only when true or non-empty, so readers test them with
	 * containsKey.
	 */
	public Map<String, Object> getReportInfo(Map<String, Object> itemReportMapInfo)
	{
		Map<String, Object> reportInfo = new LinkedHashMap<String, Object>();
		ReportStatus status = ReportStatus.Undefined;
		List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> warnings = new ArrayList<Map<String, Object>>();
		MfgItemConstants.UpdateAction updateAction = MfgItemConstants.UpdateAction.Unknown;
		ImplementedChange implementedChange = ImplementedChange.Unknown;
		boolean isImplementedItem = false;
		boolean isFastenItem = false;
		boolean isFastener = false;
		String activityORPathPID = "";
		
		
		if (itemReportMapInfo.containsKey(UpdateReportConstants.STATUS))
			status = (ReportStatus)itemReportMapInfo.get(UpdateReportConstants.STATUS);
		
		if (itemReportMapInfo.containsKey(UpdateReportConstants.ERRORS))
			errors = (List<Map<String, Object>>)itemReportMapInfo.get(UpdateReportConstants.ERRORS);
		
		if (itemReportMapInfo.containsKey(UpdateReportConstants.WARNINGS))
			warnings = (List<Map<String, Object>>)itemReportMapInfo.get(UpdateReportConstants.WARNINGS);
		
		if (itemReportMapInfo.containsKey(UpdateReportConstants.UPDATE_ACTION))
			updateAction = (MfgItemConstants.UpdateAction)itemReportMapInfo.get(UpdateReportConstants.UPDATE_ACTION);
		
		if (itemReportMapInfo.containsKey(UpdateReportConstants.IMPLEMENTED_CHG))
			implementedChange = (ImplementedChange)itemReportMapInfo.get(UpdateReportConstants.IMPLEMENTED_CHG);

		if (itemReportMapInfo.containsKey(UpdateReportConstants.IsIMPLEMENTED_ITEM))
			isImplementedItem = (Boolean)itemReportMapInfo.get(UpdateReportConstants.IsIMPLEMENTED_ITEM);

		if (itemReportMapInfo.containsKey(UpdateReportConstants.IsFasten_Item))
			isFastenItem = (Boolean)itemReportMapInfo.get(UpdateReportConstants.IsFasten_Item);

		if (itemReportMapInfo.containsKey(PPRRestServiceConstants.CA_ActivityORPath_PID))
			activityORPathPID = (String)itemReportMapInfo.get(PPRRestServiceConstants.CA_ActivityORPath_PID);

		if (itemReportMapInfo.containsKey(UpdateReportConstants.IsFastener))
			isFastener = (Boolean)itemReportMapInfo.get(UpdateReportConstants.IsFastener);
		

		
		Map<String, Object> oldItem = new LinkedHashMap<String, Object>();
		Map<String, Object> newItem = new LinkedHashMap<String, Object>();
		
		// Any exception in this block, including one from a missing shared map, is ignored by the
		// empty catch below; the entry is still returned with whatever item data and status had
		// been gathered.
		try
		{
			// occPath ends up holding the last path found: the old implemented path, replaced by
			// the old implementing path or instance PID when one is present. That value drives the
			// merge below.
			String occPath = null;
			if (itemReportMapInfo.containsKey(UpdateReportConstants.OldImplementedOccPath))
			{
				occPath = (String)itemReportMapInfo.get(UpdateReportConstants.OldImplementedOccPath);
				// The old implemented item passes "" as the fallback ref PID and the new one
				// passes null. Both make getRefNInstInfoWithTitle skip ref details when the cache
				// has no ref.
				getImplementedItemInfo(oldItem, occPath, "");
			}
			
			if (itemReportMapInfo.containsKey(UpdateReportConstants.NewImplementedOccPath))
			{
				String newOccPath = (String)itemReportMapInfo.get(UpdateReportConstants.NewImplementedOccPath);
				getImplementedItemInfo(newItem, newOccPath, null);
			}
			
			if (itemReportMapInfo.containsKey(UpdateReportConstants.OldImplementingOccPath))
			{
				occPath = (String)itemReportMapInfo.get(UpdateReportConstants.OldImplementingOccPath);
				getImplementingItemInfo(oldItem, occPath);
			}
			else if (itemReportMapInfo.containsKey(UpdateReportConstants.OldImplementingInstPID))
			{
				occPath = (String)itemReportMapInfo.get(UpdateReportConstants.OldImplementingInstPID);
				getImplementingItemInfo(oldItem, occPath);
			}
			
		
			// The lookup key joins the last PID of occPath with the activity PID. A found entry
			// replaces the status read above and appends its errors and warnings.
			if (UIUtil.isNotNullAndNotEmpty(occPath))
			{
				//merge the status, errors and warnings recorded for the old Manufacturing Inst
				String oldMfgInstPID = CommonUtils.getLastPIDFromPath(occPath);
				String key = CommonUtils.generateKeyFromStringArgs(oldMfgInstPID, activityORPathPID);

				Map<String, Object> itemMapInfo = (Map<String, Object>)((Map)webServiceContext.getCustomData(UpdateReportConstants.MfgItemsUpdateReportInfo)).get(key);
				if (itemMapInfo != null)
				{
					if (itemMapInfo.containsKey(UpdateReportConstants.STATUS))
						status = (ReportStatus)itemMapInfo.get(UpdateReportConstants.STATUS);

					// errors may be the very list taken from itemReportMapInfo, so addAll also
					// grows the list held in the input map.
					if (itemMapInfo.containsKey(UpdateReportConstants.ERRORS))
						errors.addAll((List<Map<String, Object>>)itemMapInfo.get(UpdateReportConstants.ERRORS));

					if (itemMapInfo.containsKey(UpdateReportConstants.WARNINGS))
						warnings.addAll((List<Map<String, Object>>)itemMapInfo.get(UpdateReportConstants.WARNINGS));
				}
			
			}
		}
		catch (Exception ex)
		{
			
		}
		

		
		// A LinkedHashMap keeps this insertion order, so status and action come first and errors
		// and warnings last when the entry is iterated.
		reportInfo.put(UpdateReportConstants.STATUS, status);
		reportInfo.put(UpdateReportConstants.UPDATE_ACTION, updateAction);
		reportInfo.put(UpdateReportConstants.OLD_ITEM, oldItem);
		reportInfo.put(UpdateReportConstants.NEW_ITEM, newItem);
		reportInfo.put(UpdateReportConstants.IMPLEMENTED_CHG, implementedChange);
		
		if (isImplementedItem)
			reportInfo.put(UpdateReportConstants.IsIMPLEMENTED_ITEM, isImplementedItem);
		
		if (isFastenItem)
			reportInfo.put(UpdateReportConstants.IsFasten_Item, isFastenItem);
		
		if (UIUtil.isNotNullAndNotEmpty(activityORPathPID))
			reportInfo.put(PPRRestServiceConstants.CA_ActivityORPath_PID, activityORPathPID);

		if (isFastener)
			reportInfo.put(UpdateReportConstants.IsFastener, isFastener);
		
		reportInfo.put(UpdateReportConstants.ERRORS, errors);
		reportInfo.put(UpdateReportConstants.WARNINGS, warnings);
		
		return reportInfo;
	}
	
	/**
	 * The instance PID is the last comma token of occPath. The ref PID comes from the cache, and
	 * implementedRefPID is used only when the cache returns null or empty.
	 */
	private void getImplementedItemInfo(Map<String, Object> updateReportItem, String occPath, String implementedRefPID)
	{
		String implementedInstPID = getInstPIDFromOccPath(occPath);
		String implementedTitle = null;
		
		String refPID = _customCache.getRefPID(implementedInstPID);
		//if implementedRef missing, use the input implementedRefPID to construct title
		if (UIUtil.isNullOrEmpty(refPID))
			refPID = implementedRefPID;
		
		LinkedHashMap<String, Object> refMapSubPart = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> instMapSubPart = new LinkedHashMap<String, Object>();
		
		implementedTitle = getRefNInstInfoWithTitle(refPID, implementedInstPID, refMapSubPart, instMapSubPart);
		
		updateReportItem.put(UpdateReportConstants.IMPLEMENTED_REF, refMapSubPart);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTED_INST, instMapSubPart);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTED_OCCPATH, occPath);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTED_TITLE, implementedTitle);
	}

	/**
	 * Same shape as the implemented variant under the implementing keys, but with no fallback ref
	 * PID, so an instance the cache doesn't know yields an empty ref map and a null title.
	 */
	private void getImplementingItemInfo(Map<String, Object> updateReportItem, String occPath)
	{
		String implementingRefTitle = null;
		String implementingInstPID = getInstPIDFromOccPath(occPath);
		String implementingRefPID = _customCache.getRefPID(implementingInstPID);
		
		LinkedHashMap<String, Object> refMapSubPart = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> instMapSubPart = new LinkedHashMap<String, Object>();
		
		implementingRefTitle = getRefNInstInfoWithTitle(implementingRefPID, implementingInstPID, refMapSubPart, instMapSubPart);
		
		updateReportItem.put(UpdateReportConstants.IMPLEMENTING_REF, refMapSubPart);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTING_INST, instMapSubPart);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTING_OCCPATH, occPath);
		updateReportItem.put(UpdateReportConstants.IMPLEMENTING_TITLE, implementingRefTitle);
	}

	/**
	 * Builds a standalone ref, inst and title map for one manufacturing instance PID; it is used
	 * for each side of a revised-parts pair.
	 */
	private Map<String, Object> getMfgPartInfo(String mfgInstPID)
	{
		Map<String, Object> mfgPartInfo = new LinkedHashMap<String, Object>();
		
		String refTitle = null;
		
		String refPID = _customCache.getRefPID(mfgInstPID);
		LinkedHashMap<String, Object> refMapSubPart = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> instMapSubPart = new LinkedHashMap<String, Object>();

		refTitle = getRefNInstInfoWithTitle(refPID, mfgInstPID, refMapSubPart, instMapSubPart);
		
		mfgPartInfo.put(UpdateReportConstants.REF, refMapSubPart);
		mfgPartInfo.put(UpdateReportConstants.INST, instMapSubPart);
		mfgPartInfo.put(UpdateReportConstants.TITLE, refTitle);
		
		return mfgPartInfo;
	}


	/**
	 * The instance PID is recorded before anything can fail, so the inst map always holds at least
	 * its PID. With an empty ref PID nothing else is read. An exception from the cache leaves the
	 * maps partly filled and returns a null title.
	 */
	private String getRefNInstInfoWithTitle(String refPID, String instPID, LinkedHashMap<String, Object> refMapSubPart, LinkedHashMap<String, Object> instMapSubPart)
	{
		String refTitle = null;

		instMapSubPart.put(UpdateReportConstants.PID, instPID);
		try 
		{
			if (UIUtil.isNotNullAndNotEmpty(refPID)) 
			{
				getRefNInstInfo(refPID, instPID, refMapSubPart, instMapSubPart);
				refTitle = _customCache.getRefTitleWithRevNInstTitle(refPID, instPID);
			}
		} 
		catch (Exception ex) 
		{}
		
		return refTitle;
	}

	private void getRefNInstInfo(String refPID, String instPID, LinkedHashMap<String, Object> refMapSubPart, LinkedHashMap<String, Object> instMapSubPart)
			throws Exception 
	{
		refMapSubPart.put(UpdateReportConstants.PID, refPID);
		refMapSubPart.put(UpdateReportConstants.TYPE, _customCache.getAttributeValue(refPID, UpdateReportConstants.TYPE));
		refMapSubPart.put(UpdateReportConstants.NAME, _customCache.getAttributeValue(refPID, UpdateReportConstants.NAME));
		refMapSubPart.put(UpdateReportConstants.REVN, _customCache.getAttributeValue(refPID, UpdateReportConstants.REVN));
		// The ref title comes from V_Name, while the instance title comes from PLM_ExternalID.
		refMapSubPart.put(UpdateReportConstants.TITLE, _customCache.getAttributeValue(refPID, "V_Name"));

		instMapSubPart.put(UpdateReportConstants.TYPE, _customCache.getAttributeValue(instPID, UpdateReportConstants.TYPE));
		instMapSubPart.put(UpdateReportConstants.TITLE, _customCache.getAttributeValue(instPID, "PLM_ExternalID"));
	}
	
	//adds the implementing item info to the NewItem entry of the report map
	public void addNewImplementingItemInfo(Map<String, Object> updateReportMap, String implementingOccPath)
	{
		// The info reaches the report only when updateReportMap already has a NEW_ITEM map;
		// otherwise it is written into a detached map.
		Map<String, Object> updateReportItem = getNewItemInfoFromReportMap(updateReportMap);
		getImplementingItemInfo(updateReportItem, implementingOccPath);
	}

	
	/**
	 * Returns the existing NEW_ITEM map so callers change it in place. A null report map or a
	 * missing key yields a fresh map attached to nothing.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getNewItemInfoFromReportMap(Map<String, Object> updateReportMap)
	{
		Map<String, Object> updateReportItem = new LinkedHashMap<String, Object>();
		if (updateReportMap != null && updateReportMap.containsKey(UpdateReportConstants.NEW_ITEM))
			updateReportItem = (Map<String, Object>)updateReportMap.get(UpdateReportConstants.NEW_ITEM);
		
		return updateReportItem;
	}

	/**
	 * Both public wrappers share addRevisedItemsInfo and differ only in the list key,
	 * RevisedMfgParts or RevisedParents.
	 */
	public void addMfgPartInfoForFastenItem(Map<String, Object> updateReportMap, Map<String, String>mfgPartsMap)
	{
		addRevisedItemsInfo(updateReportMap, mfgPartsMap, UpdateReportConstants.REVISED_MFGPARTS);
	}

	public void addRevisedParentsInfo(Map<String, Object> updateReportMap, Map<String, String>mfgPartsMap)
	{
		addRevisedItemsInfo(updateReportMap, mfgPartsMap, UpdateReportConstants.REVISED_PARENTS);
	}
	
	
	/**
	 * mfgPartsMap maps each old part instance PID to its new PID, or to an error text prefixed
	 * with "|". An empty map adds nothing, not even an empty list. Repeated calls append to the
	 * same list under the key.
	 */
	@SuppressWarnings("unchecked")
	private void addRevisedItemsInfo(Map<String, Object> updateReportMap, Map<String, String>mfgPartsMap, String keyForReivisedItemsList)
	{
		if (mfgPartsMap.size() <= 0)
			return;
		
		List<Map<String, Object>> revisedMfgParts = null;
		if (updateReportMap.containsKey(keyForReivisedItemsList))
			revisedMfgParts = (List<Map<String, Object>>)updateReportMap.get(keyForReivisedItemsList);
		 else
		 {
			revisedMfgParts = new ArrayList<Map<String, Object>>();
			updateReportMap.put(keyForReivisedItemsList, revisedMfgParts);
		 }
		
		
		for (String oldMfgPartPID: mfgPartsMap.keySet()) 
		{
			// Example: a value of "|Cannot revise" becomes an ErrorMessage of "Cannot revise" in
			// place of the new part info, while the old part info is still looked up.
			String newMfgPartPID = mfgPartsMap.get(oldMfgPartPID);
			Map<String, Object> oldMfgPartInfo = getMfgPartInfo(oldMfgPartPID);
			Map<String, Object> newMfgPartInfo = null;
			
			
			//If started with "|", it is Error message 
			if (newMfgPartPID.startsWith("|"))
			{
				newMfgPartInfo = new LinkedHashMap<String, Object>();
				newMfgPartInfo.put(UpdateReportConstants.ERROR_MESSAGE, newMfgPartPID.substring(1));
			}
			else
				newMfgPartInfo = getMfgPartInfo(newMfgPartPID);
				
			// A plain HashMap, so the OldItem and NewItem keys of each pair have no fixed
			// iteration order.
			Map<String, Object> revisedMfgPartMap = new HashMap<String, Object>();
			revisedMfgPartMap.put(UpdateReportConstants.OLD_ITEM, oldMfgPartInfo);
			revisedMfgPartMap.put(UpdateReportConstants.NEW_ITEM, newMfgPartInfo);
			
			revisedMfgParts.add(revisedMfgPartMap);
		}
			
	}
	
	
	/**
	 * Example: products P1 and P2 give the scope link PID "ProductImplementLink|P1|P2". A null
	 * report map adds nothing.
	 */
	public void addSLInfo(Map<String, Object> updateReportMap, String implementedProductPID, String implementingProductPID)
	{
		if (updateReportMap == null)
			return;
		
		Map<String, Object> updateReportItem = getNewItemInfoFromReportMap(updateReportMap);
		
		String PID = "ProductImplementLink|"+ implementedProductPID + "|"+implementingProductPID;
		Map<String, Object> slInfo = new LinkedHashMap<String, Object>();
		slInfo.put(UpdateReportConstants.PID, PID);
		updateReportItem.put(UpdateReportConstants.SCOPE_LINK, slInfo);
	}
	
	public void addILInfo(Map<String, Object> updateReportMap, String implementingInstPID, List<String> implementedInstPIDList)
	{
		if (updateReportMap == null)
			return;
		
		Map<String, Object> updateReportItem = getNewItemInfoFromReportMap(updateReportMap);
		
		// The PID joins the fixed prefix, the implementing instance PID and the text JsonUtil
		// makes from Arrays.asList(implementedInstPIDList), separated by "|".
		String PID = "ProductImplementLinkOcc|"+ implementingInstPID + "|"+JsonUtil.convertToJsonString(Arrays.asList(implementedInstPIDList));
		Map<String, Object> ilInfo = new LinkedHashMap<String, Object>();
		ilInfo.put(UpdateReportConstants.PID, PID);
		updateReportItem.put(UpdateReportConstants.IMPL_LINK, ilInfo);
	}

	/**
	 * The link info is recorded first so the item still identifies the failed link. Then a warning
	 * is logged and the error attached, which also lifts an Undefined status to PartialSuccess.
	 */
	public void addILInfo_Failure(Map<String, Object> updateReportMap, String newImplementingInstPID, List<String> implementedInstPIDList, String nlsMessageKey, Exception ex)
	{
		if (updateReportMap == null)
			return;

		addILInfo(updateReportMap, newImplementingInstPID, implementedInstPIDList);
		
		logContext.println("Failed to create/reroute IL for MfgInst: "+ newImplementingInstPID, XLogger.Level.WARN);
		reportError(updateReportMap, nlsMessageKey, ex);
	}
	
	
	/**
	 * The log line carries the NLS text combined with the exception detail. The item entry gets
	 * only the NLS user message plus the exception.
	 */
	public void reportError(Map<String, Object> updateReportMap, String errorMessageNLSKey, Exception ex)
	{
		if (updateReportMap == null)
			return;
		
		String message = CommonUtils.getNLSNExceptionMsg(webServiceContext, errorMessageNLSKey, ex);
		ExceptionUtil.printExceptionToLogsNConsole(ex, logContext, "ErrMsgKey: "+ errorMessageNLSKey +", ErrMsg: "+message);
		addErrorMapEntryToItemReportInfo(updateReportMap, ex, CommonUtils.getNLSMessage(webServiceContext, errorMessageNLSKey));
	}
	
	/**
	 * No exception is passed, so the warning entry carries only the formatted NLS message.
	 */
	public void reportWarning(Map<String, Object> updateReportMap, String errorMessageNLSKey, String[] errorMsgArgs)
	{
		if (updateReportMap == null)
			return;
		
		String message = CommonUtils.getNLSMessage(webServiceContext, errorMessageNLSKey, errorMsgArgs);
		logContext.println("WarnMsgKey: "+ errorMessageNLSKey +", WarnMsg: "+message, XLogger.Level.WARN);

		addWarningMapEntryToItemReportInfo(updateReportMap, null, CommonUtils.getNLSMessage(webServiceContext, errorMessageNLSKey, errorMsgArgs));
	}


	/**
	 * Example: "p1,p2,i3" gives "i3", and "p1,i2," gives "i2" because split drops trailing empty
	 * tokens. A path with no comma is returned whole; null or empty gives "".
	 */
	private String getInstPIDFromOccPath(String occPath)
	{
		String instPID = "";
		
		if (UIUtil.isNotNullAndNotEmpty(occPath)) 
		{
			String[] tokens = occPath.split(",");
			instPID = tokens[tokens.length -1];
		}		
		
		return instPID;
	}
	
	/**
	 * Call this once, at the end: entries are removed from the shared map as they are read, so a
	 * second call sees no items. The report holds GlobalErrors and GlobalWarnings only when
	 * non-empty, then GlobalInformation, then one list per update action except BLError and
	 * Reroute, then fastenUpdateReport.
	 */
	public Map<String, Object> getMfgItemsUpdateReport(boolean isFastenOperation)
	{
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		
		if (_globalErrors.size() > 0)
			report.put(UpdateReportConstants.GlobalErrors, _globalErrors);
		
		if (_globalWarnings.size() > 0)
			report.put(UpdateReportConstants.GlobalWarnings, _globalWarnings);

		Map<String, Object> globalInformation = new LinkedHashMap<String, Object>(); 
				
		// Putting GlobalInformation now fixes its position ahead of the action lists; the status
		// is overwritten before returning.
		globalInformation.put(UpdateReportConstants.STATUS, UpdateReportConstants.ReportStatus.Success.name());
		report.put(UpdateReportConstants.GlobalInformation, globalInformation);

		
		Map<String, Map<String, Object>> mfgItemsUpdateReportInfo = getMfgItemsUpdateReportInfo();
		// With no item entries, any global error or warning makes the run Failed, otherwise
		// Success, and no action lists are added.
		if (mfgItemsUpdateReportInfo.size() == 0)
		{
			ReportStatus status = ReportStatus.Success;
			if (_globalErrors.size() > 0 || _globalWarnings.size() > 0)
				status = ReportStatus.Failed;
			
			globalInformation.put(UpdateReportConstants.STATUS, status.name());
			return report;
		}

		
		UpdateAction[] actions = MfgItemConstants.UpdateAction.values();
		for (UpdateAction action : actions)
			report.put(action.name(), new ArrayList<Map<String, Object>>());
		
		//Remove "Reroute" and "BLError" keys
		report.remove(MfgItemConstants.UpdateAction.BLError.name());
		report.remove(MfgItemConstants.UpdateAction.Reroute.name());
		
		//Get Fasten Instances Entries
		Map<String, Object> fastenUpdateReport = new LinkedHashMap<String, Object>();
		// The fasten report leaves out every action whose name starts with Replace or Reconnect,
		// as well as BLError and Reroute.
		UpdateAction[] updateActionsMinusReplace = UpdateAction.values();
		for (UpdateAction action : updateActionsMinusReplace) 
		{
			if (action.name().startsWith("Replace") || action.name().startsWith("Reconnect"))
				continue;
			
			fastenUpdateReport.put(action.name(), new ArrayList<Map<String, Object>>());
		}
		//Remove "Reroute" and "BLError" keys
		fastenUpdateReport.remove(MfgItemConstants.UpdateAction.BLError.name());
		fastenUpdateReport.remove(MfgItemConstants.UpdateAction.Reroute.name());
		report.put(UpdateReportConstants.FASTEN_UPDATE_REP, fastenUpdateReport);
		
		
		
		int totalItems = mfgItemsUpdateReportInfo.size();
		
		int succesCount = 0;
		int errorCount = 0; 
		
		Iterator<Map.Entry<String, Map<String, Object>>> it = mfgItemsUpdateReportInfo.entrySet().iterator();
		
		while (it.hasNext()) 
		{
			Map.Entry<String, Map<String, Object>> pair = (Map.Entry)it.next();
			
			Map<String, Object> reportItem = pair.getValue();
			// Removing through the iterator empties the shared map while iterating without a
			// ConcurrentModificationException.
			it.remove();

			
			// Each entry must carry ERRORS, WARNINGS, STATUS and IMPLEMENTED_CHG in the form
			// getReportInfo builds, since none are null-checked.
			List<Map<String, Object>> errors = (List<Map<String, Object>>)reportItem.get(UpdateReportConstants.ERRORS);
			List<Map<String, Object>> warnings = (List<Map<String, Object>>)reportItem.get(UpdateReportConstants.WARNINGS);
			
			// An item counts as a success only with status Success and no errors; Undefined,
			// PartialSuccess, Failed, or Success with errors count as errors. Counting comes
			// before any filtering, so skipped items still shape the overall status.
			ReportStatus status = (ReportStatus)reportItem.get(UpdateReportConstants.STATUS);
			
			//First calculate the Status information of each item
			if (status == ReportStatus.Success && errors.size() == 0)
				succesCount++;
			else
				errorCount ++;

			
			//implemented items with no errors, no warnings and a status other than Failed
			//are not included in the final report
			if (reportItem.containsKey(UpdateReportConstants.IsIMPLEMENTED_ITEM) && errors.size() == 0 && warnings.size() ==0 && status != ReportStatus.Failed)
				continue;
			
			
			// UpdateAction is removed from the entry because the list the entry lands in already
			// carries that name.
			UpdateAction updateAction = (UpdateAction)reportItem.get(UpdateReportConstants.UPDATE_ACTION);
			reportItem.remove(UpdateReportConstants.UPDATE_ACTION);
			
			//remove the errors entry if no errors
			if (errors.size() == 0)
				reportItem.remove(UpdateReportConstants.ERRORS);
			
			//remove the warnings entry if no warnings
			if (warnings.size() == 0)
				reportItem.remove(UpdateReportConstants.WARNINGS);
			
			// Enum values are replaced by their names so the entry holds plain strings.
			String implementedChangeEnum = ((ImplementedChange)reportItem.get(UpdateReportConstants.IMPLEMENTED_CHG)).name();
			reportItem.put(UpdateReportConstants.IMPLEMENTED_CHG, implementedChangeEnum);

			reportItem.put(UpdateReportConstants.STATUS, status.name());
			
			
			// An unchanged item that succeeded is counted but not listed.
			if (updateAction == UpdateAction.None && status == ReportStatus.Success)
				continue;
			
			List<Map<String, Object>> list = null;
			
			// Fasten items and fasteners go into fastenUpdateReport only during a fasten operation
			// and are dropped otherwise. All other items go into the top-level list for their
			// action.
			if (reportItem.containsKey(UpdateReportConstants.IsFasten_Item) || reportItem.containsKey(UpdateReportConstants.IsFastener))
			{
				if (isFastenOperation)
				{
					//Get Fasten Instances Entries
					fastenUpdateReport = (Map<String, Object>)report.get(UpdateReportConstants.FASTEN_UPDATE_REP);
					list = (List<Map<String, Object>>)fastenUpdateReport.get(updateAction.name());
				}
			}
			else
				list = (List<Map<String, Object>>)report.get(updateAction.name());
			

			// list is null for BLError and Reroute, and in the fasten report for Replace and
			// Reconnect actions, so those entries are not listed.
			if (list != null)
				list.add(reportItem);
		}
		
		
		// Example: 3 items with 2 successes and 1 error give PartialSuccess. 3 successes give
		// Success, or PartialSuccess if any global error or warning exists. 3 errors give Failed
		// whatever the global messages.
		ReportStatus status = ReportStatus.Success;
		
		if (succesCount == totalItems)
		{
			if (_globalErrors.size() > 0 || _globalWarnings.size() > 0)
				status = ReportStatus.PartialSuccess;
		}
		else if (errorCount == totalItems)
			status = ReportStatus.Failed;
		else
			status = ReportStatus.PartialSuccess;

		globalInformation.put(UpdateReportConstants.STATUS, status.name());
		
		
		return report;
	}
}
