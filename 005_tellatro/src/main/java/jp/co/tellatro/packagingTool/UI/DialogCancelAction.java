package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel of the input dialog: closes it without a result.
 */
final class DialogCancelAction implements ActionListener {

	DialogCancelAction(DialogCancelButton button) {
		this.button = button;
	}

	public final void actionPerformed(ActionEvent event) {
		// Disposing without setting result leaves it null, which showDialog then returns.
		button.panel.dialog.dispose();
	}

	private final DialogCancelButton button;
}
