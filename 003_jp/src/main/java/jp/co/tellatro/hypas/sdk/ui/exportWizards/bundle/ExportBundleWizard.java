package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.TreeMap;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.AbstractProjectExportWizard;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.ProjectMapChecker;
import jp.co.tellatro.hypas.sdk.util.ProjectSelectionHelper;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard that exports an installation package from a HyPAS project.
 */
public class ExportBundleWizard extends AbstractProjectExportWizard {

  private String wizardTitle = Messages.ExportBundleWizard_0;
  private String defaultImagePath = "icons/hypas_export_from_project_large.png";
  IWorkbench workbench = null;
  IStructuredSelection selection = null;
  private Switch terminationSwitch;

  public ExportBundleWizard() {
    this.setWindowTitle(wizardTitle);
    this.setDefaultPageImageDescriptor(Activator
				.loadImageDescriptor(defaultImagePath));
  }

  /**
   * Initialize the wizard. The workbench selection is available upon return.
   * 
   * @param aWorkbench
   *          Contains the currently active Workbench.
   * @param aSelection
   *          Contains the current selection.
   */
  public void init(IWorkbench aWorkbench, IStructuredSelection aSelection) {

    // Remember the workbench and the selection.
    this.workbench = aWorkbench;
    this.selection = aSelection;

    // If the confirmation fails, start the trial check instead.
    TrialStatus prodTrialStatus = new TrialStatus();
    // When confirmation fails, init returns before any page is added, and only the trial check
    // runs.
    if (!prodTrialStatus.confirm()) {
      TrialChecker prodTrialChecker = new TrialChecker();
      prodTrialChecker.startCheck();
      return;
    }

    // The section name.
    this.setSectionName("ExportFromProjectSection");

    // The name of the key value for the output Directory in settings.
    this.setDirectoryKey("KEY_EXPORT_PROJECT_OUTPUTDIRECORY");

    // Setup the dialog box.
    this.projectPage = new ExportBundleWizardPage(wizardTitle);

    // Determine the list of selectable projects.
    ProjectSelectionHelper helper = new ProjectSelectionHelper();
    this.projectPage.setProjects(helper.getProjects());

    // The first selected project of the workbench selection is preselected.
    this.projectPage.setSelectedIndex(helper.getProjectIndex(selection));

    // Set the default output directory.
    this.projectPage.setDirectory(this.getOutputDirectory());

    // The user's saved directories.
    this.projectPage.setDirectories(this.getSavedDirectories());

    // The user's launch remote installer setting.
    this.projectPage.setChecked(this.isLaunchRemote());

    this.addPage(this.projectPage);
  }

  /**
   * This method runs when the user hits the Finish button.
   * 
   * @return True if the export was started, False otherwise.
   */
  @Override
  public boolean performFinish() {
    // The workspace is refreshed before the page is read. Only the first selected project is
    // exported.
    refreshWorkspace();

    // Determine the selected project.
    this.project = (IProject) this.projectPage.getSelectedProjects().get(0);

    // Determine the selected output directory.
    this.selectedDirectory = this.projectPage.getDirectory();

    // Determine the launch remote installer selection of the user.
    this.launchRemote = this.projectPage.isChecked();

    // Saved before build, so that edits are included in the build.
    boolean saved = PlatformUI.getWorkbench().saveAllEditors(true);

    // If saving was cancelled, then return.
    if (!saved) {
      // Cancelling the save prompt keeps the wizard open and starts no build.
      return false;
    }

    // Build the project.
    try {
      // Each finish gets a new switch. Its listener opens the remote installer once the packaging
      // tool ends.
      this.terminationSwitch = new Switch();
      this.terminationSwitch
					.addSwitchListener(new ExportTerminationListener(
							this));

      // Export settings are saved only if export calls were successful.
      this.runExport(this.terminationSwitch);
      // validate() runs inside the export runnable and fills projectEntries. Any entry means it
      // failed, so settings are not saved and the wizard stays open while the errors are shown
      // from another thread.
      if (this.projectEntries.size() > 0) {
        return false;
      }

      // Saves the settings.
      this.saveSettings();

      // If the user wants to start the remote installer, then
      // the code executes from the termination listener.
      if (!this.launchRemote) {
        return true;
      }
      return true;

    } catch (Exception e) {
      e.printStackTrace();
      // Any build or export exception, including one wrapped by the progress dialog, shows this
      // fixed message and keeps the wizard open.
      MessageDialog.openError(getShell(), "Export Installation Package",
					"Failed to export Development Installation Package.");
    }

    // Report the failure to the caller.
    return false;
  }

  private void runExport(Switch terminationSwitch)
      throws InvocationTargetException, InterruptedException {
    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				getShell());
    // The runnable is forked off the UI thread and cannot be cancelled (run(true, false, ...)).
    // This call blocks until it finishes.
    BundleExportRunnable bundleRunnable = new BundleExportRunnable(this,
				terminationSwitch);
    // Run the following operations in a thread.
    progressDialog.run(true, false, bundleRunnable);
  }

  /**
   * Validates the input parameters.
   * 
   * @return True if the input parameters are valid, False if not.
   */
  @Override
  protected boolean validate() {

    // A fresh map on each run keeps problems from an earlier attempt from lingering.
    this.projectEntries = new TreeMap<String, String>();

    try {
      // Check the project and collect its problems.
      ProjectMapChecker projectValidator = new ProjectMapChecker(project);
      if (!projectValidator.isEmpty()) {
        this.projectEntries = projectValidator.getResults();
      }

      // Check whether or not the output path is valid.
      File outputDirectory = new File(this.selectedDirectory);
      // A missing directory is created here. If creation fails, or the path is an existing file,
      // an entry is recorded under the empty key.
      if ((!outputDirectory.exists() || !outputDirectory.isDirectory())
          && !outputDirectory.mkdirs()) {
        this.projectEntries.put("", this.outputErrorMessage);
      }
    } catch (Exception e) {
      // An unexpected exception adds a generic entry and keeps the entries already collected.
      this.projectEntries.put("", Messages.ExportBundleWizard_3);
    }

    boolean isValid = true;
    // Valid only when no entry was recorded.
    if (this.projectEntries.size() < 1) {
      isValid = true;
    } else {
      isValid = false;
    }
    return isValid;
  }
}
