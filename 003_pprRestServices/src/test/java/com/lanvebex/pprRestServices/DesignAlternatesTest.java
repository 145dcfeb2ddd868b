package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import stubs.Store;

/**
 * DELPPRRestService.mfgItemsFromDesignAlternates (root /resources/dsmfg/private/V0/invoke), run from what the
 * endpoint calls behind the licence check: RelationNavUtilLWC.getMfgItemsFromDesignAlternates.
 */
public class DesignAlternatesTest {

	/** A new session of the signed-in user over the same store (each job closes its session). */
	private static WebServiceContext session(WebServiceContext ctx) {
		// A fresh Context on each call, because every job closes the session it is handed and a
		// second call on the same one would find it closed.
		Context context = new Context("planner");
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, ctx.getLogContext(), true), ctx.getLogContext());
	}

	@SuppressWarnings("unchecked")
	private static String newMfgItem(WebServiceContext ctx) {
		Response r = ReferenceAuthUtilLWC.createRef(session(ctx), "CreateAssembly", new HashMap<>());
		// The PID of the new item is read from "attributesValue" in the JSON body of the 201
		// answer.
		return (String) ((Map<String, Object>) JsonUtil.jsonToMap((String) r.getEntity()).get("attributesValue")).get("PID");
	}

	/** For each product of the answer, its link types and the items found through each. */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Object>> results(Response r) {
		assertEquals(200, r.getStatus(), String.valueOf(r.getEntity()));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) JsonUtil.jsonToMap((String) r.getEntity()).get("Results");
		// Collectors.toMap throws on a duplicate key, so a product listed twice in Results, or a
		// link type listed twice for one product, fails the test instead of being merged.
		return rows.stream().collect(Collectors.toMap(row -> (String) row.get("PrdID"), row -> ((List<Map<String, Object>>) row.get("mfgItems"))
				.stream().collect(Collectors.toMap(m -> (String) m.get("linkType"), m -> m.get("mfgItemIds")))));
	}

	// the resulting-product links count only with an EIN usage; scope links all count; the context product
	// reports only the link type navigated; without a link type, the program's own 400
	@Test
	void itemsMadeFromOrScopedToEachDesignAlternate() {
		WebServiceContext ctx = SignedIn.user("planner");
		Store store = Store.get();
		String alternate = store.createObject("VPMReference", "alt-1", "A", "VPLM_SMB_Definition").id;
		String context = store.createObject("VPMReference", "ctx-1", "A", "VPLM_SMB_Definition").id;
		String made = newMfgItem(ctx), drawn = newMfgItem(ctx), scoped = newMfgItem(ctx), fromContext = newMfgItem(ctx), scopedToContext = newMfgItem(ctx);
		// resulting-product links as the platform holds them, with their usage
		store.connect("DELMfgDataMaterializationCnx", made, alternate).attributes.put("PLMEntity.V_usage", "EIN");
		// A usage of "2D" must not count: only made is expected under the alternate's
		// ResultingProduct.
		store.connect("DELMfgDataMaterializationCnx", drawn, alternate).attributes.put("PLMEntity.V_usage", "2D");
		// "3D-EIN" on the context product is reported below, so a usage counts when it carries
		// EIN, not only when it equals it.
		store.connect("DELMfgDataMaterializationCnx", fromContext, context).attributes.put("PLMEntity.V_usage", "3D-EIN");
		assertEquals(201, RelationAuthUtilLWC.createProcessProductScope(session(ctx), scoped, alternate).getStatus());
		assertEquals(201, RelationAuthUtilLWC.createProcessProductScope(session(ctx), scopedToContext, context).getStatus());

		Map<String, Map<String, Object>> found = results(RelationNavUtilLWC.getMfgItemsFromDesignAlternates(session(ctx), context,
				new String[] { alternate }, "ResultingProduct"));
		// The alternate reports both link types even though only ResultingProduct was asked for.
		assertEquals(Map.of("ResultingProduct", List.of(made), "Scope", List.of(scoped)), found.get(alternate));
		assertEquals(Map.of("ResultingProduct", List.of(fromContext)), found.get(context));

		found = results(RelationNavUtilLWC.getMfgItemsFromDesignAlternates(session(ctx), context, new String[] { alternate }, "Scope"));
		// With "Scope" the context product reports its scoped item and no ResultingProduct entry.
		assertEquals(Map.of("Scope", List.of(scopedToContext)), found.get(context));

		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> RelationNavUtilLWC.getMfgItemsFromDesignAlternates(session(ctx), null, new String[] { alternate }, ""));
		assertEquals(400, e.getResponse().getStatus());
	}
}
