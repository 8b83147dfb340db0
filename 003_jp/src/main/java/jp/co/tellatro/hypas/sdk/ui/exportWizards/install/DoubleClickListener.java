/*
 * JFace double-click listener for the device list that hands a non-null selection to the page's
 * addOrEditDestination with the argument 1.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * プリンタ一覧のダブルクリック時のリスナ
 */
class DoubleClickListener implements IDoubleClickListener {
	RemoteInstallationWizardPage wizard = null;

	/**
	 * プリンタ一覧のダブルクリック時のリスナコンストラクタ
	 * @param wizard RemoteInstallationWizardPageのインスタンス
	 */
	DoubleClickListener(RemoteInstallationWizardPage wizard) {
		this.wizard = wizard;
	}

	/**
	 * プリンタリストがダブルクリックされたときに呼ばれる処理
	 * @param event ダブルクリックされたリスト
	 */
	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		//選択されていれば、宛先の追加・編集処理を呼ぶ
		if (selection != null) {
			// Only a null selection is skipped here. The value 1 goes to addOrEditDestination
			// unchanged.
			wizard.addOrEditDestination(1);
		}
	}
}
