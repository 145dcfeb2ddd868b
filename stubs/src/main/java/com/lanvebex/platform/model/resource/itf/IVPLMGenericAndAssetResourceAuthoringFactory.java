/* Stand-in for the PLM platform: the authoring of generic and asset resources. */
package com.lanvebex.platform.model.resource.itf;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IVPLMGenericAndAssetResourceAuthoringFactory {
	INavBusConnection insertResource(Context context, INavBusObject parent, INavBusObject reference, Object position, Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes, IBLParameters parameters, Hashtable options) throws MatrixException;

	List<List<ScopeLinkOutputInfo>> associateAssetResourceToGenericResource(Context context, List<INavBusObject> generics, List<List<INavBusObject>> assets);

	List<List<ScopeLinkOutputInfo>> dissociateAssetResourceFromGenericResource(Context context, List<INavBusObject> generics, List<List<INavBusObject>> assets);
}
