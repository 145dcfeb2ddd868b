/*
 * Serves structure navigation for process, resource, product and part references. It expands a
 * root object into a tree of connections and objects, fetches their attributes in bulk, and
 * answers where-used and occurrence-path queries. Requests enter through the Response-returning
 * methods, which log, call an internal method, serialize the result to JSON and close the session
 * in a finally block. The expand path picks a profile from the root's type, runs the modeler
 * expand, walks the tree depth-first with deduplication by connection PID, and can sort instances
 * by tree order. Where-used requests resolve PIDs to navigation objects, make one bulk call per
 * relation class and map the results back to input positions. Occurrence requests then prune,
 * regroup and combine those results into semicolon-joined paths of connection PIDs.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.IMdExpandBaseServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.resource.services.ResourceServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import matrix.db.Context;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class InstanceNavUtilLWC {

	/**
	 * Message logged at the start of each expandADK call, and reused as the label of that call's
	 * timing log entry.
	 */
	private static final String expMsg = "Entering expandADK (Modeler API)";

	/**
	 * Mutable flag holder passed by reference down the expand chain. getDescendants, getChildren
	 * and expandADKAndFetchAtts overwrite flags on the caller's instance, so reusing one instance
	 * across calls carries those changes over. Defaults include references and instances, sort
	 * them, and leave out drawings.
	 */
	public static class AttributeExpandOptions{
		/**
		 * Passed unchanged to getExpandProfile as the configuration filter; this class gives the
		 * value no other meaning.
		 */
		public String configFilter = null;
		public boolean doTranslation = true;
		public boolean includeRefsAttrs = true;
		/**
		 * When true, expandADKAndFetchAttsHelper sorts the instance attribute maps by V_TreeOrder
		 * before returning them.
		 */
		public boolean ordered = true;
		/**
		 * When false, expandADKAndFetchAttsInMap leaves instance attributes out of its map;
		 * expandADKAndFetchAtts appends them whatever this flag says.
		 */
		public boolean includeInstsAttrs = true;
		/**
		 * When true, expandADKAndFetchAtts forces includeRefsAttrs on and appends drawings linked
		 * to XCAD products, plus synthetic instance maps tying each drawing to its product.
		 */
		public boolean includeXcadDrawings = false;
		public Map<String, Map<String, Object>> navBusAttrUnitForConversion = new HashMap<>();
		public AttributeExpandOptions() {}
	}

	/**
	 * Keys of the map returned by expandADKAndFetchAttsHelper
	 */
	enum ExpandResults {
		ExpandedTreeResult, //INavBusTree
		ReferenceAtts, //ArrayList<Map<String, Object>>
		InstanceAttrs; //ArrayList<Map<String, Object>>
	}


	/**
	 * REST entry point for a full expand with reference attributes. It runs getDescendantsInternal
	 * and returns the flat attribute list as a 200 JSON response. A WebApplicationException hands
	 * back its own response, and any other exception goes through ExceptionUtil.printException.
	 * AuthenticateUtilLWC.closeSession runs in finally after either outcome.
	 */
	public static Response getDescendants(WebServiceContext iContext, String iPID, int iExpandLevel, AttributeExpandOptions iAttrExpandOptions) throws WebApplicationException {

		LogContext context = iContext.getLogContext();

		context.println("Entering getDescendants (LWC) ...");
		context.println("PID: " + iPID);
		context.println("iExpandLevel: " + iExpandLevel);
		context.println("iOrdered: " + iAttrExpandOptions.ordered);
		context.println("iIncludeXcadDrawings: " + iAttrExpandOptions.includeXcadDrawings);

		List<Object> resultList = null;

		// The check runs before the try, so if it throws, the exception leaves this method without
		// reaching the catch blocks or the finally that closes the session.
		ExceptionUtil.checkInput(iContext, "iPID", iPID);
		Response response = null;
		try {

			// Written onto the caller's options object, so the value persists after this call
			// returns.
			iAttrExpandOptions.includeRefsAttrs = true;

			resultList = getDescendantsInternal(iContext, iPID, iExpandLevel, iAttrExpandOptions);

			context.println("Number of objects: " + resultList.size());

			// The list is serialized in the order expandADKAndFetchAtts built it: reference maps,
			// then drawing entries if requested, then instance maps.
			String resultsJsonString = JsonUtil.convertToJsonString(resultList);
			response = Response.ok(resultsJsonString).build();
		}
		catch (WebApplicationException webapplicationexception) {
			response = webapplicationexception.getResponse();
		}
		catch (Exception exception) {
			response = ExceptionUtil.printException(exception, iContext.getLogContext());
		} finally {

			AuthenticateUtilLWC.closeSession(iContext);
		}

		return response;

	}

	/**
	 * Get only the children
	 * @param iContext
	 * @param iPID
	 * @param iExpandLevel
	 * @param iAttrExpandOptions Only configFilter and ordered are used
	 * @return
	 */
	public static Response getChildren(WebServiceContext iContext, String iPID, int iExpandLevel, AttributeExpandOptions iAttrExpandOptions) {

		// Same flow as getDescendants, but reference attributes and drawings are switched off, so
		// the JSON holds only instance attribute maps; the depth still comes from iExpandLevel.
		// Here the PID check sits inside the try, so a rejected PID is turned into a response by
		// the catch blocks and the session still closes.
		LogContext context = iContext.getLogContext();
		context.println("Entering getChildren (LWC) ...");
		context.println("PID: " + iPID);
		context.println("iExpandLevel: " + iExpandLevel);
		context.println("iOrdered: " + iAttrExpandOptions.ordered);

		List<Object> resultList = null;
		Response response = null;
		try {
			ExceptionUtil.checkInput(iContext, "iPID", iPID);

			// Both flags are cleared on the caller's object. Clearing includeXcadDrawings matters
			// because expandADKAndFetchAtts would otherwise switch includeRefsAttrs back on.
			iAttrExpandOptions.includeRefsAttrs = false;
			iAttrExpandOptions.includeXcadDrawings = false;
			resultList = getDescendantsInternal(iContext, iPID, iExpandLevel, iAttrExpandOptions);
			context.println("Number of objects: " + resultList.size());

			String resultsJsonString = JsonUtil.convertToJsonString(resultList);
			response = Response.ok(resultsJsonString).build();

		}

		catch (WebApplicationException webapplicationexception) {
			response = webapplicationexception.getResponse();
		}
		catch (Exception exception) {

			response = ExceptionUtil.printException(exception, iContext.getLogContext());
		} finally {

			AuthenticateUtilLWC.closeSession(iContext);
		}
		return response;

	}



	/**
	 * Sorts attribute maps by numeric V_TreeOrder. Any parse failure or missing map counts as
	 * having no tree order, and such entries sort before the ordered ones.
	 */
	static class OrderedAttributesComparator implements Comparator<Map<String, Object>> {
		/**
		 * Shared instance used by expandADKAndFetchAttsHelper; the comparator keeps no state.
		 */
		static final OrderedAttributesComparator instance = new OrderedAttributesComparator();

	    /**
	     * Reads key k from the nested attributesValue map and parses it as a Double. A missing
	     * map, missing key, failed cast or non-numeric text all end in the catch and give null.
	     * Example: "10" parses to 10.0 and sorts after "2", where plain string order would put it
	     * first.
	     */
	    @SuppressWarnings("unchecked")
	    private static Double treeOrderOf(Map<String, Object> c, String k) {
	    	try {
	    		return Double.valueOf(((Map<String, String>)(c.get("attributesValue"))).get(k));
	    	} catch (Exception e) {
	    		return null;
	    	}
	    }

	    /**
	     * Returns a negative, zero or positive value as c1's parsed tree order is less than, equal
	     * to or greater than c2's. Two nulls count as equal.
	     */
	    @Override
	    public int compare(Map<String, Object> c1, Map<String, Object> c2) {

	    	try {

	    		final String k = "V_TreeOrder";
	    		// Missing or unparsable tree orders give null, which the checks below sort first.
	    		Double v1 = treeOrderOf(c1, k);
	        	Double v2 = treeOrderOf(c2, k);

	        	if (v1 == null) {
	        		return v2 == null ? 0 : -1;
	        	}
	        	if (v2 == null) {
	        		return 1;
	        	}
	        	 return v1.compareTo(v2);

			} catch (Exception e) {
				// unparsable or missing tree order: treat as equal
			}

	        return 0;

	    }
	};

	/**
	 * Orders single-entry maps whose key is a tree order and whose value is a navigation object,
	 * so a plain Collections.sort carries each object along with its order. Only the first key of
	 * each key set is read; for a map with several entries, which key comes first is unspecified
	 * for a HashMap.
	 */
	static class OrderedInstanceComparator implements Comparator <Map<Double, INavBus>> {
		  static final OrderedInstanceComparator instance = new OrderedInstanceComparator();
		  // compare V_TreeOrder
		  public int compare(Map<Double, INavBus> m1, Map<Double, INavBus> m2) {

		    try {
		    	Double v1 = null;
		    	Double v2 = null;

		    	Set<Double> s1 = m1.keySet();
		    	Set<Double> s2 = m2.keySet();

		    	// An empty map makes index 0 throw, and the catch turns that into 0 (equal). A
		    	// null key, which a HashMap allows, sorts first through the checks below.
		    	v1 = s1.toArray(new Double[0])[0];
		    	v2 = s2.toArray(new Double[0])[0];

		    	if (v1 == null) {
		        	return v2 == null ? 0 : -1;
		    	}
		    	if (v2 == null) {
		    	    return 1;
		    	}
		        return v1.compareTo(v2);

		    } catch (Exception e) {

		    }

		    return 0;
		  }
	}

	private static final List<String> sysOpRefTypeWithoutWKIList = new ArrayList<String>(2);
	static {
		sysOpRefTypeWithoutWKIList.add("DELLmiProductionSystemReference");
		sysOpRefTypeWithoutWKIList.add("DELLmiOperationPPRReference");
	}


	/**
	 * main expand with attributes
	 * @param iContext
	 * @param iPID
	 * @param iExpandLevel
	 * @param iAttrExpandOptions expand options
	 * @return
	 * @throws Exception
	 */
	public static List<Object> getDescendantsInternal(WebServiceContext iContext, String iPID, int iExpandLevel, AttributeExpandOptions iAttrExpandOptions) throws Exception {

		List<Object> returnList = null;

		// Empty strings go in as relation and type patterns. getExpandProfile returns null when
		// the root type matches none of its branches, and that yields an empty list here.
		IExpandProfile expandProfile = getExpandProfile(iContext, iPID, iExpandLevel, iAttrExpandOptions.configFilter, "", "");
		if (expandProfile != null) {
			returnList = expandADKAndFetchAtts(iContext, iPID, expandProfile, iExpandLevel, iAttrExpandOptions);
		} else {
			returnList = new ArrayList<Object>(0);
		}

		return returnList;

	}

	/**
	 * main expand without attributes
	 * @param iContext
	 * @param iPID
	 * @param iExpandLevel
	 * @param iConfigFilter
	 * @param doSortResult
	 * @return
	 * @throws Exception
	 */
	public static List<INavBus> getChildInstNavBusList(WebServiceContext iContext, String iPID, int iExpandLevel, String iConfigFilter, boolean doSortResult) throws Exception {

		// Builds a profile from the root's type, expands, and flattens the tree into its
		// connection objects only, optionally sorted by tree order. A root type with no profile
		// gives an empty list.
		INavBusTree result = getExpandResults(iContext, iPID, iExpandLevel, iConfigFilter);

		List<INavBus> returnList = null;
		if (result != null) {
			returnList = getInstNavBusListFromExpandResult(iContext, result, doSortResult);
		} else {
			returnList = new ArrayList<INavBus>(0);
		}

		return returnList;

	}

	/**
	 * Same as the other overload, but the profile comes from the caller. With a null profile this
	 * returns null rather than an empty list, so callers that may pass null must check the result.
	 */
	public static List<INavBus> getChildInstNavBusList(WebServiceContext iContext, String iPID, IExpandProfile expandProfile, boolean doSortResult) throws Exception {

		List<INavBus> returnList = null;

		if (expandProfile != null) {
			INavBusTree result = expandADK(iContext, iPID, expandProfile);
			if (result != null)
				returnList = getInstNavBusListFromExpandResult(iContext, result, doSortResult);
			else
				returnList = new ArrayList<INavBus>(0);
		}

		return returnList;

	}

	static List<Object> getDescendantsRefNInstIDsInternal(WebServiceContext iContext, String iPID, int iExpandLevel, String iConfigFilter, boolean withRefs, boolean withAtts) throws Exception {
		return new ArrayList<Object>();
	}

	/**
	 * Basic expand
	 * @param iContext
	 * @param iPID
	 * @param iExpandLevel
	 * @param iConfigFilter
	 * @return
	 * @throws Exception
	 */

	public static INavBusTree getExpandResults(WebServiceContext iContext, String iPID, int iExpandLevel, String iConfigFilter) throws Exception  {
		// Returns the raw expand tree, or null when the root type has no matching profile.
		INavBusTree returnValue = null;
		IExpandProfile expandProfile = getExpandProfile(iContext, iPID, iExpandLevel, iConfigFilter, "", "");
		if (expandProfile != null) {
			returnValue = expandADK(iContext, iPID, expandProfile);
		}
		return returnValue;
	}

	/**
	 * Variant that narrows the profile with relation-type and type patterns, passed straight to
	 * the type-specific factory.
	 */
	public static INavBusTree getExpandResults(WebServiceContext iContext, String iPID, int iExpandLevel, String iConfigFilter, String iRelType, String iTypePattern) throws Exception  {

		INavBusTree returnValue = null;
		IExpandProfile expandProfile = getExpandProfile(iContext, iPID, iExpandLevel, iConfigFilter, iRelType, iTypePattern);
		if (expandProfile != null) {
			returnValue = expandADK(iContext, iPID, expandProfile);
		}
		return returnValue;
	}

	/**
	 * When a profile exists, returns a map with exactly one entry: the expand tree as key, and as
	 * value a map from PID to attributesValue map. Without a profile the map is empty.
	 */
	public static Map<INavBusTree, Object> getExpandResultNFetchAttsInMap(WebServiceContext iContext, String iPID, int iExpandLevel, AttributeExpandOptions iAttrExpandOptions) throws Exception {


		Map<INavBusTree, Object> returnValue = new HashMap<>();
		IExpandProfile expandProfile = getExpandProfile(iContext, iPID, iExpandLevel, iAttrExpandOptions.configFilter, "", "");
		if (expandProfile != null) {
			returnValue = expandADKAndFetchAttsInMap(iContext, iPID, expandProfile, iAttrExpandOptions);
		} else {
			returnValue = new HashMap<>();
		}

		return returnValue;
	}

	/**
	 * Expands the given object one level and returns the tree's edge set. Failures while building
	 * the profile or expanding are logged and swallowed. In those cases the method returns null,
	 * as it also does when no profile matches or the expand gives null, so callers must handle
	 * null and not only an empty set.
	 */
	public static Set<INavBusConnection> getLevelOneChildrenFromINavBus(WebServiceContext iContext, INavBusObject objINavBus ) {

		IExpandProfile navExpandPPRProfile = null;
		Set<INavBusConnection> listLevelOneConnections = null;
		LogContext context = iContext.getLogContext();
		final int levelOne = 1;
		String configFilter = null;

		try {
			// configFilter is null here, so no filter string reaches the profile factory.
			navExpandPPRProfile = getExpandProfile(iContext, objINavBus, levelOne, configFilter, "", "");
		} catch (Exception msgExp) {
			context.println("No level one expand profile found in instanceNavUtilLWC.getExpandProfile !!!" );
			ExceptionUtil.getExceptionMsg(iContext, msgExp);
		}

		if (navExpandPPRProfile != null) {
			try {

				INavBusTree result = null;

				final String pprPID = NavBusUtil.getPIDFromNavBus(objINavBus);
				result = expandADK(iContext, pprPID, navExpandPPRProfile);

				if (result != null) {
					// With the profile built for level one, the edges of the tree are the root's
					// direct connections.
					listLevelOneConnections = result.getEdgeSet();
				}

			} catch (Exception msgExp) {
				context.println("Issue in instanceNavUtilLWC.getLevelOneChildrenFromINavBus expand !!!" );
				ExceptionUtil.getExceptionMsg(iContext, msgExp);
			}
		}

		return listLevelOneConnections;
	}


	/**
	 * Chooses the profile factory from the root's type. The checks run in order and the first
	 * match wins, so a type that satisfies several predicates gets the earlier branch. Negative
	 * levels become 0. Returns null when no branch matches, which callers turn into an empty or
	 * null result. Only the first branch fills the two filter lists from the dictionary; the
	 * resource and process branches pass them empty, and the product factories take fixed
	 * EBOM/Part or VPM patterns instead.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static IExpandProfile getExpandProfile(WebServiceContext iContext, INavBusObject objINavBus, int iExpandLevel, String configFilter, String relTypePattern, String typePattern ) throws Exception {

		IExpandProfile expandProfile = null;
		if (iExpandLevel < 0) {
			iExpandLevel = 0;
		}

		List listInstFilters = new ArrayList<>();
		List listRefFilters = new ArrayList<>();
		String tnrReference = NavBusUtil.getTypeFromNavBus(objINavBus);
		if (TypesUtil.isSystemReferenceType(iContext, tnrReference)
				|| TypesUtil.isOperationReferenceType(iContext, tnrReference)
				|| TypesUtil.isResourceParameterPlanReferenceType(iContext, tnrReference)) {
			// Both lists cover all three types whichever of them the root is, so the profile built
			// from them admits systems, operations and parameter plans alike.
			listInstFilters.add(DicoUtil.getBusDicoType(iContext, "DELLmiProductionSystemReference"));
			listInstFilters.add(DicoUtil.getBusDicoType(iContext, "DELLmiOperationReference"));
			listInstFilters.add(DicoUtil.getBusDicoType(iContext, "DELResourceParameterPlanReference"));
			listRefFilters.addAll(DicoUtil.getInstanceTypesFromRefType(iContext, "DELResourceParameterPlanReference"));
			listRefFilters.addAll(DicoUtil.getInstanceTypesFromRefType(iContext, "DELLmiProductionSystemReference"));
			listRefFilters.addAll(DicoUtil.getInstanceTypesFromRefType(iContext, "DELLmiOperationReference"));
			// The level is cast to short for every factory; a level above Short.MAX_VALUE wraps,
			// for example 40000 becomes -25536.
			expandProfile = ProcessServicesProvider.getExpandProfileFactory().getExpandProfile(iContext.getContext(), listInstFilters, listRefFilters, relTypePattern, typePattern, (short) iExpandLevel, configFilter);
		} else if (TypesUtil.isResourceReferenceType(iContext, tnrReference)) {
			expandProfile = ResourceServicesProvider.getExpandProfileFactory().getExpandProfile(iContext.getContext(), listInstFilters, listRefFilters, relTypePattern, typePattern, (short) iExpandLevel, configFilter);
		} else if (TypesUtil.isPartReferenceType(iContext, tnrReference)) {
			expandProfile = ProductBrowseProvider.getExpandProfileFactory().getProductExpandProfile((short) iExpandLevel, configFilter, relTypePattern, typePattern, Arrays.asList("EBOM"), Arrays.asList("Part"));
		} else if (TypesUtil.isProductReferenceType(iContext, tnrReference)) {
			IProductExpandProfileFactory expandProfileFactory = ProductBrowseProvider.getExpandProfileFactory();
			String[] instancePattern = new String[] {"VPMInstance"};
			String[] referencePattern = new String[] {"VPMReference"};
			// The flag comes from request custom data and must be present and true to add the
			// representation instance and reference patterns. containsKey is checked first, so a
			// missing key never reaches the boolean cast.
			if (iContext.customDataContainsKey("Expand_PRD_With_Representations") && (boolean)iContext.getCustomData("Expand_PRD_With_Representations")){
				instancePattern = new String[] {"VPMInstance", "VPMRepInstance"};
				referencePattern = new String[] {"VPMReference", "VPMRepReference"};
			}

			expandProfile = expandProfileFactory.getProductExpandProfile((short) iExpandLevel, configFilter, relTypePattern, typePattern, Arrays.asList(instancePattern), Arrays.asList(referencePattern));

		} else if (TypesUtil.isProcessReferenceType(iContext, tnrReference)) {

			expandProfile = MBOMServicesProvider.getExpandProfileFactory().getExpandProfile(iContext.getContext(), listInstFilters, listRefFilters, relTypePattern, typePattern, (short) iExpandLevel, configFilter);

		}

		return expandProfile;
	}

	/**
	 * Resolves the PID to a navigation object and delegates to the object-based overload.
	 */
	private static IExpandProfile getExpandProfile(WebServiceContext iContext, String pid, int iExpandLevel, String configFilter,String relTypePattern, String typePattern) throws Exception {

		IExpandProfile expandProfile = null;

		INavBusObject objINavBus = null;
		objINavBus = NavBusUtil.getNavBusObjectFromPID(iContext, pid);

		expandProfile = getExpandProfile(iContext, objINavBus, iExpandLevel, configFilter, relTypePattern, typePattern);

		return expandProfile;
	}


	/**
	 * Walks the tree depth-first from the root with an explicit stack. For each connection
	 * visited, it appends the target PID, the connection PID, the target object and the connection
	 * to the four lists in the same step, so index k matches across all of them. Any list may be
	 * null to skip it. Target objects reached through different connections are appended once per
	 * connection, so the object lists can hold duplicates.
	 */
	public static void extractInfoFromExpandResult(INavBusTree result,List<String> listPIDs, List<String> listConnectionPIDs,
			List<INavBus> listINavBusObjects, List<INavBus> listINavBusConnections) throws Exception {

		Stack<INavBusConnection> connectionsStack = new Stack<>();
		Set<String> alreadyProcessedConnectionsPIDs = new HashSet<>();
		INavBusObject linkedObject;
		String connectionPID;

		// initialize the connection stack with the connections from root node
		connectionsStack.addAll(result.outgoingEdgesOf(result.getTreeRoot()));

		while (!connectionsStack.isEmpty()) {
			// Pop takes the most recently pushed edge, so the walk goes deep along the last edge
			// of each node before visiting its siblings. Output order follows this walk, not the
			// tree order attribute.
			INavBusConnection connectionObj = connectionsStack.pop();
			linkedObject = connectionObj.getTo();
			String linkedObjectPID = NavBusUtil.getPIDFromNavBus(linkedObject);

			connectionPID = NavBusUtil.getPIDFromNavBus(connectionObj);
			// Set.add returns false for a repeated PID, which both drops the duplicate and stops
			// its target's edges from being pushed again.
			if (alreadyProcessedConnectionsPIDs.add(connectionPID)) {
				if (listPIDs != null) listPIDs.add(linkedObjectPID);
				if (listConnectionPIDs != null) listConnectionPIDs.add(connectionPID);
				if (listINavBusObjects != null) listINavBusObjects.add(linkedObject);
				if (listINavBusConnections != null) listINavBusConnections.add(connectionObj);

				connectionsStack.addAll(result.outgoingEdgesOf(linkedObject));
			}
		}
	}



	/**
	 * Only create a reordered list of instance at V_TreeORder, without taking care for relations (to avoid looping through the result for a large expand)
	 * @param iContext
	 * @param iResult
	 * @param iOrdered
	 * @return
	 * @throws Exception
	 */
	private static List<INavBus> getInstNavBusListFromExpandResult(WebServiceContext iContext, INavBusTree iResult, boolean iOrdered) throws Exception {

		// return the list that may be sort if ordered is true

		List<INavBus> interList = new ArrayList<INavBus>();

		// map to keep the direct relation between the connection's pid to the object, use to order the list if sort is true
		Map<String, INavBus> pidToNavBus = new HashMap<>();

		// Collects every connection of the tree once, in the same depth-first order as
		// extractInfoFromExpandResult, and records each one against its PID for the later tree
		// order lookup.
		Stack<INavBusConnection> connectionsStack = new Stack<>();
		Set<String> alreadyProcessedConnectionsPIDs = new HashSet<>();
		INavBusObject linkedObject;
		String connectionPID;
		INavBusObject rootNode;

		// initialize the connection stack with the connections from root node
		rootNode = iResult.getTreeRoot();
		connectionsStack.addAll(iResult.outgoingEdgesOf(rootNode));

		while (!connectionsStack.isEmpty()) {
			INavBusConnection connectionObj = connectionsStack.pop();
			linkedObject = connectionObj.getTo();

			connectionPID = NavBusUtil.getPIDFromNavBus(connectionObj);
			if (alreadyProcessedConnectionsPIDs.add(connectionPID)) {
				if (interList != null) {
					interList.add(connectionObj);
					pidToNavBus.put(connectionPID, connectionObj);
				}

				connectionsStack.addAll(iResult.outgoingEdgesOf(linkedObject));
			}
		}

		// descendants needs to be sorted
		if (iOrdered) {

    		// All collected PIDs are queried in one call. The attribute depends on the root: part
    		// roots use TreeOrder, all others PLMInstance.V_TreeOrder. treeOrderKey is the key
    		// under which the returned map holds the value.
    		List<String> instancePIDs = new ArrayList<>(alreadyProcessedConnectionsPIDs);
    		List<String> ordinalAttList = new ArrayList<String>();
    		List<Map<Double, INavBus>> treeOrderMapList = new ArrayList<>();
    		Map<String, Map<String, String>> orderedAttributes = null;
    		String cadType = NavBusUtil.getTypeFromNavBus(rootNode);
    		String treeOrderKey = null;
    		if (TypesUtil.isPartReferenceType(iContext, cadType)) {
    			ordinalAttList.add("attribute[TreeOrder]");
    			treeOrderKey = "TreeOrder";
    		} else {
    			ordinalAttList.add("attribute[PLMInstance.V_TreeOrder]");
    			treeOrderKey = "V_TreeOrder";
    		}

    		orderedAttributes = AttributesUtilLWC.getInstAttributeValues_ByADK(iContext, instancePIDs, ordinalAttList);

    		// Each connection becomes a single-entry map from its parsed tree order to itself, the
    		// shape OrderedInstanceComparator expects. The loop iterates a HashMap, so connections
    		// with equal tree orders end in an unspecified relative order after the stable sort. A
    		// connection with no attribute entry, or a non-numeric value, throws here and ends the
    		// whole call.
    		for (Map.Entry<String, INavBus> entry : pidToNavBus.entrySet()) {
    			String key = entry.getKey();
        		Map<String, String> tmpSortPropMap = orderedAttributes.get(key);
                Double treeOrder = Double.valueOf(tmpSortPropMap.get(treeOrderKey));
                Map<Double, INavBus> orderedNavBusMap = new HashMap<>();
                orderedNavBusMap.put(treeOrder, entry.getValue());
                treeOrderMapList.add(orderedNavBusMap);
    		}
    		Collections.sort(treeOrderMapList, OrderedInstanceComparator.instance);
    		// The walk-ordered list is cleared and refilled from the sorted maps; each map
    		// contributes its one value.
    		interList.clear();
    		for (Map<Double, INavBus> navBusMap: treeOrderMapList) {
    			interList.addAll(navBusMap.values());
    		}

		}

		return interList;

	}

	/**
	 * Every expand in this class goes through here. The PID is resolved to a navigation object and
	 * expanded with the profile through the modeler expand service, and the elapsed nanoseconds
	 * are logged under expMsg.
	 */
	private static INavBusTree expandADK(WebServiceContext iContext, String objPID, IExpandProfile expandProfile) throws Exception {

		long timeStart = System.nanoTime();
		INavBusTree returnValue = null;
		LogContext context = iContext.getLogContext();
		context.println(expMsg);

		INavBusObject objINavBus = NavBusUtil.getNavBusObjectFromPID(iContext, objPID);
		returnValue = MdExpandBaseServicesProvider.getMdExpandBaseServices().expand(iContext.getContext(), objINavBus, expandProfile);
		long timeEnd = System.nanoTime();
		context.logTimeReqdForOperation(expMsg, timeStart, timeEnd);
		return returnValue;

	}

	/**
	 * Flattens the helper's attribute lists into one map keyed by PID. Reference maps go in first
	 * and instance maps second, so an instance entry with the same PID as a reference replaces it.
	 * The helper fills ReferenceAtts only when includeRefsAttrs is true, which is why the same
	 * flag guards the read here.
	 */
	private static Map<INavBusTree, Object> expandADKAndFetchAttsInMap(WebServiceContext iContext, String iPID, IExpandProfile expandProfile, AttributeExpandOptions iAttrExpandOptions) throws Exception {

		Map<INavBusTree, Object> returnValue = new HashMap<>();
		Map<String, Object> expandADKAndFetchAttsHelperResult = expandADKAndFetchAttsHelper(iContext, iPID, expandProfile, iAttrExpandOptions);
		Map<String, Object> returnObj = new HashMap<>();

		INavBusTree expandADKResult;

		if (iAttrExpandOptions.includeRefsAttrs) {
			returnObj.putAll(transformListToMap((List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.ReferenceAtts.name())));
		}

		if (iAttrExpandOptions.includeInstsAttrs) {
			List<Map<String, Object>>instAttsResult = (List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.InstanceAttrs.name());
			if (instAttsResult.size() > 0) {
				returnObj.putAll(transformListToMap((List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.InstanceAttrs.name())));
			}
		}

		expandADKResult = (INavBusTree)(expandADKAndFetchAttsHelperResult.get(ExpandResults.ExpandedTreeResult.name()));
		returnValue.put(expandADKResult, returnObj);

		return returnValue;
	}


	/**
	 * Keys each element's attributesValue map by its PID value, and on duplicate PIDs the later
	 * element wins. An element without attributesValue leaves values null, and the get on it
	 * throws.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> transformListToMap(List<Map<String, Object>> listToTransform) {

		Map<String, Object> mapTransformed =  new HashMap<>();

		for (Map<String, Object> elem: listToTransform) {
			Map<String, Object> values = (Map<String, Object>)(elem.get("attributesValue"));
			mapTransformed.put((String) values.get("PID"), values);
		}

		return mapTransformed;
	}

	/**
	 * Builds the flat list returned by getDescendantsInternal: reference attribute maps when
	 * included, then drawing reference maps and synthetic drawing instance maps if drawings are
	 * requested, and finally the instance attribute maps. Only the drawing search has its own try,
	 * so its failures are logged while the rest of the list is still returned.
	 */
	private static List<Object> expandADKAndFetchAtts(WebServiceContext iContext, String iPID, IExpandProfile expandProfile, int iExpandLevel, AttributeExpandOptions iAttrExpandOptions) throws Exception {

		LogContext context = iContext.getLogContext();
		List<Object> returnList = new ArrayList<>();
		List<Map<String, Object>> configElemAtt = null;
		List<Map<String, Object>> relationAtt = null;
		Map<String, Object> expandADKAndFetchAttsHelperResult = null;

		// Drawings are found through reference attributes (PPRTYPE and XCADExtension.V_CADOrigin),
		// so this forces reference attributes on, again on the caller's options object.
		if (iAttrExpandOptions.includeXcadDrawings) { // need reference attributes
			iAttrExpandOptions.includeRefsAttrs = true;
		}

		expandADKAndFetchAttsHelperResult = expandADKAndFetchAttsHelper(iContext, iPID, expandProfile, iAttrExpandOptions);

		// reference
		if (iAttrExpandOptions.includeRefsAttrs) {
			relationAtt = (List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.ReferenceAtts.name());
			returnList.addAll(relationAtt);

			if (iAttrExpandOptions.includeXcadDrawings) {

				/*
				 * Get all Instance
				 */
				List<Map<String, Object>> instances = (List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.InstanceAttrs.name());

				/*
				 * Need the drawings of the first n levels products of the bom
				 * When n=0 (whole bom) no filtering is done.
				 */
				Set setOfLevelElements = null;
				// Builds the set of reference PIDs within the first iExpandLevel levels. It starts
				// with the root and, in each of iExpandLevel-1 passes, adds the isInstanceOf of
				// every instance whose isAggregatedBy is already in the set. New PIDs are added
				// only after a full scan, so each pass advances one level. Example: level 2 runs
				// one pass and adds the root's children; level 1 runs none and keeps only the
				// root.
				if (iExpandLevel > 0){
					setOfLevelElements = new HashSet<String>();
					setOfLevelElements.add(iPID);

					// setOfLevelElements[0] contains only the pid of the current selected node.
					// We need to compute then the setOfNodeToSearchChildren[1] which is the list of the pid of the children of the selected node.
					// ... etc (n-1) times
					for (int i = 1 ; i < iExpandLevel ; i++){
						List<String> nodeToAdd = new ArrayList<String>();
						for (Map<String, Object> instance : instances) {
							Map<String, Object> instancevalues = (Map<String, Object>)(instance.get("attributesValue"));

							if (null != instancevalues){

								// The parent of the instance belongs to the previous level of the bom
								if (setOfLevelElements.contains((String)instancevalues.get("isAggregatedBy"))){
									// From to is the product referenced by the instance
									String from = (String)instancevalues.get("isInstanceOf");
									nodeToAdd.add(from);
								}
							}
						}
						setOfLevelElements.addAll(nodeToAdd);
					}

				}

				/*
				 * Multiple products could have same reference, but in the bom many instances of this reference can appeared with different path.
				 * In this case, there are multiple references with same reference pid.
				 * We are interested by the reference to keep the relation between fatherNode "isAggregatedBy" and childNode "isInstanceOf",
				 * but we don't want to loop many time on the same references (single pid) to compute the drawings link to this reference,
				 * so I build the list "xcadProducts" for which I am sure then that all pid in the list will have different reference pid.
				 */
				List<String> xcadProducts = null;

				// Keeps only references in the level set whose PPRTYPE is PRODUCT and that carry
				// an XCADExtension.V_CADOrigin value. xcadProducts stays null when none qualify,
				// and that skips the query block entirely.
				for (Map<String, Object> reference : relationAtt) {
					Map<String, Object> referencevalues = (Map<String, Object>)(reference.get("attributesValue"));

					if (null != referencevalues) {
						String physicalid 	= (String)referencevalues.get("physicalid");

						if (null != setOfLevelElements && !setOfLevelElements.contains(physicalid))
							continue;

						String pprtype 		= (String)referencevalues.get("PPRTYPE");
						if (pprtype != null){
							if (pprtype.equals("PRODUCT")) {

								// Test if the product is XCAD product to find related drawings
								// We don't invoke API here to not loop many time in the relationAtt list.
								// If attribute is not null the product has be created from a Drawing (XCAD link)
								if(null != referencevalues.get("XCADExtension.V_CADOrigin")){
									// Build list of XCAD products for drawing search
									if(null == xcadProducts){
										xcadProducts = new ArrayList<String>();
									}

									xcadProducts.add(physicalid);
								}
							} else {
								context.println("Missing PPRTYPE key in XCAD Product reference attributes", XLogger.Level.DEBUG);
							}
						}
					} else {
						// The attributesValue key is not present in the reference
						context.println("Missing attributesValue key in reference", XLogger.Level.DEBUG);
					}
				}

				/*
				 * Finally run query for each vault
				 */
				if(null != xcadProducts){
					try{

						String relName = "XCADBaseDependency";
						List<String> fakeInstancePids = null;
						List<Map<String, Object>> FakeInstanceAttsList = null;

						// Add tenants
						List<String> vaults = DicoUtil.getVaultsForSearch(iContext, relName, true);

						context.println("Searching Drawings for XCAD products "+xcadProducts+" in vaults "+vaults, XLogger.Level.DEBUG);

						// Build where clause
						String whereClause = null;
						// Joins the product PIDs into one matchlist clause. Example: products P1
						// and P2 give to.physicalid matchlist 'P1,P2' ',' followed by the
						// CADDrawing link-type condition, where the second quoted comma is the
						// separator. The list is non-empty here, so whereClause is set on the
						// first iteration before the appends below.
						for (int i = 0 ; i < xcadProducts.size() ; i++){

							String productPid = xcadProducts.get(i);

							// Use a matchlist on to.physicalid
							if( i == 0 ){
								whereClause = "to.physicalid matchlist '"+productPid;
							}else{
								whereClause += ","+productPid;
							}
						}

						// Close match list and give the separator
								whereClause += "' ','";

						// get only XCAD Drawing links
								whereClause += " and attribute[XCADBaseDependency.V_CADLinkType] match 'CADDrawing'";

						context.println("whereClause : "+whereClause, XLogger.Level.DEBUG);

						// One relationship query runs per vault. As the select list records, each
						// row is an XCADBaseDependency link whose to side is the product and whose
						// from side is the drawing. The iterator is closed after each vault.
						for(String vault : vaults){

							RelationshipQuery relQuery = new RelationshipQuery();
							relQuery.setVaultPattern(vault);
							relQuery.setRelationshipType(relName);
							relQuery.setWhereExpression(whereClause);
							StringList strLstRelSel = new StringList();
							strLstRelSel.addElement("to.physicalid");          // Product
							strLstRelSel.addElement("from.physicalid");        // Drawing
							RelationshipQueryIterator queryResult = relQuery.getIterator(iContext.getContext(),strLstRelSel,(short)20);

							while(queryResult.hasNext()){
								RelationshipWithSelect relationShip = (RelationshipWithSelect) queryResult.next();
								String productObjPID = relationShip.getSelectData("to.physicalid"); 		// product
								String drawingObjPID = relationShip.getSelectData("from.physicalid"); 		// Drawing

								context.println("productObjPID: "+productObjPID, XLogger.Level.DEBUG);
								context.println("drawingObjPID: "+drawingObjPID, XLogger.Level.DEBUG);

								// Both lists are created together on the first row, so a non-null
								// fakeInstancePids later means FakeInstanceAttsList is set too.
								if (null == fakeInstancePids) {
									fakeInstancePids = new ArrayList<String>();
									FakeInstanceAttsList = new ArrayList<Map<String, Object>>();
								}

								fakeInstancePids.add(drawingObjPID);
								// Synthetic instance map shaped like the instance attribute maps:
								// isAggregatedBy points at the product and isInstanceOf at the
								// drawing. Its PID is built as Drawing|product|drawing, for
								// example Drawing|P1|D7, so it differs for each product and
								// drawing pair; TreeOrder is fixed at 0.
								Map<String, Object> lwcAtts = new HashMap<String, Object>();
								lwcAtts.put("isAggregatedBy", productObjPID);
								lwcAtts.put("isInstanceOf", drawingObjPID);
								lwcAtts.put("type", "FakeInstanceOfDrawing");
								String fakeInstanceInstPID = "Drawing|"+productObjPID+"|"+drawingObjPID;
								lwcAtts.put("physicalid", fakeInstanceInstPID);
								lwcAtts.put("PID", fakeInstanceInstPID);
								lwcAtts.put("TreeOrder", "0");
								Map<String, Object> m = new HashMap<String, Object>();
								m.put("attributesValue", lwcAtts);
								FakeInstanceAttsList.add(m);
							}
							queryResult.close();
						}

						if(null != fakeInstancePids){

							List<Map<String, Object>> FakeRefsAttsList = null;

							// Fetch attributes for fakeInstancePids
							List<INavBus> navBusObjectsDrawings = (List<INavBus>) (List) NavBusUtil.getListOfNavBusObjectsFromPIDs(iContext, fakeInstancePids);
							FakeRefsAttsList = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, navBusObjectsDrawings, null);

							// Drawing reference maps go before the synthetic instances, keeping
							// the references-then-instances order of the list.
							returnList.addAll(FakeRefsAttsList);
							returnList.addAll(FakeInstanceAttsList);
						}
					}catch(Exception e){
						ExceptionUtil.printException(e, context, "Exception in XCAD Drawings query");
					}
				}
			}
		}

		// instance
		configElemAtt = (List<Map<String, Object>>)expandADKAndFetchAttsHelperResult.get(ExpandResults.InstanceAttrs.name());
		// Instance maps are always appended last; this method never reads includeInstsAttrs.
		returnList.addAll(configElemAtt);

		return returnList;
	}

	/**
	 * expand given refPid and fetch the attributes of its instances and references
	 *
	 * @param iContext: WebServiceContext
	 * @param iPID     : refPid to expand
	 * @param expandProfile: profile filter to send to expand
	 * @return Map<String, Object> this Map contains the following objects mapped to specific keys
	 * 			- ExpandedTreeResult at key ExpandResults.ExpandedTreeResult.name()
	 * 			- ReferenceAtts at key ExpandResults.ReferenceAtts.name()
	 * 			- InstanceAttrs at key ExpandResults.InstanceAttrs.name()
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> expandADKAndFetchAttsHelper(WebServiceContext iContext, String iPID, IExpandProfile expandProfile, AttributeExpandOptions iAttrExpandOptions) throws Exception {
		// Runs the expand once and derives both attribute lists from it. The returned map is keyed
		// by ExpandResults names, and ReferenceAtts is present only when includeRefsAttrs is true.
		Map<String, Object> returnObj = new HashMap<>();

		// get attributes
		LogContext context = iContext.getLogContext();
		context.printlnDebug("Entering expandADKAndFetchAtts for refPID... " + iPID);

		long timeStart = System.nanoTime();
		final INavBusTree result = expandADK(iContext, iPID, expandProfile);
		List<INavBus> objectsINavBusList = new ArrayList<>();
		ArrayList<INavBus> connectionsINavBusList = new ArrayList<>();
		List<String> connectionPIDs = new ArrayList<>();


		// Add the expanded reference itself
		INavBusObject objINavBus = NavBusUtil.getNavBusObjectFromPID(iContext, iPID);
		objectsINavBusList.add(objINavBus);

		extractInfoFromExpandResult(result, null, connectionPIDs, objectsINavBusList, connectionsINavBusList);

		// Instance attributes come from the connections in walk order; the sort below is what puts
		// them in tree order.
		final List<Map<String, Object>> configElemAtt = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, connectionsINavBusList, null);

		if (iAttrExpandOptions.ordered) {

			// for core type 7, fall back on TreeOrder when V_TreeOrder is missing
			if (DicoUtil.getCoreType(iContext, NavBusUtil.getOxid(objINavBus).getType()) == DicoUtil.CLASS) {
				for (int i = 0; i < configElemAtt.size(); i++) {
					Map<String, String> attributesValues = ((Map<String, String>)configElemAtt.get(i).get("attributesValue"));
					if (null == attributesValues.get("V_TreeOrder")) {
						attributesValues.put("V_TreeOrder", attributesValues.get("TreeOrder"));
					}
				}
			}

			// Sorts in place, and maps without a parsable V_TreeOrder come first.
			Collections.sort(configElemAtt, OrderedAttributesComparator.instance);

		}

		returnObj.put(ExpandResults.ExpandedTreeResult.name(), result);
		returnObj.put(ExpandResults.InstanceAttrs.name(), configElemAtt);

		if (iAttrExpandOptions.includeRefsAttrs) {
			// Objects repeat when several connections lead to the same reference, so they are
			// deduplicated by PID before the fetch. This is the only attribute call here that
			// receives the full options object.
			List<Map<String, Object>> referenceAtt = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, removeDuplicatesFromNavBusList(objectsINavBusList), null, iAttrExpandOptions);
			returnObj.put(ExpandResults.ReferenceAtts.name(), referenceAtt);
		}
		long timeend = System.nanoTime();
		context.logTimeReqdForOperation("InstanceNavUtilLWC.expandADKAndFetchAtts for refPID: " + iPID, timeStart, timeend);

		return returnObj;
	}

	/**
	 * Keeps the first object seen for each PID and preserves list order, so the root, which the
	 * helper adds first, stays at the front.
	 */
	private static List<INavBus> removeDuplicatesFromNavBusList(List<INavBus> list) {

		List<INavBus> result = new ArrayList<> (list.size());
		Set<String> PIDSet = new HashSet<String> ();

		for (INavBus o : list) {
			if (PIDSet.add (NavBusUtil.getPIDFromNavBus(o))) {
				result.add (o);
			}
		}
		return result;
	}


	/**
	 * Return 8 elements from iPID:
	 * - the descendant reference PIDs
	 * - the instance (connection) PIDs
	 * - the from PIDs and the to PIDs of the ordered connections
	 * - the reference types and the instance types
	 * - the reference attributes and the instance attributes (empty unless requested)
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> getDescendantsForLightExpand(WebServiceContext iContext, String iPID, int iExpandLevel, boolean withRefs, boolean withAttributes, String iConfigFilter) throws Exception {

		LogContext context = iContext.getLogContext();
		context.println("Entering InstanceNavUtilLWC.getDescendantsForLightExpand for iPID... " + iPID);

        // A root type with no profile returns an empty list rather than the eight-element list, so
        // callers must check the size before indexing.
        IExpandProfile expandProfile = getExpandProfile(iContext, iPID, iExpandLevel, iConfigFilter, "", "");
        if (expandProfile == null) {
        	return new ArrayList<Object>();
        }
		INavBusTree expandResult = expandADK(iContext, iPID, expandProfile);
		List<String> descendantRefPIDs = new ArrayList<>();
		List<String> instancePIDs = new ArrayList<>();
		List<INavBus> objectsINavBusList = new ArrayList<>();
		List<INavBus> descendantsConnections = new ArrayList<>();

		// Descendants references, connections and their PIDs extraction
		extractInfoFromExpandResult(expandResult, descendantRefPIDs, instancePIDs, objectsINavBusList, descendantsConnections);

		// Instance ordering
		context.println("..instancePIDs="+instancePIDs);
		// Tree orders are fetched for all connection PIDs in one call. The loop below pairs
		// instancePIDs.get(i) with descendantsConnections.get(i), which holds because
		// extractInfoFromExpandResult appends to both lists in the same step.
		Map<String, Map<String, String>> tmpInstAttrList = null;
		List<String> ordinalAttList = new ArrayList<String>();
		ordinalAttList.add("attribute[PLMInstance.V_TreeOrder]");
		tmpInstAttrList = AttributesUtilLWC.getInstAttributeValues_ByADK(iContext, instancePIDs, ordinalAttList);
		List<Map<Double, INavBus>> treeOrderList = new ArrayList<>();

        // Get TreeOrder for each connection, store <TreeOrder, connection> in a map
		for(int i = 0; i < instancePIDs.size(); i++) {

			Double treeOrder;
			// Only connections with an attribute entry and a V_TreeOrder key go into
			// treeOrderList; others are skipped. After the rebuild below, descendantsConnections
			// may therefore be shorter than instancePIDs, and instancePIDs keeps walk order. A
			// non-numeric V_TreeOrder throws from Double.valueOf.
			if(tmpInstAttrList.containsKey(instancePIDs.get(i))==true) {

			Map<String, String> instAttrMap = tmpInstAttrList.get(instancePIDs.get(i));
			if(instAttrMap.containsKey("V_TreeOrder"))
			{
				treeOrder = Double.valueOf(instAttrMap.get("V_TreeOrder"));
				// put treeOrder & connection in the map
				Map<Double, INavBus> orderedNavBusMap = new HashMap<>();
				orderedNavBusMap.put(treeOrder, descendantsConnections.get(i));
				treeOrderList.add(orderedNavBusMap);
			}

			}
		}

        // Sort TreeOrder map<> (based on its key, which TreeOrder)
		context.println("end get V_TreeOrder");
        context.println("start sort");
		Collections.sort(treeOrderList, OrderedInstanceComparator.instance);
        context.println("end sort");
    	// The connection list is refilled in sorted order. The from/to PIDs, instance types and
    	// instance attributes below all follow this order, while descendantRefPIDs and refTypes
    	// keep walk order.
    	descendantsConnections.clear();
    	for (Map<Double, INavBus> navBusMap: treeOrderList) {
    		descendantsConnections.add(navBusMap.get(navBusMap.keySet().stream().findFirst().get()));
    	}

		List fromToPids = NavBusUtil.getFromToPIDsFromListOfNavBusConnections(descendantsConnections, false, false);
		List refTypes = NavBusUtil.getTypesFromNavBus(objectsINavBusList);
		List instTypes = NavBusUtil.getTypesFromNavBus(descendantsConnections);

		List<Map<String,Object>> refAttList = new ArrayList<>();
		List<Map<String,Object>> instAttList = new ArrayList<>();
		// Instance attributes need only withAttributes, while reference attributes need both
		// withAttributes and withRefs. withRefs alone therefore leaves both attribute lists empty.
		// Each fetched list is passed through prepareAttributesForPublicResponseBulk before it is
		// returned.
		if (withAttributes) {
			instAttList = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, descendantsConnections, null);
			AttributesUtilLWC.prepareAttributesForPublicResponseBulk(iContext, context, instAttList);
		}

		if (withAttributes && withRefs) {
			refAttList = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, objectsINavBusList, null);
			AttributesUtilLWC.prepareAttributesForPublicResponseBulk(iContext, context, refAttList);
		}

		// Return a List of objects (list of PIDs, types and attributes)
		List<Object> returnObjectList = new ArrayList<>();
		returnObjectList.add(descendantRefPIDs);
		returnObjectList.add(instancePIDs);
		returnObjectList.add(fromToPids.get(0)); //from pids
		returnObjectList.add(fromToPids.get(1)); //to pids
		returnObjectList.add(refTypes); //reference classnames
		returnObjectList.add(instTypes); //instance classnames
		returnObjectList.add(refAttList);
		returnObjectList.add(instAttList);

		context.println("Leaving InstanceNavUtilLWC.getDescendantsForLightExpand");

		return returnObjectList;

	}

	/**
	 * This method load referenced to (direct where used) from given objINavBusList
	 * The reference may be buffered or not loaded on server.
	 *
	 * @param iContext: WebServiceContext
	 * @param objINavBusList: list reference NavBus Object
	 * @return WhereUsed relations information collected as INavBusConnection list
	 */
	private static List<List<INavBusConnection>> whereUsedADK (WebServiceContext iContext, List<INavBusObject> objINavBusList) throws WebApplicationException {

		// Returns one connection list per input object, at the input's index, holding the
		// connections that point at that object. A single input gets one direct whereUsed call
		// with the first relation class the dictionary lists for its type. Any exception is logged
		// and rethrown as a WebApplicationException, and exceptions of other types are wrapped in
		// one.
		LogContext context = iContext.getLogContext();
		context.println("Entering whereUsedADK (LWC) ...");

		List<List<INavBusConnection>> returnValue = new ArrayList<List<INavBusConnection>>();
		long timeStart = System.nanoTime();

		// call ADK expand to get where used
		try {
			Context ctx = iContext.getContext();
			IMdExpandBaseServices exp = MdExpandBaseServicesProvider.getMdExpandBaseServices();
			IPLMDictionaryPublicFactory filactory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dic = filactory.getDictionary();

			if(objINavBusList.size()==1){

				INavBusObject tmpNavBus = objINavBusList.get(0);

				IPLMDictionaryPublicRelationClassItf navBusRelation;
				String busValue;
				List<IPLMDictionaryPublicRelationClassItf> relationList;
				List<INavBusConnection> navBusConnectionsList;

				String busType  = NavBusUtil.getTypeFromNavBus(tmpNavBus);
				relationList = DicoUtil.getInstanceTypesFromRefType(iContext, busType);
				// Only the first relation is used. An empty list from the dictionary makes this
				// throw, which ends in the wrapped exception.
				navBusRelation = relationList.get(0); // There is only one Relation
				busValue= navBusRelation.getName();

				navBusConnectionsList = exp.whereUsed(ctx, tmpNavBus, dic.getRelationClass(ctx, busValue));
				returnValue.add(navBusConnectionsList);
			}
			else{

				List<INavBusObject> instanceNavBusList = new ArrayList<>();
				HashSet<String> distinctTypes = new HashSet <String>();
				List<String> sourceTypesList = new ArrayList<String>();
				Map<String,IPLMDictionaryPublicRelationClassItf> relationsMap = new HashMap<String,IPLMDictionaryPublicRelationClassItf>();

				// PIDs are taken in input order, so results keyed by object can be matched back to
				// their positions.
				List<String> PIDS = NavBusUtil.getPIDsFromListOfNavBus(objINavBusList);

				// initialisation de l'empty list returnValue
				for(int i = 0; i<objINavBusList.size(); i++) {
					// One empty list per input keeps the output the same length as the input, so
					// an object with no parents still has an empty list at its index.
					returnValue.add(new ArrayList<INavBusConnection>());
				}

				// prepare to call ADK expand by type
				for(int i=0; i<objINavBusList.size(); i++){

					IPLMDictionaryPublicRelationClassItf navBusRelation;

					// For each object and each relation class of its type, sourceTypesList and
					// instanceNavBusList record the pair at the same index. distinctTypes collects
					// the relation names, and relationsMap holds the class object for each name.
					String busType  = NavBusUtil.getTypeFromNavBus(objINavBusList.get(i));
					List<IPLMDictionaryPublicRelationClassItf> relations = DicoUtil.getInstanceTypesFromRefType(iContext, busType);

					for(int j=0; j<relations.size(); j++){
						navBusRelation = relations.get(j);
						String busValue= navBusRelation.getName();
						distinctTypes.add(busValue);
						instanceNavBusList.add(objINavBusList.get(i));
						relationsMap.put(busValue,relations.get(j));
						sourceTypesList.add(busValue);
					}
				}

				// call expand by type
				Iterator<String> typeIt= distinctTypes.iterator();

				// One getConnectionsTo call per distinct relation name covers every object that
				// relation applies to. Example: inputs A and B of a type with relation R1, and C
				// of a type with R2, give two calls, [A,B] with R1 and [C] with R2. An object
				// whose type lists several relations is queried once per relation, and its results
				// are merged.
				while(typeIt.hasNext()){
					String tmpRelName = typeIt.next();
					List<INavBusObject> tmpList = new ArrayList<INavBusObject>();

					for(int i =0; i<sourceTypesList.size(); i++){
						if(sourceTypesList.get(i).equals(tmpRelName)){
							tmpList.add(instanceNavBusList.get(i));
						}
					}

					if(relationsMap.containsKey(tmpRelName)){
						Map<INavBusObject, List<INavBusConnection>> lstNavBusConnectionsMap = exp.getConnectionsTo(ctx, tmpList, relationsMap.get(tmpRelName));
						Set<String> processedPIDs = new HashSet<>();

						// for expanded results, we have to find which is the result to which the parent instance is linked
						for(Map.Entry<INavBusObject,List<INavBusConnection>> entry : lstNavBusConnectionsMap.entrySet()) {
							String tmpPID = NavBusUtil.getPIDFromNavBus(entry.getKey());
							// Stops a second map key with the same PID from adding its connections
							// again within this relation.
							if (!processedPIDs.add(tmpPID)) continue;
							List<INavBusConnection> value = entry.getValue();

							// Every input position holding this PID receives the connections, so a
							// PID given twice gets the same connections at both indexes.
							for(int i = 0; i< PIDS.size(); i++) {
								if(PIDS.get(i).equals(tmpPID)) {
									returnValue.get(i).addAll(value);
								}
							}
						}

					}
				}

			}

		} catch (Exception e) {
			context.println("exception in InstanceNavUtilLWC.whereUsedADK (LWC) " + e);
			throw (e instanceof WebApplicationException) ? (WebApplicationException) e : new WebApplicationException(e);
		}

		long timeEnd = System.nanoTime();
		context.logTimeReqdForOperation("InstanceNavUtilLWC.whereUsed Modeler API: ", timeStart, timeEnd);
		context.println("Leaving InstanceNavUtilLWC.whereUsedADK (LWC) ");


		return returnValue;
	}

	/**
	 * This method load referenced to (direct where used) from its reference pid
	 * The reference may be buffered or not loaded on server.
	 *
	 * @param iContext: WebServiceContext
	 * @param iActivityPIDsList: reference PIDs list
	 * @return WhereUsed relations information collected as INavBusConnection list
	 */
	public static List<List<INavBusConnection>> whereUsedInternal(WebServiceContext iContext, List iActivityPIDsList) throws Exception {
		// Resolves the PIDs to navigation objects and returns whereUsedADK's per-input lists in
		// input order.
		List<INavBusObject> navObjects = NavBusUtil.getListOfNavBusObjectsFromPIDs(iContext, iActivityPIDsList);
		List<List<INavBusConnection>> whereUsedList = whereUsedADK(iContext, navObjects);
		return whereUsedList;
	}


	private static List<INavBusConnection> whereUsedInternal(WebServiceContext iContext, String iActivityPID) throws Exception {
		// Single-PID form used by whereUsedFromInternal.
		INavBusObject objINavBus = NavBusUtil.getNavBusObjectFromPID(iContext, iActivityPID);
		return whereUsedInternal (iContext, objINavBus);
	}


	static List<INavBusConnection> whereUsedInternal (WebServiceContext iContext, INavBusObject objINavBus) throws Exception {
		// A one-element list sends whereUsedADK down its single-object branch, and that one list
		// is returned.
		return whereUsedADK(iContext, Arrays.asList(objINavBus)).get(0);
	}


	/**
	 * Builds one JSON map per input PID, with "instances" and, when requested, "references"
	 * describing the objects that use it. The i-th map reads isInstanceOf from iActivityPIDsList
	 * at index i, relying on whereUsedInternal returning one list per input in input order. With
	 * singleInput, only the last map built is serialized, which is the only map when one PID is
	 * given.
	 */
	public static Response whereUsedBulk(WebServiceContext iContext, List iActivityPIDsList, boolean withRefs, boolean withAtts, boolean singleInput) throws Exception {

		LogContext context = iContext.getLogContext();
		context.println("Entering InstanceNavUtilLWC.whereUsedBulk...");
		context.println("PIDs: " + iActivityPIDsList);
		context.println("withRef: " + withRefs);
		context.println("withAtt: " + withAtts);
		context.println("single: " + singleInput);

		Response response;
		List<List<INavBusConnection>> whereUsedFromIntervalList = null;
		List<Map<String, Object>> whereUsedInstanceFinalList = null;
		List<Map<String, Object>> whereUsedReferenceFinalList = null;
		List<Map<String, Object>> whereUsedFinalList = new ArrayList<>();
		Map<String, Object> whereUsedMap = new HashMap<>();

		List<INavBusConnection> navConnectionList = null;
		List<INavBusObject> navBusObjectList = null;
		List<String> WhereUsedReferencePIDs = null;
		List<String> WhereUsedInstancePIDs = null;
		List<String> referenceTypes = null;
		List<String> instanceTypes = null;

		try {


			// Call Internal Where Used Service
			whereUsedFromIntervalList = whereUsedInternal(iContext, iActivityPIDsList);
			context.println("number of connections from whereUsedInternal=" + whereUsedFromIntervalList.size());

			for (int i = 0; i < whereUsedFromIntervalList.size(); i++) {
				navConnectionList = whereUsedFromIntervalList.get(i);
				context.println("navConnectionList:size: " + navConnectionList.size());
				// An input with no users still gets both keys, each with an empty list.
				if (navConnectionList.size() == 0) {
					// create an empty object
					whereUsedMap = new HashMap<>();
					whereUsedMap.put("instances", new ArrayList<>());
					whereUsedMap.put("references", new ArrayList<>());
				} else {
					// The parent objects are the from side of each connection. The PID, type and
					// object lists are positional, so index j in each describes the same
					// connection.
					navBusObjectList = (List<INavBusObject>) (List) NavBusUtil.getFromNavBusObjectsFromNavBusConnections(navConnectionList);
					context.println("navBusObjectList: " + navBusObjectList.size());
					// create PID lists for connections
					WhereUsedInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(navConnectionList);
					// and for objects
					WhereUsedReferencePIDs = NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList);
					instanceTypes = NavBusUtil.getTypesFromNavBusConnection(navConnectionList);
					referenceTypes = NavBusUtil.getTypesFromNavBus((List<INavBus>) (List) navBusObjectList);

					context.println("   >>> WhereUsedInstancePIDs=" + WhereUsedInstancePIDs);
					context.println("   >>> WhereUsedReferencePIDs=" + WhereUsedReferencePIDs);
					context.println("   >>> referenceTypes=" + referenceTypes);
					context.println("   >>> instanceTypes=" + instanceTypes);

					whereUsedMap = new HashMap<>();
					// handle attributes for instances
					if (withAtts) {
						// With attributes, the instance maps come from the bulk fetch and
						// public-response preparation instead of the hand-built maps below.
						whereUsedInstanceFinalList = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, (List<INavBus>) (List) navConnectionList, null);
						AttributesUtilLWC.prepareAttributesForPublicResponseBulk(iContext, context, whereUsedInstanceFinalList);
						whereUsedMap.put("instances", whereUsedInstanceFinalList);
					} else {
						whereUsedInstanceFinalList = new ArrayList<>();
						// Hand-built maps hold physicalid, type, isInstanceOf and isAggregatedBy.
						// type and isAggregatedBy are added only when their lists reach index j,
						// so a shorter list leaves those keys out instead of throwing.
						for (int j = 0; j < WhereUsedInstancePIDs.size(); j++) {
							Map<String, Object> interMap = new HashMap<>();
							interMap.put("physicalid", WhereUsedInstancePIDs.get(j));
							if (instanceTypes.size() > j) {
								interMap.put("type", instanceTypes.get(j));
							}
							interMap.put("isInstanceOf", iActivityPIDsList.get(i));
							if (WhereUsedReferencePIDs.size() > j) {
								interMap.put("isAggregatedBy", WhereUsedReferencePIDs.get(j));
							}
							whereUsedInstanceFinalList.add(interMap);
						}
						whereUsedMap.put("instances", whereUsedInstanceFinalList);
					}
					// handle references
					if (!withAtts && withRefs) {
						// Without attributes, references carry only physicalid and type, and the
						// key is omitted when the list is empty. With both flags, full attribute
						// maps are used. With withAtts but not withRefs, no references key is
						// written.
						whereUsedReferenceFinalList = new ArrayList<>();
						for (int j = 0; j < WhereUsedReferencePIDs.size(); j++) {
							Map<String, Object> interMap = new HashMap<>();
							interMap.put("physicalid", WhereUsedReferencePIDs.get(j));
							if (referenceTypes.size() > j) {
								interMap.put("type", referenceTypes.get(j));
							}
							whereUsedReferenceFinalList.add(interMap);
						}
						if (whereUsedReferenceFinalList.size() > 0) {
							whereUsedMap.put("references", whereUsedReferenceFinalList);
						}
					} else if (withAtts && withRefs) {
						whereUsedReferenceFinalList = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, (List<INavBus>) (List) navBusObjectList, null);
						AttributesUtilLWC.prepareAttributesForPublicResponseBulk(iContext, context, whereUsedReferenceFinalList);
						whereUsedMap.put("references", whereUsedReferenceFinalList);
					}
				}
				whereUsedFinalList.add(whereUsedMap);
			}

			// Construct Response depending on mode
			if (singleInput)
				response = Response.ok(JsonUtil.convertToJsonString(whereUsedMap)).build();
			else
				response = Response.ok(JsonUtil.convertToJsonString(whereUsedFinalList)).build();


		} catch (WebApplicationException webapplicationexception) {
			context.println("   >>> WebApplicationException <<<");
			// Both failure branches answer with status 401 and a JSON body holding a failed
			// message; here the message is the string form of the exception's Response.
			response = Response.status(401).entity("{\"failed\":\"" + webapplicationexception.getResponse() + "\"}").build();
		}

		catch (Exception exception) {
			context.println("   >>> Exception <<<" + ExceptionUtil.printException(exception, iContext.getLogContext()));
			// The CommonWebException class name is removed from the exception text before it goes
			// into the body, and only this branch sets the JSON media type.
			response = Response.status(401).entity("{\"failed\":\""+ exception.toString().replaceAll("com.lanvebex.platform.model.CommonWebException", "") +"\"}").type(MediaType.APPLICATION_JSON) .build();
		} finally {
			// Close Session if Authentic
			AuthenticateUtilLWC.closeSession(iContext);
		}


		context.println("Leaving InstanceNavUtilLWC.whereUsedBulk");
		return response;
	}

	/**
	 * Single-PID form of whereUsedBulk with singleInput true, so the response is one map rather
	 * than a one-element array.
	 */
	public static Response whereUsed(WebServiceContext iContext, String iActivityPID, boolean withRefs, boolean withAtts) throws Exception {

		LogContext context = iContext.getLogContext();
		context.println("Entering InstanceNavUtilLWC.whereUsed...");

		Response response;
		List<String> instanceList = new ArrayList<>();
		instanceList.add(iActivityPID);

		context.println("Leaving InstanceNavUtilLWC.whereUsed");
		response = whereUsedBulk(iContext, instanceList, withRefs, withAtts, true);
		return response;
	}

	/**
	 * Returns all immediate whereUsed relations (references and instances) and their attributes. This method does not return the nested whereUsed
	 * relations.
	 *
	 */
	public static Response whereUsedFrom(WebServiceContext iContext, String iActivityPID) {

		// Returns as JSON the instance attribute maps, followed by the parent reference attribute
		// maps, for the direct users of one PID. A WebApplicationException keeps its own response;
		// other exceptions give 401 with the message in a failed body.
		LogContext context = iContext.getLogContext();
		context.println("Entering InstanceNavUtilLWC.whereUsedFrom...");
		context.println("PID: " + iActivityPID);

		List<Map<String, Object>> whereUsedFromFinalList = new ArrayList<>();
		Response response;

		// The check runs before the try, so if it throws, the exception leaves the method without
		// the catch blocks or the session close.
		ExceptionUtil.checkInput(iContext, "iPID", iActivityPID);
		try {
			whereUsedFromFinalList = whereUsedFromInternal(iContext, iActivityPID);

			String resultsJsonString = JsonUtil.convertToJsonString(whereUsedFromFinalList);
			response = Response.ok(resultsJsonString).build();
		} catch (WebApplicationException webapplicationexception) {
			context.println("   >>> WebApplicationException <<<");
			response = webapplicationexception.getResponse();
		}

		catch (Exception exception) {
			context.println("   >>> Exception <<<" + exception.getMessage());
			response = Response.status(401).entity("{\"failed\":\"" + exception.getMessage() + "\"}").build();
		} finally {

			// Close Session if Authentic
			AuthenticateUtilLWC.closeSession(iContext);
		}

		context.println("Leaving InstanceNavUtilLWC.whereUsedFrom");

		return response;
	}

	/**
	 * Unlike whereUsedBulk, attributes are returned as fetched, without
	 * prepareAttributesForPublicResponseBulk. Both kinds share one flat list: all connection maps
	 * first, then all parent object maps. An object with no users gives an empty list.
	 */
	public static List whereUsedFromInternal(WebServiceContext iContext, String iActivityPID) throws Exception {

		LogContext context = iContext.getLogContext();
		List<INavBusConnection> navConnectionList;
		List<Map<String, Object>> whereUsedFromFinalList = new ArrayList<>();

		List<String> WhereUsedReferencePIDs = null;
		List<String> WhereUsedInstancePIDs = null;

		navConnectionList = whereUsedInternal(iContext, iActivityPID);
		context.println("navConnectionList: " + navConnectionList.size());

		if (navConnectionList.size() > 0) {

			List<INavBusObject> navBusObjectList = (List<INavBusObject>) (List) NavBusUtil.getFromNavBusObjectsFromNavBusConnections(navConnectionList);
			context.println("navBusObjectList: " + navBusObjectList.size());
			// Handle attributes
			// create PID list for connections

			WhereUsedInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(navConnectionList);
			WhereUsedReferencePIDs = NavBusUtil.getPIDsFromListOfNavBus(navBusObjectList);

			context.println("   >>> WhereUsedInstancePIDs=" + WhereUsedInstancePIDs);
			context.println("   >>> WhereUsedReferencePIDs=" + WhereUsedReferencePIDs);

			whereUsedFromFinalList.addAll(AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, (List<INavBus>) (List) navConnectionList, null));
			whereUsedFromFinalList.addAll(AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, (List<INavBus>) (List) navBusObjectList, null));
		}

		return whereUsedFromFinalList;
	}

	/**
	 * This method transform path information collected as map into an array of map
	 *
	 * @param iContext: WebServiceContext
	 * @param context: LogContext
	 * @param pathList: array of path string
	 * @return array of path object containing list of PIDs for relation and instance
	 */
	private static List prepareOccurrenceResponse(WebServiceContext iContext, LogContext context, List<List<List<INavBusConnection>>> pathList) throws Exception {

		// For each request entry, builds a map with "path", holding each path's connection PIDs in
		// order, and "instances", holding the matching attribute maps from one bulk fetch per
		// path, prepared for the public response. Index k in both lists refers to the same path.
		List<Object> occurrenceList = new ArrayList<>();

		// Now, prepare output: fetch attributes for every items of the path
		context.println("Entering InstanceNavUtilLWC.prepareOccurrenceResponse...");

		for (int i = 0; i < pathList.size(); i++) {

		  List<List<INavBusConnection>> referencePathList = pathList.get(i);
		  List<List<String>> paths = new ArrayList<>();
		  List<List<Map<String, Object>>> attributesPathList = new ArrayList<>();

		  for (int indexPath = 0; indexPath < referencePathList.size(); indexPath++) {

		    List<INavBusConnection> path = referencePathList.get(indexPath);
		    List<String> pathPIDs =  new ArrayList<>();
		    for (int indexConnection = 0; indexConnection < path.size(); indexConnection++) {
		      INavBusConnection connection = path.get(indexConnection);
		      String PID = NavBusUtil.getPIDFromNavBus(connection);
		      pathPIDs.add(PID);
		    }

		    // newPathList and newConnectionPathList are element-by-element copies of pathPIDs and
		    // path, so the response lists are separate list objects from the inputs.
		    List<String> newPathList = new ArrayList<>();

		    for (int indexPID = 0; indexPID < pathPIDs.size(); indexPID++) {
		      newPathList.add(pathPIDs.get(indexPID));
		    }

		    paths.add(newPathList);

		    // create a list of INavBusConnection for AttributesUtilLWC.getAttributesByINavBus_bulk
		    List<INavBusConnection> newConnectionPathList = new ArrayList<>();

		    for (int indexPID = 0; indexPID < pathPIDs.size(); indexPID++) {
		      newConnectionPathList.add(path.get(indexPID));
		    }

		    List<Map<String, Object>> attributesConfigElem = AttributesUtilLWC.getAttributesByINavBus_bulk(iContext, (List<INavBus>) (List) newConnectionPathList, null);
		    AttributesUtilLWC.prepareAttributesForPublicResponseBulk(iContext, context, attributesConfigElem);

		    attributesPathList.add(attributesConfigElem);
		  }

		  Map<String, Object> currentOccurrence = new HashMap<>();
		  currentOccurrence.put("path", paths);
		  currentOccurrence.put("instances", attributesPathList);

		  occurrenceList.add(currentOccurrence);
		}

		context.println("Leaving InstanceNavUtilLWC.prepareOccurrenceResponse...");
		return occurrenceList;
	}

	/**
	 * Tells whether a flat index is the last element of one of the groups whose sizes are listed,
	 * by comparing index+1 with the running sum of sizes. Example: sizes [3,2] give sums 3 and 5,
	 * so indexes 2 and 4 return true and 0, 1 and 3 return false.
	 */
	private static boolean isLastReferenceOfOccurence(LogContext context, int currentIndex, ArrayList<Integer> occurenceCountPerReferenceList) throws Exception {
		boolean returnValue = false;
		int countSoFar = 0;

		for(int i=0; i<occurenceCountPerReferenceList.size(); i++){
			countSoFar += occurenceCountPerReferenceList.get(i);
			if(currentIndex+1 == countSoFar){
				returnValue = true;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Prunes the where-used lists in place. Entry i keeps only connections whose parent object has
	 * the PID at position i+1 of the flat list, which is the next element of the same group. An
	 * entry that ends its group, and the very last entry, get an empty list because nothing is
	 * kept for them. Example: group [C, B, A] keeps for C only connections from B, for B only
	 * those from A, and empties A's list.
	 */
	private static void removeOutOfScopeRelationsForOccurrencePath(WebServiceContext iContext, LogContext context, List<String> referencePIDs, List<List<INavBusConnection>> whereUsedList,
			ArrayList<Integer> occurenceCountPerReferenceList) throws Exception {
		context.println("Entering InstanceNavUtilLWC.removeOutOfScopeRelationsForOccurrencePath...");

		int counter = 0;

		for (int i = 0; i < whereUsedList.size(); i++) {

			boolean isLastReferenceOfOccurence = isLastReferenceOfOccurence(context, i, occurenceCountPerReferenceList);
			List<INavBusConnection> connections = whereUsedList.get(i);

			List<INavBusConnection> relationsToKeep =  new ArrayList<>();

			// Parent PIDs are read in connection order, so PIDs.get(j) belongs to
			// connections.get(j).
			List<INavBusObject> objectsList = (List<INavBusObject>) (List) NavBusUtil.getFromNavBusObjectsFromNavBusConnections(connections);
			List<String> PIDs = NavBusUtil.getPIDsFromListOfNavBus(objectsList);

			for (int j = 0; j < PIDs.size(); j++) {
				String referencePID = PIDs.get(j);

				if (!isLastReferenceOfOccurence && (i+1) < referencePIDs.size()) {
					if ((referencePIDs.get(i+1)).equals(referencePID)) {
						relationsToKeep.add(connections.get(j));
					} else {
						// delete this relation
						counter++;
					}
				}
			}

			//set the relations to keep
			whereUsedList.set(i, relationsToKeep);

		}

		context.println("Leaving InstanceNavUtilLWC.removeOutOfScopeRelationsForOccurrencePath...");
		// The logged count covers only connections dropped by the PID test, not the lists emptied
		// because they end a group.
		context.println("numberOfRemovedConnections=" + counter);

	}

	/**
	 * Cuts the flat per-PID result lists back into the request's shape by walking a running
	 * counter over iResults. Example: groups of sizes 3 and 2 take results 0 to 2 for the first
	 * and 3 to 4 for the second. iResults must hold at least as many lists as the groups' total
	 * size.
	 */
	private static List splitWhereUsedResults(LogContext context, List<Object> iReferencePIDS, List<List<INavBusConnection>> iResults) throws Exception {
		List<List<List<INavBusConnection>>> parsedResults = new ArrayList<List<List<INavBusConnection>>>();

		context.println("Entering InstanceNavUtilLWC.splitWhereUsedResults...");

		int counter = 0;

		for (int i = 0; i < iReferencePIDS.size(); i++) {
			List<List<INavBusConnection>> relations = new ArrayList<List<INavBusConnection>>();
			List<String> PIDs = (List<String>)(iReferencePIDS.get(i));

			for (int j = 0; j < PIDs.size(); j++) {

				// retrieve the number of relations
				List<INavBusConnection> linkedRelations = iResults.get(counter);
				counter++;

				relations.add(linkedRelations);
			}

			parsedResults.add(relations);
		}

		context.println("Leaving InstanceNavUtilLWC.splitWhereUsedResults...");

		return parsedResults;
	}

	// does not modify the given list (copies it instead of using Collections.reverse on it)
	private static <T> List<T> reverseList(List<T> lst) {
		List<T> interList = new ArrayList<T>(lst);
		Collections.reverse(interList);

		return interList;
	}

	/**
	 * This method load occurrence of references
	 *
	 * @param iContext: WebServiceContext
	 * @param context: LogContext
	 * @param referencePIDS: array of array of path string
	 * @return array of occurrence
	 * @throws Exception
	 */
	public static List getOccurenceBulk(WebServiceContext iContext, LogContext context, List<Object> referencePIDS) throws Exception {

		// Turns each request entry, a list of PIDs in which each element's where-used parent is
		// the next one, into the connection paths through them. All entries are flattened for one
		// bulk where-used call, and connections that leave the given chain are pruned. The results
		// are regrouped, and each entry's connections are combined level by level into
		// semicolon-joined PID strings. Those paths are then resolved and described.
		context.println("Entering InstanceNavUtilLWC.getOccurenceBulk...");

		// create one big array of instances pids
		// remember how many instances belongs to the coming reference, the list is sorted in reference order
		ArrayList<String> instancePIDs = new ArrayList<>();
		// Group sizes are kept so the pruning can find group ends and the split can cut the flat
		// list back.
		ArrayList<Integer> occurenceCountPerReferenceList = new ArrayList<>();
		for(int i=0; i<referencePIDS.size(); i++){
			List<String> refList = (List<String>) referencePIDS.get(i);
			occurenceCountPerReferenceList.add(refList.size());
			instancePIDs.addAll(refList);
		}

		context.println("number of references per occurrence request=" + occurenceCountPerReferenceList);

		// call where used
		List<List<INavBusConnection>> whereUsedList = whereUsedInternal(iContext, instancePIDs);
		context.println("number of connections from whereUsedInternal=" + whereUsedList.size());

		// as multiple instance of the same reference are added in a level, for the same reference we may have several instances of that reference (one following the path, the others not)
		// here, we are gonna remove those connections and keep only the one following the path
		removeOutOfScopeRelationsForOccurrencePath(iContext, context, instancePIDs, whereUsedList, occurenceCountPerReferenceList);

		// split whereUsed result
		List<List<List<INavBusConnection>>> splittedResult = splitWhereUsedResults(context, referencePIDS, whereUsedList);

		List<Object> processedPathListList = new ArrayList<>();

		// for each entry of the request
		for (int j = 0; j < splittedResult.size(); j++) {

			List<Object> currentPathtoProcess = (List<Object>) referencePIDS.get(j);
			List<List<INavBusConnection>> currentRelations = splittedResult.get(j);
			// Reversing puts the group's last element first. Its list was emptied by the pruning,
			// so index 0 adds nothing; index 1 holds the connections from the last element, and
			// higher indexes move toward the first element.
			List<List<INavBusConnection>> currentReversedRelations = reverseList(currentRelations);
			List<Object> reversedCurrentPathtoProcess = reverseList(currentPathtoProcess);

			// This loop only logs each element's PID together with its connection count.
			for (int i = 0; i < currentReversedRelations.size(); i++){
				List<INavBusConnection> relations = currentReversedRelations.get(i);
				Object referencePID = reversedCurrentPathtoProcess.get(i);

				context.println("...reference=" + referencePID + " number of connections=" + relations.size());

			}

			List<String> ourPath = new ArrayList<String>();
			ourPath.clear();
			context.println("  ..pathList="+ourPath);

			for (int i = 0; i < currentReversedRelations.size(); i++){

				List<INavBusConnection> childConnections = currentReversedRelations.get(i);
				List<INavBusObject> childObjects = (List<INavBusObject>) (List) NavBusUtil.getToNavBusObjectsFromNavBusConnections(childConnections);
				List<INavBusObject> parentObjects = (List<INavBusObject>) (List) NavBusUtil.getFromNavBusObjectsFromNavBusConnections(childConnections);

				List<String> childConnectionsPIDs = NavBusUtil.getPIDsFromListOfNavBus(childConnections);
				List<String> childObjectsPIDs = NavBusUtil.getPIDsFromListOfNavBus(childObjects);
				List<String> parentObjectsPIDs = NavBusUtil.getPIDsFromListOfNavBus(parentObjects);

				context.println("  ..whereUsedInstancePIDs      ="+childConnectionsPIDs);
				context.println("  ..whereUsedReferenceToPIDs   ="+childObjectsPIDs);
				context.println("  ..whereUsedReferenceFromPIDs ="+parentObjectsPIDs);

				// At index 1 each connection starts its own path string.
				if (i == 1) {
					// we should not copy N times the first reference but only once per path
					for (int index = 0; index < childConnections.size(); index++) {
						//we add the child connections to the path
						ourPath.add(childConnectionsPIDs.get(index));
					}
				} else if (i >= 2){
					// Each existing path is repeated once per connection, then the copies get the
					// connections appended in turn. Example: ourPath [X, Y] with connections A and
					// B becomes [X, X, Y, Y] and then [X;A, X;B, Y;A, Y;B]. A level with no
					// connections empties ourPath, since no copies are made.
					context.println("  ..pathList size="+ourPath.size());
					// since out of scope relations are deleted in removeOutOfScopeRelationsForOccurrencePath,
					// whereUsedReferenceToPIDs matches whereUsedReferenceFromPIDs of the previous iteration,
					// so we want to add all elements of childConnectionsPIDs to all elements of ourPath

					List<String> newProcessedPathList = new ArrayList<>();

					// in this loop we are copying X-times each element of ourPath in newProcessedPathList
					for (int index = 0; index < ourPath.size(); index++) {
						for (int index2 = 0; index2 < childConnections.size(); index2++) {
							newProcessedPathList.add(ourPath.get((index)));
						}
					}

					ourPath.clear();
					ourPath.addAll(new ArrayList<>(newProcessedPathList));
					// this for loop adds all elements of childConnectionsPIDs to ourpath
					// so if childConnectionsPIDs has 3 elements (A,B,C) it adds
					// to each of the already added elements in the ourPath (X) the corresponding element in childConnectionsPIDs
					// X;A, X;B, X;C

					for (int index = 0; index < ourPath.size(); index += childConnections.size()) {
						// The outer index moves by the connection count, so index+index2 stays
						// inside the block of copies of one original path.
						for (int index2= 0; index2 < childConnections.size(); index2++) {
							ourPath.set((index+index2), ourPath.get((index+index2)) + ";" + childConnectionsPIDs.get(index2));
						}
					}
				}

				context.println("  ..pathList="+ourPath);
			}

			// ourPath is created anew for each entry, so the list added here is not touched by the
			// next entry's clear calls.
			processedPathListList.add(ourPath);
		}

		context.println("  ..pathListList="+processedPathListList);

		// The semicolon-joined strings are resolved back to connection objects before attributes
		// are fetched.
		List<List<List<INavBusConnection>>> pathWithOrderList = pathToNavConnectionsList(iContext, context, processedPathListList);

		return prepareOccurrenceResponse(iContext, context, pathWithOrderList);
	}


	/**
	 * This method split the path into string array and collect the navigable connections related to each path segment.
	 *
	 * @param iContext: WebServiceContext
	 * @param context: LogContext
	 * @param paths: array of path string to translate
	 * @return for each input, the list of connections of each of its paths
	 */
	@SuppressWarnings("unchecked")
	public static List pathToNavConnectionsList(WebServiceContext iContext, LogContext context, List<Object> paths) throws Exception {


		// Splits every path string on semicolons and resolves the PIDs to connections, giving for
		// each input a list with one connection list per path. Example: paths ["A;B", "A;C"] give
		// [[A,B],[A,C]] as connection objects. navRefPathsList and navPathList are reused buffers,
		// which is why each is copied before being added and cleared afterwards.
		List navPathsList = new ArrayList<>();
		List<List<INavBusConnection>> navRefPathsList = new ArrayList<>();
		List<INavBusConnection> navPathList = new ArrayList<>();

		for (int j = 0; j < paths.size(); j++) {
			List<String> path = (List<String>) paths.get(j);
			for (int k = 0; k < path.size(); k++) {
				String path_element = path.get(k);
				// A string with no semicolon gives a one-element array, so a single-connection
				// path is handled the same way.
				String[] path_elements = path_element.split(";");
				ArrayList<String> pathElementList = new ArrayList<String>(Arrays.asList(path_elements));
				List<INavBusConnection> connections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(iContext, pathElementList);
				navPathList.addAll(connections);
				navRefPathsList.add(new ArrayList<INavBusConnection>(navPathList));
				navPathList.clear();
			}
			navPathsList.add(new ArrayList<List<INavBusConnection>>(navRefPathsList));
			navRefPathsList.clear();
		}

		return navPathsList;
	}

}
