/* Stand-in for the PLM platform: a change action as the change modeler sees it. */
package com.lanvebex.enovia.changeaction.modeler;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.flowdown.IXFlowDownActivity;
import com.lanvebex.enovia.changeaction.realized.IXRlzdChange;

import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.Context;

public interface IXChgAction {
	String getChangeActionPhysicalId();

	Map<String, Attribute> getAttributes(Context context) throws ChangeActionException;

	List<IXRlzdChange> getRlzdList(Context context) throws ChangeActionException;

	List<IXFlowDownActivity> getFlowDownActivities(Context context, boolean synchronizedOnly) throws ChangeActionException;

	String getXMLApplicabilityExpression(Context context) throws ChangeActionException;
}
