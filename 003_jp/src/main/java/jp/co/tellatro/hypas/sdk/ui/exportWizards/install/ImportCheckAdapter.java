/*
 * Selection listener on the enable checkbox that switches the application table on or off to
 * match, then revalidates the page. This changes what getCheckedActivationKey returns.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * アプリ一覧の有効/無効を切り替えるチェックボックスのリスナ
 */
class ImportCheckAdapter extends SelectionAdapter {
	RemoteInstallationWizardPage wizard = null;

	/**
	 * アプリ一覧の有効/無効を切り替えるチェックボックスのリスナコンストラクタ
	 * @param wizard RemoteInstallationWizardPageのインスタンス
	 */
	ImportCheckAdapter(RemoteInstallationWizardPage wizard) {
		this.wizard = wizard;
	}

	/**
	 * チェックボックスがクリックされたときに呼ばれる処理
	 * @param event SelectionEventオブジェクト
	 */
	public void widgetSelected(SelectionEvent event) {
		boolean curState = wizard.enableCheckbox.getSelection();
		wizard.applicationTable.setEnabled(curState);
		// Revalidated at once so that page completion follows the new enabled state.
		wizard.validatePage();
	}
}
