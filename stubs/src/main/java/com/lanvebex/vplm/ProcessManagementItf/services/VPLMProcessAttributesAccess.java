/* Stand-in for the PLM platform: attributes of operations and instances kept by their extensions. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;

public class VPLMProcessAttributesAccess {
	public enum OOTBRoleEnums { SetUp, CloseUp, Procedure }

	public enum SequenceMode { Linear, Advanced }

	static final String RICH_TEXT = "DELLmiRichText.V_RichText";

	/** The rich text of each entity (entities without it are left out). */
	public static Map<INavBus, String> getRichText(Context ctx, List<? extends INavBus> entities) throws Exception {
		Map<INavBus, String> r = new LinkedHashMap<>();
		for (INavBus e : entities) {
			Map<String, String> a = Nav.attributes(e);
			if (a != null && a.containsKey(RICH_TEXT))
				r.put(e, a.get(RICH_TEXT));
		}
		return r;
	}

	/** The text's parts are joined. */
	public static void setRichText(Context ctx, INavBus entity, String[] text) throws Exception {
		ProcessLinks.addInterface(entity, IVPLMProcessExtensionProvider.RICH_TEXT);
		ProcessLinks.set(entity, RICH_TEXT, text == null ? "" : String.join("", text));
	}

	/** Kept under the attribute's short name: read as the attribute of whichever ancestor type declares it (e.g. DELLmiHeaderOperationReference.V_SequencingMode). */
	public static void setSequencingMode(Context ctx, INavBusObject reference, SequenceMode mode) throws Exception {
		ProcessLinks.set(reference, "V_SequencingMode", mode.name());
	}

	public static void setServiceProcessOOTBRoleExtnAttribute(Context ctx, INavBusConnection instance, OOTBRoleEnums role) throws Exception {
		ProcessLinks.addInterface(instance, IVPLMProcessExtensionProvider.SERVICE_ROLE);
		ProcessLinks.set(instance, "V_ServiceProcessRole", role.name());
	}

	public static void setServiceProcessCustoRoleExtnAttribute(Context ctx, INavBusConnection instance, String role) throws Exception {
		ProcessLinks.addInterface(instance, IVPLMProcessExtensionProvider.SERVICE_ROLE);
		ProcessLinks.set(instance, "V_ServiceProcessCustoRole", role);
	}
}
