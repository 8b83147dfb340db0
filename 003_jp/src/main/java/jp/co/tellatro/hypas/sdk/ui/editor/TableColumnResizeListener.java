package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Listener for resize events on a table such that equal size columns are ensured.
 */
class TableColumnResizeListener implements ControlListener {

    private final Table table;
    private final TableColumn firstColumn;
    private final TableColumn secondColumn;

    /**
     * Initializes a new instance with the target
     *
     * @param table the target of resize events
     * @param firstColumn a column
     * @param secondColumn  another column
     */
    TableColumnResizeListener(final Table table, final TableColumn firstColumn,
            final TableColumn secondColumn) {
        super();
        this.table = table;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
    }

    /**
     * Does nothing.
     *
     * @see org.eclipse.swt.events.ControlListener#controlMoved(ControlEvent)
     */
    public void controlMoved(final ControlEvent e) {}

    /**
     * Resizes both columns to half of the new size of the table.
     *
     * @see org.eclipse.swt.events.ControlListener#controlResized(ControlEvent)
     */
    public void controlResized(final ControlEvent e) {
        Point newSize = table.getSize();
        // Each column gets half the table width minus 2 pixels, leaving room for borders. For
        // example, a 400-pixel table gives 198 per column.
        firstColumn.setWidth((newSize.x / 2) - 2);
        secondColumn.setWidth((newSize.x / 2) - 2);
    }
}
