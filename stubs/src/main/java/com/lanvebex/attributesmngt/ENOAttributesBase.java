/* Stand-in for the PLM platform: the base of the attribute management, reading an object's attributes. */
package com.lanvebex.attributesmngt;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

public class ENOAttributesBase {
	protected Context _context;
	protected UObjectWithSelect _object;

	/** Every attribute of the object (or connection), keyed by its full name, with its stored value. */
	public Map<String, AttributeElement> getAllAttribute() throws Exception {
		Map<String, AttributeElement> all = new LinkedHashMap<>();
		Store.Obj o = Store.get().object(_object.getId());
		Store.Cnx c = o == null ? Store.get().connection(_object.getId()) : null;
		Map<String, String> attributes = o != null ? o.attributes : c != null ? c.attributes : Map.of();
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			AttributeElement e = new AttributeElement();
			e.setName(a.getKey());
			e.setLeafName(a.getKey().substring(a.getKey().lastIndexOf('.') + 1));
			e.setValue(Arrays.asList(a.getValue()));
			e.setValueDB(Arrays.asList(a.getValue()));
			all.put(a.getKey(), e);
		}
		return all;
	}
}
