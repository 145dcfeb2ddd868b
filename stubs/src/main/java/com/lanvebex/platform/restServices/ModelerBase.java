/* Stand-in for the PLM platform: the base of the platform's REST applications (the resources a subclass lists). */
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {

	/** The resource classes this application serves. */
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new LinkedHashSet<>(java.util.Arrays.asList(getServices()));
	}
}
