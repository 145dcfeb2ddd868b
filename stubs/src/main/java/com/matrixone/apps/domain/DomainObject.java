/* Stand-in for the PLM platform: the framework's business object, read from the in-memory store. */
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Attribute;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class DomainObject extends BusinessObject implements DomainConstants {
	public DomainObject(String id) {
		super(id);
	}

	public static DomainObject newInstance(Context context, String id) throws FrameworkException {
		return new DomainObject(id);
	}

	private Store.Obj stored() throws FrameworkException {
		Store.Obj o = Store.get().object(getObjectId());
		if (o == null)
			throw new FrameworkException("Business object " + getObjectId() + " does not exist");
		return o;
	}

	/** The first value of the select on this object, empty when it has none. */
	public String getInfo(Context context, String select) throws FrameworkException {
		try {
			BusinessObjectWithSelect b = getSelectBusinessObjectData(context, new String[] { stored().id },
					new StringList(select)).get(0);
			return b.getSelectData(select);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public Attribute getAttributeValues(Context context, String name) throws FrameworkException {
		Store.Obj o = stored();
		String v = o.attributes.get(name);
		return new Attribute(name, v == null ? "" : v);
	}

	/** Attribute name to value; with the boolean true, basics (type, name, revision...) are not added. */
	public Map<String, Object> getAttributeMap(Context context, boolean attributesOnly) throws FrameworkException {
		Store.Obj o = stored();
		Map<String, Object> m = new LinkedHashMap<>(o.attributes);
		if (!attributesOnly) {
			m.put("type", o.type);
			m.put("name", o.name);
			m.put("revision", o.revision);
		}
		return m;
	}

	/** One map (select to value) per object of the type that meets the where clause. */
	public static MapList findObjects(Context context, String type, String vault, String where, StringList selects)
			throws FrameworkException {
		MapList l = new MapList();
		Query q = new Query();
		q.setBusinessObjectType(type);
		q.setVaultPattern(vault);
		q.setWhereExpression(where);
		try (QueryIterator it = q.getIterator(context, selects, (short) 0)) {
			while (it.hasNext()) {
				BusinessObjectWithSelect b = it.next();
				Map<String, String> m = new HashMap<>();
				for (String s : selects)
					m.put(s, b.getSelectData(s));
				l.add(m);
			}
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		return l;
	}
}
