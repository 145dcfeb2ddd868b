/* Stand-in for the PLM platform: the realized change of one object under a change action. */
package com.lanvebex.enovia.changeaction.interfaces;

import java.util.List;

import matrix.db.BusinessObject;

public interface IRealizedChange {
	BusinessObject getWhere();

	List<IRealizedActivity> getActivites();
}
