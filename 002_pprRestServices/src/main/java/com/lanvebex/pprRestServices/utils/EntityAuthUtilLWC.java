/*
 * Converts REST attribute maps into dictionary-typed values, writes them onto PLM objects, and
 * deletes objects singly, in bulk or together with their child instances. Updates flow from
 * multiUpdate and multiMassUpdate through multiUpdateInternal or multiUpdateInternalBulked into
 * updateEntity. updateEntity checks write permission and frozen criteria, renames keys, converts
 * Date and Double values, and lets the protected-attribute, implement-link and rich-text writers
 * consume their keys before one generic attribute write. The methods returning a Response commit
 * through AuthenticateUtilLWC only on a normal path, before building the JSON body, and close the
 * session in a finally block, so errors come back as responses. Number parsing shares spacePattern
 * for locale grouping spaces, and organisation titles are cached in the context's
 * organisation-to-title map across calls.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.attributesmngt.ENOAttributesResourcesServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;
import com.matrixone.apps.factory.ConfigFilterablesFactory;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger.Level;

public class EntityAuthUtilLWC {
    
    /**
     * Select expression for the Title attribute. The organisation query both requests it in its
     * select list and reads it back with getSelectData, so both uses must stay the same string.
     */
    private static final String attrTitleSel = "attribute[Title]";
    /**
     * Log prefixes for getAttrInfoWithFullNames, one for each way the organisation value is
     * resolved: from the database, not found, from the context cache, and the raw input value.
     */
    private static final String orgaIs = "getAttrInfoWithFullNames, orgTitle is: ",
                                orgaIsNULL = "getAttrInfoWithFullNames, orgTitle is null",
                                orgaIsFromMap = "getAttrInfoWithFullNames, orgTitle is from Map: ",
                                orgaInitialValue = "getAttrInfoWithFullNames, organisation initial value: ";

    /**
     * @purpose to get a Hashtable corresponding to a given Map.
     * @throws MatrixException 
     */
    public static Hashtable<IPLMDictionaryPublicAttributeItf, Object> getHashtableFromMap(WebServiceContext context, Map<String, Object> inputMap) throws MatrixException {
        // Resolves each key of inputMap, written as "Entity.attribute", to a dictionary attribute
        // object and converts its value to the form the attribute primitive expects. Keys whose
        // entity or attribute cannot be resolved add nothing to the result and raise no error.
        // Example: key "Itf.V_x" first looks for a class named "Itf", then for an interface of
        // that name, and reads attribute "V_x" from whichever is found.
        Hashtable<IPLMDictionaryPublicAttributeItf, Object> attrTable = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();
        IPLMDictionaryPublicItf iPLMDictionaryPublicItf = (new IPLMDictionaryPublicFactory()).getDictionary();
        Context ctx = context.getContext();
        LogContext logCtx = context.getLogContext();
        logCtx.println("Entering EntityAuthUtilLWC.getHashtableFromMap",Level.DEBUG);

        try {
            Iterator<Map.Entry<String, Object>> entries_it = inputMap.entrySet().iterator();

            while (entries_it.hasNext()) {
                Map.Entry<String,Object> entry = (Map.Entry)entries_it.next();
                IPLMDictionaryPublicAttributeItf attr = null;
                // The key is split on every literal dot and only parts 0 and 1 are used, so
                // "A.b.c" reads attribute "b". A key with no dot yields one part; reading part 1
                // then throws once an entity resolves, and the catch block below reports it as a
                // 500.
                String[] entityAndAttrName = entry.getKey().split("\\.");
               IPLMDictionaryPublicClassItf classObject = iPLMDictionaryPublicItf.getClass(ctx, entityAndAttrName[0]);
                IPLMDictionaryPublicRelationClassItf relationClass  = null;
                IPLMDictionaryPublicInterfaceItf interfaceItf  = null;
                // For entity "PLMInstance" the attribute is first sought on the relation class
                // DELFmiFunctionIdentifiedInstance. If a class named "PLMInstance" also exists,
                // the class lookup at the next step replaces that result, even with null when the
                // class lacks the attribute.
                if(entityAndAttrName[0].equals("PLMInstance"))
                {
                	relationClass = iPLMDictionaryPublicItf.getRelationClass(ctx, "DELFmiFunctionIdentifiedInstance");
                	if(relationClass == null)
                		logCtx.println("no relation found for DELFmiFunctionIdentifiedInstance");
                	else
                	{
                		logCtx.println("relation found for DELFmiFunctionIdentifiedInstance");
                		attr = relationClass.getAttribute(ctx, entityAndAttrName[1]);
                	}
                }

                // A class of the given name wins over an interface of the same name. The interface
                // dictionary is queried only when no class is found, and the assignment inside the
                // condition keeps its result in interfaceItf.
                if (null != classObject) {
                    attr = classObject.getAttribute(ctx, entityAndAttrName[1]);

                } else if (null != (interfaceItf = iPLMDictionaryPublicItf.getInterface(context.getContext(), entityAndAttrName[0]))) {
                    attr = interfaceItf.getAttribute(ctx, entityAndAttrName[1]);
                }

                if (null != attr) {
                    Object value = entry.getValue();
                    // List values take one of two shapes. Multi-valued attributes and any
                    // non-String primitive get a String[] with one slot per list element. A
                    // single-valued String attribute gets the elements joined with no separator,
                    // so ["ab","cd"] becomes "abcd".
                    if (value instanceof List) {
                        if (attr.isMultiValuated(ctx) || !attr.getPrimitive(ctx).equals("String")) {
                            List<Object> lis = (List) value;
                            String[] valArray = new String[lis.size()];
                            int i = 0;

                            for (Iterator valIterator = lis.iterator(); valIterator.hasNext();) {
                                Object val = valIterator.next();
                                // Null elements are skipped, which leaves null slots at the end
                                // of the array.
                                if (val instanceof String) {
                                    // String elements of a Date attribute pass through
                                    // getAttributeDateValue, which reformats only numeric strings
                                    // (epoch seconds) and leaves any other text as sent. String
                                    // elements of a Double attribute also take this branch and are
                                    // stored without unit conversion.
                                    if (attr.getPrimitive(ctx).equals("Date")) {
                                        val = getAttributeDateValue(context, attr, val);
                                    }
                                    valArray[i++] = val.toString();
                                } else if (attr.getPrimitive(ctx).equals("Double")) {
                                    if ((String) context.getCustomData("publicRESTservice") == null) {
                                        val = getAttributeMKSValue(context, attr, val);
                                    }
                                    valArray[i++] = val.toString();
                                } else if (val != null) {
                                    if (attr.getPrimitive(ctx).equals("Date")) {
                                        val = getAttributeDateValue(context, attr, val);
                                    }
                                    valArray[i++] = val.toString();
                                }
                            }

                            value = valArray;
                        } else {
                            List<String> list = (List) value;
                            StringBuilder attributeValueBuilder = new StringBuilder();
                            Iterator valueIterator = list.iterator();
            
                            while (valueIterator.hasNext()) {
                                String attributeValue = (String) valueIterator.next();
                                attributeValueBuilder.append(attributeValue);
                            }
            
                            value = attributeValueBuilder.toString();
                        }
                    } else if (attr.getPrimitive(ctx).equals("Date")) {
                        // Scalar values: a Date primitive is reformatted when numeric, a Double
                        // primitive is converted to MKS under the same "publicRESTservice"
                        // condition as list elements, and every other primitive keeps its value
                        // unchanged.
                        value = getAttributeDateValue(context, attr, value);
                    } else if (attr.getPrimitive(ctx).equals("Double") && ((String) context.getCustomData("publicRESTservice") == null)) {
                        value = getAttributeMKSValue(context, attr, value);
                    }

                    // Hashtable accepts no null keys or values, so a null value throws, either
                    // here or earlier in a toString call. The catch below turns that into a 500
                    // like any other failure.
                    attrTable.put(attr, value);
                }
            }
        } catch (Exception e) {
            // Every exception from resolution or conversion is logged with the input map and
            // passed to ThrowWebApplicationException with status 500 and the exception text. This
            // includes the WebApplicationException thrown by the date and number parsers.
            logCtx.println("Issue while getting hashtable from input map" + inputMap.toString(), Level.INFO);
            logCtx.println("Exception: " + e.fillInStackTrace(), Level.DEBUG);
            ExceptionUtil.printException(e, logCtx, "===> Exception Stack Traces:");
            ExceptionUtil.ThrowWebApplicationException(context, 500, e.toString());
        }
        logCtx.println("Leaving EntityAuthUtilLWC.getHashtableFromMap",Level.DEBUG);
        return attrTable;
    }

    
    /**
     * Treats the text as epoch seconds only when it is a plain decimal or scientific number.
     * "86400", "-3.5" and "1.5e3" are reformatted. "" and any text with slashes, colons or letters
     * other than an exponent are returned unchanged.
     */
    private static String parseDateValue(WebServiceContext context, String attributeVal) throws WebApplicationException, Exception {
        if (attributeVal.matches("^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$")) {
            attributeVal = parseToDateFormat(context, attributeVal);
        }

        return attributeVal;
    }

    /**
     * A multi-valued attribute given a String[] has each element parsed separately and gets a new
     * array back. Every other combination, such as a single String, or a multi-valued attribute
     * given one value, is handled as one string through toString.
     */
    public static Object getAttributeDateValue(WebServiceContext context, IPLMDictionaryPublicAttributeItf attr, Object value) throws WebApplicationException, Exception {
        Object result ;
        if (attr.isMultiValuated(context.getContext()) && value instanceof String[]) {
            List<String> attributeValueList = new ArrayList();
            String[] valueArray = (String[])value;
            int length = valueArray.length;
    
            for(int index = 0; index < length; ++index) {
                String attributeValue = valueArray[index];
                attributeValueList.add(parseDateValue(context, attributeValue));
            }
    
            String[] parsedList = new String[attributeValueList.size()];
            attributeValueList.toArray(parsedList);
            result = parsedList;
        } else {
            result = parseDateValue(context, value.toString());
        }

        return result;
    }

    /**
     * Converts Double values to MKS. A multi-valued attribute given a String[] has each element
     * handled as locale-formatted text. A scalar Number is passed as its toString text with locale
     * parsing off, since Double and Integer toString already use a dot. Any other scalar is
     * treated as locale-formatted text.
     */
    public static Object getAttributeMKSValue(WebServiceContext context, IPLMDictionaryPublicAttributeItf attr, Object value) throws Exception {
        Object result;

        if (attr.isMultiValuated(context.getContext()) && value instanceof String[]) {
            String[] val = (String[])value;
            
            for(int i = 0; i < val.length; ++i) {
                // The caller's array is overwritten slot by slot and the same array object is
                // returned, so the input array no longer holds the original text afterwards.
                val[i] = convertAttributeValueToMKS(context, attr, val[i], true);
            }

            result = val;
        } else {
            result = convertAttributeValueToMKS(context, attr, value.toString(), !(value instanceof Number));
        }

        return result;
    }

    /**
     * Unit conversion happens only when all three conditions hold: the text looks like a plain
     * number, the attribute has a preferred unit, and no range is defined. Otherwise the text is
     * only locale-parsed when isLocaleText is set, or returned as is.
     */
    private static String convertAttributeValueToMKS(WebServiceContext context, IPLMDictionaryPublicAttributeItf attr, String value, boolean isLocaleText) throws Exception {
        Context ctx = context.getContext();
        LogContext logCtx = context.getLogContext();
        boolean isRange = attr.hasRangeDefined(ctx);         
        String preferredUnit = AttributesUtilLWC.getUnitName(context, attr);         
        // The pattern allows an optional minus, digits and at most one dot. So "12.5" qualifies
        // but "1,5", "1 234" and "1e3" do not; such locale text skips unit conversion and only
        // goes through parseLocaleNumber.
        boolean isNumber = Pattern.matches("-?[0-9]*[\\.]?[0-9]*",value);

        logCtx.println("isRange: " + isRange,Level.DEBUG);
        logCtx.println("PreferredUnit: " + preferredUnit,Level.DEBUG);

        if (isNumber && preferredUnit != null && !preferredUnit.isEmpty() && !isRange) {
            // The text is locale-parsed first when needed. The preferred unit from the dictionary
            // then converts the double, and Double.toString produces the stored text. Very small
            // or very large results come out in scientific form, for example 1.0E-4.
            double dval = KweInterfacesServices.getKweDictionary().findUnit(ctx, preferredUnit).convert(Double.parseDouble(isLocaleText ? parseLocaleNumber(context, value) : value));
            value = (new Double(dval)).toString();
        } else {
            logCtx.println("Simple parseLocaleNumber in convertAttributeValueToMKS",Level.DEBUG);
            // parseLocaleNumber already returns a String, so toString here only passes it on. With
            // isLocaleText false the original text is kept.
            value = isLocaleText ? EntityAuthUtilLWC.parseLocaleNumber(context, value).toString() : value;
        }
        logCtx.println("convertAttributeValueToMKS: " + value, Level.DEBUG);

        return value;
    }


    /**
     * Parses a locale formatted numerical string and converts it to MKS with the given unit.
     *
     * @param context WebServiceContext
     * @param numString  value as string
     * @param iUnit  as Unit name
     * @return double as string value
     */
    public static String convertNumericalStringToMKS(WebServiceContext context, String numString, String iUnit)
    {
        // Unlike parseLocaleNumber, this always parses with the session locale, with no
        // "publicRESTservice" condition. Example: with a German locale "1.234,5" parses to 1234.5.
        // With a known unit the result is then converted by that unit. Without a unit, or when the
        // unit is not found, the parsed text "1234.5" is returned.
        Context ctx = context.getContext();
        Locale lc = ctx.getLocale();
        NumberFormat format;
        String nsStrToParse = numString;
        LogContext logCtx = context.getLogContext();
        logCtx.println("EntityAuthUtilLWC.convertNumStringToMKS BEGIN: |" + nsStrToParse + "|" , Level.DEBUG);
        logCtx.println("Locale in parseLocaleNumber is: " + lc , Level.DEBUG);
        logCtx.printCharCodeOnDebug("Number char code sequence", nsStrToParse);
        // NumberFormat.parse reads from the start of the string and stops at the first character
        // it cannot use, so "12abc" yields 12 rather than an error. Only text with no leading
        // number raises ParseException.
        format = NumberFormat.getInstance(lc);

        //Remove space chars for similar treatment as nls
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(lc);
        // Spaces are stripped only when the locale groups digits with a [narrow] no-break space, to match
        // the handling in parseLocaleNumber.
        if(sym.getGroupingSeparator()=='\u00A0' || sym.getGroupingSeparator()=='\u202F')
        {
            // For French-style locales, "1 234,5" becomes "1234,5" and parses as 1234.5. Plain
            // spaces are removed too, so an ordinary space typed in place of the no-break grouping
            // space is accepted.
            Matcher matcher=spacePattern.matcher(numString);
            nsStrToParse=matcher.replaceAll("");
            logCtx.println("Removed space & [narrow]no-break space, in case grouping separator is no-break space: |"+nsStrToParse+"|", Level.DEBUG);
        }

        String parsedNumber = "1";
        try
        {
            logCtx.println("String in convertNumStringToMKS is: |" + nsStrToParse + "|" , Level.DEBUG);
            // parse returns a Long when the value is integral and a Double otherwise. So "12"
            // gives "12" and "12,5" gives "12.5"; both forms are valid input to Double.parseDouble
            // below.
            parsedNumber = format.parse(nsStrToParse).toString();
            logCtx.println("parsedNumber in convertNumStringToMKS is: |" + parsedNumber + "|" , Level.DEBUG);
        }
        catch(ParseException e)
        {
            // An unparseable number is rejected.
            parsedNumber = "1";
            ExceptionUtil.printException(e, logCtx, "Number parse Exception");
            // The client sees a 500 carrying the original text of numString, before any spaces
            // were stripped.
            ExceptionUtil.ThrowWebApplicationException(context, 500, "Invalid number value \"" + numString + "\"");
        }
        logCtx.println("double string is: |" + parsedNumber + "|" , Level.DEBUG);

          String newValue = parsedNumber;
                if (null != iUnit && !iUnit.isEmpty())
                {
                    logCtx.println("iUnit is: |" + iUnit + "|" , Level.DEBUG);
                    // A unit name the dictionary does not know leaves the parsed number
                    // unconverted. A known unit converts it, and String.valueOf gives the double's
                    // text, such as "1234.5".
                    IKweUnit kweunit = KweInterfacesServices.getKweDictionary().findUnit(ctx, iUnit);

                    if (kweunit != null)
                    {
                        newValue = String.valueOf(kweunit.convert(Double.parseDouble(parsedNumber)));
                    }
                }
                else
                {
                    logCtx.println("iUnit is either null or empty !!!!" , Level.DEBUG);
                }
                
        logCtx.println("EntityAuthUtilLWC.convertNumStringToMKS END: |" + newValue + "|" , Level.DEBUG);
        return newValue;
      }

    

    /**
     * Returns the NLS name of a unit.
     *
     * @param context WebServiceContext
     * @param iUnit  as Unit name
     * @return NLS name fo rthe Unit
     */
    public static String getUnitNLSName(WebServiceContext context, String iUnit)
    {
        // Returns null for a null or empty unit name without consulting the dictionary. Otherwise
        // the unit is looked up and its NLS name returned.
        String unitNLSName = null;

        if (null != iUnit && !iUnit.isEmpty())
        {
            Context ctx = context.getContext();

            LogContext logCtx = context.getLogContext();
            logCtx.println("iUnit is: |" + iUnit + "|" , Level.DEBUG);
            IKweUnit kweunit = KweInterfacesServices.getKweDictionary().findUnit(ctx, iUnit);

            unitNLSName = kweunit.getNLSName(ctx);
            logCtx.println("Corresponding NLS name is: |" + unitNLSName + "|" , Level.DEBUG);
        }
        return unitNLSName;
    }


    /**
     * @purpose to get Attributes From An Attribute MAp.
     * Results can be searched with keys, being the full name of the attributes.
     * The organization attribute value is replaced by the organization title when it can be found.
     * @param context
     * @param inputAttrMap is a Mapping of attributes objects and its values
     * @param fullNameAttrMap a mapping of the FullName of an attribute to its value
     * @param attrInfoMap is a Mapping of attributes Full Name to the attributes
     * @throws MatrixException 
     */
    public static void getAttrInfoWithFullNames(WebServiceContext context, Map<IPLMDictionaryPublicAttributeItf, Object> inputAttrMap, 
    											Map<String, Object> fullNameAttrMap, Map<String, IPLMDictionaryPublicAttributeItf> attrInfoMap) throws MatrixException {
        // Both output maps are filled under the attribute's full name: for each input entry,
        // fullNameAttrMap gets the value and attrInfoMap the attribute object. Organisation titles
        // found in the database are stored in the context's organisation-to-title map and reused
        // by later calls on the same context. A name with no title found is not stored and is
        // queried again next time.
        Context ctx = context.getContext();
    	Map<String, String> organisationToTitleMap = context.getOrganisationToTitleMap();
    	
        for (Map.Entry<IPLMDictionaryPublicAttributeItf, Object> entry : inputAttrMap.entrySet()) {
            IPLMDictionaryPublicAttributeItf attr = entry.getKey();
            String valueAttrName = attr.getFullName(ctx);
            // Every value is cast to String, whatever the attribute, so a non-String value throws
            // ClassCastException before the organisation check.
            String orgaAttr = (String) entry.getValue();
            // Only the attribute whose full name is exactly "organization" is rewritten to a
            // title. All others are copied unchanged in the final else.
            if (valueAttrName.equals("organization")) {
            	LogContext logCtx = context.getLogContext();
            	String orgTitle = organisationToTitleMap.get(orgaAttr);
            	logCtx.println(orgaInitialValue + orgaAttr,Level.DEBUG);
            	if (orgTitle == null) {
            		QueryIterator orgaTitleQueryIterator = null;
            		final String orgaType = "Organization";
            		StringList slSelect = new StringList(attrTitleSel);
            		// Vaults are searched in the order DicoUtil returns them. The first vault that
            		// yields a Title ends the loop at the break below.
            		List<String> vaultsList = DicoUtil.getVaultsForSearch(context, orgaType);
            		logCtx.println("Database query for " + orgaType + " named " + orgaAttr + " in vaults " + vaultsList, Level.DEBUG);
            		for (String vault : vaultsList) {
            			try {
            				// The query matches type "Organization", the exact organisation name
            				// and revision "-", and selects only the Title attribute.
            				Query query = new Query();
            				query.setVaultPattern(vault);
            				query.setBusinessObjectType(orgaType);
            				query.setBusinessObjectName(orgaAttr);
            				query.setBusinessObjectRevision("-");
            				orgaTitleQueryIterator = query.getIterator(ctx, slSelect, (short) 1);
            				if (orgaTitleQueryIterator.hasNext()) {
            					BusinessObjectWithSelect obj = (BusinessObjectWithSelect) orgaTitleQueryIterator.next();
            					// The Title is cached at once, before the break, so a later entry
            					// with the same organisation name is answered from the map.
            					orgTitle = (String) obj.getSelectData(attrTitleSel);
            					organisationToTitleMap.put(orgaAttr, orgTitle);
            				}
            			} catch (Exception e) {
    						// A failing vault query is logged and the loop goes on to the next
    						// vault. The iterator is closed in finally whether or not a row was
    						// read.
    						ExceptionUtil.printException(e, logCtx, "Database query for " + orgaType + " named " + orgaAttr + " in vault " + vault + " failed:");
            			} finally {
            				if (null != orgaTitleQueryIterator) {
            					orgaTitleQueryIterator.close();
            				}
            			}
            			if (orgTitle != null ) {
            				break;
            			}
        			}
    			    // When no vault gives a title, the raw organisation name is kept as the value.
    			    if (orgTitle != null) {
    				    logCtx.println(orgaIs + orgTitle,Level.DEBUG);
    				    fullNameAttrMap.put(valueAttrName, orgTitle);
    				    attrInfoMap.put(valueAttrName, entry.getKey());
    					}
			    else {
				    logCtx.println(orgaIsNULL,Level.DEBUG);
				    fullNameAttrMap.put(valueAttrName, orgaAttr);
				    attrInfoMap.put(valueAttrName, entry.getKey());
			    }
            	} else {
            		logCtx.println(orgaIsFromMap + orgTitle,Level.DEBUG);
            		fullNameAttrMap.put(valueAttrName, orgTitle);
            		attrInfoMap.put(valueAttrName, entry.getKey());
            	}
            } else {
            	fullNameAttrMap.put(valueAttrName, orgaAttr);
            	attrInfoMap.put(valueAttrName, entry.getKey());
            }
        }
    }
    
    /**
     * The checkIfWritable is a wrapper for ReferenceAuthUtilLWC.checkIfWritable().
     * For a business object the pid itself is checked, for a connection
     * the object at its "from" end is checked.
     * 
     * @param context , pid
     * @return boolean
     * @throws Exception
     */
	public static boolean checkIfWritable(WebServiceContext context, String pid) throws Exception {
		// Any kind other than business object or connection leaves writable false.
		boolean writable = false;
		BaseKind kind = NavBusUtil.getKindFromPID(context, pid);
		if (kind == BaseKind.businessobject) {
			writable = ReferenceAuthUtilLWC.checkIfWritable(context, pid);
		} else if (kind == BaseKind.connection) {
			String entrypID = NavBusUtil.getPIDFromNavBus(NavBusUtil.getNavBusConnectionFromPID(context, pid).getFrom());
			writable = ReferenceAuthUtilLWC.checkIfWritable(context, entrypID);
		}
		return writable;
	}
	/**
	 * 
	 * method checkIfObjectHasFrozenCriteria.
	 * @param _ctx WebServiceContext.
	 * @param _pid java.lang.String.
	 * @return boolean.
	 * @throws Exception
	 */
	public static boolean checkIfObjectHasFrozenCriteria(WebServiceContext _ctx, String _pid) throws Exception {
		// Only a PID that NavBusUtil accepts as a valid connection is examined; business-object
		// and invalid PIDs return false. The connection is wrapped in a one-element list for the
		// filterables factory, and an empty filterable list also gives false. Errors are logged
		// and rethrown unchanged.
		Boolean hasFrozenCriteria = false;
		Context ctx = _ctx.getContext();
		try {
			if(NavBusUtil.isValidPID(_ctx, _pid, BaseKind.connection)) {
				List listOfConnections = new ArrayList<>();
				listOfConnections.add(NavBusUtil.getNavBusConnectionFromPID(_ctx, _pid));
				IConfigNavListOfFilterables listOfFilterables = ConfigFilterablesFactory.getConfigFilterablesFactory(ctx).createListOfFilterables(ctx, listOfConnections);
				if(!listOfFilterables.isEmpty())
					hasFrozenCriteria = listOfFilterables.hasAnyFrozenCriteriaPresenceInEffectivities(ctx);
			}
		} catch(Exception e) {
			ExceptionUtil.printException(e, _ctx.getLogContext());
			throw e;
		}
		return hasFrozenCriteria;
	}

	
    /**
     * Rekeys request attributes into the names used when writing. A key "Itf.V_x" whose interface
     * "Itf" is found in package P becomes "Ext(P/Itf).Itf.V_x" by default, or "Ext(P/Itf).V_x"
     * when the request parameter useAttrFullName is "false". If the interface is not found, the
     * key stays "Itf.V_x", or becomes "V_x" in short mode. Keys with no dot, or with a dot in
     * first position, are kept as they are.
     */
    public static Hashtable<String, Object> getHashtableFromJsonObject(WebServiceContext context, Map<String, Object> jsonObject)
            throws MatrixException {
        Hashtable<String, Object> attrTable = new Hashtable<String, Object>();
        IPLMDictionaryPublicItf iPLMDictionaryPublicItf = (new IPLMDictionaryPublicFactory()).getDictionary();
        boolean useAttrFullName = false;
        String strUseAttrFullName = RestClientHelper.getParameterFromRequestWithSessionValidityCheck("useAttrFullName", context.getHttpRequest()).orElse(null);
        if(strUseAttrFullName != null && strUseAttrFullName.equalsIgnoreCase("false")) {
        	useAttrFullName = false;
        } else { //param is absent or not "false"
        	useAttrFullName = true;
        }
		for (Iterator<String> iterator = jsonObject.keySet().iterator(); iterator.hasNext();) {
			String attrName = iterator.next();
			Object attrObj = jsonObject.get(attrName);
			StringBuffer msgBuf = new StringBuffer(attrName);
			msgBuf.append("=");
			msgBuf.append(attrObj);
			// Each attribute and its value is logged at the default level.
			context.getLogContext().println(msgBuf.toString());
			String newAttrName = attrName;
			int intDot = attrName.indexOf('.');
			if (intDot > 0) {
				String interfaceName = attrName.substring(0, intDot);
				if( !useAttrFullName )
					newAttrName = attrName.substring(intDot+1);
				IPLMDictionaryPublicInterfaceItf interfaceItf = iPLMDictionaryPublicItf.getInterface(context.getContext(), interfaceName);
				if( interfaceItf != null )
					newAttrName = "Ext(" + interfaceItf.getPackageName(context.getContext())+ "/" + interfaceName + ")." + newAttrName;
			}
			// Only ArrayList values become String[]. Each element goes through String.valueOf, so
			// a null element becomes "null", and an empty list becomes an empty array. Any other
			// value is stored unchanged, and a null value would make Hashtable.put throw
			// NullPointerException.
			if(attrObj instanceof ArrayList<?>) {
				ArrayList<?> attrList = (ArrayList<?>) attrObj;
				if(attrList.size()>0) {
					String[] valArray = new String[attrList.size()];
					for (int i=0; i<attrList.size(); i++) {
						valArray[i] = String.valueOf(attrList.get(i));
					}
					attrTable.put(newAttrName, valArray);
				} else {
					attrTable.put(newAttrName, new String[] {});
				}
			} else attrTable.put(newAttrName, attrObj);
		}
        return attrTable;
    }
    
	/**
	 * Writes the requested values onto one object inside the current transaction and returns true
	 * once the write path completes; it never commits, which is left to the callers. The steps run
	 * in order: write check, key renaming, optional propagation, class lookup, frozen-criteria
	 * check, extension handling and per-attribute conversion. The specialised writers follow, then
	 * the generic attribute write.
	 */
	public static boolean updateEntity(WebServiceContext context, String pid, Map<String, Object> mapAttrValues) throws Exception {
		boolean isUpdated = false;

		LogContext logCtx = context.getLogContext();
		if (checkIfWritable(context,pid)) {
		    try {
			Hashtable<String, Object> attrTable = getHashtableFromJsonObject(context, mapAttrValues);
			 Map<String, Object> newAttrToUpdate = new HashMap<String, Object>();
			Context ctx = context.getContext();
			boolean useAttrFullName = false;
			// The flag is read the same way as in getHashtableFromJsonObject. The two must agree,
			// or the keys built in the loop below would not match the keys in attrTable.
			String strUseAttrFullName = RestClientHelper.getParameterFromRequestWithSessionValidityCheck(
					"useAttrFullName", context.getHttpRequest()).orElse(null);
			if (strUseAttrFullName != null && strUseAttrFullName.equalsIgnoreCase("false")) {
				useAttrFullName = false;
			} else {
				useAttrFullName = true;
			}
			// With the attribute business logic active, BLPropagationUtil may rewrite attrTable
			// before any conversion, so the conversions below also apply to what propagation
			// returns.
			if(ENOAttributesResourcesServices.activeBL(ctx)) {
			   BLPropagationUtil newBLAttrTable = new BLPropagationUtil(context, pid);
			   attrTable = newBLAttrTable.CallPropagationBL(attrTable);
			  }
			// create instance of attribute access from browse services
			IAttributesAccess attAccess = BrowseServicesProvider.getAttributesAccessServices();
			IPLMDictionaryPublicItf iPLMDictionaryPublicItf = (new IPLMDictionaryPublicFactory()).getDictionary();
			Oxid oxid = NavBusUtil.getOxidFromPID(context, pid);
			IPLMDictionaryPublicEntityItf entityItf = DicoUtil.getClass(context, oxid);
			INavBus navBus = NavBusUtil.getNavBusFromPID(context, pid);

			// A PID whose class the dictionary cannot resolve is refused with a 500 before
			// anything is written.
			if (entityItf == null) {
				logCtx.println("Update entity failed: Object class not found for PID:" + pid);
				ExceptionUtil.ThrowWebApplicationException(context, 500, "MFNMGA.multiUpdateInternalException");
			}

			// The frozen-criteria check applies only to connections, so business objects pass it.
			// A connection with frozen criteria in its effectivities is refused before any write.
			if (checkIfObjectHasFrozenCriteria(context, oxid.getPhysicalid())) {
				ExceptionUtil.ThrowWebApplicationException(context,
						"updateEntityForzenConfigModelVersionException");
			}
			// The extending interfaces are read before manageExtensions runs, so the attribute
			// list below is built from the interfaces present at this point.
			List<IPLMDictionaryPublicInterfaceItf> interfaceItfList = entityItf.getExtendingInterfaces(ctx, true, true,
					true);

			ExtensionUtil.manageExtensions(context, navBus, attrTable);

			
			List<IPLMDictionaryPublicAttributeItf> entityAttributesList = entityItf.getAttributes(ctx, true);

			// add all attributes
			for (IPLMDictionaryPublicInterfaceItf iPLMDictionaryPublicInterfaceItf : interfaceItfList) {
				entityAttributesList.addAll(iPLMDictionaryPublicInterfaceItf.getAttributes(ctx, false));
			}

			// then iterate on each attribute
			for (IPLMDictionaryPublicAttributeItf attribute : entityAttributesList) {

				// build the key of the attribute as used in the attribute table
				String originalAttrFullName = attribute.getFullName(ctx);String attrFullName = originalAttrFullName;
				// Keys are rebuilt with the same rule as in getHashtableFromJsonObject. A
				// dictionary attribute "Itf.V_x" therefore looks up "Ext(P/Itf).Itf.V_x" or its
				// short form, the same key the request entry was renamed to.
				int intDot = attrFullName.indexOf('.');
				
				Object mValue = null;
			logCtx.println("Attribute Full Name: " + attrFullName,Level.DEBUG);
			if(intDot > -1) {
				String interfaceName =  attrFullName.substring(0, intDot);
				if( !useAttrFullName )
					attrFullName = attrFullName.substring(intDot+1);
				if(!interfaceName.isEmpty()) {
					IPLMDictionaryPublicInterfaceItf refItfItem = iPLMDictionaryPublicItf.getInterface( ctx, interfaceName);
					if( null != refItfItem) {
						attrFullName = "Ext(" + refItfItem.getPackageName( ctx) + "/" + interfaceName + ")." + attrFullName;
						logCtx.println("New key for extention attribute: " + attrFullName,Level.DEBUG);
					}
				}
			}
				mValue = attrTable.get(attrFullName);
				// get the value and see if its date or double attribute using attribute primitive

				// if date then a number of seconds after 1-jan-1970 is converted to the date format

				// else not required to handle
				// Case for String/Enum/Integer etc primitive type
				if (null != mValue && null != attribute) {
					 logCtx.println("New value from Propagation BL for " + originalAttrFullName + ": "+mValue.toString(),Level.DEBUG);
					 logCtx.println("Current Locale is: " + ctx.getLocale(), Level.DEBUG);
					// A String[] for a single-valued String attribute is joined with no separator,
					// as in getHashtableFromMap, so ["a","b"] is written as "ab".
					if (mValue instanceof String[] && !attribute.isMultiValuated(ctx)
							&& attribute.getPrimitive(ctx).equals("String")) {
						String[] sArray = (String[]) mValue;
						List<String> tempValueList = Arrays.asList(sArray);
						StringBuilder attributeValueBuilder = new StringBuilder();
						for (String attributeValue : tempValueList) {
							attributeValueBuilder.append(attributeValue);
						}
						mValue = attributeValueBuilder.toString();
					}

					// check if attribute is of type date
					if (attribute.getPrimitive(ctx).equals("Date")) {
						// Convert numeric Date value to the date format
						mValue = getAttributeDateValue(context, attribute, mValue);
					}
					// check if attribute is of type double and convert string value with units - so
					// we get correct decimals as expected
					else if (attribute.getPrimitive(ctx).equals("Double")
							&& !attribute.hasRangeDefined(ctx)) {
						// Double attributes with a range skip getAttributeMKSValue entirely, so
						// their value is written as received, without locale parsing either.
						mValue = getAttributeMKSValue(context, attribute, mValue);
					}

					// Add the attribute from user to add to update list
					newAttrToUpdate.put(originalAttrFullName, mValue);

					// Now it is added remove from the attribute table
					attrTable.remove(attrFullName);
					// Matched values go into the write map under the dictionary full name, not the
					// Ext(...) key of attrTable, and the matched key is removed. Once every
					// request key is consumed the loop stops early, and only unmatched keys remain
					// in attrTable.
					if( attrTable.size()==0)
						break;
				}

			}
			
			// Add the rest of the map to Table
			newAttrToUpdate.putAll(attrTable);
			// Keys that matched no attribute of the class or its interfaces have just been added
			// under their request key, with no conversion.
			logCtx.printMapOnDebugLevelWithValue("New Attributes to update for "+oxid.toString(), newAttrToUpdate);

			String type = NavBusUtil.getTypeFromNavBus(navBus);

			// For types other than MfgProductionPlanning, protected attributes are handled first.
			// The name this returns, if any, is removed so the generic write does not set that
			// attribute again.
			if (newAttrToUpdate.isEmpty() == false && TypesUtil.isMfgProductionPlanningType(context, type) == false) {

				String rangeAttrName = ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, pid,
						newAttrToUpdate);

				if (UIUtil.isNotNullAndNotEmpty(rangeAttrName)) {
					newAttrToUpdate.remove(rangeAttrName);
				}

			}

			if (newAttrToUpdate.isEmpty() == false) {

				// Each specialised writer returns the keys it consumed, and removing them keeps
				// setAttributes from writing those attributes a second time. An empty result means
				// the writer handled nothing.
				String[] updatedAttr = updateRoleOnImplementLink(context, pid, newAttrToUpdate);
				if (updatedAttr.length > 0) {
					for (String attrUpdated : updatedAttr) {

						// remove the updated attribute.
						newAttrToUpdate.remove(attrUpdated);

					}
				}
			}

			if (newAttrToUpdate.isEmpty() == false) {

				// updateRichTextAttribute returns a one-slot array even when no rich-text key is
				// present. That slot is null, and removing null from the HashMap changes nothing.
				String[] updatedAttr = updateRichTextAttribute(context, pid, newAttrToUpdate);
				if (updatedAttr.length > 0) {
					for (String attrUpdated : updatedAttr) {

						// remove the updated attribute.
						newAttrToUpdate.remove(attrUpdated);

					}
				}
			}
			
			// Quantity and dimension keys are handled on the implement link only for
			// MfgProductionPlanning types. For other types they stay in the map and go to
			// setAttributes.
			if (newAttrToUpdate.isEmpty() == false && TypesUtil.isMfgProductionPlanningType(context, type)) {

				String[] updatedAttr = updateQuantityOnImplementLink(context, pid, newAttrToUpdate);
				if (updatedAttr.length > 0) {
					for (String attrUpdated : updatedAttr) {

						// remove the updated attribute.
						newAttrToUpdate.remove(attrUpdated);

					}
				}
			}

			if (newAttrToUpdate.isEmpty() == false)
				attAccess.setAttributes(ctx, oxid, newAttrToUpdate);
			// isUpdated becomes true even when the specialised writers consumed every key and
			// nothing was left for setAttributes.
			isUpdated = true;

		    } catch (WebApplicationException we) {
			 // A WebApplicationException is logged and rethrown unchanged so its status reaches
			 // the client. Any other exception becomes a 500 carrying its text.
			 context.getLogContext().println("Updating Attributes for pid : "+pid+" has failed");
			 ExceptionUtil.printException(we, context.getLogContext());
			 throw we;
		    }catch (Exception e) {
			context.getLogContext().println("Updating Attributes for pid : "+pid+" has failed");
    		    ExceptionUtil.printException(e, context.getLogContext());
		    ExceptionUtil.ThrowWebApplicationException(context, 500, e.toString());
		    }
		}
		else {
			// Without write permission nothing is converted or written, and the failure is
			// reported through a named error key.
			logCtx.println("Update entity failed: Object has no write permission for PID:" + pid);
			ExceptionUtil.ThrowWebApplicationException(context, "UpdateEntity_Failed_NoWritePermission");
			}
		return isUpdated;
	}

	
	/**
	 * Updates every PID with its own attribute map, then re-reads the attributes of all of them in
	 * one bulk call and returns that list. Nav buses are resolved before the first update. It does
	 * not commit. A null input map gives an empty PID list.
	 */
	public static List<? extends Object> multiUpdateInternalBulked(WebServiceContext context, Map<String, Object> entitiesToUpdateWithAttrMap) {
		LogContext logCtx = context.getLogContext();
		List<String> plmids = null;
		List<INavBus> navBusList = null;
		List<? extends Object> resultList = null;
		logCtx.println("Entering multiUpdateInternalBulked LWC ...");
		if (entitiesToUpdateWithAttrMap != null)
			plmids = new ArrayList<String>(entitiesToUpdateWithAttrMap.keySet());
		else
			plmids = new ArrayList<String>();

		logCtx.println("PID: " + String.join(",", plmids));
		try {
			// Resolution happens before any update, so a failure here stops the batch with nothing
			// written.
			List<Oxid> oxidList = NavBusUtil.getListOfOxidsFromPIDs(context, plmids);
			navBusList = NavBusUtil.getListOfNavBusFromOxids (context, oxidList);
		} catch (Exception e) {
			logCtx.println(
					"Issue while updating entity in multiUpdateInternal with pid (NavBusUtil.getNavBusFromPID): "
							+ String.join(",", plmids),
					Level.INFO);
			ExceptionUtil.printException(e, logCtx, "===> Exception Stack Trace:");
			ExceptionUtil.ThrowWebApplicationException(context,
					"MFNMGA.multiUpdateInternalException");
		}

		try {
			logCtx.println("updateEntities start (plmids): " + String.join(",", plmids), Level.DEBUG);
			// Updates run one by one, and an exception stops the loop. multiMassUpdate commits
			// only on a normal return, so updates made earlier in a failing batch are not
			// committed through that path.
			for (String pid : plmids) {
				updateEntity(context, pid, (Map<String, Object>) entitiesToUpdateWithAttrMap.get(pid));
			}
			logCtx.println("updateEntity end (plmids): " + String.join(",", plmids), Level.DEBUG);
			try {
				logCtx.println("AttributesUtilLWC.getAttributesByINavBus start (multiUpdateInternal)", Level.DEBUG);
				resultList = AttributesUtilLWC.getAttributesByINavBus_bulk(context, navBusList, (String) null);
				logCtx.println("AttributesUtilLWC.getAttributesByINavBus end (multiUpdateInternal)", Level.DEBUG);
			} catch (Exception e) {
				logCtx.println("Fetching Attributes for pids: " + String.join(",", plmids)
						+ " has failed", Level.INFO);
				logCtx.println("Exception: " + e, Level.DEBUG);
				ExceptionUtil.ThrowWebApplicationException(context,
						"MFNMGA.multiUpdateInternalException");
			}
		} catch (WebApplicationException we) {
			logCtx.println(
					"Exception while updating entity in multiUpdateInternal with pids: "
							+ String.join(",", plmids),
					Level.INFO);
			logCtx.println("Exception: " + we, Level.DEBUG);
			throw we;
		} catch (Exception e) {
			logCtx.println("Issue while updating entity in multiUpdateInternal with pid: "
					+ String.join(",", plmids), Level.INFO);
			ExceptionUtil.printException(e, logCtx, "===> Exception Stack Trace:");
			ExceptionUtil.ThrowWebApplicationException(context,
					"MFNMGA.multiUpdateInternalException");
		}
		return resultList;
	}
	
	/**
	 * Applies an update only when the client's view is current. Entries under "previous" hold the
	 * values the client last saw; each is compared with the stored value, and any difference skips
	 * updateEntity. Either way, attrMap receives the object's current attributes plus an
	 * "isInSync" flag, and the method returns whether updateEntity ran. Example: previous
	 * {"V_x":"A"} with "B" stored gives isInSync false, no write, and the fresh value "B" in
	 * attrMap.
	 */
	public static boolean multiUpdateInternal(WebServiceContext context, String pid, Map<String, Object> mapAttrValues, Map<String, Object> attrMap) {
		LogContext logCtx = context.getLogContext();
		logCtx.println("Entering multiUpdateInternal LWC ...");
		logCtx.println("PID: " + pid);
		INavBus navBus = null;
		try {
			navBus = NavBusUtil.getNavBusFromPID(context, pid);
		} catch (Exception e) {
			logCtx.println("Issue while updating entity in multiUpdateInternal with pid (NavBusUtil.getNavBusFromPID): " + pid, Level.INFO);
			ExceptionUtil.printException(e, logCtx, "===> Exception Stack Trace:");
			ExceptionUtil.ThrowWebApplicationException(context, 500,"MFNMGA.multiUpdateInternalException");
		}
		// A PID that resolves to no nav bus is refused with a 500 before any comparison.
		if (null == navBus) { //the object does not exist or was deleted
			logCtx.println("Invalid nav bus object for pid (NavBusUtil.getNavBusFromPID): " + pid, Level.INFO);
			ExceptionUtil.ThrowWebApplicationException(context, 500, "MFNMGA.multiUpdateInternalException");
		}
		Boolean isUpdated = false;

		try {
			Map<String, Object> result = null;
			Boolean isInSync = true;
			if (mapAttrValues.containsKey("previous")) {
				Map<String, Object> attrPrevValues = (Map<String, Object>) mapAttrValues.get("previous");
				// "previous" is removed from the caller's map, so it is not passed to updateEntity
				// as an attribute.
				mapAttrValues.remove("previous");
				for (String attrName : attrPrevValues.keySet()) {
					logCtx.println("For key: " + attrName, Level.DEBUG);
					result = AttributesUtilLWC.getSingleAttributeByINavBus(context, navBus, attrName);
					logCtx.printMapOnDebugLevel("getSingleAttributeByINavBus done: ", result);
					Map<String, Object> attrPrevValueOnDB = (Map<String, Object>) result.get("attributesValue");
					// getSingleAttributeByINavBus returns values under stored keys in
					// "attributesValue", and a translation from the request name to that key in
					// "attributeNamesMap". The request name is mapped first, then used to read the
					// stored value.
					Map<String, String> attributeNameFromMap = (Map<String, String>) result.get("attributeNamesMap");
					if (null != attrPrevValueOnDB) {
						logCtx.printMapOnDebugLevel("attrPrevValueOnDB retrieval: ", attrPrevValueOnDB);
						if (null != attributeNameFromMap) {
							logCtx.println("Before previous value map retrieval (attributeNameFromMap)", Level.DEBUG);
							String attrNameFromMap = attributeNameFromMap.get(attrName);
							logCtx.println("Previous value map retrieval (attributeNameFromMap): " + attrNameFromMap, Level.DEBUG);
							Object attrPrevValueOnUI = attrPrevValues.get(attrName);
							logCtx.println("Original UI value: " + attrPrevValueOnUI);
							Object attrPrevValueOnDBGot = attrPrevValueOnDB.get(attrNameFromMap);
							// If either value is missing, the attribute is not compared and
							// isInSync stays as it was.
							if (null != attrPrevValueOnUI && null != attrPrevValueOnDBGot) {
								logCtx.println("Values retrieval done (previous on DB | previous on UI): " + attrPrevValueOnDBGot.toString() + " | " + attrPrevValueOnUI.toString(), Level.DEBUG);
								// Any compared attribute that differs clears isInSync, and the
								// update then does not run.
								isInSync = isInSync && AttributesUtilLWC.isEqual(attrPrevValueOnDBGot, attrPrevValueOnUI);
							}
						} else {
							logCtx.println("Missing Maps (attributeNameFromMap)!!!", Level.ERROR);
						}
					} else {
						logCtx.println("Missing Maps (attrPrevValueOnDB)!!!", Level.ERROR);
					}
					logCtx.println("is UI and DB in sync: " + ( isInSync ? "YES" : "NO"), Level.DEBUG);
				}
			}

			if (isInSync) {
				logCtx.println("updateEntity start (plmid): " + pid, Level.DEBUG);
				isUpdated = updateEntity(context, pid, mapAttrValues);
				logCtx.println("updateEntity end (plmid): " + pid, Level.DEBUG);
			}
			try {
				logCtx.println("AttributesUtilLWC.getAttributesByINavBus start (multiUpdateInternal)", Level.DEBUG);
				attrMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navBus, (String) null));
				Map<String, Object> attributeMapForAType = null;
				// The response holds attributes under "attributes" for public REST requests and
				// under "attributesValue" otherwise.
				if ((String) context.getCustomData("publicRESTservice") == null)
					attributeMapForAType = (Map<String, Object>) attrMap.get("attributesValue");
				else
					attributeMapForAType = (Map<String, Object>) attrMap.get("attributes");
				// An MfgProductionPlanning type is reported as "ProcessImplementLinkOcc" in the
				// response only; the stored object is not changed.
				if (((String) attributeMapForAType.get("type")).equals("MfgProductionPlanning")) {
					attributeMapForAType.put("type", "ProcessImplementLinkOcc");
				}
				// isInSync tells the client whether its edit was applied or skipped because the
				// stored values differed.
				attrMap.put("isInSync", isInSync);
				logCtx.println("AttributesUtilLWC.getAttributesByINavBus end (multiUpdateInternal)", Level.DEBUG);
			} catch (Exception e) {
				logCtx.println("Fetching Attributes for pid: " + pid + " has failed", Level.INFO);
				logCtx.println("Exception: " + e, Level.DEBUG);
				ExceptionUtil.ThrowWebApplicationException(context, 500, "MFNMGA.multiUpdateInternalException");
			}
		} catch (WebApplicationException we) {
			logCtx.println("Exception while updating entity in multiUpdateInternal with pid: " + pid,Level.INFO);
			logCtx.println("Exception: " + we, Level.DEBUG);
			throw we;
		} catch (Exception e) {
			logCtx.println("Issue while updating entity in multiUpdateInternal with pid: " + pid, Level.INFO);
			ExceptionUtil.printException(e, logCtx, "===> Exception Stack Trace:");
			ExceptionUtil.ThrowWebApplicationException(context, 500,"MFNMGA.multiUpdateInternalException");
		}

		return isUpdated;
	}
	
	/**
	 * Commits only when multiUpdateInternal reports an update, so an out-of-sync request returns
	 * fresh attributes with nothing committed. Errors come back as responses rather than
	 * exceptions. The session is closed in finally on every path, after the response has been
	 * built.
	 */
	public static Response multiUpdate(WebServiceContext context, String pid, Map<String, Object> mapAttrValues) throws WebApplicationException {
		LogContext logCtx = context.getLogContext();
		logCtx.println("Entering multiUpdate LWC ...");
		logCtx.println("PID: " + pid);
		String ret = null;
		try {
			Map<String, Object> attrMap = new HashMap<String, Object>();

			boolean isUpdated = multiUpdateInternal(context, pid, mapAttrValues, attrMap);

			if (isUpdated)
				AuthenticateUtilLWC.commitContext(context);

			// build output to JSON string
			ret = JsonUtil.convertToJsonString(attrMap);
			logCtx.println("Json: " + ret, Level.DEBUG);
			return Response.ok(ret).build();
		} catch (WebApplicationException we) {
			return we.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
			// Close the session
			AuthenticateUtilLWC.closeSession(context);
		}
	}
	
	/**
	 * Prepends newPrefix to one attribute on each object and returns the attribute maps.
	 * Connections are fetched together, sorted with OrderedAttributesComparator and appended after
	 * the other objects, so the result order does not follow pidList. Unlike the Response entry
	 * points, this commits itself when any update ran and does not close the session.
	 */
	public static List<Object> multiMassUpdatePrefix(WebServiceContext context, List<String> pidList,
			String attributeWithInterfaceNasme,
			String attributeNameWithoutInterface, String newPrefix) throws Exception {

		List<String> connectionPIDList = new ArrayList<String>();
		List<String> instPIDList = new ArrayList<String>();
		List<INavBus> connectionNavBusList = new ArrayList<INavBus>();
		List<INavBus> instNavBusList = new ArrayList<INavBus>();

		/**
		 * Separate PIDs based on type of object
		 */
		for (String pid : pidList) {

			Oxid currentOxid = NavBusUtil.getOxidFromPID(context, pid);
                        // Each PID is routed by its oxid kind: connections go to one list, every
                        // other kind to the object list.
                        if (currentOxid.getKind() == BaseKind.connection) {
                            connectionPIDList.add(pid);
                            connectionNavBusList.add(NavBusUtil.getNavBusConnectionFromOxid(context, currentOxid));
                        } else {
                            instPIDList.add(pid);
                            instNavBusList.add(NavBusUtil.getNavBusObjectFromOxid(context,currentOxid));                            
                        }
		}

		List<Map<String, Object>> ObjectsAttributesList_Conns = AttributesUtilLWC
				.getAttributesByINavBus_bulk(context, connectionNavBusList, (String) null);

		// order them
		Collections.sort(ObjectsAttributesList_Conns, InstanceNavUtilLWC.OrderedAttributesComparator.instance);

		List<Object> ObjectsAttributesList = AttributesUtilLWC.getAttributesByINavBus_bulk(context, instNavBusList,
				(String) null);

		ObjectsAttributesList.addAll(ObjectsAttributesList_Conns);

		List<Object> result = new ArrayList<>();
		boolean needToCommit = false;
		for (Object attributesResultObj : ObjectsAttributesList) {
			Map<String, Object> attributeMap = null;
			// Fetch attributes for each pid
			Map<String, Object> attributesResult = (Map<String, Object>) attributesResultObj;
			attributeMap = (Map<String, Object>) attributesResult.get("attributesValue");
				
				// update the attribute.
				// first check if it prefix exits
			if(newPrefix.isEmpty() == false) {
				// An empty newPrefix writes nothing, but every attribute map is still returned.
				// The current value is read under "Interface.attribute", and an absent or empty
				// value is skipped, so nothing is prefixed onto blank text. Example: prefix "X_"
				// and value "Op10" give "X_Op10".
				String currentValue = (String)attributeMap.get(attributeWithInterfaceNasme+'.'+attributeNameWithoutInterface);
				if(currentValue != null && (currentValue.isEmpty() == false)) {
					//create a new string with New Prefix
					String editedAttributeName = newPrefix+currentValue;
					// The returned map also gets the new value under the short attribute name,
					// while the dotted key keeps the old value.
					attributeMap.put(attributeNameWithoutInterface,editedAttributeName);
					Map<String, Object> attrToUpdate = new HashMap<String, Object>();
					attrToUpdate.put(attributeWithInterfaceNasme+'.'+attributeNameWithoutInterface, editedAttributeName);

					// The target PID comes from the map's "PID" entry. updateEntity renames the
					// dotted key according to the useAttrFullName request parameter.
					if(EntityAuthUtilLWC.updateEntity(context,(String)attributeMap.get("PID"),attrToUpdate) == true)
						needToCommit = true;
				}
			}
			result.add(attributesResultObj);
		}
		if (needToCommit)
			AuthenticateUtilLWC.commitContext(context);
		return result;
	}
	
	
	/**
	 * Commits only when the bulk update returned a non-empty list; a failure returns the error
	 * response with nothing committed here. The session is closed in finally on every path.
	 */
	public static Response multiMassUpdate(WebServiceContext context, Map<String, Object> entitiesToUpdateWithAttrMap)
			throws WebApplicationException {
		LogContext logCtx = context.getLogContext();
		logCtx.println("Entering multiMassUpdate LWC ...");
		String ret = null;
		List<Object> resultList = null;
		try {
			resultList = (List<Object>) multiUpdateInternalBulked(context, entitiesToUpdateWithAttrMap);
			
			if(resultList != null && resultList.isEmpty() == false) {
				AuthenticateUtilLWC.commitContext(context);
			} 
			// build output to JSON string
			ret = JsonUtil.convertToJsonString(resultList);
			logCtx.println("Json: " + ret, Level.DEBUG);
			return Response.ok(ret).build();
		} catch (WebApplicationException we) {
			return we.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
  		// Close the session
			AuthenticateUtilLWC.closeSession(context);
		}
	}
