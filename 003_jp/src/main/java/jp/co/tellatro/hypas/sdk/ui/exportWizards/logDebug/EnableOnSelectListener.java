/*
 * Ties the log path field, the whole-log button and the application table to the continue radio
 * button: all three are enabled together when it is selected and disabled together otherwise, then
 * the page is revalidated.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables or disables the dependent controls according to the radio selection.
 */
class EnableOnSelectListener extends SelectionAdapter {

    final LogDebugWizardPage page;

    EnableOnSelectListener(LogDebugWizardPage localPage) {
        this.page = localPage;
    }

    public void widgetSelected(SelectionEvent e) {

        if (page.continueRadio.getSelection()) {
            page.logPathText.setEnabled(true);
            page.wholeLogButton.setEnabled(true);
            page.applicationTable.setEnabled(true);
        } else {
            page.logPathText.setEnabled(false);
            page.wholeLogButton.setEnabled(false);
            page.applicationTable.setEnabled(false);
        }

        // Revalidated last, after every control has its new state.
        page.validatePage();

    }

}
