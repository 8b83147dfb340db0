/*
 * Runs on a plain thread and schedules a ShowConditionDialogTask on the SWT display, so the dialog
 * work runs on the UI thread.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.widgets.Display;

class DisplayRefreshRunnable implements Runnable {
	Display display = null;

	final LogDebugWizard wizard;

	DisplayRefreshRunnable(LogDebugWizard ouner) {
		display = null;
		this.wizard = ouner;
	}

	public void run() {
		display = Display.getCurrent();
		// This runs on a thread started by LogRetrievalTask, where getCurrent gives null, so the
		// default display is used.
		if (display == null){
            display = Display.getDefault();
		}
		try {
			display.asyncExec(new ShowConditionDialogTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
