/*
 * Classifies and updates the links that tie manufacturing items to products: scope, partial scope,
 * implement and resulting-product links. Read helpers navigate relations through
 * RelationNavUtilLWC and return product physical ids. Status methods compare reference ids and
 * revision families to pick a MfgItemStatus, and getPrdChangeFromMfgItemStatus turns that status
 * into a report change type. Reroute methods ask the change-control util whether the item may be
 * updated and throw MBOMUpdateException when it may not. Otherwise they delete and recreate links.
 * Revision helpers find or create a writable major revision, append it to the caller's paramMap
 * under "revisedObjects", and cache lookups in a per-instance CustomCache and in the web service
 * context's custom data.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningAncestor;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.Exceptions.MBOMUpdateException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.CheckProductScopeFor;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.MfgItemStatus;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.ConfigurationNavUtil;
import com.lanvebex.pprRestServices.utils.CustomCache;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC.ScopedMfgItemTypeNeeded;
import com.lanvebex.pprRestServices.utils.UpdateReportConstants;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

public class MfgItemUtil {

	/**
	 * Request context shared with every navigation and authoring helper called from this class; it
	 * also carries the custom data read under "UpdateMBOMRestWSInputMap" and
	 * "versionsOfSameFamily".
	 */
	private WebServiceContext webServiceContext = null;
	/**
	 * Taken from the web service context once in the constructor, so all log output of this
	 * instance goes to that context's log.
	 */
	private LogContext logContext = null;

	/**
	 * Performs the major revisions in reviseMfgNResultingPrd; exposed through getRefAuthUtilLWC so
	 * callers can share the same instance.
	 */
	private ReferenceAuthUtilLWC _refAuthUtilLWC = null;
	/**
	 * Per-instance cache of reference titles, resulting products and new revision ids; it is what
	 * makes repeated revise calls for one item reuse the first revision.
	 */
	private CustomCache _customCache = null;
	/**
	 * Change-control helper whose isUpdateAllowed result gates every scope-link write in this
	 * class.
	 */
	private MfgItemCAUtil _mfgItemCAUtil;
	/**
	 * Cache from product id to the mfg item ids scoped to it, filled lazily by
	 * getPIDOfMfgItemsScopedToProduct and kept for the life of this instance.
	 */
	Map<String, List<String>> _mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();
	
	/**
	 * Builds all collaborators from the given context, so one instance is bound to one request
	 * context.
	 */
	public MfgItemUtil(WebServiceContext contextObj) {
		this.webServiceContext = contextObj;
		this.logContext = webServiceContext.getLogContext();

		this._refAuthUtilLWC = new ReferenceAuthUtilLWC();
		this._customCache = new CustomCache(contextObj);
		this._mfgItemCAUtil = new MfgItemCAUtil(webServiceContext);
		this._mapOfPrdToMfgItemScope = new HashMap<String, List<String>>();
	}
	
	/**
	 * Runs the first constructor and then replaces the MfgItemCAUtil it built with the supplied
	 * one, letting callers share a change-control helper across utilities.
	 */
	public MfgItemUtil(WebServiceContext contextObj, MfgItemCAUtil mfgItemCAUtil) {
		this(contextObj);
		this._mfgItemCAUtil = mfgItemCAUtil;
	}
	
	/**
	 * Delegates to the change-control helper's initialize.
	 */
	public void initialize() throws Exception {
		this._mfgItemCAUtil.initialize();
	}
	
	public ReferenceAuthUtilLWC getRefAuthUtilLWC() {
		return _refAuthUtilLWC;
	}
	
	/**
	 * True only when exactly one product revision from the chosen set (given, older or newer
	 * revisions of productRevId) is fully scoped to the item, because the helper returns an empty
	 * string for zero or several matches.
	 */
	public boolean checkIfScoped(String mbomId, String productRevId, CheckProductScopeFor checkProductScopeFor) throws Exception {
		String scopedPRevId = getPIDOfProdRevnScopedOrPartialScoped(mbomId, productRevId, checkProductScopeFor, false);
		return UIUtil.isNotNullAndNotEmpty(scopedPRevId);
	}
	
	/**
	 * Same rule as checkIfScoped, but it tests partial-scope links instead of full-scope links.
	 */
	public boolean checkIfPartialScoped(String mbomId, String productRevId, CheckProductScopeFor checkProductScopeFor) throws Exception {
		String scopedPRevId = getPIDOfProdRevnScopedOrPartialScoped(mbomId, productRevId, checkProductScopeFor, true);
		return UIUtil.isNotNullAndNotEmpty(scopedPRevId);
	}
	
	/**
	 * Asks for the implement-link info of one product and reports whether that link is solved and
	 * points exactly at occContext, compared without regard to case.
	 */
	public boolean checkIfImplemented(String productId, String occContext) throws Exception {
		boolean isImpl = false;
		// Only the first flag is read in this class; it makes getImplementedPrdInfo add
		// "isLinkSolved", which the check below depends on.
		boolean[] computeInfo = new boolean[]{ true, false, false, false };
		List<Map<String, Object>> implRelList = getImplementedPrdInfo(Arrays.asList(productId), computeInfo);
		
		// if the implement link is solved, compare the solved path to the occurrence context
		Map<String, Object> implRelInfo = implRelList.get(0);
		// When the relation info was null the map is empty, so the method returns false instead of
		// failing on a missing key.
		if (implRelInfo.containsKey("isLinkSolved")) {
			boolean isLinkSolved = (Boolean) implRelInfo.get("isLinkSolved");
			String solvedPath = (String) implRelInfo.get("pointedPath");
			if (isLinkSolved && solvedPath.equalsIgnoreCase(occContext)) {
				isImpl = true;
			}
		}
		
		return isImpl;
	}
	
	/**
	 * Collects the candidate product revisions for the chosen mode, intersects them with the
	 * products scoped (or partially scoped) to the item, and returns the single match or an empty
	 * string.
	 */
	private String getPIDOfProdRevnScopedOrPartialScoped(String mbomId, String productRevId,
			CheckProductScopeFor checkProductScopeFor, boolean isPartialScoped) throws Exception {
		String partialScopeProdRevnId = "";
		
		List<String> relScopedPRevIdLst = new ArrayList<String>();
		// GivenProdRevn tests only the given revision; the other modes start from all major
		// revisions of that product.
		if (checkProductScopeFor == CheckProductScopeFor.GivenProdRevn) {
			relScopedPRevIdLst.add(productRevId);
		} else {
			// get major revisions of the given product
			relScopedPRevIdLst.addAll(ReferenceNavUtil.getMajorRevisionIDs(webServiceContext, productRevId));
			// The given id splits the revision list, for example [A,B,C] with B gives [A] for
			// OlderProdRevn and [C] for NewerProdRevn; any other mode keeps all three.
			int givenInputIdIdx = relScopedPRevIdLst.indexOf(productRevId);
			int listSize = relScopedPRevIdLst.size();
			
			// subList returns a view of the revision list, which is only read afterwards as the
			// retainAll argument.
			if (checkProductScopeFor == CheckProductScopeFor.OlderProdRevn) {
				relScopedPRevIdLst = relScopedPRevIdLst.subList(0, givenInputIdIdx);
			
			} else if(checkProductScopeFor == CheckProductScopeFor.NewerProdRevn) {
				relScopedPRevIdLst = relScopedPRevIdLst.subList(givenInputIdIdx+1, listSize);
				
			}
		}
		// retainAll runs on a fresh list returned by the lookup, so the intersection never alters
		// the candidate list.
		List<String> PIDList = new ArrayList<String>();
		if (isPartialScoped) {
			List<String> scopeOrPartialScopePRevIdLst = getPIDsOfProductsPartialScopedToMfgItem(mbomId);
			scopeOrPartialScopePRevIdLst.retainAll(relScopedPRevIdLst);		//Under the assumption that it is allowed to scope to at most 1 product
			PIDList.addAll(scopeOrPartialScopePRevIdLst);
		} else {
			List<String> scopeOrPartialScopePRevIdLst = getPIDsOfProductsScopedToMfgItem(mbomId);
			scopeOrPartialScopePRevIdLst.retainAll(relScopedPRevIdLst);		//Under the assumption that it is allowed to scope to at most 1 product
			PIDList.addAll(scopeOrPartialScopePRevIdLst);
		}
		
		// Two or more matches give the same empty result as no match, so callers cannot tell those
		// cases apart.
		if(PIDList.size()==1){
			partialScopeProdRevnId = PIDList.get(0);
		}
		
		return partialScopeProdRevnId;
	}
	
	/**
	 * Returns one PID per ProductImplementLink relation found on the item, in the order the
	 * navigation returns them; a null or empty id gives an empty list without any navigation.
	 */
	public List<String> getPIDsOfProductsScopedToMfgItem(String mbomId) throws Exception {
		List<String> PIDList = new ArrayList<String>();
		if (UIUtil.isNotNullAndNotEmpty(mbomId)) {
			List<String> relType = new ArrayList<String>();
			relType.add("ProductImplementLink");
			// The two null arguments leave the extra filters unset, so every relation of the
			// listed type is returned.
			List<Map<String, Object>> listOfRelToMfgItem = RelationNavUtilLWC.getLinksInternal(webServiceContext, mbomId, null, null, relType );
			for (int ii=0; ii< listOfRelToMfgItem.size(); ii++) {
				Map<String, Object> relToMfgItemMap = listOfRelToMfgItem.get(ii);
				// Each relation map is expected to hold the target object's attributes under
				// "to.attributesValue", from which the product PID is read.
				Map<String, Object> toMfgItemMap = (Map<String, Object>) relToMfgItemMap.get("to.attributesValue");
				String pidOfScopeProductRevision = (String) toMfgItemMap.get("PID");
				PIDList.add(pidOfScopeProductRevision);
			}
		}
		return PIDList;
	}

	/**
	 * Returns the first scoped product PID, or null when the item has no scope link.
	 */
	public String getPIDOfProductScopedToMfgItem(String mbomId) throws Exception {
		String PIDOfProduct = null;
		List<String> PidLst = getPIDsOfProductsScopedToMfgItem(mbomId);
		if (PidLst.size()>0) {
			PIDOfProduct = PidLst.get(0);
		}
		return PIDOfProduct;
	}

	/**
	 * Returns a new copy of the cached list, so callers may change the result without touching
	 * _mapOfPrdToMfgItemScope.
	 */
	List<String> getPIDOfMfgItemsScopedToProduct(String productId, ScopedMfgItemTypeNeeded needed) throws Exception {
		List<String> PIDList = new ArrayList<String>();
		// The cache is keyed only by product id, so a later call with a different needed value
		// receives the list stored by the first call.
		if (!_mapOfPrdToMfgItemScope.containsKey(productId)) {
			List<String> PIDList_temp = new ArrayList<String>();
			if (UIUtil.isNotNullAndNotEmpty(productId)) {
				List<String> listOfPid = Arrays.asList(productId);
				List<List<String>> listOfPidOfScopedMfgItem = RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext, listOfPid, needed);
				PIDList_temp = listOfPidOfScopedMfgItem.get(0);
			}
			// Null or empty product ids are cached as an empty list, which HashMap accepts even
			// for a null key.
			_mapOfPrdToMfgItemScope.put(productId, PIDList_temp);
		}
		// The copy is taken from the cached list on every call, including the first one.
		PIDList.addAll(_mapOfPrdToMfgItemScope.get(productId));
		
		return PIDList;
	}
	
	/**
	 * Uses both MBOM and SBOM items by default, but when the request input map is present its
	 * "rootMfgBOMtype" value is used instead, whatever it holds.
	 */
	public List<String> getPIDOfMfgItemsScopedToProduct(String productId) throws Exception {
		ScopedMfgItemTypeNeeded needed = ScopedMfgItemTypeNeeded.bothMbomSbom;
		Map<String, Object> inputMap = (Map<String, Object>) webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
		// Only the presence of the input map is checked, so a map without "rootMfgBOMtype" passes
		// null on as the needed type.
		if (null != inputMap) needed = (ScopedMfgItemTypeNeeded) inputMap.get("rootMfgBOMtype");
		
		return getPIDOfMfgItemsScopedToProduct(productId, needed);
	}
	
	/**
	 * Bulk form that reads the BOM type from the request input the same way as the single-product
	 * version, but bypasses _mapOfPrdToMfgItemScope entirely.
	 */
	public List<List<String>> getPIDsOfMfgItemsScopedToProducts(List<String> prdPids) throws Exception {
		ScopedMfgItemTypeNeeded needed = ScopedMfgItemTypeNeeded.bothMbomSbom;
		Map<String, Object> inputMap = (Map<String, Object>) webServiceContext.getCustomData("UpdateMBOMRestWSInputMap");
		if (null != inputMap) needed = (ScopedMfgItemTypeNeeded) inputMap.get("rootMfgBOMtype");
		
		return RelationNavUtilLWC.getPIDsOfMfgItemsScopedToProducts(webServiceContext, prdPids, needed);
	}
	
	/**
	 * Same navigation as getPIDsOfProductsScopedToMfgItem, reading PartialProductImplementLink
	 * relations instead.
	 */
	public List<String> getPIDsOfProductsPartialScopedToMfgItem(String mbomId) throws Exception {
		List<String> PIDList = new ArrayList<String>();
		if (UIUtil.isNotNullAndNotEmpty(mbomId)) {
			List<String> relType = new ArrayList<String>();
			relType.add("PartialProductImplementLink");
			List<Map<String, Object>> listOfRelToMfgItem = RelationNavUtilLWC.getLinksInternal(webServiceContext, mbomId, null, null, relType );
			for (int ii=0; ii< listOfRelToMfgItem.size(); ii++) {
				Map<String, Object> relToMfgItemMap = listOfRelToMfgItem.get(ii);
				Map<String, Object> toMfgItemMap = (Map<String, Object>) relToMfgItemMap.get("to.attributesValue");
				String pidOfPartialScopeProductRevision = (String) toMfgItemMap.get("PID");
				PIDList.add(pidOfPartialScopeProductRevision);
			}
		}
		return PIDList;
	}

	/**
	 * Returns one map per input id, at the same index, built from the implement-link info fetched
	 * for all ids in one call.
	 */
	public List<Map<String, Object>> getImplementedPrdInfo(List<String> listOfPrdIds, boolean[] computeInfo) throws Exception {
		List<Map<String, Object>> returnObjLst = new ArrayList<Map<String, Object>>();
		
		// get implement relation info for the given items
		List<LinkRelationInformation> implRelList = RelationNavUtilLWC.getMfgItemImplementLinksRelInfo(webServiceContext, listOfPrdIds, computeInfo);
		
		// The loop follows the input list and reads the relation list by the same index, so that
		// list must hold at least as many entries as there are ids.
		for (int ii=0; ii<listOfPrdIds.size(); ii++) {

			LinkRelationInformation implRelInfo = implRelList.get(ii);
			Map<String, Object> returnObj = new HashMap<String, Object>();
			// A null relation info yields an empty map, which still keeps the positions of later
			// ids aligned.
			if (null != implRelInfo ) {
				
				// Only the solved flag depends on computeInfo[0]; the pointed and candidate paths
				// are added whenever relation info exists.
				if ( computeInfo[0]) returnObj.put("isLinkSolved", ((Boolean) implRelInfo.getStatusIsSolved().get(0)).booleanValue());
				returnObj.put("pointedPath", NavBusUtil.getPointedOccPath(implRelInfo));
				returnObj.put("candidatePaths", NavBusUtil.getCandidateOccPaths(implRelInfo));			
			}
			returnObjLst.add(returnObj);
		}
		return returnObjLst;
	}

	/**
	 * Classifies an implement link by comparing the candidate product occurrence with the product
	 * the link currently points to. The checks run in order: missing candidate, same reference,
	 * same revision family, then a different product.
	 */
	public MfgItemStatus getRerouteStatusOfIL(String candidatePhyId, String candidateRevFamily, String occContext,
			 String implToOccPhyId, String implToRevFamily,  String linkOccCntx) throws Exception {
		MfgItemStatus mfgRetStatus = MfgItemStatus.NotApplicable;
		logContext.println("Start getRerouteStatusOfIL");

		// A missing candidate id is reported as a different product, which later maps to a
		// replace-by-new change.
		if (UIUtil.isNullOrEmpty(candidatePhyId)) {
			// Contructed IL not completely resolved since candidate product occurence not in model 
			mfgRetStatus = MfgItemStatus.ImplCandPrdOccToDiffPrd;
			
		} else if (candidatePhyId.equals(implToOccPhyId)) {
			// Evolve-instance status needs all three conditions: a non-empty occContext,
			// occContext equal to linkOccCntx, and occContext having a configuration context.
			boolean isValidLinkContext = false;
			if (UIUtil.isNotNullAndNotEmpty(occContext)) isValidLinkContext = ConfigurationNavUtil.hasConfigurationContext(webServiceContext, occContext);
			// Example: candidate and pointed ids both "P1" with occContext and linkOccCntx both
			// "C1", and C1 configured, gives ImplCandPrdOccToSamePrdEvolveInstance; if C1 has no
			// configuration context the result is ImplCandPrdOccToSamePrd.
			if (UIUtil.isNotNullAndNotEmpty(occContext) && occContext.equals(linkOccCntx) && isValidLinkContext)
				mfgRetStatus = MfgItemStatus.ImplCandPrdOccToSamePrdEvolveInstance;
			else
			// Candidate product occurence referencing directly the pointed product of the IL
			// has the same reference as the physicalid of pointed product
				mfgRetStatus = MfgItemStatus.ImplCandPrdOccToSamePrd;

		} else if (null != candidateRevFamily
				&& null != implToRevFamily
				&& 0 == candidateRevFamily.compareTo(implToRevFamily) ) {
			
			// If candidate is branch of implemented product
			if(isCandABranchOfPointed(webServiceContext, candidatePhyId, implToOccPhyId))
				mfgRetStatus = MfgItemStatus.ImplCandPrdOccToAncestorBranch;
			else
			// Candidate product occurence referencing an other revision of the product implemented
			mfgRetStatus = MfgItemStatus.ImplCandPrdOccToOtherRev;
			
		} else {
			// candidate product occurence referencing a product different from the product initialy implemented
			mfgRetStatus = MfgItemStatus.ImplCandPrdOccToDiffPrd;
		}

		// Logs the chosen status so each classification can be traced in the request log.
		logContext.println("End getRerouteStatusOfIL, with mfgRetStatus "
				+ mfgRetStatus);
		return mfgRetStatus;
	}

	/**
	 * Classifies a scope link by comparing the scoped product reference with the reference of the
	 * matching product occurrence. Example: scoped "P1" and occurrence "P2" in the same revision
	 * family, with P2 not a study branch, gives ScopeToOldRev.
	 */
	public MfgItemStatus getRerouteStatusOfSL(String scopedPoidRefPhyid, String scopedPoidRefPhyidRev, String refPhyidOfProdOcc, String revOfProdOcc) throws Exception {		
		logContext.println("getRerouteStatusOfSL");
		MfgItemStatus mfgRetStatus = MfgItemStatus.NotApplicable;

		// An empty scoped id leaves the status NotApplicable, so items without a scope link are
		// never rerouted through this path.
		if (UIUtil.isNotNullAndNotEmpty(scopedPoidRefPhyid)) {
			// A scope link with no matching occurrence is reported before any id comparison is
			// made.
			if (UIUtil.isNullOrEmpty(refPhyidOfProdOcc)) {
				mfgRetStatus = MfgItemStatus.ScopeNoCorrespondingProductOccurence;
			} else {
				

				// Equal reference ids mean the scope still points to the right product, so
				// ScopeGood ends the checks.
				if (0 == scopedPoidRefPhyid.compareTo(refPhyidOfProdOcc)) {
					mfgRetStatus = MfgItemStatus.ScopeGood;

				} else if (null != scopedPoidRefPhyidRev
						&& null != revOfProdOcc
						&& 0 == scopedPoidRefPhyidRev.compareTo(revOfProdOcc) ) {

					// If candidate is branch of scoped product
					if(isCandABranchOfPointed(webServiceContext, scopedPoidRefPhyid, refPhyidOfProdOcc))
						mfgRetStatus = MfgItemStatus.ScopeToAncestorBranch;
					else
						mfgRetStatus = MfgItemStatus.ScopeToOldRev;
					
				} else {
					// Reached when the ids differ and either revision family is null or the
					// families differ.
					mfgRetStatus = MfgItemStatus.ScopeToNew;
				}
			}
		}
		// Logs the final status on every path, including NotApplicable.
		logContext.println("End getRerouteStatusOfSL, with mfgRetStatus " + mfgRetStatus);
		return mfgRetStatus;
	}

	/**
	 * Gets the status of an mfg item occurrence's implement link compared with its scope link.
	 * 
	 * @param refPhyIdOfMfgItemOcc - reference physical id of the implemented product occurrence
	 * @param implFromReferenceRev - revision family of the implemented product
	 * @param occContext - config context of the occurrence
	 * @param scopedPoidRefPhyid - reference physical id of the scoped product
	 * @param scopedPoidRefPhyidRev - revision family of the scoped product
	 * @param linkOccCntx - config context of the link occurrence
	 * @return mfgRetStatus
	 * @throws Exception
	 */
	public MfgItemStatus getRerouteStatusOfILwithSL(String refPhyIdOfMfgItemOcc,
			String implFromReferenceRev,
			String occContext,
			String scopedPoidRefPhyid,
			String scopedPoidRefPhyidRev,
			String linkOccCntx) throws Exception {
		// Logs the start so the status chosen below can be matched to this call in the log.
		logContext.println("Start getRerouteStatusOfILwithSL");
		// NotApplicable is returned when refPhyIdOfMfgItemOcc is empty.
		MfgItemStatus mfgRetStatus = MfgItemStatus.NotApplicable;

		// Without an implemented occurrence reference there is nothing to compare, so the method
		// falls through to NotApplicable.
		if (UIUtil.isNotNullAndNotEmpty(refPhyIdOfMfgItemOcc)) {
			// An implemented occurrence with no scoped product is treated the same as one whose
			// scope points to an unrelated product.
			if (UIUtil.isNullOrEmpty(scopedPoidRefPhyid)) {
				mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope;
			} else {
				// Same reference on both sides means the implement link agrees with the scope.
				if (0 == refPhyIdOfMfgItemOcc
						.compareTo(scopedPoidRefPhyid)) {
					// The configuration check runs on linkOccCntx, but the status also needs
					// occContext to equal linkOccCntx, so both strings are the same when it
					// matters.
					boolean isValidLinkContext = false;
					// The check is skipped when occContext is empty, so the lookup only runs when
					// a context exists.
					if (UIUtil.isNotNullAndNotEmpty(occContext)) isValidLinkContext = ConfigurationNavUtil.hasConfigurationContext(webServiceContext, linkOccCntx);
					// Example: both contexts "C1" with C1 configured gives
					// ImplCandidatePrdOccWithGoodScopeEvolveInstance; differing contexts give
					// ImplCandidatePrdOccWithGoodScope.
					if (UIUtil.isNotNullAndNotEmpty(occContext) && occContext.equals(linkOccCntx) && isValidLinkContext)
						mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccWithGoodScopeEvolveInstance;
					else
						mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccWithGoodScope;
				} else if (null != implFromReferenceRev
						&& null != scopedPoidRefPhyidRev
						&& 0 == implFromReferenceRev
								.compareTo(scopedPoidRefPhyidRev)) {
					
					// If candidate is branch of scoped product
					if(isCandABranchOfPointed(webServiceContext, refPhyIdOfMfgItemOcc, scopedPoidRefPhyid))
						mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccWithScopeToAncestorBranch;
					else
						mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccWithScopeToOldRev;
					
				} else {
					// Reached when the references differ and the revision families are null or
					// unequal.
					mfgRetStatus = MfgItemStatus.ImplCandidatePrdOccButNotCorrespondingScope;
				}
			}
		}
		// Logs the final status on every path, including NotApplicable.
		logContext.println("End getRerouteStatusOfILwithSL, with mfgRetStatus "
				+ mfgRetStatus);
		return mfgRetStatus;
	}

	/**
	 * Returns true when the version graph of cand contains the pointed id, that id differs from
	 * cand, and the first entry of the pointed version's primary version graph has relation type
	 * STUDY.
	 */
	private boolean isCandABranchOfPointed(WebServiceContext contextObj, String cand, String pointed) throws Exception {
		boolean isPointedAnAncestor = false;
		IVersioningServices versioningServices = VersioningFactory.getVersioningServices();
		List<ENOVersioningVersion> enoVersions;
		
		// The graph is cached in the context's custom data, keyed by the cand id, so repeated
		// checks for the same candidate skip the versioning service.
		Map<String, List<ENOVersioningVersion>> mapOfRefIdToItsFamily = (Map<String, List<ENOVersioningVersion>>) contextObj.getCustomData("versionsOfSameFamily");
		// Without a cache map, or with no entry for cand, the graph is fetched below.
		if(mapOfRefIdToItsFamily != null)
			enoVersions = mapOfRefIdToItsFamily.get(cand);
		else
			enoVersions = null;
		
		// A miss replaces the whole custom-data map with a one-entry map, so only the most
		// recently fetched candidate stays cached.
		if(enoVersions == null){
			enoVersions = versioningServices.getGraph(contextObj.getContext(), cand);
			
			Map<String, List<ENOVersioningVersion>> temp = new HashMap<String, List<ENOVersioningVersion>>(); 
			temp.put(cand, enoVersions);
			contextObj.setCustomData("versionsOfSameFamily", temp);
		}
		
		// Each version in the candidate's family is scanned; the loop stops at the first pointed
		// version whose first ancestor is a study.
		for (ENOVersioningVersion enoVersion : enoVersions) {
			// The candidate's own entry is skipped, so a candidate compared with itself always
			// gives false.
			if ( ! cand.equals(enoVersion.getPhysicalId())) {
				if ( pointed.equals(enoVersion.getPhysicalId())) {
					List<ENOVersioningAncestor> ancestors =  enoVersion.getPrimaryVersionGraph();
					
					// A null ancestor list counts as not a branch.
					if (ancestors != null) {
						// Only the first ancestor of the pointed version is inspected.
						ENOVersioningAncestor t = ancestors.get(0);
						if( t.getType() == ENOVersioningSemanticRelationType.STUDY ) {
							isPointedAnAncestor = true;
							break;
						}
					}
				}
			}
		}
		return isPointedAnAncestor;
	}

	/**
	 * Maps a reroute status to the change type written in the update report; the scoped and
	 * non-scoped variants depend only on whether scopePids is empty.
	 */
	public UpdateReportConstants.ImplementedChange getPrdChangeFromMfgItemStatus(MfgItemStatus mfgStatus,
			List<String> scopePids) {
		// Statuses not listed below, such as the evolve-instance and scope statuses, keep Unknown.
		UpdateReportConstants.ImplementedChange changeType = UpdateReportConstants.ImplementedChange.Unknown;
		switch (mfgStatus) {
		case ImplCandPrdOccToOtherRev:
		case ImplCandidatePrdOccWithScopeToOldRev:
			// Example: ImplCandPrdOccToOtherRev with scopePids ["S1"] gives ReplaceByRev_Scoped;
			// with an empty list it gives ReplaceByRev_NonScoped.
			if (scopePids.size() == 0) {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByRev_NonScoped;
			} else {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByRev_Scoped;
			}
			break;
		// Both the missing-candidate case and the unrelated-scope case of the classifiers map
		// here.
		case ImplCandPrdOccToDiffPrd:
		case ImplCandidatePrdOccButNotCorrespondingScope:
			if (scopePids.size() == 0) {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByNew_NonScoped;
			} else {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByNew_Scoped;
			}
			break;
		// Study-branch statuses from both classifiers map to the branch change types.
		case ImplCandPrdOccToAncestorBranch:
		case ImplCandidatePrdOccWithScopeToAncestorBranch:
			if (scopePids.size() == 0) {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByBranch_NonScoped;
			} else {
				changeType = UpdateReportConstants.ImplementedChange.ReplaceByBranch_Scoped;
			}
			break;
		// Same product and good scope do not depend on scope presence; both become
		// InstanceModified.
		case ImplCandPrdOccToSamePrd:
		case ImplCandidatePrdOccWithGoodScope:
			changeType = UpdateReportConstants.ImplementedChange.InstanceModified;
			break;
		// Falls through with Unknown for every remaining status.
		default:
		}
		return changeType;
	}

	/**
	 * Single-link form of rerouteImplementLinks_bulk: the target reference id and a
	 * comma-separated path become one-element lists.
	 */
	public void rerouteImplementLink(String toReferencePId, String csvLongPath, Map<String, Object> paramMap)
			throws Exception {

		List<String> listPhysicalId = new ArrayList<>();
		listPhysicalId.add(toReferencePId);

		List<List<String>> paths = new ArrayList<>();
		// Example: "O1,O2,O3" becomes the path list [O1, O2, O3].
		String[] pathArray = csvLongPath.split(",");
		paths.add(Arrays.asList(pathArray));

		// Delegates so the delete-then-create order and its error handling are the same as in bulk
		// calls.
		rerouteImplementLinks_bulk(listPhysicalId, paths, paramMap);
	}

	/**
	 * Deletes the existing implement links along the given paths and then creates new ones from
	 * the given reference ids; paths and reference ids are matched by index.
	 */
	public void rerouteImplementLinks_bulk(List<String> listRefPhyIdOfImplementRel, List<List<String>> paths,
			Map<String, Object> paramMap) throws Exception {

		logContext.println("Entering rerouteImplementLinks_bulk...");

		// Deletion runs before creation so the new links do not coexist with the old ones on the
		// same paths.
		try {
			RelationAuthUtilLWC.deleteProcessProductImplementLinksBulkInternal(webServiceContext, listRefPhyIdOfImplementRel,
					paths, paramMap);
		} catch (Exception exp) {
			// A failed delete is only logged as a warning and the creation below still runs; a
			// failed create propagates to the caller.
			logContext.println("DeleteImplementLinks_Bulk failed", XLogger.Level.WARN);
		}

		// The create call expects a list of ids per path, so each reference id is wrapped in its
		// own one-element list at the same index.
		List<List<String>> listRefPhyIdOfProduct = new ArrayList<>(listRefPhyIdOfImplementRel.size());
		for (String listRefPhyIdOfImplementRelItem : listRefPhyIdOfImplementRel) {
			List<String> listRefPhyIdOfImplementRelNew = Arrays.asList(listRefPhyIdOfImplementRelItem);
			listRefPhyIdOfProduct.add(listRefPhyIdOfImplementRelNew);
		}
		RelationAuthUtilLWC.createProcessProductImplementLinksBulkInternal(webServiceContext, listRefPhyIdOfProduct, paths,
				paramMap);
	}

	/**
	 * Deletes the implement link of one item along a comma-separated path; unlike the bulk
	 * reroute, a failed delete propagates to the caller.
	 */
	public void deleteImplementLink(String mfgItemId, String csvLongPath, Map<String, Object> paramMap)
			throws Exception {
		logContext.println("Entering deleteImplementLink...");

		List<String> listPhysicalId = new ArrayList<>();
		listPhysicalId.add(mfgItemId);

		List<List<String>> paths = new ArrayList<>();
		// Splits the path on commas, as in rerouteImplementLink.
		String[] pathArray = csvLongPath.split(",");
		paths.add(Arrays.asList(pathArray));

		RelationAuthUtilLWC.deleteProcessProductImplementLinksBulkInternal(webServiceContext, listPhysicalId, paths, paramMap);
	}

	/**
	 * Picks the candidate occurrence path to work on and reroutes either an occurrence-based scope
	 * or a full reference scope. The choice depends on whether that path is a comma-separated
	 * physical path.
	 */
	public UpdateReportConstants.PossibleUpdateActions rerouteSLOfMfgPartWithChecks(String processId_toBeUpdated, List<String> refPhyIdOfProd_toBeUpdated, String ref_toBeUpdated, String refPhyIdOfProd_shallBeTargetted, Map<String, Object> paramMap, Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		UpdateReportConstants.PossibleUpdateActions retUpdateAction = UpdateReportConstants.PossibleUpdateActions.NoAction;
		// Only the first candidate decides which id is searched for in the list below.
		String assemblyPathId = refPhyIdOfProd_toBeUpdated.get(0);
		String refenceOccContext = refPhyIdOfProd_shallBeTargetted; // id searched for in the candidate occurrence paths
		// For physical paths the process id is searched for; otherwise the target product id is
		// searched for.
		if (assemblyPathId.contains(",")) { // phycical path
			refenceOccContext = processId_toBeUpdated;
		}

		// The lambda needs an effectively final copy because refenceOccContext is reassigned right
		// after.
		final String refenceOccContextFinal = refenceOccContext;
		// The first candidate containing the search id as a substring is used; no match throws an
		// Exception with the "UpdateMfgItemErr_NoCandOccRefPaths" message.
		refenceOccContext = refPhyIdOfProd_toBeUpdated.stream().filter(elem -> elem.contains(refenceOccContextFinal)).findFirst().orElseThrow(() -> new Exception(CommonUtils.getNLSMessage(webServiceContext,"UpdateMfgItemErr_NoCandOccRefPaths")));
		
		// A comma in the chosen candidate marks an occurrence path, which is passed on as the new
		// scope context.
		if (refenceOccContext.contains(",")) {
			
			retUpdateAction = rerouteRefOccRefSLWithChecks(refPhyIdOfProd_shallBeTargetted, ref_toBeUpdated,
					refenceOccContext, paramMap, changeControlInfo);

		} else { // being a reference, reroute its scope link...
			// A plain reference id gets a full scope link to the target product instead.
			retUpdateAction = rerouteFullSLOfNonMfgPartWithChecks(refPhyIdOfProd_shallBeTargetted, ref_toBeUpdated,
					paramMap, changeControlInfo);
		}
		return retUpdateAction;
	}

	/**
	 * Dispatches on scopeType, matched without regard to case; any value other than "FullScope" or
	 * "PartialScope" returns NoAction without touching links.
	 */
	public UpdateReportConstants.PossibleUpdateActions reroutePartialOrFullSLOfNonMfgPartWithChecks(String evolutionablePhysicalId, String mfgItemId, String scopeType, Map<String, Object> paramMap, Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		UpdateReportConstants.PossibleUpdateActions retUpdateAction = UpdateReportConstants.PossibleUpdateActions.NoAction;
		if (scopeType.equalsIgnoreCase("FullScope")) {
			retUpdateAction = rerouteFullSLOfNonMfgPartWithChecks(evolutionablePhysicalId, mfgItemId, paramMap, changeControlInfo);
		
		} else if(scopeType.equalsIgnoreCase("PartialScope")) {
			retUpdateAction = reroutePartialSLOfNonMfgPartWithChecks(evolutionablePhysicalId, mfgItemId, paramMap, changeControlInfo);
		}
		return retUpdateAction;
	}

	/**
	 * Creates a full scope link when the item has none, reroutes it when it points to another
	 * product, and returns Created, Rerouted or NoAction.
	 */
	private UpdateReportConstants.PossibleUpdateActions rerouteFullSLOfNonMfgPartWithChecks(String prdPId, String mbomId,
			Map<String, Object> paramMap, Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		logContext.println("Entering rerouteFullSLOfNonMfgPartWithChecks...");
		UpdateReportConstants.PossibleUpdateActions retUpdateAction = UpdateReportConstants.PossibleUpdateActions.NoAction;
		
		// Only the first scoped product is compared below; any further scope links are ignored.
		List<String> listOfPidOfProductScopedToMbom = getPIDsOfProductsScopedToMfgItem(mbomId);
		// With no existing scope, creation is allowed only on OK_Allowed; any other status throws
		// MBOMUpdateException.
		if (listOfPidOfProductScopedToMbom.size() == 0) {
			// CA
			MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mbomId, false, changeControlInfo);
			// changeControlInfo is supplied by the caller and is only passed through to the
			// change-control check.
			if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {

				// create scope link to product
				RelationAuthUtilLWC.createProcessProductScopeInternal(webServiceContext, mbomId, prdPId, paramMap);
				retUpdateAction = UpdateReportConstants.PossibleUpdateActions.Created;

			} else {
				MBOMUpdateException updateEx = new MBOMUpdateException(
						CommonUtils.getNLSMessage(webServiceContext,
								"Exception should have been thrown from isUpdateAllowed()"));
				throw updateEx;
			}
		} else { // if found, but is it matching
			// An existing link to the same product, or a null target id, leaves NoAction and
			// writes nothing.
			String previousPId = listOfPidOfProductScopedToMbom.get(0);
			
			// Example: scoped "P1" and target "P2" trigger a reroute and return Rerouted; a target
			// of "P1" returns NoAction.
			if (prdPId != null && !prdPId.equals(previousPId)) {
				// CA
				rerouteFullSLOfNonMfgPart_WithoutChecks(mbomId, prdPId, paramMap, changeControlInfo);
				retUpdateAction = UpdateReportConstants.PossibleUpdateActions.Rerouted;
			}
		}
		
		return retUpdateAction;
	}
	
	/**
	 * Replaces the full scope link of the item with one to prdPId after an update-allowed check of
	 * its own, throwing MBOMUpdateException when the check does not return OK_Allowed.
	 */
	public void rerouteFullSLOfNonMfgPart_WithoutChecks(String mbomId, String prdPId, Map<String, Object> paramMap,
			Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		logContext.println("Entering rerouteFullSLOfNonMfgPart_WithoutChecks...");

		// CA
		MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mbomId, false, changeControlInfo);

		// The check runs even when the caller already checked, so the write is gated at this level
		// too.
		if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {

			// The old scope link is deleted before the new one is created, so the item does not
			// end up with two full scope links.
			RelationAuthUtilLWC.deleteProcessProductScopeInternal(webServiceContext, mbomId, paramMap);
			RelationAuthUtilLWC.createProcessProductScopeInternal(webServiceContext, mbomId, prdPId, paramMap);

		} else {
			MBOMUpdateException updateEx = new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
					"Exception should have been thrown from isUpdateAllowed()"));
			throw updateEx;
		}
	}
	
	/**
	 * Reroutes a scope link when the caller has no change-control info. It builds a map holding
	 * only this item's info and runs the same allowed check twice, once here and once in the
	 * reroute.
	 */
	public void rerouteScopeLink_ByComputingCCInfo(String mfgItemId, String prdPId, Map<String, Object> paramMap) throws Exception {
		logContext.println("Entering rerouteScopeLink_ByComputingCCInfo...");
		
		// A fresh map is used, so change-control info computed here is not shared with other
		// calls.
		Map<String, Map<String, Object>> changeControlInfo =  new HashMap<>();
		Map<String, Object> changeInfo = _mfgItemCAUtil.getChangeControlInfo(mfgItemId);
		changeControlInfo.put(mfgItemId, changeInfo); 

		// CA
		MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mfgItemId, false, changeControlInfo);

		// Any status other than OK_Allowed throws MBOMUpdateException before any link is touched.
		if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {
			// reroute scope link to product
			rerouteFullSLOfNonMfgPart_WithoutChecks(mfgItemId, prdPId, paramMap, changeControlInfo);

		} else {
			MBOMUpdateException updateEx = new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
					"Exception should have been thrown from isUpdateAllowed()"));
			throw updateEx;
		}
	}

	/**
	 * Partial-scope counterpart of rerouteFullSLOfNonMfgPartWithChecks, with the same Created,
	 * Rerouted and NoAction outcomes.
	 */
	private UpdateReportConstants.PossibleUpdateActions reroutePartialSLOfNonMfgPartWithChecks(String prdPId, String mbomId,
			Map<String, Object> paramMap, Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		logContext.println("Entering reroutePartialSLOfNonMfgPartWithChecks...");
		UpdateReportConstants.PossibleUpdateActions retUpdateAction = UpdateReportConstants.PossibleUpdateActions.NoAction;
		
		// Reads only partial scope links, so a full scope link on the item does not count as
		// existing here.
		List<String> listOfPidOfProductPartialScopedToMbom = getPIDsOfProductsPartialScopedToMfgItem(mbomId);
		// With no partial scope, creation needs OK_Allowed; any other status throws
		// MBOMUpdateException.
		if (listOfPidOfProductPartialScopedToMbom.size() == 0) {

			// CA
			MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mbomId, false, changeControlInfo);
			if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {

				// create scope link to product
				RelationAuthUtilLWC.createPartialProcessProductScopeInternal(webServiceContext, mbomId, prdPId, paramMap);
				retUpdateAction = UpdateReportConstants.PossibleUpdateActions.Created;

			} else {

				MBOMUpdateException updateEx = new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
						"Exception should have been thrown from isUpdateAllowed()"));
				throw updateEx;
			}
		} else { // if found, but is it matching

			// Only the first partial scope is compared with the target product.
			String previousPId = listOfPidOfProductPartialScopedToMbom.get(0);
			// Example: partially scoped "P1" and target "P2" give Rerouted; a target of "P1" or a
			// null target gives NoAction.
			if (prdPId != null && !prdPId.equals(previousPId)) { // if not matching
				reroutePartialSLOfNonMfgPart_WithoutChecks(mbomId, prdPId, paramMap, changeControlInfo);

				retUpdateAction = UpdateReportConstants.PossibleUpdateActions.Rerouted;
			}
		}
		return retUpdateAction;
	}
	
	/**
	 * Replaces the partial scope link of the item after its own update-allowed check; a failed
	 * check throws MBOMUpdateException.
	 */
	private void reroutePartialSLOfNonMfgPart_WithoutChecks(String mbomId, String prdPId, Map<String, Object> paramMap,
			Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		logContext.println("Entering reroutePartialSLOfNonMfgPart_WithoutChecks...");
		// Proceed only if allowed - CA
		MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mbomId, false, changeControlInfo);

		if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {
			// Delete comes before create so only the new partial scope link remains.
			RelationAuthUtilLWC.deleteProcessProductPartialScopeInternal(webServiceContext, mbomId, paramMap);
			RelationAuthUtilLWC.createPartialProcessProductScopeInternal(webServiceContext, mbomId, prdPId, paramMap);
		} else {
			MBOMUpdateException updateEx = new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
					"Exception should have been thrown from isUpdateAllowed()"));
			throw updateEx;
		}
	}
	
	/**
	 * Reroutes the scope link of an item whose scope targets an occurrence path. It acts only when
	 * a scoped product exists and differs from evolutionablePhysicalId, and it never creates a
	 * missing link.
	 */
	public UpdateReportConstants.PossibleUpdateActions rerouteRefOccRefSLWithChecks(String evolutionablePhysicalId,
			String mfgItemId, String refOccContext, Map<String, Object> paramMap, Map<String, Map<String, Object>> changeControlInfo)
			throws Exception {
		webServiceContext.println("Entering rerouteRefOccRefSLWithChecks ...");
		UpdateReportConstants.PossibleUpdateActions retUpdateAction = UpdateReportConstants.PossibleUpdateActions.NoAction;

		// Asks for the scoped products of one item; the meaning of the false flag is not visible
		// in this class.
		List<String> listOfPidOfProductScopedToMbom = RelationNavUtilLWC.getPIDsOfProductsScopedToMfgItems(webServiceContext,
				Arrays.asList(mfgItemId), false);
		// null entries (or the string "null") mean no scoped product was found
		if (listOfPidOfProductScopedToMbom == null
				|| ((listOfPidOfProductScopedToMbom != null && listOfPidOfProductScopedToMbom.size() > 0) && (listOfPidOfProductScopedToMbom.contains(null) || listOfPidOfProductScopedToMbom.contains("null")))) {
			// Replacing the result with an empty list sends every no-scope case to NoAction.
			listOfPidOfProductScopedToMbom = new ArrayList<>();
		}
		// Only the first scoped product is compared.
		if (listOfPidOfProductScopedToMbom.size() != 0) {
			String previousPId = listOfPidOfProductScopedToMbom.get(0);
			// The comparison uses evolutionablePhysicalId, but the reroute below is given
			// refOccContext as the new target.
			if (evolutionablePhysicalId != null && !evolutionablePhysicalId.equals(previousPId)) { // if not matching
																									// do the needful for
																									// product
				rerouteScopeLinkOfMfgPart_WithoutChecks(mfgItemId, refOccContext, paramMap, changeControlInfo);

				retUpdateAction = UpdateReportConstants.PossibleUpdateActions.Rerouted;
			}
		}
		return retUpdateAction;
	}

	/**
	 * Reroutes the scope link of the item to newPid after an update-allowed check and returns the
	 * result of the reroute call; a failed check throws MBOMUpdateException.
	 */
	private Boolean rerouteScopeLinkOfMfgPart_WithoutChecks(String mfgItemId, String newPid, Map<String, Object> paramMap,
			Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		webServiceContext.println("Entering rerouteScopeLinkOfMfgPart_WithoutChecks ...");
		// CA
		MfgItemConstants.UpdateAllowedStatus isUpdateAllowed = _mfgItemCAUtil.isUpdateAllowed(mfgItemId, false, changeControlInfo);
		if (MfgItemConstants.UpdateAllowedStatus.OK_Allowed == isUpdateAllowed) {
			// The returned Boolean is ignored by rerouteRefOccRefSLWithChecks.
			return RelationAuthUtilLWC.reroutMfgPartScopeLinkInternal(webServiceContext, mfgItemId, newPid, paramMap);
		} else {
			MBOMUpdateException updateEx = new MBOMUpdateException(CommonUtils.getNLSMessage(webServiceContext,
					"Exception should have been thrown from isUpdateAllowed()"));
			throw updateEx;
		}
	}

	/**
	 * Returns the id of the new major revision of the item, creating it (together with its
	 * resulting product, if any) only on the first call for this item in this instance. Later
	 * calls return the cached revision id.
	 */
	public String reviseMfgItemNItsResultingPrd(WebServiceContext contextObj, String mbomId, Map<String, Object> paramMap,
			Map<String, Map<String, Object>> changeControlInfo) throws Exception {

		// The title with revision is only used for logging.
		String name_rev_scopedMBOM = _customCache.getRefTitleWithRevision(mbomId);
		logContext.printlnDebug("Entering reviseMfgItemNItsResultingPrd(" + mbomId + "): " + name_rev_scopedMBOM);

		/*
		 * This will have the mbom revisionId if revision is already done. We need this
		 * because if single products requires multiple links to be created, then new
		 * revisionId has be used as starting object instead of the originally input
		 * mfgItemId.
		 */
		String revisedMfgItemId = (String) _customCache.getInfo(mbomId, "newRevisionPID");

		// An empty cached value means the item has not been revised yet through this instance.
		if (UIUtil.isNullOrEmpty(revisedMfgItemId)) {
			// fetch the resulting product associated with the mfg item
			Map<String, Object> resultingPrd = getAssociatedResultingPrd(contextObj, mbomId);
			// Stores the resulting product again under the original item id, including a map whose
			// PID is null when no product is linked.
			_customCache.setInfo(mbomId, "ResultingProduct", resultingPrd);

			// A null PID makes reviseMfgNResultingPrd revise only the item.
			String resultingPrdId = (String) resultingPrd.get("PID");

			if (UIUtil.isNotNullAndNotEmpty(resultingPrdId)) {
				logContext.printlnDebug("Revising the MfgItem & associated resultingPrd together...");
			} else {
				logContext.printlnDebug("MfgItem is not associated to any resultingPrd, Revising just the Item...");
			}
			// creates a new revision of the MBOM and, if any, of its resulting product
			revisedMfgItemId = reviseMfgNResultingPrd(contextObj, mbomId, resultingPrdId, paramMap);
			// Caching the new revision id is what lets later link creations for the same item
			// start from the revision instead of the original.
			_customCache.setInfo(mbomId, "newRevisionPID", revisedMfgItemId);

			// Adds change-control info for the new revision to the caller's map, so later
			// isUpdateAllowed checks on it can find its entry.
			changeControlInfo.put(revisedMfgItemId, _mfgItemCAUtil.getChangeControlInfo(revisedMfgItemId));
		} else {
			logContext.printlnDebug("MfgItem is already revised!");
		}

		logContext.printlnDebug("Leaving reviseMfgItemNItsResultingPrd()");
		return revisedMfgItemId;
	}

	/**
	 * Returns the attribute map of the single product linked by ResultingProductLink, or a map
	 * with PID null when there is none; more than one link throws MBOMUpdateException.
	 */
	private Map<String, Object> getAssociatedResultingPrd(WebServiceContext contextObj, String mfgItemId) throws Exception {
		String name_rev = _customCache.getRefTitleWithRevision(mfgItemId);

		// A cached entry, even one with a null PID, avoids a second navigation.
		Map<String, Object> listOfResultingPrd = (Map<String, Object>) _customCache.getInfo(mfgItemId, "ResultingProduct");
		// The cached branch only logs; the stored map is returned unchanged.
		if (listOfResultingPrd != null) {
			String temp = null;
			if (UIUtil.isNullOrEmpty((String) listOfResultingPrd.get("PID"))) {
				temp = null;
			} else {
				temp = (String) listOfResultingPrd.get("V_Name") + " " + (String) listOfResultingPrd.get("revision");
			}
			logContext.println("Resulting product associated with mfgItem '" + name_rev
					+ "' is already fetched, and it is: " + temp);

		} else {
			// A new map is created so the no-product case can still be cached with an explicit
			// null PID.
			listOfResultingPrd = new HashMap<>();
			logContext.println("Fetching the resulting product associated with mfgItem '" + name_rev + "'...");

			// Only ResultingProductLink relations of the item are read.
			List<String> relType = new ArrayList<>();
			relType.add("ResultingProductLink");
			List<Map<String, Object>> listOfMVValues = RelationNavUtilLWC.getLinksInternal(contextObj, mfgItemId, null, null, relType);

			// No link gives a map with PID null, which callers read as no resulting product.
			if (listOfMVValues.size() == 0) {
				logContext.println("No resultingPrd found for given mfgItem!");

				listOfResultingPrd.put("PID", null);
			} else if (listOfMVValues.size() <= 1) {
				// This branch covers exactly one link; the target's attributes are taken from
				// "to.attributesValue".
				listOfResultingPrd = (Map<String, Object>) (listOfMVValues.get(0).get("to.attributesValue"));
				String resultingProductId = (String) listOfResultingPrd.get("PID");
				String temp = (String) listOfResultingPrd.get("V_Name") + " "
						+ (String) listOfResultingPrd.get("revision");
				logContext.printlnDebug(String.format("ResultingPrd fetched-%s: %s", resultingProductId, temp));

				// The product's basic info is cached, so later title lookups for it can be served
				// from the cache.
				INavBusObject navBusFromPID = NavBusUtil.getNavBusObjectFromPID(contextObj, resultingProductId);
				_customCache.setRefBasicInfo(resultingProductId, navBusFromPID, listOfResultingPrd);
			} else {
				// Several resulting products stop the update with an NLS message naming the item.
				throw new MBOMUpdateException(CommonUtils.getNLSMessage(contextObj,
						"MBOMUpdateFail_ManyResultingPrdFound", new String[] { name_rev }));
			}

			_customCache.setInfo(mfgItemId, "ResultingProduct", listOfResultingPrd);
		}

		return listOfResultingPrd;
	}

	/**
	 * Creates a major revision of the item and, when resultingPrdId is set, of the resulting
	 * product in the same call. It then caches the new item's info linked to the product's info
	 * and returns the new item id.
	 */
	private String reviseMfgNResultingPrd(WebServiceContext contextObj, String mfgItemId, String resultingPrdId,
			Map<String, Object> paramMap) throws Exception {

		List<Object> listOfRevisedObjects = new ArrayList<>();
		// The "revisedObjects" list in paramMap is shared with the caller, and every revision made
		// here is appended to it.
		if (paramMap.containsKey("revisedObjects")) {
			listOfRevisedObjects = (List<Object>) paramMap.get("revisedObjects");
		} else {
			// Storing the new list in paramMap lets later revisions in the same request append to
			// the same list.
			paramMap.put("revisedObjects", listOfRevisedObjects); // making sure we now have a list
		}

		Map<String, Object> mfgItemRevMap;
		Map<String, Object> resultingPrdInfo;

		if (UIUtil.isNotNullAndNotEmpty(resultingPrdId)) {

			String[] objWithResultingPrdIds = new String[] { mfgItemId, resultingPrdId };
			// Both ids are revised in one call; the result is read by position, with index 0 for
			// the item and index 1 for the product.
			List<Map<String, Object>> listOfObjectRevMaps = _refAuthUtilLWC.createMajorRevision(contextObj, objWithResultingPrdIds);
			listOfRevisedObjects.add(listOfObjectRevMaps);

			// The whole list is appended as one entry, so "revisedObjects" can hold both maps and
			// lists of maps.
			mfgItemRevMap = listOfObjectRevMaps.get(0);

			// The product's new revision id is read from "revisedTo" and its attributes are loaded
			// into the cache.
			String resultingPrdRevisionId = (String) listOfObjectRevMaps.get(1).get("revisedTo");
			INavBus navBusFromPID = NavBusUtil.getNavBusFromPID(contextObj, resultingPrdRevisionId);
			Map<String, Object> attrsMap = CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(contextObj, navBusFromPID,
					paramMap);
			resultingPrdInfo = (Map<String, Object>) attrsMap.get("attributesValue");
			_customCache.setRefBasicInfo(resultingPrdRevisionId, navBusFromPID, resultingPrdInfo);

		} else {
			// Without a resulting product only the item is revised, and its single result map is
			// appended.
			mfgItemRevMap = _refAuthUtilLWC.createMajorRevision(contextObj, mfgItemId);

			listOfRevisedObjects.add(mfgItemRevMap);

			// A map with PID null stands for no resulting product when the new revision is cached.
			resultingPrdInfo = new HashMap<>();
			resultingPrdInfo.put("PID", null);
		}

		// The new item revision is read back so its attributes can be cached with setNewRefInfo.
		String mfgItemRevisionId = (String) mfgItemRevMap.get("revisedTo");
		INavBus navBusFromPID = NavBusUtil.getNavBusFromPID(contextObj, mfgItemRevisionId);
		Map<String, Object> attrsMap = CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(contextObj, navBusFromPID,
				paramMap);
		_customCache.setNewRefInfo(mfgItemRevisionId, navBusFromPID, attrsMap, resultingPrdInfo);

		return mfgItemRevisionId;
	}

	/**
	 * Returns a writable revision of the item. It uses the item itself or a later writable
	 * revision when one exists, and otherwise creates a new major revision.
	 */
	String getWritableRevision(WebServiceContext contextObj, String mbomId, Map<String, Object> paramMap,
			Map<String, Map<String, Object>> changeControlInfo) throws Exception {
		String name_rev_mbom = _customCache.getRefTitleWithRevision(mbomId);
		logContext.printlnDebug(String.format("Start getWritableRevision(%s-%s)", mbomId, name_rev_mbom));
		String newMBOMRevisionId = "";
		// Only revisions from the given item's position to the end of this list are checked.
		List<String> listOfIds = ReferenceNavUtil.getMajorRevisionIDs(contextObj, mbomId);

		// keeps the latest writable revision from the given one onwards
		int idx = listOfIds.indexOf(mbomId);
		// The last writable revision in that range wins. Example: revisions [R1,R2,R3] with mbom
		// R1, where R1 and R3 are writable, gives R3.
		for (int ii = idx; ii < listOfIds.size(); ii++) {
			String ID = listOfIds.get(ii);
			// Every revision in the range is checked, even after a writable one is found, so a
			// later one can replace it.
			if (ReferenceAuthUtilLWC.checkIfWritable(contextObj, ID)) {
				newMBOMRevisionId = ID;
			}
		}

		// When the item itself is the last writable revision it is returned unchanged and nothing
		// is recorded.
		if (newMBOMRevisionId.equals(mbomId)) {
			logContext.printlnDebug("\t--> Given item itself is in read-write state, so No need to create a new revision...");
		} else if (UIUtil.isNullOrEmpty(newMBOMRevisionId)) {
			logContext.printlnDebug("\t--> Given item has no revision which is in read-write state, so Creating a new major revision");
			// No writable revision in range means a new major revision is created, together with
			// the resulting product when one exists.
			newMBOMRevisionId = reviseMfgItemNItsResultingPrd(contextObj, mbomId, paramMap, changeControlInfo);
		} else {
			// An existing later writable revision is reused as if it had just been revised from
			// the given item.
			String revisionString = _customCache.getRefTitleWithRevision(newMBOMRevisionId);
			logContext.printlnDebug("\t--> Given item has revision '" + revisionString
					+ "' which is in read-write state, using it as the new revision");

			// Ensures the shared "revisedObjects" list exists in paramMap, as
			// reviseMfgNResultingPrd does.
			List<Object> listOfRevisedObjects = new ArrayList<>();
			if (paramMap.containsKey("revisedObjects")) {
				listOfRevisedObjects = (List<Object>) paramMap.get("revisedObjects");
			} else {
				paramMap.put("revisedObjects", listOfRevisedObjects); // making sure we now have a list
			}
			// The entry has the same keys as a created major revision (revisionType, revisedFrom,
			// revisedTo), so callers read both cases the same way.
			Map<String, Object> objRevMap = new HashMap<String, Object>();
			objRevMap.put("revisionType", "major");
			objRevMap.put("revisedFrom", mbomId);
			objRevMap.put("revisedTo", newMBOMRevisionId);
			listOfRevisedObjects.add(objRevMap);
			
			// Loads the reused revision's attribute values with paramMap, as is done for newly
			// created revisions.
			CommonUtils.addOrUpdateInstOrRefAttValues_FromPID(contextObj, newMBOMRevisionId, paramMap);
		}
		return newMBOMRevisionId;
	}
	
	/**
	 * Keeps only occurrence paths that do not contain an already kept path. Example:
	 * ["A,B","C","A"] sorts to ["A","A,B","C"] and gives ["A","C"].
	 */
	public List<String> getProductOccByFilteringOutChildOcc(List<String> listPhysicalOcc) {
		List<String> processedOccs = new ArrayList<String>();
		// Sorting is done in place, so the caller's list is reordered; it puts a prefix before its
		// longer extensions, so parents are kept first.
		Collections.sort(listPhysicalOcc);
		// Each path is compared only with paths already kept, so a duplicate path is dropped after
		// its first copy.
		for (String path : listPhysicalOcc) {
			boolean toBeAddSubOcc = true;

			for (int ii = 0; ii < processedOccs.size(); ii++) {
				String parent = processedOccs.get(ii);

				// The test is substring containment, not prefix, so "X,A" is also dropped once "A"
				// has been kept.
				if (path.contains(parent)) {
					toBeAddSubOcc = false;
					break;
				} 
			}

			if (toBeAddSubOcc) {
				processedOccs.add(path);
			}
		}
		return processedOccs;
	}
}
