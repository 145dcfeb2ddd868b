/*
 * Exposes two endpoints under /WKO that mirror the root attribute lookup but delegate to the _WKO
 * methods of DELPPRRestServiceBaseWKO. The POST handler parses its body as a map with "items" or
 * "instances", or failing that as a plain list. It answers 401 with the parser message if both
 * parses fail, and otherwise passes the items on. The GET handler takes no input beyond the
 * request. Both handlers open a LogContext, hand it to the base call and stop it before returning.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Path("/WKO")
public class ResourcesEndPointsWKO extends DELPPRRestServiceBaseWKO {

	/*****************************************************************************************************/
	/*
	 * Get the attributes of an object with special method
	 */
	/*****************************************************************************************************/

	@Path("/getAttributes")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getAttributesBulkWKO(@Context HttpServletRequest request, String json)
			throws WebApplicationException {

		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.getAttributes_WKO");

		Map<String, Object> mpErrors = null;
		List<Map<String, ? extends Object>> items = null;

		ctx.println("payload:" + json);

		try {
			// This follows the same fallback as the root getAttributesBulk. Any exception while
			// reading a map makes the body be parsed again as a list, and "items" wins when both
			// keys exist.
			Map<String, Object> mpCaller = JsonUtil.jsonToMap(json);

			ExceptionUtil.checkJSONKey(mpCaller, Arrays.asList("items", "instances"));

			if (mpCaller.containsKey("items")) {
				items = (List<Map<String, ? extends Object>>) mpCaller.get("items");
			} else if (mpCaller.containsKey("instances")) {
				items = (List<Map<String, ? extends Object>>) mpCaller.get("instances");
			}
		} catch (Exception e) {
			try {
				items = JsonUtil.jsonToList(json);

			} catch (JsonParsingException e2) {
				mpErrors = new HashMap<String, Object>();
				mpErrors.put("failed", e2.getLocalizedMessage());
				ctx.stop();
			}
			ctx.stop();
		}

		Response resp = null;
		if (null != mpErrors) {
			resp = Response.status(401).entity(JsonUtil.convertToJsonString(mpErrors)).build();
		} else {
			// items comes from whichever parse succeeded; the true flag matches the root handler's
			// bulk call.
			resp = super.getAttributesBulk_WKO(request, ctx, items, true);
		}

		ctx.stop();
		return resp;
	}

	/**
	 * get the all the nls values of the maturity + the value of maturity assigned
	 * to the current object
	 */
	@Path("/getNLSValuesMaturityState")
	@GET
	@Produces({ "application/json", "application/ds-json" })
	public Response getNLSMaturityWKO(@Context HttpServletRequest request) throws WebApplicationException {

		// The log context reuses the getAttributes_WKO label, so log lines from this handler carry
		// that name. The request passed to the base method is the only input.
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.getAttributes_WKO");

		Response res = super.getCurrentNLSValuesForMaturityState_WKO(request, ctx);

		ctx.stop();
		return res;
	}

}
