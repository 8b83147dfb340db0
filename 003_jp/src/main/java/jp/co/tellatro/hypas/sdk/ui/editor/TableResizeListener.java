/*
 * Resize listener that keeps a table's two columns at roughly one third and two thirds of the
 * table width; moving the table changes nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * テーブルのフレーム（列）の大きさを調整するリスナー
 *
 */
class TableResizeListener implements ControlListener {
	final MfpImportDialog owner;
	private final Table table;
	private final TableColumn nameColumn, valueColumn;

	TableResizeListener(MfpImportDialog owner, Table table, TableColumn nameColumn, TableColumn valueColumn) {
		this.owner = owner;
		this.table = table;
		this.nameColumn = nameColumn;
		this.valueColumn = valueColumn;
	}
	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		Point size = table.getSize();
		// Integer division is used, so a width of 301 gives 100/3 parts: the name column 98 and
		// the value column 198, a total of 296.
		nameColumn.setWidth(size.x / 3 - 2);
		valueColumn.setWidth(2 * (size.x / 3) - 2);
	}
}
