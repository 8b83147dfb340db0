/*
 * A labeled button bound to an InputDialog input panel, whose clicks run an OkAction that is given
 * this button.
 */
package jp.co.tellatro.packagingTool.UI;

import javax.swing.JButton;

final class OkButton extends JButton{

	OkButton(final InputDialog.InputPanel panel, String label, InputDialog dialog){
		super(label);
		this.panel=panel;

		addActionListener(
			new OkAction(this)
		);
	}

	final InputDialog.InputPanel panel;
}
