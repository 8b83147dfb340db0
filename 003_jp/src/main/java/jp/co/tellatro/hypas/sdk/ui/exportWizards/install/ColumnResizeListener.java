/*
 * Control listener that, on each resize, sets three table columns to equal widths derived from the
 * table's current width. Moves are ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * テーブルのカラムをサイズ変更するリスナ
 */
public class ColumnResizeListener implements ControlListener {
	private final Table table;
	private final TableColumn firstColumn;
	private final TableColumn secondColumn;
	private final TableColumn thirdColumn;

	/**
	 * テーブルのカラムをサイズ変更するリスナコンストラクタ
	 * @param table サイズ変更対象となるテーブル
	 * @param firstColumn サイズ変更対象となる一列目のカラム
	 * @param secondColumn サイズ変更対象となる二列目のカラム
	 * @param thirdColumn サイズ変更対象となる三列目のカラム
	 */
	public ColumnResizeListener(Table table, TableColumn firstColumn, TableColumn secondColumn, TableColumn thirdColumn) {
		this.table = table;
		this.firstColumn = firstColumn;
		this.secondColumn = secondColumn;
		this.thirdColumn = thirdColumn;
	}

	/**
	 * コンポーネントが移動されたときに呼ばれる処理
     * @param event イベントオブジェクト
	 */
	public void controlMoved(ControlEvent event) {
	}

	/**
	 * コンポーネントのサイズが変更されたときに呼ばれる処理
     * @param event イベントオブジェクト
	 */
	public void controlResized(ControlEvent event) {
		Point tableSize = table.getSize();
		// Integer division, minus 2 per column. A 600 px table gives 600/3-2 = 198 per column, and
		// 601 also gives 198, so a few pixels are left so the columns stay within the table.
		firstColumn.setWidth(tableSize.x / 3 - 2);
		secondColumn.setWidth(tableSize.x / 3 - 2);
		thirdColumn.setWidth(tableSize.x / 3 - 2);
	}
}
