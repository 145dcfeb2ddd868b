/*
 * Answers expand requests for one root id with a flat list of expand nodes that also carry
 * parent-child links. expand chooses between two paths from the options. In authoring mode,
 * expandIndex sends a JSON query to CVExpand, or to CVMultiExpand when a config filter is given,
 * and hands the JSON reply to PPRExpandParser. Otherwise expandDB reads navigation trees from
 * InstanceNavUtilLWC and builds Node, RootObjNode and ConnectionNode objects itself. Both paths
 * catch every exception, print it and return their list as it stands.
 */
package com.lanvebex.pprRestServices.lifecycle.extensibility.ExpandProvider.Implementation;

import com.lanvebex.basicServicesClasses.ENONavUtils;
import com.lanvebex.basicServicesClasses.ENOResourcesServices;
import com.lanvebex.basicServicesClasses.beans.Icon;
import com.lanvebex.basicServicesClasses.itf.ObjectWrapperAbstract;
import com.lanvebex.cv.query.expand.CVExpand;
import com.lanvebex.cv.query.multiexpand.CVMultiExpand;
import com.lanvebex.lifecycle.extensibility.AttributeKV;
import com.lanvebex.lifecycle.extensibility.ExpandNodeType;
import com.lanvebex.lifecycle.extensibility.ExpandOption;
import com.lanvebex.lifecycle.extensibility.ExpandOptionValue;
import com.lanvebex.lifecycle.extensibility.ExpandOptions;
import com.lanvebex.lifecycle.extensibility.ExpandResult;
import com.lanvebex.lifecycle.extensibility.IAttributeKV;
import com.lanvebex.lifecycle.extensibility.IAttributeSelect;
import com.lanvebex.lifecycle.extensibility.IExpandNode;
import com.lanvebex.lifecycle.extensibility.IExpandProvider;
import com.lanvebex.lifecycle.extensibility.IExpandProviderFactory;
import com.lanvebex.lifecycle.extensibility.IServiceLocator;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import matrix.db.Context;

/**
 * Implements both the provider and the factory contract, and keeps no state between expand calls.
 */
public class PPRExpandProvider implements IExpandProvider, IExpandProviderFactory  {
    /**
     * Fixed id returned by getId; it is also part of the query label in expandIndex.
     */
    public static final UUID id = UUID.fromString("41d9beae-f214-11ec-b939-0242ac120002");

    public PPRExpandProvider() {

    }

    @Override
    public UUID getId() {
        return PPRExpandProvider.id;
    }

    @Override
    public Optional<List<ExpandOption>> getCustomOptions() {
        return Optional.empty();
    }

    /**
     * Only the first entry of physicalIds is expanded, and any further ids are not used.
     */
    @Override
    public ExpandResult expand(Context ctx, List<String> physicalIds, ExpandOptions options, IAttributeSelect select,
            List<ExpandOptionValue> customOptions) {
        System.out.println(">>>>>>>>>>>>>>> Inside PPRExpandProvider.expand " + physicalIds + ": " + physicalIds);
        LogContext logContext = LogUtil.startLogContext("PPRExpandProvider");
        WebServiceContext context = new WebServiceContext(ctx, logContext);
        List<IExpandNode> result = new ArrayList<>();
        int expandLevels = options.expandLevels;
        // Authoring mode selects the index query path; otherwise the database path is used.
        boolean useFunctionReference = options.isAuthoringMode;
        String configFilter = null;

        // A non-empty filter is parsed as JSON, and only its config_filter value is used; a null
        // or empty filter leaves configFilter null.
        String filter = options.filter;
        if (null != filter && !"".equals(filter)) {
            Map<String, Object> mapFilter = JsonUtil.jsonToMap(filter);
            configFilter  = (String ) mapFilter.get("config_filter");
        }

        String root_id = physicalIds.get(0);
        if (useFunctionReference) {
            result = expandIndex(context, logContext, root_id, expandLevels, configFilter, select, customOptions);
        } else {
            result = expandDB(context, logContext, root_id, expandLevels, configFilter);
        }
        return new ExpandResult(result, -1);
    }