/**
	 * updateRoleOnImplementLink
	 * Method will update the role on Implement link for process for
	 * give object
	 * 
	 * @param _context
	 * @param _entityId
	 * @param _updateRequestAttrMap
	 * @return
	 * @throws Exception 
	 */
	public static String[] updateRoleOnImplementLink(WebServiceContext _context, String _entityId,
			Map<String, Object> _updateRequestAttrMap) throws Exception {

		// Keys are matched by substring, so any key containing "MfgProductionPlanning.V_usage" or
		// "ImplementLinkUsageFamily.V_ImplLinkUsage" counts. The array has room for two names, so
		// at most two matching keys are expected.
		String customusageName = null,
                                        usageLinkName = null;
		String[] updatedAttrArray = new String[2];
		
		int iPosCount = 0;
		for(String strAttributeName : _updateRequestAttrMap.keySet())
		{
			if(strAttributeName.contains("MfgProductionPlanning.V_usage")) {
                            customusageName =  (String)  _updateRequestAttrMap.get(strAttributeName);
                                updatedAttrArray[iPosCount++] = strAttributeName;
			} else if(strAttributeName.contains("ImplementLinkUsageFamily.V_ImplLinkUsage")) {
				
				usageLinkName = (String)  _updateRequestAttrMap.get(strAttributeName);
                                updatedAttrArray[iPosCount++] = strAttributeName;
                                
			}
			
		}
		
		// Only when both usage keys are present is the link updated. With one key, no key is
		// reported as handled, so the caller writes it with the other attributes.
		if( iPosCount!=2)
			return new String[0];
		
	// The two keys are returned as handled whether or not the write below runs. updateEntity
	// therefore drops them from the generic write even for objects that are not
	// MfgProductionPlanning business objects.
	if(NavBusUtil.getKindFromPID(_context, _entityId) == BaseKind.businessobject) {	
        final Context ctx = _context.getContext();
	final INavBusObject navInstObj = NavBusUtil.getNavBusObjectFromPID(_context, _entityId);
		final String type = NavBusUtil.getTypeFromNavBus(navInstObj);
	if(TypesUtil.isMfgProductionPlanningType(_context, type)) {
		updateRoleOnImplementLinkInternal(ctx, navInstObj, customusageName, usageLinkName);
	}
		}
	
		return updatedAttrArray;
	}

       public static void updateRoleOnImplementLinkInternal(Context _ctx, INavBusObject _navInstObj, String _customUsageName, String _usageLinkName)
                throws Exception {
                // valueOf needs the exact constant name, case included, and unknown text throws
                // IllegalArgumentException before the link is touched. The usage extension is
                // added only if missing, then the usage and the custom usage are set in that
                // order.
                IDelImplementLinkAuthoringItf.ImplLinkUsageEnum implLinkUsageEnumStr
                        = IDelImplementLinkAuthoringItf.ImplLinkUsageEnum.valueOf(_usageLinkName);
                final IDelImplementLinkAuthoringItf delImplementAuthItf = DelImplLinkProvider.getDelImplLinkAuthItf();
                boolean bImplLK = delImplementAuthItf.isImplementLinkUsageExtExist(_ctx, _navInstObj);
                if (!bImplLK) {
                        delImplementAuthItf.addImplementLinkUsageExt(_ctx, _navInstObj);
                }
                delImplementAuthItf.setImplLinkUsage(_ctx, _navInstObj, implLinkUsageEnumStr);
                delImplementAuthItf.setImplLinkCustoUsage(_ctx, _navInstObj, _customUsageName);

        }
	
	
	
	/**
	 * updateQuantityOnImplementLink
	 * Method will update the quantity on Implement link for process for
	 * give object
	 * 
	 * @param _context
	 * @param _entityId
	 * @param _updateRequestAttrMap
	 * @return
	 * @throws Exception 
	 */
	public static String[] updateQuantityOnImplementLink(WebServiceContext _context, String _entityId,
			Map<String, Object> _updateRequestAttrMap) throws Exception {
		// Matches three substrings: one for the dimension and two that both carry the quantity, of
		// which the last seen in map order wins. Quantity values are cast to String and read with
		// Double.parseDouble, so they must be dot-decimal text.
		String dimenssionName = null;
		Double quantityValue = null;
		String[] updatedAttrArray = new String[2];
		int iPosCount = 0;
		
		for(String strAttributeName : _updateRequestAttrMap.keySet())
		{
			if(strAttributeName.contains("MfgProductionPlanning.V_DimensionType")) {
                                dimenssionName =  (String)  _updateRequestAttrMap.get(strAttributeName);
                                updatedAttrArray[iPosCount++] = strAttributeName;
			}
			if(strAttributeName.contains("DELLmiUsageQuantity_Ratio")) {
                                quantityValue =  Double.parseDouble((String)  _updateRequestAttrMap.get(strAttributeName));
                                updatedAttrArray[iPosCount++] = strAttributeName;
			}
			if(strAttributeName.contains("DELFmiContQuantity")) {
                                quantityValue =  Double.parseDouble((String)  _updateRequestAttrMap.get(strAttributeName));
                                updatedAttrArray[iPosCount++] = strAttributeName;
			}
		}
		
		// The link is updated only when exactly two keys matched. Otherwise no key is returned,
		// so the caller leaves them to the generic attribute update.
		if( iPosCount!=2)
			return new String[0];

	// As in updateRoleOnImplementLink, the matched keys are returned as handled whether or not
	// this write runs.
	if(NavBusUtil.getKindFromPID(_context, _entityId) == BaseKind.businessobject) {	
        final Context ctx = _context.getContext();
	final INavBusObject navInstObj = NavBusUtil.getNavBusObjectFromPID(_context, _entityId);
		final String type = NavBusUtil.getTypeFromNavBus(navInstObj);
	if(TypesUtil.isMfgProductionPlanningType(_context, type)) {
		updateQuantityOnImplementLinkInternal(ctx, navInstObj, dimenssionName, quantityValue);
	}
		}
	
		return updatedAttrArray;
	}

        public static void updateQuantityOnImplementLinkInternal(Context _ctx, INavBusObject _navInstObj, String _dimenssionName, Double _quantityValue)
                throws Exception {
                // The dimension is upper-cased, so "volume" selects VOLUME, and a name that is not
                // a constant makes valueOf throw IllegalArgumentException. With no existing
                // extension, one is added with that magnitude. Otherwise each listed magnitude is
                // replaced only when it differs: an existing MASS with "volume" is removed and
                // VOLUME added, while "mass" leaves it in place.
                final String dimenssionValue = _dimenssionName.toUpperCase();
                final IDelImplementLinkAuthoringItf delImplementAuthItf = DelImplLinkProvider.getDelImplLinkAuthItf();
                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum OldDelFmiContQuantity = delImplementAuthItf
                        .retrieveDELFmiContQuantityExtn(_ctx, _navInstObj);
                if (OldDelFmiContQuantity == null) {
                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum.valueOf(dimenssionValue));
                } else {
                        switch (OldDelFmiContQuantity) {
                        case AREA:
                                if (!OldDelFmiContQuantity.name().equals(dimenssionValue)) {
                                        delImplementAuthItf.removeDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                OldDelFmiContQuantity);
                                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum
                                                        .valueOf(dimenssionValue));
                                }

                                break;

                        case LENGTH:
                                if (!OldDelFmiContQuantity.name().equals(dimenssionValue)) {
                                        delImplementAuthItf.removeDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                OldDelFmiContQuantity);
                                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum
                                                        .valueOf(dimenssionValue));
                                }

                                break;

                        case MASS:
                                if (!OldDelFmiContQuantity.name().equals(dimenssionValue)) {
                                        delImplementAuthItf.removeDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                OldDelFmiContQuantity);
                                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum
                                                        .valueOf(dimenssionValue));
                                }

                                break;

                        case VOLUME:
                                if (!OldDelFmiContQuantity.name().equals(dimenssionValue)) {
                                        delImplementAuthItf.removeDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                OldDelFmiContQuantity);
                                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum
                                                        .valueOf(dimenssionValue));
                                }

                                break;

                        case RATIO:
                                if (!OldDelFmiContQuantity.name().equals(dimenssionValue)) {
                                        delImplementAuthItf.removeDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                OldDelFmiContQuantity);
                                        delImplementAuthItf.addDELFmiContQuantityExtn(_ctx, _navInstObj,
                                                IDelImplementLinkAuthoringItf.ImplLinkMagnitudeEnum
                                                        .valueOf(dimenssionValue));
                                }

                                break;

                        // Any other magnitude constant is kept as it is, whatever dimension was
                        // requested.
                        default:
                                break;

                        }

                }
                // The quantity is set last, after the magnitude is settled, on every path.
                delImplementAuthItf.setContQuantityExtnAttribute(_ctx, _navInstObj, _quantityValue);

        }
	
	
	
	/**
	 * updateRichTextAttribute
	 * Method will update the rich text for process for
	 * give object
	 * 
	 * @param _context
	 * @param _entityId
	 * @param _updateRequestAttrMap
	 * @return
	 * @throws Exception 
	 */
	public static String[] updateRichTextAttribute(WebServiceContext _context, String _entityId,
			Map<String, Object> _updateRequestAttrMap) throws Exception {
		// The rich-text value is cast to String[], so it must arrive as an array, for example a
		// JSON list turned into String[] by getHashtableFromJsonObject. A single String throws
		// ClassCastException. The one-slot array allows one matching key.
		String[] richTextValue = null;
		String[] updatedAttrArray = new String[1];
		int iPosCount = 0;
		
		for(String strAttributeName : _updateRequestAttrMap.keySet())
		{
			if(strAttributeName.contains("DELLmiRichText.V_RichText")) {
                                richTextValue =  (String[])  _updateRequestAttrMap.get(strAttributeName);
                                updatedAttrArray[iPosCount++] = strAttributeName;
			}
			
		}
		
		// With no match the array is returned unfilled, so its only element is null.
		if( iPosCount!=1)
			return updatedAttrArray;

        // Unlike the usage and quantity writers, this applies to any PID that resolves to a nav
        // bus, with no kind or type check.
        final Context ctx = _context.getContext();
	final INavBus  navBus = NavBusUtil.getNavBusFromPID(_context, _entityId);
		updateRichTextAttributeInternal(ctx, navBus, richTextValue);		
	
		return updatedAttrArray;
	}
	
        public static void updateRichTextAttributeInternal(Context _ctx, INavBus _navBus, String[] _richTextValue)
                throws Exception {
                // The rich-text extension is added first when absent, so setRichText runs on an
                // object that carries it.
                IVPLMProcessExtensionMngt processExtMngItf = IVPLMProcessExtensionProvider.getProcessExtensionItf();
                boolean bProcessExtnExist = processExtMngItf.isRichTextExtnAdded(_ctx, _navBus);

                if (!bProcessExtnExist) {
                        processExtMngItf.addRichTextExtn(_ctx, _navBus);
                }

                VPLMProcessAttributesAccess.setRichText(_ctx, _navBus, _richTextValue);

        }
	
	private static final char no_break_space = '\u00A0';
    /**
     * Matches one plain space, no-break space or narrow no-break space. replaceAll removes every
     * occurrence, not only grouping separators.
     */
    private static final Pattern spacePattern = Pattern.compile(" |"+no_break_space+"|"+'\u202F');

	/**
	 * @purpose check for "." and "," numeric character for different Locale datas.
	 * @param context
	 * @param value number as string value
	 * @return 
	 */
	private static String parseLocaleNumber(WebServiceContext context , String value) {
	    // Only requests with "publicRESTservice" custom data are locale-parsed; all others return
	    // the text unchanged. Example: with a German locale "2,5" becomes "2.5" and "3" stays "3",
	    // since parse gives a Long for whole numbers.
	    String newValue = value;
        if((String)context.getCustomData("publicRESTservice")!=null) {
		    Context ctx = context.getContext();
		    Locale lc = ctx.getLocale();
		    LogContext logCtx = context.getLogContext();
            logCtx.println("EntityAuthUtilLWC.parseLocaleNumber begin: " + value + "|" , Level.DEBUG);
		    logCtx.println("Locale in parseLocaleNumber is: " + lc , Level.DEBUG);
		    logCtx.printCharCodeOnDebug("Number char code sequence", value);
		    NumberFormat format = NumberFormat.getInstance(lc);
		    
		    //Remove space chars for similar treatment as nls
		    DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(lc);
            // Plain, no-break and narrow no-break spaces are stripped only for locales whose
            // grouping separator is a [narrow] no-break space, so that "1 234,5" parses as 1234.5.
            if(sym.getGroupingSeparator()==no_break_space || sym.getGroupingSeparator()=='\u202F') {
                    Matcher matcher=spacePattern.matcher(value);
                    newValue=matcher.replaceAll("");
                    logCtx.println("Removed space & [narrow]no-break space, in case grouping separator is no-break space: "+newValue+"|", Level.DEBUG);
		    }
            
		    try {
		        logCtx.println("parsedNumber in parseLocaleNumber is: " + newValue + "|" , Level.DEBUG);
		        // As in convertNumericalStringToMKS, parsing stops at the first unusable
		        // character, so trailing text is dropped without error.
		        newValue = format.parse(newValue).toString();
		        logCtx.println("parseLocaleNumber end: " + newValue	+ "|" , Level.DEBUG);
		    } catch (ParseException e) {
			    // On ParseException the space-stripped text is returned as it is, and the error is
			    // only logged.
			    ExceptionUtil.printException(e, logCtx, "Parse Exception");
		    }
		}
		return newValue;
	}
	
	/** This method converts a date value given as a number of seconds since 1-jan-1970
	 *  to the date format yyyy/MM/dd@HH:mm:ss:zzz in GMT.
	 * 
	 * @param context
	 * @param value
	 * @return value
	 * @throws WebApplicationException
	 */
	private static String parseToDateFormat(WebServiceContext context , String value) throws WebApplicationException {
		// An empty value is returned unchanged, without parsing.
		String newValue = value;
		LogContext logCtx = context.getLogContext();
		//If value is empty then no need to calculate.
		if(value.isEmpty()) {
			return newValue;
		}
		try {
			// Fractional seconds are dropped because longValue truncates toward zero, so "1.9"
			// becomes 1 second, or 1000 milliseconds.
			long milliseconds = Double.valueOf(value).longValue() * 1000;
			// A new SimpleDateFormat is built on each call and set to GMT, so the session time
			// zone has no effect and the zzz field prints the GMT zone name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:zzz");
		        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		        newValue = sdf.format(new Date(milliseconds));
		} catch (NumberFormatException en) {
			// Text that Double.valueOf cannot read becomes a 500 naming the value. Any other
			// failure is logged and rethrown unchanged.
			logCtx.println("Failed to convert date value as number format is invalid. Value: " + value, Level.INFO);
		    logCtx.println("Exception: " + en, Level.DEBUG);
			ExceptionUtil.ThrowWebApplicationException(context, 500, "Invalid date value \"" + value +"\"");
		} catch (Exception e) {
			logCtx.println("Failed to convert value to the date format. Input value: " + value, Level.INFO);
		    logCtx.println("Exception: " + e, Level.DEBUG);
			throw e;
		}
		return newValue;
	}
	
	/**
	 * method delete.
	 * @param context WebServiceContext.
	 * @param pid String.
	 * @return Response.
	 */
	public static Response delete(WebServiceContext context, String pid) {
		// Deletes one object through deleteBulkInternal and flattens the references, instances and
		// connections it reports, in that order, into one "deletedObjects" list. It commits on
		// every normal return, and the session is closed in finally.
		LogContext logCtx = context.getLogContext();
		logCtx.println("Entering delete (LWC)...");
		logCtx.println("PID: " + pid);

		String ret = null;
		try {
			ExceptionUtil.checkInputPID(context, "pid", pid);

			Map<String, Object> m = deleteBulkInternal(context, Arrays.asList(pid));
			
                        Map<String, Object> deletedObjectsMap = new HashMap<String, Object>();
                        List<String> deletedObjectsList = new ArrayList<String>();
                        
                        deletedObjectsMap.put("deletedObjects", deletedObjectsList);
                        
                        // deleteBulkInternal adds a key only when its list is non-empty, so each
                        // lookup may return null.
                        List<String> lst = (List<String>)m.get("references");
                        if (lst != null) {
                            deletedObjectsList.addAll(lst);
                        }

                        lst = (List<String>)m.get("instances");
                        if (lst != null) {
                            deletedObjectsList.addAll(lst);
                        }
                        
                        lst = (List<String>)m.get("connections");
                        if (lst != null) {
                            deletedObjectsList.addAll(lst);
                        }
			
			AuthenticateUtilLWC.commitContext(context);

			// build output to JSON string
			ret = JsonUtil.convertToJsonString(deletedObjectsMap);
			return Response.ok(ret).build();
		} catch (WebApplicationException we) {
			return we.getResponse();
		} catch (Exception e) {
			// check if it a "blocking instances" exception to raise a specific REST API
			// error message
			String lExceptionMsg = e.toString();
			// The blocking-instances case is recognised by the start of e.toString(), which begins
			// with the exception class name. Any other class or wording goes to the generic error
			// response.
			if (lExceptionMsg.startsWith("com.lanvebex.platform.model.CommonWebException: objects are instan")) {
                                    Context lContext = context.getContext();
                                    // A null session context passes a null locale to the message
                                    // lookup.
                                    String lMsgNLS = NLSMessageUtil.getProperty(
                                                lContext, "MGA_MFN_WebApplicationException",
				    null != lContext ? lContext.getLocale() : null, "BlockingInstances");
                                    return ExceptionUtil.handleErrorCodeExceptionForClient(lMsgNLS, ExceptionUtilBase.eErrorType.SpecificError,
                                                    500, context);
                            } else {
                                    return ExceptionUtil.printException(e, logCtx);
                            }
		} finally {
			// Close the session
			AuthenticateUtilLWC.closeSession(context);
		}
	}
	
	/**
	 * method deleteDeep.
	 * @param context WebServiceContext
	 * @param pid String.
	 * @return Response.
	 * @throws WebApplicationException
	 */
	public static Response deleteDeep(WebServiceContext context, String pid) throws WebApplicationException {
		// Deletes the child instances found under pid, then the objects at their to ends together
		// with pid itself, and reports all of them in "deletedObjects". The instances go first,
		// and a failed instance deletion raises a 500 before any reference is deleted.
		LogContext logCtx = context.getLogContext();
		logCtx.println("Entering deleteDeep (LWC)...");
		logCtx.println("PID: " + pid);

		String ret = null;
		try {
			ExceptionUtil.checkInputPID(context, "pid", pid);

			List<INavBus> lInstanceNavBusList = InstanceNavUtilLWC.getChildInstNavBusList(context, pid, -1, null, false);
			List<String> lInstanceIDList = NavBusUtil.getPIDsFromListOfNavBus(lInstanceNavBusList);

			List<String> lConnectionIDList = NavBusUtil.getToPIDsFromListOfNavBusConnections(lInstanceNavBusList, true);
			// The root pid is added to the reference list, so it is deleted in the same bulk call
			// as the children's targets.
			lConnectionIDList.add(pid);

			Map<String, Object> deletedObjectsMap = new HashMap<String, Object>();
			List<String> deletedObjectsList = new ArrayList<String>();
			deletedObjectsMap.put("deletedObjects", deletedObjectsList);

			// Delete instances
			if (lInstanceIDList.isEmpty() == false) {
				if (InstanceAuthUtilLWC.deleteBulkInternal(context, (List<INavBusConnection>) (List) lInstanceNavBusList)) {
					deletedObjectsList.addAll(lInstanceIDList);
				} else {
					ExceptionUtil.ThrowWebApplicationException(context, 500, "Failed to delete some instances");
				}
			}

			// Delete connections
			ReferenceAuthUtilLWC.deletePIDsBulkInternal(context, lConnectionIDList);

			// The reference ids are reported as deleted once deletePIDsBulkInternal returns, with
			// no result check.
			deletedObjectsList.addAll(lConnectionIDList);

			// commit transactions
			if (deletedObjectsList.size() > 0) {
				// deletedObjectsList always holds at least pid by now, so this commit runs on
				// every normal return.
				AuthenticateUtilLWC.commitContext(context);
			}

			// build output to JSON string
			ret = JsonUtil.convertToJsonString(deletedObjectsMap);
			logCtx.println("Json: " + ret, Level.DEBUG);
			return Response.ok(ret).build();
		} catch (WebApplicationException we) {
			return we.getResponse();
		} catch (Exception e) {
			// check if it a "blocking instances" exception to raise a specific REST API
			// error message
			String lExceptionMsg = e.toString();
			if (lExceptionMsg.startsWith("com.lanvebex.platform.model.CommonWebException: objects are instan")) {
                                    Context lContext = context.getContext();
                                    String lMsgNLS = NLSMessageUtil.getProperty(
                                                lContext, "MGA_MFN_WebApplicationException",
				    null != lContext ? lContext.getLocale() : null, "BlockingInstances");
                                    return ExceptionUtil.handleErrorCodeExceptionForClient(lMsgNLS, ExceptionUtilBase.eErrorType.SpecificError,
                                                    500, context);
                            } else {
                                    return ExceptionUtil.printException(e, logCtx);
                            }
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}
	
	/**
	 * delete bulk
	 * @param _ctx WebServiceContext
	 * @param _pidList list of PIDs
	 * @return Map of the infos about all deleted PIDs
	 * @throws Exception 
	 * @throws WebApplicationException 
	 */
	public static Map<String, Object> deleteBulkInternal(final WebServiceContext _ctx, final List<String> _pidList) throws Exception, WebApplicationException {
		// Deletes a mixed list of PIDs and returns a map with "references", "instances" and
		// "connections" entries for what was deleted. Long ids, and types handled as connections,
		// are deleted one by one through RelationAuthUtilLWC. Real instances and references are
		// deleted in two bulk calls. Each key appears only when its list is non-empty.
		final LogContext logCtx =_ctx.getLogContext();
		logCtx.println("Entering EntityAuthUtilLWC.deleteBulk...");
		logCtx.println("PIDList size:"+_pidList.size());
		final List<String> connectionList=new ArrayList();
		final List<String> instancesList=new ArrayList();
		final List<String> referencesList=new ArrayList();
		final List<INavBus> referencesenBusObjectList= new ArrayList();
		final List<INavBus> connectionNavBusList= new ArrayList();
		final Map<String, Object> infoMap=new HashMap();
		List<String> realTobeDeletedList= new ArrayList();
		List<String> fakeToBeDeletedList= new ArrayList();
		//Separation between fake id (DELFmiFunctionIdentifiedInstance) and the other true objects
		for(int i=0;i< _pidList.size();i++){
			logCtx.println("loop:"+i+" physicalid="+_pidList.get(i)+" len="+_pidList.get(i).length(), Level.DEBUG);
			// A 32-character id goes to the real list; an id of 33 characters or more goes to the
			// fake list.
			if(_pidList.get(i).length()>32)
				fakeToBeDeletedList.add(_pidList.get(i));
			else
				realTobeDeletedList.add(_pidList.get(i));
		}
		logCtx.println("fakePIDToBeDeleted:"+fakeToBeDeletedList, Level.DEBUG);
		logCtx.println("realPIDToBeDeleted:"+realTobeDeletedList, Level.DEBUG);
		//Deletion of all fakeObject
		for(int i=0;i< fakeToBeDeletedList.size();i++){
			logCtx.println("fakeid loop:"+i+" fakePIDToBeDeleted="+fakeToBeDeletedList.get(i), Level.DEBUG);
			Map<String, Object> resultMap = RelationAuthUtilBase.createResultReport();
			RelationAuthUtilLWC.deleteLinkInternal(_ctx, fakeToBeDeletedList.get(i),resultMap);
			// Only the "deletedConnections" list of each report is collected; other report entries
			// are ignored.
			if(resultMap.containsKey("deletedConnections") && (List<String>)resultMap.get("deletedConnections") !=null){
				connectionList.addAll((ArrayList<String>)resultMap.get("deletedConnections"));
			}
		}	
		// realOxids is read by position, so it must match realTobeDeletedList entry for entry, in
		// size and order.
		final List<Oxid> realOxids = NavBusUtil.getListOfOxidsFromPIDs (_ctx, realTobeDeletedList);
			logCtx.println("oxidList size:"+realOxids.size(), Level.DEBUG);
		// get type of the object defined by the PID
			for(int i=0; i<realTobeDeletedList.size(); i++){
				logCtx.println("loop:"+i+" realPIDToBeDeleted="+realTobeDeletedList.get(i), Level.DEBUG);
				final Oxid	oxid=realOxids.get(i);
				final BaseKind aKind = oxid.getKind();
				
				String type=oxid.getType();
				logCtx.println("type="+type, Level.DEBUG);
				// Kinds other than connection and business object are skipped and appear in no
				// output list.
				if (aKind != BaseKind.connection && aKind != BaseKind.businessobject) {
					continue;
				}
				// Types that handleAsConnection accepts are deleted as links even though their id
				// is short, and they end up under "connections".
				final boolean isItFakeBO = TypesUtil.handleAsConnection(type);
				logCtx.println("handleAsConnection:"+isItFakeBO, Level.DEBUG);
				//true object
				if (!isItFakeBO) {
					if (aKind == BaseKind.connection) {
						connectionNavBusList.add(NavBusUtil.getNavBusConnectionFromOxid(_ctx, oxid));
						instancesList.add(realTobeDeletedList.get(i));
					} else if(aKind == BaseKind.businessobject) {	
						referencesenBusObjectList.add(NavBusUtil.getNavBusObjectFromOxid(_ctx, oxid));
						referencesList.add(realTobeDeletedList.get(i));
					}
				}
				//fake relation object
				else
					{
					Map<String, Object> resultMap = RelationAuthUtilBase.createResultReport();
					RelationAuthUtilLWC.deleteLinkInternal(_ctx, realTobeDeletedList.get(i),resultMap);
					if(resultMap.containsKey("deletedConnections") && (List<String>)resultMap.get("deletedConnections") !=null)
						connectionList.addAll((ArrayList<String>)resultMap.get("deletedConnections"));
					}
			}
		//Deletion bulk true objects
		if(connectionNavBusList.size()>0)
		{
			// Instances are reported only when the bulk deletion returns true; a false result
			// leaves them out of the map without an error.
			if(InstanceAuthUtilLWC.deleteBulkInternal(_ctx, (List<INavBusConnection>) (List) connectionNavBusList))
				infoMap.put("instances",instancesList);
		}
		if(referencesenBusObjectList.size()>0)
			{
				// References are reported once the bulk call returns, with no result check.
				ReferenceAuthUtilLWC.deleteBulkInternal(_ctx, (List<INavBusObject>) (List) referencesenBusObjectList);
				infoMap.put("references",referencesList);
		}
		
			if(connectionList.size()>0){
				infoMap.put("connections",connectionList);
		}
		logCtx.println("infoMap=" +infoMap);
		logCtx.println("Leaving EntityAuthUtilLWC.deleteBulk...");
		return infoMap;
	}	
    }
