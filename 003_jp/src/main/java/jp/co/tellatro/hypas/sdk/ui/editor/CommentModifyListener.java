/*
 * Removes commas from the dialog's comment field as soon as they appear and puts the caret back
 * near where the user was typing.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Keeps commas out of the comment field of an ApplicationInputDialog.
 */
class CommentModifyListener implements ModifyListener {

	final ApplicationInputDialog owner;

	CommentModifyListener(ApplicationInputDialog owner) {
		this.owner = owner;
	}

	public void modifyText(ModifyEvent e) {
		if (this.owner.commentText.getText().contains(",")) { //$NON-NLS-1$
			final int cursorPosition = this.owner.commentText.getCaretPosition();
			this.owner.commentText.setText(this.owner.stripCommas(this.owner.commentText.getText()));
			// One is subtracted because a comma before the caret was removed; for example, typing
			// a comma that leaves the caret at 5 puts it back at 4.
			this.owner.commentText.setSelection(cursorPosition - 1);
		}
	}
}
