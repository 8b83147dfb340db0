/*
 * Re-runs the remote-installation page's isInputValid on every text modification of the widget it
 * is attached to. The event contents and the method's return value are both ignored.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/*******************************************************************************
 * 適切な値やテンプレートが入力されているかを検証する。
 ******************************************************************************/
class PageModifyListener implements ModifyListener{
	final RemoteInstallationPreferencePage page;
	PageModifyListener(RemoteInstallationPreferencePage page) { this.page = page; }
	public void modifyText(ModifyEvent e) {
		page.isInputValid();
	}
}
