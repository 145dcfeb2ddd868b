/*
 * Keeps a per-request cache of object information and attributes inside the custom data of a
 * WebServiceContext, keyed by physical ID, and loads missing entries from the back end on demand.
 * The writers merge values into the map stored under each PID. These are setRefBasicInfo,
 * setInstBasicInfo, setInfo and setRefExtraInfo. The readers go through getValue, which calls
 * getAttsNInfo to load a reference or instance when its map or its attributes entry is absent.
 * Attribute name lists come from CompletableFutures set in the constructors and are awaited at
 * load time. Reference types are classified into PPR types and subtype kinds once per type name,
 * in two maps shared through the context, and the fill methods batch-load many PIDs.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.PPRSubTypeKind;
import com.lanvebex.pprRestServices.MfgItem.MfgItemConstants.PPRTypes;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

/**
 * One instance wraps one WebServiceContext and stores all cached data in it, so two CustomCache
 * objects over the same context see the same entries. The attribute-name futures and the
 * in-progress set belong to each instance.
 */
public class CustomCache
{

	/**
	 * Keys used in each PID's cache map. PHYSICALID, IS_REF, REFERENCE_PID and NAV_BUS sit at the
	 * top level, while ATTRIBUTES holds the nested attribute map that getValue searches second.
	 */
	private static final String PHYSICALID = "physicalid";
	private static final String LOGICAL_ID = "logicalid";
	private static final String REFERENCE_PID = "referecePID";
	private static final String IS_REF = "isRef";
	private static final String LINK_INFO = "linkInfo";
	private static final String NAV_BUS = "navBus";
	private static final String OCC_PATH = "OccPath";
	private static final String SCOPEDITEM_PID = "scopedItemPID";
	private static final String TYPE = "type";
	private static final String ATTRIBUTES = "attributes";

	/**
	 * Holds every cache map as custom data; set once in the constructor and never replaced.
	 */
	private WebServiceContext _webServiceContext = null;
	/**
	 * Taken from the context in the constructor; used for timing and debug output.
	 */
	private LogContext logContext = null;
	
	//only contains essential and configured atts
	private CompletableFuture<Set<String>> _refAttributeNamesFuture;

	//only contains essential and configured atts
	private CompletableFuture<Set<String>> _instAttributeNamesFuture;

	// reference PIDs whose type is currently being read inside setRefExtraInfo
	private final Set<String> _refExtraInfoInProgress = new HashSet<>();

	/**
	 * Starts with the essential attribute names only and makes sure the shared type and
	 * subtype-kind maps exist, so setRefExtraInfo can read them directly. Existing maps are
	 * reused, which keeps classifications made by earlier caches on the same context.
	 */
	public CustomCache(WebServiceContext webServiceContext)
	{
		_webServiceContext = webServiceContext;
		logContext = webServiceContext.getLogContext();

		//initialize the instance with default/essential attribute names
		_refAttributeNamesFuture = CommonUtils.getEssentialRefAttNamesFuture();
		_instAttributeNamesFuture = CommonUtils.getEssentialInstAttNamesFuture();

		Map typeCache = (Map) _webServiceContext.getCustomData("PPRTypeCache");
		Map subTypeKindCache = (Map) _webServiceContext.getCustomData("PPRSubTypesKindCache");

		if (typeCache == null)
		{
			typeCache = new HashMap();
			_webServiceContext.setCustomData("PPRTypeCache", typeCache);
		}
		if (subTypeKindCache == null)
		{
			subTypeKindCache = new HashMap();
			_webServiceContext.setCustomData("PPRSubTypesKindCache", subTypeKindCache);
		}
	}

	/**
	 * Calls the other constructor first so the shared maps and log context exist. When
	 * configureAtts is true, the essential-only futures are replaced by ones that also cover names
	 * from the phantom and expand configurations, and later loads request those extra attributes.
	 */
	public CustomCache(WebServiceContext webServiceContext, boolean configureAtts)
	{
		this(webServiceContext); // set the logContext, _refAttributeNamesFuture, _instAttributeNamesFuture & rest stuff
		
		if (configureAtts)
		{
			DeclarativeXmlPhantomCfg phantomCfg = webServiceContext.getDeclarativeXmlPhantomCfg();
			DeclarativeXmlExpandCfg expCfg = webServiceContext.getDeclarativeXmlExpandCfg();
			
			_refAttributeNamesFuture = CommonUtils.getEssentialNConfiguredRefAttNamesFuture(phantomCfg, expCfg);
			
			_instAttributeNamesFuture = CommonUtils.getEssentialNConfiguredInstAttNamesFuture(phantomCfg, expCfg);
		}
	}
	
