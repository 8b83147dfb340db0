/*
 * Browse-button listener: it lets the page pick a directory, copies the combo's text into the
 * page's directory field, and then refreshes the status.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextSelectionListener extends SelectionAdapter {
	final AbstractProjectExportPage owner;

	TextSelectionListener(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.browseDirectory();
		// The directory is read after browsing so the status check sees the newly chosen value.
		owner.directory = owner.directoryCombo.getText();
		owner.updateStatus();
	}
}
