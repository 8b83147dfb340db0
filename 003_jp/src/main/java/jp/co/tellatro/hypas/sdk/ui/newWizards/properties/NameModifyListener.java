/*
 * Revalidates the owning wizard page on every edit of the file name text, keeping its error
 * message and Finish state current.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listen modify event of the text
 */
class NameModifyListener implements ModifyListener {
	final PropertiesWizardPage page;

	NameModifyListener(PropertiesWizardPage propertiesWizardPage) {
		page = propertiesWizardPage;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		page.validatePage();
	}
}
