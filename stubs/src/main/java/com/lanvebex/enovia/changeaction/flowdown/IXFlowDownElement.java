/* Stand-in for the PLM platform: one element flowed down from another change action. */
package com.lanvebex.enovia.changeaction.flowdown;

import com.lanvebex.enovia.changeaction.realized.IXRlzdActivity;

public interface IXFlowDownElement {
	String getIdentifier();

	String getSynchronizationStatus();

	IXRlzdActivity getPointedElement();
}
