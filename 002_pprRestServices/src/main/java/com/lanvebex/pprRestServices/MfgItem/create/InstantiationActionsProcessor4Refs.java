/*
 * Resolves the instantiation action for each manufactured item, keyed by product occurrence path.
 * Create entries become newly created references, Reuse entries get a concrete reuse ID, and
 * failures become Ignore with an error report. processInstantiationActions drives the work: it
 * maps each path to its product reference and queries once for manufactured items already realized
 * from the Reuse references. It then walks the input in iteration order, calling private helpers
 * that build attributes or rebuild a copied CM with a new action. One virtual-ID map shared across
 * the loop lets later entries pick up references produced for earlier ones.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.MessageUtil;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.mbomHelpers.ReportInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class InstantiationActionsProcessor4Refs {

	/**
	 * Drops everything up to and including the first slash, so "Mod/Part" yields "Part" and
	 * "a/b/c" yields "b/c"; a type without a slash is returned unchanged.
	 */
	private String removeModelerBeforeSlash(String type)
	{
		int slashIndex = type.indexOf("/");
		if(slashIndex>=0)
		{
			return type.substring(slashIndex+1);
		}
		else {
			return type;
		}
	}
	
	/**
	 * Called only when the entry's virtual ID is already in the map, so the looked-up ID belongs
	 * to an earlier entry with the same virtual ID; the copy switches to Reuse with createScope
	 * cleared.
	 */
	private MfgItemInstantiationInformationCM changeCreate2ReuseSinceSimilarVirtualID(MfgItemInstantiationInformationCM cm,
			Map<String, String> virtualID2reUseRefIDs) {
		String reuseId = virtualID2reUseRefIDs.get(cm.virtualID());
		MfgItemInstantiationInformationCM newCM = MfgItemInstantiationInformationCM.copy(cm)
				.action(MfgItemInstantionAction.Reuse).reuseReferenceID(reuseId).createScope(false).build();
		return newCM;
	}
	
	/**
	 * Keeps every other field of the copy and only swaps the action to Ignore, attaching the
	 * localized multiple-scopes error.
	 */
	private MfgItemInstantiationInformationCM changeReuse2IgnoreSinceMultipleScopes(
			WebServiceContext context,
			MfgItemInstantiationInformationCM cm) {
		ReportInfo reportInfo = new ReportInfo.Builder()
				.addErrorMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgProductHasMultipleScopes"))
				.build();
		MfgItemInstantiationInformationCM newCM = MfgItemInstantiationInformationCM.copy(cm)
				.action(MfgItemInstantionAction.Ignore).reportInfo(reportInfo)
				.build();
		return newCM;
	}
	
	private MfgItemInstantiationInformationCM changeReuse2IgnoreSinceScopeFindFailed(
			WebServiceContext context,
			MfgItemInstantiationInformationCM cm) {
		ReportInfo reportInfo = new ReportInfo.Builder()
				.addErrorMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgScopeNotFound"))
				.build();
		MfgItemInstantiationInformationCM newCM = MfgItemInstantiationInformationCM.copy(cm)
				.action(MfgItemInstantionAction.Ignore).reportInfo(reportInfo)
				.build();
		return newCM;
	}

	/**
	 * The report text is the localized exception message, then " : ", then the exception's own
	 * message; it is used both for per-entry failures and for every non-ignored entry when the
	 * commit fails.
	 */
	private MfgItemInstantiationInformationCM changeAction2IgnoreSinceException(WebServiceContext context,
			MfgItemInstantiationInformationCM cm, Exception e) {
		ReportInfo reportInfo = new ReportInfo.Builder().addErrorMessage(MessageUtil
				.getNLSMessage(context.getContext(), "createMfgItemErrorMsgException") + " : " + e.getMessage())
				.build();
		MfgItemInstantiationInformationCM newCM = MfgItemInstantiationInformationCM.copy(cm)
				.action(MfgItemInstantionAction.Ignore).reportInfo(reportInfo).build();
		return newCM;
	}
	
	/**
	 * Reads only V_Name of the product reference and returns keys in entity.attribute form for
	 * creating the manufactured item; with prefix "MFG_" and product name "Bracket" the name
	 * becomes "MFG_Bracket". Any exception raised here reaches the caller's per-entry handler,
	 * which turns the entry into Ignore.
	 */
	private Map<String,Object> buildMfgAttributes(WebServiceContext context,
			String prdRefId,
			String mfgPrefix,
			List<Map<String, String>> listEngMadeFrom)
	{
		List<String> attributeNames =  List.of(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("V_Name"));
		Map<String,Map<ShortAttribute,String>> mAtt =
				AttributesUtilLWC.getRefAttributeValues_ByADK_temp(
						context, 
						List.of(prdRefId),
						attributeNames);
		Map<String,Object> stringAttributes = new HashMap<String,Object>();
		Map<ShortAttribute,String> prdAttributes = mAtt.get(prdRefId);
		ShortAttribute pdrAtt_vName = ShortAttribute.ofName("V_Name"); 
		// Without a V_Name value no name is set here, unless the made-from override below supplies
		// one.
		if(prdAttributes.containsKey(pdrAtt_vName))
		{
			stringAttributes.put("PLMEntity.V_Name",mfgPrefix+prdAttributes.get(pdrAtt_vName));
		}
		
		// the first "made from" entry may override name and dimension type
		Optional<Map<String, String>> optEngMadeFrom =  JavaUtils.getFirstElementSafe(listEngMadeFrom);
		
		if(optEngMadeFrom.isPresent()) 
		{
			Map<String,String> engMadeFrom = optEngMadeFrom.orElseThrow();
			String allowSingleItemArgAttribute = engMadeFrom.get("AllowSingleItemArg");
			String allowSingleItemArg = "Enabled";
			// The check ignores case, so "ENABLED" also matches; a made-from name "Rod" with
			// dimension "length" replaces the product-derived name with "MFG_Rod" and sets
			// "LENGTH".
			if(allowSingleItemArgAttribute.equalsIgnoreCase(allowSingleItemArg)){
				String title = engMadeFrom.get("name");
				String dimension = engMadeFrom.get(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("Raw_Material.V_DimensionType"));
				stringAttributes.put("PLMEntity.V_Name",mfgPrefix+title);
				stringAttributes.put("DELFmiMagnitudeExt.V_DimensionType",dimension.toUpperCase());
			}
		}
		
		return stringAttributes;
	}

	//convert a map with key as occurrence path and CM object as value to an identifier with productPID and action
	
	public Map<String, MfgItemInstantiationInformationCM> processInstantiationActions(
			WebServiceContext context,
			Map<String, MfgItemInstantiationInformationCM> mManufacturedOccPath, String mfgItemPrefix) {

		// Pairs the product reference resolved from an occurrence path with the action requested
		// for that path.
		record PrdRefWithAction(String prdRefPID, MfgItemInstantionAction action) {}

		LogContext logger = context.getLogContext();
		Map<String, PrdRefWithAction> mProductOccPath2PrdRefWithAction = new HashMap<String, PrdRefWithAction>();

		for(Entry<String, MfgItemInstantiationInformationCM> entry : mManufacturedOccPath.entrySet())
		{
			String prodOccPath = entry.getKey();
			MfgItemInstantiationInformationCM cm = entry.getValue();
			List<String> occurrenceList = List.of(prodOccPath.split(","));
			// The last comma-separated element is the leaf occurrence, so for "o1,o2,o3" the
			// reference of o3 is used. This loop runs outside any try, so a PID with no reference
			// ends the whole call with an exception.
			String prodRefPID = CreateMBOMUtil.getRefIDFromPID(context, JavaUtils.getLastElement(occurrenceList)).orElseThrow();
			//each product reference can have multiple occurrences
			//thus prod ref is associated with occurrence
			mProductOccPath2PrdRefWithAction.put(prodOccPath, new PrdRefWithAction(prodRefPID, cm.action()));
		}

		// Distinct, so each product reference is queried once even when several occurrences share
		// it.
		List<String> listReuseRef = mProductOccPath2PrdRefWithAction.values().stream().filter(
				p-> p.action() == MfgItemInstantionAction.Reuse)
				.map(PrdRefWithAction::prdRefPID)
				.distinct()
				.collect(Collectors.toCollection(ArrayList::new));

		
		//Now on we will deal with reuse ProdRef

		Map<String, List<String>> mReuseAlrdyExst = null;

		try {
			// Maps each reused product reference to the manufactured items already realized from
			// it. If this call throws, the map stays null, the loop and the commit are skipped,
			// and an empty result is returned.
			mReuseAlrdyExst = RelationNavUtilLWC.getMfgThroughRealizedProductLink(context, listReuseRef);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		Map<String, MfgItemInstantiationInformationCM> mManufacturedOccPathMerged =
				new LinkedHashMap<String, MfgItemInstantiationInformationCM>();

		// Shared by both virtual-ID mechanisms: creator virtual IDs map to the new reference's
		// PID, and target virtual IDs map to their target item. Whichever entry comes first in
		// iteration order fills a key, and later entries read it.
		final Map<String, String> virtualID2reUseRefIDs = new HashMap<String, String>();

		if(mReuseAlrdyExst != null)
		{
			for(Entry<String, MfgItemInstantiationInformationCM> entry : mManufacturedOccPath.entrySet())
			{
				try { 
					String productOccPath = entry.getKey();
					MfgItemInstantiationInformationCM curCM = entry.getValue();
					String instance = JavaUtils.getLastElement(List.of(productOccPath.split(",")));

					String prdRefPID = JavaUtils.getFromMap(productOccPath, mProductOccPath2PrdRefWithAction).
							map(PrdRefWithAction::prdRefPID)
							.orElseThrow();

					logger.println("processInstantiationActionForChildren for Occ : "+productOccPath +
							" Inst "+instance + " ref " + prdRefPID,XLogger.Level.DEBUG);

					MfgItemInstantiationInformationCM newCM;

					if(curCM.action() == CreateMBOMEnums.MfgItemInstantionAction.Create)
					{
						// An empty virtual ID is never shared, so each such entry creates its own
						// reference.
						if(!curCM.virtualID().isEmpty() && virtualID2reUseRefIDs.containsKey(curCM.virtualID()))
						{
							newCM = changeCreate2ReuseSinceSimilarVirtualID(curCM, virtualID2reUseRefIDs);
							logger.println("virtualID exist for  inst "+instance + " ref " + prdRefPID+
									" so reusing ID: "+newCM.reuseReferenceID(),XLogger.Level.DEBUG);
						}
						else
						{
							Map<String, Object> mfgAttrs = buildMfgAttributes(context,prdRefPID, mfgItemPrefix,curCM.listEngMadeFrom());

							// this is the case when reuse has not already exist and now we need to create new MfgItem
							final String type = removeModelerBeforeSlash(curCM.type());
							// A null result drops the entry from the output instead of marking it
							// Ignore.
							INavBusObject nbo = ReferenceAuthUtilLWC.createRefInternal(context,type,mfgAttrs);

							if(nbo != null)
							{
								final String reUseRefID	= NavBusUtil.getPIDFromNavBus(nbo);				
								// The action stays Create; reuseReferenceID now carries the PID of
								// the reference just made, and type holds the stripped type.
								MfgItemInstantiationInformationCM updatedCM = MfgItemInstantiationInformationCM.copy(curCM)
										.type(type)
										.reuseReferenceID(reUseRefID).build();
								if(!updatedCM.virtualID().isEmpty())
									virtualID2reUseRefIDs.put(updatedCM.virtualID(), reUseRefID);
								newCM =updatedCM;
							}
							else
							{
								newCM = null;
							}
						}
					}
					else if(curCM.action() == CreateMBOMEnums.MfgItemInstantionAction.Reuse)
					{					
							// let's reuse as input does not have the reuse reference

							if(curCM.reuseReferenceID().isEmpty())
							{
								//check if reuse ref exists or not

								if(!mReuseAlrdyExst.isEmpty() && mReuseAlrdyExst.containsKey(prdRefPID))
								{
									List<String> listMfgPID = mReuseAlrdyExst.get(prdRefPID);

									// More than one realized item makes the choice ambiguous, so
									// the entry is ignored rather than picking one.
									if(listMfgPID.size() > 1)
									{
										newCM = changeReuse2IgnoreSinceMultipleScopes(context, curCM);
										logger.println("change action to ignore for  inst "+instance + " ref " + prdRefPID +
												" as it has multiple scopes",XLogger.Level.DEBUG);
									}
									else
									{
										// Only one realized item remains here, so the last element
										// is that item.
										String reuseId = JavaUtils.getLastElement(listMfgPID);

										MfgItemInstantiationInformationCM updatedCM = MfgItemInstantiationInformationCM.copy(curCM
												).reuseReferenceID(reuseId).build();
										newCM = updatedCM;
										logger.println("set reUseId for  inst "+instance + " ref " + prdRefPID +
												" ID: "+reuseId,XLogger.Level.DEBUG);
									}
								} 
								else 
								{
									// TODO How to take care of this case? Put action = Ignore or Create?
									// For now let's put Ignore action
									newCM = changeReuse2IgnoreSinceScopeFindFailed(context, curCM);
									logger.println("change action to ignore for  inst "+instance + " ref " + prdRefPID + 
											" as scope is present but couldn't find it",XLogger.Level.DEBUG);
								}
							}
							else {
								// leaving the action as Reuse as reuseReferenceID is present in input payload
								newCM = MfgItemInstantiationInformationCM.copy(curCM).build();
							}					
					}
					else {
						// other actions produce no entry in the result
						newCM = null;
					}

					// Null means the entry is left out of the result entirely: an action other
					// than Create or Reuse, or a creation that returned nothing.
					if(newCM != null)
					{
						if(newCM.action() != MfgItemInstantionAction.Ignore) {

							// If paths A then B both target virtual ID "T", A stores T mapped to
							// its targetMfgItem, and B's targetMfgItem is overwritten with that
							// value. Ignored entries neither read nor write the map.
							if(!newCM.targetMfgVirtualID().isEmpty()) {
								if(virtualID2reUseRefIDs.containsKey(newCM.targetMfgVirtualID())) {
									String revisionRefID = virtualID2reUseRefIDs.get(newCM.targetMfgVirtualID());
									MfgItemInstantiationInformationCM updatedCM = MfgItemInstantiationInformationCM.copy(newCM).targetMfgItem(revisionRefID).build();
									newCM = updatedCM;
									logger.println("targetMfgVirtualID exsits for  inst "+ instance + " ref " + prdRefPID +
											" so reusing targetID: " + newCM.targetMfgItem(),XLogger.Level.DEBUG);
								}
								else {
									virtualID2reUseRefIDs.put(newCM.targetMfgVirtualID(), newCM.targetMfgItem());
								}
							}
						}
						
						// The LinkedHashMap keeps results in the order the input map yielded them.
						mManufacturedOccPathMerged.put(productOccPath, newCM);
					}
					
					

				} catch (Exception e) {
					// A failure for one entry, including in the lookups above, marks only that
					// entry Ignore, and the loop continues with the next entry.
					String productOccPath = entry.getKey();
					MfgItemInstantiationInformationCM curCM = entry.getValue();

					MfgItemInstantiationInformationCM newCM = changeAction2IgnoreSinceException(context, curCM, e);
					logger.println("changing action to ignore for  productOcc : "+productOccPath +
							"as there was an exception", XLogger.Level.DEBUG);
					mManufacturedOccPathMerged.put(productOccPath, newCM);
					ExceptionUtil.printException(e, logger, "Exception in processInstantiationActions");
				}
			}
			
			// Commits the references created above, then reopens a transaction so the caller can
			// continue working in the same context. If the commit fails, every entry not already
			// ignored is turned into Ignore; a failure to reopen the transaction is only logged.
			try {
				AuthenticateUtilLWC.commitContext(context);
			} catch (Exception e) {
				mManufacturedOccPathMerged.replaceAll((path, cm) -> cm.action() == MfgItemInstantionAction.Ignore
						? cm : changeAction2IgnoreSinceException(context, cm, e));
				ExceptionUtil.printException(e, logger, "Exception in processInstantiationActions");
			}
			try {
				// Runs whether or not the commit succeeded, so the caller gets an active
				// transaction in either case unless reopening itself fails.
				AuthenticateUtilLWC.startTransactionIfInactive(context, true);
			} catch (Exception e) {
				ExceptionUtil.printException(e, logger, "Exception in processInstantiationActions");
			}
		}
		// Holds only processed entries; dropped paths are absent, so callers cannot assume every
		// input path has a result.
		return mManufacturedOccPathMerged;
	}

}
