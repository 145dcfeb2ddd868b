/*
 * Holds one parsed expand node: its pid, type name, attributes, children and capabilities. The
 * constructor derives default capabilities from three attributes, and the parser may replace them,
 * set the node's kind and root flag, and link children through addChild. Children are kept unique
 * by pid, and equality and hashing use pid alone.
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

class ParsedExpandNode implements IParsedExpandNode {
    private List<IExpandNode> children = new ArrayList<IExpandNode>();
    /**
     * Pids of the children added so far, used to skip a child whose pid is already present.
     */
    private Set<String> childIds = new HashSet<String>();
    List<IAttributeKV> attributes;
    private String pid;
    private String enoviaType;
    private ExpandNodeType nodeType = ExpandNodeType.Object;
    private boolean isRoot;
    private List<Integer> capabilites = new ArrayList<Integer>();

    public ParsedExpandNode(String pid, String enovoaType, List<IAttributeKV> atts)
    {
        this.pid = pid;
        this.attributes  = atts;
        this.enoviaType  = enovoaType;
        initCaps();
    }

    /**
     * Capabilities start with 1 and 3. Then 2 is added unless the node is once-instantiable or of
     * a listed type, then 4, then 5 if the node is an embedded component or a once-instantiable
     * "3DPart". A flag counts only when its value is exactly "TRUE". With none of these attributes
     * and an unlisted type, the list is [1,3,2,4]; usage "3DPart" with isOnceInstantiable "TRUE"
     * gives [1,3,4,5].
     */
    private void initCaps()
    {
        String isEmbCompVLStr = "";
        String isOnceInstantiableVLStr = "";
        String usageStr = "";
        for(IAttributeKV attr : this.attributes)
        {
            if (attr.getKey().equals("ds6wg:XCADEmbeddedCmp.V_IsEmbeddedComponent"))
                isEmbCompVLStr = attr.getValue();
            else if (attr.getKey().equals("bo.PLMCoreRepReference.V_isOnceInstantiable"))
                isOnceInstantiableVLStr = attr.getValue();
            else if (attr.getKey().equals("bo.PLMEntity.V_usage"))
                usageStr = attr.getValue();
        }

        boolean isEmbCompVL = isEmbCompVLStr.equals("TRUE");
        boolean isOnceInstantiableVL = isOnceInstantiableVLStr.equals("TRUE");
        boolean isLockable = false;
        if(usageStr.equals("3DPart") && isOnceInstantiableVL)
            isLockable = true;
        List<String> lockableTypes = Arrays.asList("DIFLayout", "DIFSheet", "BundleFastener");
        boolean obidOrLockableType = false;
        if(!(isOnceInstantiableVL || lockableTypes.contains(this.enoviaType)))
            obidOrLockableType = true;

        capabilites.add(1);
        capabilites.add(3);
        if(obidOrLockableType)
            capabilites.add(2);
        capabilites.add(4);
        if(isEmbCompVL || isLockable)
            capabilites.add(5);
    }

    public void setCapabilities(List<Integer> caps)
    {
        // Keeps the given list itself in place of the derived one.
        capabilites = caps;
    }

    @Override
    public String getPid() {
        return pid;
    }

    public String getEnoviaType() {
        return enoviaType;
    }


    public List<Integer> getCapabilites()
    {
        return capabilites;
    };
    
    public Optional<Integer> getDefaultAction(){ return Optional.of(1); }

    public boolean isRoot() {
        
        return isRoot;
    }

    public void setIsRoot(boolean vl)
    {
        isRoot = vl;
    }

    public ExpandNodeType getType()
    {
        return nodeType;
    }
    public void setType(ExpandNodeType vl)
    {
        nodeType = vl;
    }

    public List<IExpandNode> getChildren()
    {
        return children;
    }

    @Override
    public void addChild(IExpandNode child)
    {
        if (childIds.contains(child.getPid()))
            return;

        childIds.add(child.getPid());
        children.add(child);
    }

    @Override
    public void addChildren(List<IExpandNode> newChildern)
    {
        // Only pids already in childIds are filtered out, so two entries with the same pid within
        // newChildern are both added.
        List<IExpandNode>  n = newChildern.stream().filter(ch -> !childIds.contains(ch.getPid())).collect(Collectors.toList());
        children.addAll(n);
        childIds.addAll(n.stream().map(ch -> ch.getPid()).collect(Collectors.toList()));
    }

    @Override
    public void setChildren(List<IExpandNode> nodes)
    {
        // Copies nodes into a new list and adds their pids to childIds; pids of the replaced
        // children stay there.
        childIds.addAll(nodes.stream().map(nd -> nd.getPid()).collect(Collectors.toList()));
        children = nodes.stream().collect(Collectors.toList());;
    }

    @Override
    public boolean equals(Object other)
    {
        // Any IExpandNode with an equal pid counts as equal, and a null pid throws
        // NullPointerException here and in hashCode.
        if (other instanceof IExpandNode)
        {
            return this.getPid().equals(((IExpandNode)other).getPid());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return this.getPid().hashCode();
    }

    /**
     * Returns the list given to the constructor. The parser appends icon attributes to it after
     * construction, so initCaps never sees them.
     */
    public List<IAttributeKV> getAttributes()
    {
        return attributes;
    }
}
