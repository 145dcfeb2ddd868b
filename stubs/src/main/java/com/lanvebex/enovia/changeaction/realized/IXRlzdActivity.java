/* Stand-in for the PLM platform: one realized activity of a change action (operation, before and after objects). */
package com.lanvebex.enovia.changeaction.realized;

import com.lanvebex.enovia.changeaction.modeler.IXChgAction;
import com.lanvebex.enovia.changecommon.interfaces.IResourceHandler;

public interface IXRlzdActivity {
	IXChgAction getOwnerChangeAction();

	String getOperation();

	String getRealizedPhysicalId();

	IResourceHandler getWhereHandler();

	IResourceHandler getBeforeHandler();

	IResourceHandler getAfterHandler();
}
