/* Stand-in for the PLM platform: the expand profiles of manufacturing system structures, answered from the in-memory store. */
package com.lanvebex.platform.model.msys.services;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.msys.itf.IMSysExpandProfileFactory;
import com.lanvebex.platform.model.nav.ExpandProfile;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMSysExpandProfileFactory implements IMSysExpandProfileFactory {
	@Override
	public IExpandProfile getStructureExpandProfile(Context context, List<String> filters, List<String> instanceTypes, List<String> referenceTypes, short levels) {
		return new ExpandProfile(levels, instanceTypes, referenceTypes, null, null);
	}
}
