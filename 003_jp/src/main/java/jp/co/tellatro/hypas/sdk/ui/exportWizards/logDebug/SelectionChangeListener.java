/*
 * Selection-change listener that calls validatePage on its LogDebugWizardPage every time the
 * viewer selection changes, so the page re-runs its checks against the new selection.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener {
	final LogDebugWizardPage page;
	
	SelectionChangeListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		page.validatePage();
	}
}
