/* Stand-in for the PLM platform: the outcome of a usage point operation. */
package com.lanvebex.vplm.ProcessImplLink.services.links;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class UsagePointOutputInfo {
	public enum errorStatus { ok, failed, createOK, rerouteOK, deleteOKNoILImpacts, deleteOKWithILImpacts, noExistingScope, notAuthorizedByBL, SLAlreadyExistingBroken, SLAlreadyExistingSolved }

	private final errorStatus errorStatus;
	private final INavBusObject scopeConnection;
	private final List<INavBus> targetPathOfInstance;
	private final List<UsagePointSymbolicLinkImpactDiagnosis> impactDiagnosisList;

	public UsagePointOutputInfo(errorStatus status, List<INavBus> targetPathOfInstance, List<UsagePointSymbolicLinkImpactDiagnosis> impacts, INavBusObject scopeConnection) {
		this.errorStatus = status;
		this.scopeConnection = scopeConnection;
		this.targetPathOfInstance = targetPathOfInstance;
		this.impactDiagnosisList = impacts == null ? new ArrayList<>() : impacts;
	}

	public errorStatus getErrorStatus() {
		return errorStatus;
	}

	public List<INavBus> getTargetPathOfInstance() {
		return targetPathOfInstance;
	}

	public List<UsagePointSymbolicLinkImpactDiagnosis> getImpactDiagnosisList() {
		return impactDiagnosisList;
	}

	/** The scope link the usage point belongs to after the operation. */
	public INavBusObject getScopeConnection() {
		return scopeConnection;
	}

}
