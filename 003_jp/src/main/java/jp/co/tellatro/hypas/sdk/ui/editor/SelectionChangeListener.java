/*
 * Keeps MfpSettingDialog's edit and remove buttons in step with the viewer's selection changes,
 * enabling both for a non-null selection and disabling both otherwise, and revalidates in either
 * case.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener {
	
	final MfpSettingDialog owner;
	
	SelectionChangeListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		
		final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		
		// Only whether the selection is null decides the buttons; its size is not examined.
		if (selection != null) {
			
			this.owner.editButton.setEnabled(true);
			this.owner.removeButton.setEnabled(true);
		
		} else {
			
			this.owner.editButton.setEnabled(false);
			this.owner.removeButton.setEnabled(false);
		}
		
		this.owner.validate();
	}
}
