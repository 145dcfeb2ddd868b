/* Stand-in for the PLM platform: authoring of time constraints. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IVPLMTimeConstraintLinkAuthoring {
	List<LinkOutputAndErrorInfo> createTimeConstraintLinks(Context ctx, List<?> constrainingPaths, List<?> constrainedPaths, List<? extends IPLMDictionaryPublicInterfaceItf> extensions, List<? extends Map<?, ?>> attributes, boolean check) throws Exception;

	void addCategoryConditionExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension, Map<String, ?> attributes) throws Exception;

	void deleteCategoryConditionExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension) throws Exception;

	void addOverLapQuantityExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension, Map<String, ?> attributes) throws Exception;

	void deleteOverLapQuantityExtensionOnTimeConstraints(Context ctx, List<? extends INavBusObject> links, IPLMDictionaryPublicInterfaceItf extension) throws Exception;

	void setTCOverlapQtyAttribute(Context ctx, INavBusObject link, double value) throws Exception;

	void setTCOverlapQtyEachAttribute(Context ctx, INavBusObject link, int value) throws Exception;

	List<LinkOutputAndErrorInfo> reportProductFlowsAfterSisterOperationReparenting(Context ctx, List<String> oldParentPIDs, List<?> reparented, List<Object> productFlowInfos) throws Exception;

	List<LinkOutputAndErrorInfo> deleteTimeConstraints(Context ctx, List<? extends INavBusObject> links) throws Exception;
}
