/*
 * Turns the page's Edit and Remove buttons on when the entry viewer has a selected item and off
 * when it has none, then has the page revalidate its selection.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * リスト選択リスナ
 */
class EntrySelectionListener implements ISelectionChangedListener {
	final DebugBrowserSettingPage page;

	EntrySelectionListener(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)*/
	public void selectionChanged(SelectionChangedEvent event) {
		try {
			page.entryViewer.getCheckedElements();

			ChoiceItem selectedItem =
				(ChoiceItem) ((IStructuredSelection)event.getSelection()).getFirstElement();
			// A null first element means the selection is empty, so nothing is left to edit or
			// remove.
			if (selectedItem == null) {
				page.editButton.setEnabled(false);
				page.removeButton.setEnabled(false);
			}
			else {
				page.editButton.setEnabled(true);
				page.removeButton.setEnabled(true);
			}
		}
		catch (Exception e) {
		}
		finally {
			// Validation runs even when the code above throws, because the exception is swallowed.
			page.validateSelection();
		}
		page.validateSelection();
	}
}