	/**
	 * Merges values into the map stored under physicalid, creating and registering an empty map
	 * first. Keys already present are overwritten by putAll, so callers that must keep earlier
	 * values check before calling, as setRefExtraInfo does.
	 */
	private void setValues(String physicalid, Map<String, Object> values)
	{
		Map myCacheMap = (Map) _webServiceContext.getCustomData(physicalid);

		//if null, create a new one
		if (myCacheMap == null)
		{
			myCacheMap = new HashMap();
			_webServiceContext.setCustomData(physicalid, myCacheMap);
		}

		// make the additions/changes to the map held by the cache
		myCacheMap.putAll(values);
	}

	// puts simple ref attribute stuff -- physicalid, isRef etc - for assembly path
	public void setRefBasicInfo(String referencePID, INavBus refNavBus, Map<String, Object> multiValuedAttsForCaching)
	{
		// Marks the entry as a reference whose reference PID is itself and stores its nav bus.
		// These are written before the attributes, so even a call without attributes leaves isRef
		// and the nav bus in place.
		Map<String, Object> cacheMap = new HashMap<>();
		cacheMap.put(IS_REF, true);
		cacheMap.put(REFERENCE_PID, referencePID);
		//key REFERENCE_PID is synonym of PHYSICALID for a ref object
		cacheMap.put(PHYSICALID, referencePID);
		cacheMap.put(NAV_BUS, refNavBus);

		setValues(referencePID, cacheMap);

		// now add additional stuff
		if (multiValuedAttsForCaching != null && multiValuedAttsForCaching.size() > 0)//contains the essential and User-configured atts
		{
			// A missing or empty logical ID costs one extra back-end read. The caller's map is
			// changed in place and then stored as the attributes entry itself, so later edits to
			// it show in the cache.
			if (UIUtil.isNullOrEmpty((String) multiValuedAttsForCaching.get(LOGICAL_ID)))
				multiValuedAttsForCaching.put(LOGICAL_ID, AttributesUtilLWC.getRefAttributeValue_ByADK(_webServiceContext, referencePID, LOGICAL_ID));

			setInfo(referencePID, ATTRIBUTES, multiValuedAttsForCaching);//make sure to pass updated atts list
		}
	}

	// puts simple instance attribute stuff -- physicalid, isRef etc
	public void setInstBasicInfo(String instancePID, INavBus instNavBus, Map<String, Object> multiValuedAttsForCaching)
	{
		// The reference PID comes from the isInstanceOf attribute. It is therefore null when no
		// attributes are passed or the attribute is absent, and the top-level REFERENCE_PID then
		// holds null.
		String referecePID = multiValuedAttsForCaching != null ? (String) multiValuedAttsForCaching.get("isInstanceOf") : null;
		Map<String, Object> cacheMap = new HashMap<>();
		cacheMap.put(IS_REF, false);
		cacheMap.put(REFERENCE_PID, referecePID);
		cacheMap.put(PHYSICALID, instancePID);
		cacheMap.put(NAV_BUS, instNavBus);

		setValues(instancePID, cacheMap);

		// now add additional stuff
		if (multiValuedAttsForCaching != null && multiValuedAttsForCaching.size() > 0)//contains the essential and User-configured atts
		{
			// As for references, a blank logical ID is read from the back end, here through the
			// instance reader.
			if (UIUtil.isNullOrEmpty((String) multiValuedAttsForCaching.get(LOGICAL_ID)))
				multiValuedAttsForCaching.put(LOGICAL_ID, AttributesUtilLWC.getInstAttributeValue_ByADK(_webServiceContext, instancePID, LOGICAL_ID));

			setInfo(instancePID, ATTRIBUTES, multiValuedAttsForCaching);//add the atts
		}
	}

	// setInfo String
	public void setInfo(String physicalid, String key, String value) throws Exception
	{
		// Each setInfo overload wraps one key and value in a single-entry map and merges it
		// through setValues, replacing any earlier value under that key.
		Map<String, Object> thisMap = new HashMap();
		thisMap.put(key, value);
		setValues(physicalid, thisMap);
	}

	// setInfo boolean
	public void setInfo(String physicalid, String key, boolean value)
	{
		Map<String, Object> thisMap = new HashMap();
		thisMap.put(key, value);
		setValues(physicalid, thisMap);
	}

	// setInfo Map
	public void setInfo(String physicalid, String key, Map<String, Object> value)
	{
		Map<String, Object> thisMap = new HashMap();
		// The map is stored by reference, not copied, so later changes to it are visible in the
		// cache.
		thisMap.put(key, (Map) value);
		setValues(physicalid, thisMap);
	}

	public void setInfo(String physicalid, String key, List<String> value)
	{
		Map<String, Object> thisMap = new HashMap();
		thisMap.put(key, value);
		setValues(physicalid, thisMap);
	}

