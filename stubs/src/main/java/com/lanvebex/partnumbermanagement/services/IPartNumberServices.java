/* Stand-in for the PLM platform: the part number (enterprise item number) services. */
package com.lanvebex.partnumbermanagement.services;

import jakarta.json.JsonObject;

import java.util.Hashtable;

import matrix.db.Context;

public interface IPartNumberServices {
	/** Sets the part numbers given as { physical id: part number }; answers { "status": "success" } or a failure. */
	JsonObject setPartNumbers(Context context, JsonObject partNumbers, Hashtable<String, ?> options) throws Exception;
}
