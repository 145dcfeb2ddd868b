/* Stand-in for the PLM platform: gives the part number services (reached by reflection). The part number of an
 * object is its attribute EnterpriseExtension.V_PartNumber (the interface EnterpriseExtension is added). */
package com.lanvebex.partnumbermanagement.serviceprovider;

import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

public class PartNumberServicesProvider {

	public PartNumberServicesProvider() {
	}

	public IPartNumberServices getService(Context context, Hashtable<?, ?> options) {
		return PartNumberServicesProvider::setPartNumbers;
	}

	private static JsonObject setPartNumbers(Context context, JsonObject partNumbers, Hashtable<String, ?> options) {
		for (Map.Entry<String, ?> e : partNumbers.entrySet())
			if (Store.get().object(e.getKey()) == null)
				return Json.createObjectBuilder().add("status", "failure").add("message", "No object " + e.getKey()).build();
		for (String id : partNumbers.keySet()) {
			Store.Obj o = Store.get().object(id);
			o.interfaces.add("EnterpriseExtension");
			o.attributes.put("EnterpriseExtension.V_PartNumber", partNumbers.getString(id));
		}
		return Json.createObjectBuilder().add("status", "success").build();
	}
}
