/*
 * Exposes POST endpoints under /invoke that take a JSON body, check it for the keys each operation
 * needs, and pass the extracted values to the inherited methods of DELPPRRestServiceBase. Every
 * handler except replace parses the body with JsonUtil.jsonToMap; replace parses a JSON array with
 * jsonToList. A handler opens a LogContext at entry, passes it into the inherited call and stops
 * it before returning. A JsonParsingException is answered through ExceptionUtil.printException. An
 * absent required key gets a small {"failed":...} body with a 4xx status instead of a call into
 * the base class.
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
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class declares no fields, so each request works only on its own locals and its own
 * LogContext.
 */
@Path("/invoke")
public class InvokeEndPoints extends DELPPRRestServiceBase {

	/**
	 * A missing mfgItems key is not checked here: map.get returns null, and null is passed on as
	 * the list.
	 */
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/getAssignmentFiltersFromList")

	
	/**	getAssignmentFiltersFromList 
	 *	input: json key: mfgItems and value list of pids
	 * 	call webservice: getAssignmentFiltersFromList
	 * 	return result:  json array with list of filter 
	 *  [{"nodeType": "ObjectFilterNode",
	 *  "filterIsAttribute": false,
	 *  filterValue": "Engineering",
	 *  "filterName": "Usage",
	 *  "logicalOperator": "",
	 *  "filterId": "1"}]
	 */
	
	
	public Response getAssignmentFiltersFromList(@Context HttpServletRequest request,String payload)throws WebApplicationException 
	{
		// The context is opened before parsing so that a parse failure is logged and formatted
		// under the same context.
		LogContext context= LogUtil.startLogContext(request, "InvokeEndPoints.getAssignmentFiltersFromList");
		Response response = null; 
		Map<String,Object> map = null;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			// On malformed JSON the formatted exception response is returned at once, and the base
			// method is never reached.
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		// The cast to List<String> is unchecked, so the element types are not verified here. A
		// mismatch only appears when the base method reads the elements.
		response = super.getAssignmentFiltersFromList(request, context,(List<String>) map.get("mfgItems"));
		context.stop();
		return response;	
	}
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/createItems")
	
	/**
	 * createItems 
	 * 
	 * Input
	 * [{type:oif,formatName:Car:A,extendedItemAttributePropertiesList:[{name:Description,value:Car}]}] 
	 * Output
	 * [{"physicalid": "Ig^eH5I0Mp2IElfA7BysMw000071d3d90000", "businessid": "BAL00071.000" }]
	 * ^^^response from business layer
	 * {"failed": "Illegal Argument java.util.List cannot be converted into map."} -> payload is not a single json object
	 * {"failed": "Internal Server Error"}
	 * ^^^error from service
	 */
	
