/* Stand-in for the PLM platform: the index expand service, second form (batch of expands, UQL graph filters,
 * entity_relation_occurrence output). Answered from the store through the single expand: its request is
 * translated, and its answer given as {"results": [{attribute: value, ...}..., {"Path": [physical id, ...]}...]}. */
package com.lanvebex.cv.query.expandV2;

import com.lanvebex.cv.query.expand.CVExpand;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public class CVExpandV2 {
	private static final Pattern TAXONOMY = Pattern.compile("flattenedtaxonomies:(?:rel)?types/([\\w ]+)");
	private final Context context;

	public CVExpandV2(Context context) {
		this.context = context;
	}

	public String runString(InputStream request) throws Exception {
		JsonObject q = Json.createReader(request).readObject();
		JsonObject expand = q.getJsonObject("batch").getJsonArray("expands").getJsonObject(0);
		JsonObject outputs = q.getJsonObject("outputs");
		JsonObjectBuilder single = Json.createObjectBuilder().add("root_physicalid", expand.getJsonObject("root").getString("physical_id"));
		JsonArray processors = expand.getJsonArray("aggregation_processors");
		if (processors != null && !processors.isEmpty())
			single.add("expand_iter", processors.getJsonObject(0).getJsonObject("truncate").getInt("max_distance_from_prefix"));
		JsonObject graph = expand.getJsonObject("graph");
		String uqlBo = graph.getJsonObject("descending_condition_object").getString("uql", "");
		String uqlRel = graph.getJsonObject("descending_condition_relation").getString("uql", "");
		single.add("type_filter_bo", types(uqlBo, true)).add("no_type_filter_bo", types(uqlBo, false))
				.add("type_filter_rel", types(uqlRel, true));
		single.add("select_bo", outputs.getJsonArray("select_object")).add("select_rel", outputs.getJsonArray("select_relation"));
		String answer = new CVExpand(context).runString(
				new ByteArrayInputStream(single.build().toString().getBytes(StandardCharsets.UTF_8)));

		Map<String, String> pidOfDid = new HashMap<>();
		JsonArrayBuilder results = Json.createArrayBuilder();
		JsonArray in = Json.createReader(new StringReader(answer)).readObject().getJsonArray("results");
		for (JsonValue v : in) {
			JsonArray attributes = v.asJsonObject().getJsonArray("attributes");
			if (attributes == null)
				continue;
			JsonObjectBuilder flat = Json.createObjectBuilder();
			String did = null, pid = null;
			for (JsonValue a : attributes) {
				String name = a.asJsonObject().getString("name");
				JsonValue value = a.asJsonObject().get("value");
				if (name.equals("did"))
					did = value.toString();
				else
					flat.add(name, value);
				if (name.equals("physicalid"))
					pid = a.asJsonObject().getString("value");
			}
			pidOfDid.put(did, pid);
			results.add(flat);
		}
		for (JsonValue v : in) {
			JsonArray path = v.asJsonObject().getJsonArray("path");
			if (path == null)
				continue;
			JsonArrayBuilder pids = Json.createArrayBuilder();
			path.forEach(d -> pids.add(pidOfDid.get(d.toString())));
			results.add(Json.createObjectBuilder().add("Path", pids));
		}
		return Json.createObjectBuilder().add("results", results).build().toString();
	}

	/** The types a UQL filter names before its " NOT " (included) or after it (excluded). */
	private static JsonArrayBuilder types(String uql, boolean included) {
		int not = uql.indexOf("NOT (");
		String part = included ? (not < 0 ? uql : uql.substring(0, not)) : (not < 0 ? "" : uql.substring(not));
		JsonArrayBuilder types = Json.createArrayBuilder();
		Matcher m = TAXONOMY.matcher(part);
		while (m.find())
			types.add(m.group(1).trim());
		return types;
	}
}
