/* Stand-in for the PLM platform: the extensions of operations, instances and time constraints. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMProcessExtensionMngt {
	enum SendAheadQtyEnum { AREA, EACH, LENGTH, VOLUME, MASS }

	SendAheadQtyEnum retrieveDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint) throws Exception;

	void addDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint, SendAheadQtyEnum unit) throws Exception;

	void removeDELLmiSendAheadQuantityExtn(Context ctx, INavBusObject timeConstraint, SendAheadQtyEnum unit) throws Exception;

	boolean isRichTextExtnAdded(Context ctx, INavBus entity) throws Exception;

	void addRichTextExtn(Context ctx, INavBus entity) throws Exception;

	void addServiceProcessRoleExtn(Context ctx, INavBusConnection instance) throws Exception;

	void removeServiceProcessRoleExtn(Context ctx, INavBusConnection instance) throws Exception;

	boolean isDELLmiScrapQuantityRatioExtnAdded(Context ctx, INavBusConnection instance) throws Exception;

	void setScrapQuantityRatioExtn(Context ctx, INavBusConnection instance) throws Exception;

	boolean isDELLmiWIPQuantityRatioExtnAdded(Context ctx, INavBusConnection instance) throws Exception;

	void setWIPQuantityRatioExtn(Context ctx, INavBusConnection instance) throws Exception;

	void setAdditionalTimeExtension(Context ctx, INavBusObject workOrder) throws Exception;
}
