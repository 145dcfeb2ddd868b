package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the configuration XMLs of the web services and gives them as maps.
 * <p>
 * A configuration is named by a framework folder and a file name, for example "MfgItems" and
 * "DELWebMfgAssetsPhantomNodeConfig.xml". The XML a request sends in its payload (stored in the
 * request's custom data by {@link #saveXMLConfigFromPayloadInCustomData}) is used first. Otherwise
 * the default file is read: {@code <dir>/<folder>/<file>} when the system property
 * {@value #CONFIG_DIR_PROPERTY} names a directory, else the class path resource
 * {@code /<folder>/<file>}.
 * <p>
 * In the map, an element is a HashMap of its attributes (as strings) and of its child elements by
 * name; a child element that occurs several times is an ArrayList of them. An element other than
 * the root with neither attribute nor child element is its text. The text of an element that also
 * has attributes or children is under "content". The root element is the only key of the returned
 * map.
 */
public class ConfigurationXMLUtilBase {

	/** system property naming the directory of the default configuration XMLs */
	public static final String CONFIG_DIR_PROPERTY = "pprRestServices.configXmlDir";

	private static final String CUSTOM_DATA_PREFIX = "configurationXML:";
	private static final String TEXT_KEY = "content";

	/** parsed default files, by folder and file name */
	private static final Map<String, Map<String, Object>> defaultXMLCache = new ConcurrentHashMap<>();

	protected ConfigurationXMLUtilBase() {
	}

	/**
	 * Stores the XML the payload holds under the given key, if any, as the configuration named by
	 * folder and file name for the rest of this request. A missing or empty value changes nothing.
	 */
	public static void saveXMLConfigFromPayloadInCustomData(WebServiceContextBase context, Map<String, ?> payload,
			String payloadKey, String folder, String fileName) {
		if (payload == null)
			return;
		Object xml = payload.get(payloadKey);
		// Only a non-blank String is stored. Any other value leaves the default configuration in
		// use.
		if (xml instanceof String && !((String) xml).isBlank())
			context.setCustomData(customDataKey(folder, fileName), xml);
	}

	/**
	 * @return the configuration as a map, or null when neither the request nor the default file
	 *         holds it
	 * @throws Exception when the XML cannot be read or parsed
	 */
	public static Map<String, Object> getDefaultConfigurationXMLAsMap(WebServiceContextBase context, String folder,
			String fileName) throws Exception {
		// XML from the payload is parsed again on every call and is never cached.
		Object payloadXML = context.getCustomData(customDataKey(folder, fileName));
		if (payloadXML instanceof String)
			return xmlToMap(new InputSource(new StringReader((String) payloadXML)));
		return readDefaultFile(folder, fileName);
	}

	/**
	 * Same as {@link #getDefaultConfigurationXMLAsMap}, but a default file is parsed once and the same
	 * map is given to every caller.
	 */
	public static Map<String, Object> getCachedDefaultConfigurationXMLAsMap(WebServiceContextBase context, String folder,
			String fileName) throws Exception {
		Object payloadXML = context.getCustomData(customDataKey(folder, fileName));
		if (payloadXML instanceof String)
			return xmlToMap(new InputSource(new StringReader((String) payloadXML)));
		// Only default files are cached, so a missing file (null) is looked up again on each call.
		// Every caller gets the same cached map, so callers must not change it.
		String cacheKey = folder + "/" + fileName;
		Map<String, Object> cached = defaultXMLCache.get(cacheKey);
		if (cached == null) {
			cached = readDefaultFile(folder, fileName);
			if (cached != null)
				defaultXMLCache.put(cacheKey, cached);
		}
		return cached;
	}

	/**
	 * @return true when both names are given and the file name is a plain XML file name
	 */
	protected static boolean validateXMLConfigurationInputs(String fileName, String folder) {
		// Example: ("a.XML", "MfgItems") is accepted. "../x.xml", "sub/x.xml" and "a..b.xml" are
		// not.
		return isPlainName(folder) && isPlainName(fileName) && fileName.toLowerCase().endsWith(".xml");
	}

	/**
	 * @return 200 with the configuration as JSON, or 404 when it is not found
	 */
	protected static Response getDefaultConfigurationXML(WebServiceContextBase context, String folder, String fileName) {
		// A bad name is answered as not found, and no file is opened.
		if (!validateXMLConfigurationInputs(fileName, folder))
			return Response.status(Response.Status.NOT_FOUND).build();
		Map<String, Object> xmlAsMap;
		try {
			xmlAsMap = getDefaultConfigurationXMLAsMap(context, folder, fileName);
		} catch (Exception e) {
			context.getLogContext().println("Cannot read configuration XML " + folder + "/" + fileName + ": " + e);
			return Response.serverError().build();
		}
		if (xmlAsMap == null)
			return Response.status(Response.Status.NOT_FOUND).build();
		return Response.ok(JsonUtil.convertToJsonString(xmlAsMap)).build();
	}

	/**
	 * @return 200 with the given XML as JSON, or 500 when it cannot be parsed
	 */
	protected static Response xmlAsJsonResponse(WebServiceContextBase context, String folder, String fileName,
			InputSource xml) {
		try {
			return Response.ok(JsonUtil.convertToJsonString(xmlToMap(xml))).build();
		} catch (Exception e) {
			context.getLogContext().println("Cannot parse configuration XML " + folder + "/" + fileName + ": " + e);
			return Response.serverError().build();
		}
	}

	private static String customDataKey(String folder, String fileName) {
		return CUSTOM_DATA_PREFIX + folder + "/" + fileName;
	}

	private static boolean isPlainName(String name) {
		return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
	}

	private static Map<String, Object> readDefaultFile(String folder, String fileName) throws Exception {
		if (!isPlainName(folder) || !isPlainName(fileName))
			return null;
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		// When the directory is set, a file missing there gives null, and the class path is then
		// not tried.
		if (dir != null && !dir.isEmpty()) {
			Path file = Path.of(dir, folder, fileName);
			if (!Files.isRegularFile(file))
				return null;
			try (InputStream in = Files.newInputStream(file)) {
				return xmlToMap(new InputSource(in));
			}
		}
		// The leading slash looks the resource up from the class path root, not from this class's
		// package.
		try (InputStream in = ConfigurationXMLUtilBase.class.getResourceAsStream("/" + folder + "/" + fileName)) {
			if (in == null)
				return null;
			return xmlToMap(new InputSource(in));
		}
	}

	private static Map<String, Object> xmlToMap(InputSource xml)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// configuration files name no external entity or DTD
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Any DOCTYPE makes parse throw SAXException, so a file that declares one cannot be read.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Without namespaces, a prefixed tag keeps its prefix in the key, for example
		// "ns:Attribute".
		factory.setNamespaceAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(xml);
		Element root = doc.getDocumentElement();
		Object rootValue = elementToValue(root);
		// Example: <Root/> gives {Root={}}, and <Root>t</Root> gives {Root={content=t}}.
		if (rootValue instanceof String) {
			// the root is always a map, even with neither attribute nor child element
			Map<String, Object> rootMap = new HashMap<>();
			if (!((String) rootValue).isEmpty())
				rootMap.put(TEXT_KEY, rootValue);
			rootValue = rootMap;
		}
		Map<String, Object> result = new HashMap<>();
		result.put(root.getTagName(), rootValue);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object elementToValue(Element element) {
		Map<String, Object> map = new HashMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node att = attributes.item(i);
			map.put(att.getNodeName(), att.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String name = child.getNodeName();
				Object value = elementToValue((Element) child);
				// Example: <C><A/><A x="1"/></C> gives A=["", {x=1}]. The first A is a string and
				// the second a map, both kept in document order.
				Object present = map.get(name);
				if (present == null) {
					map.put(name, value);
				} else if (present instanceof ArrayList) {
					((ArrayList<Object>) present).add(value);
				} else {
					ArrayList<Object> list = new ArrayList<>();
					list.add(present);
					list.add(value);
					map.put(name, list);
				}
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text and CDATA around child elements are joined without a separator before
				// trimming. Comments and processing instructions are left out.
				text.append(child.getNodeValue());
			}
		}
		String trimmed = text.toString().trim();
		// An element with no attribute and no child becomes its trimmed text. Whitespace-only text
		// gives "".
		if (map.isEmpty())
			return trimmed;
		// Blank text is not stored, so a map has a "content" key only when there is text.
		if (!trimmed.isEmpty())
			map.put(TEXT_KEY, trimmed);
		return map;
	}

	/**
	 * @return the elements under the given key of an element map: none, the one element, or the
	 *         repeated ones
	 */
	@SuppressWarnings("unchecked")
	static List<Object> asList(Object value) {
		if (value == null)
			return new ArrayList<>();
		// A stored list is returned as it is, so adding to it changes the element map.
		if (value instanceof List)
			return (List<Object>) value;
		List<Object> one = new ArrayList<>();
		one.add(value);
		return one;
	}
}
