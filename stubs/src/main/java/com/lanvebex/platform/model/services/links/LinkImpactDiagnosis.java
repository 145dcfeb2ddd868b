/* Stand-in for the PLM platform: what a scope change did to one implement link. */
package com.lanvebex.platform.model.services.links;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;

public class LinkImpactDiagnosis {
	public enum impactStatus {
		deleted, trimmed, unassigned
	}

	private final impactStatus impactStatusValue;
	private final LinkOutputAndErrorInfo impactedILInfo;
	private final List<INavBus> implementingInstancePath;
	private final List<INavBus> implementedInstancePath;

	public LinkImpactDiagnosis(impactStatus impactStatusValue, LinkOutputAndErrorInfo impactedILInfo,
			List<INavBus> implementingInstancePath, List<INavBus> implementedInstancePath) {
		this.impactStatusValue = impactStatusValue;
		this.impactedILInfo = impactedILInfo;
		this.implementingInstancePath = implementingInstancePath;
		this.implementedInstancePath = implementedInstancePath;
	}

	public impactStatus getImpactStatusValue() {
		return impactStatusValue;
	}

	public LinkOutputAndErrorInfo getImpactedILInfo() {
		return impactedILInfo;
	}

	public List<INavBus> getImplementingInstancePath() {
		return implementingInstancePath;
	}

	public List<INavBus> getImplementedInstancePath() {
		return implementedInstancePath;
	}
}
