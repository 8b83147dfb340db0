/*
 * A labeled button bound to an InputDialog input panel, whose clicks run a DialogCancelAction that
 * is given this button.
 */
package jp.co.tellatro.packagingTool.UI;

import javax.swing.JButton;

final class DialogCancelButton extends JButton{

	DialogCancelButton(final InputDialog.InputPanel panel, String label, InputDialog dialog){
		super(label);
		this.panel=panel;

		addActionListener(
			new DialogCancelAction(this)
		);
	}

	final InputDialog.InputPanel panel;
}
