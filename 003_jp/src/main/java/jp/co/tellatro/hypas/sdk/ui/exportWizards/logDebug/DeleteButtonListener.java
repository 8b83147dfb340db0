/*
 * After the user answers yes to a confirmation dialog, removes the selected entry from the page's
 * list and viewer, resets the dependent widgets, deletes the stored list for that entry's serial
 * number through the page's connection, and empties the application table.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteButtonListener extends SelectionAdapter {
	final LogDebugWizardPage page;
	
	DeleteButtonListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		
		if (true == MessageDialog.openQuestion(page.getShell(), page.secondaryLabel, Messages.RemoteInstallationWizardPage_9)) {
			IStructuredSelection selection = (IStructuredSelection) page.mfpViewer.getSelection();
			// Only the first selected element is removed, and the cast expects the viewer to hold
			// MfpList items.
			MfpList conditionList = (MfpList) selection.getFirstElement();
			page.mfpList.remove(conditionList);
			page.mfpViewer.refresh();

			// Edit and delete are turned off because no row stays selected after the removal.
			page.editButton.setEnabled(false);
			page.deleteButton.setEnabled(false);

			page.outputText.setText("");
			
			page.validatePage();
			
			// 登録済みの対象リストを削除
			String mfpListSerial = conditionList.getSerialNo();
			
			// A SQLException is only printed, and the removal from the in-memory list above is not
			// undone.
			try {
				page.connection.deleteCommitDestinationList(mfpListSerial);
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
			
			// 一覧表示をクリア
			page.logLines = new ArrayList<String>();
			// The new empty logLines list becomes the table input, so the table shows no rows.
			page.applicationViewer.setInput(page.logLines);
			page.applicationViewer.refresh();
		}
	}
}
