/*
 * Opens editEntry pre-filled with the first selected ChoiceItem's label and value, then always
 * revalidates. With no selection, getLabel throws on the null item and the empty catch swallows
 * it, so no dialog opens.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EditEntryListener implements Listener {
	final DebugBrowserSettingPage page;
	EditEntryListener(DebugBrowserSettingPage page){
		this.page = page;
	}
	public void handleEvent(Event event) {
		try {
			IStructuredSelection selection =
				(IStructuredSelection) page.entryViewer.getSelection();
			ChoiceItem item = (ChoiceItem) selection.getFirstElement();

			String tmpName = item.getLabel();
			String tmpValue = item.getValue();
			page.editEntry(tmpName, tmpValue);
		} catch (Exception e) {
		} finally {
			page.validateSelection();
		}
	}
}
