/* Stand-in for the PLM platform: navigation from serialized work orders to their plannings. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IVPLMProcessAndWorkOrderNav {
	List<LinkRelationInformation> getPlanningsFromSerializeds(Context ctx, List<?> serializeds) throws Exception;
}
