/*
 * Exposes JAX-RS endpoints that read attributes of objects by physical id, expand them, delete
 * them, search for them and find where they are used. Each handler parses the path, the query
 * parameters or the JSON body and hands the work to an inherited DELPPRRestServiceBase method.
 * Every handler first opens a LogContext from LogUtil and passes it into the base call so that
 * call can log into it. On the normal path the handler stops the context before returning. JSON
 * bodies go through JsonUtil: most handlers try one shape (a plain list, or a map with an "items"
 * or "instances" key) and fall back to the other when parsing fails.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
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

/**
 * Adds no state of its own; every lookup, expand, delete and search comes from
 * DELPPRRestServiceBase, and this class only turns HTTP input into those calls.
 */
@Path("/")
public class ResourcesEndPoints extends DELPPRRestServiceBase {

	/*****************************************************************************************************/
	/*
	 * Get the attributes of an object with special method
	 */
	/*****************************************************************************************************/

	@Path("/getAttributes/{physicalid}")
	@GET
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getAttributes(@Context HttpServletRequest request, @PathParam("physicalid") String physicalId)
			throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.getAttributes single PID");
		// The single id is wrapped in a one-element list so that the bulk base method serves both
		// this GET and the POST route below; true is passed as the last flag, as in the POST
		// handler.
		List<String> pidList = new ArrayList<>();
		pidList.add(physicalId);

		Response resp = super.getAttributesBulk(request, ctx, pidList, true);

