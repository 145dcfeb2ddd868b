/*
 * Builds and reads a per-request cache of expanded system and Mfg item structures. The expand
 * methods ask the DB for a navigation tree. They walk it into a nested tree map: each node holds a
 * reference PID, an occurrence path and its children keyed by instance PID. The same walk appends
 * the references and instances it meets to parallel lists. The fill methods then bulk-fetch
 * logical ids, scope and implement link info and optional attributes, and merge them into one
 * property map per PID in the web service context custom data, where the public getters read them.
 * Link results also bring in pointed and candidate Mfg items, and record on Mfg items the systems
 * scoped to them. Expansion must run before its fill step, because the fill reads the lists the
 * expansion builds.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.MfgProcess.MfgProcessNavService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

/**
 * Caches expanded system and Mfg item structures in the web service context custom data.
 * Contains per item Link Info as attribute.
 */
public class MfgProcessNItemExpandCache {
	
	// property for cache
	private static final String LOGICAL_ID  = "logicalid";
	/**
	 * Keys of the per-PID property maps kept in custom data; REFERENCE_PID, OCC_PATH and CHILDREN
	 * are also the keys of every node map in the two expansion trees.
	 */
	private static final String REFERENCE_PID= "referecePID";
	/**
	 * True on reference entries and false on instance entries; getRefPID relies on it to resolve
	 * an instance to its reference.
	 */
	private static final String IS_REF= "isRef";
	/**
	 * Holds scope link info on system references and implement link info on system instances, at
	 * the same list index as the entry.
	 */
	private static final String LINK_INFO = "linkInfo";
	private static final String NAV_BUS = "navBus";
	private static final String OCC_PATH = "OccPath";	
	/**
	 * Holds a single String on system references (see fillSystemScopeInfo) but a one-element List
	 * on Mfg items (see updateMfgItemsCacheWithScopedSystemInfo), so read it with
	 * getScopedMfgItemPID or getScopedMfgItemPIDs accordingly.
	 */
	private static final String SCOPEDITEM_PID= "scopedItemPID";
	private static final String TYPE = "type";
	private static final String CHILDREN = "children";
	private static final String POINTED_PATH = "pointedPath";
	/**
	 * True when the pointed path is found, by substring match, in the Mfg reference PIDs or
	 * occurrence paths collected so far.
	 */
	private static final String IS_POINTED_PATH_LOADED = "isPointedPathLoaded";
	/**
	 * Holds only those candidate paths that matched the loaded Mfg structure, never the raw
	 * candidates.
	 */
	private static final String CANDIDATE_PATHS="candidatePaths";
	/**
	 * Full attribute map, written only when fetchAttributes is requested.
	 */
	private static final String ATTRIBUTES = "attributes";
	
	private LogContext _logContext = null;
	private WebServiceContext _webServiceContext = null;
	/* set at the cache construction. When false, system expansion skips sub systems scoped to Mfg items. */
	private boolean _bIncludeScopedSubAssemblies = true; 
	/**
	 * Set by expandMfgItemDBModeNFillCache and used by fillMfgItemsCache to drop the root from the
	 * reference list.
	 */
	private String _rootMfgID = null;
	private String _rootSystemID = null;
	
	// expand results
	private Map<String, Object> _mfgAndItsChildrenMap = null;
	/**
	 * Root node maps of the two trees; the Mfg root stores its own PID and an empty occurrence
	 * path, and children maps are keyed by instance PID.
	 */
	private Map<String, Object> _systemAndItsChildrenMap = null;
	
	// used only while filling the cache
	private List<String> _mfgReferencePIDs = new ArrayList<>();
	/**
	 * Mfg lists: the root is added to the reference lists only, so they hold one more entry than
	 * the instance lists. Instances are added once per PID. Occurrence paths are recorded on every
	 * visit, repeats included. None of these lists is ever cleared, so a second expansion on the
	 * same instance appends to them.
	 */
	private List<INavBus> _mfgRefNavObjs = new ArrayList<>();
	private List<String> _mfgInstancePIDs = new ArrayList<>();
	private List<INavBus> _mfgIstNavConns = new ArrayList<>();	
	private List<String> _mfgOccurrencePaths = new ArrayList<>();
	
	/**
	 * System lists get one entry per tree connection, at the same index in each list. There is no
	 * root entry, so reference and instance lists have equal length. Occurrence paths are
	 * collected only by the Nth-level expansion.
	 */
	private List<INavBus> _sysOpRefNavObjs = new ArrayList<>();
	private List<INavBus> _sysOpInstNavConns = new ArrayList<>();
	private List<String> _sysOpReferencePIDs = new ArrayList<>();
	private List<String> _sysOpInstancePIDs = new ArrayList<>();	
	private List<String> _sysOpOccurrencePaths = new ArrayList<>();
	
	/* Compute status flags passed to the scope and implement link queries. */
	private  boolean _computeStatusSLs[] = new boolean[] {true, true, true};
	/**
	 * Passed unchanged to the scope link query (three flags) and the implement link query (four
	 * flags).
	 */
	private  boolean _computeStatusILs[] = new boolean[] {true, true, false, true};
	
	// ==============================================================================================================
	/**
	 * Fill the system cache with root System related info
	 * 
	 * @param systemPid
	 * @throws Exception
	 */
	public List<String> fillCacheWithRootSystemInfo(String systemPid) throws Exception {
		// One-element lists keep the bulk helpers aligned: index 0 of navObjs, pids,
		// refAttributeValues and linkInfos all describe systemPid.
		List<INavBus> navObjs = new ArrayList<INavBus>();		
		navObjs.add(NavBusUtil.getNavBusObjectFromPID(_webServiceContext, systemPid));		
		List<String> pids = new ArrayList<>();
		pids.add(systemPid);			

		List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		Map<String, Map<String, String>> refAttributeValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, pids, attributeNames);
		
		List<LinkRelationInformation> linkInfos = MfgProcessNavService.getMfgProcessesScopeLinksRelInfo(_webServiceContext, pids, _computeStatusSLs);
		fillCacheWithRefsInfo(navObjs, pids, refAttributeValues, linkInfos);
		// Paths are matched against _mfgReferencePIDs, so only Mfg items expanded earlier on this
		// instance count as loaded. With none, a pointed path is stored as not loaded and no
		// candidate paths are kept. The null implement-link arguments skip the instance branch.
		updateSystemOpCacheWithPntedAndCandPaths (pids, linkInfos, null, null);

