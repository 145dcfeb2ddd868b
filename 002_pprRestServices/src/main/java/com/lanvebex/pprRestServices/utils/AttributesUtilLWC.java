package com.lanvebex.pprRestServices.utils;

import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IMdProxy;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.PositionMatrix;
import com.lanvebex.platform.model.resource.services.VPLMResourceAttributesAccess;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.i18nNow;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

public class AttributesUtilLWC {

	private static final String regExpMathcTrailingSpace = "\\s++$"; // ++ -> possessive quantifier


	/**
	 * 
	 * @param context
	 * @param iNavBus
	 * @param navBusType
	 * @param navBusCoreType
	 * @param attrNameAndValueMap
	 * @param hsInterfaces
	 * @throws Exception
	 */
	private static void addOwnAttributesByINavBusAndType(WebServiceContext context, INavBus iNavBus, String navBusType, int navBusCoreType, Map<String, Object> attrNameAndValueMap, Set<String> hsInterfaces)
			throws Exception {

		LogContext log = context.getLogContext();

		final String pid = NavBusUtil.getPIDFromNavBus(iNavBus);
		attrNameAndValueMap.put("PID", pid);
		attrNameAndValueMap.put("physicalid", pid);

 
		String cxnType = navBusType, cxnPID=pid;
		String pprType = null;
		INavBus targetINavBus = iNavBus;

		if (navBusCoreType == DicoUtil.REFINSTANCE || navBusCoreType == DicoUtil.RELATIONCLASS  || navBusCoreType == DicoUtil.REPINSTANCE ) {
			targetINavBus = ((INavBusConnection) iNavBus).getTo();
			String pidFrom = NavBusUtil.getPIDFromNavBus(((INavBusConnection) iNavBus).getFrom());
			cxnType = NavBusUtil.getTypeFromNavBus(targetINavBus); // the type of the other end of a connection
			cxnPID = NavBusUtil.getPIDFromNavBus(targetINavBus);
			attrNameAndValueMap.put("isAggregatedBy", pidFrom);
			attrNameAndValueMap.put("isInstanceOf", cxnPID);
		}

		if (navBusCoreType == DicoUtil.REFERENCE || navBusCoreType == DicoUtil.REFINSTANCE || navBusCoreType == DicoUtil.CLASS) {
			// Category of the reference business object related to the connection
 
			if (TypesUtil.isServicesReferenceType(context, cxnType)) //Service,  Inspect
				pprType = "SERVICE";
			else if (TypesUtil.isConstructionReferenceType(context, cxnType))
				pprType = "CONSTRUCTION";
			else if (TypesUtil.isProcessReferenceType(context, cxnType))
				pprType = "PROCESS";
			else if (TypesUtil.isWorkOrderReferenceType(context, cxnType))
				pprType = "WORKORDER";
			else if (TypesUtil.isExecHeaderOperationReferenceType(context, cxnType)) 
				pprType = "EXECHEADER";
			else if (TypesUtil.isSystemReferenceType(context, cxnType)) 
				pprType = "SYSTEM";
			else if (TypesUtil.isWorkInstructionReferenceType(context, cxnType)) // WKISTInstruc, WKISTFlow,
				pprType = "WORKINSTRUCTION";
			else if   (TypesUtil.isResourceParameterPlanReferenceType(context, cxnType)) { // resource parameter plan
				pprType = "WORKINSTRUCTION";
			}
			else if (TypesUtil.isOperationReferenceType(context, cxnType))
				pprType = "OPERATION";

			else if (TypesUtil.isProductReferenceType(context, cxnType)) { // Product, Part, Material, Consumable, Tool, Assembly ...
				pprType = "PRODUCT";
				// Is it a product Resource ?
				if (TypesUtil.isRefAResource(context, cxnPID)) {
					String resourceType = (String) VPLMResourceAttributesAccess.typesOfResource(context.getContext(),(INavBusObject)  targetINavBus).getKey();
					if (!resourceType.isEmpty()) {
						pprType = "RESOURCE";
						String publicRestVersion = (String) context.getCustomData(("publicRESTservice"));
						if (publicRestVersion != null) {
							if (navBusCoreType == DicoUtil.REFERENCE)
								navBusType = resourceType; // change type from VPMReference to PPR resource type

						} else {

							// internal service: expose the resource type as interface
							hsInterfaces.remove(resourceType);
							attrNameAndValueMap.put("interface", resourceType);
						}
					}
				}
			}
			else if (TypesUtil.isPartReferenceType(context, cxnType)) // manufacturarible....
				pprType = "PART";

			else if (TypesUtil.isOrganizationType(context, cxnType)) // organzization
				pprType = "ORGANIZATION";

			else if (TypesUtil.isRequirementReferenceType(context, cxnType))
				pprType = "REQUIREMENT";

			else if (TypesUtil.isBuildReferenceType(context, cxnType))
				pprType = "BUILDS";

			else
				ExceptionUtil.ThrowWebApplicationException(context, 500,"Unknown type for " + pid);

			if (null != pprType) 
				attrNameAndValueMap.put("PPRTYPE", pprType);
		}

		attrNameAndValueMap.put("type", navBusType);

		log.println("AttributesUtilLWC.addOwnAttributes returns with AttrNameAndValueMap: " + attrNameAndValueMap.toString(), XLogger.Level.DEBUG);
	}


	/**
	 * Format the attributes:
	 * - use short attribute names if requested
	 * - replace empty values with NULL if requested
	 * @param context
	 * @param attrNameAndValueMap
	 * @param iAttrItfNValues
	 * @param hsInterfaces
	 * @param bReplaceEmptyWithNULL
	 * @return
	 * @throws Exception
	 */
	private static Map<String, Object> getFormattedAttributes(WebServiceContext context, Map<String, Object> attrNameAndValueMap, Map<String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues, HashSet<String> hsInterfaces , boolean bReplaceEmptyWithNULL) throws Exception {


		LogContext log = context.getLogContext();

		// short names when useAttrFullName=false
		String attrFullNameAsPram = RestClientHelper.getParameterFromRequestWithSessionValidityCheck("useAttrFullName",context.getHttpRequest()).orElse(null);	
		boolean useAttrShortName = ( null != attrFullNameAsPram &&  attrFullNameAsPram.equalsIgnoreCase("false") );	

		Map<String, Object> aNewAttrNameAndValueMap = new HashMap<String, Object>();

		for( Map.Entry<String, Object> anEntry : attrNameAndValueMap.entrySet()) { // loop over Attributes managed by a Business or Interface		 

			String anAttrFullName = anEntry.getKey();
			String anAttrShorteName = anAttrFullName;

			if (useAttrShortName) { // short name
				String[] attrSplit = anAttrFullName.split("\\.");
				if(attrSplit.length > 1)  {

					// take short names: for instance  "V_description" instead of  "PLMEntity.V_description" 
					if ( hsInterfaces == null || !hsInterfaces.contains(attrSplit[0]) ) {
						String publicRestVersion = (String) context.getCustomData(("publicRESTservice"));

						if (publicRestVersion == null) {

							anAttrShorteName = attrSplit[1];
						} else if (publicRestVersion.equals("WKO")){

							anAttrShorteName = attrSplit[1]; // public API !
						}

					}
				}
			}

			if (anAttrShorteName.startsWith(".")) { // .description -> xxx.description
				anAttrShorteName = attrNameAndValueMap.get("type") + anAttrShorteName;
			}

			Object anAttrValue = anEntry.getValue();

			if (null != anAttrValue && anAttrValue.toString().isEmpty() && bReplaceEmptyWithNULL)
				anAttrValue = "NULL";

			aNewAttrNameAndValueMap.put(anAttrShorteName,  anAttrValue);

			if (useAttrShortName) { // replace with new attribute name
				IPLMDictionaryPublicAttributeItf anIAttrItf  = iAttrItfNValues.get(anAttrFullName);
				iAttrItfNValues.remove(anAttrFullName);
				iAttrItfNValues.put(anAttrShorteName, anIAttrItf);
			}
		}

		log.println("AttributesUtilLWC.getFormattedAttributes returns AttrNameAndValueMap: " + aNewAttrNameAndValueMap.toString(), XLogger.Level.DEBUG);

		return aNewAttrNameAndValueMap;

	}

	/**
	 * Get final attributes with default expand options
	 * @param context
	 * @param attrNameAndValueMap
	 * @param iAttrItfNValues
	 * @param prefix
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> getFinalAttributes(WebServiceContext context, Map<String, Object> attrNameAndValueMap, Map<String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues, String prefix
	) throws Exception {
		return getFinalAttributes(context, attrNameAndValueMap, iAttrItfNValues, prefix, new InstanceNavUtilLWC.AttributeExpandOptions());
	}

	/**
	 * Get final attributes with all context ingredients:
	 * - adjust unit
	 * - adjust Enum
	 * 
	 * @param context
	 * @param attrNameAndValueMap
	 * @param iAttrItfNValues
	 * @param prefix
	 * @param expandOpts
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> getFinalAttributes(WebServiceContext context, Map<String, Object> attrNameAndValueMap, Map<String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues, String prefix,  InstanceNavUtilLWC.AttributeExpandOptions expandOpts ) throws Exception {

		Context matrixContext = context.getContext();
		LogContext log = context.getLogContext();
		if (prefix == null) {
			log.printlnDebug("Entering AttributesUtilLWC.getFinalAttributes()");
		}
		else {
			log.printlnDebug("Entering AttributesUtilLWC.getFinalAttributes() with prefix '"+ prefix + "'");
		}


		// Public server ?
		boolean bIsPublicServer = false;
		String publicRestVersion = (String) context.getCustomData(("publicRESTservice"));
		if (publicRestVersion != null) {
			bIsPublicServer = true;
		}

		Map<String, Object> newAttrMap = new HashMap<String, Object>();
		Map<String, Object> unitsToForceOnBo = expandOpts.navBusAttrUnitForConversion.get(attrNameAndValueMap.get("PID"));
		if (iAttrItfNValues != null) {
			for(Map.Entry<String, Object> anEntry : attrNameAndValueMap.entrySet()) {

				String anAttrFullName = anEntry.getKey();  
				IPLMDictionaryPublicAttributeItf anAttrItf = iAttrItfNValues.get(anAttrFullName );
				if ( null == anAttrItf ) {
					log.println("Attribute interface not found for attribute with name: " + anAttrFullName, XLogger.Level.DEBUG);
					continue;
				}

				Object anAttrValue = attrNameAndValueMap.get(anAttrFullName);
				if ( null != anAttrValue) {
					if (anAttrItf.isMultiValuated(matrixContext)) {
						List<Object> newList = new ArrayList<Object>();

						if (anAttrValue instanceof String) {
							// from attrNameAndValueMap, anAttrValue is either a String or an ArrayList<String>
							String anAttrStrValue = anAttrValue.toString();
							if (!anAttrStrValue.isEmpty() && !anAttrStrValue.equals("NULL")) {
								if (anAttrStrValue.contains("\u0007")) {
									String[] mvSplitStr = anAttrStrValue.split("\u0007");
									for (int i=0; i<mvSplitStr.length; i++) {
										newList.add(mvSplitStr[i]);
									}
								} else {

									newList.add(anAttrStrValue);
								}
							}
						} else if (anAttrValue instanceof String[] ) {
							newList = Arrays.asList((String[]) anAttrValue);
						} else if (anAttrValue instanceof ArrayList ) {
							newList.addAll((ArrayList<Object>) anAttrValue);
						}


						if (newList.size() > 0) { // leave value as is if empty: e.g, double attribute (real)
							// add Unit dimension 2.0 pound or ft^2:for all multivalues...
							IKweUnit unit = null;

							if ( !anAttrItf.getDimension(matrixContext).equals("") ) {
								if (  ( anAttrItf.hasRangeDefined(matrixContext) )  ) {
									; // do not overload RIDL range
								}  
								else {

									String unitName = getUnitName(context, anAttrItf);

									if (unitName == null || unitName.isEmpty()) { // get storage Unit

										unit = KweInterfacesServices.getKweDictionary().findMagnitude(matrixContext, anAttrItf.getDimension(matrixContext)).getStorageUnit();
									}
									else {
										unit = KweInterfacesServices.getKweDictionary().findUnit(matrixContext, unitName);
									}

								}
							}

							if ( null != unit) { // if m, mm, set units: do value based on unit
								for (int i=0; i<newList.size(); i++) {
									String attrValueStr = newList.get(i).toString();
									Double x= Double.parseDouble(attrValueStr);
									Double xcommon = Double.valueOf(unit.value(x));  // K2 Based

									double roundedValue =  BigDecimal.valueOf(xcommon).setScale(6, RoundingMode.HALF_DOWN).doubleValue();								
									final String attrStrValueWithUnit = Double.valueOf(roundedValue).toString();

									if (bIsPublicServer) {
										String symbol = unit.getSymbol();

										if (symbol != null ) {

											Map valueUnit = new HashMap();
											valueUnit.put("unit",  symbol);
											valueUnit.put("value",  attrStrValueWithUnit);
											newList.set(i, valueUnit);
										}							
									} else {
										newList.set(i, attrStrValueWithUnit);
									}
								}
							}
							anAttrValue = newList;
						}
					}

					else {
						// scalar!
						String anAttrStrValue = anAttrValue.toString();
						// update enum values: treanslate
						if ("current".equals(anAttrFullName)) { // current !!

							if (expandOpts.doTranslation) {
								for (int i=0; i< PPRRestServiceConstants.listOfPolicies.length; i++) {

									String currentKey = "emxFramework.State." + PPRRestServiceConstants.listOfPolicies[i] + "." + anAttrValue;

									String currentKeyRes = i18nNow.getI18nString(currentKey, "emxFrameworkStringResource", context.getContext().getSession().getLanguage());
									if (!currentKeyRes.equals(currentKey)) { // avoid to get back directly the input key
										anAttrValue = currentKeyRes;
									}

								}
							}
						}
						else if (isEnum(context.getContext(), anAttrItf)) {

							anAttrValue = translateRangeValue(context, anAttrFullName, anAttrItf, anAttrStrValue);
						} else  if ( !anAttrItf.getDimension(matrixContext).equals("") ) { // add Unit. K2/C2U based
							Double attrValueDouble = null;
							String preferredUnit = null;
							// unit forced by path override ?
							if (unitsToForceOnBo != null) {
								preferredUnit = (String) unitsToForceOnBo.get(anAttrFullName);
							}

							if (preferredUnit == null) {
								preferredUnit = getUnitName(context, anAttrItf);
							}

							IKweUnit unit = null ;
							if (preferredUnit == null || preferredUnit.isEmpty()  ) {
								unit = KweInterfacesServices.getKweDictionary().findMagnitude(matrixContext, anAttrItf.getDimension(matrixContext)).getMKSUnit();
							}
							else { // K2 attribute Unit conversion based on current user settings !
								unit = KweInterfacesServices.getKweDictionary().findUnit(matrixContext, preferredUnit);
							}
							if ( null != unit && !anAttrStrValue.equals("NULL")) { // K2/C2U based conversion
								Double x= Double.parseDouble(anAttrStrValue);
								Double xcommon = Double.valueOf(unit.value(x));  // K2 Based

								Double roundedValue =  BigDecimal.valueOf(xcommon).setScale(6, RoundingMode.HALF_DOWN).doubleValue();
								if (bIsPublicServer) {
									String symbol = unit.getSymbol();

									if (symbol != null ) {

										Map valueUnit = new HashMap();
										valueUnit.put("unit",  symbol);
										valueUnit.put("value",  roundedValue.toString() );
										anAttrValue = valueUnit;

									}
									
									// else anAttrValue value has not changed: /!\ may not be clean as the unit was set to null.

								} else {
									anAttrValue = roundedValue.toString() ;
								}

							}
						}
					}
					attrNameAndValueMap.put(anAttrFullName, anAttrValue);
				}
			}
		}

		newAttrMap.put(getAttributesValueKey( context, prefix ), attrNameAndValueMap);

		log.println("AttributeUtilLWC.getFinalAttributes() returns with AttrNameAndValueMap: " +  newAttrMap.toString(), XLogger.Level.DEBUG);
		return newAttrMap;
	}


	public static String getUnitName(WebServiceContext context, IPLMDictionaryPublicAttributeItf anAttrItf) throws Exception {
		String unitToUse = null;
		Context matrixContext = context.getContext();

		@SuppressWarnings("unchecked")
		Map<String, String> userDisplayUnitMap = (Map<String, String>) context.getCustomData("DisplayUnit");
	
		String prefUnit = anAttrItf.getPreferredUnit(matrixContext);

		if(!prefUnit.equals(""))
			unitToUse = prefUnit;
		else if (userDisplayUnitMap != null) {

			if (anAttrItf.getFullName(matrixContext).
					equals("DELFmiRatioOfDiscreteQuantity.V_ContQuantity"))
				unitToUse = "NONE";
			else
				unitToUse = userDisplayUnitMap.get(anAttrItf.getDimension(matrixContext));
		}

		return unitToUse;
	}


	/**
	 * 
	 * @param iAttrItf
	 * @return true if Enum Range
	 */
	private static boolean isEnum(Context matrixContext, IPLMDictionaryPublicAttributeItf iAttrItf) throws Exception{
		if (iAttrItf != null && iAttrItf.hasRangeDefined(matrixContext)) {
			return true;
		}
		else { 
			return false;
		}
	} 
	
	

