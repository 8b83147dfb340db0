/*
 * Loads the template definitions found under the test resources' templates folder and renders some
 * of them. The first test parses every definition with the renderer type its folder implies. It
 * then checks by reflection that each bound field names a public field or a no-argument method of
 * a bean class from the listed packages. The other tests render one CSV line from a
 * TonerLevelHistory, fill an HTML mail body from a RecipientGroup, and read a long HTML template
 * back unchanged.
 */
package components.agent.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.contacts.RecipientGroup;
import components.agent.handler.NotificationHandler;
import components.agent.history.TonerLevelHistory;
import components.common.templates.FieldRenderer;
import components.common.templates.RenderField;
import components.common.tplRenderer.CSVFile;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSTemplate;
import components.common.tplRenderer.XMLFile;

class TemplatesTest {

	/**
	 * Searched in this order and the first package that has the class wins; each prefix ends with
	 * a dot so the simple name can be appended.
	 */
	private static final String[] PACKAGES = { "components.agent.device.tickets.", "components.agent.device.", "components.agent.history.",
			"components.agent.contacts.", "components.agent.events.", "components.common.contacts." };

	/**
	 * The folder is found through one known file in it, Counter.xml.
	 */
	private static File templates() throws Exception {
		return new File(TemplatesTest.class.getResource("/templates/Counter.xml").toURI()).getParentFile();
	}

	/**
	 * Returns null when no listed package has the class, which the caller turns into a test
	 * failure.
	 */
	private static Class<?> bean(String simpleName) {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + simpleName);
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * fillFieldValues throws for a field of the bean's class that the bean lacks, so every field
	 * bound to a class must name one of its fields or methods.
	 */
	@Test
	void everyTemplateFieldExistsInItsBean() throws Exception {
		List<Path> defs = Files.walk(templates().toPath()).filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
		// Guards against the walk finding almost nothing, in which case the loop would pass
		// without checking any templates.
		assertTrue(defs.size() > 50);
		for (Path def : defs) {
			String folder = def.getParent().getFileName().toString();
			// Folder to renderer: bodyTables uses HTMLTable, xlsLabels uses XLSTemplate, csvFiles
			// and import use CSVFile, xmlFiles uses XMLFile, and any other folder uses HTMLDoc.
			Class<? extends FieldRenderer> type = folder.equals("bodyTables") ? HTMLTable.class : folder.equals("xlsLabels") ? XLSTemplate.class
					: folder.equals("csvFiles") || folder.equals("import") ? CSVFile.class : folder.equals("xmlFiles") ? XMLFile.class : HTMLDoc.class;
			FieldRenderer tpl = FieldRenderer.loadDefinition(def.toString(), type);
			assertEquals("1.0", tpl.getTplVersion(), def.toString());
			for (RenderField f : tpl.getFieldList()) {
				// Fields with an empty source class are not bound to a bean and are skipped.
				if (f.getSourceClass().isEmpty())
					continue;
				Class<?> cls = bean(f.getSourceClass());
				if (cls == null)
					fail(def + ": unknown class " + f.getSourceClass());
				try {
					// getField finds public fields only. Otherwise a public no-argument method
					// must exist, or getMethod's NoSuchMethodException fails the test.
					cls.getField(f.getSourceField());
				} catch (NoSuchFieldException e) {
					cls.getMethod(f.getSourceField());
				}
			}
		}
	}

	@Test
	void levelHistoryExportRendersOneCsvLinePerReading() throws Exception {
		// Loads the TonerLevelHistory template as a CSV renderer; it writes into an in-memory
		// stream that openOut sets below.
		FieldRenderer export = NotificationHandler.loadRendererTemplate(templates().getPath(), "TonerLevelHistory", "", RenderType.csv);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((IORenderer) export).openOut(out);
		TonerLevelHistory level = new TonerLevelHistory();
		level.name = "printer1";
		level.ipAddress = "127.0.0.1";
		level.tonerDescription = "Black Toner";
		level.tonerPercentLevel = 42;
		// Values are cleared before each fill, as for each reading of an export.
		export.clearFieldValues();
		export.fillFieldValues(level, null);
		((IORenderer) export).renderLine();
		((IORenderer) export).closeOut();

		// The output is decoded as Cp1252 and split on LF or CRLF: one header line plus one data
		// line.
		String[] lines = out.toString("Cp1252").split("\r?\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("Name;IP Address;Model"), lines[0]);
		assertTrue(lines[1].startsWith("printer1;127.0.0.1;"), lines[1]);
		// The toner description and the percent level land in adjacent columns.
		assertTrue(lines[1].contains(";Black Toner;42;"), lines[1]);
	}

	@Test
	void mailBodyFillsSubjectAndPlaceholders() throws Exception {
		HTMLDoc body = HTMLDoc.loadDefinition(templates() + "/Counter.xml");
		body.loadTemplateBody(templates() + "/Counter.html");
		RecipientGroup group = new RecipientGroup();
		group.groupName = "Office";
		// The group name "Office" fills the subject line, and the counter table placeholder is set
		// directly by its source name.
		body.fillFieldValues(group, "");
		body.setFieldValueBySourceName("counterTable", "<table></table>");

		String html = body.parseTemplate();
		assertTrue(html.startsWith("<subject>Counter report Office</subject>"), html);
		assertTrue(html.contains("<html>"), html);
		assertTrue(html.contains("<table></table>"), html);
	}

	@Test
	void longMailBodyLoadsAsWritten(@TempDir Path dir) throws Exception {
		// 13 characters, then 16 a line, so the first 1024-character chunk the template is read in
		// ends inside a line's indentation
		StringBuilder text = new StringBuilder("<html>\n<body>");
		// With 13 leading characters and 16 per added line, 13 + 16 × 63 = 1021 characters come
		// before the 64th line. The 1024th character is therefore the second space of that line's
		// indentation.
		for (int i = 0; i < 100; i++)
			text.append("\n    <p>Line</p>");
		text.append("\n</body>\n</html>");
		Path file = Files.writeString(dir.resolve("Long.html"), text);
		// The loaded text must equal what was written, character for character, across the chunk
		// boundary.
		assertEquals(text.toString(), new HTMLDoc().loadTemplateBody(file.toString()));
	}
}
