/* Stand-in for the PLM platform: a usage point of a scope link: the instance path it points at. */
package com.lanvebex.vplm.ProcessImplLink.services.links;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class UsagePointLinkInfo {
	private final INavBusObject scopeConnection;
	private final String symbolicID;
	private final List<INavBus> pointedObjects;
	private final List<Map<String, Object>> deletedPointedObjects;

	public UsagePointLinkInfo(INavBusObject scopeConnection, String symbolicID, List<INavBus> pointedObjects, List<Map<String, Object>> deletedPointedObjects) {
		this.scopeConnection = scopeConnection;
		this.symbolicID = symbolicID;
		this.pointedObjects = pointedObjects;
		this.deletedPointedObjects = deletedPointedObjects;
	}

	public INavBusObject getScopeConnection() {
		return scopeConnection;
	}

	public String getSymbolicID() {
		return symbolicID;
	}

	@SuppressWarnings("unchecked")
	public <T extends INavBus> List<T> getPointedObjects() {
		return (List<T>) pointedObjects;
	}

	/** The path's elements the store no longer holds ("physicalid", "logicalid", "type"). */
	public List<Map<String, Object>> getDeletedPointedObjects() {
		return deletedPointedObjects;
	}

	/** Solved while every element of the path is still in the store. */
	public Optional<Boolean> getStatusIsSolved() {
		return Optional.of(deletedPointedObjects.isEmpty());
	}
}
