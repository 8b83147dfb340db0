/*
 * Opens a DialogOpener dialog each time the attached button is selected. The dialog is parented to
 * the preference page's shell and is given the page's destinations field. A new DialogOpener is
 * built on every click.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.util.DialogOpener;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*******************************************************************************
 * ユーザがボタンを選択して呼ばれるアダプタ。
 * ダイアログを表示する。
 ******************************************************************************/
class OpenDialogSelectionAdapter extends SelectionAdapter {
	final RemoteInstallationPreferencePage page;
	OpenDialogSelectionAdapter(RemoteInstallationPreferencePage page) { super(); this.page = page; }
	public void widgetSelected(SelectionEvent e) {
		new DialogOpener(page.getShell(), page.destinations).open();
	}
}
