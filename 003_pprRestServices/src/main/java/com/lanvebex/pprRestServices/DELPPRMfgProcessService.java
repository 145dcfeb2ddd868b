/*
 * Exposes manufacturing-process operations as JAX-RS endpoints under /MfgProcess that take JSON
 * bodies or query parameters and answer with JSON. Every endpoint except switchScope opens a
 * LogContext and authenticates, either through authenticateAndOpenSession (the BI, Replace and
 * fetchOperationTime paths) or through authenticateLWCInternal with
 * PPRRestServiceConstants.MFN_MGA_licensesSet (the WKI and custom-extension paths). Most endpoints
 * then read optional keys from the payload into locals. They pass those values with the
 * WebServiceContext to a helper such as BIComputation, ReplaceUtil, DataCollectPlanUtil or
 * ResourceParameterPlanUtil, and serialize the returned object with JsonUtil. Failures become
 * responses through ExceptionUtil.printException, and a finally block stops the log and, where a
 * session was opened, closes it.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.MfgProcess.BI.BIComputation;
import com.lanvebex.pprRestServices.MfgProcess.MfgProcessBIAuthoring;
import com.lanvebex.pprRestServices.MfgProcess.MfgProcessBIComputation;
import com.lanvebex.pprRestServices.MfgProcess.OperationTimeUtil;
import com.lanvebex.pprRestServices.MfgProcess.Replace.ReplaceUtil;
import com.lanvebex.pprRestServices.WorkInstruction.DataCollectPlanUtil;
import com.lanvebex.pprRestServices.WorkInstruction.ResourceParameterPlanUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger.Level;

/**
 * Root resource for /MfgProcess. The authentication and session helpers are called without a
 * qualifier and there are no static imports, and switchScope delegates explicitly to super, so
 * this shared request handling comes from DELPPRRestServiceBase.
 */
@Path("/MfgProcess")
public class DELPPRMfgProcessService extends DELPPRRestServiceBase {
	
	/**
	 * Parses the body into a map and hands the whole map to BIComputation.getAllBIStatus without
	 * picking out keys. The two sibling BI status endpoints use MfgProcessBIComputation instead.
	 * Authentication sits before the try, so an exception it throws leaves the method directly,
	 * skipping printException and the finally block.
	 */
	@POST
	@Path("/BI")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json"})
	public Response getAllBIStatus(@Context HttpServletRequest request, String jsaonPayload) throws WebApplicationException {
		// The log context is opened before authentication so that the whole request, including
		// failures, is recorded under this method's name. The finally block is what stops it.
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getAllBIStatus");

		WebServiceContext ctx = authenticateAndOpenSession(request, log, true);
		
		try {
			// Both catch blocks below produce the same printException response, so a parse failure
			// here and a failure inside the computation reach the caller the same way.
			Map inputs = JsonUtil.jsonToMap(jsaonPayload);			
			return Response.ok(JsonUtil.convertToJsonString(new BIComputation(ctx).getAllBIStatus(inputs))).build();
		} catch (JsonParsingException exception) {
			return ExceptionUtil.printException(exception, log);
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			// Both return paths pass through finally, so the session is closed on success and on
			// every caught failure.
			closeSession(ctx, log);
			log.stop();
		}

	}
	
	/**
	 * Same flow as getAllBIStatus, but the parsed map goes to
	 * MfgProcessBIComputation.getSystemUpdateStatus. A new computation object is built for each
	 * request, so this resource keeps no state between calls.
	 */
	@POST
	@Path("/BI/SystemUpdateStatus")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json"})
	public Response getSystemUpdateStatus(@Context HttpServletRequest request, String jsaonPayload) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getSystemUpdateStatus");

		WebServiceContext ctx = authenticateAndOpenSession(request, log, true);
		
