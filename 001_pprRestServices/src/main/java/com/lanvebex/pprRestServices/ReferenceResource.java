/*
 * Serves /reference endpoints that search, create, fetch, update and delete reference objects and
 * look up a proxy for a type. Each endpoint delegates to an inherited method of
 * DELPPRRestServiceBase, with a LogContext that it opens at entry and stops before returning. JSON
 * bodies are parsed by JsonUtil, and a JsonParsingException is answered through
 * ExceptionUtil.printException. The create and proxy endpoints first take the control keys V_Type,
 * PPRTYPE and oneDelmiaAggregationMode out of the parsed map. createRef also takes isBLToBecalled.
 * The create endpoints then pass the rest of the map on.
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
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;

/**
 * JAX-RS tells the endpoints apart by HTTP method and by the literal sub-paths /type,
 * /createRefWithoutBLCall and /getReferences versus the /{pid} template.
 */
@Path("/reference")
public class ReferenceResource extends DELPPRRestServiceBase {
		
		/**
		 * This is a GET on the resource root. Any query parameter left out of the URL arrives as
		 * null and is passed to the base search unchanged.
		 */
		@Produces({"application/json","application/ds-json"})
		@GET
		/**
		 * 
		 * @param request
		 * @param typePattern
		 * @param whereExpression
		 * @param objectSelects
		 * @return Response
		 * @throws WebApplicationException 
		 * 
		 * search for Reference Object
		 * 
		 */
		
		public Response search(@Context HttpServletRequest request, 
													@QueryParam("typePattern") String typePattern, 
													@QueryParam("whereExpression") String whereExpression, 
													@QueryParam("objectSelects") String objectSelects)throws WebApplicationException	{
						
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.search");
			Response response = null; 
			response = super.search(request, context, typePattern, whereExpression,objectSelects);
			
			context.stop();
			return response;
		}		
		
		/**
		 * This is a POST on the resource root, with no sub-path.
		 */
		@POST
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		/**
		 * 
		 * @param request
		 * @param payload
		 * @return Response
		 * @throws WebApplicationException 
		 * 
		 * create Reference Object
		 * 
		 */
		public Response createRef(@Context HttpServletRequest request, String payload)throws WebApplicationException	{
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.createRef");
			Response response = null; 
			Map<String,Object> map = null;
			try 	{
				map = JsonUtil.jsonToMap(payload);
			} 
			catch (JsonParsingException e) 	{
				response = ExceptionUtil.printException(e,context); 
				context.stop();
				return response;
			}
			// These defaults apply when the key is absent: empty type strings, with aggregation
			// mode and the isBLToBecalled flag both true.
			String V_Type = "";
			String PPRType = "";
			boolean oneDelmiaAggregationMode=true;
			boolean isBLToBecalled=true;
			
			// Each control key is removed after it is read, so the map handed on holds only the
			// other entries. For {"V_Type":"T","title":"x"}, V_Type becomes "T" and the map
			// becomes {"title":"x"}.
			if (map.containsKey("V_Type") )	{
				V_Type = (String) map.get("V_Type");
				map.remove("V_Type");
			}
			if (map.containsKey("PPRTYPE") )	{
					PPRType = (String) map.get("PPRTYPE");
					map.remove("PPRTYPE");
			}
			if (map.containsKey("oneDelmiaAggregationMode") )	{
				// The primitive cast unboxes through Boolean. A non-boolean JSON value throws
				// ClassCastException, and a JSON null throws NullPointerException; neither is
				// caught here.
				oneDelmiaAggregationMode = (boolean) map.get("oneDelmiaAggregationMode");
				map.remove("oneDelmiaAggregationMode");
			}
			if (map.containsKey("isBLToBecalled") )	{
				isBLToBecalled = (boolean) map.get("isBLToBecalled");
				map.remove("isBLToBecalled");
			}
			
			// Every remaining key in the map is passed on unfiltered, along with the extracted
			// type strings and both flags.
			response = super.createRef(request, context, V_Type, PPRType, map,oneDelmiaAggregationMode,isBLToBecalled);			
			context.stop();
			return response;
		}
		
