/*
 * Runs file generation in the wizard container's progress context. It hands the wizard's shell to
 * the shared generator, calls generateFiles, and turns a CoreException into an
 * InvocationTargetException so performFinish can show its message.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Create properties file
 */
class PropertiesGenerationRunnable implements IRunnableWithProgress {
	final PROPERTIESNewWizard wizard;
	private final String projectPath;
	private final String folderPath;

	PropertiesGenerationRunnable(PROPERTIESNewWizard wizard, String projectPath,
			String folderPath) {
		this.wizard = wizard;
		this.projectPath = projectPath;
		this.folderPath = folderPath;
	}
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			wizard.genarator.setShell(wizard.getShell());
			wizard.genarator.generateFiles(projectPath, folderPath, monitor);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} finally {
			// done runs on failure too, so the monitor is always closed.
			monitor.done();
		}
	}
}
