/*
 * Reacts to selection changes in the MFP destination table. A selected entry enables edit and
 * delete and starts runConnection, and an empty selection clears the output; validatePage runs
 * afterwards in every case.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.MfpList;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * MFPリストで選択されたとき入力フィールドを変更するListenerです．
 */
class WizardSelectionListener implements ISelectionChangedListener {
	final LogDebugWizardPage page;
	
	WizardSelectionListener(LogDebugWizardPage page){
		this.page = page;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection
			= (IStructuredSelection) event.getSelection();
		if (selection != null) {
				page.editButton.setEnabled(true);
				page.deleteButton.setEnabled(true);
			//選択の中身がなければ空にする
			MfpList selected = (MfpList)selection.getFirstElement();
			// With an empty selection getFirstElement returns null, so applications and the output
			// are cleared while edit and delete stay enabled. addOrEditMfp covers that case by
			// opening the add dialog instead.
			if(selected !=null){
			page.runConnection(selected);
			}else{
				page.applications = new ArrayList();
				page.outputText.setText("");
			}
		} else {
			// 選択がないとき
			// 入力系フィールドをdisable
			page.editButton.setEnabled(false);
			page.deleteButton.setEnabled(false);
			page.setPageComplete(false);
			page.outputText.setText("");
			// リストを初期化
			page.applications = new ArrayList();
			page.logLines = new ArrayList();
			// 表示も初期化
			page.applicationViewer.setInput(page.logLines);
			page.applicationViewer.refresh();
		}
		page.validatePage();
	}
}
