/* Stand-in for the PLM platform: gives the implement and scope link authoring of manufacturing items.
 * An implement link is a store link from the last instance of the implementing path (or a header
 * operation) to the last instance of the implemented path; a scope link goes from reference to
 * reference. Usage and quantity extensions are interfaces and attributes of the link. */
package com.lanvebex.vplm.ProcessImplLink.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;

import matrix.db.Context;
import stubs.Store;

public class DelImplLinkProvider {
	public static final String IMPLEMENT = "ProcessImplementLinkOcc";
	public static final String SCOPE = "ProcessImplementLink";
	public static final String PARTIAL_SCOPE = "PartialProcessImplementLink";
	static final String USAGE_EXT = "ImplementLinkUsageFamily";
	static final String USAGE = "ImplementLinkUsageFamily.V_ImplLinkUsage";
	static final String CUSTO_USAGE = "ImplementLinkUsageFamily.V_ImplLinkCustoUsage";
	static final String QUANTITY_EXT = "DELFmiContQuantity_";
	static final String QUANTITY = "DELFmiContQuantity.V_ContQuantity";

	public static IDelImplementLinkAuthoringItf getDelImplLinkAuthItf() {
		return new Authoring();
	}

	static Object last(Object path) {
		List<?> l = path instanceof List ? (List<?>) path : null;
		return l == null ? path : l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** The quantity extension of a magnitude, e.g. DELFmiContQuantity_Length. */
	static String quantityExt(IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum m) {
		return QUANTITY_EXT + m.name().charAt(0) + m.name().substring(1).toLowerCase();
	}

	static Store.Cnx cnx(Object link) {
		return Store.get().connection(Nav.pid(link));
	}

	static final class Authoring implements IDelImplementLinkAuthoringItf {
		@Override
		public ImplLinkUsageEnum getImplLinkUsage(Context ctx, INavBusObject link) {
			Store.Cnx c = cnx(link);
			String v = c == null ? null : c.attributes.get(USAGE);
			// a link whose usage is unset (or unknown) has the Undefined usage
			if (v == null || v.isEmpty())
				return ImplLinkUsageEnum.Undefined;
			try {
				return ImplLinkUsageEnum.valueOf(v);
			} catch (IllegalArgumentException e) {
				return ImplLinkUsageEnum.Undefined;
			}
		}

		@Override
		public void setImplLinkUsage(Context ctx, INavBusObject link, ImplLinkUsageEnum usage) {
			Map<String, String> a = Nav.attributes(link);
			if (a != null)
				a.put(USAGE, usage == null ? "" : usage.name());
		}

		@Override
		public void setImplLinkCustoUsage(Context ctx, INavBusObject link, String usage) {
			Map<String, String> a = Nav.attributes(link);
			if (a != null)
				a.put(CUSTO_USAGE, usage == null ? "" : usage);
		}

		@Override
		public boolean isImplementLinkUsageExtExist(Context ctx, INavBusObject link) {
			Store.Cnx c = cnx(link);
			return c != null && c.interfaces.contains(USAGE_EXT);
		}

		@Override
		public void addImplementLinkUsageExt(Context ctx, INavBusObject link) {
			Store.Cnx c = cnx(link);
			if (c != null)
				c.interfaces.add(USAGE_EXT);
		}

		@Override
		public ImplLinkMagnitudeEnum retrieveDELFmiContQuantityExtn(Context ctx, INavBusObject link) {
			Store.Cnx c = cnx(link);
			if (c != null)
				for (ImplLinkMagnitudeEnum m : ImplLinkMagnitudeEnum.values())
					if (c.interfaces.contains(quantityExt(m)))
						return m;
			return null;
		}

		@Override
		public void addDELFmiContQuantityExtn(Context ctx, INavBusObject link, ImplLinkMagnitudeEnum magnitude) {
			Store.Cnx c = cnx(link);
			if (c != null)
				c.interfaces.add(quantityExt(magnitude));
		}

		@Override
		public void removeDELFmiContQuantityExtn(Context ctx, INavBusObject link, ImplLinkMagnitudeEnum magnitude) {
			Store.Cnx c = cnx(link);
			if (c != null) {
				c.interfaces.remove(quantityExt(magnitude));
				c.attributes.remove(QUANTITY);
			}
		}

		@Override
		public void setContQuantityExtnAttribute(Context ctx, INavBusObject link, Double quantity) {
			Map<String, String> a = Nav.attributes(link);
			if (a != null)
				a.put(QUANTITY, quantity == null ? "" : String.valueOf(quantity));
		}

		private static List<LinkOutputAndErrorInfo> create(List<?> implementing, List<?> implemented) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < implementing.size() && i < implemented.size(); i++)
				r.add(Nav.created(IMPLEMENT, last(implementing.get(i)), last(implemented.get(i))));
			return r;
		}

