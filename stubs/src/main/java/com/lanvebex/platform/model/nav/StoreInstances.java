/* Stand-in for the PLM platform: creation of objects and instances in the in-memory store. */
package com.lanvebex.platform.model.nav;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.Store;

public final class StoreInstances {
	private StoreInstances() {
	}

	/** The instance type a reference type is aggregated with: its dictionary instance type, else VPMInstance. */
	public static String instanceType(String referenceType) {
		return Store.get().instanceTypeOf(referenceType);
	}

	/** A new instance of reference under parent, with its extensions and attributes. */
	public static INavBusConnection insert(Context context, INavBusObject parent, INavBusObject reference,
			Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes) throws MatrixException {
		Store.Obj ref = Store.get().object(Nav.pid(reference));
		Store.Cnx c = Store.get().connect(instanceType(ref == null ? null : ref.type), Nav.pid(parent), Nav.pid(reference));
		// a new instance comes last among the parent's children
		c.attributes.put("V_TreeOrder", String.valueOf(Store.get().from(Nav.pid(parent), "PLMCoreInstance").size()));
		if (extensions != null)
			c.interfaces.addAll(extensions);
		NavBusConnection n = new NavBusConnection(c.id);
		PublicAttrs.set(context, n, attributes);
		return n;
	}

	/** One new object of the type per attribute table, with its specialization and extensions. */
	public static List<INavBusObject> create(Context context, IPLMDictionaryPublicClassItf type,
			IPLMDictionaryPublicInterfaceItf specialization, List<String> extensions,
			List<Hashtable<String, String>> attributes) throws MatrixException {
		List<INavBusObject> l = new ArrayList<>();
		int n = attributes == null || attributes.isEmpty() ? 1 : attributes.size();
		for (int i = 0; i < n; i++) {
			Store.Obj o = Store.get().createObject(type.getName(), null, null, null);
			o.owner = context == null ? null : context.getUser();
			if (specialization != null)
				o.interfaces.add(specialization.getName());
			if (extensions != null)
				o.interfaces.addAll(extensions);
			NavBusObject nav = new NavBusObject(o.id);
			if (attributes != null && i < attributes.size())
				PublicAttrs.set(context, nav, attributes.get(i));
			l.add(nav);
		}
		return l;
	}
}
