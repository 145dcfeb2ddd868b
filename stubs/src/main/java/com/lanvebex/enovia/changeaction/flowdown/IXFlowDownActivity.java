/* Stand-in for the PLM platform: the flow-down of changes onto one object. */
package com.lanvebex.enovia.changeaction.flowdown;

import java.util.List;

import matrix.db.BusinessObject;

public interface IXFlowDownActivity {
	BusinessObject getWhere();

	List<IXFlowDownElement> getFlowDownElementList();
}
