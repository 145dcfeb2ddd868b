/* Stand-in for the PLM platform: gives the usage point navigation, answered from the store. */
package com.lanvebex.vplm.ProcessImplLink.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IScopeAtMultiUsagePointNavItf;

import matrix.db.Context;
import stubs.Store;

public class ScopeAtMultiUsagePointNavProvider {
	public static IScopeAtMultiUsagePointNavItf getScopeAtMultiUsagePointServiceNavItf() {
		return new IScopeAtMultiUsagePointNavItf() {
			@Override
			public List<List<UsagePointLinkInfo>> getUsagePointTargets(Context ctx, List<?> scopes, boolean[] options) {
				List<List<UsagePointLinkInfo>> r = new ArrayList<>();
				for (Object s : scopes) {
					List<UsagePointLinkInfo> l = new ArrayList<>();
					for (Object scope : UsagePoints.scopes(s))
						for (Store.Cnx up : UsagePoints.of(scope))
							l.add(UsagePoints.info(up));
					r.add(l);
				}
				return r;
			}

			@Override
			public List<List<UsagePointLinkInfo>> getUsagePointsFromImplementLinks(Context ctx, List<?> implementLinks) {
				List<List<UsagePointLinkInfo>> r = new ArrayList<>();
				for (Object k : implementLinks) {
					List<UsagePointLinkInfo> l = new ArrayList<>();
					for (Store.Cnx a : Store.get().to(Nav.pid(k), UsagePoints.ASSIGNED)) {
						Store.Cnx up = Store.get().connection(a.from);
						if (up != null)
							l.add(UsagePoints.info(up));
					}
					r.add(l);
				}
				return r;
			}
		};
	}
}
