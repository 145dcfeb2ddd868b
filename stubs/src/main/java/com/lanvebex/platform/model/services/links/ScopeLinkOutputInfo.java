/* Stand-in for the PLM platform: the result of a scope link creation or deletion. */
package com.lanvebex.platform.model.services.links;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class ScopeLinkOutputInfo {
	public enum errorStatus {
		ok, failed, notAuthorizedByBL, SLAlreadyExistingSolved, SLAlreadyExistingBroken, noExistingScope, failedInBL,
		incompatibleExistingIL, invalidArg, patternNOTAuthorized
	}

	private final errorStatus errorStatusValue;
	private final INavBusObject connection;
	private final String messageFromBL;
	private final List<LinkImpactDiagnosis> impactDiagnosisList = new ArrayList<>();

	public ScopeLinkOutputInfo(errorStatus errorStatusValue, INavBusObject connection, String messageFromBL) {
		this.errorStatusValue = errorStatusValue;
		this.connection = connection;
		this.messageFromBL = messageFromBL;
	}

	public errorStatus getErrorStatusValue() {
		return errorStatusValue;
	}

	public INavBusObject getConnection() {
		return connection;
	}

	public String getMessageFromBL() {
		return messageFromBL;
	}

	public List<LinkImpactDiagnosis> getImpactDiagnosisList() {
		return impactDiagnosisList;
	}
}
