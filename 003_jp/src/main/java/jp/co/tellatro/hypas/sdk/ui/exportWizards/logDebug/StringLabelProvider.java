/*
 * Table label provider for a ConditionListDialog viewer whose elements are plain strings. Column 0
 * shows the string itself, and no images or listeners are used.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class StringLabelProvider implements ITableLabelProvider {
	final ConditionListDialog owner;

	StringLabelProvider(ConditionListDialog owner) {
		this.owner = owner;
	}

	public void addListener(ILabelProviderListener arg0) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object arg0, String arg1) {
		return false;
	}

	public void removeListener(ILabelProviderListener arg0) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Elements must be Strings, or this cast throws ClassCastException.
		String dataName = (String)element;
		switch(columnIndex)
		{
		case 0:
			return dataName;
		// Any column other than 0 is left blank by returning null.
		default:
			return null;
		}
	}
}
