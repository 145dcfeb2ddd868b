package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.pprRestServices.MfgProcess.BI.BIConstants.ItemStatus;
import com.lanvebex.pprRestServices.MfgProcess.BI.BIConstants.SystemStatus;
import com.lanvebex.pprRestServices.MfgProcess.BI.BISystemStatusComputationUtil.SystemBIInfos;
import com.lanvebex.pprRestServices.MfgProcess.BI.ImplementLinkInfos.ImplementInfos;
import com.lanvebex.pprRestServices.MfgProcess.BI.ScopeLinkInfos.ScopeInfos;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger.Level;

public class BIComputation {
	private WebServiceContext _webServiceContext = null;
	private LogContext _logContext = null;
	
	//read from input
	private List<String>   _inputSysRootPidsList  = null ; //systems for which to calculate BI status
	private List<String>   _inputItemRootPidsList = null ; //items for which to calculate BI status
	private Map<String, String>_sysCfgFilterMap   = null ; //configuration filter map for the systems 
	private Map<String, String>_itemCfgFilterMap  = null ; //configuration filter for the items

	//data loading/computation
	private Map<String, StructureInfos> _sysStructureInfosMap = null; //Map of all loaded system structure info 
	private Map<String, StructureInfos> _itemStructureInfosMap = null; //Map of all loaded items
	List<String>                       _allLoadedItemReferencePIDs     = null; //list of all PIDs of all loaded item references
	List<String>                       _allLoadedItemInstancePIDs      = null; //list of all PIDs of all loaded item instances
	Map<String, List<String>>          _allLoadedItemInstancesInstantiationInfos = null;
	private PlanningAttributeInfos _planningAttributeInfos = null; //contains PlanningAttribute infos of all loaded item references
	private ScopeLinkInfos         _scopeLinkInfos         = null; //contains map of all Scope links and associated objects
	private ImplementLinkInfos     _implementLinkInfos     = null; //contains map of all Implement links and associated objects

	//local computed variables
	private Map<String, BISystemStatusComputationUtil.SystemBIInfos> _sysBIStatus = null; //contains map of BI status of all systems
	private Map<String, ItemStatus> _itemBIStatus = null; //contains map of BI status of all items
	
	//result map
	private Map<String, Object> _resultMap = null;
	
	
	/**
	 * Initialization of input and computed variables
	 * @param iContext web service context
	 */
	public BIComputation(WebServiceContext iContext)
	{
		_webServiceContext = iContext;
		_logContext        = _webServiceContext.getLogContext();
		
		_logContext.println("BIComputation:: Initialization Started", Level.DEBUG);
		
		_inputSysRootPidsList  = new ArrayList<String>();
		_inputItemRootPidsList = new ArrayList<String>();
		_sysCfgFilterMap       = new HashMap<String, String>();
		_itemCfgFilterMap      = new HashMap<String, String>();
		_sysStructureInfosMap  = new HashMap<String, StructureInfos>();
		_itemStructureInfosMap = new HashMap<String, StructureInfos>();
		
		_allLoadedItemReferencePIDs = new ArrayList<String>();
		_allLoadedItemInstancePIDs  = new ArrayList<String>();
		_allLoadedItemInstancesInstantiationInfos = new HashMap<String, List<String>>();
		_planningAttributeInfos     = new PlanningAttributeInfos(_webServiceContext);
		_scopeLinkInfos             = new ScopeLinkInfos(_webServiceContext); 
		_implementLinkInfos         = new ImplementLinkInfos(_webServiceContext); 
		
		_sysBIStatus = new HashMap<String, SystemBIInfos>();
		_itemBIStatus = new HashMap<String, ItemStatus>();
		
		_resultMap  = new HashMap<String, Object>();
		// Both result sections exist from construction, so the result map always has these keys
		// even when no system or item was given.
		_resultMap.put(BIConstants.MFGPROCESS_UPDATE_STATUS,  new HashMap<String, Object>());
		_resultMap.put(BIConstants.MFGITEM_ASSIGNMENT_STATUS, new HashMap<String, Object>());
		
		_logContext.println("BIComputation:: Initialization Completed", Level.DEBUG);
	}

	
	/**
	 * Call all the necessary functions to compute BI status between input Systems and Items
	 * @param iInputData input data
	 * @return result map with system update status and item assignment status
	 */
	public Map<String,Object> getAllBIStatus(Map<String,Object> iInputData) throws Exception {

		// Each step reads state filled by the one before it: links are fetched over the expanded
		// structures, system status needs those links and the loaded item lists, and candidates
		// are computed only for links found impacting during system status computation. Reordering
		// these calls leaves the later steps working on empty collections.
		readInputData(iInputData);
		
		expandStructures();

		fetchLinksForAllSystems();
		
		computeBIStatusForAllSystems();
		
		computeBIStatusForAllItems();
		
		computeCandidatePathsForDirectlyImpactedSystems();
		
		populateResultMap();
		
		return _resultMap;
	}

