/*
 * Exposes manufacturing-item operations as JSON REST endpoints. Each method opens a log context,
 * authenticates and opens a session context, and parses the body into a map. Most methods then
 * copy XML configuration from the payload into the context's custom data. The work itself goes to
 * a helper (MfgItemCreateUtil, MfgItemUpdate, MfgAltSub, MfgAltSubBL or PartialScopeUtil), whose
 * result is returned as JSON. The create, update, reroute, reconnect and partial-scope methods
 * abort the transaction on failure, and all but the two create methods commit only when a
 * transaction is still active. Every method closes the session and stops logging in a finally
 * block, so a rethrown WebApplicationException still gets that cleanup.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSub;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSubBL;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.MfgItem.PartialScopeUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The bare /MfgItem path takes POST to create and PUT to update; the other operations sit on named
 * subpaths.
 */
@Path("/MfgItem")

public class DELPPRMfgItemService extends DELPPRRestServiceBase {
	public DELPPRMfgItemService() {
		super();
	}

	/**
	 * Creates manufacturing items from a product. It builds the full structure when
	 * productOccurrences is absent or empty, and only the substructure for the listed occurrences
	 * otherwise. Optional keys default to null or false, except oneDelmiaAggregationMode, which
	 * defaults to true. A value of the wrong type makes a cast throw, and the generic catch turns
	 * that into an error reply.
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createMBOM(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.CreateMBOM");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, true);

		Response res;
		// Any failure aborts the transaction before the finally block closes the session.
		try
		{
			// Input processing
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			// The link-authoring and phantom-node XML settings are stored in the context's custom
			// data before the helper is built, so they are already present in the context
			// MfgItemCreateUtil receives.
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlPhantomNodeConfig", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			String rootProductId = (String) mapInputs.get("rootProductID");
			String rootMfgItemId = (String) mapInputs.get("rootMfgItemID");
			String productOcc = "";
			String mfgItemInstanceId = "";
			// The instance id and occurrence path are read only as a pair. If either key is
			// missing, both stay empty strings rather than null.
			if (mapInputs.containsKey("mfgInstanceID") && mapInputs.containsKey("productOccPath"))	{
				productOcc = (String) mapInputs.get("productOccPath");
				mfgItemInstanceId = (String) mapInputs.get("mfgInstanceID");
			}
			String scopeCreationMode = (String) mapInputs.get("scopeCreation");

			String prefix = (String) mapInputs.get("prefix");
			
			String expandMode = null;
            if (mapInputs.containsKey("navigateOn")) {
            	expandMode = (String) mapInputs.get("navigateOn");
            }
			
            String topRootMfgItemId = null;
            if (mapInputs.containsKey("topRootMfgItemPID")) {
                topRootMfgItemId = (String) mapInputs.get("topRootMfgItemPID");
            }
            // A present key replaces the default true with its own value. A JSON null there fails
            // unboxing and ends in the error reply.
            boolean oneDASAgg = true;
            if (mapInputs.containsKey("oneDelmiaAggregationMode")) {
                oneDASAgg = (Boolean) mapInputs.get("oneDelmiaAggregationMode");
            }
            // The flag goes into custom data as the text "true" or "false"; it is not part of the
            // parameters map.
            webServiceContext.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDASAgg));
			List<String> listMfgOccToConsider = new ArrayList<String>();

			if(mapInputs.containsKey("productOccurrences"))
			{
				List<String> listProductOccurrences = (List<String>) mapInputs.get("productOccurrences");
				// Copies each occurrence string in order. An empty array leaves the list empty,
				// which gives the same full-structure path as a missing key.
				for (int i=0;i<listProductOccurrences.size();i++)
				{
					listMfgOccToConsider.add(listProductOccurrences.get(i));
				}
			}
			String engCfgPathForModules = null;
		    if (mapInputs.containsKey("engConfigFilter")) {
		    	engCfgPathForModules = (String) mapInputs.get("engConfigFilter");
		    }
		    
		    boolean computeResultReport = false;
			if (mapInputs.containsKey("computeResultReport"))
			{
				computeResultReport = (Boolean) mapInputs.get("computeResultReport");
			}
			
		    // These keys are the names MfgItemCreateUtil receives. Optional inputs that are absent
		    // go in as null values and are not left out of the map.
		    HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("MfgItemPID", rootMfgItemId);
			parameters.put("ProductPID", rootProductId);
			parameters.put("MfgItemInstancePID", mfgItemInstanceId);
			parameters.put("ProductOccPath", productOcc);
			parameters.put("ScopeCreation", scopeCreationMode);
			parameters.put("MfgItemPrefix", prefix);
			parameters.put("ExpandMode", expandMode);
			parameters.put("EngCfgFilter",engCfgPathForModules);
			parameters.put("ComputeResultReport", computeResultReport);
			parameters.put("TopRootMfgItemPID", topRootMfgItemId);

			MfgItemCreateUtil MfgItemsUtil = new MfgItemCreateUtil(webServiceContext, parameters);
			Map<String, Object> result = null;

			// Check if creating complete MBOM or partial MBOM
			if (listMfgOccToConsider.isEmpty())
			{
				// Example: productOccurrences ["occ1","occ2"] goes to
				// createMfgItemSubStructureForProduct with both entries, while no key or [] leads
				// here.
				result = MfgItemsUtil.createMfgItemFromProduct(); 
			}
			else
			{
				result = MfgItemsUtil.createMfgItemSubStructureForProduct(listMfgOccToConsider);
			}

			// Create response body
			res = Response.ok(JsonUtil.convertToJsonString(result)).build();
		}
		catch (WebApplicationException waex)
		{
			// The transaction is aborted first and the exception is then rethrown to the runtime.
			// The finally block still closes the session and stops logging.
			AuthenticateUtilLWC.abortContext(webServiceContext);
			throw waex;
		}
		catch (Exception ex)
		{
			// Other failures also abort, but they become an error reply from ExceptionUtil and are
			// not propagated.
			AuthenticateUtilLWC.abortContext(webServiceContext);
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			closeSession(webServiceContext, logContext);
			logContext.stop();
		}

		return res;
	}

	/**
	 * Creates items in buy mode from product occurrence paths, under the item named by
	 * targetMfgItemID. Unlike createMBOM, scope mode is fixed to leaf, and prefix, instance, path,
	 * filter and top root are blank or null. insertSpareItemOnAssign is passed through and
	 * defaults to false.
	 */
	@POST
	@Path("/CreateMBOMFromEBOM")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response CreateMBOMFromEBOM(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.CreateMBOMFromEBOM");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, true);

		Response res;
		try
		{
			// Input processing
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlPhantomNodeConfig", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			String rootProductId = (String) mapInputs.get("rootProductID");
			// Each entry is one path given as a list of ids. If productOccPaths is missing, this
			// is null and the stream below throws, which aborts and returns the error reply.
			List<List<String>> listProductOcc = (List<List<String>>) mapInputs.get("productOccPaths");
			String rootMfgItemId = (String) mapInputs.get("rootMfgItemID");
			String targetMfgItemId = (String) mapInputs.get("targetMfgItemID");
			String expandMode = null;
            if (mapInputs.containsKey("navigateOn")) {
            	expandMode = (String) mapInputs.get("navigateOn");
            }
            
            boolean oneDASAgg = true;
            if (mapInputs.containsKey("oneDelmiaAggregationMode")) {
                oneDASAgg = (Boolean) mapInputs.get("oneDelmiaAggregationMode");
            }
            webServiceContext.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDASAgg));
			
