/*
 * Forwards each selection of its widget to the J2ME section's browseDirectory; the listener holds
 * no state of its own.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the folder dialog of the J2ME section.
 */
class BrowseSelectionListener extends SelectionAdapter {

	final J2MESettingSection section;

	BrowseSelectionListener(J2MESettingSection section) {
		this.section = section;
	}

	public void widgetSelected(SelectionEvent e) {
		section.browseDirectory();
	}
}
