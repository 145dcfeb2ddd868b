/* Stand-in for the PLM platform: the change modeler's services. */
package com.lanvebex.enovia.changeaction.service;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.modeler.IXChgAction;

import matrix.db.Context;

public interface IXChangeActionServices {
	IXChgAction retrieveChangeActionFromDb(Context context, String physicalId) throws ChangeActionException;
}
