/* Stand-in for the PLM platform: the client of the service registry (base URL of a service for a tenant). */
package com.lanvebex.registry.client;

public class RegistryClient {
	private final String registryURL;

	public RegistryClient(String registryURL) {
		this.registryURL = registryURL;
	}

	/** No service registry runs with this stand-in: every service is unknown (null). */
	public String getServiceURL(String tenant, String serviceName) {
		return null;
	}
}