	/**
	 * 
	 * @param context
	 * @param anAttrItf
	 * @param anAttrStrValue
	 * @param pos offset added to the index
	 * @return the authorized value at the given index, or the input value if it is not a non-zero integer
	 * @throws MatrixException
	 */
	private static String getEnum(WebServiceContext context, IPLMDictionaryPublicAttributeItf anAttrItf, String anAttrStrValue, int pos) throws MatrixException{

		int iAttrValIntValueWithoutEnum = 0;
		String aAttrStrValue = null;
		 
		Context matrixContext = context.getContext();
		LogContext log = context.getLogContext();


		try {
			iAttrValIntValueWithoutEnum = Integer.parseInt(anAttrStrValue); 

		} catch (NumberFormatException nfe) {

			log.println("getEnum Exception iStrValueWithEnum is NOT an Integer !!!");
		}
		if (0 != iAttrValIntValueWithoutEnum) { // return  the value if not 0	

			aAttrStrValue =   (String) anAttrItf.getAuthorizedValues(matrixContext).get(iAttrValIntValueWithoutEnum +  pos);

		} else {

			aAttrStrValue = anAttrStrValue ; 
		}

		return aAttrStrValue;
	}

	/** translate ENUM to translated string
	 *  return Translated RIDL range value for ENUM
	 *  e.g.,  3.5 --> mm ( access by value (3.5) and not with  position of value (e.g., 11) )
	 *  key ---> translate
	 
	 * @param context
	 * @param anAttrFullName
	 * @param anAttrItf
	 * @param anAttrStrValue
	 * @return String with translated RIDL range value for ENUM
	 * @throws Exception
	 */
	private static String translateRangeValue(WebServiceContext context, String anAttrFullName, IPLMDictionaryPublicAttributeItf anAttrItf, String anAttrStrValue) throws Exception {

		Context matrixContext = context.getContext();
		LogContext log = context.getLogContext();

		 
		if (anAttrStrValue == null)
			return null;

		String aValueWithoutEnum = anAttrStrValue;

		// By default the name of the enum is the attribute name
		String enumName = anAttrItf.getPropertyValue(matrixContext, "RangeAsEnumName");
		if ( null != enumName && !enumName.isEmpty() ) { // get  enum
			aValueWithoutEnum = getEnum(context, anAttrItf, anAttrStrValue, -1);

		} else {
			enumName = anAttrItf.getName(); // get default enum
		}

		// remove extension to get the proper interface name
		String[] splitEnumName = enumName.split("\\."); 
		if (splitEnumName.length > 1) {
			enumName = splitEnumName[splitEnumName.length - 1];
		}

		// do i18n
		final String RANGEKEY = "emxFramework.Range.";
		String anAttrIxValue = RANGEKEY + enumName  + "." + aValueWithoutEnum;
		String translatedValue = "TranslatedValue";
		String rangeValueTranslated = NLSMessageUtil.getProperty(matrixContext, "emxFrameworkStringResource", matrixContext.getLocale(), anAttrIxValue);
		String returnedValue;

		if (rangeValueTranslated.equals(anAttrIxValue)) { // key has not been translated  
			translatedValue = "NONTranslatedValue";
			returnedValue = aValueWithoutEnum; // e.g.,  3.5
			if (  anAttrItf.hasRangeDefined(matrixContext) && null != anAttrItf.getRange(matrixContext)) {
			} 
		} else {

			returnedValue = rangeValueTranslated.replaceFirst(regExpMathcTrailingSpace, ""); // remove the trailing space
		}		

		if (log.isDebug()) {
			log.println(String.format("translateRangeValue returns for att |%-40s| with key: %-60s| and %-18s: %s| without trailing space: %s|", anAttrFullName, anAttrIxValue, translatedValue, returnedValue, rangeValueTranslated ), XLogger.Level.DEBUG);
		}

		return returnedValue;
	} 


	/**
	 * Fill the flow type and overlap attributes of a time constraint connection
	 * @param context
	 * @param attrNameAndValueMap
	 * @throws Exception
	 */
	private static void fillTimeConstraintCnxCategoryType(WebServiceContext context, Map<String, Object> attrNameAndValueMap) throws Exception {
		String categoryType = "";
		 String busPhysicalid = (String) attrNameAndValueMap.get("PID");
		HashSet<String> hsInterfaces = fetchInterfaceList(context, busPhysicalid);
	 
		for(String attachedCategory : ExtensionUtil.getTimeconstraintCategoryExtensions())
		{
			if(hsInterfaces.contains(attachedCategory))
			{
				categoryType = attachedCategory;
				break;
			}
		}
		
		attrNameAndValueMap.put("DELLmiTimeConstraintCategoryAbstractCusto.flowType", categoryType);
		
		String attachedOverlapExtension = ExtensionUtil.getAttachedOverlapExtension(context, busPhysicalid);
		
		if(attachedOverlapExtension.isEmpty()) {
			attrNameAndValueMap.put("DELLmiTCOverlapQtyCusto.isOverlapExist","FALSE");
			attrNameAndValueMap.put("DELLmiTCOverlapQtyCusto.overlapMagnitude","");
		} else {
			attrNameAndValueMap.put("DELLmiTCOverlapQtyCusto.isOverlapExist","TRUE");
			attrNameAndValueMap.put("DELLmiTCOverlapQtyCusto.overlapMagnitude",attachedOverlapExtension);
		}
		
	}


	/**
	 * 
	 * @param context
	 * @param listOfNavBus
	 * @return Map PID --> treeOrder
	 */
	private static Map<String, String> getTreeOrderBulk(WebServiceContext context, List<INavBus>  listOfNavBus ) {		
		Map<String, String> pidTreeOrderMap = new HashMap<String, String>();		
		List<String> listPIDsOfConnections = new ArrayList<String>();
 

		// filter only connection -> connectable
		for (INavBus aNavBus : listOfNavBus) { // 
			Oxid currentOxid = NavBusUtil.getOxid(aNavBus);
			int iCurrenNavCoreType = DicoUtil.getCoreType(context, currentOxid.getType());

			// TreeOrder
			if ( iCurrenNavCoreType == DicoUtil.REFINSTANCE || iCurrenNavCoreType == DicoUtil.REPINSTANCE ) {	

				listPIDsOfConnections.add( currentOxid.getPhysicalid() );					
			}
		}

		if (listPIDsOfConnections.size() > 0) {

			List<String> listSelectables = Arrays.asList( 
					"attribute[PLMInstance.V_TreeOrder]"
					);

			Map<String, Map<String, String>> mpInstancesAttributes = getInstAttributeValues_ByADK(context, listPIDsOfConnections, listSelectables);
			for (String aPID : listPIDsOfConnections) {				
				pidTreeOrderMap.put(aPID, mpInstancesAttributes.get(aPID).get("V_TreeOrder"));
			}		 
		}		
		return pidTreeOrderMap;
	}

	/**
	 * 
	 * @param context
	 * @param physicalid
	 * @return Set containing the name of Interfaces implementing the business object of connection with the pids
	 */
	private final static HashSet<String> fetchInterfaceList(WebServiceContext context, String physicalid ){

		HashSet<String> hsFirstLevelInterfaces = new HashSet<String>();

		try {
			String interfacesStr = TypesUtil.getBusinessInterfaceNames(context, physicalid);

			if (interfacesStr != null) {
				String[] anArrayOfInterfaces = interfacesStr.split(",");

				hsFirstLevelInterfaces.addAll(Arrays.asList(anArrayOfInterfaces));
			}

		}
		catch (Exception e) {
			ExceptionUtil.printException(e, context.getLogContext());
		}
		return hsFirstLevelInterfaces;
	}
	public static void setPartNumbers(WebServiceContext context, String aPiD, String anEIN) 
			throws Exception {		 
		LogContext log = context.getLogContext();
		log.println("Entering setPartNumbers: PID=" + aPiD + " to set EIN=" + anEIN);
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		jsonBuilder.add(aPiD,anEIN);
		JsonObject jsonEINs = jsonBuilder.build();
		log.println("Input Parameter: " + jsonEINs);

		context.getMfgPartNumberServicesProvider().setPartNumbers(context, jsonEINs, new Hashtable<String,String>());

		log.println("Leaving setPartNumbers");
	}

	/**
	 * 
	 * @param context
	 * @param anINavBusObject
	 * @param prefix
	 * @return attrNameAndValueMap containing the attributes of anINavBusObject
	 * @throws Exception
	 */
	public static Map<String, Object> getAttributesByINavBus(WebServiceContext context, final INavBus anINavBusObject, final String prefix) throws Exception {
	
		return getAttributesByINavBusInternal(context, anINavBusObject, prefix, true); // NULL and no empty string
	}

	public static Map<String, Object> getAttributesByINavBusInternal(WebServiceContext context, final INavBus anINavBusObject, final String prefix, boolean bReplaceEmptyWithNULL) throws Exception {

		IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();

		Map<IPLMDictionaryPublicAttributeItf, Object> iAttrItfNValues = anIAttrAccessServices.getAllNavBusPublicAttributes(context.getContext(), anINavBusObject);		
		Map<String, Object> newAttrMap = getFinalNFormattedAttributes(context, anINavBusObject,  prefix, iAttrItfNValues, bReplaceEmptyWithNULL, new InstanceNavUtilLWC.AttributeExpandOptions());		

		Map<String, Object> attMap = (Map<String, Object>) newAttrMap.get(getAttributesValueKey (context, prefix));

		for( Map.Entry<String, Object> anEntry : getNavBusPrivateAttributes(context, anINavBusObject).entrySet()) {		 

			String anAttrFullName = anEntry.getKey();   
			if(!attMap.containsKey(anAttrFullName)) {							
				attMap.put(anAttrFullName,  anEntry.getValue());
			}
		}

		// Modify Title and Description attributes of Requirement Object To Point to PLMEntity Attributes
		if(attMap.containsKey("PPRTYPE") && attMap.get("PPRTYPE").equals("REQUIREMENT")){
			updatedFormattedAttributesToContainAttributesInDesiredFormat(attMap);
		}


		Map<String, String> pidTreeOrderMap = getTreeOrderBulk(context, Arrays.asList(anINavBusObject));
		String portPID = NavBusUtil.getPIDFromNavBus(anINavBusObject);
		if (pidTreeOrderMap.containsKey(portPID)) {
			attMap.put("V_TreeOrder", pidTreeOrderMap.get(portPID));
		}

		return newAttrMap;
	}

