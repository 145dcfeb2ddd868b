package com.lanvebex.restWebServicesBase.jmsHelper;

import jakarta.jms.Connection;

import java.util.Optional;

/**
 * Gives the JMS connection that replies are published on, shared between callers.
 */
public interface ISMSConnectionPool {

	/**
	 * @return the shared started connection, created when none exists yet; empty when it could not
	 *         be created
	 */
	Optional<Connection> getConnection();

	/**
	 * Drops and closes the given connection when it is still the shared one, so that the next
	 * {@link #getConnection()} creates a new one.
	 *
	 * @return true when this call dropped it
	 */
	boolean resetConnection(Connection connection);
}
