/*
 * Object node for the database expand. The full constructor stores the type, name, revision and
 * upper-cased state as attributes and fetches a small icon URL for the PID. The short constructor,
 * used for connections, stores only the type and name. Children are kept in an unchecked list in
 * insertion order.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Database;

import com.lanvebex.basicServicesClasses.ENONavUtils;
import com.lanvebex.basicServicesClasses.ENOResourcesServices;
import com.lanvebex.basicServicesClasses.beans.Icon;
import com.lanvebex.lifecycle.extensibility.AttributeKV;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Node implements IExpandNode, IDynNode {
	
	protected List<IAttributeKV> atts = new ArrayList<IAttributeKV>();
	protected boolean isRoot = false;
	private String pid;
	private String type;
	/**
	 * Subclasses overwrite this; ConnectionNode sets Relation.
	 */
	protected ExpandNodeType nodeType = ExpandNodeType.Object;
	private List<IExpandNode> children = new ArrayList<IExpandNode>();
	
	public Node(WebServiceContext context, String pid, String name, String type, String currentState, String vr) {
		this.pid = pid;
		this.type = type;
		this.atts.add(new AttributeKV("ds6w:type", type));
		this.atts.add(new AttributeKV("ds6w:label", name));
		this.atts.add(new AttributeKV("ds6w:revision", vr));
		// The "In Work" state is reported as IN_WORK
		if ("In Work".equalsIgnoreCase(currentState)) {
			currentState= "In_Work";
		}
		// currentState must not be null, since it is upper-cased; other states are only
		// upper-cased, so "Frozen" gives "FROZEN".
		this.atts.add(new AttributeKV("ds6w:status", currentState.toUpperCase()));
		
		// Each node built with this constructor makes one icon service call.
		String iconUrl = getIconFromENOResService(context, pid, type);
		this.atts.add(new AttributeKV("icon", iconUrl));
		
	}
	
	/**
	 * Wraps the type in a TypeIconUrl keyed by the PID, asks for small business-object icons and
	 * returns the small URL for that PID; the result must contain the PID or the lookup fails.
	 */
	final String getIconFromENOResService(WebServiceContext context, String pid, String type) {
		Map mapBusinessObject = new HashMap<>();
		mapBusinessObject.put(pid, new TypeIconUrl(type));
		Map<String, Icon> res = (Map<String, Icon>)ENOResourcesServices.getIcons(context.getContext(), mapBusinessObject, ENONavUtils.ElementType.BUSINESSOBJECT, ENOResourcesServices.IconSizeBase.SMALL);
		return res.get(pid).getSmall();
	}
	
	public Node(String pid, String name, String type) {
		this.pid = pid;
		this.type = type;
		this.atts.add(new AttributeKV("ds6w:type", type));
		this.atts.add(new AttributeKV("ds6w:label", name));
	}
	
	@Override
	public String getPid() {
		return pid;
	}

	@Override
	public String getEnoviaType() {
		return type;
	}

	@Override
	public List<Integer> getCapabilites() {
		// Every node reports the same four capabilities in this order, whatever its type.
		return Arrays.asList(2, 1, 3, 4);
	}

	@Override
	public boolean isRoot() {
		return isRoot;
	}

	@Override
	public ExpandNodeType getType() {
		return nodeType;
	}

	@Override
	public List<IExpandNode> getChildren() {
		return children;
	}

	@Override
	public void addChild(IExpandNode node) {
		this.children.add(node);		
	}

	@Override
	public Optional<Integer> getDefaultAction() {
		return Optional.of(1);
	}

	@Override
	public List<IAttributeKV> getAttributes() {
		return atts;
	}
	
}
