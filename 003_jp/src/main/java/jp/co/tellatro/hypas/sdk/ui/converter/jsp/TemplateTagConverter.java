/*
 * Replaces a custom page element with the markup of the template whose name equals the element's
 * local name. The constructor looks that template up among those the templates preference page
 * returns. doConvertRefresh wraps the template in an empty html and body shell and parses it with
 * Swing's HTML parser, using an HtmlToDomParser that is handed this converter. It then swaps the
 * element in its parent for the elements left in parsedElements, or appends the raw template as
 * text when not in replace mode or when anything throws.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.text.html.parser.ParserDelegator;

import jp.co.tellatro.hypas.sdk.ui.preferences.WebpartsTemplatesPreferencePage;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jst.pagedesigner.converter.AbstractTagConverter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateTagConverter extends AbstractTagConverter {

	/**
	 * パースした文字列を保持する
	 */
	String parsedText = "";
	/**
	 * 変換対象のElement
	 */
	Element element;
	/**
	 * パースした要素を保持する
	 */
	ArrayList parsedElements = null;
	
	/**
	 * テンプレートを保持する
	 */
	private String pattern = "";
	
	/**
	 * 変換モード。true の場合置換更新。false の場合は追加更新
	 */
	boolean replaceMode = true;
	
	/**
	 * Leaves pattern empty when no template name matches. Any failure during the lookup is only
	 * printed, so the converter is still built.
	 */
	public TemplateTagConverter(Element ele) {
		super(null);
		try {
			element = ele;
			String elementName = element.getLocalName().trim();
			
			WebpartsTemplatesPreferencePage temPref = new WebpartsTemplatesPreferencePage();
			Template[] templates =  temPref.getTemplates();
			for (int i = 0; i < templates.length; i++) {
				String label = templates[i].getName();
				String template = templates[i].getPattern();
				// No break, so when several templates share a name the last one in the array wins.
				if (label.equals(elementName)) {
					pattern = template;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	protected Element doConvertRefresh() {

		Node parentNode = element.getParentNode();
		replaceWithTemplate(parentNode);
		// replaceWithTemplate may already have detached the element, and DOM removeChild fails for
		// a node that is not a child, so removal happens only while the element still sits under
		// the same parent.
		if (element.getParentNode() == parentNode)
			parentNode.removeChild(element);
		return null;
	}

	
	private void replaceWithTemplate(Node parentNode) {
		
		String htmlHead = "<html><head></head><body>";
		String htmlFoot = "</body></html>"; 
		String pattern1 = "</[S|s][C|c][R|r][I|i][P|p][T|t]>";
		String replace1 = "</script>";  
		String replace2 = "<dummy>";
		
		try {
			ParserDelegator pd = new ParserDelegator();
			HtmlToDomParser p = new HtmlToDomParser(this);

			// Closing script tags in upper or mixed case are rewritten, for example "</SCRIPT>"
			// becomes "</script><dummy>".
			String t =pattern.replaceAll(pattern1, replace1 + replace2 );
			pd.parse(new StringReader( htmlHead+ t + htmlFoot), p, true);
			// パース完了を最大10秒待つ
			int i = 0;
			// Waits at most ten one-second sleeps for parsedText to end with the closing markup,
			// then carries on whether or not it does.
			while ( ! parsedText.endsWith(htmlFoot) && i < 10){
				System.out.println("now parsing");
				Thread.sleep(1000);
				i++;
			}
			if ( replaceMode ) {
				if ( parsedElements != null) {
					Element childElement = null;
					if ( parsedElements.size() > 0 ) {
						// Walks the list backwards so the order in the parent matches the list.
						// For [a, b, c], c replaces the element, b goes before c, then a goes
						// before b, giving a, b, c.
						for(int j = parsedElements.size() -1 ;j > -1; j--) {
							Element newElement = (Element)parsedElements.get(j);
							if ( childElement == null)
								parentNode.replaceChild(newElement, element);
							else
								parentNode.insertBefore(newElement, childElement);
							childElement = newElement;
						}		
						// The element was already replaced, so it must not be removed again.
						return;
					}
					// An empty parse result just drops the element; a null result leaves it for
					// doConvertRefresh to remove.
					parentNode.removeChild(element);
				}
			} else {
				// Append mode inserts the unparsed template as one text node at the end of the
				// parent instead of building elements.
				parentNode.appendChild(createText(pattern));	
				parentNode.removeChild(element);
			}
		} catch ( Exception e ) {
			// Any parse or DOM failure falls back to the same text-node insertion as append mode.
			parentNode.appendChild(createText(pattern));	
			parentNode.removeChild(element);
		}
	}

	public boolean isMultiLevel() {
		return false;
	}

	public boolean isWidget() {
		return false;
	}
}
