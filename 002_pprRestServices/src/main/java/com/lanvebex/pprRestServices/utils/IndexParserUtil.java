package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IndexParserUtil {
	public static final String CLASSPREDICATES = "classPredicates";
	public static final String CLASSNAME = "className";
	public static final String VOCABULARYPREDICATEINFO = "vocabularyPredicateInfo";
	public static final String NAME = "name";
	public static final String URI = "uri";
	public static final String INFOS = "infos";
	public static final String RESULTS = "results";
	public static final String HITS = "hits";
	public static final String NHITS = "nhits";
	public static final String KIND = "kind";
	public static final String LINEAGE = "lineage";
	public static final String DIMENSION = "dimension";
	public static final String MANIPULATIONUNIT = "manipulationUnit";

	// indexes 0-1: name, 2-3: external ID, 4: plain name
	public static final String[] simpleAttributes = { "PLMEntity.V_Name", "V_Name", "PLMEntity.PLM_ExternalID",
			"PLM_ExternalID", "name" };

	/**
	 * Parse the whole response of the index expand service to get the path data
	 * and attributes data, then collect physical ids and occurrence paths.
	 * 
	 * @param response      from index expand service
	 * @param lsTypes       types whose physical ids are collected
	 * @param lsPathTypes   types whose physical ids are joined into paths
	 * @param objectsByDid  key is the physicalid - value is the attribute map
	 * @param lsPaths       receives the comma separated physical id paths
	 * @param lsPhysicalIds receives the physical ids of objects of lsTypes
	 */
	public static void getAllExpandedObjectsInfo(String response, List<String> lsTypes, List<String> lsPathTypes, Map<String, Map<String, Object>> objectsByDid, List<String> lsPaths, List<String> lsPhysicalIds) {
		// Get Attributes Data and path info for expand results.
		HashMap<String, Map<String, Object>> objectsById = new HashMap<String, Map<String, Object>>();
		ArrayList<List<Object>> pathData = new ArrayList<List<Object>>();
		try {
			parseIndexExpandResponseData(response, objectsById,  pathData);
			BuildOccPathsAndAttributesDataUsingPhysicalID(objectsById, lsTypes, lsPathTypes, pathData, objectsByDid, lsPaths, lsPhysicalIds);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

	/***
	 * Traverse the Index Expand Result
	 * 
	 * @param jsonStr       the response from Index expand service
	 * @param objectsById
	 * @param pathData
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 * @throws SecurityException
	 */
	private static void parseIndexExpandResponseData(String jsonStr, Map<String, Map<String, Object>> objectsById,List<List<Object>> pathData) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
		// Parse the object
		Map<String, Object> result = JsonUtil.jsonToMap(jsonStr);
		// If the response has no "results" list, this is null and the loop throws a
		// NullPointerException, which none of the catch clauses in the caller handle.
		List<Object> results = getJsonObjectToList(result.get(RESULTS));

		for (Object obj : results) {
			// obj is an attributes Map
			Map<String, Object> objMap = getJsonObjectToMap(obj);
			if (objMap.containsKey("attributes")) {
				Map<String, Object> attributesObjectWithAtribValues = ConvertAttributeListToMapAttributes(getJsonObjectToList(objMap.get("attributes")));
				// Keyed by the "did" attribute with any postfix absent; a result without "did"
				// throws here, and a later duplicate did replaces the earlier map.
				objectsById.put(attributesObjectWithAtribValues.get("did").toString(), attributesObjectWithAtribValues);
			} // a result with attributes is not checked for a path
			else if (objMap.containsKey("path")) {
				// path means its an occ and hence we can get all the physicalids using did
				pathData.add(getJsonObjectToList(objMap.get("path")));
			}
		}

	}

	/***
	 * Build Occurrence path and attributes data using physical Id
	 * 
	 * @param objectsById
	 * @param lsTypes
	 * @param lsPathTypes
	 * @param pathData
	 * @param objectsByDid
	 * @param lsPaths
	 * @param lsPhysicalIds
	 */
	private static void BuildOccPathsAndAttributesDataUsingPhysicalID(Map<String, Map<String, Object>> objectsById,List<String> lsTypes, List<String> lsPathTypes, List<List<Object>> pathData,Map<String, Map<String, Object>> objectsByDid, List<String> lsPaths, List<String> lsPhysicalIds) {
		// With either type list null nothing is collected, even though objectsById was already
		// filled.
		if (null == lsTypes || null == lsPathTypes)
			return;

		for (Object idListObj : pathData) {
			// Path Ids List
			List<Object> pathIds = getJsonObjectToList(idListObj);
			String physicalIdPath = "";

			for (int i = 0; i < pathIds.size(); i++) {
				String didString = pathIds.get(i).toString();
				// Path entries may carry a "." postfix, e.g. "123.4" becomes "123" so it matches
				// the did key stored by the parser.
				int index = didString.indexOf(".");
				// Remove post fix
				if (-1 != index) {
					didString = didString.substring(0, index);
				}
				Map<String, Object> data = objectsById.get(didString);
				// Path ids with no matching attribute result are skipped and add nothing to the
				// path.
				if (null != data) {
					String physicalId = data.get("physicalid").toString();
					// objectsByDid is keyed by physicalid although its name says did; an object
					// seen on several paths is stored once, the last map winning.
					objectsByDid.put(physicalId, data);
					// Set path Data
					if (lsTypes.contains(data.get("type").toString())) {
						if (!lsPhysicalIds.contains(physicalId)) {
							lsPhysicalIds.add(physicalId);
						}
					} else if (lsPathTypes.contains(data.get("type").toString())) {
						// Each path type element extends the path and every prefix is recorded,
						// e.g. ids A then B add "A" and "A,B" to lsPaths.
						physicalIdPath = physicalIdPath.isEmpty() ? physicalId : physicalIdPath + "," + physicalId;
						// Record each accumulated path joined by ','
						if (!physicalIdPath.isEmpty()) {
							lsPaths.add(physicalIdPath);
						}
					}
				}
			}
		}

		return;
	}

	/**
	 * Convert a list of name/value attribute entries into a map keyed by attribute name.
	 * @param attributeList
	 * @return the map, or null if the conversion fails
	 */
	private static Map<String, Object> ConvertAttributeListToMapAttributes(List<Object> attributeList) {
		try {
			// A duplicate attribute name keeps the last value; a null value is stored as null.
			return attributeList.stream().collect(HashMap<String, Object>::new,
					(map, attribute) -> map.put(getJsonObjectToMap(attribute).get("name").toString(),
							getJsonObjectToMap(attribute).get("value")),
					HashMap::putAll);
		} catch (Exception e) {
			e.printStackTrace();
			// A null here makes the caller's get("did") throw a NullPointerException.
			return null;
		}

	}

	/**
	 * Convert Object to Map
	 * 
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getJsonObjectToMap(Object obj) {
		// Returns null for any non-map value, so callers that dereference the result fail on
		// unexpected JSON shapes.
		if (obj instanceof Map) {
			return (Map<String, Object>) obj;
		}
		return null;
	}

	/**
	 * Convert Object to List
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> getJsonObjectToList(Object obj) {
		// Returns null for any non-list value; callers iterating the result then throw.
		if (obj instanceof List) {
			return (List<Object>) obj;
		}
		return null;
	}

	//parse result of indexSearch service and extract items including: type, id, and attributes	
	public static Map buildPayloadResponseForSearch(WebServiceContext context, String json,List liPLMattributes,List liPredicates){
	    double numberHits = 0;
	    String attributeName = null,attributeValue = null;

	    Map mpExtract = new HashMap();
	    
		LogContext logContext = context.getLogContext();
		logContext.println("entering IndexParserUtil.buildPayloadResponseForSearch ...");

	    try {
			Map mpResult = JsonUtil.jsonToMap(json);

			// A response with a "failed" key is returned unchanged, without "items" or "hits".
			if(mpResult.containsKey("failed")){// just pass through
				mpExtract.putAll(mpResult);

				return mpExtract;			
			}
			else{
				if(mpResult.containsKey(IndexParserUtil.INFOS)){				
					Map mpInfos = (Map)mpResult.get(IndexParserUtil.INFOS);
					if(mpInfos.containsKey(IndexParserUtil.NHITS)){
						// JSON numbers arrive as Double; a count of another type throws a
						// ClassCastException and the whole result map stays empty.
						numberHits = (Double)mpInfos.get(IndexParserUtil.NHITS);
					}
					
				}
				//extract result
				List	liItems = new ArrayList();
				if(mpResult.containsKey(IndexParserUtil.RESULTS)){
					List	liResults = (List)mpResult.get(IndexParserUtil.RESULTS);
					logContext.println("result size="+liResults.size());
					for(int i=0;i<liResults.size();i++){
						// Reset per item; within an item the name and value carry over to the next
						// attribute entry if that entry lacks them.
						attributeName = null;
						attributeValue = null;
						Map mpItem = new HashMap();
						Map mpAttributes = new HashMap();
						Map mpResult1 = (Map)liResults.get(i);
						if(mpResult1.containsKey("attributes")){
							List liAttribute = (List)mpResult1.get("attributes");
							for(int j=0;j<liAttribute.size();j++){
								Map mpAttribute = (Map)liAttribute.get(j);

								if(mpAttribute.containsKey("name")){
									attributeName = (String)mpAttribute.get("name");
								}	
								if(mpAttribute.containsKey("value")){
									attributeValue = (String)mpAttribute.get("value");
								}
								// check for Vpm attribute name - map to predicate
								for(int k=0;k<liPredicates.size();k++){
									Map mpPredicate = (Map)liPredicates.get(k);
									if(mpPredicate.containsKey(IndexParserUtil.URI)){
										// An attribute matches a predicate by uri or by lineage;
										// both checks run, so a predicate matching both just
										// writes the same key twice.
										if(((String)mpPredicate.get(IndexParserUtil.URI)).equals(attributeName)){
											logContext.println("predicate found by compare name by uri");
											if(mpPredicate.containsKey(IndexParserUtil.NAME)){
												String vpmAttribute = (String)mpPredicate.get(IndexParserUtil.NAME);
												logContext.println("VPM attribute ="+ vpmAttribute);
												// The item attributes are keyed by the predicate's
												// VPM name, not by the index attribute name.
												mpAttributes.put(vpmAttribute, attributeValue);
											}
										}
									}
									if(mpPredicate.containsKey(IndexParserUtil.LINEAGE)){
										if(((String)mpPredicate.get(IndexParserUtil.LINEAGE)).equals(attributeName)){
											logContext.println("predicate found by compare name by lineage");
											if(mpPredicate.containsKey(IndexParserUtil.NAME)){
												mpAttributes.put((String)mpPredicate.get(IndexParserUtil.NAME), attributeValue);
											}
										}
									}
								}
								
								// The same map is put again for every attribute entry; only items
								// with an "attributes" list get the key.
								mpItem.put("attributes",mpAttributes);
							
								Object objid = null;
								//check for physicalid
								if(mpAttribute.containsValue("internal") && mpAttribute.containsValue("resourceid") ){
									objid = mpAttribute.get("value");

									mpItem.put("physicalid",objid);
								}
								//check for kind
								if(mpAttribute.containsValue("ds6w:what/ds6w:kind") && mpAttribute.containsValue("ds6w_facet")){
									String kind = (String)mpAttribute.get("value");
									if(kind!=null){

										mpItem.put("type",kind);
									}
								}
								

							}
						}
						// Items are added even when empty, so the item list keeps one entry per
						// result.
						liItems.add(mpItem);
					}
						
					mpExtract.put("items", liItems);
					
				}
				// The cast truncates, e.g. 12.0 gives 12; hits is 0 when infos or nhits are
				// absent.
				mpExtract.put(IndexParserUtil.HITS, (int) numberHits);// rounded down to integer
			}
				
		} catch (Exception e) {
			// Any error, including a bad cast, is only printed and a partly filled map is
			// returned.
			e.printStackTrace();
		}

	    return mpExtract;
	}
	
	//extract predicates from api response	
	public  static List extractPredicates(WebServiceContext context, String json){
		List liPredicates = new ArrayList();

		// Kept for logging only; it carries across classes that lack a className.
		String className = null;
	    
		try {
			LogContext logContext = context.getLogContext();
			logContext.println("entering IndexParserUtil.extractPredicates ....");
			
			Map vpClassPredicates = JsonUtil.jsonToMap(json);
			if(vpClassPredicates.containsKey(IndexParserUtil.CLASSPREDICATES)){
				List liClassPredicates = (List)vpClassPredicates.get(IndexParserUtil.CLASSPREDICATES);
				if(liClassPredicates!=null){
					logContext.println("number of classes="+liClassPredicates.size());

					for(int i=0;i<liClassPredicates.size();i++){//loop over given classes
						logContext.println("=== class="+i+"======");

						Map mpClassPredicate = (Map)liClassPredicates.get(i);
						if(mpClassPredicate.containsKey(IndexParserUtil.CLASSNAME)){
							className = (String)mpClassPredicate.get(IndexParserUtil.CLASSNAME);
							logContext.println("className="+ className);
						}
							
						if(mpClassPredicate.containsKey(IndexParserUtil.VOCABULARYPREDICATEINFO)){
							List liPredicateInfo = (List)mpClassPredicate.get(IndexParserUtil.VOCABULARYPREDICATEINFO);
							// Predicates from all classes go into one flat list, in class order,
							// with no merging of duplicates.
							logContext.println("number of predicates in="+liPredicateInfo.size());
							
							for(int j=0;j<liPredicateInfo.size();j++){

								Map mpPredicateInfo = (Map)liPredicateInfo.get(j);
								//name, lineage, uri
								Map mpPredicate = new HashMap();
								
								if(mpPredicateInfo.containsKey(IndexParserUtil.NAME)){
									String predName = (String)mpPredicateInfo.get(IndexParserUtil.NAME);
									mpPredicate.put(IndexParserUtil.NAME, predName);
								}
								if(mpPredicateInfo.containsKey(IndexParserUtil.LINEAGE)){
									String lineageName = (String)mpPredicateInfo.get(IndexParserUtil.LINEAGE);
									mpPredicate.put(IndexParserUtil.LINEAGE, lineageName);
								}
								if(mpPredicateInfo.containsKey(IndexParserUtil.URI)){
									String uriName = (String)mpPredicateInfo.get(IndexParserUtil.URI);
									mpPredicate.put(IndexParserUtil.URI, uriName);
								}
								logContext.println("mpPredicate="+mpPredicate.toString());
								
								//dimension, manipulationUnit
								if(mpPredicateInfo.containsKey(IndexParserUtil.DIMENSION) && mpPredicateInfo.containsKey(IndexParserUtil.MANIPULATIONUNIT)){
									String manipulationUnit = (String)mpPredicateInfo.get(IndexParserUtil.MANIPULATIONUNIT);
									// The unit is stored only when it is the empty string; a
									// non-empty unit is dropped.
									if(manipulationUnit.equals("")){
										mpPredicate.put(IndexParserUtil.MANIPULATIONUNIT, manipulationUnit);
									}
								}
								liPredicates.add(mpPredicate);
							}
						}
						else{
							logContext.println("not found="+IndexParserUtil.VOCABULARYPREDICATEINFO);
						}
					}
				}
			}
			else{
				logContext.println("expected key not found:"+ IndexParserUtil.CLASSPREDICATES);

			}
			logContext.println("number of predicates extracted="+liPredicates.size());

			logContext.println("leaving IndexParserUtil.extractPredicates ....");

		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Returns an empty or partial list on parse errors, never null.
		return liPredicates;
	}
	
	public static String mapVpm2predicate(WebServiceContext context, List liPredicates, String vpmParamName){

		String predicate = null;
		String vpmParamNameT = vpmParamName;
		
		LogContext logContext = context.getLogContext();

		try {
			logContext.println("entering IndexParserUtil.mapVpm2predicate ....");
			
			logContext.println("search mapping for=[" +vpmParamName+"]");
			logContext.println("liPredicates size="+liPredicates.size());

			// Only the second segment is used, e.g. "PLMEntity.V_Name" searches "V_Name"; further
			// segments are ignored.
			String[] valuesarray = vpmParamName.split("\\.");			
			logContext.println("number of elements after split="+valuesarray.length);
			
			if(valuesarray.length>1){			
				logContext.println("search" +valuesarray[1]);
				vpmParamNameT = valuesarray[1];
			}
			
			// The loop does not stop at a match, so the last predicate with that name decides the
			// uri.
			for(int i=0;i<liPredicates.size();i++){
				Map mpPredicate = (Map)liPredicates.get(i);
				if(mpPredicate.containsKey(NAME)){
					String vpmName = (String)mpPredicate.get(NAME);
					if(vpmName.equals(vpmParamNameT)){
						if(mpPredicate.containsKey(URI)){
							predicate = (String)mpPredicate.get(URI);
							logContext.println("predicate found size="+predicate);
						}
					}
				}
			}
			return predicate;
		} catch (Exception e) {
			// On failure, e.g. a null name or list, null is returned just as for no match.
			logContext.println("exception in IndexParserUtil.mapVpm2predicate ....");
		}	
		return null;
	}

	/**
	 * Check whether the query data contains one of the simple attributes and return its kind and value
	 * @param context
	 * @param queryData
	 * @return map with "rc" (0 if no simple query) and "value"
	 */
	public static Map checkForSimpleQuery(WebServiceContext context, Map queryData) throws WebApplicationException {
		LogContext logContext = context.getLogContext();
		logContext.println(">>> entering IndexParserUtil.checkForSimpleQuery ...");
		Map mpResponse = new HashMap();
		// Codes: 1 for a name attribute, 2 for an external ID, 3 for the plain "name" key, 0 for
		// none.
		int simpleQuery = 0;// meaning no simple query
		String attributeValue = null;

		mpResponse.put("rc",0);
	    // The entry set is cast to String entries; a non-string value fails only where it is used
	    // as a string.
	    for (Map.Entry<String, String> entry : ((Set<Map.Entry<String,String>>)queryData.entrySet())) {
	    	String searchKey = entry.getKey();
			for(int i=0;i<simpleAttributes.length;i++){
				
				if(searchKey.equals(simpleAttributes[i])){
					if(i==0 || i == 1){// handle NAME
						simpleQuery = 1;
					}
					if(i==2 || i == 3){// handle ID
						simpleQuery = 2;
					}
					if(i==4){ 	// handle name
						simpleQuery = 3;
					}
					attributeValue = entry.getValue();					
					logContext.println("simpleQuery="+ simpleQuery);
					logContext.println("attributeValue="+ attributeValue);
					mpResponse.put("rc",simpleQuery);
					mpResponse.put("value",attributeValue);
					// The break ends only the inner loop, so with several matching keys the last
					// one in map iteration order wins.
					break;
				}
			}
	    }
		return mpResponse;
	}// end of checkForSimpleQuery
}