	/**
	 * get attributes NOT from Standard model
	 * @param context
	 * @param iNavBusObject
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> getNavBusPrivateAttributes(WebServiceContext context, INavBus iNavBusObject) throws Exception{
		Map<String, Object> attrMap = new HashMap<String, Object>();

		Context matrixContext = context.getContext();
		IVPLMProcessExtensionMngt processExtItf = IVPLMProcessExtensionProvider.getProcessExtensionItf();

		String navBusPID = NavBusUtil.getPIDFromNavBus(iNavBusObject);
		INavBusObject iObject = null;
		INavBusConnection iConnection=null;
		if (NavBusUtil.getKindFromPID(context, navBusPID) == BaseKind.businessobject) {
			iObject = (INavBusObject) iNavBusObject;
		}
		else 
			iConnection = (INavBusConnection) iNavBusObject; 

		// Rich text
		boolean isSystemOrOperation = false;
		if (iObject != null) {
			isSystemOrOperation = TypesUtil.isSystemOrOpeReferenceType(context, iObject); 
		} else if (iConnection != null){
			isSystemOrOperation = TypesUtil.isSystemOrOpeInstanceType(context, iConnection);
		}

		if (isSystemOrOperation && processExtItf.isRichTextExtnAdded(matrixContext, iNavBusObject)) {
			attrMap.put("DELLmiRichText.V_RichText", VPLMProcessAttributesAccess.getRichText(matrixContext, Arrays.asList(iNavBusObject)).get(iNavBusObject));
		}

		return attrMap;
	}

	/**
	 * 
	 * @param context
	 * @param iMdProxy
	 * @param prefix
	 * @return attrNameAndValueMap containing the attributes of a MdProxy
	 * @throws Exception
	 */

	public static Map<String, Object> getAttributesByProxyInternal(WebServiceContext context, IMdProxy iMdProxy, final String prefix, boolean bReplaceEmptyWithNULL) throws Exception {

		LogContext log = context.getLogContext();

		// Modifiable attributes
		Map<IPLMDictionaryPublicAttributeItf, Object> iModifiableAttrItfNValues = new HashMap();

		Map<IPLMDictionaryPublicAttributeItf, Object> iAttrItfNValues = new HashMap<>(iMdProxy.getAllPublicAttributes());

		IPLMDictionaryPublicAttributeItf aAttrItf = null;
		Object anAttrValue = null;
		IKweValue anAttrIKweValue = null;
		for(Iterator<Map.Entry<IPLMDictionaryPublicAttributeItf, Object>> iter = iAttrItfNValues.entrySet().iterator() ; iter.hasNext(); ) {

			Map.Entry<IPLMDictionaryPublicAttributeItf, Object> anEntry = iter.next();

			aAttrItf = anEntry.getKey();  		 
			int prot = aAttrItf.getProtection(context.getContext());


			if(prot == 1 || prot == 2 || prot == 8) {	
				log.printlnDebug("AttributesUtilLWC.getAttributesByProxyInternal Attribute modifiable " + aAttrItf.getFullName(context.getContext()) + " protection : " + prot);

				anAttrIKweValue = (IKweValue) anEntry.getValue();

				if(anAttrIKweValue.getType().isaKindOf("List")) {
					anAttrValue = aAttrItf.getDefaultValue(context.getContext()); // ... todo: check.
				}
				else {
					String sAttrStrValue = anAttrIKweValue.asString();
					anAttrValue = sAttrStrValue;
				}


				iModifiableAttrItfNValues.put(aAttrItf, anAttrValue);
			}
		}

		return getProxyFinalNFormattedAttributes(context, iMdProxy,  prefix, iModifiableAttrItfNValues, bReplaceEmptyWithNULL );		
	}
	
	
	/**
	 * 
	 * @param context
	 * @param attrItf
	 * @param aValue
	 * @param attrNameAndValueMap
	 */
	private static void addAttributeValueInMap(WebServiceContext context, IPLMDictionaryPublicAttributeItf attrItf, IKweValue aValue, Map<String, Object> attrNameAndValueMap) {
		
		Context matrixContext = context.getContext();
		LogContext log = context.getLogContext();
		
		String anAttrStrValue = null;
		try {
			final int prot = attrItf.getProtection(matrixContext);
			final String attrFnameN = attrItf.getFullName(matrixContext);
			if(prot == 1 || prot == 2 || prot == 8) {	
				
				log.printlnDebug("AttributesUtilLWC.addAttributeValueInMap Attribute modifiable: " + attrFnameN + ", Value: " + aValue.asString() + ", protection: " + prot );
				
				if(aValue.getType().isaKindOf("List")) {
					// multivalues
					IKweList multiValue = (IKweList) aValue.instanceValue();
					int mvSize = multiValue.GetSize();
				
					StringList currentMVList = new StringList();					
					for(int i=1; i <= mvSize; i++) {
						currentMVList.add(getStringFromIKweValue(context,  attrItf, multiValue.GetItem(i), attrFnameN));
					}
					
					attrNameAndValueMap.put(attrFnameN, currentMVList);
				}
				else {
					// scalar
					anAttrStrValue =  getStringFromIKweValue(context, attrItf, aValue, attrFnameN);									 
				}					
				if (null != anAttrStrValue) {
					attrNameAndValueMap.put(attrFnameN, anAttrStrValue);
				}
			}
		}
		catch(MatrixException | KweValueException e){
			log.println("addAttributeValueInMap, me: " + ExceptionUtil.getExceptionMsg(context, e) );
			log.println(ExceptionUtil.getStackTrace(e));
		}
	}
	
	private static String getStringFromIKweValue(WebServiceContext context, IPLMDictionaryPublicAttributeItf attrItf, IKweValue aValue,  String attrFnameN) throws  MatrixException{

			Context matrixContext = context.getContext();
			LogContext log = context.getLogContext();
			
			
			String aAttrStrValue = null;
			try {
				// custom enum, for non enum strings also do a getProperty
				if (attrItf.hasRangeDefined(matrixContext)) {
					aAttrStrValue = aValue.asString();
					if ("Integer".equals(attrItf.getPrimitive(matrixContext))) {
						List<String> rangeEnum = (List<String>) attrItf.getAuthorizedValues(matrixContext);
						if (null != rangeEnum) {
							int pos = rangeEnum.indexOf(aAttrStrValue);
							if (-1 != pos) {
								aAttrStrValue = String.valueOf(pos + 1);
							}
						}
					}
				}				
				else {			
					if (aValue.isSet() && !aValue.isNull() ) {
						String primitive = attrItf.getPrimitive(matrixContext);
						aAttrStrValue = aValue.asString(); // does the job for all other primitives, but not DATE as need a specific format
						if ("Date".equals(primitive)) {	
							log.printlnDebug("attribute "+ attrFnameN + " is of type Date");

							// date
							try {
								Date aDate = aValue.dateValue();
								if (null != aDate) {
									// '/'  ': '
									aAttrStrValue = aDate.toInstant().atZone(ZoneId.of("GMT")).format(DateTimeFormatter.ofPattern("yyyy/MM/dd'@'HH:mm:ss:z", Locale.ENGLISH));
									log.println("AttributesUtilLWC.convertDate, converted date:" + aAttrStrValue);
								}

							}
							catch (KweValueException e) {
								log.println("AttributesUtilLWC.convertDate, converting:" + aAttrStrValue);
								log.println("AttributesUtilLWC.convertDate, e: " + ExceptionUtil.getExceptionMsg(context, e) );
								log.println(ExceptionUtil.getStackTrace(e));
							}
						}
					}
				}
				return aAttrStrValue;
			}
			catch (MatrixException e) {
				throw e; // get unexpected exception 
			}	
	}
	
	/**
	 * returns a map of attribute full name with its value
	 * @param context
	 * @param iMdProxy: input IMdProxy
	 * @return map of attribute fullName --> value
	 */
	public static  Map<String, Object> getAttributesFromIMdProxy(WebServiceContext context, IMdProxy iMdProxy) {
		Map<String, Object> attributeNameAndValueMap = new HashMap<>();
		
		LogContext log = context.getLogContext();
		
		log.println("getAttributesFromIMdProxy");		
		try {
			   
		    iMdProxy.getAllPublicAttributes().forEach((k,v) -> addAttributeValueInMap(context, k, (IKweValue) v, attributeNameAndValueMap)); // == iAttrItf , iAttrValue
		}
		catch(CommonWebException cwe){
			
			
			log.println("getAttributesFromIMdProxy, cwe: " + ExceptionUtil.getExceptionMsg(context, cwe) );
			log.println(ExceptionUtil.getStackTrace(cwe));
		}
		
		return attributeNameAndValueMap;
	}


	/**
	 * 
	 * @param context
	 * @param listOfINavBusObjects to check
	 * @param prefix : e.g., Connection or to
	 * @return listOfAttributes corresponding to the input request
	 * Important !!! return a map for each INavBus as a list !
	 */
	public static <T> List<T> getAttributesByINavBus_bulk(WebServiceContext context,  List<? extends INavBus> listOfINavBusObjects, final String prefix ) throws Exception {

		return  (List<T>) getAttributesByINavBus_bulk(context, listOfINavBusObjects, prefix, new  InstanceNavUtilLWC.AttributeExpandOptions());
	}

	/**
	 * 
	 * @param context
	 * @param listOfINavBusObjects to check
	 * @param prefix : e.g., Connection or to
	 * @param attributeExpandsOption 
	 * @return listOfAttributes corresponding to the input request
	 * Important !!! return a map for each INavBus as a list !
	 */
	public static List<Map<String, Object>> getAttributesByINavBus_bulk(WebServiceContext context,  List<? extends INavBus> listOfINavBusObjects, final String prefix , InstanceNavUtilLWC.AttributeExpandOptions attributeExpandsOption) throws Exception {

		List<Map<String, Object>> listOfAttributes = new ArrayList<Map<String, Object>> ();

		if ( listOfINavBusObjects == null || listOfINavBusObjects.size()  <= 0) {
			return listOfAttributes;
		}

		LogContext log = context.getLogContext();


		Map< INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> iMapObjectAttributeNames = null;		
		IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();

		long startTime = System.nanoTime();

		iMapObjectAttributeNames = anIAttrAccessServices.getAllNavBusPublicAttributes_bulk(context.getContext(), (List<INavBus>) listOfINavBusObjects);

		
		 // Extract and apply tree-order value for instances corresponding to each ports
		Map<String, String> pidTreeOrderMap = getTreeOrderBulk(context, (List<INavBus>) listOfINavBusObjects);

		for (INavBus aNavBus : listOfINavBusObjects) {
			Map<String, Object> newAttrMap = getFinalNFormattedAttributes(context, aNavBus,  prefix, iMapObjectAttributeNames.get(aNavBus), true, attributeExpandsOption); // remove empty		 
			// reuse updatedFormattedAttributesToContainAttributesInDesiredFormat to set PLMEntity.V_Name and PLMEntity.V_description 
			Map<String, Object> attMap = (Map<String, Object>) newAttrMap.get(getAttributesValueKey (context, prefix));
			if(attMap.containsKey("PPRTYPE") && attMap.get("PPRTYPE").equals("REQUIREMENT")){
				updatedFormattedAttributesToContainAttributesInDesiredFormat(attMap);
			}

			
			String portPID = NavBusUtil.getPIDFromNavBus(aNavBus);
			if (pidTreeOrderMap.containsKey(portPID)) {
				attMap.put("V_TreeOrder", pidTreeOrderMap.get(portPID));
			}

			listOfAttributes.add(newAttrMap);
		}

		long endTime = System.nanoTime();
		log.logTimeReqdForOperation("AttributesUtilLWC.getAttsByINavBus_bulk for "+listOfINavBusObjects.size() + " objects", startTime, endTime);
 
		return listOfAttributes;
	}

	/**
	 * Copy the Title and description attributes to PLMEntity.V_Name and PLMEntity.V_description
	 * @param attrMap
	 */
	static void updatedFormattedAttributesToContainAttributesInDesiredFormat(Map<String, Object> attrMap){
		
		final String navBusType = (String) attrMap.get("type");
		final String navBusType_Title = navBusType + ".Title";
		final String navBusType_description = navBusType + ".description";
	
		attrMap.put("PLMEntity.V_Name", attrMap.get(navBusType_Title));   		
		attrMap.put("PLMEntity.V_description", attrMap.get(navBusType_description));	
	}


	/**
	 * 
	 * @param context
	 * @param listOfINavBusObjects to check
	 * @param prefix : e.g., Connection or to
	 * @return listOfAttributes corresponding to the input request:  same format as Browse service and with full maturity name (initial value)
	 * Important !!! return a map for each INavBus as a list !
	 */
	public static List<Map<String, Object>> getAttributesByINavBusWithFullMaturity_bulk(WebServiceContext context,  List<INavBus> listOfINavBusObjects, final String prefix ) throws Exception {

		List<Map<String, Object>> listOfAttributes = new ArrayList<Map<String, Object>> ();

		if ( listOfINavBusObjects == null || listOfINavBusObjects.size()  <= 0) {
			return listOfAttributes;
		}

		LogContext log = context.getLogContext();
		Context matrixContext = context.getContext();


		Map< INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> iMapObjectAttributeNames = null;		
		IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();

		long startTime = System.nanoTime();

		iMapObjectAttributeNames = anIAttrAccessServices.getAllNavBusPublicAttributes_bulk(context.getContext(), listOfINavBusObjects);
		// Extract and apply tree-order value for instances corresponding to each ports
		Map<String, String> pidTreeOrderMap = getTreeOrderBulk(context, listOfINavBusObjects);
		for (INavBus aNavBus : listOfINavBusObjects) {

			InstanceNavUtilLWC.AttributeExpandOptions attributeExpandsOption = new InstanceNavUtilLWC.AttributeExpandOptions();
			Map<IPLMDictionaryPublicAttributeItf, Object> initialMap = iMapObjectAttributeNames.get(aNavBus);
			Map<String, Object> newAttrMap = getFinalNFormattedAttributes(context, aNavBus,  prefix, initialMap, true, attributeExpandsOption); // remove empty		 
			Map<String, Object> attMap = (Map<String, Object>) newAttrMap.get(getAttributesValueKey (context, prefix));

			// set full maturity name to current		
			Map<String, Object> fullAttNamesMap = new HashMap<>();
			for(IPLMDictionaryPublicAttributeItf aAttrItf  : initialMap.keySet() ) { 			
				fullAttNamesMap.put(aAttrItf.getFullName(matrixContext), initialMap.get(aAttrItf));		
			}

			attMap.put("currentFullName", fullAttNamesMap.get("current"));	 

			String portPID = NavBusUtil.getPIDFromNavBus(aNavBus);
			if (pidTreeOrderMap.containsKey(portPID)) {
				attMap.put("V_TreeOrder", pidTreeOrderMap.get(portPID));
			}
			listOfAttributes.add(attMap);
		}

		long endTime = System.nanoTime();
		log.logTimeReqdForOperation("AttributesUtilLWC.getAttsByINavBusWithFullMaturity_bulk for "+listOfINavBusObjects.size() + " objects", startTime, endTime);

		return listOfAttributes;
	}
	
