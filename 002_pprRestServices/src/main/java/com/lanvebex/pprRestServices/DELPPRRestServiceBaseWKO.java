/*
 * Provides two REST handlers on top of the inherited base service: a bulk attribute read for a
 * list of physical ids, and a lookup of localized maturity-state and lifecycle-transition names.
 * Both handlers follow the same steps. They authenticate from the servlet request and prebuild a
 * server-error response with the CSRF token header. That response is replaced by a 200 JSON body
 * on success or a 401 JSON error map on any exception, and the session is closed in a finally
 * block. Transition names come from a string resource bundle, localized by the request's
 * Accept-Language header.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NLSMessageUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

abstract public class DELPPRRestServiceBaseWKO extends DELPPRRestServiceBase {

	/**
	 * Returns a JSON object mapping each requested physical id to its attribute map, as built by
	 * AttributesUtilLWC.getAttributesBulk; reloadCache is not read here.
	 */
	public Response getAttributesBulk_WKO(HttpServletRequest httpRequest, LogContext logContext, List listOfphysicalid, boolean reloadCache)
   {
       logContext.println("Entering DELPPRRestServiceBase.getAttributesBulk...");
       boolean LICENSE_CHECK = true;
        // Runs outside the try block, so an exception while authenticating reaches the caller
        // instead of becoming the 401 response below; false is passed as the last argument.
        WebServiceContext context = authenticateLWCInternal(httpRequest, logContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, !LICENSE_CHECK);
       // Built first so a response carrying the CSRF header exists before any work starts; the try
       // and the catch each replace it.
       Response.ResponseBuilder builder = Response.serverError();
       Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
       try
       {
           logContext.println("listOfphysicalid=" + listOfphysicalid);

           // Set on the context before the attribute read, so the utility receiving this context
           // can see which public service made the call.
           context.setCustomData("publicRESTservice", "WKO");

           Map timing = new HashMap();
           long callStart = System.nanoTime();
           long callStop = 0;

           Map<String, Map> result = null;
           logContext.println("call ReferenceAuthUtilLWC.getAttributesBulkv0");
           result = AttributesUtilLWC.getAttributesBulk(context, logContext, listOfphysicalid);
           callStop = System.nanoTime();
           logContext.println("after ReferenceAuthUtilLWC.getAttributesBulkv0");
           // Elapsed time in whole milliseconds, truncated: 2,700,000 ns becomes "2".
           timing.put("getAttributesBulk", Long.toString(TimeUnit.NANOSECONDS.toMillis(callStop-callStart)));

           builder = Response.ok(JsonUtil.convertToJsonString(result));
           response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
       }
       catch (Exception e)
       {
           Map errorLog = new HashMap();
           errorLog.put("failed", e.getLocalizedMessage());
           ExceptionUtil.printException(e, logContext, "Exception in getAttributesBulk: ");
           // Any exception, not only an authentication one, yields status 401 with a body such as
           // {"failed": "<localized message>"}.
           builder = Response.status(401).entity(JsonUtil.convertToJsonString(errorLog));
           response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
       }
       finally
       {
           AuthenticateUtilLWC.closeSession(context);
       }

       logContext.println("Leaving DELPPRRestServiceBase.getAttributesBulk...");

       return response;
   }
	
	/**
	 * Returns a JSON object with "states" from the inherited maturity-state lookup and
	 * "transition" from the bundle scan below, both using the request's locale.
	 */
	public Response getCurrentNLSValuesForMaturityState_WKO(HttpServletRequest httpRequest, LogContext logContext) {
		logContext.println("Entering DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState_WKO...");

		boolean LICENSE_CHECK = true;
        WebServiceContext context = authenticateLWCInternal(httpRequest, logContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, !LICENSE_CHECK);
        Response.ResponseBuilder builder = Response.serverError();
        Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
        try
        {
           Map result = new HashMap();
           Map timing = new HashMap();
           long callStart = System.nanoTime();
           long callStop = 0;
           
           logContext.println("call DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState_WKO");
           result.put("states", getCurrentNLSValuesForMaturityState(context, httpRequest));
           result.put("transition", getCurrentNLSValuesForTransitionState(context, httpRequest));
           
           callStop = System.nanoTime();
           logContext.println("after DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState_WKO");
           timing.put("getAttributesBulk", Long.toString(TimeUnit.NANOSECONDS.toMillis(callStop-callStart)));
          
           builder = Response.ok(JsonUtil.convertToJsonString(result));
           response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
        }
        catch (Exception e)
        {
            Map errorLog = new HashMap();
            errorLog.put("failed", e.getLocalizedMessage());
            ExceptionUtil.printException(e, logContext, "Exception in getCurrentNLSValuesForMaturityState_WKO: ");
            // Same error shape as the bulk handler: 401 with a single "failed" entry.
            builder = Response.status(401).entity(JsonUtil.convertToJsonString(errorLog));
            response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, builder);
        }
        finally
        {
            AuthenticateUtilLWC.closeSession(context);
        }

        logContext.println("Leaving DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState_WKO...");

        return response;
	}
	
	/**
	 * Returns one map per bundle key containing the lifecycle prefix, with "NLS" holding the
	 * localized text and "Name" holding the key minus its prefix; the list follows the bundle's
	 * key enumeration order and is not sorted.
	 */
	private static List<Object> getCurrentNLSValuesForTransitionState(WebServiceContext context, HttpServletRequest httpRequest) throws Exception {
		LogContext logContext = context.getLogContext();
        logContext.println("Entering getCurrentNLSValuesForTransitionState...");
        // The raw header value, possibly null or a weighted list, is passed unchanged to the
        // bundle lookup.
        String appLocale = httpRequest.getHeader("Accept-Language");
        List<Object> lifecycleSts = new ArrayList<>();

        logContext.println("HttpServletRequest Accept-Language in getCurrentNLSValuesForTransitionState: " + appLocale);
        String startWith="emxFramework.Lifecycle.";
        ResourceBundle properties = NLSMessageUtil.getBundle(context.getContext(), "emxFrameworkStringResource", appLocale);
        Enumeration<String> keys = properties.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // Matching uses contains, and Name drops the first startWith.length() characters: the
            // key emxFramework.Lifecycle.Approve gives Name "Approve".
            if(key.contains(startWith)) {
            	String lifecycleSt = new String(properties.getString(key).getBytes("UTF8"), "UTF8");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("NLS", lifecycleSt);
	            map.put("Name", key.substring(startWith.length()));
	            lifecycleSts.add(map);
            }
        }

        logContext.println("Leaving getCurrentNLSValuesForTransitionState...");

        return lifecycleSts;
    }

}
