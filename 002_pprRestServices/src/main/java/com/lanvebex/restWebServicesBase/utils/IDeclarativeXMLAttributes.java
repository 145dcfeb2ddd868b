package com.lanvebex.restWebServicesBase.utils;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * A declarative XML configuration that names attributes of references and instances: the caller
 * fetches these attributes to evaluate the configuration.
 */
public interface IDeclarativeXMLAttributes {

	/**
	 * @return the names of the reference attributes the configuration uses
	 */
	CompletableFuture<Set<String>> getReferenceAttributeNamesAsync();

	/**
	 * @return the names of the instance attributes the configuration uses
	 */
	CompletableFuture<Set<String>> getInstanceAttributeNamesAsync();
}