		private static List<LinkOutputAndErrorInfo> delete(List<?> implementing, List<?> implemented) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < implementing.size() && i < implemented.size(); i++) {
				String to = Nav.pid(last(implemented.get(i)));
				LinkOutputAndErrorInfo out = null;
				for (INavBusObject k : Nav.links(last(implementing.get(i)), IMPLEMENT, false))
					if (to.equals(Nav.pid(Nav.end(k, false))))
						out = Nav.removed(k);
				r.add(out != null ? out : new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.noIL, null, null, null));
			}
			return r;
		}

		@Override
		public List<LinkOutputAndErrorInfo> createImplementLinks(Context ctx, List<? extends List<? extends INavBusConnection>> implementingPaths, List<? extends List<? extends INavBusConnection>> implementedPaths) {
			return create(implementingPaths, implementedPaths);
		}

		@Override
		public List<LinkOutputAndErrorInfo> createImplementLinksOnHeaderOperations(Context ctx, List<? extends INavBusObject> headerOperations, List<? extends List<? extends INavBusConnection>> implementedPaths) {
			return create(headerOperations, implementedPaths);
		}

		/** Like createImplementLinksOnHeaderOperations; the new link takes the attributes of the link it clones. */
		@Override
		public List<LinkOutputAndErrorInfo> createImplementLinksOnHeaderOperationsWithClone(Context ctx, List<? extends INavBusObject> headerOperations, List<?> implementedPaths, List<?> clonedFrom) {
			List<LinkOutputAndErrorInfo> r = create(headerOperations, implementedPaths);
			for (int i = 0; i < r.size() && clonedFrom != null && i < clonedFrom.size(); i++) {
				Store.Cnx from = cnx(last(clonedFrom.get(i))), to = cnx(r.get(i).getConnection());
				if (from != null && to != null && Store.get().isKindOf(from.type, IMPLEMENT)) {
					to.attributes.putAll(from.attributes);
					to.interfaces.addAll(from.interfaces);
				}
			}
			return r;
		}

		@Override
		public List<LinkOutputAndErrorInfo> deleteImplementLinks(Context ctx, List<?> implementingPaths, List<?> implementedPaths) {
			return delete(implementingPaths, implementedPaths);
		}

		@Override
		public List<LinkOutputAndErrorInfo> deleteImplementLinksOnHeaderOperations(Context ctx, List<? extends INavBusObject> headerOperations, List<?> implementedPaths) {
			return delete(headerOperations, implementedPaths);
		}

		/** A scope link, refused when the implementing reference already has one (unless reconnect asks to replace it). */
		@Override
		public ScopeLinkOutputInfo createScopeLink(Context ctx, INavBusObject implementing, INavBusObject implemented, boolean reconnect) {
			if (reconnect)
				Nav.unscoped(SCOPE, implementing, null);
			return Nav.scoped(SCOPE, implementing, implemented);
		}

		/** Moves the scope links of each implementing reference to its new implemented reference. */
		@Override
		public List<ScopeLinkOutputInfo> reconnectScopeLinks(Context ctx, List<?> implementing, List<?> oldPointed, List<?> newImplemented, List<?> implementingInstances) {
			List<ScopeLinkOutputInfo> r = new ArrayList<>();
			for (int i = 0; i < implementing.size(); i++) {
				Nav.unscoped(SCOPE, implementing.get(i), null);
				r.add(Nav.scoped(SCOPE, implementing.get(i), last(newImplemented.get(i))));
			}
			return r;
		}

		@Override
		public List<ScopeLinkOutputInfo> createPartialScopeLinks(Context ctx, List<?> implementing, List<?> implemented, List<?> representations, boolean check) {
			List<ScopeLinkOutputInfo> r = new ArrayList<>();
			for (int i = 0; i < implementing.size() && i < implemented.size(); i++)
				r.add(new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok,
						Nav.link(PARTIAL_SCOPE, implementing.get(i), last(implemented.get(i))), null));
			return r;
		}

		@Override
		public List<ScopeLinkOutputInfo> reconnectPartialScopeTargets(Context ctx, List<?> implementing, List<?> oldImplementedPIDs, List<?> newImplemented) {
			List<ScopeLinkOutputInfo> r = new ArrayList<>();
			for (int i = 0; i < implementing.size(); i++) {
				Object o = oldImplementedPIDs.get(i);
				final String old = String.valueOf(last(o));
				ScopeLinkOutputInfo out = new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.noExistingScope, null, null);
				for (INavBusObject k : Nav.links(implementing.get(i), PARTIAL_SCOPE, false))
					if (old.equals(Nav.pid(Nav.end(k, false)))) {
						Store.get().connection(Nav.pid(k)).to = Nav.pid(last(newImplemented.get(i)));
						out = new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, k, null);
					}
				r.add(out);
			}
			return r;
		}

		@Override
		public ScopeLinkOutputInfo deleteScopeLink(Context ctx, INavBusObject implementing, INavBusObject implemented, INavBusConnection instance) {
			return Nav.unscoped(SCOPE, implementing, implemented);
		}

		@Override
		public ScopeLinkOutputInfo deleteBrokenScopeLink(Context ctx, INavBusObject implementing, String implementedPID, String instancePID) {
			return Nav.unscoped(SCOPE, implementing, implementedPID == null ? null : Nav.of(implementedPID));
		}
	}
}
