/*
 * Builds JSON request bodies for the index expand and index search services. Each builder fills a
 * raw HashMap with request keys and hands it to JsonUtil.convertToJsonString, returning the JSON
 * text. Both payloads carry a label made of a fixed prefix, the user of the passed Context and the
 * current time in milliseconds, so two calls by one user in the same millisecond get equal labels.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class IndexPayloadUtil {
	

	// Multi expand Service
	public static final String MULTI_ROOT_PHYSICALID = "multi_root_physicalid";
	public static final String ROOT_PHYSICALID = "root_physicalid";

	public static final String EXPAND_ITER = "expand_iter";
	public static final String SELECT_BO = "select_bo";
	public static final String SELECT_REL = "select_rel";
	public static final String SELECT_DS6W_FACET = "select_ds6w_facet";
	public static final String SELECT_UNIT = "select_unit";
	public static final String SELECT_PREDICATE = "select_predicate";
	public static final String COMPUTE_SELECT_BO = "compute_select_bo";
	public static final String NO_TYPE_FILTER_REL = "no_type_filter_rel";
	public static final String LANG = "lang";
	public static final String LOCALE = "locale";
	public static final String LABEL = "label";
	public static final String CONFIG_FILTER = "config_filter";
	public static final String REFINE = "refine";
	public static final String SOURCE = "source";
	public static final String NRESULTS ="nresults";
	public static final String TENTANT = "tenant";


	/**
	 * A value rather than a key: it is written under "tenant" in every search payload.
	 */
	public static final String ONPREMISE = "OnPremise";
	public static final String WITH_NLS = "with_nls";
	public static final String WITH_INDEXING_DATE = "with_indexing_date";
	public static final String QUERY = "query";
	public static final String TYPE = "type";
	public static final String START = "start";
	

	/**
	 * Each array becomes a JSON list in its given order; the roots go under the multi-root key,
	 * never under ROOT_PHYSICALID.
	 */
	public static String buildPayloadDataForIndexExpandService(
			String[] strMultiRootPhysicalId, String[] strSelectBos,	String[] strComputeSelectBos,
			String[] strSelectRels,
			Integer expandIter,
			Context userContext,
			String configFilter) {

		String payloadAsString = "";

		Map mpPayloadData = new HashMap();

		mpPayloadData.put(MULTI_ROOT_PHYSICALID,Arrays.asList(strMultiRootPhysicalId));
		mpPayloadData.put(SELECT_BO,Arrays.asList(strSelectBos));
		mpPayloadData.put(SELECT_REL,Arrays.asList(strSelectRels));
		mpPayloadData.put(COMPUTE_SELECT_BO,Arrays.asList(strComputeSelectBos));

		// The depth is sent as a string, so 3 becomes "3" rather than a JSON number.
		mpPayloadData.put(EXPAND_ITER,expandIter.toString());

		String	elabelaccordingto	= "PPRRestService-"+userContext.getUser()+"-"+System.currentTimeMillis();

		mpPayloadData.put(LABEL,	elabelaccordingto);

		// config_filter is left out entirely when null or empty instead of being sent blank.
		if(UIUtil.isNotNullAndNotEmpty(configFilter)){
			mpPayloadData.put(CONFIG_FILTER,configFilter);			
		}
		

		payloadAsString = JsonUtil.convertToJsonString(mpPayloadData);

		return payloadAsString;
	}//end of buildPayloadDataForIndexExpandService

	/**
	 * bAllAttributes and liPredicates only reach the log here; start and nresults are copied
	 * unchanged for paging.
	 */
	public static String buildPayloadDataForIndexSearchService(
			WebServiceContext context,
			String query, 
			List liType, 
			List liKind, 
			List liAttributes, 
			boolean bAllAttributes,
			List liPredicates,
			int nresults,
			int start,
			Context userContext
			){

		String payloadAsString = "";
		
		LogContext logContext = context.getLogContext();
		logContext.println("entering IndexPayloadUtil.buildPayloadDataForIndexSearchService ...");
		logContext.println("boAllAttributes="+ bAllAttributes);
		if(liAttributes!=null){
			logContext.println("attributes size=" + liAttributes.size());
		}
		logContext.println("predicates size="+ liPredicates.size());

		try {
			// SELECT_PREDICATE: compute the list of predicates to get
			// General selection of ds6w:fields
			//----------
			
			
			String strDs6wSelectPredicates[]  = {"label","type", "description", 
					"identifier",  "status",  "responsible", 
					"project"};
			String strDs6wWhat[]    = { "type",	 "kind", };
			
			Map mpPredicate = new HashMap();
			List selectpredicatelist = new ArrayList();
			List refinelist = new ArrayList();
			ArrayList sources =new ArrayList();
			
			String	elabelaccordingto;
			for(int i=0;i<strDs6wSelectPredicates.length;i++){
					
					selectpredicatelist.add("ds6w:"+strDs6wSelectPredicates[i]);

			}

			//ds6wg
			selectpredicatelist.add("ds6wg:revision");	

			Map refine = new HashMap();
			
			mpPredicate.put("with_indexing_date", false);
			mpPredicate.put("with_nls", false);		
			mpPredicate.put("locale", "en");			
			mpPredicate.put("query", query);
			elabelaccordingto = "PPRRestService-"+userContext.getUser()+"-"+System.currentTimeMillis();
			mpPredicate.put("label", elabelaccordingto);

			// Each type becomes {"object": type, "type": "string"} under "ds6w:what/ds6w:type";
			// types X and Y give a list of two such entries. The put inside the loop stores the
			// same list again each pass.
			if(liType!=null && liType.size()>0){
				for(int i=0;i<liType.size();i++){
					Map refine2 = new HashMap();
					refine2.put("object", liType.get(i));
					refine2.put("type", "string");
					refinelist.add(refine2);
					refine.put("ds6w:what/ds6w:" + strDs6wWhat[0], refinelist);
				}
				mpPredicate.put("refine", refine);							
			}
			// Kinds go under "ds6w:what/ds6w:kind" in the same refine map, so a request with both
			// types and kinds carries both keys, and refine is omitted when both lists are empty.
			if(liKind!=null && liKind.size()>0){
				// kinds get their own list so that types are not refined as kinds
				List kindRefinelist = new ArrayList();
				for(int i=0;i<liKind.size();i++){
					Map refine2 = new HashMap();
					refine2.put("object", liKind.get(i));
					refine2.put("type", "string");
					kindRefinelist.add(refine2);
					refine.put("ds6w:what/ds6w:" + strDs6wWhat[1], kindRefinelist);
				}
				
				mpPredicate.put("refine", refine);							
				
			}
			
			// Requested attributes follow the fixed predicates with a ds6wg: prefix, so "Weight"
			// becomes "ds6wg:Weight" as the ninth selected predicate.
			if(liAttributes!=null && liAttributes.size()>0){
				for(int i=0;i<liAttributes.size();i++){
					selectpredicatelist.add("ds6wg:"+ liAttributes.get(i));
				}
			}
			
			mpPredicate.put("select_predicate", selectpredicatelist);
			mpPredicate.put("nresults", nresults);
			mpPredicate.put("start", start);
			// The source list is always sent empty.
			mpPredicate.put("source", sources);


			mpPredicate.put("tenant", ONPREMISE);

			// If any step above throws, the exception is only logged and the caller gets the
			// initial empty string.
			payloadAsString = JsonUtil.convertToJsonString(mpPredicate);
		} catch (Exception e) {
			logContext.println("exception IndexPayloadUtil.buildPayloadDataForIndexSearchService "+ e);
		}
		logContext.println("leaving IndexPayloadUtil.buildPayloadDataForIndexSearchService ...");

		return payloadAsString;
	}

}
