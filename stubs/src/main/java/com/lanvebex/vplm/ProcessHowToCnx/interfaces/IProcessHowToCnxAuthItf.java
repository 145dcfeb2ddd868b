/* Stand-in for the PLM platform: authoring of "how to" links from processes to requirements. */
package com.lanvebex.vplm.ProcessHowToCnx.interfaces;

import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IProcessHowToCnxAuthItf {
	List<LinkOutputAndErrorInfo> createHowToLinks(Context ctx, IPLMDictionaryPublicClassItf linkType, List<?> sources, List<?> targetPaths) throws Exception;

	List<ScopeLinkOutputInfo> createGlobalHowToOrHowToLinks(Context ctx, IPLMDictionaryPublicClassItf linkType, List<?> sources, List<?> targets) throws Exception;
}
