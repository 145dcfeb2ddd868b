/* Stand-in for the PLM platform: gives the product flow services, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProductFlowLinkMngt;

import matrix.db.Context;

public class IVPLMProductFlowLinkMngtProvider {
	public static IVPLMProductFlowLinkMngt getVPLMProductFlowLinkMngtItf() {
		return new IVPLMProductFlowLinkMngt() {
			@Override
			public <T extends INavBus> List<List<T>> getAllAggregatedProductFlowConnections(Context ctx, List<?> references) {
				return ProcessLinks.cast(ProcessLinks.aggregated(references, ProcessLinks.PRODUCT_FLOW));
			}

			@Override
			public <T> List<T> getConstrainedFromListOfConnection(Context ctx, List<?> links, boolean[] options) {
				return ProcessLinks.cast(Nav.pointed(links, false));
			}

			@Override
			public <T> List<T> getConstrainingFromListOfConnection(Context ctx, List<?> links, boolean[] options) {
				return ProcessLinks.cast(Nav.pointed(links, true));
			}

			@Override
			public List<Object> getProductFlowInfosForReparent(Context ctx, List<?> instances) {
				List<Object> r = new ArrayList<>();
				for (Object i : instances) {
					List<Object> l = new ArrayList<>(Nav.links(i, ProcessLinks.PRODUCT_FLOW, false));
					l.addAll(Nav.links(i, ProcessLinks.PRODUCT_FLOW, true));
					r.add(l);
				}
				return r;
			}

			/** One flow per pair of paths, between their last instances. */
			@Override
			public List<LinkOutputAndErrorInfo> createProductFlow(Context ctx, List<?> fromPaths, List<?> toPaths) {
				List<LinkOutputAndErrorInfo> r = new ArrayList<>();
				for (int i = 0; i < fromPaths.size() && i < toPaths.size(); i++)
					r.add(Nav.created(ProcessLinks.PRODUCT_FLOW, IVPLMTimeConstraintLinkProvider.last(fromPaths.get(i)),
							IVPLMTimeConstraintLinkProvider.last(toPaths.get(i))));
				return r;
			}
		};
	}
}
