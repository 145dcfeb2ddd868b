/* Stand-in for the PLM platform: the identification of model entities by physical id, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreOxidService implements IOxidService {
	@Override
	public Oxid getOxidFromPid(Context context, String pid) {
		// null when the store has no such entity, as callers check
		return Nav.oxid(pid);
	}

	@Override
	public Oxid getOxidFromPidAndKind(Context context, String pid, BaseKind kind) {
		// null when the store has no entity of that kind
		Oxid o = Nav.oxid(pid);
		return o == null || (kind != null && o.getKind() != kind) ? null : o;
	}

	@Override
	public List<Oxid> getOxidsFromPids(Context context, List<String> pids) {
		List<Oxid> l = new ArrayList<>();
		for (String p : pids)
			l.add(getOxidFromPid(context, p));
		return l;
	}

	@Override
	public List<Oxid> getOxidsFromPidsAndKinds(Context context, List<String> pids, List<BaseKind> kinds) {
		List<Oxid> l = new ArrayList<>();
		for (int i = 0; i < pids.size(); i++)
			l.add(getOxidFromPidAndKind(context, pids.get(i), kinds == null ? null : kinds.get(i)));
		return l;
	}

	@Override
	public List<String> extractPhysicalIDs(List<Oxid> oxids) {
		List<String> l = new ArrayList<>();
		for (Oxid o : oxids)
			l.add(o == null ? null : o.getPhysicalid());
		return l;
	}
}
