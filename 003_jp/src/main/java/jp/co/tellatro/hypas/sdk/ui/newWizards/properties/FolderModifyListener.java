/*
 * Revalidates the owning wizard page whenever the folder name text changes, so the error message
 * and the page-complete state follow each edit.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listen modify event of the text
 */
class FolderModifyListener implements ModifyListener {
	final PropertiesWizardPage page;

	FolderModifyListener(PropertiesWizardPage propertiesWizardPage) {
		page = propertiesWizardPage;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		page.validatePage();
	}
}
