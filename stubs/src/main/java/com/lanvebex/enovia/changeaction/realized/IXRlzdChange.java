/* Stand-in for the PLM platform: the realized change of one object under a change action. */
package com.lanvebex.enovia.changeaction.realized;

import com.lanvebex.enovia.changecommon.interfaces.IResourceHandler;

import java.util.List;

public interface IXRlzdChange {
	IResourceHandler getWhereHandler();

	List<IXRlzdActivity> getRlzdActivities();
}