	/**
	 * 
	 * @param context
	 * @param iNavBusObject
	 * @param prefix
	 * @param iAttrItfNValues
	 * @param bReplaceEmptyWithNULL
	 * @return
	 * @throws Exception
	 */
	private static Map<String, Object> getFinalNFormattedAttributes(WebServiceContext context, final INavBus iNavBusObject,  final String prefix, final Map<IPLMDictionaryPublicAttributeItf, Object> iAttrItfNValues, boolean bReplaceEmptyWithNULL, InstanceNavUtilLWC.AttributeExpandOptions attributeExpandsOption) throws Exception {
		LogContext log = context.getLogContext();
		 
		Map<String, Object> newAttrMap = null;		 
		final String  pid = NavBusUtil.getPIDFromNavBus(iNavBusObject);
		Oxid currentOxid = NavBusUtil.getOxid(iNavBusObject);
		String navBusType = currentOxid.getType(); // VPMReference or Interface value for bus
		int navBusCoreType = DicoUtil.getCoreType(context, currentOxid.getType());

		String pidForInterfaces = pid;   

		if (navBusCoreType  == DicoUtil.REFINSTANCE){
			pidForInterfaces = (NavBusUtil.getPIDFromNavBus(((INavBusConnection) iNavBusObject).getTo())); // not use for instance
		}		

		HashSet<String> hsInterfaces = fetchInterfaceList(context, pidForInterfaces);		 
		

		if (navBusCoreType  == DicoUtil.REFINSTANCE)
			hsInterfaces.addAll( fetchInterfaceList(context, pid));

		// translate map with full attribute name to Name and Itf map
		Map<String, Object> attrNameAndValueMap = new HashMap<String, Object>();
		Map<String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues_byName = new HashMap<String, IPLMDictionaryPublicAttributeItf>();

		// Replace itf keys by attribute names from attrNameAndValueMap
		EntityAuthUtilLWC.getAttrInfoWithFullNames(context,  iAttrItfNValues, attrNameAndValueMap, iAttrItfNValues_byName);

		log.printlnDebug(String.format("AttributesUtilLWC.getFinalNFormattedAttributes PID: %s | Type: %s | CoreType: %d", pid, navBusType, navBusCoreType));		 
		log.printlnDebug("AttributesUtilLWC.getFinalNFormattedAttributes attributes from API : " + attrNameAndValueMap.toString());

		addOwnAttributesByINavBusAndType(context, iNavBusObject,  navBusType , navBusCoreType, attrNameAndValueMap, hsInterfaces );
		newAttrMap = getFormattedAttributes(context, attrNameAndValueMap, iAttrItfNValues_byName, hsInterfaces , bReplaceEmptyWithNULL);  // all for a INavBus -> one Map	// remove empty and use short name
		if(navBusType.equals("DELLmiTimeConstraintCnx")) {
			fillTimeConstraintCnxCategoryType(context, newAttrMap);
		}

		newAttrMap = getFinalAttributes( context, newAttrMap,   iAttrItfNValues_byName, prefix, attributeExpandsOption );		// date, enum		
		return newAttrMap; 
	}

	/**
	 * 
	 * @param context
	 * @param iMdProxy
	 * @param prefix
	 * @param iAttrItfNValues
	 * @param bReplaceEmptyWithNULL
	 * @return
	 * @throws Exception
	 */
	private static Map<String, Object> getProxyFinalNFormattedAttributes(WebServiceContext context, IMdProxy iMdProxy,  final String prefix, Map<IPLMDictionaryPublicAttributeItf, Object> iAttrItfNValues, boolean bReplaceEmptyWithNULL  ) throws Exception {

		LogContext log = context.getLogContext();

		Map<String, Object> newAttrMap = null;		 

		log.printlnDebug("AttributesUtilLWC.getProxyFinalNFormattedAttributes attributes from iAttrItfNValues : " + iAttrItfNValues.toString());

		// translate map with full attribute name to Name and Itf map
		Map<String, Object> attrNameAndValueMap = new HashMap<String, Object>();
		Map<String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues_byName = new HashMap<String, IPLMDictionaryPublicAttributeItf>();

		// Replace itf keys by attribute names from attrNameAndValueMap
		EntityAuthUtilLWC.getAttrInfoWithFullNames(context,  iAttrItfNValues, attrNameAndValueMap, iAttrItfNValues_byName);	

		log.printlnDebug("AttributesUtilLWC.getProxyFinalNFormattedAttributes attributes from attrNameAndValueMap : " + attrNameAndValueMap.toString());

		newAttrMap = getFormattedAttributes(context,attrNameAndValueMap, iAttrItfNValues_byName, null, bReplaceEmptyWithNULL)   ;

		log.printlnDebug("AttributesUtilLWC.getFinalAttributes attributes from formattedAttributes : " + newAttrMap.toString());

		newAttrMap = getFinalAttributes(context,newAttrMap, iAttrItfNValues_byName, prefix);


		Map<String, Object> attMap = (Map<String, Object>) newAttrMap.get(getAttributesValueKey (context, prefix));

		for(Iterator<Map.Entry<String, Object>> iter = attMap.entrySet().iterator() ; iter.hasNext(); ) {

			Map.Entry<String, Object> anEntry = iter.next();
			String anAttrFullName = anEntry.getKey();
			Object anAttrValue = anEntry.getValue();

			if(anAttrValue == null || anAttrValue.equals("NULL")) {
				anEntry.setValue("");
			}
		}

		return newAttrMap;
	}

	

	/** get Attribute value as String
	 * @param context
	 * @param anINavBusObject
	 * @param iAttributefullName
	 * @return the attribute value as String
	 * @throws MatrixException 
	 * @throws CommonWebException 
	 */
	public static String getSingleAttributeByINavBusAsStr(WebServiceContext context, final INavBus anINavBusObject, final String iAttributefullName) throws MatrixException, CommonWebException{

		LogContext log = context.getLogContext();
		String attrStringValue = "";

		if (null != iAttributefullName) {

			Context matrixContext = context.getContext();

			String [] attrSplit = iAttributefullName.split("\\.");		



			if (log.isDebug()) { // avoid costly string appenders !
				StringBuilder aw = new StringBuilder("attrSplit (class name, attribute name): ");
				aw.append(attrSplit[0]);
				aw.append(", ");
				aw.append(attrSplit[1]); 
				log.println(aw.toString(), XLogger.Level.DEBUG );
			}

			IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();

			final IPLMDictionaryPublicItf anDicoITF = new IPLMDictionaryPublicFactory().getDictionary();	
			final IPLMDictionaryPublicEntityItf myClass  = (IPLMDictionaryPublicEntityItf) anDicoITF.getClass(matrixContext , attrSplit[0]);			
			final IPLMDictionaryPublicAttributeItf theAttr = myClass.getAttribute(matrixContext, attrSplit[1]);	


			List<IPLMDictionaryPublicAttributeItf> arrayListAtt =  new ArrayList <IPLMDictionaryPublicAttributeItf>(1);
			arrayListAtt.add(theAttr);

			Map<IPLMDictionaryPublicAttributeItf, Object> iAttrItfNValues = anIAttrAccessServices.getNavBusPublicAttributes(matrixContext, anINavBusObject, arrayListAtt);		

		 
			attrStringValue = iAttrItfNValues.get(theAttr).toString() ;

			if (log.isDebug()) { // avoid costly string appenders !
				StringBuilder aw = new StringBuilder("attribute value of ");
				aw.append(iAttributefullName);
				aw.append(": ");
				aw.append(attrStringValue);
				log.println(aw.toString(), XLogger.Level.DEBUG );
			}

		} else {
			log.println("AttributesUtilLWC.getSingleAttributeByINavBusAsStr: NO attribute name send", XLogger.Level.DEBUG );
		}

		return attrStringValue;
	}

	/**
	 * 
	 * @param context
	 * @param iAttrFullName
	 * @return null if not found or an IPLMDictionaryPublicAttributeItf
	 */
	public static IPLMDictionaryPublicAttributeItf getAttrItf(WebServiceContext context, final String iAttrFullName){ // Todo: not work with non public entity or interface

		IPLMDictionaryPublicAttributeItf anAttrItf = null;
		 
		Context matrixContext = context.getContext();		 

		LogContext log = context.getLogContext();

		String regex = "\\.";

		if (null != iAttrFullName  && iAttrFullName.matches("^[^.]+\\.[^.]+$") &&  iAttrFullName.length() >=3) { 

			String [] attrSplit = iAttrFullName.split(regex);

			if (log.isDebug()) { // avoid costly string appenders !
				StringBuilder aw = new StringBuilder("attrSplit (class name, attribute name): ");
				aw.append(attrSplit[0]);
				aw.append(", ");
				aw.append(attrSplit[1]);
				log.println(aw.toString(), XLogger.Level.DEBUG );
			}

			final IPLMDictionaryPublicItf anDicoITF = new IPLMDictionaryPublicFactory().getDictionary();
			try {

				IPLMDictionaryPublicEntityItf myArg  = (IPLMDictionaryPublicEntityItf) anDicoITF.getClass(matrixContext , attrSplit[0]);

				if (null == myArg) {
					log.println("No class found: try Relation");
					myArg  = (IPLMDictionaryPublicEntityItf) anDicoITF.getRelationClass(matrixContext , attrSplit[0]);
					if (null == myArg) {
						log.println("No Relation found: try Interface");
						myArg  = (IPLMDictionaryPublicEntityItf) anDicoITF.getInterface(matrixContext , attrSplit[0]);
					}				

				}

				if (null != myArg) {					 

					anAttrItf  = myArg.getAttribute(matrixContext, attrSplit[1]); // null if not public
    
				} else {
					log.println("No public entity found: wrong class name !!!");
				}
			}
			catch(MatrixException me) {
				ExceptionUtil.printException(me, log);	 
				anAttrItf = null;
			}

		} else {
			if (null == iAttrFullName) 
				log.println("Invalid iAttributeFullName Name: null variable !!!");		
			else 
				log.println("Invalid iAttributeFullName Name: " + iAttrFullName + " !!!");		
		}


		return anAttrItf;
	}

	/**
	 * also for multi-values  !
	 * @param context
	 * @param anINavBusObject
	 * @param iAttributeFullName
	 * @return a Map of attributes ("attributesValue", iAttrItfNValues_byName)
	 * @throws Exception
	 */
	public static Map<String, Object> getSingleAttributeByINavBus(WebServiceContext context, final INavBus anINavBusObject, final String iAttributeFullName) throws Exception{

		Map<String, Object> newAttrMap = new HashMap<String, Object>(1);

		 
		Context matrixContext = context.getContext();		 

		LogContext log = context.getLogContext();


		// get Type as used for TypesUtil.getBusinessInterfaceNames
		String pid = NavBusUtil.getPIDFromNavBus( anINavBusObject );
		Oxid anOXid = NavBusUtil.getOxidFromPID(context, pid);

		log.println("Entering AttributesUtilLWC.getSingleAttributeByINavBus (pid, attributeName): " + pid + ", " + iAttributeFullName);

		// translate
		Map<String, Object> iAttrItfNValues = new HashMap<String, Object>(1);
		Map<String, String> iAttrFullNamesMap = new HashMap<String, String>(1); // attrName to fullName
		IPLMDictionaryPublicAttributeItf anAttrItf =  getAttributeItfFromNameAndOxid(context, anOXid, iAttributeFullName);		

		Map <String, IPLMDictionaryPublicAttributeItf> iAttrItfNValues2 = new HashMap <String, IPLMDictionaryPublicAttributeItf>(1);

		if ( null != anAttrItf) {

			log.println("trying to find attribute name: " + iAttributeFullName);

			final String attrfullNameToUseForIKernel = anAttrItf.getFullName(matrixContext);
			log.println("Attribute found in AttributesUtilLWC.getSingleAttributeByINavBus, full new name: " + attrfullNameToUseForIKernel);
			iAttrFullNamesMap.put(iAttributeFullName, attrfullNameToUseForIKernel);

			IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();
			List<IPLMDictionaryPublicAttributeItf> arrayListAtt =  new ArrayList <IPLMDictionaryPublicAttributeItf>(1);
			  
			arrayListAtt.add(anAttrItf);

			Map   iAttrItfNValues1  = anIAttrAccessServices.getNavBusPublicAttributes(context.getContext(), anINavBusObject, arrayListAtt);

			iAttrItfNValues.put(attrfullNameToUseForIKernel, iAttrItfNValues1.get(anAttrItf));
			
			iAttrItfNValues2.put(attrfullNameToUseForIKernel, anAttrItf);

			log.println("After attrAccess.getNavBusPublicAttributes");

			// if enum, no unit like m, mm....
			// this works for get also for multi values (List) !
			if (anAttrItf.hasRangeDefined(matrixContext) && !anAttrItf.isMultiValuated(matrixContext)) { // do not convert unit for enum !		 
				// return the enum as xxxx.xx
				newAttrMap.put("attributesValue", iAttrItfNValues);

			} else {
				newAttrMap = getFinalAttributes( context, iAttrItfNValues,   iAttrItfNValues2, null); // keep the unit
			}
		}
		else {

			newAttrMap.put("attributesValue", iAttrItfNValues);
			log.println("NO IPLMDictionaryPublicAttributeItf found by getAttribute in AttributesUtilLWC.getSingleAttributeByINavBus");
		}

		newAttrMap.put("attributeNamesMap", iAttrFullNamesMap);

		return newAttrMap;
	}




