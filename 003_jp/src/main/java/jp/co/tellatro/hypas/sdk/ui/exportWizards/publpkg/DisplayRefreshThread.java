/*
 * Hands a WizardRefreshRunnable to the SWT display via syncExec and blocks until the display
 * thread has run it.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import org.eclipse.swt.widgets.Display;

class DisplayRefreshThread extends Thread {
	final ExportRunnable exportRunnable;
	private final Display display;

	DisplayRefreshThread(ExportRunnable exportRunnable, Display display) {
		this.exportRunnable = exportRunnable;
		this.display = display;
	}

	@Override
	public void run() {
		display.syncExec(new WizardRefreshRunnable(this));
	}
}