	public Response createItems(@Context HttpServletRequest request, String payload)throws WebApplicationException  
	{
		LogContext context= LogUtil.startLogContext(request, "InvokeEndPoints.createItems");
		Response response = null; 
		Map<String,Object> map = null;
		// The raw payload is logged in full before parsing, so even a body that fails to parse
		// shows up in the log.
		context.println("payload :" + payload);
		
		try 
		{
			map = JsonUtil.jsonToMap(payload);
			
		} 
		catch (JsonParsingException e) 
		{
		
			context.println("JsonParsingException :" + e);
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		
		// Only the presence of items is tested, not its type. A non-list value passes this check
		// and fails later, when it is used as a list.
		if (map.containsKey("items") )
		{
			response = super.createItems(request, context,(List<String>) map.get("items"));
		}
		else
		{
			context.println("missing key:" + "items");
			// This answers with status 401 and a JSON body naming the missing key; nothing is sent
			// to the base layer.
			response = Response.status(401).entity("{\"failed\":\"missing key: items\"}").build();
		}
			
		
		context.stop();
		return response;			
		

	}
	
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/createInstances")
	
	/**
	 * createInstances 
	 * 
	 * Input
	 * payload  = json object with key instances (json array),
	 * optional keys skipCheckRules and skipPropagateConfigContext
	 * instancesList= 
	 * [{
	   "instancesToInstantiate": [{
	   "isInstanceOf": "29d3224b-10bf-431b-ae76-df66e29c7c10",
	   "nrOfOccurrences": 1,
	   "nrOfInstances": 1,
	   "requestedExternalId": "1234"
	   }
	    ], 
	    "toItem": "SR_newme::Pv6ClztiGltwhdVvPQSi5A000013ee2d0001"
	   }]
	   
	 * Output
	 * [{"bundleid":"pid","occurrenceid":"pid","physicalid":"pid"}]
	 * ^^^response from business layer
	 * {"failed": "Internal Server Error"}
	 * ^^^error from service
	 * {"failed":"missing key: instances"} 
	 * ^^^input issue
	 */	
	@SuppressWarnings("unchecked")
	public Response createInstances(@Context HttpServletRequest request, String payload)throws WebApplicationException  
	{
		LogContext context= LogUtil.startLogContext(request, "InvokeEndPoints.createInstances");

		Response response = null; 
		context.println("payload :" + payload);
		Map<String,Object> map = null;
		// Both flags default to false, so omitting them from the body means the checks and the
		// propagation are not skipped.
		boolean skipCheckRules=false;
		boolean skipPropagateConfigContext=false;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
			if (map.containsKey("skipCheckRules") )
			{
				// The cast only works if the parser produced a Boolean. A string such as "true"
				// throws ClassCastException, which the JsonParsingException handler below does not
				// catch.
				skipCheckRules =(Boolean) map.get("skipCheckRules");
			}
			if (map.containsKey("skipPropagateConfigContext") )
			{
				skipPropagateConfigContext =(Boolean) map.get("skipPropagateConfigContext");
			}
			
		} 
		catch (JsonParsingException e) 
		{
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		List<Map<String,Object>> instancesList = null;
		if (map.containsKey("instances") )
		{
			Object object = map.get("instances");
			// The test is against ArrayList specifically. It passes only if JsonUtil builds JSON
			// arrays as ArrayList; any other value, for example an object, gets the "expected:
			// json array" reply.
			if (object instanceof java.util.ArrayList)
			{
				instancesList = (List<Map<String, Object>>) object;
				// Each list element is taken to be one instance request map shaped like the
				// example above. Its contents are not inspected before being handed on.
				response = super.createInstances(request, context, instancesList,skipCheckRules,skipPropagateConfigContext);
			}
			else
			{
				response =Response.status(401).entity("{\"failed\":\"expected: json array with instance requests\"}").build();
			}
		}
		else
		{
			response =Response.status(401).entity("{\"failed\":\"missing key: instances\"}").build();
		}
		context.stop();
		return response;
	}
	
	
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/createConnections")
	
	
	/**
	 * createConnections
	 * 
	 * Input
	 * connectionRequestList = list of json objects  
	 * example: 
	 * {connections:[
	 * {items:[{connectionName:N1,fromItem:1,toItem:2}]},
	 * {items:[{connectionName:N2,fromInstance:3,toInstance:4}]}]}
	 * Output
	 * pid of created connection or error message
	 * {"physicalid":"pid"}	 
	 * ^^^response from business layer
	 * {"failed": "Internal Server Error"}
	 * ^^^error from service
	 * {"failed":"missing key: connections"} 
	 * ^^^input issue
	 */	
	
	public Response createConnections(@Context HttpServletRequest request, String payload)throws WebApplicationException  
	{
		LogContext context = LogUtil.startLogContext(request, "InvokeEndPoints.createConnections");
		Response response = null; 
		Map<String,Object> map = null;
		context.println("payload:" + payload);
		
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		
		// Only the presence of connections is checked. Without it, the reply is status 404 with a
		// failed message.
		if (map.containsKey("connections") )
			response = super.createConnections(request, context,(List<String>) map.get("connections"));
		else
			response = Response.status(404).entity("{\"failed\":\"missing key: connections\"").build();
		
		context.stop();
		return response;	
			
	}
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"}) 
	@Path("/setAttributes")
	
	public Response setAttributes(@Context HttpServletRequest request, String payload)throws WebApplicationException 
	{
		// The log label differs from the path-parameter variant below. Both overloads share the
		// name setAttributes, and JAX-RS picks between them by path alone.
		LogContext context = LogUtil.startLogContext(request,"entering ResourcesEndPoints.setAttributes ...");
		Response response = null; 
		context.println(">>>payload:" + payload);
		Map<String,Object> map = null;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		
		
		// Without an items key, a response naming the missing key is returned.
		if (map.containsKey("items") )
			response = super.setAttributes(request, context,(List<String>) map.get("items"));
		else
			response = Response.status(401).entity("{\"failed\":\"missing key: items\"}").build();
		
		// The closing log line and context.stop() run on both branches, whether or not the base
		// method was called.
		context.println("leaving InvokeEndPoints.setAttributes");
		context.stop();
		return  response;
	}

	@SuppressWarnings("unlikely-arg-type")
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"}) 
	@Path("/setAttributes/{physicalid}")
	/**
	 * setAttributes with url param and lower layer setAttributes begin 
	 * url param for modified item.physicalid
	 * payload=json object with all businessAttibutes:
	 * [
	 * {"attributes":[{"name":"Description","value": "another Description"}]}
	 * ]
	 * or
	 * {"attributes":[{"name":"Description","value": "another Description"}]}
	 * or
	 * {"items":[
	 * {"attributes":[{"name":"Description","value": "another Description"}]}
	 * ]}
	 */	
	
	public Response setAttributes(@Context HttpServletRequest request, @PathParam( "physicalid" ) String physicalId, String payload)throws WebApplicationException 
	{
		LogContext context = LogUtil.startLogContext(request,"entering InvokeEndPoints.setAttributes ...");
		Response response = null; 
		context.println("entering ResourcesEndPoints.setAttributes ...");
		
		context.println(" physicalid:" + physicalId);
		context.println(" payload:" + payload);
		Map<String,Object> map = null;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			response = ExceptionUtil.printException(e, context); 
			context.println("leaving ResourcesEndPoints.setAttributes by exception");
			context.stop();
			return response;
		}
		
		try
		{
			List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
			Map<String,Object> item = new HashMap<String, Object>();
			
			// A wrapped form with exactly one element is unwrapped so its inner object is read.
			// For {"items":[{"attributes":[...]}]}, map becomes {"attributes":[...]}. With zero or
			// several elements the outer map is kept, and unless it has attributes at top level
			// the "no attributes" branch answers.
			if (map.containsKey("items") )
			{
				List<Map<String,Object>> items =(List<Map<String,Object>>) map.get("items"); 
	
				if (items.size()==1)
				{
					map = items.get(0);
				}
			}
			
			// The physicalid always comes from the URL path; a physicalid inside the payload is
			// ignored.
			item.put("physicalid", physicalId);
			
			if (map.containsKey("attributes") )
			{				
				item.put("attributes", map.get("attributes"));
				itemList.add(item);
				// A single-element list is built so the list-based base method can be reused for
				// one object.
				response = super.setAttributes(request, context,itemList);
				
			}
			else
			{
				// The missing-attributes case returns status 200 with the item map echoed, e.g.
				// {"physicalid":"X","failed":"no attributes in payload found"}. Key order depends
				// on HashMap.
				item.put("failed", "no attributes in payload found");
				response = Response.ok(JsonUtil.convertToJsonString(item)).build();
				
			}
		} 
		catch (JsonParsingException e) 
		{
			// Only JsonParsingException is caught here. A ClassCastException from the items cast,
			// for instance, propagates without context.stop().
			response = ExceptionUtil.printException(e, context); 
			context.println("leaving InvokeEndPoints.setAttributes by exception");
			context.stop();
			return response;
		}
		
		context.println("leaving InvokeEndPoints.setAttributes ...");

		context.stop();
		return response;
	}
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/navigate")
	
	
	/** 
	 *  	
	 * input: json keys: items, instances, occurrences, optional linkTypes
	 * containing list of pids  
	 * 	         
	 * call	webservice: getConnections
	 * output: flat json array with all pids with stream info eg:
	 * [
	 *   {"from":{"physicalid":"y2uTj2TgMH1bcUKX3E631g*VM5chMC*58uHbxZs1hItaw1N"}},
	 *   {"to": {"physicalid":"y2uTj2TgMH1bcUKX3E631g*VM5chMC*58uHbxZs1hItaw1N", "instanceClassQualifier":"Packaging Feature", "businessid":"PKG00066.000", "name":"P-Pi_MyProd" }
	 * ]
	 *  
	 * or error message 
	 * {"failed":"Internal Server Error"}
	 */
	public Response navigate(@Context HttpServletRequest request, String payload)throws WebApplicationException 
	{
		
		LogContext context = LogUtil.startLogContext(request,">>> entering InvokeEndPoints.navigate");

		Response response = null; 
		
		context.println(">>>payload:" + payload);


		Map<String,Object> map = null;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			context.println("Exception in parsing json:" + payload);
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		
		// The four lists start empty rather than null, so the size checks below work for any key
		// that is absent.
		List<String> linkTypes=  new ArrayList<String>();
		List<String> itemPIDList =  new ArrayList<String>();
		List<String> instancePIDList =  new ArrayList<String>();
		List<String> occurencePIDListList =  new ArrayList<String>();
		

		// The key set is copied into a new list so known keys can be removed without touching the
		// parsed map. Whatever remains is an unknown key.
		List<String> tmpList = new ArrayList<> (map.keySet());
		context.println("keysList:" + tmpList);
		boolean containsLinkTypes= false;
		boolean containsItems= false;
		boolean containsInstances= false;
		boolean containsOccurrences= false;
		
		// List.remove(Object) returns whether the key was present. Each call both records the flag
		// and strips the key. For {"items":[...],"foo":1}, tmpList ends as ["foo"] and the request
		// is rejected with 400.
		containsLinkTypes= tmpList.remove("linkTypes");
		containsItems= tmpList.remove("items");
		containsInstances = tmpList.remove("instances");
		containsOccurrences=tmpList.remove("occurrences");
		
		context.println("containsLinkTypes:" + containsLinkTypes);
		context.println("containsItems:" + containsItems);
		context.println("containsInstances:" + containsInstances);
		context.println("containsOccurrences:" + containsOccurrences);
		
		
		context.println("keysList size:" + tmpList.size());
		if (tmpList.size()> 0)
		{
			context.stop();
			return Response.status(400).entity("{\"failed\":\"wrong keys: " + tmpList + ". Valid keys are: items and/or: instances and/or: occurrences and/or: linkTypes.\"}").build();
		}
		

		
		if (containsLinkTypes)
		{
			 // A linkTypes list is passed through as given. When the key is absent, the empty list
			 // from above is sent.
			 linkTypes =(List<String>) map.get("linkTypes");
			 context.println("number of linkTypes=" + linkTypes.size() );
		}			
		

		if (containsItems)
		{
			 itemPIDList =(List<String>) map.get("items");
			 context.println("number of itemPIDList=" + itemPIDList.size() );
			 context.println("itemPIDList=" + itemPIDList );
			 
			 
		}
		if (containsInstances)
		{
			 instancePIDList =(List<String>) map.get("instances");
			 context.println("number of instancePIDList=" + instancePIDList.size() );
		}		
		
		
		if (containsOccurrences)
		{
			 occurencePIDListList =(List<String>) map.get("occurrences");
			 context.println("occurencePIDListList size=" + occurencePIDListList.size() );
			 context.println("occurencePIDListList=" + occurencePIDListList );
		}		
	
		
		
		// At least one of the three pid lists must be non-empty. A body with only linkTypes, or
		// with all lists empty, takes the 400 branch.
		if (itemPIDList.size()!=0 || instancePIDList.size()!=0   || occurencePIDListList.size()!=0 )
		{
			try 
			{
				context.println("call getConnections");
				// Every exception from the base call is caught and converted by ExceptionUtil, not
				// only JSON parsing failures.
				response = super.getConnections(request, context,itemPIDList,instancePIDList,occurencePIDListList, linkTypes);
			} 
			catch (Exception e) 
			{
				context.println("Exception calling getConnections");
				response = ExceptionUtil.printException(e, context);
				context.stop();
				return response;
			}
		}
		else
			response =Response.status(400).entity("{\"failed:\"missing key: items or: instances or: occurrences}").build();

		
		context.stop();
		return response;

	}	
	
	
	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/delete")
	
