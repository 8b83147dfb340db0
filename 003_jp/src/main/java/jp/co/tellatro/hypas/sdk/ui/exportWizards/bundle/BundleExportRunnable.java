package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import java.lang.reflect.InvocationTargetException;

import jp.co.tellatro.hypas.core.exports.project.ProjectExport;
import jp.co.tellatro.hypas.core.resources.HyPASProject;
import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Builds and exports the project while showing progress.
 */
class BundleExportRunnable implements IRunnableWithProgress {

  final ExportBundleWizard wizard;
  private final Switch terminationSwitch;

  /**
   * Thread constructor.
   * 
   * @param aGizard
   *          The export wizard.
   * @param aSwitch
   *          Switch notified when the packaging tool terminates.
   */
  BundleExportRunnable(ExportBundleWizard aGizard,
					Switch aSwitch) {
    wizard = aGizard;
    this.terminationSwitch = aSwitch;
  }

  /**
   * Thread to build the project.
	 * 
	 * @param aMonitor
	 *          Progress monitor.
   */
  public void run(IProgressMonitor aMonitor)
      throws InvocationTargetException, InterruptedException {

    // Four units: build, validate, create bundle, launch tool. Each path calls worked once per
    // step, so the total reaches 4.
    aMonitor.beginTask(Messages.ExportBundleWizard_7, 4);
    aMonitor.subTask(Messages.ExportBundleWizard_10);
    aMonitor.worked(1);

    // Build the project.
    HyPASProject hypasProject = new HyPASProject(
					wizard.project);
    hypasProject.build();

    aMonitor.subTask(Messages.ExportBundleWizard_11);

    // Validate inputs. Report any errors on another thread.
    if (!wizard.validate()) {
      // The errors are displayed from a separate thread through the display.
      Display display = Display.getDefault();
      // The errors are shown from a helper thread so this worker can return at once and the
      // progress dialog closes. The return is normal, and performFinish sees the filled
      // projectEntries.
      Thread dialogThread = new ErrorDialogThread(this, display);
      dialogThread.start();
      return;
    }

    aMonitor.worked(1);

    // Export from the project.
    try {

      ProjectExport projectExport = new ProjectExport(
						wizard.project, wizard.selectedDirectory);

      aMonitor.subTask(Messages.ExportBundleWizard_8);
      String bundlePath = projectExport.createBundle();
      aMonitor.worked(1);

      // If the bundle has been created, then launch the
      // the HyPAS Packager application.
      if (bundlePath != null && bundlePath.length() > 0) {

        // The tool is launched only for a non-empty bundle path. Its termination is reported
        // through the switch.
        aMonitor.subTask(Messages.ExportBundleWizard_9);
        projectExport.launchPackagingTool(bundlePath,
						terminationSwitch);
        aMonitor.worked(1);
      } else {
        aMonitor.worked(1);
      }
    } catch (Exception e) {
      aMonitor.subTask("Export is failed.");
      // Wrapping lets the progress dialog rethrow to performFinish. done() and the workspace
      // refresh are skipped.
      throw new InvocationTargetException(e);
    }
    aMonitor.done();
    wizard.refreshWorkspace();
  }
}
