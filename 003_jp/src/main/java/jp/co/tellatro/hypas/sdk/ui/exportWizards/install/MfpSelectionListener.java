/*
 * Selection-change listener on the device list that keeps the rest of the page in step with the
 * selected device. With a non-null selection it enables install and delete and disables confirm.
 * It then connects to the device, or clears the list and log when nothing is selected, and shows
 * wizard.applications in the application viewer. With a null selection it disables the buttons,
 * marks the page incomplete, and empties the log and both lists. Each path ends with validatePage,
 * so page completion always reflects the new state.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * プリンタ一覧がシングルクリックされたときに呼び出されるリスナ
 */
class MfpSelectionListener implements ISelectionChangedListener {
    RemoteInstallationWizardPage wizard = null;

    /**
     * プリンタ一覧がシングルクリックされたときに呼び出されるリスナコンストラクタ
	 * @param wizard RemoteInstallationWizardPageのインスタンス
     */
    MfpSelectionListener(RemoteInstallationWizardPage wizard) {
    	this.wizard = wizard;
    }

    /**
     * プリンタ一覧の選択が変更されたときに呼ばれる処理
     * @param event 選択変更イベント
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        //選択時の処理
        if (selection != null) {
            // Enabled for any non-null selection, even an empty one, which then takes the else
            // branch below.
            wizard.installButton.setEnabled(true);
            wizard.deleteButton.setEnabled(true);
            // Any earlier installed-app choice no longer applies to the new device, so confirm is
            // turned off.
            wizard.confirmButton.setEnabled(false);

            MfpList mfp = (MfpList)selection.getFirstElement();
            if (mfp != null) {
            	// The application viewer below is given whatever wizard.applications holds after
            	// connectMfp returns.
            	wizard.connectMfp(mfp);
            } else {
            	// With an empty selection the application list is replaced by an empty one, but
            	// installedApplications is left as it was.
            	wizard.applications = new ArrayList<ApplicationList>();
                wizard.infoText.setText(""); //$NON-NLS-1$ // Wizard内のログをクリア
            }
            //applicationViewer更新
            wizard.applicationViewer.setInput(wizard.applications);
            wizard.applicationViewer.refresh();
        //非選択時の処理
        } else {
            wizard.installButton.setEnabled(false);
            wizard.deleteButton.setEnabled(false);
            wizard.setPageComplete(false);
            wizard.infoText.setText(""); //$NON-NLS-1$ // Wizard内のログをクリア
            //applicationViewerクリア
        	wizard.applications = new ArrayList<ApplicationList>();
            wizard.applicationViewer.setInput(wizard.applications);
            wizard.applicationViewer.refresh();
            //installedViewerクリア
            wizard.installedApplications = new ArrayList<InstalledApplicationList>();
            wizard.installedViewer.setInput(wizard.installedApplications);
            wizard.installedViewer.refresh();
        }
        //ページ更新
        wizard.validatePage();
    }
}
