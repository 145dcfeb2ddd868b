package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.vplm.PPRBase.implementation.VPLMPPRDuplicate;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;

/**
 * Looks up modelers from a session by their fully qualified implementation class names; a wrong
 * name fails only at run time, inside getModeler or at the cast.
 */
public class ModelerUtil  {

		public static IVPLMProductionSystemNav getSystemNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav";
			IVPLMProductionSystemNav productionSystemNavModeler = (IVPLMProductionSystemNav)modelSession.getModeler(modelerName);
			return productionSystemNavModeler;
		}
		
		public static VPLMPPRDuplicate getDuplicateModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.PPRBase.implementation.VPLMPPRDuplicate";
			VPLMPPRDuplicate duplicateModeler = (VPLMPPRDuplicate)modelSession.getModeler(modelerName);
			return duplicateModeler;
		}
		
		public static IDMTOperations getDocumentModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.modeler.dmt.implementation.PLMxDMT";
			IDMTOperations documentModeler = (IDMTOperations)modelSession.getModeler(modelerName);
			return documentModeler;
		}
		public static IVersioningServices getVersioningServices() throws ENOVersioningException {
			IVersioningServices iVersioningServices = null;
	        iVersioningServices = VersioningFactory.getVersioningServices();
			return iVersioningServices;
		}
	}
