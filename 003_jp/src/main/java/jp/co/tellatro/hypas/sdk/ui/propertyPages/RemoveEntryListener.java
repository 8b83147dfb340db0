/*
 * Removes the item selected in the page's entry viewer from the page's entry list, refreshes the
 * viewer, turns the Edit and Remove buttons off and revalidates the page.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * リスト削除イベントリスナ
 */
class RemoveEntryListener implements Listener {
	final DebugBrowserSettingPage page;

	RemoveEntryListener(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see Listener#handleEvent(Event) */
	public void handleEvent(Event event) {
		try {
			IStructuredSelection selection =
				(IStructuredSelection)page.entryViewer.getSelection();
			// Only the first selected item is removed.
			ChoiceItem selectedItem = (ChoiceItem) selection.getFirstElement();
			page.entries.remove(selectedItem);
			page.entryViewer.refresh();
			// The buttons are turned off here because the removed item can no longer be the
			// selection.
			page.editButton.setEnabled(false);
			page.removeButton.setEnabled(false);
			page.validateSelection();
		}
		catch (Exception e) {
			//失敗しても何もしない
		}
		finally {
			// This runs even when the code above fails, so validation happens twice after a
			// successful removal.
			page.validateSelection();
		}
	}
}
