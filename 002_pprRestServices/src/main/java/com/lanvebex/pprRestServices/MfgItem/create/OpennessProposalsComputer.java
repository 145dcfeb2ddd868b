/*
 * Builds, for each product occurrence path, a proposal to create, reuse or ignore a manufacturing
 * item under a target. computeProposalsWithOpenness is the entry point. When the customization
 * hook is available, it enriches the incoming proposals with child and attribute data and lets the
 * hook decide. Any entry the hook marks BLINVOCATION is then resolved through the EKL
 * business-logic script. Without the hook, it runs that script for every child occurrence and
 * falls back to the incoming proposals if the script yields nothing. The script path switches to
 * getDefaultProposal for Part references, which decides from how many non-obsolete scoped
 * manufacturing items the reference already has.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.MfgItem.MessageUtil;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness;
import com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IActionProposal;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.EKLOutputInfo;
import com.lanvebex.pprRestServices.utils.EKLService;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.ActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.CreateActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.IgnoreActionProposal;
import com.lanvebex.pprRestServices.utils.MfgItemCreateOpenness.ReUseActionProposal;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ServerPreferences;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.BeanRetriever;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ScopedMfgPIDsWithoutObsoleteStateInputDTO;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ScopeCreation;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.slf4j.ext.XLogger.Level;

public class OpennessProposalsComputer {
	/**
	 * Returns the occurrence list produced by expanding below the reference until non-phantom
	 * children are reached, under the given node configuration conditions.
	 */
	private List<String> getChildren(WebServiceContext context, String prdRefId, String occId, NodeConfigXMLAttributeConditions nodeConfigXMLAttributeConditions) {
		return CreateMBOMUtil.expandTillNonPhantom(context, prdRefId, occId, nodeConfigXMLAttributeConditions).childrenOccurences;
	}

	/**
	 * Process-transform creation types never get a scope, whatever the setting. Otherwise
	 * ForLeafChildren scopes only leaf references or process-provide types, ForAllChildren always
	 * scopes and None never does.
	 */
	private boolean shouldCreateScope(WebServiceContext context, String creationType, ScopeCreation scopeCreation, String prdRefId) {
		boolean shouldCreateScope = false;
		if (CommonUtils.isProcessTransformType(context, creationType)) {
			shouldCreateScope = false;
		} else {
			switch (scopeCreation) {
			case ForLeafChildren:
				shouldCreateScope = CreateMBOMUtil.isLeaf(context, prdRefId, "") || CommonUtils.isProcessProvideType(context, creationType);
				break;
			case ForAllChildren:
				shouldCreateScope = true;
				break;
			case None:
				shouldCreateScope = false;
				break;
			}
		}
		return shouldCreateScope;
	}

	/**
	 * Attaches the terminal product's children and reference attributes to each proposal, finding
	 * the reference through the instance PID taken from the occurrence path. Each proposal must be
	 * a MfgItemCreateOpenness.ActionProposal. An instance missing from instRefIdMap, or a
	 * reference without attributes, throws a RuntimeException. The returned map is new, but its
	 * values are the same proposal objects, so the additions are also visible through the map
	 * passed in.
	 */
	private Map<String, IActionProposal> addInfosToPreferences(WebServiceContext context, Map<String, IActionProposal> proposals, ChildrenOccurencesDetails childrenOccurencesDetails, NodeConfigXMLAttributeConditions nodeConfigXMLAttributeConditions) {
		Map<String, IActionProposal> mergedProposals = new HashMap<>();
		for (String occPath : proposals.keySet()) {
			MfgItemCreateOpenness.ActionProposal actionProposal;
			String prdInstId = Utils.getInstPIDFromOccPath(occPath);
			String prdRefId = JavaUtils.getFromMap(prdInstId, childrenOccurencesDetails.instRefIdMap).orElseThrow(() -> new RuntimeException("prdInstPID:" + prdInstId + " not found in instRefIdMap"));
			
			actionProposal = (MfgItemCreateOpenness.ActionProposal) proposals.get(occPath);
			actionProposal.addTerminalProductChildrenInfo(getChildren(context, prdRefId, "", nodeConfigXMLAttributeConditions));
			actionProposal.addTerminalProductRefAttrsInfo(CreateMBOMUtil.getRefAttributes(context, prdRefId).orElseThrow(() -> new RuntimeException("Couldn't get attributes for prdRefPID: " + prdRefId)));
			
			mergedProposals.put(occPath, actionProposal);
		}
		return mergedProposals; 
	}

	/**
	 * Decides each occurrence's action from the count of scoped manufacturing PIDs not in the
	 * baseline-mapped obsolete state. Zero means create, one means reuse that item, and more means
	 * ignore with a multiple-scopes message. Made-from and deformed-part data are fetched once for
	 * all distinct references before the loop, using the server preferences.
	 */
	private Map<String, IActionProposal> getDefaultProposal(WebServiceContext context, String prdId, List<String> occIds, String targetPID, CreateMode createMode, ScopeCreation scopeCreation, String mbomSelection) {
		Map<String, IActionProposal> proposals = new HashMap<String, IActionProposal>();
		
		//lastPIDTo refIds
		Map<String, String> lastPIDpidToRefId = new HashMap<>();
		for (String occPath : occIds) {
			// Occurrence paths are comma-separated PID lists, so for "A,B,C" the key is "C". An
			// unresolvable PID throws here, before the try block, so the error reaches the caller.
			String lastPID = JavaUtils.getLastElement(List.of(occPath.split(",")));
			lastPIDpidToRefId.put(lastPID, CreateMBOMUtil.getRefIDFromPID(context, lastPID).orElseThrow(() -> new RuntimeException()));
		}
		
		// Distinct, so references shared by several occurrences are queried only once in the batch
		// calls below.
		List<String> refIds =  lastPIDpidToRefId.values().stream()
				.distinct().collect(Collectors.toCollection(ArrayList::new));
		IJsonbService jsonbService = BeanRetriever.getBean(IJsonbService.class)
				.orElseThrow(() -> new RuntimeException("Bean JsonbService not found"));
		DgtMfgPreferences dgtMfgPreferences;
		try {
			dgtMfgPreferences = ServerPreferences.getServerPreferences(context, jsonbService.getJsonb());
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		Map<String, List<Map<String, String>>> engItemRefIdToEngMadeFromRefIdMap = CreateMBOMUtil.getEngMadeFrom(context, dgtMfgPreferences, refIds);
		Map<String,Map<String,String>> deformedRDelRefId = CreateMBOMUtil.getDeformedPartMap(context, dgtMfgPreferences, refIds);

		// A failure inside this block is logged and the map built so far is returned, so
		// occurrences after the failing one get no proposal.
		try {
			String baselineMappedObsoleteState = context.getBaseLineMappedObsoleteStateValue();

			for (String occId : occIds) {
				String mappedConnectedMfgItemOccurrencePID = null;
				List<String> occIdSplitted = List.of(occId.split(","));
				String lastPID = JavaUtils.getLastElement(occIdSplitted);
				String refId = JavaUtils.getFromMap(lastPID, lastPIDpidToRefId).
						orElseThrow(() -> new RuntimeException());
				boolean isLeaf = CreateMBOMUtil.isLeaf(context, refId, "");
				List<String> scopedMfgPIDsWithoutObsoleteState = CreateMBOMUtil.getScopedMfgPIDsWithoutObsoleteState(context, new ScopedMfgPIDsWithoutObsoleteStateInputDTO(List.of(refId), baselineMappedObsoleteState)
				).getOrDefault(refId, Collections.emptyList());
				// Every proposal built in this call shares this prefix derived from the target
				// PID.
				String virtualIDPrefix = "VirtualIDPrefix" + targetPID;
				ActionProposal actionProposal;
				switch (scopedMfgPIDsWithoutObsoleteState.size()) {
				case 0:
					List<Map<String, String>> engItemRefIdToEngMadeFromRefIds = JavaUtils.getFromMap(refId, engItemRefIdToEngMadeFromRefIdMap).orElse(null);
					Map<String,String> manufacturingRefIdToDeformedPartMap = JavaUtils.getFromMap(refId, deformedRDelRefId).orElse(null);
					// The creation type depends on mode, leaf status and the made-from and
					// deformed-part data. Both of those maps may be null when the reference has no
					// entry.
					String creationType = CreateMBOMUtil.getCreationType(createMode, isLeaf,
							refId, engItemRefIdToEngMadeFromRefIds, manufacturingRefIdToDeformedPartMap);
					boolean shouldCreateScope;
					if (createMode == CreateMode.Make) {
						shouldCreateScope = shouldCreateScope(context, creationType, scopeCreation, refId); 
					} else {
						// Outside Make mode the reference is treated as a leaf, and a scope is
						// created for any scope setting except None.
						isLeaf = true;
						shouldCreateScope = scopeCreation != ScopeCreation.None;
					}
					mappedConnectedMfgItemOccurrencePID = CreateMBOMUtil.getCreationMfgVirtualID(
							shouldCreateScope, 
							isLeaf, 
							refId
							);
					actionProposal = new MfgItemCreateOpenness.CreateActionProposal(occIdSplitted, targetPID, virtualIDPrefix, creationType, mappedConnectedMfgItemOccurrencePID, engItemRefIdToEngMadeFromRefIds, manufacturingRefIdToDeformedPartMap, true);
					break;
				case 1:
					// Reuse points at the single existing scoped item, which is also recorded as
					// scope info.
					mappedConnectedMfgItemOccurrencePID = scopedMfgPIDsWithoutObsoleteState.get(0);
					actionProposal = new MfgItemCreateOpenness.ReUseActionProposal(occIdSplitted, targetPID, virtualIDPrefix, mappedConnectedMfgItemOccurrencePID, true);
					actionProposal.addTerminalPrdScopedMfgItemPIDsInfo(scopedMfgPIDsWithoutObsoleteState);
					break;
				default:
					IgnoreActionProposal ignoreActionProposal = new MfgItemCreateOpenness.IgnoreActionProposal(occIdSplitted, targetPID, virtualIDPrefix);
					// With several scoped items no single one is chosen; the occurrence is ignored
					// and every candidate PID is attached.
					ignoreActionProposal.addIgnoreMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgProductHasMultipleScopes"));
					actionProposal = ignoreActionProposal;
					actionProposal.addTerminalPrdScopedMfgItemPIDsInfo(scopedMfgPIDsWithoutObsoleteState);
				}
				
				// Children and attributes are attached whatever action was chosen. Missing
				// attributes become an empty map rather than an error.
				List<String> childInstPIDs = CreateMBOMUtil.getChildInstPIDs(context, refId, mbomSelection);
				actionProposal.addTerminalProductChildrenInfo(childInstPIDs);
				Map<String, Object> refAttributes = CreateMBOMUtil.getRefAttributes(context, refId).orElseGet(HashMap::new);
				actionProposal.addTerminalProductRefAttrsInfo(refAttributes);
				
				proposals.put(occId, actionProposal);
			}

		} catch (Exception excep) {
			ExceptionUtil.printException(excep, context.getLogContext(), "Error while computing default action");
		}
		return proposals;
	}

	private Optional<IKweValue> getValue(IKweInstance ekl_instance, Context ctx, String attrName) {
		return Optional.ofNullable(ekl_instance.getValue(ctx, attrName));
	}

	/**
	 * Runs the EKL script for a non-Part product and reads, for each occurrence, an action code
	 * and its targets from the script's OccurrencesInstantiationInfo instance. Returns null when
	 * the script does not report opening status 0 or when any exception occurs. The caller treats
	 * null as the business logic being unavailable.
	 */
	private Map<String, IActionProposal> getMfgItemCreatePreferencesFromEKL(WebServiceContext context, String prdId, String targetPID, List<String> occIds, CreateMode createMode, ScopeCreation scopeCreation, String mbomSelection, String virtualIDPrefix) {
		Map<String, IActionProposal> proposals = null;
		LogContext logContext = context.getLogContext();
		try {
			INavBusObject navBusId = NavBusUtil.getNavBusObjectFromPID(context, prdId);
			String tnrOfbj = NavBusUtil.getTypeFromNavBus(navBusId);
			boolean isTargetPart = TypesUtil.isPartReferenceType(context, tnrOfbj);
			if (isTargetPart) {
				logContext.println("Target is a Part, so computing default action", Level.DEBUG);
				// Part products bypass the script and get default proposals instead.
				proposals = getDefaultProposal(context, prdId, occIds, targetPID, createMode, scopeCreation, virtualIDPrefix);
			} else {
				EKLService EKLService = new EKLService(context);
				EKLOutputInfo outputInfo = EKLService.runEKLScript_ForCreateMBOM(prdId, targetPID, occIds, mbomSelection);
				Context ctx = context.getContext();
				if (outputInfo.getOpeningStatus() == 0) {
					// Insertion order follows occIds.
					proposals = new LinkedHashMap<String, IActionProposal>();
					logContext.println("EKL exists", Level.DEBUG);
					IKweInstance ekl_InstantiationInstance = null;
					IKweInstance ekl_instance = outputInfo.getRuleContextInstance();
					if (null != ekl_instance) {
						ekl_InstantiationInstance = ekl_instance
								.getValue(ctx, "OccurrencesInstantiationInfo").instanceValue();
					}

					for (String occId : occIds) {
						ActionProposal actionInfo = null;
						// If the rule context instance was null, this dereference throws and the
						// catch makes the method return null.
						IKweValue occ = ekl_InstantiationInstance.getValue(ctx, occId);
						logContext.println("For Occ " + occId, Level.DEBUG);
						if (occ != null) {

							IKweInstance occurrenceInfo = occ.instanceValue();
							// A reply without an action value makes this throw, and the catch
							// below then discards the whole result as null.
							int action = occurrenceInfo.getValue(ctx, "action")
									.intValue();
							// The connected manufacturing item defaults to the target unless the
							// script supplies targetMfgItem.
							String cnnectedMfgitemPID = targetPID;
							if (occurrenceInfo.getValue(ctx, "targetMfgItem") != null) {
								cnnectedMfgitemPID = EKLService.fetchEntityID(occurrenceInfo,
										"targetMfgItem");
								logContext.println("targetMfgItemId " + cnnectedMfgitemPID, Level.DEBUG);

							}
							// An absent targetMfgVirtualID and an empty one both become null.
							String connectedMfgVirtualId = getValue(
									occurrenceInfo, ctx, "targetMfgVirtualID")
									.map(IKweValue::asString).filter(Predicate.not(String::isEmpty)).orElse(null);
							if (connectedMfgVirtualId != null) {
								logContext.println("targetMfgVirtualID " + connectedMfgVirtualId, Level.DEBUG);

							}

							if (action == MfgItemInstantionAction.Create.getValue()) {
								String type = occurrenceInfo.getValue(ctx, "type")
										.asString();

								// A Create reply with an empty type produces no proposal here and
								// ends up as the fallback ignore below.
								if (!type.isEmpty()) {

									String creationMfgVirtualID = getValue(occurrenceInfo, ctx,
											"virtualID").map(IKweValue::asString)
											.filter(Predicate.not(String::isEmpty))
											.orElse(null);
									if (creationMfgVirtualID != null) {
										logContext.println("creationMfgVirtualID " + creationMfgVirtualID, Level.DEBUG);

									}

									actionInfo = new CreateActionProposal(List.of(occId.split(",")),
											cnnectedMfgitemPID, connectedMfgVirtualId, type,
											creationMfgVirtualID);
								}
							} else if (action == MfgItemInstantionAction.Reuse.getValue()) {

								if (occurrenceInfo
										.getValue(ctx, "reUseMfgItem") != null) {
									String reUseMfgItemId = EKLService.fetchEntityID(occurrenceInfo,
											"reUseMfgItem");
									// Reuse needs a non-empty reUseMfgItem ID; otherwise this
									// occurrence also falls through to the fallback ignore.
									if (!reUseMfgItemId.isEmpty()) {

										actionInfo = new ReUseActionProposal(List.of(occId.split(",")),
												cnnectedMfgitemPID, connectedMfgVirtualId, reUseMfgItemId);
									}
								}

							} else if (action == MfgItemInstantionAction.Ignore.getValue()) {

								IgnoreActionProposal ignoreActionInfo = new IgnoreActionProposal(List.of(occId.split(",")),
										cnnectedMfgitemPID, connectedMfgVirtualId);
								ignoreActionInfo
										.addIgnoreMessage(MessageUtil.getNLSMessage(ctx,  "createMfgItemErrorMsgBLReplyIsIgnore"));
								actionInfo = ignoreActionInfo;
							}
						}
						// Reached when the script has no entry for the occurrence, when its reply
						// is incomplete, or when the action code matches none of the three handled
						// values. This ignore carries no connected item or virtual ID.
						if (actionInfo == null) {
							IgnoreActionProposal ignoreActionInfo = new IgnoreActionProposal(
									List.of(occId.split(",")), null, null );
							ignoreActionInfo
									.addIgnoreMessage(MessageUtil.getNLSMessage(ctx, "createMfgItemErrorMsgBLDidntProvideAnyInfo"));
							actionInfo = ignoreActionInfo;

						}
						proposals.put(occId, actionInfo);

					}

				}
			}
		} catch (Exception e) {
			ExceptionUtil.printException(e, context.getLogContext(), "Exception in getInstantiationActionInternal");
			proposals = null;
		}
		return proposals;
	}
	
	/**
	 * Returns a map keyed by occurrence path. When the hook is unavailable, the incoming proposals
	 * serve only as the fallback for a null script result.
	 */
	public Map<String, IActionProposal> computeProposalsWithOpenness(WebServiceContext context, String prdId, String targetId, Map<String, IActionProposal> proposals, ChildrenOccurencesDetails childrenOccurencesDetails, NodeConfigXMLAttributeConditions nodeConfigXMLAttributeConditions, CreateMode createMode, ScopeCreation scopeCreation, String mbomSelection, String virtualIDPrefix) {
		Map<String, IActionProposal> result = null;
		boolean isOpennessEnabled = false;
		MfgItemCreateOpenness mfgItemCreateOpenness = new MfgItemCreateOpenness(context);
		if (mfgItemCreateOpenness != null && mfgItemCreateOpenness.isAvailable()) {
			isOpennessEnabled = true;
		}
		if (isOpennessEnabled) {
			// Shallow copy: the map is new, but addInfosToPreferences and the hook work on the
			// same proposal objects the caller passed in.
			Map<String, IMfgItemCreateOpenness.IActionProposal> copiedProposals = new HashMap<>(proposals);
			Map<String, IMfgItemCreateOpenness.IActionProposal> withInfosProposals = addInfosToPreferences(context, copiedProposals, childrenOccurencesDetails,
					nodeConfigXMLAttributeConditions);
			
			// The hook receives the enriched proposals and may change their actions. Entries it
			// sets to BLINVOCATION are recomputed by the script below.
			mfgItemCreateOpenness.invoke(withInfosProposals);
			
			List<String> BLPreferencesOccIds = withInfosProposals.entrySet().stream()
				.filter(map -> map.getValue().getAction() == com.lanvebex.pprRestServices.itf.spi.IMfgItemCreateOpenness.IActionProposal.Action.BLINVOCATION)
				.map(map -> map.getKey()).collect(Collectors.toCollection(ArrayList::new));

			if (!BLPreferencesOccIds.isEmpty()) {
				// Only the BLINVOCATION occurrences are sent to the script.
				Map<String, IMfgItemCreateOpenness.IActionProposal> blPreferences = getMfgItemCreatePreferencesFromEKL(context,
						prdId, targetId, BLPreferencesOccIds, createMode, scopeCreation, mbomSelection, virtualIDPrefix);
				Map<String, IMfgItemCreateOpenness.IActionProposal> OoenssPreferenceWithReplacedBLPreferences = new HashMap<>();
				if (blPreferences != null) {
					for (String occ : BLPreferencesOccIds) {
						OoenssPreferenceWithReplacedBLPreferences.put(occ, blPreferences.get(occ));
					}
				} else {
					// When the script returns null, each delegated occurrence becomes an ignore
					// whose message says the business logic is not available.
					for (String occ : BLPreferencesOccIds) {
						MfgItemCreateOpenness.IgnoreActionProposal ignoreActionProposal = new MfgItemCreateOpenness.IgnoreActionProposal(
								List.of(occ.split(",")), null, null);
						ignoreActionProposal.addIgnoreMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgExternalJavaIgnoreAsBLNotAvilable"));
						OoenssPreferenceWithReplacedBLPreferences.put(occ, ignoreActionProposal);
					}	
				}
				// Combines the replacements for delegated occurrences with the hook's proposals to
				// form the result.
				result = JavaUtils.mergeMaps(withInfosProposals, OoenssPreferenceWithReplacedBLPreferences);
			} else {
				result = withInfosProposals;
			}
		} else {
			// Without the hook, the script covers every child occurrence and the incoming
			// proposals are not consulted.
			result = getMfgItemCreatePreferencesFromEKL(context,
					prdId, targetId, childrenOccurencesDetails.childrenOccurences, createMode, scopeCreation, mbomSelection, virtualIDPrefix);
			if (result == null) {
				// A copy, so the caller's own map is never returned directly.
				result = new HashMap<>(proposals);
			}
		}
		return result;
	}
}
