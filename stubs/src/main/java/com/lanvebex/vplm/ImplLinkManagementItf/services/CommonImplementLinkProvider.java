/* Stand-in for the PLM platform: gives the implement link services, answered from the store. */
package com.lanvebex.vplm.ImplLinkManagementItf.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.NavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkAuthoringItf;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;

import matrix.db.Context;
import stubs.Store;

public class CommonImplementLinkProvider {
	/** Implement links: from the implementing instance (or reference) to the implemented one. */
	public static final String IMPLEMENT = "ProcessImplementLinkOcc";
	public static final String PARTIAL_SCOPE = "PartialProcessImplementLink";

	public static ICommonImplementLinkNavigationItf getCommonImplementLinkNavigationItf() {
		return new Navigation();
	}

	public static ICommonImplementLinkAuthoringItf getCommonImplementLinkAuthoringItf() {
		return (ctx, link) -> Nav.removed(link);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> cast(List<?> l) {
		return (List<T>) l;
	}

	static Object last(List<?> path) {
		return path == null || path.isEmpty() ? null : path.get(path.size() - 1);
	}

	/** For each reference, its implement links at reference level: the scope links (as the scope services keep them) and the implement links. */
	static List<List<INavBusObject>> referenceLinks(List<?> references, boolean inverse) {
		List<List<INavBusObject>> l = Nav.linksOf(references, com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider.SCOPE, inverse);
		for (int i = 0; i < references.size(); i++)
			l.get(i).addAll(Nav.links(references.get(i), IMPLEMENT, inverse));
		return l;
	}

	/** The dictionary class names the implementing type; the store keeps one implement relationship for all. */
	static final class Navigation implements ICommonImplementLinkNavigationItf {
		@Override
		public <T extends INavBus> List<List<T>> getImplLinksFromImplementingReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references) {
			return cast(referenceLinks(references, false));
		}

		@Override
		public <T extends INavBus> List<T> getImplLinksFromImplementedReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, INavBusObject reference) {
			return cast(referenceLinks(List.of(reference), true).get(0));
		}

		@Override
		public <T extends INavBus> List<List<T>> getImplLinksFromImplementedReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references) {
			return cast(referenceLinks(references, true));
		}

		/** For each reference, the links that reach it or one of the given instances. */
		@Override
		public <T extends INavBus> List<List<T>> getImplLinksFromImplementedReferenceAndInstance(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references, List<?> instances) {
			List<List<INavBusObject>> r = new ArrayList<>();
			for (int i = 0; i < references.size(); i++) {
				List<INavBusObject> l = new ArrayList<>(Nav.links(references.get(i), IMPLEMENT, true));
				if (instances != null && i < instances.size())
					l.addAll(Nav.links(instances.get(i), IMPLEMENT, true));
				r.add(l);
			}
			return cast(r);
		}

		@Override
		public <T extends INavBus> List<List<T>> getImplLinksFromHeaderOperationsImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> headerOperations) {
			return cast(Nav.linksOf(headerOperations, IMPLEMENT, false));
		}

		@Override
		public <T extends INavBus> List<T> getImplLinksFromPathOfInstancesImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePath) {
			return cast(last(instancePath) == null ? new ArrayList<>() : Nav.links(last(instancePath), IMPLEMENT, false));
		}

		@Override
		public <T extends INavBus> List<T> getImplLinksFromPathOfInstancesImplemented(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePath) {
			return cast(last(instancePath) == null ? new ArrayList<>() : Nav.links(last(instancePath), IMPLEMENT, true));
		}

		@Override
		public <T extends INavBus> List<List<T>> getImplLinksFromPathsOfInstancesImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePaths) {
			List<List<T>> r = new ArrayList<>();
			for (Object p : instancePaths)
				r.add(getImplLinksFromPathOfInstancesImplementing(ctx, linkClass, (List<?>) p));
			return r;
		}

		/** For each implemented entity, the implementing entity of each implement link or partial scope that reaches it, with its kind. */
		@Override
		public <T> List<T> getImplLinksOrPartialScopesFromImplemented(Context ctx, List<?> implemented, List<?> scopes) {
			List<Map<INavBusObject, LinkRelationInformation.TypeOfScope>> r = new ArrayList<>();
			for (Object o : implemented) {
				Map<INavBusObject, LinkRelationInformation.TypeOfScope> m = new LinkedHashMap<>();
				for (Store.Cnx c : Store.get().to(Nav.pid(o), IMPLEMENT))
					m.put(new NavBusObject(c.from), LinkRelationInformation.TypeOfScope.Scope);
				for (Store.Cnx c : Store.get().to(Nav.pid(o), PARTIAL_SCOPE))
					m.put(new NavBusObject(c.from), LinkRelationInformation.TypeOfScope.PartialScope);
				r.add(m);
			}
			return cast(r);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getImplementedFromListOfLinks(Context ctx, List<?> links, boolean[] options) {
			return cast(Nav.pointed(links, false));
		}

		@Override
		@SuppressWarnings("rawtypes")
		public List getImplementingFromListOfLinks(Context ctx, List<?> links, boolean[] options) {
			return cast(Nav.pointed(links, true));
		}

		@Override
		public List<LinkRelationInformation> getPartialScopedFromListOfReferences(Context ctx, List<?> references, boolean[] options) {
			return Nav.pointedFrom(references, PARTIAL_SCOPE, false);
		}
	}
}
