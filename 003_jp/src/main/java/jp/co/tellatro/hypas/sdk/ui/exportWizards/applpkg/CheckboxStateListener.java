/*
 * Keeps an ExportSettingsPage's output field in step with its checkbox: only when the checked
 * state really changes does it enable or disable the text field, reset the output path and notify
 * the page's observers with that path.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxStateListener extends SelectionAdapter {
	final ExportSettingsPage settings;
	CheckboxStateListener(ExportSettingsPage settings) {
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
				settings.outputPath = settings.readOutputPathText();
			} else {
				// Unchecked always means an empty output path, whatever text the field still
				// holds.
				settings.outputPath = "";
			}

			settings.setChanged();
			settings.notifyObservers(settings.outputPath);
		}
	}
}
