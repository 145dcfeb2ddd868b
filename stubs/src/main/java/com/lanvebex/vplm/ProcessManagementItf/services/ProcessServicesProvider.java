/* Stand-in for the PLM platform: the entry point of the process services, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.ExpandProfile;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessDeleteObjectsServices;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessExpandProfileFactory;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IProcessResponsibilityAuthAndNavItf;

import matrix.db.Context;

public class ProcessServicesProvider {
	public static IProcessResponsibilityAuthAndNavItf getProcessResponsibilityInterface() {
		return new IProcessResponsibilityAuthAndNavItf() {
			@Override
			public <T extends INavBus> List<List<T>> getResponsibilityCnxsFromSources(Context ctx, List<?> sources) {
				return ProcessLinks.cast(Nav.linksOf(sources, ProcessLinks.RESPONSIBILITY, false));
			}

			@Override
			public List<LinkRelationInformation> getTargetsFromResponsibilityCnxs(Context ctx, List<?> links, boolean[] options) {
				return Nav.pointed(links, false);
			}

			/** The properties become attributes of the new link. */
			@Override
			public LinkOutputAndErrorInfo createMfgResponsibilityCnx(Context ctx, INavBusObject from, INavBusObject to, Map<?, ?> properties) {
				LinkOutputAndErrorInfo out = Nav.created(ProcessLinks.RESPONSIBILITY, from, to);
				if (properties != null)
					for (Map.Entry<?, ?> e : properties.entrySet())
						ProcessLinks.set(out.getConnection(), String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				return out;
			}
		};
	}

	/** Callers give the reference classes first and the instance (relation) classes second. */
	public static IProcessExpandProfileFactory getExpandProfileFactory() {
		return (context, referenceFilters, instanceFilters, relTypePattern, typePattern, levels, configFilter) -> new ExpandProfile(levels,
				instanceFilters, referenceFilters, relTypePattern, typePattern);
	}

	public static IProcessDeleteObjectsServices getProcessDeleteObjectsServicesFactory() {
		return (context, references, options) -> references.forEach(Nav::delete);
	}
}
