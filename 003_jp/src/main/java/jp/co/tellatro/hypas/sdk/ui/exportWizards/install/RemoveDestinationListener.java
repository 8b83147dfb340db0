/*
 * Deletes the selected destination after a yes/no question. It removes the entry from the page's
 * list and viewer, resets the buttons, info text and installed list, revalidates the page, and
 * deletes the entry from the store by serial number.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveDestinationListener extends SelectionAdapter{
		
		final RemoteInstallationWizardPage page;
		
		RemoveDestinationListener(RemoteInstallationWizardPage ref){
			page = ref;
		}
		
		public void widgetSelected(SelectionEvent e) {
			int answer = 0;
			if(MessageDialog.openQuestion(page.getShell(), page.confirmTitle,
					Messages.RemoteInstallationWizardPage_9)){
				MfpList selectedMfp = (MfpList)((IStructuredSelection)page.mfpViewer.getSelection()).getFirstElement();
				// The entry leaves the list and the viewer before the store delete, so it stays
				// removed on screen even if the store throws and the error is only printed.
				page.destinations.remove(selectedMfp);
				page.mfpViewer.refresh();
				if(page.destinations.size() == 0)
					page.exportButton.setEnabled(false);
				page.installButton.setEnabled(false);
				page.deleteButton.setEnabled(false);
				page.infoText.setText("");//$NON-NLS-1$
				// Validation runs with the entry already gone, so removing the last or the
				// selected entry makes the page incomplete.
				page.validatePage();
				
				String serial = selectedMfp.getSerialNo();
				try {
					page.store.deleteCommitDestinationList(serial);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				page.installedApplications = new ArrayList();
				page.installedViewer.setInput(page.installedApplications);
				page.installedViewer.refresh();
				page.confirmButton.setEnabled(false);
			}
		}
	}
