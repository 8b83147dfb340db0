/*
 * Export wizard that packages a selected project. init checks the trial status, resolves the
 * project and a location from the first selected element, and adds an OutputPage, then a
 * DeleteListPage. performFinish checks that the chosen file and output folder exist. It then runs
 * ExportRunnable in a progress dialog, which copies the page values into this wizard's
 * package-private fields and refreshes the project. If nothing failed, it passes those values to
 * HyPASProject.exportBundle.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import jp.co.tellatro.hypas.core.resources.HyPASProject;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportApplPkgWizard extends Wizard implements IExportWizard {

	private static final String iconPath = "icons/hypas_export_from_file_large.png"; //$NON-NLS-1$
	
	/**
	 * Set only when the first selected element is a Java project or a project; exportBundle
	 * receives it even when null.
	 */
	IProject project = null;
	private IPath location = null;
	
	OutputPage outputPage;
	DeleteListPage deletePage;
	
	String outputPath = ""; //$NON-NLS-1$
	String contextPath = ""; //$NON-NLS-1$
	String topPagePath = ""; //$NON-NLS-1$
	String loginUrl = ""; //$NON-NLS-1$
	String deleteList = ""; //$NON-NLS-1$

	boolean success = false;
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		TrialStatus trialStatus = new TrialStatus();
		// On a failed trial check the method returns before any page is added, so the wizard has
		// no pages.
		if (!trialStatus.confirm()) {
			new TrialChecker().startCheck();
			return;
		}
		
		project = null;
		if (selection != null && selection instanceof IStructuredSelection) {
			Object object = selection.getFirstElement();
			if (object instanceof IJavaProject) {
				IJavaProject javaPrj = (IJavaProject) object;
				project = javaPrj.getProject();
			}
			else if (object instanceof IProject) {
				project = (IProject) object;
			}
		}
		
		// Unlike project, location also accepts a selected file or folder; it seeds the jar path
		// of the output page.
		location = null;
		if (selection != null && selection instanceof IStructuredSelection) {
			Object object = selection.getFirstElement();
			if (object instanceof IJavaProject) {
				IJavaProject localPrj = (IJavaProject) object;
				location = localPrj.getProject().getLocation();
			}
			else if (object instanceof IProject) {
				IProject localPrj = (IProject) object;
				location = localPrj.getLocation();
			}
			else if (object instanceof IFile) {
				IFile localPrj = (IFile) object;
				location = localPrj.getLocation();
			}
			else if (object instanceof IFolder) {
				IFolder localPrj = (IFolder) object;
				location = localPrj.getLocation();
			}
		}
		
		String title = Messages.ExportApplPkgWizard_0;
        setWindowTitle(title); 
        setDefaultPageImageDescriptor(Activator.loadImageDescriptor(iconPath));
		outputPage = new OutputPage(title);
		outputPage.setJarPath(location);
		this.addPage(outputPage);
		deletePage = new DeleteListPage(title);
		this.addPage(deletePage);
	}

	@Override
	public boolean performFinish() {
		success = true;
		String outputFile = outputPage.getJarFilePath();
		outputPath = outputPage.getOutputPath();
		// A missing input file, or an output path that is not empty and does not exist, marks the
		// run failed, yet the progress dialog still runs.
		if (!new File(outputFile).exists()) {
			success = false;
		}
		if (outputPath.length() > 0 && !new File(outputPath).exists()) {
			success = false;
		}
		Shell shell = new Shell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// Forked (true) and not cancelable (false); ExportRunnable fills contextPath,
			// topPagePath, loginUrl and deleteList, which the export below reads, so it must
			// finish first.
			dialog.run(true, false, new ExportRunnable(this));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			success = false;
		} catch (InterruptedException e) {
		}
		if (!success) {
			MessageDialog.openError(shell, Messages.ExportApplPkgWizard_3, 
					Messages.ExportApplPkgWizard_4);
		}
		// exportBundle gets the workspace root path, the file path read from the output page, and
		// a map keyed contextpath, toppagepath, loginurl and deletelist.
		if (success) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			String workspacePath = root.getLocation().toOSString();
			HyPASProject hypasProject = new HyPASProject(project);
			HashMap<String,String> buildSettings = new HashMap<String,String>();
			buildSettings.put("contextpath", contextPath); //$NON-NLS-1$
			buildSettings.put("toppagepath", topPagePath); //$NON-NLS-1$
			buildSettings.put("loginurl", loginUrl); //$NON-NLS-1$
			buildSettings.put("deletelist", deleteList); //$NON-NLS-1$
			hypasProject.exportBundle(workspacePath, outputFile, buildSettings);
		}
		return success;
	}
}
