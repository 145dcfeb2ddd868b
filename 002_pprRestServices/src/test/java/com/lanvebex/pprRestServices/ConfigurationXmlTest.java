/*
 * Tests how configuration XMLs are read through ConfigurationXMLUtilBase. Before each test a user
 * is signed in, the configuration folder property is pointed at a fresh temporary directory, and
 * MfgItems/Cfg.xml is written there; after each test the property is cleared. One test reads the
 * file as a nested map and reads a missing file as null. The other shows that an XML saved from
 * the payload is used before the file, by both the plain and the cached reading.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;

/** Reading of the configuration XMLs: the request's payload first, else the default file of the folder. */
class ConfigurationXmlTest {
	@TempDir
	Path dir;
	private WebServiceContext ws;

	@BeforeEach
	void defaultFiles() throws Exception {
		ws = SignedIn.user("planner");
		// The property is set before any file is written or read, so every reading in the test
		// resolves MfgItems against this test's own temporary folder.
		System.setProperty(ConfigurationXMLUtilBase.CONFIG_DIR_PROPERTY, dir.toString());
		Files.createDirectories(dir.resolve("MfgItems"));
		Files.writeString(dir.resolve("MfgItems").resolve("Cfg.xml"),
				"<Cfg version=\"2\"><Type>A</Type><Type>B</Type><Note lang=\"en\">read me</Note></Cfg>");
	}

	@AfterEach
	void noDefaultFiles() {
		System.clearProperty(ConfigurationXMLUtilBase.CONFIG_DIR_PROPERTY);
	}

	// the default file as a map: repeated elements as a list, text beside attributes under "content"; none, null
	@Test
	void defaultFileIsReadWhenThePayloadHoldsNone() throws Exception {
		Map<String, Object> expected = Map.of("Cfg", Map.of("version", "2", "Type", List.of("A", "B"),
				"Note", Map.of("lang", "en", "content", "read me")));
		// A payload value holding only spaces under the named key counts as no XML, so the reading
		// below falls back to the file on disk.
		ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ws, Map.of("xml", "  "), "xml", "MfgItems", "Cfg.xml");
		assertEquals(expected, ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(ws, "MfgItems", "Cfg.xml"));
		// Only the file name differs from the call above; a name with no file in the folder yields
		// null rather than an exception.
		assertNull(ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(ws, "MfgItems", "Missing.xml"));
	}

	// the XML saved from the payload is used before the file, also by the cached reading
	@Test
	void payloadXmlIsUsedBeforeTheFile() throws Exception {
		Map<String, Object> cached = ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ws, "MfgItems", "Cfg.xml");
		// The second cached call returns the very same map instance, so the cached reading keeps
		// its first result instead of parsing the file again.
		assertSame(cached, ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ws, "MfgItems", "Cfg.xml"));
		ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ws, Map.of("cfg", "<Cfg version=\"3\"/>"), "cfg", "MfgItems", "Cfg.xml");
		Map<String, Object> fromPayload = Map.of("Cfg", Map.of("version", "3"));
		assertEquals(fromPayload, ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(ws, "MfgItems", "Cfg.xml"));
		// Even after the file was cached above, the XML saved from the payload is what the cached
		// reading now answers.
		assertEquals(fromPayload, ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ws, "MfgItems", "Cfg.xml"));
	}
}
