/*
 * Creates, proxies, revises, branches, deletes and duplicates PLM references for the REST layer.
 * The single-item entry points (createRef, createRefWithoutBLCall, getProxy) drop any prefix up to
 * the first slash from the type and check licences for resource types. They then call an *Internal
 * method that resolves the type in the dictionary, mapping a Worker or Resource interface onto a
 * primary type, and on success commit, encode the object's attributes as JSON and close the
 * session in a finally block. createItems batches many items: it strips ownership keys, may reset
 * the context role, creates one factory call per distinct type through createRefBulkInternal,
 * restores input order, applies ownership and commits. Structure duplication is instance-bound:
 * duplicateStructure fills expansion and attribute caches held in fields, which
 * recursiveStructureDuplicate then reads.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.resource.services.ResourceServicesProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.rest.service.lifecycle.ReviseResource;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.ProcessManagementItf.services.ProcessServicesProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

/**
 * Static methods hold no state of their own; the instance methods share the revise helper built in
 * the constructor and the duplication caches below, which duplicateStructure replaces for each
 * root and recursiveStructureDuplicate reads, so all calls on one instance see the same fields.
 */
public class ReferenceAuthUtilLWC {

	/**
	 * Keys of the ownership map built by prepareOrganisationAndProjectInput and read by
	 * createItems and updateOrganisationAndProjectOnItems; ORGANIZATION also forms the input key
	 * "BusinessType.organization".
	 */
	public static final String ORGANIZATION = "organization";
	public static final String PROJECT = "project";
	public static final String RC = "rc";
	/**
	 * Key under which splitInputAccordingTypes stores, per type, the list of input positions that
	 * recreateOrderOfItems later uses to put created objects back in order.
	 */
	public static final String SEQUENCE = "sequence";
	/**
	 * Prefix of the input attribute keys "BusinessType.current", "BusinessType.project" and
	 * "BusinessType.organization", which prepareOrganisationAndProjectInput removes from the
	 * attributes before creation.
	 */
	public static final String BUSINESSTYPE = "BusinessType";

	/**
	 * Marker value for attributes the cache could not fill; createDuplicateRef and
	 * recursiveStructureDuplicate drop every entry whose value equals it before creating anything.
	 */
	private static final String NULLStr = "NULL";
	private ReviseResource _reviseResourceObj = null;
	private static final char _slash = '/';
	/**
	 * Expansion of the current source structure, rebuilt for each root in duplicateStructure and
	 * queried for child instance PIDs during the recursion.
	 */
	private MfgNPrdExpCache_BIModeUpdate _mfgNPrdExpandCache = null;
	private CustomCache _customCache = null;
	/**
	 * Maps a source child reference PID to the PID of its duplicate; it is reset for each root, so
	 * a reference used several times under one root is duplicated once and then inserted again.
	 */
	private Map<String, String> _cacheOfSourceReusedChildRefPID = null;


	public ReferenceAuthUtilLWC() {
		_reviseResourceObj = new ReviseResource();
	}

