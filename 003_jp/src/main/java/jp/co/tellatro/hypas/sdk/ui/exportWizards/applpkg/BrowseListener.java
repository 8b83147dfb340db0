/*
 * Forwards each selection on the browse button of an ExportSettingsPage to the page's browse
 * method, which opens the file dialog.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseListener extends SelectionAdapter {
	final ExportSettingsPage settings;

	BrowseListener(ExportSettingsPage settings) {
		super();
		this.settings = settings;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		settings.browse();
	}
}
