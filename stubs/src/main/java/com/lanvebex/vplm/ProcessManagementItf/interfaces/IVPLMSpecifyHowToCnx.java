/* Stand-in for the PLM platform: what the specify-how-to links of data collect plan rows point at. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IVPLMSpecifyHowToCnx {
	/** For each row, what its links point at (null when it has none). */
	List<LinkRelationInformation> getObjectsPointedByConnection(Context ctx, List<?> rows) throws Exception;
}
