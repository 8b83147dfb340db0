/*
 * Runnable queued by BundleExporter.scheduleRemoteInstall through asyncExec. It carries the
 * project, package path, workbench and selection captured at scheduling time and passes them to
 * the owner's openRemoteInstallWizard.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

class RemoteInstallRunnable implements Runnable {
  final BundleExporter owner;

  /**
   * The selected project.
   */
  private final IProject project;
  private final String packagePath;
  private final IWorkbench workbench;
  private final IStructuredSelection selection;

  RemoteInstallRunnable(BundleExporter aQther,
					IProject aProject, String aPackagePath,
					IWorkbench aWorkbench,
					IStructuredSelection aSelection) {
    owner = aQther;
    this.project = aProject;
    this.packagePath = aPackagePath;
    this.workbench = aWorkbench;
    this.selection = aSelection;
  }

  /**
   * Runs when the display processes the async request, which happens on its UI thread, where the
   * wizard dialog is opened.
   */
  public void run() {
    /*
    * Go to remote installation.
    */
    owner.openRemoteInstallWizard(this.project, this.packagePath,
						this.workbench, this.selection);
  }
}
