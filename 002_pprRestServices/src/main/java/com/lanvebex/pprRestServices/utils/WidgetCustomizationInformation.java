package com.lanvebex.pprRestServices.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Widget customization information, serializable to JSON.
 */
public class WidgetCustomizationInformation implements Comparable<WidgetCustomizationInformation> {
	
	final private static char quoteChar					= '"';
	final private static char commaChar					= ',';
	final private static String nullStr					= "null";
	final private static String widgetIDStr				= "\"widgetID\":";
	final private static String nameStr					= "\"name\":";
	final private static String custoInfoStr			= "\"customizationInformation\":[";
	final private static String endJSONStr				= "]}";
	final private static String PIDStr					= "PID";
	final private static String titleStr				= "title";

	 
	/** Widget ID field */
	final private		String id;
	/** Name field */
	final private		String name;
	/** Customization Items */
	private	List<CustomizationItem> customizationInformation;

	/**
	 * Appends the quoted string, or null, to the builder
	 * @param sb
	 * @param s
	 * @return the builder content
	 */
	private static String convertToQuotedStr(final StringBuilder sb, final String s) {
		// Values are quoted, with any quote or backslash inside a value escaped.
		if (null==s)
			sb.append(nullStr);
		else
			sb.append(quoteChar).append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append(quoteChar);
		return sb.toString();
	}
	
	/**
	 * @class CustomizationItem
	 */
	static public class CustomizationItem {

		final private static String quotedPIDStr	= "\"physicalID\":";
		final private static String quotedTitleStr	= "\"title\":";
		final private static String OOTBStr			= "OOTB";
		
		// Physical ID PID 
		final private String physicalID;
		// Title
		final private String title;
				
		CustomizationItem(final String physicalID, final String title) {
			this.physicalID = physicalID;
			this.title = title;
		}
		
		/**
		 * The default item stands for the out-of-the-box entry: its physical ID is null and its
		 * title is "OOTB".
		 */
		CustomizationItem() {
			this.physicalID	= null;
			this.title		= OOTBStr;
		}

		@Override
		public String toString() {
			//{"physicalID":"5169466","title":"title 5"}
			StringBuilder sb = new StringBuilder(80).append('{')
					                                .append(quotedPIDStr)
					                                ;
			WidgetCustomizationInformation.convertToQuotedStr(sb, physicalID);
			sb.append(commaChar)
			  .append(quotedTitleStr)
			  ;
			WidgetCustomizationInformation.convertToQuotedStr(sb, title);
			sb.append('}');
			return sb.toString();
		}
	}
	
	/**
	 * Create a widget customization without items
	 * @param id
	 * @param name
	 */
	public WidgetCustomizationInformation(final String id, final String name) {
		this.id = id;
		this.name = name;
		this.customizationInformation = new ArrayList<>();
	}
	
	/**
	 * For Custom Default, we need only the list of CustoInformations 
	 * @param customizationInformation
	 */
	public WidgetCustomizationInformation(List<CustomizationItem> customizationInformation) {
		this.id = null;
		this.name = null;
		this.customizationInformation = customizationInformation;
	}
	
	/**
	 * Add Customization items
	 * @param ni
	 */
	public void addCustomizationItem(final List<CustomizationItem> ni) {
		customizationInformation.addAll(ni);
	}
	
	/**
	 * Return the list of Document Informations : [{ PID: "PID", title: "docTitle" }, ...]
	 * @return List of maps with PID and title
	 */
	public List<Object> getListOfDocumentsInformation() {
		List<Object> list = new ArrayList<>();
		for (CustomizationItem ci : customizationInformation) {
			Map<String, String> m = new HashMap<>(2);
			m.put(PIDStr, ci.physicalID);
			m.put(titleStr, ci.title);
			list.add(m);
		}

		return list;
	}


	@Override
	public int compareTo(WidgetCustomizationInformation ci) {
		// Sorting by name throws a NullPointerException for instances built from a list alone,
		// because their name is null.
		return name.compareTo(ci.name);
	}
	
	@Override
	public String toString() {
		//{"widgetID":"WIDGETMONDOCSLIST","name":"Mon Docs List Default Name","customizationInformation":[..., {"physicalID":"5169466","title":"T-Elt 1877"},...]} 
		StringBuilder sb = new StringBuilder(256).append('{')
				                                 .append(widgetIDStr)
				                                 ;
		                                  convertToQuotedStr(sb, id);
		sb.append(commaChar)
		  .append(nameStr)
		  ;
		  convertToQuotedStr(sb, name);
		sb.append(commaChar)
		  .append(custoInfoStr)
		  ;
		for (CustomizationItem ci : customizationInformation)
			sb.append(ci).append(commaChar);
		// Each item is followed by a comma, so the trailing one is removed. An empty list gives
		// "[]".
		if (customizationInformation.size()>0)
		      sb.deleteCharAt(sb.length()-1); // Remove last ,
		sb.append(endJSONStr);
		return sb.toString();
	}
}
