/*
 * Creates an assembly named "Car" as a signed-in planner, then checks three things: the bulk
 * attribute read returns its id, type and name; the WKO endpoint answers 401 with a "failed" key
 * when called without a request; and maturity states and transitions come back with English
 * labels.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

/**
 * The /WKO endpoints of DSMfgPublicWebServices, called behind the licence check as
 * DELPPRRestServiceBaseWKO calls them.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class ResourcesEndPointsWKOTest {

	@Test
	void getAttributesReadsTheItemsForTheWorkOrderService() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ctx.setCustomData("publicRESTservice", "1");
		// List.of and Map.of are immutable, so each level is wrapped in a modifiable ArrayList or
		// HashMap before it is handed to createItems.
		List<Object> input = new ArrayList<>(List.of(new HashMap<>(Map.of("type", "CreateAssembly", "attributes", new HashMap<>(Map.of("PLMEntity.V_Name", "Car"))))));
		String car = (String) ((Map) ((List) ReferenceAuthUtilLWC.createItems(ctx, input).get("items")).get(0)).get("physicalid");
		// The value is switched from "1" to "WKO" only after creation, so the bulk read below runs
		// with the WKO value.
		ctx.setCustomData("publicRESTservice", "WKO");

		Map row = (Map) ((List) AttributesUtilLWC.getAttributesBulk(ctx, ctx.getLogContext(), new ArrayList<>(List.of(car))).get("items")).get(0);

		assertEquals(car, row.get("physicalid"));
		assertEquals("CreateAssembly", row.get("type"));
		assertEquals("Car", ((Map) row.get("attributes")).get("PLMEntity.V_Name"));

		// A null request and the selector "items" are passed; the endpoint must answer 401 with a
		// JSON body holding a "failed" key.
		Response unreadable = new ResourcesEndPointsWKO().getAttributesBulkWKO(null, "items");
		assertEquals(401, unreadable.getStatus());
		assertTrue(JsonUtil.jsonToMap((String) unreadable.getEntity()).containsKey("failed"));
	}

	@Test
	void maturityStatesAreReadFromTheFrameworkBundle() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		// Every getHeader call answers "en" and every other request method answers null, so the
		// labels are asked for in English.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getHeader".equals(method.getName()) ? "en" : null);

		List<Object> states = DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState(ctx, request);
		// The transition reader is not public, so it is reached by reflection; invoke takes a null
		// target because the method is static.
		Method transitionsOf = DELPPRRestServiceBaseWKO.class.getDeclaredMethod("getCurrentNLSValuesForTransitionState", WebServiceContext.class, HttpServletRequest.class);
		transitionsOf.setAccessible(true);
		List<Object> transitions = (List<Object>) transitionsOf.invoke(null, ctx, request);

		assertEquals(Set.of(Map.of("NLS", "In Work", "Name", "IN_WORK"), Map.of("NLS", "Frozen", "Name", "FROZEN"),
				Map.of("NLS", "Released", "Name", "RELEASED"), Map.of("NLS", "Obsolete", "Name", "OBSOLETE")), Set.copyOf(states));
		// Set.copyOf drops duplicates, so seven entries matching the four distinct states means
		// three of them repeat.
		assertEquals(7, states.size());
		// Transitions are compared as a set, so neither their order nor repeats are checked.
		assertEquals(Set.of(Map.of("NLS", "Freeze", "Name", "Freeze"), Map.of("NLS", "Back to In Work", "Name", "Unfreeze"),
				Map.of("NLS", "Release", "Name", "Release"), Map.of("NLS", "Make Obsolete", "Name", "Obsolete")), Set.copyOf(transitions));
	}
}
