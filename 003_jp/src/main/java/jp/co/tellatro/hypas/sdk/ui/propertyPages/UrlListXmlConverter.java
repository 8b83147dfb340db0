/*
 * Converts between a list of ChoiceItem objects and an XML document with a "urls" root that holds
 * one "url" element per item. Each element's text is the item's value, and its "enabled" and
 * "name" attributes hold the item's selected flag and its label. parseUrls reads what buildXml
 * writes, so saving and reloading a list gives back the same fields.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;
import jp.co.tellatro.hypas.sdk.util.XmlDocumentLoader;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * URLリストXML変換
 */
public class UrlListXmlConverter {
	/**
	 * URLリストXMLをパースする
	 * @param xml XML文字列
	 * @return ChoiceItemのリスト
	 */
	public ArrayList parseUrls(String xml) {
		ArrayList entries = new ArrayList();
		Document doc = new XmlDocumentLoader().load(xml);
		// If the text cannot be loaded as a document, the result is an empty list rather than
		// null.
		if (doc == null) {
			return entries;
		}

		Element root = doc.getDocumentElement();
		// getElementsByTagName collects "url" elements at any depth below the root, in document
		// order.
		NodeList children = root.getElementsByTagName("url"); //$NON-NLS-1$

		for(int i=0; i<children.getLength(); i++) {
			Element node = (Element)children.item(i);
			// Each url element must have a child node, because the URL is taken from the value of
			// its first child.
			String url = node.getFirstChild().getNodeValue();
			// Boolean(String) is true only for "true" in any letter case; a missing attribute
			// reads as "" and gives false.
			Boolean enabled = new Boolean(node.getAttribute("enabled")); //$NON-NLS-1$
			String name = node.getAttribute("name"); //$NON-NLS-1$
			entries.add(new ChoiceItem(enabled.booleanValue(), name, url));
		}
		return entries;
	}

	/**
	 * Urlリスト(XML文書)の作成
	 * @param urls ChoiceItemのArrayList
	 * @return XML文書
	 * @throws ParserConfigurationException DocumentBuilderの生成に失敗した場合
	 */
	public Document buildXml(ArrayList urls) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		DOMImplementation domImpl = builder.getDOMImplementation();
		// The document is created with an empty namespace and no doctype, and its root element is
		// "urls".
		Document doc = domImpl.createDocument("", "urls", null); //$NON-NLS-1$ //$NON-NLS-2$

		Element parentElement = doc.getDocumentElement();
		// Items keep the list's order, and every element of urls must be a ChoiceItem.
		for(int i=0; i<urls.size(); i++) {
			Element child = doc.createElement("url"); //$NON-NLS-1$
			child.appendChild(doc.createTextNode(((ChoiceItem)urls.get(i)).getValue()));
			parentElement.appendChild(child);
			Boolean enabled = new Boolean(((ChoiceItem)urls.get(i)).isSelected());
			child.setAttribute("enabled", enabled.toString()); //$NON-NLS-1$
			child.setAttribute("name", ((ChoiceItem)urls.get(i)).getLabel()); //$NON-NLS-1$
		}
		return doc;
	}

}
