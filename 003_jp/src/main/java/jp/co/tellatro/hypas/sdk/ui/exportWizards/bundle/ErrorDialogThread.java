/*
 * Background thread that hands an ErrorDisplayRunnable to the given Display with syncExec, so the
 * error display runs on the UI thread.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import org.eclipse.swt.widgets.Display;

class ErrorDialogThread extends Thread {
  final BundleExportRunnable owner;

  /**
   * Display used to show the errors.
   */
  private final Display display;

  ErrorDialogThread(BundleExportRunnable aOwner, Display aDisplay) {
    super();
    owner = aOwner;
    this.display = aDisplay;
  }

  @Override
  public void run() {
    this.display.syncExec(new ErrorDisplayRunnable(this));
  }
}
