/* Stand-in for the PLM platform: what a usage point change did to an implement link. */
package com.lanvebex.vplm.ProcessImplLink.services.links;

import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

public class UsagePointSymbolicLinkImpactDiagnosis {
	public enum impactStatus { deleted, trimmed, unassigned }

	private final impactStatus impactStatusValue;
	private final LinkOutputAndErrorInfo impactedILInfo;

	public UsagePointSymbolicLinkImpactDiagnosis(impactStatus impactStatusValue, LinkOutputAndErrorInfo impactedILInfo) {
		this.impactStatusValue = impactStatusValue;
		this.impactedILInfo = impactedILInfo;
	}

	public impactStatus getImpactStatusValue() {
		return impactStatusValue;
	}

	public LinkOutputAndErrorInfo getImpactedILInfo() {
		return impactedILInfo;
	}
}
