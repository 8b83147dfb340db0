/*
 * Listener on MfpImportDialog's check-box table that keeps grayed rows checked and passes every
 * other check toggle to updateCount.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

class TableCheckListener implements Listener {
	
	final MfpImportDialog owner;
	
	TableCheckListener(MfpImportDialog owner) {
		
		this.owner = owner;
	}
	
	public void handleEvent(Event event) {
		
		final TableItem item = ((TableItem) event.item);
		
		// Only clicks on a check box (detail SWT.CHECK) are handled; plain row selection is
		// ignored.
		if ((event.detail == SWT.CHECK) && (item != null)) {
			
			// refreshFileList left grayed rows out of checkedCount, so clearing the check is
			// undone and the count stays the same.
			if (item.getGrayed()) {
				item.setChecked(true);
			} else {
				this.owner.updateCount(item.getChecked());
			}
		}
	}
}
