/* Stand-in for the PLM platform: the proxies of objects not yet created, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.nav.MdProxy;

import matrix.db.Context;
import matrix.util.MatrixException;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMdProxyFactory implements IMdProxyFactory {
	@Override
	public List<IMdProxy> createBusinessObjectsProxyFromType(Context context, Object parameters, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, Object extensions, Object policy, Object attributes, int count, Object options) {
		List<IMdProxy> l = new ArrayList<>();
		for (int i = 0; i < Math.max(count, 1); i++)
			l.add(new MdProxy(context, type, specialization));
		return l;
	}

	@Override
	public List<?> createBusinessObjectsProxyFromI3DXProxy(Context context, List<IKweInstance> instances, Object options) throws CommonWebException {
		List<IMdProxy> l = new ArrayList<>();
		try {
			for (IKweInstance k : instances)
				l.add(new MdProxy(context, new IPLMDictionaryPublicFactory().getDictionary().getClass(context, k.getType().getName()), null));
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
		return l;
	}
}
