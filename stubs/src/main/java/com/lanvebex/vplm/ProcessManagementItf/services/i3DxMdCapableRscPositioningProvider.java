/* Stand-in for the PLM platform: gives the capable resource positioning services, answered from the
 * store: a detail is a link from a capable resource link (or resource) to the positioned instance, the
 * usage an attribute of the capable resource link, an organizational resource an object linked from
 * the system or process it serves. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.NavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.CapableRscPositioningMngtItf.i3DxMdCapableRscPositioningAuthItf;
import com.lanvebex.vplm.CapableRscPositioningMngtItf.i3DxMdCapableRscPositioningNavItf;

import matrix.db.Context;
import stubs.Store;

public class i3DxMdCapableRscPositioningProvider {
	static final String DETAIL = "DELCapableRscDetailLink";
	static final String ORG_RESOURCE = "DELOrgResourceLink";
	static final String ORG_RESOURCE_TYPE = "DELOrgResource";
	static final String USAGE = "V_ResourceUsage";

	public static i3DxMdCapableRscPositioningNavItf getCapableRscPositioningNavItf() {
		return new Navigation();
	}

	public static i3DxMdCapableRscPositioningAuthItf getCapableRscPositioningAuthItf() {
		return new Authoring();
	}

	static Object last(Object path) {
		List<?> l = path instanceof List ? (List<?>) path : null;
		return l == null ? path : l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static final class Navigation implements i3DxMdCapableRscPositioningNavItf {
		@Override
		public <T extends INavBus> List<List<T>> GetRscLinkDetailsFromCapableRsc(Context ctx, List<?> resources, List<?> linkPaths) {
			// the detail links reach the capable resource link (CreateCapableRscDetail makes them from the path end)
			return ProcessLinks.cast(Nav.linksOf(resources, DETAIL, true));
		}

		@Override
		public List<Object> GetRscUsageFromCapableRscLink(Context ctx, List<?> links, List<?> paths) {
			List<Object> r = new ArrayList<>();
			// the usage of a capable resource link is the resource instance recorded on it (null when none)
			for (Object l : links) {
				Map<String, String> a = Nav.attributes(last(l));
				String usage = a == null ? null : a.get(USAGE);
				r.add(usage == null || usage.isEmpty() ? null : Nav.of(usage));
			}
			return r;
		}

		/** The first organizational resource of each process (null when none). */
		@Override
		public List<INavBusObject> GetOrgResourceFromProcess(Context ctx, List<?> processes) {
			List<INavBusObject> r = new ArrayList<>();
			for (Object p : processes) {
				List<INavBusObject> l = Nav.links(p, ORG_RESOURCE, false);
				r.add(l.isEmpty() ? null : (INavBusObject) Nav.end(l.get(0), false));
			}
			return r;
		}

		@Override
		public List<List<INavBusObject>> GetProcessFromOrgResource(Context ctx, List<?> resources) {
			List<List<INavBusObject>> r = new ArrayList<>();
			for (Object o : resources) {
				List<INavBusObject> l = new ArrayList<>();
				for (INavBusObject k : Nav.links(o, ORG_RESOURCE, true))
					l.add((INavBusObject) Nav.end(k, true));
				r.add(l);
			}
			return r;
		}
	}

	static final class Authoring implements i3DxMdCapableRscPositioningAuthItf {
		@Override
		public List<INavBus> CreateCapableRscDetail(Context ctx, List<?> tos, List<?> froms) throws CommonWebException {
			List<INavBus> r = new ArrayList<>();
			for (int i = 0; i < tos.size() && i < froms.size(); i++)
				r.add(Nav.link(DETAIL, Nav.existing(last(froms.get(i))), Nav.existing(last(tos.get(i)))));
			return r;
		}

		/** A new organizational resource for each system (the existing one when it has one). */
		@Override
		public List<INavBusObject> CreateOrgRscForRscPositioning(Context ctx, List<? extends INavBusObject> systems) {
			List<INavBusObject> r = new ArrayList<>();
			for (INavBusObject s : systems) {
				List<INavBusObject> l = Nav.links(s, ORG_RESOURCE, false);
				if (!l.isEmpty()) {
					r.add((INavBusObject) Nav.end(l.get(0), false));
					continue;
				}
				INavBusObject o = new NavBusObject(Store.get().createObject(ORG_RESOURCE_TYPE, null, null, null).id);
				Nav.link(ORG_RESOURCE, s, o);
				r.add(o);
			}
			return r;
		}

		/** Records each resource instance (links) as the usage of its capable resource link (primaryLinks). */
		@Override
		public List<LinkOutputAndErrorInfo> SetRscUsageOnCapableRscLink(Context ctx, List<?> links, List<?> primaryLinks, List<?> paths) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < links.size(); i++) {
				Object usage = last(links.get(i));
				Object link = primaryLinks != null && i < primaryLinks.size() ? last(primaryLinks.get(i)) : null;
				if (link == null) {
					r.add(new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.noIL, null, null, null));
					continue;
				}
				ProcessLinks.set(link, USAGE, usage == null ? "" : Nav.pid(usage));
				r.add(new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.succeeded, (INavBusObject) Nav.of(Nav.pid(link)), null, null));
			}
			return r;
		}
	}
}
