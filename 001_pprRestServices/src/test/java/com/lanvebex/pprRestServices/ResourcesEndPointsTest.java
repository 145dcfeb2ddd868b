/*
 * Checks the root public endpoints against the test store, starting each test from a car that
 * aggregates one wheel through one instance. The references come from the createItems job and the
 * instance from the createInstances job. Most tests then call one job behind the licence check
 * (attribute reading, expand, bulk delete, occurrence, where used) and check both the nested maps
 * and lists it returns and what is left in the store. The last two tests build ResourcesEndPoints
 * with a null request, so they only reach the endpoints' payload checks and the sign-in refusal.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import stubs.Store;

/**
 * The root endpoints of DSMfgPublicWebServices (attributes, expand, delete, occurrence, where used,
 * search). Each job is called behind the licence check as DELPPRRestServiceBase calls it; the
 * endpoints' own payload rules are called on the resource itself, where they answer before or at
 * the sign-in.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class ResourcesEndPointsTest {

	// Set again by seed before every test, so each test works on the objects made for it.
	private WebServiceContext ctx;
	// car and wheel are physical ids of references; instance is the physical id of the connection
	// from car to wheel.
	private String car, wheel, instance;

	/** A car holding one wheel, made by the createItems and createInstances jobs. */
	@BeforeEach
	void seed() throws Exception {
		ctx = SignedIn.user("planner");
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		// The public marker is on for the seeding and for most tests; the MfgItem and MfgProcess
		// tests set it to null to read in the other answer shape.
		ctx.setCustomData("publicRESTservice", "1");
		List<Object> input = new ArrayList<>();
		for (String name : new String[] { "Car", "Wheel" })
			input.add(new HashMap<>(Map.of("type", "CreateAssembly", "attributes", new HashMap<>(Map.of("PLMEntity.V_Name", name)))));
		// The items come back in input order, so index 0 is Car and index 1 is Wheel, as the two
		// lines below rely on.
		List items = (List) ReferenceAuthUtilLWC.createItems(ctx, input).get("items");
		car = (String) ((Map) items.get(0)).get("physicalid");
		wheel = (String) ((Map) items.get(1)).get("physicalid");
		// One link is created, with car as aggregator and wheel as the referenced item; the first
		// instance of the answer is kept.
		Map created = InstanceAuthUtilLWC.createInstances(ctx, ctx.getLogContext(),
				new ArrayList<>(List.of(new HashMap<>(Map.of("isAggregatedBy", car, "isInstanceOf", wheel)))), false, false);
		instance = (String) ((Map) ((List) created.get("instances")).get(0)).get("physicalid");
	}

	@Test
	void getAttributesReadsEachObject() throws Exception {
		// Rows come back in request order: the wheel row carries type and attributes, while the
		// instance row names its two ends.
		List rows = (List) AttributesUtilLWC.getAttributesBulk(ctx, ctx.getLogContext(), new ArrayList<>(List.of(wheel, instance))).get("items");

		Map item = (Map) rows.get(0);
		assertEquals(wheel, item.get("physicalid"));
		assertEquals("CreateAssembly", item.get("type"));
		assertEquals("Wheel", ((Map) item.get("attributes")).get("PLMEntity.V_Name"));
		Map link = (Map) rows.get(1);
		assertEquals(instance, link.get("physicalid"));
		assertEquals(car, link.get("isAggregatedBy"));
		assertEquals(wheel, link.get("isInstanceOf"));
	}

	@Test
	void mfgItemAttributesGiveTheEndsOfAnInstance() throws Exception {
		// the MfgItem and MfgProcess endpoints read without the public marker
		ctx.setCustomData("publicRESTservice", null);

		// Without the public marker, an instance row gives its ends as from and to maps, each
		// holding a physicalid.
		Map item = (Map) ((List) ReferenceAuthUtilLWC.getAttributes(ctx, ctx.getLogContext(), car).get("items")).get(0);
		assertEquals("Car", ((Map) item.get("attributes")).get("PLMEntity.V_Name"));
		Map link = (Map) ((List) ReferenceAuthUtilLWC.getAttributes(ctx, ctx.getLogContext(), instance).get("items")).get(0);
		assertEquals(car, ((Map) link.get("from")).get("physicalid"));
		assertEquals(wheel, ((Map) link.get("to")).get("physicalid"));
		assertEquals(wheel, link.get("isInstanceOf"));

		// With no PID the endpoint throws a WebApplicationException carrying status 500 instead of
		// returning a Response.
		WebApplicationException noPid = assertThrows(WebApplicationException.class, () -> new ResourcesEndPoints().getMfgItemAttributes(null, null));
		assertEquals(500, noPid.getResponse().getStatus());
	}

	/** MfgProcess/{pid} on systems: the dictionary places them under the production systems, so they read as SYSTEM. */
	@Test
	void mfgProcessAttributesOfSystems() throws Exception {
		List<Object> input = new ArrayList<>();
		for (String type : new String[] { "DELLmiGeneralSystemReference", "SourceSystem" })
			input.add(new HashMap<>(Map.of("type", type, "attributes", new HashMap<>(Map.of("PLMEntity.V_Name", type)))));
		// Both system types are made through createItems before the marker is cleared, so they are
		// created the same way as the seeded items.
		List systems = (List) ReferenceAuthUtilLWC.createItems(ctx, input).get("items");
		ctx.setCustomData("publicRESTservice", null);
		for (Object system : systems) {
			Map item = (Map) ((List) ReferenceAuthUtilLWC.getAttributes(ctx, ctx.getLogContext(), (String) ((Map) system).get("physicalid")).get("items")).get(0);
			assertEquals("SYSTEM", ((Map) item.get("attributes")).get("PPRTYPE"));
		}
		// An id that cannot be parsed as a PID makes the read throw rather than return an empty
		// item list.
		assertThrows(Exception.class, () -> ReferenceAuthUtilLWC.getAttributes(ctx, ctx.getLogContext(), "not-a-pid"));
	}

	@Test
	void expandListsTheChildrenOfOneLevel() throws Exception {
		// With depth 1 the answer is a set of parallel lists: child references, instances, their
		// parents, their children and the children's types, each holding one entry for the single
		// wheel.
		List expand = InstanceNavUtilLWC.getDescendantsForLightExpand(ctx, car, 1, true, false, "");

		assertEquals(List.of(wheel), expand.get(0));
		assertEquals(List.of(instance), expand.get(1));
		assertEquals(List.of(car), expand.get(2));
		assertEquals(List.of(wheel), expand.get(3));
		assertEquals(List.of("CreateAssembly"), expand.get(4));
	}

	@Test
	void deletingAnInstanceKeepsBothItems() throws Exception {
		// Deleting the instance removes only the connection and reports it under the instances
		// key; neither end is touched.
		Map deleted = EntityAuthUtilLWC.deleteBulkInternal(ctx, new ArrayList<>(List.of(instance)));

		assertEquals(List.of(instance), deleted.get("instances"));
		assertNull(Store.get().connection(instance));
		assertNotNull(Store.get().object(car));
		assertNotNull(Store.get().object(wheel));
	}

	@Test
	void occurrenceFollowsThePathUpToTheRoot() throws Exception {
		// Each inner list is a path of references from leaf to root: wheel then car resolves to
		// the one instance between them, while car alone yields an empty path.
		List occurrences = InstanceNavUtilLWC.getOccurenceBulk(ctx, ctx.getLogContext(),
				new ArrayList<>(List.of(new ArrayList<>(List.of(wheel, car)), new ArrayList<>(List.of(car)))));

		Map first = (Map) occurrences.get(0);
		assertEquals(List.of(List.of(instance)), first.get("path"));
		assertEquals(instance, ((Map) ((List) ((List) first.get("instances")).get(0)).get(0)).get("physicalid"));
		assertEquals(List.of(), ((Map) occurrences.get(1)).get("path"));
	}

	@Test
	void whereUsedGivesTheParentsAndReferencesOnlyWhenAsked() throws Exception {
		// With both flags false the answer lists the parent instances and has no references key at
		// all.
		Map<String, Object> single = JsonUtil.jsonToMap((String) InstanceNavUtilLWC.whereUsed(ctx, wheel, false, false).getEntity());
		assertEquals(instance, ((Map) ((List) single.get("instances")).get(0)).get("physicalid"));
		assertFalse(single.containsKey("references"));

		// With the first flag true each row also lists the parent references; car is used nowhere,
		// so its instance list is empty.
		List bulk = JsonUtil.jsonToList((String) InstanceNavUtilLWC.whereUsedBulk(ctx, new ArrayList<>(List.of(wheel, car)), true, false, false).getEntity());
		assertEquals(car, ((Map) ((List) ((Map) bulk.get(0)).get("references")).get(0)).get("physicalid"));
		assertEquals(List.of(), ((Map) bulk.get(1)).get("instances"));
	}

	@Test
	void deleteReadsAnObjectPayloadWhenItIsNoList() {
		ResourcesEndPoints endPoints = new ResourcesEndPoints();

		// an object with items is handed on to the sign-in (refused here: the request carries no user)
		Response object = endPoints.delete(null, "{\"items\":[\"" + wheel + "\"]}");
		// A null request carries no user, so a readable items object reaches the sign-in and is
		// answered 401.
		assertEquals(401, object.getStatus());
		assertTrue(((String) object.getEntity()).contains("authentication"));
		// A body that is neither a JSON list nor an object is refused with 500 and type Generic
		// Error.
		Response unreadable = endPoints.delete(null, "items");
		assertEquals(500, unreadable.getStatus());
		assertEquals("Generic Error", JsonUtil.jsonToMap((String) unreadable.getEntity()).get("type"));
	}

	@Test
	void emptyOrUnreadablePayloadsAreRefused() {
		ResourcesEndPoints endPoints = new ResourcesEndPoints();

		// Each of these payloads still reaches the sign-in and gets 401; the bulk attribute read
		// also puts a failed key in its answer, and whereUsed throws instead of returning.
		assertEquals(401, endPoints.whereUsedBulk(null, "", null, null).getStatus());
		assertEquals(401, endPoints.search(null, "").getStatus());
		assertEquals(401, endPoints.search(null, "type").getStatus());
		Response unreadable = endPoints.getAttributesBulk(null, "items");
		assertEquals(401, unreadable.getStatus());
		assertTrue(JsonUtil.jsonToMap((String) unreadable.getEntity()).containsKey("failed"));
		assertEquals(401, assertThrows(WebApplicationException.class, () -> endPoints.whereUsed(null, null, null, null)).getResponse().getStatus());
	}
}
