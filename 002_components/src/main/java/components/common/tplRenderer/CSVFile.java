/*
 * Reads and writes delimited text files whose columns come from the inherited field list and field
 * map. For writing, openOut wraps a file or stream in an encoded buffered writer and, if
 * outputHeader is set, writes the header at once. Each renderLine call then appends one row, and
 * closeOut flushes and closes. For reading, openIn marks the start of the input, readHeader fills
 * fieldMap with the column names in file order, and each readLine copies the next row's values
 * into that map and into matching render fields. readHeader must therefore run before readLine,
 * and the shared line counter is reset by openIn and resetIn.
 */
package components.common.tplRenderer;

import components.base.utils.StringUtils;
import components.common.templates.FieldReader;
import components.common.templates.RenderField;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class CSVFile extends FieldReader implements IORenderer {
    private String separator;
    private String replacement;

    /**
     * Records end with linefeed followed by newline, so the defaults produce CR LF after every
     * header and data row.
     */
    private char newline;
    private char linefeed;

    private boolean outputHeader;
    /**
     * Set by renderHeader and cleared again by both openOut variants and closeOut.
     */
    private boolean headerRendered;

    private boolean autoSizeColumns;
    private String encoding;

    /**
     * Counts the non-empty lines consumed by readHeader and readLine since the last openIn or
     * resetIn.
     */
    private int line;

    @XmlTransient
    private FileOutputStream outStream;
    @XmlTransient
    private BufferedWriter writer;

    @XmlTransient
    public InputStreamReader inReader;
    @XmlTransient
    private OutputStreamWriter outWriter;
    @XmlTransient
    public BufferedReader reader;

    public CSVFile() {
        super();
        separator = ";";
        replacement = ",";
        newline = '\n';
        linefeed = '\r';
        outputHeader = true;
        headerRendered = false;
        autoSizeColumns = true;
        // The same encoding serves reading and writing, and it only takes effect if setEncoding is
        // called before openIn or openOut.
        encoding = "Cp1252";

        line = 0;
    }

    /**
     * Shares rather than reopens the other instance's reader, stream reader, line count and field
     * map. Both objects then advance the same input, and closing either one closes it for both.
     */
    public void copyInput(CSVFile csvFile)
    {
        reader = csvFile.reader;
        inReader = csvFile.inReader;
        line = csvFile.line;
        this.fieldMap = csvFile.fieldMap;

    }


    @Override
    @XmlTransient
    public synchronized int getLine() {
        return line;
    }

    @Override
    public synchronized void setLine(int line) {
        this.line = line;
    }

    public synchronized String getSeparator() {
        return separator;
    }

    public synchronized void setSeparator(String separator) {
        this.separator = separator;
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

    @Override
    public synchronized boolean isOutputHeader() {
        return outputHeader;
    }

    @Override
    public synchronized void setOutputHeader(boolean outputHeader) {
        this.outputHeader = outputHeader;
    }

    @Override
    @XmlTransient
    public synchronized boolean isHeaderRendered() {
        return headerRendered;
    }

    @Override
    public synchronized void setHeaderRendered(boolean headerRendered) {
        this.headerRendered = headerRendered;
    }

    @Override
    public synchronized boolean isAutoSizeColumns() {
        return autoSizeColumns;
    }

    @Override
    public synchronized void setAutoSizeColumns(boolean autoSizeColumns) {
        this.autoSizeColumns = autoSizeColumns;
    }

    public synchronized String getEncoding() {
        return encoding;
    }

    public synchronized void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public synchronized String getReplacement() {
        return replacement;
    }

    public synchronized void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    public static CSVFile loadDefinition(String path) throws XMLStreamException, Exception {
        return loadDefinition(path, CSVFile.class);
    }

    @Override
    public void renderLine(String color) throws Exception {
        renderLine();
    }

    @Override
    public void renderLine() throws Exception {
        // Every field is preceded by the separator and one leading character is then dropped. For
        // fields a and b with ";", this builds ";a;b" and writes "a;b". With no fields, only the
        // line ending is written.
        String buffer = "";
        for (RenderField f : fieldList) {
            buffer += separator;
            buffer += f.render(separator, replacement);
        }
        if (buffer.startsWith(separator))
            buffer = buffer.substring(1);

        writer.write(buffer);
        writer.write(linefeed);
        writer.write(newline);
    }

    @Override
    public void renderTemplate(int xPos) throws Exception {

    }

    @Override
    public void renderHeader() throws Exception {
        // The header is built from the field list as it stands after removePlaceHolders, which is
        // the same list renderLine iterates afterwards.
        removePlaceHolders();

        String buffer = "";
        for (RenderField f : fieldList) {
            buffer += separator;
            buffer += f.getName();
        }
        if (buffer.startsWith(separator))
            buffer = buffer.substring(1);

        writer.write(buffer);
        writer.write(linefeed);
        writer.write(newline);

        headerRendered = true;
    }

    @Override
    public void loadTemplateBody(String fileName) throws IOException {

    }

    @Override
    public void openOut(String path) throws Exception {
        headerRendered = false;
        // openOut keeps the file stream, but closeOut closes only the buffered writer; closing
        // that writer closes the stream chain beneath it.
        outStream = new FileOutputStream(path);
        outWriter = new OutputStreamWriter(outStream, encoding);
        writer = new BufferedWriter(outWriter);

        if (outputHeader)
            renderHeader();
    }

    @Override
    public void openOut(OutputStream stream) throws Exception {
        headerRendered = false;
        outWriter = new OutputStreamWriter(stream, encoding);
        writer = new BufferedWriter(outWriter);

        if (outputHeader)
            renderHeader();
    }

    @Override
    public void closeOut() throws Exception {
        headerRendered = false;
        writer.flush();
        writer.close();
    }

    @Override
    public String toString() {
        // Format and field-list entries appear only when non-null.
        return "CSVFile ["
                + (separator != null ? "separator=" + separator + ", " : "")
                + "outputHeader=" + outputHeader + ", "
                + (dateFormat != null ? "dateFormat=" + dateFormat + ", " : "")
                + (integerFormat != null ? "integerFormat=" + integerFormat + ", "
                : "")
                + (decimalFormat != null ? "decimalFormat=" + decimalFormat + ", "
                : "")
                + (fieldList != null ? "fieldList=" + fieldList : "") + "]";
    }

    @Override
    public void openIn(String path) throws Exception {
        line = 0;
        inReader = new InputStreamReader(new FileInputStream(path), encoding);
        reader = new BufferedReader(inReader);
        // Marks position zero so that resetIn can rewind to the beginning of the input.
        reader.mark(8192);
    }

    @Override
    public void openIn(InputStream stream) throws Exception {
        line = 0;
        inReader = new InputStreamReader(stream, encoding);
        reader = new BufferedReader(inReader);
        reader.mark(8192);
    }


    @Override
    public void closeIn() throws IOException {
        // Closing the BufferedReader already closes the wrapped InputStreamReader, so the second
        // close acts on an already-closed reader.
        reader.close();
        inReader.close();
    }

    @Override
    public void resetIn() throws IOException {
        // Rewinds to the start of the input marked by openIn; once more than the reader's
        // buffer (8192 chars) has been read, reset throws.
        reader.reset();
        line = 0;
    }

    @Override
    public boolean readHeader() throws IOException {
        // At end of input, or on an empty first line, the method returns false and leaves both
        // line and fieldMap unchanged.
        String buffer = reader.readLine();

        if (!StringUtils.isNullOrEmpty(buffer)) {
            line++;
            // The separator is quoted before being passed to String.split, so it always splits
            // literally.
            String[] fields = buffer.split(Pattern.quote(separator));

            // The insertion-ordered map keeps header order, and readLine relies on that order to
            // pair the i-th value with the i-th key. Duplicate names collapse into one entry. For
            // example, header "a;b;a" yields keys a and b, so row "1;2;3" sets a=1 and b=2 and
            // ignores 3.
            fieldMap = new LinkedHashMap<String, String>();
            for (String f : fields) {
                fieldMap.put(f, "");
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean readLine() throws IOException, ParseException {
        String buffer = reader.readLine();

        // An empty line stops reading in the same way as end of input, so any rows after a blank
        // line are never reached.
        if (!StringUtils.isNullOrEmpty(buffer)) {
            line++;
            // sentinel field keeps trailing empty fields from being dropped by split
            buffer += separator + "d";
            // Worked case: "1;;" becomes "1;;;d" and splits into ["1","","","d"]; without the
            // sentinel, split would return only ["1"].
            String[] fields = buffer.split(Pattern.quote(separator));

            // Values are matched to keys by position. Extra values, including the sentinel, are
            // ignored. A row with fewer values than header columns throws
            // ArrayIndexOutOfBoundsException partway through, after earlier entries have already
            // been updated.
            int i = 0;
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                // Columns without a matching render field still receive their value in fieldMap.
                RenderField rF = getFieldByName(entry.getKey());
                entry.setValue(fields[i]);
                if (rF != null) {
                    rF.setValue(fields[i]);
                }
                i++;
            }
            return true;
        } else {
            return false;
        }
    }

}
