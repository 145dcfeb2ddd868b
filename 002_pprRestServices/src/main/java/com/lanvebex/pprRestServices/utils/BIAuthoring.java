package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;

/**
 * Wrapper for batch input resource
 */
public class BIAuthoring {

	private WebServiceContext _webServiceContext = null;

	private MfgItemUtil _mfgItemUtil = null;

	public BIAuthoring(WebServiceContext iWebServiceContext, String rootComponentPID) {
		_webServiceContext = iWebServiceContext;
		_mfgItemUtil = new MfgItemUtil(_webServiceContext, rootComponentPID);
	}

	/**
	 * Activities : 1. Checks if the manufacturing item is scoped to the given product revision. 2. If not, and it
	 * is scoped to an older revision of the product, reroutes the scope link to the given product revision. 3.
	 * Otherwise returns false.
	 * 
	 * @param prodPidRevN
	 * @param mfgItemPid
	 * @param processParams
	 * @return false if the manufacturing item is scoped to neither the given nor an older product revision
	 * @throws Exception
	 */
	public boolean rerouteScopeLinkOfRootWithChecks(String prodPidRevN, String mfgItemPid,
			Map<String, Object> processParams)
		throws Exception {

		_webServiceContext.println("Entering BI.rerouteScopeLinkOfRootWithChecks ...");
		// Stays true when the item is already scoped to the given revision or gets rerouted; only
		// the "scoped to another product" branch sets it false.
		boolean status = true;

		boolean moduleScopedToGivenProductRevision = _mfgItemUtil.checkIfScoped(mfgItemPid, prodPidRevN,
				MfgItemConstants.CheckProductScopeFor.GivenProdRevn);
		if (moduleScopedToGivenProductRevision) {
			// no checks required at root : even if inner components are scoped to other product revs, that IS ok
		}
		else {
			// Only reached when the item is not scoped to the given revision, so an item scoped to
			// both is never rerouted.
			boolean moduleScopedToOlderProductRevision = _mfgItemUtil.checkIfScoped(mfgItemPid, prodPidRevN,
					MfgItemConstants.CheckProductScopeFor.OlderProdRevn);

			if (moduleScopedToOlderProductRevision) {
				this.rerouteScopeLink(mfgItemPid, prodPidRevN, processParams);
			}
			else {
				status = false;
				// no scope tag found. It is ANOTHER PRODUCT that the module IS scoped to
			}
		}

		return status;
	}

	/**
	 * 1. If the manufacturing item has no scope link, creates one for the given product when the bulk update
	 * level is "alllevel" or "leaf". 2. If it is scoped to another product, reroutes the scope link to the given
	 * product.
	 * 
	 * @param prodPidRevN
	 * @param mfgItemPid
	 * @param bulkUpdateLevelDesc
	 * @param processParams
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void rerouteScopeLinkOfChildWithChecks(String prodPidRevN, String mfgItemPid, String bulkUpdateLevelDesc,
			Map<String, Object> processParams)
		throws Exception {

		_webServiceContext.println("Entering BI.rerouteScopeLinkOfChildWithChecks ...");

		// products the manufacturing item is already scoped to
		List<String> listProductsScopeToModule_Name = _mfgItemUtil.getPIDsOfProductsScopedToMfgItem(mfgItemPid);

		// An empty list means the item has no scope link; other bulk update levels leave it
		// unscoped.
		if (listProductsScopeToModule_Name.size() == 0) {
			// no scope link exist.
			if (bulkUpdateLevelDesc.toLowerCase().equals("alllevel")
					|| bulkUpdateLevelDesc.toLowerCase().equals("leaf")) {
				// create scope link for given product and mfgItemPid;
				_mfgItemUtil.createScopeLink(mfgItemPid, prodPidRevN, processParams);
			}
		}
		else {
			// Only the first scoped product is compared, so the link is rerouted when that one
			// differs from prodPidRevN even if a later entry matches it.
			String productScopeToModule_Name = listProductsScopeToModule_Name.get(0);
			// A null prodPidRevN skips the reroute instead of deleting the existing link and
			// creating one with no product.
			if (prodPidRevN != null && !prodPidRevN.equals(productScopeToModule_Name)) {
				this.rerouteScopeLink(mfgItemPid, prodPidRevN, processParams);
			}
		}
	}

	/**
	 * Change PPRProductScopedToMfgItem relation for given product revision and manufacturing item
	 * 
	 * @param mfgItemPid
	 * @param prodPidRevN
	 * @param processParams
	 * @return result of the scope link creation
	 * @throws Exception
	 */
	public Boolean rerouteScopeLink(String mfgItemPid, String prodPidRevN, Map<String, Object> processParams)
		throws Exception {
		// The old link is deleted before the new one is created; if creation then fails, the item
		// is left with no scope link.
		_webServiceContext.println("Entering BI.rerouteScopeLink ...");

		// step 1 : delete existing / old scope link
		_mfgItemUtil.deleteScopeLink(mfgItemPid, prodPidRevN, processParams);

		// step 2 : create new scope link
		Boolean status = _mfgItemUtil.createScopeLink(mfgItemPid, prodPidRevN, processParams);
		return status;
	}

