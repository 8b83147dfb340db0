/*
 * Keeps the form's loginEnabled flag in step with the login checkbox. Only on a real change does
 * it enable or disable the URL field, revalidate and mark the form dirty.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listener you call when the login on/off checkbox is clicked. */
class ToggleSelectionListener extends SelectionAdapter {
	final AppAttributesForm section;

	ToggleSelectionListener(final AppAttributesForm section) {
		this.section = section;
	}

	@Override
	public void widgetSelected(final SelectionEvent selectionEvent) {
		final boolean newMode = section.loginButton.getSelection();
		// A repeated event whose checkbox state matches the cached flag does nothing.
		if(section.loginEnabled != newMode) {
			section.loginEnabled = newMode;
			section.loginUrlText.setEnabled(section.loginEnabled);
			section.owner.refreshAppMessage();
			section.setAppDirty(true);
		}
	}
}
