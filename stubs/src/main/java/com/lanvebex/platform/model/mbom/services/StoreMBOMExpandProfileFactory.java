/* Stand-in for the PLM platform: the expand profiles of manufacturing item structures, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.mbom.itf.IMBOMExpandProfileFactory;
import com.lanvebex.platform.model.nav.ExpandProfile;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMExpandProfileFactory implements IMBOMExpandProfileFactory {
	@Override
	public IExpandProfile getExpandProfile(Context context, List instanceFilters, List referenceFilters, String relTypePattern, String typePattern, short levels, String configFilter) {
		return new ExpandProfile(levels, instanceFilters, referenceFilters, relTypePattern, typePattern);
	}

	@Override
	public IExpandProfile getStructureExpandProfile(Context context, Object filter, List<String> instanceTypes, List<String> referenceTypes, short levels) {
		return new ExpandProfile(levels, instanceTypes, referenceTypes, null, null);
	}
}
