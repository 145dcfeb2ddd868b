/* Stand-in for the PLM platform: expand of a structure from its root. */
package com.lanvebex.vplm.modeler.interfaces;

import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IPLMCoreExpand {
	PLMxJExpandSet expand(String rootPlmid, String[] rootFilter, IPLMExpandFilter[] filters, int level, int mode) throws PLMxModelerException;
}
