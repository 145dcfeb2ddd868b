package com.lanvebex.restWebServicesBase;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Gives a Jackson object mapper.
 */
public interface IJacksonService {

	/**
	 * Jackson mappers are thread safe once configured, so configure one before sharing it.
	 */
	ObjectMapper getJacksonObjectMapper();
}
