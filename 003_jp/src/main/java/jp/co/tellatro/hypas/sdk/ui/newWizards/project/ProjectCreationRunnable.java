/*
 * Runs the ProjectCreation steps for the wizard's provider and template type in a fixed order and
 * reports one unit of progress per step. It then installs the palette TLD into the project and
 * records the outcome in wizard.succeeded. The wizard's provider must already have been built by
 * captureSelections before run is called.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;


import jp.co.tellatro.hypas.core.newCreations.project.ProjectCreation;
import jp.co.tellatro.hypas.sdk.util.PaletteTldInstaller;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * プロジェクトメタ情報を組み立てるクラス
 *
 */
class ProjectCreationRunnable implements IRunnableWithProgress {
	final ProjectCreationWizard wizard;

	ProjectCreationRunnable(ProjectCreationWizard wizard) {
		super();
		this.wizard = wizard;
	}

	/*
	 * (non-Javadoc)
	 * run
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) {

		// There are twelve units: the ten labelled steps, setVersion and the palette install each
		// call worked(1), so the bar fills exactly once.
		monitor.beginTask(Messages.ProjectCreationWizard_1, 12);

		try{
			ProjectCreation projectCreationWorker = new ProjectCreation(wizard.provider, wizard.templateType);

			monitor.subTask(Messages.ProjectCreationWizard_5);
			projectCreationWorker.copyFiles();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_6);
			projectCreationWorker.editManifest();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_7);
			projectCreationWorker.editBuildProperties();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_8);
			projectCreationWorker.editActivator();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_9);
			projectCreationWorker.editClassPath();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_10);
			projectCreationWorker.setNature();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_11);
			projectCreationWorker.setTextEncoding();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_12);
			projectCreationWorker.generateMapService();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_13);
			projectCreationWorker.createCommonProperties();
			monitor.worked(1);

			monitor.subTask(Messages.ProjectCreationWizard_14);
			projectCreationWorker.createDeleteLst();
			monitor.worked(1);

			// There is no subTask here, so the previous step's label stays on screen while the
			// version is set.
			projectCreationWorker.setVersion();

			monitor.worked(1);


			// パレットTLDを導入
			IProject project = wizard.provider.getProject();
			PaletteTldInstaller paletteTldInstaller = new PaletteTldInstaller(project);
			paletteTldInstaller.installPaletteTld();
			monitor.worked(1);

			monitor.done();

			// This is set only after every step has returned; ProjectCreationWizard.performFinish
			// shows its error dialog when the value stays false.
			wizard.succeeded = true;

		} catch (CoreException e) {
			// Only CoreException is caught here. Other exceptions leave run, and
			// ProgressMonitorDialog hands them back to performFinish wrapped, where its own catch
			// handles them.
			e.printStackTrace();
			wizard.succeeded = false;
		}
	}
}
