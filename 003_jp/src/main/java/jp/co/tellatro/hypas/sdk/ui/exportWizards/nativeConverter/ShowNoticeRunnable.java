package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows an information dialog with the wizard's failure message.
 */
class ShowNoticeRunnable implements Runnable{
  final NCPropertiesWizard wizard;

  ShowNoticeRunnable(NCPropertiesWizard wizard) {
    super();
    this.wizard = wizard;
  }

  /**
   * Opens the information dialog
   * 
   */
  public void run() {
    MessageDialog.openInformation(wizard.getShell(),
        NCPropertiesWizard.TARGET_LABEL, NCPropertiesWizard.FAILURE_MESSAGE);
  }
}