	/**  
	 * input: json key:items containing list of pids 
	 * 		json string with a single key: pid or a json array of pids 
	 *  
	 * call webservice: deleteBulk
	 * output:{pid:mystatus, pid:mystatus, ...}
	 * [{"pid1": "status1"},{"pid2": "status2"}]
	 * mystatus = true  -> delete was done_successfully
	 * mystatus = "error message" -> fail 
	 */	
	public Response delete(@Context HttpServletRequest request, String payload)throws WebApplicationException 
	{
		
		LogContext context = LogUtil.startLogContext(request,">>> entering InvokeEndPoints.delete");

		Response response = null; 
		
		context.println(">>>payload:" + payload);
		
		Map<String,Object> map = null;
		try 
		{
			map = JsonUtil.jsonToMap(payload);
		} 
		catch (JsonParsingException e) 
		{
			response = ExceptionUtil.printException(e, context); 
			context.stop();
			return response;
		}
		
		// The base bulk delete receives the items list cast unchecked to List<String>; only the
		// key's presence is checked here.
		if (map.containsKey("items") )
		{
			 response = super.deleteBulk(request, context,(List<String>) map.get("items"));
		}
		else
		{
			response =Response.status(401).entity("{\"failed:\"missing key:items\"}").build();
		}
			
		
		context.stop();
		return response;

	}
	

