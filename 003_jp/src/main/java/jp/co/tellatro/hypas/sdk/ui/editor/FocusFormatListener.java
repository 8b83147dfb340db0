/*
 * When the key field of the application input dialog loses focus, its text is rewritten with
 * hyphens inserted by the dialog's converter. The input is then validated and the result shown;
 * gaining focus does nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * プロダクトキーのフォーカスリスナー
 */
class FocusFormatListener implements FocusListener {
  final ApplicationInputDialog owner;

  FocusFormatListener(ApplicationInputDialog owner) {
    this.owner = owner;
  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent arg0) {
    // コンポーネントを取得して、文字列をフォーマットする
    String keyStr = owner.keyText.getText();

    String formatStr = owner.converter.insertDel(keyStr, "-");
    owner.keyText.setText(formatStr);
    
    // 入力値の検証
    boolean validated = owner.validateInput();
    // 検証結果の出力
    owner.showValidation(validated);
  }

}
