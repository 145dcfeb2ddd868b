/* Stand-in for the PLM platform: the authoring of instance connections. */
package com.lanvebex.platform.model.itf;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConnectionAuthoringServices {
	INavBusConnection insert(Context context, INavBusObject parent, INavBusObject reference, Object position, Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes, IBLParameters parameters, Hashtable options) throws MatrixException;

	List<INavBusConnection> insert(Context context, List<INavBusConnectionWrapperInfo> instances, IBLParameters parameters, Hashtable options) throws MatrixException;

	INavBusConnection replace(Context context, INavBusObject newReference, Object position, INavBusConnection instance, Hashtable<IPLMDictionaryPublicAttributeItf, Object> options, Object parameters, Hashtable<String, Object> rules) throws CommonWebException;

	INavBusConnection reparent(Context context, INavBusObject newParent, INavBusConnection instance, Object position, Object parameters, Object rules, Object extensions, Hashtable<String, Boolean> options);

	int delete(Context context, INavBusConnection instance, Object options);

	int delete(Context context, List<INavBusConnection> instances, Object options);
}
