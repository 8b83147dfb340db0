/*
 * Selection handler that calls removeEntry on its DeleteListPanel each time the widget it is
 * attached to is selected.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelRefreshListener extends SelectionAdapter {
	final DeleteListPanel panel;
	
	PanelRefreshListener(DeleteListPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.removeEntry();
	}
}
