/*
 * Validates the template pattern each time the editor dialog's text changes. It wraps the text in
 * a minimal HTML document and runs the Swing HTML parser with a PatternValidator callback, which
 * clears the dialog's valid flag and sets errorMessage on problems. It then pushes an OK or error
 * status to the dialog and stores the text as its pattern.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.io.StringReader;

import javax.swing.text.html.parser.ParserDelegator;

import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PatternModifyListener implements ModifyListener {

	/**
	 * 親（パターンを編集するダイアログ）のインスタンス
	 */
	private final TemplateEditorDialog dialog;

	/***************************************************************************
	 * コンストラクタ
	 *
	 * @param dialog	親のインスタンス
	 **************************************************************************/
	PatternModifyListener(TemplateEditorDialog dialog) {
		this.dialog = dialog;
	}

	/***************************************************************************
	 * パターンが編集された際に呼ばれるコールバック。
	 * コールバック内で値のバリデーションを行う。
	 *
	 * @param event	テキストが変更されたイベント
	 **************************************************************************/
	public void modifyText(ModifyEvent event) {
		final String pattern = dialog.patternText.getText();
		// Reset before each parse because PatternValidator only ever sets valid to false; without
		// this reset, one bad edit would keep the dialog in error after it was corrected.
		dialog.valid = true;

		try {
			// パターンを HTML の body に埋め込んでパースし、PatternValidator でバリデートする
			new ParserDelegator().parse(new StringReader(
					"<html><head></head><body>"+pattern+"</body></html>"), new PatternValidator(dialog), true //$NON-NLS-1$ //$NON-NLS-2$
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// validate結果によるGUIコンポーネントへの変更を更新する
		StatusInfo status = new StatusInfo();
		if (dialog.valid) {
			status.setOK();
			dialog.updateStatus(status);
		} else {
			status.setError(dialog.errorMessage);
			dialog.updateStatus(status);
		}
		// The text is stored even when it is invalid, so getPattern always returns the latest edit
		// whatever the status.
		dialog.setPattern(pattern);
	}
}
