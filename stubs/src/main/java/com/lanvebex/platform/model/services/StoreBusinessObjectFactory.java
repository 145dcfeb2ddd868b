/* Stand-in for the PLM platform: the creation of business objects, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.StoreInstances;

import matrix.db.Context;
import matrix.util.MatrixException;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreBusinessObjectFactory implements IMdBusinessObjectFactory {
	@Override
	public List<INavBusObject> newBusinessObjectsFromType(Context context, Object parameters, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> extensions, Object policy, List<Hashtable<String, String>> attributes, Object options) throws CommonWebException {
		try {
			return StoreInstances.create(context, type, specialization, extensions, attributes);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
	}

	@Override
	public List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> extensions, Object policy, List<Hashtable<String, String>> attributes, Object options) throws CommonWebException {
		try {
			return StoreInstances.create(context, type, specialization, extensions, attributes);
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
	}
}
