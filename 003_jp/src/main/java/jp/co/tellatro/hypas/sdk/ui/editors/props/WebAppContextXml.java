package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * In charge of Context tag change on web.xml
 */
public class WebAppContextXml {
	private final String rootTag = "web-app";
	private final String contextTag = "Context";
	private final String pathAttribute = "path";

	private String xml = null;

	/**
	 * The XML text is held as-is and only replaced when setContextPath rewrites it.
	 */
	protected WebAppContextXml(String xml) {
		this.xml = xml;
	}

	protected String getXml() {
		return xml;
	}

	/**
	 * Set Context path attribute.
	 * <p>
	 * New tag will be added if no Context tag is contained.
	 * <p>
	 * Note: If multiple Context tags exist, last tag will be selected.
	 * 
	 * @param context Value to set.
	 * @return New XML text.
	 */
	protected String setContextPath(String context) {
		StringWriter sw = null;
		try {
			java.io.StringReader sreader = new StringReader(xml);
			org.xml.sax.InputSource isrc = new InputSource(sreader);

			// Namespace awareness is on, so element lookups below match the tag name exactly as
			// written, such as "Context".
			javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities or load external DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(isrc);

			Element root = document.getDocumentElement();
			// Only a document whose root element is web-app is edited. Any other root is
			// serialized back unchanged.
			if (root.getTagName().equals(rootTag)) {
				// getElementsByTagName searches all descendants in document order, so a Context
				// nested at any depth is found.
				NodeList nodeList = root.getElementsByTagName(contextTag);

				//Set path attribute. take the last node if multiple <Context> exist.
				if (nodeList.getLength() > 0) {
					// The last match in document order is the one edited. With three Context tags,
					// item(2) gets the path.
					Element el = (Element) nodeList.item(nodeList.getLength() - 1);
					el.setAttribute(pathAttribute, context);
				}
				else {
					// no node. Create one.
					Element el = document.createElement(contextTag);
					el.setAttribute(pathAttribute, context);
					root.appendChild(el);
				}
			}

			// The whole document is serialized again, so the stored xml can differ in formatting
			// from the input even when only the attribute changed.
			sw = new StringWriter();
			StreamResult result = new StreamResult(sw);

			DOMSource domSource = new DOMSource(document);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);// from DOMSource to StreamResult
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
		catch (javax.xml.transform.TransformerConfigurationException e) {
			e.printStackTrace();
		}
		catch (javax.xml.transform.TransformerException e) {
			e.printStackTrace();
		}
		// The field is overwritten with the serialized text, so a later getContextPath reads the
		// updated document.
		if (sw != null) {
			xml = sw.toString();
		}
		return xml;
	}

	/**
	 * 
	 * @return Context path attribute value (Empty if no context tag or no attribute
	 * in it).
	 * 
	 *         Note: If multiple Context tags exist, last one will be chosen.
	 */
	protected String getContextPath() {
		// This method returns "" when the root is not web-app, there is no Context tag, or parsing
		// fails.
		String context = "";
		java.io.StringReader strreader;

		try {
			strreader = new StringReader(xml);
			org.xml.sax.InputSource isrc = new InputSource(strreader);

			// These parser settings match setContextPath, so both methods read the same text the
			// same way.
			javax.xml.parsers.DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities or load external DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder builder = null;
			Document document = null;
			builder = factory.newDocumentBuilder();
			document = builder.parse(isrc);
			Element root = document.getDocumentElement();
			if (root.getTagName().equals(rootTag)) {
				NodeList nodeList = root.getElementsByTagName(contextTag);
				context = "";
				if (nodeList.getLength() > 0) {
					// The last Context in document order is read, the same one setContextPath
					// writes. getAttribute gives "" when path is absent.
					Element el = (Element) nodeList.item(nodeList.getLength() - 1);
					context = el.getAttribute(pathAttribute);
				}
			}
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return context;
	}
}
