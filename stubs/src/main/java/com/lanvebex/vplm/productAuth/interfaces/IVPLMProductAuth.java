/* Stand-in for the PLM platform: authoring of products. */
package com.lanvebex.vplm.productAuth.interfaces;

import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMProductAuth {
	List<PLMxEntityDef> persistChildrenOrder(List<? extends PLMxEntityDef> previousChildren, List<? extends PLMxEntityDef> childrenToReorder) throws PLMxModelerException;
}
