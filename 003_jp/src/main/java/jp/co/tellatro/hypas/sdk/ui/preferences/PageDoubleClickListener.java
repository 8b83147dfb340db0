/*
 * Calls the page's openMfpDialog with 1 when a row is double-clicked, so a double-click makes the
 * same call as ItemSelectionListener.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

class PageDoubleClickListener implements IDoubleClickListener{
	final RemoteInstallationPreferencePage page;
	PageDoubleClickListener(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void doubleClick(DoubleClickEvent e) {
		IStructuredSelection selection = (IStructuredSelection) e.getSelection();
		// Only a null selection is skipped; an empty selection still opens the dialog.
		if(selection != null){
			page.openMfpDialog(1);
		}
	}
}
