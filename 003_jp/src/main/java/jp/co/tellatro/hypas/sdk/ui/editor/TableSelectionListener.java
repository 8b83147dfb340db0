/*
 * Selection listener for the dialog's delete-URL table: it enables the edit and remove buttons
 * while a row is selected and disables them otherwise.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class TableSelectionListener implements ISelectionChangedListener {

	final PropertiesEditorDialog dialog;

	public TableSelectionListener(PropertiesEditorDialog dialog) {
		this.dialog = dialog;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// getSelectedIndex returns -1 when no row is selected.
		int index = dialog.getSelectedIndex();
		// 選択有りの場合は「編集」と「削除」ボタンを活性にする
		if (index != -1) {
			dialog.setEditEnabled(true);
			dialog.setRemoveEnabled(true);
		}
		// 選択なしの場合は「編集」と「削除」ボタンを非活性にする
		else {
			dialog.setEditEnabled(false);
			dialog.setRemoveEnabled(false);
		}
	}
}
