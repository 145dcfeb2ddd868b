package com.lanvebex.restWebServicesBase;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * {@link IJacksonService} holding one Jackson object mapper with the default settings.
 */
public class JacksonService implements IJacksonService {

	/**
	 * Created once per JacksonService and returned to every caller, so settings changed on it
	 * reach all of them.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public ObjectMapper getJacksonObjectMapper() {
		return objectMapper;
	}
}
