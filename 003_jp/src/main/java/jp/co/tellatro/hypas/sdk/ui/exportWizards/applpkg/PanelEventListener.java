/*
 * SWT listener that asks its DeleteListPanel to update its button state for any event it is
 * registered for.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PanelEventListener implements Listener {
	final DeleteListPanel panel;
	
	PanelEventListener(DeleteListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void handleEvent(Event event) {
		panel.updateButtonState();
	}
}
