/*
 * Unchecks every checked, non-grayed row of the import dialog's file table, reporting each change
 * to updateCount with the new state false. Grayed rows keep their check mark.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * アプリ一覧チェックボタン選択解除
 */
class ClearAllListener extends SelectionAdapter {
  final MfpImportDialog owner;

  ClearAllListener(MfpImportDialog owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent e) {

    TableItem[] list = owner.fileTable.getItems();

    for (TableItem item : list) {
      if (!(item.getGrayed())) {
        if (item.getChecked()) {
          item.setChecked(false);
          owner.updateCount(item.getChecked());
        }
      }
    }
  }
}
