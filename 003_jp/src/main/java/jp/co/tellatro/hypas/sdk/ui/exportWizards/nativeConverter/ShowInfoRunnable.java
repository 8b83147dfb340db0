package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows an information dialog with the wizard's success message.
 */
class ShowInfoRunnable implements Runnable{
  final NCPropertiesWizard wizard;

  ShowInfoRunnable(NCPropertiesWizard wizard) {
    super();
    this.wizard = wizard;
  }

  /**
   * Opens the information dialog
   * 
   */
  public void run() {
    MessageDialog.openInformation(wizard.getShell(),
        NCPropertiesWizard.TARGET_LABEL, NCPropertiesWizard.SUCCESS_MESSAGE);
  }
}
