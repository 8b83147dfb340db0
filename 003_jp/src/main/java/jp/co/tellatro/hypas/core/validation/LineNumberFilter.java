/*
 * SAX filter that passes each element on unchanged and, for every element whose local name is
 * Context, records the line the parser's locator reports. When there are several, the last one
 * wins. getContextLine returns -1 when none was seen. The parser must set the locator before
 * elements arrive.
 */
package jp.co.tellatro.hypas.core.validation;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

class LineNumberFilter extends XMLFilterImpl {
	private Locator locator;
	private int contextLine = -1;

	/**
	 * 機能：コンストラクタ
	 * @param parent
	 */
    LineNumberFilter(XMLReader parent) {
        super(parent);
    }

	/**
	 * 機能説明：ドキュメントロケータを設定する
	 * @param loc
	 * @return void
	 */
    public void setDocumentLocator(Locator loc) {
        locator = loc;
    }

	/**
	 * 機能説明："Context"要素の行番号を記録する
	 */
    public void startElement (String uri, String localName,
            String qName, Attributes attrs) throws SAXException {

        // This matches on localName, which is filled in only when the parser is namespace-aware.
        if(localName.equals("Context")){
        	contextLine = locator.getLineNumber();
        }

        super.startElement(uri, localName, qName, attrs);

    }

	public int getContextLine() {
		return contextLine;
	}
}
