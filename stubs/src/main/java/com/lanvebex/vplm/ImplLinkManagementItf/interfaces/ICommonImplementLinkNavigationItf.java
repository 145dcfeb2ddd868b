/* Stand-in for the PLM platform: navigation of implement links (store links from the implementing
 * entity to the implemented one). Callers take some results under several list types, hence the
 * generic returns. */
package com.lanvebex.vplm.ImplLinkManagementItf.interfaces;

import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface ICommonImplementLinkNavigationItf {
	<T extends INavBus> List<List<T>> getImplLinksFromImplementingReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references) throws Exception;

	<T extends INavBus> List<T> getImplLinksFromImplementedReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, INavBusObject reference) throws Exception;

	<T extends INavBus> List<List<T>> getImplLinksFromImplementedReference(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references) throws Exception;

	<T extends INavBus> List<List<T>> getImplLinksFromImplementedReferenceAndInstance(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> references, List<?> instances) throws Exception;

	<T extends INavBus> List<List<T>> getImplLinksFromHeaderOperationsImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> headerOperations) throws Exception;

	<T extends INavBus> List<T> getImplLinksFromPathOfInstancesImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePath) throws Exception;

	<T extends INavBus> List<T> getImplLinksFromPathOfInstancesImplemented(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePath) throws Exception;

	<T extends INavBus> List<List<T>> getImplLinksFromPathsOfInstancesImplementing(Context ctx, IPLMDictionaryPublicClassItf linkClass, List<?> instancePaths) throws Exception;

	<T> List<T> getImplLinksOrPartialScopesFromImplemented(Context ctx, List<?> implemented, List<?> scopes) throws Exception;

	@SuppressWarnings("rawtypes")
	List getImplementedFromListOfLinks(Context ctx, List<?> links, boolean[] options) throws Exception;

	@SuppressWarnings("rawtypes")
	List getImplementingFromListOfLinks(Context ctx, List<?> links, boolean[] options) throws Exception;

	List<LinkRelationInformation> getPartialScopedFromListOfReferences(Context ctx, List<?> references, boolean[] options) throws Exception;
}
