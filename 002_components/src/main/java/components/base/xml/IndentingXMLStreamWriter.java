package components.base.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XMLStreamWriter that puts each element on a line of its own, indented by its depth (tabs).
 * Everything is handed on to the wrapped writer.
 */
public class IndentingXMLStreamWriter implements XMLStreamWriter {

	private final XMLStreamWriter writer;
	private int depth = 0;
	private boolean hasChildren = false;
	private boolean hasText = false;

	public IndentingXMLStreamWriter(XMLStreamWriter writer) {
		this.writer = writer;
	}

	private void indent(int level) throws XMLStreamException {
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < level; i++)
			sb.append('\t');
		writer.writeCharacters(sb.toString());
	}

	private void beforeStart() throws XMLStreamException {
		if (depth > 0 || hasChildren)
			indent(depth);
		hasChildren = false;
		hasText = false;
	}

	private void beforeEnd() throws XMLStreamException {
		depth--;
		if (hasChildren && !hasText)
			indent(depth);
		hasChildren = true;
		hasText = false;
	}

	@Override
	public void writeStartElement(String localName) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(localName);
		depth++;
	}

	@Override
	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(namespaceURI, localName);
		depth++;
	}

	@Override
	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		beforeStart();
		writer.writeStartElement(prefix, localName, namespaceURI);
		depth++;
	}

	@Override
	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		beforeStart();
		writer.writeEmptyElement(namespaceURI, localName);
		hasChildren = true;
	}

	@Override
	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		beforeStart();
		writer.writeEmptyElement(prefix, localName, namespaceURI);
		hasChildren = true;
	}

	@Override
	public void writeEmptyElement(String localName) throws XMLStreamException {
		beforeStart();
		writer.writeEmptyElement(localName);
		hasChildren = true;
	}

	@Override
	public void writeEndElement() throws XMLStreamException {
		beforeEnd();
		writer.writeEndElement();
	}

	@Override
	public void writeEndDocument() throws XMLStreamException {
		writer.writeEndDocument();
	}

	@Override
	public void close() throws XMLStreamException {
		writer.close();
	}

	@Override
	public void flush() throws XMLStreamException {
		writer.flush();
	}

	@Override
	public void writeAttribute(String localName, String value) throws XMLStreamException {
		writer.writeAttribute(localName, value);
	}

	@Override
	public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
		writer.writeAttribute(prefix, namespaceURI, localName, value);
	}

	@Override
	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		writer.writeAttribute(namespaceURI, localName, value);
	}

	@Override
	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		writer.writeNamespace(prefix, namespaceURI);
	}

	@Override
	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		writer.writeDefaultNamespace(namespaceURI);
	}

	@Override
	public void writeComment(String data) throws XMLStreamException {
		writer.writeComment(data);
	}

	@Override
	public void writeProcessingInstruction(String target) throws XMLStreamException {
		writer.writeProcessingInstruction(target);
	}

	@Override
	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		writer.writeProcessingInstruction(target, data);
	}

	@Override
	public void writeCData(String data) throws XMLStreamException {
		hasText = true;
		writer.writeCData(data);
	}

	@Override
	public void writeDTD(String dtd) throws XMLStreamException {
		writer.writeDTD(dtd);
	}

	@Override
	public void writeEntityRef(String name) throws XMLStreamException {
		writer.writeEntityRef(name);
	}

	@Override
	public void writeStartDocument() throws XMLStreamException {
		writer.writeStartDocument();
	}

	@Override
	public void writeStartDocument(String version) throws XMLStreamException {
		writer.writeStartDocument(version);
	}

	@Override
	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		writer.writeStartDocument(encoding, version);
	}

	@Override
	public void writeCharacters(String text) throws XMLStreamException {
		hasText = true;
		writer.writeCharacters(text);
	}

	@Override
	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		hasText = true;
		writer.writeCharacters(text, start, len);
	}

	@Override
	public String getPrefix(String uri) throws XMLStreamException {
		return writer.getPrefix(uri);
	}

	@Override
	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		writer.setPrefix(prefix, uri);
	}

	@Override
	public void setDefaultNamespace(String uri) throws XMLStreamException {
		writer.setDefaultNamespace(uri);
	}

	@Override
	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		writer.setNamespaceContext(context);
	}

	@Override
	public NamespaceContext getNamespaceContext() {
		return writer.getNamespaceContext();
	}

	@Override
	public Object getProperty(String name) throws IllegalArgumentException {
		return writer.getProperty(name);
	}
}