		/**
		 * This is a PUT on /{pid}: the path identifies the object, and the body holds the values
		 * to update.
		 */
		@Path("/{pid}")
		@PUT
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		/**
		 * 
		 * @param request
		 * @param pid
		 * @param payload
		 * @return pid
		 * @throws WebApplicationException 
		 * 
		 * multiUpdate Reference Object
		 * 
		 */
		public Response multiUpdate(@Context HttpServletRequest request, @PathParam( "pid" ) String pid,String payload)throws WebApplicationException	{
			Map<String,Object> map = null;
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.multiUpdate");
			Response response = null; 
			try 	
			{
				map = JsonUtil.jsonToMap(payload);
			} 
			catch (JsonParsingException e) 	
			{
				response = ExceptionUtil.printException(e,context); 
				context.stop();
				return response;
			}
			// The parsed map is logged at debug level with its values before it is handed on.
			context.printMapOnDebugLevelWithValue("ReferenceResource.multiUpdate@PUT",map);
			response = super.multiUpdate(request, context ,pid,map);	
			context.stop();
			return response;
		}
		
		/**
		 * This PUT on the root takes no pid from the path. The whole parsed map goes to the base
		 * method, so any object identification has to come from the body.
		 */
		@PUT
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		/**
		 * 
		 * @param request
		 * @param payload
		 * @return pid
		 * @throws WebApplicationException 
		 * 
		 * multiMassUpdate Reference Object
		 * 
		 */
		public Response multiMassUpdate(@Context HttpServletRequest request, String payload)throws WebApplicationException	{
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.multiMassUpdate");
			Response response = null; 
			Map<String,Object> map = null;
			try 	{
				map = JsonUtil.jsonToMap(payload);
			} 
			catch (JsonParsingException e) 	{
				response = ExceptionUtil.printException(e,context); 
				context.stop();
				return response;
			}
			response = super.multiMassUpdate(request, context, map);			
			context.stop();
			return response;
		}
		
		
		
		/**
		 * A DELETE on /{pid}. An optional body can select a deep delete.
		 */
		@Path("/{pid}")
		@DELETE
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		
		/**
		 * 
		 * @param request
		 * @param pid PID of reference object to delete
		 * @param payload
		 * 
		 * delete Reference Object
		 * 
		 */
		public Response delete(@Context HttpServletRequest request, @PathParam( "pid" ) String pid,String payload)throws WebApplicationException	{
					Response response = null; 
					LogContext context = LogUtil.startLogContext(request, "ReferenceResource.delete");			
					// An empty body is accepted and leaves the defaults; an invalid body returns
					// a formatted error as in the other endpoints.
					Map<String,Object> map = null;
					if (payload != null && !payload.trim().isEmpty())	{
						try 	{
							map = JsonUtil.jsonToMap(payload);
						} 
						catch (JsonParsingException e) 	{
							response = ExceptionUtil.printException(e,context); 
							context.stop();
							return response;
						}
					}
					// deep stays false when the body is empty, unparsed or lacks the key. Only
					// {"deep":true} selects deleteDeep.
					boolean deep = false; 
					if (map != null && map.containsKey("deep") )
						deep = (boolean) map.get("deep");
					context.println("deep: " + (deep?"TRUE":"FALSE"));
					
					// The two branches call different base methods, and the same pid is passed to
					// either one.
					if (deep)
						response=  super.deleteDeep(request, context, pid);										
					else
						response=  super.delete(request, context, pid);		
					context.stop();
					return response;
		}
		
		/**
		 * This is a POST on /type, which is matched as a literal path before the /{pid} template.
		 */
		@Path("/type")
		@POST
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		
		/**
		 * 
		 * @param request
		 * @param payload
		 * 
		 * get proxy for the given type
		 * 
		 */
		public Response getProxy(@Context HttpServletRequest request, String payload)throws WebApplicationException{
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.getProxy");
			Response response = null; 
			Map<String,Object> map = null;
			try 	{
				map = JsonUtil.jsonToMap(payload);
			} 
			catch (JsonParsingException e) 	{
				response = ExceptionUtil.printException(e,context); 
				context.stop();
				return response;
			}
			String V_Type = "";
			String PPRType = "";
			// The defaults match createRef. The map is not forwarded here, so only the three
			// extracted values affect the result.
			boolean oneDelmiaAggregationMode=true;
			if (map.containsKey("V_Type") )	{
				V_Type = (String) map.get("V_Type");
				map.remove("V_Type");
			}
			if (map.containsKey("PPRTYPE") )	{
					PPRType = (String) map.get("PPRTYPE");
					map.remove("PPRTYPE");
			}
			if (map.containsKey("oneDelmiaAggregationMode") )	{
				oneDelmiaAggregationMode = (boolean) map.get("oneDelmiaAggregationMode");
				map.remove("oneDelmiaAggregationMode");
			}
			// The control keys are removed from the map before this call, but the map itself is
			// not passed on.
			response = super.getProxy(request, context, V_Type, PPRType, oneDelmiaAggregationMode);			
			context.stop();
			return response;
		}
		
