/* Stand-in for the PLM platform: gives the time constraint services, answered from the store. The
 * category condition and overlap quantity extensions are interfaces of the link, whose names
 * derive from the extension the caller gives. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;

import matrix.db.Context;
import stubs.Store;

public class IVPLMTimeConstraintLinkProvider {
	static final String CATEGORY = "DELLmiTimeConstraintCategoryCondition";
	static final String OVERLAP = "DELLmiTimeConstraintOverlapQuantity";

	public static IVPLMTimeConstraintLinkNav getTimeConstraintLinkNavItf() {
		return new Navigation();
	}

	public static IVPLMTimeConstraintLinkAuthoring getTimeConstraintLinkAuthoringItf() {
		return new Authoring();
	}

	/** The first interface of the link that derives from the family (or is it); empty when none, as callers test. */
	static String extension(Object link, String family) {
		for (String i : ProcessLinks.interfaces(link))
			if (i.startsWith(family) || Store.get().isKindOf(i, family))
				return i;
		return "";
	}

	static Object last(Object path) {
		List<?> l = path instanceof List ? (List<?>) path : null;
		return l == null ? path : l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static final class Navigation implements IVPLMTimeConstraintLinkNav {
		@Override
		public <T extends INavBus> List<List<T>> getAllAggregatedTimeConstraintConnections(Context ctx, List<?> references) {
			return ProcessLinks.cast(ProcessLinks.aggregated(references, ProcessLinks.TIME_CONSTRAINT));
		}

		@Override
		public <T> List<T> getConstrainedFromListOfConnection(Context ctx, List<?> links, boolean[] options) {
			return ProcessLinks.cast(Nav.pointed(links, false));
		}

		@Override
		public <T> List<T> getConstrainingFromListOfConnection(Context ctx, List<?> links, boolean[] options) {
			return ProcessLinks.cast(Nav.pointed(links, true));
		}

		@Override
		public String retrieveCategoryConditionExtensionOnTimeConstraint(Context ctx, INavBusObject link) {
			return extension(link, CATEGORY);
		}

		@Override
		public String retrieveOverLapQuantityExtensionOnTimeConstraint(Context ctx, INavBusObject link) {
			return extension(link, OVERLAP);
		}

		@Override
		public List<Object> getProductFlowInfosForReparent(Context ctx, List<?> instances) {
			List<Object> r = new ArrayList<>();
			for (Object i : instances) {
				List<Object> l = new ArrayList<>(Nav.links(i, ProcessLinks.PRODUCT_FLOW, false));
				l.addAll(Nav.links(i, ProcessLinks.PRODUCT_FLOW, true));
				r.add(l);
			}
			return r;
		}
	}

	static final class Authoring implements IVPLMTimeConstraintLinkAuthoring {
		/** One link per pair of paths, from the last instance of the constraining path to the last of the constrained one. */
		@Override
		public List<LinkOutputAndErrorInfo> createTimeConstraintLinks(Context ctx, List<?> constrainingPaths, List<?> constrainedPaths, List<? extends IPLMDictionaryPublicInterfaceItf> extensions, List<? extends Map<?, ?>> attributes, boolean check) throws Exception {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (int i = 0; i < constrainingPaths.size() && i < constrainedPaths.size(); i++) {
				LinkOutputAndErrorInfo out = Nav.created(ProcessLinks.TIME_CONSTRAINT, last(constrainingPaths.get(i)), last(constrainedPaths.get(i)));
				if (extensions != null && i < extensions.size() && extensions.get(i) != null)
					ProcessLinks.addInterface(out.getConnection(), extensions.get(i).getName());
				if (attributes != null && i < attributes.size() && attributes.get(i) != null)
					for (Map.Entry<?, ?> e : attributes.get(i).entrySet())
						ProcessLinks.set(out.getConnection(), e.getKey() instanceof IPLMDictionaryPublicAttributeItf
								? ((IPLMDictionaryPublicAttributeItf) e.getKey()).getFullName(ctx) : String.valueOf(e.getKey()),
								e.getValue() instanceof IKweValue ? ((IKweValue) e.getValue()).asString() : String.valueOf(e.getValue()));
				r.add(out);
			}
			return r;
		}

		private static void add(List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension, Map<String, ?> attributes) {
			for (INavBusObject l : links) {
				ProcessLinks.addInterface(l, extension.getName());
				if (attributes != null)
					for (Map.Entry<String, ?> e : attributes.entrySet())
						ProcessLinks.set(l, e.getKey(), String.valueOf(e.getValue()));
			}
		}

		@Override
		public void addCategoryConditionExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension, Map<String, ?> attributes) {
			add(links, extension, attributes);
		}

		@Override
		public void deleteCategoryConditionExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension) {
			for (INavBusObject l : links)
				ProcessLinks.removeInterface(l, extension.getName());
		}

		@Override
		public void addOverLapQuantityExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension, Map<String, ?> attributes) {
			add(links, extension, attributes);
		}

		@Override
		public void deleteOverLapQuantityExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension) {
			for (INavBusObject l : links)
				ProcessLinks.removeInterface(l, extension.getName());
		}

		@Override
		public void setTCOverlapQtyAttribute(Context ctx, INavBusObject link, double value) {
			ProcessLinks.set(link, "V_OverlapQuantity", String.valueOf(value));
		}

		@Override
		public void setTCOverlapQtyEachAttribute(Context ctx, INavBusObject link, int value) {
			ProcessLinks.set(link, "V_OverlapQuantityEach", String.valueOf(value));
		}

		@Override
		public List<LinkOutputAndErrorInfo> deleteTimeConstraints(Context ctx, List<? extends INavBusObject> links) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (INavBusObject l : links)
				r.add(Nav.removed(l));
			return r;
		}

		/** The product flows (and time constraints) of reparented operations stay on their instances in the
		 * store, so each one is reported as kept. */
		@Override
		public List<LinkOutputAndErrorInfo> reportProductFlowsAfterSisterOperationReparenting(Context ctx, List<String> oldParentPIDs, List<?> reparented, List<Object> productFlowInfos) {
			List<LinkOutputAndErrorInfo> r = new ArrayList<>();
			for (Object o : reparented)
				for (INavBusObject l : Nav.links(o, ProcessLinks.PRODUCT_FLOW, false))
					r.add(new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.succeeded, l, null, null));
			return r;
		}
	}
}
