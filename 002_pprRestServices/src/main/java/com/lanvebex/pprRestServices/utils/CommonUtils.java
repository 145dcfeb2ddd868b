package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.pprRestServices.Exceptions.MFNAuthException;
import com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.MfgItemCAUtil;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.RIRPath;
import com.lanvebex.pprcompletion.services.expand.DELPPRPrimitiveExpandServices;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.restWebServicesBase.utils.IDeclarativeXMLAttributes;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.effectivity.ConfiguredOperationsServicesImpl;
import com.matrixone.apps.factory.ConfigFilterablesFactory;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.interfaces.ICfgOperationImplementer;
import com.matrixone.apps.interfaces.IConfiguredOperationsServices;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

/**
 * This class holds utilities/helper functions that are commonly required/reusable.
 *
 */
public class CommonUtils
{
    /**
     * Helper method to wrap the given attName in the Attribute syntax.
     * 
     * @param attName
     * @return wrapped attName
     */
    private static String wrapAttNameInAttributeSyntax(String attName)
    {
        return "attribute[" + attName + "]";
    }

    /**
     * Helper method to wrap the given attNames in the Attribute syntax.
     * 
     * @param attNames
     * @return list of wrapped attNames
     */
    private static List<String> wrapAttributeNamesInAttributeSyntax(Collection<String> attNames)
    {
        return attNames.stream()
                       .map(attName -> wrapAttNameInAttributeSyntax(attName))
                       .collect(Collectors.toList());
    }
    
    /**
     * Method that wraps EssentialRefAttNamesRequiredToFetchAttValues_byADK inside a future
     * 
     * @return
     */
    public static CompletableFuture<Set<String>> getEssentialRefAttNamesFuture()
    {
        return CompletableFuture.completedFuture(PPRRestServiceConstants.EssentialRefAttNamesRequiredToFetchAttValues_byADK);
    }

    /**
     * Method that wraps EssentialInstAttNamesRequiredToFetchAttValues_byADK inside a future
     * 
     * @return
     */
    public static CompletableFuture<Set<String>> getEssentialInstAttNamesFuture()
    {
        return CompletableFuture.completedFuture(PPRRestServiceConstants.EssentialInstAttNamesRequiredToFetchAttValues_byADK);
    }

    /**
     * Helper method that returns a future of configured xml/objectfactory xml's ref Attribute names using given input xml attributes
     * 
     * @param attributes
     * @param otherAttributes
     * @return Future<Ref ATtribute Names>
     */
    private static CompletableFuture<Set<String>> getRawConfiguredRefAttNamesFuture(IDeclarativeXMLAttributes attributes, IDeclarativeXMLAttributes otherAttributes)
    {
        CompletableFuture<Set<String>> configuredRefAttNamesFuture = null;
        
        if (attributes != null && otherAttributes != null)
        {
            // When both configurations exist, their futures are combined so that the union holds
            // names from either source without duplicates.
            configuredRefAttNamesFuture = attributes.getReferenceAttributeNamesAsync()
                                                    .thenCombine(otherAttributes.getReferenceAttributeNamesAsync(), (refAttNames1, refAttNames2) -> JavaUtils.union(refAttNames1, refAttNames2));
        }
        else if (attributes != null)
        {
            configuredRefAttNamesFuture = attributes.getReferenceAttributeNamesAsync();
        }
        else if (otherAttributes != null)
        {
            configuredRefAttNamesFuture = otherAttributes.getReferenceAttributeNamesAsync();
        }
        else
        {
            // getEssentialNConfiguredRefAttNamesFuture handles the case where both are null before calling this method
            throw new IllegalStateException("Atleast one XML configuration is necessary!");
        }
        return configuredRefAttNamesFuture;
    }
    
    /**
     * Helper method that returns a future of configured xml/objectfactory xml's inst Attribute names using given input xml attributes
     * 
     * @param attributes
     * @param otherAttributes
     * @return Future<Inst Attribute Names>
     */
    private static CompletableFuture<Set<String>> getRawConfiguredInstAttNamesFuture(IDeclarativeXMLAttributes attributes, IDeclarativeXMLAttributes otherAttributes)
    {
        CompletableFuture<Set<String>> configuredInstAttNamesFuture = null;
        
        if (attributes != null && otherAttributes != null)
        {
            configuredInstAttNamesFuture = attributes.getInstanceAttributeNamesAsync()
                                                     .thenCombine(otherAttributes.getInstanceAttributeNamesAsync(), (instAttNames1, instAttNames2) -> JavaUtils.union(instAttNames1, instAttNames2));
        }
        else if (attributes != null)
        {
            configuredInstAttNamesFuture = attributes.getInstanceAttributeNamesAsync();
        }
        else if (otherAttributes != null)
        {
            configuredInstAttNamesFuture = otherAttributes.getInstanceAttributeNamesAsync();
        }
        else
        {
            // getEssentialNConfiguredInstAttNamesFuture handles the case where both are null before calling this method
            throw new IllegalStateException("Atleast one XML configuration is necessary!");
        }
        return configuredInstAttNamesFuture;
    }
    
    /**
     * Helper method that returns a future of the aggregation of configured xml's ref Attribute names & Essential Ref Attribute Names
     * 
     * @param attributes
     * @return Future<Ref ATtribute Names>
     */
    public static CompletableFuture<Set<String>> getEssentialNConfiguredRefAttNamesFuture(IDeclarativeXMLAttributes attributes)
    {
        return getEssentialNConfiguredRefAttNamesFuture(attributes, null);
    }
    
