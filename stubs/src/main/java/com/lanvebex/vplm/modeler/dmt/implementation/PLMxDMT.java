/* Stand-in for the PLM platform: documents attached to references by store links. */
package com.lanvebex.vplm.modeler.dmt.implementation;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import stubs.Store;

public class PLMxDMT extends PLMCoreAbstractModeler implements IDMTOperations {
	static final String DOC_LINK = "PLMDocConnection";

	public PLMxDMT(PLMCoreModelerSession session) {
		super(session);
	}

	private static String pid(String id) {
		return PLMIDAnalyser.getPhysicalID(id);
	}

	@Override
	public List<String> getPointedDocs(PLMxReferenceEntity reference) throws PLMxModelerException {
		List<String> r = new ArrayList<>();
		for (Store.Cnx c : Store.get().from(pid(reference.getPLMIdentifier()), DOC_LINK))
			r.add(PLMIDAnalyser.getPLMID(c.to));
		return r;
	}

	@Override
	public List<PLMxConnectionEntity> getPointingDocConnections(String docId) throws PLMxModelerException {
		List<PLMxConnectionEntity> r = new ArrayList<>();
		for (Store.Cnx c : Store.get().to(pid(docId), DOC_LINK))
			r.add(new PLMxConnectionEntity(PLMIDAnalyser.getPLMID(c.id)));
		return r;
	}

	@Override
	public PLMxConnectionEntity attachDocToReference(PLMxReferenceEntity reference, String docId, boolean vplmControlled) throws PLMxModelerException {
		if (Store.get().object(pid(docId)) == null)
			throw new PLMxModelerException("PLMxDMT", "DocumentNotFound", null);
		Store.Cnx c = Store.get().connect(DOC_LINK, pid(reference.getPLMIdentifier()), pid(docId));
		return new PLMxConnectionEntity(PLMIDAnalyser.getPLMID(c.id));
	}

	/** 0 when a link was removed, -1 when the document was not attached (callers read 1 as "found but not removed"). */
	@Override
	public int detachDocFromReference(PLMxReferenceEntity reference, String docId) throws PLMxModelerException {
		int error = -1;
		for (Store.Cnx c : Store.get().from(pid(reference.getPLMIdentifier()), DOC_LINK))
			if (c.to.equals(pid(docId))) {
				Store.get().disconnect(c.id);
				error = 0;
			}
		return error;
	}

	@Override
	public String[] convertM1ID2PLMID(ArrayList<String> m1ids) throws PLMxModelerException {
		String[] r = new String[m1ids.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = PLMIDAnalyser.getPLMID(m1ids.get(i));
		return r;
	}
}
