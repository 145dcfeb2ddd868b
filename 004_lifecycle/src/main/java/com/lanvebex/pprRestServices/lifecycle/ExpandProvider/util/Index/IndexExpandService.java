package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.cv.query.expandV2.CVExpandV2;
import com.lanvebex.lifecycle.extensibility.ExpandOptionValue;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds the JSON query for an index expand, sends it, and returns the raw response text.
 */
public class IndexExpandService {

	// Function that generates JSON array from list
	private static JsonArray 
	createJsonArray(Iterable<String> includes) {
		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		for (String text : includes) {
			arrayBuilder.add(text);
		}

		return arrayBuilder.build();
	}

	// Function that Fill "filter" Json object
	private static void 
	fillFilterObject(JsonObjectBuilder root
	, String physicalid
	, int filterDepth
	, String config_Filter) {

		JsonObjectBuilder fb;
		// Add "filter" in JSON
		if (config_Filter != null) {
			//We need to use a config filter
			fb = Json.createObjectBuilder();
			fb.add("config_filter", config_Filter);
			root.add("filter", fb);
		}
		else if (filterDepth == -1) {
			//filterDepth -1 means infinite expand
			fb = Json.createObjectBuilder();
			fb.add("all", 1);
			root.add("filter", fb);
		}
		else {
			//Fill a filter with a prefix filter
			JsonArrayBuilder pp = Json.createArrayBuilder();
			pp.add(physicalid);

			fb = Json.createObjectBuilder();
			fb.add("physical_id_path", pp);

			// prefix filter
			pp = Json.createArrayBuilder();
			pp.add(fb);
			fb = Json.createObjectBuilder();
			fb.add("prefix_path", pp);

			// "filter"
			JsonObjectBuilder filterSection = Json.createObjectBuilder();
			filterSection.add("prefix_filter", fb);
			root.add("filter", filterSection);

			// "truncate"
			JsonObjectBuilder tb = Json.createObjectBuilder();
			// The truncate processor reuses the same prefix filter, so the depth is counted from
			// physicalid.
			tb.add("max_distance_from_prefix", filterDepth);
			tb.add("prefix_filter", fb);

			// Add "processor" childs in "truncate"
			JsonObjectBuilder processor = Json.createObjectBuilder();
			processor.add("truncate", tb);
			pp = Json.createArrayBuilder();
			pp.add(processor);
			root.add("aggregation_processors", pp);
		}

	}

	private static
	//Create UQL string from includes & excludes list
	String 
	createUQL(List<String> includes, List<String> excludes) {
		String UQL = "";
		if (includes != null && !includes.isEmpty()) {
			//Create String with this format -> "(flattenedtaxonomies:include1) OR (flattenedtaxonomies:include2) OR ..."
			List mapped = includes.stream()
                                  .map(include -> "(flattenedtaxonomies:" + include + ")")
                                  .collect(Collectors.toList());
			UQL = String.join(" OR ", mapped);
		}
		if (excludes != null && !excludes.isEmpty()) {

			// With no includes the result begins with " NOT", including its leading space.
			UQL = UQL.isEmpty() ? "" : "( " + UQL + " ) AND ";

			List mapped = excludes.stream()
			                      .map(exclude -> "(flattenedtaxonomies:" + exclude + ")")
			                      .collect(Collectors.toList());
			UQL += " NOT ( " + String.join(" OR ", mapped) + " )";
		}
		return UQL;
	}

	private static
	//Create graph section from includes & excludes list
	JsonObjectBuilder 
	createGraphObject(List<String> includesBus
	, List<String> excludesBus
	, List<String> includesRel
	, List<String> excludesRel) {
		JsonObjectBuilder graphSection = Json.createObjectBuilder();

		// add descending_condition_object in graphSection
		JsonObjectBuilder busFilter = Json.createObjectBuilder();
		// Empty lists give an empty uql string, and it is still added.
		busFilter.add("uql", createUQL(includesBus, excludesBus));
		graphSection.add("descending_condition_object", busFilter);

		//add descending_condition_relation in graphSection
		JsonObjectBuilder relFilter = Json.createObjectBuilder();
		relFilter.add("uql", createUQL(includesRel, excludesRel));
		graphSection.add("descending_condition_relation", relFilter);

		return graphSection;
	}

