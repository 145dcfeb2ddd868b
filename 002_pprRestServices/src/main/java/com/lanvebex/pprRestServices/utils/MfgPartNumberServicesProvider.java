/*
 * Reaches the part number services only through reflection. Construction loads the provider class,
 * calls getService on a new instance to obtain the service object, and looks up setPartNumbers on
 * the service interface. setPartNumbers then invokes that method on the stored object and turns
 * failures and non-success results into exceptions. Each getInstance call repeats the whole
 * lookup.
 */
package com.lanvebex.pprRestServices.utils;

import jakarta.json.JsonObject;

import java.lang.reflect.Method;
import java.util.Hashtable;

import matrix.db.Context;

public final class MfgPartNumberServicesProvider {

	// Member Variables
	private Object _partNumberGetServicesMethod;
	private Method _setPartNumbersMethod;

	private MfgPartNumberServicesProvider(WebServiceContext wsContext) throws Exception {
		_partNumberGetServicesMethod = null;
		_setPartNumbersMethod = null;
		Class<?> partNumberServiceProviderClass = null;
		String providerClassName = null;
		try {
			providerClassName = "com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider";
			partNumberServiceProviderClass = Class.forName(providerClassName);
		} catch (Exception e) {
			throw new Exception("The class " + providerClassName + " was not found in the classloader", e);
		}
		Method getServicesMethod = null;
		try {
			// getDeclaredMethod sees only methods declared on that class itself, not inherited
			// ones. The call below also needs an accessible no-argument constructor on the
			// provider.
			getServicesMethod = partNumberServiceProviderClass.getDeclaredMethod("getService", Context.class,
					Hashtable.class);
		} catch (Exception e) {
			throw new Exception("The method 'getService' was not found", e);
		}
		try {
			_partNumberGetServicesMethod = getServicesMethod
					.invoke(partNumberServiceProviderClass.getDeclaredConstructor().newInstance(), wsContext.getContext(), new Hashtable<>());
		} catch (Exception e) {
			throw new Exception("Error invoking getService method", e);
		}
		
		Class<?> partNumberServiceClass = null;
		String serviceClassName = null;
		try {
			serviceClassName = "com.lanvebex.partnumbermanagement.services.IPartNumberServices";
			partNumberServiceClass = Class.forName(serviceClassName);
		} catch (Exception e) {
			throw new Exception("The class " + serviceClassName + " was not found in the classloader", e);
		}
		
		try {
			_setPartNumbersMethod = partNumberServiceClass.getDeclaredMethod("setPartNumbers", Context.class,
					JsonObject.class, Hashtable.class);
		} catch (Exception e) {
			throw new Exception("The method 'setPartNumbers' was not found", e);
		}
	}

	public static MfgPartNumberServicesProvider getInstance(WebServiceContext wsContext) throws Exception {
		return new MfgPartNumberServicesProvider(wsContext);
	}

	public JsonObject setPartNumbers(WebServiceContext wsContext, JsonObject input, Hashtable<String, ?> mapHash)
			throws Exception {
		JsonObject jsOutput = null;
		try {
			if (_partNumberGetServicesMethod != null && _setPartNumbersMethod != null) {
				jsOutput = (JsonObject) _setPartNumbersMethod.invoke(_partNumberGetServicesMethod,
						wsContext.getContext(), input, mapHash);
			}
		}
		catch(Exception e)
		{
			// Method.invoke wraps the service's exception, so the cause carries the service's own
			// message. A missing-modify-access message becomes a permissions error, without the
			// original cause attached.
			if(e.getCause() != null && e.getCause().getMessage() != null
					&& e.getCause().getMessage().contains("No 'modify' access"))
			{
				throw new Exception("Insufficient permissions for modifying EIN");
			}
			else
			{
				throw new Exception("Error invoking setPartNumbers method", e);
			}
		}
		// A null result also occurs when getService returned null, because the invoke is then
		// skipped.
		if (null == jsOutput) {
			throw new Exception("Error in setting Part Numbers");
		} else {
			// getString throws if status is missing or is not a string, and any value other than
			// "success" fails the call.
			String status = jsOutput.getString("status");
			if (!"success".equals(status)) {
				throw new Exception("Failed in setting Part Numbers- status:" + status);
			}
		}
		return jsOutput;
	}
}
