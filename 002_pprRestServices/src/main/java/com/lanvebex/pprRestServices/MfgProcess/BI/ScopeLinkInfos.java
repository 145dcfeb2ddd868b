/*
 * Collects the scope links attached to a set of reference objects and caches the details of each
 * link, so later queries need no more navigation. fetchScopeLinks must run first. It splits the
 * references into header operation references, whose partial scope links come from one navigation
 * call, and all other references, whose implementing links and usage point targets come from
 * others. It fills three shared maps: PID to link PIDs, link PID to ScopeInfos, and symbolic ID to
 * UsagePointInfos. computePointedAndCandidateObjectsInfo then adds pointed object identity and
 * candidate maps to chosen entries, and the remaining methods read the maps.
 */
package com.lanvebex.pprRestServices.MfgProcess.BI;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.ScopeAtMultiUsagePointNavProvider;
import com.lanvebex.vplm.ProcessImplLink.services.links.UsagePointLinkInfo;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IScopeAtMultiUsagePointNavItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/** This class is used to create map of scope link and its detail related to business item 
 * 
 *
 */
public class ScopeLinkInfos{

	/**
	 * Holds one cached scope link, either a Scope link read from an implementing link object or a
	 * PartialScope link found from a header operation reference; scopedItemLID, scopedItemType and
	 * candidatesMap stay null until computePointedAndCandidateObjectsInfo fills them.
	 */
	public class ScopeInfos {
		public String linkPID             				= null;
		/**
		 * Set only for Scope links; PartialScope links have no link object of their own and leave
		 * this null.
		 */
		public INavBusObject linkObject                 = null;
		public BIConstants.ScopeLinkType linkType       = null;
		public LinkRelationInformation linkRelInfo 		= null;
		/**
		 * For PartialScope links this is the negated solved status at the path position; for Scope
		 * links it is the negated first solved status, also set when a two-entry path reports any
		 * inconsistent status.
		 */
		public boolean isBroken                         = false;
		/**
		 * Stays null for Scope links that were broken at fetch time, and scopedItemPID then stays
		 * null as well.
		 */
		public INavBusObject scopedItem                 = null; 
		public String scopedItemPID                     = null;
		public String scopedItemLID                     = null;
		public String scopedItemType                     = null;
		public Map<String, String> candidatesMap        = null;
	}

	/**
	 * Holds one usage point keyed by its symbolic ID; linkPID is the PID of its scope connection
	 * and is used as a key into _linkInfosMap, and the target fields are filled only by
	 * computePointedAndCandidateObjectsInfo.
	 */
	public class UsagePointInfos {
		public String symbolicID = null;
		public String linkPID             				= null;  
		public boolean isBroken 					    = false;
		public List<Map<String,Object>> deletedPointedObjects = null;
		public String scopedItemPID						= null;
		public UsagePointLinkInfo usagePointObject		= null;
		public String usagePointTargetPIDs  			= null;
		public String usagePointTargetType              = null;
		public Map<String, String> usagePointCandidatesMap = null;	
	}

	private LogContext _logContext                             = null;
	private WebServiceContext _webServiceContext               = null;
	/**
	 * Keys are owning reference PIDs and, for links not broken at registration, scoped item PIDs;
	 * values are link PIDs appended without a duplicate check, so fetching the same reference
	 * twice repeats its entries.
	 */
	private Map<String, List<String>> _refToScopeMap           = null;
	/**
	 * Keyed by link PID; for partial scope links the key is the composite string built in
	 * fetchScopeLinks.
	 */
	private Map<String,ScopeInfos> _linkInfosMap               = null;
	/**
	 * Keyed by symbolic ID; a later usage point with the same ID replaces the earlier one.
	 */
	private Map<String,UsagePointInfos> _usagePointInfosMap    = null;

	/**
	 * Constructor - '_refToScopeMap' gets initialized here. 
	 * @param context {@link WebServiceContext}  
	 */
	public ScopeLinkInfos(WebServiceContext context){
		_webServiceContext = context;		
		// The context must be non-null because its log context is read immediately.
		_logContext = context.getLogContext();
		_logContext.println("ScopeLinkInfos:: Initialization Started", XLogger.Level.DEBUG);
		_refToScopeMap = new HashMap<>();
		_linkInfosMap = new HashMap<>();
		_usagePointInfosMap = new HashMap<>();
		_logContext.println("ScopeLinkInfos:: Initialization Completed", XLogger.Level.DEBUG);
	}