		ctx.stop();
		return resp;
	}

	/**
	 * Accepts either a map with an "items" or "instances" list, or a plain list.
	 */
	@Path("/getAttributes")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getAttributesBulk(@Context HttpServletRequest request, String json) throws WebApplicationException {

		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.getAttributes");

		Map<String, Object> mpErrors = null;
		List<Map<String, ? extends Object>> items = null;

		ctx.println("payload:" + json);

		try {
			// A map body is tried first, and checkJSONKey is given both accepted key names. When
			// both keys are present, "items" wins over "instances" because of the else-if. Any
			// exception thrown while reading the body as a map sends control to the catch, which
			// parses the same body again as a plain list.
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
				// mpErrors is set only when both parses fail, holding the parser message under
				// "failed". It is the signal used below to answer 401 instead of calling the base
				// method.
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
			resp = super.getAttributesBulk(request, ctx, items, true);
		}

		ctx.stop();
		return resp;
	}

	@Path("/MfgItem/{physicalid}")
	@GET
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getMfgItemAttributes(@Context HttpServletRequest request, @PathParam("physicalid") String physicalId)
			throws WebApplicationException {
		// The MfgItem and MfgProcess routes both use getAllAttributesInternal with
		// simplifiedOutput false, so they differ only in the label of the log context they open.
		return getAllAttributesInternal(request, physicalId,
				LogUtil.startLogContext(request, "ResourcesEndPoints.getMfgItemAttributes"), false);
	}

	@Path("/MfgProcess/{physicalid}")
	@GET
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getMfgProcessAttributes(@Context HttpServletRequest request,
			@PathParam("physicalid") String physicalId) throws WebApplicationException {

		return getAllAttributesInternal(request, physicalId,
				LogUtil.startLogContext(request, "ResourcesEndPoints.getMfgProcessAttributes"), false);
	}

	/**
	 * Returns the base getAttributes response for one id. A null id, or any exception from the
	 * base call, is handed to ExceptionUtil.ThrowWebApplicationException with status 500. In the
	 * exception case the context is stopped first.
	 */
	private Response getAllAttributesInternal(HttpServletRequest request, String physicalid,
			LogContext ctx, boolean simplifiedOutput) throws WebApplicationException {
		Response resp = null;

		if (null != physicalid) {
			ctx.println("physicalid:" + physicalid);

			try {
				resp = super.getAttributes(request, ctx, physicalid, simplifiedOutput);
			} catch (Exception e) {
				ctx.stop();
				ExceptionUtil.ThrowWebApplicationException(null, 500,
						"Couldn't retrieve object with physicalid" + physicalid);
			}
		} else {
			ExceptionUtil.ThrowWebApplicationException(null, 500, "No valid PID found");
		}

		ctx.stop();
		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * BoM concept Expand Item
	 */
	/*****************************************************************************************************/

	@Path("/expand/{pid}")
	@GET
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response expandItems(@Context HttpServletRequest request, @PathParam("pid") String pid,
			@QueryParam(value = "level") String expandlevel, @QueryParam("withRef") String withRef,
			@QueryParam("withAtt") String withAtt) throws WebApplicationException {
		// Unlike most handlers here, this one opens its log context without the request.
		LogContext ctx = LogUtil.startLogContext("ResourcesEndPoints.expand");

		Response resp = null;
		boolean mp_withAtt = false;
		boolean mp_withRef = false;

		if (null != pid) {
			ctx.println("pid:" + pid);
		}
		if (null != expandlevel) {
			ctx.println("expandlevel:" + expandlevel);
		}
		// A flag is switched on only by the exact, case-sensitive string "true". Values such as
		// "TRUE" or "1", or an absent parameter, leave it false.
		if (null != withRef) {
			ctx.println("withRef:[" + withRef + "]");
			if (withRef.equals("true")) {
				mp_withRef = true;
			}
		}

		if (null != withAtt) {
			ctx.println("withAtt:[" + withAtt + "]");
			if (withAtt.equals("true")) {
				mp_withAtt = true;
			}
		}
		// A missing or empty level parameter falls back to "1", so both /expand/abc and
		// /expand/abc?level= expand one level. Any other value, for example "3", is passed on
		// unchanged as text.
		if (null == expandlevel) {
			expandlevel = "1";
		} else if (expandlevel.equals("")) {
			expandlevel = "1";
		}

		ctx.println("call expandItems");
		resp = super.expandItems(request, ctx, pid, expandlevel, mp_withRef, mp_withAtt);
		ctx.println("after call expandItems");

		ctx.stop();
		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * DMC delete Item
	 */
	/*****************************************************************************************************/

	@Path("/{pid}")
	@DELETE
	@Produces({ "application/json", "application/ds-json" })
	public Response delete(@Context HttpServletRequest request, @PathParam("pid") String physicalId, String payload)
			throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.delete (DELETE)");

		Response resp = null;
		// The request body is only logged. Deletion goes through the same bulk base method as the
		// POST /delete route, using a one-element list.
		ctx.println("payload: " + payload);

		List<String> physicalidlist = new ArrayList<>();
		physicalidlist.add(physicalId);

		resp = super.deleteBulk(request, ctx, physicalidlist);

		ctx.stop();
		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * DMC Bulk delete Item (DELETE with more than one object)
	 */
	/*****************************************************************************************************/

	/*
	 * [ { "physicalid": "b0486caa-d9b8-40b8-b0b7-ad822625b3ae"
	 * },{"physicalid":"d692ebed-169c-4078-8668-ee5d5a3412db" }]
	 * 
	 */
	@Path("/delete")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response delete(@Context HttpServletRequest request, String payload) throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.delete (POST)");

		Response resp = null;

		Map<String, Object> mpCaller = null;
		List<String> physicalidlist = new ArrayList<>();
		ctx.println("payload: " + payload);

		// first try to read the payload as a list, then as a map
		try {
			ctx.println(".. first try to read the payload as a simple list");

			physicalidlist = JsonUtil.jsonToList(payload);

			ctx.println(".. first try delivers a list. size=" + physicalidlist.size());

		} catch (JsonParsingException e) {
			try {
				ctx.println(".. second try to read the payload as a map");
				mpCaller = JsonUtil.jsonToMap(payload);

				// If the map holds both keys, "instances" overrides "items" because its check runs
				// second and reassigns the list. If neither key is present, physicalidlist keeps
				// the empty list created above, and deleteBulk receives that empty list.
				if (mpCaller.containsKey("items")) {

					physicalidlist = (List<String>) mpCaller.get("items");
				}
				if (mpCaller.containsKey("instances")) {
					physicalidlist = (List<String>) mpCaller.get("instances");
				}

			} catch (JsonParsingException e2) {
				// A body that parses as neither shape gets whatever response
				// ExceptionUtil.printException builds, and deleteBulk is not reached.
				resp = ExceptionUtil.printException(e2, ctx);
				ctx.stop();
				return resp;
			}
		}

		resp = super.deleteBulk(request, ctx, physicalidlist);

		ctx.stop();
		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * DMC WHERE USED ITEM
	 *
	 */
	/*****************************************************************************************************/

	@Path("/occurrence")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response occurrence(@Context HttpServletRequest request, String payload) throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.occurrence");

		Response resp = null;

		ctx.println("payload: " + payload);

		Map<String, Object> mpCaller = null;
		List<String> physicalidlist = new ArrayList<>();
		try {
			// A JSON array body goes to the bulk occurrence lookup with its element maps as given.
			// Only a JsonParsingException leads to the map branch.
			List<Map<String, ?>> jsonList = JsonUtil.jsonToList(payload);

			ctx.println("jsonList size:" + jsonList.size());

			//false for not activating generic instances
			resp = super.getOccurenceBulk(request, ctx, jsonList, false);

		} catch (JsonParsingException e) {

			try {
				mpCaller = JsonUtil.jsonToMap(payload);

				// In the map branch only the "items" key is read, and its list goes to the single
				// getOccurence overload. A map without "items" leaves resp null, and this method
				// then returns null.
				if (mpCaller.containsKey("items")) {
					physicalidlist = (List<String>) mpCaller.get("items");
					resp = super.getOccurence(request, ctx, physicalidlist);
				}

			} catch (JsonParsingException e1) {
				resp = ExceptionUtil.printException(e1, ctx);
				ctx.stop();
				return resp;
			}
		}

		ctx.stop();
		return resp;

	}

	/*****************************************************************************************************/
	/*
	 * DMC Where used single service
	 */
	/*****************************************************************************************************/

	@Path("/whereUsed/{physicalid}")
	@GET
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response whereUsed(@Context HttpServletRequest request, @PathParam("physicalid") String physicalid,
			@QueryParam("withRef") String withRef, @QueryParam("withAtt") String withAtt)
			throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.whereUsed");

		Response resp = null;
		boolean mp_withAtt = false;
		boolean mp_withRef = false;

		if (physicalid != null) {
			ctx.println("physicalid:" + physicalid);

			try {
				// Both flags follow the same exact-"true" rule as in expandItems. Any exception
				// from the base lookup is stopped here and handed to
				// ExceptionUtil.ThrowWebApplicationException with status 401 and the exception's
				// message.
				if (withRef != null) {
					ctx.println("withRef:[" + withRef + "]");
					if (withRef.equals("true")) {
						mp_withRef = true;
					}
				}

				if (withAtt != null) {
					ctx.println("withAtt:[" + withAtt + "]");
					if (withAtt.equals("true")) {
						mp_withAtt = true;
					}
				}

				resp = super.getWhereUsed(request, ctx, physicalid, mp_withRef, mp_withAtt);

			} catch (Exception e) {
				ctx.stop();
				ExceptionUtil.ThrowWebApplicationException(null, 401, e.getLocalizedMessage());
			}

		} else {
			// A null physicalid is reported with status 401 and is never passed to the base
			// lookup.
			ExceptionUtil.ThrowWebApplicationException(null, 401, "physicalid is NULL");

		}

		ctx.stop();
		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * DMC Where USED BULK Item
	 *
	 */
	/*****************************************************************************************************/

	/* [
	 {"physicalid":"461dfeba-f414-4a18-b946-a8d1719ef23c"},
	{"physicalid":"10a396c6-5567-43a5-9441-6551764ea811"}
	 ]
	 */
	@Path("/whereUsed")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response whereUsedBulk(@Context HttpServletRequest request, String payload,
			@QueryParam("withRef") String withRef, @QueryParam("withAtt") String withAtt)
			throws WebApplicationException {
		LogContext ctx = LogUtil.startLogContext(request, "ResourcesEndPoints.whereUsedBulk");

		Response resp = null;
		boolean mp_withAtt = false;
		boolean mp_withRef = false;

		try {
			if (withRef != null) {
				ctx.println("withRef:[" + withRef + "]");
				if (withRef.equals("true")) {
					mp_withRef = true;
				}
			}

			if (withAtt != null) {
				ctx.println("withAtt:[" + withAtt + "]");
				if (withAtt.equals("true")) {
					mp_withAtt = true;
				}
			}

			ctx.println("payload: " + payload);

			/* empty payload @Consumes("application/json") */
			if (payload.equals("")) {
				// An empty body gets a fixed 401 text before any parsing. The finally block below
				// also runs on this early return and stops the context.
				resp = Response.status(401).entity("{\"failed: \" empty payload \"}").build();
				ctx.stop();
				return resp;
			}

			try {
				// Unlike the other POST handlers, this one accepts only the list shape. On a parse
				// failure it returns ExceptionUtil.printException's response directly, and the
				// finally block still stops the context.
				List<Map<String, ?>> jsonList = JsonUtil.jsonToList(payload);
				resp = super.getWhereUsed(request, ctx, jsonList, mp_withRef, mp_withAtt);

			} catch (JsonParsingException e) {

				resp = ExceptionUtil.printException(e, ctx);

				return resp;
			}

		} catch (Exception e) {

			// Any other exception is handed to ExceptionUtil.ThrowWebApplicationException with
			// status 401. This covers exceptions from the base lookup and a null payload, which
			// fails at payload.equals.
			ExceptionUtil.ThrowWebApplicationException(null, 401, e.getLocalizedMessage());

		} finally {
			ctx.stop();
		}

		return resp;
	}

	/*****************************************************************************************************/
	/*
	 * DMC SEARCH Items
	 */
	/*****************************************************************************************************/

	@Path("/search")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response search(@Context HttpServletRequest request, String payload) throws WebApplicationException {
		// As in expandItems, the context is opened without the request. The caller details come
		// from the inherited extractCallInfo and are passed unchanged to both searchItems
		// overloads.
		LogContext ctx = LogUtil.startLogContext("ResourceEndPoints.search");

		Map<String, ?> mpCaller = extractCallInfo(request, ctx);
		Response resp = null;

		Map<String, Object> payLoadSearchMap = null;
		List<Map<String, ?>> payLoadSearchList = null;

		ctx.println("payload: " + payload);
		ctx.println("mpCaller: " + mpCaller);

		/* empty payload @Consumes("application/json") */
		if (payload.equals("")) {
			resp = Response.status(401).entity("{\"failed: \" empty payload \"}").build();
			ctx.stop();
			return resp;
		}

		// The body is read as a list first and as a map only after a JsonParsingException, so at
		// most one of payLoadSearchList and payLoadSearchMap is non-null after this block. A body
		// that is neither shape returns 401, with the parser exception's toString as the entity.
		try {
			payLoadSearchList = JsonUtil.jsonToList(payload);
		} catch (JsonParsingException e) {

			try {
				payLoadSearchMap = JsonUtil.jsonToMap(payload);

			} catch (JsonParsingException e2) {
				resp = Response.status(401).entity(e2.toString()).type(MediaType.APPLICATION_JSON).build();
				ctx.stop();
				return resp;
			}

		}

		try {

			// A map body runs a single search and a list body runs a bulk search. Any exception
			// from either search becomes a 401 carrying the exception's toString.
			if (null != payLoadSearchMap) {

				/******************************** DMC SEARCH SINGLE ********************************/
				resp = super.searchItems(request, ctx, payLoadSearchMap, mpCaller);

			} else {
				if (null != payLoadSearchList) {
					/******************************** DMC SEARCH BULK ********************************/
					resp = super.searchItems(request, ctx, payLoadSearchList, mpCaller);
				}
			}
		} catch (Exception ex) {
			ctx.println("exception in ReferenceResource.searchItems " + ex);
			ctx.stop();
			resp = Response.status(401).entity(ex.toString()).type(MediaType.APPLICATION_JSON).build();
		}

		ctx.println("leaving ReferenceResource.searchItems");
		ctx.stop();
		return resp;
	}

}
