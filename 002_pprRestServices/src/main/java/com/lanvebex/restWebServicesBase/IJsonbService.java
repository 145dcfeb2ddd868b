package com.lanvebex.restWebServicesBase;

import jakarta.json.bind.Jsonb;

/**
 * Gives the JSON-B engine shared by the services.
 */
public interface IJsonbService {

	/**
	 * The engine is shared, so callers must not close it.
	 */
	Jsonb getJsonb();
}
