package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.DocumentNavUtil;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.ModelerUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Policy;
import matrix.util.MatrixException;

import stubs.Store;

/** Jobs of /resources/dsmfg/private/V0/MfgElement/reference, begun behind the licence check. */
class ReferenceResourceTest {

	private static final String TYPE = "DELFmiFunctionReference";

	/** Creates a reference through the program's own create, as createRef does. */
	static String createRef(WebServiceContext ctx, String type, String name) throws Exception {
		Map<String, Object> attrs = new HashMap<>();
		attrs.put(type + ".V_Name", name);
		return NavBusUtil.getPIDFromNavBus(ReferenceAuthUtilLWC.createRefInternal(ctx, type, attrs));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> values(Object json) {
		return (Map<String, Object>) JsonUtil.jsonToMap((String) json).get("attributesValue");
	}

	/** POST /reference and POST /reference/createRefWithoutBLCall: a new object in the store, its PID in the answer. */
	@Test
	void createRefWithAndWithoutBusinessLogic() throws Exception {
		for (boolean bl : new boolean[] { true, false }) {
			WebServiceContext ctx = SignedIn.user("planner");
			ctx.setCustomData("oneDelmiaAggregationMode", "true");
			Map<String, Object> attrs = new HashMap<>();
			attrs.put(TYPE + ".V_Name", "Frame");
			Response r = bl ? ReferenceAuthUtilLWC.createRef(ctx, "PLMXX/" + TYPE, attrs)
					: ReferenceAuthUtilLWC.createRefWithoutBLCall(ctx, TYPE, attrs);
			assertEquals(201, r.getStatus());
			Map<String, Object> v = values(r.getEntity());
			Store.Obj o = Store.get().object((String) v.get("PID"));
			assertEquals(TYPE, o.type);
			assertEquals("Frame", o.attributes.get("PLMEntity.V_Name"));
			assertEquals("Frame", v.get("PLMEntity.V_Name"));
		}
		// a resource type is a secondary type: a worker is made on its primary type, ErgoHuman
		Store.Obj worker = Store.get().object(createRef(SignedIn.user("planner"), "Worker", "Operator"));
		assertEquals("ErgoHuman", worker.type);
		assertTrue(worker.interfaces.contains("Worker"));
	}

	/** A dimension type the dictionary does not know is refused before anything is created. */
	@Test
	void createRefRefusesUnknownDimensionType() {
		WebServiceContext ctx = SignedIn.user("planner");
		Map<String, Object> attrs = new HashMap<>();
		attrs.put("DELFmiMagnitudeExt.V_DimensionType", "NoSuchDimension");
		Response r = ReferenceAuthUtilLWC.createRef(ctx, TYPE, attrs);
		assertEquals(500, r.getStatus());
		assertTrue(((String) r.getEntity()).contains("Invalid dimension type"));
		assertTrue(Store.get().query(TYPE, null).isEmpty());
	}

	/** POST /reference/type: the attributes of a proxy of the type, empty values for NULL; nothing stored. */
	@Test
	void getProxy() {
		WebServiceContext ctx = SignedIn.user("planner");
		Response r = ReferenceAuthUtilLWC.getProxy(ctx, "PLMXX/DELLmiOperationReference");
		assertEquals(200, r.getStatus());
		Map<String, Object> v = values(r.getEntity());
		assertEquals("0.0", v.get("DELLmiOperationReference.V_EstimatedTime"));
		assertEquals("", v.get("PLMEntity.V_Name"));
		assertTrue(Store.get().query("*", null).isEmpty());
	}

	/** GET /reference/{pid} and POST /reference/getReferences: attributes of the objects. */
	@Test
	void getReferenceAndReferences() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String a = createRef(ctx, TYPE, "Frame");
		String b = createRef(ctx, TYPE, "Wheel");

		Map<String, Object> one = AttributesUtilLWC.getAttributesByINavBus(ctx, NavBusUtil.getNavBusObjectFromPID(ctx, a), null);
		@SuppressWarnings("unchecked")
		Map<String, Object> v = (Map<String, Object>) one.get("attributesValue");
		assertEquals("Frame", v.get("PLMEntity.V_Name"));

		List<Map<String, Object>> all = AttributesUtilLWC.getAttributesByINavBus_bulk(ctx,
				new ArrayList<INavBus>(NavBusUtil.getListOfNavBusObjectsFromPIDs(ctx, Arrays.asList(a, b))), null);
		assertEquals(2, all.size());
		assertEquals("Wheel", ((Map<?, ?>) all.get(1).get("attributesValue")).get("PLMEntity.V_Name"));
	}

