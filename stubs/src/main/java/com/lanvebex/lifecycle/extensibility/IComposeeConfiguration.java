/* Stand-in for the PLM platform: the lifecycle framework's compose options provider. */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;
import java.util.UUID;

import matrix.db.Context;

public interface IComposeeConfiguration {
	UUID getId();

	List<String> getAllExcludeComposeeTypes();

	List<ComposeeIncludeOption> getIncludeOptions(Context context);
}
