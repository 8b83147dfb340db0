/*
 * Keeps two table columns sized to their table. Each time the table is resized, the first column
 * takes three fifths of its width and the second two fifths, each less 2 pixels.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnResizeListener2 implements ControlListener {

	private final Table table;
	private final TableColumn col1;
	private final TableColumn col2;

	public TableColumnResizeListener2(Table table, TableColumn col1,
			TableColumn col2) {
		this.table = table;
		this.col1 = col1;
		this.col2 = col2;
	}

	public void controlMoved(ControlEvent e) {
		// Do nothing
	}

	public void controlResized(ControlEvent e) {
		Point size = table.getSize();
		// The division happens first and truncates. Widths 500 and 503 both give 298 and 198.
		col1.setWidth(size.x / 5 * 3 - 2);
		col2.setWidth(size.x / 5 * 2 - 2);
	}

}
