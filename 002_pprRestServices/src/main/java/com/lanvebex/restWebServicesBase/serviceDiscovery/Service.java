package com.lanvebex.restWebServicesBase.serviceDiscovery;

/**
 * The services whose URL is asked from the service registry.
 */
public enum Service {
	/**
	 * The string is sent to the registry as it is, so it must match the name the service is
	 * registered under.
	 */
	SPACE("space");

	private final String serviceName;

	Service(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the name the service is registered under
	 */
	public String getServiceName() {
		return serviceName;
	}
}
