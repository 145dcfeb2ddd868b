package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.Store;

/**
 * Jobs of /resources/dsmfg/private/V0/MfgElement/document. Their work is written in the resource methods after
 * authenticateAndOpenSession, so the resource under test answers that call with what it builds before its licence
 * check (a signed-in context and an open session) and the methods run as written.
 */
class DocumentManagmentTest {

	static class SignedInDocuments extends DocumentManagment {
		@Override
		protected WebServiceContext authenticateAndOpenSession(HttpServletRequest req, LogContext log, boolean replay) {
			return ConnectionResourceTest.request();
		}
	}

	private final SignedInDocuments documents = new SignedInDocuments();

	static String body(String pid, String doc) {
		return "{\"pid\":\"" + pid + "\",\"myDocumentPID\":\"" + doc + "\"}";
	}

	/** POST /document on a reference: a document connection from the reference to the document; a second attach reuses it. */
	@Test
	void attachToReference() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String ref = ReferenceResourceTest.createRef(ctx, "VPMReference", "Frame");
		Store.Obj doc = Store.get().createObject("Document", "Spec", "A", "Document Release");
		Response r = documents.attachDocToReference(null, body(ref, doc.id));
		assertEquals(200, r.getStatus());
		String link = (String) ((Map<?, ?>) JsonUtil.jsonToMap((String) r.getEntity()).get("attributesValue")).get("PID");
		Store.Cnx c = Store.get().connection(link);
		assertEquals("PLMDocConnection", c.type);
		assertEquals(ref, c.from);
		assertEquals(doc.id, c.to);

		r = documents.attachDocToReference(null, body(ref, doc.id));
		assertEquals(link, ((Map<?, ?>) JsonUtil.jsonToMap((String) r.getEntity()).get("attributesValue")).get("PID"));
		assertEquals(1, Store.get().from(ref, null).size());
	}

	/** POST /document on a part: the part's "Reference Document" relationship. */
	@Test
	void attachToPart() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		Store.Obj part = Store.get().createObject("VPMReference", "Bolt", "A", null);
		part.interfaces.add("Part");
		Store.Obj doc = Store.get().createObject("Document", "Spec", "A", "Document Release");
		Response r = documents.attachDocToReference(null, body(part.id, doc.id));
		ExploreTest.out("PART " + r.getStatus() + " " + r.getEntity());
		for (Store.Cnx c : Store.get().connections(null, null)) ExploreTest.out("PART cnx " + c.type + " " + c.from + " " + c.to);
	}

	/** POST /document: a missing reference or a missing document is a 400. */
	@Test
	void attachRefusesMissingInput() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String ref = ReferenceResourceTest.createRef(ctx, "VPMReference", "Frame");
		Store.Obj doc = Store.get().createObject("Document", "Spec", "A", "Document Release");
		Response r = documents.attachDocToReference(null, body("", doc.id));
		assertEquals(400, r.getStatus());
		assertTrue(String.valueOf(r.getEntity()).contains("Refrence Object details not provided"));
		r = documents.attachDocToReference(null, body(ref, ""));
		assertEquals(400, r.getStatus());
		assertTrue(String.valueOf(r.getEntity()).contains("Document details not provided"));
		assertTrue(Store.get().connections(null, null).isEmpty());
	}

	/** GET /document?irpcPID and DELETE /document: the attached documents are listed, then detached; detaching again is a 400. */
	@Test
	void listAndDetach() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String ref = ReferenceResourceTest.createRef(ctx, "VPMReference", "Frame");
		Store.Obj doc = Store.get().createObject("Document", "Spec", "A", "Document Release");
		documents.attachDocToReference(null, body(ref, doc.id));

		List<?> docs = JsonUtil.jsonToList((String) documents.getDocAttachedtoRef(null, ref).getEntity());
		assertEquals(1, docs.size());
		assertEquals(doc.id, ((Map<?, ?>) docs.get(0)).get("PID"));
		assertEquals("PLMDocConnection", ((Map<?, ?>) docs.get(0)).get("type"));

		assertEquals(204, documents.detachDocFromReference(null, body(ref, doc.id)).getStatus());
		assertTrue(Store.get().from(ref, null).isEmpty());
		assertTrue(JsonUtil.jsonToList((String) documents.getDocAttachedtoRef(null, ref).getEntity()).isEmpty());
		Response r = documents.detachDocFromReference(null, body(ref, doc.id));
		assertEquals(400, r.getStatus());
		assertTrue(String.valueOf(r.getEntity()).contains("Document connection couldn't be found"));
	}

	/** GET /document/policyNames: the policies of the Document type. */
	@Test
	void policyNames() {
		SignedIn.user("planner");
		Store.get().createObject("Document", "Spec", "A", "Document Release");
		Store.get().createObject("Document", "Note", "A", "Document Draft");
		Store.get().createObject("VPMReference", "Frame", "A", "VPLM_SMB_Definition");
		List<?> names = JsonUtil.jsonToList((String) documents.getPolicyNames(null).getEntity());
		assertEquals(List.of("Document Draft", "Document Release"), names.stream().sorted().collect(java.util.stream.Collectors.toList()));
	}
}
