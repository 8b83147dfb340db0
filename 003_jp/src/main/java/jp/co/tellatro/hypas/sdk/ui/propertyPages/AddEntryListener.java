/*
 * Opens the page's entry dialog in add mode by passing two nulls to editEntry. It swallows any
 * exception and always revalidates the check state afterwards.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AddEntryListener implements Listener {
	final DebugBrowserSettingPage page;
	AddEntryListener(DebugBrowserSettingPage page){
		this.page = page;
	}
	public void handleEvent(Event event) {
		try {
			page.editEntry(null, null);
		} catch (Exception e) {
		} finally {
			page.validateSelection();
		}
	}
}
