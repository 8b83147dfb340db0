/*
 * Selection listener that uninstalls an application from a device, despite its class name. After a
 * yes in the confirmation dialog, it takes the selected device from mfpViewer, writes its details
 * and an uninstall status line to the log, and passes the app id of the row selected in
 * installedViewer to the page's uninstallApplication. Whether or not a device was selected, it
 * then disables confirmButton and clears the installed table's selection, so the next uninstall
 * needs a fresh row selection. It reads and writes the page's shared fields savedLog, statusText,
 * infoText and the viewers directly.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * インストール済みアプリをアンインストールするリスナ
 */
class InstallButtonListener implements SelectionListener {
	RemoteInstallationWizardPage wizard = null;

	/**
	 * インストール済みアプリをアンインストールするリスナコンストラクタ
	 * @param wizard RemoteInstallationWizardPageのインスタンス
	 */
	InstallButtonListener(RemoteInstallationWizardPage wizard) {
		this.wizard = wizard;
	}

	/**
	 * ボタンがクリックされたときに呼ばれる処理
	 * @param event SelectionEventオブジェクト
	 */
	public void widgetSelected(SelectionEvent event) {
		//アンインストール確認
		boolean confirm = MessageDialog.openQuestion(
				wizard.getShell(),
				wizard.confirmTitle,
				Messages.RemoteInstallationWizardPage_10);
		//アンインストール
		if (confirm) {
			IStructuredSelection mfpSelection = (IStructuredSelection)wizard.mfpViewer.getSelection();
			if (mfpSelection != null) {
				MfpList mfp = (MfpList)mfpSelection.getFirstElement();
				if (mfp != null){
					//MFP情報ログ出力
					wizard.showMfpInfo(mfp);
					// showMfpInfo has just replaced the log, so its text is saved in savedLog and
					// the status line is added after it as statusPrefix + separator + statusText.
					wizard.savedLog = wizard.infoText.getText();
					wizard.statusText = Messages.RemoteInstallationWizardPage_11;
					wizard.infoText.setText(wizard.savedLog + "\r\n" + wizard.statusPrefix + wizard.separator + wizard.statusText); //$NON-NLS-1$
					//選択したアプリのアプリIDを取得
					IStructuredSelection appSelection = (IStructuredSelection)wizard.installedViewer.getSelection();
					// The first selected installed row gives the app id, and uninstallApplication
					// receives it together with the device.
					InstalledApplicationList app = (InstalledApplicationList)appSelection.getFirstElement();
					String appId = app.getAppId();
					wizard.uninstallApplication(mfp, appId);
				}
			}
			//アンインストール実行後、ボタンを無効に戻す
			wizard.confirmButton.setEnabled(false);
			wizard.installedTable.deselectAll();
		}
	}

	/**
	 * ボタンがダブルクリックされたときに呼ばれる処理
	 * @param e SelectionEventオブジェクト
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
