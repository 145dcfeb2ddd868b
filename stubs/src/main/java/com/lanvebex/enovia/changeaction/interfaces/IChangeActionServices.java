/* Stand-in for the PLM platform: the change action services (work under, change control, retrieval). */
package com.lanvebex.enovia.changeaction.interfaces;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IChangeActionServices {
	IChangeAction retrieveChangeActionFromDatabase(Context context, String physicalId) throws ChangeActionException;

	String getActiveChangeOnContext(Context context) throws ChangeActionException;

	void setChangeOnTransaction(Context context, String changeActionId) throws ChangeActionException;

	Map<String, String> getChangeControlFromPidList(Context context, List<String> physicalIds) throws ChangeActionException;
}