	/**
	 * On success answers 201 with the new object's attributes as JSON and a location built from
	 * its PID. A WebApplicationException yields its own response, any other exception the response
	 * built by ExceptionUtil.printException, and the session is closed on every path.
	 */
	public static Response createRef(WebServiceContext iContext, String iType, Map<String, Object> iAttributes) {
		iContext.getLogContext().println("Entering createRefLWC ...");

		Response res = null;

		// iType could be "PLMXX/DELLmiOperation", so if there's a /, extract the second part
		int lieOfSlash = iType.indexOf(_slash);
		// indexOf finds the first slash, so "a/b/c" becomes "b/c", while a type without a slash
		// passes through unchanged.
		String refTypeStr = (lieOfSlash >= 0) ? iType.substring(lieOfSlash + 1) : iType;

		try {
			// Only resource reference types need the facet licence check; other types go straight
			// to creation.
			if (TypesUtil.isResourceReferenceType(iContext, refTypeStr))
			{
				// Check the licenses to make sure the requested operation is allowed for give user(from context)
				AuthenticateUtilLWC.checkLicenses(iContext, PPRRestServiceConstants.MGA_FLRFacet_licensesSet);
			}

			INavBusObject ref = createRefInternal(iContext, refTypeStr, iAttributes);

			// Commit and encoding happen only when an object came back; a null result takes the
			// 500 error branch instead.
			if (null != ref) {
				// Automatically commit the context
				AuthenticateUtilLWC.commitContext(iContext);

				// Encode type, physicalid and attributes in the response
				Map<String, Object> attr = AttributesUtilLWC.getAttributesByINavBus(iContext, ref, null);

				// Transform the result to a Json string response
				String attrStr = JsonUtil.convertToJsonString(attr);

				iContext.getLogContext().println(attrStr);

				// The PID for the Location header is read from the nested "attributesValue" map
				// produced by getAttributesByINavBus, not from the top level of attr.
				Map<String, String> attributes = (Map<String, String>) attr.get("attributesValue");
				URI baseURI = iContext.getURI(attributes.get("PID"));
				res = Response.created(baseURI).entity(attrStr).build(); // 201
			}
			else
			{
				ExceptionUtil.ThrowWebApplicationException(iContext, 500, "The new reference cannot be created");
			}

		} catch (WebApplicationException e1) {
			res = e1.getResponse();
		} catch (Exception e2) {
			res = ExceptionUtil.printException(e2, iContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(iContext);
		}

		return res;
	}

	/**
	 * Creates a new business object of the specified type with the attributes specified in the iAttributes Map
	 *
	 * @param iContext
	 * @param iType
	 * @param iAttributes
	 * @return the created object
	 * @throws Exception
	 */
	public static INavBusObject createRefInternal(WebServiceContext iContext, String iType, Map<String, Object> iAttributes) throws Exception {
		// Resolves the type, prepares attributes and extensions, creates one object through the
		// business-object factory and finalizes it; returns null when the factory is missing or
		// returns nothing.
		INavBusObject ref = null;

		LogContext logContext = iContext.getLogContext();
		Context context = iContext.getContext();

		// Instantiate required factory interfaces
		IMdBusinessObjectFactory objFactory = AuthoringServicesProvider.getBusinessObjectFactory();
		IPLMDictionaryPublicItf oDictionary = new IPLMDictionaryPublicFactory().getDictionary();

		String dimTypeKey = "DELFmiMagnitudeExt.V_DimensionType";

		//DimensionType
		if(iAttributes.containsKey(dimTypeKey))
		{
			// The dimension type arrives as a string and is replaced in the caller's own map by
			// the enum constant, so later reads of iAttributes see the enum. Enum.valueOf needs
			// the exact constant name, case included; a misspelt name or a null value throws,
			// which leads to the "InvalidDimensionType" error.
			String dimTypeStr = (String) iAttributes.get(dimTypeKey);
			IMBOMExtensionMngt.DELDimensionType dimTypeEnum = null;
			try{
				dimTypeEnum = IMBOMExtensionMngt.DELDimensionType.valueOf(dimTypeStr);
				iAttributes.put(dimTypeKey, dimTypeEnum);
			}
			catch (Exception exp)
			{
				ExceptionUtil.ThrowWebApplicationException(iContext, "InvalidDimensionType", new String[] {dimTypeStr});
			}
		}

		// The name is first tried as a primary type (class). Only when that fails is it tried as
		// an interface: a Worker interface is then created on primary type ErgoHuman, a Resource
		// interface on VPMReference, with the interface passed as the secondary type. An interface
		// of neither kind keeps its own name, so the second class lookup repeats the first one.
		IPLMDictionaryPublicClassItf pTypeDic = oDictionary.getClass(context, iType);
		IPLMDictionaryPublicInterfaceItf sTypeDic = null;
		String secondaryTypeStr = null;
		List<String> extensionsList = null;
		List<String> extensionsListName = new ArrayList<String>();

		logContext.println("Entering createRefInternal, iType: " + iType);
		logContext.printMapOnDebugLevel("createRefInternal, iAttributes", iAttributes);

		//3DMI Mode check
		String isDELMI3DMode = (String) iContext.getCustomData("oneDelmiaAggregationMode");
		// Missing custom data means 3DMI mode is on; a present value turns it on only when it
		// reads "true", ignoring case, as Boolean.parseBoolean decides, so "yes" or "1" turn it
		// off.
		boolean is3DMIMode = isDELMI3DMode != null ? Boolean.parseBoolean(isDELMI3DMode) : true;

		logContext.println("3DMI Mode: " + is3DMIMode, Level.DEBUG);

		// Is p1type valid?
		if (null == pTypeDic) {
			// No primary type: Let's see if this is a secondary type
			sTypeDic = oDictionary.getInterface(context, iType);

			if (null != sTypeDic)
			{
				secondaryTypeStr = sTypeDic.getName();

				logContext.println("createRefInternal, secondaryTypeStr: " + secondaryTypeStr, Level.DEBUG);

				// secondary type guessed => secondaryType = iType
				if (sTypeDic.isKindOf(context, "Worker"))
				{
					// if this is a "Worker", primary type 'ErgoHuman' is expected
					iType = "ErgoHuman";
				}
				else if (sTypeDic.isKindOf(context, "Resource")) {
					iType = "VPMReference";
				}

				pTypeDic = oDictionary.getClass(context, iType);

				if (null == pTypeDic) {
					ExceptionUtil.ThrowWebApplicationException(iContext, 401, "unknown type: " + iType);
				}
				logContext.println("createRefInternal, mod. primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
			} else {
				logContext.println("createRefInternal, no secondary type");
			}
		} else {
			logContext.println("createRefInternal, initial primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
		}

		// The attributes are copied into a Hashtable, and the interface information is pulled out
		// of that table into lists kept under "interface" and "name", which the code below treats
		// as aligned by index.
		Hashtable attributesHt = EntityAuthUtilLWC.getHashtableFromMap(iContext, iAttributes);
		Map<String, List<String>> extensionsMap = AttributesUtilLWC.extractInterfacesFromAttributeMap(iContext, attributesHt);

		if (extensionsMap != null) {
			// Extensions list
			if (extensionsMap.containsKey("interface")) {
				if (null == extensionsList) {
					extensionsList = new ArrayList<String>();
				}
				extensionsList = extensionsMap.get("interface");
			}

			// Extensions List name
			if (extensionsMap.containsKey("name")) {
				if (null == extensionsList) {
					extensionsListName = new ArrayList<String>();
				}
				extensionsListName = extensionsMap.get("name");
			}

			if (sTypeDic != null) {
				// We should remove, if it was the case, the interface corresponding to our secondary type
				// otherwise, it will not find the type because it will have more than 1 instance (1 for interface, 1 for the type)
				int extensionIndex = extensionsListName.indexOf(secondaryTypeStr);
				// Removing the same index from both lists keeps them aligned; the size check on
				// extensionsList stops an index that exists only in the name list.
				if (extensionIndex != -1 && (extensionIndex < extensionsList.size())) {
					extensionsList.remove(extensionIndex);
					extensionsListName.remove(extensionIndex);
				}
			}
		}
		
		// A single attribute table is passed, and only the first object the factory returns is
		// used as the new reference.
		List<Hashtable<String, String>> attributesList = new ArrayList<Hashtable<String, String>>(1);
		attributesList.add(attributesHt);

		if (null != objFactory) {
			if (logContext.isDebug()) {
				if (extensionsListName != null) {
					logContext.println("createRefInternal, extensionsListName, size: " + extensionsListName.size(), Level.DEBUG);
				}

				if (extensionsList != null) {
					logContext.println("createRefInternal, extensionsList , size: " + extensionsList.size(), Level.DEBUG);

					for (String elt : extensionsListName) {
						logContext.println("createRefInternal, extensionsListName: " + elt, Level.DEBUG);
					}
				}
				logContext.println("Before objFactory.newBusinessObjectsFromType", Level.DEBUG);
			}

			List<INavBusObject> bos = objFactory.newBusinessObjectsFromType(context, null, pTypeDic, sTypeDic, extensionsList, null, attributesList, null);

			logContext.println("After objFactory.newBusinessObjectsFromType", Level.DEBUG);

			if (!bos.isEmpty()) {
				ref = bos.get(0);
				
				// Finalization runs only on a non-empty result; an empty list leaves ref null,
				// which createRef turns into its 500 error.
				finalizeCreatedObject(iContext, ref, pTypeDic, is3DMIMode);
			}
		}
		return ref;
	}

	/**
	 * Same flow, licence check, response codes and session handling as createRef, but creation
	 * goes through createRefWithoutBLCallInternal.
	 */
	public static Response createRefWithoutBLCall(WebServiceContext iContext, String iType, Map<String, Object> iAttributes) {
		iContext.getLogContext().println("Entering createRefWithoutBLCallLWC ...");

		Response res = null;

		// iType could be "PLMXX/DELLmiOperation", so if there's a /, extract the second part
		int lieOfSlash = iType.indexOf(_slash);
		String refTypeStr = (lieOfSlash >= 0) ? iType.substring(lieOfSlash + 1) : iType;
		try {

			if (TypesUtil.isResourceReferenceType(iContext, refTypeStr))
			{
				// Check the licenses to make sure the requested operation is allowed for give user(from context)
				AuthenticateUtilLWC.checkLicenses(iContext, PPRRestServiceConstants.MGA_FLRFacet_licensesSet);
			}

			INavBusObject ref = createRefWithoutBLCallInternal(iContext, refTypeStr, iAttributes);

			if (null != ref) {
				// Automatically commit the context
				AuthenticateUtilLWC.commitContext(iContext);

				// Encode type, physicalid and attributes in the response
				Map<String, Object> attr = AttributesUtilLWC.getAttributesByINavBus(iContext, ref, null);

				// Transform the result to a Json string response
				String attrStr = JsonUtil.convertToJsonString(attr);

				iContext.getLogContext().println(attrStr);

				@SuppressWarnings("unchecked")
				Map<String, String> attributes = (Map<String, String>) attr.get("attributesValue");
				URI baseURI = iContext.getURI(attributes.get("PID"));
				res = Response.created(baseURI).entity(attrStr).build(); // 201
			}
			else {
				ExceptionUtil.ThrowWebApplicationException(iContext, 500, "The new reference cannot be created");
			}
		} catch (WebApplicationException e1) {
			res = e1.getResponse();
		} catch (Exception e2) {
			res = ExceptionUtil.printException(e2, iContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(iContext);
		}

		return res;
	}

	/**
	 * Differs from createRefInternal only in the factory call,
	 * newBusinessObjectsFromTypeWithoutInitializationBLInvokation, and in logging a
	 * CommonWebException from it and passing on its root cause. Type resolution, dimension-type
	 * conversion and extension handling are copies of createRefInternal and must be changed
	 * together with it.
	 */
	public static INavBusObject createRefWithoutBLCallInternal(WebServiceContext iContext, String iType, Map<String, Object> iAttributes) throws Exception {
		INavBusObject ref = null;
		LogContext logContext = iContext.getLogContext();
		Context context = iContext.getContext();

		// Instantiate required factory interfaces
		IMdBusinessObjectFactory objFactory = AuthoringServicesProvider.getBusinessObjectFactory();
		IPLMDictionaryPublicItf oDictionary = new IPLMDictionaryPublicFactory().getDictionary();

		String dimTypeKey = "DELFmiMagnitudeExt.V_DimensionType";

		//DimensionType
		if(iAttributes.containsKey(dimTypeKey))
		{
			String dimTypeStr = (String) iAttributes.get(dimTypeKey);
			IMBOMExtensionMngt.DELDimensionType dimTypeEnum = null;
			try{
				dimTypeEnum = IMBOMExtensionMngt.DELDimensionType.valueOf(dimTypeStr);
				iAttributes.put(dimTypeKey, dimTypeEnum);
			}
			catch (Exception exp)
			{
				ExceptionUtil.ThrowWebApplicationException(iContext, "InvalidDimensionType", new String[] {dimTypeStr});
			}
		}

		IPLMDictionaryPublicClassItf pTypeDic = oDictionary.getClass(context, iType);
		IPLMDictionaryPublicInterfaceItf sTypeDic = null;
		String secondaryTypeStr = null;
		List<String> extensionsList = null;
		List<String> extensionsListName = new ArrayList<String>();

		logContext.println("Entering createRefWithoutBLCallInternal, iType: " + iType);
		logContext.printMapOnDebugLevel("createRefWithoutBLCallInternal, iAttributes", iAttributes);

		//3DMI Mode check
		String isDELMI3DMode = (String) iContext.getCustomData("oneDelmiaAggregationMode");
		boolean is3DMIMode = isDELMI3DMode != null ? Boolean.parseBoolean(isDELMI3DMode) : true;

		logContext.println("3DMI Mode: " + is3DMIMode, Level.DEBUG);

		// Is p1type valid?
		if (null == pTypeDic) {
			// No primary type: Let's see if this is a secondary type
			sTypeDic = oDictionary.getInterface(context, iType);

			if (null != sTypeDic)
			{
				secondaryTypeStr = sTypeDic.getName();

				logContext.println("createRefWithoutBLCallInternal, secondaryTypeStr: " + secondaryTypeStr, Level.DEBUG);

				// secondary type guessed => secondaryType = iType
				if (sTypeDic.isKindOf(context, "Worker"))
				{
					// if this is a "Worker", primary type 'ErgoHuman' is expected
					iType = "ErgoHuman";
				}
				else if (sTypeDic.isKindOf(context, "Resource")) {
					iType = "VPMReference";
				}

				pTypeDic = oDictionary.getClass(context, iType);

				if (null == pTypeDic) {
					ExceptionUtil.ThrowWebApplicationException(iContext, 401, "unknown type: " + iType);
				}
				logContext.println("createRefWithoutBLCallInternal, mod. primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
			} else {
				logContext.println("createRefWithoutBLCallInternal, no secondary type");
			}
		} else {
			logContext.println("createRefWithoutBLCallInternal, initial primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
		}

		Hashtable attributesHt = EntityAuthUtilLWC.getHashtableFromMap(iContext, iAttributes);
		Map<String, List<String>> extensionsMap = AttributesUtilLWC.extractInterfacesFromAttributeMap(iContext, attributesHt);

		if (extensionsMap != null) {
			// Extensions list
			if (extensionsMap.containsKey("interface")) {
				if (null == extensionsList) {
					extensionsList = new ArrayList<String>();
				}
				extensionsList = extensionsMap.get("interface");
			}

			// Extensions List name
			if (extensionsMap.containsKey("name")) {
				if (null == extensionsList) {
					extensionsListName = new ArrayList<String>();
				}
				extensionsListName = extensionsMap.get("name");
			}
			if (sTypeDic != null) {
				// We should remove, if it was the case, the interface corresponding to our secondary type
				// otherwise, it will not find the type because it will have more than 1 instance (1 for interface, 1 for the type)
				int extensionIndex = extensionsListName.indexOf(secondaryTypeStr);
				if (extensionIndex != -1 && (extensionIndex < extensionsList.size())) {
					extensionsList.remove(extensionIndex);
					extensionsListName.remove(extensionIndex);
				}
			}
		}

		if (null != objFactory) {
			List<INavBusObject> bos = null;

			if (logContext.isDebug()) {

				if (extensionsListName != null) {
					logContext.println("createRefWithoutBLCallInternal, extensionsListName, size: " + extensionsListName.size(), Level.DEBUG);
				}

				if (extensionsList != null) {
					logContext.println("createRefWithoutBLCallInternal, extensionsList , size: " + extensionsList.size(), Level.DEBUG);

					for (String elt : extensionsListName) {
						logContext.println("createRefWithoutBLCallInternal, extensionsListName: " + elt, Level.DEBUG);
					}
				}
				logContext.println("Before objFactory.newBusinessObjectsFromTypeWithoutInitializationBLInvokation ", Level.DEBUG);
			}

			List<Hashtable<String, String>> allListAttr = new ArrayList<Hashtable<String, String>>();
			allListAttr.add(attributesHt);

			try {
				bos = objFactory.newBusinessObjectsFromTypeWithoutInitializationBLInvokation(context, pTypeDic, sTypeDic, extensionsList, null, allListAttr, null);
			} catch (CommonWebException cwe) {
				ExceptionUtil.printException(cwe, logContext, "CommonWebException in ReferenceAuthUtilLWC.createRefWithoutBLCallInternal: newBusinessObjectsFromTypeWithoutInitializationBLInvokation");
				ExceptionUtil.ThrowExceptionWithRootCause(iContext, cwe);
			}

			logContext.println("After objFactory.createBusinessObjectsFromProxies ", Level.DEBUG);

			// The null check covers bos still being null after the catch block above.
			if (null != bos && !bos.isEmpty()) {
				ref = bos.get(0);
				finalizeCreatedObject(iContext, ref, pTypeDic, is3DMIMode);
			}
		}
		return ref;
	}
	
	/* 
	 * Common finalization code
	 */
	private static void finalizeCreatedObject(WebServiceContext iContext, INavBusObject ref, IPLMDictionaryPublicClassItf pTypeDic, boolean iIs3DMIMode) throws Exception
	{
		Context context = iContext.getContext();
		LogContext logContext = iContext.getLogContext();

		if (iIs3DMIMode)
		{
			boolean isHeaderOperation = false;
			boolean isGeneralOperation = false;
			boolean isSystem = false;

			// Check if reference is of type Header Operation,
			// if yes, set to Linear mode
			isHeaderOperation = pTypeDic.isKindOf(context, "DELLmiHeaderOperationReference");

			if (isHeaderOperation)
			{
				logContext.println("Reference type name is of Header Operation kind", Level.DEBUG);
			}
			else
			{
				isGeneralOperation = pTypeDic.isKindOf(context, "DELLmiGeneralOperationReference");
				if (isGeneralOperation)
				{
					logContext.println("Reference type name is of General Operation kind", Level.DEBUG);
				}
				else
				{
					isSystem = pTypeDic.isKindOf(context, "DELLmiPPRSystemReference");
					if (isSystem)
					{
						logContext.println("Reference type name is of System kind", Level.DEBUG);
					}
					else 
					{
						logContext.println("Reference type name is neither of Header Operation nor System kind", Level.DEBUG);
					}
				}
			}

			//Set to LINEAR
			if (isHeaderOperation || isGeneralOperation || isSystem)
			{
				logContext.println("createRefInternal, set LINEAR mode", Level.DEBUG);
				VPLMProcessAttributesAccess.setSequencingMode(context, ref, VPLMProcessAttributesAccess.SequenceMode.Linear);
			}

		}
	}

	/**
	 * Unlike createRef, a successful proxy is answered with 200 rather than 201 and carries no
	 * location; the commit, error responses and session closing follow createRef.
	 */
	public static Response getProxy(WebServiceContext iContext, String iType) {
		iContext.getLogContext().println("Entering getProxyLWC ...");

		Response res = null;

		// iType could be "PLMXX/DELLmiOperation", so if there's a /, extract the second part
		int lieOfSlash = iType.indexOf(_slash);
		String refTypeStr = (lieOfSlash >= 0) ? iType.substring(lieOfSlash + 1) : iType;

		try {

			if (TypesUtil.isResourceReferenceType(iContext, refTypeStr))
			{	
				// Check the licenses to make sure the requested operation is allowed for give user(from context)
				AuthenticateUtilLWC.checkLicenses(iContext, PPRRestServiceConstants.MGA_FLRFacet_licensesSet);
			}
		
			
			IMdProxy ref = getProxyInternal(iContext, refTypeStr);
			
			if (null != ref) {
				// Automatically commit the context
				AuthenticateUtilLWC.commitContext(iContext);
				// Encode type, physicalid and attributes in the response
				Map<String, Object> attr = AttributesUtilLWC.getAttributesByProxyInternal(iContext, ref, null, false);

				// Transform the result to a Json string response
				String attrStr = JsonUtil.convertToJsonString(attr);

				iContext.getLogContext().println(attrStr);

				res = Response.ok(attrStr).build();
			}
			else {
				ExceptionUtil.ThrowWebApplicationException(iContext, 500, "The new proxy cannot be created");
			}

		} catch (WebApplicationException e1) {
			res = e1.getResponse();
		} catch (Exception e2) {
			res = ExceptionUtil.printException(e2, iContext.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(iContext);
		}

		return res;
	}

	/**
	 * Resolves the type as createRefInternal does, but passes no extensions or attributes and asks
	 * the proxy factory for a count of 1; it returns the first proxy, or null when the factory is
	 * missing or returns none.
	 */
	public static IMdProxy getProxyInternal(WebServiceContext iContext, String iType) throws Exception {
		IMdProxy ref = null;
		LogContext logContext = iContext.getLogContext();
		Context context = iContext.getContext();

		// Instantiate required factory interfaces
		IMdProxyFactory proxyFactory = AuthoringServicesProvider.getProxyFactory();
		IPLMDictionaryPublicItf oDictionary = new IPLMDictionaryPublicFactory().getDictionary();

		IPLMDictionaryPublicClassItf pTypeDic = oDictionary.getClass(context, iType);
		IPLMDictionaryPublicInterfaceItf sTypeDic = null;
		Hashtable attributes = null;

		logContext.println("Entering getRefProxy, iType: " + iType);

		// Is p1type valid?
		if (null == pTypeDic) {
			// No primary type: Let's see if this is a secondary type
			sTypeDic = oDictionary.getInterface(context, iType);

			if (null != sTypeDic)
			{
				logContext.println("getRefProxy, secondaryTypeStr: " + sTypeDic.getName(), Level.DEBUG);

				// secondary type guessed => secondaryType = iType
				if (sTypeDic.isKindOf(context, "Worker"))
				{
					// if this is a "Worker", primary type 'ErgoHuman' is expected
					iType = "ErgoHuman";
				}
				else if (sTypeDic.isKindOf(context, "Resource")) {
					iType = "VPMReference";

				}

				pTypeDic = oDictionary.getClass(context, iType);

				if (null == pTypeDic) {
					ExceptionUtil.ThrowWebApplicationException(iContext, 401, "unknown type: " + iType);
				}
				logContext.println("getRefProxy, mod. primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
			} else {
				logContext.println("getRefProxy, no secondary type");
			}
		} else {
			logContext.println("getRefProxy, initial primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
		}

		if (null != proxyFactory) {
			List<IMdProxy> proxList = proxyFactory.createBusinessObjectsProxyFromType(context, null, pTypeDic, sTypeDic, null, null, null, 1, null);

			logContext.println("After proxyFactory.newBusinessObjectsFromType", Level.DEBUG);

			if (!proxList.isEmpty()) {
				ref = proxList.get(0);
			}
		}
		return ref;
	}

	/**
	 * Opens the business object by its id and reports whether the context user has modify access
	 * according to its access mask; the object itself is not changed.
	 */
	public static boolean checkIfWritable(WebServiceContext iContext, String iBusinessId) throws Exception {
		boolean writable = false;
		Context context = iContext.getContext();	
		BusinessObject bo = new BusinessObject(iBusinessId);

		bo.open(context);
		if (bo.getAccessMask(context).hasModifyAccess())
		{
			writable = true;
		}
		return writable;
	}

	/**
	 * Delegates to the ReviseResource helper built in the constructor; createMajorRevision records
	 * the returned string as the new PID.
	 */
	public String revise(WebServiceContext iContext, String iRefPhysicalId) throws Exception {
		Context context = iContext.getContext();

		String outputStr = _reviseResourceObj.revise(context, iRefPhysicalId);

		return outputStr;
	}

	/**
	 * The bulk result map is read by createMajorRevision under the key "bos", which maps each
	 * source PID to its new revision.
	 */
	public Map<String, Object> revise(WebServiceContext iContext, String[] iRefPhysicalIds) throws Exception {		
		Context context = iContext.getContext();

		Map<String, Object> output = _reviseResourceObj.revise(context, iRefPhysicalIds);

		return output;
	}

	/**
	 * Wraps a single revision as revisionType "major", revisedFrom the source PID and revisedTo
	 * the revise result.
	 */
	public Map<String, Object> createMajorRevision(WebServiceContext iContext, String iReferencePhysicalId) throws Exception {
		Map<String, Object> output = new HashMap<>();

		String revisedTo = revise(iContext, iReferencePhysicalId);
		output.put("revisionType", "major");
		output.put("revisedFrom", iReferencePhysicalId);
		output.put("revisedTo", revisedTo);

		return output;
	}

	/**
	 * Produces one entry per input PID, in input order; revisedTo is looked up by source PID in
	 * the "bos" map, so a PID missing there gets null.
	 */
	public List<Map<String, Object>> createMajorRevision(WebServiceContext iContext, String[] iReferencePhysicalIds) throws Exception {
		List<Map<String, Object>> output = new ArrayList<Map<String,Object>>();

		Map<String, Object> bos = revise(iContext, iReferencePhysicalIds);
		Map<String, String> physicalids = (Map<String, String>) bos.get("bos");

		for( String elt : iReferencePhysicalIds){
			Map<String, Object> value = new HashMap<>();
			value.put("revisionType", "major");
			value.put("revisedFrom", elt);
			value.put("revisedTo", physicalids.get(elt));
			output.add(value);
		}

		return output;
	}

	/**
	 * 
	 * Adapt the input map to the iType/iAttributes input of the reference factories
	 * @param inputList
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> createItems(WebServiceContext iContext, List<Object> inputList) throws WebApplicationException, Exception {
		// Each input item must carry "attributes" and "type". The item keys are trimmed, units are
		// translated, and ownership keys are taken out. Objects are then created in bulk and
		// ownership is applied to them. Finally the attributes are read, the context is committed,
		// and the shaped attributes are returned under "items".
		Map<String, Object> result = new HashMap<String, Object>();

		List<Map<String,Object>> liItemsToApply = new ArrayList<Map<String,Object>>();

		long t1 = 0,t2 = 0;

		LogContext logContext =iContext.getLogContext();


		logContext.println("Entering ReferenceAuthUtilLWC.createItems...");

		Context context = iContext.getContext();

		List<Map<String, Object>> listOfAttributes =  new ArrayList<Map<String, Object>>();
		List<String> listOfTypes =  new ArrayList<String>();

		// Counts items per "organization.project" pair; an item with only one of the two values is
		// not counted, which later blocks the role reset because the sum no longer equals the
		// number of items.
		Map<String, Integer> bulkCTX = new HashMap<String, Integer>();

		for (Map<String, Object> aItemToCreate:(List<Map<String,Object>>) (List) inputList)
		{
			String tyStr = "";
			Map attributesToCreate = null;

			// Attributes
			if(aItemToCreate.containsKey("attributes"))
			{
				attributesToCreate = (Map) aItemToCreate.get("attributes");

				// Suppress the spaces around keys (iterate over a copy, the map is modified)
				List<Entry<String,String>> aListOfEntries = new ArrayList<Entry<String,String>>(attributesToCreate.entrySet());
				// Example: key " V_Name " is stored again as "V_Name" and the spaced key is
				// removed. The put comes before the remove, so if "V_Name" already existed, its
				// value is overwritten by the spaced entry's value.
				for (Entry<String,String> entry : aListOfEntries){
					String key = entry.getKey();
					String trimmedStr = key.trim();
					if (!trimmedStr.equals(key))
					{
						attributesToCreate.put(trimmedStr, entry.getValue());
						attributesToCreate.remove(key);
					}
				}
				// Translate values from Label into Name
				AttributesUtilLWC.translateUnitsFromLabelToName(iContext, attributesToCreate);
			}
			else
			{
				ExceptionUtil.ThrowWebApplicationException(iContext, 401, "key:attributes is missing");
			}

			// Type
			if( aItemToCreate.containsKey("type")==true)
			{
				tyStr =  (String) aItemToCreate.get("type");
				// An item with an empty type is neither created nor counted, and no ownership map
				// is added for it.
				if ( tyStr.equals("")==false)
				{
					// aItemToCreate now points to the ownership map that
					// prepareOrganisationAndProjectInput took out of the attributes, and that map
					// is what liItemsToApply holds. The three lists grow together, so index i
					// refers to the same item in each.
					aItemToCreate =  prepareOrganisationAndProjectInput(iContext, attributesToCreate);

					// CTX Stuff
					if ( aItemToCreate.containsKey("organization")==true)
					{
						if ( aItemToCreate.containsKey("project")==true)
						{
							String aKey =  aItemToCreate.get("organization")+ "." +aItemToCreate.get("project");

							if (bulkCTX.containsKey(aKey))
							{
								int aValue = bulkCTX.get(aKey);
								bulkCTX.put(aKey, aValue + 1);
							}
							else
							{
								bulkCTX.put(aKey, 1);
							}
						}
					}

					listOfAttributes.add(attributesToCreate);
					listOfTypes.add(tyStr);
					liItemsToApply.add(aItemToCreate);
				}
			}
			else
			{
				ExceptionUtil.ThrowWebApplicationException(iContext, 401, "key:type is missing");
			}
		}

		// CTX Stuff - Apply the right SP if needed..
		String[] roles = context.getRole().split("\\.");

		// Split
		logContext.println("bulkCTX   ="+bulkCTX);

		int sum = 0;
		int MaxValue = 0;
		String MaxIndex = "";

		Set<Entry<String,Integer>> aSetOfEntries = bulkCTX.entrySet();
		for (Entry<String,Integer> entry:aSetOfEntries)
		{
			logContext.println("bulkCTX   ="+entry.getKey()+" = "+entry.getValue());
			sum += entry.getValue();

			// The comparison is strict, so on a tie the first pair met wins, and HashMap iteration
			// order is unspecified.
			if ( entry.getValue()  > MaxValue)
			{
				MaxValue = entry.getValue();
				MaxIndex = entry.getKey();
			}
		}
		logContext.println("bulkCTXsum        ="+sum);
		logContext.println("bulkCTXMaxValue   ="+MaxValue);
		logContext.println("bulkCTXMaxIndex   ="+MaxIndex);
		logContext.println("liItemsToApply.size() ="+liItemsToApply.size());

		// Example: role "ctx::R.O0.P0" with three items, two under O1.P1 and one under O2.P2,
		// gives sum 3, equal to 3 items, and MaxIndex "O1.P1", so the role becomes "ctx::R.O1.P1".
		// If one item lacked its project, sum would be 2 and the role would stay unchanged.
		if ( ( sum ==liItemsToApply.size() ) && (MaxIndex.equals("")==false) && (roles.length==3 ) && (roles[0].contains("ctx::")==true))
		{
			String resetRole = roles[0]+"."+MaxIndex;
			t1 = System.nanoTime();
			logContext.println("resetRole="+resetRole);
			// Apply the right SP  => switch the organization and project part of the role
			context.resetRole(resetRole);
			t2 = System.nanoTime();
		}

		t1 = System.nanoTime();

		// The created objects come back in item order, so position i matches liItemsToApply at
		// position i in the ownership step.
		List<INavBusObject> myListBo = createRefBulkInternal(iContext, listOfTypes, listOfAttributes);

		t2 = System.nanoTime();
		logContext.logTimeReqdForOperation("ReferenceAuthUtilLWC.createRefBulkInternal", t1, t2);

		t1 = System.nanoTime();

		// Update Organization/Collab Space (BI)
		updateOrganisationAndProjectOnItems(iContext, liItemsToApply, myListBo);
		t2 = System.nanoTime();
		logContext.logTimeReqdForOperation("ReferenceAuthUtilLWC.updateOrganisationAndProjectOnItems", t1, t2);


		t1 = System.nanoTime();

		List<Map<String, Object>> myListAttr = AttributesUtilLWC.getAttributesByINavBus_bulk( iContext, myListBo, null);
		t2 = System.nanoTime();
		logContext.logTimeReqdForOperation("AttributesUtilLWC.getAttributesByINavBus_bulk", t1, t2);

		t1 = System.nanoTime();
		// Automatically commit the context
		AuthenticateUtilLWC.commitContext(iContext);
		t2 = System.nanoTime();
		logContext.logTimeReqdForOperation("ReferenceAuthUtilLWC.commitContext", t1, t2);

		t1 = System.nanoTime();
		// The response shaping works in place on myListAttr after the commit, and that same list
		// goes under "items".
		AttributesUtilLWC.prepareAttributesForPublicResponseBulk( iContext, logContext, myListAttr);
		t2 = System.nanoTime();



		// Put the created items in the result
		result.put("items" , myListAttr );

		return result;
	}


	/**
	 * Resolves the PID to an Oxid and reads attributes of a connection or a business object. It
	 * returns {"items": [one map]} holding physicalid, type, and the sorted attributes;
	 * connections also get "from", "to", "isInstanceOf" and "isAggregatedBy". Any other kind
	 * leaves mapAttributes empty, so "items" holds one empty map.
	 */
	public static Map getAttributes(WebServiceContext iContext, LogContext iLogContext, String physicalid) throws Exception
	{
		Map<String,Object> mapAttributes = new HashMap<String,Object>();

		iLogContext.println(">>> Entering ReferenceAuthUtilLWC.getAttributes",Level.DEBUG);
		Oxid ref_oxid = NavBusUtil.getOxidFromPID(iContext, physicalid);
		String plm_type = ref_oxid.getType();
		BaseKind boKind = BaseKind.businessobject;
		BaseKind ref_BaseKind = ref_oxid.getKind();

		iLogContext.println("Object kind:"+ref_BaseKind,Level.DEBUG);
		iLogContext.println("Object PLM Type:"+plm_type, Level.DEBUG);

		Map<String,Object> UHMISettings = new HashMap<String,Object>();
		Map<String,Object> attributes = new HashMap<String,Object>();

		INavBusObject fromBus = null;
		INavBusObject toBus = null;

		Boolean isLD = false;

		List<Map> liAttributes = new ArrayList<Map>();

		if ( ref_BaseKind == BaseKind.connection ) {
			isLD = true;
			INavBusConnection myRef = NavBusUtil.getNavBusConnectionFromOxid(iContext, ref_oxid);

			fromBus = myRef.getFrom();
			toBus = myRef.getTo();

			// Get attributes
			mapAttributes = AttributesUtilLWC.getAttributesByINavBus(iContext, myRef, null);
		}
		else if ( ref_BaseKind == BaseKind.businessobject ) {
			INavBusObject myBo 	= NavBusUtil.getNavBusObjectFromOxid(iContext, ref_oxid);
			// Get attributes
			mapAttributes = AttributesUtilLWC.getAttributesByINavBus(iContext, myBo, null);
		}
		// Put the attributes inside the correct key (one attribute level)
		if ( mapAttributes.containsKey("attributesValue") ) {
			Map<String,Object> mySubMap = (Map)mapAttributes.get("attributesValue");

			// type and physicalid are removed from the nested map because they are written at the
			// top level below.
			mySubMap.remove("type");
			mySubMap.remove("physicalid");

			// Add physicalid
			attributes.put("physicalid", physicalid);
			attributes.put("type", plm_type);
			// An interface value replaces the PLM type from the Oxid as the reported type and
			// leaves the nested attributes.
			if (mySubMap.containsKey("interface")) {
				String secondaryType = (String) mySubMap.get("interface");
				mySubMap.remove("interface");
				attributes.put("type", secondaryType);
			}
			// The TreeMap copy sorts the attribute keys for the response.
			attributes.put("attributes", new TreeMap<String, Object>(mySubMap));

			if ( isLD ) {

				if (fromBus != null) {
					// Get from attributes
					Map<String,Object> mapFrom = AttributesUtilLWC.getAttributesByINavBus(iContext, fromBus, null);
					if ((mapFrom != null) && mapFrom.containsKey("attributesValue")) {
						Map<String,Object> mapFromAtt = (Map)mapFrom.get("attributesValue");
						attributes.put("from", mapFromAtt);
					}
				}
				if (toBus != null) {
					// Get to attributes
					Map<String,Object> mapTo = AttributesUtilLWC.getAttributesByINavBus(iContext, toBus, null);
					if ((mapTo != null) && mapTo.containsKey("attributesValue")) {
						Map<String,Object> mapToAtt = (Map)mapTo.get("attributesValue");
						attributes.put("to", mapToAtt);
					}
				}
				// The TreeMap copy above was taken before these removals, so isInstanceOf and
				// isAggregatedBy stay under "attributes" too; the removals only change mySubMap.
				if ( mySubMap.containsKey("isInstanceOf") == true ) {
					String isInstanceOf = (String)mySubMap.get("isInstanceOf");
					attributes.put("isInstanceOf", isInstanceOf);
					mySubMap.remove("isInstanceOf");
				}
				if ( mySubMap.containsKey("isAggregatedBy") == true ) {
					String isAggregatedBy = (String)mySubMap.get("isAggregatedBy");
					attributes.put("isAggregatedBy", isAggregatedBy);
					mySubMap.remove("isAggregatedBy");
				}
			}
		}
		liAttributes.add(attributes);
		iLogContext.println(">>> Leaving ReferenceAuthUtil.getAttributes");
		UHMISettings.put("items", liAttributes);
		return UHMISettings;
	}



	/**
	 * Sorts the references into three groups by type and deletes each group with its own service,
	 * with last-version deletion forced. The services run in the order MBOM, process, resource,
	 * and empty groups are skipped. The first matching type test decides the group, so each
	 * reference is deleted once.
	 */
	public static void  deleteBulkInternal( WebServiceContext iContext , List<INavBusObject> aListOfRefs) throws Exception
	{

		LogContext logContext = iContext.getLogContext();

		logContext.println("Entering ReferenceAuthUtilLWC.deleteBulkInternal ...");

		logContext.println("Deleting " + aListOfRefs.size() + " references");
		List<INavBusObject> MBOMRefs = new ArrayList<INavBusObject>();
		List<INavBusObject> ProcessRefs = new ArrayList<INavBusObject>();
		List<INavBusObject> ResourceRefs = new ArrayList<INavBusObject>();


		// Filter the input list
		for (INavBusObject ref : aListOfRefs) {
			String mType = NavBusUtil.getTypeFromNavBus(ref);

			// Process reference types go to the MBOM delete service, system or operation types to
			// the process delete service, and every other type, including unrecognized ones, to
			// the resource delete service.
			if (TypesUtil.isProcessReferenceType(iContext, mType) == true)
			{
				MBOMRefs.add(ref);
			}
			else if (TypesUtil.isSystemReferenceType(iContext, mType) == true || TypesUtil.isOperationReferenceType(iContext, mType) == true) {
				ProcessRefs.add(ref);
			}
			else
			{
				ResourceRefs.add(ref);
			}
		}

		// Delete using execute calls
		Hashtable sOptions = new Hashtable();
		sOptions.put("PARAM_FORCELASTVERSIONDELETION", true);

		Context ctx =  iContext.getContext();
		if (MBOMRefs.isEmpty() == false) {
			MBOMServicesProvider.getMBOMDeleteServices().deleteMBOMReferences(ctx, MBOMRefs , sOptions);
		}

		if (ProcessRefs.isEmpty() == false) {
			ProcessServicesProvider.getProcessDeleteObjectsServicesFactory().deleteProcessReferences(ctx, ProcessRefs , sOptions);
		}

		if (ResourceRefs.isEmpty() == false) {
			ResourceServicesProvider.getResourceDeleteObjectsSerivces().deleteResourceReferences( ctx, ResourceRefs , sOptions);
		}


		logContext.println("Leaving ReferenceAuthUtilLWC.deleteBulkInternal...");
	}



	/**
	 * The PIDs are resolved to navigation objects first; deletion then follows deleteBulkInternal.
	 */
	public static void  deletePIDsBulkInternal( WebServiceContext iContext , List<String> idsList) throws Exception
	{
		// Translate the input list of PID's into the list of INavBusObject's
		deleteBulkInternal(iContext, NavBusUtil.getListOfNavBusObjectsFromPIDs(iContext, idsList));
	}



	/**
	 * Creates a list of new business objects of the specified types with the attributes specified in the Maps
	 *
	 * @param iTypes the types of the objects to create
	 * @param iAttributes the attributes for the creation op
	 * @return the created objects, in the input order
	 * @throws Exception
	 */
	public static List<INavBusObject> createRefBulkInternal(WebServiceContext iContext, List<String> iTypes, List<Map<String, Object>> iAttributes) throws WebApplicationException, Exception {

		LogContext logContext = iContext.getLogContext();

		logContext.println("Entering ReferenceAuthUtilLWC.createRefBulkInternal ...",Level.DEBUG);
		logContext.println("   - number of types="+iTypes.size(),Level.DEBUG);
		logContext.println("   - number of attributes="+iAttributes.size(),Level.DEBUG);

		List<INavBusObject> bulkResult = new ArrayList<INavBusObject>(iTypes.size());

		// Instantiate required factory interfaces
		Context context = iContext.getContext();

		IMdBusinessObjectFactory objFactory = AuthoringServicesProvider.getBusinessObjectFactory();
		IPLMDictionaryPublicItf oDictionary = new IPLMDictionaryPublicFactory().getDictionary();
		IPLMDictionaryPublicClassItf pTypeDic = null;

		String secondaryTypeStr = null;

		Map<String, List<Map<String, Object>>> types_ListAttributes = null;
		Map<String, List<Integer>> types_sequences = null;
		Map<String, List<INavBusObject>> created_bos = new HashMap<String, List<INavBusObject>>();

		// Split attributes according to types
		Map<String, Object> result = splitInputAccordingTypes(iContext, iTypes, iAttributes);

		if (result.containsKey("type") && result.containsKey(SEQUENCE)) {
			// Create one by one the objects according to their type
			types_ListAttributes = (Map<String, List<Map<String, Object>>>) result.get("type");
			types_sequences = (Map<String, List<Integer>>)result.get(SEQUENCE);
		}
		boolean resource = false;
		IPLMDictionaryPublicInterfaceItf sTypeDic = null;
		// Extracted interfaces, kept from one type to the next
		Map<String, List<String>> interfaceName = new HashMap<String, List<String>>();
		// Iteration follows HashMap order, so the order of types during creation is unspecified;
		// recreateOrderOfItems restores the input order afterwards.
		for (Entry<String, List<Map<String, Object>>> entry : types_ListAttributes.entrySet()) {
			// Is p1type valid?
			String extras = entry.getKey();
			pTypeDic = oDictionary.getClass(context, extras);

			// secondarytype
			sTypeDic = null;
			resource = false;

			if (null == pTypeDic) {
				// No primary type: Let's see if this is a secondary type
				sTypeDic = oDictionary.getInterface(context, extras);

				if (null != sTypeDic) {
					secondaryTypeStr = sTypeDic.getName();
					logContext.println("createRefInternal, secondaryTypeStr: " + secondaryTypeStr, Level.DEBUG);

					// guessed primary type
					String pTypeName = extras;

					if (sTypeDic.isKindOf(context, "Worker")) {
						// if this is a "Worker", primary type 'ErgoHuman' is expected
						pTypeName = "ErgoHuman";
					} else if (sTypeDic.isKindOf(context, "Resource")) {
						pTypeName = "VPMReference";
						// This flag is cleared for each type, so it applies only to the current type.
						resource = true;
					}

					pTypeDic = oDictionary.getClass(context, pTypeName);
					if (null != pTypeDic) {
						logContext.println("createRefInternal, mod. primaryType.getName(): " + pTypeDic.getName(), Level.DEBUG);
					} else {
						logContext.println("createRefInternal, no primary type found", Level.DEBUG);
						ExceptionUtil.ThrowWebApplicationException(iContext, 401, "unknown type: " + extras);
					}
				} else {
					logContext.println("primaryType and secondary type is null", Level.DEBUG);
					ExceptionUtil.ThrowWebApplicationException(iContext, 401, "unknown type: " + extras);
				}
			}

			List<Map<String, Object>> attributes = entry.getValue();

			// analyze attributes
			List<Hashtable<String, String>> listOfAttributes = new ArrayList<Hashtable<String, String>>(1);
            List<String> interfaceList = null;
			List<String> extensionsListName = new ArrayList<String>();
			List<String> extensionsListNameSet = new ArrayList<String>();

			// The lists are read again for each attribute map of the type, so the interfaceList
			// passed to the factory is the one from the last map. When resource is set, it comes
			// from the previous type, or stays null while interfaceName is still the initial empty
			// map.
			for (int j = 0; j < attributes.size(); j++) {

				Hashtable attr = EntityAuthUtilLWC.getHashtableFromMap(iContext, attributes.get(j));

				// Extract extensions and make necessar corrections
				if(!resource)
					interfaceName = AttributesUtilLWC.extractInterfacesFromAttributeMap(iContext, attr);

				if (interfaceName != null) {
					// Extensions list
					if (interfaceName.containsKey("interface")) {
						if (null == interfaceList) {
							interfaceList = new ArrayList<String>();
						}
                        interfaceList = interfaceName.get("interface");
					}

					// Extensions List name
					if (interfaceName.containsKey("name")) {
						if (null == extensionsListName) {
							extensionsListName = new ArrayList<String>();
						}
						extensionsListName = interfaceName.get("name");
					}
					if (sTypeDic != null) {
						// We should remove, if it was the case, the interface corresponding to our secondary type
						// otherwise, it will not find the type because it will have more than 1 instance (1 for interface, 1 for the type)
						int extensionIndex = extensionsListName.indexOf(secondaryTypeStr);
						if (extensionIndex != -1 && (extensionIndex < interfaceList.size())) {
							interfaceList.remove(extensionIndex);
							extensionsListName.remove(extensionIndex);
						}
					}
					if (extensionsListNameSet.isEmpty() && !extensionsListName.isEmpty())
					{
						extensionsListNameSet.addAll(extensionsListName);
					}

				}
				listOfAttributes.add(attr);
			}

			List<INavBusObject> bos = new ArrayList<INavBusObject>();

			// One call creates every object of this type from listOfAttributes; created_bos keeps
			// them under the type name so recreateOrderOfItems can match them by index to the
			// recorded positions.
			bos = objFactory.newBusinessObjectsFromType(context, null, pTypeDic, sTypeDic, interfaceList, null, listOfAttributes, null);

			created_bos.put(extras, bos);

			// The mode is read once per type, and the kind checks below depend only on pTypeDic,
			// so every object of one type gets the same outcome.
			String isDELMI3DMode = (String) iContext.getCustomData("oneDelmiaAggregationMode");
			boolean is3DMIMode = isDELMI3DMode != null ? Boolean.parseBoolean(isDELMI3DMode) : true;

			for(INavBusObject aRefBO:bos) {
				if (is3DMIMode)
				{
					// Check if reference is of type Header Operation,
					// if yes, set to Linear mode
					boolean isHeaderOperation = false;
					boolean isGeneralOperation = false;
					boolean isSystem = false;

					isHeaderOperation = pTypeDic.isKindOf(context, "DELLmiHeaderOperationReference");

					if (isHeaderOperation)
					{
						logContext.println("Reference type name is of Header Operation kind", Level.DEBUG);
					} else {
						isGeneralOperation = pTypeDic.isKindOf(context, "DELLmiGeneralOperationReference");
						if (isGeneralOperation)
						{
							logContext.println("Reference type name is of General Operation kind", Level.DEBUG);
						} else {
							isSystem = pTypeDic.isKindOf(context, "DELLmiPPRSystemReference");
							if (isSystem)
							{
								logContext.println("Reference type name is of System kind", Level.DEBUG);
							} else {
								logContext.println("Reference type name is neither of Header Operation nor General Operation nor System kind", Level.DEBUG);
							}
						}
					}
					//Set to LINEAR
					if (isHeaderOperation || isGeneralOperation || isSystem)
					{
						logContext.println("createRefBulkInternal, set LINEAR mode", Level.DEBUG);

						VPLMProcessAttributesAccess.setSequencingMode (context, aRefBO, VPLMProcessAttributesAccess.SequenceMode.Linear);
					}
				}
			}
		}
		// all done...Recreate order of items
		bulkResult = recreateOrderOfItems(iContext, iTypes, types_ListAttributes, types_sequences,  created_bos);
		logContext.println(">>> Leaving ReferenceAuthUtilLWC.createRefBulkInternal ...",Level.DEBUG);

		return bulkResult;
	}

	/**
	 * Split the input per type: the attributes and the input sequence indexes of each type
	 * @param iTypes
	 * @param iAttributes
	 * @return
	 * @throws Exception
	 */
	private static Map splitInputAccordingTypes( WebServiceContext iContext, List<String> iTypes, List<Map<String, Object>> iAttributes) throws Exception
	{
		Map result = null;
		LogContext logContext = iContext.getLogContext();
		try {
			result = new HashMap();
			// One API Call per Type
			Map<String, List<Map<String, Object>>> types_ListAttributes = new HashMap<String, List<Map<String, Object>>>();
			Map<String, List<Integer>> types_sequences = new HashMap<String, List<Integer>>();
			for (int i = 0; i < iTypes.size(); i++)
			{
				if (!types_ListAttributes.containsKey(iTypes.get(i))) {
					logContext.println("add type:" + iTypes.get(i), Level.DEBUG);
					List<Map<String, Object>> attributesType = new ArrayList<Map<String, Object>>();
					List<Integer> sequencesType = new ArrayList<Integer>();
					if (iAttributes.size() == iTypes.size())
					{
						attributesType.add(iAttributes.get(i));
					}
					sequencesType.add(i);
					types_ListAttributes.put(iTypes.get(i), attributesType);
					types_sequences.put(iTypes.get(i), sequencesType);
				}
				else {
					List<Map<String, Object>> attributesType = types_ListAttributes.get(iTypes.get(i));
					List<Integer> sequencesType = types_sequences.get(iTypes.get(i));
					if (iAttributes.size() == iTypes.size())
					{
						attributesType.add(iAttributes.get(i));
					}
					sequencesType.add(i);
					types_ListAttributes.put(iTypes.get(i), attributesType);
					types_sequences.put(iTypes.get(i), sequencesType);
				}
			}
			result.put("type", types_ListAttributes);
			result.put(SEQUENCE, types_sequences);
		}
		catch (Exception e)
		{
			logContext.println("Exception in saveInputSequence:" + e.getMessage(), Level.DEBUG);
		}
		return result;
	}

	/**
	 * Takes the BusinessType ownership keys out of the given attribute map in place, so the
	 * factory never receives them, and returns a map holding project and organization only when
	 * they are non-empty; a null input yields an empty map.
	 */
	private static Map prepareOrganisationAndProjectInput(WebServiceContext iContext, Map iContainerSkeleton) throws WebApplicationException
	{
		LogContext logContext = iContext.getLogContext();

		Map result = new HashMap();

		if (iContainerSkeleton != null)
		{
			if (iContainerSkeleton.containsKey(BUSINESSTYPE + ".current") == true)
			{
				iContainerSkeleton.remove(BUSINESSTYPE + ".current");
			}
			String project = "";
			String organization = "";

			if (iContainerSkeleton.containsKey(BUSINESSTYPE + ".project") == true)
			{
				project = (String) iContainerSkeleton.get(BUSINESSTYPE + ".project");
				logContext.println("prepareOrganisationAndProjectInput project=" + project, Level.DEBUG);
				iContainerSkeleton.remove(BUSINESSTYPE + ".project");
			}

			if (iContainerSkeleton.containsKey(BUSINESSTYPE + "." + ORGANIZATION) == true)
			{
				organization = (String) iContainerSkeleton.get(BUSINESSTYPE + "." + ORGANIZATION);
				logContext.println("prepareOrganisationAndProjectInput organization=" + organization, Level.DEBUG);
				iContainerSkeleton.remove(BUSINESSTYPE + "." + ORGANIZATION);
			}

			if (project.equals("") == false)
			{
				result.put(PROJECT, project);
			}

			if (organization.equals("") == false)
			{
				result.put(ORGANIZATION, organization);
			}
		}
		return result;
	}


	/**
	 * Depends on index i of ownershipOptions and of aListOfBusObjects naming the same item. Items
	 * with neither value are left alone, and an index beyond the created objects is skipped. The
	 * flags tell setOwnership which of organization and project were supplied, and the object is
	 * updated and closed right after.
	 */
	private static void updateOrganisationAndProjectOnItems(WebServiceContext iContext, List<? extends Map> ownershipOptions, List<INavBusObject> aListOfBusObjects) throws MatrixException {
		LogContext logContext = iContext.getLogContext();

		logContext.println("entering updateOrganisationAndProjectOnItems", Level.DEBUG);
		for (int i = 0; i < ownershipOptions.size(); i++)
		{
			String project = null;
			String organization = null;
			boolean liKeyOrganization = false;
			boolean liKeyProject = false;

			Map theMap = ownershipOptions.get(i);

			if (theMap.containsKey(PROJECT))
			{
				project = (String) theMap.get(PROJECT);
				liKeyProject = true;
			}
			if (theMap.containsKey(ORGANIZATION))
			{
				organization = (String) theMap.get(ORGANIZATION);
				liKeyOrganization = true;
			}
			if (project != null || organization != null) {
				// Solution #1
				if (i < aListOfBusObjects.size())
				{
					String aPID = NavBusUtil.getPIDFromNavBus(aListOfBusObjects.get(i));
					BusinessObject bo = new BusinessObject(aPID);
					bo.open(iContext.getContext());
					bo.setOwnership(iContext.getContext(), false, liKeyOrganization, liKeyProject, "", organization, project);
					bo.update(iContext.getContext());
					bo.close(iContext.getContext());
				}
			}
		}
		logContext.println("leaving updateOrganisationAndProjectOnItems PLAN B", Level.DEBUG);
	}



	/**
	 * Pre-fills the result with nulls up to the number of types, then puts the k-th created object
	 * of each type at its k-th recorded position. Example: types [A, B, A], created A [a0, a1] and
	 * B [b0] give [a0, b0, a1]. Positions of a type with no created list stay null.
	 */
	private static List recreateOrderOfItems(WebServiceContext iContext,  List<String> iTypes, Map<String, List<Map<String, Object>>> iAttributes, Map<String, List<Integer>> iSequencePerType, Map<String, List<INavBusObject>> iBOsCreated ) throws Exception
	{

		INavBusObject foreignKey = null;
		List result = new ArrayList(iTypes.size());

		for (int h = 0; h < iTypes.size(); h++)
		{
			result.add(foreignKey);
		}

		Set<Entry<String,List<Map<String, Object>>>> theListOfEntries = iAttributes.entrySet();

		for ( Entry<String,List<Map<String, Object>>> anEntry:theListOfEntries)
		{
			String key = anEntry.getKey();
			if (iSequencePerType.containsKey(key))
			{
				List<Integer> aSequenceList = iSequencePerType.get(key);
				if (iBOsCreated.containsKey(key))
				{
					List<INavBusObject> createdBOsByType = iBOsCreated.get(key);
					for (int k = 0; k < aSequenceList.size(); k++)
					{
						result.set( aSequenceList.get(k), createdBOsByType.get(k));
					}
				}
			}
		}

		return result;
	}



	/**
	 * For each source PID, duplicates the root and then the full structure beneath it, and commits
	 * once at the end. Errors are logged and rethrown, since nothing duplicated is then committed.
	 */
	public List<String> duplicateStructure(WebServiceContext iContext, List<String> iSrcRefPIDsList, boolean pbAggregateOnlyInContext) throws Exception {

		List<String> oDuplicatedRefPIDsList = new ArrayList<String>();
		String duplicatedRefPID = null;

		try {

			// Expand and create cache specification
			Map<String, Object> refAttrMap = null;


			for (String iSrcRefPID : iSrcRefPIDsList) {

				// Cache
				_cacheOfSourceReusedChildRefPID = new HashMap<String, String>();
				// New caches for each root mean reuse is detected within one root only; a child
				// shared by two roots is duplicated separately for each.
				_customCache  = new CustomCache(iContext);

				// Duplicate ref of iSrcRefPID
				refAttrMap = _customCache.getEssentialNConfiguredAttributes(iSrcRefPID);
				
				
				// The root copy is created from the cached source attributes before any expansion,
				// so its PID can serve as the parent for the first level of insertions.
				duplicatedRefPID = createDuplicateRef(iContext, refAttrMap);
				oDuplicatedRefPIDsList.add(duplicatedRefPID);
				// Perform expansion..
				_mfgNPrdExpandCache = new MfgNPrdExpCache_BIModeUpdate(iContext ,true, false /*isDbMode*/);

				// The attribute cache is replaced after the root is created, so the recursion
				// reads attributes through a fresh CustomCache instance.
				_customCache = new CustomCache(iContext);
				//Perform the INTRA level expansion to create the cache
				_mfgNPrdExpandCache.expandMfgItemDBModeNFillCache(
						iSrcRefPID /*pcParentInstPID*/, -1 /*piDepth*/,
						null /*plResultSelectAttributesList*/,
						false /*pbVPMRepReferenceCheckToBeDone*/,
						false /*pb3DRepReferenceCheckToBeDone*/,
						true /*pbLogicalChildrenPIDsExpansion*/,
						true /*pbResourceReferenceExpand*/,
						true /* pbAllRefIntInstPIDsInfoToBeExpanded*/,
						true /*pbInsConnectionsCheckToBeDone*/
						);
				//Populate the config attributes of the input PID and dupliacate all the structure 
				recursiveStructureDuplicate(iContext, iSrcRefPID, duplicatedRefPID, pbAggregateOnlyInContext);

			}


			// Commit
			AuthenticateUtilLWC.commitContext(iContext);
		} catch (Exception e) {
			ExceptionUtil.printException(e, iContext.getLogContext());
			throw e;
		} finally {
			// Close session service
			AuthenticateUtilLWC.closeSession(iContext);
		}


		return oDuplicatedRefPIDsList;
	}

	
	/**
	 * Changes the given map in place: V_Name is copied to PLMEntity.V_Name, V_description to
	 * PLMEntity.V_description, V_Type is set to the source type and "modified" is dropped. It
	 * returns the PID of the new reference.
	 */
	private String createDuplicateRef(WebServiceContext iContext, Map<String, Object> iSrcRefAttributesMap) throws Exception {

		String duplicatedRefPID = null;
		String refPhId = null;
		Map<String, Object> sourceRefAttsList = null;
		String refType = (String) iSrcRefAttributesMap.get("type");

		//Restructure Attribute MAP and pass to Input
		iSrcRefAttributesMap.put("PLMEntity.V_Name", (String)iSrcRefAttributesMap.get("V_Name"));
		iSrcRefAttributesMap.put("PLMEntity.V_description", (String)iSrcRefAttributesMap.get("V_description"));
		
		// Add V_Type
		iSrcRefAttributesMap.put("V_Type", refType);

		// Remove modified date for duplicate ref creation
		iSrcRefAttributesMap.remove("modified");

		// For continuous types the dimension type is read from the source object by its physicalid
		// and added as a string; createRefInternal then converts it to the enum.
		if (TypesUtil.isContinuousReferenceType(iContext, refType)){ 

			// Get dimension Type Value on Source ref
			refPhId = (String) iSrcRefAttributesMap.get("physicalid");
			INavBusObject srcSensor = (INavBusObject) NavBusUtil.getNavBusFromPID(iContext, refPhId);
			sourceRefAttsList = AttributesUtilLWC.getSingleAttributeByINavBus(iContext, srcSensor, "DELFmiMagnitudeExt.V_DimensionType");
			Map<String, String> sourceAttrs = (Map) sourceRefAttsList.get("attributesValue");
			String sourceType = sourceAttrs.get("DELFmiMagnitudeExt.V_DimensionType");

			// Add dimension type value
			iSrcRefAttributesMap.put("DELFmiMagnitudeExt.V_DimensionType", sourceType);

		}
		
		//Filter attributes with "NULL" as it has been set for any non avail attributes, to create non empty cache
		Map<String, Object> inputAttrMap = iSrcRefAttributesMap.entrySet().stream().filter(map -> !map.getValue().equals(NULLStr)).collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue()));
		// Going through createRefInternal gives the copy the same type resolution, dimension-type
		// check and 3DMI finalization as a normal creation.
		INavBusObject duplicateRef = createRefInternal(iContext, refType, inputAttrMap);
		
		duplicatedRefPID = NavBusUtil.getPIDFromNavBus(duplicateRef);
		
		return duplicatedRefPID;
	}
	
	/**
	 * For each direct child instance of iRefPID in the expansion cache, builds the instance
	 * attributes and finds the child reference. On the first sighting it duplicates that
	 * reference, inserts it under duplicateRefPID, records the pair and recurses into the source
	 * child with the copy as parent. On later sightings it inserts the recorded copy again.
	 * Example: two instances of C under R give one copy C' inserted twice, and C's subtree is
	 * copied once.
	 */
	private void recursiveStructureDuplicate(WebServiceContext iContext,  String iRefPID, String duplicateRefPID, boolean pbAggregateOnlyInContext) throws Exception{

		String childRefPID = null;
		String refChildInstPID = null;
		
		Hashtable connectionAttrs = null;
		List<String> cinnectionAttrList = _mfgNPrdExpandCache.getMfgItemChildInstPIDs(iRefPID, 1);
		for ( String childInstPID : cinnectionAttrList ) {

			//Re-Create the connection
			Map<String, Object> confAtt = _customCache.getEssentialNConfiguredAttributes(childInstPID);
			Map<String, Object> connectionMap = new HashMap<String, Object>();

			// Instance attributes are renamed for the insert: PLM_ExternalID to
			// PLMInstance.PLM_ExternalID and V_description to PLMInstance.V_description,
			// V_TreeOrder keeps its name, and "NULL" markers are dropped.
			connectionMap.put("PLMInstance.PLM_ExternalID", confAtt.get("PLM_ExternalID"));
			connectionMap.put("V_TreeOrder", confAtt.get("V_TreeOrder"));
			connectionMap.put("PLMInstance.V_description", confAtt.get("V_description"));
			connectionAttrs= EntityAuthUtilLWC.getHashtableFromMap(iContext,
					connectionMap.entrySet().stream()
					.filter(map -> !map.getValue().equals(NULLStr))
					.collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue())));
			refChildInstPID = _customCache.getRefPID(childInstPID);
			
			if(!_cacheOfSourceReusedChildRefPID.containsKey(refChildInstPID)) {
				//Child Not exists..Create and re-insert
				childRefPID = createDuplicateRef(iContext, _customCache.getEssentialNConfiguredAttributes(refChildInstPID));

				//Insert the created REF in to the parent duplicate
				InstanceAuthUtilLWC.insertExistingRefInternal(iContext , duplicateRefPID, childRefPID, connectionAttrs, pbAggregateOnlyInContext);
				
				// Recursion call recreation
				_cacheOfSourceReusedChildRefPID.put(refChildInstPID, childRefPID);
				// The pair is recorded before descending, so any later instance of the same
				// reference under this root, at any depth, reuses the copy instead of duplicating
				// it again.
				recursiveStructureDuplicate(iContext,  refChildInstPID,  childRefPID, pbAggregateOnlyInContext);
				// Done
				
			} else {
				//Child Exists in the Cache...Reuse and Insert in the Tree.
				InstanceAuthUtilLWC.insertExistingRefInternal(iContext , duplicateRefPID, _cacheOfSourceReusedChildRefPID.get(refChildInstPID), connectionAttrs, pbAggregateOnlyInContext);
			}
		}
	}
	
	/**
	 * Builds one add-version request per PID with a STUDY relation, submits them all in a single
	 * addVersions call and returns the new version ids in input order. A repeated PID overwrites
	 * its earlier request, so both positions get the same new id. Any exception is logged with its
	 * stack trace and turned into the "BranchCreationFailed" error.
	 */
	public static List<String> createNewBranch (WebServiceContext iContext, LogContext iLogContext, List<String> iPids) throws Exception {
		List<String> result = new ArrayList<String>();
		try {
			Map<String, IRequestAddVersion> res = new HashMap<String, IRequestAddVersion>();
			IVersioningServices versioningServices = ModelerUtil.getVersioningServices();

			for( String id : iPids){
				Map<String, ENOVersioningSemanticRelationType> rel = new HashMap<String, ENOVersioningSemanticRelationType>();
				rel.put(id, ENOVersioningSemanticRelationType.STUDY);
				res.put(id, versioningServices.newRequestAddVersion(null, rel));
			}
			versioningServices.addVersions(iContext.getContext(), "", 192, res);

			for( String id : iPids){			
				result.add(res.get(id).getNewVersionId());
			}
		}
		catch (Exception exp) {
			iLogContext.println(ExceptionUtil.getStackTrace(exp));
			ExceptionUtil.ThrowWebApplicationException(iContext, "BranchCreationFailed", null);
		}

		return result;
	}

}
