/*
 * Keeps an ExportSettingsPage's output field in step with its checkbox: when the checked state
 * really differs from the last one seen, it enables or disables the field, resets the output path
 * and notifies observers.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxStateSyncListener extends SelectionAdapter {
	final ExportSettingsPage settings;

	CheckboxStateSyncListener(ExportSettingsPage settings) {
		super();
		this.settings = settings;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean newState = settings.checkbox.getSelection();
		if (settings.checkboxSelected != newState) {
			settings.checkboxSelected = newState;	
			settings.outputText.setEnabled(settings.checkboxSelected);
			
			if (newState) {
				// readOutputPathText also checks the checkbox, so this yields the field text, or
				// an empty string if the field is empty.
				settings.outputPath = settings.readOutputPathText();
			} else {
				settings.outputPath = "";
			}

			settings.setChanged();
			settings.notifyObservers(settings.outputPath);
		}
	}
}
