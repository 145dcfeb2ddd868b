/*
 * Turns errors and warnings into update-report entries, either in the report's global error and
 * warning lists or against the report entry of one manufacturing item. Each report method resolves
 * an NLS message from a key and arguments through the WebServiceContext, logs it, sometimes with
 * an exception, and hands it to a new UpdateReport built over the same context. Per-item entries
 * live in the context custom data under "mfgItemsUpdateReportInfo", keyed by item and
 * product-or-process ID, so that map must be in the context before the item methods run. A missing
 * item entry is created as Failed on first use and reused by later calls with the same key.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.ws.rs.WebApplicationException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class UpdateReportUtils {

	/**
	 * Builds the "Messages" map in insertion order: UserMessage, then ExceptionMessage, then
	 * RootExceptionMessage. With a null exception, only the user message is kept and no stack
	 * trace is attached.
	 */
	public static Map<String, Object> getErrorOrWarningMapEntry(WebServiceContext wsc, Exception ex, String finalMsgText) {
        String exceptionMessage = null;
        LinkedHashMap<String, Object> messageMap = new LinkedHashMap<String, Object>();
        if (UIUtil.isNotNullAndNotEmpty(finalMsgText)) {
			messageMap.put("UserMessage", finalMsgText);
		}
        List<String> exceptionStackTrace = null;
        if(ex != null){
        	String simpleExcepName = ex.getClass().getSimpleName();
			// For example, an IllegalStateException with message "bad" gives
			// "IllegalStateException: bad".
			exceptionMessage = simpleExcepName + ": " + ex.getMessage();
			String rootExcepMsg = CommonUtils.getExceptionMsg(wsc, ex);

			// The check compares simple names, so ExceptionMessage is left out only when the
			// exception's class is WebApplicationException itself. A subclass has a different
			// simple name, so its message is kept.
			if (!WebApplicationException.class.getSimpleName().equals(simpleExcepName)) {
				messageMap.put("ExceptionMessage", exceptionMessage);
			}

			// The root message is added only when it differs from ExceptionMessage; if CommonUtils
			// returns the same text, it is not repeated.
			if (UIUtil.isNotNullAndNotEmpty(rootExcepMsg) && !exceptionMessage.equals(rootExcepMsg))
				messageMap.put("RootExceptionMessage", rootExcepMsg);
			
			exceptionStackTrace = ExceptionUtil.getPartStackTraceOfCurrentOrRootCauseIfPresent(ex, "pprRestServices.DELPPRMfgItemService");
        }
		return getErrorOrWarningMapEntryHelper(messageMap, exceptionStackTrace);
	}

	private static Map<String, Object> getErrorOrWarningMapEntryHelper(LinkedHashMap<String, Object> messageMap, List<String> exceptionStackTrace) {
		Map<String, Object> errorOrWarningMapEntry = new HashMap<String, Object>();
		errorOrWarningMapEntry.put("Messages", messageMap);
		// An empty trace list is treated like null, so the key appears only when there is at least
		// one trace line.
		if (exceptionStackTrace != null && exceptionStackTrace.size()>0)
			errorOrWarningMapEntry.put("ExceptionStackTrace", exceptionStackTrace);
		return errorOrWarningMapEntry;
	}
	
	public static void printExcepNAddToGlobalReportErrList(WebServiceContext wsc, String msgKey,
			String[] msgArgs, Exception ex) {
		// Each call builds its own UpdateReport over the context, so this class keeps no report
		// state between calls.
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);
        ExceptionUtil.printExceptionToLogsNConsole(ex, wsc.getLogContext(), msg);
        updateReport.addToGloablErrors(ex, msg);
	}
	
	public static void printExcepNAddToGlobalReportWarnList(WebServiceContext wsc, String msgKey,
			String[] msgArgs, Exception ex) {
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);
        ExceptionUtil.printExceptionToLogsNConsole(ex, wsc.getLogContext(), msg);
        updateReport.addToGloablWarnings(ex, msg);
	}
	
	public static void addToGlobalReportErrList(WebServiceContext wsc, String msgKey, String[] msgArgs) {
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);
		// No exception is involved here, so the message is logged directly at ERROR level and null
		// is passed as the exception.
		wsc.getLogContext().println(msg, XLogger.Level.ERROR);
        updateReport.addToGloablErrors(null, msg);
	}
	
	public static void addToGlobalReportWarnList(WebServiceContext wsc, String msgKey, String[] msgArgs) {
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);
		wsc.getLogContext().println(msg, XLogger.Level.WARN);
		updateReport.addToGloablWarnings(null, msg);
	}
	
	private static void printExcepNAddErrItemToReportInfo(WebServiceContext wsc, Map<String, Object> reportRelatedInfoMap, String msgKey,
			String[] msgArgs, Exception ex) {
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);	
		// Printing needs an exception; without one, the message is only added to the item entry.
		if (null != ex)
			ExceptionUtil.printExceptionToLogsNConsole(ex, wsc.getLogContext(), msg);
		updateReport.addErrorMapEntryToItemReportInfo(reportRelatedInfoMap, ex, msg);
	}
	
	private static void printExcepNAddWarnToItemReportInfo(WebServiceContext wsc, Map<String, Object> reportRelatedInfoMap, String msgKey,
			String[] msgArgs, Exception ex) {
		UpdateReport updateReport = new UpdateReport(wsc);
		String msg = CommonUtils.getNLSMessage(wsc, msgKey, msgArgs);	
		if (null != ex)
			ExceptionUtil.printExceptionToLogsNConsole(ex, wsc.getLogContext(), msg);
		updateReport.addWarningMapEntryToItemReportInfo(reportRelatedInfoMap, ex, msg);
	}
	
	private static void printExcepNAddErrORWarnToItemReportInfo(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String msgKey, String[] msgArgs, Exception ex, String crossFilterType, String errorOrWarn) {
		
		Map<String, Object> reportRelatedInfoMap = getItemReportInfoMap(wsc, physicalId, productOrProcessPysicalId, crossFilterType);
		
		// This is a case-insensitive match on "Error"; any other value, such as "Warning", selects
		// the warning path.
		if (errorOrWarn.equalsIgnoreCase("Error"))
			printExcepNAddErrItemToReportInfo(wsc, reportRelatedInfoMap, msgKey, msgArgs, ex);
		else
			printExcepNAddWarnToItemReportInfo(wsc, reportRelatedInfoMap, msgKey, msgArgs, ex);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getItemReportInfoMap(WebServiceContext wsc, String physicalId,
			String productOrProcessPysicalId, String crossFilterType) {
		LogContext logContext = wsc.getLogContext();
		UpdateReport updateReport = new UpdateReport(wsc);
		
		// The key combines the last PID of the given path with the product or process PID, so one
		// item reported under two products gets two separate entries.
		String key = CommonUtils.generateKeyFromStringArgs(CommonUtils.getLastPIDFromPath(physicalId), productOrProcessPysicalId);

		Map<String, Object> itemReportInfoMap = null;
		
		
		if(wsc.customDataContainsKey("mfgItemsUpdateReportInfo")){
			Map<String, Map> mfgItemsUpdateReportInfo = (Map<String, Map>) wsc.getCustomData("mfgItemsUpdateReportInfo");
			itemReportInfoMap = mfgItemsUpdateReportInfo.get(key);
			
			/**
			 * No report entry exists yet for this item: create a failed one so that
			 * the error or warning can still be attached to it
			 */
			if (itemReportInfoMap == null) {
				logContext.println("MfgReportInfo not found for the key: " + key + ", creating a new reportInfoMap entry!", XLogger.Level.WARN);
				
				// The filter type decides which old-ID field records the item. "Product" and
				// "Fastener" store it as OldImplementedOccPath and set isImplementedItem, while
				// any other type, including "Process", stores it as OldImplementingInstPID. For
				// "Fastener", isProductItem is false and isFastenerItem is true, so the first
				// branch runs and isFastener is also set.
				boolean isProductItem = crossFilterType.equalsIgnoreCase("Product");
				boolean isFastenerItem = crossFilterType.equalsIgnoreCase("Fastener");
				boolean isFastenItem = crossFilterType.equalsIgnoreCase("Fasten");
			
				itemReportInfoMap = new HashMap<String, Object>();
				itemReportInfoMap.put("Status", UpdateReportConstants.ReportStatus.Failed);
				
				itemReportInfoMap.put("UpdateAction", MfgItemConstants.UpdateAction.Unknown);
				if (isProductItem || isFastenerItem) {
					itemReportInfoMap.put(UpdateReportConstants.OldImplementedOccPath, CommonUtils.getLastPIDFromPath(physicalId));
					itemReportInfoMap.put("isImplementedItem", true);
					if(isFastenerItem)
						itemReportInfoMap.put("isFastener", true);
				}else{
					itemReportInfoMap.put(UpdateReportConstants.OldImplementingInstPID, CommonUtils.getLastPIDFromPath(physicalId));
					if(isFastenItem)					
						itemReportInfoMap.put("isFastenItem", true);
				}
				
				if(UIUtil.isNotNullAndNotEmpty(productOrProcessPysicalId))
					itemReportInfoMap.put(PPRRestServiceConstants.CA_ActivityORPath_PID, productOrProcessPysicalId);
				
				// The raw entry goes through UpdateReport.getReportInfo, and its result is what
				// gets stored and returned. Later error or warning entries are attached to that
				// result.
				itemReportInfoMap = updateReport.getReportInfo(itemReportInfoMap);
				
				// Storing the entry under the key lets later calls for the same item find it
				// instead of creating another.
				mfgItemsUpdateReportInfo.put(key, itemReportInfoMap);
				
			}
		}else{
			// Without the map in custom data, nothing is created and null is returned to the
			// caller.
			logContext.println("MfgItemsUpdateReportInfo doesn't exist in the webServiceContext!", XLogger.Level.ERROR);
		}
		
		return itemReportInfoMap;
	}
	
	/**
	 * The third argument is passed in the message-key position, so its value is resolved as the
	 * NLS message key. The "Process" filter type means a newly created entry records
	 * OldImplementingInstPID.
	 */
	public static void printExcepNAddErrToReportInfo_Mfg(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String ebomMSTLevelOccPID, String[] msgArgs, Exception ex) {
		printExcepNAddErrORWarnToItemReportInfo(wsc, physicalId, productOrProcessPysicalId,
				ebomMSTLevelOccPID, msgArgs, ex, "Process", "Error");
	}
	
	public static void addErrToReportInfo_Mfg(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String msgKey, String[] msgArgs) {
		printExcepNAddErrORWarnToItemReportInfo(wsc, physicalId, productOrProcessPysicalId,
				msgKey, msgArgs, null, "Process", "Error");
	}
	
	public static void addWarnToReportInfo_Mfg(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String msgKey, String[] msgArgs) {
		printExcepNAddErrORWarnToItemReportInfo(wsc, physicalId, productOrProcessPysicalId,
				msgKey, msgArgs, null, "Process", "Warning");
	}
	
	/**
	 * Works like the manufacturing variant but uses the "Product" filter type, so a newly created
	 * entry records OldImplementedOccPath.
	 */
	public static void printExcepNAddErrToReportInfo_Prd(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String ebomMSTLevelOccPID, String[] msgArgs, Exception ex) {
		printExcepNAddErrORWarnToItemReportInfo(wsc, physicalId, productOrProcessPysicalId,
				ebomMSTLevelOccPID, msgArgs, ex, "Product", "Error");
	}
	
	/**
	 * Uses the "Fastener" filter type with no exception, so the warning is only added to the item
	 * entry and nothing is printed to the logs.
	 */
	public static void addWarnToReportInfo_Fastener(WebServiceContext wsc, String physicalId, String productOrProcessPysicalId,
			String msgKey, String[] msgArgs) {
		printExcepNAddErrORWarnToItemReportInfo(wsc, physicalId, productOrProcessPysicalId,
				msgKey, msgArgs, null, "Fastener", "Warning");
	}
}
