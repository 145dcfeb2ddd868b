/*
 * Exposes connection operations as JAX-RS endpoints under /connection. Each one turns query
 * parameters, a path pid or a JSON body into strings, lists and maps, then hands them, with the
 * request and a LogContext, to an inherited DELPPRRestServiceBase method that builds the Response.
 * The LogContext is opened from the request first, used to log inputs, and stopped once the base
 * call is done, mostly from a finally block. Where caught, a WebApplicationException is returned
 * as its own response and other exceptions become the response built by
 * ExceptionUtil.printException; which exceptions are caught differs between endpoints.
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
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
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

@Path("/connection")
public class ConnectionResource extends DELPPRRestServiceBase {

	/**
	 * GET on the bare path: gridIDs and occurencePath arrive as JSON array strings in query
	 * parameters and are decoded before delegating. A bad occurencePath is tolerated, but a
	 * JsonParsingException from the gridIDs decoding reaches the outer catch.
	 */
	@SuppressWarnings("unchecked")
	@GET
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getLinks(@Context HttpServletRequest req, @QueryParam("parentPID") String parentPID,
			@QueryParam("instancePID") String objectPID, @QueryParam("occurencePath") String occurencePathString,
			@QueryParam("gridIDs") String gridIDsString) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.getLinks");
		if (parentPID != null) {
			log.println("parentPID: " + parentPID);
		}
		if (objectPID != null) {
			log.println("instancePID: " + objectPID);
		}
		try {

			// With no gridIDs parameter the base method still gets a non-null, empty list;
			// "[\"g1\",\"g2\"]" instead yields a two-element list.
			List<String> gridIDs = null;
			if (gridIDsString != null) {
				log.println("gridIDs: |" + gridIDsString + "|");
				gridIDs = (List<String>) JsonUtil.jsonToList(gridIDsString);
			} else {
				gridIDs = new ArrayList<String>();
			}
			// Stays null when the parameter is absent or when its decoding fails in the inner try.
			String[] occurencePath = null;
			if (null != occurencePathString) {
				try {
					log.println("occurencePath: |" + occurencePathString + "|");

					List<String> instanceIdsList = (List<String>) JsonUtil.jsonToList(occurencePathString);

					// Copies the decoded list element by element into an array of the same length,
					// so ["a","b"] becomes a String[2] holding "a" then "b".
					occurencePath = new String[instanceIdsList.size()];
					for (int i = 0; i < instanceIdsList.size(); i++) {
						occurencePath[i] = instanceIdsList.get(i);
					}

				} catch (Exception e) {
					log.println(ExceptionUtil.getStackTrace(e));
				}
			}
			return super.getLinks(req, log, parentPID, objectPID, occurencePath, gridIDs);
		} catch (JsonParsingException e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * POST on the bare path creates a connection from a JSON object. Top-level text fields default
	 * to "" when missing. Optional keys inside the nested connectionParams object are copied into
	 * the filter map, which goes to the base method together with the top-level fields.
	 */
	@SuppressWarnings("unchecked")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createConnection(@Context HttpServletRequest req, String aobject) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.createConnection");

		String type = "";
		String idFrom = "";
		String idTo = "";
		String quantity = "";
		String dependencyType = "";
		String materialNeed = "";
		String PrimaryResourceLinkID = "";
		String viaConnectionLinkID = "";
		// These two default to null rather than "", so an absent resourceAreaID is logged as
		// "null" below.
		String preferredResourceID = null;
		String rscInstPID = null;
		int alternateNumber = 0;
		// Receives only the connectionParams keys that are present, plus xmlLinkAuthoringConfig,
		// so the base method can tell an absent option from a supplied one.
		Map<String, Object> filter = new HashMap<String, Object>();
		String roleootb = "";

		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(aobject);
			if (mapReq.containsKey("type")) {
				type = (String) mapReq.get("type");
			}
			if (mapReq.containsKey("IDFrom")) {
				idFrom = (String) mapReq.get("IDFrom");
			}
			if (mapReq.containsKey("IDTo")) {
				idTo = (String) mapReq.get("IDTo");
			}
			if (mapReq.containsKey("quantity")) {
				quantity = (String) mapReq.get("quantity");
			}
			if (mapReq.containsKey("dependencyType")) {
				dependencyType = (String) mapReq.get("dependencyType");
			}
			if (mapReq.containsKey("materialNeed")) {
				materialNeed = (String) mapReq.get("materialNeed");
			}

			if (mapReq.containsKey("connectionParams")) {

				// The cast assumes connectionParams is a JSON object; a different JSON type throws
				// ClassCastException, which the general catch turns into an error response.
				Map<String, Object> connectionParamsReq = (Map<String, Object>) mapReq.get("connectionParams");

				if (connectionParamsReq.containsKey("primaryResourceLinkPID")) {
					PrimaryResourceLinkID = (String) connectionParamsReq.get("primaryResourceLinkPID");
					filter.put("primaryResourceLinkPID", PrimaryResourceLinkID);
				}

				if (connectionParamsReq.containsKey("resourceAreaID")) {
					preferredResourceID = (String) connectionParamsReq.get("resourceAreaID");
					filter.put("resourceAreaID", preferredResourceID);
				}

				if (connectionParamsReq.containsKey("rscInstPID")) {
					rscInstPID = (String) connectionParamsReq.get("rscInstPID");
					filter.put("rscInstPID", rscInstPID);
				}

				if (connectionParamsReq.containsKey("isPreferredPossible")) {
					// Cast to Boolean and unboxed, so a non-boolean JSON value ends in the general
					// catch block.
					boolean isPreferredPossible = (Boolean) connectionParamsReq.get("isPreferredPossible");
					filter.put("isPreferredPossible", isPreferredPossible);
				}

				if (connectionParamsReq.containsKey("operationRIRPath")) {
					String intendedOperationRIRPath = (String) connectionParamsReq.get("operationRIRPath");
					filter.put("operationRIRPath", intendedOperationRIRPath);
				}
				if (connectionParamsReq.containsKey("role")) {
					String roleOnImplementLink = (String) connectionParamsReq.get("role");
					// Stored under a different key, roleOnImplementLink, from the one read in the
					// request.
					filter.put("roleOnImplementLink", roleOnImplementLink);
				}
				if (connectionParamsReq.containsKey("roleootb")) {
					roleootb = (String) connectionParamsReq.get("roleootb");
					filter.put("roleootb", roleootb);
				}
			}

			// Added whether or not the request has the key; Map.get gives null for an absent key,
			// so the filter then holds a null entry.
			filter.put("xmlLinkAuthoringConfig", mapReq.get("xmlLinkAuthoringConfig"));

			log.println("type: " + type);
			log.println("IDFrom: " + idFrom);
			log.println("IDTo: " + idTo);
			log.println("quantity: " + quantity);
			log.println("dependencyType: " + dependencyType);
			log.println("materialNeed: " + materialNeed);
			log.println("PrimaryResourceLinkID: " + PrimaryResourceLinkID);
			log.println("resourceAreaID: " + preferredResourceID);
			return super.createConnection(req, log, type, idFrom, idTo, quantity, dependencyType, materialNeed,
					filter);
		} catch (WebApplicationException e) {
			return e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}
	
	/**
	 * POST /CreateMGAPartialScopeLink reads connectionParams and instancesList as lists. Either
	 * one stays null when its key is absent and is passed to createHOPMfgItemPartialScope that
	 * way.
	 */
	@SuppressWarnings("unchecked")
	@Path("/CreateMGAPartialScopeLink")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response CreateMGAPartialScopeLink(@Context HttpServletRequest req, String aobject)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.CreateMGAPartialScopeLink");

		List<String> connectionParamsList = null;
		List<String> instancesList = null;
		
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(aobject);
			if (mapReq.containsKey("connectionParams"))
				connectionParamsList = (List<String>) mapReq.get("connectionParams");

			if (mapReq.containsKey("instancesList"))
				instancesList = (List<String>) mapReq.get("instancesList");
			
			return super.createHOPMfgItemPartialScope(req, log, connectionParamsList, instancesList);
		} catch (WebApplicationException e) {
			return e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * PUT /{pid} updates one connection from a JSON body. A pid containing "|" skips both parsing
	 * and the base call and answers 200 with a JSON object holding only that PID, so "A|B" yields
	 * a single PID entry "A|B".
	 */
	@Path("/{pid}")
	@PUT
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response multiUpdate(@Context HttpServletRequest req, @PathParam("pid") String pid, String data)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.multiUpdate");
		try {

			if (!pid.contains("|")) {
				// The body is parsed only on this branch, so a malformed body matters only for
				// pids without "|".
				return super.multiUpdate(req, log, pid, JsonUtil.jsonToMap(data));
			} else {
				Map<String, Object> oo = new HashMap<>();
				oo.put("PID", pid);
				return Response.ok(JsonUtil.convertToJsonString(oo)).build();
			}

		} catch (JsonParsingException e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * PUT /setPreferred/{pid} passes just the request, log and path pid to the base method and
	 * returns its response unchanged. The log is stopped after that call returns.
	 */
	@Path("/setPreferred/{pid}")
	@PUT
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response setPreferred(@Context HttpServletRequest req, @PathParam("pid") String pid, String resourceIdStr)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.setPreferred");
		Response res = super.setPreferred(req, log, pid);
		log.stop();
		return res;
	}

	/**
	 * POST /resourceDetail/createResourceDetail forwards the connectionParams list, or null when
	 * the key is missing.
	 */
	@SuppressWarnings("unchecked")
	@Path("/resourceDetail/createResourceDetail")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createResourceDetail(@Context HttpServletRequest req, String aobject)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.createResourceDetail");

		List<String> jsonObject = null;

		// Parsing runs before the try block, so an exception thrown here bypasses the catch blocks
		// below.
		Map<String, Object> mapReq = JsonUtil.jsonToMap(aobject);
		jsonObject = (List<String>) mapReq.get("connectionParams");

		try {
			return super.createResourceDetail(req, log, jsonObject);
		} catch (WebApplicationException e) {
			return e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * POST /resourceDetail/getResourceDetail forwards the connectionParams list, or null when it
	 * is absent. Only a JsonParsingException is converted into an error response.
	 */
	@SuppressWarnings("unchecked")
	@Path("/resourceDetail/getResourceDetail")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getResourceDetail(@Context HttpServletRequest req, String apObject) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.getResourceDetail..");
		List<String> connectionParams = null;
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			connectionParams = (List<String>) mapReq.get("connectionParams");
			return super.getResourceDetail(req, log, connectionParams);
		} catch (JsonParsingException e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * PUT /setResourceUsage reads all three inputs from query parameters, not from the body. Any
	 * of them may be null when omitted, and all are passed through unchanged.
	 */
	@Path("/setResourceUsage")
	@PUT
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response setResourceUsage(@Context HttpServletRequest req, @QueryParam("rscInstance") String resourceIdStr, @QueryParam("stepOperationRIRpath") String stepOperationRIRpath
			, @QueryParam("rscLinkPID") String rscLinkPID)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.setResourceUsage");
		Response res = super.setResourceUsage(req, log, resourceIdStr, stepOperationRIRpath, rscLinkPID);
		log.stop();
		return res;
	}

	/**
	 * GET /getResourceUsage delegates to getResourcUsage with the two query parameters; only
	 * JsonParsingException is caught here.
	 */
	@Path("/getResourceUsage")
	@GET
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response getResourceUsage(@Context HttpServletRequest req, @QueryParam("stepOperationRIRpath") String stepOperationRIRpath
			, @QueryParam("rscLinkPID") String rscLinkPID)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.getResourceUsage");
		try {
			return super.getResourcUsage(req, log, stepOperationRIRpath, rscLinkPID);
		} catch (JsonParsingException e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
	}

	/**
	 * DELETE /{pid} removes the connection with that pid through the base deleteLink and returns
	 * its response as is.
	 */
	@Path("/{pid}")
	@DELETE
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response deleteLink(@Context HttpServletRequest req, @PathParam("pid") String pid)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.deleteLink");
		Response res = super.deleteLink(req, log, pid);
		log.stop();
		return res;
	}

	/**
	 * GET /{pid} fetches a single connection. With no catch clause, any exception from
	 * getConnection goes to the JAX-RS runtime.
	 */
	@Path("/{pid}")
	@GET
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response get(@Context HttpServletRequest req, @PathParam("pid") String pid) throws WebApplicationException {

		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.get");
		// The log context is stopped on every exit from this method.
		try {
			return super.getConnection(req, log, pid);
		} finally {
			log.stop();
		}
	}

	/**
	 * POST /validateBrokenScope reads IDFrom and IDTo, each defaulting to "" when absent, and asks
	 * the base method to validate the scope between them.
	 */
	@SuppressWarnings("unchecked")
	@Path("/validateBrokenScope")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response validateBrokenScope(@Context HttpServletRequest req, String apObject)
			throws WebApplicationException {
		// This and the usage-point endpoints below call log.stop() from a finally block.
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.ValidateBrokenScope");

		Response response = null;
		Map<String, Object> connectMap = null;

		String linkedFromPid = "";
		String linkedToPid = "";
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			if (mapReq.containsKey("IDFrom")) {
				linkedFromPid = (String) mapReq.get("IDFrom");
			}
			if (mapReq.containsKey("IDTo")) {
				linkedToPid = (String) mapReq.get("IDTo");
			}
				
		    response = super.validateBrokenScope(req, log, linkedFromPid, linkedToPid);
			
		} catch (WebApplicationException e) {
			// Kept in response and returned after the finally block instead of being rethrown.
			response = e.getResponse();
		} catch (Exception e) {
			// Returns directly from the catch; the finally block still runs before the method
			// exits.
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
		return response;
	}

	/**
	 * POST /serviceProcess/createUsagePoints takes a connectionParams object, null if absent, and
	 * a pathOfInstanceIds list. The list stays empty, not null, when that key is missing.
	 */
	@SuppressWarnings("unchecked")
	@Path("/serviceProcess/createUsagePoints")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response createUsagePoints(@Context HttpServletRequest req, String apObject)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.createUsagePoints");

		Response response = null;
		Map<String, Object> connectionParams = null;

		List<String> pathOfInstances = new ArrayList<String>();
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			if (mapReq.containsKey("connectionParams")) {
				connectionParams = (Map<String, Object>) mapReq.get("connectionParams");
			}

			if (mapReq.containsKey("pathOfInstanceIds")) {
				pathOfInstances = (List<String>) mapReq.get("pathOfInstanceIds");
			}

			response = super.createUsagePoints(req, log, connectionParams, pathOfInstances);

		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
		return response;
	}

	/**
	 * DELETE /serviceProcess/deleteUsagePoint takes a JSON body with the usage point pid (null if
	 * absent) and a pathOfInstanceIds list that defaults to empty.
	 */
	@SuppressWarnings("unchecked")
	@Path("/serviceProcess/deleteUsagePoint")
	@DELETE
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response deleteUsagePoint(@Context HttpServletRequest req, String apObject) throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req, "ConnectionResource.deleteUsagePoints");

		Response response = null;
		String usagePointPid = null;

		List<String> pathOfInstances = new ArrayList<String>();
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			if (mapReq.containsKey("pid")) {
				usagePointPid = (String) mapReq.get("pid");
			}

			if (mapReq.containsKey("pathOfInstanceIds")) {
				pathOfInstances = (List<String>) mapReq.get("pathOfInstanceIds");
			}

			response = super.deleteUsagePoint(req, log, usagePointPid, pathOfInstances);

		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
		return response;
	}

	/**
	 * POST /serviceProcess/assignImplementLinkToUsagePoints reads implementLinkId and
	 * connectionParams, each null when absent, plus a pathOfInstanceIds list defaulting to empty.
	 * All three go to the base method in that order.
	 */
	@SuppressWarnings("unchecked")
	@Path("/serviceProcess/assignImplementLinkToUsagePoints")
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response assignImplementLinkToUsagePoints(@Context HttpServletRequest req, String apObject)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req,
				"ConnectionResource.assignImplementLinkToUsagePoints");

		Response response = null;
		String implementLinkIdForAssignment = null;
		Map<String, Object> connectionParams = null;

		List<String> pathOfInstances = new ArrayList<String>();
		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			if (mapReq.containsKey("implementLinkId")) {
				implementLinkIdForAssignment = (String) mapReq.get("implementLinkId");
			}

			if (mapReq.containsKey("connectionParams")) {
				connectionParams = (Map<String, Object>) mapReq.get("connectionParams");
			}

			if (mapReq.containsKey("pathOfInstanceIds")) {
				pathOfInstances = (List<String>) mapReq.get("pathOfInstanceIds");
			}
			response = super.assignImplementLinkToUsagePoints(req, log, implementLinkIdForAssignment, connectionParams,
					pathOfInstances);
		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
		return response;
	}

	/**
	 * DELETE /serviceProcess/unassignImplementLinkFromUsagePoints reads the usage point pid and
	 * implementLinkId from the body. Either stays null when missing, and the pid is passed first.
	 */
	@Path("/serviceProcess/unassignImplementLinkFromUsagePoints")
	@DELETE
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
	public Response unassignImplementLinkFromUsagePoints(@Context HttpServletRequest req, String apObject)
			throws WebApplicationException {
		LogContext log = LogUtil.startLogContext(req,
				"ConnectionResource.unassignImplementLinkFromUsagePoints");

		Response response = null;
		String implementLinkIdForUnassignment = null;
		String usagePointId = null;

		try {
			Map<String, Object> mapReq = JsonUtil.jsonToMap(apObject);
			if (mapReq.containsKey("pid")) {
				usagePointId = (String) mapReq.get("pid");
			}

			if (mapReq.containsKey("implementLinkId")) {
				implementLinkIdForUnassignment = (String) mapReq.get("implementLinkId");
			}

			response = super.unassignImplementLinkFromUsagePoints(req, log, usagePointId,
					implementLinkIdForUnassignment);

		} catch (WebApplicationException e) {
			response = e.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, log);
		} finally {
			log.stop();
		}
		return response;
	}
}
