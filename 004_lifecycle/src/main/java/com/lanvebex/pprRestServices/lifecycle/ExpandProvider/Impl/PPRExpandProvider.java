/*
 * Expands a single root object into a flat list of expand nodes for the lifecycle framework. It
 * picks one of three back ends on each call. In authoring mode it navigates the database and
 * parses the result with DBExpandParser. Otherwise, when the progressive-expand environment
 * variable is set, it uses IndexExpandService with IndexExpandParser. Failing both, it builds a
 * CVExpand or CVMultiExpand JSON request itself and parses it with PPRExpandParser. All three
 * paths share a WebServiceContext whose log context is opened and closed by expand. Each path logs
 * any exception and returns whatever list it holds at that point, so a failing expansion comes
 * back as an empty list rather than an error.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl;

import com.lanvebex.cv.query.expand.CVExpand;
import com.lanvebex.cv.query.multiexpand.CVMultiExpand;
import com.lanvebex.lifecycle.extensibility.ExpandOption;
import com.lanvebex.lifecycle.extensibility.ExpandOptionValue;
import com.lanvebex.lifecycle.extensibility.ExpandOptions;
import com.lanvebex.lifecycle.extensibility.ExpandResult;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.lifecycle.extensibility.IExpandProvider;
import com.lanvebex.lifecycle.extensibility.IExpandProviderFactory;
import com.lanvebex.lifecycle.extensibility.IServiceLocator;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database.DBExpandParser;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index.IndexExpandParser;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index.IndexExpandService;
import com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index.PPRExpandParser;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;

public class PPRExpandProvider implements IExpandProvider, IExpandProviderFactory {

	public static final UUID id = UUID.fromString("41d9beae-f214-11ec-b939-0242ac120002");

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public Optional<List<ExpandOption>> getCustomOptions() {
		return Optional.empty();
	}

	@Override
	public ExpandResult expand(Context context, List<String> rootPIDs, ExpandOptions options, IAttributeSelect select, List<ExpandOptionValue> optionValues) {
		List<IExpandNode> nodes = null;
		// The log context is started before anything else so every helper logs into it. The
		// finally block always stops it, even when parsing or indexing throws.
		LogContext logContext = LogUtil.startLogContext("PPRExpandProvider.expand");
		WebServiceContext srvContext = new WebServiceContext(context, logContext);
		logContext.println(">>>>>>>>>>>>>>> Inside PPRExpandProvider.expand, rootPIDs: " + rootPIDs);
		nodes = new ArrayList<>();
		int expandLevels = options.expandLevels;
		boolean isAuthoringMode = options.isAuthoringMode;
		// The filter is a JSON object string, and only its "config_filter" member is used. A null
		// or empty filter leaves configFilter null, which selects the unfiltered request in
		// expandIndexV1.
		String options_filter = options.filter;
		String configFilter = null;
		try {
			if(null != options_filter && !options_filter.isEmpty()) {
				// The cast expects a string value. If the filter JSON fails to parse here, the
				// exception escapes expand, and the finally block still stops the log.
				configFilter = (String) JsonUtil.jsonToMap(options_filter).get("config_filter");
			}
			// Only the first root is expanded; further entries in rootPIDs are ignored. An empty
			// list throws here, before any back end runs.
			String rootPID = rootPIDs.get(0);

			// Authoring mode takes priority. The environment variable is read on every call and
			// counts only when it is non-null and non-empty.
			if(isAuthoringMode) {
				nodes = expandDB(srvContext, rootPID, expandLevels, configFilter);
			}else if(UIUtil.isNotNullAndNotEmpty(System.getenv("DELPPRWEB_ADVDUP_PROGRESSIVE_EXPAND"))) {
				nodes = expandIndex(srvContext, rootPID, expandLevels, configFilter, select, optionValues);
			}else {
				nodes = expandIndexV1(srvContext, rootPID, expandLevels, configFilter, select, optionValues);
			}
		}finally {
			logContext.stop();
		}

		return new ExpandResult(nodes, -1);
	}

	private List<IExpandNode> expandDB(WebServiceContext srvContext, String rootPID, int expandLevels, String configFilter) {
		List<IExpandNode> retList = null;
		LogContext logContext = srvContext.getLogContext();
		logContext.println("Entering PPRExpandProvider.expandDB ... ");
		// The empty list is assigned before the try, so an exception during expansion returns this
		// empty list.
		retList = new ArrayList<>();
		try {
			// These options request reference attributes but not instance attributes, with
			// unordered children and untranslated values, filtered by configFilter when it is
			// present.
			InstanceNavUtilLWC.AttributeExpandOptions exp_options = new InstanceNavUtilLWC.AttributeExpandOptions();
			exp_options.includeRefsAttrs = true;
			exp_options.ordered = false;
			exp_options.includeInstsAttrs = false;
			exp_options.configFilter = configFilter;
			exp_options.doTranslation = false;

			retList = DBExpandParser.parseResponse(srvContext, logContext, rootPID,
					InstanceNavUtilLWC.getExpandResultNFetchAttsInMap(srvContext, rootPID, expandLevels, exp_options));
		} catch (Exception e) {
			ExceptionUtilBase.printException(e, logContext, "PPRExpandProvider.expandDB");
		}
		return retList;
	}

	private List<IExpandNode> expandIndex(WebServiceContext srvContext, String rootPID, int expandLevels, String configFilter, IAttributeSelect select, List<ExpandOptionValue> optionValues) {
		List<IExpandNode> retList = null;
		LogContext logContext = srvContext.getLogContext();
		retList = new ArrayList<>();
		logContext.println("Entering PPRExpandProvider.expandIndex ... ");
		try {
			// Searches from PLMCoreReference objects, leaving out VPMCfgEffectivity, across
			// function, operation and PPR system instance relationships. The null argument is
			// passed through as is.
			String searchResponse = IndexExpandService.expandIndex(srvContext, rootPID, expandLevels, configFilter,
											select, Arrays.asList("types/PLMCoreReference"), Arrays.asList("types/VPMCfgEffectivity")
											, Arrays.asList("reltypes/DELFmiFunctionInstance", "reltypes/DELLmiOperationInstance", "reltypes/DELLmiPPRSystemInstance"), null, optionValues);

			retList = IndexExpandParser.parseJson(searchResponse);
		} catch (Exception e) {
			ExceptionUtilBase.printException(e, logContext, "PPRExpandProvider.expandIndex");
		}
		return retList;
	}

	@Deprecated
	private List<IExpandNode> expandIndexV1(WebServiceContext srvContext, String rootPID, int expandLevels, String configFilter, IAttributeSelect select, List<ExpandOptionValue> optionValues) {
		List<IExpandNode> retList = null;
		LogContext logContext = srvContext.getLogContext();
		retList = new ArrayList<>();
		logContext.println("Entering PPRExpandProvider.expandIndexV1 ... ");
		try {
			// The sets merge the caller's selects with physicalid, so physicalid is always
			// requested, and any duplicate select is sent once.
			Set<String> attribute_select_bo = new HashSet<>();
			attribute_select_bo.addAll(select.selectBO());
			attribute_select_bo.add("physicalid");

			List<String> compute_select_bo = Stream.of("icon", "thumbnail_2d").collect(Collectors.toList());

			Set<String> attribute_select_rel = new HashSet<String>();
			attribute_select_rel.addAll(select.selectRel());
			attribute_select_rel.add("physicalid");

			List<String> relTypeList = Arrays.asList("DELFmiFunctionInstance", "DELLmiOperationInstance", "DELLmiPPRSystemInstance");
			String expandParams = null;
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

			// The label is "MFN-" followed by this provider's UUID.
			jsonObjectBuilder.add("label", "MFN-" + getId().toString());
			jsonObjectBuilder.add("select_bo", createJsonArray(attribute_select_bo));
			jsonObjectBuilder.add("compute_select_bo", createJsonArray(compute_select_bo));
			jsonObjectBuilder.add("select_rel", createJsonArray(attribute_select_rel));
			String expandResult = null;

			// Without a config filter, a single CVExpand request is sent, rooted at rootPID and
			// restricted to function references and abstract production entities.
			if(configFilter == null) {
				jsonObjectBuilder.add("type_filter_bo", createJsonArray(Arrays.asList("DELFmiFunctionReference", "DELLmiAbstractProductionEntity")));
				jsonObjectBuilder.add("type_filter_rel", createJsonArray(relTypeList));
				jsonObjectBuilder.add("root_physicalid", rootPID);
				expandParams = jsonObjectBuilder.build().toString();
				logContext.println("ExpandParams \n" + expandParams);
				CVExpand cvExpand = new CVExpand(srvContext.getContext());
				expandResult = cvExpand.runString(new ByteArrayInputStream(expandParams.getBytes(StandardCharsets.UTF_8)));
			}else {
				// With a config filter, a CVMultiExpand request is sent whose union holds one
				// expand entry. That entry carries the root as a one-element path array, the
				// filter, the level count, and the type filters, with effectivity objects
				// excluded.
				JsonObjectBuilder unionJsonObjectBuilder = Json.createObjectBuilder();;
				JsonObjectBuilder expansionJsonObjectBuilder = Json.createObjectBuilder();
				Set<String> root_physicalid = new HashSet<String>();
				root_physicalid.add(rootPID);
				expansionJsonObjectBuilder.add("root_path_physicalid", createJsonArray(root_physicalid));
				expansionJsonObjectBuilder.add("config_filter", configFilter);
				expansionJsonObjectBuilder.add("expand_iter", expandLevels);
				List<String> typeFilter = Arrays.asList("PLMCoreReference");
				List<String> noTypeFilter = Arrays.asList("VPMCfgEffectivity");
				expansionJsonObjectBuilder.add("type_filter_bo", createJsonArray(typeFilter));
				expansionJsonObjectBuilder.add("type_filter_rel", createJsonArray(relTypeList));
				expansionJsonObjectBuilder.add("no_type_filter_bo", createJsonArray(noTypeFilter));
				JsonArrayBuilder arrBuilder = Json.createArrayBuilder();
				arrBuilder.add(expansionJsonObjectBuilder);
				unionJsonObjectBuilder.add("expand", arrBuilder);
				jsonObjectBuilder.add("union", unionJsonObjectBuilder);
				// Relationships of type VPMInstance are filtered out during the iterative
				// expansion.
				jsonObjectBuilder.add("q.iterative_filter_query_rel", "NOT [type]:VPMInstance");
				expandParams = jsonObjectBuilder.build().toString();
				logContext.println("ExpandParams \n" + expandParams);
				CVMultiExpand cvMultiExpand = new CVMultiExpand(srvContext.getContext());
				expandResult = cvMultiExpand.runString(new ByteArrayInputStream(expandParams.getBytes(StandardCharsets.UTF_8)));

			}
			logContext.println("expandResult \n" + expandResult);
			// Both request shapes return a string that PPRExpandParser turns into nodes. Any
			// exception keeps the empty list assigned earlier.
			retList = PPRExpandParser.parse(expandResult, logContext);

		} catch (Exception e) {
			ExceptionUtilBase.printException(e, logContext, "PPRExpandProvider.expandIndexV1");
		}
		return retList;
	}

	@Deprecated
	private static JsonArray createJsonArray(Iterable<String> arr) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		for (String arr_val : arr) {
			builder.add(arr_val);
		}
		return builder.build();
	}

	@Override
	public IExpandProvider create(IServiceLocator locator) {
		return null;
	}

}
