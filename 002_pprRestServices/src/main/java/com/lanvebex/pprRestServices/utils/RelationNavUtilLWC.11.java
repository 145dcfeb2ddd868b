package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProductFlowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProductFlowLinkMngtProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility to fill up information required for Navigation wrappers and query arrays
 *
 **/
public class RelationNavUtilLWC {

	
	/**
	 * Builds one JSON-ready entry for an instance link that has no link object of its own. Its id
	 * is a composite "linkName|source|target" string, so the same pair of ends always gets the
	 * same id.
	 */
	static private void fillArrayConnsForInstLink_WithFakeLinkID_V2(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			INavBus source_INavBI, 	// the EXisting source accordingly to direction
			String linkName,
			INavBus target_INavBI) 	// the EXisting target accordingly to direction
		throws Exception {
		LogContext logContext = wsc.getLogContext();
		logContext.println("RelationNavUtilLWC::fillArrayConnsForInstLink_WithFakeLinkID_V2");

		if (source_INavBI == null || target_INavBI == null)
			return;
		
		// The source may be a whole cumulated path (a List) instead of a single object. Then its
		// PIDs are serialized as JSON inside the id.
		boolean bIsSrcList = source_INavBI instanceof List;
		
		String source_bi_type= "";
		String source_bi_full_type= "";
		String target_bi_type= "";
		String target_bi_full_type= "";
		String type_key = "", target_type_key = "";
		Map<String, Object> fromSideConnAtts, toSideConnAtts;
		String source_bi_pid = "", target_bi_pid = "";
		String key = "";
		Object pids;
		String ids = null;
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
			// Inverse navigation names end in "_inverse". The suffix is stripped so that both
			// directions report, and key on, the same link name.
			linkName = linkName.replace("_inverse", "");
		}
		
