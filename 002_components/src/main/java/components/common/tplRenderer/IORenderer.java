/*
 * Declares one renderer for both directions. Output goes through openOut, renderHeader, renderLine
 * and closeOut, and input through openIn, readHeader, readLine, resetIn and closeIn. Each side
 * accepts a path or a stream.
 */
package components.common.tplRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * A file format that template fields are written to and read from line by line (CSV, Excel,
 * XML).
 */
public interface IORenderer {

	int getLine();

	void setLine(int line);

	boolean isOutputHeader();

	void setOutputHeader(boolean outputHeader);

	boolean isHeaderRendered();

	void setHeaderRendered(boolean headerRendered);

	boolean isAutoSizeColumns();

	void setAutoSizeColumns(boolean autoSizeColumns);

	void renderLine() throws Exception;

	void renderLine(String color) throws Exception;

	void renderHeader() throws Exception;

	void renderTemplate(int xPos) throws Exception;

	void loadTemplateBody(String fileName) throws IOException;

	void openOut(String path) throws Exception;

	void openOut(OutputStream stream) throws Exception;

	void closeOut() throws Exception;

	void openIn(String path) throws Exception;

	void openIn(InputStream stream) throws Exception;

	void closeIn() throws IOException;

	void resetIn() throws IOException;

	boolean readHeader() throws IOException;

	/**
	 * readLine returns a boolean and may throw ParseException as well as IOException when reading
	 * a line.
	 */
	boolean readLine() throws IOException, ParseException;
}