	@POST
	@Consumes({"application/json","application/ds-json"})
	@Produces({"application/json","application/ds-json"})
	@Path("/replace")		
	/** 
	 * replace instances by existing references
	 * 
	 * input:
	 * json array
	 * [
	 * {instance= old instance,isInstanceOf=id of new instance}
	 * {instance=...,isInstanceOf=...,attributes={...} },
	 * ...
	 * ]
	 * 
	 * call restservice: replaceByExistingBulk
	 */
	
	public Response replace(@Context HttpServletRequest request, String payload)throws WebApplicationException 
	{
		
		// Unlike the other handlers, this context is started from a label alone, without the
		// request.
		LogContext context = LogUtil.startLogContext(">>> entering InvokeEndPoints.replace");

		Response response = null; 
		
		// The three lists are kept index-aligned, with one entry per input element. Entry i of
		// each list describes the i-th replacement.
		List<String> sourceInstanceList = new ArrayList<String>();
		List<String> targetInstanceList = new ArrayList<String>();
		List<Map<String,Object>>   targetObjectRawAttributeListOfMap = new ArrayList<Map<String,Object>>();

		List<Map<String,Object>> jsonList =  new ArrayList<Map<String,Object>>();
		
		context.println("..payload:" + payload);
		
		try 
		{
			// If parsing fails, the catch below leaves jsonList empty, so the loop is skipped and
			// the base method is called with three empty lists.
			jsonList= (List<Map<String, Object>>) JsonUtil.jsonToList(payload);
			context.println("..jsonList size:" + jsonList.size() );	}
		catch (JsonParsingException e) 
		{
			// invalid json: continue with the empty list
		}
		
		
		
		try 
		{
			context.println("..jsonList size:" + jsonList.size() );
			
			for(int i = 0;i<jsonList.size() ;i++)
			{						
				context.println("..jsonList loop i:" + i);
				
				Map<String,Object> item= jsonList.get(i);
				context.println("..item   =" + item );

				// The first element missing either instance or isInstanceOf aborts the whole
				// request. Nothing is sent for the elements that were valid.
				if ((item.containsKey("instance")==false) || (item.containsKey("isInstanceOf")==false))
				{
					response= Response.status(401).entity("{\"failed:\"missing key: instance/isInstanceOf \"}").build();
					context.stop();
					return response;
				}
				sourceInstanceList.add((String) item.get("instance"));
				targetInstanceList.add((String) item.get("isInstanceOf"));
				
				
				// A null is added when attributes are absent, to keep the lists aligned. For
				// [{instance:A,isInstanceOf:B},{instance:C,isInstanceOf:D,attributes:{...}}], the
				// lists become [A,C], [B,D] and [null,{...}].
				if (item.containsKey("attributes"))
					targetObjectRawAttributeListOfMap.add( (Map<String, Object>) item.get("attributes"));
				else
					targetObjectRawAttributeListOfMap.add(null);	
			}
			

			response = super.replaceByExistingBulk(request, context, sourceInstanceList, targetInstanceList, targetObjectRawAttributeListOfMap);
	
		} 
		catch (Exception e) 
		{
			// Any exception here, including a ClassCastException from the casts above, becomes
			// status 401 with the plain text "exception=" plus the message, not a JSON body.
			response = Response.status(401).entity("exception=" + e.getMessage()).build();
			context.stop();
			return response;
		}
			
		
		context.stop();
		return response;

	}
	

		
}
