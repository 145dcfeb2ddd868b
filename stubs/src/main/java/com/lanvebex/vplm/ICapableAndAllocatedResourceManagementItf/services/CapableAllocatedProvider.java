/* Stand-in for the PLM platform: gives the capable and allocated resource services, answered from
 * the store's links (source: operation or system, target: resource). */
package com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscAuthItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscNavItf;

import matrix.db.Context;
import stubs.Store;

public class CapableAllocatedProvider {
	public static final String PRIMARY = "DELAsmProcessCanUseCnx";
	public static final String SECONDARY = "SecondaryCandidateResourceLink";
	public static final String ALLOCATED = "DELAsmAllocatedResourceCnx";

	public static ICapableAllocatedRscNavItf getCapableAndAllocatedResourceNavigationItf() {
		return new Navigation();
	}

	public static ICapableAllocatedRscAuthItf getCapableAndAllocatedResourceAuthItf() {
		return new Authoring();
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> cast(List<?> l) {
		return (List<T>) l;
	}

	static final class Navigation implements ICapableAllocatedRscNavItf {
		@Override
		public <V> List<Map<String, V>> getAllocatedAndCapableResourceLinks(Context ctx, List<?> sources, List<?> flags) {
			List<Map<String, List<INavBusObject>>> r = new ArrayList<>();
			for (Object s : sources) {
				Map<String, List<INavBusObject>> m = new LinkedHashMap<>();
				m.put("PrimaryCapableResource", Nav.links(s, PRIMARY, false));
				m.put("SecondaryCapableResource", Nav.links(s, SECONDARY, false));
				m.put("AllocatedResource", Nav.links(s, ALLOCATED, false));
				r.add(m);
			}
			return cast(r);
		}

		/** What each link points at: its target as a link information, or the target itself for a list of links. */
		@Override
		public <T> List<T> getResourceRefORPathofInstList(Context ctx, List<?> linksOrInformation, boolean[] options) {
			return cast(Nav.pointed(linksOrInformation, false));
		}

		/** Secondary links hang on a primary link (their source is the primary link). */
		@Override
		public <T extends INavBus> List<List<T>> getSecondaryCapableResLinkList(Context ctx, List<?> primaryLinks) {
			return cast(Nav.linksOf(primaryLinks, SECONDARY, false));
		}

		@Override
		public <T extends INavBus> List<T> getPrimaryCapableResLinkList(Context ctx, List<?> secondaryLinks) {
			List<INavBusObject> r = new ArrayList<>();
			for (Object l : secondaryLinks) {
				Store.Cnx c = Store.get().connection(Nav.pid(l));
				if (c != null && Store.get().connection(c.from) != null)
					r.add((INavBusObject) Nav.of(c.from));
			}
			return cast(r);
		}

		@Override
		public List<List<INavBus>> getPrimaryLinkFromTargetResources(Context ctx, List<? extends List<? extends INavBus>> targets) {
			return toTargets(targets, PRIMARY);
		}

		@Override
		public List<List<INavBus>> getSecondaryLinkFromTargetResources(Context ctx, List<? extends List<? extends INavBus>> targets) {
			return toTargets(targets, SECONDARY);
		}

		/** For each target path, the links of the relationship that reach its last element. */
		private static List<List<INavBus>> toTargets(List<? extends List<? extends INavBus>> targets, String rel) {
			List<List<INavBus>> r = new ArrayList<>();
			for (List<? extends INavBus> p : targets)
				r.add(p.isEmpty() ? new ArrayList<>() : new ArrayList<>(Nav.links(p.get(p.size() - 1), rel, true)));
			return r;
		}

		@Override
		public List<INavBus[]> getSourceFromLink(Context ctx, List<? extends INavBus> links) {
			List<INavBus[]> r = new ArrayList<>();
			for (INavBus l : links)
				r.add(new INavBus[] { l, Nav.end(l, true) });
			return r;
		}
	}

	static final class Authoring implements ICapableAllocatedRscAuthItf {
		/** Marks the link as the preferred one of its source; the other capable links of the source lose the mark. */
		@Override
		public void setPreferredForProcessCanUseCnx(Context ctx, INavBusObject link) {
			Store.Cnx c = Store.get().connection(Nav.pid(link));
			if (c == null)
				return;
			for (Store.Cnx o : Store.get().from(c.from, PRIMARY))
				o.attributes.put("DELAsmProcessCanUseCnx.V_IsPreferred", o.id.equals(c.id) ? "TRUE" : "FALSE");
		}

		static Object last(Object path) {
			java.util.List<?> l = path instanceof java.util.List ? (java.util.List<?>) path : null;
			return l == null ? path : l.isEmpty() ? null : l.get(l.size() - 1);
		}

		@Override
		public List<LinkOutputAndErrorInfo> createPrimaryCapableResourceLink(Context ctx, List<? extends INavBusObject> sources, List<?> targetPaths, List<Object> params, List<Object> options, Object extra) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < sources.size() && i < targetPaths.size(); i++)
				r.add(Nav.created(PRIMARY, sources.get(i), last(targetPaths.get(i))));
			return r;
		}

		/** The secondary link leaves the primary link when one is given, else the source. */
		@Override
		public List<LinkOutputAndErrorInfo> createSecondaryCapableResourceLink(Context ctx, List<? extends INavBusObject> sources, List<?> targetPaths, List<Object> params, List<Object> options, List<? extends INavBusObject> primaryLinks, Object extra) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < sources.size() && i < targetPaths.size(); i++) {
				Object from = primaryLinks != null && i < primaryLinks.size() && primaryLinks.get(i) != null ? primaryLinks.get(i) : sources.get(i);
				r.add(Nav.created(SECONDARY, from, last(targetPaths.get(i))));
			}
			return r;
		}

		@Override
		public LinkOutputAndErrorInfo deleteCapableOrAllocatedResourceLink(Context ctx, INavBusObject link) {
			return Nav.removed(link);
		}
	}
}
