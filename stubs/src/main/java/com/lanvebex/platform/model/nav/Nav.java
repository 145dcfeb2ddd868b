/* Stand-in for the PLM platform: store access shared by the navigation and link services. */
package com.lanvebex.platform.model.nav;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import stubs.Store;

public final class Nav {
	/** Connections of this kind (and its sub kinds) are the instances of a structure. */
	public static final String INSTANCE = "PLMCoreInstance";

	private Nav() {
	}

	/** The identifier of a stored object or connection, null when the store has none. */
	public static Oxid oxid(String pid) {
		Store.Obj o = Store.get().object(pid);
		if (o != null)
			return new Oxid(pid, o.type, BaseKind.businessobject);
		Store.Cnx c = Store.get().connection(pid);
		// a link (a connection that is no instance) is a business object, as of() gives it
		return c == null ? null : new Oxid(pid, c.type, Store.get().isKindOf(c.type, INSTANCE) ? BaseKind.connection : BaseKind.businessobject);
	}

	/** The physical id behind a navigation handle. */
	public static String pid(Object nav) {
		if (nav instanceof NavBusBase)
			return ((NavBusBase) nav).pid();
		if (nav instanceof IOxIdentifiable)
			return ((IOxIdentifiable) nav).getOxid().getPhysicalid();
		return nav == null ? null : nav.toString();
	}

	/** The physical id of an entity the store holds; as the kernel, a link to an entity it does not hold is refused. */
	public static String existing(Object nav) throws CommonWebException {
		String pid = pid(nav);
		if (oxid(pid) == null)
			throw new CommonWebException("No object or connection " + pid);
		return pid;
	}

	/** An instance connection is an INavBusConnection; an object or a link is an INavBusObject. */
	public static INavBus of(String pid) {
		Store.Cnx c = Store.get().connection(pid);
		return c != null && Store.get().isKindOf(c.type, INSTANCE) ? new NavBusConnection(pid) : object(pid);
	}

	/** An object handle; a link's handle is an object that also gives its two ends. */
	public static INavBusObject object(String pid) {
		return Store.get().connection(pid) != null ? new NavBusLink(pid) : new NavBusObject(pid);
	}

	public static List<INavBusObject> objects(List<String> pids) {
		List<INavBusObject> l = new ArrayList<>();
		for (String p : pids)
			l.add(object(p));
		return l;
	}

	/** The links (as objects) of the relationship that leave (or reach, when inverse) the entity. */
	public static List<INavBusObject> links(Object nav, String rel, boolean inverse) {
		List<INavBusObject> l = new ArrayList<>();
		String pid = pid(nav);
		for (Store.Cnx c : inverse ? Store.get().to(pid, rel) : Store.get().from(pid, rel))
			l.add(new NavBusLink(c.id));
		return l;
	}

	/** The other end of a stored link: its target, or its source when inverse. */
	public static INavBus end(Object link, boolean source) {
		Store.Cnx c = Store.get().connection(pid(link));
		return c == null ? null : of(source ? c.from : c.to);
	}

	/** A new link of the relationship between two entities. */
	public static NavBusLink link(String rel, Object from, Object to) {
		return new NavBusLink(Store.get().connect(rel, pid(from), pid(to)).id);
	}

	/** The instances under a parent, in their tree order. */
	public static List<INavBusConnection> instancesFrom(Object nav) {
		List<Store.Cnx> instances = Store.get().from(pid(nav), INSTANCE);
		instances.sort(Comparator.comparingDouble(Nav::treeOrder));
		List<INavBusConnection> l = new ArrayList<>();
		for (Store.Cnx c : instances)
			l.add(new NavBusConnection(c.id));
		return l;
	}

