/*
 * Reacts to check-box changes in the page's entry viewer by unchecking every checked element other
 * than the one just changed, then always has the page revalidate its selection.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * リストチェック状態リスナ
 */
class EntryCheckStateListener implements ICheckStateListener {
	final DebugBrowserSettingPage page;

	EntryCheckStateListener(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see ICheckStateListener#checkStateChanged(CheckStateChangedEvent) */
	public void checkStateChanged(CheckStateChangedEvent event) {
		try {
			// The checked elements are read after the change, so they already include the element
			// the user just checked.
			Object[] allItems = page.entryViewer.getCheckedElements();
			for (int i = 0; i < allItems.length; i++) {
				if ((ChoiceItem)allItems[i] == event.getElement()) {
					page.entryViewer.setChecked(event.getElement(), true);
				}
				else {
					page.entryViewer.setChecked(allItems[i], false);
				}
			}
			// An empty list means the user unchecked the only checked element, so it is checked
			// again.
			if (allItems.length == 0) {
				// チェックが全て外れた場合は元に戻す
				page.entryViewer.setChecked(event.getElement(), true);
			}
		}
		catch (Exception e) {
		}
		finally {
			// Any exception in the loop is swallowed, but validation still runs here.
			page.validateSelection();
		}
	}
}
