/*
 * Checks the instance jobs: inserting new or existing references under a parent, reading children
 * and instance attributes, updating, deleting, and keeping tree order. An instance is a Store
 * connection from a parent reference to a child reference, so tests read its from, its to and the
 * child object's attributes there. insert() makes a new child reference and its instance in one
 * call and returns the instance PID. The read jobs report the parent under isAggregatedBy and the
 * child reference under isInstanceOf. values() picks out the attributesValue map of one parsed
 * answer or list element.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import stubs.Store;

/** Jobs of /resources/dsmfg/private/V0/MfgElement/instance, begun behind the licence check. */
class InstanceResourceTest {

	/**
	 * Every reference in these tests is of this type.
	 */
	private static final String TYPE = "DELFmiFunctionReference";

	/** Inserts a new child reference under the parent, as POST /instance does; returns the instance PID. */
	static String insert(WebServiceContext ctx, String parent, String name) throws Exception {
		Map<String, Object> attrs = new HashMap<>();
		attrs.put(TYPE + ".V_Name", name);
		// The returned connection is the new instance, and its PID is what insert hands back.
		INavBusConnection c = InstanceAuthUtilLWC.insertRefInternal(ctx, TYPE, attrs, parent, 1, true, true);
		return NavBusUtil.getPIDFromNavBus(c);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> values(Object o) {
		return (Map<String, Object>) ((Map<String, Object>) o).get("attributesValue");
	}

	/** POST /instance with V_Type: new references under the parent, one instance per occurrence; no parent is a 400. */
	@Test
	void createInstanceOfNewReference() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		Map<String, Object> attrs = new HashMap<>();
		attrs.put(TYPE + ".V_Name", "Leg");
		// The type is given with a PLMXX/ prefix; count 2 gives two instances under the parent,
		// and the answer describes one of them.
		Response r = InstanceAuthUtilLWC.insertRef(ctx, "PLMXX/" + TYPE, "", attrs, parent, 2, true, true);
		assertEquals(201, r.getStatus());
		Map<String, Object> v = values(JsonUtil.jsonToMap((String) r.getEntity()));
		List<Store.Cnx> children = Store.get().from(parent, null);
		assertEquals(2, children.size());
		assertTrue(children.stream().anyMatch(c -> c.id.equals(v.get("PID"))));
		// The new child reference holds the given name under PLMEntity.V_Name.
		assertEquals("Leg", Store.get().object(Store.get().connection((String) v.get("PID")).to).attributes.get("PLMEntity.V_Name"));

		// The empty query below holds only if this sign-in leaves the store with no objects and
		// the refused insert without a parent creates none.
		ctx = SignedIn.user("planner");
		assertEquals(400, InstanceAuthUtilLWC.insertRef(ctx, TYPE, "", new HashMap<>(), null, 1, true, true).getStatus());
		assertTrue(Store.get().query("*", null).isEmpty());
	}

