/*
 * On a switch thread-termination event, hands the follow-up work to SwitchTerminationRunnable
 * through asyncExec on the page's display.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.core.util.event.SwitchListener;

class SwitchTerminationListener implements SwitchListener {
	final LogDebugWizardPage page;
	
	SwitchTerminationListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void terminateThread(SwitchEvent arg0) {
		page.display.asyncExec(new SwitchTerminationRunnable(this));
	}
}
