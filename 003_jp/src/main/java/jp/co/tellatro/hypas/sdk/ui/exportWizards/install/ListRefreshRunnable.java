/*
 * Refreshes the page's installed-application list after an uninstall job: it builds a status line
 * from the job's status and progress messages, keeps only the viewer entries whose ids the job
 * still reports, and passes them with the job's device to appendStatus.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

class ListRefreshRunnable implements Runnable {

	final UninstallSwitchListener page;
	ListRefreshRunnable(UninstallSwitchListener page) {
		this.page = page;
	}

	public void run() {
		// Acquire a result message
		String resultMessage  = page.page.uninstallJob.getStatusMessage(); 
		// Set status message
		String statusMessage = Messages.RemoteInstallationWizardPage_8
				+ page.page.separator
				+ resultMessage + "\r\n"
				+ page.page.progressMessage + page.page.separator 
				+ page.page.uninstallJob.getProgressMessage();

		// Acquire an unremovable application list
		ArrayList<InstalledApplicationList> undeletableApplications = page.page.uninstallJob.getInstalledApplications();

		//  Reset a target application list
		page.page.installedApplications = 
			(ArrayList<InstalledApplicationList>) 
			page.page.installedViewer.getInput();

		// Update target applications list
		if (undeletableApplications != null) {

			// Removes each entry whose id matches none of the job's applications; for example,
			// viewer ids A, B and C with job id B leave only B.
			for (int i = 0; i < page.page.installedApplications.size(); i++) {
				InstalledApplicationList installedApp = 
					(InstalledApplicationList) page.page.installedApplications.get(i);
				String currentId = installedApp.getAppId(); 
				for (int j = 0; j < undeletableApplications.size(); j++) {
					String undeletableId = 
						undeletableApplications.get(j).getAppId();
					if (currentId.equals(undeletableId))  {
						currentId = null;
						break;
					}
				}
				// currentId is nulled only on a match, so a non-null id marks the entry for
				// removal.
				if (currentId != null) {
					page.page.installedApplications.remove(installedApp);
					// stay on this index, the next element has moved into it
					i--;
				}
			}

		} else {
			// When the job returns no list, the viewer is given a new empty list.
			page.page.installedApplications = new ArrayList<InstalledApplicationList>();
			page.page.installedViewer.setInput(page.page.installedApplications);
			page.page.installedViewer.refresh();
		}
		// Update table information 
		page.page.appendStatus(statusMessage, 
				page.page.uninstallJob.getMfp(), 
				page.page.installedApplications);
	}

}