	/**
	 * get IPLMDictionaryPublicAttributeItf from INavBus
	 * @param context
	 * @param anOXid
	 * @param iAttributeFullName
	 * @return null if not found
	 * @throws MatrixException
	 */
	private static IPLMDictionaryPublicAttributeItf getAttributeItfFromNameAndOxid(WebServiceContext context, final Oxid anOXid, final String iAttributeFullName) throws MatrixException{
		IPLMDictionaryPublicAttributeItf anAttrItf = null;
		 
		LogContext log = context.getLogContext();
		 
		Context matrixContext = context.getContext();

		String regex = "\\.";
		String [] attrSplit = iAttributeFullName.split(regex);

		if (attrSplit.length == 1) {
			attrSplit = new String[] { "Basic", attrSplit[0] }; // default class Basic
		}

		if (log.isDebug()) { // avoid costly string appenders !
			StringBuilder aw = new StringBuilder("attrSplit (class name, attribute name): ");
			aw.append(attrSplit[0]);
			aw.append(", ");
			aw.append(attrSplit[1]); 
			log.println(aw.toString(), XLogger.Level.DEBUG );
		}

		final IPLMDictionaryPublicItf anDicoITF = new IPLMDictionaryPublicFactory().getDictionary();

		final IPLMDictionaryPublicEntityItf myClass  = DicoUtil.getClass(context, anOXid);

		if (null != myClass ) {
			log.println("myClass found in AttributesUtilLWC.getSingleAttributeByINavBus");			
			anAttrItf = myClass.getAttribute(matrixContext, attrSplit[1]); // error if null

			if (null == anAttrItf) {
				IPLMDictionaryPublicInterfaceItf myItf  = anDicoITF.getInterface(matrixContext , attrSplit[0]);
				if (null != myItf ) {
					log.println("myItf extension found in AttributesUtilLWC.getSingleAttributeByINavBus");	
					anAttrItf = myItf.getAttribute(matrixContext, attrSplit[1]); // error if null
				} else {
					log.println("NO extension found in AttributesUtilLWC.getSingleAttributeByINavBus 1 !!!");
				}
			}
		}
		else {
			IPLMDictionaryPublicInterfaceItf myItf  = anDicoITF.getInterface(matrixContext , attrSplit[0]);
			if (null != myItf ) {
				log.println("myItf found in AttributesUtilLWC.getSingleAttributeByINavBus");	
				anAttrItf = myItf.getAttribute(matrixContext, attrSplit[1]); // error if null
			} else {
				log.println("NO extension found in AttributesUtilLWC.getSingleAttributeByINavBus 2 !!!");
			}
		}

		return anAttrItf;
	}
	
	public static IPLMDictionaryPublicAttributeItf getAttributeItfFromTypeAndName(WebServiceContext context, final String navType, final String iAttributeFullName) throws MatrixException{
		IPLMDictionaryPublicAttributeItf anAttrItf = null;
		 
		LogContext log = context.getLogContext();
		 
		Context matrixContext = context.getContext();

		String regex = "\\.";
		String [] attrSplit = iAttributeFullName.split(regex);

		if (attrSplit.length == 1) {
			attrSplit = new String[] { "Basic", attrSplit[0] }; // default class Basic
		}

		if (log.isDebug()) { // avoid costly string appenders !
			StringBuilder aw = new StringBuilder("attrSplit (class name, attribute name): ");
			aw.append(attrSplit[0]);
			aw.append(", ");
			aw.append(attrSplit[1]); 
			log.println(aw.toString(), XLogger.Level.DEBUG );
		}

		final IPLMDictionaryPublicItf anDicoITF = new IPLMDictionaryPublicFactory().getDictionary();

		IPLMDictionaryPublicEntityItf myClass  = (IPLMDictionaryPublicEntityItf) anDicoITF.getClass(matrixContext , navType);
		if (myClass == null)
			myClass = (IPLMDictionaryPublicEntityItf) anDicoITF.getRelationClass(matrixContext, navType);

		if (null != myClass ) {
			log.println("myClass found in AttributesUtilLWC.getAttributeItfFromTypeAndName");
			anAttrItf = myClass.getAttribute(matrixContext, attrSplit[1]); // error if null

			if (null == anAttrItf) {
				IPLMDictionaryPublicInterfaceItf myItf  = anDicoITF.getInterface(matrixContext , attrSplit[0]);
				if (null != myItf ) {
					log.println("myItf extension found in AttributesUtilLWC.getAttributeItfFromTypeAndName");	
					anAttrItf = myItf.getAttribute(matrixContext, attrSplit[1]); // error if null
				} else {
					log.println("NO extension found in AttributesUtilLWC.getAttributeItfFromTypeAndName 1 !!!");
				}
			}
		}
		else {
			IPLMDictionaryPublicInterfaceItf myItf  = anDicoITF.getInterface(matrixContext , attrSplit[0]);
			if (null != myItf ) {
				log.println("myItf found in AttributesUtilLWC.getAttributeItfFromTypeAndName");	
				anAttrItf = myItf.getAttribute(matrixContext, attrSplit[1]); // error if null
			} else {
				log.println("NO extension found in AttributesUtilLWC.getAttributeItfFromTypeAndName 2 !!!");
			}
		}

		return anAttrItf;
	}

	/**
	 * get the instance attributes together with the attributes of its reference, prefixed with "to"
	 * @param context
	 * @param iNavBusCnx :IEN connection
	 * @return 
	 * @throws Exception
	 */
	public static Map<String, Object> getInstanceAttributesWithReferenceAttributesByINavBus(WebServiceContext context,final INavBusConnection iNavBusCnx) throws Exception{


		Map<String, Object> newAttrMap = getAttributesByINavBus(context, iNavBusCnx, null);
		INavBus refiNavBusObject = iNavBusCnx.getTo(); 
		Map<String, Object> refAttrMap = getAttributesByINavBus(context, refiNavBusObject, "to");
		newAttrMap.putAll(refAttrMap);
		
		return newAttrMap;
	}

	/**
	 * 
	 * @param context
	 * @param enoNewProxy
	 * @return IMdProxy
	 * @throws CommonWebException
	 */
	public static IMdProxy getIMdProxyFromENONewBOProxy(WebServiceContext context,  ENONewBOProxy enoNewProxy) throws CommonWebException {

		IMdProxy aMdProxy = null;
 

		Context matrixContext = context.getContext();

		I3DXBOProxy aI3DXProxy = enoNewProxy.getProxy();
		List<?> listOfIPproxy = AuthoringServicesProvider.getProxyFactory().createBusinessObjectsProxyFromI3DXProxy(matrixContext, Arrays.<IKweInstance>asList(aI3DXProxy), null);

		if (!listOfIPproxy.isEmpty()) 
			aMdProxy = (IMdProxy) listOfIPproxy.get(0);

		return aMdProxy;
	}

	static Map<String, Map<String, String>> getRefAttributeValues_ByADK(WebServiceContext context, List<String> physicalIDs, List<String> attributesToSelect) {

		// RefParams based method
		List<String> selects = new ArrayList<>(attributesToSelect);
		if (!selects.contains("physicalid"))
			selects.add("physicalid");

		Map<String, Map<String, String>> result = new HashMap<>();
		
	 
		Context matrixContext = context.getContext();
		StringList selectStatements = new StringList(selects);
		StringList ids = new StringList(physicalIDs);
		QueryParams queryParams = QueryParams.getParams().setSelectStatements(selectStatements).setIds(ids).setSubstitute(false);

		try (QueryIterator queryIterator = queryParams.exec(matrixContext)) {
			result = queryIterator.stream()
					.map(AttributesUtilLWC::getAttributesFromSelect)
					.collect(Collectors.toMap(attMap -> attMap.get("physicalid"), attMap -> attMap, JavaUtils::mergeTakeReplacement));
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		}
		
		return result;
	}
	
	public static Map<String, Map<ShortAttribute, String>> getRefAttributeValues_ByADK_temp(WebServiceContext context, List<String> physicalIDs, List<String> attributesToSelect) {

		List<String> selects = new ArrayList<>(attributesToSelect);
		if (!selects.contains("physicalid"))
			selects.add("physicalid");
	
		Map<String, Map<ShortAttribute, String>> result = Collections.emptyMap();
		
		 
		Context matrixContext = context.getContext();
		StringList selectStatements = new StringList(selects);
		StringList ids = new StringList(physicalIDs);
		QueryParams queryParams = QueryParams.getParams().setSelectStatements(selectStatements).setIds(ids).setSubstitute(false);

		try (QueryIterator queryIterator = queryParams.exec(matrixContext)) {
			result = queryIterator.stream()
					.map(AttributesUtilLWC::getShortAttributesFromSelect)
					.collect(Collectors.toMap(attMap -> attMap.get(ShortAttribute.ofName("physicalid")), attMap -> attMap, JavaUtils::mergeTakeReplacement, HashMap::new));
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		}
		
		return result;
	}
	

	public static String getRefAttributeValue_ByADK(WebServiceContext context, String physicalID,  String attributeToSelect) {

		List<String> physicalIDs = new ArrayList<String>();
		physicalIDs.add(physicalID);

		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> map = getRefAttributeValues_ByADK(context, physicalIDs, attributesToSelect);
		Map< String, String> attributeMap = map.get(physicalID);

		// translate attribute to short name like title
		if(attributeToSelect.contains("attribute[")) {
			int lastIndex = Math.max(attributeToSelect.indexOf("."), attributeToSelect.indexOf("["));
			int endIndex = attributeToSelect.indexOf("]");
			attributeToSelect = attributeToSelect.substring(lastIndex + 1, endIndex);
		}

		return attributeMap.get(attributeToSelect);
	}

	static Map<String, Map<String, String>> getInstAttributeValues_ByADK(WebServiceContext context, List<String> physicalIDs, List<String> attributesToSelect) {
		
		List<String> selects = new ArrayList<>(attributesToSelect);
		if (!selects.contains("physicalid"))
			selects.add("physicalid");

		Map<String, Map<String, String>> result = new HashMap<>();
		
	 
		Context matrixContext = context.getContext();
		StringList selectStatements = new StringList(selects);
		StringList ids = new StringList(physicalIDs);
		
		RelationshipQueryParams relParams = RelationshipQueryParams.getParams().    
				setSelectStatements(selectStatements).
				setIds(ids).
		 
				setSubstitute(false);

		try (RelationshipQueryIterator relQueryIterator = relParams.exec(matrixContext)) {
			result =  relQueryIterator.stream()
					.map(AttributesUtilLWC::getAttributesFromSelect)
					.collect(Collectors.toMap(attMap -> attMap.get("physicalid"), attMap -> attMap, JavaUtils::mergeTakeReplacement));
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		}

		return result;
	}
	
	
	public static Map<String, Map<ShortAttribute, String>> getInstAttributeValues_ByADK_temp(WebServiceContext context, List<String> physicalIDs, List<String> attributesToSelect) {
		List<String> selects = new ArrayList<>(attributesToSelect);
		if (!selects.contains("physicalid"))
			selects.add("physicalid");

		Map<String, Map<ShortAttribute, String>> result = Collections.emptyMap();
		
	 
		Context matrixContext = context.getContext();
		StringList selectStatements = new StringList(selects);
		StringList ids = new StringList(physicalIDs);
		RelationshipQueryParams relParams = RelationshipQueryParams.getParams().    
				setSelectStatements(selectStatements).
				setIds(ids).
				setSubstitute(false);

		try (RelationshipQueryIterator relQueryIterator = relParams.exec(matrixContext)) {
			result =  relQueryIterator.stream()
					.map(AttributesUtilLWC::getShortAttributesFromSelect)
					.collect(Collectors.toMap(attMap -> attMap.get(ShortAttribute.ofName("physicalid")), attMap -> attMap, JavaUtils::mergeTakeReplacement, HashMap::new));
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		}
		

		return result;	
	}
	static String getInstAttributeValue_ByADK(WebServiceContext context, String physicalID,  String attributeToSelect) {

		List<String> physicalIDs = new ArrayList<String>();
		physicalIDs.add(physicalID);

		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> map = getInstAttributeValues_ByADK(context, physicalIDs, attributesToSelect);
		Map< String, String> attributeMap = map.get(physicalID);

		// translate attribute to short name like title
		if(attributeToSelect.contains("attribute[")) {
			int lastIndex = Math.max(attributeToSelect.indexOf("."), attributeToSelect.indexOf("["));
			int endIndex = attributeToSelect.indexOf("]");
			attributeToSelect = attributeToSelect.substring(lastIndex + 1, endIndex);
		}

		return attributeMap.get(attributeToSelect);
	}
	
	private static String formatKeyOfBusOrRelWithSelect(String key) {
		
		return unwrapFromAttributeSyntax(key);
	}
	
	private static String unwrapFromAttributeSyntax(String key) {
		int lastIndex;
		int index = key.indexOf("attribute[");
		String formattedKey = key;
		if(index > -1) {
			index = index + "attribute[".length();
			formattedKey = key.substring(index, key.indexOf("]", index));
			lastIndex = formattedKey.lastIndexOf(".");
			if (lastIndex > -1) {
				formattedKey = formattedKey.substring(lastIndex + 1);
			}
		}
		return formattedKey;
	}
	
