/*
 * Serves three POST endpoints under /BI that compute statuses of manufacturing items from a JSON
 * request. Each handler starts a LogContext, authenticates and opens a session with the flag true,
 * and converts the body to a Map. It passes that map to ConfigurationXMLUtilBase with the
 * xmlPhantomNodeConfig key, then asks a BIComputationNew built on ctx for a String-to-String map,
 * which it returns as JSON. Any exception inside the try becomes the response built by
 * ExceptionUtil.printException, and a finally block then closes the session and stops the log.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.BIComputationNew;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Map;

/**
 * EndPoint Class computing the BI statuses of manufacturing items
 */
@Path("/BI")
public class DELPPRBIService extends DELPPRRestServiceBase
{
	@POST
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response getAllBIStatus(@Context HttpServletRequest request, String in_requestJson )
			throws WebApplicationException {

		LogContext log = LogUtil.startLogContext(request, "DELPPRBIService.getAllBIStatus"); //$NON-NLS-1$

		// Called before the try, so an exception thrown during authentication leaves the method
		// without reaching the finally block.
		WebServiceContext ctx = super.authenticateAndOpenSession(request, log, true);
		
		try
		{
			Map payloadMap= JsonUtil.jsonToMap(in_requestJson);

			// The same payload map is used twice: first for this configuration step, then
			// unchanged as the input of the computation below.
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, payloadMap, "xmlPhantomNodeConfig",
					"MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			
			BIComputationNew biComputation = new BIComputationNew(ctx);
			Map<String,String> out_MfgItemsMap= biComputation.GetAllBIStatus(payloadMap);

			return Response.ok(JsonUtil.convertToJsonString(out_MfgItemsMap)).build(); 			

		}
		catch (JsonParsingException e) 
		{
			// Both catch blocks build the response the same way, so a malformed body and a failure
			// during computation are reported alike.
			return ExceptionUtil.printException(e, log);
		} 
		catch (Exception e) 
		{
			return ExceptionUtil.printException(e, log);
		}
		finally
		{
			// Runs after the response has been built, on success or failure, and closes the
			// session before the log context is stopped.
			super.closeSession(ctx, log);
			log.stop();

		}		

	}

	/**
	 * Same flow as getAllBIStatus; only the BIComputationNew method called differs.
	 */
	@Path("/MfgItemsUpdateStatus")
	@POST
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response getMfgItemUpdateStatus(@Context HttpServletRequest request, String in_requestJson )
			throws WebApplicationException {

		LogContext log = LogUtil.startLogContext(request, "DELPPRBIService.getMfgItemUpdateStatus"); //$NON-NLS-1$

		WebServiceContext ctx = super.authenticateAndOpenSession(request, log, true);
		
		try
		{
			Map payloadMap= JsonUtil.jsonToMap(in_requestJson);

			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, payloadMap, "xmlPhantomNodeConfig",
					"MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			
			BIComputationNew biComputation = new BIComputationNew(ctx);
			Map<String,String> out_MfgItemsMap= biComputation.GetMfgItemUpdateStatus(payloadMap);

			return Response.ok(JsonUtil.convertToJsonString(out_MfgItemsMap)).build(); 			

		}
		catch (JsonParsingException e) 
		{
			return ExceptionUtil.printException(e, log);
		} 
		catch (Exception e) 
		{
			return ExceptionUtil.printException(e, log);
		}
		finally
		{
			super.closeSession(ctx, log);
			log.stop();

		}		

	}

	/**
	 * Same flow again, this time computing product assignment statuses through
	 * GetProductAssignmentStatus.
	 */
	@Path("/ProductsAssignmentStatus")
	@POST
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response getProductAssignmentStatus(@Context HttpServletRequest request, String in_requestJson )
			throws WebApplicationException {

		LogContext log = LogUtil.startLogContext(request, "DELPPRBIService.getProductAssignmentStatus"); //$NON-NLS-1$

		WebServiceContext ctx = super.authenticateAndOpenSession(request, log, true);
		
		try
		{
			Map payloadMap= JsonUtil.jsonToMap(in_requestJson);

			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, payloadMap, "xmlPhantomNodeConfig",
					"MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			
			BIComputationNew biComputation = new BIComputationNew(ctx);
			Map<String,String> out_MfgItemsMap= biComputation.GetProductAssignmentStatus(payloadMap);

			return Response.ok(JsonUtil.convertToJsonString(out_MfgItemsMap)).build(); 			

		}
		catch (JsonParsingException e) 
		{
			return ExceptionUtil.printException(e, log);
		} 
		catch (Exception e) 
		{
			return ExceptionUtil.printException(e, log);
		}
		finally
		{
			super.closeSession(ctx, log);
			log.stop();

		}		

	}

}
