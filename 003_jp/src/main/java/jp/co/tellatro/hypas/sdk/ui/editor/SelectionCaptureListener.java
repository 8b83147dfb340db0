/*
 * Selection listener that copies the export page's checkbox state into its checked field each time
 * the box is selected, keeping the two in step.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 対象コンポーネントの選択状態を保管しておく
 */
class SelectionCaptureListener extends SelectionAdapter {
	final AbstractProjectExportPage owner;

	SelectionCaptureListener(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.checked = owner.checkBox.getSelection();
	}
}
