/* Stand-in for the PLM platform: a usage point of a scope link: the instance path it points at. */
package com.lanvebex.vplm.ProcessImplLink.services.links;

import java.util.List;
import java.util.Optional;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class UsagePointLinkInfo {
	private final INavBusObject scopeConnection;
	private final String symbolicID;
	private final List<INavBus> pointedObjects;
	private final List<String> deletedPointedObjects;

	public UsagePointLinkInfo(INavBusObject scopeConnection, String symbolicID, List<INavBus> pointedObjects, List<String> deletedPointedObjects) {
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

	public List<INavBus> getPointedObjects() {
		return pointedObjects;
	}

	/** Physical ids of the path's elements the store no longer holds. */
	public List<String> getDeletedPointedObjects() {
		return deletedPointedObjects;
	}

	/** Solved while every element of the path is still in the store. */
	public Optional<Boolean> getStatusIsSolved() {
		return Optional.of(deletedPointedObjects.isEmpty());
	}
}
