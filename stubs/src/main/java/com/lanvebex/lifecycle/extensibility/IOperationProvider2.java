/* Stand-in for the PLM platform: the lifecycle framework's operation provider. */
package com.lanvebex.lifecycle.extensibility;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;

public interface IOperationProvider2 {
	String[] ObjectType();

	OperationType[] OperationType();

	UUID[] getCapabilites(Context context, OperationType operation, Set<String> set, IServiceLocator serviceLocator);

	Optional<DefaultValue> getCapabilityDefault(OperationType operation, UUID capabilityId);

	Optional<UUID> getProviderId(OperationType operation, UUID capabilityId);

	boolean stopPropagation(OperationType operation);
}
