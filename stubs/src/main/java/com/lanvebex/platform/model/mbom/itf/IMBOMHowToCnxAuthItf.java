/* Stand-in for the PLM platform: the authoring of how-to links to requirements. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IMBOMHowToCnxAuthItf {
	List<ScopeLinkOutputInfo> createGlobalHowToOrHowToLinks(Context context, IPLMDictionaryPublicClassItf linkType, List<INavBusObject> sources, List<INavBusObject> targets);

	List<ScopeLinkOutputInfo> deleteGlobalHowToOrHowToLinks(Context context, List<INavBusObject> links);
}
