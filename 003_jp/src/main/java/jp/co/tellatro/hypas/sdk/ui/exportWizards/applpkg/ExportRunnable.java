/*
 * Progress task run by the wizard's finish step: it copies values from the output and delete pages
 * into the wizard's fields, then refreshes the selected project from disk. The four worked(1)
 * calls match the total of 4 passed to beginTask.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ExportRunnable implements IRunnableWithProgress {
	final ExportApplPkgWizard wizard;
	
	ExportRunnable(ExportApplPkgWizard wizard) {
		this.wizard = wizard;
	}
	@Override
	public void run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.ExportApplPkgWizard_1, 4);
		try {
			wizard.outputPath = wizard.outputPage.getOutputPath();
			wizard.contextPath = wizard.outputPage.getContextPath();
			wizard.topPagePath = wizard.outputPage.getTopPagePath();
			wizard.loginUrl = wizard.outputPage.getLoginUrl();
			monitor.worked(1);
			wizard.deleteList = wizard.deletePage.getListText();
			monitor.worked(1);
			
			monitor.worked(1);
			if (wizard.project != null) {
				monitor.subTask(Messages.ExportApplPkgWizard_2);
				wizard.project.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			monitor.worked(1);
		} catch (CoreException e) {
			e.printStackTrace();
			wizard.success = false;
		}						
		monitor.done();
	}
}
