package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.lang.reflect.InvocationTargetException;

import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates the properties files of a project in a selected folder.
 */

public class PROPERTIESNewWizard extends Wizard implements INewWizard {
	private PropertiesWizardPage page;
	private IStructuredSelection selection;
	PropertiesFileGenerator genarator = new PropertiesFileGenerator();
	private String folderPath;
	private final String windowTitle = Messages.PROPERTIESNewWizard_0;
	private final String errorTitle = Messages.PROPERTIESNewWizard_2;
	private final String emptyText = ""; //$NON-NLS-1$
	private final String separator = "/"; //$NON-NLS-1$
	private final String backslash = "\\"; //$NON-NLS-1$
	private final int zeroValue = 0;
	private final int oneValue = 1;

	/**
	 * Constructor for PropertiesNewWizard.
	 */
	public PROPERTIESNewWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(windowTitle);
	}

	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		try {
			// A failed or unconfirmed trial status starts the trial check and adds no page; an
			// exception from the check is swallowed and the page is added.
			if (!(new TrialStatus().confirm())) {
				new TrialChecker().startCheck();
				return;
			}
		} catch (Exception e){
		}

		page = new PropertiesWizardPage(selection);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 */
	public boolean performFinish() {
		// Must run before the generation runnable is built, because it sets folderPath, which is
		// passed in as the project path.
		createTargetFolder();
		final String folderName = folderPath;
		final String fileName = page.getFolderName();
		final IRunnableWithProgress op = new PropertiesGenerationRunnable(this, folderName, fileName);

		try {
			// Forked and not cancelable; a CoreException from generation arrives wrapped in
			// InvocationTargetException.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), errorTitle, realException.getMessage());
			return false;
		}

		// Set by the generator when the user declined to overwrite existing files, which keeps the
		// wizard open.
		if (genarator.isFailed()) {
			return false;
		}

		page.dispose();
		dispose();
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 *
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

    /**
     * Creates the target folder under the selected folder and remembers its path.
     */
    private void createTargetFolder() {
		String fileName = page.getFileName();
		String selecteedPath = page.getSelectedFolderPath();
		if (page.getSelectedFolderPath() != null) {
			boolean localMode = page.isLocalMode();
			String projectPath = ResourcesPlugin.getWorkspace().getRoot().getRawLocation().toString();
			// Backslashes become slashes so the workspace location can be stripped; substring(1)
			// drops the leading slash. Example: "C:\ws\proj\src" with root "C:/ws" gives
			// "proj/src".
			selecteedPath = selecteedPath.replace(this.backslash, this.separator).replace(
					projectPath, this.emptyText).substring(1);
			String[] folderSplit = selecteedPath.split(this.separator);
			// The first segment is the project; the rest form the folder path inside it.
			String projectName = folderSplit[this.zeroValue];
			// In local mode the file-name field is appended as the last segment of the folder to
			// create.
			String relativePath = localMode? fileName : this.emptyText;
			// Builds the path from the last segment back to index 1, so "proj/a/b" with name "x"
			// gives "a/b/x".
			for (int index = folderSplit.length - 1; index > this.zeroValue; index--) {
				relativePath = folderSplit[index] + this.separator + relativePath;
			}
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			IFolder targetFolder = null;

			targetFolder = targetProject.getFolder(relativePath);
			// An existing folder is used as is and not registered again; folderPath then includes the
			// file name only in local mode.
			if (targetFolder.exists()) {
				folderPath = selecteedPath + this.separator + (localMode ? fileName : this.emptyText);
				return;
			}
			try {
				targetFolder.create(true, true, null);
				genarator.registerFolder(targetProject, relativePath);
				folderPath = selecteedPath
					+ this.separator
					+ fileName;
				return;
			} catch (CoreException e) {
				return;
			}
		}
	}
}
