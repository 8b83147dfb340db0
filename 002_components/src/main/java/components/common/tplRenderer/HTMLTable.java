/*
 * Writes an HTML table piece by piece, either to a file or, when stringWriter is set, to an
 * in-memory buffer that getString returns. Callers use open, then renderTableStart, optionally
 * renderTableHeader, one renderTableLine per record, renderTableEnd, and finally close. Each
 * render method writes a single line ending in linefeed then newline. Data rows alternate between
 * tdStyle and tdStyleOdd according to the row counter, and both cell text and header names are
 * HTML-escaped.
 */
package components.common.tplRenderer;

import components.common.templates.FieldRenderer;
import components.common.templates.RenderField;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@XmlType(propOrder = {"newline", "linefeed", "encoding", "tableStyle",
        "trStyle", "thStyle", "tdStyle", "tdStyleOdd"})
public class HTMLTable extends FieldRenderer {

    private FileOutputStream outStream;
    private Writer writer;
	private boolean headerRendered;
	// Must be set before open, because it decides the writer type and whether close also closes
	// outStream.
	private boolean stringWriter;

	private char newline;
	private char linefeed;
	private String encoding;

	private String tableStyle;
	private String trStyle;
	private String thStyle;
	private String tdStyle;
	private String tdStyleOdd;
	
	// Incremented before each data row and never reset by open or close, so striping continues
	// across tables unless setRow is called.
	private int row;

	public HTMLTable() {
		super();

		headerRendered = false;
		stringWriter = false;

		newline = '\n';
		linefeed = '\r';
		encoding = "UTF-8";

		tableStyle = "";
		trStyle = "";
		thStyle = "";
		tdStyle = "";
		tdStyleOdd = "";

		row = 0;
	}

	
	@XmlTransient
	public synchronized boolean isHeaderRendered() {
		return headerRendered;
	}

	public synchronized void setHeaderRendered(boolean headerRendered) {
		this.headerRendered = headerRendered;
	}

	public synchronized char getNewline() {
		return newline;
	}

	public synchronized void setNewline(char newline) {
		this.newline = newline;
	}

	public synchronized char getLinefeed() {
		return linefeed;
	}

	public synchronized void setLinefeed(char linefeed) {
		this.linefeed = linefeed;
	}

	public synchronized String getEncoding() {
		return encoding;
	}

	public synchronized void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public synchronized String getTableStyle() {
		return tableStyle;
	}

	public synchronized void setTableStyle(String tableStyle) {
		this.tableStyle = tableStyle;
	}

	public synchronized String getTrStyle() {
		return trStyle;
	}

	public synchronized void setTrStyle(String trStyle) {
		this.trStyle = trStyle;
	}

	public synchronized String getThStyle() {
		return thStyle;
	}

	public synchronized void setThStyle(String thStyle) {
		this.thStyle = thStyle;
	}

	public synchronized String getTdStyle() {
		return tdStyle;
	}

	public synchronized void setTdStyle(String tdStyle) {
		this.tdStyle = tdStyle;
	}

	public synchronized String getTdStyleOdd() {
		return tdStyleOdd;
	}

	public synchronized void setTdStyleOdd(String tdStyleOdd) {
		this.tdStyleOdd = tdStyleOdd;
	}

	@XmlTransient
	public synchronized int getRow() {
		return row;
	}

	public synchronized void setRow(int row) {
		this.row = row;
	}
	
	
	@XmlTransient
	public synchronized boolean isStringWriter() {
		return stringWriter;
	}

	public synchronized void setStringWriter(boolean stringWriter) {
		this.stringWriter = stringWriter;
	}

	// With a StringWriter, toString returns everything written so far and still works after close.
	// In file mode the method returns an empty string.
	public String getString()
	{
		if (stringWriter)
		{
			return writer.toString();
		}
		else
		{
			return "";
		}
	}
	
