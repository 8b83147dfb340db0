/*
 * Drives the JSP creation wizard. It shows a file page and a template page, and on finish it
 * builds the file from the chosen template. addPages builds both pages unless the trial check
 * fails. performFinish reads the name from the file page and the template choice from the template
 * page. It passes the pattern back to the file page, creates the file, installs the palette TLD
 * into the project and opens the new file in an editor.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.PaletteTldInstaller;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class JSPNewWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	
	protected JSPNewFileCreationPage filePage;
	
	protected JSPTemplateWizardPage templatePage;

	private static final String ICON_PATH = "icons/hypas_new_jsp_large.png";

	/**
	 * Constructs an instance of JSPNewWizard
	 */
	public JSPNewWizard() {
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.JSPNewWizard_0);
	}

	public boolean performFinish() {
		boolean result = false;

		// The first segment of the container path names the project that will receive the file and
		// the palette TLD.
		String projectName = filePage.getContainerFullPath().segment(0);
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);

		try {
			// Refreshes the whole project so that file creation sees the current state on disk. A
			// failure is only printed, and the finish continues.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Add the extension(.jsp).
		String fileName = filePage.getFileName();
		// The name may have been entered without an extension, which the file page allows, so .jsp
		// is added here before the file is created.
		if ( !( fileName.endsWith( JSPNewFileCreationPage.JSP_EXTENSION ) ) ) {
			filePage.setFileName( fileName + JSPNewFileCreationPage.JSP_EXTENSION );
		}

		boolean isUseTemplate = templatePage.isUseTemplate();
		// With templates turned off, the pattern stays "", so the file page writes an empty file.
		String pattern = "";
		if (isUseTemplate) {
			pattern = templatePage.getSelectedPattern();
		}

		filePage.setTemplateContents(pattern);

		// Create file
		IFile file = filePage.createNewFile();

		// Returning false keeps the wizard open when the file could not be created.
		if (file == null) {
			return result;
		}

		// Install the palette tld/definition File
		PaletteTldInstaller installer = new PaletteTldInstaller(project);
		// Runs only after the file exists, so the palette tag library is installed only for a
		// wizard that actually produced a page.
		installer.installPaletteTld();

		try {
			// Select and open the newly created file in the default text editor
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage(), file, true);
			result = true;
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;

    	// Uses the large JSP icon as the default image for every page in this wizard.
    	setDefaultPageImageDescriptor( Activator.loadImageDescriptor(ICON_PATH) );
	}

	/**
	 * Adds the pages to the wizard.
	 */
	@Override
	public void addPages() {
		
		// When the trial status is not confirmed, the checker is started and no pages are added.
		// If the status check throws, the exception is printed and both pages are still added.
		try {
			TrialStatus status = new TrialStatus();
			if (!status.confirm()) {
				TrialChecker trialChecker = new TrialChecker();
				trialChecker.startCheck();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		filePage = new JSPNewFileCreationPage("page1", selection);
		templatePage = new JSPTemplateWizardPage("page2");

		addPage(filePage);
		addPage(templatePage);
	}

}