	private static
	//Create expand section from all request's parameters
	JsonObjectBuilder 
	createExpandObject(
		 String physicalid
	, int filterDepth
	, String config_Filter
	, List<String> includesBus
	, List<String> excludesBus
	, List<String> includesRel
	, List<String> excludesRel) {
		JsonObjectBuilder expandObj = Json.createObjectBuilder();
		expandObj.add("label", "PPRExpandV2Service_" + physicalid);

	
		// Add "root"
		JsonObjectBuilder rootObj = Json.createObjectBuilder();
		rootObj.add("physical_id", physicalid);
		expandObj.add("root", rootObj);
		
		//Add filter from parameters
		fillFilterObject(expandObj, physicalid, filterDepth, config_Filter);

		//Add graph filters from parameters
		expandObj.add("graph", createGraphObject(includesBus, excludesBus, includesRel, excludesRel));
		return expandObj;
	}

	private static 
	// Fill "outputs" from attributes
	JsonObjectBuilder
	createOutputsObject(IAttributeSelect attributeSelect) {

		JsonObjectBuilder outputs = Json.createObjectBuilder();

		outputs.add("format", "entity_relation_occurrence");

		Set<String> selectBusObj = new HashSet<String>();
		selectBusObj.addAll(attributeSelect.selectBO());
		// physicalid is always selected, because the parser keys nodes on it.
		selectBusObj.add("physicalid");// always add physicalid
		outputs.add("select_object", createJsonArray(selectBusObj));

		Set<String> selectRelObj = new HashSet<String>();
		selectRelObj.addAll(attributeSelect.selectRel());
		selectRelObj.add("physicalid");// always add physicalid
		outputs.add("select_relation", createJsonArray(selectRelObj));


		//Add hits section with icons attribute
		JsonObjectBuilder hit = Json.createObjectBuilder();
		// Asks the index for icons on every hit.
		Stream<String> hits = Stream.of("icons");
		hit.add("predefined_computation", createJsonArray(hits.collect(Collectors.toList())));
		outputs.add("hits", hit);

		return outputs;
	}

	public static 
	//Main function that create query string to send to index server
	String expandIndex(
	WebServiceContext ctx
	, String physicalid
	, int filterDepth
	, String config_Filter
	, IAttributeSelect attributSelect
	, List<String> includesBus
	, List<String> excludesBus
	, List<String> includesRel
	, List<String> excludesRel
	, List<ExpandOptionValue> options) {
		LogContext loggger = ctx.getLogContext();
		String resultString = null;
		try {
			JsonObjectBuilder root = Json.createObjectBuilder();

			//Add batch section
			JsonObjectBuilder batch = Json.createObjectBuilder();
			JsonArrayBuilder expands = Json.createArrayBuilder();
			//create expand section from multiple parameters
			expands.add(createExpandObject(physicalid, filterDepth, config_Filter, includesBus, excludesBus, includesRel, excludesRel));
			batch.add("expands", expands);
			root.add("batch", batch);

			//Add outputs section
			root.add("outputs", createOutputsObject(attributSelect));

			//create the string that will be send and call the index server
			String queryString = root.build().toString();
			// The full query and response are logged on every call.
			loggger.println("PPRExpandV2Service : ExpandParams : " + physicalid + "\n" + queryString);

			CVExpandV2 expand = new CVExpandV2(ctx.getContext());
			InputStream queryStream = new ByteArrayInputStream(queryString.getBytes(StandardCharsets.UTF_8));
			resultString = expand.runString(queryStream);
			loggger.println("PPRExpandV2Service : ExpandResult : " + physicalid + "\n" + resultString);
		} catch (Exception exception) {
			ExceptionUtilBase.printException(exception, loggger, "IndexExpandService.expandIndex: ");
		}
		return resultString;
	}
}
