/* Stand-in for the PLM platform: the authoring of how-to links to requirements, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxAuthItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMHowToCnxAuth implements IMBOMHowToCnxAuthItf {
	@Override
	public List<ScopeLinkOutputInfo> createGlobalHowToOrHowToLinks(Context context, IPLMDictionaryPublicClassItf linkType, List<INavBusObject> sources, List<INavBusObject> targets) {
		List<ScopeLinkOutputInfo> l = new ArrayList<>();
		String rel = linkType == null ? StoreLinkTypes.HOW_TO : linkType.getName();
		for (int i = 0; i < sources.size(); i++)
			l.add(new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, Nav.link(rel, sources.get(i), targets.get(i)), null));
		return l;
	}

	@Override
	public List<ScopeLinkOutputInfo> deleteGlobalHowToOrHowToLinks(Context context, List<INavBusObject> links) {
		List<ScopeLinkOutputInfo> l = new ArrayList<>();
		for (INavBusObject k : links) {
			Nav.delete(k);
			l.add(new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, k, null));
		}
		return l;
	}
}
