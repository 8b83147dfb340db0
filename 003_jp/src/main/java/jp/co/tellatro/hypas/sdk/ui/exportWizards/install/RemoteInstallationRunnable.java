package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.core.comm.ApplicationManagement;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class performs the transmission of an application configuration file, 
 * the uninstallation, the installation, and the activation of the application 
 * to the destination device.
 * 
 */
class RemoteInstallationRunnable implements IRunnableWithProgress {
	
	/**
	 * Application management.
	 */
	ApplicationManagement management;
	
	/**
	 * The remote installation wizard.
	 */
	final RemoteInstallationWizard wizard;
	
	/**
	 * Constructor
	 * <p>
	 * RemoteInstallationWizard is set. Only to be called within
	 *  the immediate enclosing class.
	 * 
	 */
	RemoteInstallationRunnable(RemoteInstallationWizard wizard) {
		this.wizard = wizard;
		this.management = null;
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) {
		// Total units of work for the progress bar
		final int totalUnitsOfWork = 5;
		
		// Start a new job
		monitor.beginTask(Messages.RemoteInstallationWizard_13, totalUnitsOfWork);
		
		RemoteInstallClient client;
		
		try {
			// Initialize a installer
			client = new RemoteInstallClient(wizard.appId);
			// Upload an application configuration file
			// Notice start progress
			monitor.subTask(Messages.RemoteInstallationWizard_14);
			monitor.worked(1);

			String errorMessage = null;
			// When the credentials are not verified, nothing is installed, and the wizard records
			// a started and failed status with a fixed error message.
			if (client.verifyCredentials(wizard.host, wizard.port, wizard.userName, 
												wizard.password)) {
				// uninstall an application
				// Notice start progress
				monitor.subTask(Messages.RemoteInstallationWizard_15);
				monitor.worked(1);
				client.installApplication(wizard.path);
				// install an application
				// Wait for 4 sec.
				Thread.sleep(4000L);
				// Notice start progress
				monitor.subTask(Messages.RemoteInstallationWizard_16);
				monitor.worked(1);
				errorMessage = client.checkApplicationVersion(wizard.host, 
							wizard.port, wizard.pjgi, wizard.pkgv);
				if (errorMessage == null) {
					wizard.installedVersionInfo = client.getResultDetail();
					wizard.errorMessage = null;
					// Activation runs only when a key was entered; without a key, the status line
					// records failure while errorMessage stays null.
					if (wizard.activationKey.length() > 0) {
						// activate the application
						// Notice start progress
						monitor.subTask(Messages.RemoteInstallationWizard_17);
						monitor.worked(1);
						client.activateApplication(wizard.version, wizard.pjgi, 
								wizard.activationKey);
						// Wait for end of all transmission
						// Notice start progress
						monitor.subTask(Messages.RemoteInstallationWizard_18);
						monitor.worked(1);
						//Wait for 2 sec.
						Thread.sleep(2000L);
						// activate result
						errorMessage = client.getActivationStatus(wizard.host, 
								wizard.port, wizard.pjgi, wizard.pkgv);
						wizard.installedStatusInfo = client.getResultSummary();
						wizard.errorMessage = errorMessage;
					} else {
						wizard.installedStatusInfo = wizard.failedLabel + wizard.separator + wizard.detailSuffix;
						wizard.errorMessage = null;
							
					}
				} else {
					wizard.installedVersionInfo = client.getResultDetail();
					wizard.installedStatusInfo = client.getResultSummary();
					wizard.errorMessage = errorMessage;
				}
			} else {
				wizard.errorMessage = Messages.RemoteInstallationWizard_19;
				wizard.installedVersionInfo = wizard.startedLabel + wizard.separator + wizard.detailSuffix;
				wizard.installedStatusInfo = wizard.failedLabel + wizard.separator + wizard.detailSuffix;
			}

			// Indicate the end of a job
			monitor.done();

			// Display result as a dialog

			Thread display = new Thread(new WizardDisplayRunner(wizard));
			display.start();
		} catch (Exception e) {
			// Set error message 
			wizard.errorMessage = e.getMessage();
			// Indicate the end of a job 
			monitor.done();
			// Display result as a dialog
			Thread display = new Thread(new WizardDisplayRunner(wizard));
			display.start();
		}
	}

}
