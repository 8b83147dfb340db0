/*
 * On every edit, copies the log path text box into the page's logPath field and then revalidates
 * the page.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TextModifyListener implements ModifyListener {
	final LogDebugWizardPage page;
	
	TextModifyListener(LogDebugWizardPage page) {
		this.page = page;
	}

	public void modifyText(ModifyEvent event) {
		page.logPath = page.logPathText.getText();
		page.validatePage();
	}
}
