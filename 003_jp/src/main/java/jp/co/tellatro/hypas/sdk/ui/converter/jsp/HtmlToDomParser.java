/*
 * Swing HTML parser callback that rebuilds parsed markup as DOM nodes created through the owning
 * converter. Alongside, it appends a text form of each tag, attribute, comment and text run to the
 * owner's parsedText. The first element other than html, head or body becomes the root of a tree.
 * Later nodes are attached by walking down last children depth times, so depth counts the start
 * tags open below the root. A tree is finished and added to owner.parsedElements when an end tag
 * arrives at depth 0, or when a simple tag is itself the root.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * HTMLパーサークラス
 * 
 */
public class HtmlToDomParser extends HTMLEditorKit.ParserCallback 
{
	// 次のテキストをスキップするかのフラグ、現在の深さ、要素
	private boolean skipNextText = false;
	/**
	 * Number of open start tags below the current root: each non-root start tag raises it, and
	 * each end tag lowers it until it reaches zero.
	 */
	private int     depth        = 0;
	/**
	 * Root of the tree being built; null between trees, in which case the next accepted tag
	 * becomes the root.
	 */
	private Element currentElement  = null;
	
	final TemplateTagConverter owner;
	
	/**
	 * コンストラクタ
	 */
	public HtmlToDomParser(TemplateTagConverter owner) {
		super();
		this.owner = owner;
		
		// Replaces the owner's list, so each new parser starts with no finished trees.
		owner.parsedElements = new ArrayList<Element>();
	}

	
	/**
	 * 開始タグが渡された時の処理
	 * @param tag
	 * @param attributes
	 * @param pos
	 */
	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
	  try {
  		Element tmpElement = null;
  
  		// Element要素を作成し現在のElementに追加する
  		owner.parsedText = owner.parsedText + ("<" + tag); //$NON-NLS-1$
  
  		// html, head and body create no element. Their attributes go onto the current root
  		// instead, and if there is no root the setAttribute call throws and the catch clears
  		// replaceMode.
  		if ((tag != HTML.Tag.HTML) && 
  				(tag != HTML.Tag.HEAD) && 
  				(tag != HTML.Tag.BODY)) {
  
  			String tagName = tag + ""; //$NON-NLS-1$
  
  			// With a root present the new element becomes a child. Otherwise it becomes the root
  			// itself and tmpElement stays null, so attributes go to the root and depth is not
  			// raised.
  			if (currentElement != null) {
  				tmpElement = owner.createElement(tagName);
  
  			} else {
  				currentElement = owner.createElement(tagName);
  			}
  		}
  
  		// 現在の要素に属性を追加する
  		Enumeration<?> attributeNames = attributes.getAttributeNames();
  		while (attributeNames.hasMoreElements()) {
  			Object attribute = attributeNames.nextElement();
  			owner.parsedText = owner.parsedText + (" " + attribute + "=\"" //$NON-NLS-1$ //$NON-NLS-2$
  					+ attributes.getAttribute(attribute) + "\""); //$NON-NLS-1$
  
  			String attributeName = attribute + ""; //$NON-NLS-1$
  			String attributeValue = attributes.getAttribute(attribute) + ""; //$NON-NLS-1$
  			if (tmpElement != null) {
  				tmpElement.setAttribute(attributeName, attributeValue);
  			} else {
  				currentElement.setAttribute(attributeName, attributeValue);
  			}
  		}
  		owner.parsedText = owner.parsedText + (">"); //$NON-NLS-1$
  
  		if (tmpElement != null) {
  			Node parentNode = currentElement;
  			Node tmpNode = null;
  
  			// Descends from the root through last children depth times to reach the innermost open
  			// element. For example, with depth 2 and a root div whose last child is p, whose last
  			// child is span, it lands on span. A node with no children keeps the descent at that
  			// node.
  			for (int i = 0; i < depth; i++) {
  				tmpNode = parentNode.getLastChild();
  				if (tmpNode != null) {
  					parentNode = tmpNode;
  				}
  			}
  
  			// 現在の深さにある最後の子ノードに追加する
  			if (parentNode != currentElement) {
  				parentNode.appendChild(tmpElement);
  
  				// 新しい子供を追加する
  			} else {
  				currentElement.appendChild(tmpElement);
  			}
  		}
  
  		// スタート・タグで現在の深さをトラッキング
  		if (tmpElement != null) {
  			// Only non-root start tags are counted, so the root's own end tag is the one seen at
  			// depth 0.
  			depth++;
  		}
	  }
	  catch( Exception e ) {
	    owner.replaceMode = false;
	  }
	}
	
	/**
	 * 単一タグを処理する
	 * @param tag
	 * @param attributes
	 * @param pos
	 */
	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
	  try {
  		Element tmpElement = null;
  
  		// Elementを作成し、それを現在の要素に追加する
  		owner.parsedText = owner.parsedText + ("<" + tag); //$NON-NLS-1$
  
  		if ((tag != HTML.Tag.HTML) && 
  				(tag != HTML.Tag.HEAD) && 
  				(tag != HTML.Tag.BODY)) {
  
  			String tagName = tag + ""; //$NON-NLS-1$
  
  			if (currentElement != null) {
  				tmpElement = owner.createElement(tagName);
  
  			} else {
  				currentElement = owner.createElement(tagName);
  			}
  		}
  
  		// Elementに属性を追加する
  		Enumeration<?> attributeNames = attributes.getAttributeNames();
  		while (attributeNames.hasMoreElements()) {
  			Object attribute = attributeNames.nextElement();
  			owner.parsedText = owner.parsedText + (" " + attribute + "=\"" //$NON-NLS-1$ //$NON-NLS-2$
  					+ attributes.getAttribute(attribute) + "\""); //$NON-NLS-1$
  
  			String attributeName = attribute + ""; //$NON-NLS-1$
  			String attributeValue = attributes.getAttribute(attribute) + ""; //$NON-NLS-1$
  			if (tmpElement != null) {
  				tmpElement.setAttribute(attributeName, attributeValue);
  			} else {
  				currentElement.setAttribute(attributeName, attributeValue);
  			}
  		}
  		owner.parsedText = owner.parsedText + (" />"); //$NON-NLS-1$
  
  		if (tmpElement != null) {
  			Node parentNode = currentElement;
  			Node tmpNode = null;
  
  			// Same last-child descent as for start tags; simple tags leave depth unchanged because
  			// no end tag follows them.
  			for (int i = 0; i < depth; i++) {
  				tmpNode = parentNode.getLastChild();
  				if (tmpNode != null) {
  					parentNode = tmpNode;
  				}
  			}
  
  			if (parentNode != currentElement) {
  				parentNode.appendChild(tmpElement);
  			} else {
  				currentElement.appendChild(tmpElement);
  			}
  		}
  
  		// A simple tag that became the root completes a tree, so the root is stored and the next
  		// tag starts a new one.
  		if ((depth == 0) && (tmpElement == null)) {
  			owner.parsedElements.add(currentElement);
  			currentElement = null;
  		}
	  }
    catch( Exception e ) {
      owner.replaceMode = false;
    }
	}
	
	/**
	 * コメント文が渡された時の処理
	 * @param data
	 * @param pos
	 */
	public void handleComment(char[] data, int pos)
	{
	  try {
  		String commentData = new String(data);
  		
  		// parsedText gets only the comment body without delimiters, while the DOM gets a text node
  		// that includes them.
  		owner.parsedText = owner.parsedText + (commentData);
  		Text text = owner.createText("<!--" + commentData + "-->"); //$NON-NLS-1$ //$NON-NLS-2$
  		
  		Node parentNode = currentElement;
  		Node tmpNode = null;
  
  		for (int i = 0; i < depth; i++) {
  			tmpNode = parentNode.getLastChild();
  			if (tmpNode != null) {
  				parentNode = tmpNode;
  			}
  		}
  		
  		if (parentNode != currentElement) {
  			parentNode.appendChild(text);
  
  		} else {
  			if (currentElement != null) {
  				currentElement.appendChild(text);
  				
  			} else {
  				// A comment outside any tree is attached under the parent of the owner's element.
  				owner.element.getParentNode().appendChild(text);
  			}
  		}
  
  		// Makes handleText drop the next text run, whatever it holds.
  		skipNextText = true;
	  }
    catch( Exception e ) {
      owner.replaceMode = false;
      e.printStackTrace();
    }
	}
	
	/**
	 * 終了タグが渡された時の処理
	 * @param tag
	 * @param pos
	 */
	public void handleEndTag(HTML.Tag tag, int pos)
	{
		// An end tag at depth 0 closes the root: the finished tree is stored and the next start
		// tag begins a new one. With no root, only parsedText changes.
		if (depth > 0) {
			depth--;
		} else if ((depth == 0) && (currentElement != null)) {
			owner.parsedElements.add(currentElement);
			currentElement = null;
		}
		owner.parsedText = owner.parsedText + ("</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/** 
	 * テキスト部分が渡された時の処理
	 * @param data
	 * @param pos
	 */
	public void handleText(char[] data, int pos)
	{
		try {
			// Consumes the flag set by handleComment, so the first text after a comment is neither
			// added to parsedText nor to the DOM.
			if (skipNextText) {
				skipNextText = false;
				return;
			}
			
			String textData = new String(data);
			
			owner.parsedText = owner.parsedText + (textData);
			Text text = owner.createText(textData);
			
			Node parentNode = currentElement;
			Node tmpNode = null;
			
			for (int i = 0; i < depth; i++) {
				tmpNode = parentNode.getLastChild();
				if (tmpNode != null) {
					parentNode = tmpNode;
				}
			}
			
			// 親ノードにテキストを追加する
			if (parentNode != currentElement) {
				parentNode.appendChild(text);
				return;
				
			} else {
				if (currentElement != null) {
					currentElement.appendChild(text);
					
				} else {
					// Text outside any tree goes under the parent of the owner's element, the same
					// as comments.
					owner.element.getParentNode().appendChild(text);
				}
				
			}
		}
		catch( Exception e ) {
			owner.replaceMode = false;
			e.printStackTrace();
		}
	}
}
