/*
 * Key listener for the properties editor dialog. A printable character is accepted only when
 * CharValidator.isDigit approves it, while control characters such as backspace pass through.
 * After each key release the dialog's status is refreshed.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * 入力チェック
 */
public class CharFilterKeyListener implements KeyListener {
  final PropertiesEditorDialog owner;

  public CharFilterKeyListener(PropertiesEditorDialog owner) {
    this.owner = owner;
  }

  public void keyPressed(KeyEvent e) {
    // コントロールキーの場合は無視する
    if (!Character.isISOControl(e.character)) {
      // 入力可能な文字のみキーを受け付ける
      CharValidator cv = new CharValidator();
      e.doit          = cv.isDigit(e.character);
    }
  }

  public void keyReleased(KeyEvent e) {
    owner.refreshStatus();
  }
}