	/**
	 * Read input data and initialize the input variables
	 * @param iInputData Input data
	 */
	private void readInputData(Map<String, Object> iInputData) {
		
		_logContext.println("BIComputation::readInputData Started", Level.DEBUG);
		
		//read root systems
		for (Object itr : (List<Object>)iInputData.get("systemIds"))
			_inputSysRootPidsList.add(itr.toString());
			
		//read root items
		for (Object itr : (List<Object>)iInputData.get("itemIds"))
			_inputItemRootPidsList.add(itr.toString());
			
		//read configuration filters for systems
		if (iInputData.containsKey("sysConfigFilter")) {
			// A present key with a null value still leaves a usable empty map; an absent key keeps
			// the map created in the constructor.
			_sysCfgFilterMap = (Map<String, String>) iInputData.get("sysConfigFilter");
			if (_sysCfgFilterMap == null)
				_sysCfgFilterMap = new HashMap<String, String>();
		}
		// Every root system gets a filter entry, an empty string when none was given, so expansion
		// always receives a non-null filter for each root.
		for (String itr : _inputSysRootPidsList) {
			if (_sysCfgFilterMap.get(itr) == null)
				_sysCfgFilterMap.put(itr, "");
		}
		
		//read configuration filters for items
		if (iInputData.containsKey("itemConfigFilter")) {
			_itemCfgFilterMap = (Map<String, String>) iInputData.get("itemConfigFilter");
			if (_itemCfgFilterMap == null)
				_itemCfgFilterMap = new HashMap<String, String>();
		}
		for (String itr : _inputItemRootPidsList) {
			if (_itemCfgFilterMap.get(itr) == null)
				_itemCfgFilterMap.put(itr, "");
		}
		
		//log input
		_logContext.println("Root System PIDs : " + JsonUtil.prettyString(new ArrayList(_inputSysRootPidsList)), Level.DEBUG);
		_logContext.println("Root System Filters : " + JsonUtil.prettyString(new HashMap(_sysCfgFilterMap)), Level.DEBUG);
		_logContext.println("Root Item PIDs : " + JsonUtil.prettyString(new ArrayList(_inputItemRootPidsList)), Level.DEBUG);
		_logContext.println("Root Item Filters : " + JsonUtil.prettyString(new HashMap(_itemCfgFilterMap)), Level.DEBUG);
		
		_logContext.println("BIComputation::readInputData Completed", Level.DEBUG);
	}
	
	/**
	 * Expand and populate all the item and system structures
	 */
	private void expandStructures() {
		
		_logContext.println("BIComputation::expandStructures Started", Level.DEBUG);
		
		//structure expansion of items for assigning status
		for (String itr : _inputItemRootPidsList) {
			StructureInfos strInfos = new StructureInfos(_webServiceContext, itr, _itemCfgFilterMap.get(itr));
			_itemStructureInfosMap.put(itr, strInfos);
			//add all loaded items to the global lists and map so that impacted items can be determined for these items
			populateRefNInstInfos(strInfos, _allLoadedItemReferencePIDs, _allLoadedItemInstancePIDs, _allLoadedItemInstancesInstantiationInfos);
		}
		
		//structure expansion of systems for getting BI status
		for (String itr : _inputSysRootPidsList) {
			StructureInfos strInfos = new StructureInfos(_webServiceContext, itr, _sysCfgFilterMap.get(itr));
			_sysStructureInfosMap.put(itr, strInfos);
		}
		
		_logContext.println("BIComputation::expandStructures Completed", Level.DEBUG);
	}
	

