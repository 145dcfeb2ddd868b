package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRMessageUtil;
import com.lanvebex.pprRestServices.utils.ProtectedAttrAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.UpdateReport;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MfgItemUpdate
{

	private LogContext logContext = null;
	Map<String, Object> mbomUpdateResult = null;
	Map<String, Object> _fastenUpdateResult = null;
	private MfgItemUtil _mfgItemUtil;
	private MfgItemCAUtil _mfgItemCAUtil;
	private CustomCache _customCache;

	private boolean isMILWorkFlow = false;
	private boolean isUpdateWithEffectivity = false;
	private String _mbomUpdateMode = "";
	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	private String _rootProductPID = "";
	private String _engCfgFilter = "";
	private String _mfgCfgFilter = "";

	private boolean _doingFastenUpdate = false;
	private MfgItemConstants.ReviseBehaviorChecks _reviseBehvrChecks;

	// Cache mapping each processed Mfg Item to its writable (possibly revised) revision.
	Map<String, String> _cacheOfRevisedMfgItems = null;
	Map<String, Object> _revisedMfgItemsChildrenInfo = null;

	Map<String, String> _cacheAggByPathsNRevisedParents = null;
	private UpdateReport mfgItemUpdateReportHelper = null;
	private Map<String, Map<String, Object>> _mfgItemNCACntrlInfoMap = null;

	/**
	 * True indicates we are updating a SA that is rerouted from scope product
	 */
	private boolean _bIsUpdatingAScopeReroutedSA = false;
	
	
	/**
	 * Reroutes broken mfg items given as a map (no further navigation is needed to get the existing structure).
	 * Failing items are not thrown but encoded in the returned output to be handled by the caller.
	 *
	 * @param : Map<String, Object> brokenStructure
	 * 			Mfg Items structure that is already broken.
	 *         											Example of brokenStructure Map: 
	 *         											{	"<rootMfgItemPID>": {
	 *         														   "brokenMfgItems": 
	 *         																{"<parentPID>": [{"id":"<brokenMfgItemId>","instId":"<child instance LID>", "isFasten": false, "isRemoveMaterial": false, isMfgPart: false}]
	 *         																}
	 *         											}
	 * 
	 * @return Map<String, Object> update result map
	 * 
	 * 				This Map is composed of one "succeeded" map and one "failed" map
	 * 				
	 * 				succeeded map: {"MfgRootPID":{		
	 * 														"<brokenMfgItemId>" -> {"instancesAndReferences": [...], "reusedReferences": [...], "deletedObjects": [...], "revisedObjects": [...], "connections":[...]}
	 * 														...
	 * 														}
	 * 					  }
	 */
	public Map<String, Object> rerouteMfgItemByPullMode(WebServiceContext context, Map<String, Object> brokenStructure) throws Exception
	{
		logContext.println("Entering rerouteMfgItemByPullMode for CIM");
		
		// Set the internal common attributes of the update service depending if
		// we are in full MIL case or WebService/PPR case
		isMILWorkFlow = true;
		_mbomUpdateMode = "mbomPull";
		
		
		// check input && initialize variables
		validateUpdateMBOMInputs(context, brokenStructure);

		Map<String,Object> updateResult = new HashMap<String,Object>();
		Map<String,Object> updateObjFailedMap = new HashMap<String,Object>();
		Map<String,Object> updateObjSucceedMap = new HashMap<String,Object>();
		for(Map.Entry<String, Object> structEntry : brokenStructure.entrySet())
		{
			// This key carries configuration, not a root Mfg Item, so it is skipped.
			if (structEntry.getKey().equals("xmlLinkAuthoringConfig")) continue;

			// Get the input argument for the mbomUpdate:
			_rootMfgItemPID = structEntry.getKey();
			validateRootMfg(context);
			Map<String,Object> mfgRootEntry = (Map<String,Object>) structEntry.getValue();
			Map<String,Object> brokenMfgItems = null;
			if (mfgRootEntry.containsKey("brokenMfgItems")){
				// Filters are only read from the wrapped form; for the bare map form the previous
				// root's filters are kept.
				_engCfgFilter = (String) mfgRootEntry.getOrDefault("engConfigFilter", "");
				_mfgCfgFilter = (String) mfgRootEntry.getOrDefault("mfgConfigFilter", "");
				brokenMfgItems = (Map<String,Object>) mfgRootEntry.get("brokenMfgItems");
			}
			else
			{
				// Entry value is directly the broken mfg items map
				brokenMfgItems = mfgRootEntry;
			}

			// A read-only root makes every broken item fail; each is recorded in the failed map
			// with the same root-read-only message.
			if (!ReferenceAuthUtilLWC.checkIfWritable(context, _rootMfgItemPID))
			{
				// Root mfg Item is readonly, thus none of the broken mfg items can be rerouted. 
				for(Map.Entry <String, Object> brokenMfgItem : brokenMfgItems.entrySet())
				{
					Object brokenMfgEntry = brokenMfgItem.getValue();
					Map<String,Object> bMfgItem = null;
					if (brokenMfgEntry instanceof List)
					{
						// Only the first element of a list is reported here.
						bMfgItem = (Map)((List)brokenMfgEntry).get(0);
					}
					else if (brokenMfgEntry instanceof Map<?,?>)
					{
						bMfgItem = (Map<String,Object>) brokenMfgEntry;
					}
					String bMfgId = (String) bMfgItem.get("id");
					try
					{
						String mfgTitle = _customCache.getRefTitleWithRevision(_rootMfgItemPID);
						ExceptionUtil.ThrowWebApplicationException(context, "MBOMUpdateFail_RootMfgIsReadOnly",new String[] {mfgTitle});
					}
					catch(Exception e)
					{
						PPRMessageUtil.fillMILFailureMapWithExceptionInfo(context, e, updateObjFailedMap, bMfgId, _rootMfgItemPID);
					}	
				}
				// The remaining items of this root are not processed.
				continue;
			}
			
			// loop over broken mfg items of mfg root.
			for(Map.Entry <String, Object> brokenMfgItem : brokenMfgItems.entrySet())
			{
				String parentPID = brokenMfgItem.getKey();
				Object brokenMfgEntry = brokenMfgItem.getValue();
				if (brokenMfgEntry instanceof List)
				{
					for(Map<String,Object> bMfgEntry : (List<Map<String,Object>>) brokenMfgEntry)
					{
						rerouteMILBrokenMfgItem(context, parentPID, bMfgEntry, updateObjSucceedMap, updateObjFailedMap);
					}
				}
				else if (brokenMfgEntry instanceof Map<?,?>)
				{
					rerouteMILBrokenMfgItem(context, parentPID, (Map<String,Object>) brokenMfgEntry, updateObjSucceedMap, updateObjFailedMap);
				}
				
			}
		}
		
		updateResult.put("succeeded", updateObjSucceedMap);
		updateResult.put("failed", updateObjFailedMap);
		return updateResult;
	}
	
	private void rerouteMILBrokenMfgItem(WebServiceContext context, String parentPID, Map<String,Object> brokenMfgEntry, Map<String,Object> updateObjSucceedMap, Map<String,Object> updateObjFailedMap)
	{
		String bMfgId = (String) brokenMfgEntry.get("id");
		try
		{
			// Clean results objects containers for any broken item:
			((List)mbomUpdateResult.get("instancesAndReferences")).clear();
			((List)mbomUpdateResult.get("reusedReferences")).clear();
			((List)mbomUpdateResult.get("revisedObjects")).clear();
			((List)mbomUpdateResult.get("deletedObjects")).clear();
			((List)mbomUpdateResult.get("connections")).clear();
			
			
			String status = JavaUtils.getFromMap("status", brokenMfgEntry).map(s-> {return (String)s;}).orElse("");
			if (status.startsWith("MadeFrom_UseCase_Att"))
			{
				doMadeFromUsecaseUpdate(context, brokenMfgEntry, status);
			}
			else
			{
				// Create the brokenMfgItems structure: mandatory keys
				Map<String,Object> bMfgItemMap = new HashMap<>();
				bMfgItemMap.putAll(brokenMfgEntry);
				// Defaults the flags the MBOM update expects to find on every broken item.
				if (! bMfgItemMap.containsKey("isFasten"))
				{
					bMfgItemMap.put("isFasten", false);
				}
				if (! bMfgItemMap.containsKey("isRemoveMaterial"))
				{
					bMfgItemMap.put("isRemoveMaterial", false);
				}
				if (! bMfgItemMap.containsKey("isMfgPart"))
				{
					bMfgItemMap.put("isMfgPart", false);
				}
				List<Map<String,Object>> brokenMfgs = new ArrayList<>();
				brokenMfgs.add(bMfgItemMap);
				Map<String,Object> brokenStruct = new HashMap<>();
				brokenStruct.put(parentPID, brokenMfgs);
				
				// Launch the update action for this broken mfg item;
				Map<String,Object> updateReport = (Map<String, Object>) doMBOMUpdate(context, _rootProductPID,_rootMfgItemNewRevPID, brokenStruct);
				Set<String> reroutedSAs = (Set<String>) updateReport.get("ReroutedSAs"); 
				Map<Object, String> createdSAs = (Map<Object,String>) updateReport.get("CreatedSAs");
			}

			// Add processed broken Mfg Item output into its parent root entry
			Map<String,Object> mbomUpdateItemResult = new HashMap<>();
			// Copies are taken because the shared result lists are cleared for the next broken
			// item.
			List<Map<String,Object>> instsnRefs = new ArrayList<>();
			List<Map<String,Object>> deletedObjects = new ArrayList<>();
			List<Map<String,Object>> revisedObjects = new ArrayList<>();
			List<Map<String,Object>> connections = new ArrayList<>();
			List<Map<String,Object>> reusedRefs = new ArrayList<>();
			instsnRefs.addAll((List<Map<String,Object>>) mbomUpdateResult.get("instancesAndReferences"));
			deletedObjects.addAll((List<Map<String,Object>>)mbomUpdateResult.get("deletedObjects"));
			revisedObjects.addAll((List<Map<String,Object>>)mbomUpdateResult.get("revisedObjects"));
			connections.addAll((List<Map<String,Object>>)mbomUpdateResult.get("connections"));
			reusedRefs.addAll((List<Map<String,Object>>)mbomUpdateResult.get("reusedReferences"));
			mbomUpdateItemResult.put("instancesAndReferences", instsnRefs);
			mbomUpdateItemResult.put("deletedObjects", deletedObjects);
			mbomUpdateItemResult.put("revisedObjects", revisedObjects);
			mbomUpdateItemResult.put("connections", connections);
			mbomUpdateItemResult.put("reusedReferences", reusedRefs);

			Map<String,Object> rootMfgOutput = null;
			// Results are grouped per root Mfg Item PID, keyed by the broken item id.
			if (updateObjSucceedMap.containsKey(_rootMfgItemPID))
			{
				rootMfgOutput = (Map<String,Object>)updateObjSucceedMap.get(_rootMfgItemPID);
			}
			else
			{
				rootMfgOutput= new HashMap<String,Object>();
				updateObjSucceedMap.put(_rootMfgItemPID, rootMfgOutput);
			}
			rootMfgOutput.put(bMfgId, mbomUpdateItemResult);	
		}
		catch(Exception e)
		{
			PPRMessageUtil.fillMILFailureMapWithExceptionInfo(context, e, updateObjFailedMap, bMfgId, _rootMfgItemPID);
		}
	}
	
	protected void doMadeFromUsecaseUpdate(WebServiceContext context, Map<String, Object> brokenMfgEntry, String status) throws Exception 
	{
		logContext.println("\n=============  Made From Uscase Update to be done for "+brokenMfgEntry);
		String _mfgNature= (String) brokenMfgEntry.get("MbomUpdateAction");
		String _madeFromInstPID = (String) brokenMfgEntry.get("instancePID");
		switch (status)
		{
		case "MadeFrom_UseCase_Att_Add":
			Map<String, Object> attrsToSet_map = new HashMap<>();
			// Any other MbomUpdateAction leaves the attribute map empty and nothing is set.
			if (_mfgNature.equals(IMBOMExtensionMngt.UseCase.ManufacturingMadeFrom.toString()))
			{
				attrsToSet_map.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingMadeFrom);
			}
			else if (_mfgNature.equals(IMBOMExtensionMngt.UseCase.ManufacturingAssembly.toString()))
			{
				attrsToSet_map.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingAssembly);
			}
			if (attrsToSet_map.containsKey("V_UseCase"))
			{
				ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, _madeFromInstPID, attrsToSet_map);
			}
			break;
		case "MadeFrom_UseCase_Att_Remove":
			String modExtStr = "mod connection $1 remove interface $2";
			MqlUtil.mqlCommand(context.getContext(), modExtStr, new String[] {_madeFromInstPID, "DELFmiUseCaseExt"});
		// The remove case falls through into default, which only breaks.
		default:
			break;
		}
		// In both cases the instance attributes are reloaded and replace the
		// instancesAndReferences entry of the result.
		List preFetchedItems = new ArrayList<>();
		preFetchedItems.add(NavBusUtil.getNavBusConnectionFromPID(context, _madeFromInstPID));
		List<Map<String,Object>> attributes = new ArrayList<>();
		attributes.addAll(AttributesUtilLWC.getAttributesByINavBus_bulk(context, preFetchedItems, null));
		mbomUpdateResult.put("instancesAndReferences", attributes );
	}

	
	private String getWritableRevision(WebServiceContext context, String mfgItemPID,boolean isOnlyWritableRevisions) throws Exception{

		// Each item is resolved at most once per update; later calls return the same revision,
		// including the case where no revision was made.
		if(_cacheOfRevisedMfgItems.containsKey(mfgItemPID))
			return _cacheOfRevisedMfgItems.get(mfgItemPID);
		Map<String, Object> updateMapResult = this.mbomUpdateResult;
		if (_doingFastenUpdate) updateMapResult = _fastenUpdateResult;
		String returnedRevision = mfgItemPID;
		MfgItemConstants.ReviseAllowedStatus reviseAutorized = _mfgItemCAUtil.isReviseAllowed(mfgItemPID,_reviseBehvrChecks,_mfgItemNCACntrlInfoMap);
		// With isOnlyWritableRevisions only a fully authorised revise is performed; otherwise
		// items already read-write or not CA-controlled are also passed through the revise call.
		if (isOnlyWritableRevisions)
		{
			if ( reviseAutorized == MfgItemConstants.ReviseAllowedStatus.OK_AllowedToRevise)
			{
				returnedRevision = _mfgItemUtil.getWritableRevision(context, mfgItemPID,updateMapResult,_mfgItemNCACntrlInfoMap);
			}
		}
		else
		{
			if ((reviseAutorized == MfgItemConstants.ReviseAllowedStatus.OK_AllowedToRevise)
					|| reviseAutorized == MfgItemConstants.ReviseAllowedStatus.KO_ItemAlreadyInReadWriteState
					|| reviseAutorized == MfgItemConstants.ReviseAllowedStatus.KO_ItemNotCntrolledByCA_AndInReadWriteState)
			{
				returnedRevision = _mfgItemUtil.reviseMfgItemNItsResultingPrd(context, mfgItemPID,updateMapResult,_mfgItemNCACntrlInfoMap);
			}
		}
		// Fill the _revisedMfgItemsChildrenInfo Map with the PIDs and LIDs of children Instances
		// of the new revision, when the item was actually revised.
		if(!returnedRevision.equals(mfgItemPID))
		{
			List revMfgChildren = InstanceNavUtilLWC.getChildInstNavBusList(context, returnedRevision, 1, this._mfgCfgFilter, false);
			List<String> revMfgChildrenPIDs = NavBusUtil.getPIDsFromListOfNavBus(revMfgChildren);
			List<String> revMfgChildrenLIDs = AttributesUtilLWC.getInstLIDs(context, revMfgChildrenPIDs);

			Map<String, Object> revChildrenInfo = new HashMap<String, Object>();
			revChildrenInfo.put("childInstPIDs", revMfgChildrenPIDs);
			revChildrenInfo.put("childInstLIDs", revMfgChildrenLIDs);
			this._revisedMfgItemsChildrenInfo.put(returnedRevision, revChildrenInfo);
		}
		_cacheOfRevisedMfgItems.put(mfgItemPID, returnedRevision);
		return returnedRevision;
	}
	
	
	private String getInstPIDByRevisingParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		String returnedInstPID = null;
		// For an SA rerouted from the scope product, a single-node path means the instance is used
		// as is, with no parent revised.
		if ( _bIsUpdatingAScopeReroutedSA)
		{
			if (pathPIDs.contains(",") )
			{
				returnedInstPID = getInstPIDByRevisingNonScopedParents( context,  instToMovePID,  instToMoveLID, pathPIDs, instRefMap);
			}
			else
			{
				returnedInstPID = instToMovePID;
			}
		}
		else
		{
			returnedInstPID = getInstPIDByRevisingReadOnlyParents( context,  instToMovePID, instToMoveLID,  pathPIDs, instRefMap);
		}
		
		return returnedInstPID;
	}


	@SuppressWarnings("unchecked")
	private String getInstPIDByRevisingNonScopedParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		logContext.println("Entering getInstPIDByRevisingNonScopedParents");

		if (! pathPIDs.contains(",") )
		{
			// no need to contnue along the path as path has one node (no need for parent reporting revision).
			// instToMovePID is the instPID to replace the reference by
			return instToMovePID;
		}
		String[] mfgItemPIDs = pathPIDs.split(",");
		int indexOfMfgPIDToBeRevised = mfgItemPIDs.length - 1;
		
		if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
		{
			String mfgPIDRevision = _cacheAggByPathsNRevisedParents.get(pathPIDs);
			// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID  
			String mbomInstToMoveLID = instToMoveLID; // LID is already known from the structure
			return getInstPIDUnderNewRev(mfgPIDRevision, instToMovePID, mbomInstToMoveLID);
		}

		Map<String, String> revisedparents = new LinkedHashMap<String, String>();
		String instPIDToMove = recursiveGetInstPIDByRevisingParents(context, instToMovePID, instToMoveLID, mfgItemPIDs, indexOfMfgPIDToBeRevised, false,revisedparents);
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPIDToBeRevised];
		// Records the revision of the last path element so the same path later returns at once
		// through the cache branch.
		_cacheAggByPathsNRevisedParents.put(pathPIDs ,_cacheOfRevisedMfgItems.get(navigatedMfgPID));
		if (instRefMap != null && revisedparents.size()>0)
		{
			mfgItemUpdateReportHelper.addRevisedParentsInfo(instRefMap, revisedparents);
		}
		return instPIDToMove;
	}

	/**
	 * Revises each read-only parent from the Root Mfg Item down to the parent of
	 * the mfgItem and returns the instance PID to use under the revised parent.
	 *
	 * @param context
	 * @param instToMovePID instance pid of the inst to move
	 * @param instToMoveLID instance lid of the inst to move
	 * @param pathPIDs comma separated global path of the mfgItem to be revised
	 * @param instRefMap map where the revised parents report information will be
	 *          maintained (may be null)
	 * @return instance PID to use
	 * @throws Exception
	 */

	@SuppressWarnings("unchecked")
	private String getInstPIDByRevisingReadOnlyParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String pathPIDs,Map<String,Object> instRefMap) throws Exception
	{
		String[] mfgItemPIDs = pathPIDs.split(",");
		// A one-node path that is not the root is treated as a revised reference whose instance
		// must be looked up under its new revision.
		if (mfgItemPIDs.length <= 1)
		{
			// no need to contnue along the path as path has one node (no need for parent reporting revison).
			if (!_rootMfgItemPID.equals(mfgItemPIDs[0])) 
				return getInstPIDUnderNewRev(mfgItemPIDs[0], instToMovePID, instToMoveLID);
			// instToMovePID is the instPID to replace the reference by
			return instToMovePID;
		}
		
		int indexOfMfgPIDToBeRevised = mfgItemPIDs.length - 1;
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPIDToBeRevised];
		
		if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
		{
			String mfgPIDRevision = _cacheAggByPathsNRevisedParents.get(pathPIDs); 
			// A cached value equal to the item itself means no revision was made, so the original
			// instance stays valid.
			if (navigatedMfgPID.equals(mfgPIDRevision))
				return instToMovePID;
			
			// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID  
			String mbomInstToMoveLID = instToMoveLID; // LID is already known from the structure
			return getInstPIDUnderNewRev(mfgPIDRevision, instToMovePID, mbomInstToMoveLID);
		}	
		
		Map<String,String> revisedparents = new LinkedHashMap<String,String>();
		String instPIDToMove = recursiveGetInstPIDByRevisingParents( context,  instToMovePID, instToMoveLID,  mfgItemPIDs,  indexOfMfgPIDToBeRevised, true, revisedparents);
		_cacheAggByPathsNRevisedParents.put(pathPIDs ,_cacheOfRevisedMfgItems.get(navigatedMfgPID));
		if (instRefMap != null && revisedparents.size()>0)
		{
			mfgItemUpdateReportHelper.addRevisedParentsInfo(instRefMap, revisedparents);
		}
		return instPIDToMove;
	}


	private String recursiveGetInstPIDByRevisingParents(WebServiceContext context, String instToMovePID, String instToMoveLID, String[] mfgItemPIDs,int indexOfMfgPID, boolean onlyWritableReleases, Map<String,String>revisedparents) throws Exception
	
	{
		// The path element before the mfg item holds its parent instance as "PID/LID"
		String[] parentMfgInfo = mfgItemPIDs[indexOfMfgPID - 1].split("/");
		String instParentRevPID = parentMfgInfo[0];
		String instParentRevLID = parentMfgInfo[1];
		String navigatedMfgPID =  mfgItemPIDs[indexOfMfgPID];
		String writableRevision = getWritableRevision(context, navigatedMfgPID,onlyWritableReleases);
		if(navigatedMfgPID.equals(writableRevision))
			return instToMovePID;
		
		
		// Recursion walks up two slots per level (reference, instance, reference), stopping once
		// the item no longer needs a new revision or the root reference at index 0 is reached.
		int parentIndex = indexOfMfgPID - 2;
		String parentmfgPID = mfgItemPIDs[parentIndex];
		String parentWritableMfgPID = "";
		// The top of the path is only ever revised if already allowed by CA checks, regardless of
		// onlyWritableReleases, so the loaded root is never forced into a new revision.
		if(parentIndex == 0)
			parentWritableMfgPID = getWritableRevision( context, parentmfgPID,true);
		else
			parentWritableMfgPID = getWritableRevision( context, parentmfgPID,onlyWritableReleases);
		
		String parentInstanceID = "";
		String forcedCfg = "";
		if(parentmfgPID.equals(parentWritableMfgPID)) {
			parentInstanceID = instParentRevPID;
			// A path whose first element is not the loaded root still needs its instance resolved
			// under the writable revision, because the revision carries new child instance PIDs.
			if ( (parentIndex == 0) && !_rootMfgItemPID.equals(parentmfgPID))
			{
				// We have parentmfgPID not a loaded struct, we need to revise parentmfgPID instance living in this struct.
				parentInstanceID = getInstPIDUnderNewRev(parentWritableMfgPID, instParentRevPID, instParentRevLID);
				addAttsToInstNRefMap(context, parentInstanceID);
			
			}
		}
		else {
			// Key for the parent's sub-path, e.g. "R0,I1/L1,R2" when parentIndex is 2; it must
			// match the pathPIDs format used by the callers so cached revisions are shared.
			String pathPIDs = mfgItemPIDs[0] ;
			for(int i = 1 ; i <= parentIndex; i++)
				pathPIDs += ","+mfgItemPIDs[i] ;
			if(_cacheAggByPathsNRevisedParents.containsKey(pathPIDs))
			{
				String mfgItemPID = _cacheAggByPathsNRevisedParents.get(pathPIDs);
				// The mfgPID to move under its parent revision exists already in the map, get its value that is its revision PID 
				parentInstanceID = getInstPIDUnderNewRev(mfgItemPID, instParentRevPID, instParentRevLID);
			}
			else
			{
				parentInstanceID = recursiveGetInstPIDByRevisingParents(context, instParentRevPID, instParentRevLID, mfgItemPIDs, parentIndex, onlyWritableReleases,revisedparents);
			
				pathPIDs = mfgItemPIDs[0];
				for(int i = 1 ; i <= parentIndex; i++)
					 pathPIDs += "," + mfgItemPIDs[i];
				// Caches the parent's writable revision for this sub-path so sibling items under
				// the same parent reuse it instead of revising again.
				_cacheAggByPathsNRevisedParents.put(pathPIDs, _cacheOfRevisedMfgItems.get(parentmfgPID));
			}
			
		}
		Map<String, Object> updateMapResult = this.mbomUpdateResult;
		if (_doingFastenUpdate) updateMapResult = _fastenUpdateResult;
		// Repoints the parent instance at the writable revision; the returned instance id is
		// reported as the revised parent link.
		String instIDToLinkRef = CommonUtils.replaceReferenceForInstance( context, parentInstanceID, writableRevision, isUpdateWithEffectivity, updateMapResult);
		// The instance being moved now lives under the new revision, so its PID is looked up there
		// by its unchanged LID.
		String instPIDToMove = getInstPIDUnderNewRev(writableRevision, instToMovePID, instToMoveLID);
		revisedparents.put(instParentRevPID, instIDToLinkRef);
		return instPIDToMove;
	}


	private String getInstPIDUnderNewRev(String newRev, String instToMovePID, String instToMoveLID) {
		String instPID = instToMovePID;
		if (_revisedMfgItemsChildrenInfo.containsKey(newRev)) {
			Map<String, Object> revChildrenInfo = (Map<String, Object>) _revisedMfgItemsChildrenInfo.get(newRev);
			@SuppressWarnings("unchecked")
			List<String> newChildrenLIDs = (List<String>) revChildrenInfo.get("childInstLIDs");
			@SuppressWarnings("unchecked")
			List<String> newChildrenPIDs = (List<String>) revChildrenInfo.get("childInstPIDs");
			// Relies on child PIDs and LIDs being stored in matching order; if the LID is not
			// found, indexOf returns -1 and get throws.
			int lidIndex = newChildrenLIDs.indexOf(instToMoveLID);
			instPID = newChildrenPIDs.get(lidIndex);
		}
		return instPID;
	}

}
