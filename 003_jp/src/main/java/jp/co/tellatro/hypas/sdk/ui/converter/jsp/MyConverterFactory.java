/*
 * Chooses a converter for each element. A recognised tag name gets a TemplateTagConverter, and in
 * that case taglib directives whose uri and prefix attributes match are also removed from the
 * active editor's DOM document. Any other tag, a missing active document or an exception falls
 * back to DefaultUnknownTagConverter. Every return path calls releaseModel on the holder, so the
 * edit reference taken on the model is given back.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

import org.eclipse.jst.pagedesigner.converter.DefaultUnknownTagConverter;
import org.eclipse.jst.pagedesigner.converter.IConverterFactory;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HyPASタグ用のコンバーターの作成
 * 
 */
public class MyConverterFactory implements IConverterFactory 
{
	private static final String TAGLIB_DIRECTIVE = "jsp:directive.taglib"; //$NON-NLS-1$

	// 検索属性名
	private static final String[] TAGLIB_ATTRIBUTES = new String[] { "uri", "prefix" }; //$NON-NLS-1$ //$NON-NLS-2$;

	// 検索属性値
	private static final String[] TAGLIB_URI_VALUES = new String[] {HyPasTags.HyPAS_URI, "hypas" }; //$NON-NLS-1$

	
	/* ------------------------------------------------*/
	/* （このクラスの）コンストラクター                */
	/* ------------------------------------------------*/

	/**
	 * コンストラクター
	 */
	public MyConverterFactory() {
	}

	/**
	 * コンバーターを作成
	 * @param element
	 * @param length
	 * @return 作成したコンバーター
	 */
	public ITagConverter createConverter(Element element, int length) {
		ITagConverter result = null;
		ActiveDocumentHolder holder = null;
		Document document = null;
		
		try {
			// A new holder is created per call, so the active editor's model is looked up and
			// released for every element converted.
			holder = new ActiveDocumentHolder();
			document = holder.getDocument();
			if (document == null) {
				// アクティブドキュメントがない場合はデフォルトコンバーターを使用する
				holder.releaseModel();
				return new DefaultUnknownTagConverter(element, length);
			}
			
			// The comparisons ignore case, so MESSAGE_LARGE and message_large both select the
			// template converter.
			String tName = element.getLocalName();
			// 指定されたタグを処理する
			if (   tName.equalsIgnoreCase( HyPasTags.MESSAGE_LARGE_TAG  )  
					|| tName.equalsIgnoreCase( HyPasTags.MESSAGE_MEDIUM_TAG )
					|| tName.equalsIgnoreCase( HyPasTags.MESSAGE_SMALL_TAG  )
					|| tName.equalsIgnoreCase( HyPasTags.BUTTON_TAG         )
					|| tName.equalsIgnoreCase( HyPasTags.INPUT_TEXT_TAG     )
					|| tName.equalsIgnoreCase( HyPasTags.TEXT_AREA_TAG      )
					|| tName.equalsIgnoreCase( HyPasTags.FORM_TAG           )
					|| tName.equalsIgnoreCase( HyPasTags.TABLE_TAG          )) {

				// HyPASタグ用のコンバーターを使用する
				result = new TemplateTagConverter(element);

				// taglibディレクティブの要素を削除する
				TaglibRemovalSpec spec = new TaglibRemovalSpec();
				spec.tagName = TAGLIB_DIRECTIVE;
				spec.attributeNames = TAGLIB_ATTRIBUTES;
				spec.attributeValues = TAGLIB_URI_VALUES;
				
				final Document doc = document;
				// Removal runs on the active editor's document, not on the element's own document.
				new NodeRemover( doc ).removeNodes( spec );
				holder.releaseModel();

			} else {

				// 対象外のタグはデフォルトコンバーターを使用する
				holder.releaseModel();
				result = new DefaultUnknownTagConverter( element, length );
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
			
			// The converter already created, if any, is replaced by the default one when anything
			// fails.
			holder.releaseModel();
			result = new DefaultUnknownTagConverter(element, length);			
		}
		
		return result;
	}

	/**
	 * このファクトリがサポートするURIを返す
	 * 
	 * @return URI
	 */
	public String getSupportedURI() {
		return HyPasTags.HyPAS_URI;
	}
}