		try {
			Map inputs = JsonUtil.jsonToMap(jsaonPayload);			
			return Response.ok(JsonUtil.convertToJsonString(new MfgProcessBIComputation(ctx).getSystemUpdateStatus(inputs))).build();
		} catch (JsonParsingException exception) {
			return ExceptionUtil.printException(exception, log);
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			closeSession(ctx, log);
			log.stop();
		}

	}
	
	/**
	 * Delegates the whole parsed map to MfgProcessBIComputation.getItemAssignmentStatus and
	 * serializes its result. Parsing, error handling and cleanup match the other BI endpoints.
	 */
	@POST
	@Path("/BI/ItemAssignmentStatus")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json"})
	public Response getItemAssignmentStatus(@Context HttpServletRequest request, String jsaonPayload) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getItemAssignmentStatus");

		WebServiceContext ctx = authenticateAndOpenSession(request, log, true);
		
		try {
			Map inputs = JsonUtil.jsonToMap(jsaonPayload);		
			return Response.ok(JsonUtil.convertToJsonString(new MfgProcessBIComputation(ctx).getItemAssignmentStatus(inputs))).build();
		} catch (JsonParsingException exception) {
			return ExceptionUtil.printException(exception, log);
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			closeSession(ctx, log);
			log.stop();
		}

	}
	
	/**
	 * Unlike the other BI endpoints, this one does not parse the body. It hands the raw JSON
	 * string to MfgProcessBIAuthoring.ExecuteSuggestedActions, so reading the payload keys is left
	 * to that class.
	 */
	@POST
	@Path("/BI/ExecuteSuggestedActions")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json"})
	public Response ExecuteSuggestedActions(@Context HttpServletRequest request, String jsonPayload) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "ExecuteSuggestedActions");
		WebServiceContext wsContext = authenticateAndOpenSession(request, log, true);

		try {
			MfgProcessBIAuthoring mfgProcessBIAuthoring = new MfgProcessBIAuthoring(wsContext);
			// The authoring helper is created per request around the authenticated context, and
			// whatever it returns is serialized as the response body.
			return Response.ok(JsonUtil.convertToJsonString(mfgProcessBIAuthoring.ExecuteSuggestedActions(jsonPayload))).build();
			

		} catch (JsonParsingException exception) {
			return ExceptionUtil.printException(exception, log);
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.stop();
			closeSession(wsContext, log);
		}
	}
   /**
    * Reads two optional keys and calls ReplaceUtil.replaceByLatestRevision.
    * oneDelmiaAggregationMode is a boolean that defaults to true, and instancesToReplace is a list
    * of instance ids. The result map is returned as JSON.
    */
   @POST
	@Path("/Replace/ByLatestRevision")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response replaceByLatestRevision(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.replaceByLatestRevision");
		WebServiceContext wsContext = authenticateAndOpenSession(request, log, true);
        // With the default of true, a payload that lacks the key still stores "true" in the
        // context below.
        boolean oneDelmiaAggregationMode=true;
        List<String> instancesToReplace=null;
		try {

			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading ReplaceBy Inputs:", Level.DEBUG);

			if (inputs.containsKey("oneDelmiaAggregationMode")) {
				// The cast unboxes the parsed value. A value that is not a Boolean throws
				// ClassCastException, and an explicit null throws NullPointerException. Either one
				// ends in the generic catch and becomes a printException response.
				oneDelmiaAggregationMode = (boolean) inputs.get("oneDelmiaAggregationMode");
				log.println("OneDelmiaAggregation Mode: " + oneDelmiaAggregationMode, Level.DEBUG);
			}
            // The mode reaches ReplaceUtil only through the context's custom data, as the string
            // "true" or "false", never as an argument. It is written on every call, whether or not
            // the payload had the key.
            wsContext.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode));
			//Read Instances to Replace
			if (inputs.containsKey("instancesToReplace")) {
				// Stays null when the key is missing, and ReplaceUtil then receives null. An empty
				// JSON array instead yields an empty, non-null list. When ids are present, they
				// are copied one by one into this new list.
				instancesToReplace = new ArrayList();
				List<String> objectIds = (List<String>) inputs.get("instancesToReplace");
				for (int i = 0; i < objectIds.size(); i++) {
					instancesToReplace.add(objectIds.get(i));
				}
				log.println("Instances Ids to Replace : " + instancesToReplace.toString(), Level.DEBUG);
			}
			Map result=ReplaceUtil.replaceByLatestRevision(wsContext,instancesToReplace);
			return Response.ok(JsonUtil.convertToJsonString(result)).build();

		} catch (JsonParsingException ex) {
			return ExceptionUtil.printException(ex, log);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, log);
		} finally {
			closeSession(wsContext, log);
			log.stop();
		}
	}
   /**
    * Input handling is the same as replaceByLatestRevision: the mode defaults to true and is
    * written to the context, and instancesToReplace stays null unless given. The ids then go to
    * ReplaceUtil.replaceByNewRevision, and its result is serialized directly.
    */
   @POST
	@Path("/Replace/ByNewRevision")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json"})
	public Response replaceByNewRevision(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.replaceByNewRevision");
		WebServiceContext wsContext = authenticateAndOpenSession(request, log, true);
		boolean oneDelmiaAggregationMode=true;
		List<String> instancesToReplace=null;
		try {

			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading ReplaceBy Inputs:", Level.DEBUG);

			if (inputs.containsKey("oneDelmiaAggregationMode")) {
				oneDelmiaAggregationMode = (boolean) inputs.get("oneDelmiaAggregationMode");
				log.println("OneDelmiaAggregation Mode: " + oneDelmiaAggregationMode, Level.DEBUG);
			}
            wsContext.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode));
			//Read Instances to Replace
			if (inputs.containsKey("instancesToReplace")) {
				instancesToReplace = new ArrayList();
				List<String> objectIds = (List<String>) inputs.get("instancesToReplace");
				for (int i = 0; i < objectIds.size(); i++) {
					instancesToReplace.add(objectIds.get(i));
				}
				log.println("Instances Ids to Replace : " + instancesToReplace.toString(), Level.DEBUG);
			}
			return Response.ok(JsonUtil.convertToJsonString(ReplaceUtil.replaceByNewRevision(wsContext,instancesToReplace))).build();

		} catch (JsonParsingException ex) {
			return ExceptionUtil.printException(ex, log);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, log);
		} finally {
			closeSession(wsContext, log);
			log.stop();
		}
	}	
	/**
	 * Adds a third input to the replace flow: existingRefPID, the id of an existing reference. It
	 * goes with the instance list to ReplaceUtil.replaceWithExisting, and the mode again travels
	 * only through the context.
	 */
	@POST
	 @Path("/Replace/WithExisting")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response replaceByExistingItem(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.replaceByExistingItem");
		WebServiceContext wsContext = authenticateAndOpenSession(request, log, true);
		boolean oneDelmiaAggregationMode=true;
		List<String> instancesToReplace=null;
		// Starts as an empty string rather than null, so a payload without existingRefPID still
		// passes a non-null string to replaceWithExisting.
		String existingRefPID="";
		try {

			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading ReplaceBy Inputs:", Level.DEBUG);

			if (inputs.containsKey("oneDelmiaAggregationMode")) {
				oneDelmiaAggregationMode = (boolean) inputs.get("oneDelmiaAggregationMode");
				log.println("OneDelmiaAggregation Mode: " + oneDelmiaAggregationMode, Level.DEBUG);
			}
            wsContext.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode));
			//Get existing Item Id
			if (inputs.containsKey("existingRefPID")) {
				// A value under this key that is not a String makes the cast throw, and the
				// generic catch turns that into an error response.
				existingRefPID = (String)inputs.get("existingRefPID");
				
				log.println("Existing Item Id: " + existingRefPID, Level.DEBUG);
			}
			//Read Instances to Replace
			if (inputs.containsKey("instancesToReplace")) {
				instancesToReplace = new ArrayList();
				List<String> objectIds = (List<String>) inputs.get("instancesToReplace");
				for (int i = 0; i < objectIds.size(); i++) {
					instancesToReplace.add(objectIds.get(i));
				}
				log.println("Instances Ids to Replace : " + instancesToReplace.toString(), Level.DEBUG);
			}
			Map result= ReplaceUtil.replaceWithExisting(wsContext,instancesToReplace,existingRefPID);
			Response.ok(JsonUtil.convertToJsonString(result)).build();
			return Response.ok(JsonUtil.convertToJsonString(result)).build();

		} catch (JsonParsingException ex) {
			return ExceptionUtil.printException(ex, log);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, log);
		} finally {
			closeSession(wsContext, log);
			log.stop();
		}
	}
	/**
	 * Creates a data-collect row from two optional keys: dataCollectPID, the plan's id, and
	 * dataCollectRowAttrs, an attribute map. No check is made here, so a missing key reaches
	 * DataCollectPlanUtil.createDataCollectRow as null.
	 */
	@POST
	@Path("/WKI/DataCollectRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createDataCollectRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.createDataCollectRow");
		// The WKI endpoints authenticate against the MFN_MGA license set and release through
		// AuthenticateUtilLWC.closeSession in finally. The BI and Replace endpoints use the base
		// closeSession instead.
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
		PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String dataCollectPID = null;
		Map dataCollectRowAttrs = null;

		log.println("createDataCollectRow:: STARTED", Level.DEBUG);
		try {
			log.println("Reading createDataCollectRow Inputs:", Level.DEBUG);
			Map inputs = JsonUtil.jsonToMap(jsonPayload);

			if (inputs.containsKey("dataCollectPID")) {
				dataCollectPID = (String) inputs.get("dataCollectPID");
				log.println("dataCollectPID: " + dataCollectPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectRowAttrs")) {
				// The attribute map is serialized a second time only for the debug line. The map
				// object itself goes unchanged to createDataCollectRow.
				dataCollectRowAttrs = (Map) inputs.get("dataCollectRowAttrs");
				log.println("dataCollectRowAttrs: " + JsonUtil.convertToJsonString(dataCollectRowAttrs), Level.DEBUG);
			}

			DataCollectPlanUtil dcPlanUtil = new DataCollectPlanUtil();

			return Response
					.ok(JsonUtil.convertToJsonString(dcPlanUtil.createDataCollectRow(wsContext, dataCollectPID, dataCollectRowAttrs)))
					.build();
		} catch (Exception exception) {
			// A single catch covers everything here. The separate JsonParsingException catch used
			// in the BI endpoints would return the same printException response anyway.
			return ExceptionUtil.printException(exception, log);
		} finally {
			// The COMPLETED line is written on success and on failure alike, before the log stops
			// and the session closes.
			log.println("createDataCollectRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}

	/**
	 * GET variant that takes dataCollectPID from the query string. A missing parameter arrives as
	 * null and goes straight to DataCollectPlanUtil.getDataCollectRows. The method declares throws
	 * Exception, but failures inside the try still become printException responses, and only
	 * authentication can throw out of it.
	 */
	@GET
	@Path("/WKI/DataCollectRows")
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getDataCollectRows(@Context HttpServletRequest request,
			@QueryParam("dataCollectPID") String dataCollectPID) throws Exception {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getDataCollectRows");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
										PPRRestServiceConstants.MFN_MGA_licensesSet, true);

		log.println("getDataCollectRows:: STARTED", Level.DEBUG);
		log.println("DataCollect Id to get rows Ids : " + dataCollectPID, Level.DEBUG);

		try {
			return Response.ok(JsonUtil
					.convertToJsonString(new DataCollectPlanUtil().getDataCollectRows(wsContext, dataCollectPID)))
					.build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("getDataCollectRows:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	
	/**
	 * Fetches one row, addressed by both the plan id and the row id from the query string. Either
	 * one is null when omitted and is passed on unchanged.
	 */
	@GET
	@Path("/WKI/DataCollectRow")
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getDataCollectRow(@Context HttpServletRequest request,
			@QueryParam("dataCollectPID") String dataCollectPID,
			@QueryParam("dataCollectRowPID") String dataCollectRowPID) throws Exception {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getDataCollectRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
										PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		log.println("getDataCollectRow:: STARTED", Level.DEBUG);
		log.println("Fetch attributes for DataCollectRow - dataCollectPID : "+dataCollectPID+" & dataCollectRowPID : "+dataCollectRowPID, Level.DEBUG);

		try {
			return Response.ok(JsonUtil
					.convertToJsonString(new DataCollectPlanUtil().getDataCollectRow(wsContext, dataCollectPID, dataCollectRowPID)))
					.build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("getDataCollectRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	
	/**
	 * PUT counterpart of createDataCollectRow that also needs dataCollectRowPID to address the
	 * row. The three keys are read independently, so a payload may supply any subset and the rest
	 * stay null.
	 */
	@PUT
	@Path("/WKI/DataCollectRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response updateDataCollectRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.updateDataCollectRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String dataCollectPID = null;
		String dataCollectRowPID = null;
		Map dataCollectRowAttrs = null;

		log.println("updateDataCollectRow:: STARTED", Level.DEBUG);
		try {
			log.println("Reading updateDataCollectRow Inputs:", Level.DEBUG);
			Map inputs = JsonUtil.jsonToMap(jsonPayload);

			if (inputs.containsKey("dataCollectPID")) {
				dataCollectPID = (String) inputs.get("dataCollectPID");
				log.println("dataCollectPID: " + dataCollectPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectRowPID")) {
				dataCollectRowPID = (String) inputs.get("dataCollectRowPID");
				log.println("dataCollectRowPID: " + dataCollectRowPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectRowAttrs")) {
				dataCollectRowAttrs = (Map) inputs.get("dataCollectRowAttrs");
				log.println("dataCollectRowAttrs: " + JsonUtil.convertToJsonString(dataCollectRowAttrs), Level.DEBUG);
			}

			DataCollectPlanUtil dcPlanUtil = new DataCollectPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(
					dcPlanUtil.updateDataCollectRow(wsContext, dataCollectPID, dataCollectRowPID, dataCollectRowAttrs)))
					.build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("updateDataCollectRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}

	/**
	 * DELETE that still carries a JSON body naming the plan and the row. Both ids are optional
	 * here, and the return value of deleteDataCollectRow is serialized as the response.
	 */
	@DELETE
	@Path("/WKI/DataCollectRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response deleteDataCollectRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.deleteDataCollectRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String dataCollectPID = null;
		String dataCollectRowPID = null;
		log.println("deleteDataCollectRow:: STARTED", Level.DEBUG);

		try {
			log.println("Reading deleteDataCollectRow Inputs:", Level.DEBUG);
			Map inputs = JsonUtil.jsonToMap(jsonPayload);

			if (inputs.containsKey("dataCollectPID")) {
				dataCollectPID = (String) inputs.get("dataCollectPID");
				log.println("dataCollectPID: " + dataCollectPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectRowPID")) {
				dataCollectRowPID = (String) inputs.get("dataCollectRowPID");
				log.println("dataCollectRowPID: " + dataCollectRowPID, Level.DEBUG);
			}
			DataCollectPlanUtil dcPlanUtil = new DataCollectPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(
					dcPlanUtil.deleteDataCollectRow(wsContext, dataCollectPID, dataCollectRowPID))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("deleteDataCollectRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}

	/**
	 * Moves a data-collect row within its plan to the position given by newIndex. The plan id, row
	 * id and index are all optional here.
	 */
	@POST
	@Path("/WKI/DataCollectRow/Move")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response moveDataCollectRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.moveDataCollectRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String dataCollectPID = null;
		String dataCollectRowPID = null;
		String newIndex = null;

		log.println("moveDataCollectRow:: STARTED", Level.DEBUG);
		try {
			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading moveDataCollectRow Inputs:", Level.DEBUG);

			if (inputs.containsKey("dataCollectPID")) {
				dataCollectPID = (String) inputs.get("dataCollectPID");
				log.println("dataCollectPID: " + dataCollectPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectRowPID")) {
				dataCollectRowPID = (String) inputs.get("dataCollectRowPID");
				log.println("dataCollectRowPID: " + dataCollectRowPID, Level.DEBUG);
			}

			if (inputs.containsKey("newIndex")) {
				// The index is read as a String and passed on without being parsed. If JsonUtil
				// does not yield a String for this value, the cast throws and the request returns
				// the printException response.
				newIndex = (String) inputs.get("newIndex");
				log.println("newIndex: " + newIndex, Level.DEBUG);
			}

			DataCollectPlanUtil dcPlanUtil = new DataCollectPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(
					dcPlanUtil.moveDataCollectRow(wsContext, dataCollectPID, dataCollectRowPID, newIndex))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("moveDataCollectRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}

	/**
	 * Generates rows for a data-collect plan from four optional inputs: the plan id, its absolute
	 * path (a list), the parent operation id and a list of characteristic entries. The call passes
	 * parentOpePID before characsInfo, which is not the order in which they are read.
	 */
	@POST
	@Path("/WKI/DataCollectRow/Generate")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response generateDataCollectRows(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.generateDataCollectRows");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String dataCollectPID = null;
		String parentOpePID = null;
		// The two lists are raw and their elements are not checked here. They are logged through
		// toString and passed on exactly as parsed.
		List dataCollectAbsPath = null;
		List characsInfo = null;
		log.println("generateDataCollectRows:: STARTED", Level.DEBUG);
		try {
			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading generateDataCollectRows Inputs:", Level.DEBUG);

			if (inputs.containsKey("dataCollectPID")) {
				dataCollectPID = (String) inputs.get("dataCollectPID");
				log.println("dataCollectPID: " + dataCollectPID, Level.DEBUG);
			}

			if (inputs.containsKey("dataCollectAbsPath")) {
				dataCollectAbsPath = (List) inputs.get("dataCollectAbsPath");
				log.println("dataCollectAbsPath: " + dataCollectAbsPath, Level.DEBUG);
			}

			if (inputs.containsKey("characsInfo")) {
				characsInfo = (List) inputs.get("characsInfo");
				log.println("characsInfo: " + characsInfo, Level.DEBUG);
			}

			if (inputs.containsKey("parentOpePID")) {
				parentOpePID = (String) inputs.get("parentOpePID");
				log.println("parentOpePID: " + parentOpePID, Level.DEBUG);
			}

			DataCollectPlanUtil dcPlanUtil = new DataCollectPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(dcPlanUtil.generateDataCollectRows(wsContext, dataCollectPID,
								dataCollectAbsPath, parentOpePID, characsInfo))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("generateDataCollectRows:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}

	/**
	 * Looks up operation times for the RIR paths in the body. It uses the base session handling,
	 * not the WKI license-set authentication.
	 */
	@POST
	@Path("/fetchOperationTime")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response fetchOperationTime(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.fetchOperationTime");

		WebServiceContext wsContext = authenticateAndOpenSession(request, log, true);
		try {
			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			List rirPaths = null;
			// Without the rirPaths key, the utility receives null.
			if (inputs.containsKey("rirPaths")) {
				rirPaths = (List) inputs.get("rirPaths");
				log.println("fetchOperationTime for pids: " + rirPaths, Level.DEBUG);
			}

			// The map is passed to OperationTimeUtil as an output argument and serialized
			// afterwards. Whatever entries that call puts in it form the response body, and a map
			// left untouched serializes as an empty object.
			HashMap rirVSoperationTimeMap = new HashMap(); 
			OperationTimeUtil.fetchOperationTime(wsContext, rirPaths, rirVSoperationTimeMap);

			return Response.ok(JsonUtil.convertToJsonString(rirVSoperationTimeMap)).build();
		} catch (JsonParsingException jse) {
			return ExceptionUtil.printException(jse, log);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, log);
		} finally {
			closeSession(wsContext, log);
			log.stop();
		}
	}

	/**
	 * Unlike every other endpoint here, this one neither authenticates nor opens a session itself.
	 * It only unpacks the payload and hands the request and log to super.switchScope, which
	 * produces the response.
	 */
	@POST
	@Path("/switchScope")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response switchScope(@Context HttpServletRequest request, String jsaonPayload) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgItemService.switchScope");
		// Each id key carries a single string, which is wrapped into a one-element list, and a
		// missing key leaves its list empty. For example, {"fromID":"A"} gives fromID=[A],
		// mbomRefID=[] and mbomInstID=[].
		List fromID = new ArrayList();
		List mbomRefID = new ArrayList(); // Assembly
		List mbomInstID = new ArrayList(); // RIR root
		String connectionType = "";
		boolean isRefInstRefScope = false;
		

		try {
			Map inputs = JsonUtil.jsonToMap(jsaonPayload);
			if (inputs.containsKey("fromID")) {
				fromID.add((String) inputs.get("fromID"));
			}
			if (inputs.containsKey("mbomRefID")) {
				mbomRefID.add((String) inputs.get("mbomRefID"));
			}
			if (inputs.containsKey("mbomInstID")) {
				mbomInstID.add((String) inputs.get("mbomInstID"));
			}
			if (inputs.containsKey("connectionType")) {
				connectionType = (String) inputs.get("connectionType");
			}
			if (inputs.containsKey("isRefInstRefScope")) {
				// The same unboxing rule as the Replace mode flag applies: a non-Boolean value or
				// a null throws and is reported by printException.
				isRefInstRefScope = (boolean) inputs.get("isRefInstRefScope");
			}
			
			return super.switchScope(request, log, fromID, mbomRefID, mbomInstID, connectionType, isRefInstRefScope);
		} catch (WebApplicationException wae) {
			// A WebApplicationException already carries its own response, which is returned as is
			// rather than rebuilt by printException. This catch must come before catch
			// (Exception), because a subclass catch placed after its superclass does not compile.
			return wae.getResponse();
		} catch (Exception tx) {
			return ExceptionUtil.printException(tx, log);
		} finally {
			// No session was opened here, so finally only stops the log.
			log.stop();
		}

	}
	
	/**
	 * Takes a JSON array rather than an object. Each element may describe one plan through its RIR
	 * path, resource RIR path, plan PID and parameter maps, and the loop spreads these into four
	 * parallel lists for ResourceParameterPlanUtil.createResourceParameterPlanRow.
	 */
	@POST
	@Path("/WKI/ResourceParameterPlanRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createResourceParameterPlanRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.createResourceParameterPlanRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
		PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		
		List resourceParameterPlanPIDs = new ArrayList();
		List resourceParameterPlanRIRPaths = new ArrayList();
		List resourceRIRPaths = new ArrayList();
		List resourceParametersList = new ArrayList();
		

		log.println("createResourceParameterPlanRow:: STARTED", Level.DEBUG);
		try {
			List inputs = JsonUtil.jsonToList(jsonPayload);
			

			for (int i = 0; i < inputs.size(); i++) {
				// Each array element is cast to Map, so an element that is not a JSON object
				// throws and the whole request fails with the printException response.
				Map temp = (Map) inputs.get(i);
				if (temp.containsKey("resourceParameterPlanRIRPath")) {
					// The two path lists gain an entry whenever their key is present, whether or
					// not the element also has a plan PID.
					resourceParameterPlanRIRPaths.add((List) temp.get("resourceParameterPlanRIRPath"));
				}
				if (temp.containsKey("resourceRIRPath")) {
					resourceRIRPaths.add((List) temp.get("resourceRIRPath"));
				}
				if (temp.containsKey("resourceParameterPlanPID")) {
					resourceParameterPlanPIDs.add((String) temp.get("resourceParameterPlanPID"));
					log.println("resourceParameterPlanPID: " + resourceParameterPlanPIDs, Level.DEBUG);
					// Parameters are collected only for elements that also carry
					// resourceParameterPlanPID, with each element's maps grouped as one inner
					// list. The parameter list lines up index for index with the PID list only if
					// every element with a PID has parameters. For [{PID:a, parameters:[m1]},
					// {PID:b}], the PID list is [a, b] but the parameter list is [[m1]].
					if (temp.containsKey("resourceParameterPlanParameters")) {
						List resourceParameterPlanParameters = new ArrayList();
						List parameters=(List) temp.get("resourceParameterPlanParameters");
						for (int j = 0; j < parameters.size(); j++) {
							resourceParameterPlanParameters.add((Map) parameters.get(j));
						}
						resourceParametersList.add(resourceParameterPlanParameters);
						
					} 
				} 		
			}
			
			ResourceParameterPlanUtil dcPlanUtil = new ResourceParameterPlanUtil();
			return Response
					.ok(JsonUtil.convertToJsonString(dcPlanUtil.createResourceParameterPlanRow(wsContext, resourceParameterPlanPIDs, resourceParametersList, resourceParameterPlanRIRPaths, resourceRIRPaths)))
					.build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("resourceParameterPlanRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	@POST
	@Path("/WKI/GetResourceParameterPlanRows")
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getResourceParameterPlanRows(@Context HttpServletRequest request,String jsonPayload) throws Exception {
		String resourceParameterPlanPID = null;
		List resourceParameterPlanRIR = new ArrayList();
		List resourceParameterLists= new ArrayList();
		// Starts as an empty list. A body without resourcePID therefore makes the get(0) call
		// below throw IndexOutOfBoundsException, which the catch turns into the error response.
		List resourcePID= new ArrayList();
		Map resourceParameterObj = new HashMap();
		Response resp=null;
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getResourceParameterPlanRows");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
										PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		
		try {
		List listInputs= JsonUtil.jsonToList(jsonPayload);
		for(int i=0;i<listInputs.size();i++)
        {
        Map mapInputs=(Map)listInputs.get(i);
        if (mapInputs.containsKey("resourceParameterPlanPID")) {
        	// Every element is scanned and each key overwrites the earlier value, so the last
        	// element containing a key wins. For
        	// [{resourceParameterPlanPID:"p1"},{resourceParameterPlanPID:"p2"}], the plan id used
        	// is p2.
        	resourceParameterPlanPID = (String) mapInputs.get("resourceParameterPlanPID");
        }
        if (mapInputs.containsKey("resourceParameterPlanRIRPath")) {
        	resourceParameterPlanRIR = (List) mapInputs.get("resourceParameterPlanRIRPath");
        }
        if (mapInputs.containsKey("resourceParameterLists")) {
        	 resourceParameterLists = (List) mapInputs.get("resourceParameterLists");
        }
        if (mapInputs.containsKey("resourcePID")) {
       	 resourcePID = (List) mapInputs.get("resourcePID");
        }
        if (mapInputs.containsKey("resourceParameterObj")) {
       	 resourceParameterObj = (Map) mapInputs.get("resourceParameterObj");
        }
        }
        log.println("getResourceParameterPlanRows:: STARTED", Level.DEBUG);
		log.println("ResourceParameterPlan Id to get rows Ids : " + resourceParameterPlanPID, Level.DEBUG);
			// Only the first entry of the resourcePID list is used, cast to String. Any further
			// entries are ignored.
			resp=Response.ok(JsonUtil
					.convertToJsonString(new ResourceParameterPlanUtil().getResourceParameterPlanRows(wsContext, resourceParameterPlanPID,resourceParameterPlanRIR,resourceParameterLists,(String) resourcePID.get(0),resourceParameterObj)))
					.build();
		} catch (Exception exception) {
			resp=ExceptionUtil.printException(exception, log);
		} finally {
			log.println("getDataCollectRows:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
		// The response is kept in resp and returned after finally, instead of being returned from
		// inside the try. Cleanup still runs before the return, so the outcome matches the other
		// endpoints.
		return resp;


    }
	
	/**
	 * Removes a resource-parameter-plan row addressed by the plan id and row id in an object body.
	 * Both are null when missing and are passed on without checks.
	 */
	@DELETE
	@Path("/WKI/ResourceParameterPlanRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response deleteResourceParameterPlanRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.deleteResourceParameterPlanRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String resourceParameterPlanPID = null;
		String resourceParameterPlanRowPID = null;
		log.println("deleteResourceParameterPlanRow:: STARTED", Level.DEBUG);

		try {
			log.println("Reading deleteResourceParameterPlanRow Inputs:", Level.DEBUG);
			Map inputs = JsonUtil.jsonToMap(jsonPayload);

			if (inputs.containsKey("resourceParameterPlanPID")) {
				resourceParameterPlanPID = (String) inputs.get("resourceParameterPlanPID");
				log.println("resourceParameterPlanPID: " + resourceParameterPlanPID, Level.DEBUG);
			}

			if (inputs.containsKey("resourceParameterPlanRowPID")) {
				resourceParameterPlanRowPID = (String) inputs.get("resourceParameterPlanRowPID");
				log.println("resourceParameterPlanRowPID: " + resourceParameterPlanRowPID, Level.DEBUG);
			}
			ResourceParameterPlanUtil parameterList = new ResourceParameterPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(
					parameterList.deleteResourceParameterPlanRow(wsContext, resourceParameterPlanPID, resourceParameterPlanRowPID))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("deleteResourceParameterPlanRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	/**
	 * Reads six optional keys and forwards them to
	 * ResourceParameterPlanUtil.updateResourceParameterPlanRow. The RIR path defaults to an empty
	 * list, and every other key defaults to null.
	 */
	@PUT
	@Path("/WKI/ResourceParameterPlanRow")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response updateResourceParameterPlanRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.updateResourceParameterPlanRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String resourceParameterPlanPID = null;
		String resourceParameterPlanRowPID = null;
		Map resourceParameterPlanRowAttrs = null;
		List resourceParameterPlanRIR=new ArrayList();
		String resourceParameterListPID = null;
		String resourcePID = null;

		log.println("updateResourceParameterPlanRow:: STARTED", Level.DEBUG);
		try {
			log.println("Reading updateResourceParameterPlanRow Inputs:", Level.DEBUG);
			Map inputs = JsonUtil.jsonToMap(jsonPayload);

			if (inputs.containsKey("resourceParameterPlanPID")) {
				resourceParameterPlanPID = (String) inputs.get("resourceParameterPlanPID");
				log.println("dataCollectPID: " + resourceParameterPlanPID, Level.DEBUG);
			}

			if (inputs.containsKey("resourceParameterPlanRowPID")) {
				resourceParameterPlanRowPID = (String) inputs.get("resourceParameterPlanRowPID");
				log.println("resourceParameterPlanRowPID: " + resourceParameterPlanRowPID, Level.DEBUG);
			}

			if (inputs.containsKey("resourceParameterPlanRowAttrs")) {
				resourceParameterPlanRowAttrs = (Map) inputs.get("resourceParameterPlanRowAttrs");
				log.println("resourceParameterPlanRowAttrs: " + JsonUtil.convertToJsonString(resourceParameterPlanRowAttrs), Level.DEBUG);
			}
			if (inputs.containsKey("resourceParameterPlanRIRPath")) {
				resourceParameterPlanRIR = (List) inputs.get("resourceParameterPlanRIRPath");			
                  }
			if (inputs.containsKey("resourceParameterListPID")) {
				resourceParameterListPID = (String) inputs.get("resourceParameterListPID");			
                 }
			if (inputs.containsKey("resourcePID")) {
				resourcePID = (String) inputs.get("resourcePID");
			}
			ResourceParameterPlanUtil dcPlanUtil = new ResourceParameterPlanUtil();

			// Arrays.asList wraps the single list PID into a fixed-size, one-element list. When
			// the key is missing, that list still has one entry, which is null, rather than being
			// empty.
			return Response.ok(JsonUtil.convertToJsonString(
					dcPlanUtil.updateResourceParameterPlanRow(wsContext, resourceParameterPlanPID, resourceParameterPlanRowPID, resourceParameterPlanRowAttrs,resourceParameterPlanRIR, Arrays.asList(resourceParameterListPID), resourcePID))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("updateResourceParameterPlanRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	/**
	 * Same shape as moveDataCollectRow but for resource-parameter-plan rows. The plan id, row id
	 * and newIndex (read as a String) go to
	 * ResourceParameterPlanUtil.moveResourceParameterPlanRow.
	 */
	@POST
	@Path("/WKI/ResourceParameterPlanRow/Move")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response moveResourceParameterPlanRow(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.moveResourceParameterPlanRow");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		String resourceParameterPlanPID = null;
		String resourceParameterPlanRowPID = null;
		String newIndex = null;

		log.println("moveResourceParameterPlanRow:: STARTED", Level.DEBUG);
		try {
			Map inputs = JsonUtil.jsonToMap(jsonPayload);
			log.println("Reading moveResourceParameterPlanRow Inputs:", Level.DEBUG);

			if (inputs.containsKey("resourceParameterPlanPID")) {
				resourceParameterPlanPID = (String) inputs.get("resourceParameterPlanPID");
				log.println("resourceParameterPlanPID: " + resourceParameterPlanPID, Level.DEBUG);
			}

			if (inputs.containsKey("resourceParameterPlanRowPID")) {
				resourceParameterPlanRowPID = (String) inputs.get("resourceParameterPlanRowPID");
				log.println("resourceParameterPlanRowPID: " + resourceParameterPlanRowPID, Level.DEBUG);
			}

			if (inputs.containsKey("newIndex")) {
				newIndex = (String) inputs.get("newIndex");
				log.println("newIndex: " + newIndex, Level.DEBUG);
			}

			ResourceParameterPlanUtil dcPlanUtil = new ResourceParameterPlanUtil();

			return Response.ok(JsonUtil.convertToJsonString(
					dcPlanUtil.moveResourceParameterPlanRow(wsContext, resourceParameterPlanPID, resourceParameterPlanRowPID, newIndex))).build();
		} catch (Exception exception) {
			return ExceptionUtil.printException(exception, log);
		} finally {
			log.println("moveResourceParameterPlanRow:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
	}
	
	/**
	 * Returns the result of DicoUtil.getCustoExtnInfo, serialized as JSON, for the list of types
	 * named in the body.
	 */
	@POST
	@Path("/WKI/getCustoExtnInfo")
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getCustoExtnInfo(@Context HttpServletRequest request, String jsonPayload)
			throws WebApplicationException {
		// Defaults to an empty list, so a body without types passes an empty list to DicoUtil
		// rather than null.
		List types=new ArrayList();
		LogContext log = LogUtil.startLogContext(request, "DELPPRMfgProcessService.getCustoExtnInfo");
		WebServiceContext wsContext = authenticateLWCInternal(request, log,
				PPRRestServiceConstants.MFN_MGA_licensesSet, true);
		
		log.println("getCustoExtnInfo:: STARTED", Level.DEBUG);
		try
		{
			Map mapInputs=JsonUtil.jsonToMap(jsonPayload);
		
			if (mapInputs.containsKey("types")) {
			types=(List)mapInputs.get("types");
		}
			return Response.ok(JsonUtil.convertToJsonString((DicoUtil.getCustoExtnInfo(wsContext,types)))).build();
		}catch(Exception exception)
		{
			return ExceptionUtil.printException(exception, log);
		}
		finally {
			log.println("getCustoExtnInfo:: COMPLETED", Level.DEBUG);
			log.stop();
			AuthenticateUtilLWC.closeSession(wsContext);
		}
		
		
	}
}
