package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class is the Removing allowed file format.
 *
 */
class DeleteListRemoveAction extends SelectionAdapter {
	/**
	 * 操作対象オブジェクト.
	 */
	final DeleteListSection section;

	/**
	 * 唯一のコンストラクタ.
	 *
	 * @param section
	 *            操作対象オブジェクト
	 */
	DeleteListRemoveAction(final DeleteListSection section) {
		super();
		this.section = section;
	}
	/**
	 * When the delete button is pressed.
	 *
	 * @param event
	 *            event
	 */
	public void widgetSelected(final SelectionEvent event) {
		// Removes the remembered index, not a fresh SWT selection.
		if (this.section.selectedIndex != -1) {
			this.section.list.remove(this.section.selectedIndex);
			this.section.list.redraw();
			this.section.owner.refreshAppMessage();
			this.section.setDirty(true);
		}
		// Selection is cleared and both buttons are disabled even when nothing was removed.
		this.section.selectedIndex = -1;
		this.section.editButton.setEnabled(false);
		this.section.removeButton.setEnabled(false);
	}
}
