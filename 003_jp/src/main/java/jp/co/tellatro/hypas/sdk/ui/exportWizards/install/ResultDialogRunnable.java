package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class opens the dialog that provides the result of remote installation.
 * 
 */
class ResultDialogRunnable implements Runnable {

	/**
	 * Installer thread instance.
	 */
	final WizardDisplayRunner installer;

	/**
	 * Constructor
	 * <p>
	 * Only to be called within the immediate enclosing class.
	 * 
	 * @param installer
	 */
	ResultDialogRunnable(WizardDisplayRunner installer) {
		super();
		this.installer = installer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Initialize variables for the dialog
		String title = "";
		int status = MessageDialog.ERROR;

		// set summary and result of setting
		ArrayList<String> remoteInstallResult = new ArrayList<String>();
		// The four summary lines always come first, and the result line comes after them.
		remoteInstallResult.add(installer.wizard.summaryText);
		remoteInstallResult.add(installer.wizard.keyText); 
		remoteInstallResult.add(installer.wizard.pathText);
		remoteInstallResult.add(installer.wizard.pkgvText);
		
		// When an error has occurred
		if (installer.wizard.errorMessage != null) {
			status = MessageDialog.ERROR;
			remoteInstallResult.add(installer.wizard.resultPrefix + installer.wizard.errorLabel);
			remoteInstallResult.add(Messages.RemoteInstallationWizard_20 +  
											installer.wizard.separator + 
											installer.wizard.errorMessage);
		} else {
			status = MessageDialog.INFORMATION;
			remoteInstallResult.add(installer.wizard.resultPrefix + installer.wizard.successLabel);
			
			// On success the page connection is closed here, after the result has been recorded.
			installer.wizard.cancelInstallation();		
		}					
		
		// Version and status lines are added only when the run set them.
		if(installer.wizard.installedVersionInfo != null){
			remoteInstallResult.add(installer.wizard.installedVersionInfo);
		}
		
		if(installer.wizard.installedStatusInfo != null){
			remoteInstallResult.add(installer.wizard.installedStatusInfo);
		}
		
		Shell shell = null;
		// Without a stored display, the current thread's display is used, which exists only on the
		// UI thread.
		if(installer.display == null){
			 shell = Display.getCurrent().getActiveShell();
		}else{
			 shell = installer.display.getActiveShell();
		}
		RemoteInstallationConditionDialog dialog = new RemoteInstallationConditionDialog(
				shell, title, null, "", status,
				new String[] { Messages.RemoteInstallationWizard_21 }, 0, remoteInstallResult);
		// 	Open the dialog
		dialog.open();
	}
}
