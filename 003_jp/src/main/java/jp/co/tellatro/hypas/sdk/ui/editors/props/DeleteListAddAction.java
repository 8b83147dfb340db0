/*
 * Handles the Add button of the delete-list section. It asks for a path in a dialog and appends it
 * only if the list does not already hold that exact string. It then selects the new item,
 * refreshes the button states and the page message, and marks the section dirty. A duplicate shows
 * an error and leaves the list unchanged.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import jp.co.tellatro.hypas.sdk.ui.editor.PathInputDialog;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is added allowed file format.
 *
 */
class DeleteListAddAction extends SelectionAdapter {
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
	DeleteListAddAction(final DeleteListSection section, final Shell shell) {
		super();
		this.section = section;
		this.shell = shell;
	}

	/**
	 * When the add button is pressed.
	 *
	 * @param event
	 *            event
	 */
	public void widgetSelected(final SelectionEvent event) {

		PathInputDialog pid = new PathInputDialog(this.shell, "");
		// 0 is the JFace OK return code, so a cancelled dialog changes nothing.
		if (pid.open() == 0) {
			if (pid.path == "") {
				return;
			}
			if (this.section.list.indexOf(pid.path) == -1) {
				this.section.list.add(pid.path);
				this.section.list.redraw();
				this.section.list
						.select(section.list.indexOf(pid.path));
				this.section.updateButtonStates();
				this.section.owner.refreshAppMessage();
				// Marks the section dirty last, after the list and buttons already show the new
				// entry, and this notifies the managed form.
				this.section.setDirty(true);
			} else {
				MessageDialog.openError(this.shell,
						Messages.DeleteListSection_6,
						Messages.DeleteListSection_7);
			}
		}
	}
}
