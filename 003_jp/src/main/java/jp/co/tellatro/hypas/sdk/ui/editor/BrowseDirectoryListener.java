/*
 * Opens a directory chooser starting at the path typed in the owning import dialog. A chosen
 * directory is written back into that field, and the dialog's file list is then refreshed.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * 参照ボタン押下リスナ
 */
class BrowseDirectoryListener extends SelectionAdapter {
  final MfpImportDialog owner;

  BrowseDirectoryListener(MfpImportDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    DirectoryDialog wdialog = new DirectoryDialog(owner.getShell());
    wdialog.setText(MfpImportDialog.DIALOG_TITLE);
    wdialog.setMessage(MfpImportDialog.MSG_HINT);
    wdialog.setFilterPath(owner.pathText.getText());
    String path = wdialog.open();
    if (path != null) {
      owner.pathText.setText(path);
    }
    // Runs even when the chooser was cancelled and open returned null, so the list is rebuilt from
    // the unchanged path.
    owner.refreshFileList();
  }
}
