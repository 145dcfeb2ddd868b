package com.lanvebex.pprRestServices.MfgProcess;

import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.MfgProcessNItemExpandCache;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PhantomNodeUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

public class MfgProcessBIComputation
{

    /**
     * links type for computation
     */
    private enum LinkType
    {
        /**
         * getLinkType returns the code compared against the int linkType passed to
         * getSystemAndItemStatus.
         */
        ScopeLink(0), ImplementLink(1);

        private Integer _link;

        private LinkType(Integer linkType)
        {
            _link = linkType;
        }

        public Integer getLinkType()
        {
            return _link;
        }
    }

    /**
     * child items BI status
     */
    private enum ChildItemsStatus
    {
        /**
         * The negative codes are never read in the shown code; only the constant identity is
         * compared.
         */
        AllAssigned(-1), PartiallyAssigned(-2), NoneAssigned(-3);

        private Integer _allChildrenStatus;

        private ChildItemsStatus(Integer allChildrenStatus)
        {
            _allChildrenStatus = allChildrenStatus;
        }

        public Integer getChildProductsStatus()
        {
            return _allChildrenStatus;
        }
    }

    // Data
    private WebServiceContext _webServiceContext = null;
    private LogContext _logContext = null;
    private PhantomNodeUtil _phantomUtil = null;
    private MfgProcessBIUtil _mfgProcessUtil = null;
    private boolean _isPhantomConfigured = false;

    // global cache for system and item associated with root
    private Map<String, MfgProcessNItemExpandCache> _mapRootSysNItsExpandCache = null;
    private MfgProcessNItemExpandCache _sysNItemExpandCache = null;

    // global result containers for system and item
    private Map<String, Object> _globalReturnReslutForSys = null;
    private Map<String, Object> _globalReturnReslutForItem = null;
    private List<String> _globalListNonScpdSubSysPids = null;

    // local result containers for system and item
    private Map<String, Object> _computationReslutForSys = null;
    private Map<String, Object> _computationReslutForItem = null;

    // Common Scoped input data containers
    private List<String> _scopedSysRootPidsList = new ArrayList<String>();
    private List<String> _scopedItemRootPidsList = new ArrayList<String>();

    // UnScoped input data containers
    private List<String> _unScopedSysRootPidsList = new ArrayList<String>();
    private List<String> _unScopedItemRootPidsList = new ArrayList<String>();

    // given input data containers
    private List<String> _givenItemRootPidsList = null;
    private List<String> _givenSysRootPidsList = null;

    private String _engCfgFilter = null;
    private String _mfgCfgFilter = null;
    /**
     * -1 is passed to every expand call as the expand level.
     */
    private int _iExpandLevel = -1;
    private boolean _bIncludeScopedSubSys = true;
    private boolean _bAbsItemOccPathForScopedSubSys = true;

    // common results containers
    private List<String> _listScopeGoodSubSysPids;
    private List<String> _listScopeGoodItemSubAsslyPids;
    private List<String> _listScopeGoodItemSubAsslyOccPaths;
    private List<String> _listScopeGoodSubSysAggByPaths;
    private List<String> _listNonScopedSubSysPids;
    private List<String> _listScopeBrokenSysRefPids;

    /**
     * Constructor
     *
     * @param context the web service context
     */
    public MfgProcessBIComputation(WebServiceContext context)
    {
        _webServiceContext = context;
        _logContext = _webServiceContext.getLogContext();
        _mfgProcessUtil = new MfgProcessBIUtil(_webServiceContext);
        _phantomUtil = new PhantomNodeUtil(_webServiceContext);
        _isPhantomConfigured = _phantomUtil.isConfigured();
        // The global maps and lists are created once per instance, so repeated calls on the same
        // instance add to the results of earlier calls.
        _mapRootSysNItsExpandCache = new HashMap<String, MfgProcessNItemExpandCache>();
        _globalReturnReslutForSys = new HashMap<String, Object>();
        _globalReturnReslutForItem = new HashMap<String, Object>();
        _globalListNonScpdSubSysPids = new ArrayList<String>();
    }

    /**
     * Method computes the BI status of systems and items and returns
     * Service entry for computing SystemBIStatus NItemAssignementStatus
     * 
     * @param inputData
     * @return
     * @throws Exception
     */
    public Map<String, Object> getAllBIStatus(Map<String, Object> inputData) throws Exception
    {
        _logContext.println("getAllBIStatus M2");

        // All three entry points run the full computation. They differ only in which result maps
        // they return.
        computeBIStatus(inputData);

        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("SystemUpdateStatus", _globalReturnReslutForSys);
        inputMap.put("ItemAssignmentStatus", _globalReturnReslutForItem);

        return inputMap;
    }

    /**
     * Method computes the BI status of systems and returns
     * Service entry for computing SystemUpdateStatus
     * 
     * @param inputData
     * @return
     * @throws Exception
     */
    public Map<String, Object> getSystemUpdateStatus(Map<String, Object> inputData) throws Exception
    {
        _logContext.println("getSystemUpdateStatus M3");

        computeBIStatus(inputData);

        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("SystemUpdateStatus", _globalReturnReslutForSys);

        return inputMap;
    }

    /**
     * Method computes the BI status of items and
     * Service entry for computing ItemAssignmentStatus
     * 
     * @param inputData
     * @return
     * @throws Exception
     */
    public Map<String, Object> getItemAssignmentStatus(Map<String, Object> inputData) throws Exception
    {
        _logContext.println("getItemAssignmentStatus M4");

        computeBIStatus(inputData);

        Map<String, Object> inputMap = new HashMap<String, Object>();
        inputMap.put("ItemAssignmentStatus", _globalReturnReslutForItem);

        return inputMap;
    }

    /**
     * Method computes system and item's BI data
     * 
     * @param inputData
     * @throws Exception
     */
    private void computeBIStatus( Map < String, Object > inputData ) throws Exception
    {
        _logContext.println("getItemAssignmentStatus M5");

        // Read input data
        readInputData(inputData);

        // Validate Given root systems and Items
        validateGivenRoots();

        // Fill ExpandCache for ScopeGood Roots
        fillExpandCacheForScopeGoodRoots();

        // Compute ScopeGood systems and items
        for (int i = 0; i < _scopedSysRootPidsList.size(); i++)
        {
            String sysRootPid = _scopedSysRootPidsList.get(i);
            String itemRootPid = _scopedItemRootPidsList.get(i);

            // The scoped system and item root lists are parallel: index i of one pairs with index
            // i of the other, so both must always be added to and removed from together. Each root
            // is computed against its own expand cache, filled earlier in
            // fillExpandCacheForScopeGoodRoots.
            computeStatusForScopedParents(sysRootPid, itemRootPid, _mapRootSysNItsExpandCache.get(sysRootPid),
                    _scopedItemRootPidsList, sysRootPid, "", "");
        }

        // Compute Non ScopeGood systems and items
        computeStatusForUnScopedParents();

        _logContext.println("End ComputeBIStatus");
    }

    /**
     * Compute BI status for a ScopeGood root system, its children and, if requested,
     * its ScopeGood sub systems
     * 
     * @param sysPid
     * @param itemPid
     * @param expandCache
     * @param listRootItemPid
     * @param aggregatedByPath
     * @param itemOccPath
     * @param rootSysOccPath
     * @throws Exception
     */
    private void computeStatusForScopedParents(String sysPid, String itemPid, MfgProcessNItemExpandCache expandCache,
            List<String> listRootItemPid, String aggregatedByPath, String itemOccPath, String rootSysOccPath)
            throws Exception
    {
        _logContext.println("Start computeStatusForScopedParents");
        _logContext.println("computeStatusForScopedParents M1");

        try
        {
            // initialize result containers for processing root
            initializeContainers();

            _sysNItemExpandCache = expandCache;

            // ProcessLinks of the root
            ProcessLinks(new ArrayList<String>(Arrays.asList(sysPid)), LinkType.ScopeLink, listRootItemPid, true, "",
                    sysPid);

            _logContext.println("Start RecuriveProcessNextLevel");

            // occPaths are not used for ids when absolute occPaths are not requested
            if (!_bAbsItemOccPathForScopedSubSys)
            {
                itemOccPath = "";
                rootSysOccPath = "";
            }

            // Process children of the root
            computeStatusForChildren(sysPid, aggregatedByPath, itemOccPath, rootSysOccPath);

            _logContext.println("End RecuriveProcessNextLevel");

            // update intermediate and broken systems
            updateSystemStatusForIntermediateSystems();
            setNAStatusForBrokenSystems(_listScopeBrokenSysRefPids);

            // update the items which are not assigned
            updateConsumptionStatusForNotAssignedItems(itemPid, itemOccPath);

            // add status of current root to global result
            populateGlobalReturnResult();

            // process ScopeGood sub systems
            if (_bIncludeScopedSubSys && _listScopeGoodSubSysPids.size() > 0)
            {
                // The recursive call below runs initializeContainers, which replaces these fields
                // with new empty lists. The loop therefore works on copies taken before recursing,
                // and the four copies stay index-aligned.
                List<String> listSubSysPids = new ArrayList<String>(_listScopeGoodSubSysPids);
                List<String> listSubItemPids = new ArrayList<String>(_listScopeGoodItemSubAsslyPids);
                List<String> listSubItemOccPaths = new ArrayList<String>(_listScopeGoodItemSubAsslyOccPaths);
                List<String> listSubSysAggByPaths = new ArrayList<String>(_listScopeGoodSubSysAggByPaths);

                // Each ScopeGood sub system is computed as a root of its own, against its own sub
                // item and the shared expand cache. When absolute occPaths are off, the ids stay
                // empty.
                for (int i = 0; i < listSubSysPids.size(); i++)
                {
                    String subSysPid = listSubSysPids.get(i);
                    String subItemPid = listSubItemPids.get(i);
                    String subItemOccPath = "";
                    String subSysAggBy = "";
                    if (_bAbsItemOccPathForScopedSubSys)
                    {
                        subItemOccPath = listSubItemOccPaths.get(i);
                        subSysAggBy = listSubSysAggByPaths.get(i);
                    }

                    computeStatusForScopedParents(subSysPid, subItemPid, expandCache, listSubItemPids, subSysAggBy,
                            subItemOccPath, rootSysOccPath);
                }
            }
        }
        catch (Exception ex)
        {
            // A failure in one root, or in one sub root, is logged at DEBUG level and swallowed,
            // so the other roots are still computed.
            _logContext.println("Exception in computeStatusForScopedParents while processing rootSystemPID : " + sysPid,
                    XLogger.Level.DEBUG);
            _logContext.println(ExceptionUtil.getStackTrace(ex), XLogger.Level.DEBUG);
        }

        _logContext.println("End computeStatusForScopedParents");
    }

