/*
 * Eclipse export wizard that builds an official package for one project. init offers only projects
 * whose properties name both an application code file and a development package file, and adds no
 * page if the trial check fails. performFinish copies the page's choices into inherited fields and
 * runs ExportRunnable in a progress dialog. That runnable calls validate, which fills the
 * inherited projectEntries, and finish succeeds only if those stay empty. A Switch with
 * PackageTerminateListener reports the packaging tool's end for an optional remote install.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.PropertiesChecker;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;
import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.AbstractProjectExportWizard;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.ProjectSelectionHelper;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * 公式パッケージをエクスポートするためのWizard
 */
public class ExportPublPkgWizard extends AbstractProjectExportWizard {
	private String title2 = Messages.ExportPublPkgWizard_0;
	private String iconPath = "icons/hypas_export_from_devpack_large.png"; //$NON-NLS-1$
	/**
	 * Kept so that PackageTerminateListener can pass them to the remote install once packaging
	 * ends.
	 */
	IWorkbench workbench = null;
	IStructuredSelection selection = null;
	private Switch switchControl;

	public ExportPublPkgWizard() {
		super();
		setWindowTitle(title2);
		setDefaultPageImageDescriptor(Activator.loadImageDescriptor(iconPath));
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;

		// When the trial status is not confirmed, the trial checker starts and init returns before
		// any page is added.
		TrialStatus status = new TrialStatus();
		if (!status.confirm()) {
			// 体験版チェック
			new TrialChecker().startCheck();
			return;
		}

		setSectionName("ExportOfficialPackageSection"); //$NON-NLS-1$
		setDirectoryKey("KEY_EXPORT_OFFICIAL_PACKAGE_OUTPUTDIRECORY"); //$NON-NLS-1$

		projectPage = new ExportPublPkgPage(title2);
		ArrayList<IProject> projectList = new ArrayList<IProject>();
		ProjectSelectionHelper helper = new ProjectSelectionHelper();
		ArrayList<IProject> allSortedProjects = helper.getProjects();
		int defaultProjectIndex = helper.getProjectIndex(selection);

		int selectedIndex = 0;
		int count = 0;
		// The filter keeps sorted order. defaultProjectIndex is matched against i + 1, and the
		// kept position counts from 1. For example, sorted [A, B, C] with A filtered out and
		// default index 3 gives selectedIndex 2. It stays 0 when the default project is filtered
		// out.
		for (int i = 0; i < allSortedProjects.size(); i++) {
			CommonProperties properties = new CommonProperties(
					allSortedProjects.get(i));
			properties.load();
			String acf = properties.getProperty("appcodefile"); //$NON-NLS-1$
			String dcf = properties.getProperty("devpkgfile"); //$NON-NLS-1$
			if (acf.length() > 0 && dcf.length() > 0) {
				count++;
				projectList.add(allSortedProjects.get(i));
				if (i + 1 == defaultProjectIndex) {
					selectedIndex = count;
				}
			}
		}
		projectPage.setProjects(projectList);
		projectPage.setSelectedIndex(selectedIndex);
		projectPage.setDirectory(getOutputDirectory());
		projectPage.setDirectories(getSavedDirectories());
		projectPage.setChecked(isLaunchRemote());
		addPage(projectPage);
	}

