/* Stand-in for the PLM platform: the nodes an expand provider returns, with their total count. */
package com.lanvebex.lifecycle.extensibility;

import java.util.List;

public class ExpandResult {
	public final List<IExpandNode> nodes;
	public final int count;

	public ExpandResult(List<IExpandNode> nodes, int count) {
		this.nodes = nodes;
		this.count = count;
	}
}