    /**
     * @param inputData
     */
    private void readInputData(Map<String, Object> inputData)
    {
        _logContext.println("readInputData M6");

        // GivenRootMfgItems
        _givenItemRootPidsList = new ArrayList<String>();
        // mbomIds and systemIds must be present and non-null lists. Each element is stored by its
        // string form.
        List<Object> listMfgPids = (List<Object>) (inputData.get("mbomIds"));
        for (Object mfgPid : listMfgPids)
        {
            _givenItemRootPidsList.add(mfgPid.toString());
        }

        // GivenRootSystems
        _givenSysRootPidsList = new ArrayList<String>();
        List<Object> listSysPids = (List<Object>) (inputData.get("systemIds"));
        for (Object sysPid : listSysPids)
        {
            _givenSysRootPidsList.add(sysPid.toString());
        }

        // Engineering Configuration Filter
        if (inputData.containsKey("engConfigFilter"))
        {
            _engCfgFilter = (String) inputData.get("engConfigFilter");
        }

        // Manufacturing Configuration Filter
        if (inputData.containsKey("mfgConfigFilter"))
        {
            _mfgCfgFilter = (String) inputData.get("mfgConfigFilter");
        }

        // Flag to decide whether to include ScopedSubAassemblies for computation or not
        if (inputData.containsKey("includeScopedSubAssemblies"))
        {
            // The flags are cast straight to Boolean. Absent keys keep the defaults, which are
            // true for both.
            _bIncludeScopedSubSys = (Boolean) inputData.get("includeScopedSubAssemblies");
        }

        // Flag to decide whether to use OccPath or last ID as result id for ScopedSubAssemblies or not
        if (inputData.containsKey("absPrdOccPathForScopedSubAssemblies"))
        {
            _bAbsItemOccPathForScopedSubSys = (Boolean) inputData.get("absPrdOccPathForScopedSubAssemblies");
        }
    }

    /**
     * Validate input RootPid is correct
     * 
     * @throws Exception
     */
    private void validateGivenRoots() throws Exception
    {
        // iterate through all given roots
        _logContext.println("validateGivenRoots M7");
        for (String sysPid : _givenSysRootPidsList)
        {
            try
            {
                // expand system and store data in cache
                _sysNItemExpandCache = addNewExpandCacheToGlobalMapWithRootSysInfo(sysPid);

                // get ItemRootPid which is associated
                String scopedRootItemPid = getRootScopedItemPID(sysPid, _givenItemRootPidsList);

                // if item is found then it is ScopedRoot
                if (UIUtil.isNotNullAndNotEmpty(scopedRootItemPid))
                {
                    _scopedSysRootPidsList.add(sysPid);
                    _scopedItemRootPidsList.add(scopedRootItemPid);
                }
            }
            catch (Exception ex)
            {
                _logContext.println("Exception in validateGivenRoots while validating rootSysPID : " + sysPid,
                        XLogger.Level.DEBUG);
                _logContext.println(ExceptionUtil.getStackTrace(ex), XLogger.Level.DEBUG);
            }
        }

        // remove validated roots from given roots
        _givenSysRootPidsList.removeAll(_scopedSysRootPidsList);
        _givenItemRootPidsList.removeAll(_scopedItemRootPidsList);

        // used to keep global UnScoped Roots, in case ScopedRoots are not same
        _unScopedSysRootPidsList.addAll(_givenSysRootPidsList);
        _unScopedItemRootPidsList.addAll(_givenItemRootPidsList);

        // The given lists are only staging lists. After this point the scoped and unscoped lists
        // are the only input the computation reads.
        _givenSysRootPidsList.clear();
        _givenItemRootPidsList.clear();
    }

    /**
     * Populate ExpandCache for ScoptedRoot information
     */
    private void fillExpandCacheForScopeGoodRoots() throws Exception
    {
        _logContext.println("fillExpandCacheForScopeGoodRoots M8");

        for (int i = 0; i < _scopedSysRootPidsList.size(); i++)
        {
            String sysPid = _scopedSysRootPidsList.get(i);
            String itemPid = _scopedItemRootPidsList.get(i);

            try
            {
                // Mark the ExpandCache for ScopedRoots
                _sysNItemExpandCache = _mapRootSysNItsExpandCache.get(sysPid);

                // expand mfg products and populate cache
                _sysNItemExpandCache.expandMfgItemDBModeNFillCache(itemPid, _iExpandLevel,
                        _engCfgFilter, _isPhantomConfigured);
                _logContext.println("WSContext customData for rootMfg: " + itemPid);

                // expand systemProducts and populate cache
                _sysNItemExpandCache.expandSystemDBModeNFillCache(sysPid, _iExpandLevel, _mfgCfgFilter, true, true, false);
                _logContext.println("WSContext customData for rootSys: " + sysPid);
            }
            catch (Exception ex)
            {
                _logContext.println("Exception in FillExpandCacheForScopeGoodRoots while processing rootSysPID : " + sysPid,
                        XLogger.Level.DEBUG);
                _logContext.println(ExceptionUtil.getStackTrace(ex), XLogger.Level.DEBUG);
            }
        }

        _logContext.println("End fillExpandCacheForScopeGoodRoots");
    }

    /**
     * Compute BI status for Non ScopeGood root Systems and Items
     * 
     * A) To compute BI - UnScopedRoots should not belong to Global UnProcessed Scoped Sub Systems list
     * B) Process link for given UnScopedRoots
     * C) Expand cache for given UnScopedRoots
     * Set SystemStatus for UnScopedRoots and fill output containers
     * 
     * @throws Exception
     */
    private void computeStatusForUnScopedParents() throws Exception
    {
        _logContext.println("computeStatusForUnScopedParents M9");

        // Get UnScoped roots which do not belong to ScopedSubSystemList. This is
        // a case where ScopedRootPid is not same as UnScopedRootPid.
        _unScopedSysRootPidsList.removeAll(_globalListNonScpdSubSysPids);
        _unScopedSysRootPidsList.removeAll(_globalReturnReslutForSys.keySet());

        // process system and item roots
        for (String sysPid : _unScopedSysRootPidsList)
        {
            // initialize result containers for processing root
            initializeContainers();

            _sysNItemExpandCache = _mapRootSysNItsExpandCache.get(sysPid);
            if (null == _sysNItemExpandCache)
            {
                // root information could not be read for this system
                continue;
            }

            // ProcessLinks
            ProcessLinks(new ArrayList<String>(Arrays.asList(sysPid)), LinkType.ScopeLink, _unScopedItemRootPidsList, true, "",
                    sysPid);

            // expand system and store data in cache
            _sysNItemExpandCache.expandSystemDBModeNFillCache(sysPid, _iExpandLevel, _mfgCfgFilter, false, false, false);

            // mark broken for the system and its parts
            setNAStatusForBrokenSystems(Arrays.asList(sysPid));

            // add status of current system to global result
            _globalReturnReslutForSys.putAll(_computationReslutForSys);
        }

        // process particular items
        for (String itemPid : _unScopedItemRootPidsList)
        {
            // initialize result containers for processing root
            initializeContainers();

            // mark the ExpandCache for non scope good root mfg items
            _sysNItemExpandCache = new MfgProcessNItemExpandCache(_webServiceContext, _bIncludeScopedSubSys);

            // expand mfg products and populate cache
            _sysNItemExpandCache.expandMfgItemDBModeNFillCache(itemPid, _iExpandLevel, _engCfgFilter, false);

            // mark broken for the mfg item and its parts
            setNAStatusForBrokenRootItem(itemPid);

            // add status of current mfg item to global result
            _globalReturnReslutForItem.putAll(_computationReslutForItem);
        }
    }

    /**
     * Add new expandCache to global map for given Root system Pid
     * 
     * @param sysPid
     * @throws Exception
     */
    private MfgProcessNItemExpandCache addNewExpandCacheToGlobalMapWithRootSysInfo(String sysPid) throws Exception
    {
        _logContext.println("addNewExpandCacheToGlobalMapWithRootSysInfo M10");

        // fill expand details associated with whole system
        MfgProcessNItemExpandCache itemExpandCache = new MfgProcessNItemExpandCache(_webServiceContext, _bIncludeScopedSubSys);
        itemExpandCache.fillCacheWithRootSystemInfo(sysPid);

        // add the expand cache to global map for processing
        _mapRootSysNItsExpandCache.put(sysPid, itemExpandCache);

        return itemExpandCache;
    }

