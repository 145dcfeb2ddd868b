package com.lanvebex.restWebServicesBase;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

/**
 * The application's {@link IRestfulClientService}: one JAX-RS client (thread safe) from the JAX-RS
 * implementation the server serves, closed with the application.
 */
@ApplicationScoped
public class RestfulClientService implements IRestfulClientService {

	private final Client client = ClientBuilder.newClient();

	@Override
	public Client getClient() {
		return client;
	}

	@PreDestroy
	void close() {
		// Closing with the application frees its connections. Callers must not close it
		// themselves.
		client.close();
	}
}
