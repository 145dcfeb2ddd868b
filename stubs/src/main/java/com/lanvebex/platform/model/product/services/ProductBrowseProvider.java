/* Stand-in for the PLM platform: the entry point of the product browse services. */
package com.lanvebex.platform.model.product.services;

import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;

public final class ProductBrowseProvider {
	private ProductBrowseProvider() {
	}

	public static IProductExpandProfileFactory getExpandProfileFactory() {
		return new StoreProductExpandProfileFactory();
	}
}
