/*
 * Converts attribute maps into the tables the dictionary-based API takes, and back. The JSON route
 * keeps string keys and rewrites each "Interface.attr" key into the extension form the dictionary
 * names. The map route resolves each "Class.attr" key to its attribute definition and drops any
 * key it cannot resolve. On both routes, list values become String arrays. Double attributes are
 * normalized from the user's number format and preferred unit through getAttributeMKSValue,
 * convertAttributeValueToMKS and parseLocaleNumber, in that order.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class EntityAuthUtil {

	/**
	 * Convert Input JSON to internal enterprise object
	 * 
	 * @param iWebServiceContext
	 * @param jsonMasterObject
	 * @return Hashtable - Internal enterprise object
	 * @throws MatrixException
	 */
	@SuppressWarnings("rawtypes")
	public static Hashtable<String, Object> getHashtableFromJsonObject(WebServiceContext iWebServiceContext,
			Map<String, Object> jsonMasterObject)
		throws MatrixException {

		// Hashtable rejects null values, so a JSON entry whose value is null makes put throw
		// NullPointerException instead of being skipped.
		Hashtable<String, Object> temporaryHashTable = new Hashtable<String, Object>();

		IPLMDictionaryPublicFactory factory_instance = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf iPLMDictionaryPublicItf = factory_instance.getDictionary();
		Set keySet = jsonMasterObject.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object value = jsonMasterObject.get(key);

			StringBuffer trace = new StringBuffer(key);
			trace.append("=");
			trace.append(value);
			iWebServiceContext.println(trace.toString());

			String tableKey = key;
			int separator = key.indexOf('.');

			// A dot at index 0 is not a separator. For "IntfA.weight", with IntfA found in package
			// PkgX, the key becomes "Ext(PkgX/IntfA).weight"; if the interface is unknown, only
			// "weight" is kept.
			if (separator > 0) {
				String interfaceName = key.substring(0, separator);
				tableKey = key.substring(separator + 1);
				IPLMDictionaryPublicInterfaceItf iPLMDictionaryPublicInterfaceItf = iPLMDictionaryPublicItf
						.getInterface(iWebServiceContext.getContext(), interfaceName);
				if (iPLMDictionaryPublicInterfaceItf != null) {
					String packageName = iPLMDictionaryPublicInterfaceItf.getPackageName(iWebServiceContext
							.getContext());
					tableKey = "Ext(" + packageName + "/" + interfaceName + ")." + tableKey;
				}
			}

			// Only ArrayList values are converted; other values are stored as they are.
			// String.valueOf turns [1, 2] into {"1", "2"} and a null element into "null".
			if (value instanceof ArrayList) {
				ArrayList ar = (ArrayList) value;
				String valueInString = value.toString();
				if (ar.size() > 0) {
					String[] values = new String[ar.size()];
					for (int i = 0; i < ar.size(); i++) {
						values[i] = String.valueOf(ar.get(i));
					}
					value = values;
				}
				else {
					value = new String[0];
				}
				temporaryHashTable.put(tableKey, value);
			}
			else {
				temporaryHashTable.put(tableKey, value);
			}
		}
		return temporaryHashTable;
	}

	/**
	 * Set attributes to internal enterprise object
	 * 
	 * @param iWebServiceContext
	 * @param map
	 * @return Hashtable - Internal enterprise object
	 * @throws MatrixException
	 */
	@SuppressWarnings("rawtypes")
	public static Hashtable<IPLMDictionaryPublicAttributeItf, Object> getHashtableFromMap(
			WebServiceContext iWebServiceContext, Map<String, Object> map)
		throws MatrixException {

		Hashtable<IPLMDictionaryPublicAttributeItf, Object> temporaryHashTable = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();

		IPLMDictionaryPublicFactory factory_instance = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf iPLMDictionaryPublicItf = factory_instance.getDictionary();
		Context context = iWebServiceContext.getContext();
		Object value = null;

		Iterator<Map.Entry<String, Object>> itr = map.entrySet().iterator();

		while (itr.hasNext()) {
			Map.Entry<String, Object> entry = itr.next();
			String key = entry.getKey();
			// Keys must be "Class.attribute": keyarray[1] is read once the class is found, so a
			// known class name without a dot throws ArrayIndexOutOfBoundsException, and anything
			// after a second dot is ignored.
			String[] keyarray = key.split("\\.");
			IPLMDictionaryPublicClassItf iPLMDictionaryPublicClassItf = iPLMDictionaryPublicItf.getClass(context,
					keyarray[0]);
			// Keys whose class or attribute is not in the dictionary are left out without notice.
			if (null != iPLMDictionaryPublicClassItf) {
				IPLMDictionaryPublicAttributeItf iPLMDictionaryPublicAttributeItf = iPLMDictionaryPublicClassItf
						.getAttribute(context, keyarray[1]);
				if (null != iPLMDictionaryPublicAttributeItf) {
					value = entry.getValue();
					if (value instanceof List) {
						int i = 0;
						List lstValues = (List) value;
						String[] values = new String[lstValues.size()];
						for (Object objValues : lstValues) {
							values[i] = objValues.toString();
							i++;
						}
						value = values;
					}
					// Only attributes whose primitive is "Double" go through locale and unit
					// conversion; all other values are stored as given.
					if ((iPLMDictionaryPublicAttributeItf.getPrimitive(context)).equals("Double")) {
						// Get real value according to preferred unit
						value = getAttributeMKSValue(context, iPLMDictionaryPublicAttributeItf, value);
					}
					temporaryHashTable.put(iPLMDictionaryPublicAttributeItf, value);
				}
			}
		}
		return temporaryHashTable;
	}

	private static Object getAttributeMKSValue(Context context, IPLMDictionaryPublicAttributeItf attributeDef,
			Object value)
		throws MatrixException {
		Object attValue = value;
		Locale locale = context.getLocale();

		// Each element of a multi-valued array is read in the context locale and written back into
		// the same array.
		if (attributeDef.isMultiValuated(context) && (value instanceof String[])) {
			String[] arrAttValue = (String[]) value;
			for (int i = 0; i < arrAttValue.length; ++i) {
				arrAttValue[i] = convertAttributeValueToMKS(context, attributeDef, locale, arrAttValue[i]);
			}
			attValue = arrAttValue;
		}
		else {
			// A Number such as 2.5 prints with a dot, so it is read with Locale.ROOT. A String is
			// read in the user's locale, so "2,5" under a French locale gives "2.5".
			attValue = convertAttributeValueToMKS(context, attributeDef,
					(value instanceof Number) ? Locale.ROOT : locale, value.toString());
		}

		return attValue;
	}

	private static String convertAttributeValueToMKS(Context context, IPLMDictionaryPublicAttributeItf attrDef,
			Locale locale, String value)
		throws MatrixException {
		String attValue = value;

		// Without a preferred unit, the value is only normalized to plain number text.
		if ((attrDef != null) && !("".equals(attrDef.getPreferredUnit(context)))) {
			// convert value in MKS
			double newvalue = 0;

			// The normalized text goes through Double.parseDouble, so text that parseLocaleNumber
			// could not parse may throw NumberFormatException here. The converted result is
			// returned as Double text, so a whole number ends in ".0".
			newvalue = KweInterfacesServices.getKweDictionary()
					.findUnit(context, attrDef.getPreferredUnit(context))
					.convert(Double.parseDouble(parseLocaleNumber(locale, value)));

			attValue = Double.valueOf(newvalue).toString();
		}
		else {
			// pass through
			attValue = parseLocaleNumber(locale, value);
		}

		return attValue;
	}

	/**
	 * Each key is replaced by its definition's name; values pass through unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String, Object> getMapFromHashtable(Map<IPLMDictionaryPublicAttributeItf, Object> hashtableAttr)
		throws MatrixException {
		Map<String, Object> objAttr = new HashMap<String, Object>(hashtableAttr.size());
		Iterator iterator = hashtableAttr.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			IPLMDictionaryPublicAttributeItf attributeDef = (IPLMDictionaryPublicAttributeItf) entry.getKey();
			objAttr.put(attributeDef.getName(), entry.getValue());
		}
		return objAttr;
	}

	private static String parseLocaleNumber(Locale in_locale, String numberStr) {
		NumberFormat numberFormat = NumberFormat.getInstance(in_locale);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(in_locale);
		// locales whose grouping separator is a non-breaking space (char 160) or a narrow one
		if (symbols.getGroupingSeparator() == '\u00A0' || symbols.getGroupingSeparator() == '\u202F') {
			// Plain spaces are removed so that input such as "1 234,5", typed with ordinary
			// spaces, still parses in these locales.
			numberStr = numberStr.replace(" ", "");
		}
		try {
			// NumberFormat.parse returns a Long for whole values, so "12,0" comes back as "12". It
			// stops at the first character it cannot use, dropping any trailing text.
			return numberFormat.parse(numberStr).toString();
		}
		catch (ParseException e) {
			// On failure, the raw text is returned unchanged.
			e.printStackTrace();
			return numberStr;
		}
	}
}
