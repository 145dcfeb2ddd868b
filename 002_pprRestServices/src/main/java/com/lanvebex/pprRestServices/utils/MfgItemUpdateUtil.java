/*
 * Brings a manufacturing BOM of Mfg.Items back in line with its Product structure, and gathers
 * everything that changed into one result map. updateMBOM builds a change set keyed by product
 * occurrence path. In pull mode it starts from one root Mfg.Item, and in push mode from the
 * Product. doMBOMUpdate then applies each Create, Reroute or Delete entry inside one transaction
 * that is committed after the loop. Read-only Mfg.Items found on the way are replaced by writable
 * revisions, and the instances under them are remapped by logical ID; caches shared by all entries
 * ensure each item is revised through getWritableRevision only once per object of this class. A
 * static helper runs a business-logic rule that decides whether a reroute or delete is kept,
 * ignored or switched.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMxKEntityWrapper;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class MfgItemUpdateUtil {

	/**
	 * The constructor puts the four result lists into this map by reference, so anything appended
	 * to them later appears in the map returned to callers.
	 */
	Map<String , Object> _mbomUpdateResult = null;
	
	List<Object> _resInstAndRefsListOfMap = null;
	List<Object> _resRevisedObjsListOfMap = null;
	List<Object> _resConnectionsListOfMap = null;
	List<Object> _resDeletedMbomInstsList = null;

	private ReferenceAuthUtil _refAuthUtil = null;
	private MfgItemUtil _mfgItemUtil = null;

	/**
	 * Set only by rerouteMfgItemByPullMode. When true, doMBOMUpdate rethrows a failed entry
	 * instead of logging it, and each Mfg.Item must already be writable before it is revised or
	 * rerouted to.
	 */
	private boolean isMILWorkFlow = false;
	private String _rootProductPID = "";
	private String _rootMfgItemPID = "";
	private String _rootMfgItemNewRevPID = "";
	
	/**
	 * When true, child Mfg.Items with no scope get no new scope link, and createMfgItemFromProduct
	 * receives the same flag.
	 */
	private boolean _skipScopeCreationForChildren = false;

	/**
	 * Maps a Mfg.Item PID to the PID of its writable revision, which is the item itself when it
	 * was already writable, so a repeat lookup skips the revision step.
	 */
	Map<String ,String > _cacheOfRevisedMfgItems = null;
	/**
	 * Keyed by revised PID. Each value holds childInstPIDs and childInstLIDs in matching order,
	 * which getInstPIDUnderNewRev reads.
	 */
	Map<String, Object> _revisedMfgItemsChildrenInfo = null;
	/**
	 * Maps an aggregated-by path to the PID that its last Mfg.Item ended up at, so later entries
	 * on the same path skip walking it again.
	 */
	Map<String, String> _cacheOfReroutedAggByPaths = null;
	
	public MfgItemUpdateUtil(WebServiceContext context) {
		_mbomUpdateResult = new HashMap<String, Object>();
		
		_resInstAndRefsListOfMap = new ArrayList<Object>();
		_resConnectionsListOfMap = new ArrayList<Object>();
		_resRevisedObjsListOfMap = new ArrayList<Object>();
		_resDeletedMbomInstsList = new ArrayList<Object>();
		
		_mbomUpdateResult.put("instancesAndReferences", _resInstAndRefsListOfMap);
		_mbomUpdateResult.put("revisedObjects", _resRevisedObjsListOfMap);
		_mbomUpdateResult.put("deletedObjects", _resDeletedMbomInstsList);
		_mbomUpdateResult.put("connections", _resConnectionsListOfMap);

		_mfgItemUtil = new MfgItemUtil();
		_refAuthUtil = new ReferenceAuthUtil(context);
		
		_cacheOfRevisedMfgItems = new HashMap<String, String>();
		_revisedMfgItemsChildrenInfo = new HashMap<String, Object>();

		_cacheOfReroutedAggByPaths = new HashMap<String, String>();
	}
	
	/**
	 * For Pull Mode, exactly one root Manufacturing Item is specified; for Push Mode, one product with its Mfg.Items.
	 */
	public Map<String, Object> updateMBOM(WebServiceContext context, Map<String , Object> inputData) throws Exception {
		
		String productPID = (String)inputData.get("rootProductID");
		List<String> inputMfgItemIDs = (List<String>)inputData.get("rootMfgItemIDs");
		String mbomUpdateMode = (String)inputData.get("pushPullMode");
		// The cast unboxes the flag, so the input must contain a Boolean under this key.
		_skipScopeCreationForChildren = (Boolean)inputData.get("skipScopeCreationForChildren");
		
		if(UIUtil.isNullOrEmpty(productPID)) {
			throw new Exception("MBOM Update can't be done, as no Product is specified");
		}
		// Only null is rejected here. An empty list still passes for push mode, and pull mode
		// rejects it below.
		if(inputMfgItemIDs == null) {
			throw new Exception("MBOM Update can't be done, as no Mfg.Item is specified");
		}
		
		if(UIUtil.isNullOrEmpty(mbomUpdateMode)) {
			mbomUpdateMode = "mbomPull";
		}

		// The session is connected here if needed and disconnected once the update has returned.
		Context matrixContext = context.getContext();
		if (!matrixContext.isConnected()) {
			matrixContext.connect();
		}

		Map<String, Object> mbomChanges = new HashMap<String, Object>();
		if ("mbomPull".equalsIgnoreCase(mbomUpdateMode)) {
			
			if(inputMfgItemIDs.size() == 0) {
				throw new Exception("MBOM Update can't be done, as no Mfg.Item is specified");
			}
			if(inputMfgItemIDs.size() > 1) {
				throw new Exception("MBOM Update can't be done, as more than one Mfg.Item is specified for mbomPull mode");
			}
			String producMgfItemPID = inputMfgItemIDs.get(0);
			
			// The root is made writable and its scope link is moved to productPID before the
			// fetch, so the pull-mode comparison runs against the revised root.
			_rootProductPID = productPID; _rootMfgItemPID = producMgfItemPID;
			_rootMfgItemNewRevPID = doPreReqChecksNRerouteSLOfRoot(context, productPID, producMgfItemPID);
			
			PullModeMfgItemUpdate pullModeMfgItemUpdate = new PullModeMfgItemUpdate(context, productPID, _rootMfgItemNewRevPID);
			mbomChanges = pullModeMfgItemUpdate.fetchPullModeMBOMChanges(context);
		}
		else if ("ebomPush".equalsIgnoreCase(mbomUpdateMode)) {
			PushModeMfgItemUpdate pushModeMfgItemUpdate = new PushModeMfgItemUpdate();
			mbomChanges = pushModeMfgItemUpdate.getPushModeMBOMChanges(context, productPID, inputMfgItemIDs);
		}

		// Now update MBOM as per MBOM Fetch result
		
		doMBOMUpdate(context, mbomChanges);
		
		if (matrixContext.isConnected()) {
			matrixContext.disconnect();
		}
		
		System.out.println(_mbomUpdateResult);
		
		return _mbomUpdateResult;
	}

	/**
	 * Handles two kinds of request. With mbomInstBIStatus, it enters the MIL workflow, uses the
	 * root as its own revision and applies the change set for one Mfg.Item. Otherwise, with
	 * mbomRefBIStatus, it only moves that Mfg.Item's scope link to its first candidate path. If
	 * neither map is given, the result map is returned with nothing added.
	 */
	public Map<String, Object> rerouteMfgItemByPullMode(WebServiceContext context, Map<String, Object> inputData) throws Exception {
		
		Map<String, Object> mbomInstStatus = (Map<String, Object>)inputData.get("mbomInstBIStatus"); 
		if(mbomInstStatus != null) {
			_rootProductPID = (String)inputData.get("rootProductPID");
			_rootMfgItemPID = (String)inputData.get("rootMfgItemPID");
			String mfgItemPID = (String)inputData.get("mfgItemPID");
			_skipScopeCreationForChildren = (Boolean)inputData.get("skipScopeCreationForChildren");
			
			if(!ReferenceAuthUtil.checkIfWritable(context, _rootMfgItemPID)){
				throw new Exception("MBOM Update can't be done, as Mfg.Item is in read-only state");
			}
			
			isMILWorkFlow = true;
			// The root is not revised in this workflow: it must already be writable, as checked
			// above.
			_rootMfgItemNewRevPID = _rootMfgItemPID;
			
			Map<String, Object> mbomChanges = new HashMap<String, Object>();
			PullModeMfgItemUpdate pullModeMfgItemUpdate = new PullModeMfgItemUpdate(context, _rootProductPID, _rootMfgItemNewRevPID);
			pullModeMfgItemUpdate.addModItemToMbomUpdateMapWithoutBL(context, mbomChanges, mfgItemPID, mbomInstStatus);
			doMBOMUpdate(context, mbomChanges);
		}
		else {
			Map<String, Object> modItemBIStatus = (Map<String, Object>)inputData.get("mbomRefBIStatus");
			if(modItemBIStatus != null) {
				String mfgItemPID = (String)inputData.get("mfgItemPID");
				Map<String, Object> mfgmfgItemStatus = (Map<String, Object>)modItemBIStatus.get(mfgItemPID);
	
				if(!ReferenceAuthUtil.checkIfWritable(context, mfgItemPID)){
					throw new Exception("MBOM Update can't be done, as Mfg.Item is in read-only state");
				}
				
				List<String> candPrdOccPaths = (List<String>)mfgmfgItemStatus.get("candidatePaths");
				// Only the first candidate path is used, even when several are listed.
				String candPrdOccPath = candPrdOccPaths.get(0);
	
				List<Object> connections = new ArrayList<Object>();
				BIAuthoring biAuthoring = new BIAuthoring(context);
				biAuthoring.rerouteScopeLinkInternal(mfgItemPID, candPrdOccPath, connections);
		
				if(connections.size() > 0) {
					_resConnectionsListOfMap.addAll(connections);
				}
			}
		}
		
		return _mbomUpdateResult;
	}

	/**
	 * Gets a writable revision of the root, or the root itself, and checks its scope against
	 * productPID. Any failure to revise is reported under one generic message. Scope-link changes
	 * are appended to the result connections.
	 */
	private String doPreReqChecksNRerouteSLOfRoot(WebServiceContext context, String productPID, String mfgItemPID) throws Exception {
		String rootMfgItemNewRevPID = null;
		
		try {
			rootMfgItemNewRevPID = this.getWritableRevision(context, mfgItemPID);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new Exception("MBOM Update can't be done, as new Revision of Mfg.Item can't be created");
		}
		
		List<Object> connections = new ArrayList<Object>();
		boolean scopeExists = rerouteScopeLinkOfRootWithChecks(context, productPID, rootMfgItemNewRevPID, connections);
		if(!scopeExists){
			throw new Exception("MBOM Update can't be done, as no scope exists between given Product & Mfg.Item");
		}
		if(connections.size() > 0) {
			_resConnectionsListOfMap.addAll(connections);
		}
		
		return rootMfgItemNewRevPID;
	}
	
	/**
	 * Reroutes the scope link of the root Mfg.Item to the given Product revision when it is scoped to an older one.
	 * @return false if the Mfg.Item isn't scoped to any revision of the Product
	 */
	private boolean rerouteScopeLinkOfRootWithChecks(WebServiceContext context, String productPID, String mfgItemPID, List<Object> connections) throws Exception {

		boolean scopeExists = true;

		// There are three outcomes. Scoped to productPID: nothing is done. Scoped to an older
		// revision: the link is rerouted. Neither: false is returned.
		if (!_mfgItemUtil.checkIfScoped(context, mfgItemPID, productPID, MfgItemConstants.CheckProductScopeFor.GivenProdRevn)) 
		{
			boolean scopeExistsForOlderRev = _mfgItemUtil.checkIfScoped(context, mfgItemPID, productPID, MfgItemConstants.CheckProductScopeFor.OlderProdRevn);
			if(scopeExistsForOlderRev) 
			{
				new BIAuthoring(context).rerouteScopeLinkInternal(mfgItemPID, productPID, connections);
			}
			else {
				scopeExists = false;
			}
		}
		
		return scopeExists;
	}

	/**
	 * Returns false only when the existing scope points to a Product that is not an earlier major
	 * revision of productPID. An unscoped item gets a new scope link unless
	 * _skipScopeCreationForChildren is set, and true is still returned. Only the first scoped
	 * product is compared.
	 */
	private boolean rerouteScopeLinkOfChildWithChecks(WebServiceContext context, String productPID, String mfgItemPID, List<Object> connections) throws Exception {
		
		boolean isRerouted = true;
		
		List scopedProductIDs = _mfgItemUtil.getPIDOfProductsScopedToMfgItem(context, mfgItemPID);
		if(scopedProductIDs.size() == 0) {
			
			if(!_skipScopeCreationForChildren)
			{
				// Create a scope link to reference
				BIAuthoring biAuthoring = new BIAuthoring(context);
				biAuthoring.createScopeLink(mfgItemPID, productPID, connections);
			}
		}
		else {
			String scopedProductPID = (String)scopedProductIDs.get(0);
			if(productPID != null && !productPID.equals(scopedProductPID)) {
				
				// pre-check: scoped product should be an older revision of the given product
				
				List majorRevisionIDs = ReferenceNavUtil.getMajorRevisionIDs(context, productPID);
				// Clearing from productPID's index to the end leaves only the revisions listed
				// before it. For example, [A1,A2,A3] with productPID A3 leaves [A1,A2]: a scope to
				// A2 is rerouted, and a scope to a Product outside that list fails the check.
				majorRevisionIDs.subList(majorRevisionIDs.indexOf(productPID), majorRevisionIDs.size()).clear();
				
				if(majorRevisionIDs.contains(scopedProductPID)) 
				{
					// reroute SL to new Revn
					BIAuthoring biAuthoring = new BIAuthoring(context);
					biAuthoring.rerouteScopeLinkInternal(mfgItemPID, productPID, connections);
				}
				else {
					// violates pre-check
					isRerouted = false;
				}
			}
		}	
		
		return isRerouted;
	}
	
	/**
	 * For a PID not seen before, asks ReferenceAuthUtil for a writable revision. When the revision
	 * differs, its revision info, its attributes and its direct child instances (PIDs and LIDs in
	 * matching order) are recorded. Either way the result is cached.
	 */
	private String getWritableRevision(WebServiceContext context, String mfgItemPID) throws Exception {
		
		if(_cacheOfRevisedMfgItems.containsKey(mfgItemPID)) {
			return _cacheOfRevisedMfgItems.get(mfgItemPID);
		}
		
		Map<String, Object> revInfo = new HashMap<String, Object>();
		String writableRevisionId = _refAuthUtil.getWritableRevision(context, mfgItemPID, revInfo);
		if(!writableRevisionId.equals(mfgItemPID)) 
		{
			_resRevisedObjsListOfMap.add(revInfo );
			
			// Add Connection & MfgItem attributes to Map
			addAttsToInstNRefMap(context, writableRevisionId);

			// Level 1 is enough: getInstPIDUnderNewRev only ever looks up direct children of a
			// revision.
			List<String> childPLMIDs = (List<String>)InstanceNavUtil.getDescendantsInternal(context, writableRevisionId, 1 /*level*/, false, false, false).get(1);
			
			List<String> childInstPIDs = AdvancedNavUtil.getPidsFromPLMIDs(childPLMIDs);
			List childInstLIDs = AdvancedNavUtil.getLidsFromPLMIDs(childPLMIDs);
			Map<String, Object> childrenInfoMap = new HashMap<String, Object>();
			childrenInfoMap.put("childInstPIDs", childInstPIDs);
			childrenInfoMap.put("childInstLIDs", childInstLIDs);
			_revisedMfgItemsChildrenInfo.put(writableRevisionId, childrenInfoMap);
		}
		
		_cacheOfRevisedMfgItems.put(mfgItemPID, writableRevisionId);

		return writableRevisionId;
	}
	
	/**
	 * aggByPath is comma separated. A single segment is the parent Mfg.Item PID. A longer path
	 * alternates Mfg.Item PIDs with "instPID/instLID" segments and ends at the direct parent, for
	 * example "R0,I1/L1,R1".
	 */
	private String getInstPIDByRevisingReadOnlyParents(WebServiceContext context, String instPID, String instLID, 
			String aggByPath) throws Exception {
		
		String[] segments = aggByPath.split(",");
		if(segments.length <= 1) {
			// Under the root, the instance PID is returned unchanged. Under any other single
			// parent, it is remapped under that parent's cached revision; with no cache entry, no
			// remapping happens.
			if(!_rootMfgItemPID.equals(segments[0])) 
			{
				String parentPID = _cacheOfRevisedMfgItems.containsKey(segments[0]) ? _cacheOfRevisedMfgItems.get(segments[0]) : segments[0];
				String newInstPID = getInstPIDUnderNewRev(parentPID, instPID, instLID);
				
				// Add Connection & MfgInstance attributes to Map
				addAttsToInstNRefMap(context, newInstPID);
				return newInstPID;
			}
			else {
				return instPID;
			}
		}
		else {
			
			String mfgItempid = segments[segments.length - 1];
			// A path whose last Mfg.Item was already writable was cached with that item's own PID,
			// so the instance is returned unchanged. Otherwise the instance is remapped under the
			// cached revision.
			if(_cacheOfReroutedAggByPaths.containsKey(aggByPath)) 
			{
				String revisedRootPPRPID = _cacheOfReroutedAggByPaths.get(aggByPath);
				if(revisedRootPPRPID.equals(mfgItempid)) {
					return instPID;
				}
				else {
					return getInstPIDUnderNewRev(revisedRootPPRPID, instPID, instLID);
				}
			}
			
			String rootPPRPID = getInstPIDByRevisingReadOnlyParent(context, instPID, instLID, segments, segments.length - 1);
			// Stores the revision that getWritableRevision produced for the last item during the
			// walk.
			_cacheOfReroutedAggByPaths.put(aggByPath, _cacheOfRevisedMfgItems.get(mfgItempid));
			
			return rootPPRPID;
		}
	}

	/**
	 * Works up the path from segments[segmentIndex], two positions at a time. If that Mfg.Item
	 * needs no new revision, instPID is returned as is. Otherwise the grandparent item is made
	 * writable, recursing when it too was revised. The parent instance under it is pointed at the
	 * new revision, and instPID is then remapped under that revision by LID. For "R0,I1/L1,R1" at
	 * index 2, the Mfg.Item is R1, the parent is I1/L1 and the grandparent is R0.
	 */
	private String getInstPIDByRevisingReadOnlyParent(WebServiceContext context, String instPID, String instLID,
			String[] segments, int segmentIndex) throws Exception {
		
		String instanceToBeReroutedPID = instPID;

		String mfgItemPID = segments[segmentIndex];
		String parentSegment = segments[segmentIndex - 1];

		// The segment before a Mfg.Item has the form "instPID/instLID"; element 0 is the PID and
		// element 1 is the LID.
		parentSegment = parentSegment.split("/")[0]; // get parent's INSTPID
		String parentInstPID = parentSegment;

		parentSegment = segments[segmentIndex - 1];
		parentSegment = parentSegment.split("/")[1]; // get parent's INSTLID
		String parentInstLID = parentSegment;

		// Pre-check
		if(this.isMILWorkFlow) {
			if(!ReferenceAuthUtil.checkIfWritable(context, mfgItemPID)){
				throw new Exception("MBOM Update can't be done, as Mfg.Item is in read-only state");
			}
		}

		String mfgItemWritableRevision = this.getWritableRevision(context, mfgItemPID);
		if (mfgItemPID.equals(mfgItemWritableRevision)) {
			return instPID;
		}

		int grandParentSegmentIndex = segmentIndex - 2;
		String grandParentSegment = segments[grandParentSegmentIndex];
		String grandParentWritableRevision = this.getWritableRevision(context, grandParentSegment);
		String instanceForRerouting = "";
		String grandParentInstPID = "";
		if(grandParentSegment.equals(grandParentWritableRevision)) 
		{
			grandParentInstPID = parentInstPID;
			// When the grandparent is the first segment and not the root, the parent instance goes
			// through getInstPIDUnderNewRev. That call remaps it only if the grandparent PID is
			// itself a revision created in this run.
			if(grandParentSegmentIndex == 0 && !_rootMfgItemPID.equals(grandParentSegment)) 
			{
				grandParentInstPID = getInstPIDUnderNewRev(grandParentWritableRevision, parentInstPID, parentInstLID);
				
				// Add Connection & MfgItem attributes to Map
				addAttsToInstNRefMap(context, grandParentInstPID);
			}
		}
		else {
			grandParentInstPID = getInstPIDByRevisingReadOnlyParent(context, parentInstPID, parentInstLID, segments, grandParentSegmentIndex);
		}
		
		instanceForRerouting = grandParentInstPID;

		// Points the parent instance at the Mfg.Item's new revision. The returned instance PID is
		// reported when it differs from the original parent instance.
		String newInstanceForProductOccurrence = _mfgItemUtil.replaceReferenceForInstance(context, instanceForRerouting, mfgItemWritableRevision);

		// Add Connection & Modeled/Mfg Item attributes to Map
		if(!parentInstPID.equals(newInstanceForProductOccurrence)) {
			addAttsToInstNRefMap(context, newInstanceForProductOccurrence);
		}
		
		// The instance keeps its LID under the new revision, so its new PID is found by that LID.
		instanceToBeReroutedPID = getInstPIDUnderNewRev(mfgItemWritableRevision, instPID, instLID);
		return instanceToBeReroutedPID;
	}
	
	/**
	 * Returns instPID unchanged when mfgItemPID is not a revision created by getWritableRevision.
	 * Otherwise it picks the child PID at the same index as instLID. For example, LIDs [L1,L2],
	 * PIDs [P1',P2'] and instLID L2 give P2'.
	 */
	private String getInstPIDUnderNewRev(String mfgItemPID, String instPID, String instLID) {

		String newInstPID = instPID;
		
		if(_revisedMfgItemsChildrenInfo.containsKey(mfgItemPID)) {
			Map<String, Object> childrenInfo = (Map<String, Object>)_revisedMfgItemsChildrenInfo.get(mfgItemPID);
			List<String> childInstPIDs = (List<String>)childrenInfo.get("childInstPIDs");
			List<String> childInstLIDs = (List<String>)childrenInfo.get("childInstLIDs");
			
			newInstPID = childInstPIDs.get(childInstLIDs.indexOf(instLID));
		}
		
		return newInstPID;
	}
	
	/**
	 * Applies each entry of mbomChanges, keyed by product occurrence path, using its
	 * MbomUpdateAction. Each entry's changed objects are added to the shared result lists, and one
	 * commit follows the loop.
	 */
	private void doMBOMUpdate(WebServiceContext context, Map<String, Object> mbomChanges) throws Exception {

		System.out.println("MBOM Update to be done for "+mbomChanges.keySet().size()+" objects.");
		System.out.println(mbomChanges);

		Iterator<String> productOccurrencePathsIterator = mbomChanges.keySet().iterator();
		int count = 0;
		while (productOccurrencePathsIterator.hasNext()) {

			count++;
			String action = "";
			String instancePID = "";
			String productOccurrencePaths = "";
			try {

				productOccurrencePaths = (String)productOccurrencePathsIterator.next();
				
				System.out.println("Doing MBOM Update for PrdOccurence-"+count+": "+productOccurrencePaths);

				Map<String, Object> prodOccurrenceChanges = (Map<String, Object>) mbomChanges.get(productOccurrencePaths);

				action = (String)prodOccurrenceChanges.get("MbomUpdateAction");

				// A transaction is started only when none is active, so every entry shares the one
				// transaction committed after the loop.
				if(!context.getContext().isTransactionActive()) {
					context.getContext().start(true);
				}

				// Actions other than Create, Reroute and Delete, such as Ignore, match no branch
				// and change nothing.
				if (MfgItemConstants.MBOMUpdateAction.Create.toString().equals(action)) 
				{
					MfgItemUtil mfgItemUtil = new MfgItemUtil(context, _rootMfgItemNewRevPID, _rootProductPID, productOccurrencePaths,
							_skipScopeCreationForChildren);
					Map<String, Object> createResult = mfgItemUtil.createMfgItemFromProduct();
					_resInstAndRefsListOfMap.addAll((List<Object>)createResult.get("instancesAndReferences"));
					_resConnectionsListOfMap.addAll((List<Object>)createResult.get("connections"));
				}
				else if (MfgItemConstants.MBOMUpdateAction.Reroute.toString().equals(action)) 
				{
					instancePID = (String) prodOccurrenceChanges.get("instancePID");
					String refPIDForReroute = (String) prodOccurrenceChanges.get("referecePID");
					String candidateProdPID = (String) prodOccurrenceChanges.get("candidateProduct");
					String mbomStatus = (String) prodOccurrenceChanges.get("status");
					String isProdWithScope = (String) prodOccurrenceChanges.get("isScoped");
					
					String aggregatedByPath = (String) prodOccurrenceChanges.get("aggregatedByPath");
					// Remaps the instance in case its parent Mfg.Items had to be revised first.
					String instPIDForReroute = getInstPIDByRevisingReadOnlyParents(context, instancePID, (String) prodOccurrenceChanges.get("instanceLID"), aggregatedByPath);

					// Reroute implement link
					
					Boolean instAndRefsAdded = false;
					List connectionsList = new ArrayList<Object>();
					// These statuses point the instance at the existing Mfg.Item refPIDForReroute
					// as it is.
					if(BIComputation.MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope.toString().equals(mbomStatus) ||
							(BIComputation.MfgItemStatus.ImplCandPrdOccToDiffPrd.toString().equals(mbomStatus) && "True".equalsIgnoreCase(isProdWithScope))
							) {
						//need to reroute IL to existing MI
						instPIDForReroute = _mfgItemUtil.replaceReferenceForInstance(context, instPIDForReroute, refPIDForReroute);
						instAndRefsAdded = true;
					}
					else if(BIComputation.MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev.toString().equals(mbomStatus) ||
							("False".equalsIgnoreCase(isProdWithScope))
							) {

						//need to reroute IL to revised mfgItem
						if(this.isMILWorkFlow) {
							if(!ReferenceAuthUtil.checkIfWritable(context, refPIDForReroute)){
								throw new Exception("MBOM Update can't be done, as Mfg.Item is in read-only state");
							}
						}
						
						String refPIDToRerouteTo = this.getWritableRevision(context, refPIDForReroute);

						boolean isScopedInNewRef = rerouteScopeLinkOfChildWithChecks(context, candidateProdPID, refPIDToRerouteTo, connectionsList);
						if(!isScopedInNewRef) {
							//TODO- need to have some error/info here
						}
						instPIDForReroute = _mfgItemUtil.replaceReferenceForInstance(context, instPIDForReroute, refPIDToRerouteTo);
						instAndRefsAdded = true;
					}
					
					// Add Connection & MfgInstance attributes to Map
					if(instAndRefsAdded) 
					{
						addAttsToInstNRefMap(context, refPIDForReroute);
						Map<String, Object> connAtts = new HashMap<String, Object>(); 
						// The scope-link attributes reported are those between the original
						// refPIDForReroute and the candidate Product.
						RelationAuthUtil.GetConnectionAttributesForScopeLink(context, refPIDForReroute, candidateProdPID, connAtts);
						connectionsList.add(connAtts);
					}
					addAttsToInstNRefMap(context, instPIDForReroute);
					
					BIAuthoring biAuthoring = new BIAuthoring(context);
					// The implement link target is the product occurrence path, split into its
					// comma-separated elements.
					biAuthoring.rerouteImplementLinkInternalWithoutCommit(instPIDForReroute, productOccurrencePaths.split(","), connectionsList);
					
					if(connectionsList.size() > 0) {
						_resConnectionsListOfMap.addAll(connectionsList);
					}
				}
				else if(MfgItemConstants.MBOMUpdateAction.Delete.toString().equals(action)) {

					instancePID = (String)prodOccurrenceChanges.get("instancePID");

					String aggregatedByPath = (String) prodOccurrenceChanges.get("aggregatedByPath");
					String instPIDForDelete = getInstPIDByRevisingReadOnlyParents(context, instancePID, (String) prodOccurrenceChanges.get("instanceLID"), aggregatedByPath);

					deleteOldMbomInstance(context, instPIDForDelete);
					_resDeletedMbomInstsList.add(instPIDForDelete);
				}
			}
			catch (Exception e) {
				System.out.println(
						"MBOM Update failed for PrdOccurence-" + count + ": " + productOccurrencePaths
						+ " | MfgInstance: " + instancePID
						+ " . Action: " + action);
				System.out.println("Exception details: ");
				e.printStackTrace();
				
				if(this.isMILWorkFlow){
					throw e;
				}
				else {
					ExceptionUtil.printException(e, context.getLogContext());		
				}
			}
		}

		// Commit failures are rethrown in every workflow, since none of the changes are then
		// persisted; outside the MIL workflow they are also logged.
		try {
			if(context.getContext().isTransactionActive()) {
				AuthenticateUtil.commitSession(context);
			}
		}
		catch(Exception e) {
			System.out.println("MBOM Update failed to commit, Exception details: ");
			e.printStackTrace();
			
			if(this.isMILWorkFlow){
				throw new Exception("MBOM Update failed to commit");
			}
			else {
				ExceptionUtil.printException(e, context.getLogContext());		
				throw new Exception("MBOM Update failed to commit");
			}
		}
	}
	
	/**
	 * Looks up attributes by PLMID and appends them. Nothing is deduplicated, so one object can
	 * appear more than once in instancesAndReferences.
	 */
	private void addAttsToInstNRefMap(WebServiceContext context, String newInstPID) throws Exception {
		
		String plmid = PLMIDUtil.getPLMID(context.getSession(), newInstPID);

		Map<String, Object> instOrRef = AttributesUtil.getAttributesByPLMID(context, plmid, null);
		_resInstAndRefsListOfMap.add(instOrRef);		
	}
	
	/**
	 * Resolves the instance PID to its PLMID, opens the entity and deletes it. It throws when the
	 * entity can't be opened.
	 */
	private void deleteOldMbomInstance(WebServiceContext context, String instPID) throws Exception
	{
		String plmid = PLMIDUtil.getPLMID(context.getSession(), instPID);
		PLMxRefInstanceEntity instanceEntity = (PLMxRefInstanceEntity)EntityNavUtil.openEntity(context, plmid);
		
		if (instanceEntity == null) {
			throw new Exception("deleteMbomInstance failed: couldn't fetch InstanceEntity for PLMID: "+plmid);
		}
		InstanceAuthUtil.deleteInstance(context, instanceEntity);
	}
	
	/**
	 * Runs the business-logic rule for a Reroute or Delete on one Mfg.Instance and returns the
	 * action name to apply. The rule receives the root Product, the root Mfg.Item, the instance
	 * and the pointed occurrence path split on commas, plus the candidate path for Reroute. Any
	 * exception gives Ignore.
	 */
	static String getMbomUpdateUserChoiceFromBL(WebServiceContext context, String action, PLMxReferenceEntity currRootProduct,
			PLMxReferenceEntity currRootMfgItem, String modActInstPID, String pointedProductOccurrencePath, String candidateProductOccurrencePath)
	{
		
		String choiceStr = "";
		
		try { 
			int choice = 0;
		
			IVPLMProductionSystemNav navModeler = ModelerUtil.getSystemNavModeler(context.getSession());
			IPLMTemplateContext vpmTemplateContext = PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) navModeler);
			
			String mfgInstPLMID = PLMIDUtil.getPLMID(navModeler, modActInstPID);
			PLMxRefInstanceEntity mfgInstEntity = (PLMxRefInstanceEntity)navModeler.openEntity(mfgInstPLMID);
	
			PLMxKEntityWrapper productWrapper = new PLMxKEntityWrapper(vpmTemplateContext, mfgInstEntity);
			
			String blName = "BLWebMbomUpdate"; 
			String rootMfgItemVal = "RootMfgItem";
			String pointedOccPathVal = "PointedOccPath";
			String candidateOccPathVal = "CandidateOccPath"; 

			// Without a valid BL result, the requested action itself is kept
			if(action.equals(MfgItemConstants.MBOMUpdateAction.Reroute.toString()))
			{
				// The rule name is built from the action. Reroute gives
				// "BLWebMbomUpdateRerouteOptions", and any other action gives
				// "BLWebMbomUpdateDeleteOptions".
				blName += "Reroute"; 
				choiceStr = MfgItemConstants.MBOMUpdateAction.Reroute.toString();
			}
			else
			{ 
				blName += "Delete";		
				choiceStr = MfgItemConstants.MBOMUpdateAction.Delete.toString();
			}
			
			blName += "Options";

			IKweInstance kweInstance = KweInterfacesServices.getBRServices().generateContext(vpmTemplateContext.getExecuteRuleCtx(), modActInstPID, blName,		
					vpmTemplateContext.getUser(), vpmTemplateContext.getRole(), vpmTemplateContext.getProject(), vpmTemplateContext.getOrganization());
			IKweDictionary dict = KweInterfacesServices.getKweDictionary();	

			((IKweDynamicAttributes)kweInstance).addAttribute("RootProduct", dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "DatabaseObjectType"));
			((IKweDynamicAttributes)kweInstance).addAttribute(rootMfgItemVal, dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "DatabaseObjectType"));
			((IKweDynamicAttributes)kweInstance).addAttribute("MfgInstance", dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "DatabaseObjectType"));
			((IKweDynamicAttributes)kweInstance).addAttribute(pointedOccPathVal, dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "List"));
			((IKweDynamicAttributes)kweInstance).addAttribute("RerouteChoice", dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "Integer"));
			((IKweDynamicAttributes)kweInstance).addAttribute("DeleteChoice", dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "Integer"));
			
			List<String> pointedOcc = convertStringToList(pointedProductOccurrencePath, ",");
			
			kweInstance.setValue(vpmTemplateContext.getExecuteRuleCtx(), "RootProduct", OpeningFunctionServices.convertObjectToIKweValue(context.getContext(), KweInterfacesServices.getKweValueFactory(), currRootProduct));
			kweInstance.setValue(vpmTemplateContext.getExecuteRuleCtx(), rootMfgItemVal, OpeningFunctionServices.convertObjectToIKweValue(context.getContext(), KweInterfacesServices.getKweValueFactory(), currRootMfgItem));
			kweInstance.setValue(vpmTemplateContext.getExecuteRuleCtx(), "MfgInstance", OpeningFunctionServices.convertObjectToIKweValue(context.getContext(), KweInterfacesServices.getKweValueFactory(), mfgInstEntity));
			kweInstance.setValue(vpmTemplateContext.getExecuteRuleCtx(), pointedOccPathVal, OpeningFunctionServices.convertObjectToIKweValue(context.getContext(), KweInterfacesServices.getKweValueFactory(), pointedOcc));
			
			if(action.equals(MfgItemConstants.MBOMUpdateAction.Reroute.toString())) 
			{ 
				List<String> candidateOcc = convertStringToList(candidateProductOccurrencePath, ",");
				((IKweDynamicAttributes)kweInstance).addAttribute(candidateOccPathVal, dict.findType(vpmTemplateContext.getExecuteRuleCtx(), "List"));	
				kweInstance.setValue(vpmTemplateContext.getExecuteRuleCtx(), candidateOccPathVal, OpeningFunctionServices.convertObjectToIKweValue(context.getContext(), KweInterfacesServices.getKweValueFactory(), candidateOcc));
			}
			
			String symbolicName = blName;
			// The rule is run against a wrapper around the Mfg.Instance entity, and the choices
			// are read only when it returns 0.
			int validation = KweInterfacesServices.getBRServices().executeComputationService(vpmTemplateContext.getExecuteRuleCtx(), symbolicName, productWrapper, kweInstance);

			if(validation == 0)
			{
				if(action.equals(MfgItemConstants.MBOMUpdateAction.Reroute.toString()))
				{
					choice = kweInstance.getValue(vpmTemplateContext, "RerouteChoice").intValue();
					
					/* Reroute: Reroute(=0), Ignore(=1), Delete(=2)
					 * Delete: Delete(=0), Ignore(=1) */
					
					if(choice == 1) {
						choiceStr = MfgItemConstants.MBOMUpdateAction.Ignore.toString();
					}	
					else if(choice == 2) {
						choiceStr = MfgItemConstants.MBOMUpdateAction.Delete.toString();
					}
					else {
						// Any choice other than 1 or 2, including 0, keeps Reroute.
						choiceStr = MfgItemConstants.MBOMUpdateAction.Reroute.toString();
					}					
				}
				else {
					choice = kweInstance.getValue(vpmTemplateContext, "DeleteChoice").intValue();

					if(choice == 1) {
						choiceStr = MfgItemConstants.MBOMUpdateAction.Ignore.toString();
					}
					else {
						// Any Delete choice other than 1 keeps Delete.
						choiceStr = MfgItemConstants.MBOMUpdateAction.Delete.toString();
					}
				}
			}
			else {
				context.println("getMbomUpdateUserChoiceFromBL return 'validation' == 0 for 'MfgInstance' = "+mfgInstPLMID);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			
			// Apply default action of ignore in case the BL call failed
			choiceStr = MfgItemConstants.MBOMUpdateAction.Ignore.toString();
			
			context.println("getMbomUpdateUserChoiceFromBL call failed : " + e.toString()+ "\n" +ExceptionUtil.getStackTrace(e));
		}
	
		return choiceStr;
	}
	
	/**
	 * String.split treats the delimiter as a regular expression and drops trailing empty strings.
	 * "a,b" gives [a,b], and an empty string gives a one-element list holding "".
	 */
	private static List<String> convertStringToList (String stringValue, String delimiter){
		List<String> listValue = new ArrayList<String>();
		
		String[] strLists = stringValue.split(delimiter);
		for (int i=0; i<strLists.length;i++) {
			listValue.add(strLists[i]);
		}
		
		return listValue;
	}
}
