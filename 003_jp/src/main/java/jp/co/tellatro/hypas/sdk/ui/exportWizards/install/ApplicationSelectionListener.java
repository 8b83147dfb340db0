/*
 * Enables the page's confirm button only while the viewer selection holds at least one element,
 * and disables it when the selection is null or empty.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Enables the uninstall button only while an installed application is selected.
 */
class ApplicationSelectionListener implements ISelectionChangedListener {

	final RemoteInstallationWizardPage page;

	ApplicationSelectionListener(RemoteInstallationWizardPage page) {
		this.page = page;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// The cast assumes the viewer delivers a structured selection, as JFace structured viewers
		// do.
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		page.confirmButton.setEnabled(selection != null && !selection.isEmpty());
	}
}