	/** POST /instance without V_Type: an instance of an existing reference under the parent. */
	@Test
	void createInstanceOfExistingReference() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String child = ReferenceResourceTest.createRef(ctx, TYPE, "Leg");
		ctx.setCustomData("SkipScopeCheck", false);
		// The returned instance connection runs from the parent to the existing child reference.
		Response r = InstanceAuthUtilLWC.insertExistingRef(ctx, null, parent, child, null, true);
		assertEquals(201, r.getStatus());
		Map<String, Object> v = values(JsonUtil.jsonToMap((String) r.getEntity()));
		Store.Cnx c = Store.get().connection((String) v.get("PID"));
		assertEquals(parent, c.from);
		assertEquals(child, c.to);
	}

	/** POST /instance/insertExistingRefs: one instance per child info; no child infos is refused. */
	@Test
	void insertExistingRefs() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String a = ReferenceResourceTest.createRef(ctx, TYPE, "Leg");
		String b = ReferenceResourceTest.createRef(ctx, TYPE, "Seat");
		List<Object> infos = new ArrayList<>();
		// Each info names the parent under isAggregatedBy and the child reference under
		// isInstanceOf.
		infos.add(new HashMap<>(Map.of("isAggregatedBy", parent, "isInstanceOf", a)));
		infos.add(new HashMap<>(Map.of("isAggregatedBy", parent, "isInstanceOf", b)));
		Response r = InstanceAuthUtilLWC.insertExistingRefs(ctx, infos, true);
		assertEquals(200, r.getStatus());
		assertEquals(2, ((List<?>) JsonUtil.jsonToMap((String) r.getEntity()).get("instancesAndReferences")).size());
		// Both sides are sorted, so the check does not depend on the order in which links are
		// listed.
		assertEquals(List.of(a, b).stream().sorted().collect(Collectors.toList()),
				Store.get().from(parent, null).stream().map(c -> c.to).sorted().collect(Collectors.toList()));

		WebServiceContext ctx2 = SignedIn.user("planner");
		// A null list of infos throws; a fresh context is used for the refused call.
		assertThrows(WebApplicationException.class, () -> InstanceAuthUtilLWC.insertExistingRefs(ctx2, null, true));
	}

	/** GET /instance?parentPID: the first level of instances under the parent only. */
	@Test
	void getDirectChildren() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String inst = insert(ctx, parent, "Leg");
		// A grandchild under the new child reference, so depth 1 can be shown to leave it out.
		insert(ctx, Store.get().connection(inst).to, "Foot");
		InstanceNavUtilLWC.AttributeExpandOptions opts = new InstanceNavUtilLWC.AttributeExpandOptions();
		// An unordered read is enough, since only the count and the single child are checked.
		opts.ordered = false;
		Response r = InstanceNavUtilLWC.getChildren(ctx, parent, 1, opts);
		assertEquals(200, r.getStatus());
		List<?> l = JsonUtil.jsonToList((String) r.getEntity());
		assertEquals(1, l.size());
		assertEquals(inst, values(l.get(0)).get("PID"));
		assertEquals(parent, values(l.get(0)).get("isAggregatedBy"));
	}

	/** GET /instance/{pid}, POST /instance/getInstances and /getInstancesAndTheirReferences: attributes of instances (and their references). */
	@Test
	void getInstances() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String a = insert(ctx, parent, "Leg");
		String b = insert(ctx, parent, "Seat");

		// A single instance read through its nav-bus connection reports its parent and its child
		// reference.
		Map<String, Object> one = values(AttributesUtilLWC.getAttributesByINavBus(ctx, NavBusUtil.getNavBusConnectionFromPID(ctx, a), null));
		assertEquals(parent, one.get("isAggregatedBy"));
		assertEquals(Store.get().connection(a).to, one.get("isInstanceOf"));

		List<INavBusConnection> cnx = NavBusUtil.getListOfNavBusConnectionsFromPIDs(ctx, Arrays.asList(a, b));
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Map<String, Object>> insts = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx, (List<INavBus>) (List) cnx, null);
		// The bulk read gives its rows in the order the PIDs were given.
		assertEquals(List.of(a, b), insts.stream().map(m -> values(m).get("PID")).collect(Collectors.toList()));

		// The child reference of each instance, taken from its to end.
		List<String> refPids = cnx.stream().map(INavBusConnection::getTo).map(NavBusUtil::getPIDFromNavBus).collect(Collectors.toList());
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Map<String, Object>> refs = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx,
				(List<INavBus>) (List) NavBusUtil.getListOfNavBusObjectsFromPIDs(ctx, new ArrayList<>(refPids)), null);
		// The references' names come back in instance order.
		assertEquals(List.of("Leg", "Seat"), refs.stream().map(m -> values(m).get("PLMEntity.V_Name")).collect(Collectors.toList()));
	}

	/** PUT /instance/{pid} and PUT /instance: an instance's attribute is written (write access read on its parent). */
	@Test
	void multiUpdateOfInstance() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String inst = insert(ctx, parent, "Leg");
		Map<String, Object> upd = new HashMap<>();
		upd.put("PLMEntity.V_Name", "Leg.1");
		// The new name is written on the instance connection itself, not on its child reference.
		Response r = EntityAuthUtilLWC.multiUpdate(ctx, inst, upd);
		assertEquals(200, r.getStatus());
		assertEquals("Leg.1", Store.get().connection(inst).attributes.get("PLMEntity.V_Name"));
	}

	/** DELETE /instance/{pid} removes the instance and keeps its reference; POST /deleteMultipleInstances sorts what it deleted by kind. */
	@Test
	void deleteAndDeleteMultiple() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		String a = insert(ctx, parent, "Leg");
		String ref = Store.get().connection(a).to;
		Response r = EntityAuthUtilLWC.delete(ctx, a);
		assertEquals(200, r.getStatus());
		// The instance connection is gone, while its reference object remains.
		assertNull(Store.get().connection(a));
		assertNotNull(Store.get().object(ref));

		String b = insert(ctx, parent, "Seat");
		// One instance PID and one reference PID in a single call; the result sorts them under
		// instances and references, and both leave the store.
		Map<String, Object> deleted = EntityAuthUtilLWC.deleteBulkInternal(ctx, Arrays.asList(b, ref));
		assertEquals(List.of(b), deleted.get("instances"));
		assertEquals(List.of(ref), deleted.get("references"));
		assertNull(Store.get().connection(b));
		assertNull(Store.get().object(ref));
	}

	/**
	 * POST /instance with three occurrences, three times, then two existing references: each new child comes after its
	 * siblings, which keep the order they were created in, in the tree order read and in the ordered children.
	 */
	@Test
	void newChildComesAfterItsSiblings() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String parent = ReferenceResourceTest.createRef(ctx, TYPE, "Root");
		List<String> existing = List.of(ReferenceResourceTest.createRef(ctx, TYPE, "Leg"), ReferenceResourceTest.createRef(ctx, TYPE, "Foot"));
		List<String> names = new ArrayList<>();
		for (String name : List.of("Arm", "Back", "Seat")) {
			Map<String, Object> attrs = new HashMap<>();
			attrs.put(TYPE + ".V_Name", name);
			// Each insert gets its own request context; three inserts with count 3 give nine
			// instances, named Arm, Back and Seat three times each.
			assertEquals(201, InstanceAuthUtilLWC.insertRef(ConnectionResourceTest.request(), TYPE, "", attrs, parent, 3, true, true).getStatus());
			names.addAll(List.of(name, name, name));
		}
		for (String ref : existing)
			assertEquals(201, InstanceAuthUtilLWC.insertExistingRef(ConnectionResourceTest.request(), null, parent, ref, null, true).getStatus());
		names.addAll(List.of("Leg", "Foot"));

		ctx = ConnectionResourceTest.request();
		InstanceNavUtilLWC.AttributeExpandOptions opts = new InstanceNavUtilLWC.AttributeExpandOptions();
		// An ordered read, so the children come back in tree order.
		opts.ordered = true;
		List<?> children = JsonUtil.jsonToList((String) InstanceNavUtilLWC.getChildren(ctx, parent, 1, opts).getEntity());
		List<String> pids = children.stream().map(c -> (String) values(c).get("PID")).collect(Collectors.toList());
		// The names, in the order read, must match the order of creation.
		assertEquals(names, pids.stream().map(p -> Store.get().object(Store.get().connection(p).to).attributes.get("PLMEntity.V_Name")).collect(Collectors.toList()));
		// V_TreeOrder numbers the eleven children 1 to 11 without gaps; values are compared
		// through String.valueOf, whatever JSON type they come back as.
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"),
				children.stream().map(c -> String.valueOf(values(c).get("V_TreeOrder"))).collect(Collectors.toList()));
	}
}
