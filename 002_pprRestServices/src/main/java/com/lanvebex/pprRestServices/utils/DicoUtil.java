/*
 * Answers type questions against the PLM dictionary for the web services: the dictionary class of
 * an object, the nearest out-of-the-box ancestor of a type, a core-type code, the vaults to
 * search, translated names, and the customer and deployment extensions of types. Every method
 * takes the database context and log context from the WebServiceContext it is given, and gets a
 * dictionary from a new IPLMDictionaryPublicFactory. Two static synchronized maps cache class
 * lookups and instance-relation lookups for as long as the class is loaded. getCustoExtnInfo
 * builds a per-type map of extension descriptors, which getDeploymentExtnAttrs and
 * getCustoExtnAttrs flatten into "interface.attribute" strings. getClass, getCoreType and
 * getTypeNLS report failures through ExceptionUtil with status 500, while getOOTBType and
 * getVaultsForSearch log the failure and return a fallback.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

public class DicoUtil {
    /**
     * Codes returned by getCoreType: values 1 to 6 are the matching position in coreType plus one,
     * while CLASS and RELATIONCLASS come from the dictionary class checks made after the coreType
     * loop.
     */
    public static final int REFERENCE = 1;
    public static final int REFINSTANCE = 2;
    public static final int REPRESENTATION = 3;
    public static final int REPINSTANCE = 4;
    public static final int CONNECTION = 5;
    public static final int PORT = 6;
    public static final int CLASS = 7;
    public static final int RELATIONCLASS = 8;
    
    /**
     * DeploymentExtn and CustoExtn are the two keys of each per-type map built by
     * getCustoExtnInfo; Name, Nls and Attributes are the keys of each interface descriptor in
     * those lists.
     */
    private static final String DeploymentExtn= "DeploymentExtn";
    private static final String CustoExtn= "CustoExtn";
    private static final String Name= "Name";
    private static final String Nls= "Nls";
    private static final String Attributes= "Attributes";
    
    /**
     * Entry i corresponds to code i + 1; getCoreType tests only the first six entries with
     * isKindOf.
     */
    private static final String[] coreType = {"PLMCoreReference", "PLMCoreInstance", "PLMCoreRepReference", "PLMCoreRepInstance",
            "PLMConnection", "PLMPort", "CBPClass", "CBPRelationClass"};
    
    /**
     * Synchronized HashMap caches with no eviction; a null lookup result is cached too, so an
     * unknown name is not queried again.
     */
    private static Map<String, IPLMDictionaryPublicClassItf> busDicoTypefMap = Collections.synchronizedMap(new HashMap<>()) ;
    
    /**
     * Keyed by reference type name and filled only by getInstanceTypesFromRefType; the same list
     * object is handed to every caller, so changes a caller makes to it show up in later lookups.
     */
    private static  Map<String, List<IPLMDictionaryPublicRelationClassItf>> relationDicoTypeMap=Collections.synchronizedMap(new HashMap<>());
   
    
    /**
     * Resolves a business object to its dictionary class and a connection to its relation class; a
     * null oxid or any other kind yields null.
     */
    public static IPLMDictionaryPublicEntityItf getClass(WebServiceContext wsc, Oxid oxidObject) throws WebApplicationException {
        IPLMDictionaryPublicEntityItf dicoClass = null;
        LogContext logContext = wsc.getLogContext();
        Context context = wsc.getContext();
        try {
            IPLMDictionaryPublicFactory dicoPf=new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicItf dto = dicoPf.getDictionary();
            BaseKind kind = BaseKind.businessobject;
            String dicoType = null;
            
            if (oxidObject != null) {
                kind = oxidObject.getKind();
                String fullType = oxidObject.getType();
                // When the type has no "/", indexOf gives -1 and the substring keeps the whole
                // string; otherwise only the part after the first "/" is kept, so "a/Part" becomes
                // "Part".
                int index = fullType.indexOf("/");
                dicoType = fullType.substring(index + 1, fullType.length());
                logContext.println("Object kind:" + kind, XLogger.Level.DEBUG);
                logContext.println("Object PLM Type:" + dicoType, XLogger.Level.DEBUG);
                
                if (kind == BaseKind.businessobject) {
                    dicoClass = dto.getClass(context, dicoType);
                } else if (kind == BaseKind.connection) {
                    dicoClass = dto.getRelationClass(context, dicoType);
                }
            } else {
                logContext.println("getEntityClasss failed: Invalid object.");
            }
            
        } catch (Exception e) {
            logContext.println("getEntityClasss failed for oxid: " + oxidObject);
            ExceptionUtil.printException(e, wsc.getLogContext());
            // Any failure here, including one in the dictionary lookup, is logged with its stack
            // and reported as an HTTP 500 web application exception.
            ExceptionUtil.ThrowWebApplicationException(wsc, 500, e.toString());
        }
        
        return dicoClass;
    }
    
    /**
     * Get the OOTB ( out of the box model) type closest to the provided type
     * 
     * @param wsc WebServiceContext
     * @param myType The input PLM object type (could be custo type)
     * @return The OOTB type (could be same as input)
     */
    public static String getOOTBType(WebServiceContext wsc, String myType) {
        // Starting from the input means an unknown type, or a type that is already out of the box,
        // comes back unchanged.
        String baseType = myType;
        IPLMDictionaryPublicEntityItf entity = null;
        LogContext logContext = wsc.getLogContext();
        Context context = wsc.getContext();
        IPLMDictionaryPublicFactory dicoPf = new IPLMDictionaryPublicFactory();
        IPLMDictionaryPublicItf dicoItf = dicoPf.getDictionary();
        
        try {
            entity = dicoItf.getClass(context, myType);
            // Walks up the parent chain and records each parent's name until an out-of-the-box
            // class is reached. For custom C whose parent is custom B, whose parent is
            // out-of-the-box A: C fails the check and moves to B, B fails and moves to A, A
            // passes, and "A" is returned.
            while (null != entity) {
                if (entity.isOOTB(context)) {
                    break;
                } else {
                    entity = entity.getParent(context);
                    baseType = entity.getName();
                }
            }
        } catch (MatrixException e1) {
            // On a dictionary failure the last name reached is returned, which can be the input or
            // an intermediate custom ancestor.
            ExceptionUtil.printException(e1, logContext, "Exception in DicoUtils.getOOTBType");
        }
        
        return baseType;
    }
    
    public static int getCoreType(WebServiceContext wsc, String myType) throws WebApplicationException {
        // Stays -1 for a null type, for a name that is neither a class nor a relation class, and
        // for a class that passes none of the checks.
        int iTypeIndex = -1;
        Context ctx = wsc.getContext();
        
        if(myType != null) {
            try {
                IPLMDictionaryPublicEntityItf entity = null;
                
                IPLMDictionaryPublicFactory dicoPf = new IPLMDictionaryPublicFactory();
                IPLMDictionaryPublicItf dicoItf = dicoPf.getDictionary();
                entity = dicoItf.getClass(ctx, myType);
                
                if(entity != null) {
                    // The first kind-of match ends the loop, so the order of coreType decides
                    // ties; a type that is kind of PLMCoreRepReference stops at i = 2 and returns
                    // 3 (REPRESENTATION).
                    for(int i=0; i < 6 && iTypeIndex == -1; i++) {
                        if(entity.isKindOf(ctx, coreType[i])) {
                            iTypeIndex = i + 1;
                        }
                    }
                    
                    if(iTypeIndex == -1) {
                        // Relation class is checked first, as a relation class
                        // may also be considered an IPLMDictionaryClass
                        if (entity.isIPLMDictionaryRelationClass()) {
                            iTypeIndex = RELATIONCLASS;
                        } else if (entity.isIPLMDictionaryClass()) {
                            iTypeIndex = CLASS;
                        }
                    }
                }
                else if(dicoItf.getRelationClass(ctx, myType) != null) {
                    iTypeIndex = RELATIONCLASS;
                }
            } catch (Exception e) {
                wsc.getLogContext().println("getCoreType failed for type: " + myType);
                ExceptionUtil.printException(e, wsc.getLogContext());
                ExceptionUtil.ThrowWebApplicationException(wsc, 500, e.toString());
            }
        }
        
        return iTypeIndex;
    }
    
    public static List<String> getVaultsForSearch(WebServiceContext wsc, String plmBusType) throws WebApplicationException {
        // Looks the type up as a business object class, not as a relation class.
        return getVaultsForSearch(wsc, plmBusType, false);
    }
    
    public static List<String> getVaultsForSearch(WebServiceContext wsc, String myType, boolean isRelation) throws WebApplicationException {
        Context context = wsc.getContext();
        List<String> vaults = new ArrayList<>();
        List<String> vaultRestrictions = new ArrayList<>();
        try {
            IPLMDictionaryPublicFactory dicoPf = new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicItf dicoItf = dicoPf.getDictionary();
            IPLMDictionaryPublicEntityItf iDictionaryClassItf = null;
            
            if (isRelation) {
                iDictionaryClassItf = dicoItf.getRelationClass(context, myType);
            } else {
                iDictionaryClassItf = dicoItf.getClass(context, myType);
            }
            
            // Both an unknown type and a MatrixException produce the wildcard "*", so callers
            // always get at least one entry unless retrieveVaults adds none.
            if (iDictionaryClassItf == null) {
                // Type not found in the dictionary: fall back to the wildcard vault
                vaults.add("*");
            } else {
                // Get Vaults configured for subtypes of given type
                dicoItf.retrieveVaults(context, iDictionaryClassItf, null, vaults, vaultRestrictions);
                wsc.getLogContext().println("getVaultsForSearch returned " + vaults + " for type " + myType);
            }
        } catch (MatrixException e1) {
            ExceptionUtil.printException(e1, wsc.getLogContext(), "getVaultsForSearch failed for type " + myType);
            vaults.add("*");
        }
        return vaults;
    }
    
    /**
     * Read Translated Names of types and Relationships in a single call
     * @param wsc
     * @param typeRelList Kinds to look up, in order ("entity", "interface", "relation")
     * @param relList Names of the types and relationships
     * @param nlsName Language name
     * @return map of entity and its nls value
     */
    public static Map<String, Object> getTypeNLS(WebServiceContext wsc, List<String> typeRelList, List<String> relList, String nlsName) {
        Context context = wsc.getContext();
        // Names that are found under none of the requested kinds get no entry in the map.
        Map<String, Object> typeNLSMap = new HashMap<String, Object>();
        
        try {
            IPLMDictionaryPublicFactory dicoPF = new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicItf dicoPublic = dicoPF.getDictionary();
            
            for (String entity : relList) {
                // Kinds are tried in list order and the first hit wins. With ["entity",
                // "relation"] and a name known only as a relation, getClass returns null,
                // getRelationClass finds it, and its NLS value is stored. Kind strings other than
                // the three cases leave entitytmp null and are skipped.
                for (String entityType : typeRelList) {
                    IPLMDictionaryPublicEntityItf entitytmp = null;
                    switch (entityType) {
                        case "entity":
                            entitytmp = dicoPublic.getClass(context, entity);
                            break;
                        case "interface":
                            entitytmp = dicoPublic.getInterface(context, entity);
                            break;
                        case "relation":
                            entitytmp = dicoPublic.getRelationClass(context, entity);
                            break;
                    }
                    
                    if (entitytmp != null) {
                        String nls = entitytmp.getNLSValue(context, nlsName, true);
                        typeNLSMap.put(entity, nls);
                        // This leaves only the inner loop, so the next name is still processed.
                        break;
                    }
                }
            }
            
        } catch (MatrixException e) {
            ExceptionUtil.printException(e, wsc.getLogContext(), e.getMessage());
            ExceptionUtil.ThrowWebApplicationException(wsc, 500, e.toString());
        }
        return typeNLSMap;
    }
    
    
    /**
     * Get the dictionary class of the given type, cached in busDicoTypefMap
     * to reduce the number of dictionary calls
     *  
     * @param wsc WebServiceContext
     * @param typeOrRelName The type name
     * @return The dictionary class, as cached or returned by the dictionary
     * @throws MatrixException
     */
    public static IPLMDictionaryPublicClassItf getBusDicoType(WebServiceContext wsc, String typeOrRelName) throws MatrixException {
    	IPLMDictionaryPublicClassItf baseType = null;
		// Check-then-put is not atomic: two first calls for the same name can both query the
		// dictionary, and the later put wins. A MatrixException from getClass propagates and
		// nothing is cached.
		if (busDicoTypefMap.containsKey(typeOrRelName)) {
			baseType = busDicoTypefMap.get(typeOrRelName);
		} else {
			Context contextDico= wsc.getContext();
			IPLMDictionaryPublicFactory dicoPF = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dicoPublic = dicoPF.getDictionary();
			baseType = dicoPublic.getClass(contextDico, typeOrRelName);
			busDicoTypefMap.put(typeOrRelName, baseType);
		}
        return baseType;
    }
    
    
	/**
	 * Read Relation Type based on Dico Provider, cached in relationDicoTypeMap
	 * @param wsc {@link WebServiceContext}
	 * @param refTypeName The reference type name
	 * @return The instance relation classes of the reference type
	 * @throws Exception
	 */
	public static List<IPLMDictionaryPublicRelationClassItf> getInstanceTypesFromRefType(WebServiceContext wsc,	String refTypeName) throws Exception {
		List<IPLMDictionaryPublicRelationClassItf> instanceReltypeList;

		// The same check-then-put caching as getBusDicoType; a null result from
		// retrieveTypeInstances is cached and returned on later calls.
		if (relationDicoTypeMap.containsKey(refTypeName)) {
			instanceReltypeList = relationDicoTypeMap.get(refTypeName);
		} else {
			IPLMDictionaryPublicFactory dicoPF = new IPLMDictionaryPublicFactory();
			Context contextDico = wsc.getContext();
			Context ctx = contextDico;
			IPLMDictionaryPublicItf dicoPublic = dicoPF.getDictionary();
			instanceReltypeList = dicoPublic.retrieveTypeInstances(ctx, refTypeName);
			relationDicoTypeMap.put(refTypeName, instanceReltypeList);
		}
		return instanceReltypeList;
	}
    
    /**
     * Get Customer extensions and deployment extensions information for the given list of types
     * @param wsc 
     * @param typeList - List of PLMTypes
     * @return Map of type to {DeploymentExtn=[{Name, Nls, Attributes}], CustoExtn=[{Name, Nls, Attributes}]}
     * @throws MatrixException 
     */
    public static Map<String, Object> getCustoExtnInfo(WebServiceContext wsc, List<String> typeList) throws MatrixException {
        Context contextDico= wsc.getContext();
        Map<String, Object> customAttributesMap = new HashMap<String, Object>();

        // Every input type gets an entry, even when both of its lists stay empty; a type listed
        // twice is replaced by its last computation.
        for (String type : typeList) {
            Map<String, Object> interfaceToAttributesMap = new HashMap<String, Object>();
            List<Map<String, Object>> deploymentExtnList = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> custoExtnList = new ArrayList<Map<String, Object>>();
            interfaceToAttributesMap.put(DeploymentExtn, deploymentExtnList);
            interfaceToAttributesMap.put(CustoExtn, custoExtnList);
            
			// A type that is not in the dictionary has a null class (cached as such) and no extensions.
			IPLMDictionaryPublicClassItf baseType = DicoUtil.getBusDicoType(wsc, type);
            // A type unknown to the dictionary gets null from getBusDicoType, which is then
            // cached, so it has no extensions and its lists stay empty.
            List<IPLMDictionaryPublicInterfaceItf> interfaceList = baseType == null ? Collections.emptyList() : baseType.getExtendingInterfaces(contextDico, true, true, true);
            for(IPLMDictionaryPublicInterfaceItf interfaceItf : interfaceList) {
                // Only non-abstract interfaces that are automatic deployment interfaces or
                // customer interfaces are described.
                if((interfaceItf.isAutomaticDeploymentInterface(contextDico) 
                        || interfaceItf.isCustomerInterface(contextDico)) && !interfaceItf.isAbstract(contextDico)) {
                    Map<String, Object> customMap = new HashMap<String, Object>();

                    String name = interfaceItf.getName();
                    String nls = interfaceItf.getNLSValue(contextDico);
                    List<String> attribute = new ArrayList<String>();
                    List<IPLMDictionaryPublicAttributeItf> interfaceAttributeList = interfaceItf.getAttributes(contextDico,
                                        true);
                    for (IPLMDictionaryPublicAttributeItf attributeItf : interfaceAttributeList) {
                        attribute.add(attributeItf.getName());
                    }

                    customMap.put(Name, name);
                    customMap.put(Nls, nls);
                    customMap.put(Attributes, attribute);
                    // An interface that is both a deployment and a customer interface goes only
                    // into DeploymentExtn.
                    if(interfaceItf.isAutomaticDeploymentInterface(contextDico)) {
                        deploymentExtnList.add(customMap);
                    }else {
                        custoExtnList.add(customMap);
                    }
                }
            }
            customAttributesMap.put(type, interfaceToAttributesMap);
        }
        
        return customAttributesMap;
    }
    
    /**
     * Get attached Custo Extention (//SEF Tab for Business Object) Interface NLS Values, ignore deployment interfaces
     * @param wsc
     * @param navBusObject
     * @return list of {String}
     * @throws MatrixException 
     * @throws CommonWebException 
     */
    public static List<String> getAttachedCustoExtn(WebServiceContext wsc, INavBus navBusObject) throws MatrixException, CommonWebException {
        Context ctx = wsc.getContext();
        List<String> attachedCustoExtn = new ArrayList<String>();
        List<IPLMDictionaryPublicInterfaceItf> interfaceList = (List<IPLMDictionaryPublicInterfaceItf>) BrowseServicesProvider.getAttributesAccessServices().getAssociatedInterfaces(ctx, navBusObject);
        for (IPLMDictionaryPublicInterfaceItf interfaceItf : interfaceList) {
            // Unlike getCustoExtnInfo, this tests isCusto rather than isCustomerInterface, and it
            // does not filter out abstract interfaces; only the NLS labels are returned.
            if (interfaceItf.isCusto(ctx) && !interfaceItf.isAutomaticDeploymentInterface(ctx)) {
                attachedCustoExtn.add(interfaceItf.getNLSValue(ctx));
            }
        }
        return attachedCustoExtn;
    }
    
    /**
     * 
     * get Deployment Extentions Attributes from type
     * @param wsc
     * @param typeName
     * @return list of deployment atributes Eg : {iEFRQValidTypes.iAlternateGroupComposition , iEFRQValidTypes.iAlternateGroupCustomRole} 
     * @throws MatrixException
     */
    public static List<String> getDeploymentExtnAttrs(WebServiceContext wsc, String typeName) throws MatrixException {
        List<String> deploymentExtnAttrsList = new ArrayList<String>();
        // Produces one "interface.attribute" string per attribute of each deployment interface;
        // interface X with attributes a and b gives "X.a" and "X.b". An unknown type, or one with
        // no deployment extensions, gives an empty list.
        Map<String, Object> customExtnInfo = DicoUtil.getCustoExtnInfo(wsc, Arrays.asList(typeName));
        if(customExtnInfo != null && !customExtnInfo.isEmpty()) {
            // getCustoExtnInfo always adds an entry for each requested type, so this lookup finds
            // the map for typeName and its DeploymentExtn list.
            Map<String, List<Map<String, Object>>> CustoExtnInfoMap = (Map<String, List<Map<String, Object>>>) customExtnInfo.get(typeName);
            List<Map<String, Object>> deploymentExtensnList =  CustoExtnInfoMap.get(DeploymentExtn);
            for (Map<String, Object> map : deploymentExtensnList) {
                if(map != null && !map.isEmpty()){
                    String name = (String) map.get(Name);
                    List<String> attrsList = (List<String>) map.get(Attributes);
                    for(String attr: attrsList) {
                        deploymentExtnAttrsList.add(name+"."+attr);
                    } 
                }
            }
        }
        return deploymentExtnAttrsList;
    }
    
    /**
     * Returns Customer Extensions Attributes from type. Ignore deployment attriutes
     * @param wsc
     * @param typeName
     * @return
     * @throws MatrixException
     */
    public static List<String> getCustoExtnAttrs(WebServiceContext wsc, String typeName) throws MatrixException {
        List<String> custoExtnAttrsList = new ArrayList<String>();
        // The same flattening as getDeploymentExtnAttrs, but over the CustoExtn list, which holds
        // customer interfaces that are not also deployment interfaces.
        Map<String, Object> customExtnInfo = DicoUtil.getCustoExtnInfo(wsc, Arrays.asList(typeName));
        if (customExtnInfo != null && !customExtnInfo.isEmpty()) {
            Map<String, List<Map<String, Object>>> CustoExtnInfoMap = (Map<String, List<Map<String, Object>>>) customExtnInfo.get(typeName);
            List<Map<String, Object>> custoExtensnList = CustoExtnInfoMap.get(CustoExtn);
            for (Map<String, Object> map : custoExtensnList) {
                if (map != null && !map.isEmpty()) {
                    String name = (String) map.get(Name);
                    List<String> attrsList = (List<String>) map.get(Attributes);
                    for (String attr : attrsList) {
                        custoExtnAttrsList.add(name + "." + attr);
                    }
                }
            }
        }
        
        return custoExtnAttrsList;
    }
}
