/*
 * Checks every unchecked row of the import dialog's file table and reports each change to
 * updateCount with true. Unlike the clear action, it checks grayed rows too.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * アプリ一覧チェックボタン選択
 */
class SelectAllListener2 extends SelectionAdapter {
  final MfpImportDialog owner;

  SelectAllListener2(MfpImportDialog owner) {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent e) {

    TableItem[] list = owner.fileTable.getItems();

    for (TableItem item : list) {
      if (!(item.getChecked())) {
        item.setChecked(true);
        owner.updateCount(item.getChecked());
      }
    }
  }
}