		// Pointed and candidate Mfg items are cached only when the scope link query returned
		// entries.
		if (linkInfos != null && linkInfos.size() > 0) {			
			fillMfgItemsCacheWithPointedMfgItemRefsInfo(linkInfos);
			fillMfgItemCacheWithCandMfgItemRefsInfo(linkInfos);
		}			
		// The returned list holds only systemPid.
		return pids;
	}
	/**
	 * Expand system using DB.
	 * 
	 * @param systemPid
	 * @param level
	 * @param filter
	 * @param fetchScopeLinks
	 * @param fetchImplementLinks
	 * @param fetchAttributes
	 * @throws Exception
	 */
	public void expandSystemDBModeNFillCache(String systemPid, int level, String filter, boolean fetchScopeLinks,
			boolean fetchImplementLinks, boolean fetchAttributes) throws Exception {
		_logContext.println("Entering expandSystemDBModeNFillCache()...", Level.DEBUG);
		_rootSystemID = systemPid;
		// Marks the tree root with the system PID so getNodeMap can find it; the root's occurrence
		// path is set only on the Nth-level branch.
		_systemAndItsChildrenMap.put(REFERENCE_PID, systemPid);
		// When scoped sub assemblies are included, a single multi-level expand is used. Otherwise
		// the tree is built one level at a time and stops below sub systems that have Mfg items
		// scoped to them, and level is not used.
		if(_bIncludeScopedSubAssemblies) {			
			expandSystemTillNthLevel(systemPid,  level,  filter);
		} else {
			INavBusTree expansionTree = InstanceNavUtilLWC.getExpandResults(_webServiceContext, systemPid, 1, filter);
			this.recursiveExpandSysOpBySkippingScopedSubSystems(expansionTree, _systemAndItsChildrenMap, filter);
		}
		// Must follow the expansion, since it reads the system lists the expansion filled.
		fillSystemsCache(fetchScopeLinks, fetchImplementLinks, fetchAttributes);
		_logContext.println("Leaving  expandSystemDBModeNFillCache()...", Level.DEBUG);
	}
	
	/**
	 * Expand Mfg Item using DB.
	 * 
	 * @param mfgPid
	 * @param level
	 * @param filter
	 * @param fetchAttributes
	 * @throws Exception
	 */
	public void expandMfgItemDBModeNFillCache(String mfgPid, int level, String filter, boolean fetchAttributes) throws Exception {		
		_logContext.println("Entering expandMfgItemDBModeNFillCache()...", Level.DEBUG);
		_rootMfgID = mfgPid;		
		// Expansion fills the Mfg lists and tree that fillMfgItemsCache reads next, so the order
		// is fixed.
		expandMfgItemTillNthLevel(mfgPid, level, filter);		
		fillMfgItemsCache(fetchAttributes);		
		_logContext.println("Leaving  expandMfgItemDBModeNFillCache()", Level.DEBUG);
	}		
	// ==============================================================================================================
	public MfgProcessNItemExpandCache(WebServiceContext context, boolean includeScopedSubAssemblies) {
		_webServiceContext = context;
		_logContext = _webServiceContext.getLogContext();
		_bIncludeScopedSubAssemblies = includeScopedSubAssemblies;
        // Both trees start empty and are filled by the matching expand method.
        _mfgAndItsChildrenMap = new HashMap<>();
        _systemAndItsChildrenMap = new HashMap<>();
    }
	
	private String getStringValue(String pid, String key) throws Exception {
		String value = null;
		// The custom data entry is the map merged by setValues; it is null when the PID was never
		// cached.
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map != null) {
			value = (String)map.get(key);
		} 
		return value;
	}
	
	private boolean getBooleanValue(String pid, String key) throws Exception {
		boolean value = false;
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map != null) {
			// False when the PID is not cached or the key is absent.
			value = Boolean.TRUE.equals(map.get(key));
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getStringListValue(String pid, String key) throws Exception {
		List<String> value = null;
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map != null) {
			value = (List<String>)map.get(key);
		}
		// A missing entry or key yields a new empty list, which is not stored back into the cache.
		if (value == null) {
			value = new ArrayList<>();
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getMapValue(String pid, String key) throws Exception {
		Map<String, Object> value = null;
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map != null) {
			value = (Map<String, Object>)map.get(key);
		}
		return value;
	}
	
	/**
	 * @param pid reference or instance PID.
	 * @return the reference PID, or null if the pid is not cached.
	 * @throws Exception
	 */
	public String getRefPID(String pid) throws Exception {
		String refPID = pid;
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map == null ) {
			refPID = null;
		} else {
			Boolean isReference = (Boolean) map.get(IS_REF);			
			refPID = isReference ? pid : (String) map.get(REFERENCE_PID); 
		}
		return refPID;
	}
	
	/**
	 * 
	 * @param pid
	 * @param occPath
	 * @param depth
	 * @return
	 * @throws Exception
	 */
	public List<String> getSystemChildInstPIDs(String pid, String occPath, int depth) throws Exception {
		// Returns occurrence paths of the children, not instance PIDs. depth -1 means all levels
		// and 1 means direct children only. occPath picks one of several occurrences of the same
		// reference.
		Map<String, Object> childMap = getChildrenMap(pid, occPath, _systemAndItsChildrenMap);
		return getChildOccPaths(childMap, 0, depth);
	}
	
	/**
	 * 
	 * @param pid
	 * @param occPath
	 * @param depth
	 * @return
	 * @throws Exception
	 */
	public List<String> getMfgChildOccPaths(String pid, String occPath, int depth) throws Exception {
		Map<String, Object> childMap = getChildrenMap(pid, occPath, _mfgAndItsChildrenMap);
		return getChildOccPaths(childMap, 0, depth);
	}
	
	// not used currently
	@SuppressWarnings("unchecked")
	private List<String> getChildInstPIDs(Map<String, Object> map, int depth, int desiredDepth)
			throws Exception {
		// Collects the child keys, which are instance PIDs, one level at a time; desiredDepth -1
		// means no limit.
		List<String> childInstIdList = new ArrayList<>();
		// current level child pid
		childInstIdList.addAll(map.keySet());
		// Increase depth by 1 as one child of current is added
		depth++;
		// If desired depth is specified as -1, infinite depth will be considered
		boolean filterDepthSpecified = desiredDepth==-1?false:true;
		if (filterDepthSpecified && depth >= desiredDepth) {
			// return it
			return childInstIdList;
		}
		for (String key: map.keySet()) {
			Map<String, Object> childMap = (Map<String, Object>)map.get(key);
			Map<String, Object> value = (Map<String, Object>)childMap.get(CHILDREN);
			// Recurses into each child's own children map with the incremented depth.
			childInstIdList.addAll(getChildInstPIDs(value, depth, desiredDepth));
		}
		return childInstIdList;
	}
	
	/**
	 * @param pid is the Building Mfg Item InstId. If InstId belongs to other Mfg Item/level same will return empty string.
	 * @throws Exception
	 */
	public String getMfgOccPath(String pid) throws Exception {
		String result = "";	
		if(UIUtil.isNotNullAndNotEmpty(pid)) {
			// Searches the whole Mfg tree without an occurrence path, so the first node found
			// wins; tree nodes store reference PIDs, and the root yields an empty path.
			Map<String, Object> nodeMapForGivenInstID = getNodeMap(pid, null, _mfgAndItsChildrenMap);
			if(nodeMapForGivenInstID != null) {
				String instId = (String) nodeMapForGivenInstID.get(REFERENCE_PID);			
				// The result stays empty when pid is null or empty or no node matches.
				if(pid.equalsIgnoreCase(instId)) {
					result = (String) nodeMapForGivenInstID.get(OCC_PATH);
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getChildOccPaths(Map<String, Object> map, int depth, int desiredDepth) throws Exception {
		List<String> instOccIdList = new ArrayList<>();
		// current level child pid
		for (String key : map.keySet()) {
			Map<String, Object> childMap = (Map<String, Object>) map.get(key);
			instOccIdList.add((String) childMap.get(OCC_PATH));
		}
		// Increase depth by 1 as one child of current is added
		depth++;
		// If desired depth is specified as -1, infinite depth will be considered
		boolean filterDepthSpecified = desiredDepth == -1 ? false : true;
		// Example: desiredDepth 1 makes depth 1 here and returns direct children only.
		// desiredDepth 2 recurses once more and adds grandchildren. -1 recurses until the empty
		// leaf maps.
		if (filterDepthSpecified && depth >= desiredDepth) {
			// return it
			return instOccIdList;
		}
		for (String key : map.keySet()) {
			Map<String, Object> childMap = (Map<String, Object>) map.get(key);
			Map<String, Object> value = (Map<String, Object>) childMap.get(CHILDREN);
			instOccIdList.addAll(getChildOccPaths(value, depth, desiredDepth));
		}
		return instOccIdList;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getChildrenMap(String pid, String occPath, Map<String, Object> map) throws Exception {
		// Null when no node matches, which the callers pass straight to getChildOccPaths.
		Map<String, Object> returnChildMap = null;

		Map<String, Object> nodeMapForGivenInstID = getNodeMap(pid, occPath, map);
		if( nodeMapForGivenInstID != null ){			
			returnChildMap = (Map<String, Object>) nodeMapForGivenInstID.get(CHILDREN);
		}

		return returnChildMap;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getNodeMap(String pid, String occPath, Map<String, Object> map) throws Exception {
		Map<String, Object> nodeMapForGivenInstID = null;
		// Every node must carry REFERENCE_PID and a CHILDREN map, since both are used without null
		// checks. The search is depth-first and compares PIDs ignoring case.
		String mapRefID = (String) map.get(REFERENCE_PID);
		String mapOccPath = (String) map.get(OCC_PATH);
		
		if (mapRefID.equalsIgnoreCase(pid)) {
			// There can be multiple subassy occurence. Hence occpath needs to be checked.
			if (UIUtil.isNotNullAndNotEmpty(occPath)) {
				if (occPath.equals(mapOccPath)) {
					nodeMapForGivenInstID = map;
				}
			} else {
				nodeMapForGivenInstID = map;
			}
		} else {
			Map<String, Object> childMap = (Map<String, Object>) map.get(CHILDREN);
			for (String key : childMap.keySet()) {
				// Stops at the first child subtree that returns a match.
				nodeMapForGivenInstID = getNodeMap(pid, occPath, (Map<String, Object>) childMap.get(key));
				if (nodeMapForGivenInstID != null) {
					break;
				}
			}
		}
		return nodeMapForGivenInstID;
	}
	
	/**
	 * return values from cache.
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public LinkRelationInformation getLinkInfo(String pid) throws Exception {
		LinkRelationInformation linkInfo = null;
		// Null when the PID is not cached or no link info was stored for it.
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		if(map != null) {
			linkInfo = (LinkRelationInformation) map.get(LINK_INFO);
		}
		return linkInfo;
	}

	public String getLID(String pid) throws Exception {
		return getStringValue(pid, LOGICAL_ID);
	}
	
	public String getType(String pid) throws Exception {
		return getStringValue(pid, TYPE);
	}
	
	// ====================== Links Info ======================	
	// ========== Scope Links Info ==========
	public String getPointedPath(String pid) throws Exception {
        return getStringValue(pid, POINTED_PATH);
    }
	
    public boolean isPointedPathLoaded(String pid) throws Exception {
        return getBooleanValue(pid, IS_POINTED_PATH_LOADED);
    }
    
    public List<String> getCandidatePaths(String pid) throws Exception {
        return getStringListValue(pid, CANDIDATE_PATHS);
    }       

    // ===== Scope Links Info =====
    
    // ====== Scoped system to MfgItem ================================== 
    /**
     * get scoped object from cache.
     * @param pid
     * @return
     * @throws Exception
     */
    public String getScopedMfgItemPID(String pid) throws Exception {
		return getStringValue(pid, SCOPEDITEM_PID);		
	}
    
    /**
     * get scoped object from cache.
     * @param pid
     * @return
     * @throws Exception
     */
    public List<String> getScopedMfgItemPIDs(String pid) throws Exception {
    	return getStringListValue(pid, SCOPEDITEM_PID);		
	}
    
    // ====== Scoped system to MfgItem ================================== 
    
    /**
     * Expands the system till the given level and collects the expanded references and instances.
     * 
     * @param systemPid
     * @param level
     * @param filter
     * @throws Exception
     */
    private void expandSystemTillNthLevel(String systemPid, int level, String filter) throws Exception {
    	// One DB expand covers all levels. The tree is then walked depth-first with two stacks
    	// pushed in step: a connection and the node map that must receive its target's children.
    	INavBusTree expansionTree = InstanceNavUtilLWC.getExpandResults(_webServiceContext, systemPid, level, filter);
        Stack<INavBusConnection> stack = new Stack<>();
        Stack<Map<String,Object>> stackMap = new Stack<>();

        INavBusObject treeRoot = expansionTree.getTreeRoot();
        
        // An empty root path makes children start their paths with the bare connection PID, and
        // makes processCurrSysOpNode skip the scope check for the root.
        _systemAndItsChildrenMap.put("OccPath", "");
        processCurrSysOpNode(expansionTree, treeRoot, _systemAndItsChildrenMap, stack, stackMap);

        while (!stack.isEmpty()) {
            INavBusConnection poppedConnection = stack.pop();
            INavBusObject toNode = poppedConnection.getTo();

            // The popped map pairs with the popped connection because both stacks are pushed
            // together, one entry each per child.
            processCurrSysOpNode(expansionTree, toNode, stackMap.pop(), stack, stackMap);
        }
    }
    
    /**
     * Set attributes of references and instances
     * @param refPids
     * @param refNavObjs
     * @param instPids
     * @param instNavObjs
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private void fetchNSetAttributes(List<String> refPids, List<INavBus> refNavObjs, List<String> instPids, List<INavBus> instNavObjs) throws Exception {
		// Both bulk results are read by index, so they must follow the order of the nav lists
		// passed in.
		List<Map<String, Object>> refAttrs = AttributesUtilLWC.getAttributesByINavBus_bulk(_webServiceContext, refNavObjs, null);
		List<Map<String, Object>> instAttrs = AttributesUtilLWC.getAttributesByINavBus_bulk(_webServiceContext, instNavObjs, null);
		// Loops over instances and pairs reference i with instance i. Callers must pass reference
		// lists aligned with the instance lists, which is why fillMfgItemsCache removes the root
		// first.
		for(int i = 0 ;i < instPids.size() ; i++) {			
			String refPid = refPids.get(i);
			String instPid = instPids.get(i);
			
			Map<String, Object> refAttr = refAttrs.get(i);
			Map<String, Object> instAttr = instAttrs.get(i);
			
			Map<String, Object> refMap = new HashMap<>();
			refMap.put(ATTRIBUTES, refAttr);
			// setValues merges, so the attribute map is added next to the keys already stored for
			// the PID.
			setValues(refPid, refMap);
			
			Map<String, Object> instMap = new HashMap<>();
			instMap.put(ATTRIBUTES, instAttr);
			setValues(instPid, instMap);
		}
	}

/**
 * While processing a level, collects & processes connector and the children object. Processes leaf also.
 *
 * @param expansionTree
 * @param sourceObject : root of this level.
 * @param sourceMap
 * @param stack : contains the object & its parent incoming connection.
 * @param stackMap : contains the object & its parent expand subtree map.
 * @throws Exception
 */
    @SuppressWarnings("unchecked")
	private void processCurrSysOpNode(INavBusTree expansionTree, INavBusObject sourceObject,
            Map<String, Object> sourceMap, Stack<INavBusConnection> stack,
            Stack<Map<String, Object>> stackMap) throws Exception {
        
        // The outgoing edges are the direct child connections of this node in the expansion tree.
        Set<INavBusConnection> connectionSet = expansionTree.outgoingEdgesOf(sourceObject);
        // occurrence path restarts below a sub system scoped to a Mfg item.
        String occPath = ((String)sourceMap.get(OCC_PATH));  
        // for root level, occpath is EMPTY. see expandSystemTillNthLevel()        
        if (!occPath.isEmpty()) {
			// A non-root sub system that has Mfg items scoped to it restarts its children's paths.
			// For example, a source at "C1,C2" gives child C3 the path "C3" rather than
			// "C1,C2,C3".
			List<String> list = new ArrayList<>();
			String sourceObjectPID = ((String)sourceMap.get(REFERENCE_PID));
			RelationNavUtilLWC.getPIDsOfMfgItemsScopedToSystems(_webServiceContext, Arrays.asList(sourceObjectPID), list);
			if (!list.isEmpty()) {
				occPath = "";
			}
        }
        
        Map<String, Object> currLevelChildren = new HashMap<>();

        for (INavBusConnection con : connectionSet) {
            INavBusObject toNode = con.getTo();
            String toNodePID = NavBusUtil.getPIDFromNavBus(toNode);            
            String connectionPId = NavBusUtil.getPIDFromNavBus(con);
            // Example: parent path "C1" and connection C2 give "C1,C2"; an empty parent path gives
            // "C2".
            String conOccPath = occPath.isEmpty()? connectionPId : occPath + "," + connectionPId;
                        
        	// Each connection appends to all five system lists at the same index, keeping them
        	// aligned for the bulk fills.
        	_sysOpOccurrencePaths.add(conOccPath);
            
            _sysOpReferencePIDs.add(toNodePID);
            _sysOpInstancePIDs.add(connectionPId);
            _sysOpRefNavObjs.add(toNode);
            _sysOpInstNavConns.add(con);
                        
            Map<String, Object> map = new HashMap<>();
            map.put(REFERENCE_PID, toNodePID);
            map.put(OCC_PATH, conOccPath);
            map.put(CHILDREN, new HashMap<String, Object>());
            // Children are keyed by instance (connection) PID, so two occurrences of the same
            // reference stay separate nodes.
            currLevelChildren.put(connectionPId, map);
            
            // For next level processing.
            stack.push(con);
            stackMap.push(map);
        }

        // Replaces the source's CHILDREN; leaves end with an empty map, which getChildOccPaths
        // needs for its recursion.
        sourceMap.put(CHILDREN, currLevelChildren);
    }
    
    private void recursiveExpandSysOpBySkippingScopedSubSystems(INavBusTree expansionTree, Map<String, Object> systemMap, String filter) throws Exception{
    	
    	// The given tree is one level deep, so these are the direct children of its root only.
    	Set<INavBusConnection> connectionSet = expansionTree.outgoingEdgesOf(expansionTree.getTreeRoot());
    	Map<String, Object> currLevelChildren = new HashMap<>(); // hold children of current 
    	// Set before the early return so leaves and stopped sub systems still have an empty
    	// CHILDREN map.
    	systemMap.put(CHILDREN, currLevelChildren);
    	
    	if(connectionSet.size() == 0) {
    		return; // this is a child leaf / child sub system.
    	}
    	
    	List<String> refPIDs = new ArrayList<>(); //to get its scoped item
        for (INavBusConnection con : connectionSet) {
            INavBusObject toNode = con.getTo();
            String toNodePID = NavBusUtil.getPIDFromNavBus(toNode);            
            String connectionPId = NavBusUtil.getPIDFromNavBus(con);
            
            // Nodes built here get no OCC_PATH, and _sysOpOccurrencePaths is not filled in this
            // mode.
            Map<String, Object> map = new HashMap<>();
            map.put(REFERENCE_PID, toNodePID);
            map.put(CHILDREN, new HashMap<String, Object>());
            currLevelChildren.put(connectionPId, map);
            
            this._sysOpReferencePIDs.add(toNodePID);
            this._sysOpInstancePIDs.add(connectionPId);
            this._sysOpRefNavObjs.add(toNode);
            this._sysOpInstNavConns.add(con);
            
            // Distinct reference PIDs in order of first appearance feed one bulk scoped-item
            // query.
            if(!refPIDs.contains(toNodePID)) {
            	refPIDs.add(toNodePID);
            }
        }
        
        List<String> scopedMfgPIDs = new ArrayList<String>();
        // The result is read below at the index of the matching refPIDs entry, so each position
        // must belong to the same reference.
        RelationNavUtilLWC.getPIDsOfMfgItemsScopedToSystems(_webServiceContext, refPIDs, scopedMfgPIDs);
        // When no Mfg items are scoped at this level, every sub system is treated as not scoped.
        if(scopedMfgPIDs.isEmpty()) {
			// Padding with empty strings keeps the index lookup below in range and marks every
			// reference as not scoped.
			for (int i = 0; i < refPIDs.size(); i++) {
				scopedMfgPIDs.add("");
			}
		}
        
        // expand further only the sub systems not scoped to a Mfg item
        for (INavBusConnection con : connectionSet) {
        	INavBusObject toNode = con.getTo();
            String toNodePID = NavBusUtil.getPIDFromNavBus(toNode);
            
            // Each child gets its own one-level DB expand, one query per connection. It shows
            // whether the child has children, and the same tree is reused for the recursion.
            INavBusTree tree = InstanceNavUtilLWC.getExpandResults(_webServiceContext, toNodePID, 1, filter);
        	Set<INavBusConnection> edgeSet = tree.outgoingEdgesOf(tree.getTreeRoot());
            
            // Recurses only into children that have children and whose reference has an empty
            // scoped entry.
            if(edgeSet.size() > 0 && UIUtil.isNullOrEmpty(scopedMfgPIDs.get(refPIDs.indexOf(toNodePID)))) {
            	Map<String, Object> map = (Map<String, Object>) currLevelChildren.get(NavBusUtil.getPIDFromNavBus(con));
            	// The recursive call overwrites the child map's CHILDREN with the next level.
            	this.recursiveExpandSysOpBySkippingScopedSubSystems(tree, map, filter);
            }
        }
    }
    
    // ========== fills ==========
    @SuppressWarnings("unchecked")
	private void fillCacheWithRefsInfo(List<INavBus> refNavObjs, List<String> refPIDs, 
     		Map<String, Map<String, String>> refAttrValues) throws Exception {    	
    	// Writes one reference entry per PID: IS_REF true, its own PID as REFERENCE_PID,
    	// LOGICAL_ID, NAV_BUS and TYPE, all taken at the same index.
    	for(int i = 0; i < refPIDs.size(); i++) {
    		String refID = refPIDs.get(i);
    		
    		// refAttrValues must hold an entry for every PID passed in, since its result is
    		// dereferenced directly.
    		String lid = refAttrValues.get(refID).get(LOGICAL_ID);
    		
    		Map<String, Object> map = new HashMap<>();
    		map.put(IS_REF, true);
    		map.put(REFERENCE_PID, refID);
    		map.put(LOGICAL_ID, lid);
    		map.put(NAV_BUS, refNavObjs.get(i));
    		map.put(TYPE, NavBusUtil.getTypeFromNavBus(refNavObjs.get(i)));
    		// Merges into any existing entry, so keys set earlier, such as LINK_INFO or paths, are
    		// kept.
    		setValues(refID, map);
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void fillCacheWithRefsInfo(List<INavBus> refNavObjs, List<String> refPIDs, 
    		Map<String, Map<String, String>> refAttrValues, List<LinkRelationInformation> linkInfos) throws Exception {
    	
    	// The base fill runs first so that every PID has an entry before getCustomData is cast and
    	// written below.
    	fillCacheWithRefsInfo(refNavObjs, refPIDs, refAttrValues);
    	
    	// Without link infos the entries get neither LINK_INFO nor SCOPEDITEM_PID.
    	if(linkInfos == null || linkInfos.size() == 0) {
    		return;
    	}
    	
    	// linkInfos must be index-aligned with refPIDs: link i describes reference i.
    	for(int i = 0; i < refPIDs.size(); i++) {
    		String refID = refPIDs.get(i);
    		
    		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(refID);
    		map.put(LINK_INFO, linkInfos.get(i));
    		
    		fillSystemScopeInfo(map, linkInfos.get(i));
    	}    	
    }
    
    /**
     * Expands the MfgItem till the given level and collects the expanded references and instances.
     * 
     * @param mfgPid
     * @param level
     * @param filter
     * @throws Exception
     */    
    private void expandMfgItemTillNthLevel(String mfgPid, int level, String filter) throws Exception {
    	
    	// Mirrors the system walk: one DB expand, then a depth-first pass with paired connection
    	// and node-map stacks.
    	INavBusTree expansionTree = InstanceNavUtilLWC.getExpandResults(_webServiceContext, mfgPid, level, filter);
        Stack<INavBusConnection> stack = new Stack<>();
        Stack<Map<String,Object>> stackMap = new Stack<>();

        INavBusObject treeRoot = expansionTree.getTreeRoot();
        
        // The root goes into the reference lists with no instance, so references run one ahead of
        // instances until fillMfgItemsCache removes it.
        _mfgReferencePIDs.add(mfgPid);
        _mfgRefNavObjs.add(treeRoot);
        _mfgAndItsChildrenMap.put(REFERENCE_PID, mfgPid);
        _mfgAndItsChildrenMap.put(OCC_PATH, "");
        // The root's empty path makes its children start their paths with the bare connection PID.
        processCurrMfgNode(expansionTree, treeRoot, _mfgAndItsChildrenMap, stack, stackMap);

        while (!stack.isEmpty()) {
            INavBusConnection poppedConnection = stack.pop();
            INavBusObject toNode = poppedConnection.getTo();

            processCurrMfgNode(expansionTree, toNode, stackMap.pop(), stack, stackMap);
        }

    }
    /** Used to process all the nodes of a level while expanding hierarchy. Ets expand level by level.
     * While processing a level, collects & processes connector and the children object. Processes leaf also.
     * 
     * @param expansionTree
     * @param sourceObject : root of this level.
     * @param sourceMap
     * @param stack : contains the object & its parent incoming connection.
     * @param stackMap : contains the object & its parent expand subtree map.
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private void processCurrMfgNode(INavBusTree expansionTree, INavBusObject sourceObject,
            Map<String, Object> sourceMap, Stack<INavBusConnection> stack,
            Stack<Map<String, Object>> stackMap) throws Exception {
        
        Set<INavBusConnection> connectionSet = expansionTree.outgoingEdgesOf(sourceObject);
        
        // occurrence path of the parent, extended by each child connection.
        String occPath = ((String)sourceMap.get(OCC_PATH));
        
        Map<String, Object> currLevelChildren = new HashMap<>();

        for (INavBusConnection con : connectionSet) {
            INavBusObject toNode = con.getTo();
            String toNodePID = NavBusUtil.getPIDFromNavBus(toNode);
            String connectionPId = NavBusUtil.getPIDFromNavBus(con);
            // Example: parent path "M1,M2" and connection M3 give "M1,M2,M3".
            String conOccPath = occPath.isEmpty()? connectionPId : occPath + "," + connectionPId;
                        
        	// Every occurrence is recorded, repeats included, so pointed and candidate paths can
        	// be matched against any loaded path.
        	_mfgOccurrencePaths.add(conOccPath);
            
        	// An instance reached under several parent occurrences is listed once, keeping the
        	// reference, instance, nav and connection lists aligned and free of repeats.
        	if( !this._mfgInstancePIDs.contains(connectionPId) ) {
        		
        		this._mfgReferencePIDs.add(toNodePID);
	        	this._mfgInstancePIDs.add(connectionPId);
	        	this._mfgRefNavObjs.add(toNode);
	            this._mfgIstNavConns.add(con);
        	}
            
            Map<String, Object> map = new HashMap<>();
            map.put(REFERENCE_PID, toNodePID);
            map.put(OCC_PATH, conOccPath);
            map.put(CHILDREN, new HashMap<String, Object>());
            // The tree still gets a node for every occurrence, even when the lists skipped a
            // repeated instance.
            currLevelChildren.put(connectionPId, map);
            
            // For next level processing.
            stack.push(con);
            stackMap.push(map);
        }

        sourceMap.put(CHILDREN, currLevelChildren);
    }
        
    private void fillSystemScopeInfo(Map<String, Object> map, LinkRelationInformation linkInfo) throws Exception {
    	String pointedPID = null;
    	// Only the first status entry decides. When it is solved, the first item of the first
    	// pointed-object list supplies the PID.
    	if(linkInfo == null ||  true != linkInfo.getStatusIsSolved().get(0)) {
    		// not solved.
    	} else {
        	@SuppressWarnings("unchecked")
    		List<INavBus> mfgItems = (List<INavBus>) (linkInfo.getPointedObjects().get(0));    		
        	pointedPID = NavBusUtil.getPIDFromNavBus(mfgItems.get(0));
    	}
    	
    	// An unsolved or empty result leaves SCOPEDITEM_PID absent rather than storing null.
    	if(UIUtil.isNotNullAndNotEmpty(pointedPID)) {
        	// set scope pids
    		map.put(SCOPEDITEM_PID, pointedPID);
    	}
    }
    
    /**
     * Stores the PIDs of the systems scoped to the given Mfg items in their cache entries.
     * @param mfgItemPIDs
     * @throws Exception
     */
    private void updateMfgItemsCacheWithScopedSystemInfo(List<String> mfgItemPIDs) throws Exception {
    
    	// An empty input skips the DB query entirely.
    	if(mfgItemPIDs.size() == 0) {
    		return;
    	}
    	
    	List<String> refSystemPIDs = new ArrayList<String>();
        // The result is read by the index of mfgItemPIDs, so position i must give the system for
        // Mfg item i. An empty result leaves every entry unchanged.
        RelationNavUtilLWC.getPIDsOfSystemsScopedToMfgItems(_webServiceContext, mfgItemPIDs, refSystemPIDs);
        if(refSystemPIDs.isEmpty()) {
			return;
		}
        int size = mfgItemPIDs.size();
        for(int i = 0; i < size; i ++) {
        	String refSystemPID = refSystemPIDs.get(i);
        	String mfgItemPID = mfgItemPIDs.get(i);
        	@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(mfgItemPID);
    		if(map == null) {
    			continue;
    		}
        	// Stored as a one-element list, so it must be read with getScopedMfgItemPIDs.
        	map.put(SCOPEDITEM_PID, Arrays.asList(refSystemPID));
        } 
	}
    
    /**
     * Updates the cached candidate Mfg items of the scope links with their scoped systems.
     */
    @SuppressWarnings("unchecked")
	private void updateMfgItemsCacheWithCandScopedSystemInfoForSLs(List<LinkRelationInformation> linkInfos) throws Exception, CommonWebException, MatrixException {
    	_logContext.println("Entering updateMfgItemsCacheWithCandScopedSystemInfoForSLs()...", Level.DEBUG);
    	List<String> mfgItemPIDs = new ArrayList<String>();
    	for(int i = 0; i < linkInfos.size(); i++) {    		
    		// Candidates are matched by substring against Mfg reference PIDs. The first match per
    		// link is taken as an Mfg item PID and collected once.
    		List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfos.get(i));			// occurance path.
			List<String> candidatesPathsPresentInMBOM = getCandidateMfgItemPresentWithinLoadedMBOM(candidatePaths, this._mfgReferencePIDs);
    		
			if (candidatesPathsPresentInMBOM.size() > 0) { // should be one.    				
    			String candPath = candidatesPathsPresentInMBOM.get(0);				
    			if(!mfgItemPIDs.contains(candPath)) {
    				mfgItemPIDs.add(candPath);
    			} 
			}    		
    	}    	
    	// Scoped systems are then looked up in one bulk call for all collected items.
    	if(mfgItemPIDs.size() > 0) {
    		// update cache of Mfg Items with scoped system's PIDs, if any.
    		updateMfgItemsCacheWithScopedSystemInfo(mfgItemPIDs);
    	}
    	_logContext.println("Leaving  updateMfgItemsCacheWithCandScopedSystemInfoForSLs()", Level.DEBUG);
    }
    
    private void updateMfgItemsCacheWithCandScopedSystemInfoForILs(List<LinkRelationInformation> linkInfos) throws Exception, CommonWebException, MatrixException {
    	_logContext.println("Entering updateMfgItemsCacheWithCandScopedSystemInfoForILs()...", Level.DEBUG);
    	List<String> mfgItemRefPIDs = new ArrayList<String>();
    	for(int i = 0; i < linkInfos.size(); i++) {
    		List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfos.get(i));
			// Implement link candidates are instance paths, so they are matched against the
			// recorded occurrence paths instead of reference PIDs.
			List<String> candidatesPathsPresentInMBOM = getCandidateMfgItemPresentWithinLoadedMBOM(candidatePaths, this._mfgOccurrencePaths);
    		
			if (candidatesPathsPresentInMBOM.size() > 0) { // should be one.    				
    			String candPath = candidatesPathsPresentInMBOM.get(0);
    			// we need PIDs of candidates 
    			String[] splits = candPath.split(",");
    			// The last path segment is the instance PID. For example "M1,M4" gives M4, which
    			// is resolved to its reference before lookup.
    			String candPID = splits[splits.length - 1];    			
    			String refPID = NavBusUtil.getRefIDFromPID(_webServiceContext, candPID);
    			if(!mfgItemRefPIDs.contains(refPID)) {
    				mfgItemRefPIDs.add(refPID);
    			} 
			}
    	}
    	
    	if(mfgItemRefPIDs.size() > 0) {
    		// update cache of Mfg Items with scoped system's PIDs, if any.
    		updateMfgItemsCacheWithScopedSystemInfo(mfgItemRefPIDs);
    	}
    	_logContext.println("Leaving  updateMfgItemsCacheWithCandScopedSystemInfoForILs()", Level.DEBUG);
    }
    
    /**
     * Set candidate paths & pointed path in map if available
     * @param refSystems
     * @param sysToMfgItemscopeLinkInfo
     * @param refInstances
     * @param sysToMfgItemimplementlinkInfo
     */
	@SuppressWarnings("unchecked")
	private void updateSystemOpCacheWithPntedAndCandPaths(List<String> refSystems, List<LinkRelationInformation> sysToMfgItemscopeLinkInfo, 
	                                                      List<String> refInstances, List<LinkRelationInformation> sysToMfgItemimplementlinkInfo) throws Exception {
		_logContext.println("Entering updateSystemOpCacheWithPntedAndCandPaths()...", Level.DEBUG);

		// Scope link i belongs to refSystems i and is matched against Mfg reference PIDs.
		if(sysToMfgItemscopeLinkInfo != null) {
			for(int i = 0; i < sysToMfgItemscopeLinkInfo.size(); i++) {		
				LinkRelationInformation linkInfo = sysToMfgItemscopeLinkInfo.get(i);
			    String refID = refSystems.get(i);
			    
			    String pointedPath = NavBusUtil.getPointedOccPath(linkInfo);
			    if(UIUtil.isNotNullAndNotEmpty(pointedPath)) {
    			    // set pointed path in sys, status of pntedpath
    			    setPointedPath(refID, pointedPath, isPointedPathWitinLoadedMBOM(pointedPath, this._mfgReferencePIDs));			    
			    }
				
			    List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfo);			// occurance path.    			
	    		// Only candidates found in the loaded Mfg structure are stored; none leaves
	    		// CANDIDATE_PATHS absent.
	    		List<String> candidatesPathsPresentInMBOM = getCandidateMfgItemPresentWithinLoadedMBOM(candidatePaths, this._mfgReferencePIDs);
	    		if (candidatesPathsPresentInMBOM.size() > 0) {	    			
	        		setCandidatePaths(refID, candidatesPathsPresentInMBOM);     // update cache system, add candidate paths, if present in mbom
	    		}
			}
		}
		
		
		// Implement link i belongs to refInstances i, and both path kinds are matched against
		// occurrence paths. For example, pointed "M1,M4" counts as loaded when "M1,M4,M7" was
		// recorded.
		if(sysToMfgItemimplementlinkInfo != null) {
			for(int i = 0; i < sysToMfgItemimplementlinkInfo.size(); i++) {		
				LinkRelationInformation linkInfo = sysToMfgItemimplementlinkInfo.get(i);
				String instId = refInstances.get(i);
				
				String pointedPath = NavBusUtil.getPointedOccPath(linkInfo);
				if(UIUtil.isNotNullAndNotEmpty(pointedPath)) {
					// set pointed path in sys, status of pntedpath
				    setPointedPath(instId, pointedPath, isPointedPathWitinLoadedMBOM(pointedPath, this._mfgOccurrencePaths));				    
				}
				
				List<String> candidatePaths = NavBusUtil.getCandidateOccPaths(linkInfo);			// occurance path.    			
	    		List<String> candidatesPathsPresentInMBOM = getCandidateMfgItemPresentWithinLoadedMBOM(candidatePaths, this._mfgOccurrencePaths);
	    		if (candidatesPathsPresentInMBOM.size() > 0) {
	    			// update cache system, add candidate paths
	    			setCandidatePaths(instId, candidatesPathsPresentInMBOM);    			
	    		}	    		
				
			}
		}		
		_logContext.println("Leaving  updateSystemOpCacheWithPntedAndCandPaths()", Level.DEBUG);
	}
	
    /**
	 * Fill Mfg cache with the pointed Mfg item instances and their references.
	 * 
	 * @param linkInfos
	 * @throws Exception
	 */
	private void fillMfgItemCacheWithPointedMfgItemInstsInfo(List<LinkRelationInformation> linkInfos) throws Exception {
	    _logContext.println("Entering fillMfgItemCacheWithPointedMfgItemInstsInfo()...", Level.DEBUG);
		List<String> pids = new ArrayList<>();
		List<INavBus> navBusConnCollection = new ArrayList<>();	    
		
		List<String> refPIDs = new ArrayList<>();
		List<INavBus> refNavObjs = new ArrayList<>();
	    
	    for(int i = 0; i < linkInfos.size(); i++) {
	    	LinkRelationInformation linkInfo = linkInfos.get(i);	    	
	    	// Links with no pointed path add nothing.
	    	String pointedOccPath = NavBusUtil.getPointedOccPath(linkInfo);
	    	
	    	if(UIUtil.isNullOrEmpty(pointedOccPath)) {
	    		continue; // unable to get pointed Occ path
	    	}
	    	
	    	String[] split = pointedOccPath.split(",");
	    	// The last segment of the pointed path is the pointed instance PID.
	    	String pid = split[split.length-1];
	    	// The connection is fetched before the cache check, so one DB lookup happens per link
	    	// with a pointed path.
	    	INavBusConnection navBusCon = NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, pid);
	    	    	
	    	// update only if not in cache.
	    	if(!_webServiceContext.customDataContainsKey(pid)) {	    		
	    		pids.add(pid);
	    		navBusConnCollection.add(navBusCon);
	    		
	    		// The reference is the connection's target, kept at the same index as its
	    		// instance.
	    		INavBusObject inavBusObject = navBusCon.getTo();
	    		String refPID =  NavBusUtil.getPIDFromNavBus(inavBusObject);
	    		
	    		refPIDs.add(refPID);
	    		refNavObjs.add(inavBusObject);		    		
	    	}
	    }
	    
	    List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		Map<String, Map<String, String>> refAttrValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refPIDs, attributeNames);
	    Map<String, Map<String, String>> instAttrValues = AttributesUtilLWC.getInstAttributeValues_ByADK(_webServiceContext, pids, attributeNames);
	    
	    // References are written before instances, and instance i records refPIDs i as its
	    // REFERENCE_PID.
	    fillCacheWithRefsInfo(refNavObjs, refPIDs, refAttrValues);
        fillCacheWithInstsInfos(navBusConnCollection, pids, refPIDs, instAttrValues);
	    
	    _logContext.println("Leaving  fillMfgItemCacheWithPointedMfgItemInstsInfo()", Level.DEBUG);
	}
	/**
	 * Fill Mfg cacheItem with the candidate Mfg info. Rerouted path is taken by it.
	 * @param linkInfos
	 * @throws java.lang.Exception
	 */
	@SuppressWarnings("unchecked")
	private void fillMfgItemCacheWithCandMfgItemRefsInfo(List<LinkRelationInformation> linkInfos) throws Exception, CommonWebException, MatrixException {
	    
	    _logContext.println("Entering fillMfgItemCacheWithCandMfgItemRefsInfo()...", Level.DEBUG);
	    
		List<String> refPIDs = new ArrayList<>();
		List<INavBus> refNavObjs = new ArrayList<>();
	    
		// process all links to get referenced items.
	    for(int i = 0; i < linkInfos.size(); i++) {
	    	LinkRelationInformation linkInfo = linkInfos.get(i);
	    	
	    	List<String> candOccPaths = NavBusUtil.getCandidateOccPaths(linkInfo);
	    	// Links without candidate paths are skipped.
	    	if(candOccPaths.size() <= 0) {
	    		continue;
	    	}
	    	
	    	// Only the first reroute path's first element is used, paired with the first candidate
	    	// path as its PID.
	    	List<List<List<INavBus>>> candidateReroutePaths = (List<List<List<INavBus>>>)linkInfo.getCandidateReroutePaths();
	    	List<INavBus> candidateReroutePath = candidateReroutePaths.get(0).get(0);	    	
	    	String candPID = candOccPaths.get(0);
	    	INavBus navObj = candidateReroutePath.get(0);    	
	    	    	
    		refNavObjs.add(navObj);
    		refPIDs.add(candPID);	    	
	    }
	    
	    List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		Map<String, Map<String, String>> refAttrValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refPIDs, attributeNames);
	    // No cache check is made here; setValues merges over any existing entry for the PID.
	    fillCacheWithRefsInfo(refNavObjs, refPIDs, refAttrValues);
	    
	    // The candidates are then given the systems scoped to them.
	    if(refPIDs.size() > 0) {
	    	// update cache of Mfg Items with scoped system's PIDs, if any.
	    	updateMfgItemsCacheWithScopedSystemInfo(refPIDs);
	    }
	    _logContext.println("Leaving  fillMfgItemCacheWithCandMfgItemRefsInfo()", Level.DEBUG);
	}

	/**
	 * Fill the expanded Mfg item results to cache. The root reference has no instance.
	 * 
	 * @param fetchAttributes
	 * @throws Exception
	 */
	private void fillMfgItemsCache(boolean fetchAttributes) throws Exception {
		// Copies are taken so the root removal below leaves the fields intact.
		List<INavBus> refNavObjs = new ArrayList<INavBus>(this._mfgRefNavObjs);
		List<INavBus> navBusConnCollection = new ArrayList<INavBus>(this._mfgIstNavConns);
		List<String> refPIDs = new ArrayList<String>(_mfgReferencePIDs);
		List<String> instPIDs = new ArrayList<String>(_mfgInstancePIDs);
		
		List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		Map<String, Map<String, String>> refAttrValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refPIDs, attributeNames);
		Map<String, Map<String, String>> instAttrValues = AttributesUtilLWC.getInstAttributeValues_ByADK(_webServiceContext, instPIDs, attributeNames);
		
		// References are filled while the root is still in the list, so the root gets an entry
		// too.
		fillCacheWithRefsInfo(refNavObjs, refPIDs, refAttrValues);
		
		// align references with instances by dropping the root
		int rootIndex = refPIDs.indexOf(_rootMfgID);
		refPIDs.remove(rootIndex);
		refNavObjs.remove(rootIndex);
		
		// After the removal, instance i takes references i as its REFERENCE_PID.
		fillCacheWithInstsInfos(navBusConnCollection, instPIDs, refPIDs, instAttrValues);
		
		if(fetchAttributes) {
			// Called with the trimmed reference lists, so attributes pair each instance with its
			// own reference.
			fetchNSetAttributes(refPIDs, refNavObjs, instPIDs, navBusConnCollection);
		}
	}

	/**
	 * Fill the expanded resultes to cache.
	 * 	 
	 * @param fetchScopeLinks
	 * @param fetchImplementLinks
	 * @param fetchAttributes
	 * @throws Exception
	 */
	private void fillSystemsCache(boolean fetchScopeLinks, boolean fetchImplementLinks, boolean fetchAttributes) throws Exception {   
        
		// Copies of the system lists; all four have equal length with no root entry.
		List<INavBus> refNavObjs = new ArrayList<INavBus>(this._sysOpRefNavObjs);
        List<INavBus> navBusConnCollection = new ArrayList<INavBus>(this._sysOpInstNavConns);
		List<String> refPIDs = new ArrayList<String>(_sysOpReferencePIDs);
		List<String> instPIDs = new ArrayList<String>(_sysOpInstancePIDs);
		
	    List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		// fetch save attributes of systems & instances
		Map<String, Map<String, String>> refAttrValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refPIDs, attributeNames);
		Map<String, Map<String, String>> instAttrValues = AttributesUtilLWC.getInstAttributeValues_ByADK(_webServiceContext, instPIDs, attributeNames);

		List<LinkRelationInformation> scopeLinkInfos = new ArrayList<>();
		// When links are not requested, the lists stay empty, so every later link step loops zero
		// times.
		if(fetchScopeLinks) {
			scopeLinkInfos = MfgProcessNavService.getMfgProcessesScopeLinksRelInfo(_webServiceContext, refPIDs, _computeStatusSLs);
		}
		
	    List<LinkRelationInformation> implementLinkInfos =  new ArrayList<>();
	    if(fetchImplementLinks) {
	    	// Implement links are queried per instance, aligned with instPIDs.
	    	implementLinkInfos =  MfgProcessNavService.getMfgProcessesImplementLinksRelInfo(_webServiceContext, instPIDs, _computeStatusILs);   	
	    }
		
		// Entries must exist before the path update below, since setPointedPath and
		// setCandidatePaths only touch cached PIDs.
		fillCacheWithRefsInfo(refNavObjs, refPIDs, refAttrValues, scopeLinkInfos);
		fillCacheWithInstsInfo(navBusConnCollection, instPIDs, refPIDs, instAttrValues, implementLinkInfos);
        // Paths are matched against the Mfg lists gathered so far on this instance, so a prior Mfg
        // expansion decides what counts as loaded.
        updateSystemOpCacheWithPntedAndCandPaths(refPIDs, scopeLinkInfos, instPIDs, implementLinkInfos);
		// Adds the Mfg references pointed by scope links, then the Mfg instances pointed by
		// implement links.
		fillMfgItemsCacheWithPointedMfgItemRefsInfo(scopeLinkInfos);
		fillMfgItemCacheWithPointedMfgItemInstsInfo(implementLinkInfos);
		// Records scoped systems on the candidate Mfg items of both link kinds.
		updateMfgItemsCacheWithCandScopedSystemInfoForSLs(scopeLinkInfos);		
		updateMfgItemsCacheWithCandScopedSystemInfoForILs(implementLinkInfos);		
		
		if(fetchAttributes) {
			fetchNSetAttributes(refPIDs, refNavObjs,instPIDs, navBusConnCollection);
		}
    }
    
    /**
     * Sets instance data in the cache.
     * 
     * @param instNavObjs
     * @param instIDs
     * @param refIDs
     * @param instAttrValues
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	private void fillCacheWithInstsInfos(List<INavBus> instNavObjs, List<String> instIDs, List<String> refIDs,
     		Map<String, Map<String, String>> instAttrValues) throws Exception {    	
    	// Writes one instance entry per PID with IS_REF false and refIDs i as REFERENCE_PID;
    	// instances get no TYPE.
    	for(int i = 0; i < instIDs.size(); i++) {
    		String instID = instIDs.get(i);
    		String refID = refIDs.get(i);
    		
    		// instAttrValues must hold an entry for every instance PID.
    		String lid = instAttrValues.get(instID).get(LOGICAL_ID);
    		
    		Map<String, Object> map = new HashMap<>();
    		map.put(IS_REF, false);
    		map.put(REFERENCE_PID, refID);
    		map.put(LOGICAL_ID, lid);
    		map.put(NAV_BUS, instNavObjs.get(i));
    		setValues(instID, map);
    	}
    }
    
    private void fillCacheWithInstsInfo(List<INavBus> instNavObjs, List<String> instIDs, List<String> refIDs,
    		Map<String, Map<String, String>> instAttrValues, List<LinkRelationInformation> linkInfos) throws Exception {
    	
    	// The base fill creates every entry, so the cast below finds a map for each PID.
    	fillCacheWithInstsInfos(instNavObjs, instIDs, refIDs, instAttrValues);
    	
    	if(linkInfos == null || linkInfos.size() == 0) {
    		return;
    	}
    		
    	// linkInfos must be index-aligned with instIDs.
    	for(int i = 0; i < instIDs.size(); i++) {
    		String instID = instIDs.get(i);
    		
    		LinkRelationInformation linkInfo = linkInfos.get(i);
    		((Map<String, Object>)_webServiceContext.getCustomData(instID)).put(LINK_INFO, linkInfo);
    	}
    }
    
    /**
     * Fill Mfg cache with the pointed Mfg item references not yet cached.
     * @param linkInfos
     * @throws Exception
     */
    private void fillMfgItemsCacheWithPointedMfgItemRefsInfo(List<LinkRelationInformation> linkInfos) throws Exception {	    
	    _logContext.println("Entering fillMfgItemsCacheWithPointedMfgItemRefsInfo()...", Level.DEBUG);
    	
	    List<String> refMfgIds = new ArrayList<String>();
	    List<INavBus> refNavObjs = new ArrayList<INavBus>();
	    
	    for(int i = 0; i < linkInfos.size(); i++) {
	    	LinkRelationInformation linkInfo = linkInfos.get(i);	    	
	    	// Links without a pointed path add nothing.
	    	String pointedOccPath = NavBusUtil.getPointedOccPath(linkInfo);	    	
	    	if(UIUtil.isNotNullAndNotEmpty(pointedOccPath)) {
		    	String[] split = pointedOccPath.split(",");
		    	// The last segment of the pointed path is cached as a reference entry, paired with
		    	// the first object of the first pointed list.
		    	String pid = split[split.length-1];		    	
		    	@SuppressWarnings("unchecked")
				List<List<INavBus>> pointedObjects = (List<List<INavBus>>)linkInfo.getPointedObjects();	        		    			    	

		    	// only if not in cache.
		    	if(!_webServiceContext.customDataContainsKey(pid)) {
		    		List<INavBus> pointedMfgItems = pointedObjects.get(0);
		    		refNavObjs.add(pointedMfgItems.get(0));
		    		refMfgIds.add(pid);
		    	}
	    	}
	    }
	    
        // currently only lid is added. refer setValues(...)
	    List<String> attributeNames  = new ArrayList<>();
		attributeNames.add(LOGICAL_ID);
		Map<String, Map<String, String>> refMfgAttrValues = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refMfgIds, attributeNames);
	    fillCacheWithRefsInfo(refNavObjs, refMfgIds, refMfgAttrValues);
	    
	    _logContext.println("Leaving  fillMfgItemsCacheWithPointedMfgItemRefsInfo()", Level.DEBUG);
    }
    
	private void setValues(String pid, Map<String, Object> map) throws Exception {
		// Entries are created lazily and merged, so several fill steps can each add keys to the
		// same PID.
		_logContext.println("Entering MfgProcessNItemExpandCache.set("+ pid +")", Level.DEBUG);
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>)_webServiceContext.getCustomData(pid);
		// The first write for a PID registers a new map in custom data.
		if(m == null) {
			m = new HashMap<>();	
			_webServiceContext.setCustomData(pid, m);
		}
		
		// New values overwrite existing ones with the same key, and other keys are kept.
		m.putAll(map);
	}
	
	private void setPointedPath(String refPID, String pointedPath, boolean isLoaded) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(refPID);
		// PIDs without an entry are silently ignored.
		if(map == null) {
			return;
		}
		
		map.put(POINTED_PATH, pointedPath);
		map.put(IS_POINTED_PATH_LOADED, isLoaded);
	}
	
	private void setCandidatePaths(String pid, List<String> candidatePaths) {
        @SuppressWarnings({ "unchecked" })
		Map<String, Object> map = (Map<String, Object>)_webServiceContext.getCustomData(pid);
        // PIDs without an entry are silently ignored.
        if(map == null) {
			return;
		}
        map.put(CANDIDATE_PATHS, candidatePaths);		
	}

	private Boolean isPointedPathWitinLoadedMBOM(String pointedPath, List<String> loadedMBOMOcc) {
		// Matches by substring. For example, pointed "M1,M4" is found in the loaded path
		// "M1,M4,M7".
		for(String occPath : loadedMBOMOcc) {
			if(occPath.contains(pointedPath)) {
				return true;
			}
		}
		return false;
	}
	
	private List<String> getCandidateMfgItemPresentWithinLoadedMBOM(List<String> candidatePaths, List<String> themItems) throws Exception{
		// Keeps candidates in input order, each once, when any loaded item contains them. For
		// example, candidates [A,B] against loaded ["X,A"] give [A].
		List<String> pathPresent = new ArrayList<String>();
		for(int i = 0; i < candidatePaths.size(); i++) {
			String candidate = candidatePaths.get(i);
			for(int j = 0; j < themItems.size(); j++) {
			    String mfgOccPath = themItems.get(j);
				if(mfgOccPath.contains(candidate)&&!pathPresent.contains(candidate)) {
					// get all present in mbom.
					pathPresent.add(candidatePaths.get(i));
				}
			}
		}
		return pathPresent;
	}
	
    public Map<String, Object> getAttributes(String pid) throws Exception {
    	// Null unless attributes were fetched for this PID.
    	return getMapValue(pid, ATTRIBUTES);

    }
}
