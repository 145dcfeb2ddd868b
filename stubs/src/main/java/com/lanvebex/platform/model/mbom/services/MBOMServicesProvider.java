/* Stand-in for the PLM platform: the entry point of the manufacturing item services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMDeleteServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMExpandProfileFactory;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;

public final class MBOMServicesProvider {
	private MBOMServicesProvider() {
	}

	public static IMBOMAuthoringServices getAuthoringServices() {
		return new StoreMBOMAuthoringServices();
	}

	public static IMBOMNavigationServices getNavigationServices() {
		return new StoreMBOMNavigationServices();
	}

	public static IMBOMHowToCnxNavItf getMBOMHowToCnxNavItf() {
		return new StoreMBOMHowToCnxNav();
	}

	public static IMBOMHowToCnxAuthItf getMBOMHowToCnxAuthItf() {
		return new StoreMBOMHowToCnxAuth();
	}

	public static IMBOMResponsibilityAuthAndNavItf getMBOMResponsibilityServices() {
		return new StoreMBOMResponsibility();
	}

	public static IMBOMSubstitutesNavItf getSubstituteNavServices() {
		return new StoreMBOMSubstitutesNav();
	}

	public static IMBOMSubstitutesAuthItf getMBOMSubstitutesAuthItf() {
		return new StoreMBOMSubstitutesAuth();
	}

	public static IMBOMDeleteServices getMBOMDeleteServices() {
		return new StoreMBOMDeleteServices();
	}

	public static IMBOMExpandProfileFactory getExpandProfileFactory() {
		return new StoreMBOMExpandProfileFactory();
	}
}
