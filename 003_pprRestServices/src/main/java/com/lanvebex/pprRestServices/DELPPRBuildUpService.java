/*
 * Serves three JSON POST endpoints under /BuildUp. Each one opens a log context, reads the request
 * body and replies from values built inside the method. initBuildUpPath scans the raw body text
 * for a differenceOperator flag and packs it with fixed version and positionSolver values into a
 * parameter map, then replies with an isInit entry. computeBuildUpSelection and terminate parse
 * the body and read instanceId: the first replies with a fixed default object, the second with an
 * empty 200. Every path stops its log context before returning, and any exception becomes a reply
 * built by ExceptionUtil.printException.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ext.XLogger;

@Path("/BuildUp")
public class DELPPRBuildUpService extends DELPPRRestServiceBase {

    public DELPPRBuildUpService() {
        super();
    }
    
    @POST
    @Consumes({MediaType.APPLICATION_JSON,"application/ds-json"})
    @Produces({MediaType.APPLICATION_JSON,"application/ds-json"})
    @Path("/initBuildUpPath")
    public Response initBuildUpPath(@Context HttpServletRequest httpRequest, String inputs) throws WebApplicationException{
        // The flag is found by plain text search on the raw body, not by JSON parsing, so the key
        // is matched at its first appearance anywhere in the text.
        String diffOpKey = "differenceOperator"; 
        boolean useDifferenceOp= false;
        int diffOpIndex = -1;        
        
        java.util.Map<String, Object> result = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        String paramsToJsonString = null;
        boolean isInit = false;
        int context_init_time = 0;
        int context_init_units = 0;
        
        LogContext logContext = LogUtil.startLogContext(httpRequest, "initBuildUpPath");
        
        Response res;       
        //mocked !!!

        diffOpIndex = inputs.indexOf(diffOpKey);
        // When indexOf returns -1 the key is absent and the flag keeps its default of false.
        if (-1 < diffOpIndex) {
            // startindex + length + closing quote + colon
            int substringStartIndex = diffOpIndex + diffOpKey.length() + 2;
            while (substringStartIndex < inputs.length() && Character.isWhitespace(inputs.charAt(substringStartIndex))) {
                substringStartIndex++;
            }
            int trueLength = 4;
            // Guards against a body that ends too soon after the colon; in that case the flag
            // stays false instead of substring throwing.
            if ((substringStartIndex + trueLength) <= inputs.length()) {
                String keyword = inputs.subSequence(substringStartIndex, substringStartIndex + trueLength).toString();
                // Only the four characters after the colon and any whitespace are checked, so a
                // quoted "true" makes the flag false.
                if (keyword.contains("true")) {
                    useDifferenceOp = true;
                }	
            }       		
        }       	

        params.put("version", "1.0");
        params.put("positionSolver", true);
        params.put("differenceOperator", useDifferenceOp);

        paramsToJsonString = JsonUtil.convertToJsonString(params);      

        try {
            logContext.println("initBuildUp init result " + String.valueOf(isInit), XLogger.Level.DEBUG);
            // isInit is only ever assigned false above, so this endpoint always answers
            // {"isInit":false}.
            result.put("isInit", isInit);

        } catch (JsonParsingException jpex) {
            res = ExceptionUtil.printException(jpex, logContext);
            logContext.println(jpex.toString(), XLogger.Level.ERROR);
            logContext.stop();
            return res;
        } catch (Exception ex) {
            res = ExceptionUtil.printException(ex, logContext);
            logContext.println(ex.toString(), XLogger.Level.ERROR);
            logContext.stop();
            return res;
        }

        res = Response.ok(JsonUtil.convertToJsonString(result)).build();
        logContext.stop();
        return res;
    }
    
    /**
     * Replies with the fixed object {version "1.0", initAllVisible false}, serialized before the
     * body is read. The body must still parse, and any instanceId it holds must be a string;
     * otherwise the cast throws and the error reply is returned instead.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON,"application/ds-json"})
    @Produces({MediaType.APPLICATION_JSON,"application/ds-json"})
    @Path("/computeBuildUpSelection")
    public Response computeBuildUpSelection(@Context HttpServletRequest httpRequest, String inputs) throws WebApplicationException{
        String initParamsStr = "";
        String paramsToJsonString = null;
        
        java.util.Map<String, Object> result = new HashMap<>();
        result.put("version", "1.0");
        result.put("initAllVisible", false); //default
        paramsToJsonString = JsonUtil.convertToJsonString(result);
        
        // The log context is opened under the initBuildUpPath label, so this endpoint's entries
        // are logged under that name.
        LogContext logContext = LogUtil.startLogContext(httpRequest, "initBuildUpPath");        
        Response res;
       
        try {      	       	       	

            java.util.Map<String, Object> inputsMap = JsonUtil.jsonToMap(inputs);
            String instanceId = (String) inputsMap.get("instanceId");

            if (null != instanceId) {
            }
            	               		
        } catch (JsonParsingException jpex) {
            res = ExceptionUtil.printException(jpex, logContext);
            logContext.stop();
            return res;
        } catch (Exception ex) {
            res = ExceptionUtil.printException(ex, logContext);
            logContext.stop();
            return res;
        }
                
        // This success path stops the log context before returning.
        res = Response.ok(paramsToJsonString).build();
        logContext.stop();
        return res;
    }
    
    /**
     * Produces text/plain and returns an empty 200 once the body parses. Failures take the same
     * two catch branches as computeBuildUpSelection.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON,"application/ds-json"})
    @Produces("text/plain")
    @Path("/terminate")
    public Response terminate(@Context HttpServletRequest httpRequest, String inputs) throws WebApplicationException{                
        LogContext logContext = LogUtil.startLogContext(httpRequest, "initBuildUpPath");        
        Response res;
       
        try {      	       	       	

            java.util.Map<String, Object> inputsMap = JsonUtil.jsonToMap(inputs);
            String instanceId = (String) inputsMap.get("instanceId");

            if (null != instanceId) {
            }
            	               		
        } catch (JsonParsingException jpex) {
            res = ExceptionUtil.printException(jpex, logContext);
            logContext.stop();
            return res;
        } catch (Exception ex) {
            res = ExceptionUtil.printException(ex, logContext);
            logContext.stop();
            return res;
        }
                
        res = Response.ok().build();
        logContext.stop();
        return res;
    }
        
}
