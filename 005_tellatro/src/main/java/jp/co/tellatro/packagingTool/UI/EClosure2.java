package jp.co.tellatro.packagingTool.UI;

import javax.swing.JButton;

final class EClosure2 extends JButton{

	EClosure2(final InputDialog.InputPanel panel, String label, InputDialog dialog){
		super(label);
		this.panel=panel;

		addActionListener(
			new EClosure2Action(this)
		);
	}

	final InputDialog.InputPanel panel;
}
