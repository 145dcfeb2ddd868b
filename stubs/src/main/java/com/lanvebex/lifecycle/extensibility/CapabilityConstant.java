/* Stand-in for the PLM platform: the ids of the lifecycle capabilities an operation provider offers. */
package com.lanvebex.lifecycle.extensibility;

import java.util.UUID;

public final class CapabilityConstant {
	public static final UUID AddPrefix = UUID.nameUUIDFromBytes("capability:AddPrefix".getBytes());
	public static final UUID Expand = UUID.nameUUIDFromBytes("capability:Expand".getBytes());
	public static final UUID ManageComposees = UUID.nameUUIDFromBytes("capability:ManageComposees".getBytes());

	private CapabilityConstant() {
	}
}
