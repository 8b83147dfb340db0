/*
 * A TextEditor whose document provider is a ListenerDocumentProvider built from the given file
 * input and state listener; it also records the page index it occupies inside its containing
 * editor.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * テキストエディターによる編集サポートクラス
 *
 */
public class PropsEditor extends TextEditor {
	/** リソースの参照 */
	private FileEditorInput input = null;

	private IElementStateListener stateListener = null;
	private ListenerDocumentProvider documentProvider = null;

	private int pageIndex;//エディター内ページ指定

	protected PropsEditor(FileEditorInput input, IElementStateListener listener){
		super();
		this.input = input;
		this.stateListener = listener;

		//ドキュメントプロバイダのセットアップを行う
		documentProvider = new ListenerDocumentProvider(this.input, this.stateListener);
		setDocumentProvider(documentProvider);
	}
	@Override
	public void dispose(){
		super.dispose();
		//イベントリスナの明示的除去
		documentProvider.releaseInput(input, stateListener);
	}
	protected void setPageIndex(int intPageIndex){
		this.pageIndex = intPageIndex;
	}
	protected int getPageIndex(){
		return pageIndex;
	}
}
