/*
 * Double-click listener for an MfpSettingDialog viewer that makes the same addOrEditApplication(1)
 * call as SelectAllListener, then revalidates.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

class DoubleClickListener implements IDoubleClickListener {

	final MfpSettingDialog owner;
	
	DoubleClickListener(MfpSettingDialog owner) {
		
		this.owner = owner;
	}
	
	public void doubleClick(DoubleClickEvent event) {
		
		final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		
		// Only a null selection is skipped; an empty structured selection is not null and still
		// triggers the call.
		if (selection != null) {
			
			this.owner.addOrEditApplication(1);
			this.owner.validate();
		}
	}
}
