/* Stand-in for the PLM platform: the rows of data collect checklists. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMDataCollectChecklist {
	List<INavBusObject> getDataCollectPlanRows(Context ctx, INavBusObject plan) throws Exception;

	List<INavBusObject> createDataCollectPlanRows(Context ctx, INavBusObject plan, List<? extends List<String>> extensions, List<? extends Map<IPLMDictionaryPublicAttributeItf, Object>> attributes) throws Exception;

	void deleteDataCollectPlanRow(Context ctx, INavBusObject row) throws Exception;

	void moveDataCollectPlanRowAt(Context ctx, INavBusObject plan, INavBusObject row, int index) throws Exception;

	List<String> getDCPlanRowText(Context ctx, List<? extends INavBusObject> rows) throws Exception;

	void setDCPlanRowText(Context ctx, List<? extends INavBusObject> rows, List<String> texts) throws Exception;

	List<INavBusObject> getLinkedRequirements(Context ctx, List<? extends INavBusObject> rows) throws Exception;
}
