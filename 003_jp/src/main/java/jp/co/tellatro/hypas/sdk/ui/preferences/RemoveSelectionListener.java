/*
 * Removes the selected destination after the user confirms. The entry leaves the in-memory list
 * and the viewer first, then the buttons are updated, and then its row is deleted from the
 * database by serial number.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.sql.SQLException;

import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
	final RemoteInstallationPreferencePage page;
	RemoveSelectionListener(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		if(MessageDialog.openQuestion(page.getShell(), page.dialogTitle,
			Messages.RemoteInstallationPreferencePage_13)){
			// リスト要素を削除
			IStructuredSelection ss = (IStructuredSelection) page.tableViewer.getSelection();
			// Only the first selected element is removed, even when several rows are selected.
			MfpList destination = (MfpList) ss.getFirstElement();
			page.destinations.remove(destination);
			page.tableViewer.refresh();

			// The export button stays enabled only while at least one destination remains.
			if(page.destinations.size() == 0){
				page.exportButton.setEnabled(false);
			}

			page.editButton.setEnabled(false);
			page.deleteButton.setEnabled(false);
			page.isInputValid();

			// データベースから削除
			try {
				String serial = destination.getSerialNo();
				page.database.deleteDestinationList(serial);
			} catch (SQLException e1) {
				// A database failure is only printed, and the removal from the list and viewer
				// above stays in effect.
				e1.printStackTrace();
			}
		}
	}
}
