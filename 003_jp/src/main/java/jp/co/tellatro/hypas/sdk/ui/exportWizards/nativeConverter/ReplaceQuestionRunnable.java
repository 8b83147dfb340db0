package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Asks the user a yes/no question and stores the answer in the wizard.
 */
class ReplaceQuestionRunnable implements Runnable{
  final NCPropertiesWizard wizard;

  ReplaceQuestionRunnable(NCPropertiesWizard wizard) {
    super();
    this.wizard = wizard;
  }

  /**
   * Opens the question dialog
   * 
   */
  public void run() {
    wizard.finished = MessageDialog.openQuestion(wizard.getShell(),
        NCPropertiesWizard.WRITE_ERROR_MESSAGE,
        NCPropertiesWizard.CHARSET_ERROR_MESSAGE);
  }
}