	private static Map<String, String> getAttributesFromSelect(BusinessObjectWithSelect busWithSelect){
		return busWithSelect.getSelectKeys().stream().collect(Collectors.toMap(AttributesUtilLWC::formatKeyOfBusOrRelWithSelect, busWithSelect::getSelectData));	
	}
	
	private static Map<ShortAttribute, String> getShortAttributesFromSelect(BusinessObjectWithSelect busWithSelect){
		return busWithSelect.getSelectKeys().stream().collect(Collectors.toMap(
				((Function<String,String>)AttributesUtilLWC::formatKeyOfBusOrRelWithSelect).andThen(ShortAttribute::ofName), busWithSelect::getSelectData));	
	}
	
	private static Map<String, String> getAttributesFromSelect(RelationshipWithSelect busWithSelect){
		return busWithSelect.getSelectKeys().stream().collect(Collectors.toMap(AttributesUtilLWC::formatKeyOfBusOrRelWithSelect, busWithSelect::getSelectData));	
	}
	private static Map<ShortAttribute, String> getShortAttributesFromSelect(RelationshipWithSelect busWithSelect){
		return busWithSelect.getSelectKeys().stream().collect(Collectors.toMap(
				((Function<String,String>)AttributesUtilLWC::formatKeyOfBusOrRelWithSelect).andThen(ShortAttribute::ofName), busWithSelect::getSelectData));	
	}
	/**
	 * get LogicalIds for REcursive calls 
	 * @param context
	 * @param physicalIDs
	 * @return listOfLIDs
	 * @throws Exception
	 */
	public static List<String> getRefLIDs(WebServiceContext context,  List<String> physicalIDs ) throws Exception {
		List<String> listOfLIDs  = new ArrayList<String>();;

		String attributeToSelect = "logicalid"; // can be GUID !
		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> listOfAttributes = getRefAttributeValues_ByADK(context, physicalIDs, attributesToSelect);

		for (String physicalID : physicalIDs) {
			Map <String, String> attrMap = listOfAttributes.get( physicalID ); 
			String logicalID = attrMap.get( "logicalid" );// can be GUID !

			listOfLIDs.add( logicalID );
		}

		return listOfLIDs;
	}
	
	/**
	 * get LogicalIds for REcursive calls 
	 * @param context
	 * @param physicalIDs
	 * @return listOfLIDs
	 * @throws Exception
	 */
	public static List<String> getInstLIDs(WebServiceContext context,  List<String> physicalIDs ) throws Exception {
		List<String> listOfLIDs  = new ArrayList<String>();;

		String attributeToSelect = "logicalid"; // can be GUID !
		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> listOfAttributes = getInstAttributeValues_ByADK(context, physicalIDs, attributesToSelect);

		for (String physicalID : physicalIDs) {
			Map <String, String> attrMap = listOfAttributes.get( physicalID ); 
			String logicalID = attrMap.get( "logicalid" );// can be GUID !

			listOfLIDs.add( logicalID );
		}

		return listOfLIDs;
	}
	
	
	/**
	 * get LogicalIds for recursive calls 
	 * @param context
	 * @param physicalIDs
	 * @return map physicalid --> logicalid
	 * @throws Exception
	 */
	public static Map<String, String> getRefLIDsMap(WebServiceContext context,  List<String> physicalIDs ) throws Exception {
		Map<String, String> mapPIDs_LIDs  = new HashMap<String, String>();;

		String attributeToSelect = "logicalid"; // can be GUID !
		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> listOfAttributes = getRefAttributeValues_ByADK(context, physicalIDs, attributesToSelect);

		for (String physicalID : physicalIDs) {
			Map <String, String> attrMap = listOfAttributes.get( physicalID ); 
			String logicalID = attrMap.get( "logicalid" );// can be GUID !
			mapPIDs_LIDs.put(physicalID, logicalID);
		}

		return mapPIDs_LIDs;
	}
	
	/**
	 * get LogicalIds for recursive calls 
	 * @param context
	 * @param physicalIDs
	 * @return map physicalid --> logicalid
	 * @throws Exception
	 */
	public static Map<String, String> getInstLIDsMap(WebServiceContext context,  List<String> physicalIDs ) throws Exception {
		Map<String, String> mapPIDs_LIDs  = new HashMap<String, String>();;

		String attributeToSelect = "logicalid"; // can be GUID !
		List<String> attributesToSelect = new ArrayList<String>();
		attributesToSelect.add(attributeToSelect);

		Map<String, Map<String, String>> listOfAttributes = getInstAttributeValues_ByADK(context, physicalIDs, attributesToSelect);

		for (String physicalID : physicalIDs) {
			Map <String, String> attrMap = listOfAttributes.get( physicalID ); 
			String logicalID = attrMap.get( "logicalid" );// can be GUID !
			mapPIDs_LIDs.put(physicalID, logicalID);
		}

		return mapPIDs_LIDs;
	}
	
	static boolean isEqual(Object obj1, Object obj2) {

		NumberFormat intFormatter = NumberFormat.getInstance();
		int i = 0;
		boolean isEqual = true;

		if (obj1 instanceof ArrayList && obj2 instanceof ArrayList ) {
			ArrayList<String> list1 = (ArrayList<String>) obj1;
			ArrayList<String> list2 = (ArrayList<String>) obj2;

			if (list1.size() != list2.size())
				return false;

			for (i = 0; i < list1.size(); i++) {
				String item1 = list1.get(i);
				String item2 = list2.get(i);
				try {
					if (item1.indexOf('/') == -1 && item2.indexOf('/') == -1) {
						// Perform number comparison
						Number number1 = intFormatter.parse(item1);
						Number number2 = intFormatter.parse(item2);
						if (!number1.equals(number2)) {
							isEqual = false;
							break;
						}
					} else {
						// Perform string comparison
						if (!item1.equalsIgnoreCase(item2)) {
							isEqual = false;
							break;
						}
					}
				} catch (ParseException e) {
					// Not numbers, perform string comparison
					if (!item1.equalsIgnoreCase(item2)) {
						isEqual = false;
						break;
					}
				}
			}
		} else {
			isEqual = ((String) obj1).equalsIgnoreCase((String) obj2);
		}
		return isEqual;
	}
	
	/**
	 * Internal timeConstraintValue value is an integer, Map it with compatible value that Manufacturing widget understands
	 * @param typeValue
	 * @return dependencyTypeValue
	 * {"FinishToStart","StartToStart","FinishToFinish"}
	 */
	static String getDependencyTypeValueForTimeConstaraints(int typeValue)
	{
		String dependencyTypeValue ;
		switch(typeValue) {
		case 1:
			dependencyTypeValue = "FinishToStart";
			break;
	    case 2:
	    	dependencyTypeValue = "StartToStart";
	    	 break;
	    case 3:
	    	dependencyTypeValue = "FinishToFinish"; 
	       break;
	    default:
	    	dependencyTypeValue = "FinishToStart"; 
	       break;
		}
		return dependencyTypeValue;
	}

	static String translateUnitMapToString(WebServiceContext context, LogContext log, String attrName, Map<String,Object> unitMap) throws Exception, MatrixException {
		String unitString = "";
		final IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();
		if(unitMap.containsKey("unit") && unitMap.containsKey("value")) {
			String symbol=(String)unitMap.get("unit");
			Object valueO=unitMap.get("value");
			String value="";
			if(valueO instanceof String)
				value=valueO.toString();
			else if(valueO instanceof Double)
				value=Double.toString(((Double)valueO).doubleValue());
			else if(valueO instanceof Integer)
				value=Integer.toString(((Integer)valueO).intValue());
			// get dimension of attribute
			String[] attrSplit= attrName.split("\\.") ;
			if (attrSplit.length > 1) {
				String aClassName   = attrSplit[0];  
				String anAttributeName = attrSplit[1];
				IPLMDictionaryPublicClassItf aclass = dico.getClass(context.getContext(),  aClassName);
				IPLMDictionaryPublicInterfaceItf anInterface  = dico.getInterface(context.getContext(),  aClassName);
				IPLMDictionaryPublicAttributeItf attr=null;
				if (aclass != null)
					attr = aclass.getAttribute(context.getContext(), anAttributeName);
				else if (anInterface != null)
					attr = anInterface.getAttribute(context.getContext(), anAttributeName); 
				if (attr != null) {				
					String dimension=attr.getDimension(context.getContext());					
					log.println("AttributeUtilLWC.translateUnitMapToString attribute:"+ attrName + " dimension:"+ dimension);
					if (dimension != null) {
						log.println("serverHostNPort:" + System.getenv( "ODTEnoviaServer" ) );
						IKweUnit userUnit = KweInterfacesServices.getKweDictionary().findUnitBySymbol(attr,symbol);  

						if ( null != userUnit) {
							String unit=userUnit.getName();
							unitString = value + " " + unit;
							log.println("AttributeUtilLWC.translateUnitMapToString attribute:"+ attrName + " value:" + value + " unit:" + unit);
						}else {
							 userUnit = KweInterfacesServices.getKweDictionary().findUnitBySymbol(attr, symbol);
				             if (userUnit != null) {  ///  Old unit name, use kwe dico
				            	unitString = value + " " + userUnit.getName();
				             }else {
				            	 log.println("call ThrowWebApplicationException unit:"+symbol+" is invalid");
				            	 ExceptionUtil.ThrowWebApplicationException(context, PPRRestServiceConstants.BADREQUEST, "unit:"+symbol+" is invalid");
				             }
						}
					}
				} else {
					log.println("attr is NULL");
				}
			}
		}
		return unitString;
	}

	static void translateUnitsFromLabelToName(WebServiceContext context, Map<String, Object> attrMap) throws Exception, MatrixException {

		LogContext logs =  context.getLogContext();
		logs.println("entering AttributeUtilLWC.translateUnitsFromLabelToName....");
		for(Map.Entry<String, Object> anEntry : attrMap.entrySet()) {		 
			String attrName = anEntry.getKey();   	
			logs.println("attributeName="+attrName);
			Object attrValue = anEntry.getValue();
			// simple value or list of values
			if (attrValue instanceof Map<?,?>){
				logs.println("  is MAP");
				Map<String,Object> unitMap = (Map<String,Object>) attrValue;
				if(unitMap.containsKey("unit") && unitMap.containsKey("value")) {
					String unitStr= AttributesUtilLWC.translateUnitMapToString(context, logs, attrName, unitMap);
					attrMap.put(attrName, unitStr);
				}
			}else if (attrValue instanceof ArrayList<?>) {
				logs.println("  is LIST");
				List<Object> attrValues = (List<Object>) attrValue;
				logs.println("  multivalues="+attrValues);
				for (int i = 0; i< attrValues.size(); i++) {
					if (attrValues.get(i) instanceof Map<?,?>){
						Map<String,Object> unitMap = (Map<String,Object>) attrValues.get(i);
 
							 String unitStr= AttributesUtilLWC.translateUnitMapToString(context, logs, attrName, unitMap);
							 attrValues.set(i,unitStr);
	 
					}
				}
				logs.println("  multivalues="+attrValues);
				attrMap.put(attrName, attrValues);
			}
		}
	}
	
	/***
	 * 
	 * @param context
	 * @param attMap: the input attribute map  IPLMDictionaryPublicAttributeItf -> value of the attribute
	 * @return map containing a list of name of interface "name" and the attached  interface "interface" containing interfaces (itf) of the input attribute atttM
	 * @throws Exception
	 */
	public static Map<String,  List> extractInterfacesFromAttributeMap(WebServiceContext context, Hashtable< IPLMDictionaryPublicAttributeItf, Object> attMap)throws Exception {

		Map<String,  List> mapInterfaces = new HashMap<String, List>();
		IPLMDictionaryPublicInterfaceItf anInterface = null;
		 
	

		List<IPLMDictionaryPublicInterfaceItf> interfaceList = null;
		List<String> interfaceNameList = new ArrayList<String>();
		try	 {

			Context matrixContext = context.getContext();

			IPLMDictionaryPublicItf anDicoITF = new IPLMDictionaryPublicFactory().getDictionary();		

			for(Map.Entry<IPLMDictionaryPublicAttributeItf, Object> anEntry : attMap.entrySet()) {		 
				IPLMDictionaryPublicAttributeItf anbAttr = anEntry.getKey(); 	
				String[] interfaceAttributeName = anbAttr.getFullName(matrixContext).split("\\.");

				if (null != interfaceAttributeName && interfaceAttributeName.length > 1) {

					String interfaceName = interfaceAttributeName[0];

					if(!interfaceNameList.contains(interfaceName)) {
						anInterface = anDicoITF.getInterface(matrixContext , interfaceName);

						if ( null != anInterface && !anInterface.isAutomaticDeploymentInterface(matrixContext) && !anInterface.isAbstract(matrixContext)) { 
							if (null == interfaceList)
								interfaceList = new ArrayList<IPLMDictionaryPublicInterfaceItf>();

							interfaceList.add(anInterface); // only interfaces !	
							interfaceNameList.add(interfaceName); // only interfaces !		
						}
					}
				}			 
			}

			if (null != interfaceList) {
				mapInterfaces.put("name" , interfaceNameList );
				mapInterfaces.put("interface" , interfaceList );
			}
		}

		catch(Exception e) { // for custom attributes
			context.getLogContext().println("exception in AttributeUtilLWC.extractAllInterfacesFromAttributeMap " + e.getLocalizedMessage());
		}

		return mapInterfaces;
	}


