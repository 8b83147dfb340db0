/*
 * Removes elements from one DOM document when their name equals a TaglibRemovalSpec's tagName and
 * all their attributes match the spec's name and value pairs. removeNodes stores the spec, gets
 * candidates with getElementsByTagName and hands them to removeMatching. removeMatching also
 * recurses into the children of nodes whose name differs. Failures are printed and otherwise
 * ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 特定のタグ（要素）を削除する
 * 
 */
public class NodeRemover {
	private Document document = null;
	private TaglibRemovalSpec spec = null;

	/**
	 * コンストラクタ
	 * 
	 * @param doc
	 */
	public NodeRemover(Document doc) {
		this.document = doc;
	}

	/**
	 * ドキュメントを返却する
	 * 
	 * @return Document
	 */
	public Document getDocument() {
		return this.document;
	}

	/**
	 * ノードを削除する
	 * 
	 * @param argSpec
	 */
	public void removeNodes(TaglibRemovalSpec argSpec) {
		// 対象
		this.spec = argSpec;

		// 確認
		if (this.document == null) {
			return;
		}

		try {

			// 確認
			if (this.spec != null) {
				// 対象の検索
				NodeList list = this.document
						.getElementsByTagName( spec.tagName );

				// 削除
				this.removeMatching(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一致の削除
	 * 
	 * @param list
	 */
	protected void removeMatching(NodeList list) {
		// 確認
		if (this.document == null) {
			return;
		}

		// Elementと属性の除去...
		try {
			// ループする
			nodeLoop:
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);

				// Nodes from getElementsByTagName normally pass this check; the else branch
				// searches the children of any node that does not.
				if (node.getNodeName().equals(this.spec.tagName)) {

					// 存在しない場合は名前で削除
					if (((this.spec.attributeNames == null) || (this.spec.attributeNames.length == 0))
							&& ((this.spec.attributeValues == null) || (this.spec.attributeValues.length == 0))) {
						this.document.removeChild(node);
						
						return;
					}
					
					// 属性を取得する
					NamedNodeMap attrMap = node.getAttributes();

					// ループする
					for (int j = 0; j < attrMap.getLength(); j++) {
						String attrName = attrMap.item(j).getNodeName();
						String attrValue = attrMap.item(j).getNodeValue();

						// 属性に一致した場合のみ処理する
						boolean foundOne = false;
						for (int k = 0; k < this.spec.attributeNames.length; k++) {

							if (attrName.equals(this.spec.attributeNames[k])
									&& attrValue
											.equals(this.spec.attributeValues[k])) {
								foundOne = true;
							}
						}
						
						// 一致しない場合は抜ける
						if (foundOne == false) {
							// This skips to the next node in the list.
							continue nodeLoop;
						}
					}

					// 対象とするNodeを削除する
					this.document.removeChild(node);
					return;

				} else {
					// Nodeの子供
					if (node.hasChildNodes()) {
						this.removeMatching(node.getChildNodes());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