	/**
	 * This method fetches scope links on passed reference PIDs by navigating ProcessImplementLink 
	 * by using the CommonImplementLink navigation service.
	 * 
	 * @param refPidList PID of reference item  
	 * @param objectPidInfoMap Map in which the PIDs of header operation references are stored
	 */
	public void fetchScopeLinks(final List<String> refPidList, final Map<String,Object> objectPidInfoMap) {
		try{
			_logContext.println("ScopeLinkInfos::fetchScopeLinks for  : " + JsonUtil.prettyString(new ArrayList<> (refPidList)) + " Started" , XLogger.Level.DEBUG);
			// Duplicates are removed so each reference is navigated once; the log lines still
			// print the list as passed.
			final List<String> distinctRefPidList = refPidList.stream().distinct().collect(Collectors.toList());
			// This dictionary class is needed only by the implementing-link navigation further
			// down.
			final IPLMDictionaryPublicClassItf iPLMDictionaryPublicClassItf = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(this._webServiceContext.getContext(), "MfgProductionPlanning");
			final ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
			final IScopeAtMultiUsagePointNavItf scopeAtMultiUsagePointServiceNavItf = ScopeAtMultiUsagePointNavProvider.getScopeAtMultiUsagePointServiceNavItf();
			// The same flag array is passed to each of the three navigation calls below.
			final boolean[] booleanArrays = new boolean[] {true,true,false};
			final List<INavBusObject> listOfNavBusObjectsFromPIDs = NavBusUtil.getListOfNavBusObjectsFromPIDs(this._webServiceContext, distinctRefPidList);
			// If the type check throws, the stack trace is printed and the object counts as an
			// ordinary reference, so it goes through the implementing-link path instead.
			final List<INavBusObject> hopRefNavBusObjectList = listOfNavBusObjectsFromPIDs.stream().filter(navObject -> { // separate HOP REFs
				try {
					return TypesUtil.isHeaderOperationReferenceType(this._webServiceContext, navObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}).collect(Collectors.toList());

			// Written for the caller even when no header operation reference exists, in which case
			// the list is empty.
			objectPidInfoMap.put("hopReferencesPID", NavBusUtil.getPIDsFromListOfNavBus(hopRefNavBusObjectList));

			//For HOP Reference 
			if(!hopRefNavBusObjectList.isEmpty()){
				// The result is read by index, so entry i must belong to hopRefNavBusObjectList
				// entry i; null entries are skipped and create no link.
				List<LinkRelationInformation> listOfImplRelObject = commonImplementLinkNavigationItf.getPartialScopedFromListOfReferences(_webServiceContext.getContext(), hopRefNavBusObjectList, booleanArrays);
				for(int linkRelCount=0;linkRelCount<listOfImplRelObject.size();++linkRelCount){
					final LinkRelationInformation linkRelationInformation = listOfImplRelObject.get(linkRelCount);
					if(linkRelationInformation != null){
						String linkObjectType = "PartialProcessImplementLink";
						final String partialRefPID = NavBusUtil.getPIDFromNavBus(hopRefNavBusObjectList.get(linkRelCount));
						final List<List<INavBus>> PartialListOfScopedObjects = linkRelationInformation.getPointedObjects();
						for(int partialScopeItrCount = 0; partialScopeItrCount < PartialListOfScopedObjects.size();partialScopeItrCount++){
							// Only the first object of each pointed path is used as the scoped
							// item, and the solved status is read at the same path position.
							INavBus partialScopedNavBus = PartialListOfScopedObjects.get(partialScopeItrCount).get(0);
							final String scopedObjectPID = NavBusUtil.getPIDFromNavBus(partialScopedNavBus);
							final ScopeInfos scopeInfos = new ScopeInfos();
							// Builds a synthetic key, e.g. reference R1 scoping S1 gives
							// "PartialProcessImplementLink|R1|S1", because no link object is
							// available here.
							scopeInfos.linkPID = linkObjectType+"|"+partialRefPID+"|"+scopedObjectPID;
							scopeInfos.linkType = BIConstants.ScopeLinkType.PartialScope;
							scopeInfos.linkRelInfo = linkRelationInformation;
							scopeInfos.isBroken = !(Boolean)scopeInfos.linkRelInfo.getStatusIsSolved().get(partialScopeItrCount);						
							scopeInfos.scopedItem = (INavBusObject)partialScopedNavBus;
							scopeInfos.scopedItemPID = scopedObjectPID;
							// The reference always registers the link, but the scoped item
							// registers it only when it is solved, so a broken partial link is
							// reachable only from its reference.
							addLinkInfos(partialRefPID,Arrays.asList(scopeInfos.linkPID));
							if(!scopeInfos.isBroken)
								addLinkInfos(scopeInfos.scopedItemPID,Arrays.asList(scopeInfos.linkPID));
							_linkInfosMap.put(scopeInfos.linkPID, scopeInfos);
						}
					}
				}
			}

			final List<INavBusObject> linksList = new ArrayList<>();
			final List<String> linkPidList = new ArrayList<>();
			final List<List<UsagePointLinkInfo>> listOfUsagePointLinks = new ArrayList<>();
			// Every reference that is not a header operation reference goes through
			// implementing-link navigation.
			final List<INavBusObject> navObjectToFetchScopeLinks = listOfNavBusObjectsFromPIDs.stream().filter(navObject -> (!hopRefNavBusObjectList.contains(navObject))).collect(Collectors.toList());
			final List<String> pidsToFetchScopeLinks = NavBusUtil.getPIDsFromListOfNavBus(navObjectToFetchScopeLinks);
			// Results are aligned by index with navObjectToFetchScopeLinks and therefore with
			// pidsToFetchScopeLinks.
			final List<List<INavBusObject>> listOfImplementingLinks = commonImplementLinkNavigationItf.getImplLinksFromImplementingReference(_webServiceContext.getContext(), iPLMDictionaryPublicClassItf, navObjectToFetchScopeLinks);
			for(int objIndex = 0;objIndex<pidsToFetchScopeLinks.size();objIndex++){ 
				final String refPid = pidsToFetchScopeLinks.get(objIndex);
				final List<INavBusObject> implLinkFromRef = listOfImplementingLinks.get(objIndex);
				final List<String> implLinkFromRefPids = NavBusUtil.getPIDsFromListOfNavBus(implLinkFromRef);
				// Usage point targets are asked for only when the reference has implementing
				// links.
				if(!implLinkFromRef.isEmpty())
					listOfUsagePointLinks.addAll(scopeAtMultiUsagePointServiceNavItf.getUsagePointTargets(this._webServiceContext.getContext(), implLinkFromRef, booleanArrays));
				// Called even for an empty list so the reference gets a key; hasScopeLinks still
				// answers false for it.
				addLinkInfos(refPid,implLinkFromRefPids);
				// linksList and linkPidList grow together, so index i refers to the same link in
				// both and in the relation list fetched next.
				linksList.addAll(implLinkFromRef);
				linkPidList.addAll(implLinkFromRefPids);
			}

			if(!linksList.isEmpty()){
				// One relation entry per link, in linksList order.
				List<LinkRelationInformation> listOfLinkRelationInfo = (List<LinkRelationInformation>) commonImplementLinkNavigationItf.getImplementedFromListOfLinks(this._webServiceContext.getContext(), linksList, booleanArrays);
				for(int objIndex = 0;objIndex<linkPidList.size();objIndex++){
					ScopeInfos scopeInfos = new ScopeInfos();
					final String linkPid = linkPidList.get(objIndex); 
					scopeInfos.linkPID = linkPid;
					scopeInfos.linkType = BIConstants.ScopeLinkType.Scope;
					scopeInfos.linkObject = linksList.get(objIndex);
					scopeInfos.linkRelInfo = listOfLinkRelationInfo.get(objIndex);
					scopeInfos.isBroken = !(Boolean)scopeInfos.linkRelInfo.getStatusIsSolved().get(0);
					// Broken links are still stored below, with scopedItem and scopedItemPID left
					// null.
					if(!scopeInfos.isBroken){
						// A two-entry first path takes its second entry as the scoped item and
						// checks the inconsistent statuses, while a one-entry path takes its only
						// entry; a link marked broken by that check is still registered under its
						// scoped item, because the branch was already entered.
						if (((List)scopeInfos.linkRelInfo.getPointedObjects().get(0)).size() == 2) {
							scopeInfos.scopedItem = (INavBusObject)((List)scopeInfos.linkRelInfo.getPointedObjects().get(0)).get(1);
							// Any inconsistent instance/reference status marks the link as broken
							Iterator statusIterator = scopeInfos.linkRelInfo.getstatusIsInconsistentInstRefScope().iterator();
							while(statusIterator.hasNext()) {
								boolean isInconsistent = (Boolean)statusIterator.next();
								if (isInconsistent) {
									scopeInfos.isBroken = true;
									break;
								}
							}
						} else {
							scopeInfos.scopedItem = (INavBusObject)((List)scopeInfos.linkRelInfo.getPointedObjects().get(0)).get(0);
						}
						scopeInfos.scopedItemPID = NavBusUtil.getPIDFromNavBus(scopeInfos.scopedItem);

						addLinkInfos(scopeInfos.scopedItemPID,Arrays.asList(linkPid));	
					}
					_linkInfosMap.put(linkPid, scopeInfos);
				}

				// Usage points are handled only here, after every link is in _linkInfosMap,
				// because each one looks up its scope connection there.
				if(!listOfUsagePointLinks.isEmpty()){
					for(List<UsagePointLinkInfo> streamList : listOfUsagePointLinks){
						for(UsagePointLinkInfo usagePointLinkInfo : streamList){
							final UsagePointInfos usagePointInfos = new UsagePointInfos();
							usagePointInfos.symbolicID = usagePointLinkInfo.getSymbolicID();
							usagePointInfos.linkPID = NavBusUtil.getPIDFromNavBus(usagePointLinkInfo.getScopeConnection());
							// The solved status is an Optional-style holder unwrapped with get, so
							// it must hold a value.
							usagePointInfos.isBroken = !(Boolean) usagePointLinkInfo.getStatusIsSolved().get();
							usagePointInfos.usagePointObject = usagePointLinkInfo;
							usagePointInfos.deletedPointedObjects = usagePointLinkInfo.getDeletedPointedObjects();
							// The scope connection PID must already be a cached link key,
							// otherwise the dereference throws and ends the whole fetch.
							usagePointInfos.scopedItemPID = _linkInfosMap.get(usagePointInfos.linkPID).scopedItemPID;
							_usagePointInfosMap.put(usagePointInfos.symbolicID, usagePointInfos);
						}
					}
				}
			}
			_logContext.println("ScopeLinkInfos::fetchScopeLinks for  : " + JsonUtil.prettyString(new ArrayList<> (refPidList)) + " Completed" , XLogger.Level.DEBUG);
		}catch(Exception e){
			// Failures are logged at DEBUG level and swallowed, so the maps keep whatever was
			// added before the exception.
			_logContext.println("ScopeLinkInfos::fetchScopeLinks error while fetching" , XLogger.Level.DEBUG);
			_logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
		}
	}

	/**
	 * Creates the key with an empty list on first use, so even a reference without links gets an
	 * entry, and then appends the given link PIDs.
	 */
	private void addLinkInfos(String refPid, List<String> linkPidList){
		List<String> tmpList = null;
		if(_refToScopeMap.containsKey(refPid)){
			tmpList = _refToScopeMap.get(refPid); 
		}
		else{
			tmpList = new ArrayList<>();
			_refToScopeMap.put(refPid, tmpList);
		}
		if(!linkPidList.isEmpty())
			tmpList.addAll(linkPidList);
	}

	/**
	 * This method computes the pointed objects and candidate objects for passed scope link PIDs 
	 * and usage point IDs.
	 * 
	 * @param scopeLinkPIDs List of scope link PIDs
	 * @param usagePointPIDs List of usage point symbolic IDs
	 * @param candidateParam attributes of object to be shown in UI
	 * @param candidateUsagePointParams attributes of usage point candidates
	 * @param candidateUsagePointOptions options used for the usage point candidate query
	 */
	public void computePointedAndCandidateObjectsInfo(final List<String> scopeLinkPIDs,final List<String> usagePointPIDs,final List<String> candidateParam,final List<String> candidateUsagePointParams,final Map<String,List<String>> candidateUsagePointOptions) {
		// Does nothing unless at least one of the two ID lists is non-empty.
		if( (null != scopeLinkPIDs && !scopeLinkPIDs.isEmpty()) ||  (null != usagePointPIDs && !usagePointPIDs.isEmpty()) ){
			try{
				final List<String> scopeLinkPIDList = null != scopeLinkPIDs ? scopeLinkPIDs : new ArrayList<>();
				_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for  : " + JsonUtil.prettyString(new ArrayList<> (scopeLinkPIDList)) + " Started" , XLogger.Level.DEBUG);
				final List<String> scopeLinksPIDsToFetchRef = new ArrayList<>();
				final List<String> partialScopeLinksPIDsToFetchRef = new ArrayList<>();
				final List<String> usagePointToFetchRef = new ArrayList<>();
				for(final String linkPID : scopeLinkPIDList){
					// Each scope link PID is looked up in the cache and sorted by its type, so
					// fetchScopeLinks must have cached it.
					ScopeInfos scopeLinkInfos =  _linkInfosMap.get(linkPID);
					if(scopeLinkInfos.linkType == BIConstants.ScopeLinkType.Scope){
						scopeLinksPIDsToFetchRef.add(linkPID);
					}
					else if(scopeLinkInfos.linkType == BIConstants.ScopeLinkType.PartialScope){
						partialScopeLinksPIDsToFetchRef.add(linkPID);
					}
				}

				// Symbolic IDs that fetchScopeLinks did not cache are dropped here.
				for(final String usagePointPID : usagePointPIDs){
					UsagePointInfos usagePointLinkInf = _usagePointInfosMap.get(usagePointPID);
					if(usagePointLinkInf != null)
						usagePointToFetchRef.add(usagePointPID);
				}

				if(!scopeLinksPIDsToFetchRef.isEmpty()){
					// One batched call returns, for each link PID, a list of paths, each path
					// being a list of object attribute maps followed through the named semantic
					// relation.
					final Map<String,List<List<Map<String, Object>>>> pointedItemMap = RefNInstInfos.getPointedThroughPath_fromBusinessObjectsMap(_webServiceContext.getContext(),scopeLinksPIDsToFetchRef, "SemanticRelation|PLM_ImplementLink_TargetReference3");
					for(final String linkPID : scopeLinksPIDsToFetchRef){
						final ScopeInfos scopeLinkInfos =  _linkInfosMap.get(linkPID);
						if(null != scopeLinkInfos){
							// Get the object pointed by the scope link; a leading connection in the path is skipped
							Map<String, Object> pointedObjectMap = pointedItemMap.get(linkPID).get(0).get(0);
							Map<String, Object> candidateDisconnectedObjectParams = new HashMap<>();
							// A first path of two or more entries that starts with a connection
							// uses its second entry as the pointed object; isInstanceNull is then
							// set when the relation's first pointed object is null or any
							// inconsistent status is true.
							if(pointedItemMap.get(linkPID).get(0).size() > 1 & "connection".equals(pointedObjectMap.get("kind"))){
								pointedObjectMap= pointedItemMap.get(linkPID).get(0).get(1);
								List<Boolean> linkStatusInDisconnectedNDSList = scopeLinkInfos.linkRelInfo.getstatusIsInconsistentInstRefScope();
								if(scopeLinkInfos.linkRelInfo.getPointedObjects().get(0).get(0)!=null) {
									for(boolean isLinkStatusBroken:linkStatusInDisconnectedNDSList) {
										if(isLinkStatusBroken) {
											candidateDisconnectedObjectParams.put("isInstanceNull", true);
											break;
										}
									}
								}
								else {
									candidateDisconnectedObjectParams.put("isInstanceNull", true);
								}
							}
							// Replaces the scoped item PID cached at fetch time with the physical
							// ID read from the path.
							scopeLinkInfos.scopedItemPID = (String)pointedObjectMap.get("physicalid");
							scopeLinkInfos.scopedItemLID = (String)pointedObjectMap.get("logicalid");
							scopeLinkInfos.scopedItemType = (String)pointedObjectMap.get("type");

							// A PID valid as a business object uses the versioning API together
							// with the disconnected flags; otherwise candidates come from a query
							// on the PID, LID and type.
							boolean isNeverIssuedNeverSuperseded = NavBusUtil.isValidPID(_webServiceContext,scopeLinkInfos.scopedItemPID, BaseKind.businessobject);
							if(isNeverIssuedNeverSuperseded)
								scopeLinkInfos.candidatesMap = RefNInstInfos.fetchCandidateObjectsUsingVersioningAPI(this._webServiceContext,scopeLinkInfos.scopedItemPID, scopeLinkInfos.scopedItemLID, scopeLinkInfos.scopedItemType, candidateParam, candidateDisconnectedObjectParams);
							else
								scopeLinkInfos.candidatesMap = RefNInstInfos.fetchCandidateRefObjectsUsingQuery(this._webServiceContext,scopeLinkInfos.scopedItemPID, scopeLinkInfos.scopedItemLID, scopeLinkInfos.scopedItemType, candidateParam);
						}else{
							_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for  couldn't find ScopeInfos for "  +linkPID , XLogger.Level.DEBUG);
						}
					}
				}

				if(!usagePointToFetchRef.isEmpty()){
					// Iterates the full usagePointPIDs list, so IDs without cached info are logged
					// here rather than skipped silently.
					for(String usagePointPID: usagePointPIDs){

						final List<String> usagePointTargetPIDs = new ArrayList<>();
						final List<String> usagePointTargetLIDs = new ArrayList<>();
						final UsagePointInfos usagePointInfo =  _usagePointInfosMap.get(usagePointPID);
						if(null != usagePointInfo){
							//Get deleted pointed objects PIDs and LIDs from UsagePointInfo
							final List<Map<String,Object>> deletedPointedObjMaps = usagePointInfo.deletedPointedObjects;
							// Collects IDs in path order. For deleted objects P1, P2, P3 the
							// joined targets are "P1,P2,P3", P3 is the reference for the query,
							// the depth is 3 and the type comes from P1. The list must not be
							// empty.
							for(int count = 0; count < deletedPointedObjMaps.size(); count++){
								usagePointTargetPIDs.add((String)deletedPointedObjMaps.get(count).get("physicalid"));
								usagePointTargetLIDs.add((String)deletedPointedObjMaps.get(count).get("logicalid"));
							}
							//Get PID of last pointed object
							String refPIDInUsagePointPath = usagePointTargetPIDs.get(usagePointTargetPIDs.size()-1);
							String refLIDInUsagePointPath = usagePointTargetLIDs.get(usagePointTargetLIDs.size()-1);
							usagePointInfo.usagePointTargetPIDs = String.join(",", usagePointTargetPIDs);
							usagePointInfo.usagePointTargetType = (String)deletedPointedObjMaps.get(0).get("type");

							usagePointInfo.usagePointCandidatesMap = RefNInstInfos.fetchCandidateInstObjectsForUsagePointUsingQuery(this._webServiceContext, refPIDInUsagePointPath, refLIDInUsagePointPath, usagePointTargetPIDs.size(), usagePointInfo.usagePointTargetType, candidateUsagePointParams, candidateUsagePointOptions);
						}else{
							_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for couldn't find UsagePointInfo of broken usage point for "  +usagePointPID , XLogger.Level.DEBUG);
						}
					}
				}

				// Partial scope links keep the scoped item PID from fetch time, and only the LID,
				// type and candidates are filled here.
				if(!partialScopeLinksPIDsToFetchRef.isEmpty()){
					for(final String partiallinkPID : partialScopeLinksPIDsToFetchRef){
						final ScopeInfos scopeLinkInfos =  _linkInfosMap.get(partiallinkPID);
						if(null != scopeLinkInfos){
							boolean isValidPID = NavBusUtil.isValidPID(_webServiceContext,scopeLinkInfos.scopedItemPID, BaseKind.businessobject);
							if(isValidPID){
								final List<String> attrList = new ArrayList<>(1);
								attrList.add("logicalid");
								scopeLinkInfos.scopedItemLID = AttributesUtilLWC.getRefAttributeValue_ByADK(this._webServiceContext,scopeLinkInfos.scopedItemPID, "logicalid");
								scopeLinkInfos.scopedItemType = NavBusUtil.getTypeFromNavBus(scopeLinkInfos.scopedItem);
								// No disconnected-object flags are passed for partial scope links.
								scopeLinkInfos.candidatesMap = RefNInstInfos.fetchCandidateObjectsUsingVersioningAPI(this._webServiceContext,scopeLinkInfos.scopedItemPID, scopeLinkInfos.scopedItemLID, scopeLinkInfos.scopedItemType, candidateParam, null);
							}else{
								_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for  couldn't find candidate for "  +partiallinkPID , XLogger.Level.DEBUG);
							}
						}else{
							_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for  couldn't find ScopeInfos for "  +partiallinkPID , XLogger.Level.DEBUG);
						}
					}
				}
				_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo for  : " + JsonUtil.prettyString(new ArrayList<> (scopeLinkPIDList)) + " Completed" , XLogger.Level.DEBUG);
			}catch(Exception e){
				_logContext.println("ScopeLinkInfos::computePointedAndCandidateObjectsInfo error while computing" , XLogger.Level.DEBUG);
				_logContext.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG);
			}
		}
	}

	/**
	 * This method returns PIDs of scope links registered for the passed PID.
	 * 
	 * @param refPID PID of any reference type of BI.
	 * @return list of scope links
	 */
	public List<String> getScopeLinkPIDs(final String refPID){
		// Returns the cached list itself when the PID is known, so callers that modify it change
		// the cache; for an unknown PID it returns a new empty list that is not stored.
		List<String> tmplinkPidList = null;
		if(_refToScopeMap.containsKey(refPID)){
			tmplinkPidList = _refToScopeMap.get(refPID);
		}else{
			tmplinkPidList = new ArrayList<>();
		}
		return tmplinkPidList;  
	}

	/**
	 * This method checks whether scope links are registered for the passed PID.
	 * @param refPID PID of any reference type of BI.
	 * @return boolean
	 */
	public boolean hasScopeLinks(final String refPID){
		// False both for an unknown PID and for a PID registered with no links.
		final List<String> tmpPidList = getScopeLinkPIDs(refPID);
		return !tmpPidList.isEmpty();
	}

	/**
	 * This method return corresponding {@link ScopeInfos} through passed link PID.
	 * @param linkPID PID of scope link 
	 * @return {@link ScopeInfos}
	 */
	public ScopeInfos getLinkInfos(final String linkPID){
		return _linkInfosMap.get(linkPID);
	}

	/**
	 * This method returns {@link ScopeInfos} of link(s) owned by the passed reference PID.
	 * 
	 * @param ref reference PID
	 * @return list of {@link ScopeInfos}
	 */
	public List<ScopeInfos> getScopeInfos(final String ref) {
		final List<ScopeInfos> infosList = new ArrayList<>();
		final List<String> linksPIDs = getScopeLinkPIDs(ref);
		for(final String linkPID : linksPIDs){
			infosList.add(_linkInfosMap.get(linkPID));
		}
		return infosList;
	}

	/**
	 * This method returns PIDs of all scoped objects of link(s) owned by the passed reference PID.
	 * 
	 * @param ref reference PID
	 * @return list of scoped object PIDs
	 */
	public List<String> getScopedItemPIDs(final String ref){
		final List<String> scopedPIDs = new ArrayList<>();
		final List<String> linksPIDs = getScopeLinkPIDs(ref);
		for(final String linkPID : linksPIDs){
			// Broken Scope links never got a scoped item PID, so the result may hold null entries
			// for them.
			scopedPIDs.add(_linkInfosMap.get(linkPID).scopedItemPID);
		}
		return scopedPIDs;
	}

	/**
	 * This method checks scoped on passed referece pointed to non-broken scoped objects.
	 * 
	 * @param ref reference PID
	 * @param scope scoped PID
	 * @return boolean
	 */
	public boolean hasValidScope(final String ref, final String scope){
		boolean hasValidScope = false;
		final List<String> linksPIDs = getScopeLinkPIDs(ref);
		for(int index = 0; index < linksPIDs.size(); index++){
			final String linkPid = linksPIDs.get(index);
			final ScopeInfos scopeLinkInfos = _linkInfosMap.get(linkPid);
			// isBroken is tested first, so the null scoped PID of a broken link is never compared;
			// the match ignores case.
			if(!scopeLinkInfos.isBroken && scopeLinkInfos.scopedItemPID.equalsIgnoreCase(scope)){
				hasValidScope = true;
				break;
			}
		}
		return hasValidScope;
	}

	/**
	 * Scans every cached usage point and keeps those whose scope connection PID matches the given
	 * link PID exactly, including case.
	 */
	public List<UsagePointInfos> getUsagePointInfoFromScopePID(final String scopePID){
		final List<UsagePointInfos> usagePointInfoList = new ArrayList<>();
		for(final String symbolicID : _usagePointInfosMap.keySet()){
			final UsagePointInfos usagePointInfos = _usagePointInfosMap.get(symbolicID);
			if(usagePointInfos.linkPID.equals(scopePID)){
				usagePointInfoList.add(usagePointInfos);
			}
		}
		return usagePointInfoList;
	}

	public UsagePointInfos getUsagePointInfo(final String symbolicID){
		// Returns null for a symbolic ID that fetchScopeLinks did not cache.
		return _usagePointInfosMap.get(symbolicID);
	}
}