	/** An instance's tree order (V_TreeOrder); one without a number comes last. */
	public static double treeOrder(Store.Cnx c) {
		try {
			return Double.parseDouble(c.attributes.getOrDefault("V_TreeOrder", ""));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	/** Removes an object (and its connections) or a connection. */
	public static void delete(Object nav) {
		String pid = pid(nav);
		if (Store.get().object(pid) != null)
			Store.get().deleteObject(pid);
		else
			Store.get().disconnect(pid);
	}

	/** The stored attributes of an object or a connection (null when none). */
	public static java.util.Map<String, String> attributes(Object nav) {
		String pid = pid(nav);
		Store.Obj o = Store.get().object(pid);
		if (o != null)
			return o.attributes;
		Store.Cnx c = Store.get().connection(pid);
		return c == null ? null : c.attributes;
	}

	/** For each entity, its links of the relationship (leaving it, or reaching it when inverse). */
	public static List<List<INavBusObject>> linksOf(List<?> navs, String rel, boolean inverse) {
		List<List<INavBusObject>> l = new ArrayList<>();
		for (Object n : navs)
			l.add(links(n, rel, inverse));
		return l;
	}

	/** The entities at one end of each link (the source when source is true, else the target). */
	public static List<INavBus> ends(List<?> links, boolean source) {
		List<INavBus> l = new ArrayList<>();
		for (Object k : links)
			l.add(end(k, source));
		return l;
	}

	/** For each link, what it points at (its other end) as a solved, synchronized link information. */
	public static List<LinkRelationInformation> pointed(List<?> links, boolean source) {
		List<LinkRelationInformation> l = new ArrayList<>();
		for (Object k : links) {
			INavBus e = end(k, source);
			// as in pointedFrom: an end no longer in the store is broken, a null end, not solved
			boolean solved = e != null && (Store.get().object(pid(e)) != null || Store.get().connection(pid(e)) != null);
			List<INavBus> path = new ArrayList<>();
			path.add(solved ? e : null);
			l.add(e == null ? null
					: new LinkRelationInformation(new ArrayList<>(List.of(path)),
							new ArrayList<>(List.of(solved)), new ArrayList<>(List.of(solved)), new ArrayList<>(), source ? "from" : "to"));
		}
		return l;
	}

	/** For each entity, its links' other ends as one link information (null when it has no link). */
	public static List<LinkRelationInformation> pointedFrom(List<?> navs, String rel, boolean inverse) {
		List<LinkRelationInformation> l = new ArrayList<>();
		for (Object n : navs) {
			List<List<INavBus>> paths = new ArrayList<>();
			List<Boolean> st = new ArrayList<>();
			for (INavBusObject k : links(n, rel, inverse)) {
				// a link whose other end is no longer in the store is broken: a null end, not solved
				Store.Cnx c = Store.get().connection(pid(k));
				String e = inverse ? c.from : c.to;
				boolean solved = Store.get().object(e) != null || Store.get().connection(e) != null;
				List<INavBus> path = new ArrayList<>();
				path.add(solved ? end(k, inverse) : null);
				paths.add(path);
				st.add(solved);
			}
			l.add(paths.isEmpty() ? null : new LinkRelationInformation(paths, st, new ArrayList<>(st), new ArrayList<>(), inverse ? "from" : "to"));
		}
		return l;
	}

	/** A new link, reported as succeeded (the link is both the connection and the relationship). */
	public static LinkOutputAndErrorInfo created(String rel, Object from, Object to) {
		NavBusLink k = link(rel, from, to);
		return new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.succeeded, k, k, null);
	}

	/** Removes a link, reported as succeeded. */
	public static LinkOutputAndErrorInfo removed(Object link) {
		delete(link);
		return new LinkOutputAndErrorInfo(LinkOutputAndErrorInfo.status.succeeded, null, null, null);
	}

	/** A new scope-like link, refused when one of this relationship already leaves the source. */
	public static ScopeLinkOutputInfo scoped(String rel, Object from, Object to) {
		List<INavBusObject> existing = links(from, rel, false);
		if (!existing.isEmpty())
			return new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingSolved, existing.get(0), null);
		return new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, link(rel, from, to), null);
	}

	/** Removes the links of the relationship that leave the source (and reach target, when given). */
	public static ScopeLinkOutputInfo unscoped(String rel, Object from, Object to) {
		INavBusObject found = null;
		for (INavBusObject k : links(from, rel, false))
			if (to == null || pid(to).equals(pid(end(k, false)))) {
				found = k;
				delete(k);
			}
		return new ScopeLinkOutputInfo(found == null ? ScopeLinkOutputInfo.errorStatus.noExistingScope
				: ScopeLinkOutputInfo.errorStatus.ok, found, null);
	}

	/** The interfaces (extensions) of a stored object or connection. */
	public static java.util.Set<String> interfaces(Object nav) {
		String pid = pid(nav);
		Store.Obj o = Store.get().object(pid);
		if (o != null)
			return o.interfaces;
		Store.Cnx c = Store.get().connection(pid);
		return c == null ? new java.util.HashSet<>() : c.interfaces;
	}
}
