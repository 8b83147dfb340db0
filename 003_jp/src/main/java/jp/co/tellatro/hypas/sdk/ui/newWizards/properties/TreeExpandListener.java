/*
 * Fills a tree item with its subfolders when the user expands it. The event's item goes to the
 * page's expandItem, which skips items that are already filled.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Fills an expanded tree item with its subfolders
 */
class TreeExpandListener implements Listener {
	final PropertiesWizardPage page;

	TreeExpandListener(PropertiesWizardPage propertiesWizardPage) {
		page = propertiesWizardPage;
	}

	@Override
	public void handleEvent(Event e) {
		TreeItem selection = (TreeItem)e.item;
		page.expandItem(selection);
	}
}
