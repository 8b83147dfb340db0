/*
 * Handles a selection on the preference page by building a DestinationCommitter from the page's
 * shell, destination list, database and table viewer and running its commit. Afterwards it enables
 * the export button if any destinations exist.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.util.DestinationCommitter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {
	final RemoteInstallationPreferencePage page;
	ImportSelectionListener(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		DestinationCommitter committer = new DestinationCommitter(page.getShell(), page.destinations, page.database, page.tableViewer);
		committer.commit();
		if(page.destinations.size() > 0){
			page.exportButton.setEnabled(true);
		}
	}
}
