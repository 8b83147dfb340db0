/*
 * Behaves exactly like PageModifyListener: each text modification of the attached widget calls the
 * page's isInputValid. The event is not examined and the result is discarded.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/*******************************************************************************
 * 適切な値やテンプレートが入力されているかを検証する。
 ******************************************************************************/
class PageValidationListener implements ModifyListener{
	final RemoteInstallationPreferencePage page;
	PageValidationListener(RemoteInstallationPreferencePage page) { this.page = page; }
	public void modifyText(ModifyEvent e) {
		page.isInputValid();
	}
}
