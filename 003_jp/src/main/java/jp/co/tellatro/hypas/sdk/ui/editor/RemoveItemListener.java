/*
 * Listener that removes the first selected application in MfpSettingDialog's applicationViewer
 * from the owner's applications, refreshes the viewer, and disables the edit and remove buttons
 * because no row is selected afterwards before revalidating.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.ApplicationList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class RemoveItemListener implements Listener {

	final MfpSettingDialog owner;
	
	RemoveItemListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void handleEvent(Event event) {
		
		final IStructuredSelection selection = (IStructuredSelection) this.owner.applicationViewer.getSelection();
		// With an empty selection getFirstElement gives null, and the cast assumes the viewer
		// holds ApplicationList elements.
		final ApplicationList oldEntry = (ApplicationList) selection.getFirstElement();
		
		this.owner.applications.remove(oldEntry);
		this.owner.applicationViewer.refresh();
		this.owner.editButton.setEnabled(false);
		this.owner.removeButton.setEnabled(false);
		this.owner.validate();
	}
}
