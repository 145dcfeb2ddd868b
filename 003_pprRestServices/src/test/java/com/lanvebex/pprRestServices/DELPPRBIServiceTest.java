package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.BIComputationNew;
import com.lanvebex.pprRestServices.utils.BIComputationOld;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import stubs.Store;

/**
 * The BI endpoints (/BI, /BI/MfgItemsUpdateStatus, /BI/ProductsAssignmentStatus), behind the licence check:
 * what each calls on BIComputationNew with the payload, and the statuses it computes.
 * Seed: product P with instances i1 (of C1) and i2 (of C2); item M scoped to P, with instance mi1 (of M1)
 * implementing i1 — links made by the program's own scope and implement creation.
 */
public class DELPPRBIServiceTest {
	private WebServiceContext ws;
	private Store.Obj p, c2, m, m1;
	private Store.Cnx i1, i2, mi1;

	static Store.Obj ref(String type, String name) {
		Store.Obj o = Store.get().createObject(type, name, "A", "VPLM_SMB_Definition");
		o.attributes.put("PLMEntity.V_Name", name);
		o.attributes.put("PLMEntity.PLM_ExternalID", name);
		o.current = "IN_WORK";
		o.owner = "planner";
		return o;
	}

	static Store.Cnx inst(String type, Store.Obj parent, Store.Obj child, int order) {
		Store.Cnx c = Store.get().connect(type, parent.id, child.id);
		c.attributes.put("PLMEntity.V_Name", child.name + ".1");
		c.attributes.put("V_TreeOrder", String.valueOf(order));
		return c;
	}

	@BeforeEach
	void seed() throws Exception {
		ws = SignedIn.user("planner");
		p = ref("VPMReference", "P");
		Store.Obj c1 = ref("VPMReference", "C1");
		c2 = ref("VPMReference", "C2");
		i1 = inst("VPMInstance", p, c1, 1);
		i2 = inst("VPMInstance", p, c2, 2);
		m = ref("CreateAssembly", "M");
		m1 = ref("Provide", "M1");
		mi1 = inst("DELFmiFunctionInstance", m, m1, 1);
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m.id, p.id, new HashMap<>());
		RelationAuthUtilLWC.createProcessProductImplementInternal(ws, mi1.id, new String[] { i1.id }, new HashMap<>());
	}

	private Map<String, Object> payload(Store.Obj product, Store.Obj item) throws Exception {
		// as the endpoint reads it: the JSON body turned into a map
		return JsonUtil.jsonToMap("{\"ebomIds\":[\"" + product.id + "\"],\"mbomIds\":[\"" + item.id + "\"]}");
	}

	@SuppressWarnings("unchecked")
	private static String status(Map<String, Object> result, String group, String key) {
		return (String) ((Map<String, Object>) ((Map<String, Object>) result.get(group)).get(key)).get("status");
	}

	@Test
	void getAllBIStatusGivesItemAndProductStatuses() throws Exception {
		Map<String, Object> all = new BIComputationNew(ws).GetAllBIStatus(payload(p, m));
		assertEquals("ScopeGood", status(all, "MfgItemsUpdateStatus", m.id));
		assertEquals("ImplGood", status(all, "MfgItemsUpdateStatus", mi1.id));
		assertEquals("AssociatedWithScope", status(all, "ProductsAssignmentStatus", p.id));
		assertEquals("AssignedDirectly", status(all, "ProductsAssignmentStatus", i1.id));
		assertEquals("NotAssigned", status(all, "ProductsAssignmentStatus", i2.id));
	}

	@Test
	void olderMfgItemUpdateStatusGivesItsGroup() throws Exception {
		assertEquals(Set.of("MfgItemsUpdateStatus"), new BIComputationOld(ws, false).GetMfgItemUpdateStatus(payload(p, m)).keySet());
	}

	@Test
	void eachPartialEndpointGivesItsOwnGroup() throws Exception {
		Map<String, Object> mfg = new BIComputationNew(ws).GetMfgItemUpdateStatus(payload(p, m));
		assertEquals(Set.of("MfgItemsUpdateStatus"), mfg.keySet());
		assertEquals("ImplGood", status(mfg, "MfgItemsUpdateStatus", mi1.id));
		Map<String, Object> prd = new BIComputationNew(ws).GetProductAssignmentStatus(payload(p, m));
		assertEquals(Set.of("ProductsAssignmentStatus"), prd.keySet());
		assertEquals("NotAssigned", status(prd, "ProductsAssignmentStatus", i2.id));
	}

	@Test
	void rootsWithoutScopeBetweenThemAreNotApplicable() throws Exception {
		// M1 has no scope and C2 none either: both whole trees are NotApplicable
		Map<String, Object> all = new BIComputationNew(ws).GetAllBIStatus(payload(c2, m1));
		assertEquals("NotApplicable", status(all, "MfgItemsUpdateStatus", m1.id));
		assertEquals("NotApplicable", status(all, "ProductsAssignmentStatus", c2.id));
	}

	@Test
	void anUnscopedRootIsNotApplicableAlsoWithoutScopedSubAssemblies() throws Exception {
		// M1 has no scope link at all: the computation goes on and marks it NotApplicable
		Map<String, Object> in = payload(c2, m1);
		in.put("includeScopedSubAssemblies", false);
		Map<String, Object> all = new BIComputationNew(ws).GetAllBIStatus(in);
		assertEquals("NotApplicable", status(all, "MfgItemsUpdateStatus", m1.id));
	}

	@Test
	void anImplementLinkWhoseProductInstanceIsGoneIsBroken() throws Exception {
		// the product instance is removed: the link stays, pointing at nothing, and no other occurrence fits
		Store.get().disconnect(i1.id);
		Map<String, Object> all = new BIComputationNew(ws).GetAllBIStatus(payload(p, m));
		assertEquals("ScopeGood", status(all, "MfgItemsUpdateStatus", m.id));
		assertEquals("ImplNoCandProdOccurence", status(all, "MfgItemsUpdateStatus", mi1.id));
		assertEquals("NotAssigned", status(all, "ProductsAssignmentStatus", i2.id));
	}

	@Test
	void aPayloadWithoutRootsGivesTheErrorResponse() throws Exception {
		Map<String, Object> noMbom = JsonUtil.jsonToMap("{\"ebomIds\":[\"" + p.id + "\"]}");
		Exception e = assertThrows(Exception.class, () -> new BIComputationNew(ws).GetAllBIStatus(noMbom));
		// what the endpoint's catch answers with
		assertEquals(500, ExceptionUtil.printException(e, ws.getLogContext()).getStatus());
	}

	@Test
	void aRootProductHoldingItselfStillGivesItsOtherChildrenAStatus() throws Exception {
		// P also holds an instance of itself: that instance is left out, its siblings are still computed
		inst("VPMInstance", p, p, 3);
		Map<String, Object> all = new BIComputationNew(ws).GetAllBIStatus(payload(p, m));
		assertEquals("AssignedDirectly", status(all, "ProductsAssignmentStatus", i1.id));
		assertEquals("NotAssigned", status(all, "ProductsAssignmentStatus", i2.id));
	}
}
