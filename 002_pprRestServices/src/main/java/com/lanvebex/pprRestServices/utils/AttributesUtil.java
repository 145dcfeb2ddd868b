package com.lanvebex.pprRestServices.utils;

import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.i18nNow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.Relationship;
import matrix.db.Unit;
import matrix.db.UnitList;
import matrix.db.Vault;

import org.slf4j.ext.XLogger;

public class AttributesUtil {
	private static final String typeStr = "type";
	private static final String toStr = "to";
	private static final String fromStr = "from";
	private static final String isInstanceOfStr = "isInstanceOf";
	private static final String isAggregatedByStr = "isAggregatedBy";
	private static final String physicalidStr = "physicalid";
	private static final String interfaceStr = "interface";

	// Retrieval of "from" or "to" attributes and of the attributes of the
	// underlying entities
	public static Map<String, Object> getConnectionAttributesWithEntityAttributesByEntity(WebServiceContext ctx,
			String plmiden, PLMxEntityDef entityFrom, PLMxEntityDef entityTo) throws Exception {
		Map<String, Object> connAttrs = getAttributesByPLMID(ctx, plmiden, null);
		Map<String, Object> entityFromAttrs = getAttributesByEntity(ctx, entityFrom, fromStr);
		connAttrs.putAll(entityFromAttrs);
		Map<String, Object> entityToAttrs = getAttributesByEntity(ctx, entityTo, toStr);
		connAttrs.putAll(entityToAttrs);
		return connAttrs;
	}

	// Retrieval of "from" or "to" attributes and of the attributes of the
	// underlying entities
	// SR roles are chosen by the type of the CNX
	public static Map<String, Object> getConnectionAttributesWithReferenceAttributesBySR(WebServiceContext ctx,
			String plmiden) throws Exception {
		// Retrieval of the atibutes for the connection itself
		Map<String, Object> connAttrs = getAttributesByPLMID(ctx, plmiden, null);

		String type = ((Map) connAttrs.get("attributesValue")).get(typeStr).toString();
		String roleFrom = null;
		String roleTo = null;
		
		switch (type) {
		case "DELAsmProcessCanUseCnx":
			// PCU
			roleFrom = "DEL_PCU_Owner";
			roleTo = "DEL_PCU_Result";
			break;
		case "HistorizationLinkRefRef":
			// UPR to PPR
			roleFrom = "PLM_LinkToUPRSourceObject";
			roleTo = "PLM_LinkToPPRTargetObject";
			break;
		case "DELLmiProductionSystemOutputCnxToMBOM":
			// Empty "from" role: the owner of the connection is used
			roleFrom = "";
			roleTo = "DEL_LinkToMBOM";
			break;
		case "DELLmiTimeConstraintCnx":
			// Time Constraint
			roleFrom = "DEL_LinkToConstrainingObject";
			roleTo = "DEL_LinkToConstrainedObject";
			break;
		case "MfgProcessAlternate":
			// No roles: the ends of the relationship are used instead
			roleFrom = null;
			roleTo = null;
			break;
		default:
			ExceptionUtil.ThrowWebApplicationException(ctx, 500, "Unknown connection type for " + plmiden);
			break;
		}

		if (roleFrom == null || roleTo == null) {
			// Relationship itself is needed
			Relationship relId = EntityNavUtil.openRelationship(ctx.getContext(), plmiden);
			Map<String, Object> fromAttrs = getAttributesFromRelationship(ctx, relId, fromStr);
			if (fromAttrs != null)
				connAttrs.putAll(fromAttrs);
			Map<String, Object> toAttrs = getAttributesFromRelationship(ctx, relId, toStr);
			if (toAttrs != null)
				connAttrs.putAll(toAttrs);
		} else {
			// Connection entity itself is needed
			PLMxConnectionEntity include = (PLMxConnectionEntity) EntityNavUtil.openEntity(ctx, plmiden);

			// Retrieve attributes of "from" object
			Map<String, Object> srAttrsFrom = getAttributesForSemanticRelation(ctx, include, roleFrom, fromStr);
			if (srAttrsFrom != null)
				connAttrs.putAll(srAttrsFrom);

			// Retrieve attributes of "to" object
			Map<String, Object> srAttrsTo = getAttributesForSemanticRelation(ctx, include, roleTo, toStr);
			if (srAttrsTo != null)
				connAttrs.putAll(srAttrsTo);
		}

		return connAttrs;
	}

	// Get attributes of the entity, prefixed by relDir
	public static Map<String, Object> getAttributesByEntity(WebServiceContext ctx, PLMxEntityDef entity, String relDir)
			throws Exception {
		return getAttributesByPLMID(ctx, entity.getPLMIdentifier(), relDir);
	}

	private static HashSet<String> fetchInterfaceList(WebServiceContext ctx, String plmIden) {
		HashSet<String> businessInterfaceList = new HashSet<String>();
		Object objBusinessInterfaces = null;

		try {
			objBusinessInterfaces = TypesUtil.getBusinessInterfaceNames(ctx, plmIden);

			if (objBusinessInterfaces != null) {
				String[] businessInterfacesArray = objBusinessInterfaces.toString().split(",");
				businessInterfaceList.addAll(Arrays.asList(businessInterfacesArray));
			}
		} catch (Exception e) {
			ExceptionUtil.printException(e, ctx.getLogContext());
		}

		return businessInterfaceList;
	}

