/*
 * Revalidates the two label text fields after every key release. It shows the validator's message,
 * shows the error indicator only when that message is non-empty, and enables the confirm button
 * only when it is empty.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/*
 * 以下テキストボックスのリスナクラス
 *
 */
final class LabelCheckKeyListener extends KeyAdapter{

	LabelCheckKeyListener(final InputDialog.InputPanel panel, InputDialog dialog){this.panel=panel;}
	@Override
    public final void keyReleased(KeyEvent keyevent){
		// The one-element array lets the validator hand back its message through the argument.
		String errmsg[] = {""};
		panel.dialog.validator.validateAppLabels(panel.textFields[0].getText(),panel.textFields[1].getText(),errmsg);
		boolean hasError=!(errmsg[0].equals(""));
		panel.errorLabel.setText(errmsg[0]);
		panel.errorIndicator.setVisible(hasError);
		panel.confirmButton.setEnabled(!hasError);
	}

	private InputDialog.InputPanel panel;
}
