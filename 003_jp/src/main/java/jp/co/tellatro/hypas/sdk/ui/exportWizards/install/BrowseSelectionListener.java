/*
 * Forwards each selection of the browse button to the page's browseFile method.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter{

		final RemoteInstallationWizardPage page;
		
		BrowseSelectionListener(RemoteInstallationWizardPage ref){
			super();
			page = ref;
		}
		
		public void widgetSelected(SelectionEvent e) {
			page.browseFile();
		}
}
