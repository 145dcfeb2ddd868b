/* Stand-in for the PLM platform: the expand profiles of resource structures. */
package com.lanvebex.platform.model.resource.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

import matrix.db.Context;

public interface IResourceExpandProfileFactory {
	IExpandProfile getExpandProfile(Context context, List instanceFilters, List referenceFilters, String relTypePattern, String typePattern, short levels, String configFilter);
}