	/** PUT and GET /reference/{pid}: an emptied time of an operation is written and read back as empty, not parsed as a number. */
	@Test
	void getReferenceWithAnEmptyTime() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String op = createRef(ctx, "DELLmiOperationReference", "Weld");
		Response r = EntityAuthUtilLWC.multiUpdate(ctx, op, new HashMap<>(Map.of("DELLmiOperationReference.V_EstimatedTime", "")));
		assertEquals(200, r.getStatus());
		Context again = new Context("planner"); // the update closed its session
		ctx = new WebServiceContext(again, AuthenticateUtil.openSession(again, ctx.getLogContext(), true), ctx.getLogContext());
		Map<String, Object> one = AttributesUtilLWC.getAttributesByINavBus(ctx, NavBusUtil.getNavBusObjectFromPID(ctx, op), null);
		@SuppressWarnings("unchecked")
		Map<String, Object> v = (Map<String, Object>) one.get("attributesValue");
		assertEquals("NULL", v.get("DELLmiOperationReference.V_EstimatedTime"));
		assertEquals("Weld", v.get("PLMEntity.V_Name"));
	}

	/** GET /reference: objects of the type that pass the where clause, with the selects asked or all attributes. */
	@Test
	void search() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String a = createRef(ctx, TYPE, "Frame");
		createRef(ctx, TYPE, "Wheel");
		createRef(ctx, "VPMReference", "Frame");
		Response r = ReferenceNavUtil.searchDomainObject(ctx, TYPE, "attribute[PLMEntity.V_Name] == Frame", "[\"name\",\"type\"]");
		List<?> hits = JsonUtil.jsonToList((String) r.getEntity());
		assertEquals(1, hits.size());
		assertEquals(a, ((Map<?, ?>) hits.get(0)).get("physicalid"));

		ctx = SignedIn.user("planner");
		a = createRef(ctx, TYPE, "Frame");
		hits = JsonUtil.jsonToList((String) ReferenceNavUtil.searchDomainObject(ctx, TYPE, null, null).getEntity());
		assertEquals(1, hits.size());
		assertEquals(a, ((Map<?, ?>) ((Map<?, ?>) hits.get(0)).get("attributesValue")).get("PID"));
	}

	/** PUT /reference/{pid}: the attribute is written; a stale "previous" value leaves it alone. */
	@Test
	void multiUpdate() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String pid = createRef(ctx, TYPE, "Frame");
		Map<String, Object> upd = new HashMap<>();
		upd.put("PLMEntity.V_description", "welded");
		Response r = EntityAuthUtilLWC.multiUpdate(ctx, pid, upd);
		assertEquals(200, r.getStatus());
		assertEquals("welded", Store.get().object(pid).attributes.get("PLMEntity.V_description"));
		assertEquals(Boolean.TRUE, JsonUtil.jsonToMap((String) r.getEntity()).get("isInSync"));

		upd = new HashMap<>();
		upd.put("PLMEntity.V_description", "bolted");
		upd.put("previous", new HashMap<>(Map.of("PLMEntity.V_description", "painted")));
		Context again = new Context("planner"); // the first job closed its session
		r = EntityAuthUtilLWC.multiUpdate(new WebServiceContext(again, AuthenticateUtil.openSession(again, ctx.getLogContext(), true), ctx.getLogContext()), pid, upd);
		assertEquals("welded", Store.get().object(pid).attributes.get("PLMEntity.V_description"));
		assertEquals(Boolean.FALSE, JsonUtil.jsonToMap((String) r.getEntity()).get("isInSync"));
	}

	/** PUT /reference/{pid}: one stale "previous" value leaves the object alone, also when a later one is current. */
	@Test
	void multiUpdateWithOneStalePreviousValueAmongSeveral() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		Map<String, Object> attrs = new HashMap<>();
		attrs.put(TYPE + ".V_Name", "Frame");
		attrs.put(TYPE + ".V_description", "welded");
		String pid = NavBusUtil.getPIDFromNavBus(ReferenceAuthUtilLWC.createRefInternal(ctx, TYPE, attrs));
		Map<String, Object> previous = new LinkedHashMap<>();
		previous.put("PLMEntity.V_description", "painted");
		previous.put("PLMEntity.V_Name", "Frame");
		Map<String, Object> upd = new HashMap<>();
		upd.put("PLMEntity.V_description", "bolted");
		upd.put("previous", previous);
		Response r = EntityAuthUtilLWC.multiUpdate(ctx, pid, upd);
		assertEquals("welded", Store.get().object(pid).attributes.get("PLMEntity.V_description"));
		assertEquals(Boolean.FALSE, JsonUtil.jsonToMap((String) r.getEntity()).get("isInSync"));
	}

	/** PUT /reference/{pid}, its update: a production planning sent its dimension without a quantity still gets it written. */
	@Test
	void updateOfAProductionPlanningDimensionAlone() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String pid = Store.get().createObject("MfgProductionPlanning", null, null, null).id;
		assertTrue(EntityAuthUtilLWC.updateEntity(ctx, pid, new HashMap<>(Map.of("MfgProductionPlanning.V_DimensionType", "Length"))));
		assertEquals("Length", Store.get().object(pid).attributes.get("MfgProductionPlanning.V_DimensionType"));
	}

	/** PUT /reference: each PID of the payload gets its attributes. */
	@Test
	void multiMassUpdate() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String a = createRef(ctx, TYPE, "Frame");
		String b = createRef(ctx, TYPE, "Wheel");
		Map<String, Object> payload = new HashMap<>();
		payload.put(a, new HashMap<>(Map.of("PLMEntity.V_description", "one")));
		payload.put(b, new HashMap<>(Map.of("PLMEntity.V_description", "two")));
		Response r = EntityAuthUtilLWC.multiMassUpdate(ctx, payload);
		assertEquals(200, r.getStatus());
		assertEquals(2, JsonUtil.jsonToList((String) r.getEntity()).size());
		assertEquals("one", Store.get().object(a).attributes.get("PLMEntity.V_description"));
		assertEquals("two", Store.get().object(b).attributes.get("PLMEntity.V_description"));
	}

	/** DELETE /reference/{pid}: deep=false removes the reference alone, deep=true its children too; a bad PID is a 400. */
	@Test
	void deleteAndDeleteDeep() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String root = createRef(ctx, TYPE, "Root");
		String other = createRef(ctx, TYPE, "Other");
		Response r = EntityAuthUtilLWC.delete(ctx, other);
		assertEquals(200, r.getStatus());
		assertNull(Store.get().object(other));
		assertEquals(List.of(other), JsonUtil.jsonToMap((String) r.getEntity()).get("deletedObjects"));

		Map<String, Object> attrs = new HashMap<>();
		String inst = NavBusUtil.getPIDFromNavBus(InstanceAuthUtilLWC.insertRefInternal(ctx, TYPE, attrs, root, 1, true, true));
		String child = Store.get().connection(inst).to;
		r = EntityAuthUtilLWC.deleteDeep(ctx, root);
		assertEquals(200, r.getStatus());
		assertNull(Store.get().object(root));
		assertNull(Store.get().object(child));
		assertNull(Store.get().connection(inst));

		assertEquals(400, EntityAuthUtilLWC.delete(ctx, "").getStatus());
	}

	/** GET /document/policyNames (same root): the policies the dictionary gives the Document type, none for a type it does not know. */
	@Test
	void documentPolicyNames() throws Exception {
		Context context = SignedIn.user("planner").getContext();
		List<String> names = new ArrayList<>();
		for (Policy p : new BusinessType("Document", context.getVault()).getPoliciesForPerson(context, false).getTypedList())
			names.add(p.getName());
		assertEquals(List.of("Document"), names);
		assertTrue(new BusinessType("Documnet", context.getVault()).getPoliciesForPerson(context, false).isEmpty());
	}

	/** GET /document: the documents attached to a reference; an unknown reference is refused, not answered as one without documents. */
	@Test
	void documentsAttachedToAReference() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String ref = createRef(ctx, TYPE, "Frame");
		String doc = Store.get().createObject("Document", null, "A", "Document").id;
		ModelerUtil.getDocumentModeler(ctx.getSession()).attachDocToReference(new PLMxReferenceEntity(PLMIDAnalyser.getPLMID(ref)), PLMIDAnalyser.getPLMID(doc), false);
		assertEquals(List.of(Map.of("PID", doc, "type", "PLMDocConnection")), DocumentNavUtil.getAllDocuments(ctx, ref));
		assertThrows(MatrixException.class, () -> DocumentNavUtil.getAllDocuments(ctx, Store.newId()));
	}
}
