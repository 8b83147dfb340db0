/*
 * After a connect job, builds a status line from the page's prefix and the job's status message,
 * stores the job's installed applications on the page, and hands them with the job's device to
 * appendStatus.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

class ListUpdateRunnable implements Runnable {

	final ConnectSwitchListener page;
	ListUpdateRunnable(ConnectSwitchListener page) {
		this.page = page;
	}

	public void run() {
		String statusMessage = page.page.statusPrefix + page.page.separator
				+ page.page.connectJob.getStatusMessage();
		// Record installed applications
		page.page.installedApplications = page.page.connectJob.getInstalledApplications();
		// Set information for table
		page.page.appendStatus(statusMessage, page.page.connectJob.getMfp(), 
				page.page.installedApplications);
	}

}
