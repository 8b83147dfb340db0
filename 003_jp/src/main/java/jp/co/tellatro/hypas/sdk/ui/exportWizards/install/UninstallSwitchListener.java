/*
 * When uninstallSwitch calls terminateThread, this posts a ListRefreshRunnable built from this
 * listener to the page's display with asyncExec, so its work runs on the UI thread.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.core.util.event.SwitchListener;

class UninstallSwitchListener implements SwitchListener{

		final RemoteInstallationWizardPage page;
		
		UninstallSwitchListener(RemoteInstallationWizardPage ref){
			super();
			page = ref;
		}
		
		public void terminateThread(SwitchEvent event) {
			page.display.asyncExec(new ListRefreshRunnable(this));
		}
	
}
