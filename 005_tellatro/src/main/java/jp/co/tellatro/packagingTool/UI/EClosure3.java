package jp.co.tellatro.packagingTool.UI;

import javax.swing.JButton;

final class EClosure3 extends JButton{

	EClosure3(final InputDialog.InputPanel panel, String label, InputDialog dialog){
		super(label);
		this.panel=panel;

		addActionListener(
			new EClosure3Action(this)
		);
	}

	final InputDialog.InputPanel panel;
}
