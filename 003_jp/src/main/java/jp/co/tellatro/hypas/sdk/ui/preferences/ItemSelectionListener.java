/*
 * Calls the page's openMfpDialog with 1 on every selection, the same argument
 * PageDoubleClickListener passes; SelectionEnableListener passes 0.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {
	final RemoteInstallationPreferencePage page;
	ItemSelectionListener(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		page.openMfpDialog(1);
	}
}