	@Override
	public boolean performFinish() {
		refreshWorkspace();

		// These inherited fields must be set before runExport, because validate, ExportRunnable
		// and PackageTerminateListener all read them.
		project = (IProject) projectPage.getSelectedProjects().get(0);
		selectedDirectory = projectPage.getDirectory();
		launchRemote = projectPage.isChecked();

		// If the user cancels the save prompt, the wizard stays open.
		if (!PlatformUI.getWorkbench().saveAllEditors(true)) {
			return false;
		}

		try {
			switchControl = new Switch();
			switchControl.addSwitchListener(new PackageTerminateListener(this));
			runExport(switchControl);
			// Entries left by validate were handed to showResults by the runnable, so the wizard
			// stays open and the settings are not saved.
			if (projectEntries.size() > 0) {
				return false;
			}
			saveSettings();
			if (!launchRemote) {
				return true;
			}
			return true;
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.ExportPublPkgWizard_2, Messages.ExportPublPkgWizard_3);
			return false;
		}
	}

	// コンパイル済みPackageをエクスポートする
	private void runExport(Switch switchControl) throws InvocationTargetException, InterruptedException {
		Shell shell = getShell();
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		IRunnableWithProgress runnable = new ExportRunnable(this, switchControl);
		// fork is true so the export runs off the UI thread, and cancelable is false so the
		// monitor offers no cancel.
		dialog.run(true, false, runnable);
	}

	/**
	 * 必要なファイルがすべて揃っているかどうかを判定する。
	 *
	 * @return true 必要なファイルが揃っている場合
	 * @return false 必要なファイルが揃っていない場合
	 */
	@Override
	protected boolean validate() {
		CommonProperties properties = new CommonProperties(project);
		properties.load();
		PropertiesChecker checker = new PropertiesChecker();

		String[] checkItems = new String[] { "toppagepath", "loginurl", //$NON-NLS-1$ //$NON-NLS-2$
				"packageFileName", "applicationVersion", "launchType", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"availableDays", "trialCount", "activationRequired" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// key keeps the first non-zero code, so only the first failing item in checkItems adds an
		// entry. For example, codes 5 for loginurl and 7 for trialCount record just "name/5".
		int key = 0;

		for (int i = 0; i < checkItems.length; i++) {
			int result = checker.isCorrectProperty(checkItems[i], properties.getProperty(checkItems[i]));
			if (result != 0 && key == 0) {
				key = result;
				projectEntries.put(project.getName() + "/" //$NON-NLS-1$
						+ key, Messages.ExportPublPkgWizard_10);
			}
		}

		// Each check from here on adds its own entry, keyed by project name and the returned code.
		key = checker.isCorrectProperty("deletelist", new DeleteLstEditor(project) //$NON-NLS-1$
				.getDeleteLst());
		if (key != 0) {
			projectEntries.put(project.getName() + "/" //$NON-NLS-1$
					+ key, Messages.ExportPublPkgWizard_1);
		}

		key = checker.isCorrectProperty("contextpath", new WebXmlManager(project) //$NON-NLS-1$
				.getContextRoot());
		if (key != 0) {
			projectEntries.put(project.getName() + "/" //$NON-NLS-1$
					+ key, "web.xml has errors."); //$NON-NLS-1$
		}

		String devpkgfile = properties.getProperty("devpkgfile"); //$NON-NLS-1$
		String appcodefile = properties.getProperty("appcodefile"); //$NON-NLS-1$

		int devpkgkey = checker.isCorrectProperty("devpkgfile", devpkgfile); //$NON-NLS-1$
		int appcodekey = checker.isCorrectProperty("appcodefile", appcodefile); //$NON-NLS-1$

		if (devpkgkey != 0) {
			key = devpkgkey;
			String errorMessage = checker.getErrorMessage(key);
			projectEntries.put(super.project.getName() + "/" //$NON-NLS-1$
					+ key, errorMessage);
		}
		if (appcodekey != 0) {
			key = appcodekey;
			String errorMessage = checker.getErrorMessage(key);
			projectEntries.put(super.project.getName() + "/" //$NON-NLS-1$
					+ key, errorMessage);
		}

		// The package pair is checked for verification only when both file properties passed on
		// their own.
		if (devpkgkey == 0 && appcodekey == 0) {
			key = checker.isVerifiedPackage(devpkgfile, appcodefile);
			if (key != 0) {
				String errorMessage = checker.getErrorMessage(key);
				projectEntries.put(super.project.getName() + "/" //$NON-NLS-1$
						+ key, errorMessage);
			}
		}

		// A missing output directory is created, and only a failed mkdirs adds an entry, under the
		// empty key.
		File outdir = new File(selectedDirectory);
		boolean outdirResult = outdir.exists();
		boolean isDir = outdir.isDirectory();
		if (!outdirResult || !isDir) {
			if (!outdir.mkdirs()) {
				projectEntries.put("", outputErrorMessage); //$NON-NLS-1$
			}
		}

		if (projectEntries.size() < 1) {
			return true;
		}

		return false;
	}
}