	private static Map<String, Object> addOwnAttributes(WebServiceContext ctx, Map<String, Object> attributes, String plmIden, String prefix) throws Exception
	{
		HashSet<String> businessInterfaceList = null;
		String physicalid = attributes.get(physicalidStr).toString();
		String pid = PLMIDAnalyser.getPhysicalID(plmIden);
		attributes.put("PID", pid);
		if (!physicalid.equals(pid))
			ctx.getLogContext().println("WARNING: physicalid=" + physicalid + " PID=" + pid);
		String rawTypeStr = PLMIDAnalyser.getTypeName(plmIden);
		String entityType = rawTypeStr.substring(rawTypeStr.indexOf('/') + 1, rawTypeStr.length());
		attributes.put(typeStr, entityType);
		
		int pidType = PLMIDUtil.getCoreType(ctx, plmIden);

		if (pidType == 1 || pidType == 2 || pidType == 7) {
			String pprType = null;
			PLMxRefInstanceEntity instance = null;
			if (pidType == 2)
				instance = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(ctx, plmIden);
			businessInterfaceList = fetchInterfaceList(ctx, plmIden);

			if (TypesUtil.isPROCESS(ctx, plmIden)) {
				pprType = "PROCESS";
			} else if (TypesUtil.isSYSTEM(ctx, plmIden)) {
				pprType = "SYSTEM";
			} else if (TypesUtil.isOPERATION(ctx, plmIden)) {
				pprType = "OPERATION";
			} else if (TypesUtil.isPRODUCT(ctx, plmIden)) {
				pprType = "PRODUCT";

				String testPlmId = null;
				// Check if reference is a resource
				if (pidType == 1)
					// PP reference, so take own PLM id
					testPlmId = plmIden;
				else
					// PR node, so take reference PLM ID
					testPlmId = instance.getRefPLMIdentifier();

				if (TypesUtil.isRefAResource(ctx, testPlmId)) {
					pprType = "RESOURCE";
					String businessInterface = TypesUtil.getBusinessInterfaceName(ctx, plmIden);
					if (businessInterface != null) {
						attributes.put(interfaceStr, businessInterface);
						businessInterfaceList.remove(businessInterface);
					}
				}
			} else if (TypesUtil.isPART(ctx, plmIden)) {
				pprType = "PART";
			} else
				ExceptionUtil.ThrowWebApplicationException(ctx, 500, "Unknown type for " + plmIden);

			// Add own attribute PPRTYPE
			attributes.put("PPRTYPE", pprType);

			if (pidType == 2) {
				String isAggregatedByPhysId = PLMIDAnalyser.getPhysicalID(instance.getOwnerPLMIdentifier());
				String isInstanceOfPhysId = PLMIDAnalyser.getPhysicalID(instance.getRefPLMIdentifier());

				// Owner and reference as physical IDs
				attributes.put(isAggregatedByStr, isAggregatedByPhysId);
				attributes.put(isInstanceOfStr, isInstanceOfPhysId);
			}
		}
		HashMap<String, Object> attributesWithPrefix = new HashMap<String, Object>();
		IPLMDictionaryPublicClassItf classItf = null;
		
		classItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx.getContext(), entityType);
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			String key = entry.getKey();
			IPLMDictionaryPublicAttributeItf attributeItf = null;
			if(key.indexOf('.') != -1){
				String keyCopy = key.substring(0, key.indexOf('.'));		
				// if business interface
				if (businessInterfaceList != null && businessInterfaceList.contains(keyCopy)) {
					attributesWithPrefix.put(key, attributes.get(key));
					continue;
				}
				key = key.substring(key.indexOf('.')+1);
				attributeItf = classItf.getAttribute(ctx.getContext(), key);
			}
			Object valueO = entry.getValue();
			