    /**
     * @param sysPid
     * @return itemPid
     */
    private String getRootScopedItemPID(String sysPid, List<String> listItemRootPid) throws Exception
    {
        _logContext.println("getRootScopedItemPID M11");

        // Get LinkRelation of ScopeLink for the System root
        String scopedRootItemPid = null;
        LinkRelationInformation linkRel = _sysNItemExpandCache.getLinkInfo(sysPid);

        // to get Pointed occurence path of the item
        Boolean bPointedPathIsPartOfInputItemRoot = true;
        String pointedOccPath = NavBusUtil.getPointedOccPath(linkRel);
        if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
        {
            // check whether PointedPath is same as ItemRootPid, to make it as ScopedRoot
            if (!listItemRootPid.contains(pointedOccPath))
            {
                bPointedPathIsPartOfInputItemRoot = false;
            }
        }
        else
        {
            bPointedPathIsPartOfInputItemRoot = false;
        }

        // get status of given scoped link
        Boolean bIsSolved = true;
        List<Boolean> bIsSolvedList = linkRel.getStatusIsSolved();
        // A link with no solved-status entries is treated as solved.
        if (bIsSolvedList.size() > 0)
        {
            bIsSolved = bIsSolvedList.get(0);
        }

        // mark current root as scope good
        if (bIsSolved && bPointedPathIsPartOfInputItemRoot)
        {
            scopedRootItemPid = pointedOccPath;
        }
        else
        {
            // A root whose ScopeLink is unsolved, or whose pointed item is not among the given
            // item roots, returns null and stays unscoped.
            Boolean cacheForToBeCleared = false;
        }

        return scopedRootItemPid;
    }

    /**
     * initialize local systemStatus and ItemStatus containers
     */
    private void initializeContainers()
    {
        _logContext.println("initializeContainers M12");

        // initialize result containers
        _computationReslutForSys = new HashMap<String, Object>();
        _computationReslutForItem = new HashMap<String, Object>();

        // initialize common container
        _listScopeBrokenSysRefPids = new ArrayList<String>();
        _listScopeGoodSubSysPids = new ArrayList<String>();
        _listScopeGoodItemSubAsslyPids = new ArrayList<String>();
        _listScopeGoodItemSubAsslyOccPaths = new ArrayList<String>();
        _listScopeGoodSubSysAggByPaths = new ArrayList<String>();
        _listNonScopedSubSysPids = new ArrayList<String>();
    }

    /**
     * Compute BI status for given occurences and compute system and item status
     * 
     * @param listInstPids
     * @param link
     * @param listRootItemPid : Used for ScopedLink to check whether it belongs to input item root or not.
     * @param bSysRootLevel : used for flagging root link. We need special handling for Scoped root
     * @param occPathOfLink
     * @param aggregatedByPath
     * @return
     */
    private List<String> ProcessLinks(List<String> listInstPids, LinkType link, List<String> listRootItemPid,
            Boolean bSysRootLevel, String occPathOfLink, String aggregatedByPath)
    {
        _logContext.println("ProcessLinks M13");

        List<String> listLinkedInstPids = new ArrayList<String>();
        String linkTag = "SL";
        String loggedMessage = "";
        if (link == LinkType.ImplementLink)
        {
            linkTag = "IL";
        }

        // Process all the given Occurences
        for (int i = 0; i < listInstPids.size(); i++)
        {
            try
            {
                // Get instance details
                String occPath = listInstPids.get(i);
                String instPid = getInstPIDFromOccPath(occPath);
                String lID = _sysNItemExpandCache.getLID(instPid);
                LinkRelationInformation linkRel = _sysNItemExpandCache.getLinkInfo(instPid);

                // get pointedoccpath from linkrel
                String pointedOccPath = null;
                Boolean bPointedPathIsGood = true;
                // At root level the pointed item must be one of the given item roots. If the root
                // link has no pointed path at all, the occurrence is skipped and gets no result
                // here.
                if (bSysRootLevel)
                {
                    pointedOccPath = NavBusUtil.getPointedOccPath(linkRel);
                    // For root level links, PointedOccurenceShouldBelongToGivenItemScopedRoot
                    if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
                    {
                        if (!listRootItemPid.contains(pointedOccPath))
                        {
                            bPointedPathIsGood = false;
                        }
                    }
                    else
                    {
                        // pointed occurence is not present
                        continue;
                    }
                }
                else
                {
                    // Below root level a pointed path is good only when the pointed occurrence was
                    // fully loaded into the cache. A link with no pointed path counts as broken,
                    // and an occurrence with no link counts as good.
                    pointedOccPath = _sysNItemExpandCache.getPointedPath(instPid);
                    if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
                    {
                        // For non root links, Pointed Occurence needs to be
                        // fully loaded with Attributes & linkrels etc.,
                        bPointedPathIsGood = _sysNItemExpandCache.isPointedPathLoaded(instPid);
                    }
                    else if (linkRel != null)
                    {
                        bPointedPathIsGood = false;
                    }
                }

                // get candidatePaths from linkrel
                List<String> listCandidateOccPaths = new ArrayList<String>();
                if (bSysRootLevel)
                {
                    List<String> listOccPaths = NavBusUtil.getCandidateOccPaths(linkRel);
                    for (int j = 0; j < listOccPaths.size(); j++)
                    {
                        String candidateOccPath = listOccPaths.get(j);
                        // For root level links, CandidateOccurenceShouldBelongToGivenItemScopedRoot
                        if (listRootItemPid.contains(candidateOccPath) && !listCandidateOccPaths.contains(candidateOccPath))
                        {
                            listCandidateOccPaths.add(listOccPaths.get(j));
                        }
                    }
                }
                else
                {
                    listCandidateOccPaths = _sysNItemExpandCache.getCandidatePaths(instPid);
                    // A null candidate list from the cache is replaced by an empty one, so later
                    // size checks need no null test.
                    if (listCandidateOccPaths == null)
                    {
                        listCandidateOccPaths = new ArrayList<String>();
                    }
                }

                // get link relation status from linkRel.
                // Validate Exclusion: PointedOccurence Should be Present in given Scoped MfgItem Root, for Scoped Problems
                Boolean bIsSolved = true;
                Boolean bIsSynchronized = true;
                if (linkRel != null)
                {
                    List<Boolean> bIsSolvedList = linkRel.getStatusIsSolved();
                    if (bIsSolvedList.size() > 0)
                    {
                        bIsSolved = bIsSolvedList.get(0);
                    }

                    List<Boolean> bIsSynchronizedList = linkRel.getStatusIsSynchronized();
                    if (bIsSynchronizedList.size() > 0)
                    {
                        bIsSynchronized = bIsSynchronizedList.get(0);
                    }
                }

                // Only solved links with a good pointed path are returned as linked. An unsolved
                // link, or one with a bad pointed path, is treated as broken from here on.
                if (bIsSolved && bPointedPathIsGood)
                {
                    listLinkedInstPids.add(instPid);
                }
                else
                {
                    bIsSolved = false;
                }

                if (bIsSolved)
                {
                    loggedMessage = String.format("Processing  good  " + linkTag + "-%d: for (SysOpInstance, PointedOccPath): %s; %s",
                            i + 1, instPid, pointedOccPath);
                }
                else
                {
                    loggedMessage = String.format("Processing broken " + linkTag
                            + "-%d: for (SysOpInstance, CandidatePaths): %s; %s", i + 1, instPid, listCandidateOccPaths);
                }
                _logContext.println(loggedMessage);

                // get and update the system and item status
                Map<String, Object> mpOut = getSystemAndItemStatus(instPid, lID, pointedOccPath, listCandidateOccPaths, bIsSolved,
                        bIsSynchronized, link.getLinkType(), occPathOfLink, aggregatedByPath);
                if (null != mpOut)
                {
                    // occPath is used as key for result
                    appendComputationResult(mpOut, occPath);
                }
            }
            catch (Exception ex)
            {
                // An exception skips only this occurrence; the remaining occurrences are still
                // processed.
                _logContext.println("Exception caught while " + loggedMessage, XLogger.Level.DEBUG);
                _logContext.println(ExceptionUtil.getStackTrace(ex), XLogger.Level.DEBUG);
            }
        }

        return listLinkedInstPids;
    }

    /**
     * Mark broken systems and its subsystem as NotApplicable
     *
     * @param systemPids
     * @throws Exception
     */
    private void setNAStatusForBrokenSystems(List<String> systemPids) throws Exception
    {
        _logContext.println("setNAStatusForBrokenSystems M14");

        for (String sysId : systemPids)
        {
            // mark root sysId as NA if it is broken
            if (!_computationReslutForSys.containsKey(sysId))
            {
                setNAStatusForGivenItem(sysId, _computationReslutForSys, null );
            }

            // mark broken for the subItems, if no refrence System is found
            List<String> listOccPaths = _sysNItemExpandCache.getSystemChildInstPIDs(sysId, null, -1);

            for (int j = 0; j < listOccPaths.size(); j++)
            {
                String occPath = listOccPaths.get(j);
                String instPid = getInstPIDFromOccPath(occPath);

                // get sysPid and its refs
                String subsysId = _sysNItemExpandCache.getRefPID(instPid);

                // if global result is updated, then update non processed UnScoped systems list
                setNAStatusForGivenItem(instPid, _computationReslutForSys, _globalReturnReslutForSys);
                setNAStatusForGivenItem(subsysId, _computationReslutForSys, _globalReturnReslutForSys);
            }
        }
    }

