/* Stand-in for the PLM platform: navigation of the outputs of systems and operations to manufacturing
 * items (a link from an output port, or the operation instance, to the manufacturing item path's last
 * instance; an output port is an object linked from its system). */
package com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IProcessMBOMOrProductOutputCnxNavItf {
	<T extends INavBus> List<List<T>> getOutputCnxToMBOMFromSourceOperation(Context ctx, List<?> operations) throws Exception;

	<T extends INavBus> List<List<T>> getOutputCnxToMBOMFromSourcePort(Context ctx, List<?> ports) throws Exception;

	<T extends INavBus> List<T> getOutputCnxToMBOMFromTarget(Context ctx, INavBusObject target) throws Exception;

	List<INavBusObject> getOutputPortList(Context ctx, INavBusObject system) throws Exception;

	/** Physical id of each output link to its source. */
	Map<String, INavBusObject> getSourceFromOutputCnxToMBOM(Context ctx, List<?> links) throws Exception;

	/** One link information per link (callers also read it as the list of targets). */
	@SuppressWarnings("rawtypes")
	List getTargetRefListFromOutputCnxToMBOM(Context ctx, List<?> links, boolean[] options) throws Exception;
}
