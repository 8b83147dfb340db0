/*
 * Selection handler that calls addEntry on its DeleteListPanel each time the widget it is attached
 * to is selected.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSelectListener extends SelectionAdapter {
	final DeleteListPanel panel;
	
	PanelSelectListener(DeleteListPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.addEntry();
	}
}
