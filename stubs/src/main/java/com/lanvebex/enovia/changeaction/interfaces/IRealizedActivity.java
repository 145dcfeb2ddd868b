/* Stand-in for the PLM platform: one realized activity (an operation on an object) of a change action. */
package com.lanvebex.enovia.changeaction.interfaces;

import matrix.db.BusinessObject;

public interface IRealizedActivity {
	BusinessObject getWhere();

	String getOperation();
}