    /**
     * Set NotApplicable status for broken root mfgItem and its subItems
     *
     * @param itemPid
     * @throws Exception
     */
    private void setNAStatusForBrokenRootItem(String itemPid) throws Exception
    {
        _logContext.println("setNAStatusForBrokenRootItem M15");

        // mark root item as broken
        setNAStatusForGivenItem(itemPid, _computationReslutForItem, null);

        // mark broken for the subItems
        List<String> occPaths = _sysNItemExpandCache.getMfgChildOccPaths(itemPid, null, -1);
        for (int i = 0; i < occPaths.size(); i++)
        {
            String childOccPath = occPaths.get(i);
            String instPid = getInstPIDFromOccPath(childOccPath);

            // get sysPid and its refs
            String subPid = _sysNItemExpandCache.getRefPID(instPid);

            // update globalstatus if it is not updated earlier
            setNAStatusForGivenItem(subPid, _computationReslutForItem, _globalReturnReslutForItem);
            setNAStatusForGivenItem(childOccPath, _computationReslutForItem, _globalReturnReslutForItem);
        }
    }

    /**
     * On sucessful Scope link, compute status for all the children of valid systems
     * 1. ProcessLinks of childrens
     * 2. RecursiveProcessSubSys
     * 
     * @param sysPid
     * @param aggregatedByPath
     * @param occPathOfLink
     * @param rootSysOccPath
     * @throws Exception
     */
    private void computeStatusForChildren(String sysPid, String aggregatedByPath, String occPathOfLink, String rootSysOccPath)
            throws Exception
    {
        _logContext.println("computeStatusForChildren M16");

        // Get InstancePIDs of the Level-1 Subsystems
        List<String> listSubSysOccPaths = _sysNItemExpandCache.getSystemChildInstPIDs(sysPid, rootSysOccPath, 1);
        if (listSubSysOccPaths == null || listSubSysOccPaths.size() <= 0)
        {
            // return if no children are found
            return;
        }

        // Get RefPID of the subsystems
        List<String> listSubSysPids = new ArrayList<String>();
        for (String childOccPath : listSubSysOccPaths)
        {
            String instPid = getInstPIDFromOccPath(childOccPath);
            String subSysPid = _sysNItemExpandCache.getRefPID(instPid);
            listSubSysPids.add(subSysPid);
        }

        // Process SL between subsystems and its implementation links
        List<String> processedSubRefPids = ProcessLinks(listSubSysPids, LinkType.ScopeLink, null, false, "", aggregatedByPath);
        ProcessLinks(listSubSysOccPaths, LinkType.ImplementLink, null, false, occPathOfLink, aggregatedByPath);

        // Process each subSystem
        for (int i = 0; i < listSubSysPids.size(); i++)
        {
            String subSysPid = listSubSysPids.get(i);
            String subSysOccPath = listSubSysOccPaths.get(i);
            String subInstPid = getInstPIDFromOccPath(subSysOccPath);

            // update occPath to find childs of subAssemblies in case of Scoped Sub Systems
            String occPath = getItemOccPathIfIntmdScopeExists(subSysPid, subInstPid, occPathOfLink);
            // Expand Child Items
            String subSysAggBy = aggregatedByPath + "," + subInstPid + "/" + _sysNItemExpandCache.getLID(subInstPid) + ","
                    + subSysPid;

            // Invalid subSysRefPID if scope link is broken
            if (!processedSubRefPids.contains(subSysPid))
            {
                _listScopeBrokenSysRefPids.add(subSysPid);
            }
            else
            {
                // check sub system children and scope existance for the subSysRefPID
                List<String> listChildSysOccPaths = _sysNItemExpandCache.getSystemChildInstPIDs(subSysPid, null, 1);
                String assoMfgItemPid = getAssociatedScopedItem(subSysPid);

                // A sub system counts as a ScopeGood sub root only when it has child systems and
                // its ScopeLink pointed to an item. Otherwise its children are processed inline
                // under the current root.
                if (listChildSysOccPaths.size() > 0 && UIUtil.isNotNullAndNotEmpty(assoMfgItemPid))
                {
                    // collect data for scoped sub systems and its sub items
                    _listScopeGoodSubSysPids.add(subSysPid);
                    _listScopeGoodItemSubAsslyPids.add(assoMfgItemPid);
                    _listScopeGoodItemSubAsslyOccPaths.add(occPath);
                    _listScopeGoodSubSysAggByPaths.add(subSysAggBy);

                    if (!_mapRootSysNItsExpandCache.containsKey(subSysPid))
                    {
                        // update the cache, in case missed in the InputData
                        addNewExpandCacheToGlobalMapWithRootSysInfo(subSysPid);
                    }
                }
                else
                {
                    // Process the subsystem and its successor items
                    computeStatusForChildren(subSysPid, subSysAggBy, occPath, subSysOccPath);
                }
            }
        }
    }

    /***
     * Method marks BI status for intermediate systems
     * 
     * Systems can be marked as below status
     * a) IntermediateGood {If any of its child is having status other than NA}
     * b) IntermediateChildrenNotUptoDate {If any of its child is Broken}
     * c) NA {If all of its child is NA}
     *
     */
    private void updateSystemStatusForIntermediateSystems() throws Exception
    {
        _logContext.println("updateSystemStatusForIntermediateSystems M17");

        // Iterative process, update parent IntermediateSystems status based on its sub systems stuses
        boolean bStatusUpdated = true;
        while (bStatusUpdated)
        {
            bStatusUpdated = false;
            _logContext.println("Start updateSystemStatusForIntermediateSystems");

            // Only values of existing keys are replaced during this loop, so the key set is
            // iterated without any structural change.
            for (String sysPid : _computationReslutForSys.keySet())
            {
                // Get the system status
                Map<String, Object> mpSysStatus = getJsonObjectToMap(_computationReslutForSys.get(sysPid));
                if (null == mpSysStatus)
                {
                    continue;
                }
                String strSysStatus = mpSysStatus.get("status").toString();

                // Skip if Non IntermediateSystems
                if (mpSysStatus.containsKey("isRef")
                        || MfgProcessBIConstants.SystemStatus.IntermediateGood.name() != strSysStatus)
                {
                    continue;
                }

                // get children of the systems
                String subSysPid = _sysNItemExpandCache.getRefPID(sysPid);
                List<String> children = _sysNItemExpandCache.getSystemChildInstPIDs(subSysPid, null, 1);

                // compute and update parent System status
                if (isAllChildrenStatusNA(children))
                {
                    // Update NA when all children are NA
                    mpSysStatus.put("status", MfgProcessBIConstants.SystemStatus.NotApplicable.name());
                    _computationReslutForSys.put(sysPid, mpSysStatus);
                    bStatusUpdated = true;
                }
                else if (isAnyChildBrokenOrNA(children))
                {
                    // Update IntermediateChildrenNotUptoDate only when any children are broken or NA
                    mpSysStatus.put("status", MfgProcessBIConstants.SystemStatus.IntermediateChildrenNotUptoDate.name());
                    _computationReslutForSys.put(sysPid, mpSysStatus);
                    bStatusUpdated = true;
                }

                // Each intermediate system reconsidered here is recorded, so it is later excluded
                // from the unscoped roots.
                _listNonScopedSubSysPids.add(subSysPid);
            }

            _logContext.println("End updateSystemStatusForIntermediateSystems");
        }
    }

    /**
     * Method to Update NAStatus for NotAssigned items
     * Template and Folder scenarios need to be handled
     * 
     * @param rootItemPid
     * @param rootItemOccPath
     * @throws Exception
     */
    private void updateConsumptionStatusForNotAssignedItems(String rootItemPid, String rootItemOccPath) throws Exception
    {
        _logContext.println("updateConsumptionStatusForNotAssignedItems M18");

        // get the UnBroken items from results
        ArrayList<String> listUnBrokenItemOccPaths = new ArrayList<String>();
        List<String> listNonProcessedItemOccPaths = new ArrayList<String>();
        // Unbroken paths are the item results below the root that are neither isRef nor isBroken.
        // All other child paths are passed on as not processed.
        getUnBrokenItemOccPaths(rootItemPid, rootItemOccPath, listUnBrokenItemOccPaths);

        // get all item occPaths below the root and keep the non processed ones
        getChildOccPathsIncludeScopeChildrenExcludeScopeSystems(rootItemPid, rootItemOccPath, listNonProcessedItemOccPaths);
        // removeAll drops processed paths, so each occPath ends up in at most one of the two
        // lists.
        listNonProcessedItemOccPaths.removeAll(listUnBrokenItemOccPaths);

        // mark not applicable for the remaining items with non processed occurences
        updateConsumptionStatusForNotAssignedItems(listUnBrokenItemOccPaths, listNonProcessedItemOccPaths);

        _logContext.println("End updateConsumptionStatusForNotAssignedItems-RootPID");
    }

    /**
     * populate global container with local computation
     */
    private void populateGlobalReturnResult()
    {
        _logContext.println("populateGlobalReturnResult M19");

        // add system status to global result
        _globalReturnReslutForSys.putAll(_computationReslutForSys);

        // add item status to global result
        _globalReturnReslutForItem.putAll(_computationReslutForItem);

        // add non scoped subsystems to global containers
        _globalListNonScpdSubSysPids.addAll(_listNonScopedSubSysPids);
    }

