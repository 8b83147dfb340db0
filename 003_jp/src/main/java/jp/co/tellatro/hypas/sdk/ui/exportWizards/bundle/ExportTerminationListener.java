package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.core.util.event.SwitchListener;

/**
 * Termination event listener.
 */
class ExportTerminationListener implements SwitchListener {
  final ExportBundleWizard wizard;

  /**
   * Constructor.
   * 
   * @param aWizard
   *          The export wizard.
   */
  ExportTerminationListener(ExportBundleWizard aWizard) {
    wizard = aWizard;
  }

  public void terminateThread(SwitchEvent aEevent) {

    System.out.println("Terminated!");

    // If the user selected to launch the remote installer, and the remote
    // installer termination was normal, then execute the following code.
    if (wizard.launchRemote && aEevent.isTerminateStatus()) {
      // The remote installer runs only if the user chose it and the tool ended normally.
      // scheduleRemoteInstall posts the work to the display, so this callback need not be on the
      // UI thread.
      String packagePath = aEevent.getPkgPath();
      BundleExporter bundleExporter = new BundleExporter();
       
      bundleExporter.scheduleRemoteInstall(wizard.project, packagePath, wizard.workbench, wizard.selection);
    }
  }
}
