package components.base.xml;

import javax.xml.stream.XMLStreamWriter;

/**
 * XMLStreamWriter that puts each element on a line of its own, indented by its depth (tabs).
 * The indenting is JAXB's txw2 writer.
 */
public class IndentingXMLStreamWriter extends com.sun.xml.txw2.output.IndentingXMLStreamWriter {

	public IndentingXMLStreamWriter(XMLStreamWriter writer) {
		super(writer);
		// One tab per nesting level.
		setIndentStep("\t");
	}
}
