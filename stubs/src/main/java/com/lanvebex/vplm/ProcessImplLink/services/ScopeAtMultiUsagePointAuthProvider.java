/* Stand-in for the PLM platform: gives the usage point authoring, answered from the store. */
package com.lanvebex.vplm.ProcessImplLink.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointOutputInfo;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointSymbolicLinkImpactDiagnosis;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IScopeAtMultiUsagePointAuthItf;

import matrix.db.Context;
import stubs.Store;

public class ScopeAtMultiUsagePointAuthProvider {
	public static IScopeAtMultiUsagePointAuthItf getScopeAtMultiUsagePointServiceAuthItf() {
		return new Authoring();
	}

	static List<INavBus> navs(List<?> path) {
		List<INavBus> l = new ArrayList<>();
		for (Object o : path)
			l.add(o instanceof INavBus ? (INavBus) o : Nav.of(String.valueOf(o)));
		return l;
	}

	static final class Authoring implements IScopeAtMultiUsagePointAuthItf {
		@Override
		public List<UsagePointOutputInfo> setUsagePointTargets(Context ctx, INavBusObject scope, List<?> usagePointPaths) {
			List<UsagePointOutputInfo> r = new ArrayList<>();
			for (Object p : usagePointPaths) {
				List<?> path = (List<?>) p;
				if (UsagePoints.find(scope, path) == null)
					UsagePoints.add(scope, path);
				r.add(new UsagePointOutputInfo(UsagePointOutputInfo.errorStatus.createOK, navs(path), null, scope));
			}
			return r;
		}

		/** Removes the usage points; the implement links assigned to them are unassigned. */
		@Override
		public List<UsagePointOutputInfo> unsetUsagePointTargets(Context ctx, INavBusObject scope, List<?> usagePointPaths) {
			List<UsagePointOutputInfo> r = new ArrayList<>();
			for (Object p : usagePointPaths) {
				List<?> path = (List<?>) p;
				Store.Cnx up = UsagePoints.find(scope, path);
				if (up == null) {
					r.add(new UsagePointOutputInfo(UsagePointOutputInfo.errorStatus.failed, navs(path), null, scope));
					continue;
				}
				List<UsagePointSymbolicLinkImpactDiagnosis> impacts = new ArrayList<>();
				for (Store.Cnx a : Store.get().from(up.id, UsagePoints.ASSIGNED))
					impacts.add(new UsagePointSymbolicLinkImpactDiagnosis(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned,
							new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.succeeded, (INavBusObject) Nav.of(a.to), null, null)));
				Store.get().disconnect(up.id);
				Store.get().connections(UsagePoints.ASSIGNED, c -> c.from.equals(up.id)).forEach(c -> Store.get().disconnect(c.id));
				r.add(new UsagePointOutputInfo(impacts.isEmpty() ? UsagePointOutputInfo.errorStatus.deleteOKNoILImpacts
						: UsagePointOutputInfo.errorStatus.deleteOKWithILImpacts, navs(path), impacts, scope));
			}
			return r;
		}

		@Override
		public List<UsagePointOutputInfo> unsetUsagePointTargetsWithPhysicalIDs(Context ctx, INavBusObject scope, List<? extends List<String>> usagePointPids) {
			return unsetUsagePointTargets(ctx, scope, usagePointPids);
		}

		/** Moves each usage point to its new path (and to the new scope link when one is given). */
		@Override
		public List<UsagePointOutputInfo> rerouteUsagePoints(Context ctx, INavBusObject scope, List<?> usagePointPaths, INavBusObject newScope, List<?> newPaths) {
			List<UsagePointOutputInfo> r = new ArrayList<>();
			for (int i = 0; i < usagePointPaths.size(); i++) {
				Store.Cnx up = UsagePoints.find(scope, (List<?>) usagePointPaths.get(i));
				List<?> to = i < newPaths.size() ? (List<?>) newPaths.get(i) : null;
				if (up == null || to == null || to.isEmpty()) {
					r.add(new UsagePointOutputInfo(UsagePointOutputInfo.errorStatus.failed, null, null, scope));
					continue;
				}
				if (newScope != null)
					up.from = Nav.pid(newScope);
				up.to = Nav.pid(to.get(to.size() - 1));
				up.attributes.put("path", UsagePoints.pathKey(to));
				r.add(new UsagePointOutputInfo(UsagePointOutputInfo.errorStatus.rerouteOK, navs(to), null, newScope != null ? newScope : scope));
			}
			return r;
		}

		@Override
		public List<UsagePointOutputInfo> rerouteUsagePointsWithPhysicalIDs(Context ctx, INavBusObject scope, List<? extends List<String>> usagePointPids, INavBusObject newScope, List<?> newPaths) {
			return rerouteUsagePoints(ctx, scope, usagePointPids, newScope, newPaths);
		}

		@Override
		public void assignImplementLinkToManyUsagePoints(Context ctx, INavBusObject implementLink, INavBusObject scope, List<?> usagePointPaths) {
			for (Object p : usagePointPaths) {
				Store.Cnx up = UsagePoints.find(scope, (List<?>) p);
				if (up == null)
					up = UsagePoints.add(scope, (List<?>) p);
				final String upId = up.id;
				if (Store.get().connections(UsagePoints.ASSIGNED, c -> c.from.equals(upId) && c.to.equals(Nav.pid(implementLink))).isEmpty())
					Store.get().connect(UsagePoints.ASSIGNED, upId, Nav.pid(implementLink));
			}
		}

		@Override
		public List<UsagePointSymbolicLinkImpactDiagnosis> unassignManyImplementLinksFromUsagePoint(Context ctx, INavBusObject scope, List<?> usagePointPath, List<?> implementLinks, boolean commit) {
			List<UsagePointSymbolicLinkImpactDiagnosis> r = new ArrayList<>();
			Store.Cnx up = UsagePoints.find(scope, usagePointPath);
			for (Object k : implementLinks) {
				String kid = Nav.pid(k);
				List<Store.Cnx> l = up == null ? new ArrayList<>()
						: Store.get().connections(UsagePoints.ASSIGNED, c -> c.from.equals(up.id) && c.to.equals(kid));
				l.forEach(c -> Store.get().disconnect(c.id));
				r.add(new UsagePointSymbolicLinkImpactDiagnosis(UsagePointSymbolicLinkImpactDiagnosis.impactStatus.unassigned,
						new LinkOutputAndErrorInfo(l.isEmpty() ? LinkOutputAndErrorInfo.status.noIL : LinkOutputAndErrorInfo.status.succeeded,
								(INavBusObject) Nav.of(kid), null, null)));
			}
			return r;
		}
	}
}
