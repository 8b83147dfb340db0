/*
 * While the structured selection is non-empty, enables the page's edit and delete buttons and
 * marks the page valid. When the selection becomes empty, it disables both buttons and marks the
 * page invalid. After either branch it calls isInputValid, so the field checks run on every
 * selection change.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/*******************************************************************************
 * ユーザが一覧の選択を変更した際に呼ばれるコールバック。
 * コールバックで選択状態に従い各項目の変更を行う。
 ******************************************************************************/
class SelectionStateListener implements ISelectionChangedListener{
	final RemoteInstallationPreferencePage page;
	SelectionStateListener(RemoteInstallationPreferencePage page) { this.page = page; }
	public void selectionChanged(SelectionChangedEvent event) {
		// 選択した場合
		if (!((IStructuredSelection)event.getSelection()).isEmpty()) {
			page.editButton.setEnabled(true);
			page.deleteButton.setEnabled(true);
			page.setValid(true);
		} else {	// 選択を解除した場合
			page.editButton.setEnabled(false);
			page.deleteButton.setEnabled(false);
			page.setValid(false);
		}
		// 選択状態が変更された場合、各項目のOK/NG を判断する。
		page.isInputValid();
	}
}