    /**
     * get system and item status output
     * 
     * @param instPid
     * @param lID
     * @param pointedOccPath
     * @param candidateOccPaths
     * @param bIsSolved
     * @param bIsSynchronized
     * @param linkType
     * @param occPathOfLink
     * @param aggregatedByPath
     * @throws Exception
     */
    private Map<String, Object> getSystemAndItemStatus(String instPid, String lID, String pointedOccPath,
            List<String> candidateOccPaths, Boolean bIsSolved, Boolean bIsSynchronized, int linkType, String occPathOfLink,
            String aggregatedByPath) throws Exception
    {
        _logContext.println("getSystemAndItemStatus M20");

        // containers for system and its item BI status
        Map<String, Object> mpProcess = new HashMap<String, Object>();
        Map<String, Object> mpItem = new HashMap<String, Object>();

        // BIStatus Enumerations
        MfgProcessBIConstants.SystemStatus systemStatus = MfgProcessBIConstants.SystemStatus.NotApplicable;
        MfgProcessBIConstants.ItemStatus itemStatus = MfgProcessBIConstants.ItemStatus.NotAssignable;

        if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
        {
            mpProcess.put("pointedPaths", pointedOccPath);

            if (bIsSolved)
            {
                String implementedOccPath = pointedOccPath;
                // The occPath of an ImplementLink is qualified by the scoped parent's item
                // occPath. Parent "P1,P2" with pointed "X" gives "P1,P2,X". A ScopeLink, or an
                // empty parent path, keeps the pointed path as it is.
                if ((LinkType.ImplementLink.getLinkType() == linkType) && !occPathOfLink.isEmpty())
                {
                    implementedOccPath = occPathOfLink + "," + pointedOccPath;
                }
                mpItem.put("implementedOccPath", implementedOccPath);
            }
        }
        // candidatePaths is added only when there is at least one candidate, so its absence means
        // the list was empty.
        if (0 < candidateOccPaths.size())
        {
            mpProcess.put("candidatePaths", candidateOccPaths);
        }

        // Implement link
        if (LinkType.ImplementLink.getLinkType() == linkType)
        {
            String sysPid = _sysNItemExpandCache.getRefPID(instPid);
            // The system status is looked up by the reference PID. A non-null entry means a
            // ScopeLink result exists for that system, and that decides between the WithScope and
            // plain variants below.
            Map<String, Object> mpSysStatus = (Map<String, Object>) _computationReslutForSys.get(sysPid);

            // container flag to hold solved or unsovled link detail
            if (!bIsSolved)
            {
                itemStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;

                // items aggregated by name will be used for computation
                mpProcess.put("isInstanceOf", sysPid);
                mpProcess.put("aggregatedByPath", aggregatedByPath); // occPath used in format "instPID/lID,RefPID"
                mpProcess.put("instanceLID", lID);

                // get the broken link status
                if (0 < candidateOccPaths.size())
                {
                    String candidateOccPath = candidateOccPaths.get(0);
                    String candidateInstPid = getInstPIDFromOccPath(candidateOccPath);
                    String candidateItemPid = _sysNItemExpandCache.getRefPID(candidateInstPid);
                    mpProcess.put("candidateItem", candidateItemPid);

                    List<String> scopedMfgItems = _sysNItemExpandCache.getScopedMfgItemPIDs(candidateItemPid);
                    if (0 < scopedMfgItems.size())
                    {
                        // When the system itself is among the scoped items of the candidate, the
                        // list is reduced to that single entry.
                        if (scopedMfgItems.contains(sysPid))
                        {
                            scopedMfgItems.clear();
                            scopedMfgItems.add(sysPid);
                        }

                        mpProcess.put("candidateScopedMfgItem", scopedMfgItems);
                    }

                    // find average systemStatus,for the broken item link
                    String pointedSysPid = null;
                    if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
                    {
                        String pointedInstPid = getInstPIDFromOccPath(pointedOccPath);
                        pointedSysPid = _sysNItemExpandCache.getRefPID(pointedInstPid);
                    }

                    // Without a scope result for the system, the reroute status is computed from
                    // the pointed system and the candidate item only. With one, the lIDs are also
                    // supplied, and the pointed path of the scope result stands in when the link
                    // has no pointed path.
                    if (null == mpSysStatus)
                    {
                        systemStatus = _mfgProcessUtil.getRerouteStatusOfIL(pointedSysPid, candidateItemPid);
                    }
                    else
                    {
                        // Update using pointedPid info when aggregatedby pid info is not provided.
                        if (UIUtil.isNullOrEmpty(pointedSysPid))
                        {
                            pointedSysPid = (String) mpSysStatus.get("pointedPaths");
                        }

                        String pointedSysLID = _sysNItemExpandCache.getLID(pointedSysPid);
                        String itemLID = _sysNItemExpandCache.getLID(candidateItemPid);
                        systemStatus = _mfgProcessUtil.getRerouteStatusOfILwithSL(pointedSysPid, pointedSysLID, candidateItemPid,
                                itemLID);
                    }
                }
                else
                {
                    // A broken ImplementLink with no candidate occurrence at all gets this status.
                    systemStatus = MfgProcessBIConstants.SystemStatus.ImplNoCandItemOccurence;
                }

                // item and system is broken
                mpProcess.put("isBroken", true);
                mpItem.put("isBroken", true);
            }
            else if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
            {
                if (null != mpSysStatus)
                {
                    // Update Good BI System if pointed item has corresponding ScopedGood system
                    systemStatus = MfgProcessBIConstants.SystemStatus.ImplGoodWithGoodScope;
                }
                else
                {
                    // Update Good BI System If pointed item has no corresponding ScopedGood system
                    systemStatus = MfgProcessBIConstants.SystemStatus.ImplGood;
                }
                itemStatus = MfgProcessBIConstants.ItemStatus.AssignedDirectly;
            }
            else
            {
                // in case of no pointedItemOccurence, it needs to check for sub systems existance
                List<String> listChildSysOcc = _sysNItemExpandCache.getSystemChildInstPIDs(sysPid, null, 1);
                if (0 == listChildSysOcc.size())
                {
                    // Update NA for SubSystem when there is no childSystem
                    systemStatus = MfgProcessBIConstants.SystemStatus.NotApplicable;
                }
                else
                {
                    // Update IG SubSystem when there are one or more childSystem
                    systemStatus = MfgProcessBIConstants.SystemStatus.IntermediateGood;
                }

                // item marked as not assigned
                itemStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;
            }

            mpProcess.put("status", systemStatus.name());
            mpItem.put("status", itemStatus.name());
        }
        else // Scope link
        {
            // find the item type for assigning isAssembly data
            String itemType = _sysNItemExpandCache.getType(instPid);
            // isAssembly is set for non-leaf process types, except on the scoped roots themselves.
            if (!(TypesUtil.isGivenTypeBelongingToProcessLeafTypes(_webServiceContext, itemType))
                    && !_scopedSysRootPidsList.contains(instPid) // not required for ScopedRoots
            )
            {
                mpProcess.put("isAssembly", true);// to get BI status for current assembly
            }

            if (!bIsSolved)
            {
                itemStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;

                if (0 < candidateOccPaths.size())
                {
                    String pointedOccPath1 = pointedOccPath;
                    String candiateOccPath = candidateOccPaths.get(0);
                    String pointedLID = _sysNItemExpandCache.getLID(pointedOccPath1);
                    String candidateLID = _sysNItemExpandCache.getLID(candiateOccPath);

                    systemStatus = _mfgProcessUtil.getRerouteStatusOfSL(pointedOccPath1, pointedLID, candiateOccPath,
                            candidateLID);
                }
                else
                {
                    systemStatus = MfgProcessBIConstants.SystemStatus.ScopeNoCorrespondingItemOccurence;
                }

                // item and system is broken
                mpProcess.put("isBroken", true);
                mpItem.put("isBroken", true);
            }
            else if (UIUtil.isNotNullAndNotEmpty(pointedOccPath))
            {
                systemStatus = MfgProcessBIConstants.SystemStatus.ScopeGood;
                itemStatus = MfgProcessBIConstants.ItemStatus.AssociatedWithScope;
            }
            else
            {
                // A solved ScopeLink with no pointed path produces no result. The caller then adds
                // nothing for that occurrence.
                return null;
            }

            // Set SubSystem under scoped
            mpProcess.put("isRef", true);
            mpProcess.put("status", systemStatus.name());
            mpItem.put("status", itemStatus.name());

            // Set Item to Scoped AssyItem
            mpItem.put("isRef", true);
        }

        Map<String, Object> mpOut = new HashMap<String, Object>();
        mpOut.put("mfgProcessOutput", mpProcess);
        mpOut.put("mfgItemOutput", mpItem);

        return mpOut;
    }

