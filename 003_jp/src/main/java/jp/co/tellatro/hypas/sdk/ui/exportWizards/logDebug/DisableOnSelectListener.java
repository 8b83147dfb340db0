/*
 * Reacts to the whole-log checkbox: while it is selected the application table is disabled,
 * otherwise it is re-enabled, and the page is then revalidated.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disables the application table while the whole-log button is selected.
 */
class DisableOnSelectListener extends SelectionAdapter {

    final LogDebugWizardPage page;

    DisableOnSelectListener(LogDebugWizardPage localPage) {
        this.page = localPage;
    }

    public void widgetSelected(SelectionEvent e) {

        if (page.wholeLogButton.getSelection()) {
            page.applicationTable.setEnabled(false);
        } else {
            page.applicationTable.setEnabled(true);
        }

        // Runs after the enablement change, so validation sees the table's new state.
        page.validatePage();

    }

}
