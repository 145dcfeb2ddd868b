package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.registry.client.RegistryClient;

/**
 * Creates the client of the service registry, at the URL given by the setting
 * {@value #REGISTRY_URL_PROPERTY} (system property) or, if unset, the environment variable
 * {@value #REGISTRY_URL_ENV}; without either, the registry is looked for on this machine.
 */
public class RegistryClientFactory {

	static final String REGISTRY_URL_PROPERTY = "restWebServicesBase.serviceRegistry.url";
	static final String REGISTRY_URL_ENV = "SERVICE_REGISTRY_URL";
	static final String DEFAULT_REGISTRY_URL = "http://localhost:8080/registry";

	public RegistryClient getRegistryClient() {
		// A new client is made on each call, from the settings as they are at that moment.
		return new RegistryClient(getRegistryURL());
	}

	static String getRegistryURL() {
		String url = System.getProperty(REGISTRY_URL_PROPERTY);
		// A blank value counts as unset, so an empty system property falls through to the
		// environment variable.
		if (url == null || url.isBlank())
			url = System.getenv(REGISTRY_URL_ENV);
		if (url == null || url.isBlank())
			url = DEFAULT_REGISTRY_URL;
		return url;
	}
}
