/* Stand-in for the PLM platform: the expand profiles of manufacturing system structures. */
package com.lanvebex.platform.model.msys.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

import matrix.db.Context;

public interface IMSysExpandProfileFactory {
	IExpandProfile getStructureExpandProfile(Context context, List<String> filters, List<String> instanceTypes, List<String> referenceTypes, short levels);
}
