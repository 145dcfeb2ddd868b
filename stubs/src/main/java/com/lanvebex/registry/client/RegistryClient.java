/* Stand-in for the PLM platform: the client of the service registry (base URL of a service for a tenant). */
package com.lanvebex.registry.client;

public class RegistryClient {
	/** Prefix of the settings (system properties) naming a service's base URL, e.g. stubs.registry.space. */
	public static final String SERVICE_URL_PROPERTY_PREFIX = "stubs.registry.";

	private final String registryURL;

	public RegistryClient(String registryURL) {
		this.registryURL = registryURL;
	}

	/**
	 * No service registry runs with this stand-in: a service's base URL is the setting
	 * stubs.registry.&lt;service name&gt; (the same for every tenant); null (unknown) when unset.
	 */
	public String getServiceURL(String tenant, String serviceName) {
		String url = System.getProperty(SERVICE_URL_PROPERTY_PREFIX + serviceName);
		return url == null || url.isBlank() ? null : url;
	}
}