	/**
	 * Utility function to populate references, instances, and instances' instantiaion info in the provided lists and map
	 * @param iStrInfos structure infos to read from
	 * @param ioRefPIDList list receiving the reference PIDs
	 * @param ioInstPIDList list receiving the instance PIDs
	 * @param ioInstInstantiationInfosMap map receiving the instantiation infos per instance PID
	 */
	private void populateRefNInstInfos(StructureInfos iStrInfos, List<String> ioRefPIDList, List<String> ioInstPIDList, Map<String, List<String>> ioInstInstantiationInfosMap) {
	
		List<String> refPIDList = iStrInfos.getAllRefPIDs();
		List<String> instPIDList = iStrInfos.getAllInstancePIDs();
		Map<String,List<String>> instanceInstantiationInfosMap = iStrInfos.getAllInstancesInstantiationInfos();

		ioRefPIDList.addAll(refPIDList);
		
		ioInstPIDList.addAll(instPIDList);
		
		// Reference and instance PID lists are appended without removing duplicates, so a PID
		// loaded under two root items appears twice in the global lists.
		for (String itr : instPIDList) {
			List<String> instantiationPathList;
			if (ioInstInstantiationInfosMap.containsKey(itr)) {
				instantiationPathList = ioInstInstantiationInfosMap.get(itr);
			} else {
				instantiationPathList = new ArrayList<String>();
				ioInstInstantiationInfosMap.put(itr, instantiationPathList);
			}
			// The instantiation paths of an instance that appears under several root items
			// accumulate here rather than being overwritten, so each root contributes its own
			// paths. An instance with no entry in the structure's map would make addAll fail on
			// null.
			instantiationPathList.addAll(instanceInstantiationInfosMap.get(itr));
		}
	}
	
	
	/**
	 * Fetch Implement and Scope links for all systems and store the link information in respective local data structures 
	 */
	private void fetchLinksForAllSystems() {

		_logContext.println("BIComputation::fetchLinksForAllSystems Started", Level.DEBUG);
		List<String> refPIDList = new ArrayList<String>();
		List<String> instPIDList = new ArrayList<String>();
		// Filled while fetching scope links and then read while fetching implement links, so the
		// scope fetch must run first.
		HashMap<String, Object> implement2ScopesMap = new HashMap<String, Object>();

		//retrieve all refs and instances for all the root systems
		for (String itr : _inputSysRootPidsList) {
			StructureInfos strInfos = _sysStructureInfosMap.get(itr);
			refPIDList.addAll(strInfos.getAllRefPIDs());
			instPIDList.addAll(strInfos.getAllInstancePIDs());
		}
	
		//fetch the Scope links and build the implement2ScopesMap
		_logContext.println("Fetching Scope Links for  : " + JsonUtil.prettyString(new ArrayList(refPIDList)), Level.DEBUG);
		_scopeLinkInfos.fetchScopeLinks(refPIDList, implement2ScopesMap);

		//fetch the Implement links
		_logContext.println("Fetching Implement Links for  : " + JsonUtil.prettyString(new ArrayList(instPIDList)), Level.DEBUG);
		_implementLinkInfos.fetchImplementLinks(instPIDList, implement2ScopesMap);

		_logContext.println("BIComputation::fetchLinksForAllSystems Completed", Level.DEBUG);
	}


