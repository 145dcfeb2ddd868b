/* Stand-in for the PLM platform: navigation helpers of the basic services (element kinds). */
package com.lanvebex.basicServicesClasses;

public final class ENONavUtils {
	public enum ElementType {
		BUSINESSOBJECT
	}

	private ENONavUtils() {
	}
}
