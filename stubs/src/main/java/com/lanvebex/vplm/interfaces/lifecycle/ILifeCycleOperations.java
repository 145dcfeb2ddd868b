/* Stand-in for the PLM platform: life cycle operations on references. */
package com.lanvebex.vplm.interfaces.lifecycle;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface ILifeCycleOperations {
	/** Makes a new version of the reference and gives its PLM identifier. */
	String newVersion(PLMxReferenceEntity reference) throws PLMxModelerException;
}
