/*
 * Parses an XML string into a DOM document with external entities, external DTD loading, XInclude
 * and entity expansion turned off.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML文字列の読み込み
 */
public class XmlDocumentLoader {

	/**
	 * @param xml XML文字列
	 * @return 文書（読めない場合はnull）
	 */
	public Document load(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Malformed XML, a null string or a feature the parser does not support all end here,
			// so callers must check for null.
			return null;
		}
	}
}
