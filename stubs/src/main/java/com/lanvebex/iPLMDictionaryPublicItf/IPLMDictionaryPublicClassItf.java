/* Stand-in for the PLM platform: a type of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf {

	/** The types derived from this one, directly or not. */
	List<IPLMDictionaryPublicEntityItf> getChildren(Context context) throws MatrixException;
}
