package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Asks the user a yes/no question and stores the answer in the wizard.
 */
class OverwriteQuestionRunnable implements Runnable{
  final NCPropertiesWizard wizard;

  OverwriteQuestionRunnable(NCPropertiesWizard wizard) {
    super();
    this.wizard = wizard;
  }

  /**
   * Opens the question dialog
   * 
   */
  public void run() {
    wizard.finished = MessageDialog.openQuestion(wizard.getShell(),
        NCPropertiesWizard.SOURCE_LABEL,
        NCPropertiesWizard.DEFAULT_TITLE);
  }
}