			if (valueO instanceof String[]){					
				List<String> values = new ArrayList<String>();
				String[] valuesTab = (String[]) valueO;					
				for (int i=0;i<valuesTab.length;i++){										
					values.add(valuesTab[i]);	
				}
				valueO =values;
			}
			else
			{
				if (valueO.toString().isEmpty()) {
					valueO = "NULL";
					
				}
				else
				if ("current".equals(key)) {
					// Test if i18n can be translated for current state
					String rawStr = "emxFramework.State.VPLM_SMB_Definition." + valueO;
					String translStr = i18nNow.getI18nString(rawStr, "emxFrameworkStringResource",
							ctx.getContext().getSession().getLanguage());
					if (!translStr.equals(rawStr)) {
						// Valid translated state
						valueO = translStr;
					}
				} else if (attributeItf != null && isEnum(ctx.getContext(),attributeItf)) {
					valueO =  translateRangeValue(ctx.getContext(), attributeItf, valueO.toString(),true);				
				}
			}
			// main Attributes
			if (prefix == null)
				attributesWithPrefix.put(key, valueO);
			else {
				attributesWithPrefix.put(prefix + "." + key, valueO);
			}
		}
	
		ctx.getLogContext().println("AttributeUtil.addOwnAttributes attributesWithPrefix: " + attributesWithPrefix.toString(), XLogger.Level.DEBUG);
		return attributesWithPrefix;
	}
	private static boolean isEnum(Context ctx,IPLMDictionaryPublicAttributeItf attributeItf) throws Exception{
		if (attributeItf!=null && attributeItf.hasRangeDefined(ctx)) {			
			return true;
		}	
		return false;
	}
	private static String getEnum(Context ctx,IPLMDictionaryPublicAttributeItf attributeItf, String enumerationIndex) throws Exception{
			int index =Integer.parseInt(enumerationIndex);			
			return  (String) attributeItf.getAuthorizedValues(ctx).get(index-1);
	}
	
	
	// This function gives back the attributes for a specific PLM ID and
	// automatically classifies the type of the object
	public static Map<String, Object> getAttributesByPLMID(WebServiceContext ctx, String plmIden, String prefix)
			throws Exception {
		IAttributesAccess atts = BrowseServicesProvider.getAttributesAccessServices();
		IOxidService oxid = IdentificationServicesProvider.getOxidService();
		Context context = ctx.getContext();
		Map<String, Object> attributes = null;
		String pid = plmIden;

		boolean testOwnAttrs = false;
		if (plmIden.indexOf(',') >= 0 || plmIden.indexOf('_') >= 0) {
			pid = PLMIDAnalyser.getPhysicalID(plmIden);
			testOwnAttrs = true;
		}
		
		if(TypesUtil.isPART(ctx, plmIden)){
			try {
				DomainObject dObject = new DomainObject(pid);
				attributes = dObject.getAttributeMap(context,true);
				attributes.put(physicalidStr,pid);
				ctx.getLogContext().println("AttributeUtil.getAttributesByPLMID attributes from DomainObject: " + attributes.toString(), XLogger.Level.DEBUG);
			} catch (Exception e) {ExceptionUtil.printException(e, ctx.getLogContext());}			
		}

		else {
			String oxidId = oxid.getOxidFromPid(ctx.getContext(), pid).getPhysicalid();
			attributes = atts.getAttributes(context, oxidId, null);
			ctx.getLogContext().println("AttributeUtil.getAttributesByPLMID attributes from IAttributesAccess: " + attributes.toString(), XLogger.Level.DEBUG);

		}

		if (testOwnAttrs) {
			// Adds the own attributes derived from plmIden
			attributes = addOwnAttributes(ctx, attributes, plmIden, null);
		} else
			attributes.put("PID", pid);

		Map<String, Object> finalAttributes = getFinalAttributes(ctx, attributes, prefix, pid);
		return finalAttributes;
	}
	
	// This function gives back the attributes for a specific PLM ID and
	// automatically classifies the type of the object
	// Result generated by prefix
	public static List<Map<String,Object>> getAttributesByPLMID_bulk(WebServiceContext ctx, List<String> listPLMID, String prefix)
			throws Exception {
		LogContext tlCtx = ctx.getLogContext();
		IAttributesAccess atts = BrowseServicesProvider.getAttributesAccessServices();
		IOxidService oxid = IdentificationServicesProvider.getOxidService();
		List<Map<String,Object>> finalAttributes = null;
			List<String> listOxid = new ArrayList();
			List<String> listPid = new ArrayList();
			for(String plmIden :listPLMID){
				String pid = PLMIDAnalyser.getPhysicalID(plmIden);
				String oxidId = oxid.getOxidFromPid(ctx.getContext(), pid).getPhysicalid();
				listOxid.add(oxidId);
				listPid.add(pid);
			}
			long startTime = System.nanoTime();
			List<Map<String,Object>> listAttributes = atts.getAttributes_bulk(ctx.getContext(), listOxid, null);
			tlCtx.logTimeReqdForOperation("AttributesUtil.getAtts_bulk by Modeler API",startTime,System.nanoTime());
			startTime = System.nanoTime();
			finalAttributes = new ArrayList(); 
			int index = -1;
			for (Map<String,Object> attributes : listAttributes){
				index++;
				attributes = addOwnAttributes(ctx, attributes, listPLMID.get(index), null);
				Map<String, Object> finalAtt = getFinalAttributes(ctx, attributes, prefix, listPid.get(index));
				finalAttributes.add(finalAtt);
			}
			tlCtx.logTimeReqdForOperation("AttributesUtil.getFinalAttributes",startTime,System.nanoTime());

		return finalAttributes;
	}

	// This function gives back the attributes for a specific list of PLM IDs and
	// A list of selected attribute names 	
	public static Map<String, Object> getAttributesByPLMID_bulk(WebServiceContext ctx, List<String> listPLMID, List<String> listSlectedAtts, String prefix)
		throws Exception {
		Map<String, Object> listAllAtts = new HashMap<String, Object>();
		IAttributesAccess atts = BrowseServicesProvider.getAttributesAccessServices();
		IOxidService oxid = IdentificationServicesProvider.getOxidService();
		List<String> listOxid = new ArrayList<String>();
		for(int i=0;i<listPLMID.size();i++){
			String plmIden = listPLMID.get(i);
			boolean testOwnAttrs = false;	
			String pid = plmIden;
			if (plmIden.indexOf(',') >= 0 || plmIden.indexOf('_') >= 0) {
				pid = PLMIDAnalyser.getPhysicalID(plmIden);
				testOwnAttrs = true;
			}
			String oxidId = oxid.getOxidFromPid(ctx.getContext(), pid).getPhysicalid();
			listOxid.add(oxidId);
		}
		if(null!=listSlectedAtts && !listSlectedAtts.contains(physicalidStr))
			listSlectedAtts.add(physicalidStr);
		List<Map<String,Object>> listAttributes = atts.getAttributes_bulk(ctx.getContext(), listOxid, listSlectedAtts);
		for (int i=0;i<listAttributes.size();i++){
			Map<String, Object> theseAttributes = listAttributes.get(i);
			
			String pid = (String)theseAttributes.get(physicalidStr);		
			String plmiden = PLMIDUtil.getPLMID(ctx.getSession(), pid);
			Map<String, Object> finalAtts = addOwnAttributes(ctx, theseAttributes, plmiden, prefix);
			listAllAtts.put(pid, finalAtts);
		}
	
		return listAllAtts;
	}
	public static boolean isEqual(Object objOne, Object objTwo) {
		boolean isEqual = false;
		ArrayList valuesTwo = null;

		if (objOne instanceof ArrayList && objTwo instanceof ArrayList) {
			 ArrayList valuesOne = (ArrayList) objOne;
			 valuesTwo = (ArrayList) objTwo;
			if (valuesOne.size() == valuesTwo.size()) {
				isEqual = true;

				for (int i = 0; i < valuesOne.size(); i++) {
					String singleOne = (String) valuesOne.get(i);
					String singleTwo = (String) valuesTwo.get(i);
					NumberFormat nfOne = NumberFormat.getInstance();
					
					try {
						if (singleOne.indexOf('/') != -1 || singleTwo.indexOf('/') != -1) {
							//single value containing slash will be treated as string
							if (!singleOne.equals(singleTwo)){
								isEqual = false;
								break;
							}					
		
						} else {	
							Object oOne = nfOne.parse(singleOne);
							Object oTwo = nfOne.parse(singleTwo);
							if (!oOne.equals(oTwo)) {
								isEqual = false;
								break;
							}
						}
					} catch (ParseException pe) {
						if (!singleOne.equals(singleTwo)) {
							isEqual = false;
							break;
						}
					}
				}

			}
		} else {
			isEqual = objOne.equals(objTwo);
		}
		return isEqual;
	}
	
	
	private static Map<String, Object> getFinalAttributes(WebServiceContext ctx, Map<String, Object> attributes,
			String prefix, String pid) throws Exception {

		Map<String, Object> finalAttributes = new HashMap<String, Object>();
		Context context =ctx.getContext();
		String type = UObjectWithSelect.newInstance(context, pid).getType(context);
		IPLMDictionaryPublicClassItf c = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, type);
		if(new Boolean(c!=null)){
			List<IPLMDictionaryPublicInterfaceItf> extendedInterface  = c.getExtendingInterfaces(context,true, true, true);	
			List<IPLMDictionaryPublicAttributeItf> attributesItf= c.getAttributes(context,true);
			for (IPLMDictionaryPublicInterfaceItf intItf :extendedInterface )
			{
				attributesItf.addAll(intItf.getAttributes(context, false));
			}	
			for(IPLMDictionaryPublicAttributeItf attItf : attributesItf)
			{
			    String key= (null != attributes.get(attItf.getName()))?attItf.getName():
			    	attItf.getFullName(context) ;
				Object value = attributes.get(key);
				if(null!=value && null != attItf){
					if(attItf.isMultiValuated(context)){
						String valueStr =value.toString();
						if(!valueStr.isEmpty() && !valueStr.equals("NULL")){
							List<String> values = new ArrayList<String>();
							String[] valuesTab = valueStr.split("\u0007");    
							IKweUnit kunit = null;
							if(!attItf.getPreferredUnit(context).equals("")){
								kunit =  KweInterfacesServices.getKweDictionary().findUnit(context,attItf.getPreferredUnit(context));
							}
							for (int i=0;i<valuesTab.length;i++){
								String valueT = valuesTab[i];
								if(null!=kunit){
									Double valueTr = Double.valueOf(valueT);
									Double valueTrans = kunit.value(valueTr);
									BigDecimal bd = BigDecimal.valueOf(valueTrans);
									bd = bd.setScale(6,RoundingMode.HALF_DOWN);
									valueT = Double.valueOf(bd.doubleValue()).toString();
								}
								values.add(valueT);			
							}
							attributes.put(key, values);
						}
					}
					else
					{
						if(!attItf.getPreferredUnit(context).equals("")){
							IKweUnit kadaptedUnit = KweInterfacesServices.getKweDictionary().findUnit(context, attItf.getPreferredUnit(context));
							BigDecimal bd = BigDecimal.valueOf(kadaptedUnit.value(Double.valueOf(value.toString())));
							bd = bd.setScale(6,RoundingMode.HALF_DOWN);
							Double dec = Double.valueOf(bd.doubleValue());
							attributes.put(key,dec.toString());
						}
					}

				}
			}
		}	
		if (null != prefix) {
			finalAttributes.put(prefix + '.' + "attributesValue", attributes);
		} else
			finalAttributes.put("attributesValue", attributes);

		ctx.getLogContext().println("AttributeUtil.getFinalAttributes finalAttributes: " + finalAttributes.toString(), XLogger.Level.DEBUG);
		return finalAttributes;
	}

	
	public static Map<String, Object> getInstanceAttributesWithReferenceAttributes(WebServiceContext ctx,
			String plmiden) throws Exception {
		// Retrieval of the atibutes for the instance itself
		Map<String, Object> instAttrs = getAttributesByPLMID(ctx, plmiden, null);
		String isInstanceOfPhysId = (String) ((Map) instAttrs.get("attributesValue")).get(isInstanceOfStr);

		// Retrieval of the atibutes for the reference
		Map<String, Object> refAttrs = getAttributesByPLMID(ctx,
				PLMIDUtil.getPLMID(ctx.getSession(), isInstanceOfPhysId), toStr);
		instAttrs.putAll(refAttrs);
		return instAttrs;
	}

	private static Map<String, Object> getAttributesForSemanticRelation(WebServiceContext ctx,
			PLMxConnectionEntity connection, String role, String relDir) throws Exception {
		// prepare the attributes of the object the SR with the given role
		// of the connection points to
		ctx.println("Connection: " + connection.getPLMIdentifier());
		if (role == null) {
			ctx.println("WARNING: role is null");
			return null;
		}
		
		IVPLMProductionSystemNav nav = ModelerUtil.getSystemNavModeler(ctx.getSession());
		List<PLMxSemanticRelation> srList = null;
		PLMxEntityDef[] path = null;
		String exportPlmId = null;
		List occPath = new ArrayList();
		
		if (!role.isEmpty())
		{
			// Normal case
			srList = Arrays.asList(nav.getSRsFromEntity(connection.getPLMIdentifier()));
			for (PLMxSemanticRelation sr : srList) {
				ctx.println("   Role: " + sr.getRole());
				if (sr.getRole().equals(role)) {
					path = sr.getPath();
					occPath = getOccPathFromEntityArray(path);
					exportPlmId = path[path.length - 1].getPLMIdentifier();
					break;
				}
			}
		}
		else 
		{
			exportPlmId = connection.getOwner();
		}
		// Get main attributes
		Map<String, Object> attrs = getAttributesByPLMID(ctx, exportPlmId, relDir);
		
		// Add the occurrence path as physical IDs, if it has more than one element
		if (occPath.size() > 1)
			attrs.put(relDir+".PID", occPath);
		
		return attrs;
	}

	private static Map<String, Object> getAttributesFromRelationship(WebServiceContext ctx, Relationship rel,
			String relDir) throws Exception {
		// Retrieves attributes from "from" or "to" part of a relationship

		BusinessObject refObj = null;
		if (fromStr.equals(relDir))
			refObj = rel.getFrom();
		else
			refObj = rel.getTo();
		String refPhysId = refObj.getObjectId(ctx.getContext());

		Map<String, Object> attrs = getAttributesByPLMID(ctx,
				PLMIDUtil.getPLMID(ModelerUtil.getSystemNavModeler(ctx.getSession()), refPhysId), relDir);
		return attrs;
	}

	private static String translateRangeValue(Context ctx,IPLMDictionaryPublicAttributeItf attributeItf, String rawValueStr,boolean isEnum) throws Exception{
    	
		if (rawValueStr == null)
			return null;
		
		String translRangeValueStr = rawValueStr;	
		String nameRefKey = attributeItf.getPropertyValue(ctx,"RangeAsEnumName") ;
		if (nameRefKey== null || nameRefKey.isEmpty()) {
			nameRefKey = attributeItf.getName();
		}
		else if(isEnum){
			translRangeValueStr = AttributesUtil.getEnum(ctx, attributeItf, rawValueStr);		
		}     	

		String rgKey = "emxFramework.Range." + nameRefKey +"."+ translRangeValueStr;
		String translRgStr = i18nNow.getI18nString(rgKey, "emxFrameworkStringResource", ctx.getSession().getLanguage());
		if (!translRgStr.equals(rgKey)) {
			// Valid translated range value
			translRangeValueStr = translRgStr;
		}
		return translRangeValueStr;

    }

	
	
	private static List<Object> getOccPathFromEntityArray(PLMxEntityDef[] path) {
		List aPath = new ArrayList();
		
		for (PLMxEntityDef e : path)
			aPath.add(PLMIDAnalyser.getPhysicalID(e.getPLMIdentifier()));
		
		return aPath;
	}

	private static HashMap<String,String> checkMultiValue(LogContext tlCtx, HashMap hmAttributeInfo, List listInputValue) {
		tlCtx.println("##Entering AttributesUtil.checkMultiValue...");
		tlCtx.println("##input list :" + listInputValue);
		tlCtx.println("##hmAttributeInfo :" + hmAttributeInfo);

		HashMap<String,String> hmMultiValue = new HashMap<String, String>();
		try {

			if (listInputValue != null) {

				if (hmAttributeInfo.containsKey("multiValuated")) {
					boolean multivalue = (Boolean) hmAttributeInfo.get("multiValuated");
					tlCtx.println("## MultiValues in input=" + listInputValue);
					// check on allowed multivalue
					if (hmAttributeInfo.containsKey("choices")) {
						boolean multiAllowed = true;
						List listPossibleChoices = (List) hmAttributeInfo.get("choices");
						tlCtx.println("number of choices" + listPossibleChoices.size());
						// check if all multivalues items are in the allowed one
						List objListWorkingCopy = new ArrayList(listInputValue);
						objListWorkingCopy.removeAll(listPossibleChoices);
						// check if some items are left
						tlCtx.println("choices which should not be there:" + objListWorkingCopy);
						if (objListWorkingCopy.size() > 0)
							hmMultiValue.put("failed", "multivalue not in choice list: " + objListWorkingCopy);
						else
							hmMultiValue.put("success", "");
					} else
						hmMultiValue.put("success", "");
				}

			} else
				tlCtx.println("## checkMultiValue input list is NULL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		tlCtx.println("## return checkMultiValue=" + hmMultiValue);
		return hmMultiValue;
	}

	private static HashMap<String, String> checkAttributeFormat(LogContext tlCtx, HashMap hmAttributeInfo, String attributeValue) {

		tlCtx.println("Entering AttributesUtil.checkAttributeFormat...");
		HashMap<String,String> hmAttributeFormat = new HashMap<String,String>();
		try {

			if (hmAttributeInfo.containsKey("type")) {
				String type = (String) hmAttributeInfo.get("type");
				tlCtx.println("type=" + type);

				if (type.equals("Integer")) {
					if (isInteger(attributeValue) != true)
						hmAttributeFormat.put("failed", "attribute has not an integer value: " + attributeValue);
				} 
				else if (type.equals("Double")) {
					if (isFloat(attributeValue) != true)
						hmAttributeFormat.put("failed", "attribute has not a real value: " + attributeValue);
				} 
				else if (type.equals("Date")) {
					// no date checks

				}

			} else
				tlCtx.println("missing type information");

		} catch (Exception e) {
			e.printStackTrace();
		}
		tlCtx.println("format check=" + hmAttributeFormat);
		return hmAttributeFormat;
	}

	// test *all* input values for validity but let the API work without these
	// checks.
	public static List<Object> checkAndPrepareAllItems(Context context, LogContext tlCtx, HashMap hmAttributeName, List<Object> listItems) {
		tlCtx.println("Entering AttributesUtil.checkAndPrepareAllItems...");

		List<Object> listItemsOutput = new ArrayList<Object>();

		// test all attributes of all items and bind a corresponding attribute
		// to the item
		// test on attribute type, e.g. check string value for integer
		
		try {

			for (int i = 0; i < listItems.size(); i++) {

				HashMap<String, String> hmCurrentItem = new HashMap<String, String>();
				HashMap<String, String> hmAttributesToApply = new HashMap<String, String>();
				Map mapItem = (Map) listItems.get(i);

				if (mapItem.containsKey(typeStr) == true) {

					Map mapItemOutput = new HashMap();
					// temp structure to push in one or more failed attributes
					Map mapFailedAttr = null;

					String currentBusinessType = (String) mapItem.get(typeStr);
					HashMap hmBusinessTypeInfo = null;

					if (hmAttributeName.containsKey(currentBusinessType)) {
						hmBusinessTypeInfo = (HashMap) hmAttributeName.get(currentBusinessType);

						if (hmBusinessTypeInfo.containsKey("parent"))
							mapItemOutput.put("parent", hmBusinessTypeInfo.get("parent"));

						if (hmBusinessTypeInfo.containsKey("type"))
							mapItemOutput.put("type", currentBusinessType);

						if (mapItem.containsKey(physicalidStr))
							mapItemOutput.put(physicalidStr, mapItem.get(physicalidStr));

						String unit = "";

						if (mapItem.containsKey("attributes")) {

							Object oAttributes = mapItem.get("attributes");

							List listInputAttribute = null;

							if (oAttributes instanceof List) {
								listInputAttribute = (List) mapItem.get("attributes");
							}

							else if (oAttributes instanceof Map) {
								Map mapInputAttribute = (Map) mapItem.get("attributes");

								listInputAttribute = new ArrayList();

								Iterator i1 = mapInputAttribute.entrySet().iterator();

								while (i1.hasNext()) {
									HashMap hmCurrentAtribute = new HashMap();

									Map.Entry pair = (Map.Entry) i1.next();
									String key = (String) pair.getKey();
									String value = "";
									Object oPair = pair.getValue();

									if (oPair instanceof String) {
										value = (String) oPair;
										hmCurrentAtribute.put("value", value);
									}

									else if (oPair instanceof Map) {
										Map mapAttributeValueWithUnit = (Map) oPair;
										unit = "";
										if (mapAttributeValueWithUnit.containsKey("unit")) {
											unit = (String) mapAttributeValueWithUnit.get("unit");
											value = (String) mapAttributeValueWithUnit.get("value");
									
											hmCurrentAtribute.put("unit", unit);
											hmCurrentAtribute.put("value", value);
										}

									} else if (oPair instanceof ArrayList) {
										hmCurrentAtribute.put("value", (ArrayList) oPair);
									}

									hmCurrentAtribute.put("name", key);
									listInputAttribute.add(hmCurrentAtribute);
								}

							}

							for (int j = 0; j < listInputAttribute.size(); j++) {
								Map checkedAttribute = performAttributeCheck(tlCtx, hmBusinessTypeInfo, (HashMap) listInputAttribute.get(j));
								if (checkedAttribute != null) {
									if (checkedAttribute.containsKey("failed")) {
										if (mapFailedAttr == null)
											mapFailedAttr = new HashMap();
										mapFailedAttr.putAll((Map) checkedAttribute.get("failed"));
									} else if (checkedAttribute.containsKey("success")) {
										hmAttributesToApply.putAll((Map) checkedAttribute.get("success"));
									}
								}
							}
							mapItemOutput.put("attributes", hmAttributesToApply);

							// adding the mapFailedAttr in case of data are in
							// it
							if (mapFailedAttr != null)
								mapItemOutput.put("failed", mapFailedAttr);
						} else
							tlCtx.println("item does not contain any input attributes");

						tlCtx.println("keys in ItemToApply:" + mapItemOutput.keySet().toString());

						listItemsOutput.add(mapItemOutput);
					} else
						tlCtx.println("businesstype :" + currentBusinessType + " not found");

				} else
					tlCtx.println("type key missing in json");

			}
		} catch (Exception e) {
			tlCtx.println("Exception AttributesUtil.checkAndPrepareAllItems..." + e);
			e.printStackTrace();
			hmAttributeName.put("status", "exception");

		}

		tlCtx.println("<<< Leaving AttributesUtil.checkAndPrepareAllItems...");
		return listItemsOutput;

	}
	
	private static long convertISO8601toSeconds(String strDate) throws Exception
	{
		long msTime = 0;
		
		try {
		// turn a trailing Z into +0000 and an offset like -05:30 into -0530 so that the Z pattern can parse it
		 strDate = strDate.replaceAll("Z$", "+0000").replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
		 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		 msTime = sdf.parse(strDate).getTime()/1000;      
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return msTime;
	}
	
	private static HashMap<String,String> applyISO8601Date(HashMap hmAttributeInfo, String attributeValue)
	{
		HashMap <String,String>hmCheckedAndApplied = new HashMap<String,String>();
		
		try
		{
			if (hmAttributeInfo.containsKey("type")) 
			{
				String type = (String) hmAttributeInfo.get("type");
				
				if(type.equals("Date"))
				{
				    long udate = convertISO8601toSeconds(attributeValue);
				    hmCheckedAndApplied.put("value",String.valueOf(udate));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			hmCheckedAndApplied.put("status", "failure");			
		}
		return hmCheckedAndApplied;
	}
	
	public static HashMap<String,Object> readFullAttributeInfoForItems(WebServiceContext ctx, LogContext tLogCtx, List<Object> listItems)
	{
		tLogCtx.println("Entering AttributesUtil.readFullAttributeInfoForItems...");
		HashMap<String,Object> hmAttributeName = new HashMap<String,Object>();
		try
		{
			for(int i=0; i<listItems.size(); i++)
			{
				Map mapItem = (Map) listItems.get(i);
				String currentBusinessType="";
			
				if(mapItem.containsKey("type"))
				{
					currentBusinessType = (String) mapItem.get("type");
				}
				Map hmCurrentInfo = readAttributeInfo(ctx, tLogCtx,currentBusinessType);
				if(!hmCurrentInfo.containsKey("failed"))
				{
					if(!hmAttributeName.containsKey(currentBusinessType))
					{
						tLogCtx.println("adding attribute info for type:"+currentBusinessType);
						hmAttributeName.put(currentBusinessType, hmCurrentInfo);
					}
				}					
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			hmAttributeName.put("status", "exception");			
		}
		
		tLogCtx.println("Leaving AttributesUtil.readFullAttributeInfoForItems...");
		return hmAttributeName;
	}
	private static HashMap<String,String> checkAndApplyAttributeDimension(LogContext tlCtx, HashMap hmAttributeInfo, String attributeValue,String unit) {
		HashMap<String,String> hmCheckedAndApplied = new HashMap<String,String>();

		try {
			if (hmAttributeInfo.containsKey("dimension")) {
				HashMap hmAttributeDimensions = (HashMap) hmAttributeInfo.get("dimension");
				if (hmAttributeDimensions.containsKey("units")) {
					List listPossibleUnits = (List) hmAttributeDimensions.get("units");
					double multiplier = 0;
					boolean unitFound = false;
					for (int j = 0; j < listPossibleUnits.size(); j++) {
						HashMap mapCurrent = (HashMap) listPossibleUnits.get(j);
						if (mapCurrent.containsKey("label")) {
							String currentUnitName = (String) mapCurrent.get("label");
							if (currentUnitName.equals(unit)) {
								if (mapCurrent.containsKey("multiplier")) {

									multiplier = (Double) mapCurrent.get("multiplier");
									double attributeDecVal = Double.parseDouble(attributeValue);
									String outdouble = Double.toString(attributeDecVal * multiplier);
									// the converted value is only rounded to 4 digits
									double temp = Math.round(attributeDecVal * multiplier * 10000.0) / 10000.0;

									hmCheckedAndApplied.put("success", Double.toString(temp));
								} else
									tlCtx.println("no multiplier for attribute available");
								unitFound=true;
								
								break;
							}
						}
					}
					if (!unitFound)
						hmCheckedAndApplied.put("failed", "invalid Unit: " + unit);
				}
			}
		} catch (Exception e) {
			tlCtx.println("checkAndApplyAttributeDimension:exception:" + e);

			e.printStackTrace();
		}
		tlCtx.println("checkAndApplyAttributeDimension:return:" + hmCheckedAndApplied);
		return hmCheckedAndApplied;

	}

	protected static HashMap<String, String> checkOnChoices(LogContext tlCtx, HashMap hmAttributeInfo, String attributeValue) {
		boolean choiceOK = false;
		HashMap<String, String> hmChecked = new HashMap<String, String>();

		try {

			if (hmAttributeInfo.containsKey("choices") != true) {
				tlCtx.println("attribute definition contains no choices");
				return hmChecked;
			}

			List<String> listChoices = (List) hmAttributeInfo.get("choices");

			for (String value : listChoices) {
				if (value.equals(attributeValue)) {
					choiceOK = true;
					break;
				}
			}
			if (choiceOK != true) {
				hmChecked.put("failed", "attribute value not in choice list: " + attributeValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
			hmChecked.put("failed", "exception");
		}
		return hmChecked;

	}

	private static boolean isInteger(String sInput) {
		// empty string or string containing spaces should return negative value

		String sMatchInteger = "-?\\d+";
		if (sInput.matches(sMatchInteger))
			return true;

		return false;
	}

	private static boolean isFloat(String sInput) {
		// empty string or string containing spaces should return negative value
		String sMatchFloat = "[-+]?[0-9]*\\.?[0-9]+";
		if (sInput.matches(sMatchFloat))
			return true;

		return false;
	}
	
	private static String getParentInterfaceName(Context context, IPLMDictionaryPublicEntityItf interfaceItfsParam){
		String parentInterfaceName="";
			
		try
		{
			if(interfaceItfsParam !=null){
				IPLMDictionaryPublicEntityItf parentInterfaceItf =interfaceItfsParam.getParent(context);	
				parentInterfaceName=parentInterfaceItf.getName();				
				while(parentInterfaceItf!=null)
				{
					parentInterfaceItf =parentInterfaceItf.getParent(context);	
					if(parentInterfaceItf!=null)
						parentInterfaceName=parentInterfaceItf.getName();
				}
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return parentInterfaceName;
	}
	
	public static Map<String, Object>  checkAndPrepareItem(Context context, LogContext tlCtx, Map infoFromDico,Map jsonAttributes)
	{
		tlCtx.println("entering AttributesUtil.checkAndPrepareItem");
		Map<String, Object> mapOffinalHMUpdateByTheUser = new HashMap<String, Object>();
		List listJsonAttributes = new ArrayList<Map>();
		try
		{
			Iterator it = jsonAttributes.entrySet().iterator();
		    while(it.hasNext()){
		    	
		       HashMap<String, Object> hmOneAttribute = new HashMap<String, Object>();
		       Map.Entry pair = (Map.Entry)it.next();
		       String strAttributeName = (String)pair.getKey();
		       String strAttributeValue = "";
		       Object oPair = pair.getValue();
		      
		       if (oPair instanceof String) 
		       {
		       	   strAttributeValue = (String) pair.getValue();
		           hmOneAttribute.put("value", strAttributeValue);		          
		       }
		       else if (oPair instanceof Map)
		       {
		           Map mapAttributeValueWithUnit = (Map) oPair;
		           String unit = "";
		       	
		           if (mapAttributeValueWithUnit.containsKey("unit")) 
		           {
		           	unit = (String) mapAttributeValueWithUnit.get("unit");
		           	strAttributeValue = (String) mapAttributeValueWithUnit.get("value");
		           	hmOneAttribute.put("unit", unit);		           	
		           }
		           hmOneAttribute.put("value", strAttributeValue);	
		       }
		       else if (oPair instanceof ArrayList)	
		       {
		    	   hmOneAttribute.put("value", (ArrayList)oPair);	  
		       }		      
		       hmOneAttribute.put("name", strAttributeName);
		      	
		       listJsonAttributes.add(hmOneAttribute);
		   }
		    
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		mapOffinalHMUpdateByTheUser = checkAndPrepareItem(context, tlCtx, infoFromDico,listJsonAttributes);
		return mapOffinalHMUpdateByTheUser;
	}
	
	public static Map<String, Object>  checkAndPrepareItem(Context context, LogContext tlCtx, Map infoFromDico,List jsonAttributes) {
		// final data which will be forward to update attributes;
		tlCtx.println("entering AttributesUtil.checkAndPrepareItem ");
		Map<String, Object> mapOffinalHMUpdateByTheUser = new HashMap<String, Object>();

		HashMap<String, String> failedAttributes = new HashMap<String, String>();
		try {

			Map mapAttributesToApply = new HashMap();

			for (int i = 0; i < jsonAttributes.size(); i++) {

				String attributeName="";
				String attributeValue = "";
				ArrayList listAttributeValue=null;
				HashMap hmOnAttribute = (HashMap) jsonAttributes.get(i);
				
				if (hmOnAttribute.containsKey("name"))
				{
					attributeName = (String) hmOnAttribute.get("name");
					Object oPair = hmOnAttribute.get("value");
					if (oPair instanceof ArrayList) 
					{
						listAttributeValue = (ArrayList) oPair;
						
					}
					else if (oPair instanceof String)
					{
						tlCtx.println("jsonAttributes values is a string");
						attributeValue = (String) oPair;
						
					}
					
					String unit = "";
					if (attributeName.equals("PLMEntity.PLM_ExternalID"))
						mapOffinalHMUpdateByTheUser.put("PLM_ExternalID", attributeValue);
					
					boolean failed = false;
					if (hmOnAttribute.containsKey("unit"))
						unit = (String) hmOnAttribute.get("unit");
				
					if (infoFromDico.containsKey(attributeName)) 
					{
						HashMap hmAttributeInfoOne = (HashMap) infoFromDico.get(attributeName);
						HashMap<String, String> checkedMultiValue = checkMultiValue(tlCtx, hmAttributeInfoOne, listAttributeValue);
						tlCtx.println("checkedMultiValue:" + checkedMultiValue);

						if (checkedMultiValue != null && checkedMultiValue.containsKey("failed")) 
						{
							tlCtx.println("checkedMultiValue FAILED");
							failed = true;
							String message = checkedMultiValue.get("failed");
							failedAttributes.put(attributeName, message);		
						}
						if (checkedMultiValue != null && checkedMultiValue.containsKey("success")) 
						{
							mapAttributesToApply.put(attributeName, listAttributeValue);
						}
						else
						{
							// if we get here either the attribute has a single value OR
							// something went wrong during multivalue test

							HashMap<String, String> checkedAttributeFormat = checkAttributeFormat(tlCtx, hmAttributeInfoOne, attributeValue);
							if (checkedAttributeFormat != null && checkedAttributeFormat.containsKey("failed")) {
								failed = true;
								String section ="error";
								if(checkedAttributeFormat.containsKey("message")) {
									section = checkedAttributeFormat.get("message"); 
								}
								failedAttributes.put(attributeName, section);
							}

							if (!failed) {
								HashMap<String, String> checkedAndAppliedIsoDate = applyISO8601Date(hmAttributeInfoOne, attributeValue);
								if (checkedAndAppliedIsoDate != null && checkedAndAppliedIsoDate.containsKey("value"))
									attributeValue = checkedAndAppliedIsoDate.get("value");
							}

							if (!failed) {
								HashMap<String, String> checkedAndApplied = checkAndApplyAttributeDimension(tlCtx, hmAttributeInfoOne, attributeValue,
										unit);
								tlCtx.println("checkedAndApplied: :" + checkedAndApplied);

								// if checked and applied value has returned an failed >> stop
								// checks >> write message into failedAttributes
								if (checkedAndApplied != null && checkedAndApplied.containsKey("failed")) 
								{
									tlCtx.println("checkedAndApplied:contains key:failed");
									String message = checkedAndApplied.get("failed");
									failed = true;
									failedAttributes.put(attributeName, message);
								}

								if (checkedAndApplied != null && checkedAndApplied.containsKey("success")) {
									attributeValue = checkedAndApplied.get("success");
								}
							}

							if (!failed) {
								tlCtx.println("checkOnChoices: hmAttributeInfoOne:" + hmAttributeInfoOne);

								HashMap<String, String> checkedOnChoices = checkOnChoices(tlCtx, hmAttributeInfoOne, attributeValue);

								if (checkedOnChoices != null && checkedOnChoices.containsKey("failed")) 
								{
									failed = true;
									String message = checkedOnChoices.get("failed");
									failedAttributes.put(attributeName, message);
								}
							}

							if (!failed) {
								mapAttributesToApply.put(attributeName, attributeValue);
							}
						}
					}
					else
					{
						failedAttributes.put(attributeName, "attribute does not exist in datamodel");
					}
				}
			}
			
			if (failedAttributes.size() > 0)
				mapOffinalHMUpdateByTheUser.put("failed", failedAttributes);
			if (mapAttributesToApply.size() > 0)	
				mapOffinalHMUpdateByTheUser.put("attributes", mapAttributesToApply);
			tlCtx.println("number of attributes on error:" + failedAttributes.size());
			tlCtx.println("number of attributes to apply:" + mapAttributesToApply.size());

		}
		 catch (Exception e) 
		{
			e.printStackTrace();

		}

		return mapOffinalHMUpdateByTheUser;
	}

	public static Map readAttributeInfo(WebServiceContext ctx, LogContext tlCtx, String businesstype) throws Exception
	{
		 tlCtx.println(">>> Entering AttributeUtil.readAttributeInfo...");
		 Map infoFromDicoMap = null;
		try{
			
			HashMap hmAttributeName = new HashMap();
			HashMap hmDico = null;
			String dicoType ="";
						
			infoFromDicoMap = TypesUtil.getPackageInfoForType(ctx,tlCtx,businesstype);
			if(infoFromDicoMap.containsKey("failed") ==true)
			{
				tlCtx.println("  !!! Error send back from getPackageInfoForType. abnormal leaving readAttributeInfo");
				return infoFromDicoMap;
			}
			if(infoFromDicoMap.containsKey("attributesItf") !=true){
				infoFromDicoMap.put("failed","Error map does not got attributes from getPackageInfoForType");
				return infoFromDicoMap;			
			}

			List listOfAttributes = (List) infoFromDicoMap.get("attributesItf");

			if (listOfAttributes != null) {
				for (int index = 0; index < listOfAttributes.size(); index++) {
					boolean isMultiValuated = false;
					HashMap hmCoreAttribute = new HashMap();
					String AttName = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getFullName(ctx.getContext());
					int protection = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getProtection(ctx.getContext());
					String AttName1 = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getName();
					String primitive = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getPrimitive(ctx.getContext());
					
					if (protection > 2)
						hmCoreAttribute.put("protected", protection);
					isMultiValuated = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).isMultiValuated(ctx.getContext());
					if (isMultiValuated)
						hmCoreAttribute.put("multiValuated", isMultiValuated);
		
					hmCoreAttribute.put("type", primitive);
					if (primitive.equals("String")) {
						List choices = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getAuthorizedValues(ctx.getContext());
						if (choices != null) {
							hmCoreAttribute.put("choices", choices);
						}
					} else if (primitive.equals("Double")) {
						String dimension = ((IPLMDictionaryPublicAttributeItf) listOfAttributes.get(index)).getDimension(ctx.getContext());
						if (!dimension.equals("")) {
							// List of possible Units
							HashMap hmUnit = new HashMap();
							String vaultname = "eService Production";
							Vault vault = null;
							Dimension dop = null;
							Unit uop = null;
							String defaultname = null;
							String defaultLabel = null;
							vault = new Vault(vaultname);
							dop = new Dimension("DSDim_" + dimension, vault);
							uop = dop.getDefaultUnit(ctx.getContext());
							defaultname = uop.getName();
							defaultLabel = uop.getLabel();
							hmUnit.put("defaultName", defaultname);
							hmUnit.put("defaultLabel", defaultLabel);
							String sunitlabel = null;
							MapList unitList = new MapList();
							UnitList listUnit = dop.getUnits(ctx.getContext());
							for (int j = 0; j < listUnit.size(); j++) {
								HashMap mapNewUnit = new HashMap();
								uop = (Unit) listUnit.getElement(j);
								sunitlabel = uop.getName();
								sunitlabel = uop.getLabel();
								float fmultiplier = Float.parseFloat(uop.getMultiplier());
								Double dmultiplier = (double) fmultiplier;
								mapNewUnit.put("label", sunitlabel);
								mapNewUnit.put("multiplier", dmultiplier);
								unitList.add(mapNewUnit);
							}
							hmUnit.put("units", unitList);
							hmCoreAttribute.put("dimension", hmUnit);
						}
					}
					hmAttributeName.put(AttName, hmCoreAttribute);
				}
			}
		       
			infoFromDicoMap.put("attributes", hmAttributeName);
			
	        
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		tlCtx.println("infoFromDico number of elements :" + infoFromDicoMap.size());
		tlCtx.println("Leaving AttributeUtil.readAttributeInfo...");

		return infoFromDicoMap;
	}
	
	public static Map<String,Object> performAttributeCheck(LogContext tlCtx, HashMap hmDicoInfo, HashMap hmAttributeInput)
	{
		Map<String,Object> hmAttributeReturn= new HashMap<String,Object>();
		tlCtx.println("entering AttributesUtil.performAttributeCheck ... ");

		try
		{
			Map failedLol = null;
			Map<String,Object> mSuccesLol = null;
			String attributeName ="";
			String attributeValue="";
			ArrayList listAttributeValue=null;
			

			if(hmDicoInfo.containsKey("attributes")!=true)
			{
				tlCtx.println("   error in performAttributeCheck. no attribut map in hmDicoInfo");				
				return hmAttributeReturn;
			}

			Map hmDicoAttributes = (Map) hmDicoInfo.get("attributes");

			if (hmAttributeInput.containsKey("name") && hmAttributeInput.containsKey("value"))
			{
				attributeName = (String) hmAttributeInput.get("name");
				Object oPair = hmAttributeInput.get("value");

				String unit = "";	
							
				boolean failed = false;
				
				if (hmDicoAttributes.containsKey(attributeName)) 
				{
					HashMap hmAttributeInfoOne = (HashMap) hmDicoAttributes.get(attributeName);
					
					if (oPair instanceof ArrayList) {
						listAttributeValue = (ArrayList) oPair;

					} else if (oPair instanceof String) {
						attributeValue = (String) oPair;
					} else {
						tlCtx.println("unsupported input type for value");
					}

					HashMap<String, String> checkedMultiValue = checkMultiValue(tlCtx, hmAttributeInfoOne, listAttributeValue);
				
					if (checkedMultiValue != null && checkedMultiValue.containsKey("failed")) 
					{
						failed = true;
						String message = checkedMultiValue.get("failed");
						failedLol = new HashMap();
						failedLol.put(attributeName, message);
					}

					// a valid multi value is returned directly
					if (checkedMultiValue != null && checkedMultiValue.containsKey("success")) 
					{
						Map hmLol = new HashMap();
						hmLol.put(attributeName, listAttributeValue);
						
						hmAttributeReturn.put("success", hmLol);
						return hmAttributeReturn;
					}

					else
					{
						// if we get here either the attribute has a single value OR
						// something went wrong during multivalue test

						HashMap<String, String> checkedAttributeFormat = checkAttributeFormat(tlCtx, hmAttributeInfoOne, attributeValue);
						
						if (checkedAttributeFormat != null && checkedAttributeFormat.containsKey("failed")) {
							String message = checkedAttributeFormat.get("failed");
							failedLol = new HashMap();
							failedLol.put(attributeName, message);
							failed = true;					
						}
						
						if (!failed) 
						{
							HashMap<String, String> checkedAndAppliedIsoDate = applyISO8601Date(hmAttributeInfoOne, attributeValue);
						
							if (checkedAndAppliedIsoDate != null && checkedAndAppliedIsoDate.containsKey("value"))
							{
								attributeValue = checkedAndAppliedIsoDate.get("value");
							}
						}
						
						if (!failed) 
						{
							if (hmAttributeInput.containsKey("unit"))
								unit = (String) hmAttributeInput.get("unit");
							
							HashMap<String, String> checkedAndApplied = checkAndApplyAttributeDimension(tlCtx, hmAttributeInfoOne, attributeValue, unit);
								
							// if checked and applied value has returned an failed >>
							// stop checks
							if (checkedAndApplied != null && checkedAndApplied.containsKey("failed")) 
							{
								failed = true;
								String message = checkedAndApplied.get("failed");
								failedLol = new HashMap();
								failedLol.put(attributeName, message);
								
							}

							if (checkedAndApplied != null && checkedAndApplied.containsKey("success")) {
								attributeValue = checkedAndApplied.get("success");
							}
						}

						if (!failed) {
							HashMap<String, String> checkedOnChoices = checkOnChoices(tlCtx, hmAttributeInfoOne, attributeValue);
						
							if (checkedOnChoices != null && checkedOnChoices.containsKey("failed")) 
							{
								failed = true;
								String message = checkedOnChoices.get("failed");
								failedLol = new HashMap();
								failedLol.put(attributeName, message);
						
							}
						}

						if (!failed) {
							mSuccesLol = new HashMap();
							if (attributeName.equals("PLMEntity.PLM_ExternalID"))
							{
								attributeName = "PLM_ExternalID";
								hmAttributeReturn.put("uniquekey", true);
							}
							
							mSuccesLol.put(attributeName, attributeValue);
					
						}
					}
				}

				else
				{
					failedLol = new HashMap();
					failedLol.put(attributeName, " does not exist in datamodel");
					
				}
			}
			
			if (failedLol != null)
				hmAttributeReturn.put("failed", failedLol);
			if (mSuccesLol != null)
				hmAttributeReturn.put("success", mSuccesLol);	
		}
		catch(Exception e)
		{
			tlCtx.println("exception in AttributeUtil.performAttributeCheck");
			e.printStackTrace();
		}

		tlCtx.println("leaving AttributesUtil.performAttributeCheck ");
		tlCtx.println("   hmAttributeReturn :" + hmAttributeReturn);
		return hmAttributeReturn;
	}
	
	
}
