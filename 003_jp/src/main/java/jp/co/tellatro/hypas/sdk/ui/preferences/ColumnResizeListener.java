/*
 * Keeps two columns of one SWT table at equal widths. Registered as a control listener on the
 * table, each resize event reads the table's current outer size and gives each column half of it
 * minus 2 pixels. Moves are ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/***************************************************************************
 * テーブルのカラム幅を等分する。
 **************************************************************************/
class ColumnResizeListener implements ControlListener {

	/**
	 * The table whose getSize drives both widths; getSize is the outer size of the widget, not
	 * only its client area.
	 */
	private final Table table;
	private final TableColumn nameColumn;
	private final TableColumn descriptionColumn;

	/***************************************************************************
	 * コンストラクタ。
	 *
	 * @param table	カラム幅を変更するテーブル
	 * @param column1 	変更するカラム
	 * @param column2 	変更するカラム
	 **************************************************************************/
	ColumnResizeListener(final Table table, final TableColumn column1, final TableColumn column2) {
		this.table = table;
		this.nameColumn = column1;
		this.descriptionColumn = column2;
	}

	/***************************************************************************
	 * テーブルが移動した際に呼ばれるコールバック。
	 * @param event	移動したテーブルのイベント
	 **************************************************************************/
	public void controlMoved(final ControlEvent event) {
	}

	/***************************************************************************
	 * テーブルがリサイズされた際に呼ばれるコールバック。
	 * テーブルの大きさからカラム幅を計算する。
	 *
	 * @param event	リサイズされたテーブルのイベント
	 **************************************************************************/
	public void controlResized(final ControlEvent event) {
		final Point size = table.getSize();
		// Integer halving rounds down, so a 401-pixel-wide table gives each column 401 / 2 - 2 =
		// 198 pixels and leaves 5 pixels unassigned.
		nameColumn.setWidth((size.x / 2) - 2);
		descriptionColumn.setWidth((size.x / 2) - 2);
	}
}