    /**
     * Helper method that returns a set of the aggregation of configured xml's ref Attribute names & Essential Ref Attribute Names
     * 
     * @param attributes
     * @return Ref ATtribute Names
     */
    public static Set<ShortAttribute> getEssentialNConfiguredRefAttNames(NodeConfigXMLAttributeConditions attributes)
    {
        // Essential names are used as they are, while configured keys are wrapped as
        // attribute[name]; collecting into a set drops duplicates.
        Stream<String> essentialRefAttNames = PPRRestServiceConstants.EssentialRefAttNamesRequiredToFetchAttValues_byADK.stream();
        Stream<String> configuredRefAttNames = attributes.refAttributes.keySet().stream().map(refAttName -> wrapAttNameInAttributeSyntax(refAttName));
        return Stream.concat(essentialRefAttNames, configuredRefAttNames).map(refAttName -> ShortAttribute.ofName(refAttName)).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Helper method that returns a future of the aggregation of configured xml's inst Attribute names & Essential inst Attribute Names
     * 
     * @param attributes
     * @return Future<Inst ATtribute Names>
     */
    public static CompletableFuture<Set<String>> getEssentialNConfiguredInstAttNamesFuture(IDeclarativeXMLAttributes attributes)
    {
        return getEssentialNConfiguredInstAttNamesFuture(attributes, null);
    }

    /**
     * Helper method that returns a set of the aggregation of configured xml's inst Attribute names & Essential inst Attribute Names
     * 
     * @param attributes
     * @return Inst ATtribute Names
     */
    public static Set<ShortAttribute> getEssentialNConfiguredInstAttNames(NodeConfigXMLAttributeConditions attributes)
    {
        Stream<String> essentialInstAttNames = PPRRestServiceConstants.EssentialInstAttNamesRequiredToFetchAttValues_byADK.stream();
        Stream<String> configuredInstAttNames = attributes.instAttributes.keySet().stream().map(refAttName -> wrapAttNameInAttributeSyntax(refAttName));
        return Stream.concat(essentialInstAttNames, configuredInstAttNames).map(refAttName -> ShortAttribute.ofName(refAttName)).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Helper method that returns a future of the aggregation of configured xmls' ref Attribute names & Essential ref Attribute Names
     * 
     * @param attributes
     * @param otherAttributes
     * @return Future<List of Ref Attribute Names>
     */
    public static CompletableFuture<Set<String>> getEssentialNConfiguredRefAttNamesFuture(IDeclarativeXMLAttributes attributes, IDeclarativeXMLAttributes otherAttributes)
    {
        // With no XML configuration only the essential names are returned; otherwise the
        // configured names are wrapped as attribute[name] and then united with the essentials,
        // which are already in that syntax.
        return  ( attributes == null && otherAttributes == null ) ? getEssentialRefAttNamesFuture() : // if both the IDeclarativeXMLAttributes are null, no need to make the union operation 
                getRawConfiguredRefAttNamesFuture(attributes, otherAttributes)
                           .thenApply(configuredRefAttNames -> wrapAttributeNamesInAttributeSyntax(configuredRefAttNames))
                           .thenApply(configuredRefAttNames -> JavaUtils.union(PPRRestServiceConstants.EssentialRefAttNamesRequiredToFetchAttValues_byADK, configuredRefAttNames));
    }

    /**
     * Helper method that returns a future of the aggregation of configured xmls' inst Attribute names & Essential inst Attribute Names
     * 
     * @param attributes
     * @param otherAttributes
     * @return Future<List of Inst Attribute Names>
     */
    public static CompletableFuture<Set<String>> getEssentialNConfiguredInstAttNamesFuture(IDeclarativeXMLAttributes attributes, IDeclarativeXMLAttributes otherAttributes)
    {
        // Same rule as for references: both null gives the essentials only, so the raw helper's
        // IllegalStateException cannot be reached from here.
        return  ( attributes == null && otherAttributes == null ) ? getEssentialInstAttNamesFuture() : // if both the IDeclarativeXMLAttributes are null, no need to make the union operation 
                getRawConfiguredInstAttNamesFuture(attributes, otherAttributes)
                           .thenApply(configuredInstAttNames -> wrapAttributeNamesInAttributeSyntax(configuredInstAttNames))
                           .thenApply(configuredInstAttNames -> JavaUtils.union(PPRRestServiceConstants.EssentialInstAttNamesRequiredToFetchAttValues_byADK, configuredInstAttNames));
    }

    /**
     * The main function to delete the Instance for the given ref - inst pair
     * 
     * @param context
     * @param instancePID
     * @throws Exception
     */
    public static void deleteInstance(WebServiceContext context, String instancePID) throws Exception 
    {
        LogContext logContext   = context.getLogContext();
        logContext.println("Entering deleteInstance(" + instancePID + ")");

        // The cache resolves the parent reference through isAggregatedBy. That parent must be
        // writable before the instance is touched; otherwise the localized read-only message names
        // both objects.
        CustomCache pidTypePolicyCache = new CustomCache(context);
        String refPID = pidTypePolicyCache.getAttributeValue(instancePID, "isAggregatedBy");

        if (!ReferenceAuthUtilLWC.checkIfWritable(context, refPID))
        {
            String instNRef = pidTypePolicyCache.getInstTitleWithRefTitleNRev(instancePID);
            String parentRef = pidTypePolicyCache.getRefTitleWithRevision(refPID);
            throw new MFNAuthException(getNLSMessage(context, "UpdateMfgItemErr_DeleteFail_ParentROState", new String[]{ instNRef, parentRef }));
        }

        INavBusConnection instConn = NavBusUtil.getNavBusConnectionFromPID(context, instancePID);
        
        InstanceAuthUtilLWC.deleteInternal(context, instConn);
        
        logContext.println("Leaving deleteInstance ...");
    }

    /**
     * The main function to replace the Reference for the given Inst
     * 
     * @param context
     * @param instPID
     * @param replaceRefPID
     * @param keepOld
     * @return
     * @throws Exception
     */
    public static String replaceReferenceForInstance(WebServiceContext context, String instPID, String replaceRefPID, boolean keepOld, Map<String, Object> outputResult) throws Exception
    {
        LogContext logContext   = context.getLogContext();
        logContext.println("Entering replaceReferenceForInstance(" + instPID + ")");

        INavBus replaceBus = null;

        CustomCache pidTypePolicyCache = new CustomCache(context);
        String refPID = pidTypePolicyCache.getAttributeValue(instPID, "isAggregatedBy");

        // The parent reference must be writable before the replacement is attempted, so nothing
        // changes when the check fails.
        if (!ReferenceAuthUtilLWC.checkIfWritable(context, refPID))
        {
            String instNRef = pidTypePolicyCache.getInstTitleWithRefTitleNRev(instPID);
            String parentRef = pidTypePolicyCache.getRefTitleWithRevision(refPID);
            throw new MFNAuthException(getNLSMessage(context, "UpdateMfgItemErr_ReplaceFail_ParentROState", new String[]{ instNRef, parentRef}));
        }

        INavBusObject replaceRefBusObj = NavBusUtil.getNavBusObjectFromPID(context, replaceRefPID);
        
        INavBusConnection instConn  = NavBusUtil.getNavBusConnectionFromPID(context, instPID);

        replaceBus = InstanceAuthUtilLWC.replaceReferenceForInstanceInternal(context, instConn, replaceRefBusObj);
        
        String replaceInstPID = NavBusUtil.getPIDFromNavBus(replaceBus);
        
        List<Map<String, Object>> instListNReplaceRefList = new ArrayList<>();
        
        // Results accumulate in the shared outputResult across calls; the list is created once and
        // appended to afterwards.
        if ( outputResult.containsKey("instancesAndReferences"))
        {
            instListNReplaceRefList = ((List<Map<String, Object>>) outputResult.get("instancesAndReferences"));
        }
        else
        {
            outputResult.put("instancesAndReferences", instListNReplaceRefList);
        }
        
        INavBus replaceInstNav = NavBusUtil.getNavBusFromPID(context, replaceInstPID);
        
        Map<String, Object> replaceInstAtrs = AttributesUtilLWC.getAttributesByINavBus(context, replaceInstNav, null);
        
        instListNReplaceRefList.add(replaceInstAtrs);
        
        
        // The old instance is listed as deleted only when it is not kept and the operation
        // produced a different instance PID. The comparison ignores case.
        if ( (! keepOld) && (! replaceInstPID.equalsIgnoreCase(instPID)) )
        {
            List<String> deletedObjList = new ArrayList<>();;
            if ( outputResult.containsKey("deletedObjects"))
            {
                deletedObjList = ((List<String>) outputResult.get("deletedObjects"));
            }
            else
            {
                outputResult.put("deletedObjects", deletedObjList);
            }
            deletedObjList.add(instPID);
        }
        
        logContext.println("Leaving replaceReferenceForInstance...");
        return replaceInstPID;
    }

    /**
     * The main function to evolve the Instance for the given ref - inst pair
     * 
     * @param context
     * @param instPID
     * @param outputResult
     * @return
     * @throws Exception
     */
        public static String evolveInstance(WebServiceContext context, String instPID, Map<String, Object> outputResult) throws Exception
        {
            LogContext logContext   = context.getLogContext();
            logContext.println("Entering evolveInstance(" + instPID + ")");

            CustomCache pidTypePolicyCache = new CustomCache(context);
            String refPID = pidTypePolicyCache.getAttributeValue(instPID, "isAggregatedBy");
            
            if (!ReferenceAuthUtilLWC.checkIfWritable(context, refPID))
            {
                String instNRef = pidTypePolicyCache.getInstTitleWithRefTitleNRev(instPID);
                String parentRef = pidTypePolicyCache.getRefTitleWithRevision(refPID);
                throw new MFNAuthException(getNLSMessage(context, "UpdateMfgItemErr_EvolveFail_ParentROState", new String[]{ instNRef, parentRef}));
            }
            
            Context matrixContext = context.getContext();

            
            INavBusConnection instConn = NavBusUtil.getNavBusConnectionFromPID(context, instPID);
            
            List<INavBusConnection> lstConnections = Arrays.asList(instConn);
            IConfigNavListOfFilterables confNavListOfFilterables = ConfigFilterablesFactory.getConfigFilterablesFactory(matrixContext).createListOfFilterables(matrixContext, lstConnections);

            Hashtable<String, Object> cfgOperationParms = new Hashtable<String, Object>();
            boolean bTobeConsidered = true;
        
            // The flag is passed to the configured evolve operation under its parameter name; it
            // is always true here.
            cfgOperationParms.put("PARAM_TOBECONSIDEREDFORRUNMERGE" , bTobeConsidered);

            IConfiguredOperationsServices configOperations = new ConfiguredOperationsServicesImpl();
            ICfgOperationImplementer.ConfiguredOperationGlobalResult cfgOperationGlobalResult = configOperations.EvolveInstance( matrixContext
                                                                                                                                , cfgOperationParms
                                                                                                                                , confNavListOfFilterables
                                                                                                                                );

            // The new PID may be absent, giving null. It is only used when the status is
            // CONFIGURED.
            String evolvedInstancePID = cfgOperationGlobalResult.getNewInstancePID(instPID).orElse(null);
                    
            // This assumes the global result holds an entry for instPID; otherwise a
            // NullPointerException is thrown here.
            ICfgOperationImplementer.ConfiguredOperationResult cfgOperationResultSingle = cfgOperationGlobalResult.results.get(instPID);
            ICfgOperationImplementer.ConfiguredOperationStatus cfgOperationStatus = cfgOperationResultSingle.instanceStatus;

            // Any status other than CONFIGURED is turned into an MFNAuthException carrying the
            // status name, and the API's detail text is only logged.
            if ( cfgOperationStatus == ICfgOperationImplementer.ConfiguredOperationStatus.CONFIGURED )
            {
                addOrUpdateInstOrRefAttValues_FromPID(context, evolvedInstancePID, outputResult);
            }
            else
            {
                String message = cfgOperationResultSingle.details.orElse(null);;
                String instNRef = pidTypePolicyCache.getInstTitleWithRefTitleNRev(instPID);
                
                String errMsg = getNLSMessage(context, "UpdateMfgItemErr_EvolveInstAPIFailure", new String[] { instNRef, cfgOperationStatus.name() });
                Exception exception = new MFNAuthException(errMsg);
                
                logContext.println(errMsg + ". API message: " + message, XLogger.Level.ERROR);
                throw exception;
            }
            logContext.println("Leaving evolveInstance...");
            return evolvedInstancePID;
        }

    /**
     * The main function to create a new Ref for the given AMI
     * 
     * @param context
     * @param refPID
     * @return
     * @throws Exception
     */
    public static String createNewReference(WebServiceContext context, String refPID, Map<String, Object> currentMap, Map<String, Object> refAtts) throws Exception
    {
        INavBus newReference = ReferenceAuthUtilLWC.createRefInternal(context, refPID, currentMap);    

        String newRefPID = NavBusUtil.getPIDFromNavBus(newReference);
        
        INavBus newRefNav = NavBusUtil.getNavBusFromPID(context, newRefPID);
        
        // The new reference's attributes are added to refAtts as an output map, and are also
        // stored in the cache so later lookups in this request can find the new PID.
        Map<String, Object> newRefAtts = addOrUpdateInstOrRefAttValues_FromNavBus(context, newRefNav, refAtts);
        CustomCache pidTypePolicyCache = new CustomCache(context);
        pidTypePolicyCache.setNewRefInfo(newRefPID, newRefNav, newRefAtts,null); 
        
        return newRefPID;
    }  

    /**
     * The main function to add or update Inst or Ref attribute values in output
     * 
     * @param context
     * @param pid
     * @param outputResult
     * @return
     * @throws Exception
     */
    public static Map<String, Object> addOrUpdateInstOrRefAttValues_FromPID(WebServiceContext context, String pid, Map<String, Object> outputResult) throws Exception
    {
        INavBus navBus = NavBusUtil.getNavBusFromPID(context, pid);

        return addOrUpdateInstOrRefAttValues_FromNavBus(context, navBus, outputResult);
    }

    /**
     * The main function to add or update Inst or Ref attribute values in output
     * 
     * @param context
     * @param navBus
     * @param outputResult
     * @return
     * @throws Exception
     */
    public static Map<String, Object> addOrUpdateInstOrRefAttValues_FromNavBus(WebServiceContext context, INavBus navBus, Map<String, Object> outputResult) throws Exception
    {
        Map<String, Object> instOrRefAtts = AttributesUtilLWC.getAttributesByINavBus(context, navBus, null);

        addOrUpdateInstOrRefAttValues_FromAttMap(context, instOrRefAtts, outputResult);

        return instOrRefAtts;
    }

    /**
     * Adds or Updates the given instOrRefAttMap to intanceAndReference in outputResult Map.
     * 
     * @param context
     * @param instOrRefAtts
     * @param outputResult
     */
    public static void addOrUpdateInstOrRefAttValues_FromAttMap(WebServiceContext context, Map<String, Object> instOrRefAtts, Map<String, Object> outputResult)
    {
        try 
        {
            ArrayList<Map<String, Object>> instancesAndReferences = new ArrayList<>();
            Map<String, String> attributeValues = new HashMap<>();
            Map<String, Object> instOrRefAttsToInsert = null;
            String instPIDToValid = null;

            // Two input shapes are accepted: a map already wrapped with "attributesValue" (whose
            // PID is read inside it) or a flat attribute map, which gets wrapped here so every
            // entry in the output list has the same shape.
            if (instOrRefAtts.containsKey("attributesValue"))
            {
                attributeValues = (Map<String, String>) instOrRefAtts.get("attributesValue");
                instPIDToValid = attributeValues.get("PID");

                instOrRefAttsToInsert = new HashMap<> (instOrRefAtts);
            }
            else
            {
                instPIDToValid = (String) instOrRefAtts.get("PID");
                instOrRefAttsToInsert = new HashMap<> ();
                instOrRefAttsToInsert.put("attributesValue", instOrRefAtts);
            }

            String currentInstPIDToValid = null;
            if (outputResult.containsKey("instancesAndReferences"))
            {
                // The existing list must be an ArrayList; a different List implementation stored
                // under this key causes a ClassCastException.
                instancesAndReferences = (ArrayList<Map<String, Object>>) outputResult.get("instancesAndReferences");
                attributeValues = new HashMap<>();
                Map<String, Object> instToBeReplaced = null;
                
                // Any existing entry with the same PID is replaced, so a PID appears at most once
                // in the list. Entries without "attributesValue" are never matched. An entry whose
                // PID is null throws on equals.
                for (int i = 0; i < instancesAndReferences.size(); i++)
                {
                    Map<String, Object> currentInstOrRef = instancesAndReferences.get(i);
                    
                    if (currentInstOrRef.containsKey("attributesValue"))
                    {
                        attributeValues = (Map<String, String>) currentInstOrRef.get("attributesValue");
                        currentInstPIDToValid = attributeValues.get("PID");
                        
                        if ( currentInstPIDToValid.equals(instPIDToValid))
                        {
                            instToBeReplaced = currentInstOrRef;
                            break;
                        }
                    }
                }
                
                if (instToBeReplaced != null)
                {
                    instancesAndReferences.remove(instToBeReplaced);
                }
            }
            else
            {
                outputResult.put("instancesAndReferences", instancesAndReferences);
            }   

            // The new or updated entry always goes at the end, so a replacement changes the
            // entry's position in the list.
            instancesAndReferences.add(instOrRefAttsToInsert);
        }
        catch (Exception e)
        {
            // The rethrow leaves behaviour unchanged; any failure, such as a ClassCastException
            // from the casts above, propagates to the caller.
            throw e;
        }
    }

    /**
     * The main function to create a new Branch for the given ref
     * 
     * @param context
     * @param refPID
     * @return
     * @throws Exception
     */
    public static String createNewBranch(WebServiceContext context, String refPID, Map<String, Object> outputResult) throws Exception
    { 
        ArrayList<Map<String, Object>> instancesAndReferences = new ArrayList<>();


        if (outputResult.containsKey("instancesAndReferences"))
        {
            instancesAndReferences = ((ArrayList<Map<String, Object>>) outputResult.get("instancesAndReferences"));
        }
        else
        {
            outputResult.put("instancesAndReferences", instancesAndReferences);
        }

        List<String> refPIDs = Arrays.asList(refPID);

        List<String> newBranchRefPIDs = ReferenceAuthUtilLWC.createNewBranch(context, context.getLogContext(), refPIDs);

        // A single reference PID is passed in, so only the first returned branch PID is used.
        String newBranchRefPID = newBranchRefPIDs.get(0);
        
        INavBus navBus = NavBusUtil.getNavBusFromPID(context, newBranchRefPID);
        
        Map<String, Object> instOrRefAtts = AttributesUtilLWC.getAttributesByINavBus(context, navBus, null);

        instancesAndReferences.add(instOrRefAtts);

        CustomCache pidTypePolicyCache = new CustomCache(context);
        pidTypePolicyCache.setNewRefInfo(newBranchRefPID, navBus, instOrRefAtts,null);

        return newBranchRefPID;
    }

    public static String getInstPIDFromOccPath(String path) 
    {
        return Utils.getInstPIDFromOccPath(path);
    }
    
    /**
     * Util method to get last PID from the given path;
     * 
     * @param path
     * @return lastPID value for the given path
     */
    public static String getLastPIDFromPath(String path) 
    {
        String lastPID = "";
        if (UIUtil.isNotNullAndNotEmpty(path))
        {
            // With a comma-separated path the last entry is returned; an empty or null path gives
            // "".
            String[] pathArray = path.split(",");
            lastPID = pathArray[pathArray.length-1]; // extract the last PID from the path
        }
        return lastPID;
    }

    /**
     * Util method to get last PID from the given pathArrray;
     * 
     * @param pathArray
     * @return lastPID value for the given pathArray
     */
    public static String getLastPIDFromPath(List<String> pathArray) 
    {
        String lastPID = "";
        if (pathArray != null && pathArray.size() > 0)
        {
            lastPID = pathArray.get(pathArray.size()-1); // extract the last PID from the path
        }
        return lastPID;
    }

    public static List<String> getRefPIDsFromAggByPath(String aggregatedByPath)
    {
        Set<String> refPIDs = new HashSet<>();

        // The path is taken apart from the end two entries at a time, a reference and then its
        // instance, so only the reference PIDs are collected. For "R0,I1,R1", R1 is removed, then
        // ",I1" is removed, leaving "R0", which is added after the loop.
        while (aggregatedByPath.contains(","))
        {
            String refPath = aggregatedByPath.substring(aggregatedByPath.lastIndexOf(","));
            // String.replace removes every occurrence of the substring, not only the trailing one,
            // so a segment text repeated earlier in the path is removed there too.
            aggregatedByPath = aggregatedByPath.replace(refPath, "");
            // If only one comma is left, this ",inst" piece is stripped and the root remains. With
            // an odd comma count lastIndexOf returns -1 and substring throws.
            String instPath = aggregatedByPath.substring(aggregatedByPath.lastIndexOf(","));
            aggregatedByPath = aggregatedByPath.replace(instPath, "");
            refPIDs.add(refPath.replaceAll(",", ""));

        }
        if (UIUtil.isNotNullAndNotEmpty(aggregatedByPath))
        {
            refPIDs.add(aggregatedByPath);
        }
        return new ArrayList<>(refPIDs);
    }

    public static String getParentRefPIDFromAggByPath(String aggregatedByPath, int parentLevel)
    {
        return (String) getParentInfoFromAggByPath(aggregatedByPath, parentLevel).get("referecePID");
    }

    public static String getParentPathFromAggByPath(String aggregatedByPath, int parentLevel)
    {
        return (String) getParentInfoFromAggByPath(aggregatedByPath, parentLevel).get("aggregatedByPath");
    }

    /**
     * To get PID of Reference, Instance, and AggBy Path from Given AggBy Path with parent level
     * @param aggregatedByPath
     * @param parentLevel
     * @return
     */
    public static Map<String, Object> getParentInfoFromAggByPath(String aggregatedByPath, int parentLevel)
    {
        Map<String, Object> infoMap = new HashMap<String, Object>();

        String referecePID = "";
        String instancePID = "";
        String instanceLID = ""; 
        String aggregatedByPathString = "";

        infoMap.put ( "referecePID" , referecePID);
        infoMap.put ( "instancePID" , instancePID);
        infoMap.put ( "instanceLID" , instanceLID);
        infoMap.put ( "aggregatedByPath" , aggregatedByPathString);

        // The path is expected to alternate instance and reference entries, ending with a
        // reference; each instance entry is "PID/LID". Parent level 1 is the last reference, level
        // 2 the reference two entries before it, and so on.
        String[] pathArray = aggregatedByPath.split(","); // create a path array based on ","

        // A level exceeding the entry count returns the map with every value an empty string. A
        // level one short of that can still give a negative index below and throw.
        if ( parentLevel > pathArray.length )
        {
            return infoMap; // since no parent can be retrieved, ending the operation here
        }

        int parentIndex = 0;
        int offsetFactor = -1;
        String instIDs = "";

        // offsetFactor ends as 2*parentLevel-1, so parentIndex = length-(2*parentLevel-1). For
        // example, with 5 entries and level 2, the index is 5-3 = 2.
        for ( int i = 1; i <= parentLevel; i++ )
        {
            offsetFactor+=2; // since the path array alternate between inst & Ref (i.e inst-first followed by ref)
        }

        parentIndex = pathArray.length - offsetFactor; 
        referecePID = pathArray[parentIndex]; // get the referecePID of the target parent from the given pathArray using parentIndex

        // Index 0 means the root reference, which has no owning instance, so the instance PID and
        // LID stay empty.
        if ( parentIndex != 0)
        {
            instIDs = pathArray[parentIndex-1];
            String[] instIDArray = instIDs.split("/");
            instancePID = instIDArray[0];
            // This throws if the instance entry has no "/" separator, because index 1 would not
            // exist.
            instanceLID = instIDArray[1]; 
            int start = 0;
            // Continuing the example with index 2, the instance is entry 1, and the parent's path
            // is entries 0..0, i.e. just the root reference.
            int end = (parentIndex-2); // parentindex-1 gives the target parent's instance that corresponds to the below ref. 
            // So, end index must be incremented by -1 once more to ignore the parent's instance while creating aggregated path for it
            aggregatedByPathString = String.join(",", Arrays.copyOfRange(pathArray, start, end + 1));
        }
        else
        {
            // if the parentIndex becomes 0 after calculation, then the referecePID itself serves as aggregatedByPath for it's non-existent parent's instance
            aggregatedByPathString = referecePID;
        }

        infoMap.put ( "referecePID" , referecePID);
        infoMap.put ( "instancePID" , instancePID);
        infoMap.put ( "instanceLID" , instanceLID);
        infoMap.put ( "aggregatedByPath" , aggregatedByPathString);

        return infoMap;

    }

    private static String getCommonParentPath(String aggByPath1, String aggByPath2)
    {
        String returnPath = ""; // assuming inputs to be always valid

        // The recursion walks both paths up one parent level at a time until they are equal. It
        // only ends when the paths share an ancestor, or when both become empty strings.
        if ( aggByPath1.equals(aggByPath2) )
        {
            returnPath = aggByPath1;
        }
        else
        {
            String parentPath1 = getParentPathFromAggByPath(aggByPath1, 1);
            String parentPath2 = getParentPathFromAggByPath(aggByPath2, 1);
            returnPath = getCommonParentPath(parentPath1, parentPath2);
        }

        return returnPath;
    }

    public static String getShortestAggByPath(String aggByPath1, String aggByPath2)
    {
        String returnPath = ""; // assuming inputs to be always valid

        Comparator<String> compareUsingLength = Comparator.comparing(String::length);

        // A shorter path wins outright by length alone. Only when the lengths are equal is the
        // common parent path computed.
        if ( 0 != compareUsingLength.compare(aggByPath1, aggByPath2) )
        {
            returnPath = JavaUtils.min(compareUsingLength, new String[]{ aggByPath1, aggByPath2});
        }
        else
        {
            returnPath = getCommonParentPath(aggByPath1,aggByPath2);
        }

        return returnPath;
    }

    public static Map<String, Map<String, String>> augmentInstAttMapWithRefInfo(Map<String, Map<String, String>> instAttMap, Map<String, INavBusConnection> connMap)
    {
        // Each connection's from side is recorded as isAggregatedBy, and its to side as
        // isInstanceOf.
        Function<INavBusConnection, Map<String, String>> getRefInfo =  navConn  -> { String aggByPID     = NavBusUtil.getPIDFromNavBus(navConn.getFrom());
        String ofRefPID      = NavBusUtil.getPIDFromNavBus(navConn.getTo());
        Map<String, String> refAttMap = new HashMap<String, String> ();

        refAttMap.put("isAggregatedBy", aggByPID);
        refAttMap.put("isInstanceOf", ofRefPID);

        return refAttMap;
        };

        Map<String, Map<String, String>> result =  
                instAttMap.entrySet()
                .stream()
                .collect( 
                        Collectors.toMap(  instPID_attMap   -> instPID_attMap.getKey() /* key-mapper for the result map; key is instPID */
                                         , entry            -> { /* value-mapper for the result map; function returns augmented instaAttMap */
                                                                    String instPID  = entry.getKey();
                                                                    Map<String, String> attMap = entry.getValue();
                                                                    Map<String, String> finalMap = null;

                                                                    // Instances without a connection keep their
                                                                    // attribute map unchanged. Those with one get the
                                                                    // merged map.
                                                                    if ( connMap.containsKey(instPID) )
                                                                    {
                                                                        Map<String, String> refAtts = getRefInfo.apply(connMap.get(instPID));
                                                                        finalMap = JavaUtils.mergeMaps(attMap, refAtts);
                                                                    }
                                                                    else
                                                                    {
                                                                        finalMap = attMap;
                                                                    }
                                                                    return finalMap;
                                                                  }
                                       ) /* end of Collectors.toMap */                               
                          ); /* end of collect */         

        return result;
    }

    public static String getNLSMessage (WebServiceContext context, String key)
    {
        return getNLSMessage(context, key, null);
    }

    public static String getNLSMessage (WebServiceContext context, String key, String... replacements)
    {
        String retStr = "";
        Context matrixContext = context.getContext();

        try
        {
            // Replacements are substituted only through MessageUtil. Without them, the raw
            // property is read from the same bundle.
            if ( replacements != null && replacements.length > 0)
            {
                retStr = MessageUtil.getMessage( matrixContext
                        , null
                        , key
                        , replacements
                        , null
                        , matrixContext.getLocale()
                        , "MGA_MFN_WebApplicationException");                
            }
            else
            {
                retStr = EnoviaResourceBundle.getProperty(matrixContext, "MGA_MFN_WebApplicationException", matrixContext.getLocale(), key);
            }
        }
        catch (Exception e)
        {
            retStr = key;
        }

        return retStr;
    }

    
    /**
     * Method that returns the refined message of the given Exception
     * 
     * @param context
     * @param e
     * @return
     */
    public static String getExceptionMsg(WebServiceContext context, Exception e)
    {
        return  ( null == e ) ? "" : ExceptionUtil.getExceptionMsg(context, e);
    }

    public static String getNLSNExceptionMsg (WebServiceContext context, String key, Exception e)
    {
        return getNLSNExceptionMsg(context, key, null, e);
    }
    public static String getNLSNExceptionMsg (WebServiceContext context, String key, String[] replacements, Exception e)
    {
        String result = getNLSMessage(context, key, replacements);

        String msg = getExceptionMsg(context, e);
        if(UIUtil.isNotNullAndNotEmpty(msg))
        {
            // The localized message and the exception text are joined with "|"; an empty exception
            // message adds nothing.
            result = result + "|" + msg;
        }
        
        return result;        
    }

    /**
     * Method that filters out the PIDs from the given pids list if its LID is present in the given LIDs
     * @param context
     * @param pids
     * @param LIDs
     * @return
     */
    public static List<String> removePIDsMatchingGivenLIDs(WebServiceContext context
                                                          , List<String> pids
                                                          , Set<String> LIDs
                                                          )
    {
        CustomCache pidLidcache = new CustomCache(context);

        // entry-mapper ( pid -> entry<pid,lid>) for the below filteredPids stream/map call
        Function<String, Map.Entry<String, String>> getPidLidEntry =  pid      -> {
                                                                                    String lid = pidLidcache.getAttributeValue(pid, "logicalid");
                                                                                    return new AbstractMap.SimpleEntry<>(pid, lid);
                                                                                  };

        // lid set containing predicate for the below filteredPids stream/filter call
        Predicate<Map.Entry<String, String>> isLidInReuseActivatedPartList = entry -> LIDs.contains(entry.getValue());

        List<String> filteredPids = null;

        // the below filteredPids stream/filter/map/collect call will have filtered out the pids whose lid is in the given LIDs
        filteredPids = pids.stream()
                           .map(getPidLidEntry)                   // creating a list of entry<pid,lid> for all the input pids
                           .collect(  Collectors.toCollection
                                      ( //  supplier
                                        ArrayList::new
                                      )
                                   )
                           .stream()
                           .filter(isLidInReuseActivatedPartList.negate()) // filtering out the the entry<pid,lid> pairs whose lid matches with given lids
                           .map(pid_lid_entry     -> pid_lid_entry.getKey())  // creating a pids stream out of entry<pid,lid> entry-stream
                           .collect(  Collectors.toCollection
                                      (
                                       ArrayList::new
                                      )
                                   );

        return filteredPids;
    }
    
    public static String getAmbiguousMfgItemPID(WebServiceContext context, List<String> pids) throws Exception
    {
        String mfgItemPID = null;
        
        List<String> ambiguousStateOrderToVerify = context.getListOfBaseLineMappedStateValue();
        
        // details variable is required here, but not used anywhere, just to re-use the getAmbiguousItemDetails method
        List<String> details = new ArrayList<String>();
        
        // Only the index is used here. If no item is found it is -1, and null is returned.
        int ambiguousItemIndex = getAmbiguousItemDetails(context, pids, ambiguousStateOrderToVerify, details);
        
        mfgItemPID = ambiguousItemIndex >= 0 ? pids.get(ambiguousItemIndex) : null;
        
        return mfgItemPID;
    }
    
    /**
     * To get the index of the ambiguous Mfg Item among the given PIDs.
     * The given maturity states are verified in order; the first state held by any of the PIDs is selected,
     * and among the PIDs in that state the first created one is the ambiguous item.
     * The titles of the given PIDs are added to details.
     * @param context
     * @param pids
     * @param ambiguousStateOrderToVerify
     * @param details
     * @return index of the ambiguous item in pids, or -1 if none is found
     * @throws Exception
     */
    public static int getAmbiguousItemDetails(WebServiceContext context, List<String> pids,  List<String> ambiguousStateOrderToVerify, List<String> details) throws Exception
    {
        int ambiguousItemIndex = -1;
        LogContext logContext   = context.getLogContext();
        logContext.println("Entering getAmbiguousItemDetails(" + pids + ")");
        
        details.addAll(getObjPIDTitles(context,pids));
        Map<String, List<String>> mapStateNPIDs = getMapCurrentStateAsKeyNPIDAsValue(context, pids,"Ambiguous");
        String ambiguousItemCurrentState = null;
        
        // States are tried in the given priority order, and the first state held by any PID wins.
        for(String ambiguousStateToVerify: ambiguousStateOrderToVerify)
        {
            if ( JavaUtils.containsKeyInAnyMap(ambiguousStateToVerify, mapStateNPIDs) )
            {
                ambiguousItemCurrentState = ambiguousStateToVerify ;
                break;
            }
        }
        
        if(ambiguousItemCurrentState == null)
        {
            logContext.println("No ambiguous item found in valid maturity state", XLogger.Level.WARN);
        }
        else
        {
            List<String> PIDsWithSameCurrentState = mapStateNPIDs.get(ambiguousItemCurrentState);
            logContext.println("BaseLineMappedStateValue with highest state: "+ambiguousItemCurrentState+ " and its list of PIDs: "+PIDsWithSameCurrentState);
    
            String selectedObjectPID = getFirstCreatedObjectPID(context, PIDsWithSameCurrentState, "Ambiguous");
            // The chosen PID is mapped back to its position in the original pids list.
            ambiguousItemIndex = pids.indexOf(selectedObjectPID);
            logContext.println(String.format("Ambiguous item '%s' in '%s' state found and its index is %02d", selectedObjectPID, ambiguousItemCurrentState, ambiguousItemIndex));
        }
              
        logContext.println("Leaving getAmbiguousItemDetails with ambiguousItemIndex " + ambiguousItemIndex);
        return ambiguousItemIndex;
    }
    
    public static List<String> getObjPIDTitles(WebServiceContext context, List<String> objPIDs)
    {
        CustomCache cache = new CustomCache(context);
        List<String> objTitles = objPIDs.stream()
                                        .map(pid -> cache.getRefTitleWithRevision(pid))
                                        .collect(Collectors.toCollection(ArrayList::new));
        
        context.getLogContext().println("getObjPIDTitles( " + objTitles + " )");
        return objTitles;
    }
    
    
    public static Map<String, List<String>> getMapCurrentStateAsKeyNPIDAsValue(WebServiceContext context, List<String> objPIDs,String label) throws Exception
    {
        LogContext logCtx                       = context.getLogContext();
        logCtx.println("Entering getMapCurrentStateAsKeyNPIDAsValue");
        Map<String, List<String>> mapStateNPIDs = new HashMap<String, List<String>>();
        String objTitle;
        CustomCache cache = new CustomCache(context);
        
        for (int i = 0; i < objPIDs.size(); i++)
        {
        	String objPID = objPIDs.get(i);
        	objTitle = cache.getRefTitleWithRevision(objPID);
         String objCurrentState = cache.getAttributeValue(objPID, "current");

         logCtx.printlnDebug(String.format("\t "+label+" Object-%02d. '%s' currrent state is '%s'", i+1, objTitle, objCurrentState));
         // Merge concatenates the PID lists of objects in the same state into a new mutable list,
         // keeping input order.
         mapStateNPIDs.merge(objCurrentState, Arrays.asList(objPID), CommonUtils :: remappingFunction);
        }
        logCtx.println("Leaving getMapCurrentStateAsKeyNPIDAsValue- CurrentState and its PIDs "+mapStateNPIDs);
        return mapStateNPIDs;

    }
    
    private static List<String> remappingFunction(List<String> l1, List<String> l2) 
     {
         List<String> list = new ArrayList<>();
         list.addAll(l1);
         list.addAll(l2);
         return list;
    }
    
    private static String getFirstCreatedObjectPID(WebServiceContext context, List<String> objPIDs, String label) throws Exception
    {
        LogContext logCtx                   = context.getLogContext();
        logCtx.println("Entering getFirstCreatedObjectPID()...");
        String firstCreatedObjectPID        = null;
        // The originated value must match "M/d/y h:m:s a" with an AM/PM marker; any other form
        // makes LocalDateTime.parse throw.
        DateTimeFormatter dateFormatter     = DateTimeFormatter.ofPattern("M/d/y h:m:s a");
        List<LocalDateTime> createDates     = new ArrayList<LocalDateTime>();
        String objTitle, objCreatedDate;
        CustomCache cache = new CustomCache(context);
        
        for (int i = 0; i < objPIDs.size(); i++)
        {
        	String objPID = objPIDs.get(i);
        	objTitle = cache.getRefTitleWithRevision(objPID);
        	objCreatedDate = cache.getAttributeValue(objPID, "originated");

            String debugString = String.format("\t "+label+" Object-%02d. '%s' created at '%s'", i+1, objTitle, objCreatedDate);
            context.getLogContext().printlnDebug(debugString);

            createDates.add(LocalDateTime.parse(objCreatedDate,dateFormatter));
        }
        // On equal creation times, indexOf returns the earliest of them in the list. An empty list
        // makes Collections.min throw.
        int selectedObjectIndex = createDates.indexOf(Collections.min(createDates));
        firstCreatedObjectPID = objPIDs.get(selectedObjectIndex);
        logCtx.println("Leaving getFirstCreatedObjectPID - First Created Object PID: " + firstCreatedObjectPID + " and its Index: " + selectedObjectIndex);
        return firstCreatedObjectPID;
    }
    
    public static boolean isProcessProvideType(WebServiceContext context, String processType)
    {
        boolean isProcessAProvide = false;

        // Any prefix up to the first '/' is dropped; without a '/', indexOf gives -1 and the whole
        // string is kept.
        String hierarchicalProvideTypeName = processType.substring(processType.indexOf('/') + 1);
        try
        {
            if (TypesUtil.isProvideType(context, hierarchicalProvideTypeName))
            {
                isProcessAProvide = true;
            }
        }
        catch (Exception e)
        {
            String errorMessage = "Issue while verifying isProcessProvideType for type :  " + processType ;
            ExceptionUtil.printException(e, context.getLogContext(), errorMessage);
        }
        
        context.getLogContext().println("Is processType " + processType + " a provide: " + isProcessAProvide, XLogger.Level.DEBUG);

        return isProcessAProvide;
    }

    public static boolean isProcessTransformType(WebServiceContext context, String processType)
    {
    	boolean isProcessATransform = false;

    	String hierarchicalTransformTypeName = processType.substring(processType.indexOf('/') + 1);
    	try
    	{
    		if (TypesUtil.isTransformType(context, hierarchicalTransformTypeName))
    		{
    			isProcessATransform = true;
    		}
    	}
    	catch (Exception e)
    	{
    		String errorMessage = "Issue while verifying isProcessTransformType for type :  " + processType ;
    		ExceptionUtil.printException(e, context.getLogContext(), errorMessage);
    	}
    	context.getLogContext().println("Is processType " + processType + " a TransformType: " + isProcessATransform, XLogger.Level.DEBUG);

    	return isProcessATransform;
    }


    public static boolean isProcessLeaf(WebServiceContext context, String processType)
    {
        return isProcessProvideType(context, processType) || isProcessTransformType(context, processType);
    }

    public static boolean isProcessLeaf(boolean isProvide, boolean isTransform)
    {
        return isProvide || isTransform;
    }



    /**
     * Util method to generate the key from the given String arguments
     * 
     * @param args
     * @return key
     */
    public static String generateKeyFromStringArgs(String... args)
    {
        return Utils.generateKeyFromStringArgs(args);
    }

    /**
     * Joins the given non-empty strings (e.g. an occurrence path and an instance PID) with a comma
     * 
     * @param args
     * @return joined string
     */
    public static String joinWithComma(String... args)
    {
        return Arrays.stream(args).filter(arg -> null != arg && !arg.isEmpty()).collect(Collectors.joining(","));
    }

    public static <K, V> Optional<V> getFromMap(K key, Map<K, V> map)
    {
        return JavaUtils.getFromMap(key, map);
    }

    @SafeVarargs
    public static <K, V> V getFromAnyMap(K key, Map<K, ? extends V>... maps)
    {
        return JavaUtils.getFromAnyMap(key, maps);
    }

    public static <T> T getLastElement(List<T> list)
    {
        return JavaUtils.getLastElement(list);
    }

    public static <T> List<T> appendToList(List<? extends T> list, T element)
    {
        return JavaUtils.appendToList(list, element);
    }

    public static <K, V> Map<K, V> addToMap(Map<K, V> map, Map.Entry<? extends K, ? extends V> entry)
    {
        return JavaUtils.addToMap(map, entry);
    }

    public static <K, V> Map<K, V> mergeMaps(Map<K, ? extends V> first, Map<K, ? extends V> second)
    {
        return JavaUtils.mergeMaps(first, second);
    }

    public static <T> Set<T> union(Collection<? extends T> first, Collection<? extends T> second)
    {
        return JavaUtils.union(first, second);
    }

    public static <K, T, V> Map<K, V> zipToMap(List<K> keys, List<T> values, Function<? super T, ? extends V> valueMapper)
    {
        return JavaUtils.zipToMap(keys, values, valueMapper);
    }

    /**
     * Method to get the VaultPatternForSearch; the result is cached in the context's custom data
     * 
     * @param context
     * @param typeNames
     * @return vaults Patter as String - String is joined with ","
     * @throws Exception
     */
    public static String getVaultPatternForSearch(WebServiceContext context, List<String> typeNames) throws Exception 
    {
        String patternForVault="";
        // The type names together form the cache key, so a different order or a different set of
        // names is a separate cache entry for the same context.
        String key = generateKeyFromStringArgs(typeNames.toArray(new String[0]));

        if (context.customDataContainsKey(key))
        {
        	patternForVault = (String) context.getCustomData(key);
        }
        else
        {
        	IPLMDictionaryPublicItf diPublic = new IPLMDictionaryPublicFactory().getDictionary();
            List<IPLMDictionaryPublicClassItf> typeList = new ArrayList<>();
            Context matrixContext = context.getContext();
            for(String typeName : typeNames)  
            {
            	IPLMDictionaryPublicClassItf instType =diPublic.getClass(matrixContext, typeName);
            	typeList.add(instType);
            }
            Set<String> vaultsSet = new HashSet<String>();
            List<String> vaultList = new ArrayList<>();
            List<String> dummyVaultList = new ArrayList<>();
            for(IPLMDictionaryPublicClassItf instType:	 typeList)
            {
                // The list is reused for each type and cleared so that only that type's vaults are
                // added.
                vaultList.clear();
            	diPublic.retrieveVaults(matrixContext, instType, null, vaultList, dummyVaultList);
            	vaultsSet.addAll(vaultList);
            }
            StringJoiner vaultsJoiner = new StringJoiner(",");
            Iterator<String> itVaultSet= vaultsSet.iterator();
            
            while (itVaultSet.hasNext()) 
            {
				String vault = itVaultSet.next();
				// A retrieved vault entry may hold several names separated by spaces; each becomes
				// its own entry in the comma-joined pattern.
				Iterator<String> itVaultSetOfNames = new ArrayList<>(Arrays.asList(vault.split(" "))).iterator();
	            while (itVaultSetOfNames.hasNext()) 
	            {
	            	String vaultName = itVaultSetOfNames.next();
	            	vaultsJoiner.add(vaultName);
	            }
			}
            patternForVault = vaultsJoiner.toString();
            context.setCustomData(key, patternForVault);
        }
        return patternForVault;
    }  

    /**
     * To get the DateTime Now based on the specified format.
     * 
     * @param format
     * @return
     */
    public static String getDateTimeNow(String format) 
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String dateTimeNow = simpleDateFormat.format(new Date());
        return dateTimeNow;
    }   

    /**
     * To get the DateTime Now of the default format.
     * @return
     */
    public static String getDateTimeNow() 
    {
        return CommonUtils.getDateTimeNow("dd-MMM-yyyy, HH:mm:ss");
    }  

    public static String timeTakenForOperation(long startTime, long endTime)
    {
        String timeString = "";
        try
        {
            // Both times are expected to be System.nanoTime values.
            long diff =  endTime  - startTime;

            final long mins  = TimeUnit.NANOSECONDS.toMinutes(diff);
            long millis = TimeUnit.NANOSECONDS.toMillis(diff);
            final long hrs   = TimeUnit.NANOSECONDS.toHours(diff);
            long secs   = TimeUnit.NANOSECONDS.toSeconds(diff);

            // Above 2 hours the milliseconds are omitted. At or below that, hours are folded into
            // the minutes. For example, 3h5m7s gives "3 hrs 5 min, 7 s", and 1h2m gives "62 min, 0
            // s, 0 ms".
            if ( hrs > 2 )
            {
                final long min = mins - TimeUnit.HOURS.toMinutes(hrs);
                final long sec = secs - TimeUnit.MINUTES.toSeconds(mins);
                timeString = String.format("%d hrs %d min, %d s", hrs, min, sec);
            }
            else
            {
                final long sec = secs - TimeUnit.MINUTES.toSeconds(mins);
                final long ms = millis - TimeUnit.SECONDS.toMillis(secs);
                timeString = String.format("%d min, %d s, %d ms", mins, sec, ms);
            }
            
        } 
        catch (Exception ex) 
        {
            // ignored; an empty string is returned
        }

        return timeString;
    }

    
    /**
     * Util method to get Active CAPID from MX Context - using getCAServices().getActiveChangeOnContext()
     * @param context
     * @return CAPID
     * @throws Exception
     * 
     */
    public static Optional<String> getWorkUnderCAPID(WebServiceContext context) throws Exception
    { 
       return Optional.ofNullable(context.getCAServices().getActiveChangeOnContext(context.getContext()));
    }
    
    /**
     * Util method to get isEffectivity() from MX Context - using MfgItemCAUtil
     * @param context
     * @return
     * @throws Exception
     */
    public static boolean isWorkUnderEffectivityON(WebServiceContext context) throws Exception
    { 
        MfgItemCAUtil mfgItemCAUtil = new MfgItemCAUtil(context);
        mfgItemCAUtil.initialize();
        return mfgItemCAUtil.isUpdateDoneWithEffectivity();
    }
    
    

    /**
     * Method that returns reused refPID and corresponding crossOccs if any reused Ref(s) are present in the given input occs
     * @param occs
     * @return
     */
    private static Map<String, List<String>> getReusedRef_OccsMap(Set<String> occs)
    {
        // from the input occs, get each ref-occs with it's respective refPID as key
       Map<String, List<String>> reusedRef_occs_map = occs.stream()
                                          .collect( Collectors.groupingBy(
                                                                          occ -> getLastPIDFromPath(occ)
                                                                        , Collectors.mapping( occ -> occ
                                                                                            , Collectors.toCollection(ArrayList::new)
                                                                                           )
                                                                         )
                                                  );
       // keep only the refs that are reused, i.e. that have more than one occ
        reusedRef_occs_map.entrySet()
                  .removeIf(entry -> entry.getValue().size() <= 1);
        
        return reusedRef_occs_map;
    }

    /**
     * Method that returns occs with reusedRefs removed from the given input occs
     * @param context
     * @param occs
     * @param reusedRef_occs_map
     * @return
     */
    private static Set<String> getOccs_WithReusedRefsRemoved(WebServiceContext context, Set<String> occs, Map<String, List<String>> reusedRef_occs_map)
    {
        // remove all the reused ref pids & their respective cross occs from occs
        Set<String> occs_withoutReusedRefs = new HashSet<>(occs);
        
        if (reusedRef_occs_map.size() > 0)
        {
            context.getLogContext().println(String.format("%02d ref(s) are reused in the given input of %02d objects", reusedRef_occs_map.size(), occs.size()));
            
            for(List<String> occsForReusedRef: reusedRef_occs_map.values())
            {
                for (String occToBeRemoved: occsForReusedRef)
                {
                    occs_withoutReusedRefs.remove(occToBeRemoved);
                }
            }
            if (occs_withoutReusedRefs.size() > 0)
            {
                context.getLogContext().println(String.format("Given input consists of both reused & non-reused Refs; making two UDO.insert API calls, one for occs and second for reusedRefs!"));
                context.getLogContext().println(String.format("Making the first UDO.insert API call for insts/occs", occs_withoutReusedRefs.size()));
            }
            else
            {
                context.getLogContext().println(String.format("Given input consists of only reusedRefs; making just one UDO.insert API call for %02d reusedRefs!", reusedRef_occs_map.size()));
            }
        }
        else
        {
            context.getLogContext().println(String.format("There are no reusedRefs in the given input; making just one UDO.insert API call for %02d occs!", occs.size()));
        }
        return occs_withoutReusedRefs;
    }
    
    /**
     * Main util method that checks the validity of the input occs and returns valid occs as a result of this method.
     * 
     * @param context
     * @param ohmRel
     * @param mode
     * @param prodRefPID
     * @param occs
     * @param label
     * @return
     * @throws Exception
     */
    public static Map<String, List<List<String>>> retrieveValidOccurrencesForGivenOccs(WebServiceContext context, String ohmRel, String mode, String prodRefPID, Set<String> occs, String label) throws Exception
    {
        Set<String> inputOccs = occs; // renaming occs is done just for consistency while logging and writing javadoc
        context.getLogContext().println(String.format("Entering retrieveValidOccurrencesForGivenOccs() for %02d occs: "+inputOccs, inputOccs.size(), label));
        context.getLogContext().println(String.format("Using UDO.insertAPI (whereUsedExpand) to filter out extra %s...", label));
        
        Map<String, List<String>> reusedRef_OccsMap = getReusedRef_OccsMap(inputOccs);

        // remove all the reused ref pids & their respective cross occs from occs
        Set<String> occs_withoutReusedRefs = getOccs_WithReusedRefsRemoved(context, inputOccs, reusedRef_OccsMap);

        Map<String, List<List<String>>> validOccRes = new HashMap<>() ;
        // call the udo.insert/whereUsedExpand api with those occs & get the validated occs
        HashSet<String> inputInstPIDs_forOccs_withoutReusedRefs = occs_withoutReusedRefs.stream()
                                                                                        .map(occ -> occ.split(",")[0])
                                                                                        .collect(Collectors.toCollection(HashSet::new));
        if ( occs_withoutReusedRefs.size() > 0 )
        {
            long startTime = System.nanoTime();
            List<String> udoReportWhereUsed = new ArrayList<>();
            // Reused references are handled separately by reference PID, because a path-based call
            // cannot tell apart their several occurrences.
            validOccRes = DELPPRPrimitiveExpandServices.RetrieveValidOccurrences(context.getContext(), ohmRel, mode, prodRefPID, occs_withoutReusedRefs, DELPPRPrimitiveExpandServices.RetrieveOccsInputType.OccPathInstPIDsWithRefPIDAtEnd, udoReportWhereUsed);
            retrieveValidOccs_loggingHelper(context, label, inputInstPIDs_forOccs_withoutReusedRefs, validOccRes, udoReportWhereUsed, startTime);
        }

        if ( reusedRef_OccsMap.size() > 0 )
        {
            if ( occs_withoutReusedRefs.size() > 0 )
            {
                context.getLogContext().println(String.format("Making the second UDO.insert API call for %02d reusedRefs", reusedRef_OccsMap.size()));
            }
            
            Map<String, List<List<String>>> validOccs_forReusedRefs = retrieveValidOccurrencesForGivenReusedRefs(context, ohmRel, mode, prodRefPID, reusedRef_OccsMap, DELPPRPrimitiveExpandServices.RetrieveOccsInputType.OccPathInstPIDsWithRefPIDAtEnd, label+"-"+ "ReusedRefs");
            if ( validOccs_forReusedRefs.size() > 0 )
            {
                // Results of the two calls are merged; on a key collision the reused-ref result
                // overwrites.
                validOccRes.putAll(validOccs_forReusedRefs);
            }
        }

        // get the input occs that were not found
        Set<String> foundOccs = validOccRes.keySet();
        Set<String> notFoundOccs = inputOccs.stream().filter(occ -> ! foundOccs.contains(occ)).collect(Collectors.toCollection(HashSet::new));

        context.getLogContext().println(String.format("Leaving retrieveValidOccurrencesForGivenOccs() with result found for %02d %s: " + validOccRes, validOccRes.size(), label));
        if (notFoundOccs != null && notFoundOccs.size() > 0)
        {
        context.getLogContext().println(String.format("                                                   And not found for %02d %s: " + notFoundOccs, notFoundOccs.size(), label));
        }
        return validOccRes;
    }
    
    public static Map<String, List<List<String>>> retrieveValidOccurrencesForGivenInstNRefPair(WebServiceContext context, String ohmRel, String mode, String prodRefPID, Map<String, String> inputInstNReplaceRefs, String label) throws Exception
    {
        Map<String, String> instNReplaceRefs = inputInstNReplaceRefs;
        context.getLogContext().println(String.format("Entering retrieveValidOccurrencesForGivenInstNRefPair() for %02d %s: " + instNReplaceRefs, instNReplaceRefs.size(), label));
        context.getLogContext().println(String.format("Using UDO.insertAPI (whereUsedExpand) to filter out extra %s...", label));
        
        Map<String, List<List<String>>> validInstNRefs = new HashMap<>() ;
        
        // Each pair is turned into a two-element "inst,ref" occ so that reused references can be
        // detected the same way as for full paths.
        HashSet<String> occs = instNReplaceRefs.entrySet()
                                               .stream()
                                               .map(entry -> entry.getKey()+","+entry.getValue())
                                               .collect(Collectors.toCollection(HashSet::new));

        // remove all the reused ref pids & their respective cross occs from occs
        Map<String, List<String>> reusedRef_occs_map = getReusedRef_OccsMap(occs);
        Set<String> occs_withoutReusedRefs = getOccs_WithReusedRefsRemoved(context, occs, reusedRef_occs_map);
        
        HashSet<String> inputInstPIDs_forOccs_withoutReusedRefs = occs_withoutReusedRefs.stream()
                .map(occ -> occ.split(",")[0])
                .collect(Collectors.toCollection(HashSet::new));

        if ( occs_withoutReusedRefs.size() > 0 )
        {
            // call the udo.insert api with those occs & get the validated occs
            long startTime = System.nanoTime();
            List<String> udoReportWhereUsed = new ArrayList<>();
            
            validInstNRefs = DELPPRPrimitiveExpandServices.RetrieveValidOccurrences(context.getContext(), ohmRel, mode, prodRefPID, occs_withoutReusedRefs, DELPPRPrimitiveExpandServices.RetrieveOccsInputType.InstNRefPair, udoReportWhereUsed);
           
            retrieveValidOccs_loggingHelper(context, label, inputInstPIDs_forOccs_withoutReusedRefs, validInstNRefs, udoReportWhereUsed, startTime);
        }

        if ( reusedRef_occs_map.size() > 0 )
        {
            if ( occs_withoutReusedRefs.size() > 0 )
            {
                context.getLogContext().println(String.format("Making the second UDO.insert API call for %02d reusedRefs", reusedRef_occs_map.size()));
            }
            
            Map<String, List<List<String>>> validOccs_forReusedRefs = retrieveValidOccurrencesForGivenReusedRefs(context, ohmRel, mode, prodRefPID, reusedRef_occs_map, DELPPRPrimitiveExpandServices.RetrieveOccsInputType.InstNRefPair, label+"-"+ "ReusedRefs");
            if ( validOccs_forReusedRefs.size() > 0 )
            {
                validInstNRefs.putAll(validOccs_forReusedRefs);
            }
        }

        // get the input inst-ref pairs that were not found
        Set<String> validInstNRefs_keyset = validInstNRefs.keySet();
        HashMap<String, String> notFoundInstNRefPairs = instNReplaceRefs.entrySet()
                  .stream()
                  .filter( instNReplaceRefPair -> ! validInstNRefs_keyset.contains(instNReplaceRefPair.getKey()))
                  .collect(Collectors.toMap(Map.Entry::getKey,  // key mapper
                                            Map.Entry::getValue, // value mapper
                                            (v1, v2) -> v1, // keeps the first value on duplicate keys
                                            HashMap::new // map supplier
                           )
                   );

        context.getLogContext().println(String.format("Leaving retrieveValidOccurrencesForGivenInstNRefPair() with result found for %02d %s: " + validInstNRefs, validInstNRefs.size(), label));
        if (notFoundInstNRefPairs != null &&  notFoundInstNRefPairs.size() > 0)
        {
        context.getLogContext().println(String.format("                                                           And not found for %02d %s: " + notFoundInstNRefPairs, notFoundInstNRefPairs.size(), label));
        }
        return validInstNRefs;
    }
    
    private static Map<String, List<List<String>>> retrieveValidOccurrencesForGivenReusedRefs(WebServiceContext context, String ohmRel, String mode, String prodRefPID, Map<String, List<String>> occsForReusedRef, DELPPRPrimitiveExpandServices.RetrieveOccsInputType retType, String label) throws Exception
    {
        context.getLogContext().println(String.format("Entering retrieveValidOccurrencesForGivenReusedRefs() for %02d %s: " + occsForReusedRef, occsForReusedRef.size(), label));
        
        final Map<String, List<List<String>>> finalOccsOfReusedRefs = new HashMap<>();
       
        if ( occsForReusedRef.size() > 0 )
        {
            // get the occs for the given reused refs and compare them with the input occs, that matches finally are valid occs and other one are to be discarded
            Map<String, List<List<String>>> validOccsOfReusedRefs = retrieveValidOccurrencesForGivenRefs(context, ohmRel, mode, prodRefPID, occsForReusedRef.keySet(), label);
            
            for ( Map.Entry<String, List<List<String>>> validOccsOfReusedRefs_entry: validOccsOfReusedRefs.entrySet() )
            {
                String refPID_onReusedBr = validOccsOfReusedRefs_entry.getKey();
                List<List<String>> occPaths_from_validOccsOfReusedRefs_entry = validOccsOfReusedRefs_entry.getValue();
                
                // iterate validOccsOfReusedRefs_entry and check if it's present in the given reusedRefs_wiithOccs list
                for ( List<String> occPath_from_validOccsOfReusedRefs_entry : occPaths_from_validOccsOfReusedRefs_entry )
                {
                    RIRPath rirPath = new RIRPath(occPath_from_validOccsOfReusedRefs_entry);
                    // The rebuilt string is "instPIDs...,refPID", the same form as the input occs,
                    // so an endsWith test can match a partial input path.
                    String occPath_from_validOccsOfReusedRefs = String.join(",", rirPath.getPathInstPIDs()) + "," + refPID_onReusedBr;
                    String keyToBePopulated = "";
                    
                    // The result key follows the requested input type, so the merged map has keys
                    // of the same kind as the main call.
                    switch(retType)
                    {
                    case InstNRefPair:
                        keyToBePopulated = getLastPIDFromPath(rirPath.getPathInstPIDs());
                        break;
                    case ReferencePID:
                        keyToBePopulated = refPID_onReusedBr;
                        break;
                    case OccPathInstPIDsWithRefPIDAtEnd:
                        keyToBePopulated = occPath_from_validOccsOfReusedRefs;
                        break;
                    default:
                        break;
                    }
                    
                    // if present, it's a valid occ, then store them as valid occs in the finalOccs in desired key entries
                    for (String reusedRef_occ: occsForReusedRef.get(refPID_onReusedBr))
                    {
                        // the occ path is added once for every given input occ that it ends with
                        if ( occPath_from_validOccsOfReusedRefs.endsWith(reusedRef_occ) )
                        {
                            if ( ! finalOccsOfReusedRefs.containsKey(keyToBePopulated) )
                            {
                                // first occ is valid occ, so create an entry in the result with instNRef or reppedInst as key
                                List<List<String>> occPaths = new ArrayList<>();
                                occPaths.add(occPath_from_validOccsOfReusedRefs_entry);
                                finalOccsOfReusedRefs.put(keyToBePopulated, occPaths);
                            }
                            else
                            {
                                // add the occPaths to the corresponding entry
                                List<List<String>> existingOccPathsList = finalOccsOfReusedRefs.get(keyToBePopulated);
                                existingOccPathsList.add(occPath_from_validOccsOfReusedRefs_entry);
                            }
                        } // if ends
                    }     // reused ref occs for loop ends
                }         // occPaths for each valid occ loop ends
            }             // validOccsOfReusedRefs for loop ends
        }                 // occsForReusedRef size check ends

        context.getLogContext().println(String.format("Leaving retrieveValidOccurrencesForGivenReusedRefs() with result found for %02d %s: " + finalOccsOfReusedRefs, finalOccsOfReusedRefs.size(), label));
        return finalOccsOfReusedRefs;
    }

    /**
     * To get valid occurrences for the given refPIDs
     * 
     * @param context
     * @param ohmRel
     * @param mode
     * @param prodRefPID
     * @param refPIDs
     * @param label
     * @return
     * @throws Exception
     */
    private static Map<String, List<List<String>>> retrieveValidOccurrencesForGivenRefs(WebServiceContext context, String ohmRel, String mode, String prodRefPID, Set<String> refPIDs, String label) throws Exception
    {
        context.getLogContext().println("Entering retrieveValidOccurrencesForGivenRefs()...");
        
        context.getLogContext().println(String.format("Using UDO.insertAPI (whereUsedExpand) to filter out extra %s...", label));
        
        // get the resultant occs for the given refPIDs
        long startTime = System.nanoTime();
        List<String> udoReportWhereUsed = new ArrayList<>();
        Map<String, List<List<String>>> validOccsOfReusedRefs = DELPPRPrimitiveExpandServices.RetrieveValidOccurrences(context.getContext(), ohmRel, mode, prodRefPID, refPIDs, DELPPRPrimitiveExpandServices.RetrieveOccsInputType.ReferencePID, udoReportWhereUsed);
        retrieveValidOccs_loggingHelper(context, label, refPIDs, validOccsOfReusedRefs, udoReportWhereUsed, startTime);
        context.getLogContext().println("Leaving retrieveValidOccurrencesForGivenRefs()");
        return validOccsOfReusedRefs;
    }

    /**
     * Helper method logging the UDO report, the filtered out ids if present, and the execution time
     * 
     * @param context
     * @param label
     * @param inputOccs
     * @param validOccRes
     * @param udoReportWhereUsed
     * @param startTime
     */
    private static void retrieveValidOccs_loggingHelper(WebServiceContext context, String label, Set<String> inputOccs, Map<String, List<List<String>>> validOccRes, List<String> udoReportWhereUsed, long startTime)
    {
        // log the lines of the UDO report
        for ( String occsAfterUDO : udoReportWhereUsed )
        {
            context.getLogContext().println(occsAfterUDO);
        }

        int inputSize = inputOccs.size();
        int outputSize = validOccRes.size();
        // Sizes are compared only as a summary; for occ-path results the keys are full paths while
        // the inputs are instance PIDs, so the "remaining" set can list ids that were in fact
        // found.
        if ( outputSize != inputSize )
        {
            context.getLogContext().println(String.format("UDO.insertAPI (whereUsedExpand) filtered out %02d extra %s", (inputSize - outputSize), label));
            Set<String> remaining = new HashSet<>(inputOccs);
            remaining.removeAll(validOccRes.keySet());
            context.getLogContext().println(String.format("The %s not present under given Root are: ", label) + remaining);
        }
        else
        {
            context.getLogContext().println(String.format("UDO.insertAPI (whereUsedExpand) didn't filter out any %s, all the given inputIDs are present under the given root!", label));
        }
        
        long endTime = System.nanoTime();
        context.getLogContext().logTimeReqdForOperation(": UDO.insertAPI retrieveValidOccurrences", startTime, endTime);
    }
    
    /**
     * Returns true if any model attached to the given refPID has frozen model criteria; always false when working under effectivity
     */
    public static boolean checkIfReferenceObjectHasFrozenCriteria(WebServiceContext context, String refPID) throws Exception
    {
        Boolean hasFrozenConfigCriteria = false;
        Context matrixContext = context.getContext();
       
        // Under effectivity the check is skipped and false is returned.
        if(!isWorkUnderEffectivityON(context)){
            List<String> models= ConfigurationNavUtil.getAttachedModels(context, refPID);
            int numOfModels = models.size();
            for (int i =0 ; i< numOfModels; i++)
            {
                // Any attached model with a non-empty frozen version makes the result true. The
                // loop does not stop early.
                String frozenVersion = DomainObject.newInstance(matrixContext, models.get(i)).getAttributeValues(matrixContext,"CfgPreComputedInformation.Frozen Model Version FCB").getValue();
                if(UIUtil.isNotNullAndNotEmpty(frozenVersion))
                {
                    hasFrozenConfigCriteria = true;
                }
            }
        }
        return hasFrozenConfigCriteria;
    }

}
