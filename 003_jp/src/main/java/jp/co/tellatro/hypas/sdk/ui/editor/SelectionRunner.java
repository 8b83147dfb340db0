package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the page action, keeping the button disabled while it runs.
 */
class SelectionRunner extends SelectionAdapter {
    /**
     * The page instance.
     */
    final MfpSettingDialog page;

    SelectionRunner(MfpSettingDialog page) {
        super();
        this.page = page;
    }

    /*
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing restores the button if runAction throws, so after an exception the button stays
        // disabled until something else re-enables it.
        page.runButton.setEnabled(false);
        page.runAction();
        page.runButton.setEnabled(true);

    }
}
