/*
 * A file document provider that registers the given element-state listener when it is created.
 * releaseInput undoes that by disconnecting the input and removing the same listener, so the two
 * calls are meant to be paired.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IElementStateListener;

public class ListenerDocumentProvider extends FileDocumentProvider {

	protected ListenerDocumentProvider(
			FileEditorInput input, IElementStateListener listener)
	{
		super();
		this.addElementStateListener(listener);
	}

	/**
	 * 入力との接続を解除し、リスナを削除する
	 */
	public void releaseInput(FileEditorInput input, IElementStateListener listener)
	{
		// すべきことは通常と同じ
		super.disconnect(input);

		// リスナを削除
		this.removeElementStateListener(listener);

	}
}
