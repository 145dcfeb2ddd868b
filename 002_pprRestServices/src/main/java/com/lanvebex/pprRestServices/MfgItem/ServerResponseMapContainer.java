/*
 * Gathers the parts of a response about changed objects into six lists and turns them into one map
 * keyed by fixed names. A container starts empty via empty() and is filled through chained add
 * methods that append to the matching list. getResponseMap then reads it out, and combine merges
 * two containers list by list. The addInstsAndRefs overloads either take ready-made maps or fetch
 * attribute maps for navigation objects. A failed fetch is logged and skipped rather than thrown,
 * so the response is still built, with fewer entries.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ServerResponseMapContainer {

	private List<Object> instAndRefsListOfMap;
	private List<String> deletedInstsList;
	private List<Object> revisedObjsListOfMap;
	private List<Object> connectionsListOfMap;
	private List<Object> reusedRefsList;
	private List<String> deletedConnections;

	private ServerResponseMapContainer() {
		instAndRefsListOfMap = new ArrayList<>();
		deletedInstsList = new ArrayList<>();
		revisedObjsListOfMap = new ArrayList<>();
		connectionsListOfMap = new ArrayList<>();
		reusedRefsList = new ArrayList<>();
		deletedConnections = new ArrayList<>();
	}
	
	/**
	 * Only combine uses this, passing the merged lists.
	 */
	private ServerResponseMapContainer(
			List<Object> instAndRefsListOfMap, List<String> deletedInstsList,
			List<Object> revisedObjsListOfMap, List<Object> connectionsListOfMap,
			List<Object> reusedRefsList, List<String> deletedConnections
	) {
		this.instAndRefsListOfMap = instAndRefsListOfMap;
		this.deletedInstsList = deletedInstsList;
		this.revisedObjsListOfMap = revisedObjsListOfMap;
		this.connectionsListOfMap = connectionsListOfMap;
		this.reusedRefsList = reusedRefsList;
		this.deletedConnections = deletedConnections;
	}

	public static ServerResponseMapContainer empty() {
		return new ServerResponseMapContainer();
	}

	/**
	 * Any exception from the attribute lookup is logged and swallowed. The Optional is then empty,
	 * as it also is when the lookup returns null, so callers add nothing.
	 */
	private Optional<Map<String, Object>> getAttributesOfSingle(INavBus navBusObject, WebServiceContext serviceContext) {
		Map<String, Object> attributesMap = null;
		try {
			attributesMap = AttributesUtilLWC.getAttributesByINavBus(serviceContext, navBusObject, null);
		} catch (Exception ex) {
			ExceptionUtilBase.printException(ex, serviceContext.getLogContext(), "ServerResponseMapContainer.getAttributesOfSingle: ");
		}
		return Optional.ofNullable(attributesMap);
	}

	private Optional<List<Map<String, Object>>> getAttributesOfMultiple(List<? extends INavBus> navBusObjects, WebServiceContext serviceContext) {
		List<Map<String, Object>> attributesMap = null;
		try {
			// The cast lets a list of any INavBus subtype, such as the connections passed by
			// MfgAltSub, reach a bulk call typed for List<INavBus>.
			attributesMap = AttributesUtilLWC.getAttributesByINavBus_bulk(serviceContext, (List<INavBus>) navBusObjects, null);
		} catch (Exception ex) {
			ExceptionUtilBase.printException(ex, serviceContext.getLogContext(), "ServerResponseMapContainer.getAttributesOfMultiple: ");
		}
		return Optional.ofNullable(attributesMap);
	}

	public ServerResponseMapContainer addInstsAndRefs(Map<String, Object> instAndRef) {
		instAndRefsListOfMap.add(instAndRef);
		return this;
	}

	public ServerResponseMapContainer addInstsAndRefs(List<Object> instAndRefsList) {
		instAndRefsListOfMap.addAll(instAndRefsList);
		return this;
	}

	/**
	 * Adds one attribute map for the given object, or nothing if the lookup failed.
	 */
	public ServerResponseMapContainer addInstsAndRefs(INavBus navBusObject, WebServiceContext serviceContext) {
		getAttributesOfSingle(navBusObject, serviceContext)
			.ifPresent((attributesMap) -> {
				instAndRefsListOfMap.add(attributesMap);
			});
		return this;
	}

	/**
	 * Fetches attributes for the whole list in one bulk call. On failure none of them are added,
	 * not just the failing one.
	 */
	public ServerResponseMapContainer addInstsAndRefs(List<? extends INavBus> instAndRefsList, WebServiceContext serviceContext) {
		getAttributesOfMultiple(instAndRefsList, serviceContext)
			.ifPresent((listOfAttributesMap) -> {
				instAndRefsListOfMap.addAll(listOfAttributesMap);
			});
		return this;
	}

	/**
	 * Appends to whatever is already there, so repeated calls accumulate ids, duplicates included.
	 */
	public ServerResponseMapContainer addDeletedInstsList(List<String> deletedInstsList) {
		this.deletedInstsList.addAll(deletedInstsList);
		return this;
	}

	public ServerResponseMapContainer addRevisedObjsList(List<Object> revisedObjsList) {
		this.revisedObjsListOfMap.addAll(revisedObjsList);
		return this;
	}

	public ServerResponseMapContainer addConnectionsList(List<Object> connectionsList) {
		this.connectionsListOfMap.addAll(connectionsList);
		return this;
	}

	/**
	 * Accepts a list of any element type, because the stored list holds plain Objects.
	 */
	public ServerResponseMapContainer addReusedRefsList(List<? extends Object> reusedRefsList) {
		this.reusedRefsList.addAll(reusedRefsList);
		return this;
	}

	public ServerResponseMapContainer addDeletedConnections(List<String> deletedConnectionsList) {
		this.deletedConnections.addAll(deletedConnectionsList);
		return this;
	}

	public List<Object> getInstAndRefsList() {
		return this.instAndRefsListOfMap;
	}

	public List<String> getDeletedInstsList() {
		return this.deletedInstsList;
	}

	public List<Object> getRevisedObjsList() {
		return this.revisedObjsListOfMap;
	}

	public List<Object> getConnectionsList() {
		return this.connectionsListOfMap;
	}

	public List<Object> getReusedRefsList() {
		return this.reusedRefsList;
	}

	public List<String> getDeletedConnections() {
		return this.deletedConnections;
	}

	/**
	 * Builds a new map on every call, so a caller can put extra keys, as MfgAltSub does with
	 * resultReport, without touching the container. The list values are the container's own lists,
	 * not copies.
	 */
	public Map<String, Object> getResponseMap() {
		Map<String, Object> responseMap = new HashMap<>();
		responseMap.put("instancesAndReferences", instAndRefsListOfMap);
		responseMap.put("deletedObjects", deletedInstsList);
		responseMap.put("revisedObjects", revisedObjsListOfMap);
		responseMap.put("connections", connectionsListOfMap);
		responseMap.put("reusedReferences", reusedRefsList);
		responseMap.put("deletedConnections", deletedConnections);
		return responseMap;
	}

	/**
	 * Merges pairwise with JavaUtils.concatList, with this container's entries before the
	 * argument's, and wraps the results in a new container.
	 */
	public ServerResponseMapContainer combine(ServerResponseMapContainer container) {
		List<Object> instAndRefsListOfMap =
			JavaUtils.concatList(this.instAndRefsListOfMap, container.getInstAndRefsList());
		List<String> deletedInstsList =
			JavaUtils.concatList(this.deletedInstsList, container.getDeletedInstsList());
		List<Object> revisedObjsListOfMap =
			JavaUtils.concatList(this.revisedObjsListOfMap, container.getRevisedObjsList());
		List<Object> connectionsListOfMap =
			JavaUtils.concatList(this.connectionsListOfMap, container.getConnectionsList());
		List<Object> reusedRefsList =
			JavaUtils.concatList(this.reusedRefsList, container.getReusedRefsList());
		List<String> deletedConnections =
			JavaUtils.concatList(this.deletedConnections, container.getDeletedConnections());
		return new ServerResponseMapContainer(
			instAndRefsListOfMap, deletedInstsList,
			revisedObjsListOfMap, connectionsListOfMap,
			reusedRefsList, deletedConnections
		);
	}
}
