/* Stand-in for the PLM platform: the expand profiles of resource structures, answered from the in-memory store. */
package com.lanvebex.platform.model.resource.services;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.nav.ExpandProfile;
import com.lanvebex.platform.model.resource.itf.IResourceExpandProfileFactory;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreResourceExpandProfileFactory implements IResourceExpandProfileFactory {
	@Override
	public IExpandProfile getExpandProfile(Context context, List instanceFilters, List referenceFilters, String relTypePattern, String typePattern, short levels, String configFilter) {
		return new ExpandProfile(levels, instanceFilters, referenceFilters, relTypePattern, typePattern);
	}
}
