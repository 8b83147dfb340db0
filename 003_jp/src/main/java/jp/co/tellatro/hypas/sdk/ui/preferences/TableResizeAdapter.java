/*
 * Refits the template table to the page container whenever the container is resized. The name
 * column gets a quarter of the usable width and the description column half of it. It reads and
 * writes the page's package-visible container, table and column fields.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/*******************************************************************************
 * テーブルのカラムをリサイズ可能とする。
 ******************************************************************************/
class TableResizeAdapter extends ControlAdapter {
	final WebpartsTemplatesPreferencePage page;
	TableResizeAdapter(WebpartsTemplatesPreferencePage page) { super(); this.page = page; }
	public void controlResized(ControlEvent event) {
		// コンポジットの矩形領域を取得
		Rectangle area = page.container.getClientArea();

		// テーブルの大きさをポジションを計算
		Point tableSize = page.templateTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Usable width is the client width minus the border on both sides, minus the vertical
		// scroll bar when the table's preferred height is taller than the area. Example: 410 wide
		// with a 1-pixel border gives 408; the name column gets 408 / 4 = 102 and the description
		// column 102 * 3 - 102 = 204.
		int tableWidth = area.width - 2 * page.templateTable.getBorderWidth();
		if (tableSize.y > area.height) {
			Point vBarSize = page.templateTable.getVerticalBar().getSize();
			tableWidth -= vBarSize.x;
		}
		Point oldSize = page.templateTable.getSize();
		// When the table is wider than the area the columns are narrowed before the table;
		// otherwise the table is resized first. Both orders end with the same sizes.
		if (oldSize.x > area.width) {
			page.nameColumn.setWidth(tableWidth / 4);
			page.descriptionColumn.setWidth(tableWidth / 4 * 3 - page.nameColumn.getWidth());
			page.templateTable.setSize(area.width, area.height);
		} else {
			page.templateTable.setSize(area.width, area.height);
			page.nameColumn.setWidth(tableWidth / 4);
			page.descriptionColumn.setWidth(tableWidth / 4 * 3 - page.nameColumn.getWidth());
		}
	}
}
