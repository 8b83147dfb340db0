/*
 * Runs on the display thread and passes the wizard's collected validation entries to showResults.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

class WizardRefreshRunnable implements Runnable {
	final DisplayRefreshThread refreshThread;

	WizardRefreshRunnable(DisplayRefreshThread refreshThread) {
		this.refreshThread = refreshThread;
	}

	public void run() {
		// 検証エラーを表示する
		refreshThread.exportRunnable.wizard
				.showResults(refreshThread.exportRunnable.wizard.projectEntries);
	}
}