	static void replaceValueByUnitElement(WebServiceContext context, LogContext log, Map<String, Object> attMap, String className) {
		String symbol = "";
		String classNameForAtt = className;
		final IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();	// avoid to get again new object		
		
		try
		{
			Map<String, Object> classMap = new HashMap<String, Object>();
		
			
			for(Map.Entry<String, Object> anEntry : attMap.entrySet()) {		 
				String attrName = anEntry.getKey();   	
				String attribute = "";
				String prefix = "";
				Object attrValue = anEntry.getValue();
				// if attribute name has a prefix (like <<ExposedAttribute>>) get the real attribute name and focus on the prefix let className from the root
				String[] attrSplit= attrName.split("\\.")  ;
				
				if (attrSplit.length > 1)
				{
					classNameForAtt = attrSplit[0];
					attribute = attrSplit[1]; 
				}
				else
				{
					classNameForAtt = className;
					attribute = attrName; 
				}

				// memorize in classMap either Class or Interface for better performance
				IPLMDictionaryPublicClassItf cls = null;
				IPLMDictionaryPublicInterfaceItf itf = null;
				Object memoizedObject = null;
				if	(classMap.containsKey(classNameForAtt))
				{
					memoizedObject = classMap.get(classNameForAtt);
					if (memoizedObject instanceof  IPLMDictionaryPublicClassItf)
					   cls = (IPLMDictionaryPublicClassItf) memoizedObject;
					else if (memoizedObject instanceof IPLMDictionaryPublicInterfaceItf)
					   itf = (IPLMDictionaryPublicInterfaceItf) memoizedObject; 
				}
				else
				{
					cls = dico.getClass(context.getContext(),   classNameForAtt); 
					itf = dico.getInterface(context.getContext(),   classNameForAtt); 
					if (cls != null) classMap.put(classNameForAtt, cls);
					else if (itf != null) classMap.put(classNameForAtt, itf);
				}
 
				IPLMDictionaryPublicAttributeItf currentAttr = null;
				if (cls != null ) currentAttr = cls.getAttribute(context.getContext(), attribute);
				else if (itf != null ) currentAttr = itf.getAttribute(context.getContext(), attribute);
			 
				if (currentAttr != null)
				{
					// define the units of values
					if (currentAttr.getDimension(context.getContext()) != null && !isEnum(context.getContext(),currentAttr))
					{
						String publicDefaultUnitOld = currentAttr.getPreferredUnit(context.getContext());    // K2/C2U based
						if(!publicDefaultUnitOld.equals(""))
						{							 
							IKweUnit unit = (IKweUnit) KweInterfacesServices.getKweDictionary().findUnit(currentAttr,  publicDefaultUnitOld);
							if (unit != null)
								{
									symbol = unit.getSymbol();
									if (symbol != null)
									{
					
										Map<String,Object> unitMap = new HashMap<String,Object>();
										unitMap.put("unit",symbol);
										unitMap.put("value",attrValue);
										attMap.put (attrName, unitMap);
									}
								}						
						}
					}
				}
				
			}
			
		
			
		}
		catch(Exception e) // for custom attributes
		{
			log.println("exception in AttributeUtilLWC.replaceValueByUnitElement " + e.getLocalizedMessage());
		}
	}

	public static void prepareAttributesForPublicResponseBulk(WebServiceContext context, LogContext log, List<Map<String, Object>> attListToUpdate) {
		prepareAttributesForPublicResponseBulk(context, log, attListToUpdate, null, null);
	}

	/**
	 * Do the same actions as prepareAttributesForPublicResponse for a list: prepare for public server... and not internal
	 * @param context
	 * @param log
	 * @param attListToUpdate
	 * @param positions
	 * @param levels
	 */
	public static void prepareAttributesForPublicResponseBulk(WebServiceContext context, LogContext log,  List<Map<String, Object>> attListToUpdate, List<PositionMatrix> positions, List<java.lang.Integer> levels) {

		log.println("Entering  AttributeUtilLWC.prepareAttributesForPublicResponse");	
		try
		{
			for (int iattlist = 0 ; iattlist < attListToUpdate.size() ; iattlist++) {


				Object attrOR = (Object) attListToUpdate.get(iattlist);
				HashMap<String, Object> attrObjRef = (HashMap<String, Object>)attrOR;

				prepareAttributesForPublicResponse( context,  log, attrObjRef);		
			}
		}
		catch(Exception e) {
			log.println("exception in prepareAttributesForPublicResponse "+ e.getStackTrace());	
		}

		log.println("leaving  AttributeUtilLWC.prepareAttributesForPublicResponse");	
	}

	private static String getAttributesValueKey (WebServiceContext context, String prefix ) {
		final String KEYattributesValue = "attributesValue";

		String key = KEYattributesValue;
		if (null != prefix) {  
			key = prefix + "." + KEYattributesValue; // to
		} 
		else {
			String publicRestVersion = (String) context.getCustomData(("publicRESTservice"));
			if (publicRestVersion == null) {
				key = KEYattributesValue;
			}
			else { // public REST Server
				key = "attributes";
			}
		}

		return key;
	}

