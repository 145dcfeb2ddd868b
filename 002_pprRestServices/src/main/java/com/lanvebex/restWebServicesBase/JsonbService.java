package com.lanvebex.restWebServicesBase;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.json.bind.Jsonb;
import jakarta.json.bind.JsonbBuilder;

/**
 * The application's {@link IJsonbService}: one JSON-B engine (thread safe) from the JSON-B provider
 * the server serves, closed with the application.
 */
@ApplicationScoped
public class JsonbService implements IJsonbService {

	private final Jsonb jsonb = JsonbBuilder.create();

	@Override
	public Jsonb getJsonb() {
		return jsonb;
	}

	@PreDestroy
	void close() {
		try {
			// A failure to close is printed rather than thrown, so shutdown goes on.
			jsonb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
