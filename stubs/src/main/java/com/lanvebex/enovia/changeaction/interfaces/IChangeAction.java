/* Stand-in for the PLM platform: a change action. */
package com.lanvebex.enovia.changeaction.interfaces;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;

import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.Context;

public interface IChangeAction {
	Map<String, Attribute> getAttributes(Context context) throws ChangeActionException;

	List<IRealizedChange> getRealizedChanges(Context context) throws ChangeActionException;

	String getXMLApplicabilityExpression(Context context) throws ChangeActionException;

	String getXSLTransformedApplicabilityExpression(Context context) throws ChangeActionException;

	String isWorkUnderAllowed(Context context) throws ChangeActionException;

	boolean isComplete(Context context) throws ChangeActionException;

	boolean isCancelled(Context context) throws ChangeActionException;
}
