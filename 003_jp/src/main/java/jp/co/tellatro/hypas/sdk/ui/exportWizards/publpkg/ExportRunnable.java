/*
 * Progress-dialog job for the official package export. It validates through the wizard, then reads
 * devpkgfile and launches the packaging tool with the wizard's Switch.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import java.lang.reflect.InvocationTargetException;

import jp.co.tellatro.hypas.core.exports.project.ProjectExport;
import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ExportRunnable implements IRunnableWithProgress {
	final ExportPublPkgWizard wizard;
	private final Switch switchControl;

	ExportRunnable(ExportPublPkgWizard exportPublPkgWizard, Switch switchControl) {
		wizard = exportPublPkgWizard;
		this.switchControl = switchControl;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		// Three units are declared, and the validation and launch steps each report one.
		monitor.beginTask(Messages.ExportPublPkgWizard_4, 3);
		monitor.subTask(Messages.ExportPublPkgWizard_6);
		// This runs off the UI thread, so a separate thread syncExecs onto the display to show
		// validation errors, and the export is skipped.
		if (wizard.validate()) {
			monitor.worked(1);
		} else {
			monitor.worked(1);
			final Display display = Display.getDefault();
			DisplayRefreshThread thread = new DisplayRefreshThread(this, display);
			thread.start();
			return;
		}

		try {
			ProjectExport export = new ProjectExport(wizard.project, wizard.selectedDirectory);
			CommonProperties properties = new CommonProperties(wizard.project);
			properties.load();
			String devpkgfile = properties.getProperty("devpkgfile");
			monitor.subTask(Messages.ExportPublPkgWizard_7);

			export.launchPackagingTool4Official(devpkgfile, switchControl);

			monitor.worked(1);
		} catch (Exception e) {
			monitor.subTask(Messages.ExportPublPkgWizard_8);
			// Wrapping lets dialog.run rethrow the failure to performFinish, which shows the error
			// dialog.
			throw new InvocationTargetException(e);
		}
		monitor.done();
		wizard.refreshWorkspace();

		return;
	}
}
