/*
 * Tests JarConfigParser under Robolectric with XML written to temporary files. One test checks a
 * full config's version, minimum space, command-to-entry mapping and entries. The other checks an
 * empty path, an unknown command name, a missing file and a non-numeric minspace.
 */
package cn.uc.gamesdk.jarconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.uc.gamesdk.iface.Commands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class JarConfigParserTest {

	/**
	 * Writes the XML as UTF-8 to a temp file that is deleted when the JVM exits, and returns its
	 * path because loadConfig takes a path.
	 */
	private static String write(String xml) throws IOException {
		File f = File.createTempFile("entry", ".xml");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return f.getPath();
	}

	@Test
	public void loadConfigReadsVersionSpaceCommandsAndEntries() throws Exception {
		JarConfigParser parser = new JarConfigParser();
		parser.loadConfig(write("<project ve=\"2.1\" minspace=\"5\">"
				+ "<jarApi name=\"login\" entry=\"core\"/><jarApi name=\"pay\" entry=\"payment\"/>"
				+ "<entry name=\"core\" entryclass=\"a.Core\" entryjar=\"core.jar\"/>"
				+ "<entry name=\"payment\" entryclass=\"a.Pay\" entryjar=\"pay.jar\"/></project>"));

		assertEquals("2.1", parser.getVersion());
		assertEquals(5, parser.getMinSpace());
		assertEquals("core", parser.getCommandEntries().get(Commands.LOGIN));
		assertEquals("payment", parser.getCommandEntries().get(Commands.PAY));
		// Requires the entry keys to iterate in document order, core before payment.
		assertEquals("[core, payment]", parser.getEntries().keySet().toString());
		assertEquals("a.Pay", parser.getEntries().get("payment").entryClass);
		assertEquals("pay.jar", parser.getEntries().get("payment").entryJar);
	}

	@Test
	public void errorPaths() throws Exception {
		JarConfigParser parser = new JarConfigParser();
		// With this path the parser throws nothing, leaves the entries null and reports a minimum
		// space of 2.
		parser.loadConfig("");
		assertNull(parser.getEntries());
		assertEquals(2, parser.getMinSpace());

		try {
			// A jarApi whose name matches no command makes loadConfig throw with the parser's own
			// message.
			parser.loadConfig(write("<project ve=\"1\"><jarApi name=\"nosuch\" entry=\"x\"/></project>"));
			fail();
		} catch (XmlPullParserException e) {
			assertEquals("解析Jar配置文件出错", e.getMessage());
		}
		try {
			parser.loadConfig("/nonexistent/entry.xml");
			fail();
		} catch (IOException e) {
			assertEquals("找不到XML文件或文件不可读", e.getMessage());
		}
		try {
			parser.loadConfig(write("<project ve=\"1\" minspace=\"lots\"/>"));
			fail();
		} catch (NumberFormatException e) {
			// A failed minspace parse leaves the minimum space at 2.
			assertEquals(2, parser.getMinSpace());
		}
	}
}
