package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Asks the user a yes/no question and stores the answer in the wizard.
 */
class ConfirmQuestionRunnable implements Runnable{
  final NCPropertiesWizard wizard;

  ConfirmQuestionRunnable(NCPropertiesWizard wizard) {
    super();
    this.wizard = wizard;
  }

  /**
   * Opens the question dialog
   * 
   */
  public void run() {
    wizard.finished = MessageDialog.openQuestion(wizard.getShell(),
        NCPropertiesWizard.SAVE_MESSAGE, NCPropertiesWizard.CONFIRM_MESSAGE);
  }
}
