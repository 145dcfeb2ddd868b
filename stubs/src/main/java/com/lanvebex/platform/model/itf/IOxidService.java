/* Stand-in for the PLM platform: the identification of model entities by physical id. */
package com.lanvebex.platform.model.itf;

import java.util.List;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface IOxidService {
	Oxid getOxidFromPid(Context context, String pid);

	Oxid getOxidFromPidAndKind(Context context, String pid, BaseKind kind);

	List<Oxid> getOxidsFromPids(Context context, List<String> pids);

	List<Oxid> getOxidsFromPidsAndKinds(Context context, List<String> pids, List<BaseKind> kinds);

	List<String> extractPhysicalIDs(List<Oxid> oxids);
}
