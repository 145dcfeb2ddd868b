/* Stand-in for the PLM platform: the creation of business objects. */
package com.lanvebex.platform.model.itf;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMdBusinessObjectFactory {
	List<INavBusObject> newBusinessObjectsFromType(Context context, Object parameters, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> extensions, Object policy, List<Hashtable<String, String>> attributes, Object options) throws CommonWebException;

	List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> extensions, Object policy, List<Hashtable<String, String>> attributes, Object options) throws CommonWebException;
}
