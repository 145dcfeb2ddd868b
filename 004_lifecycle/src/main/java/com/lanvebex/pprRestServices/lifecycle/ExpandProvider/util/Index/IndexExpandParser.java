/*
 * Rebuilds an expand tree from the index server's JSON answer. Each entry of "results" is either a
 * path, which alternates object and relation ids, or an attribute record that becomes an IndexNode
 * keyed by its id. Paths are collected first and linked only once every record is read, so a
 * record may follow the paths that use it.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.lifecycle.extensibility.AttributeKV;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IExpandNode;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexExpandParser {
	public static List<IExpandNode> parseJson(String jsonString) {
		// Create A JsonReader from jsonString
		JsonReader reader = Json.createReader(new StringReader(jsonString));
		JsonObject jsonObject = reader.readObject();
		reader.close();

		// Initialize variables
		Map<String, IndexNode> map = new HashMap<>();
		ArrayList<List<String>> paths = new ArrayList<>();
		
		// Go Through EntityRelationOccurrence graph
		JsonArray resArray = jsonObject.getJsonArray("results");
		if (resArray != null) {
			for (JsonValue resValue : resArray) {
				// Entries that are not objects, such as plain strings, are skipped.
				if (resValue.getValueType() != JsonValue.ValueType.OBJECT)
					continue;

				JsonObject resObj = (JsonObject) resValue;
				JsonArray arrayPaths = resObj.getJsonArray("Path");
				if (arrayPaths != null) {
					//this result contains a path
					parsePathArray(arrayPaths, paths);
				}
				else {
					//We have request's node attributes
					parseAttrsToNode(resObj, map);
				}
			}
		}
		// A missing "results" array leaves both collections empty, giving an empty list.
		return process(map, paths);
	}

	/**
	 * Every object id seen for the first time is returned, not just path heads, but only a path's
	 * first id is flagged root. Each id in a path needs an attribute record, or the call throws.
	 */
	private static List<IExpandNode> process(Map<String, IndexNode> map, List<List<String>> paths) {
		List<IExpandNode> roots = new ArrayList<>();
		Set<String> visited = new HashSet<>();
		for(List<String> path : paths) {
			// Paths alternate object and relation ids, starting with an object
			boolean isObject = true;
			String lastId = null;
			for (String lid : path) {
				IndexNode current = map.get(lid);
				if (!visited.contains(lid)) {
					visited.add(lid);
					if (isObject) {
						current.setType(ExpandNodeType.Object);
						if (lastId == null){
							current.setIsRoot(true);			
						}
							
						roots.add(current);
					}else {
						current.setType(ExpandNodeType.Relation);
					}
				}
				if (lastId != null) {
					// Edge keys join the parent and child ids in the same visited set, so for
					// [A,r1,B] then [A,r1,C] the second path adds only C under r1.
					String edgeId = lastId+lid;
					if (!visited.contains(edgeId)) {
						visited.add(edgeId);
						map.get(lastId).addChild(map.get(lid));
					
					}
				}
				
				isObject = !isObject;
				lastId = lid;
			}
		}

		return roots;
	}

	private static void parsePathArray(JsonArray arrayPaths, List<List<String>> paths) {
		List<String> path = new ArrayList<>();
		for (int i = 0; i < arrayPaths.size(); i++) {
			path.add(arrayPaths.getString(i));
		}
		paths.add(path);
	}

	/**
	 * The map key is the physicalid or resourceid value, whichever key comes later; a record with
	 * neither is stored under an empty key and replaces any earlier one.
	 */
	private static void parseAttrsToNode(JsonObject resObj, Map<String, IndexNode> map) {
		List<IAttributeKV> attributes = new ArrayList<>();
		String name = "";
		String type = "";
		List<Integer> capabilities = null;
		for (String key : resObj.keySet()) {
				String value = "";
				JsonValue jsonValue = resObj.get(key);
				// Non-string values keep their JSON text, so a capabilities array arrives as
				// "[1,2,3]".
				if (jsonValue.getValueType() != JsonValue.ValueType.STRING)
					value = jsonValue.toString();
				else
					value = resObj.getJsonString(key).getString();
		
				attributes.add(new AttributeKV(key, value));
		
				if ("physicalid".equals(key))
					name = value;
				else if ("resourceid".equals(key))
					name = value;
				else if ("ds6w:type".equals(key))
					type = value;
				else if ("expand::capabilities".equals(key)) {
					// A parsed list later replaces the defaults IndexNode derives from the
					// attributes.
					capabilities = parseCapabilites(value);
				}
		}
		IndexNode node = new IndexNode(name, type, attributes);
		if (capabilities != null) 
			node.setCapabilities(capabilities);
		map.put(name, node);
	}

	/**
	 * Drops the first and last characters and splits on commas, so "[1, 2,3]" gives 1, 2 and 3; a
	 * non-number between commas throws NumberFormatException.
	 */
	private static List<Integer> parseCapabilites(String capabilitiesString) {
		// Supposed capabilities string looks like [1,2,3,4,5,...]
		ArrayList<Integer> res = new ArrayList<>();
	    //parse the string to get capabilities Array
		String[] capabilitiesArray = capabilitiesString.substring(1, capabilitiesString.length() - 1).split(",");
	    //for each capability add it in res
		for (String capa : capabilitiesArray) {
			// Spaces are trimmed and an empty "[]" gives no capability.
			String trimmed = capa.trim();
			if (trimmed.isEmpty())
				continue;
			res.add(Integer.parseInt(trimmed));
		}
		return res;
	}
}
