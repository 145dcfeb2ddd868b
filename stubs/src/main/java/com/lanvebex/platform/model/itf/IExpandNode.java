/* Stand-in for the PLM platform: one step of an expand. */
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;

public interface IExpandNode {
	Oxid getRelationshipOxid();

	Oxid getTargetBusOxid();
}
