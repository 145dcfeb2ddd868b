/* Stand-in for the PLM platform: the attribute reads and writes of model entities. */
package com.lanvebex.platform.model.itf;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IAttributesAccess {
	Map<IPLMDictionaryPublicAttributeItf, Object> getAllNavBusPublicAttributes(Context context, INavBus nav) throws MatrixException;

	Map<IPLMDictionaryPublicAttributeItf, Object> getNavBusPublicAttributes(Context context, INavBus nav, List<IPLMDictionaryPublicAttributeItf> attributes) throws MatrixException;

	Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getAllNavBusPublicAttributes_bulk(Context context, List<INavBus> navs) throws MatrixException;

	Map getNavBusPublicAttributes_bulk(Context context, List<INavBus> navs, List<IPLMDictionaryPublicAttributeItf> attributes) throws MatrixException;

	Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> getAllPublicAttributes_bulk(Context context, List<INavBus> navs);

	void setNavBusPublicAttributes_bulk(Context context, Map<INavBus, Hashtable<?, ?>> values) throws MatrixException;

	Map<String, Object> getAttributes(Context context, String pid, List<String> selects);

	List<Map<String, Object>> getAttributes_bulk(Context context, List<String> pids, List<String> selects);

	void setAttributes(Context context, Oxid oxid, Map<String, Object> values) throws MatrixException;

	List<IPLMDictionaryPublicInterfaceItf> getAssociatedInterfaces(Context context, INavBus nav) throws MatrixException;
}
