/*
 * Calls the page's openMfpDialog with 0, then enables the export button if the destination list is
 * non-empty afterwards; this listener never disables it.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionEnableListener extends SelectionAdapter {
	final RemoteInstallationPreferencePage page;
	SelectionEnableListener(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		page.openMfpDialog(0);

		if(page.destinations.size() > 0){
			page.exportButton.setEnabled(true);
		}
	}
}
