/*
 * Builds response maps for the web services by resolving message ids to localized text and storing
 * each text under a "message" key in a nested map placed into a caller-supplied result map. The
 * success and explicit-failure fillers resolve an id directly through getMessage. The exception
 * fillers go through getFailureMap, which combines an optional error-code message with the
 * exception's text and hands the exception to the root-cause and print helpers with the request's
 * log context.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;

public class PPRMessageUtil extends ExceptionUtilBase
{
    public static void fillSuccessMapWithMessage (final WebServiceContext wsCtx, final String pMessageId,
            final String[] pMessageParameters, final String mapKey,
            final Map<String, Object> messageMap, final Map<String, Object> resultMap) throws Exception
    {
        // The caller owns messageMap, so any entries already in it are kept, and that same
        // instance, not a copy, is stored under mapKey.
        messageMap.put("message", getMessage(wsCtx.getContext(), pMessageId, pMessageParameters));
        resultMap.put(mapKey, messageMap);
    }

    public static void fillFailureMapWithErrorMessage (final WebServiceContext wsCtx, final String pMessageId,
            final String[] pMessageParameters, final String mapKey, final Map<String, Object> resultMap
    		)throws Exception
    {
        String errorMsg = getMessage(wsCtx.getContext(), pMessageId, pMessageParameters);
        // Unlike the success path, a fresh map is built on each call, so the result holds only the
        // resolved message.
        final Map<String, Object> failureMap = new HashMap<String, Object>();
        failureMap.put("message", errorMsg);
        resultMap.put(mapKey, failureMap);
        
    }

    public static String getMessage (final Context ctx,String msgId,String[] parameters)
    {
    		// With a null context the locale stays null, and the lookup still runs with a null
    		// context and locale.
    		Locale locale = null ;
    		if (null != ctx)
    		 locale = ctx.getLocale();
    	
            // Every lookup in this class passes the same fixed message source name as the last
            // argument.
            String message = NLSMessageUtil.getMessage(ctx,
            											null,
                                                        msgId, 
                                                        parameters,
                                                        null, 
                                                        locale,
                                                        "MGA_MFN_WebApplicationException");
                
            return message;
    }
    
    private static Map<String, Object> getFailureMap (final WebServiceContext wsCtx,final Exception e, final String errorCode,
    final String[] errorMsgParam)
    {
        final LogContext logCtx = wsCtx.getLogContext();
        String errorMsg = ExceptionUtil.getExceptionMsg(wsCtx, e);
        
        // For example, a code message "X" and exception text "Y" give "X: Y", and empty exception
        // text gives just "X". Without a code, the exception text is used unchanged.
        if(UIUtil.isNotNullAndNotEmpty(errorCode))
        {
        	String errorCodeMsg = getMessage(wsCtx.getContext(),errorCode,errorMsgParam);
        	if(UIUtil.isNotNullAndNotEmpty(errorMsg))
                errorMsg = errorCodeMsg + ": " + errorMsg;
            else
                errorMsg= errorCodeMsg;
        }
        
        getRootCauseNPrintInnerExceptionDetails(e,logCtx);
      
        printException(e, logCtx);
        
        final Map<String, Object> failureMap = new HashMap<String, Object>();
        failureMap.put("message", errorMsg);
        return failureMap;
    }
    public static void  fillFailureMapWithExceptionInfo (final WebServiceContext wsCtx,final Exception e,
    		 Map<String, Object> resultMap,final String mapKey,String errorCode,String[] errorCodeParams)
    {
        Map<String, Object> failureMap = getFailureMap(wsCtx,e,errorCode,errorCodeParams);        
        if (null == resultMap)
            resultMap = new HashMap<String, Object>();
        resultMap.put(mapKey, failureMap);
    }
    
    public static void  fillMILFailureMapWithExceptionInfo (final WebServiceContext wsCtx,
    		final Exception e,Map<String, Object> resultMap,final String mapKey,
    		final String customMapKey) {
		// Because no error code is passed, the message is only the exception text.
		Map<String, Object> failureMap = getFailureMap(wsCtx,e,null,null);        
		if (null == resultMap)
			resultMap = new HashMap<String, Object>();
		Map	toBeUpdatedMap = null;
		// Calls that share customMapKey collect their failure maps in one nested map, one entry
		// per mapKey. An existing value under that key must be a Map, or the cast throws
		// ClassCastException.
		if (resultMap.containsKey(customMapKey)) {
			toBeUpdatedMap = (Map)resultMap.get(customMapKey);
		} else {
			toBeUpdatedMap = new HashMap<String, Object>();
			resultMap.put(customMapKey, toBeUpdatedMap);
		}	
		toBeUpdatedMap.put(mapKey, failureMap);
	}
  

}
