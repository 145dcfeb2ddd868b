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
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Path("/instance")
public class InstanceResource extends DELPPRRestServiceBase {
	/**
	 * Key naming the parent PID in create requests.
	 */
	private static final String isAggregatedByStr = "isAggregatedBy";

	/**
	 * <p>
	 * Queries to retrieve the direct components of an object of interest.
	 * </p>
	 * 
	 * @param req        servlet expected to contain security context information.
	 * @param parentID   the object identifier (PID) of the object of interest.
	 * @return Response containing the direct child objects, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@GET
	@Produces({ "application/json", "application/ds-json" })
	public Response getDirectChildren(@Context HttpServletRequest req, @QueryParam("parentPID") String parentID)
			throws WebApplicationException {
		// Direct children only: the "1" passed below is the expansion depth handed to the shared
		// implementation.
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.getDirectChildren");

		Response response = null;
		try {
			response = super.getChildren(req, logCtx, parentID, "1");
		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Create an instance.
	 * </p>
	 * 
	 * @param req  servlet expected to contain security context information.
	 * @param json Object to create. {'V_Type' : '<Type>' , 'PPRTYPE': '<PPRTYPE>' , 
	 * 'isAggregatedBy': '<ParentPID>', 'numberOfInstances' : '#', 'attrName1' : '<value1>' , 'attrName2' : '<value2>' ...}
	 *                  Another flavor for create an Existing Instance
	 *                  {'type' : '<Type>' , 'isAggregatedBy': '<ParentPID>', 'isInstanceOf' : '<ObjectPID>', 'instancePID' : '<instancePID>'}
	 * @return String containing the complete object and obid, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response createInstance(@Context HttpServletRequest req, String json) throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.createInstance");

		// Parse errors return before the main try/finally, so the log context is stopped here
		// explicitly.
		Map<String, Object> jsonMap = null;
		try {
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		String type = null;
		String pprType = "";
		String parentPID = null;
		String instanceID = null;
		boolean connectAsPeerRef = true;
		boolean isReferenceOnPartOneToOne = false;
		boolean isBLToBeCalled = true;
		int number = 1;
		// Control keys are removed from the map after reading so that only attribute name/value
		// pairs remain to be applied to the new objects.
		if (jsonMap.containsKey("V_Type")) {
			type = (String) jsonMap.get("V_Type");
			jsonMap.remove("V_Type");
		}
		if (jsonMap.containsKey("PPRTYPE")) {
			pprType = (String) jsonMap.get("PPRTYPE");
			jsonMap.remove("PPRTYPE");
		}
		if (jsonMap.containsKey(isAggregatedByStr)) {
			parentPID = (String) jsonMap.get(isAggregatedByStr);
			jsonMap.remove(isAggregatedByStr);
		}
		if (jsonMap.containsKey("isInstanceOf")) {
			instanceID = (String) jsonMap.get("isInstanceOf");
			jsonMap.remove("isInstanceOf");
		}
		if (jsonMap.containsKey("numberOfInstances")) {
			// numberOfInstances must be a JSON string holding an integer, e.g. "3"; a JSON number
			// causes a ClassCastException and a non-numeric string a NumberFormatException, both
			// thrown before the try block.
			number = Integer.parseInt((String) jsonMap.get("numberOfInstances"));
			jsonMap.remove("numberOfInstances");
		}
		if (jsonMap.containsKey("oneDelmiaAggregationMode")) {
			// These two flags must be JSON booleans; unlike the keys above they stay in the map
			// and so are also passed on with the attributes.
			connectAsPeerRef = (boolean) jsonMap.get("oneDelmiaAggregationMode");
		}
		if (jsonMap.containsKey("skipScopeCheck")) {
			isReferenceOnPartOneToOne = (boolean) jsonMap.get("skipScopeCheck");
		}
		// The key is spelled "isBLToBecalled" with a lowercase c; clients must send exactly that
		// spelling.
		if (jsonMap.containsKey("isBLToBecalled")) {
			isBLToBeCalled = (boolean) jsonMap.get("isBLToBecalled");
			jsonMap.remove("isBLToBecalled");
		}
		logCtx.println("isBLToBecalled is "+ isBLToBeCalled);
		Response response = null;
		try {
			// A non-empty V_Type selects creation of new instances; otherwise the request is
			// treated as inserting an existing reference identified by isInstanceOf and
			// instancePID.
			if (type != null && !type.isEmpty()) {
				response = super.insertRef(req, logCtx, type,pprType, jsonMap, parentPID, number, connectAsPeerRef,isBLToBeCalled);
			} else {
				// The existing-reference flavour reads its type from "type", not "V_Type".
				if (jsonMap.containsKey("type")) {
					type = (String) jsonMap.get("type");
					jsonMap.remove("type");
				}
				String objectPID = null;
				if (jsonMap.containsKey("instancePID")) {
					objectPID = (String) jsonMap.get("instancePID");
					jsonMap.remove("instancePID");
				}
				response = super.insertExistingRef(req, logCtx, type,parentPID, instanceID, objectPID, connectAsPeerRef,
						isReferenceOnPartOneToOne);
			}
		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Create existing instances.
	 * </p>
	 * 
	 * @param req  servlet expected to contain security context information.
	 * @param json Objects to create.
	 *             {'childInfos' : [{'isInstanceOf' : {'pid' : '<ObjectPID>',
	 *             'attrName1' : '<value1>', 'attrName2' : '<value2>' ...}},
	 *             {'instancePID' : '<instancePID>'}],'oneDelmiaAggregationMode' :
	 *             <boolean>,'skipScopeCheck' : <boolean>}
	 * @return String containing the complete object and obid, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/insertExistingRefs")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response insertExistingRefs(@Context HttpServletRequest req, String json) throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.insertExistingRefs");

		Map<String, Object> jsonMap = null;
		try {
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		List<Map<String, Object>> childInfosList = null;
		boolean connectAsPeerRef = true;
		boolean isReferenceOnPartOneToOne = false;
		if (jsonMap.containsKey("childInfos")) {
			// childInfos is cast unchecked; a missing key passes null to the shared
			// implementation, which decides how to handle it.
			childInfosList = (List<Map<String, Object>>) jsonMap.get("childInfos");
		}
		if (jsonMap.containsKey("oneDelmiaAggregationMode")) {
			// Defaults: peer-reference aggregation on, scope check not skipped.
			connectAsPeerRef = (boolean) jsonMap.get("oneDelmiaAggregationMode");
		}
		if (jsonMap.containsKey("skipScopeCheck")) {
			isReferenceOnPartOneToOne = (boolean) jsonMap.get("skipScopeCheck");
		}
		Response response = null;
		try {
			response = super.insertExistingRefs(req, logCtx, childInfosList, connectAsPeerRef,
					isReferenceOnPartOneToOne);

		} finally {
			logCtx.stop();
		}
		return response;
	}

	/**
	 * <p>
	 * Update an instance.
	 * </p>
	 * 
	 * @param pid  the object identifier (PID) of the object of interest.
	 * @param json Object to update. {'index x': {'pid' : '<ObjectPID>','attrName1':
	 *             '<value1>', 'attrName2' : '<value2>' ...}}
	 * @return String containing the complete object and obid, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/{pid}")
	@PUT
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response multiUpdate(@Context HttpServletRequest req, @PathParam("pid") String pid, String json)
			throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.multiUpdate");
		Map<String, Object> jsonMap = null;
		try {
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		Response response = null;
		try {
			// The path pid is forwarded together with the full body; the body may itself carry
			// per-entry pids as documented above.
			response = super.multiUpdate(req, logCtx, pid, jsonMap);

		} finally {
			logCtx.stop();
		}
		return response;
	}

	/**
	 * <p>
	 * Update bulk instances.
	 * </p>
	 * 
	 * @param json Objects to update. {'attrNameToUpdate' : '<attrValueToUpdate>',
	 *             'pids': ['<pid1>', '<pid2>']}
	 * @return String containing the complete object and obid, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@PUT
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response multiMassUpdate(@Context HttpServletRequest req, String json) throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.multiMassUpdate");
		Map<String, Object> jsonMap = null;
		try {
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		Response response = null;
		try {
			response = super.multiMassUpdate(req, logCtx, jsonMap);

		} finally {
			logCtx.stop();
		}
		return response;
	}

	/**
	 * <p>
	 * Delete an object (of interest).
	 * </p>
	 * 
	 * @param req   servlet expected to contain security context information.
	 * @param pPID  the object identifier (PID) of the object of interest.
	 * @return Empty String if object deletion is successful.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/{pid}")
	@DELETE
	@Produces({ "application/json", "application/ds-json" })
	public Response delete(@Context HttpServletRequest req, @PathParam("pid") String pPID) throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.delete");

		Response response = null;
		try {
			response = super.delete(req, logCtx, pPID);
		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Bulk delete of occurences using the occurence pids.
	 * </p>
	 * 
	 * @param req  servlet expected to contain security context information.
	 * @param json Array Of object identifiers (PID) of the object of interest.
	 * @return Empty String if objects deletion is successful.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/deleteMultipleInstances")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response deleteMultiple(@Context HttpServletRequest req, String json) throws WebApplicationException {
		// Shares the "InstanceResource.delete" log name with the single delete endpoint, so log
		// entries from both look alike.
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.delete");
		Response response = null;

		try {
			// Any exception here, including a JSON parse error, is turned into an error response.
			response = super.deleteBulk(req, logCtx, JsonUtil.jsonToList(json));
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, logCtx);

		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Retrieves an object of interest using its object identifier.
	 * </p>
	 * 
	 * @param req servlet expected to contain security context information.
	 * @param pid the object identifier (PID) of the object of interest.
	 * @return String containing the complete object and obid, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/{pid}")
	@GET
	@Produces({ "application/json", "application/ds-json" })
	public Response get(@Context HttpServletRequest req, @PathParam("pid") String pid) throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.get");

		Response response = null;
		try {
			response = super.getInstance(req, logCtx, pid);
		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Retrieves instances of interest using their object identifiers.
	 * </p>
	 * 
	 * @param req  servlet expected to contain security context information.
	 * @param json Array of object identifiers (PID) of the objects of interest.
	 * @return String containing the complete objects and obids, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/getInstances")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getInstances(@Context HttpServletRequest req, String json) throws WebApplicationException {
		// The parsed list is passed through unfiltered; entry types are left to the shared
		// implementation.
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.getInstances");

		List<Object> pids = null;
		try {
			pids = JsonUtil.jsonToList(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		Response response = null;
		try {
			response = super.getInstances(req, logCtx, pids);
		} finally {
			logCtx.stop();
		}

		return response;
	}

	/**
	 * <p>
	 * Retrieves instances and their references using their object
	 * identifiers.
	 * </p>
	 * 
	 * @param req  servlet expected to contain security context information.
	 * @param json Array of object identifiers (PID) of the objects of interest;
	 *             non-string entries are ignored.
	 * @return String containing the complete objects and obids, if any.
	 * @throws WebApplicationException if an error is encountered.
	 */
	@Path("/getInstancesAndTheirReferences")
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public Response getInstancesAndTheirReferences(@Context HttpServletRequest req, String json)
			throws WebApplicationException {
		LogContext logCtx = LogUtil.startLogContext(req, "InstanceResource.getInstancesAndTheirReferences");

		List<String> pids = null;
		try {
			// Only string entries are kept, so numbers, nulls or nested objects in the array are
			// silently dropped; an array with none gives an empty list.
			pids = ((List<Object>) JsonUtil.jsonToList(json)).stream().filter(obj -> (obj instanceof String)).map(obj -> (String) obj).collect(Collectors.toCollection( ArrayList::new ));
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			return response;
		}
		Response response = null;
		try {
			response = super.getInstancesAndTheirReferences(req, logCtx, pids);
		} finally {
			logCtx.stop();
		}

		return response;
	}
}
