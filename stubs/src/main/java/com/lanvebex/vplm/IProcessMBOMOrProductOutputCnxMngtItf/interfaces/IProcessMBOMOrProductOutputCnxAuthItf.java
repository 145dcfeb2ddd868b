/* Stand-in for the PLM platform: authoring of the outputs of systems to manufacturing items. */
package com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces;

import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IProcessMBOMOrProductOutputCnxAuthItf {
	INavBusObject createOutputPort(Context ctx, INavBusObject system) throws Exception;

	LinkOutputAndErrorInfo createOutputCnxToMBOM(Context ctx, INavBusObject system, INavBusObject target, INavBusObject port, Map<String, Object> attributes) throws Exception;

	LinkOutputAndErrorInfo removeOutputCnxToMBOM(Context ctx, INavBusObject link) throws Exception;
}
