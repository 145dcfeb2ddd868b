/* Stand-in for the PLM platform: the proxies of objects not yet created. */
package com.lanvebex.platform.model.itf;

import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;

public interface IMdProxyFactory {
	List<IMdProxy> createBusinessObjectsProxyFromType(Context context, Object parameters, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, Object extensions, Object policy, Object attributes, int count, Object options);

	List<?> createBusinessObjectsProxyFromI3DXProxy(Context context, List<IKweInstance> instances, Object options) throws CommonWebException;
}
