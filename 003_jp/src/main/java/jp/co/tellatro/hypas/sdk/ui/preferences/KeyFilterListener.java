/*
 * Limits a text field to digit keystrokes and asks the owning remote-installation page to
 * revalidate after each key release.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/*******************************************************************************
 * ユーザが数字を入力する場合にのみ入力を許可する。
 ******************************************************************************/
public class KeyFilterListener implements KeyListener {

	/**
	 * 親（環境設定）のインスタンス
	 */
	final RemoteInstallationPreferencePage page;

	/***************************************************************************
	 * コンストラクタ
	 *
	 * @param page		親のインスタンス
	 **************************************************************************/
	public KeyFilterListener(RemoteInstallationPreferencePage page) { this.page = page; }

	public void keyPressed(KeyEvent event) {
		char c = event.character;

		// Control characters such as backspace, tab and arrow keys (character 0) skip the filter,
		// so the field can still be edited; only printable keys are checked.
		if (!Character.isISOControl(c)) {
			// 数字以外を無視する
			boolean isValid = new CharValidator().isDigit(c);
			// Setting doit to false cancels the keystroke, so a rejected character never reaches
			// the field.
			event.doit = isValid;
		}
	}

	public void keyReleased(KeyEvent event) {
		// On release the accepted character is already in the field, so the page's check sees the
		// updated text.
		page.isInputValid();
	}

}
