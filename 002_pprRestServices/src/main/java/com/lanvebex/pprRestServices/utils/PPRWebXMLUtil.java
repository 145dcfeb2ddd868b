package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.WidgetCustomizationInformation.CustomizationItem;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.CacheControlManagement;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger.Level;
import org.xml.sax.InputSource;

/**
 * REST utilities:
 * <ul>
 * <li>getting the widget configuration from a document.
 * <li>getting the server configuration XMLs from a document.
 * </ul>
 */
public class PPRWebXMLUtil extends ConfigurationXMLUtilBase
{

	/**
	 * Selects which kind of configuration document a request refers to: client side (widget) or
	 * server side.
	 */
	public enum CustoDocument
	{
		/** client side configuration documents */
		Client,
		/** server side configuration documents */
		Server;

	}

	/** zip file containing configuration XML */
	private final static String	zipFileName		= "xmlparams.zip";

	/*------------------------------
	 * Xml Configuration Documents
	 *------------------------------*/

	/** map containing the document title pattern of widgets managed by customization */
	private final static Map<String, String>	widgetsList			= Map.of("MFN", "MFNParameters*", // Manufacturing Items
			"SIE", "SIEParameters*", // Service Items
			"CST", "CSTParameters*", // Construction Items
			"MGA", "MGAParameters*", // Process Management
			"SVR", "SVRParameters*", // Service Processes Management
			"RME", "RMEParameters*"); // Recipes Management

	/** map containing name of widges managed by customization */
	private final static Map<String, String>	widgetsNameList	= Map.of("MFN", "Manufacturing Items Management", // Manufacturing Items
			"SIE", "Service Items Management", // Service Items
			"CST", "Construction Items Management", // Construction Items
			"MGA", "Process Management", // Process Management
			"SVR", "Service Process Management", // Service Processes Management
			"RME", "Recipe Management"); // Recipes Management
	/** default product label when no product label was found */
	final private static String					genericProduct	= "Generic Widget name";

	/**
	 * Gets all the configuration document infos for use in administration dialog.
	 *
	 * @param context : Web service context
	 * @param lang language making the query (for title translations)
	 * @return List of datasets associated with each option.
	 */
	public static List<WidgetCustomizationInformation> getWidgetsCustomizationInformation(WebServiceContext context,
			String lang)
	{
		// result: default configs informations
		final List<WidgetCustomizationInformation> listDefaultConfigs = new ArrayList<WidgetCustomizationInformation>();
		// Map.of gives no iteration order, so widgets are visited in an unspecified order; the
		// sort below makes the result order stable.
		for(Map.Entry<String, String> entry : widgetsList.entrySet())
		{
			// Both maps are keyed by the same widget codes; a code missing from the name map falls
			// back to the generic label.
			String widgetName = widgetsNameList.get(entry.getKey());
			if(widgetName == null)
				widgetName = genericProduct;
			final WidgetCustomizationInformation defaultConfig = new WidgetCustomizationInformation(entry.getKey(), widgetName);

			final List<CustomizationItem> customizInfos = getCustoParametersSetsInfo(context, entry.getValue(), lang);
			// Index 0 always holds an empty item, so every widget offers a default entry ahead of
			// any found documents, even when the search returns nothing.
			customizInfos.add(0, new WidgetCustomizationInformation.CustomizationItem());

			defaultConfig.addCustomizationItem(customizInfos);
			listDefaultConfigs.add(defaultConfig);
		}
		// Relies on the ordering defined by WidgetCustomizationInformation.
		Collections.sort(listDefaultConfigs);
		return listDefaultConfigs;
	}

