/* Stand-in for the PLM platform: the lifecycle framework's expand provider (advanced duplicate). */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import matrix.db.Context;

public interface IExpandProvider {
	UUID getId();

	Optional<List<ExpandOption>> getCustomOptions();

	ExpandResult expand(Context context, List<String> rootPIDs, ExpandOptions options, IAttributeSelect select,
			List<ExpandOptionValue> optionValues);
}
