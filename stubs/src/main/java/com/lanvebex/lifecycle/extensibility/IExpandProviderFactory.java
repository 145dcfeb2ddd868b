/* Stand-in for the PLM platform: the lifecycle framework's factory of expand providers. */
package com.lanvebex.lifecycle.extensibility;

import java.util.UUID;

public interface IExpandProviderFactory {
	UUID getId();

	IExpandProvider create(IServiceLocator locator);
}
