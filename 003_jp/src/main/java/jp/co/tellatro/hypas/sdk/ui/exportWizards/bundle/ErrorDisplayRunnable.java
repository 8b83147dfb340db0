package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

class ErrorDisplayRunnable implements Runnable {

  final ErrorDialogThread parent;

  ErrorDisplayRunnable(ErrorDialogThread errorDialogThread) {
    parent = errorDialogThread;
  }

  /**
   * This runs on the UI thread through syncExec and shows the entries that validate() collected.
   */
  public void run() {
    // Show the validation errors collected by the wizard.
    parent.owner.wizard.showResults(parent.owner.wizard.projectEntries);
  }
}
