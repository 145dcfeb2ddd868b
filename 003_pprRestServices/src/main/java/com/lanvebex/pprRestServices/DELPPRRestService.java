/*
 * Exposes the PPR server's REST endpoints at the root path as a JAX-RS resource, each method being
 * a thin adapter over an inherited method of DELPPRRestServiceBase. Each endpoint opens a
 * LogContext from the request with a label, turns query parameters or the JSON body (through
 * JsonUtil) into typed arguments, delegates to the base class, stops the LogContext and returns a
 * Response. Most endpoints turn JSON parse failures into a Response through
 * ExceptionUtil.printException instead of letting them propagate. The only state held here is the
 * DS_JSON media type constant, so calls share nothing beyond what the base class and LogUtil keep.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/***********************************************************************************************************************
 * Represents the entry point for all REST call on the DELPPR server
 * 
 **********************************************************************************************************************/
@Path("")
public class DELPPRRestService extends DELPPRRestServiceBase
{

    private static final String DS_JSON = "application/ds-json";

    /**
     * getChildTypes
     * @param request
     * @param parentType
     * @param pprType
     * @param oneDelmiaAggregationMode
     * @return     // Response : JSON
     */
    @Path("/getChildTypes")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getChildTypes(
            @Context HttpServletRequest request,  // HttpServletRequest req
            @QueryParam("type") String parentType,
            @QueryParam("pprtype") String pprType,
            @QueryParam("oneDelmiaAggregationMode") String oneDelmiaAggregationMode
        ) throws WebApplicationException
    {
        // The same LogContext object is passed into the base method and stopped before returning,
        // so each endpoint owns exactly one context per call.
        LogContext logContext = LogUtil.startLogContext(request,  "DELPPRRestService.getChildTypes");
        // Aggregation mode defaults to true when the query parameter is missing or empty.
        boolean oneDEL = true;
        if(oneDelmiaAggregationMode != null && !oneDelmiaAggregationMode.isEmpty()) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" keeps
            // the mode on while "yes" or "1" switch it off.
            oneDEL = Boolean.parseBoolean(oneDelmiaAggregationMode);
        }
        Response response = super.getChildTypes(request, logContext, parentType, pprType, oneDEL);

