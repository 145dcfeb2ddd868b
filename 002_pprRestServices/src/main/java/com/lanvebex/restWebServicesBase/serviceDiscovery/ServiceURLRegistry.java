package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.registry.client.RegistryClient;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base URLs of the other services for one tenant, asked once per service from the service
 * registry and then kept.
 */
public class ServiceURLRegistry {

	private final String tenant;
	private final RegistryClient registryClient;
	/**
	 * Only URLs that were found are stored, because a miss must be asked again. A stored URL is
	 * kept for the life of this object.
	 */
	private final Map<Service, String> baseURLs = new ConcurrentHashMap<>();

	public ServiceURLRegistry(String tenant, RegistryClient registryClient) {
		this.tenant = tenant;
		this.registryClient = registryClient;
	}

	/**
	 * @return the service's base URL, empty when the registry does not know it (an unknown URL is
	 *         asked again on the next call)
	 */
	public Optional<String> getBaseURL(Service service) {
		String url = baseURLs.get(service);
		if (url == null) {
			// A null service throws NullPointerException at baseURLs.get, before the registry is
			// asked.
			url = registryClient.getServiceURL(tenant, service.getServiceName());
			if (url != null)
				baseURLs.put(service, url);
		}
		return Optional.ofNullable(url);
	}

	/**
	 * @return the tenant the URLs are for ("" when the context had none)
	 */
	public String getTenant() {
		return tenant;
	}
}
