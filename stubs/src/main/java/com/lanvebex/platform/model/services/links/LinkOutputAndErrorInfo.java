/* Stand-in for the PLM platform: the result of a link creation or deletion. */
package com.lanvebex.platform.model.services.links;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class LinkOutputAndErrorInfo {
	public enum status {
		succeeded, notAuthorizedByBL, patternNOTAuthorized, ILAlreadyExistingSolved, ILAlreadyExistingBroken,
		multiExistingScopes, noExistingScope, noIL
	}

	private final status statusValue;
	private final INavBusObject connection;
	private final INavBusConnection relationship;
	private final String messageFromBL;
	private final List<INavBus> implementingInstance = new ArrayList<>();
	private final List<INavBus> implementedInstancePath = new ArrayList<>();
	private final List<INavBus> predecessor = new ArrayList<>();

	public LinkOutputAndErrorInfo(status statusValue, INavBusObject connection, INavBusConnection relationship,
			String messageFromBL) {
		this.statusValue = statusValue;
		this.connection = connection;
		this.relationship = relationship;
		this.messageFromBL = messageFromBL;
	}

	public status getStatusValue() {
		return statusValue;
	}

	public INavBusObject getConnection() {
		return connection;
	}

	public INavBusConnection getRelationship() {
		return relationship;
	}

	public String getMessageFromBL() {
		return messageFromBL;
	}

	public List<INavBus> getImplementingInstance() {
		return implementingInstance;
	}

	public List<INavBus> getImplementedInstancePath() {
		return implementedInstancePath;
	}

	public List<INavBus> getPredecessor() {
		return predecessor;
	}
}
