/*
 * Creates PPRExpandProvider instances for the lifecycle framework under its own fixed UUID, which
 * differs from the provider's id. Each call to create returns a new provider and does not use the
 * locator.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.Impl;

import com.lanvebex.lifecycle.extensibility.IExpandProvider;
import com.lanvebex.lifecycle.extensibility.IExpandProviderFactory;
import com.lanvebex.lifecycle.extensibility.IServiceLocator;

import java.util.UUID;

public class PPRExpandProviderFactory implements IExpandProviderFactory {

	public static final UUID id = UUID.fromString("d449242e-f213-11ec-b939-0242ac120002");

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public IExpandProvider create(IServiceLocator locator) {
		return new PPRExpandProvider();
	}

}
