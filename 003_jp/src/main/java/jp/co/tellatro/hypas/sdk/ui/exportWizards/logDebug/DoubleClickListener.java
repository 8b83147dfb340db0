/*
 * Double-clicking a viewer row calls the page's addOrEditMfp with argument 1, which is the same
 * call DebugOnButtonListener makes.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

class DoubleClickListener implements IDoubleClickListener {
	final LogDebugWizardPage page;
	
	DoubleClickListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// Only a null selection is skipped, so an empty selection still triggers the call.
		if (selection != null) {
			page.addOrEditMfp(1);
		}
	}
}
