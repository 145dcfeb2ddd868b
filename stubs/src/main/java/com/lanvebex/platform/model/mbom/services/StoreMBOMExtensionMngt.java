/* Stand-in for the PLM platform: the quantity extensions of manufacturing items and instances, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMExtensionMngt implements IMBOMExtensionMngt {
	@Override
	public IMBOMExtensionMngt.DELDimensionType retrieveDELFmiContQuantityExtn(Context context, INavBus nav) {
		for (IMBOMExtensionMngt.DELDimensionType d : IMBOMExtensionMngt.DELDimensionType.values())
			if (Nav.interfaces(nav).contains(StoreLinkTypes.extension("DELFmiContQuantity_", d)))
				return d;
		return null;
	}

	@Override
	public void removeDELFmiContQuantityExtn(Context context, INavBus nav, IMBOMExtensionMngt.DELDimensionType dimension) {
		if (dimension != null)
			Nav.interfaces(nav).remove(StoreLinkTypes.extension("DELFmiContQuantity_", dimension));
	}

	@Override
	public void setQuantity(Context context, INavBusConnection nav, double quantity) {
		Nav.attributes(nav).put("V_Quantity", String.valueOf(quantity));
	}

	@Override
	public void setUseCase(Context context, INavBusConnection nav, IMBOMExtensionMngt.UseCase useCase) {
		Nav.attributes(nav).put("V_UseCase", String.valueOf(useCase));
	}

	@Override
	public boolean isDELFmiLossQuantity_RatioExist(Context context, INavBus nav) {
		return Nav.interfaces(nav).contains("DELFmiLossQuantity_Ratio");
	}

	@Override
	public void addDELFmiLossQuantity_Ratio(Context context, INavBus nav) {
		Nav.interfaces(nav).add("DELFmiLossQuantity_Ratio");
	}

	@Override
	public void addDELFmiLimitQuantityExtn(Context context, INavBusConnection nav, IMBOMExtensionMngt.DELDimensionType dimension) {
		Nav.interfaces(nav).add(StoreLinkTypes.extension("DELFmiLimitQuantity_", dimension));
	}

	@Override
	public void addDELMBOMLotQuantityMgtContinuousExtn(Context context, INavBusObject nav, IMBOMExtensionMngt.DELDimensionType dimension) {
		Nav.interfaces(nav).add(StoreLinkTypes.extension("DELMBOMLotQuantityMgtContinuous_", dimension));
	}

	@Override
	public void addDELFmiYieldQuantityExtn(Context context, INavBusObject nav) {
		Nav.interfaces(nav).add("DELFmiYieldQuantity");
	}

	@Override
	public boolean isRatioOfDiscreteQuantityExtnAdded(Context context, INavBusConnection nav) {
		return Nav.interfaces(nav).contains("DELFmiRatioOfDiscreteQuantity");
	}

	@Override
	public void addRatioOfDiscreteQuantityExtn(Context context, INavBusConnection nav) {
		Nav.interfaces(nav).add("DELFmiRatioOfDiscreteQuantity");
	}
}