	/**
	 * Compute the BI status for all root systems
	 */
	private void computeBIStatusForAllSystems() {
		
		_logContext.println("BIComputation::computeBIStatusForAllSystems Started", Level.DEBUG);

		BISystemStatusComputationUtil sysBIStatusCompUtil = new BISystemStatusComputationUtil(
				_logContext,
				_allLoadedItemReferencePIDs, _allLoadedItemInstancePIDs, _allLoadedItemInstancesInstantiationInfos,
				_scopeLinkInfos, _implementLinkInfos
		);
		
		//for each root system, calculate the BI status
		for (String itr : _inputSysRootPidsList) {
			// Each root starts with no parent and empty path strings; results for the whole
			// structure accumulate in the shared _sysBIStatus map.
			sysBIStatusCompUtil.computeBIStatus(itr, null, "", "", _sysStructureInfosMap.get(itr), _sysBIStatus);
		}

		_logContext.println("BIComputation::computeBIStatusForAllSystems Completed", Level.DEBUG);
	}
	
	
	/**
	 * Compute the BI status for all root items
	 */
	private void computeBIStatusForAllItems() {
		_logContext.println("BIComputation::computeBIStatusForAllItems Started", Level.DEBUG);

		//fetch planning attributes for all the loaded items 
		_planningAttributeInfos.fetchPlanningAttribute_bulk(_allLoadedItemReferencePIDs);

		BIItemStatusComputationUtil itemStatusCompUtil = new BIItemStatusComputationUtil(
				_logContext,
				_planningAttributeInfos, _scopeLinkInfos, _implementLinkInfos);

		//for each root item compute its BI status
		for (String itr : _inputItemRootPidsList) {
			itemStatusCompUtil.computeBIStatus(itr, null, "", "", _itemStructureInfosMap.get(itr), _itemBIStatus);
		}

		_logContext.println("BIComputation::computeBIStatusForAllItems Completed", Level.DEBUG);
	}
	
	

	/**
	 * Compute impacted candidates for all directly impacted systems
	 */
	private void computeCandidatePathsForDirectlyImpactedSystems() {

		_logContext.println("BIComputation::computeCandidatePathsForDirectlyImpactedSystems Started", Level.DEBUG);

		//create lists of impacting links for all the systems
		List<String> impactingScopeLinkList = new ArrayList<String>();
		List<String> impactingImplLinkList  = new ArrayList<String>();
		List<String> impactingUsagePointList  = new ArrayList<String>();

		//for each system, combine its impacting links to a list for overall computation
		for (String itr : _sysBIStatus.keySet()) {
			SystemBIInfos sysBIInfos = _sysBIStatus.get(itr);
			impactingScopeLinkList.addAll(sysBIInfos.impactingScopeLinks);
			impactingImplLinkList.addAll(sysBIInfos.impactingImplLinks);
			impactingUsagePointList.addAll(sysBIInfos.impactingUsagePointLinks);
		}
		
		//compute candidates of all impacting scope links
		_logContext.println("Computing scope candiates for  : " + JsonUtil.prettyString(new ArrayList(impactingScopeLinkList)), Level.DEBUG);
		_scopeLinkInfos.computePointedAndCandidateObjectsInfo(
				impactingScopeLinkList, 
				impactingUsagePointList,
				_allLoadedItemReferencePIDs, _allLoadedItemInstancePIDs, _allLoadedItemInstancesInstantiationInfos);

		//compute candidates of all impacting implement links
		_logContext.println("Computing implement candiates for  : " + JsonUtil.prettyString(new ArrayList(impactingImplLinkList)), Level.DEBUG);
		_implementLinkInfos.computePointedAndCandidateObjectsInfo(
				_scopeLinkInfos, impactingImplLinkList, 
				_allLoadedItemReferencePIDs, _allLoadedItemInstancePIDs, _allLoadedItemInstancesInstantiationInfos);
	
		_logContext.println("BIComputation::computeCandidatePathsForDirectlyImpactedSystems Completed", Level.DEBUG);
	}
	
	
	/**
	 * Populate the result map with system BI computation and item assignment status
	 */
	private void populateResultMap() {

		_logContext.println("BIComputation::populateResultMap Started", Level.DEBUG);

		//system status map
		Map<String, Object> sysStatusMap = (Map<String, Object>) _resultMap.get(BIConstants.MFGPROCESS_UPDATE_STATUS);
		for (String itr : _sysBIStatus.keySet()) {
			SystemBIInfos sysBIInfos = _sysBIStatus.get(itr);
			Map<String, Object> sysInfo = new HashMap<String, Object>();
			sysInfo.put(BIConstants.RESULT_KEY_STATUS, sysBIInfos.status.toString());
			populateBrokenLinksInfo(sysBIInfos, sysInfo);
			sysStatusMap.put(itr, sysInfo);
		}
		_logContext.println("Computed system status  : " + JsonUtil.prettyString(sysStatusMap), Level.DEBUG);

		//items status map
		Map<String, Object> itemStatusMap = (Map<String, Object>) _resultMap.get(BIConstants.MFGITEM_ASSIGNMENT_STATUS);
		for (String itr : _itemBIStatus.keySet()) {
			ItemStatus status = _itemBIStatus.get(itr);
			Map<String, Object> itemInfo = new HashMap<String, Object>();
			itemInfo.put(BIConstants.RESULT_KEY_STATUS, status.toString());
			itemStatusMap.put(itr, itemInfo);
		}
		_logContext.println("Computed item status  : " + JsonUtil.prettyString(itemStatusMap), Level.DEBUG);

		_logContext.println("BIComputation::populateResultMap Completed", Level.DEBUG);
	}