	// currently supports only Ref Hits, not Inst Hits
	// consider merging this with setNewRefInfo method
	public void setRefExtraInfo(String referencePID)
	{
		// Adds PPR classification flags and the evolution-criteria flag to a reference's entry.
		// The type is read from the cached attributes, so setRefBasicInfo is expected to have run
		// first. refCache is read before getType and so reflects the entry as it stood at the
		// call.
		Map<String, Object> cacheMap = new HashMap<>();

		Map typeCache = (Map) _webServiceContext.getCustomData("PPRTypeCache");
		Map subTypeKindCache = (Map) _webServiceContext.getCustomData("PPRSubTypesKindCache");
		Map refCache = (Map) _webServiceContext.getCustomData(referencePID);

		String myType;
		// getType can reach getAttsNInfo, which on a miss calls setRefExtraInfo for the same PID.
		// The in-progress set makes that nested call return at once instead of recursing, and
		// finally clears the mark even if getType throws.
		if (!_refExtraInfoInProgress.add(referencePID))
			return;
		try
		{
			myType = getType(referencePID);
		}
		finally
		{
			_refExtraInfoInProgress.remove(referencePID);
		}

		boolean isProvide = false;
		boolean isTransform = false;
		boolean isFasten = false;
		boolean isMfgPart = false;
		boolean isRemoveMaterial = false;
		boolean isFastener = false;
		PPRTypes myPPRType = PPRTypes.Unknown;
		PPRSubTypeKind mySubTypeKind = PPRSubTypeKind.Unknown;
		try
		{
			// Types already classified on this context are read back from the shared maps. Only
			// the flag matching the stored kind is set, so at most one flag is true on this path.
			if (typeCache.containsKey(myType))
			{
				myPPRType = (PPRTypes) typeCache.get(myType);
				mySubTypeKind = (PPRSubTypeKind) subTypeKindCache.get(myType);
				if (mySubTypeKind == PPRSubTypeKind.Provide)
					isProvide = true;
				else if (mySubTypeKind == PPRSubTypeKind.Transform)
					isTransform = true;
				else if (mySubTypeKind == PPRSubTypeKind.Fasten)
					isFasten = true;
				else if (mySubTypeKind == PPRSubTypeKind.MfgPart)
					isMfgPart = true;
				else if (mySubTypeKind == PPRSubTypeKind.RemMaterial)
					isRemoveMaterial = true;
				else if (mySubTypeKind == PPRSubTypeKind.Fastener)
					isFastener = true;
			}

			else
			{
				// First classification of a type. Each TypesUtil check asks the back end, so
				// Process subtypes are tested in the order Provide, Fasten, ElementaryEndItem, and
				// the later tests are skipped once one matches.
				if (TypesUtil.isProcessReferenceType(_webServiceContext, myType)) // type is PPR
				{
					myPPRType = PPRTypes.Process;
					isProvide = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "Provide");
					if (!isProvide)
					{
						isFasten = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "Fasten");
						if (!isFasten)
						{
							isMfgPart = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "ElementaryEndItem");
							if (!isMfgPart)
							{
								// Both tests are evaluated. When a type belongs to both Transform
								// and RemoveMaterial, the later assignment wins: the kind becomes
								// RemMaterial while both flags stay true.
								isRemoveMaterial = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "RemoveMaterial");
								isTransform = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "Transform");
								if (isTransform)
									mySubTypeKind = PPRSubTypeKind.Transform;
								if (isRemoveMaterial)
									mySubTypeKind = PPRSubTypeKind.RemMaterial;
							}
							else
								mySubTypeKind = PPRSubTypeKind.MfgPart;
						}
						else
							mySubTypeKind = PPRSubTypeKind.Fasten;

					}
					else
						mySubTypeKind = PPRSubTypeKind.Provide;

				}
				else if (TypesUtil.isProductReferenceType(_webServiceContext, myType)) // type is PPR
				{
					myPPRType = PPRTypes.Product;
					isFastener = TypesUtil.isGivenTypeBelongingToTargetType(_webServiceContext, myType, "Fastener");
					if (isFastener)
						mySubTypeKind = PPRSubTypeKind.Fastener;
				}
				else if (TypesUtil.isResourceReferenceType(_webServiceContext, myType)) // type is PPR
				{
					myPPRType = PPRTypes.Resource;
				}
				else if (TypesUtil.isSystemReferenceType(_webServiceContext, myType) || TypesUtil.isOperationReferenceType(_webServiceContext, myType)) // type is PPR
				{
					myPPRType = PPRTypes.System;
				}
				// The result is stored even when it stays Unknown, so a type that matches none of
				// the reference checks is not tested again on this context.
				typeCache.put(myType, myPPRType);
				subTypeKindCache.put(myType, mySubTypeKind);

			}

			// Only Process and Product write flags; Resource, System and Unknown add nothing here.
			// The presence test on isFasten or isFastener keeps earlier values, so a second call
			// for the same reference never changes its classification.
			switch (myPPRType)
			{
			case Process:
				if (!refCache.containsKey("isFasten")) // add to cache only if not already present - no override
				{
					cacheMap.put("isProvide", isProvide);
					cacheMap.put("isTransform", isTransform);
					cacheMap.put("isFasten", isFasten);
					cacheMap.put("isMfgPart", isMfgPart);
					cacheMap.put("isRemoveMaterial", isRemoveMaterial);
					cacheMap.put("PPRTYPE", myPPRType.name());
					cacheMap.put("PPRSubTypeKind", mySubTypeKind);
				}
				break;
			case Product:
				if (!refCache.containsKey("isFastener"))
				{
					cacheMap.put("isFastener", isFastener);
					cacheMap.put("PPRTYPE", myPPRType.name());
					cacheMap.put("PPRSubTypeKind", mySubTypeKind);
				}
				break;
			}

			boolean isConfigured = false;
			boolean isconfiguredWithEvolCriteria = false;
			boolean isconfiguredWithVarntCriteria = false;

			if (refCache != null)
			{
				if (refCache.containsKey("isConfigured"))
					isConfigured = true;
				if (refCache.containsKey("isConfiguredWithEvolCriteria"))
					isconfiguredWithEvolCriteria = true;
				if (refCache.containsKey("isConfiguredWithVarntCriteria"))
					isconfiguredWithVarntCriteria = true;
			}

			// The evolution-criteria flag is set once per Process reference and skipped if already
			// present. Provide, Transform, Fasten, MfgPart and RemoveMaterial references get false
			// without a back-end call. Any other Process reference is queried, and the call is
			// timed.
			if (myPPRType == PPRTypes.Process && !isconfiguredWithEvolCriteria)//meaning empty & not initialized
			{
				//calling the following only for 'Opern' and 'DynAsmbl' i.e. not(Prov || Trans || Fast || RemMat || Mfg)
				isconfiguredWithEvolCriteria = false;// always initialize
				if (!isProvide && !isTransform && !isFasten && !isMfgPart && !isRemoveMaterial)
				{
					long callStart = System.nanoTime();
					isconfiguredWithEvolCriteria = ConfigurationNavUtil.isConfiguredWithEvolCriteria(_webServiceContext, referencePID);
					long callEnd = System.nanoTime();
					logContext.logTimeReqdForOperation("isConfiguredWithEvolCriteria for refPID " + referencePID + ", " + myType, callStart,
							callEnd);
				}
				cacheMap.put("isConfiguredWithEvolCriteria", isconfiguredWithEvolCriteria);
			}
			// All gathered flags go in one merge; an exception anywhere above leaves the entry as
			// it was.
			setValues(referencePID, cacheMap);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Expects newAttsCacheMap to hold its attribute values under attributesValue. Basic info runs
	 * before extra info because the extra step reads the type from the attributes just stored.
	 * ResultingProduct is added only when given.
	 */
	public void setNewRefInfo(String referencePID, INavBus refNavBus, Map<String, Object> newAttsCacheMap, Map<String, Object> resultingProduct)
	{
		Map<String, Object> attsValuesMap = (Map<String, Object>) newAttsCacheMap.get("attributesValue");
		setRefBasicInfo(referencePID, refNavBus, attsValuesMap);
		setRefExtraInfo(referencePID);
		if (resultingProduct != null)
			setInfo(referencePID, "ResultingProduct", resultingProduct);

	}

	/**
	 * Returns the isInstanceOf value, or null for a blank PID or an object without one. For an
	 * uncached PID the lookup triggers a back-end load.
	 */
	public String getToPID(String objectPID)
	{
		String toPID = null;

		if (UIUtil.isNotNullAndNotEmpty(objectPID))
		{
			String tempPID = getStringValue(objectPID, "isInstanceOf");
			if (UIUtil.isNotNullAndNotEmpty(tempPID))
				toPID = tempPID;
		}

		return toPID;
	}

	/**
	 * Same pattern, reading isAggregatedBy; an empty value becomes null.
	 */
	public String getFromPID(String objectPID)
	{
		String fromPID = null;

		if (UIUtil.isNotNullAndNotEmpty(objectPID))
		{
			String tempPID = getStringValue(objectPID, "isAggregatedBy");
			if (UIUtil.isNotNullAndNotEmpty(tempPID))
				fromPID = tempPID;

		}

		return fromPID;
	}

	/**
	 * An instance resolves through isInstanceOf. Otherwise the cached physicalid must equal the
	 * argument ignoring case, as setRefBasicInfo stores it for references, and the argument's
	 * cached PID is returned. All other cases give null.
	 */
	public String getRefPID(String instanceOrReferencePID)
	{
		String refPID = null;

		if (UIUtil.isNotNullAndNotEmpty(instanceOrReferencePID))
		{
			String tempPID = getStringValue(instanceOrReferencePID, "isInstanceOf");
			if (UIUtil.isNotNullAndNotEmpty(tempPID))
				refPID = tempPID;
			else
			{
				tempPID = getStringValue(instanceOrReferencePID, "physicalid");
				if (UIUtil.isNotNullAndNotEmpty(tempPID) && instanceOrReferencePID.equalsIgnoreCase(tempPID))
					refPID = tempPID;
			}
		}

		return refPID;
	}

	public String getLID(String objectPID)
	{
		return getStringValue(objectPID, "logicalid");
	}

	/**
	 * Keeps the order and size of pids. Each uncached PID costs its own load, so the batch fill
	 * methods suit long lists better.
	 */
	public List<String> getLIDs(List<String> pids) throws Exception
	{
		List<String> lids = new ArrayList<>();
		for (String pid : pids)
			lids.add(getLID(pid));
		return lids;
	}

	/**
	 * Found in the attributes map, since no writer here puts type at the top level.
	 */
	public String getType(String objectPID)
	{
		return getStringValue(objectPID, "type");
	}

	/**
	 * Returns the nav bus stored by the basic-info setters, cast without a check.
	 */
	public INavBus getINavBus(String objectPID)
	{
		return (INavBus) getInfo(objectPID, "navBus");
	}

	/**
	 * Returns the cache map for a PID, loading it from the back end when the map is missing or has
	 * no attributes entry. A blank PID gives null. The load picks the reference or instance path
	 * from the PID's kind. On failure the exception is logged at debug level and whatever was read
	 * before is returned, possibly null.
	 */
	private Map<String, Object> getAttsNInfo(String objectPID)
	{
		//if null return null
		if (UIUtil.isNullOrEmpty(objectPID))
			return null;

		// Valset contains - physicalid, isRef, logicalid, type, others ...
		Map<String, Object> attsNInfo = (Map<String, Object>) _webServiceContext.getCustomData(objectPID);

		//check if there is info & if there are atts
		boolean isValid = false;
		// A map without attributes, such as one made only by setInfo calls, counts as a miss and
		// is reloaded.
		if (attsNInfo != null)
		{
			Map<String, Object> theAttributesMap = (Map<String, Object>) attsNInfo.get("attributes");
			if (theAttributesMap != null)
				isValid = true;
		}

		// if Map doesn't exist in the Cache-OR-the Map has empty atts
		// then populate only essential as well as configured-for-ENO-routine attributes
		if (attsNInfo == null || !isValid)
		{
			try
			{
				logContext.println("Start getAttsNInfo(" + objectPID + ")");
				INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
				IOxidService oxidService = IdentificationServicesProvider.getOxidService();
				Context context = _webServiceContext.getContext();
				Oxid objectOXId = oxidService.getOxidFromPid(context, objectPID);
				String type = "", refKind = "", title = "";
				Map<String, Object> theAttributesMap = new HashMap<>();
				BaseKind myKind = NavBusUtil.getKindFromPID(_webServiceContext, objectPID);
				// Business objects are loaded as references and connections as instances. Any
				// other kind loads nothing, and only the final re-read runs.
				if (myKind == BaseKind.businessobject)
				{
					INavBusObject objectNavBus = navBusProvider.createNavBusObject(context, objectOXId);
										
					//waiting for the CompletableFuture, to perform the rest of the business operation,
					//after its completion.
					theAttributesMap = _refAttributeNamesFuture
											.thenApply( (attNamesToPass) -> {
												// Runs once the attribute-name future completes.
												// get() blocks this thread until then and wraps
												// failures in an exception caught below.
												List<String> attNames = new ArrayList<>(attNamesToPass);
												Map<String, Map<String, String>> attsValueMap = AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, Arrays.asList(objectPID), attNames); 
												return JavaUtils.upcastMapValueToObject(attsValueMap.get(objectPID));
											} ).get();
					attsNInfo = theAttributesMap;
					
					// Basic info must precede extra info, which reads the type from these
					// attributes. When this load was itself started by setRefExtraInfo through
					// getType, the in-progress guard makes this call return at once.
					setRefBasicInfo(objectPID, objectNavBus, attsNInfo);
					setRefExtraInfo(objectPID);
					refKind = "Ref-";
					title = (String) theAttributesMap.get("V_Name");
					String rev = (String) theAttributesMap.get("revision");
					type = (String) theAttributesMap.get("type");
					// Title and type are only for the log line; V_Name Bracket and revision A give
					// "Bracket A ".
					title += " " + rev + " ";
				}
				else if (myKind == BaseKind.connection)
				{
					INavBusConnection navBusInst = navBusProvider.createNavBusConnection(context, objectOXId);

					List<String> instPIDs = Collections.singletonList(objectPID);
					List<INavBus> navBuses = Collections.singletonList(navBusInst);
					//waiting for the CompletableFuture, to perform the rest of the business operation,
					//after its completion.
					theAttributesMap =  _instAttributeNamesFuture
											.thenApply((nameToPass) -> {
													List<String> attNames = new ArrayList<>(nameToPass);
													return AttributesUtilLWC.getInstAttributeValues_ByADK(_webServiceContext, instPIDs, attNames);		})	
											.thenApply((instToAttsValuesMap) -> {
													// The single PID and connection are zipped into a
													// map so CommonUtils can augment the instance
													// attributes with reference information before they
													// are cached.
													Map<String, INavBusConnection> pidToInstMap = JavaUtils.zipToMap(instPIDs, navBuses, (nav) -> (INavBusConnection) nav);
													Map<String, Map<String, String>> updatedInstToAttsValuesMap = CommonUtils.augmentInstAttMapWithRefInfo(instToAttsValuesMap, pidToInstMap);
													return JavaUtils.upcastMapValueToObject(updatedInstToAttsValuesMap.get(objectPID)); })
											.get();
					
					attsNInfo = theAttributesMap;
					setInstBasicInfo(objectPID, navBusInst, attsNInfo);
					refKind = "Inst-";
					title = (String) theAttributesMap.get("PLM_ExternalID");
					type = (String) theAttributesMap.get("type");
				}
				
				// retrieve the attsNInfo to present in logs
				attsNInfo = (Map<String, Object>) _webServiceContext.getCustomData(objectPID);
				logContext.println("End getAttsNInfo(" + refKind + objectPID + "): " + type + ": " + title);
				logContext.printMapOnDebugLevelWithValue(title + " AttsCacheMap: ", attsNInfo);
			}

			catch (Exception e)
			{
				logContext.println("    Failed to fetch attributes, Exception caught: " + e.getMessage(), XLogger.Level.DEBUG);
			}

		}
		return attsNInfo;
	}

	/**
	 * Looks up a key at the top level first, then inside attributes; isFasten is found at the top,
	 * V_Name in attributes. A top-level key holding null still wins and returns null.
	 */
	private Object getValue(String refPID, String key)
	{
		Object retVal = null;
		Map<String, Object> attsNInfo = getAttsNInfo(refPID);
		if (attsNInfo != null)
		{
			if (attsNInfo.containsKey(key))
				retVal = attsNInfo.get(key);
			else
			{
				Map<String, Object> atts = (Map<String, Object>) attsNInfo.get("attributes");
				if (atts != null)
					retVal = atts.get(key);
			}
		}
		return retVal;
	}
	
	/**
	 * Logs each lookup at debug level; the value is cast, not converted.
	 */
	private String getStringValue(String objectPID, String key)
	{
		String value = (String)getValue(objectPID, key);
		logContext.printlnDebug(String.format("getStringValue(%s, %s) returned '%s'", objectPID, key, value));
		return value;
	}

	/**
	 * A missing key or entry yields false; a present value must be a Boolean, as the flag setters
	 * store.
	 */
	public boolean getBooleanValue(String objectPID, String key)
	{
		boolean retVal = false;

		Object tempVal = getValue(objectPID, key);
		if (tempVal != null)
			retVal = (boolean) tempVal;
		logContext.printlnDebug(String.format("getBooleanValue(%s, %s) returns with value: " + retVal, objectPID, key));
		return retVal;
	}

	/**
	 * The flag getters read values written by setRefExtraInfo. An uncached reference is loaded,
	 * and so classified, on first access.
	 */
	public boolean isFasten(String objectPID)
	{
		return getBooleanValue(objectPID, "isFasten");
	}

	public boolean isMfgPart(String objectPID)
	{
		return getBooleanValue(objectPID, "isMfgPart");
	}

	public boolean isRemoveMaterial(String objectPID)
	{
		return getBooleanValue(objectPID, "isRemoveMaterial");
	}

	public boolean isProvide(String objectPID)
	{
		return getBooleanValue(objectPID, "isProvide");
	}

	//MacroProcess or Resource
	public boolean isConfigured(String objectPID)
	{
		// No writer in this class sets isConfigured, isConfiguredWithAnyCriteria or
		// isConfiguredWithVarntCriteria, so these return false unless such keys are stored by
		// other callers.
		return getBooleanValue(objectPID, "isConfigured");
	}

	public boolean isConfiguredWithAnyCriteria(String objectPID)
	{
		return getBooleanValue(objectPID, "isConfiguredWithAnyCriteria");
	}

	public boolean isConfiguredWithEvolCriteria(String objectPID)
	{
		return getBooleanValue(objectPID, "isConfiguredWithEvolCriteria");
	}

	public boolean isConfiguredWithVariantCriteria(String objectPID)
	{
		return getBooleanValue(objectPID, "isConfiguredWithVarntCriteria");
	}

	public boolean isFastener(String objectPID)
	{
		return getBooleanValue(objectPID, "isFastener");
	}

	public String getAttributeValue(String objectPID, String key)
	{
		return getStringValue(objectPID, key);
	}

	/**
	 * A blank PID gives an empty string. Otherwise V_Name and revision are joined by a space, and
	 * a missing attribute appears as null by string concatenation.
	 */
	public String getRefTitleWithRevision(String referencePID)
	{
		if(UIUtil.isNullOrEmpty(referencePID))
			return "";

		return getStringValue(referencePID, "V_Name") + " " + getStringValue(referencePID, "revision");
	}

	/**
	 * Builds, for example, "Bracket A (Bracket.1)" from the reference's name and revision and the
	 * instance title. A blank instance id gives empty parentheses.
	 */
	public String getRefTitleWithRevNInstTitle(String refid, String instid)
	{
		if(UIUtil.isNullOrEmpty(refid))
			return "";

		return getStringValue(refid, "V_Name") + " " + getStringValue(refid, "revision") + " (" + getInstanceTitle(instid) +")";
	}

	private String getInstanceTitle(String instid)
	{
		if(UIUtil.isNullOrEmpty(instid))
			return "";

		// Instance ids may be comma-separated paths; only the last segment is used, so "a,b,c"
		// reads the title of c.
		String[] obidParts = instid.split(",");
		instid = obidParts[obidParts.length - 1];

		return getStringValue(instid, "PLM_ExternalID");
	}

	/**
	 * Joins the titles in list order with the delimiter between them: two ids with ";" give
	 * "t1;t2", and an empty list gives an empty string.
	 */
	public String getRefNInstTitlesAsAString(List<String> instIds, String delimeter) throws Exception
	{
		StringBuilder names = new StringBuilder();
		if (instIds.size() > 0)
		{
			names.append(getInstTitleWithRefTitleNRev(instIds.get(0)));
			for (int i = 1; i < instIds.size(); i++)
				names.append(delimeter).append(getInstTitleWithRefTitleNRev(instIds.get(i)));
		}
		return names.toString();
	}

	/**
	 * Reduces a path to its last instance, resolves its reference through getRefPID and formats
	 * both. If no reference is found, the result is empty.
	 */
	public String getInstTitleWithRefTitleNRev(String instid)
	{
		if(UIUtil.isNullOrEmpty(instid))
			return "";

		String refID = null;
		String[] obidParts = instid.split(",");
		instid = obidParts[obidParts.length - 1];
		refID = getRefPID(instid);

		return getRefTitleWithRevNInstTitle(refID, instid);
	}

	/**
	 * Method to get the essential-&-configured attributes, from cache.
	 * 
	 * @param instOrRefPID String
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getEssentialNConfiguredAttributes(String instOrRefPID)
	{
		// Returns the stored attributes map itself, loading the PID first if needed; null when
		// loading fails.
		Map<String, Object> attrMap = (Map<String, Object>)getValue(instOrRefPID, "attributes");
		
		return attrMap;
	}

	public Object getInfo(String objectPID, String key)
	{
		// Generic lookup used for non-string values such as the nav bus.
		Object value = getValue(objectPID, key);
		logContext.printlnDebug(String.format("getInfo(%s, %s) returned '%s'", objectPID, key, value));
		return value;
	}

	/**
	 * Provided as an optimization to pre-pop the cache with all hit-data\attributes,
	 * to save redundant calls to BE on individual PIDs
	 * @param refPIDs
	 * @param refNavBuses
	 */
	public void fillCacheWithRefInfoNAtts(List<String> refPIDs, List<INavBus> refNavBuses)
	{
		// PIDs and nav buses are paired by index, so both lists must be non-empty and of equal
		// size, or nothing is done.
		if (refPIDs == null || refPIDs.isEmpty() || refNavBuses == null || refNavBuses.isEmpty() || refPIDs.size() != refNavBuses.size())
			return;

		logContext.println(String.format("Entering fillCacheWithRefInfoNAtts(%d refs): ", refPIDs.size()) + refPIDs, XLogger.Level.DEBUG);

		Map<String, INavBus> refsToNavBusMap = JavaUtils.zipToMap(refPIDs, refNavBuses, (nav) -> nav);

		//joining the CompletableFuture, to perform the rest of the business operation,
		//after its completion.
		Map<String, Map<String, String>> refToAttsValuesMap = _refAttributeNamesFuture
																	.thenApply(attNamesToPass -> {
																		// join blocks until the name future and the batch
																		// read finish, and rethrows failures unchecked to
																		// the caller.
																		List<String> attNames = new ArrayList<>(attNamesToPass);
																		return AttributesUtilLWC.getRefAttributeValues_ByADK(_webServiceContext, refPIDs, attNames);
																	})
																	.join();
		// Only PIDs present in the batch result are stored. Each gets basic info and then extra
		// info, so classification reads attributes already cached.
		for(Entry<String, Map<String, String>> refToAttsValuesEntry : refToAttsValuesMap.entrySet())
		{
			String refPID = refToAttsValuesEntry.getKey();
			Map<String, Object> attsValueMap = JavaUtils.upcastMapValueToObject(refToAttsValuesEntry.getValue());		
			setRefBasicInfo(refPID, refsToNavBusMap.get(refPID), attsValueMap);
			setRefExtraInfo(refPID);
		}

		logContext.println("Leaving fillCacheWithRefInfoNAtts()");
	}

	/**
	 * Provided as an optimization to pre-pop the cache with all hit-data\attributes,
	 * to save redundant calls to BE on individual PIDs
	 * @param instPIDs
	 * @param instNavBuses
	 */
	public void fillCacheWithInstInfoNAtts(List<String> instPIDs, List<INavBus> instNavBuses)
	{
		if (instPIDs == null || instPIDs.isEmpty() || instNavBuses == null || instNavBuses.isEmpty() || instPIDs.size() != instNavBuses.size())
			return;

		logContext.println(String.format("Entering fillCacheWithInstInfoNAtts(%d insts): ", instPIDs.size()) + instPIDs, XLogger.Level.DEBUG);
		
		// Casts every nav bus to INavBusConnection, so the list must hold connections; the same
		// map feeds the reference-info augmentation.
		Map<String, INavBusConnection> instsToNavBuses = JavaUtils.zipToMap(instPIDs, instNavBuses, (nav) -> (INavBusConnection) nav);
		
		//joining the CompletableFuture, to perform the rest of the business operation,
		//after its completion.
		Map<String, Map<String, String>> instToAttsValuesMap = _instAttributeNamesFuture
																	.thenApply(attNamesToPass -> {
																		List<String> attNames = new ArrayList<>(attNamesToPass);
																		Map<String, Map<String, String>> basicInstToAttsValuesMap = AttributesUtilLWC.getInstAttributeValues_ByADK(_webServiceContext, instPIDs, attNames);
																		return CommonUtils.augmentInstAttMapWithRefInfo(basicInstToAttsValuesMap, instsToNavBuses);
																	})
																	.join();
		
		// Only instances present in the augmented result are stored; no extra-info step runs for
		// instances.
		for(Entry<String, Map<String, String>> instToAttsValuesEntry : instToAttsValuesMap.entrySet())
		{
			String instPID = instToAttsValuesEntry.getKey();
			Map<String, Object> attsValueMap = JavaUtils.upcastMapValueToObject(instToAttsValuesEntry.getValue());		
			setInstBasicInfo(instPID, instsToNavBuses.get(instPID), attsValueMap);
		}

		logContext.println("Leaving fillCacheWithInstInfoNAtts()");
	}

	/**
	 * Provided as an optimization to pre-pop the cache with all hit-data\attributes,
	 * to save redundant calls to BE on individual PIDs
	 * @param objPIDs
	 */
	public void fillCustomCacheWithInstNRefInfo(Set<String> objPIDs)
	{
		// Treats each PID as an instance. Uncached instances are queued with a newly built
		// connection, and each instance's reference is queued unless already cached. An entry
		// counts as cached only with an attributes map, and the check goes through getAttsNInfo,
		// so an entry without attributes is loaded on the spot.
		if (objPIDs == null)
			return;

		List<String> instPIDs = new ArrayList<>();
		List<INavBus> instNavBuses = new ArrayList<>();
		List<String> refPIDs = new ArrayList<>();
		List<INavBus> refNavBuses = new ArrayList<>();

		for (String instPID : objPIDs)// instances only
		{
			try
			{
				INavBusObject nu = null;
				INavBusConnection instNu = null;

				// if already contains Inst info in cache
				// then no need to fire query
				if (_webServiceContext.customDataContainsKey(instPID) && getEssentialNConfiguredAttributes(instPID) != null)
				{
					instNu = (INavBusConnection) getINavBus(instPID);
				}
				else
				{
					instNu = NavBusUtil.getNavBusConnectionFromPID(_webServiceContext, instPID);
					instPIDs.add(instPID);
					instNavBuses.add(instNu);
				}

				// since we are at 'instPID', we 
				// shall also process refPID
				nu = instNu.getTo();
				// The reference is reached through the connection's getTo side, for cached and new
				// instances alike.
				String refPID = NavBusUtil.getPIDFromNavBus(nu);

				// if already contains Ref info in cache
				// then no need to fire query
				if (_webServiceContext.customDataContainsKey(refPID) && getEssentialNConfiguredAttributes(refPID) != null)
				{
					continue;
				}

				refNavBuses.add(nu);
				refPIDs.add(refPID);
			}
			catch (Exception e)
			{
				// ignored, the PID is skipped
			}
		}

		//process refPIDs here
		logContext.printlnDebug("Filling the cache with RefInfo...");
		// References are filled before instances. Both batch methods return at once on empty
		// lists, so a fully cached set makes no batch call.
		fillCacheWithRefInfoNAtts(refPIDs, refNavBuses);

		//process instPIDs here
		logContext.printlnDebug("Filling the cache with InstInfo...");
		fillCacheWithInstInfoNAtts(instPIDs, instNavBuses);

	}
}