        logContext.stop();
        return response;
    }


    /**
     * getDerivedTypes
     * @param request
     * @param parentType
     * @return     // Response : JSON
     */
    @Path("/getDerivedTypes")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getDerivedTypes(
            @Context HttpServletRequest request,
            @QueryParam("type") String parentType
        ) throws WebApplicationException
    {
        // Unlike getChildTypes, the delegation is wrapped so that any exception is logged with the
        // endpoint name and rethrown, and the finally block stops the LogContext on both the
        // normal and the exceptional path.
        LogContext logContext = LogUtil.startLogContext(request,  "DELPPRRestService.getDerivedTypes");
        Response response = null;
        try {
            response = super.getDerivedTypes(request, logContext, parentType);
        } catch(Exception e ) {
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.getDerivedTypes");
            // Rethrowing leaves the HTTP status to the JAX-RS exception mapping rather than
            // returning a null response.
            throw e;
        } finally {
            logContext.stop();
        }
        return response;
    }


    /**
     * getPPRTypes
     * @param req // HttpServletRequest req
     * @return     // Response : JSON
     */
    @Path("/getPPRTypes")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getPPRTypes(
            @Context HttpServletRequest request     // HttpServletRequest req
        ) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getPPRTypes");
        Response response = null;
        try {
            // Same log-and-rethrow wrapper as getDerivedTypes; the endpoint takes no parameters,
            // so only the request and the LogContext are forwarded.
            response = super.getPPRTypes(request, logContext);
        } catch(Exception e ) {
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.getPPRTypes");
            throw e;
        } finally {
            logContext.stop();
        }
        return response;
    }

    /**
     * validateLicense
     * @param req // HttpServletRequest req
     * @param roleTrigram
     * @return     // Response : JSON
     */
    @Path("/validateLicense")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response validateLicense(
            @Context HttpServletRequest request,
            @QueryParam("roleTrigram") String roleTrigram
    ) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.validateLicense");
        Response response = null;

        try {
            // LicenseName.valueOf maps the roleTrigram text to the enum constant with exactly that
            // name, case-sensitive; an unknown name raises IllegalArgumentException, which the
            // next catch turns into a "noRoleFound" error carrying the given trigram.
            response = super.validateLicense(request, logContext,  PPRRestServiceConstantsBase.LicenseName.valueOf(roleTrigram));
        } catch (IllegalArgumentException e){
            // This catch also receives any IllegalArgumentException thrown from inside the base
            // validateLicense, which is then reported the same way as an unknown role. A null
            // roleTrigram makes valueOf throw NullPointerException instead, which falls to the
            // generic catch below.
            ExceptionUtil.ThrowWebApplicationException(null, "noRoleFound", new String[]{roleTrigram});
        } catch (Exception e) {
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.validateLicense");
            throw e;
        } finally {
            logContext.stop();
        }

        return response;

    }


    /**
     * getDescendants
     * @param request // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/getDescendants")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getDescendants(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
        ) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getDescendants");

        Response response = null;

        // JSON : Hashmap
        Map<String,?> argsMap;
        try{
            // A malformed body ends the call here with the error Response built by ExceptionUtil;
            // the LogContext is stopped first because the stop at the end of the method is never
            // reached on this path.
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }


        // pid is read without a presence check, so a body without it forwards null to the base
        // method.
        String pid = (String) argsMap.get("pid");
        // -1 is what the base method receives when expandLevel is absent from the body.
        int expandLevel = -1;
        // JSON numbers arrive from JsonUtil as Double, hence the cast; intValue truncates toward
        // zero, so 3.0 gives 3 and 2.9 gives 2.
        if (argsMap.containsKey("expandLevel"))
            expandLevel = ((Double) argsMap.get("expandLevel")).intValue();
        // Both flags default to false and are overwritten only when their key is present; the cast
        // unboxes the parsed JSON boolean.
        boolean ordered = false;
        if (argsMap.containsKey("ordered"))
            ordered = (boolean) argsMap.get("ordered");
        boolean includeXcadDrawings = false;
        if (argsMap.containsKey("includeXcadDrawings"))
            includeXcadDrawings = (boolean) argsMap.get("includeXcadDrawings");
        // All four values are passed positionally, so the base method always receives concrete
        // defaults, unlike getDescendantsAndLinks which forwards only the keys that were sent.
        response = super.getDescendants(request, logContext,  pid,  expandLevel,  ordered, includeXcadDrawings);

        logContext.stop();
        return response;
    }

    /**
     * Replace by existing
     * @param req // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/replaceByExisting")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response replaceByExisting(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
        ) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.replaceByExisting");
        // The empty map is only an initial value: it is always replaced by the parsed map, or the
        // method returns on a parse error.
        Map<String,Object> argsMap = new HashMap<>();
        try{
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {

            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }
        // The three replace endpoints share this body and differ only in the ReplaceType passed
        // here; the whole parsed map is forwarded, so the key names are read by the base replace
        // method.
        Response response = super.replace(request, logContext, argsMap, PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING);
        logContext.stop();
        return response;
    }


    /**
     * Replace by latest revision
     * @param req // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/replaceByLatest")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response replaceByLatest(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
    		) throws WebApplicationException {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.replaceByLatest");
        Map<String,Object> argsMap = new HashMap<>();
        try{
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }
        // Same flow as replaceByExisting, with REPLACE_BY_lATEST_REV as the replace type.
        Response response = super.replace(request, logContext, argsMap, PPRRestServiceConstants.ReplaceType.REPLACE_BY_lATEST_REV);
        logContext.stop();
        return response;
    }


    /**
     * Replace by new revision
     * @param req // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/replaceByNewRevision")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response replaceByNewRevision(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
    		) throws WebApplicationException {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.replaceByNewRevision");
        Map<String,Object> argsMap = new HashMap<>();
        try{
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }
        // Same flow as replaceByExisting, with REPLACE_BY_NEW_REV as the replace type.
        Response response = super.replace(request, logContext, argsMap, PPRRestServiceConstants.ReplaceType.REPLACE_BY_NEW_REV);
        logContext.stop();
        return response;
    }


    /**
     * 
     * getDescendantsAndLinks
     * @param req // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/getDescendantsAndLinks")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getDescendantsAndLinks(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
        ) throws WebApplicationException {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getDescendantsAndLinks");
        Response response = null;
        // Options are copied into this map only when their key is present in the body; an absent
        // key stays absent rather than being filled with a default as getDescendants does.
        Map<String,Object> argsMap = new HashMap<String,Object>();

        // JSON : Hashmap
        Map<String,?> jsonArgsMap;
        try{
            jsonArgsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }

        // pid travels as its own argument and is not copied into argsMap.
        String pid = (String) jsonArgsMap.get("pid");

        // expandLevel is converted from the parsed Double to an int before storing, so 4.0 is
        // stored as the Integer 4 and readers of argsMap see an Integer.
        if (jsonArgsMap.containsKey("expandLevel"))
            argsMap.put("expandLevel",((Double) jsonArgsMap.get("expandLevel")).intValue());

        if (jsonArgsMap.containsKey("ordered"))
            argsMap.put("ordered",((boolean) jsonArgsMap.get("ordered")));

        if (jsonArgsMap.containsKey("fetchInverseRelations"))
            argsMap.put("fetchInverseRelations",((boolean)jsonArgsMap.get("fetchInverseRelations")));

        // The cast to a List of String is unchecked at run time because of generic erasure, so
        // element types are only checked where the base method reads them.
        if (jsonArgsMap.containsKey("gridIDs"))
            argsMap.put("gridIDs",((List<String>)jsonArgsMap.get("gridIDs")));

        if (jsonArgsMap.containsKey("cfgFilter"))
            argsMap.put("cfgFilter",((String)jsonArgsMap.get("cfgFilter")));

        if (jsonArgsMap.containsKey("includeXcadDrawings"))
            argsMap.put("includeXcadDrawings",((boolean)jsonArgsMap.get("includeXcadDrawings")));

        response = super.getDescendantsAndLinks(request, logContext,  pid, argsMap);

        logContext.stop();
        return response;
    }

    /**
     * 
     * getMultipleDescendantsAndLinks
     * @param request // HttpServletRequest req
     * @param jsonMap List of PIDs
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/getMultipleDescendantsAndLinks")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getMultipleDescendantsAndLinks(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
        ) throws WebApplicationException {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getMultipleDescendantsAndLinks");
        Response response = null;
        // Same option filtering as getDescendantsAndLinks, with the root PIDs taken from the
        // pidArray key instead of a single pid.
        Map<String,Object> argsMap = new HashMap<String,Object>();
        // If pidArray is absent, this empty list is what the base method receives.
        List<String> listOfPIDs = new ArrayList<String>();

        // JSON : Hashmap
        Map<String,?> jsonArgsMap;
        try{
            jsonArgsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }

        if (jsonArgsMap.containsKey("expandLevel"))
            argsMap.put("expandLevel",((Double)jsonArgsMap.get("expandLevel")).intValue());

        if (jsonArgsMap.containsKey("ordered"))
            argsMap.put("ordered",((boolean)jsonArgsMap.get("ordered")));

        if (jsonArgsMap.containsKey("fetchInverseRelations"))
            argsMap.put("fetchInverseRelations",((boolean)jsonArgsMap.get("fetchInverseRelations")));

        if (jsonArgsMap.containsKey("gridIDs"))
            argsMap.put("gridIDs",((List<String>)jsonArgsMap.get("gridIDs")));

        if (jsonArgsMap.containsKey("cfgFilter"))
            argsMap.put("cfgFilter",((String)jsonArgsMap.get("cfgFilter")));

        if (jsonArgsMap.containsKey("includeXcadDrawings"))
            argsMap.put("includeXcadDrawings",((boolean)jsonArgsMap.get("includeXcadDrawings")));

        if (jsonArgsMap.containsKey("pidArray")) {
            listOfPIDs = ((List<String>)jsonArgsMap.get("pidArray"));
        }

        response = super.getMultipleDescendantsAndLinks(request, logContext,  listOfPIDs, argsMap);

        logContext.stop();
        return response;
    }

    
    /**
     * Persisted the children order
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/persistChildrenOrder")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response persistChildrenOrder(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json
    ) throws WebApplicationException {


        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.persistChildrenOrder");
        // Every path below either overwrites this 500 response or throws, so it serves only as an
        // initial value.
        Response response = Response.serverError().build();
        try {
            // JSON : Hashmap
            Map<String,Object> jsonData = JsonUtil.jsonToMap(json);
            // listOrdered and listModifiable are read without presence checks, so a missing key
            // forwards null; both casts are unchecked, as in the other list-reading endpoints.
            response = super.persistChildrenOrder(request, logContext, (List<String>) jsonData.get("listOrdered"), (List<String>) jsonData.get("listModifiable"));

        } catch(JsonParsingException e) {
            // JsonParsingException must be caught before the generic Exception clause because it
            // is a subclass; it becomes an error Response, while other exceptions are logged and
            // rethrown.
            response = ExceptionUtil.printException(e, logContext);
        } catch(Exception e) {
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.persistChildrenOrder");
            throw e;
        } finally {
            logContext.stop();
        }
        return response;
    }

    
    /**
     * Re parent link
     * @param req // HttpServletRequest req
     *        oldParentPID
     *        new ParentPID
     *        PID link to control if there is no misscheck
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/reparent")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response reparent(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json
    ) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.reparent");
        // Same 500 initial value and catch order as persistChildrenOrder; the parsed map is passed
        // whole, so the key names are decided by the base reparent method.
        Response response = Response.serverError().build();
        try{
            response = super.reparent(request, logContext, JsonUtil.jsonToMap(json));
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
        } catch(Exception e) {
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.reparent");
            throw e;
        } finally {
            logContext.stop();
        }
        return response;
    }

    /**
     * whereUsed
     * @param req // HttpServletRequest req
     * @param pid
     * @return     // Response : JSON
     */
    @Path("/whereUsed")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response whereUsed(
            @Context HttpServletRequest request,
            @QueryParam("pid") String pid
    ) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.whereUsed");
        // No wrapper here: the pid query parameter goes to the base method unchanged, and JAX-RS
        // supplies null when it is absent from the query string.
        Response response = super.whereUsed(request, logContext, pid);
        logContext.stop();
        return response;
    }

    /**
     * 
     * @param request
     * @param json JSON list of PIDs
     * @return
     */
    @Path("/replaceWhereUsed")
    @POST
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response replaceWhereUsed(
            @Context HttpServletRequest request,
            String json
           ) throws WebApplicationException
    {
        // The body is a JSON array rather than an object; with no @Consumes declared, JAX-RS
        // accepts the request whatever its content type.
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.replaceWhereUsed");
        
        List<String> listOfPIDs;
        try {
            // Each parsed element is turned into text with toString, so a list of two PID strings
            // becomes a two-element List of the same strings and non-string elements are accepted
            // as their toString text.
            List<Object> parsedList = JsonUtil.jsonToList(json);
            listOfPIDs = parsedList.stream().map(s -> s.toString()).collect(Collectors.toList());
        } catch (JsonParsingException e) {
            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }

        Response response = super.replaceWhereUsed(request, logContext, listOfPIDs);
        logContext.stop();
        return response;
        
    }

    @Path("/getAltSubContextProduct")
    @POST
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getAltSubContextProduct(
            @Context HttpServletRequest request,
            String jsonMap
	) throws WebApplicationException {

        // The LogContext label is getContextProduct, so log searches for this endpoint must use
        // that label rather than the method name.
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getContextProduct");

        String mfgReferenceId = null;
        String mfgInstanceId = null;
        Map<String,?> argsMap;
        try{
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }
        if(argsMap.containsKey("mfgReferenceId")) {
            mfgReferenceId = (String) argsMap.get("mfgReferenceId");
        } else {
            logContext.println("Missing key \"mfgReferenceId\" in JSON");
        }
        if(argsMap.containsKey("mfgInstanceId")) {
            mfgInstanceId = (String) argsMap.get("mfgInstanceId");
        } else {
            logContext.println("Missing key \"mfgInstanceId\" in JSON");
        }

        Response response = super.getAltSubContextProduct(request, logContext, mfgReferenceId, mfgInstanceId);
        logContext.stop();
        return response;
    }
    
    /**
     * 
     * mfgItemsFromDesignAlternates
     * @param req // HttpServletRequest req
     * @param jsonMap
     * @return     // Response : JSON
     */
    @SuppressWarnings({ "unchecked" })
    @Path("/mfgItemsFromDesignAlternates")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response mfgItemsFromDesignAlternates(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String jsonMap
        ) throws WebApplicationException {

        // Logged under the label reverseResultingProducts rather than the endpoint name.
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.reverseResultingProducts");
        String contextProductId = null;
        String linkTypeNavigated = null;
        // All three inputs stay null when their key is absent; each absence is only logged and the
        // base method is still called.
        String[] designAlternateIds = null;

        Map<String,?> argsMap;

        try{
            argsMap = JsonUtil.jsonToMap(jsonMap);
        } catch(JsonParsingException e) {
            Response response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }

        if(argsMap.containsKey("contextProductId")) {
            contextProductId = (String) argsMap.get("contextProductId");
        } else {
            logContext.println("Missing key \"contextProductId\" in JSON");
        }

        if(argsMap.containsKey("linkTypeNavigated")) {
            linkTypeNavigated = (String) argsMap.get("linkTypeNavigated");
        } else {
            logContext.println("Missing key \"linkTypeNavigated\" in JSON");
        }
        if(argsMap.containsKey("designAlternateIds")) {
            // toArray with a zero-length array lets the list allocate a String array of its own
            // size, so ["a","b"] becomes a two-element array.
            designAlternateIds = ((List<String>) argsMap.get("designAlternateIds")).toArray(new String[0]);
        }  else {
            logContext.println("Missing key \"designAlternateIds\" in JSON");
        }

        Response response = super.mfgItemsFromDesignAlternates(request, logContext, contextProductId, designAlternateIds, linkTypeNavigated);
        logContext.stop();
        return response;
        
    }
    
    /**
     * Assigns products, owned by Resources, to activities
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/assignproduct")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response AssignProduct(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json) throws WebApplicationException {


        // The response stays null, which JAX-RS sends as 204 No Content, when the body is empty,
        // when productPath or processID is empty, or when a nested path list yields no non-empty
        // path.
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.AssignProduct");
        Response response = null;
        try {
	        // An empty body skips parsing and every assignment, leaving the response null.
	        if(!json.isEmpty()) {
	            // JSON : Hashmap
	            Map<String,?> jsonData = JsonUtil.jsonToMap(json);
	
	            if (null != jsonData)
	            {
	                // process path --> need to transform in String[]
	                String sProductPath = (String) jsonData.get("productPath");
	
	                // productPath is JSON text carried inside a string field and is parsed a
	                // second time below; processID is the activity passed to the base method.
	                String sActivityID = (String) jsonData.get("processID");
	                String sProductRefPID = (String) jsonData.get("productRefPID");
	                String sType = (String) jsonData.get("type");
		            // Aggregation mode defaults to true; when present the value is unboxed from
		            // the parsed JSON boolean.
		            boolean oneDelmiaAggregationMode = true;
	                if(jsonData.containsKey("oneDelmiaAggregationMode")) {
	                	oneDelmiaAggregationMode = (boolean) jsonData.get("oneDelmiaAggregationMode");
		            }
	                
	                // attributes is an optional nested object forwarded as a String-to-String map,
	                // null when absent.
	                Map<String,String> inMapAttributes = (Map<String,String>) jsonData.get("attributes");
	
	                // Both productPath and processID must be non-empty; otherwise nothing is
	                // assigned.
	                if (!sProductPath.isEmpty() && !sActivityID.isEmpty())
	                {
	                    // productPath : [['parentProductId1','parentPID1',...,'productId1','productPID1'], ['parentProductId2','parentPID2',...,'productId1','productPID1']]
	                    // ['parentXCADSolid.1','parentReference.1',...,'productXCADSolid.1','productReference.1']
	                	if(sProductPath.startsWith("[[")) {
		                    // Nested form: the "[[" test has to come before the "[" test below,
		                    // because every text starting with "[[" also starts with "[" and would
		                    // otherwise be treated as one flat path.
		                    List<Object> pathList = JsonUtil.jsonToList(sProductPath);
		                    int iArraySize = pathList.size();
		                    if (0 < iArraySize)
		                    {
		                        String[][] tabPath = new String[iArraySize][];
		                        // Each outer element is cast to String and parsed again as its own
		                        // JSON list, and the base assignProduct is called once for each
		                        // non-empty inner path.
		                        for (int i=0;i<iArraySize;i++)
		                        {
		                        	// ['parentPID',...,'productPID']
		                            List<Object> pathListItem = JsonUtil.jsonToList((String) pathList.get(i));
		                            int iSubArraySize = pathListItem.size();
		
		                            if (0 < iSubArraySize)
		                            {
		                                String[] subArrayPath = new String[iSubArraySize];
		                                for (int j=0;j<iSubArraySize;j++)
		                                {
		                                	subArrayPath[j] = (String) pathListItem.get(j);
		                                }
		                                tabPath[i] = subArrayPath;
		                                // response is overwritten on each iteration, so only the
		                                // result of the last path assignment is returned; empty
		                                // inner paths are skipped without a call.
		                                response = super.assignProduct(request, logContext, sActivityID,subArrayPath, sProductRefPID, sType, inMapAttributes, oneDelmiaAggregationMode);
		                            }
		                        }
		                    }
	                	} else if(sProductPath.startsWith("[")) {
	                            // Flat form: one path and one call to the base method.
	                            List<Object> pathList = JsonUtil.jsonToList(sProductPath);
	                            int iArraySize = pathList.size();
	                            // A list size is never negative, so this test always passes and an
	                            // empty list reaches assignProduct as a zero-length path.
	                            if (0 <= iArraySize)
	                            {
	                                String[] tabpath = new String[iArraySize];
	                                for (int i=0;i<iArraySize;i++)
	                                {
	                                	tabpath[i] = (String) pathList.get(i);
	                                }
	                                
	                                response = super.assignProduct(request, logContext, sActivityID,tabpath, sProductRefPID, sType, inMapAttributes, oneDelmiaAggregationMode);
	                            }
	                	} else {
	                		// Any productPath not starting with "[" yields a 500 response without
	                		// calling the base method.
	                		response = Response.serverError().build();
	                	}
	                }
	            }
	        }
        } catch(JsonParsingException e) {
            // Only parse errors are converted here; any other exception propagates to JAX-RS after
            // the finally block stops the LogContext.
            response = ExceptionUtil.printException(e, logContext);
        }  finally {
            logContext.stop();
        }

        return response;
    }


    /**
     * Creates from MBOMReference the 'Implement' link, from the Activity, existing with the sProcessInstance on the ReferenceExtension (MFGProcessScopeParentLink)
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/createscopeandimplementlink")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response CreateScopeAndImplementLink(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json) throws WebApplicationException {


        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.CreateScopeAndImplementLink");
        // Stays a 500 response unless all four inputs are non-empty and the parsed path list has
        // at least one element.
        Response response = Response.serverError().build();
        try {
            // JSON : Hashmap
            Map<String,?> jsonData = JsonUtil.jsonToMap(json);

            // productID, processID, productPath and processInstancePID are all required by the
            // non-empty check below.
            String sProductID = (String) jsonData.get("productID");
            String sActivityID = (String) jsonData.get("processID");

            // process path --> need to transform in String[]
            String sProductPath = (String) jsonData.get("productPath");
            String sProcessInstance = (String) jsonData.get("processInstancePID");

            if (!sProductID.isEmpty() && !sActivityID.isEmpty() && !sProductPath.isEmpty() && !sProcessInstance.isEmpty())
            {
                // productPath : ['parentProductId1','parentPID1',...,'productId1','productPID1']
                // ['parentXCADSolid.1','parentReference.1',...,'productXCADSolid.1','productReference.1']
                List<Object> pathList = JsonUtil.jsonToList(sProductPath);
                if (null != pathList)
                {
                    int iArraySize = pathList.size();
                    if ( 0 < iArraySize)
                    { // convert the path list in string array
                        // The path list is copied element by element into a String array, so
                        // ["p1","p2"] becomes {"p1","p2"}; the whole parsed map is also forwarded
                        // as the last argument.
                        String[] tabpath = new String[iArraySize];
                        for (int i=0;i<iArraySize;i++)
                        {
                            tabpath[i] = (String) pathList.get(i);
                        }
                        response = super.createScopeAndImplementLink(request, logContext, sActivityID, sProductID, sProcessInstance, tabpath, jsonData);
                    }
                }
            }
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
        } finally {
            logContext.stop();
        }

        return response;
    }


    /**
     * Create a Make item that is a replica of the specified Buy equivalent
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/createMfgItemAndScope")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response createMfgItemAndScope(
            @Context HttpServletRequest request,
            String json) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.createMfgItemAndScope");
        // Returned unchanged when the body is empty or when the base call throws, since the outer
        // catch only logs.
        Response response = Response.serverError().build();
        try {
	        if(!json.isEmpty()) {
	            // JSON : Hashmap
	            Map<String,?> jsonData = null;
	            // The parse error is handled in this inner try so the outer catch never sees it;
	            // jsonData then stays null, the base call is skipped and the parse-error response
	            // is returned.
	            try {
	            	jsonData = JsonUtil.jsonToMap(json);
	            } catch (JsonParsingException e) {
	                response = ExceptionUtil.printException(e, logContext);
	            }

	            if (jsonData != null) {
	            	response = super.createMfgItemAndScope(request, logContext, jsonData);
	            }
	        }
        } catch(Exception e) {
            // Unlike most endpoints, unexpected exceptions are logged and not rethrown, so a
            // failure in the base call sends the 500 initial value to the client.
            ExceptionUtil.printException(e, logContext, "Unexpected exception in createMfgItemAndScope");
        } finally {
            logContext.stop();
        }
        
        return response;
    }

    /**
     * 
     * @param request
     * @param json
     * @return
     */
    @SuppressWarnings("unchecked")
    @Path("/consumeReferenceWithScopeLink")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response consumeReferenceWithScopeLink(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json) throws WebApplicationException {


        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.consumeReferenceWithScopeLink");

        // An empty body returns this 500 response without calling the base method.
        Response response = Response.serverError().build();

        if(!json.isEmpty()) {
            // JSON : Hashmap
            Map<String,?> jsonData = null;

            try {
                jsonData = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                // Malformed JSON returns the error Response at once, stopping the LogContext first
                // because the stop at the end is skipped.
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }

            if (jsonData != null) {

                response = super.consumeReferenceWithScopeLink(request, logContext, jsonData);

            }


        }

        logContext.stop();
        return response;
    }



    /**
     * Create a new Engineering Made part with the same form factor of an Item
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/createEngMadeFromItem")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response createEngMadeFromItem(
            @Context HttpServletRequest request,
            String json) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.createEngMadeFromItem");
        // Same flow as consumeReferenceWithScopeLink: 500 for an empty body, an early error
        // response for malformed JSON, otherwise the parsed map goes whole to the base method.
        Response response = Response.serverError().build();
        if(!json.isEmpty()) {
            // JSON : Hashmap
            Map<String,?> jsonData = null;
            try {
                jsonData = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }
            if (jsonData != null) {
                response = super.createEngMadeFromItem(request, logContext, jsonData);
            }
        }
        logContext.stop();
        return response;
    }

    
    /**
     * createMfgItemAndResultingProduct
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @SuppressWarnings("unchecked")
    @Path("/createMfgItemAndResultingProduct")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response createMfgItemAndResultingProduct(
            @Context HttpServletRequest request,
            String json) throws WebApplicationException{

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.createMfgItemAndResultingProduct");
        // Same flow again, except the parsed map is forwarded without a null check.
        Response response = Response.serverError().build();
        if(!json.isEmpty()) {
            // JSON : Hashmap
            Map<String,?> jsonMap = null;
            try {
                jsonMap = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }
            response = super.createMfgItemAndResultingProduct(request, logContext, jsonMap);
        }
        logContext.stop();
        return response;
    }

    /**
     * getAlternatesFromBL
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @Path("/getalternatefrombl")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getAlternatesFromBL(
            @Context HttpServletRequest request,      // HttpServletRequest req
            String json) throws WebApplicationException {

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getAlternatesFromBL");
        // Stays 500 when the body is empty or its pid is empty; pid is the only key read from the
        // body.
        Response response = Response.serverError().build();


        if(!json.isEmpty()) {
            // JSON : Hashmap
            Map<String,?> jsonData;
            try {
                jsonData = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }
            String pid = (String) jsonData.get("pid");
            if(!pid.isEmpty()) {
                response = super.getAlternatesFromBL(request, logContext, pid);
            }
        }
        logContext.stop();
        return response;
    }

    /**
     * getResourcesFromBL
     * @param request
     * @param json
     * @return     // Response : JSON
     */
    @Path("/getResourcesFromBL")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getResourcesFromBL(
            @Context HttpServletRequest request,      // HttpServletRequest req
            String json) throws WebApplicationException{

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getResourcesFromBL");
        // Same input handling as getAlternatesFromBL; only the base method called differs.
        Response response = Response.serverError().build();

        if(!json.isEmpty()) {
            // JSON : Hashmap
            Map<String,?> jsonData;
            try {
                jsonData = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }
            String pid = (String) jsonData.get("pid");
            if(!pid.isEmpty()) {
                response = super.getResourcesFromBL(request, logContext, pid);
            }
        }
        logContext.stop();
        return response;
    }

    /**
     * getConfigurationXML
     * @param req // HttpServletRequest req
     * @param frameworkName
     * @param fileName
     * @param custoParamSetPID
     * @return     // Response : XML
     */
    @Path("/configurationXML")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getConfigurationXML(
            @Context HttpServletRequest request,      // HttpServletRequest req
        @QueryParam("frameworkName") String frameworkName,
        @QueryParam("fileName") String fileName,
        @QueryParam("custoParamSetPID") String custoParamSetPID
                ) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.configurationXML");

        Response response = null;

        try {

            // A null result from the base method is replaced by a 500 response, so the client gets
            // an error status instead of the 204 No Content that JAX-RS sends for null.
            response = super.getConfigurationXML(request, logContext, frameworkName, fileName, custoParamSetPID);

            if (null == response)
                response = Response.serverError().build();
        } finally {
            logContext.stop();
        }
        return response;
    }


    /**
     * getServerConfigurationRawXMLs : this Service return the configuration XML for all
     * Framework  serverCfg, SystemParamaters, External systems, customer
     * 
     * @param request 
     * @param custoParamSetPID : null or empty = not specify
     * @return
     * @throws WebApplicationException
     */
    @Path("/getServerConfigurationRawXMLs")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getServerConfigurationRawXMLs(
        @Context HttpServletRequest request,      // HttpServletRequest req
        @QueryParam("custoParamSetPID") String custoParamSetPID
    ) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getServerConfigurationRawXMLs");

        Response response = null;

        try {

            // Same null-to-500 substitution as getConfigurationXML; custoParamSetPID is null when
            // the query parameter is absent.
            response = super.getServerConfigurationRawXMLs(request, logContext, custoParamSetPID);

            if (null == response)
                response = Response.serverError().build();
        } finally {
            logContext.stop();
        }
        return response;

    }

    /**
     * getCustoParametersSetsInfo
     * @param request
     * @return     // Response : JSON
     */
    @Path("/getCustoParametersSetsInfo")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getCustoParametersSetsInfo(
            @Context HttpServletRequest request,      // HttpServletRequest req
    		@QueryParam("custoParameterRegExp") String custoParameterRegExp
    		) throws WebApplicationException
    {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getCustoParametersSetsInfo");
        Response response=null;
		try {
			// The Accept-Language header is forwarded unparsed, and HttpServletRequest.getHeader
			// returns null when the client sends none; the regular-expression parameter is also
			// forwarded without validation.
			response=super.getCustoParametersSetsInfo(request, logContext, custoParameterRegExp, request.getHeader("Accept-Language"));
			if(response==null)
				response = Response.serverError().build();
		} finally {
			logContext.stop();
		}

		return response;
    }

    /**
     * getWidgetsCustomizationForConsole
     * @param request
     * @return     // Response : JSON
     */
    @Path("/getWidgetsCustomizationForConsole")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getWidgetsCustomizationForConsole(
            @Context HttpServletRequest request      // HttpServletRequest req
    ) throws WebApplicationException
    {
        // Logged under getDefaultWidgetCustomizationForConsole rather than the method name;
        // Accept-Language is forwarded the same way as in getCustoParametersSetsInfo.
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getDefaultWidgetCustomizationForConsole");
        Response response=null;
		try {
			response=super.getWidgetsCustomizationForConsole(request, logContext, request.getHeader("Accept-Language"));
			// Same null-to-500 substitution as the configuration endpoints above.
			if(response==null)
				response = Response.serverError().build();
		} finally {
			logContext.stop();
		}

		return response;
    }

    /**
     * 
     * getAttributesMaskInfo
     * @param request
     * @param payload
     * @return     // Response : JSON
     */
    
	@Path("/getAttributesMaskInfo")
	@GET
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getAttributesMaskInfo(@Context HttpServletRequest request, @QueryParam("payload") String payload) throws WebApplicationException {
		
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getAttributesMaskInfo");
		Response response = null;
		// The payload is a JSON array carried in the query string rather than the body; a missing
		// or empty payload returns null, sent as 204 No Content.
		if (payload != null && !payload.isEmpty()) {
			// Parse errors are not caught in this method and propagate to JAX-RS.
			List<Object> listOfAttributes = JsonUtil.jsonToList(payload);
			
			if (null != listOfAttributes) {			
				// Builds a map from type name to attribute names, so
				// [{"type":"T1","attributes":["a","b"]}] gives T1 mapped to {"a","b"}; a repeated
				// type keeps only its last entry because HashMap.put replaces the earlier value.
				Map<String, String[]> inAttributes = new HashMap<>();
				// An empty array leaves the map empty and the base method is still called, unlike
				// the type-list endpoints below, which answer 500 for an empty list.
				for(int i=0; i<listOfAttributes.size(); i++){
					// Each array element must be a JSON object holding a type string and an
					// attributes list.
					Map<String, ?> attributeValues = (Map<String, ?>) listOfAttributes.get(i);
					String type = (String) attributeValues.get("type");
					List<String> attributes = (List<String>) attributeValues.get("attributes");	
					String[] json_attributes = new String[attributes.size()];
					for(int j=0; j<attributes.size(); j++){
						json_attributes[j] = (String) attributes.get(j);
					}
				inAttributes.put(type, json_attributes);
				}
				response=super.getAttributesMaskInfo(request, logContext, inAttributes);
			}
			else
				response = Response.serverError().build();
		}
		logContext.stop();
		return response;		
	}

    
    /**
     * getTypesAttributesMaskInfo
     * @param request
     * @param payload
     * @return     // Response : JSON
     */
    
	@Path("/getTypesAttributesMaskInfo")
	@GET
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getTypesAttributesMaskInfo(@Context HttpServletRequest request, @QueryParam("payload") String payload) throws WebApplicationException {
		
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getTypesAttributesMaskInfo");
		Response response = null;
		if (payload != null && !payload.isEmpty()) {
		    List<Object> listOfAttributes = JsonUtil.jsonToList(payload);
            // The payload is a JSON array of type names, so ["T1","T2"] becomes a two-element
            // String array; a null or empty list yields 500, while a missing or empty payload
            // yields null.
            if (null != listOfAttributes && !listOfAttributes.isEmpty()) {
                String[] inTypes = new String[listOfAttributes.size()];
                for(int i=0; i<listOfAttributes.size(); i++){
                    inTypes[i] = (String) listOfAttributes.get(i);
                }
                response=super.getTypesAttributesMaskInfo(request, logContext, inTypes);
            }
            else
                response = Response.serverError().build();
	    }
		logContext.stop();
		return response;		
	}	

    /**
     * 
     * getTypesAttributes
     * @param request
     * @param payload
     * @param inherit (true:inherit attributes)
     * @return     // Response : JSON
     */
    
	@Path("/getTypesAttributes")
	@GET
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getTypesAttributes(@Context HttpServletRequest request, 
	        @QueryParam("payload") String payload,
	        @QueryParam("inherit") boolean inherit
	) throws WebApplicationException {
		
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getTypesAttributes");
		Response response = null;
		if (payload != null && !payload.isEmpty()) {
		    List<Object> listOfAttributes = JsonUtil.jsonToList(payload);
            // Same conversion as getTypesAttributesMaskInfo; inherit is a primitive query
            // parameter, so JAX-RS supplies false when it is absent.
            if (null != listOfAttributes && !listOfAttributes.isEmpty()) {
                String[] inTypes = new String[listOfAttributes.size()];
                for(int i=0; i<listOfAttributes.size(); i++){
                    inTypes[i] = (String) listOfAttributes.get(i);
                }
                response=super.getTypesAttributes(request, logContext, inTypes, inherit);
            }
            else
                response = Response.serverError().build();
        }
		logContext.stop();
		return response;		
	}
    
	/**
	 * Service that get the true dico type name from straid type name and respect application order type/parent 
	 * @param request
	 * @param json list of straid type names
	 * @return list of true dico type name
	 * @throws WebApplicationException
	 */
	@Path("/getTrueDicoType")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getTrueDicoType(@Context HttpServletRequest request, String json) throws WebApplicationException {
		
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getTrueDicoType");
		Response response = null;
		if (json != null && !json.isEmpty()) {
			// Same array-to-String[] conversion, but the list comes from the POST body; an empty
			// body returns null.
			List<Object> listOfStraidTypes = JsonUtil.jsonToList(json);
            if (null != listOfStraidTypes && !listOfStraidTypes.isEmpty()) {
                String[] inTypes = new String[listOfStraidTypes.size()];
                for(int i=0; i<listOfStraidTypes.size(); i++){
                    inTypes[i] = (String) listOfStraidTypes.get(i);
                }
                response=super.getTrueDicoType(request, logContext, inTypes);
            }
            else
                response = Response.serverError().build();
        }
		logContext.stop();
		return response;		
	}
	  
	/**
	 * Service that get the organization  title from opt straid name
	 * @param request
	 * @param json list of opt straid names
	 * @return list of organization title
	 * @throws WebApplicationException
	 */
	@Path("/getOrganizationTitle")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getOrganizationTitle(@Context HttpServletRequest request, String json) throws WebApplicationException {
		
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getOrganizationTitle");
		Response response = null;
		if (json != null && !json.isEmpty()) {
			// Same input handling as getTrueDicoType; only the base method called differs.
			List<Object> listOfStraidTypes = JsonUtil.jsonToList(json);
            if (null != listOfStraidTypes && !listOfStraidTypes.isEmpty()) {
                String[] inTypes = new String[listOfStraidTypes.size()];
                for(int i=0; i<listOfStraidTypes.size(); i++){
                    inTypes[i] = (String) listOfStraidTypes.get(i);
                }
                response=super.getOrganizationTitle(request, logContext, inTypes);
            }
            else
                response = Response.serverError().build();
        }
		logContext.stop();
		return response;		
	}
	
	/**
	 * Reads pid from a JSON object body; the response stays 500 when the body or pid is empty, and
	 * malformed JSON returns early with the parse-error response.
	 */
	@Path("/getMajorRevisions")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getMajorRevisions(
            @Context HttpServletRequest request,
            String json
    ) throws WebApplicationException{

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getMajorRevisions");
        Response response = Response.serverError().build();

        if(!json.isEmpty()) {

            // JSON : Hashmap
            Map<String,?> jsonData;
            try {
                jsonData = JsonUtil.jsonToMap(json);
            } catch (JsonParsingException e) {
                response = ExceptionUtil.printException(e, logContext);
                logContext.stop();
                return response;
            }
            String pid = (String) jsonData.get("pid");
            if(!pid.isEmpty()) {
                response = super.getMajorRevisions(request, logContext, pid);

            }
        }
        logContext.stop();
        return response;
    }
	
	/**
	 * pid comes from the query string and must be present, since isEmpty is called on it directly;
	 * an empty value answers 500 without calling the base method.
	 */
	@Path("/isReadOnly")
	@GET
	@Produces({MediaType.APPLICATION_JSON, DS_JSON})
	public Response isReadOnly(
	        @Context HttpServletRequest request,
	        @QueryParam("pid") String pid
	) throws WebApplicationException{

	    LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.isReadOnly");
	    Response response = Response.serverError().build();

	    if(!pid.isEmpty()) {

	        response = super.isReadOnly(request, logContext, pid);

	    }
	    logContext.stop();
	    return response;
	}

	/**
	 * Same shape as isReadOnly, delegating to the base isLatestRevision.
	 */
	@Path("/isLatestRevision")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response isLatestRevision(
            @Context HttpServletRequest request,
            @QueryParam("pid") String pid
    ) throws WebApplicationException{

        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.isLatestRevision");
        Response response = Response.serverError().build();

        if(!pid.isEmpty()) {

            response = super.isLatestRevision(request, logContext, pid);

        }
        logContext.stop();
        return response;
    }

	/**
	 * Creates from MBOMReference the 'Implement' link, from the Activity, existing with the sProcessInstance on the ReferenceExtension (MFGProcessScopeParentLink)
	 * @param request
	 * @param json
	 * @return     // Response : JSON
	 */
	@SuppressWarnings("unchecked")
	@Path("/createscopeandimplementlinkbytype")
	@POST
	@Consumes({MediaType.APPLICATION_JSON, DS_JSON})
	@Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response createScopeAndImplementLinkByType(
            @Context HttpServletRequest request,     // HttpServletRequest req
            String json) throws WebApplicationException {


        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.CreateScopeAndImplementLinkByType");
        // Remains 500 when any of the five fields is empty or when type names neither of the two
        // handled link kinds.
        Response response = Response.serverError().build();
        try {
            // JSON : Hashmap
            Map<String,?> jsonData = JsonUtil.jsonToMap(json);

            String sImplementingID = (String) jsonData.get("implementingID");
            String sImplementedID = (String) jsonData.get("implementedID");
            String sImplementingPath = (String) jsonData.get("implementingPath");
            String sImplementedPath = (String) jsonData.get("implementedPath");
            String sType = (String) jsonData.get("type");
            
            // All five keys must be present and non-empty before either link kind is created.
            if (!sImplementingID.isEmpty() && !sImplementedID.isEmpty() && !sImplementingPath.isEmpty() && !sImplementedPath.isEmpty() && !sType.isEmpty()) {
            	
            	// get the scope link type depending on the Implement link
            	if ("ProcessImplementLink".equals(sType)) {
            		// For ProcessImplementLink both paths are comma-separated texts split into
            		// arrays, so "a,b,c" becomes {"a","b","c"}; String.split drops trailing empty
            		// parts, so "a,b," becomes {"a","b"}.
            		response = super.createSystemScopeAndImplementLink(request, logContext, sImplementingID, sImplementedID, sImplementingPath.split(","), sImplementedPath.split(","));
                } else if ("ProductImplementLink".equals(sType)) {
                	// For ProductImplementLink the implementing path is forwarded as the unsplit
                	// string and only the implemented path is split, with the whole parsed map as
                	// the last argument, the same argument shape as the call in
                	// CreateScopeAndImplementLink.
                	response = super.createScopeAndImplementLink(request, logContext, sImplementingID, sImplementedID, sImplementingPath, sImplementedPath.split(","), jsonData);
                }
            }
        } catch(JsonParsingException e) {
            response = ExceptionUtil.printException(e, logContext);
        }finally {
            logContext.stop();
        }

        return response;
    }
	
	/**
	 * replace the operation resource capable
	 * @param request
	 * @param json
	 * @return
	 * @throws WebApplicationException
	 */
	@SuppressWarnings("unchecked")
    @Path("/replaceCapableResource")
    @PUT
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response replaceCapableResource(
            @Context HttpServletRequest request,
            String json
            ) throws WebApplicationException{
        
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.replaceCapableResource");
		Response response = Response.serverError().build();

		String newResourceID = null;
		String connectionID = null;
		// quantity defaults to 1 when the key is absent; when present the value is cast straight
		// to Integer.
		Integer quantity = 1;
		
		try {
            // JSON : Hashmap
            Map<String,?> jsonData = JsonUtil.jsonToMap(json);
             newResourceID = (String) jsonData.get("newResourceID");
             connectionID = (String) jsonData.get("connectionID");
             if(jsonData.containsKey("quantity")) {
                 quantity = (Integer) jsonData.get("quantity");
             }
             logContext.println("New Resource ID : " + newResourceID + " Connection ID : " + connectionID, XLogger.Level.DEBUG );
        }  catch(JsonParsingException e) {
            // printException is called twice: first to log with a message naming the parsing step,
            // then to build the error Response that is returned.
            ExceptionUtil.printException(e, logContext, "Exception in DELPPRRestService.replaceCapableResource while parsing json");
            response = ExceptionUtil.printException(e, logContext);
            logContext.stop();
            return response;
        }

        // This call runs only after the body has been parsed successfully.
        response=super.replaceCapableResource(request, logContext,connectionID,newResourceID,quantity);
        
        logContext.stop();
        return response;
        
    }
	
	/**
	 * Takes no input beyond the request; the base method's Response is returned directly.
	 */
	@Path("/WorkInstruction/getSignOffRoles")
	@GET
	@Produces({MediaType.APPLICATION_JSON, DS_JSON})
	public Response getSignOffRoles( @Context HttpServletRequest request) throws WebApplicationException
	{
		LogContext logContext = null;

		logContext = LogUtil.startLogContext(request, "DELPPRRestService.getSignOffRoles");
		Response response = super.getSignOffRoles(request, logContext);
		logContext.stop();
		return response;
	}

	 /**
	  * Logged under the label duplicate. The base call happens only when selectedRefPIDs is
	  * present; otherwise the response stays null and JAX-RS answers 204 No Content.
	  */
	 @SuppressWarnings("unchecked")
	 @Path("/duplicateStructure")
	    @POST
	    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
	    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
	    public Response duplicateStructure(
	            @Context HttpServletRequest request,
	            String jsonMap
	    		) throws WebApplicationException {
	        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.duplicate");
	        Response response = null;
	        List<String> selectedRefPIDs = null;
            // Boxed Boolean that defaults to true and is replaced by the JSON value under
            // oneDelmiaAggregationMode when that key is sent.
            Boolean oneDelmiaAggregationMode = true;
	        Map<String,Object> argsMap = new HashMap<>();
	        try{
	            argsMap = JsonUtil.jsonToMap(jsonMap);
	        } catch(JsonParsingException e) {
	            response = ExceptionUtil.printException(e, logContext);
	            logContext.stop();
	            return response;
	        }
            if(argsMap.containsKey("oneDelmiaAggregationMode")) {
            	oneDelmiaAggregationMode = (Boolean) argsMap.get("oneDelmiaAggregationMode");
            }
	        if(argsMap.containsKey("selectedRefPIDs")) {
	        	selectedRefPIDs = (List<String>)argsMap.get("selectedRefPIDs");
	        	response = super.duplicateStructure(request, logContext, selectedRefPIDs, oneDelmiaAggregationMode);
	        }
	        logContext.stop();
	        return response;
	    }
    /**
     * convertMKStoUnit
     * @param req // HttpServletRequest req
     * @param body
     * @return     // Response : JSON
     */
    @Path("/convertMKStoUnit")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response convertMKStoUnit(
            @Context HttpServletRequest request,
            String body
    ) throws WebApplicationException {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.convertMKStoUnit");
        try {
            // The literal 6 is fixed by this endpoint and cannot be set by the caller; any
            // exception, including a parse error, becomes the printException response, and the
            // finally block stops the LogContext after the return value is computed.
            return super.convertMKStoUnit(request, logContext, JsonUtil.jsonToList(body), 6);
        } catch(Exception e) {
            return ExceptionUtil.printException(e, logContext);
        } finally {
            logContext.stop();
        }
    }
    
    
   
    /**
     * Catches Throwable rather than Exception, so errors as well as exceptions are converted to a
     * Response; the body is a JSON array passed on exactly as JsonUtil parsed it.
     */
    @Path("/getSharedIconPath")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getSharedIconPath(
            @Context HttpServletRequest request,
            String body
    ) {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getSharedIconPath");

        try{
            return super.getSharedIconPath(request, logContext, JsonUtil.jsonToList(body));
        } catch(Throwable thr){
            return ExceptionUtil.printException(thr, logContext);
        } finally {
            logContext.stop();
        }
    }

    /**
     * PUT with a JSON object holding pid and mode; both are logged at DEBUG before delegation and
     * are null when their key is absent.
     */
    @Path("/setSequencingMode")
    @PUT
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response setSequencingMode(
            @Context HttpServletRequest request,
            String jsonBody
    ) {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.setSequencingMode");
        String pid = null, mode = null;

        try {
            Map<String,?> jsonMap = JsonUtil.jsonToMap(jsonBody);
            pid = (String) jsonMap.get("pid");
            mode = (String) jsonMap.get("mode");
            logContext.println("pid: "+pid+" mode: "+ mode, XLogger.Level.DEBUG);

            return super.setSequencingMode(request, logContext, pid, mode);
        } catch(Throwable thr) {
            return ExceptionUtil.printException(thr, logContext);
        } finally {
            logContext.stop();
        }
    }

    /**
     * Same structure as setSequencingMode, with role in place of mode.
     */
    @Path("/setOOTBRole")
    @PUT
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response setOOTBRole(
            @Context HttpServletRequest request,
            String jsonBody
    ) {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.setOOTBRole");

        String pid = null, role = null;

        try {
            Map<String,?> jsonMap = JsonUtil.jsonToMap(jsonBody);
            pid = (String) jsonMap.get("pid");
            role = (String) jsonMap.get("role");
            logContext.println("pid: "+pid+" role: "+ role, XLogger.Level.DEBUG);

            return super.setOOTBRole(request, logContext, pid, role);
        } catch(Throwable thr) {
            return ExceptionUtil.printException(thr, logContext);
        } finally {
            logContext.stop();
        }
    }

    /**
     * Query-string counterpart of setSequencingMode: pid goes straight to the base method, and any
     * Throwable becomes an error Response.
     */
    @Path("/getSequencingMode")
    @GET
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getSequencingMode(
            @Context HttpServletRequest request,
            @QueryParam("pid") String pid
    ) {
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getSequencingMode");

        try{
            return super.getSequencingMode(request, logContext , pid);
        } catch(Throwable thr){
            return ExceptionUtil.printException(thr, logContext);
        } finally {
            logContext.stop();
        }
    }

    /**
     * Delegates to the base getPredicatesOfTypes with the parsed JSON array of types; because
     * Throwable is caught, the stop after the try is reached unless printException itself throws.
     */
    @SuppressWarnings("rawtypes")
	@Path("/getPredicates")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
    public Response getPredicates(
            @Context HttpServletRequest request,
            String jsonBody
    )
    {
        List<Object> listOfTypes = null;
        LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getPredicates");
        // Writes a banner to standard output on every call, separately from the LogContext.
        System.out.println("******************* DELPPRRESTSERVICE getPredicatesOfTypes ***************");
        Response response = null;
        try {
            listOfTypes = JsonUtil.jsonToList(jsonBody);
            response = super.getPredicatesOfTypes(request, logContext, listOfTypes);
        } catch(Throwable thr) {
            response = ExceptionUtil.printException(thr, logContext);
        }
        logContext.stop();
        return response;
    }

	/**
	 * Requires both kinds and types lists in a JSON object body; if either is missing it answers
	 * 400 with a plain message instead of calling the base method.
	 */
	@SuppressWarnings("unchecked")
	@Path("/getTypeNLS")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, DS_JSON })
	@Produces({ MediaType.APPLICATION_JSON, DS_JSON })
	public Response getTypeNLS(@Context HttpServletRequest request, String jsonBody) {
		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.getTypeNLS");
		Response response = null;
		try {
			Map<String, ?> jsonMap = JsonUtil.jsonToMap(jsonBody);
			List<String> listOfKinds = (List<String>) jsonMap.get("kinds");
			List<String> listOfTypes = (List<String>) jsonMap.get("types");
			if (listOfKinds != null && listOfTypes != null) {
				response = super.getTypeNLS(request, logContext, listOfKinds, listOfTypes);
			} else {
				String msg = "JSON payload is missing kinds list or types list";
				logContext.println(msg);
			    // The 400 response carries the message text as its entity, and the same text is
			    // written to the log just above.
			    response = Response.status(Response.Status.BAD_REQUEST).entity(msg).type(MediaType.APPLICATION_JSON).build();
			}
		} catch (Throwable thr) {
			response = ExceptionUtil.printException(thr, logContext);
		} finally {
			logContext.stop();
		}
		return response;
	}

    /**
     * Both rpConnectionPID and newValue must be present; otherwise, or for an empty body, the 500
     * initial value is returned.
     */
    @Path("/updateDataMaterializationLinkUsage")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, DS_JSON})
    @Produces({MediaType.APPLICATION_JSON, DS_JSON})
	public Response updateDataMaterializationLinkUsage(@Context HttpServletRequest request, String json)
			throws WebApplicationException {

		LogContext logContext = LogUtil.startLogContext(request, "DELPPRRestService.updateDataMaterializationLinkUsage");
		Response response = Response.serverError().build();

		if (!json.isEmpty()) {

			// JSON : Hashmap
			Map<String, ?> jsonData;
			try {
				jsonData = JsonUtil.jsonToMap(json);
			} catch (JsonParsingException e) {
				response = ExceptionUtil.printException(e, logContext);
				logContext.stop();
				return response;
			}
			String rpConnectionPID = (String) jsonData.get("rpConnectionPID");
			String newValue = (String) jsonData.get("newValue");
			// Only null is checked, so an empty string for either value still reaches the base
			// method.
			if (rpConnectionPID != null && newValue != null) {
				response = super.updateDataMaterializationLinkUsage(request, logContext, rpConnectionPID, newValue);

			}
		}
		logContext.stop();
		return response;
	}
    
}
