package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Collects the current conditions and shows them in a dialog.
 */
class ShowConditionDialogTask implements Runnable {

    final DisplayRefreshRunnable wizard;

    ShowConditionDialogTask(DisplayRefreshRunnable localWizard) {
        this.wizard = localWizard;
    }

    public void run() {

        int imageType = MessageDialog.ERROR;

        ArrayList items = new java.util.ArrayList();
        // The first row is always the summary, whichever branch runs below.
        items.add(wizard.wizard.summary);

        // The image type depends only on whether errorMessage is set: ERROR when it is, INFORMATION
        // when it is not.
        if (wizard.wizard.errorMessage != null) {

            imageType = MessageDialog.ERROR;

            items.add(wizard.wizard.header + wizard.wizard.errorMessage);
            items
                    .add(Messages.RemoteInstallationWizard_20
                            + wizard.wizard.separator + wizard.wizard.lastErrorDetail);

        } else {

            imageType = MessageDialog.INFORMATION;

            items.add(wizard.wizard.header + wizard.wizard.completionMessage);

        }

        // Optional rows are added only when they are not null, so the list length varies.
        if (wizard.wizard.extraInfo != null) {
            items.add(wizard.wizard.extraInfo);
        }

        if (wizard.wizard.lastFilePath != null) {
            items.add(wizard.wizard.lastFilePath);
        }

        Shell shell = null;

        // With no stored display, the current display is used, so this must run on the UI thread.
        if (wizard.display == null) {
            shell = Display.getCurrent().getActiveShell();
        } else {
            shell = wizard.display.getActiveShell();
        }

        // Empty title and message are passed because ConditionListDialog replaces them with its
        // own.
        ConditionListDialog dialog = new ConditionListDialog(shell, "",
                null, "", imageType, new String[] { Messages.RemoteInstallationWizard_21 }, 0, items);
        dialog.open();

    }

}
