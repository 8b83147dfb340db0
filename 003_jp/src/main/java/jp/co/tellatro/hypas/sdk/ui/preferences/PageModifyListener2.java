/*
 * Re-runs the page's isInputValid on every text change and ignores its return value, so the check
 * follows each edit.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PageModifyListener2 implements ModifyListener {
	final RemoteInstallationPreferencePage page;
	PageModifyListener2(RemoteInstallationPreferencePage page){
		this.page = page;
	}
	public void modifyText(ModifyEvent e) {
		page.isInputValid();
	}
}
