/*
 * Asks the user with a yes/no dialog whether existing files may be overwritten, and stores the
 * answer in the generator's overwrite flag; generateFiles runs it through syncExec so the dialog
 * opens on the UI thread before the flag is read.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Confirm if the generator can overwrite
 */
class OverwriteConfirmRunnable implements Runnable {
	final PropertiesFileGenerator generator;

	OverwriteConfirmRunnable(PropertiesFileGenerator generator) {
		this.generator = generator;
	}
	public void run() {
		this.generator.overwrite = MessageDialog.openQuestion(this.generator.shell, this.generator.overwriteTitle,  this.generator.currentFileName + " " + this.generator.overwriteMessage); //$NON-NLS-1$
	}
}
