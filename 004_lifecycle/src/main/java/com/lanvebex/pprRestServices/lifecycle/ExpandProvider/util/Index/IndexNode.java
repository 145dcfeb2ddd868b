/*
 * Expand node built from one index attribute record, holding its children without repeated PIDs.
 * Default capabilities are derived from the attributes and type at construction. The parser may
 * later replace them, set the node type and flag the root. Equality and hashing use only the PID.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IExpandNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class IndexNode implements IIndexNode {

	List<IAttributeKV> attributes;
	private List<IExpandNode> children = new ArrayList<IExpandNode>();
	/**
	 * PIDs already among the children, which addChild and addChildren consult to skip duplicates.
	 */
	private Set<String> childrenIds = new HashSet<>();
	private String pid;
	private String enoviaType;
	private ExpandNodeType nodeType = ExpandNodeType.Object;
	private boolean isRoot;
	private List<Integer> capabilites = new ArrayList<Integer>();

	public IndexNode(String pid, String enoviaType, List<IAttributeKV> attributes) {
		this.pid = pid;
		this.attributes = attributes;
		this.enoviaType = enoviaType;
		initCaps();
	}
	
	/**
	 * Starts from 1, 3, 2, 4. It drops 2 for once-instantiable or DIF-like types and appends 5 for
	 * embedded parts or once-instantiable 3DPart usage, so usage "3DPart" with once "TRUE" gives
	 * 1, 3, 4, 5. Values must equal "TRUE" exactly, and missing keys count as false.
	 */
	private void initCaps() {
        String emb = "";
        String once = "";
        String usage = "";
        for(IAttributeKV att : attributes) {
            if(att.getKey().equals("ds6wg:XCADEmbeddedCmp.V_IsEmbeddedComponent")) {
                emb = att.getValue();
            }
            else if(att.getKey().equals("bo.PLMCoreRepReference.V_isOnceInstantiable")) {
                once = att.getValue();
            }
            else if(att.getKey().equals("bo.PLMEntity.V_usage")) {
                usage = att.getValue();
            }
        }
        boolean isEmbedded = emb.equals("TRUE");
        boolean isOnce = once.equals("TRUE");
        boolean is3DPartOnce = usage.equals("3DPart") && isOnce;
        List<String> DifType = Arrays.asList("DIFLayout", "DIFSheet", "BundleFastener");
        boolean isRessourceLibrary = isOnce ||DifType.contains(enoviaType);
        // Default caps
        capabilites.add(1);
        capabilites.add(3);
        if(!isRessourceLibrary) { capabilites.add(2); }
        capabilites.add(4);
        if(isEmbedded || is3DPartOnce) { capabilites.add(5); }
    }

	/**
	 * Replaces the whole list, defaults included, with the caller's list itself.
	 */
	public void setCapabilities(List<Integer> capabilites) {
		this.capabilites = capabilites;
	}

	@Override
	public String getPid() {
		return pid;
	}

	@Override
	public String getEnoviaType() {
		return enoviaType;
	}

	@Override
	public List<Integer> getCapabilites() {
		return capabilites;
	}

	@Override
	public Optional<Integer> getDefaultAction() {
		return Optional.of(1);
	}

	@Override
	public boolean isRoot() {
		return isRoot;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	@Override
	public ExpandNodeType getType() {
		return nodeType;
	}

	public void setType(ExpandNodeType nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public List<IExpandNode> getChildren() {
		return children;
	}

	@Override
	public void addChild(IExpandNode node) {
		// A child whose PID is already present is ignored, keeping the first one added.
		if (childrenIds.contains(node.getPid())) { return; }
		childrenIds.add(node.getPid());
		children.add(node);		
	}

	@Override
	public void addChildren(List<IExpandNode> nodes) {
		// Nodes are checked only against existing children, so two entries with one PID in the
		// same list are both added.
		List<IExpandNode> filteredNodes = nodes.stream().filter(e -> !childrenIds.contains(e.getPid())).collect(Collectors.toList());
		children.addAll(filteredNodes);
		childrenIds.addAll(filteredNodes.stream().map(e -> e.getPid()).collect(Collectors.toList()));
	}

	
	public void setChildren(List<IExpandNode> children) {
		this.childrenIds.addAll(children.stream().map(IExpandNode::getPid).collect(Collectors.toList()));
		// The children list is a fresh copy, so later changes to the caller's list do not reach
		// this node.
		this.children = children.stream().collect(Collectors.toList());
	}


	@Override
	public boolean equals(Object obj) {
		// Any IExpandNode with the same PID is equal, whatever its class or attributes.
		if (obj instanceof IExpandNode) {
			return getPid().equals(((IExpandNode)obj).getPid());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getPid().hashCode();
	}

	@Override
	public List<IAttributeKV> getAttributes() {
		return attributes;
	}

	
}
