/*
 * Keeps a per-PID map holding reference PID, logical ID and an isRef flag in the context's custom
 * data. getRefPID and getLID fill that entry lazily through fetchNSetValues on first use, and
 * setValues merges caller-supplied values into the same entry and recomputes isRef.
 */
package com.lanvebex.pprRestServices.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class RefInstInfo {
    
    private static final String LOGICAL_ID     ="logicalid";
    private static final String REFERENCE_PID     ="referecePID";

    public static void setValues(WebServiceContext context, String pid, Map <String, Object> dataMap) throws Exception {

        context.getLogContext().println("Entering RefNInstInfo.set("+pid+")", XLogger.Level.DEBUG);
        
        Map <String, Object> customData=(Map <String, Object>)context.getCustomData(pid);
        
        if(customData==null) {
            customData = new HashMap <>();
            
            context.setCustomData(pid, customData);
        }
        // Keys already stored but absent from dataMap are kept, so repeated calls accumulate
        // values.
        customData.putAll(dataMap);
        
        
        String referecePID = (String)customData.get(REFERENCE_PID);    
        boolean isRef       = true;
        // Comparison ignores case; when no reference PID is stored the value is null, which makes
        // isRef false.
        if (!(pid.equalsIgnoreCase(referecePID))) 
        {
            isRef = false;
        }
        
        customData.put("isRef", isRef);
    }
        
    private static void fetchNSetValues(WebServiceContext context, String pid) throws Exception {
        
        context.getLogContext().println("Entering RefNInstInfo.fetchNSetValues()..." , XLogger.Level.DEBUG);
        
        String referencePID= NavBusUtil.getRefIDFromPID(context, pid);
        
        String logicalId ="";
        // When pid is its own reference the logical ID is read as a reference attribute, otherwise
        // as an instance attribute.
        if(pid.equals(referencePID))
            logicalId = AttributesUtilLWC.getRefAttributeValue_ByADK (context, pid, LOGICAL_ID);
        else
            logicalId = AttributesUtilLWC.getInstAttributeValue_ByADK(context, pid, LOGICAL_ID);
        
        Map <String, Object> dataMap= new HashMap<>();
        dataMap.put(REFERENCE_PID, referencePID);
        dataMap.put(LOGICAL_ID, logicalId);
        
        setValues(context,pid,dataMap);
    }
   
    public static String getRefPID(WebServiceContext context, String pid) throws Exception 
    { 
        Map customData=(Map)context.getCustomData(pid);
        // A fetch happens only when no entry exists; an entry created earlier by setValues without
        // these keys returns null instead of triggering a fetch.
        if(customData==null) {
            fetchNSetValues(context,pid);
        }
        
        return (String) ((Map)context.getCustomData(pid)).get(REFERENCE_PID);
    }
    
    public static String getLID(WebServiceContext context, String pid) throws Exception 
    {
        Map customData=(Map)context.getCustomData(pid);
        if(customData==null) {
            fetchNSetValues(context,pid);
        }
        
        return (String) ((Map)context.getCustomData(pid)).get(LOGICAL_ID);
    }
    
}
