package com.lanvebex.restWebServicesBase;

import jakarta.ws.rs.client.Client;

/**
 * Gives the JAX-RS client that the services use to call other services.
 */
public interface IRestfulClientService {

	/**
	 * Callers must not close the client; the implementation owns its lifetime.
	 */
	Client getClient();
}
