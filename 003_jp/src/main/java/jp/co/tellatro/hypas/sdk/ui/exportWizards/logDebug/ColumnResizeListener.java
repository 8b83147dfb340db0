/*
 * Keeps the two columns' widths tied to the table's current width each time the table is resized;
 * moving the table does nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Keeps two table columns sized at 3/5 and 2/5 of the table width.
 */
public class ColumnResizeListener implements ControlListener {

    private final org.eclipse.swt.widgets.Table table;

    private final org.eclipse.swt.widgets.TableColumn firstColumn;

    private final org.eclipse.swt.widgets.TableColumn secondColumn;

    public ColumnResizeListener(Table table, TableColumn firstColumn,
            TableColumn secondColumn) {
        this.table = table;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
    }

    public void controlMoved(ControlEvent e) {
    }

    public void controlResized(ControlEvent e) {
        Point tableSizePoint = table.getSize();
        // Integer division runs first, so the remainder of width/5 is dropped: a 503-pixel table
        // gives 100*3-2 = 298 and 100*2-2 = 198, leaving 7 pixels unassigned.
        this.firstColumn.setWidth(tableSizePoint.x / 5 * 3 - 2);
        this.secondColumn.setWidth(tableSizePoint.x / 5 * 2 - 2);

    }

}