		/**
		 * Mirrors createRef but has no isBLToBecalled handling. If the body contains that key, it
		 * stays in the map passed on.
		 */
		@Path("/createRefWithoutBLCall")
		@POST
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		/**
		 * 
		 * @param request
		 * @param payload
		 * @return Response
		 * @throws WebApplicationException 
		 * 
		 * create Reference Object
		 * 
		 */
		public Response createRefWithoutBLCall(@Context HttpServletRequest request, String payload)throws WebApplicationException	{
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.createRefWithoutBLCall");
			Response response = null; 
			Map<String,Object> map = null;
			try 	{
				map = JsonUtil.jsonToMap(payload);
			} 
			catch (JsonParsingException e) 	{
				response = ExceptionUtil.printException(e,context); 
				context.stop();
				return response;
			}
			String V_Type = "";
			String PPRType = "";
			// The aggregation mode defaults to true when the key is absent, as in createRef.
			boolean oneDelmiaAggregationMode=true;
			
			if (map.containsKey("V_Type") )	{
				V_Type = (String) map.get("V_Type");
				map.remove("V_Type");
			}
			if (map.containsKey("PPRTYPE") )	{
					PPRType = (String) map.get("PPRTYPE");
					map.remove("PPRTYPE");
			}
			if (map.containsKey("oneDelmiaAggregationMode") )	{
				oneDelmiaAggregationMode = (boolean) map.get("oneDelmiaAggregationMode");
				map.remove("oneDelmiaAggregationMode");
			}
			response = super.createRefWithoutBLCall(request, context, V_Type, PPRType, map,oneDelmiaAggregationMode);			
			context.stop();
			return response;
		}
		
		
		
		
		/**
		 * A GET on /{pid}. No body is read, and the pid goes straight to getReference.
		 */
		@Path("/{pid}")
		@GET
		@Produces({"application/json","application/ds-json"})
		
		/**
		 * 
		 * @param request
		 * @param pid
		 * 
		 * GET
		 * 
		 */
		public Response get(@Context HttpServletRequest request, @PathParam( "pid" ) String pid)throws WebApplicationException{
			LogContext context = LogUtil.startLogContext(request, "ReferenceResource.get");
			Response response = super.getReference(request, context, pid);			
			context.stop();
			return response;
		}
		
		
		/**
		 * Unlike the other POST endpoints, this one expects a JSON array of pids as the body, not
		 * an object.
		 */
		@Path("/getReferences")
		@POST
		@Consumes({"application/json","application/ds-json"})
		@Produces({"application/json","application/ds-json"})
		
		/**
		 * 
		 * @param request
		 * @param payload list of pids of businessObjects
		 * @return [{"status":"error message","pid":""},...] or [{"status":"0K","pid":pid,"name":"xx"}...]
		 * 
		 * get references
		 * 
		 */
		public Response getReferences(@Context HttpServletRequest request,String payload)throws WebApplicationException{

			
			LogContext context = LogUtil.startLogContext(request,"ReferenceResource.getReferences");
			Response response = null; 

			List<String> ids;
			try 
			{
				// The parsed list is assigned to List<String> without checking its elements;
				// non-string entries are handed on as they are.
				ids = JsonUtil.jsonToList(payload);
			}
			catch (JsonParsingException e) 
			{
				response = ExceptionUtil.printException(e,context);
				context.stop();
				return response;
			}			
			// The base method receives the list as parsed, including an empty list for the body
			// [].
			response = super.getReferences(request, context, ids);
			context.stop();
			return response;
		}
	
			
}
