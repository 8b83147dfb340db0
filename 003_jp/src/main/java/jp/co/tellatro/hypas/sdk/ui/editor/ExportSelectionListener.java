package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The selection listener that adds an entry to the page.
 *
 */
public class ExportSelectionListener extends SelectionAdapter {
    /**
     * The page instance.
     */
    final PropertiesEditorDialog page;

    public ExportSelectionListener(PropertiesEditorDialog page) {
        super();
        this.page = page;
    }

    /*
     * (Non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.
     * swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // Every selection on the widget adds one entry; repeated clicks add repeated entries.
        page.addEntry();
    }
}
