/*
 * Turns per-occurrence manufacturing instantiation instructions into final ones and creates
 * manufacturing references where they are needed. createRefs groups the occurrence keys by their
 * last comma-separated segment and resolves those segments to reference IDs in one batch. It then
 * walks the input in order. A Create entry either builds a new reference, named from the source
 * reference's V_Name or from the first made-from entry, or becomes a Reuse of a reference already
 * made for the same virtual ID. A Reuse entry passes through unchanged. A copy of the virtual-ID
 * map is shared across the loop, so later entries see the references and targets recorded by
 * earlier ones, and each failing entry is kept as Ignore with a localized error.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.pprRestServices.MfgItem.MessageUtil;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.mbomHelpers.ReportInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

public class RefCreateInstActionProcessor
{
    /**
	 * Returns string after the modeler part of string containing the name according to mql syntax
	 */
	private String removeModelerBeforeSlash(String  in) {
		String result = in; // default
		// Only the first slash splits the string: "A/B/C" yields "B/C", and a string with no slash
		// comes back unchanged.
		int slashIndex = in.indexOf("/");
		if ( slashIndex >= 0)
			result =in.substring(slashIndex+1);
		return result;
	}
	
	/**
	 * Copies the entry as a Reuse of the reference already recorded for its virtual ID and turns
	 * scope creation off; the caller must have checked that the virtual ID is a key of the table.
	 */
	private MfgItemInstantiationInformationCM changeCreate2ReuseSinceSimilarVirtualID(MfgItemInstantiationInformationCM curInfo, Map<String, String> savedTable) {
	    MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(curInfo)
               .action(MfgItemInstantionAction.Reuse)
               .reuseReferenceID(savedTable.get(curInfo.virtualID()))
               .createScope(false)
               .build();
	    return modifiedInfo;
	}
	
	/**
	 * Returns an Ignore copy of the entry whose report carries the localized multiple-scopes
	 * error; the input entry is not changed.
	 */
	private MfgItemInstantiationInformationCM changeReuse2IgnoreSinceMultipleScopes(WebServiceContext context, MfgItemInstantiationInformationCM curInfo) {
	    ReportInfo reportInfo = new ReportInfo.Builder()
                    	.addErrorMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgProductHasMultipleScopes"))
                    	.build();
	    
	    MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(curInfo)
	            .action(MfgItemInstantionAction.Ignore)
	            .reportInfo(reportInfo)
	            .build();
	    return modifiedInfo;
	}
	
	/**
	 * Returns an Ignore copy of the entry whose report carries the localized scope-not-found
	 * error.
	 */
	private MfgItemInstantiationInformationCM changeReuse2IgnoreSinceScopeFindFailed(WebServiceContext context, MfgItemInstantiationInformationCM curInfo) {
        ReportInfo reportInfo = new ReportInfo.Builder()
                        .addErrorMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgScopeNotFound"))
                        .build();
        
        MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(curInfo)
                .action(MfgItemInstantionAction.Ignore)
                .reportInfo(reportInfo)
                .build();
        return modifiedInfo;
    }
	
	/**
	 * The report text is the localized message, then " : ", then the exception's own message, so
	 * the cause reaches the caller's report.
	 */
	private MfgItemInstantiationInformationCM changeAction2IgnoreSinceException(WebServiceContext context, MfgItemInstantiationInformationCM curInfo, Exception e) {
        ReportInfo reportInfo = new ReportInfo.Builder()
                    	.addErrorMessage(MessageUtil.getNLSMessage(context.getContext(), "createMfgItemErrorMsgException") + " : " + e.getMessage())
                    	.build();
        
        MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(curInfo)
                 .action(MfgItemInstantionAction.Ignore)
                 .reportInfo(reportInfo)
                 .build();
        return modifiedInfo;
    }
	
	/**
	 * Builds the attribute map for a new reference. The name is the prefix plus the source
	 * reference's V_Name, which the first made-from entry can override. Continuous types also get
	 * a dimension type.
	 */
	private Map<String, Object> buildMfgAttributes(WebServiceContext context, String refID, String namePrefix, String type, List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap) {
	    List<String> neededAttributes = List.of(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("V_Name"));
        Map<String, Map<ShortAttribute, String>> refAttributeValues = AttributesUtilLWC.getRefAttributeValues_ByADK_temp(context, List.of(refID), neededAttributes);
        
	    Map<String,Object> attributes = new HashMap<>();
        
        Map<ShortAttribute, String> referenceAttributeValueMap = refAttributeValues.get(refID);
        var vName = ShortAttribute.ofName("V_Name");
        if (referenceAttributeValueMap.containsKey(vName))
            attributes.put("PLMEntity.V_Name", namePrefix + referenceAttributeValueMap.get(vName));
        
        // Only the first made-from entry counts. When its AllowSingleItemArg equals "Enabled"
        // (case ignored), its name replaces V_Name, and the entry must then hold
        // AllowSingleItemArg and MfgRawType, or the resulting exception reaches the caller's
        // per-entry handler.
        var engModeFirst = JavaUtils.getFirstElementSafe(listEngMadeFrom);
        if(engModeFirst.isPresent()) {
            var engModelFirstvalue = engModeFirst.orElseThrow();
            if(engModelFirstvalue.get("AllowSingleItemArg").equalsIgnoreCase("Enabled")) {
                attributes.put("PLMEntity.V_Name", namePrefix + engModelFirstvalue.get("name"));
                // The match on MfgRawType is exact and case-sensitive; the raw material dimension
                // type is upper-cased before it is stored.
                if(engModelFirstvalue.get("MfgRawType").equals("ProcessContinuousProvide")) {
                    attributes.put("DELFmiMagnitudeExt.V_DimensionType", engModelFirstvalue.get(PPRRestServiceConstants.wrapAttNameInAttributeSyntax("Raw_Material.V_DimensionType")).toUpperCase());
                }
            }
        }
        boolean hasContinuous = false;
        
        // If the type check throws, the trace is printed and the type is treated as not
        // continuous, so no default dimension type is added.
        try {
            hasContinuous = TypesUtil.isContinuousReferenceType(context, type);
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        // A continuous type with no dimension type taken from the made-from entry defaults to
        // MASS.
        if(hasContinuous && !(attributes.containsKey("DELFmiMagnitudeExt.V_DimensionType"))) {
            attributes.put("DELFmiMagnitudeExt.V_DimensionType", IMBOMExtensionMngt.DELDimensionType.MASS.toString());
        }
        return attributes;
	}
	
	/**
	 * Returns the updated entries keyed by product occurrence in input order, together with the
	 * extended virtual-ID map. The caller's map is copied first, so it is not modified.
	 */
	public UpdatedMfgInstActionsWithVirtualIDMap createRefs(WebServiceContext context, Map<String, MfgItemInstantiationInformationCM> updatedInfoMap, Map<String, String>virtualID2MBOMRef, String namePrefix) {
	    Map<String, MfgItemInstantiationInformationCM> updatedInfoMfgMap = new LinkedHashMap<>();
        Map<String, String> virtualID2MBOMRefMap = new HashMap<>(virtualID2MBOMRef);
       
        LogContext logContext = context.getLogContext();
       
        Map<String, String> prodOcc2refID = new HashMap<>();
        // Keys are comma-separated occurrence paths whose last segment is the instance PID; for
        // example, "a,b,i3" and "c,i3" both group under "i3", so each PID is looked up once.
        Map<String, List<String>> pid2prodOcc = updatedInfoMap.keySet().stream().collect(Collectors.groupingBy(e -> JavaUtils.getLastElement(e.split(",")), LinkedHashMap::new, Collectors.toList()));
        var pid2refID = CreateMBOMUtil.getRefIDFromPIDs(context, new ArrayList<>(pid2prodOcc.keySet()));
        for (Map.Entry<String, List<String>> e : pid2prodOcc.entrySet()) {
            final String pid = e.getKey();
            // A PID with no resolved reference contributes no occurrences here.
            if(pid2refID.containsKey(pid)) {
                final String refID = pid2refID.get(pid);
                final var prodOccs = e.getValue();
                for(final String prodOcc : prodOccs) {
                    prodOcc2refID.put(prodOcc, refID);
                }
            }
        }
        // Each entry gets its own try, so a failure only turns that occurrence into Ignore and the
        // loop continues.
        for (Map.Entry<String, MfgItemInstantiationInformationCM> entry : updatedInfoMap.entrySet()) {
            try {
                final String productOcc = entry.getKey();
                
                MfgItemInstantiationInformationCM info = entry.getValue();
                String instancePID = JavaUtils.getLastElement(List.of(productOcc.split(",")));
                // orElseThrow makes an occurrence without a resolved reference raise an exception,
                // which the handler below turns into an Ignore entry.
                String refID = JavaUtils.getFromMap(productOcc, prodOcc2refID).orElseThrow();
                logContext.println("processInstantiationActionForChildren for Occ : "+productOcc +" Inst "+instancePID + " ref " + refID,XLogger.Level.DEBUG);
                INavBusObject ref = null;
                MfgItemInstantiationInformationCM updatedInfo = null;

                if (info.action() == MfgItemInstantionAction.Create) {
                    // A new reference is created only when the entry has no virtual ID or its
                    // virtual ID is not yet mapped. For example, two occurrences sharing "V1": the
                    // first creates reference R and records V1→R, and the second becomes a Reuse
                    // of R.
                    if (info.virtualID().isEmpty() || !virtualID2MBOMRefMap.containsKey(info.virtualID())) {
                        final String type = removeModelerBeforeSlash(info.type());
                        Map<String, Object> attributes = buildMfgAttributes(context, refID, namePrefix, type, info.listEngMadeFrom(), info.deformedPartMap());

                        // If creation returns null, updatedInfo stays null and the occurrence is
                        // left out of the result.
                        ref = ReferenceAuthUtilLWC.createRefInternal(context, type, attributes);
                        if (ref != null) {
                            String refPID = NavBusUtil.getPIDFromNavBus(ref);
                            MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(info)
                                    .type(type)
                                    .reuseReferenceID(refPID)
                                    .build();
                            updatedInfo = modifiedInfo;
                            // Only non-empty virtual IDs are recorded, so the empty string never
                            // becomes a shared key.
                            if (!updatedInfo.virtualID().isEmpty()) {
                                virtualID2MBOMRefMap.put(updatedInfo.virtualID(), refPID);
                            }
                        }
                    } else {
                        MfgItemInstantiationInformationCM modifiedInfo = changeCreate2ReuseSinceSimilarVirtualID(info, virtualID2MBOMRefMap);
                        logContext.println("virtualID exist for  inst "+instancePID + " ref " + refID + " so reusing ID: "+ modifiedInfo.reuseReferenceID(),XLogger.Level.DEBUG);
                        updatedInfo = modifiedInfo;
                    }
                } else if (info.action() == MfgItemInstantionAction.Reuse) {
                    // Any action other than Create or Reuse leaves updatedInfo null, so such an
                    // occurrence gets no entry in the result.
                    updatedInfo = MfgItemInstantiationInformationCM.copy(info).build();
                }
                
                if (updatedInfo != null) {
                    if (updatedInfo.action() != MfgItemInstantionAction.Ignore) {
                        // The first entry with a given target virtual ID records its own target
                        // item under that ID, and later entries with the same target virtual ID
                        // adopt that recorded item.
                        if (!updatedInfo.targetMfgVirtualID().isEmpty()) {
                            if (virtualID2MBOMRefMap.containsKey(updatedInfo.targetMfgVirtualID())) {
                                String targetMfgItem = virtualID2MBOMRefMap.get(updatedInfo.targetMfgVirtualID());
                                MfgItemInstantiationInformationCM modifiedInfo = MfgItemInstantiationInformationCM.copy(updatedInfo)
                                         .targetMfgItem(targetMfgItem)
                                         .build();
                                updatedInfo = modifiedInfo;
                                logContext.println("targetMfgVirtualID exists for inst "+instancePID + " ref " + refID + " so reusing targetID: "+ updatedInfo.targetMfgItem(),XLogger.Level.DEBUG);
                            } else {
                                virtualID2MBOMRefMap.put(updatedInfo.targetMfgVirtualID(), updatedInfo.targetMfgItem());
                            }
                        }
                    } 
                    updatedInfoMfgMap.put(productOcc, updatedInfo);
                }
            } catch (Exception e) {
                // The failed occurrence is kept rather than dropped, as an Ignore copy of its
                // original entry.
                final String productOcc = entry.getKey();
                
                MfgItemInstantiationInformationCM updatedInfo = changeAction2IgnoreSinceException(context, entry.getValue(), e);
                logContext.println("changing action to ignore for  productOcc : "+productOcc + "as there was an exception",XLogger.Level.DEBUG);
                updatedInfoMfgMap.put(productOcc, updatedInfo);
                ExceptionUtil.printException(e, logContext, "Exception in processInstantiationActions");
            }
        }
        
        // Everything created in the loop is committed in a single step, and a new transaction is
        // then opened; a failed commit is logged and rethrown, a failure to reopen is only logged.
        try {
            AuthenticateUtilLWC.commitContext(context);
        } catch (Exception e) {
            ExceptionUtil.printException(e, logContext, "Exception in processInstantiationActions");
            throw new RuntimeException(e);
        }
        try {
            AuthenticateUtilLWC.startTransactionIfInactive(context, true);
        } catch (Exception e) {
            ExceptionUtil.printException(e, logContext, "Exception in processInstantiationActions");
        }
        // The returned map holds both the incoming virtual IDs and those added by this run.
        return new UpdatedMfgInstActionsWithVirtualIDMap(updatedInfoMfgMap, virtualID2MBOMRefMap);
	}
}
