/*
 * Selection listener that calls addOrEditMfp with argument 1 on its LogDebugWizardPage whenever
 * its button is pressed.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DebugOnButtonListener extends SelectionAdapter {
	final LogDebugWizardPage page;
	
	DebugOnButtonListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		page.addOrEditMfp(1);
	}
}
