/*
 * When connectSwitch calls terminateThread, this posts a ListUpdateRunnable built from this
 * listener to the page's display with asyncExec, so its work runs on the UI thread.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.core.util.event.SwitchListener;

class ConnectSwitchListener implements SwitchListener{

		final RemoteInstallationWizardPage page;
		
		ConnectSwitchListener(RemoteInstallationWizardPage ref){
			super();
			page = ref;
		}
		
		public void terminateThread(SwitchEvent event) {
			page.display.asyncExec(new ListUpdateRunnable(this));	
		}
	
}
