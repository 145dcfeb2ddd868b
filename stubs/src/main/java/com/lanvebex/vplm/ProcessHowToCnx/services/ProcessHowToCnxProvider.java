/* Stand-in for the PLM platform: gives the "how to" link services, answered from the store; the link's
 * relationship is the dictionary class the caller names (the specify-how-to link when none). */
package com.lanvebex.vplm.ProcessHowToCnx.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxAuthItf;
import com.lanvebex.vplm.ProcessHowToCnx.interfaces.IProcessHowToCnxNavItf;

import matrix.db.Context;

public class ProcessHowToCnxProvider {
	public static final String HOW_TO = "PLMReqSpecifyHowToCnx";

	public static IProcessHowToCnxNavItf getProcessHowToCnxNavItf() {
		return new IProcessHowToCnxNavItf() {
			@Override
			public List<INavBus> getHowLinkSourcesFromListOfLinks(Context ctx, List<?> links) {
				return Nav.ends(links, true);
			}

			@Override
			@SuppressWarnings("rawtypes")
			public List getHowToLinkTargetsFromListOfLinks(Context ctx, List<?> links, boolean[] options) {
				return Nav.pointed(links, false);
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T extends INavBus> List<List<T>> getLinksToRequirementFromProcessReferences(Context ctx, List<?> references) {
				return (List<List<T>>) (List<?>) Nav.linksOf(references, HOW_TO, false);
			}
		};
	}

	static String rel(IPLMDictionaryPublicClassItf linkType) {
		return linkType == null || linkType.getName() == null ? HOW_TO : linkType.getName();
	}

	static Object last(Object path) {
		List<?> l = path instanceof List ? (List<?>) path : null;
		return l == null ? path : l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public static IProcessHowToCnxAuthItf getProcessHowToCnxAuthItf() {
		return new IProcessHowToCnxAuthItf() {
			@Override
			public List<LinkOutputAndErrorInfo> createHowToLinks(Context ctx, IPLMDictionaryPublicClassItf linkType, List<?> sources, List<?> targetPaths) {
				List<LinkOutputAndErrorInfo> r = new ArrayList<>();
				for (int i = 0; i < sources.size() && i < targetPaths.size(); i++)
					r.add(Nav.created(rel(linkType), sources.get(i), last(targetPaths.get(i))));
				return r;
			}

			@Override
			public List<ScopeLinkOutputInfo> createGlobalHowToOrHowToLinks(Context ctx, IPLMDictionaryPublicClassItf linkType, List<?> sources, List<?> targets) {
				List<ScopeLinkOutputInfo> r = new ArrayList<>();
				for (int i = 0; i < sources.size() && i < targets.size(); i++)
					r.add(new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, Nav.link(rel(linkType), sources.get(i), last(targets.get(i))), null));
				return r;
			}
		};
	}
}
