/*
 * Selection listener for the export page: it refreshes the page status and then enables the action
 * button if the page has a project; it never disables the button.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionEnableListener implements ISelectionChangedListener {
	final AbstractProjectExportPage owner;

	SelectionEnableListener(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		owner.updateStatus();
		// project is the field ProjectSelectionListener sets; the button stays as it was while it
		// is null.
		if (owner.project != null) {
            owner.actionButton.setEnabled(true);
        }
	}
}
