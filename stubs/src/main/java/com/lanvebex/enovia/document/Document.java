/* Stand-in for the PLM platform: the document services (documents related to an object). */
package com.lanvebex.enovia.document;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.DataobjectBasics;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.Store;

public class Document {
	public static final String SELECT_ID = "id";

	/** The objects at the other end of the relationship, from the parent ("from") or to it ("to"); a parent the store does not hold is refused, as the kernel does. */
	public static Datacollection getRelatedDocuments(Context context, String parentId, String relationship,
			String direction, List<String> selects) throws Exception {
		if (Store.get().object(parentId) == null && Store.get().connection(parentId) == null)
			throw new MatrixException("Reference object not found " + parentId);
		Datacollection documents = new Datacollection();
		boolean from = !"to".equalsIgnoreCase(direction);
		for (Store.Cnx c : from ? Store.get().from(parentId, relationship) : Store.get().to(parentId, relationship)) {
			Store.Obj o = Store.get().object(from ? c.to : c.from);
			if (o != null)
				documents.getDataobjects().add(new DataobjectBasics(o.id, o.type));
		}
		return documents;
	}
}
