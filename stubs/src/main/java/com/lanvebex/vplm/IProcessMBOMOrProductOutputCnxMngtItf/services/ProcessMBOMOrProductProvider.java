/* Stand-in for the PLM platform: gives the output link services of systems and operations, answered from the store. */
package com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.NavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxAuthItf;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.interfaces.IProcessMBOMOrProductOutputCnxNavItf;

import matrix.db.Context;
import stubs.Store;

public class ProcessMBOMOrProductProvider {
	public static final String OUTPUT = "DELLmiProductionSystemOutputCnxToMBOM";
	public static final String PORT_LINK = "DELLmiOutputPortLink";
	public static final String PORT_TYPE = "DELLmiProdSystemIOPort";

	@SuppressWarnings("unchecked")
	static <T> List<T> cast(List<?> l) {
		return (List<T>) l;
	}

	public static IProcessMBOMOrProductOutputCnxNavItf getProcessMBOMOrProductOutputCnxNavItf() {
		return new IProcessMBOMOrProductOutputCnxNavItf() {
			@Override
			public <T extends INavBus> List<List<T>> getOutputCnxToMBOMFromSourceOperation(Context ctx, List<?> operations) {
				return cast(Nav.linksOf(operations, OUTPUT, false));
			}

			@Override
			public <T extends INavBus> List<List<T>> getOutputCnxToMBOMFromSourcePort(Context ctx, List<?> ports) {
				return cast(Nav.linksOf(ports, OUTPUT, false));
			}

			@Override
			public <T extends INavBus> List<T> getOutputCnxToMBOMFromTarget(Context ctx, INavBusObject target) {
				return cast(Nav.links(target, OUTPUT, true));
			}

			@Override
			public List<INavBusObject> getOutputPortList(Context ctx, INavBusObject system) {
				List<INavBusObject> r = new ArrayList<>();
				for (INavBusObject k : Nav.links(system, PORT_LINK, false))
					r.add((INavBusObject) Nav.end(k, false));
				return r;
			}

			@Override
			public Map<String, INavBusObject> getSourceFromOutputCnxToMBOM(Context ctx, List<?> links) {
				Map<String, INavBusObject> r = new LinkedHashMap<>();
				for (Object l : links) {
					INavBus s = Nav.end(l, true);
					if (s instanceof INavBusObject)
						r.put(Nav.pid(l), (INavBusObject) s);
				}
				return r;
			}

			@Override
			@SuppressWarnings("rawtypes")
			public List getTargetRefListFromOutputCnxToMBOM(Context ctx, List<?> links, boolean[] options) {
				return Nav.pointed(links, false);
			}
		};
	}

	public static IProcessMBOMOrProductOutputCnxAuthItf getProcessMBOMOrProductOutputCnxAuthItf() {
		return new IProcessMBOMOrProductOutputCnxAuthItf() {
			@Override
			public INavBusObject createOutputPort(Context ctx, INavBusObject system) {
				INavBusObject port = new NavBusObject(Store.get().createObject(PORT_TYPE, null, null, null).id);
				Nav.link(PORT_LINK, system, port);
				return port;
			}

			/** The link leaves the port (the system when no port is given); the attributes are kept on it. */
			@Override
			public LinkOutputAndErrorInfo createOutputCnxToMBOM(Context ctx, INavBusObject system, INavBusObject target, INavBusObject port, Map<String, Object> attributes) {
				LinkOutputAndErrorInfo out = Nav.created(OUTPUT, port != null ? port : system, target);
				Map<String, String> a = Nav.attributes(out.getConnection());
				if (a != null && attributes != null)
					for (Map.Entry<String, Object> e : attributes.entrySet())
						a.put(e.getKey(), String.valueOf(e.getValue()));
				return out;
			}

			@Override
			public LinkOutputAndErrorInfo removeOutputCnxToMBOM(Context ctx, INavBusObject link) {
				return Nav.removed(link);
			}
		};
	}
}
