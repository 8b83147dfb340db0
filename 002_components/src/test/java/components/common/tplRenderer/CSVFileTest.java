/*
 * Tests CSVFile import and export against a two-column definition that maps the "Name" and "Count"
 * columns onto the Part bean's name and count fields. Import follows openIn, readHeader,
 * matchesDefinition, then one readLine per row. Export follows openOut, fillFieldValues,
 * renderLine, then closeOut.
 */
package components.common.tplRenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import components.common.templates.FieldTypes;

class CSVFileTest {

	public static class Part {
		public String name;
		public int count;
	}

	private static CSVFile definition() {
		CSVFile csv = new CSVFile();
		csv.addField("Name", "name", "Part", "", FieldTypes.String, "");
		csv.addField("Count", "count", "Part", "", FieldTypes.Integer, "");
		return csv;
	}

	@Test
	void importReadsEachLineIntoABean() throws Exception {
		CSVFile csv = definition();
		// The fields are separated by semicolons and the lines end with CRLF, which is the same
		// format the export test expects.
		csv.openIn(new ByteArrayInputStream("Name;Count\r\nToner;12\r\nDrum;3\r\n".getBytes()));
		assertTrue(csv.readHeader());
		assertTrue(csv.matchesDefinition());

		assertTrue(csv.readLine());
		Part part = new Part();
		// The values are copied into the bean by field, and the text "12" becomes the int 12.
		csv.getFieldValues(part, null);
		assertEquals("Toner", part.name);
		assertEquals(12, part.count);
		assertEquals("Toner", csv.get("Name"));

		assertTrue(csv.readLine());
		assertEquals("3", csv.get("Count"));
		// Once the two data rows have been read, readLine returns false.
		assertFalse(csv.readLine());
	}

	@Test
	void fileWithoutADefinedColumnDoesNotMatch() throws Exception {
		CSVFile csv = definition();
		// The header has "Other" where "Count" is defined, so the definition does not match.
		csv.openIn(new ByteArrayInputStream("Name;Other\r\nToner;12\r\n".getBytes()));
		csv.readHeader();
		assertFalse(csv.matchesDefinition());
	}

	@Test
	void resetInRewindsToTheHeader() throws Exception {
		CSVFile csv = definition();
		csv.openIn(new ByteArrayInputStream("Name;Count\r\nToner;12\r\n".getBytes()));
		assertTrue(csv.readHeader());
		assertTrue(csv.readLine());
		csv.resetIn();
		// After resetIn the line counter goes back to 0, and the header has to be read again
		// before any data.
		assertEquals(0, csv.getLine());
		assertTrue(csv.readHeader());
		assertTrue(csv.readLine());
		assertEquals("Toner", csv.get("Name"));
	}

	@Test
	void exportWritesHeaderAndLines() throws Exception {
		CSVFile csv = definition();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		csv.openOut(out);
		Part part = new Part();
		part.name = "Toner";
		part.count = 7;
		csv.fillFieldValues(part, "");
		csv.renderLine();
		csv.closeOut();
		// The output holds the header row before the single rendered line.
		assertEquals("Name;Count\r\nToner;7\r\n", out.toString());
	}
}
