/* Stand-in for the PLM platform: the quantity extensions of manufacturing items and instances. */
package com.lanvebex.platform.model.mbom.itf;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMExtensionMngt {
	enum DELDimensionType {
		AREA, LENGTH, MASS, VOLUME
	}

	enum UseCase {
		EngineeringAssembly, EngineeringMadeFrom, ManufacturingAssembly, ManufacturingMadeFrom
	}

	IMBOMExtensionMngt.DELDimensionType retrieveDELFmiContQuantityExtn(Context context, INavBus nav);

	void removeDELFmiContQuantityExtn(Context context, INavBus nav, IMBOMExtensionMngt.DELDimensionType dimension);

	void setQuantity(Context context, INavBusConnection nav, double quantity);

	void setUseCase(Context context, INavBusConnection nav, IMBOMExtensionMngt.UseCase useCase);

	boolean isDELFmiLossQuantity_RatioExist(Context context, INavBus nav);

	void addDELFmiLossQuantity_Ratio(Context context, INavBus nav);

	void addDELFmiLimitQuantityExtn(Context context, INavBusConnection nav, IMBOMExtensionMngt.DELDimensionType dimension);

	void addDELMBOMLotQuantityMgtContinuousExtn(Context context, INavBusObject nav, IMBOMExtensionMngt.DELDimensionType dimension);

	void addDELFmiYieldQuantityExtn(Context context, INavBusObject nav);

	boolean isRatioOfDiscreteQuantityExtnAdded(Context context, INavBusConnection nav);

	void addRatioOfDiscreteQuantityExtn(Context context, INavBusConnection nav);
}
