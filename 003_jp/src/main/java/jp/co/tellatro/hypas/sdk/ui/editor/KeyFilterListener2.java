/*
 * Key listener for the application input dialog. Printable characters are let through only if
 * CharValidator accepts them as a digit or hyphen, and each key release validates the input and
 * shows the result.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.CharValidator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * アプリケーションのキー入力チェック用の内部クラス
 */
class KeyFilterListener2 implements KeyListener {
  final ApplicationInputDialog owner;

  KeyFilterListener2(ApplicationInputDialog owner) {
    this.owner = owner;
  }
  
  public void keyReleased(KeyEvent e) {
    // 入力値の検証
    boolean validated = owner.validateInput();
    // 検証結果の出力
    owner.showValidation(validated);
  }

  public void keyPressed(KeyEvent e) {
    // コントロールキーの場合は無視する
    if (!Character.isISOControl(e.character)) {
      // 入力可能な文字のみキーを受け付ける
      CharValidator cv = new CharValidator();
      // A false doit drops the keystroke before it reaches the text field.
      e.doit = cv.isDigitOrHyphen(e.character);
        
    }
  }

}
