package components.common.tplRenderer;

import components.common.templates.TemplateParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * An HTML document made from a template body whose placeholders are filled from the fields.
 */
@XmlRootElement
public class HTMLDoc extends TemplateParser {

	private Writer writer;

	/**
	 * Must come before render or renderParsed. The file is written in tplEncoding.
	 */
	public void open(String path) throws IOException {
		writer = new OutputStreamWriter(new FileOutputStream(path), tplEncoding);
	}

	/**
	 * Writes the parsed template.
	 */
	public void render() throws IOException {
		writer.write(parseTemplate());
	}

	/**
	 * Writes the text parsed before.
	 */
	public void renderParsed() throws IOException {
		// Writes getParsed() without parsing the template again.
		writer.write(getParsed());
	}

	public void close() throws IOException {
		// Flushes so that buffered text reaches the file before it is closed.
		writer.flush();
		writer.close();
	}

	public static HTMLDoc loadDefinition(String path) throws XMLStreamException, IOException {
		return loadDefinition(path, HTMLDoc.class);
	}
}
