/*
 * Applies protected attribute values to one instance, choosing the authoring API by a substring of
 * each attribute key. Continuous-quantity and use-case keys go through the MBOM extension
 * interface on a navigable connection, while keys matching the overlap-quantity pattern go through
 * the time-constraint link interface on a navigable object. The method returns the last key it
 * handled, or null when no key matched any branch.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.mbom.services.MBOMExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;

import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.Context;

public class ProtectedAttrAuthUtilLWC {

	/**
	 * Matched with find(), so a key such as "DELLmiTCOverlapQty_Each.V_OverlapQty" qualifies even
	 * when it is embedded in a longer key.
	 */
	private final static String ContQuantity_REGX = "DELLmiTCOverlapQty_(Area|Each|Length|Volume|Weight)\\.V_OverlapQty";
	
	public static String updateInstanceProtectedAttr(WebServiceContext context, String instPID,
			Map<String, Object> attrMap) throws Exception {

		String modifiedProperty = null;
		Context ctx = context.getContext();
		IMBOMExtensionMngt mbomExtensionItf = null;
		INavBusConnection navBusConnection = null;

		Pattern pattern = Pattern.compile(ContQuantity_REGX);

		// Keys are handled in the map's iteration order, which decides which key is returned when
		// several are handled.
		for (String theAttrKey : attrMap.keySet()) {
			
			// ratio of discrete quantity entries are not handled here
			if(theAttrKey.contains("DELFmiRatioOfDiscreteQuantity.V_ContQuantity"))
				continue;
			
			// The connection and extension interface are fetched again for every matching key, so
			// each update uses a connection to instPID obtained in the same iteration.
			if (theAttrKey.contains("V_ContQuantity") || theAttrKey.contains("V_UseCase")) {
				navBusConnection = NavBusUtil.getNavBusConnectionFromPID(context, instPID);
				mbomExtensionItf = MBOMExtensionProvider.getMBOMExtensionItf();
			}
			
			if (theAttrKey.contains("V_ContQuantity")) {

				boolean setAsRequired = false;
				String theVal = (String) attrMap.get(theAttrKey);
				// "AsRequired" removes the extension only if one exists. Without an extension, nothing
				// is changed.
				if (null!= theVal && theVal.equals("AsRequired")) {
					setAsRequired = true;
				}

				IMBOMExtensionMngt.DELDimensionType theDimension = mbomExtensionItf.retrieveDELFmiContQuantityExtn(ctx, navBusConnection);

				if (setAsRequired) {
					if (theDimension != null)
						mbomExtensionItf.removeDELFmiContQuantityExtn(ctx, navBusConnection, theDimension);
				} else {
					// Any value other than "AsRequired" must parse as a double, for example "2.5"
					// becomes 2.5; a non-numeric string throws NumberFormatException out of the
					// method.
					double quantity = Double.parseDouble((String) attrMap.get(theAttrKey));
					mbomExtensionItf.setQuantity(context.getContext(), navBusConnection, quantity);
				}

				modifiedProperty = theAttrKey;
			}
			
			if (theAttrKey.contains("V_UseCase")) {

				Object theUseCaseAsObject = attrMap.get(theAttrKey);
				IMBOMExtensionMngt.UseCase theUseCase = null;

				// Accepts either the exact name of a UseCase constant as a String or an already
				// typed UseCase value.
				if (theUseCaseAsObject instanceof String) {
					theUseCase = IMBOMExtensionMngt.UseCase.valueOf((String) theUseCaseAsObject);
				} else {
					theUseCase = (IMBOMExtensionMngt.UseCase) theUseCaseAsObject;
				}
				
				mbomExtensionItf.setUseCase(context.getContext(), navBusConnection, theUseCase);

				modifiedProperty = theAttrKey;
			}

			if (pattern.matcher(theAttrKey).find()) {
				IVPLMTimeConstraintLinkAuthoring vplmTimeConstraintAuthoring = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();
				INavBusObject navigableObject = NavBusUtil.getNavBusObjectFromPID(context, instPID);
				
				String reqValue = (String) attrMap.get(theAttrKey);
				
				// An empty value is treated as 1.
				if(reqValue.isEmpty())
					reqValue="1";
				
				// "Each" quantities are integers, so "3" is accepted but "3.5" throws; every other
				// dimension is parsed as a double.
				if(theAttrKey.contains("Each"))
					vplmTimeConstraintAuthoring.setTCOverlapQtyEachAttribute(ctx, navigableObject, Integer.parseInt(reqValue));
				else
					vplmTimeConstraintAuthoring.setTCOverlapQtyAttribute(ctx, navigableObject, Double.parseDouble(reqValue));
				
				modifiedProperty = theAttrKey;
			}
		}

		return modifiedProperty;
	}

}