	/**
	 * Update pid and attributesValue
	 * @param context
	 * @param prefix
	 * @param attrIn updated map: the prefixed attributes are moved to a map indexed on physicalid, type and attributes
	 */
	public static void prepareAttributesForPublicResponse(WebServiceContext context, String prefix, Map<String, Object> attrIn) {

		LogContext log = context.getLogContext();
		log.println("Entering prepareAttributesForPublicResponse " + prefix);
		try {

			if (attrIn.containsKey(prefix + "." + "attributesValue")) { 

				Map<String, Object> attrObjRefOut = new HashMap<String, Object> ();

				Map<String, Object> attrObjRef = (Map<String, Object>) attrIn.get(prefix + "." + "attributesValue");
				attrIn.remove(prefix + "." + "attributesValue");

				String typePublic = null;		 
				// Update PID
				if(attrObjRef.containsKey("PID")){
					String ppid = (String) attrObjRef.get("PID");	
					log.println("physicalid="+ppid);
					attrObjRefOut.put("physicalid", ppid); // put at root !
				} else {
					log.println("mpConnectionAttributes does not contain PID");					 
				}

				if (attrObjRef.containsKey("physicalid")) { // remove from attribute map, reuse the existing one
					String ppid = (String) attrObjRef.get("physicalid");	
					attrObjRef.remove("physicalid");
					attrObjRefOut.put("physicalid", ppid); // put at root !
				}

				// Update type
				if(attrObjRef.containsKey("type")) {	 
					String anr = (String) attrObjRef.get("type");	
					log.println("type="+anr);
					attrObjRef.remove("type");
					attrObjRefOut.put("type", anr); // put at root !
				}

				Map<String, Object> attrs = new TreeMap(attrObjRef);

				attrObjRefOut.put("attributes",  attrs); // replace previous with sorted elements


				attrIn.put(prefix, attrObjRefOut);



				if (attrIn.containsKey(prefix + "." + "PID")) { // add at root for Title.PId and to.PID ...

					Object ojVpid = attrIn.get(prefix + "." + "PID");
					String type = (String) ((Map) attrIn.get("attributes")).get("type");
					if ("DELFmiMfgSubstituteCnx".equals(type)) {
						attrObjRefOut.put("physicalid", ojVpid);
					} else {
						List<String> listPIds = new ArrayList<String>() ;
						if (ojVpid instanceof java.util.List) {
							listPIds = (List<String>)ojVpid;
						}
						else if (ojVpid instanceof java.lang.String) {
							listPIds.add( ojVpid.toString() );
						} 
						attrObjRefOut.put("physicalid", listPIds);
					}

					attrIn.remove(prefix + "." + "PID");
				}
			}
		} 	
		catch (Exception e)
		{
			log.println("exception in AttributeUtilLWC.prepareAttributesForPublicResponse " + e.getLocalizedMessage());		
			log.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG );
		}
	 
	}

	/**
	 * This method is used for preparing the Attributes before being displayed to the public server
	 * Get eventually TO , FROM connection
	 */
	public static void prepareAttributesForPublicResponse(WebServiceContext context, LogContext log, Map<String, Object> attrOR) {

		log.println("Entering prepareAttributesForPublicResponse...");
		 
		try {

			if(attrOR.containsKey("attributes")) {		 

				Map<String, Object> attrObjRef = new HashMap<String, Object> ();

				attrObjRef = (Map<String, Object>) attrOR.get("attributes");
 				

				if(attrObjRef.containsKey("type")) {
					String theType = (String) attrObjRef.get("type");
					attrOR.put("type", theType);
					attrObjRef.remove("type");
				}
 

				if(attrObjRef.containsKey("physicalid")) {
					String ppid = (String) attrObjRef.get("physicalid");
					attrOR.put("physicalid", ppid);
					attrObjRef.remove("physicalid");
				}

				if(attrObjRef.containsKey("isInstanceOf")) {
					String ppid = (String) attrObjRef.get("isInstanceOf");
					attrOR.put("isInstanceOf", ppid);
					attrObjRef.remove("isInstanceOf");
				}

				if (attrObjRef.containsKey("isAggregatedBy")) {
					String ppid = (String) attrObjRef.get("isAggregatedBy");
					attrOR.put("isAggregatedBy", ppid);
					attrObjRef.remove("isAggregatedBy");
				} 				

				Map<String, Object> attrs = new TreeMap(attrObjRef);
				attrOR.put("attributes", attrs);
			}

			if( ! (attrOR.containsKey("to") && attrOR.containsKey("from")) ) {


				String typePublic = TypesUtil.mapInternToPublicConnection(context,  (String) attrOR.get("type"));
				log.println("typePublic="+typePublic);
				attrOR.put("type", typePublic);		 
			} 
			else {

				// from, to exists map connection type
				Map<String, Object> toItem = (Map<String, Object>) attrOR.get("to");
				Map<String, Object> fromItem = (Map<String, Object>) attrOR.get("from");

				String toPPRType = "";
				String fromPPRType = "";

				if (toItem.containsKey("attributes")) {
					Map<String, Object> toItemDetails = (Map<String, Object>) toItem.get("attributes");
					if (toItemDetails.containsKey("PPRTYPE")) {toPPRType = (String) toItemDetails.get("PPRTYPE");}
				}

				if (fromItem.containsKey("attributes")) {
					Map<String, Object> fromItemDetails = (Map<String, Object>) fromItem.get("attributes");
					if (fromItemDetails.containsKey("PPRTYPE")) { fromPPRType = (String) fromItemDetails.get("PPRTYPE");}
				}
				if(attrOR.containsKey("type")) {
					String myCNX = (String) attrOR.get("type");
					log.println("type    ="+myCNX);
					String typePublic = TypesUtil.mapInternToPublicConnection(context,  myCNX,    fromPPRType, toPPRType);
					log.println("typePublic="+typePublic);
					attrOR.put("type", typePublic);
				}
				else if(attrOR.containsKey("physicalid")) {

					// TODO: How towork with instances ?
					attrOR.put("type",TypesUtil.getENConnectionName(TypesUtil.getTypeFromPhysicalid((String) attrOR.get("physicalid"))));
				}

			}

		}
		catch (Exception e) {
			log.println("exception in prepareAttributesForPublicResponse "+ e.getStackTrace());	
			log.println(ExceptionUtil.getStackTrace(e), XLogger.Level.DEBUG );		
		}
		log.println("Leaving prepareAttributesForPublicResponse...");

	}

	public static void getFullOwner_bulk(WebServiceContext context, LogContext log, List<Map<String, Object>> attListToUpdate)  throws Exception {
		final StringList personSelects = new StringList();
		Context matrixContext = context.getContext();
		Iterator<Map<String,Object>> it =attListToUpdate.iterator();
		ArrayList<String> owners = new ArrayList<String>();
		HashMap<String,String> nameMap = new HashMap();
		String whereCondition ="";
		while(it.hasNext()) {
			Map<String,Object> args = it.next();
			Map attr = (Map)args.get("attributesValue");
			if (!owners.contains((String)attr.get("owner")))
				owners.add((String)attr.get("owner"));

		}
		for(int i=0; i<owners.size();i++)
		{
			whereCondition+= "name"+" == " + "\""+owners.get(i) +"\"";
			if (i != owners.size()-1)
				whereCondition +=" || ";
		}

		personSelects.add(DomainConstants.SELECT_NAME);
		personSelects.add(Person.SELECT_FIRST_NAME);
		personSelects.add(Person.SELECT_LAST_NAME);
		MapList personList = Person.findObjects(matrixContext, DomainConstants.TYPE_PERSON, "*", whereCondition, personSelects);
		for(int i=0; i<personList.size();i++)
		{
			final String fullName = ((Map)personList.get(i)).get("attribute[First Name]").toString() + " " + ((Map)personList.get(i)).get("attribute[Last Name]").toString() ;
			nameMap.put((String) ((Map)personList.get(i)).get(DomainConstants.SELECT_NAME),fullName);
		}
		it=attListToUpdate.iterator();
		while(it.hasNext()) {
			Map<String,Object> args = it.next();
			Map attr = (Map)args.get("attributesValue");
			attr.put("ds6w:responsible",(String)nameMap.get((String)attr.get("owner"))); 
		}
		
	}
	/**
	 * 
	 * @param context
	 * @param log
	 * @param physicalID
	 * @return
	 * @throws Exception
	 */
	public static Map getAttributes(WebServiceContext context,  LogContext log, String physicalID) throws Exception {		
		Map<String, Object> myMap = new HashMap<String, Object>();		
		log.println(">>> Entering ReferenceAuthUtilLWC.getAttributes", XLogger.Level.DEBUG );
		
		Oxid anOxid = NavBusUtil.getOxidFromPID(context, physicalID);
		String type = anOxid.getType();
		BaseKind baseKind = anOxid.getKind();
		log.println("Object kind:" + baseKind, XLogger.Level.DEBUG );
		log.println("Object PLM Type:" + type, XLogger.Level.DEBUG );

		Map<String, Object> attrsMap = new HashMap<String, Object>();
		Map<String, Object> retMap = new HashMap<String, Object>();
		INavBusObject navBusFrom=null;
		INavBusObject navBusTo=null;
		boolean isConnection = false;
		List<Object> rows = new ArrayList<Object>();
		
		

		if(baseKind == BaseKind.connection) { // INavBus: manage IEN and public connections
			isConnection = true;
 			INavBusConnection  iNavBusCnx = NavBusUtil.getNavBusConnectionFromOxid(context, anOxid);
			navBusFrom=iNavBusCnx.getFrom();
			navBusTo=iNavBusCnx.getTo();
			myMap = getAttributesByINavBus(context, iNavBusCnx, null); // relative reference done by getAttributesByINavBus

		} 
		else if(baseKind == BaseKind.businessobject) { 			
			INavBusObject iNavBusObject = NavBusUtil.getNavBusObjectFromOxid(context, anOxid);		
			myMap = getAttributesByINavBus(context, iNavBusObject, null); // relative reference 			
		} 
		
		if (myMap.containsKey("attributesValue")) {
			attrsMap = (Map<String, Object>) myMap.get("attributesValue");			
			attrsMap.remove("type");
			attrsMap.remove("physicalid");
			
			retMap.put("physicalid", physicalID);	
			
			retMap.put("type", type);
			
			if (attrsMap.containsKey("interface")) { // override type
				String anInterfaceName = (String) attrsMap.get("interface");
				attrsMap.remove("interface");
				replaceValueByUnitElement(context,log, attrsMap, anInterfaceName);
				type = anInterfaceName; 
				retMap.put("type", type);
			}

			retMap.put("attributes", new TreeMap(attrsMap));
			if (isConnection) {
				if (navBusFrom != null) {
					myMap = getAttributesByINavBus(context, navBusFrom, null);
					if (myMap != null && myMap.containsKey("attributesValue")) {
						retMap.put("from", (Map<String, Object>)myMap.get("attributesValue"));
					}
				}
				if (navBusTo != null) {
				    myMap = getAttributesByINavBus(context, navBusTo, null);
					if (myMap != null && myMap.containsKey("attributesValue")) {
						retMap.put("to", (Map<String, Object>)myMap.get("attributesValue"));
					}

				}
				
				// Instances (connections to product for cxttab)
				if(attrsMap.containsKey("isInstanceOf")) {
					String ppid = (String) attrsMap.get("isInstanceOf");
					retMap.put("isInstanceOf", ppid);
					attrsMap.remove("isInstanceOf");
				}

				if (attrsMap.containsKey("isAggregatedBy")) {
					String ppid = (String) attrsMap.get("isAggregatedBy");
					retMap.put("isAggregatedBy", ppid);
					attrsMap.remove("isAggregatedBy");
				}				
			}
		}
		rows.add(retMap);
		log.println(">>> Leaving ReferenceAuthUtil.getAttributes");		
		Map itemsMap = new HashMap();
		itemsMap.put("items",rows);
		return itemsMap;
	}
	
	/**
	 * 
	 * @param context
	 * @param log
	 * @param physicalIDs
	 * @return map containing attribute name for physicalIDs
	 * @throws Exception
	 */
	public static Map getAttributesBulk(WebServiceContext context,  LogContext log, List<String> physicalIDs) throws Exception {

		List<INavBus>  listOfNavBusObjects	= new ArrayList<INavBus>();	
		List<PositionMatrix>  listOfPositions	= new ArrayList<PositionMatrix>();
		List<Integer>  listOfLevels	= new ArrayList<Integer>();
		List<Map<String, Object>> rows = null;
		
		log.println("Entering ReferenceAuthUtilLWC.getAttributesBulk", XLogger.Level.DEBUG );

		Map<String, Object> myMap = new HashMap<String, Object>(); 


		// performance mode

		long startTimeReq = 0;
		long endTimeReq = 0;

		try	{

			startTimeReq = System.nanoTime();

			List<Oxid> listOfOxids = NavBusUtil.getListOfOxidsFromPIDs(context, physicalIDs);			


			List<BaseKind>  listOfNavBaseKinds = NavBusUtil.getListOfBaseKindsFromOxids( listOfOxids);

			for(int i=0; i < listOfNavBaseKinds.size(); i++) {

				if(listOfNavBaseKinds.get(i) == BaseKind.connection) { // todo: manage IEN connection also !

					INavBusConnection  iNavBusCnx = NavBusUtil.getNavBusConnectionFromOxid(context, listOfOxids.get(i)  );
					listOfNavBusObjects.add(iNavBusCnx);
					String type = NavBusUtil.getTypeFromNavBus( iNavBusCnx );
					if (type.contentEquals("VPMInstance")) {
					}
				} 
				else if(listOfNavBaseKinds.get(i) == BaseKind.businessobject) { 					
					INavBusObject iNavBusObject = NavBusUtil.getNavBusObjectFromOxid(context, listOfOxids.get(i));	
					listOfNavBusObjects.add(iNavBusObject);
				}		 
			}

			endTimeReq = System.nanoTime();
			log.logTimeReqdForOperation("AttributesUtilLWC.getAttributesByINavBus_bulk",startTimeReq, endTimeReq);

		}
		catch(Exception  e) {			
			log.println("exception in calling getListOfNavBusObjectsFromPIDs =" + e.getLocalizedMessage() , XLogger.Level.DEBUG );
			
			ExceptionUtil.ThrowWebApplicationException(null,  401,
					e.getLocalizedMessage());		
		}


		try	{

			startTimeReq = System.nanoTime();
			rows = getAttributesByINavBus_bulk(context, listOfNavBusObjects, null); // 
			endTimeReq = System.nanoTime();
			log.logTimeReqdForOperation("AttributesUtilLWC.getAttributesByINavBus_bulk",startTimeReq, endTimeReq);
			prepareAttributesForPublicResponseBulk( context,  log, rows, listOfPositions, listOfLevels);

		}
		catch(Exception  e) {					
			log.println("exception on preparing attributes", XLogger.Level.DEBUG );
			ExceptionUtil.ThrowWebApplicationException(null,  401, e.getLocalizedMessage());			
		}

		myMap.put("items",  rows);
		log.println("Leaving ReferenceAuthUtilLWC.getAttributesBulk", XLogger.Level.DEBUG );
		 
		return myMap;
	}

	
    /**
	 * Set attributes for List
	 * @param context
	 * @param log
	 * @param request
	 * @return  map containing String items
	 * @throws Exception
	 */
	public static HashMap setAttributesBulk(WebServiceContext context,  LogContext log, List<Object> request) throws Exception {
		log.println(">>> Entering AttributesUtilLWC.setAttributesBulk",XLogger.Level.DEBUG);	 
		HashMap responseStr = new HashMap();
		
		IAttributesAccess anIAttrAccessServices = BrowseServicesProvider.getAttributesAccessServices();  
		List<Object> listOfEnityToModify = new ArrayList<Object>();
		List<String> physicalIDs = new ArrayList();
		List<INavBus> listOfNavBusObjects = new ArrayList();
		
		context.getContext();

		for (int i=0; i < request.size(); i++ ) {

			Object aUPAProxy =  null;

			Map<String, Object> bulkObject = (Map) request.get(i);	 
			if (!bulkObject.containsKey("attributes") || !bulkObject.containsKey("physicalid")) {
				ExceptionUtil.ThrowWebApplicationException( context, 500,   "missing physicalid or attribute key");
			} else {
				physicalIDs.add((String)bulkObject.get("physicalid"));
			}
		} 
		
		
		final List<Oxid> currentOxids = NavBusUtil.getListOfOxidsFromPIDs(context, physicalIDs);
		final List<BaseKind> currentBaseKinds = NavBusUtil.getListOfBaseKindsFromOxids(currentOxids);
		
		Map <INavBus,  Hashtable<?, ?>> attMap = new HashMap <INavBus,  Hashtable<?, ?>>();
		
		for (int i=0; i < currentBaseKinds.size(); i++ ){
			Map<String, Object> bulkObject = (Map) request.get(i);
			final Map<String, Object> attributesMap = (Map)bulkObject.get("attributes"); 
			translateUnitsFromLabelToName(context, attributesMap);
			Hashtable<?,?> attrib = EntityAuthUtilLWC.getHashtableFromMap(context, attributesMap); 
			
			INavBus obj =null;
			if (currentBaseKinds.get(i) == BaseKind.connection){// connection
				obj = NavBusUtil.getNavBusConnectionFromOxid(context, currentOxids.get(i));
				listOfNavBusObjects.add(obj);
				attMap.put((INavBusConnection)obj, attrib);
			} else if (currentBaseKinds.get(i) == BaseKind.businessobject){ // businessobject
				obj = NavBusUtil.getNavBusObjectFromOxid(context, currentOxids.get(i));
				listOfNavBusObjects.add(obj);
				attMap.put((INavBusObject)obj, attrib);
			} 
		}
 
		anIAttrAccessServices.setNavBusPublicAttributes_bulk(context.getContext(), attMap);
		
		long startTimeReq = 0;
		long endTimeReq = 0;
		startTimeReq = System.nanoTime();
		List<Map<String, Object>> rows = AttributesUtilLWC.getAttributesByINavBus_bulk(context, listOfNavBusObjects, null);
		endTimeReq = System.nanoTime();
		log.logTimeReqdForOperation("AttributesUtilLWC.getAttributesByINavBus_bulk",startTimeReq, endTimeReq);
		prepareAttributesForPublicResponseBulk(context, log, rows);
		log.println("attributesBulk=" +rows , XLogger.Level.DEBUG );
		
		responseStr.put("items", rows);  
		
		return responseStr;
	}
    
    /**
	 * Temporary place holder replaced by actual attributes afterwards with bus value attributes
	 * @param context
	 * @param anINavBusObject
	 * @param prefix
	 * @return newAttrMap with placeholders
	 * @throws Exception
	 */
	static Map<String, Object> getPlaceholderForAttributesByINavBus(WebServiceContext context, final INavBus anINavBusObject, final String prefix) throws Exception{


		Map<String, Object> newAttrMap = new HashMap<> ();

		Map<String, Object> dummyAttrmap = new HashMap<> (); // replace
		dummyAttrmap.put("$NAVBUS$", anINavBusObject);

		newAttrMap.put(getAttributesValueKey (context, prefix), dummyAttrmap);

		return newAttrMap;
	}

	static void replacePlaceholdersWithAttributes(WebServiceContext context, List<Object> myMaps) throws Exception {		
		Map<String, INavBus> navBusRef = new HashMap<> ();
		recursiveExtractNavBusFromPlaceholders(myMaps, navBusRef);
		 

		List<INavBus> definingNavBusObject = new ArrayList<>(navBusRef.size());
		definingNavBusObject.addAll(navBusRef.values());
		List<Map<String, Object>> attributesValueByNavBus = getAttributesByINavBus_bulk(context, definingNavBusObject, null);

		Map<String, Map<String, Object>> attributesValueByNavBusMap = new HashMap<> ();
		for (Map<String, Object> anTitle : attributesValueByNavBus) {
			 
			Map<String, Object> attrMap = (Map<String, Object>) anTitle.get(
					(context.getCustomData(("publicRESTservice")) == null)? "attributesValue" : "attributes"); 

			final String navPID =(String) attrMap.get("PID") ;
			attributesValueByNavBusMap.put(navPID, attrMap);			 
		}
		
		
		recursiveReplacePlaceholdersWithAttributes(myMaps, attributesValueByNavBusMap );
		return;
	}

	/**
	 * recursive search of placeholders in myMaps
	 * @param myMaps
	 * @param navBusRef PID --> INavBus
	 */
	private static void recursiveExtractNavBusFromPlaceholders(Object myMaps, Map<String, INavBus> navBusRef) {		 
	 
		if (myMaps instanceof List) {
			List<?> currentMap = (List<Object>) myMaps;			 
			for (Object elem : currentMap)	{
				recursiveExtractNavBusFromPlaceholders(elem, navBusRef);			
			}
		} else  if (myMaps instanceof Map) { // check only placholders
  
			INavBus navBus = (INavBus) ((Map) myMaps).get("$NAVBUS$");						
			if (null != navBus)
				navBusRef.put(NavBusUtil.getPIDFromNavBus(navBus), navBus);
			else {  
				Map<String, Object> anMap = (Map<String, Object>) myMaps;
				for (Object elem : anMap.values()) {				
					recursiveExtractNavBusFromPlaceholders(elem, navBusRef);				 
				}
			}
		}
		 
	}

	private static void recursiveReplacePlaceholdersWithAttributes(Object myMaps, Map<String, Map<String, Object>> attributesMapByNavBus) {		 
		 
		if (myMaps instanceof List) {
			List<?> currentMap = (List<Object>) myMaps;			 
			for (Object elem : currentMap)	{
				recursiveReplacePlaceholdersWithAttributes(elem, attributesMapByNavBus);			
			}
		} else  if (myMaps instanceof Map) { // check only placholders
			 
			INavBus navBus = (INavBus) ((Map) myMaps).get("$NAVBUS$");
			if (null != navBus) {
				((Map) myMaps).remove("$NAVBUS$");
				final String pid = NavBusUtil.getPIDFromNavBus(navBus);
				((Map) myMaps).putAll(attributesMapByNavBus.get(pid));
			}
			else {  
				Map<String, Object> anMap = (Map<String, Object>) myMaps;
				for (Object elem : anMap.values()) {				
					recursiveReplacePlaceholdersWithAttributes(elem, attributesMapByNavBus);				 
				}
			}
		}
		 
	}

	/**
	 * Attributes of the object a link points to (the last element of its first pointed path),
	 * under the prefix key (e.g. "from"); empty when the link points to nothing.
	 */
	public static Map<String, Object> getConnectionAttributesFromLinkRelINfo(WebServiceContext context, com.lanvebex.platform.model.services.links.LinkRelationInformation linkRelInfo, String prefix) throws Exception {
		List<List<INavBus>> pointedObjects = linkRelInfo.getPointedObjects();
		if (pointedObjects == null || pointedObjects.isEmpty() || pointedObjects.get(0).isEmpty())
			return new HashMap<String, Object>();
		List<INavBus> path = pointedObjects.get(0);
		return getAttributesByINavBus(context, path.get(path.size() - 1), prefix);
	}
}
