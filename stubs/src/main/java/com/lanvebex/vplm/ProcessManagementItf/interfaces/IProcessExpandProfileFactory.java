/* Stand-in for the PLM platform: the expand profiles of process structures. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

import matrix.db.Context;

public interface IProcessExpandProfileFactory {
	IExpandProfile getExpandProfile(Context context, List<?> instanceFilters, List<?> referenceFilters, String relTypePattern, String typePattern, short levels, String configFilter) throws Exception;
}
