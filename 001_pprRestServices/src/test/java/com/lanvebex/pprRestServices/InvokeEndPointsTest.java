/*
 * Covers the jobs behind the public /invoke endpoints. They are called with a signed-in context
 * that has a role and the publicRESTservice flag set, as the base service would call them. The
 * endpoint class's own payload checks are also tested; these answer with a null first argument.
 * Helpers build data the way the public calls do: items through createItems and instances through
 * createInstances. Both return physical ids, which later steps link, update, replace or delete.
 * Results are checked against the returned maps, keyed by physicalid, and against the Store.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import stubs.Store;

/**
 * The /invoke endpoints of DSMfgPublicWebServices. Each job is called behind the licence check, as
 * DELPPRRestServiceBase calls it with the signed-in context (publicRESTservice set as it sets it);
 * the endpoints' own payload rules are called on the resource itself, where they answer before
 * signing in.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class InvokeEndPointsTest {

	// Replaced before each test by signIn.
	private WebServiceContext ctx;

	@BeforeEach
	void signIn() throws Exception {
		ctx = SignedIn.user("planner");
		// the security context a sign-in carries: createItems reads organization and project from it
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ctx.setCustomData("publicRESTservice", "1");
	}

	/** Creates manufacturing items through the createItems job; returns their physical ids. */
	private List<String> items(String... names) throws Exception {
		// One request per name, of type CreateAssembly, with a description derived from the name;
		// for example, Car gets "about Car".
		List<Object> input = new ArrayList<>();
		for (String name : names) {
			Map<String, Object> attributes = new HashMap<>();
			attributes.put("PLMEntity.V_Name", name);
			attributes.put("PLMEntity.V_description", "about " + name);
			input.add(new HashMap<>(Map.of("type", "CreateAssembly", "attributes", attributes)));
		}
		List<String> pids = new ArrayList<>();
		// Reads the physicalid of each item in the job's answer.
		for (Object item : (List) ReferenceAuthUtilLWC.createItems(ctx, input).get("items"))
			pids.add((String) ((Map) item).get("physicalid"));
		return pids;
	}

	private String instance(String parent, String child) throws Exception {
		// The parent goes under isAggregatedBy and the child under isInstanceOf; both flags of
		// createInstances are passed as false.
		Map<String, Object> request = new HashMap<>(Map.of("isAggregatedBy", parent, "isInstanceOf", child));
		Map created = InstanceAuthUtilLWC.createInstances(ctx, ctx.getLogContext(), new ArrayList<>(List.of(request)), false, false);
		// Returns the physicalid of the first, and here the only, created instance.
		return (String) ((Map) ((List) created.get("instances")).get(0)).get("physicalid");
	}

	private static Map<String, Object> body(Response response) {
		return JsonUtil.jsonToMap((String) response.getEntity());
	}

	@Test
	void createItemsStoresTheItemsWithTheirAttributes() throws Exception {
		String car = items("Car").get(0);

		Store.Obj stored = Store.get().object(car);
		assertEquals("CreateAssembly", stored.type);
		assertEquals("Car", stored.attributes.get("PLMEntity.V_Name"));
		assertEquals("about Car", stored.attributes.get("PLMEntity.V_description"));

		// A request without a type and one with an unknown type each throw with 401.
		List<Object> noType = new ArrayList<>(List.of(new HashMap<>(Map.of("attributes", new HashMap<>()))));
		assertEquals(401, assertThrows(WebApplicationException.class, () -> ReferenceAuthUtilLWC.createItems(ctx, noType)).getResponse().getStatus());
		List<Object> unknown = new ArrayList<>(List.of(new HashMap<>(Map.of("type", "NoSuchType", "attributes", new HashMap<>()))));
		assertEquals(401, assertThrows(WebApplicationException.class, () -> ReferenceAuthUtilLWC.createItems(ctx, unknown)).getResponse().getStatus());
	}

	@Test
	void createInstancesLinksTheParentToTheChild() throws Exception {
		List<String> pids = items("Car", "Wheel");
		Map<String, Object> request = new HashMap<>(Map.of("isAggregatedBy", pids.get(0), "isInstanceOf", pids.get(1)));

		Map created = InstanceAuthUtilLWC.createInstances(ctx, ctx.getLogContext(), new ArrayList<>(List.of(request)), false, false);

		Map instance = (Map) ((List) created.get("instances")).get(0);
		assertEquals(pids.get(0), instance.get("isAggregatedBy"));
		assertEquals(pids.get(1), instance.get("isInstanceOf"));
		Store.Cnx stored = Store.get().connection((String) instance.get("physicalid"));
		assertEquals(pids.get(0), stored.from);
		assertEquals(pids.get(1), stored.to);

		List<Object> noParent = new ArrayList<>(List.of(new HashMap<>(Map.of("isInstanceOf", pids.get(1)))));
		assertEquals(401, assertThrows(WebApplicationException.class,
				() -> InstanceAuthUtilLWC.createInstances(ctx, ctx.getLogContext(), noParent, false, false)).getResponse().getStatus());
	}

	@Test
	void createConnectionsAndNavigateFindTheScope() throws Exception {
		String car = items("Car").get(0);
		// The product reference is created straight in the store, not through createItems.
		String product = Store.get().createObject("VPMReference", "prd-1", "A", "VPLM_SMB_Definition").id;

		// "Scope" is the public type name; the answer echoes it and gives from and to as maps
		// holding physicalid.
		Map created = RelationAuthUtilLWC.createConnections(ctx, ctx.getLogContext(),
				new ArrayList<>(List.of(new HashMap<>(Map.of("type", "Scope", "from", car, "to", product)))));

		Map connection = (Map) ((List) created.get("connections")).get(0);
		assertEquals("Scope", connection.get("type"));
		assertEquals(car, ((Map) connection.get("from")).get("physicalid"));
		assertEquals(product, ((Map) connection.get("to")).get("physicalid"));
		assertEquals(1, Store.get().connections(null, c -> c.from.equals(car) && c.to.equals(product)).size());

		// navigate: the default link types of a manufacturing item hold its scope
		List found = RelationNavUtilLWC.getConnectionsPublic(ctx, ctx.getLogContext(), new ArrayList<>(List.of(car)),
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		// found holds one list per id asked about; the car's list holds its one scope.
		List ofCar = (List) found.get(0);
		assertEquals(1, ofCar.size());
		assertEquals("Scope", ((Map) ofCar.get(0)).get("type"));
		assertEquals(product, ((Map) ((Map) ofCar.get(0)).get("to")).get("physicalid"));

		// A scope without a to end throws with 400.
		List<Object> noTarget = new ArrayList<>(List.of(new HashMap<>(Map.of("type", "Scope", "from", car))));
		assertEquals(400, assertThrows(WebApplicationException.class,
				() -> RelationAuthUtilLWC.createConnections(ctx, ctx.getLogContext(), noTarget)).getResponse().getStatus());
	}

	@Test
	void setAttributesWritesTheNewValues() throws Exception {
		String wheel = items("Wheel").get(0);
		Map<String, Object> request = new HashMap<>(Map.of("physicalid", wheel, "attributes", new HashMap<>(Map.of("PLMEntity.V_description", "round"))));

		// One request per item, each with a physicalid and an attributes map.
		Map result = AttributesUtilLWC.setAttributesBulk(ctx, ctx.getLogContext(), new ArrayList<>(List.of(request)));

		assertEquals("round", Store.get().object(wheel).attributes.get("PLMEntity.V_description"));
		Map row = (Map) ((List) result.get("items")).get(0);
		assertEquals(wheel, row.get("physicalid"));
		assertEquals("round", ((Map) row.get("attributes")).get("PLMEntity.V_description"));

		// A request without a physicalid throws with 500.
		List<Object> noPid = new ArrayList<>(List.of(new HashMap<>(Map.of("attributes", new HashMap<>()))));
		assertEquals(500, assertThrows(WebApplicationException.class,
				() -> AttributesUtilLWC.setAttributesBulk(ctx, ctx.getLogContext(), noPid)).getResponse().getStatus());
	}

	@Test
	void deleteRemovesTheItem() throws Exception {
		List<String> pids = items("Car", "Wheel");

		// Deleting only the wheel lists it under references and leaves the car.
		Map deleted = EntityAuthUtilLWC.deleteBulkInternal(ctx, new ArrayList<>(List.of(pids.get(1))));

		assertEquals(List.of(pids.get(1)), deleted.get("references"));
		assertNull(Store.get().object(pids.get(1)));
		assertTrue(Store.get().object(pids.get(0)) != null);
	}

	/** replace: the instance points at the new reference and takes its attributes; an unknown new reference is refused, the instance left as it was. */
	@Test
	void replacePointsTheInstanceAtTheNewReference() throws Exception {
		List<String> pids = items("Car", "Wheel", "Tire");
		String instance = instance(pids.get(0), pids.get(1));

		// Each instance is paired by position with a new reference and an attribute map to write.
		List links = InstanceAuthUtilLWC.replaceReferenceForInstanceInternalBulk(ctx,
				NavBusUtil.getListOfNavBusConnectionsFromPIDs(ctx, List.of(instance)),
				NavBusUtil.getListOfNavBusObjectsFromPIDs(ctx, List.of(pids.get(2))), Arrays.asList(new HashMap<>(Map.of("PLMEntity.V_description", "spare"))));
		List<Map<String, Object>> rows = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx, links, null);
		// After this, each row carries isInstanceOf, isAggregatedBy and an attributes map, as
		// checked below.
		AttributesUtilLWC.prepareAttributesForPublicResponseBulk(ctx, ctx.getLogContext(), rows);

		assertEquals(pids.get(2), rows.get(0).get("isInstanceOf"));
		assertEquals(pids.get(0), rows.get(0).get("isAggregatedBy"));
		assertEquals("spare", ((Map) rows.get(0).get("attributes")).get("PLMEntity.V_description"));
		assertEquals(pids.get(2), Store.get().connection(instance).to);

		// A new id with no stored reference throws, and the instance still points at Tire.
		assertThrows(CommonWebException.class, () -> InstanceAuthUtilLWC.replaceReferenceForInstanceInternalBulk(ctx,
				NavBusUtil.getListOfNavBusConnectionsFromPIDs(ctx, List.of(instance)),
				NavBusUtil.getListOfNavBusObjectsFromPIDs(ctx, List.of(Store.newId())), Arrays.asList((Map<String, Object>) null)));
		assertEquals(pids.get(2), Store.get().connection(instance).to);
	}

	@Test
	void assignmentFiltersGiveOneGroupPerItem() throws Exception {
		List<String> pids = items("Car", "Wheel");
		// The filter object is created directly in the store and linked to the car only.
		String filter = Store.get().createObject("VPMReference", "filter-1", "A", "VPLM_SMB_Definition").id;
		Store.get().connect("DELAssignmentFilterCnx", pids.get(0), filter);

		List filters = RelationNavUtilLWC.getAssignmentFiltersFromList(ctx, pids);

		// One entry per item, in input order: the car's entry holds a single group with the
		// filter, and the wheel's entry is empty.
		assertEquals(List.of(List.of(List.of(filter)), List.of()), filters);
	}

	@Test
	void payloadRulesAnswerBeforeSigningIn() {
		// Every call below passes null as its first argument; the answers come from the payload
		// checks alone.
		InvokeEndPoints endPoints = new InvokeEndPoints();

		// A body without the items key answers 401, naming the missing key under failed.
		Response noItems = endPoints.createItems(null, "{\"list\":[]}");
		assertEquals(401, noItems.getStatus());
		assertEquals("missing key: items", body(noItems).get("failed"));
		assertEquals(401, endPoints.createInstances(null, "{\"other\":[]}").getStatus());
		Response notArray = endPoints.createInstances(null, "{\"instances\":{\"a\":1}}");
		assertEquals(401, notArray.getStatus());
		assertEquals("expected: json array with instance requests", body(notArray).get("failed"));
		// createConnections answers 404 when its expected key is missing, not 401 as the other
		// endpoints do.
		assertEquals(404, endPoints.createConnections(null, "{\"links\":[]}").getStatus());
		assertEquals(401, endPoints.delete(null, "{\"pids\":[]}").getStatus());
		// replace takes a bare array; an entry holding only instance is refused with 401.
		assertEquals(401, endPoints.replace(null, "[{\"instance\":\"a\"}]").getStatus());

		// a body that is no JSON: the program's generic error
		Response notJson = endPoints.createItems(null, "items");
		assertEquals(500, notJson.getStatus());
		assertEquals("Generic Error", body(notJson).get("type"));
	}

	@Test
	void setAttributesOfOneItemWithoutAttributesAnswersTheFailure() {
		// The id is passed apart from the body, and the body's item has no attributes; the answer
		// is 200 with the id and the reason under failed, not an error status.
		Response response = new InvokeEndPoints().setAttributes(null, "0123456789ABCDEF0123456789ABCDEF", "{\"items\":[{\"name\":\"x\"}]}");

		assertEquals(200, response.getStatus());
		Map<String, Object> body = body(response);
		assertEquals("0123456789ABCDEF0123456789ABCDEF", body.get("physicalid"));
		assertEquals("no attributes in payload found", body.get("failed"));
	}

	@Test
	void navigateRejectsUnknownKeysAndMissingIds() {
		InvokeEndPoints endPoints = new InvokeEndPoints();

		// The unknown key parts is named in a 400 message.
		Response wrongKey = endPoints.navigate(null, "{\"items\":[\"a\"],\"parts\":[]}");
		assertEquals(400, wrongKey.getStatus());
		assertTrue(((String) wrongKey.getEntity()).contains("wrong keys: [parts]"));
		// Known keys with an empty items list still answer 400, for a reason other than wrong
		// keys.
		Response onlyLinkTypes = endPoints.navigate(null, "{\"linkTypes\":[\"Scope\"],\"items\":[]}");
		assertEquals(400, onlyLinkTypes.getStatus());
		assertFalse(((String) onlyLinkTypes.getEntity()).contains("wrong keys"));
	}
}
