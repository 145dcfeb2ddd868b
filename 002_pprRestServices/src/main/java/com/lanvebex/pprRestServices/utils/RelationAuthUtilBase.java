/*
 * Builds and fills an update report for attribute changes on instances and references.
 * createResultReport returns a map with empty lists under "instancesAndReferences" and
 * "connections". executeUpdateActions then updates each PID in a PID-to-attributes map through
 * EntityAuthUtilLWC.multiUpdateInternal and appends each successful result map to the
 * "instancesAndReferences" list. A failure while updating one PID is logged and the remaining PIDs
 * are still processed.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class RelationAuthUtilBase {

   /**
    * Create a result report in the form of a map holding two empty lists under the keys
    * "instancesAndReferences" and "connections".
    * 
    * @return the report map
    */
   public static Map <String, Object> createResultReport () {
	   
	   //Initialize report and array lists
	   Map <String, Object> proxyAttrsUpdateReport = new HashMap <String, Object>();
	   // Both lists are mutable ArrayLists, so later steps can append results to them in place.
	   List <Map <String, Object>> instAndRefArray = new ArrayList <Map <String, Object>>();
	   List <Map <String, Object>> connectionsArray = new ArrayList <Map <String, Object>>();
	   
	   //Plug in the arrays into report
	   proxyAttrsUpdateReport.put("instancesAndReferences", instAndRefArray);
	   proxyAttrsUpdateReport.put("connections", connectionsArray);
	   
	   return proxyAttrsUpdateReport;
   }
   
   /**
    * Log debug messages coming from this class
    * @param logContext
    * @param message
    */
   protected static void logDebug (LogContext logContext, String message) {
	   
	   logContext.println("-- RelationAuthUtilBase -- : " + message, XLogger.Level.DEBUG);
   }
   
   /**
    * Invoke update for all instances and/or references 
    * @param context
    * @param attrsByPid
    * @param resultReport
    */
   protected static void executeUpdateActions (WebServiceContext context, Map <String, Object> attrsByPid, Map <String, Object> resultReport) {
	   List <Map <String, Object>> instancesAndRefs = null; 
	   
	   logDebug(context.getLogContext(), "executeUpdateReport has been invoked");
	   
	   // With no report, or a report lacking the key, the list stays null; updates still run but
	   // nothing is recorded.
	   if (resultReport != null) {
		   logDebug(context.getLogContext(), "resultReport has been provided");
	       if (resultReport.containsKey("instancesAndReferences"))
	    	   instancesAndRefs = (List <Map <String, Object>>) resultReport.get("instancesAndReferences");
	   }
	   
	   Iterator <String> iteratorOnMapKeys = attrsByPid.keySet().iterator();
	   while (iteratorOnMapKeys.hasNext()) {
		   String pid = iteratorOnMapKeys.next();
		   logDebug(context.getLogContext(), "Updating entity attributes of PID : " + pid);
	       // Each value must be a Map of attribute names to values; any other type fails this cast
	       // outside the per-PID try block and stops the loop.
	       updateEntityAttrs(context, pid, (Map <String, Object>) attrsByPid.get(pid), instancesAndRefs);
	   }
	   
	   logDebug(context.getLogContext(), "executeUpdateReport has been executed");
   }
   
   private static void updateEntityAttrs (WebServiceContext context, String pid, Map <String, Object> attrsToUpdate, List <Map <String, Object>> instancesAndRefs) {
	   // Null PIDs and null or empty attribute maps are skipped silently and add nothing to the
	   // report.
	   if (pid == null || attrsToUpdate == null || attrsToUpdate.isEmpty())
		   return;
       
	   logDebug(context.getLogContext(), "Requested to update entity attributes");
	   int noOfFails = 0;
	   try {
		   logDebug(context.getLogContext(), "Attrs to update : " + JsonUtil.convertToJsonString(attrsToUpdate));
		   Map <String, Object> result = new HashMap <String, Object>();
		   // The PID passes through PLMIDUtil.getPID first; multiUpdateInternal fills result,
		   // which is recorded only when the call returns true.
		   if (EntityAuthUtilLWC.multiUpdateInternal(context, PLMIDUtil.getPID(pid), attrsToUpdate, result)) {
			   logDebug(context.getLogContext(), "Updated entity attributes successfully");
			   if (instancesAndRefs != null)
				   instancesAndRefs.add(result);
		   }
	   } catch (Exception ex) {
		   // Catching here keeps one failing PID from aborting the loop in executeUpdateActions.
		   logDebug(context.getLogContext(), "Issue while updating entity attributes");
		   ExceptionUtil.printException(ex, context.getLogContext());
	   }
   }
}
