/* Stand-in for the PLM platform: the expand profiles of product structures, answered from the in-memory store. */
package com.lanvebex.platform.model.product.services;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.nav.ExpandProfile;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreProductExpandProfileFactory implements IProductExpandProfileFactory {
	@Override
	public IExpandProfile getProductExpandProfile(short levels, String configFilter, String relTypePattern, String typePattern, List<String> instanceTypes, List<String> referenceTypes) {
		return new ExpandProfile(levels, null, null, relTypePattern, typePattern);
	}

	@Override
	public IExpandProfile getStructureExpandProfile(Context context, short levels, List<String> instanceTypes, List<String> referenceTypes) {
		return new ExpandProfile(levels, instanceTypes, referenceTypes, null, null);
	}
}
