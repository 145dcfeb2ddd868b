/* Stand-in for the PLM platform: gives the process extension services; an extension is an interface
 * of the stored object or connection. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt;

import matrix.db.Context;

public class IVPLMProcessExtensionProvider {
	static final String SEND_AHEAD = "DELLmiSendAheadQty_";
	static final String RICH_TEXT = "DELLmiRichText";
	static final String SERVICE_ROLE = "DELLmiServiceProcessRoleExt";
	static final String SCRAP = "DELLmiScrapQuantityRatio";
	static final String WIP = "DELLmiWIPQuantityRatio";
	static final String ADDITIONAL_TIME = "DELLmiAdditionalTime";

	public static IVPLMProcessExtensionMngt getProcessExtensionItf() {
		return new Extensions();
	}

	/** The interface name of a send ahead unit (MASS is the "Weight" extension). */
	static String sendAhead(IVPLMProcessExtensionMngt.SendAheadQtyEnum unit) {
		String n = unit == IVPLMProcessExtensionMngt.SendAheadQtyEnum.MASS ? "Weight" : unit.name();
		return SEND_AHEAD + n.charAt(0) + n.substring(1).toLowerCase();
	}

	static final class Extensions implements IVPLMProcessExtensionMngt {
		@Override
		public SendAheadQtyEnum retrieveDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint) {
			for (SendAheadQtyEnum u : SendAheadQtyEnum.values())
				if (ProcessLinks.interfaces(timeConstraint).contains(sendAhead(u)))
					return u;
			return null;
		}

		@Override
		public void addDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint, SendAheadQtyEnum unit) {
			ProcessLinks.addInterface(timeConstraint, sendAhead(unit));
		}

		@Override
		public void removeDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint, SendAheadQtyEnum unit) {
			ProcessLinks.removeInterface(timeConstraint, sendAhead(unit));
		}

		@Override
		public boolean isRichTextExtnAdded(Context ctx, INavBus entity) {
			return ProcessLinks.interfaces(entity).contains(RICH_TEXT);
		}

		@Override
		public void addRichTextExtn(Context ctx, INavBus entity) {
			ProcessLinks.addInterface(entity, RICH_TEXT);
		}

		@Override
		public void addServiceProcessRoleExtn(Context ctx, INavBusConnection instance) {
			ProcessLinks.addInterface(instance, SERVICE_ROLE);
		}

		@Override
		public void removeServiceProcessRoleExtn(Context ctx, INavBusConnection instance) {
			ProcessLinks.removeInterface(instance, SERVICE_ROLE);
		}

		@Override
		public boolean isDELLmiScrapQuantityRatioExtnAdded(Context ctx, INavBusConnection instance) {
			return ProcessLinks.interfaces(instance).contains(SCRAP);
		}

		@Override
		public void setScrapQuantityRatioExtn(Context ctx, INavBusConnection instance) {
			ProcessLinks.addInterface(instance, SCRAP);
		}

		@Override
		public boolean isDELLmiWIPQuantityRatioExtnAdded(Context ctx, INavBusConnection instance) {
			return ProcessLinks.interfaces(instance).contains(WIP);
		}

		@Override
		public void setWIPQuantityRatioExtn(Context ctx, INavBusConnection instance) {
			ProcessLinks.addInterface(instance, WIP);
		}

		@Override
		public void setAdditionalTimeExtension(Context ctx, INavBusObject workOrder) {
			ProcessLinks.addInterface(workOrder, ADDITIONAL_TIME);
		}
	}
}
