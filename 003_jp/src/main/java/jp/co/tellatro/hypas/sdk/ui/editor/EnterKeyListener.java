/*
 * Key listener that refreshes the import dialog's file list when a released key has the
 * carriage-return key code; other keys are ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enterキーリスナー
 */
class EnterKeyListener extends KeyAdapter {
  final MfpImportDialog owner;

  EnterKeyListener(MfpImportDialog owner) {
    this.owner = owner;
  }

  public void keyReleased(KeyEvent e) {
    if (e.keyCode == SWT.CR) {
      owner.refreshFileList();
    }
  }
}
