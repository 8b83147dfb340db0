/*
 * Queues a ResultDialogRunnable on the SWT UI thread. run takes the current thread's display, or
 * the default display when the thread has none, and passes the runnable to asyncExec, so run
 * returns without waiting for it.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.widgets.Display;

class WizardDisplayRunner implements Runnable {

	Display display;
	final RemoteInstallationWizard wizard;

	public void run() {
		display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		try {
			display.asyncExec(new ResultDialogRunnable(this));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	WizardDisplayRunner(RemoteInstallationWizard remoteinstallationwizard) {
		wizard = remoteinstallationwizard;
		display = null;
	}
}