	/**
	 * @param webServiceContext : PLM context
	 * @param widgetName pattern of Document titles (using * for wilcard)
	 * @param lang language used for title translations
	 * @return list of document information
	 */
	public static List<CustomizationItem> getCustoParametersSetsInfo(WebServiceContext webServiceContext,
			String widgetName,
			String lang)
	{
		// Any failure during the search is logged and swallowed, so callers get a partial or empty
		// list, never an exception.
		final LogContext logCtx = webServiceContext.getLogContext();
		final Map<String, Integer> titleMap = new HashMap<String, Integer>();
		final List<CustomizationItem> listCustomizInfos = new ArrayList<CustomizationItem>();
		final String busType = "Document";
		Query query = null;
		// A null or empty pattern skips the search and returns an empty list.
		if(widgetName != null && !widgetName.isEmpty())
		{
			final String titleExp = widgetName;
			try
			{
				// get the vaults to search for documents
				final List<String> listVaults = DicoUtil.getVaultsForSearch(webServiceContext, busType);
				// search in all vaults for Document pattern
				for(final String vault : listVaults)
				{
					// Caps results per vault, so at most 100 documents per vault are listed.
					final short limitSearch = 100;

					query = new Query();
					query.setVaultPattern(vault);
					query.setBusinessObjectType(busType);
					query.setBusinessObjectName("*");
					query.setBusinessObjectRevision("*");
					// The pattern is put into the where clause as is; '*' in the pattern acts as
					// the wildcard of the match operator.
					final String clause = "attribute[Title] match '" + titleExp + "'";
					query.setWhereExpression(clause);

					// limit number of search results
					query.setObjectLimit(limitSearch);

					logCtx.println("Searching for Document Title " + titleExp + " in vault " + vault, Level.DEBUG);

					final StringList busSelects = new StringList();
					busSelects.add("physicalid");
					busSelects.add("attribute[Title]");
					final QueryIterator queryDocs = query.getIterator(webServiceContext.getContext(), busSelects, limitSearch);
					while(queryDocs.hasNext())
					{
						final BusinessObjectWithSelect boSelect = queryDocs.next();
						final String physicalId = boSelect.getSelectData("physicalid");
						String title = boSelect.getSelectData("attribute[Title]");

						// A translated title from the document's zip takes precedence over the
						// Title attribute when one is found.
						final String titleByXmlItem = getTitleFromZipInDocument(webServiceContext, boSelect.getObjectId(webServiceContext.getContext()), lang);
						if(titleByXmlItem != null)
							title = titleByXmlItem;

						// Titles are counted across all vaults so repeated titles get a suffix:
						// the first "A" stays "A", the second becomes "A (1)", the third "A (2)".
						Integer occurence = titleMap.get(title);
						String uniqueTitle = title;
						if(occurence == null)
							titleMap.put(title, 1);
						else
						{
							titleMap.put(title, occurence + 1);
							uniqueTitle = new StringBuilder(title).append(" (").append(occurence).append(')').toString();
						}
						logCtx.println("Document physicalid: " + physicalId + " uniqueTitle: " + uniqueTitle, Level.DEBUG);
						listCustomizInfos.add(new WidgetCustomizationInformation.CustomizationItem(physicalId, uniqueTitle));
					}
					// must close the query iterator to prevent session blocked
					queryDocs.close();
				}
			}
			catch(final Throwable e)
			{
				ExceptionUtil.printException(e, logCtx);
			}
		}
		return listCustomizInfos;
	}

	/***
	 * Gives xmllist from given document. If no xmllist found returns default xmllist.
	 *
	 * @param context
	 * @param widgetName : widget name associated to configuration document
	 * @param format : format of configuration XML
	 * @param documentPID : physical id of the document
	 * @return configuration XML as JSON response
	 * @throws WebApplicationException
	 */
	public static Response getConfigurationXML(WebServiceContext context,
			String widgetName,
			String format,
			String documentPID) throws WebApplicationException
	{

		// An invalid format or widget name falls back to the default configuration with no widget
		// or format, so the document id is ignored in that case.
		Response xmlJsonResponse = null;
		// if request XML, manage load of a document
		if(validateXMLConfigurationInputs(format, widgetName))
		{
			// get XML content from the document
			InputSource xmlConf = getXMLContentFromDocument(context, format, documentPID);

			// check xml found
			if(xmlConf != null)
				xmlJsonResponse = PPRWebXMLUtil.xmlAsJsonResponse(context, widgetName, format, xmlConf);
			// no xml found in the document: use the default one
			else
				xmlJsonResponse = getDefaultConfigurationXML(context, widgetName, format);
		}
		// default case, get the default xml
		else
			xmlJsonResponse = getDefaultConfigurationXML(context, null, null);

		return xmlJsonResponse;
	}