    /**
     * append computation results to conatiners
     * 
     * @param mpOut
     * @param occPath
     * @throws Exception
     */
    private void appendComputationResult(Map<String, Object> mpOut, String occPath) throws Exception
    {
        _logContext.println("appendComputationResult M21");

        // append processSystem output
        Map<String, Object> mpProcess = getJsonObjectToMap(mpOut.get("mfgProcessOutput"));
        if (null != mpProcess)
        {
            _computationReslutForSys.put(occPath, mpProcess);
        }

        // append item BI output
        Map<String, Object> mpItem = getJsonObjectToMap(mpOut.get("mfgItemOutput"));
        if (null == mpItem)
        {
            return;
        }

        // add item result keyed by the implemented occPath
        if (mpItem.containsKey("implementedOccPath"))
        {
            String implementedOccPath = mpItem.get("implementedOccPath").toString();
            mpItem.remove("implementedOccPath");

            // multiple impl occPaths for single item, needs to be populated in list
            List<String> implOccPaths = new ArrayList<String>();
            implOccPaths.add(occPath);

            mpItem.put("implementingPIDs", implOccPaths);
            // The first implementer of an item occPath stores its result as it is. Any later
            // implementer replaces the entry with a copy that holds all implementing occPaths and
            // the status AssignedMoreThanOnce. For example, two implementers "S1" and "S2" give
            // ["S1","S2"].
            if (!_computationReslutForItem.containsKey(implementedOccPath))
            {
                _computationReslutForItem.put(implementedOccPath, mpItem);
            }
            else
            {
                // occurence implementing multiple occurences.
                Map<String, Object> mpItemOutput = getJsonObjectToMap(_computationReslutForItem.get(implementedOccPath));
                if (null != mpItemOutput)
                {
                    if (mpItemOutput.containsKey("implementingPIDs"))
                    {
                        List<Object> listImplOccPaths = getJsonObjectToList(mpItemOutput.get("implementingPIDs"));
                        if (null != listImplOccPaths)
                        {
                            listImplOccPaths.add(occPath);
                            mpItem.put("implementingPIDs", listImplOccPaths);

                            String strStatus = MfgProcessBIConstants.ItemStatus.AssignedMoreThanOnce.name();
                            mpItem.put("status", strStatus);

                            _computationReslutForItem.put(implementedOccPath, mpItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * updates system or item BI status to NotApplicable if given key is not available in global result container
     * 
     * @param keyPid
     * @param resultMap
     * @param globalMap
     */
    private void setNAStatusForGivenItem(String keyPid, Map<String, Object> resultMap, Map<String, Object> globalMap)
    {
        _logContext.println("setNAStatusForGivenItem M22");

        // mark broken for the subItems, if no refrence System is found from global map
        int broken = 1;
        if (null != globalMap)
        {
            // if given keyPid is available in global result, then data is already processed
            if (globalMap.containsKey(keyPid))
            {
                broken = 0;
            }
        }

        if (broken != 0)
        {
            // subItem is not yet processed, so update it.
            Map<String, Object> mpSysStatus = new HashMap<String, Object>();
            mpSysStatus.put("status", MfgProcessBIConstants.SystemStatus.NotApplicable.name());
            // This overwrites any local result already stored under the key.
            resultMap.put(keyPid, mpSysStatus);
        }
    }

    /**
     * get instance pid from occpath
     * 
     * @param occPath
     * @return
     */
    private String getInstPIDFromOccPath(String occPath)
    {
        _logContext.println("getInstPIDFromOccPath M23");

        String instPid = "";
        // Returns the last comma-separated segment of the path: "p1,p2,p3" gives "p3", "p1" gives
        // "p1", and a null or empty path gives "".
        if (UIUtil.isNotNullAndNotEmpty(occPath))
        {
            String[] all = occPath.split(",");
            instPid = all[all.length - 1];
        }

        return instPid;
    }

    /**
     * it gets ItemOccPath to update result if RefPID has Intermediate Scope Assembly
     * This update is required to generate ID's with correct occPath
     * 
     * @param refPid
     * @param instPid
     * @param parentItemOccPath
     * @throws Exception
     */
    private String getItemOccPathIfIntmdScopeExists(String refPid, String instPid, String parentItemOccPath) throws Exception
    {
        _logContext.println("getItemOccPathIfIntmdScopeExists M24");

        String itemOccPath = parentItemOccPath;
        // Check whether both of them are same to construct ID
        String assoMfgPid = getAssociatedScopedItem(refPid);
        // Without a ScopeGood scope result for the reference, the parent's item occPath is used
        // unchanged.
        if (UIUtil.isNullOrEmpty(assoMfgPid))
        {
            return itemOccPath;
        }

        // in case of different OccPath associated with two different
        // SubSystems under same Root, same RefPid : multi occurence of same Item
        // Update the occPath associated with given instance in case of Scoped Sub system
        String assoMfgInstOccPathForSys = getAssociatedScopedItemInstanceOccPath(instPid);
        // A good implementation occPath for this instance is appended to the parent path, for
        // example "P1" plus "X" gives "P1,X". Otherwise the occPath is taken from the cache for
        // the associated item.
        if (!assoMfgInstOccPathForSys.isEmpty())
        {
            // single occpath
            itemOccPath = parentItemOccPath.isEmpty() ? assoMfgInstOccPathForSys
                    : parentItemOccPath + "," + assoMfgInstOccPathForSys;
        }
        else
        {
            itemOccPath = _sysNItemExpandCache.getMfgOccPath(assoMfgPid);
        }

        return itemOccPath;
    }

    /**
     * get associated scoped item for given system
     * 
     * @param refPid
     * @return
     */
    private String getAssociatedScopedItem(String refPid)
    {
        _logContext.println("getAssociatedScopedItem M25");

        String scopeMfgPid = "";
        // Get associated item for Scope Good Mfg Item
        Map<String, Object> mpSysStatus = getMapFromSystemComputationResult(refPid);
        if (null != mpSysStatus)
        {
            // get BIStatus of current Item
            String sysStatus = mpSysStatus.get("status").toString();
            // Only a ScopeGood result yields an associated item; any other status gives "".
            if (MfgProcessBIConstants.SystemStatus.ScopeGood.name() == sysStatus)
            {
                scopeMfgPid = mpSysStatus.get("pointedPaths").toString();
            }
        }

        return scopeMfgPid;
    }

    /**
     * returns given value as map, or null if it is not a map
     * 
     * @param value
     * @return
     */
    private Map<String, Object> getJsonObjectToMap(Object value)
    {
        _logContext.println("getJsonObjectToMap M26");

        Map<String, Object> mayBeMap = null;
        if (value instanceof Map)
        {
            mayBeMap = (Map<String, Object>) value;
        }

        return mayBeMap;
    }

    /**
     * iterates through given list and returns true if any one is broken or has NA status
     *
     * @param listSysPids
     * @return
     */
    private boolean isAnyChildBrokenOrNA(List<String> listSysPids) throws Exception
    {
        _logContext.println("isAnyChildBrokenOrNA M27");

        for (int i = 0; i < listSysPids.size(); i++)
        {
            // Get Sub Pid
            String subPid = listSysPids.get(i);

            // Check whether sub system is Ok or not
            if (_computationReslutForSys.containsKey(subPid))
            {
                // get system status from global
                Map<String, Object> mpSysStatus = getJsonObjectToMap(_computationReslutForSys.get(subPid));
                // The isBroken flag decides this before the status is read.
                if (null != mpSysStatus && mpSysStatus.containsKey("isBroken"))
                {
                    return true;
                }

                String status = (String) mpSysStatus.get("status");
                if (MfgProcessBIConstants.SystemStatus.NotApplicable.name().equalsIgnoreCase(status))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * iterates through given list and returns true if all of them have NA status
     *
     * @param listSysPids
     * @return
     */
    private boolean isAllChildrenStatusNA(List<String> listSysPids) throws Exception
    {
        _logContext.println("isAllChildrenStatusNA M28");

        boolean bSuccess = true;
        for (int i = 0; i < listSysPids.size(); i++)
        {
            // Get Sub Pid
            String subPid = listSysPids.get(i);

            // Check whether sub system is Ok or not
            if (_computationReslutForSys.containsKey(subPid))
            {
                // get system status from global
                Map<String, Object> mpSysStatus = getJsonObjectToMap(_computationReslutForSys.get(subPid));
                if (null != mpSysStatus)
                {
                    // get the status of the system as string
                    if (mpSysStatus.containsKey("status"))
                    {
                        String status = (String) mpSysStatus.get("status");
                        if (!MfgProcessBIConstants.SystemStatus.NotApplicable.name().equalsIgnoreCase(status))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        return bSuccess;
    }

    /**
     * recursively get non processed occurences
     */
    private void getChildOccPathsIncludeScopeChildrenExcludeScopeSystems(String parentPid, String ParentOccPath,
            List<String> listOccPaths) throws Exception
    {
        _logContext.println("getChildOccPathsIncludeScopeChildrenExcludeScopeSystems M29");

        // EXpand next level
        List<String> listMfgOccPaths = _sysNItemExpandCache.getMfgChildOccPaths(parentPid, ParentOccPath, 1);
        // Check whether no children are found
        if (listMfgOccPaths == null || listMfgOccPaths.size() <= 0)
        {
            return; // return if no children are found
        }

        // collect MfgItems which not processed for TemperedStatus
        List<String> listInstPids = new ArrayList<String>();
        List<String> listMfgOccPaths1 = new ArrayList<String>();

        for (int i = 0; i < listMfgOccPaths.size(); i++)
        {
            // Get Child InstancePIDs
            String childOccPath = listMfgOccPaths.get(i);
            listOccPaths.add(childOccPath);

            // Get Sub Pid
            String instPid = getInstPIDFromOccPath(childOccPath);
            String subPid = _sysNItemExpandCache.getRefPID(instPid);

            // A child whose reference is a ScopeGood sub assembly is still listed, but it is not
            // descended, because its contents belong to that sub root.
            if (!_listScopeGoodItemSubAsslyPids.contains(subPid))
            {
                // if RefPid is part of ScopedSubAssembly, then AssignedIndirectly will be always IA
                listInstPids.add(subPid);
                listMfgOccPaths1.add(childOccPath);
            }
        }

        // update the child
        for (int i = 0; i < listInstPids.size(); i++)
        {
            getChildOccPathsIncludeScopeChildrenExcludeScopeSystems(listInstPids.get(i), listMfgOccPaths1.get(i), listOccPaths);
        }

        return;
    }

    /**
     * collect BIStatus from Global containers. Do not process ScopedSystems
     * and it's subParts , if container is not present.
     * 
     * @param parentPid
     * @param parentOccPath
     * @param listUnBrokenOccPaths
     * @throws Exception
     */
    private void getUnBrokenItemOccPaths(String parentPid, String parentOccPath, List<String> listUnBrokenOccPaths)
            throws Exception
    {
        _logContext.println("getUnBrokenItemOccPaths M30");

        // EXpand next level
        List<String> listMfgOccPaths = _sysNItemExpandCache.getMfgChildOccPaths(parentPid, parentOccPath, 1);
        // Check whether no children are found
        if (listMfgOccPaths == null || listMfgOccPaths.size() <= 0)
        {
            return; // return if no children are found
        }

        // collect MfgItems which not processed for AssignedIndirectly
        List<String> listInstPids = new ArrayList<String>();
        List<String> listOccPaths = new ArrayList<String>();
        for (int i = 0; i < listMfgOccPaths.size(); i++)
        {
            // Get Child InstancePIDs
            String childOccPath = listMfgOccPaths.get(i);

            // Get Sub Pid
            String instPid = getInstPIDFromOccPath(childOccPath);
            String refPid = _sysNItemExpandCache.getRefPID(instPid);

            // Children of ScopeGood sub assemblies are neither collected nor descended here.
            if (!_listScopeGoodItemSubAsslyPids.contains(refPid))
            {
                // if RefPid is part of ScopedSubAssembly, then AssignedIndirectly will be always IA
                listInstPids.add(refPid);
                listOccPaths.add(childOccPath);

                // add the occpath to the list, if it is not marked as broken/refernce
                if (_computationReslutForItem.keySet().contains(childOccPath))
                {
                    Map<String, Object> mpItemStatus = getJsonObjectToMap(_computationReslutForItem.get(childOccPath));
                    if (!mpItemStatus.containsKey("isRef") && !mpItemStatus.containsKey("isBroken"))
                    {
                        listUnBrokenOccPaths.add(childOccPath);
                    }
                }
            }
        }

        // update the child
        for (int i = 0; i < listInstPids.size(); i++)
        {
            getUnBrokenItemOccPaths(listInstPids.get(i), listOccPaths.get(i), listUnBrokenOccPaths);
        }

        return;
    }

    /**
     * Updates NAStatus for given sub occurence path if the parent is assigned
     * indirectly or associated with scoped item
     * Else it get the item status from its childs.
     * If Non of the child is assigned marked parent as NotAssigned else PartiallyAssigned
     * 
     * @param assignedOccPaths
     * @param notAssignedOccPaths
     * @throws Exception
     */
    private void updateConsumptionStatusForNotAssignedItems(List<String> assignedOccPaths, List<String> notAssignedOccPaths)
            throws Exception
    {
        _logContext.println("updateConsumptionStatusForNotAssignedItems M31");

        // container for visited paths to optimise the processing.
        List<String> visitedPaths = new ArrayList<String>();
        Map<String, Object> notAssignedChildRefAndOccPath = new HashMap<String, Object>();

        // if current parent is assigned, then set UAS for its non assigned children
        for (String parentOccPath : assignedOccPaths)
        {
            // Assigned paths already visited are skipped, so duplicates in the input are processed
            // once.
            if (isOccPathAlreadyVisited(parentOccPath, visitedPaths))
            {
                continue;
            }
            visitedPaths.add(parentOccPath);

            String parentRefPid = getInstPIDFromOccPath(parentOccPath);

            // Only directly assigned parents, or those assigned more than once, pass
            // AssignedIndirectly down, and only when none of their children are assigned.
            if (isItemAssignedDirectly(parentOccPath))
            {
                Map<String, Object> notAssignedChildOccPaths = new HashMap<String, Object>();
                ChildItemsStatus childItemsStatus = getAllChildrensItemStatus(parentOccPath, parentRefPid,
                        notAssignedChildOccPaths);

                // Update child with UAS if allChildren status is NA
                if (ChildItemsStatus.NoneAssigned == childItemsStatus)
                {
                    MfgProcessBIConstants.ItemStatus itemStatus = MfgProcessBIConstants.ItemStatus.AssignedIndirectly;
                    for (String childPath : notAssignedChildOccPaths.keySet())
                    {
                        // add new occPath to container if not already visited
                        if (!visitedPaths.contains(childPath))
                        {
                            visitedPaths.add(childPath.toString());
                            addNewItemSystemStatus(notAssignedChildRefAndOccPath, childPath.toString(), itemStatus);
                        }
                    }
                }
            }
        }
        // populate results from containers to global result
        for (String occPath : notAssignedChildRefAndOccPath.keySet())
        {
            Map<String, Object> mpNA = getJsonObjectToMap(notAssignedChildRefAndOccPath.get(occPath));
            // Statuses computed in the first pass never overwrite an existing item result.
            if (!_computationReslutForItem.containsKey(occPath))
            {
                _computationReslutForItem.put(occPath, mpNA);
            }
        }

        // find status of parent items recursively ##
        List<String> listAllPaths = new ArrayList<String>(assignedOccPaths);
        listAllPaths.addAll(notAssignedOccPaths);
        // ancestor paths whose status is computed in this block
        List<String> computedParentPaths = new ArrayList<String>();

        for (String occPath : listAllPaths)
        {
            String[] occPathParts = occPath.split(",");
            if (null == occPathParts || occPathParts.length == 0)
            {
                continue;
            }

            // This check again required here to handle consumption scenario
            // when item is assigned to multiple SubParts

            // loops recursively to reach root level and get each current part status
            // from its sub vpart status.
            for (int i = occPathParts.length; i > 0; i--)
            {
                String parentOccPath = "";
                // Builds every prefix of the occurrence path, longest first. For "a,b,c" the outer
                // loop yields "a,b,c", then "a,b", then "a", so each ancestor's status is worked
                // out after its descendants on the same path.
                for (int j = 0; j < i; j++)
                {
                    parentOccPath = parentOccPath.isEmpty() ? occPathParts[j] : parentOccPath + "," + occPathParts[j];
                }
                // The last segment of the current prefix is used as the item PID for the phantom
                // check and for the child expansion. For prefix "a,b" that is "b".
                String parentItemPid = occPathParts[i - 1].toString();

                // Each path is visited once across all input paths, except an ancestor computed in
                // this block: a later input that shares the ancestor "a,b" computes it again.
                boolean bRecompute = computedParentPaths.contains(parentOccPath);
                if (!bRecompute && isOccPathAlreadyVisited(parentOccPath, visitedPaths))
                {
                    continue;
                }
                visitedPaths.add(parentOccPath);

                // Do not update the status if the item is already updated earlier block
                if (_globalReturnReslutForItem.containsKey(parentOccPath))
                {
                    continue;
                }

                if (bRecompute)
                {
                    _computationReslutForItem.remove(parentOccPath);
                }
                else if (!_computationReslutForItem.containsKey(parentOccPath))
                {
                    computedParentPaths.add(parentOccPath);
                }

                // A phantom item is NotAssignable whatever the state of its children.
                if (isItemPhantomNode(parentItemPid))
                {
                    // for phantom item status is NA
                    MfgProcessBIConstants.ItemStatus itemStatus = MfgProcessBIConstants.ItemStatus.NotAssignable;
                    addNewItemSystemStatus(_computationReslutForItem, parentOccPath, itemStatus);
                }
                else
                {
                    // get the status of the all children of the given parent
                    Map<String, Object> notAssignedChildOccPaths = new HashMap<String, Object>();
                    ChildItemsStatus childItemsStatus = getAllChildrensItemStatus(parentOccPath, parentItemPid,
                            notAssignedChildOccPaths);

                    // find the parent status with given child status
                    MfgProcessBIConstants.ItemStatus parentItemStatus = getParentItemStatus(childItemsStatus);

                    // add the UAS for the parent item with occPath
                    addNewItemSystemStatus(_computationReslutForItem, parentOccPath, parentItemStatus);
                }
            }
        }

        // Set NAStatus for the items which are having corresponding InsProduct.
        notAssignedOccPaths.removeAll(visitedPaths);
        updateNAStatusForRemainingUnAssignedItems(notAssignedOccPaths);

        _logContext.println("End updateConsumptionStatusForNotAssignedItems-OccPaths");
        return;
    }

    /**
     * get the Arraylist of objects
     * 
     * @param value is ObjectArrayList
     * @return array
     */
    private List<Object> getJsonObjectToList(Object value)
    {
        _logContext.println("getJsonObjectToList M32");

        List<Object> mayBeMap = null;
        if (value instanceof List)
        {
            mayBeMap = (List<Object>) value;
        }

        return mayBeMap;
    }

    /**
     * check whether occ path is already visited or not
     * 
     * @param occPath
     * @param visitedPaths
     * @return
     */
    private boolean isOccPathAlreadyVisited(String occPath, List<String> visitedPaths)
    {
        _logContext.println("isOccPathAlreadyVisited M35");

        if (visitedPaths.contains(occPath))
        {
            return true;
        }

        return false;
    }

    /**
     * get AssociatedScopedItemInstance occPath for given system.
     * 
     * @param sysPid
     * @return
     * @throws MatrixException
     */
    private String getAssociatedScopedItemInstanceOccPath(String sysPid) throws MatrixException
    {
        _logContext.println("getAssociatedScopedItemInstanceOccPath M33");

        String occPath = "";

        // get associated item result for given system
        Map<String, Object> mpSysStatus = getMapFromSystemComputationResult(sysPid);
        if (null != mpSysStatus)
        {
            // get BIStatus of current Item
            String sysStatus = mpSysStatus.get("status").toString();

            if (MfgProcessBIConstants.SystemStatus.ImplGoodWithGoodScope.name() == sysStatus)
            {
                // return first occurence
                occPath = mpSysStatus.get("pointedPaths").toString();
            }
            else if (MfgProcessBIConstants.SystemStatus.ImplCandidateItemOccWithGoodScope.name() == sysStatus)
            {
                // Only the first candidate path is used.
                List<String> listOccurences = (List<String>) mpSysStatus.get("candidatePaths");

                // return first occurence
                occPath = listOccurences.get(0).toString();
            }
        }

        return occPath;
    }

    /**
     * get SystemStatus from global result
     * 
     * @param pid
     * @return
     */
    private Map<String, Object> getMapFromSystemComputationResult(String pid)
    {
        _logContext.println("getMapFromSystemComputationResult M34");

        Map<String, Object> mpSysStatus = null;

        if (_computationReslutForSys.containsKey(pid))
        {
            // get system status from global
            mpSysStatus = getJsonObjectToMap(_computationReslutForSys.get(pid));
        }

        return mpSysStatus;
    }

    /**
     * Method checks item status with given occPath from ItemResultMap
     * 
     * @param parentOccPath
     * @return
     * @throws MatrixException
     */
    private Boolean isItemAssignedDirectly(String parentOccPath) throws MatrixException
    {
        _logContext.println("isItemAssignedDirectly M36");

        // get map from GlobalPidStatusResult for given occpath
        Map<String, Object> mpItemStatus = getMapFromItemComputationResult(parentOccPath);
        if (null != mpItemStatus)
        {
            String itemStatus = (String) mpItemStatus.get("status");
            if (MfgProcessBIConstants.ItemStatus.AssignedDirectly.name().equalsIgnoreCase(itemStatus)
                    || MfgProcessBIConstants.ItemStatus.AssignedMoreThanOnce.name().equalsIgnoreCase(itemStatus))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Method process all the children of given parentOccList and returns
     * ParentItemStatus
     * 
     * @param parentOccPath
     * @param parentPid
     * @param notAssignedChildOccPaths
     * @throws Exception
     */
    private ChildItemsStatus getAllChildrensItemStatus(String parentOccPath, String parentPid,
            Map<String, Object> notAssignedChildOccPaths) throws Exception
    {
        _logContext.println("getAllChildrensItemStatus M37");

        ChildItemsStatus childItemsStatus = ChildItemsStatus.NoneAssigned;
        // Get all child mfg items of parent
        String parentRefPid = _sysNItemExpandCache.getRefPID(parentPid);
        List<String> listMfgOccPaths = new ArrayList<String>();
        getChildOccPathsIncludeScopeChildrenExcludeScopeSystems(parentRefPid, parentOccPath, listMfgOccPaths);

        Boolean allChildsAreAssigned = true;
        Boolean anyChildAssigned = false;

        // With no children the status stays NoneAssigned, so a leaf parent resolves to
        // NotAssigned.
        if (listMfgOccPaths.size() == 0)
        {
            allChildsAreAssigned = false;
        }

        // Currentitem should be marked as IA, when all of its children are assigned
        for (String currentItemPath : listMfgOccPaths)
        {
            // check whether current child is assigned or not
            if (!isItemAssigned(currentItemPath))
            {
                allChildsAreAssigned = false;
                AppedValueToMap(notAssignedChildOccPaths, currentItemPath, "");
            }
            else
            {
                anyChildAssigned = true;
            }
        }

        if (allChildsAreAssigned)
        {
            childItemsStatus = ChildItemsStatus.AllAssigned;
        }
        else if (anyChildAssigned)
        {
            childItemsStatus = ChildItemsStatus.PartiallyAssigned;
        }

        return childItemsStatus;
    }

    /**
     * @param mpChildStatus
     * @param occPath
     * @param itemStatus
     * @throws Exception
     */
    private void addNewItemSystemStatus(Map<String, Object> mpChildStatus, String occPath,
            MfgProcessBIConstants.ItemStatus itemStatus) throws Exception
    {
        _logContext.println("addNewItemSystemStatus M38");

        // add current Item data to global map, if not already processed earlier.
        if (!mpChildStatus.containsKey(occPath))
        {
            Map<String, Object> mpStatus = new HashMap<String, Object>();
            mpStatus.put("status", itemStatus.name());

            mpChildStatus.put(occPath, mpStatus);
        }
    }

    /**
     * checks for part status by comparing attributes of ref and occurence
     * 
     * @param instPid
     */
    private boolean isItemPhantomNode(String instPid) throws Exception
    {
        _logContext.println("isItemPhantomNode M39");

        Map<String, Object> mpOccAttr = _sysNItemExpandCache.getAttributes(instPid);
        String refPid = _sysNItemExpandCache.getRefPID(instPid);
        Map<String, Object> mpRefAttr = _sysNItemExpandCache.getAttributes(refPid);

        // Compute Is PartPhantom Node
        return _phantomUtil.isPhantomNode(mpRefAttr, mpOccAttr);
    }

    /**
     * get parent item status from its allChild
     * 
     * @param allChilds
     * @return
     */
    private MfgProcessBIConstants.ItemStatus getParentItemStatus(ChildItemsStatus allChilds)
    {
        _logContext.println("getParentItemStatus M40");

        MfgProcessBIConstants.ItemStatus childItemsStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;

        // Mapping: all children assigned gives AssignedIndirectly, some assigned gives
        // PartiallyAssigned, and none assigned gives NotAssigned.
        if (ChildItemsStatus.AllAssigned == allChilds)
        {
            childItemsStatus = MfgProcessBIConstants.ItemStatus.AssignedIndirectly;
        }
        else if (ChildItemsStatus.PartiallyAssigned == allChilds)
        {
            childItemsStatus = MfgProcessBIConstants.ItemStatus.PartiallyAssigned;
        }
        else if (ChildItemsStatus.NoneAssigned == allChilds)
        {
            childItemsStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;
        }

        return childItemsStatus;
    }

    /**
     * update NAStatus for all remaining un assigned items
     * 
     * @param notAssignedOccPaths
     * @throws Exception
     */
    private void updateNAStatusForRemainingUnAssignedItems(List<String> notAssignedOccPaths) throws Exception
    {
        _logContext.println("updateNAStatusForRemainingUnAssignedItems M41");

        // add UAS or notAssignable status to item, if it is not already processed
        for (String occPath : notAssignedOccPaths)
        {
            if (!_computationReslutForItem.containsKey(occPath))
            {
                MfgProcessBIConstants.ItemStatus itemStatus = MfgProcessBIConstants.ItemStatus.NotAssigned;
                if (isItemPhantomNode(getInstPIDFromOccPath(occPath)))
                {
                    itemStatus = MfgProcessBIConstants.ItemStatus.NotAssignable;
                }

                // add new item status for current item
                addNewItemSystemStatus(_computationReslutForItem, occPath, itemStatus);
            }
        }
    }

    /**
     * update input map with key, value pare
     * 
     * @param mpInput
     * @param key
     * @param value
     */
    private void AppedValueToMap(Map<String, Object> mpInput, String key, Object value)
    {
        _logContext.println("AppedValueToMap M43");

        // The first value for a key is kept.
        if (!mpInput.containsKey(key))
        {
            mpInput.put(key, value);
        }
    }

    /**
     * get ItemStatus from global results
     * 
     * @param occPath
     * @return
     * @throws MatrixException
     */
    private Map<String, Object> getMapFromItemComputationResult(String occPath) throws MatrixException
    {
        _logContext.println("getMapFromItemComputationResult M42");

        Map<String, Object> mpItemStatus = null;

        if (_computationReslutForItem.containsKey(occPath))
        {
            mpItemStatus = getJsonObjectToMap(_computationReslutForItem.get(occPath));
        }

        return mpItemStatus;
    }

    /**
     * check whether item with given occPath is assigned or not
     * 
     * @param childOccPath
     * @return
     * @throws MatrixException
     */
    private Boolean isItemAssigned(String childOccPath) throws MatrixException
    {
        _logContext.println("isItemAssigned M44");

        // get map from GlobalPidStatusResult for given occpath
        Map<String, Object> mpItemStatus = getMapFromItemComputationResult(childOccPath);
        if (null != mpItemStatus)
        {
            String itemStatus = (String) mpItemStatus.get("status");
            // AssignedIndirectly counts as assigned here, but not in isItemAssignedDirectly.
            if (MfgProcessBIConstants.ItemStatus.AssignedDirectly.name().equalsIgnoreCase(itemStatus)
                    || MfgProcessBIConstants.ItemStatus.AssignedMoreThanOnce.name().equalsIgnoreCase(itemStatus)
                    || MfgProcessBIConstants.ItemStatus.AssignedIndirectly.name().equalsIgnoreCase(itemStatus))
            {
                return true;
            }
        }

        return false;
    }

}
