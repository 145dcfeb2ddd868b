/*
 * Static lookups that fetch modeler objects from a PLMCoreModelerSession by the fully qualified
 * name of their implementation class and cast them to the interface the caller needs, plus one
 * accessor for the versioning services. The process navigation and implement-link navigation
 * getters share one class name, and all six authoring getters go through getAuthModeler. A modeler
 * that does not implement the requested interface fails with ClassCastException at the cast, while
 * a null from getModeler is returned as null.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.vplm.IResourceDataAccess;
import com.lanvebex.vplm.PPRBase.implementation.VPLMPPRDuplicate;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessImplementLinkNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessNav;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreAuthoring;
import com.lanvebex.vplm.productNav.interfaces.IVPLMProductNav;

public class ModelerUtil  {

		/**
		 * PLMIDUtil also uses this modeler to translate physical IDs into PLMIDs.
		 */
		public static IVPLMProductionSystemNav getSystemNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav";
			IVPLMProductionSystemNav productionSystemNavModeler = (IVPLMProductionSystemNav)modelSession.getModeler(modelerName);
			return productionSystemNavModeler;
		}
		
		/**
		 * Casts to the implementation class itself rather than to an interface.
		 */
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
		/**
		 * Uses the same implementation class as getProcessImplementLinkNav; the two differ only in
		 * the interface used for the cast.
		 */
		public static IVPLMFctProcessNav getProcessNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.fctProcessNav.implementation.VPLMFctProcessNav";
			IVPLMFctProcessNav processNavModeler = (IVPLMFctProcessNav)modelSession.getModeler(modelerName);
			return processNavModeler;
		}
		
		/**
		 * Reuses the process navigation class name, so that object must also implement
		 * IVPLMFctProcessImplementLinkNav.
		 */
		public static IVPLMFctProcessImplementLinkNav getProcessImplementLinkNav( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.fctProcessNav.implementation.VPLMFctProcessNav";
			IVPLMFctProcessImplementLinkNav processImplementLinkNav = (IVPLMFctProcessImplementLinkNav)modelSession.getModeler(modelerName);
			return processImplementLinkNav;
		}
		
		/**
		 * Advanced process navigation comes from its own implementation class, separate from the
		 * plain process navigation class.
		 */
		public static IVPLMFctProcessAdvNav getProcessAdvNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.fctProcessAdvNav.implementation.VPLMFctProcessAdvNav";
			IVPLMFctProcessAdvNav processAdvNavModeler = (IVPLMFctProcessAdvNav)modelSession.getModeler(modelerName);
			return processAdvNavModeler;
		}
		
		public static IVPLMProductNav getProductNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.productNav.implementation.VPLMProductNav";
			IVPLMProductNav productNavModeler = (IVPLMProductNav)modelSession.getModeler(modelerName);
			return productNavModeler;
		}
		
		/**
		 * Resource access is served by the store modeler class, while the authoring getters use
		 * the separate store authoring class.
		 */
		public static IResourceDataAccess getResourceNavModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler";
			IResourceDataAccess resourceNavModeler = (IResourceDataAccess)modelSession.getModeler(modelerName);
			return resourceNavModeler;
		}
		
		// The authoring modelers (process, advanced process, system, resource, product, implement link)
		// share one implementation.
		private static IPLMCoreAuthoring getAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {

			String modelerName = "com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler";
			IPLMCoreAuthoring authModeler = (IPLMCoreAuthoring)modelSession.getModeler(modelerName);
			return authModeler;
		}
		
		/**
		 * Returns the same kind of object as the other authoring getters; the name only tells
		 * callers which domain they author.
		 */
		public static IPLMCoreAuthoring getProcessAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		public static IPLMCoreAuthoring getProcessAdvAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		public static IPLMCoreAuthoring getSystemAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		public static IPLMCoreAuthoring getResourceAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		public static IPLMCoreAuthoring getProductAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		public static IPLMCoreAuthoring getProcessImplementLinkAuthModeler( PLMCoreModelerSession modelSession ) throws Exception {
			return getAuthModeler(modelSession);
		}
		
		/**
		 * Comes from VersioningFactory with no modeler session involved; an ENOVersioningException
		 * from the factory propagates to the caller.
		 */
		public static IVersioningServices getVersioningServices() throws ENOVersioningException {
			IVersioningServices iVersioningServices = null;
	        iVersioningServices = VersioningFactory.getVersioningServices();
			return iVersioningServices;
		}
	}
