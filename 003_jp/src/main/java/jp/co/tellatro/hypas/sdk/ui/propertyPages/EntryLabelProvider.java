/*
 * Supplies the text for the entry table's columns: column 0 shows an item's label and column 1 its
 * value. No images are given, and the listener methods do nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * リストの内容表示取得プロバイダ
 */
class EntryLabelProvider implements ITableLabelProvider {
	final DebugBrowserSettingPage page;

	EntryLabelProvider(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see ILabelProvider#addListener(ILabelProviderListener) */
	public void addListener(ILabelProviderListener listener) {
		// do nothing
	}

	/** @see ILabelProvider#dispose() */
	public void dispose() {
		// do nothing
	}

	/** @see ILabelProvider#isLabelProperty(Object, String) */
	public boolean isLabelProperty(Object element,
			String property) {
		// Returning false means no property change on an item makes the viewer refresh its label.
		return false;
	}

	/** @see ILabelProvider#removeListener(ILabelProviderListener) */
	public void removeListener(ILabelProviderListener listener) {
		// do nothing
	}

	/** @see ITableLabelProvider#getColumnImage(Object, int) */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** @see ITableLabelProvider#getColumnText(Object, int) */
	public String getColumnText(Object element, int columnIndex) {
		// Every element must be a ChoiceItem, or this cast throws.
		ChoiceItem item = (ChoiceItem)element;

		switch (columnIndex) {
			case 0:
				return item.getLabel();
			case 1:
				return item.getValue();
			// A column index other than 0 or 1 gives null.
			default:
				return null;
		}
	}
}
