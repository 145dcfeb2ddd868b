/* Stand-in for the PLM platform: the ids of the provider kinds an operation provider names. */
package com.lanvebex.lifecycle.extensibility;

import java.util.UUID;

public final class ProviderConstants {
	public static final UUID Expand = UUID.nameUUIDFromBytes("provider:Expand".getBytes());
	public static final UUID ComposeeOptions = UUID.nameUUIDFromBytes("provider:ComposeeOptions".getBytes());

	private ProviderConstants() {
	}
}
