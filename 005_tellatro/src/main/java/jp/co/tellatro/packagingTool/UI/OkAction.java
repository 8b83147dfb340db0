package jp.co.tellatro.packagingTool.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK of the input dialog: keeps the two texts as the dialog's result and closes it.
 */
final class OkAction implements ActionListener {

	OkAction(OkButton button) {
		this.button = button;
	}

	public final void actionPerformed(ActionEvent event) {
		InputDialog.InputPanel panel = button.panel;
		// Set before dispose, so showDialog, returning when the modal loop ends, sees the texts.
		panel.dialog.result = new String[] { panel.textFields[0].getText(), panel.textFields[1].getText() };
		panel.dialog.dispose();
	}

	private final OkButton button;
}
