/* Stand-in for the PLM platform: the authoring of instance connections, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.INavBusConnectionWrapperInfo;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.PublicAttrs;
import com.lanvebex.platform.model.nav.StoreInstances;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.Store;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreConnectionAuthoring implements IConnectionAuthoringServices {
	@Override
	public INavBusConnection insert(Context context, INavBusObject parent, INavBusObject reference, Object position, Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes, IBLParameters parameters, Hashtable options) throws MatrixException {
		return StoreInstances.insert(context, parent, reference, extensions, attributes);
	}

	@Override
	public List<INavBusConnection> insert(Context context, List<INavBusConnectionWrapperInfo> instances, IBLParameters parameters, Hashtable options) throws MatrixException {
		List<INavBusConnection> l = new ArrayList<>();
		for (INavBusConnectionWrapperInfo i : instances)
			l.add(StoreInstances.insert(context, i.getParent(), i.getReference(), i.getExtensions(), i.getAttributes()));
		return l;
	}

	/** The instance points at the new reference (one the store holds) and takes the attributes given in options. */
	@Override
	public INavBusConnection replace(Context context, INavBusObject newReference, Object position, INavBusConnection instance, Hashtable<IPLMDictionaryPublicAttributeItf, Object> options, Object parameters, Hashtable<String, Object> rules) throws CommonWebException {
		Store.Cnx c = Store.get().connection(Nav.pid(instance));
		c.to = Nav.existing(newReference);
		try {
			PublicAttrs.set(context, instance, options);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
		c.modified = new Date();
		return instance;
	}

	@Override
	public INavBusConnection reparent(Context context, INavBusObject newParent, INavBusConnection instance, Object position, Object parameters, Object rules, Object extensions, Hashtable<String, Boolean> options) {
		Store.Cnx c = Store.get().connection(Nav.pid(instance));
		c.from = Nav.pid(newParent);
		c.modified = new Date();
		return instance;
	}

	@Override
	public int delete(Context context, INavBusConnection instance, Object options) {
		Nav.delete(instance);
		return 0;
	}

	@Override
	public int delete(Context context, List<INavBusConnection> instances, Object options) {
		instances.forEach(Nav::delete);
		return 0;
	}
}
