/*
 * Turns a database navigation result into expand nodes. For each tree, the root's attributes are
 * read from that tree's PID-keyed attribute map and a RootObjNode is added. The tree's edges are
 * then walked recursively. Each edge becomes a ConnectionNode hung under its parent, holding the
 * target Node, so the hierarchy lives in the nodes' children while the returned list stays flat.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBExpandParser {
	public static List<IExpandNode> parseResponse(WebServiceContext context, LogContext logContext, String rootId, Map<INavBusTree,Object> resp) {
	
		List<IExpandNode> res = new ArrayList<IExpandNode>();
		try {
			
			for (Map.Entry<INavBusTree,Object> entry : resp.entrySet()) {
			    INavBusTree tree = entry.getKey();
			    // Each value maps a PID to that object's attribute map, and the root and every
			    // child are looked up there by PID.
			    Map<String,Object> nodes = (Map<String, Object>) entry.getValue();
			    Map<String, Object> rootAtts = (Map)nodes.get(rootId);
			    RootObjNode root = new RootObjNode(context, (String)rootAtts.get("PID"), (String)rootAtts.get("PLMEntity.V_Name"), (String)rootAtts.get("type"), (String)rootAtts.get("current"), (String)rootAtts.get("revision"));
				res.add(root);
				// Top-level edges get the root as rootObj and no connectedObject, so their
				// connections attach to the root.
				recursiveChildNodeNAddToResult(context, tree, tree.outgoingEdgesOf(tree.getTreeRoot()), null, root, nodes, res);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logContext.println(e.getMessage());
		}
		return res;
	}

	private static void recursiveChildNodeNAddToResult(WebServiceContext context, INavBusTree tree,  Set<INavBusConnection> children, Node connectedObject, RootObjNode rootObj, Map<String, Object> nodes, List<IExpandNode> res) throws Exception {
		for (INavBusConnection child : children) {
			INavBusObject toObj = child.getTo();
			String pid2 = NavBusUtil.getPIDFromNavBus(toObj);
			Set<INavBusConnection> children2 = tree.outgoingEdgesOf(toObj);
            Map<String, Object> att = (Map)nodes.get(pid2);

            Node childObj = new Node(context, (String)att.get("PID"), (String)att.get("PLMEntity.V_Name"), (String)att.get("type"), (String)att.get("current"), (String)att.get("revision"));

			// Descendants are added before this child, so for a chain R-A-B the list reads R, B,
			// A.
			recursiveChildNodeNAddToResult(context, tree, children2, childObj,null, nodes, res);
			
			String connPid = NavBusUtil.getPIDFromNavBus(child);
			String connType = NavBusUtil.getTypeFromNavBus(child);
			
			ConnectionNode conObj = new ConnectionNode(connPid, connType);
			conObj.addChild(childObj);
			
			if (rootObj!=null) {
				rootObj.addChild(conObj);
			}
			if (connectedObject!=null) {
				connectedObject.addChild(conObj);
			}
			
			// Connection nodes never enter the list; they are reachable only through their
			// parent's children.
			res.add(childObj);
		}
	}
}
