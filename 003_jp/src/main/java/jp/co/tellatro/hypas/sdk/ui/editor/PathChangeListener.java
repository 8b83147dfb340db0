/*
 * Modify listener that passes the import dialog's current path text to validatePath on every
 * change to that field.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * 対象ディレクトリ入力フィールドの変更監視リスナ
 */
class PathChangeListener implements ModifyListener {
  final MfpImportDialog owner;

  PathChangeListener(MfpImportDialog owner) {
    this.owner = owner;
  }

  public void modifyText(ModifyEvent e) {
    owner.validatePath(owner.pathText.getText());
  }
}