	/**
	 * Change the IMPLEMENT_LINK relation between product revisions and mbom occurrences, in bulk and without
	 * commit
	 * 
	 * @param MbomInstPids
	 * @param productPids
	 * @param processParams
	 * @throws Exception
	 */
	public void rerouteImplementLinkInternalWithoutCommit_bulk(List<String> MbomInstPids, List<List<String>> productPids, Map<String, Object> processParams)
		throws Exception {

		_webServiceContext.println("Entering BI.rerouteImplementLinkInternalWithoutCommit_bulk ...");

		// Opens a transaction before the delete so the bulk delete runs inside one.
		_mfgItemUtil.startTransactionIfInActive();
		try {
			// step 1 : delete existing / old ppr link
			RelationAuthUtilLWC.deleteProcessProductImplementLinksBulkInternal(_webServiceContext, MbomInstPids,
					processParams);
			// Only reached when the delete succeeds; on failure the error is logged at INFO and
			// the create still runs, so missing links do not stop the bulk update.
			_mfgItemUtil.startTransactionIfInActive();
		}
		catch (Exception e) {
			_webServiceContext.getLogContext().println("DeleteImplementLinks_Bulk failed", XLogger.Level.INFO);
		}
		// step 2 : create new ppr link
		RelationAuthUtilLWC.createProcessProductImplementLinksBulkInternal(_webServiceContext, MbomInstPids,
				productPids, processParams);
	}

	/**
	 * Change the IMPLEMENT_LINK relation between product revision and mbom occ
	 * 
	 * @param MbomInstPid
	 * @param productPids
	 * @param processParams
	 * @throws Exception
	 */
	public void rerouteImplementLinkInternal(String MbomInstPid, String[] productPids, Map<String, Object> processParams)
		throws Exception {

		// The delete, commit and reopen all sit in one try block, so any failure there is logged
		// as "no ImplLink" and creation goes ahead.
		_webServiceContext.println("Entering BI.rerouteImplementLinkInternal ...");

		try {
			// step 1 : delete existing / old ppr link
			String implLinkElementPid = getImplementLinkPID(MbomInstPid, productPids);

			// The link PID is built from the occurrence and product PIDs, so this deletes nothing
			// unless a link with exactly that product list exists.
			RelationAuthUtil.deleteLinkInternal(_webServiceContext, implLinkElementPid);
			// commit so that the previous link can be unlocked
			AuthenticateUtil.commitSession(_webServiceContext);
			// open a new transaction
			_mfgItemUtil.startTransactionIfInActive();
		}
		catch (Exception e) {
			_webServiceContext.getLogContext().println(
					"DeleteImplementLink failed, no ImplLink exist on mbomInst: " + MbomInstPid, XLogger.Level.INFO);
		}

		// step 2 : create new ppr link
		RelationAuthUtilLWC.createProcessProductImplementInternal(_webServiceContext, MbomInstPid, productPids,
				processParams);

		// commit current transaction to lock over mbomInstance and other things can be unlocked
		AuthenticateUtil.commitContext(_webServiceContext);
	}

	/**
	 * Get implement link id
	 * 
	 * @param occPID
	 * @param connectedPIDsOfImplementAsChild
	 * @return the implement link occurrence PID
	 */
	private String getImplementLinkPID(String occPID, String[] connectedPIDsOfImplementAsChild) {
		// Builds the composite PID as "ProductImplementLinkOcc|<occPID>|<JSON list of PIDs>"; the
		// order of the product PIDs is part of the key.
		String implLinkElementPid;
		String productPID;
		// connectedPIDs is filled here but the key below is built from the input array.
		List<String> connectedPIDs = new ArrayList<String>();
		for (int i = 0; i < connectedPIDsOfImplementAsChild.length; i++) {
			productPID = connectedPIDsOfImplementAsChild[i];
			connectedPIDs.add(productPID);
		}
		String strConnectedPIDs = JsonUtil.convertToJsonString(Arrays.asList(connectedPIDsOfImplementAsChild));
		implLinkElementPid = "ProductImplementLinkOcc" + "|" + occPID + "|" + strConnectedPIDs;
		return implLinkElementPid;
	}
}
