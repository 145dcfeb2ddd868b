/*
 * Object node built exactly like Node, icon lookup included, except that it reports itself as the
 * root.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.pprRestServices.utils.WebServiceContext;

public class RootObjNode extends Node {
	public RootObjNode(WebServiceContext context, String pid, String name, String type, String currentState, String vr) {
		super(context, pid, name, type, currentState, vr);
		this.isRoot=true;
	}
}
