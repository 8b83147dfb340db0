/*
 * Selection listener that, when its button is pressed, calls browseLogFile on the
 * LogDebugWizardPage it was constructed with.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageButtonListener extends SelectionAdapter {
	final LogDebugWizardPage page;
	
	PageButtonListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		page.browseLogFile();
	}
}
