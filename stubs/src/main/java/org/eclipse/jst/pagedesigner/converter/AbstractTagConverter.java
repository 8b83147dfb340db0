/*
 * Stand-in for the base tag converter of the Eclipse JST Web Page Editor
 * (org.eclipse.jst.pagedesigner; no registry serves it). Converted nodes are created in a new
 * empty DOM document.
 */
package org.eclipse.jst.pagedesigner.converter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public abstract class AbstractTagConverter implements ITagConverter {

	private final Element hostElement;
	private Document destDocument;

	public AbstractTagConverter(Element host) {
		this.hostElement = host;
	}

	public Element getHostElement() {
		return hostElement;
	}

	public Element convertRefresh() {
		return doConvertRefresh();
	}

	protected abstract Element doConvertRefresh();

	public Element createElement(String tag) {
		return getDestinationDocument().createElement(tag);
	}

	public Text createText(String text) {
		return getDestinationDocument().createTextNode(text);
	}

	private Document getDestinationDocument() {
		if (destDocument == null) {
			try {
				destDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return destDocument;
	}
}
