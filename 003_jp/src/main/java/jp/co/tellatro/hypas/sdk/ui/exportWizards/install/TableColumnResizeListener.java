package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * TableColumnResizeListener is implementation of ControlListener for the drawing
 * size of a table.
 * 
 * 
 */
public class TableColumnResizeListener implements ControlListener {
	private final Table table;
	
	private final TableColumn firstColumn;
	
	private final TableColumn secondColumn;
	
	/**
	 * Constructor
	 * 
	 * @param table
	 * @param firstColumn
	 * @param secondColumn
	 */
	public TableColumnResizeListener(Table table, TableColumn firstColumn,
			TableColumn secondColumn) {
		this.table = table;
		this.firstColumn = firstColumn;
		this.secondColumn = secondColumn;
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
	 */
	public void controlMoved(ControlEvent e) {
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
	 */
	public void controlResized(ControlEvent e) {
		// Each column takes half the width less 2 pixels, so both fit without a horizontal scroll
		// bar; for a 400 pixel wide table, each column gets 198.
		Point size = this.table.getSize();
		this.firstColumn.setWidth(size.x / 2 - 2);
		this.secondColumn.setWidth(size.x / 2 - 2);
	}
}
