/*
 * Sizes two table columns from the table's current width each time the table is resized, giving
 * the first column one third and the second two thirds; moving the table is ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * テーブルのカラムリサイズリスナ
 */
class ColumnResizeListener implements ControlListener {
	private final Table table;
	private final TableColumn col1;
	private final TableColumn col2;

	ColumnResizeListener(Table table,
			TableColumn column1, TableColumn column2) {
		this.table = table;
		this.col1 = column1;
		this.col2 = column2;
	}

	/**
	 * @see ControlListener#controlMoved(ControlEvent)
	 */
	public void controlMoved(ControlEvent event) {
		// do nothing
	}

	/**
	 * @see ControlListener#controlResized(ControlEvent)
	 */
	public void controlResized(ControlEvent event) {
		// The widths come from the table's full outer size; for a width of 301, integer division
		// gives 100 - 2 = 98 for col1 and 200 - 2 = 198 for col2, with 2 pixels taken off each.
		Point size = table.getSize();
		col1.setWidth((size.x / 3) - 2);
		col2.setWidth((size.x / 3) * 2 - 2);
	}
}
