/* Stand-in for the PLM platform: the expand profiles of product structures. */
package com.lanvebex.platform.model.product.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

import matrix.db.Context;

public interface IProductExpandProfileFactory {
	IExpandProfile getProductExpandProfile(short levels, String configFilter, String relTypePattern, String typePattern, List<String> instanceTypes, List<String> referenceTypes);

	IExpandProfile getStructureExpandProfile(Context context, short levels, List<String> instanceTypes, List<String> referenceTypes);
}
