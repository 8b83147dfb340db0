/*
 * Runs on the UI thread after a switch termination. It builds a status line from the page's prefix
 * label, the separator and the install job's status message, replaces logLines with the job's
 * installed applications, and passes both to appendLog.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

class SwitchTerminationRunnable implements Runnable {
	final SwitchTerminationListener listener;
	
	SwitchTerminationRunnable(SwitchTerminationListener listener) {
		this.listener = listener;
	}

	public void run() {
		String message = listener.page.prefixLabel + listener.page.labelSeparator + listener.page.installJob.getStatusMessage();
		// logLines is replaced before appendLog so the call gets the job's current list.
		listener.page.logLines = listener.page.installJob.getInstalledApplications();
		listener.page.appendLog(message, listener.page.installJob.getMfp(), listener.page.logLines);
	}
}
