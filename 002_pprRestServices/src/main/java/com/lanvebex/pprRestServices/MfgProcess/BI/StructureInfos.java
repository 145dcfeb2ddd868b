package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;

/**
 * This utility class allows to retrieve all instances, sub-instances and references present under a given product
 */
public class StructureInfos {
	/** the log context */
	private LogContext				_logContext				= null;
	/** the web service context */
	private WebServiceContext		_webServiceContext		= null;
	/** the root enovia PID */
	private String					_rootPID				= null;
	/** configuration filter to filter instances */
	private String					_cfgFilter				= null;

	/** list of all computed references */
	private List<String>			_allRefPIDs				= null;
	/** list of all computed instances */
	private List<String>			_allInstPIDs			= null;
	/** map from instances to references to be able to convert instances to their references */
	private Map<String, String>		_instToRefMap			= null;
	/** map of instance to its instantiation paths from the root */
	private Map<String, List<String>>	_instanceInstantiationInfos	= null;
	/** map of references and children */
	private Map<String, List<String>>	_refChildInfos		= null;

	/**
	 * Constructor used to create the context and launch the computation
	 * @param webServiceContext : the web service context
	 * @param rootPID : enovia root PID
	 * @param filter : enovia configuration filter
	 */
	public StructureInfos(WebServiceContext webServiceContext, String rootPID, String filter) {
		this._webServiceContext = webServiceContext;
		// The log context is taken from the web service context, so a null webServiceContext fails
		// here before anything else is recorded.
		this._logContext = _webServiceContext.getLogContext();
		_logContext.println("StructureInfos:: Initializationfor refPID  : " + rootPID + " Started", XLogger.Level.DEBUG);
		this._rootPID = rootPID;
		this._cfgFilter = filter;
		// Data
		_allRefPIDs = new ArrayList<>();
		_refChildInfos = new HashMap<>();
		_allInstPIDs = new ArrayList<>();
		_instToRefMap = new HashMap<>();
		_instanceInstantiationInfos = new HashMap<>();
		// model the complete tree structure to compute all instances and their paths from the root product
		expandRoot();
		_logContext.println("StructureInfos:: Initialization for refPID  : " + rootPID + " Computed", XLogger.Level.DEBUG);
	}

	/**
	 * Expand a PID to a maximum level
	 */
	private void expandRoot() {
		INavBusTree tree;
		try {
			// The depth of -1 asks for a full expansion. Any exception is caught below, logged
			// and rethrown so that a partial structure is never reported as complete.
			tree = InstanceNavUtilLWC.getExpandResults(_webServiceContext, _rootPID, -1, _cfgFilter);
			// The root has no instance, so its path starts empty. The first level of child paths
			// is then a bare instance PID with no leading comma.
			String rootPath = "";
			INavBusObject treeRoot = tree.getTreeRoot();
			// The root is added before the recursion so that it always comes first in the
			// reference list.
			_allRefPIDs.add(_rootPID);
			expandRootRecursive(tree, treeRoot, rootPath);
		} catch (Exception e) {
			_logContext.println("StructureInfos::expandRoot error while expanding refPID " + _rootPID, XLogger.Level.ERROR);
			_logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.ERROR);
			throw new IllegalStateException("StructureInfos::expandRoot error while expanding refPID " + _rootPID, e);
		}
	}

	/**
	 * Records the children of a node and recurses into them
	 * @param tree : the expanded tree
	 * @param sourceNode : the node whose outgoing connections are walked
	 * @param hword : comma separated instance path from the root to sourceNode
	 */
	private void expandRootRecursive(INavBusTree tree, INavBusObject sourceNode, String hword) {
		String refPID = NavBusUtil.getPIDFromNavBus(sourceNode);
		List<String> childPIDs = new ArrayList<>();
		// A reference reached through several instances is walked again each time, and put
		// replaces its child list with an equal one.
		_refChildInfos.put(refPID, childPIDs);
		for (INavBusConnection link : (Set<INavBusConnection>) (Set) tree.outgoingEdgesOf(sourceNode)) {
			INavBusObject targetNode = link.getTo();
			String targetRefPID = NavBusUtil.getPIDFromNavBus(targetNode);
			String targetInstPID = NavBusUtil.getPIDFromNavBus(link);
			// A path such as "i1,i4" means instance i4 reached through i1. The path carries
			// instance PIDs only, never reference PIDs.
			String word = hword.isEmpty() ? targetInstPID : hword+"," + targetInstPID;
			childPIDs.add(targetInstPID);
			// The lists guard against duplicates with contains, which is a linear scan, so
			// building them is quadratic in the number of distinct PIDs.
			if (!_allRefPIDs.contains(targetRefPID)) {
				_allRefPIDs.add(targetRefPID);// add only once
			}
			if (!_allInstPIDs.contains(targetInstPID)) {
				_allInstPIDs.add(targetInstPID);// add only once
				// Only the first reference seen for an instance is kept in the map.
				_instToRefMap.put(targetInstPID, targetRefPID);
			}
			List<String> wordList = null;
			if (_instanceInstantiationInfos.containsKey(targetInstPID)) {
				wordList = _instanceInstantiationInfos.get(targetInstPID);
			} else {
				wordList = new ArrayList<String>();
				_instanceInstantiationInfos.put(targetInstPID, wordList);
			}
			// Each distinct route to an instance adds one path, so a shared sub-assembly collects
			// several paths.
			wordList.add(word);
			// The recursion has no visited set and no depth limit, so a cycle in the tree would
			// never end.
			expandRootRecursive(tree, targetNode, word);
		}
	}

	/**
	 * 
	 * @return list of references present under the given root PID
	 */
	public List<String> getAllRefPIDs() {
		// These getters hand back the internal collections themselves, not copies, so changes made
		// by a caller alter this object.
		return _allRefPIDs;
	}
	
	/**
	 * 
	 * @return list of instances present under the given root PID
	 */
	public List<String> getAllInstancePIDs() {
		return _allInstPIDs;
	}

	/**
	 * 
	 * @return list of all paths (const sub-instances) from all instances present under the given root PID
	 */
	public Map<String, List<String>> getAllInstancesInstantiationInfos() {
		return _instanceInstantiationInfos;
	}

	/**
	 * 
	 * @param refPID : input PID
	 * @return list of children in the form <instPID,refPID> for a given refPID
	 */
	public Map<String, String> getChildrenInfos(String refPID) {
		HashMap<String, String> children = new HashMap<>();
		// A refPID that was never expanded returns null here, and the loop below then throws a
		// NullPointerException.
		List<String> childrenInfos = _refChildInfos.get(refPID);
		for (String instPID : childrenInfos)
			children.put(instPID, _instToRefMap.get(instPID));
		return children;
	}
	
}