            // Each path list is joined with commas in its given order, so ["p1","p2","p3"] becomes
            // "p1,p2,p3". The list of paths keeps its input order.
            List<String> listMfgOccToConsider = listProductOcc
				    .stream()
				    .map(p -> String.join(",", p))
				    .collect(Collectors.toCollection(ArrayList::new));
			
			boolean computeResultReport = false;
			if (mapInputs.containsKey("computeResultReport"))
			{
				computeResultReport = (Boolean) mapInputs.get("computeResultReport");
			}
			// The cast unboxes the value, so a JSON null here throws instead of falling back to
			// false.
			boolean insertSpareItemOnAssign = mapInputs.containsKey("insertSpareItemOnAssign") ? (boolean) mapInputs.get("insertSpareItemOnAssign"): false;

		    HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("MfgItemPID", rootMfgItemId);
			parameters.put("ProductPID", rootProductId);
			parameters.put("MfgItemInstancePID", "");
			parameters.put("ProductOccPath", "");
			parameters.put("ScopeCreation", "leaf");
			parameters.put("MfgItemPrefix", "");
			parameters.put("ExpandMode", expandMode);
			parameters.put("EngCfgFilter",null);
			parameters.put("ComputeResultReport", computeResultReport);
			parameters.put("TopRootMfgItemPID", null);
			parameters.put("InsertSpareItemOnAssign", insertSpareItemOnAssign);

