/*
 * Opens the page's entry editor for the item the user double-clicked, passing the item's label and
 * value, then always has the page revalidate its selection.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * ダブルクリックリスナ
 */
class EntryDoubleClickListener implements IDoubleClickListener {
	final DebugBrowserSettingPage page;

	EntryDoubleClickListener(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see IDoubleClickListener#doubleClick(DoubleClickEvent) */
	public void doubleClick(DoubleClickEvent event) {
		try {
			IStructuredSelection selection =
				(IStructuredSelection)event.getSelection();
			// Only the first element of the selection is used, so a multiple selection edits just
			// one item.
			ChoiceItem selectedItem = (ChoiceItem) selection.getFirstElement();
			// With an empty selection the item is null, so this call throws and the catch absorbs
			// it, and nothing is edited.
			page.editEntry(selectedItem.getLabel(), selectedItem.getValue());
		}
		catch (Exception e) {
			//失敗しても何もしない
		}
		finally {
			page.validateSelection();
		}
	}
}
