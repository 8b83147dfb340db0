package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.RemoteInstallationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

/**
 * This class opens the remote installation wizard on the UI thread after packaging ends.
 */
public class BundleExporter {
  
  /**
   * Display used to invoke the Remote Install Wizard. This object is null
   * until a remote installation is scheduled.
   */
  private Display display = null;


  /**
   * Opens the RemoteInstallationWizard.
   * 
   * @param project
   *          Currently selected project.
   * @param packagePath
   *          Path to the output package.
   * @param workbench
   *          IWorkbench associated with export.
   * @param selection
   *          IStructuredSelection associated with the project selection.
   */
  public void scheduleRemoteInstall(IProject project, String packagePath, IWorkbench workbench,
			IStructuredSelection selection) {
    /*
     * Remote installation uses a SWT wizard. This wizard is opened by
     * sending an asynchronous request to the SWT display.
     */
    display = Display.getCurrent();
    // getCurrent is null off the UI thread, so the default display is used instead.
    if (display == null) {
      display = Display.getDefault();
    }

    try {
      Runnable runGoToRemoteInstall = new RemoteInstallRunnable(this, project, packagePath,
				workbench, selection);
      // asyncExec returns at once. The wizard opens later, when the UI thread runs the request.
      display.asyncExec(runGoToRemoteInstall);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Open the remote installation wizard.
   * 
   * @param project
   *          Currently selected project.
   * @param packagePath
   *          Path to the output package.
   * @param workbench
   *          IWorkbench associated with export.
   * @param selection
   *          IStructuredSelection associated with the project selection.
   */
  final void openRemoteInstallWizard(IProject project, String packagePath, IWorkbench workbench,
			IStructuredSelection selection) {
    RemoteInstallationWizard remoteWizard = new RemoteInstallationWizard(packagePath);
    // The wizard is initialised before the dialog is built around it.
    remoteWizard.init(workbench, selection);
    Shell currentShell = null;
    // display is set by scheduleRemoteInstall. The null branch needs the caller on the UI thread,
    // where getCurrent is not null.
    if (display == null) {
      currentShell = Display.getCurrent().getActiveShell();
    } else {
      currentShell = display.getActiveShell();
    }
    WizardDialog dialog = new WizardDialog(currentShell, remoteWizard);
    // open blocks until the installation wizard is closed.
    dialog.open();
  }
}
