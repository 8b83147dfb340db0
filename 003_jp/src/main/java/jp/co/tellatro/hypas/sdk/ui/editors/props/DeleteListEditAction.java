/*
 * Handles the Edit button of the delete-list section. It opens the path dialog pre-filled with the
 * selected entry and replaces that entry in place with the new path. The selection is kept, the
 * buttons and page message are refreshed, and the section is marked dirty. A path that already
 * exists elsewhere in the list shows an error instead.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import jp.co.tellatro.hypas.sdk.ui.editor.PathInputDialog;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is edited allowed file format.
 *
 */
class DeleteListEditAction extends SelectionAdapter {
	/**
	 * 操作対象オブジェクト.
	 */
	final DeleteListSection section;
	/**
	 * 操作対象オブジェクト.
	 */
	private final Shell shell;

	/**
	 * 唯一のコンストラクタ.
	 *
	 * @param section
	 *            操作対象オブジェクト
	 * @param shell
	 *            操作対象オブジェクト
	 */
	DeleteListEditAction(final DeleteListSection section, final Shell shell) {
		super();
		this.section = section;
		this.shell = shell;
	}

	/**
	 * When the edit button is pressed.
	 *
	 * @param event
	 *            event
	 */
	public void widgetSelected(final SelectionEvent event) {
		// selectedIndex is -1 when nothing is selected, and then the button does nothing.
		if (this.section.selectedIndex != -1) {
			int index = this.section.selectedIndex;
			String oldPath = this.section.list.getItem(index);
			PathInputDialog pid = new PathInputDialog(this.shell, oldPath);
			int result = pid.open();
			if (result == 0) {
				if (pid.path == "") {
					return;
				}
				// Returning on an unchanged path matters. Otherwise the duplicate check below
				// would find the entry itself and show a false error.
				if (pid.path.equals(oldPath)) {
					return;
				}
				if (this.section.list.indexOf(pid.path) == -1) {
					this.section.list.setItem(index, pid.path);
					this.section.list.redraw();
					this.section.list.select(index);
					this.section.updateButtonStates();
					this.section.owner.refreshAppMessage();
					this.section.setDirty(true);
				} else {
					MessageDialog.openError(this.shell,
							Messages.DeleteListSection_8,
							Messages.DeleteListSection_9);
				}
			}
		}
	}
}
