/* Stand-in for the PLM platform: the result of an expand: a tree of nodes that follows the store's
 * instance connections from a root reference, down to a level (0 or less: all levels). */
package com.lanvebex.vplm.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;

import stubs.Store;

public class PLMxJExpandSet {
	private final Node root;

	public PLMxJExpandSet(String rootPhysicalId, int level) {
		root = new Node(null, rootPhysicalId, level <= 0 ? Integer.MAX_VALUE : level);
	}

	public IPLMxExpandNode getRoot() {
		return root;
	}

	private static final class Node implements IPLMxExpandNode {
		private final String inst, ref;
		private final int depth;

		Node(String inst, String ref, int depth) {
			this.inst = inst;
			this.ref = ref;
			this.depth = depth;
		}

		@Override
		public Enumeration<IPLMxExpandNode> getChildren() {
			List<IPLMxExpandNode> l = new ArrayList<>();
			if (depth > 0)
				for (Store.Cnx c : Store.get().from(ref, "PLMCoreInstance"))
					l.add(new Node(c.id, c.to, depth - 1));
			return Collections.enumeration(l);
		}

		@Override
		public String getInstPLMID() {
			return inst == null ? null : PLMIDAnalyser.getPLMID(inst);
		}

		@Override
		public String getRefPLMID() {
			return PLMIDAnalyser.getPLMID(ref);
		}
	}
}