	/**
	 * Populate additional links information in input information map
	 * @param iSysBIInfos BI infos of the system
	 * @param ioInfoMap map receiving the links information
	 */
	private void populateBrokenLinksInfo(SystemBIInfos iSysBIInfos, Map<String, Object> ioInfoMap) {

		if (iSysBIInfos.status == SystemStatus.DirectlyImpacting) {
			//get implemented ref pid from RIRPath
			List<String> rirPathList = Arrays.asList(iSysBIInfos.rirPath.split(BIConstants.PATH_SEPERATOR));
			String implementedRefPID = rirPathList.get(rirPathList.size() - 1);

			//add Impacted Scopes information
			List<Map<String, Object>> impactedScopes = new ArrayList<Map<String,Object>>();
			for (String itr : iSysBIInfos.impactingScopeLinks) {
				ScopeInfos scopeInfo = _scopeLinkInfos.getLinkInfos(itr);

				//create candidates list
				List<Map<String, Object>> candidates = new ArrayList<Map<String, Object>>();
				if (null != scopeInfo.candidatesMap) {
					for (String candItr : scopeInfo.candidatesMap.keySet()) {
						Map<String, Object> candMap = new HashMap<String, Object>();
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_REF_PID, candItr);
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_RELATION, scopeInfo.candidatesMap.get(candItr));
						candidates.add(candMap);
					}
				}

				//create impacted scope
				Map<String, Object> impactedScope = new HashMap<String, Object>();
				impactedScope.put(BIConstants.RESULT_KEY_LINK_PID, itr);
				impactedScope.put(BIConstants.RESULT_KEY_PONITED_REF_PID, scopeInfo.scopedItemPID);
				impactedScope.put(BIConstants.RESULT_KEY_IMPLEMENTED_REF_PID, implementedRefPID);
				impactedScope.put(BIConstants.RESULT_KEY_CANDIDATES, candidates);

				//add to list of impacted scopes
				impactedScopes.add(impactedScope);
			}
			// Each detail key is added only when its list is non-empty, so consumers must treat an
			// absent key as no impacted links of that kind.
			if (!impactedScopes.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_SCOPES, impactedScopes);
			}

			//add impacted implement links information for different implement link types
			List<Map<String, Object>> impactedOccOccImplementLinks  = new ArrayList<Map<String,Object>>();
			List<Map<String, Object>> impactedOccRefImplementLinks  = new ArrayList<Map<String,Object>>();
			List<Map<String, Object>> impactedRefOccImplementLinks  = new ArrayList<Map<String,Object>>();
			List<Map<String, Object>> impactedContextualScopes  = new ArrayList<Map<String,Object>>();
			for (String itr : iSysBIInfos.impactingImplLinks) {
				ImplementInfos impactedImplLink =  _implementLinkInfos.getLinkInfos(itr);

				//create candidates list
				List<Map<String, Object>> candidates = new ArrayList<Map<String, Object>>();
				if (null != impactedImplLink.candidatesMap) {
					for (String candItr : impactedImplLink.candidatesMap.keySet()) {
						Map<String, Object> candMap = new HashMap<String, Object>();
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_OCC_PATH, candItr);
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_RELATION, impactedImplLink.candidatesMap.get(candItr));
						candidates.add(candMap);
					}
				}

				//create implement link information
				Map<String, Object> implLinkInfo = new HashMap<String, Object>();
				implLinkInfo.put(BIConstants.RESULT_KEY_LINK_PID, itr);
				// Role, custom role, quantity and dimension are converted with toString, so none
				// of them may be null for an impacting link.
				implLinkInfo.put(BIConstants.RESULT_KEY_ROLE, impactedImplLink.roleOnImplementLink.toString());
				implLinkInfo.put(BIConstants.RESULT_KEY_CUSTO_ROLE, impactedImplLink.custoRoleOnImplementLink.toString());
				implLinkInfo.put(BIConstants.RESULT_KEY_QUANTITY, impactedImplLink.quantity.toString());
				implLinkInfo.put(BIConstants.RESULT_KEY_DIMENSION, impactedImplLink.dimension.toString());
				implLinkInfo.put(BIConstants.RESULT_KEY_LINK_IS_BROKEN, impactedImplLink.isBroken);
				implLinkInfo.put(BIConstants.RESULT_KEY_PONITED_OCC_PATH, impactedImplLink.itemOccPathPIDs);
				implLinkInfo.put(BIConstants.RESULT_KEY_IMPLEMENTED_OCC_PATH, impactedImplLink.sysOccPathPIDs);
				implLinkInfo.put(BIConstants.RESULT_KEY_CANDIDATES, candidates);

				//add link info to the list based on its type
				switch(impactedImplLink.linkType) {
				case ContextualScope:
					impactedContextualScopes.add(implLinkInfo);
					break;
				case OccurrenceToOccurrence:
					impactedOccOccImplementLinks.add(implLinkInfo);
					break;
				case OccurrenceToReference:
					impactedOccRefImplementLinks.add(implLinkInfo);
					break;
				case ReferenceToOccurence:
					impactedRefOccImplementLinks.add(implLinkInfo);
					break;
				}
			}
			if (!impactedContextualScopes.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_CTXSCOPES, impactedContextualScopes);
			}
			if (!impactedOccOccImplementLinks.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_OCC_OCC_IMPLEMENT, impactedOccOccImplementLinks);
			}
			if (!impactedOccRefImplementLinks.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_OCC_REF_IMPLEMENT, impactedOccRefImplementLinks);
			}
			if (!impactedRefOccImplementLinks.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_REF_OCC_IMPLEMENT, impactedRefOccImplementLinks);
			}


			//add usage point links
			List<Map<String, Object>> impactedUsagePoints  = new ArrayList<Map<String,Object>>();
			for (String itr : iSysBIInfos.impactingUsagePointLinks) {
				ScopeLinkInfos.UsagePointInfos usagePointInfo = _scopeLinkInfos.getUsagePointInfo(itr);

				//create candidates list
				List<Map<String, Object>> candidates = new ArrayList<Map<String, Object>>();
				if (null != usagePointInfo.usagePointCandidatesMap) {
					for (String candItr : usagePointInfo.usagePointCandidatesMap.keySet()) {
						Map<String, Object> candMap = new HashMap<String, Object>();
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_INST_PID, candItr);
						candMap.put(BIConstants.RESULT_KEY_CANDIDATE_RELATION, usagePointInfo.usagePointCandidatesMap.get(candItr));
						candidates.add(candMap);
					}
				}

				//create usage points info
				Map<String, Object> impactedUsagePoint = new HashMap<String, Object>();
				impactedUsagePoint.put(BIConstants.RESULT_KEY_USAGEPOINT_SID, usagePointInfo.symbolicID);
				impactedUsagePoint.put(BIConstants.RESULT_KEY_LINK_PID, usagePointInfo.linkPID);
				impactedUsagePoint.put(BIConstants.RESULT_KEY_PONITED_OCC_PATH, usagePointInfo.usagePointTargetPIDs);
				impactedUsagePoint.put(BIConstants.RESULT_KEY_IMPLEMENTED_REF_PID, implementedRefPID);
				impactedUsagePoint.put(BIConstants.RESULT_KEY_PONITED_REF_PID, usagePointInfo.scopedItemPID);
				impactedUsagePoint.put(BIConstants.RESULT_KEY_CANDIDATES, candidates);
				
				impactedUsagePoints.add(impactedUsagePoint);
			}
			if (!impactedUsagePoints.isEmpty()) {
				ioInfoMap.put(BIConstants.RESULT_KEY_IMPACTED_USAGEPOINTS, impactedUsagePoints);
			}
		}
	}


}