			MfgItemCreateUtil MfgItemsUtil = new MfgItemCreateUtil(webServiceContext, parameters);
			Map<String, Object> result = null;

			result = MfgItemsUtil.createMfgItemFromProductOccInBuyMode(listMfgOccToConsider,targetMfgItemId); 

			// Create response body
			res = Response.ok(JsonUtil.convertToJsonString(result)).build();
		}
		catch (WebApplicationException waex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			throw waex;
		}
		catch (Exception ex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			closeSession(webServiceContext, logContext);
			logContext.stop();
		}

		return res;
	}
    
    
	/**
	 * Updates an existing MBOM. Three XML settings, including expand-node, are stored first.
	 * MfgItemUpdate then receives the raw body string rather than the parsed map, and it builds
	 * the Response itself.
	 */
	@PUT
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response updateMBOM(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.UpdateMBOM");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, true);
		Response res;

		try
		{
			// Input processing
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlPhantomNodeConfig", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlExpandNodeConfig", "MfgItems", "DELWebMfgAssetsExpandNodeConfig.xml");

			// Call the service
			MfgItemUpdate MfgItemUpdator = new MfgItemUpdate(webServiceContext);

			// Create response body
			res = MfgItemUpdator.updateMBOM(webServiceContext,inputs);

			// Commits only when a transaction is still active after the helper returns. If none is
			// active, nothing is committed and the finally block just closes the session.
			if(webServiceContext.getContext().isTransactionActive()) {
				logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(webServiceContext);
			}


		}
		catch (WebApplicationException waex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			throw waex;
		}
		catch (Exception ex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			// Here the log context is stopped before the session is closed, the reverse of the
			// order in the create methods.
			logContext.stop();
			closeSession(webServiceContext, logContext);
		}
		return res;
	}
	/**
	 * Reroutes an item in pull mode from the parsed map. The reply is built before the commit, so
	 * a failing commit aborts the transaction and replaces that reply with the error one.
	 */
	@Path("/RerouteMfgItem")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response rerouteMfgItem(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.RerouteMfgItem");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, true);
		Response res;

		try
		{
			// Input processing
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlPhantomNodeConfig", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlExpandNodeConfig", "MfgItems", "DELWebMfgAssetsExpandNodeConfig.xml");
			
			// instantiate the helper class
			MfgItemUpdate mfgItemUpdator = new MfgItemUpdate(webServiceContext);

			// call MfgItem Reroute from given Data
			Map<String, Object> operationData = mfgItemUpdator.rerouteMfgItemByPullMode(webServiceContext,mapInputs);

			// Create response body
			res = Response.ok(JsonUtil.convertToJsonString(operationData)).build();
			
			if(webServiceContext.getContext().isTransactionActive()) {
				logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(webServiceContext);
			}
		}
		catch (WebApplicationException waex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			throw waex;
		}
		catch (Exception ex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			logContext.stop();
			closeSession(webServiceContext, logContext);
		}
		return res;
	}
	
	/**
	 * Follows the same flow as rerouteMfgItem, with reconnectScopeLink as the helper call and its
	 * result map serialized as the reply.
	 */
	@Path("/ReconnectScopeLink")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response reconnectScopeLink(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.ReconnectScopeLink");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, true);
		Response res;

		try
		{
			// Input processing
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlPhantomNodeConfig", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webServiceContext, mapInputs, "xmlExpandNodeConfig", "MfgItems", "DELWebMfgAssetsExpandNodeConfig.xml");
			
			// instantiate the helper class
			MfgItemUpdate mfgItemUpdator = new MfgItemUpdate(webServiceContext);

			// reconnect the scope link from given Data
			Map<String, Object> operationData = mfgItemUpdator.reconnectScopeLink(webServiceContext,mapInputs);

			// Create response body
			res = Response.ok(JsonUtil.convertToJsonString(operationData)).build();
			
			if(webServiceContext.getContext().isTransactionActive()) {
				logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(webServiceContext);
			}
		}
		catch (WebApplicationException waex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			throw waex;
		}
		catch (Exception ex)
		{
			AuthenticateUtilLWC.abortContext(webServiceContext);
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			logContext.stop();
			closeSession(webServiceContext, logContext);
		}
		return res;
	}


	/**
	 * Replaces the listed instances with an alternate reference through MfgAltSub. It
	 * authenticates through authenticateLWCInternal with the MFN license set, and the method
	 * itself neither commits nor aborts.
	 */
	@Path("/replaceByAlternate")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response replaceByAlternate(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		// StartLog
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRRestService.replaceByAlternate");

		WebServiceContext webserviceContext = authenticateLWCInternal(servletRequest, logContext, PPRRestServiceConstants.MFN_LicensesSet, true);
		

		Response res = null;
		
		logContext.println("Entering replaceByAlternate...");
		
		try
		{
			Map<String, Object> inputMap = JsonUtil.jsonToMap(inputs);
			// When the body parses to null, res keeps its initial null, and null is what gets
			// returned.
			if (null != inputMap)
			{

				List<String> mfgConnectionInterfaceListIdsToReplace = (List<String>) inputMap.get("instanceIdsToReplace");
				String mfgBEInterfaceReplacement = (String) inputMap.get("replacementReferenceId");

				MfgAltSub mfgAltSub = new MfgAltSub(webserviceContext);
				
				// The ids are logged before they are checked, so a missing instanceIdsToReplace
				// throws here on toString and becomes an error reply.
				logContext.println("instanceIdsToReplace: " + mfgConnectionInterfaceListIdsToReplace.toString());

				logContext.println("replacementReferenceId: " + mfgBEInterfaceReplacement);

				// Both inputs pass through ExceptionUtil.checkInputPID before the replacement call
				// runs.
				ExceptionUtil.checkInputPID(webserviceContext, "instanceIdsToReplace",
						mfgConnectionInterfaceListIdsToReplace);

				ExceptionUtil.checkInputPID(webserviceContext, "replacementReferenceId", mfgBEInterfaceReplacement);

				res = mfgAltSub.replaceMultipleByAlternate(webserviceContext,
						mfgConnectionInterfaceListIdsToReplace, mfgBEInterfaceReplacement);
			}
		}
		catch (WebApplicationException waex)
		{
			throw waex;
		}
		catch (Exception ex)
		{
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			logContext.println("Leaving replaceByAlternate");
			
			logContext.stop();
			// The session is closed through AuthenticateUtilLWC after logging stops.
			AuthenticateUtilLWC.closeSession(webserviceContext);
		}
		return res;
	}

	/**
	 * Looks up engineering alternates and substitutes through MfgAltSubBL. The session is opened
	 * with false and the MFN license set, and nothing is committed or aborted.
	 */
	@Path("/getEngAlternatesFromBL")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getEngAlternatesFromBL(@Context HttpServletRequest servletRequest, String inputs) throws WebApplicationException
	{
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRMfgItemService.getEngAlternatesFromBL");

		// Authentication and WebServiceContext initialization
		WebServiceContext webServiceContext = authenticateAndOpenSession(servletRequest, logContext, false, PPRRestServiceConstants.MFN_LicensesSet);
		Response res;

		// This server-error default remains the reply when the body parses to null.
		res = Response.serverError().build();
		try
		{
			Map<String, Object> mapInputs = JsonUtil.jsonToMap(inputs);
			if (null != mapInputs)
			{
				MfgAltSubBL mfgAltSubBL = new MfgAltSubBL(webServiceContext);
				Map<String, Object> result = mfgAltSubBL.getEngAltsAndSubsFromBL(mapInputs);
				res = Response.ok(JsonUtil.convertToJsonString(result)).build();
			}
		}
		catch (WebApplicationException waex)
		{
			throw waex;
		}
		catch (Exception ex)
		{
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			logContext.println("Leaving DELPPRMfgItemService.getEngAlternatesFromBL");

			logContext.stop();
			// The session is closed through AuthenticateUtil, not the AuthenticateUtilLWC variant
			// the other methods in this class use.
			AuthenticateUtil.closeSession(webServiceContext);
		}

		return res;
	}
	
	/**
	 * Manages a partial scope link through PartialScopeUtil. Only the link-authoring XML is saved
	 * before the call, and the method declares throws Exception.
	 */
	@Path("/managePartialScopeAndImplementLink")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response managePartialScopeAndImplementLink(@Context HttpServletRequest servletRequest, String inputs) throws Exception
	{
		// StartLog
		LogContext logContext = LogUtil.startLogContext(servletRequest, "DELPPRRestService.managePartialScopeAndImplementLink");
		WebServiceContext webserviceContext = authenticateAndOpenSession(servletRequest, logContext, true);
		Response res = Response.serverError().build();
		
		// Records whether the commit happened. The finally block aborts whenever it is false: on
		// any exception, on a rethrown WebApplicationException, and on success when no transaction
		// was active.
		boolean transactionCommited = false;
		try
		{
			Map<String, Object> inputMap = JsonUtil.jsonToMap(inputs);
			
			// saving the custom data before processing it
			ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(webserviceContext, inputMap, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");	
			
			// Instantiate PartialScopeUtil for a specific case
			PartialScopeUtil psu = new PartialScopeUtil(webserviceContext);
			
			// calling services through PartialScopeUtil
			Map<String,Object> operationData = psu.managePartialScopeLink(inputMap);
			
			// The reply is built before the commit, so a commit failure swaps it for the error
			// reply and leaves the flag false.
			res = Response.ok(JsonUtil.convertToJsonString(operationData)).build();
			
			if(webserviceContext.getContext().isTransactionActive()) {
				logContext.println("Entering commitTransactionIfActive()");
				AuthenticateUtilLWC.commitContext(webserviceContext);
				transactionCommited = true;
			}
			
		}
		catch (WebApplicationException waex)
		{
			throw waex;
		}
		catch (Exception ex)
		{
			res = ExceptionUtil.printException(ex, logContext);
		}
		finally
		{
			// Cleanup is skipped when no context was returned; the other methods in this class do
			// their cleanup without this guard.
			if(null != webserviceContext){
				if(!transactionCommited){
					AuthenticateUtilLWC.abortContext(webserviceContext);
				}
				AuthenticateUtilLWC.closeSession(webserviceContext);
			}
			logContext.stop();	
		}
		return res;
	}

}