		// In reverse navigation the source is the "to" side. The attribute prefixes follow the
		// direction, not the argument order.
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, source_INavBI, type_key);
		INavBus tb = target_INavBI;
		logContext.printlnDebug("Debug : lastTargetInstance = " + tb);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, tb, target_type_key);
		if (bForward) {
			if (bIsSrcList) {
				pids = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				ids = JsonUtil.convertToJsonString((List) pids);
			} else {
				source_bi_pid = NavBusUtil.getPIDFromNavBus(source_INavBI);	// REMPOINTED FROM
				pids = source_bi_pid;
				ids = source_bi_pid;
			}
			target_bi_pid = NavBusUtil.getPIDFromNavBus(target_INavBI);		// REMPOINTED TO
			logContext.printlnDebug("Debug : toSide_PID = " + target_bi_pid);
			
			fromSideConnAtts.put(type_key + ".PID", pids);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			// Example: linkName "L", source PID "a", target PID "b" gives the id "L|a|b". A list
			// source puts its JSON array in the middle part instead.
			key = linkName + "|" + ids + "|" + target_bi_pid.toString();
		} else {
			if (bIsSrcList) {
				pids = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				ids = JsonUtil.convertToJsonString((List) pids);
			} else {
				source_bi_pid = NavBusUtil.getPIDFromNavBus(source_INavBI);			// REMPOINTED FROM
				pids = source_bi_pid;
				ids = source_bi_pid;
			}
			target_bi_pid = NavBusUtil.getPIDFromNavBus(target_INavBI);			// POINT TO
			logContext.printlnDebug("Debug : fromSide_PID = " + target_bi_pid);
			
			fromSideConnAtts.put(type_key + ".PID", pids);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			key = linkName + "|" + pids.toString() + "|" + ids;
		}
		
		// The source-side attributes are merged last, so on any shared key they overwrite the
		// target-side values.
		toSideConnAtts.putAll(fromSideConnAtts);
		// Internal callers get the id under "PID"; the public REST service gets it under
		// "physicalid".
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", key);
		} else {
			toSideConnAtts.put("physicalid", key);
			// Implement links are reported under their public type name
			if (linkName.equals("ProcessImplementLinkOcc")) {
				toSideConnAtts.put("type", "Implement");
			}
		}
		
		arr.add(toSideConnAtts);
		
		return;
	}

	/**
	 * Same as the V2 variant, but the target is a cumulated path. The id embeds the JSON array of
	 * every target PID, and the attributes come from the last element of that path.
	 */
	static private void fillArrayConnsForInstLink_WithFakeLinkID(WebServiceContext wsc, List<Object> arr,
		boolean bForward,
		Object source_INavBI, 	// the EXisting source accordingly to direction
		String linkName,
		List<INavBus> list_target) // start point where to look for the EXisting target accordingly to direction
	throws Exception {
		
	// An empty target path produces no entry; list_target.get(size - 1) needs at least one
	// element.
	if (source_INavBI == null || list_target == null || list_target.size() <= 0)
		return;
	
	boolean bIsSrcList = source_INavBI instanceof List;
		
		String type_key="", target_type_key ="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts;
		String key = "";
		Object source_biList_pid = null;
		List<String> target_bi_pid = null;
		String source_biList_pids = null, target_bi_pids = null;
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
			linkName = linkName.replace("_inverse", "");
		}
		
		INavBusConnection connectionToUse = null;
		if (bIsSrcList) {
			List srcList = (List) source_INavBI;
			// A list source is treated as a path of connections. Its last element is the one whose
			// attributes are read, so every element is expected to be an INavBusConnection.
			connectionToUse = (INavBusConnection) srcList.get(srcList.size()-1);
		} else {
			connectionToUse = (INavBusConnection) source_INavBI;
		}
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, connectionToUse, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, list_target.get(list_target.size() - 1), target_type_key);
		
		target_bi_pid = NavBusUtil.getPIDsFromListOfNavBus((List)list_target);
		target_bi_pids = JsonUtil.convertToJsonString(target_bi_pid);
		
		if (bForward) {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				source_biList_pids = JsonUtil.convertToJsonString((List) source_biList_pid);
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI);			// REMPOINTED FROM
				source_biList_pids = (String) source_biList_pid;
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			key = linkName + "|" + source_biList_pids + "|" + target_bi_pids;
		} else {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI);	// REMPOINTED FROM
				source_biList_pids = JsonUtil.convertToJsonString((List) source_biList_pid);
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI);		// REMPOINTED FROM
				source_biList_pids = (String) source_biList_pid;
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
			// In reverse navigation the target path is written first, so the id keeps a from|to
			// order.
			key = linkName + "|" + target_bi_pids  + "|" + source_biList_pids;
		}
		
		toSideConnAtts.putAll(fromSideConnAtts);
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", key);
		} else {
			toSideConnAtts.put("physicalid", key);
			// Implement links are reported under their public type name
			if (linkName.equals("ProcessImplementLinkOcc")) {
				toSideConnAtts.put("type", "Implement");
			}
		}
		
		arr.add(toSideConnAtts);
		
		return;
	}
	
	// Traduction of e.g. Allocation link into json
	// linkRep: the relation representant
	// source_bi and targetInstance: the 2 ends of it
	static private void fillArrayConnsForLink_WithLinkAtts(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			INavBus source_bi,
			INavBus linkRep,
			INavBus targetInstance)
		throws Exception {

		if (source_bi == null || targetInstance == null)
			return;
		
		String key="", key2="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts, linkRepAtts;
		String fromTo = "", type_key = "", target_type_key = "";
		String toSide_PID = "", fromSide_PID = "", linkPid = "";
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
		}
		
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, source_bi, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, targetInstance, target_type_key);
		if (bForward) {
			fromSide_PID = NavBusUtil.getPIDFromNavBus(source_bi);			// POINT FROM
			toSide_PID = NavBusUtil.getPIDFromNavBus(targetInstance);		// POINT TO			
			
			fromSideConnAtts.put(type_key + ".PID", fromSide_PID);
			toSideConnAtts.put(target_type_key + ".PID", toSide_PID);
		} else {
			toSide_PID = NavBusUtil.getPIDFromNavBus(targetInstance);		// POINT TO
			fromSide_PID = NavBusUtil.getPIDFromNavBus(source_bi);			// POINT FROM
			
			fromSideConnAtts.put(type_key + ".PID", fromSide_PID);
			toSideConnAtts.put(target_type_key + ".PID", toSide_PID);
		}
		
		// Attributes of the relation
		linkRepAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, linkRep, null); // the relation
		// The relation's attributes are merged after both end sides, so they win on any shared
		// key.
		linkPid = (String)NavBusUtil.getPIDFromNavBus(linkRep);
		
		toSideConnAtts.putAll(fromSideConnAtts); // from side
		toSideConnAtts.putAll(linkRepAtts);
		
		key = null;
		key2 = null;
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", linkPid);
		} else {
			toSideConnAtts.put("physicalid", linkPid);
		}
		
		arr.add(toSideConnAtts);
		
	}
	
	/**
	 * The link representant supplies the id and the attributes. The ends may be cumulated paths,
	 * as in the fake-id variant.
	 */
	static private void fillArrayConnsForInstLink_WithLinkAtts(WebServiceContext wsc, List<Object> arr,
			boolean bForward,
			Object source_INavBI_Isolated, // can be single or list (cumulated)
			INavBus linkRep,
			List<INavBus> list_target			// cumulated
			) throws Exception {

		if (source_INavBI_Isolated == null || list_target == null || list_target.size() <= 0)
			return;

		boolean bIsSrcList = source_INavBI_Isolated instanceof List;
		String key="", key2="";
		Map<String, Object> fromSideConnAtts, toSideConnAtts, linkRepAtts;
		Object source_biList_pid = null;
		List<String> target_bi_pid = null;
		String target_bi_pids = null;
		String fromTo = "", type_key = "", target_type_key = "";
		String toSide_PID = "", fromSide_PID = "", linkPid = "", type = "";
		
		if (bForward) {
			type_key = "from";
			target_type_key = "to";
		} else {
			type_key = "to";
			target_type_key = "from";
		}
		
		INavBusConnection connectionToUse = null;
		if (bIsSrcList) {
			List srcList = (List) source_INavBI_Isolated;
			connectionToUse = (INavBusConnection) srcList.get(srcList.size()-1);
		} else {
			connectionToUse = (INavBusConnection) source_INavBI_Isolated;
		}
		fromSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, connectionToUse, type_key);
		toSideConnAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, list_target.get(list_target.size() - 1), target_type_key);
		
		target_bi_pid = NavBusUtil.getPIDsFromListOfNavBus((List)list_target);
		target_bi_pids = JsonUtil.convertToJsonString(target_bi_pid);
		
		if (bForward) {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI_Isolated);	// POINT FROM
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI_Isolated);		// POINT FROM
			}
			// type stays empty in reverse navigation with a single source, so the usage point
			// lookup below is then skipped.
			type = NavBusUtil.getTypeFromNavBus(((INavBusConnection)list_target.get(0)).getTo());
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
		} else {
			if (bIsSrcList) {
				source_biList_pid = NavBusUtil.getPIDsFromListOfNavBus((List)source_INavBI_Isolated);	// POINT FROM
				// In reverse navigation the type is read from the object pointed to by the first
				// connection of the source path.
				type = NavBusUtil.getTypeFromNavBus(((INavBusConnection)((List)source_INavBI_Isolated).get(0)).getTo());
			} else {
				source_biList_pid = NavBusUtil.getPIDFromNavBus((INavBus)source_INavBI_Isolated);		// POINT FROM
			}
			
			fromSideConnAtts.put(type_key + ".PID", source_biList_pid);
			toSideConnAtts.put(target_type_key + ".PID", target_bi_pid);
		}
		
		// Attributes of the relation
		linkRepAtts = AttributesUtilLWC.getAttributesByINavBus(wsc, linkRep, null); // the relation
		linkPid = (String)NavBusUtil.getPIDFromNavBus(linkRep);
		
		toSideConnAtts.putAll(fromSideConnAtts); // from side
		toSideConnAtts.putAll(linkRepAtts);
		
		key = null;
		key2 = null;
		if ((String) wsc.getCustomData("publicRESTservice") == null) {
			toSideConnAtts.put("PID", linkPid);
			
			// Production planning links are reported as implement links
			Map<String, Object> linkAttsAB = (Map<String, Object>) linkRepAtts.get("attributesValue");
			if (((String)linkAttsAB.get("type")).equals("MfgProductionPlanning")) {
				linkAttsAB.put("type", "ProcessImplementLinkOcc");
			}
		} else {
			toSideConnAtts.put("physicalid", linkPid);
			
			// Production planning links are reported as implement links
			Map<String, Object> linkAtts = (Map<String, Object>) linkRepAtts.get("attributes");
			if (((String)linkAtts.get("type")).equals("MfgProductionPlanning"))
				linkAtts.put("type", "Implement");
		}
		
		// Only links whose pointed type is a services reference type get their usage point
		// information added.
		if (!type.isEmpty() && TypesUtil.isServicesReferenceType(wsc, type)) {
			// find its UsagePoint and its UPattributes -> to notify latter with UsgPointID
			fillUsagePointsForImplementLink(wsc, (INavBusObject)linkRep, toSideConnAtts);
		}
		
		arr.add(toSideConnAtts);
		
	}
	
	/**
	 * Collects the time-constraint connections of all given operations and emits one entry per
	 * connection, with both its constraining and its constrained ends.
	 */
	static private void fillOpOpTimeConstraintFromConnsInfo(WebServiceContext wsc, List<INavBusObject> anOpList, List<Object> array) throws Exception {
	
		IVPLMTimeConstraintLinkNav nav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
		// The result holds one list per operation. Null lists are skipped, so operations without
		// constraints add nothing.
		List<List<INavBusConnection>> allAggrConnsForAllOps = nav.getAllAggregatedTimeConstraintConnections(wsc.getContext(), anOpList);
		List<INavBusConnection> conns = new ArrayList<INavBusConnection>();
		for (List<INavBusConnection> oneOpConns : allAggrConnsForAllOps) {
			if (oneOpConns != null)
				conns.addAll(oneOpConns);
		}
		if (conns.size() > 0) {
			// The attribute list and the two end lists are read by index i. They must stay in the
			// same order as conns.
			List connsAtts = AttributesUtilLWC.getAttributesByINavBus_bulk(wsc, conns, null);
			// The same flag array is passed to both end queries, so both sides are resolved with
			// the same options.
			boolean []onlyConstraints = new boolean[] {true, false};
			List constrainingFromOfAllConns = nav.getConstrainingFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			List constraineFromOfAllConns = nav.getConstrainedFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			// Dispatch information to all connections
			for (int i=0 ; i < conns.size(); i++) {
				INavBusObject conn = (INavBusObject) conns.get(i);
				if (conn != null) {
					// Retrieve conn properties
					Map connAtts = (Map) connsAtts.get(i);
					// Retrieve complete info
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constrainingFromOfAllConns.get(i),
							"from", true));
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constraineFromOfAllConns.get(i),
							"to", true));
					String connPIDforConnsAtts = NavBusUtil.getPIDFromNavBus(conn);
					if ((String) wsc.getCustomData("publicRESTservice") == null) {
						connAtts.put("PID", connPIDforConnsAtts);
						array.add(connAtts);
					} else if (getMaterialNeeded(wsc, connAtts)) {
						connAtts.put("physicalid", connPIDforConnsAtts);
						array.add(connAtts);
					}
				}
			}
		}
	}
	
	/**
	 * Product-flow counterpart of the time-constraint method. It reads attributes per connection
	 * instead of in bulk and always emits the connection.
	 */
	static private void fillSysSysProductFlowFromConnsInfo(WebServiceContext wsc, List<INavBusObject> anOpList, List<Object> array) throws Exception {
		IVPLMProductFlowLinkMngt nav = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf();
	
		List allAggrConnsForAllOps = nav.getAllAggregatedProductFlowConnections(wsc.getContext(), anOpList);
		List<INavBusConnection> conns = new ArrayList<INavBusConnection>();
		Iterator iter = allAggrConnsForAllOps.iterator();
		while (iter.hasNext()) {
			List<INavBusConnection> oneOpConns = (List<INavBusConnection>) iter.next();
			if (oneOpConns != null)
				conns.addAll(oneOpConns);
		}
		if (conns.size() > 0) {
			boolean []onlyConstraints = new boolean[] {true, false};
			List constrainingFromOfAllConns = nav.getConstrainingFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			List constraineFromOfAllConns = nav.getConstrainedFromListOfConnection(wsc.getContext(), conns, onlyConstraints);
			// Dispatch information to all connections
			for (int i=0 ; i < conns.size(); i++) {
				INavBusObject conn = (INavBusObject) conns.get(i);
				if (conn != null) {
					// Retrieve conn properties
					Map connAtts = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(wsc, conn, null);
					// Retrieve complete info
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constrainingFromOfAllConns.get(i), "from", false));
					connAtts.putAll(getConnectionAttributesFromLinkRelINfo(wsc, (LinkRelationInformation)constraineFromOfAllConns.get(i), "to", false));
					String connPIDforConnsAtts = NavBusUtil.getPIDFromNavBus(conn);
					if ((String) wsc.getCustomData("publicRESTservice") == null) {
						connAtts.put("PID", connPIDforConnsAtts);
					} else {
						connAtts.put("physicalid", connPIDforConnsAtts);
					}
					array.add(connAtts);
				}
			}
		}
	}

	/**
	 * Describes one end of a connection. Only the first pointed path is used; its last PID is
	 * resolved to the connection whose attributes are read. An absent or empty result yields an
	 * empty map.
	 */
	static Map<String, Object> getConnectionAttributesFromLinkRelINfo(WebServiceContext wsc, LinkRelationInformation rel, String fromOrTo, boolean isTimeConstraint) throws Exception {
		Map<String, Object> connInfo;
		
		List<List<String>> possibleBusWay = NavBusUtil.getPointedOccurrences(rel);
		if (possibleBusWay != null && possibleBusWay.size() > 0) {
			List<String> busWay = possibleBusWay.get(0);
			
			INavBusConnection conn = NavBusUtil.getNavBusConnectionFromPID(wsc, busWay.get(busWay.size() - 1));
			connInfo = AttributesUtilLWC.getPlaceholderForAttributesByINavBus(wsc, conn, fromOrTo);
			// Time constraints keep the whole path; other links drop its first item
			if (!isTimeConstraint) {
				busWay.remove(0);
			}
			// The end PID is reported as the whole path list, not a single string.
			connInfo.put(fromOrTo + ".PID", busWay);
		} else {
			connInfo = new HashMap<String, Object>();
		}
		
		return connInfo;
	}
}
