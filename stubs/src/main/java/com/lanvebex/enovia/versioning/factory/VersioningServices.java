/* Stand-in for the PLM platform: the versioning services over the store; a version link is a "VersionOf"
 * connection from the predecessor to the new version, its attribute "semantic" says EVOLUTION or STUDY. */
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAncestor;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import stubs.Store;

class VersioningServices implements IVersioningServices {
	static final String VERSION_OF = "VersionOf";
	static final String SEMANTIC = "semantic";
	static final String IS_LAST = "PLMReference.V_isLastVersion";

	private final Store store = Store.get();

	@Override
	public List<ENOVersioningVersion> getGraph(Context context, String physicalId) throws ENOVersioningException {
		if (store.object(physicalId) == null)
			throw new ENOVersioningException("No object " + physicalId);
		Set<String> family = new LinkedHashSet<>();
		Deque<String> todo = new ArrayDeque<>(List.of(physicalId));
		while (!todo.isEmpty()) {
			String id = todo.pop();
			if (!family.add(id))
				continue;
			store.from(id, VERSION_OF).forEach(c -> todo.add(c.to));
			store.to(id, VERSION_OF).forEach(c -> todo.add(c.from));
		}
		List<ENOVersioningVersion> graph = new ArrayList<>();
		for (String id : family)
			graph.add(new ENOVersioningVersion(id, majorOrder(id), ancestors(id)));
		return graph;
	}

	private List<ENOVersioningAncestor> ancestors(String id) {
		List<Store.Cnx> in = store.to(id, VERSION_OF);
		if (in.isEmpty())
			return null;
		Store.Cnx c = in.get(0);
		return new ArrayList<>(Arrays.asList(new ENOVersioningAncestor(c.from, semantic(c))));
	}

	private int majorOrder(String id) {
		int order = 0;
		Set<String> seen = new LinkedHashSet<>();
		for (List<Store.Cnx> in = store.to(id, VERSION_OF); !in.isEmpty() && seen.add(in.get(0).from); in = store.to(in.get(0).from, VERSION_OF))
			if (semantic(in.get(0)) == ENOVersioningSemanticRelationType.EVOLUTION)
				order++;
		return order;
	}

	private static ENOVersioningSemanticRelationType semantic(Store.Cnx c) {
		String s = c.attributes.get(SEMANTIC);
		return s == null || s.isEmpty() ? ENOVersioningSemanticRelationType.EVOLUTION : ENOVersioningSemanticRelationType.valueOf(s);
	}

	@Override
	public IRequestAddVersion newRequestAddVersion(String newVersionName, Map<String, ENOVersioningSemanticRelationType> predecessors) {
		return new AddRequest(predecessors);
	}

	/** Each request adds one version after its predecessor: a copy with the next revision (A to B) or a branch (A to A.1). */
	@Override
	public void addVersions(Context context, String label, int flags, Map<String, IRequestAddVersion> requests) throws ENOVersioningException {
		for (IRequestAddVersion r : requests.values()) {
			AddRequest request = (AddRequest) r;
			for (Map.Entry<String, ENOVersioningSemanticRelationType> p : request.predecessors.entrySet()) {
				Store.Obj from = store.object(p.getKey());
				if (from == null)
					throw new ENOVersioningException("No object " + p.getKey());
				boolean evolution = p.getValue() == ENOVersioningSemanticRelationType.EVOLUTION;
				String revision = evolution ? nextRevision(from.revision) : from.revision + "." + (store.from(from.id, VERSION_OF).size() + 1);
				Store.Obj v = store.createObject(from.type, from.name, revision, from.policy);
				v.attributes.putAll(from.attributes);
				v.interfaces.addAll(from.interfaces);
				v.owner = context.getUser();
				v.organization = from.organization;
				v.project = from.project;
				v.vault = from.vault;
				v.description = from.description;
				if (evolution && from.attributes.containsKey(IS_LAST)) {
					from.attributes.put(IS_LAST, "FALSE");
					v.attributes.put(IS_LAST, "TRUE");
				}
				store.connect(VERSION_OF, from.id, v.id).attributes.put(SEMANTIC, p.getValue().name());
				request.newVersionId = v.id;
			}
		}
	}

	/** "A" gives "B", "Z" gives "AA", "01" gives "02"; anything else gets "-1" added. */
	static String nextRevision(String revision) {
		if (revision == null || revision.isEmpty())
			return "A";
		if (revision.matches("\\d+"))
			return String.format("%0" + revision.length() + "d", Long.parseLong(revision) + 1);
		if (revision.matches("[A-Z]+")) {
			char[] c = revision.toCharArray();
			for (int i = c.length - 1; i >= 0; i--) {
				if (c[i] < 'Z') {
					c[i]++;
					return new String(c);
				}
				c[i] = 'A';
			}
			return "A" + new String(c);
		}
		return revision + "-1";
	}

	@Override
	public IRequestLastVersion newRequestLastVersion(String physicalId) {
		return new LastRequest(physicalId);
	}

	/** The last versions reached from each request's version through links of the masked meanings. */
	@Override
	public void getLastVersions(Context context, int seekingDirection, Map<String, IRequestLastVersion> requests) throws ENOVersioningException {
		for (IRequestLastVersion r : requests.values()) {
			LastRequest request = (LastRequest) r;
			Set<String> seen = new LinkedHashSet<>();
			Deque<String> todo = new ArrayDeque<>(List.of(request.physicalId));
			while (!todo.isEmpty()) {
				String id = todo.pop();
				if (!seen.add(id))
					continue;
				List<String> next = new ArrayList<>();
				for (Store.Cnx c : store.from(id, VERSION_OF))
					if ((seekingDirection & ENOVersioningSemanticRelationType.InitSemanticIntentMask(semantic(c))) != 0)
						next.add(c.to);
				if (next.isEmpty())
					request.candidates.add(id);
				todo.addAll(next);
			}
		}
	}

	private static final class AddRequest implements IRequestAddVersion {
		final Map<String, ENOVersioningSemanticRelationType> predecessors;
		String newVersionId;

		AddRequest(Map<String, ENOVersioningSemanticRelationType> predecessors) {
			this.predecessors = predecessors;
		}

		@Override
		public String getNewVersionId() {
			return newVersionId;
		}
	}

	private static final class LastRequest implements IRequestLastVersion {
		final String physicalId;
		final Set<String> candidates = new LinkedHashSet<>();

		LastRequest(String physicalId) {
			this.physicalId = physicalId;
		}

		@Override
		public Set<String> getCandidateVersionIds() {
			return candidates;
		}
	}
}
