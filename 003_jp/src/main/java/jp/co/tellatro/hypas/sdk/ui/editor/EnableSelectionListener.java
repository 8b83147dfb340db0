package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables or disables the J2ME section's fields with its checkbox and tells the observers.
 */
class EnableSelectionListener extends SelectionAdapter {

	final J2MESettingSection section;

	EnableSelectionListener(J2MESettingSection section) {
		this.section = section;
	}

	/**
	 * The checkbox is the only source of the new state.
	 */
	public void widgetSelected(SelectionEvent e) {
		section.setSectionEnabled(section.enableCheck.getSelection());
		// Passes a null event only to notify the observers, so that handler must not read its
		// argument.
		section.modifyText(null);
	}
}
