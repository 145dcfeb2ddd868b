/* Stand-in for the PLM platform: the expand profiles of manufacturing item structures. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

import matrix.db.Context;

public interface IMBOMExpandProfileFactory {
	IExpandProfile getExpandProfile(Context context, List instanceFilters, List referenceFilters, String relTypePattern, String typePattern, short levels, String configFilter);

	IExpandProfile getStructureExpandProfile(Context context, Object filter, List<String> instanceTypes, List<String> referenceTypes, short levels);
}
