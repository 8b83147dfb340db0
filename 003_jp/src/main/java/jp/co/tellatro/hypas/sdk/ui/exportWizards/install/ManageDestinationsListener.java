/*
 * Opens a DestinationCommitter on the page's destination list, store and viewer. After open
 * returns, it enables exportButton if any destination exists and then commits the store.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.sql.SQLException;

import jp.co.tellatro.hypas.sdk.util.DestinationCommitter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManageDestinationsListener extends SelectionAdapter{
		
		final RemoteInstallationWizardPage page;
		
		ManageDestinationsListener(RemoteInstallationWizardPage ref){
			page = ref;
		}
		
		public void widgetSelected(SelectionEvent e) {
			DestinationCommitter dc = new DestinationCommitter(page.getShell(), page.destinations, page.store, page.mfpViewer);
			dc.open();
			// This only enables the button. An empty list does not disable it here.
			if(page.destinations.size() > 0)
				page.exportButton.setEnabled(true);
			try {
				page.store.commit();
			} catch (SQLException e1) {
				// A failed commit is printed and nothing else happens, so the page keeps whatever
				// the committer changed in memory.
				e1.printStackTrace();
			}
		}
	}
