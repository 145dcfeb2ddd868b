package com.lanvebex.restWebServicesBase;

import jakarta.enterprise.inject.Instance;
import jakarta.enterprise.inject.spi.CDI;

import java.util.Optional;

/**
 * Looks up CDI beans from code that is not itself injected (static helpers).
 */
public final class BeanRetriever {

	private BeanRetriever() {
	}

	/**
	 * @return the bean of that type, empty when no CDI container runs or no single bean of the type
	 *         exists
	 */
	public static <T> Optional<T> getBean(Class<T> beanType) {
		try {
			// isResolvable is false both when no bean matches and when several do, so an ambiguous
			// type also gives empty.
			Instance<T> instance = CDI.current().select(beanType);
			if (instance.isResolvable())
				return Optional.of(instance.get());
		} catch (IllegalStateException e) {
			// No CDI container (e.g. a test or a batch run)
		}
		return Optional.empty();
	}
}