    /**
     * Builds nodes from the navigation trees returned for the root. Each tree adds one
     * RootObjNode, then its descendants through recursiveChildNodeNAddToResult. An exception is
     * printed and logged, and the list is returned with the nodes added before it.
     */
    private List<IExpandNode> expandDB(WebServiceContext context, LogContext logContext, String root_id,
            int expandLevels, String configFilter) {
        logContext.println("Entering PPRExpandProvider.expandDB ... ");
        List<IExpandNode> result = new ArrayList<IExpandNode>();
        try {
            boolean relOnly = true;
            boolean functionReferenceOnly = true;
            Map<INavBusTree, Map<String, Object>> trees = InstanceNavUtilLWC.getExpandResults(context, root_id,
                    expandLevels, relOnly, functionReferenceOnly, configFilter);
            for (Map.Entry<INavBusTree, Map<String, Object>> entry : trees.entrySet()) {
                INavBusTree tree = entry.getKey();
                Map<String, Object> infoMap = entry.getValue();
                // Node details come from the info map keyed by physical id, with PID, V_Name,
                // type, current and revision entries; the root must have an entry.
                Map<String, Object> rootInfo = (Map<String, Object>) infoMap.get(root_id);
                RootObjNode rootObj = new RootObjNode(context, (String) rootInfo.get("PID"),
                        (String) rootInfo.get("V_Name"), (String) rootInfo.get("type"), (String) rootInfo.get("current"),
                        (String) rootInfo.get("revision"));
                result.add(rootObj);
                INavBusObject ATreeRoot = tree.getTreeRoot();
                Set<INavBusConnection> AChildConnections = tree.outgoingEdgesOf(ATreeRoot);
                recursiveChildNodeNAddToResult(context, tree, AChildConnections, null, rootObj, infoMap, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logContext.println(e.getMessage());
        }
        return result;
    }

    /**
     * Works depth-first. For each outgoing connection it builds a Node for the target, recurses
     * into that node's own connections, then wraps it in a ConnectionNode attached to the caller's
     * root or parent. Child objects enter result only after their descendants, so R -> A -> B
     * gives [R, B, A]. ConnectionNodes appear only as children, never in the list.
     */
    private void recursiveChildNodeNAddToResult(WebServiceContext context, INavBusTree tree,
            Set<INavBusConnection> ChildConnections, Node parent, RootObjNode root, Map<String, Object> nodesInfoMap,
            List<IExpandNode> result) throws Exception {
        for (INavBusConnection conn : ChildConnections) {
            INavBusObject ChildObjectCur = conn.getTo();
            String ChildObject_ChildObjectCur = NavBusUtil.getPIDFromNavBus(ChildObjectCur);
            Set<INavBusConnection> ChildConnections_ChildObjectCur = tree.outgoingEdgesOf(ChildObjectCur);
            // Children are looked up by the pid read from the navigation object, so every reached
            // object needs an entry in the same info map.
            Map<String, Object> infoMap = (Map<String, Object>) nodesInfoMap.get(ChildObject_ChildObjectCur);
            Node node_ChildObjectCur = new Node(context, (String) infoMap.get("PID"), (String) infoMap.get("V_Name"),
                    (String) infoMap.get("type"), (String) infoMap.get("current"), (String) infoMap.get("revision"));
            // Passing null as root makes the deeper levels attach to their own parent node instead
            // of the tree root.
            recursiveChildNodeNAddToResult(context, tree, ChildConnections_ChildObjectCur, node_ChildObjectCur, null,
                    nodesInfoMap, result);

            String conn_3CP = NavBusUtil.getPIDFromNavBus(conn);
            ConnectionNode node_3CP_ChildObjectCur = new ConnectionNode(conn_3CP);
            node_3CP_ChildObjectCur.addChild(node_ChildObjectCur);

            // Only one of root and parent is non-null in each call: root at the first level,
            // parent below it.
            if (root != null) {
                root.addChild(node_3CP_ChildObjectCur);
            }
            if (parent != null) {
                parent.addChild(node_3CP_ChildObjectCur);
            }
            result.add(node_ChildObjectCur);
        }
    }

    /**
     * Builds the query JSON, runs it and parses the reply. Without a config filter a single expand
     * runs from the root, limited to function references. With a filter, a union holds one expand
     * from the root path carrying the filter and the level count. An exception is printed and an
     * empty list is returned.
     */
    private List<IExpandNode> expandIndex(WebServiceContext context, LogContext logContext, String rootId,
            int expandLevels, String configFilter, IAttributeSelect select, List<ExpandOptionValue> customOptions) {
        List<IExpandNode> result = new ArrayList<IExpandNode>();
        try {
            Set<String> select_bo = new HashSet<String>();
            select_bo.addAll(select.selectBO());
            // The parser reads physicalid as a node's pid, so it is added to whatever the caller
            // selected, for objects and relations alike.
            select_bo.add("physicalid");
            // Asks for icon and thumbnail_2d as computed values rather than as plain selects.
            List<String> compute_select_bo = Stream.of("icon", "thumbnail_2d").collect(Collectors.toList());

            Set<String> select_rel = new HashSet<String>();
            select_rel.addAll(select.selectRel());
            select_rel.add("physicalid");

            JsonObjectBuilder properties = Json.createObjectBuilder();

            properties.add("label", "MFN-" + getId().toString());
            properties.add("select_bo", createJsonArray(select_bo));
            properties.add("compute_select_bo", createJsonArray(compute_select_bo));
            properties.add("select_rel", createJsonArray(select_rel));
            // Both branches limit relations to DELFmiFunctionInstance.
            List<String> type_filter_rel = Arrays.asList("DELFmiFunctionInstance");

            String result_ = null;

            if (configFilter == null) {
                List<String> type_filter_bo = Arrays.asList("DELFmiFunctionReference");

                properties.add("type_filter_bo", createJsonArray(type_filter_bo));
                properties.add("type_filter_rel", createJsonArray(type_filter_rel));
                properties.add("root_physicalid", rootId);
                
                JsonObject jsonExpandPrperties = properties.build();
                String expandParams = jsonExpandPrperties.toString();
                System.out.println("ExpandParams \n" + expandParams);
                CVExpand cv = new CVExpand(context.getContext());
                result_ = cv.runString(new ByteArrayInputStream(expandParams.getBytes(StandardCharsets.UTF_8)));
            } else {
                // Produces a union property of the form {"expand": [{root_path_physicalid,
                // config_filter, expand_iter, type filters}]}.
                JsonObjectBuilder unionParams = Json.createObjectBuilder();

                JsonObjectBuilder expandParams = Json.createObjectBuilder();
                Set<String> root_path_physicalid = new HashSet<String>();
                root_path_physicalid.add(rootId);
                expandParams.add("root_path_physicalid", createJsonArray(root_path_physicalid));
                expandParams.add("config_filter", configFilter);
                expandParams.add("expand_iter", expandLevels);

                List<String> type_filter_bo = Arrays.asList("PLMCoreReference");
                // Objects of type VPMCfgEffectivity are excluded from the expand.
                List<String> no_type_filter_bo = Arrays.asList("VPMCfgEffectivity");

                expandParams.add("type_filter_bo", createJsonArray(type_filter_bo));
                expandParams.add("type_filter_rel", createJsonArray(type_filter_rel));
                expandParams.add("no_type_filter_bo", createJsonArray(no_type_filter_bo));

                JsonArrayBuilder expandArray = Json.createArrayBuilder();
                expandArray.add(expandParams);
                unionParams.add("expand", expandArray);

                properties.add("union", unionParams);
                
                // Builds the filter text NOT [type]:VPMInstance for relations during iteration.
                properties.add("q.iterative_filter_query_rel", "" + "NOT [type]:" + "VPMInstance");
                
                JsonObject jsonExpandPrperties = properties.build();
                String expandParams2 = jsonExpandPrperties.toString();
                System.out.println("ExpandParams \n" + expandParams2);
                CVMultiExpand cv = new CVMultiExpand(context.getContext());
                result_ = cv.runString(new ByteArrayInputStream(expandParams2.getBytes(StandardCharsets.UTF_8)));
            }
            System.out.println("expandResult \n" + result_);
            result = PPRExpandParser.parse(result_, logContext);
        } catch (

        Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the strings into a JSON array in iteration order; for a HashSet that order is not
     * defined.
     */
    private static JsonArray createJsonArray(Iterable<String> set) {
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (String attributeName : set) {
            arrayBuilder.add(attributeName);
        }
        return arrayBuilder.build();
    }

    @Override
    public IExpandProvider create(IServiceLocator locator){
        return null;  
    }
    
    /**
     * Wraps a type name for the icon service call; its attribute lookup returns null for every
     * name.
     */
    private class TypeIconUrl extends ObjectWrapperAbstract {

	    public TypeIconUrl(String type) {
	        super(type);
	    }
   	    @Override
		public List<String> getAttribute(String sNameIn) {
		   return null;
		}
	} 

    /**
     * In-memory expand node for the database path. Attributes are built in the constructor. The
     * children list is returned directly, so callers see later additions.
     */
    class Node implements IExpandNode, IDynNode {
        private String pid;
        private String type;
        protected List<IAttributeKV> atts = new ArrayList<IAttributeKV>();
        protected boolean isRoot = false;
        protected ExpandNodeType nodeType = ExpandNodeType.Object;
        private List<IExpandNode> children = new ArrayList<IExpandNode>();

        /**
         * Stores type, label, revision and status attributes, then one icon URL fetched by a
         * service call for each node. The status is upper-cased after "In Work" (in any case)
         * becomes "In_Work", so "In Work" gives "IN_WORK" and "Released" gives "RELEASED".
         */
        public Node(WebServiceContext context, String pid, String title, String type, String statut, String revision) {
            this.pid = pid;
            this.type = type;
            atts.add(new AttributeKV("ds6w:type", type));
            atts.add(new AttributeKV("ds6w:label", title));
            atts.add(new AttributeKV("ds6w:revision", revision));
            String status = statut.equalsIgnoreCase("In Work") ? "In_Work" : statut;
            atts.add(new AttributeKV("ds6w:status", status.toUpperCase()));
            String iconUrl = getIconFromENOResService(context, pid, type);
            atts.add(new AttributeKV("icon", iconUrl));
        }
       
        /**
         * Looks up one small icon per node; it fails if the service returns no entry for the
         * pid.
         */
        final String getIconFromENOResService(WebServiceContext context, String pid, String type ) {
		   // The service takes a map from pid to type wrapper, and one entry is sent per call.
		   Map<String, TypeIconUrl> mTypeIconUrl = new HashMap<String, TypeIconUrl>(); 
		   mTypeIconUrl.put(pid, new TypeIconUrl( type ) );
		    
	       Map<String, Icon> mPIDIcon = ENOResourcesServices.getIcons(context.getContext(), mTypeIconUrl, ENONavUtils.ElementType.BUSINESSOBJECT, ENOResourcesServices.IconSizeBase.SMALL); 
		   return mPIDIcon.get(pid).getSmall(); 
		}
        
        /**
         * Lighter constructor with only type and label attributes and no icon lookup, used by
         * ConnectionNode.
         */
        public Node(String pid, String title, String type) {
            this.pid = pid;
            this.type = type;
            atts.add(new AttributeKV("ds6w:type", type));
            atts.add(new AttributeKV("ds6w:label", title));
        }

        @Override
        public String getPid() {
            return pid;
        }

        @Override
        public String getEnoviaType() {
            return type;
        }

        /**
         * Every node reports the same fixed capability list, and getDefaultAction always returns
         * 1.
         */
        @Override
        public List<Integer> getCapabilites() {
            return Arrays.asList(2, 1, 3);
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
            children.add(node);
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

    /**
     * The node expandDB puts first for each tree; it differs from Node only in the root flag.
     */
    class RootObjNode extends Node {
        public RootObjNode(WebServiceContext context, String pid, String title, String type, String statut, String revision) {
            super(context, pid, title, type, statut, revision);
            isRoot = true;
        }
    }

    /**
     * Relation node between a parent and one child object. It has the connection's pid, the label
     * "relnode", a fixed type name and the Relation node type.
     */
    class ConnectionNode extends Node {
        public ConnectionNode(String pid) {
            super(pid, "relnode", "DELFmiFunctionIdentifiedInstance");
            this.nodeType = ExpandNodeType.Relation;
        }
    }    
    
    /**
     * Gives the node classes an addChild method alongside IExpandNode.
     */
    interface IDynNode {
        void addChild(IExpandNode node);
    }

}
