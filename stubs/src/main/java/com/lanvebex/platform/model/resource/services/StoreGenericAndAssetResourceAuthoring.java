/* Stand-in for the PLM platform: the authoring of generic and asset resources, answered from the in-memory store. */
package com.lanvebex.platform.model.resource.services;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreInstances;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.resource.itf.IVPLMGenericAndAssetResourceAuthoringFactory;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;
import matrix.util.MatrixException;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreGenericAndAssetResourceAuthoring implements IVPLMGenericAndAssetResourceAuthoringFactory {
	@Override
	public INavBusConnection insertResource(Context context, INavBusObject parent, INavBusObject reference, Object position, Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes, IBLParameters parameters, Hashtable options) throws MatrixException {
		return StoreInstances.insert(context, parent, reference, extensions, attributes);
	}

	@Override
	public List<List<ScopeLinkOutputInfo>> associateAssetResourceToGenericResource(Context context, List<INavBusObject> generics, List<List<INavBusObject>> assets) {
		List<List<ScopeLinkOutputInfo>> l = new ArrayList<>();
		for (int i = 0; i < generics.size(); i++) {
			List<ScopeLinkOutputInfo> one = new ArrayList<>();
			for (INavBusObject a : assets.get(i))
				one.add(new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, Nav.link(StoreLinkTypes.ASSET, generics.get(i), a), null));
			l.add(one);
		}
		return l;
	}

	@Override
	public List<List<ScopeLinkOutputInfo>> dissociateAssetResourceFromGenericResource(Context context, List<INavBusObject> generics, List<List<INavBusObject>> assets) {
		List<List<ScopeLinkOutputInfo>> l = new ArrayList<>();
		for (int i = 0; i < generics.size(); i++) {
			List<ScopeLinkOutputInfo> one = new ArrayList<>();
			for (INavBusObject a : assets.get(i))
				one.add(Nav.unscoped(StoreLinkTypes.ASSET, generics.get(i), a));
			l.add(one);
		}
		return l;
	}
}
