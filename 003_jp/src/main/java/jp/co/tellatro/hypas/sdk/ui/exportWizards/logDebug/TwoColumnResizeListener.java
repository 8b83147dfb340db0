/*
 * Control listener that, on each resize of the table, sets two columns to half the table width
 * minus two pixels each, and ignores moves.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TwoColumnResizeListener implements ControlListener {
	
    private final Table table;
    private final TableColumn column1;
    private final TableColumn column2;

    public TwoColumnResizeListener( final Table table, final TableColumn column1, final TableColumn column2 ) {
        this.table = table;
        this.column1 = column1;
        this.column2 = column2;
    }
    
    public void controlMoved(ControlEvent arg0) {
		
	}
    
    public void controlResized(ControlEvent arg0) {
		final Point size = this.table.getSize();
		// A 301-pixel table gives 301/2 = 150, so each column is 148 pixels wide and 5 pixels
		// remain.
		this.column1.setWidth( ( size.x / 2 ) - 2 );
		this.column2.setWidth( ( size.x / 2 ) - 2 );
	}
}