	/**
	 * get AlternateInputSource from xmllist located in zip file from document
	 *
	 * @param context : ENOVIA context
	 * @param format : format of configuration XML
	 * @param documentPID : physical id of the document
	 * @return InputSource
	 */
	private static InputSource getXMLContentFromDocument(WebServiceContext context,
			String format,
			String documentPID)
	{
		// Returns null when the context is missing, the id is empty, the document is not found, or
		// neither the direct file nor the zip entry exists; the caller then uses the default XML.
		final Context matrixContext = context.getContext();
		final LogContext logContext = context.getLogContext();
		byte[] xmlContentBytes = null;
		final String busType = "Document";
		InputSource xmlConfigurationInputSource = null;

		if(matrixContext != null && documentPID != null && !documentPID.isEmpty())
		{
			try
			{
				// get the vaults to search for documents
				final List<String> listVaults = DicoUtil.getVaultsForSearch(context, busType);
				// search in all vaults for Document pattern
				for(final String vault : listVaults)
				{
					logContext.println("Searching for Document PID=" + documentPID + " in vault " + vault, Level.DEBUG);

					// A physical id identifies at most one document, so one result per vault is
					// enough.
					final short limitSearch = 1;

					final Query query = new Query();
					query.setVaultPattern(vault);
					query.setBusinessObjectType(busType);
					query.setBusinessObjectName("*");
					query.setBusinessObjectRevision("*");
					// quotes are removed so the id cannot leave the quoted literal
					final String clause = "physicalid match '" + documentPID.replace("'", "") + "'";
					query.setWhereExpression(clause);

					// limit search to one result
					query.setObjectLimit(limitSearch);

					final StringList busSelects = new StringList();
					final QueryIterator queryDocs = query.getIterator(matrixContext, busSelects, limitSearch);
					try
					{

					if(queryDocs.hasNext())
					{
						final BusinessObject docBO = queryDocs.next();

						final String m1Id = docBO.getObjectId(matrixContext);
						logContext.println("Document found, M1ID: " + m1Id, Level.DEBUG);
						boolean checkoutEligible = false;
						try
						{
							// A file stored directly under the format name is tried first; an
							// exception from the eligibility check is treated as "not eligible".
							checkoutEligible = FcsSupport.isCheckoutEligible(matrixContext, m1Id, "", format, null);
						}
						catch(final MatrixException e)
						{
						}
						if(checkoutEligible)
						{
							final ByteArrayOutputStream content = new ByteArrayOutputStream();
							FcsSupport.fcsCheckout(m1Id, matrixContext, false, "", format, content);
							if(logContext != null)
								logContext.println("XML content retrieved from document", Level.DEBUG);
							xmlContentBytes = content.toByteArray();
						}
						else
						{
							checkoutEligible = false;
							try
							{
								// Fallback: look for an entry named like the format inside the
								// xmlparams.zip file of the same document.
								checkoutEligible = FcsSupport.isCheckoutEligible(matrixContext, m1Id, "", zipFileName, null);
							}
							catch(final MatrixException e)
							{
							}
							if(checkoutEligible)
							{
								final ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
								FcsSupport.fcsCheckout(m1Id, matrixContext, false, "", zipFileName, contentStream);

								if(logContext != null)
									logContext.println("Zip content retrieved from document", Level.DEBUG);
								try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(contentStream.toByteArray())))
								{
									ZipEntry entry = null;
									while((entry = zipInputStream.getNextEntry()) != null)
									{
										// Entry names must equal the format exactly, including any
										// folder prefix inside the zip.
										if(entry != null && entry.getName().equals(format))
										{
											if(logContext != null)
												logContext.println(format + " found in " + zipFileName, Level.DEBUG);
											final ByteArrayOutputStream output = new ByteArrayOutputStream();
											int len = 0;
											final byte[] buffer = new byte[2048];
											while((len = zipInputStream.read(buffer)) > 0)
												output.write(buffer, 0, len);
											if(logContext != null)
												logContext.println("XML content retrieved from zip in document", Level.DEBUG);
											xmlContentBytes = output.toByteArray();
											break;
										}
									}
								}
							}
						}
					}
					}
					finally
					{
					// Closing the iterator each vault keeps the session from staying blocked.
					queryDocs.close();
					}

					// Stops at the first vault that yielded content; later vaults are not
					// searched.
					if(xmlContentBytes != null)
						break;
				}
			}
			catch(final MatrixException e)
			{
				ExceptionUtil.printException(e, logContext);
			}
			catch(final IOException e)
			{
				ExceptionUtil.printException(e, logContext);
			}
		}

		if(xmlContentBytes != null)
		{
			xmlConfigurationInputSource = new InputSource();
			// The bytes are declared UTF-8 regardless of any encoding stated in the XML prolog.
			xmlConfigurationInputSource.setEncoding(StandardCharsets.UTF_8.name());
			xmlConfigurationInputSource.setByteStream(new ByteArrayInputStream(xmlContentBytes));
		}

		return xmlConfigurationInputSource;
	}

	/**
	 *
	 * @param logContext
	 * @param zipInputStream
	 * @param entry
	 * @param metaJSON name of the expected zip entry
	 * @return JSON string read from given zip input stream
	 * @throws IOException
	 */
	private static String getJSONStringFromZipEntry(LogContext logContext,
			ZipInputStream zipInputStream,
			ZipEntry entry,
			String metaJSON) throws IOException
	{
		String jsonDocument = null;
		// Returns null without consuming the stream when the entry name differs, so the same entry
		// can be tested again against another name.
		if(entry != null && entry.getName().equals(metaJSON))
		{
			if(logContext != null)
				logContext.println(metaJSON + " found in " + zipFileName, Level.DEBUG);
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			int len = 0;
			final byte[] buffer = new byte[2048];
			while((len = zipInputStream.read(buffer)) > 0)
				output.write(buffer, 0, len);
			if(logContext != null)
				logContext.println("JSON content retrieved from zip in document", Level.DEBUG);
			// Content is decoded as UTF-8.
			jsonDocument = output.toString("UTF-8");
		}
		return jsonDocument;
	}

	/**
	 * get the title from the meta JSON located in zip file from document
	 *
	 * @param context : web service context
	 * @param objectId : id of the document
	 * @param lang : language of the title
	 * @return title, or null if none found
	 */
	private static String getTitleFromZipInDocument(WebServiceContext context,
			String objectId,
			String lang)
	{
		final Context matrixContext = context.getContext();
		final LogContext logContext = context.getLogContext();

		boolean checkoutEligible = false;
		String jsonDocument = null;
		String defaultJsonDocument = null;
		String title = null;
		try
		{
			try
			{
				checkoutEligible = FcsSupport.isCheckoutEligible(matrixContext, objectId, "", zipFileName, null);
			}
			catch(final MatrixException e)
			{}
			if(checkoutEligible)
			{
				final ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
				FcsSupport.fcsCheckout(objectId, matrixContext, false, "", zipFileName, contentStream);

				if(logContext != null)
					logContext.println("Zip content retrieved from document", Level.DEBUG);

				// Looks for meta_<lang>.json, or meta_en.json when no language is given.
				String metaJSON = "meta_en.json";
				if(lang != null)
					metaJSON = "meta_" + lang + ".json";
				try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(contentStream.toByteArray())))
				{
					ZipEntry entry = null;
					while((entry = zipInputStream.getNextEntry()) != null)
					{
						// if found terminate
						jsonDocument = getJSONStringFromZipEntry(logContext, zipInputStream, entry, metaJSON);
						// While scanning, the English file is kept as a fallback for non-English
						// requests; only the first English hit is retained.
						if(lang != null && !lang.equals("en") && defaultJsonDocument == null)
						{
							// Only reached when the entry was not the requested language file,
							// since a match consumes the entry's data first.
							defaultJsonDocument = getJSONStringFromZipEntry(logContext, zipInputStream, entry, "meta_en.json");
							if(defaultJsonDocument != null)
								logContext.println("Default english " + "meta_en.json" + " found in zip file", Level.DEBUG);
						}
						if(jsonDocument != null)
							break;
					}
				}
			}
			// English title is used only when the requested language file is absent.
			if(jsonDocument == null)
				jsonDocument = defaultJsonDocument;
			if(jsonDocument != null)
				title = (String)JsonUtil.jsonToMap(jsonDocument).get("title");
		}
		catch(final Exception e)
		{
			ExceptionUtil.printException(e, logContext);
		}
		return title;
	}

	/**
	 * Read xml files from document and return them as json
	 *
	 * @param webServiceContext
	 * @param documentId
	 * @return xmls as json
	 */
	public static Response getServerXMLsFromDocument(WebServiceContext webServiceContext,
			String documentId)
	{
		// Any failure is logged and the files gathered so far are still returned with status 200,
		// possibly as an empty JSON object.
		final Context context = webServiceContext.getContext();
		final LogContext logContext = webServiceContext.getLogContext();
		final Map<String, String> xmls = new HashMap<>();
		// Copied so that removing found names below does not change the shared constant set.
		final Set<String> serverXmlNameSet = new HashSet<>(PPRRestServiceConstantsBase.serverXmlNameSet);
		try
		{
			// 1- Read each xml file from the document
			for(String serverXmlName : serverXmlNameSet)
			{
				boolean checkoutEligible = false;
				try
				{
					// Each expected server XML is first looked up as a file stored directly on the
					// document.
					checkoutEligible = FcsSupport.isCheckoutEligible(context, documentId, "", serverXmlName, null);
				}
				catch(final MatrixException e)
				{}

				if(checkoutEligible)
				{
					final ByteArrayOutputStream os = new ByteArrayOutputStream();
					FcsSupport.fcsCheckout(documentId, context, false, "", serverXmlName, os);
					if(logContext != null)
						logContext.println(serverXmlName + " retrieved from document", Level.DEBUG);

					final String xml = os.toString("UTF-8");
					xmls.put(serverXmlName, xml);
				}
			}

			// 2- If some xmls are still missing, read them from the zip file
			serverXmlNameSet.removeAll(xmls.keySet());
			if(!serverXmlNameSet.isEmpty())
			{
				boolean checkoutEligible = false;
				try
				{
					checkoutEligible = FcsSupport.isCheckoutEligible(context, documentId, "", zipFileName, null);
				}
				catch(final MatrixException e)
				{}

				if(checkoutEligible)
				{
					final ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
					FcsSupport.fcsCheckout(documentId, context, false, "", zipFileName, contentStream);

					if(logContext != null)
						logContext.println("Zip content retrieved from document", Level.DEBUG);

					try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(contentStream.toByteArray())))
					{
						ZipEntry entry = null;
						while((entry = zipInputStream.getNextEntry()) != null)
							if(serverXmlNameSet.contains(entry.getName()))
							{
								if(logContext != null)
									logContext.println(entry.getName() + " found in " + zipFileName, Level.DEBUG);

								final ByteArrayOutputStream output = new ByteArrayOutputStream();
								int len = 0;
								final byte[] buffer = new byte[2048];
								while((len = zipInputStream.read(buffer)) > 0)
									output.write(buffer, 0, len);
								if(logContext != null)
									logContext.println(entry.getName() + " retrieved from zip in document", Level.DEBUG);

								// A name repeated in the zip overwrites the earlier entry's
								// content.
								xmls.put(entry.getName(), output.toString("UTF-8"));
							}

					}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionUtil.printException(e, logContext, "Exception in getXMLsFromZipInDocument: " + e);
		}

		return CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(xmls))).build();
	}

}