	public void renderTableStart(String style) throws IOException {
		String buffer;

		// The caller's style is appended directly after tableStyle inside the attribute without a
		// separator, and neither value is escaped.
		buffer = "<table style=\"" + tableStyle + style + "\" >";
		writer.write(buffer);
		writer.write(linefeed);
		writer.write(newline);
	}

	public void renderTableEnd() throws IOException {
		String buffer;

		buffer = "</table>";
		writer.write(buffer);
		writer.write(linefeed);
		writer.write(newline);
	}

	// Writes the text as raw markup without escaping, followed by the usual line ending.
	public void renderLine(String line) throws IOException {
		writer.write(line);
		writer.write(linefeed);
		writer.write(newline);
	}
	
	public void renderTableLine() throws IOException {
		String buffer = "<tr style=\"" + trStyle + "\" >";

		row++;

		for (RenderField f : fieldList) {
			String tdAlign = "";
			// Numeric fields are right-aligned by appending a text-align declaration to the cell
			// style.
			if (f.isNumber()) {
				tdAlign = "text-align: right;";
			}
			// The first row has row=1 and is odd, so it uses tdStyleOdd; the second row uses
			// tdStyle.
			if (row % 2 == 0) {
				buffer += "<td nowrap style=\"" + tdStyle + tdAlign + "\" >";
			} else {
				buffer += "<td nowrap style=\"" + tdStyleOdd + tdAlign + "\" >";
			}
			// A null render result stays null after escapeHtml, and string concatenation then
			// writes the text "null" into the cell.
			buffer += escapeHtml(f.render());
			buffer += "</td>";
		}
		buffer += "</tr>";

		writer.write(buffer);
		writer.write(linefeed);
		writer.write(newline);
	}

    // The colour argument is ignored; output is identical to renderTableLine().
    public void renderTableLine(String color) throws IOException {
        String buffer = "<tr style=\"" + trStyle + "\" >";

        row++;

        for (RenderField f : fieldList) {
            String tdAlign = "";
            if (f.isNumber()) {
                tdAlign = "text-align: right;";
            }
            if (row % 2 == 0) {
                buffer += "<td nowrap style=\"" + tdStyle + tdAlign + "\" >";
            } else {
                buffer += "<td nowrap style=\"" + tdStyleOdd + tdAlign + "\" >";
            }
            buffer += escapeHtml(f.render());
            buffer += "</td>";
        }
        buffer += "</tr>";

        writer.write(buffer);
        writer.write(linefeed);
        writer.write(newline);
    }


	public void renderTableHeader() throws IOException {
		String buffer;

		// The header row uses the field list as it stands after removePlaceHolders, and every
		// header cell shares thStyle.
		removePlaceHolders();

		buffer = "<tr style=\"" + trStyle + "\" >";
		for (RenderField f : fieldList) {
			buffer += "<th nowrap style=\"" + thStyle + "\" >";
			buffer += escapeHtml(f.getName());
			buffer += "</th>";
		}
		buffer += "</tr>";

		writer.write(buffer);
		writer.write(linefeed);
		writer.write(newline);

		headerRendered = true;
	}

	// The path is ignored in string-writer mode, and the file is created or truncated otherwise.
	public void open(String path) throws IOException {
		headerRendered = false;
		if (stringWriter)
		{
			writer = new StringWriter();
		}
		else
		{
			outStream = new FileOutputStream(path);
			writer = new OutputStreamWriter(outStream, encoding);
		}
	}

	// Requires a prior open, because writer and outStream are only assigned there.
	public void close() throws IOException {
		headerRendered = false;
		writer.flush();
		writer.close();
		if (!stringWriter)
		{
			outStream.flush();
			outStream.close();
		}
	}

	// Replaces the five characters that are significant in HTML text and attributes. For example,
	// a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null input returns null.
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static HTMLTable loadDefinition(String path)
			throws XMLStreamException, IOException {
		return loadDefinition(path, HTMLTable.class);
	}

}
